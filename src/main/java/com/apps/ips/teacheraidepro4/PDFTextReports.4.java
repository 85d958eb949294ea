package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import androidx.core.content.FileProvider;
import app.model.ClassInfo;
import app.model.Category;
import app.model.Student2;
import com.google.common.io.BaseEncoding;

import base.BaseActivity;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PDFTextReports extends BaseActivity implements View.OnClickListener{
    public boolean isPremium;
    public boolean isTrial;
    public SharedPreferences prefs;
    public boolean useDocsApp;
    public String displayMode, periodFilter;
    public String[] averageTexts;
    public String[] columnLabels;
    public String[][] commentTable;
    public int extraColumnCount;
    public boolean showSecondName;
    public boolean hideLetterGrade;
    public boolean showDetails;
    public long lastExportTime;
    public Calendar calendar;
    public long rangeStart, endDate;
    public SharedPreferences.Editor prefsEditor;
    public GlobalVar globals;
    public String currentKey, reportTitle;
    public int baseTextSize;
    private static final int PDF_FRAME_WIDTH_PIXELS = 1000;
    private static final int PDF_FRAME_HEIGHT_PIXELS = 1400;
    public int pageNumber = 0;
    public int logoHeight = 200;
    public int logoHeight2 = 200;
    public boolean hasCommentData;


 /**
  * Writes the class birthdays as CSV sorted by month and day, then opens the share chooser.
  */
 public void shareBirthdaysCsv() {
        File file;

        // Characters not allowed in file names (\ / ? : " * > < |) become "-" so the class name
        // can be used in the path.
        file = new File(getExternalFilesDir(null) + "/CSVExport/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.appState.classIndex)).className.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + getString(R.string.Birthdays) + ".csv");
        // Any earlier export for the same class is removed before writing.
        if (file.exists()) {
            file.delete();
        }

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        int first = 0;
        boolean valid = false;
        int indexes[] = new int[GlobalVar.studentList.size()];
        Date tempArray[] = new Date[GlobalVar.studentList.size()];
        int count = 0;
        // indexes starts as the identity order, so students stay in studentList order until the
        // sort moves them.
        for (int i = 0; i<GlobalVar.studentList.size(); i++){
            indexes[i] = i;
            if (!((Student2) GlobalVar.studentList.get(i)).birthday.equals("")){
                try{
                    tempArray[i] = (Date)formatter.parse(((Student2) GlobalVar.studentList.get(i)).birthday);
                    count++;
                }
                catch(Exception exception){
                    try {
                        // A birthday that fails to parse gets a placeholder date but does not add
                        // to count.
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
            // Both passes are bubble sorts, which are stable. Sorting by day first and then by
            // month therefore leaves each month's birthdays in day order, and the year is ignored.
            // For example, 2010-03-15, 2011-01-20, 2009-03-02 become 03-02, 03-15, 01-20 after the
            // day pass and 01-20, 03-02, 03-15 after the month pass.
            while (valid){
                valid = false;
                // Only the first count positions of indexes take part in the sort, where count is
                // the number of birthdays that parsed.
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
            // This pass must run after the day pass. Swapping the two would order by day across
            // the whole year.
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
        // Create the header row.
        report.append(((ClassInfo) GlobalVar.classList.get(GlobalVar.appState.classIndex)).className + "\n");
        report.append(getString(R.string.Birthdays) + "\n\n");
        // displayMode "name" writes the name columns, "id" writes only the ID, and any other value
        // writes the names followed by the ID. The row loop below must follow the same branches so
        // the columns line up.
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
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if (displayMode.equals("name")) {
                report.append(((Student2) GlobalVar.studentList.get(indexes[i])).name);
                if (showSecondName) report.append("," + ((Student2) GlobalVar.studentList.get(indexes[i])).name2);
            }
            else if (displayMode.equals("id")) {
                report.append(((Student2) GlobalVar.studentList.get(indexes[i])).studentId);
            } else {
                report.append(((Student2) GlobalVar.studentList.get(indexes[i])).name);
                if (showSecondName) report.append("," + ((Student2) GlobalVar.studentList.get(indexes[i])).name2);
                report.append("," + ((Student2) GlobalVar.studentList.get(indexes[i])).studentId);
            }
            // An empty field keeps the birthday column in place for students without a valid date.
            if (((Student2) GlobalVar.studentList.get(indexes[i])).birthday.equals("")){
                report.append(",");
            }
            else {
                Date date;
                    try {
                        date = formatter.parse(((Student2) GlobalVar.studentList.get(indexes[i])).birthday);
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

        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",
                file);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ((ClassInfo) GlobalVar.classList.get(GlobalVar.appState.classIndex)).className + " " + getString(R.string.Birthdays));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.CSVBody) + "\n\n" + formattedDate);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setType("text/csv");
        // Lets the chosen app read the file through the content URI.
        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.ShareTo)));
    }

    /**
     * Builds the birthday report as HTML, renders it in an offscreen WebView, exports it to PDF
     * and opens the result.
     */
    public void exportBirthdaysPdf() {
        File file;

        file = new File(getExternalFilesDir(null) + "/PDF/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.appState.classIndex)).className.replaceAll("[\\\\/?:\"*><|]", "-") + "_Birthdays.pdf");

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        int first = 0;
        boolean valid = false;
        int indexes[] = new int[GlobalVar.studentList.size()];
        Date tempArray[] = new Date[GlobalVar.studentList.size()];
        int count = 0;
        for (int i = 0; i<GlobalVar.studentList.size(); i++){
            indexes[i] = i;
            if (!((Student2) GlobalVar.studentList.get(i)).birthday.equals("")){
                try{
                    tempArray[i] = (Date)formatter.parse(((Student2) GlobalVar.studentList.get(i)).birthday);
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
            // Same two stable passes as the CSV export: day of month first, then month, so the
            // final order is by month and then day.
            while (valid){
                valid = false;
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
            // The image tag shows the logo 50 pixels high with its width kept in proportion, while
            // the bitmap itself is four times that size. For example, a 300x150 logo gives
            // bitmapWidth 100, a 400x200 bitmap, and a 100x50 image on the page. Integer division
            // truncates the width.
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
            // Stored header text uses "#!" as a line break and "*!" in place of a comma.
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
        // With the "all" period no date range is shown.
        if (periodFilter.equals("all")) topLabel = "";

        // Put classname, report name and date range as a heading:
        report.append("<body style='margin:20;'>" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.appState.classIndex)).className + "&nbsp"
                + getString(R.string.Birthdays)
                + "&nbsp&nbsp&nbsp&nbsp" + topLabel + "<BR><BR>");

        // Build the stylesheet and table content.
        report.append(buildStyleSheet());
        // The watermark appears only when the user is neither premium nor on trial.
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

        // Counts every student row so the two background shades alternate.
        int rowPaintSwitch = 0;



        for (int i = 0; i < GlobalVar.studentList.size(); i++) {

            String rowPaintColor;
            if (rowPaintSwitch % 2 == 0) {
                rowPaintColor = "BGCOLOR=\"#F5F5F5\"";
            } else {
                rowPaintColor = "BGCOLOR=\"#EBEBEB\"";
            }

            report.append("<TR "+rowPaintColor+">");
            // The row number is the position in sorted order, starting at 1.
            report.append("<TD><FONT SIZE=3>" + (i+1) + ".</TD>");
            if (displayMode.equals("name")) {
                report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + ((Student2) GlobalVar.studentList.get(indexes[i])).name + "&nbsp</B></TD>");
                if (showSecondName) {
                    report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + ((Student2) GlobalVar.studentList.get(indexes[i])).name2 + "&nbsp</B></TD>");
                }
            }
            else if (displayMode.equals("id")) {
                report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + ((Student2) GlobalVar.studentList.get(indexes[i])).studentId + "&nbsp</B></TD>");
            } else {
                report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + ((Student2) GlobalVar.studentList.get(indexes[i])).name + "&nbsp</B></TD>");
                if (showSecondName) {
                    report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + ((Student2) GlobalVar.studentList.get(indexes[i])).name2 + "&nbsp</B></TD>");
                }
                report.append("<TD><B><FONT SIZE=3>" + "&nbsp" + ((Student2) GlobalVar.studentList.get(indexes[i])).studentId + "&nbsp</B></TD>");
            }
            if (((Student2) GlobalVar.studentList.get(indexes[i])).birthday.equals("")){
                // Missing or unparsable birthdays still emit a cell so every row has the same
                // number of columns.
                report.append("<TD>");
            }
            else {
                Date date;
                try {
                    date = formatter.parse(((Student2) GlobalVar.studentList.get(indexes[i])).birthday);
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                    String stringDate = sdf.format(date);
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
        // The WebView is never attached to a window, so it is given a fixed 1000x1400 frame to lay
        // out into.
        webView.layout(0, 0, PDF_FRAME_WIDTH_PIXELS, PDF_FRAME_HEIGHT_PIXELS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, report.toString(), "text/html", "utf-8", null);
        final File pdfFile = file;
        webView.setPictureListener(new WebView.PictureListener() {
            private boolean initialScaleApplied = false;
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures arrive several times while the page loads. Only a fully loaded page
                // with laid-out content is measured or exported.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {

                    // Flag so the content is scaled down only once.
                    if (view.getContentHeight() > PDF_FRAME_HEIGHT_PIXELS && initialScaleApplied == false) {
                        // Shrinks the page so its whole height fits one 1400-pixel frame. For
                        // example, content 2000 high gives 1400*100/2000 - 1 = 69 percent, and
                        // content 1500 high gives 92. The extra minus one keeps integer rounding
                        // from leaving the content a few pixels too tall.
                        int scalePercent = PDF_FRAME_HEIGHT_PIXELS * 100 / view.getContentHeight() - 1;  //-1 is to round down.
                        view.setInitialScale(scalePercent);
                        // Overview mode and wide viewport are switched off so the initial scale
                        // set above is the one that gets drawn.
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        // Forces a redraw. The new picture arrives with initialScaleApplied
                        // already set, so it goes to the export branch instead of scaling again.
                        view.invalidate();
                        initialScaleApplied = true;
                    } else {

                        // The listener is removed before exporting so later redraws cannot start a
                        // second export.
                        view.setPictureListener(null);
                        // This path must name the same file as pdfFile, because onSuccess opens
                        // pdfFile and not the path it is handed.
                        PdfExporter.export(PDFTextReports.this, webView, getExternalFilesDir(null), "/PDF/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.appState.classIndex)).className.replaceAll("[\\\\/?:\"*><|]", "-") + "_Birthdays.pdf", false, new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String path) {
                                Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
                                // useDocsApp is read right after checkDocsApp runs.
                                checkDocsApp();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                // When useDocsApp is set, the viewer is restricted to the
                                // com.google.android.apps.docs package.
                                if (useDocsApp) intent.setPackage("com.google.android.apps.docs");
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }

                            // On export failure nothing is opened.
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
     * The report HTML uses these classes: roundLeft and roundRight round the outer corners of the
     * header row, and watermark places the free-trial text over the page at 25 percent opacity.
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
     * Writes the gradebook as CSV in studentList order, without sorting, and opens the share
     * chooser. averageTexts and columnLabels need one entry per student. commentTable needs one
     * row per student with at least extraColumnCount entries.
     */
    public void shareCsvReport2() {
        StringBuilder report = new StringBuilder();
        // Remove any forbidden characters from the name using a regex string.
        File file = new File(getExternalFilesDir(null) + "/CSVExport/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.appState.classIndex)).className.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + getString(R.string.Gradebook) + ".csv");
        if (file.exists()) {
            file.delete();
        }

        report.append(((ClassInfo) GlobalVar.classList.get(GlobalVar.appState.classIndex)).className + "\n");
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
        // Category columns follow the class's categories in order, and there must be at least
        // extraColumnCount of them.
        if (showDetails) {
            for (int i = 0; i < extraColumnCount; i++) {
                report.append("," + ((Category) ((ClassInfo) GlobalVar.classList.get(GlobalVar.appState.classIndex)).categories.get(i)).name);
            }
        }

        report.append("\n");
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if (displayMode.equals("name")) {
                report.append(((Student2) GlobalVar.studentList.get(i)).name);
                if (showSecondName) report.append("," + ((Student2) GlobalVar.studentList.get(i)).name2);
            }
            else if (displayMode.equals("id")) {
                report.append(((Student2) GlobalVar.studentList.get(i)).studentId);
            } else {
                report.append(((Student2) GlobalVar.studentList.get(i)).name);
                if (showSecondName) report.append("," + ((Student2) GlobalVar.studentList.get(i)).name2);
                report.append("," + ((Student2) GlobalVar.studentList.get(i)).studentId);
            }
            report.append("," + averageTexts[i]);
            if (!hideLetterGrade) report.append("," + columnLabels[i]);
            // Must mirror the header: average, then letter grade unless hidden, then one value per
            // category.
            if (showDetails) {
                for (int j = 0; j < extraColumnCount; j++) {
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
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ((ClassInfo) GlobalVar.classList.get(GlobalVar.appState.classIndex)).className + " " + getString(R.string.Gradebook));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.CSVBody) + "\n\n" + formattedDate);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setType("text/csv");
        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.ShareTo)));
    }
}
