/*
 * Robolectric tests for the attendance settings screen and its effect on the main grade grid. They
 * add a code and find it in a grid cell's popup, choose a summary code and see its count on the
 * grid, and check that the add dialog refuses an empty or already used symbol. Navigation runs
 * from the main screen's menu to settings and on to the attendance row.
 */
package com.apps.ips.teacheraidepro4;

import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsAttendanceTest {
    @Test
    public void aCodeAddedInSettingsIsOfferedOnTheGrid() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        SettingsAttendance screen = openScreen(main);
        tapRow(screen, screen.getString(R.string.attendance_add_code));
        dialogEdits().get(0).setText("V");
        dialogEdits().get(1).setText("Virtual");
        ok();

        // Tapping the first grade cell opens the popup of attendance codes. Its titles join symbol
        // and name with two spaces, the same form dialogRow uses to pick a row.
        main.gradeCells[0][0].performClick();
        idle();
        assertTrue(popupTitles().contains("V  Virtual"));
        assertTrue(StartApp.screenText(screen).contains("Virtual"));
    }

    // The grid counts per student the code chosen as the first summary code
    @Test
    public void theChosenSummaryCodeIsStoredAndCountedOnTheGrid() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        SettingsAttendance screen = openScreen(main);
        tapRow(screen, screen.getString(R.string.attendance_sum_code1));
        dialogRow("P  Present");

        assertEquals("P", stored("settings/sumAttendance1"));
        // The first summary view shows the chosen symbol and the student's count of that code,
        // read here as "P 1" after trimming.
        assertEquals("P 1", main.summaryViews[0].getText().toString().trim());
    }

    // The grid tells codes apart by their symbol alone: an empty or taken one is refused
    @Test
    public void anEmptyOrTakenSymbolIsRefusedAndTheDialogStaysOpen() throws Exception {
        SettingsAttendance screen = openScreen(StartApp.startSignedIn());
        // The number of codes is taken before the dialog opens, so the final check shows that
        // neither refused attempt added one.
        int codes = ((Map<?, ?>) stored("settings/attendanceSettings")).size();
        tapRow(screen, screen.getString(R.string.attendance_add_code));
        ok();
        // Pressing OK with an empty symbol must mark the symbol field with an error instead of
        // closing the dialog.
        assertEquals(screen.getString(R.string.attendance_symbol_needed), dialogEdits().get(0).getError().toString());
        // "UA" is a symbol this test expects the signed-in setup to already use.
        dialogEdits().get(0).setText("UA");
        ok();

        assertEquals(screen.getString(R.string.attendance_symbol_taken), dialogEdits().get(0).getError().toString());
        assertTrue(dialog().isShowing());
        assertEquals(codes, ((Map<?, ?>) stored("settings/attendanceSettings")).size());
    }

    private static SettingsAttendance openScreen(android.app.Activity main) throws Exception {
        Settings2 settings = open(menu(main, R.id.action_settings));
        return open(tapRow(settings, settings.getString(R.string.attendance)));
    }

    private static List<String> popupTitles() {
        // Only the most recently shown popup is read, so this must be called right after the tap
        // that opens it.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }
}
