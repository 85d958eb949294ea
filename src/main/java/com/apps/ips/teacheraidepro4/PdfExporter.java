package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.pdf.PdfDocument;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes what a WebView shows to a PDF file. The other names of writeWebViewToPdf (createPdf,
 * export, exportPdf, writePdf) and of the callback (Callback; onExported and onSaved for
 * onSuccess, onFailed and onError for onFailure) point here.
 */
public class PdfExporter {

    public interface PdfExportCallback {
        void onSuccess(String path);

        void onFailure();
    }

    /**
     * Draws the whole page of the WebView onto US Letter pages (landscape or portrait), scaled to
     * the page width, into dir + relativePath, creating its folders. The callback runs on the
     * calling thread.
     */
    @SuppressWarnings("deprecation")
    public static void writeWebViewToPdf(Activity context, WebView webView, File dir, String relativePath,
                                         boolean landscape, PdfExportCallback callback) {
        File file = new File(dir, relativePath);
        // The whole page as drawn; without one, the view as laid out
        Picture picture = webView.capturePicture();
        boolean hasPicture = picture != null && picture.getWidth() > 0 && picture.getHeight() > 0;
        int contentWidth = hasPicture ? picture.getWidth() : webView.getWidth();
        int contentHeight = hasPicture ? picture.getHeight() : webView.getHeight();
        if (contentWidth <= 0 || contentHeight <= 0) {
            callback.onFailure();
            return;
        }
        int pageWidth = landscape ? 792 : 612;
        int pageHeight = landscape ? 612 : 792;
        float scale = (float) pageWidth / contentWidth;
        // Content pixels that fit on one page
        int sliceHeight = Math.max(1, (int) (pageHeight / scale));
        int pageCount = (contentHeight + sliceHeight - 1) / sliceHeight;
        PdfDocument document = new PdfDocument();
        try {
            for (int i = 0; i < pageCount; i++) {
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i + 1).create());
                Canvas canvas = page.getCanvas();
                canvas.scale(scale, scale);
                canvas.translate(0, -i * sliceHeight);
                if (hasPicture) {
                    canvas.drawPicture(picture);
                } else {
                    webView.draw(canvas);
                }
                document.finishPage(page);
            }
            File folder = file.getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (IOException | IllegalStateException e) {
            // IllegalStateException: the platform could not open the document
            callback.onFailure();
            return;
        } finally {
            document.close();
        }
        callback.onSuccess(file.getPath());
    }

    /** Opens the PDF that the intent names in a viewer; with no viewer installed, says so. */
    public static void viewPdf(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.no_pdf_viewer), Toast.LENGTH_LONG).show();
        }
    }
}
