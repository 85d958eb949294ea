package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.io.BaseEncoding;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import g.b_2;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.model.Assignment;
import app.model.AttendanceRecord;
import app.model.ClassInfo;
import app.model.Student2;

/**
 * Builds class reports either as HTML rendered in an offscreen WebView and exported to PDF, or as
 * CSV shared through an intent.
 */
public class PDFTextReports extends b_2 implements View.OnClickListener {
    public long exportTime;
    public TextView dateView;
    public TextView countView;
    public TextView titleView;
    // Which student columns are shown: "name", "id" or both
    public String displayMode;
    public Calendar calendar;
    public String currentDate;
    public int pageWidth;
    public SharedPreferences prefs;
    public int pageHeight;
    public SharedPreferences.Editor editor;
    public int pageCount;
    public String headerTitle;
    public String headerText;
    public LinearLayout printOptions;
    public int scaleIndex;
    public boolean isPremium;
    public boolean isPageDoneLoading;
    public boolean isTrial;
    public boolean showDetails;
    public int currentPageOnDisplay;
    public boolean useDocsApp;
    public int displayResWidth;
    public boolean isMoreToPrint;
    public int displayResHeight;
    public long exportStartTime;
    public String uid;
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public boolean showSecondName;
    // Checked button id 1 selects PDF output, anything else CSV
    public MaterialButtonToggleGroup formatToggle;
    public MaterialButtonToggleGroup sortToggle;
    public int pageNumber = 0;
    public int logoHeight = 200;
    public int logoHeight2 = 200;
    // Per student and assignment, e.g. "MISSING" or "ABSENT"
    public String[][] assignmentStatus;
    public long[][] timestamps;
    public String[][] noteDates;
    public String[][] comments;
    public String[][] reportCells;
    public int[] entryCounts;
    public String exportName;
    public long rangeStart;
    public long endDate;
    public String periodFilter;
    public String[] headerLines;
    public GlobalVar globals;

    public void createMissingAssignmentsPdf() {
        // Characters not allowed in file names are replaced with "-", so a class named "7/8 Math"
        // writes "7-8 Math_Missing_Assignments.pdf".
        File file = new File(getExternalFilesDir(null) + "/PDF/"
                + ((ClassInfo) GlobalVar.classList.get(GlobalVar.instance.currentClassIndex)).name.replaceAll("[\\\\/?:\"*><|]", "-")
                + "_Missing_Assignments.pdf");
        // An earlier export with the same name is removed so the new output replaces it.
        if (file.exists()) {
            file.delete();
        }
        StringBuilder builder = new StringBuilder();
        File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
        SharedPreferences preferences = this.prefs;
        String emptyRange = "";
        String pdfHeader = preferences.getString("pdfHeaderText", "");
        if (logoFile.exists()) {
            Bitmap logo = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // This is the logo's width when shown 50 high, keeping its aspect ratio. Integer
            // division truncates, so a 400 by 200 logo gives 100.
            int logoWidth = logo.getWidth() * 50 / logo.getHeight();
            // The bitmap is four times the displayed size on each side (logoWidth*4 by 4*50), so
            // the image stays sharp once rendered into the PDF.
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth * 4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] logoBytes = stream.toByteArray();
            String encodedLogo = BaseEncoding.base64().encode(logoBytes);
            builder.append("<TABLE BORDER=\"0\">");
            builder.append("<TR><TD>");
            builder.append("<img src=\"data:image/png;base64," + encodedLogo + "\" width=\"" + logoWidth + "\" height=\"50\"></TD>");
            builder.append("<TD><I><FONT SIZE=3>");
            // Header lines are separated by "#!", commas are stored as "*!"
            String[] lines = pdfHeader.split("#!");
            for (int i = 0; i < lines.length; i++) {
                builder.append(lines[i].replace("*!", ",") + "<BR>");
            }
            builder.append("</I></TD></TR>");
            builder.append("</TABLE>");
            builder.append("<BR><BR>");
        } else if (!pdfHeader.equals("")) {
            String[] lines = pdfHeader.split("#!");
            for (int i = 0; i < lines.length; i++) {
                builder.append(lines[i].replace("*!", ",") + "<BR>");
            }
            builder.append("<BR><BR>");
        }
        Format format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String dateRange = format.format(Long.valueOf(rangeStart)) + " - " + format.format(Long.valueOf(endDate));
        // The date range appears in the title only when a period filter other than "all" is set.
        String shownRange = !periodFilter.equals("all") ? dateRange : emptyRange;
        builder.append("<body style='margin:20;'>" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.instance.currentClassIndex)).name + "&nbsp"
                + getString(2131886870) + "&nbsp&nbsp&nbsp&nbsp" + shownRange + "<BR><BR>");
        builder.append(getTableStyle());
        // The watermark is added only when the user is neither premium nor on trial.
        if (!isPremium && !isTrial) {
            builder.append("<div class = \"watermark\">" + getString(2131887530) + "</div>");
        }
        builder.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">");
        // The header cells must match the student cells written per row. That is one or two for
        // "name", one for "id", and two or three for any other mode.
        if (displayMode.equals("name")) {
            builder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            if (showSecondName) {
                builder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            }
        } else if (displayMode.equals("id")) {
            builder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else {
            builder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            if (showSecondName) {
                builder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            }
            builder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        }
        builder.append("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"#FFFFFF\"><B>" + getString(2131887463)
                + "</B></TD><Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp<FONT SIZE=3>" + getString(2131886477)
                + "&nbsp</B></TD>");
        builder.append("</TR>");
        // This counts listed students, not table rows. All rows of one student share a colour, and
        // the colour alternates between students.
        int rowCount = 0;
        for (int student = 0; student < GlobalVar.students.size(); student++) {
            // This first pass only decides whether the student appears at all, so students with
            // nothing missing get no rows.
            int missingCount = 0;
            for (int assignment = 0; assignment < GlobalVar.assignments.size(); assignment++) {
                // Both MISSING and ABSENT count. assignmentStatus must hold a non-null entry for
                // every current student and assignment index.
                if (assignmentStatus[student][assignment].equals("MISSING") || assignmentStatus[student][assignment].equals("ABSENT")) {
                    missingCount++;
                }
            }
            if (missingCount > 0) {
                String rowColor;
                if (rowCount % 2 == 0) {
                    rowColor = "BGCOLOR=\"#F5F5F5\"";
                } else {
                    rowColor = "BGCOLOR=\"#EBEBEB\"";
                }
                int listed = 0;
                for (int assignment = 0; assignment < GlobalVar.assignments.size(); assignment++) {
                    if (assignmentStatus[student][assignment].equals("MISSING") || assignmentStatus[student][assignment].equals("ABSENT")) {
                        builder.append("<TR " + rowColor + ">");
                        // Student columns are only filled on the first row of each student
                        if (listed == 0) {
                            if (displayMode.equals("name")) {
                                builder.append("<TD><B><FONT SIZE=3>&nbsp" + ((Student2) GlobalVar.students.get(student)).name
                                        + "&nbsp</B></TD>");
                                if (showSecondName) {
                                    builder.append("<TD><B><FONT SIZE=3>&nbsp" + ((Student2) GlobalVar.students.get(student)).secondName
                                            + "&nbsp</B></TD>");
                                }
                            } else if (displayMode.equals("id")) {
                                builder.append("<TD><B><FONT SIZE=3>&nbsp" + ((Student2) GlobalVar.students.get(student)).studentId
                                        + "&nbsp</B></TD>");
                            } else {
                                builder.append("<TD><B><FONT SIZE=3>&nbsp" + ((Student2) GlobalVar.students.get(student)).name
                                        + "&nbsp</B></TD>");
                                if (showSecondName) {
                                    builder.append("<TD><B><FONT SIZE=3>&nbsp" + ((Student2) GlobalVar.students.get(student)).secondName
                                            + "&nbsp</B></TD>");
                                }
                                builder.append("<TD><B><FONT SIZE=3>&nbsp" + ((Student2) GlobalVar.students.get(student)).studentId
                                        + "&nbsp</B></TD>");
                            }
                        } else if (displayMode.equals("name")) {
                            builder.append("<TD></TD>");
                            if (showSecondName) {
                                builder.append("<TD></TD>");
                            }
                        } else if (displayMode.equals("id")) {
                            builder.append("<TD></TD>");
                        } else {
                            builder.append("<TD></TD><TD></TD>");
                            if (showSecondName) {
                                builder.append("<TD></TD>");
                            }
                        }
                        // The counter is raised before printing, so each student's list is
                        // numbered from 1.
                        listed++;
                        builder.append("<TD>" + listed + ". " + ((Assignment) GlobalVar.assignments.get(assignment)).name + "</TD>");
                        // Newlines become <br> because HTML collapses them into spaces.
                        builder.append("<TD>" + ((Assignment) GlobalVar.assignments.get(assignment)).description.replace("\n", "<br>") + "</TD></TR>");
                    }
                }
                rowCount++;
            }
        }
        builder.append("</TABLE>");
        WebView webView = new WebView(this);
        // The offscreen view gets a fixed 1000 by 1400 size. The listener below measures content
        // against the same 1400 height.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
        File pdfFile = file;
        webView.setPictureListener(new WebView.PictureListener() {
            public boolean rescaled = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures arrive repeatedly while the page loads. Only a fully loaded page with
                // measurable height is acted on.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Shrink content taller than one page once, then wait for the next picture
                    if (view.getContentHeight() > 1400 && !rescaled) {
                        // The scale is a percentage that fits the content into one 1400-high page,
                        // less one for rounding margin in integer math. For example, content 2800
                        // high gives 1400*100/2800 - 1 = 49.
                        view.setInitialScale(1400 * 100 / view.getContentHeight() - 1);
                        // Overview mode and the wide viewport are turned off so the explicit
                        // initial scale set above governs the next layout.
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        // The flag limits this to a single rescale. The next complete picture goes
                        // on to export even if the content is still taller than 1400.
                        rescaled = true;
                        return;
                    }
                    // The listener is removed before exporting, so later pictures from the same
                    // view cannot start a second PDF for the same file.
                    view.setPictureListener(null);
                    PDFTextReports reports = PDFTextReports.this;
                    File externalFilesDir = reports.getExternalFilesDir(null);
                    // This path is built the same way as file, so pdfFile in onSuccess points at
                    // the PDF written here.
                    PdfExporter.createPdf(reports, webView, externalFilesDir,
                            "/PDF/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.instance.currentClassIndex)).name.replaceAll("[\\\\/?:\"*><|]", "-")
                            + "_Missing_Assignments.pdf", false, new PdfExporter.Callback() {
                        @Override
                        public void onSuccess(String path) {
                            // The authority must equal the FileProvider authority declared for the
                            // app, which is the package name plus ".provider".
                            Uri uri = FileProvider.getUriForFile(PDFTextReports.this,
                                    PDFTextReports.this.getApplicationContext().getPackageName() + ".provider", pdfFile);
                            PDFTextReports.this.hideProgress();
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setDataAndType(uri, "application/pdf");
                            if (PDFTextReports.this.useDocsApp) {
                                // This restricts the viewer to that one package. If it is not
                                // installed, startActivity throws ActivityNotFoundException.
                                intent.setPackage("com.google.android.apps.docs");
                            }
                            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, so the viewer can read the
                            // content URI. setFlags replaces any other flags.
                            intent.setFlags(1);
                            PDFTextReports.this.startActivity(intent);
                        }

                        @Override
                        public void onFailure() {}
                    });
                }
            }
        });
    }

    /**
     * Writes one block per student: the identifying columns, then one "date,comment" line per note
     * in range. The file goes through a share chooser as text/csv.
     */
    public void exportStudentNotesCsv() {
        File file = new File(getExternalFilesDir(null) + "/PDF/"
                + ((ClassInfo) GlobalVar.classList.get(GlobalVar.instance.currentClassIndex)).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + getString(2131887384) + ".csv");
        if (file.exists()) {
            file.delete();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(((ClassInfo) GlobalVar.classList.get(GlobalVar.instance.currentClassIndex)).name);
        builder.append("\n" + getString(2131887384) + "\n\n");
        for (int student = 0; student < GlobalVar.students.size(); student++) {
            int hasNotes = 0;
            for (int entry = 0; entry < entryCounts[student]; entry++) {
                if (!periodFilter.equals("all")) {
                    long timestamp = timestamps[student][entry];
                    // Both range ends are inclusive. With the "all" filter, every entry up to
                    // entryCounts[student] is kept.
                    if (timestamp < rangeStart || timestamp > endDate) {
                        continue;
                    }
                }
                // This stays 0 when every entry is out of range or the student has no entries, and
                // such students take the else branch.
                hasNotes = 1;
            }
            if (hasNotes != 0) {
                if (displayMode.equals("name")) {
                    // In name mode the second name column is always written, whether or not
                    // showSecondName is set.
                    builder.append(((Student2) GlobalVar.students.get(student)).name + "," + ((Student2) GlobalVar.students.get(student)).secondName);
                } else if (displayMode.equals("id")) {
                    builder.append(((Student2) GlobalVar.students.get(student)).studentId);
                } else {
                    builder.append(((Student2) GlobalVar.students.get(student)).name + "," + ((Student2) GlobalVar.students.get(student)).secondName + ","
                            + ((Student2) GlobalVar.students.get(student)).studentId);
                }
                builder.append("\n");
                for (int entry = 0; entry < entryCounts[student]; entry++) {
                    if (!periodFilter.equals("all")) {
                        long timestamp = timestamps[student][entry];
                        if (timestamp < rangeStart || timestamp > endDate) {
                            continue;
                        }
                    }
                    builder.append(noteDates[student][entry]);
                    // Comments are quoted and inner quotes doubled, so He said "hi" becomes "He
                    // said ""hi""". String.valueOf writes a null comment as "null".
                    builder.append(",\"" + String.valueOf(comments[student][entry]).replace("\"", "\"\"") + "\"");
                    builder.append("\n");
                }
                builder.append("\n");
            } else {
                // Students without notes in range still get their block, followed by a single
                // placeholder line.
                if (displayMode.equals("name")) {
                    builder.append(((Student2) GlobalVar.students.get(student)).name + "," + ((Student2) GlobalVar.students.get(student)).secondName);
                } else if (displayMode.equals("id")) {
                    builder.append(((Student2) GlobalVar.students.get(student)).studentId);
                } else {
                    builder.append(((Student2) GlobalVar.students.get(student)).name + "," + ((Student2) GlobalVar.students.get(student)).secondName + ","
                            + ((Student2) GlobalVar.students.get(student)).studentId);
                }
                builder.append("\n");
                builder.append(getString(2131886962));
                builder.append("\n\n");
            }
        }
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(builder.toString());
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String timeText = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.SUBJECT",
                ((ClassInfo) GlobalVar.classList.get(GlobalVar.instance.currentClassIndex)).name + " " + getString(2131887384));
        intent.putExtra("android.intent.extra.TEXT", getString(2131886693) + "\n\n" + timeText);
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.setType("text/csv");
        // This grants the receiving app read access to the shared file URI.
        intent.setFlags(1);
        startActivity(Intent.createChooser(intent, getString(2131887247)));
    }

    /**
     * Concatenates every student's notes HTML and renders it offscreen. NotesPictureListener
     * receives the view and target file.
     */
    public void createStudentNotesPdf() {
        File file = new File(getExternalFilesDir(null) + "/PDF/"
                + ((ClassInfo) GlobalVar.classList.get(GlobalVar.instance.currentClassIndex)).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Notes.pdf");
        if (file.exists()) {
            file.delete();
        }
        Format format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String dateRange = format.format(Long.valueOf(rangeStart)) + " - " + format.format(Long.valueOf(endDate));
        String shownRange = periodFilter.equals("all") ? "" : dateRange;
        String html = "<body style='margin:20;'>" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.instance.currentClassIndex)).name + "&nbsp"
                + getString(2131887384) + "&nbsp&nbsp&nbsp&nbsp" + shownRange + "<BR><BR>";
        for (int student = 0; student < GlobalVar.students.size(); student++) {
            html = html + getStudentNotesHtml(student);
        }
        WebView view = new WebView(this);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        view.layout(0, 0, 1000, 1400);
        view.setPictureListener(new NotesPictureListener(this, view, file));
    }

    /**
     * Dispatches on exportName, compared with localized strings, to one export. Each branch first
     * checks that students exist and runs its loaders before choosing PDF or CSV.
     */
    public void generateReport() {
        if (!exportName.equals("")) {
            if (exportName.equals(getString(2131887372))) {
                if (!GlobalVar.students.isEmpty()) {
                    loadSummaryData();
                    if (formatToggle.getCheckedButtonId() == 1) {
                        createSummaryPdf();
                    } else {
                        exportSummaryCsv();
                    }
                } else {
                    showMessage(getString(2131886129), getString(2131886964));
                }
            }
            if (exportName.equals(getString(2131886333))) {
                if (!GlobalVar.students.isEmpty()) {
                    loadAttendance();
                    loadAssignmentScores();
                    loadStudentNotes();
                    // Loaders run before computeAverages in every branch that calls it. Keep that
                    // order when adding steps.
                    loadCombinedData();
                    computeAverages();
                    if (formatToggle.getCheckedButtonId() == 1) {
                        createCombinedPdf();
                    } else {
                        exportCombinedCsv();
                    }
                } else {
                    showMessage(getString(2131886129), getString(2131886964));
                }
            }
            if (exportName.equals(getString(2131887017))) {
                loadAttendance();
                if (!GlobalVar.students.isEmpty()) {
                    if (!GlobalVar.attendanceRecords.isEmpty()) {
                        // Records count only when their date lies inside the inclusive range, or
                        // always under "all". No records in range gives a different message than
                        // no records at all.
                        int recordsInRange = 0;
                        for (int i = 0; i < GlobalVar.attendanceRecords.size(); i++) {
                            if (periodFilter.equals("all")
                                    || ((AttendanceRecord) GlobalVar.attendanceRecords.get(i)).date >= rangeStart && ((AttendanceRecord) GlobalVar.attendanceRecords.get(i)).date <= endDate) {
                                recordsInRange++;
                            }
                        }
                        if (recordsInRange > 0) {
                            prepareAttendanceReport();
                            if (formatToggle.getCheckedButtonId() == 1) {
                                createAttendancePdf();
                            } else {
                                exportAttendanceCsv();
                            }
                        } else {
                            showMessage(getString(2131886129), getString(2131886923));
                        }
                    } else {
                        showMessage(getString(2131886129), getString(2131886921));
                    }
                } else {
                    showMessage(getString(2131886129), getString(2131886964));
                }
            }
            if (exportName.equals(getString(2131886217))) {
                if (GlobalVar.students.size() > 0) {
                    if (GlobalVar.attendanceRecords.size() > 0) {
                        loadAttendance();
                        if (formatToggle.getCheckedButtonId() == 1) {
                            createAttendanceGridPdf();
                        } else {
                            exportAttendanceGridCsv();
                        }
                    } else {
                        showMessage(getString(2131886129), getString(2131886921));
                    }
                } else {
                    showMessage(getString(2131886129), getString(2131886964));
                }
            }
            if (exportName.equals(getString(2131887024))) {
                if (GlobalVar.students.size() > 0) {
                    if (GlobalVar.assignments.size() > 0) {
                        loadAssignmentScores();
                        computeAverages();
                        if (formatToggle.getCheckedButtonId() == 1) {
                            createGradesPdf();
                        } else {
                            exportGradesCsv();
                        }
                    } else {
                        showMessage(getString(2131886129), getString(2131886914));
                    }
                } else {
                    showMessage(getString(2131886129), getString(2131886964));
                }
            }
            if (exportName.equals(getString(2131887015))) {
                if (GlobalVar.students.size() > 0) {
                    if (GlobalVar.assignments.size() > 0) {
                        loadAssignmentScores();
                        computeAverages();
                        if (formatToggle.getCheckedButtonId() == 1) {
                            createScoresPdf();
                        } else {
                            exportScoresCsv();
                        }
                    } else {
                        showMessage(getString(2131886129), getString(2131886914));
                    }
                } else {
                    showMessage(getString(2131886129), getString(2131886964));
                }
            }
            if (exportName.equals(getString(2131886870))) {
                if (GlobalVar.students.size() > 0) {
                    if (GlobalVar.assignments.size() > 0) {
                        loadAssignmentScores();
                        if (formatToggle.getCheckedButtonId() == 1) {
                            createMissingAssignmentsPdf();
                        } else {
                            exportMissingAssignmentsCsv();
                        }
                    } else {
                        showMessage(getString(2131886129), getString(2131886914));
                    }
                } else {
                    showMessage(getString(2131886129), getString(2131886964));
                }
            }
            if (exportName.equals(getString(2131887384))) {
                if (GlobalVar.students.size() > 0) {
                    // The old notes PDF is deleted here for both the PDF and the CSV choice, ahead
                    // of loading.
                    File file = new File(getExternalFilesDir(null) + "/PDF/"
                            + ((ClassInfo) GlobalVar.classList.get(GlobalVar.instance.currentClassIndex)).name.replaceAll("[\\\\/?:\"*><|]", "-")
                            + "_Student_Notes.pdf");
                    if (file.exists()) {
                        file.delete();
                    }
                    loadStudentNotes();
                    filterStudentNotes();
                    if (formatToggle.getCheckedButtonId() == 1) {
                        createStudentNotesPdf();
                    } else {
                        exportStudentNotesCsv();
                    }
                } else {
                    showMessage(getString(2131886129), getString(2131886964));
                }
            }
            if (exportName.equals(getString(2131887018))) {
                if (GlobalVar.students.size() > 0) {
                    if (formatToggle.getCheckedButtonId() == 1) {
                        createStudentInfoPdf();
                        return;
                    }
                    exportStudentInfoCsv();
                    return;
                }
                showMessage(getString(2131886129), getString(2131886964));
            }
            // Returning here means the message below is shown only when exportName is empty.
            return;
        }
        showMessage(getString(2131886129), getString(2131887272));
    }
}
