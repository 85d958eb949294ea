package com.apps.ips.teacheraidepro4;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressReportTest {
    // Job 197: opened from the main screen's grades, the report is on its Assignments tab; the
    // Attendance tab shows the attendance report.
    @Test
    public void openedFromTheGradesTheReportShowsTheAssignmentsTab() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putAssignment();
        bottomNav(main, R.id.nav_grades);
        ProgressReport report = progressReport(main, 0);
        assertTrue(report.bottomNav.getMenu().findItem(R.id.menu_assignments).isChecked());
        assertTrue(StartApp.screenText(report).contains("Quiz 1"));

        report.bottomNav.findViewById(R.id.menu_attendance).performClick();
        idle();
        assertTrue(StartApp.screenText(report).contains(report.getString(R.string.progress_attendance_longer)));
    }

    // A class with categories: each assignment shows its category, the sort choice shows, and the
    // report's grade table has a column per category.
    @Test
    public void aClassWithCategoriesShowsTheCategoriesOnScreenAndInTheReport() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        put("classList/" + classPath() + "/categoryEnabled", true);
        put("classList/" + classPath() + "/categories/-Ctests/title", "Tests");
        String quiz = putAssignment();
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/category", "Tests");
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + GlobalVar.studentList.get(0).id, "8");
        bottomNav(main, R.id.nav_grades);
        ProgressReport report = progressReport(main, 0);
        assertTrue(StartApp.screenText(report).contains("Tests"));
        assertEquals(View.VISIBLE, report.assignmentSortToggle.getVisibility());

        menu(report, R.id.action_view);
        assertTrue(reportHtml(report).contains(">Tests</TH>"));
    }

    // Job 198: a student picked from the name in the title shows that student's scores.
    @Test
    public void aStudentPickedByNameShowsTheirScores() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String quiz = putAssignment();
        String ann = putStudent("Ann", "Zed");
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + ann, "7");
        bottomNav(main, R.id.nav_grades);
        ProgressReport report = progressReport(main, 0);
        assertEquals("-", report.actionButtons[0].getText().toString());

        report.studentNameView.performClick();
        idle();
        popupItem(indexOf(ann));
        assertEquals("Zed, Ann", report.studentNameView.getText().toString());
        assertEquals("7 / 10", report.actionButtons[0].getText().toString());
    }

    @Test
    public void aScoreAndCommentSetFromTheReportAreStoredForTheStudent() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String quiz = putAssignment();
        ProgressReport report = progressReport(main, 0);
        report.bottomNav.setSelectedItemId(R.id.menu_assignments);
        idle();
        useKeyboard();
        report.commentViews[0].performClick();
        dialogEdits().get(0).setText("9");
        dialogEdits().get(1).setText("Well done");
        ok();

        String path = "classInfo/" + classPath() + "/assignmentList/" + quiz;
        String student = GlobalVar.studentList.get(0).id;
        assertEquals("9", stored(path + "/data/" + student));
        assertEquals("Well done", stored(path + "/comments/" + student));
    }

    // Job 200: a grade option picked for an assignment is stored for the student and shown.
    @Test
    public void aGradeOptionPickedOnTheReportIsStoredAndShown() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String quiz = putAssignment();
        ProgressReport report = progressReport(main, 0);
        report.bottomNav.setSelectedItemId(R.id.menu_assignments);
        idle();
        report.actionButtons[0].performClick();
        idle();
        popupItem(GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size());

        assertEquals("MISSING", stored("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + GlobalVar.studentList.get(0).id));
        assertEquals(report.getString(R.string.missing), report.actionButtons[0].getText().toString());
    }

    // Job 201: an attendance code picked on the report's attendance tab is stored for the student.
    @Test
    public void anAttendanceCodeSetFromTheReportIsStoredForTheStudent() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        ProgressReport report = progressReport(main, 0);
        report.bottomNav.setSelectedItemId(R.id.menu_attendance);
        idle();
        report.rowLayouts[0].performClick();
        popupItem(1);

        String path = "classInfo/" + classPath() + "/attendanceList/" + GlobalVar.attendanceList.get(0).id;
        assertEquals(GlobalVar.attendanceCodes.get(1).code, stored(path + "/data/" + GlobalVar.studentList.get(0).id));
    }

    // Job 202: a teacher note added on the notes tab is stored with the type chosen in its dialog.
    @Test
    public void aNegativeNoteAddedFromTheReportIsStoredWithItsType() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        ProgressReport report = progressReport(main, 0);
        report.bottomNav.setSelectedItemId(R.id.menu_notes);
        idle();
        report.addFab.performClick();
        idle();
        dialog().findViewById(R.id.signNegative).performClick();
        dialogEdits().get(0).setText("Talked in class");
        ok();

        Map<?, ?> notes = (Map<?, ?>) stored("classInfo/" + classPath() + "/studentNotes/" + GlobalVar.studentList.get(0).id);
        Map<?, ?> note = (Map<?, ?>) notes.values().iterator().next();
        assertEquals("Talked in class", note.get("note"));
        assertEquals("N", note.get("type"));
    }

    // Job 202: a negative quick note picked in the note dialog is saved as the note, negative.
    @Test
    public void aQuickNotePickedInTheNoteDialogIsSaved() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        ProgressReport report = progressReport(main, 0);
        report.bottomNav.setSelectedItemId(R.id.menu_notes);
        idle();
        report.addFab.performClick();
        idle();
        dialog().findViewById(R.id.categoryButton1).performClick();
        idle();
        popupItem(0);
        ok();

        Map<?, ?> notes = (Map<?, ?>) stored("classInfo/" + classPath() + "/studentNotes/" + GlobalVar.studentList.get(0).id);
        Map<?, ?> note = (Map<?, ?>) notes.values().iterator().next();
        assertEquals(GlobalVar.negativeQuickNotes.get(0).text, note.get("note"));
        assertEquals("N", note.get("type"));
    }

    // Job 202: a parent note is stored with the parent notes, and deleted from its menu is gone.
    @Test
    public void aParentNoteIsStoredAndDeletedFromItsMenu() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        ProgressReport report = progressReport(main, 0);
        report.bottomNav.setSelectedItemId(R.id.menu_notes);
        idle();
        report.filterToggleGroup.findViewById(2).performClick();
        idle();
        report.addFab.performClick();
        idle();
        dialogEdits().get(0).setText("Called home");
        ok();
        String path = "classInfo/" + classPath() + "/parentNotes/" + GlobalVar.studentList.get(0).id;
        Map<?, ?> note = (Map<?, ?>) ((Map<?, ?>) stored(path)).values().iterator().next();
        assertEquals("Called home", note.get("note"));
        assertTrue(StartApp.screenText(report).contains("Called home"));

        report.columnLayouts[0].performClick();
        idle();
        popupItem(1);
        assertNull(stored(path));
        assertFalse(StartApp.screenText(report).contains("Called home"));
    }

    // Job 203: unticking graded assignments in the report options is kept and leaves them out of
    // the report.
    @Test
    public void assignmentsUntickedInTheOptionsAreLeftOutOfTheReport() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putAssignment();
        ProgressReport report = progressReport(main, 0);
        menu(report, R.id.action_report_options);
        optionBox(report.getString(R.string.include_graded_assignments)).setChecked(false);
        ok();

        assertFalse(report.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getBoolean("reportIncludeAssignments", true));
        menu(report, R.id.action_view);
        assertFalse(reportHtml(report).contains("Quiz 1"));
    }

    // Job 204: a custom date range leaves out the assignments outside it, and is kept.
    @Test
    public void aCustomDateRangeLeavesOutTheAssignmentsOutsideIt() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putAssignment();
        bottomNav(main, R.id.nav_grades);
        ProgressReport report = progressReport(main, 0);
        report.dateLabel.performClick();
        idle();
        popupItem(4);
        Dialog range = dialog();
        report.dateRangeText.performClick();
        idle();
        pickDate(2024, 0, 10);
        pickDate(2024, 0, 20);
        ((androidx.appcompat.app.AlertDialog) range).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<String> screen = StartApp.screenText(report);
        assertTrue(screen.contains("10 Jan 2024 - 20 Jan 2024"));
        assertTrue(screen.contains(report.getString(R.string.no_assignments_in_period)));
        assertFalse(screen.contains("Quiz 1"));
        assertEquals("Custom", report.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getString("dateRangeString", ""));
    }

    // Job 205: the report opened for viewing prints the student's scores and comments
    // (Robolectric can't draw the PDF, so the page's HTML).
    @Test
    public void theViewedReportPrintsTheStudentsScoresAndComments() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String quiz = putAssignment();
        String student = GlobalVar.studentList.get(0).id;
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + student, "8");
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/comments/" + student, "Neat work");
        ProgressReport report = progressReport(main, 0);
        menu(report, R.id.action_view);

        String html = reportHtml(report);
        assertTrue(html, html.contains("First Student:&nbsp&nbspCourse 1"));
        assertTrue(html, html.contains("Quiz 1"));
        assertTrue(html, html.contains("8 / 10"));
        assertTrue(html, html.contains("Neat work"));
    }

    // Job 205: the class's earlier all-students PDF is deleted before it is made again.
    @Test
    public void theDeleteItemRemovesTheClassesEarlierPdf() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        ProgressReport report = progressReport(main, 0);
        File pdf = new File(report.getExternalFilesDir(null), "PDF/ProgressReports/Course 1_All_Students_Progress_Reports.pdf");
        pdf.getParentFile().mkdirs();
        assertTrue(pdf.createNewFile());
        menu(report, R.id.action_delete);
        assertFalse(pdf.exists());
    }

    // The report shared on WhatsApp goes to the picked recipient's number. Robolectric can't draw
    // the PDF, so the test takes the step that follows it: choosing the recipient.
    @Test
    public void aReportSharedOnWhatsAppGoesToThePickedNumber() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school.org");
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sPhone", "555-1234");
        ProgressReport report = progressReport(main, 0);
        report.chooseEmailRecipient();
        idle();
        dialogRow("First Student");
        assertEquals("15551234@s.whatsapp.net", shadowOf(report).getNextStartedActivity().getStringExtra("jid"));
    }

    // After the all-students report is made, View still reports the student that is open.
    @Test
    public void afterTheAllStudentsReportViewReportsTheOpenStudent() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putStudent("Ann", "Zed");
        ProgressReport report = progressReport(main, 0);
        menu(report, R.id.action_delete);
        menu(report, R.id.action_view);
        assertTrue(reportHtml(report).contains("First Student:&nbsp&nbspCourse 1"));
    }

    // Jobs 199, 206: once the trial is over without a plan, a score tap asks to subscribe and the
    // report has no export item.
    @Test
    public void afterTheTrialScoresAskToSubscribeAndExportIsGone() throws Exception {
        StartApp.startSignedIn();
        put("expireDate", System.currentTimeMillis() / 1000 - 86400);
        TeacherAidePro main = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        idle();
        ProgressReport report = progressReport(main, 0);
        report.rowLayouts[0].performClick();
        idle();
        assertTrue(dialogTexts().contains(report.getString(R.string.upgrade_to_access)));
        Menu menu = new PopupMenu(report, report.addFab).getMenu();
        report.onCreateOptionsMenu(menu);
        report.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_export).isVisible());
    }

    private static String reportHtml(ProgressReport report) {
        return shadowOf(report.pdfWebView).getLastLoadDataWithBaseURL().data;
    }

    private static int indexOf(String studentKey) {
        int i = 0;
        while (!GlobalVar.studentList.get(i).id.equals(studentKey)) i++;
        return i;
    }

    /** Picks the day in the date picker shown. */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The check box of the row showing the label in the dialog shown. */
    private static CheckBox optionBox(String label) {
        List<TextView> texts = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), TextView.class, texts);
        for (TextView text : texts) {
            if (text.getText().toString().equals(label)) {
                List<CheckBox> boxes = new ArrayList<>();
                collect((ViewGroup) text.getParent(), CheckBox.class, boxes);
                return boxes.get(0);
            }
        }
        throw new AssertionError("no option " + label);
    }

}
