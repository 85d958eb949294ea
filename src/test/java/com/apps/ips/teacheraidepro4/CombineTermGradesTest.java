package com.apps.ips.teacheraidepro4;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CombineTermGradesTest {
    // Job 55: each student's grade in each of their classes of every term, and the mean; the first
    // student has no grade, which is N/A.
    @Test
    public void eachStudentsGradesInTheirClassesOfEveryTermAndTheirMean() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String term1 = GlobalVar.semesterList.get(0).title + " - " + GlobalVar.classList.get(0).name;
        String ann = putStudent("Ann", "Lee");
        String bob = putStudent("Bob", "Ray");
        put("classInfo/" + classPath() + "/assignmentList/" + putAssignment() + "/data", Map.of(ann, "8", bob, "9"));
        // A second term with a class of Ann's, where she has 12 of 20, as another device makes it
        double now = System.currentTimeMillis() / 1000.0;
        String term = FirebaseDatabase.getInstance().getReference("users").push().getKey();
        String course = FirebaseDatabase.getInstance().getReference("users").push().getKey();
        put("settings/semesterList/" + term, Map.of("title", "Term 2", "creationTime", now));
        put("classList/" + course, Map.of("className", "Course 2", "term", term, "creationTime", now));
        put("classInfo/" + course, Map.of("studentList", Map.of(ann, "a"), "assignmentList",
                Map.of("-A2", Map.of("title", "Test", "maxPoints", 20, "date", now, "data", Map.of(ann, "12")))));

        List<String> screen = StartApp.screenText(open(menu(main, R.id.action_combine_terms)));
        assertEquals(List.of("Lee, Ann", term1, "80%", "Term 2 - Course 2", "60%", "Mean", "70%",
                "Ray, Bob", term1, "90%", "Mean", "90%", "Student, First", term1, "N/A", "Mean", "N/A"),
                screen.subList(screen.indexOf("Lee, Ann"), screen.size()));
    }
}
