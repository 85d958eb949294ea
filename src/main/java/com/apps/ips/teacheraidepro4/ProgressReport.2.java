package com.apps.ips.teacheraidepro4;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import g.b_2;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.ClassInfo;
import app.model.QuickNote;
import app.model.StudentNotes;
import app.model.Student2;

public class ProgressReport extends b_2 {
    public int maxRows = 200, maxColumns = 200, rowCount = 0;

    public TextView[] actionButtons = new TextView[maxRows];
    public TextView[] commentViews = new TextView[maxRows];
    public TextView[] gradeTexts = new TextView[maxRows];
    public TextView[] dateTexts = new TextView[maxRows];
    public LinearLayout[] rowLayouts = new LinearLayout[maxRows];
    public RelativeLayout[] cellLayouts = new RelativeLayout[100];

    public String reportText;
    public boolean includeThirdSection, includeFirstSection, includeDescription;
    public int screenWidth, screenWidth2, padding2;
    public float scale;
    public boolean needsRefresh;
    public boolean hasSelection;
    public GlobalVar globals = GlobalVar.getInstance();
    public int selectedClass, selectedStudent, selectedSubjects, selectedReport, selectedTypes;
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public TypedValue selectableBackground;
    public SharedPreferences.Editor editor;

    public LinearLayout[] cardLayouts = new LinearLayout[maxRows];
    public LinearLayout[] bottomRows = new LinearLayout[maxRows];
    public LinearLayout[] detailLayouts = new LinearLayout[maxRows];
    public TextView[] dateViews = new TextView[maxRows];
    public TextView[] descriptionViews = new TextView[maxRows];
    public TextView[] commentViews2 = new TextView[maxRows];
    public LinearLayout[] barLayouts = new LinearLayout[maxRows];         // Horizontal container for the note and its menu icon.
    public TextView[] dateLabels = new TextView[maxRows];
    public TextView[] noteTexts = new TextView[maxRows];
    public LinearLayout[] barLayouts2 = new LinearLayout[maxRows];
    public LinearLayout[] columnLayouts = new LinearLayout[maxRows];
    public ImageView[] iconViews = new ImageView[maxRows];

    public LinearLayout contentLayout, headerLayout2;

    // Initialize HTTP transport and JSON factory
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public long rangeStart = 0;
    public MaterialButtonToggleGroup filterToggleGroup;

    public List<List<String>> parentNoteList = new ArrayList<>();

    public Animation animation;

    public void buildRows() {

        // Define common dimension values.
        int rightWidth = (int) (40 * scale);
        int rowHeight = (int) (20 * scale), labelHeight = (int) (35 * scale);
        // Full-width note column, for example screenWidth2 = 1000, padding2 = 5, scale = 2: 1000 -
        // 50 - 100 = 850.
        int dateWidth = (int) (screenWidth2 - (padding2 * 10) - (50 * scale));
        int headerHeight = (int) (50 * scale);

        int buttonWidth = (int) (140 * scale);
        int buttonHeight = (int) (40 * scale), commentWidth = screenWidth2 - buttonWidth - (padding2 * 4);
        // Padding is subtracted twice, 8 × padding2 in all. With the numbers above, 1000 - 280 -
        // 20 - 20 = 680.
        commentWidth -= (padding2 * 4);

        int fontSize;

        // This compares the raw screenWidth, while the row layout below compares against 600 *
        // scale.
        if (screenWidth > 450) {

            fontSize = 15;

            // Medium screens use 80% of the screen width.
            if (screenWidth < 900) {
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams((int) (screenWidth2 * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.setLayoutParams(contentParams);
                // The note column shrinks with the 80% content width: 800 - 50 - 100 = 650.
                dateWidth = (int) (screenWidth2 * .8 - (padding2 * 10) - (50 * scale));

                // Adjust dimensions for larger screens.
                rowHeight = (int) (rowHeight * 1.3);
                rightWidth = (int) (rightWidth * 1.3);
                buttonWidth = (int) (160 * scale);
                headerHeight = (int) (35 * scale);
                // Subtracts the 10% margin on each side: buttonWidth 320, so 1000 - 320 - 200 - 20
                // = 460.
                commentWidth =
                        screenWidth2 - buttonWidth - ((int) (screenWidth2 * 0.1)) * 2 - (padding2 * 4);
            } else {

                // Adjust dimensions for larger screens.
                rowHeight = (int) (rowHeight * 1.3);
                rightWidth = (int) (rightWidth * 1.3);
                buttonWidth = (int) (180 * scale);
                // Comments take two fifths of the width. For example, with screenWidth2 = 2000:
                // 800 - 360 - 40 - 20 = 380.
                commentWidth = screenWidth2 * 2 / 5 - buttonWidth - ((int) (10 * scale)) * 2 - (padding2 * 4);
                // The note column gets half the width minus a tenth: 1000 - 200 - 50 - 100 = 650.
                dateWidth = (int) (screenWidth2 / 2 - screenWidth2 / 10 - (padding2 * 10) - (50 * scale));
            }
        } else {
            fontSize = 14;
        }

        // Fills all 100 slots of cellLayouts, which is sized separately from the per-row arrays.
        for (int i = 0; i < 100; i++) {
            cellLayouts[i] = new RelativeLayout(this);
        }

        // Create the "rows" for the layout
        for (int i = 0; i < 200; i++) {

            rowLayouts[i] = new LinearLayout(this);
            rowLayouts[i].setOrientation(LinearLayout.VERTICAL);
            // Each clickable view family gets its own tag offset (rows 200, edit buttons 400,
            // comment cells 600, notes 800), so a shared listener can tell the family apart and
            // subtract the offset to get the row. The ranges stay apart only while there are at
            // most 200 rows.
            rowLayouts[i].setTag(i + 200);
            rowLayouts[i].setClickable(true);
            rowLayouts[i].setBackgroundResource(selectableBackground.resourceId);
            rowLayouts[i].setOnClickListener(rowClickListener);

            dateTexts[i] = new TextView(this);
            dateTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize - 2);
            dateTexts[i].setTextColor(ContextCompat.getColor(this, 2131099768));
            dateTexts[i].setBackgroundColor(ContextCompat.getColor(this, 2131099742));
            dateTexts[i].setWidth(rightWidth - 4);
            dateTexts[i].setHeight(rowHeight - 2);

            gradeTexts[i] = new TextView(this);
            gradeTexts[i].setBackgroundColor(ContextCompat.getColor(this, 2131099742));
            gradeTexts[i].setGravity(Gravity.CENTER);
            gradeTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize + 1);
            gradeTexts[i].setWidth(rightWidth - 4);
            gradeTexts[i].setHeight(rowHeight - 2);

            rowLayouts[i].addView(dateTexts[i]);
            rowLayouts[i].addView(gradeTexts[i]);

            // Outer vertical card layout with shadow
            cardLayouts[i] = new LinearLayout(this);
            cardLayouts[i].setOrientation(LinearLayout.VERTICAL);
            cardLayouts[i].setPadding(padding2, padding2, padding2, padding2);
            cardLayouts[i].setBackgroundResource(2131231119);
            cardLayouts[i].getBackground().setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            cardLayouts[i].setElevation(5f); // Elevation for shadow effect

            // Bottom row with description and edit button
            bottomRows[i] = new LinearLayout(this);
            bottomRows[i].setOrientation(LinearLayout.HORIZONTAL);

            // Top horizontal layout
            LinearLayout topRow = new LinearLayout(this);
            topRow.setOrientation(LinearLayout.HORIZONTAL);

            // Left vertical layout for the description texts
            LinearLayout leftLayout = new LinearLayout(this);
            leftLayout.setOrientation(LinearLayout.VERTICAL);

            // Detail data layout
            detailLayouts[i] = new LinearLayout(this);
            detailLayouts[i].setOrientation(LinearLayout.HORIZONTAL);

            // Date text view
            dateViews[i] = new TextView(this);
            dateViews[i].setGravity(Gravity.START);
            dateViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            dateViews[i].setPadding(padding2, 0, padding2, 0);
            dateViews[i].setTextColor(ContextCompat.getColor(this, 2131099766));

            // Description text view
            descriptionViews[i] = new TextView(this);
            descriptionViews[i].setWidth(commentWidth);
            descriptionViews[i].setHeight(headerHeight);
            descriptionViews[i].setPadding(padding2 * 2, 0, padding2, 0);
            descriptionViews[i].setGravity(Gravity.START);
            descriptionViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            descriptionViews[i].setTextColor(ContextCompat.getColor(this, 2131099767));

            // Edit button
            actionButtons[i] = new TextView(this);
            actionButtons[i].setWidth(buttonWidth);
            actionButtons[i].setHeight(buttonHeight);
            actionButtons[i].setPadding(0, padding2, 0, padding2);
            actionButtons[i].setGravity(Gravity.CENTER);
            actionButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            actionButtons[i].setTextColor(Color.WHITE);
            actionButtons[i].setBackgroundResource(2131230850);
            actionButtons[i].setTextColor(ContextCompat.getColor(this, 2131099767));
            actionButtons[i].getBackground().setColorFilter(ContextCompat.getColor(this, 2131099754), PorterDuff.Mode.MULTIPLY);
            actionButtons[i].setTag(i + 400);
            actionButtons[i].setOnClickListener(actionButtonListener);

            // Secondary text line
            commentViews2[i] = new TextView(this);
            commentViews2[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            commentViews2[i].setWidth(commentWidth);
            commentViews2[i].setPadding(padding2 * 4, 0, padding2, 0);
            commentViews2[i].setGravity(Gravity.START);

            // Clickable comment view
            commentViews[i] = new TextView(this);
            commentViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            commentViews[i].setHeight(labelHeight);
            commentViews[i].setPadding(padding2 * 2, 0, padding2, 0);
            commentViews[i].setGravity(Gravity.CENTER);
            commentViews[i].setTag(i + 600);
            commentViews[i].setClickable(true);
            commentViews[i].setBackgroundResource(selectableBackground.resourceId);
            commentViews[i].setOnClickListener(commentClickListener);

            // Wide screens put the date, the description column, the detail cell and the edit
            // button on one row; narrow screens split them into a top row, a bottom row and the
            // detail cell underneath.
            if (screenWidth >= (int) (600 * scale)) {

                // Set width and layout
                descriptionViews[i].setWidth((int) (220 * scale));
                commentViews2[i].setWidth((int) (180 * scale));
                descriptionViews[i].setSingleLine(true);
                commentViews[i].setWidth((int) (160 * scale));
                commentViews[i].setMaxLines(2);
                leftLayout.addView(descriptionViews[i]);  // Add description TextView
                // The extra column is added only when the current class (at settings.classIndex)
                // enables it. classIndex must be a valid index into classList.
                if (((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).showExtraColumn)
                    leftLayout.addView(commentViews2[i]);  // Add secondary text
                topRow.addView(dateViews[i]);  // Add date TextView
                topRow.addView(leftLayout);  // Add left layout
                topRow.addView(detailLayouts[i]);  // Add detail layout
                topRow.addView(actionButtons[i]);  // Add edit button
                cardLayouts[i].addView(topRow);  // Add top row layout

            } else {  // If screen is narrow

                descriptionViews[i].setSingleLine(true);
                commentViews[i].setGravity(Gravity.CENTER);

                topRow.addView(dateViews[i]);  // Add date TextView
                // Same class flag as the wide layout; here the secondary text sits beside the
                // date.
                if (((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).showExtraColumn)
                    topRow.addView(commentViews2[i]);  // Add secondary text
                bottomRows[i].addView(descriptionViews[i]);  // Add description TextView
                bottomRows[i].addView(actionButtons[i]);  // Add edit button
                cardLayouts[i].addView(topRow);  // Add top row layout
                cardLayouts[i].addView(bottomRows[i]);  // Add bottom row layout
                cardLayouts[i].addView(detailLayouts[i]);  // Add detail layout
            }

            // The comment cell is added after the branch because both layouts place detailLayouts,
            // just in different parents.
            detailLayouts[i].addView(commentViews[i]);

            barLayouts[i] = new LinearLayout(this);
            barLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            barLayouts[i].setGravity(Gravity.CENTER);
            barLayouts[i].setPadding(padding2 * 2, padding2, 0, 0);

            barLayouts2[i] = new LinearLayout(this);
            barLayouts2[i].setOrientation(LinearLayout.VERTICAL);
            barLayouts2[i].setBackgroundResource(2131231119);
            barLayouts2[i].getBackground().setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            barLayouts2[i].setPadding(padding2, padding2, padding2, padding2);
            barLayouts2[i].setElevation(3f); // Elevation for shadow effect

            dateLabels[i] = new TextView(this);
            dateLabels[i].setTextColor(ContextCompat.getColor(this, 2131099768));
            dateLabels[i].setPadding(padding2, padding2, padding2, 0);
            dateLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            // --- Note TextView ---
            noteTexts[i] = new TextView(this);
            // The note width comes from dateWidth, which depends on the screen-size branch above.
            noteTexts[i].setLayoutParams(new ViewGroup.LayoutParams(dateWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            noteTexts[i].setPadding(padding2 * 3, 0, padding2, 0);
            noteTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            noteTexts[i].setTextColor(ContextCompat.getColor(this, 2131099767));
            noteTexts[i].setTag(i + 800);
            noteTexts[i].setSingleLine(false);
            // Multi-line notes are allowed, and the ellipsis applies only if a line limit is set
            // elsewhere.
            noteTexts[i].setEllipsize(TextUtils.TruncateAt.END);
            noteTexts[i].setClickable(true);

            // Menu icon container for the note
            columnLayouts[i] = new LinearLayout(this);
            columnLayouts[i].setPadding(padding2 * 2, padding2, padding2 * 2, padding2);
            columnLayouts[i].setBackgroundResource(selectableBackground.resourceId);
            // A copy of i is needed because the anonymous listener can only capture an effectively
            // final variable. The menu is anchored on this row's icon.
            int finalI = i;
            columnLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoteMenu(iconViews[finalI], finalI);
                }
            });

            iconViews[i] = new ImageView(this);
            iconViews[i].setImageResource(2131231088);
            iconViews[i].setColorFilter(ContextCompat.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
            columnLayouts[i].addView(iconViews[i]);

            // The note and its menu icon sit side by side in one bar; barLayouts2 and dateLabels
            // are built here but not attached in this method.
            barLayouts[i].addView(noteTexts[i]);
            barLayouts[i].addView(columnLayouts[i]);
        }
    }

    public void showNoteMenu(View anchorView, int position) {
        PopupMenu popupMenu = new PopupMenu(this, anchorView);

        // Edit option, only when editing is enabled
        if (isEditEnabled()) {
            // Item id 0 is edit and id 1 is delete; the listener dispatches on these ids. Edit is
            // offered only when isEditEnabled() is true.
            popupMenu.getMenu().add(0, 0, 0, getString(2131886519));
        }

        // Add delete option
        popupMenu.getMenu().add(0, 1, 0, getString(2131886445));

        // Handle menu item clicks
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                // A checked button id of 1 means the student-notes list (indexed through
                // selectedTypes) is on screen; any other id means parentNoteList.
                if (filterToggleGroup.getCheckedButtonId() == 1) {
                    showNoteDialog(false, true, position);
                } else {
                    showNoteDialog(false, false, position);
                }
            }

            // Deletion removes the remote node first, then the local entry, because the node key
            // is read from element 0 of that entry. rebuildNoteList then redraws from the
            // shortened list, so position must index the list currently shown.
            if (item.getItemId() == 1) {
                // Remove the note
                if (filterToggleGroup.getCheckedButtonId() == 1) {
                    database.getReference("users/" + auth.getUid() + "/classInfo/"
                            + ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).id + "/studentNotes/"
                            + ((Student2) GlobalVar.studentList.get(selectedStudent)).id + "/"
                            + (String) ((List) ((StudentNotes) GlobalVar.studentNoteList.get(selectedTypes)).notes.get(position)).get(0)).setValue(null);
                    ((StudentNotes) GlobalVar.studentNoteList.get(selectedTypes)).notes.remove(position);
                } else {
                    database.getReference("users/" + auth.getUid() + "/classInfo/"
                            + ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).id + "/parentNotes/"
                            + ((Student2) GlobalVar.studentList.get(selectedStudent)).id + "/"
                            + parentNoteList.get(position).get(0)).setValue(null);
                    parentNoteList.remove(position);
                }
                rebuildNoteList();
            }

            return true;
        });

        popupMenu.show();
    }

    public boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public void showCategoryMenu(View anchorView, EditText target) {
        PopupMenu popupMenu = new PopupMenu(this, anchorView);
        // The array is used only for its length.
        String[] categories = new String[GlobalVar.categoryList.size()];

        for (int i = 0; i < categories.length; i++) {
            popupMenu.getMenu().add(0, i, 0, ((QuickNote) GlobalVar.categoryList.get(i)).text); // ID, category label
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            // The menu item id is the index into categoryList, so the list must not change between
            // showing the menu and the click. An empty list gives an empty menu.
            target.setText(((QuickNote) GlobalVar.categoryList.get(item.getItemId())).text);
            return true;
        });

        popupMenu.show();
    }

    public void showTermMenu(View anchorView, EditText target) {
        PopupMenu popupMenu = new PopupMenu(this, anchorView);
        String[] terms = new String[GlobalVar.termList.size()];

        for (int i = 0; i < terms.length; i++) {
            popupMenu.getMenu().add(0, i, 0, ((QuickNote) GlobalVar.termList.get(i)).text); // ID, term label
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            // The item id is the index into termList, as in showCategoryMenu.
            target.setText(((QuickNote) GlobalVar.termList.get(item.getItemId())).text);
            return true;
        });

        popupMenu.show();
    }

    public void loadParentNotes() {

        // The list is replaced before the asynchronous fetch, so it reads as empty until
        // onDataChange runs.
        parentNoteList = new ArrayList<>();

        // Notes live under the signed-in user, the current class id and the selected student id.
        // selectedStudent must be a valid index into studentList.
        DatabaseReference userNotesRef = database
                .getReference("users/" + auth.getUid() + "/classInfo/"
                        + ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).id + "/parentNotes/"
                        + ((Student2) GlobalVar.studentList.get(selectedStudent)).id);

        // Fetch data from Firebase
        userNotesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                        // Children lacking either "note" or "date" are skipped. Every stored entry
                        // is [key, date, note], and the delete code relies on the key at index 0.
                        if (childSnapshot.hasChild("note") && childSnapshot.hasChild("date")) {

                            List<String> temp = new ArrayList<>();

                            // Extract key, date, and note from the snapshot
                            String key = childSnapshot.getKey();
                            Object date = childSnapshot.child("date").getValue();
                            Object note = childSnapshot.child("note").getValue();

                            // Add the data to the list
                            temp.add(key);
                            temp.add(date.toString());
                            temp.add(note.toString());
                            Log.e("TAP4", temp.toString());

                            parentNoteList.add(temp);
                        }
                    }
                }

                // Sort by date
                parentNoteList.sort(Comparator.comparing(entry -> entry.get(1)));

                // Rebuild notes after loading
                showSectionSummary();
                // The summary and the note views are rebuilt even when the snapshot does not
                // exist, giving an empty list.
                rebuildNoteList();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

    }
}
