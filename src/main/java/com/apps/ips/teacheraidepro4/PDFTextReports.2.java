package com.apps.ips.teacheraidepro4;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.model.AttendanceCode;
import app.model.ClassroomData;
import app.model.GradeCalculator;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.io.BaseEncoding;

import base.BaseActivity;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class PDFTextReports extends BaseActivity
        implements View.OnClickListener {
    public int pageCount;
    public int logoHeight = 200;
    public int logoWidth = 100;
    public long rangeStart, endDate;
    public String periodFilter;
    public int baseTextSize;
    public boolean isPremium, isTrial;
    public long lastExportTime;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String reportTitle;
    public TextView reportTypeView, dateRangeView, classNameView, sortLabel, headerLabel;
    public String[] columnHeaders, headerLines;
    public String displayMode;
    public String currentKey;
    public boolean driveEnabled, useDocsApp;
    public MaterialButtonToggleGroup sortToggle;
    public int pageNumber = 0;
    public String[][] attendanceCodes, cellText, cellHtml, comments;
    public int[][] attendanceCounts;
    public int[][] attendancePercents;
    public String[][] attendance;
    public long[][] timestamps;
    public int[] columnWidths;
    public int[] entryCounts;
    public boolean[] hasEntries;
    public String[] averageTexts;
    public int extraColumnCount;
    public boolean hideLetterGrade;
    public boolean showDetails;
    public boolean showSecondName;
    public boolean includeDetails, showExtra;

    /**
     * Builds the HTML for one page of the attendance grid, covering record columns startColumn up
     * to but not including endColumn, for every student. Comments become numbered superscripts,
     * and their text is listed as notes under the table.
     */
    public String buildReportHtml2(int startColumn, int endColumn) {
        StringBuilder js = new StringBuilder();

        // ------------------------------
        // Add logo and header text
        // ------------------------------
        File logoFile = new File(this.getExternalFilesDir(null) + "/Logo.png");
        String logoString = prefs.getString("pdfHeaderText", "");

        if (logoFile.exists()) {
            // Load logo from file
            Bitmap sourceLogo = new BitmapDrawable(getResources(), this.getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // Calculate new width based on height = 50, maintaining aspect ratio
            int scaledHeight = 50;
            // Width keeps the logo's aspect ratio at a height of 50, with integer division. For
            // example, a 300 x 150 logo gives 300 * 50 / 150 = 100.
            int scaledWidth = (sourceLogo.getWidth() * scaledHeight) / sourceLogo.getHeight();
            // The bitmap is drawn at four times the displayed size (scaledWidth * 4 by 200,
            // against scaledWidth by 50 in the img tag), so the logo keeps detail when the page is
            // scaled into the PDF.
            Bitmap scaledLogo = Bitmap.createScaledBitmap(sourceLogo, scaledWidth * 4, 200, true);

            // Convert to Base64
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] logoData = baos.toByteArray();
            String logoBase64 = BaseEncoding.base64().encode(logoData);

            // Append scaled logo
            js.append("<TABLE BORDER=\"0\">");
            js.append("<TR><TD>");
            js.append("<img src=\"data:image/png;base64," + logoBase64 +
                    "\" width=\"" + scaledWidth + "\" height=\"" + scaledHeight + "\"></TD>");
            js.append("<TD><I>" + "<FONT SIZE=3>");
            // In the saved header text, "#!" separates lines and "*!" stands for a comma.
            String[] logoParts = logoString.split("#!");
            for (int i = 0; i < logoParts.length; i++) {
                logoParts[i] = logoParts[i].replace("*!", ",");
                js.append(logoParts[i] + "<BR>");
            }
            js.append("</I></TD></TR>");
            js.append("</TABLE>");
            js.append("<BR><BR>");
        } else {
            // fallback to text if no logo exists
            if (!logoString.equals("")) {
                String[] logoParts = logoString.split("#!");
                for (int i = 0; i < logoParts.length; i++) {
                    logoParts[i] = logoParts[i].replace("*!", ",");
                    js.append(logoParts[i] + "<BR>");
                }
                js.append("<BR><BR>");
            }
        }
        // ------------------------------
        //Display Data Range
        // -----------------------------
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String dateString = (sdf1.format(rangeStart) + " - " + sdf1.format(endDate));
        // With the "all" filter, no date range is printed.
        if (periodFilter.equals("all")) dateString = "";

        // -------------------
        // Write Report Table
        // ------------------
        js.append("<body cellpadding=\"2\" style='margin:20;'>" + GlobalVar.classes.get(GlobalVar.state.classIndex).name + " " + getString(R.string.attendance) + "&nbsp&nbsp&nbsp&nbsp" + dateString + " <BR><BR>");
        js.append("<html>" +
                "<head>" +
                buildStyleSheet() +
                "</head>");
        // The watermark appears only when the user is neither premium nor on trial.
        if (!isPremium && !isTrial) {
            js.append("<div class = \"watermark\">" + getString(R.string.export_starting) + "</div>");
        }

        js.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");
        // group columns by month
        ClassroomData classroomData = new ClassroomData();
        // Splits the page's columns into runs of consecutive records that share a month.
        // monthStart[k] is the first column of run k and monthColumns[k] is its length. Dates of
        // Jan 30, Jan 31 and Feb 1 give monthStart = {s, s+2}, monthColumns = {2, 1} and a final
        // monthIndex of 2.
        int startMonth = classroomData.getMonthNumber(this, GlobalVar.attendanceRecords.get(startColumn).date);
        // Both arrays have room for only 12 runs, so a page's columns must change month at most
        // eleven times.
        int[] monthStart = new int[12], monthColumns = new int[12];
        monthStart[0] = startColumn;
        int monthIndex = 0, monthColumnCount = 0;

        for (int i = startColumn; i < endColumn; i++) {
            int classMonth = classroomData.getMonthNumber(this, GlobalVar.attendanceRecords.get(i).date);
            if (classMonth != startMonth) {
                monthColumns[monthIndex] = monthColumnCount;
                monthIndex = monthIndex + 1;
                monthStart[monthIndex] = i;
                startMonth = classMonth;
                monthColumnCount = 1;
            } else {
                monthColumnCount++;
            }
        }
        // This closes the last run, which the loop never closes. Afterwards monthIndex is the
        // number of runs, not the last index.
        monthColumns[monthIndex] = monthColumnCount;
        monthIndex = monthIndex + 1;

        // show months above
        js.append("<TR><TD BGCOLOR=\"#0F73C6\"></TD>");
        if (displayMode.equals("name")) {
            js.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            if (showSecondName)
                js.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");

        } else if (displayMode.equals("id")) {
            js.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else {
            js.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            if (showSecondName)
                js.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            js.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");

        }

        for (int i = 0; i < monthIndex; i++) {
            js.append("<th BGCOLOR=\"#0F73C6\" colspan=\"" + monthColumns[i] + "\">" + "<FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + classroomData.getMonthName(this, GlobalVar.attendanceRecords.get(monthStart[i]).date) + "</th>");
        }

        // column headers, header row has dark blue background and white text
        js.append("</TR>");
        js.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        if (displayMode.equals("name")) {
            js.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + getString(R.string.last_name_text) + "</TD>");
            if (showSecondName)
                js.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + getString(R.string.first_name_text) + "</TD>");
        } else if (displayMode.equals("id")) {
            js.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + getString(R.string.student_id_text) + "</TD>");
        } else {
            js.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + getString(R.string.last_name_text) + "</TD>");
            if (showSecondName)
                js.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + getString(R.string.first_name_text) + "</TD>");
            js.append("<TD BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + getString(R.string.student_id_text) + "</TD>");

        }

        for (int col = startColumn; col < endColumn; col++) {
            js.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\">" + "<FONT COLOR = \"FFFFFF\">" +
                    "<B>" + "<FONT SIZE=3>" + "&nbsp"
                    + classroomData.getDayOfMonthText(this, GlobalVar.attendanceRecords.get(col).date) + "&nbsp" +
                    "</B></TD>");
        }

        js.append("</TR>");

        List<String> commentList = new ArrayList<String>();
        int commentNumber = 0;
        String bgcolor = "BGCOLOR=\"#EBEBEB\"";
        // for each student

        for (int row = 0; row < GlobalVar.students.size(); row++) {
            if (row % 2 == 0) {
                bgcolor = "BGCOLOR=\"#F5F5F5\"";
            } else {
                bgcolor = "BGCOLOR=\"#EBEBEB\"";
            }
            js.append("<TR " + bgcolor + ">");
            js.append("<TD>" + "<FONT SIZE=3>" + (row + 1) + "." + "</TD>");
            if (displayMode.equals("name")) {
                js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.students.get(row).lastName + "&nbsp" + "</B></TD>");
                if (showSecondName)
                    js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.students.get(row).firstName + "&nbsp" + "</B></TD>");
            } else if (displayMode.equals("id")) {
                js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.students.get(row).studentId + "&nbsp" + "</B></TD>");
            } else {
                js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.students.get(row).lastName + "&nbsp" + "</B></TD>");
                if (showSecondName)
                    js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.students.get(row).firstName + "&nbsp" + "</B></TD>");
                js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.students.get(row).studentId + "&nbsp" + "</B></TD>");

            }
            int col;
            String comment;
            for (col = startColumn; col < endColumn; col++) {
                // check for a comment
                int finalRow = row;
                int finalCol = col;
                // Each comment entry is a list whose element 0 is the student's uniqueId and
                // element 1 is the text. Only the first match is used.
                List<List<String>> comment_list = GlobalVar.attendanceRecords.get(col).comments
                        .stream()
                        .filter(list -> list.get(0).equals(GlobalVar.students.get(finalRow).uniqueId))
                        .collect(Collectors.toList());
                if (comment_list.size() > 0) {
                    comment = comment_list.get(0).get(1);
                } else {
                    comment = "";
                }

                // cellText is indexed by student row and by the absolute record column, not by the
                // position on this page.
                if (cellText[row][col].equals("")) {  // no code entered
                    if (!(comment.equals(""))) {
                        commentList.add(comment); // save the comment for later
                        commentNumber++;
                        // Footnote numbers rise in row-major order across the page. The number
                        // written here equals the comment's position plus one in commentList,
                        // which is how the notes list below numbers them.
                        js.append("<TD>&nbsp" + "<sup>&nbsp" + commentNumber + "</sup>" + "</TD>");// new cell denoting comment number
                    } else  js.append("<TD>" + "&nbsp" + "</TD>");
                } else {
                    List<AttendanceCode> code_list = GlobalVar.codes
                            .stream()
                            .filter(code -> code.code
                                    .equals(cellText[finalRow][finalCol]))
                            .collect(Collectors.toList());


                    // When the toggle's checked id is 1, codes are printed in black. Otherwise
                    // each code takes its own colour.
                    if (sortToggle.getCheckedButtonId() == 1) {
                        if (comment.equals("")) {
                            js.append("<TD align=\"center\">" +
                                    "<FONT SIZE=3 FONT COLOR =\"" + "#000000" + "\">" + cellText[row][col] + "</TD>");
                        } else {
                            commentList.add(comment); // save the comment for later
                            commentNumber++;
                            js.append("<TD align=\"center\">" +
                                    "<FONT SIZE=3 FONT COLOR =\"" + "#000000" + "\">" + cellText[row][col] +
                                    "<sup>&nbsp" + commentNumber + "</sup>" + "</TD>");// new cell denoting comment number
                        }
                    } else {
                        String cellFGColor = "";
                        if (code_list.size() > 0) {
                            // Code colours are stored without the leading '#'.
                            cellFGColor = "#" + code_list.get(0).color;
                        } else cellFGColor = "#000000"; // color not found, should not happen
                        if (comment.equals("")) {
                            js.append("<TD align=\"center\">" +
                                    "<FONT SIZE=3 FONT COLOR =\"" + cellFGColor + "\">" + cellText[row][col] + "</TD>");
                        } else {
                            commentList.add(comment); // save the comment for later
                            commentNumber++;
                            js.append("<TD align=\"center\">" +
                                    "<FONT SIZE=3 FONT COLOR =\"" + cellFGColor + "\">" + cellText[row][col] +
                                    "<sup>&nbsp" + commentNumber + "</sup>" + "</TD>");// new cell denoting comment number
                        }
                    }
                }


            }
            js.append("</TR>");
        }

        js.append("</TABLE>");
        if (commentList.size() > 0) {
            js.append("<BR><BR><FONT SIZE = 2>" + "<B>" + getString(R.string.notes_text) + "</B>"); // add any comments or notes
            for (int i = 0; i < commentList.size(); i++) {
                js.append("<BR>" + (i + 1) + "&nbsp&nbsp" + commentList.get(i));
            }
        }
        return js.toString();
    }

    /**
     * Fills attendanceCounts and attendancePercents, both indexed [student][code]. The arrays must
     * already be sized for the current students and codes.
     */
    public void computePercentages() {// for each student, count and percentage of each attendance code in the date range
        int totalDays;

        totalDays = 0;
        for (int col = 0; col < GlobalVar.attendanceRecords.size(); col++) {
            // The date range includes both rangeStart and endDate.
            if (periodFilter.equals("all") || (GlobalVar.attendanceRecords.get(col).date >= rangeStart && GlobalVar.attendanceRecords.get(col).date <= endDate)) {
                totalDays++;
            }
        }
        for (int row = 0; row < GlobalVar.students.size(); row++) {
            for (int i = 0; i < GlobalVar.codes.size(); i++) {
                attendanceCounts[row][i] = 0;  //attendanceCounts[student][code]
                attendancePercents[row][i] = 0;  //attendancePercents[student][code]
            }

            for (int col = 0; col < GlobalVar.attendanceRecords.size(); col++) {
                if (periodFilter.equals("all") || (GlobalVar.attendanceRecords.get(col).date >= rangeStart && GlobalVar.attendanceRecords.get(col).date <= endDate)) {
                    for (int i = 0; i < GlobalVar.codes.size(); i++) {
                        // A cell counts toward a code only on an exact string match.
                        if (cellText[row][col].equals(GlobalVar.codes.get(i).code)) {
                            attendanceCounts[row][i] = attendanceCounts[row][i] + 1;
                        }
                    }
                }
            }
            if (totalDays > 0) {
                for (int i = 0; i < GlobalVar.codes.size(); i++) {
                    // Integer division truncates. For example, 3 matches over 8 days gives 37, not
                    // 37.5. When no day is in range, the percentages stay 0.
                    attendancePercents[row][i] = attendanceCounts[row][i] * 100 / totalDays;
                }
            }
        }

    }

    /**
     * Stores in columnWidths[row] how many of that student's in-range cells hold one of the
     * selected codes.
     */
    public void countFilteredEntries() {// for each student, count entries matching selected codes in the date range

        List<String> selectedCodes = new ArrayList<>();
        for (int i = 0; i < GlobalVar.codes.size(); i++) {
            if (GlobalVar.codes.get(i).selected)
                selectedCodes.add(GlobalVar.codes.get(i).code);
        }
        for (int row = 0; row < GlobalVar.students.size(); row++) {
            columnWidths[row] = 0;
            for (int col = 0; col < GlobalVar.attendanceRecords.size(); col++) {

                if (periodFilter.equals("all") || (GlobalVar.attendanceRecords.get(col).date >= rangeStart && GlobalVar.attendanceRecords.get(col).date <= endDate)) {
                    if (selectedCodes.contains(cellText[row][col])) {
                        columnWidths[row] = columnWidths[row] + 1;
                    }
                }
            }
        }
    }

    public void computeHasEntries() {  // for each student, are there any entries in the date range?
        for (int row = 0; row < GlobalVar.students.size(); row++) {
            hasEntries[row] = false;
            // Only the first entryCounts[row] timestamps of each student are examined.
            for (int col = 0; col < entryCounts[row]; col++) {
                if (periodFilter.equals("all") || (timestamps[row][col] >= rangeStart && timestamps[row][col] <= endDate)) {
                    hasEntries[row] = true;
                }
            }
        }
    }
    public void detectSecondName() {
        showSecondName = false;
        for (int row = 0; row < GlobalVar.students.size(); row++) {
               // One student with a first name is enough to add a first-name column for the whole
               // report.
               if (!(GlobalVar.students.get(row).firstName.equals(""))) {
                    showSecondName = true;
                }
            }
    }

    /**
     * useDocsApp becomes true only when the Docs package resolves. driveEnabled is always left
     * false here.
     */
    public void checkDocsApp() {
        driveEnabled = false;
        useDocsApp = false;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo("com.google.android.apps.docs", 0);
            useDocsApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Google Docs not installed
        }

    }

    /**
     * With currentKey ".", 1234.5 prints as "1,235". With any other key, it prints as "1.235".
     * HALF_UP rounds 2.5 up to 3.
     */
    public String formatWholeNumber(Float numberToFormat) {    //#,### no fraction
        // separators follow the chosen decimal key
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        if (currentKey.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }
        // The fraction digits in this pattern are overridden by the limits set below.
        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols);

        // rounding mode
        df.setRoundingMode(RoundingMode.HALF_UP);
        // no digits after the decimal point
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(0);
        return (df.format(numberToFormat));
    }

    /**
     * With currentKey ".", 1234.56 prints as "1,234.6". With any other key, it prints as
     * "1.234,6". A whole number still shows one digit, so 3 prints as "3.0".
     */
    public String formatOneDecimal(Double numberToFormat) {  //###,###.# one digit after decimal
        // separators follow the chosen decimal key
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        if (currentKey.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }
        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols);

        // rounding mode
        df.setRoundingMode(RoundingMode.HALF_UP);
        // one digit after the decimal point
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        return (df.format(numberToFormat));
    }

    public void exportAssignmentsPdf() {
        // Characters that are not allowed in file names (\ / ? : " * > < |) are replaced with '-'.
        // Any earlier file is deleted so the new export replaces it.
        File pdfFile = new File(this.getExternalFilesDir(null) + "/PDF/" + (GlobalVar.classes.get(GlobalVar.state.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-")) + "_Assignments" + ".pdf");
        if (pdfFile.exists()) pdfFile.delete();
        String reportHtml = "";

        for (int i = 0; i < pageCount; i++) {
            reportHtml = reportHtml + headerLines[i];
            // Page breaks go between pages only, never after the last page.
            if (i < pageCount - 1) {
                reportHtml = reportHtml + "<P style=\"page-break-before: always\">";
            }
        }
        WebView webView = new WebView(this);
        webView.getSettings().setLoadWithOverviewMode(true); // to scale down actual wide report to fit pdf width
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, reportHtml, "text/html", "utf-8", null);

        int pdfWidth = 1000;
        int pdfHeight = 1400;

        webView.layout(0, 0, pdfWidth, pdfHeight);

        webView.setPictureListener(new PdfPictureListener(this, webView, pdfFile));
    }


    public void exportAttendancePdf() {
        File pdfFile = new File(this.getExternalFilesDir(null) + "/PDF/" + GlobalVar.classes.get(GlobalVar.state.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf");
        if (pdfFile.exists()) pdfFile.delete();
        String reportHtml = "";

        for (int page = 0; page < pageCount; page++) {
            // A break is added only once some HTML has been collected. If the first page's HTML is
            // empty, no break comes before the second page.
            if (!reportHtml.equals("")) {
                reportHtml = reportHtml + "<P style=\"page-break-before: always\">";
            }
            reportHtml = reportHtml + headerLines[page];
        }

        LinearLayout linearLayout;

        linearLayout = new LinearLayout(this);

        int pdfWidth = 1000;
        int pdfHeight = 500;
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(pdfWidth, pdfHeight));
        WebView webView = new WebView(this);
        linearLayout.addView(webView);
        webView.layout(0, 0, pdfWidth, pdfHeight);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true); // to scale down actual wide report to fit pdf width
        webSettings.setUseWideViewPort(true);
        webView.setInitialScale(100);
        webView.loadDataWithBaseURL(null, reportHtml, "text/HTML", "UTF-8", null);

        webView.setWebViewClient(new PdfWebViewClient(this, webView, pdfFile));
    }


    public void shareDetailedCsv() {

        StringBuilder csv = new StringBuilder();
        File csvFile;
        csvFile = new File(this.getExternalFilesDir(null) + "/CSVExport/" + (GlobalVar.classes.get(GlobalVar.state.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-")) + "_" + getString(R.string.grades_text) + ".csv");

        if (csvFile.exists()) csvFile.delete();
        csv.append(GlobalVar.classes.get(GlobalVar.state.classIndex).name + "\n");
        csv.append(getString(R.string.grades_text) + "\n\n");
        // commas always holds one cell fewer than the number of leading student columns (the
        // name/id cells plus the average), because each title below begins with its own ",". For
        // example, in name mode with a first name, " , ," + ",Quiz" gives three blank cells before
        // Quiz, matching Last, First and Avg.
        String commas = " ,";
        // When hideLetterGrade is set, one row per category with its name and weight is written
        // first. This assumes categories holds at least extraColumnCount entries.
        if (hideLetterGrade) {
            for (int i = 0; i < extraColumnCount; i++) {
                csv.append("\"" + GlobalVar.classes.get(GlobalVar.state.classIndex).categories.get(i).name + "\"," + GlobalVar.classes.get(GlobalVar.state.classIndex).categories.get(i).weight + "\n");
            }
            csv.append("\n");
        }

        // leading empty cells so the header rows line up with the score columns
        if (displayMode.equals("name")) {
            if (showSecondName)
                commas = " , ,";
        } else if (displayMode.equals("id")) {
            // a single id column keeps the default
        } else {
            commas = " ,,";
            if (showSecondName)
                commas = " ,,,";
        }
        csv.append(commas);
        for (int col = 0; col < GlobalVar.assignments.size(); col++) {
            csv.append("," + GlobalVar.assignments.get(col).name);
        }
        csv.append("\n");

        if (showDetails) {
            csv.append(commas);
            for (int col = 0; col < GlobalVar.assignments.size(); col++) {
                csv.append("," + GlobalVar.assignments.get(col).description);
            }
            csv.append("\n");
        }
        csv.append(commas);
        for (int col = 0; col < GlobalVar.assignments.size(); col++) {
            csv.append("," + columnHeaders[col]);
        }

        csv.append("\n");

        if (displayMode.equals("name")) {
            csv.append(getString(R.string.last_name_text));
            if (showSecondName)
                csv.append("," + getString(R.string.first_name_text));
        } else if (displayMode.equals("id")) {
            csv.append(getString(R.string.student_id_text));
        } else {
            csv.append(getString(R.string.last_name_text));
            if (showSecondName)
                csv.append("," + getString(R.string.first_name_text));
            csv.append("," + getString(R.string.student_id_text));
        }
        csv.append("," + getString(R.string.gradebook_avg));
        for (int col = 0; col < GlobalVar.assignments.size(); col++) {
            // The cast truncates fractional points, so 12.5 is written as 12.
            csv.append("," + (int) GlobalVar.assignments.get(col).points + " " + getString(R.string.points_text));
        }

        csv.append("\n");


        GradeCalculator gradeCalculator = new GradeCalculator();
        for (int row = 0; row < GlobalVar.students.size(); row++) {
            if (displayMode.equals("name")) {
                csv.append(GlobalVar.students.get(row).lastName);
                if (showSecondName)
                    csv.append("," + GlobalVar.students.get(row).firstName);
            } else if (displayMode.equals("id")) {
                csv.append(GlobalVar.students.get(row).studentId);
            } else {
                csv.append(GlobalVar.students.get(row).lastName);
                if (showSecondName)
                    csv.append("," + GlobalVar.students.get(row).firstName);
                csv.append("," + GlobalVar.students.get(row).studentId);
            }
            // averageTexts must already be filled, one entry per student row.
            csv.append("," + averageTexts[row]);  // may be ... for missing grades;

            for (int col = 0; col < GlobalVar.assignments.size(); col++) {
                // attendance is indexed [student][assignment] here, so it must have a column for
                // every assignment.
                csv.append("," + gradeCalculator.getDisplayScore(this, attendance[row][col]));
            }
            csv.append("\n");
        }

        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(csvFile));
            out.write(csv.toString());
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf2 = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String datestr2 = sdf2.format(new Date(System.currentTimeMillis()));

        // The authority must match the FileProvider declared for the app, which is the package
        // name plus ".provider".
        Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", csvFile);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, GlobalVar.classes.get(GlobalVar.state.classIndex).name + " " + getString(R.string.grades_text));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.csv_file_attached) + "\n\n" + datestr2);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("text/csv");
        // This flag lets the receiving app read the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, getString(R.string.share_data)));
    }


}
