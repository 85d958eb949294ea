package com.apps.ips.teacheraidepro4;

import android.view.View;

import java.util.stream.IntStream;

public class StudentClickListener implements View.OnClickListener {

    private final ProgressReport report;

    StudentClickListener(ProgressReport report) {
        this.report = report;
    }

    @Override
    public void onClick(View view) {
        // Student rows are tagged with 2000 + their index
        int index = (int) view.getTag() - 2000;
        report.selectedIndex = index;
        // Unlike the menu path, a click also updates the selection display.
        report.updateStudentSelection();
        // This is the first note whose studentId matches, or -1 when the student has none.
        report.notesIndex = IntStream.range(0, report.globals.notesList.size())
                .filter(i -> report.globals.notesList.get(i).studentId.equals(report.globals.studentList.get(report.selectedIndex).id))
                .findFirst().orElse(-1);
        // The setting picks the name order, either "First Last" or "Last, First".
        if (report.showFirstNameFirst) {
            report.nameView.setText(report.globals.studentList.get(report.selectedIndex).firstName + " " + report.globals.studentList.get(report.selectedIndex).lastName);
        }
        else {
            report.nameView.setText(report.globals.studentList.get(report.selectedIndex).lastName + ", " + report.globals.studentList.get(report.selectedIndex).firstName);
        }
        report.refreshStudentData();
        report.invalidateOptionsMenu();
    }

}
