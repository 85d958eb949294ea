package base;

import android.content.pm.ActivityInfo;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.apps.ips.teacheraidepro4.R;

import compat.ColorHelper;

/**
 * The base of the app's screens. The helpers that screens call on it are AppCompatActivity's
 * (setSupportActionBar, getSupportActionBar) or the screen's own methods, and listScreen, the
 * frame that the class screens opened from the main screen share.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Portrait unless the deviceType extra names a tablet, an up button, and a white scrolling
     * column padded by spacing as the content; the column is returned for the screen's rows.
     */
    public LinearLayout listScreen(String deviceType, int spacing) {
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(ColorHelper.getColor(this, R.color.white));
        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(spacing * 3, spacing * 2, spacing * 3, spacing * 4);
        scrollView.addView(listLayout);
        setContentView(scrollView);
        return listLayout;
    }
}
