/*
 * Robolectric tests for the grade symbols screen, whose bands map score percentages to cell
 * colours on the grade grid. One test raises the top band's lower bound and sees a score move to
 * the next band's colour. The other checks that points which are not a percentage are refused and
 * leave the stored value unchanged.
 */
package com.apps.ips.teacheraidepro4;

import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsGradeSymbolsTest {
    @Test
    public void raisingTheTopBandRecoloursAScoreOnTheGrid() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String quiz = putAssignment();
        // A score of 9 on the assignment put just before gives the 90% the later comment works
        // from.
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + GlobalVar.studentList.get(0).id, "9");
        bottomNav(main, R.id.nav_grades);
        // At 90%, the score is in the top band, which starts at 85, and shows that band's colour.
        assertEquals(Color.rgb(61, 142, 37), cellColor(main));

        SettingsGradeSymbols screen = openScreen(main);
        // Rows are found by their title, so the row text "85" must match the band's current lower
        // bound.
        tapRow(screen, screen.getString(R.string.grade_band_from, "85"));
        dialogEdits().get(0).setText("95");
        ok();

        // 90% now falls in the second band, 70% and above
        assertEquals(Color.rgb(170, 180, 43), cellColor(main));
        assertTrue(StartApp.screenText(screen).contains(screen.getString(R.string.grade_band_from, "95")));
    }

    // loadSettings parses points as a number and GradeCalculator compares them with percents
    @Test
    public void pointsThatAreNoPercentAreRefusedAndTheDialogStaysOpen() throws Exception {
        SettingsGradeSymbols screen = openScreen(StartApp.startSignedIn());
        String band = "settings/gradeSettingPoints/" + GlobalVar.gradePoints.get(0).id + "/points";
        Object points = stored(band);
        tapRow(screen, screen.getString(R.string.grade_band_from, "85"));
        dialogEdits().get(0).setText("abc");
        ok();
        // "abc" is not a number and 120 is above 100, so each attempt must be refused and the
        // dialog kept open.
        dialogEdits().get(0).setText("120");
        ok();

        assertEquals(screen.getString(R.string.grade_band_points_error), dialogEdits().get(0).getError().toString());
        assertTrue(dialog().isShowing());
        // The stored points must still equal what they were before either attempt.
        assertEquals(points, stored(band));
    }

    private static SettingsGradeSymbols openScreen(android.app.Activity main) throws Exception {
        Settings2 settings = open(menu(main, R.id.action_settings));
        return open(tapRow(settings, settings.getString(R.string.grade_symbols)));
    }

    private static int cellColor(TeacherAidePro main) {
        // The cell colour is read from the colour filter on the cell's background, so this cast
        // fails if the grid tints cells another way.
        return ((PorterDuffColorFilter) main.gradeCells[0][0].getBackground().getColorFilter()).getColor();
    }
}
