/*
 * Robolectric tests for the display options screen. Its switches change the main grade grid at
 * once and are stored in the settings record, while its list choices are split between the
 * settings record and the UserDB shared preferences. One test reopens the screen to check that
 * stored choices are shown again.
 */
package com.apps.ips.teacheraidepro4;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsDisplayOptionsTest {
    @Test
    public void firstNameFirstChosenInDisplayOptionsShowsOnTheGrid() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        // The grid shows last name first by default, which the test confirms before switching.
        assertTrue(StartApp.screenText(main).contains("Student, First"));
        Settings2 settings = open(menu(main, R.id.action_settings));
        SettingsDisplayOptions options = open(tapRow(settings, settings.getString(R.string.settings_display_options)));
        tapSwitch(options, options.getString(R.string.display_first_name_first));

        // The switch is stored as a boolean true, not as text, under settings/showFirstNameFirst.
        assertEquals(true, stored("settings/showFirstNameFirst"));
        assertTrue(StartApp.screenText(main).contains("First Student"));
        assertFalse(StartApp.screenText(main).contains("Student, First"));
    }

    // Comments shown in the display options show the attendance cells' comment line too
    @Test
    public void showCommentsShowsTheAttendanceCommentLine() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        // The comment line of the first attendance cell starts hidden, so the later VISIBLE shows
        // the switch changed it.
        assertEquals(View.GONE, main.cellBottomLayouts[0][0].getVisibility());
        Settings2 settings = open(menu(main, R.id.action_settings));
        SettingsDisplayOptions options = open(tapRow(settings, settings.getString(R.string.settings_display_options)));
        tapSwitch(options, options.getString(R.string.display_show_comments));

        assertEquals(true, stored("settings/showComments"));
        assertEquals(View.VISIBLE, main.cellBottomLayouts[0][0].getVisibility());
    }

    // The choices are kept in the form their readers parse, and shown again when the screen opens
    @Test
    public void choicesAreStoredInTheReadersFormAndShownOnReopening() throws Exception {
        Settings2 settings = open(menu(StartApp.startSignedIn(), R.id.action_settings));
        SettingsDisplayOptions options = open(tapRow(settings, settings.getString(R.string.settings_display_options)));
        tapRow(options, options.getString(R.string.display_secondary_data));
        dialogRow(options.getString(R.string.display_advisor));
        tapRow(options, options.getString(R.string.display_date_format));
        dialogRow(options.getString(R.string.date_format_hebrew));
        tapRow(options, options.getString(R.string.display_decimal_separator));
        // The comma choice is picked by its literal text because that is the row's title in the
        // separator dialog.
        dialogRow(",");
        tapSwitch(options, options.getString(R.string.display_vibrate));

        // Secondary data is stored in the settings record, while date format, separator and
        // vibration go to local preferences, each in the form the reading code parses rather than
        // the shown title.
        assertEquals("advisor", stored("settings/secondaryData"));
        assertEquals("hebrew", options.prefs.getString("dateDisplayFormat", null));
        assertEquals(",", options.prefs.getString("dseparator", null));
        // The default of false makes this fail when vibrateTouch was never written.
        assertTrue(options.prefs.getBoolean("vibrateTouch", false));
        // The same settings screen opens a new instance, which must load its texts from what was
        // stored.
        SettingsDisplayOptions reopened = open(tapRow(settings, settings.getString(R.string.settings_display_options)));
        assertEquals(options.getString(R.string.display_advisor), reopened.secondaryDataView.getText().toString());
        assertEquals(options.getString(R.string.date_format_hebrew), reopened.dateFormatView.getText().toString());
        assertEquals(",", reopened.separatorView.getText().toString());
    }
}
