/*
 * Tests the fingerprint lock. Before each test, Robolectric's biometric manager reports that
 * authentication is possible, and the lock is switched on through Settings2 and its display
 * options. A fresh TeacherAidePro is then built, and it must start BiometricAuthentication. Each
 * test drives the prompt to succeed, fail or be cancelled, then checks which screen finishes.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BiometricAuthenticationTest {
    /**
     * The controller is kept so the tests can pause and resume the rebuilt main screen around the
     * prompt.
     */
    private ActivityController<TeacherAidePro> main;
    private BiometricAuthentication lock;

    // The device has a fingerprint enrolled; the lock is turned on in the display options, and the
    // app is started again
    @Before
    public void lockTheApp() throws Exception {
        BiometricManager biometrics = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(biometrics)).setCanAuthenticate(true);
        Settings2 settings = open(menu(StartApp.startSignedIn(), R.id.action_settings));
        SettingsDisplayOptions options = open(tapRow(settings, settings.getString(R.string.settings_display_options)));
        tapSwitch(options, options.getString(R.string.display_use_fingerprint));
        // The main screen is built and set up after the option is saved. idle runs its pending
        // work, so the start request for the lock can be read next.
        main = Robolectric.buildActivity(TeacherAidePro.class).setup();
        idle();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BiometricAuthentication.class.getName(), next.getComponent().getClassName());
        lock = open(next);
    }

    @Test
    public void aRecognisedFingerprintReturnsToTheMainScreen() {
        // Cleared so the null check below sees only what happens after returning, not the lock
        // launched during setup.
        shadowOf(main.get()).clearNextStartedActivities();
        // Pausing and resuming main around a successful authentication mirrors leaving for the
        // lock and coming back, and that must not launch the lock again.
        main.pause();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        main.resume();
        idle();

        assertTrue(lock.isFinishing());
        assertFalse(main.get().isFinishing());
        // Back on the main screen, which does not ask again
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    // Cancelling the prompt closes the app (finishAffinity; Robolectric shows it as this screen finishing)
    @Test
    public void cancellingThePromptClosesTheLock() {
        // An unrecognised fingerprint alone leaves the lock open; only the user-cancel error
        // finishes it.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertFalse(lock.isFinishing());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        idle();

        assertTrue(lock.isFinishing());
    }
}
