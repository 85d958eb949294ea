/*
 * Exports the detailed attendance page to a PDF once the WebView finishes loading it, then hands
 * the result to AttendancePdfOpener. There is no scaling pass, unlike the picture-based exporters.
 */
package com.apps.ips.teacheraidepro4;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class AttendancePdfClient extends WebViewClient {

    final PDFTextReports reports;
    final WebView webView;
    final File file;

    AttendancePdfClient(PDFTextReports reports, WebView webView, File file) {
        this.reports = reports;
        this.webView = webView;
        this.file = file;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load each requested URL itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The export starts from onPageFinished, so it runs each time the WebView reports a
        // finished page. The file is named after the class, with path characters replaced by "-".
        PdfExporter.writeWebViewToPdf(reports, webView, reports.getExternalFilesDir(null),
                "/PDF/" + reports.globals.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf",
                false, new AttendancePdfOpener(this));
    }

}
