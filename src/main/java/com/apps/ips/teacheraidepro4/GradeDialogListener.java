/*
 * Saves a score and comment typed into a dialog for the selected student on one assignment. The
 * typed score is turned into its stored form by GradeCalculator. Score and comment are written to
 * the assignment's data and comments nodes in Firebase, and each is upserted into the matching
 * in-memory list of [studentId, value] rows. The report views and summary text are then refreshed
 * and the keyboard is hidden.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.model.GradeCalculator;

public class GradeDialogListener implements DialogInterface.OnClickListener {

    private final ProgressReport report;
    private final EditText titleInput;
    private final EditText commentInput;
    private final int assignmentIndex;

    GradeDialogListener(ProgressReport report, EditText titleInput, EditText commentInput, int assignmentIndex) {
        this.report = report;
        this.titleInput = titleInput;
        this.commentInput = commentInput;
        this.assignmentIndex = assignmentIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the score input is trimmed; the comment is kept exactly as typed, even if empty.
        String input = titleInput.getText().toString().trim();
        String commentText = commentInput.getText().toString();
        // The stored value depends on both the report and the input, so the raw text is not what
        // gets saved.
        String option = new GradeCalculator().toStoredValue(report, input);
        DatabaseReference assignmentRef = report.database.getReference("users/" + report.auth.getUid() + "/classInfo/"
                + report.globals.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/"
                + report.globals.assignmentList.get(assignmentIndex).id);
        // Score and comment go under sibling data/ and comments/ keys with the same student id.
        assignmentRef.child("data/" + report.globals.studentList.get(report.studentIndex).id).setValue(option);
        assignmentRef.child("comments/" + report.globals.studentList.get(report.studentIndex).id).setValue(commentText);
        // This upserts the score row: the first match is overwritten, otherwise an [id, option]
        // row is appended.
        List<List<String>> filtered = report.globals.assignmentList.get(assignmentIndex).scores.stream()
                .filter(list -> list.get(0).equals(report.globals.studentList.get(report.studentIndex).id))
                .collect(Collectors.toList());
        if (filtered.size() > 0) {
            filtered.get(0).set(1, option);
        }
        else {
            List<String> row = new ArrayList<>();
            row.add(report.globals.studentList.get(report.studentIndex).id);
            row.add(option);
            report.globals.assignmentList.get(assignmentIndex).scores.add(row);
        }
        // The comments list gets the same upsert, separate from the scores list.
        List<List<String>> filtered2 = report.globals.assignmentList.get(assignmentIndex).comments.stream()
                .filter(list -> list.get(0).equals(report.globals.studentList.get(report.studentIndex).id))
                .collect(Collectors.toList());
        if (filtered2.size() > 0) {
            filtered2.get(0).set(1, commentText);
        }
        else {
            List<String> row2 = new ArrayList<>();
            row2.add(report.globals.studentList.get(report.studentIndex).id);
            row2.add(commentText);
            report.globals.assignmentList.get(assignmentIndex).comments.add(row2);
        }
        // These refreshes run after both local lists hold the new values.
        report.updateScoreSummary();
        report.refreshChart();
        report.refreshReport();
        // The summary text is rebuilt only after the score summary has been updated.
        report.emptyText.setText(report.buildSummaryText());
        // Uses the title field's window token to hide the soft keyboard after saving.
        InputMethodManager imm = (InputMethodManager) report.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
    }

}
