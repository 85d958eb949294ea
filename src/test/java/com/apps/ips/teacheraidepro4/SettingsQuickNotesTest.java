package com.apps.ips.teacheraidepro4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsQuickNotesTest {
    @Test
    public void aPositiveQuickNoteAddedInSettingsIsStoredAndListed() throws Exception {
        Settings2 settings = open(menu(StartApp.startSignedIn(), R.id.action_settings));
        SettingsQuickNotes notes = open(tapRow(settings, settings.getString(R.string.quick_notes)));
        tapFab(notes);
        dialogEdits().get(0).setText("Kind to others");
        ok();

        String type = null;
        for (Object note : ((Map<?, ?>) stored("settings/quickNotes")).values()) {
            if ("Kind to others".equals(((Map<?, ?>) note).get("note"))) type = (String) ((Map<?, ?>) note).get("type");
        }
        assertEquals("P", type);
        assertTrue(StartApp.screenText(notes).contains("Kind to others"));
    }
}
