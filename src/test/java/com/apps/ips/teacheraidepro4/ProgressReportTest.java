package com.apps.ips.teacheraidepro4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressReportTest {
    @Test
    public void aScoreAndCommentSetFromTheReportAreStoredForTheStudent() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String quiz = putAssignment();
        main.openProgressReport(0);
        ProgressReport report = open(shadowOf(main).getNextStartedActivity());
        report.bottomNav.setSelectedItemId(R.id.menu_assignments);
        idle();
        useKeyboard();
        report.commentViews[0].performClick();
        dialogEdits().get(0).setText("9");
        dialogEdits().get(1).setText("Well done");
        ok();

        String path = "classInfo/" + classPath() + "/assignmentList/" + quiz;
        String student = GlobalVar.studentList.get(0).id;
        assertEquals("9", stored(path + "/data/" + student));
        assertEquals("Well done", stored(path + "/comments/" + student));
    }
}
