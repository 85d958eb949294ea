/*
 * Shows which active students of the selected class cross the at-risk limits, and lets the teacher
 * change those limits. onCreate builds the shared list frame and refreshList fills it: for each
 * student, getReasons tests up to four limits against the loaded GlobalVar lists, reading
 * per-student values through valueFor. The options dialog keeps each spinner's stored values in
 * its tag, so selected can turn a position back into a code. Save changes GlobalVar.settings,
 * writes the same values to the database and rebuilds the list. GlobalVar.studentList,
 * attendanceList, assignmentList and studentNotesList must already hold the selected class's data,
 * and a student's position in studentList is the index that GradeCalculator.computeItemPercent
 * takes.
 */
package com.apps.ips.teacheraidepro4;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.AppSettings;
import app.model.Assignment;
import app.model.AttendanceCode;
import app.model.AttendanceRecord;
import app.model.CustomGrade;
import app.model.GradeCalculator;
import app.model.StudentNotes;
import app.model.StudentRecord;
import base.BaseActivity;
import compat.ColorHelper;

/**
 * The selected class's active students who cross a limit of the at-risk settings that the main
 * screen's loadSettings reads into GlobalVar.settings, each with what it crossed; a limit of 0 is
 * off. Absences are the days marked atRiskAbsent1/2, plus one for every atRiskTardyEquality days
 * marked atRiskTardy1/2; missing assignments are the scores atRiskMissingSymbol1/2; the average is
 * the main screen's (GradeCalculator.computeItemPercent); negative notes are the notes of kind "N".
 * The options dialog writes those settings to users/uid/settings under the keys the loader reads.
 */
public class AtRiskStudents extends BaseActivity {
    /**
     * Used only by the options dialog's Save, to write the at-risk settings.
     */
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public float scale;
    public String deviceType;
    public int spacing;
    public LinearLayout listLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        // The intent must carry the scale and deviceType extras; without a Bundle the next line
        // throws.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        // Base unit of every padding on this screen: a scale of 2.0 gives 10 px, so the list's
        // side padding, spacing * 3, is 30 px.
        spacing = (int) (5 * scale);

        // Must come before refreshList, which adds its rows to the column that listScreen returns.
        listLayout = listScreen(deviceType, spacing);
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onOptionsItemSelected matches to open the options dialog.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.Options));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, and the item still passes on to the superclass below.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == 1) {
            showOptionsDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One block per student at risk: the name, then a line for each limit crossed.
     */
    public void refreshList() {
        // Cleared first so that a call after Save rebuilds the list instead of appending to it.
        listLayout.removeAllViews();
        int shown = 0;
        // With no valid class selected, no student is checked and only the "none at risk" line
        // shows.
        if (GlobalVar.settings.classIndex >= 0 && GlobalVar.settings.classIndex < GlobalVar.classList.size()) {
            // One calculator serves every student in the loop.
            GradeCalculator gradeCalculator = new GradeCalculator();
            for (int i = 0; i < GlobalVar.studentList.size(); i++) {
                StudentRecord student = GlobalVar.studentList.get(i);
                // Inactive students get an empty list, so they never show. The position i, not the
                // id, is passed because the average is looked up by position.
                List<String> reasons = student.status.equals("active") ? getReasons(i, gradeCalculator) : new ArrayList<>();
                if (!reasons.isEmpty()) {
                    TextView nameView = addText(GlobalVar.settings.showFirstNameFirst
                            ? student.firstName + " " + student.lastName : student.lastName + ", " + student.firstName, 18);
                    nameView.setTypeface(null, Typeface.BOLD);
                    nameView.setPadding(0, spacing * 3, 0, 0);
                    for (String reason : reasons) {
                        addText(reason, 16).setTextColor(ColorHelper.getColor(this, R.color.ipsRed));
                    }
                    shown++;
                }
            }
        }
        // shown counts students, not reasons, so the empty message appears only when no block was
        // added.
        if (shown == 0) {
            addText(getString(R.string.at_risk_none), 16);
        }
    }

    /**
     * Returns the view so that callers can restyle it, as the name line and the red reason lines
     * do.
     */
    public TextView addText(String text, int size) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(ColorHelper.getColor(this, R.color.black));
        listLayout.addView(textView);
        return textView;
    }

    /**
     * The limits that the student at position i of GlobalVar.studentList crosses, as lines to show.
     */
    public List<String> getReasons(int i, GradeCalculator gradeCalculator) {
        AppSettings s = GlobalVar.settings;
        String id = GlobalVar.studentList.get(i).id;
        List<String> reasons = new ArrayList<>();
        // A limit of 0 skips the whole count, so no attendance is read for that check.
        if (s.atRiskTotalAbsence > 0) {
            int absences = 0;
            int tardies = 0;
            for (AttendanceRecord record : GlobalVar.attendanceList) {
                String code = valueFor(record.data, id);
                // A blank code is excluded because valueFor returns "" for an unmarked day, and a
                // limit set to None is also "". Without the guard, every unmarked day would count
                // as an absence. Through the else-if, a code chosen both as absent and as tardy
                // counts only as an absence.
                if (!code.equals("") && (code.equals(s.atRiskAbsent1) || code.equals(s.atRiskAbsent2))) {
                    absences++;
                } else if (!code.equals("") && (code.equals(s.atRiskTardy1) || code.equals(s.atRiskTardy2))) {
                    tardies++;
                }
            }
            // Tardies count in whole absences only: 5 tardies at 2 a piece add 2.
            if (s.atRiskTardyEquality > 0) {
                absences += tardies / s.atRiskTardyEquality;
            }
            // The count shown includes the converted tardies: 3 absences plus 5 tardies at 2 each
            // make 5, which reaches a limit of 5 and shows 5.
            if (absences >= s.atRiskTotalAbsence) {
                reasons.add(getString(R.string.at_risk_absences, absences));
            }
        }
        if (s.atRiskMissingAssignments > 0) {
            int missing = 0;
            for (Assignment assignment : GlobalVar.assignmentList) {
                String score = valueFor(assignment.scores, id);
                // Same blank guard as for attendance: an assignment with no score row for the
                // student is not counted as missing when a symbol is set to None.
                if (!score.equals("") && (score.equals(s.atRiskMissingSymbol1) || score.equals(s.atRiskMissingSymbol2))) {
                    missing++;
                }
            }
            if (missing >= s.atRiskMissingAssignments) {
                reasons.add(getString(R.string.at_risk_missing, missing));
            }
        }
        if (s.atRiskGradePercent > 0) {
            // -1 means nothing is graded yet, which is no average to be below.
            float average = gradeCalculator.computeItemPercent(i);
            // The float average is compared with the whole-number limit, so 69.5 against a limit
            // of 70 is flagged.
            if (average != -1 && average < s.atRiskGradePercent) {
                reasons.add(getString(R.string.at_risk_average, gradeCalculator.formatScore((double) average)));
            }
        }
        if (s.atRiskImprovementNotes > 0) {
            int negative = 0;
            // Every entry with this student's id is scanned, so notes spread over several entries
            // are added together.
            for (StudentNotes studentNotes : GlobalVar.studentNotesList) {
                if (studentNotes.studentId.equals(id)) {
                    for (List<String> note : studentNotes.notes) {
                        // Index 3 of a note row is its type, and only "N" counts.
                        if (note.get(3).equals("N")) {
                            negative++;
                        }
                    }
                }
            }
            if (negative >= s.atRiskImprovementNotes) {
                reasons.add(getString(R.string.at_risk_negative_notes, negative));
            }
        }
        return reasons;
    }

    // The value of the first [studentId, value] row for the student, "" when there is none
    public static String valueFor(List<List<String>> rows, String id) {
        // The first matching row wins; a later row for the same student is ignored.
        for (List<String> row : rows) {
            if (row.get(0).equals(id)) {
                return row.get(1);
            }
        }
        return "";
    }

    /**
     * The at-risk settings: the absence codes are offered from the attendance codes that count as an
     * absence, the tardy codes from the others, the missing symbols from the stored score tokens and
     * the class's grade symbols. Save writes them in one update and shows the list again.
     */
    public void showOptionsDialog() {
        // Save writes into this shared object, so other screens see the new limits at once.
        AppSettings s = GlobalVar.settings;
        List<String> absenceCodes = new ArrayList<>();
        List<String> absenceLabels = new ArrayList<>();
        List<String> tardyCodes = new ArrayList<>();
        List<String> tardyLabels = new ArrayList<>();
        // Each attendance code is offered either among the absence choices or among the tardy
        // choices, never both, depending on countAsAbsence.
        for (AttendanceCode code : GlobalVar.attendanceCodes) {
            (code.countAsAbsence ? absenceCodes : tardyCodes).add(code.code);
            (code.countAsAbsence ? absenceLabels : tardyLabels).add(code.code + "  " + code.description);
        }
        // The stored values are these fixed tokens, while the labels are localised text; a custom
        // grade's label serves as both its value and its label.
        List<String> symbols = new ArrayList<>(List.of("MISSING", "ABSENT", "EXEMPT"));
        List<String> symbolLabels = new ArrayList<>(List.of(getString(R.string.missing),
                getString(R.string.absent), getString(R.string.exempt)));
        if (s.classIndex >= 0 && s.classIndex < GlobalVar.classList.size()) {
            for (CustomGrade grade : GlobalVar.classList.get(s.classIndex).customGrades) {
                symbols.add(grade.label);
                symbolLabels.add(grade.label);
            }
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(spacing * 4, spacing * 2, spacing * 4, spacing);
        TextView offView = new TextView(this);
        offView.setText(getString(R.string.at_risk_limits_off));
        layout.addView(offView);
        addLabel(layout, getString(R.string.at_risk_absence_codes));
        // values and labels are parallel lists, so position n of the spinner maps to value n.
        Spinner absent1 = addSpinner(layout, absenceCodes, absenceLabels, s.atRiskAbsent1);
        Spinner absent2 = addSpinner(layout, absenceCodes, absenceLabels, s.atRiskAbsent2);
        addLabel(layout, getString(R.string.at_risk_tardy_codes));
        Spinner tardy1 = addSpinner(layout, tardyCodes, tardyLabels, s.atRiskTardy1);
        Spinner tardy2 = addSpinner(layout, tardyCodes, tardyLabels, s.atRiskTardy2);
        EditText tardyEquality = addNumber(layout, getString(R.string.at_risk_tardies_per_absence), s.atRiskTardyEquality);
        EditText totalAbsence = addNumber(layout, getString(R.string.at_risk_total_absences), s.atRiskTotalAbsence);
        addLabel(layout, getString(R.string.at_risk_missing_symbols));
        Spinner missing1 = addSpinner(layout, symbols, symbolLabels, s.atRiskMissingSymbol1);
        Spinner missing2 = addSpinner(layout, symbols, symbolLabels, s.atRiskMissingSymbol2);
        EditText missingCount = addNumber(layout, getString(R.string.at_risk_missing_count), s.atRiskMissingAssignments);
        EditText gradePercent = addNumber(layout, getString(R.string.at_risk_grade_percent), s.atRiskGradePercent);
        EditText negativeCount = addNumber(layout, getString(R.string.at_risk_negative_count), s.atRiskImprovementNotes);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(ColorHelper.getColor(this, R.color.white));
        scrollView.addView(layout);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Options));
        builder.setView(scrollView);
        // Settings are changed in memory before the write, so the refreshList below uses the new
        // limits without waiting for the database.
        builder.setPositiveButton(getString(R.string.save), (dialog, which) -> {
            s.atRiskAbsent1 = selected(absent1);
            s.atRiskAbsent2 = selected(absent2);
            s.atRiskTardy1 = selected(tardy1);
            s.atRiskTardy2 = selected(tardy2);
            s.atRiskMissingSymbol1 = selected(missing1);
            s.atRiskMissingSymbol2 = selected(missing2);
            s.atRiskTardyEquality = number(tardyEquality);
            s.atRiskTotalAbsence = number(totalAbsence);
            s.atRiskMissingAssignments = number(missingCount);
            s.atRiskGradePercent = number(gradePercent);
            s.atRiskImprovementNotes = number(negativeCount);
            // The keys and forms that loadSettings reads: codes and symbols as text, limits as
            // whole numbers.
            Map<String, Object> values = new HashMap<>();
            values.put("atRiskAbsent1", s.atRiskAbsent1);
            values.put("atRiskAbsent2", s.atRiskAbsent2);
            values.put("atRiskTardy1", s.atRiskTardy1);
            values.put("atRiskTardy2", s.atRiskTardy2);
            values.put("atRiskMissingSymbol1", s.atRiskMissingSymbol1);
            values.put("atRiskMissingSymbol2", s.atRiskMissingSymbol2);
            values.put("atRiskTardyEqualityInt", s.atRiskTardyEquality);
            values.put("atRiskTotalAbsence", s.atRiskTotalAbsence);
            values.put("atRiskMissingAssignmentInt", s.atRiskMissingAssignments);
            values.put("atRiskGradePercentInt", s.atRiskGradePercent);
            values.put("atRiskImprovementNoteInt", s.atRiskImprovementNotes);
            // updateChildren sets only these keys, so the other settings under the same node stay
            // as they are.
            database.getReference("users/" + auth.getUid() + "/settings").updateChildren(values);
            refreshList();
        });
        // Cancel leaves both GlobalVar.settings and the database unchanged.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    public void addLabel(LinearLayout layout, String text) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setPadding(0, spacing * 3, 0, 0);
        layout.addView(label);
    }

    /**
     * A choice of "None" and the values (shown by their labels), set to the current value. A current
     * value that is not among them shows as None.
     */
    public Spinner addSpinner(LinearLayout layout, List<String> values, List<String> labels, String current) {
        List<String> choices = new ArrayList<>(values);
        // Both lists get their None entry at index 0, which keeps them aligned one for one.
        choices.add(0, "");
        List<String> shown = new ArrayList<>(labels);
        shown.add(0, getString(R.string.none));
        Spinner spinner = new Spinner(this, Spinner.MODE_DROPDOWN);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, shown);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The tag carries the values so that selected can map the chosen position back to a code.
        spinner.setTag(choices);
        // A stored value that is not offered gives indexOf -1 and so shows None. For example, a
        // tardy code that now counts as an absence is not among the tardy choices, and saving then
        // stores "".
        spinner.setSelection(Math.max(0, choices.indexOf(current)));
        layout.addView(spinner);
        return spinner;
    }

    @SuppressWarnings("unchecked")
    public String selected(Spinner spinner) {
        // Works only on spinners built by addSpinner, whose tag is the list of values.
        return ((List<String>) spinner.getTag()).get(spinner.getSelectedItemPosition());
    }

    public EditText addNumber(LinearLayout layout, String label, int value) {
        addLabel(layout, label);
        EditText input = new EditText(this);
        // The field opens a number keyboard and starts with the current limit, so 0 shows as 0.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(value));
        layout.addView(input);
        return input;
    }

    // A blank or unreadable field is 0, which turns its limit off.
    public int number(EditText input) {
        try {
            // A value too large for an int, such as 99999999999, also throws, and so it becomes 0
            // as well.
            return Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
