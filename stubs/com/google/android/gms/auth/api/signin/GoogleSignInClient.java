// Stand-in for Play services' GoogleSignInClient: its sign-in intent opens SignInHubActivity with the scopes of
// the options; signOut forgets the signed-in account (the account stays on the device, as on Android).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class).putStringArrayListExtra(SignInHubActivity.SCOPES, options.scopes);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut(activity);
        return Tasks.forResult(null);
    }
}
