package com.apps.ips.teacheraidepro4;

import android.graphics.Color;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Handles a pick from one seat's attendance popup. The menu item id is used as an index into
 * attendanceCodes.
 */
public class AttendanceMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final SeatingChartNew seatingChart;
    //store seat number here
    public final int seatIndex;

    public AttendanceMenuListener(SeatingChartNew seatingChart, int seatIndex){
        this.seatingChart = seatingChart;
        this.seatIndex = seatIndex;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // The item id is read as the code's position, so menu items must be added with ids that
        // follow the attendanceCodes order.
        String newText = seatingChart.globalVars.attendanceCodes.get(item.getItemId()).label;

        FirebaseDatabase database = seatingChart.database;
        DatabaseReference reference = database.getReference("users/" + seatingChart.user.getUid() + "/classInfo/" + seatingChart.globalVars.classrooms.get(seatingChart.globalVars.current.classIndex).id
                + "/attendanceList/" + seatingChart.globalVars.attendanceRecords.get(seatingChart.attendanceIndex).id + "/data");
        // Each student has one child under the record's data node, so a second pick overwrites the
        // earlier code.
        reference.child(seatingChart.globalVars.students.get(seatIndex).id).setValue(newText);
        seatingChart.seatViews[seatIndex].setText(newText);

        //use the attendance code's color if enabled, else the default seat color
        if(seatingChart.useAttendanceColors) {
            // The stored color is hex without a leading '#', so "FF0000" becomes "#FF0000".
            seatingChart.seatViews[seatIndex].setBackgroundColor(Color.parseColor("#" + seatingChart.globalVars.attendanceCodes.get(item.getItemId()).color));
        }else{
            // Masking with 0xFFFFFF drops the alpha byte, so the result is always six hex digits.
            // For example, 0xFFFFEBCD gives "#FFEBCD".
            seatingChart.seatViews[seatIndex].setBackgroundColor(Color.parseColor(String.format("#%06X", (0xFFFFFF & compat.ColorHelper.getColor(seatingChart,R.color.blanched_almond)))));
        }

        //add to list of attendance records
        List<List<String>> filter = seatingChart.globalVars.attendanceRecords.get(seatingChart.attendanceIndex).rows.stream().filter(s->s.get(0).equals(seatingChart.globalVars.students.get(seatIndex).id)).collect(Collectors.toList());
        // Rows are [studentId, code]. The first matching row is updated in place, so the in-memory
        // record follows the database without gaining a duplicate row.
        if(filter.size()>0){
            filter.get(0).set(1, newText);
        }else{
            List<String> row = new ArrayList<>();
            row.add(seatingChart.globalVars.students.get(seatIndex).id);
            row.add(newText); //save attendance code
            seatingChart.globalVars.attendanceRecords.get(seatingChart.attendanceIndex).rows.add(row);
        }

        return true;
    }

}
