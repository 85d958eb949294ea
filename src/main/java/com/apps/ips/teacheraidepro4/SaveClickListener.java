/*
 * Saves a score and a comment that the user typed for one student's seat on the chosen assignment.
 * The score is first converted by GradeCalculator into its stored form. Both values are written to
 * Firebase under the signed-in user's class and assignment. They are then mirrored into the
 * in-memory assignment lists, and the seat display is redrawn.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.model.GradeCalculator;

/**
 * Fires when the dialog's button is clicked; all it needs comes from the constructor, and the
 * class, assignment and student are looked up in GlobalVar at click time.
 */
public class SaveClickListener implements DialogInterface.OnClickListener {
    public final int studentIndex;
    public final EditText scoreInput;
    public final EditText commentInput;
    public final SeatingChartNew chart;

    public SaveClickListener(SeatingChartNew chart, EditText scoreInput, EditText commentInput, int studentIndex) {
        this.chart = chart;
        this.scoreInput = scoreInput;
        this.commentInput = commentInput;
        this.studentIndex = studentIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String displayScore = scoreInput.getText().toString();
        String comment = commentInput.getText().toString();
        // The value returned by toStoredValue, not the typed text, is what goes to the database
        // and to the local scores list.
        String value = new GradeCalculator().toStoredValue(chart, displayScore);
        // chart.assignmentIndex is used minus one as the position in assignmentList, here and in
        // every lookup below.
        chart.database.getReference("users/" + chart.auth.getUid()
                        + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id
                        + "/assignmentList/"
                        + GlobalVar.assignmentList.get(chart.assignmentIndex-1).id).child("data/" + GlobalVar.studentList.get(studentIndex).id).setValue(value);

        chart.database.getReference("users/" + chart.auth.getUid()
                        + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id
                        + "/assignmentList/"
                        + GlobalVar.assignmentList.get(chart.assignmentIndex - 1).id).child("comments/" + GlobalVar.studentList.get(studentIndex).id).setValue(comment);

        // Each scores entry is a two-item list of student id then value; this collects the entries
        // whose first item matches the student.
        List<List<String>> data = GlobalVar.assignmentList.get(chart.assignmentIndex - 1).scores.stream().
                filter(n -> n.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                .collect(Collectors.toList());


        // If matches exist, only the first one's value is overwritten; otherwise a new id/value
        // pair is appended, so the list gains at most one entry per save.
        if (data.size() > 0 ) {
            data.get(0).set(1, value);
        } else {
            List<String> pair = new ArrayList<>();
            pair.add(GlobalVar.studentList.get(studentIndex).id);
            pair.add(value);
            GlobalVar.assignmentList.get(chart.assignmentIndex - 1).scores.add(pair);
        }

        // Comments use the same id/value pair layout and the same update-or-append rule as scores.
        List<List<String>> cData = GlobalVar.assignmentList.get(chart.assignmentIndex - 1).comments.stream().
                filter(n -> n.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                .collect(Collectors.toList());

        if (cData.size() > 0 ) {
            cData.get(0).set(1, comment);
        } else {
            List<String> pair = new ArrayList<>();
            pair.add(GlobalVar.studentList.get(studentIndex).id);
            pair.add(comment);
            GlobalVar.assignmentList.get(chart.assignmentIndex - 1).comments.add(pair);
        }

        // Runs only after both local lists hold the new values; the keyboard is then hidden using
        // the score field's window token.
        chart.showSeatScore(studentIndex);
        ((InputMethodManager) chart.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);
    }
}
