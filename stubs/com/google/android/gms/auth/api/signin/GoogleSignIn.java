// Stand-in for Play services' GoogleSignIn (a sign-in service, not rebuilt): the account that signed in through
// SignInHubActivity, with the scopes it granted, kept in the app's SharedPreferences until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString("email", null);
        if (email == null) {
            return null;
        }
        Set<Scope> scopes = new HashSet<>();
        for (String scope : prefs.getStringSet("scopes", new HashSet<String>())) {
            scopes.add(new Scope(scope));
        }
        return new GoogleSignInAccount(email, scopes);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        for (Scope scope : scopes) {
            if (!account.getGrantedScopes().contains(scope)) {
                return false;
            }
        }
        return true;
    }

    // A new sign-in grants the scopes asked for now on top of those granted before to the same account.
    static void signIn(Context context, String email, Collection<String> scopes) {
        GoogleSignInAccount last = getLastSignedInAccount(context);
        Set<String> granted = new HashSet<>(scopes);
        if (last != null && last.getEmail().equals(email)) {
            for (Scope scope : last.getGrantedScopes()) {
                granted.add(scope.getScopeUri());
            }
        }
        prefs(context).edit().putString("email", email).putStringSet("scopes", granted).commit();
    }

    static void signOut(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("google-sign-in", Context.MODE_PRIVATE);
    }
}
