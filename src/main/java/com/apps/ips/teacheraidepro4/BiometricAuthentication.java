package com.apps.ips.teacheraidepro4;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.os.CancellationSignal;

import base.BaseActivity;

/**
 * The app lock. Serves TeacherAidePro.onResume, which starts this screen over the main screen when
 * the UserDB preference useFingerPrint (set on SettingsDisplayOptions) is on and the device can
 * authenticate (so API 29 or later, where the framework's BiometricPrompt exists). It shows the
 * framework's biometric prompt at once: success closes this screen, back to the main screen; an
 * error that ends the prompt (the user cancels it, or too many failed tries) or its Cancel button
 * closes the app. A single unrecognised try leaves the prompt open for another.
 */
public class BiometricAuthentication extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BiometricPrompt prompt = new BiometricPrompt.Builder(this)
                .setTitle(getString(R.string.title_biometric_authentication))
                .setSubtitle(getString(R.string.app_name))
                .setNegativeButton(getString(R.string.cancelStr), getMainExecutor(), (dialog, which) -> finishAffinity())
                .build();
        prompt.authenticate(new CancellationSignal(), getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                finish();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Closes this screen and the main screen under it
                finishAffinity();
            }
        });
    }
}
