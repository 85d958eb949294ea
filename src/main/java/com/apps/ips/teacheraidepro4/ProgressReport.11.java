package com.apps.ips.teacheraidepro4;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.TypedValue;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import base.BaseActivity;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProgressReport extends BaseActivity {
    public LinearLayout contentLayout;
    public LinearLayout tableLayout;
    public TypedValue selectableBackground;
    public boolean docsInstalled;
    public String html;
    public boolean isLoaded;
    public SharedPreferences.Editor prefsEditor;
    public boolean active;
    public int studentIndex;
    public int selectedIndex;
    public int classStandard;
    public WebView pdfWebView;
    public long lastTimestamp;
    public TextView titleView;
    public boolean hasData;
    @SuppressWarnings("FieldCanBeLocal")
    public int maxRows = 200, maxCategories = 200;
    public int maxColumns = 200;
    public String negativeColor = "#B14143";
    public int rowCount = 0;
    public String[] studentLabels = new String[200];
    public TextView[] actionButtons = new TextView[200];
    public String[] groupNames = new String[200];
    public String[] remarks = new String[200];
    public String[] courseNames  = new String[200];
    public String[] comments  = new String[200];
    public double[] earnedPoints = new double[50];
    public boolean calculating = false;
    public long rangeStart = 0L;
    public GlobalVar globals = GlobalVar.getInstance();

    /* Lets the user choose which of the student's addresses receive the report, then hands the PDF
     * to an e-mail app.
     */
    public void shareReport(final Uri contentUri){
        int totalMails = 0;
        final boolean[] checked;
        @SuppressWarnings("SizeReplaceableByIsEmpty") int i = 0;

        if(!globals.students.get(studentIndex).email.equals(""))
            totalMails++;
        if(!globals.students.get(studentIndex).parent1Email.equals(""))
            totalMails++;
        if(!globals.students.get(studentIndex).parent2Email.equals(""))
            totalMails++;
        if(!studentLabels[studentIndex].equals(""))
            totalMails++;

        // Both arrays are sized from the count above, so the fill below must test the same four
        // fields in the same order. Otherwise a slot is left null or an index runs past the end.
        final String[] emailLabels = new String[totalMails];
        final String[] emailAddresses = new String[totalMails];

        if(!globals.students.get(studentIndex).email.equals("")){
            emailLabels[i] = globals.students.get(studentIndex).firstName+" "+globals.students.get(studentIndex).lastName;
            emailAddresses[i] = globals.students.get(studentIndex).email;
            i++;
        }
        if(!globals.students.get(studentIndex).parent1Email.equals("")){
            emailLabels[i] = getString(R.string.parent)+" 1 - "+globals.students.get(studentIndex).parent1Name;
            emailAddresses[i] = globals.students.get(studentIndex).parent1Email;
            i++;
        }
        if(!globals.students.get(studentIndex).parent2Email.equals("")){
            emailLabels[i] = getString(R.string.parent)+" 2 - "+globals.students.get(studentIndex).parent2Email;
            emailAddresses[i] = globals.students.get(studentIndex).parent2Email;
            i++;
        }
        if(!studentLabels[studentIndex].equals("")){
            emailLabels[i] = getString(R.string.text_recipient)+" - "+globals.students.get(studentIndex).phone;
            emailAddresses[i] = studentLabels[studentIndex];
            i++;
        }
        // After the fill, i equals totalMails, so checked has one flag per label. Each flag starts
        // false, which matches the all-unchecked dialog.
        checked = new boolean[i];
        // With no stored address at all, no picker is shown. The PDF goes out with an empty
        // recipient list, and the user enters one in the mail app.
        if(i==0){
            // Day, short month name, four-digit year and a 12-hour clock, in the device locale.
            String pattern = "d-MMM-yyyy hh:mm";
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            String timeStamp = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                intent.putExtra(Intent.EXTRA_SUBJECT, globals.classes.get(globals.settings.classIndex).name +
                        " "+getString(R.string.progress_report));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.report_body)+" "+globals.students.get(studentIndex).firstName+" "+globals.students.get(studentIndex).lastName+
                        "\n\n"+timeStamp);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.setType("pdf/application");
                startActivity(Intent.createChooser(intent, null));
            }catch (ActivityNotFoundException e) {
                showAlert(getString(R.string.oops_title), getString(R.string.no_email_app));
            }
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.email_options_title));
            // Passing null for the checked items starts every entry unchecked, in step with the
            // checked array.
            builder.setMultiChoiceItems(emailLabels, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                    if (isChecked) {
                        // The position in the dialog is also the position in emailAddresses,
                        // because both were filled in the same pass.
                        checked[indexSelected] = true;
                    } else {
                        checked[indexSelected] = false;
                    }
                }
            });
            // Set the action buttons
            builder.setPositiveButton(getString(R.string.email), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String sendTo = "";

                    for (int u = 0; u < checked.length; u++)
                        if (checked[u]) {
                            sendTo = sendTo + emailAddresses[u] + ",";
                        }

                    String pattern = "d-MMM-yyyy hh:mm";
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                    String timeStamp = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendTo});
                        intent.putExtra(Intent.EXTRA_SUBJECT, globals.classes.get(globals.settings.classIndex).name + " " + getString(R.string.progress_report));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.report_body) + " " + globals.students.get(studentIndex).firstName + " " + globals.students.get(studentIndex).lastName + "\n\n" + timeStamp);
                        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        intent.setType("pdf/application");
                        startActivity(Intent.createChooser(intent, getString(R.string.email)));
                    } catch (ActivityNotFoundException e) {
                        showAlert(getString(R.string.oops_title), getString(R.string.no_email_app));
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            builder.show();
        }
    }

    /* This exports all the students progress reports to a single PDF.
     */
    public void exportAllReports(){

        String content = "";
        // Characters that are invalid in file names are replaced with "-". For example, class
        // "Math 7/8" gives "Math 7-8_All_Students_Progress_Reports.pdf". The same name is rebuilt
        // for the exporter, and onSuccess opens this File, so both expressions must stay
        // identical.
        final File outputFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + globals.classes.get(globals.settings.classIndex).name.
                replaceAll("[\\\\/?:\"*><|]","-") + "_All_Students_Progress_Reports.pdf");

        // An earlier export with the same name is removed before writing.
        if(outputFile.exists())
            outputFile.delete();

        content += "<P style=\"page-break-after: always\">"; //makes each report on a separate page.
        content += "<body style='margin:20;'><BR>"; //give ourselves 20 px on sides.
        content += styleSheet();
        for(int i = 0; i<globals.students.size(); i++){
            // html is cleared before each student so each buildReport call starts from an empty
            // string. selectedIndex follows the student being built.
            html = "";
            selectedIndex = i;
            buildReport(i);
            content += html +"<BR>";
            // content is never empty at this point, so a page break always follows each report.
            if(!content.equals(""))
                content += "<P style=\"page-break-after: always\">"; //makes each report on a separate page.
        }

        LinearLayout linearLayout = new LinearLayout(this);
        // The WebView is never attached to a window. It gets a fixed 1000x500 size and an explicit
        // layout so it has dimensions to render into.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
        final WebView webView = new WebView(this);
        linearLayout.addView(webView);
        webView.layout(0, 0, 1000, 500);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(100);
        webView.loadDataWithBaseURL(null, content, "text/HTML", "UTF-8", null);

        // The export starts only from onPageFinished, after the combined HTML has loaded.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView handle any link itself rather than opening
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url){
                com.apps.ips.teacheraidepro4.PdfExporter.export(ProgressReport.this, webView, getExternalFilesDir(null),
                        "/PDF/ProgressReports/" + globals.classes.get(globals.settings.classIndex).name.
                                replaceAll("[\\\\/?:\"*><|]","-")+ "_All_Students_Progress_Reports.pdf", false,

                        new com.apps.ips.teacheraidepro4.PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String path) {

                                // The authority is the package name plus ".provider". It must
                                // match the FileProvider declared for this app.
                                Uri contentUri = FileProvider.getUriForFile(ProgressReport.this,
                                        getApplicationContext().getPackageName() + ".provider", outputFile);

                                // This sets docsInstalled. When it is true, the view intent is
                                // limited to that one package instead of any PDF viewer.
                                checkDocsInstalled();

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(contentUri, "application/pdf");
                                if(docsInstalled)
                                    intent.setPackage("com.google.android.apps.docs");
                                // The viewer gets temporary read access to the content URI.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }

                            @Override
                            public void onError() {

                            }
                        });

            }
        });

    }

    /* Show the progress report for the student at index i; inactive students are skipped, and after
     * the last one the report task runs.
     */
    public void showStudentPage(int i){
        // Only students with status "active" are rendered. Inactive ones are skipped by calling
        // this method again with the next index, and if the last student is inactive the report
        // task runs.
        if(globals.students.get(i).status.equals("active")) {
            // The shown position is 1-based, for example "3/25" for index 2 of 25 students.
            titleView.setText(i+1+"/"+globals.students.size()+" "+getString(R.string.generating_reports));
            buildReport(i);

            // Render the report in an off-screen webview and hand it to the picture listener.
            pdfWebView = new WebView(this);
            pdfWebView.getSettings().setLoadWithOverviewMode(true);
            pdfWebView.getSettings().setUseWideViewPort(true);
            pdfWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            // The off-screen view is laid out at 1000x1400.
            pdfWebView.layout(0, 0, 1000, 1400);
            pdfWebView.setPictureListener(new ProgressPdfListener(this, i));
        }else{
            if(i<globals.students.size()-1) {
                i++;
                showStudentPage(i);
            }else
                new ReportTask().execute("hi", null, null);
        }
    }

    /* This is just the CSS stylesheet for the document data.
     */
    public String styleSheet(){
        // These classes give the report table headers white text with rounded top corners and
        // round the bottom cells. The watermark is centered, large, grey and 25% opaque, with
        // z-index 0.
        String style = "";
        style +=
                "<style>\n" +
                        "th.straight {color: #FFFFFF;}\n" +
                        "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
                        "th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n" +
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
                        "}</style>\n\n";
        return style;
    }
}
