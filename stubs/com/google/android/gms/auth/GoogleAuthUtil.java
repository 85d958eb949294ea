// Stand-in for Play services' GoogleAuthUtil (a sign-in service), called by google-api-client-android: no account holds a token here.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("No Google account is signed in");
    }
}
