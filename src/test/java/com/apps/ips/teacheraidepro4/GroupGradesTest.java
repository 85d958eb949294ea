/*
 * Tests for the group grade entry screen. Each test starts signed in, adds Ann Lee and the Quiz 1
 * assignment, and builds a group of her and the start's own student on the groups screen. It then
 * opens the group's grade screen from the card's menu and types grades and comments into per-row
 * fields. Closing with the home button saves the fields, and the tests read each value back from
 * the quiz's data or comments path using that row's student id.
 */
package com.apps.ips.teacheraidepro4;

import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 157: a group's grades, from the group menu's "Call on and grade" on the groups screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupGradesTest {
    /** Groups the first student with Ann Lee and opens the group's grades for Quiz 1. */
    private static GroupGrades gradeTheGroup() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putStudent("Ann", "Lee");
        putAssignment();
        GroupUI groups = open(bottomNav(main, R.id.navigation_current_class));
        ((BottomNavigationView) groups.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_groups);
        idle();
        // Groups menu item 2 adds a group, and the two rows picked are the group's members.
        popupItem(2);
        dialogRow("First  Student");
        dialogRow("Ann  Lee");
        ok();
        groups.groupCards[0].performClick();
        idle();
        // Item 1 of the card's menu opens the group's grade screen.
        popupItem(1);
        // The grade screen is the activity the groups screen started last.
        return open(shadowOf(groups).getNextStartedActivity());
    }

    private static String scorePath(GroupGrades grades, String child, int row) {
        // studentIndexes maps a grade row to an index in GlobalVar.studentList, so the path ends
        // with that student's id. The child is data for grades and comments for comments.
        return "classInfo/" + classPath() + "/assignmentList/-Aquiz1/" + child + "/" + GlobalVar.studentList.get(grades.studentIndexes.get(row)).id;
    }

    private static void tapIcon(GroupGrades grades, int drawable, int index) {
        List<ImageView> icons = new ArrayList<>();
        collect(grades.getWindow().getDecorView(), ImageView.class, icons);
        // Only ImageViews whose drawable was created from the given resource are kept, so index
        // counts the rows that show that icon.
        icons.removeIf(icon -> icon.getDrawable() == null || shadowOf(icon.getDrawable()).getCreatedFromResId() != drawable);
        icons.get(index).performClick();
        idle();
    }

    private static void close(GroupGrades grades) {
        // The home item closes the screen, which is when the fields are saved.
        shadowOf(grades).clickMenuItem(android.R.id.home);
        idle();
    }

    @Test
    public void theGroupsGradesAndCommentsAreStoredOnClosing() throws Exception {
        GroupGrades grades = gradeTheGroup();
        List<String> screen = StartApp.screenText(grades);
        assertEquals("Quiz 1", screen.get(0));
        assertTrue(screen.toString(), screen.containsAll(List.of("First Student", "Ann Lee")));
        grades.gradeFields[0].setText("8");
        grades.commentFields[0].setText("Good work");
        grades.gradeFields[1].setText("6");
        close(grades);

        assertEquals("8", stored(scorePath(grades, "data", 0)));
        assertEquals("Good work", stored(scorePath(grades, "comments", 0)));
        assertEquals("6", stored(scorePath(grades, "data", 1)));
    }

    @Test
    public void fillAllCopiesTheFirstGradeAndCommentToTheOthers() throws Exception {
        GroupGrades grades = gradeTheGroup();
        grades.gradeFields[0].setText("9");
        grades.commentFields[0].setText("Late");
        // Row 0's fill icon copies its grade and comment to the other rows once the prompt is
        // confirmed with ok.
        tapIcon(grades, R.drawable.ic_fill, 0);
        ok();
        close(grades);

        assertEquals("9", stored(scorePath(grades, "data", 1)));
        assertEquals("Late", stored(scorePath(grades, "comments", 1)));
    }

    @Test
    public void aPickedOptionIsStoredAsItsCode() throws Exception {
        GroupGrades grades = gradeTheGroup();
        tapIcon(grades, R.drawable.ic_grade, 1);
        // Item 0 of row 1's option popup is Missing.
        popupItem(0);
        // The field shows the localized text, but the stored value is the code MISSING.
        assertEquals(grades.getString(R.string.missing), grades.gradeFields[1].getText().toString());
        close(grades);

        assertEquals("MISSING", stored(scorePath(grades, "data", 1)));
    }
}
