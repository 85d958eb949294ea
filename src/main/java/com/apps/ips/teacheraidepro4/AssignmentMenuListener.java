/*
 * Records a score picked from a popup for one student and one assignment. It writes the value to
 * Firebase under the signed-in user's current class and keeps the in-memory scores list in step.
 * One constructor sets report and the other sets seatingChart, and onMenuItemClick picks the path
 * by whether seatingChart is set. Each score row is a two-item list of student id and value: an
 * existing row is overwritten and a missing one is appended, and then the matching view is
 * redrawn.
 */
package com.apps.ips.teacheraidepro4;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Handles a pick from a score popup, for a ProgressReport row or for one seat of a
 * SeatingChartNew. The menu item id indexes options, so options must have one entry per item.
 */
public class AssignmentMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Used only on the report path; it stays null when the seat constructor is used.
     */
    private ProgressReport report;
    /**
     * Direct index into globals.assignmentList, with no offset, unlike the seat path.
     */
    private int assignmentIndex;
    /**
     * Shared by both paths; its entries are the stored values written on a pick.
     */
    private final String[] options;

    /**
     * Non-null only when built by the seat constructor, which is what sends clicks to
     * onSeatMenuItemClick.
     */
    public SeatingChartNew seatingChart;
    //store seat number here
    public int seatIndex;

    AssignmentMenuListener(ProgressReport report, int assignmentIndex, String[] options) {
        this.report = report;
        this.assignmentIndex = assignmentIndex;
        this.options = options;
    }

    public AssignmentMenuListener(SeatingChartNew seatingChart, int seatIndex, String[] values){
        this.seatingChart = seatingChart;
        this.seatIndex = seatIndex;
        this.options = values;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The report path below assumes report was set, that is, that the other constructor was
        // used.
        if (seatingChart != null) {
            return onSeatMenuItemClick(item);
        }
        DatabaseReference assignmentRef = report.database.getReference("users/" + report.auth.getUid() + "/classInfo/"
                + report.globals.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/"
                + report.globals.assignmentList.get(assignmentIndex).id);
        // The database write goes out before the local list is touched, so both hold the same
        // options value.
        assignmentRef.child("data/" + report.globals.studentList.get(report.studentIndex).id).setValue(options[item.getItemId()]);
        // Rows match on index 0, the student id, and only the first match is changed. For example,
        // with scores [["s1","B"]], picking "A" for s1 gives ["s1","A"], while picking it for s2
        // appends ["s2","A"].
        List<List<String>> filtered = report.globals.assignmentList.get(assignmentIndex).scores.stream()
                .filter(list -> list.get(0).equals(report.globals.studentList.get(report.studentIndex).id))
                .collect(Collectors.toList());
        if (filtered.size() > 0) {
            filtered.get(0).set(1, options[item.getItemId()]);
        }
        else {
            List<String> row = new ArrayList<>();
            row.add(report.globals.studentList.get(report.studentIndex).id);
            row.add(options[item.getItemId()]);
            report.globals.assignmentList.get(assignmentIndex).scores.add(row);
        }
        // These refreshes come after the local row holds the new value.
        report.updateScoreSummary();
        report.refreshChart();
        report.refreshReport();
        return true;
    }

    // A pick from one seat's score popup.
    private boolean onSeatMenuItemClick(MenuItem item) {

        FirebaseDatabase database = seatingChart.database;
        DatabaseReference reference = database.getReference("users/" + seatingChart.auth.getUid() + "/classInfo/" + seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).id
                + "/assignmentList/" + seatingChart.globalVar.assignmentList.get(seatingChart.assignmentIndex - 1).id);
        // The score goes under data/<studentId> of the chart's selected assignment. Its
        // assignmentIndex counts from 1 (0 is the total), so it reads assignmentList.get(n - 1).
        reference.child("data/" + seatingChart.globalVar.studentList.get(seatIndex).id).setValue(options[item.getItemId()]);

        //add to list of assignment records
        List<List<String>> filter = seatingChart.globalVar.assignmentList.get(seatingChart.assignmentIndex - 1).scores.stream().filter(s->s.get(0).equals(seatingChart.globalVar.studentList.get(seatIndex).id)).collect(Collectors.toList());
        // The same upsert as the report path, against the chart's selected assignment.
        if(filter.size()>0){
            filter.get(0).set(1, options[item.getItemId()]);
        }else{
            List<String> row = new ArrayList<>();
            row.add(seatingChart.globalVar.studentList.get(seatIndex).id);
            row.add(options[item.getItemId()]);
            seatingChart.globalVar.assignmentList.get(seatingChart.assignmentIndex - 1).scores.add(row);
        }

        // Only this seat is redrawn; no summary or chart refresh runs on the seat path.
        seatingChart.showSeatScore(seatIndex);
        return true;
    }

}
