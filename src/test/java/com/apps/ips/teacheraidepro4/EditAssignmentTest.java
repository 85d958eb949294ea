/*
 * Drives the assignment editor from a signed-in start: it switches the bottom bar to Grades, opens
 * the seating chart, taps its add button and opens the activity that tap starts. Each test fills
 * in the editor's views, saves through its menu, then reads back what landed under the class's
 * assignmentList path. Save checks cover a missing title, missing points and a missing category.
 * Other tests cover marking absentees, copying to a second class, links, categories, due dates
 * across a daylight-saving change, and discarding. The due-date check is reused with a temporary
 * time zone installed.
 */
package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the assignment editor, opened by the seating chart's add button in Grades mode. */
@RunWith(RobolectricTestRunner.class)
public class EditAssignmentTest {
    /**
     * Grades mode must be chosen first, because the chart's add button only opens this editor in
     * that mode.
     */
    private static EditAssignment newAssignment(TeacherAidePro main) throws Exception {
        bottomNav(main, R.id.nav_grades);
        SeatingChartNew chart = open(bottomNav(main, R.id.navigation_grade_book));
        chart.fab.performClick();
        return open(shadowOf(chart).getNextStartedActivity());
    }

    /**
     * The cast holds because the signed-in start returns the main activity.
     */
    private static TeacherAidePro start() throws Exception {
        return (TeacherAidePro) StartApp.startSignedIn();
    }

    /** Fills in the title Quiz 1 and 10 points and taps Done. */
    private static void saveQuiz(EditAssignment editor) {
        editor.assignmentTitleET.setText("Quiz 1");
        editor.maxPointsET.setText("10");
        save(editor);
    }

    /**
     * The save runs from a menu item rather than a button, and the idle lets its queued work
     * finish before the caller reads the stored data.
     */
    private static void save(EditAssignment editor) {
        shadowOf(editor).clickMenuItem(R.id.edit_quarter_token_mi);
        idle();
    }

    /** The only assignment of the class. */
    private static Map<?, ?> saved(String classId) {
        // The path is null until the first assignment is saved, so calling this before any save
        // throws a NullPointerException at the size check.
        Map<?, ?> assignments = (Map<?, ?>) stored("classInfo/" + classId + "/assignmentList");
        // Exactly one entry is required, so a save that wrote nothing or wrote twice both fail
        // here.
        assertEquals(1, assignments.size());
        return (Map<?, ?>) assignments.values().iterator().next();
    }

    @Test
    public void savingANewAssignmentStoresItInTheClass() throws Exception {
        // Title Quiz 1 and 10 points are enough for a valid save; the stored maxPoints is read as
        // a Number because it may come back as a Long or an Integer.
        EditAssignment editor = newAssignment(start());
        saveQuiz(editor);

        Map<?, ?> saved = saved(classPath());
        assertEquals("Quiz 1", saved.get("title"));
        assertEquals(10L, ((Number) saved.get("maxPoints")).longValue());
        // A successful save also closes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withoutATitleNothingIsSaved() throws Exception {
        EditAssignment editor = newAssignment(start());
        editor.maxPointsET.setText("10");
        // No title: the editor shows a message dialog, stores nothing and stays open.
        save(editor);
        assertEquals(editor.getString(R.string.name_assignment_first), dialogMessage());
        assertNull(stored("classInfo/" + classPath() + "/assignmentList"));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void withoutPointsNothingIsSaved() throws Exception {
        EditAssignment editor = newAssignment(start());
        editor.assignmentTitleET.setText("Quiz 1");
        // The points check is a separate message, so a title alone is not enough to save.
        save(editor);
        assertEquals(editor.getString(R.string.points_possible3), dialogMessage());
        assertNull(stored("classInfo/" + classPath() + "/assignmentList"));
    }

    // Job 164: a student absent on the chosen attendance date is marked ABSENT for the assignment.
    @Test
    public void studentsAbsentOnTheChosenDateAreMarkedAbsent() throws Exception {
        TeacherAidePro main = start();
        // The signed-in start supplies one student and one attendance day; the first student is
        // the one marked absent.
        String absent = GlobalVar.studentList.get(0).id;
        String present = putStudent("Ann", "Lee");
        // Writes into the data of the attendance day that already exists, so that day is the one
        // the date popup offers.
        String day = "classInfo/" + classPath() + "/attendanceList/" + GlobalVar.attendanceList.get(0).id + "/data/";
        put(day + absent, "UA");
        put(day + present, "P");
        EditAssignment editor = newAssignment(main);
        editor.attendanceDateTV.performClick();
        idle();
        // Choosing the first popup entry picks that day and ticks the attendance-date checkbox.
        popupItem(0);
        assertTrue(editor.attendanceDateCB.isChecked());
        saveQuiz(editor);

        // Only the UA student gets ABSENT; the student marked P gets no entry at all in the
        // assignment's data.
        assertEquals(Map.of(absent, "ABSENT"), saved(classPath()).get("data"));
    }

    // Job 165
    @Test
    public void theNewAssignmentIsCopiedToTheChosenClass() throws Exception {
        TeacherAidePro main = start();
        // The second class gets the same term as the current class, copied from its stored term,
        // so the editor offers it as a copy target.
        put("classList/-Cother", Map.of("className", "Course 2", "term", stored("classList/" + classPath() + "/term"), "creationTime", Long.MAX_VALUE));
        EditAssignment editor = newAssignment(main);
        editor.pickCopyClassTV.performClick();
        idle();
        dialogRow("Course 2");
        // Confirming the row choice shows the class name in the copy field before saving.
        ok();
        assertEquals("Course 2", editor.pickCopyClassTV.getText().toString());
        saveQuiz(editor);

        // The copy is a separate assignment in the other class, with the same title and the same
        // stored due date.
        Map<?, ?> copy = saved("-Cother");
        assertEquals("Quiz 1", copy.get("title"));
        assertEquals(saved(classPath()).get("date"), copy.get("date"));
    }

    // Job 166: the link is stored, and tapping it opens it in the browser.
    @Test
    public void anAttachedLinkIsStoredAndOpens() throws Exception {
        EditAssignment editor = newAssignment(start());
        editor.attachLinkIV.performClick();
        idle();
        // The link is typed without a scheme.
        dialogEdits().get(0).setText("example.org/quiz");
        ok();
        editor.attachLinkTV.performClick();
        Intent browser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/quiz", browser.getDataString());
        saveQuiz(editor);

        assertEquals("example.org/quiz", saved(classPath()).get("link"));
    }

    // Job 166: removing the link of an assignment, edited from ViewAssignment, stores it empty.
    @Test
    public void aRemovedLinkIsStoredEmpty() throws Exception {
        TeacherAidePro main = start();
        // Seeds an existing assignment with a link so the editor opens in edit mode with the link
        // already shown.
        put("classInfo/" + classPath() + "/assignmentList/" + putAssignment() + "/link", "example.org/quiz");
        ViewAssignment view = viewAssignment(main);
        EditAssignment editor = open(menu(view, R.id.action_edit_assignment));
        editor.attachLinkIV2.performClick();
        // The second entry of the link popup removes the link; the stored value becomes an empty
        // string rather than the field being deleted.
        popupItem(1);
        save(editor);

        assertEquals("", saved(classPath()).get("link"));
    }

    // Job 167
    @Test
    public void theChosenCategoryIsStored() throws Exception {
        TeacherAidePro main = start();
        // Categories are on for the class, and Homework is its only category, so the first popup
        // item is Homework.
        put("classList/" + classPath() + "/categoryEnabled", true);
        put("classList/" + classPath() + "/categories/-Khome/title", "Homework");
        EditAssignment editor = newAssignment(main);
        editor.categoryTV.performClick();
        popupItem(0);
        saveQuiz(editor);

        // The category is stored by its title, not by its key.
        assertEquals("Homework", saved(classPath()).get("category"));
    }

    @Test
    public void withCategoriesOnACategoryMustBeChosen() throws Exception {
        TeacherAidePro main = start();
        put("classList/" + classPath() + "/categoryEnabled", true);
        put("classList/" + classPath() + "/categories/-Khome/title", "Homework");
        EditAssignment editor = newAssignment(main);
        // With categories on and none chosen, a title and points are not enough to save.
        saveQuiz(editor);

        assertEquals(editor.getString(R.string.choose_a_category), dialogMessage());
        assertNull(stored("classInfo/" + classPath() + "/assignmentList"));
    }

    // Job 167: with categories on but none set up, the category row offers the category settings.
    @Test
    public void withNoCategoriesTheRowOpensTheCategorySettings() throws Exception {
        TeacherAidePro main = start();
        put("classList/" + classPath() + "/categoryEnabled", true);
        // Categories are on but none are set up, so the category row shows a dialog whose neutral
        // button leads to the category settings.
        EditAssignment editor = newAssignment(main);
        editor.categoryTV.performClick();
        idle();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(CategoriesAndWeightingNew.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 168: the due date picked is stored as that day's start, in seconds.
    @Test
    public void thePickedDueDateIsStored() throws Exception {
        EditAssignment editor = newAssignment(start());
        // A date a week from today, so the picked date differs from the editor's default.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 7);
        editor.dueDateTV.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        saveQuiz(editor);

        // A GregorianCalendar built from year, month and day alone is midnight in the default
        // zone; dividing by 1000 turns milliseconds into the whole seconds the editor stores.
        long start = new GregorianCalendar(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH)).getTimeInMillis() / 1000;
        assertEquals(start, ((Number) saved(classPath()).get("date")).longValue());
    }

    // A due date past a daylight-saving change from today is still stored as that day's start.
    @Test
    public void aDueDateAcrossADaylightSavingChangeIsStored() throws Exception {
        // Both the java.util and ICU defaults are saved so they can be restored, since the test
        // replaces both.
        TimeZone zone = TimeZone.getDefault();
        android.icu.util.TimeZone icuZone = android.icu.util.TimeZone.getDefault();
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DAY_OF_MONTH, 3);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 30);
        // Summer time in a UTC-5 zone runs from three to thirty days from now.
        int[] rule = {begin.get(Calendar.MONTH), begin.get(Calendar.DAY_OF_MONTH), 0, 7200000,
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 7200000};
        // The raw offset is -5 × 3600000 = -18000000 ms; both defaults get the same rule so code
        // reading either one sees the same zone.
        android.icu.util.TimeZone.setICUDefault(new android.icu.util.SimpleTimeZone(-5 * 3600000, "Test",
                rule[0], rule[1], rule[2], rule[3], rule[4], rule[5], rule[6], rule[7]));
        TimeZone.setDefault(new SimpleTimeZone(-5 * 3600000, "Test",
                rule[0], rule[1], rule[2], rule[3], rule[4], rule[5], rule[6], rule[7]));
        // Today is outside summer time and the due date a week out is inside it, so the stored
        // value must still be that day's local midnight and not an hour off.
        try {
            thePickedDueDateIsStored();
        } finally {
            android.icu.util.TimeZone.setICUDefault(icuZone);
            TimeZone.setDefault(zone);
        }
    }

    // Job 169
    @Test
    public void discardingClosesWithoutSaving() throws Exception {
        EditAssignment editor = newAssignment(start());
        editor.assignmentTitleET.setText("Quiz 1");
        // The home button asks before leaving; confirming discards the typed title and finishes
        // the editor.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        idle();
        ok();
        assertTrue(editor.isFinishing());
        assertNull(stored("classInfo/" + classPath() + "/assignmentList"));
    }
}
