package com.apps.ips.teacheraidepro4;

import activity.BaseActivity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.io.BaseEncoding;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import app.model.GradeCalculator;

public class PDFTextReports extends BaseActivity implements View.OnClickListener {
    public String[][] cellText;
    public String[][] attendanceCodes;
    public String[][] comments;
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
    public String displayMode;
    public Calendar calendar;
    public String dateString;
    public int selectedFormat;
    public SharedPreferences preferences;
    public int selectedDateRange;
    public SharedPreferences.Editor preferenceEditor;
    public int maxRows;
    public String pdfInfoDate;
    public String pageWord;
    public LinearLayout reportContainer;
    public int chunkIndex;
    public boolean isPremium;
    public boolean showPoints;
    public boolean isTrial;
    public boolean hideLetterGrade;
    public boolean showExtraColumns;
    public int headerColumnCount;
    public boolean includeStudentDetails;
    public boolean displayGrade;
    public int totalChunks;
    public boolean displayAverage;
    public int alignValue;
    public int scaleIndex;
    public float displayScale;
    public long startOfWeek;
    public String version;
    public long endOfWeek;
    public boolean sortByName;
    public boolean enableGradeTypeSort;
    public FirebaseDatabase firebaseDatabase;
    public boolean developerMode;
    public FirebaseAuth firebaseAuth;
    public String[][] commentList;
    public boolean showSecondName;
    public int[][] attendanceCounts;
    public MaterialButtonToggleGroup filterToggleGroup;
    public int[][] attendancePercents;
    public MaterialButtonToggleGroup formatToggleGroup;
    public int[] columnWidths;
    public LinearLayout secondaryHeaderContainer;
    public String[] headerLines;
    public LinearLayout periodFilterLayout;
    public MaterialButtonToggleGroup sortToggleGroup;
    public int reportType = 0;
    public int maxStudents = 200;
    public int defaultWidth = 200;
    public int defaultHeight = 200;
    public int maxAssignments = 100;
    public String[][] gradeValues = new String[200][200];
    public long[][] gradeTimes = new long[maxStudents][maxAssignments];
    public String[][] descriptionTable = new String[maxStudents][maxAssignments];
    public String[][] gradeNotes = new String[maxStudents][maxAssignments];
    public String[][] gradeCodes = new String[maxStudents][maxAssignments];
    public int[] studentClassStatus = new int[maxStudents];
    public boolean[] selection = new boolean[maxStudents];
    public String exportName = "";
    public long rangeStart = 0L;
    public long endRange = 0L;
    public String periodFilter = "all";
    public String[] optionLabels = new String[20];
    public GlobalVar globals = GlobalVar.getInstance();

    /**
     * Builds the report HTML for the assignment columns startIndex (inclusive) to endIndex
     * (exclusive), so a wide gradebook can be split into several pages. Every student gets a row
     * in each chunk; only the assignment columns change.
     */
    public String buildReportHtml(int startIndex, int endIndex) {
        StringBuilder htmlBuilder = new StringBuilder();

        File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = preferences.getString("pdfHeaderText", "");

        if (logoFile.exists()) {
            Bitmap logoBitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // Keeps the logo's aspect ratio at a display height of 50. For example, a 300x150
            // bitmap gives 300*50/150 = 100.
            int logoWidth = (logoBitmap.getWidth() * 50) / logoBitmap.getHeight();
            // The bitmap is scaled to four times the size the img tag shows, so the logo renders
            // at a higher density. A width of 100 gives a 400x200 PNG drawn at 100x50.
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoBitmap, logoWidth * 4, 200, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            scaledLogo.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            byte[] logoBytes = byteStream.toByteArray();
            String base64Logo = BaseEncoding.base64().encode(logoBytes);

            htmlBuilder.append("<TABLE BORDER=" + '"' + "0" + '"' + ">");
            htmlBuilder.append("<TR><TD>");
            htmlBuilder.append("<img src=" + '"' + "data:image/png;base64," + base64Logo + '"' + " width=" + '"' + logoWidth + '"' + " height=" + '"' + "50" + '"' + ">" + "</TD>");
            htmlBuilder.append("<TD><I>" + "<FONT SIZE=2>");
            // The stored header text uses "#!" between lines and "*!" in place of commas, so each
            // piece is split out and its commas restored before output.
            String[] headerLines = headerText.split("#!");
            for (int i = 0; i < headerLines.length; i++) {
                htmlBuilder.append(headerLines[i].replace("*!", ",") + "<BR>");
            }
            htmlBuilder.append("</I></TD></TR>");
            htmlBuilder.append("</TABLE>");
            htmlBuilder.append("<BR>" + "<BR>");
        } else {
            // Without a logo, the header block is written only when the text is non-empty. This
            // avoids a stray blank line and spacing when no header is set.
            if (!headerText.equals("")) {
                String[] headerLines = headerText.split("#!");
                for (int i = 0; i < headerLines.length; i++) {
                    htmlBuilder.append(headerLines[i].replace("*!", ",") + "<BR>");
                }
                htmlBuilder.append("<BR>" + "<BR>");
            }
        }

        // Month names follow the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String startDate = dateFormat.format(rangeStart);
        String endDate = dateFormat.format(endRange);
        String dateRangeText = startDate + " - " + endDate;
        // The "all" period has no date range, so the range text is dropped rather than showing
        // rangeStart and endRange.
        if (periodFilter.equals("all")) dateRangeText = "";

        htmlBuilder.append("<body style='margin:20;'>" + GlobalVar.classes.get(GlobalVar.settings.currentClassIndex).name + "&nbsp" + getString(R.string.text_grades_report) + "&nbsp&nbsp&nbsp&nbsp" + dateRangeText + " <BR>" + "<BR>");
        htmlBuilder.append(buildStyleSheet());

        // The watermark is shown only when the user is neither premium nor on trial.
        if (!isPremium && !isTrial) {
            htmlBuilder.append("<div class = " + '"' + "watermark" + '"' + ">" + getString(R.string.text_watermark_term) + "</div>");
        }

        if (hideLetterGrade) {
            htmlBuilder.append("<TABLE BORDER=" + '"' + "0" + '"' + " cellpadding=" + '"' + "2" + '"' + " " + "style=" + '"' + "border-collapse:collapse;" + '"' + ">");
            // Reads categories 0 to headerColumnCount-1 of the current class, so headerColumnCount
            // must not exceed that class's category count.
            for (int i = 0; i < headerColumnCount; i++) {
                htmlBuilder.append("<TR><TD><FONT SIZE=1>" + GlobalVar.classes.get(GlobalVar.settings.currentClassIndex).categories.get(i).name + "</TD><TD><FONT SIZE=1>" + GlobalVar.classes.get(GlobalVar.settings.currentClassIndex).categories.get(i).weight + "%" + "</TD></TR>");
            }
            htmlBuilder.append("</TABLE><BR>");
        }

        htmlBuilder.append("<TABLE BORDER=" + '"' + "0" + '"' + " cellpadding=" + '"' + "2" + '"' + " " + "style=" + '"' + "border-collapse:collapse;" + '"' + ">");
        String subHeaderRow;
        int cellWidth;

        // Each display mode fixes how many leading columns come before the assignments.
        // subHeaderRow must hold the same number of cells as those leading columns plus the
        // average column, or the rows below will not line up. For "name" with a second name, the
        // header row has three cells plus the average cell, so it needs four, and subHeaderRow has
        // four. cellWidth is the percentage width of each assignment column.
        if (displayMode.equals("name")) {
            if (showSecondName) {
                htmlBuilder.append("<TR><Th class=" + '"' + "roundLeft" + '"' + " BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "2%" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "10%" + '"' + "></Th>");
                htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "10%" + '"' + ">&nbsp</Th>");
                subHeaderRow = ("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>").concat("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>");
            } else {
                htmlBuilder.append("<TR><Th class=" + '"' + "roundLeft" + '"' + " BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "2%" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "10%" + '"' + "></Th>");
                subHeaderRow = ("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th><Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>").concat("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + ">&nbsp</Th>");
            }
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

        htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + "10%" + '"' + ">&nbsp</Th>");
        for (int i = startIndex; i < endIndex; i++) {
            // Only the last assignment header carries the roundRight class, matching roundLeft on
            // the first cell of the row.
            if (i < endIndex - 1) {
                htmlBuilder.append("<Th BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + cellWidth + "%" + '"' + " align=" + '"' + "center" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<B>" + "&nbsp" + "<FONT SIZE=2>" + GlobalVar.assignments.get(i).title + "&nbsp" + "</B>" + "</Th>");
            } else {
                htmlBuilder.append("<Th class=" + '"' + "roundRight" + '"' + " BGCOLOR=" + '"' + "#0F73C6" + '"' + " width=" + '"' + cellWidth + "%" + '"' + " align=" + '"' + "center" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<B>" + "&nbsp" + "<FONT SIZE=2>" + GlobalVar.assignments.get(i).title + "&nbsp" + "</B>" + "</Th>");
            }
        }

        htmlBuilder.append("</TR>");
        // This description row is optional and reuses subHeaderRow, so it stays aligned with the
        // columns above it.
        if (showPoints) {
            htmlBuilder.append("<TR>");
            htmlBuilder.append(subHeaderRow);
            for (int i = startIndex; i < endIndex; i++) {
                htmlBuilder.append("<TD BGCOLOR=" + '"' + "#0F73C6" + '"' + " align=" + '"' + "center" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<B>" + "&nbsp" + "<FONT SIZE=2>" + GlobalVar.assignments.get(i).description + "&nbsp" + "</B>" + "</TD>");
            }
            htmlBuilder.append("</TR>");
        }
        htmlBuilder.append("<TR>");
        htmlBuilder.append(subHeaderRow);

        for (int i = startIndex; i < endIndex; i++) {
            // This reads the headerLines field, not the local arrays split from the header text.
            // The field needs at least endIndex entries.
            htmlBuilder.append("<TD BGCOLOR=" + '"' + "#0F73C6" + '"' + " align=" + '"' + "center" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<B>" + "&nbsp" + "<FONT SIZE=2>" + headerLines[i] + "&nbsp" + "</B>" + "</TD>");
        }
        htmlBuilder.append("</TR>");

        // The empty first cell sits above the row-number column, and the cells after it follow the
        // same display-mode layout as the header row.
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
            // The cast truncates fractional points: 9.5 shows as "9 pts".
            htmlBuilder.append("<TD BGCOLOR=" + '"' + "#0F73C6" + '"' + " align=" + '"' + "center" + '"' + ">" + "<FONT COLOR = " + '"' + "FFFFFF" + '"' + ">" + "<B>" + "&nbsp" + "<FONT SIZE=2>" + (int) GlobalVar.assignments.get(i).points + " pts&nbsp" + "</B>" + "</TD>");
        }
        htmlBuilder.append("</TR>");

        GradeCalculator gradeCalculator = new GradeCalculator();
        // averageTexts, gradeValues and the student list are all indexed by the same position j.
        // gradeValues is 200x200, so both the student index and the assignment index must stay
        // below 200.
        for (int j = 0; j < GlobalVar.students.size(); j++) {
            // Rows alternate between two grays, and the first row (j = 0) uses the lighter one.
            String rowColor = (j % 2 == 0) ? ("BGCOLOR=" + '"' + "#F5F5F5" + '"') : ("BGCOLOR=" + '"' + "#EBEBEB" + '"');
            htmlBuilder.append("<TR " + rowColor + ">");
            // Row numbers are 1-based.
            htmlBuilder.append("<TD>" + "<FONT SIZE=2>" + (j + 1) + "." + "</TD>");
            if (displayMode.equals("name")) {
                htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.students.get(j).lastName + "&nbsp" + "</B>" + "</TD>");
                if (showSecondName) {
                    htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.students.get(j).firstName + "&nbsp" + "</B>" + "</TD>");
                }
            } else if (displayMode.equals("id")) {
                htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.students.get(j).studentId + "&nbsp" + "</B>" + "</TD>");
            } else {
                htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.students.get(j).lastName + "&nbsp" + "</B>" + "</TD>");
                if (showSecondName) {
                    htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.students.get(j).firstName + "&nbsp" + "</B>" + "</TD>");
                }
                htmlBuilder.append("<TD>" + "<B>" + "<FONT SIZE=2>" + "&nbsp" + GlobalVar.students.get(j).studentId + "&nbsp" + "</B>" + "</TD>");
            }

            htmlBuilder.append("<TD align=" + '"' + "center" + '"' + ">" + "<FONT SIZE=2>" + averageTexts[j] + "</TD>");

            for (int k = startIndex; k < endIndex; k++) {
                String scoreDisplay = gradeCalculator.getDisplayScore(this, gradeValues[j][k]);
                // The mask removes the alpha byte so the color formats as exactly six hex digits.
                // For example, 0xFF1A2B3C becomes "#1A2B3C".
                String scoreColor = String.format("#%06X", (0xFFFFFF & gradeCalculator.getScoreColor(this, gradeValues[j][k], (int) GlobalVar.assignments.get(k).points)));
                // An empty score still writes a cell with &nbsp, so the columns to its right do
                // not shift.
                if (scoreDisplay.equals("")) {
                    htmlBuilder.append("<TD align=" + '"' + "center" + '"' + ">" + "<FONT SIZE=2>" + "&nbsp" + "</TD>");
                } else if (sortToggleGroup.getCheckedButtonId() == 1) {
                    htmlBuilder.append("<TD align=" + '"' + "center" + '"' + ">" + "<FONT SIZE=2>" + scoreDisplay + "</TD>");
                } else {
                    htmlBuilder.append("<TD align=" + '"' + "center" + '"' + ">" + "<FONT SIZE=2 FONT COLOR = " + '"' + scoreColor + '"' + ">" + scoreDisplay + "</TD>");
                }
            }
            htmlBuilder.append("</TR>");
        }
        return htmlBuilder.append("</TABLE>").toString();
    }

}
