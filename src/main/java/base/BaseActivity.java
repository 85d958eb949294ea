package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens. The helpers that screens call on it are AppCompatActivity's
 * (setSupportActionBar, getSupportActionBar) or the screen's own methods.
 */
public class BaseActivity extends AppCompatActivity {
}
