package com.apps.ips.teacheraidepro4;

import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.stream.IntStream;

public class StudentMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final ProgressReport report;

    StudentMenuListener(ProgressReport report) {
        this.report = report;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item id is the student's index in studentList.
        report.selectedIndex = item.getItemId();
        // This is the first note whose studentId matches, or -1 when the student has none.
        report.notesIndex = IntStream.range(0, report.globals.notesList.size())
                .filter(i -> report.globals.notesList.get(i).studentId.equals(report.globals.studentList.get(report.selectedIndex).id))
                .findFirst().orElse(-1);
        if (report.showFirstNameFirst) {
            report.nameView.setText(report.globals.studentList.get(report.selectedIndex).firstName + " " + report.globals.studentList.get(report.selectedIndex).lastName);
        }
        else {
            report.nameView.setText(report.globals.studentList.get(report.selectedIndex).lastName + ", " + report.globals.studentList.get(report.selectedIndex).firstName);
        }
        report.refreshStudentData();
        // The options menu is rebuilt so it reflects the newly selected student.
        report.invalidateOptionsMenu();
        return true;
    }

}
