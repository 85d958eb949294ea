// Stand-in for Play services' GoogleApiAvailability: these stand-ins are always present, so the check succeeds.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    // There is no store here to install or update Play services from, so no error can be resolved.
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
