package com.apps.ips.teacheraidepro4;

import android.app.Activity;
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
 * Positive-button handler of the attendance dialog. It stores the note in the database and also
 * adds it to globals.studentNotesList, so the in-memory list matches without reloading.
 */
public class SaveAttendanceListener implements DialogInterface.OnClickListener {
    public final EditText text;
    public final MaterialButtonToggleGroup group;
    public final int studentIndex;
    public final TeacherAidePro owner;

    public SaveAttendanceListener(TeacherAidePro owner,
                                  EditText editText,
                                  MaterialButtonToggleGroup group,
                                  int studentIndex) {
        this.owner = owner;
        this.text = editText;
        this.group = group;
        this.studentIndex = studentIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String bn;
        String examBodyText = text.getText().toString();
        String sKey;
        List<String> bl;
        // "P" for a positive note, "N" for a negative one, and an empty string when neither button is checked.
        if (group.getCheckedButtonId() == R.id.btn_ag_id) {
            bn = "P";
        } else if (group.getCheckedButtonId() == R.id.btn_all_id) {
            bn = "N";
        } else {
            bn = "";
        }
        // Save the note under the student's notes in the database

        FirebaseDatabase database = owner.database;
        // Notes are stored under users/uid/classInfo/classKey/studentNotes/studentKey for the
        // current class.
        DatabaseReference ref = database.getReference("users/" + TeacherAidePro.getFirebaseAuth(owner).getUid() +
                "/classInfo/" + owner.globals.classList.get(owner.globals.settings.classIndex).id +
                "/studentNotes/" + owner.globals.studentList.get(studentIndex).id);
        // push() creates a new unique child key. The three fields are then written as separate
        // setValue calls.
        sKey = ref.push().getKey();
        // Seconds as a double turned into a string. For example, 1234567890500 ms becomes
        // "1.2345678905E9".
        ref.child(sKey + "/date").setValue(owner.calendar.getTimeInMillis()/1000.0+"");
        ref.child(sKey + "/note").setValue(examBodyText);
        ref.child(sKey + "/type").setValue(bn);
        // Entry layout is [key, date, note, type], the same fields as written above. Index 1 is
        // the sort key.
        bl = new ArrayList<>();
        bl.add(sKey);
        bl.add(owner.calendar.getTimeInMillis()/1000.0+"");
        bl.add(examBodyText);
        bl.add(bn);

        // Add the note to the student's existing notes or create a new entry
        int sIndex = IntStream.range(0, owner.globals.studentNotesList.size())
                .filter(i -> owner.globals.studentNotesList.get(i).studentId.equals(owner.globals.studentList.get(studentIndex).id))
                .findFirst().orElse(-1);

        if (sIndex >= 0) {
            owner.globals.studentNotesList.get(sIndex).notes.add(bl);
            // Notes are kept ordered by comparing the numeric values of their date strings.
            owner.globals.studentNotesList.get(sIndex).notes.sort(Comparator.comparingDouble((List<String> nt) -> Double.parseDouble(nt.get(1))));
        } else {
            // The first note for a student creates a new entry, and a single note needs no
            // sorting.
            StudentNotes sn = new StudentNotes(owner.globals.studentList.get(studentIndex).id);
            sn.notes.add(bl);
            owner.globals.studentNotesList.add(sn);
        }

        // Closes the soft keyboard that the note field opened.
        InputMethodManager inputMethodManager = (InputMethodManager) owner.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
