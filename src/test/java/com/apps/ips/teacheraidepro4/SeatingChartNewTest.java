package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeatingChartNewTest {
    private SeatingChartNew openInAttendanceMode() throws Exception {
        Activity main = StartApp.startSignedIn();
        bottomNav(main, R.id.nav_attendance);
        return open(bottomNav(main, R.id.navigation_grade_book));
    }

    // Job 24/137: in Grades mode the chart's add button is shown and creates an assignment.
    @Test
    public void theAddButtonInGradesModeCreatesAnAssignment() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        chart.bottomNav.setSelectedItemId(R.id.nav_grades);
        idle();
        assertEquals(View.VISIBLE, chart.fab.getVisibility());
        tapFab(chart);
        EditAssignment editor = open(shadowOf(chart).getNextStartedActivity());
        editor.assignmentTitleET.setText("Quiz 1");
        editor.maxPointsET.setText("10");
        shadowOf(editor).clickMenuItem(R.id.edit_quarter_token_mi);
        idle();
        Map<?, ?> assignments = (Map<?, ?>) stored("classInfo/" + classPath() + "/assignmentList");
        assertEquals("Quiz 1", ((Map<?, ?>) assignments.values().iterator().next()).get("title"));
        chart.bottomNav.setSelectedItemId(R.id.nav_notes);
        idle();
        assertEquals(View.GONE, chart.fab.getVisibility());
    }

    // Job 145: in Notes mode a seat's menu opens that student's notes report.
    @Test
    public void aSeatInNotesModeOpensTheStudentsNotesReport() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        chart.bottomNav.setSelectedItemId(R.id.nav_notes);
        idle();
        chart.seatLayouts[0].performClick();
        popupItem(1);
        ProgressReport report = open(shadowOf(chart).getNextStartedActivity());
        assertEquals("Notes", report.reportType);
        assertEquals("Student, First", report.studentNameView.getText().toString());
    }

    // Job 145: the seat menu's first item saves a note for that seat's student.
    @Test
    public void aSeatsNoteIsStoredForItsStudent() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        chart.bottomNav.setSelectedItemId(R.id.nav_notes);
        idle();
        chart.seatLayouts[0].performClick();
        popupItem(0);
        dialogEdits().get(0).setText("Helped a classmate");
        ok();
        Map<?, ?> notes = (Map<?, ?>) stored("classInfo/" + classPath() + "/studentNotes/" + GlobalVar.studentList.get(0).id);
        assertEquals("Helped a classmate", ((Map<?, ?>) notes.values().iterator().next()).get("note"));
    }

    @Test
    public void tappingASeatInAttendanceModeStoresTheChosenCode() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        String code = GlobalVar.attendanceCodes.get(1).code;
        chart.seatLayouts[0].performClick();
        popupItem(1);
        String path = "classInfo/" + classPath() + "/attendanceList/" + GlobalVar.attendanceList.get(chart.attendanceIndex).id
                + "/data/" + GlobalVar.studentList.get(0).id;
        assertEquals(code, stored(path));
        assertEquals(code, chart.badgeViews[0].getText().toString());
    }

    @Test
    public void aDraggedSeatIsWhereItWasLeftWhenTheChartOpensAgain() throws Exception {
        SeatingChartNew chart = openInAttendanceMode();
        RelativeLayout.LayoutParams seat = (RelativeLayout.LayoutParams) chart.seatLayouts[0].getLayoutParams();
        int left = seat.leftMargin, top = seat.topMargin;
        long t = SystemClock.uptimeMillis();
        chart.onTouch(chart.seatLayouts[0], MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        chart.onTouch(chart.seatLayouts[0], MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 90, 0));
        chart.onTouch(chart.seatLayouts[0], MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 130, 90, 0));
        shadowOf(chart).clickMenuItem(android.R.id.home);
        idle();

        SeatingChartNew again = open(chart.getIntent());
        RelativeLayout.LayoutParams moved = (RelativeLayout.LayoutParams) again.seatLayouts[0].getLayoutParams();
        assertEquals(left + 120, moved.leftMargin, 2);
        assertEquals(top + 80, moved.topMargin, 2);
    }
}
