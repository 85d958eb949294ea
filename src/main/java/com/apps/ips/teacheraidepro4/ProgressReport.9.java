package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.stream.IntStream;

import app.model.Assignment;

public class ProgressReport extends AppCompatActivity {

    public String reportTitle;
    public MaterialButtonToggleGroup modeToggleGroup;
    public BottomNavigationView bottomNav;
    public String decimalSeparator;
    public GoogleAccountCredential credential;
    public FirebaseDatabase database;
    public LinearLayout emailSection;
    public FirebaseAuth auth;
    public TextView studentNameView;
    public TextView classNameView;
    public int reportIndex;
    public TextView emptyText;
    public boolean reportOpen;
    public MaterialButtonToggleGroup filterToggleGroup;
    public LinearLayout attendanceLayout;
    public MaterialButtonToggleGroup assignmentSortToggle;
    public LinearLayout contentLayout;
    public LinearLayout actionSection;
    public LinearLayout contentRow;
    public int columnCount2;
    public LinearLayout studentButtonsLayout;
    public int screenWidth;
    public int[] attendanceCounts;
    public LinearLayout legendLayout;
    public TypedValue selectableBackground;
    public TextView headerView;
    public TextView emptyView;
    public TextView titleView;
    public TextView countView;
    public TextView subtitleView;
    public LinearLayout headerLayout;
    public LinearLayout actionLayout;
    public LinearLayout contentLayout2;
    public LinearLayout headerLayout2;
    public FloatingActionButton exportFab;
    public FloatingActionButton fabPdf;
    public boolean includeFirstSection;
    public Animation animation;
    public Animation fadeAnimation;
    public FloatingActionButton addFab;
    public boolean includeAttendance;
    public ScrollView studentScroll;
    public Calendar calendar2;
    public boolean dataLoaded;
    public boolean includeDescription;
    public SharedPreferences prefs;
    public boolean active;
    public TextView dateLabel;
    public SharedPreferences.Editor prefsEditor;
    public boolean includeCharts;
    public String periodFilter;
    public boolean hasData;
    public boolean includeAttendanceLegend;
    public boolean firstNameFirst;
    public boolean darkTheme;
    public boolean includeHeader;
    public int studentIndex;
    public boolean showAttendancePercent;
    public int selectedIndex;
    public String attendancePercentSymbol;
    public int screenWidth2;
    public int cellSpacing;
    public int itemSpacing;
    public long lastTimestamp;
    public float scale;
    public String deviceType;
    public String market;
    public int padding2;
    public String reportType;
    public boolean colorCodes;
    public int maxStudents = 200;
    public int maxRows = 200;
    public int maxColumns = 200;
    public int maxEntries = 200;
    public int prefsMode = 0;
    public String[] studentIds = new String[200];
    public String[] studentLabels = new String[200];
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public ImageView[] iconViews = new ImageView[200];
    public String[] labels = new String[50];
    public final HttpTransport httpTransport = new NetHttpTransport();
    public boolean hasReportData = false;
    public String currentFilter = "";
    public boolean calculating = false;
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    public String[] scoreTexts = new String[50];
    public boolean hasPhoneNumber = false;
    public boolean hasMobileNumber = false;
    public GlobalVar globals = GlobalVar.getInstance();
    /**
     * Sized by maxStudents, declared above, because field initialisers run in declaration order.
     */
    public TextView[] studentButtons = new TextView[maxStudents];
    public View.OnClickListener studentClickListener = new StudentClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate so that it applies to the window from the
        // start.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        hasData = globals.isSubscribed();
        darkTheme = globals.isDarkTheme();
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();

        // One counter per attendance code, in the order of GlobalVar.attendanceCodes.
        attendanceCounts = new int[GlobalVar.attendanceCodes.size()];

        // getApplicationInfo throws NameNotFoundException when the package is absent, so each flag
        // records only whether that package is installed.
        try {
            getPackageManager().getApplicationInfo("com.whatsapp", 0);
            hasPhoneNumber = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasPhoneNumber = false;
        }

        // Same check for a second package; the two flags are independent.
        try {
            getPackageManager().getApplicationInfo("com.whatsapp.w4b", 0);
            hasMobileNumber = true;

        } catch (PackageManager.NameNotFoundException e) {
            hasMobileNumber = false;
        }

        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772010);
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772009);

        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        // The launching intent must carry extras, and deviceType must be present, because it is
        // dereferenced below without a null check.
        Bundle gotBasket = getIntent().getExtras();
        scale = gotBasket.getFloat("scale");

        deviceType = gotBasket.getString("deviceType");
        market = gotBasket.getString("market");
        hasReportData = gotBasket.getBoolean("isClassView");

        currentFilter = gotBasket.getString("studentString");
        // A recreated activity takes the mode and student from saved state instead of the intent.
        // The saved key is "currentStudentInt", not the intent's "currentStudent".
        if (savedInstanceState != null) {
            reportType = savedInstanceState.getString("mode");
            studentIndex = savedInstanceState.getInt("currentStudentInt");
            Log.e("TAPRO33", "load saved: " + reportType);
        } else {
            reportType = gotBasket.getString("mode");
            studentIndex = gotBasket.getInt("currentStudent");
            Log.e("TAPRO33", "load new: " + reportType);

        }

        includeAttendance = prefs.getBoolean("reportIncludeAttendance", true);
        // dataLoaded holds the include-assignments setting and active the include-student-notes
        // setting. Only notes default to off.
        dataLoaded = prefs.getBoolean("reportIncludeAssignments", true);
        includeDescription = prefs.getBoolean("reportIncludeDescription", true);
        active = prefs.getBoolean("reportIncludeStudentNotes", false);
        includeCharts = prefs.getBoolean("reportIncludeCharts", true);

        includeAttendanceLegend = prefs.getBoolean("reportIncludeAttendanceLegend", false);
        includeHeader = prefs.getBoolean("reportIncludeHeader", false);
        showAttendancePercent = prefs.getBoolean("showAttendancePercent", false);
        attendancePercentSymbol = prefs.getString("attendancePercentSymbol", "P");

        periodFilter = prefs.getString("dateRangeString", "All");

        firstNameFirst = GlobalVar.settings.firstNameFirst;
        colorCodes = prefs.getBoolean("useColor", true);

        // Only the two tablet device types may rotate; every other device is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        calendar2 = Calendar.getInstance();

        // Base spacing unit in pixels, e.g. 10 px at scale 2.0. All paddings below are multiples
        // of it.
        padding2 = (int) (5 * scale);
        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(Locale.getDefault());
        decimalSeparator = "" + sym.getDecimalSeparator();

        // The locale's decimal separator is the default; a stored "dseparator" preference
        // overrides it.
        decimalSeparator = prefs.getString("dseparator", decimalSeparator);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth2 = size.x;
        cellSpacing = size.y;
        // Pixel sizes divided by scale give density-independent values; 1080 px at scale 2.625
        // gives 411. The 650, 720 and 950 thresholds below compare against these scaled widths.
        // cellSpacing holds the raw display height and itemSpacing its scaled value.
        screenWidth = (int) (screenWidth2 / scale);
        itemSpacing = (int) (cellSpacing / scale);
        setContentView(2131492894);
        emailSection = findViewById(R.id.layout_email_section);
        emailSection.setOrientation(LinearLayout.VERTICAL);
        emailSection.setGravity(Gravity.CENTER_HORIZONTAL);
        emailSection.setBackgroundColor(ContextCompat.getColor(this, 2131099747));
        emailSection.setClipToPadding(false);

        bottomNav = findViewById(R.id.nav_buttomNav);
        bottomNav.setBackgroundColor(ContextCompat.getColor(this, 2131099759));
        bottomNav.setElevation(60);
        bottomNav.inflateMenu(2131623948);

        // The listener uses addFab, assignmentSortToggle and filterToggleGroup, which are assigned
        // further down. They must exist before the first selection arrives.
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_assignments) {
                    addFab.hide();
                    reportType = "Assignments";
                    // The sort toggle only appears for classes that use categories, because
                    // sorting by category means nothing otherwise.
                    if (GlobalVar.classes.get(GlobalVar.settings.currentClass).useCategories)
                        assignmentSortToggle.setVisibility(View.VISIBLE);
                    else
                        assignmentSortToggle.setVisibility(View.GONE);

                    filterToggleGroup.setVisibility(View.GONE);
                    refreshReport2();
                } else if (itemId == R.id.menu_attendance) {
                    addFab.hide();
                    reportType = "Attendance";
                    assignmentSortToggle.setVisibility(View.GONE);
                    filterToggleGroup.setVisibility(View.GONE);
                    refreshReport2();
                } else if (itemId == R.id.menu_notes) {
                    addFab.show();
                    reportType = "Notes";
                    assignmentSortToggle.setVisibility(View.GONE);
                    filterToggleGroup.setVisibility(View.VISIBLE);
                    refreshReport2();
                }
                return true;
            }
        });

        // studentIds and studentLabels have 200 slots, so this loop requires no more than 200
        // students.
        for (int c = 0; c < GlobalVar.students.size(); c++) {
            studentLabels[c] = "";
            studentIds[c] = "";
            for (int a = 0; a < GlobalVar.contacts.size(); a++) {
                // No break follows a match, so when several contacts share a contactKey the last
                // one wins. Students with no matching contact keep the empty strings set above.
                if (GlobalVar.students.get(c).contactKey.equals(GlobalVar.contacts.get(a).contactKey)) {
                    studentLabels[c] = GlobalVar.contacts.get(a).label;
                    studentIds[c] = GlobalVar.contacts.get(a).studentId;
                }
            }
        }

        final Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099747));

        getSupportActionBar().u(true);
        getSupportActionBar().s(true);
        toolbar.setElevation(10);

        // The toolbar takes the top inset of type e() as its top margin. This keeps it clear of
        // the system bar once edge-to-edge drawing is enabled.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (toolbarView, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.e());

            Log.e("TAP4", "" + insets.top);
            Log.e("TAP4", "" + windowInsets.getInsets(WindowInsetsCompat.Type.d()).bottom);

            // Apply the margin to this specific view
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbarView.getLayoutParams();
            mlp.topMargin = insets.top;
            toolbarView.setLayoutParams(mlp);

            // Returning CONSUMED stops these insets from being passed on to the toolbar's
            // children.
            return WindowInsetsCompat.CONSUMED;
        });

        emailSection.addView(toolbar);

        contentRow = new LinearLayout(this);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        emailSection.addView(contentRow);

        LinearLayout dashboardContainer = new LinearLayout(this);
        dashboardContainer.setOrientation(LinearLayout.VERTICAL);
        dashboardContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        dashboardContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // ------------------ Title Bar
        LinearLayout titleBarContainer = new LinearLayout(this);
        titleBarContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleBarContainer.setBackgroundColor(ContextCompat.getColor(this, 2131099755));

        studentNameView = new TextView(this);

        studentNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        studentNameView.setWidth((int) (screenWidth2 / 2));
        studentNameView.setMaxLines(2);
        studentNameView.setPadding(padding2*2, padding2*2, padding2, padding2);
        studentNameView.setTextColor(ContextCompat.getColor(this, 2131099760));
        studentNameView.setBackgroundResource(selectableBackground.resourceId);

        // Tapping the name to switch students is only offered when the activity was opened from
        // the class view.
        if (hasReportData) {
            studentNameView.setClickable(true);
            studentNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStudentList(studentNameView);
                }
            });

        }

        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        classNameView.setWidth((int) (screenWidth2 / 2));
        classNameView.setMaxLines(2);
        classNameView.setPadding(padding2*2, padding2*2, padding2, padding2);

        modeToggleGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
        modeToggleGroup.setGravity(Gravity.CENTER);

        modeToggleGroup.setSingleSelection(true);
        modeToggleGroup.setSelectionRequired(true);

        MaterialButton btn1 = new MaterialButton(this, null, 2130969320);
        btn1.setText(getString(2131886214));
        btn1.setId(1);

        MaterialButton btn2 = new MaterialButton(this, null, 2130969320);
        btn2.setText(getString(2131886195));
        btn2.setId(2);
        MaterialButton btn3 = new MaterialButton(this, null, 2130969320);
        btn3.setText(getString(2131886983));
        btn3.setId(3);

        modeToggleGroup.addView(btn1);
        modeToggleGroup.addView(btn2);
        modeToggleGroup.addView(btn3);

        // Button ids 1 to 3 map to Attendance, Assignments and Notes. These ids are only compared
        // inside this group's listener, so the other groups reuse 1 and 2 for their own buttons.
        modeToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if (checkedId == 1) {
                        addFab.hide();
                        reportType = "Attendance";
                        filterToggleGroup.setVisibility(View.GONE);
                        assignmentSortToggle.setVisibility(View.GONE);
                        refreshReport2();
                    }
                    if (checkedId == 2) {
                        addFab.hide();
                        reportType = "Assignments";
                        filterToggleGroup.setVisibility(View.GONE);
                        if (GlobalVar.classes.get(GlobalVar.settings.currentClass).useCategories)
                            assignmentSortToggle.setVisibility(View.VISIBLE);
                        else
                            assignmentSortToggle.setVisibility(View.GONE);

                        refreshReport2();
                    }
                    if (checkedId == 3) {
                        addFab.show();
                        reportType = "Notes";
                        assignmentSortToggle.setVisibility(View.GONE);
                        filterToggleGroup.setVisibility(View.VISIBLE);

                        refreshReport2();
                    }

                }
            }
        });

        filterToggleGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
        filterToggleGroup.setGravity(Gravity.CENTER);
        filterToggleGroup.setSingleSelection(true);
        filterToggleGroup.setSelectionRequired(true);


        MaterialButton btn4 = new MaterialButton(this, null, 2130969320);
        btn4.setText(getString(2131887369));
        btn4.setId(1);

        MaterialButton btn5 = new MaterialButton(this, null, 2130969320);
        btn5.setText(getString(2131886685));
        btn5.setId(2);

        filterToggleGroup.addView(btn4);
        filterToggleGroup.addView(btn5);

        // With single, required selection exactly one filter is always checked. Id 1 rebuilds the
        // note list with its summary, and id 2 loads parent notes.
        filterToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if (checkedId == 1) {
                        showSectionSummary();
                        rebuildNoteList();
                    }
                    if (checkedId == 2) {
                        loadParentNotes();
                    }
                }
            }
        });

        assignmentSortToggle = new MaterialButtonToggleGroup(this, null, 2130969322);
        assignmentSortToggle.setGravity(Gravity.CENTER);
        assignmentSortToggle.setSingleSelection(true);
        assignmentSortToggle.setSelectionRequired(true);

        MaterialButton btn6 = new MaterialButton(this, null, 2130969320);
        btn6.setText(getString(2131886421));
        btn6.setId(1);

        MaterialButton btn7 = new MaterialButton(this, null, 2130969320);
        btn7.setText(getString(2131886303));
        btn7.setId(2);

        assignmentSortToggle.addView(btn6);
        assignmentSortToggle.addView(btn7);

        assignmentSortToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if (checkedId == 1) {
                        GlobalVar.settings.sortMode = "date";
                        // Sorts the shared GlobalVar.assignments list in place, so the date order
                        // persists for every later reader of that list, not only this screen.
                        Collections.sort(GlobalVar.assignments, new Comparator<Assignment>() {
                            @Override
                            public int compare(Assignment o1, Assignment o2) {
                                return o1.date.compareTo(o2.date);
                            }
                        });
                        refreshChart();
                        refreshReport();
                    }
                    if (checkedId == 2) {
                        GlobalVar.settings.sortMode = "cateogry";
                        Collections.sort(GlobalVar.assignments, new Comparator<Assignment>() {
                            @Override
                            public int compare(Assignment o1, Assignment o2) {
                                return o1.date.compareTo(o2.date);
                            }
                        });

                        // Collections.sort is stable, so sorting by category after sorting by date
                        // leaves each category's assignments in date order. Removing the date sort
                        // just above would make the order inside a category depend on the list's
                        // previous state.
                        Collections.sort(GlobalVar.assignments, new Comparator<Assignment>() {
                            @Override
                            public int compare(Assignment o1, Assignment o2) {
                                return o1.category.compareTo(o2.category);
                            }
                        });
                        refreshChart();
                        refreshReport();
                    }
                }
            }
        });

        LinearLayout sublayout6 = new LinearLayout(this);

        sublayout6.setOrientation(LinearLayout.HORIZONTAL);
        sublayout6.setGravity(Gravity.CENTER);

        emptyText = new TextView(this);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        emptyText.setGravity(Gravity.CENTER);

        emptyText.setTextColor(ContextCompat.getColor(this, 2131099767));
        emptyText.setPadding(padding2 * 3, padding2 * 2, padding2, padding2);

        sublayout6.addView(emptyText);

        final LinearLayout dateLabelLayout = new LinearLayout(this);
        dateLabelLayout.setGravity(Gravity.CENTER);

        dateLabelLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLabelLayout.setPadding(padding2 * 2, padding2, padding2, padding2 * 2);

        TextView periodLabel = new TextView(this);
        periodLabel.setText(getString(2131886424) + ":");
        periodLabel.setTextColor(ContextCompat.getColor(this, 2131099768));
        periodLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        final int dateLabelWidth = (int) (200 * scale);
        dateLabel = new TextView(this);
        dateLabel.setText(getString(2131886130));
        dateLabel.setGravity(Gravity.CENTER);
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dateLabel.setWidth(dateLabelWidth);
        dateLabel.setHeight(padding2 * 10);
        dateLabel.setTextColor(Color.WHITE);
        dateLabel.setBackgroundResource(2131231034);
        dateLabel.setPadding(padding2 * 2, padding2, padding2 * 2, padding2);

        dateLabel.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        dateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRangePopup(dateLabel);
            }
        });

        dateLabelLayout.addView(dateLabel);

        // The label text set above is the default; each period branch below replaces it and sets
        // the matching range.
        if (periodFilter.equals("Today")) {
            dateLabel.setText(getString(2131887473));
            Calendar cal = Calendar.getInstance();
            int hrs = cal.get(Calendar.HOUR_OF_DAY) ;
            int min = cal.get(Calendar.MINUTE);
            // Only the hours and minutes already elapsed today are subtracted from now. At 14:25
            // that is 14*3,600,000 + 25*60,000 = 51,900,000 ms. The seconds of the current minute
            // stay in rangeStart.
            rangeStart = System.currentTimeMillis() - (hrs * 60*60*1000) - (min * 60 *1000);
            // 86400000 ms is one day, so the range covers 24 hours from rangeStart.
            rangeEnd = rangeStart + 86400000;
        }


        else if (periodFilter.equals("Week")) {
            dateLabel.setText(getString(2131887462));
            Calendar cal = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting it always lands on
            // the previous Saturday, keeping the current time of day. On a Wednesday (4) it goes
            // back four days; on a Sunday (1) it goes back one.
            cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK));
            rangeStart = cal.getTimeInMillis();
            // 7 * 86400000 = 604,800,000, which still fits in an int, so no long literal is needed
            // here.
            rangeEnd = rangeStart + (7 * 86400000);
        }

        else if (periodFilter.equals("Month")) {
            dateLabel.setText(getString(2131887461));
            Calendar cal = Calendar.getInstance();
            // Subtracting the day of the month lands on the last day of the previous month at the
            // current time of day. On the 15th it goes back 15 days.
            cal.add(Calendar.DATE, -cal.get(Calendar.DATE));
            rangeStart = cal.getTimeInMillis();
            // The L suffix keeps this in long arithmetic. 30 * 86400000 = 2,592,000,000 would
            // overflow an int.
            rangeEnd = rangeStart + (30 * 86400000L);
        }

        else if (periodFilter.equals("All")) {
            // "All" leaves rangeStart and rangeEnd at their initial 0L.
            dateLabel.setText(getString(2131886130));
        }

        else {
            // Any value other than the four named periods is treated as a custom range from stored
            // preferences. A missing key defaults to the current time, which gives a zero-length
            // range.
            rangeStart = prefs.getLong("reportStartDate", System.currentTimeMillis());
            rangeEnd = prefs.getLong("reportEndDate", System.currentTimeMillis());
            DateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
            String startDateString = formatter.format(new Date(rangeStart));
            String endDateString = formatter.format(new Date(rangeEnd));
            dateLabel.setText(startDateString + " - " + endDateString);
        }

        attendanceLayout = new LinearLayout(this);
        attendanceLayout.setOrientation(LinearLayout.VERTICAL);
        attendanceLayout.setPadding(padding2, 0, padding2, padding2);
        attendanceLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        attendanceLayout.setLayoutParams(params3);
        attendanceLayout.setBackgroundResource(2131231119);

        attendanceLayout.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
        attendanceLayout.setElevation(5);
        legendLayout = new LinearLayout(this);
        legendLayout.setOrientation(LinearLayout.HORIZONTAL);
        legendLayout.setGravity(Gravity.CENTER);
        legendLayout.setPadding(padding2, padding2, padding2, padding2);

        studentButtonsLayout = new LinearLayout(this);
        studentButtonsLayout.setOrientation(LinearLayout.VERTICAL);
        studentButtonsLayout.setPadding(padding2 * 2, padding2 * 2, padding2 * 2, padding2 );

        LinearLayout filtersContainer = new LinearLayout(this);
        filtersContainer.setBackgroundColor(ContextCompat.getColor(this, 2131099747));
        filtersContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        filtersContainer.setPadding(padding2 * 2, padding2 * 2, padding2 * 2, padding2);
        filtersContainer.setClipToPadding(false);


        ScrollView filterScroll = new ScrollView(this);

        filterScroll.setBackgroundResource(2131231019);
        filterScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        filterScroll.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
        filterScroll.addView(studentButtonsLayout);
        filterScroll.setElevation(5);
        filtersContainer.addView(filterScroll);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        contentLayout.setClipToPadding(false);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        contentLayout.setLayoutParams(params4);
        contentLayout.setPadding(padding2 * 2, padding2 * 2, padding2 * 2, padding2 * 2);
        contentLayout.setClipToPadding(false);

        actionSection = new LinearLayout(this);
        actionSection.setOrientation(LinearLayout.VERTICAL);
        actionSection.setGravity(Gravity.CENTER_HORIZONTAL);
        actionSection.setBackgroundResource(2131231119);

        actionSection.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
        actionSection.setPadding(padding2, padding2, padding2, padding2 * 3);
        actionSection.setElevation(5);

        studentScroll = new ScrollView(this);
        studentScroll.setClipToPadding(false);

        LinearLayout bottomPanelsContainer = new LinearLayout(this);
        bottomPanelsContainer.setOrientation(LinearLayout.HORIZONTAL);
        bottomPanelsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomPanelsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout chartContainer = new LinearLayout(this);
        chartContainer.setOrientation(LinearLayout.VERTICAL);
        chartContainer.setGravity(Gravity.CENTER);
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth2 / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        chartContainer.setPadding(padding2 * 4, 0 , padding2 * 3, 0);
        chartContainer.setClipToPadding(false);

        LinearLayout listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        listContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth2 / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        listContainer.setClipToPadding(false);

        bottomPanelsContainer.addView(chartContainer);
        bottomPanelsContainer.addView(listContainer);

        // On wide screens the report column is capped at 630 scaled units instead of filling the
        // width.
        if (screenWidth > 650) {
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (630 * scale), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        titleBarContainer.addView(studentNameView);
        titleBarContainer.addView(classNameView);

        LinearLayout headerContainer = new LinearLayout(this);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        headerContainer.setBackgroundColor(ContextCompat.getColor(this, 2131099755));
        headerContainer.setElevation(10);
        headerContainer.addView(titleBarContainer);
        headerContainer.addView(dateLabelLayout);
        headerContainer.addView(modeToggleGroup);
        headerContainer.addView(filterToggleGroup);
        headerContainer.addView(assignmentSortToggle);
        LinearLayout reportContainer = new LinearLayout(this);
        reportContainer.setPadding(padding2 * 2, padding2 * 4, padding2 * 2, padding2 * 2);
        reportContainer.setOrientation(LinearLayout.VERTICAL);
        reportContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        reportContainer.setClipToPadding(false);
        reportContainer.addView(contentLayout);

        studentScroll.addView(reportContainer);

        TextView layoutGap = new TextView(this);

        layoutGap.setHeight((int) (30 * scale));

        // At 950 or more the student list is shown permanently beside the report. The name in the
        // title bar is then disabled and greyed, because tapping it to pick a student is
        // redundant.
        if (screenWidth >= 950) {
            contentRow.addView(filtersContainer);
            studentNameView.setEnabled(false);
            studentNameView.setTextColor(ContextCompat.getColor(this, 2131099767));
        }

        contentRow.addView(dashboardContainer);

        dashboardContainer.addView(headerContainer);

        dashboardContainer.addView(sublayout6);
        dashboardContainer.addView(studentScroll);

        int buttonWidth = (int) (250 * scale);
        int buttonHeight = (int) (60 * scale);

        // studentButtons is sized by maxStudents (200), so the student count must stay within
        // that. Each row is a button followed by a 1-pixel divider.
        for (int a = 0; a < GlobalVar.students.size(); a++) {
            studentButtons[a] = new TextView(this);
            studentButtons[a].setId(a + 1000);
            studentButtons[a].setWidth(buttonWidth);
            studentButtons[a].setHeight(buttonHeight);
            studentButtons[a].setTextSize(15);
            studentButtons[a].setBackgroundResource(2131231019);
            studentButtons[a].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Labels are numbered from 1, e.g. index 0 becomes "1.  First Last" or "1.  Last,
            // First", depending on the name-order setting.
            if (firstNameFirst) {
                studentButtons[a].setText("" + (a + 1) + ".  " + GlobalVar.students.get(a).firstName + " " + GlobalVar.students.get(a).lastName);
            } else {
                studentButtons[a].setText("" + (a + 1) + ".  " + GlobalVar.students.get(a).lastName + ", " + GlobalVar.students.get(a).firstName);
            }
            studentButtons[a].setSingleLine(false);
            studentButtons[a].setMaxLines(2);

            // The tag holds 2000 plus the zero-based row index, separate from the view id of 1000
            // plus the index.
            studentButtons[a].setTag(2000 + a);

            studentButtons[a].setPadding(padding2, 0, padding2, 0);
            studentButtons[a].setEllipsize((TextUtils.TruncateAt.END));
            studentButtons[a].setOnClickListener(studentClickListener);
            LinearLayout layout = new LinearLayout(this);

            layout.addView(studentButtons[a]);
            studentButtonsLayout.addView(layout);
            LinearLayout bottomBorder = new LinearLayout(this);
            bottomBorder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            bottomBorder.setBackgroundColor(ContextCompat.getColor(this, 2131099743));
            studentButtonsLayout.addView(bottomBorder);

        }

        headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        headerLayout.setClipChildren(false);
        headerLayout.setClipToPadding(false);

        if (screenWidth > 720) {
            headerLayout.setPadding(padding2, padding2, padding2 * 5, padding2 * 6);
        } else {
            headerLayout.setPadding(padding2, padding2, padding2 * 3, padding2 * 3);
        }

        addFab = new FloatingActionButton(this);

        Drawable ddd2 = getDrawable(2131231035);
        addFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099744)));
        ddd2.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        addFab.setImageDrawable(ddd2);

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canExport gates note creation. When it fails, the upgrade message differs
                // depending on whether the user is already subscribed.
                if (canExport()) {
                    if (filterToggleGroup.getCheckedButtonId() == 1) {
                        if (reportIndex != -1) {
                            // A student with an existing notes entry is capped at 100 notes. When
                            // reportIndex is -1 there is no entry yet, so the cap is not checked.
                            if (GlobalVar.studentNotes.get(reportIndex).notes.size() >= 100) {
                                showAlert(getString(2131886129), getString(2131886830));
                                return;
                            }
                        }
                        showNoteDialog(true, true, -1);
                    }
                    else {
                        showNoteDialog(true, false, -1);
                    }

                } else {
                    if (globals.isSubscribed()) {
                        showUpgradeDialog(getString(2131887493));
                    } else {
                        showUpgradeDialog(getString(2131886614));
                    }
                }
            }
        });

        headerView = new TextView(this);
        headerView.setText(getString(2131887095));
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        headerView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        headerView.setTextColor(ContextCompat.getColor(this, 2131099767));
        headerView.setPadding(padding2, padding2, padding2, padding2);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetLayout();
                Intent intent = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });
        TextView sublayout2b = new TextView(this);
        sublayout2b.setText("");
        sublayout2b.setPadding(0, 0, padding2 * 5, 0);
        headerLayout.addView(headerView);
        headerLayout.addView(sublayout2b);

        headerLayout.addView(addFab);

        LinearLayout sublayout6b = new LinearLayout(this);
        sublayout6b.setOrientation(LinearLayout.HORIZONTAL);
        sublayout6b.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        sublayout6b.addView(headerLayout);

        actionLayout = new LinearLayout(this);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        actionLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            actionLayout.setPadding(padding2, padding2, padding2 * 6, padding2 * 3);
        } else {
            actionLayout.setPadding(padding2, 0, padding2 * 9 / 2, padding2 * 3);
        }
        actionLayout.setClipToPadding(false);
        actionLayout.setClipChildren(false);
        actionLayout.setClickable(false);
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetLayout();
                if (filterToggleGroup.getCheckedButtonId() == 1) {
                    if (reportIndex != -1) {
                        if (GlobalVar.studentNotes.get(reportIndex).notes.size() >= 100) {
                            showAlert(getString(2131886129), getString(2131886830));
                            return;
                        }
                    }
                    showNoteDialog(true, true, -1);
                }

            }
        });

        contentLayout2 = new LinearLayout(this);
        contentLayout2.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout2.setGravity(Gravity.END | Gravity.BOTTOM);

        contentLayout2.addView(actionLayout);

        exportFab = new FloatingActionButton(this);

        Drawable dLayers = getDrawable(2131231035);
        dLayers.setColorFilter(ContextCompat.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);
        exportFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099746)));
        exportFab.setImageDrawable(dLayers);
        exportFab.setSize(FloatingActionButton.SIZE_MINI);
        exportFab.setClickable(false);
        emptyView = new TextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emptyView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        emptyView.setTextColor(ContextCompat.getColor(this, 2131099767));
        emptyView.setText(getString(2131886981));
        emptyView.setPadding(padding2, padding2, padding2, padding2);
        TextView sublayout6b2 = new TextView(this);
        sublayout6b2.setText("");
        sublayout6b2.setPadding(0, 0, padding2 * 6 , 0);
        actionLayout.addView(emptyView);
        actionLayout.addView(sublayout6b2);

        actionLayout.addView(exportFab);

        TextView sublayout2b2 = new TextView(this);
        sublayout2b2.setText("");
        sublayout2b2.setPadding(0, 0, padding2 * 6 , 0);

        fabPdf = new FloatingActionButton(this);

        Drawable dLayers2 = getDrawable(2131231060);
        dLayers2.setColorFilter(ContextCompat.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);
        fabPdf.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099746)));
        fabPdf.setImageDrawable(dLayers2);
        fabPdf.setSize(FloatingActionButton.SIZE_MINI);
        fabPdf.setClickable(false);
        countView = new TextView(this);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        countView.setTextColor(ContextCompat.getColor(this, 2131099767));
        countView.setText(getString(2131886391));
        countView.setMaxWidth(screenWidth2*2/3);
        countView.setPadding(padding2, padding2, padding2, padding2);
        TextView sublayout6b3 = new TextView(this);
        sublayout6b3.setText("");
        sublayout6b3.setPadding(0, 0, padding2 * 6 , 0);

        headerLayout2 = findViewById(R.id.layout_header_layout2);
        headerLayout2.setOrientation(LinearLayout.VERTICAL);
        headerLayout2.setGravity(Gravity.END | Gravity.BOTTOM);
        headerLayout2.setClipToPadding(false);
        headerLayout2.setClipChildren(false);
        headerLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click only acts while calculating is set. The flag is cleared before
                // resetLayout so a second click does nothing.
                if (calculating) {
                    calculating = false;
                    resetLayout();
                }
            }
        });
        // Setting an OnClickListener makes a view clickable, so clickability is turned off
        // afterwards. This keeps the layout from taking touches until something enables it again.
        headerLayout2.setClickable(false);
        headerLayout2.addView(sublayout6b);

        // The action row starts hidden and the header text starts gone, so neither shows until
        // something later changes their visibility.
        contentLayout2.setVisibility(View.INVISIBLE);
        headerView.setVisibility(View.GONE);

        // reportIndex is the position in GlobalVar.studentNotes whose studentId matches the
        // current student's id, or -1 when there is none. studentIndex must be a valid index into
        // GlobalVar.students, or get() throws.
        reportIndex = IntStream.range(0, GlobalVar.studentNotes.size())
                .filter(a -> GlobalVar.studentNotes.get(a).studentId.equals(GlobalVar.students.get(studentIndex).id))
                .findFirst()
                .orElse(-1);


        // Called only after every view above and reportIndex have been assigned.
        buildRows();
        initializeReport();
        refreshReport2();

        classNameView.setText(GlobalVar.classes.get(GlobalVar.settings.currentClass).name);

        if (firstNameFirst) {
            studentNameView.setText(GlobalVar.students.get(studentIndex).firstName + " " + GlobalVar.students.get(studentIndex).lastName);
        } else studentNameView.setText(GlobalVar.students.get(studentIndex).lastName + ", " + GlobalVar.students.get(studentIndex).firstName);

        // Outside the class view the name gets a different colour, because it cannot be tapped.
        if (!hasReportData){
            studentNameView.setTextColor(ContextCompat.getColor(this, 2131099766));
        }
    }

}
