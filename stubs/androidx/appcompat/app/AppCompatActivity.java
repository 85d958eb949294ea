// Stand-in for androidx.appcompat's AppCompatActivity (not on Maven Central): the support action bar is the
// framework action bar, and a support Toolbar becomes it through Activity.setActionBar.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    // Null when the window has no action bar (a NoActionBar theme and no toolbar set).
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    // The theme must have no window action bar, as with the real AppCompatActivity.
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
