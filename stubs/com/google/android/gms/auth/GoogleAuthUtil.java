// Stand-in for Play services' GoogleAuthUtil (a sign-in service), called by google-api-client-android: it gives
// a token for the signed-in account when that account granted every scope asked for ("oauth2:scope1 scope2").
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new GoogleAuthException("BadAuthentication: " + accountName + " is not signed in");
        }
        for (String wanted : scope.replaceFirst("^oauth2:", "").trim().split("\\s+")) {
            if (!GoogleSignIn.hasPermissions(account, new Scope(wanted))) {
                throw new GoogleAuthException("NeedPermission: " + wanted);
            }
        }
        return "stand-in-token-" + Integer.toHexString((accountName + " " + scope).hashCode());
    }

    // Tokens are made afresh for each request here, so there is no cache to clear.
    public static void clearToken(Context context, String token) {
    }
}
