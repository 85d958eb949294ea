package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.TimeZone;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.common.io.BaseEncoding;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.model.AttendanceCode;
import app.model.ClassroomData;
import app.model.DataLoadTask;
import app.model.GradeCalculator;
import app.model.StudentRecord;
import base.BaseActivity;
import compat.ColorHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.RoundingMode;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * The activity owns the seat cards directly. It is the touch listener for every seat, so dragging,
 * clicking and long clicking are all decided in onTouch, and it is the TextToSpeech init listener
 * for the engine created in onActivityResult.
 */
public class SeatingChartNew extends BaseActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {
    // STATE FLAGS
    public boolean callOneTime;
    /**
     * Read from the "useColor" preference in onCreate. When true, badges take attendance-code or
     * score colors; otherwise they use a neutral outline color.
     */
    public boolean useColor;
    /**
     * hasDocsApp and docsChecked are reset and set by detectDocsApp; hasDocsApp becomes true only
     * when the package lookup succeeds.
     */
    public boolean hasDocsApp;
    public boolean docsChecked;
    /**
     * hasAccount and hasAccess are snapshots from GlobalVar taken in onCreate, and hasAccount is
     * taken again in onStart. The tap handlers call hasFullAccess() live instead of reading these.
     */
    public boolean hasAccount;
    public boolean hasAccess;
    /**
     * Set by finishLoading. onTouch shows the locked-seats explanation only once this is true, so
     * drags during loading stay silent.
     */
    public boolean isLoaded;
    /**
     * randomVoiceEnabled and speakFirstNameOnly are refreshed from preferences in every onStart
     * and steer how callRandomStudent speaks the chosen name.
     */
    public boolean randomVoiceEnabled;
    public boolean speakFirstNameOnly;

    // TTS
    public TextToSpeech tts;

    // FIREBASE
    public FirebaseDatabase database;
    /**
     * The uid from auth forms the root of every database path the activity reads or writes.
     */
    public FirebaseAuth auth;

    /**
     * maxSeats (200) sizes every per-seat and per-slot array, so at most 200 students and 200
     * template slots fit. chartNumber2 picks which of the class's two charts is shown: 1, or 2 for
     * any other value. altSeatCount is the number of template slots last laid out by layoutSeats.
     * chartTemplate is the desk template number, where 0 means free placement.
     */
    public int selectedCount, altSeatCount, chartTemplate, chartNumber2 = 1, maxSeats = 200, currentIndex = 0;
    /**
     * studentCount is the size of GlobalVar.studentList captured in onCreate; many loops are
     * bounded by it instead of re-reading the list size.
     */
    public int studentCount, contentHeight;
    /**
     * assignmentIndex 0 means the class total and n means GlobalVar.assignmentList.get(n - 1), so
     * 3 shows the third assignment. attendanceIndex indexes GlobalVar.attendanceList directly and
     * is -1 when there are no records.
     */
    public int assignmentIndex = 0, attendanceIndex = -1;
    public int extraCount;
    public final int columnCount  = 50;
    public final int gridSpacing = 10;
    /**
     * Screen size in pixels divided by scale. A value of 600 separates the wide layout (toggle
     * group, single toolbar) from the narrow one.
     */
    public int screenWidthDp, screenHeightDp;
    public int screenHeight;
    public int gridWidthDp;
    /**
     * savedLeftMargin, together with dragIndex holding the top margin, records where a seat was at
     * ACTION_DOWN so a tap or long press can put it back exactly.
     */
    public int savedLeftMargin;
    /**
     * spacing is 5 dp in pixels (5 * scale) and is the unit for most paddings and badge heights.
     */
    public int spacing;
    public int screenWidth;
    /**
     * The difference between the finger's raw screen position and the seat's margins at touch
     * down. Subtracting it during a move keeps the grab point under the finger.
     */
    public int dragOffsetX, dragOffsetY;
    /**
     * Seat card size in pixels: 75x90 dp with large icons and 50x60 dp otherwise. contentWidth and
     * contentHeight are 6 px smaller and size both the template slot markers and the hit boxes
     * used when dropping seats.
     */
    public int seatWidth, seatHeight, contentWidth;
    /**
     * dragIndex holds a top margin, not an index: onTouch stores the seat's topMargin there at
     * touch down. selectedIndex is the last seat that a tap or long press selected.
     */
    public int dragIndex, selectedIndex;
    public long lastTouchTime;

    // DRAG
    public float touchStartX, touchStartY;
    /**
     * scale is the display density passed in the intent, rounded to the nearest half, and it
     * drives all seat geometry. deviceScale is the unrounded value and is what some launched
     * activities receive.
     */
    public float scale;
    public float deviceScale;

    // LAYOUT CONTAINERS
    public NestedScrollView scrollView;
    /**
     * horizontalScroll sits inside scrollView, and the seating area sits inside horizontalScroll,
     * giving two-way scrolling over a square area larger than the screen.
     */
    public HorizontalScrollView horizontalScroll;
    public LinearLayout chartContainer;
    /**
     * bottomRow holds the full-screen tips overlay built by buildCallOverlay, not a toolbar row.
     */
    public LinearLayout bottomRow;
    public LinearLayout toolbarLayout;
    /**
     * Shown only in Attendance and Grades, where it opens the date picker or the new-assignment
     * screen.
     */
    public FloatingActionButton fab;
    public MaterialButtonToggleGroup modeToggleGroup;
    public MaterialButtonToggleGroup viewToggleGroup;
    public BottomNavigationView bottomNavigation;

    // DATA STRUCTURES
    public int[][] seatPositions = new int[maxSeats][2]; // seatPositions[index] = {x, y}
    /**
     * Seat i belongs to GlobalVar.studentList.get(i), and its tag is i + 100.
     */
    public LinearLayout[] seatLayouts = new LinearLayout[maxSeats]; // Seat UI components
    /**
     * nameViews show the first name and seatNumberViews the last name when no photo is displayed.
     */
    public TextView[] nameViews = new TextView[maxSeats];
    public TextView[] seatNumberViews = new TextView[maxSeats];
    /**
     * The badge strip at the bottom of each seat. Its text and color depend on mode: a hand in
     * Call, the attendance code, the score or grade, or "+" in Notes.
     */
    public TextView[] badgeViews = new TextView[maxSeats];
    public LinearLayout[] avatarContainers = new LinearLayout[maxSeats];
    /**
     * avatarFrames is repainted together with seatLayouts whenever a seat's selection state
     * changes, so the photo frame matches the card.
     */
    public FrameLayout[] avatarFrames = new FrameLayout[maxSeats];
    public ImageView[] avatarImages = new ImageView[maxSeats];
    /**
     * iconRows holds the four flag icons and is hidden whenever a photo replaces them.
     */
    public LinearLayout[] iconRows = new LinearLayout[maxSeats];
    public ImageView[] leftIcons = new ImageView[maxSeats];
    public ImageView[] bottomBadges = new ImageView[maxSeats];
    public ImageView[] leftBadges = new ImageView[maxSeats];
    public ImageView[] endIcons = new ImageView[maxSeats];
    /**
     * One numbered marker per template slot, tagged with the slot index + 1000. Tapping one opens
     * showStudentPicker to move a student to that slot.
     */
    public LinearLayout[] numberBadges = new LinearLayout[maxSeats];
    public int[][] scaledPositions = new int[maxSeats][2]; // scaledPositions[index] = {x, y} of the seat slots
    /**
     * Loaded from the "seatsLocked" preference. While true, onTouch does not move seats and the
     * scroll views keep intercepting drags.
     */
    public boolean seatsLocked = false;
    /**
     * True while the tips overlay (bottomRow) is visible. The tips menu item and a tap on the
     * overlay flip it.
     */
    public boolean hasChanged = false;
    public TextView titleView, dateView, frontLabel, assignmentLabel, chartLabel;
    public String callPrompt;
    public String dateDisplayFormat = "western";
    /**
     * Resolved once in onCreate to the theme's borderless selectable background, then reused as
     * tap feedback on toolbar labels and icons.
     */
    public TypedValue outValue;
    public LinearLayout rootLayout;
    /**
     * Square RelativeLayout on which both seats and slot markers are positioned by leftMargin and
     * topMargin.
     */
    public RelativeLayout seatingArea;

    /**
     * deviceType is compared with "phone", "stablet", "mtablet" and "ltablet". market is forwarded
     * to other screens and tested in onCreate before the speech data check.
     */
    public String deviceType, market;

    public SharedPreferences prefs;
    /**
     * Each preference change is written with commit(), which saves synchronously.
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * One of "Call", "Attendance", "Grades" or "Notes"; refreshSeatLabels treats any other value
     * as Grades.
     */
    public String mode;
    /**
     * Loaded from preferences and turned off permanently by the "don't show again" button of
     * showLockedWarning.
     */
    public boolean seatsLockedWarning;
    /**
     * Starts true and is cleared by each scrollToSeats run.
     */
    public boolean hasUnsavedChanges = true;

    /**
     * Reset to 0 at each touch down and set to 1 once the locked-seats message has been shown,
     * limiting the message to one per touch.
     */
    public int clickCount = 1;
    /**
     * Forced true on screens wider than 550 dp; otherwise read from the "useLargeIcons"
     * preference. Small icons scale stored positions by 1 / 1.5.
     */
    public boolean useLargeIcons = true;

    // ACTION MODE interaction state
    public ActionMode.Callback actionModeCallback;
    /**
     * Non-null while the multi-select action bar is open. The tap handlers check it to choose
     * between toggling selection and running the mode's action.
     */
    public ActionMode actionMode = null;
    /**
     * Per-student selection flags; countChecked counts them over the first studentCount entries.
     */
    public boolean[] seatSelected = new boolean[maxSeats]; // Tracks which seats are currently selected
    /**
     * Only onResume reads it: when true, it is cleared, the seatingTips preference is turned off
     * and the tips overlay is shown.
     */
    public boolean isDragging = false;

    /**
     * showPhotos swaps seat names for circular photos. showFront decides whether stored positions
     * are used as they are or mirrored, so the chart is seen from the other side.
     */
    public boolean showPhotos, showFront;
    /**
     * The Application object, cast from getApplicationContext in onCreate.
     */
    public GlobalVar globalVar;
    /**
     * Holds the date picked in the note dialog. showSeatDialog resets it to now, and
     * showDatePicker2 changes it.
     */
    public Calendar calendar;

    // Function to show Toast messages easily
    private void showToast(String message) {
        // Shows a long-duration toast with the given text.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Static entry point, so code that holds only an instance can show a toast through it.
     */
    public static void showMessage(SeatingChartNew sc_1, String s) {
        sc_1.showToast(s);
    }

    /**
     * Tap handler for seat cards. It is reached through performClick from onTouch rather than from
     * the view's own click detection.
     */
    public View.OnClickListener seatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selectedIndexTemp = (Integer) v.getTag() - 100; // Seat tags carry the index offset by 100

            // ACTION MODE ACTIVE — toggle seat selection
            if (actionMode != null) {
                // With the action bar open, a tap flips the seat between selected (green card) and
                // unselected (white card).
                if (!seatSelected[selectedIndexTemp]) {
                    selectedIndex = selectedIndexTemp;

                    seatSelected[selectedIndexTemp] = true;
                    // A new drawable is built per seat, so recoloring one card does not recolor
                    // the others that share the initial background.
                    GradientDrawable background = new GradientDrawable();
                    background.setCornerRadius(10 * scale);
                    background.setColor(ColorHelper.getColor(SeatingChartNew.this, R.color.selected_green));

                    avatarFrames[selectedIndexTemp].setBackgroundColor(ColorHelper.getColor(SeatingChartNew.this, R.color.selected_green));
                    seatLayouts[selectedIndexTemp].setBackground(background);
                } else {
                    seatSelected[selectedIndexTemp] = false;
                    GradientDrawable background = new GradientDrawable();
                    background.setCornerRadius(10 * scale);
                    background.setColor(ColorHelper.getColor(SeatingChartNew.this, R.color.white));

                    avatarFrames[selectedIndexTemp].setBackgroundColor(ColorHelper.getColor(SeatingChartNew.this, R.color.white));
                    seatLayouts[selectedIndexTemp].setBackground(background);
                }
                countChecked();

                // After countChecked, selectedCount is read as the number of selected seats.
                if (selectedCount > 0) {
                    actionMode.setTitle(String.valueOf(selectedCount));
                } else {
                    // Deselecting the last seat closes the action bar, and the field is cleared so
                    // the next long press starts a new one.
                    actionMode.finish();
                    actionMode = null;
                }
                return;
            }
            if (hasFullAccess()) { // Normal mode — tap opens mode-specific action
                // In Call mode, a tap opens the details/call menu anchored on the seat's badge.
                if (mode.equals("Call")) {
                    showCallMenu(badgeViews[selectedIndexTemp], selectedIndexTemp);
                } if (mode.equals("Attendance")) {
                    // Attendance codes can be set only when at least one attendance record exists.
                    if (!globalVar.attendanceList.isEmpty()) {
                        showItemMenu(badgeViews[selectedIndexTemp], selectedIndexTemp);
                    }
                } else if (mode.equals("Grades")) {
                    // assignmentIndex 0 is the class total, which cannot be edited, so the user is
                    // asked to pick an assignment first.
                    if (assignmentIndex > 0) {
                        if (!globalVar.assignmentList.isEmpty()) {
                            // The class's pointsEnabled setting picks the grade dialog over the
                            // student menu.
                            if (!globalVar.classList.get(globalVar.settings.classIndex).pointsEnabled) showStudentMenu(badgeViews[selectedIndexTemp], selectedIndexTemp);
                            else showGradeEntryDialog(selectedIndexTemp);
                        }
                    }
                    else showAlert(getString(R.string.setup_spf4_heading), getString(R.string.setup_spf4_select_assignment));
                }
                else if (mode.equals("Notes"))
                {
                    // In Notes mode, the badge is refreshed with the student's score before the
                    // edit/notes menu opens.
                    showSeatScore(selectedIndexTemp);
                    showSeatMenu(selectedIndexTemp);
                }
            }
            else {
                // Without full access, the tap only shows a subscription prompt; its text depends
                // on whether the user is premium.
                String message;
                if (!globalVar.isPremium()) {
                    message = getString(R.string.setup_one_subscribe);
                    showSubscriptionPrompt(message);
                }
                else {
                    message = getString(R.string.setup_basic_mode);
                    showSubscriptionPrompt(message);
                }
            }
        }
    };

    /**
     * Euclidean distance in raw pixels; for example, (0,0) to (30,40) gives 50. onTouch divides
     * the result by scale to compare in dp.
     */
    private static float distance(float startX, float startY, float endX, float endY) {
        float diffX = startX - endX;   // Straight-line distance between two points
        float diffY = startY - endY;
        return (float) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    /**
     * A long press selects the seat and opens the multi-select action bar; it never deselects.
     */
    public View.OnLongClickListener seatLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (hasFullAccess()) {
                int selectedIndexTemp = (Integer) v.getTag() - 100; // Index of student/seat
                int rowIndex2 = selectedIndexTemp;

                // An already selected seat keeps its state, so a repeated long press only
                // refreshes the count.
                if (!seatSelected[selectedIndexTemp]) {
                    selectedIndex = selectedIndexTemp;
                    seatSelected[rowIndex2] = true;

                    GradientDrawable background = new GradientDrawable();
                    background.setCornerRadius(10 * scale);
                    background.setColor(ColorHelper.getColor(SeatingChartNew.this, R.color.selected_green));
                    avatarFrames[rowIndex2].setBackgroundColor(ColorHelper.getColor(SeatingChartNew.this, R.color.selected_green));
                    seatLayouts[rowIndex2].setBackground(background);
                }
                countChecked(); // Update selection count

                // onCreateActionMode sets the initial title and inflates the action menu.
                if (actionMode == null) actionMode = startActionMode(actionModeCallback);

                if (selectedCount > 0) actionMode.setTitle(String.valueOf(selectedCount));
                else {
                    actionMode.finish();
                    actionMode = null;
                }
            }
            return true;
        }
    };

    public View.OnClickListener badgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int badgeIndex = (Integer) v.getTag() - 1000; // Badge tags carry the index offset by 1000
            // A badge tag of 1005 reaches showStudentPicker as index 5.
            showStudentPicker(badgeIndex);
        }
    };

    /**
     * Popup on the tapped seat. Item 0 shows the student's details. Items 1 and 2 appear only with
     * callOneTime, and which one appears depends on whether the student's id is in the called set.
     */
    public void showCallMenu(View anchor, int studentIndex) {
        PopupMenu menu = new PopupMenu(this, anchor);

        menu.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.seating_student_details));
        if (callOneTime) {
            if (GlobalVar.randomCallList.calledIds.contains(globalVar.studentList.get(studentIndex).id)) menu.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.seating_called_already));
            else menu.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.seating_call_student));
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    showStudentDialog(globalVar.studentList.get(studentIndex).firstName, globalVar.studentList.get(studentIndex).lastName, globalVar.studentList.get(studentIndex).id);   // Show student information dialog
                    if (callOneTime) {   // Track called state for this student and sync with Firebase
                        if (!GlobalVar.randomCallList.calledIds.contains(globalVar.studentList.get(studentIndex).id)) {
                            GlobalVar.randomCallList.calledIds.add(globalVar.studentList.get(studentIndex).id);
                            // Marks the student as called remotely under
                            // users/<uid>/randomCalled/<classId>/<studentId> with the value "c";
                            // loadRandomCalled reads only the keys back.
                            database.getReference("users/" + auth.getUid() + "/randomCalled/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/" + globalVar.studentList.get(studentIndex).id).setValue("c");
                            refreshHandIndicators();
                        }
                    }
                }

                // Item 1 removes the student from the called set locally and remotely and turns
                // the badge back to the not-called green.
                if (item.getItemId() == 1) {
                    GlobalVar.randomCallList.calledIds.remove(globalVar.studentList.get(studentIndex).id);
                    badgeViews[studentIndex].setBackgroundColor(Color.rgb(24,128,17));

                    database.getReference("users/" + auth.getUid() + "/randomCalled/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/" + globalVar.studentList.get(studentIndex).id).removeValue();
                }

                // Item 2 marks the student as called without opening the details dialog.
                if (item.getItemId() == 2) {
                    GlobalVar.randomCallList.calledIds.add(globalVar.studentList.get(studentIndex).id);
                    badgeViews[studentIndex].setBackgroundColor(ColorHelper.getColor(SeatingChartNew.this, R.color.called_student));
                    database.getReference("users/" + auth.getUid() + "/randomCalled/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/" + globalVar.studentList.get(studentIndex).id).setValue("c");
                }
                return true;
            }
        });

        menu.show(); // Show the context menu
    }

    public void buildCallOverlay() { // LayoutParams for the overlay so it fills the entire screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Translucent overlay, added on top of the content view, with tips text and a video
        // button. It stays hidden until the tips menu item shows it.
        bottomRow = new LinearLayout(this); // Overlay container that covers the seating chart
        bottomRow.setOrientation(LinearLayout.VERTICAL);
        bottomRow.setBackgroundColor(getResources().getColor(R.color.translucent));
        bottomRow.setOnClickListener(new View.OnClickListener() {   // Tapping the overlay hides it.
            @Override
            public void onClick(View v) {
                bottomRow.setVisibility(View.GONE);
                hasChanged = false;
            }
        });
        // Starts hidden. onOptionsItemSelected and onResume show it, and a tap anywhere on it
        // hides it again.
        bottomRow.setVisibility(View.GONE);
        // Side padding is a sixth of screenHeightDp, and only when that exceeds screenHeight. A
        // value of 1200 gives 200 on each side.
        if (screenHeightDp > screenHeight) bottomRow.setPadding((screenHeightDp/6), 0, (screenHeightDp/6), 0);
        // 10 dp in pixels, the base unit for the message padding.
        int responsiveSpacing = (int) (10 * scale);
        TextView message = new TextView(this);
        String fullText = getString(R.string.seating_call_message);
        message.setText(fullText);
        message.setTextColor(Color.WHITE);
        // Phones and small tablets get smaller text and padding than larger tablets.
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            message.setTextSize(14);
            message.setPadding(responsiveSpacing * 2, responsiveSpacing * 6, responsiveSpacing * 2, (responsiveSpacing));
        }
        else {
            message.setTextSize(16);
            message.setPadding(responsiveSpacing * 4, responsiveSpacing * 10, responsiveSpacing * 4, (responsiveSpacing * 4));
        }
        // The button starts an ACTION_VIEW intent for a fixed web address, so whatever installed
        // app handles that address opens it.
        Button watchVideoButton = new Button(this);
        watchVideoButton.setText(getString(R.string.watch_video));
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=WApA-ARtnzw")));
            }
        });
        bottomRow.addView(message);
        bottomRow.addView(watchVideoButton);
        // addContentView stacks the overlay over the existing layout instead of replacing it.
        addContentView(bottomRow, params);
    }

    /**
     * Informational dialog; OK just closes it.
     */
    public void showLockedWarning(String seats_locked, String seats_locked_message) {
        AlertDialog.Builder localA = new AlertDialog.Builder(this);
        localA.setTitle(seats_locked);
        localA.setMessage(seats_locked_message);
        localA.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Persists the choice immediately, so the warning stays off in later sessions.
        localA.setNeutralButton(getString(R.string.bracket_dont_show_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                seatsLockedWarning = false;
                prefsEditor.putBoolean("seatsLockedWarning", false);
                prefsEditor.commit();
            }
        });
        localA.show();
    }

    /**
     * Touches only the first extraCount seats, and repaints those whose selection flag is false
     * with the green card and frame.
     */
    public void restoreSeatColors() {
        for (int i = 0; i < extraCount; i++) {
            if (seatSelected[i] == false) {
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(10 * scale);
                background.setColor(ColorHelper.getColor(SeatingChartNew.this, R.color.selected_green));
                avatarFrames[i].setBackgroundColor(ColorHelper.getColor(SeatingChartNew.this, R.color.selected_green));
                seatLayouts[i].setBackground(background);
            }
        }
    }

    // Prompt that leads to the subscription screen
    public void showSubscriptionPrompt (String message) {
        // Dialog with two buttons: Subscribe opens SettingsSubscription with scale, deviceType and
        // market, and OK only closes the dialog.
        AlertDialog.Builder promptDialog = new AlertDialog.Builder(this);
        promptDialog.setTitle(getString(R.string.setup_spf4_heading))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.subscribe), new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int id) {
                        Intent intent_subscription = new Intent(SeatingChartNew.this, SettingsSubscription.class);
                        intent_subscription.putExtra("scale", scale);
                        intent_subscription.putExtra("deviceType", deviceType);
                        intent_subscription.putExtra("market", market);
                        startActivity(intent_subscription);
                }})
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {@Override public void onClick(DialogInterface dialog, int id) {
                }});
        AlertDialog alert = promptDialog.create();
        alert.show();
    }

    /**
     * Tries to snap a dropped seat onto a slot. A slot matches when the seat's top-left corner
     * lies inside its box, which is contentWidth wide and contentHeight tall, edges included. The
     * snap happens only if no other active student's seat box also contains that corner.
     */
    public void placeSeatAtFreeSlot(int seatIndexTemp) {
        // Copies the current margins into seatPositions first, so the dropped seat's top-left
        // corner is known.
        saveSeatPositions();
        int tempIndex = -1;
        boolean overlap = false;

        // Scans the template slots in order and keeps the first box that contains the corner. For
        // example, a slot at (200, 300) with contentWidth 144 and contentHeight 174 accepts
        // corners with x in 200..344 and y in 300..474.
        for (int j = 0; j < altSeatCount; j++) { // Find the seat slot under the dropped seat
            if (!overlap) {
                if (seatPositions[seatIndexTemp][0] >= scaledPositions[j][0] && seatPositions[seatIndexTemp][0] <= scaledPositions[j][0] + (contentWidth) + 0 && seatPositions[seatIndexTemp][1] >= scaledPositions[j][1] && seatPositions[seatIndexTemp][1] <= scaledPositions[j][1] + (contentHeight) + 0) {
                    tempIndex = j;
                    overlap = true;
                }
            }
        }

        // Second pass over the other active students: if the corner falls inside any of their seat
        // boxes, the drop is left where it is.
        boolean hasRectangleCollision = false;

        for (int j = 0; j < studentCount; j++) {
            if (!hasRectangleCollision) {
                if (globalVar.studentList.get(j).status.equals("active") && seatIndexTemp != j) {
                    if (seatPositions[seatIndexTemp][0] >= seatPositions[j][0] && seatPositions[seatIndexTemp][0] <= seatPositions[j][0] + contentWidth && seatPositions[seatIndexTemp][1] >= seatPositions[j][1] && seatPositions[seatIndexTemp][1] <= seatPositions[j][1] + contentHeight) {
                        tempIndex = j;
                        hasRectangleCollision = true;
                    }
                }
            }
        }

        if (overlap && !hasRectangleCollision) { // Snap the seat onto the free slot
            vibrate2();
            // The seat's origin is placed 3 px left of and above the slot, as in the arrangement
            // methods, while layoutSeats draws the slot marker 3 px right of and below it.
            seatPositions[seatIndexTemp][0] = scaledPositions[tempIndex][0];
            seatPositions[seatIndexTemp][0] -= 3;
            seatPositions[seatIndexTemp][1] = scaledPositions[tempIndex][1];
            seatPositions[seatIndexTemp][1] -= 3;
            // New params at full seat size with the snapped margins; seatPositions already holds
            // the same values.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
            params.leftMargin = seatPositions[seatIndexTemp][0];
            params.topMargin = seatPositions[seatIndexTemp][1];
            seatLayouts[seatIndexTemp].setLayoutParams(params);
        }
    }

    /**
     * Sorts GlobalVar.studentList in place by last name. Per-student arrays are indexed by list
     * position, so reordering the list changes which student each index refers to.
     */
    public void sortStudents() {
        globalVar.studentList.sort(new Comparator<StudentRecord>() {
            @Override
            public int compare(StudentRecord a, StudentRecord b) {
                String valA = a.lastName;
                String valB = b.lastName;
                // String.compareTo orders by character code, so capitals sort before lowercase
                // letters: "Zed" comes before "adams".
                return valA.compareTo(valB);
            }
        });
    }

	// UI variables, controls
	public MaterialButtonToggleGroup modeToggle;
	/**
	 * Narrow-screen mode switcher. updateNavigationSelection shows it below 600 dp and hides
	 * modeToggle there.
	 */
	public BottomNavigationView bottomNav;
	public MaterialButtonToggleGroup actionToggle;

	// Global variables

	public String chartTitle;

	// Layout variables

	public int chartOffset;
	public int seatMargin;


	// Other variables

	public long lastTapTime;
	/**
	 * "." selects a point decimal and comma grouping in formatNumber; any other value swaps them.
	 * Set by loadDecimalSeparator.
	 */
	public String decimalSeparator;


	/**
	 * Sets each seat badge for Call mode. An active student gets a hand unless the newest
	 * attendance record gives them a code marked countAsAbsence. Inactive and absent students get
	 * an empty, transparent badge.
	 */
	public void refreshHandIndicators() {
		// Determines if student is still active then displays hand indicators
		if (callOneTime) {
			// With callOneTime on but no called set loaded, the badges are left as they are;
			// loadRandomCalled calls back here once the set is loaded.
			if (GlobalVar.randomCallList != null) {
				for (int i = 0; i < GlobalVar.studentList.size(); i++) {
					if (GlobalVar.studentList.get(i).status.equals("active")) {
						boolean showNameTag = false;
						if (GlobalVar.attendanceList.size() > 0) {
							// Look up the student's code in the latest attendance record
							int attendanceResponseIndex = GlobalVar.attendanceList.size() - 1;
							int effectiveIndex = attendanceResponseIndex;
							final int finalI = i;
							// Picks the rows of the newest record whose first column is this
							// student's id. Only the first match's code (second column) is used,
							// and no row means no code.
							List<List<String>> attendanceResponse = GlobalVar.attendanceList.get(effectiveIndex).data.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
							String attendanceCodeName = "";
							if (attendanceResponse.size() > 0) {
								attendanceCodeName = attendanceResponse.get(0).get(1);
							}
							// A code counts as an absence only when some attendance code has the
							// same text and countAsAbsence set; an unknown or empty code keeps the
							// hand.
							for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {
								if (GlobalVar.attendanceCodes.get(j).countAsAbsence && attendanceCodeName.equals(GlobalVar.attendanceCodes.get(j).code)) {
									showNameTag = true;
								}
							}
						}
						if (showNameTag) {
							badgeViews[i].setText("");
							badgeViews[i].setBackgroundColor(0);
						} else {
							badgeViews[i].setText("✋");
							// Already-called students get the orange background and the rest the
							// green one, so the teacher sees who is left.
							if (GlobalVar.randomCallList.calledIds.contains(GlobalVar.studentList.get(i).id)) {
								badgeViews[i].setBackgroundColor(ColorHelper.getColor(this, R.color.random_attention_orange)); // Already called
							} else {
								badgeViews[i].setBackgroundColor(Color.rgb(24, 128, 17)); // Not yet called
							}
						}

					} else {
						badgeViews[i].setText("");
						badgeViews[i].setBackgroundColor(0);
					}
				}
			}
		} else {
			// Without callOneTime there is no called state, so every present active student gets
			// the green hand.
			if (GlobalVar.attendanceList.size() > 0) {
				for (int i = 0; i < GlobalVar.studentList.size(); i++) {
					if (GlobalVar.studentList.get(i).status.equals("active")) {
						boolean showNameTag = false;
						if (GlobalVar.attendanceList.size() > 0) {
							int attendanceResponseIndex = GlobalVar.attendanceList.size() - 1;
							int effectiveIndex = attendanceResponseIndex;
							final int finalI = i;
							List<List<String>> attendanceResponse = GlobalVar.attendanceList.get(effectiveIndex).data.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
							String attendanceCodeName = "";
							if (attendanceResponse.size() > 0) {
								attendanceCodeName = attendanceResponse.get(0).get(1);
							}
							for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {
								if (GlobalVar.attendanceCodes.get(j).countAsAbsence && attendanceCodeName.equals(GlobalVar.attendanceCodes.get(j).code)) {
									showNameTag = true;
								}
							}
						}
						if (showNameTag) {
							badgeViews[i].setText("");
							badgeViews[i].setBackgroundColor(0);
						} else {
							badgeViews[i].setText("✋");
							badgeViews[i].setBackgroundColor(Color.rgb(24, 128, 17));
						}

					} else {
						badgeViews[i].setText("");
						badgeViews[i].setBackgroundColor(0);
					}
				}
			} else {
				// With no attendance records, every active student is treated as present.
				for (int i = 0; i < GlobalVar.studentList.size(); i++) {
					if (GlobalVar.studentList.get(i).status.equals("active")) {
						badgeViews[i].setText("✋");
						badgeViews[i].setBackgroundColor(Color.rgb(24, 128, 17));
					} else {
						badgeViews[i].setText("");
						badgeViews[i].setBackgroundColor(0);
					}
				}
			}
		}
	}

	/**
	 * Fills one seat's badge with the code from the attendance record at attendanceIndex, which
	 * must be a valid index. An empty or missing code leaves a blank, outline-colored badge.
	 */
	public void showSeatResponse(int i) {
		// Display student's response for Attendance
		final int finalI = i;
		String studentResponse;
		List<List<String>> attendanceResponse = GlobalVar.attendanceList.get(attendanceIndex).data.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
		if (attendanceResponse.size() > 0) {
			studentResponse = attendanceResponse.get(0).get(1);
		} else {
			studentResponse = "";
		}
		if (studentResponse.equals("")) {
			badgeViews[i].setText("");
			badgeViews[i].setBackgroundColor(ColorHelper.getColor(this, R.color.assignment_desc_outline));
		} else {
			badgeViews[i].setText(studentResponse);
			badgeViews[i].setBackgroundResource(R.drawable.draw_badge_bkgd);
			badgeViews[i].setTextColor(Color.WHITE);
			// With color on, the badge takes the color of the first attendance code whose text
			// matches, written as "#" plus its stored hex. An unmatched code keeps the
			// draw_badge_bkgd resource.
			if (useColor) {
				final String finalResponse = studentResponse;
				List<AttendanceCode> attendanceCodeArray = GlobalVar.attendanceCodes.stream().filter(code -> code.code.equals(finalResponse)).collect(Collectors.toList());
				if (attendanceCodeArray.size() > 0) {
					badgeViews[i].setBackgroundColor(Color.parseColor("#" + attendanceCodeArray.get(0).color));
				}
			} else {
				// Masks off the alpha byte and formats the remaining 24 bits as six hex digits;
				// 0xFF1A2B3C becomes "#1A2B3C", which parseColor reads as opaque.
				String colorHexCode = String.format("#%06X", (0xFFFFFF & ColorHelper.getColor(this, R.color.assignment_desc_outline)));
				badgeViews[i].setBackgroundColor(Color.parseColor(colorHexCode));
			}
		}
	}

	/**
	 * Fills one seat's badge in Grades and Notes mode: the computed class percentage when
	 * assignmentIndex is 0, otherwise the student's score on the selected assignment.
	 */
	public void showSeatScore(int i) {
		if (assignmentIndex == 0) {
			// Display student's calculated grade for Grades
			GradeCalculator gradeCalculator = new GradeCalculator();
			// computeItemPercent returns -1 when there is no grade, which leaves the badge text
			// empty but still colors the badge.
			double grade = gradeCalculator.computeItemPercent(i);
			if (grade == -1) {
				badgeViews[i].setText("");
			} else {
				// With the class grade scale on, the band label from the calculator follows the
				// percentage. formatNumber keeps at most one decimal, so 87.46 shows as "87.5%".
				if (GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled) {
					badgeViews[i].setText(formatNumber((float) grade) + "%  " + gradeCalculator.getBandLabel(grade) + " ");
				} else {
					badgeViews[i].setText(formatNumber((float) grade) + "% ");
				}
			}
			if (useColor) {
				// The percentage is colored against a maximum of 100.
				int color = gradeCalculator.getScoreColor(this, grade + "", 100);
				badgeViews[i].setTextColor(Color.WHITE);
				badgeViews[i].setBackgroundColor(color);
			} else {
				badgeViews[i].setTextColor(ColorHelper.getColor(this, R.color.text_display_attendance_s));
				badgeViews[i].setBackgroundColor(ColorHelper.getColor(this, R.color.assignment_desc_outline));
			}
		} else {
			// Display student's score for selected assignment
			final int finalI = i;
			// The first scores row whose first column is the student's id gives the score; no such
			// row means an empty score.
			List<List<String>> scoreReport = GlobalVar.assignmentList.get(assignmentIndex - 1).scores.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
			String score;
			if (scoreReport.size() > 0) {
				score = scoreReport.get(0).get(1);
			} else {
				score = "";
			}
			GradeCalculator gradeCalculator = new GradeCalculator();
			String scoreTemp = gradeCalculator.getDisplayScore(SeatingChartNew.this, score);
			int color = gradeCalculator.getScoreColor(this, score, (int) GlobalVar.assignmentList.get(assignmentIndex - 1).maxPoints);
			// A numeric display score gets " / max" appended, so "8" with 10 points shows "8 /
			// 10". A non-numeric one, such as a label, is shown alone.
			try {
				Double.parseDouble(scoreTemp);
				badgeViews[i].setText(scoreTemp + " / " + (int) GlobalVar.assignmentList.get(assignmentIndex - 1).maxPoints);
			} catch (NumberFormatException e) {
				// show score as entered
				badgeViews[i].setText(scoreTemp);
			}
			if (useColor) {
				badgeViews[i].setTextColor(Color.WHITE);
				badgeViews[i].setBackgroundColor(color);
			} else {
				badgeViews[i].setTextColor(ColorHelper.getColor(this, R.color.text_display_attendance_s));
				badgeViews[i].setBackgroundColor(ColorHelper.getColor(this, R.color.assignment_desc_outline));
			}
		}
	}

	/**
	 * Picks one student at random from the active students who are not absent in the newest
	 * attendance record and, with callOneTime, have not yet been called. The pick is marked called
	 * locally and remotely, spoken if enabled and shown in a dialog.
	 */
	public void callRandomStudent() {
		// Initialize list for call random students
		List<List<String>> availableStudentTemp = new ArrayList<>();
		// Counts every present active student, called or not, so the empty-pool case can tell
		// "everyone was called" apart from "nobody is here".
		int activeCount = 0;
		if (GlobalVar.attendanceList.size() > 0) {
			// Take active students without an absent code in the latest attendance record
			int attendanceResponseIndex = GlobalVar.attendanceList.size() - 1;
			int effectiveIndex = attendanceResponseIndex;
			for (int i = 0; i < GlobalVar.studentList.size(); i++) {
				if (GlobalVar.studentList.get(i).status.equals("active")) {
					final int finalI4 = i;
					List<List<String>> attendanceResponse = GlobalVar.attendanceList.get(effectiveIndex).data.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI4).id)).collect(Collectors.toList());
					String attendanceCodeName = "";
					if (attendanceResponse.size() > 0) {
						attendanceCodeName = attendanceResponse.get(0).get(1);
					}
					boolean showNameTag = false;
					for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {
						if (GlobalVar.attendanceCodes.get(j).countAsAbsence && attendanceCodeName.equals(GlobalVar.attendanceCodes.get(j).code)) {
							showNameTag = true;
						}
					}
					if (!showNameTag) {
						activeCount++;
						if (callOneTime) {
							if (!GlobalVar.randomCallList.calledIds.contains(GlobalVar.studentList.get(i).id)) {
								// Candidate rows are [id, firstName, nickname, lastName,
								// pronunciation]. The TTS and dialog code below reads them by these
								// positions.
								List<String> studentInfo = new ArrayList<>();
								studentInfo.add(GlobalVar.studentList.get(i).id);
								studentInfo.add(GlobalVar.studentList.get(i).firstName);
								studentInfo.add(GlobalVar.studentList.get(i).nickname);
								studentInfo.add(GlobalVar.studentList.get(i).lastName);
								studentInfo.add(GlobalVar.studentList.get(i).pronunciation + "");
								availableStudentTemp.add(studentInfo);
							}
						} else {
							List<String> studentInfo = new ArrayList<>();
							studentInfo.add(GlobalVar.studentList.get(i).id);
							studentInfo.add(GlobalVar.studentList.get(i).firstName);
							studentInfo.add(GlobalVar.studentList.get(i).nickname);
							studentInfo.add(GlobalVar.studentList.get(i).lastName);
							studentInfo.add(GlobalVar.studentList.get(i).pronunciation + "");
							availableStudentTemp.add(studentInfo);
						}
					}

				}
			}
		} else {
			// Take active students
			for (int i = 0; i < GlobalVar.studentList.size(); i++) {
				if (GlobalVar.studentList.get(i).status.equals("active")) {
					activeCount++;
					if (callOneTime) {
						if (!GlobalVar.randomCallList.calledIds.contains(GlobalVar.studentList.get(i).id)) {
							List<String> studentInfo = new ArrayList<>();
							studentInfo.add(GlobalVar.studentList.get(i).id);
							studentInfo.add(GlobalVar.studentList.get(i).firstName);
							studentInfo.add(GlobalVar.studentList.get(i).nickname);
							studentInfo.add(GlobalVar.studentList.get(i).lastName);
							studentInfo.add(GlobalVar.studentList.get(i).pronunciation + "");
							availableStudentTemp.add(studentInfo);
						}
					} else {
						List<String> studentInfo = new ArrayList<>();
						studentInfo.add(GlobalVar.studentList.get(i).id);
						studentInfo.add(GlobalVar.studentList.get(i).firstName);
						studentInfo.add(GlobalVar.studentList.get(i).nickname);
						studentInfo.add(GlobalVar.studentList.get(i).lastName);
						studentInfo.add(GlobalVar.studentList.get(i).pronunciation + "");
						availableStudentTemp.add(studentInfo);
					}
				}
			}
		}
		// nextInt(n) returns 0..n-1, so each candidate is equally likely.
		if (availableStudentTemp.size() > 0) {
			// Call random student
			Random random = new Random();
			int index = random.nextInt(availableStudentTemp.size());
			if (callOneTime) {
				// The pick is marked called before the dialog opens, so "call another" from that
				// dialog will not choose it again.
				GlobalVar.randomCallList.calledIds.add(availableStudentTemp.get(index).get(0));
				database.getReference("users/" + auth.getUid() + "/randomCalled/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/" + availableStudentTemp.get(index).get(0)).setValue("c");
			}
			// tts exists only after onActivityResult has created it; until then calls are silent.
			if (randomVoiceEnabled && tts != null) {
				// A pronunciation of "1" selects Spanish (Mexico). Any other value uses the
				// device's default locale.
				if (!availableStudentTemp.get(index).get(4).equals("1")) {
					tts.setLanguage(Locale.getDefault());
				} else {
					tts.setLanguage(new Locale("es", "MX"));
				}
				// Speak the nickname if set, otherwise the first name; add the last name unless speakFirstNameOnly is set
				if (speakFirstNameOnly) {
					if (!availableStudentTemp.get(index).get(2).equals("")) {
						tts.speak(availableStudentTemp.get(index).get(2), TextToSpeech.QUEUE_ADD, null);
					} else {
						tts.speak(availableStudentTemp.get(index).get(1), TextToSpeech.QUEUE_ADD, null);
					}
				} else {
					if (!availableStudentTemp.get(index).get(2).equals("")) {
						tts.speak(availableStudentTemp.get(index).get(2) + " " + availableStudentTemp.get(index).get(3), TextToSpeech.QUEUE_ADD, null);
					} else {
						tts.speak(availableStudentTemp.get(index).get(1) + " " + availableStudentTemp.get(index).get(3), TextToSpeech.QUEUE_ADD, null);
					}
				}
			}

			// Show which student was called
			showStudentDialog(availableStudentTemp.get(index).get(1), availableStudentTemp.get(index).get(3), availableStudentTemp.get(index).get(0));
			// Call mode recolors the hands, so the new pick turns orange.
			if (mode.equals("Call")) {
				// Show hand indicators
				refreshHandIndicators();
			}
		} else {
			// Check for usable students
			if (activeCount > 0 && callOneTime) {
				// Everyone has been called: reset the list and call again
				GlobalVar.randomCallList = new DataLoadTask(GlobalVar.classList.get(GlobalVar.settings.classIndex).id);
				database.getReference("users/" + auth.getUid() + "/randomCalled/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id).removeValue();
				// The recursive call rebuilds the pool against the replaced list, so the next
				// student comes from the whole present class.
				callRandomStudent();
			} else {
				// Reached when no active student is present, so there is nobody to call.
				showAlert(getString(R.string.end_reached_title), getString(R.string.end_reached_message));
			}
		}
	}

	/**
	 * At 600 dp and wider the toggle group is shown; below that, the bottom bar is shown. Either
	 * way, the control matching mode is selected.
	 */
	public void updateNavigationSelection() {
		if (screenWidthDp >= 600) {
			// Show MaterialButtonToggleGroup and hide BottomNavigationView
			modeToggle.setVisibility(View.VISIBLE);
			bottomNav.setVisibility(View.GONE);
			
			// Update toggle button state
			if (mode.equals("Call")) {
				// The checked ids are the ids given to the four buttons in onCreate. When this
				// changes the checked button, the listener registered there switches mode and
				// refreshes the seats.
				modeToggle.check(1);
			} else if (mode.equals("Attendance")) {
				modeToggle.check(2);
			} else if (mode.equals("Grades")) {
				modeToggle.check(3);
			} else {
				modeToggle.check(4);
			}
		} else {
			// Show BottomNavigationView and hide MaterialButtonToggleGroup
			modeToggle.setVisibility(View.GONE);
			bottomNav.setVisibility(View.VISIBLE);
			
			// Update navigation selection based on mode
			if (mode.equals("Call")) {
				// setSelectedItemId also runs the bottom bar's item listener, which reapplies the
				// mode.
				bottomNav.setSelectedItemId(R.id.nav_call);
			} else if (mode.equals("Attendance")) {
				bottomNav.setSelectedItemId(R.id.nav_attendance);
			} else if (mode.equals("Grades")) {
				bottomNav.setSelectedItemId(R.id.nav_grades);
			} else {
				bottomNav.setSelectedItemId(R.id.nav_seating);
			}
		}
	}

	/**
	 * Full access is granted by any of the following: an extended subscription; premium with
	 * classIndex below 10; trial days left with classIndex 0; or unlimited access.
	 */
	public boolean hasFullAccess() {
		return globalVar.hasExtendedSubscription() || (globalVar.isPremium() && GlobalVar.settings.classIndex < 10)
				|| (GlobalVar.daysLeft >= 0 && GlobalVar.settings.classIndex == 0) || globalVar.hasUnlimitedAccess();
	}

	/**
	 * Converts each student's stored position for the current chart into pixel margins in
	 * seatPositions, then redraws the chart. Students with no stored position start at (5, 5).
	 */
	public void positionSeats() {
		for (int i = 0; i < GlobalVar.studentList.size(); i++) {
			// Set student view to specific position
			final int finalI = i;
			List<List<String>> seatingLocation;
			// A chartNumber2 of 1 selects chart1Positions, and any other value selects
			// chart2Positions.
			if (chartNumber2 == 1) {
				// Stored rows are [studentId, x, y], with the numbers as strings; only the first
				// row for the student is used.
				seatingLocation = GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1Positions.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
			} else {
				seatingLocation = GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2Positions.stream().filter(row -> row.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
			}

			if (seatingLocation.size() > 0) {
				double x1 = Double.parseDouble(seatingLocation.get(0).get(1));
				double y1 = Double.parseDouble(seatingLocation.get(0).get(2));
				// The front view uses the stored numbers directly: x1 300 with scale 2 gives 600
				// px, or 400 px with small icons (divided by 1.5).
				if (showFront) {
					if (useLargeIcons) {
						seatPositions[i][0] = (int) (x1 * scale);
						seatPositions[i][1] = (int) (y1 * scale);
					} else {
						seatPositions[i][0] = (int) (x1 * scale / 1.5);
						seatPositions[i][1] = (int) (y1 * scale / 1.5);
					}
				} else {
					// The back view mirrors across the area and subtracts the seat size, so the
					// same stored point lands on the opposite side. With a 2732 px area, scale 2,
					// seatWidth 150 and x1 100, the margin is 2732 - 200 - 150 = 2382; saveChart
					// reverses this to (2732 - 2382 - 150) / 2 = 100.
					if (useLargeIcons) {
						seatPositions[i][0] = seatingArea.getWidth() - (int) (x1 * scale) - seatWidth;
						seatPositions[i][1] = seatingArea.getHeight() - (int) (y1 * scale) - seatHeight;
					} else {
						seatPositions[i][0] = seatingArea.getWidth() - (int) (x1 * scale / 1.5) - seatWidth;
						seatPositions[i][1] = seatingArea.getHeight() - (int) (y1 * scale / 1.5) - seatHeight;
					}
				}
			} else {
				seatPositions[i][0] = 5;
				seatPositions[i][1] = 5;
			}
		}
		// layoutSeats clears the area before adding slot markers, so it must run before
		// showActiveSeats adds the seats.
		layoutSeats();
		showActiveSeats();
		refreshSeatLabels();
		scrollToSeats();
	}

	/**
	 * Adds the active students' seats at seatPositions, fills their badges for the current mode
	 * and scrolls to them. The template desks must already be laid out.
	 */
	public void refreshAllViews() {
		showActiveSeats();
		refreshSeatLabels();
		scrollToSeats();
	}

	// Marks the chart as loaded, so a drag on locked seats explains how to make changes.
	public void finishLoading() {
		isLoaded = true;
	}

	/**
	 * Records whether a particular package is installed: getApplicationInfo throws
	 * NameNotFoundException when it is absent, which leaves hasDocsApp false. docsChecked is only
	 * reset here.
	 */
	public void detectDocsApp() {
		docsChecked = false;
		hasDocsApp = false;
		PackageManager packageManager = getPackageManager();
		try {
			packageManager.getApplicationInfo("com.google.android.apps.docs", 0);
			hasDocsApp = true;
		} catch (PackageManager.NameNotFoundException e) {
			// Google Docs is not installed
		}
	}

	/**
	 * Switches each seat between photo mode and name mode. The student's photo is used when
	 * showPhotos is on and <external files>/Photos/<id>.jpg exists; otherwise the seat shows the
	 * first name, last name and four flag icons.
	 */
	public void updateSeatViews() {
		if (showPhotos) {
			// The avatar side is three quarters of the seat width (112 px for a 150 px seat), with
			// 5 % of the width as padding.
			int size = (int) (seatWidth * 0.75);
			int padding = (int) (seatWidth * 0.05);
			// set blank avatar drawable
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.rgb(230, 230, 230));
			canvas.drawBitmap(bitmap, 0, 0, null);
			RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), bitmap);
			circularBitmapDrawable.setCircular(true);
			for (int i = 0; i < GlobalVar.studentList.size(); i++) {
				// check if photo exists
				if (useLargeIcons) {
					// The badge is 5 * spacing tall with large icons and 4 * spacing with small
					// ones, in both branches.
					badgeViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacing * 5));
				} else {
					badgeViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacing * 4));
				}
				String photoPath = getExternalFilesDir(null) + "/Photos/" + GlobalVar.studentList.get(i).id + ".jpg";
				if (new File(photoPath).exists()) {
					// A photo replaces the icon row and both name lines.
					avatarContainers[i].setVisibility(View.VISIBLE);
					iconRows[i].setVisibility(View.GONE);
					if (useLargeIcons) {
						avatarContainers[i].setPadding(0, padding, 0, padding);
					} else {
						avatarContainers[i].setPadding(0, 0, 0, padding / 2);
					}
					// use existing photo
					nameViews[i].setVisibility(View.GONE);
					seatNumberViews[i].setVisibility(View.GONE);
					BitmapDrawable photoDrawable = new BitmapDrawable(getResources(), photoPath);
					Bitmap basePhoto = photoDrawable.getBitmap();
					// extractThumbnail center-crops to a square before the circular mask is
					// applied.
					Bitmap photoBitmap = ThumbnailUtils.extractThumbnail(basePhoto, size, size);
					RoundedBitmapDrawable photoAvatar = RoundedBitmapDrawableFactory.create(this.getResources(), photoBitmap);
					photoAvatar.setCircular(true);
					avatarImages[i].setImageDrawable(photoAvatar);
				} else {
					// use student name and icons
					avatarContainers[i].setVisibility(View.GONE);
					iconRows[i].setVisibility(View.VISIBLE);
					// Hidden flags use INVISIBLE rather than GONE, so each icon keeps its space
					// and the others do not shift.
					if (GlobalVar.studentList.get(i).iep) {
						leftIcons[i].setVisibility(View.VISIBLE);
					} else {
						leftIcons[i].setVisibility(View.INVISIBLE);
					}
					if (GlobalVar.studentList.get(i).ell) {
						bottomBadges[i].setVisibility(View.VISIBLE);
					} else {
						bottomBadges[i].setVisibility(View.INVISIBLE);
					}
					if (GlobalVar.studentList.get(i).gate) {
						leftBadges[i].setVisibility(View.VISIBLE);
					} else {
						leftBadges[i].setVisibility(View.INVISIBLE);
					}
					if (GlobalVar.studentList.get(i).xtra) {
						endIcons[i].setVisibility(View.VISIBLE);
					} else {
						endIcons[i].setVisibility(View.INVISIBLE);
					}
					nameViews[i].setVisibility(View.VISIBLE);
					seatNumberViews[i].setVisibility(View.VISIBLE);
					seatNumberViews[i].setPadding(spacing, -2, spacing, spacing * 2);
					nameViews[i].setText(GlobalVar.studentList.get(i).firstName);
					seatNumberViews[i].setText(GlobalVar.studentList.get(i).lastName);
				}
			}
		} else {
			// With photos off, every seat uses the name layout whether or not a photo file exists.
			for (int i = 0; i < GlobalVar.studentList.size(); i++) {
				avatarContainers[i].setVisibility(View.GONE);
				iconRows[i].setVisibility(View.VISIBLE);
				if (GlobalVar.studentList.get(i).iep) {
					leftIcons[i].setVisibility(View.VISIBLE);
				} else {
					leftIcons[i].setVisibility(View.INVISIBLE);
				}
				if (GlobalVar.studentList.get(i).ell) {
					bottomBadges[i].setVisibility(View.VISIBLE);
				} else {
					bottomBadges[i].setVisibility(View.INVISIBLE);
				}
				if (GlobalVar.studentList.get(i).gate) {
					leftBadges[i].setVisibility(View.VISIBLE);
				} else {
					leftBadges[i].setVisibility(View.INVISIBLE);
				}
				if (GlobalVar.studentList.get(i).xtra) {
					endIcons[i].setVisibility(View.VISIBLE);
				} else {
					endIcons[i].setVisibility(View.INVISIBLE);
				}
				nameViews[i].setVisibility(View.VISIBLE);
				seatNumberViews[i].setVisibility(View.VISIBLE);
				if (useLargeIcons) {
					badgeViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacing * 5));
				} else {
					badgeViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacing * 4));
				}
				seatNumberViews[i].setPadding(spacing, -2, spacing, spacing * 2);
				nameViews[i].setText(GlobalVar.studentList.get(i).firstName);
				seatNumberViews[i].setText(GlobalVar.studentList.get(i).lastName);
			}
		}
	}

    /**
     * Set by drags, arrangements and moves from the slot picker. saveChart writes positions only
     * while it is true and clears it after a connected save.
     */
    public boolean layoutChanged;


    /**
     * Counts selected seats among the first studentCount indices; callers read the result from
     * selectedCount.
     */
    public void countChecked() {
        selectedCount = 0;
        for (int i = 0; i < studentCount; i++) {
            if (seatSelected[i]) {
                selectedCount++;
            }
        }
    }

    /**
     * Shows the current number of selected seats in the open action mode's title.
     */
    public void updateActionMode() {
        countChecked();
        actionMode.setTitle(String.valueOf(selectedCount));
    }

    /**
     * Copies the margins of each active student's seat into seatPositions. Inactive students and
     * seats without layout params keep their old values.
     */
    public void saveSeatPositions() {

        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if (GlobalVar.studentList.get(i).status.equals("active")) {
                if (seatLayouts[i] != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatLayouts[i].getLayoutParams();
                    if (layoutParams != null) {
                        seatPositions[i][0] = layoutParams.leftMargin;
                        seatPositions[i][1] = layoutParams.topMargin;
                    }
                }
            }
        }
    }

    /**
     * Formats with grouping and at most one decimal, rounding half up. With "." as separator
     * 1234.56 gives "1,234.6", and with any other separator "1.234,6"; 90 gives "90" because no
     * fraction digits are forced.
     */
    public String formatNumber(float inputNumber) {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        // The pattern groups every three digits; its "#" digits add no padding zeros.
        DecimalFormat formatter = new DecimalFormat("###,###.###", symbols);

        formatter.setRoundingMode(RoundingMode.HALF_UP);
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(1);

        return formatter.format(inputNumber);
    }

    public void refreshSeatLabels() {

        TextView label;

        // Call mode puts a hand on every badge, then refreshHandIndicators recolors or clears each
        // one according to attendance and called state.
        if (mode.equals("Call")) {
            assignmentLabel.setText("");
            assignmentLabel.setEnabled(false);
            for (int i = 0; i < studentCount; i++) {

                label = badgeViews[i];
                label.setVisibility(View.VISIBLE);
                label.setText("\u270B");
            }
            refreshHandIndicators();

        } else if (mode.equals("Notes")) {
            // Notes mode shows a slate "+" on a transparent badge, and the assignment label is
            // emptied and disabled.
            assignmentLabel.setText("");
            assignmentLabel.setEnabled(false);
            for (int i = 0; i < studentCount; i++) {

                label = badgeViews[i];
                label.setVisibility(View.VISIBLE);
                label.setText("+");
                label.setTextColor(ColorHelper.getColor(this,R.color.slate));
                label.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if (mode.equals("Attendance")) {
            // The label shows the date of the record at attendanceIndex and stays clickable so
            // another day can be chosen.
            if (GlobalVar.attendanceList.size() > 0) {
                assignmentLabel.setEnabled(true);
                // Short weekday and month names in the device locale.
                DateFormat formatter = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
                assignmentLabel.setText(formatter.format(new Date(GlobalVar.attendanceList.get(attendanceIndex).date.longValue())));

                for (int i = 0; i < GlobalVar.studentList.size(); i++) {

                    label = badgeViews[i];
                    label.setVisibility(View.VISIBLE);
                    showSeatResponse(i);
                }
            } else {
                // With no records, the label reads the attendance title and all badges are hidden.
                assignmentLabel.setEnabled(true);
                assignmentLabel.setText(getString(R.string.attendance));

                for (int i = 0; i < studentCount; i++) {
                    label = badgeViews[i];
                    label.setText("");
                    label.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Grades, and any unrecognized mode, show the selected assignment's title or a total
            // heading.
            if (assignmentIndex==0) {
                assignmentLabel.setText("** " + getString(R.string.total) + " **");
                assignmentLabel.setEnabled(true);
            } else {
                assignmentLabel.setText(GlobalVar.assignmentList.get(assignmentIndex-1).title);
                assignmentLabel.setEnabled(true);
            }

            for (int i = 0; i < GlobalVar.studentList.size(); i++) {

                label = badgeViews[i];
                label.setVisibility(View.VISIBLE);
                showSeatScore(i);
            }
        }
    }

    /**
     * Dialog with the student's circular photo, when the file exists, above the full name. "Call
     * another" runs callRandomStudent, so the dialog also works as a next button after the details
     * menu.
     */
    public void showStudentDialog(String name1, String name2, String picId) {
        int nameFontSize, imageSize;
        nameFontSize = 20;

        // Name text is 20 sp by default and larger on the two bigger tablet types.
        if (deviceType.equals("ltablet")) {
            nameFontSize = 28;
        } else if (deviceType.equals("mtablet")) {
            nameFontSize = 26;
        }

        // The photo is half the screen width in portrait and a fifth in landscape, so 540 px on a
        // 1080 px portrait screen.
        if (screenWidth < screenHeight) {
            imageSize = screenWidth / 2;
        } else {
            imageSize = screenWidth / 5;
        }
        int padding = (int) (scale * 5);

        // Create layout for image and name
        LinearLayout studentLayout = new LinearLayout(this);
        studentLayout.setOrientation(LinearLayout.VERTICAL);
        studentLayout.setGravity(Gravity.CENTER);
        studentLayout.setPadding(0, padding * 2, 0, padding * 2);

        LinearLayout imageLayout = new LinearLayout(this);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayout.setLayoutParams(imageParams);

        // Student name
        LinearLayout nameLayout = new LinearLayout(this);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nameLayout.setLayoutParams(nameParams);
        nameLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        TextView nameView = new TextView(SeatingChartNew.this);
        nameView.setTextSize(nameFontSize);
        nameView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setSingleLine(true);
        nameView.setText(name1 + " " + name2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setPadding(padding * 2, 0, padding * 2, 0);
        nameLayout.addView(nameView);

        ImageView imageView = new ImageView(SeatingChartNew.this);
        String imagePath = getExternalFilesDir(null) + "/" + "Photos" + "/" + picId + ".jpg";
        File file = new File(imagePath);
        // Decoding errors are swallowed, so the dialog still opens with just the name.
        if (file.exists()) {
            try {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), imagePath);
                Bitmap bitmap = bitmapDrawable.getBitmap();
                Bitmap bmap = ThumbnailUtils.extractThumbnail(bitmap, imageSize, imageSize);

                RoundedBitmapDrawable rbi = RoundedBitmapDrawableFactory.create(getResources(), bmap);
                rbi.setCircular(true);
                imageView.setImageDrawable(rbi);
                studentLayout.addView(imageView);
            } catch (Exception e) {
            }
        }

        studentLayout.addView(nameLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
        builder.setView(studentLayout);

        builder.setCancelable(true)
                .setPositiveButton(getString(R.string.call_another), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        callRandomStudent();
                    }
                });

        builder.setNeutralButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * One 50 ms vibration, used as feedback when a dropped seat snaps onto a slot.
     */
    public void vibrate2() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        final int duration = 50; // milliseconds
        vibrator.vibrate(duration);
    }

    /**
     * Renders the current chart to a bitmap, wraps it as a base64 PNG inside an HTML img tag, and
     * loads that into an off-screen WebView. The WebView is then handed to PdfPictureListener with
     * the target file and orientation.
     */
    public void exportPdf(boolean markers, boolean names, boolean serialNumbers, boolean scores) {

        File file;
        String htmlToUse;
        float width, height;
        boolean landscape;
        String classTitle = GlobalVar.classList.get(GlobalVar.settings.classIndex).name;
        int maxWidth = 1000;
        int maxHeight = 1400;
        // Characters not allowed in file names are replaced by "-", so "Math 7/8" becomes "Math
        // 7-8".
        String fileName = classTitle.replaceAll("[\\\\/?:\"*><|]", "-");
        file = new File(getExternalFilesDir(null) + "/" + "PDF/SeatingCharts/" + fileName + "_SeatingChart.pdf");
        // Any earlier export for the class is deleted first.
        if (file.exists()) {
            file.delete();
        }

        // Positions are saved first, so the stored chart and seatPositions match the screen when
        // ClassroomData draws the bitmap.
        saveChart();
        saveSeatPositions();

        ClassroomData routines = new ClassroomData();
        Bitmap bitmap = routines.createSeatingChartBitmap(SeatingChartNew.this, GlobalVar.settings.classIndex, chartNumber2, markers, names,serialNumbers, scores);

        // Bitmaps wider than they are tall export in landscape.
        if (bitmap.getWidth() > bitmap.getHeight()) {

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // Very wide images (ratio over 1.35) are scaled to 950 px wide, with the height
            // computed in integer math; 1900 x 1000 gives 950 x 500.
            if (((double) width / height) > 1.35) {
                width = 950;
                height = 950 * bitmap.getHeight() / bitmap.getWidth();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                String encodedBytes = BaseEncoding.base64().encode(bytes);
                String query = "src=\"data:image/png;base64," + encodedBytes +
                        "\" height=\"" + (int) height + "\" width=\"" + (int) width + "\"";
                query = "<img " + query + ">";
                htmlToUse = query;
            } else {
                // Otherwise the height is fixed at 650; 1200 x 1000 gives 780 x 650.
                width = 650 * bitmap.getWidth() / bitmap.getHeight();
                height = 650;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();

                String encodedBytes = BaseEncoding.base64().encode(bytes);
                String query = "src=\"data:image/png;base64," + encodedBytes +
                        " \" height=\"" + (int) height + "\" width=\"" + (int) width + "\"";
                query = "<img " + query + ">";
                htmlToUse = query;
            }
            landscape = true;

        } else {

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // Tall images mirror the landscape rules: above a ratio of 1.35 the height is 950,
            // otherwise the width is 650.
            if (((double) height / width) > 1.35) {
                width = 950 * bitmap.getWidth() / bitmap.getHeight();
                height = 950;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                String encodedBytes = BaseEncoding.base64().encode(bytes);
                String query = "src=\"data:image/png;base64," + encodedBytes +
                        "\" height=\"" + (int) height + "\" width=\"" + (int) width + "\"";
                query = "<img " + query + ">";
                htmlToUse = query;
            } else {
                height = 650 * bitmap.getHeight() / bitmap.getWidth();
                width = 650;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();

                String encodedBytes = BaseEncoding.base64().encode(bytes);
                String query = "src=\"data:image/png;base64," + encodedBytes +
                        "\" height=\"" + (int) height + "\" width=\"" + (int) width + "\"";
                query = "<img " + query + ">";
                htmlToUse = query;
            }
            landscape = false;
        }
        // The WebView is laid out by hand at 1000 x 1400 px, since it is never attached to the
        // screen.
        WebView myWebView = new WebView(SeatingChartNew.this);
        myWebView.layout(0, 0, maxWidth, maxHeight);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        final File finalFile = file;
        final boolean finalLandscape = landscape;
        myWebView.setPadding(2 * spacing, 2 * spacing, 2 * spacing, 2 * spacing);

        final WebView webView =  myWebView;

        webView.loadDataWithBaseURL(null, htmlToUse, "text/html", "utf-8", null);
        // The picture listener is set after loading starts and receives the file and orientation
        // chosen above.
        webView.setPictureListener(new PdfPictureListener(SeatingChartNew.this, webView, finalLandscape, finalFile));
    }

    /**
     * Score and comment dialog for one student on the selected assignment. assignmentIndex must be
     * above 0, since the dialog reads GlobalVar.assignmentList.get(assignmentIndex - 1).
     */
    public void showGradeEntryDialog(int index) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);

        int padding;
        int paddingSmall, paddingLarge;

        // Screens narrower than 350 dp get 20 dp of side padding around the score row; others get
        // 50 dp.
        if (screenWidthDp < 350) {
            padding = (int) (scale * 20);
        } else {
            padding = (int) (scale * 50);
        }

        paddingSmall = 2 * spacing;
        paddingLarge = 4 * spacing;

        LinearLayout topContainer = new LinearLayout(this);
        topContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout headerContainer = new LinearLayout(this);
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);
        headerContainer.setGravity(Gravity.START);
        headerContainer.setPadding(paddingSmall, paddingLarge, paddingSmall, paddingLarge - spacing);

        LinearLayout nameContainer = new LinearLayout(this);
        nameContainer.setOrientation(LinearLayout.VERTICAL);
        nameContainer.setGravity(Gravity.CENTER);

        TextView firstNameText = new TextView(this);
        firstNameText.setPadding(paddingSmall, 0, 0, 0);
        firstNameText.setTextSize(18);
        firstNameText.setTextColor(ColorHelper.getColor(this,R.color.prime));
        // The first line shows the first and last name; the second shows the student's details
        // field.
        firstNameText.setText(GlobalVar.studentList.get(index).firstName + " " + GlobalVar.studentList.get(index).lastName);

        TextView lastNameText = new TextView(this);
        lastNameText.setPadding(paddingSmall, 0, 0, 0);
        lastNameText.setTextSize(15);
        lastNameText.setTextColor(ColorHelper.getColor(this,R.color.dim));
        lastNameText.setText(GlobalVar.studentList.get(index).details);

        nameContainer.addView(firstNameText);
        nameContainer.addView(lastNameText);

        String picId = GlobalVar.studentList.get(index).id;
        String imagePath = getExternalFilesDir(null) + "/" + "Photos" + "/" + picId + ".jpg";
        File file = new File(imagePath);
        if (file.exists()) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), imagePath);
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // The header photo is a circular thumbnail 10 * spacing (50 dp) across, shown only
            // when the file exists.
            Bitmap bmap = ThumbnailUtils.extractThumbnail(bitmap, 10 * spacing, 10 * spacing);

            RoundedBitmapDrawable rbi = RoundedBitmapDrawableFactory.create(getResources(), bmap);
            rbi.setCircular(true);
            ImageView studentImage = new ImageView(this);
            studentImage.setImageDrawable(rbi);
            headerContainer.addView(studentImage);
        }

        headerContainer.addView(nameContainer);
        topContainer.addView(headerContainer);
        LinearLayout lineContainer2 = new LinearLayout(this);

        lineContainer2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        lineContainer2.setBackgroundColor(ColorHelper.getColor(this,R.color.lightline));
        topContainer.addView(lineContainer2);

        LinearLayout assignmentContainer = new LinearLayout(this);
        assignmentContainer.setOrientation(LinearLayout.HORIZONTAL);
        assignmentContainer.setGravity(Gravity.CENTER);
        assignmentContainer.setPadding(paddingSmall, paddingSmall, paddingSmall, spacing);

        TextView assignmentNameText = new TextView(this);
        assignmentNameText.setPadding(paddingSmall, 0, 0, 0);
        assignmentNameText.setTextSize(16);
        assignmentNameText.setTextColor(ColorHelper.getColor(this,R.color.prime));
        assignmentNameText.setText(GlobalVar.assignmentList.get(assignmentIndex -1).title);

        assignmentContainer.addView(assignmentNameText);
        topContainer.addView(assignmentContainer);

        LinearLayout scoreContainer = new LinearLayout(this);
        scoreContainer.setOrientation(LinearLayout.HORIZONTAL);
        scoreContainer.setGravity(Gravity.CENTER);
        scoreContainer.setPadding(padding, 0, padding, paddingSmall);

        int fieldWidth = (int) (scale * 140);
        final EditText scoreEditText = new EditText(this);
        scoreEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        scoreEditText.setWidth(fieldWidth);
        scoreEditText.setHint(getString(R.string.score));

        scoreEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        TextView maxGradeText = new TextView(this);
        maxGradeText.setText(" / " + (int) GlobalVar.assignmentList.get(assignmentIndex - 1).maxPoints);
        maxGradeText.setPadding(0, 0, paddingSmall + spacing, 0);
        maxGradeText.setTextSize(16);

        String studentId = GlobalVar.studentList.get(index).id;

        // Prefills the field with the student's current score in display form, or an empty string
        // when no row exists.
        List<List<String>> studentScores = GlobalVar.assignmentList.get(assignmentIndex -1).scores
                .stream().filter(list -> list.get(0).equals(studentId)).collect(Collectors.toList());
        String existingScore = "";
        if (!(studentScores.size() == 0)) {
            existingScore = studentScores.get(0).get(1);
        }
        GradeCalculator gcalc = new GradeCalculator();
        String displayScore = gcalc.getDisplayScore(this,existingScore);
        scoreEditText.setText(displayScore);

        // Id of the default keyboard; the key listener or text watcher chosen below depends on it.
        String enteredText = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        final EditText editText1 = scoreEditText;

        // For keyboards without that prefix, the field accepts only "-", digits and the locale's
        // decimal separator.
        if (!enteredText.contains("com.sec.android.inputmethod")) {
            scoreEditText.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + String.valueOf(decimalFormatSymbols.getDecimalSeparator())));
        } else {
            if (String.valueOf(decimalFormatSymbols.getDecimalSeparator()).equals(",")) {
                // Samsung keyboard: turn a typed '.' into the locale's ',' separator
                scoreEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Turns a typed "." into ",", so "12." becomes "12,". If a comma is already
                    // present, a trailing "." is dropped instead, so "12,5." becomes "12,5". The
                    // setText call fires this watcher again, but the second pass finds no "." and
                    // stops.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String enteredText = editText1.getText().toString();
                        if (enteredText.endsWith(".") && enteredText.contains(",")) {
                            String fixedText = enteredText.replace(".", "");
                            editText1.setText(fixedText.replace(".", ","));
                            editText1.setSelection(fixedText.length());
                        } else if (enteredText.contains(".")) {
                            editText1.setText(enteredText.replace(".", ","));
                            editText1.setSelection(enteredText.length());
                        }
                    }
                });
            }
        }

        final EditText finalScoreEditText = scoreEditText;
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(outValue.resourceId);
        imageView.setImageResource(R.drawable.outline_person_search_24);
        imageView.setPadding(spacing, spacing, spacing, spacing);
        imageView.setColorFilter(ColorHelper.getColor(this,R.color.slate), PorterDuff.Mode.MULTIPLY);
        final ImageView finalImageView = imageView;
        // The icon opens the custom grade label menu, which writes the chosen label into the score
        // field.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStudentNameMenu(finalImageView, finalScoreEditText);
            }
        });

        scoreContainer.addView(scoreEditText);
        scoreContainer.addView(maxGradeText);
        scoreContainer.addView(imageView);

        topContainer.addView(scoreContainer);

        LinearLayout commentContainer = new LinearLayout(this);
        commentContainer.setOrientation(LinearLayout.VERTICAL);
        commentContainer.setPadding(paddingLarge, spacing, paddingLarge, spacing);
        commentContainer.setBackgroundResource(R.drawable.border);

        List<List<String>> studentComments = GlobalVar.assignmentList.get(assignmentIndex -1).comments
                .stream().filter(list -> list.get(0).equals(studentId)).collect(Collectors.toList());
        String existingComment = "";
        if (studentComments.size() > 0) {
            List<String> scoreInfo = studentComments.get(0);
            existingComment = scoreInfo.get(1);
        }

        EditText commentEditText = new EditText(this);

        commentEditText.setHint(getString(R.string.comment));
        commentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        commentEditText.setSingleLine(true);
        commentEditText.setText(existingComment);
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Strip any line breaks from the comment
            @Override
            public void afterTextChanged(Editable s) {
                // Walks from the end so removals do not shift unvisited characters, and Math.min
                // keeps i in range after a deletion. For "a\nb": i=3 keeps "b", i=2 removes the
                // break, then i=min(1,2)=1 checks "a".
                int len = s.length();
                for (int i = len; i > 0; i = Math.min(i - 1, s.length())) {
                    if (s.subSequence(i - 1, i).toString().equals("\n")) {
                        s.replace(i - 1, i, "");
                    }
                }
            }
        });

        commentContainer.addView(commentEditText);
        topContainer.addView(commentContainer);

        final EditText finalScoreField = scoreEditText;
        final EditText finalCommentField = commentEditText;
        final int finalIndex = index;

        // Focuses the score with its text selected and forces the keyboard open, so typing
        // replaces the old value.
        scoreEditText.setSelectAllOnFocus(true);
        scoreEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

        dialogBuilder.setView(topContainer);

        // SaveClickListener receives both fields and the student index; Cancel only hides the
        // keyboard.
        dialogBuilder.setPositiveButton(getString(R.string.save), new SaveClickListener(this,finalScoreField,finalCommentField,finalIndex));

        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(finalScoreField.getWindowToken(), 0);
            }
        });

        Dialog dialog = dialogBuilder.create();
        // ADJUST_RESIZE shrinks the dialog instead of letting the keyboard cover the fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        // On wide screens, the width is fixed to 500 dp after show(), once the window has its
        // layout.
        if (screenWidthDp >= 600) {
            dialog.getWindow().setLayout((int) (500 * scale), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Lets the user choose what the PDF includes; only markers start checked.
     */
    public void showExportOptionsDialog() {
        final String[] items = new String[]{ getString(R.string.markers), getString(R.string.names),
                getString(R.string.serial_numbers), getString(R.string.scores)};
        final boolean[] checked = {true, false, false, false};

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.export_options));
        builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int n, boolean isChecked) {
                if (isChecked) {
                    checked[n] = true;
                } else {
                    checked[n] = false;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.export), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The four flags follow the item order: markers, names, serial numbers, scores.
                exportPdf(checked[0], checked[1], checked[2], checked[3]);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();
    }

    public LinearLayout buttonLayout;
    public boolean showBorder;

    /**
     * Creates the seat views, flag icons, badges and slot markers for all maxSeats indices once,
     * whatever the class size, so later code can attach them without allocating.
     */
    public void buildSeatViews() {
        int pad2 = (int) (2 * scale);
        int smallTextSize = 13;
        if (useLargeIcons) smallTextSize = 16;

        // Hintergrund für Sitzplätze
        GradientDrawable seatBg = new GradientDrawable();
        seatBg.setCornerRadius(10 * scale);
        seatBg.setColor(ColorHelper.getColor(this, 2131099748));
        seatBg.setStroke(1, ColorHelper.getColor(this, 2131099766));

        // Hintergrund für Nummer
        GradientDrawable numberBg = new GradientDrawable();
        numberBg.setCornerRadius(10 * scale);
        numberBg.setColor(ColorHelper.getColor(this, 2131099753));

        for (int i = 0; i < maxSeats; i++) {

            seatLayouts[i] = new LinearLayout(this);
            seatLayouts[i].setOrientation(LinearLayout.VERTICAL);
            seatLayouts[i].setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            // All cards start with the same seatBg instance; the selection code gives a card its
            // own new drawable before recoloring it.
            seatLayouts[i].setBackground(seatBg);
            seatLayouts[i].setElevation(5);
            seatLayouts[i].setPadding(0, pad2, 0, 0);
            // The +100 tag lets the click and touch handlers recover the student index.
            seatLayouts[i].setTag(i + 100);
            seatLayouts[i].setClipToOutline(true);
            // This activity's onTouch consumes the seat's touches and triggers the click and
            // long-click listeners itself through performClick and performLongClick.
            seatLayouts[i].setOnTouchListener(this);
            seatLayouts[i].setOnClickListener(seatClickListener);
            seatLayouts[i].setOnLongClickListener(seatLongClickListener);

                // Icons-Reihe
                iconRows[i] = new LinearLayout(this);
                iconRows[i].setOrientation(LinearLayout.HORIZONTAL);
                iconRows[i].setGravity(Gravity.CENTER_HORIZONTAL);
                iconRows[i].setPadding(spacing/2, spacing/2, spacing/2, spacing/2);

                TextView spacer1 = new TextView(this);
                spacer1.setWidth(spacing/2);
                TextView spacer2 = new TextView(this);
                spacer2.setWidth(spacing/2);
                TextView spacer3 = new TextView(this);
                spacer3.setWidth(spacing/2);
                TextView spacer4 = new TextView(this);
                spacer4.setWidth(spacing/2);

                // Four flag icons, in the order leftIcons, bottomBadges, leftBadges and endIcons,
                // shown for iep, ell, gate and xtra. Each background is tinted by multiplying it
                // with the hex color from the matching settings field.
                leftIcons[i] = new ImageView(this);
                leftIcons[i].setBackgroundResource(2131231118);
                leftIcons[i].setLayoutParams(new ViewGroup.LayoutParams(spacing*3, spacing*3));
                leftIcons[i].setPadding(0, 0, spacing, 0);
                leftIcons[i].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.iepColor), PorterDuff.Mode.MULTIPLY);

                bottomBadges[i] = new ImageView(this);
                bottomBadges[i].setBackgroundResource(2131231118);
                bottomBadges[i].setLayoutParams(new ViewGroup.LayoutParams(spacing*3, spacing*3));
                bottomBadges[i].setPadding(0, 0, spacing, 0);
                bottomBadges[i].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.ellColor), PorterDuff.Mode.MULTIPLY);

                leftBadges[i] = new ImageView(this);
                leftBadges[i].setBackgroundResource(2131231118);
                leftBadges[i].setLayoutParams(new ViewGroup.LayoutParams(spacing*3, spacing*3));
                leftBadges[i].setPadding(0, 0, spacing, 0);
                leftBadges[i].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.gateColor), PorterDuff.Mode.MULTIPLY);

                endIcons[i] = new ImageView(this);
                endIcons[i].setBackgroundResource(2131231118);
                endIcons[i].setLayoutParams(new ViewGroup.LayoutParams(spacing*3, spacing*3));
                endIcons[i].setPadding(0, 0, spacing, 0);
                endIcons[i].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.xtraColor), PorterDuff.Mode.MULTIPLY);

                // Spacers half a spacing wide separate the icons.
                iconRows[i].addView(leftIcons[i]);
                iconRows[i].addView(spacer1);
                iconRows[i].addView(bottomBadges[i]);
                iconRows[i].addView(spacer2);
                iconRows[i].addView(leftBadges[i]);
                iconRows[i].addView(spacer3);
                iconRows[i].addView(endIcons[i]);


                // The frame behind the photo gets the same color as the card, so selection
                // repainting can keep them matched.
                avatarFrames[i] = new FrameLayout(this);
                avatarFrames[i].setBackgroundColor(ColorHelper.getColor(this, 2131099748));
                avatarImages[i] = new ImageView(this);
                avatarContainers[i] = new LinearLayout(this);
                avatarContainers[i].setGravity(Gravity.CENTER_HORIZONTAL);
                avatarFrames[i].addView(avatarImages[i]);
                avatarContainers[i].addView(avatarFrames[i]);
                avatarContainers[i].setGravity(Gravity.CENTER);

            nameViews[i] = new TextView(this);
                nameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize - 4);
                nameViews[i].setGravity(Gravity.CENTER);
                nameViews[i].setSingleLine(true);
                nameViews[i].setTextColor(ColorHelper.getColor(this, 2131099767));
                nameViews[i].setPadding(spacing, -2, spacing, -2);


                seatNumberViews[i] = new TextView(this);
                seatNumberViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize - 4);
                seatNumberViews[i].setGravity(Gravity.CENTER);
                seatNumberViews[i].setSingleLine(true);
                seatNumberViews[i].setTextColor(ColorHelper.getColor(this, 2131099767));
                seatNumberViews[i].setPadding(spacing, -2, spacing, spacing*2);


                badgeViews[i] = new TextView(this);
                badgeViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize - 4);
                badgeViews[i].setTextColor(Color.WHITE);
                badgeViews[i].setGravity(Gravity.CENTER);
                badgeViews[i].setSingleLine(true);
                badgeViews[i].setTypeface(null, Typeface.BOLD);


                // Wieder in den Hauptlayout von jeder LinearLayout
                seatLayouts[i].addView(iconRows[i]);
                // Children stack top to bottom: icon row, photo, first name, last name, badge.
                seatLayouts[i].addView(avatarContainers[i]);
                seatLayouts[i].addView(nameViews[i]);
                seatLayouts[i].addView(seatNumberViews[i]);
                seatLayouts[i].addView(badgeViews[i]);

            // Nummern-Badge
            numberBadges[i] = new LinearLayout(this);
            numberBadges[i].setBackground(numberBg);
            numberBadges[i].setGravity(Gravity.CENTER);
            // Slot marker tags start at 1000, so badgeClickListener can recover the slot.
            numberBadges[i].setTag(i + 1000);
            numberBadges[i].setOnClickListener(badgeClickListener);

            TextView numberText = new TextView(this);
            numberText.setTextColor(ColorHelper.getColor(this, 2131099768));
            // Markers are numbered from 1.
            numberText.setText((i + 1) + "");
            numberText.setTextSize(16);
            numberBadges[i].addView(numberText);
        }
    }

    /**
     * Single read of the called-student ids for the current class. It always replaces randomCallList
     * with a fresh DataLoadTask, so earlier local entries are dropped before the remote keys are
     * added.
     */
    public void loadRandomCalled(final boolean call) {
        // Reads users/<uid>/randomCalled/<classId> once.
        DatabaseReference dbRef = database.getReference("users/" + auth.getUid() + "/randomCalled/"+GlobalVar.classList.get(GlobalVar.settings.classIndex).id);
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                GlobalVar.randomCallList = new DataLoadTask(GlobalVar.classList.get(GlobalVar.settings.classIndex).id);
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        // Only the child keys, which are student ids, are kept; the stored values
                        // are ignored.
                        GlobalVar.randomCallList.calledIds.add(data.getKey());
                    }
                }
                // With call set, the read ends by calling a student; otherwise Call mode only
                // refreshes the hand colors.
                if (call){
                    callRandomStudent();
                }else if (mode.equals("Call")){
                    refreshHandIndicators();
                }
            }

            // On a cancelled read nothing runs: randomCallList keeps its previous value and no student
            // is called.
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Starts a one-time read of the class's classInfo node and hands the result to
     * SeatingDataLoader.
     */
    public void loadClassInfo() {
        DatabaseReference dbRef = database.getReference("users/" + auth.getUid() + "/classInfo/"+GlobalVar.classList.get(GlobalVar.settings.classIndex).id);
        dbRef.get().addOnCompleteListener(new SeatingDataLoader(this));
    }

    /**
     * Starts a one-time read of the class's seating node, handled by ChartDataListener. onStart
     * and the settings dialog both go through here.
     */
    public void loadSeating() {
        DatabaseReference dbRef = database.getReference("users/" + auth.getUid() + "/classInfo/"+GlobalVar.classList.get(GlobalVar.settings.classIndex).id+"/seating");
        dbRef.get().addOnCompleteListener(new ChartDataListener(this));
    }

    /**
     * The "dseparator" preference wins; without it, the locale's decimal separator is used.
     */
    public void loadDecimalSeparator() {
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        decimalSeparator = prefs.getString("dseparator", "" + dfs.getDecimalSeparator());
    }

    /**
     * Clears the seating area and, for a nonzero template, places one numbered marker per desk
     * from deskLayout1 or deskLayout2, filling scaledPositions with pixel positions. Seats must be
     * added again afterwards, because the clear removes them too.
     */
    public void layoutSeats() {

        seatingArea.removeAllViews();

        // Template 0 draws no numbered positions and leaves the area empty. Template 1 reads
        // deskLayout1, and any other nonzero value reads deskLayout2.
        if (chartTemplate != 0) {

            if (chartTemplate == 1) {
                altSeatCount = GlobalVar.settings.deskLayout1.size();

                for (int j = 0; j < altSeatCount; j++) {
                    // Markers are contentWidth x contentHeight, 6 px smaller than a seat in each
                    // direction.
                    RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
                    if (showFront){
                        if (useLargeIcons) {
                            // Desk entries are [x, y] strings in the same units, and with the same
                            // mirroring and 1.5 rules, as student positions in positionSeats.
                            scaledPositions[j][0] = (int) (Double.parseDouble(GlobalVar.settings.deskLayout1.get(j).get(0)) * scale);
                            scaledPositions[j][1] = (int) (Double.parseDouble(GlobalVar.settings.deskLayout1.get(j).get(1)) * scale);
                        }else {
                            scaledPositions[j][0] = (int) (Double.parseDouble(GlobalVar.settings.deskLayout1.get(j).get(0)) * scale/ 1.5);
                            scaledPositions[j][1] = (int) (Double.parseDouble(GlobalVar.settings.deskLayout1.get(j).get(1)) * scale/ 1.5);
                        }
                        }else{
                        if (useLargeIcons) {
                            scaledPositions[j][0] = (seatingArea.getWidth() - (int) (Double.parseDouble(GlobalVar.settings.deskLayout1.get(j).get(0)) * scale)) - seatWidth;
                            scaledPositions[j][1] = (seatingArea.getHeight() - (int) (Double.parseDouble(GlobalVar.settings.deskLayout1.get(j).get(1)) * scale)) - seatHeight;
                        }else {
                            scaledPositions[j][0] = (seatingArea.getWidth() - (int) (Double.parseDouble(GlobalVar.settings.deskLayout1.get(j).get(0)) * scale/ 1.5))- seatWidth;
                            scaledPositions[j][1] = (seatingArea.getHeight() - (int) (Double.parseDouble(GlobalVar.settings.deskLayout1.get(j).get(1)) * scale/ 1.5)) - seatHeight;
                        }
                          }
                    // Markers sit 3 px right of and below the slot origin.
                    borderParams.leftMargin = scaledPositions[j][0]+3;
                    borderParams.topMargin = scaledPositions[j][1]+3;
                    seatingArea.addView(numberBadges[j], borderParams);
                }
            } else {
                altSeatCount = GlobalVar.settings.deskLayout2.size();
                for (int j = 0; j < altSeatCount; j++) {
                    RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
                    if (showFront){
                        if (useLargeIcons) {
                            scaledPositions[j][0] = (int) (Double.parseDouble(GlobalVar.settings.deskLayout2.get(j).get(0)) * scale);
                            scaledPositions[j][1] = (int) (Double.parseDouble(GlobalVar.settings.deskLayout2.get(j).get(1)) * scale);
                        }else {
                            scaledPositions[j][0] = (int) (Double.parseDouble(GlobalVar.settings.deskLayout2.get(j).get(0)) * scale/ 1.5);
                            scaledPositions[j][1] = (int) (Double.parseDouble(GlobalVar.settings.deskLayout2.get(j).get(1)) * scale/ 1.5);
                        }
                    }else{
                        if (useLargeIcons) {
                            scaledPositions[j][0] = (seatingArea.getWidth() - (int) (Double.parseDouble(GlobalVar.settings.deskLayout2.get(j).get(0)) * scale))- seatWidth;
                            scaledPositions[j][1] = (seatingArea.getHeight() - (int) (Double.parseDouble(GlobalVar.settings.deskLayout2.get(j).get(1)) * scale)) - seatHeight;
                        }else {
                            scaledPositions[j][0] = (seatingArea.getWidth() - (int) (Double.parseDouble(GlobalVar.settings.deskLayout2.get(j).get(0)) * scale/ 1.5))- seatWidth;
                            scaledPositions[j][1] = (seatingArea.getHeight() - (int) (Double.parseDouble(GlobalVar.settings.deskLayout2.get(j).get(1)) * scale/ 1.5)) - seatHeight;
                        }
                                            }
                    borderParams.leftMargin = scaledPositions[j][0]+3;
                    borderParams.topMargin = scaledPositions[j][1]+3;
                    seatingArea.addView(numberBadges[j], borderParams);
                }
            }
        }
    }

    /**
     * In list mode no name header is shown. Otherwise clickedSeat indexes GlobalVar.studentList
     * directly and must be in range.
     */
    public void showSeatDialog(boolean isListMode, final int clickedSeat) {

        // Note dialog for one student, or in list mode for the selected students. The save
        // handler, SaveNoteClickListener, receives the note field, the toggle group and both
        // arguments.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(2131492974, null);
        view.setPadding(2*spacing, spacing, 2*spacing, spacing);
        if (!isListMode) {
            TextView textView = view.findViewById(2131296945);
            textView.setPadding(spacing,spacing,spacing,0);
            textView.setVisibility(View.VISIBLE);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextSize(19);
            textView.setText(GlobalVar.studentList.get(clickedSeat).firstName + " " + GlobalVar.studentList.get(clickedSeat).lastName);
        }

        dateView = view.findViewById(2131296920);
        // calendar restarts at the current time whenever the dialog opens; showDatePicker2 may
        // change it before saving.
        calendar = Calendar.getInstance();
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker2();
            }
        });
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        dateView.setText(simpleDateFormat.format(new Date(calendar.getTimeInMillis())));


        // Selection is required, so one of the toggle buttons is always checked; the first is
        // checked by default.
        final MaterialButtonToggleGroup toggleGroup = view.findViewById(2131296897);
        toggleGroup.setSelectionRequired(true);
        toggleGroup.check(2131296451);

        final MaterialButton firstName = view.findViewById(2131296453);
        final MaterialButton secondName = view.findViewById(2131296452);
        final EditText note = view.findViewById(2131296553);
        note.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        note.setMaxLines(4);
        note.setSingleLine(false);
        note.requestFocus();

        // Each button checks its own toggle id and opens its quick-note menu: the first over
        // positiveQuickNotes, the second over negativeQuickNotes.
        firstName.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            toggleGroup.check(2131296451);
            showFirstNameMenu(firstName, note);
        }});

        secondName.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            toggleGroup.check(2131296449);
            showSecondNameMenu(secondName, note);
        }});

        alert.setView(view);
        // Not cancelable, so only Save or Cancel closes it; Cancel hides the keyboard.
        alert.setCancelable(false);
        alert.setPositiveButton(getString(2131887176), new SaveNoteClickListener( this, note, toggleGroup, isListMode, clickedSeat));
        alert.setNegativeButton(getString(2131886293), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
                }});
        Dialog dialog = alert.create();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    /**
     * Refreshes seat contents, then attaches each active student's seat at seatPositions. addView
     * throws if a seat already has a parent, so the area must have been cleared first, as
     * layoutSeats does.
     */
    public void showActiveSeats() {
        updateSeatViews();

        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if (GlobalVar.studentList.get(i).status.equals("active")) {
                RelativeLayout.LayoutParams seatParams = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                seatParams.leftMargin = seatPositions[i][0];
                seatParams.topMargin = seatPositions[i][1];
                seatingArea.addView(seatLayouts[i], seatParams);
            }
        }
    }

    /**
     * The menu item id is the list index, so the click handler maps straight back into
     * negativeQuickNotes. Choosing an item replaces the note text rather than appending to it.
     */
    public void showSecondNameMenu(View v, final EditText note) {
        PopupMenu popup = new PopupMenu(this, v);
        // The array is used only for its length. An empty negativeQuickNotes list shows an empty menu.
        String[] bullets = new String[GlobalVar.negativeQuickNotes.size()];
        for (int i = 0; i < bullets.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, GlobalVar.negativeQuickNotes.get(i).text);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                note.setText(GlobalVar.negativeQuickNotes.get(item.getItemId()).text);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Same index-as-id mapping as showSecondNameMenu, but over positiveQuickNotes.
     */
    public void showFirstNameMenu(View v, final EditText note) {
        PopupMenu popup = new PopupMenu(this, v);
        String[] bullets = new String[GlobalVar.positiveQuickNotes.size()];
        for (int i = 0; i < bullets.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, GlobalVar.positiveQuickNotes.get(i).text);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                note.setText(GlobalVar.positiveQuickNotes.get(item.getItemId()).text);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Arrangement menu. The in-order and sorted choices appear only when a template has at least
     * as many slots as students, since they place each active student on its own slot.
     */
    public void showCallOptions() {

        final String[] items;
        if (chartTemplate != 0 && altSeatCount >= studentCount) {
            items = new String[]{getString(2131886277), getString(2131886278),
                    getString(2131886276), getString(2131886275)};
        } else {
            items = new String[]{getString(2131886277)};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
        builder.setTitle(getString(2131887141));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // layoutChanged is set first, so the saveChart at the end of each arrangement
                // writes the new positions.
                layoutChanged = true;
                if (which == 0) {
                    shuffleSeats();
                }
                if (which == 1) {
                    arrangeInOrder();
                }
                if (which == 2) {
                    arrangeByLastName();
                }
                if (which == 3) {
                    arrangeByFirstName();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * After confirmation, empties the called set locally and deletes the class's randomCalled
     * node, then recolors the hands in Call mode.
     */
    public void confirmReset() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(2131887135))
                .setMessage(getString(2131887136))
                .setCancelable(false)
                .setNegativeButton(getString(2131886293),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(getString(2131887142),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A fresh DataLoadTask for the current class replaces the called
                                // set.
                                GlobalVar.randomCallList = new DataLoadTask(GlobalVar.classList.get(GlobalVar.settings.classIndex).id);
                                DatabaseReference dbRef = database.getReference("users/" + auth.getUid() + "/randomCalled/"+GlobalVar.classList.get(GlobalVar.settings.classIndex).id);
                                dbRef.removeValue();
                                if (mode.equals("Call")){
                                    refreshHandIndicators();
                                }
                            }
                        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Clears every selection flag and gives all seats one shared unselected background.
     */
    public void resetSeatStates() {
        for (int i = 0; i < studentCount; i++) {
            seatSelected[i] = false;
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(10 * scale);
        bg.setColor(ColorHelper.getColor(this, 2131099748));
        for (int i = 0; i < studentCount; i++) {
            seatLayouts[i].setBackground(bg);
            avatarFrames[i].setBackgroundColor(ColorHelper.getColor(this, 2131099748));
        }
    }

    /**
     * Saves positions before closing; both back paths registered in onCreate come here.
     */
    public void finishSession() {
        saveChart();
        finish();
    }

    public int seatingPos;
    public long touchTime;
    public float touchX;
    public float touchY;
    public int savedTopMargin;

    public void saveChart() { //if user moves the seating location, save the seating layout into firebase database
        // Nothing is written unless a move happened. When offline, layoutChanged stays set, so a
        // later save can still write.
        if(layoutChanged) {
            if(GlobalVar.settings.isConnected) {
                // The in-memory list for the current chart is replaced, then rebuilt from the
                // seats below.
                if(chartNumber2 == 1)
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1Positions = new ArrayList<>();
                else
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2Positions = new ArrayList<>();
                for(int i = 0; i < GlobalVar.studentList.size(); i++) {
                    if(GlobalVar.studentList.get(i).status.equals("active")) {
                        // The path is users/<uid>/classInfo/<classId>/seating/chart1 or chart2,
                        // and each student gets x and y children.
                        DatabaseReference reference = database.getReference("users/" + auth.getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/seating/chart" + chartNumber2);

                        // Seats without layout params are skipped in both the remote write and the
                        // local list.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seatLayouts[i].getLayoutParams();
                        if (params != null) {

                            if (showFront) {
                                if (useLargeIcons) {
                                    // The front view stores margins divided by scale and
                                    // truncated, so leftMargin 301 with scale 2 stores "150".
                                    reference.child(GlobalVar.studentList.get(i).id + "/x").setValue((int)(params.leftMargin / scale) + "");
                                    reference.child(GlobalVar.studentList.get(i).id + "/y").setValue((int)(params.topMargin / scale) + "");
                                } else {
                                    // Small icons are drawn at two thirds size, so positions are
                                    // multiplied by 1.5 to store them in large-icon units, then
                                    // divided by scale, e.g. leftMargin 200 with scale 2
                                    // stores 150.
                                    reference.child(GlobalVar.studentList.get(i).id + "/x").setValue((int)((params.leftMargin * 1.5) / scale)  + "");
                                    reference.child(GlobalVar.studentList.get(i).id + "/y").setValue((int)((params.topMargin * 1.5) / scale) + "");
                                }
                            } else {
                                if(useLargeIcons) {
                                    // The back view stores the mirrored distance from the far
                                    // edge, the inverse of positionSeats.
                                    reference.child(GlobalVar.studentList.get(i).id + "/x").setValue((int) ((seatingArea.getWidth() - params.leftMargin - seatWidth) / scale) + "");
                                    reference.child(GlobalVar.studentList.get(i).id + "/y").setValue((int) ((seatingArea.getHeight() - params.topMargin - seatHeight) / scale) + "");
                                } else {
                                    reference.child(GlobalVar.studentList.get(i).id + "/x").setValue((int)(((seatingArea.getWidth() - params.leftMargin - seatWidth) * 1.5) / scale) + "");
                                    reference.child(GlobalVar.studentList.get(i).id + "/y").setValue((int)(((seatingArea.getHeight() - params.topMargin - seatHeight) * 1.5) / scale) + "");
                                }
                            }

                            // The local copy keeps the unrounded float text, such as "150.5",
                            // while the database gets the truncated integer text.
                            List<String> tempList = new ArrayList<>();
                            tempList.add(GlobalVar.studentList.get(i).id);

                            if (showFront) {
                                if(useLargeIcons) {
                                    tempList.add(params.leftMargin / scale + "");
                                    tempList.add(params.topMargin / scale + "");
                                } else {
                                    tempList.add((params.leftMargin * 1.5) / scale + "");
                                    tempList.add((params.topMargin *1.5) / scale + "");
                                }
                            } else {
                                if(useLargeIcons) {
                                    tempList.add((seatingArea.getWidth() - params.leftMargin - seatWidth) / scale + "");
                                    tempList.add((seatingArea.getHeight() - params.topMargin - seatHeight) / scale + "");
                                } else {
                                    tempList.add(((seatingArea.getWidth() - params.leftMargin - seatWidth)*1.5) / scale + "");
                                    tempList.add(((seatingArea.getHeight() - params.topMargin - seatHeight)*1.5) / scale + "");
                                }
                            }

                            if(chartNumber2 == 1)
                                GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1Positions.add(tempList);
                            else
                                GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2Positions.add(tempList);
                        }
                    }
                }
                layoutChanged = false;
            }
        }
    }


    /**
     * Scrolls both views so the occupied part of the chart is in sight. It runs 250 ms later
     * because it reads view widths and heights that are known only after layout.
     */
    public void scrollToSeats() { //scroll to show the seats

        new android.os.Handler().postDelayed(
            new Runnable() {
                public void run() {

                // minX starts at the full area width, so any seat or slot lowers it.
                int minX = (int)(1366 * scale);
                if(useLargeIcons)
                    minX = (int)(910 * scale);

                int maxX = 0;
                for(int i = 0; i < GlobalVar.studentList.size(); i++) {
                    if(GlobalVar.studentList.get(i).status.equals("active")) {

                        int curX = seatPositions[i][0];
                        if (curX < minX)
                            minX = curX;
                        if(maxX < curX)
                            maxX = curX;
                    }
                }

                if(chartTemplate != 0) {
                    for (int i = 0; i < altSeatCount; i++) {

                        int curX = scaledPositions[i][0];
                        if (curX < minX)
                            minX = curX;
                        if(maxX < curX)
                            maxX = curX;
                    }
                }

                // If the span of seats fits the viewport, it is centered. For example, viewport
                // 1000, minX 400, maxX 700 and contentWidth 138 give a 438 px span and minX 400 -
                // 281 = 119. Otherwise the view starts 10 px left of the leftmost seat. Both
                // results are clamped to 0..area width - viewport.
                int xDist = (maxX + contentWidth) - minX;

                if(xDist < horizontalScroll.getWidth()) {
                    minX -= (horizontalScroll.getWidth() - xDist) / 2;
                    if(minX > (seatingArea.getWidth() - horizontalScroll.getWidth()))
                        minX =(seatingArea.getWidth() - horizontalScroll.getWidth());
                    if(minX < 0)
                        minX = 0;
                } else {
                    minX -= 10;
                    if(minX < 0)
                        minX = 0;
                    if(minX > (seatingArea.getWidth() - horizontalScroll.getWidth()))
                        minX = seatingArea.getWidth() - horizontalScroll.getWidth();
                }

                // maxY takes the lowest seat or slot top, over the first studentCount seats
                // whether active or not.
                int maxY = 0;
                for(int i = 0; i < studentCount; i++) {
                    Log.e("TAP4", "" + seatPositions[i][1]);
                    int curY = seatPositions[i][1];
                    if (curY > maxY)
                        maxY = curY;
                }

                if(chartTemplate != 0) {
                    for (int i = 0; i < altSeatCount; i++) {

                        int curY = scaledPositions[i][1];
                        if (curY > maxY) {
                            Log.e("TAP4", "" + +curY);

                            maxY = curY;
                        }
                    }
                }

                // Scrolls so the lowest seat's bottom edge plus one spacing sits at the bottom of
                // the viewport; a negative target leaves the view at the top.
                scrollView.smoothScrollTo(0, (maxY - scrollView.getHeight() + seatHeight + spacing));
                horizontalScroll.smoothScrollTo(minX, 0);
                hasUnsavedChanges = false;
                                }
                            },
                250);
    }

    /**
     * Places the active students on template slots in first-name order. It is reached only from
     * showCallOptions, when the template has at least studentCount slots.
     */
    public void arrangeByFirstName() {
        saveSeatPositions();
        // sortedFirstName holds student indices and tempFirstNames their names; both are swapped
        // together.
        int[] sortedFirstName = new int[studentCount];
        String[] tempFirstNames = new String[studentCount];
        int tempInt;
        String tempString;

        for (int i = 0; i < studentCount; i++) {
            sortedFirstName[i] = i;
            tempFirstNames[i] = GlobalVar.studentList.get(i).firstName;
        }

        boolean boolChanged;
        // Bubble sort with a locale-aware Collator, repeated until a pass makes no swap; ["Cy",
        // "Al", "Bo"] ends as indices [1, 2, 0].
        Collator collator = Collator.getInstance();
        do {
            boolChanged = false;
            for (int i = 0; i < studentCount - 1; i++) {
                if (collator.compare(tempFirstNames[i], tempFirstNames[i + 1]) > 0) {
                    tempInt = sortedFirstName[i];
                    sortedFirstName[i] = sortedFirstName[i + 1];
                    sortedFirstName[i + 1] = tempInt;

                    tempString = tempFirstNames[i];
                    tempFirstNames[i] = tempFirstNames[i + 1];
                    tempFirstNames[i+1] = tempString;
                    boolChanged = true;
                }
            }
        } while (boolChanged);

        // Clearing and relaying the template gives fresh slot markers and scaledPositions before
        // the seats are added.
        seatingArea.removeAllViews();
        //Arrange by first name
        layoutSeats();
        int adjustedIndex = 0;

        // adjustedIndex advances only for active students, so inactive ones do not use up a slot.
        for (int i = 0; i < studentCount; i++) {
            if(GlobalVar.studentList.get(sortedFirstName[i]).status.equals("active")) {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                params.leftMargin = scaledPositions[adjustedIndex][0] - 3;
                params.topMargin = scaledPositions[adjustedIndex][1] - 3;
                seatingArea.addView(seatLayouts[sortedFirstName[i]], params);
                adjustedIndex++;
            }
        }
        
        // Reads back the new margins; saveChart then persists them, since showCallOptions set
        // layoutChanged.
        saveSeatPositions();
        saveChart();
    }

    /**
     * Same procedure as arrangeByFirstName, ordered by last name.
     */
    public void arrangeByLastName() {
        saveSeatPositions();
        int[] sortedLastName = new int[studentCount];
        String[] tempLastNames = new String[studentCount];
        int tempInt;
        String tempString;

        for (int i = 0; i < studentCount; i++) {
            sortedLastName[i] = i;
            tempLastNames[i] = GlobalVar.studentList.get(i).lastName;
        }

        boolean boolChanged;
        Collator collator = Collator.getInstance();
        do {
            boolChanged = false;
            for (int i = 0; i < studentCount - 1; i++) {
                if (collator.compare(tempLastNames[i], tempLastNames[i + 1]) > 0) {

                    tempInt = sortedLastName[i];
                    sortedLastName[i] = sortedLastName[i + 1];
                    sortedLastName[i + 1] = tempInt;

                    tempString = tempLastNames[i];
                    tempLastNames[i] = tempLastNames[i + 1];
                    tempLastNames[i + 1] = tempString;
                    boolChanged = true;
                }
            }
        } while (boolChanged);

        seatingArea.removeAllViews();
        //Arrange by Last name
        layoutSeats();
        int adjustedIndex = 0;

        for (int i = 0; i < studentCount; i++) {
            if(GlobalVar.studentList.get(sortedLastName[i]).status.equals("active")) {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                params.leftMargin = scaledPositions[adjustedIndex][0] - 3;
                params.topMargin = scaledPositions[adjustedIndex][1] - 3;
                seatingArea.addView(seatLayouts[sortedLastName[i]], params);
                adjustedIndex++;
            }
        }

        saveSeatPositions();
        saveChart();
    }

    /**
     * With a template that has enough slots, active students fill the slots in list order;
     * otherwise each active seat is re-added near its saved position.
     */
    public void arrangeInOrder() {
        saveSeatPositions();
        if (chartTemplate != 0 && altSeatCount >= studentCount) {
            seatingArea.removeAllViews();
            layoutSeats();

            int adjustedIndex = 0;
            for (int i = 0; i < studentCount; i++) {

                if(GlobalVar.studentList.get(i).status.equals("active")) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                    params.leftMargin = scaledPositions[adjustedIndex][0] - 3;
                    params.topMargin = scaledPositions[adjustedIndex][1] - 3;
                    seatingArea.addView(seatLayouts[i], params);
                    adjustedIndex++;
                }
            }

        } else {
            seatingArea.removeAllViews();
            layoutSeats();

            for (int i = 0; i < studentCount; i++) {
                if(GlobalVar.studentList.get(i).status.equals("active")) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                    params.leftMargin = seatPositions[i][0] - 3;
                    params.topMargin = seatPositions[i][1] - 3;
                    seatingArea.addView(seatLayouts[i], params);
                }
            }
        }
        
        saveSeatPositions();
        saveChart();
    }

    /**
     * Randomly reassigns seats among active students: onto template slots when a template with
     * enough slots is set, otherwise by permuting their current positions.
     */
    public void shuffleSeats() {
        saveSeatPositions();
        int activeStudents = 0;
        for(int i = 0; i < studentCount; i++) {
            if(GlobalVar.studentList.get(i).status.equals("active")) {

                activeStudents++;
            }
        }
        
        // studentIndex lists the active students' indices in list order before shuffling.
        int[] studentIndex = new int[activeStudents];
        int index = 0;
        for(int i = 0; i < studentCount; i++) {
            if(GlobalVar.studentList.get(i).status.equals("active")) {

                studentIndex[index] = i;
                index++;
            }
        }
        
        Random random = new Random();
        
        // Swaps each position with a random one from the whole array.
        for(int i = 0; i < activeStudents; i++) {
            int randomIndex = random.nextInt(activeStudents);
            int temp = studentIndex[randomIndex];
            studentIndex[randomIndex] = studentIndex[i];
            studentIndex[i] = temp;
        }

        if (chartTemplate != 0 && altSeatCount >= studentCount) {
            seatingArea.removeAllViews();
            layoutSeats();
            int adjustedIndex = 0;
            
            for (int i = 0; i < studentCount; i++) {
                if(GlobalVar.studentList.get(i).status.equals("active")) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                    params.leftMargin = scaledPositions[adjustedIndex][0] - 3;
                    params.topMargin = scaledPositions[adjustedIndex][1] - 3;
                    // Slot k receives the seat of studentIndex[k].
                    seatingArea.addView(seatLayouts[studentIndex[adjustedIndex]], params);
                    adjustedIndex++;
                }
            }

        } else {
            seatingArea.removeAllViews();
            layoutSeats();

           int adjustedIndex = 0;
            for (int i = 0; i < studentCount; i++) {

                if(GlobalVar.studentList.get(i).status.equals("active")) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                    // Free placement: the k-th active seat moves to the saved position of
                    // studentIndex[k], so seats only trade places.
                    params.leftMargin = seatPositions[studentIndex[adjustedIndex]][0] - 3;
                    params.topMargin = seatPositions[studentIndex[adjustedIndex]][1] - 3;
                    seatingArea.addView(seatLayouts[i], params);
                    adjustedIndex++;
                }
            }
        }


        saveSeatPositions();
        saveChart();

    }

    /**
     * Date picker for a new attendance record; AttendanceDateListener receives the pick and the
     * calendar.
     */
    public void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        
        // Negated local offset; subtracting it adds the offset, so the UTC-based picker preselects
        // today's local date. In UTC+2, now is shifted forward two hours.
        int offsetFromUTC = tz.getOffset(calendar.getTimeInMillis()) * -1;

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(getString(R.string.title_datePicker));
        CalendarConstraints.Builder constraintBuilder = new CalendarConstraints.Builder();
        // The range runs from 30 days back (2592000000 ms) to 180 days ahead (15552000000 ms).
        constraintBuilder.setStart(System.currentTimeMillis() - 2592000000L); //one month prior;
        constraintBuilder.setEnd(System.currentTimeMillis() + 15552000000L); //6 months from now
        builder.setCalendarConstraints(constraintBuilder.build()).setSelection(calendar.getTimeInMillis() - offsetFromUTC); //offset is to prevent timezone adjustment so that it selects the default date properly
        final MaterialDatePicker<Long> materialDatePicker = builder.build();

        //when user clicks on accept
        materialDatePicker.addOnPositiveButtonClickListener(new AttendanceDateListener(this, calendar));
        materialDatePicker.show(getSupportFragmentManager(), "date");
    }

    /**
     * Popup for a seat in Notes mode. Item 0 opens the note dialog for that student when the user
     * has full access; item 1 opens ProgressReport on that student.
     */
    public void showSeatMenu(final int seatIndex) {
        PopupMenu studentPopup = new PopupMenu(this, seatLayouts[seatIndex]);
        
        String[] options = {getString(R.string.menu_edit), "* " + getString(R.string.menu_completionNotes) + " *"};
        
        // The ids evaluate to i, matching the checks for 0 and 1 below.
        for(int i = 0; i < options.length; i++)
            studentPopup.getMenu().add(Menu.NONE, Menu.NONE - Menu.NONE + i, Menu.NONE, options[i]);

        studentPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    if(hasFullAccess())
                        showSeatDialog(false, seatIndex);
                    else if(globalVar.isPremium())
                        showToast(getString(R.string.toast_editStudents));
                    else
                        showToast(getString(R.string.toast_subscription));
                }
                // ProgressReport is given the student index, the raw deviceScale and the Notes
                // mode.
                if (item.getItemId() == 1) {
                    Intent progressReport = new Intent(SeatingChartNew.this, ProgressReport.class);
                    progressReport.putExtra("currentStudent", seatIndex);
                    progressReport.putExtra("scale", deviceScale);
                    progressReport.putExtra("deviceType", deviceType);
                    progressReport.putExtra("market", market);
                    progressReport.putExtra("isClassView", true);
                    progressReport.putExtra("mode", "Notes");
                    startActivity(progressReport);
                }
                return true;
            }
        });
        studentPopup.show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);

        // Request 50 is the new-assignment screen started by the FAB; on OK, its
        // "visAssignmentInt" extra becomes the selected assignment.
        if (requestCode == 50) {
            if (resultCode == Activity.RESULT_OK) {
                assignmentIndex = data.getIntExtra("visAssignmentInt", 0);
            }
        }
        
        else if (requestCode == 1200) { //this is the result from installing the TTS data; if result code 1, that means it passed, so set up TTS class
            // Request 1200 is the speech data check from onCreate. One manufacturer string gets an
            // engine regardless of the result. Otherwise only a passing check creates one, and a
            // failed check offers the store page of a speech engine package.
            if(Build.MANUFACTURER.equals("Amazon")) {
                tts = new TextToSpeech(SeatingChartNew.this, SeatingChartNew.this) ;
            } else if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                   tts = new TextToSpeech(SeatingChartNew.this, SeatingChartNew.this) ;
            } else { //if no data, ask if they want to install the data
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SeatingChartNew.this);
                alertDialog.setTitle(getString(R.string.alert_tts_title));
                alertDialog.setMessage(getString(R.string.alert_tts)).setCancelable(false)
                        .setPositiveButton(getString(R.string.bkup_button_ok), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                Uri devStorePage = Uri.parse("market://details?id=" + "com.google.android.tts");

                                Intent intent = new Intent(Intent.ACTION_VIEW, devStorePage);

                                SeatingChartNew.this.startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.bkup_button_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                            }
                        });
                final AlertDialog fastLocDialog = alertDialog.create();
                fastLocDialog.show();
            }
        }
    }

    public int dragSeat;
    public LinearLayout fabBar;
    public MaterialButtonToggleGroup photoToggle;
    public int seatSpacing;
    public boolean seatingTips;
    public boolean seatsMoved;
    public int lastTouchedSeat;
    public int calledIndex;
    public int prefsMode = 0;
    public int seatColumns;
    public int seatRows;
    public ImageView[] seatImages;
    public ImageView[] badgeImages;
    public LinearLayout[] labelLayouts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate, and the toolbar insets listener below
        // moves the toolbar under the status bar.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        // API 33 and later use OnBackInvokedDispatcher, older versions the AndroidX back
        // dispatcher; both save the chart and finish.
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
        globalVar = (GlobalVar) getApplicationContext();
        hasAccount = globalVar.isPremium();
        hasAccess = globalVar.hasFullAccess();

        // Snapshot of the class size used by many loops; it does not follow later list changes.
        studentCount = GlobalVar.studentList.size();
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        //get theme info for button tap feedback
        outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        // prefsMode 0 is MODE_PRIVATE; all of the activity's settings live in "UserDB".
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        // get scale argument from previous activity and other preferences
        Bundle extras = getIntent().getExtras();
        deviceScale = extras.getFloat("scale");
        // Rounds the density to the nearest half: 2.625 gives round(5.25) / 2 = 2.5.
        scale = Math.round(extras.getFloat("scale") * 2) / 2f;
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        seatsLockedWarning = prefs.getBoolean("seatsLockedWarning", true);
        showFront = prefs.getBoolean("showFront", true);
        // After recreation, the mode, indices and chart number come from the saved bundle;
        // otherwise mode comes from the intent and chart 1 is shown.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getString("mode");
            attendanceIndex = savedInstanceState.getInt("visAttendanceInt");
            assignmentIndex = savedInstanceState.getInt("visAssignmentInt");
            chartNumber2 = savedInstanceState.getInt("seatingChartInt");
        } else {
            mode = extras.getString("mode");
        }
        // Any chart number other than 1 selects the second chart layout. A fresh start opens
        // chart 1.
        if (chartNumber2 == 1)
            chartTemplate = GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1DeskLayout;
        // chart 1
        else
            chartTemplate = GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2DeskLayout;  // chart 2
        dateDisplayFormat = prefs.getString("dateDisplayFormat", "western");
        seatsLocked = prefs.getBoolean("seatsLocked", false);
        showPhotos = prefs.getBoolean("showPhotos", false);
        seatingTips = prefs.getBoolean("seatingTips", true);
        useColor = prefs.getBoolean("useColor", true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // These assignments run on every create, after any restore above: the newest attendance
        // record (or -1 when there is none) and the class total.
        attendanceIndex = GlobalVar.attendanceList.size() - 1;
        assignmentIndex = 0;
        // the TTS data check is skipped on the Amazon market
        if (!market.equals("Amazon")) {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            try {
                // The result comes back as request 1200 in onActivityResult, which creates the
                // speech engine. If no activity handles the check, no engine is created.
                startActivityForResult(checkIntent, 1200);
            } catch (ActivityNotFoundException ignored) {
            }
        }
        // 5 dp in pixels, the common padding unit.
        spacing = (int) (5 * scale);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Screen size in units of the rounded scale; 1080 px at scale 2.5 gives 432.
        screenWidthDp = (int) (size.x / scale);
        gridWidthDp = (int) (size.x / scale);
        screenHeightDp = (int) (size.y / scale);
        // Screens wider than 550 dp always use large icons; the settings dialog shows the icon
        // switch only at 550 dp or less.
        if (screenWidthDp > 550)
            useLargeIcons = true;
        else
            useLargeIcons = prefs.getBoolean("useLargeIcons", true);
        // Seat card sizes. contentWidth and contentHeight below are 6 px smaller and are used for
        // slot markers and drop hit boxes.
        if (useLargeIcons) {
            seatWidth = (int) (75 * scale);
            seatHeight = (int) (90 * scale);
        } else {
            seatWidth = (int) (50 * scale);
            seatHeight = (int) (60 * scale);
        }
        contentWidth = seatWidth - 6;
        contentHeight = seatHeight - 6;
        setContentView(2131492981);
        rootLayout = findViewById(2131296662);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099747));
        bottomNav = findViewById(2131296463);
        bottomNav.setBackgroundColor(ContextCompat.getColor(this, 2131099759));
        bottomNav.inflateMenu(2131623949);
        // Each bottom bar item sets mode, shows or hides the FAB (shown only for Attendance and
        // Grades), re-prepares an open action bar, then refreshes seat contents and badges.
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected (MenuItem menuItem){
                switch (menuItem.getItemId()) {
                    case 2131296438:
                        fab.show();
                        mode = "Grades";
                        if (actionMode != null) {
                            actionMode.invalidate();
                            updateActionMode();
                        }
                        updateSeatViews();
                        refreshSeatLabels();
                        break;
                    case 2131296440:
                        fab.show();
                        mode = "Attendance";
                        if (actionMode != null) {
                            actionMode.invalidate();
                            updateActionMode();
                        }
                        updateSeatViews();
                        refreshSeatLabels();
                        break;
                    case 2131296475:
                        fab.hide();
                        mode = "Call";
                        if (actionMode != null) {
                            actionMode.invalidate();
                            updateActionMode();
                        }
                        updateSeatViews();
                        refreshSeatLabels();
                        break;
                    case 2131296748:
                        fab.hide();
                        mode = "Notes";
                        if (actionMode != null) {
                            actionMode.invalidate();
                            updateActionMode();
                        }
                        updateSeatViews();
                        refreshSeatLabels();
                        break;
                    default:
                        break;
                    }
                return true;
            }
        });
        // Scroll containers built in code; the seating area is added inside them further down.
        scrollView = new NestedScrollView(SeatingChartNew.this);
        horizontalScroll = new HorizontalScrollView(SeatingChartNew.this);
        horizontalScroll.setScrollbarFadingEnabled(false);
        horizontalScroll.setFillViewport(true);
        horizontalScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Toolbar toolbar = findViewById(2131296903);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099747));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setElevation(10);
        getSupportActionBar().setTitle("");
        // keep the toolbar below the status bar
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Log.e("TAP4",""+systemBars.top);
            int insetBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            Log.e("TAP4",""+insetBottom);
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Moves the toolbar below the status bar and consumes the insets, so children do not
            // pad for them again.
            mlp.topMargin = systemBars.top;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });
        // Multi-select action bar; its items apply attendance codes, grades or notes to the
        // selected seats.
        actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    // Select all marks only students whose status is "active" and skips seats
                    // already selected, so their borders are not rebuilt. seatLayouts, avatarFrames
                    // and seatSelected are indexed by student position and must hold at least
                    // studentCount entries.
                    case 2131296258:
                        // select every active student
                        for (int i = 0; i < studentCount; i++)
                            if (GlobalVar.studentList.get(i).status.equals("active")) {
                                if (!seatSelected[i]) {
                                    seatSelected[i] = true;
                                    GradientDrawable border2 = new GradientDrawable();
                                    border2.setCornerRadius(10 * scale);
                                    border2.setStroke(1, ContextCompat.getColor(SeatingChartNew.this, 2131099766));
                                    border2.setColor(ContextCompat.getColor(SeatingChartNew.this, 2131099752));
                                    avatarFrames[i].setBackgroundColor(ContextCompat.getColor(SeatingChartNew.this, 2131099752));
                                    seatLayouts[i].setBackground(border2);
                                }
                            }
                        // Select all returns false like the other items, and the bar stays open.
                        countChecked();
                        actionMode.setTitle("" + selectedCount);
                        return false;
                    case 2131296262:
                        // Opens the attendance code list, whose choice AttendanceDialogConfirm
                        // handles.
                        showTemplatePicker();
                        return false;
                    // Classes with points disabled pick a grade label; others type a number.
                    case 2131296297:
                        if (!GlobalVar.classList.get(GlobalVar.settings.classIndex).pointsEnabled)
                            showSeatPickerDialog();
                        else
                            showNumberEntryDialog();
                        return false;
                    // Opens the note dialog in list mode (index -1) for the selected seats, for
                    // full-access users only.
                    case 2131296318:
                        //only full access users can add students
                        if (hasFullAccess())
                            showSeatDialog(true, -1);
                        else if (globalVar.isPremium())
                            showSubscriptionPrompt(getString(2131887493));
                        else
                            showSubscriptionPrompt(getString(2131886614));
                        return false;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                countChecked();
                mode.setTitle(""+selectedCount);
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(2131623937, menu);
                return true;
            }

            // Closing the bar clears every selection and the count. The field is set to null, so
            // the next long press opens a new bar.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                resetSeatStates();
                //  reset selected count
                selectedCount = 0;
                // finish action mode
                actionMode.finish();
                actionMode.invalidate();
                actionMode = null;
            }

            // Runs on invalidate() after a mode or assignment change. Titles are recolored and
            // select all stays hidden. The attendance item shows only in Attendance with records,
            // and the grades item only in Grades with an assignment selected.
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
                selectAllItem.setVisible(false);
                SpannableString v = new SpannableString(getString(2131886130));
                v.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SeatingChartNew.this, 2131099767)), 0, v.length(), 0);
                selectAllItem.setTitle(v);
                if (SeatingChartNew.this.mode.equals("Attendance")) {
                    gradesItem.setVisible(false);
                    if (GlobalVar.attendanceList.size() > 0)
                        attendanceItem.setVisible(true);
                    else
                        attendanceItem.setVisible(false);
                } else if (SeatingChartNew.this.mode.equals("Grades")) {
                    attendanceItem.setVisible(false);
                    if (GlobalVar.assignmentList.size() > 0 && assignmentIndex > 0)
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

        // Main toolbar row; on narrow screens, layout2 holds a second row.
        LinearLayout layout = findViewById(2131296668);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(this, 2131099755));
        layout.setElevation(10);
        LinearLayout toolbarLayout = new LinearLayout(SeatingChartNew.this);
        toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
        toolbarLayout.setPadding(spacing, spacing, spacing, spacing);
        int w1;
        // Title width: narrow screens keep 240 dp for the other controls, so 1080 px at scale 3
        // leaves 360 px; wide screens use a quarter of the width.
        if (screenWidthDp < 600) {
            w1 = (int) (screenWidth - 240 * scale);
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

        titleView.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);
        // The class list opens only after data loading has set dataLoaded.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (GlobalVar.settings.dataLoaded)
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
        chartLabel.setText(getString(2131886310) + " " + chartNumber2);
        chartLabel.setBackgroundResource(outValue.resourceId);
        if (screenWidthDp < 600) {
            chartLabel.setWidth(screenWidth / 3);
        } else {
            chartLabel.setWidth((int) (screenWidth * 0.25));
        }
        // Flips between charts 1 and 2 once data is loaded.
        chartLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (GlobalVar.settings.dataLoaded)
                    toggleChartPage();
            }
        });

        int h = (int) (45 * scale);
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
        // Opens the day list in Attendance when records exist, and the assignment list in Grades.
        assignmentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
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
        // Random call button. With callOneTime, the loaded called set is reused only if it belongs
        // to the current class; otherwise it is loaded first and the call runs when the read
        // arrives. A classIndex of -1 only shows an alert.
        changeSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalVar.settings.classIndex == -1)
                    showAlert(getString(2131886129), getString(2131886599));
                else {
                    if (callOneTime) {
                        if (GlobalVar.randomCallList != null) {
                            if (GlobalVar.randomCallList.classId.equals(GlobalVar.classList.get(GlobalVar.settings.classIndex).id))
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
        // Options for the random call, anchored on this icon.
        randomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomOptions(randomImg);
            }
        });
        toolbarLayout3.addView(randomImg);

        // Local settings button that opens showSettingsDialog. It shares the field's name but is a
        // separate view.
        LinearLayout buttonLayout = new LinearLayout(SeatingChartNew.this);
        buttonLayout.setPadding(spacing,spacing,spacing,spacing);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setBackgroundResource(outValue.resourceId);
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
        // Photo toggle with ids 1 (photos) and 2 (names); one is always selected.
        photoToggle = new MaterialButtonToggleGroup(this, null, 2130969320);
        photoToggle.setGravity(Gravity.CENTER);
        photoToggle.setSingleSelection(true);
        photoToggle.setSelectionRequired(true);
        photoToggleContainer.addView(photoToggle);
        MaterialButton photoOnButton = new MaterialButton(this, null, 2130969320);
        photoOnButton.setIcon(getDrawable(2131231097));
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

        if (showPhotos) {
            photoToggle.check(1);
        } else {
            photoToggle.check(2);
        }

        // Saves the choice to "showPhotos" and rebuilds seat contents immediately.
        photoToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if(checkedId == 1)
                        showPhotos = true;
                    if(checkedId == 2)
                        showPhotos = false;
                    prefsEditor.putBoolean("showPhotos", showPhotos);
                    prefsEditor.commit();
                    updateSeatViews();
                }
            }
        });

        LinearLayout toolbar2 = findViewById(2131296666);
        toolbar2.setBackgroundColor(ContextCompat.getColor(this, 2131099755));
        toolbar2.setElevation(10);
        // Wide-screen mode switcher; ids 1 to 4 map to Call, Attendance, Grades and Notes.
        modeToggle = new MaterialButtonToggleGroup(this, null, 2130969320);
        modeToggle.setGravity(Gravity.CENTER);
        modeToggle.setSingleSelection(true);
        modeToggle.setSelectionRequired(true);
        modeToggle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        MaterialButton callButton = new MaterialButton(this, null, 2130969320);
        callButton.setText(getString(2131886288));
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
        // The initial check happens before the listener is added, so it does not change mode. On
        // wide screens, onResume's updateNavigationSelection later checks the button matching
        // mode.
        if (mode.equals("Attendance")) {
            modeToggle.check(2);
        }
        else {
            modeToggle.check(3);
        }
        modeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    // As with the bottom navigation, mode is assigned before
                    // actionMode.invalidate() so the action menu is prepared for the new mode. The
                    // FAB is shown only in Attendance and Grades.
                    if (checkedId == 1) {
                        fab.hide();
                        mode = "Call";
                    }
                    if (checkedId == 2) {
                        fab.show();
                        mode = "Attendance";
                    }
                    if (checkedId == 3) {
                        fab.show();
                        mode = "Grades";
                    }
                    if (checkedId == 4) {
                        fab.hide();
                        mode = "Notes";
                    }
                    if (actionMode != null) {
                        actionMode.invalidate();
                        updateActionMode();
                    }
                    updateSeatViews();
                    refreshSeatLabels();
                }
            }
        });

        // Wide screens put the photo toggle in the second toolbar; narrow ones pack it with the
        // title and settings button into the first.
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
        // The area is a square of 1366 dp with large icons or 910 dp with small ones. 910 is about
        // two thirds of 1366, matching the 1.5 divisor used for small-icon positions.
        if (useLargeIcons) {
            scaleFactor = scale;
            areaWidth = (int) (1366 * scaleFactor);
            areaSide = 1366;
        } else {
            scaleFactor = scale;
            areaWidth = (int) (910 * scaleFactor);
            areaSide = 910;
        }
        int areaHeight = (int) (scaleFactor * areaSide);
        seatingArea.setLayoutParams(new LinearLayout.LayoutParams(areaWidth, areaHeight));
        seatingArea.setBackgroundColor(ContextCompat.getColor(this, 2131099751));
        // The separator is loaded before any badge is formatted.
        loadDecimalSeparator();

        // Built once here; later code only reattaches and refills the views.
        buildSeatViews();
        if (screenWidthDp >= 600) {
            layout2.setVisibility(View.GONE);
        }
        chartContainer = new LinearLayout(SeatingChartNew.this);
        chartContainer.setOrientation(LinearLayout.HORIZONTAL);
        chartContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        chartContainer.addView(seatingArea);
        horizontalScroll.addView(chartContainer);
        scrollView.addView(horizontalScroll);
        // The label shows one string for the front view and another for the back view; the
        // settings dialog updates it.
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
        // fabBar gets more padding above 720 dp.
        if (screenWidthDp > 720)
            fabBar.setPadding(spacing, spacing, spacing * 5, spacing * 6);
        else
            fabBar.setPadding(spacing, spacing, spacing * 3, spacing * 3);
        fab = findViewById(2131296567);
        Drawable iconDrawable = getDrawable(2131231035);
        iconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(SeatingChartNew.this, 2131099744)));
        fab.setImageDrawable(iconDrawable);
        // Attendance opens the date picker for a new record; the other modes open the
        // new-assignment screen when there are students.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                            showMessage(SeatingChartNew.this, getString(2131886098));
                    }
                } else if (globalVar.isPremium())
                    showSubscriptionPrompt(getString(2131887493));
                else
                    showSubscriptionPrompt(getString(2131886614));
            }
        });
        // The FAB starts visible only in Attendance and Grades, matching the mode switch handlers.
        if (!mode.equals("Attendance") && !mode.equals("Grades")) {
            fab.hide();
        }
        // Built last, so the overlay sits above everything set up before it.
        buildCallOverlay();
    }

    public int seatIndex;
    public boolean isTablet;
    public boolean chartSaved;
    public boolean speaking;
    public boolean attendanceMode;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.seating_refresh, menu);
        return true;
    }

    /**
     * Stops and shuts down the speech engine if one was created.
     */
    @Override
    public void onDestroy() {
        if (null != tts) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Chooses the language once the engine is ready. If the device locale is supported, the
     * engine's default voice locale is set; otherwise US English is used. Any exception also falls
     * back to US English.
     */
    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) return;

        try {
            int result = tts.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setLanguage(Locale.US);
            } else {
                tts.setLanguage(tts.getDefaultVoice().getLocale());
            }
        } catch (Exception ign) {
            try {
                tts.setLanguage(Locale.US);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation saves and closes, like back.
            case android.R.id.home:
                saveChart();
                finish();
                break;
            // Opens SeatingChartTemplate only when templates are enabled, saving first.
            case R.id.seat_template:
                if (GlobalVar.settings.templatesEnabled) {
                    saveChart();
                    Intent seatingTemplate = new Intent(SeatingChartNew.this, SeatingChartTemplate.class);
                    seatingTemplate.putExtra("scale", scale);
                    seatingTemplate.putExtra("deviceType", deviceType);
                    startActivity(seatingTemplate);
                }
                break;
            // Toggles the tips overlay and its hasChanged flag.
            case R.id.tips_button:
                if (hasChanged) {
                    hasChanged = false;
                    bottomRow.setVisibility(View.GONE);
                } else {
                    hasChanged = true;
                    bottomRow.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.call_options:
                showCallOptions();
                break;
            case R.id.edit_names:
                showExportOptionsDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints the three toolbar icons with the action bar color each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem refresh = menu.findItem(R.id.call_options);
        MenuItem template = menu.findItem(R.id.seat_template);
        MenuItem tips = menu.findItem(R.id.tips_button);

        refresh.getIcon().setColorFilter(ColorHelper.getColor(this, R.color.color_action_bar_items), PorterDuff.Mode.MULTIPLY);
        template.getIcon().setColorFilter(ColorHelper.getColor(this, R.color.color_action_bar_items), PorterDuff.Mode.MULTIPLY);
        tips.getIcon().setColorFilter(ColorHelper.getColor(this, R.color.color_action_bar_items), PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Re-selects the mode control for the screen width. If isDragging is set, turns off seating
     * tips and shows the overlay.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateNavigationSelection();
        if (isDragging) {
            isDragging = false;
            prefsEditor.putBoolean("seatingTips", false);
            prefsEditor.commit();
            hasChanged = true;
            bottomRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves positions before the state bundle is written; the keys match those read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveChart();
        super.onSaveInstanceState(outState);
        outState.putString("mode", mode);
        outState.putInt("visAttendanceInt", attendanceIndex);
        outState.putInt("visAssignmentInt", assignmentIndex);
        outState.putInt("seatingChartInt", chartNumber2);
    }

    /**
     * Reloads the speech and call preferences, since the settings screens may have changed them,
     * and starts the seating load.
     */
    @Override
    public void onStart() {
        super.onStart();
        hasAccount = ((GlobalVar) this.getApplicationContext()).isPremium();
        randomVoiceEnabled = prefs.getBoolean("randomVoiceEnabled", true);
        speakFirstNameOnly = prefs.getBoolean("speakFirstNameOnly", false);
        callOneTime = prefs.getBoolean("callOneTime", true);
        loadSeating();
    }

    /**
     * Drag and tap logic for seat cards. Down records the start, and move drags the card when
     * seats are unlocked. Up classifies the gesture as a long click, click or drop; a drop on a
     * template snaps to a free slot. Returning true consumes the touch, so clicks are triggered
     * here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int containerWidth = seatingArea.getWidth();
        // The usable height leaves 5 * spacing free at the bottom.
        int containerHeight = seatingArea.getHeight() - (spacing * 5);
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Raw screen coordinates are used so the offsets stay valid while the card moves under
            // the finger.
            case MotionEvent.ACTION_DOWN:
                dragOffsetX = x - lParams.leftMargin;
                dragOffsetY = y - lParams.topMargin;

                v.bringToFront();

                savedLeftMargin = lParams.leftMargin;
                // The start margins are saved, so a tap that nudged the card can restore it.
                dragIndex = lParams.topMargin;
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                lastTapTime = System.currentTimeMillis();

                // When seats are unlocked, the horizontal scroll view is told not to intercept, so
                // the drag moves the card instead of the chart.
                if (!seatsLocked) horizontalScroll.requestDisallowInterceptTouchEvent(true);

                clickCount = 0;
                break;
            case MotionEvent.ACTION_UP:
                long duration = System.currentTimeMillis() - lastTapTime;

                // A long, nearly still press counts as a long click, a short one as a click
                if (duration > 800 && (distance(touchStartX, touchStartY, event.getRawX(), event.getRawY()) / scale) < 10) {
                    final RelativeLayout.LayoutParams lParams1 = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // Restores the pre-press margins, undoing any small movement before the long
                    // click runs.
                    lParams1.leftMargin = savedLeftMargin;
                    lParams1.topMargin = dragIndex;
                    v.setLayoutParams(lParams1);
                    v.performLongClick();
                } else if (duration < 400 && (distance(touchStartX, touchStartY, event.getRawX(), event.getRawY()) / scale) < 6) {
                    final RelativeLayout.LayoutParams lParams1 = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    lParams1.leftMargin = savedLeftMargin;
                    lParams1.topMargin = dragIndex;
                    v.setLayoutParams(lParams1);
                    v.performClick();
                } else {
                    // Seat views are tagged with their index plus 100
                    if (chartTemplate != 0) placeSeatAtFreeSlot(
                            ((Integer) v.getTag() - 100));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A card whose margins are already outside the area takes no further moves.
                if (lParams.leftMargin < -3 || lParams.rightMargin > containerWidth || lParams.topMargin < -3 || lParams.bottomMargin > containerHeight)
                    return false;
                if (!seatsLocked) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // Any move while unlocked marks the layout as changed, so the next saveChart
                    // writes.
                    layoutChanged = true;
                    // Each axis moves only while the new margin stays inside the area minus the
                    // card size, so an edge stops the card on that axis while the other axis still
                    // follows.
                    if (x - dragOffsetX > 0 && x - dragOffsetX < containerWidth - seatWidth)
                        params.leftMargin = x - dragOffsetX;
                    if (y - dragOffsetY > 0 && y - dragOffsetY < containerHeight - seatHeight)
                        params.topMargin = y - dragOffsetY;
                    v.setLayoutParams(params);
                    return true;
                }
                // With seats locked, a drag of more than 5 dp once the chart is loaded shows a
                // message explaining how to make changes, once per touch.
                if (isLoaded && clickCount == 0 && distance(touchStartX, touchStartY, event.getRawX(), event.getRawY()) / scale > 5) {
                    clickCount = 1;
                    showAlert(getString(R.string.info), getString(R.string.make_changes_message));
                }
                return false;
            // Extra fingers are consumed and ignored.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            // Any other action only redraws the area.
            default:

                seatingArea.invalidate();
                return false;
        }
        return true;
    }

    /**
     * Date picker for the note dialog. It allows 180 days back to 30 days ahead and preselects the
     * date in calendar.
     */
    public void showDatePicker2() {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getOffset(calendar.getTimeInMillis()) * -1;

        MaterialDatePicker datePicker =
                MaterialDatePicker.Builder.datePicker()
                        .setTitleText(getString(R.string.select_date))
                        .setCalendarConstraints(
                                new CalendarConstraints.Builder()
                                        .setStart(System.currentTimeMillis() - 15552000000L)
                                        .setEnd(System.currentTimeMillis() + 2592000000L)
                                        .build())
                        .setSelection(calendar.getTimeInMillis() - offset)
                        .build();

        datePicker.addOnPositiveButtonClickListener(
                new MaterialPickerOnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Object selection) {
                        // Converts the UTC midnight the picker returns into local midnight: in
                        // UTC+2 the offset is -2 h, giving 22:00 UTC on the previous day, which is
                        // 00:00 local.
                        TimeZone tz = TimeZone.getDefault();
                        int offset = tz.getOffset((Long) selection) * -1;
                        long calculate = ((Long) selection) + offset;
                        calendar.setTimeInMillis(calculate);

                        String myFormat = "d MMM yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                        dateView.setText(sdf.format(new Date(calendar.getTimeInMillis())));
                    }
                });
        datePicker.show(getSupportFragmentManager(), "date");
    }

    /**
     * Saves the current chart, switches to the other chart and its template, and rebuilds the
     * whole area from that chart's stored positions.
     */
    public void toggleChartPage() {
        saveChart();
        if (chartNumber2 == 1) {
            chartNumber2 = 2;
            chartLabel.setText(getString(R.string.seating_chart) + " 2");
            chartTemplate = GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2DeskLayout;
        } else {
            chartNumber2 = 1;
            chartLabel.setText(getString(R.string.seating_chart) + " 1");
            chartTemplate = GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1DeskLayout;
        }
        seatingArea.removeAllViews();
        positionSeats();
    }

    /**
     * Lists the active students. The chosen student's seat moves onto the tapped marker's slot,
     * and layoutChanged is set so the move is saved.
     */
    public void showStudentPicker(final int index) {

        int activeCount = 0;
        for (int i = 0; i < studentCount; i++) {
            if (GlobalVar.studentList.get(i).status.equals("active")) activeCount++;
        }
        final String[] itemsList = new String[activeCount];
        // indices maps a list row back to the student index, since inactive students are skipped.
        final int[] indices = new int[activeCount];
        int j = 0;
        for (int i = 0; i < studentCount; i++) {
            if (GlobalVar.studentList.get(i).status.equals("active")) {
                itemsList[j] = GlobalVar.studentList.get(i).firstName + " " + GlobalVar.studentList.get(i).lastName;
                indices[j] = i;
                j++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);

        builder.setTitle(getString(R.string.jump_to));
        builder.setItems(itemsList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The seat goes to the slot origin itself, without the 3 px offset the
                // arrangements use.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                params.leftMargin = scaledPositions[index][0];
                params.topMargin = scaledPositions[index][1];
                seatLayouts[indices[which]].setLayoutParams(params);
                layoutChanged = true;
            }
        });

        builder.show();
    }

    /**
     * Item 0, shown only with callOneTime, resets the called set after confirmation; item 1 opens
     * the random call settings screen.
     */
    public void randomOptions(final View view) {
        PopupMenu popup = new PopupMenu(this, view);

        if (callOneTime)
            popup.getMenu().add(0, 0, 0, getString(R.string.set_templates));
        popup.getMenu().add(0, 1, 0, getString(R.string.settings_button));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {
                    confirmReset();
                }

                if (item.getItemId() == 1) {
                    Intent settings = new Intent(SeatingChartNew.this, SettingsRandomOptions.class);
                    settings.putExtra("scale", deviceScale);
                    settings.putExtra("deviceType", deviceType);
                    settings.putExtra("market", market);
                    startActivity(settings);
                }

                return true;
            }
        });

        popup.show();
    }

    /**
     * Lists the attendance codes by text; AttendanceDialogConfirm receives the chosen position.
     */
    public void showTemplatePicker() {

        final String[] mTagArray = new String[GlobalVar.attendanceCodes.size()];

        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++)
            mTagArray[i] = GlobalVar.attendanceCodes.get(i).code;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_tag));
        builder.setItems(mTagArray, new AttendanceDialogConfirm(this));
        builder.create().show();
    }

    /**
     * Item 0 is the class total and item n is assignment n - 1, so picking id 2 shows
     * GlobalVar.assignmentList.get(1).
     */
    public void showAssignmentList(final View view) {

        PopupMenu popup = new PopupMenu(this, view);

        popup.getMenu().add(0, 0, 0, "** " + getString(R.string.title) + " **");

        for (int i = 0; i < GlobalVar.assignmentList.size(); i++) {
            popup.getMenu().add(0, i + 1, 0, GlobalVar.assignmentList.get(i).title);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                assignmentIndex = item.getItemId();
                if (assignmentIndex == 0)
                    assignmentLabel.setText("** " + getString(R.string.title) + " **");
                else
                    assignmentLabel.setText(GlobalVar.assignmentList.get(assignmentIndex - 1).title);
                // Badges are refreshed and an open action bar is re-prepared, since the grades
                // item depends on the selection.
                refreshSeatLabels();
                if (null != actionMode) {
                    actionMode.invalidate();
                    updateActionMode();
                }

                return true;
            }
        });

        popup.show();
    }

    public void showAttendanceDayList(final View view) {
        final SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());

        PopupMenu popup = new PopupMenu(this, view);

        // Days are listed newest first, but each item id is the list index, so the selection maps
        // straight back to attendanceList.
        for (int i = GlobalVar.attendanceList.size() - 1; i >= 0; i--) {
            Date d = new Date(GlobalVar.attendanceList.get(i).date.longValue());
            popup.getMenu().add(0, i, 0, sdf2.format(d));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The id is the list index, so it is used directly.
                attendanceIndex = item.getItemId();
                refreshSeatLabels();
                assignmentLabel.setText(sdf2.format(new Date(GlobalVar.attendanceList.get(attendanceIndex).date.longValue())));
                return true;
            }
        });

        popup.show();
    }

    /**
     * Switching class saves the current chart under the old class first. It then selects the new
     * class, resets to chart 1, clears the area and reloads that class's data.
     */
    public void showClassList(final View view) {
        PopupMenu popup = new PopupMenu(this, view);

        for (int i = 0; i < GlobalVar.classList.size(); i++) {
            popup.getMenu().add(0, i, 0, GlobalVar.classList.get(i).name);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // saveChart must run before classIndex changes, because it writes under the
                // current class id.
                saveChart();
                GlobalVar.settings.classIndex = item.getItemId();
                chartNumber2 = 1;
                chartLabel.setText(getString(R.string.seating_chart) + " " + chartNumber2);

                if (chartNumber2 == 1) {
                    chartTemplate = GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1DeskLayout;
                } else {
                    chartTemplate = GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2DeskLayout;
                }

                seatingArea.removeAllViews();

                loadClassInfo();

                // The title changes at once; the class data arrives later through loadClassInfo.
                titleView.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);

                if (null != actionMode) {
                    actionMode.invalidate();
                    updateActionMode();
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Numeric score dialog for the selected seats; CommentDialogConfirm receives the score and
     * comment fields.
     */
    public void showNumberEntryDialog() {
        AlertDialog.Builder mPrefsDialog = new AlertDialog.Builder(this);
        mPrefsDialog.setCancelable(false);
        mPrefsDialog.setTitle(getString(R.string.enter_value));
        mPrefsDialog.setMessage(getString(R.string.enter_numeric_score));

        int padding;
        if (screenWidthDp < 350) {
            padding = (int) (scale * 20);
        } else
            padding = (int) (scale * 50);

        LinearLayout instLayout = new LinearLayout(this);
        instLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout inputLayout = new LinearLayout(this);

        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputLayout.setGravity(Gravity.CENTER);

        inputLayout.setPadding(padding, 0, padding, 2 * spacing);

        int width = (int) (scale * 140);
        final EditText input = new EditText(this);
        input.setWidth(width);
        input.setHint(getString(R.string.name));
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        input.setText("");

        TextView info = new TextView(this);
        info.setText(" / " + (int) GlobalVar.assignmentList.get(assignmentIndex - 1).maxPoints);
        info.setPadding(0, 0, 3 * spacing, 0);
        info.setTextSize(16);

        // Accepts only "-", digits and the locale's decimal separator.
        input.setKeyListener(DigitsKeyListener.getInstance("-0123456789"
                + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator()));

        final ImageView icon = new ImageView(this);
        icon.setBackgroundResource(outValue.resourceId);
        icon.setImageResource(R.drawable.ic_format_list_bulleted_gray_24dp);
        icon.setPadding(spacing, spacing, spacing, spacing);
        icon.setColorFilter(ColorHelper.getColor(this, R.color.color_theme_primary_dark),
                PorterDuff.Mode.MULTIPLY);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStudentNameMenu(icon, input);
            }
        });

        inputLayout.addView(input);
        inputLayout.addView(info);
        inputLayout.addView(icon);

        instLayout.addView(inputLayout);

        LinearLayout noteLayout = new LinearLayout(this);
        noteLayout.setOrientation(LinearLayout.VERTICAL);
        noteLayout.setPadding(spacing * 4, spacing, spacing * 4, spacing);
        noteLayout.setBackgroundResource(R.drawable.linearlayout_bg_border);

        final EditText noteInput = new EditText(this);
        noteInput.setHint(getString(R.string.comment));
        noteInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        noteInput.setSingleLine(true);
        noteInput.setText("");
        noteInput.addTextChangedListener(new TextWatcher() {
            // Strip any line breaks from the comment
            public void afterTextChanged(Editable s) {
                for (int i = s.length(); i > 0; i = Math.min(i - 1, s.length())) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        noteLayout.addView(noteInput);
        instLayout.addView(noteLayout);

        input.setSelectAllOnFocus(true);
        input.requestFocus();

        mPrefsDialog.setView(instLayout);
        mPrefsDialog.setPositiveButton(getString(R.string.add),
                new CommentDialogConfirm(this, input, noteInput));

        mPrefsDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager immhide = (InputMethodManager) getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        immhide.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });

        Dialog dialog = mPrefsDialog.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        if (screenWidthDp >= 600) dialog.getWindow().setLayout((int) (500 * scale),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //-------------- END CLASS VARIABLES ----------------------//
    public void showSeatPickerDialog() {
        // Grade choices for the selected seats: the class's custom grade labels followed by four
        // fixed choices. temp holds the text shown and tempL the value stored for each. With two
        // custom grades, index 2 stores "MISSING" and index 5 stores "", clearing the score.
        int sSize = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size();
        int tLength = 4;
        String[] temp = new String[sSize + tLength];
        String[] tempL = new String[sSize + tLength];
        for(int i = 0; i<sSize; i++){
            temp[i] = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label;
            tempL[i] = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label;
        }
        temp[sSize] = getString(2131886872);
        temp[sSize+1] = getString(2131886085);
        temp[sSize+2] = getString(2131886565);
        temp[sSize+3] = getString(2131886546);
        tempL[sSize] = "MISSING";
        tempL[sSize+1] = "ABSENT";
        tempL[sSize+2] = "EXEMPT";
        tempL[sSize+3] = "";

        AlertDialog.Builder builder =
            new AlertDialog.Builder(this);
        builder.setTitle(getString(2131887261));
        // AssignmentDialogConfirm receives the stored values, so the clicked position picks from
        // tempL.
        AssignmentDialogConfirm adc = new AssignmentDialogConfirm(this, tempL);
        builder.setItems(temp, adc);
    Dialog dlg = builder.create();
    dlg.show();

}
    /**
     * Chart settings: desk template (none, 1 or 2), front or back view, icon size on narrow
     * screens, and a seat lock. Save writes the preferences and, if the template, view or icon
     * size changed, rebuilds the area.
     */
    public void showSettingsDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(spacing * 6, spacing * 2, spacing * 2, spacing * 2);
        int width = ((int) (220 * scale));
        TextView label1 = new TextView(this);
        label1.setGravity(Gravity.CENTER);
        label1.setText(getString(2131887337));
        label1.setPadding(0, spacing, 0, spacing);
        label1.setTextSize(18);

        MaterialButtonToggleGroup modeGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
        modeGroup.setGravity(Gravity.CENTER);
        modeGroup.setSingleSelection(true);
        modeGroup.setSelectionRequired(true);

        MaterialButton btn1 = new MaterialButton(this, null, 2130969320);
        MaterialButton btn2 = new MaterialButton(this, null, 2130969320);
        MaterialButton btn3 = new MaterialButton(this, null, 2130969320);
        btn1.setText(getString(2131886970));
        btn2.setText("1");
        btn3.setText("2");

        // Ids 10 to 12 are chosen so that id - 10 is the template number.
        btn1.setId(10);
        btn2.setId(11);
        btn3.setId(12);

        modeGroup.addView(btn1);
        modeGroup.addView(btn2);
        modeGroup.addView(btn3);

        if(chartTemplate==1){
            modeGroup.check(11);
        } else if(chartTemplate==2) {
            modeGroup.check(12);
        } else {
            modeGroup.check(10);
        }


        TextView label2 = new TextView(this);
        label2.setText(getString(2131887522));
        label2.setGravity(Gravity.CENTER);
        label2.setPadding(0, 3 * spacing, 0, spacing);
        label2.setTextSize(18);

        MaterialButtonToggleGroup headGroup = new MaterialButtonToggleGroup(this, null, 2130969322);

        headGroup.setGravity(Gravity.CENTER);
        headGroup.setSingleSelection(true);
        headGroup.setSelectionRequired(true);

        MaterialButton btn4 = new MaterialButton(this, null, 2130969320);
        MaterialButton btn5 = new MaterialButton(this, null, 2130969320);
        btn4.setText(getString(2131886621));
        btn5.setText(getString(2131886244));

        // Ids 20 and 21 select the front and back view.
        btn4.setId(20);
        btn5.setId(21);

        headGroup.addView(btn4);
        headGroup.addView(btn5);


        if(showFront){
            headGroup.check(20);
        } else {
            headGroup.check(21);
        }
        //-------------------------//
        LinearLayout to_large_icons_layout = new LinearLayout(this);
        to_large_icons_layout.setOrientation(LinearLayout.HORIZONTAL);
        to_large_icons_layout.setPadding(spacing, 0, spacing, 0);
        TextView to_large_icons_tv = new TextView(this);
        to_large_icons_tv.setText(getString(2131886771));
        to_large_icons_tv.setPadding(0, spacing, 0, spacing);
        to_large_icons_tv.setTextSize(18);
        to_large_icons_tv.setWidth(width);
        SwitchCompat to_large_icons_switch = new SwitchCompat(this);

        // The icon switch is added only at 550 dp or less, where the preference is honoured.
        to_large_icons_switch.setChecked(useLargeIcons);
        to_large_icons_layout.addView(to_large_icons_tv);
        to_large_icons_layout.addView(to_large_icons_switch);
        ///-------------///
        LinearLayout layout_locked = new LinearLayout(this);
        layout_locked.setOrientation(LinearLayout.HORIZONTAL);
        layout_locked.setPadding(spacing, 0, spacing, 0);
        TextView tv_lock = new TextView(this);
        if(seatsLocked)
            tv_lock.setTextColor(ColorHelper.getColor(this, 2131099761));
        tv_lock.setText(getString(2131886880));
        tv_lock.setPadding(0, spacing, 0, spacing);
        tv_lock.setTextSize(18);
        tv_lock.setWidth(width);
        SwitchCompat lock_switch = new SwitchCompat(this);

        // The switch is on when seats are unlocked, the reverse of seatsLocked.
        lock_switch.setChecked(!seatsLocked);
        layout_locked.addView(tv_lock);
        layout_locked.addView(lock_switch);



        layout.addView(label1);
        layout.addView(modeGroup);
        layout.addView(label2);
        layout.addView(headGroup);
        if(screenWidthDp<=550){
            layout.addView(to_large_icons_layout);
        }


        layout.addView(layout_locked);

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

        alt_bld.setView(layout);

        alt_bld.setPositiveButton(getString(2131887176)
            , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int when) {

                    // Current positions are saved under the old settings before anything changes.
                    saveSeatPositions();
                    saveChart();
                    int layout = chartTemplate;
                    chartTemplate = modeGroup.getCheckedButtonId()-10;
                    boolean back = showFront;

                    int side = headGroup.getCheckedButtonId();
                    if(side==20){
                        showFront = true;
                        frontLabel.setText(getString(2131886245));
                    } else {
                        showFront = false;
                        frontLabel.setText(getString(2131886622));
                    }
                    // showFront is saved together with the other preferences by the commit below.
                    prefsEditor.putBoolean("showFront",showFront);
                    // The template is written only when it changed, to chart1Template when
                    // chartNumber2 is 1 and to chart2Template otherwise, both in memory and in the
                    // database.
                    if(layout!=chartTemplate){
                        if(chartNumber2==1){
                            globalVar.classList.get(GlobalVar.settings.classIndex).chart1DeskLayout = chartTemplate;
                            database.getReference("users/"+auth.getUid()+"/classList/"+globalVar.
                                    classList.get(GlobalVar.settings.classIndex).id).child("chart1Template").setValue(chartTemplate);
                        } else {
                            globalVar.classList.get(GlobalVar.settings.classIndex).chart2DeskLayout = chartTemplate;
                            database.getReference("users/"+auth.getUid()+"/classList/"+globalVar.
                                    classList.get(GlobalVar.settings.classIndex).id).child("chart2Template").setValue(chartTemplate);
                        }
                    }
                    // Icon size is read only on narrow screens; wider ones keep large icons.
                    boolean iconOld = useLargeIcons;
                    if(screenWidthDp<=550)
                        useLargeIcons = to_large_icons_switch.isChecked();
                    if(screenWidthDp<=550)
                        prefsEditor.putBoolean("useLargeIcons", useLargeIcons);
                    seatsLocked = !lock_switch.isChecked();
                    prefsEditor.putBoolean("seatsLocked", seatsLocked);
                    prefsEditor.commit();
                    // A change of template, view or icon size triggers a rebuild: seat and area
                    // sizes are recomputed, the scroll hierarchy is reattached, the seat text is
                    // resized and the seating is reloaded to place the seats again.
                    if((layout!=chartTemplate)||(back!=showFront)||(iconOld!=useLargeIcons))
                    {
                        int layout_width;
                        int layout_height;
                        int text_size;
                        if(useLargeIcons){
                            seatWidth = (int) (75 * scale);
                            seatHeight = (int) (90 * scale);
                            layout_width = (int) (1366 * scale);
                            layout_height = (int) (1366 * scale);
                            text_size = 16;
                        } else {
                            seatWidth = (int) (50 * scale);
                            seatHeight = (int) (60 * scale);
                            layout_width = (int) (910 * scale);
                            layout_height = (int) (910 * scale);
                            text_size = 13;
                        }
                        contentWidth = seatWidth - 6;
                        contentHeight = seatHeight - 6;

                        scrollView.removeAllViews();
                        horizontalScroll.removeAllViews();
                        seatingArea.removeAllViews();
                        seatingArea.setLayoutParams(new LinearLayout.
                            LayoutParams(layout_width, layout_height));


                        horizontalScroll.addView(chartContainer);
                        scrollView.addView(horizontalScroll);

                        // Text sizes keep the 4-unit reduction used in buildSeatViews.
                        for(int i = 0; i < studentCount;i++){
                            nameViews[i].setTextSize(text_size-4);
                            seatNumberViews[i].setTextSize(text_size-4);
                            badgeViews[i].setTextSize(text_size-4);
                        }
// reset the views based on chart layout changes
                        layoutSeats();
                        // Reloading restores the seats from the database after the area was
                        // cleared.
                        loadSeating();
                    }


                } });
    alt_bld.setNegativeButton(getString(2131886293)
        , new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int when) {} });

    alt_bld.show();
}
    /**
     * Simple dialog whose OK button only closes it.
     */
    public void showAlert(String title, String message){
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

        alt_bld.setTitle(title);
        alt_bld.setMessage(message);
        alt_bld.setPositiveButton(getString(2131886489),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int when) {}});

        alt_bld.show();
    }
    /**
     * Attendance code menu for one seat. The item id is the index in GlobalVar.attendanceCodes and
     * is passed to AttendanceMenuListener with the student position.
     */
    public void showItemMenu(View v, final int position) {
        PopupMenu popup = new PopupMenu(this, v);

        for(int i = 0; i< GlobalVar.attendanceCodes.size(); i++)
            popup.getMenu().add(0,i,0,GlobalVar.attendanceCodes.get(i).code + "  " + GlobalVar.attendanceCodes.get(i).description);

        popup.setOnMenuItemClickListener(new AttendanceMenuListener(
            SeatingChartNew.this, position));

        popup.show();
    }


    /**
     * Fills an edit field with the chosen label: the custom grades and three fixed choices,
     * without the clear option.
     */
    public void showStudentNameMenu(View v, final EditText tv){

        PopupMenu popup = new PopupMenu(this, v);

        int t = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size();
        for(int i = 0; i<t; i++)
            popup.getMenu().add(0,i,0,GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label);

        popup.getMenu().add(0,t,0,getString(2131886872));
        popup.getMenu().add(0,t+1,0,getString(2131886085));
        popup.getMenu().add(0,t+2,0,getString(2131886565));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The menu item's title itself becomes the field text.
                tv.setText(item.getTitle());
                return true;
            }
        });
        popup.show();

    }

    /**
     * Grade label menu for one seat. The item id indexes temp, which holds the value to store: the
     * custom labels, "MISSING", "ABSENT", "EXEMPT", or "" for the last choice.
     */
    public void showStudentMenu(View v, final int position) {
        int t = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size();
        PopupMenu popup = new PopupMenu(this, v);
        String[] temp = new String[t+4];

        for(int i = 0; i<t; i++){
            popup.getMenu().add(0,i,0,GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label);
            temp[i] = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label;
        }
        popup.getMenu().add(0,t,0,getString(2131886872));
        popup.getMenu().add(0,t+1,0,getString(2131886085));
        popup.getMenu().add(0,t+2,0,getString(2131886565));
        popup.getMenu().add(0,t+3,0,getString(2131886546));
        temp[t] = "MISSING";
        temp[t+1] = "ABSENT";
        temp[t+2] = "EXEMPT";
        temp[t+3] = "";

        popup.setOnMenuItemClickListener(new AssignmentMenuListener(
            SeatingChartNew.this, position, temp));

        popup.show();
    }

}
