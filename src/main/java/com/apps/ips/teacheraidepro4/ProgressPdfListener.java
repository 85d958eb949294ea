/*
 * Exports one student's progress report page from report.pdfWebView to a PDF. After loading is
 * complete, tall content gets one shrink pass, and then the listener detaches and writes the file.
 * The filename joins first name, last name, student id and class name. NextStudentCallback then
 * moves on to the next student, so one listener is needed per student page.
 */
package com.apps.ips.teacheraidepro4;

import android.graphics.Picture;
import android.webkit.WebView;

public class ProgressPdfListener implements WebView.PictureListener {

    final ProgressReport report;
    /**
     * Selects the student whose names and id build the filename, and from which
     * NextStudentCallback moves on.
     */
    final int studentIndex;
    private boolean scaled;

    ProgressPdfListener(ProgressReport report, int studentIndex) {
        this.report = report;
        this.studentIndex = studentIndex;
        scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            if (view.getContentHeight() > 1400 && !scaled) {
                scaled = true;
                // For a height of 2800: 140000/2800 = 50, and 50 - 1 gives a scale of 49. Heights
                // of 1400 or less skip scaling.
                int scale = (int) ((double) (140000 / view.getContentHeight()) - 1);
                report.pdfWebView.invalidate();
                report.pdfWebView.setInitialScale(scale);
                report.pdfWebView.getSettings().setLoadWithOverviewMode(false);
                report.pdfWebView.getSettings().setUseWideViewPort(false);
            }
            else {
                view.setPictureListener(null);
                // Each part has \ / ? : " * > < | replaced by "-", giving for example
                // "Ann_Lee_123_Math-7_Progress_Report.pdf".
                String filename = report.globals.studentList.get(studentIndex).firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                        + report.globals.studentList.get(studentIndex).lastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                        + report.globals.studentList.get(studentIndex).studentId.replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                        + report.globals.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");
                // The file goes under PDF/ProgressReports in the app's external files dir, and the
                // callback continues the per-student chain.
                PdfExporter.writeWebViewToPdf(report, report.pdfWebView, report.getExternalFilesDir(null),
                        "/PDF/ProgressReports/" + filename + "_Progress_Report.pdf",
                        false, new NextStudentCallback(this));
            }
        }
    }

}
