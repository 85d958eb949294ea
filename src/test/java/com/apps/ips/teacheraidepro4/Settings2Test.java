/*
 * Robolectric tests that each row of the settings list opens the right screen. A helper opens
 * settings from the signed-in main screen's menu, and each test taps a row by its title string and
 * checks the screen that row starts.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {
    // Job 208: the sign-in row opens the sign-in screen, whose button keeps the user signed in and closes it.
    @Test
    public void theSignInRowKeepsTheSignedInUser() throws Exception {
        Settings2 settings = settings();
        // The user id is read before the sign-in screen opens, so the test can show that pressing
        // its button leaves the same user signed in.
        String uid = FirebaseAuth.getInstance().getUid();
        SignIn signIn = open(tapRow(settings, settings.getString(R.string.sign_in)));
        signIn.findViewById(R.id.signInButton).performClick();
        idle();
        // The sign-in screen must close itself once its button is pressed.
        assertTrue(signIn.isFinishing());
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
    }

    // Job 215: the ninth row (its title is Portfolio) opens the call options, whose switches are kept.
    @Test
    public void theNinthRowOpensTheCallOptions() throws Exception {
        Settings2 settings = settings();
        SettingsRandomOptions options = open(tapRow(settings, settings.getString(R.string.settings_portfolio)));
        options.callOnceSwitch.performClick();
        // The default of true passed to getBoolean means the assertion fails both when the switch
        // wrote nothing and when it wrote true.
        assertFalse(options.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getBoolean("callOneTime", true));
    }

    // Job 218
    @Test
    public void theSocialMediaRowOpensItsScreen() throws Exception {
        Settings2 settings = settings();
        Intent screen = tapRow(settings, settings.getString(R.string.social_media));
        // The intent is checked before it is opened, so the test fails on the wrong target class
        // even if that class would show a matching title.
        assertEquals(SocialMedia.class.getName(), screen.getComponent().getClassName());
        assertEquals(settings.getString(R.string.title_social_media), open(screen).getTitle().toString());
    }

    // Job 219
    @Test
    public void theOtherAppsRowOpensItsScreen() throws Exception {
        Settings2 settings = settings();
        Intent screen = tapRow(settings, settings.getString(R.string.title_other_apps));
        assertEquals(OtherApps.class.getName(), screen.getComponent().getClassName());
        assertEquals(settings.getString(R.string.title_other_apps), open(screen).getTitle().toString());
    }

    private static Settings2 settings() throws Exception {
        // Every test in this class starts from the same place: the signed-in main screen with
        // settings opened from its action menu.
        return open(menu(StartApp.startSignedIn(), R.id.action_settings));
    }
}
