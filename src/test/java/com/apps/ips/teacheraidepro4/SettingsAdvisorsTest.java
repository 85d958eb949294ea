/*
 * Robolectric tests for the advisors settings screen. They cover adding an advisor through the
 * floating button's three-field dialog, editing and deleting one through its row's popup menu, and
 * refusing a new advisor once thirty exist. Each test writes records under settings/advisors
 * directly or through the screen, reads them back with stored, and checks the screen's text.
 */
package com.apps.ips.teacheraidepro4;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsAdvisorsTest {
    @Test
    public void anAdvisorAddedInSettingsIsStoredAndListed() throws Exception {
        SettingsAdvisors advisors = openAdvisors(StartApp.startSignedIn());
        tapFab(advisors);
        dialogEdits().get(0).setText("Ms Grey");
        dialogEdits().get(1).setText("555-1234");
        dialogEdits().get(2).setText("grey@school.org");
        ok();

        // Advisors are kept as a map from generated keys to records, so the test checks the size
        // and takes the only value instead of looking up a key it cannot know.
        Map<?, ?> stored = (Map<?, ?>) stored("settings/advisors");
        assertEquals(1, stored.size());
        Map<?, ?> advisor = (Map<?, ?>) stored.values().iterator().next();
        assertEquals("Ms Grey", advisor.get("name"));
        assertEquals("555-1234", advisor.get("phone"));
        assertEquals("grey@school.org", advisor.get("email"));
        assertTrue(StartApp.screenText(advisors).contains("Ms Grey"));
    }

    // Job 221: an advisor edited from the row menu is stored, and deleted from it is gone.
    @Test
    public void anAdvisorEditedThenDeletedFromItsRowMenu() throws Exception {
        Activity main = StartApp.startSignedIn();
        // A fixed key is seeded so the edit and the delete can be checked at a known path.
        put("settings/advisors/-Agrey", advisor("Ms Grey"));
        SettingsAdvisors advisors = openAdvisors(main);
        advisors.menuButtons[0].performClick();
        idle();
        // In the row popup, item 0 is edit and item 1 is delete.
        popupItem(0);
        dialogEdits().get(0).setText("Mr Blue");
        ok();
        assertEquals("Mr Blue", stored("settings/advisors/-Agrey/name"));
        assertTrue(StartApp.screenText(advisors).contains("Mr Blue"));

        advisors.menuButtons[0].performClick();
        idle();
        popupItem(1);
        // A deleted advisor leaves no record at its path, so stored returns null.
        assertNull(stored("settings/advisors/-Agrey"));
        assertFalse(StartApp.screenText(advisors).contains("Mr Blue"));
    }

    // Job 221: with thirty advisors, the add button says the list is full.
    @Test
    public void aThirtyFirstAdvisorIsRefused() throws Exception {
        Activity main = StartApp.startSignedIn();
        Map<String, Object> thirty = new HashMap<>();
        // Thirty advisors with distinct keys fill the list to the limit this test expects.
        for (int i = 0; i < 30; i++) thirty.put("-Aadvisor" + i, advisor("Advisor " + i));
        put("settings/advisors", thirty);
        SettingsAdvisors advisors = openAdvisors(main);
        tapFab(advisors);
        assertTrue(dialogTexts().contains(advisors.getString(R.string.editAddAdvisorMsg)));
        // When the list is full, the add button shows only a message, with no input fields.
        assertTrue(dialogEdits().isEmpty());
    }

    private static Map<String, Object> advisor(String name) {
        // A minimal advisor record with a name and empty phone and email, shaped like the record
        // the add dialog stores.
        Map<String, Object> advisor = new HashMap<>();
        advisor.put("name", name);
        advisor.put("phone", "");
        advisor.put("email", "");
        return advisor;
    }

    private static SettingsAdvisors openAdvisors(Activity main) throws Exception {
        Settings2 settings = open(menu(main, R.id.action_settings));
        return open(tapRow(settings, settings.getString(R.string.advisors)));
    }
}
