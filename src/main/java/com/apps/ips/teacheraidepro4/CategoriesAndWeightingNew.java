/*
 * Lets the user pick a class and manage its grading categories: turning categories and weighting
 * on or off, adding, renaming, reweighting, deleting, and copying categories from another class.
 * The data lives in the shared GlobalVar singleton's class list, and globals.settings.classIndex
 * names the class being edited. Every edit changes that in-memory list and writes the same change
 * under users/<uid>/classList/<classId> in the Firebase Realtime Database. onCreate builds the
 * whole view tree in code, including 50 reusable category rows, and refreshCategoryRows
 * re-attaches as many of them as the current class has categories. Classes are switched through
 * side tabs on wide screens or a popup menu otherwise, and both paths reset the switches and
 * rebuild the rows.
 */
package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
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
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.model.Category;

// Category and weighting settings for each class
public class CategoriesAndWeightingNew extends AppCompatActivity {

    /**
     * Realtime Database handle; every write builds its path from the signed-in user's id and the
     * current class's id.
     */
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    /**
     * Singleton holding the class list and settings; settings.classIndex selects which class every
     * method below reads and writes.
     */
    public GlobalVar globals;
    /**
     * Opened in onCreate under "UserDB" and only read here, for the decimal separator and the
     * vibrate flag.
     */
    public SharedPreferences prefs;
    public int prefsMode = Activity.MODE_PRIVATE;
    public SharedPreferences.Editor prefsEditor;
    /**
     * headerRow holds the column headings; fabBar places the add button at the bottom right,
     * layered over the content.
     */
    public LinearLayout headerRow, fabBar;
    /**
     * Fifty prebuilt rows and their inner horizontal layouts, indexed by category position, so row
     * i always shows category i of the current class.
     */
    public LinearLayout[] rows, rowContents;
    /**
     * Name and weight labels for each row, indexed the same way as rows.
     */
    public TextView[] nameViews, weightViews;
    /**
     * Per-row menu buttons; each one opens the edit/delete menu for its row position rather than
     * for a category id.
     */
    public ImageView[] menuIcons;
    /**
     * Base text size in sp; headers, labels and switches add 2 or 4 to it.
     */
    public int baseTextSize;
    /**
     * rowContainer receives the visible rows, categoryList holds the class tabs, contentColumn is
     * the main column and settingsLayout holds the two switches.
     */
    public LinearLayout rowContainer, categoryList, contentColumn, settingsLayout;
    public TextView weightingHeader, categoryHeader, classSelector;
    /**
     * Mirror categoryEnabled and weightingEnabled of the current class; their change listeners
     * write each change to the database.
     */
    public SwitchCompat weightingCheckBox, categoryCheckBox;
    /**
     * Filled in onCreate with the theme's selectable item background, used as the ripple behind
     * each row's menu icon.
     */
    public TypedValue selectableBackground;
    /**
     * Pixels-per-dp factor taken from the intent extras; dp values are multiplied by it to get
     * pixels, and screenWidthDp divides pixels by it.
     */
    public float scale;
    /**
     * Padding unit equal to 5dp in pixels; most paddings are multiples of it.
     */
    public int basePadding;
    /**
     * deviceType is compared with "phone", "stablet", "ltablet" and "mtablet"; decimalSeparator
     * comes from preferences or the locale.
     */
    public String deviceType, decimalSeparator;
    /**
     * Width and height in pixels; screenWidthDp drives the layout breakpoints at 450, 600, 720 and
     * 950dp.
     */
    public int screenWidth, screenWidthDp, screenHeight;
    /**
     * overlayShown is true while the help overlay is visible and is cleared when it is tapped
     * away.
     */
    public boolean overlayShown, vibrateOnTouch;
    /**
     * Layer created by showHelpOverlay and placed over the content view.
     */
    public LinearLayout overlayLayout;

    /**
     * Allocates the 50-slot row arrays before onCreate fills them, and takes the shared singleton
     * so the field initialisers and onCreate can read the class list.
     */
    public CategoriesAndWeightingNew() {

        prefsMode = Activity.MODE_PRIVATE;
        nameViews = new TextView[50];
        weightViews = new TextView[50];
        menuIcons = new ImageView[50];
        rows = new LinearLayout[50];
        rowContents = new LinearLayout[50];
        globals = GlobalVar.getInstance();
    }

    /**
     * Side tabs, one per class and indexed by class position, with room for 10; they are built in
     * onCreate but only placed on screen when the width is at least 950dp.
     */
    public TextView[] classTabs = new TextView[10];

    /**
     * Shared by every class tab. A tab's tag is its class index plus 2000, so subtracting 2000
     * restores the index; for example, tag 2003 selects class 3.
     */
    public View.OnClickListener classTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View p1) {

            // Retrieve class index
            int i = (int) p1.getTag() - 2000;

            // Set class index and refresh view
            globals.settings.classIndex = i;
            // classIndex is already set, so if setChecked changes a switch and fires its listener,
            // that listener reads and writes the newly selected class.
            categoryCheckBox.setChecked(globals.classList.get(globals.settings.classIndex).categoryEnabled);
            weightingCheckBox.setChecked(globals.classList.get(globals.settings.classIndex).weightingEnabled);
            // Rebuilds the category rows for the newly selected class before the selector text and
            // tab highlight are updated.
            refreshView();
            classSelector.setText(globals.classList.get(i).name);
            highlightSelectedClass();
        }
    };

    // Copy categories from another class
    public void copyCategories() {

        int i, j;
        // Both arrays have one slot per class except the current one; onPrepareOptionsMenu hides
        // this action when there is only one class, which would leave them empty.
        String[] classTitles = new String[globals.classList.size() - 1];
        final int[] classIndex = new int[globals.classList.size() - 1];

        // Build list of existing class titles
        j = 0;
        // Skipping the current class packs the others into consecutive slots, and classIndex keeps
        // each one's real position. With classes 0, 1 and 2 and class 1 current, the titles list
        // classes 0 and 2 and classIndex holds {0, 2}.
        for (i = 0; i < globals.classList.size(); i++)
            if (i != globals.settings.classIndex) {
                classTitles[j] = globals.classList.get(i).name;
                classIndex[j] = i;
                j++;
            }

        // Build and show dialog
        AlertDialog.Builder dialogB = new AlertDialog.Builder(this);
        dialogB.setTitle(getString(R.string.select_class));
        // The tapped item's position is mapped through classIndex back to the source class in
        // globals.classList.
        dialogB.setItems(classTitles, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                String key;

                // Check class has categories to copy
                if (globals.classList.get(classIndex[item]).categories.size() > 0) {

                    // Copy category data from other class
                    DatabaseReference myRef = database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id + "/categories");
                    // Each source category gets a fresh push key under the current class, has its
                    // title and weighting written there, and is appended locally with the same
                    // name and weight. Existing categories stay, so copying adds to them rather
                    // than replacing them.
                    for (int i = 0; i < globals.classList.get(classIndex[item]).categories.size(); i++) {
                        // Adding stops once the current class holds 50 categories, the number of
                        // prebuilt rows; for example, 45 existing plus 8 in the source adds only
                        // the first 5.
                        if (globals.classList.get(globals.settings.classIndex).categories.size() < 50) {
                            key = myRef.push().getKey();

                            myRef.child(key + "/title").setValue(globals.classList.get(classIndex[item]).categories.get(i).name);
                            myRef.child(key + "/weighting").setValue(globals.classList.get(classIndex[item]).categories.get(i).weight);
                            Category classData = new Category(key, globals.classList.get(classIndex[item]).categories.get(i).name);
                            classData.weight = globals.classList.get(classIndex[item]).categories.get(i).weight;
                            globals.classList.get(globals.settings.classIndex).categories.add(classData);
                        }
                    }
                    // Refreshes once after the loop, so all copied categories appear together.
                    refreshView();
                } else {
                    // A source class with no categories writes nothing and only shows this error.
                    showAlert(getString(R.string.error), getString(R.string.no_categories_to_copy));
                }
            }
        });
        dialogB.create().show();
    }

    // Category title and weighting editor for new and existing categories
    public void showCategoryEditor(final int index) {

        // An index equal to the current category count means a new category, and any smaller index
        // edits that existing one. The dialog holds a name field and, only when weighting is on, a
        // numeric weight field beside it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setPadding(3 * basePadding, basePadding, basePadding, 3 * basePadding);
        final EditText editName = new EditText(this);
        editName.setHint(getString(R.string.category_hint));
        editName.setSingleLine(true);
        // Name field is 230dp wide in pixels, and the weight field gets half of that.
        int width = (int) (230 * scale);
        editName.setWidth(width);
        // Only existing categories prefill the name; a new one starts empty with the hint shown.
        if (index < globals.classList.get(globals.settings.classIndex).categories.size()) {
            editName.setText(globals.classList.get(globals.settings.classIndex).categories.get(index).name);
        }
        editName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        layout2.addView(editName);

        // Map category weight to EditText
        final EditText editWeight = new EditText(this);
        editWeight.setHint(getString(R.string.weighting));
        // A stored weight of -1.0 means no weight, so the field stays empty; otherwise the
        // whole-number part is shown, so 25.0 becomes "25".
        if (index < globals.classList.get(globals.settings.classIndex).categories.size() && globals.classList.get(globals.settings.classIndex).categories.get(index).weight != -1.0) {
            editWeight.setText(globals.classList.get(globals.settings.classIndex).categories.get(index).weight.intValue() + "");
        }
        editWeight.setWidth(width / 2);
        editWeight.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        // Number input keeps the keyboard to digits, which Double.parseDouble below reads as a
        // whole number.
        editWeight.setInputType(InputType.TYPE_CLASS_NUMBER);
        editWeight.setSingleLine(true);

        // Show/hide weighting field based on class settings
        if (globals.classList.get(globals.settings.classIndex).weightingEnabled)
            layout2.addView(editWeight);

        // Set appropriate title for new or existing category
        if (index < globals.classList.get(globals.settings.classIndex).categories.size())
            dialogBuilder.setTitle(getString(R.string.category_dialog_existing_title));
        else
            dialogBuilder.setTitle(getString(R.string.category_dialog_new_title));
        // Forces the soft keyboard open before the dialog appears, so the focused name field can
        // be typed into at once; both buttons hide it again.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        editName.requestFocus();

        // Custom view
        dialogBuilder.setView(layout2);

        // Handle Save button click
        dialogBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {

            // Updates the in-memory class first and then writes title and weighting to the
            // category's own node, so the local list and the database hold the same values.
            public void onClick(DialogInterface dialog, int whichButton) {

                Category classData;

                // Get input text
                String inputTextTitle = editName.getText().toString().trim();
                // Defaults to "0", so a new category created while weighting is off gets weight
                // 0.0 instead of reading the field that was never shown.
                String inputTextWeighting = "0";
                if (globals.classList.get(globals.settings.classIndex).weightingEnabled)
                    inputTextWeighting = editWeight.getText().toString();

                // Save category title and weighting
                DatabaseReference myRef = database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id + "/categories");
                final String tempKey;

                // Save new category info
                if (index == globals.classList.get(globals.settings.classIndex).categories.size()) {

                    // push() creates a unique child key that becomes both the Category id and the
                    // name of its database node.
                    tempKey = myRef.push().getKey();
                    classData = new Category(tempKey, inputTextTitle);
                    // An empty or unparseable weight falls back to 0.0; for example, a blank field
                    // saves weight 0.
                    try {
                        classData.weight = Double.parseDouble(inputTextWeighting);
                    } catch (NumberFormatException e) {
                        classData.weight = 0.0;
                    }

                    // Added locally before the database writes, so refreshCategoryRows shows it
                    // even before the remote write completes.
                    globals.classList.get(globals.settings.classIndex).categories.add(classData);
                    myRef = database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id + "/categories/" + tempKey);
                    myRef.child("title").setValue(inputTextTitle);
                    myRef.child("weighting").setValue(classData.weight);
                } else { // Update existing category info

                    // An existing category keeps its id, so the writes go to the same database
                    // node it already has.
                    tempKey = globals.classList.get(globals.settings.classIndex).categories.get(index).id;
                    globals.classList.get(globals.settings.classIndex).categories.get(index).name = inputTextTitle;
                    // The weight is only replaced when weighting is on. A category renamed while
                    // weighting is off keeps its earlier weight, which is still written back
                    // below.
                    if (globals.classList.get(globals.settings.classIndex).weightingEnabled) {

                        try {
                            globals.classList.get(globals.settings.classIndex).categories.get(index).weight = Double.parseDouble(inputTextWeighting);
                        } catch (NumberFormatException e) {
                            globals.classList.get(globals.settings.classIndex).categories.get(index).weight = 0.0;
                        }
                    }
                    myRef = database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id + "/categories/" + tempKey);
                    myRef.child("title").setValue(inputTextTitle);

                    myRef.child("weighting").setValue(globals.classList.get(globals.settings.classIndex).categories.get(index).weight);

                }
                // Redraws the rows so the new or edited name and weight appear at their position.
                refreshCategoryRows();

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard that was force-shown when the dialog opened.
                imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
            }
        });

        // Handle Cancel button click
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Cancel writes nothing and only hides the force-shown keyboard.
                imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
            }
        });

        // Create dialog
        Dialog dialog = dialogBuilder.create();

        // Resize dialog when the keyboard is shown
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Show dialog
        dialog.show();

        // Changing layout for large screens
        if (screenWidthDp > 600)
            dialog.getWindow().setLayout((int) (500 * scale), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Clears the look of every class tab, then tints the tab at classIndex with the accent color
     * and bold white text. It loops over the class list size, so it expects a tab for each class,
     * which onCreate creates.
     */
    public void highlightSelectedClass() {

        // Reset class tab highlights
        for (int i = 0; i < globals.classList.size(); i++) {
            // A MULTIPLY filter with a transparent color makes an unselected tab's background
            // drawable fully transparent.
            classTabs[i].getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
            classTabs[i].setTypeface(null, Typeface.NORMAL);
            classTabs[i].setTextColor(ContextCompat.getColor(this, R.color.text_darker));
        }

        // Highlight selected class
        classTabs[globals.settings.classIndex].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.MULTIPLY);
        // The selected tab gets white bold text to stand out against its accent-tinted background.
        classTabs[globals.settings.classIndex].setTextColor(Color.WHITE);
        classTabs[globals.settings.classIndex].setTypeface(null, Typeface.BOLD);
    }

    /**
     * Builds a two-item popup whose item ids are the positions in texts, so id 0 edits and id 1
     * deletes the category at index.
     */
    public void showCategoryMenu(View view, final int index) {
        PopupMenu popup = new PopupMenu(this, view);
        String[] texts = {getString(R.string.edit), getString(R.string.delete)};

        for (int i = 0; i < texts.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, texts[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Handle category menu item clicks
                if (item.getItemId() == 0)
                    showCategoryEditor(index);
                // Delete removes the remote node and then the local entry. Later categories shift
                // down one position, and because rows and menus are bound to position,
                // refreshCategoryRows makes that row show the next category.
                if (item.getItemId() == 1) {

                    // Delete category
                    DatabaseReference myRef = database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id + "/categories/" + globals.classList.get(globals.settings.classIndex).categories.get(index).id);
                    myRef.removeValue();
                    globals.classList.get(globals.settings.classIndex).categories.remove(index);
                    refreshCategoryRows();
                }
                // Returning true marks the click as handled for both items.
                return true;
            }
        });
        popup.show();
    }

    // Show an alert dialog
    public void showAlert(String title, String alert) {

        // Simple modal message used for copy and limit errors.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(alert);
        // The OK handler is empty; pressing the button just dismisses the dialog.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Detaches every row and re-adds the first N prebuilt rows, where N is the current class's
     * category count, after setting each row's name and weight. Detaching first matters because a
     * view that still has a parent cannot be added again.
     */
    public void refreshCategoryRows() {

        // Remove views
        rowContainer.removeAllViews();

        // Show/hide weighting header based on class settings
        if (globals.classList.get(globals.settings.classIndex).weightingEnabled)
            weightingHeader.setVisibility(View.VISIBLE);
        else
            weightingHeader.setVisibility(View.INVISIBLE);

        // Refresh category rows
        for (int i = 0; i < globals.classList.get(globals.settings.classIndex).categories.size(); i++) {

            // Set category title
            nameViews[i].setText(globals.classList.get(globals.settings.classIndex).categories.get(i).name);

            // Show or hide weighting
            if (globals.classList.get(globals.settings.classIndex).weightingEnabled) {
                // Weight labels, like the weighting header above, use INVISIBLE instead of GONE
                // when weighting is off, so they keep their width and the name column does not
                // move.
                weightViews[i].setVisibility(View.VISIBLE);
                // A weight of -1.0 shows the "none" string; any other weight is shown by its
                // whole-number part, so 33.7 shows "33".
                if (globals.classList.get(globals.settings.classIndex).categories.get(i).weight == -1.0)
                    weightViews[i].setText(getString(R.string.none));
                else
                if (decimalSeparator.equals("."))
                    weightViews[i].setText(globals.classList.get(globals.settings.classIndex).categories.get(i).weight.intValue() + "");
                else
                    weightViews[i].setText(globals.classList.get(globals.settings.classIndex).categories.get(i).weight.intValue() + "");

            }
            else
                weightViews[i].setVisibility(View.INVISIBLE);
            // Rows are made visible here as they are attached; refreshView separately makes row 0
            // visible.
            rows[i].setVisibility(View.VISIBLE);
            rowContainer.addView(rows[i]);
        }

        // Add spacer row at the end of the list on small screens
        if (screenWidthDp < 450) {
            // On screens under 450dp, a blank 70dp row is added at the end so the last category
            // can scroll clear of the floating add button that sits over the list.
            int spacer = (int) (scale * 70);
            TextView tv = new TextView(this);
            tv.setText("");
            tv.setHeight(spacer);
            rowContainer.addView(tv);
        }
    }

    // Show help overlay
    public void showHelpOverlay(){

        // Each call builds a new full-screen translucent layer and places it above the content
        // with addContentView; tapping the layer hides it with GONE and clears overlayShown.
        overlayShown = true;
        LinearLayout.LayoutParams paramsWC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        overlayLayout = new LinearLayout(this);
        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        overlayLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.base_translucent));
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                overlayLayout.setVisibility(View.GONE);
                overlayShown = false;
            }
        });

        // Category text
        int textMargin = (int) (scale * 10);
        // textMargin is 10dp in pixels, and the text starts ten margins (100dp) below the top.
        // Portrait phones and small tablets get 20dp side padding. Other layouts push the text in
        // from the left by a fifth of the width; a 1920px-wide landscape screen at scale 2 gives
        // 384 + 20 = 404px.
        TextView tvCategory = new TextView(this);
        tvCategory.setText(getString(R.string.category_help_text));
        tvCategory.setTextColor(Color.WHITE);

        // Set text size and padding based on screen size
        if (screenWidth < screenHeight) {

            // "phone" and "stablet" count as small devices; any other deviceType takes the
            // larger-text branch.
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                // Set text size
                tvCategory.setTextSize(15f);
                tvCategory.setPadding(textMargin * 2, textMargin * 10, textMargin * 2, textMargin);
            }
            else {
                // Set text size
                tvCategory.setTextSize(16f);
                // Portrait large tablets use a fifth of the width as left padding without the
                // extra margin.
                tvCategory.setPadding((int) (screenWidth * 0.2), textMargin * 10, textMargin, textMargin);
            }
        }
        else {

            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                // Set text size
                tvCategory.setTextSize(14f);
                tvCategory.setPadding((int) (screenWidth * 0.2) + textMargin, textMargin * 10, textMargin, textMargin);
            }
            else {
                // Set text size
                tvCategory.setTextSize(16f);
                tvCategory.setPadding((int) (screenWidth * 0.2) + textMargin, textMargin * 10, textMargin, textMargin);
            }
        }

        // Tappable line under the help text that leaves the app to play a help video.
        TextView tvLink = new TextView(this);
        tvLink.setText(getString(R.string.click_here_for_video));
        tvLink.setPadding(basePadding * 6, basePadding * 2, basePadding * 3, basePadding * 2);
        tvLink.setTextSize(22f);
        tvLink.setTextColor(Color.WHITE);
        tvLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_VIEW hands the link to whichever app the system chooses to open it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=_K1BCfBQZT4"));
                startActivity(intent);
            }
        });

        overlayLayout.addView(tvCategory);
        overlayLayout.addView(tvLink);
        // addContentView layers the overlay over the existing content without replacing it.
        addContentView(overlayLayout, paramsWC);
    }

    /**
     * Makes the settings area, first row and row container visible, then rebuilds the rows. It
     * runs on start and whenever the selected class or its categories change in bulk.
     */
    public void refreshView() {

        settingsLayout.setVisibility(View.VISIBLE);
        rows[0].setVisibility(View.VISIBLE);
        rowContainer.setVisibility(View.VISIBLE);
        refreshCategoryRows();
    }

    /**
     * Builds the whole interface in code. It reads scale and deviceType from the extras and
     * settings from preferences, measures the screen, then creates the toolbar, optional class-tab
     * column, class selector, switches, header, 50 category rows, class tabs and add button before
     * setting a FrameLayout as the content view. The extras must carry scale and deviceType, and
     * the class list must hold the class at classIndex, since both are read here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Edge-to-edge is enabled before super.onCreate so the window draws behind the system
        // bars; the toolbar's insets listener below pushes it down from under the status bar.
        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);

        // Get selectable item background resource for ripple effect on touch
        selectableBackground = new TypedValue();
        // With resolveRefs set to true, resourceId receives the ripple drawable used as each row
        // menu icon's background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        // Private "UserDB" preferences shared with the rest of the app.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        // Initialize Firebase connections
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();

        // Get intent extras
        Bundle extras = getIntent().getExtras();

        // Base text size
        baseTextSize = 14;

        // Get intent data
        scale = extras.getFloat("scale");
        // deviceType decides the orientation lock here and the text sizes in the help overlay.
        deviceType = extras.getString("deviceType");

        // Get settings
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // A saved "dseparator" preference wins; otherwise the default locale's decimal separator
        // is used, stored as a one-character string.
        decimalSeparator = prefs.getString("dseparator", decimalFormatSymbols.getDecimalSeparator() + "");
        // Vibrate setting is read with a default of off.
        vibrateOnTouch = prefs.getBoolean("vibrateTouch", false);

        // Base padding
        basePadding = (int) (5 * scale);

        // Lock to portrait mode except on larger tablets
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Get screen size in pixels
        Display display = getWindowManager().getDefaultDisplay();
        // Display size in pixels. screenWidthDp divides by scale; for example, 1080px at scale
        // 2.625 gives 411dp, which takes the under-450dp small-screen layout.
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        screenWidthDp = (int) (screenWidth / scale);

        // Category row container layout
        rowContainer = new LinearLayout(this);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        rowContainer.setGravity(Gravity.CENTER);
        // Above 720dp, rows are inset by a fifth of the width on each side; for example, 2560px
        // gives 512px of padding on each side.
        if (screenWidthDp > 720)
            rowContainer.setPadding(screenWidth / 5,0, screenWidth / 5, 0);

        // Vertical scroller for the category rows; it is added to contentColumn last so it sits
        // below the switches and header.
        ScrollView mainSV = new ScrollView(this);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal: the class-tab column, when shown, sits left of the content column.
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Main column with toolbar and content
        LinearLayout overlayContainer = new LinearLayout(this);
        // Stacks the toolbar above mainLayout and paints the base background.
        overlayContainer.setOrientation(LinearLayout.VERTICAL);
        overlayContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.base));

        Toolbar toolbar = new Toolbar(this);
        // Installing the toolbar as the action bar routes the menu callbacks below to it.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.base));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The up arrow reports android.R.id.home, which onOptionsItemSelected answers with
        // finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Because the window draws edge to edge, the top system-bar inset becomes the toolbar's
        // top margin so it sits below the status bar. Returning CONSUMED stops the insets from
        // being passed on to the toolbar's children. The two log lines print the top and
        // navigation-bar bottom insets.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets)-> {
            Insets i = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Log.e("TAP4", "" + i.top);
            Log.e("TAP4", "" + windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);

            // Apply the top inset as the toolbar's top margin
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = i.top;
            v.setLayoutParams(mlp);

            // Consume the insets
            return WindowInsetsCompat.CONSUMED;
        });

        // Add toolbar
        overlayContainer.addView(toolbar);

        // Add main layout below the toolbar
        overlayContainer.addView(mainLayout);

        // Create class list layout
        categoryList = new LinearLayout(this);
        // Holds one tab and a separator per class; it is only on screen on wide layouts.
        categoryList.setOrientation(LinearLayout.VERTICAL);
        categoryList.setPadding(basePadding * 2, basePadding * 2, basePadding * 2, basePadding);

        // Create column for class list
        final LinearLayout classListLayout = new LinearLayout(this);
        // Wraps the class-tab scroller with padding; clipToPadding off lets the scroller's
        // elevation shadow draw into that padding.
        classListLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.base));
        classListLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        classListLayout.setPadding(basePadding * 2, basePadding * 2, basePadding * 2, basePadding);
        classListLayout.setClipToPadding(false);

        // Scroll view for class list
        ScrollView categoryListSV = new ScrollView(this);
        // The rounded background is tinted with a MULTIPLY filter to the scroll background color.
        categoryListSV.setBackgroundResource(R.drawable.button_style_small);
        categoryListSV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        categoryListSV.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.scroll_background), PorterDuff.Mode.MULTIPLY);
        categoryListSV.addView(categoryList);
        categoryListSV.setElevation(5f);
        classListLayout.addView(categoryListSV);

        // Show class list column on large screens
        if (screenWidthDp >= 950) {
            // Class tabs appear only at 950dp and wider; narrower screens pick classes through the
            // selector popup instead.
            mainLayout.addView(classListLayout);
        }

        // Category column
        contentColumn = new LinearLayout(this);
        contentColumn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setElevation(8);
        contentColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The content column fills the rest of mainLayout next to the optional tab column.
        mainLayout.addView(contentColumn);

        // Class selection row
        LinearLayout classSelectionRow = new LinearLayout(this);
        classSelectionRow.setOrientation(LinearLayout.HORIZONTAL);
        classSelectionRow.setGravity(Gravity.CENTER);

        // Class selector
        classSelector = new TextView(this);
        classSelector.setTextColor(Color.WHITE);
        classSelector.setBackgroundResource(R.drawable.button_style);
        classSelector.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.MULTIPLY);
        classSelector.setTextSize(18f);
        classSelector.setPadding(basePadding * 3, basePadding * 2, basePadding, basePadding * 2);
        classSelector.setGravity(Gravity.CENTER);

        // The selector is 80% of the screen width below 600dp and a fixed 500dp otherwise.
        if (screenWidthDp < 600)
            classSelector.setWidth((int) (screenWidth * 0.8));
        else
            classSelector.setWidth((int) (500 * scale));

        // Shows the current class name; both class-switching paths update this text.
        classSelector.setText(globals.classList.get(globals.settings.classIndex).name);
        classSelector.setClickable(true);

        // On wide screens the tabs handle selection, so the selector becomes a plain, untinted
        // label with no click listener.
        if (screenWidthDp >= 950) {
            classSelector.setBackgroundColor(Color.TRANSPARENT);
            classSelector.setTextColor(ContextCompat.getColor(this, R.color.text_darker));
        }
        else
            classSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    // Narrow layouts open the popup class list anchored to the selector.
                    showClassList(classSelector);
                }
            });

        classSelectionRow.addView(classSelector);
        contentColumn.addView(classSelectionRow);

        // Settings layout
        settingsLayout = new LinearLayout(this);
        settingsLayout.setOrientation(LinearLayout.VERTICAL);
        settingsLayout.setGravity(Gravity.CENTER);
        // The switch area has a fixed height of 150dp.
        int checkBoxHeight = (int) (scale * 150);
        settingsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, checkBoxHeight));

        // Category header row
        headerRow = new LinearLayout(this);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER);

        // Build header checkboxes
        int minCheckBoxHeight = (int) (35 * scale + 0.5f);

        // Category checkbox
        categoryCheckBox = new SwitchCompat(this);
        // Minimum switch height is 35dp rounded to the nearest pixel by adding 0.5 before
        // truncating; at scale 1.5 that is 52.5 + 0.5 = 53px.
        categoryCheckBox.setMinHeight(minCheckBoxHeight);
        categoryCheckBox.setChecked(globals.classList.get(globals.settings.classIndex).categoryEnabled);
        categoryCheckBox.setText(" " + getString(R.string.category_managment_title) + "   ");
        categoryCheckBox.setTextSize(baseTextSize + 2);
        // Turning categories on only sets categoryEnabled. Turning them off also forces weighting
        // off and switches the global assignment sort to date. Both flags are written to the class
        // node afterwards in either case.
        categoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p1, boolean p2) {

                // Update the current class in the database
                DatabaseReference myRef = database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id);

                // Set if categories are enabled
                if (p2)
                    globals.classList.get(globals.settings.classIndex).categoryEnabled = true;
                else {
                    // Disable weighting if categories are disabled
                    globals.classList.get(globals.settings.classIndex).weightingEnabled = false;
                    // If the weighting switch was on, this setChecked fires its listener, which
                    // refreshes the rows and writes both flags before this listener finishes.
                    weightingCheckBox.setChecked(globals.classList.get(globals.settings.classIndex).weightingEnabled);

                    // Disable categories
                    globals.classList.get(globals.settings.classIndex).categoryEnabled = false;

                    // Replace category sorting with date if categories are disabled
                    globals.settings.sortAssignmentOption = "date";
                    // The date sort is written under the class node as assignmentSort.
                    myRef.child("assignmentSort").setValue(globals.settings.sortAssignmentOption);
                }

                myRef.child("categoryEnabled").setValue(globals.classList.get(globals.settings.classIndex).categoryEnabled);
                myRef.child("weightingEnabled").setValue(globals.classList.get(globals.settings.classIndex).weightingEnabled);

            }
        });

        // Weighting checkbox
        weightingCheckBox = new SwitchCompat(this);
        weightingCheckBox.setMinHeight(minCheckBoxHeight);
        weightingCheckBox.setChecked(globals.classList.get(globals.settings.classIndex).weightingEnabled);
        weightingCheckBox.setText(" " + getString(R.string.weighting) + "   ");
        weightingCheckBox.setTextSize(baseTextSize + 2);
        // Weighting requires categories. If categories are off, the category switch is checked
        // first; its listener runs and writes categoryEnabled true before weightingEnabled changes
        // here. The rows are then refreshed so the weight column appears or hides, and both flags
        // are written.
        weightingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton p1, boolean p2) {

                if (p2) {

                    // Automatically check category if weighting is checked
                    if (!globals.classList.get(globals.settings.classIndex).categoryEnabled) {
                        // setChecked fires the category listener, which sets categoryEnabled
                        // itself; the next line sets it again to the same value.
                        categoryCheckBox.setChecked(true);
                        globals.classList.get(globals.settings.classIndex).categoryEnabled = true;
                    }

                    globals.classList.get(globals.settings.classIndex).weightingEnabled = true;
                }
                else {
                    globals.classList.get(globals.settings.classIndex).weightingEnabled = false;

                }

                // Refreshes before the database writes so the weight column changes immediately.
                refreshCategoryRows();

                DatabaseReference myRef = database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id);

                // Set if categories and weighting are enabled
                myRef.child("categoryEnabled").setValue(globals.classList.get(globals.settings.classIndex).categoryEnabled);
                myRef.child("weightingEnabled").setValue(globals.classList.get(globals.settings.classIndex).weightingEnabled);
            }
        });

        LinearLayout checkBoxLLW = new LinearLayout(this);
        checkBoxLLW.setOrientation(LinearLayout.HORIZONTAL);

        // Add checkboxes to settings layout
        settingsLayout.addView(categoryCheckBox);
        settingsLayout.addView(weightingCheckBox);

        // Create header views and add to row
        int nameViewWidth, weightViewWidth, leftSpacerWidth;
        // A 50dp reserve that only reduces the name width on small screens.
        leftSpacerWidth = (int) (scale * 50);

        if (screenWidthDp < 450) { // Small screens
            weightViewWidth = (int) (scale * 50);
            // Small screens: the name takes 90% of the width minus the weight and reserve widths.
            // At 1080px and scale 2.625, that is 972 - 131 - 131 = 710px.
            nameViewWidth = (int) (screenWidth * 0.9 - weightViewWidth - leftSpacerWidth);
        }
        else if (screenWidthDp < 720){ // Small tablets
            weightViewWidth = (int) (scale * 70);
            // Small tablets: the name takes 40% of the screen width.
            nameViewWidth = (int) (screenWidth * 0.8 / 2);
        }
        else { // Large tablets
            weightViewWidth = (int) (scale * 100);
            // Large tablets: the name takes 80% of the width split in three; for example, 1920px
            // gives 512px.
            nameViewWidth = (int) (screenWidth * 0.8 / 3);
        }

        // A 4dp unit, so the header row gets 16dp above and 4dp below.
        int t = (int) (4 * scale);

        categoryHeader = new TextView(this);
        categoryHeader.setText(getString(R.string.Category));
        categoryHeader.setTextSize(baseTextSize + 4);
        categoryHeader.setTextColor(ContextCompat.getColor(this, R.color.text_darker));
        // The category header matches the name column width so the heading lines up over the
        // names.
        categoryHeader.setWidth(nameViewWidth);
        categoryHeader.setGravity(Gravity.CENTER);
        categoryHeader.setTypeface(null, Typeface.BOLD);

        weightingHeader = new TextView(this);
        weightingHeader.setText(getString(R.string.weighting));
        weightingHeader.setTextSize(baseTextSize + 4);
        weightingHeader.setTextColor(ContextCompat.getColor(this, R.color.text_darker));
        weightingHeader.setGravity(Gravity.CENTER);
        weightingHeader.setTypeface(null, Typeface.BOLD);

        headerRow.setPadding(0, t * 4, 0, t);
        headerRow.addView(categoryHeader);
        headerRow.addView(weightingHeader);

        // Create and add category row views
        for (int i = 0; i < 50; i++) {

            // Create outer row and class layouts
            rows[i] = new LinearLayout(this);
            // All 50 rows are built once here and reused; refreshCategoryRows only changes their
            // text and visibility and attaches them.
            rows[i].setGravity(Gravity.CENTER);
            rows[i].setBackgroundResource(R.drawable.round_rectangle);
            rowContents[i] = new LinearLayout(this);
            rowContents[i].setOrientation(LinearLayout.HORIZONTAL);
            rowContents[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rowContents[i].setPadding(basePadding, basePadding, basePadding, basePadding);
            rowContents[i].setGravity(Gravity.CENTER);
            rowContents[i].setClickable(true);

            // Category name view
            nameViews[i] = new TextView(this);
            nameViews[i].setWidth(nameViewWidth);
            nameViews[i].setSingleLine(true);
            nameViews[i].setTextSize(baseTextSize + 4);
            nameViews[i].setPadding(basePadding, basePadding, basePadding * 2, basePadding);
            nameViews[i].setTextColor(ContextCompat.getColor(this, R.color.text_dark));
            nameViews[i].setGravity(Gravity.CENTER);

            // Category weight view
            weightViews[i] = new TextView(this);
            weightViews[i].setWidth(weightViewWidth);
            weightViews[i].setSingleLine(true);
            weightViews[i].setGravity(Gravity.CENTER);
            weightViews[i].setTextColor(ContextCompat.getColor(this, R.color.text_dark));
            weightViews[i].setPadding(basePadding * 2, basePadding, basePadding, basePadding);
            weightViews[i].setTextSize(baseTextSize + 4);

            // Category options menu
            menuIcons[i] = new ImageView(this);
            menuIcons[i].setImageResource(R.drawable.ic_menu_black_24dp);
            menuIcons[i].setPadding(basePadding, basePadding, basePadding, basePadding);
            menuIcons[i].setBackgroundResource(selectableBackground.resourceId);
            menuIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.MULTIPLY);
            // A final copy of the loop index is captured so each icon's listener opens the menu
            // for its own row position, anchored to that icon.
            final int k = i;
            menuIcons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showCategoryMenu(menuIcons[k], k);
                }
            });

            rowContents[i].addView(nameViews[i]);
            rowContents[i].addView(weightViews[i]);
            rowContents[i].addView(menuIcons[i]);
            rows[i].addView(rowContents[i]);
        }

        // The switches go above the header row, and the row scroller is added after both.
        contentColumn.addView(settingsLayout);
        contentColumn.addView(headerRow);

        // Class tab sizes
        int classTabH, classTabW;
        // Each class tab is 250dp by 60dp and holds two lines of its name, ellipsized at the end.
        classTabW = (int) (250 * scale);
        classTabH = (int) (60 * scale);

        // Generate class tabs
        for (int i = 0; i < globals.classList.size(); i++) {
            // Fills classTabs slot i for class i, the order highlightSelectedClass relies on.
            classTabs[i] = new TextView(this);
            // The view id is the class index plus 1000, separate from the tag that the click
            // listener decodes.
            classTabs[i].setId(i + 1000);
            classTabs[i].setWidth(classTabW);
            classTabs[i].setHeight(classTabH);
            classTabs[i].setTextSize(15f);
            classTabs[i].setBackgroundResource(R.drawable.button_style_small);
            classTabs[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            classTabs[i].setText(globals.classList.get(i).name);
            classTabs[i].setSingleLine(false);
            classTabs[i].setMaxLines(2);
            // The tag is the class index plus 2000, which classTabClickListener subtracts to find
            // the class.
            classTabs[i].setTag(i + 2000);
            classTabs[i].setPadding(basePadding, 0, basePadding, 0);
            classTabs[i].setEllipsize(TextUtils.TruncateAt.END);
            classTabs[i].setOnClickListener(classTabClickListener);

            // Add tab to layout
            LinearLayout classTabLayout;
            classTabLayout = new LinearLayout(this);
            classTabLayout.addView((classTabs[i]));
            categoryList.addView(classTabLayout);

            // Add separator to just below class tab
            LinearLayout classTabSeparator = new LinearLayout(this);
            // A separator 1px high runs the full width under each tab.
            classTabSeparator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            classTabSeparator.setBackgroundColor(ContextCompat.getColor(this, R.color.separator));
            categoryList.addView(classTabSeparator);
        }

        // Create and add FAB at lower right of screen
        fabBar = new LinearLayout(this);
        fabBar.setOrientation(LinearLayout.HORIZONTAL);
        fabBar.setGravity(Gravity.END | Gravity.BOTTOM);
        fabBar.setClipChildren(false);
        fabBar.setClipToPadding(false);
        // Wider layouts get more right padding so the button clears the inset rows.
        if (screenWidthDp > 720)
            fabBar.setPadding(basePadding, basePadding, basePadding * 5, basePadding * 6);
        else
            fabBar.setPadding(basePadding, basePadding, basePadding * 3, basePadding * 6);

        // Add a FAB
        FloatingActionButton fab = new FloatingActionButton(this);
        // The add icon is made white with a MULTIPLY filter over the button's tinted background.
        Drawable drawableFab = getDrawable(R.drawable.add_icon);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.button_background)));
        drawableFab.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        fab.setImageDrawable(drawableFab);
        // Opens the editor for a new category at the index equal to the current count. This is
        // allowed while the class has 48 or fewer categories: at 48 it opens index 48, and saving
        // gives 49. At 49 or more the maximum-categories alert shows instead.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // First check if category limit is reached
                if (globals.classList.get(globals.settings.classIndex).categories.size() <= 48)
                    showCategoryEditor(globals.classList.get(globals.settings.classIndex).categories.size());
                else
                    showAlert(getString(R.string.error), getString((R.string.max_categories_reached)));
            }
        });
        fabBar.addView(fab);

        // The FrameLayout stacks fabBar over overlayContainer, so the button floats above the
        // list.
        FrameLayout baseLayout = new FrameLayout(this);
        baseLayout.addView(overlayContainer);
        baseLayout.addView(fabBar);

        // Add containers to scroll view
        contentColumn.addView(mainSV);
        // The rows live inside the scroller, so long category lists scroll while the switches and
        // header stay fixed.
        mainSV.addView(rowContainer);

        // The content view is set only once the whole tree is built; later visibility and row
        // changes happen in place.
        setContentView(baseLayout);
    }

    /**
     * Adds the copy-categories and help actions to the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_appbar, menu);
        return true;
    }

    /**
     * Handles the toolbar actions, then always returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Opens the source-class picker for copying categories.
            case R.id.action_copy_categories:
                copyCategories();
                break;

            // Layers the help overlay over the screen.
            case R.id.action_help:
                showHelpOverlay();
                break;

            // The up arrow closes this screen.
            case android.R.id.home:

                // Finish this activity and return to main
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Generate menu items
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Looks up the help and copy items so they can be changed before the menu shows.
        MenuItem m = menu.findItem(R.id.action_help);
        MenuItem menuItem2 = menu.findItem(R.id.action_copy_categories);
        // With a single class there is no other class to copy from, so the copy action is hidden.
        if (globals.classList.size() == 1)
            menuItem2.setVisible(false);

        // Colorize icon
        m.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.text_darker), PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }

    // Activity startup UI setup
    @Override
    public void onStart() {
        // Runs after onCreate and on each return to this screen.
        super.onStart();

        // Highlight the active class tab on large screens
        if (screenWidthDp >= 950)
            highlightSelectedClass();

        // Rebuilding on every start makes the switches' rows and the category list match the
        // current in-memory class data.
        refreshView();
    }

    /**
     * Popup listing every class, with each item id equal to its class index; only wired to the
     * selector on screens under 950dp.
     */
    public void showClassList(View v) {

        PopupMenu popup = new PopupMenu(this, v);

        // Add class names to popup menu
        for (int i = 0; i < globals.classList.size(); i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, globals.classList.get(i).name);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The item id is used directly as the new classIndex, before the switches are
                // reset, so any listener that setChecked fires acts on the new class.
                globals.settings.classIndex = item.getItemId();
                categoryCheckBox.setChecked(globals.classList.get(globals.settings.classIndex).categoryEnabled);
                weightingCheckBox.setChecked(globals.classList.get(globals.settings.classIndex).weightingEnabled);
                refreshView();
                // Tabs are not re-highlighted here because this popup is only reachable when the
                // tab column is not shown.
                classSelector.setText(globals.classList.get(item.getItemId()).name);
                return true;
            }
        });

        popup.show();
    }
}
