/*
 * Shows a class's student groups as draggable cards on a large scrolling board, and lets the
 * teacher generate, shuffle, edit and call on groups, then export the board as a PDF. Group data
 * lives in the shared globals.groups list and is mirrored under the class's groups node in
 * Firebase Realtime Database. Most edits write to both places, with positions kept in pixels in
 * memory and in dp in the database. onCreate builds a fixed pool of maxGroups card views, onStart
 * loads the groups from the database, and redrawGroups binds group i to card i, so each group
 * index is also a view index.
 */
package com.apps.ips.teacheraidepro4;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.navigation.NavigationBarView;
import com.google.common.io.BaseEncoding;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import compat.ColorHelper;
import base.BaseActivity;

import app.model.AttendanceCode;
import app.model.AttendanceRecord;
import app.model.Group;
import app.model.StudentRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * Acts as its own TextToSpeech init listener and as the touch listener for every group card, so
 * onInit and onTouch below serve those two roles for the whole screen.
 */
public class GroupUI extends BaseActivity implements TextToSpeech.OnInitListener, View.OnTouchListener {

    /**
     * Both are set once in onCreate. Each database path below is rebuilt from the signed-in user's
     * id and the id of the class at globals.settings.classIndex, so every write targets the class
     * that is current at the moment of the call.
     */
    public FirebaseDatabase database;
    public FirebaseAuth auth;

    /**
     * Root vertical column from the layout resource; onCreate appends the toolbar, the top bar and
     * the scrolling board to it in that order.
     */
    public LinearLayout contentLayout;

    /**
     * Created again by each showHelpOverlay call and hidden, not removed, when tapped.
     */
    public LinearLayout overlayLayout;

    /**
     * Holds the group cards as children, each placed by its left and top margins; onCreate gives
     * it a fixed square size of 1366 dp per side, and both scroll views wrap it.
     */
    public RelativeLayout boardLayout;
    public ScrollView verticalScroll;
    public HorizontalScrollView horizontalScroll;

    public TextView classTitleView;
    public TextView assignmentView;

    /**
     * Display scale passed in the launching intent under "scale". It turns dp values into pixels
     * throughout, and pixel positions are divided by it before they are written to the database.
     */
    public float density;
    /**
     * Display size in pixels from the window manager, read once in onCreate.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Screen width in dp. At 800 and above the top bar shows the generate and shuffle buttons and
     * the title views get a wider width; above 1366 the tiling in generateGroups is capped at the
     * board width.
     */
    public int widthDp;
    /**
     * 10 on phone and stablet devices, 12 otherwise; member names use this plus 3 and card titles
     * this plus 7.
     */
    public int baseTextSize;
    public int spacing;
    /**
     * Height of each member row in a card, 20 dp; headerHeight is the title height, 30 dp.
     */
    public int studentRowHeight;
    public int headerHeight;
    /**
     * Card width, 125 dp; used for title and name widths, tiling, and the drag bounds in onTouch.
     */
    public int cardWidth;

    /**
     * Application-wide shared state holding the class list, students, attendance, assignments,
     * settings and the groups list this screen edits.
     */
    public GlobalVar globals = GlobalVar.getInstance();
    public int prefsMode = Context.MODE_PRIVATE;
    public SharedPreferences prefs;
    /**
     * A single editor created in onCreate; each save path calls commit, which writes the
     * preferences synchronously.
     */
    public SharedPreferences.Editor prefsEditor;
    public String deviceType;
    /**
     * Created only after the voice data check returns in onActivityResult, so it can be null;
     * every speak call checks for that first.
     */
    public TextToSpeech tts;
    public boolean voiceEnabled;
    public String defaultStudentMessage;

    /**
     * When false and attendance exists, students whose code on the latest attendance day is
     * flagged countAsAbsence are left out of the active count and of newly generated groups.
     */
    public boolean includeAbsentStudents;
    /**
     * Either "numberOfStudents" or "numberOfGroups". The toggle in showGroupSettings sets it, and
     * it decides whether the seek bar value is a group size or a group count and how leftover
     * students are placed.
     */
    public String groupingMode;
    /**
     * When true, generateGroups spreads students across groups by their first true flag among iep,
     * ell, gate and xtra.
     */
    public boolean heteroGroups;
    /**
     * When true, redrawGroups shows in red the names of students marked with an absence code on
     * the latest attendance day.
     */
    public boolean markAbsentInRed;
    /**
     * When true, ACTION_MOVE in onTouch returns false, so cards cannot be dragged while taps still
     * open their menus. It is stored under "groupSeatsLocked".
     */
    public boolean seatsLocked = false;

    /**
     * showGroupSettings writes both values and generateGroups rewrites them, and it may add one to
     * groupCount for a short last group.
     */
    public int groupSize;
    public int groupCount;
    /**
     * Result of updateActiveCount. It sets the seek bar range and, in students-per-group mode, the
     * number of groups.
     */
    public int activeStudentCount;
    /**
     * Size of every view pool below and the cap on the number of groups; index i of each array
     * belongs to element i of globals.groups.
     */
    public int maxGroups = 100;

    /**
     * Header row of each card, holding the call icon and then the title. It is built once in
     * onCreate and attached again on every redraw.
     */
    public LinearLayout[] groupRows = new LinearLayout[maxGroups];
    public TextView[] groupTitles = new TextView[maxGroups];
    public ImageView[] groupIcons = new ImageView[maxGroups];
    /**
     * New records for active students who are in no group, rebuilt by refreshAvailableStudents.
     * The add dialog indexes into it, so it must be refreshed before that dialog opens.
     */
    public List<StudentRecord> unassignedStudents=new ArrayList<StudentRecord>();

    /**
     * Index into globals.assignmentList, or -1 when nothing is selected. It survives recreation
     * through onSaveInstanceState.
     */
    public int selectedAssignment = -1;
    /**
     * Vertical card views. Each tag is its index plus 10, which the click listener set in onCreate
     * reads back to find the group.
     */
    public LinearLayout[] groupCards = new LinearLayout[maxGroups];
    public LinearLayout actionButtons;

    public boolean overlayShown;

    /**
     * Raw screen point and time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from
     * a drag.
     */
    public float touchDownX, touchDownY;
    public long touchDownTime;
    public boolean docsChecked = false;
    /**
     * Set by checkDocsAppInstalled; it decides whether the PDF view intent is tied to one package.
     */
    public boolean docsInstalled = false;
    public String marketName;
    /**
     * Distance from the finger to the card's left and top margins at touch down, so a dragged card
     * keeps the point where it was grabbed.
     */
    public int dragOffsetX;
    public int dragOffsetY;
    public int dragDistance;
    /**
     * Card margins at touch down; a tap restores them, so a small slip of the finger does not move
     * the card.
     */
    public int originalLeft;
    public int originalTop;
    public boolean isPremium;
    public boolean isTrial;

    /**
     * Static accessor that callOnGroup uses; it returns the current field, which is null until the
     * engine has been created.
     */
    public static TextToSpeech getTts(GroupUI ui) {
        return ui.tts;
    }

    /**
     * Straight-line distance between two points in whatever units are passed; onTouch passes raw
     * pixels. Example: (0,0) to (3,4) gives 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float)Math.sqrt(dx*dx + dy*dy);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Adds an empty group named by a fresh push key, writes its title, called flag and position to
     * the database, and shows it using the next pooled card. At maxGroups it only shows a toast.
     */
    public void addGroup() {
        if (globals.groups.size() < maxGroups) {
            DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
            String key = ref.push().getKey();
            Group newGroup = new Group(key);
            // The number is the count before adding plus one. Example: with 3 groups the new title
            // is the Group string followed by 4.
            newGroup.title = getString(R.string.Group) + " " + (globals.groups.size() + 1);
            newGroup.called = false;
            // When the board is wider than the screen, the card goes 180 dp in from the right edge
            // and 180 dp up from the bottom of the visible area. Example: density 2, scrollX 0,
            // screenWidth 1080 gives x = 1080 - 360 = 720 px.
            if (boardLayout.getWidth() > screenWidth) {
                newGroup.x = horizontalScroll.getScrollX()+screenWidth - (int) (180 * density) + 0d;
                newGroup.y = verticalScroll.getScrollY()+verticalScroll.getHeight() - (int) (180 * density) + 0d;
            } else {
                // Otherwise the whole board width is visible, so x is 180 dp left of the board's
                // right edge and y is 150 dp above the visible bottom.
                newGroup.x = boardLayout.getWidth() - (int) (180 * density) + 0d;
                newGroup.y = verticalScroll.getScrollY()+verticalScroll.getHeight() - (int) (150 * density) + 0d;
            }
            // The group is added before the view updates, so size() - 1 below is the new group's
            // index and selects its pooled card.
            globals.groups.add(newGroup);
            ref.child(key + "/title").setValue(newGroup.title);
            ref.child(key + "/called").setValue(newGroup.called);
            // Stored in dp so the positions stay correct under a different density;
            // loadGroupsFromDatabase multiplies them back into pixels.
            ref.child(key + "/x").setValue(newGroup.x / density);
            ref.child(key + "/y").setValue(newGroup.y / density);
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(10f);
            gd.setColor(ColorHelper.getColor(GroupUI.this, R.color.mainColor));
            gd.setStroke(1, ColorHelper.getColor(GroupUI.this, R.color.onMainColor));
            groupCards[globals.groups.size() - 1].setBackground(gd);
            // The pooled card is emptied first because it may still hold rows from a group that
            // was removed. Only the header row is added, since the new group has no members yet.
            groupCards[globals.groups.size() - 1].removeAllViews();
            groupCards[globals.groups.size() - 1].addView(groupRows[globals.groups.size() - 1]);
            groupTitles[globals.groups.size() - 1].setText(globals.groups.get(globals.groups.size() - 1).title);
            // Green marks an uncalled group, the same tint updateGroupColors uses.
            groupIcons[globals.groups.size() - 1].setColorFilter(Color.rgb(0, 184, 0), PorterDuff.Mode.MULTIPLY);
            RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params0.leftMargin = newGroup.x.intValue();
            params0.topMargin = newGroup.y.intValue();
            boardLayout.addView(groupCards[globals.groups.size() - 1], params0);
        } else {
            showToast(getString(R.string.Group_Limit_Reached));
        }
    }

    /**
     * Shows a multi-choice list of unassignedStudents and adds the checked ones to group
     * groupNumber. check[] mirrors the boxes by their position in that list.
     */
    public void addStudentsToGroup(int groupNumber) {
        boolean[] check = new boolean[unassignedStudents.size()];
        String[] namesStrings = new String[unassignedStudents.size()];
        for (int i = 0; i < unassignedStudents.size(); i++) {
            namesStrings[i] = unassignedStudents.get(i).firstName + "  " + unassignedStudents.get(i).lastName;
        }
        AlertDialog.Builder findDialog = new AlertDialog.Builder(this);
        findDialog.setTitle(getString(R.string.Select_Students));
        // The initial checked state is null, so every box starts unchecked, which matches check[]
        // starting all false.
        findDialog.setMultiChoiceItems(namesStrings, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    check[which] = true;
                } else {
                    check[which] = false;
                }
            }
        });
        findDialog.setPositiveButton(getString(R.string.Add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Each checked student id is appended in memory and written as a child key of the
                // group's students node with the value "a". The key carries the id, because
                // loadGroupsFromDatabase reads only keys.
                for (int i = 0; i < unassignedStudents.size(); i++) {
                    if (check[i]) {
                        globals.groups.get(groupNumber).students.add(unassignedStudents.get(i).id);
                        DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
                        ref.child(globals.groups.get(groupNumber).key + "/students/" + unassignedStudents.get(i).id).setValue("a");
                    }
                }
                // Positions are saved before redrawing because redrawGroups places cards from the
                // groups' stored x and y, so a drag not yet copied there would be undone.
                saveGroupPositions();
                redrawGroups();
            }
        });
        findDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog dialog = findDialog.create();
        dialog.show();
    }

    /**
     * Counts active students into activeStudentCount. With absent students included, or with no
     * attendance taken, every active student counts; otherwise only those whose code on the latest
     * attendance day is not an absence code count.
     */
    public void updateActiveCount(){

        activeStudentCount=0;
        if (includeAbsentStudents==true || globals.attendanceList.size() == 0) {
            for (int i = 0; i < globals.studentList.size(); i++) {
                if (globals.studentList.get(i).status.equals("active")) {
                    activeStudentCount++;
                }
            }
        }else{
            if (globals.attendanceList.size()>0){
                // Only the last element of attendanceList is read, as the latest day. Each entry
                // of its data is a list whose first item is a student id and whose second item is
                // a code.
                int last=globals.attendanceList.size()-1;
                for (int i = 0; i < globals.studentList.size(); i++) {
                    if (globals.studentList.get(i).status.equals("active")) {
                        int finalI = i;
                        List<List<String>> search;
                        // If several entries share the id, the first one supplies the code.
                        search = globals.attendanceList.get(last).data.stream().filter(entry -> entry.get(0).equals(globals.studentList.get(finalI).id)).collect(Collectors.toList());
                        String code = "";
                        if (search.size() > 0) {
                            code = search.get(0).get(1);
                        }
                        // Set true when the code matches any code flagged countAsAbsence, and the
                        // student counts only while it stays false. Example: with code A flagged
                        // as an absence and code T not flagged, a student marked T counts and one
                        // marked A does not.
                        boolean isPresent=false;
                        for(int j=0;j<globals.attendanceCodes.size();j++){
                            if (globals.attendanceCodes.get(j).countAsAbsence){
                                if (code.equals(globals.attendanceCodes.get(j).code)){isPresent=true;}
                            }
                        }
                        if(isPresent==false){
                            activeStudentCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds unassignedStudents from scratch. It first collects every id that is in any group,
     * then adds a new record for each active student not in that list. Example: with students 1 to
     * 5 active and groups holding 1 and 4, the list becomes 2, 3, 5 in studentList order.
     */
    public void refreshAvailableStudents(){
        unassignedStudents=new ArrayList<StudentRecord>();
        List<String> assigned=new ArrayList<String>();
        for(int i=0;i<globals.groups.size();i++){
            for(int j=0;j<globals.groups.get(i).students.size();j++){
                assigned.add(globals.groups.get(i).students.get(j));
            }
        }
        for (int i = 0; i < globals.studentList.size(); i++) {
            if (globals.studentList.get(i).status.equals("active")) {
                if (!assigned.contains(globals.studentList.get(i).id)){
                    // A new StudentRecord is built from the id, the first and last names and
                    // studentId rather than adding the original object.
                    StudentRecord s =new StudentRecord(globals.studentList.get(i).id,globals.studentList.get(i).firstName,globals.studentList.get(i).lastName,globals.studentList.get(i).studentId);
                    unassignedStudents.add(s);
                }
            }
        }
    }

    /**
     * Sets docsInstalled when the package manager has information for the named package;
     * NameNotFoundException leaves it false.
     */
    public void checkDocsAppInstalled() {
        docsChecked = false;
        docsInstalled = false;
        try {
            this.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            docsInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Alert titled with the called group's name, with an empty message and a close button that
     * only dismisses it.
     */
    public void showCalledAlert(String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(name)
                .setMessage("")
                .setCancelable(true)
                .setNegativeButton(getString(R.string.Close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Edits a group's title in a text dialog. OK updates the title in memory, on the card and in
     * the database, then hides the keyboard; Cancel only hides the keyboard.
     */
    public void renameGroup(int groupIndex) {
        AlertDialog.Builder findDialog = new AlertDialog.Builder(this);
        findDialog.setTitle(getString(R.string.Rename));
        final EditText input = new EditText(GroupUI.this);
        input.setText(globals.groups.get(groupIndex).title);
        // The caps flag makes the keyboard start in capital letters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setMinWidth((int) (160 * density));
        findDialog.setView(input);
        findDialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                globals.groups.get(groupIndex).title = input.getText().toString();
                groupTitles[groupIndex].setText(globals.groups.get(groupIndex).title);
                DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
                ref.child(globals.groups.get(groupIndex).key + "/title").setValue(input.getText().toString());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

            }
        });
        findDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        AlertDialog dialog = findDialog.create();
        dialog.show();
        // Focus and a forced keyboard are requested after the dialog is shown, so the keyboard
        // opens together with it.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Tints each group's call icon red when the group is called and green otherwise. Pooled icons
     * past the group count keep whatever tint they had.
     */
    public void updateGroupColors(){
        for(int i=0;i<globals.groups.size();i++){
            if(globals.groups.get(i).called){groupIcons[i].setColorFilter(ColorHelper.getColor(GroupUI.this,R.color.redA400), PorterDuff.Mode.MULTIPLY);}else{groupIcons[i].setColorFilter(Color.rgb(0,184,0), PorterDuff.Mode.MULTIPLY);}
        }
    }

    /**
     * Reads the class's groups node once and replaces globals.groups with its contents. The read
     * is asynchronous, so callers such as onStart and generateGroups see the redraw only when
     * onComplete runs.
     */
    public void loadGroupsFromDatabase() {
        //get groups from Firebase Database

        database.getReference("users/"+auth.getUid()+"/classInfo/"+globals.classList.get(globals.settings.classIndex).id+"/groups").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(Task<DataSnapshot> task) {
                // On failure the list is emptied and the board is redrawn empty rather than left
                // showing earlier groups.
                if (!task.isSuccessful()) {
                    Log.e("firebase", "Error getting data", task.getException());
                    globals.groups=new ArrayList<Group>();
                    updateActiveCount();
                    redrawGroups();
                    updateGroupColors();
                } else {
                    globals.groups=new ArrayList<Group>();

                    for(DataSnapshot child:task.getResult().getChildren()){
                        String id=child.getKey();
                        Group g=new Group(id);
                        if (child.hasChild("title")){
                            g.title=(child.child("title").getValue().toString());
                        }
                        if (child.hasChild("x")){
                            // Positions are stored in dp and converted to pixels here. Example: x
                            // of 150 at density 2 becomes 300 px. Going through toString lets
                            // stored whole numbers and decimals both parse.
                            g.x=(Double.valueOf(child.child("x").getValue().toString())*density);
                        }
                        if (child.hasChild("y")){
                            g.y=(Double.valueOf(child.child("y").getValue().toString())*density);
                        }
                        if (child.hasChild("called")){
                            // The value is parsed from its text, so anything other than "true",
                            // ignoring case, becomes false.
                            g.called=(boolean) Boolean.parseBoolean(child.child("called").getValue().toString());
                        }
                        if (child.hasChild("students")){
                            // Only child keys are read as student ids; their values are ignored.
                            for(DataSnapshot child2:child.child("students").getChildren()){
                                String id2=child2.getKey();
                                g.students.add(id2);
                            }
                        }
                        // Groups keep the order the snapshot returns its children, which by
                        // default is key order; push keys sort by creation time.
                        globals.groups.add(g);
                    }
                    updateActiveCount();
                    redrawGroups();
                    // Lets the options menu rebuild now that the group count is known.
                    invalidateMenu();
                    updateGroupColors();
                }
            }
        });

    }

    /**
     * Dialog for generating groups. A toggle chooses students per group or number of groups, a
     * seek bar picks the value, and two switches set absent inclusion and hetero grouping.
     * Generate saves both switches and calls generateGroups(true) unless the count comes out as
     * zero.
     */
    public void showGroupSettings(){
        // Reset to match the toggle checked below, because the field keeps its value between
        // dialogs.
        groupingMode="numberOfStudents";
        int max;
        AlertDialog.Builder dBuilder = new AlertDialog.Builder(GroupUI.this);
        if (includeAbsentStudents) {
            // The upper bound for either value is half the active students, capped at maxGroups.
            // Example: 25 active students give 12, so the seek bar covers 2 to 12.
            max = (activeStudentCount / 2);
        }else{
            max = (activeStudentCount / 2);
        }
        if(max>maxGroups){max=maxGroups;}
        int margin = (int) (10 * density);
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(margin, margin, margin, margin);
        final TextView valueBox = new TextView(this);
        valueBox.setTextSize(24);
        valueBox.setGravity(Gravity.CENTER);
        valueBox.setPadding(spacing, spacing * 2, spacing, spacing);
        // Seek bar progress p stands for the value p + 2, so the first text shows the minimum of
        // 2.
        valueBox.setText(2+" "+getString(R.string.students));
        final SeekBar seekBar=new SeekBar(this);

        //Student Per Group Or Number of Groups Selector Buttons
        MaterialButtonToggleGroup buttonGroup=new MaterialButtonToggleGroup(this,null,R.attr.materialButtonToggleGroupStyle);
        buttonGroup.setGravity(Gravity.CENTER);
        buttonGroup.setSingleSelection(true);
        buttonGroup.setSelectionRequired(true);
        MaterialButton studentsPerGroup=new MaterialButton(this,null,R.attr.materialButtonOutlinedStyle);
        studentsPerGroup.setText(getString(R.string.Students_Per_Group));
        studentsPerGroup.setId(1);
        MaterialButton numberOfGroups=new MaterialButton(this,null,R.attr.materialButtonOutlinedStyle);
        numberOfGroups.setText(getString(R.string.Number_Of_Groups));
        numberOfGroups.setId(2);
        buttonGroup.addView(studentsPerGroup);
        buttonGroup.addView(numberOfGroups);
        buttonGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    // Ids 1 and 2 were set on the two buttons above; a change of mode sets the bar
                    // back to its minimum.
                    if (checkedId == 1) {
                        groupingMode = "numberOfStudents";
                        seekBar.setProgress(0);
                    }
                    if (checkedId == 2) {
                        groupingMode = "numberOfGroups";
                        seekBar.setProgress(0);
                    }
                }
            }
        });
        // Checking button 1 runs the listener above, which sets the students-per-group mode and
        // resets the bar.
        buttonGroup.check(1);
        final TextView maxInfo = new TextView(this);
        maxInfo.setText("");
        final LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setLayoutParams(new LinearLayout.LayoutParams((int) (250 * density),RelativeLayout.LayoutParams.WRAP_CONTENT));
        seekBar.setMinimumHeight((int) (30 * density));
        // Progress from 0 to max - 2 maps to values from 2 to max.
        seekBar.setMax(max - 2);
        seekBar.setProgress(0);
        seekBar.setPadding(spacing*2,spacing*2,spacing*2,spacing*2);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (groupingMode.equals("numberOfGroups")){
                    valueBox.setText((i + 2) + " " + getString(R.string.Groups));
                }else {
                    valueBox.setText((i + 2) + " " + getString(R.string.students));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // With a maximum of 2 or less there is nothing to choose, so the bar is hidden and the
        // value stays at 2.
        if(max<=2){seekBar.setVisibility(View.GONE);}
        layout2.addView(seekBar);
        //include absent students
        LinearLayout check=new LinearLayout(this);
        check.setOrientation(LinearLayout.HORIZONTAL);
        check.setGravity(Gravity.CENTER_HORIZONTAL);
        check.setPadding(spacing,spacing*2,spacing,spacing);
        SwitchCompat checkbox=new SwitchCompat(this);
        checkbox.setChecked(includeAbsentStudents);
        TextView label=new TextView(this);
        label.setTextSize(18);
        label.setWidth((int) (250*density));
        label.setText(getString(R.string.Include_Absent_Students));
        label.setPadding(spacing*2,spacing,spacing,spacing);
        check.addView(checkbox);
        check.addView(label);
        //Hetero groups
        LinearLayout check2=new LinearLayout(this);
        check2.setOrientation(LinearLayout.HORIZONTAL);
        check2.setGravity(Gravity.CENTER_HORIZONTAL);
        check2.setPadding(spacing,spacing*2,spacing,spacing);
        SwitchCompat checkbox2=new SwitchCompat(this);
        checkbox2.setChecked(heteroGroups);
        TextView label2=new TextView(this);
        label2.setTextSize(18);
        label2.setWidth((int) (250*density));
        label2.setText(getString(R.string.Hetero_Grouping));
        label2.setPadding(spacing*2,spacing,spacing,spacing);
        check2.addView(checkbox2);
        check2.addView(label2);
        //layout
        layout.addView(buttonGroup);
        layout.addView(valueBox);
        layout.addView(maxInfo);
        layout.addView(layout2);
        layout.addView(check);
        layout.addView(check2);
        dBuilder.setView(layout);
        dBuilder.setTitle(getString(R.string.Group_Size));
        dBuilder.setCancelable(true)
                .setPositiveButton(getString(R.string.generate_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The active count is recomputed with the new absent setting before it is
                        // divided below.
                        includeAbsentStudents = checkbox.isChecked();
                        updateActiveCount();
                        prefsEditor.putBoolean("includeAbsentStudents", includeAbsentStudents);
                        heteroGroups = checkbox2.isChecked();
                        prefsEditor.putBoolean("heteroGroups", heteroGroups);
                        prefsEditor.commit();
                        // In groups mode the value is the group count. In students mode it is the
                        // group size, and the count is how many full groups fit. Example: 14
                        // active students at size 3 give 4 groups.
                        if(groupingMode.equals("numberOfGroups")){
                            groupCount = seekBar.getProgress()+2;
                        }else {
                            groupSize = seekBar.getProgress() + 2;
                            if (includeAbsentStudents) {
                                groupCount = activeStudentCount / groupSize;
                            } else {
                                groupCount = activeStudentCount / groupSize;
                            }
                        }
                        // A count of zero happens when the chosen size exceeds the active count;
                        // generateGroups divides by the count, so a message is shown instead.
                        if (groupCount==0){
                            showInfoDialog(getString(R.string.Not_Enough_Students), getString(R.string.group_count_zero_group_size));
                        }else {
                            generateGroups(true);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog alertDialog = dBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds groups in two modes. With true it takes eligible students, shuffles them, computes
     * sizes, optionally spreads flagged students, creates new groups with tiled positions and
     * replaces the database node. With false it shuffles the current members and refills each
     * existing group to its current size. Both end by reloading from the database.
     */
    public void generateGroups(Boolean generateNewGroups){
        int eligible;
        // Group sizes by index, with room for 100 groups, the same bound as maxGroups.
        int[] gSize = new int[100];
        int g = 0;
        // s holds studentList indices as strings for new groups; split ends up holding student ids
        // in the order they are dealt into groups.
        List<String> s = new ArrayList<String>();
        List<String> split = new ArrayList<String>();
        if(generateNewGroups) {
            // Same eligibility rule as updateActiveCount, so the count the settings dialog used
            // matches s.size() here.
            if (includeAbsentStudents || globals.attendanceList.size() == 0) {
                for (int i = 0; i < globals.studentList.size(); i++) {
                    if (globals.studentList.get(i).status.equals("active")) {
                        s.add("" + i);
                    }
                }
            } else {
                int last = globals.attendanceList.size() - 1;
                for (int i = 0; i < globals.studentList.size(); i++) {
                    if (globals.studentList.get(i).status.equals("active")) {
                        int finalI = i;
                        List<List<String>> search;
                        search = globals.attendanceList.get(last).data.stream().filter(entry -> entry.get(0).equals(globals.studentList.get(finalI).id)).collect(Collectors.toList());
                        String code = "";
                        if (search.size() > 0) {
                            code = search.get(0).get(1);
                        }
                        boolean isPresent = false;
                        for (int j = 0; j < globals.attendanceCodes.size(); j++) {
                            if (globals.attendanceCodes.get(j).countAsAbsence) {
                                if (code.equals(globals.attendanceCodes.get(j).code)) {
                                    isPresent = true;
                                }
                            }
                        }
                        if (isPresent == false) {
                            s.add("" + i);
                        }
                    }
                }
            }
            // The shuffle is what makes the later in-order dealing produce random groups.
            Collections.shuffle(s);
        }else{
            // Reshuffle mode collects only the ids already in groups, so unassigned students stay
            // out.
            for(int i=0;i<globals.groups.size();i++){
                for(int j=0;j<globals.groups.get(i).students.size();j++){
                    split.add(globals.groups.get(i).students.get(j));
                }
            }
            Collections.shuffle(split);
        }
        if (generateNewGroups) {
            eligible = s.size();
            //create group_sizes array
            if(groupingMode.equals("numberOfStudents")){
                // Both branches divide the eligible count by the group count from the dialog.
                // Example: 13 eligible into 4 groups gives size 3 and g = 1 left over.
                groupSize = eligible / groupCount;
                g = eligible % groupCount;
            }else{
                groupSize = eligible / groupCount;
                g = eligible % groupCount;
            }
            if (g == 0) {//evenly divides (no extra)
                for (int i = 0; i < groupCount; i++) {
                    gSize[i] = groupSize;
                }
            } else if (g == 1) {//one person left over
                for (int i = 0; i < groupCount; i++) {
                    gSize[i] = groupSize;
                }
                gSize[groupCount - 1]++;
            } else {//more than 1 left over
                // In groups mode each leftover goes to one of the first groups. Example: 14 into 4
                // gives sizes 4, 4, 3, 3.
                if (groupingMode.equals("numberOfGroups")){
                    //allocate leftovers one at a time
                    for (int i = 0; i < groupCount; i++) {
                        gSize[i] = groupSize;
                    }
                    for (int i = 0; i < g; i++) {
                        gSize[i] = gSize[i] + 1;
                    }
                }else{
                    // In students mode the leftovers form one extra, smaller group. Example: 14
                    // students at size 3 give 4 groups of 3 with g = 2, so a fifth group of 2 is
                    // added.
                    groupCount++;
                    for (int i = 0; i < groupCount - 1; i++) {
                        gSize[i] = groupSize;
                    }
                    gSize[groupCount - 1] = g;
                }
            }
        }else{
            // Reshuffle keeps each existing group's member count, so the dealing below refills
            // every group to the same size.
            groupCount=globals.groups.size();
            for(int i=0;i<groupCount;i++){
                gSize[i]=globals.groups.get(i).students.size();
            }
        }
        // Sorts students into five pools by their first true flag in the order iep, ell, gate,
        // xtra, none, and deals each pool round-robin in that order. In reshuffle mode s is empty,
        // so split stays as already shuffled.
        if(heteroGroups){
            List<String> ss=new ArrayList<String>();
            for(int i=0;i<s.size();i++){
                ss.add(globals.studentList.get(Integer.parseInt(s.get(i))).id);
            }
            List<String> p1=new ArrayList<String>();
            List<String> p2=new ArrayList<String>();
            List<String> p3=new ArrayList<String>();
            List<String> p4=new ArrayList<String>();
            List<String> p5=new ArrayList<String>();
            List<StudentRecord> search;
            for(int i=0;i<ss.size();i++) {
                int finalI=i;
                // A student is placed in a pool only when the id matches exactly one record.
                search = globals.studentList.stream().filter(student -> student.id.equals(ss.get(finalI))).collect(Collectors.toList());
                if (search.size() == 1) {
                    if(search.get(0).iep){
                        p1.add(ss.get(i));
                    }else{
                        if(search.get(0).ell){
                            p2.add(ss.get(i));
                        }else{
                            if(search.get(0).gate){
                                p3.add(ss.get(i));
                            }else{
                                if(search.get(0).xtra){
                                    p4.add(ss.get(i));
                                }else{
                                    p5.add(ss.get(i));
                                }
                            }
                        }
                    }
                }
            }
            List<List<String>> hetGroups=new ArrayList<List<String>>();
            for(int i=0;i<groupCount;i++){
                hetGroups.add(new ArrayList<String>());
            }
            // offset counts students placed so far and shifts where each later pool starts, so
            // dealing carries on from where the previous pool stopped instead of going back to
            // group 0. A group is skipped once it holds gSize[i] students.
            int offset=0;
            // Example: with 3 groups and 2 iep students, they go to groups 0 and 1, offset becomes
            // 2, and the first ell student goes to group 2.
            while(p1.isEmpty()==false) {
                for (int i = 0; i < groupCount; i++) {
                    if (p1.isEmpty() == false && gSize[i] > hetGroups.get(i).size()) {
                        hetGroups.get(i).add(p1.get(0));
                        p1.remove(0);
                        offset++;
                    }
                }
            }
            while(p2.isEmpty()==false) {
                for (int i = 0; i < groupCount; i++) {
                    if (p2.isEmpty() == false && gSize[(i+offset)%groupCount] > hetGroups.get(((i+offset)%groupCount)).size()) {
                        hetGroups.get(((i+offset)%groupCount)).add(p2.get(0));
                        p2.remove(0);
                        offset++;
                    }
                }
            }
            while(p3.isEmpty()==false) {
                for (int i = 0; i < groupCount; i++) {
                    if (p3.isEmpty() == false && gSize[(i+offset)%groupCount] > hetGroups.get(((i+offset)%groupCount)).size()) {
                        hetGroups.get(((i+offset)%groupCount)).add(p3.get(0));
                        p3.remove(0);
                        offset++;
                    }
                }
            }
            while(p4.isEmpty()==false) {
                for (int i = 0; i < groupCount; i++) {
                    if (p4.isEmpty() == false && gSize[(i+offset)%groupCount] > hetGroups.get(((i+offset)%groupCount)).size()) {
                        hetGroups.get(((i+offset)%groupCount)).add(p4.get(0));
                        p4.remove(0);
                        offset++;
                    }
                }
            }
            while(p5.isEmpty()==false) {
                for (int i = 0; i < groupCount; i++) {
                    if (p5.isEmpty() == false && gSize[(i+offset)%groupCount] > hetGroups.get(((i+offset)%groupCount)).size()) {
                        hetGroups.get(((i+offset)%groupCount)).add(p5.get(0));
                        p5.remove(0);
                        offset++;
                    }
                }
            }
            // The groups are flattened in index order, so dealing split in order with the same
            // gSize values rebuilds these groups when every student was placed.
            for(int i=0;i<hetGroups.size();i++){
                split.addAll(hetGroups.get(i));
            }
        }else{
            // s holds indices into globals.studentList as strings. They are turned into student ids
            // here.
            for(int i=0;i<s.size();i++){
                split.add(globals.studentList.get(Integer.parseInt(s.get(i))).id);
            }
        }
        Log.e("RS3",split.size()+" array size");
        //create groups
        if (generateNewGroups) {
            // The old list is replaced. Group keys start as the index and are overwritten with
            // push keys before anything is written.
            globals.groups = new ArrayList<Group>();
            int ll = 0;
            for (int i = 0; i < groupCount; i++) {
                Group pg = new Group(i + "");
                pg.title = getString(R.string.Group) + " " + (i + 1);
                for (int k = 0; k < gSize[i]; k++) {
                    pg.students.add(split.get(ll));
                    ll++;
                }
                // Members are shuffled inside each group and then the groups are shuffled, so
                // neither card order nor name order follows the dealing; titles are numbered again
                // after the group shuffle.
                Collections.shuffle(pg.students);
                globals.groups.add(pg);
            }
            Collections.shuffle(globals.groups);

            //reposition tiles
            int boardWidth;
            // The tiling width is the screen width, capped at the 1366 dp board width.
            if (widthDp>1366){
                boardWidth=(int) (1366*density);
            }else{
                boardWidth=screenWidth;
            }

            // xSize is how many cards fit per row at 40 dp extra each, and the spacer spreads the
            // remaining width over xSize + 1 gaps using 25 dp per card. Example: density 2, width
            // 1080, card 250 give xSize = 1080 / 330 = 3 and spacer = (1080 - 900) / 4 = 45.
            int xSize = boardWidth / (cardWidth + (int) (40 * density));
            int spacerSize = (boardWidth - ((cardWidth + (int) (25 * density)) * xSize)) / (xSize + 1);
            int firstTilePosition = spacerSize;
            int f = firstTilePosition;
            int d = (int) (25 * density);
            int ypos = d;
            for (int i = 0; i < globals.groups.size(); i++) {
                globals.groups.get(i).title = getString(R.string.Group) + " " + (i + 1);
                globals.groups.get(i).x = f + 0d;
                globals.groups.get(i).y = ypos + 0d;
                // Moves right while more than one card width remains past this card, otherwise
                // wraps. Continuing the example: x goes 45, 390, 735; then 1080 - 985 = 95 is
                // under 250, so the fourth card starts a new row at 45.
                if (boardWidth - (f + cardWidth) > cardWidth) {
                    f = f + cardWidth + (int) (25 * density) + spacerSize;
                } else {
                    f = firstTilePosition;
                    // The row height comes from the largest group's member count: 40dp plus 25dp per
                    // student. Example: at density 2 with 4 students, the row is 80 + 200 = 280
                    // px.
                    ypos = ypos + (int) (40 * density + 25 * density * globals.groups.stream().mapToInt(grp -> grp.students.size()).max().getAsInt());
                }
            }
            //remove groups and add groups
            DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
            // The whole groups node is removed and then filled in one updateChildren call under
            // new push keys, so no old keys or memberships remain.
            ref.removeValue();
            Map<String, Object> itemUpdates = new HashMap<>();
            int f2 = 0;
            for (int i = 0; i < globals.groups.size(); i++) {
                String key = ref.push().getKey();
                globals.groups.get(i).key = key;
                itemUpdates.put(key + "/title", globals.groups.get(i).title);
                itemUpdates.put(key + "/called", globals.groups.get(i).called);
                itemUpdates.put(key + "/x", globals.groups.get(i).x / density);
                itemUpdates.put(key + "/y", globals.groups.get(i).y / density);
                for (int j = 0; j < globals.groups.get(i).students.size(); j++) {
                    // f2 caps the student entries written at s.size(), the number of eligible
                    // students.
                    if (f2 < s.size()) {
                        itemUpdates.put(key + "/students/" + globals.groups.get(i).students.get(j), "a");
                        f2++;
                    } else {
                        break;
                    }
                }
            }
            ref.updateChildren(itemUpdates);
        }else{
            DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
            Map<String, Object> itemUpdates = new HashMap<>();
            int f2 = 0;
            for (int i=0;i<globals.groups.size();i++){
                // Each group's students node is cleared, and the group takes the next ids from
                // split up to its previous member count. Example: groups of 3 and 2 take split
                // items 0 to 2 and 3 to 4.
                ref.child(globals.groups.get(i).key+"/students/").removeValue();
                int s2=globals.groups.get(i).students.size();
                globals.groups.get(i).students=new ArrayList<String>();
                for (int j=0;j<s2;j++){
                    if(f2<split.size()){
                        itemUpdates.put(globals.groups.get(i).key+"/students/"+split.get(f2),"a");
                        globals.groups.get(i).students.add(split.get(f2));
                        f2++;
                    }else{
                        break;
                    }
                }
            }
            ref.updateChildren(itemUpdates);
        }
        // Reloading replaces globals.groups with the database copy, then redraws and recolors the
        // board once the read completes.
        loadGroupsFromDatabase();
    }

    /**
     * Multi-choice dialog of one group's members. Remove deletes the checked ones from memory and
     * from the database, then refreshes the unassigned list, saves positions and redraws.
     */
    public void removeStudentsFromGroup(int groupNumber){
        boolean[] check = new boolean[globals.groups.get(groupNumber).students.size()];
        String[] namesStrings = new String[globals.groups.get(groupNumber).students.size()];
        List<StudentRecord> search;
        for (int i = 0; i < namesStrings.length; i++) {
                int finalI=i;
                // A name is filled in only when exactly one student record matches the id;
                // otherwise that entry stays null.
                search = globals.studentList.stream().filter(student -> student.id.equals(globals.groups.get(groupNumber).students.get(finalI))).collect(Collectors.toList());
                if (search.size() == 1) {
                    namesStrings[i] = search.get(0).firstName + " " + search.get(0).lastName;
                }
            }
            AlertDialog.Builder findDialog = new AlertDialog.Builder(this);
            findDialog.setTitle(getString(R.string.Remove_Students));
            findDialog.setMultiChoiceItems(namesStrings, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        check[which] = true;
                    } else {
                        check[which] = false;
                    }
                }
            });
            findDialog.setPositiveButton(getString(R.string.Remove), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // walk backwards so removals do not shift the indices still to be checked
                    for (int j = namesStrings.length - 1; j >= 0; j--) {
                        if (check[j]) {
                            DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
                            // The database child is removed first because its key is read from the
                            // list entry that the next line removes.
                            ref.child(globals.groups.get(groupNumber).key + "/students/" + globals.groups.get(groupNumber).students.get(j)).removeValue();
                            globals.groups.get(groupNumber).students.remove(j);
                        }
                    }
                    refreshAvailableStudents();
                    saveGroupPositions();
                    redrawGroups();
                }
            });
            findDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            AlertDialog dialog = findDialog.create();
            dialog.show();
        }

    /**
     * Asks for confirmation, then sets every group's called flag to false in memory and in the
     * database and recolors the icons.
     */
    public void clearCalledStudents(){
            AlertDialog.Builder call = new AlertDialog.Builder(this);
            call.setTitle(getString(R.string.Not_Enough_Students));
            call.setMessage(getString(R.string.clear_called));
            call.setPositiveButton(getString(R.string.Clear), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
                    for (int i = 0; i < globals.groups.size(); i++) {
                        globals.groups.get(i).called = false;
                        ref.child(globals.groups.get(i).key + "/called").setValue(false);
                    }
                    updateGroupColors();
                }
            });
            call.setNegativeButton(getString(R.string.Close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            call.show();
        }

        /**
         * Reshuffles the current members among the existing groups; the number of groups, their
         * sizes and their positions stay the same.
         */
        public void randomizeGroups() {
            generateGroups(false);
        }

        /**
         * Copies each card's current left and top margins into its group's x and y and writes them
         * in dp in one update. onTouch moves cards by margins only, so this call is what keeps a
         * drag.
         */
        public void saveGroupPositions() {
            DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
            Map<String, Object> itemUpdates = new HashMap<>();
            for (int i = 0; i < globals.groups.size(); i++) {
                // Cards that were never added to the board have no layout params and are skipped.
                if (groupCards[i] != null) {
                    RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) groupCards[i].getLayoutParams();
                    if (l != null) {
                        globals.groups.get(i).x = l.leftMargin + 0d;
                        globals.groups.get(i).y = l.topMargin + 0d;
                        itemUpdates.put(globals.groups.get(i).key + "/x", globals.groups.get(i).x / density);
                        itemUpdates.put(globals.groups.get(i).key + "/y", globals.groups.get(i).y / density);
                    }
                }
            }
            ref.updateChildren(itemUpdates);
        }

        @Override
        public boolean onTouch (View view, MotionEvent event) {
            int minWidth = 0;
            int maxWidth = boardLayout.getWidth();
            int minHeight = 0;
            // The bottom limit leaves out the board's bottom padding of 5 spacings.
            int maxHeight = boardLayout.getHeight()-(spacing*5);
            int movingOffX = (int) event.getRawX();
            int movingOffY = (int) event.getRawY();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Offset between the raw finger position and the card's margins; subtracting
                    // it while moving keeps the card under the same point of the finger.
                    dragOffsetX = movingOffX - p1.leftMargin;
                    dragOffsetY = movingOffY - p1.topMargin;
                    // Brought to the front so the dragged card draws over its neighbours.
                    view.bringToFront();
                    originalLeft = p1.leftMargin;
                    originalTop = p1.topMargin;
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    touchDownTime = System.currentTimeMillis();
                    // Stops the scroll views from taking over the gesture while the card can move.
                    if(!seatsLocked){horizontalScroll.requestDisallowInterceptTouchEvent(true);}
                    return true;
                case MotionEvent.ACTION_UP:
                    long pressDuration = System.currentTimeMillis() - touchDownTime;
                    float pixelDistance = distance(touchDownX, touchDownY, event.getRawX(), event.getRawY());
                    float mmDistance = pixelDistance / density;
                    // A tap lasts under 400 ms and moves less than 6 in pixel distance divided by
                    // density. The card goes back to its start and performClick runs its click
                    // listener, which opens the group menu. Example: at density 2, a 10 px slip in
                    // 200 ms gives 5 and counts as a tap.
                    if (pressDuration < 400 && mmDistance < 6) {
                        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        par.leftMargin = originalLeft;
                        par.topMargin = originalTop;
                        view.setLayoutParams(par);
                        view.performClick();
                    }
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Locked cards report the move as unhandled, so the scroll views can scroll.
                    if(seatsLocked){return false;}
                    // The current margins must lie within the board bounds; otherwise the move is
                    // reported as unhandled.
                    if (layoutParams.leftMargin >= minWidth && layoutParams.rightMargin <= maxWidth &&
                            layoutParams.topMargin >= minHeight && layoutParams.bottomMargin <= maxHeight) {
                        // Override behavior of moving view
                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Each axis moves only while the new margin stays strictly inside the
                        // board, keeping the card on it; a move past an edge leaves that axis
                        // where it was. Example: board 2732 px wide and card 250 px accept left
                        // margins from 1 to 2481.
                        if (movingOffX - dragOffsetX > 0 && movingOffX - dragOffsetX < maxWidth - cardWidth) {
                            layoutParams1.leftMargin = movingOffX - dragOffsetX;
                        }
                        if (movingOffY - dragOffsetY > 0 && movingOffY - dragOffsetY < maxHeight - view.getHeight()) {

                            layoutParams1.topMargin = movingOffY - dragOffsetY;
                        }
                        dragDistance += Math.abs(movingOffX - dragOffsetX) + Math.abs(movingOffY - dragOffsetY);
                        view.setLayoutParams(layoutParams1);
                        return true;
                    } else {
                        // Perform default behavior on boundary conditions
                        return false;
                    }
            }
            // Reached only for actions not handled above, which are reported as unhandled.
            boardLayout.invalidate();
            return false;
        }

        /**
         * Back handling calls this, so card positions are saved before the screen closes.
         */
        public void exitActivity() {
            saveGroupPositions();
            finish();
        }

        /**
         * Calls on a random group among those not yet called. It shows an alert, marks the group
         * called in memory and in the database, turns its icon red and speaks the title when voice
         * is on. With no groups it does nothing.
         */
        public void pickRandomStudent() {
            if (globals.groups.size() > 0) {
                int count = 0;
                for (int i = 0; i < globals.groups.size(); i++) {
                    if (globals.groups.get(i).called == false) {
                        count++;
                    }
                }
                if (count > 0) {
                    // a lists the indices of uncalled groups, so the pick is uniform over them.
                    // Example: with groups 0 to 3 and group 1 called, a = {0, 2, 3} and nextInt(3)
                    // chooses one of them.
                    int[] a = new int[count];
                    int k = 0;
                    for (int i = 0; i < globals.groups.size(); i++) {
                        if (globals.groups.get(i).called == false) {
                            a[k] = i;
                            k++;
                        }
                    }
                    Random rand = new Random();
                    int gg=rand.nextInt(count);
                    showCalledAlert(globals.groups.get(a[gg]).title);
                    globals.groups.get(a[gg]).called=true;
                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
                    ref.child(globals.groups.get(a[gg]).key + "/called").setValue(true);
                    groupIcons[a[gg]].setColorFilter(ColorHelper.getColor(GroupUI.this, R.color.redA400), PorterDuff.Mode.MULTIPLY);
                    // Speech needs voice turned on and an engine; the engine exists only after the
                    // voice check, so earlier picks are silent.
                    if (voiceEnabled && tts != null) {
                        // QUEUE_ADD plays the title after any speech already queued.
                        tts.speak(globals.groups.get(a[gg]).title, TextToSpeech.QUEUE_ADD, null);
                    }
                } else {
                    // When every group has been called, the flags are cleared in memory and in the
                    // database and the pick runs again. All groups are then uncalled, so the second
                    // call picks one and the recursion stops there.
                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
                    for (int i = 0; i < globals.groups.size(); i++) {
                        globals.groups.get(i).called = false;
                        ref.child(globals.groups.get(i).key + "/called").setValue(false);
                    }
                    updateGroupColors();
                    pickRandomStudent();
                }
            }
        }

        /**
         * Dialog of four checkboxes showing the current flags. OK copies them back, stores the
         * absent, red-marking and lock flags in preferences, then saves positions and redraws so
         * the red marking and lock apply at once.
         */
        public void showOptionsDialog() {
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
            final LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setPadding(spacing, spacing, spacing, spacing);

            LinearLayout l1 = new LinearLayout(this);
            l1.setOrientation(LinearLayout.HORIZONTAL);
            l1.setPadding(spacing, spacing, spacing, spacing);
            CheckBox absentCheckBox = new CheckBox(this);
            TextView t4 = new TextView(this);
            t4.setText(getString(R.string.Include_Absent_Students ));
            t4.setTextSize(17);
            l1.addView(absentCheckBox);
            l1.addView(t4);

            LinearLayout l3 = new LinearLayout(this);
            l3.setOrientation(LinearLayout.HORIZONTAL);
            l3.setPadding(spacing, spacing, spacing, spacing);
            CheckBox redMarkCheckBox = new CheckBox(this);
            TextView t5 = new TextView(this);
            t5.setText(getString(R.string.Mark_Absent_Student_Red));
            t5.setTextSize(17);
            l3.addView(redMarkCheckBox);
            l3.addView(t5);

            CheckBox heteroCheckBox = new CheckBox(this);
            final LinearLayout l4 = new LinearLayout(this);
            l4.setOrientation(LinearLayout.HORIZONTAL);
            l4.setPadding(spacing, spacing, spacing, spacing);
            TextView hLabel=new TextView(this);
            hLabel.setTextSize(18);
            hLabel.setWidth((int) (250*density));

            hLabel.setText(getString(R.string.Hetero_Grouping));
            hLabel.setPadding(spacing*2,spacing,spacing,spacing);
            l4.addView(heteroCheckBox);
            l4.addView(hLabel);

            LinearLayout l5 = new LinearLayout(this);
            l5.setOrientation(LinearLayout.HORIZONTAL);
            l5.setPadding(spacing, spacing, spacing, spacing);
            CheckBox groupLockCheckBox = new CheckBox(this);
            TextView t6 = new TextView(this);
            t6.setText(getString(R.string.unlock_groups));
            t6.setTextSize(17);
            l5.addView(groupLockCheckBox);
            l5.addView(t6);

            if (includeAbsentStudents) {
                absentCheckBox.setChecked(true);
            } else {
                absentCheckBox.setChecked(false);
            }
            if (markAbsentInRed) {
                redMarkCheckBox.setChecked(true);
            } else {
                redMarkCheckBox.setChecked(false);
            }
            if (heteroGroups) {
                heteroCheckBox.setChecked(true);
            } else {
                heteroCheckBox.setChecked(false);
            }
            // The lock box is labelled with unlock_groups, so it is checked when cards are
            // unlocked, the opposite of seatsLocked.
            if (seatsLocked) {
                groupLockCheckBox.setChecked(false);
            } else {
                groupLockCheckBox.setChecked(true);
            }
            mainLayout.addView(l1);
            mainLayout.addView(l3);
            mainLayout.addView(l4);
            mainLayout.addView(l5);
            dBuilder.setTitle(getString(R.string.Options));
            dBuilder.setView(mainLayout);

            dBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (absentCheckBox.isChecked()) {
                        includeAbsentStudents = true;
                    } else {
                        includeAbsentStudents = false;
                    }
                    if (redMarkCheckBox.isChecked()) {
                        markAbsentInRed = true;
                    } else {
                        markAbsentInRed = false;
                    }
                    if (heteroCheckBox.isChecked()) {
                        heteroGroups = true;
                    } else {
                        heteroGroups = false;
                    }
                    if (groupLockCheckBox.isChecked()) {
                        seatsLocked = false;
                    } else {
                        seatsLocked = true;
                    }
                    prefsEditor.putBoolean("includeAbsentStudents", includeAbsentStudents);
                    prefsEditor.putBoolean("markAbsentInRed", markAbsentInRed);
                    prefsEditor.putBoolean("groupSeatsLocked", seatsLocked);
                    prefsEditor.commit();
                    saveGroupPositions();
                    redrawGroups();
                    updateGroupColors();
                }
            });
            dBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dBuilder.show();
        }

        /**
         * Title and message dialog with a close button that only dismisses it.
         */
        public void showInfoDialog(String title, String message) {
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
            dBuilder.setTitle(title);
            dBuilder.setMessage(message);
            dBuilder.setPositiveButton(getString(R.string.Close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dBuilder.show();
        }

        /**
         * Builds a group's menu from its state. Refreshing first keeps the unassigned count
         * current. Id 2 appears only when there are unassigned students, id 3 only when the group
         * has members, and id 1 only when assignments exist; id 5 renames. MenuListener gets the group
         * index.
         */
        public void showGroupMenu(View v, int n) {
            PopupMenu popup = new PopupMenu(GroupUI.this, v);
            refreshAvailableStudents();
            if(globals.groups.get(n).students.size()>0){
                if(unassignedStudents.size()>0) {
                    popup.getMenu().add(0, 0, 0, getString(R.string.Call_On));
                    if(globals.assignmentList.size()>0) {
                        popup.getMenu().add(0, 1, 0, getString(R.string.Call_On_And_Assign));
                    }
                    popup.getMenu().add(0, 2, 0, getString(2131886111));
                    popup.getMenu().add(0, 3, 0, getString(2131887119));
                    popup.getMenu().add(0, 4, 0, getString(R.string.Delete));
                }else{
                    popup.getMenu().add(0, 0, 0, getString(R.string.Call_On));
                    if(globals.assignmentList.size()>0) {
                        popup.getMenu().add(0, 1, 0, getString(R.string.Call_On_And_Assign));
                    }
                    popup.getMenu().add(0, 3, 0, getString(2131887119));
                    popup.getMenu().add(0, 4, 0, getString(R.string.Delete));
                }
            }else{
                if(unassignedStudents.size()>0) {
                    popup.getMenu().add(0, 0, 0, getString(R.string.Call_On));
                    popup.getMenu().add(0, 2, 0, getString(2131886111));
                    popup.getMenu().add(0, 4, 0, getString(R.string.Delete));
                }else{
                    popup.getMenu().add(0, 0, 0, getString(R.string.Call_On));
                    popup.getMenu().add(0, 4, 0, getString(R.string.Delete));
                }
            }
            popup.getMenu().add(0, 5, 0, getString(R.string.Rename));
            popup.setOnMenuItemClickListener(new MenuListener(GroupUI.this,n));
            popup.show();
        }

        /**
         * Rebuilds the board from globals.groups: every pooled card is emptied, then each group's
         * card gets its header row, one row per member and its stored position. Member rows are
         * built only here, so every change of membership must be followed by a call to this
         * method.
         */
        public void redrawGroups() {

            // Removing the cards from the board detaches them so they can be added again below.
            // All pooled cards are cleared, not just those in use, so every header row is free of
            // a parent before it is added.
            boardLayout.removeAllViews();
            int newPadding=(int)(4*density);
            for (int i = 0; i < maxGroups; i++) {
                groupCards[i].removeAllViews();
            }
            for (int i = 0; i < globals.groups.size(); i++) {
                Log.e("TAP4",globals.groups.get(i).title);
                groupCards[i].addView(groupRows[i]);
                groupTitles[i].setText(globals.groups.get(i).title);
                for (int j = 0; j < globals.groups.get(i).students.size(); j++) {
                    TextView sName = new TextView(this);
                    sName.setHeight(studentRowHeight);
                    sName.setWidth(cardWidth);
                    sName.setSingleLine(true);
                    sName.setEllipsize(TextUtils.TruncateAt.END);
                    sName.setTextSize(baseTextSize+3);
                    sName.setPadding(newPadding,0,newPadding,0);
                    sName.setTextColor(ColorHelper.getColor(GroupUI.this, R.color.onSecondaryColor));
                    final int finalI=i;
                    final int finalJ=j;
                    // Looks up the member's record by id; an id that matches no record, or more
                    // than one, gets no row at all.
                    List<StudentRecord> search = globals.studentList.stream().filter(student -> student.id.equals((globals.groups.get(finalI).students.get(finalJ)))).collect(Collectors.toList());

                    if (search.size() == 1) {
                        int size = (int) (12 * density);
                        // A student with any flag gets a horizontal row of 12 dp coloured squares
                        // before the name, one per true flag in the order iep, ell, gate, xtra,
                        // each tinted with the matching hex colour from settings with "#" put in
                        // front.
                        if(search.get(0).iep||search.get(0).ell||search.get(0).gate||search.get(0).xtra){
                            LinearLayout ll=new LinearLayout(this);
                            ll.setOrientation(LinearLayout.HORIZONTAL);
                            ll.setPadding(spacing/2,0,spacing/2,0);
                            ll.setGravity(Gravity.CENTER_VERTICAL);
                            if(search.get(0).iep){
                                ImageView flag1 = new ImageView(this);
                                flag1.setBackgroundResource(R.drawable.color_square);
                                flag1.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                                flag1.setPadding(0,0,spacing,0);
                                flag1.getBackground().setColorFilter(Color.parseColor("#"+globals.settings.iepColor), PorterDuff.Mode.MULTIPLY);
                                ll.addView(flag1);
                            }
                            if(search.get(0).ell){
                                ImageView flag2 = new ImageView(this);
                                flag2.setBackgroundResource(R.drawable.color_square);
                                flag2.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                                flag2.setPadding(0,0,spacing,0);
                                flag2.getBackground().setColorFilter(Color.parseColor("#"+globals.settings.ellColor), PorterDuff.Mode.MULTIPLY);
                                ll.addView(flag2);
                            }
                            if(search.get(0).gate){
                                ImageView flag3 = new ImageView(this);
                                flag3.setBackgroundResource(R.drawable.color_square);
                                flag3.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                                flag3.setPadding(0,0,spacing,0);
                                flag3.getBackground().setColorFilter(Color.parseColor("#"+globals.settings.gateColor), PorterDuff.Mode.MULTIPLY);
                                ll.addView(flag3);
                            }
                            if(search.get(0).xtra){
                                ImageView flag4 = new ImageView(this);
                                flag4.setBackgroundResource(R.drawable.color_square);
                                flag4.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                                flag4.setPadding(0,0,spacing,0);
                                flag4.getBackground().setColorFilter(Color.parseColor("#"+globals.settings.xtraColor), PorterDuff.Mode.MULTIPLY);
                                ll.addView(flag4);
                            }
                            ll.addView(sName);
                            groupCards[i].addView(ll);
                        }else{
                            groupCards[i].addView(sName);
                        }
                        // The last name is left off when empty, so no trailing space is shown.
                        if(search.get(0).lastName.length()>0){
                            sName.setText(search.get(0).firstName + " " + search.get(0).lastName);
                        } else {
                            sName.setText(search.get(0).firstName);
                        }
                        // Uses the same latest-day rule as updateActiveCount: the name turns red
                        // when the student's code on the last attendance day is flagged
                        // countAsAbsence.
                        if(markAbsentInRed){
                            if(globals.attendanceList.size()>0){
                                int lastDay=globals.attendanceList.size()-1;
                                String code="";
                                List<List<String>> search2 = globals.attendanceList.get(lastDay).data.stream().filter(entry -> entry.get(0).equals(search.get(0).id)).collect(Collectors.toList());
                                if (search2.size() > 0) {
                                    code = search2.get(0).get(1);
                                }
                                boolean found=false;
                                for(int k=0;k<globals.attendanceCodes.size();k++){
                                    if (globals.attendanceCodes.get(k).countAsAbsence){
                                        if(code.equals(globals.attendanceCodes.get(k).code)){found=true;}
                                    }
                                }
                                if(found){sName.setTextColor(ColorHelper.getColor(GroupUI.this,R.color.redA400));
                                }
                            }
                        }
                    }
                }
                RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(10f);
                gd.setColor(ColorHelper.getColor(GroupUI.this, R.color.mainColor));
                gd.setStroke(1, ColorHelper.getColor(GroupUI.this, R.color.onMainColor));
                groupCards[i].setBackground(gd);
                // The card position comes from the group's x and y in pixels, truncated to int.
                params0.leftMargin = globals.groups.get(i).x.intValue();
                params0.topMargin = globals.groups.get(i).y.intValue();
                boardLayout.addView(groupCards[i], params0);
            }
        }

        /**
         * Adds a semi-transparent full-screen layer of help text over the content, and a tap hides
         * it. Each call adds another layer.
         */
        public void showHelpOverlay() {
            overlayShown = true;
            int minWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            int minHeight = LinearLayout.LayoutParams.MATCH_PARENT;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(minWidth, minHeight);
            overlayLayout = new LinearLayout(this);
            overlayLayout.setOrientation(LinearLayout.VERTICAL);
            overlayLayout.setBackgroundColor(getResources().getColor(R.color.semiTransparentBlack));
            overlayLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    overlayLayout.setVisibility(View.GONE);
                    overlayShown = false;
                }
            });
            int margin = (int) (10 * density);
            TextView t1 = new TextView(this);
            t1.setText(getString(R.string.grouping_field_instructions_help));
            t1.setTextColor(Color.WHITE);
            // The text indent depends on orientation and device type: portrait phones get a small
            // margin, and the other cases start 20% of the screen width in. Example: landscape,
            // width 2000 px, density 2 give a left padding of 400 + 20 = 420 px.
            if (screenWidth < screenHeight) {
                if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                    t1.setTextSize(14);
                    t1.setPadding(margin, margin * 10, margin, margin);
                } else {
                    t1.setTextSize(16);
                    t1.setPadding((int) (screenWidth * 0.2) + margin * 4, margin * 10, margin, margin);
                }
            } else {
                if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                    t1.setTextSize(14);
                    t1.setPadding((int) (screenWidth * 0.2) + margin, margin * 10, margin, margin);
                } else {
                    t1.setTextSize(16);
                    t1.setPadding((int) (screenWidth * 0.2) + margin, margin * 10, margin, margin);
                }
            }
            overlayLayout.addView(t1);
            addContentView(overlayLayout, params);
        }

        /**
         * Saves positions and deletes any previous file, then after a delay crops a bitmap around
         * the cards and embeds it as a base64 PNG in HTML. The HTML is rendered in an off-screen
         * WebView, scaled down if too tall, and handed to PdfExporter, and on success the file
         * opens through a view intent.
         */
        public void exportGroupsPdf(){
        saveGroupPositions();

        // prepare file name
        File f = new File(getExternalFilesDir(null) + "/PDF/Groups/" + globals.classList.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Groups.pdf");
        if (f.exists()) {
            f.delete();
        }

        TextView titleTextView = new TextView(GroupUI.this);
        titleTextView.setText(globals.classList.get(globals.settings.classIndex).name + " " + getString(R.string.Groups));
        titleTextView.setTextColor(Color.rgb(80, 80, 80));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.measure(View.MeasureSpec.makeMeasureSpec((int) (300 * density), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) (30 * density), View.MeasureSpec.EXACTLY));
        titleTextView.layout(0, 0, titleTextView.getMeasuredWidth(), titleTextView.getMeasuredHeight());
        titleTextView.setDrawingCacheEnabled(true);
        Handler h = new Handler();
        // capture the board after a short delay
        h.postDelayed(new Runnable() {

            @Override
            public void run() {


                //screenshot
                boardLayout.setDrawingCacheEnabled(true);
                int height=boardLayout.getHeight();
                int width=boardLayout.getWidth();
                // The bounding box of all cards starts from the 1366 dp board edge for the
                // minimums and from 0 for the maximums, then widens to take in each card.
                int minLeft=(int)(1366*density);
                int maxRight=0;
                int minT=(int)(1366*density);
                int maxLow=0;
                for(int i=0;i<globals.groups.size();i++){
                    if(globals.groups.get(i).x<minLeft){minLeft=globals.groups.get(i).x.intValue();}
                    if((globals.groups.get(i).x.intValue()+groupCards[i].getWidth())>maxRight){maxRight=globals.groups.get(i).x.intValue()+groupCards[i].getWidth();}
                    if(globals.groups.get(i).y.intValue()<minT){minT=globals.groups.get(i).y.intValue();}
                    if((globals.groups.get(i).y.intValue()+groupCards[i].getHeight())>maxLow){maxLow=globals.groups.get(i).y.intValue()+groupCards[i].getHeight();}
                }
                // A 10 dp margin is added on a side only where it stays inside the board. Example:
                // at density 2 a leftmost card at 10 px keeps minLeft 10, because 10 - 20 is not
                // above 0.
                int padding=(int)(10*density);
                if(minLeft-padding>0){minLeft=minLeft-padding;}
                if(minT-padding>0){minT=minT-padding;}
                if((maxRight+padding)<=(int)(1366*density)){maxRight=maxRight+padding;}
                if((maxLow+padding)<=(int)(1366*density)){maxLow=maxLow+padding;}
                int diffX=maxRight-minLeft;
                int diffY=maxLow-minT;
                // The whole board is drawn into a bitmap of its size and then cropped to the box.
                // The crop needs at least one group, which onOptionsItemSelected checks before
                // calling.
                Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(mask);
                boardLayout.layout(0, 0, width, height);
                boardLayout.draw(mCanvas);

                boardLayout.setDrawingCacheEnabled(false);
                boardLayout.destroyDrawingCache();
                mask=Bitmap.createBitmap(mask,minLeft,minT,diffX,diffY);
                String bitmapString;
                String base;
                String pageTitleString=globals.classList.get(globals.settings.classIndex).name + "&nbsp" + getString(R.string.Groups)+ "<br><br>";
                boolean isLandscape=true;
                // The image is sized for the page by its aspect ratio. Example: a 1200 x 600 crop
                // has ratio 2, above 1.35, so it gets width 950 and height 600 * 950 / 1200 = 475.
                if(mask.getWidth()>mask.getHeight()){
                    double ratio=(double)mask.getWidth()/(double)mask.getHeight();
                    if(ratio>1.35){
                        //wide
                        base="<img src=\"data:image/png;base64,"+"__BASE64ENCODED__"+"\" height=\"";
                        int newHeight=mask.getHeight()*950/mask.getWidth();
                        base=base+newHeight+"\" width=\"950\">";
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        mask.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        bitmapString= BaseEncoding.base64().encode(byteArray);
                    }else{
                        //full height
                        base="<img src=\"data:image/png;base64,"+"__BASE64ENCODED__"+"\" height=\"650\" width=\"";
                        int newWidth=mask.getWidth()*650/mask.getHeight();
                        base=base+newWidth+"\">";
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        mask.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        bitmapString= BaseEncoding.base64().encode(byteArray);
                    }
                }else{
                    // Portrait and square crops set isLandscape false, and the flag is passed on
                    // to PdfExporter.
                    isLandscape=false;
                    double ratio=(double)mask.getHeight()/(double)mask.getWidth();
                    // Tall crops above 1.35 get height 950; the rest get width 650. Example: a 600
                    // x 1000 crop has ratio 1.67, so its width becomes 600 * 950 / 1000 = 570.
                    if(ratio>1.35){
                        //tall
                        base="<img src=\"data:image/png;base64,"+"__BASE64ENCODED__"+"\" height=\"950\" width=\"";
                        int newWidth=mask.getWidth()*950/mask.getHeight();
                        base=base+newWidth+"\">";
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        mask.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        bitmapString= BaseEncoding.base64().encode(byteArray);
                    }else{
                        //full width
                        base="<img src=\"data:image/png;base64,"+"__BASE64ENCODED__"+"\" height=\"";
                        int newHeight=mask.getHeight()*650/mask.getWidth();
                        base=base+newHeight+"\" width=\"650\">";
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        mask.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        bitmapString= BaseEncoding.base64().encode(byteArray);
                    }
                }

                // The placeholder in the img tag is replaced with the base64 text only after the
                // size attributes are in place.
                String data = pageTitleString + base;
                data = data.replace("__BASE64ENCODED__", bitmapString);
                WebView webView  = new WebView(GroupUI.this);
                // The WebView is laid out off-screen at 1000 x 1400 px and never attached to the
                // window.
                webView.layout(0, 0, 1000, (int)(1400));
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.setPadding(spacing*2,spacing*2,spacing*2,spacing*2);
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                boolean finalIsLandscape = isLandscape;
                webView.setPictureListener(new WebView.PictureListener() {
                    boolean scaled=false;
                    @Override
                    public void onNewPicture(WebView view, Picture picture) {
                        // The picture listener fires on each redraw; work starts only once the
                        // page has fully loaded and has content.
                        if(view.getProgress()==100 && view.getContentHeight() > 0) {
                            // Content taller than 1400 is scaled down once. The initial scale is a
                            // percentage from integer division, minus one. Example: content height
                            // 2000 gives 140000 / 2000 = 70, so the scale is 69. The return waits
                            // for the next picture at that scale, and scaled stops a second pass.
                            if (view.getContentHeight() > 1400) {
                                if (!scaled) {
                                    double s=140000/view.getContentHeight();
                                    s=s-1;
                                    view.setInitialScale((int)s);
                                    view.getSettings().setLoadWithOverviewMode(false);
                                    view.getSettings().setUseWideViewPort(false);
                                    view.invalidate();
                                    scaled = true;
                                    return;
                                }
                            }
                            // The listener is removed before writing, so later redraws do not
                            // start another export.
                            webView.setPictureListener(null);
                            // The PDF goes to the same path the file was deleted from above.
                            // onSuccess builds that path again to open the file.
                            PdfExporter.writeWebViewToPdf(GroupUI.this, webView,  getExternalFilesDir(null), "/PDF/Groups/" + globals.classList.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Groups.pdf", finalIsLandscape,new PdfExporter.PdfExportCallback(){
                                @Override
                                public void onSuccess(String savePath){
                                    String pdfPath =getExternalFilesDir(null)+ "/PDF/Groups/" + globals.classList.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-") + "_Groups.pdf";
                                    File file = new File(pdfPath);

                                    // A content URI from the app's FileProvider authority, the
                                    // package name plus ".provider", lets the viewer read the file
                                    // together with the read-permission flag set below.
                                    Uri outputFileUri = FileProvider.getUriForFile(GroupUI.this,getApplicationContext().getPackageName() + ".provider",file);
                                    checkDocsAppInstalled();

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(outputFileUri, "application/pdf");
                                    // When the named package is installed the intent is addressed
                                    // to it; otherwise no package is set on the intent.
                                    if (docsInstalled){
                                        intent.setPackage("com.google.android.apps.docs");
                                    }
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    PdfExporter.viewPdf(GroupUI.this, intent);
                                }
                                @Override
                                public void onFailure(){

                                }
                            });
                        }
                    }
                });
            }
        }, 125);
    }

    /**
     * Menu for the generate button and the bottom bar: group size settings and add group always,
     * shuffle and remove all only when groups exist.
     */
    public void groupPopupMenu(View v){
        PopupMenu popup = new PopupMenu(GroupUI.this, v);
        popup.getMenu().add(0, 0, 0, getString(R.string.Group_Size));
        if(globals.groups.size()>0) {
            popup.getMenu().add(0, 1, 0, getString(R.string.Shuffle_Groups));
        }
        popup.getMenu().add(0, 2, 0, getString(R.string.Add_Group));
        if(globals.groups.size()>0) {
            popup.getMenu().add(0, 3, 0, getString(R.string.Remove_All_Groups));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    showGroupSettings();
                }
                if (item.getItemId() == 1) {
                    randomizeGroups();
                }
                if (item.getItemId() == 2) {
                    // groupsBefore shows whether addGroup really added a group; at the limit it
                    // only shows a toast and the student picker is skipped.
                    int groupsBefore = globals.groups.size();
                    addGroup();
                    refreshAvailableStudents();
                    if(unassignedStudents.size()>0 && globals.groups.size()>groupsBefore){
                        addStudentsToGroup(globals.groups.size()-1);
                    }
                }
                if (item.getItemId() == 3) {
                    // Removes the database node and clears the list, then redraws an empty board
                    // and refreshes the options menu.
                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
                    ref.removeValue();
                    globals.groups = new ArrayList<Group>();
                    redrawGroups();
                    invalidateOptionsMenu();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Calls on group n: an alert and speech with its title, called written to the database and
     * the icon turned red. The hand menu's "Called" and the group menu's "Call on" both do this.
     */
    public void callOnGroup(int n) {
        showCalledAlert(globals.groups.get(n).title);
        globals.groups.get(n).called = true;
        DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
        ref.child(globals.groups.get(n).key + "/called").setValue(true);
        // QUEUE_FLUSH drops any speech still queued, while pickRandomStudent adds to the queue.
        if (voiceEnabled && GroupUI.getTts(GroupUI.this) != null) {
            GroupUI.getTts(GroupUI.this).speak(globals.groups.get(n).title, TextToSpeech.QUEUE_FLUSH, null, null);
        }
        groupIcons[n].setColorFilter(ColorHelper.getColor(GroupUI.this, R.color.redA400), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Menu for a card's call icon. The icon's tag is its index plus 3000, set in onCreate, so
     * subtracting 3000 gives the group. Item 0 calls on the group in full, item 1 (shown when
     * called) clears the flag, and item 2 (shown when not called) sets it without an alert or
     * speech.
     */
    public void handMenuPopup(View v) {
        int n = ((int) v.getTag()) - 3000;
        PopupMenu popup = new PopupMenu(GroupUI.this, v);
        popup.getMenu().add(0, 0, 0, getString(R.string.Called));
        if (globals.groups.get(n).called) {
            popup.getMenu().add(0, 1, 0, getString(R.string.Uncall));
        } else {
            popup.getMenu().add(0, 2, 0, getString(R.string.Call_Only));
        }
        final int finalN = n;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    callOnGroup(finalN);
                }
                if (item.getItemId() == 1) {
                    globals.groups.get(finalN).called = false;
                    groupIcons[finalN].setColorFilter(Color.rgb(0, 184, 0), PorterDuff.Mode.MULTIPLY);
                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
                    ref.child(globals.groups.get(finalN).key + "/called").setValue(false);
                }
                if (item.getItemId() == 2) {
                    globals.groups.get(finalN).called = true;
                    groupIcons[finalN].setColorFilter(ColorHelper.getColor(GroupUI.this, R.color.redA400), PorterDuff.Mode.MULTIPLY);
                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/groups");
                    ref.child(globals.groups.get(finalN).key + "/called").setValue(true);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Handles the voice data check that onCreate starts with request code 1200. For the
     * manufacturer string tested first, the engine is created whatever the result; elsewhere only
     * when the check passes, and otherwise a dialog offers to open the store page of the speech
     * engine.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1200){
            if (Build.MANUFACTURER.equals("Amazon")) {
                tts = new TextToSpeech(this, this);
            } else {
                if(resultCode==TextToSpeech.Engine.CHECK_VOICE_DATA_PASS){
                    tts = new TextToSpeech(this, this);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.Talking_Companion)).setMessage(getString(R.string.install_voice_data)).setCancelable(false).setPositiveButton(getString(R.string.Install), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Uri uri = Uri.parse("market://details?id=com.google.android.tts");
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }).setNegativeButton(getString(R.string.Close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * Sets up back handling, reads extras and preferences, computes sizes, starts the voice check,
     * then builds the toolbar, the top bar and the scrolling board and creates the pool of
     * maxGroups cards. Groups are not loaded here; onStart does that after the pool exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);



        // From TIRAMISU on, back goes through OnBackInvokedDispatcher, and earlier through the
        // AndroidX dispatcher; both run exitActivity so positions are saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> exitActivity()
            );
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    exitActivity();
                }
            });
        }

        isPremium=globals.isPremium();
        isTrial=globals.isTrialActive();
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        Bundle extras = getIntent().getExtras();
        // The restored assignment index can be replaced further down when assignments exist.
        if (savedInstanceState != null) {
            selectedAssignment=savedInstanceState.getInt("selectedAssignmentInt");
        }

        // Extras are read with no null check, so the launching intent must carry scale, deviceType
        // and market.
        density = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        marketName = extras.getString("market");

        seatsLocked=prefs.getBoolean("groupSeatsLocked",false);

        //sizes
        spacing = (int) (5 * density);
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            baseTextSize = 10;
        } else {
            baseTextSize = 12;
        }
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Example: 1080 px at density 2 is 540 dp.
        widthDp = (int) (screenWidth / density);

        defaultStudentMessage = prefs.getString("defaultRandomStudentMessage", getString(R.string.defaultRandomStudentMessage));
        voiceEnabled = prefs.getBoolean("randomVoiceEnabled", true);

        includeAbsentStudents = prefs.getBoolean("includeAbsentStudents", true);
        markAbsentInRed = prefs.getBoolean("markAbsentInRed", true);
        heteroGroups = prefs.getBoolean("heteroGroups", true);

        cardWidth = (int) (125 * density);

        //Voice-----------------------------------------------------------------------
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The voice check is skipped for brand "chromium", and a missing check activity is
        // ignored; in both cases tts stays null and nothing is spoken.
        if (!Build.BRAND.equals("chromium")) {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            try {
                startActivityForResult(checkIntent, 1200);
            } catch (ActivityNotFoundException e) {
            }
        }
        //Voice Checked-----------------------------------------------------------------------
        //Content View Start
        setContentView(R.layout.fragmented_ui);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(ColorHelper.getColor(GroupUI.this, R.color.backgroundColor));
        BottomNavigationView t = (BottomNavigationView) findViewById(R.id.nav_view);
        t.setBackgroundColor(ColorHelper.getColor(GroupUI.this, R.color.buttonBarColor));
        t.setElevation(20f);
        t.setPadding(0,0,0,0);
        t.inflateMenu(R.menu.bottom_nav_menu);
        // Returning false leaves no bottom item shown as selected after a tap.
        t.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.nav_random) {
                    if(globals.groups.size()>0) {
                        pickRandomStudent();
                    }else{
                        showInfoDialog(getString(R.string.Not_Enough_Students),getString(R.string.add_groups_first));
                    }
                } else if (itemId == R.id.nav_groups) {
                    // The groups item's own view anchors the popup so it opens next to that item.
                    View splashImageView = (View) t.findViewById(R.id.nav_groups);
                    groupPopupMenu(splashImageView);
                } else if (itemId == R.id.nav_clear_calls) {
                    clearCalledStudents();
                }
                return false;
            }
        });
        verticalScroll = new ScrollView(this);
        verticalScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        verticalScroll.setFillViewport(true);
        verticalScroll.setScrollbarFadingEnabled(false);
        horizontalScroll = new HorizontalScrollView(this);
        horizontalScroll.setScrollbarFadingEnabled(false);
        horizontalScroll.setFillViewport(true);
        horizontalScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ColorHelper.getColor(GroupUI.this, R.color.backgroundColor));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(2131887471));
        toolbar.setElevation(10f);

        // Edge-to-edge drawing puts content under the status bar, so the toolbar's top margin is
        // set to the top system bar inset; the insets are then consumed, so child views receive
        // none.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v,windowInsets)->{

            Insets systemBars=windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Log.e("TAP4",systemBars.top+"");
            int windowBottom=windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            Log.e("TAP4",windowBottom+"");

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            mlp.topMargin=systemBars.top;

            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });

        contentLayout.addView(toolbar);



        LinearLayout topBar=new LinearLayout(this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(0,spacing,0,spacing);
        topBar.setBackgroundColor(ColorHelper.getColor(GroupUI.this, R.color.mainActionBarColor));
        topBar.setElevation(10f);

        classTitleView=new TextView(this);
        classTitleView.setTextSize(18);
        classTitleView.setPadding(spacing,spacing,spacing,spacing);
        if(widthDp>=800){
            classTitleView.setWidth((screenWidth-(int)(300*density))/2);
        }else {
            classTitleView.setWidth((screenWidth-(spacing*10))/2);
        }
        classTitleView.setTextColor(ColorHelper.getColor(GroupUI.this, R.color.onMainActionBarColor));

        assignmentView=new TextView(this);
        assignmentView.setTextSize(18);
        assignmentView.setPadding(spacing,spacing,spacing,spacing);
        if(widthDp>=800){
            assignmentView.setWidth((screenWidth-(int)(300*density))/2);
        }else {
            assignmentView.setWidth((screenWidth-(spacing*10))/2);
        }
        assignmentView.setTextColor(ColorHelper.getColor(GroupUI.this, R.color.secondaryColor));
        assignmentView.setBackgroundResource(outValue.resourceId);
        assignmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAssignmentPopup(assignmentView);
            }
        });
        Log.e("TAP4","aSize: "+globals.assignmentList.size()+" "+globals.studentList.size());
        // The last assignment in the list becomes selected whenever assignments exist, replacing
        // any value restored from saved state.
        if(globals.assignmentList.size()>0){
            selectedAssignment=(globals.assignmentList.size()-1);
        }

        if(selectedAssignment>=0){
            assignmentView.setText(globals.assignmentList.get(selectedAssignment).title);
        }else{
            assignmentView.setText(getString(R.string.no_selection));
        }
        LinearLayout innerLayout=new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setPadding(0,0,spacing*3,0);
        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        innerLayout.setGravity(Gravity.END);

        LinearLayout moreLayout = new LinearLayout(GroupUI.this);
        moreLayout.setGravity(Gravity.CENTER);
        moreLayout.setPadding(0,0,0,0);

        LinearLayout moreButton = new LinearLayout(GroupUI.this);
        moreButton.setGravity(Gravity.CENTER);
        moreButton.setBackgroundResource(R.drawable.round_background);
        moreButton.getBackground().setColorFilter(ColorHelper.getColor(GroupUI.this, R.color.secondaryColor), PorterDuff.Mode.MULTIPLY);
        moreButton.setPadding(spacing*2, spacing, spacing*2, spacing);

        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(spacing * 8, spacing * 8);

        ImageView showView = new ImageView(GroupUI.this);
        showView.setPadding(0, spacing / 2, 0, spacing / 2);
        showView.setImageResource(R.drawable.baseline_shuffle_24);
        showView.setLayoutParams(pm);
        showView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        showView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(globals.groups.size()>0) {
                    pickRandomStudent();
                }else{
                    showInfoDialog(getString(R.string.Not_Enough_Students),getString(R.string.add_groups_first));
                }
            }
        });
        ImageView deleteView = new ImageView(GroupUI.this);
        deleteView.setPadding(spacing, spacing / 2, 0, spacing / 2);
        deleteView.setImageResource(R.drawable.baseline_replay_white_24);
        deleteView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCalledStudents();
            }
        });
        moreButton.addView(showView);
        moreButton.addView(deleteView);
        moreLayout.addView(moreButton);

        actionButtons=(LinearLayout) findViewById(R.id.action_buttons);
        actionButtons.setOrientation(LinearLayout.HORIZONTAL);
        actionButtons.setGravity(Gravity.END | Gravity.BOTTOM);
        actionButtons.setPadding(spacing,0,0,0);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(spacing*2, spacing*2, spacing*2, spacing*3);
        params2.gravity= Gravity.BOTTOM;

        MaterialButton export = new MaterialButton(this);
        export.setText(getString(R.string.generate_label));
        export.setTextColor(Color.WHITE);
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupPopupMenu(export);
            }
        });

        LinearLayout optionsButton = new LinearLayout(this);
        optionsButton.setPadding(spacing*2, spacing, spacing*2, spacing);
        optionsButton.setGravity(Gravity.CENTER);
        optionsButton.setBackgroundResource(outValue.resourceId);
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog();
            }
        });
        ImageView optionsIcon = new ImageView(this);
        optionsIcon.setImageResource(R.drawable.more_vert_24px);
        optionsIcon.setColorFilter(ColorHelper.getColor(GroupUI.this, R.color.secondaryColor), PorterDuff.Mode.MULTIPLY);
        optionsButton.addView(optionsIcon);

        topBar.addView(classTitleView);
        topBar.addView(assignmentView);
        // Generate and the shuffle and clear buttons appear in the top bar only at 800 dp and
        // wider; the bottom navigation offers the same actions at any width.
        if(widthDp>=800) {
            topBar.addView(export);
            topBar.addView(moreLayout);
        }
        topBar.addView(optionsButton);


        contentLayout.addView(topBar);

        int screenSize=1366;



        boardLayout=new RelativeLayout(this);
        boardLayout.setPadding(0,0,0,spacing*5);
        boardLayout.setBackgroundColor(ColorHelper.getColor(GroupUI.this, R.color.mainNavColor));

        // The board is a fixed 1366 dp square inside both scroll views; the PDF crop bounds use
        // the same size.
        LinearLayout.LayoutParams screenParams= new LinearLayout.LayoutParams((int) (screenSize*density), (int) (screenSize*density));
        boardLayout.setLayoutParams(screenParams);

        LinearLayout xCenter=new LinearLayout(this);

        xCenter.setOrientation(LinearLayout.HORIZONTAL);
        xCenter.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams xCenterParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        xCenter.setLayoutParams(xCenterParams);
        xCenter.addView(boardLayout);

        horizontalScroll.addView(xCenter);

        verticalScroll.addView(horizontalScroll);
        contentLayout.addView(verticalScroll);

        studentRowHeight = (int) (20 * density);
        headerHeight = (int) (30 * density);

        // Creates the view pool once. Each index gets a header row of icon and title, and a card
        // whose click opens the group menu and whose touches go to onTouch. Tags encode the index:
        // 3000 + i on icons and 10 + i on cards.
        for (int i = 0; i < maxGroups; i++) {
            groupRows[i] = new LinearLayout(this);
            groupRows[i].setOrientation(LinearLayout.HORIZONTAL);
            groupRows[i].setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (28 * density)));

            groupIcons[i] = new ImageView(this);
            groupIcons[i].setPadding(spacing, spacing, spacing, spacing);
            groupIcons[i].setTag(i+3000);
            groupIcons[i].setClickable(true);
            groupIcons[i].setBackgroundResource(outValue.resourceId);
            groupIcons[i].setImageDrawable(getDrawable(R.drawable.call_icon));
            // Icons start in the secondary colour until updateGroupColors tints them green or red
            // after groups load.
            groupIcons[i].setColorFilter(ColorHelper.getColor(GroupUI.this, R.color.secondaryColor), PorterDuff.Mode.MULTIPLY);
            groupIcons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    handMenuPopup(v);
                }
            });
            groupTitles[i] = new TextView(this);

            groupTitles[i].setGravity(Gravity.CENTER);
            groupTitles[i].setHeight(headerHeight);
            groupTitles[i].setSingleLine(true);
            groupTitles[i].setWidth(cardWidth);
            groupTitles[i].setTextColor(ColorHelper.getColor(GroupUI.this, R.color.secondaryColor));
            groupTitles[i].setEllipsize(TextUtils.TruncateAt.END);
            groupTitles[i].setTextSize(baseTextSize + 7);
            groupRows[i].addView(groupIcons[i]);
            groupRows[i].addView(groupTitles[i]);

            groupCards[i] = new LinearLayout(this);
            groupCards[i].setOrientation(LinearLayout.VERTICAL);

            groupCards[i].setGravity(Gravity.TOP);
            groupCards[i].setTag(i+10);
            groupCards[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int n = ((int) v.getTag()) - 10;
                    showGroupMenu(groupCards[n], n);
                }
            });
            groupCards[i].setOnTouchListener(this);
            groupCards[i].setElevation(5f);

        }
        classTitleView.setText(globals.classList.get(globals.settings.classIndex).name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_group_ui, menu);
        return true;
    }

    /**
     * Stops any speech and releases the engine when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * After a successful engine start it tries the device locale; when that locale is supported it
     * switches to the default voice's locale, otherwise to US English. Any exception also falls
     * back to US English, and a failure there is ignored.
     */
    @Override
    public void onInit(int i) {
        if (i == TextToSpeech.SUCCESS) {
            try {
                int result = tts.setLanguage(Locale.getDefault());
                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setLanguage(tts.getDefaultVoice().getLocale());
                } else {
                    tts.setLanguage(Locale.US);
                }
            } catch (Exception e) {
                try {
                    tts.setLanguage(Locale.US);
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Home saves positions and finishes. The PDF item runs only with at least one group, since the
     * export crops around the cards. Help shows the overlay.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if (id == android.R.id.home) {
            saveGroupPositions();
            finish();
        }
        if (id == R.id.action_groups_pdf) {
            if (globals.groups.size() > 0) {
                exportGroupsPdf();
            }else {
                showInfoDialog(getString(R.string.Not_Enough_Students), getString(R.string.add_groups_first));
            }
        }
        if (id == R.id.item_help) {
            showHelpOverlay();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints the help icon to match the action bar; the item is expected to exist in the inflated
     * menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem m=menu.findItem(R.id.item_help);
        m.getIcon().setColorFilter(ColorHelper.getColor(GroupUI.this, R.color.onMainActionBarColor), PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Keeps the selected assignment for onCreate and writes card positions, so a drag is not lost
     * if the screen is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedAssignmentInt",selectedAssignment);
        saveGroupPositions();
    }

    /**
     * Refreshes the premium flag from the application object and reloads groups each time the
     * screen starts, after onCreate has built the card pool.
     */
    @Override
    public void onStart() {

        super.onStart();

        isPremium= ((GlobalVar)getApplicationContext()).isPremium();
        loadGroupsFromDatabase();

    }

    /**
     * Lists assignments newest first and uses each list index as the item id, so a click maps
     * straight back to its index.
     */
    public void selectAssignmentPopup(View v) {

        PopupMenu popup = new PopupMenu(GroupUI.this, v);
        for (int i = (globals.assignmentList.size() - 1); i >= 0; i--) {
            popup.getMenu().add(0, (i), 0, globals.assignmentList.get(i).title);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                selectedAssignment = item.getItemId();
                assignmentView.setText(globals.assignmentList.get(selectedAssignment).title);

                return true;
            }
        });
        popup.show();
    }

    /**
     * Switches the current class by index, clears the selected assignment, recomputes the active
     * count and updates the class title.
     */
    public void showClassList(View v) {

        PopupMenu popup = new PopupMenu(GroupUI.this, v);
        for (int i = 0; i < globals.classList.size(); i++) {
            popup.getMenu().add(0, i, 0, globals.classList.get(i).name);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                globals.settings.classIndex = item.getItemId();
                selectedAssignment=-1;
                updateActiveCount();

                classTitleView.setText(globals.classList.get(item.getItemId()).name);
                return true;
            }
        });
        popup.show();
    }

}
