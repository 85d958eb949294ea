package com.apps.ips.teacheraidepro4;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Handles a pick from one seat's score popup. The menu item id indexes values, so values must have
 * one entry per item.
 */
public class AssignmentMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final SeatingChartNew seatingChart;
    //store seat number here
    public final int seatIndex;
    public final String[] values;

    public AssignmentMenuListener(SeatingChartNew seatingChart, int seatIndex, String[] values){
        this.seatingChart = seatingChart;
        this.seatIndex = seatIndex;
        this.values = values;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        FirebaseDatabase database = seatingChart.database;
        DatabaseReference reference = database.getReference("users/" + seatingChart.user.getUid() + "/classInfo/" + seatingChart.globalVars.classrooms.get(seatingChart.globalVars.current.classIndex).id
                + "/assignmentList/" + seatingChart.globalVars.assignments.get(seatingChart.assignmentIndex).id);
        // The score goes under data/<studentId> of the assignment at assignmentIndex.
        reference.child("data/" + seatingChart.globalVars.students.get(seatIndex).id).setValue(values[item.getItemId()]);

        //add to list of assignment records
        List<List<String>> filter = seatingChart.globalVars.assignments.get(seatingChart.assignmentIndex).scores.stream().filter(s->s.get(0).equals(seatingChart.globalVars.students.get(seatIndex).id)).collect(Collectors.toList());
        // Rows are [studentId, score]. An existing row is updated, otherwise a new one is
        // appended, so each student keeps a single entry.
        if(filter.size()>0){
            filter.get(0).set(1, values[item.getItemId()]);
        }else{
            List<String> row = new ArrayList<>();
            row.add(seatingChart.globalVars.students.get(seatIndex).id);
            row.add(values[item.getItemId()]);
            seatingChart.globalVars.assignments.get(seatingChart.assignmentIndex).scores.add(row);
        }

        // Redraws only this seat after its in-memory score has changed.
        seatingChart.refreshSeatSummary(seatIndex);
        return true;
    }

}
