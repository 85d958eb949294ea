/*
 * Builds, in code, a form screen that either creates a new assignment or edits one already in
 * globals.assignmentList; the boolean "assignmentFirst" extra picks the mode. onCreate reads the
 * starting values from the launching intent and the shared globals, builds every view, and wires
 * listeners. Pop-up menus, dialogs and a Material date picker update the fields date, category,
 * attachLinkStr, attendanceInt and the copy arrays, and onSaveInstanceState and
 * onRestoreInstanceState carry them across recreation. saveAssignment validates the form, updates
 * the in-memory list and writes to Firebase Realtime Database under the signed-in user's current
 * class, then finishes with RESULT_OK. A new assignment can also mark absent students and be
 * copied to other classes.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import app.model.Assignment;
import app.model.ClassroomData;

/**
 * Each piece of form state lives twice, once in a view and once in a field. Any code that changes
 * one must also change the other, because saveAssignment reads the fields for date, category and
 * link but reads the views for title, description and points.
 */
public class EditAssignment extends AppCompatActivity {


    public EditText assignmentTitleET;
    public EditText assignmentDescriptionET;
    public EditText maxPointsET;
    public TextView dueDateTV;
    public String assignmentTitleStr = "";
    public String assignmentDescriptionStr = "";
    public TextView categoryTV;

    /**
     * Index into globals.assignmentList of the assignment being edited. It is read only when
     * isNewAssignment is false.
     */
    public int assignmentInt;
    public int maxPoints;
    public float scale;
    public GlobalVar globals = GlobalVar.getInstance();
    public LinearLayout copyPanel;
    public TextView pickCopyClassTV;
    public boolean isNewAssignment;

    public boolean[] varParamBoolean;

    public FirebaseDatabase database;
    public FirebaseAuth auth;

    public int[] varParamInt;
    public String category;
    public int screenHeight, screenWidth;
    /**
     * Due date as epoch milliseconds. It stays in milliseconds here and in globals.assignmentList,
     * and is divided by 1000 only when written to the database.
     */
    public Long date;

    public ImageView attachLinkIV2;
    public TextView attachLinkTV;
    public ImageView attachLinkIV;
    public LinearLayout attendanceLayout;
    public TextView attendanceDateTV;
    public int baseTextSize;
    public String decimalSeparatorStr;

    public String attachLinkStr = "";

    public Calendar calendar;
    public CheckBox attendanceDateCB;
    /**
     * Passed to getSharedPreferences as the mode; 0 is Context.MODE_PRIVATE.
     */
    public int prefsMode = 0;
    public String deviceType;
    /**
     * Index into globals.attendanceList of the date whose absences are copied into a new
     * assignment, or -1 for none.
     */
    public int attendanceInt = -1;
    public int screenWidthDp;
    /**
     * True while the help overlay added by showHelpOverlay is showing, so the help menu item hides
     * it instead of adding another one.
     */
    public boolean copyPanelVisible;
    public int listInt = 0;
    /**
     * Base padding unit in pixels, set in onCreate to 5 dp times the screen density passed in as
     * "scale".
     */
    public int spacer;

    public SharedPreferences userSettings;
    public SharedPreferences.Editor userSettingsEditor;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EdgeToEdge is enabled before super.onCreate so the window draws behind the system bars.
        // The toolbar insets listener below then pushes the toolbar under the status bar.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        EditAssignment pageActivity = EditAssignment.this;

        // On API 33 and later the platform back dispatcher is used, and on older releases the
        // AndroidX one. Either way a back gesture only opens the discard dialog and never closes
        // the screen by itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            handleBack();
                        }
                    });
        } else {
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    handleBack();
                }
            };
            getOnBackPressedDispatcher().addCallback(EditAssignment.this, callback);
        }

        // Resolves the theme's selectable-item background once. The clickable text rows reuse its
        // resource id to get the standard touch ripple.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        userSettings = getSharedPreferences("UserDB", prefsMode);
        userSettingsEditor = userSettings.edit();

        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        calendar = Calendar.getInstance();


        // Both arrays have one slot per class other than the current one. Slot i of
        // varParamBoolean says whether to copy into that class, and slot i of varParamInt holds
        // that class's index in globals.classList. The booleans start all false, so nothing is
        // copied unless the copy dialog sets them or saved state restores them.
        varParamBoolean = new boolean[globals.classList.size()-1];
        varParamInt = new int[globals.classList.size() - 1];
        
        Bundle bigBundle = getIntent().getExtras();
        // The extras must be present: getExtras() is dereferenced directly, and "scale" feeds
        // every pixel size computed below.
        isNewAssignment = bigBundle.getBoolean("assignmentFirst");
        assignmentInt = bigBundle.getInt("currentAssignment");
        scale = bigBundle.getFloat("scale");
        baseTextSize = 14;
        deviceType = bigBundle.getString("deviceType");
        spacer = (int) (scale * 5);

        DecimalFormatSymbols formatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // The user's "dseparator" setting wins; if it is unset, the current locale's decimal
        // separator is used as a one-character string.
        decimalSeparatorStr = userSettings.getString("dseparator", "" + formatSymbols.getDecimalSeparator());

        if (isNewAssignment) {
            assignmentTitleStr = "";
            assignmentDescriptionStr = "";
            category = "";
            date = System.currentTimeMillis();
            maxPoints = 0;
            attachLinkStr = "";

        } else {
            // An existing assignment is read from globals.assignmentList at the index passed in as
            // "currentAssignment". Its date is held in milliseconds.
            assignmentTitleStr = globals.assignmentList.get(assignmentInt).title;
            assignmentDescriptionStr = globals.assignmentList.get(assignmentInt).details;
            category = globals.assignmentList.get(assignmentInt).category;
            // The stored maxPoints is cast to double and then truncated to int, so a stored 9.5
            // shows as 9 in the points field.
            maxPoints = (int) (double) globals.assignmentList.get(assignmentInt).maxPoints;
            date = globals.assignmentList.get(assignmentInt).date.longValue();
            attachLinkStr = globals.assignmentList.get(assignmentInt).link;

        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Converts the pixel width to dp so the layout thresholds below do not depend on density.
        // For example, 1080 px at scale 3 gives 360 dp.
        screenWidthDp = (int) (screenWidth / scale);

        ScrollView assignmentsSV = new ScrollView(this);
        assignmentsSV.setScrollbarFadingEnabled(false);

        int margin1 = (int) (5 * scale);


        LinearLayout pageLayout = new LinearLayout(pageActivity);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        pageLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // On screens wider than 450 dp the form is centred as a 400 dp column by padding both
        // sides by half the leftover width. At scale 2 and 1600 px wide, newwidth is 1600 - 800 =
        // 800 and each side gets 400 px.
        int newwidth = (int) (screenWidth -(400*scale));
        int spacing = newwidth / 2;
        if (screenWidthDp > 450) {
            pageLayout.setPadding(spacing, 0,spacing,0);
        }

        LinearLayout topLayout = new LinearLayout(pageActivity);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setGravity(Gravity.TOP);
        topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbarColor));


        Toolbar actionbar = new Toolbar(pageActivity);
        setSupportActionBar(actionbar);
        actionbar.setBackgroundColor(ContextCompat.getColor(this,R.color.toolbarColor));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewCompat.setOnApplyWindowInsetsListener(actionbar, (v,insets) -> {
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            Log.e("TAP4", statusBarInsets.top + "");

            Insets navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            Log.e("TAP4", navigationBarInsets.bottom + "");

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = statusBarInsets.top;
            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });

        if (!isNewAssignment) {
            getSupportActionBar().setTitle(getString(R.string.edit_assignemnt));
        } else {
            getSupportActionBar().setTitle(getString(R.string.new_assignment));
        }

        topLayout.addView(actionbar);
        topLayout.addView(assignmentsSV);


        int heightInt = (int) (5 * scale);
        TextView blankSpace = new TextView(this);
        blankSpace.setHeight(heightInt);
        blankSpace.setText(" ");


        TextView blankSpace2 = new TextView(this);
        blankSpace2.setHeight(heightInt);
        blankSpace2.setText(" ");

        int widthInt1 = (int) (400 * scale);
        int widthInt = widthInt1;
        // Below 450 dp the fields take the screen width minus 70 dp. At scale 3 and 1080 px this
        // gives (int)(1080 - 210 + 0.5) = 870 px instead of the fixed 400 dp (1200 px), which
        // would not fit.
        if (screenWidthDp < 450) {
            widthInt = (int) ((screenWidth) - (70*scale) + 0.5f);
        }

        int padUnit = (int) (3 * scale);


        // The attendance block is a label above a row of icon, checkbox and chosen date. The
        // checkbox gates whether saveAssignment applies absences at all.
        attendanceLayout = new LinearLayout(pageActivity);
        attendanceLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout attendanceDate2 = new LinearLayout(pageActivity);
        attendanceDate2.setOrientation(LinearLayout.HORIZONTAL);

        TextView attendanceDate2TV = new TextView(pageActivity);
        attendanceDate2TV.setText(getString(R.string.remove_absent_students));
        int padding = spacer;
        attendanceDate2TV.setPadding(padding*10,padding*2,0,0);

        attendanceDate2.setGravity(Gravity.CENTER);
        attendanceDate2.setPadding(2*padUnit,padUnit,2*padUnit,2 * padUnit);

        ImageView attendanceIV = new ImageView(pageActivity);
        attendanceIV.setImageResource(R.drawable.scan_camera_icon);
        attendanceIV.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        attendanceIV.setPadding(margin1, margin1,2*margin1, margin1);


        attendanceDateCB = new CheckBox(pageActivity);

        attendanceDateTV = new TextView(pageActivity);
        attendanceDateTV.setPadding(spacer,spacer, spacer, spacer);
        attendanceDateTV.setWidth(widthInt);
        attendanceDateTV.setTextColor(ContextCompat.getColor(this,R.color.teal_theme));
        attendanceDateTV.setTextSize(baseTextSize + 2);
        attendanceDateTV.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        attendanceDateTV.setBackgroundResource(outValue.resourceId);
        // Tapping the date text opens a menu of every date in globals.attendanceList. Choosing one
        // ticks the checkbox and sets attendanceInt.
        attendanceDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAttendanceDate(attendanceDateTV);
            }
        });

        attendanceDate2.addView(attendanceIV);
        attendanceDate2.addView(attendanceDateCB);
        attendanceDate2.addView(attendanceDateTV);
        attendanceLayout.addView(attendanceDate2TV);
        attendanceLayout.addView(attendanceDate2);




        LinearLayout assignmentTitle = new LinearLayout(pageActivity);
        assignmentTitle.setOrientation(LinearLayout.HORIZONTAL);
        assignmentTitle.setGravity(Gravity.CENTER);

        assignmentTitle.setPadding(2*padUnit,3*padUnit,2*padUnit,2 * padUnit);

        ImageView title = new ImageView(pageActivity);
        title.setImageResource(R.drawable.title);
        title.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        title.setPadding(margin1, margin1,4*margin1, margin1);


        assignmentTitleET = new EditText(pageActivity);
        assignmentTitleET.setHint(getString(R.string.assignment_title));
        assignmentTitleET.setTextSize(baseTextSize + 2);
        assignmentTitleET.setWidth(widthInt);
        assignmentTitleET.setText(assignmentTitleStr);
        assignmentTitleET.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Single-line and sentence-capitalised, so Enter does not add a newline to the title that
        // saveAssignment reads.
        assignmentTitleET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        assignmentTitleET.setSingleLine(true);

        assignmentTitle.addView(title);
        assignmentTitle.addView(assignmentTitleET);

        LinearLayout assignmentDescription = new LinearLayout(pageActivity);
        assignmentDescription.setOrientation(LinearLayout.HORIZONTAL);
        assignmentDescription.setGravity(Gravity.CENTER);
        assignmentDescription.setPadding(2*padUnit,3*padUnit,2*padUnit,2 * padUnit);

        ImageView assignmentDescriptionIV = new ImageView(pageActivity);
        assignmentDescriptionIV.setImageResource(R.drawable.ic_subject_black_24dp);
        assignmentDescriptionIV.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        assignmentDescriptionIV.setPadding(margin1, margin1,4*margin1, margin1);

        assignmentDescriptionET = new EditText(pageActivity);
        assignmentDescriptionET.setHint(getString(R.string.assignment_description));
        assignmentDescriptionET.setTextSize(baseTextSize + 2);
        assignmentDescriptionET.setWidth(widthInt);
        assignmentDescriptionET.setText(assignmentDescriptionStr);
        assignmentDescriptionET.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        assignmentDescriptionET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        assignmentDescriptionET.setSingleLine(false);
        assignmentDescriptionET.setMaxLines(3);

        assignmentDescription.addView(assignmentDescriptionIV);
        assignmentDescription.addView(assignmentDescriptionET);



        LinearLayout attachLinkLayout = new LinearLayout(pageActivity);
        attachLinkLayout.setOrientation(LinearLayout.HORIZONTAL);
        attachLinkLayout.setGravity(Gravity.START);
        attachLinkLayout.setPadding(2*padUnit,3*padUnit,2*padUnit,2 * padUnit);

        ImageView attachLinkIV3 = new ImageView(pageActivity);
        attachLinkIV3.setImageResource(R.drawable.link);
        attachLinkIV3.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        attachLinkIV3.setPadding(margin1, margin1,4*margin1, margin1);

        attachLinkIV = new ImageView(pageActivity);
        attachLinkIV.setColorFilter(ContextCompat.getColor(this, R.color.teal_theme), PorterDuff.Mode.MULTIPLY);
        attachLinkIV.setPadding(spacer,spacer, spacer, spacer);
        attachLinkIV.setBackgroundResource(R.drawable.scale_add_icon);
        attachLinkIV.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.teal_theme)));

        // The add icon shows only while no link is set. It opens the same dialog that the overflow
        // menu's edit entry uses.
        attachLinkIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            showLinkDialog();
            }
        });

        attachLinkTV = new TextView(pageActivity);
        attachLinkTV.setTextColor(ContextCompat.getColor(this, R.color.teal_theme));
        attachLinkTV.setWidth(widthInt-spacer*16);
        attachLinkTV.setPadding(spacer,spacer, spacer, spacer);
        attachLinkTV.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        attachLinkTV.setTextSize(baseTextSize + 2);

        attachLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = attachLinkStr;
                if (!url.contains("http://") && (!url.contains("https://"))) {
                    Uri webpage = Uri.parse("https://"+attachLinkStr);
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(webIntent);
                } else {
                    Uri webpage = Uri.parse(attachLinkStr);
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(webIntent);
                }
            }
        });

        attachLinkIV2 = new ImageView(pageActivity);
        attachLinkIV2.setColorFilter(ContextCompat.getColor(this, R.color.teal_theme), PorterDuff.Mode.MULTIPLY);
        attachLinkIV2.setBackgroundResource(R.drawable.ic_helpvert_black_24dp);
        attachLinkIV2.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.teal_theme)));


        // The overflow icon beside a set link offers edit and remove through linkMoreOptionsMenu.
        attachLinkIV2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkMoreOptionsMenu(attachLinkIV2);
            }
        });

        // The add icon and the link text with its overflow icon are mutually exclusive, and an
        // empty attachLinkStr picks the add icon. showLinkDialog, linkMoreOptionsMenu and
        // onRestoreInstanceState repeat this same three-view toggle.
        if (attachLinkStr.equals("")){
            attachLinkIV.setVisibility(View.VISIBLE);
            attachLinkTV.setVisibility(View.GONE);
            attachLinkIV2.setVisibility(View.GONE);
        } else {
            attachLinkIV.setVisibility(View.GONE);
            attachLinkTV.setVisibility(View.VISIBLE);
            attachLinkTV.setText(attachLinkStr);
            attachLinkIV2.setVisibility(View.VISIBLE);
        }

        attachLinkLayout.addView(attachLinkIV3);
        attachLinkLayout.addView(attachLinkIV);
        attachLinkLayout.addView(attachLinkTV);
        attachLinkLayout.addView(attachLinkIV2);

        LinearLayout dueDateLayout = new LinearLayout(pageActivity);
        dueDateLayout.setOrientation(LinearLayout.HORIZONTAL);
        dueDateLayout.setGravity(Gravity.CENTER);
        dueDateLayout.setPadding(2*padUnit,3*padUnit,2*padUnit,2 * padUnit);

        ImageView dueDateIV = new ImageView(pageActivity);
        dueDateIV.setImageResource(R.drawable.clock);
        dueDateIV.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        dueDateIV.setPadding(margin1, margin1,4*margin1, margin1);

        dueDateTV = new TextView(pageActivity);
        dueDateTV.setPadding(spacer,spacer, spacer, spacer);
        dueDateTV.setWidth(widthInt);
        dueDateTV.setTextColor(ContextCompat.getColor(this,R.color.teal_theme));
        dueDateTV.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        dueDateTV.setTextSize(baseTextSize + 2);
        dueDateTV.setBackgroundResource(outValue.resourceId);

        // calendar is reset to the current date before showDatePicker, because the picker's
        // initial selection and its time zone offset are both taken from calendar.
        dueDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.setTimeInMillis(date);
                showDatePicker();
            }
        });

        dueDateLayout.addView(dueDateIV);
        dueDateLayout.addView(dueDateTV);

        // A new assignment shows today's date and a red prompt for the attendance date. The
        // attendance block is hidden when there are no attendance dates to choose from.
        if (isNewAssignment) {
            updateDateText();
            // The attendance choice defaults to the last entry of globals.attendanceList. It is -1 when
            // the list is empty, which the save step treats as no date.
            attendanceInt = globals.attendanceList.size()-1;

            if (globals.attendanceList.size() == 0) {
                attendanceLayout.setVisibility(View.GONE);
            }

            assignmentTitleET.requestFocus();
            InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (globals.attendanceList.size() == 0) {
                attendanceLayout.setVisibility(View.GONE);
            } else {
                attendanceDateTV.setText(getString(R.string.choose_unit));
                attendanceDateTV.setTextColor(ContextCompat.getColor(this,R.color.redText));
                attendanceDateTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectAttendanceDate(attendanceDateTV);
                    }
                });
            }

            // SHOW_IMPLICIT asks for the keyboard on the focused title field, so typing can begin
            // at once on a new assignment.
            inputMethodManager.showSoftInput(assignmentTitleET, InputMethodManager.SHOW_IMPLICIT);



        } else {
            ClassroomData data = new ClassroomData();
            // Builds the same "weekday month day, year" text as updateDateText from the
            // assignment's stored date.
            dueDateTV.setText(data.getDayOfWeekText(this, date) + " " + data.getMonthText(this, date) + " " + data.getDayOfMonthText(this, date) + ", " + data.getYearText(this,date));


            // When editing, the attendance block is hidden and is also never added to the page
            // below, so absences are applied only when an assignment is created.
            attendanceLayout.setVisibility(View.GONE);



        }


        LinearLayout categoryDate = new LinearLayout(pageActivity);
        categoryDate.setOrientation(LinearLayout.HORIZONTAL);
        categoryDate.setGravity(Gravity.CENTER);
        categoryDate.setPadding(2*padUnit,3*padUnit,2*padUnit,2 * padUnit);

        ImageView categoryDateIV = new ImageView(pageActivity);
        categoryDateIV.setImageResource(R.drawable.ic_style_black_24dp);
        categoryDateIV.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        categoryDateIV.setPadding(margin1, margin1,4*margin1, margin1);

        categoryTV = new TextView(pageActivity);
        categoryTV.setPadding(padUnit, 0, 0, 0);
        categoryTV.setBackgroundResource(outValue.resourceId);
        // An empty category shows the "no category" label. updateCategoryColor later turns it red
        // when categories are required.
        if (category.equals("")) {
            categoryTV.setText(getString(R.string.no_category));
        } else {
            categoryTV.setText(category);
        }


        categoryTV.setWidth(widthInt);
        categoryTV.setPadding(spacer,spacer, spacer, spacer);
        categoryTV.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        categoryTV.setTextSize(baseTextSize + 2);

        categoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the current class has categories, tapping opens a menu of them. Otherwise a
                // dialog explains why and links to the category settings screen.
                if (globals.classList.get(globals.settings.classIndex).categories.size() > 0) {
                    showCategoryMenu(categoryTV);
                } else {
                    showNoCategoriesDialog();
                }
            }
        });

        categoryDate.addView(categoryDateIV);
        categoryDate.addView(categoryTV);


        LinearLayout dueTextLayout = new LinearLayout(pageActivity);
        dueTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        dueTextLayout.setGravity(Gravity.CENTER);
        dueTextLayout.setPadding(2*padUnit,3*padUnit,2*padUnit,2 * padUnit);

        ImageView dueTextIV = new ImageView(pageActivity);
        dueTextIV.setImageResource(R.drawable.ic_event_note_black);
        dueTextIV.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        dueTextIV.setPadding(margin1, margin1,4*margin1, margin1);

        maxPointsET = new EditText(pageActivity);
        maxPointsET.setHint(getString(R.string.points_possible2));
        maxPointsET.setTextSize(baseTextSize + 2);
        maxPointsET.setWidth(widthInt);
        maxPointsET.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // A number-only keyboard keeps the text to digits, which saveAssignment then parses with
        // Integer.parseInt.
        maxPointsET.setInputType(InputType.TYPE_CLASS_NUMBER);
        maxPointsET.setSingleLine(true);

        if (isNewAssignment) {
            // A new assignment starts with an empty points field rather than "0", so the points
            // check in saveAssignment makes the user enter a value.
            maxPointsET.setText("");
        } else {
            maxPointsET.setText("" + maxPoints);

        }

        dueTextLayout.addView(dueTextIV);
        dueTextLayout.addView(maxPointsET);

        LinearLayout copyClass = new LinearLayout(pageActivity);
        copyClass.setOrientation(LinearLayout.HORIZONTAL);
        copyClass.setGravity(Gravity.CENTER);
        copyClass.setPadding(2*padUnit,3*padUnit,2*padUnit,2 * padUnit);

        ImageView copyClassIV = new ImageView(pageActivity);
        copyClassIV.setImageResource(R.drawable.classes);
        copyClassIV.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        copyClassIV.setPadding(margin1, margin1,4*margin1, margin1);

        TextView copyClassTV = new TextView(pageActivity);
        copyClassTV.setText(getString(R.string.copy_to_unit));
        copyClassTV.setTextSize(baseTextSize + 2);
        copyClassTV.setWidth(widthInt);
        copyClassTV.setTextColor(ContextCompat.getColor(this,R.color.bodyTextNormal));

        copyClass.addView(copyClassIV);
        copyClass.addView(copyClassTV);

        LinearLayout copyClassOptions = new LinearLayout(pageActivity);
        copyClassOptions.setOrientation(LinearLayout.VERTICAL);
        copyClassOptions.setPadding(spacer*12,spacer*2,spacer, spacer*2);

        // Starts red with the "choose" prompt. showCopyClassesDialog replaces it with the chosen
        // class names in teal, or resets it when none are ticked.
        pickCopyClassTV = new TextView(pageActivity);
        pickCopyClassTV.setText(getString(R.string.choose_unit));
        pickCopyClassTV.setTextColor(ContextCompat.getColor(this,R.color.redText));
        pickCopyClassTV.setPadding(spacer,spacer*2, spacer, spacer*2);
        pickCopyClassTV.setTextSize(18);
        pickCopyClassTV.setBackgroundResource(outValue.resourceId);


        pickCopyClassTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCopyClassesDialog();
            }
        });


        copyClassOptions.addView(pickCopyClassTV);

        pageLayout.addView(assignmentTitle);
        pageLayout.addView(assignmentDescription);
        pageLayout.addView(attachLinkLayout);
        pageLayout.addView(dueDateLayout);
        // The category row is shown only when the current class has categories enabled, matching
        // the category check in saveAssignment.
        if (globals.classList.get(globals.settings.classIndex).categoryEnabled) {
            pageLayout.addView(categoryDate);
        }
        pageLayout.addView(dueTextLayout);
        // attendance and copy options only apply to a new assignment
        if (isNewAssignment) {
            pageLayout.addView(attendanceLayout);
            pageLayout.addView(copyClass);
            pageLayout.addView(copyClassOptions);
        }
        assignmentsSV.addView(pageLayout);
        // Runs after categoryTV exists and category is set, so the label starts red or teal
        // correctly.
        updateCategoryColor();

        setContentView(topLayout);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_more_help, menu);
        // The same menu item saves in both modes; only its title changes, to the "done" text, for
        // a new assignment.
        MenuItem doneDrMenu = menu.findItem(R.id.edit_quarter_token_mi);
        if (isNewAssignment) {
            doneDrMenu.setTitle(getString(R.string.done_title));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow goes through the same discard confirmation as the back
            // gesture.
            showDiscardDialog();
        }

        if (id == R.id.more_help_mi) {
            // The help item toggles the overlay: the first tap adds it and a later tap hides it.
            if (!copyPanelVisible) {
                showHelpOverlay();
            } else {
                copyPanel.setVisibility(View.GONE);
                copyPanelVisible = false;
            }

        }

        if (id == R.id.edit_quarter_token_mi) {
            saveAssignment();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The framework calls this after onCreate, so every view referenced here already exists
        // with its fresh defaults, and the saved values overwrite them.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            assignmentTitleET.setText(savedInstanceState.getString("titleETText"));
            assignmentDescriptionET.setText(savedInstanceState.getString("descriptionETText"));
            date = savedInstanceState.getLong("date");
            dueDateTV.setText(savedInstanceState.getString("dateButtonText"));
            attachLinkStr = savedInstanceState.getString("link");
            attachLinkTV.setText(attachLinkStr);
            // Restores the three-view link toggle from the restored string, using the same rule as
            // onCreate.
            attachLinkTV.setVisibility(attachLinkStr.equals("") ? View.GONE : View.VISIBLE);
            attachLinkIV2.setVisibility(attachLinkStr.equals("") ? View.GONE : View.VISIBLE);
            attachLinkIV.setVisibility(attachLinkStr.equals("") ? View.VISIBLE : View.GONE);
            categoryTV.setText(savedInstanceState.getString("categoryButtonText"));
            category = savedInstanceState.getString("categoryString");
            maxPointsET.setText(savedInstanceState.getString("maxPointsETText"));
            attendanceDateCB.setChecked(savedInstanceState.getBoolean("attendanceDateChecked"));
            attendanceInt = savedInstanceState.getInt("attendanceDateInt");
            attendanceDateTV.setText(savedInstanceState.getString("attendanceDateButtonText"));

            // Copy state is restored only for a new assignment, the only mode in which it is saved
            // and in which the copy row exists.
            if (isNewAssignment) {

                for (int i = 0; i < globals.classList.size() - 1; i++) {
                    varParamBoolean[i] = savedInstanceState.getBoolean("copyBoolean"+i);
                    varParamInt[i] = savedInstanceState.getInt("copyInt"+i);
                }
                pickCopyClassTV.setText(savedInstanceState.getString("copyClassesString"));

                // The saved label is compared with the prompt text to decide the colour: red while
                // it is still the prompt, teal once classes have been chosen.
                if (savedInstanceState.getString("copyClassesString").equals(getString(R.string.choose_unit))) {
                    pickCopyClassTV.setTextColor(ContextCompat.getColor(this,R.color.redText));
                } else {
                       pickCopyClassTV.setTextColor(ContextCompat.getColor(this,R.color.teal_theme));
                }
            }

        }
        // Runs in every case so the category label colour matches the restored category.
        updateCategoryColor();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Every key written here has a matching read in onRestoreInstanceState; keep the two lists
        // in step when adding state.
        savedInstanceState.putString("titleETText",assignmentTitleET.getText().toString());
        savedInstanceState.putString("descriptionETText",assignmentDescriptionET.getText().toString());
        savedInstanceState.putString("dateButtonText", dueDateTV.getText().toString());
        savedInstanceState.putLong("date", date);
        savedInstanceState.putString("link", attachLinkStr);
        savedInstanceState.putString("categoryButtonText",categoryTV.getText().toString());
        savedInstanceState.putString("categoryString", category);
        savedInstanceState.putString("maxPointsETText",maxPointsET.getText().toString());

        savedInstanceState.putBoolean("attendanceDateChecked", attendanceDateCB.isChecked());
        savedInstanceState.putInt("attendanceDateInt", attendanceInt);
        savedInstanceState.putString("attendanceDateButtonText", attendanceDateTV.getText().toString());
        if (isNewAssignment) {
            savedInstanceState.putString("copyClassesString", pickCopyClassTV.getText().toString());
            // Copy state is saved per slot as "copyBoolean<i>" and "copyInt<i>". The slot count
            // comes from the same classList.size() - 1 used to size the arrays.
            for (int i = 0; i < globals.classList.size() - 1; i++) {
                savedInstanceState.putBoolean("copyBoolean" + i, varParamBoolean[i]);
                savedInstanceState.putInt("copyInt" + i, varParamInt[i]);
            }


        }
    }
    /**
     * Shared entry point for both back callbacks registered in onCreate.
     */
    public void handleBack() {
        showDiscardDialog();
    }
    /**
     * Not cancelable, so only the two buttons close it. Cancel keeps editing; Discard finishes the
     * activity without saving.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAssignment.this);
        builder.setTitle(getString(R.string.discard_question))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(getString(R.string.discard),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Checks run in this order: title, then category (only when the class uses categories), then
     * points. The first failure shows a warning and nothing is saved.
     */
    public void saveAssignment() {
        if ((assignmentTitleET.getText().toString()).equals("")) {
            showAlert(getString(R.string.warning_title), getString(R.string.name_assignment_first));
        } else if ((globals.classList.get(globals.settings.classIndex).categoryEnabled) && (category.equals(""))) {
            showAlert(getString(R.string.warning_title), getString(R.string.choose_a_category));
        } else if ((maxPointsET.getText().toString()).equals("")) {
            showAlert(getString(R.string.warning_title), getString(R.string.points_possible3));
        } else {
            final String title = assignmentTitleET.getText().toString();
            final String details = assignmentDescriptionET.getText().toString();
            // The points field was checked non-empty and accepts only digits, so the parse runs on
            // a digit string.
            maxPoints = Integer.parseInt(maxPointsET.getText().toString());

            Map<String, Object> assignmentMap = new HashMap<String, Object>();
            if (isNewAssignment) {
                // push().getKey() only creates a new unique child key on the client. Nothing is
                // stored until updateChildren runs further down.
                DatabaseReference myRef = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/assignmentList");
                String uniqueKey = myRef.push().getKey();

                // The new assignment is added to the end of globals.assignmentList, so the
                // following lines fill it in through index size() - 1.
                globals.assignmentList.add(new Assignment(uniqueKey,title));

                globals.assignmentList.get(globals.assignmentList.size() - 1).details = details;
                globals.assignmentList.get(globals.assignmentList.size() - 1).date = date.doubleValue();
                globals.assignmentList.get(globals.assignmentList.size() - 1).link = attachLinkStr;


                // The keys are paths relative to assignmentList ("key/title" and so on), so a
                // single updateChildren writes every field of the new child.
                assignmentMap.put(uniqueKey + "/" + "title", title);
                assignmentMap.put(uniqueKey + "/" + "details", details);
                // The database stores seconds as a double while memory keeps milliseconds; 90,000
                // ms is written as 90.0.
                assignmentMap.put(uniqueKey + "/" + "date", ((double) date.longValue()) / 1000);
                // For a new assignment the link is written only when one is set, so no empty
                // "link" child is created.
                if (!attachLinkStr.equals("")) {
                    assignmentMap.put(uniqueKey + "/" + "link", attachLinkStr);
                }

                // Category is stored locally and remotely only for classes that use categories.
                if (globals.classList.get(globals.settings.classIndex).categoryEnabled) {
                    globals.assignmentList.get(globals.assignmentList.size() - 1).category = category;
                    assignmentMap.put(uniqueKey + "/" + "category", category);
                }
                assignmentMap.put(uniqueKey + "/" + "maxPoints", maxPoints);
                globals.assignmentList.get(globals.assignmentList.size() - 1).maxPoints = (double) maxPoints;





                Map<String, Object> attendanceMap = new HashMap<>();
                // Absence marks go under this assignment's "data" child, keyed by student id.
                DatabaseReference assignmentRef = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/assignmentList/" + uniqueKey + "/data");



                // mark students absent on the chosen attendance date
                if ((attendanceDateCB.isChecked()) && (attendanceInt >= 0)) {
                    // Gathers every attendance code whose countAsAbsence flag is set; any student
                    // recorded with one of these codes on the chosen date counts as absent.
                    List<String> removeAbsenceCodesList = new ArrayList<>();
                    for (int i = 0; i < globals.attendanceCodes.size(); i++) {
                        if (globals.attendanceCodes.get(i).countAsAbsence) {
                            removeAbsenceCodesList.add(globals.attendanceCodes.get(i).code);
                        }
                    }

                    for (int i = 0; i < globals.studentList.size(); i++) {
                        int finalI = i;
                        // Each attendance row is a list whose element 0 is a student id and
                        // element 1 that student's code. The first row matching the student is
                        // used, and the code stays empty when no row matches.
                        List<List<String>> unresolvedDataList = globals.attendanceList.get(attendanceInt).data.stream().filter(list -> list.get(0).equals(globals.studentList.get(finalI).id)).collect(Collectors.toList());
                        String unresolvedCode = "";

                        if (!(unresolvedDataList.isEmpty())) {
                            unresolvedCode = unresolvedDataList.get(0).get(1);
                        }
                        if (removeAbsenceCodesList.contains(unresolvedCode)) {
                            Log.e("TAP4", "student Absent " + i);
                            attendanceMap.put(globals.studentList.get(i).id, "ABSENT");
                        }
                    }

                    // The absence marks are written before the assignment fields. Both target the
                    // same new key, under different children.
                    assignmentRef.updateChildren(attendanceMap);

                }









                // Writes the new assignment's fields to the current class in one multi-path
                // update.
                myRef.updateChildren(assignmentMap);

                // Slot i2 maps to class globals.classList index varParamInt[i2]. For example, with
                // four classes and classIndex 1, slots 0, 1 and 2 map to classes 0, 2 and 3. A
                // slot is true only after showCopyClassesDialog fills varParamInt, or after both
                // arrays are restored together.
                for (int i2 = 0; i2 < (globals.classList.size() - 1); i2++) {
                    if (varParamBoolean[i2]) {

                        Map<String, Object> copyAssignmentMap = new HashMap<String, Object>();

                        // Each copy gets its own new push key under the target class's
                        // assignmentList.
                        DatabaseReference copyRef = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(varParamInt[i2]).id + "/assignmentList");
                        String uniqueKey2 = copyRef.push().getKey();

                        copyAssignmentMap.put(uniqueKey2 + "/" + "title", title);
                        copyAssignmentMap.put(uniqueKey2 + "/" + "details", details);
                        copyAssignmentMap.put(uniqueKey2 + "/" + "date", ((double) date.longValue()) / 1000);

                        // Category is included in a copy only when the target class has categories
                        // enabled.
                        if (globals.classList.get(varParamInt[i2]).categoryEnabled) {
                            copyAssignmentMap.put(uniqueKey2 + "/" + "category", category);
                        }

                        // A copy holds title, details, date in seconds, points and, where enabled,
                        // category; no absence marks are written for it.
                        copyAssignmentMap.put(uniqueKey2 + "/" + "maxPoints", maxPoints);

                        copyRef.updateChildren(copyAssignmentMap);
                    }

                }
            } else {
                // Edits write straight to the existing child, found through the assignment's
                // stored id, so the keys below are plain field names.
                DatabaseReference myRef = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/assignmentList/" + globals.assignmentList.get(assignmentInt).id);

                globals.assignmentList.get(assignmentInt).title = title;
                globals.assignmentList.get(assignmentInt).details = details;
                globals.assignmentList.get(assignmentInt).date = date.doubleValue();

                assignmentMap.put("title", title);
                assignmentMap.put("details", details);
                assignmentMap.put("date", ((double) date.longValue()) / 1000);

                if (globals.classList.get(globals.settings.classIndex).categoryEnabled) {
                    assignmentMap.put("category", category);
                    globals.assignmentList.get(assignmentInt).category = category;
                }

                assignmentMap.put("maxPoints", maxPoints);



                // When editing, the link is always written, so clearing it stores an empty string
                // over the old value.
                assignmentMap.put("link", attachLinkStr);


                // The in-memory points and link are updated after the write request is issued;
                // title, details, date and category were updated above.
                myRef.updateChildren(assignmentMap);
                globals.assignmentList.get(assignmentInt).maxPoints = maxPoints;
                globals.assignmentList.get(assignmentInt).link = attachLinkStr;

            }

            // Both modes reply RESULT_OK with the listInt field; only the extra's key differs,
            // "visAssignmentInt" for a new assignment and "assignmentInt" for an edit.
            if (isNewAssignment) {
                Intent replyIntent = new Intent();
                replyIntent.putExtra("visAssignmentInt", listInt);



                setResult(RESULT_OK, replyIntent);

                finish();
            } else {
                Intent replyIntent = new Intent();
                replyIntent.putExtra("assignmentInt", listInt);



                setResult(RESULT_OK, replyIntent);

                finish();
            }



        }
    }
    public void showDatePicker() {
        // the picker works in UTC, so shift by the local time zone offset
        TimeZone tz = TimeZone.getDefault();
        // MaterialDatePicker reads and returns selections as midnight UTC, so the local zone
        // offset is negated here and subtracted before showing. For example, at UTC-5 getOffset
        // returns -18,000,000 ms, so offset is +18,000,000. The local midnight instant (05:00 UTC)
        // then becomes 00:00 UTC and the picker highlights the same calendar day. The offset is
        // taken for the selected day.
        int offset = (tz.getOffset(calendar.getTimeInMillis()))*-1;


        // Only dates from 60 days before now to 120 days after now can be chosen. The long
        // literals keep the millisecond arithmetic out of int overflow.
        MaterialDatePicker.Builder test = MaterialDatePicker.Builder.datePicker()
                .setTitleText(getString(R.string.choose_due_date))
                .setCalendarConstraints(
                        new CalendarConstraints.Builder()
                                .setStart(System.currentTimeMillis() - (60L * 24 * 60 * 60 * 1000))
                                .setEnd(System.currentTimeMillis() + (120L * 24 * 60 * 60 * 1000))
                                .build())
                .setSelection(calendar.getTimeInMillis() - offset);

        MaterialDatePicker picker = test.build();

        // The picker returns the chosen day as midnight UTC, in milliseconds.
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                TimeZone tz = TimeZone.getDefault();
                // The offset is taken at the selected instant, so a daylight-saving change between
                // today and that day still gives the right shift.
                int offset = (tz.getOffset((long) selection))*-1;
                // Moves UTC midnight to local midnight. At UTC-5 the offset is +18,000,000 ms, so
                // midnight UTC plus 5 hours equals 00:00 local on the same calendar day.
                date = ((long) selection) + (long) offset;
                calendar.setTimeInMillis(date);

                date = calendar.getTimeInMillis();
                // The new date is shown straight away. saveAssignment reads the date field, not
                // the label.
                updateDateText();
            }

        });
        picker.show(getSupportFragmentManager(),"date");
    }


    /**
     * Lists every class except the current one, in classList order. The loop also refills
     * varParamInt on each call so each dialog row lines up with its class index.
     */
    public void showCopyClassesDialog() {
        String[] copyClassesArray = new String[globals.classList.size() - 1];

        // A local listInt counts the filled slots; it shadows the field of the same name, which
        // this method does not touch.
        int listInt = 0;

        for (int i = 0; i < globals.classList.size(); i++) {
            if (i != globals.settings.classIndex) {
                copyClassesArray[listInt] = globals.classList.get(i).name;
                varParamInt[listInt] = i;
                listInt = listInt + 1;
            }

        }



        AlertDialog.Builder builder = new AlertDialog.Builder(EditAssignment.this);

        builder.setTitle(getString(R.string.copies_to_units));
        final String[] finalCopyClassesArray = copyClassesArray;

        // The dialog is given varParamBoolean directly, so earlier choices appear ticked, and each
        // tap writes straight into the array even if the dialog is then cancelled.
        builder.setMultiChoiceItems(finalCopyClassesArray, varParamBoolean, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    varParamBoolean[which] = true;

                } else {
                    varParamBoolean[which] = false;

                }

            }
        });
        builder.setPositiveButton(getString(R.string.choose_unit), new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialog,int which){
                // Joins the ticked class names with ", " in slot order; the first ticked name gets
                // no leading separator. Ticking slots 1 and 2 of [A, B, C] gives "B, C".
                String copyClassesList = "";
                int howManyChecked = 0;
                for (int i = 0; i < globals.classList.size() - 1; i++) {
                    if (varParamBoolean[i]) {
                        if (i == 0) {
                            copyClassesList = copyClassesList + finalCopyClassesArray[i];
                        } else if (howManyChecked == 0) {
                            copyClassesList = copyClassesList + finalCopyClassesArray[i];
                        } else {
                            copyClassesList = copyClassesList + ", " + finalCopyClassesArray[i];
                        }
                        howManyChecked++;
                    }
                }

                // The label turns teal with the names when any class is ticked, or goes back to
                // the prompt when none are.
                if (howManyChecked > 0) {
                    pickCopyClassTV.setTextColor(ContextCompat.getColor(EditAssignment.this,R.color.teal_theme));
                    pickCopyClassTV.setText(copyClassesList);
                } else {
                    pickCopyClassTV.setTextColor(ContextCompat.getColor(EditAssignment.this,R.color.blueText));
                    pickCopyClassTV.setText(getString(R.string.choose_unit));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Shows a titled message with one OK button that only dismisses it. saveAssignment uses it for
     * validation warnings.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAssignment.this);
        builder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

        AlertDialog alert = builder.show();
    }





    /**
     * Shown when the current class has no categories. The neutral button opens
     * CategoriesAndWeightingNew with the same scale and deviceType extras this screen received.
     */
    public void showNoCategoriesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAssignment.this);
        builder.setTitle(getString(R.string.warning_title));
        builder.setMessage(getString(R.string.categories_choice));
        builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNeutralButton(getString(R.string.category_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent categoriesIntent = new Intent(EditAssignment.this, CategoriesAndWeightingNew.class);
                categoriesIntent.putExtra("scale", scale);
                categoriesIntent.putExtra("deviceType", deviceType);
                startActivity(categoriesIntent);
            }
        });
        builder.show();
    }
    /**
     * Each call builds a new full-screen panel and lays it over the content with addContentView.
     * Tapping it sets it to GONE, and the menu item in onOptionsItemSelected hides it the same
     * way.
     */
    public void showHelpOverlay() {
        copyPanelVisible = true;
        final LinearLayout.LayoutParams rlParamsViewGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

        copyPanel = new LinearLayout(EditAssignment.this);
        copyPanel.setOrientation(LinearLayout.VERTICAL);
        copyPanel.setBackgroundColor(getResources().getColor(R.color.popupBackground));
        copyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                copyPanel.setVisibility(View.GONE);
                copyPanelVisible = false;

            }
        });

        int textPad = (int) (10 * scale);
        TextView passLabel = new TextView(EditAssignment.this);
        passLabel.setText(getString(R.string.assignment_intro));
        passLabel.setTextColor(Color.WHITE);
        // Portrait phones and "stablet" devices get 14 sp text with even padding. Every other case
        // gets a left inset of 20% of the screen width; on a 2000 px portrait tablet at scale 2
        // the left padding is 400 + 80 = 480 px.
        if (screenWidth < screenHeight) {
            if ((deviceType.equals("phone")) || (deviceType.equals("stablet"))) {
                passLabel.setTextSize(14);
                passLabel.setPadding(textPad, textPad, textPad, textPad);
            } else {
                passLabel.setTextSize(16);
                int progressWidth = (int) (screenWidth * 0.2);
                passLabel.setPadding(progressWidth + textPad * 4, textPad, textPad, textPad);
            }
        } else {
            if ((deviceType.equals("phone")) || (deviceType.equals("stablet"))) {
                passLabel.setTextSize(14);
                int progressWidth = (int) (screenWidth * 0.2);
                passLabel.setPadding(textPad + progressWidth, textPad * 2, textPad, textPad);
            } else {
                passLabel.setTextSize(16);
                int progressWidth = (int) (screenWidth * 0.2);
                passLabel.setPadding(textPad + progressWidth, textPad * 3, textPad, textPad);
            }
        }

        copyPanel.addView(passLabel);
        addContentView(copyPanel, rlParamsViewGroup);

    }

    /**
     * Colours the category label only for classes that use categories: red while none is chosen,
     * teal once one is.
     */
    public void updateCategoryColor() {
        if (globals.classList.get(globals.settings.classIndex).categoryEnabled) {
            if (category.equals("")) {
                categoryTV.setTextColor(ContextCompat.getColor(this,R.color.redText));

            } else {
                categoryTV.setTextColor(ContextCompat.getColor(this,R.color.teal_theme));

            }
        }
    }
    /**
     * Rebuilds the due-date label from the date field with the ClassroomData text helpers. Call it
     * after every change to date.
     */
    public void updateDateText() {
        ClassroomData data = new ClassroomData();
        dueDateTV.setText(data.getDayOfWeekText(EditAssignment.this, date) + " " + data.getMonthText(EditAssignment.this, date) + " " + data.getDayOfMonthText(EditAssignment.this, date) + ", " + data.getYearText(EditAssignment.this,date));
    }
    /**
     * One dialog serves both adding and editing a link, and it starts with the current
     * attachLinkStr filled in.
     */
    public void showLinkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

// Set up the input
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(spacer*2,spacer,spacer*2,spacer);
        final TextInputLayout attachLinkET = new TextInputLayout(this);
        attachLinkET.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

        final TextInputEditText linkET = new TextInputEditText(this);



        // URI input with suggestions and autofill turned off, so the keyboard does not change what
        // is typed into the link.
        linkET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        linkET.setTextSize(baseTextSize + 2);
        linkET.setText(attachLinkStr);
        linkET.setHint(getString(R.string.choose_link));
        attachLinkET.addView(linkET);
        linkET.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        layout.addView(attachLinkET);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the keyboard before the dialog appears; both buttons close it again with
        // hideSoftInputFromWindow on the field's window.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        builder.setTitle(getString(R.string.attach_link));
        builder.setView(layout);

// Set up the buttons
        builder.setPositiveButton(getString(R.string.add_this_link), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed text replaces attachLinkStr even when empty, and an empty result
                // switches the row back to the add icon.
                attachLinkStr = linkET.getText().toString();
                if (!attachLinkStr.isEmpty()) {
                    attachLinkTV.setText(attachLinkStr);
                    attachLinkTV.setVisibility(View.VISIBLE);
                    attachLinkIV.setVisibility(View.GONE);
                    attachLinkIV2.setVisibility(View.VISIBLE);
                } else {
                    attachLinkTV.setText(attachLinkStr);
                    attachLinkTV.setVisibility(View.GONE);
                    attachLinkIV.setVisibility(View.VISIBLE);
                    attachLinkIV2.setVisibility(View.GONE);
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(linkET.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(linkET.getWindowToken(), 0);
            }
        });





        AlertDialog dialog = builder.create();

        // ADJUST_RESIZE shrinks the dialog window to fit above the keyboard so the field and
        // buttons stay visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.show();

        linkET.requestFocus();


    }

    /**
     * Item id 0 reopens the link dialog for editing; id 1 clears attachLinkStr and shows the add
     * icon again.
     */
    public void linkMoreOptionsMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add(0,0,0, getString(R.string.edit_title));
        popup.getMenu().add(0,1,0, getString(R.string.remove_title));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {
                    showLinkDialog();
                } if (item.getItemId() == 1) {
                    // Only attachLinkStr and the visibilities are reset; the hidden link text
                    // stays until the dialog sets it again.
                    attachLinkStr = "";
                    attachLinkIV.setVisibility(View.VISIBLE);
                    attachLinkTV.setVisibility(View.GONE);
                    attachLinkIV2.setVisibility(View.GONE);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * The date format lists weekday, abbreviated month and day, and the same format labels the
     * chosen date afterwards.
     */
    public void selectAttendanceDate(View view) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        PopupMenu popup = new PopupMenu(this, view);
        for (int i = 0; i < globals.attendanceList.size(); i++) {
            // Each menu item id is that date's index in globals.attendanceList. The label shows weekday,
            // month and day without the year.
            popup.getMenu().add(0,i,0, sdf.format(new Date(globals.attendanceList.get(i).date.longValue())));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // The item id is the attendanceList index, so picking an item shows that date,
                // ticks the checkbox and sets attendanceInt together.
                attendanceDateTV.setText(sdf.format(new Date(globals.attendanceList.get(item.getItemId()).date.longValue())));
                attendanceDateTV.setTextColor(ContextCompat.getColor(EditAssignment.this,R.color.teal_theme));
                attendanceDateCB.setChecked(true);
                attendanceInt = item.getItemId();


                return true;
            }
        });
        popup.show();
    }
    /**
     * Each item id is the category's index in the current class, used to look the category up
     * again when it is picked.
     */
    public void showCategoryMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int i = 0; i < globals.classList.get(globals.settings.classIndex).categories.size(); i++) {
            popup.getMenu().add(0,i,0, globals.classList.get(globals.settings.classIndex).categories.get(i).name);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                categoryTV.setText(globals.classList.get(globals.settings.classIndex).categories.get(item.getItemId()).name);
                // The category is stored by name, and that name is what saveAssignment writes.
                category = globals.classList.get(globals.settings.classIndex).categories.get(item.getItemId()).name;
                updateCategoryColor();
                return true;
            }
        });
        popup.show();
    }
}
