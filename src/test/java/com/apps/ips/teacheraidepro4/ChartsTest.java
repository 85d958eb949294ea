package com.apps.ips.teacheraidepro4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    // Job 51: in attendance mode a bar per code with how often it was given; in grade mode a bar per
    // assignment with the class average. The first student has "P" on the first day and no score.
    @Test
    public void barsCountTheCodesInAttendanceAndAverageTheScoresInGrades() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String ann = putStudent("Ann", "Lee");
        String bob = putStudent("Bob", "Ray");
        put("classInfo/" + classPath() + "/attendanceList/-d1",
                Map.of("date", System.currentTimeMillis() / 1000.0, "data", Map.of(ann, "UA", bob, "P")));
        put("classInfo/" + classPath() + "/assignmentList/" + putAssignment() + "/data", Map.of(ann, "8", bob, "6"));

        List<String> attendance = StartApp.screenText(open(menu(main, R.id.action_charts)));
        assertEquals("2", after(attendance, "P  Present"));
        assertEquals("1", after(attendance, "UA  Unexcused absence"));
        assertEquals("0", after(attendance, "TU  Unexcused tardy"));

        main.bottomNav.findViewById(R.id.nav_grades).performClick();
        idle();
        List<String> grades = StartApp.screenText(open(menu(main, R.id.action_charts)));
        assertEquals("70%", after(grades, "Quiz 1"));
    }

    private static String after(List<String> screen, String label) {
        return screen.get(screen.indexOf(label) + 1);
    }
}
