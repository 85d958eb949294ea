/*
 * Builds a settings hub screen entirely in code: a cream-colored vertical root holding a toolbar
 * and a scrolling list of tappable cards, each of which opens another settings activity. onCreate
 * reads the display scale, device type, market, year and term from the launching intent's extras
 * and turns the scale into pixel sizes. It then builds thirteen cards, groups them into sections
 * and attaches the whole tree with a single setContentView call at the end. Each click handler
 * reads the activity's fields at tap time and forwards a different subset of them as extras to its
 * target. The Google services section is attached only when Play services reports success, and the
 * toolbar's up arrow closes the screen.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Keeps the values taken from the launching intent in public fields so the anonymous click
 * listeners created in onCreate can read them later. No layout resource is inflated; every view,
 * size and color is set in code inside onCreate.
 */
public class Settings2 extends AppCompatActivity {

    /**
     * Top-level vertical container whose first child is the toolbar and whose second is the scroll
     * view. It becomes the content view only at the very end of onCreate, so nothing appears until
     * the whole card tree has been built.
     */
    public LinearLayout rootLayout;
    /**
     * Opened in onCreate under the name "UserDB" with the mode held in the mode field.
     */
    public SharedPreferences userPrefs;
    /**
     * Both come from Bundle.getString, which yields null when the key is absent. They are passed
     * through unchanged to several target activities, so a null here simply arrives as a null
     * extra there.
     */
    public String deviceType, market;
    /**
     * The window manager's default display, used once in onCreate to measure the window size in
     * pixels.
     */
    public Display display;
    /**
     * Pixels per dp as supplied by the caller; every pixel size on this screen is scale times a dp
     * count, truncated to int. Callers must pass a positive value, because Bundle.getFloat returns
     * 0 for a missing key, and every derived size would then be 0.
     */
    public float scale;
    /**
     * Window size in pixels from Display.getSize, plus the width converted to dp. Example: 1600 px
     * at scale 2.0 gives screenWidthDp 800, and 1080 px at scale 2.625 gives 411 (411.4
     * truncated).
     */
    public int screenWidth, screenHeight, screenWidthDp;
    /**
     * fontSize is a base in sp (12), with titles drawn at fontSize + 6 = 18 sp and summaries at
     * fontSize + 2 = 14 sp. spacing is scale * 5 px, e.g. 10 px at scale 2.0 or 13 px at scale
     * 2.625 (13.125 truncated).
     */
    public int fontSize, spacing;
    /**
     * MODE_PRIVATE restricts the preferences file opened with this mode to this app.
     */
    public int mode = MODE_PRIVATE;
    /**
     * Overwritten in onCreate from the extras; Bundle.getInt returns 0 for a missing key, so the
     * field keeps the same value whether or not the caller sent it. The display options card is
     * the one target that receives it.
     */
    public int currentYear = 0;
    /**
     * Read from the extras with the same 0 fallback as currentYear.
     */
    public int currentTerm = 0;

    /**
     * Asks GoogleApiAvailability for a status code and returns true only for
     * ConnectionResult.SUCCESS; any other code, such as services missing, disabled or out of date,
     * returns false. onCreate uses the result to decide whether the Google services section is
     * shown.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            googleAPI.isUserResolvableError(result);
            return false;
        }
        return true;
    }

    /**
     * Requires the launching intent to carry an extras bundle, since getExtras() returns null when
     * there is none and the first getFloat call would then throw. All values the click listeners
     * forward are read here, before any view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets the window draw behind the status and navigation bars. Because content can now
        // start at the very top of the screen, the inset listener registered on the toolbar below
        // pushes it down by the status bar height.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        userPrefs = getSharedPreferences("UserDB", mode);

        Bundle extras = getIntent().getExtras();
        // Every spacing, margin and row height below is derived from this value, so it must be
        // read before any view is sized.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        // The base text size is fixed here rather than read from the extras; the subscription card
        // is the one target that receives it.
        fontSize = 12;
        market = extras.getString("market");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");

        // Outer spacing unit used for the paddings of the scroll layout, the content column and
        // the section headings. Example: scale 2.0 gives 10 px, so the scroll layout's bottom
        // padding is 30 px.
        spacing = (int) (scale * 5);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The root and the toolbar share the same cream background, so the toolbar blends into the
        // screen instead of standing out as a colored bar.
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_cream));

        // Action Bar (title, back button, etc)
        Toolbar actionBar = new Toolbar(this);
        // setSupportActionBar must run before any getSupportActionBar call, since until then the
        // support action bar is null. The menu inflated in onCreateOptionsMenu and the up arrow
        // are shown on this toolbar.
        setSupportActionBar(actionBar);
        actionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.background_cream));
        // Tapping the up arrow enabled here delivers android.R.id.home to onOptionsItemSelected,
        // which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(this.getString(R.string.title_activity_settings));

        // Push the toolbar below the status bar inset
        ViewCompat.setOnApplyWindowInsetsListener(actionBar, (v, insets) -> {
            Insets statusBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            // Writes the status bar top inset and the navigation bar bottom inset to the log under
            // the tag TAP4 at error level; the navigation value is logged but is not applied to
            // any view.
            Log.e("TAP4", "" + statusBarsInsets.top);
            Insets navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            Log.e("TAP4", "" + navigationBarInsets.bottom);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Example: a status bar inset of 63 px gives the toolbar a 63 px top margin, so its
            // title sits just below the status icons instead of underneath them.
            mlp.topMargin = statusBarsInsets.top;
            // Setting the params again is what requests a new layout; changing the margin on the
            // existing object alone would not move the toolbar.
            v.setLayoutParams(mlp);
            // Returning CONSUMED stops these insets from being passed on to the toolbar's own
            // children, so they do not pad themselves a second time.
            return WindowInsetsCompat.CONSUMED;
        });

        // As the first child of the vertical root, the toolbar stays fixed while only the scroll
        // view below it scrolls.
        rootLayout.addView(actionBar);

        // LAYOUT DIMENSIONS
        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        // Display.getSize fills the point with the app's usable window size in pixels, which feeds
        // the wide-screen check below.
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Integer division of pixels by pixels per dp gives width in dp, truncated toward zero.
        screenWidthDp = (int) (screenWidth / scale);

        // ScrollView
        final ScrollView scrollView = new ScrollView(this);
        // fillViewport stretches the inner layout to at least the viewport height when all the
        // cards together are shorter than the screen.
        scrollView.setFillViewport(true);

        // LinearLayout inside ScrollView
        LinearLayout scrollViewLayout = new LinearLayout(this);
        scrollViewLayout.setOrientation(LinearLayout.VERTICAL);
        // Horizontal centering only has a visible effect on wide screens, where content is
        // narrower than the scroll layout.
        scrollViewLayout.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        // Bottom padding of three spacing units keeps the last card from sitting flush against the
        // bottom edge when scrolled to the end.
        scrollViewLayout.setPadding(0, 0, 0, spacing * 3);

        // On narrow screens content keeps the default params that LinearLayout.addView assigns to
        // a vertical child: full width and wrap-content height.
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Restrict width to 720dp on wide screens
        if (screenWidthDp > 720) {
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                    (int) (720 * scale),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            content.setLayoutParams(contentParams);
            content.setPadding(spacing, 0, spacing, 0);
            // With clipping off, anything the cards draw past their edges can extend into
            // content's side padding instead of being cut off at its border.
            content.setClipToPadding(false);
            content.setClipChildren(false);
        }
        scrollViewLayout.addView(content);

        // Layout Dimensions
        final int MARGIN = (int) (scale * 5);
        final int rowHeight = (int) (scale * 70);
        // RIPPLE EFFECT
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground to a drawable resource id. Each inner row
        // then calls setBackgroundResource with that id, which inflates a separate drawable per
        // row, so pressing one card does not animate the others.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // ═══════════════════════════════════════════════════════════════
        // CARD 1 - SUBSCRIPTION
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row1 = new LinearLayout(this);
        row1.setOrientation(LinearLayout.VERTICAL);
        // The outer background drawable differs by card: row_bac1 for cards 1, 3, 10 and 12;
        // row_bac1bot for cards 2, 9, 11 and 13; row_bac for cards 4 through 8.
        row1.setBackgroundResource(R.drawable.row_bac1);
        row1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        // Clipping to the outline keeps the inner row's ripple within the shape of the outer
        // background instead of spilling past its edges.
        row1.setClipToOutline(true);

        LinearLayout innerRow1 = new LinearLayout(this);
        innerRow1.setOrientation(LinearLayout.HORIZONTAL);
        innerRow1.setGravity(Gravity.CENTER_VERTICAL);
        // The click listener and the ripple background both sit on the inner row, not the outer
        // one, so the press feedback appears exactly where taps are received.
        innerRow1.setClickable(true);
        innerRow1.setBackgroundResource(outValue.resourceId);
        // Matching the outer row's height makes the whole card area tappable.
        innerRow1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        ImageView icon1 = new ImageView(this);
        // MULTIPLY multiplies each icon pixel by the sage color, tinting the drawable while
        // leaving its transparent areas transparent.
        icon1.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon1.setImageDrawable(getDrawable(R.drawable.ic_menu_settings));
        // Horizontal padding of six margins on each side, e.g. 60 px per side at scale 2.0,
        // reserves a fixed-width column for the icon so text in every card starts at the same x
        // position.
        icon1.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        LinearLayout col1 = new LinearLayout(this);
        col1.setGravity(Gravity.CENTER_VERTICAL);
        col1.setOrientation(LinearLayout.VERTICAL);
        // Filling the row's remaining width and full height lets CENTER_VERTICAL place the title
        // and summary together at the card's vertical middle.
        col1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title1 = new TextView(this);
        title1.setPadding(MARGIN * 3, 0, MARGIN, 0);
        // This gray is temporary; the recolor pass near the end of onCreate sets every title
        // except the sign-in one to text_primary.
        title1.setTextColor(Color.rgb(60, 60, 60));
        // TextView.setTextSize(float) treats the value as sp, so this title is 18 sp and follows
        // the system font scale.
        title1.setTextSize(fontSize + 6);
        title1.setText(getString(R.string.subscription));

        TextView summary1 = new TextView(this);
        summary1.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary1.setTextColor(Color.rgb(120, 120, 120));
        summary1.setTextSize(fontSize + 2);
        summary1.setText(getString(R.string.settings_summary_subscription));

        // The listener reads scale, fontSize, deviceType and market when the card is tapped, not
        // when it is created. The subscription screen is the one target that also receives
        // fontSize.
        innerRow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(Settings2.this, SettingsSubscription.class);
                mIntent.putExtra("scale", scale);
                mIntent.putExtra("fontSize", fontSize);
                mIntent.putExtra("deviceType", deviceType);
                mIntent.putExtra("market", market);
                startActivity(mIntent);
            }
        });

        // Children can be added in any order here because nothing is measured or drawn until the
        // finished tree is passed to setContentView.
        col1.addView(title1);
        col1.addView(summary1);
        row1.addView(innerRow1);
        innerRow1.addView(icon1);
        innerRow1.addView(col1);

        // ═══════════════════════════════════════════════════════════════
        // CARD 2 - SIGN IN
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row2 = new LinearLayout(this);
        row2.setOrientation(LinearLayout.VERTICAL);
        row2.setBackgroundResource(R.drawable.row_bac1bot);
        row2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row2.setClipToOutline(true);

        LinearLayout innerRow2 = new LinearLayout(this);
        innerRow2.setOrientation(LinearLayout.HORIZONTAL);
        innerRow2.setGravity(Gravity.CENTER_VERTICAL);
        innerRow2.setClickable(true);
        innerRow2.setBackgroundResource(outValue.resourceId);
        innerRow2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        ImageView icon2 = new ImageView(this);
        icon2.setImageDrawable(getDrawable(R.drawable.ic_menu_student));
        icon2.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon2.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        LinearLayout col2 = new LinearLayout(this);
        col2.setGravity(Gravity.CENTER_VERTICAL);
        col2.setOrientation(LinearLayout.VERTICAL);
        col2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title2 = new TextView(this);
        // The right padding uses spacing instead of MARGIN; both equal scale * 5, so this card
        // lines up with the others.
        title2.setPadding(MARGIN * 3, 0, spacing, 0);
        title2.setTextSize(fontSize + 6);
        // Already set to text_primary, which is why title2 is not part of the recolor pass later
        // on.
        title2.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title2.setText(getString(R.string.sign_in));

        TextView summary2 = new TextView(this);
        summary2.setPadding(MARGIN * 3, 0, spacing, 0);
        summary2.setTextColor(Color.rgb(120, 120, 120));
        summary2.setTextSize(fontSize + 2);
        summary2.setText(getString(R.string.settings_summary_sign_in));

        innerRow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-in screen is given only the market value, without scale or device type.
                Intent mIntent = new Intent(Settings2.this, SignIn.class);
                mIntent.putExtra("market", market);
                startActivity(mIntent);
            }
        });

        col2.addView(title2);
        col2.addView(summary2);
        row2.addView(innerRow2);
        innerRow2.addView(icon2);
        innerRow2.addView(col2);

        // ═══════════════════════════════════════════════════════════════
        // CARD 3 - DISPLAY OPTIONS
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row3 = new LinearLayout(this);
        row3.setOrientation(LinearLayout.VERTICAL);
        row3.setBackgroundResource(R.drawable.row_bac1);
        row3.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row3.setClipToOutline(true);

        LinearLayout innerRow3 = new LinearLayout(this);
        innerRow3.setOrientation(LinearLayout.HORIZONTAL);
        innerRow3.setGravity(Gravity.CENTER_VERTICAL);
        innerRow3.setClickable(true);
        innerRow3.setBackgroundResource(outValue.resourceId);
        innerRow3.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        // The display options screen is the one target given currentYear, together with scale,
        // device type and market.
        innerRow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(Settings2.this, SettingsDisplayOptions.class);
                mIntent.putExtra("scale", scale);
                mIntent.putExtra("deviceType", deviceType);
                mIntent.putExtra("market", market);
                mIntent.putExtra("currentYear", currentYear);
                startActivity(mIntent);
            }
        });

        LinearLayout col3 = new LinearLayout(this);
        col3.setGravity(Gravity.CENTER_VERTICAL);
        col3.setOrientation(LinearLayout.VERTICAL);
        col3.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        ImageView icon3 = new ImageView(this);
        icon3.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon3.setImageDrawable(getDrawable(R.drawable.ic_action_face));
        icon3.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        TextView title3 = new TextView(this);
        title3.setPadding(MARGIN * 3, 0, MARGIN, 0);
        title3.setTextColor(Color.rgb(60, 60, 60));
        title3.setTextSize(fontSize + 6);
        title3.setText(getString(R.string.settings_display_options));

        TextView summary3 = new TextView(this);
        summary3.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary3.setTextColor(Color.rgb(120, 120, 120));
        summary3.setTextSize(fontSize + 2);
        summary3.setText(getString(R.string.settings_summary_display_options));

        col3.addView(title3);
        col3.addView(summary3);
        row3.addView(innerRow3);
        innerRow3.addView(icon3);
        innerRow3.addView(col3);

        // ═══════════════════════════════════════════════════════════════
        // CARD 4 - ATTENDANCE
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row4 = new LinearLayout(this);
        row4.setOrientation(LinearLayout.VERTICAL);
        row4.setBackgroundResource(R.drawable.row_bac);
        row4.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row4.setClipToOutline(true);

        LinearLayout innerRow4 = new LinearLayout(this);
        innerRow4.setOrientation(LinearLayout.HORIZONTAL);
        innerRow4.setGravity(Gravity.CENTER_VERTICAL);
        innerRow4.setClickable(true);
        innerRow4.setBackgroundResource(outValue.resourceId);
        innerRow4.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        LinearLayout col4 = new LinearLayout(this);
        col4.setGravity(Gravity.CENTER_VERTICAL);
        col4.setOrientation(LinearLayout.VERTICAL);
        col4.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title4 = new TextView(this);
        title4.setPadding(MARGIN * 3, 0, MARGIN, 0);
        title4.setTextColor(Color.rgb(60, 60, 60));
        title4.setTextSize(fontSize + 6);
        title4.setText(getString(R.string.attendance));

        TextView summary4 = new TextView(this);
        summary4.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary4.setTextColor(Color.rgb(120, 120, 120));
        summary4.setTextSize(fontSize + 2);
        summary4.setText(getString(R.string.settings_summary_attendance));

        ImageView icon4 = new ImageView(this);
        icon4.setImageDrawable(getDrawable(R.drawable.ic_menu_calendar));
        icon4.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon4.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        innerRow4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The attendance screen receives only scale and device type.
                Intent mIntent = new Intent(Settings2.this, SettingsAttendance.class);
                mIntent.putExtra("scale", scale);
                mIntent.putExtra("deviceType", deviceType);
                startActivity(mIntent);
            }
        });

        col4.addView(title4);
        col4.addView(summary4);
        row4.addView(innerRow4);
        innerRow4.addView(icon4);
        innerRow4.addView(col4);

        // ═══════════════════════════════════════════════════════════════
        // CARD 5 - GRADE SYMBOLS
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row5 = new LinearLayout(this);
        row5.setOrientation(LinearLayout.VERTICAL);
        row5.setBackgroundResource(R.drawable.row_bac);
        row5.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row5.setClipToOutline(true);

        LinearLayout innerRow5 = new LinearLayout(this);
        innerRow5.setOrientation(LinearLayout.HORIZONTAL);
        innerRow5.setGravity(Gravity.CENTER_VERTICAL);
        innerRow5.setClickable(true);
        innerRow5.setBackgroundResource(outValue.resourceId);
        innerRow5.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        LinearLayout col5 = new LinearLayout(this);
        col5.setGravity(Gravity.CENTER_VERTICAL);
        col5.setOrientation(LinearLayout.VERTICAL);
        col5.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title5 = new TextView(this);
        title5.setPadding(MARGIN * 3, 0, MARGIN, 0);
        title5.setTextColor(Color.rgb(60, 60, 60));
        title5.setTextSize(fontSize + 6);
        title5.setText(getString(R.string.grade_symbols));

        TextView summary5 = new TextView(this);
        summary5.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary5.setTextColor(Color.rgb(120, 120, 120));
        summary5.setTextSize(fontSize + 2);
        summary5.setText(getString(R.string.settings_summary_grade_symbols));

        ImageView icon5 = new ImageView(this);
        icon5.setImageDrawable(getDrawable(R.drawable.ic_default_icon));
        icon5.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon5.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        innerRow5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grade symbols screen receives the same pair of extras as attendance.
                Intent mIntent = new Intent(Settings2.this, SettingsGradeSymbols.class);
                mIntent.putExtra("scale", scale);
                mIntent.putExtra("deviceType", deviceType);
                startActivity(mIntent);
            }
        });

        col5.addView(title5);
        col5.addView(summary5);
        row5.addView(innerRow5);
        innerRow5.addView(icon5);
        innerRow5.addView(col5);

        // ═══════════════════════════════════════════════════════════════
        // CARD 6 - PDF HEADER
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row6 = new LinearLayout(this);
        row6.setOrientation(LinearLayout.VERTICAL);
        row6.setBackgroundResource(R.drawable.row_bac);
        row6.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row6.setClipToOutline(true);

        LinearLayout innerRow6 = new LinearLayout(this);
        innerRow6.setOrientation(LinearLayout.HORIZONTAL);
        innerRow6.setGravity(Gravity.CENTER_VERTICAL);
        innerRow6.setClickable(true);
        innerRow6.setBackgroundResource(outValue.resourceId);
        innerRow6.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        ImageView icon6 = new ImageView(this);
        icon6.setImageDrawable(getDrawable(R.drawable.ic_file_pdf));
        icon6.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon6.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        LinearLayout col6 = new LinearLayout(this);
        col6.setGravity(Gravity.CENTER_VERTICAL);
        col6.setOrientation(LinearLayout.VERTICAL);
        col6.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title6 = new TextView(this);
        title6.setPadding(MARGIN * 3, 0, MARGIN, 0);
        title6.setTextColor(Color.rgb(60, 60, 60));
        title6.setTextSize(fontSize + 6);
        title6.setText(getString(R.string.pdf_heder_options));

        TextView summary6 = new TextView(this);
        summary6.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary6.setTextColor(Color.rgb(120, 120, 120));
        summary6.setTextSize(fontSize + 2);
        summary6.setText(getString(R.string.settings_summary_pdf_header));

        innerRow6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PDF header screen is given only the scale.
                Intent mIntent = new Intent(Settings2.this, SettingsPDFHeader.class);
                mIntent.putExtra("scale", scale);
                startActivity(mIntent);
            }
        });

        col6.addView(title6);
        col6.addView(summary6);
        row6.addView(innerRow6);
        innerRow6.addView(icon6);
        innerRow6.addView(col6);

        // ═══════════════════════════════════════════════════════════════
        // CARD 7 - QUICK NOTES
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row7 = new LinearLayout(this);
        row7.setOrientation(LinearLayout.VERTICAL);
        row7.setBackgroundResource(R.drawable.row_bac);
        row7.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row7.setClipToOutline(true);

        LinearLayout innerRow7 = new LinearLayout(this);
        innerRow7.setOrientation(LinearLayout.HORIZONTAL);
        innerRow7.setGravity(Gravity.CENTER_VERTICAL);
        innerRow7.setClickable(true);
        innerRow7.setBackgroundResource(outValue.resourceId);
        innerRow7.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        ImageView icon7 = new ImageView(this);
        icon7.setImageDrawable(getDrawable(R.drawable.ic_menu_notes_drawer));
        icon7.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon7.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        LinearLayout col7 = new LinearLayout(this);
        col7.setGravity(Gravity.CENTER_VERTICAL);
        col7.setOrientation(LinearLayout.VERTICAL);
        col7.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title7 = new TextView(this);
        title7.setPadding(MARGIN * 3, 0, MARGIN, 0);
        title7.setTextColor(Color.rgb(60, 60, 60));
        title7.setTextSize(fontSize + 6);
        title7.setText(getString(R.string.quick_notes));

        TextView summary7 = new TextView(this);
        summary7.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary7.setTextColor(Color.rgb(120, 120, 120));
        summary7.setTextSize(fontSize + 2);
        summary7.setText(getString(R.string.settings_summary_quick_notes));

        innerRow7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quick notes screen receives scale and device type.
                Intent mIntent = new Intent(Settings2.this, SettingsQuickNotes.class);
                mIntent.putExtra("scale", scale);
                mIntent.putExtra("deviceType", deviceType);
                startActivity(mIntent);
            }
        });

        col7.addView(title7);
        col7.addView(summary7);
        row7.addView(innerRow7);
        innerRow7.addView(icon7);
        innerRow7.addView(col7);

        // ═══════════════════════════════════════════════════════════════
        // CARD 8 - ADVISORS
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row8 = new LinearLayout(this);
        row8.setOrientation(LinearLayout.VERTICAL);
        row8.setBackgroundResource(R.drawable.row_bac);
        row8.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row8.setClipToOutline(true);

        LinearLayout innerRow8 = new LinearLayout(this);
        innerRow8.setOrientation(LinearLayout.HORIZONTAL);
        innerRow8.setGravity(Gravity.CENTER_VERTICAL);
        innerRow8.setClickable(true);
        innerRow8.setBackgroundResource(outValue.resourceId);
        innerRow8.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        ImageView icon8 = new ImageView(this);
        icon8.setImageDrawable(getDrawable(R.drawable.ic_menu_advisors));
        icon8.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon8.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        LinearLayout col8 = new LinearLayout(this);
        col8.setGravity(Gravity.CENTER_VERTICAL);
        col8.setOrientation(LinearLayout.VERTICAL);
        col8.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title8 = new TextView(this);
        title8.setPadding(MARGIN * 3, 0, MARGIN, 0);
        title8.setTextColor(Color.rgb(60, 60, 60));
        title8.setTextSize(fontSize + 6);
        title8.setText(getString(R.string.advisors));

        TextView summary8 = new TextView(this);
        summary8.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary8.setTextColor(Color.rgb(120, 120, 120));
        summary8.setTextSize(fontSize + 2);
        summary8.setText(getString(R.string.settings_summary_advisors));

        innerRow8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The advisors screen receives scale and device type.
                Intent mIntent = new Intent(Settings2.this, SettingsAdvisors.class);
                mIntent.putExtra("scale", scale);
                mIntent.putExtra("deviceType", deviceType);
                startActivity(mIntent);
            }
        });

        col8.addView(title8);
        col8.addView(summary8);
        row8.addView(innerRow8);
        innerRow8.addView(icon8);
        innerRow8.addView(col8);

        // ═══════════════════════════════════════════════════════════════
        // CARD 9 - RANDOM OPTIONS
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row9 = new LinearLayout(this);
        row9.setOrientation(LinearLayout.VERTICAL);
        row9.setBackgroundResource(R.drawable.row_bac1bot);
        row9.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row9.setClipToOutline(true);

        LinearLayout innerRow9 = new LinearLayout(this);
        innerRow9.setOrientation(LinearLayout.HORIZONTAL);
        innerRow9.setGravity(Gravity.CENTER_VERTICAL);
        innerRow9.setClickable(true);
        innerRow9.setBackgroundResource(outValue.resourceId);
        innerRow9.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        innerRow9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Along with scale and device type, this target also receives market.
                Intent mIntent = new Intent(Settings2.this, SettingsRandomOptions.class);
                mIntent.putExtra("scale", scale);
                mIntent.putExtra("deviceType", deviceType);
                mIntent.putExtra("market", market);
                startActivity(mIntent);
            }
        });

        LinearLayout col9 = new LinearLayout(this);
        col9.setGravity(Gravity.CENTER_VERTICAL);
        col9.setOrientation(LinearLayout.VERTICAL);
        col9.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        ImageView icon9 = new ImageView(this);
        icon9.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon9.setImageDrawable(getDrawable(R.drawable.ic_menu_camera_drawer));
        icon9.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        TextView title9 = new TextView(this);
        title9.setPadding(MARGIN * 3, 0, MARGIN, 0);
        title9.setTextColor(Color.rgb(60, 60, 60));
        title9.setTextSize(fontSize + 6);
        title9.setText(getString(R.string.settings_portfolio));

        TextView summary9 = new TextView(this);
        summary9.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary9.setTextColor(Color.rgb(120, 120, 120));
        summary9.setTextSize(fontSize + 2);
        summary9.setText(getString(R.string.settings_summary_portfolio));

        col9.addView(title9);
        col9.addView(summary9);
        row9.addView(innerRow9);
        innerRow9.addView(icon9);
        innerRow9.addView(col9);

        // ═══════════════════════════════════════════════════════════════
        // CARD 10 - GOOGLE SERVICES
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row10 = new LinearLayout(this);
        row10.setOrientation(LinearLayout.VERTICAL);
        row10.setBackgroundResource(R.drawable.row_bac1);
        row10.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row10.setClipToOutline(true);

        LinearLayout innerRow10 = new LinearLayout(this);
        innerRow10.setOrientation(LinearLayout.HORIZONTAL);
        innerRow10.setGravity(Gravity.CENTER_VERTICAL);
        innerRow10.setClickable(true);
        innerRow10.setBackgroundResource(outValue.resourceId);
        innerRow10.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        LinearLayout col10 = new LinearLayout(this);
        col10.setGravity(Gravity.CENTER_VERTICAL);
        col10.setOrientation(LinearLayout.VERTICAL);
        col10.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title10 = new TextView(this);
        title10.setPadding(MARGIN * 3, 0, MARGIN, 0);
        title10.setTextColor(Color.rgb(60, 60, 60));
        title10.setTextSize(fontSize + 6);
        title10.setText(getString(R.string.subtitle_google_services));

        TextView summary10 = new TextView(this);
        summary10.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary10.setTextColor(Color.rgb(120, 120, 120));
        summary10.setTextSize(fontSize + 2);
        summary10.setText(getString(R.string.summary_google_services));

        ImageView icon10 = new ImageView(this);
        icon10.setImageDrawable(getDrawable(R.drawable.ic_menu_settings_ggogle_services));
        icon10.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon10.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        innerRow10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reached only when Play services is available, because this card is attached to
                // the layout only in that case.
                Intent mIntent = new Intent(Settings2.this, SettingsGoogleServices.class);
                mIntent.putExtra("scale", scale);
                mIntent.putExtra("deviceType", deviceType);
                startActivity(mIntent);
            }
        });

        col10.addView(title10);
        col10.addView(summary10);
        row10.addView(innerRow10);
        innerRow10.addView(icon10);
        innerRow10.addView(col10);

        // ═══════════════════════════════════════════════════════════════
        // CARD 11 - BULK EMAIL OPTIONS
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row11 = new LinearLayout(this);
        row11.setOrientation(LinearLayout.VERTICAL);
        row11.setBackgroundResource(R.drawable.row_bac1bot);
        row11.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row11.setClipToOutline(true);

        LinearLayout innerRow11 = new LinearLayout(this);
        innerRow11.setOrientation(LinearLayout.HORIZONTAL);
        innerRow11.setGravity(Gravity.CENTER_VERTICAL);
        innerRow11.setClickable(true);
        innerRow11.setBackgroundResource(outValue.resourceId);
        innerRow11.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        ImageView icon11 = new ImageView(this);
        icon11.setImageDrawable(getDrawable(R.drawable.ic_menu_mail));
        icon11.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon11.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        LinearLayout col11 = new LinearLayout(this);
        col11.setGravity(Gravity.CENTER_VERTICAL);
        col11.setOrientation(LinearLayout.VERTICAL);
        col11.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title11 = new TextView(this);
        title11.setPadding(MARGIN * 3, 0, MARGIN, 0);
        // No color is set here; this title gets text_primary in the recolor pass after all cards
        // are built.
        title11.setTextSize(fontSize + 6);
        title11.setText(getString(R.string.bulk_email_options));

        TextView summary11 = new TextView(this);
        summary11.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary11.setTextColor(Color.rgb(120, 120, 120));
        summary11.setTextSize(fontSize + 2);
        summary11.setText(getString(R.string.summary_bulk_email_options));

        innerRow11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the Google services card, this one is reachable only when the Play services
                // check passes.
                Intent mIntent = new Intent(Settings2.this, SettingsBulkEmailOptions.class);
                mIntent.putExtra("scale", scale);
                mIntent.putExtra("deviceType", deviceType);
                mIntent.putExtra("market", market);
                startActivity(mIntent);
            }
        });

        col11.addView(title11);
        col11.addView(summary11);
        row11.addView(innerRow11);
        innerRow11.addView(icon11);
        innerRow11.addView(col11);

        // ═══════════════════════════════════════════════════════════════
        // CARD 12 - SOCIAL MEDIA
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row12 = new LinearLayout(this);
        row12.setOrientation(LinearLayout.VERTICAL);
        row12.setBackgroundResource(R.drawable.row_bac1);
        row12.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row12.setClipToOutline(true);

        LinearLayout innerRow12 = new LinearLayout(this);
        innerRow12.setOrientation(LinearLayout.HORIZONTAL);
        innerRow12.setGravity(Gravity.CENTER_VERTICAL);
        innerRow12.setClickable(true);
        innerRow12.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        innerRow12.setBackgroundResource(outValue.resourceId);

        ImageView icon12 = new ImageView(this);
        icon12.setImageDrawable(getDrawable(R.drawable.ic_default_icon_social_drawer));
        icon12.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon12.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        LinearLayout col12 = new LinearLayout(this);
        col12.setGravity(Gravity.CENTER_VERTICAL);
        col12.setOrientation(LinearLayout.VERTICAL);
        col12.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title12 = new TextView(this);
        title12.setPadding(MARGIN * 3, 0, MARGIN, 0);
        title12.setTextColor(Color.rgb(60, 60, 60));
        title12.setTextSize(fontSize + 6);
        title12.setText(getString(R.string.social_media));

        TextView summary12 = new TextView(this);
        summary12.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary12.setTextColor(Color.rgb(120, 120, 120));
        summary12.setTextSize(fontSize + 2);
        summary12.setText(getString(R.string.settings_summary_social_media));

        innerRow12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The social media screen gets market and device type but no scale.
                Intent mIntent = new Intent(Settings2.this, SocialMedia.class);
                mIntent.putExtra("market", market);
                mIntent.putExtra("deviceType", deviceType);
                startActivity(mIntent);
            }
        });

        col12.addView(title12);
        col12.addView(summary12);
        row12.addView(innerRow12);
        innerRow12.addView(icon12);
        innerRow12.addView(col12);

        // ═══════════════════════════════════════════════════════════════
        // CARD 13 - OTHER APPS
        // ═══════════════════════════════════════════════════════════════
        LinearLayout row13 = new LinearLayout(this);
        row13.setOrientation(LinearLayout.VERTICAL);
        row13.setBackgroundResource(R.drawable.row_bac1bot);
        row13.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row13.setClipToOutline(true);

        LinearLayout innerRow13 = new LinearLayout(this);
        innerRow13.setOrientation(LinearLayout.HORIZONTAL);
        innerRow13.setGravity(Gravity.CENTER_VERTICAL);
        innerRow13.setClickable(true);
        innerRow13.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        innerRow13.setBackgroundResource(outValue.resourceId);

        ImageView icon13 = new ImageView(this);
        icon13.setImageDrawable(getDrawable(R.drawable.ic_menu_store));
        icon13.setColorFilter(ContextCompat.getColor(this, R.color.primary_sage), PorterDuff.Mode.MULTIPLY);
        icon13.setPadding(MARGIN * 6, MARGIN, MARGIN * 6, MARGIN);

        LinearLayout col13 = new LinearLayout(this);
        col13.setGravity(Gravity.CENTER_VERTICAL);
        col13.setOrientation(LinearLayout.VERTICAL);
        col13.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title13 = new TextView(this);
        title13.setPadding(MARGIN * 3, 0, MARGIN, 0);
        title13.setTextColor(Color.rgb(60, 60, 60));
        title13.setTextSize(fontSize + 6);
        title13.setText(getString(R.string.title_other_apps));

        TextView summary13 = new TextView(this);
        summary13.setPadding(MARGIN * 3, 0, MARGIN, 0);
        summary13.setTextColor(Color.rgb(120, 120, 120));
        summary13.setTextSize(fontSize + 2);
        summary13.setText(getString(R.string.other_apps_summary));

        innerRow13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The other apps screen receives the same two extras as social media.
                Intent mIntent = new Intent(Settings2.this, OtherApps.class);
                mIntent.putExtra("market", market);
                mIntent.putExtra("deviceType", deviceType);
                startActivity(mIntent);
            }
        });

        col13.addView(title13);
        col13.addView(summary13);
        row13.addView(innerRow13);
        innerRow13.addView(icon13);
        innerRow13.addView(col13);

        // HEADER LAYOUT
        LinearLayout headerLayout = new LinearLayout(this);
        // Holds every card and section heading in display order and becomes the single child of
        // content.
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        // Side padding of three spacing units (30 px at scale 2.0) insets the cards from the
        // screen edges, on top of the content padding applied on wide screens.
        headerLayout.setPadding(spacing * 3, 0, spacing * 3, spacing * 2);

        // TITLE COLORS
        title1.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title3.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title4.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title5.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title6.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title7.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title8.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title9.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title10.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title11.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title12.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        title13.setTextColor(ContextCompat.getColor(this, R.color.text_primary));

        // The first two cards, subscription and sign in, sit at the top with no section heading.
        headerLayout.addView(row1);
        headerLayout.addView(row2);

        new LinearLayout(this).setOrientation(LinearLayout.VERTICAL);

        // Built but never added to the layout
        TextView section1Title = new TextView(this);
        section1Title.setText(getString(R.string.settings_section_appearance));
        section1Title.setTypeface(null, Typeface.BOLD);
        section1Title.setTextSize(14);
        section1Title.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        section1Title.setPadding(spacing * 6, spacing * 2, spacing, spacing * 2);

        // Groups the seven cards 3 through 9 under one heading so they can be added to the header
        // layout as a single block.
        LinearLayout sectionLayout1 = new LinearLayout(this);
        sectionLayout1.setOrientation(LinearLayout.VERTICAL);

        TextView section2Title = new TextView(this);
        section2Title.setText(getString(R.string.settings_section_backup_sync));
        section2Title.setTypeface(null, Typeface.BOLD);
        section2Title.setTextSize(14);
        section2Title.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        section2Title.setPadding(spacing * 6, spacing * 4, spacing, spacing * 2);

        // Clear column backgrounds so the ripple shows through
        col4.setBackgroundColor(Color.TRANSPARENT);
        col5.setBackgroundColor(Color.TRANSPARENT);
        col7.setBackgroundColor(Color.TRANSPARENT);
        col8.setBackgroundColor(Color.TRANSPARENT);
        col9.setBackgroundColor(Color.TRANSPARENT);
        col3.setBackgroundColor(Color.TRANSPARENT);

        // This block's heading is section2Title, which is added first and so appears above card 3.
        sectionLayout1.addView(section2Title);
        sectionLayout1.addView(row3);
        sectionLayout1.addView(row4);
        sectionLayout1.addView(row5);
        sectionLayout1.addView(row6);
        sectionLayout1.addView(row7);
        sectionLayout1.addView(row8);
        sectionLayout1.addView(row9);
        // Appended after the first two cards, so this block appears directly below sign in.
        headerLayout.addView(sectionLayout1);

        // Built whether or not Play services is present, but attached to the header layout only
        // inside the check below.
        LinearLayout sectionLayout2 = new LinearLayout(this);
        sectionLayout2.setOrientation(LinearLayout.VERTICAL);

        TextView section3Title = new TextView(this);
        section3Title.setText(getString(R.string.settings_section_google_services));
        section3Title.setTypeface(null, Typeface.BOLD);
        section3Title.setTextSize(14);
        section3Title.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        section3Title.setPadding(spacing * 6, spacing * 4, spacing, spacing * 2);

        col10.setBackgroundColor(Color.TRANSPARENT);
        col11.setBackgroundColor(Color.TRANSPARENT);
        // The heading goes into sectionLayout2 unconditionally, yet it shows only if that layout
        // is attached.
        sectionLayout2.addView(section3Title);
        // When the check fails, the heading and cards 10 and 11 never enter the view tree, so
        // their click handlers can never fire, and the contact section follows the first block
        // directly.
        if (checkPlayServices()) {
            sectionLayout2.addView(row10);
            sectionLayout2.addView(row11);
            headerLayout.addView(sectionLayout2);
        }
        // - CONTACT US
        TextView section4Title = new TextView(this);
        section4Title.setText(getString(R.string.title_contact_us));
        section4Title.setTypeface(null, Typeface.BOLD);
        section4Title.setTextSize(14);
        section4Title.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        section4Title.setPadding(spacing * 6, spacing * 4, spacing, spacing * 2);

        innerRow12.setBackgroundResource(outValue.resourceId);
        col12.setBackgroundColor(Color.TRANSPARENT);
        // Appended after the optional Google block, so its position depends on whether that block
        // was attached.
        headerLayout.addView(section4Title);
        headerLayout.addView(row12);
        headerLayout.addView(row13);

        // Add everything to ScrollView
        content.addView(headerLayout);
        scrollView.addView(scrollViewLayout);
        rootLayout.addView(scrollView);
        setContentView(rootLayout);
    }

    /**
     * Inflates menu_main onto the toolbar set as the action bar; returning true tells the
     * framework to show the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Handles the up arrow enabled in onCreate. android.R.id.home finishes the activity, returning
     * to whichever screen launched it; any other item id goes to the superclass alone.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
        }
        // The superclass is still called after finish, and its result is returned for every item,
        // including home.
        return super.onOptionsItemSelected(item);
    }

}
