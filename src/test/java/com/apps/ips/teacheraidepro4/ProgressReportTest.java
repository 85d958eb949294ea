package com.apps.ips.teacheraidepro4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProgressReportTest {
    @Test
    public void aScoreAndCommentSetFromTheReportAreStoredForTheStudent() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String quiz = putAssignment();
        ProgressReport report = progressReport(main, 0);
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

    // Job 201: an attendance code picked on the report's attendance tab is stored for the student.
    @Test
    public void anAttendanceCodeSetFromTheReportIsStoredForTheStudent() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        ProgressReport report = progressReport(main, 0);
        report.bottomNav.setSelectedItemId(R.id.menu_attendance);
        idle();
        report.rowLayouts[0].performClick();
        popupItem(1);

        String path = "classInfo/" + classPath() + "/attendanceList/" + GlobalVar.attendanceList.get(0).id;
        assertEquals(GlobalVar.attendanceCodes.get(1).code, stored(path + "/data/" + GlobalVar.studentList.get(0).id));
    }

    // Job 202: a teacher note added on the notes tab is stored with the type chosen in its dialog.
    @Test
    public void aNegativeNoteAddedFromTheReportIsStoredWithItsType() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        ProgressReport report = progressReport(main, 0);
        report.bottomNav.setSelectedItemId(R.id.menu_notes);
        idle();
        report.addFab.performClick();
        idle();
        dialog().findViewById(R.id.signNegative).performClick();
        dialogEdits().get(0).setText("Talked in class");
        ok();

        Map<?, ?> notes = (Map<?, ?>) stored("classInfo/" + classPath() + "/studentNotes/" + GlobalVar.studentList.get(0).id);
        Map<?, ?> note = (Map<?, ?>) notes.values().iterator().next();
        assertEquals("Talked in class", note.get("note"));
        assertEquals("N", note.get("type"));
    }
}
