package com.apps.ips.teacheraidepro4;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

public class SeatingChartNew extends AppCompatActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {
    public ActionMode.Callback actionModeCallback;
    public int dragSeat;
    public int selectedCount;
    public LinearLayout fabBar;
    public FloatingActionButton fab;
    public boolean useColor;
    public LinearLayout chartContainer;
    public MaterialButtonToggleGroup modeToggle;
    public BottomNavigationView bottomNav;
    public MaterialButtonToggleGroup photoToggle;
    public int seatingChartLayout;
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public GlobalVar globalVar;
    public boolean seatsLockedWarning;
    public boolean showFront;
    public float roundedScale;
    public TextView frontLabel;
    public float deviceScale;
    public int seatWidth;
    public int seatHeight;
    public int innerSeatWidth;
    public int innerSeatHeight;
    public int seatSpacing;
    public TextView titleView;
    public TextView chartLabel;
    public TextView assignmentLabel;
    public String deviceType;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean seatingTips;
    public boolean hasAccess;
    public boolean seatsMoved;
    public boolean hasAccount;
    public String market;
    public int studentCount;
    public int lastTouchedSeat;
    public String mode;
    public TypedValue outValue;
    public NestedScrollView scrollView;
    public boolean showPhotos;
    public HorizontalScrollView horizontalScroll;
    public int spacing;
    public boolean isDragging;
    public int screenWidth;
    public boolean callOneTime;
    public int screenHeight;
    public int calledIndex;
    public int screenWidthDp;
    public TextToSpeech tts;
    public int gridWidthDp;
    public int screenHeightDp;
    public LinearLayout rootLayout;
    public RelativeLayout seatingArea;
    public int prefsMode = 0;
    public final int seatColumns;
    public int assignmentIndex;
    public int attendanceIndex;
    public final int seatRows;
    public LinearLayout[] seatLayouts;
    public FrameLayout[] photoFrames;
    public ImageView[] seatImages;
    public ImageView[] badgeImages;
    public LinearLayout[] labelLayouts;
    public boolean seatsLocked;
    public String dateDisplayFormat;
    public int chartNumber;
    public boolean largeIcons;
    public ActionMode actionMode;
    public boolean[] selectedSeats;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EdgeToEdge lets content draw behind the system bars. The toolbar's inset listener below
        // pushes the toolbar back down.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        // API 33 and above use the platform back dispatcher, and older versions use the AndroidX
        // one. Either way, back goes through finishSession().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher()
                    .registerOnBackInvokedCallback(
                            OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                            new OnBackInvokedCallback() {
                                public void onBackInvoked() {
                                    finishSession();
                                }
                            });
        } else {
            this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    finishSession();
                }
            });
        }
        // This cast requires the application class to be GlobalVar.
        globalVar = (GlobalVar) getApplicationContext();
        hasAccount = globalVar.hasAccount();
        hasAccess = globalVar.hasAccess();

        // The student count is taken once here. Selection loops use it as their bound.
        studentCount = GlobalVar.students.size();
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        //get theme info for button tap feedback
        outValue = new TypedValue();
        // Resolves the borderless ripple. Its resourceId becomes the background of the tappable
        // labels and the settings button.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        // get scale argument from previous activity and other preferences
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. "market" and "mode" are dereferenced below
        // without a null check, so both must be present whenever the activity starts fresh.
        deviceScale = extras.getFloat("scale");
        // Rounds the device scale to the nearest half step so all sizes below grow in even steps.
        // For example, 2.625 × 2 = 5.25, which rounds to 5, giving 2.5; 1.3 × 2 = 2.6, which
        // rounds to 3, giving 1.5.
        roundedScale = Math.round(extras.getFloat("scale") * 2) / 2f;
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        seatsLockedWarning = prefs.getBoolean("seatsLockedWarning", true);
        showFront = prefs.getBoolean("showFront", true);
        // After a restore, the mode and chart number come from the saved state instead of the
        // intent extras.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getString("mode");
            attendanceIndex = savedInstanceState.getInt("visAttendanceInt");
            assignmentIndex = savedInstanceState.getInt("visAssignmentInt");
            chartNumber = savedInstanceState.getInt("seatingChartInt");
        } else {
            mode = extras.getString("mode");
        }
        // Any chart number other than 1 selects the second chart layout. On a fresh start
        // chartNumber keeps its default of 0.
        if (chartNumber == 1)
            seatingChartLayout = GlobalVar.classes.get(GlobalVar.settings.currentClass).seatingChart1;
        // chart 1
        else
            seatingChartLayout = GlobalVar.classes.get(GlobalVar.settings.currentClass).seatingChart2;  // chart 2
        dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
        seatsLocked = prefs.getBoolean("seatsLocked", false);
        showPhotos = prefs.getBoolean("showPhotos", false);
        seatingTips = prefs.getBoolean("seatingTips", true);
        useColor = prefs.getBoolean("useColor", true);
        // Lets the hardware volume keys adjust the media stream while this screen is open.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Points at the last attendance day, or -1 when there are none. The assignment label opens
        // the day list only when this is above -1.
        attendanceIndex = GlobalVar.attendanceDays.size() - 1;
        assignmentIndex = 0;
        // the TTS data check is skipped on the Amazon market
        if (!market.equals("Amazon")) {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            try {
                // If no activity handles the TTS data check, the exception is ignored and the
                // chart still opens.
                startActivityForResult(checkIntent, 1200);
            } catch (ActivityNotFoundException ignored) {
            }
        }
        // The base gap is 5 dp scaled, so 10 px at 2.0. Most paddings and widths below are
        // multiples of it.
        spacing = (int) (5 * roundedScale);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Converts pixels to dp with the rounded scale; for example, 1080 px at 2.5 gives 432 dp.
        // The 550, 600 and 720 dp thresholds below compare against these values.
        screenWidthDp = (int) (size.x / roundedScale);
        gridWidthDp = (int) (size.x / roundedScale);
        screenHeightDp = (int) (size.y / roundedScale);
        // Screens wider than 550 dp always get large icons, whatever the "useLargeIcons"
        // preference says.
        if (screenWidthDp > 550)
            largeIcons = true;
        else
            largeIcons = prefs.getBoolean("useLargeIcons", true);
        if (largeIcons) {
            // Large seats at scale 2.0 are 150 × 180 px; small ones are 100 × 120 px.
            seatWidth = (int) (75 * roundedScale);
            seatHeight = (int) (90 * roundedScale);
        } else {
            seatWidth = (int) (50 * roundedScale);
            seatHeight = (int) (60 * roundedScale);
        }
        // The inset is a fixed 6 px, not scaled. For example, a 150 × 180 seat has a 144 × 174
        // inner area.
        innerSeatWidth = seatWidth - 6;
        innerSeatHeight = seatHeight - 6;
        setContentView(2131492981);
        rootLayout = findViewById(2131296662);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099747));
        bottomNav = findViewById(2131296463);
        bottomNav.setBackgroundColor(ContextCompat.getColor(this, 2131099759));
        bottomNav.inflateMenu(2131623949);
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected (MenuItem menuItem){
                // Every branch sets mode before invalidating the action mode. invalidate() runs
                // onPrepareActionMode, which reads this field to decide which menu items are
                // visible.
                switch (menuItem.getItemId()) {
                    case 2131296438:
                        fab.hide();
                        mode = "Grades";
                        if (actionMode != null) {
                            actionMode.invalidate();
                            refreshMode();
                        }
                        updateSeatViews();
                        refreshSeatLabels();
                        break;
                    case 2131296440:
                        fab.show();
                        mode = "Attendance";
                        if (actionMode != null) {
                            actionMode.invalidate();
                            refreshMode();
                        }
                        updateSeatViews();
                        refreshSeatLabels();
                        break;
                    case 2131296475:
                        fab.hide();
                        mode = "Call";
                        if (actionMode != null) {
                            actionMode.invalidate();
                            refreshMode();
                        }
                        updateSeatViews();
                        refreshSeatLabels();
                        break;
                    case 2131296748:
                        fab.hide();
                        mode = "Notes";
                        if (actionMode != null) {
                            actionMode.invalidate();
                            refreshMode();
                        }
                        updateSeatViews();
                        refreshSeatLabels();
                        break;
                    default:
                        break;
                    }
                // Returning true shows the tapped item as selected.
                return true;
            }
        });
        scrollView = new NestedScrollView(SeatingChartNew.this);
        horizontalScroll = new HorizontalScrollView(SeatingChartNew.this);
        horizontalScroll.setScrollbarFadingEnabled(false);
        horizontalScroll.setFillViewport(true);
        horizontalScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Toolbar toolbar = findViewById(2131296903);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099747));
        getSupportActionBar().u(true);
        getSupportActionBar().s(true);
        toolbar.setElevation(10);
        getSupportActionBar().w("");
        // keep the toolbar below the status bar
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets systemBars = insets.f(WindowInsetsCompat.Type.e());
            Log.e("TAP4",""+systemBars.top);
            int insetBottom = insets.f(WindowInsetsCompat.Type.d()).bottom;
            Log.e("TAP4",""+insetBottom);
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // The top margin matches the top system bar inset, keeping the toolbar under the
            // status bar.
            mlp.topMargin = systemBars.top;
            v.setLayoutParams(mlp);
            // Consuming the insets stops them from being passed on to the toolbar's children.
            return WindowInsetsCompat.CONSUMED;
        });
        actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    // Select all marks only students whose status is "active" and skips seats
                    // already selected, so their borders are not rebuilt. seatLayouts, photoFrames
                    // and selectedSeats are indexed by student position and must hold at least
                    // studentCount entries.
                    case 2131296258:
                        // select every active student
                        for (int i = 0; i < studentCount; i++)
                            if (GlobalVar.students.get(i).status.equals("active")) {
                                if (!selectedSeats[i]) {
                                    selectedSeats[i] = true;
                                    GradientDrawable border2 = new GradientDrawable();
                                    border2.setCornerRadius(10 * roundedScale);
                                    border2.setStroke(1, ContextCompat.getColor(SeatingChartNew.this, 2131099766));
                                    border2.setColor(ContextCompat.getColor(SeatingChartNew.this, 2131099752));
                                    photoFrames[i].setBackgroundColor(ContextCompat.getColor(SeatingChartNew.this, 2131099752));
                                    seatLayouts[i].setBackground(border2);
                                }
                            }
                        countChecked();
                        // This uses the actionMode field, not the callback parameter, so the field
                        // must be set while the menu is open.
                        actionMode.setTitle("" + selectedCount);
                        return false;
                    case 2131296262:
                        setAttendanceForSelected();
                        return false;
                    case 2131296297:
                        if (GlobalVar.classes.get(GlobalVar.settings.currentClass).useAlternateGrading)
                            showAlternateGradeDialog();
                        else
                            showGradeDialog();
                        return false;
                    case 2131296318:
                        //only full access users can add students
                        if (hasFullAccess())
                            showSeatDialog(true, -1);
                        else if (globalVar.hasAccount())
                            showWarning(getString(2131887493));
                        else
                            showWarning(getString(2131886614));
                        return false;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Counts first so that the title shows the current number of selected seats when
                // the action mode opens.
                countChecked();
                mode.setTitle(""+selectedCount);
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(2131623937, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the seat highlights and the count, and nulls the field. After that, the
                // mode switches see no open action mode and skip refreshMode().
                resetSeatStates();
                //  reset selected count
                selectedCount = 0;
                // finish action mode
                actionMode.finish();
                actionMode.invalidate();
                actionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                MenuItem attendanceItem = menu.findItem(2131296262);
                MenuItem gradesItem = menu.findItem(2131296297);
                MenuItem addItem = menu.findItem(2131296318);
                //colors the menu's text color
                SpannableString s = new SpannableString(getString(2131886099));
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SeatingChartNew.this, 2131099767)), 0, s.length(), 0);
                attendanceItem.setTitle(s);
                SpannableString t = new SpannableString(getString(2131886101));
                t.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SeatingChartNew.this, 2131099767)), 0, t.length(), 0);
                gradesItem.setTitle(t);
                SpannableString u = new SpannableString(getString(2131886104));
                u.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SeatingChartNew.this, 2131099767)), 0, u.length(), 0);
                addItem.setTitle(u);

                MenuItem selectAllItem = menu.findItem(2131296258);
                // Select all is always hidden in this menu, so its title colour is applied but
                // never shown.
                selectAllItem.setVisible(false);
                SpannableString v = new SpannableString(getString(2131886130));
                v.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SeatingChartNew.this, 2131099767)), 0, v.length(), 0);
                selectAllItem.setTitle(v);
                // The qualified name is needed here because the callback's ActionMode parameter is
                // also called mode and shadows the field.
                if (SeatingChartNew.this.mode.equals("Attendance")) {
                    gradesItem.setVisible(false);
                    // Attendance can be set for the selection only when at least one attendance
                    // day exists.
                    if (GlobalVar.attendanceDays.size() > 0)
                        attendanceItem.setVisible(true);
                    else
                        attendanceItem.setVisible(false);
                } else if (SeatingChartNew.this.mode.equals("Grades")) {
                    attendanceItem.setVisible(false);
                    // Grading the selection is offered only when assignments exist and the visible
                    // assignment index is above 0. Index 0 never shows the grades item.
                    if (GlobalVar.assignments.size() > 0 && assignmentIndex > 0)
                        gradesItem.setVisible(true);
                    else
                        gradesItem.setVisible(false);
                } else {
                    gradesItem.setVisible(false);
                    attendanceItem.setVisible(false);
                }
                return true;
            }
        };
        LinearLayout.LayoutParams layoutParamsWeighted = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParamsWeighted.gravity = Gravity.CENTER;
        layoutParamsWeighted.weight = 2;
        LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams0.gravity = Gravity.CENTER;
        layoutParams0.weight = 1;

        LinearLayout layout = findViewById(2131296668);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(this, 2131099755));
        layout.setElevation(10);
        LinearLayout toolbarLayout = new LinearLayout(SeatingChartNew.this);
        toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
        toolbarLayout.setPadding(spacing, spacing, spacing, spacing);
        int w1;
        // On narrow screens the title takes the width left after 240 dp for the other bar items;
        // for example, 1080 px at 2.5 gives 1080 − 600 = 480 px. On wide screens it takes a
        // quarter of the width.
        if (screenWidthDp < 600) {
            w1 = (int) (screenWidth - 240 * roundedScale);
        }
        else
            w1 = (int) (screenWidth * 0.25);
        titleView = new TextView(SeatingChartNew.this);
        titleView.setWidth(w1);
        titleView.setMaxLines(2);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundResource(2131231034);
        titleView.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        titleView.setHeight(spacing * 10);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setGravity(Gravity.CENTER);

        titleView.setText(GlobalVar.classes.get(GlobalVar.settings.currentClass).name);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taps are ignored until the class data is ready.
                if (GlobalVar.settings.dataReady)
                    showClassList(titleView);
            }
        });
        LinearLayout layout2 = findViewById(2131296669);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setGravity(Gravity.CENTER);
        layout2.setPadding(spacing * 2, 0, spacing * 2, 0);
        layout2.setBackgroundColor(ContextCompat.getColor(this, 2131099755));
        layout2.setElevation(10);
        chartLabel = new TextView(SeatingChartNew.this);
        chartLabel.setTextColor(ContextCompat.getColor(this, 2131099760));
        chartLabel.setPadding(spacing *2, spacing, spacing *2, spacing);
        chartLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        chartLabel.setText(getString(2131886310) + " " + chartNumber);
        chartLabel.setBackgroundResource(outValue.resourceId);
        // On narrow screens the chart and assignment labels each take a third of the screen width
        // in the second bar. On wide screens each takes a quarter.
        if (screenWidthDp < 600) {
            chartLabel.setWidth(screenWidth / 3);
        } else {
            chartLabel.setWidth((int) (screenWidth * 0.25));
        }
        chartLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Chart switching waits for the data, like the title tap.
                if (GlobalVar.settings.dataReady)
                    toggleChartPage();
            }
        });

        int h = (int) (45 * roundedScale);
        assignmentLabel = new TextView(SeatingChartNew.this);
        assignmentLabel.setPadding(spacing * 2, 0, spacing * 2, 0);
        assignmentLabel.setTextColor(ContextCompat.getColor(this, 2131099760));
        if (screenWidthDp < 600)
            assignmentLabel.setWidth(screenWidth / 3);
        else {
            assignmentLabel.setWidth((int) (screenWidth * 0.25));
        }
        assignmentLabel.setHeight(h);
        assignmentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        assignmentLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        assignmentLabel.setBackgroundResource(outValue.resourceId);
        assignmentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the label does nothing in Call and Notes modes, or in Attendance when
                // there are no days.
                if (mode.equals("Attendance") && attendanceIndex > -1)
                    showAttendanceDayList(assignmentLabel);
                else if (mode.equals("Grades"))
                    showAssignmentList(assignmentLabel);
            }
        });
        Drawable differentIcon = getDrawable(2131231057);
        ImageView changeSeat = new ImageView(SeatingChartNew.this);
        changeSeat.setImageDrawable(differentIcon);
        changeSeat.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        changeSeat.setPadding(spacing, spacing, spacing, spacing);
        changeSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A current class of -1 means none is selected, so random calling is refused with
                // an alert.
                if (GlobalVar.settings.currentClass == -1)
                    showAlert(getString(2131886129), getString(2131886599));
                else {
                    // When callOneTime is set, the stored random call list is used only if it
                    // belongs to the current class. Otherwise it is loaded again first.
                    if (callOneTime) {
                        if (GlobalVar.randomCallList != null) {
                            if (GlobalVar.randomCallList.classId.equals(GlobalVar.classes.get(GlobalVar.settings.currentClass).id))
                                callRandomStudent();
                            else
                                loadRandomCalled(true);
                        } else
                            loadRandomCalled(true);
                    } else
                        callRandomStudent();
                }
            }
        });
        LinearLayout toolbarLayout3 = new LinearLayout(SeatingChartNew.this);
        toolbarLayout3.setGravity(Gravity.CENTER);
        toolbarLayout3.setBackgroundResource(2131230850);
        toolbarLayout3.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        toolbarLayout3.setPadding(spacing * 2, spacing, spacing * 2, spacing);
        toolbarLayout3.addView(changeSeat);
        ImageView randomImg = new ImageView(SeatingChartNew.this);
        randomImg.setPadding(spacing , 0, 0, 0);
        randomImg.setImageResource(2131231088);
        randomImg.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        randomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomOptions(randomImg);
            }
        });
        toolbarLayout3.addView(randomImg);

        LinearLayout buttonLayout = new LinearLayout(SeatingChartNew.this);
        buttonLayout.setPadding(spacing,spacing,spacing,spacing);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setBackgroundResource(outValue.resourceId);
        // The settings button is 14 spacing units wide on narrow screens (70 dp) and 10% of the
        // width on wide ones.
        if (screenWidthDp < 600)
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(spacing * 14, LinearLayout.LayoutParams.MATCH_PARENT));
        else
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.1), LinearLayout.LayoutParams.MATCH_PARENT));
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSettingsDialog();
            }
        });
        Drawable differentIcon2 = getDrawable(2131231108);
        ImageView changeSeat2 = new ImageView(SeatingChartNew.this);
        changeSeat2.setImageDrawable(differentIcon2);
        changeSeat2.setColorFilter(ContextCompat.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        buttonLayout.addView(changeSeat2);

        // wide screens keep everything in one bar, narrow ones use a second bar
        if (screenWidthDp >= 600) {
            layout.addView(toolbarLayout);
            layout.addView(chartLabel);
            layout.addView(assignmentLabel);
            layout.addView(toolbarLayout3);
            layout.addView(buttonLayout);
        } else {
            layout.addView(toolbarLayout);
            layout2.addView(chartLabel);
            layout2.addView(assignmentLabel);
            layout2.addView(toolbarLayout3);
        }
        LinearLayout photoToggleContainer = new LinearLayout(this);
        photoToggleContainer.setOrientation(LinearLayout.VERTICAL);
        photoToggleContainer.setPadding(0,0,spacing,0);
        photoToggle = new MaterialButtonToggleGroup(this, null, 2130969320);
        photoToggle.setGravity(Gravity.CENTER);
        // Single selection with selection required means exactly one of photos on or off is always
        // checked.
        photoToggle.setSingleSelection(true);
        photoToggle.setSelectionRequired(true);
        photoToggleContainer.addView(photoToggle);
        MaterialButton photoOnButton = new MaterialButton(this, null, 2130969320);
        photoOnButton.setIcon(getDrawable(2131231097));
        // The ids 1 and 2 are what the checked listener and the initial check() compare against,
        // so they must stay in step. They do not clash with the mode buttons' ids, because each
        // toggle group is separate.
        photoOnButton.setId(1);
        photoOnButton.setIconPadding(0);
        photoOnButton.setLayoutParams(new LinearLayout.LayoutParams(spacing * 12, LinearLayout.LayoutParams.WRAP_CONTENT));
        MaterialButton photoOffButton = new MaterialButton(this, null, 2130969320);
        photoOffButton.setIcon(getDrawable(2131231116));
        photoOffButton.setId(2);

        photoOffButton.setIconPadding(0);
        photoOffButton.setLayoutParams(new LinearLayout.LayoutParams(spacing * 12, LinearLayout.LayoutParams.WRAP_CONTENT));
        photoToggle.addView(photoOnButton);
        photoToggle.addView(photoOffButton);

        // The initial check is made before the listener is attached. Setting it here therefore
        // neither writes the preference nor calls updateSeatViews before the seat views are built.
        if (showPhotos) {
            photoToggle.check(1);
        } else {
            photoToggle.check(2);
        }

        photoToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if(checkedId == 1)
                        showPhotos = true;
                    if(checkedId == 2)
                        showPhotos = false;
                    // commit() writes synchronously, so the choice is stored before the seats are
                    // redrawn.
                    prefsEditor.putBoolean("showPhotos", showPhotos);
                    prefsEditor.commit();
                    updateSeatViews();
                }
            }
        });

        LinearLayout toolbar2 = findViewById(2131296666);
        toolbar2.setBackgroundColor(ContextCompat.getColor(this, 2131099755));
        toolbar2.setElevation(10);
        modeToggle = new MaterialButtonToggleGroup(this, null, 2130969320);
        modeToggle.setGravity(Gravity.CENTER);
        modeToggle.setSingleSelection(true);
        modeToggle.setSelectionRequired(true);
        modeToggle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        MaterialButton callButton = new MaterialButton(this, null, 2130969320);
        callButton.setText(getString(2131886288));
        // Mode button ids map as 1 = Call, 2 = Attendance, 3 = Grades, 4 = Notes. The checked
        // listener relies on this mapping.
        callButton.setId(1);
        MaterialButton attendanceButton = new MaterialButton(this, null, 2130969320);
        attendanceButton.setText(getString(2131886214));
        attendanceButton.setId(2);
        MaterialButton gradesButton = new MaterialButton(this, null, 2130969320);
        gradesButton.setText(getString(2131886199));
        gradesButton.setId(3);
        MaterialButton notesButton = new MaterialButton(this, null, 2130969320);
        notesButton.setText(getString(2131886983));
        notesButton.setId(4);
        modeToggle.addView(callButton);
        modeToggle.addView(attendanceButton);
        modeToggle.addView(gradesButton);
        modeToggle.addView(notesButton);
        // Runs before the listener is added, so the restored or passed-in mode is not overwritten.
        // Any mode other than Attendance, including Call and Notes, starts with Grades checked.
        if (mode.equals("Attendance")) {
            modeToggle.check(2);
        }
        else {
            modeToggle.check(3);
        }
        modeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // Only the newly checked button is handled. Switching buttons also reports the old
                // one with isChecked false, and handling both would refresh twice.
                if (isChecked) {
                    // As with the bottom navigation, mode is assigned before
                    // actionMode.invalidate() so the action menu is prepared for the new mode. The
                    // FAB is shown only in Attendance.
                    if (checkedId == 1) {
                        fab.hide();
                        mode = "Call";
                    }
                    if (checkedId == 2) {
                        fab.show();
                        mode = "Attendance";
                    }
                    if (checkedId == 3) {
                        fab.hide();
                        mode = "Grades";
                    }
                    if (checkedId == 4) {
                        fab.hide();
                        mode = "Notes";
                    }
                    if (actionMode != null) {
                        actionMode.invalidate();
                        refreshMode();
                    }
                    updateSeatViews();
                    refreshSeatLabels();
                }
            }
        });

        // On wide screens the photo toggle sits beside the mode buttons. On narrow screens it sits
        // at the start of the title row.
        if (screenWidthDp >= 600) {
            toolbar2.addView(photoToggleContainer);
            toolbarLayout.addView(titleView);
        } else {
            toolbarLayout.addView(photoToggleContainer);
            toolbarLayout.addView(titleView);
            toolbarLayout.addView(buttonLayout);
        }
        toolbar2.addView(modeToggle);

        // --- Main content ---
        seatingArea = new RelativeLayout(SeatingChartNew.this);
        seatingArea.setPadding(0,0,0,spacing*2);
        float scaleFactor;
        int areaWidth;
        float areaSide;
        // The seating area is square, with the same side for width and height. Large icons use
        // 1366 dp and small ones 910 dp, about two thirds, which matches the 50 vs 75 seat width
        // ratio. At 2.0 the large side is 2732 px.
        if (largeIcons) {
            scaleFactor = roundedScale;
            areaWidth = (int) (1366 * scaleFactor);
            areaSide = 1366;
        } else {
            scaleFactor = roundedScale;
            areaWidth = (int) (910 * scaleFactor);
            areaSide = 910;
        }
        int areaHeight = (int) (scaleFactor * areaSide);
        seatingArea.setLayoutParams(new LinearLayout.LayoutParams(areaWidth, areaHeight));
        seatingArea.setBackgroundColor(ContextCompat.getColor(this, 2131099751));
        loadDecimalSeparator();

        buildSeatViews();
        if (screenWidthDp >= 600) {
            layout2.setVisibility(View.GONE);
        }
        chartContainer = new LinearLayout(SeatingChartNew.this);
        chartContainer.setOrientation(LinearLayout.HORIZONTAL);
        chartContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        chartContainer.addView(seatingArea);
        // A vertical NestedScrollView holds a HorizontalScrollView, so the square area, which is
        // often larger than the screen, can be panned both ways.
        horizontalScroll.addView(chartContainer);
        scrollView.addView(horizontalScroll);
        frontLabel = (TextView) findViewById(2131296922);
        frontLabel.setBackgroundColor(ContextCompat.getColor(this, 2131099751));
        if (showFront)
            frontLabel.setText(getString(2131886245));
        else
            frontLabel.setText(getString(2131886622));
        frontLabel.setTextSize(17);
        frontLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        // --- end main content ---

        rootLayout.addView(scrollView);
        fabBar = new LinearLayout(SeatingChartNew.this);
        fabBar.setOrientation(LinearLayout.HORIZONTAL);
        fabBar.setGravity(Gravity.BOTTOM | Gravity.END);
        fabBar.setClipChildren(false);
        fabBar.setClipToPadding(false);
        // Screens wider than 720 dp give the FAB bar a larger end and bottom margin.
        if (screenWidthDp > 720)
            fabBar.setPadding(spacing, spacing, spacing * 5, spacing * 6);
        else
            fabBar.setPadding(spacing, spacing, spacing * 3, spacing * 3);
        fab = findViewById(2131296567);
        Drawable iconDrawable = getDrawable(2131231035);
        iconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(SeatingChartNew.this, 2131099744)));
        fab.setImageDrawable(iconDrawable);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only full-access users can add. In Attendance this opens the date picker; in
                // other modes it opens a new assignment, but only when the class has students.
                if (hasFullAccess()) {
                    if (mode.equals("Attendance")) {
                        showDatePicker();
                    } else {
                        if (studentCount > 0) {
                            Intent intent = new Intent(SeatingChartNew.this, EditAssignment.class);
                            intent.putExtra("assignmentFirst", true);
                            intent.putExtra("scale", deviceScale);
                            intent.putExtra("deviceType", deviceType);
                            startActivityForResult(intent, 50);
                        } else
                            showNotice(SeatingChartNew.this, getString(2131886098));
                    }
                } else if (globalVar.hasAccount())
                    showWarning(getString(2131887493));
                else
                    showWarning(getString(2131886614));
            }
        });
        // The FAB starts visible only in Attendance, matching the mode switch handlers.
        if (!mode.equals("Attendance")) {
            fab.hide();
        }
        // Runs last, after every view above has been created and attached.
        setupViews();
    }
}
