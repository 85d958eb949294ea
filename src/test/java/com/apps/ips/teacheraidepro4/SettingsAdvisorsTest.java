package com.apps.ips.teacheraidepro4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsAdvisorsTest {
    @Test
    public void anAdvisorAddedInSettingsIsStoredAndListed() throws Exception {
        Settings2 settings = open(menu(StartApp.startSignedIn(), R.id.action_settings));
        SettingsAdvisors advisors = open(tapRow(settings, settings.getString(R.string.advisors)));
        tapFab(advisors);
        dialogEdits().get(0).setText("Ms Grey");
        dialogEdits().get(1).setText("555-1234");
        dialogEdits().get(2).setText("grey@school.org");
        ok();

        Map<?, ?> stored = (Map<?, ?>) stored("settings/advisors");
        assertEquals(1, stored.size());
        Map<?, ?> advisor = (Map<?, ?>) stored.values().iterator().next();
        assertEquals("Ms Grey", advisor.get("name"));
        assertEquals("555-1234", advisor.get("phone"));
        assertEquals("grey@school.org", advisor.get("email"));
        assertTrue(StartApp.screenText(advisors).contains("Ms Grey"));
    }
}
