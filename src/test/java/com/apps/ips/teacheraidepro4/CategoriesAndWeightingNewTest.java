/*
 * Exercises CategoriesAndWeightingNew, opened from the main screen's categories menu item. Class
 * data is written with put, the screen is driven through its check boxes, add button, row menus,
 * class selector and copy action, and results are read back with stored from the class's entry in
 * classList. Some tests add a second class so the selector and the copy dialog have a choice. The
 * tests check how categories and weighting switch each other, blank and limit cases, editing,
 * deleting and copying.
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
public class CategoriesAndWeightingNewTest {
    /**
     * Opens the screen through the main screen's menu item, the way a user reaches it.
     */
    private CategoriesAndWeightingNew open(TeacherAidePro main) throws Exception {
        return ScreenSteps.open(menu(main, R.id.action_categories));
    }

    /** Adds "Course 2" to the semester, with the category "Labs" at 25%, categories and weighting on. */
    private static void putCourse2WithLabs() {
        // term takes the current semester's id, and creationTime is 100 after the first class's.
        // The tests reach Course 2 as popup item 1 of the class selector and as a row of the copy
        // dialog.
        Map<String, Object> course2 = new HashMap<>();
        course2.put("className", "Course 2");
        course2.put("term", GlobalVar.semesterList.get(GlobalVar.settings.semesterIndex).id);
        course2.put("creationTime", GlobalVar.classList.get(0).creationTime + 100);
        course2.put("categoryEnabled", true);
        course2.put("weightingEnabled", true);
        course2.put("categories", Map.of("-Clabs", Map.of("title", "Labs", "weighting", 25)));
        put("classList/-Bcourse2", course2);
    }

    /**
     * Asserts that the class has exactly one category and returns its fields; the test does not
     * know the category's key, so it takes the map's single value.
     */
    private static Map<?, ?> onlyCategory(String classId) {
        Map<?, ?> categories = (Map<?, ?>) stored("classList/" + classId + "/categories");
        assertEquals(1, categories.size());
        return (Map<?, ?>) categories.values().iterator().next();
    }

    // Jobs 176, 177: weighting on (which turns categories on), then a category with its weight.
    @Test
    public void aCategoryAddedWithWeightingOnIsStoredWithItsWeight() throws Exception {
        CategoriesAndWeightingNew screen = open((TeacherAidePro) StartApp.startSignedIn());
        // Checking weighting alone must also switch categories on, as the two stored flags show.
        screen.weightingCheckBox.setChecked(true);
        tapFab(screen);
        // In the add dialog, the first field is the title and the second is the weight.
        dialogEdits().get(0).setText("Homework");
        dialogEdits().get(1).setText("40");
        ok();

        String path = "classList/" + classPath();
        assertEquals(true, stored(path + "/weightingEnabled"));
        assertEquals(true, stored(path + "/categoryEnabled"));
        Map<?, ?> category = onlyCategory(classPath());
        assertEquals("Homework", category.get("title"));
        assertEquals(40.0, ((Number) category.get("weighting")).doubleValue(), 0);
    }

    // Job 176: categories off turns weighting off too and sorts assignments by date again.
    @Test
    public void turningCategoriesOffTurnsWeightingOffAndSortsByDate() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String path = "classList/" + classPath();
        put(path + "/categoryEnabled", true);
        put(path + "/weightingEnabled", true);
        CategoriesAndWeightingNew screen = open(main);
        // performClick rather than setChecked, so the check box's click handling runs; idle runs
        // pending work before the stored values are read.
        screen.categoryCheckBox.performClick();
        idle();

        assertEquals(false, stored(path + "/categoryEnabled"));
        assertEquals(false, stored(path + "/weightingEnabled"));
        // With categories off, assignments are sorted by date again.
        assertEquals("date", stored(path + "/assignmentSort"));
        assertFalse(screen.weightingCheckBox.isChecked());
    }

    // Job 177 / check: a weight left blank is stored as 0.
    @Test
    public void aBlankWeightIsStoredAsZero() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        put("classList/" + classPath() + "/weightingEnabled", true);
        CategoriesAndWeightingNew screen = open(main);
        tapFab(screen);
        // Only the title is filled in, so the empty weight field must become 0.
        dialogEdits().get(0).setText("Quizzes");
        ok();

        assertEquals(0.0, ((Number) onlyCategory(classPath()).get("weighting")).doubleValue(), 0);
    }

    // Job 177 / check: with 49 categories the add button refuses another.
    @Test
    public void the50thCategoryIsRefused() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        Map<String, Object> categories = new HashMap<>();
        // Writes 49 categories, keys -C100 to -C148, which is the count at which adding is
        // refused.
        for (int i = 0; i < 49; i++) categories.put("-C" + (100 + i), Map.of("title", "C" + i));
        put("classList/" + classPath() + "/categories", categories);
        CategoriesAndWeightingNew screen = open(main);
        tapFab(screen);

        assertEquals(screen.getString(R.string.max_categories_reached), shadowOf((AlertDialog) dialog()).getMessage().toString());
        // The refusal must leave the stored categories unchanged at 49.
        assertEquals(49, ((Map<?, ?>) stored("classList/" + classPath() + "/categories")).size());
    }

    // Job 178: the row menu's Edit renames and reweights the category, Delete removes it.
    @Test
    public void aCategoryIsEditedThenDeletedFromItsRowMenu() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String path = "classList/" + classPath();
        put(path + "/categoryEnabled", true);
        put(path + "/weightingEnabled", true);
        put(path + "/categories/-Chw", Map.of("title", "Homework", "weighting", 40));
        CategoriesAndWeightingNew screen = open(main);
        // The first row's menu icon opens a popup whose item 0 is Edit and item 1 Delete; the edit
        // dialog opens with the stored weight 40.
        screen.menuIcons[0].performClick();
        popupItem(0);
        assertEquals("40", dialogEdits().get(1).getText().toString());
        dialogEdits().get(0).setText("Tests");
        dialogEdits().get(1).setText("60");
        ok();
        // The new weight is stored as the whole number 60L, and the stored map must hold exactly
        // these two fields.
        assertEquals(Map.of("title", "Tests", "weighting", 60L), stored(path + "/categories/-Chw"));
        assertTrue(StartApp.screenText(screen).contains("Tests"));

        screen.menuIcons[0].performClick();
        popupItem(1);
        // Deleting the only category removes the whole categories node, so it reads as null.
        assertNull(stored(path + "/categories"));
        assertFalse(StartApp.screenText(screen).contains("Tests"));
    }

    // Job 179: the overflow copies another class's categories, with their weights.
    @Test
    public void categoriesAreCopiedFromAnotherClass() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putCourse2WithLabs();
        CategoriesAndWeightingNew screen = open(main);
        // Choosing Course 2 in the copy dialog copies its Labs category, weight included, into
        // Course 1, the class on screen.
        shadowOf(screen).clickMenuItem(R.id.action_copy_categories);
        dialogRow("Course 2");

        Map<?, ?> copy = onlyCategory(classPath());
        assertEquals("Labs", copy.get("title"));
        assertEquals(25.0, ((Number) copy.get("weighting")).doubleValue(), 0);
        assertTrue(StartApp.screenText(screen).contains("Labs"));
    }

    // Job 179 / check: a class without categories has none to give.
    @Test
    public void copyingFromAClassWithoutCategoriesSaysSo() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putCourse2WithLabs();
        CategoriesAndWeightingNew screen = open(main);
        // Switching the screen to Course 2 first makes Course 1, which has no categories, the
        // source of the copy.
        screen.classSelector.performClick();
        popupItem(1);
        shadowOf(screen).clickMenuItem(R.id.action_copy_categories);
        dialogRow("Course 1");

        assertEquals(screen.getString(R.string.no_categories_to_copy), shadowOf((AlertDialog) dialog()).getMessage().toString());
        // The refusal leaves Course 2's own Labs category in place.
        assertEquals(1, ((Map<?, ?>) stored("classList/-Bcourse2/categories")).size());
    }

    // Job 180: the class button switches the screen to another class's settings and categories.
    @Test
    public void theClassButtonShowsAnotherClassesCategories() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putCourse2WithLabs();
        CategoriesAndWeightingNew screen = open(main);
        // Course 1 starts with categories off; after switching, the screen must show Course 2's
        // check boxes, name, category and weight instead.
        assertFalse(screen.categoryCheckBox.isChecked());
        screen.classSelector.performClick();
        popupItem(1);

        List<String> text = StartApp.screenText(screen);
        assertTrue(text.toString(), text.containsAll(List.of("Course 2", "Labs", "25")));
        assertTrue(screen.categoryCheckBox.isChecked());
        assertTrue(screen.weightingCheckBox.isChecked());
    }
}
