/*
 * Robolectric tests drive the grade scale screen, opened from the main menu, through its add
 * button, row popup menus, switch, grade system menu, copy-from menu item and class button. After
 * each step they check the values written under the current class's stored path and the text the
 * screen shows. Each test starts a signed-in app and may seed data with put before opening the
 * screen. Results are read back through stored and classPath. The screen opens on the custom
 * grades tab, so scale tests must switch tabs through openScale first.
 */
package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
public class GradeScaleTest {
    private static GradeScale open(TeacherAidePro main) throws Exception {
        // Clicks the main menu's grade scale item and passes the result to ScreenSteps.open, which
        // returns the GradeScale screen.
        return ScreenSteps.open(menu(main, R.id.action_grade_scale));
    }

    /** The grade scale tab of the screen opened from the main menu. */
    private static GradeScale openScale(TeacherAidePro main) throws Exception {
        GradeScale screen = open(main);
        // Checking id 2 in the toggle group switches to the scale tab, and idle lets the main
        // looper finish that switch before the screen is used.
        screen.toggleButton.check(2);
        idle();
        return screen;
    }

    private static String alertMessage() {
        // The current dialog is cast to AlertDialog, so a caller fails with a ClassCastException
        // if another kind of dialog is showing.
        return shadowOf((AlertDialog) dialog()).getMessage().toString();
    }

    /** Adds "Course 2" to the semester, with the two-entry scale P 50%, F 0%. */
    private static void putCourse2() {
        Map<String, Object> course2 = new HashMap<>();
        course2.put("className", "Course 2");
        // The term is the id of the semester at settings.semesterIndex, which puts Course 2 in the
        // semester being shown.
        course2.put("term", GlobalVar.semesterList.get(GlobalVar.settings.semesterIndex).id);
        // A creationTime 100 above the first class's makes Course 2 the later-created class.
        course2.put("creationTime", GlobalVar.classList.get(0).creationTime + 100);
        // Course 2 has no customGrades, which the test for copying custom grades relies on.
        course2.put("gradeScale", Map.of("-Gp", Map.of("title", "P", "percent", 50), "-Gf", Map.of("title", "F", "percent", 0)));
        put("classList/-Bcourse2", course2);
    }

    // Job 181: a custom grade added on the grades tab.
    @Test
    public void aCustomGradeAddedOnTheGradesTabIsStoredAndListed() throws Exception {
        GradeScale screen = open((TeacherAidePro) StartApp.startSignedIn());
        // Add works on the grades tab here because the screen was opened without openScale; edit 0
        // takes the title and edit 1 the percent.
        screen.add.performClick();
        dialogEdits().get(0).setText("CR");
        dialogEdits().get(1).setText("95");
        ok();

        // Custom grades are stored under generated keys, so the loop scans the values for the one
        // titled CR.
        Map<?, ?> grades = (Map<?, ?>) stored("classList/" + classPath() + "/customGrades");
        Map<?, ?> grade = null;
        for (Object g : grades.values()) {
            if ("CR".equals(((Map<?, ?>) g).get("title"))) grade = (Map<?, ?>) g;
        }
        // If no CR entry was stored, grade stays null and the test fails here; reading through
        // Number accepts a stored Long or Double.
        assertEquals(95.0, ((Number) grade.get("percent")).doubleValue(), 0);
        assertTrue(StartApp.screenText(screen).contains("CR"));
    }

    // Job 181: a custom grade's row menu edits it, then deletes it.
    @Test
    public void aCustomGradeIsEditedThenDeletedFromItsRowMenu() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String path = "classList/" + classPath() + "/customGrades";
        // The fixed key -Ccr gives the edited grade a known path, and as the only custom grade it
        // is row 0.
        put(path + "/-Ccr", Map.of("title", "CR", "percent", 95));
        GradeScale screen = open(main);
        screen.gradeEdit[0].performClick();
        // Row menu item 0 edits the grade, and item 1 deletes it.
        popupItem(0);
        assertEquals("95", dialogEdits().get(1).getText().toString());
        dialogEdits().get(0).setText("NC");
        dialogEdits().get(1).setText("40");
        ok();
        // A whole-number percent comes back as a Long, and Map.equals would not match an Integer
        // 40.
        assertEquals(Map.of("title", "NC", "percent", 40L), stored(path + "/-Ccr"));
        assertTrue(StartApp.screenText(screen).containsAll(List.of("NC", "40%")));

        screen.gradeEdit[0].performClick();
        popupItem(1);
        // Deleting the only custom grade leaves nothing under customGrades, so the whole path
        // reads null.
        assertNull(stored(path));
        assertFalse(StartApp.screenText(screen).contains("NC"));
    }

    // Job 181 / check: a class holds at most 30 custom grades.
    @Test
    public void the31stCustomGradeIsRefused() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        Map<String, Object> grades = new HashMap<>();
        // Thirty entries are seeded under keys -C100 to -C129, titled G0 to G29 with percents 0 to
        // 29, which fills the class to its limit.
        for (int i = 0; i < 30; i++) grades.put("-C" + (100 + i), Map.of("title", "G" + i, "percent", i));
        put("classList/" + classPath() + "/customGrades", grades);
        GradeScale screen = open(main);
        // With the limit reached, add shows the maxgrades alert instead of the entry dialog.
        screen.add.performClick();

        assertEquals(screen.getString(R.string.maxgrades), alertMessage());
    }

    // Job 182: a scale entry added on the scale tab takes its place by percent.
    @Test
    public void aScaleEntryIsStoredAndShownInItsRange() throws Exception {
        useKeyboard();
        GradeScale screen = openScale((TeacherAidePro) StartApp.startSignedIn());
        screen.add.performClick();
        dialogEdits().get(0).setText("E");
        dialogEdits().get(1).setText("50.5");
        ok();

        Map<?, ?> scale = (Map<?, ?>) stored("classList/" + classPath() + "/gradeScale");
        // A fractional minimum is stored as the Double 50.5.
        assertTrue(scale.values().contains(Map.of("title", "E", "percent", 50.5)));
        List<String> text = StartApp.screenText(screen);
        // Rows are ordered by minimum, and each row shows its minimum up to the next higher one. E
        // therefore runs from 50.5% to the 60% entry above it, and F now stops at 50.5%. The
        // joined screen text is the failure message.
        assertTrue(text.toString(), text.containsAll(List.of("50.5% ≤ E < 60%", "0% ≤ F < 50.5%")));
    }

    // Job 182: the top entry's row menu edits its minimum, then deletes it.
    @Test
    public void aScaleEntryIsEditedThenDeletedFromItsRowMenu() throws Exception {
        useKeyboard();
        GradeScale screen = openScale((TeacherAidePro) StartApp.startSignedIn());
        // Entry 0 of the class's scale is its top entry, which the edit dialog shows as A+.
        String key = GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(0).id;
        String path = "classList/" + classPath() + "/gradeScale/" + key;
        screen.scaleEdit[0].performClick();
        popupItem(0);
        assertEquals("A+", dialogEdits().get(0).getText().toString());
        dialogEdits().get(1).setText("98");
        ok();
        assertEquals(98L, stored(path + "/percent"));
        // Raising A+ to 98% moves the upper bound of A's row from its old value to 98%, while A's
        // own 93% minimum stays.
        assertTrue(StartApp.screenText(screen).contains("93% ≤ A < 98%"));

        screen.scaleEdit[0].performClick();
        popupItem(1);
        assertNull(stored(path));
        // Once A+ is deleted, A becomes the top row, whose open upper end is shown as ∞ with the
        // wider spacing.
        assertTrue(StartApp.screenText(screen).contains("93%  ≤  A  ≤  ∞  "));
    }

    // Job 182 / check: a minimum that is no number is refused and nothing is stored.
    @Test
    public void aScaleEntryWithoutANumberIsRefused() throws Exception {
        useKeyboard();
        GradeScale screen = openScale((TeacherAidePro) StartApp.startSignedIn());
        screen.add.performClick();
        dialogEdits().get(0).setText("E");
        // Only the title is filled in, so the percent edit stays empty.
        ok();

        assertEquals(screen.getString(R.string.id59), alertMessage());
        // Thirteen is the number of entries the class starts with, so the refused entry stored
        // nothing.
        assertEquals(13, ((Map<?, ?>) stored("classList/" + classPath() + "/gradeScale")).size());
    }

    // Job 183: the scale tab's switch turns letter grades on.
    @Test
    public void theSwitchTurnsTheGradeScaleOn() throws Exception {
        GradeScale screen = openScale((TeacherAidePro) StartApp.startSignedIn());
        // The switch is clicked, not set, so that its click listener runs and writes the change.
        screen.gradeScaleSwitch.performClick();
        idle();

        assertEquals(true, stored("classList/" + classPath() + "/gradeScaleEnabled"));
        // The in-memory class in GlobalVar must agree with the stored flag.
        assertTrue(GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled);
    }

    // Job 184: the grade system menu switches the class to points.
    @Test
    public void theGradeSystemMenuSwitchesToPoints() throws Exception {
        GradeScale screen = open((TeacherAidePro) StartApp.startSignedIn());
        // Percent is the system the class starts with.
        assertEquals(screen.getString(R.string.percent), screen.gradeSystemTextView.getText().toString());
        screen.gradeSystemTextView.performClick();
        // Item 0 of the grade system popup chooses points, and the label changes to match.
        popupItem(0);

        assertEquals(true, stored("classList/" + classPath() + "/pointsEnabled"));
        assertEquals(screen.getString(R.string.GradesPoints), screen.gradeSystemTextView.getText().toString());
    }

    // Job 185: on the scale tab, copying replaces the class's scale with the other class's.
    @Test
    public void theScaleIsCopiedFromAnotherClass() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putCourse2();
        GradeScale screen = openScale(main);
        shadowOf(screen).clickMenuItem(R.id.action_copyFrom);
        dialogRow("Course 2");

        Map<?, ?> scale = (Map<?, ?>) stored("classList/" + classPath() + "/gradeScale");
        // Copying replaces the scale rather than merging it, so only Course 2's two entries
        // remain.
        assertEquals(2, scale.size());
        assertTrue(scale.values().contains(Map.of("title", "P", "percent", 50L)));
        // After the copy, F's range ends at P's 50% minimum.
        assertTrue(StartApp.screenText(screen).contains("0% ≤ F < 50%"));
    }

    // Job 185 / check: on the grades tab, a class without custom grades has none to give.
    @Test
    public void copyingFromAClassWithoutCustomGradesSaysSo() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putCourse2();
        GradeScale screen = open(main);
        // Copy runs on the grades tab because openScale was not used, so it looks for Course 2's
        // custom grades.
        shadowOf(screen).clickMenuItem(R.id.action_copyFrom);
        dialogRow("Course 2");

        assertEquals(screen.getString(R.string.nocstsavail), alertMessage());
        // The refusal writes nothing, so the class still has no customGrades.
        assertNull(stored("classList/" + classPath() + "/customGrades"));
    }

    // Job 186: the class button shows another class's scale.
    @Test
    public void theClassButtonShowsAnotherClassesScale() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putCourse2();
        GradeScale screen = openScale(main);
        screen.classNameView.performClick();
        // Popup item 1 picks Course 2, the second class in the list.
        popupItem(1);

        List<String> text = StartApp.screenText(screen);
        assertTrue(text.toString(), text.containsAll(List.of("Course 2", "50%  ≤  P  ≤  ∞  ", "0% ≤ F < 50%")));
        // A-, a row of the first class's scale, is missing, which shows the screen displays Course
        // 2's scale rather than a mix of both.
        assertFalse(text.contains("90% ≤ A- < 93%"));
    }
}
