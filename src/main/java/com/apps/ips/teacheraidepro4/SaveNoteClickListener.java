/*
 * Saves the typed note with a type code, either for every selected seat or for the single student
 * at position. For each target student, a new push key is created under that student's
 * studentNotes in Firebase, and the date, note and type are written there. The same key and values
 * go into a local [key, date, note, type] list, which is added to that student's StudentNotes
 * entry; the entry is created if it does not exist. The bulk path also refreshes labels and ends
 * the selection action mode, and both paths then hide the keyboard.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import app.model.StudentNotes;

/**
 * Dialog button handler that saves one note, either to every selected student or to the student at
 * position. Each note is written to the database and also mirrored into GlobalVar.studentNotesList.
 */
public class SaveNoteClickListener implements DialogInterface.OnClickListener {
    public final SeatingChartNew chart;
    public final EditText noteInput;
    public final MaterialButtonToggleGroup typeGroup;
    /**
     * When true, position is ignored and chart.seatSelected decides which students get the note.
     */
    public final boolean applyToAll;
    /**
     * Index into GlobalVar.studentList, used only when applyToAll is false.
     */
    public final int position;

    public SaveNoteClickListener(SeatingChartNew chart,
                                 EditText noteInput,
                                 MaterialButtonToggleGroup typeGroup,
                                 boolean applyToAll,
                                 int position) {
        this.chart    = chart;
        this.noteInput= noteInput;
        this.typeGroup= typeGroup;
        this.applyToAll= applyToAll;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String title = noteInput.getText().toString();
        String type;
        // The checked toggle maps to P or N; when neither is checked, the type is an empty string.
        if (typeGroup.getCheckedButtonId() == R.id.buttonPositivePoint) {
            type = "P";
        } else if (typeGroup.getCheckedButtonId() == R.id.buttonNegativePoint) {
            type = "N";
        } else {
            type = "";
        }

        if (applyToAll) {
            for (int i2 = 0; i2 < GlobalVar.studentList.size(); i2++) {
                // seatSelected is read by the same index as GlobalVar.studentList, so it must be
                // at least as long.
                if (chart.seatSelected[i2]) {
                    FirebaseDatabase db = chart.database;
                    String uid = chart.auth.getUid();
                    String cId = GlobalVar.classList.get(GlobalVar.settings.classIndex).id;
                    DatabaseReference dbRef = db.getReference("users/" + uid
                            + "/classInfo/" + cId
                            + "/studentNotes/" + GlobalVar.studentList.get(i2).id);
                    String key = dbRef.push().getKey();
                    // The date is the chart calendar's time in seconds as a decimal string, so
                    // 1234567 ms is stored as 1234.567. The local copy uses the same text, so the
                    // sort below can parse it back.
                    dbRef.child(key + "/date").setValue(chart.calendar.getTimeInMillis() / 1000d + "");
                    dbRef.child(key + "/note").setValue(title);
                    dbRef.child(key + "/type").setValue(type);

                    List<String> inner = new ArrayList<>();
                    inner.add(key);
                    inner.add((chart.calendar.getTimeInMillis() / 1000d) + "");
                    inner.add(title);
                    inner.add(type);

                    int finalI = i2;
                    // Finds this student's existing notes entry by student id; -1 means the
                    // student has none yet.
                    int index = IntStream.range(0, GlobalVar.studentNotesList.size())
                            .filter(idx -> GlobalVar.studentNotesList.get(idx).studentId.equals(GlobalVar.studentList.get(finalI).id))
                            .findFirst().orElse(-1);

                    if (index >= 0) {
                        GlobalVar.studentNotesList.get(index).notes.add(inner);
                        // Keeps this student's notes ordered by the date string, compared as a number.
                        GlobalVar.studentNotesList.get(index).notes.sort(Comparator.comparingDouble(x -> Double.parseDouble(x.get(1))));
                    } else {
                        // A new entry holds a single note, so no sort is needed.
                        StudentNotes sn = new StudentNotes(GlobalVar.studentList.get(i2).id);
                        sn.notes.add(inner);
                        GlobalVar.studentNotesList.add(sn);
                    }
                }
            }
            chart.refreshSeatLabels();
            // Clearing the count and ending the action mode drops the multi-select state;
            // actionMode must be non-null here.
            chart.selectedCount = 0;
            chart.actionMode.finish();
            chart.actionMode = null;
        } else {
            FirebaseDatabase db = chart.database;
            String uid = chart.auth.getUid();
            String cId = GlobalVar.classList.get(GlobalVar.settings.classIndex).id;
            DatabaseReference dbRef = db.getReference("users/" + uid
                    + "/classInfo/" + cId
                    + "/studentNotes/" + GlobalVar.studentList.get(position).id);
            // Same steps as the bulk path, for one student only; the seat labels and the action
            // mode are left as they are.
            String key = dbRef.push().getKey();
            dbRef.child(key + "/date").setValue(chart.calendar.getTimeInMillis() / 1000d + "");
            dbRef.child(key + "/note").setValue(title);
            dbRef.child(key + "/type").setValue(type);

            List<String> inner = new ArrayList<>();
            inner.add(key);
            inner.add((chart.calendar.getTimeInMillis() / 1000d) + "");
            inner.add(title);
            inner.add(type);

            int finalI = position;
            int index = IntStream.range(0, GlobalVar.studentNotesList.size())
                    .filter(idx -> GlobalVar.studentNotesList.get(idx).studentId.equals(GlobalVar.studentList.get(finalI).id))
                    .findFirst().orElse(-1);
            if (index >= 0) {
                GlobalVar.studentNotesList.get(index).notes.add(inner);
                GlobalVar.studentNotesList.get(index).notes.sort(Comparator.comparingDouble(x -> Double.parseDouble(x.get(1))));
            } else {
                StudentNotes sn = new StudentNotes(GlobalVar.studentList.get(position).id);
                sn.notes.add(inner);
                GlobalVar.studentNotesList.add(sn);
            }
        }

        // Runs on both paths, so the keyboard opened for noteInput closes when the dialog button
        // is pressed.
        InputMethodManager imm = (InputMethodManager) chart.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
    }
}
