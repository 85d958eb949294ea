/*
 * Changes the report's selected student from either a tagged student view or a popup menu item,
 * then looks up that student's notes entry, shows the name and refreshes the report. Both entry
 * points set report.studentIndex before the shared display step.
 */
package com.apps.ips.teacheraidepro4;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.stream.IntStream;

/**
 * Selects a student from the student buttons (click) or from the student list popup (menu).
 */
public class StudentClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private final ProgressReport report;

    StudentClickListener(ProgressReport report) {
        this.report = report;
    }

    @Override
    public void onClick(View view) {
        // Student rows are tagged with 2000 + their index
        int index = (int) view.getTag() - 2000;
        // For example, a view tagged 2003 selects student index 3.
        report.studentIndex = index;
        // Only the click path refreshes the highlight; the menu path does not.
        report.highlightSelectedCategory();
        showSelectedStudent();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item id is taken as the student's index in globals.studentList.
        report.studentIndex = item.getItemId();
        showSelectedStudent();
        return true;
    }

    private void showSelectedStudent() {
        // Holds the position of the first notes entry whose studentId matches the selected
        // student's id, or -1 if none matches.
        report.reportIndex = IntStream.range(0, report.globals.studentNotesList.size())
                .filter(i -> report.globals.studentNotesList.get(i).studentId.equals(report.globals.studentList.get(report.studentIndex).id))
                .findFirst().orElse(-1);
        // The firstNameFirst flag picks between "First Last" and "Last, First".
        if (report.firstNameFirst) {
            report.studentNameView.setText(report.globals.studentList.get(report.studentIndex).firstName + " " + report.globals.studentList.get(report.studentIndex).lastName);
        }
        else {
            report.studentNameView.setText(report.globals.studentList.get(report.studentIndex).lastName + ", " + report.globals.studentList.get(report.studentIndex).firstName);
        }
        report.refreshReport2();
        // The options menu is rebuilt so it reflects the newly selected student.
        report.invalidateOptionsMenu();
    }

}
