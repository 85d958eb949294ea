package com.apps.ips.teacheraidepro4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GradeScaleTest {
    @Test
    public void aCustomGradeAddedOnTheGradesTabIsStoredAndListed() throws Exception {
        GradeScale screen = open(menu(StartApp.startSignedIn(), R.id.action_grade_scale));
        screen.add.performClick();
        dialogEdits().get(0).setText("CR");
        dialogEdits().get(1).setText("95");
        ok();

        Map<?, ?> grades = (Map<?, ?>) stored("classList/" + classPath() + "/customGrades");
        Map<?, ?> grade = null;
        for (Object g : grades.values()) {
            if ("CR".equals(((Map<?, ?>) g).get("title"))) grade = (Map<?, ?>) g;
        }
        assertEquals(95.0, ((Number) grade.get("percent")).doubleValue(), 0);
        assertTrue(StartApp.screenText(screen).contains("CR"));
    }
}
