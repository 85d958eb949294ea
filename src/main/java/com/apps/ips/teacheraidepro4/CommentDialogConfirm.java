/*
 * Saves a score and a comment, typed into two text fields, for every selected seat in the current
 * assignment. The score text is converted once through GradeCalculator.toStoredValue. For each
 * selected seat, both the stored score and the comment are written under the student's id in the
 * database, merged into the assignment's in-memory scores and comments lists, and the seat is
 * redrawn. Afterwards the chart is saved, action mode ends and the soft keyboard is hidden.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.model.GradeCalculator;

public class CommentDialogConfirm implements DialogInterface.OnClickListener {

    public final SeatingChartNew seatingChart;
    public final EditText scoreField;
    public final EditText commentField;

    public CommentDialogConfirm(SeatingChartNew seatingChart, EditText scoreField, EditText commentField){
        this.seatingChart = seatingChart;
        this.scoreField = scoreField;
        this.commentField = commentField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String scoreString = scoreField.getText().toString();

        // The score is converted once, before the loop, so every selected seat receives the same
        // stored value.
        GradeCalculator gc = new GradeCalculator();
        String newScoreConfirmed = gc.toStoredValue(seatingChart,scoreString);

        // The comment is stored exactly as typed. An empty field writes an empty string, which
        // replaces any earlier comment.
        String newComment = commentField.getText().toString();

        for(int i=0;i<seatingChart.studentCount;i++){
            if(seatingChart.seatSelected[i]) {

                FirebaseDatabase database = seatingChart.database;
                // assignmentIndex is one-based here. A value of 0 would look up index -1 and
                // throw.
                DatabaseReference reference = database.getReference("users/" + seatingChart.auth.getUid() + "/classInfo/" + seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).id
                        + "/assignmentList/" + seatingChart.globalVar.assignmentList.get(seatingChart.assignmentIndex-1).id);
                // Both writes go under the same assignment node, to its data and comments
                // children, each keyed by the student id.
                reference.child("data/" + seatingChart.globalVar.studentList.get(i).id).setValue(newScoreConfirmed);
                reference.child("comments/" + seatingChart.globalVar.studentList.get(i).id).setValue(newComment);

                //add to list of assignment scores
                int seat = i;
                // Rows are [studentId, value]; the first matching row is overwritten, otherwise a
                // new row is appended.
                List<List<String>> filterT = seatingChart.globalVar.assignmentList.get(seatingChart.assignmentIndex-1).scores.stream().filter(s->s.get(0).equals(seatingChart.globalVar.studentList.get(seat).id)).collect(Collectors.toList());
                if(filterT.size()>0){
                    filterT.get(0).set(1, newScoreConfirmed);
                }else{
                    List<String> row = new ArrayList<>();
                    row.add(seatingChart.globalVar.studentList.get(i).id);
                    row.add(newScoreConfirmed);
                    seatingChart.globalVar.assignmentList.get(seatingChart.assignmentIndex-1).scores.add(row);
                }

                //add to list of assignment comments
                List<List<String>> filter = seatingChart.globalVar.assignmentList.get(seatingChart.assignmentIndex-1).comments.stream().filter(s->s.get(0).equals(seatingChart.globalVar.studentList.get(seat).id)).collect(Collectors.toList());
                if(filter.size()>0){
                    filter.get(0).set(1, newComment);
                }else{
                    List<String> row = new ArrayList<>();
                    row.add(seatingChart.globalVar.studentList.get(i).id);
                    row.add(newComment);
                    seatingChart.globalVar.assignmentList.get(seatingChart.assignmentIndex-1).comments.add(row);
                }

                seatingChart.showSeatScore(i);
            }
        }

        //save changes
        seatingChart.saveChart();

        //Turn off Action Mode
        seatingChart.selectedCount = 0; //set to no selection
        seatingChart.actionMode.finish();
        seatingChart.actionMode = null;

        //close keyboard...
        InputMethodManager inputMethodManager = (InputMethodManager) seatingChart.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the score field's window token after action mode has ended.
        inputMethodManager.hideSoftInputFromWindow(scoreField.getWindowToken(), 0);

    }

}
