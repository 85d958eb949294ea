/*
 * Draws one horizontal bar chart into the list that listScreen builds, with the data set chosen
 * once in onCreate. showAssignments or showAttendance first works out one number per bar and the
 * largest of them. It then calls addBar for each, so every bar is scaled against the same maximum
 * and appended in list order to chartLayout. The screen only reads GlobalVar's static lists of the
 * selected class and changes none of them.
 */
package com.apps.ips.teacheraidepro4;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import app.model.AttendanceCode;
import app.model.AttendanceRecord;
import app.model.GradeCalculator;
import app.model.StudentRecord;
import base.BaseActivity;
import compat.ColorHelper;

/**
 * Bar charts of the selected class, drawn with plain views. In "Assignments" mode one bar per
 * assignment with the class average as GradeCalculator.getItemStats computes it (percent of the
 * assignment's points); in "Attendance" mode one bar per attendance code with how often it was
 * given to the class's students. The mode is the caller's extra "mode", or else the chartsMode
 * preference that the main screen keeps.
 */
public class Charts extends BaseActivity {
    public float scale;
    public String deviceType;
    public String mode;
    public int spacing;
    public int screenWidth;
    public LinearLayout chartLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        mode = extras.getString("mode");
        // Without a "mode" extra the saved preference decides, and with neither the chart shows
        // attendance.
        if (mode == null) {
            mode = getSharedPreferences("UserDB", MODE_PRIVATE).getString("chartsMode", "Attendance");
        }
        // Base unit for padding and bar height in pixels: with a scale of 2 it is 10, so each bar
        // is 40 pixels tall.
        spacing = (int) (5 * scale);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        chartLayout = listScreen(deviceType, spacing);
        getActionBar().setSubtitle(GlobalVar.classList.get(GlobalVar.settings.classIndex).name + " - "
                + getString(mode.equals("Assignments") ? R.string.assignments : R.string.attendance));

        // Any mode other than "Assignments" falls through to the attendance chart.
        if (mode.equals("Assignments")) {
            showAssignments();
        } else {
            showAttendance();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen, and the item still goes on to the base handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showAssignments() {
        if (GlobalVar.assignmentList.isEmpty()) {
            addMessage(getString(R.string.no_assignments_in_class));
            return;
        }
        GradeCalculator gradeCalculator = new GradeCalculator();
        float[] percents = new float[GlobalVar.assignmentList.size()];
        // The scale starts at 100, so an average of 50 fills half the track; one average of 120
        // widens the scale for every bar, and an average of 60 then fills half.
        float max = 100;
        for (int j = 0; j < percents.length; j++) {
            // {count, median, mean, mean percent, deviation}; a count of 0 means nothing is graded.
            float[] stats = gradeCalculator.getItemStats(j);
            // An ungraded assignment gets -1 as a marker, and since max starts at 100 the marker
            // never changes the scale.
            percents[j] = stats[0] > 0 ? stats[3] : -1;
            max = Math.max(max, percents[j]);
        }
        for (int j = 0; j < percents.length; j++) {
            if (percents[j] < 0) {
                // A value of 0 gives the bar no weight, so the spacer fills the whole track beside
                // the N/A text.
                addBar(GlobalVar.assignmentList.get(j).title, 0, max, "N/A",
                        ColorHelper.getColor(this, R.color.mDivider));
            } else {
                addBar(GlobalVar.assignmentList.get(j).title, percents[j], max,
                        gradeCalculator.formatScore((double) percents[j]) + "%",
                        gradeCalculator.getScoreColor(this, percents[j] + "", 100));
            }
        }
    }

    public void showAttendance() {
        if (GlobalVar.attendanceList.isEmpty()) {
            addMessage(getString(R.string.no_attendance_in_class));
            return;
        }
        // One counter per attendance code, in the order of GlobalVar.attendanceCodes, so index c
        // also picks the code when drawing.
        int[] counts = new int[GlobalVar.attendanceCodes.size()];
        int max = 0;
        for (int c = 0; c < counts.length; c++) {
            // Every record is checked against every student, so a student marked with the same
            // code in three records adds 3 to that code's count.
            for (AttendanceRecord record : GlobalVar.attendanceList) {
                for (StudentRecord student : GlobalVar.studentList) {
                    if (AtRiskStudents.valueFor(record.data, student.id).equals(GlobalVar.attendanceCodes.get(c).code)) {
                        counts[c]++;
                    }
                }
            }
            max = Math.max(max, counts[c]);
        }
        for (int c = 0; c < counts.length; c++) {
            AttendanceCode code = GlobalVar.attendanceCodes.get(c);
            addBar(code.code + "  " + code.description, counts[c], max, String.valueOf(counts[c]),
                    Color.parseColor("#" + code.color));
        }
    }

    /**
     * One row: the label, a bar as long as value is of max (the rest of the row stays empty), and the
     * value's text.
     */
    public void addBar(String label, float value, float max, String valueText, int color) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, spacing, 0, spacing);
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextColor(ColorHelper.getColor(this, R.color.black));
        // The label column is a fixed third of the screen width, so the bars of all rows start at
        // the same x.
        labelView.setWidth(screenWidth / 3);
        row.addView(labelView);
        LinearLayout track = new LinearLayout(this);
        track.setOrientation(LinearLayout.HORIZONTAL);
        View bar = new View(this);
        bar.setBackgroundColor(color);
        // Bar and spacer split the track by weight, so the bar gets value/max of it: value 30 with
        // max 120 fills a quarter.
        track.addView(bar, new LinearLayout.LayoutParams(0, spacing * 4, value));
        track.addView(new View(this), new LinearLayout.LayoutParams(0, spacing * 4, max - value));
        // The track's weight of 1 gives it whatever width the label and the value text leave in
        // the row.
        row.addView(track, new LinearLayout.LayoutParams(0, spacing * 4, 1));
        TextView valueView = new TextView(this);
        valueView.setText(valueText);
        valueView.setTextColor(ColorHelper.getColor(this, R.color.black));
        valueView.setPadding(spacing * 2, 0, 0, 0);
        row.addView(valueView);
        chartLayout.addView(row);
    }

    public void addMessage(String text) {
        TextView message = new TextView(this);
        message.setText(text);
        message.setTextSize(16);
        chartLayout.addView(message);
    }
}
