package com.apps.ips.teacheraidepro4;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import androidx.core.content.FileProvider;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.io.BaseEncoding;

import g.b_2;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.model.GradeCalculator;

public class PDFTextReports extends b_2 implements View.OnClickListener {

    public GlobalVar globals;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean isPremium;
    public boolean isTrial;
    public boolean useDocsApp;
    public boolean showSecondName;
    public boolean hideLetterGrade;
    public boolean isSorted;
    public long lastExportTime;
    public int pageNumber = 0;
    public int commentID;
    public boolean commentChanged;
    public String[][] commentTable;
    public String[][] attendance;
    public String[] columnLabels;
    public double[] averages;
    public boolean showDetails;
    public String[] averageTexts;
    public String reportTitle;
    public String displayMode;
    public MaterialButtonToggleGroup sortToggle;
    public int headerColumnCount;
    public int extraColumnCount;
    public String fileName;
    public int logoHeight = 200;
    public int logoHeight2 = 200;
    public float displayScale;

    // Builds the final grades report as HTML, renders it to a PDF file and opens it.
    public void buildPdfReport() {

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
            // Multiplying before dividing keeps the aspect ratio in integer arithmetic. The width
            // is truncated, not rounded.
            int newWidth = pixelsX * useHeight / pixelsY;
            int useWidth = newWidth * 4;
            // The logo is encoded at four times the size it is shown at (useWidth x 200 against
            // newWidth x 50), so it stays sharp in the PDF. Example: a 400 x 200 logo gives
            // newWidth 100, so it is stored at 400 x 200 and displayed at 100 x 50.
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
            // The stored header uses "#!" to separate lines and "*!" to stand for a comma. Each
            // part becomes one line.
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


        html.append("<body style='margin:20;'>" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(R.string.final_grades) + " <BR>" + "<BR>");
        String style = buildStyleSheet();
        html.append(style);


        //FOR FREE VERSION
        if (!isPremium && !isTrial) {
            // The watermark appears only when the user is neither premium nor on a trial.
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
        if (!hideLetterGrade) {
            // The letter grade header is rounded on the right only when no detail columns follow
            // it.
            if (!showDetails) {
                html.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=" + 3 + ">" + getString(R.string.letter_grade) + "&nbsp</B></Th>");
            } else {
                html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=" + 3 + ">" + getString(R.string.letter_grade) + "&nbsp</B></Th>");
            }
        }

        if (showDetails) {
            //add the detail column titles
            for (int i = 0; i < extraColumnCount; i++) {
                // Only the last detail header gets the roundRight class, which closes the header
                // row.
                if(i == extraColumnCount - 1){
                    html.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=" + 3 + ">" + GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).name + "&nbsp</B></Th>");
                } else {
                    html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>" + "&nbsp" + "<FONT SIZE=" + 3 + ">" + GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).name + "&nbsp</B></Th>");
                }
            }
        }

        html.append("</TR>");
        for (int i = 0; i < GlobalVar.students.size(); i++) {
            // Even and odd rows alternate between two shades of grey.
            if ((i % 2) == 0) {
                html.append("<TR " + "BGCOLOR=\"#F5F5F5\"" + ">");
            } else {
                html.append("<TR " + "BGCOLOR=\"#EBEBEB\"" + ">");

            }
            html.append("<TD>" + "<FONT SIZE=" + 3 + ">" + (i + 1) + ".</TD>");
            if (displayMode.equals("name")) {
                html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.students.get(i).lastName + "&nbsp</B></TD>");
                if(showSecondName) {
                    html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.students.get(i).firstName + "&nbsp</B></TD>");
                }
            } else if (displayMode.equals("id")) {
                html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.students.get(i).idNumber + "&nbsp</B></TD>");

            } else {
                html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.students.get(i).lastName + "&nbsp</B></TD>");
                if(showSecondName) {
                    html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.students.get(i).firstName + "&nbsp</B></TD>");
                }
                html.append("<TD><B>" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + GlobalVar.students.get(i).idNumber + "&nbsp</B></TD>");
            }
            // When checked button id 1 is selected, the average is printed without the grade scale
            // color.
            if (sortToggle.getCheckedButtonId() == 1) {
                html.append("<TD align=\"center\">" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + averageTexts[i] + "&nbsp</TD>");
            } else {
                int myIndex;
                GradeCalculator gradeHelper = new GradeCalculator();
                myIndex = gradeHelper.findBandIndex(averages[i]);
                String colorString;
                // An index equal to the scale size is not a band, so the WHITE color resource is
                // used instead of a scale entry.
                if (myIndex == GlobalVar.gradeScale.size()) {
                    int theColor = D.a_2.getColor(this, R.color.WHITE);
                    colorString = String.format("#%06X", (0xFFFFFF & theColor));
                } else {
                    colorString = GlobalVar.gradeScale.get(myIndex).color;
                    int color2 = Color.parseColor("#" + colorString);
                    // Masking with 0xFFFFFF drops the alpha byte, so %06X always prints six hex
                    // digits. Example: 0xFF0F73C6 becomes "#0F73C6". A negative ARGB int would
                    // otherwise print eight digits.
                    colorString = String.format("#%06X", (0xFFFFFF & color2));
                }


                html.append("<TD align=\"center\">" + "<FONT SIZE = " + 3 + " COLOR = \"" + colorString + "\">" + "&nbsp" + averageTexts[i] + "&nbsp</TD>");
            }
            if (!hideLetterGrade) {
                html.append("<TD align=\"center\">" + "<FONT SIZE=" + 3 + ">" + "&nbsp" + columnLabels[i] + "&nbsp</TD>");
            }
            if (showDetails) {
                for (int k = 0; k < extraColumnCount; k++) {
                    // commentTable is indexed [student][category] and needs at least
                    // extraColumnCount entries per student.
                    html.append("<TD align=\"center\">" + "<FONT SIZE=" + 3 + ">" + commentTable[i][k] + "</TD>");
                }
            }

            html.append("</TR>");

        }


        html.append("</TABLE>");

        // Characters that are not allowed in file names are replaced with "-". Any existing file
        // is deleted first, so each run writes the report fresh.
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF", ((GlobalVar.classList.get(GlobalVar.settings.classIndex).name).replaceAll("[\\\\/?:\"*><|]", "-")) + "_" + "Final_Grades.pdf");
        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        WebView webView = new WebView(this);
        // The fixed 1000 x 1400 layout is the page size that the 1400 threshold and the 140000
        // (1400 x 100) constant in the picture listener rely on.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);

        webView.setPictureListener(new WebView.PictureListener() {
            boolean resizeSuccess = false;


            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Export waits until loading has finished and the content has a height. Earlier
                // pictures are ignored.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Shrink a page that is too tall once, then wait for the next picture
                    if (view.getContentHeight() > 1400 && !resizeSuccess) {
                        // The quotient is integer division done before the float conversion, then
                        // one more is subtracted. The result is the initial scale in percent that
                        // fits the content into the 1400-pixel page. Example: content height 2000
                        // gives 140000 / 2000 = 70, so the scale is 69.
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
                        // The listener is removed before exporting, so later pictures from the
                        // same WebView cannot start a second export.
                        view.setPictureListener(null);
                        // This path must match pdfFile, since onSuccess builds the viewer URI from
                        // pdfFile and not from the returned path.
                        PdfExporter.export(PDFTextReports.this,webView,getExternalFilesDir(null),"/PDF/" + ((GlobalVar.classList.get(GlobalVar.settings.classIndex)).name.replaceAll("[\\\\/?:\"*><|]", "-")) + "_" + "Final_Grades.pdf",false,new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String path){
                                //view pdf
                                Uri uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext()
                                        .getPackageName() + ".provider", pdfFile);
                                // checkDocsApp runs before useDocsApp is read below.
                                checkDocsApp();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                if (useDocsApp) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                // The viewer app only gets access to the file through this read
                                // grant on the provider URI.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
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


        for (int i = 0; i < GlobalVar.students.size(); i++) {
            // Missing or absent entries are counted first, so a student with none produces no rows
            // at all.
            int headerRows = 0;
            for (int j = 0; j < GlobalVar.assignments.size(); j++) {
                // attendance must hold one row per student and at least assignments.size() entries
                // per row. The check is case-sensitive.
                if(attendance[i][j].equals("MISSING") || attendance[i][j].equals("ABSENT")) {
                    headerRows++;
                }
            }
            if(headerRows > 0) {
                int currentRow = 0;

                for (int j = 0; j < GlobalVar.assignments.size(); j++) {

                    if (attendance[i][j].equals("MISSING") || attendance[i][j].equals("ABSENT")) {
                        // Only the first row of a student shows the student's name; later rows leave those columns empty
                        if(currentRow == 0) {
                            if (displayMode.equals("name")) {
                                csvText.append(GlobalVar.students.get(i).lastName);
                                if(showSecondName) {
                                    csvText.append("," + GlobalVar.students.get(i).firstName);
                                }
                            } else if (displayMode.equals("id")) {
                                csvText.append(GlobalVar.students.get(i).idNumber);

                            } else {
                                csvText.append(GlobalVar.students.get(i).lastName);
                                if(showSecondName) {
                                    csvText.append("," + GlobalVar.students.get(i).firstName);
                                }
                                csvText.append("," + GlobalVar.students.get(i).idNumber);
                            }
                        } else {
                            // Later rows of the same student write one comma fewer than the number
                            // of name columns. With the leading comma on the assignment field,
                            // that keeps the assignment under its header. Example: in the default
                            // mode with second names, the first row writes "Last,First,ID" and
                            // later rows write ",,".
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
                        // Names and comments are wrapped in quotes, so commas inside them stay
                        // within one CSV field.
                        csvText.append("," + "\"" + GlobalVar.assignments.get(j).name + "\"");
                        csvText.append("," + "\"" + GlobalVar.assignments.get(j).comments + "\"");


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
        // The timestamp only goes into the message text, not into the file name.
        DateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String currentDateText = dateFormat.format(new Date(System.currentTimeMillis()));
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext()
                .getPackageName() + ".provider", csvFile);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " " + getString(R.string.missing_assignments));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.missing_assignments_csv) + "\n" + "\n" + currentDateText);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.setType("text/csv");
        // The read grant lets the app chosen from the chooser open the attached CSV file.
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(emailIntent,getString(R.string.send_message_to)));

    }



}
