/*
 * Opens the exported seating chart PDF after a successful export. It turns the listener's file
 * into a FileProvider content URI and passes a view intent for application/pdf to
 * PdfExporter.viewPdf.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

public class PdfOpenCallback implements PdfExporter.PdfExportCallback {
    public final PdfPictureListener pictureListener;

    public PdfOpenCallback(PdfPictureListener pictureListener) {
        this.pictureListener = pictureListener;
    }

    @Override
    public void onSuccess(String str) {
        Uri mUri = FileProvider.getUriForFile(pictureListener.chart, "com.apps.ips.teacheraidepro4.provider", pictureListener.file);
        pictureListener.chart.detectDocsApp();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(mUri, "application/pdf");
        // When detectDocsApp has set hasDocsApp, the intent is aimed at that one package;
        // otherwise no package is set.
        if (pictureListener.chart.hasDocsApp) {
            intent.setPackage("com.google.android.apps.docs");
        }
        intent.setFlags(1);
        PdfExporter.viewPdf(pictureListener.chart, intent);
    }

    @Override
    public void onFailure() {
        // no-op
    }
}
