/*
 * Lets the user pick a report, an output format, a student label mode, a color mode and an
 * optional date range, then generateReport runs the matching loaders and one writer. The loaders
 * copy data from the GlobalVar lists into per-student arrays that onCreate sizes once. These
 * loaders are fillGroupValues, loadData, loadEntries and the compute and count methods, and they
 * must run before any writer reads those arrays. CSV writers save a file under CSVExport and offer
 * it through a share chooser. PDF writers assemble an HTML string and render it in an offscreen
 * WebView. They then hand the view to PdfExporter or a listener class and, on success, open the
 * file with a view intent. Every writer reads the shared date window (periodFilter, rangeStart,
 * endDate), displayMode and showSecondName.
 */
package com.apps.ips.teacheraidepro4;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.common.io.BaseEncoding;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import app.model.Assignment;
import app.model.AttendanceCode;
import app.model.AttendanceRecord;
import app.model.Category;
import app.model.ClassInfo;
import app.model.ClassroomData;
import app.model.GradeCalculator;
import app.model.Semester;
import app.model.StudentRecord;
import app.model.StudentNotes;
import base.BaseActivity;

public class PDFTextReports extends BaseActivity implements View.OnClickListener {
    /**
     * Attendance code per student row and attendance record column, copied by fillGroupValues; an
     * empty string means no code was entered for that student on that record. computePercentages,
     * countFilteredEntries, buildReportHtml2 and exportDetailedAttendanceCsv read it, and onCreate
     * sizes its columns to at least the record count.
     */
    public String[][] cellText;
    /**
     * Display text of each student's average, set by computeAverages, for example "85.0%", or a
     * band label followed by the percent in parentheses when the grade scale is on. The grade,
     * assignment and quick summary writers print it as given.
     */
    public String[] averageTexts;
    public double[] studentAverages;
    public String[] studentStatus;
    public long lastSyncTime;
    public TextView titleTextView;
    public TextView dateRangeTextView;
    public TextView studentCountTextView;
    public TextView classTextView;
    public TextView sortTextView;
    public TextView formatTextView;
    public TextView rangeTextView;
    public Calendar calendar;
    public String dateString;
    public int selectedFormat;
    /**
     * Preferences file "UserDB", opened in onCreate. Among the keys read or written here are
     * pdfHeaderText, nameType, dseparator, pdfReportStart and pdfReportEnd.
     */
    public SharedPreferences prefs;
    public int selectedDateRange;
    public SharedPreferences.Editor prefsEditor;
    public int screenHeight;
    public String pdfInfoDate;
    public String pageWord;
    public LinearLayout reportContainer;
    public int chunkIndex;
    /**
     * isPremium and isTrial are read from the GlobalVar application object in onCreate; when both
     * are false every PDF builder adds a watermark div above its table.
     */
    public boolean isPremium;
    public boolean showPoints;
    public boolean isTrial;
    public boolean hideLetterGrade;
    public boolean showExtraColumns;
    /**
     * Number of grade categories printed as extra columns; loadData sets it to the class's
     * category count when categories are enabled and otherwise leaves the earlier value in place.
     */
    public int extraColumnCount;
    public boolean includeStudentDetails;
    public boolean displayGrade;
    public int totalChunks;
    public boolean displayAverage;
    public int alignValue;
    public int screenWidthDp;
    public float displayScale;
    public long startOfWeek;
    public String version;
    public long endOfWeek;
    public boolean sortByName;
    public boolean enableGradeTypeSort;
    public FirebaseDatabase database;
    public boolean developerMode;
    public FirebaseAuth auth;
    public String[][] commentList;
    public boolean showSecondName;
    /**
     * Count per student and attendance code index, in attendanceCodes order, filled by
     * computePercentages and printed by the summary CSV and PDF writers.
     */
    public int[][] attendanceCounts;
    public MaterialButtonToggleGroup filterToggleGroup;
    /**
     * Whole-number percentages that match attendanceCounts, truncated by integer division in
     * computePercentages.
     */
    public int[][] attendancePercents;
    public MaterialButtonToggleGroup formatToggleGroup;
    /**
     * Per student, how many attendance cells inside the period hold a code whose countAsAbsence
     * flag is set; filled by countFilteredEntries and printed as the last quick summary column.
     */
    public int[] filteredEntryCounts;
    public LinearLayout secondaryHeaderContainer;
    /**
     * Date and time text per assignment, built by loadData from the due date. The month, day and
     * year text contains a comma, so shareDetailedCsv quotes it.
     */
    public String[] columnHeaders;
    public LinearLayout periodFilterLayout;
    /**
     * Color mode switch. When button id 1 is checked, the HTML builders print scores, averages and
     * codes in the default or black color. Any other checked id makes them use band, score or code
     * colors.
     */
    public MaterialButtonToggleGroup sortToggle;
    public int reportType = 0;
    /**
     * maxStudents and maxAssignments size the per-note arrays below. onCreate reallocates most
     * other tables from the list sizes but leaves those at 200 by 100. So loadEntries can store at
     * most 100 notes for each of at most 200 students, and a larger index would throw.
     */
    public int maxStudents = 200;
    public int defaultWidth = 200;
    public int defaultHeight = 200;
    public int maxAssignments = 100;
    // Per student and assignment, e.g. "MISSING" or "ABSENT"
    public String[][] attendance = new String[200][200];
    /**
     * Note time in milliseconds per student and note index, filled by loadEntries from the stored
     * seconds value and compared with rangeStart and endDate by every notes filter.
     */
    public long[][] timestamps = new long[maxStudents][maxAssignments];
    /**
     * Date text of each note, built by loadEntries; it is the first column of the notes PDF and
     * CSV.
     */
    public String[][] cellHtml = new String[maxStudents][maxAssignments];
    /**
     * Text of each note; buildItemHtml turns its newlines into line breaks, and
     * exportStudentNotesCsv doubles its quotes.
     */
    public String[][] comments = new String[maxStudents][maxAssignments];
    /**
     * Code of each note; the quick summary counts "P" and "N" entries, and buildItemHtml colors
     * those two codes.
     */
    public String[][] attendanceCodes = new String[maxStudents][maxAssignments];
    public int[] studentClassStatus = new int[maxStudents];
    public boolean[] selection = new boolean[maxStudents];
    public String exportName = ""; // the report type chosen for this text report
    /**
     * Inclusive bounds of the custom period in milliseconds. They are loaded from preferences in
     * onCreate and replaced by the date picker, and every filter ignores them when periodFilter is
     * "all".
     */
    public long rangeStart = 0L;
    public long endDate = 0L;
    /**
     * Either "all" or "custom", set by the date range toggle; each filter in this class tests for
     * "all" before comparing dates.
     */
    public String periodFilter = "all";
    public String[] optionLabels = new String[20];
    /**
     * Singleton used by updateClassLabel, showClassList, exportCsv4 and exportPdf; the other
     * methods reach the class and student lists through GlobalVar's static fields.
     */
    public GlobalVar globals = GlobalVar.getInstance();

    /**
     * Builds one page of the assignment grade grid, covering assignments from startIndex up to but
     * not including endIndex. The page holds the logo and header text, the title, the stylesheet
     * and the optional watermark and category table. Four header rows follow (titles, optional
     * details, dates, labels with points), then one row per student. buildAssignmentsPdf calls it
     * in chunks of eight, after loadData and computeAverages have filled attendance, columnHeaders
     * and averageTexts.
     */
    public String buildReportHtml(int startIndex, int endIndex) {
        StringBuilder htmlBuilder = new StringBuilder();

        // The logo is read from Logo.png at the root of the app's external files folder; when it
        // exists, the header text sits in a second cell beside it.
        File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");

        if (logoFile.exists()) {
            Bitmap logoBitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // The display width keeps the aspect ratio at a 50-pixel height: a 400 by 200 logo
            // gives 400 * 50 / 200 = 100. Integer division truncates, and a logo of zero height
            // would throw here.
            int logoWidth = (logoBitmap.getWidth() * 50) / logoBitmap.getHeight();
            // The bitmap is stored at four times the display size, logoWidth * 4 by 200, while the
            // img tag shows it at logoWidth by 50, so the PDF carries a sharper image than the
            // page size needs.
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoBitmap, logoWidth * 4, 200, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            byte[] logoBytes = byteStream.toByteArray();
            // The PNG bytes are embedded as a base64 data URI, so the WebView needs no file access
            // to show the logo.
            String base64Logo = BaseEncoding.base64().encode(logoBytes);

            htmlBuilder.append("<TABLE BORDER=" + '"' + "0" + '"' + ">");
            htmlBuilder.append("<TR><TD>");
            htmlBuilder.append("<img src=" + '"' + "data:image/png;base64," + base64Logo + '"' + " width=" + '"' + logoWidth + '"' + " height=" + '"' + "50" + '"' + ">" + "</TD>");
            htmlBuilder.append("<TD><I>" + "<FONT SIZE=2>");
            // Each "#!"-separated piece becomes its own line, and "*!" inside a piece is turned
            // back into a comma. "Room 4*! Main St#!Term 1" prints "Room 4, Main St" and "Term 1".
            // With a logo, an empty header text still yields one empty line.
            String[] headerLines = headerText.split("#!");
            for (int i = 0; i < headerLines.length; i++) {
                htmlBuilder.append(headerLines[i].replace("*!", ",") + "<BR>");
            }
            htmlBuilder.append("</I></TD></TR>");
            htmlBuilder.append("</TABLE>");
            htmlBuilder.append("<BR>" + "<BR>");
        } else {
            // Without a logo, the header block is written only when the header text is not empty,
            // so an empty setting adds nothing above the title.
            if (!headerText.equals("")) {
                String[] headerLines = headerText.split("#!");
                for (int i = 0; i < headerLines.length; i++) {
                    htmlBuilder.append(headerLines[i].replace("*!", ",") + "<BR>");
                }
                htmlBuilder.append("<BR>" + "<BR>");
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String startDate = dateFormat.format(rangeStart);
        String endDate = dateFormat.format(this.endDate);
        // Both bounds use the "MMM d, yyyy" pattern in the device's default locale.
        String dateRangeText = startDate + " - " + endDate;
        // The "all" period has no date range, so the range text is dropped rather than showing
        // rangeStart and endDate.
        if (periodFilter.equals("all")) dateRangeText = "";

        // The body tag opens after the header block. The title joins the current class name, the
        // report label and the date range with non-breaking spaces, and two line breaks follow it.
        htmlBuilder.append("<body style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "&nbsp" + getString(R.string.text_grades_report) + "&nbsp&nbsp&nbsp&nbsp" + dateRangeText + " <BR>" + "<BR>");
        // The stylesheet defines the roundLeft, roundRight and watermark classes that the cells
        // and div below rely on.
        htmlBuilder.append(buildStyleSheet());

        if (!isPremium && !isTrial) {
            htmlBuilder.append("<div class = " + '"' + "watermark" + '"' + ">" + getString(R.string.text_watermark_term) + "</div>");
        }

        // loadData sets hideLetterGrade when the class's grade scale is off. In that case a small
        // table lists each category name and weight, such as a row of "Homework" and "40%".
        if (hideLetterGrade) {
            htmlBuilder.append("<TABLE BORDER=" + '"' + "0" + '"' + " cellpadding=" + '"' + "2" + '"' + " " + "style=" + '"' + "border-collapse:collapse;" + '"' + ">");
            // Reads categories 0 to extraColumnCount-1 of the current class, so extraColumnCount
            // must not exceed that class's category count.
            for (int i = 0; i < extraColumnCount; i++) {
                htmlBuilder.append("<TR><TD><FONT SIZE=1>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).name + "</TD><TD><FONT SIZE=1>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).weight + "%" + "</TD></TR>");
            }
            htmlBuilder.append("</TABLE><BR>");
        }

        htmlBuilder.append("<TABLE BORDER=" + '"' + "0" + '"' + " cellpadding=" + '"' + "2" + '"' + " " + "style=" + '"' + "border-collapse:collapse;" + '"' + ">");
        // subHeaderRow holds blank blue cells placed under the number, identity and average
        // columns in the details and dates rows, so those rows line up with the title row. Its
        // cell count matches the title row in each mode: four for last and first name, three for
        // last name alone or id alone, five for both with a first name, four for both without.
        String subHeaderRow;
        int cellWidth;

        // displayMode "name" shows the last name, plus the first name when showSecondName is set.
        // "id" shows the student id. Any other value shows the names and the id together.
        if (displayMode.equals("name")) {
            if (showSecondName) {
                htmlBuilder.append("<TR><Th class=" + '"' + "roundLeft" + '"' + " BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "2%" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "10%" + '"' + "></Th>");
                htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "10%" + '"' + ">&nbsp</Th>");
                subHeaderRow = ("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>").concat("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>");
            } else {
                htmlBuilder.append("<TR><Th class=" + '"' + "roundLeft" + '"' + " BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "2%" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "10%" + '"' + "></Th>");
                subHeaderRow = ("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>").concat("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>");
            }
            // cellWidth is the percent width of each assignment column; id mode has one identity
            // column, so its assignment columns get 11 percent instead of 9.
            cellWidth = 9;
        } else if (displayMode.equals("id")) {
            htmlBuilder.append("<TR><Th class=" + '"' + "roundLeft" + '"' + " BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "2%" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "10%" + '"' + ">&nbsp</Th>");
            subHeaderRow = ("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>").concat("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>");
            cellWidth = 11;
        } else {
            if (showSecondName) {
                htmlBuilder.append("<TR><Th class=" + '"' + "roundLeft" + '"' + " BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "2%" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "7%" + '"' + ">&nbsp</Th>");
                htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "7%" + '"' + ">&nbsp</Th>");
                htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "6%" + '"' + ">&nbsp</Th>");
                subHeaderRow = ("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>").concat("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>");
            } else {
                htmlBuilder.append("<TR><Th class=" + '"' + "roundLeft" + '"' + " BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "2%" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "7%" + '"' + ">&nbsp</Th>");
                htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "6%" + '"' + ">&nbsp</Th>");
                subHeaderRow = ("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>").concat("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>");
            }
            cellWidth = 9;
        }

        // This header cell sits above the average column, the last column before the assignment
        // columns.
        htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "10%" + '"' + ">&nbsp</Th>");
        for (int i = startIndex; i < endIndex; i++) {
            // Only the page's last assignment header gets the roundRight class, which rounds the
            // row's top right corner.
            if (i < endIndex - 1) {
                htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + cellWidth + "%" + '"' + " align=" + '"' + "center" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<B>" + "&nbsp" + "<FONT SIZE=2>" + GlobalVar.assignmentList.get(i).title + "&nbsp" + "</B>" + "</Th>");
            } else {
                htmlBuilder.append("<Th class=" + '"' + "roundRight" + '"' + " BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + cellWidth + "%" + '"' + " align=" + '"' + "center" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<B>" + "&nbsp" + "<FONT SIZE=2>" + GlobalVar.assignmentList.get(i).title + "&nbsp" + "</B>" + "</Th>");
            }
        }

        htmlBuilder.append("</TR>");
        // showDetails is the class's categoryEnabled flag copied by loadData; when it is set, a
        // row of assignment details follows the titles.
        if (showDetails) {
            htmlBuilder.append("<TR>");
            htmlBuilder.append(subHeaderRow);
            for (int i = startIndex; i < endIndex; i++) {
                htmlBuilder.append("<TD BGCOLOR=" + '"' + "#0F73C6" + '"' + " align=" + '"' + "center" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<B>" + "&nbsp" + "<FONT SIZE=2>" + GlobalVar.assignmentList.get(i).details + "&nbsp" + "</B>" + "</TD>");
            }
            htmlBuilder.append("</TR>");
        }
        htmlBuilder.append("<TR>");
        htmlBuilder.append(subHeaderRow);

        for (int i = startIndex; i < endIndex; i++) {
            // This reads the columnHeaders field, not the local arrays split from the header text.
            // The field needs at least endIndex entries.
            htmlBuilder.append("<TD BGCOLOR=" + '"' + "#0F73C6" + '"' + " align=" + '"' + "center" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<B>" + "&nbsp" + "<FONT SIZE=2>" + columnHeaders[i] + "&nbsp" + "</B>" + "</TD>");
        }
        htmlBuilder.append("</TR>");

        // The label row names the number and identity columns and the average, then shows each
        // assignment's maximum points. The int cast truncates, so 10.5 prints as "10 pts".
        htmlBuilder.append("<TR>" + "<Td BGCOLOR=" + '"' + "#0F73C6" + '"' + ">" + "</td>");
        if (displayMode.equals("name")) {
            htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<FONT SIZE=2>" + getString(R.string.text_last_name) + "</Th>");
            if (showSecondName) {
                htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<FONT SIZE=2>" + getString(R.string.first_name) + "</Th>");
            }
        } else if (displayMode.equals("id")) {
            htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<FONT SIZE=2>" + getString(R.string.text_id) + "</Th>");
        } else {
            htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<FONT SIZE=2>" + getString(R.string.text_last_name) + "</Th>");
            if (showSecondName) {
                htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<FONT SIZE=2>" + getString(R.string.first_name) + "</Th>");
            }
            htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<FONT SIZE=2>" + getString(R.string.text_id) + "</Th>");
        }
        htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " align=" + '"' + "center" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<B>" + "&nbsp" + "<FONT SIZE=2>" + getString(R.string.text_average) + "&nbsp" + "</B>" + "</Th>");

        for (int i = startIndex; i < endIndex; i++) {
            htmlBuilder.append("<TD BGCOLOR=" + '"' + "#0F73C6" + '"' + " align=" + '"' + "center" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<B>" + "&nbsp" + "<FONT SIZE=2>" + (int) GlobalVar.assignmentList.get(i).maxPoints + " pts&nbsp" + "</B>" + "</TD>");
        }
        htmlBuilder.append("</TR>");

        // One calculator serves every cell of the page for display text and color.
        GradeCalculator gradeCalculator = new GradeCalculator();
        // averageTexts, attendance and the student list are all indexed by the same position j.
        // attendance is sized in onCreate from the student and assignment counts, so both indexes
        // must stay within those counts.
        for (int j = 0; j < GlobalVar.studentList.size(); j++) {
            // Rows alternate shades by index: even rows get #F5F5F5 and odd rows #EBEBEB.
            String rowColor = (j % 2 == 0) ? ("BGCOLOR=" + '"' + "#F5F5F5" + '"') : ("BGCOLOR=" + '"' + "#EBEBEB" + '"');
            htmlBuilder.append("<TR " + rowColor + ">");
            // Row numbers are 1-based, so the first student prints as "1.".
            htmlBuilder.append("<TD>" + "<FONT SIZE=2>" + (j + 1) + "." + "</TD>");
            if (displayMode.equals("name")) {
                htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.studentList.get(j).lastName + "&nbsp" + "</B>" + "</TD>");
                if (showSecondName) {
                    htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.studentList.get(j).firstName + "&nbsp" + "</B>" + "</TD>");
                }
            } else if (displayMode.equals("id")) {
                htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.studentList.get(j).studentId + "&nbsp" + "</B>" + "</TD>");
            } else {
                htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.studentList.get(j).lastName + "&nbsp" + "</B>" + "</TD>");
                if (showSecondName) {
                    htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.studentList.get(j).firstName + "&nbsp" + "</B>" + "</TD>");
                }
                htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.studentList.get(j).studentId + "&nbsp" + "</B>" + "</TD>");
            }

            htmlBuilder.append("<TD align=" + '"' + "center" + '"' + ">" + "<FONT SIZE=2>" + averageTexts[j] + "</TD>");

            for (int k = startIndex; k < endIndex; k++) {
                // getDisplayScore turns the stored score text into the printed text. The color
                // from getScoreColor is masked to its low 24 bits and written as six hex digits,
                // so 0xFF2E7D32 becomes "#2E7D32".
                String scoreDisplay = gradeCalculator.getDisplayScore(this, attendance[j][k]);
                String scoreColor = String.format("#%06X", (0xFFFFFF & gradeCalculator.getScoreColor(this, attendance[j][k], (int) GlobalVar.assignmentList.get(k).maxPoints)));
                // An empty score still writes a cell with &nbsp, so the columns to its right do
                // not shift.
                if (scoreDisplay.equals("")) {
                    htmlBuilder.append("<TD align=" + '"' + "center" + '"' + ">" + "<FONT SIZE=2>" + "&nbsp" + "</TD>");
                } else if (sortToggle.getCheckedButtonId() == 1) {
                    htmlBuilder.append("<TD align=" + '"' + "center" + '"' + ">" + "<FONT SIZE=2>" + scoreDisplay + "</TD>");
                } else {
                    htmlBuilder.append("<TD align=" + '"' + "center" + '"' + ">" + "<FONT SIZE=2 FONT COLOR = " + '"' + scoreColor + '"' + ">" + scoreDisplay + "</TD>");
                }
            }
            htmlBuilder.append("</TR>");
        }
        // Only the table is closed here; exportAssignmentsPdf joins the returned pages with
        // page-break paragraphs into one document.
        return htmlBuilder.append("</TABLE>").toString();
    }


    /**
     * Number of page strings in headerLines. buildAssignmentsPdf or buildDetailedAttendancePdf
     * sets it, and the matching export method reads it to join the pages.
     */
    public int pageCount;
    public int logoHeight = 200;
    public int logoWidth = 100;
    public int baseTextSize;
    public long lastExportTime;
    public String reportTitle;
    public TextView reportTypeView, dateRangeView, classNameView, sortLabel, headerLabel;
    public boolean driveEnabled, useDocsApp;
    public int pageNumber = 0;
    /**
     * Number of notes stored per student, set by loadEntries; it bounds every loop over
     * timestamps, cellHtml, comments and attendanceCodes.
     */
    public int[] entryCounts;
    /**
     * Set by computeHasEntries: true when a student has at least one note inside the period.
     */
    public boolean[] hasEntries;
    /**
     * Copy of the class's categoryEnabled flag made by loadData. It turns on detail rows, category
     * columns and the category totals in computeAverages.
     */
    public boolean showDetails;
    /**
     * showExtra is the class's gradeScaleEnabled flag from loadData; computeAverages puts the band
     * label before the percent when it is set.
     */
    public boolean includeDetails, showExtra;

    /**
     * Builds one page of the detailed attendance grid for attendance records from startColumn up
     * to but not including endColumn. Records are grouped under month header cells, and each
     * column shows its day of month. Each cell shows the student's code from cellText in that
     * code's color. A comment on a cell adds a superscript number, and the numbered comments are
     * listed under the table. buildDetailedAttendancePdf calls it in chunks of 25 after
     * fillGroupValues.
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
            // Example: a 300 by 150 logo gives 300 * 50 / 150 = 100 pixels of display width at a
            // 50-pixel height.
            int scaledWidth = (sourceLogo.getWidth() * scaledHeight) / sourceLogo.getHeight();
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
        // This local hides the dateString field; for the "all" period the range text is cleared,
        // so no dates follow the title.
        String dateString = (sdf1.format(rangeStart) + " - " + sdf1.format(endDate));
        if (periodFilter.equals("all")) dateString = "";

        // -------------------
        // Write Report Table
        // ------------------
        js.append("<body cellpadding=\"2\" style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(R.string.attendance) + "&nbsp&nbsp&nbsp&nbsp" + dateString + " <BR><BR>");
        // The body tag and title were written just before; the html and head tags, with the
        // stylesheet inside head, come after them.
        js.append("<html>" +
                "<head>" +
                buildStyleSheet() +
                "</head>");
        if (!isPremium && !isTrial) {
            js.append("<div class = \"watermark\">" + getString(R.string.export_starting) + "</div>");
        }

        js.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");
        // group columns by month
        ClassroomData classroomData = new ClassroomData();
        // Columns are grouped by runs of equal month: monthStart holds each group's first record
        // index and monthColumns its width. For months Jan, Jan, Feb the loop leaves monthStart
        // {start, start+2} and monthColumns {2, 1}, giving two groups. A month that returns after
        // another starts a new group. Both arrays hold 12 entries, so one page can carry at most
        // 12 groups.
        int startMonth = classroomData.getMonth(this, GlobalVar.attendanceList.get(startColumn).date.longValue());
        int[] monthStart = new int[12], monthColumns = new int[12];
        monthStart[0] = startColumn;
        int monthIndex = 0, monthColumnCount = 0;

        for (int i = startColumn; i < endColumn; i++) {
            int classMonth = classroomData.getMonth(this, GlobalVar.attendanceList.get(i).date.longValue());
            // On a change of month the finished group's width is stored and a new group begins at
            // this record with a width of 1.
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
        // Closes the last group; afterwards monthIndex holds the number of groups.
        monthColumns[monthIndex] = monthColumnCount;
        monthIndex = monthIndex + 1;

        // show months above
        js.append("<TR><TD BGCOLOR=\"#0F73C6\"></TD>");
        // Blank cells over the identity columns keep the month headers above the date columns; the
        // cell appended just before covers the row number column.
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
            // Each month header spans its group's columns and takes its text from the group's
            // first record.
            js.append("<th BGCOLOR=\"#0F73C6\" colspan=\"" + monthColumns[i] + "\">" + "<FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + classroomData.getMonthText(this, GlobalVar.attendanceList.get(monthStart[i]).date.longValue()) + "</th>");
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

        // Day-of-month text for each record forms the second header row, above the student rows.
        for (int col = startColumn; col < endColumn; col++) {
            js.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\">" + "<FONT COLOR = \"FFFFFF\">" +
                    "<B>" + "<FONT SIZE=3>" + "&nbsp"
                    + classroomData.getDayOfMonthText(this, GlobalVar.attendanceList.get(col).date.longValue()) + "&nbsp" +
                    "</B></TD>");
        }

        js.append("</TR>");

        // Footnote texts for this page in order of appearance. Numbering runs row by row across
        // students and restarts on each page because the list is local. This local hides the
        // commentList field.
        List<String> commentList = new ArrayList<String>();
        int commentNumber = 0;
        String bgcolor = "BGCOLOR=\"#EBEBEB\"";
        // for each student

        for (int row = 0; row < GlobalVar.studentList.size(); row++) {
            if (row % 2 == 0) {
                bgcolor = "BGCOLOR=\"#F5F5F5\"";
            } else {
                bgcolor = "BGCOLOR=\"#EBEBEB\"";
            }
            js.append("<TR " + bgcolor + ">");
            js.append("<TD>" + "<FONT SIZE=3>" + (row + 1) + "." + "</TD>");
            if (displayMode.equals("name")) {
                js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(row).lastName + "&nbsp" + "</B></TD>");
                if (showSecondName)
                    js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(row).firstName + "&nbsp" + "</B></TD>");
            } else if (displayMode.equals("id")) {
                js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(row).studentId + "&nbsp" + "</B></TD>");
            } else {
                js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(row).lastName + "&nbsp" + "</B></TD>");
                if (showSecondName)
                    js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(row).firstName + "&nbsp" + "</B></TD>");
                js.append("<TD>" + "<B>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(row).studentId + "&nbsp" + "</B></TD>");

            }
            int col;
            String comment;
            for (col = startColumn; col < endColumn; col++) {
                // check for a comment
                int finalRow = row;
                int finalCol = col;
                // Each comment entry is a list holding the student id at index 0 and the text at
                // index 1. The first entry for this student is used, and a student with no entry
                // gets an empty comment.
                List<List<String>> comment_list = GlobalVar.attendanceList.get(col).comments
                        .stream()
                        .filter(list -> list.get(0).equals(GlobalVar.studentList.get(finalRow).id))
                        .collect(Collectors.toList());
                if (comment_list.size() > 0) {
                    comment = comment_list.get(0).get(1);
                } else {
                    comment = "";
                }

                // A cell without a code still gets a footnote number when it has a comment, so
                // notes on blank days are not lost.
                if (cellText[row][col].equals("")) {  // no code entered
                    if (!(comment.equals(""))) {
                        commentList.add(comment); // save the comment for later
                        commentNumber++;
                        js.append("<TD>&nbsp" + "<sup>&nbsp" + commentNumber + "</sup>" + "</TD>");// new cell denoting comment number
                    } else  js.append("<TD>" + "&nbsp" + "</TD>");
                } else {
                    // The code's record is looked up for its color in the colored branch below.
                    List<AttendanceCode> code_list = GlobalVar.attendanceCodes
                            .stream()
                            .filter(code -> code.code
                                    .equals(cellText[finalRow][finalCol]))
                            .collect(Collectors.toList());


                    // Color mode 1 prints codes in black; the other mode uses the code's stored
                    // color.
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
                            // Stored code colors hold hex digits without the "#", so "FF0000"
                            // becomes "#FF0000".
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
        // Comments print as numbered lines, "1" followed by two spaces and the text, matching the
        // superscripts in the table above.
        if (commentList.size() > 0) {
            js.append("<BR><BR><FONT SIZE = 2>" + "<B>" + getString(R.string.notes_text) + "</B>"); // add any comments or notes
            for (int i = 0; i < commentList.size(); i++) {
                js.append("<BR>" + (i + 1) + "&nbsp&nbsp" + commentList.get(i));
            }
        }
        return js.toString();
    }

    /**
     * Needs cellText from fillGroupValues. totalDays counts the attendance records in the period,
     * and each student's count per code is divided by it with integer division. So 3 matches out
     * of 7 days gives 300 / 7 = 42. With no records in the period the percentages stay 0.
     */
    public void computePercentages() {// for each student, count and percentage of each attendance code in the date range
        int totalDays;

        totalDays = 0;
        for (int col = 0; col < GlobalVar.attendanceList.size(); col++) {
            // Both bounds are inclusive; the "all" period counts every record.
            if (periodFilter.equals("all") || (GlobalVar.attendanceList.get(col).date >= rangeStart && GlobalVar.attendanceList.get(col).date <= endDate)) {
                totalDays++;
            }
        }
        for (int row = 0; row < GlobalVar.studentList.size(); row++) {
            for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
                // Counters are cleared per student, so repeated calls do not add to earlier
                // results.
                attendanceCounts[row][i] = 0;  //attendanceCounts[student][code]
                attendancePercents[row][i] = 0;  //attendancePercents[student][code]
            }

            for (int col = 0; col < GlobalVar.attendanceList.size(); col++) {
                if (periodFilter.equals("all") || (GlobalVar.attendanceList.get(col).date >= rangeStart && GlobalVar.attendanceList.get(col).date <= endDate)) {
                    for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
                        // Codes are matched by exact text; a cell whose code is not in
                        // attendanceCodes adds to no counter.
                        if (cellText[row][col].equals(GlobalVar.attendanceCodes.get(i).code)) {
                            attendanceCounts[row][i] = attendanceCounts[row][i] + 1;
                        }
                    }
                }
            }
            // This guard avoids dividing by zero when no record falls inside the period.
            if (totalDays > 0) {
                for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
                    attendancePercents[row][i] = attendanceCounts[row][i] * 100 / totalDays;
                }
            }
        }

    }

    /**
     * Stores in filteredEntryCounts[row] how many of that student's in-range cells hold one of the
     * selected codes.
     */
    public void countFilteredEntries() {// for each student, count entries matching selected codes in the date range

        // The codes counted are those whose countAsAbsence flag is set. cellText is compared
        // against them, so fillGroupValues must run first, as generateReport does.
        List<String> selectedCodes = new ArrayList<>();
        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
            if (GlobalVar.attendanceCodes.get(i).countAsAbsence)
                selectedCodes.add(GlobalVar.attendanceCodes.get(i).code);
        }
        for (int row = 0; row < GlobalVar.studentList.size(); row++) {
            filteredEntryCounts[row] = 0;
            for (int col = 0; col < GlobalVar.attendanceList.size(); col++) {

                if (periodFilter.equals("all") || (GlobalVar.attendanceList.get(col).date >= rangeStart && GlobalVar.attendanceList.get(col).date <= endDate)) {
                    if (selectedCodes.contains(cellText[row][col])) {
                        filteredEntryCounts[row] = filteredEntryCounts[row] + 1;
                    }
                }
            }
        }
    }

    /**
     * Needs entryCounts and timestamps from loadEntries; a student with zero notes gets false.
     */
    public void computeHasEntries() {  // for each student, are there any entries in the date range?
        for (int row = 0; row < GlobalVar.studentList.size(); row++) {
            hasEntries[row] = false;
            for (int col = 0; col < entryCounts[row]; col++) {
                if (periodFilter.equals("all") || (timestamps[row][col] >= rangeStart && timestamps[row][col] <= endDate)) {
                    hasEntries[row] = true;
                }
            }
        }
    }
    /**
     * A non-empty first name in any student turns on the first name column for every report.
     * onCreate calls this before the first report is built.
     */
    public void detectSecondName() {
        showSecondName = false;
        for (int row = 0; row < GlobalVar.studentList.size(); row++) {
               if (!(GlobalVar.studentList.get(row).firstName.equals(""))) {
                    showSecondName = true;
                }
            }
    }

    /**
     * Sets useDocsApp when the viewer package named below is installed; the PDF view intents then
     * target that package. getApplicationInfo throws NameNotFoundException for a missing package,
     * which leaves the flag false.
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
     * With decimalSeparator ".", 1234.5 prints as "1,235". With any other key, it prints as "1.235".
     * HALF_UP rounds 2.5 up to 3.
     */
    public String formatWholeNumber(Float numberToFormat) {    //#,### no fraction
        // separators follow the chosen decimal key
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        // decimalSeparator comes from the "dseparator" preference read in onCreate, which defaults
        // to the locale's own decimal separator. Only "." picks the comma-grouped style.
        if (decimalSeparator.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }
        // The pattern's fraction part is overridden by the calls below; what it keeps is the
        // grouping of three digits.
        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols);

        // rounding mode
        df.setRoundingMode(RoundingMode.HALF_UP);
        // no digits after the decimal point
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(0);
        return (df.format(numberToFormat));
    }

    /**
     * With decimalSeparator ".", 1234.56 prints as "1,234.6". With any other key, it prints as
     * "1.234,6". A whole number still shows one digit, so 3 prints as "3.0".
     */
    public String formatOneDecimal(Double numberToFormat) {  //###,###.# one digit after decimal
        // separators follow the chosen decimal key
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        // Same separator choice as formatWholeNumber, so both formats agree within one report.
        if (decimalSeparator.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }
        // Grouping comes from the pattern; the fraction digits are fixed at exactly one below.
        DecimalFormat df = new DecimalFormat("###,###.###", otherSymbols);

        // rounding mode
        df.setRoundingMode(RoundingMode.HALF_UP);
        // one digit after the decimal point
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        return (df.format(numberToFormat));
    }

    /**
     * Joins the pages built by buildAssignmentsPdf into one HTML document and renders it
     * offscreen; AssignmentsPdfListener receives the view and the target file. headerLines and
     * pageCount must be filled first.
     */
    public void exportAssignmentsPdf() {
        // The characters \ / ? : " * > < | in the class name become "-", so a class "Math 7/8"
        // gives "Math 7-8_Assignments.pdf" in the PDF folder.
        File pdfFile = new File(this.getExternalFilesDir(null) + "/PDF/" + (GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-")) + "_Assignments" + ".pdf");
        if (pdfFile.exists()) pdfFile.delete();
        String reportHtml = "";

        // A break paragraph goes between pages: with pageCount 3 the string is page 0, break, page
        // 1, break, page 2.
        for (int i = 0; i < pageCount; i++) {
            reportHtml = reportHtml + headerLines[i];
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

        // Laying out the unattached WebView gives it a 1000 by 1400 pixel frame so it can draw
        // without being shown.
        webView.layout(0, 0, pdfWidth, pdfHeight);

        // The listener receives picture events as the loaded content draws.
        webView.setPictureListener(new AssignmentsPdfListener(this, webView, pdfFile));
    }


    /**
     * Joins the pages from buildDetailedAttendancePdf the same way as exportAssignmentsPdf. Here
     * the break goes before every page except the first, which is detected by the string still
     * being empty. The WebView sits in a 1000 by 500 LinearLayout at 100 percent scale, and
     * AttendancePdfClient, a WebViewClient, receives the view and the target file.
     */
    public void exportAttendancePdf() {
        File pdfFile = new File(this.getExternalFilesDir(null) + "/PDF/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf");
        if (pdfFile.exists()) pdfFile.delete();
        String reportHtml = "";

        for (int page = 0; page < pageCount; page++) {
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
        // Starting at 100 percent keeps the HTML at its natural size before the overview settings
        // fit it to the width.
        webView.setInitialScale(100);
        webView.loadDataWithBaseURL(null, reportHtml, "text/HTML", "UTF-8", null);

        webView.setWebViewClient(new AttendancePdfClient(this, webView, pdfFile));
    }


    /**
     * Writes the full assignment grade grid as CSV, covering every assignment rather than the
     * period's subset, and opens a share chooser. Rows hold the identity columns, the average text
     * and each assignment's display score. loadData and computeAverages must run first.
     */
    public void shareDetailedCsv() {

        StringBuilder csv = new StringBuilder();
        File csvFile;
        // The file is CSVExport/<class>_<grades label>.csv, with reserved characters in the class
        // name replaced by "-".
        csvFile = new File(this.getExternalFilesDir(null) + "/CSVExport/" + (GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-")) + "_" + getString(R.string.grades_text) + ".csv");

        if (csvFile.exists()) csvFile.delete();
        csv.append(GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "\n");
        csv.append(getString(R.string.grades_text) + "\n\n");
        // commas pads the three header rows so the titles line up with the scores. The default "
        // ," yields two leading fields, for the name or id and the average. With "both" and a
        // first name, " ,,," yields four, for last name, first name, id and average.
        String commas = " ,";
        // Category names are quoted and followed by their weights, one category per line above the
        // grid.
        if (hideLetterGrade) {
            for (int i = 0; i < extraColumnCount; i++) {
                csv.append("\"" + GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).name + "\"," + GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).weight + "\n");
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
        for (int col = 0; col < GlobalVar.assignmentList.size(); col++) {
            csv.append("," + GlobalVar.assignmentList.get(col).title);
        }
        csv.append("\n");

        if (showDetails) {
            csv.append(commas);
            for (int col = 0; col < GlobalVar.assignmentList.size(); col++) {
                csv.append("," + GlobalVar.assignmentList.get(col).details);
            }
            csv.append("\n");
        }
        csv.append(commas);
        for (int col = 0; col < GlobalVar.assignmentList.size(); col++) {
            // Date headers are quoted because the month, day and year text contains a comma.
            csv.append(",\"" + columnHeaders[col] + "\"");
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
        for (int col = 0; col < GlobalVar.assignmentList.size(); col++) {
            // The int cast drops fractional points, as in the PDF grid.
            csv.append("," + (int) GlobalVar.assignmentList.get(col).maxPoints + " " + getString(R.string.points_text));
        }

        csv.append("\n");


        GradeCalculator gradeCalculator = new GradeCalculator();
        for (int row = 0; row < GlobalVar.studentList.size(); row++) {
            if (displayMode.equals("name")) {
                csv.append(GlobalVar.studentList.get(row).lastName);
                if (showSecondName)
                    csv.append("," + GlobalVar.studentList.get(row).firstName);
            } else if (displayMode.equals("id")) {
                csv.append(GlobalVar.studentList.get(row).studentId);
            } else {
                csv.append(GlobalVar.studentList.get(row).lastName);
                if (showSecondName)
                    csv.append("," + GlobalVar.studentList.get(row).firstName);
                csv.append("," + GlobalVar.studentList.get(row).studentId);
            }
            csv.append("," + averageTexts[row]);  // may be ... for missing grades;

            for (int col = 0; col < GlobalVar.assignmentList.size(); col++) {
                csv.append("," + gradeCalculator.getDisplayScore(this, attendance[row][col]));
            }
            csv.append("\n");
        }

        // If writing fails, the stack trace is printed and the share chooser still opens for the
        // file path.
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

        // The authority must be the package name plus ".provider" to match the app's FileProvider.
        // FLAG_GRANT_READ_URI_PERMISSION below lets the receiving app read the content URI.
        Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", csvFile);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(R.string.grades_text));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.csv_file_attached) + "\n\n" + datestr2);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("text/csv");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, getString(R.string.share_data)));
    }



    /**
     * Page HTML strings, one per page. onCreate sizes this as the larger of assignments / 8 and
     * attendance records / 25, plus one. With 20 assignments and 30 records that is max(2, 1) + 1
     * = 3 slots, enough for pages of 8, 8 and 4.
     */
    public String[] headerLines;
    public TextView countView;
    public TextView dateView;
    /**
     * Columns left for a final partial page after the full pages.
     */
    public int chunkRemainder;
    public int logoHeight2 = 200;

    /**
     * Picks the assignments inside the period and renders them eight per page. The first index is
     * the first assignment dated at or after rangeStart, and the last is the last one dated at or
     * before endDate. Everything between them is printed, so the list is expected in date order.
     * With no assignment in range, a message dialog is shown.
     */
    public void buildAssignmentsPdf(){
        int pageIndex;
        int firstIndex = -1;
        boolean found = false;
        // First assignment inside the selected period
        for(int i=0; i< GlobalVar.assignmentList.size(); i++){
            if((periodFilter.equals("all") || GlobalVar.assignmentList.get(i).date >= rangeStart) && !found){
                firstIndex = i;
                found = true;
            }
        }
        // Last assignment inside the selected period
        int lastIndex = -1;
        for(int i=0; i< GlobalVar.assignmentList.size(); i++){
            if(periodFilter.equals("all") || GlobalVar.assignmentList.get(i).date <= endDate){
                lastIndex = i;
            }
        }
        // Example: firstIndex 2 and lastIndex 20 give endIndex 21 and count 19, so pageCount 2
        // with a remainder of 3. The pages cover indexes 2 to 9, 10 to 17 and 18 to 20, and
        // pageCount becomes 3.
        int endIndex = lastIndex + 1;
        int count = endIndex - firstIndex;
        // count falls below 1 when the last in-range index comes before the first, as happens when
        // the period holds no assignment.
        if(endIndex != -1 && firstIndex != -1 && count >= 1){
            // 8 assignments per page
            pageCount = count / 8;
            chunkRemainder = count % 8;
            for(pageIndex=0; pageIndex< pageCount; pageIndex++){
                headerLines[pageIndex] = buildReportHtml(pageIndex*8 + firstIndex, (pageIndex+1)*8 + firstIndex);
            }
            if(chunkRemainder > 0){
                headerLines[pageCount] = buildReportHtml(firstIndex + pageCount*8, endIndex);
                pageCount++;
            }
            // The old PDF is removed before rendering so the new file takes its name.
            File pdfFile = new File(getExternalFilesDir(null) + "/PDF/"
                    + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Assignments.pdf");
            if(pdfFile.exists()){  // Case if there is already a file with that name
                pdfFile.delete();
            }
            exportAssignmentsPdf();
            return;
        }
        // The title and message of the dialog come from two string resources.
        showMessageDialog(getString(2131886129), getString(2131886916));
    }

    /**
     * Writes every attendance record as a dated column with each student's code under it, then
     * offers the file through a share chooser. cellText must come from fillGroupValues first, and
     * the date range is not applied here.
     */
    public void exportDetailedAttendanceCsv(){
        StringBuilder csv = new StringBuilder();
        File oldFile = new File(getExternalFilesDir(null) + "/CSVExport/"
                + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + getString(2131886217) + ".csv");
        if(oldFile.exists()){
            oldFile.delete();
        }
        csv.append(GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "\n");
        csv.append(getString(2131886217) + "\n\n");
        // In "name" mode this report puts the first-name label first and the first name at the
        // start of each row.
        if(displayMode.equals("name")){
            csv.append(getString(R.string.firstName));
            if(showSecondName) csv.append("," + getString(R.string.lastName));
        }else if(displayMode.equals("id")){
            csv.append(getString(R.string.id));
        }else{
            csv.append(getString(R.string.firstName));
            if(showSecondName) csv.append("," + getString(R.string.lastName));
            csv.append("," + getString(R.string.id));
        }
        DateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());
        for(int i=0; i< GlobalVar.attendanceList.size(); i++){
            // Column headers use the "d-MMM-yyyy" pattern in the default locale.
            csv.append("," + dateFormat.format(new Date(GlobalVar.attendanceList.get(i).date.longValue())));
        }
        csv.append("\n");
        for(int i=0; i< GlobalVar.studentList.size(); i++){
            if(displayMode.equals("name")){
                csv.append(GlobalVar.studentList.get(i).firstName);
                if(showSecondName) csv.append("," + GlobalVar.studentList.get(i).lastName);
            }else if(displayMode.equals("id")){
                csv.append(GlobalVar.studentList.get(i).studentId);
            }else{
                csv.append(GlobalVar.studentList.get(i).firstName);
                if(showSecondName) csv.append("," + GlobalVar.studentList.get(i).lastName);
                csv.append("," + GlobalVar.studentList.get(i).studentId);
            }
            for(int j=0; j< GlobalVar.attendanceList.size(); j++){
                // A record without a code becomes an empty field, so the columns stay aligned.
                if(cellText[i][j].equals("")){
                    csv.append(",");
                }else{
                    csv.append("," + cellText[i][j]);
                }
            }
            csv.append("\n");
        }
        // The written file's name replaces reserved characters with spaces, so "Math 7/8" becomes
        // "Math 7 8".
        String fileName = GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", " ");
        File csvFile = new File(getExternalFilesDir(null) + "/CSVExport/" + fileName + "_" + getString(2131886217) + ".csv");
        try{
            BufferedWriter writer = new BufferedWriter(new FileWriter(csvFile));
            writer.write(csv.toString());
            writer.flush();
            writer.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        String timeStamp = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));
        Uri csvUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", csvFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT,
                GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(2131886217));
        share.putExtra(Intent.EXTRA_TEXT, getString(2131886693) + "\n\n" + timeStamp);
        share.putExtra(Intent.EXTRA_STREAM, csvUri);
        share.setType("text/csv");
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(2131887247)));
    }

    /**
     * Same page splitting as buildAssignmentsPdf, with 25 attendance records per page and
     * buildReportHtml2 for each page. A message dialog is shown when no record falls in the
     * period.
     */
    public void buildDetailedAttendancePdf(){
        int pageIndex;
        int firstIndex = -1;
        boolean found = false;
        // First attendance date inside the selected period
        for(int i=0; i< GlobalVar.attendanceList.size(); i++){
            if((periodFilter.equals("all") || GlobalVar.attendanceList.get(i).date >= rangeStart) && !found){
                firstIndex = i;
                found = true;
            }
        }
        // Last attendance date inside the selected period
        int lastIndex = -1;
        for(int i=0; i< GlobalVar.attendanceList.size(); i++){
            // The last record counted is the last one dated strictly before endDate.
            if(periodFilter.equals("all") || GlobalVar.attendanceList.get(i).date < endDate){
                lastIndex = i;
            }
        }
        int endIndex = lastIndex + 1;
        int count = endIndex - firstIndex;
        if(firstIndex != -1 && endIndex != -1 && count >= 1){
            // 25 dates per page
            pageCount = count / 25;
            chunkRemainder = count % 25;
            for(pageIndex=0; pageIndex< pageCount; pageIndex++){
                headerLines[pageIndex] = buildReportHtml2(pageIndex*25 + firstIndex, (pageIndex+1)*25 + firstIndex);
            }
            if(chunkRemainder > 0){
                headerLines[pageCount] = buildReportHtml2(firstIndex + pageCount*25, endIndex);
                pageCount++;
            }
            File pdfFile = new File(getExternalFilesDir(null) + "/PDF/"
                    + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-")
                    + "_Attendance_Detailed.pdf");
            if(pdfFile.exists()){  // Case if there is already a file with that name
                pdfFile.delete();
            }
            exportAttendancePdf();
            return;
        }
        showMessageDialog(getString(2131886129), getString(2131886922));
    }

    /**
     * Writes each student's count for every attendance code, one column per code in
     * attendanceCodes order, and shares the file. attendanceCounts must come from
     * computePercentages, and percentages are not written.
     */
    public void exportSummaryCsv(){
        File oldFile = new File(getExternalFilesDir(null) + "/CSVExport/"
                + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + getString(R.string.attendanceSummaryReport) + ".csv");
        if(oldFile.exists()){
            oldFile.delete();
        }
        StringBuilder csv = new StringBuilder();
        csv.append(GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "\n");
        csv.append(getString(R.string.attendanceSummaryReport) + "\n\n");
        if(displayMode.equals("name")){
            csv.append(getString(R.string.firstName));
            if(showSecondName) csv.append("," + getString(R.string.lastName));
        }else if(displayMode.equals("id")){
            csv.append(getString(R.string.id));
        }else{
            csv.append(getString(R.string.firstName));
            if(showSecondName) csv.append("," + getString(R.string.lastName));
            csv.append("," + getString(R.string.id));
        }
        for(int i=0; i< GlobalVar.attendanceCodes.size(); i++){
            csv.append("," + GlobalVar.attendanceCodes.get(i).code);
        }
        csv.append("\n");
        for(int i=0; i< GlobalVar.studentList.size(); i++){
            if(displayMode.equals("name")){
                csv.append(GlobalVar.studentList.get(i).firstName);
                if(showSecondName) csv.append("," + GlobalVar.studentList.get(i).lastName);
            }else if(displayMode.equals("id")){
                csv.append(GlobalVar.studentList.get(i).studentId);
            }else{
                csv.append(GlobalVar.studentList.get(i).firstName);
                if(showSecondName) csv.append("," + GlobalVar.studentList.get(i).lastName);
                csv.append("," + GlobalVar.studentList.get(i).studentId);
            }
            for(int j=0; j< GlobalVar.attendanceCodes.size(); j++){
                if(attendanceCounts[i][j] == 0){
                    csv.append(",0");
                }else{
                    csv.append("," + attendanceCounts[i][j]);
                }
            }
            csv.append("\n");
        }
        // The written file's name uses spaces for reserved characters.
        String fileName = GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", " ");
        File csvFile = new File(getExternalFilesDir(null) + "/CSVExport/" + fileName + "_" + getString(R.string.attendanceSummaryReport) + ".csv");
        try{
            BufferedWriter writer = new BufferedWriter(new FileWriter(csvFile));
            writer.write(csv.toString());
            writer.flush();
            writer.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        String timeStamp = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));
        Uri csvUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", csvFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT,
                GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(R.string.attendanceSummaryReport));
        share.putExtra(Intent.EXTRA_TEXT, getString(2131886693) + "\n\n" + timeStamp);
        share.putExtra(Intent.EXTRA_STREAM, csvUri);
        share.setType("text/csv");
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(2131887247)));
    }

    /**
     * Builds the attendance summary as one HTML table with a column per code, each cell showing a
     * count and its percent, for example "3 (42%)". Zero counts are left blank. The page renders
     * in a 1000 by 500 WebView. When loading finishes, PdfExporter writes the file and the success
     * callback opens it.
     */
    public void buildSummaryPdf(){
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/"
                + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Summary.pdf");
        if(pdfFile.exists()){  // Case if there is already a file with that name
            pdfFile.delete();
        }

        // Set up header lines

        StringBuilder headerLine = new StringBuilder();
        File logoFile = new File(getExternalFilesDir(null) + "/Logo.png" );
        String pdfHeaderStr = prefs.getString("pdfHeaderText","");
        String[] headerLineParts;
        if(logoFile.exists()){
            Drawable d = new BitmapDrawable(getResources(),
                    getExternalFilesDir(null) + "/Logo.png");
            Bitmap bmLogo = ((BitmapDrawable)d).getBitmap();
            int logoWidth = (bmLogo.getWidth() * 50)/ bmLogo.getHeight();
            Bitmap bmLogo2 = Bitmap.createScaledBitmap(bmLogo,
                    logoWidth *4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmLogo2.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byte_arr = stream.toByteArray();
            String img_str = BaseEncoding.base64().encode(byte_arr);
            headerLine.append("<TABLE BORDER=\"0\">");
            headerLine.append("<TR><TD>");
            headerLine.append("<img src=\"data:image/png;base64," +
            img_str + "\"" +  " width=\"" +
                    logoWidth + "\"" + " height=\"" + "50" + "\"" + ">" + "</TD>");
            headerLine.append("<TD><I>" + "<FONT SIZE=" + 3 + ">");
            headerLineParts = pdfHeaderStr.split("#!");
            for(int i=0; i<headerLineParts.length; i++){
                headerLine.append(headerLineParts[i].replace("*!",",") +"<BR>");
            }

            headerLine.append("</I></TD></TR>");
            headerLine.append("</TABLE>");
            headerLine.append("<BR><BR>");
        }else if(!pdfHeaderStr.equals("")){
            headerLineParts = pdfHeaderStr.split("#!");
            for(int i=0; i<headerLineParts.length; i++){
                headerLine.append(headerLineParts[i].replace("*!",",") +"<BR>");
            }
            headerLine.append("<BR><BR>");
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy",  Locale.getDefault());
        String startDateStr = dateFormat.format(rangeStart);
        String endDateStr = dateFormat.format(endDate);
        String periodFilterStr = "";
        if(!periodFilter.equals("all")){
            periodFilterStr = startDateStr + " - " + endDateStr;
        }
        headerLine.append("<body style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "&nbsp" +
                getString(R.string.attendanceSummaryReport) +
                "&nbsp&nbsp&nbsp&nbsp" + periodFilterStr + " <BR><BR>");

        headerLine.append(buildStyleSheet());
        if((!isPremium) && (!isTrial)) headerLine.append("<div class = \"watermark\">" + getString(R.string.trial)+"</div>");
        headerLine.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        headerLine.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        if(displayMode.equals("name")) {
            headerLine.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + 3 + ">" + getString(R.string.firstName) + "</Th>");
            if (showSecondName)
                headerLine.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + 3 + ">" + getString(R.string.lastName) + "</Th>");
        }else if(displayMode.equals("id")) {
            headerLine.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + 3 + ">" + getString(R.string.id) + "</Th>");
        }else{
            headerLine.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + 3 + ">" + getString(R.string.firstName) + "</Th>");
            if (showSecondName)
                headerLine.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + 3 + ">" + getString(R.string.lastName) + "</Th>");
            headerLine.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + 3 + ">" + getString(R.string.id) + "</Th>");
        }
        for (int i=0; i< GlobalVar.attendanceCodes.size(); i++) {
            // The last code header gets roundRight, rounding the table's top right corner.
            if (i == GlobalVar.attendanceCodes.size() - 1) {
                headerLine.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + 3 + ">&nbsp" + GlobalVar.attendanceCodes.get(i).code + "&nbsp</B></Th>");
            } else {
                headerLine.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + 3 + ">&nbsp" + GlobalVar.attendanceCodes.get(i).code + "&nbsp</B></Th>");
            }
        }

        headerLine.append("</TR>");
        for(int i=0; i< GlobalVar.studentList.size(); i++) {
            if(i %2 == 0) {headerLine.append("<TR " + "BGCOLOR=\"#F5F5F5\"" + ">");}
            else {headerLine.append("<TR " + "BGCOLOR=\"#EBEBEB\"" + ">");}
            headerLine.append("<TD><FONT SIZE=" + 3 + ">"  +  "" + (i+1) + ".</TD>");
            if(displayMode.equals("name")) {
                headerLine.append( "<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.studentList.get(i).firstName + "&nbsp</B></TD>");
                if(showSecondName)headerLine.append("<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.studentList.get(i).lastName + "&nbsp</B></TD>");
            }else if(displayMode.equals("id")){
                headerLine.append( "<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.studentList.get(i).studentId + "&nbsp</B></TD>");
            }else{
                headerLine.append( "<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.studentList.get(i).firstName + "&nbsp</B></TD>");
                if(showSecondName)headerLine.append("<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.studentList.get(i).lastName + "&nbsp</B></TD>");
                headerLine.append("<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.studentList.get(i).studentId + "&nbsp</B></TD>");
            }
            for(int j = 0; j< GlobalVar.attendanceCodes.size(); j++) {
                // A zero count prints as a blank cell rather than "0 (0%)".
                if(attendanceCounts[i][j] == 0) {
                    headerLine.append("<TD align=\"center\">" + "<FONT SIZE=" + 3 + ">" +
                            "&nbsp</TD>");
                }else{
                    headerLine.append("<TD align=\"center\">" + "<FONT SIZE=" + 3 + ">" +
                            "&nbsp" + attendanceCounts[i][j] + "&nbsp(" + attendancePercents[i][j] + "%)&nbsp</TD>");
                }
            }
            headerLine.append("</TR>");
        }
        headerLine.append("</TABLE>");
         // Build PDF using WebView

        LinearLayout lay = new LinearLayout(this);
        // The WebView sits in a sized LinearLayout so it has a frame without being shown.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1000, 500);
        lay.setLayoutParams(params);
        final WebView webView = new WebView(this);
        lay.addView(webView);
        webView.layout(0, 0, 1000, 500);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(100);
        webView.loadDataWithBaseURL(null, headerLine.toString(), "text/HTML", "UTF-8", null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                // Returning false keeps any navigation inside this WebView.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The PDF is written when the page finishes loading; this writer has no rescaling
                // pass.
                PdfExporter.writeWebViewToPdf(PDFTextReports.this, webView, getExternalFilesDir(null),
                        "/PDF/" + GlobalVar.classList.get(GlobalVar.settings.classIndex)
                                .name.replaceAll("[\\\\/?:\"*><|]", "-")
                                + "_Attendance_Summary.pdf", false,
                        new PdfExporter.PdfExportCallback(){
                    @Override
                    public void onFailure(){
                    }

                            @Override
                            public void onSuccess(String s){
                        Uri pdfUri = FileProvider.getUriForFile(PDFTextReports.this
                                        , getApplicationContext().getPackageName() + ".provider", pdfFile);
                        // checkDocsApp runs at success time, so the intent targets the viewer
                        // package only when it is installed.
                        checkDocsApp();
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setDataAndType(pdfUri,"application/pdf");
                        if(useDocsApp) {target.setPackage("com.google.android.apps.docs");}
                        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        PdfExporter.viewPdf(PDFTextReports.this, target);
                            }
                        });
                    }
            });
    }


    /**
     * Letter band per student from loadData, printed when the grade scale is on.
     */
    public String[] columnLabels;
    /**
     * Percent text per student and category, for example "90%", set by computeAverages; empty for
     * a category with no possible points.
     */
    public String[][] commentTable;
    /**
     * Frame size in pixels used by exportBirthdaysPdf's WebView and by its rescale test.
     */
    private static final int PDF_FRAME_WIDTH_PIXELS = 1000;
    private static final int PDF_FRAME_HEIGHT_PIXELS = 1400;
    /**
     * True when any student has a parent 1 field filled, set by updateDataFlags; it adds the
     * parent 1 columns.
     */
    public boolean hasCommentData;


 /**
  * Writes students ordered by birthday month and day, ignoring the year, and shares the file.
  * Birthdays are parsed with the "yyyy-MM-dd" pattern.
  */
 public void shareBirthdaysCsv() {
        File file;

        file = new File(getExternalFilesDir(null) + "/CSVExport/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + getString(R.string.Birthdays) + ".csv");
        if (file.exists()) {
            file.delete();
        }

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        int first = 0;
        boolean valid = false;
        // indexes is a permutation of student positions that the sort rearranges. tempArray holds
        // each student's parsed date, or null when the birthday is empty.
        int indexes[] = new int[GlobalVar.studentList.size()];
        Date tempArray[] = new Date[GlobalVar.studentList.size()];
        int count = 0;
        for (int i = 0; i<GlobalVar.studentList.size(); i++){
            indexes[i] = i;
            if (!GlobalVar.studentList.get(i).birthday.equals("")){
                try{
                    // count tallies parsed birthdays. A text that fails to parse gets the fixed
                    // fallback date and sorts by it, but is not counted. Its row later prints an
                    // empty birthday because the text is parsed again.
                    tempArray[i] = (Date)formatter.parse(GlobalVar.studentList.get(i).birthday);
                    count++;
                }
                catch(Exception exception){
                    try {
                        tempArray[i] = (Date) formatter.parse("2000-12-31");
                    }
                    catch (Exception e) {
                        ;
                    }
                }

            }
        }

        // Bubble sort indices
        if (count > 0){
            // Sort by day of month:
            valid = true;
            // Two stable bubble sorts give month-then-day order: first by day, then by month.
            // Swaps happen only on a strict greater-than, so the day order survives inside each
            // month. For A (month 3, day 15), B (month 1, day 20) and C (month 3, day 2), the day
            // sort gives C, A, B and the month sort gives B, C, A.
            while (valid){
                valid = false;
                // Every position of indexes takes part in the sort, and students without a
                // birthday are moved after those with one.
                for (int i = 0; i < indexes.length-1; i++){
                    if (tempArray[indexes[i+1]] == null) continue;
                    Calendar calA = Calendar.getInstance();
                    if (tempArray[indexes[i]] != null) calA.setTime(tempArray[indexes[i]]);
                    Calendar calB = Calendar.getInstance();
                    calB.setTime(tempArray[indexes[i+1]]);
                    if (tempArray[indexes[i]] == null || calA.get(Calendar.DAY_OF_MONTH) > calB.get(Calendar.DAY_OF_MONTH)) {
                        first = indexes[i+1];
                        indexes[i+1] = indexes[i];
                        indexes[i] = first;
                        valid = true;
                    }
                }
            }
            // Sort by month:
            valid = true;
            // Each sort repeats until a full sweep makes no swap.
            while (valid){
                valid = false;
                for (int i = 0; i < indexes.length-1; i++){
                    if (tempArray[indexes[i+1]] == null) continue;
                    Calendar calA = Calendar.getInstance();
                    if (tempArray[indexes[i]] != null) calA.setTime(tempArray[indexes[i]]);
                    Calendar calB = Calendar.getInstance();
                    calB.setTime(tempArray[indexes[i+1]]);
                    if (tempArray[indexes[i]] == null || calA.get(Calendar.MONTH) > calB.get(Calendar.MONTH)) {
                        first = indexes[i+1];
                        indexes[i+1] = indexes[i];
                        indexes[i] = first;
                        valid = true;
                    }
                }
            }
        }


        StringBuilder report = new StringBuilder();
        // Create the header row.
        report.append(GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "\n");
        report.append(getString(R.string.Birthdays) + "\n\n");
        if (displayMode.equals("name")) {
            report.append(getString(R.string.Name));
            if (showSecondName) report.append("," + getString(R.string.Name2));
        }
        else if (displayMode.equals("id")) {
            report.append(getString(R.string.StudentID));
        } else {
            report.append(getString(R.string.Name));
            if (showSecondName) report.append("," + getString(R.string.Name2));
            report.append("," + getString(R.string.StudentID));
        }

        report.append("," + getString(R.string.Birthdays));

        report.append("\n");
        // Rows follow the sorted indexes, while the row number is the position in that order.
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if (displayMode.equals("name")) {
                report.append(GlobalVar.studentList.get(indexes[i]).lastName);
                if (showSecondName) report.append("," + GlobalVar.studentList.get(indexes[i]).firstName);
            }
            else if (displayMode.equals("id")) {
                report.append(GlobalVar.studentList.get(indexes[i]).studentId);
            } else {
                report.append(GlobalVar.studentList.get(indexes[i]).lastName);
                if (showSecondName) report.append("," + GlobalVar.studentList.get(indexes[i]).firstName);
                report.append("," + GlobalVar.studentList.get(indexes[i]).studentId);
            }
            // An empty or unparsable birthday writes an empty field, and a parsed one prints as "d
            // MMM yyyy".
            if (GlobalVar.studentList.get(indexes[i]).birthday.equals("")){
                report.append(",");
            }
            else {
                Date date;
                    try {
                        date = formatter.parse(GlobalVar.studentList.get(indexes[i]).birthday);
                        SimpleDateFormat displayFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        String date2 = displayFormat.format(date);
                        report.append("," + date2);
                    }
                    catch (Exception e){
                        report.append(",");
                    }
            }
            report.append("\n");
        }



        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file));
            String content = report.toString();
            bw.write(content);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String formattedDate = sdf.format(date);

        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",
                file);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(R.string.Birthdays));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.CSVBody) + "\n\n" + formattedDate);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setType("text/csv");
        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.ShareTo)));
    }

    /**
     * Builds the same birthday order as shareBirthdaysCsv and renders it as an HTML table in an
     * offscreen 1000 by 1400 WebView. Once the page has loaded, the picture listener shrinks
     * taller content once, then writes the file through PdfExporter and opens it.
     */
    public void exportBirthdaysPdf() {
        File file;

        file = new File(getExternalFilesDir(null) + "/PDF/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Birthdays.pdf");

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        int first = 0;
        boolean valid = false;
        int indexes[] = new int[GlobalVar.studentList.size()];
        Date tempArray[] = new Date[GlobalVar.studentList.size()];
        int count = 0;
        for (int i = 0; i<GlobalVar.studentList.size(); i++){
            indexes[i] = i;
            if (!GlobalVar.studentList.get(i).birthday.equals("")){
                try{
                    tempArray[i] = (Date)formatter.parse(GlobalVar.studentList.get(i).birthday);
                    count++;
                }
                catch(Exception exception){
                    try {
                        tempArray[i] = (Date) formatter.parse("2000-12-31");
                    }
                    catch (Exception e) {
                        ;
                    }
                }

            }
        }

        // Bubble sort indices
        if (count > 0){
            // Sort by day of month:
            valid = true;
            while (valid){
                valid = false;
                // These sorts walk positions 0 to count - 1 with no null checks, so those
                // positions are expected to hold parsed dates.
                for (int i = 0; i < count-1; i++){
                    Calendar calA = Calendar.getInstance();
                    calA.setTime(tempArray[indexes[i]]);
                    Calendar calB = Calendar.getInstance();
                    calB.setTime(tempArray[indexes[i+1]]);
                    if (calA.get(Calendar.DAY_OF_MONTH) > calB.get(Calendar.DAY_OF_MONTH)) {
                        first = indexes[i+1];
                        indexes[i+1] = indexes[i];
                        indexes[i] = first;
                        valid = true;
                    }
                }
            }
            // Sort by month:
            valid = true;
            while (valid){
                valid = false;
                for (int i = 0; i < count-1; i++){
                    Calendar calA = Calendar.getInstance();
                    calA.setTime(tempArray[indexes[i]]);
                    Calendar calB = Calendar.getInstance();
                    calB.setTime(tempArray[indexes[i+1]]);
                    if (calA.get(Calendar.MONTH) > calB.get(Calendar.MONTH)) {
                        first = indexes[i+1];
                        indexes[i+1] = indexes[i];
                        indexes[i] = first;
                        valid = true;
                    }
                }
            }
        }

        StringBuilder report = new StringBuilder();

        //  Add logo and header text if they exist:
        File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = prefs.getString("pdfHeaderText", "");
        if (logoFile.exists()) {
            Bitmap bitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int bitmapHeight = 50;
            int bitmapWidth = bitmap.getWidth() * 50 / bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, 4*bitmapWidth, 200, true);
            // The bitmap is rendered larger for a crisper PDF and scaled back down on the image tag.

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            String encodedLogo = BaseEncoding.base64().encode(imageBytes);

            report.append("<TABLE BORDER=\"0\">");
            report.append("<TR><TD>");
            report.append("<img src=\"data:image/png;base64," + encodedLogo + "\" width=\"" + bitmapWidth + "\" height=\"" + bitmapHeight + "\"></TD>");
            report.append("<TD><I>" + "<FONT SIZE=3>");
            String[] lines = headerText.split("#!");
            for (int i = 0; i < lines.length; i++) {
                report.append(lines[i].replace("*!", ",") + "<BR>");
            }
            report.append("</I></TD></TR>");
            report.append("</TABLE>");
            report.append("<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                String[] lines = headerText.split("#!");
                for (int i = 0; i < lines.length; i++) {
                    report.append(lines[i].replace("*!", ",") + "<BR>");
                }
                report.append("<BR><BR>");
            }
        }

        // Add date range information...
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String date1 = displayFormat.format(rangeStart);
        String date2 = displayFormat.format(endDate);
        String dateRange = date1 + " - " + date2;
        String topLabel = dateRange;
        if (periodFilter.equals("all")) topLabel = "";

        // Put classname, report name and date range as a heading:
        report.append("<body style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "&nbsp"
                + getString(R.string.Birthdays)
                + "&nbsp&nbsp&nbsp&nbsp" + topLabel + "<BR><BR>");

        // Build the stylesheet and table content.
        report.append(buildStyleSheet());
        if (!isPremium && !isTrial)  report.append("<div class = \"watermark\">" + getString(R.string.FreeTrialText) + "</div>");

        // Table heading...
        report.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");
        report.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");

        if (displayMode.equals("name")) {
            report.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.Name) + "&nbsp</Th>");
            if (showSecondName) {
                report.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.Name2) + "&nbsp</Th>");
            }
        }
        else if (displayMode.equals("id")) {
            report.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.StudentID) + "&nbsp</Th>");
        } else {
            report.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.Name) + "&nbsp</Th>");
            if (showSecondName) {
                report.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.Name2) + "&nbsp</Th>");
            }
            report.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.StudentID) + "&nbsp</Th>");

        }
        report.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp<FONT SIZE=3>" + getString(R.string.Birthdays)  + "&nbsp</B></TD>");


        report.append("</TR>");

        // rowPaintSwitch advances once per row, giving the same alternation as the row index.
        int rowPaintSwitch = 0;



        for (int i = 0; i < GlobalVar.studentList.size(); i++) {

            String rowPaintColor;
            if (rowPaintSwitch % 2 == 0) {
                rowPaintColor = "BGCOLOR=\"#F5F5F5\"";
            } else {
                rowPaintColor = "BGCOLOR=\"#EBEBEB\"";
            }

            report.append("<TR "+rowPaintColor+">");
            report.append("<TD><FONT SIZE=3>" + (i+1) + ".</TD>");
            if (displayMode.equals("name")) {
                report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(indexes[i]).lastName + "&nbsp</B></TD>");
                if (showSecondName) {
                    report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(indexes[i]).firstName + "&nbsp</B></TD>");
                }
            }
            else if (displayMode.equals("id")) {
                report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(indexes[i]).studentId + "&nbsp</B></TD>");
            } else {
                report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(indexes[i]).lastName + "&nbsp</B></TD>");
                if (showSecondName) {
                    report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(indexes[i]).firstName + "&nbsp</B></TD>");
                }
                report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(indexes[i]).studentId + "&nbsp</B></TD>");
            }
            if (GlobalVar.studentList.get(indexes[i]).birthday.equals("")){
                report.append("<TD>");
            }
            else {
                Date date;
                try {
                    date = formatter.parse(GlobalVar.studentList.get(indexes[i]).birthday);
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    String stringDate = sdf.format(date);
                    // A parsed birthday is indented with three non-breaking spaces and printed as
                    // "d MMM yyyy".
                    report.append("<TD>&nbsp&nbsp&nbsp" + stringDate);
                }
                catch (Exception e){
                    report.append("<TD>");
                }
            }

            report.append("</TD></TR>");
            rowPaintSwitch++;
        }

        report.append("</TABLE>");

        WebView webView = new WebView(this);
        webView.layout(0, 0, PDF_FRAME_WIDTH_PIXELS, PDF_FRAME_HEIGHT_PIXELS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, report.toString(), "text/html", "utf-8", null);
        final File pdfFile = file;
        webView.setPictureListener(new WebView.PictureListener() {
            private boolean initialScaleApplied = false;
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures arrive while content loads; only a finished load with a measured height
                // is handled.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {

                    // Flag so the content is scaled down only once.
                    if (view.getContentHeight() > PDF_FRAME_HEIGHT_PIXELS && initialScaleApplied == false) {
                        // Example: content 2800 pixels tall gives 1400 * 100 / 2800 - 1 = 49
                        // percent.
                        int scalePercent = PDF_FRAME_HEIGHT_PIXELS * 100 / view.getContentHeight() - 1;  //-1 is to round down.
                        view.setInitialScale(scalePercent);
                        // Overview mode and wide viewport are turned off so that the initial scale
                        // just set takes effect on the next draw.
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        initialScaleApplied = true;
                    } else {

                        // The listener is removed before writing, so later pictures cannot start a
                        // second export.
                        view.setPictureListener(null);
                        PdfExporter.writeWebViewToPdf(PDFTextReports.this, webView, getExternalFilesDir(null), "/PDF/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Birthdays.pdf", false, new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String path) {
                                Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
                                checkDocsApp();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                if (useDocsApp) intent.setPackage("com.google.android.apps.docs");
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                PdfExporter.viewPdf(PDFTextReports.this, intent);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns the CSS shared by the HTML reports. roundLeft and roundRight round the outer top
     * corners of a header row, and roundLR rounds both top corners of a single header cell. The
     * watermark class places faint, large centered text behind the page content.
     */
    public String buildStyleSheet() {
        String sheet = "<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n\n";
        return sheet;
    }


    /**
     * Writes each student's identity, average text, the letter band when the grade scale is on,
     * and the category percents when categories are on, then shares the file. loadData and
     * computeAverages must run first.
     */
    public void shareCsvReport2() {
        StringBuilder report = new StringBuilder();
        // Remove any forbidden characters from the name using a regex string.
        File file = new File(getExternalFilesDir(null) + "/CSVExport/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + getString(R.string.Gradebook) + ".csv");
        if (file.exists()) {
            file.delete();
        }

        report.append(GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "\n");
        report.append(getString(R.string.Gradebook) + "\n\n");
        if (displayMode.equals("name")) {
            report.append(getString(R.string.Name));
            if (showSecondName) report.append("," + getString(R.string.Name2));
        }
        else if (displayMode.equals("id")) {
            report.append(getString(R.string.StudentID));
        } else {
            report.append(getString(R.string.Name));
            if (showSecondName) report.append("," + getString(R.string.Name2));
            report.append("," + getString(R.string.StudentID));
        }


        report.append("," + getString(R.string.Average));
        if (!hideLetterGrade) report.append("," + getString(R.string.LetterGrade));
        if (showDetails) {
            // extraColumnCount is refreshed by loadData only while categories are on, which is the
            // case inside this branch.
            for (int i = 0; i < extraColumnCount; i++) {
                report.append("," + GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).name);
            }
        }

        report.append("\n");
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if (displayMode.equals("name")) {
                report.append(GlobalVar.studentList.get(i).lastName);
                if (showSecondName) report.append("," + GlobalVar.studentList.get(i).firstName);
            }
            else if (displayMode.equals("id")) {
                report.append(GlobalVar.studentList.get(i).studentId);
            } else {
                report.append(GlobalVar.studentList.get(i).lastName);
                if (showSecondName) report.append("," + GlobalVar.studentList.get(i).firstName);
                report.append("," + GlobalVar.studentList.get(i).studentId);
            }
            report.append("," + averageTexts[i]);
            if (!hideLetterGrade) report.append("," + columnLabels[i]);
            if (showDetails) {
                for (int j = 0; j < extraColumnCount; j++) {
                    // A category with no possible points gives an empty cell from computeAverages.
                    report.append("," + commentTable[i][j]);
                }

            }
            report.append("\n");
        }

        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file));
            String content = report.toString();
            bw.write(content);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String formattedDate = sdf.format(date);
        // Share the CSV file
        // display a dialog for the user to pick the share method

        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",
                file);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(R.string.Gradebook));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.CSVBody) + "\n\n" + formattedDate);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setType("text/csv");
        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.ShareTo)));
    }

    public boolean isSorted;
    public int commentID;
    public boolean commentChanged;
    /**
     * Percent per student from loadData. computeAverages prints -1 as the no-grades message.
     */
    public double[] averages;
    public int screenWidth;
    public String fileName;

    // Builds the final grades report as HTML, renders it to a PDF file and opens it.
    public void buildPdfReport() {

        // Builds the final grades table: identity columns, average, letter band and category
        // percents for every student. It renders the table in an offscreen 1000 by 1400 WebView,
        // shrinks it once if taller, then writes the PDF and opens it.
        StringBuilder html = new StringBuilder();
        File f = new File(getExternalFilesDir(null) + "/" + "Logo" + ".png");
        String pdfHeaderText = prefs.getString("pdfHeaderText","");
        boolean includeLogo = false;
        if(f.exists()) {
            includeLogo = true;
        }
        if (includeLogo) {
            BitmapDrawable logo = new BitmapDrawable(getResources(), (getExternalFilesDir(null) + "/" + "Logo" + ".png"));
            Bitmap bitmapOrg = logo.getBitmap();
            int pixelsX = bitmapOrg.getWidth();
            int pixelsY = bitmapOrg.getHeight();
            int useHeight = 50;
            // Example: a 600 by 300 logo gives newWidth 600 * 50 / 300 = 100, stored as a 400 by
            // 200 bitmap.
            int newWidth = pixelsX * useHeight / pixelsY;
            int useWidth = newWidth * 4;
            Bitmap resizedLogo = Bitmap.createScaledBitmap(bitmapOrg, useWidth, 200, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            resizedLogo.compress(Bitmap.CompressFormat.PNG, 100,
                    byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String base64Image = BaseEncoding.base64().encode(byteArray);
            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append("<img src=\"data:image/png;base64," + base64Image + "\" width=\"" + newWidth + "\" height=\"" + 50 + "\">" + "</TD>");
            html.append("<TD><I>" + "<FONT SIZE=" + 3 + ">");
            String[] headerParts = pdfHeaderText.split("#!");
            for (int i = 0; i < headerParts.length; i++) {
                html.append(headerParts[i].replace("*!", ",") + "<BR>");
            }
            html.append("</I></TD></TR>");
            html.append("</TABLE>");
            html.append("<BR>" + "<BR>");
        } else if(!pdfHeaderText.equals("")) {
                String[] headerParts = pdfHeaderText.split("#!");
            for (int i = 0; i < headerParts.length; i++) {

                html.append(headerParts[i].replace("*!", ",") + "<BR>");

            }
            html.append("<BR>" + "<BR>");
        }


        // The title has no date range because this report does not use the period.
        html.append("<body style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(R.string.final_grades) + " <BR>" + "<BR>");
        String style = buildStyleSheet();
        html.append(style);


        //FOR FREE VERSION
        if (!isPremium && !isTrial) {
            html.append("<div class = \"watermark\">" + getString(R.string.made_with) + "</div>");

        }
        html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        html.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp" + "</Th>");
        if (displayMode.equals("name")) {
            html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=" + 3 + ">" + getString(R.string.last_name) + "</Th>");
            if(showSecondName) {
                html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=" + 3 + ">" + getString(R.string.first_name) + "</Th>");
            }
        } else if (displayMode.equals("id")) {
            html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=" + 3 + ">" + getString(R.string.ID_number) + "</Th>");

        } else {
            html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=" + 3 + ">" + getString(R.string.last_name) + "</Th>");
            if(showSecondName) {
                html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=" + 3 + ">" + getString(R.string.first_name) + "</Th>");
            }
            html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=" + 3 + ">" + getString(R.string.ID_number) + "</Th>");
        }
        html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=" + 3 + ">" + getString(R.string.average) + "&nbsp</B></Th>");
        // The rounded right corner goes on the letter grade header when no category columns
        // follow; otherwise it goes on the last category header.
        if (!hideLetterGrade) {
            if (!showDetails) {
                html.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=" + 3 + ">" + getString(R.string.letter_grade) + "&nbsp</B></Th>");
            } else {
                html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=" + 3 + ">" + getString(R.string.letter_grade) + "&nbsp</B></Th>");
            }
        }

        if (showDetails) {
            //add the detail column titles
            for (int i = 0; i < extraColumnCount; i++) {
                if(i == extraColumnCount - 1){
                    html.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=" + 3 + ">" + GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).name + "&nbsp</B></Th>");
                } else {
                    html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=" + 3 + ">" + GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).name + "&nbsp</B></Th>");
                }
            }
        }

        html.append("</TR>");
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if ((i % 2) == 0) {
                html.append("<TR " + "BGCOLOR=\"#F5F5F5\"" + ">");
            } else {
                html.append("<TR " + "BGCOLOR=\"#EBEBEB\"" + ">");

            }
            html.append("<TD>" + "<FONT SIZE=" + 3 + ">" + (i + 1) + ".</TD>");
            if (displayMode.equals("name")) {
                html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.studentList.get(i).lastName + "&nbsp</B></TD>");
                if(showSecondName) {
                    html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.studentList.get(i).firstName + "&nbsp</B></TD>");
                }
            } else if (displayMode.equals("id")) {
                html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.studentList.get(i).studentId + "&nbsp</B></TD>");

            } else {
                html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.studentList.get(i).lastName + "&nbsp</B></TD>");
                if(showSecondName) {
                    html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.studentList.get(i).firstName + "&nbsp</B></TD>");
                }
                html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.studentList.get(i).studentId + "&nbsp</B></TD>");
            }
            // Color mode 1 prints the average plainly. Otherwise findBandIndex picks the grade
            // band for averages[i] and its color. An index equal to the band count means no band
            // matched, and the resource white is used.
            if (sortToggle.getCheckedButtonId() == 1) {
                html.append("<TD align=\"center\">" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + averageTexts[i] + "&nbsp</TD>");
            } else {
                int myIndex;
                GradeCalculator gradeHelper = new GradeCalculator();
                myIndex = gradeHelper.findBandIndex(averages[i]);
                String colorString;
                if (myIndex == GlobalVar.gradePoints.size()) {
                    int theColor = ContextCompat.getColor(this, R.color.WHITE);
                    colorString = String.format("#%06X", (0xFFFFFF & theColor));
                } else {
                    colorString = GlobalVar.gradePoints.get(myIndex).color;
                    // parseColor needs the "#" prefix. Masking and reformatting turns the value
                    // into six uppercase hex digits, so "4caf50" becomes "#4CAF50".
                    int color2 = Color.parseColor("#" + colorString);
                    colorString = String.format("#%06X", (0xFFFFFF & color2));
                }


                html.append("<TD align=\"center\">" + "<FONT SIZE = " + 3 + " COLOR = \"" + colorString + "\">" + "&nbsp" + averageTexts[i] + "&nbsp</TD>");
            }
            if (!hideLetterGrade) {
                html.append("<TD align=\"center\">" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + columnLabels[i] + "&nbsp</TD>");
            }
            if (showDetails) {
                for (int k = 0; k < extraColumnCount; k++) {
                    html.append("<TD align=\"center\">" + "<FONT SIZE=" + 3 + ">" + commentTable[i][k] + "</TD>");
                }
            }

            html.append("</TR>");

        }


        html.append("</TABLE>");

        File pdfFile = new File(getExternalFilesDir(null) + "/PDF", ((GlobalVar.classList.get(GlobalVar.settings.classIndex).name).replaceAll("[\\\\/?:\"*><|]", "-")) + "_" + "Final_Grades.pdf");
        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        WebView webView = new WebView(this);
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);

        webView.setPictureListener(new WebView.PictureListener() {
            boolean resizeSuccess = false;


            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Shrink a page that is too tall once, then wait for the next picture
                    if (view.getContentHeight() > 1400 && !resizeSuccess) {
                        // 140000 / height is integer division before the float assignment: a
                        // 3000-pixel page gives 46, then 45 percent after subtracting one.
                        float ratio = (140000 / view.getContentHeight());
                        int theScale;
                        theScale = (int) ratio;
                        theScale = theScale - 1;
                        view.setInitialScale(theScale);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        resizeSuccess = true;
                    } else {
                        view.setPictureListener(null);
                        PdfExporter.writeWebViewToPdf(PDFTextReports.this,webView,getExternalFilesDir(null),"/PDF/" + ((GlobalVar.classList.get(GlobalVar.settings.classIndex)).name.replaceAll("[\\\\/?:\"*><|]", "-")) + "_" + "Final_Grades.pdf",false,new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String path){
                                //view pdf
                                Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext()
                                        .getPackageName() + ".provider", pdfFile);
                                checkDocsApp();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                if (useDocsApp) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                PdfExporter.viewPdf(PDFTextReports.this, intent);
                            }

                            @Override
                            public void onFailure(){

                            }
                        });

                    }
                }
            }

        });


    }


    // Writes the missing and absent assignments of each student to a CSV file and shares it.
    public void exportCsv() {


        // Lists each student's missing or absent assignments as CSV rows and shares the file.
        // loadData must run first so that attendance holds the score texts.
        File csvFile = new File(getExternalFilesDir(null) + "/CSVExport", ((GlobalVar.classList.get(GlobalVar.settings.classIndex).name).replaceAll("[\\\\/?:\"*><|]", "-")) + "_" + getString(R.string.missing_assignments) + "." + "csv");
        if (csvFile.exists()) {
            csvFile.delete();
        }

        StringBuilder csvText = new StringBuilder();
        csvText.append(GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "\n");
        csvText.append(getString(R.string.missing_assignments) + "\n" + "\n");

        if (displayMode.equals("name")) {
            csvText.append(getString(R.string.last_name));
            if(showSecondName) {
                csvText.append("," + getString(R.string.first_name));
            }
        } else if (displayMode.equals("id")) {
            csvText.append( getString(R.string.ID_number));
        } else {
            csvText.append(getString(R.string.last_name));
            if(showSecondName) {
                csvText.append("," + getString(R.string.first_name));
            }
            csvText.append("," + getString(R.string.ID_number));
        }
        csvText.append("," + "\"" + getString(R.string.assignment_name) + "\"");
        csvText.append("," + "\"" + getString(R.string.comments_upper) + "\"");
        csvText.append("\n");


        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            // Counts the student's matching assignments; students with none are left out of the
            // file.
            int headerRows = 0;
            for (int j = 0; j < GlobalVar.assignmentList.size(); j++) {
                // attendance holds each student's score text from loadData, and only the exact
                // texts "MISSING" and "ABSENT" count.
                if(attendance[i][j].equals("MISSING") || attendance[i][j].equals("ABSENT")) {
                    headerRows++;
                }
            }
            if(headerRows > 0) {
                int currentRow = 0;

                for (int j = 0; j < GlobalVar.assignmentList.size(); j++) {

                    if (attendance[i][j].equals("MISSING") || attendance[i][j].equals("ABSENT")) {
                        // Only the first row of a student shows the student's name; later rows leave those columns empty
                        if(currentRow == 0) {
                            if (displayMode.equals("name")) {
                                csvText.append(GlobalVar.studentList.get(i).lastName);
                                if(showSecondName) {
                                    csvText.append("," + GlobalVar.studentList.get(i).firstName);
                                }
                            } else if (displayMode.equals("id")) {
                                csvText.append(GlobalVar.studentList.get(i).studentId);

                            } else {
                                csvText.append(GlobalVar.studentList.get(i).lastName);
                                if(showSecondName) {
                                    csvText.append("," + GlobalVar.studentList.get(i).firstName);
                                }
                                csvText.append("," + GlobalVar.studentList.get(i).studentId);
                            }
                        } else {
                            // Later rows keep the columns aligned with empty fields in place of
                            // the identity values; with "both" and a first name a later row begins
                            // ",,," before the quoted assignment title.
                            if (displayMode.equals("name")) {
                                if(showSecondName) {
                                    csvText.append(",");
                                }
                            } else if (displayMode.equals("id")) {
                                //no extra
                            } else {
                                csvText.append(",");
                                if(showSecondName) {
                                    csvText.append(",");
                                }
                            }
                        }
                        // Title and details are quoted so commas inside them stay in one field;
                        // the details go under the comments heading.
                        csvText.append("," + "\"" + GlobalVar.assignmentList.get(j).title + "\"");
                        csvText.append("," + "\"" + GlobalVar.assignmentList.get(j).details + "\"");


                        csvText.append("\n");
                        currentRow++;
                    }
                }
            }
        }

        FileWriter csvWrite = null;

        try {
            csvWrite = new FileWriter(csvFile);
            BufferedWriter out = new BufferedWriter(csvWrite);
            out.write(csvText.toString());
            out.flush();

            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String currentDateText = dateFormat.format(new Date(System.currentTimeMillis()));
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext()
                .getPackageName() + ".provider", csvFile);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(R.string.missing_assignments));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.missing_assignments_csv) + "\n" + "\n" + currentDateText);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.setType("text/csv");
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(emailIntent,getString(R.string.send_message_to)));

    }




    public long exportTime;
    public TextView titleView;
    // Which student columns are shown: "name", "id" or both
    public String displayMode;
    public String currentDate;
    public int pageWidth;
    public int pageHeight;
    public String headerTitle;
    public String headerText;
    public LinearLayout printOptions;
    public boolean isPageDoneLoading;
    public int currentPageOnDisplay;
    public int displayResWidth;
    public boolean isMoreToPrint;
    public int displayResHeight;
    public long exportStartTime;
    public String uid;
    // Checked button id 1 selects PDF output, anything else CSV
    public MaterialButtonToggleGroup formatToggle;
    public String[][] reportCells;

    /**
     * Lists, per student, every assignment whose score text is "MISSING" or "ABSENT", one row per
     * assignment, with the identity cells filled on the first row only. Rendering follows the same
     * load, rescale-once, write and open sequence as exportBirthdaysPdf. loadData must run first.
     */
    public void createMissingAssignmentsPdf() {
        File file = new File(getExternalFilesDir(null) + "/PDF/"
                + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-")
                + "_Missing_Assignments.pdf");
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
            int logoWidth = logo.getWidth() * 50 / logo.getHeight();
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
        String shownRange = !periodFilter.equals("all") ? dateRange : emptyRange;
        builder.append("<body style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "&nbsp"
                + getString(2131886870) + "&nbsp&nbsp&nbsp&nbsp" + shownRange + "<BR><BR>");
        builder.append(buildStyleSheet());
        if (!isPremium && !isTrial) {
            builder.append("<div class = \"watermark\">" + getString(2131887530) + "</div>");
        }
        // Cell padding is 4 here, more than the grade tables, to give the stacked rows more room.
        builder.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">");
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
        // The header ends with two label cells above the assignment title and details columns.
        builder.append("<TD BGCOLOR=\"#0F73C6\"><FONT COLOR = \"#FFFFFF\"><B>" + getString(2131887463)
                + "</B></TD><Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp<FONT SIZE=3>" + getString(2131886477)
                + "&nbsp</B></TD>");
        builder.append("</TR>");
        int rowCount = 0;
        for (int student = 0; student < GlobalVar.studentList.size(); student++) {
            int missingCount = 0;
            for (int assignment = 0; assignment < GlobalVar.assignmentList.size(); assignment++) {
                // Both MISSING and ABSENT count. attendance must hold a non-null entry for
                // every current student and assignment index.
                if (attendance[student][assignment].equals("MISSING") || attendance[student][assignment].equals("ABSENT")) {
                    missingCount++;
                }
            }
            if (missingCount > 0) {
                // rowCount advances once per listed student, so all rows of one student share a
                // shade and students alternate.
                String rowColor;
                if (rowCount % 2 == 0) {
                    rowColor = "BGCOLOR=\"#F5F5F5\"";
                } else {
                    rowColor = "BGCOLOR=\"#EBEBEB\"";
                }
                // listed numbers the student's assignments from 1, for example "1. Essay", and
                // restarts for each student.
                int listed = 0;
                for (int assignment = 0; assignment < GlobalVar.assignmentList.size(); assignment++) {
                    if (attendance[student][assignment].equals("MISSING") || attendance[student][assignment].equals("ABSENT")) {
                        builder.append("<TR " + rowColor + ">");
                        // Student columns are only filled on the first row of each student
                        if (listed == 0) {
                            if (displayMode.equals("name")) {
                                builder.append("<TD><B><FONT SIZE=3>&nbsp" + GlobalVar.studentList.get(student).lastName
                                        + "&nbsp</B></TD>");
                                if (showSecondName) {
                                    builder.append("<TD><B><FONT SIZE=3>&nbsp" + GlobalVar.studentList.get(student).firstName
                                            + "&nbsp</B></TD>");
                                }
                            } else if (displayMode.equals("id")) {
                                builder.append("<TD><B><FONT SIZE=3>&nbsp" + GlobalVar.studentList.get(student).studentId
                                        + "&nbsp</B></TD>");
                            } else {
                                builder.append("<TD><B><FONT SIZE=3>&nbsp" + GlobalVar.studentList.get(student).lastName
                                        + "&nbsp</B></TD>");
                                if (showSecondName) {
                                    builder.append("<TD><B><FONT SIZE=3>&nbsp" + GlobalVar.studentList.get(student).firstName
                                            + "&nbsp</B></TD>");
                                }
                                builder.append("<TD><B><FONT SIZE=3>&nbsp" + GlobalVar.studentList.get(student).studentId
                                        + "&nbsp</B></TD>");
                            }
                        } else if (displayMode.equals("name")) {
                            // Later rows add one empty cell per identity column so the title and
                            // details stay under their headers.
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
                        listed++;
                        builder.append("<TD>" + listed + ". " + GlobalVar.assignmentList.get(assignment).title + "</TD>");
                        // Newlines in the details become HTML line breaks.
                        builder.append("<TD>" + GlobalVar.assignmentList.get(assignment).details.replace("\n", "<br>") + "</TD></TR>");
                    }
                }
                rowCount++;
            }
        }
        builder.append("</TABLE>");
        WebView webView = new WebView(this);
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
        File pdfFile = file;
        webView.setPictureListener(new WebView.PictureListener() {
            public boolean rescaled = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Shrink content taller than one page once, then wait for the next picture
                    if (view.getContentHeight() > 1400 && !rescaled) {
                        // Example: 4200 pixels tall gives 1400 * 100 / 4200 - 1 = 32 percent.
                        view.setInitialScale(1400 * 100 / view.getContentHeight() - 1);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        rescaled = true;
                        // Returning waits for the picture drawn at the new scale before the PDF is
                        // written.
                        return;
                    }
                    view.setPictureListener(null);
                    PDFTextReports reports = PDFTextReports.this;
                    File externalFilesDir = reports.getExternalFilesDir(null);
                    PdfExporter.writeWebViewToPdf(reports, webView, externalFilesDir,
                            "/PDF/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-")
                            + "_Missing_Assignments.pdf", false, new PdfExporter.PdfExportCallback() {
                        @Override
                        public void onSuccess(String path) {
                            Uri uri = FileProvider.getUriForFile(PDFTextReports.this,
                                    PDFTextReports.this.getApplicationContext().getPackageName() + ".provider", pdfFile);
                            PDFTextReports.this.checkDocsApp();
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setDataAndType(uri, "application/pdf");
                            if (PDFTextReports.this.useDocsApp) {
                                intent.setPackage("com.google.android.apps.docs");
                            }
                            // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION, and the action
                            // string above equals Intent.ACTION_VIEW.
                            intent.setFlags(1);
                            PdfExporter.viewPdf(PDFTextReports.this, intent);
                        }

                        @Override
                        public void onFailure() {}
                    });
                }
            }
        });
    }

    /**
     * Writes each student's notes inside the period as CSV rows and shares the file, which is
     * saved in the PDF folder with a .csv name. entryCounts, timestamps, cellHtml and comments
     * must come from loadEntries.
     */
    public void exportStudentNotesCsv() {
        File file = new File(getExternalFilesDir(null) + "/PDF/"
                + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + getString(2131887384) + ".csv");
        if (file.exists()) {
            file.delete();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);
        builder.append("\n" + getString(2131887384) + "\n\n");
        for (int student = 0; student < GlobalVar.studentList.size(); student++) {
            // hasNotes becomes 1 when any note falls inside the period; this first loop only
            // decides between note rows and the no-notes line.
            int hasNotes = 0;
            for (int entry = 0; entry < entryCounts[student]; entry++) {
                if (!periodFilter.equals("all")) {
                    long timestamp = timestamps[student][entry];
                    if (timestamp < rangeStart || timestamp > endDate) {
                        continue;
                    }
                }
                hasNotes = 1;
            }
            if (hasNotes != 0) {
                if (displayMode.equals("name")) {
                    builder.append(GlobalVar.studentList.get(student).lastName + "," + GlobalVar.studentList.get(student).firstName);
                } else if (displayMode.equals("id")) {
                    builder.append(GlobalVar.studentList.get(student).studentId);
                } else {
                    builder.append(GlobalVar.studentList.get(student).lastName + "," + GlobalVar.studentList.get(student).firstName + ","
                            + GlobalVar.studentList.get(student).studentId);
                }
                builder.append("\n");
                for (int entry = 0; entry < entryCounts[student]; entry++) {
                    if (!periodFilter.equals("all")) {
                        long timestamp = timestamps[student][entry];
                        if (timestamp < rangeStart || timestamp > endDate) {
                            continue;
                        }
                    }
                    // Each note row is the quoted date text followed by the quoted note text.
                    builder.append("\"" + cellHtml[student][entry] + "\"");
                    // Quotes inside a note are doubled as CSV expects, so He said "hi" becomes "He
                    // said ""hi""". String.valueOf turns a null note into the text "null".
                    builder.append(",\"" + String.valueOf(comments[student][entry]).replace("\"", "\"\"") + "\"");
                    builder.append("\n");
                }
                builder.append("\n");
            } else {
                // A student with no note in the period gets the identity line followed by a fixed
                // message and a blank line.
                if (displayMode.equals("name")) {
                    builder.append(GlobalVar.studentList.get(student).lastName + "," + GlobalVar.studentList.get(student).firstName);
                } else if (displayMode.equals("id")) {
                    builder.append(GlobalVar.studentList.get(student).studentId);
                } else {
                    builder.append(GlobalVar.studentList.get(student).lastName + "," + GlobalVar.studentList.get(student).firstName + ","
                            + GlobalVar.studentList.get(student).studentId);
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
        // These strings equal Intent.ACTION_SEND and the EXTRA_SUBJECT, EXTRA_TEXT and
        // EXTRA_STREAM keys, and flag 1 below is FLAG_GRANT_READ_URI_PERMISSION.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.SUBJECT",
                GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(2131887384));
        intent.putExtra("android.intent.extra.TEXT", getString(2131886693) + "\n\n" + timeText);
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.setType("text/csv");
        intent.setFlags(1);
        startActivity(Intent.createChooser(intent, getString(2131887247)));
    }

    /**
     * Concatenates every student's notes HTML and renders it offscreen. NotesPdfListener
     * receives the view and target file.
     */
    public void createStudentNotesPdf() {
        // The old file is removed before rendering; generateReport also deletes it before loading
        // the notes.
        File file = new File(getExternalFilesDir(null) + "/PDF/"
                + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Notes.pdf");
        if (file.exists()) {
            file.delete();
        }
        Format format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String dateRange = format.format(Long.valueOf(rangeStart)) + " - " + format.format(Long.valueOf(endDate));
        String shownRange = periodFilter.equals("all") ? "" : dateRange;
        String html = "<body style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "&nbsp"
                + getString(2131887384) + "&nbsp&nbsp&nbsp&nbsp" + shownRange + "<BR><BR>";
        for (int student = 0; student < GlobalVar.studentList.size(); student++) {
            // Each student's block from buildItemHtml carries its own logo header, stylesheet and
            // watermark.
            html = html + buildItemHtml(student);
        }
        WebView view = new WebView(this);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // The layout is set after loading starts; NotesPdfListener reacts to the pictures that
        // follow.
        view.layout(0, 0, 1000, 1400);
        view.setPictureListener(new NotesPdfListener(this, view, file));
    }

    /**
     * Runs the report named by exportName, which holds the localized name chosen in
     * showReportList, and reports empty data through message dialogs. Each branch fills the arrays
     * its writer reads, in the order that writer needs. It then calls the PDF writer when
     * formatToggle's button 1 is checked and the CSV writer otherwise. With no report chosen, a
     * message dialog is shown.
     */
    public void generateReport() {
        if (!exportName.equals("")) {
            // First report in the list: attendance codes go into cellText, then counts and
            // percentages are computed for the summary.
            if (exportName.equals(getString(2131887372))) {
                if (!GlobalVar.studentList.isEmpty()) {
                    fillGroupValues();
                    computePercentages();
                    if (formatToggle.getCheckedButtonId() == 1) {
                        buildSummaryPdf();
                    } else {
                        exportSummaryCsv();
                    }
                } else {
                    showMessageDialog(getString(2131886129), getString(2131886964));
                }
            }
            // Second report: the quick summary needs cellText, assignment scores, notes, flagged
            // attendance counts and average texts, filled in that order.
            if (exportName.equals(getString(2131886333))) {
                if (!GlobalVar.studentList.isEmpty()) {
                    fillGroupValues();
                    loadData();
                    loadEntries();
                    countFilteredEntries();
                    computeAverages();
                    if (formatToggle.getCheckedButtonId() == 1) {
                        exportQuickSummaryPdf();
                    } else {
                        exportCsv3();
                    }
                } else {
                    showMessageDialog(getString(2131886129), getString(2131886964));
                }
            }
            // Third report: the same summary output, but first it checks that attendance records
            // exist and that at least one falls in the period, with a different dialog for each
            // failure.
            if (exportName.equals(getString(2131887017))) {
                fillGroupValues();
                if (!GlobalVar.studentList.isEmpty()) {
                    if (!GlobalVar.attendanceList.isEmpty()) {
                        int recordsInRange = 0;
                        for (int i = 0; i < GlobalVar.attendanceList.size(); i++) {
                            if (periodFilter.equals("all")
                                    || GlobalVar.attendanceList.get(i).date >= rangeStart && GlobalVar.attendanceList.get(i).date <= endDate) {
                                recordsInRange++;
                            }
                        }
                        if (recordsInRange > 0) {
                            computePercentages();
                            if (formatToggle.getCheckedButtonId() == 1) {
                                buildSummaryPdf();
                            } else {
                                exportSummaryCsv();
                            }
                        } else {
                            showMessageDialog(getString(2131886129), getString(2131886923));
                        }
                    } else {
                        showMessageDialog(getString(2131886129), getString(2131886921));
                    }
                } else {
                    showMessageDialog(getString(2131886129), getString(2131886964));
                }
            }
            // Fourth report: the detailed attendance grid needs only cellText.
            if (exportName.equals(getString(2131886217))) {
                if (GlobalVar.studentList.size() > 0) {
                    if (GlobalVar.attendanceList.size() > 0) {
                        fillGroupValues();
                        if (formatToggle.getCheckedButtonId() == 1) {
                            buildDetailedAttendancePdf();
                        } else {
                            exportDetailedAttendanceCsv();
                        }
                    } else {
                        showMessageDialog(getString(2131886129), getString(2131886921));
                    }
                } else {
                    showMessageDialog(getString(2131886129), getString(2131886964));
                }
            }
            // Eighth report: final grades need scores, averages and their display texts.
            if (exportName.equals(getString(2131887024))) {
                if (GlobalVar.studentList.size() > 0) {
                    if (GlobalVar.assignmentList.size() > 0) {
                        loadData();
                        computeAverages();
                        if (formatToggle.getCheckedButtonId() == 1) {
                            buildPdfReport();
                        } else {
                            shareCsvReport2();
                        }
                    } else {
                        showMessageDialog(getString(2131886129), getString(2131886914));
                    }
                } else {
                    showMessageDialog(getString(2131886129), getString(2131886964));
                }
            }
            // Fifth report: the assignment grid, split into pages by the period in the PDF path.
            if (exportName.equals(getString(2131887015))) {
                if (GlobalVar.studentList.size() > 0) {
                    if (GlobalVar.assignmentList.size() > 0) {
                        loadData();
                        computeAverages();
                        if (formatToggle.getCheckedButtonId() == 1) {
                            buildAssignmentsPdf();
                        } else {
                            shareDetailedCsv();
                        }
                    } else {
                        showMessageDialog(getString(2131886129), getString(2131886914));
                    }
                } else {
                    showMessageDialog(getString(2131886129), getString(2131886964));
                }
            }
            // Sixth report: missing work needs only the score texts from loadData.
            if (exportName.equals(getString(2131886870))) {
                if (GlobalVar.studentList.size() > 0) {
                    if (GlobalVar.assignmentList.size() > 0) {
                        loadData();
                        if (formatToggle.getCheckedButtonId() == 1) {
                            createMissingAssignmentsPdf();
                        } else {
                            exportCsv();
                        }
                    } else {
                        showMessageDialog(getString(2131886129), getString(2131886914));
                    }
                } else {
                    showMessageDialog(getString(2131886129), getString(2131886964));
                }
            }
            // Seventh report: student notes; the old PDF is removed here before the notes are
            // loaded.
            if (exportName.equals(getString(2131887384))) {
                if (GlobalVar.studentList.size() > 0) {
                    File file = new File(getExternalFilesDir(null) + "/PDF/"
                            + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-")
                            + "_Student_Notes.pdf");
                    if (file.exists()) {
                        file.delete();
                    }
                    loadEntries();
                    computeHasEntries();
                    if (formatToggle.getCheckedButtonId() == 1) {
                        createStudentNotesPdf();
                    } else {
                        exportStudentNotesCsv();
                    }
                } else {
                    showMessageDialog(getString(2131886129), getString(2131886964));
                }
            }
            // Ninth report: student information needs only the optional-column flags.
            if (exportName.equals(getString(2131887018))) {
                if (GlobalVar.studentList.size() > 0) {
                    updateDataFlags();
                    if (formatToggle.getCheckedButtonId() == 1) {
                        exportPdf();
                        return;
                    }
                    exportCsv4();
                    return;
                }
                showMessageDialog(getString(2131886129), getString(2131886964));
            }
            // After any named report the method returns here, so the dialog below is reached only
            // when exportName is empty.
            return;
        }
        showMessageDialog(getString(2131886129), getString(2131887272));
    }

    /**
     * hasStudentNames is set by updateDataFlags when any student has notes, which adds the notes
     * column; hasExtraData does the same for the parent 2 fields.
     */
    public boolean hasStudentNames, hasExtraData;
    /**
     * 5 dp in pixels, computed in onCreate from the scale extra.
     */
    public int padding;


    {
        logoHeight = 200;
        logoHeight2 = 200;
    }


    /**
     * Writes the quick summary and shares the file. Per student it holds the missing or absent
     * assignment count, the average text, the "P" and "N" note counts and the flagged attendance
     * count. It needs the arrays filled by the second report's branch in generateReport.
     */
    public void exportCsv3 (){
        StringBuilder csvString = new StringBuilder();
        csvString.append(getString(R.string.quick_summary) + "\n");
        csvString.append(GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "\n\n");

        if (displayMode.equals("name")){
            csvString.append(getString(R.string.name));
            if (showSecondName){
                csvString.append("," + getString(R.string.lastName));
            }
        } else if (displayMode.equals("id")){
            csvString.append(getString(R.string.studentID));
        } else {
            csvString.append(getString(R.string.name));
            if (showSecondName){
                csvString.append("," + getString(R.string.lastName));
            }
            csvString.append("," + getString(R.string.studentID));
        }

        csvString.append("," + getString(R.string.absent));
        csvString.append("," + getString(R.string.average));
        csvString.append("," + getString(R.string.presentStr));
        csvString.append("," + getString(R.string.note));
        csvString.append("," + getString(R.string.period1Name));
        csvString.append("\n");


        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if (displayMode.equals("name")){
                csvString.append(GlobalVar.studentList.get(i).firstName);
                if (showSecondName){
                    csvString.append("," + GlobalVar.studentList.get(i).lastName);
                }
            } else if (displayMode.equals("id")){
                csvString.append(GlobalVar.studentList.get(i).studentId);
            } else {
                csvString.append(GlobalVar.studentList.get(i).firstName);
                if (showSecondName){
                    csvString.append("," + GlobalVar.studentList.get(i).lastName);
                }
                csvString.append("," + GlobalVar.studentList.get(i).studentId);
            }
            // Five values follow the identity columns, in the same order as the five trailing
            // header cells: the absent count, averageTexts[i], the present count, the note count
            // and filteredEntryCounts[i].
            int countAbsent = 0;
            for (int j = 0; j < GlobalVar.assignmentList.size(); j++) {

                if (!periodFilter.equals("all")) {
                    // Assignments outside the period are skipped; both bounds are inclusive.
                    if (GlobalVar.assignmentList.get(j).date < rangeStart || GlobalVar.assignmentList.get(j).date > endDate){
                        continue;
                    }
                }
                if (attendance[i][j].equals("MISSING") || attendance[i][j].equals("ABSENT") ){
                    countAbsent ++;
                }
            }
            csvString.append("," + countAbsent);

            csvString.append("," + averageTexts[i]);

            int countPresent = 0;

            for (int k = 0; k < entryCounts[i]; k++) {
                if (!this.periodFilter.equals("all")){
                    if (timestamps[i][k] < rangeStart || timestamps[i][k] > endDate){
                        continue;
                    }
                }

                // Notes with code "P" count as present; the period filter uses each note's own
                // time rather than an assignment date.
                if (attendanceCodes[i][k].equals("P")){
                    countPresent ++;
                }
            }
            csvString.append("," + countPresent);

            int countIsNote = 0;

            for (int k = 0; k < entryCounts[i]; k++) {
                if (!this.periodFilter.equals("all")){
                    if (timestamps[i][k] < rangeStart || timestamps[i][k] > endDate){
                        continue;
                    }
                }

                if (attendanceCodes[i][k].equals("N")){
                    countIsNote ++;
                }
            }
            csvString.append("," + countIsNote);
            csvString.append("," + filteredEntryCounts[i]);
            csvString.append("\n");
        }

        String className = GlobalVar.classList.get(GlobalVar.settings.classIndex).name;

        // Reserved characters in the file name become spaces here.
        className = className.replaceAll("[\\\\/?:\"*><|]", " ");

        File f = new File(getExternalFilesDir(null) + "/CSVExport/" + className + "_" + getString(R.string.quick_summary) + ".csv");

        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(f));
            out.write(csvString.toString());
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));

        Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", f);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(R.string.quick_summary));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.csv_file) + "\n\n" + currentDateandTime);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("text/csv");
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));

    }

    /**
     * HTML version of exportCsv3 in one table, rendered offscreen with the same load,
     * rescale-once, write and open steps as the other picture-listener writers.
     */
    public void exportQuickSummaryPdf() {

        File file = new File(getExternalFilesDir(null) + "/PDF/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_QuickSummary.pdf");

        if (file.exists()) {
            file.delete();
        }

        StringBuilder pdfString = new StringBuilder();

        File file2 = new File(getExternalFilesDir(null)  + "/Logo.png");
        String pdfHeaderText = prefs.getString("pdfHeaderText", "");  // get stored header text

        if (file2.exists() ){

            Bitmap bmp = null;
            bmp =  new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int newH = 50;
            // Example: a 500 by 250 logo gives 50 * 500 / 250 = 100; the cast is redundant because
            // the arithmetic is already integer.
            int newW = (int) (newH * w / h);

            Bitmap logoImage = Bitmap.createScaledBitmap(bmp, 4 * newW, 200, true);
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            logoImage.compress(Bitmap.CompressFormat.PNG, 100, stream2);
            byte[] byteArray1 = stream2.toByteArray();

            String encodedBase64 = BaseEncoding.base64().encode(byteArray1);

            pdfString.append("<TABLE BORDER=\"0\">");
            pdfString.append("<TR><TD>"); // opening two columns
            pdfString.append("<img src=\"data:image/png;base64," + encodedBase64 + "\" width=\"" + newW + "\" height=\"" + 50 + "\"></TD>" );

            pdfString.append("<TD><I>" + "<FONT SIZE=2>");
            String tempStr[] = pdfHeaderText.split("#!");

            for (int i = 0; i < tempStr.length; i++) {
                pdfString.append(tempStr[i].replace("*!", ",") + "<BR>");
            }
            pdfString.append("</I></TD></TR>");

            pdfString.append("</TABLE>");
            pdfString.append("<BR><BR>");
        } else {  // display header text if no logo
            if (!pdfHeaderText .equals("")){
                String tempStr[] = pdfHeaderText.split("#!");
                for (int i = 0; i < tempStr.length; i++) {
                    pdfString.append(tempStr[i].replace("*!", ",") + "<BR>");
                }
                pdfString.append("<BR><BR>");
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String dateRangeStr = sdf.format(rangeStart) + " - " + sdf.format(endDate);
        if (periodFilter.equals("all")) {
            dateRangeStr = "";
        }

        pdfString.append("<body style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "&nbsp" + getString(R.string.quick_summary) + "&nbsp&nbsp&nbsp&nbsp" + dateRangeStr + " <BR><BR>" );

        String stylesheet = buildStyleSheet();
        pdfString.append(stylesheet);

        if (!isPremium && !isTrial) {
            pdfString.append("<div class = \"watermark\">" + getString(R.string.watermark) + "</div>");
        }

        pdfString.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        pdfString.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");

        if (displayMode.equals("name")){
            pdfString.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.name) + "</Th>");
            if (showSecondName){
                pdfString.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.lastName) + "</Th>");
            }
        } else if (displayMode.equals("id")){
            pdfString.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.studentID) + "</Th>");
        } else {
            pdfString.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.name) + "</Th>");
            if (showSecondName){
                pdfString.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.lastName) + "</Th>");
            }
            pdfString.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.studentID) + "</Th>");
        }

        pdfString.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.absent) + "&nbsp</B></Th>");
        pdfString.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.average) + "&nbsp</B></Th>");
        pdfString.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.presentStr) + "&nbsp</B></Th>");
        pdfString.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.note) + "&nbsp</B></Th>");
        pdfString.append("<Th  class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.period1Name) + "&nbsp</B></Th></TR>");

        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            String bgColor = i % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";  // alternate row colors

            pdfString.append("<TR " + bgColor + ">");

            pdfString.append("<TD><FONT SIZE=2>" + (i + 1) + ".</TD>");

            if (displayMode.equals("name")){
                pdfString.append("<TD><B><FONT SIZE=2>&nbsp" + GlobalVar.studentList.get(i).firstName + "&nbsp</B></TD>");
                if (showSecondName) {
                    pdfString.append("<TD><B><FONT SIZE=2>&nbsp" + GlobalVar.studentList.get(i).lastName + "&nbsp</B></TD>");
                }
            } else if (displayMode.equals("id")){
                pdfString.append("<TD><B><FONT SIZE=2>&nbsp" + GlobalVar.studentList.get(i).studentId + "&nbsp</B></TD>");
            }  else {
                pdfString.append("<TD><B><FONT SIZE=2>&nbsp" + GlobalVar.studentList.get(i).firstName + "&nbsp</B></TD>");
                if (showSecondName) {
                    pdfString.append("<TD><B><FONT SIZE=2>&nbsp" + GlobalVar.studentList.get(i).lastName + "&nbsp</B></TD>");
                }
                pdfString.append("<TD><B><FONT SIZE=2>&nbsp" + GlobalVar.studentList.get(i).studentId + "&nbsp</B></TD>");
            }

            int countAbsent = 0;
            for (int j = 0; j < GlobalVar.assignmentList.size(); j++) {

                if (!periodFilter.equals("all")) {
                    if (GlobalVar.assignmentList.get(j).date < rangeStart || GlobalVar.assignmentList.get(j).date > endDate){
                        continue;
                    }
                }

                if (attendance[i][j].equals("MISSING") || attendance[i][j].equals("ABSENT") ){
                    countAbsent ++;
                }
            }

            pdfString.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + countAbsent + "&nbsp</B></TD>");

            pdfString.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + averageTexts[i] + "&nbsp</B></TD>");

            int countPresent = 0;

            for (int k = 0; k < entryCounts[i]; k++) {
                if (!this.periodFilter.equals("all")){
                    if (timestamps[i][k] < rangeStart || timestamps[i][k] > endDate){
                        continue;
                    }
                }

                if (attendanceCodes[i][k].equals("P")){
                    countPresent ++;
                }
            }

            pdfString.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + countPresent + "&nbsp</B></TD>");

            int countIsNote = 0;

            for (int k = 0; k < entryCounts[i]; k++) {
                if (!this.periodFilter.equals("all")){
                    if (timestamps[i][k] < rangeStart || timestamps[i][k] > endDate){
                        continue;
                    }
                }

                if (attendanceCodes[i][k].equals("N")){
                    countIsNote ++;
                }
            }

            pdfString.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + countIsNote + "&nbsp</B></TD>");
            pdfString.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + filteredEntryCounts[i] + "&nbsp</B></TD>");

            pdfString.append("</TR>"); // end row
        }

        pdfString.append("</TABLE>");

        WebView webView = new WebView(this);

        webView.layout(0, 0, 1000, 1400);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadDataWithBaseURL(null, pdfString.toString(), "text/html", "utf-8", null);

        final File outputFile = file;


        webView.setPictureListener(new WebView.PictureListener() {
            public boolean startCheck = false;  // ensures the page is rescaled only once

            @Override
            public void onNewPicture(WebView view, Picture picture)

            {
                if (view.getProgress() == 100 && view.getContentHeight() > 0 ) {

                    if (view.getContentHeight() > 1400 && !startCheck){
                        // 140000 / height is integer division: a 2100-pixel page gives 66, and the
                        // scale becomes 65.
                        final double ratio = 140000 / view.getContentHeight();
                        view.setInitialScale((int) (ratio - 1)); // get entire report on one 'page'
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();

                        startCheck = true;
                    } else{

                        view.setPictureListener(null);  // prevent multi-calls because webView height was changed

                        PdfExporter.writeWebViewToPdf(PDFTextReports.this, webView, getExternalFilesDir(null), "/PDF/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") +  "_QuickSummary.pdf", false, new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String filePath) {

                                Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", outputFile);
                                Intent target = new Intent(Intent.ACTION_VIEW);

                                checkDocsApp();
                                target.setDataAndType(uri, "application/pdf");

                                if (useDocsApp) {
                                    target.setPackage("com.google.android.apps.docs");
                                }

                                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                PdfExporter.viewPdf(PDFTextReports.this, target);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Returns the student information page. It starts with the html head and stylesheet, the
     * optional watermark, the logo header and a title, then a bordered table with one row per
     * student. The first cell stacks name, email and phone. Notes, parent 1 and parent 2 cells are
     * added only when updateDataFlags found data of that kind in some student.
     */
    public String buildContactListHtml() {
        StringBuilder pdfString = new StringBuilder();
        pdfString.append("<html><head>" + buildStyleSheet() + "</head>");

        if (!isPremium && !isTrial) {
            pdfString.append("<div class = \"watermark\">" + getString(R.string.watermark) + "</div>");
        }

        File file = new File(getExternalFilesDir(null) + "/Logo.png");
        String pdfHeaderText = prefs.getString("pdfHeaderText", "");  // get stored header text

        if (file.exists() ){

            Bitmap bmp = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int newH = 50;
            int newW = (int) (newH * w / h);

            Bitmap logoImage = Bitmap.createScaledBitmap(bmp, 4 * newW, 200, true);
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            logoImage.compress(Bitmap.CompressFormat.PNG, 100, stream2);
            byte[] byteArray1 = stream2.toByteArray();

            String encodedBase64 = BaseEncoding.base64().encode(byteArray1);

            pdfString.append("<TABLE BORDER=\"0\">");
            pdfString.append("<TR><TD>"); // opening two columns
            pdfString.append("<img src=\"data:image/png;base64," + encodedBase64 + "\" width=\"" + newW + "\" height=\"" + 50 + "\"></TD>" );

            pdfString.append("<TD><I>" + "<FONT SIZE=3>");
            String tempStr[] = pdfHeaderText.split("#!");

            for (int i = 0; i < tempStr.length; i++) {
                pdfString.append(tempStr[i].replace("*!", ",") + "<BR>");
            }
            pdfString.append("</I></TD></TR>");

            pdfString.append("</TABLE>");
            pdfString.append("<BR><BR>");
        } else {  // display header text if no logo
            if (!pdfHeaderText .equals("")){
                String tempStr[] = pdfHeaderText.split("#!");
                for (int i = 0; i < tempStr.length; i++) {
                    pdfString.append(tempStr[i].replace("*!", ",") + "<BR>");
                }
                pdfString.append("<BR><BR>");
            }
        }

        pdfString.append("<body style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(R.string.student_notes) + "<BR><BR>" );

        pdfString.append("<TABLE cellpadding=\"8\" BORDER=\"1\" style=\"border-collapse:collapse;\">");

        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            pdfString.append("<TR>");

            // The name prints as first name then last name, whatever displayMode holds.
            pdfString.append("<TD><B><FONT SIZE=3>" + GlobalVar.studentList.get(i).firstName + "&nbsp" + GlobalVar.studentList.get(i).lastName + "</B><BR/>");
            pdfString.append(GlobalVar.studentList.get(i).email + "<BR/>");
            pdfString.append(GlobalVar.studentList.get(i).phone + "</TD>");

            if (hasStudentNames) {
                // Newlines in the notes become line breaks.
                pdfString.append("<TD><FONT SIZE=3>" + GlobalVar.studentList.get(i).notes.replace("\n", "<BR/>") + "</TD>");
            }

            if (hasCommentData) {
                pdfString.append("<TD><FONT SIZE=3>" + GlobalVar.studentList.get(i).parent1Name + "<BR/>");
                pdfString.append(GlobalVar.studentList.get(i).parent1Phone1 + "&nbsp" + GlobalVar.studentList.get(i).parent1Phone2 + "<BR/>");
                pdfString.append(GlobalVar.studentList.get(i).parent1Email + "</TD>");
            }

            if (hasExtraData) {
                pdfString.append("<TD><FONT SIZE=3>" + GlobalVar.studentList.get(i).parent2Name + "<BR/>");
                pdfString.append(GlobalVar.studentList.get(i).parent2Phone1 + "&nbsp" + GlobalVar.studentList.get(i).parent2Phone2 + "<BR/>");
                pdfString.append(GlobalVar.studentList.get(i).parent2Email + "</TD>");
            }

            pdfString.append("</TR>");
        }

        pdfString.append("</TABLE>");

        String html = pdfString.toString();

        return html;
    }


	/**
	 * Lower bound for cellText's second dimension in onCreate, so pages can index at least 200
	 * record columns.
	 */
	public int maxColumns = 200;
	/**
	 * Category earned and possible totals as text, per student and category, filled by
	 * computeAverages alongside commentTable.
	 */
	public String remarkTable[][], gradeTable[][];


	/**
	 * Shows the current semester's title, set in onCreate.
	 */
	public TextView headerLabelN;

	/**
	 * Returns one student's notes block for createStudentNotesPdf. The block holds the logo
	 * header, stylesheet and optional watermark, then either a table of the student's notes inside
	 * the period or the student's name with a fixed message. loadEntries must run first.
	 */
	public String buildItemHtml(int itemIndex) {
		StringBuilder htmlContent;

		htmlContent = new StringBuilder();

		File logoFile = new File(getExternalFilesDir(null)  + "/Logo.png");
		String headerText = prefs.getString("pdfHeaderText", "");
		String[] headerLines;
		int logoWidth;

		if (logoFile.exists()) {
			Bitmap logoBitmap = new BitmapDrawable(this.getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();

			logoWidth = logoBitmap.getWidth() * 50 / logoBitmap.getHeight();

			Bitmap resizedLogo = Bitmap.createScaledBitmap(logoBitmap,  logoWidth * 4, 200, true);
			ByteArrayOutputStream pictureStream = new ByteArrayOutputStream();
			resizedLogo.compress(Bitmap.CompressFormat.PNG, 100, pictureStream);
			byte[] pictureBytes = pictureStream.toByteArray();

			String b64pic = BaseEncoding.base64().encode(pictureBytes);
			htmlContent.append("<TABLE BORDER=\"0\">");
			htmlContent.append("<TR><TD>");
			htmlContent.append("<img src=\"data:image/png;base64," + b64pic + "\" width=\""+logoWidth+"\" height=\"50\"></TD>");

			htmlContent.append("<TD>" + "<I>" + "<FONT SIZE=2>");
			headerLines = headerText.split("#!");
			for (int headerLineCount = 0; headerLineCount < headerLines.length; headerLineCount++) {
				htmlContent.append(headerLines[headerLineCount].replace("*!", ",") + "<BR>");
			}
			htmlContent.append("</I></TD></TR>");
			htmlContent.append("</TABLE>");

			htmlContent.append("<BR><BR>");
		} else {
			if (!headerText.equals("")) {
				headerLines = headerText.split("#!");
				for (int headerLineCount = 0; headerLineCount < headerLines.length; headerLineCount++) {
					htmlContent.append(headerLines[headerLineCount].replace("*!", ",") + "<BR>");
				}

				htmlContent.append("<BR><BR>");
			}
		}

		htmlContent.append(buildStyleSheet());
		if (!isPremium && !isTrial) {
			htmlContent.append("<div class = \"watermark\">" + getString(R.string.watermark) + "</div>");
		}
		// skip stays true when no entry falls inside the selected period
		boolean skip;
		skip = true;
		for (int i12 = 0; i12 < entryCounts[itemIndex]; i12++) {
			if (!periodFilter.equals("all")) {
				if (timestamps[itemIndex][i12] < rangeStart || timestamps[itemIndex][i12] > endDate) {
					continue;
				}
			}
			skip = false;
		}
		if (!skip) {
			htmlContent.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");

			// The header cell spans both columns and rounds both top corners.
			htmlContent.append("<th class=\"roundLR\" BGCOLOR=\"#0F73C6\" colspan=\"2\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=2>");
			if (displayMode.equals("name")) {
				htmlContent.append(GlobalVar.studentList.get(itemIndex).firstName + " " + GlobalVar.studentList.get(itemIndex).lastName);
			} else if (displayMode.equals("id")) {
				htmlContent.append(GlobalVar.studentList.get(itemIndex).studentId);
			} else { // name and id
				htmlContent.append(GlobalVar.studentList.get(itemIndex).firstName + " " + GlobalVar.studentList.get(itemIndex).lastName + " " + GlobalVar.studentList.get(itemIndex).studentId);
			}
			htmlContent.append("</TH>");
			int entryCount = 0;
			for (int d = 0; d < entryCounts[itemIndex]; d++) {
				if (!periodFilter.equals("all")) {
					if (timestamps[itemIndex][d] < rangeStart || timestamps[itemIndex][d] > endDate) {
						continue;
					}
				}
				// Shading alternates over the notes that are shown, so skipped notes do not break
				// the pattern.
				htmlContent.append("<TR " + (entryCount % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");
				htmlContent.append("<TD><B><FONT SIZE=2>" + cellHtml[itemIndex][d] + "</B></TD>");
				if (sortToggle.getCheckedButtonId() == 1) {
					htmlContent.append("<TD><FONT SIZE=2>" + comments[itemIndex][d].replace("\n", "<BR>") + "</TD></TR>");

				} else {
					// In color mode "P" notes print in #3D8E25, "N" notes in #B14143, and other
					// codes in the default color.
					htmlContent.append("<TD><FONT SIZE=2 " + (attendanceCodes[itemIndex][d].equals("P") ? "COLOR = \"#3D8E25\"" : (attendanceCodes[itemIndex][d].equals("N") ? "COLOR = \"#B14143\"" : ""))  + ">" + comments[itemIndex][d].replace("\n", "<BR>") + "</TD></TR>");
				}
				entryCount++;
			}
			htmlContent.append("</TABLE></BR>");
		} else {

			htmlContent.append("<FONT SIZE=2>");
			if (displayMode.equals("name")) {
				htmlContent.append(GlobalVar.studentList.get(itemIndex).firstName + " " + GlobalVar.studentList.get(itemIndex).lastName);
			} else if (displayMode.equals("id")) {
				htmlContent.append(GlobalVar.studentList.get(itemIndex).studentId);
			} else { // name and id
				htmlContent.append(GlobalVar.studentList.get(itemIndex).firstName + " " + GlobalVar.studentList.get(itemIndex).lastName + " " + GlobalVar.studentList.get(itemIndex).studentId);
			}
			htmlContent.append("<br><FONT SIZE=2>");
			htmlContent.append(getString(R.string.notenoted));
			htmlContent.append("<br><br>");
		}

		return htmlContent.toString();

	}

	/**
	 * Turns averages into averageTexts and, when categories are on, fills the category tables.
	 * loadData must run first.
	 */
	public void computeAverages() {
		GradeCalculator com_g_book_GradeBook = new GradeCalculator();

		for (int a = 0; a < GlobalVar.studentList.size(); a++) {
			// -1 marks a student without grades and prints as the no-grades message.
			if (averages[a] == -1) {
				averageTexts[a] = getString(R.string.no_grades);
			} else {
				if (showExtra) {
					String gradeText = com_g_book_GradeBook.getBandLabel(averages[a]);
					// With the grade scale on, the band label is followed by three spaces and the
					// percent, for example "B   (85.0%)"; otherwise only "85.0%".
					averageTexts[a] = gradeText + "   (" + formatOneDecimal(averages[a]) + "%)";
				} else {
					averageTexts[a] = formatOneDecimal(averages[a]) + "%";
				}
			}

			// getCategoryTotals returns earned and possible points in pairs per category, for the
			// time window given by its two arguments.
			if (showDetails) {
				// totals come in pairs: earned, then possible
				float[] details = com_g_book_GradeBook.getCategoryTotals(a, 1451635200000L, (System.currentTimeMillis() + 8424000000L));
				// The tables have one column per category of the class as sized in onCreate, so
				// the pair count must not exceed that.
				for (int b = 0; b < details.length / 2; b++) {
					// A category with no possible points gets empty cells instead of a division by
					// zero.
					if (details[b * 2 + 1] == 0.0f) {
						gradeTable[a][b] = "";
						remarkTable[a][b] = "";
						commentTable[a][b] = "";
					} else {
						gradeTable[a][b] = details[b * 2] + "";
						remarkTable[a][b] = details[b * 2 + 1] + "";
						// Example: totals {18, 20} give gradeTable "18.0", remarkTable "20.0" and
						// commentTable formatWholeNumber(90.0) + "%", which is "90%".
						commentTable[a][b] = formatWholeNumber(details[b * 2] * 100 / details[b * 2 + 1]) + "%";
					}
				}
			}
		}
	}
	/**
	 * Fills cellText for every student and attendance record. The cost grows with students times
	 * records times entries per record, and onCreate sizes cellText wide enough for every record.
	 */
	public void fillGroupValues() {
		for (int j = 0; j < GlobalVar.studentList.size(); j++) {
			for (int h = 0; h < GlobalVar.attendanceList.size(); h++) {

				int finalJ = j;
				// Each attendance entry holds the learner id at index 0 and the code at index 1.
				// Only the first match per learner is used, and a learner with no match gets an
				// empty cell.
				List<List<String>> learnerEntries = GlobalVar.attendanceList.get(h).data.stream().filter(list -> list.get(0).equals(GlobalVar.studentList.get(finalJ).id)).collect(Collectors.toList());
				if (learnerEntries.size() > 0) {
					cellText[j][h] = learnerEntries.get(0).get(1);
				} else {
					cellText[j][h] = "";
				}
			}
		}
	}


	/**
	 * Copies the current class's flags, builds the date header for each assignment and fills
	 * attendance with each student's score text. It then computes averages and letter bands. The
	 * grade, assignment, missing work and quick summary reports use it.
	 */
	public void loadData() {
		ClassroomData log = new ClassroomData();
		GradeCalculator com_g_book_GradeBook = new GradeCalculator();

		showDetails = GlobalVar.classList.get(GlobalVar.settings.classIndex).categoryEnabled;
		hideLetterGrade = !GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled;

		if (showDetails) {
			// When categories are off, extraColumnCount keeps its earlier value.
			extraColumnCount = GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.size();
		}

		showExtra = GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled;
		for (int x = 0; x < GlobalVar.assignmentList.size(); x++) {

			long dueDate = GlobalVar.assignmentList.get(x).date.longValue();
			// The header joins month text, day text, a comma, year text and time text.
			columnHeaders[x] = log.getMonthText(this, dueDate) + " " + log.getDayOfMonthText(this, dueDate) + ", " + log.getYearText(this, dueDate) + " " + log.getTimeText(this, dueDate);

			for (int c = 0; c < GlobalVar.studentList.size(); c++) {
				int finalC1 = c;
				// Uses the same entry layout as attendance: learner id first, value second. Only
				// the first match counts.
				List<List<String>> learnerEntries = GlobalVar.assignmentList.get(x).scores.stream().filter(list -> list.get(0).equals(GlobalVar.studentList.get(finalC1).id)).collect(Collectors.toList());
				if (!learnerEntries.isEmpty()) {
					// The score text may be "MISSING" or "ABSENT", which the missing work and
					// quick summary writers test for.
					attendance[c][x] = learnerEntries.get(0).get(1);
				} else {
					attendance[c][x] = "";
				}
			}
		}

		for (int a = 0; a < GlobalVar.studentList.size(); a++) {
			// computeAverages prints a result of -1 as the no-grades message.
			averages[a] = com_g_book_GradeBook.computeItemPercent(a);
			if (!hideLetterGrade) {
				columnLabels[a] = com_g_book_GradeBook.getBandLabel(com_g_book_GradeBook.computeItemPercent(a));
			}
		}

	}

	/**
	 * Copies each student's notes into the per-note arrays and records the load time in
	 * lastExportTime. A student's notes come from the first StudentNotes whose studentId equals
	 * the student's id. Each note list holds the time in seconds at index 1, the text at 2 and the
	 * code at 3.
	 */
	public void loadEntries() {
		ClassroomData log = new ClassroomData();
		lastExportTime = System.currentTimeMillis();
		for (int a = 0; a < GlobalVar.studentList.size(); a++) {
			int finalA1 = a;
			List<StudentNotes> notes_temp3 = GlobalVar.studentNotesList.stream()
					.filter(a2 -> a2.studentId.equals(GlobalVar.studentList.get(finalA1).id)).collect(Collectors.toList());
			if (notes_temp3.size() > 0) {

				StudentNotes notes_temp2 = notes_temp3.get(0);
				entryCounts[a] = notes_temp2.notes.size();
				for (int b = 0; b < notes_temp2.notes.size(); b++) {
					// Logs every note's raw time text under the "TAP4" tag.
					Log.e("TAP4", a + ": " + b + ": " + notes_temp2.notes.get(b).get(1));
					// Seconds are parsed as a double and scaled to milliseconds, so "1234.5"
					// becomes 1234500.
					timestamps[a][b] = (long) (Double.parseDouble(notes_temp2.notes.get(b).get(1)) * 1000);
					cellHtml[a][b] = log.getMonthText(this, timestamps[a][b]) + " " + log.getDayOfMonthText(this, timestamps[a][b]) + ", " + log.getYearText(this, timestamps[a][b]) + " " + log.getTimeText(this, timestamps[a][b]);
					comments[a][b] = notes_temp2.notes.get(b).get(2);
					attendanceCodes[a][b] = notes_temp2.notes.get(b).get(3);
				}
			} else {
				// Students without notes get a count of 0; older entries left in the arrays are
				// not read past the count.
				entryCounts[a] = 0;
			}
		}
	}

	/**
	 * Required by View.OnClickListener; the clickable views use their own listeners set in
	 * onCreate.
	 */
	@Override
	public void onClick(View v) {

	}



    public boolean stateFlag;
    /**
     * Decimal separator text from the "dseparator" preference; "." selects comma grouping in the
     * number formats, and any other value swaps the roles.
     */
    public String decimalSeparator;

    /**
     * 0 is Context.MODE_PRIVATE.
     */
    public int prefsMode=0;
    public TextView nameTypeView;
    public LinearLayout dateSection,containerLayout,customRangeLayout;
    /**
     * Button 1 selects the "all" period and button 2 the custom range.
     */
    public MaterialButtonToggleGroup dateRangeToggle;

    public String deviceType;
    /**
     * Reads the license flags, keeps Firebase database and auth handles, opens preferences and
     * sizes every per-student table from the current lists. It then builds the screen in code. The
     * screen has a toolbar and two columns of labeled choices: semester, report, format, class,
     * label mode and color mode. A hidden date section and a button that calls generateReport
     * follow. The intent must carry the "deviceType" string and "scale" float extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge drawing lets content go behind the system bars; the toolbar's insets
        // listener below adds the status bar height back as a top margin.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // The application object must be a GlobalVar, or this cast throws.
        GlobalVar appContext=(GlobalVar) getApplicationContext();
        isTrial = appContext.isTrialActive();
        isPremium = appContext.isPremium();

        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();


        // Resolves the theme's selectableItemBackground so the clickable text views get the
        // standard press feedback.
        final TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Every table is sized once, from the student list and the current class at creation. Data
        // added to either list later would fall outside these bounds. cellText allows maxColumns
        // (200) cells per student, or one per attendance record when there are more.
        cellText=  new String[GlobalVar.studentList.size()][Math.max(maxColumns, GlobalVar.attendanceList.size())];
        attendanceCounts=new int[GlobalVar.studentList.size()][GlobalVar.attendanceCodes.size()];
        attendancePercents=new int[GlobalVar.studentList.size()][GlobalVar.attendanceCodes.size()];
        entryCounts=new int[GlobalVar.studentList.size()];
        hasEntries=new boolean[GlobalVar.studentList.size()];
        headerLines=new String[Math.max(GlobalVar.assignmentList.size() / 8, GlobalVar.attendanceList.size() / 25) + 1];

        filteredEntryCounts =new int[GlobalVar.studentList.size()];
        columnHeaders=new String [GlobalVar.assignmentList.size()];
        // attendance is reallocated to the exact student and assignment counts, replacing the 200
        // by 200 initial array.
        attendance =new String[GlobalVar.studentList.size()][GlobalVar.assignmentList.size()];
        averageTexts =new String[GlobalVar.studentList.size()];

        averages=new double[GlobalVar.studentList.size()];
        columnLabels=new String[GlobalVar.studentList.size()];

        // GlobalVar.settings.classIndex must be a valid index into classList, or creation fails
        // here.
        gradeTable =new String[GlobalVar.studentList.size()][GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.size()];
        commentTable=new String[GlobalVar.studentList.size()][GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.size()];
        remarkTable=new String[GlobalVar.studentList.size()][GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.size()];

        Date date = new Date(System.currentTimeMillis());

        currentDate=new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(date);

        calendar = Calendar.getInstance();

        Bundle extras = getIntent().getExtras();
        deviceType=extras.getString("deviceType");

        // Phones are locked to portrait; "ltablet" and "mtablet" keep free rotation.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // fixed orientation if device is not a tablet
        }

        displayScale = extras.getFloat("scale");
        // padding is 5 dp in pixels, truncated: a scale of 2.0 gives 10.
        padding=(int) (5*displayScale);

        // The label mode is restored from the "nameType" preference, with "name" as the default.
        displayMode = prefs.getString("nameType", "name"); //default name

        includeDetails= prefs.getBoolean("includePercent",true);

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        String defaultSeparator=""+symbols.getDecimalSeparator();
        // The default separator is the device locale's decimal character, so a stored choice is
        // needed only to override it.
        decimalSeparator=prefs.getString("dseparator", defaultSeparator);

        Point displaySize = new Point();

        getWindowManager().getDefaultDisplay().getSize(displaySize); // get the screen size of our device.

        screenWidth = displaySize.x;

        screenHeight=displaySize.y;
        // Example: 1080 pixels at scale 2.75 gives 392 dp, which falls in the narrow band below.
        screenWidthDp=(int) (screenWidth/displayScale);

        LinearLayout headerLayout= new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099747));


        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams hLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        headerLayout.setLayoutParams(hLayoutParams);

        ScrollView scrollView=new ScrollView(this);

        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);

        LinearLayout contentLayout= new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // side padding depends on the screen width in dp
        if(screenWidthDp<450){
            // Example for scale 2.75: padding = 13, so the side padding is 26 px. The middle band
            // pads by a tenth of the pixel width, and the wide band by a quarter.
            contentLayout.setPadding(2*padding, 0, 2*padding, 0);
        }else if(screenWidthDp<900){
            contentLayout.setPadding(screenWidth/10, 0, screenWidth/10, 0);
        }else{
            contentLayout.setPadding(screenWidth/4, padding, screenWidth/4, padding);
        }

        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));


        Toolbar toolbar=new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099747));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(2131886853));

        // push the toolbar below the status bar
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());

            Log.e("TAP4",""+systemBarInsets.top);
            Log.e("TAP4",""+insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            mlp.topMargin= systemBarInsets.top;

            v.setLayoutParams(mlp);

            // Returning CONSUMED stops the insets from being passed on to the toolbar's children.
            return WindowInsetsCompat.CONSUMED;
        });

        headerLayout.addView(toolbar);


        // Width 0 with weight 1 makes the left and right columns split the row evenly; both
        // columns share this one params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;

        containerLayout=new LinearLayout(this);

        containerLayout.setOrientation(LinearLayout.HORIZONTAL);

        containerLayout.setPadding(2*padding,padding,2*padding,padding);


        LinearLayout leftLayout=new LinearLayout(this);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setLayoutParams(params);

        leftLayout.setPadding(2*padding,padding,2*padding,padding);

        LinearLayout rightLayout=new LinearLayout(this);
        rightLayout.setLayoutParams(params);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightLayout.setPadding(2*padding,padding,2*padding,padding);

        containerLayout.addView(leftLayout);
        containerLayout.addView(rightLayout);

        new LinearLayout(this).setOrientation(LinearLayout.HORIZONTAL);
        new LinearLayout(this).setOrientation(LinearLayout.HORIZONTAL);



        dateSection=new LinearLayout(this);
        dateSection.setPadding(3*padding,padding,3*padding,padding);
        dateSection.setOrientation(LinearLayout.VERTICAL);

        baseTextSize=15;
        // convert dp units to pixels
        int boxWidth =(int) (screenWidth-50*displayScale + 0.5f);
        // With 1080 pixels at scale 2.75, boxWidth above is 1080 - 137.5 + 0.5 = 943, and
        // multiWidth is 440.5 truncated to 440.
        int multiWidth=(int) (160 * displayScale + 0.5f);

        // wider entries for tablets
        if(screenWidthDp>900){
            // Above 900 dp the picker labels use 240 dp and above 700 dp 200 dp, without the
            // half-pixel rounding.
            multiWidth=(int) (displayScale * 240);
        }else if(screenWidthDp>700){
            multiWidth=(int) (displayScale * 200);
        }

        TextView txtC2=new TextView(this);
        txtC2.setWidth(boxWidth);
        txtC2.setText("\n"+getString(2131887453));
        txtC2.setTextSize(baseTextSize);
        txtC2.setBackgroundResource(2131230856);
        txtC2.setTextColor(ContextCompat.getColor(this, 2131099768));
        txtC2.setTypeface(null, Typeface.BOLD);


        headerLabelN=new TextView(this);
        headerLabelN.setWidth(multiWidth);
        headerLabelN.setTextColor(ContextCompat.getColor(this, 2131099766));
        headerLabelN.setTextSize(baseTextSize+3);
        headerLabelN.setPadding(padding,padding,padding,padding);

        headerLabelN.setClickable(true);

        headerLabelN.setText(GlobalVar.semesterList.get(GlobalVar.settings.semesterIndex).title);

        TextView txtC4=new TextView(this);
        txtC4.setWidth(boxWidth);
        txtC4.setText("\n"+getString(2131887058));
        txtC4.setTextSize(baseTextSize);
        txtC4.setBackgroundResource(2131230856);
        txtC4.setTextColor(ContextCompat.getColor(this, 2131099768));
        txtC4.setTypeface(null, Typeface.BOLD);

        classNameView=new TextView(this);
        classNameView.setSingleLine(true);
        classNameView.setWidth(multiWidth);
        classNameView.setTextColor(ContextCompat.getColor(this, 2131099766));

        classNameView.setPadding(padding,padding,padding,padding);

        classNameView.setTextSize(baseTextSize+3);
        // updateClassLabel writes into classNameView, so it must come after the view is created.
        updateClassLabel();

        TextView txtC5=new TextView(this);
        txtC5.setWidth(boxWidth);
        txtC5.setText("\n"+getString(2131887031));
        txtC5.setTextSize(baseTextSize);
        txtC5.setBackgroundResource(2131230856);
        txtC5.setTextColor(ContextCompat.getColor(this, 2131099768));
        txtC5.setTypeface(null, Typeface.BOLD);

        reportTypeView=new TextView(this);
        reportTypeView.setSingleLine(true);
        reportTypeView.setWidth(multiWidth);
        reportTypeView.setTextSize(baseTextSize+3);
        reportTypeView.setTextColor(ContextCompat.getColor(this, 2131099682));
        reportTypeView.setPadding(padding,padding,padding,padding);

        reportTypeView.setText(getString(2131887216));

        reportTypeView.setClickable(true);
        reportTypeView.setBackgroundResource(outValue.resourceId);

        reportTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportList(reportTypeView);
            }
        });

        TextView txtC1=new TextView(this);
        txtC1.setWidth(boxWidth);
        txtC1.setText("\n"+getString(2131886704));
        txtC1.setTextSize(baseTextSize);
        txtC1.setBackgroundResource(2131230856);
        txtC1.setTextColor(ContextCompat.getColor(this, 2131099768));
        txtC1.setTypeface(null, Typeface.BOLD);

        nameTypeView=new TextView(this);
        nameTypeView.setWidth(multiWidth);
        nameTypeView.setTextColor(ContextCompat.getColor(this, 2131099760));
        nameTypeView.setPadding(padding,padding,padding,padding);

        nameTypeView.setTextSize(baseTextSize+3);
        nameTypeView.setClickable(true);
        nameTypeView.setBackgroundResource(outValue.resourceId);

        nameTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameOptions(nameTypeView);
            }
        });

        if(displayMode.equals("name")){
            nameTypeView.setText(getString(2131887505));
        }else if(displayMode.equals("id")){
            nameTypeView.setText(getString(2131887501));
        }else{
            nameTypeView.setText(getString(2131887506));
        }

        LinearLayout LLAreaInner=new LinearLayout(this);
        LLAreaInner.setOrientation(LinearLayout.VERTICAL);
        LLAreaInner.setGravity(Gravity.START);

        TextView txtC0=new TextView(this);
        txtC0.setWidth(boxWidth);
        txtC0.setText("\n"+getString(2131886413));
        txtC0.setTextSize(baseTextSize);
        txtC0.setBackgroundResource(2131230856);
        txtC0.setTextColor(ContextCompat.getColor(this, 2131099768));
        txtC0.setTypeface(null, Typeface.BOLD);

        // output format toggle
        formatToggle=new MaterialButtonToggleGroup(this, null, 2130969322);
        // Each toggle group allows one checked button and requires one; the button ids 1 and 2 are
        // set by hand so getCheckedButtonId returns those values.
        formatToggle.setSingleSelection(true);
        formatToggle.setSelectionRequired(true);

        MaterialButton pdfB=new MaterialButton(this, null, 2130969320);
        pdfB.setText("PDF");
        pdfB.setId(1);

        MaterialButton pngB=new MaterialButton(this, null, 2130969320);
        pngB.setText(getString(2131886280));
        pngB.setId(2);

        formatToggle.addView(pdfB);
        formatToggle.addView(pngB);

        LLAreaInner.addView(txtC0);
        LLAreaInner.addView(formatToggle);

        // PDF output is checked by default.
        formatToggle.check(1);

        rangeStart=prefs.getLong("pdfReportStart",0);
        endDate=prefs.getLong("pdfReportEnd",0);
        // The week default is 1000 * 3600 * 24 * 7 = 604,800,000 ms, which still fits in an int.
        if(rangeStart==0){rangeStart=System.currentTimeMillis()-1000*3600*24*7;}//defaults to one week ago
        if(endDate==0){endDate=System.currentTimeMillis();}//defaults to now

        countView=new TextView(this);
        countView.setWidth(boxWidth);
        countView.setText("\n"+getString(2131887021));
        countView.setTextSize(baseTextSize);
        countView.setBackgroundResource(2131230856);
        countView.setTextColor(ContextCompat.getColor(this, 2131099768));
        countView.setTypeface(null, Typeface.BOLD);
        dateSection.addView(countView);

        dateRangeToggle=new MaterialButtonToggleGroup(this, null, 2130969322);
        dateRangeToggle.setSingleSelection(true);
        dateRangeToggle.setSelectionRequired(true);
        // The listener writes periodFilter and shows or hides customRangeLayout, which is created
        // below; check(1) runs only after that layout exists.
        dateRangeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (checkedId != View.NO_ID && isChecked) {
                    if(checkedId==1){
                        periodFilter="all";

                        customRangeLayout.setVisibility(View.GONE);
                    }
                    if(checkedId==2){
                        periodFilter="custom";
                        customRangeLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        MaterialButton b6=new MaterialButton(this, null, 2130969320);
        b6.setText(getString(2131886139));
        b6.setId(1);

        MaterialButton b7=new MaterialButton(this, null, 2130969320);
        b7.setText(getString(2131886422));
        b7.setId(2);

        dateRangeToggle.addView(b6);
        dateRangeToggle.addView(b7);

        dateSection.addView(dateRangeToggle);

        customRangeLayout= new LinearLayout(this);
        customRangeLayout.setOrientation(LinearLayout.HORIZONTAL);

        dateRangeView=new TextView(this);
        dateRangeView.setTextColor(ContextCompat.getColor(this, 2131099760));
        dateRangeView.setPadding(padding,padding,padding,padding);

        dateRangeView.setTextSize(baseTextSize+4);
        dateRangeView.setClickable(true);
        dateRangeView.setBackgroundResource(outValue.resourceId);
        dateRangeView.setText(getString(2131887216));

        dateRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range text opens the picker. calendar is set to the start date, or to now
                // when no end date is stored.
                reportTitle="startDate";
                if(endDate==0){
                    calendar.setTimeInMillis(System.currentTimeMillis());
                }else{
                    calendar.setTimeInMillis(rangeStart);
                }
                showDateRangePicker();
            }
        });

        customRangeLayout.addView(dateRangeView);
        dateSection.addView(customRangeLayout);

        // Starts with the "all" period, and the listener hides the custom range row.
        dateRangeToggle.check(1);

        DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        String formattedDateStart = dateFormat.format(new Date(rangeStart));
        String formattedDateEnd = dateFormat.format(new Date(endDate));

        // Shows the stored range as "d MMM yyyy - d MMM yyyy" until the picker replaces it.
        dateRangeView.setText(formattedDateStart+" - "+formattedDateEnd);

        TextView txtC6=new TextView(this);
        txtC6.setWidth(boxWidth);
        txtC6.setText("\n"+getString(2131887020));
        txtC6.setTextSize(baseTextSize);
        txtC6.setBackgroundResource(2131230856);
        txtC6.setTextColor(ContextCompat.getColor(this, 2131099768));
        txtC6.setTypeface(null, Typeface.BOLD);

        sortToggle=new MaterialButtonToggleGroup(this, null, 2130969322);
        sortToggle.setSingleSelection(true);
        sortToggle.setSelectionRequired(true);

        MaterialButton b10_=new MaterialButton(this, null, 2130969320);
        b10_.setText(getString(2131886259));
        b10_.setId(1);

        MaterialButton b11_=new MaterialButton(this, null, 2130969320);
        b11_.setText(getString(2131886349));
        b11_.setId(2);

        // Color mode button 1, plain output, is checked by default.
        sortToggle.check(1);
        sortToggle.addView(b10_);
        sortToggle.addView(b11_);

        dateView=new TextView(this);
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextSize(baseTextSize+8);
        dateView.setTextColor(ContextCompat.getColor(this, 2131099760));
        dateView.setPadding(padding*6,padding,padding*6,padding);
        dateView.setText(getString(2131886629));
        dateView.setClickable(true);
        dateView.setBackgroundResource(outValue.resourceId);

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateReport();
            }
        });
        // Hidden until showReportList picks a report that uses a date range.
        dateSection.setVisibility(View.GONE);


        LinearLayout footerSection=new LinearLayout(this);
        footerSection.setGravity(Gravity.CENTER);
        footerSection.setPadding(padding, padding, padding, padding * 4);

        footerSection.addView(dateView);

        // 20 dp spacer between the choices and the generate button.
        int otherHeight = (int) (displayScale * 20); //20dp in device pixels

        TextView rightWhiteSpace=new TextView(this);
        rightWhiteSpace.setText(" ");
        rightWhiteSpace.setHeight(otherHeight);

        leftLayout.addView(txtC2);
        leftLayout.addView(headerLabelN);
        leftLayout.addView(txtC5); // report type label
        leftLayout.addView(reportTypeView); // report name
        leftLayout.addView(LLAreaInner);


        rightLayout.addView(txtC4);
        rightLayout.addView(classNameView); // class name

        rightLayout.addView(txtC1); // name type title
        rightLayout.addView(nameTypeView); // name type name
        rightLayout.addView(txtC6); // sort title
        rightLayout.addView(sortToggle);

        contentLayout.addView(containerLayout);
        contentLayout.addView(dateSection);
        contentLayout.addView(rightWhiteSpace);
        contentLayout.addView(footerSection);

        scrollView.addView(contentLayout);

        headerLayout.addView(scrollView);

        // showSecondName is set before the first report is built, from the student list as it
        // stands now.
        detectSecondName();

        setContentView(headerLayout);//root entry

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(2131623951, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                this.finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the choices saved by onSaveInstanceState under the same keys and refreshes their
     * labels.
     */
    @Override
    public void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
        if(savedInstanceState!=null){
            exportName=savedInstanceState.getString("reportType");
            displayMode=savedInstanceState.getString("nameType");

            classNameView.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);
            if(exportName.equals("")){
                reportTypeView.setText(getString(2131887216));
            }else{
                reportTypeView.setText(exportName);
            }


            boolean showDateRange=savedInstanceState.getBoolean("showDates");
            periodFilter=savedInstanceState.getString("dateRangeString");
            // The dates are restored only when the range text was showing at save time.
            if(showDateRange){
                dateSection.setVisibility(View.VISIBLE);

                rangeStart = savedInstanceState.getLong("startDate");
                endDate= savedInstanceState.getLong("endDate");
                if(periodFilter.equals("all")){
                    customRangeLayout.setVisibility(View.GONE);
                }else{
                    customRangeLayout.setVisibility(View.VISIBLE);
                    Date start = new Date(rangeStart);
                    Date end = new Date(endDate);
                    DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

                    dateRangeView.setText(dateFormat.format(start) + " - " + dateFormat.format(end));
                }


            }


            if(displayMode.equals("name")){
                nameTypeView.setText(getString(2131887505));
            }else if(displayMode.equals("id")){
                nameTypeView.setText(getString(2131887501));
            }else{
                nameTypeView.setText(getString(2131887506));
            }
            // A chosen report switches its label to the selected text color, as showReportList
            // does.
            if(!exportName.equals("")){
                reportTypeView.setTextColor(ContextCompat.getColor(this, 2131099760));
            }

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("reportType", exportName);
        outState.putString("nameType", displayMode);

        // isShown is true only when the view and all its ancestors are visible, so with the "all"
        // period or a hidden date section it saves false.
        outState.putBoolean("showDates",dateRangeView.isShown());
        outState.putLong("startDate",rangeStart);
        outState.putLong("endDate",endDate);
        outState.putString("dateRangeString",periodFilter);
    }


    // flags which optional student fields hold data in any student
    public void updateDataFlags(){

        // The flags restart false on each call; one filled field in any student is enough to turn
        // a flag on.
        hasStudentNames=false;
        hasCommentData=false;
        hasExtraData=false;

        for(int i=0;i<GlobalVar.studentList.size();++i){

            if(!GlobalVar.studentList.get(i).notes.equals("")){
                hasStudentNames=true;

            }

            if(hasCommentData){
                //already found, skip further checks
            }else {

                if (!GlobalVar.studentList.get(i).parent1Name.equals("")) {//as long as one field is present,
                    hasCommentData = true;
                }
                if (!GlobalVar.studentList.get(i).parent1Phone1.equals("")) {//as long as one field is present,
                    hasCommentData = true;
                }

                if (!GlobalVar.studentList.get(i).parent1Phone2.equals("")) {//as long as one field is present,
                    hasCommentData = true;
                }

                if (!GlobalVar.studentList.get(i).parent1Email.equals("")) {//as long as one field is present,
                    hasCommentData = true;
                }

            }

            if(hasExtraData){
                //already found, skip further checks
            }else {

                if (!GlobalVar.studentList.get(i).parent2Name.equals("")) {//as long as one field is present,
                    hasExtraData = true;
                }
                if (!GlobalVar.studentList.get(i).parent2Phone1.equals("")) {//as long as one field is present,
                    hasExtraData = true;
                }

                if (!GlobalVar.studentList.get(i).parent2Phone2.equals("")) {//as long as one field is present,
                    hasExtraData = true;
                }

                if (!GlobalVar.studentList.get(i).parent2Email.equals("")) {//as long as one field is present,
                    hasExtraData = true;
                }

            }

        }

    }



    /**
     * Opens a date range picker within fixed bounds and preselects the last range. On confirm it
     * stores local-day bounds in rangeStart and endDate, saves them to preferences and updates the
     * range text.
     */
    public void showDateRangePicker() {
        // 1. Allowed range: from the start of 2023 to 180 days ahead
        long minAllowedDate = 1672615380000L;
        // 180 * 24 * 60 * 60 * 1000 = 15,552,000,000 ms; the L suffix keeps this product in long
        // arithmetic.
        long maxAllowedDate = System.currentTimeMillis() + (180L * 24 * 60 * 60 * 1000);

        // 2. Use the last selection, or default to today through the next day
        long defaultStart, defaultEnd;
        long now = System.currentTimeMillis();
        // One day is 86,400,000 ms, which still fits in an int.
        long day = 24 * 60 * 60 * 1000;

        defaultStart = rangeStart != 0 ? rangeStart : now;
        // The preset end must follow the start; otherwise it is the start plus one day.
        defaultEnd = endDate > defaultStart ? endDate : defaultStart + day;

        // 3. Calendar constraints
        CalendarConstraints constraints = new CalendarConstraints.Builder()
                .setStart(minAllowedDate)
                .setEnd(maxAllowedDate)
                .build();

        // 4. Build the picker
        MaterialDatePicker<Pair<Long, Long>> picker =
                MaterialDatePicker.Builder.dateRangePicker()
                        .setSelection(new Pair<>(defaultStart, defaultEnd))
                        .setTitleText(getString(2131887245))
                        .setCalendarConstraints(constraints)
                        .build();

        picker.show(getSupportFragmentManager(), "date");

        picker.addOnPositiveButtonClickListener(selection -> {
            TimeZone tz = TimeZone.getDefault();
            // MaterialDatePicker returns each selected day as UTC midnight, so the zone offset is
            // subtracted to land on local midnight, each end with the offset of its own day. In a
            // UTC+2 zone the offset is 7,200,000, so 7,200,000 ms is subtracted.

            DateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

            exportTime = selection.first - tz.getOffset(selection.first);
            rangeStart = exportTime;
            // commit writes synchronously, so the next onCreate reads the same range.
            prefsEditor.putLong("pdfReportStart", exportTime);
            prefsEditor.commit();

            // Adding one day minus 1 ms moves the end from local midnight to the last millisecond
            // of that day, so the inclusive filters keep the whole last day.
            lastSyncTime = selection.second - tz.getOffset(selection.second) + day - 1;
            endDate = lastSyncTime;
            prefsEditor.putLong("pdfReportEnd", lastSyncTime);
            prefsEditor.commit();
            Date start = new Date(exportTime);
            Date end = new Date(lastSyncTime);



            dateRangeView.setText(formatter.format(start) + " - " + formatter.format(end));
        });
    }

    /**
     * Shows the current class name; settings.classIndex must be a valid index into classList.
     */
    public void updateClassLabel() {
        classNameView.setText(globals.classList.get(globals.settings.classIndex).name);
    }

    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the title of the dialog
        builder.setTitle(title)

                // Set the message to be displayed in the dialog
                .setMessage(message)

                // Set whether the dialog is cancellable or not
                // If true, the dialog will be dismissed when the user touches outside the dialog
                .setCancelable(true)

                // Set the negative button text and its click listener
                .setNegativeButton(getString(2131886489), new DialogInterface.OnClickListener() {
                    // The empty handler is enough because clicking a dialog button dismisses the
                    // dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Create the AlertDialog object and show it
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Menu item ids are class indexes, so the click maps an item straight back to its class; the
     * choice changes only the label text.
     */
    public void showClassList(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        ArrayList<String> className2 = new ArrayList<>();

        for (int i = 0; i < globals.classList.size(); i++) {
            className2.add(globals.classList.get(i).name);
            // Adding each class name to the ArrayList
        }

        for (int i = 0; i < className2.size(); i++) {
            popup.getMenu().add(0, i, 0, className2.get(i));
            // Adding each class name to the menu
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                classNameView.setText(globals.classList.get(item.getItemId()).name);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Item ids 0, 1 and 2 map to "name", "id" and "both"; "both" reaches the branches that show
     * names and the id together.
     */
    public void showNameOptions(View view) {
        String[] labels = {getString(2131887505) , getString(2131887501), getString(2131887506)};

        // Create a PopupMenu and set its anchor view
        PopupMenu popupMenu = new PopupMenu(this, view);
        // Add the menu items
        for (int i = 0; i < 3; i++) {
            popupMenu.getMenu().add(0, i, 0, labels[i]);
        }

        // Set the menu item click listener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Handle the selected menu item
                int itemId = item.getItemId();
                if(itemId == 0)
                {displayMode="name";
                    nameTypeView.setText(getString(2131887505));}
                if(itemId == 1)
                {displayMode="id";
                    nameTypeView.setText(getString(2131887501));}
                if(itemId == 2)
                {
                    displayMode="both";
                    nameTypeView.setText(getString(2131887506));
                }
                // Save the chosen name type
                prefsEditor.putString("nameType", displayMode);
                // The mode is saved so that onCreate restores it next time.
                prefsEditor.commit();

                return true;
            }
        });

        // Show the popup menu
        popupMenu.show();
    }

    /**
     * Item ids are indexes into reportNames; the chosen text goes into exportName, which
     * generateReport compares against the same strings.
     */
    public void showReportList(View view) {
        String[] reportNames = {getString(2131887372), getString(2131886333), getString(2131887017),
                getString(2131886217),  getString(2131887015), getString(2131886870), getString(2131887384), getString(2131887024), getString(2131887018)};

        PopupMenu popop = new PopupMenu(this, view);

        for (int i = 0; i < 9; i++) {
            popop.getMenu().add(0, i, 0, reportNames[i]);
            // Adding each report name to the menu
        }

        popop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                reportTypeView.setText(reportNames[itemId]);
                exportName = reportNames[item.getItemId()];

                // The first and eighth reports do not use a date range
                if(itemId==0 || itemId==7){
                    dateSection.setVisibility(View.GONE);
                }
                else
                {
                    dateSection.setVisibility(View.VISIBLE);
                }
                reportTypeView.setTextColor(ContextCompat.getColor(PDFTextReports.this, 2131099760));
                return true;
            }
        });
        popop.show();
    }

    /**
     * Writes student contact data and the optional notes and parent columns, following the flags
     * from updateDataFlags, and shares the file. displayMode is not used here.
     */
    public void exportCsv4() {
        StringBuilder builder1 = new StringBuilder();

        // Add headers
        builder1.append(getString(2131887379) + "\n");
        builder1.append(globals.classList.get(globals.settings.classIndex).name + "\n\n");
        builder1.append(getString(2131886604));
        builder1.append("," + getString(2131886774));
        builder1.append("," + getString(2131886525));
        builder1.append("," + getString(2131887064));
        // Optional header columns appear under the same flags and in the same order as the row
        // fields below.
        if (hasStudentNames == true) {
            builder1.append("," + getString(2131886120));
        }
        if (hasCommentData == true) {
            builder1.append("," + getString(2131887042));
            builder1.append("," + getString(2131887064));
            builder1.append("," + getString(2131887064));
            builder1.append("," + getString(2131886525));
        }

        if (hasExtraData == true) {
            builder1.append("," + getString(2131887043));
            builder1.append("," + getString(2131887064));
            builder1.append("," + getString(2131887064));
            builder1.append("," + getString(2131886525));
        }
        builder1.append("\n");

        // Insert data into CSV

        for (int i = 0; i < globals.studentList.size(); i++) {
            // Each row starts with last name, then first name, then email and phone.
            builder1.append(globals.studentList.get(i).lastName + "," + globals.studentList.get(i).firstName);
            builder1.append("," + globals.studentList.get(i).email);
            builder1.append("," + globals.studentList.get(i).phone);

            if (hasStudentNames == true) {
                // Notes are quoted, with newlines replaced by spaces, so each student stays on one
                // line.
                builder1.append(",\"" + globals.studentList.get(i).notes.replace("\n", " ") + "\"");
            }
            if (hasCommentData == true) {
                builder1.append("," + globals.studentList.get(i).parent1Name);
                builder1.append("," + globals.studentList.get(i).parent1Phone1 + "," + globals.studentList.get(i).parent1Phone2);
                builder1.append("," + globals.studentList.get(i).parent1Email);
            }
            if (hasExtraData == true) {
                builder1.append("," + globals.studentList.get(i).parent2Name);
                builder1.append("," + globals.studentList.get(i).parent2Phone1 + "," + globals.studentList.get(i).parent2Phone2);
                // The parent 2 block ends with a trailing comma.
                builder1.append("," + globals.studentList.get(i).parent2Email + ",");
            }
            builder1.append(("\n"));
        }

        //Generate CSV file
        String cName = globals.classList.get(globals.settings.classIndex).name;
        // Reserved characters in the file name become spaces.
        cName = cName.replaceAll("[\\\\/?:\"*><|]", " ");
        File csvFile = new File(getExternalFilesDir(null) + "/CSVExport/" + cName + "_" + getString(2131887379) + ".csv");
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(csvFile));
            bw.write(builder1.toString());
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));


        Uri shareUri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider", csvFile);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, globals.classList.get(globals.settings.classIndex).name + " " + getString(2131887379));
        intent.putExtra(Intent.EXTRA_TEXT, getString(2131886693) +  "\n\n" + currentDateandTime);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        intent.setType("text/csv");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(2131887247)));

    }

    /**
     * Renders buildContactListHtml offscreen and writes it with the same rescale-once and open
     * steps as the other picture-listener writers; updateDataFlags must run first.
     */
    public void exportPdf() {
        String cName = globals.classList.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");

        String path = getExternalFilesDir(null) + "/PDF/" + cName + "_Student_Info.pdf";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        WebView webView = new WebView(this);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, buildContactListHtml(), "text/html", "utf-8", null);
        webView.layout(0, 0, 1000, 1400);


        // Wait for the page to render; rescale once if it is taller than one page, then write the PDF
        webView.setPictureListener(new WebView.PictureListener() {
            boolean rescaled = false;
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    if (view.getContentHeight() > 1400 && rescaled == false) {
                        // The flag is set before rescaling, so the next finished picture goes to
                        // the write branch.
                        rescaled = true; // rescale only once
                        webView.invalidate();
                        // Example: 3500 pixels tall gives 1400 * 100 / 3500 - 1 = 39 percent.
                        webView.setInitialScale(
                                (int) ((1400 * 100 / view.getContentHeight()) - 1));

                        webView.getSettings().setLoadWithOverviewMode(false);
                        webView.getSettings().setUseWideViewPort(false);
                    } else {
                        view.setPictureListener(null);

                        PdfExporter.writeWebViewToPdf(PDFTextReports.this, webView, getExternalFilesDir(null),
                                "/PDF/" + cName + "_Student_Info.pdf", false,
                                new PdfExporter.PdfExportCallback() {
                                    @Override public void onSuccess(String absolutePath) {
                                        Uri shareUri = FileProvider.getUriForFile(PDFTextReports.this,
                                                getApplicationContext().getPackageName() + ".provider",
                                                file);

                                        checkDocsApp();

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(shareUri, "application/pdf");
                                        if (useDocsApp) {
                                            intent.setPackage("com.google.android.apps.docs");
                                        }
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        PdfExporter.viewPdf(PDFTextReports.this, intent);
                                    }
                                    @Override public void onFailure() { }
                                });

                    }
                }
            }

        });
    }
}
