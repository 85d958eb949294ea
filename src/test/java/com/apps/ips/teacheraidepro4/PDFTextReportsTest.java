package com.apps.ips.teacheraidepro4;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PDFTextReportsTest {
    @Test
    public void theClassSummaryCsvIsWrittenAndShared() throws Exception {
        PDFTextReports reports = open(menu(StartApp.startSignedIn(), R.id.action_reports));
        reports.reportTypeView.performClick();
        popupItem(0);
        reports.formatToggle.check(2);
        reports.dateView.performClick();
        idle();

        File csv = new File(reports.getExternalFilesDir(null), "CSVExport/Course 1_" + reports.getString(R.string.attendanceSummaryReport) + ".csv");
        String text = new String(Files.readAllBytes(csv.toPath()));
        assertTrue(text, text.startsWith("Course 1\n"));
        // Today's first-run attendance record marks the placeholder student present once
        assertTrue(text, text.contains("\nFirst,Student,1,0,"));
        Intent chooser = shadowOf(reports).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
