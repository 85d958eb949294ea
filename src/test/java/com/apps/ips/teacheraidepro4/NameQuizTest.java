package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NameQuizTest {
    // Job 160: each photo in turn; a tap on it shows the name, Next the next student.
    @Test
    public void aTapShowsTheNameAndNextGoesThroughEveryStudent() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putPhoto(main, GlobalVar.studentList.get(0).id, Color.BLACK);
        putPhoto(main, putStudent("Ann", "Lee"), Color.BLACK);
        putPhoto(main, putStudent("Bob", "Ray"), Color.BLACK);
        NameQuiz quiz = openQuiz(main);
        assertEquals(Set.of("Ann Lee", "Bob Ray", "First Student"), namesOfOneRound(quiz));
    }

    // A student without a photo is left out of the quiz.
    @Test
    public void aStudentWithoutAPhotoIsLeftOut() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putPhoto(main, putStudent("Ann", "Lee"), Color.BLACK);
        putStudent("Bob", "Ray");
        assertEquals(Set.of("Ann Lee"), namesOfOneRound(openQuiz(main)));
    }

    // The main screen's photo icon opens the class photos, whose menu opens the quiz.
    private static NameQuiz openQuiz(TeacherAidePro main) throws Exception {
        main.gradeLayout.performClick();
        idle();
        Activity photos = open(shadowOf(main).getNextStartedActivity());
        return open(menu(photos, R.id.action_namequiz));
    }

    private static Set<String> namesOfOneRound(NameQuiz quiz) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < quiz.quizStudents.size(); i++) {
            assertEquals(quiz.getString(R.string.name_quiz_tap), quiz.nameView.getText().toString());
            quiz.photoView.performClick();
            names.add(quiz.nameView.getText().toString());
            quiz.nextButton.performClick();
        }
        return names;
    }
}
