package com.apps.ips.teacheraidepro4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.apps.ips.teacheraidepro4.ScreenSteps.classPath;
import static com.apps.ips.teacheraidepro4.ScreenSteps.collect;
import static com.apps.ips.teacheraidepro4.ScreenSteps.dialogEdits;
import static com.apps.ips.teacheraidepro4.ScreenSteps.idle;
import static com.apps.ips.teacheraidepro4.ScreenSteps.stored;
import static com.apps.ips.teacheraidepro4.ScreenSteps.useKeyboard;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Jobs of the main grade/attendance screen, driven through its views as a user would. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class TeacherAideProTest {
    private TeacherAidePro m;

    @Before
    public void start() throws Exception {
        // The grade dialog reads the keyboard's name; Robolectric has none.
        useKeyboard();
        m = (TeacherAidePro) StartApp.startSignedIn();
    }

    // Job 3: the bottom bar switches between the attendance grid and the assignment grid.
    @Test
    public void switchingToGradesShowsAssignmentsAndIsRemembered() throws Exception {
        addAssignment("Quiz 1", 20);
        assertFalse(StartApp.screenText(m).contains("Quiz 1"));
        m.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        assertTrue(StartApp.screenText(m).contains("Quiz 1"));
        assertFalse(m.preferences.getBoolean("UIStatus", true));
        m.bottomNav.findViewById(R.id.nav_attendance).performClick();
        idle();
        assertFalse(StartApp.screenText(m).contains("Quiz 1"));
        assertTrue(m.preferences.getBoolean("UIStatus", false));
    }

    // Job 5: the class button lists the semester's classes; picking one loads its (empty) roster.
    @Test
    public void choosingAClassLoadsItsRoster() throws Exception {
        DatabaseReference cls = ref("classList").push();
        cls.child("className").setValue("Course 2");
        cls.child("creationTime").setValue(System.currentTimeMillis() / 1000.0 + 100);
        cls.child("term").setValue(GlobalVar.semesterList.get(GlobalVar.settings.semesterIndex).id);
        idle();
        m.classButton.performClick();
        pick("Course 2");
        assertEquals(cls.getKey(), m.preferences.getString("savedClassId", null));
        assertEquals("Course 2", m.classButton.getText().toString());
        assertTrue(GlobalVar.studentList.isEmpty());
        assertFalse(StartApp.screenText(m).contains("Student, First"));
    }

    // Job 5: the chosen class stays chosen when the class list changes, e.g. on another device.
    @Test
    public void theChosenClassStaysWhenTheClassListChanges() throws Exception {
        addClass("Course 2", 100);
        m.classButton.performClick();
        pick("Course 2");
        relaunch();
        m.classButton.performClick();
        pick("Course 1");
        addClass("Course 3", 200);
        assertEquals("Course 1", m.classButton.getText().toString());
        assertTrue(StartApp.screenText(m).contains("Student, First"));
    }

    // Job 4: the semester button lists the semesters; picking one shows its classes and is remembered.
    @Test
    public void choosingASemesterShowsItsClasses() throws Exception {
        ref("settings/semesterList/-S2").setValue(Map.of("title", "Semester 2", "creationTime", 2e9));
        ref("classList/-C2").setValue(Map.of("className", "Biology", "creationTime", 2e9, "term", "-S2"));
        idle();
        m.semesterButton.performClick();
        pick("Semester 2");
        assertEquals("-S2", m.preferences.getString("savedSemesterId", null));
        assertEquals("Semester 2", m.semesterButton.getText().toString());
        assertEquals("Biology", m.classButton.getText().toString());
        assertFalse(StartApp.screenText(m).contains("Student, First"));
    }

    // Job 6: the sort menu re-orders the rows and remembers the choice.
    @Test
    public void sortingByFirstNameReordersTheRows() throws Exception {
        addStudent("Zoe", "Adams");
        addStudent("Ann", "Zed");
        m.contentLayout3.performClick();
        pick(m.getString(2131887356));
        assertEquals("first", m.preferences.getString("sortOptions", null));
        List<String> firstNames = new ArrayList<>();
        for (int i = 0; i < GlobalVar.studentList.size(); i++) firstNames.add(GlobalVar.studentList.get(i).firstName);
        assertEquals(List.of("Ann", "First", "Zoe"), firstNames);
        List<String> screen = StartApp.screenText(m);
        assertTrue(screen.toString(), screen.indexOf("Zed, Ann") < screen.indexOf("Adams, Zoe"));
    }

    // Student ids too long for an int sort by their value.
    @Test
    public void sortingByLongStudentIdsOrdersTheRows() throws Exception {
        ScreenSteps.put("masterList/" + ScreenSteps.putStudent("Zoe", "Adams") + "/id", "20240000010");
        ScreenSteps.put("masterList/" + ScreenSteps.putStudent("Ann", "Zed") + "/id", "20240000009");
        m.contentLayout3.performClick();
        pick(m.getString(2131887355));
        List<String> firstNames = new ArrayList<>();
        for (int i = 0; i < GlobalVar.studentList.size(); i++) firstNames.add(GlobalVar.studentList.get(i).firstName);
        assertEquals(List.of("First", "Ann", "Zoe"), firstNames);
    }

    // Job 27: tapping an attendance cell offers the codes; the chosen one is stored and shown.
    @Test
    public void markingAnAttendanceCodeStoresIt() throws Exception {
        m.gradeCells[0][0].performClick();
        pick("UA  Unexcused absence");
        assertEquals("UA", stored(attendancePath() + "/data/" + studentId(0)));
        assertEquals("UA", m.gradeCells[0][0].getText().toString().trim());
    }

    // Job 28: a long press marks the default code chosen in the attendance settings.
    @Test
    public void aLongPressMarksTheDefaultCode() throws Exception {
        ref("settings/defaultAttendance").setValue("TE");
        idle();
        m.gradeCells[0][0].performLongClick();
        idle();
        assertEquals("TE", stored(attendancePath() + "/data/" + studentId(0)));
        assertEquals("TE", m.gradeCells[0][0].getText().toString().trim());
    }

    // Job 28: with no default code (as on a first run) a long press changes nothing.
    @Test
    public void withoutADefaultCodeALongPressChangesNothing() throws Exception {
        m.gradeCells[0][0].performLongClick();
        idle();
        assertEquals("P", stored(attendancePath() + "/data/" + studentId(0)));
    }

    // Job 23: in a class of more than five, the + button creates a dated record with a cell per student.
    @Test
    public void addingAnAttendanceDateGivesEveryStudentACell() throws Exception {
        for (int i = 1; i <= 5; i++) addStudent("Kid" + i, "Row" + i);
        String first = attendanceId();
        long before = System.currentTimeMillis() / 1000;
        m.addButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals(2, GlobalVar.attendanceList.size());
        Map<String, Object> dates = (Map<String, Object>) stored("classInfo/" + classPath() + "/attendanceList");
        dates.remove(first);
        Map<String, Object> added = (Map<String, Object>) dates.values().iterator().next();
        assertTrue(((Number) added.get("date")).longValue() >= before);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 6; i++) ids.add(studentId(i));
        assertEquals(ids, ((Map<String, Object>) added.get("data")).keySet());
    }

    // Job 23: a date for all classes gives each class a cell for each of its own students only.
    @Test
    public void aDateForAllClassesGivesEachClassItsOwnStudents() throws Exception {
        for (int i = 1; i <= 5; i++) addStudent("Kid" + i, "Row" + i);
        String other = addClass("Course 2", 100);
        ref("classInfo/" + other + "/studentList/-Sbob").setValue("a");
        idle();
        m.addButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_all_classes).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        idle();
        Map<String, Object> dates = (Map<String, Object>) stored("classInfo/" + other + "/attendanceList");
        Map<String, Object> added = (Map<String, Object>) dates.values().iterator().next();
        assertEquals(Set.of("-Sbob"), ((Map<String, Object>) added.get("data")).keySet());
        assertEquals(2, ((Map<String, Object>) stored("classInfo/" + classPath() + "/attendanceList")).size());
    }

    // Job 25: with points on, a grade cell opens the grade dialog; Save stores the score.
    @Test
    public void enteringAGradeStoresAndShowsIt() throws Exception {
        ref("classList/" + classPath() + "/pointsEnabled").setValue(true);
        String a = addAssignment("Quiz 1", 20);
        m.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        m.gradeCells[0][0].performClick();
        dialogEdits().get(0).setText("17");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("17", stored("classInfo/" + classPath() + "/assignmentList/" + a + "/data/" + studentId(0)));
        assertEquals("17 / 20", m.gradeCells[0][0].getText().toString().trim());
    }

    // Job 25: without points a grade cell offers the grade options; the chosen one is stored.
    @Test
    public void withoutPointsAGradeCellOffersTheGradeOptions() throws Exception {
        String a = addAssignment("Quiz 1", 20);
        m.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        m.gradeCells[0][0].performClick();
        pick(m.getString(R.string.aptitude_missing));
        assertEquals("MISSING", stored("classInfo/" + classPath() + "/assignmentList/" + a + "/data/" + studentId(0)));
    }

    // Job 26: the lower half of a grade cell edits the grade comment.
    @Test
    public void gradeCommentIsStoredAndShownUnderTheGrade() throws Exception {
        String a = addAssignment("Quiz 1", 20);
        m.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        m.cellBottomLayouts[0][0].performClick();
        List<EditText> fields = dialogEdits();
        fields.get(fields.size() - 1).setText("Late");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Late", stored("classInfo/" + classPath() + "/assignmentList/" + a + "/comments/" + studentId(0)));
        assertEquals("Late", m.cellBottomTexts[0][0].getText().toString());
    }

    // Job 26: a phrase picked from the grade dialog's phrase menu goes into the comment, not the score.
    @Test
    public void aPickedPhraseBecomesTheGradeComment() throws Exception {
        String a = addAssignment("Quiz 1", 20);
        m.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        m.cellBottomLayouts[0][0].performClick();
        tapIcon(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.drawable.icon_run_script);
        String phrase = GlobalVar.positiveQuickNotes.get(0).text;
        pick(phrase);
        button(DialogInterface.BUTTON_POSITIVE);
        String path = "classInfo/" + classPath() + "/assignmentList/" + a;
        assertEquals(phrase, stored(path + "/comments/" + studentId(0)));
        assertEquals("", stored(path + "/data/" + studentId(0)));
    }

    // Job 10: random call names a student and records them as called.
    @Test
    public void randomCallShowsTheStudentAndMarksThemCalled() throws Exception {
        // The device's text-to-speech check answers that its voice data is there
        shadowOf(m).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        m.assignmentIcon.performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("First Student"));
        assertEquals("c", stored("randomCalled/" + classPath() + "/" + studentId(0)));
        assertEquals("First Student", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    // Job 10: a student whose latest code counts as an absence is not called; with nobody left the app says so.
    @Test
    public void randomCallSkipsAbsentStudents() throws Exception {
        m.gradeCells[0][0].performClick();
        pick("UA  Unexcused absence");
        m.assignmentIcon.performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(m.getString(R.string.noStudentPresent)));
        assertNull(stored("randomCalled/" + classPath()));
    }

    // Job 12: the row's hand icon marks the student called, and uncalled.
    @Test
    public void theHandIconMarksAStudentCalledAndUncalled() throws Exception {
        String called = "randomCalled/" + classPath() + "/" + studentId(0);
        m.handIcons[0].performClick();
        pick(m.getString(R.string.raised));
        assertEquals("c", stored(called));
        m.handIcons[0].performClick();
        pick(m.getString(R.string.passed));
        assertNull(stored(called));
    }

    // Jobs 3 and 14 on tablets: the toggle switches to Assignments and opens the seating chart in that mode.
    @Test
    @Config(qualifiers = "w900dp-h1200dp")
    public void onTabletsTheToggleOpensTheSeatingChartInTheCurrentMode() throws Exception {
        m.toggleGroup.findViewById(2).performClick();
        idle();
        assertFalse(m.preferences.getBoolean("UIStatus", true));
        m.toggleGroup.findViewById(3).performClick();
        idle();
        Intent chart = shadowOf(m).getNextStartedActivity();
        assertEquals(SeatingChartNew.class.getName(), chart.getComponent().getClassName());
        assertEquals("Grades", chart.getStringExtra("mode"));
    }

    // Job 15 on tablets: the toggle's Groups button opens the groups screen.
    @Test
    @Config(qualifiers = "w900dp-h1200dp")
    public void onTabletsTheToggleOpensTheGroups() throws Exception {
        m.toggleGroup.findViewById(4).performClick();
        idle();
        assertEquals(GroupUI.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 15: after the trial the Groups item offers the subscription instead of the screen.
    @Test
    public void afterTheTrialGroupsOffersTheSubscription() throws Exception {
        ref("expireDate").setValue(System.currentTimeMillis() / 1000 - 86400);
        relaunch();
        shadowOf(m).clearNextStartedActivities();
        assertNull(ScreenSteps.bottomNav(m, R.id.navigation_current_class));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(m.getString(2131886614)));
        ScreenSteps.ok();
        assertEquals(SettingsSubscription.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 16: the bottom bar's Notes item opens the class notes.
    @Test
    public void theNotesItemOpensTheClassNotes() throws Exception {
        assertEquals(ClassNotes.class.getName(), ScreenSteps.bottomNav(m, R.id.navigation_anecdotal_records).getComponent().getClassName());
    }

    // Job 17: the bottom bar's Class settings item opens the settings.
    @Test
    public void theClassSettingsItemOpensTheSettings() throws Exception {
        assertEquals(Settings2.class.getName(), ScreenSteps.bottomNav(m, R.id.class_settings_manager).getComponent().getClassName());
    }

    // Jobs 18 and 19: the + button's Students item opens the student list.
    @Test
    public void thePlusButtonsStudentsItemOpensTheStudentList() throws Exception {
        ScreenSteps.tapFab(m);
        pick(m.getString(R.string.Students));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(ManageStudentList.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 20: the + button's Take a picture item opens the settings.
    @Test
    public void thePlusButtonsPictureItemOpensTheSettings() throws Exception {
        ScreenSteps.tapFab(m);
        pick(m.getString(R.string.Take_A_Picture));
        assertEquals(Settings2.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    // Jobs 18 and 20: after the trial the + button's items offer the subscription instead.
    @Test
    public void afterTheTrialThePlusButtonsItemsOfferTheSubscription() throws Exception {
        ref("expireDate").setValue(System.currentTimeMillis() / 1000 - 86400);
        relaunch();
        shadowOf(m).clearNextStartedActivities();
        m.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        ScreenSteps.tapFab(m);
        pick(m.getString(R.string.Settings2));
        assertNull(shadowOf(m).getNextStartedActivity());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(m.getString(R.string.locked)));
    }

    // Job 22: Switch class copies the checked assignments of another class into this one.
    @Test
    public void switchClassCopiesTheCheckedAssignments() throws Exception {
        String other = addClass("Course 2", 100);
        ref("classInfo/" + other + "/assignmentList/-a1").setValue(Map.of("title", "Essay", "details", "Five paragraphs", "maxPoints", 25, "date", 1.7e9));
        ref("classInfo/" + other + "/assignmentList/-a2").setValue(Map.of("title", "Lab", "maxPoints", 5, "date", 1.7e9));
        m.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        ScreenSteps.tapFab(m);
        pick(m.getString(R.string.Switch_Class));
        ScreenSteps.dialogRow("Course 2");
        ScreenSteps.dialogRow("Essay");
        ScreenSteps.ok();
        Map<String, Object> copied = (Map<String, Object>) stored("classInfo/" + classPath() + "/assignmentList");
        assertEquals(1, copied.size());
        Map<String, Object> essay = (Map<String, Object>) copied.values().iterator().next();
        assertEquals("Essay", essay.get("title"));
        assertEquals("Five paragraphs", essay.get("details"));
        assertEquals(25.0, ((Number) essay.get("maxPoints")).doubleValue(), 0);
        assertTrue(StartApp.screenText(m).contains("Essay"));
    }

    // Job 44: the row's student menu saves an anecdotal note; the toggle chooses negative (N).
    @Test
    public void studentNoteIsStoredWithItsType() throws Exception {
        m.menuIcons[0].performClick();
        pick(m.getString(R.string.student_attendance_caption));
        Dialog d = ShadowDialog.getLatestDialog();
        ((MaterialButtonToggleGroup) d.findViewById(R.id.toggleButton)).check(R.id.btn_all_id);
        ((EditText) d.findViewById(R.id.input)).setText("Talked in class");
        button(DialogInterface.BUTTON_POSITIVE);
        Map<String, Object> notes = (Map<String, Object>) stored("classInfo/" + classPath() + "/studentNotes/" + studentId(0));
        Map<String, Object> note = (Map<String, Object>) notes.values().iterator().next();
        assertEquals("Talked in class", note.get("note"));
        assertEquals("N", note.get("type"));
    }

    // Job 31: the date header's Sort item orders the rows by that date's codes.
    @Test
    public void sortingByADateOrdersTheRowsByTheirCodes() throws Exception {
        addStudent("Ann", "Able");
        m.gradeCells[0][0].performClick();
        pick("UA  Unexcused absence");
        m.columnHeaders[0].performClick();
        pick(m.getString(R.string.sort));
        List<String> screen = StartApp.screenText(m);
        assertTrue(screen.toString(), screen.indexOf("Student, First") < screen.indexOf("Able, Ann"));
        assertEquals("UA", m.gradeCells[1][0].getText().toString().trim());
    }

    // Job 32: the date header's note item stores the date's note and shows it again.
    @Test
    public void aDatesNoteIsStoredAndShownAgain() throws Exception {
        m.columnHeaders[0].performClick();
        pick(m.getString(R.string.attendance_note));
        dialogEdits().get(0).setText("Fire drill");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Fire drill", stored(attendancePath() + "/notes"));
        m.columnHeaders[0].performClick();
        pick(m.getString(R.string.attendance_note));
        assertEquals("Fire drill", dialogEdits().get(0).getText().toString());
    }

    // Job 33: without a paid plan the notices item offers the subscription.
    @Test
    public void withoutAPlanTheNoticesOfferTheSubscription() throws Exception {
        m.columnHeaders[0].performClick();
        pick(m.getString(2131886232));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(m.getString(2131886235)));
    }

    // Job 35: the date header's Remove item deletes the date after confirmation.
    @Test
    public void removingADateDeletesIt() throws Exception {
        String date = attendanceId();
        m.columnHeaders[0].performClick();
        pick(m.getString(R.string.remove));
        button(DialogInterface.BUTTON_POSITIVE);
        assertNull(stored("classInfo/" + classPath() + "/attendanceList/" + date));
        assertTrue(GlobalVar.attendanceList.isEmpty());
    }

    // Job 43: the assignment header's Delete item removes the assignment after confirmation.
    @Test
    public void deletingAnAssignmentRemovesItsColumn() throws Exception {
        String a = addAssignment("Quiz 1", 20);
        m.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        m.columnHeaders[0].performClick();
        pick(m.getString(R.string.delete_a));
        button(DialogInterface.BUTTON_POSITIVE);
        assertNull(stored("classInfo/" + classPath() + "/assignmentList/" + a));
        assertFalse(StartApp.screenText(m).contains("Quiz 1"));
    }

    // Job 36: in grade mode the assignment header offers the assignment's menu.
    @Test
    public void theAssignmentHeaderOffersItsMenu() throws Exception {
        addAssignment("Quiz 1", 20);
        headerOfFirstAssignment();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        assertEquals(List.of(m.getString(R.string.view_roster), m.getString(R.string.calc_g), m.getString(R.string.fill_scores),
                m.getString(R.string.import_assignment), m.getString(R.string.export_g), m.getString(R.string.delete_a)), titles);
    }

    // Job 36: with no assignments the header says there are none.
    @Test
    public void withNoAssignmentsTheHeaderSaysSo() throws Exception {
        headerOfFirstAssignment();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(m.getString(R.string.no_assignments_yet)));
    }

    // Job 38: Calculate grades puts the students in order of their score on the assignment.
    @Test
    public void calculatingGradesOrdersTheStudentsByScore() throws Exception {
        String a = addAssignment("Quiz 1", 20);
        ScreenSteps.put(scores(a) + ScreenSteps.putStudent("Ann", "Adams"), "10");
        ScreenSteps.put(scores(a) + studentId(1), "18");
        headerOfFirstAssignment();
        pick(m.getString(R.string.calc_g));
        List<String> screen = StartApp.screenText(m);
        assertTrue(screen.toString(), screen.indexOf("Student, First") < screen.indexOf("Adams, Ann"));
    }

    // Job 39: Fill scores gives the empty cells full points and keeps the scores already entered.
    @Test
    public void fillingScoresFillsOnlyTheEmptyCells() throws Exception {
        String a = addAssignment("Quiz 1", 20);
        String ann = ScreenSteps.putStudent("Ann", "Adams");
        ScreenSteps.put(scores(a) + ann, "12");
        headerOfFirstAssignment();
        pick(m.getString(R.string.fill_scores));
        ScreenSteps.dialogRow(m.getString(R.string.full_points));
        assertEquals("12", stored(scores(a) + ann));
        assertEquals("20", stored(scores(a) + studentId(1)));
    }

    // Job 39: the first choice asks for the value that fills the empty cells.
    @Test
    public void aTypedValueFillsTheEmptyCells() throws Exception {
        String a = addAssignment("Quiz 1", 20);
        headerOfFirstAssignment();
        pick(m.getString(R.string.fill_scores));
        ScreenSteps.dialogRow(m.getString(R.string.enter_each_score));
        dialogEdits().get(0).setText("15");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("15", stored(scores(a) + studentId(0)));
        assertEquals("15 / 20", m.gradeCells[0][0].getText().toString().trim());
    }

    // Job 40: pasted rows (first name, last name, id, score) set the scores of the students they name.
    @Test
    public void pastedScoresAreStoredForTheirStudents() throws Exception {
        String a = addAssignment("Quiz 1", 20);
        String ann = ScreenSteps.putStudent("Ann", "Adams");
        pasteScores("Ann\tAdams\t\t14\nFirst\tStudent\t1\t17");
        assertEquals("14", stored(scores(a) + ann));
        assertEquals("17", stored(scores(a) + studentId(1)));
    }

    // Job 40: a paste that is not four columns is refused and stores nothing.
    @Test
    public void aPasteWithoutFourColumnsIsRefused() throws Exception {
        String a = addAssignment("Quiz 1", 20);
        pasteScores("First\tStudent\t17");
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(m.getString(R.string.import_grades_error)));
        assertNull(stored(scores(a) + studentId(0)));
    }

    // Job 42: the exported page lists each student's first and last name and the score out of the points.
    @Test
    @Config(shadows = ReportWebView.class)
    public void exportedScoresListEachStudentWithTheScore() throws Exception {
        String a = addAssignment("Quiz 1", 20);
        ScreenSteps.put(scores(a) + studentId(0), "15");
        headerOfFirstAssignment();
        pick(m.getString(R.string.export_g));
        String html = ReportWebView.html;
        assertTrue(html, html.contains("Course 1: Quiz 1"));
        assertTrue(html, html.contains("&nbsp" + m.getString(R.string.name) + "&nbsp</B></Th><Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp" + m.getString(R.string.lastName) + "&nbsp"));
        assertTrue(html, html.contains("&nbspFirst&nbsp</TD><TD><FONT SIZE=3>&nbspStudent&nbsp</TD>"));
        assertTrue(html, html.contains("&nbsp15 / 20&nbsp"));
        assertTrue(html, html.contains(m.getString(R.string.study_proof)));
    }

    // Job 42: a paid plan's report has no watermark.
    @Test
    @Config(shadows = ReportWebView.class)
    public void aPaidPlansReportHasNoWatermark() throws Exception {
        subscribe();
        addAssignment("Quiz 1", 20);
        headerOfFirstAssignment();
        pick(m.getString(R.string.export_g));
        assertFalse(ReportWebView.html.contains(m.getString(R.string.study_proof)));
    }

    // Job 2: a first run gets 30 days; with 15 or fewer left the overflow shows the count.
    @Test
    public void trialGivesThirtyDaysAndShowsTheCountNearTheEnd() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        long expire = ((Number) stored("expireDate")).longValue();
        assertTrue(expire >= now + 30 * 86400 - 600 && expire <= now + 30 * 86400);
        ref("expireDate").setValue(now + 10 * 86400 + 3600);
        relaunch();
        Menu menu = new PopupMenu(m, m.addButton).getMenu();
        m.onCreateOptionsMenu(menu);
        m.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(2131296291).isVisible());
        assertEquals("10 days", menu.findItem(2131296291).getTitle().toString());
    }

    // Job 2 / licence: once the trial is over, the expiry is pinned and cell edits are refused.
    @Test
    public void expiredTrialRefusesAttendanceEdits() throws Exception {
        ref("expireDate").setValue(System.currentTimeMillis() / 1000 - 86400);
        relaunch();
        assertEquals(946713600.0, ((Number) stored("expireDate")).doubleValue(), 0);
        Object code = stored(attendancePath() + "/data/" + studentId(0));
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        m.gradeCells[0][0].performClick();
        idle();
        assertEquals(m.getString(2131886614), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowPopupMenu.getLatestPopupMenu());
        assertEquals(code, stored(attendancePath() + "/data/" + studentId(0)));
    }

    // Job 2: the days-left item offers the subscription screen.
    @Test
    public void theDaysLeftItemOffersTheSubscription() throws Exception {
        ScreenSteps.menu(m, 2131296291);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(m.getString(2131887459) + "\n" + m.getString(2131886615)));
        ScreenSteps.ok();
        assertEquals(SettingsSubscription.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 8: the colour-coding toggle recolours the grade cells and adds no attendance codes.
    @Test
    @Config(qualifiers = "w900dp-h1200dp")
    public void colourToggleRecoloursGradesWithoutAddingCodes() throws Exception {
        String a = addAssignment("Quiz 1", 20);
        ref("classInfo/" + classPath() + "/assignmentList/" + a + "/data/" + studentId(0)).setValue("15");
        m.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        int codes = ((Map<String, Object>) stored("settings/attendanceSettings")).size();
        assertEquals(Color.WHITE, m.gradeCells[0][0].getCurrentTextColor());
        List<ImageView> icons = new ArrayList<>();
        collect(m.getWindow().getDecorView(), ImageView.class, icons);
        for (ImageView icon : icons) {
            if (shadowOf(icon.getDrawable()).getCreatedFromResId() == 2131231092) icon.performClick();
        }
        idle();
        assertFalse(m.preferences.getBoolean("useColor", true));
        assertEquals(codes, ((Map<String, Object>) stored("settings/attendanceSettings")).size());
        assertTrue(m.gradeCells[0][0].getCurrentTextColor() != Color.WHITE);
    }

    // Job 9: the display icon opens the display options.
    @Test
    public void theDisplayIconOpensTheDisplayOptions() throws Exception {
        tapIcon(m.getWindow().getDecorView(), 2131231058);
        assertEquals(SettingsDisplayOptions.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 29: an attendance comment is stored and shown on the cell's lower line, under the code.
    @Test
    public void attendanceCommentIsShownUnderTheCode() throws Exception {
        m.cellBottomLayouts[0][0].performClick();
        pick(m.getString(2131886514));
        dialogEdits().get(0).setText("Left at noon");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Left at noon", stored(attendancePath() + "/comments/" + studentId(0)));
        assertEquals("Left at noon", m.cellBottomTexts[0][0].getText().toString());
    }

    // Job 29: the points item stores the points as the cell's comment.
    @Test
    public void attendancePointsAreStoredAsTheComment() throws Exception {
        m.cellBottomLayouts[0][0].performClick();
        pick(m.getString(2131887555));
        dialogEdits().get(0).setText("3");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3 " + m.getString(R.string.point), stored(attendancePath() + "/comments/" + studentId(0)));
        assertEquals("3 " + m.getString(R.string.point), m.cellBottomTexts[0][0].getText().toString());
    }

    // Job 33: once a code is marked, the attendance-notice dialog no longer asks to take attendance.
    @Test
    public void noticeDialogDoesNotAskForAttendanceOnceTaken() throws Exception {
        subscribe();
        m.gradeCells[0][0].performClick();
        pick("UA  Unexcused absence");
        m.columnHeaders[0].performClick();
        pick(m.getString(2131886232));
        assertFalse(texts(ShadowDialog.getLatestDialog()).contains(m.getString(R.string.you_need_to_take_attendance_to_use_this_feature)));
    }

    // Job 33: the parents' notice names the student's absence code by its own text.
    @Test
    public void parentsNoticeNamesTheAbsence() throws Exception {
        subscribe();
        m.gradeCells[0][0].performClick();
        pick("UA  Unexcused absence");
        m.columnHeaders[0].performClick();
        pick(m.getString(2131886232));
        Dialog d = ShadowDialog.getLatestDialog();
        List<CheckBox> boxes = new ArrayList<>();
        collect(d.getWindow().getDecorView(), CheckBox.class, boxes);
        for (CheckBox box : boxes) {
            if (box.getText().toString().equals(m.getString(R.string.open_google_classroom_and_send_attendance))) box.setChecked(true);
        }
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(m.currentTeacherName, m.currentTeacherName.startsWith(m.getString(R.string.Your_child) + " Unexcused absence in Course 1 "));
        assertTrue(shadowOf(m).getNextStartedActivity().getBooleanExtra("smsParents", false));
    }

    // Job 34: the attendance report lists last names under "Last" and first names under "First".
    @Test
    @Config(shadows = ReportWebView.class)
    public void attendanceReportPutsLastNamesUnderLast() throws Exception {
        m.columnHeaders[0].performClick();
        pick(m.getString(R.string.export));
        String html = ReportWebView.html;
        assertTrue(html, html.indexOf("&nbsp" + m.getString(R.string.Last)) < html.indexOf("&nbsp" + m.getString(R.string.First)));
        assertTrue(html, html.contains("&nbspStudent&nbsp</TD><TD><FONT SIZE=3>&nbspFirst&nbsp</TD>"));
        // No comment that day, so no comment column
        assertFalse(html, html.contains(m.getString(R.string.Comment)));
    }

    /** Keeps the page that the attendance report draws its PDF from. */
    @Implements(WebView.class)
    public static class ReportWebView extends ShadowWebView {
        static String html;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            html = data;
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    // Job 47: the row's student menu opens that student's progress report.
    @Test
    public void theRowMenuOpensTheStudentsProgressReport() throws Exception {
        addStudent("Ann", "Zed");
        ProgressReport report = ScreenSteps.progressReport(m, 1);
        assertEquals("Zed, Ann", report.studentNameView.getText().toString());
    }

    // Job 44: once the trial is over, the note item asks for a subscription instead.
    @Test
    public void anExpiredTrialAsksForASubscriptionForNotes() throws Exception {
        ref("expireDate").setValue(System.currentTimeMillis() / 1000 - 86400);
        relaunch();
        m.menuIcons[0].performClick();
        pick(m.getString(R.string.student_attendance_caption));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(m.getString(R.string.premium_access_msg11)));
        assertNull(stored("classInfo/" + classPath() + "/studentNotes"));
    }

    // Job 45: a student's name card opens their card.
    @Test
    public void theNameCardOpensTheStudentsCard() throws Exception {
        ScreenSteps.putStudent("Ann", "Adams");
        m.cardLayouts[0].performClick();
        idle();
        ViewStudentTablet card = ScreenSteps.open(shadowOf(m).getNextStartedActivity());
        assertTrue(StartApp.screenText(card).contains("Ann Adams"));
    }

    // Job 46: the photo frame's menu opens the student's editor, where the photo is taken.
    @Test
    public void thePhotoMenuOpensTheStudentsEditor() throws Exception {
        m.cellFrames[0].performClick();
        idle();
        ScreenSteps.popupItem(0);
        Intent editor = shadowOf(m).getNextStartedActivity();
        assertEquals(studentId(0), editor.getStringExtra("sKey"));
        assertEquals("Student", ((EditStudent) ScreenSteps.open(editor)).lastNameEdit.getText().toString());
    }

    // Jobs 50-52, 55, 58, 61, 64: with no class, the class screens are not opened; the student list is offered.
    @Test
    public void withNoClassTheClassScreensOfferTheStudentList() throws Exception {
        ScreenSteps.put("classList/" + classPath(), null);
        for (int item : new int[]{R.id.action_combine_terms, R.id.action_categories, R.id.action_charts, R.id.action_bulk_messaging, R.id.action_grade_scale, R.id.action_reports, R.id.action_substitute_report}) {
            shadowOf(m).clearNextStartedActivities();
            assertNull(ScreenSteps.menu(m, item));
            assertTrue(texts(ShadowDialog.getLatestDialog()).contains(m.getString(R.string.add_a_class_first)));
        }
        ScreenSteps.ok();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(ManageStudentList.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 54: a planner that is not installed is offered on its store page; an installed one is opened.
    @Test
    public void aPlannerIsOfferedInTheStoreOrOpened() throws Exception {
        assertEquals("market://details?id=com.apps.ips.classplanner2", ScreenSteps.menu(m, R.id.action_planner).getDataString());
        ComponentName planner = new ComponentName("com.apps.ips.classplanner3", "com.apps.ips.classplanner3.Main");
        ShadowPackageManager packages = shadowOf(m.getPackageManager());
        packages.addActivityIfNotPresent(planner);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(planner, launcher);
        assertEquals(planner, ScreenSteps.menu(m, R.id.action_calendar_planner).getComponent());
    }

    // Job 56: contact support starts an email to support with its subject.
    @Test
    public void contactSupportStartsAnEmailToSupport() throws Exception {
        Intent email = ScreenSteps.menu(m, R.id.action_contact_support).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(List.of("support@mail.example"), List.of(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(m.getString(R.string.support_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // Jobs 57, 59: offline, the overflow hides the settings and the student list and says it is offline.
    @Test
    public void offlineTheSettingsAndStudentListAreHidden() throws Exception {
        FirebaseDatabase.getInstance().getReference(".info/connected").setValue(false);
        idle();
        Menu menu = new PopupMenu(m, m.addButton).getMenu();
        m.onCreateOptionsMenu(menu);
        m.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_settings).isVisible());
        assertFalse(menu.findItem(R.id.action_student_list).isVisible());
        assertTrue(menu.findItem(R.id.action_offline).isVisible());
    }

    // Job 60: the overflow opens the other apps screen, whose rows offer an app that is not
    // installed on its store page and open an installed one.
    @Test
    public void otherAppsOpensItsScreen() throws Exception {
        OtherApps screen = ScreenSteps.open(ScreenSteps.menu(m, R.id.action_other_apps));
        assertEquals(m.getString(R.string.title_other_apps), screen.getTitle().toString());
        assertEquals("market://details?id=com.apps.ips.classplanner2", ScreenSteps.tapRow(screen, "Planner").getDataString());
        ComponentName calendar = new ComponentName("com.apps.ips.classcalendar", "com.apps.ips.classcalendar.Main");
        ShadowPackageManager packages = shadowOf(m.getPackageManager());
        packages.addActivityIfNotPresent(calendar);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(calendar, launcher);
        assertEquals(calendar, ScreenSteps.tapRow(screen, "Calendar").getComponent());
    }

    // Job 62: rate, feedback and the developer's site open the store page, the form and the site.
    @Test
    public void rateFeedbackAndSiteOpenTheirPages() throws Exception {
        assertEquals("market://details?id=com.apps.ips.teacheraidepro4", ScreenSteps.menu(m, R.id.action_rate_app).getDataString());
        assertTrue(ScreenSteps.menu(m, R.id.action_feedback).getDataString().startsWith("https://docs.google.com/forms/"));
        assertEquals("https://www.developer.example/apps", ScreenSteps.menu(m, R.id.action_more_apps).getDataString());
    }

    // Job 63: help shows the help panel with the video link; a tap on the panel hides it.
    @Test
    public void helpShowsThePanelWithTheVideoLink() throws Exception {
        ScreenSteps.menu(m, R.id.action_help);
        assertTrue(StartApp.screenText(m).contains(m.getString(R.string.help_message_google)));
        Intent video = ScreenSteps.tapRow(m, m.getString(R.string.watch_help_video));
        assertTrue(video.getDataString().startsWith("http://www.youtube.com/playlist?list="));
        ScreenSteps.tapRow(m, m.getString(R.string.help_message_google));
        assertFalse(StartApp.screenText(m).contains(m.getString(R.string.help_message_google)));
    }

    // Job 66: the overflow opens what's new.
    @Test
    public void whatsNewOpensItsScreen() throws Exception {
        WhatsNew screen = ScreenSteps.open(ScreenSteps.menu(m, R.id.action_whats_new));
        assertEquals(m.getString(R.string.title_whats_new), screen.getTitle().toString());
    }

    // Job 68: when the speech check finds no voice data, the app offers the speech engine's store page.
    @Test
    public void withoutVoiceDataTheSpeechEngineIsOffered() throws Exception {
        relaunch();
        Intent check = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(m).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.google.android.tts", shadowOf(m).getNextStartedActivity().getDataString());
    }

    // Job 69: with a paid plan, the app asks for a review once more than 60 days have passed since it last asked.
    @Test
    public void aPaidPlanAsksForAReviewAfterSixtyDays() throws Exception {
        long start = System.currentTimeMillis();
        m.preferences.edit().putLong("lastReviewPromptMS", start - 61 * 86400000L).commit();
        subscribe();
        assertTrue(m.preferences.getLong("lastReviewPromptMS", 0) >= start);
    }

    // Job 69: within 60 days it does not ask again.
    @Test
    public void noReviewIsAskedWithinSixtyDays() throws Exception {
        long last = System.currentTimeMillis() - 59 * 86400000L;
        m.preferences.edit().putLong("lastReviewPromptMS", last).commit();
        subscribe();
        assertEquals(last, m.preferences.getLong("lastReviewPromptMS", 0));
    }

    // Job 70: the overflow's share item offers the app's text and picture to a share target.
    @Test
    public void sharingTheAppSendsItsTextAndPicture() throws Exception {
        Intent chooser = ScreenSteps.menu(m, R.id.action_share_app);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(m.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("sharegraphic.jpg", picture.getLastPathSegment());
        assertTrue(new File(m.getExternalFilesDir(null), "sharegraphic.jpg").length() > 0);
    }

    // Job 7: classes with categories get the assignment sort panel; sorting by category reorders the columns.
    @Test
    public void sortingAssignmentsByCategoryReordersTheColumns() throws Exception {
        addAssignment("Quiz 1", 10, "Tests");
        addAssignment("Homework 1", 10, "Homework");
        m.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        assertEquals(View.INVISIBLE, m.classPanel.getVisibility());
        ref("classList/" + classPath() + "/categoryEnabled").setValue(true);
        idle();
        assertEquals(View.VISIBLE, m.classPanel.getVisibility());
        m.classPanel.performClick();
        pick(m.getString(R.string.sort_by_category));
        assertEquals("category", m.preferences.getString("sortAssignmentOption", null));
        List<String> screen = StartApp.screenText(m);
        assertTrue(screen.toString(), screen.indexOf("Homework 1") < screen.indexOf("Quiz 1"));
    }

    // Job 11: the random-call options reset the called list after confirmation.
    @Test
    public void resettingTheCalledListClearsIt() throws Exception {
        m.assignmentIcon.performClick();
        idle();
        assertEquals("c", stored("randomCalled/" + classPath() + "/" + studentId(0)));
        m.avatarView.performClick();
        pick(m.getString(R.string.reset_called));
        button(DialogInterface.BUTTON_POSITIVE);
        assertNull(stored("randomCalled/" + classPath()));
        assertTrue(GlobalVar.randomCallList.calledIds.isEmpty());
    }

    // Job 11: with "call each student once" off nobody is kept as called, so there is nothing to reset.
    @Test
    public void withoutCallingOnceTheResetIsNotOffered() throws Exception {
        m.preferences.edit().putBoolean("callOneTime", false).commit();
        relaunch();
        m.avatarView.performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(1, menu.size());
        assertEquals(m.getString(R.string.random_call_options), menu.getItem(0).getTitle().toString());
    }

    // --- set-up helpers ---

    /** The store reports an active Premium plan, which the notices need. */
    private void subscribe() {
        Purchases.setCustomerInfoForTesting(new CustomerInfo(Set.of(), new EntitlementInfos(Map.of("Premium", new EntitlementInfo(true)))));
        relaunch();
    }

    @After
    public void unsubscribe() {
        Purchases.setCustomerInfoForTesting(new CustomerInfo(Set.of(), new EntitlementInfos(Map.of())));
    }

    private void relaunch() {
        m = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        idle();
    }

    private DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference("users/" + TeacherAidePro.getFirebaseAuth(m).getUid() + "/" + path);
    }

    private String studentId(int row) {
        return GlobalVar.studentList.get(row).id;
    }

    private String attendanceId() {
        return GlobalVar.attendanceList.get(0).id;
    }

    private String attendancePath() {
        return "classInfo/" + classPath() + "/attendanceList/" + attendanceId();
    }

    /** Taps the icon that shows the drawable. */
    private static void tapIcon(View root, int drawable) {
        List<ImageView> icons = new ArrayList<>();
        collect(root, ImageView.class, icons);
        for (ImageView icon : icons) {
            if (icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable) icon.performClick();
        }
        idle();
    }

    /** Adds a class to the current semester, created the given seconds after now; returns its key. */
    private String addClass(String name, int later) {
        DatabaseReference cls = ref("classList").push();
        cls.setValue(Map.of("className", name, "creationTime", System.currentTimeMillis() / 1000.0 + later,
                "term", GlobalVar.semesterList.get(GlobalVar.settings.semesterIndex).id));
        idle();
        return cls.getKey();
    }

    private void addStudent(String first, String last) {
        DatabaseReference student = ref("masterList").push();
        student.child("fName").setValue(first);
        student.child("lName").setValue(last);
        ref("classInfo/" + classPath() + "/studentList/" + student.getKey()).setValue("a");
        idle();
    }

    private String addAssignment(String title, int maxPoints, String category) {
        String key = addAssignment(title, maxPoints);
        ref("classInfo/" + classPath() + "/assignmentList/" + key + "/category").setValue(category);
        idle();
        return key;
    }

    private String addAssignment(String title, int maxPoints) {
        DatabaseReference a = ref("classInfo/" + classPath() + "/assignmentList").push();
        a.child("title").setValue(title);
        a.child("maxPoints").setValue(maxPoints);
        a.child("date").setValue(System.currentTimeMillis() / 1000);
        idle();
        return a.getKey();
    }

    private void headerOfFirstAssignment() {
        m.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        m.columnHeaders[0].performClick();
        idle();
    }

    private String scores(String assignment) {
        return "classInfo/" + classPath() + "/assignmentList/" + assignment + "/data/";
    }

    /** Copies the text and pastes it as the first assignment's scores. */
    private void pasteScores(String text) {
        ((ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("scores", text));
        headerOfFirstAssignment();
        pick(m.getString(R.string.import_assignment));
        ScreenSteps.dialogRow(m.getString(R.string.action_paste));
    }

    private void pick(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static List<String> texts(Dialog dialog) {
        List<TextView> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), TextView.class, views);
        List<String> out = new ArrayList<>();
        for (TextView v : views) out.add(v.getText().toString());
        return out;
    }
}
