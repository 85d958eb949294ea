package com.apps.ips.teacheraidepro4;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AssignmentMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final ProgressReport report;
    private final int assignmentIndex;
    /**
     * The menu item id indexes these values, which are both stored and mirrored locally.
     */
    private final String[] options;

    AssignmentMenuListener(ProgressReport report, int assignmentIndex, String[] options) {
        this.report = report;
        this.assignmentIndex = assignmentIndex;
        this.options = options;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        DatabaseReference assignmentRef = report.database.getReference("users/" + report.user.getUid() + "/classInfo/"
                + report.globals.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/"
                + report.globals.assignmentList.get(assignmentIndex).id);
        // The value is written under data, keyed by the student id.
        assignmentRef.child("data/" + report.globals.studentList.get(report.selectedIndex).id).setValue(options[item.getItemId()]);
        // The local list mirrors the write. Rows are [studentId, value]: update the first match,
        // or else append.
        List<List<String>> filtered = report.globals.assignmentList.get(assignmentIndex).data.stream()
                .filter(list -> list.get(0).equals(report.globals.studentList.get(report.selectedIndex).id))
                .collect(Collectors.toList());
        if (filtered.size() > 0) {
            filtered.get(0).set(1, options[item.getItemId()]);
        }
        else {
            List<String> row = new ArrayList<>();
            row.add(report.globals.studentList.get(report.selectedIndex).id);
            row.add(options[item.getItemId()]);
            report.globals.assignmentList.get(assignmentIndex).data.add(row);
        }
        // These refreshes run after the local update so that they read the new value.
        report.refreshAssignments();
        report.refreshGrades();
        report.refreshAverages();
        return true;
    }

}
