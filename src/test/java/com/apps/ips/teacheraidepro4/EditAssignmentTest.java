package com.apps.ips.teacheraidepro4;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditAssignmentTest {
    @Test
    public void savingANewAssignmentStoresItInTheClass() throws Exception {
        Activity main = StartApp.startSignedIn();
        bottomNav(main, R.id.nav_grades);
        SeatingChartNew chart = open(bottomNav(main, R.id.navigation_grade_book));
        chart.fab.performClick();
        EditAssignment editor = open(shadowOf(chart).getNextStartedActivity());
        editor.assignmentTitleET.setText("Quiz 1");
        editor.maxPointsET.setText("10");
        shadowOf(editor).clickMenuItem(R.id.edit_quarter_token_mi);
        idle();

        Map<?, ?> assignments = (Map<?, ?>) stored("classInfo/" + classPath() + "/assignmentList");
        assertEquals(1, assignments.size());
        Map<?, ?> saved = (Map<?, ?>) assignments.values().iterator().next();
        assertEquals("Quiz 1", saved.get("title"));
        assertEquals(10L, ((Number) saved.get("maxPoints")).longValue());
        assertTrue(editor.isFinishing());
    }
}
