/*
 * Builds one list of the selected class's notes, once, in onCreate. showNotes joins
 * GlobalVar.studentNotesList with GlobalVar.studentList by student id and puts the display name in
 * front of each note. It then sorts all notes by date and adds a header row (name, kind, date) and
 * a text view per note to the layout from listScreen. Nothing is written back; the lists are read
 * as the main screen left them.
 */
package com.apps.ips.teacheraidepro4;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import app.model.ClassroomData;
import app.model.StudentNotes;
import app.model.StudentRecord;
import base.BaseActivity;
import compat.ColorHelper;

/**
 * The selected class's student notes (GlobalVar.studentNotesList as the main screen loaded it),
 * newest first, each with its student, date, kind ("P" positive, "N" negative, coloured as the
 * progress report colours them) and text. Notes of students no longer in the class are left out.
 */
public class ClassNotes extends BaseActivity {
    public float scale;
    public String deviceType;
    public int spacing;
    public LinearLayout listLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        spacing = (int) (5 * scale);

        listLayout = listScreen(deviceType, spacing);
        // The subtitle is set only when classIndex points into classList.
        if (GlobalVar.settings.classIndex >= 0 && GlobalVar.settings.classIndex < GlobalVar.classList.size()) {
            getActionBar().setSubtitle(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);
        }
        showNotes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showNotes() {
        // Each entry: the student's name, then the note as [key, date in seconds, text, type].
        List<List<String>> entries = new ArrayList<>();
        // With no valid class selected, no entries are gathered and only the empty message
        // appears.
        if (GlobalVar.settings.classIndex >= 0 && GlobalVar.settings.classIndex < GlobalVar.classList.size()) {
            for (StudentNotes studentNotes : GlobalVar.studentNotesList) {
                for (StudentRecord student : GlobalVar.studentList) {
                    // Notes whose student id matches no entry of studentList drop out here, and a
                    // note is added once for each student that matches.
                    if (student.id.equals(studentNotes.studentId)) {
                        for (List<String> note : studentNotes.notes) {
                            // The note is copied so that putting the name at index 0 leaves the
                            // stored list as it was; the date moves to index 2, the text to 3 and
                            // the type to 4.
                            List<String> entry = new ArrayList<>(note);
                            entry.add(0, GlobalVar.settings.showFirstNameFirst ? student.firstName + " "
                                    + student.lastName : student.lastName + ", " + student.firstName);
                            entries.add(entry);
                        }
                    }
                }
            }
        }
        // The dates compare as numbers, not as the text that the main screen sorts by.
        entries.sort((a, b) -> Double.compare(Double.parseDouble(b.get(2)), Double.parseDouble(a.get(2))));
        // An empty list shows just the message, and the loop below then adds nothing.
        if (entries.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(getString(R.string.no_notes_for_student));
            empty.setTextSize(16);
            listLayout.addView(empty);
        }
        ClassroomData dates = new ClassroomData();
        for (List<String> entry : entries) {
            // Dates are stored in seconds, while the date getters here take milliseconds:
            // 1700000000.5 seconds becomes 1700000000500.
            long millis = (long) (Double.parseDouble(entry.get(2)) * 1000.0);
            LinearLayout header = new LinearLayout(this);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setPadding(0, spacing * 3, 0, 0);
            TextView nameView = new TextView(this);
            nameView.setText(entry.get(0));
            nameView.setTypeface(null, Typeface.BOLD);
            nameView.setTextColor(ColorHelper.getColor(this, R.color.black));
            // The name takes the free width, which pushes the kind and the date to the row's right
            // end.
            header.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView kindView = new TextView(this);
            if (entry.get(4).equals("N")) {
                kindView.setText(getString(R.string.note_negative));
                kindView.setTextColor(ColorHelper.getColor(this, R.color.ipsRed));
            } else if (entry.get(4).equals("P")) {
                kindView.setText(getString(R.string.note_positive));
                kindView.setTextColor(Color.rgb(100, 178, 100));
            } else {
                // Any other type hides the label entirely, and GONE also drops its padding from
                // the layout.
                kindView.setVisibility(View.GONE);
            }
            kindView.setPadding(spacing * 2, 0, spacing * 2, 0);
            header.addView(kindView);
            TextView dateView = new TextView(this);
            dateView.setText(dates.getMonthText(this, millis) + " " + dates.getDayOfMonthText(this, millis)
                    + ", " + dates.getYearText(this, millis));
            dateView.setTextColor(ColorHelper.getColor(this, R.color.black));
            header.addView(dateView);
            listLayout.addView(header);
            TextView textView = new TextView(this);
            textView.setText(entry.get(3));
            textView.setTextSize(16);
            textView.setTextColor(ColorHelper.getColor(this, R.color.iconIPSBlueColor));
            listLayout.addView(textView);
        }
    }
}
