package com.apps.ips.teacheraidepro4;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;

import ui.BaseActivity;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import app.model.AttendanceCode;
import app.model.AttendanceRecord;
import model.ClassInfo;
import app.model.GradeCalculator;
import app.model.StudentNotes;
import app.model.Student2;

public class ProgressReport extends BaseActivity {

    public Animation fade_animation;

    public GoogleSignInAccount signedInAccount;
    public GoogleAccountCredential credential;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public Gmail gmailService;

    public String reportTitle;

    public String html;

    public boolean docsInstalled;

    public boolean includeAttendance;
    public boolean includeDescription;
    public boolean gmailEnabled;

    public int studentIndex;

    public int screenWidth2;
    public int padding2;

    public String periodFilter;

    // Student grades variables
    public int maxCategories = 200;
    public int[] categoryCounts;
    public long lastTimestamp;
    public boolean calculating = false;
    public long rangeStart = 0L;
    public long rangeEnd = 0L;

    // Student Notes variables
    public String attendancePercentSymbol;
    public boolean showAttendancePercent;
    public int maxRows = 200;
    public int maxColumns = 200;
    public int rowCount = 0;
    public String negativeColor = "#B14143";

    public int reportIndex;

    public TextView titleView;
    public TextView emptyText;

    public boolean active;

    public LinearLayout actionLayout;
    public LinearLayout legendLayout;
    public TextView padding;
    public TextView negativeCountView;

    public boolean needsRefresh;
    public boolean hasData;
    public boolean includeCharts;
    public boolean hasAttendance;
    public boolean dataLoaded;
    public int selectedIndex;
    public WebView pdfWebView;

    public String[] studentIds = new String[maxRows];
    public TextView[] commentViews = new TextView[maxRows];

    public String[] groupNames = new String[maxRows];

    public String[] comments = new String[maxRows];

    // Student grades variables
    public String[] labels = new String[maxCategories / 4];
    public double[] scores = new double[maxCategories / 4];
    public String[] scoreTexts = new String[maxCategories / 4];
    public double[] earnedPoints = new double[maxCategories / 4];
    public double[] averages = new double[maxCategories / 4];

    public SharedPreferences.Editor prefsEditor;

    public GlobalVar globals = GlobalVar.getInstance();

    // Choose the recipient of the exported report
    public void chooseEmailRecipient() {

        int i = 0;

        // Both passes must test the same four fields in the same order, or the options array is
        // sized wrongly and either overflows or keeps null slots.
        if (!((Student2) GlobalVar.students.get(studentIndex)).email.equals("")) {
            i = i + 1;
        }
        if (!((Student2) GlobalVar.students.get(studentIndex)).parent1Email.equals("")) {
            i = i + 1;
        }
        if (!((Student2) GlobalVar.students.get(studentIndex)).parent2Email.equals("")) {
            i = i + 1;
        }
        if (!studentIds[studentIndex].equals("")) {
            i = i + 1;
        }

        // Sized from the count above, so it holds exactly the non-empty recipients.
        String[] options = new String[i];

        int index = 0;
        if (!((Student2) GlobalVar.students.get(studentIndex)).email.equals("")) {
            options[index] = ((Student2) GlobalVar.students.get(studentIndex)).firstName + " " + ((Student2) GlobalVar.students.get(studentIndex)).lastName;
            index = index + 1;
        }

        if (!((Student2) GlobalVar.students.get(studentIndex)).parent1Email.equals("")) {
            options[index] = getString(R.string.title_parent) + " 1";
            index = index + 1;
        }

        if (!((Student2) GlobalVar.students.get(studentIndex)).parent2Email.equals("")) {
            options[index] = getString(R.string.title_parent) + " 2";
            index = index + 1;
        }

        if (!studentIds[studentIndex].equals("")) {
            options[index] = getString(R.string.section_student_id);
            index = index + 1;
        }

        if (index > 0) {

            // Select which recipient to e-mail report to
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.menu_export2));
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The tapped entry is matched by its label text, so each label here must be
                    // built exactly as when the options were filled.
                    if (options[which].equals(((Student2) GlobalVar.students.get(studentIndex)).firstName + " " + ((Student2) GlobalVar.students.get(studentIndex)).lastName)) {
                        sharePdfViaWhatsApp(((Student2) GlobalVar.students.get(studentIndex)).email);
                    }
                    if (options[which].equals(getString(R.string.title_parent) + " 1")) {
                        sharePdfViaWhatsApp(((Student2) GlobalVar.students.get(studentIndex)).parent1Email);
                    }

                    if (options[which].equals(getString(R.string.title_parent) + " 2")) {
                        sharePdfViaWhatsApp(((Student2) GlobalVar.students.get(studentIndex)).parent2Email);
                    }

                    if (options[which].equals(getString(R.string.section_student_id))) {
                        sharePdfViaWhatsApp(studentIds[studentIndex]);
                    }


                }
            });
            builder.create().show();
        }
        else {
            // With no stored address the share still runs, with an empty recipient.
            sharePdfViaWhatsApp("");
        }

    }


    // Count the student's attendance codes in the selected period and show them as a legend
    public void countAttendanceCodes() {

        // categoryCounts must have at least as many slots as there are attendance codes.
        for (int i=0; i<GlobalVar.attendanceCodes.size(); i++) {
            categoryCounts[i] = 0;
        }

        long period_time;

        for (int i=0; i<GlobalVar.attendanceRecords.size(); i++){

            period_time = 0;

            // Check the record date against the selected period
            if (periodFilter.equals("All")) {

                period_time = 1;
            }
            else {
                // Both range ends are inclusive.
                if ((((AttendanceRecord) GlobalVar.attendanceRecords.get(i)).date >= rangeStart) && (((AttendanceRecord) GlobalVar.attendanceRecords.get(i)).date <= rangeEnd)) {
                    period_time = 1;
                }
            }

            if (period_time == 1) {

                // IDs stored in column 0
                List<List<String>> studentAttendance = ((AttendanceRecord) GlobalVar.attendanceRecords.get(i)).entries.stream().filter(e -> e.get(0).equals(((Student2) GlobalVar.students.get(studentIndex)).id)).collect(Collectors.toList());

                int num_records = studentAttendance.size();
                String attendance_code = "";

                if (num_records > 0) {
                    // Attendance code stored in column 1
                    attendance_code = studentAttendance.get(0).get(1);
                }

                for (int k=0; k<GlobalVar.attendanceCodes.size(); k++) {
                    if (attendance_code.equals(((AttendanceCode) GlobalVar.attendanceCodes.get(k)).code)) {
                        categoryCounts[k] = categoryCounts[k] + 1;
                    }
                }
            }
        }

        // Remove child views
        legendLayout.removeAllViews();

        for (int k=0; k<GlobalVar.attendanceCodes.size(); k++) {
            // Only codes the student actually has appear, each followed by a spacer view.
            if (categoryCounts[k] > 0) {

                TextView legendText = new TextView(this);

                legendText.setText(((AttendanceCode) GlobalVar.attendanceCodes.get(k)).code + " " + categoryCounts[k]);

                // Set padding
                legendText.setPadding(padding2, padding2/2, padding2, padding2/2);

                // Background color of the attendance code
                legendText.setBackgroundColor(Color.parseColor("#" + ((AttendanceCode) GlobalVar.attendanceCodes.get(k)).color));

                legendText.setTextColor(Color.WHITE);

                legendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                TextView spaceText = new TextView(this);

                spaceText.setText("  ");

                spaceText.setTextColor(Color.rgb(80, 80, 80));
                spaceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                legendLayout.addView(legendText);
                legendLayout.addView(spaceText);

            }

        }

    }

    public void calculateCategoryScores() {

        GradeCalculator calculator = new GradeCalculator();

        long date_start;
        // The open-ended range ends 8,424,000,000 ms (97.5 days) after now.
        long date_end = System.currentTimeMillis() + 8424000000L;

        if (periodFilter.equals("All")) {
            date_start = 1688184060000L;
        }
        else {
            date_start = rangeStart;
            date_end = rangeEnd;
        }

        // Pairs of awarded and possible points per category
        float[] awarded = calculator.getCategoryTotals(studentIndex, date_start, date_end);

        // The totals come as pairs: index 2i is awarded and 2i+1 is possible. With the result
        // arrays sized maxCategories / 4, at most 50 categories fit.
        for (int i = 0; i < awarded.length / 2; i++) {
            if (awarded[i*2 + 1] == 0) {
                // No possible points in this category
                scores[i] = -1;
                averages[i] = -1;
                scoreTexts[i] = "";
            } else {
                if (((ClassInfo) GlobalVar.classes.get(GlobalVar.settings.classIndex)).useGradeBands) {
                    // The band is chosen from the percentage, e.g. 45 of 50 gives 90.
                    String bandLabel = calculator.getBandLabel(100*(awarded[i * 2])/(awarded[i * 2 + 1]));
                    scores[i] = awarded[i * 2];
                    averages[i] = awarded[i * 2 + 1];
                    scoreTexts[i] = bandLabel + " (" + formatDouble(100*(awarded[i*2])/(awarded[i*2+1])) + "%)";
                }
                else {
                    scores[i] = awarded[i * 2];
                    averages[i] = awarded[i * 2 + 1];
                    scoreTexts[i] = formatFloat(100 * (awarded[i * 2]) / (awarded[i * 2 + 1])) + "%";
                }
            }
        }
    }

    public void initGmailService() {

        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);

        // Gmail stays off unless an account is signed in and has granted the send scope.
        if (signedInAccount != null && GoogleSignIn.hasPermissions(signedInAccount, new Scope("https://www.googleapis.com/auth/gmail.send"))) {

            // Get email
            reportTitle = signedInAccount.getEmail();

            // Initialize the Gmail service
            credential.setSelectedAccountName(signedInAccount.getEmail());

            gmailService = new Gmail.Builder(
                    httpTransport,
                    jsonFactory,
                    credential
            ).setApplicationName(getString(R.string.app_name2)).build();

            gmailEnabled = true;

        } else {
            gmailEnabled = false;
        }
    }

    public boolean canExport() {

        // Checks run in order and the first match allows export.
        if (globals.isFullVersion()) {

            return true;
        }
        else if (globals.isLimitedVersion() && GlobalVar.settings.classIndex < 10) {
            return true;
        }
        else if ((GlobalVar.restoreCode >= 0) && (GlobalVar.settings.classIndex == 0)) {

            return true;
        }
        else if (globals.isPremiumPro()){

            return true;
        }
        else {
            return false;
        }

    }

    public void checkGoogleDocsInstalled() {

        // Both flags are reset first so a stale true from an earlier check is not kept.
        needsRefresh = false;
        docsInstalled = false;
        try {
            // Throws NameNotFoundException when the package is absent or not visible to this app.
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);

            // If we get here, the package exists
            docsInstalled = true;

        } catch (PackageManager.NameNotFoundException e) {
            // Package does not exist or the name is unavailable for some reason
        }

    }

    public void updateNoteCounts() {

        String number;
        int posCount = 0;
        int negCount = 0;
        double timestamp;
        double cal_timestamp;

        // A negative report index leaves both counts at 0.
        if (reportIndex >= 0) {
            long period_time;
            for (int i = 0; i < ((StudentNotes) GlobalVar.studentNotes.get(reportIndex)).entries.size(); i++) {

                // Column 1 holds seconds, scaled to milliseconds to compare with the range.
                // parseDouble throws NumberFormatException on a non-numeric value.
                cal_timestamp = Double.parseDouble(((StudentNotes) GlobalVar.studentNotes.get(reportIndex)).entries.get(i).get(1));
                timestamp = cal_timestamp * 1000;

                period_time = 0;

                // Check the note date against the selected period
                if (periodFilter.equals("All")) {
                    period_time = 1;
                } else {
                    if ((timestamp >= rangeStart) && (timestamp <= rangeEnd)) {
                        period_time = 1;
                    }
                }
                if (period_time == 1) {
                    // Column 3 marks a note "P" or "N". Any other value is counted in neither.
                    if (((StudentNotes) GlobalVar.studentNotes.get(reportIndex)).entries.get(i).get(3).equals("P")) {
                        posCount = posCount + 1;
                    }

                    if (((StudentNotes) GlobalVar.studentNotes.get(reportIndex)).entries.get(i).get(3).equals("N")) {
                        negCount = negCount + 1;
                    }
                }
            }
        }

        number = "" + posCount;

        // The positive count goes into the view named padding.
        padding.setText(number);

        number = "" + negCount;

        negativeCountView.setText(number);

    }

    public void exportReport(final String action) {

        // Setup file name
        final String pdfFilename = ((Student2) GlobalVar.students.get(studentIndex)).firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + ((Student2) GlobalVar.students.get(studentIndex)).lastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + ((Student2) GlobalVar.students.get(studentIndex)).middleName.replaceAll("[\\\\/?:\"*><|]", "-");
        final String className = ((ClassInfo) GlobalVar.classes.get(GlobalVar.settings.classIndex)).name.replaceAll("[\\\\/?:\"*><|]", "-");
        final File pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + pdfFilename + "_" + className + "_Progress_Report.pdf");

        // An older export is removed so the new PDF replaces it.
        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        // Set before building so the report body uses this student.
        selectedIndex = studentIndex;

        String header = "<body style='margin:20;'><BR>" + buildReportHeader();
        buildReport(studentIndex);
        String reportHtml = header + html;

        // Create the WebView and load the HTML content
        pdfWebView = new WebView(this);
        // The WebView is never attached to a window, so it gets a fixed 1000 x 1400 page size by
        // hand.
        pdfWebView.layout(0, 0, 1000, 1400);

        pdfWebView.getSettings().setLoadWithOverviewMode(true);
        pdfWebView.getSettings().setUseWideViewPort(true);
        pdfWebView.loadDataWithBaseURL("http://www.teacheraidepro.com", reportHtml, "text/html", "utf-8", null);

        // Set the PictureListener to know when the page is fully loaded
        pdfWebView.setPictureListener(new WebView.PictureListener() {
            // Ensures the content is shrunk only once, even though the listener fires for every
            // redraw.
            private boolean scaled = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {

                // Pictures arrive while loading too. Export waits for full progress and a non-zero
                // height.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Scale down content taller than 1400 pixels once
                    if (view.getContentHeight() > 1400 && !scaled) {
                        // Scales the content to fit one page, e.g. height 2800 gives 1400*100/2800
                        // - 1 = 49, an initial scale of 49%.
                        int scale = (int) ((((double) (1400 * 100) / view.getContentHeight()) - 1));
                        view.setInitialScale(scale);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        scaled = true;
                        // Returns to wait for the redraw at the new scale before exporting.
                        return;
                    }

                    // Removed before exporting so further redraws do not create the PDF again.
                    view.setPictureListener(null);

                    // Page is fully loaded, generate PDF now
                    try {
                        PdfExporter.createPdf(ProgressReport.this, pdfWebView, ProgressReport.this.getExternalFilesDir(null), "/PDF/ProgressReports/" + pdfFilename + "_" + className + "_Progress_Report.pdf", false,
                                new PdfExporter.PdfExportCallback() {
                                    @Override
                                    public void onSuccess(String pdfFilePath) {
                                        // The authority must match the FileProvider declared for
                                        // this app, or getUriForFile throws
                                        // IllegalArgumentException.
                                        Uri apkURI = FileProvider.getUriForFile(ProgressReport.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
                                        // "view" opens the file, "email" mails it, and any other
                                        // action asks for a recipient first.
                                        if (action.equals("view")) {
                                            // Open PDF file
                                            checkGoogleDocsInstalled();
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(apkURI, "application/pdf");
                                            if (docsInstalled) {
                                                intent.setPackage("com.google.android.apps.docs");
                                            }
                                            // Without this grant the viewer cannot read the
                                            // content URI.
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(intent);
                                        }
                                        else if (action.equals("email")) {
                                            emailPdf(apkURI);
                                        }
                                        else {
                                            chooseEmailRecipient();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                });
                    } catch (ActivityNotFoundException ex) {
                        // Handle PDF viewer not found
                        showPdfViewerDialog();
                    }
                }
            }
        });
    }

}
