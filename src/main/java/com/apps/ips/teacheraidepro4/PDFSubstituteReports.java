package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.StudentRecord;
import base.BaseActivity;

/**
 * The selected class's roster for a substitute teacher: the screen lists the active students as
 * the main screen does (its order and name order), and Create PDF prints the PDF header lines, the
 * class name and that list, the way PDFTextReports makes its PDFs (HTML in an offscreen WebView,
 * PdfExporter, then the PDF viewer).
 */
public class PDFSubstituteReports extends BaseActivity {
    public int prefsMode = Context.MODE_PRIVATE;
    public SharedPreferences prefs;
    public GlobalVar globals = GlobalVar.getInstance();
    public float scale;
    public String className;
    /**
     * The offscreen view that lays out the last PDF made.
     */
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", prefsMode);
        scale = getIntent().getFloatExtra("scale", 1);
        int padding = (int) (5 * scale);
        className = globals.classList.get(globals.settings.classIndex).name;

        // The window's action bar shows the manifest label and the Up button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(padding * 3, padding, padding * 3, padding * 3);
        TextView classView = new TextView(this);
        classView.setText(className);
        classView.setTextSize(18);
        classView.setTypeface(null, Typeface.BOLD);
        listLayout.addView(classView);
        List<String> names = rosterNames();
        for (int i = 0; i < names.size(); i++) {
            TextView nameView = new TextView(this);
            nameView.setText((i + 1) + ". " + names.get(i));
            nameView.setTextSize(16);
            nameView.setPadding(0, padding, 0, 0);
            listLayout.addView(nameView);
        }
        Button createButton = new Button(this);
        createButton.setText(getString(R.string.create_pdf));
        createButton.setOnClickListener(v -> createPdf());
        listLayout.addView(createButton);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(listLayout);
        setContentView(scrollView);
    }

    /**
     * The active students in the main screen's order, named as its rows name them.
     */
    public List<String> rosterNames() {
        List<String> names = new ArrayList<>();
        for (StudentRecord student : globals.studentList) {
            if (!student.status.equals("active")) continue;
            if (GlobalVar.settings.showFirstNameFirst) {
                names.add(student.firstName + " " + student.lastName);
            } else {
                names.add(student.lastName + ", " + student.firstName);
            }
        }
        return names;
    }

    /**
     * The report's page: the pdfHeaderText lines ("#!" between lines, "*!" for a comma), the class
     * name with the report's name, and the numbered roster.
     */
    public String buildHtml() {
        StringBuilder html = new StringBuilder();
        String headerText = prefs.getString("pdfHeaderText", "");
        if (!headerText.equals("")) {
            String[] lines = headerText.split("#!");
            for (int i = 0; i < lines.length; i++) {
                html.append(lines[i].replace("*!", ",") + "<BR>");
            }
            html.append("<BR><BR>");
        }
        html.append("<body style='margin:20;'>" + className + "&nbsp" + getString(R.string.menu_substitute_report) + "<BR><BR>");
        html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        html.append("<TR><TH BGCOLOR=\"#0F73C6\">&nbsp</TH><TH BGCOLOR=\"#0F73C6\"><FONT COLOR=\"FFFFFF\"><FONT SIZE=3>" + getString(R.string.Name) + "&nbsp</TH></TR>");
        List<String> names = rosterNames();
        for (int i = 0; i < names.size(); i++) {
            // Rows alternate between two shades, as in the other reports.
            String rowColor = i % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
            html.append("<TR " + rowColor + "><TD><FONT SIZE=3>" + (i + 1) + ".</TD><TD><B><FONT SIZE=3>&nbsp" + names.get(i) + "&nbsp</B></TD></TR>");
        }
        html.append("</TABLE></body>");
        return html.toString();
    }

    /**
     * Lays the page out in an offscreen 1000x1400 WebView, shrinks it once to one page when it is
     * taller, writes F/PDF/[class]_Substitute_Report.pdf and opens it in the PDF viewer.
     */
    public void createPdf() {
        String fileName = "/PDF/" + className.replaceAll("[\\\\/?:\"*><|]", "-") + "_Substitute_Report.pdf";
        File pdfFile = new File(getExternalFilesDir(null) + fileName);
        if (pdfFile.exists()) pdfFile.delete();
        webView = new WebView(this);
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, buildHtml(), "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {
            boolean rescaled = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Only a fully loaded page with a height is measured or exported.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    if (view.getContentHeight() > 1400 && !rescaled) {
                        view.setInitialScale(1400 * 100 / view.getContentHeight() - 1);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        rescaled = true;
                        return;
                    }
                    // Removed first, so later pictures cannot start a second export.
                    view.setPictureListener(null);
                    PdfExporter.writeWebViewToPdf(PDFSubstituteReports.this, view, getExternalFilesDir(null), fileName, false,
                            new PdfExporter.PdfExportCallback() {
                                @Override
                                public void onSuccess(String path) {
                                    openPdf(pdfFile);
                                }

                                @Override
                                public void onFailure() {
                                    Toast.makeText(PDFSubstituteReports.this, getString(R.string.sorry_failed), Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
        });
    }

    /**
     * Opens the PDF in Google's Drive/Docs viewer when it is installed, else in any PDF viewer.
     */
    public void openPdf(File pdfFile) {
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdfFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            intent.setPackage("com.google.android.apps.docs");
        } catch (PackageManager.NameNotFoundException e) {
            // Google Docs not installed
        }
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PdfExporter.viewPdf(this, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
