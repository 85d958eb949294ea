/*
 * Waits for the WebView holding the seating chart to finish rendering, then has PdfExporter write
 * it as a PDF under the app's external files directory, with PdfOpenCallback opening it on
 * success. Content taller than 1400 is first rescaled once, and the export happens on a later
 * finished picture.
 */
package com.apps.ips.teacheraidepro4;

import android.graphics.Picture;
import android.webkit.WebView;

import java.io.File;

public class PdfPictureListener implements WebView.PictureListener {
    public final SeatingChartNew chart;
    public final WebView webView;
    public final boolean fitToPage;
    public final File file;
    /**
     * Set after the one-time rescale, so a picture that is still tall is exported instead of being
     * rescaled again.
     */
    public boolean scaleApplied;

    public PdfPictureListener(SeatingChartNew chart, WebView webView, boolean fitToPage, File file) {
        this.chart = chart;
        this.webView = webView;
        this.fitToPage = fitToPage;
        this.file = file;
        this.scaleApplied = false;
    }


    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            if (view.getContentHeight() > 1400 && !scaleApplied) {
                // Tall content is scaled down once and rendered again before export
                int newScale = 140000 / view.getContentHeight() - 1;
                view.setInitialScale(newScale);
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                view.invalidate();
                scaleApplied = true;
            } else {
                // Removing the listener first stops later pictures from starting a second export.
                // In the class name, each of \ / ? : " * > < | becomes '-', so a class named Math
                // 7/8 is saved as Math 7-8_SeatingChart.pdf.
                view.setPictureListener(null);
                PdfExporter.writeWebViewToPdf(
                        chart,
                        webView,
                        chart.getExternalFilesDir(null),
                        "/PDF/SeatingCharts/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-")
                                + "_SeatingChart.pdf",
                        fitToPage,
                        new PdfOpenCallback(this)
                );
            }
        }
    }
}
