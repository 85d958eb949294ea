/*
 * An activity that builds its layout in code and keeps a Google sign-in client. The client asks
 * for the email plus Gmail send, several Classroom and Drive app-data scopes. showAccount redraws
 * the email line and the two buttons from the account Google Sign-In last stored. It runs in
 * onStart, after the sign-in screen returns and after a sign-out finishes, so the screen always
 * shows the stored state rather than a value it tracks itself.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.classroom.ClassroomScopes;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.gmail.GmailScopes;

import base.BaseActivity;

/**
 * The Google account that the app's Classroom, Gmail and Drive jobs use: shows the signed-in
 * account's email, signs in asking for the scopes that those jobs check, and signs out. The
 * screens that open it look at the account again in onStart.
 */
public class SettingsGoogleServices extends BaseActivity {
    /**
     * onActivityResult matches on this code; the result code is not checked, so a cancelled
     * sign-in just redraws the old state.
     */
    public static final int REQUEST_SIGN_IN = 9001;

    public TextView accountView;
    public Button signInButton;
    public Button signOutButton;
    public GoogleSignInClient signInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client must exist before either button is tapped, since both listeners use it; the
        // scopes listed here are the ones the consent screen asks for.
        signInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(GmailScopes.GMAIL_SEND),
                        new Scope(ClassroomScopes.CLASSROOM_ROSTERS_READONLY),
                        new Scope(ClassroomScopes.CLASSROOM_COURSES_READONLY),
                        new Scope(ClassroomScopes.CLASSROOM_PROFILE_EMAILS),
                        new Scope(ClassroomScopes.CLASSROOM_PROFILE_PHOTOS),
                        new Scope(ClassroomScopes.CLASSROOM_STUDENT_SUBMISSIONS_STUDENTS_READONLY),
                        new Scope(ClassroomScopes.CLASSROOM_COURSEWORK_STUDENTS),
                        new Scope(ClassroomScopes.CLASSROOM_COURSEWORK_ME),
                        new Scope(ClassroomScopes.CLASSROOM_GUARDIANLINKS_STUDENTS_READONLY),
                        new Scope(DriveScopes.DRIVE_APPDATA))
                .build());

        // Sixteen times the "scale" extra, or the screen density when no extra is passed; with
        // density 2.0 this gives 32 px.
        int padding = (int) (16 * getIntent().getFloatExtra("scale", getResources().getDisplayMetrics().density));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        accountView = new TextView(this);
        accountView.setTextSize(18);
        accountView.setPadding(0, 0, 0, padding);

        signInButton = new Button(this);
        signInButton.setText(getString(R.string.sign_in));
        signInButton.setOnClickListener(view -> startActivityForResult(signInClient.getSignInIntent(), REQUEST_SIGN_IN));

        signOutButton = new Button(this);
        signOutButton.setText(getString(R.string.sign_out));
        // The redraw runs when the sign-out task completes, whether or not it succeeded.
        signOutButton.setOnClickListener(view -> signInClient.signOut().addOnCompleteListener(task -> showAccount()));

        layout.addView(accountView);
        layout.addView(signInButton);
        layout.addView(signOutButton);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Covers both the first display and a return from another screen, since the account may
        // have changed meanwhile.
        showAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes pass through to the base class untouched.
        if (requestCode == REQUEST_SIGN_IN) {
            showAccount();
        }
    }

    /**
     * A null account shows the not-signed-in text with only the sign-in button; an account shows
     * its email with only the sign-out button, so exactly one button is visible. Needs the views
     * made in onCreate.
     */
    public void showAccount() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        accountView.setText(account == null ? getString(R.string.not_signed_in) : account.getEmail());
        signInButton.setVisibility(account == null ? View.VISIBLE : View.GONE);
        signOutButton.setVisibility(account == null ? View.GONE : View.VISIBLE);
    }
}
