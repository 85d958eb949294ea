package com.apps.ips.teacheraidepro4;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The sign-in screen that the main screen opens when no user is signed in. Once signed in, it
 * closes and the main screen starts again with the user's data.
 */
public class SignIn extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        findViewById(R.id.signInButton).setOnClickListener(view ->
                FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        finish();
                    } else {
                        Toast.makeText(SignIn.this, getString(R.string.sorry_failed), Toast.LENGTH_LONG).show();
                    }
                }));
    }
}
