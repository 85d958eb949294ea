/*
 * Robolectric tests drive the seating chart screen (SeatingChartNew) as a user would and check
 * both the database values under users/uid and the views shown. Each test starts the signed-in app
 * with StartApp, writes any extra data through ScreenSteps.put, and picks a mode on the main
 * screen's bottom navigation before opening the chart from it. The test then taps seats, labels,
 * menus and dialogs. The private helpers find several of the chart's buttons by their position
 * among their parent's children, so those helpers depend on the chart layout's child order.
 */
package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeatingChartNewTest {
    /**
     * Selecting nav_attendance first puts the main screen in Attendance mode. The second tap on
     * navigation_grade_book returns the chart's intent, which open starts and idles, so the seats
     * show attendance badges such as "P".
     */
    private SeatingChartNew openInAttendanceMode() throws Exception {
        Activity main = StartApp.startSignedIn();
        bottomNav(main, R.id.nav_attendance);
        return open(bottomNav(main, R.id.navigation_grade_book));
    }

    /** Opens the chart in Grades mode with Quiz 1 (10 points) in the class, scored for the first student if a score is given. */
    private SeatingChartNew openInGradesMode(String score) throws Exception {
        Activity main = StartApp.startSignedIn();
        putAssignment();
        // A null score leaves the quiz ungraded, so in the grade-option tests the stored value can
        // only come from the chart. Otherwise the score is written under data/<first student id>,
        // the same path that quizPath("data", 0) builds.
        if (score != null) put("classInfo/" + classPath() + "/assignmentList/-Aquiz1/data/" + GlobalVar.studentList.get(0).id, score);
        bottomNav(main, R.id.nav_grades);
        return open(bottomNav(main, R.id.navigation_grade_book));
    }

    /** Shows Quiz 1 on the seats, chosen with the assignment label. */
    private void showQuiz(SeatingChartNew chart) {
        // The label starts on the total, as eachModeShowsItsBadges shows.
        chart.assignmentLabel.performClick();
        // Item id 1 is taken to be Quiz 1, the class's only assignment in these tests.
        popupItem(1);
    }

    /** The bar's random-call button (0) and random-options button (1). */
    private static View callBar(SeatingChartNew chart, int button) {
        // Climbs from assignmentLabel to its parent and takes that parent's third child, a group
        // whose children 0 and 1 are the two random-call buttons. Reordering that bar breaks every
        // random-call test.
        return ((ViewGroup) ((ViewGroup) chart.assignmentLabel.getParent()).getChildAt(2)).getChildAt(button);
    }

    /** The title bar's chart settings button. */
    private static View settingsButton(SeatingChartNew chart) {
        // The settings button is the third child of the title view's parent, so this index moves
        // if the title bar's layout does.
        return ((ViewGroup) chart.titleView.getParent()).getChildAt(2);
    }

    /** Long-presses the seats, which selects them, and taps the selection bar's item. */
    private static void selectAndTap(SeatingChartNew chart, int item, int... seats) {
        // Each seat is long-pressed in turn to build the selection.
        for (int seat : seats) chart.seatLayouts[seat].performLongClick();
        idle();
        // The action mode's callback is invoked directly with the item looked up in its menu, so
        // chart.actionMode must already exist, which needs at least one seat.
        chart.actionModeCallback.onActionItemClicked(chart.actionMode, chart.actionMode.getMenu().findItem(item));
        idle();
    }

    /**
     * Clicks every button in the last dialog whose text equals the given text, not just the first
     * one. With no match nothing is clicked, and the test fails only at its later assertions.
     */
    private static void tapDialogButton(String text) {
        List<Button> buttons = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), Button.class, buttons);
        for (Button button : buttons) {
            if (button.getText().toString().equals(text)) button.performClick();
        }
        idle();
    }

    /**
     * Builds classInfo/<class id>/assignmentList/-Aquiz1/<child>/<student id>, with child "data"
     * for scores and grade options and "comments" for comments. For example, quizPath("comments",
     * 0) ends in /comments/<id of GlobalVar.studentList entry 0>.
     */
    private static String quizPath(String child, int student) {
        return "classInfo/" + classPath() + "/assignmentList/-Aquiz1/" + child + "/" + GlobalVar.studentList.get(student).id;
    }

    // Job 126: the chart label switches to chart 2, where the seats stand as saved for it.
    @Test
    public void theChartLabelShowsTheSecondChartsSeats() throws Exception {
        Activity main = StartApp.startSignedIn();
        // Chart 2's coordinates are stored as strings, and they are written before the chart opens
        // so that it loads them.
        put("classInfo/" + classPath() + "/seating/chart2/" + GlobalVar.studentList.get(0).id + "/x", "200");
        put("classInfo/" + classPath() + "/seating/chart2/" + GlobalVar.studentList.get(0).id + "/y", "100");
        SeatingChartNew chart = open(bottomNav(main, R.id.navigation_grade_book));
        // One tap moves the label from chart 1 to chart 2.
        chart.chartLabel.performClick();
        idle();
        assertEquals(chart.getString(R.string.seating_chart) + " 2", chart.chartLabel.getText().toString());
        RelativeLayout.LayoutParams seat = (RelativeLayout.LayoutParams) chart.seatLayouts[0].getLayoutParams();
        // The margins are the stored coordinates multiplied by chart.scale, with no tolerance: at
        // a scale of 1.5, x "200" must give a left margin of exactly 300.
        assertEquals(200 * chart.scale, seat.leftMargin, 0);
        assertEquals(100 * chart.scale, seat.topMargin, 0);
    }

    // Job 128: seating by last name fills the template's desks in that order, and the seats are saved.
    @Test
    public void seatingByLastNameFillsTheTemplatesDesksInOrder() throws Exception {
        Activity main = StartApp.startSignedIn();
        String first = GlobalVar.studentList.get(0).id;
        String abel = putStudent("Ann", "Abel");
        // The template is a comma-separated string under settings/template1. Setting the class's
        // chart1Template to 1 makes chart 1 use it.
        put("settings/template1", "2,100,100,500,500,0");
        put("classList/" + classPath() + "/chart1Template", 1);
        SeatingChartNew chart = open(bottomNav(main, R.id.navigation_grade_book));
        // The call_options item opens a dialog of seating choices, and dialogRow taps the
        // by-last-name row by its text.
        menu(chart, R.id.call_options);
        dialogRow(chart.getString(R.string.seat_by_last_name));
        String seating = "classInfo/" + classPath() + "/seating/chart1/";
        // Abel sorts before the first student, so Abel fills the template's first desk and the
        // first student the next one. The x values come back as strings and are checked exactly.
        assertEquals("97", stored(seating + abel + "/x"));
        assertEquals("497", stored(seating + first + "/x"));
    }

    @Test
    public void withoutATemplateOnlyShufflingIsOffered() throws Exception {
        // No template is set here, which is what limits the choices.
        SeatingChartNew chart = openInAttendanceMode();
        menu(chart, R.id.call_options);
        // Both checks read the texts of the same dialog, the last one shown.
        assertTrue(dialogTexts().contains(chart.getString(R.string.shuffle_seats)));
        assertFalse(dialogTexts().contains(chart.getString(R.string.seat_in_order)));
    }

    // Job 130: the settings choose the chart's template and which side of the room is at the top.
    @Test
    public void theSettingsChooseTheTemplateAndTheSideAtTheTop() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        settingsButton(chart).performClick();
        idle();
        // Choosing the button labelled "1" picks template 1, and back_view turns the chart so that
        // the back of the room is at the top.
        tapDialogButton("1");
        tapDialogButton(chart.getString(R.string.back_view));
        // Nothing is stored until the dialog's positive button is pressed.
        ok();
        // The database returns the template number as a Long, hence 1L.
        assertEquals(1L, stored("classList/" + classPath() + "/chart1Template"));
        assertEquals(chart.getString(R.string.front_of_room), chart.frontLabel.getText().toString());
        // The default of true makes this fail if showFront was never written to the "UserDB"
        // preferences.
        assertEquals(false, chart.getSharedPreferences("UserDB", 0).getBoolean("showFront", true));
    }

    // Job 131: the export draws the chart as the picture of the PDF's page (Robolectric draws no
    // PDF, so the test stops at the page).
    @Test
    @Config(shadows = TeacherAideProTest.ReportWebView.class)
    public void theExportDrawsTheChartOnThePdfsPage() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        // The export is reached through the menu item whose id is edit_names, and its dialog is
        // confirmed with ok.
        menu(chart, R.id.edit_names);
        ok();
        // The recording web view keeps the last HTML it was given, and the chart is expected there
        // as a base64 PNG data URI.
        assertTrue(TeacherAideProTest.ReportWebView.html.startsWith("<img src=\"data:image/png;base64,"));
    }

    // Job 132: each mode shows its own badges on the seats.
    @Test
    public void eachModeShowsItsBadges() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        // Attendance mode shows the seat's attendance code.
        assertEquals("P", chart.badgeViews[0].getText().toString());
        chart.bottomNav.setSelectedItemId(R.id.nav_call);
        idle();
        // Call mode shows a raised-hand character (U+270B).
        assertEquals("\u270B", chart.badgeViews[0].getText().toString());
        chart.bottomNav.setSelectedItemId(R.id.nav_notes);
        idle();
        // Notes mode shows "+".
        assertEquals("+", chart.badgeViews[0].getText().toString());
        chart.bottomNav.setSelectedItemId(R.id.nav_grades);
        idle();
        // Grades mode starts with no assignment chosen, so the label names the total.
        assertEquals("** " + chart.getString(R.string.total) + " **", chart.assignmentLabel.getText().toString());
    }

    // Job 134: the add button in Attendance mode adds the picked day, which the chart then shows.
    @Test
    public void theAddButtonInAttendanceModeAddsTheChosenDay() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        // The add button opens a DatePickerDialog.
        tapFab(chart);
        ((DatePickerDialog) dialog()).updateDate(2030, 0, 15);
        // Java and Android months are zero-based, so month 0 is January.
        ok();
        // After the add, attendanceIndex points at the new day, whose generated key is read from
        // GlobalVar.attendanceList.
        String day = GlobalVar.attendanceList.get(chart.attendanceIndex).id;
        // The date is stored as a whole number and read back as a Long.
        assertEquals(1894665600L, stored("classInfo/" + classPath() + "/attendanceList/" + day + "/date"));
        // The label shows the weekday, month and day, without the year.
        assertEquals("Tue, Jan 15", chart.assignmentLabel.getText().toString());
    }

    // Job 135: the label chooses the assignment whose scores the seats show.
    @Test
    public void theLabelChoosesTheAssignmentShown() throws Exception {
        // The first student is scored 8 out of Quiz 1's 10 points before the chart opens.
        SeatingChartNew chart = openInGradesMode("8");
        showQuiz(chart);
        assertEquals("Quiz 1", chart.assignmentLabel.getText().toString());
        // The badge shows the score over maxPoints.
        assertEquals("8 / 10", chart.badgeViews[0].getText().toString());
    }

    // Job 135: in Attendance mode the label chooses the day whose codes the seats show.
    @Test
    public void theLabelChoosesTheDayShown() throws Exception {
        Activity main = StartApp.startSignedIn();
        // This day is written before the chart opens, as a plain int date.
        put("classInfo/" + classPath() + "/attendanceList/-Aearlier/date", 1262304000);
        put("classInfo/" + classPath() + "/attendanceList/-Aearlier/data/" + GlobalVar.studentList.get(0).id, "TE");
        bottomNav(main, R.id.nav_attendance);
        SeatingChartNew chart = open(bottomNav(main, R.id.navigation_grade_book));
        chart.assignmentLabel.performClick();
        // The earlier day is taken to be item 0 of the label's popup.
        popupItem(0);
        assertEquals("Fri, Jan 1", chart.assignmentLabel.getText().toString());
        // The stored code is shown on the badge as it is.
        assertEquals("TE", chart.badgeViews[0].getText().toString());
    }

    // Job 136: a seat in Grades mode takes a grade option from its menu.
    @Test
    public void aSeatInGradesModeStoresTheChosenOption() throws Exception {
        SeatingChartNew chart = openInGradesMode(null);
        showQuiz(chart);
        chart.seatLayouts[0].performClick();
        // Item 0 of a seat's grade menu stores the option's upper-case word, not its label.
        popupItem(0);
        assertEquals("MISSING", stored(quizPath("data", 0)));
    }

    // Job 136: with points on, a seat in Grades mode takes a typed score and comment.
    @Test
    public void withPointsASeatStoresTheTypedScoreAndComment() throws Exception {
        // The keyboard must be set before the score dialog with its number fields is built.
        useKeyboard();
        Activity main = StartApp.startSignedIn();
        // With pointsEnabled on the class, tapping a seat opens a dialog whose edit fields are the
        // score (0) and the comment (1) instead of the option menu.
        put("classList/" + classPath() + "/pointsEnabled", true);
        putAssignment();
        bottomNav(main, R.id.nav_grades);
        SeatingChartNew chart = open(bottomNav(main, R.id.navigation_grade_book));
        showQuiz(chart);
        chart.seatLayouts[0].performClick();
        dialogEdits().get(0).setText("8");
        dialogEdits().get(1).setText("Neat work");
        ok();
        assertEquals("8", stored(quizPath("data", 0)));
        assertEquals("Neat work", stored(quizPath("comments", 0)));
        // The badge updates without the chart being reopened.
        assertEquals("8 / 10", chart.badgeViews[0].getText().toString());
    }

    @Test
    public void withNoAssignmentChosenASeatAsksForOne() throws Exception {
        SeatingChartNew chart = openInGradesMode(null);
        // The label is still on the total here, so there is no assignment to grade.
        chart.seatLayouts[0].performClick();
        assertTrue(dialogTexts().contains(chart.getString(R.string.setup_spf4_select_assignment)));
    }

    // Job 138: the call button picks an active student, speaks the name and shows it, and marks the student called.
    @Test
    public void theCallButtonSpeaksAndShowsAStudentAndMarksThemCalled() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        // The chart starts a voice-data check for a result as it opens. Answering it with
        // CHECK_VOICE_DATA_PASS comes before the call, and the spoken text is then read from the
        // shadow of chart.tts.
        Intent voiceCheck = shadowOf(chart).getNextStartedActivityForResult().intent;
        shadowOf(chart).receiveResult(voiceCheck, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        callBar(chart, 0).performClick();
        idle();
        assertEquals("First Student", shadowOf(chart.tts).getLastSpokenText());
        assertTrue(dialogTexts().contains("First Student"));
        // A called student is marked with "c" under randomCalled/<class id>/<student id>. The test
        // relies on the pick landing on the first student.
        assertEquals("c", stored("randomCalled/" + classPath() + "/" + GlobalVar.studentList.get(0).id));
    }

    // Job 139: in Call mode a seat's menu marks its student called, then not called.
    @Test
    public void aSeatInCallModeMarksItsStudentCalledAndNotCalled() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        chart.bottomNav.setSelectedItemId(R.id.nav_call);
        idle();
        String called = "randomCalled/" + classPath() + "/" + GlobalVar.studentList.get(0).id;
        chart.seatLayouts[0].performClick();
        // Item 2 of the Call-mode seat menu marks the student called.
        popupItem(2);
        assertEquals("c", stored(called));
        chart.seatLayouts[0].performClick();
        // Item 1 unmarks the student by removing the value, so the read returns null rather than
        // another code.
        popupItem(1);
        assertNull(stored(called));
    }

    // Job 140: the random options reset the called list, and open the random call settings.
    @Test
    public void theRandomOptionsResetTheCalledListAndOpenTheSettings() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        // Calling once first gives randomCalled an entry for the reset to clear.
        callBar(chart, 0).performClick();
        idle();
        callBar(chart, 1).performClick();
        // Option 0 is the reset. It asks for confirmation, and only after ok is the whole
        // randomCalled/<class id> node gone.
        popupItem(0);
        ok();
        assertNull(stored("randomCalled/" + classPath()));
        callBar(chart, 1).performClick();
        // Option 1 starts SettingsRandomOptions instead of changing data.
        popupItem(1);
        assertEquals(SettingsRandomOptions.class.getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 141: a seat tapped in Notes mode shows its student's average.
    @Test
    public void aSeatInNotesModeShowsItsStudentsAverage() throws Exception {
        SeatingChartNew chart = openInGradesMode("8");
        chart.bottomNav.setSelectedItemId(R.id.nav_notes);
        idle();
        chart.seatLayouts[0].performClick();
        // A score of 8 out of 10 gives 8/10 = 80%. The badge text ends in a space and is checked
        // with it.
        assertEquals("80% ", chart.badgeViews[0].getText().toString());
    }

    // Job 142: a note is stored for each selected seat's student.
    @Test
    public void aNoteIsStoredForEachSelectedStudent() throws Exception {
        Activity main = StartApp.startSignedIn();
        // The second student supplies seat 1, so two seats can be selected.
        putStudent("Ann", "Abel");
        SeatingChartNew chart = open(bottomNav(main, R.id.navigation_grade_book));
        selectAndTap(chart, R.id.action_add_note, 0, 1);
        dialogEdits().get(0).setText("Great teamwork");
        ok();
        for (String student : new String[]{GlobalVar.studentList.get(0).id, GlobalVar.studentList.get(1).id}) {
            // Notes are stored under generated keys, so the check takes the first entry of each
            // student's map and reads its "note".
            Map<?, ?> notes = (Map<?, ?>) stored("classInfo/" + classPath() + "/studentNotes/" + student);
            assertEquals("Great teamwork", ((Map<?, ?>) notes.values().iterator().next()).get("note"));
        }
    }

    // Job 143: the selection's attendance item gives each selected seat the chosen code.
    @Test
    public void theSelectionsAttendanceCodeIsStoredForEachSelectedSeat() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        // The code at index 1 is used so that it differs from the default shown.
        String code = GlobalVar.attendanceCodes.get(1).code;
        selectAndTap(chart, R.id.action_set_attendance, 0);
        // dialogRow matches the list rows by the adapter items' text, here the code itself.
        dialogRow(code);
        assertEquals(code, stored("classInfo/" + classPath() + "/attendanceList/" + GlobalVar.attendanceList.get(chart.attendanceIndex).id
                + "/data/" + GlobalVar.studentList.get(0).id));
        // The badge updates immediately.
        assertEquals(code, chart.badgeViews[0].getText().toString());
    }

    // Job 143: the selection's grade item gives each selected seat the chosen grade option.
    @Test
    public void theSelectionsGradeOptionIsStoredForEachSelectedSeat() throws Exception {
        SeatingChartNew chart = openInGradesMode(null);
        showQuiz(chart);
        selectAndTap(chart, R.id.action_grade, 0);
        // The row is found by its label, but the stored value is the upper-case word.
        dialogRow(chart.getString(R.string.exempt));
        assertEquals("EXEMPT", stored(quizPath("data", 0)));
    }

    // Job 143: with points on, the selection's grade item gives each selected seat the typed score and comment.
    @Test
    public void withPointsTheSelectionsScoreIsStoredForEachSelectedSeat() throws Exception {
        Activity main = StartApp.startSignedIn();
        put("classList/" + classPath() + "/pointsEnabled", true);
        putAssignment();
        bottomNav(main, R.id.nav_grades);
        SeatingChartNew chart = open(bottomNav(main, R.id.navigation_grade_book));
        showQuiz(chart);
        // The same points dialog as in the single-seat test opens for the selection, with the
        // score in field 0 and the comment in field 1.
        selectAndTap(chart, R.id.action_grade, 0);
        dialogEdits().get(0).setText("9");
        dialogEdits().get(1).setText("Well done");
        ok();
        assertEquals("9", stored(quizPath("data", 0)));
        assertEquals("Well done", stored(quizPath("comments", 0)));
    }

    // Job 144: the title switches the chart to another class, with that class's students.
    @Test
    public void theTitleSwitchesToAnotherClassesChart() throws Exception {
        Activity main = StartApp.startSignedIn();
        Map<String, Object> period2 = new HashMap<>();
        period2.put("className", "Period 2");
        // Period 2 copies the current class's stored term.
        period2.put("term", stored("classList/" + classPath() + "/term"));
        // made a minute after the first class, so listed after it
        period2.put("creationTime", System.currentTimeMillis() / 1000 + 60);
        put("classList/-Cperiod2", period2);
        // The student is written to the master list and, as active "a", to Period 2's student
        // list, just as putStudent does for the current class.
        put("masterList/-Sbo/fName", "Bo");
        put("masterList/-Sbo/lName", "Chen");
        put("classInfo/-Cperiod2/studentList/-Sbo", "a");
        SeatingChartNew chart = open(bottomNav(main, R.id.navigation_grade_book));
        chart.titleView.performClick();
        // Item 1 of the title's popup is taken to be Period 2, the class listed after the current
        // one.
        popupItem(1);
        assertEquals("Period 2", chart.titleView.getText().toString());
        // The seat shows the first name of Period 2's only student.
        assertEquals("Bo", chart.nameViews[0].getText().toString());
    }

    // Job 24/137: in Grades mode the chart's add button is shown and creates an assignment.
    @Test
    public void theAddButtonInGradesModeCreatesAnAssignment() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        chart.bottomNav.setSelectedItemId(R.id.nav_grades);
        idle();
        // Grades mode shows the add button.
        assertEquals(View.VISIBLE, chart.fab.getVisibility());
        tapFab(chart);
        // Tapping the add button starts EditAssignment, which the test opens and fills in.
        EditAssignment editor = open(shadowOf(chart).getNextStartedActivity());
        editor.assignmentTitleET.setText("Quiz 1");
        editor.maxPointsET.setText("10");
        // This menu item is what the test uses to save the new assignment.
        shadowOf(editor).clickMenuItem(R.id.edit_quarter_token_mi);
        idle();
        Map<?, ?> assignments = (Map<?, ?>) stored("classInfo/" + classPath() + "/assignmentList");
        // The assignment's key is generated, so the test reads the title of the first stored
        // entry.
        assertEquals("Quiz 1", ((Map<?, ?>) assignments.values().iterator().next()).get("title"));
        chart.bottomNav.setSelectedItemId(R.id.nav_notes);
        idle();
        // Notes mode hides the add button entirely (GONE).
        assertEquals(View.GONE, chart.fab.getVisibility());
    }

    // Job 145: in Notes mode a seat's menu opens that student's notes report.
    @Test
    public void aSeatInNotesModeOpensTheStudentsNotesReport() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        chart.bottomNav.setSelectedItemId(R.id.nav_notes);
        idle();
        chart.seatLayouts[0].performClick();
        // Item 1 of the Notes-mode seat menu starts ProgressReport.
        popupItem(1);
        ProgressReport report = open(shadowOf(chart).getNextStartedActivity());
        assertEquals("Notes", report.reportType);
        // The report shows the name as last name, then first name.
        assertEquals("Student, First", report.studentNameView.getText().toString());
    }

    // Job 145: the seat menu's first item saves a note for that seat's student.
    @Test
    public void aSeatsNoteIsStoredForItsStudent() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        chart.bottomNav.setSelectedItemId(R.id.nav_notes);
        idle();
        chart.seatLayouts[0].performClick();
        // Item 0 opens a note dialog whose first edit field holds the text.
        popupItem(0);
        dialogEdits().get(0).setText("Helped a classmate");
        ok();
        Map<?, ?> notes = (Map<?, ?>) stored("classInfo/" + classPath() + "/studentNotes/" + GlobalVar.studentList.get(0).id);
        assertEquals("Helped a classmate", ((Map<?, ?>) notes.values().iterator().next()).get("note"));
    }

    @Test
    public void withTheTrialOverASeatOffersTheSubscription() throws Exception {
        // The main screen started here is set aside.
        StartApp.startSignedIn();
        // An expireDate one day (86400 seconds) in the past ends the trial.
        put("expireDate", System.currentTimeMillis() / 1000 - 86400);
        // The main screen reads the trial's end as it starts
        Activity main = org.robolectric.Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        idle();
        SeatingChartNew chart = open(bottomNav(main, R.id.navigation_grade_book));
        // the chart's check of the voice data, started as it opens
        shadowOf(chart).clearNextStartedActivities();
        chart.seatLayouts[0].performClick();
        // Tapping a seat with the trial over shows a dialog with a subscribe button instead of the
        // seat's menu.
        tapDialogButton(chart.getString(R.string.subscribe));
        // Because the voice check was cleared, the next started activity is the subscription
        // screen.
        assertEquals(SettingsSubscription.class.getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingASeatInAttendanceModeStoresTheChosenCode() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        String code = GlobalVar.attendanceCodes.get(1).code;
        chart.seatLayouts[0].performClick();
        // The test relies on item 1 of the seat's attendance menu carrying the code at index 1 of
        // GlobalVar.attendanceCodes.
        popupItem(1);
        String path = "classInfo/" + classPath() + "/attendanceList/" + GlobalVar.attendanceList.get(chart.attendanceIndex).id
                + "/data/" + GlobalVar.studentList.get(0).id;
        assertEquals(code, stored(path));
        assertEquals(code, chart.badgeViews[0].getText().toString());
    }

    @Test
    public void aDraggedSeatIsWhereItWasLeftWhenTheChartOpensAgain() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        RelativeLayout.LayoutParams seat = (RelativeLayout.LayoutParams) chart.seatLayouts[0].getLayoutParams();
        int left = seat.leftMargin, top = seat.topMargin;
        // The three events share the down time t, and their event times step by 50 ms.
        long t = SystemClock.uptimeMillis();
        chart.onTouch(chart.seatLayouts[0], MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moving from (10, 10) to (130, 90) drags the seat 120 to the right and 80 down.
        chart.onTouch(chart.seatLayouts[0], MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 90, 0));
        chart.onTouch(chart.seatLayouts[0], MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 130, 90, 0));
        // The seat's new place is read from storage once the chart is reopened.
        shadowOf(chart).clickMenuItem(android.R.id.home);
        idle();

        // The chart is reopened with its own intent, so the seat is placed again from what was
        // saved.
        SeatingChartNew again = open(chart.getIntent());
        RelativeLayout.LayoutParams moved = (RelativeLayout.LayoutParams) again.seatLayouts[0].getLayoutParams();
        // The margins may differ by up to 2 pixels from the original plus the drag, for example
        // left + 120.
        assertEquals(left + 120, moved.leftMargin, 2);
        assertEquals(top + 80, moved.topMargin, 2);
    }

    @Test
    public void lockedSeatsAreNotMoved() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        settingsButton(chart).performClick();
        idle();
        List<android.widget.Switch> switches = new ArrayList<>();
        // Only the switches in the settings dialog are collected, in view-tree order.
        collect(dialog().getWindow().getDecorView(), android.widget.Switch.class, switches);
        // the last switch, "Move seats", off
        switches.get(switches.size() - 1).performClick();
        ok();
        RelativeLayout.LayoutParams seat = (RelativeLayout.LayoutParams) chart.seatLayouts[0].getLayoutParams();
        int left = seat.leftMargin;
        // Only down and move are sent. A move on a locked seat must leave the margin alone.
        long t = SystemClock.uptimeMillis();
        chart.onTouch(chart.seatLayouts[0], MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        chart.onTouch(chart.seatLayouts[0], MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 90, 0));
        assertEquals(left, ((RelativeLayout.LayoutParams) chart.seatLayouts[0].getLayoutParams()).leftMargin);
        // The attempted drag makes the chart show a dialog containing the make_changes_message
        // text.
        assertTrue(dialogTexts().contains(chart.getString(R.string.make_changes_message)));
    }
}
