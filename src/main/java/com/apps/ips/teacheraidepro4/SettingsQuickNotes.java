/*
 * Lets the user add, edit and delete two lists of short quick notes, positive and negative, and
 * shows one list at a time. onCreate builds the whole screen in code: a toolbar, a toggle that
 * sets mode, 20 prebuilt note rows each with a menu icon, and a floating add button. The add
 * button and each row's menu lead to showNoteDialog or a delete. Both write under the Firebase
 * path users/<uid>/settings/quickNotes and update the matching in-memory list on globals. After
 * each change refreshNoteViews redraws the rows from that list, and mode is saved and restored
 * when the activity is recreated.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;
import compat.ColorHelper;
import app.model.QuickNote;

public class SettingsQuickNotes extends BaseActivity{

    /**
     * The quick-note lists edited here are held on the object returned by GlobalVar.getInstance,
     * and row i on screen shows index i of the list picked by mode.
     */
    public GlobalVar globals;
    /**
     * spacing is five density-scaled pixels and serves as the unit for paddings and note width;
     * textSize is in sp and depends on deviceType.
     */
    public int screenWidth, screenHeight, screenWidthDp, spacing, textSize;
    public float density;

    public String deviceType;
    public String mode; //type of note: "positive" or "negative"

    public LinearLayout fabContainer;
    /**
     * Fixed pools of 20 rows, text views and menu icons are built once in onCreate; slot i of each
     * array belongs together and shows note i, matching the 20-note cap the add button enforces.
     */
    public LinearLayout[] noteRows=new LinearLayout[20];
    public LinearLayout rootLayout;
    public MaterialButtonToggleGroup modeToggle;
    public ImageView[] menuIcons=new ImageView[20];
    public TextView[] noteViews=new TextView[20];

    /**
     * Both handles are taken in onCreate, and every database path below is built from
     * auth.getUid().
     */
    public FirebaseDatabase database;
    public FirebaseAuth auth;

    public SharedPreferences prefs; // SharedPreferences store
    public SharedPreferences.Editor prefsEditor; // holds Editor for prefs
    public int preferenceMode= Context.MODE_PRIVATE; // SharedPrefs mode


    /**
     * globals is fetched in the constructor, so it is already set before onCreate or any callback
     * reads the note lists.
     */
    public SettingsQuickNotes(){
        globals=GlobalVar.getInstance();
    }


    /**
     * Opens a dialog that edits the note at position in the current mode's list, or adds one when
     * position equals that list's size; the add button passes the size, and row menus pass a row
     * index. Saving writes to Firebase and to the in-memory list, then redraws the rows.
     */
    public void showNoteDialog(final int position){

        final boolean isNew;
        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        // With 3 notes in the list, position 3 gets the new-note title and isNew true, while
        // positions 0 to 2 get the edit title.
        if (mode.equals("positive")){
            if (position != globals.positiveQuickNotes.size()) { //not a new note
                builder.setTitle(getString(R.string.spn_edit));
                isNew = false; //editing note
            } else {
                builder.setTitle(getString(R.string.title_new_positive));
                isNew = true; //adding new note
            }

        } else {
            if (position != globals.negativeQuickNotes.size()) { //not a new note
                builder.setTitle(getString(R.string.spn_edit));
                isNew = false; //editing note
            } else {
                builder.setTitle(getString(R.string.title_new_negative));
                isNew = true; //adding new note
            }
        }
        final LinearLayout layout=new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(spacing *2, spacing, spacing *2, spacing);
        final EditText input=new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(getString(R.string.new_note_hint));
        input.setSingleLine(false);
        input.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //strip line breaks from the note text
            public void afterTextChanged(Editable s) {
                // Walks from the end of the text to the start and deletes each newline, so
                // multi-line input collapses to one line. Example with "a\nb\n": index 3 is
                // removed and len becomes 3; index 2 'b' stays; index 1 is removed, giving "ab";
                // index 0 'a' stays and the loop ends.
                int len = s.length();
                while (len > 0) {
                    int loc = len - 1; //locator
                    if (s.subSequence(loc, len).toString().equals("\n")) {
                        s.replace(loc, len, "");
                    }
                    // replace on an Editable can re-run this watcher and shorten s further, so len
                    // is clamped to the current length to keep subSequence inside the text.
                    len = Math.min(len - 1, s.length());
                }
            }
        });

        // Only an edit prefills the field; for a new note, position is one past the end of the
        // list and get(position) would throw.
        if (mode.equals("positive")) {
            if (!isNew) { //editing note - retrieve contents
                input.setText(globals.positiveQuickNotes.get(position).text);}
        } else {
            if (!isNew) {
                input.setText(globals.negativeQuickNotes.get(position).text);
            }
        }
        layout.addView(input);
        //display keyboard
        InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as the dialog appears; both dialog buttons hide it again
        // through the input's window token.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is saved exactly as it stands after newline stripping, including an
                // empty string.
                String value = input.getText().toString();
                if (isNew){ //adding new note
                    // push() creates a new unique child key on the client; the note text and its
                    // type letter are then written as two separate children under that key.
                    DatabaseReference ref = database.getReference("users/"+auth.getUid()+"/settings/quickNotes/");
                    String key=ref.push().getKey();
                    ref.child(key+"/note").setValue(value);
                    if (mode.equals("positive")){
                        ref.child(key+"/type").setValue("P");
                        // The same key is kept on the in-memory note so later edits and deletes
                        // reach the same database node.
                        QuickNote note=new QuickNote(key,value,"P");
                        globals.positiveQuickNotes.add(note);

                    } else {
                        ref.child(key+"/type").setValue("N");
                        QuickNote note=new QuickNote(key,value,"N");
                        globals.negativeQuickNotes.add(note);
                    }
                } else { //editing note
                    // An edit overwrites only the note child; the type child keeps the letter
                    // written when the note was created.
                    if (mode.equals("positive")){
                        database.getReference("users/"+auth.getUid()+
                                "/settings/quickNotes/"+globals.positiveQuickNotes.get(position).key)
                                .child("note")
                                .setValue(value);
                        globals.positiveQuickNotes.get(position).text = value;
                    } else { //user is editing a negative note
                        database.getReference("users/"+auth.getUid()+
                                "/settings/quickNotes/"+globals.negativeQuickNotes.get(position).key)
                                .child("note")
                                .setValue(value);
                        globals.negativeQuickNotes.get(position).text = value;
                    }
                }
                // Redraws the rows so the new or changed text shows without rebuilding any views.
                refreshNoteViews();
                InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        builder.show();
        // Focus is requested after show so typing goes straight into the field.
        input.requestFocus();
    }


    /**
     * Pops up Edit and Delete for the row whose menu icon was tapped; position is both that row's
     * index and the note's index in the current mode's list.
     */
    public void showNoteMenu(View v, final int position){
        PopupMenu popup = new PopupMenu(this, v);
        String[] menu_items = new String[2];
        menu_items[0] = getString(R.string.qn_menu_edit);
        menu_items[1] = getString(R.string.qn_menu_delete);
        //Add selections to Popup Menu
        for (int i=0; i<menu_items.length;i++) {
            // Each item id is its array index, and the click handler tests those ids.
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menu_items[i]);
        }
        //Handle Popup Menu Click
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId()==0) { //edit note
                    showNoteDialog(position);
                }
                if (item.getItemId()==1) { //delete note
                    // setValue(null) removes the note's node in Firebase. Removing it from the
                    // list shifts later notes up one index, and the redraw re-binds the rows so
                    // row i still shows note i. Example: deleting row 1 of 4 notes leaves 3 notes
                    // and hides row 3.
                    if (mode.equals("positive")) { //deleting positive note
                        database.getReference("users/"+auth.getUid()+
                                "/settings/quickNotes/"+globals.positiveQuickNotes.get(position).key)
                                .setValue(null);
                        globals.positiveQuickNotes.remove(position);
                        refreshNoteViews();
                    } else {
                        database.getReference("users/"+auth.getUid()+
                                "/settings/quickNotes/"+globals.negativeQuickNotes.get(position).key)
                                .setValue(null);
                        globals.negativeQuickNotes.remove(position);
                        refreshNoteViews();
                    }
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        popup.show(); //display menu
    }


    /**
     * Shows a cancelable alert with one dismiss button; the empty listener is enough because
     * clicking an alert button closes the dialog.
     */
    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
        messageDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = messageDialog.create();
        dialog.show();
    }


    /**
     * Hides all 20 rows, then fills and shows the first min(size, 20) rows for the list picked by
     * mode. Hiding first is needed because rows left over from a longer list or from the other
     * mode would otherwise stay visible. For example, switching from 5 positive notes to 3
     * negative notes leaves rows 3 and 4 hidden.
     */
    public void refreshNoteViews(){
        //clear all note rows
        for (int i=0;i<20;i++){
            noteRows[i].setVisibility(View.GONE);
        }

        if (mode.equals("positive")) {
            // A list longer than 20 shows only its first 20 notes, because only 20 rows exist.
            if (globals.positiveQuickNotes.size() > 20) {
                for (int i = 0; i < 20; i++) {
                    noteViews[i].setText(globals.positiveQuickNotes.get(i).text);
                    noteRows[i].setVisibility(View.VISIBLE);
                }
            } else {
                for (int i=0;i<globals.positiveQuickNotes.size();i++){
                    noteViews[i].setText(globals.positiveQuickNotes.get(i).text);
                    noteRows[i].setVisibility(View.VISIBLE);
                }
            }

        } else { //negative mode selected
            if (globals.negativeQuickNotes.size() > 20) {
                for (int i = 0; i < 20; i++) {
                    noteViews[i].setText(globals.negativeQuickNotes.get(i).text);
                    noteRows[i].setVisibility(View.VISIBLE);
                }

            } else {
                for (int i=0;i<globals.negativeQuickNotes.size();i++){
                    noteViews[i].setText(globals.negativeQuickNotes.get(i).text);
                    noteRows[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate; the insets listeners below keep the
        // toolbar and the add button clear of the system bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        //establish SharedPreferences and get shared preference editor
        prefs = getSharedPreferences("UserDB", preferenceMode);
        prefsEditor = prefs.edit();
        database=FirebaseDatabase.getInstance();
        auth=FirebaseAuth.getInstance();

        // The launching intent must supply "scale" and "deviceType"; both are read here and used
        // below without a check.
        Bundle extras=getIntent().getExtras();
        density=extras.getFloat("scale");
        deviceType=extras.getString("deviceType");
        mode="positive"; //default mode for notes
        Point size=new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth=size.x;
        screenHeight=size.y;
        // Example: a 1080 px wide screen at density 2.625 gives 411 dp and a spacing of 13 px.
        screenWidthDp=(int)(screenWidth/density); //width of screen in device independent pixels
        spacing= (int) (5*density); //spacing unit for margins


        // phone and stablet get 16 sp text; every other device type gets 18 sp.
        if (deviceType.equals("phone") || deviceType.equals("stablet")){
            textSize=16;
        } else {
            textSize=18;
        }

        ScrollView sv=new ScrollView(this);
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        sv.setFillViewport(true);
        //hide vertical scroll bar if running on a Chromebook
        boolean isChromebook = getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
        // Checks for a system feature and hides the scroll bar only when the device reports it.
        if (isChromebook){
            sv.setVerticalScrollBarEnabled(false);
        }
        //root layout vertical, for entire activity
        rootLayout=new LinearLayout(this);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ColorHelper.getColor(this, R.color.colorLightPurple));

        //add toolbar
        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);
        myToolbar.setBackgroundColor(ColorHelper.getColor(this, R.color.colorLightPurple));
        /** Enable the Up button */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.action_quick_notes));
        //Adjust margins to display completely below status bar on edge-to-edge devices
        ViewCompat.setOnApplyWindowInsetsListener(myToolbar, (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            Log.e("TAP4", statusBars.top+"");
            Log.e("TAP4", insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom+"");
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = statusBars.top;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });
        rootLayout.addView(myToolbar);
        // Only ltablet and mtablet may rotate; every other device type is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        int grid_spacing=(int)(density*5); //spacing unit for grid padding
        //grid_root layout vertical, holds the note rows
        LinearLayout grid_root=new LinearLayout(this);
        grid_root.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is twice the top padding, so the last row has room below it above the
        // add button.
        grid_root.setPadding(0,grid_spacing*2,0,grid_spacing*4);
        grid_root.setGravity(Gravity.CENTER_HORIZONTAL);

        //button row for positive/negative notes mode
        modeToggle=new MaterialButtonToggleGroup(this,null,R.attr.materialButtonToggle);
        modeToggle.setGravity(Gravity.CENTER);
        modeToggle.setSingleSelection(true);
        modeToggle.setSelectionRequired(true);

        MaterialButton posButton=new MaterialButton(this,null,R.attr.materialButtonToggle);
        posButton.setText(getString(R.string.mnu_positive));
        posButton.setId(1); //unique id=1 for positive mode button
        MaterialButton negButton=new MaterialButton(this,null,R.attr.materialButtonToggle);
        negButton.setText(getString(R.string.mnu_negative));
        negButton.setId(2); //unique id=2 for negative mode button

        modeToggle.addView(posButton);
        modeToggle.addView(negButton);

        modeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The listener also fires for the button being unchecked, so only the checked
                // event changes mode and redraws.
                if (isChecked){
                    if (checkedId==1){
                        mode="positive";
                        refreshNoteViews();
                    }
                    if (checkedId==2){
                        mode="negative";
                        refreshNoteViews();
                    }
                }
            }
        });

        LinearLayout modeToggleHolder=new LinearLayout(this);
        modeToggleHolder.setOrientation(LinearLayout.HORIZONTAL);
        modeToggleHolder.setGravity(Gravity.CENTER);
        modeToggleHolder.addView(modeToggle);
        rootLayout.addView(modeToggleHolder);

        //create note grid
        for (int i=0;i<20;i++) { //one row per note slot
            noteRows[i]=new LinearLayout(this);
            noteRows[i].setOrientation(LinearLayout.HORIZONTAL);
            noteRows[i].setGravity(Gravity.CENTER);
            noteViews[i]=new TextView(this);
            noteViews[i].setTextSize(textSize);
            noteViews[i].setGravity(Gravity.CENTER);
            // Below 550 dp a note fills the screen width minus eight spacing units, e.g. 1080 -
            // 8*13 = 976 px; wider screens fix the width at 500 dp.
            if (screenWidthDp<550) {
                noteViews[i].setWidth(screenWidth-spacing *8);
            } else {
                noteViews[i].setWidth((int)(density*500));
            }
            menuIcons[i]=new ImageView(this);
            menuIcons[i].setPadding(spacing, spacing *2, spacing, spacing);
            menuIcons[i].setImageResource(R.drawable.ic_more_vert_black);
            menuIcons[i].setColorFilter(ColorHelper.getColor(this,R.color.colorDarkPurple),
                    PorterDuff.Mode.MULTIPLY);
            // j is a final copy of i, so each icon's listener passes its own row index.
            final int j=i;
            menuIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNoteMenu(menuIcons[j], j);
                }
            });
            noteRows[i].addView(noteViews[i]);
            noteRows[i].addView(menuIcons[i]);
            grid_root.addView(noteRows[i]);
        }

        //holder for grid_root
        LinearLayout rootHolder=new LinearLayout(this);
        rootHolder.setOrientation(LinearLayout.VERTICAL);
        rootHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        rootHolder.setLayoutParams(new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Rows are filled here with mode already set to positive, and again when check(1) below
        // fires the toggle listener.
        refreshNoteViews();

        rootHolder.addView(grid_root);
        sv.addView(rootHolder);
        rootLayout.addView(sv);
        modeToggle.check(1); //start with positive mode active

        //FAB frame
        fabContainer = new LinearLayout(this);
        fabContainer.setOrientation(LinearLayout.HORIZONTAL);
        fabContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        fabContainer.setClipChildren(false);
        fabContainer.setClipToPadding(false);

        // Screens wider than 720 dp get a larger right and bottom inset for the add button.
        if (screenWidthDp > 720) {
            fabContainer.setPadding(spacing, spacing, spacing * 5, spacing * 6);
        } else {
            fabContainer.setPadding(spacing, spacing, spacing * 3, spacing * 3);
        }

        //Check and adjust for bottom bar
        ViewCompat.setOnApplyWindowInsetsListener(fabContainer, (v, insets) -> {
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.bottomMargin = navInsets.bottom;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });
        FloatingActionButton fab=new FloatingActionButton(this);
        Drawable fabIcon = getDrawable(R.drawable.ic_add_black);
        fab.setBackgroundTintList(ColorStateList.valueOf(ColorHelper.getColor(this,R.color.colorGreen)));
        // The multiply filter with opaque white keeps the icon's own colours, since white is the
        // identity for multiply.
        fabIcon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        fab.setImageDrawable(fabIcon);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog with position equal to the list size, which marks a new note;
                // once a list holds 20 notes it shows an error instead, matching the 20 rows
                // available.
                if (mode.equals("positive")){
                    if (globals.positiveQuickNotes.size()<20) { //positive note list not full - okay to add
                        showNoteDialog(globals.positiveQuickNotes.size());
                    } else {
                        showMessageDialog(getString(R.string.error_title), getString(R.string.error_max_positive_notes));
                    }
                } else {
                    if (globals.negativeQuickNotes.size()<20) { //negative note list not full - okay to add
                        showNoteDialog(globals.negativeQuickNotes.size());
                    } else {
                        showMessageDialog(getString(R.string.error_title), getString(R.string.error_max_negative_notes));
                    }
                }
            }
        });
        fabContainer.addView(fab);

        // The FrameLayout stacks the add button container over the scrolling content.
        ViewGroup rootRoot = new FrameLayout(this);
        rootRoot.addView(rootLayout);
        rootRoot.addView(fabContainer);
        setContentView(rootRoot);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_singlepractice, menu);
        return true;
    }

    /**
     * The Up button closes this screen; every item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        //respond to item selection
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads back the mode saved by onSaveInstanceState, checks the matching toggle button and
     * redraws, so the rows show that list after recreation. This runs after onCreate, which has
     * already checked the positive button.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) { // check for null Bundle
            mode = savedInstanceState.getString("mode");

            if (mode.equals("positive")){
                modeToggle.check(1);
            } else {
                modeToggle.check(2);
            }
            refreshNoteViews();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only mode is saved; the note lists themselves live on globals.
        savedInstanceState.putString("mode", mode);
    }


}
