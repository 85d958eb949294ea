// Stand-in for Firebase Authentication (a sign-in service, not rebuilt): signInAnonymously() gives a uid kept in the app's SharedPreferences.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    // Read each time, so a new Application (e.g. the next Robolectric test) starts signed out.
    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase-auth", Context.MODE_PRIVATE);
    }

    public String getUid() {
        return prefs().getString("uid", null);
    }

    public FirebaseUser getCurrentUser() {
        String uid = getUid();
        return uid == null ? null : new FirebaseUser(uid);
    }

    // Keeps the signed-in user if there is one, as Firebase does.
    public Task<AuthResult> signInAnonymously() {
        if (getUid() == null) {
            prefs().edit().putString("uid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        FirebaseUser user = getCurrentUser();
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        prefs().edit().remove("uid").commit();
    }
}
