/*
 * Lets the user maintain two lists for the class that GlobalVar.settings.classIndex selects:
 * custom grades (a label and a percent) and a grade scale (a label and a minimum percent), plus a
 * grade-system choice and a switch that enables the scale. onCreate builds the whole view tree in
 * code and calls buildViews once, which creates fixed pools of 30 grade rows and 50 scale rows.
 * From then on, refreshUi and the refresh methods only show, hide and relabel those rows to match
 * the in-memory lists. Every dialog, popup menu, copy action and switch change edits
 * GlobalVar.classList and writes the same values under users/<uid>/classList/<class id> in
 * Firebase Realtime Database. The mode field ("grades" or "scale") decides which panel is shown
 * and what the add button and the copy action do.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import app.model.CustomGrade;
import app.model.GradeScaleEntry;
import compat.ColorHelper;

public class GradeScale extends BaseActivity {

    /**
     * Holds the theme's selectableItemBackground, resolved in onCreate; its resourceId is used as
     * the touch-feedback background of the grade-system label and of every row's menu icon.
     */
    public TypedValue typedValue;
    /**
     * Five dp in pixels, computed from the density passed in the intent; for example, density 2.0
     * gives 10 px. Most paddings and margins here are multiples of it.
     */
    public int dpUnit;
    public SharedPreferences.Editor editor;
    public SharedPreferences userDB;
    /**
     * Passed as the mode argument of getSharedPreferences; 0 is the value of Context.MODE_PRIVATE.
     */
    public int prefsMode = 0;

    public FirebaseDatabase database;
    public FirebaseAuth auth;

    public MaterialButtonToggleGroup toggleButton;
    public LinearLayout layoutBtnsGrades;

    public ScrollView gradesScroll;
    public LinearLayout listsLayout;

    public LinearLayout gradesLayout;
    /**
     * Row pools sized 30, matching the 30-grade limit the add button checks; refreshGrades and
     * refreshGradesView walk all 30 slots.
     */
    public LinearLayout[] gradeRow = new LinearLayout[30];
    public LinearLayout[] gradeInfo = new LinearLayout[30];
    public TextView[] gradeName = new TextView[30];
    public TextView[] gradePercent = new TextView[30];
    public ImageView[] gradeEdit = new ImageView[30];

    public LinearLayout scaleLayout;
    public SwitchCompat gradeScaleSwitch;
    public TextView gradeScaleLowTitle;
    public TextView gradeScaleHighTitle;

    /**
     * Scale row pools sized 50, matching the 50-entry limit checked by the add button; the
     * visibility loops walk all 50 slots.
     */
    public LinearLayout[] scaleRow = new LinearLayout[50];
    public LinearLayout[] scaleInfo = new LinearLayout[50];
    public TextView[] scaleNumber = new TextView[50];
    public TextView[] scaleName = new TextView[50];
    public ImageView[] scaleEdit = new ImageView[50];

    public FloatingActionButton add;

    public boolean pendingReload;
    public GlobalVar globalVar = GlobalVar.getInstance();

    public float density;
    public int textSize;
    public int widthScreen;
    public String deviceType;
    /**
     * Either "grades" or "scale". It picks the panel refreshUi attaches, what the add button opens
     * and what copyFromClass copies, and it is the only value saved across activity recreation.
     */
    public String mode = "grades";
    /**
     * The default locale's decimal separator as a one-character string, read once in onCreate;
     * formatNumber and the scale dialog's parsing both branch on whether it is ".".
     */
    public String decimalSeparator;
    /**
     * Screen width in dp, compared against 600, 700, 720 and 950 to size views and to decide
     * whether the side class list is shown.
     */
    public int widthDpi;
    public int heightScreen;
    public LinearLayout listsLayoutSlider;

    public LinearLayout bottomLinear;
    public LinearLayout bottomTopAddLinear;
    public LinearLayout layoutad;

    public TextView classNameView;
    public TextView tvGradeSystem;
    public TextView gradeSystemTextView;

    /**
     * Side-list entries, one per class in GlobalVar.classList, created in onCreate and restyled by
     * highlightSelectedTab; the array index is the class position.
     */
    public TextView[] tvT = new TextView[10];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the window draws behind the system bars; this is why the
        // toolbar listener below pushes the toolbar down by the status-bar inset.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        typedValue = new TypedValue();
        getTheme()
                .resolveAttribute(
                        android.R.attr.selectableItemBackground, typedValue, true);

        userDB = getSharedPreferences("UserDB", prefsMode);
        editor = userDB.edit();

        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();

        Bundle b = getIntent().getExtras();
        // Density comes from the caller rather than from display metrics, so every dp-to-pixel
        // conversion in this screen depends on that extra.
        density = b.getFloat("scale");
        deviceType = b.getString("deviceType");
        decimalSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();


        Point size = new Point();
        // Size in pixels; widthDpi divides by density, for example 1080 px / 2.625 gives 411 dp,
        // which is below every width threshold used here.
        this.getWindowManager().getDefaultDisplay().getSize(size);
        widthScreen = size.x;
        heightScreen = size.y;
        widthDpi = (int) (widthScreen / density);

        textSize = 16;


        // Every device type other than "ltablet" and "mtablet" is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        dpUnit = (int) (5 * density);

        LinearLayout topLinear = new LinearLayout(this);
        topLinear.setOrientation(LinearLayout.HORIZONTAL);
        topLinear.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setBackgroundColor(ColorHelper.getColor(this, R.color.background_app));
        parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        parentLayout.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(ColorHelper.getColor(this, R.color.background_app));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.gradeScaleT));


        // Sets the toolbar's top margin to the system-bar top inset so it sits below the status
        // bar. The cast to MarginLayoutParams holds because the toolbar is a child of the
        // LinearLayout parentLayout, whose layout params extend MarginLayoutParams.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Log.e("TAP4", "" + insets.top);
            Log.e("TAP4", "" + windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            // Apply the insets as margins to the view.
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            v.setLayoutParams(mlp);
            // Return CONSUMED if you don't want the window insets to keep passing
            // down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });

        parentLayout.addView(toolbar);


        parentLayout.addView(topLinear);


        // Vertical container for the side list of classes; the loop further down fills it with one
        // entry and one 1-px separator per class.
        listsLayoutSlider = new LinearLayout(this);
        listsLayoutSlider.setOrientation(LinearLayout.VERTICAL);
        listsLayoutSlider.setPadding(dpUnit * 2, dpUnit * 2, dpUnit * 2, dpUnit);

        LinearLayout listsLayoutContainer = new LinearLayout(this);
        listsLayoutContainer.setBackgroundColor(ColorHelper.getColor(this, R.color.background_app));
        listsLayoutContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        listsLayoutContainer.setPadding(dpUnit * 2, dpUnit * 2, dpUnit * 2, dpUnit);

        listsLayoutContainer.setClipToPadding(false);
        ScrollView listsScroll = new ScrollView(this);
        listsScroll.setBackgroundResource(2131231019);
        listsScroll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        listsScroll.getBackground().setColorFilter(ColorHelper.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);

        listsScroll.addView(listsLayoutSlider);
        listsScroll.setElevation(5F);
        listsLayoutContainer.addView(listsScroll);

        // The side list is only attached at 950 dp or wider; below that the views are still built
        // but never shown. The same threshold decides whether classNameView is clickable and
        // whether onStart highlights a tab.
        if (widthDpi >= 950) {
            topLinear.addView(listsLayoutContainer);
        }

        bottomLinear = new LinearLayout(this);
        bottomLinear.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        bottomLinear.setOrientation(LinearLayout.VERTICAL);
        bottomLinear.setElevation(8f);
        LayoutParams linearLayout3params =
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
        bottomLinear.setLayoutParams(linearLayout3params);

        topLinear.addView(bottomLinear);

        LinearLayout layoutTitle = new LinearLayout(this);
        layoutTitle.setOrientation(LinearLayout.HORIZONTAL);

        layoutTitle.setGravity(Gravity.CENTER);

        classNameView = new TextView(this);
        classNameView.setTextColor(Color.WHITE);
        classNameView.setBackgroundResource(R.drawable.circle);
        classNameView.getBackground().setColorFilter(ColorHelper.getColor(this, R.color.button_deletAll), PorterDuff.Mode.MULTIPLY);
        classNameView.setTextSize(18);

        classNameView.setPadding(dpUnit, dpUnit * 2, dpUnit, dpUnit * 2);
        classNameView.setGravity(Gravity.CENTER_VERTICAL);


        // Below 600 dp the class name takes 80% of the screen width (1080 px gives 864 px);
        // otherwise it has a fixed width of 500 dp.
        if (widthDpi < 600) {
            classNameView.setWidth((int) (this.widthScreen * 0.8));
        } else {
            classNameView.setWidth((int) (500 * density));
        }
        classNameView.setGravity(Gravity.CENTER);

        // GlobalVar.settings.classIndex must be a valid index into GlobalVar.classList here and in
        // every refresh method, or get throws.
        classNameView.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);

        classNameView.setClickable(true);

        // On wide screens the side list is the class picker, so the name is shown as plain text;
        // on narrower screens tapping the name opens showClassList.
        if (widthDpi >= 950) {
            classNameView.setBackgroundColor(Color.TRANSPARENT);
            classNameView.setTextColor(ColorHelper.getColor(this, R.color.text));
        } else {
            classNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showClassList(classNameView);


                }
            });
        }
        layoutTitle.addView(classNameView);

        LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout4.setOrientation(LinearLayout.VERTICAL);
        linearLayout4.setGravity(Gravity.CENTER);
        linearLayout4.setPadding(0, dpUnit, 0, dpUnit * 2);
        linearLayout4.setElevation(5F);


        linearLayout4.addView(layoutTitle);


        LinearLayout linearLayout5 = new LinearLayout(this);
        linearLayout5.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout5.setGravity(Gravity.CENTER);
        linearLayout5.setPadding(0, dpUnit, 0, dpUnit * 2);


        tvGradeSystem = new TextView(this);
        tvGradeSystem.setText(getString(R.string.GradeSystem) + ":");
        tvGradeSystem.setTextColor(ColorHelper.getColor(this, R.color.text));
        tvGradeSystem.setPadding(dpUnit, dpUnit * 2, dpUnit * 2, dpUnit);
        tvGradeSystem.setGravity(Gravity.CENTER);
        tvGradeSystem.setTextSize(18);

        int gradeSystemWidth = (int) (180 * density);


        gradeSystemTextView = new TextView(this);
        gradeSystemTextView.setTextColor(ColorHelper.getColor(this, R.color.button_deletAll));
        gradeSystemTextView.setPadding(dpUnit, dpUnit * 2, dpUnit, dpUnit);
        gradeSystemTextView.setBackgroundResource(R.drawable.item);
        gradeSystemTextView.setGravity(Gravity.CENTER);
        gradeSystemTextView.setWidth(gradeSystemWidth);
        gradeSystemTextView.setTextSize(18);
        gradeSystemTextView.setClickable(true);
        // This replaces the item drawable set a few lines above with the theme's selectable
        // background, so tapping the label shows touch feedback.
        gradeSystemTextView.setBackgroundResource(typedValue.resourceId);
        gradeSystemTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradeSystemMenu(gradeSystemTextView);
            }
        });
        linearLayout5.addView(tvGradeSystem);
        linearLayout5.addView(gradeSystemTextView);

        LinearLayout linearLayout51 = new LinearLayout(this);
        linearLayout51.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout51.setGravity(Gravity.CENTER);
        linearLayout51.setPadding(dpUnit, dpUnit, dpUnit, dpUnit);

        linearLayout4.addView(linearLayout5);

        // The two buttons get the fixed ids 1 and 2, which the listener compares against. Single
        // selection together with selection-required keeps exactly one button checked at all
        // times.
        toggleButton = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
        toggleButton.setGravity(Gravity.CENTER);
        MaterialButton button1 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        button1.setText(getString(R.string.grades));
        button1.setId(1);
        MaterialButton button2 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        button2.setText(getString(2131886667));
        button2.setId(2);
        toggleButton.addView(button1);
        toggleButton.addView(button2);
        toggleButton.setSingleSelection(true);
        toggleButton.setSelectionRequired(true);
        // Button 1 is checked before the listener is attached, so no refreshUi runs during
        // construction, when add does not exist yet.
        toggleButton.check(1);
        toggleButton.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

                // Checking one button also sends an isChecked=false callback for the other; only
                // the true callback switches mode and redraws.
                if (isChecked) {
                    if (checkedId == 1) {
                        mode = "grades";
                        refreshUi();
                    }
                    if (checkedId == 2) {
                        mode = "scale";
                        refreshUi();
                    }
                }

            }
        });

        layoutBtnsGrades = new LinearLayout(this);
        layoutBtnsGrades.setOrientation(LinearLayout.HORIZONTAL);
        layoutBtnsGrades.setPadding(0, dpUnit * 3, 0, 0);
        layoutBtnsGrades.setGravity(Gravity.CENTER);
        layoutBtnsGrades.addView(toggleButton);


        GradientDrawable addGroupsDraw = new GradientDrawable();
        addGroupsDraw.setCornerRadius(20);
        addGroupsDraw.setColor(ColorHelper.getColor(this, R.color.button_deletAll));

        bottomTopAddLinear = new LinearLayout(this);
        bottomTopAddLinear.setGravity(Gravity.CENTER);


        TextView addGroups = new TextView(this);
        addGroups.setText(getString(R.string.addgrades));
        addGroups.setBackground(addGroupsDraw);
        addGroups.setPadding(dpUnit * 3, dpUnit * 2, dpUnit * 3, dpUnit * 2);
        addGroups.setTextSize(18);
        addGroups.setTextColor(Color.WHITE);
        bottomTopAddLinear.addView(addGroups);

        if (widthDpi > 700)
            addGroups.setWidth(widthScreen / 2);

        // gradesScroll wraps listsLayout, which refreshUi empties and refills with either
        // gradesLayout or scaleLayout.
        gradesScroll = new ScrollView(this);

        listsLayout = new LinearLayout(this);
        listsLayout.setOrientation(LinearLayout.VERTICAL);
        listsLayout.setGravity(Gravity.CENTER);
        listsLayout.setPadding(dpUnit, dpUnit * 4, dpUnit, dpUnit);
        gradesScroll.addView(listsLayout);


        bottomLinear.addView(linearLayout4);
        bottomLinear.addView(layoutBtnsGrades);
        bottomLinear.addView(gradesScroll);

        buildViews();

        refreshGrades();
        // The switch listener is already attached in buildViews, so if the stored
        // gradeScaleEnabled differs from the switch's initial unchecked state, this call also
        // writes that same value back to the database.
        refreshScaleRows();
        refreshScaleRanges();

        int widthTV = (int) (250 * density);
        int heightTV = (int) (60 * density);




        // Each class gets a side-list entry whose tag is its position plus 2000; the shared
        // listener subtracts 2000 to recover the index and select that class.
        for (int i = 0; i < GlobalVar.classList.size(); ++i) {

            tvT[i] = new TextView(this);
            tvT[i].setId(i + 1000);
            tvT[i].setWidth(widthTV);
            tvT[i].setHeight(heightTV);
            tvT[i].setTextSize(15);
            tvT[i].setBackgroundResource(2131231019);
            tvT[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

            tvT[i].setText(GlobalVar.classList.get(i).name);
            tvT[i].setSingleLine(false);
            tvT[i].setMaxLines(2);

            // The tag holds the class position offset by 2000
            tvT[i].setTag(i + 2000);
            tvT[i].setPadding(dpUnit, 0, dpUnit, 0);

            tvT[i].setEllipsize(TextUtils.TruncateAt.END);
            tvT[i].setOnClickListener(listener);

            LinearLayout linearTitle = new LinearLayout(this);
            linearTitle.addView(tvT[i]);

            listsLayoutSlider.addView(linearTitle);

            LinearLayout linearSeparator = new LinearLayout(this);
            LayoutParams params =
                    new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            1);
            linearSeparator.setLayoutParams(params);
            linearSeparator.setBackgroundColor(ColorHelper.getColor(this, R.color.extra));

            listsLayoutSlider.addView(linearSeparator);

        }


        // Bottom-end overlay that holds the floating add button; its right padding is 5 dpUnits
        // above 720 dp and 3 below.
        layoutad = new LinearLayout(this);
        layoutad.setOrientation(LinearLayout.HORIZONTAL);
        layoutad.setGravity(Gravity.BOTTOM | Gravity.END);
        layoutad.setPadding(dpUnit, 0, 0, 0);

        if (widthDpi > 720)
            layoutad.setPadding(dpUnit, dpUnit, dpUnit * 5, dpUnit * 6);
        else
            layoutad.setPadding(dpUnit, dpUnit, dpUnit * 3, dpUnit * 6);
        LayoutParams flButtonsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flButtonsParams.setMargins(dpUnit * 2, dpUnit * 2, dpUnit * 2, dpUnit * 3);
        flButtonsParams.gravity = Gravity.BOTTOM;


        add = new FloatingActionButton(this);


        Drawable addDraw = getDrawable(R.drawable.add);

        add.setBackgroundTintList(ColorStateList.valueOf(ColorHelper.getColor(this, R.color.background_button)));
        addDraw.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        add.setImageDrawable(addDraw);
        add.setLayoutParams(flButtonsParams);

        // Passing the current list size as posit tells each dialog that a new entry is being
        // created. The limits of 30 grades and 50 scale entries match the row pools built in
        // buildViews, so every stored item has a row to show it.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (mode.equals("grades")) {
                    if (GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size() < 30) {
                        showCustomGradeDialog(GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size());

                    } else {
                        showAlert(getString(R.string.error), getString(R.string.maxgrades));
                    }
                } else {

                    if (GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.size() < 50) {
                        showScaleEntryDialog(GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.size());
                    } else {
                        showAlert(getString(R.string.error), getString(R.string.maxentries));
                    }

                }
            }
        });

        layoutad.addView(add);

        // The FrameLayout stacks layoutad on top of parentLayout, so the add button floats over
        // the scrolling list instead of taking its own space.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(parentLayout);
        frameLayout.addView(layoutad);

        setContentView(frameLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Hides the color-picker item each time the menu is prepared; refreshUi calls
        // invalidateOptionsMenu, which runs this again.
        menu.findItem(R.id.action_colorPicker).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int itemId = item.getItemId();
        // The home arrow closes the screen; the copy item opens copyFromClass's chooser.
        if (itemId == android.R.id.home) {

            finish();
        } else {
            if (itemId == R.id.action_copyFrom) {
                copyFromClass();
            } else if (itemId == R.id.action_colorPicker) {
                if (!pendingReload) reloadData();
                reloadData();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mode is saved; the lists themselves live in GlobalVar and are redrawn from it on
        // restore.
        outState.putString("mode", mode);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {

            // Assumes the saved mode is present, since onSaveInstanceState always stores it. If
            // check changes the selection, the toggle listener also redraws, before the explicit
            // refreshUi below.
            mode = savedInstanceState.getString("mode");
            if (mode.equals("grades")) toggleButton.check(1);
            else toggleButton.check(2);
            refreshUi();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Redraws on every start so the screen matches GlobalVar after returning from another
        // activity; tab highlighting only applies when the side list is shown.
        if (widthDpi >= 950) {
            highlightSelectedTab();
        }
        refreshUi();
    }


    public void copyFromClass() {

        // items holds the names of every class except the current one, and posit maps each dialog
        // row back to its classList index. For example, with three classes and current index 1,
        // items = [name0, name2] and posit = [0, 2].
        final String[] items = new String[GlobalVar.classList.size() - 1];
        final int[] posit = new int[GlobalVar.classList.size() - 1];

        int j = 0;
        for (int i = 0; i < GlobalVar.classList.size(); i++) {
            if (i != GlobalVar.settings.classIndex) {
                items[j] = GlobalVar.classList.get(i).name;
                posit[j] = i;
                j++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.copyFrom));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // In grades mode the source class's grades are appended to the current ones,
                // without removing anything and without re-sorting, and adding stops once the
                // current class reaches 30 grades.
                if (mode.equals("grades")) {
                    if (GlobalVar.classList.get(posit[which]).customGrades.size() > 0) {

                        final DatabaseReference ref =
                                database.getReference(
                                        "users/" + auth.getUid() + "/classList/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/customGrades");

                        for (int i = 0; i < GlobalVar.classList.get(posit[which]).customGrades.size(); ++i) {

                            if (GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size() < 30) {


                                // push().getKey() creates a unique child key on the client; the
                                // same key is written to the database and kept as the CustomGrade
                                // id, so later edits and deletes can address that node.
                                String key = ref.push().getKey();
                                Log.e("TAP4", key);
                                // In the database the label is stored as "title" and the value as
                                // "percent"; the dialogs and menus read and write the same field
                                // names.
                                ref.child(key + "/title").setValue(GlobalVar.classList.get(posit[which]).customGrades.get(i).label);

                                ref.child(key + "/percent").setValue(GlobalVar.classList.get(posit[which]).customGrades.get(i).percent);

                                CustomGrade grade = new CustomGrade(key, GlobalVar.classList.get(posit[which]).customGrades.get(i).label);
                                grade.percent = GlobalVar.classList.get(posit[which]).customGrades.get(i).percent;

                                GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.add(grade);
                            }
                        }

                        refreshUi();
                    } else {
                        showAlert(getString(R.string.error), getString(R.string.nocstsavail));
                        refreshUi();
                    }
                } else {


                    // In scale mode the current class's scale is replaced rather than merged: the
                    // whole gradeScale node is cleared and the in-memory list reset before the
                    // copy, and the loop stops adding at 30 entries.
                    if (GlobalVar.classList.get(posit[which]).gradeScale.size() > 0) {

                        final DatabaseReference ref =
                                database.getReference(
                                        "users/" + auth.getUid() + "/classList/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/gradeScale");

                        // Writing null removes the entire gradeScale node for the current class,
                        // so no old entries remain in the database alongside the copied ones.
                        ref.setValue(null);
                        GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale = new ArrayList<>();

                        for (int i = 0; i < GlobalVar.classList.get(posit[which]).gradeScale.size(); ++i) {

                            if (GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.size() < 30) {


                                String key = ref.push().getKey();

                                ref.child(key + "/title").setValue(GlobalVar.classList.get(posit[which]).gradeScale.get(i).label);

                                // The scale entry's minPercent is stored under "percent", the same
                                // field the scale dialog writes.
                                ref.child(key + "/percent").setValue(GlobalVar.classList.get(posit[which]).gradeScale.get(i).minPercent);

                                GradeScaleEntry entry = new GradeScaleEntry(key, GlobalVar.classList.get(posit[which]).gradeScale.get(i).label);
                                entry.minPercent = GlobalVar.classList.get(posit[which]).gradeScale.get(i).minPercent;

                                GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.add(entry);

                            }
                        }

                        refreshUi();
                    } else {
                        showAlert(getString(R.string.error), getString(R.string.nogdsavail));
                        refreshUi();
                    }
                }
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Formats a number string for display with the locale's separator style: '.' decimal with ','
     * grouping, or ',' decimal with '.' grouping. It shows up to 8 fraction digits, rounded
     * HALF_UP, with trailing zeros dropped. For example, "82.50" becomes "82.5", "90.0" becomes
     * "90", and "1234.5" under a ',' locale becomes "1.234,5". The input must use '.' because
     * BigDecimal parses it; input that is not a number returns "".
     */
    public String formatNumber(String num) {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        DecimalFormat format;
        if (decimalSeparator.equals(".")) {

            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            format = new DecimalFormat("###,###.###", symbols);
        } else {

            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            format = new DecimalFormat("###,###.###", symbols);
        }

        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(8);
        format.setParseBigDecimal(true);

        try {
            return format.format(new BigDecimal(num));

        } catch (NumberFormatException e1) {
            return "";
        }
    }

    /**
     * Shared by create and edit: posit equal to the current list size means a new grade, and any
     * smaller index edits that grade in place. The value field accepts whole numbers only, and an
     * existing percent is shown truncated, so 87.6 appears as "87".
     */
    public void showCustomGradeDialog(final int posit) {

        final boolean isNew;
        if (posit == GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size()) {
            isNew = true;
        } else {
            isNew = false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setTitle(getString(R.string.newcustomgrade));

        // Set up the input
        LinearLayout
                linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setPadding(dpUnit * 5, dpUnit, dpUnit * 5, dpUnit);


        LinearLayout
                linearLayout0 = new LinearLayout(this);
        linearLayout0.setOrientation(LinearLayout.VERTICAL);
        linearLayout0.setPadding(dpUnit * 5, dpUnit, dpUnit * 4, dpUnit);


        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setPadding(dpUnit, dpUnit, dpUnit, 0);


        TextInputLayout gradeNameLayout = new TextInputLayout(this);
        gradeNameLayout.setHint(getString(R.string.name));
        gradeNameLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

        final TextInputEditText gradeNameInput = new TextInputEditText(this);
        gradeNameInput.setId(View.generateViewId());
        gradeNameInput.setSingleLine(true);

        if (!isNew) {
            gradeNameInput.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(posit).label);
        }

        gradeNameInput.setWidth(100);
        gradeNameInput.setLines(1);
        gradeNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        gradeNameLayout.addView(gradeNameInput);
        linearLayout2.addView(gradeNameLayout);


        LinearLayout linearLayout3 = new LinearLayout(this);
        linearLayout3.setOrientation(LinearLayout.VERTICAL);
        linearLayout3.setPadding(dpUnit, dpUnit, dpUnit, 0);


        TextInputLayout gradeValueLayout = new TextInputLayout(this);
        gradeValueLayout.setHint(getString(R.string.Value));
        gradeValueLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

        final TextInputEditText gradeValueInput = new TextInputEditText(this);
        gradeValueInput.setSingleLine(true);
        gradeValueInput.setId(View.generateViewId());

        if (!isNew) {
            // The (int) cast drops the fraction, so saving without touching this field stores the
            // truncated value.
            gradeValueInput.setText("" + (int) GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(posit).percent);
        }

        gradeValueInput.setWidth(100);
        gradeValueInput.setLines(1);
        gradeValueInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);

        gradeValueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        gradeValueLayout.addView(gradeValueInput);
        linearLayout3.addView(gradeValueLayout);


        linearLayout0.addView(linearLayout2);
        linearLayout0.addView(linearLayout3);
        linearLayout1.addView(linearLayout0);

        builder.setView(linearLayout1);


        // Set up the buttons
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String title = gradeNameInput.getText().toString().replace("\n", "");
                // Commas and newlines are stripped from the value; if it still does not parse (for
                // example, when the field is empty), percent stays 0 and the grade is saved with
                // 0.
                String value = gradeValueInput.getText().toString().replace(",", "").replace("\n", "");

                double percent = 0;

                try {
                    Double.parseDouble(title);
                } catch (NumberFormatException nfe) {
                }

                try {
                    percent = Double.parseDouble(value);

                } catch (NumberFormatException nfe) {
                }

                // A new grade gets a fresh push key, and both fields are written under it before
                // it is appended. An edit overwrites title and percent at the existing grade's id,
                // so the database node and the list item stay paired.
                if (isNew) {

                    DatabaseReference refCat =
                            database.getReference(
                                    "users/" + auth.getUid() + "/classList/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/customGrades");


                    String key = refCat.push().getKey();

                    refCat.child(key + "/title").setValue(title);
                    refCat.child(key + "/percent").setValue(percent);

                    CustomGrade grade = new CustomGrade(key, title);
                    grade.percent = percent;
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.add(grade);

                } else {

                    DatabaseReference refCat = database.getReference("users/" + auth.getUid() + "/classList/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/customGrades/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(posit).id);

                    refCat.child("title").setValue(title);
                    refCat.child("percent").setValue(percent);

                    GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(posit).label = title;
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(posit).percent = percent;

                }


                // Sorts by percent, highest first, because the arguments are reversed in
                // Double.compare; for example, [60, 90, 75] becomes [90, 75, 60]. Row i always
                // displays list item i, so the order here is the on-screen order.
                GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.sort(new Comparator<CustomGrade>() {
                    @Override
                    public int compare(CustomGrade lhs, CustomGrade o2) {
                        int result = Double.compare(o2.percent, lhs.percent);


                        return result;
                    }
                });

                // Redraws the rows directly; the grades panel is already attached, so refreshUi is
                // not needed.
                refreshGradesView();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(gradeNameInput.getWindowToken(), 0);


            }
        });
        builder.setNegativeButton(getString(R.string.b4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(gradeNameInput.getWindowToken(), 0);
            }
        });

        AlertDialog alert11 = builder.create();

        // Adjust-resize lets the dialog shrink above the soft keyboard instead of being covered by
        // it.
        alert11.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        alert11.show();
        gradeNameInput.requestFocus();
    }

    /**
     * posit equal to the scale size creates an entry; a smaller index edits that entry, pre-filled
     * with its label and its minPercent in the locale's format, for example 82.5 shown as "82,5"
     * under a ',' locale.
     */
    public void showScaleEntryDialog(final int posit) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.newscaleetntry));

        LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setPadding(dpUnit * 3, dpUnit, dpUnit * 3, dpUnit);

        // Set up the input
        final EditText gradeNameInput = new EditText(this);
        gradeNameInput.setSingleLine(true);
        gradeNameInput.setHint(getString(R.string.name));
        if (posit != GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.size()) {
            gradeNameInput.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(posit).label);
        }
        gradeNameInput.setWidth(100);
        gradeNameInput.setLines(1);
        gradeNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        linearLayout1.addView(gradeNameInput);

        final EditText gradeValueInput = new EditText(this);
        gradeValueInput.setSingleLine(true);
        gradeValueInput.setHint(getString(R.string.id58));


        if (posit != GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.size()) {
            gradeValueInput.setText(formatNumber("" + GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(posit).minPercent));
        }


        gradeValueInput.setWidth(100);
        gradeValueInput.setLines(1);
        gradeValueInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        gradeValueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        String defaultKeyboard=Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
            // The keyboard is chosen by checking the default input method's id. When that id does
            // not contain the listed package, the field only accepts '-', digits and the locale's
            // decimal separator. When it does contain it and the locale uses ',', a watcher
            // rewrites dots instead.
            if (!defaultKeyboard.contains("com.sec.android.inputmethod")) {
                gradeValueInput.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + decimalFormatSymbols.getDecimalSeparator()));
            } else {
                String decimalsep = String.valueOf(decimalFormatSymbols.getDecimalSeparator());
                if (decimalsep.equals(",")) {
                    // Samsung keyboards may only offer '.', so it is swapped for the locale's ','
                    gradeValueInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count)
                        {
                            String n = gradeValueInput.getText().toString();
                            // If a ',' is already present, a newly typed trailing '.' is dropped,
                            // so "8,2." becomes "8,2". Otherwise every '.' becomes ',', so "82."
                            // becomes "82,". Calling setText here re-enters the watcher, and the
                            // second pass finds no '.' and changes nothing, which ends the
                            // recursion.
                            if (n.endsWith(".") && n.contains(",")){
                                String result = n.replace(".","");
                                gradeValueInput.setText(result.replace(".",","));
                                gradeValueInput.setSelection(result.length());
                            } else if (n.contains(".")) {
                                gradeValueInput.setText(n.replace(".",","));
                                gradeValueInput.setSelection(n.length());
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable s) { }
                    });
                }
            }

        if (posit < 50)
            linearLayout1.addView(gradeValueInput);

        builder.setView(linearLayout1);


        // Set up the buttons
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Commas and newlines are removed from the label, so a label such as "A,1" is
                // saved as "A1".
                String title = gradeNameInput.getText().toString().replace(",", "").replace("\n", "");
                String value = gradeValueInput.getText().toString();

                // Any separator other than "." shows as "," (formatNumber), so "," is turned into
                // "." because Double.parseDouble accepts only ".", e.g. "82,5" becomes 82.5.
                if (!decimalSeparator.equals(".")) value = value.replace(",", ".");
                // If parsing fails (an empty field, "-", or "1,2,3", which becomes "1.2.3"),
                // control jumps to the catch, nothing is saved, and an error alert is shown.
                value = value.replace("\n", "");


                try {
                    double percent = Double.parseDouble(value);


                    final DatabaseReference refCat =
                            database.getReference(
                                    "users/" + auth.getUid() + "/classList/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/gradeScale");


                    // A new entry is appended in memory first and then written under a fresh push
                    // key. An edit updates the existing object and rewrites both fields at its
                    // stored id.
                    if (posit == GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.size()) {

                        String key = refCat.push().getKey();

                        GradeScaleEntry entry = new GradeScaleEntry(key, title);
                        entry.minPercent = percent;
                        GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.add(entry);

                        refCat.child(key + "/title").setValue(title);
                        refCat.child(key + "/percent").setValue(percent);

                    } else {
                        GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(posit).label = title;
                        GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(posit).minPercent = percent;

                        String key = GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(posit).id;

                        refCat.child(key + "/title").setValue(title);
                        refCat.child(key + "/percent").setValue(percent);

                    }

                    // Keeps the scale sorted by minPercent, highest first, which
                    // refreshScaleRanges relies on when it uses each row's predecessor as the
                    // upper bound.
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.sort(new Comparator<GradeScaleEntry>() {
                        @Override
                        public int compare(GradeScaleEntry lhs, GradeScaleEntry o2) {
                            return Double.compare(o2.minPercent, lhs.minPercent);
                        }
                    });

                    // Only visibility and range texts are redrawn, so the switch is not touched
                    // and no gradeScaleEnabled write happens.
                    refreshScaleVisibility();
                    refreshScaleRanges();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(gradeNameInput.getWindowToken(), 0);


                } catch (Exception x) {

                    showAlert(getString(R.string.error), getString(R.string.id59));

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(gradeNameInput.getWindowToken(), 0);


                }
            }


        });

        builder.setNegativeButton(getString(R.string.b4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(gradeNameInput.getWindowToken(), 0);

            }
        });

        AlertDialog alert11 = builder.create();
        alert11.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        alert11.show();
        gradeNameInput.requestFocus();


    }

    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are set to position + 2000 in onCreate, so subtracting 2000 gives the class
            // index; the tvT ids are not used here.
            int id = (Integer) v.getTag() - 2000;

            GlobalVar.settings.classIndex = id;

            // Redraws the lists for the newly selected class before updating the title and the tab
            // highlight.
            refreshUi();
            classNameView.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);
            highlightSelectedTab();
        }
    };

    /**
     * Resets every side-list entry to a transparent filter, normal typeface and normal text color,
     * then marks only the selected class as bold white on the accent color. Requires one tvT entry
     * per class and a valid classIndex.
     */
    public void highlightSelectedTab() {

        for (int i = 0; i < GlobalVar.classList.size(); ++i) {
            tvT[i].getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
            tvT[i].setTypeface(null, Typeface.NORMAL);
            tvT[i].setTextColor(ColorHelper.getColor(this, R.color.text));
        }
        tvT[GlobalVar.settings.classIndex].getBackground().setColorFilter(ColorHelper.getColor(this, R.color.button_deletAll), PorterDuff.Mode.MULTIPLY);
        tvT[GlobalVar.settings.classIndex].setTextColor(Color.WHITE);
        tvT[GlobalVar.settings.classIndex].setTypeface(null, Typeface.BOLD);
    }

    /**
     * Menu item ids are class indices, so a selection maps straight to
     * GlobalVar.settings.classIndex.
     */
    public void showClassList(View view) {

        PopupMenu popup = new PopupMenu(this, view);

        for (int i = 0; i < GlobalVar.classList.size(); ++i) {
            popup
                    .getMenu()
                    .add(
                            Menu.NONE,
                            i,
                            Menu.NONE,
                            GlobalVar.classList.get(i).name);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {


                // No tab highlight is needed here because this popup is only wired up below 950
                // dp, where the side list is not shown.
                GlobalVar.settings.classIndex = item.getItemId();
                refreshUi();

                classNameView.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);

                return true;
            }
        });

        popup.show();
    }


    /**
     * Item id 0 stores pointsEnabled = true and id 1 stores false, in memory and under the class
     * node; refreshUi then updates the label from that flag.
     */
    public void showGradeSystemMenu(View view) {

        PopupMenu popup = new PopupMenu(this, view);
        popup
                .getMenu()
                .add(
                        Menu.NONE,
                        0,
                        Menu.NONE,
                        getString(R.string.GradesPoints));
        popup
                .getMenu()
                .add(
                        Menu.NONE,
                        1,
                        Menu.NONE,
                        getString(R.string.percent));

        popup
                .setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                if (item.getItemId() == 0) {
                                    GlobalVar.classList.get(GlobalVar.settings.classIndex).pointsEnabled = true;
                                } else {
                                    GlobalVar.classList.get(GlobalVar.settings.classIndex).pointsEnabled = false;
                                }


                                database
                                        .getReference(
                                                "users/" + auth.getUid() + "/classList/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id)
                                        .child("pointsEnabled")
                                        .setValue(GlobalVar.classList.get(GlobalVar.settings.classIndex).pointsEnabled);



                                refreshUi();

                                return true;
                            }
                        });

        popup.show();
    }


    /**
     * posit is the row index, which equals the list index because every refresh binds row i to
     * grade i. Edit opens the dialog in edit mode; Delete removes the database node at the grade's
     * id first, since that id is read from the list before the item is dropped.
     */
    public void showGradeMenu(View view, final int posit) {

        PopupMenu popup = new PopupMenu(this, view);


        String[] gradeText = new String[2];
        gradeText[0] = getString(R.string.Edit);
        gradeText[1] = getString(R.string.Delete);

        for (int i = 0; i < gradeText.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, gradeText[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    showCustomGradeDialog(posit);

                }


                if (item.getItemId() == 1) {

                    // The grade's id must be read before remove(posit), which is why the database
                    // deletion comes first.
                    database
                            .getReference(
                                    "users/" + auth.getUid() + "/classList/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/customGrades/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(posit).id)
                            .removeValue();

                    GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.remove(posit);
                    refreshGradesView();

                }


                return true;
            }
        });

        popup.show();
    }

    /**
     * Works like showGradeMenu but for scale entries; deleting writes null at the entry's id,
     * which removes that node, and then calls refreshUi so numbering and ranges are rebuilt.
     */
    public void showScaleMenu(View view, final int posit) {

        PopupMenu popup = new PopupMenu(this, view);


        String[] scaleText = new String[2];
        scaleText[0] = getString(R.string.Edit);
        scaleText[1] = getString(R.string.Delete);
        for (int i = 0; i < scaleText.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, scaleText[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    showScaleEntryDialog(posit);
                }




                if (item.getItemId() == 1) {

                    database
                            .getReference(
                                    "users/" + auth.getUid() + "/classList/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/gradeScale")
                            .child(GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(posit).id)
                            .setValue(null);


                    GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.remove(posit);


                    refreshUi();

                }


                return true;
            }
        });

        popup.show();
    }

    /**
     * Binds grade i to row i and shows it, hiding the remaining rows; percents are truncated for
     * display, so 92.7 shows as "92%". Only the first 30 grades can ever appear.
     */
    public void refreshGrades() {

        for (int i = 0; i < 30; i++) {
            if (i < GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size()) {
                gradeRow[i].setVisibility(View.VISIBLE);

                String name = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label;

                gradeName[i].setText(name);

                gradePercent[i].setText((int) GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).percent + "%");


            } else {
                gradeRow[i].setVisibility(View.GONE);

            }
        }
    }

    /**
     * Also syncs the enable switch; because its listener is attached, a change of state here
     * writes gradeScaleEnabled back to the database.
     */
    public void refreshScaleRows() {
        gradeScaleSwitch.setChecked(GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled);

        for (int i = 0; i < 50; i++) {
            if (i < GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.size()) {
                scaleRow[i].setVisibility(View.VISIBLE);

            } else {
                scaleRow[i].setVisibility(View.GONE);

            }
        }
    }


    /**
     * The OK handler does nothing; the dialog closes because a button click dismisses an
     * AlertDialog.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {


                    }
                });


        builder.show();
    }


    public void reloadData() {
    }

    /**
     * Performs the same row binding as refreshGrades; used after a grade is saved or deleted.
     */
    public void refreshGradesView() {

        for (int i = 0; i < 30; i++) {
            if (i < GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size()) {
                gradeRow[i].setVisibility(View.VISIBLE);

                String name = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label;

                gradeName[i].setText(name);

                gradePercent[i].setText((int) GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).percent + "%");


            } else {
                gradeRow[i].setVisibility(View.GONE);

            }
        }
    }

    /**
     * Builds each row's range text from the sorted scale. Row 0 has no upper bound, and row i is
     * bounded above by row i-1's minimum. For example, with [A 90, B 80], row 0 reads "90%  ≤  A
     * ≤  ∞  " and row 1 reads "80% ≤ B < 90%". Hidden rows past the list size keep their old text.
     */
    public void refreshScaleRanges() {

        if (GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.size() > 0) {

            scaleName[0].setText(formatNumber(("" + GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(0).minPercent)) + "%  ≤  " + GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(0).label + "  ≤  ∞  ");
        }

        for (int i = 1; i < GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.size(); i++) {
            scaleName[i].setText(formatNumber(("" + GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(i).minPercent)) + "% ≤ " + GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(i).label + " < " + formatNumber(("" + GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(i - 1).minPercent)) + "%");
            // A row keeps the normal color only when its minimum is strictly below the previous
            // one; equal minimums, such as two entries at 90, are also shown in red.
            double lastGradePercent = GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(i - 1).minPercent;
            // Entries out of descending order are shown in red
            if (!(GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.get(i).minPercent >= lastGradePercent)) {
                scaleName[i].setTextColor(ColorHelper.getColor(this, R.color.text));
            } else scaleName[i].setTextColor(Color.RED);
        }
    }

    /**
     * The same visibility loop as refreshScaleRows, without touching the switch, so it never
     * triggers a database write.
     */
    public void refreshScaleVisibility() {
        for (int i = 0; i < 50; i++) {
            if (i < GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScale.size()) {
                scaleRow[i].setVisibility(View.VISIBLE);

            } else {
                scaleRow[i].setVisibility(View.GONE);

            }

        }
    }

    /**
     * The panels are built once in buildViews; removeAllViews only detaches the current one, so
     * either panel can be re-added here without being rebuilt. invalidateOptionsMenu makes
     * onPrepareOptionsMenu run again.
     */
    public void refreshUi() {

        listsLayout.removeAllViews();
        if (GlobalVar.classList.get(GlobalVar.settings.classIndex).pointsEnabled) {
            gradeSystemTextView.setText(getString(R.string.GradesPoints));
        } else {
            gradeSystemTextView.setText(getString(R.string.percent));
        }

        if (mode.equals("grades")) {
            refreshGrades();
            listsLayout.addView(gradesLayout);
        } else {
            refreshScaleRows();
            refreshScaleRanges();
            listsLayout.addView(scaleLayout);
        }

        add.show();
        invalidateOptionsMenu();
    }

    /**
     * Creates both panels and all row views once, and wires every row's menu icon to its fixed
     * index. The refresh methods depend on these arrays being filled before they run.
     */
    public void buildViews() {

        gradesLayout = new LinearLayout(this);
        gradesLayout.setOrientation(LinearLayout.VERTICAL);
        gradesLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The bottom padding of 12 dpUnits leaves space under the last row, where the floating add
        // button sits.
        gradesLayout.setPadding(0, 0, 0, dpUnit * 12);


        int gradeNameWidth = (int) (140 * density);
        int gradePercentWidth = (int) (60 * density);

        for (int i = 0; i < 30; i++) {
            gradeRow[i] = new LinearLayout(this);
            gradeRow[i].setGravity(Gravity.CENTER);
            gradeRow[i].setBackgroundResource(R.drawable.item);

            gradeInfo[i] = new LinearLayout(this);
            gradeInfo[i].setOrientation(LinearLayout.HORIZONTAL);
            gradeInfo[i].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            gradeInfo[i].setGravity(Gravity.CENTER);

            gradeName[i] = new TextView(this);
            gradeName[i].setWidth((int) gradeNameWidth);

            gradeName[i].setTextSize(textSize);
            gradeName[i].setSingleLine(false);
            gradeName[i].setTextColor(ColorHelper.getColor(this, R.color.text));
            gradeName[i].setPadding(dpUnit, dpUnit * 2, dpUnit, dpUnit * 2);


            gradePercent[i] = new TextView(this);

            gradePercent[i].setPadding(dpUnit, dpUnit * 2, dpUnit, dpUnit * 2);

            gradePercent[i].setWidth((int) gradePercentWidth);
            gradePercent[i].setTextSize(textSize);
            gradePercent[i].setTextColor(ColorHelper.getColor(this, R.color.text));
            gradePercent[i].setGravity(Gravity.CENTER);

            gradeEdit[i] = new ImageView(this);
            gradeEdit[i].setImageResource(R.drawable.dotsver);
            gradeEdit[i].setPadding(dpUnit, dpUnit, dpUnit, dpUnit);
            gradeEdit[i].setBackgroundResource(typedValue.resourceId);

            gradeEdit[i].setColorFilter(ColorHelper.getColor(this, R.color.button_deletAll), PorterDuff.Mode.MULTIPLY);
            // The row index is captured, not a list item, so the menu always acts on whatever
            // grade is at that position when it is tapped.
            final int pos = i;
            gradeEdit[i].setOnClickListener(new View.OnClickListener() {

                public void onClick(final View view) {

                    showGradeMenu(gradeEdit[pos], pos);
                }

            });

            gradeInfo[i].addView(gradeName[i]);

            gradeInfo[i].addView(gradePercent[i]);

            gradeInfo[i].addView(gradeEdit[i]);

            gradeRow[i].addView(gradeInfo[i]);

            gradesLayout.addView(gradeRow[i]);

        }

        scaleLayout = new LinearLayout(this);
        scaleLayout.setOrientation(LinearLayout.VERTICAL);
        scaleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scaleLayout.setPadding(0, 0, 0, dpUnit * 12);

        LinearLayout gradeScaleSwitchLayout = new LinearLayout(this);
        gradeScaleSwitchLayout.setOrientation(LinearLayout.HORIZONTAL);
        gradeScaleSwitchLayout.setGravity(Gravity.CENTER);

        // Adding 0.5 rounds to the nearest pixel instead of truncating; at density 1.5 this gives
        // 68 px instead of 67.
        int dpAsPixels = (int) (45F * density + 0.5f);


        gradeScaleSwitch = new SwitchCompat(this);
        gradeScaleSwitch.setMinHeight(dpAsPixels);
        gradeScaleSwitch.setTextSize(textSize + 2);

        // Every state change, including programmatic setChecked calls from refreshScaleRows,
        // updates gradeScaleEnabled in memory and in the database.
        gradeScaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DatabaseReference refCustomGradesFirstRow =
                        database.getReference("users/" + auth.getUid() + "/classList/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/gradeScaleEnabled");


                if (isChecked) {

                    GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled = true;
                    refCustomGradesFirstRow.setValue(true);

                } else {
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled = false;
                    refCustomGradesFirstRow.setValue(false);

                }


            }


        });

        TextView graceScaleTv = new TextView(this);
        graceScaleTv.setText(getString(R.string.enableGradeScale));
        graceScaleTv.setTextColor(ColorHelper.getColor(this, R.color.text));

        graceScaleTv.setPadding(dpUnit, dpUnit * 3, dpUnit, dpUnit * 4);
        graceScaleTv.setTextSize(18);
        gradeScaleSwitchLayout.addView(graceScaleTv);
        gradeScaleSwitchLayout.addView(gradeScaleSwitch);
        scaleLayout.addView(gradeScaleSwitchLayout);


        int scaleIndexWidth = (int) (40 * density);

        gradeScaleLowTitle = new TextView(this);
        gradeScaleLowTitle.setText(getString(R.string.highestfirst));
        gradeScaleLowTitle.setTextSize(textSize + 2);
        gradeScaleLowTitle.setTextColor(ColorHelper.getColor(this, R.color.titleText));
        // The first header is as wide as the number column plus 100 dp (plus 2 px), so the two
        // headers sit above the row content.
        gradeScaleLowTitle.setWidth((int) ((100 * density)) + scaleIndexWidth + 2);
        gradeScaleLowTitle.setGravity(Gravity.CENTER);
        gradeScaleLowTitle.setTypeface(null, Typeface.BOLD);

        gradeScaleHighTitle = new TextView(this);
        gradeScaleHighTitle.setText(getString(R.string.letter));
        gradeScaleHighTitle.setTextSize(textSize + 2);
        gradeScaleHighTitle.setTextColor(ColorHelper.getColor(this, R.color.titleText));
        gradeScaleHighTitle.setWidth((int) ((100 * density)));
        gradeScaleHighTitle.setGravity(Gravity.CENTER);
        gradeScaleHighTitle.setTypeface(null, Typeface.BOLD);


        LinearLayout gradeScaleLayoutTitles = new LinearLayout(this);
        gradeScaleLayoutTitles.setOrientation(LinearLayout.HORIZONTAL);
        gradeScaleLayoutTitles.setGravity(Gravity.CENTER);

        gradeScaleLayoutTitles.addView(gradeScaleLowTitle);
        gradeScaleLayoutTitles.addView(gradeScaleHighTitle);

        scaleLayout.addView(gradeScaleLayoutTitles);

        int weightScaleS = (int) (240 * density);

        for (int i = 0; i < 50; i++) {
            scaleRow[i] = new LinearLayout(this);
            scaleRow[i].setGravity(Gravity.CENTER);
            scaleRow[i].setBackgroundResource(R.drawable.item);

            scaleInfo[i] = new LinearLayout(this);
            scaleInfo[i].setOrientation(LinearLayout.HORIZONTAL);

            scaleInfo[i].setGravity(Gravity.CENTER);
            scaleInfo[i].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            scaleNumber[i] = new TextView(this);
            // Row labels are fixed position numbers such as " 1." and are never rewritten, so they
            // always match the row's index in the sorted scale.
            scaleNumber[i].setText(" " + (i + 1) + ".");

            scaleNumber[i].setTextSize(textSize - 2);
            scaleNumber[i].setWidth(scaleIndexWidth);
            scaleNumber[i].setTextColor(ColorHelper.getColor(this, R.color.text));
            scaleNumber[i].setGravity(Gravity.CENTER);

            scaleName[i] = new TextView(this);
            scaleName[i].setPadding(dpUnit, dpUnit * 2, dpUnit, dpUnit * 2);

            scaleName[i].setWidth((int) weightScaleS);
            scaleName[i].setTextSize(textSize);
            scaleName[i].setTextColor(ColorHelper.getColor(this, R.color.text));
            scaleName[i].setGravity(Gravity.CENTER);

            scaleEdit[i] = new ImageView(this);
            scaleEdit[i].setImageResource(R.drawable.dotsver);
            scaleEdit[i].setPadding(dpUnit, dpUnit, dpUnit, dpUnit);
            scaleEdit[i].setBackgroundResource(typedValue.resourceId);

            scaleEdit[i].setColorFilter(ColorHelper.getColor(this, R.color.button_deletAll), PorterDuff.Mode.MULTIPLY);

            final int pos = i;
            scaleEdit[i].setOnClickListener(new View.OnClickListener() {

                public void onClick(final View view) {

                    showScaleMenu(scaleEdit[pos], pos);

                }

            });


            scaleInfo[i].addView(scaleNumber[i]);

            scaleInfo[i].addView(scaleName[i]);

            scaleInfo[i].addView(scaleEdit[i]);

            scaleRow[i].addView(scaleInfo[i]);


            scaleLayout.addView(scaleRow[i]);

        }

        // A trailing spacer 10 dpUnits tall, added after the 50 scale rows.
        TextView extra = new TextView(this);
        extra.setHeight(dpUnit * 10);
        scaleLayout.addView(extra);
    }
}
