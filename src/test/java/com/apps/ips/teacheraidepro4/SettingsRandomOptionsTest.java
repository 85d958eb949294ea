/*
 * Checks that switching off "call each student once" takes effect once the main screen is built
 * again. A random call then shows the student without storing anything under randomCalled for the
 * class. Reopening the options shows that switch off and the show-hands switch still on.
 */
package com.apps.ips.teacheraidepro4;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsRandomOptionsTest {
    @Test
    public void withCallingEachStudentOnceOffACalledStudentIsNotMarked() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        main.avatarView.performClick();
        // Item 1 of the avatar's popup starts the random-call options screen.
        popupItem(1);
        SettingsRandomOptions options = open(shadowOf(main).getNextStartedActivity());
        // A single click turns the switch off, so it must start on.
        options.callOnceSwitch.performClick();

        // The main screen reads the options when it starts again
        main = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        idle();
        main.assignmentIcon.performClick();
        idle();
        List<TextView> texts = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), TextView.class, texts);
        // Exactly one view holds the name.
        assertEquals(1, texts.stream().filter(text -> text.getText().toString().equals("First Student")).count());
        assertNull(stored("randomCalled/" + classPath()));
        // Built again from the same intent, so it shows the saved state.
        SettingsRandomOptions again = open(options.getIntent());
        assertFalse(again.callOnceSwitch.isChecked());
        assertTrue(again.showHandsSwitch.isChecked());
    }
}
