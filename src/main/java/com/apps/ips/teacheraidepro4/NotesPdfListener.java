/*
 * Exports the loaded student notes WebView to a PDF named after the class. It waits for full
 * progress and non-zero content height. Content over 1400 tall is shrunk once, tracked by the
 * scaled flag, and the next picture detaches the listener and writes the file. NotesPdfOpener
 * handles the result.
 */
package com.apps.ips.teacheraidepro4;

import android.graphics.Picture;
import android.webkit.WebView;

import java.io.File;

public class NotesPdfListener implements WebView.PictureListener {

    final PDFTextReports reports;
    final WebView webView;
    final File file;
    boolean scaled;

    NotesPdfListener(PDFTextReports reports, WebView webView, File file) {
        this.reports = reports;
        this.webView = webView;
        this.file = file;
        scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        // Intermediate pictures, and pictures with zero height, are skipped until loading reaches
        // 100.
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            if (view.getContentHeight() > 1400 && !scaled) {
                scaled = true;
                // Integer division first. For example, a height of 3500 gives 140000/3500 = 40,
                // and 40 - 1 = 39 as the initial scale.
                int scale = (int) ((double) (140000 / view.getContentHeight()) - 1);
                webView.invalidate();
                webView.setInitialScale(scale);
                webView.getSettings().setLoadWithOverviewMode(false);
                webView.getSettings().setUseWideViewPort(false);
            }
            else {
                // Removing the listener before export means only one file write is started.
                view.setPictureListener(null);
                // Characters \ / ? : " * > < | in the class name become "-", and
                // "_Student_Notes.pdf" is appended.
                PdfExporter.writeWebViewToPdf(reports, webView, reports.getExternalFilesDir(null),
                        "/PDF/" + reports.globals.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Student_Notes.pdf",
                        false, new NotesPdfOpener(this));
            }
        }
    }

}
