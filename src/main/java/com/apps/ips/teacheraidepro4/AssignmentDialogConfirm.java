/*
 * Applies one value picked from a dialog list to the current assignment's score for every selected
 * seat. For each selected seat it writes the value to the database under the student's id, updates
 * that student's row in the in-memory scores list or appends one, and redraws the seat. It then
 * saves the chart and ends action mode.
 */
package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AssignmentDialogConfirm implements DialogInterface.OnClickListener {

    public final SeatingChartNew seatingChart;

    /**
     * The dialog item index which picks from this array, so it needs at least as many entries as
     * the dialog shows.
     */
    public final String[] values;

    public AssignmentDialogConfirm(SeatingChartNew seatingChart, String[] values){
        this.seatingChart = seatingChart;
        this.values = values;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        for(int i=0;i<seatingChart.studentCount;i++){
            if(seatingChart.seatSelected[i]) {

                FirebaseDatabase database = seatingChart.database;
                // assignmentIndex is used minus one here, so it is one-based; a value of 0 would
                // give index -1 and throw.
                DatabaseReference reference = database.getReference("users/" + seatingChart.auth.getUid() + "/classInfo/" + seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).id
                        + "/assignmentList/" + seatingChart.globalVar.assignmentList.get(seatingChart.assignmentIndex-1).id);
                reference.child("data/" + seatingChart.globalVar.studentList.get(i).id).setValue(values[which]);

                //add to list of assignment records
                int seat = i;
                // Score rows are [studentId, value]; only the first row matching the student is
                // updated, and a new row is appended when none exists.
                List<List<String>> filter = seatingChart.globalVar.assignmentList.get(seatingChart.assignmentIndex-1).scores.stream().filter(s->s.get(0).equals(seatingChart.globalVar.studentList.get(seat).id)).collect(Collectors.toList());
                if(filter.size()>0){
                    filter.get(0).set(1, values[which]);
                }else{
                    List<String> row = new ArrayList<>();
                    row.add(seatingChart.globalVar.studentList.get(i).id);
                    row.add(values[which]);
                    seatingChart.globalVar.assignmentList.get(seatingChart.assignmentIndex-1).scores.add(row);
                }

                seatingChart.showSeatScore(i);
            }
        }

        //save changes
        seatingChart.saveChart();

        //Turn off Action Mode
        seatingChart.selectedCount = 0; //set to no selection
        // finish is called on actionMode, which throws if it is already null, and the field is
        // then cleared so no stale mode remains.
        seatingChart.actionMode.finish();
        seatingChart.actionMode = null;
    }

}
