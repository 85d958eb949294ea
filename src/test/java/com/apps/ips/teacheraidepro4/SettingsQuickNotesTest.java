/*
 * Drives the quick-notes settings screen as a user would and checks both the stored data under
 * settings/quickNotes and the rows shown on screen. Each test starts the app signed in and reaches
 * the screen through the main screen's settings menu and its quick-notes row. New notes are added
 * through the floating button and the first field of the dialog it opens. Edits and deletes go
 * through the first row's menu icon and its popup.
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
public class SettingsQuickNotesTest {
    @Test
    public void aPositiveQuickNoteAddedInSettingsIsStoredAndListed() throws Exception {
        SettingsQuickNotes notes = openQuickNotes(StartApp.startSignedIn());
        tapFab(notes);
        dialogEdits().get(0).setText("Kind to others");
        ok();

        // type stays null if no stored note has this text, so the assertion then fails on null.
        String type = null;
        // Notes sit under generated keys, so the new one is found by scanning the stored values
        // for its text, not by path.
        for (Object note : ((Map<?, ?>) stored("settings/quickNotes")).values()) {
            if ("Kind to others".equals(((Map<?, ?>) note).get("note"))) type = (String) ((Map<?, ?>) note).get("type");
        }
        assertEquals("P", type);
        assertTrue(StartApp.screenText(notes).contains("Kind to others"));
    }

    // Pasted line breaks are dropped, so the note stays on one line.
    @Test
    public void aNoteWithPastedLineBreaksIsStoredOnOneLine() throws Exception {
        SettingsQuickNotes notes = openQuickNotes(StartApp.startSignedIn());
        tapFab(notes);
        dialogEdits().get(0).setText("Kind\nto\n");
        ok();
        // screenText holds whole view texts, so "Kind\nto\n" must show exactly as "Kindto": both
        // breaks, the trailing one too, are dropped with nothing in their place.
        assertTrue(StartApp.screenText(notes).contains("Kindto"));
    }

    // Job 220: a note edited from its row menu is stored, and deleted from it is gone.
    @Test
    public void aQuickNoteEditedThenDeletedFromItsRowMenu() throws Exception {
        SettingsQuickNotes notes = openQuickNotes(StartApp.startSignedIn());
        // The first positive note's key is read before the edit, so both checks below look at the
        // same stored path.
        String key = GlobalVar.positiveQuickNotes.get(0).key;
        notes.menuIcons[0].performClick();
        idle();
        // Item 0 of the row popup edits the note; item 1, below, deletes it.
        popupItem(0);
        dialogEdits().get(0).setText("Shared ideas");
        ok();
        assertEquals("Shared ideas", stored("settings/quickNotes/" + key + "/note"));
        assertTrue(StartApp.screenText(notes).contains("Shared ideas"));

        notes.menuIcons[0].performClick();
        idle();
        popupItem(1);
        assertNull(stored("settings/quickNotes/" + key));
        assertFalse(StartApp.screenText(notes).contains("Shared ideas"));
    }

    // Job 220: with twenty positive notes, the add button says the list is full.
    @Test
    public void aTwentyFirstPositiveNoteIsRefused() throws Exception {
        Activity main = StartApp.startSignedIn();
        // Tops the list up from its current size to exactly twenty: with 3 notes at start, keys
        // -Qnote3 to -Qnote19 are added, 17 notes.
        for (int i = GlobalVar.positiveQuickNotes.size(); i < 20; i++) {
            Map<String, Object> note = new HashMap<>();
            note.put("note", "Note " + i);
            note.put("type", "P");
            put("settings/quickNotes/-Qnote" + i, note);
        }
        SettingsQuickNotes notes = openQuickNotes(main);
        tapFab(notes);
        assertTrue(dialogTexts().contains(notes.getString(R.string.error_max_positive_notes)));
        // A refusal shows the error and no input field.
        assertTrue(dialogEdits().isEmpty());
    }

    private static SettingsQuickNotes openQuickNotes(Activity main) throws Exception {
        Settings2 settings = open(menu(main, R.id.action_settings));
        return open(tapRow(settings, settings.getString(R.string.quick_notes)));
    }
}
