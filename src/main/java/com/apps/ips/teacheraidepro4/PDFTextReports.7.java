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
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.io.BaseEncoding;

import app.base.BaseActivity;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This activity builds the quick summary as CSV or PDF, and student-notes HTML. It uses the class,
 * student and assignment lists in GlobalVar, indexed by appState.currentClassIndex.
 */
public class PDFTextReports extends BaseActivity implements View.OnClickListener {

    public GlobalVar globals;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String reportTitle;
    public int[] columnWidths;
    public String[][] attendance, attendanceCodes;
    public long[][] timestamps;
    public int[] entryCounts;
    public String[] averageTexts;
    public boolean showDetails;
    public boolean includeDetails;
    public int pageNumber = 0;
    public MaterialButtonToggleGroup sortToggle;
    public String displayMode, periodFilter;
    public long rangeStart, endDate;
    public boolean showSecondName;
    public boolean hasStudentNames, hasCommentData, hasExtraData, useDocsApp;
    public boolean isPremium, isTrial;
    public int logoHeight, logoHeight2;
    public int extraColumnCount, maxRows2;
    public long lastExportTime;
    public String currentKey;


    {
        logoHeight = 200;
        logoHeight2 = 200;
    }


    /**
     * Writes the quick summary CSV under the app's external files folder, then offers it through a
     * share chooser with a timestamp in the message text.
     */
    public void exportCsv3 (){
        StringBuilder csvString = new StringBuilder();
        csvString.append(getString(R.string.quick_summary) + "\n");
        csvString.append(GlobalVar.classList.get(GlobalVar.appState.currentClassIndex).name + "\n\n");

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
            // header cells: columnWidths[i], the absent count, averageTexts[i], the present count
            // and the note count.
            csvString.append("," + columnWidths[i]);

            int countAbsent = 0;
            for (int j = 0; j < GlobalVar.assignmentList.size(); j++) {

                // Assignments dated outside rangeStart to endDate are skipped only when
                // periodFilter is not "all". Both bounds are inclusive.
                if (!periodFilter.equals("all")) {
                    if (GlobalVar.assignmentList.get(j).date < rangeStart || GlobalVar.assignmentList.get(j).date > endDate){
                        continue;
                    }
                }
                // attendance needs a non-null entry for every assignment index in each student
                // row.
                if (attendance[i][j].equals("MISSING") || attendance[i][j].equals("ABSENT") ){
                    countAbsent ++;
                }
            }
            csvString.append("," + countAbsent);

            csvString.append("," + averageTexts[i]);

            int countPresent = 0;

            // Only the first entryCounts[i] entries of timestamps[i] and attendanceCodes[i] are
            // read. Each code entry in that range must be non-null.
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
            csvString.append("\n");
        }

        String className = GlobalVar.classList.get(GlobalVar.appState.currentClassIndex).name;

        // Characters that are not allowed in file names become spaces here. The PDF export
        // replaces the same set with "-".
        className = className.replaceAll("[\\\\/?:\"*><|]", " ");

        File f = new File(getExternalFilesDir(null) + "/CSVExport/" + className + "_" + getString(R.string.quick_summary) + ".csv");

        // FileWriter throws if the CSVExport folder does not exist. An IOException is only
        // printed, and the share intent below is still sent for f.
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

        // The authority is the package name plus ".provider". It has to match the FileProvider the
        // app declares, and that provider's paths must cover the folder f is in.
        Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", f);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, GlobalVar.classList.get(GlobalVar.appState.currentClassIndex).name + " " + getString(R.string.quick_summary));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.csv_file) + "\n\n" + currentDateandTime);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("text/csv");
        // Without this grant the receiving app cannot read the content URI.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));

    }

    /**
     * Renders the quick summary as HTML in an offscreen WebView. The content is shrunk to one page
     * if it is too tall, written to PDF, and opened in a viewer on success.
     */
    public void exportQuickSummaryPdf() {

        File file = new File(getExternalFilesDir(null) + "/PDF/" + GlobalVar.classList.get(GlobalVar.appState.currentClassIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_QuickSummary.pdf");

        // Any earlier report with the same name is deleted before the new one is rendered.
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
            // This is whole-number arithmetic. A 400 x 100 logo gives newW = 200. The bitmap is
            // scaled to 800 x 200 but drawn at 200 x 50, so it carries four times the displayed
            // resolution.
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
            // Stored header text uses "#!" between lines and "*!" in place of commas. Each part
            // becomes one line.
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
        // The range is always formatted but is dropped when periodFilter is "all", so the title
        // then shows no dates.
        String dateRangeStr = sdf.format(rangeStart) + " - " + sdf.format(endDate);
        if (periodFilter.equals("all")) {
            dateRangeStr = "";
        }

        pdfString.append("<body style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.appState.currentClassIndex).name + "&nbsp" + getString(R.string.quick_summary) + "&nbsp&nbsp&nbsp&nbsp" + dateRangeStr + " <BR><BR>" );

        String stylesheet = buildStyleSheet();
        pdfString.append(stylesheet);

        // The watermark is added only when the user is neither premium nor on trial.
        if (!isPremium && !isTrial) {
            pdfString.append("<div class = \"watermark\">" + getString(R.string.watermark) + "</div>");
        }

        pdfString.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        // The blank first header cell sits over the row-number column, which keeps header and row
        // cell counts equal.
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
            // Even rows get #F5F5F5 and odd rows get #EBEBEB.
            String bgColor = i % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";  // alternate row colors

            pdfString.append("<TR " + bgColor + ">");

            // Row numbers start at 1.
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

            pdfString.append("<TD align=\"center\"><B><FONT SIZE=2>&nbsp" + columnWidths[i] + "&nbsp</B></TD>");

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

            pdfString.append("</TR>"); // end row
        }

        pdfString.append("</TABLE>");

        WebView webView = new WebView(this);

        // This gives the WebView a 1000 x 1400 size without attaching it to a window. The 1400
        // here is the same height the picture listener checks against.
        webView.layout(0, 0, 1000, 1400);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // The base URL is null. The logo is embedded as a data URI, so the page loads no files.
        webView.loadDataWithBaseURL(null, pdfString.toString(), "text/html", "utf-8", null);

        // The callback below captures this final copy to build the URI of the rendered file.
        final File outputFile = file;


        webView.setPictureListener(new WebView.PictureListener() {
            public boolean startCheck = false;  // ensures the page is rescaled only once

            @Override
            public void onNewPicture(WebView view, Picture picture)

            {
                // Picture callbacks also fire while the page is still loading. Nothing is measured
                // until progress reaches 100 and the content has a height.
                if (view.getProgress() == 100 && view.getContentHeight() > 0 ) {

                    // Rescaling happens at most once. Content up to 1400 px tall is exported at
                    // the current scale. Taller content is shrunk first and exported on the next
                    // picture.
                    if (view.getContentHeight() > 1400 && !startCheck){
                        // The ratio is whole-number division, because both operands are ints. For
                        // a content height of 2000 it gives 70, so the initial scale is 69 percent
                        // and the report fits in about 1400 px. invalidate() then produces a new
                        // picture, and startCheck sends that pass to the export branch.
                        final double ratio = 140000 / view.getContentHeight();
                        view.setInitialScale((int) (ratio - 1)); // get entire report on one 'page'
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();

                        startCheck = true;
                    } else{

                        // The listener is cleared before writePdf. Otherwise a redraw during the
                        // export would call onNewPicture again and start a second export.
                        view.setPictureListener(null);  // prevent multi-calls because webView height was changed

                        // This path repeats the sanitising and name used for outputFile. onSuccess
                        // opens outputFile, so both must change together.
                        PdfExporter.writePdf(PDFTextReports.this, webView, getExternalFilesDir(null), "/PDF/" + GlobalVar.classList.get(GlobalVar.appState.currentClassIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") +  "_QuickSummary.pdf", false, new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String filePath) {

                                Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", outputFile);
                                Intent target = new Intent(Intent.ACTION_VIEW);

                                // useDocsApp is read right after checkDocsApp() runs.
                                checkDocsApp();
                                target.setDataAndType(uri, "application/pdf");

                                if (useDocsApp) {
                                    // When useDocsApp is set, the view intent goes only to this
                                    // package. Otherwise the system picks a PDF viewer.
                                    target.setPackage("com.google.android.apps.docs");
                                }

                                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                startActivity(target);
                            }

                            // On failure no viewer is opened and nothing is shown.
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
     * Returns HTML listing each student's name, email and phone. Three more cells follow, each
     * only when its flag is set: notes with hasStudentNames, the first parent with hasCommentData
     * and the second parent with hasExtraData.
     */
    public String buildReportHtml() {
        StringBuilder pdfString = new StringBuilder();
        pdfString.append("<html><head>" + buildStyleSheet() + "</head>");

        // Here the watermark comes before the logo and header text.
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
            // Same logo scaling as the PDF summary, with header text at font size 3 instead of 2.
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

        pdfString.append("<body style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.appState.currentClassIndex).name + " " + getString(R.string.student_notes) + "<BR><BR>" );

        pdfString.append("<TABLE cellpadding=\"8\" BORDER=\"1\" style=\"border-collapse:collapse;\">");

        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            pdfString.append("<TR>");

            pdfString.append("<TD><B><FONT SIZE=3>" + GlobalVar.studentList.get(i).firstName + "&nbsp" + GlobalVar.studentList.get(i).lastName + "</B><BR/>");
            pdfString.append(GlobalVar.studentList.get(i).email + "<BR/>");
            pdfString.append(GlobalVar.studentList.get(i).phone + "</TD>");

            if (hasStudentNames) {
                // Line breaks in notes become <BR/> so they survive in HTML.
                pdfString.append("<TD><FONT SIZE=3>" + GlobalVar.studentList.get(i).notes.replace("\n", "<BR/>") + "</TD>");
            }

            if (hasCommentData) {
                pdfString.append("<TD><FONT SIZE=3>" + GlobalVar.studentList.get(i).parent1Title + "<BR/>");
                pdfString.append(GlobalVar.studentList.get(i).parent1FirstName + "&nbsp" + GlobalVar.studentList.get(i).parentLastName + "<BR/>");
                pdfString.append(GlobalVar.studentList.get(i).parent1Contact + "</TD>");
            }

            if (hasExtraData) {
                pdfString.append("<TD><FONT SIZE=3>" + GlobalVar.studentList.get(i).parent2Title + "<BR/>");
                pdfString.append(GlobalVar.studentList.get(i).parent2FirstName + "&nbsp" + GlobalVar.studentList.get(i).parentLastName + "<BR/>");
                pdfString.append(GlobalVar.studentList.get(i).parent2Contact + "</TD>");
            }

            pdfString.append("</TR>");
        }

        pdfString.append("</TABLE>");

        String html = pdfString.toString();

        return html;
    }

}
