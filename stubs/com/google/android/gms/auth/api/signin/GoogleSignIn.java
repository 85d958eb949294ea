// Stand-in for Play services' GoogleSignIn (a sign-in service): no Google account is ever signed in here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    // Scopes are granted only to a signed-in account, and there is none.
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return false;
    }
}
