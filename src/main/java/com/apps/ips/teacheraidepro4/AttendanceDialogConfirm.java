/*
 * Sets the attendance code picked in a dialog for every selected seat in the current attendance
 * record. For each selected seat, the code is written to the database, shown on the seat's badge
 * with a background color, and merged into the record's in-memory data list. Afterwards the chart
 * is saved and action mode ends. Unlike the assignment handlers, attendanceIndex is used directly
 * as a zero-based index.
 */
package com.apps.ips.teacheraidepro4;

import android.graphics.Color;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import android.content.DialogInterface;

public class AttendanceDialogConfirm implements DialogInterface.OnClickListener {

    public final SeatingChartNew seatingChart;

    public AttendanceDialogConfirm(SeatingChartNew seatingChart){
        this.seatingChart = seatingChart;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // seatSelected, badgeViews and students share the same index, so seat i is students[i].
        for(int i=0;i<seatingChart.studentCount;i++){
            if(seatingChart.seatSelected[i]) {
                // which is the position of the tapped dialog item, so the dialog's items must be
                // in the same order as attendanceCodes.
                String newText = seatingChart.globalVar.attendanceCodes.get(which).code;

                FirebaseDatabase database = seatingChart.database;
                DatabaseReference reference = database.getReference("users/" + seatingChart.auth.getUid() + "/classInfo/" + seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).id
                        + "/attendanceList/" + seatingChart.globalVar.attendanceList.get(seatingChart.attendanceIndex).id + "/data");
                reference.child(seatingChart.globalVar.studentList.get(i).id).setValue(newText);
                seatingChart.badgeViews[i].setText(newText);

                //use the attendance code's color if enabled, else the default seat color
                if(seatingChart.useColor) {
                    // The stored color is prefixed with '#', so it must be bare hex digits;
                    // Color.parseColor throws IllegalArgumentException on a malformed value.
                    seatingChart.badgeViews[i].setBackgroundColor(Color.parseColor("#" + seatingChart.globalVar.attendanceCodes.get(which).color));
                }else{
                    // Masking with 0xFFFFFF drops the alpha byte and %06X pads to six hex digits,
                    // so 0xFF123456 becomes "#123456".
                    seatingChart.badgeViews[i].setBackgroundColor(Color.parseColor(String.format("#%06X", (0xFFFFFF & compat.ColorHelper.getColor(seatingChart,R.color.blanched_almond)))));
                }

                //add to list of attendance records
                int seat = i;
                // Data rows are [studentId, code]; the first row for the student is overwritten,
                // otherwise a new row is appended.
                List<List<String>> filter = seatingChart.globalVar.attendanceList.get(seatingChart.attendanceIndex).data.stream().filter(s->s.get(0).equals(seatingChart.globalVar.studentList.get(seat).id)).collect(Collectors.toList());
                if(filter.size()>0){
                    filter.get(0).set(1, newText);
                }else{
                    List<String> row = new ArrayList<>();
                    row.add(seatingChart.globalVar.studentList.get(i).id);
                    row.add(newText); //save attendance code
                    seatingChart.globalVar.attendanceList.get(seatingChart.attendanceIndex).data.add(row);
                }
            }
        }

        //save changes
        seatingChart.saveChart();

        //Turn off Action Mode
        seatingChart.selectedCount = 0; //set to no selection
        // finish throws if actionMode is already null; clearing it afterwards leaves no stale
        // reference.
        seatingChart.actionMode.finish();
        seatingChart.actionMode = null;
    }

}
