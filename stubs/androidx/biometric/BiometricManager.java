// Stand-in for androidx.biometric's BiometricManager (not on Maven Central): asks the platform biometric
// service (API 29+); older releases report no hardware.
package androidx.biometric;

import android.content.Context;
import android.os.Build;

public class BiometricManager {
    public static final int BIOMETRIC_SUCCESS = 0;
    private static final int BIOMETRIC_ERROR_NO_HARDWARE = 12;

    private final Context context;

    private BiometricManager(Context context) {
        this.context = context;
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager(context);
    }

    // The platform's result codes are the same numbers as these.
    public int canAuthenticate() {
        if (Build.VERSION.SDK_INT < 29) {
            return BIOMETRIC_ERROR_NO_HARDWARE;
        }
        android.hardware.biometrics.BiometricManager manager =
                context.getSystemService(android.hardware.biometrics.BiometricManager.class);
        return manager == null ? BIOMETRIC_ERROR_NO_HARDWARE : manager.canAuthenticate();
    }
}
