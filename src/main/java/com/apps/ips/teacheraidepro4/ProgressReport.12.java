package com.apps.ips.teacheraidepro4;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.common.io.BaseEncoding;
import g.b_2;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import app.model.AttendanceCode;
import model.DateFormatter;
import app.model.GradeCalculator;
import app.model.StudentNotes;

/**
 * Builds one student's HTML progress report from GlobalVar data and the fields below, which must
 * be filled before buildReport runs. The per-record arrays have 200 slots and the per-category
 * arrays have 50, so larger lists fail with an index error.
 */
public class ProgressReport extends b_2 {

    public String headerText = "";
    public String html;
    public int selectedIndex;

    public boolean includeCharts;
    public boolean includeAttendance;
    public boolean hasAttendance;
    public boolean hasAssignments;
    public boolean includeDescription;
    public boolean colorCodes;
    public boolean hasComments;
    public boolean active;
    public boolean showCodeLegend;
    public boolean weightedCategories;
    public String attendancePercentSymbol;

    public StudentNotes currentEntry;

    public LinearLayout barLayouts[] = new LinearLayout[200];
    public TextView dateLabels[] = new TextView[200];
    // Attendance codes and remarks per attendance record
    public String groupNames[] = new String[200];
    /**
     * Indexed by attendance record position, in step with groupNames and
     * GlobalVar.attendanceRecords.
     */
    public String remarks[] = new String[200];

    // Assignment data used for report tables
    public String courseNames[] = new String[200];
    public String comments[] = new String[200];
    /**
     * earnedPoints, maxScores and labels are indexed by category position in the current class. An
     * empty label makes the category cell show N/A.
     */
    public double earnedPoints[] = new double[50];
    public double maxScores[] = new double[50];
    public String labels[] = new String[50];
    /**
     * Font colors for journal entries flagged "P" and "N" when colorCodes is set.
     */
    public String positiveColor = "#3D8E25";
    public String negativeColor = "#B14143";
    public boolean calculating = false;

    // Date range of the report, used unless periodFilter is "All"
    public long rangeStart = 0L;
    /**
     * Both bounds are inclusive and in milliseconds, the same unit as the journal timestamps after
     * they are multiplied by 1000.
     */
    public long rangeEnd = 0L;
    /**
     * Must not be null, since equals is called on it. The value "All" skips every range check.
     */
    public String periodFilter;

    public Animation animation;

    /**
     * Builds the HTML progress report for a single student: header with logo and photo,
     * charts, attendance calendar and remarks, grades and journal entries within the
     * selected date range. The resulting HTML is stored in html.
     *
     * @param position Selected student index in the student list
     */
    public void buildReport(final int position) {

        // Set first, because the grade calculations below read selectedIndex rather than position.
        selectedIndex = position;
        loadReportData();

        // Check if any attendance records fall within the selected date range
        boolean hasAttendanceInRange = false;
        for (int i = 0; i < GlobalVar.attendanceRecords.size(); i++) {
            if (periodFilter.equals("All") || (GlobalVar.attendanceRecords.get(i).date >= rangeStart && GlobalVar.attendanceRecords.get(i).date <= rangeEnd)) {
                hasAttendanceInRange = true;
            }
        }

        // Check if any assignments fall within the selected date range
        boolean hasAssignmentsInRange = false;
        for (int i = 0; i < GlobalVar.assignments.size(); i++) {
            if (periodFilter.equals("All") || (GlobalVar.assignments.get(i).date >= rangeStart && GlobalVar.assignments.get(i).date <= rangeEnd)) {
                hasAssignmentsInRange = true;
            }
        }

        // Header (student name and date)
        DateFormatter formatter = new DateFormatter();
        String currentDate = formatter.getMonthName(this, System.currentTimeMillis()) + " " +
                formatter.getDayOfMonthText(this, System.currentTimeMillis());

        StringBuilder dash = new StringBuilder();

        // With a logo, the logo and the header lines share one table row. Without one, only the
        // header lines are written.
        File file = new File(getExternalFilesDir(null) + "/Logo.png");
        if (file.exists()) {
            Bitmap bitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // The logo is shown 50 px high, and its width keeps the aspect ratio. For example, a
            // 400x200 logo gives width 100.
            int height = 50;
            int width = (bitmap.getWidth() * 50) / bitmap.getHeight();
            // The bitmap is encoded at four times the displayed size (400x200 in the example),
            // while the img tag still shows 100x50.
            bitmap = Bitmap.createScaledBitmap(bitmap, width * 4, height * 4, true);

            // Convert bitmap to base64 PNG for embedding into HTML
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos2);
            byte[] imageBytes2 = baos2.toByteArray();
            String finalBitmap2 = BaseEncoding.base64().encode(imageBytes2);

            dash.append("<TABLE BORDER=\"0\">");
            dash.append("<TR>");
            dash.append("<TD>");
            dash.append("<img src=\"data:image/png;base64," + finalBitmap2 + "\" width=\"" + width + "\" height=\"50\"></TD>");
            if (!headerText.equals("")) {
                dash.append("<TD>");
                dash.append("<I>");
                dash.append("<FONT SIZE=2>");
                // "#!" separates header lines and "*!" stands for a comma inside a line. For
                // example, "Room 5#!Smith*! J." gives two lines, "Room 5" and "Smith, J.".
                String[] ht = headerText.split("#!");
                for (int i = 0; i < ht.length; i++) {
                    String h = ht[i];
                    h = h.replace("*!", ",");
                    dash.append(h + "<BR>");
                }
                dash.append("</I>");
                dash.append("</TD>");
            }
            dash.append("</TR>");
            dash.append("</TABLE>");
            dash.append("<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                String[] ht = headerText.split("#!");
                for (int i = 0; i < ht.length; i++) {
                    String h = ht[i];
                    h = h.replace("*!", ",");
                    dash.append(h + "<BR>");
                }
                dash.append("<BR><BR>");
            }
        }

        String photoFile = GlobalVar.students.get(position).id + ".jpg";
        File file2 = new File(getExternalFilesDir(null) + "/Photos/" + photoFile);
        if (file2.exists()) {
            // The photo is laid out in an offscreen 50x50 view so that getDrawingCache can return
            // it as a bitmap for PNG encoding.
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setBackgroundColor(Color.WHITE);
            ImageView image = new ImageView(this);

            // Thumbnail of the student photo
            Bitmap bitmapthumb = new BitmapDrawable(getResources(),
                    getExternalFilesDir(null) + "/Photos/" + photoFile).getBitmap();
            bitmapthumb = ThumbnailUtils.extractThumbnail(bitmapthumb, 50, 50);
            G.c_2 roundedBitmapDrawable = G.d_2.a(getResources(), bitmapthumb);
            roundedBitmapDrawable.f(true);
            image.setImageDrawable(roundedBitmapDrawable);

            frameLayout.addView(image);
            frameLayout.measure(50, 50);
            frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), frameLayout.getMeasuredHeight());
            frameLayout.setDrawingCacheEnabled(true);

            Bitmap bitmap = frameLayout.getDrawingCache();

            // Convert bitmap to base64 PNG for embedding into HTML
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos2);
            byte[] imageBytes2 = baos2.toByteArray();
            String finalBitmap2 = BaseEncoding.base64().encode(imageBytes2);

            dash.append("<TABLE BORDER=\"0\">");
            dash.append("<TR>");
            dash.append("<TD>");
            dash.append("<img src=\"data:image/png;base64," + finalBitmap2 + "\" width=\"50\" height=\"50\"></TD>");
            dash.append("<TD align=\"center\">");
            dash.append("<FONT SIZE=2>");
            dash.append(GlobalVar.students.get(position).firstName + " " +
                    GlobalVar.students.get(position).lastName + ":&nbsp&nbsp" +
                    GlobalVar.classes.get(GlobalVar.settings.classIndex).name + "<BR>");
            dash.append("&nbsp&nbsp&nbsp&nbsp" + currentDate + "</FONT>");
            dash.append("</TD>");
            dash.append("</TR>");
            dash.append("</TABLE><BR>");
        } else {
            dash.append(GlobalVar.students.get(position).firstName + " " +
                    GlobalVar.students.get(position).lastName + ":&nbsp&nbsp" +
                    GlobalVar.classes.get(GlobalVar.settings.classIndex).name + "<BR>");
            dash.append("<FONT SIZE=2>" + "&nbsp&nbsp&nbsp&nbsp" + currentDate + "</FONT>" +"<BR><BR>");
        }

        if (includeCharts && (hasAttendanceInRange || hasAssignmentsInRange)) {
            dash.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");

            dash.append("<TR>");

            if (hasAttendanceInRange) {
                Bitmap myBitmapp = createCategoryChart();

                // Convert chart bitmap to base64 PNG for embedding into HTML
                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                myBitmapp.compress(Bitmap.CompressFormat.PNG, 100, baos1);
                byte[] imageBytes1 = baos1.toByteArray();
                String finalBitmap1 = BaseEncoding.base64().encode(imageBytes1);
                dash.append("<TD>");
                // Multiplying before dividing keeps the aspect ratio at width 300 without losing
                // the fraction early. For example, a 600x400 chart gives height 200.
                dash.append("<img src=" + "'data:image/png;base64," + finalBitmap1 + "' width=\"300\"" + " height=\"" + 300 * myBitmapp.getHeight() / myBitmapp.getWidth() + "\"></TD>");
            }

            if (hasAssignmentsInRange) {
                Bitmap myBitmapp1 = createScoreChart();

                // Convert chart bitmap to base64 PNG for embedding into HTML
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                myBitmapp1.compress(Bitmap.CompressFormat.PNG, 100, baos2);
                byte[] imageBytes1 = baos2.toByteArray();
                String finalBitmap1 = BaseEncoding.base64().encode(imageBytes1);
                dash.append("<TD>");
                dash.append("<img src=" + "'data:image/png;base64," + finalBitmap1 + "' width=\"300\"" + " height=\"" + 300 * myBitmapp1.getHeight() / myBitmapp1.getWidth() + "\"></TD>");
            }
            dash.append("</TR>");
            dash.append("</TABLE>"+"<BR>");
        }

        if (hasAttendanceInRange) {

            if (includeAttendance) {

                if (showCodeLegend) { // Legend of the attendance codes used in the range

                    // Track which attendance codes actually exist within the date range
                    boolean[] valid = new boolean[GlobalVar.attendanceCodes.size()];
                    // This counts every in-range record with a known code, not distinct codes, and
                    // the count becomes the header COLSPAN. One code used on 5 days adds 5.
                    int filterReq = 0;
                    for (int i = 0; i < GlobalVar.attendanceRecords.size(); i++) {
                        if (periodFilter.equals("All") || (GlobalVar.attendanceRecords.get(i).date >= rangeStart && GlobalVar.attendanceRecords.get(i).date <= rangeEnd)) {
                            for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {
                                // groupNames is read by record index i, so it must follow the
                                // order of GlobalVar.attendanceRecords.
                                if (groupNames[i].equals(GlobalVar.attendanceCodes.get(j).code)) {
                                    valid[j] = true;
                                    filterReq++;
                                }
                            }
                        }
                    }

                    dash.append("<TABLE BORDER=\"0\" cellpadding=\"4\" " + "style=\"border-collapse:collapse;\">");
                    dash.append("<TH class=\"roundLR\" BGCOLOR=\"#0F73C6\" " + "COLSPAN=\"" + filterReq + "\">");
                    dash.append("<FONT SIZE=1>");
                    dash.append(getString(R.string.grade_color_textview));
                    dash.append("</FONT>");
                    dash.append("</TH><TR>");

                    int f = 0;
                    for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {
                        if (valid[j]) {
                            // Only the first legend cell opens a row. Later cells are appended to
                            // it.
                            if (f == 0) {
                                dash.append("<TR><TD " + "BGCOLOR=\"#EBEBEB\"" + ">");
                                dash.append("<FONT SIZE=1>");
                                dash.append(GlobalVar.attendanceCodes.get(j).code + " - " + GlobalVar.attendanceCodes.get(j).description + "</FONT>");
                                dash.append("</TD>");
                            } else {
                                dash.append("<TD " + "BGCOLOR=\"#EBEBEB\"" + ">");
                                dash.append("<FONT SIZE=1>");
                                dash.append(GlobalVar.attendanceCodes.get(j).code + " - " + GlobalVar.attendanceCodes.get(j).description + "</FONT>");
                                dash.append("</TD>");
                            }
                            f++;
                        }
                    }
                    dash.append("<TR>");
                    dash.append("</TABLE>"+"<BR>");
                }

                // Build calendar-style attendance table (a new table once more than 30 days are shown)
                String span = "";      // month header cells
                String dates = "";     // day header cells of the finished months
                String value = "";     // code cells of the finished months
                String merged = "";    // day header cells of the current month
                String days = "";      // code cells of the current month
                String monthName = "";
                // t is the month number of the month being collected. filterReq counts in-range
                // records seen so far. fromI1 is the record index where the current month began.
                // totalReq counts the days already placed in the pending table.
                int t = 0;
                int filterReq = 0;
                int fromI1 = 0;
                int totalReq = 0;
                // Day cells are grouped by month. Finished months are held in span, dates and
                // value until adding one more month would exceed 30 days, and then the held months
                // are written as one table. The current month builds up in merged and days.
                for (int i = 0; i < GlobalVar.attendanceRecords.size(); i++) {
                    if (periodFilter.equals("All") || (GlobalVar.attendanceRecords.get(i).date >= rangeStart && GlobalVar.attendanceRecords.get(i).date <= rangeEnd)) {
                        int monthNumber = formatter.getMonthNumber(this, GlobalVar.attendanceRecords.get(i).date);
                        String rowCells;
                        // The first in-range record opens the first month. The heading label is
                        // written once, here, before any table.
                        if (filterReq == 0) {
                            monthName = formatter.getMonthName(this, GlobalVar.attendanceRecords.get(i).date);
                            String dayText = formatter.getDayOfMonthText(this, GlobalVar.attendanceRecords.get(i).date);
                            dash.append("<FONT SIZE=2>" + getString(2131886214) + "</FONT><BR>");
                            merged = "<TR><TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + dayText + "&nbsp</B></TD>";

                            // Only this branch begins the row with "<TR>". The colored and plain
                            // branches begin with a bare cell.
                            if (groupNames[i].equals("")) {
                                rowCells = "<TR><TD>" + "<FONT SIZE=2>" + "&nbsp</TD>";
                            } else if (colorCodes) { // Color-code attendance cells
                                String code = groupNames[i];
                                List<AttendanceCode> items = GlobalVar.attendanceCodes.stream().filter(name -> name.code.equals(code)).collect(Collectors.toList());
                                rowCells = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + (items.size() > 0 ? "#" + items.get(0).color : "BGCOLOR=\"#EBEBEB\"") + "\">" + groupNames[i] + "</TD>";
                            } else {
                                days = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + groupNames[i] + "</TD>";
                                rowCells = days;
                            }
                            // Remembers the first month so that a later change of month number can
                            // be detected.
                            t = monthNumber;
                        } else {
                            // Takes the current month's cells before days is overwritten below for
                            // the new month.
                            rowCells = days;
                        }

                        // A change of month number closes the current month. Years are not
                        // compared, only month numbers.
                        if (filterReq != 0 && monthNumber != t) {
                            // The colspan is the distance in record indices since the month began.
                            // For example, a month starting at index 3 and closing at index 11
                            // gets colspan 8.
                            int totalReq1 = i - fromI1;
                            String dates1 = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + totalReq1 + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + monthName + "</th>";
                            totalReq = totalReq + totalReq1;
                            // For example, months of 20 and 15 days: the first close leaves
                            // totalReq at 20 and is kept. The second close makes it 35, so the
                            // first month is written on its own and the 15-day month starts the
                            // next table.
                            if (totalReq > 30) { // Render finished months and start a new table if exceeding 30 days
                                dash.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + span + "<TR>" + dates + "</TR>" + value + "</TR>" + "</TABLE>"+"<BR>");
                                // The month just closed becomes the start of the next table, so
                                // totalReq restarts at its own size.
                                span = dates1;
                                totalReq = totalReq1;
                            } else {
                                span += dates1;
                                // Under the limit, the closed month is appended after the months
                                // already held, for both the header row and the code row.
                                merged = dates + merged;
                                rowCells = value + rowCells;
                            }

                            monthName = formatter.getMonthName(this, GlobalVar.attendanceRecords.get(i).date);
                            String dayCell = "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + formatter.getDayOfMonthText(this, GlobalVar.attendanceRecords.get(i).date) + "&nbsp</B></TD>";

                            if (groupNames[i].equals("")) {
                                days = "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>&nbsp</TD>";
                            } else if (colorCodes) {
                                String code = groupNames[i];
                                List<AttendanceCode> items = GlobalVar.attendanceCodes.stream().filter(name -> name.code.equals(code)).collect(Collectors.toList());
                                days = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + (items.size() > 0 ? "#" + items.get(0).color : "BGCOLOR=\"#EBEBEB\"") + "\">" + groupNames[i] + "</TD>";
                            } else {
                                days = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + groupNames[i] + "</TD>";
                            }

                            // From here on, the new record is the first day of a new current
                            // month.
                            fromI1 = i;
                            t = monthNumber;
                            dates = merged;
                            merged = dayCell;
                            value = rowCells;
                        } else if (filterReq > 0) {
                            monthName = formatter.getMonthName(this, GlobalVar.attendanceRecords.get(i).date);
                            merged = merged + "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + formatter.getDayOfMonthText(this, GlobalVar.attendanceRecords.get(i).date) + "&nbsp</B></TD>";

                            if (groupNames[i].equals("")) {
                                days = rowCells + "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>&nbsp</TD>";
                            } else if (colorCodes) {
                                String code = groupNames[i];
                                List<AttendanceCode> items = GlobalVar.attendanceCodes.stream().filter(name -> name.code.equals(code)).collect(Collectors.toList());
                                days = rowCells + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + (items.size() > 0 ? "#" + items.get(0).color : "BGCOLOR=\"#EBEBEB\"") + "\">" + groupNames[i] + "</TD>";
                            } else {
                                days = rowCells + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + groupNames[i] + "</TD>";
                            }
                        } else {
                            // For the first in-range record, its cell becomes the start of the
                            // current month's code row.
                            days = rowCells;
                        }
                        // Counts only in-range records, so it stays 0 until the first one is
                        // found.
                        filterReq++;
                    }
                }
                // The last month is never closed inside the loop, so its size is taken from the
                // in-range count minus the index where it began.
                int totalReq1 = filterReq - fromI1;
                String dates1 = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + totalReq1 + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" + monthName + "</th>";
                totalReq = totalReq + totalReq1;
                // If the last month pushes the total over 30, the held months and the last month
                // go into two separate tables. Otherwise everything goes into one table.
                if (totalReq > 30) { // Render finished months and the last month in separate tables
                    dash.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + span + "<TR>" + dates + "</TR>" + value + "</TR>" + "</TABLE>"+"<BR>");
                    dash.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + dates1 + "<TR>" + merged + "</TR>" + days + "</TR>" + "</TABLE>"+"<BR>");
                } else {
                    span += dates1;
                    dates += merged;
                    value += days;
                    dash.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + span + "<TR>" + dates + "</TR>" + value + "</TR>" + "</TABLE>"+"<BR>");
                }

                // Remarks for attendance events within the selected date range
                boolean exists = false;
                for (int i = 0; i < GlobalVar.attendanceRecords.size(); i++) {
                    if (periodFilter.equals("All") || (GlobalVar.attendanceRecords.get(i).date >= rangeStart && GlobalVar.attendanceRecords.get(i).date <= rangeEnd)) {
                        // remarks is indexed like groupNames, by attendance record position.
                        if (!remarks[i].equals("")) {
                            exists = true;
                        }
                    }
                }
                if (exists) {
                    String v1 = "<TABLE BORDER=\"0\" cellpadding=\"2\" " +
                            "style=\"border-collapse:collapse;\">" +
                            "<TR>" +
                            "<Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\">" +
                            "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + "2" + ">&nbsp" +
                            getString(R.string.date_default_textview) + "&nbsp</B></Th>";
                    String v2 = v1 + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" +
                            "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + "2" + ">&nbsp" +
                            getString(R.string.remarks_textview) + "&nbsp<B></Th></TR>" ;
                    int l = 0;
                    for (int i = 0; i < GlobalVar.attendanceRecords.size(); i++) {
                        if (periodFilter.equals("All") || (GlobalVar.attendanceRecords.get(i).date >= rangeStart && GlobalVar.attendanceRecords.get(i).date <= rangeEnd)) {
                            if (!remarks[i].equals("")) {
                                String v3;
                                // l counts only the rows written, so the stripes alternate over
                                // visible rows rather than over all records.
                                if (l % 2 == 0) {
                                    v3 = "BGCOLOR=\"#F5F5F5\"";
                                } else {
                                    v3 = "BGCOLOR=\"#EBEBEB\"";
                                }
                                String v4 = formatter.getMonthName(this, GlobalVar.attendanceRecords.get(i).date) + " " + formatter.getDayOfMonthText(this, GlobalVar.attendanceRecords.get(i).date);
                                String v5 = v2 + "<TR " + v3 + ">" + "<TD>" + "<FONT SIZE=" + "2" + ">" + "&nbsp" + v4 + "&nbsp&nbsp</TD>";
                                v2 = v5 + "<TD>" + "<FONT SIZE=" + "2" + ">" + "&nbsp" + remarks[i] + "</TD></TR>";
                                l++;
                            }
                        }
                    }
                    String v9 = v2 + "</TABLE>";
                    dash.append(v9+"<BR>");
                }
            }
        }
        if (hasAssignmentsInRange && hasAssignments) {

            // Calculate average and weight for assignments
            GradeCalculator gradeCalc = new GradeCalculator();
            // computeItemPercent returns -1 when the report_graded text is to be shown instead of
            // a percentage.
            double average = gradeCalc.computeItemPercent(selectedIndex);
            String weight = "";
            if (!weightedCategories) {
                weight =  gradeCalc.getItemScoreRatio(selectedIndex);
            }
            String a2;
            // The per-category table is built only when hasAttendance is set and the current class
            // has at least one category. Otherwise a single grade line is written.
            if (hasAttendance && GlobalVar.classes.get(GlobalVar.settings.classIndex).categories.size() > 0) { //are categories added?

                /*
                 if categories exist, Class summary displayed as follows:
                |  Class  |  Cat1  |  Cat2  |   ...   |  Catn  |
                | Grade % |  %1    |  %2    |   ...   |  %n    |
                 */

                a2 = "<TABLE BORDER=\"0\" BGCOLOR=\"#FAFAFA\" cellpadding=\"" + (4) + "\" style=\"border-collapse:collapse;\">";
                a2 += "<TR>";
                a2 += "<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">" +
                        "<FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" +
                        getString(R.string.grade_scale_textview) + "</Th>";

                for (int i=0; i < GlobalVar.classes.get(GlobalVar.settings.classIndex).categories.size(); i++){
                    // Only the last header cell gets the roundRight class.
                    if (i < GlobalVar.classes.get(GlobalVar.settings.classIndex).categories.size()-1) {
                        if (weightedCategories) {
                            a2 = a2 + "<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" +
                                    GlobalVar.classes.get(GlobalVar.settings.classIndex).categories.get(i).name + "<BR>(" +
                                    GlobalVar.classes.get(GlobalVar.settings.classIndex).categories.get(i).weight + "%)" + "</Th>";
                        } else {
                            a2 = a2 + "<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" +
                                    GlobalVar.classes.get(GlobalVar.settings.classIndex).categories.get(i).name + "</Th>";
                        }
                    }
                    else{
                        if (weightedCategories) {
                            a2 = a2 + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" +
                                    "<FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" +
                                    GlobalVar.classes.get(GlobalVar.settings.classIndex).categories.get(i).name + "<BR>(" +
                                    GlobalVar.classes.get(GlobalVar.settings.classIndex).categories.get(i).weight + "%)" + "</TH>";
                        } else {
                            a2 = a2 + "<TH class=\"roundRight\"" +
                                    "BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" +
                                    GlobalVar.classes.get(GlobalVar.settings.classIndex).categories.get(i).name + "</TH>";
                        }
                    }
                }

                a2 = a2 + "</TR><TR>";

                if (average == -1) {
                    a2 = a2 + "<TR><TD BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + "><B>" +
                            getString(R.string.report_graded_textview) + "</B>" + "</TD>";
                } else {
                    if (hasComments) {
                        String gradeLabel = gradeCalc.getBandLabel(average);
                        if (!weightedCategories) {
                            gradeLabel = gradeLabel + "  , " + formatDouble(average) + "%&nbsp&nbsp(" + weight + ")";
                        } else {
                            gradeLabel = gradeLabel + "  , " + formatDouble(average) + "%";
                        }
                        a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" + gradeLabel;
                    } else {
                        String gradeLabel = formatDouble(average) + "%" ;
                        if (!weightedCategories){
                            gradeLabel = formatDouble(average) + "%&nbsp&nbsp(" + weight + ")";
                        }
                        a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" + gradeLabel;
                    }
                }
                // One cell per category, in the same order as the header cells above.
                for (int i=0; i < GlobalVar.classes.get(GlobalVar.settings.classIndex).categories.size(); i++) {
                    if (labels[i].equals("")) {
                        a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" +
                                "N/A</TD>";
                    } else {
                        if (weightedCategories) {
                            // Weighted cells show earned points scaled to the category weight. For
                            // example, weight 40 with 18 of 20 points shows 36/40.
                            int cateWeight = GlobalVar.classes.get(GlobalVar.settings.classIndex).categories.get(i).weight.intValue();
                            a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" +
                                    formatDouble(cateWeight * earnedPoints[i] / maxScores[i]) + "/" +
                                    cateWeight + "<BR>" + labels[i] + "</TD>";
                        } else {
                            a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" +
                                    formatDouble(earnedPoints[i]) + "/" +
                                    formatFloat((float) maxScores[i]) + "<BR>" +
                                    labels[i] + "</TD>";
                        }
                    }
                }
                a2 = a2 + "</TR>";
                a2 = a2 + "</TABLE>"+"<BR>";
            } else {
            /*
            | Class Grade Average:|   Grade  |
            -------------------------------------
             */

                a2 = "";
                if (average == -1) {
                    a2 = a2 + "<FONT SIZE=" + "2" + ">" +  getString(R.string.report_graded_textview)
                            + " </FONT><BR>";
                } else {
                    if (hasComments) {
                        String gradeLabel = gradeCalc.getBandLabel(average);
                        if (!weightedCategories) {
                            gradeLabel = gradeLabel + "  , " + formatDouble(average) + "%&nbsp&nbsp(" + weight + ")";
                        } else {
                            gradeLabel = gradeLabel + "  , " + formatDouble(average) + "%";
                        }
                        a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" +
                                getString(R.string.report_scores_textview) + ": "  + gradeLabel + "</TD>";
                    } else {
                        String gradeLabel = formatDouble(average) + "%"  ;
                        if (!weightedCategories){
                            gradeLabel = formatDouble(average) + "%&nbsp&nbsp(" + weight + ")";
                        }
                        a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">"+
                                getString(R.string.report_scores_textview) + ": "  + gradeLabel + "</TD>";
                    }
                }
            }

            /*
            | Date |  Assignment   | Grade |  Remarks  |
            ------------------------------------------
             */

            boolean exists = false;
            for (int i = 0; i < GlobalVar.assignments.size(); i++){
                if (periodFilter.equals("All") || (GlobalVar.assignments.get(i).date >= rangeStart && GlobalVar.assignments.get(i).date <= rangeEnd)) {
                    if (!comments[i].equals("")){
                        exists = true;
                    }
                }
            }
            int x = 0;
            // The remarks column, and its extra header span, appears only when at least one
            // in-range assignment has a comment.
            if (exists){ // Include assignment remarks column if at least one entry exists
                x = 4;
            }
            else{
                x = 3;
            }

            String v1 = a2 + "<TABLE BORDER=\"0\" cellpadding=\"" + 4 + "\" " +
                    "style=\"border-collapse:collapse; width:100%\"><TR>" +
                    "<TH class=\"roundLR\" BGCOLOR=\"#0F73C6\" COLSPAN=\"" + x + "\">" +
                    getString(R.string.imported_gradebook_results) + "</TH></TR>";
            String d;
            String c;
            String b;
            String a;

            if (!exists) {

                // Each set of widths adds up to 100%: 20+45+35 for three columns, and 15+30+25+30
                // for four.
                a = "width=\"20%\""; //date
                b = "width=\"45%\""; //description
                c = "width=\"35%\""; //grade
                d = "";

            } else {

                a = "width=\"15%\"";
                b = "width=\"30%\"";
                c = "width=\"25%\"";
                d = "width=\"30%\"";
            }
            int m = 0;
            for (int i = 0; i < GlobalVar.assignments.size(); i++) {
                String s;
                // m is raised only for rows that are written, so the stripes follow visible rows.
                if(m%2 == 0) {
                    s = "BGCOLOR=\"#F5F5F5\"";
                } else {
                    s = "BGCOLOR=\"#EBEBEB\"";
                }
                //Include only assignments that fall within specified time frame
                if (periodFilter.equals("All") || GlobalVar.assignments.get(i).date >= rangeStart && GlobalVar.assignments.get(i).date <= rangeEnd && m < 200) {
                    String currentDate1 = formatter.getMonthName(this, GlobalVar.assignments.get(i).date) + " " + formatter.getDayOfMonthText(this, GlobalVar.assignments.get(i).date); //Date of assignment added
                    String v3 = v1 + "<TR " + s + ">" + "<TD valign=\"top\" " + a + ">" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" + currentDate1 + "&nbsp&nbsp</TD>";
                    String desc = "<B>&nbsp&nbsp" + GlobalVar.assignments.get(i).name + "&nbsp&nbsp</B>"; //Assignment name included
                    if (hasAttendance){
                        if (!GlobalVar.assignments.get(i).category.equals("")) {
                            desc = desc + "<BR>&nbsp&nbsp&nbsp&nbsp" + GlobalVar.assignments.get(i).category;
                        } else {
                            desc += "<BR><COLOR=\"#F44336)\">&nbsp&nbsp" + getString(R.string.uncategorized_selector);
                        }
                    }
                    if (includeDescription) {
                        if (!GlobalVar.assignments.get(i).description.equals("")) {
                            desc = desc + "<BR>" + "<FONT SIZE = \"1\"><I>" +
                                    GlobalVar.assignments.get(i).description.replace("\n", "<BR>") +
                                    "&nbsp&nbsp</font></I>"; //Assignment description added
                        }
                    }
                    String v5 = v3 + "<TD " + b + ">" + desc +  "</TD>";

                    GradeCalculator scoreCalc = new GradeCalculator();
                    // courseNames and comments are read by assignment index i, so they must follow
                    // the order of GlobalVar.assignments.
                    String scorePercent = scoreCalc.getDisplayScore(this, courseNames[i]);
                    // Masking with 0xFFFFFF drops the alpha byte, giving six hex digits. For
                    // example, 0xFF3D8E25 becomes "#3D8E25".
                    String assignmentColor = String.format("#%06X",(0xFFFFFF & scoreCalc.getScoreColor(this, courseNames[i], (int) GlobalVar.assignments.get(i).points)));
                    String v6;
                    if(scorePercent.equals("")){
                        // No score assigned - display blank grade cell
                        v6 = v5 + "<TD " + c + ">" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp&nbsp&nbsp"  + "</TD>";
                    } else{
                        try {
                            if (colorCodes) { // Score with color coding
                                v6 = v5 + "<TD align=\"center\"" + c + ">" + "<FONT SIZE=" + "2" + " FONT COLOR = \"" + assignmentColor + "\">" + "&nbsp&nbsp"+ scorePercent + " / " + (int) (GlobalVar.assignments.get(i).points) + "&nbsp&nbsp" + "</TD>";
                            } else {
                                v6 = v5 + "<TD align=\"center\"" + c + ">" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp"+ scorePercent + " / " + (int) (GlobalVar.assignments.get(i).points) + "&nbsp&nbsp" + "</TD>";
                            }
                        } catch (NumberFormatException e){
                            if (colorCodes) {
                                v6 = v5 + "<TD align=\"center\"" + c + ">" + "FONT SIZE=" + "2" + " FONT COLOR = \"" + assignmentColor + "\">" + "&nbsp&nbsp" + scorePercent + "&nbsp&nbsp" + "</TD>";
                            } else {
                                v6 = v5 + "<TD align=\"center\"" + c + ">" + "FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" + scorePercent + "&nbsp&nbsp" + "</TD>";
                            }
                        }
                    }

                    // The comment cell is written even in the three-column layout, where d is
                    // empty and no header column covers it.
                    String v7 = v6 + "<TD " + d + ">" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" +comments[i].replaceAll("\n", "<br>") + "&nbsp&nbsp" + "</TD>" + "</TR>";
                    v1 = v7;
                    m = m + 1;
                }
            }
            String v9 = v1 + "</TABLE>";
            dash.append(v9+"<BR>");
        }

        boolean pos = false;
        for (int i = 0; i < currentEntry.entries.size(); i++) {
            // Index 1 of an entry holds a timestamp in seconds as text. The cast applies before
            // the multiplication, so fractions are dropped first: "12.9" becomes 12000 ms.
            long a = (long) Double.parseDouble(currentEntry.entries.get(i).get(1)) * 1000L;
            if (periodFilter.equals("All") || (a >= rangeStart && a <= rangeEnd)) {
                pos = true;
            }
        }
        // The journal is shown only when active is set and at least one entry falls in the range.
        if (pos && active) { // Journal entries within the selected date range

            /*
             | Date |  Remarks  |
             ---------------------
             */

            String v1 = "<FONT SIZE=" + "2" + ">" + getString(R.string.journal_textview) + "</FONT>";
            String v2 = v1 + "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR>" +
                    "<Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\" width=\"10%\">" +
                    "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + "2" + ">" + "&nbsp&nbsp"+
                    getString(R.string.date_default_textview) + "&nbsp&nbsp</B></TD>";
            String v3 = v2 + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" +
                    "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + "2" + ">" + "&nbsp&nbsp"+
                    getString(R.string.journal_textview) + "&nbsp&nbsp</B></TD>";
            String v6 = v3 + "</TR>";
            int i1 = 0;
            for (int i = 0; i < currentEntry.entries.size(); i++) {
                long a = (long) Double.parseDouble(currentEntry.entries.get(i).get(1)) * 1000L;
                if (periodFilter.equals("All") || (a >= rangeStart && a <= rangeEnd)) {
                    String b;
                    if (i1 % 2 == 0) {
                        b = "BGCOLOR=\"#F5F5F5\"";
                    } else {
                        b = "BGCOLOR=\"#EBEBEB\"";
                    }
                    String c = formatter.getMonthName(this, a) + "&nbsp" + formatter.getDayOfMonthText(this, a);
                    String v4 = v6 + "<TR " + b + ">" +
                            "<TD valign=\"top\">" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" + c + "&nbsp&nbsp</TD>";
                    if (colorCodes) { // Color-code journal entries based on positive/negative flags
                        // Index 3 holds the "P" or "N" flag and index 2 holds the entry text. Any
                        // other flag uses the default color.
                        if (currentEntry.entries.get(i).get(3).equals("P")) {
                            v6 = v4 + "<TD>" + "<FONT SIZE=" + "2" + " FONT COLOR = \"" + positiveColor + "\">" + "&nbsp&nbsp" + currentEntry.entries.get(i).get(2).replace("\n", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                        } else if (currentEntry.entries.get(i).get(3).equals("N")) {
                            v6 = v4 + "<TD>" + "<FONT SIZE=" + "2" + " FONT COLOR = \"" + negativeColor + "\">" + "&nbsp&nbsp" + currentEntry.entries.get(i).get(2).replace("\n", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                        } else {
                            v6 = v4 + "<TD>" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" + currentEntry.entries.get(i).get(2).replace("\n", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                        }
                    } else{
                        v6 = v4 + "<TD>" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" + currentEntry.entries.get(i).get(2).replace("\n", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                    }
                    i1++;
                }
            }
            dash.append(v6 + "</TABLE>");
        }

        html = dash.toString();
    }
}
