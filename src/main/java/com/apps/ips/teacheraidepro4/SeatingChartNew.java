package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;
import java.util.Calendar;
import java.util.Comparator;

import app.model.Student2;
import util.ColorHelper;

public class SeatingChartNew extends BaseActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {
    // STATE FLAGS
    public boolean callOneTime;
    public boolean colorCoded;
    public boolean hasDocsApp;
    public boolean docsChecked;
    public boolean hasAccount;
    public boolean hasAccess;
    public boolean isLoaded;
    public boolean randomVoiceEnabled;
    public boolean pendingFlag;

    // TTS
    public TextToSpeech tts;

    // FIREBASE
    public FirebaseDatabase database;
    public FirebaseAuth auth;

    /**
     * maxSeats must stay declared before the arrays below, because field initializers run in
     * textual order. Declared after them, it would still be 0 when they are built, and every
     * per-seat array would have length 0.
     */
    public int chartCount, altSeatCount, chartTemplate, chartNumber2, maxSeats = 200, currentIndex = 0;
    public int studentCount, chartNumber;
    public int assignmentIndex = 0, attendanceIndex = -1;
    public int extraCount;
    public final int columnCount  = 50;
    public final int gridSpacing = 10;
    public int screenWidthDp, screenHeightDp;
    public int screenHeightPx;
    public int gridWidthDp;
    public int savedLeftMargin;
    public int spacing;
    public int rowSpacing;
    public int dragOffsetX, dragOffsetY;
    public int seatWidth, seatHeight, contentWidth;
    public int dragIndex, selectedIndex;
    public long lastTouchTime;

    // DRAG
    public float touchStartX, touchStartY;
    public float scale;
    public float deviceScale;

    // LAYOUT CONTAINERS
    public NestedScrollView scrollView;
    public HorizontalScrollView horizontalScroll;
    public LinearLayout chartLayout;
    public LinearLayout bottomRow;
    public LinearLayout toolbarLayout;
    public FloatingActionButton fab;
    public MaterialButtonToggleGroup modeToggleGroup;
    public MaterialButtonToggleGroup viewToggleGroup;
    public BottomNavigationView bottomNavigation;

    // DATA STRUCTURES
    public int[][] seatPositions = new int[maxSeats][2]; // seatPositions[index] = {x, y}
    public LinearLayout[] seatLayouts = new LinearLayout[maxSeats]; // Seat UI components
    public TextView[] nameViews = new TextView[maxSeats];
    public TextView[] seatNumberViews = new TextView[maxSeats];
    public TextView[] badgeViews = new TextView[maxSeats];
    public LinearLayout[] avatarContainers = new LinearLayout[maxSeats];
    public FrameLayout[] avatarFrames = new FrameLayout[maxSeats];
    public ImageView[] avatarImages = new ImageView[maxSeats];
    public LinearLayout[] iconRows = new LinearLayout[maxSeats];
    public ImageView[] leftIcons = new ImageView[maxSeats];
    public ImageView[] bottomBadges = new ImageView[maxSeats];
    public ImageView[] leftBadges = new ImageView[maxSeats];
    public ImageView[] endIcons = new ImageView[maxSeats];
    public LinearLayout[] numberBadges = new LinearLayout[maxSeats];
    public int[][] scaledPositions = new int[maxSeats][2]; // scaledPositions[index] = {x, y} of the seat slots
    public boolean seatsLocked = false;
    public boolean hasChanged = false;
    public TextView titleView, dateView, footerView, assignmentLabel, chartLabel;
    public String callPrompt;
    public String dateDisplayFormat = "western";
    public TypedValue outValue;
    public LinearLayout rootLayout;
    public RelativeLayout seatingArea;

    public String deviceType, market;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public String mode;
    public boolean seatsLockedWarning;
    public boolean hasUnsavedChanges = true;

    public int clickCount = 1;
    public boolean useLargeIcons = true;

    // ACTION MODE interaction state
    public ActionMode.Callback actionModeCallback;
    public ActionMode actionMode = null;
    /**
     * This uses the same indexing as seatLayouts, so entries beyond the current seats stay false.
     */
    public boolean[] seatSelected = new boolean[maxSeats]; // Tracks which seats are currently selected
    public boolean isDragging = false;

    public boolean showPhotos, showFront;
    public GlobalVar globalVar;
    public Calendar calendar;

    // Function to show Toast messages easily
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(SeatingChartNew sc_1, String s) {
        sc_1.showToast(s);
    }

    public View.OnClickListener seatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selectedIndexTemp = (Integer) v.getTag() - 100; // Seat tags carry the index offset by 100

            // ACTION MODE ACTIVE — toggle seat selection
            if (actionMode != null) {
                // Seat tag 107 toggles seat 7 in seatSelected, seatLayouts and avatarFrames
                // together, so these arrays share indexing with the student list.
                if (!seatSelected[selectedIndexTemp]) {
                    selectedIndex = selectedIndexTemp;

                    seatSelected[selectedIndexTemp] = true;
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

                // After countChecked, chartCount is read as the number of selected seats.
                if (chartCount > 0) {
                    actionMode.setTitle(String.valueOf(chartCount));
                } else {
                    actionMode.finish();
                    // Clearing actionMode matters: the click listener tests it to choose between
                    // selection toggling and the normal tap action.
                    actionMode = null;
                }
                return;
            }
            if (hasFullAccess()) { // Normal mode — tap opens mode-specific action
                if (mode.equals("Call")) {
                    showCallMenu(badgeViews[selectedIndexTemp], selectedIndexTemp);
                } if (mode.equals("Attendance")) {
                    if (!globalVar.attendanceList.isEmpty()) {
                        showItemMenu(badgeViews[selectedIndexTemp], selectedIndexTemp);
                    }
                } else if (mode.equals("Grades")) {
                    // assignmentIndex 0 means no assignment is chosen, and the user is asked to
                    // select one instead.
                    if (assignmentIndex > 0) {
                        if (!globalVar.gradeList.isEmpty()) {
                            // The class's directGradeEntry setting picks the grade dialog over the
                            // student menu.
                            if (!globalVar.classList.get(globalVar.settings.currentClass).directGradeEntry) showStudentMenu(badgeViews[selectedIndexTemp], selectedIndexTemp);
                            else showGradeEntryDialog(selectedIndexTemp);
                        }
                    }
                    else showAlert(getString(R.string.setup_spf4_heading), getString(R.string.setup_spf4_select_assignment));
                }
                else if (mode.equals("Notes"))
                {
                    showSeatScore(selectedIndexTemp);
                }
            }
            else {
                String message;
                // Without full access, the tap only leads to a subscription prompt. The message
                // depends on whether the subscription has expired.
                if (globalVar.isSubscriptionExpired()) {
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

    private static float distance(float startX, float startY, float endX, float endY) {
        float diffX = startX - endX;   // Straight-line distance between two points
        float diffY = startY - endY;
        // The points (0, 0) and (3, 4) give 5.
        return (float) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    public View.OnLongClickListener seatLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (hasFullAccess()) {
                int selectedIndexTemp = (Integer) v.getTag() - 100; // Index of student/seat
                int rowIndex2 = selectedIndexTemp;

                // A long press only ever selects. Long-pressing an already selected seat leaves it
                // selected and just refreshes the count.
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

                // The action mode is started once and reused by later long presses.
                if (actionMode == null) actionMode = startActionMode(actionModeCallback);

                if (chartCount > 0) actionMode.setTitle(String.valueOf(chartCount));
                else {
                    actionMode.finish();
                    actionMode = null;
                }
            }
            // Returning true consumes the long press, so the click listener does not also fire for
            // it. This holds even without full access.
            return true;
        }
    };

    public View.OnClickListener badgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int badgeIndex = (Integer) v.getTag() - 1000; // Badge tags carry the index offset by 1000
            // A badge tag of 1005 reaches onBadgeClicked as index 5.
            onBadgeClicked(badgeIndex);
        }
    };

    public void showCallMenu(View anchor, int studentIndex) {
        PopupMenu menu = new PopupMenu(this, anchor);

        menu.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.seating_student_details));
        if (callOneTime) {
            // Item ids: 0 shows details, 1 un-marks a student already called, 2 marks the student
            // as called. Items 1 and 2 exist only when callOneTime is set.
            if (GlobalVar.randomCall.calledStudents.contains(globalVar.studentList.get(studentIndex).id)) menu.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.seating_called_already));
            else menu.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.seating_call_student));
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    showStudentDialog(globalVar.studentList.get(studentIndex).firstName, globalVar.studentList.get(studentIndex).lastName, globalVar.studentList.get(studentIndex).id);   // Show student information dialog
                    // Opening details also counts as calling the student. The contains check
                    // prevents a duplicate entry and a repeated database write.
                    if (callOneTime) {   // Track called state for this student and sync with Firebase
                        if (!GlobalVar.randomCall.calledStudents.contains(globalVar.studentList.get(studentIndex).id)) {
                            GlobalVar.randomCall.calledStudents.add(globalVar.studentList.get(studentIndex).id);
                            // The called flag is stored as "c" under
                            // users/<uid>/randomCalled/<classId>/<studentId>. Item 1 deletes that
                            // same node.
                            database.getReference("users/" + auth.getUid() + "/randomCalled/" + GlobalVar.classList.get(GlobalVar.settings.currentClass).id + "/" + globalVar.studentList.get(studentIndex).id).setValue("c");
                            refreshHandIndicators();
                        }
                    }
                }

                if (item.getItemId() == 1) {
                    GlobalVar.randomCall.calledStudents.remove(globalVar.studentList.get(studentIndex).id);
                    // The badge returns to rgb(24,128,17) here directly; this path does not call
                    // refreshHandIndicators.
                    badgeViews[studentIndex].setBackgroundColor(Color.rgb(24,128,17));

                    database.getReference("users/" + auth.getUid() + "/randomCalled/" + GlobalVar.classList.get(GlobalVar.settings.currentClass).id + "/" + globalVar.studentList.get(studentIndex).id).removeValue();
                }

                if (item.getItemId() == 2) {
                    GlobalVar.randomCall.calledStudents.add(globalVar.studentList.get(studentIndex).id);
                    badgeViews[studentIndex].setBackgroundColor(ColorHelper.getColor(SeatingChartNew.this, R.color.called_student));
                    database.getReference("users/" + auth.getUid() + "/randomCalled/" + GlobalVar.classList.get(GlobalVar.settings.currentClass).id + "/" + globalVar.studentList.get(studentIndex).id).setValue("c");
                }
                return true;
            }
        });

        menu.show(); // Show the context menu
    }

    /**
     * Builds a full-screen overlay that starts hidden and is stacked over the current content with
     * addContentView. Tapping anywhere on it hides it again and resets hasChanged.
     */
    public void buildCallOverlay() { // LayoutParams for the overlay so it fills the entire screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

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
        bottomRow.setVisibility(View.GONE);
        // Side padding is a sixth of screenHeightDp, and only when that exceeds screenHeightPx. A
        // value of 1200 gives 200 on each side.
        if (screenHeightDp > screenHeightPx) bottomRow.setPadding((screenHeightDp/6), 0, (screenHeightDp/6), 0);
        // At scale 2 this is 20 px, so phones get 120 px of top padding and tablets 200 px.
        int responsiveSpacing = (int) (10 * scale);
        TextView message = new TextView(this);
        String fullText = getString(R.string.seating_call_message);
        message.setText(fullText);
        message.setTextColor(Color.WHITE);
        // "phone" and "stablet" share the compact text size and padding; every other device type
        // gets the larger one.
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            message.setTextSize(14);
            message.setPadding(responsiveSpacing * 2, responsiveSpacing * 6, responsiveSpacing * 2, (responsiveSpacing));
        }
        else {
            message.setTextSize(16);
            message.setPadding(responsiveSpacing * 4, responsiveSpacing * 10, responsiveSpacing * 4, (responsiveSpacing * 4));
        }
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
        addContentView(bottomRow, params);
    }

    public void showLockedWarning(String seats_locked, String seats_locked_message) {
        AlertDialog.Builder localA = new AlertDialog.Builder(this);
        localA.setTitle(seats_locked);
        localA.setMessage(seats_locked_message);
        // OK only dismisses the dialog; the warning will show again next time.
        localA.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        localA.setNeutralButton(getString(R.string.bracket_dont_show_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                seatsLockedWarning = false;
                // commit writes synchronously, so the choice is stored before the dialog closes.
                // The field is also cleared so this session stops warning.
                prefsEditor.putBoolean("seatsLockedWarning", false);
                prefsEditor.commit();
            }
        });
        localA.show();
    }

    public void restoreSeatColors() {
        // Only the first extraCount seats are visited, and only the ones whose seatSelected entry
        // is false get recoloured.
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
     * lies inside its box, which is contentWidth wide and chartNumber tall, edges included. The
     * snap happens only if no other active student's seat box also contains that corner.
     */
    public void placeSeatAtFreeSlot(int seatIndexTemp) {
        refreshSeatLayout();
        int tempIndex = -1;
        boolean overlap = false;

        for (int j = 0; j < altSeatCount; j++) { // Find the seat slot under the dropped seat
            // The first matching slot wins; later slots are never tested once overlap is set.
            if (!overlap) {
                if (seatPositions[seatIndexTemp][0] >= scaledPositions[j][0] && seatPositions[seatIndexTemp][0] <= scaledPositions[j][0] + (contentWidth) + 0 && seatPositions[seatIndexTemp][1] >= scaledPositions[j][1] && seatPositions[seatIndexTemp][1] <= scaledPositions[j][1] + (chartNumber) + 0) {
                    tempIndex = j;
                    overlap = true;
                }
            }
        }

        boolean hasRectangleCollision = false;

        for (int j = 0; j < studentCount; j++) {
            if (!hasRectangleCollision) {
                // Inactive students and the dropped seat itself are skipped, so a seat never
                // collides with its own position.
                if (globalVar.studentList.get(j).status.equals("active") && seatIndexTemp != j) {
                    if (seatPositions[seatIndexTemp][0] >= seatPositions[j][0] && seatPositions[seatIndexTemp][0] <= seatPositions[j][0] + contentWidth && seatPositions[seatIndexTemp][1] >= seatPositions[j][1] && seatPositions[seatIndexTemp][1] <= seatPositions[j][1] + chartNumber) {
                        // This overwrites tempIndex with a student index, but tempIndex is only
                        // read when no collision was found, so it still names the slot there.
                        tempIndex = j;
                        hasRectangleCollision = true;
                    }
                }
            }
        }

        // With no matching slot, or with the slot already covered, the seat keeps its dropped
        // position and its layout params are left as they were.
        if (overlap && !hasRectangleCollision) { // Snap the seat onto the free slot
            vibrate2();
            seatPositions[seatIndexTemp][0] = scaledPositions[tempIndex][0];
            // The seat ends up 3 px left of and above the slot origin. A slot at (120, 80) places
            // the seat at (117, 77).
            seatPositions[seatIndexTemp][0] -= 3;
            seatPositions[seatIndexTemp][1] = scaledPositions[tempIndex][1];
            seatPositions[seatIndexTemp][1] -= 3;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
            params.leftMargin = seatPositions[seatIndexTemp][0];
            params.topMargin = seatPositions[seatIndexTemp][1];
            seatLayouts[seatIndexTemp].setLayoutParams(params);
        }
    }

    public void sortStudents() {
        // This sorts the shared studentList in place. The seat arrays are addressed by list
        // position, so after sorting, an index names a different student. String.compareTo is
        // case-sensitive, putting every uppercase initial before any lowercase one, and a null
        // lastName throws.
        globalVar.studentList.sort(new Comparator<Student2>() {
            @Override
            public int compare(Student2 a, Student2 b) {
                String valA = a.lastName;
                String valB = b.lastName;
                return valA.compareTo(valB);
            }
        });
    }

}
