// Stand-in for Play services' sign-in screen (SignInHubActivity, the account chooser and consent): it signs in
// the Google account named by the system property google.account, granting the scopes asked for, makes it known
// to AccountManager as a "com.google" account, and returns RESULT_OK; with no such setting the device has no
// Google account and it returns RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import java.util.Arrays;

public class SignInHubActivity extends Activity {
    static final String SCOPES = "scopes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty("google.account", "");
        if (email.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Account account = new Account(email, "com.google");
            AccountManager accounts = AccountManager.get(this);
            if (!Arrays.asList(accounts.getAccountsByType(account.type)).contains(account)) {
                accounts.addAccountExplicitly(account, null, null);
            }
            GoogleSignIn.signIn(this, email, getIntent().getStringArrayListExtra(SCOPES));
            setResult(RESULT_OK);
        }
        finish();
    }
}
