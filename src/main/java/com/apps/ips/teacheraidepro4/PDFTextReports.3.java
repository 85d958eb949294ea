package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.io.BaseEncoding;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This activity builds attendance and assignment reports for the current class as PDFs and CSVs
 * and hands them to other apps.
 */
public class PDFTextReports extends BaseActivity implements View.OnClickListener{

    public GlobalVar globals;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public FirebaseDatabase database;
    public String reportTitle;
    /**
     * Each entry holds the HTML for one report page, filled in page order by the build methods.
     */
    public String[] headerLines;
    public String[][] cellText;
    public String[][] cellHtml;
    public long[][] timestamps;
    public boolean showDetails;
    public String exportName;
    public TextView dateRangeView;
    public TextView reportTypeView;
    public TextView countView;
    public TextView dateView;
    public MaterialButtonToggleGroup sortToggle;
    public boolean isTrial;
    public boolean isPremium;
    public int[][] attendancePercents;
    public int[][] attendanceCounts;
    public long endDate;
    public long rangeStart;
    public String displayMode;
    public boolean showSecondName;
    public String periodFilter;
    public int extraColumnCount;
    public int baseTextSize;
    public int pageCount;
    public int chunkRemainder;
    public int pageNumber =0;
    public int logoHeight = 200;
    public int logoHeight2 = 200;
    public boolean useDocsApp;
    public String currentKey;
    public long lastExportTime;

    /**
     * Finds the run of assignments inside the period, splits it into pages of 8, and writes the
     * PDF.
     */
    public void buildAssignmentsPdf(){
        int pageIndex;
        int firstIndex = -1;
        boolean found = false;
        // First assignment inside the selected period
        for(int i=0; i< GlobalVar.assignments.size(); i++){
            // The found flag keeps the earliest match, and the loop carries on without breaking.
            // With "all" the date test is skipped, so firstIndex is always 0 whenever the list is
            // non-empty.
            if((periodFilter.equals("all") || GlobalVar.assignments.get(i).dueDate >= rangeStart) && !found){
                firstIndex = i;
                found = true;
            }
        }
        // Last assignment inside the selected period
        int lastIndex = -1;
        for(int i=0; i< GlobalVar.assignments.size(); i++){
            // Every match overwrites lastIndex, so it ends at the last index whose due date is on
            // or before endDate. The index range is only meaningful if the list is ordered by due
            // date.
            if(periodFilter.equals("all") || GlobalVar.assignments.get(i).dueDate <= endDate){
                lastIndex = i;
            }
        }
        // A missing end match gives lastIndex -1 and endIndex 0, so the count >= 1 test together
        // with firstIndex != -1 decides whether there is anything to print. For example, first 3
        // and last 20 give endIndex 21 and count 18.
        int endIndex = lastIndex + 1;
        int count = endIndex - firstIndex;
        if(endIndex != -1 && firstIndex != -1 && count >= 1){
            // 8 assignments per page
            pageCount = count / 8;
            chunkRemainder = count % 8;
            for(pageIndex=0; pageIndex< pageCount; pageIndex++){
                headerLines[pageIndex] = buildAssignmentPage(pageIndex*8 + firstIndex, (pageIndex+1)*8 + firstIndex);
            }
            if(chunkRemainder > 0){
                headerLines[pageCount] = buildAssignmentPage(firstIndex + pageCount*8, endIndex);
                pageCount++;
            }
            File pdfFile = new File(getExternalFilesDir(null) + "/PDF/"
                    + GlobalVar.classes.get(GlobalVar.appState.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Assignments.pdf");
            if(pdfFile.exists()){  // Case if there is already a file with that name
                pdfFile.delete();
            }
            // headerLines[0..pageCount-1] and pageCount are fully set before this call.
            createAssignmentsPdf();
            return;
        }
        // This is reached only when no assignment falls within the selected period.
        showMessageDialog(getString(2131886129), getString(2131886916));
    }

    /**
     * Writes one row per student and one column per attendance date. cellText must be sized
     * students by attendanceDates.
     */
    public void exportDetailedAttendanceCsv(){
        StringBuilder csv = new StringBuilder();
        File oldFile = new File(getExternalFilesDir(null) + "/CSVExport/"
                + GlobalVar.classes.get(GlobalVar.appState.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + getString(2131886217) + ".csv");
        if(oldFile.exists()){
            oldFile.delete();
        }
        csv.append(GlobalVar.classes.get(GlobalVar.appState.classIndex).name + "\n");
        csv.append(getString(2131886217) + "\n\n");
        // "name" gives first name (plus last name when enabled) and "id" gives the id. Any other
        // mode gives both. Data rows follow the same rule so the columns line up.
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
        for(int i=0; i< GlobalVar.attendanceDates.size(); i++){
            csv.append("," + dateFormat.format(new Date(GlobalVar.attendanceDates.get(i).date.longValue())));
        }
        csv.append("\n");
        for(int i=0; i< GlobalVar.students.size(); i++){
            if(displayMode.equals("name")){
                csv.append(GlobalVar.students.get(i).firstName);
                if(showSecondName) csv.append("," + GlobalVar.students.get(i).lastName);
            }else if(displayMode.equals("id")){
                csv.append(GlobalVar.students.get(i).studentId);
            }else{
                csv.append(GlobalVar.students.get(i).firstName);
                if(showSecondName) csv.append("," + GlobalVar.students.get(i).lastName);
                csv.append("," + GlobalVar.students.get(i).studentId);
            }
            for(int j=0; j< GlobalVar.attendanceDates.size(); j++){
                // An empty cell still gets its comma so later columns stay aligned.
                if(cellText[i][j].equals("")){
                    csv.append(",");
                }else{
                    csv.append("," + cellText[i][j]);
                }
            }
            csv.append("\n");
        }
        String fileName = GlobalVar.classes.get(GlobalVar.appState.classIndex).name.replaceAll("[\\\\/?:\"*><|]", " ");
        File csvFile = new File(getExternalFilesDir(null) + "/CSVExport/" + fileName + "_" + getString(2131886217) + ".csv");
        // Write errors are only printed. Sharing below goes ahead either way.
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
        // The authority must match the FileProvider declared as package name + ".provider", and
        // the file must sit under a path that provider exposes.
        Uri csvUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", csvFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT,
                GlobalVar.classes.get(GlobalVar.appState.classIndex).name + " " + getString(2131886217));
        share.putExtra(Intent.EXTRA_TEXT, getString(2131886693) + "\n\n" + timeStamp);
        share.putExtra(Intent.EXTRA_STREAM, csvUri);
        share.setType("text/csv");
        // This grants the receiving app read access to the content URI. Without it the shared file
        // cannot be opened.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(2131887247)));
    }

    /**
     * Finds the run of attendance dates inside the period, splits it into pages of 25, and writes
     * the PDF.
     */
    public void buildDetailedAttendancePdf(){
        int pageIndex;
        int firstIndex = -1;
        boolean found = false;
        // First attendance date inside the selected period
        for(int i=0; i< GlobalVar.attendanceDates.size(); i++){
            if((periodFilter.equals("all") || GlobalVar.attendanceDates.get(i).date >= rangeStart) && !found){
                firstIndex = i;
                found = true;
            }
        }
        // Last attendance date inside the selected period
        int lastIndex = -1;
        for(int i=0; i< GlobalVar.attendanceDates.size(); i++){
            // The end bound is exclusive here, while the assignment report uses <= endDate. A date
            // exactly at endDate is left out of this report.
            if(periodFilter.equals("all") || GlobalVar.attendanceDates.get(i).date < endDate){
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
                headerLines[pageIndex] = buildAttendancePage(pageIndex*25 + firstIndex, (pageIndex+1)*25 + firstIndex);
            }
            if(chunkRemainder > 0){
                headerLines[pageCount] = buildAttendancePage(firstIndex + pageCount*25, endIndex);
                pageCount++;
            }
            File pdfFile = new File(getExternalFilesDir(null) + "/PDF/"
                    + GlobalVar.classes.get(GlobalVar.appState.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-")
                    + "_Attendance_Detailed.pdf");
            if(pdfFile.exists()){  // Case if there is already a file with that name
                pdfFile.delete();
            }
            createDetailedAttendancePdf();
            return;
        }
        // This is reached only when no attendance date falls within the selected period.
        showMessageDialog(getString(2131886129), getString(2131886922));
    }

    /**
     * Writes one row per student and one column per attendance code. attendanceCounts must be
     * sized students by attendanceCodes.
     */
    public void exportSummaryCsv(){
        File oldFile = new File(getExternalFilesDir(null) + "/CSVExport/"
                + GlobalVar.classes.get(GlobalVar.appState.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + getString(R.string.attendanceSummaryReport) + ".csv");
        if(oldFile.exists()){
            oldFile.delete();
        }
        StringBuilder csv = new StringBuilder();
        csv.append(GlobalVar.classes.get(GlobalVar.appState.classIndex).name + "\n");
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
            csv.append("," + GlobalVar.attendanceCodes.get(i).name);
        }
        csv.append("\n");
        for(int i=0; i< GlobalVar.students.size(); i++){
            if(displayMode.equals("name")){
                csv.append(GlobalVar.students.get(i).firstName);
                if(showSecondName) csv.append("," + GlobalVar.students.get(i).lastName);
            }else if(displayMode.equals("id")){
                csv.append(GlobalVar.students.get(i).studentId);
            }else{
                csv.append(GlobalVar.students.get(i).firstName);
                if(showSecondName) csv.append("," + GlobalVar.students.get(i).lastName);
                csv.append("," + GlobalVar.students.get(i).studentId);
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
        String fileName = GlobalVar.classes.get(GlobalVar.appState.classIndex).name.replaceAll("[\\\\/?:\"*><|]", " ");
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
                GlobalVar.classes.get(GlobalVar.appState.classIndex).name + " " + getString(R.string.attendanceSummaryReport));
        share.putExtra(Intent.EXTRA_TEXT, getString(2131886693) + "\n\n" + timeStamp);
        share.putExtra(Intent.EXTRA_STREAM, csvUri);
        share.setType("text/csv");
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(2131887247)));
    }

    /**
     * Builds the summary as one HTML table, renders it in an offscreen WebView, and opens the
     * resulting PDF.
     */
    public void buildSummaryPdf(){
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/"
                + GlobalVar.classes.get(globals.appState.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Summary.pdf");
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
            // This is the width that keeps the logo's aspect ratio at a display height of 50. For
            // example, a 400x200 logo gives logoWidth 100.
            int logoWidth = (bmLogo.getWidth() * 50)/ bmLogo.getHeight();
            // The bitmap is stored at four times its display size (logoWidth*4 by 200) and then
            // drawn at logoWidth by 50. This gives the PDF extra pixel density.
            Bitmap bmLogo2 = Bitmap.createScaledBitmap(bmLogo,
                    logoWidth *4, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmLogo2.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byte_arr = stream.toByteArray();
            // Embedding the image as a base64 data URI means the page needs no file access, since
            // it is loaded with a null base URL.
            String img_str = BaseEncoding.base64().encode(byte_arr);
            headerLine.append("<TABLE BORDER=\"0\">");
            headerLine.append("<TR><TD>");
            headerLine.append("<img src=\"data:image/png;base64," +
            img_str + "\"" +  " width=\"" +
                    logoWidth + "\"" + " height=\"" + "50" + "\"" + ">" + "</TD>");
            headerLine.append("<TD><I>" + "<FONT SIZE=" + 3 + ">");
            // The stored header uses "#!" between lines and "*!" in place of commas. Each part
            // becomes its own line with the commas restored.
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
        // The date range is shown only for a filtered period.
        if(!periodFilter.equals("all")){
            periodFilterStr = startDateStr + " - " + endDateStr;
        }
        headerLine.append("<body style='margin:20;'>" + GlobalVar.classes.get(globals.appState.classIndex).name + "&nbsp" +
                getString(R.string.attendanceSummaryReport) +
                "&nbsp&nbsp&nbsp&nbsp" + periodFilterStr + " <BR><BR>");

        headerLine.append(buildStyleSheet());
        // The watermark appears only when the user is neither premium nor in trial.
        if((!isPremium) && (!isTrial)) headerLine.append("<div class = \"watermark\">" + getString(R.string.trial)+"</div>");
        headerLine.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        // This blank cell sits above the row-number column. roundLeft and roundRight come from
        // buildStyleSheet and round the ends of the header row.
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
            // Only the last code column gets the right-rounded end. With no codes, nothing does.
            if (i == GlobalVar.attendanceCodes.size() - 1) {
                headerLine.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + 3 + ">&nbsp" + GlobalVar.attendanceCodes.get(i).name + "&nbsp</B></Th>");
            } else {
                headerLine.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + 3 + ">&nbsp" + GlobalVar.attendanceCodes.get(i).name + "&nbsp</B></Th>");
            }
        }

        headerLine.append("</TR>");
        for(int i=0; i< GlobalVar.students.size(); i++) {
            // Rows alternate between two shades for readability.
            if(i %2 == 0) {headerLine.append("<TR " + "BGCOLOR=\"#F5F5F5\"" + ">");}
            else {headerLine.append("<TR " + "BGCOLOR=\"#EBEBEB\"" + ">");}
            headerLine.append("<TD><FONT SIZE=" + 3 + ">"  +  "" + (i+1) + ".</TD>");
            if(displayMode.equals("name")) {
                headerLine.append( "<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.students.get(i).firstName + "&nbsp</B></TD>");
                if(showSecondName)headerLine.append("<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.students.get(i).lastName + "&nbsp</B></TD>");
            }else if(displayMode.equals("id")){
                headerLine.append( "<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.students.get(i).studentId + "&nbsp</B></TD>");
            }else{
                headerLine.append( "<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.students.get(i).firstName + "&nbsp</B></TD>");
                if(showSecondName)headerLine.append("<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.students.get(i).lastName + "&nbsp</B></TD>");
                headerLine.append("<TD><B><FONT SIZE=" + 3 + ">" + "&nbsp" +  GlobalVar.students.get(i).studentId + "&nbsp</B></TD>");
            }
            for(int j = 0; j< GlobalVar.attendanceCodes.size(); j++) {
                // A zero count is left blank in the PDF, while the CSV writes 0.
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
        // The WebView is not attached to the activity's window here. It gets an explicit size and
        // layout so it has dimensions to render into before export.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1000, 500);
        lay.setLayoutParams(params);
        final WebView webView = new WebView(this);
        lay.addView(webView);
        webView.layout(0, 0, 1000, 500);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(100);
        // Loading is asynchronous, so the client set just below is already in place when
        // onPageFinished is delivered.
        webView.loadDataWithBaseURL(null, headerLine.toString(), "text/HTML", "UTF-8", null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                // Returning false lets the WebView follow any link itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This path must name the same file as pdfFile, because onSuccess builds the share
                // URI from pdfFile.
                PdfExporter.export(PDFTextReports.this, webView, getExternalFilesDir(null),
                        "/PDF/" + GlobalVar.classes.get(globals.appState.classIndex)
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
                        // checkDocsApp has to run before the intent is built, because useDocsApp
                        // decides whether the viewer is pinned to that package.
                        checkDocsApp();
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setDataAndType(pdfUri,"application/pdf");
                        // When set, this skips the chooser and opens the PDF in that app.
                        if(useDocsApp) {target.setPackage("com.google.android.apps.docs");}
                        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(target);
                            }
                        });
                    }
            });
    }

}
