package com.apps.ips.teacheraidepro4;

import android.graphics.Color;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;

import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.model.AttendanceCode;

public class AttendanceMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final ProgressReport report;
    private final int rowIndex;

    AttendanceMenuListener(ProgressReport report, int rowIndex) {
        this.report = report;
        this.rowIndex = rowIndex;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item id indexes attendanceCodes.
        String selectedGrade = report.globals.attendanceCodes.get(item.getItemId()).code;
        // The code is stored under this row's data, keyed by the student id.
        DatabaseReference attendanceRef = report.database.getReference("users/" + report.user.getUid() + "/classInfo/"
                + report.globals.classList.get(GlobalVar.settings.classIndex).id + "/attendanceList/"
                + report.globals.attendanceList.get(rowIndex).id + "/data");
        attendanceRef.child(report.globals.studentList.get(report.selectedIndex).id).setValue(selectedGrade);
        report.gradeViews[rowIndex].setText(selectedGrade);
        // The local list mirrors the database write. Rows are [studentId, code]: update the first
        // match, or else append a new row.
        List<List<String>> filtered = report.globals.attendanceList.get(rowIndex).data.stream()
                .filter(list -> list.get(0).equals(report.globals.studentList.get(report.selectedIndex).id))
                .collect(Collectors.toList());
        if (filtered.size() > 0) {
            filtered.get(0).set(1, selectedGrade);
        }
        else {
            List<String> row = new ArrayList<>();
            row.add(report.globals.studentList.get(report.selectedIndex).id);
            row.add(selectedGrade);
            report.globals.attendanceList.get(rowIndex).data.add(row);
        }
        // In high contrast, the text is white unless a matching code supplies its own color, which
        // is stored without "#".
        if (report.highContrast) {
            report.gradeViews[rowIndex].setTextColor(Color.WHITE);
            List<AttendanceCode> codes = report.globals.attendanceCodes.stream().filter(code -> code.code.equals(selectedGrade)).collect(Collectors.toList());
            if (codes.size() > 0) {
                report.gradeViews[rowIndex].setTextColor(Color.parseColor("#" + codes.get(0).color));
            }
        }
        else {
            report.gradeViews[rowIndex].setTextColor(ContextCompat.getColor(report, R.color.black));
            // Masking drops the alpha byte, giving #RRGGBB. For example, 0xFF3F51B5 becomes
            // "#3F51B5". This color replaces the black set just above.
            String backgroundColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(report, R.color.colorPrimary)));
            report.gradeViews[rowIndex].setTextColor(Color.parseColor(backgroundColor));
        }
        // The table and totals are recomputed only after the local list holds the new code.
        report.updateAttendanceTable();
        report.updateAttendanceTotals();
        return true;
    }

}
