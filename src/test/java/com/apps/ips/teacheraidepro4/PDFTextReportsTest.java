package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reports screen, opened from the main menu on the first-run class: First Student (id 1,
 * present today) and Ann Zed (id A42), with the quiz "Quiz 1" (First Student missing, Ann 7 of
 * 10). Robolectric can't draw the PDFs, so their tests check the page's HTML.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TeacherAideProTest.ReportWebView.class)
public class PDFTextReportsTest {
    private TeacherAidePro main;
    private String ann;
    private PDFTextReports reports;

    @Before
    public void classWithTwoStudentsAndAQuiz() throws Exception {
        main = (TeacherAidePro) StartApp.startSignedIn();
        ann = putStudent("Ann", "Zed");
        put("masterList/" + ann + "/id", "A42");
        String quiz = putAssignment();
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + ann, "7");
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + GlobalVar.studentList.get(0).id, "MISSING");
    }

    /** Opens the reports screen and picks the report at that place in its list. */
    private void pick(int type) throws Exception {
        reports = open(menu(main, R.id.action_reports));
        reports.reportTypeView.performClick();
        popupItem(type);
    }

    /** Creates the report as a PDF and returns its page. */
    private String pdf() {
        TeacherAideProTest.ReportWebView.html = null;
        reports.formatToggle.check(1);
        reports.dateView.performClick();
        idle();
        return TeacherAideProTest.ReportWebView.html;
    }

    /** Creates the report as a CSV and returns the file handed to the share chooser. */
    private String csv() throws Exception {
        reports.formatToggle.check(2);
        reports.dateView.performClick();
        idle();
        Intent chooser;
        do chooser = shadowOf(reports).getNextStartedActivity(); while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        return new String(Files.readAllBytes(new File(shared.getPath()).toPath()));
    }

    private String alertMessage() {
        return shadowOf((AlertDialog) dialog()).getMessage().toString();
    }

    /** Sets a custom date range from and to the days that many days back. */
    private void pickRange(int fromDaysAgo, int toDaysAgo) {
        reports.dateRangeToggle.check(2);
        reports.dateRangeView.performClick();
        idle();
        pickDay(fromDaysAgo);
        pickDay(toDaysAgo);
    }

    /** Picks the day that many days back in the date picker shown and confirms it. */
    private static void pickDay(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        ((DatePickerDialog) dialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok();
    }

    // Job 189: the summary counts each student's attendance codes.
    @Test
    public void theClassSummaryCountsEachStudentsCodes() throws Exception {
        pick(0);
        String html = pdf();
        assertTrue(html, html.contains("Course 1&nbspAttendance Summary"));
        assertTrue(html, html.contains("&nbspStudent&nbsp</B></TD><TD align=\"center\"><FONT SIZE=3>&nbsp1&nbsp(100%)&nbsp</TD>"));

        String text = csv();
        assertTrue(text, text.startsWith("Course 1\n"));
        assertTrue(text, text.contains("\nFirst Name,Last Name,P,UA,TU,EA,TE\nFirst,Student,1,0,0,0,0\nAnn,Zed,0,0,0,0,0\n"));
    }

    // Job 190: the combined report: absences, missing work, average and positive/negative notes,
    // each value under the header that names it.
    @Test
    public void theCombinedReportSumsUpEachStudent() throws Exception {
        put("classInfo/" + classPath() + "/studentNotes/" + ann + "/-Nn1", Map.of("date", "" + System.currentTimeMillis() / 1000.0, "note", "Helped a friend", "type", "P"));
        put("classInfo/" + classPath() + "/attendanceList/-Aday", Map.of("date", (System.currentTimeMillis() - 86400000L) / 1000.0, "data", Map.of(ann, "UA")));
        pick(1);
        String cells = pdf().replace("&nbsp", "").replaceAll("(<[^>]*>)+", "|");
        assertTrue(cells, cells.contains("Course 1Quick Summary"));
        assertTrue(cells, cells.contains("|Absent|Average|Positive notes|Note|Absences in range|1.|First|Student|1|0.0%|0|0|0|2.|Ann|Zed|0|70.0%|1|0|1|"));

        String text = csv();
        assertTrue(text, text.contains("\nName,Last Name,Absent,Average,Positive notes,Note,Absences in range\nFirst,Student,1,0.0%,0,0,0\nAnn,Zed,0,70.0%,1,0,1\n"));
    }

    // Jobs 187, 191: custom dates picked for the attendance report count only the records between them.
    @Test
    public void theAttendanceReportCountsOnlyThePickedDates() throws Exception {
        Map<String, Object> old = Map.of("date", (System.currentTimeMillis() - 40 * 86400000L) / 1000.0, "data", Map.of(ann, "UA"));
        put("classInfo/" + classPath() + "/attendanceList/-Aold", old);
        pick(2);
        pickRange(41, 39);

        assertTrue(reports.prefs.getLong("pdfReportStart", 0) < System.currentTimeMillis() - 40 * 86400000L);
        String text = csv();
        assertTrue(text, text.contains("\nFirst,Student,0,0,0,0,0\nAnn,Zed,0,1,0,0,0\n"));
    }

    // A range ending today counts today's records.
    @Test
    public void aRangeEndingTodayCountsTodaysRecords() throws Exception {
        pick(2);
        pickRange(1, 0);

        String text = csv();
        assertTrue(text, text.contains("\nFirst,Student,1,0,0,0,0\n"));
    }

    // Job 191 / check: dates that hold no attendance record say so.
    @Test
    public void datesWithoutAttendanceSaySo() throws Exception {
        pick(2);
        pickRange(30, 20);
        reports.dateView.performClick();
        idle();

        assertEquals(reports.getString(R.string.no_attendance_in_period), alertMessage());
    }

    // Job 192: the attendance grid, one column per day.
    @Test
    public void theAttendanceGridShowsEachDaysCode() throws Exception {
        pick(3);
        String html = pdf();
        assertTrue(html, html.contains("&nbspStudent&nbsp</B></TD><TD><B><FONT SIZE=3>&nbspFirst&nbsp</B></TD><TD align=\"center\"><FONT SIZE=3 FONT COLOR =\"#000000\">P</TD>"));

        String text = csv();
        assertTrue(text, text.contains("\nFirst,Student,P\nAnn,Zed,\n"));
    }

    // Job 192 / check: a class without attendance records has no grid.
    @Test
    public void aClassWithoutAttendanceHasNoGrid() throws Exception {
        put("classInfo/" + classPath() + "/attendanceList", null);
        pick(3);
        reports.dateView.performClick();
        idle();

        assertEquals(reports.getString(R.string.no_attendance_in_class), alertMessage());
    }

    // Job 193: the scores report, each score under its assignment.
    @Test
    public void theScoresReportListsEachScore() throws Exception {
        pick(4);
        String html = pdf();
        assertTrue(html, html.contains("<FONT SIZE=2>Quiz 1&nbsp"));
        assertTrue(html, html.contains("&nbspAnn&nbsp</B></TD><TD align=\"center\"><FONT SIZE=2>70.0%</TD><TD align=\"center\"><FONT SIZE=2>7</TD>"));

        String text = csv();
        assertTrue(text, text.contains("\nLast Name,First Name,Average,10 points\nStudent,First,0.0%,Missing\nZed,Ann,70.0%,7\n"));
    }

    // Job 193: the grades report, each student's average.
    @Test
    public void theGradesReportListsEachAverage() throws Exception {
        pick(7);
        String html = pdf();
        assertTrue(html, html.contains("Course 1 Final Grades"));
        assertTrue(html, html.contains("&nbspAnn&nbsp</B></TD><TD align=\"center\"><FONT SIZE=3>&nbsp70.0%&nbsp</TD>"));

        String text = csv();
        assertTrue(text, text.contains("\nStudent,First,0.0%\nZed,Ann,70.0%\n"));
    }

    // Job 193 / check: a class without assignments has no grades to report.
    @Test
    public void aClassWithoutAssignmentsHasNoGradesReport() throws Exception {
        put("classInfo/" + classPath() + "/assignmentList", null);
        pick(7);
        reports.dateView.performClick();
        idle();

        assertEquals(reports.getString(R.string.no_assignments_in_class), alertMessage());
    }

    // Job 194: missing assignments, listed for the students who owe them.
    @Test
    public void theMissingAssignmentsListTheStudentsWhoOweThem() throws Exception {
        pick(5);
        String html = pdf();
        assertTrue(html, html.contains("&nbspStudent&nbsp</B></TD><TD><B><FONT SIZE=3>&nbspFirst&nbsp</B></TD><TD>1. Quiz 1</TD>"));
        assertFalse(html, html.contains("Zed"));

        String text = csv();
        assertTrue(text, text.endsWith("\nStudent,First,\"Quiz 1\",\"\"\n"));
    }

    // Jobs 187, 195: the student notes; in colour a positive note is green.
    @Test
    public void theStudentNotesListEachStudentsNotes() throws Exception {
        put("classInfo/" + classPath() + "/studentNotes/" + ann + "/-Nn1", Map.of("date", "" + System.currentTimeMillis() / 1000.0, "note", "Helped a friend", "type", "P"));
        pick(6);
        reports.sortToggle.check(2);
        String html = pdf();
        assertTrue(html, html.contains("First Student<br><FONT SIZE=2>" + reports.getString(R.string.notenoted)));
        assertTrue(html, html.contains("<TD><FONT SIZE=2 COLOR = \"#3D8E25\">Helped a friend</TD>"));

        String text = csv();
        assertTrue(text, text.contains("\nZed,Ann\n"));
        assertTrue(text, text.contains(",\"Helped a friend\"\n"));
    }

    // Job 196: the student information, with the student's and the parent's email and phones.
    @Test
    public void theStudentInformationListsContactsAndParents() throws Exception {
        put("masterList/" + ann + "/sEmail", "ann@school.org");
        put("masterList/" + ann + "/sPhone", "555-9");
        put("masterList/" + ann + "/p1Name", "Pat Zed");
        put("masterList/" + ann + "/p1Phone1", "555-1");
        put("masterList/" + ann + "/p1Phone2", "555-2");
        put("masterList/" + ann + "/p1Email", "pat@home.org");
        pick(8);
        String html = pdf();
        assertTrue(html, html.contains("Ann&nbspZed</B><BR/>ann@school.org<BR/>555-9</TD><TD><FONT SIZE=3>Pat Zed<BR/>555-1&nbsp555-2<BR/>pat@home.org</TD>"));

        String text = csv();
        assertTrue(text, text.startsWith("Student information\nCourse 1\n"));
        assertTrue(text, text.contains(",Parent 1,"));
        assertTrue(text, text.contains("\nZed,Ann,ann@school.org,555-9,Pat Zed,555-1,555-2,pat@home.org\n"));
    }

    // Job 187: names shown as student IDs, a choice kept for next time.
    @Test
    public void studentIdsReplaceNamesWhenChosen() throws Exception {
        pick(7);
        reports.nameTypeView.performClick();
        popupItem(1);

        assertEquals("id", main.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getString("nameType", ""));
        String text = csv();
        assertTrue(text, text.contains("\nStudent ID,Average\n1,0.0%\nA42,70.0%\n"));
    }

    // Job 188 / check: Create before a report is picked.
    @Test
    public void creatingWithoutAReportAsksForOne() throws Exception {
        reports = open(menu(main, R.id.action_reports));
        reports.dateView.performClick();
        idle();

        assertEquals(reports.getString(R.string.select_report_first), alertMessage());
    }

    // Job 188 / check: a class without students has nothing to report.
    @Test
    public void aClassWithoutStudentsHasNoReport() throws Exception {
        put("classInfo/" + classPath() + "/studentList", null);
        pick(0);
        reports.dateView.performClick();
        idle();

        assertEquals(reports.getString(R.string.no_students), alertMessage());
    }

    // Licence: once the trial is over and nothing is bought, report pages carry the trial mark.
    @Test
    public void reportsCarryTheTrialMarkOnceTheTrialIsOver() throws Exception {
        assertFalse(pdfOfGradesReport().contains("<div class = \"watermark\">"));
        put("expireDate", System.currentTimeMillis() / 1000 - 86400);
        main = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        idle();
        assertTrue(pdfOfGradesReport().contains("<div class = \"watermark\">"));
    }

    private String pdfOfGradesReport() throws Exception {
        pick(7);
        return pdf();
    }
}
