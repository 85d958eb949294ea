// Stand-in for Play services' GoogleSignInAccount: a signed-in Google account (the sign-in stand-in never gives one).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
