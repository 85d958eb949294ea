/*
 * Records an attendance code picked from a popup for one student on one attendance day. The picked
 * item id indexes globals.attendanceCodes, and the code string is what gets stored. The code is
 * written to Firebase under the current class's attendanceList entry and upserted into that
 * entry's in-memory data rows of student id and code. On the report path it also colours the row's
 * grade text and rebuilds the report views. On the seat path it only updates the seat's badge.
 */
package com.apps.ips.teacheraidepro4;

import android.graphics.Color;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.model.AttendanceCode;

/**
 * Handles a pick from an attendance popup, for a ProgressReport row or for one seat of a
 * SeatingChartNew. The menu item id is used as an index into attendanceCodes.
 */
public class AttendanceMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Used only on the report path; it stays null when the seat constructor is used.
     */
    private ProgressReport report;
    /**
     * Index into both globals.attendanceList and report.gradeTexts, so the two must line up.
     */
    private int rowIndex;

    public SeatingChartNew seatingChart;
    //store seat number here
    public int seatIndex;

    AttendanceMenuListener(ProgressReport report, int rowIndex) {
        this.report = report;
        this.rowIndex = rowIndex;
    }

    public AttendanceMenuListener(SeatingChartNew seatingChart, int seatIndex){
        this.seatingChart = seatingChart;
        this.seatIndex = seatIndex;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A listener built with the seat constructor has a non-null seatingChart and never reaches
        // the report code.
        if (seatingChart != null) {
            return onSeatMenuItemClick(item);
        }
        // Only the code string is kept; its colour is looked up again further down.
        String selectedGrade = report.globals.attendanceCodes.get(item.getItemId()).code;
        DatabaseReference attendanceRef = report.database.getReference("users/" + report.auth.getUid() + "/classInfo/"
                + report.globals.classList.get(GlobalVar.settings.classIndex).id + "/attendanceList/"
                + report.globals.attendanceList.get(rowIndex).id + "/data");
        // Under this attendance entry's data node, the key is the student id and the value is the
        // code.
        attendanceRef.child(report.globals.studentList.get(report.studentIndex).id).setValue(selectedGrade);
        report.gradeTexts[rowIndex].setText(selectedGrade);
        // Only the first row whose index 0 equals the student id is overwritten; if there is none,
        // a new [id, code] row is appended.
        List<List<String>> filtered = report.globals.attendanceList.get(rowIndex).data.stream()
                .filter(list -> list.get(0).equals(report.globals.studentList.get(report.studentIndex).id))
                .collect(Collectors.toList());
        if (filtered.size() > 0) {
            filtered.get(0).set(1, selectedGrade);
        }
        else {
            List<String> row = new ArrayList<>();
            row.add(report.globals.studentList.get(report.studentIndex).id);
            row.add(selectedGrade);
            report.globals.attendanceList.get(rowIndex).data.add(row);
        }
        // With colour codes on, the text is white unless a matching code supplies its own color,
        // which is stored without "#".
        if (report.colorCodes) {
            report.gradeTexts[rowIndex].setTextColor(Color.WHITE);
            // If several codes share this string, the first one's colour wins. With no match the
            // text stays white.
            List<AttendanceCode> codes = report.globals.attendanceCodes.stream().filter(code -> code.code.equals(selectedGrade)).collect(Collectors.toList());
            if (codes.size() > 0) {
                // Color.parseColor throws if the stored colour is not valid hex after "#" is
                // added.
                report.gradeTexts[rowIndex].setTextColor(Color.parseColor("#" + codes.get(0).color));
            }
        }
        else {
            report.gradeTexts[rowIndex].setTextColor(ContextCompat.getColor(report, R.color.black));
            String backgroundColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(report, R.color.colorPrimary)));
            report.gradeTexts[rowIndex].setTextColor(Color.parseColor(backgroundColor));
        }
        // These rebuilds run only after the local data row holds the new code.
        report.buildBarChart();
        report.countAttendanceCodes();
        report.buildCalendarGrid();
        report.buildAssignmentList();
        return true;
    }

    // A pick from one seat's attendance popup.
    private boolean onSeatMenuItemClick(MenuItem item) {

        // The picked item id must be a valid index into attendanceCodes.
        String newText = seatingChart.globalVar.attendanceCodes.get(item.getItemId()).code;

        FirebaseDatabase database = seatingChart.database;
        // attendanceIndex is used as is here, with no minus-one offset, unlike the seat score
        // path.
        DatabaseReference reference = database.getReference("users/" + seatingChart.auth.getUid() + "/classInfo/" + seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).id
                + "/attendanceList/" + seatingChart.globalVar.attendanceList.get(seatingChart.attendanceIndex).id + "/data");
        reference.child(seatingChart.globalVar.studentList.get(seatIndex).id).setValue(newText);
        // Here the colour goes on the badge background, not the text as on the report path.
        seatingChart.badgeViews[seatIndex].setText(newText);

        //use the attendance code's color if enabled, else the default seat color
        if(seatingChart.useColor) {
            // The colour comes from the picked code by item id, not by matching its code string.
            seatingChart.badgeViews[seatIndex].setBackgroundColor(Color.parseColor("#" + seatingChart.globalVar.attendanceCodes.get(item.getItemId()).color));
        }else{
            // The colour resource is masked to RGB and formatted back to "#RRGGBB" before parsing.
            seatingChart.badgeViews[seatIndex].setBackgroundColor(Color.parseColor(String.format("#%06X", (0xFFFFFF & compat.ColorHelper.getColor(seatingChart,R.color.blanched_almond)))));
        }

        //add to list of attendance records
        List<List<String>> filter = seatingChart.globalVar.attendanceList.get(seatingChart.attendanceIndex).data.stream().filter(s->s.get(0).equals(seatingChart.globalVar.studentList.get(seatIndex).id)).collect(Collectors.toList());
        if(filter.size()>0){
            filter.get(0).set(1, newText);
        }else{
            List<String> row = new ArrayList<>();
            row.add(seatingChart.globalVar.studentList.get(seatIndex).id);
            row.add(newText); //save attendance code
            seatingChart.globalVar.attendanceList.get(seatingChart.attendanceIndex).data.add(row);
        }

        // Unlike the report path, no counts, charts or grids are rebuilt.
        return true;
    }

}
