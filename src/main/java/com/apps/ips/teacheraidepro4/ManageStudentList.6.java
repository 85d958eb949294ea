package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import g.b_2;
import java.util.Arrays;
import java.util.Locale;

public class ManageStudentList extends b_2 {

    public GlobalVar globals = GlobalVar.getInstance();
    public TextView titleView;
    public TextView subtitleView;
    public TextView countView;
    public String lastSelected;
    public GoogleAccountCredential credential;
    public GoogleAccountCredential driveCredential;
    public ImageView avatarView;
    public LinearLayout listContainer;
    public LinearLayout headerRow;
    public LinearLayout footerRow;
    public LinearLayout footerRowContainer;
    public LinearLayout bottomRowContainer;
    public FloatingActionButton addButton;
    public FloatingActionButton fab;
    public ExtendedFloatingActionButton extendedFab;
    public LinearLayout bottomRow;
    public LinearLayout masterListContainer;
    public LinearLayout classListContainer2;
    public LinearLayout classListContainer;
    public LinearLayout emptyStateLayout;
    public TextView emptyStateRow;
    public TextView masterListSubtitle;
    public TextView classCountLabel;
    public boolean editMode = false;
    public TextView semesterNameView;
    public TextView classNameView;
    public int batchSize = 200;
    public int pageIndex;
    public int rowCount;
    public TypedValue selectableBackground;
    public String deviceType;
    public GoogleSignInAccount signedInAccount;
    public float scale;
    public int columnCount;
    public int columnCount2;
    public int screenWidth;
    public int gridRowCount;
    public int densityIndex;
    public String listMode = "students";
    public AlertDialog dialog;
    public int pendingCount;
    public Animation expandAnim;
    public Animation collapseAnim;
    public Animation fadeInAnim;
    public Animation fadeOutAnim;
    public Classroom classroomService;
    public LinearLayout[] rowLayouts = new LinearLayout[2500];
    public TextView[] nameViews = new TextView[2500];
    public TextView[] gradeViews = new TextView[2500];
    public MaterialButton[] actionButtons = new MaterialButton[2500];
    public LinearLayout[] cellLayouts2 = new LinearLayout[2500];
    public EditText searchBox;
    public ImageView[] avatarViews = new ImageView[200];
    public LinearLayout[] classRows = new LinearLayout[200];
    public int prefsMode = 0;
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public ImageView classIcon;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is switched on before any content exists, so the toolbar inset listener
        // further down is what keeps the toolbar clear of the system bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        // Mode 0 is the private mode, so this preferences file is readable only by this app.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();

        // The dialog cannot be dismissed by back or by an outside touch, so whatever shows it must
        // also dismiss it in code.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setCancelable(false);
        builder1.setView(2131492920);
        dialog = builder1.create();

        //Resolve the ripple background used by tappable views
        selectableBackground = new TypedValue();
        // Resolving references (the last argument) fills resourceId, which several views below use
        // as their ripple background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        expandAnim = AnimationUtils.loadAnimation(getApplicationContext(), 2130772010);
        collapseAnim = AnimationUtils.loadAnimation(getApplicationContext(), 2130772009);
        fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), 2130772012);
        fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), 2130772011);

        // Initialize credentials.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(scopes)).setBackOff(new ExponentialBackOff());
        // This second credential asks only for the app-data scope. Both credentials retry failed
        // calls with exponential back-off.
        driveCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive.appdata"})).setBackOff(new ExponentialBackOff());

        //Pull extras sent from the last activity
        deviceType = getIntent().getExtras().getString("deviceType");
        // Precondition: the launching intent must carry extras holding "deviceType" and "market".
        // deviceType is dereferenced straight away, and lastSelected is compared in click handlers
        // and below.
        lastSelected = getIntent().getExtras().getString("market");

        //This will enable a portrait lock if the device is NOT a tablet
        if (!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))) {
            // Only the two tablet values leave rotation free. Any other deviceType, including an
            // unknown one, locks to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        scale = getResources().getDisplayMetrics().density;
        // Base spacing unit in pixels, truncated. At density 2.625, 5 * 2.625 = 13.125 becomes 13
        // px, and every padding below is a multiple of it.
        columnCount = (int) (5 * scale); //The standard spacing will be 5dp

        //Get the screen size
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        rowCount = size.y;
        // Screen width in dp, so the layout breakpoints (450, 600, 650, 700, 720, 900) do not
        // depend on density. A 1080 px wide screen at 2.625 gives 411 dp.
        columnCount2 = (int) (size.x / scale);

        //Set up linear layout structure
        ViewGroup screenLayout = new FrameLayout(this); //This is the background layer of the activity
        emptyStateLayout = new LinearLayout(this);
        emptyStateLayout.setOrientation(LinearLayout.VERTICAL);
        emptyStateLayout.setBackgroundColor(D.a_2.getColor(this, 2131099747));
        emptyStateLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout backgroundLayout = new LinearLayout(this);
        backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        backgroundLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        backgroundLayout.setPadding(columnCount, columnCount*2, columnCount, columnCount);
        backgroundLayout.setClipToPadding(false);

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER);

        //Set up the header button that leads to Google Classroom
        classListContainer = new LinearLayout(this);
        classListContainer.setGravity(Gravity.CENTER_VERTICAL);
        classListContainer.setOrientation(LinearLayout.HORIZONTAL);
        classListContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (250 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
        classListContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The Classroom screen opens only when the list is ready and an account is
                // selected. With no account the user is sent to the Google services settings to
                // sign in first.
                if (isListReady(ManageStudentList.this)) {
                    if (credential.getSelectedAccountName() != null) {
                        Intent intent = new Intent(ManageStudentList.this, ManageClassroom.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ManageStudentList.this, SettingsGoogleServices.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    }
                } else {
                    showAlert(getString(2131886129), getString(2131887796));
                }
            }
        });

        //Icon and label of the header button
        ImageView headerIconView = new ImageView(this);
        headerIconView.setPadding(columnCount, columnCount, columnCount, columnCount);
        headerIconView.setImageDrawable(getDrawable(2131230923));
        TextView headerLabelView = new TextView(this);
        headerLabelView.setText(getString(2131886804));
        headerLabelView.setPadding(columnCount, columnCount, columnCount, columnCount);
        headerLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerLabelView.setTextColor(D.a_2.getColor(this, 2131099760));
        classListContainer.addView(headerIconView);
        classListContainer.addView(headerLabelView);
        headerLayout.addView(classListContainer);

        if (columnCount2 < 450) {
            densityIndex = 14;
        } else if (columnCount2 < 700) {
            densityIndex = 16;
        } else {
            densityIndex = 16;
        }

        //Set up a linear layout as a search box and fill it with content
        int preWidth;
        // The search area scales with width: half the screen below 450 dp, two fifths below 900
        // dp, a quarter above that. 1080 px at 411 dp gives 540 px.
        if (columnCount2 < 450) {
            preWidth = (int) (screenWidth / 2);
        } else if (columnCount2 < 900) {
            preWidth = (int) (screenWidth * 2 / 5);
        } else {
            preWidth = (int) (screenWidth / 4);
        }

        final LinearLayout searchBoxLayout = new LinearLayout(this);
        searchBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchBoxLayout.setGravity(Gravity.CENTER);
        searchBoxLayout.setBackgroundResource(2131231119);
        searchBoxLayout.getBackground().setColorFilter(D.a_2.getColor(this, 2131099756), PorterDuff.Mode.MULTIPLY);
        searchBoxLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //Set up a magnifying glass button as an image
        ImageView searchGlass = new ImageView(this);
        searchGlass.setPadding(columnCount, columnCount, columnCount, columnCount); //Pad this with a decent amount of space
        searchGlass.setImageDrawable(getDrawable(2131231104));
        searchGlass.setColorFilter(D.a_2.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);

        final ImageView searchClearButton = new ImageView(this);
        searchClearButton.setPadding(columnCount, columnCount, columnCount, columnCount); //Pad this with a decent amount of space
        searchClearButton.setImageDrawable(getDrawable(2131231051));
        searchClearButton.setColorFilter(D.a_2.getColor(this, 2131099768), PorterDuff.Mode.MULTIPLY);
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged again, which re-filters with an empty
                // string and hides this button.
                searchBox.setText("");
            }
        });

        //Set up the search box itself
        searchBox = new EditText(this);
        searchBox.setBackgroundResource(android.R.color.transparent);
        searchBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchBox.setHint(getString(2131887197));
        // Room is left for the magnifier and clear icons with their padding. With preWidth 540 and
        // columnCount 13, the width is 540 - 208 = 332 px.
        searchBox.setWidth((int) (preWidth - (16*columnCount)));
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased with the default locale before filtering, so matching
                // does not depend on the case typed.
                filterStudents(searchBox.getText().toString().toLowerCase(Locale.getDefault()));
                // INVISIBLE rather than GONE keeps the button's space, so the text field does not
                // shift when the first character is typed or the text is cleared.
                if (s.length() > 0) searchClearButton.setVisibility(View.VISIBLE);
                else searchClearButton.setVisibility(View.INVISIBLE);
            }
        });

        //Add the elements to the search box
        searchBoxLayout.addView(searchGlass);
        searchBoxLayout.addView(searchBox);
        searchBoxLayout.addView(searchClearButton);
        // Starts hidden because the box starts empty, and the watcher only runs on a later change.
        searchClearButton.setVisibility(View.INVISIBLE);

        LinearLayout bodyRow = new LinearLayout(this);
        bodyRow.setOrientation(LinearLayout.HORIZONTAL);
        bodyRow.setPadding(columnCount, columnCount*2, 0, columnCount*2);
        bodyRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyRow.setGravity(Gravity.CENTER_HORIZONTAL);

        // Only screens of at least 600 dp get the card background and elevation. Narrower screens
        // draw the body flat.
        if (columnCount2 >= 600) {
            bodyRow.setBackgroundResource(2131231119);
            bodyRow.getBackground().setColorFilter(D.a_2.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            bodyRow.setElevation(5);
        }

        LinearLayout cellLayout = new LinearLayout(this);
        cellLayout.setOrientation(LinearLayout.VERTICAL);
        cellLayout.setPadding(0, 0, columnCount, 0);

        //Add a title to the scrollview in a cell
        LinearLayout semesterAboveMasterList = new LinearLayout(this);
        semesterAboveMasterList.setOrientation(LinearLayout.HORIZONTAL);
        semesterAboveMasterList.setGravity(Gravity.CENTER);

        LinearLayout allStudentsLayout = new LinearLayout(this);
        allStudentsLayout.setOrientation(LinearLayout.VERTICAL);
        allStudentsLayout.setGravity(Gravity.CENTER);
        allStudentsLayout.setBackgroundResource(2131231020);

        TextView nameView = new TextView(this);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine(false);
        nameView.setMaxLines(2);
        nameView.setText(String.format(getResources().getString(2131887561)));
        nameView.setTextColor(D.a_2.getColor(this, 2131099767));
        ImageView semesterAboveMasterListShowMoreButton = new ImageView(this);
        semesterAboveMasterListShowMoreButton.setPadding(columnCount, columnCount, columnCount, columnCount); //Pad this with a decent amount of space
        semesterAboveMasterListShowMoreButton.setClickable(true);
        semesterAboveMasterListShowMoreButton.setBackgroundResource(selectableBackground.resourceId);
        semesterAboveMasterListShowMoreButton.setImageDrawable(getDrawable(2131231088));
        semesterAboveMasterListShowMoreButton.setColorFilter(D.a_2.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        semesterAboveMasterListShowMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                masterListOptionsPopup(semesterAboveMasterListShowMoreButton);
            }
        });
        semesterAboveMasterList.addView(nameView);
        semesterAboveMasterList.addView(semesterAboveMasterListShowMoreButton);

        masterListSubtitle = new TextView(this);
        masterListSubtitle.setGravity(Gravity.CENTER);
        masterListSubtitle.setPadding(columnCount, columnCount, columnCount, columnCount);
        masterListSubtitle.setTextColor(D.a_2.getColor(this, 2131099768));
        masterListSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        allStudentsLayout.addView(semesterAboveMasterList);
        allStudentsLayout.addView(masterListSubtitle);

        //Set up a scrollview based on the type of device that is active
        final ScrollView allStdsScrollView = new ScrollView(this);
        // On devices reporting this system feature the scroll bar is hidden. The same check is
        // repeated for the class list below.
        if (this.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) allStdsScrollView.setVerticalScrollBarEnabled(false);

        masterListContainer = new LinearLayout(this);
        masterListContainer.setOrientation(LinearLayout.VERTICAL);
        masterListContainer.setPadding(0, columnCount*2, 0, columnCount);

        allStdsScrollView.addView(masterListContainer);

        TextView allStudentsSpace11 = new TextView(this);
        allStudentsSpace11.setHeight((int) (columnCount*10));

        //Add content to the layouts
        cellLayout.addView(searchBoxLayout);
        cellLayout.addView(allStudentsSpace11);
        cellLayout.addView(allStudentsLayout);
        cellLayout.addView(allStdsScrollView);

        //Make a cell for the class data
        LinearLayout cellLayout2 = new LinearLayout(this);
        cellLayout2.setOrientation(LinearLayout.VERTICAL);
        cellLayout2.setPadding(columnCount, 0, columnCount*2, 0);

        LinearLayout allStudentsSpace2 = new LinearLayout(this);
        allStudentsSpace2.setOrientation(LinearLayout.HORIZONTAL);
        allStudentsSpace2.setGravity(Gravity.CENTER_VERTICAL);
        allStudentsSpace2.setPadding(0, 0, 0, 0);
        allStudentsSpace2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //Set up the button that will create a new class
        MaterialButton addNewClassButton = new MaterialButton(this);
        addNewClassButton.setText(getString(2131886109));
        addNewClassButton.setTextColor(Color.WHITE);
        addNewClassButton.setBackgroundColor(D.a_2.getColor(this, 2131099760));
        addNewClassButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addNewClassButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showNewClassPopup(addNewClassButton);
            }
        });

        semesterNameView = new TextView(this);
        semesterNameView.setGravity(Gravity.CENTER_VERTICAL);
        semesterNameView.setSingleLine(true);
        // The semester name is read only when at least one semester exists. Otherwise
        // selection.semesterIndex must be a valid index into the list.
        if (GlobalVar.semesters.size() > 0) {
            semesterNameView.setText(GlobalVar.semesters.get(GlobalVar.selection.semesterIndex).name);
        }
        semesterNameView.setPadding(columnCount, columnCount*2, columnCount, columnCount*5/2);
        semesterNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        semesterNameView.setBackgroundResource(selectableBackground.resourceId);
        semesterNameView.setTextColor(D.a_2.getColor(this, 2131099760));
        semesterNameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSemesterList(semesterNameView);
            }
        });

        avatarView = new ImageView(this);
        avatarView.setPadding(columnCount, columnCount, columnCount, columnCount); //Pad this with a decent amount of space
        avatarView.setClickable(true);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarView.setBackgroundResource(selectableBackground.resourceId);
        avatarView.setImageDrawable(getDrawable(2131231088));
        avatarView.setColorFilter(D.a_2.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                semesterMorePopup(avatarView);
            }
        });

        allStudentsSpace2.addView(semesterNameView);
        allStudentsSpace2.addView(avatarView);

        LinearLayout allStudentsSpace3 = new LinearLayout(this);
        allStudentsSpace3.setOrientation(LinearLayout.HORIZONTAL);
        allStudentsSpace3.setGravity(Gravity.CENTER_VERTICAL);

        //Set up a horizontal layer for the class name and its menu button
        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classNameView.setGravity(Gravity.CENTER_VERTICAL);
        classNameView.setSingleLine(true);
        classNameView.setPadding(columnCount*3, columnCount*2, columnCount, columnCount*3/2);
        classNameView.setTextColor(D.a_2.getColor(this, 2131099760));
        classNameView.setClickable(true);
        classNameView.setBackgroundResource(selectableBackground.resourceId);
        classNameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showClassList(classNameView);
            }
        });

        classIcon = new ImageView(this);
        classIcon.setPadding(columnCount, columnCount, columnCount, columnCount); //Pad this with a decent amount of space
        classIcon.setClickable(true);
        classIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        classIcon.setBackgroundResource(selectableBackground.resourceId);
        classIcon.setImageDrawable(getDrawable(2131231088));
        classIcon.setColorFilter(D.a_2.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        classIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                classMorePopup(classIcon);
            }
        });

        allStudentsSpace3.addView(classNameView);
        allStudentsSpace3.addView(classIcon);

        // Below 650 dp each name column gets half the screen minus 60 dp, e.g. 540 - 157.5 = 382
        // px at 1080 px and density 2.625. Wider screens use a fixed 230 dp. Min and max are
        // equal, so single-line names are cut to that width.
        if (columnCount2 < 650) {
            nameView.setMinWidth((int) (screenWidth / 2 - 60 * scale));
            semesterNameView.setMinWidth((int) (screenWidth / 2 - 60 * scale));
            semesterNameView.setMaxWidth((int) (screenWidth / 2 - 60 * scale));
            classNameView.setMinWidth((int) (screenWidth / 2 - 60 * scale));
            classNameView.setMaxWidth((int) (screenWidth / 2 - 60 * scale));
        } else {
            nameView.setMinWidth((int) (230 * scale));
            semesterNameView.setMinWidth((int) (230 * scale));
            semesterNameView.setMaxWidth((int) (230 * scale));
            classNameView.setMinWidth((int) (230 * scale));
            classNameView.setMaxWidth((int) (230 * scale));
        }

        classCountLabel = new TextView(this);
        classCountLabel.setGravity(Gravity.CENTER);
        classCountLabel.setPadding(columnCount, 0, columnCount, columnCount);
        classCountLabel.setTextColor(D.a_2.getColor(this, 2131099768));
        classCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        cellLayout2.addView(addNewClassButton);
        cellLayout2.addView(allStudentsSpace2);

        LinearLayout classTitleAndCount = new LinearLayout(this);
        classTitleAndCount.setOrientation(LinearLayout.VERTICAL);
        classTitleAndCount.setGravity(Gravity.CENTER);
        classTitleAndCount.setBackgroundResource(2131231020);
        classTitleAndCount.addView(allStudentsSpace3);
        classTitleAndCount.addView(classCountLabel);
        cellLayout2.addView(classTitleAndCount);

        final ScrollView scrollViewSES = new ScrollView(this);
        if (this.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            scrollViewSES.setVerticalScrollBarEnabled(false);
        }
        classListContainer2 = new LinearLayout(this);
        classListContainer2.setOrientation(LinearLayout.VERTICAL);
        // On narrow screens the large bottom padding (12 units, 156 px at density 2.625) lets the
        // last class rows scroll clear of the rows floating over the bottom of the screen.
        if (columnCount2 < 650) {
            classListContainer2.setPadding(0, columnCount*2, 0, columnCount*12);
        } else {
            classListContainer2.setPadding(0, columnCount*2, 0, 0);
        }

        scrollViewSES.addView(classListContainer2);
        cellLayout2.addView(scrollViewSES);

        View allStudentsLayoutVerticalSpacer = new LinearLayout(this);
        allStudentsLayoutVerticalSpacer.setBackgroundColor(D.a_2.getColor(this, 2131099743));
        // A one-pixel vertical rule separating the student column from the class column.
        allStudentsLayoutVerticalSpacer.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        bodyRow.addView(cellLayout);
        bodyRow.addView(allStudentsLayoutVerticalSpacer);
        bodyRow.addView(cellLayout2);

        //Title text view
        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setText(getString(2131886942));
        titleView.setPadding(columnCount,columnCount,columnCount, columnCount);

        //Enable a toolbar/action bar/menu bar at the top of the activity
        Toolbar toolbar = new Toolbar(this);
        w(toolbar); //Replaces the default action bar with the toolbar
        toolbar.setBackgroundColor(D.a_2.getColor(this, 2131099747));
        toolbar.setTitle("");
        n().s(true);
        n().t(true);

        //Keep the toolbar below the system bars
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            F.e_2 systemInsets = windowInsets.f(WindowInsetsCompat.Type.e());

            Log.e("TAP4", "" + systemInsets.b);
            Log.e("TAP4", "" + windowInsets.f(WindowInsetsCompat.Type.d()).d);

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = systemInsets.b;
            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });

        emptyStateLayout.addView(toolbar);

        //Put the built items on the screen
        if (isHeaderEnabled()) {
            backgroundLayout.addView(headerLayout);
        }
        TextView spaceyber = new TextView(this);
        spaceyber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        spaceyber.setText(" ");
        backgroundLayout.addView(spaceyber);
        backgroundLayout.addView(bodyRow);

        headerRow = new LinearLayout(this);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (columnCount2 > 720) {
            headerRow.setPadding(columnCount, columnCount, columnCount*5, columnCount*6);
        } else {
            headerRow.setPadding(columnCount, columnCount, columnCount*3, columnCount*6);
        }
        headerRow.setClipChildren(false);
        headerRow.setClipToPadding(false);

        extendedFab = new ExtendedFloatingActionButton(this);
        Drawable fabIcon = getDrawable(2131231035);
        fabIcon.setColorFilter(D.a_2.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        extendedFab.setTextColor(Color.WHITE);
        extendedFab.setIcon(fabIcon);
        extendedFab.setBackgroundTintList(ColorStateList.valueOf(D.a_2.getColor(this, 2131099744)));
        extendedFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The editor is blocked only when all three hold: no pro access, no subscription,
                // and a negative trial count. With trialDaysLeft 0 the editor still opens; at -1
                // the prompt shows.
                if (!globals.hasProAccess() && !globals.hasSubscription() && GlobalVar.trialDaysLeft < 0) showSubscriptionPrompt(getString(2131886614));
                else openNewStudentEditor();
            }
        });

        emptyStateRow = new TextView(this);
        emptyStateRow.setText(getString(2131886905));
        emptyStateRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emptyStateRow.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        emptyStateRow.setTextColor(D.a_2.getColor(this, 2131099767));
        emptyStateRow.setPadding(columnCount, columnCount, columnCount, columnCount);

        headerRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onNewStudentRowClicked();
            }
        });
        TextView newStudentSpacer = new TextView(this);
        newStudentSpacer.setText("");
        newStudentSpacer.setPadding(0,0,columnCount*5,0);
        headerRow.addView(emptyStateRow);
        headerRow.addView(newStudentSpacer);
        headerRow.addView(extendedFab);

        LinearLayout emptyStateChoiceList = new LinearLayout(this);
        emptyStateChoiceList.setOrientation(LinearLayout.HORIZONTAL);
        emptyStateChoiceList.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        emptyStateChoiceList.addView(headerRow);
        // This one Drawable instance is given to both addButton and fab. Drawables share state
        // between views, so changing its color filter changes both icons.
        Drawable addIcon = getDrawable(2131231075);
        addIcon.setColorFilter(D.a_2.getColor(this, 2131099768), PorterDuff.Mode.MULTIPLY);

        footerRow = new LinearLayout(this);
        footerRow.setOrientation(LinearLayout.HORIZONTAL);
        footerRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (columnCount2 > 720) {
            footerRow.setPadding(columnCount, columnCount, columnCount*6, columnCount*4);
        } else {
            footerRow.setPadding(columnCount, 0, columnCount*9/2, columnCount*4);
        }
        footerRow.setClipToPadding(false);
        footerRow.setClipChildren(false);

        footerRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Selection mode is left before any sync or load starts, so the list is not
                // rebuilt while rows are still selected.
                exitSelectionMode();
                if (isListReady(ManageStudentList.this)) {
                    if (credential.getSelectedAccountName() != null) {
                        // Precondition: GlobalVar.classes must hold an entry at
                        // selection.classIndex when this row is tapped. An empty courseId means
                        // the class has no linked course, so the roster is only loaded. Otherwise
                        // pendingCount is reset to 0 before the sync task starts.
                        if (GlobalVar.classes.get(GlobalVar.selection.classIndex).courseId.equals("")) {
                            listMode = "students";
                            new LoadStudentsTask().execute("hi", null, null);
                        } else {
                            listMode = "students";
                            pendingCount = 0;
                            new SyncStudentsTask().execute("hi", null, null);
                        }
                    } else {
                        Intent intent = new Intent(ManageStudentList.this, SettingsGoogleServices.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    }
                } else {
                    showAlert(getString(2131886129), getString(2131887796));
                }
            }
        });

        footerRowContainer = new LinearLayout(this);
        footerRowContainer.setOrientation(LinearLayout.HORIZONTAL);
        footerRowContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        footerRowContainer.addView(footerRow);

        addButton = new FloatingActionButton(this);
        addButton.setBackgroundTintList(ColorStateList.valueOf(D.a_2.getColor(this, 2131099746)));
        addButton.setImageDrawable(addIcon);
        addButton.setSize(FloatingActionButton.SIZE_MINI);
        // The button does not take the tap itself, so touches fall through to footerRow's listener
        // and the whole row acts as one target.
        addButton.setClickable(false);

        //Put a place in the footer to go with the button
        subtitleView = new TextView(this);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        subtitleView.setTextColor(D.a_2.getColor(this, 2131099768));
        subtitleView.setText(getString(2131886715));
        subtitleView.setMaxWidth((int) (screenWidth * 2 / 3));
        subtitleView.setPadding(columnCount, columnCount, columnCount, columnCount);

        TextView classroomSpacer = new TextView(this);
        classroomSpacer.setText("");
        classroomSpacer.setPadding(0, 0, columnCount *6, 0);

        footerRow.addView(subtitleView);
        footerRow.addView(classroomSpacer);
        footerRow.addView(addButton);

        bottomRow = new LinearLayout(this);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (columnCount2 > 720) {
            bottomRow.setPadding(columnCount, columnCount, columnCount*6, columnCount*4);
        } else {
            bottomRow.setPadding(columnCount, 0, columnCount*9/2, columnCount*4);
        }
        bottomRow.setClipToPadding(false);
        bottomRow.setClipChildren(false);
        bottomRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exitSelectionMode();

                boolean zohoFound;
                try {
                    // getApplicationInfo throws NameNotFoundException when the package is not
                    // installed, so the catch is the "not found" branch rather than an error path.
                    getPackageManager().getApplicationInfo("com.zoho.sheet.android", 0);
                    zohoFound = true;
                } catch (PackageManager.NameNotFoundException e) {
                    zohoFound = false;
                }

                // The dialog replaces the import screen only for the market value checked here,
                // and only when that package is missing. Every other case opens the spreadsheet
                // import.
                if (lastSelected.equals("Amazon") && !zohoFound) showAmazonDialog();
                else {
                    //Open the spreadsheet import activity
                    Intent intent = new Intent(ManageStudentList.this, ImportCSVView.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", lastSelected);
                    // The import screen is told the data is not coming from another app, so
                    // otherAppData is passed as an empty string.
                    intent.putExtra("fromAnotherApp", false);
                    intent.putExtra("otherAppData", "");
                    startActivity(intent);
                }
            }
        });

        bottomRowContainer = new LinearLayout(this);
        bottomRowContainer.setOrientation(LinearLayout.HORIZONTAL);
        bottomRowContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        bottomRowContainer.addView(bottomRow);

        fab = new FloatingActionButton(this);
        fab.setBackgroundTintList(ColorStateList.valueOf(D.a_2.getColor(this, 2131099746)));
        fab.setImageDrawable(addIcon);
        fab.setSize(FloatingActionButton.SIZE_MINI);
        // Like addButton, this button passes its taps to bottomRow's listener.
        fab.setClickable(false);

        //Put a place in the footer to go with the button
        countView = new TextView(this);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        countView.setTextColor(D.a_2.getColor(this, 2131099768));
        // The label is set only for the market values listed. Any other value leaves countView
        // empty.
        if ((lastSelected.equals("Google")) || (lastSelected.equals("SS"))) {
            countView.setText(getString(2131886716));
        } else if (lastSelected.equals("Amazon")) {
            countView.setText(getString(2131887468));
        }
        countView.setMaxWidth((int) (screenWidth * 2 / 3));
        countView.setPadding(columnCount, columnCount, columnCount, columnCount);

        TextView importSpacer = new TextView(this);
        importSpacer.setText("");
        importSpacer.setPadding(0, 0, columnCount * 6, 0);

        bottomRow.addView(countView);
        bottomRow.addView(importSpacer);
        bottomRow.addView(fab);

        //Put in a layout to hold the new menu items AND the normal footer
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        listContainer.setClipToPadding(false);
        listContainer.setClipChildren(false);
        // A tap on the overlay leaves edit mode only when it is active. Otherwise the tap does
        // nothing here.
        listContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (editMode) {
                    editMode = false;
                    exitSelectionMode();
                }
            }
        });
        // This must come after setOnClickListener, which switches clickable back on. Without it
        // the full-screen overlay would swallow touches meant for the lists underneath.
        listContainer.setClickable(false);

        listContainer.addView(footerRowContainer);
        listContainer.addView(bottomRowContainer);
        listContainer.addView(emptyStateChoiceList);

        // INVISIBLE keeps the space of the two floating rows so the layout does not jump when they
        // are shown. The empty-state text is GONE and takes no space.
        footerRowContainer.setVisibility(View.INVISIBLE);
        bottomRowContainer.setVisibility(View.INVISIBLE);
        emptyStateRow.setVisibility(View.GONE);

        //Assemble each layer into the final layout
        emptyStateLayout.addView(backgroundLayout);

        // Order matters in the FrameLayout: listContainer is added last, so its floating rows draw
        // above the main content at the bottom-end corner.
        screenLayout.addView(emptyStateLayout);
        screenLayout.addView(listContainer);

        // The lists are filled before the view tree is attached, so the first frame already shows
        // their content.
        refreshLists();

        //Finally, show the full set of layers
        setContentView(screenLayout);

        // Keeps the keyboard from opening for the search box when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
