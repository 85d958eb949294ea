/*
 * Opens the exported detailed attendance PDF in a viewer when PdfExporter reports success.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

public class AttendancePdfOpener implements PdfExporter.PdfExportCallback {

    private final AttendancePdfClient listener;

    AttendancePdfOpener(AttendancePdfClient listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String filename) {
        // The URI is built from the client's file; the filename argument is ignored.
        Uri photoURI = FileProvider.getUriForFile(listener.reports, "com.apps.ips.teacheraidepro4.provider", listener.file);
        listener.reports.checkDocsApp();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(photoURI, "application/pdf");
        // The Docs package is targeted only if useDocsApp is set after the checkDocsApp call
        // above.
        if (listener.reports.useDocsApp) {
            intent.setPackage("com.google.android.apps.docs");
        }
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PdfExporter.viewPdf(listener.reports, intent);
    }

    @Override
    public void onFailure() { }

}
