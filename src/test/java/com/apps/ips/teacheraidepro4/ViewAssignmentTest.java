package com.apps.ips.teacheraidepro4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewAssignmentTest {
    @Test
    public void viewRosterOpensTheAssignmentWithItsScoreStats() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String quiz = putAssignment();
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + GlobalVar.studentList.get(0).id, "8");
        bottomNav(main, R.id.nav_grades);
        main.rowLayouts3[0].performClick();
        popupItem(0);
        ViewAssignment view = open(shadowOf(main).getNextStartedActivity());

        assertTrue(StartApp.screenText(view).contains("Quiz 1"));
        assertEquals("80%", view.averageValueView.getText().toString());
        assertEquals("1", view.scoreCountView.getText().toString());
    }
}
