/*
 * Chains per-student progress report exports: after each PDF is written it moves to the next
 * student, or runs ReportTask after the last one.
 */
package com.apps.ips.teacheraidepro4;

public class NextStudentCallback implements PdfExporter.PdfExportCallback {

    private final ProgressPdfListener listener;

    NextStudentCallback(ProgressPdfListener c) {
        listener = c;
    }

    @Override
    public void onSuccess(String filename) {
        // With 3 students, indices 0 and 1 go on to the next page, and index 2 starts ReportTask.
        if (listener.studentIndex < listener.report.globals.studentList.size() - 1) {
            listener.report.showStudentPage(listener.studentIndex + 1);
        }
        else {
            listener.report.new ReportTask().execute("hi", null, null);
        }
    }

    @Override
    public void onFailure() { }

}
