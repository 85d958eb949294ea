package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AtRiskStudentsTest {
    private String ann, bob;

    // Two days of attendance, a quiz and a negative note, as another device of the user makes them.
    private Activity startWithClassData() throws Exception {
        Activity main = StartApp.startSignedIn();
        ann = putStudent("Ann", "Lee");
        bob = putStudent("Bob", "Ray");
        String quiz = putAssignment();
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data", Map.of(ann, "MISSING", bob, "9"));
        double now = System.currentTimeMillis() / 1000.0;
        put("classInfo/" + classPath() + "/attendanceList/-d1", Map.of("date", now, "data", Map.of(ann, "UA", bob, "TU")));
        put("classInfo/" + classPath() + "/attendanceList/-d2", Map.of("date", now, "data", Map.of(ann, "UA", bob, "TU")));
        put("classInfo/" + classPath() + "/studentNotes/" + bob + "/-n1", Map.of("date", "" + now, "note", "Off task", "type", "N"));
        return main;
    }

    // Job 49: the limits set in the options are stored where the main screen reads them, and the
    // students past them are listed with what they crossed.
    @Test
    public void limitsSetInTheOptionsListTheStudentsPastThemWithWhatTheyCrossed() throws Exception {
        AtRiskStudents atRisk = open(menu(startWithClassData(), R.id.action_at_risk));
        menu(atRisk, 1);
        List<Spinner> spinners = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), Spinner.class, spinners);
        choose(spinners.get(0), "UA  Unexcused absence");
        choose(spinners.get(2), "TU  Unexcused tardy");
        choose(spinners.get(4), atRisk.getString(R.string.missing));
        List<EditText> limits = dialogEdits();
        String[] values = {"2", "2", "1", "70", "1"};
        for (int i = 0; i < values.length; i++) limits.get(i).setText(values[i]);
        ok();

        assertEquals("UA", stored("settings/atRiskAbsent1"));
        assertEquals("TU", stored("settings/atRiskTardy1"));
        assertEquals("MISSING", stored("settings/atRiskMissingSymbol1"));
        assertEquals(2L, stored("settings/atRiskTardyEqualityInt"));
        assertEquals(70L, stored("settings/atRiskGradePercentInt"));
        List<String> screen = StartApp.screenText(atRisk);
        // Ann: two absences, a missing quiz, 0%; Bob: two tardies make one absence, 90%, one negative note.
        assertEquals(List.of("Lee, Ann", "Absences: 2", "Missing assignments: 1", "Average: 0%",
                "Ray, Bob", "Negative notes: 1"), screen.subList(screen.indexOf("Lee, Ann"), screen.size()));
    }

    // Limits are off at 0: with every limit 0 no student is listed, though all have data to count.
    @Test
    public void aLimitOfZeroIsOff() throws Exception {
        Activity main = startWithClassData();
        put("settings/atRiskAbsent1", "UA");
        put("settings/atRiskTardy1", "TU");
        put("settings/atRiskMissingSymbol1", "MISSING");
        AtRiskStudents atRisk = open(menu(main, R.id.action_at_risk));
        List<String> screen = StartApp.screenText(atRisk);
        assertTrue(screen.toString(), screen.contains(atRisk.getString(R.string.at_risk_none)));
        assertFalse(screen.contains("Lee, Ann"));
    }

    private static void choose(Spinner spinner, String label) {
        int position = 0;
        while (!spinner.getAdapter().getItem(position).toString().equals(label)) position++;
        spinner.setSelection(position);
    }
}
