package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.model.ClassInfo;
import app.model.Semester;
import app.model.Student2;
import app.model.StudentRecord;

/**
 * Screen for the master student list and the current class roster. Each view array is indexed by
 * position in the matching globalVar list, so buildGridViews must fill them before filterStudents
 * reads them.
 */
public class ManageStudentList extends BaseActivity {

    public int columnCount;
    public float scale;
    public TextView emptyRow;
    public TextView nameView;
    public TextView titleView;
    public LinearLayout modeFooter;
    public LinearLayout modeHeader;
    public LinearLayout playServicesLayout;
    public LinearLayout modeBar;
    public int selectedIndex;
    public GoogleAccountCredential credential;
    public GoogleAccountCredential crd;
    public int pendingStudents;
    public TextView masterListSubtitle;
    public TextView classCountLabel;
    public TextView classNameView;
    public ExtendedFloatingActionButton extendedFab;
    public int gridRowCount;
    public int pageIndex;
    public Animation collapse;
    public Animation expand;
    public SharedPreferences.Editor editor;
    public Animation fadeOut;
    public String deviceType;
    public String lastSelected;
    public int screenWidth;
    public int rowCount;
    public TypedValue background;
    public int densityIndex;
    public int textSize;
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public TextView semesterNameView;
    public GoogleSignInAccount account;
    public LinearLayout masterListContainer;
    public LinearLayout classListContainer2;
    /**
     * Limit on class roster size, checked before a student is activated. It equals the length of
     * the class-row arrays below, which keeps roster indices inside them.
     */
    public int batchSize = 200;
    /**
     * Master-list views are indexed straight from studentList, so that list can fill at most 2500
     * rows.
     */
    public LinearLayout[] rowLayouts = new LinearLayout[2500];
    public LinearLayout[] cellLayouts = new LinearLayout[2500];
    public TextView[] nameViews = new TextView[2500];
    public TextView[] gradeViews = new TextView[2500];
    public ImageView[] deleteIcons = new ImageView[2500];
    public MaterialButton[] actionButtons = new MaterialButton[2500];
    public LinearLayout[] classRows = new LinearLayout[2500];
    /**
     * Class-row arrays hold 200 entries, the same as batchSize.
     */
    public TextView[] nameViews2 = new TextView[200];
    public TextView[] detailViews = new TextView[2500];
    public ImageView[] avatars = new ImageView[200];
    public LinearLayout[] classRowLayouts = new LinearLayout[200];

    public final HttpTransport transport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();

    public List classes = new ArrayList<>();

    public GlobalVar globalVar = GlobalVar.getInstance();
    public String listMode = "students";

    /**
     * Rebuilds both lists from the views made in buildGridViews. Only the master list is filtered;
     * the class roster is always shown in full. An empty search shows every student.
     */
    public void filterStudents(String searchText) {
        // Filter students as user types

        // Fill the class list view first
        searchText = searchText.toLowerCase(Locale.getDefault());

        // A view can have only one parent, so the containers are emptied before their rows are
        // added again.
        classListContainer2.removeAllViews();

        for (int i = 0; i < globalVar.classStudentList.size(); i++) {
            // With no last name, only the first name is shown, so the text never starts with ", ".
            if (((Student2) globalVar.classStudentList.get(i)).lastName.equals("")) {
                nameViews2[i].setText(((Student2) globalVar.classStudentList.get(i)).firstName);
            } else {
                nameViews2[i].setText(((Student2) globalVar.classStudentList.get(i)).lastName + ", " + ((Student2) globalVar.classStudentList.get(i)).firstName);
            }

            if (((Student2) globalVar.classStudentList.get(i)).details.equals("")) {
                detailViews[i].setVisibility(View.GONE);
            } else {
                detailViews[i].setText(((Student2) globalVar.classStudentList.get(i)).details);
                detailViews[i].setVisibility(View.VISIBLE);
            }

            classListContainer2.addView(classRowLayouts[i]);
        }

        // The label shows the full roster size.
        classCountLabel.setText(globalVar.classStudentList.size() + " " + getString(R.string.students));

        masterListContainer.removeAllViews();

        // Then fill master list view
        boolean check;

        // Counts rows that passed the filter. If it stays 0, the empty-row placeholder is shown.
        selectedIndex = 0;

        // One rounded highlight drawable is shared by every row already in the class.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(D.a_2.getColor(this, R.color.rowHighlight));

        for (int i = 0; i < globalVar.studentList.size(); i++) {
            if (searchText.equals("") || (((StudentRecord) globalVar.studentList.get(i)).firstName.toLowerCase(Locale.getDefault()).contains(searchText) || ((StudentRecord) globalVar.studentList.get(i)).lastName.toLowerCase(Locale.getDefault()).contains(searchText) || ((StudentRecord) globalVar.studentList.get(i)).details.toLowerCase(Locale.getDefault()).contains(searchText))) {
                // Display if the search text is empty or is contained within the student's names or details
                check = false;

                // Mark students that are already in the class list
                for (int k = 0; k < globalVar.classStudentList.size(); k++) {
                    // Scans the whole roster for each shown student, so the cost is master size
                    // times roster size. A single id match is enough to mark the row.
                    if (((StudentRecord) globalVar.studentList.get(i)).id.equals(((Student2) globalVar.classStudentList.get(k)).id)) {
                        check = true;
                    }
                }

                if (((StudentRecord) globalVar.studentList.get(i)).lastName.equals("")) {
                    nameViews[i].setText(((StudentRecord) globalVar.studentList.get(i)).firstName);
                } else {
                    nameViews[i].setText(((StudentRecord) globalVar.studentList.get(i)).lastName + ", " + ((StudentRecord) globalVar.studentList.get(i)).firstName);
                }

                if (((StudentRecord) globalVar.studentList.get(i)).details.equals("")) {
                    gradeViews[i].setVisibility(View.GONE);
                } else {
                    gradeViews[i].setText(((StudentRecord) globalVar.studentList.get(i)).details);
                    gradeViews[i].setVisibility(View.VISIBLE);
                }

                masterListContainer.addView(rowLayouts[i]);

                nameViews[i].setTextColor(D.a_2.getColor(this, R.color.onSurface));
                gradeViews[i].setTextColor(D.a_2.getColor(this, R.color.onSurface));

                // currentClass -1 means no class is selected. Rows get no highlight and no add
                // button.
                if (globalVar.settings.currentClass == -1) {
                    cellLayouts[i].setBackgroundColor(0);
                    // INVISIBLE rather than GONE keeps the button's space, so rows stay the same
                    // width.
                    actionButtons[i].setVisibility(View.INVISIBLE);

                } else if (check) {
                    cellLayouts[i].setBackground(gd);
                    actionButtons[i].setVisibility(View.INVISIBLE);

                } else {
                    cellLayouts[i].setBackgroundColor(0);
                    actionButtons[i].setVisibility(View.VISIBLE);

                }

                selectedIndex++;
            }
        }

        // The subtitle shows the total master count, not the number of matches.
        masterListSubtitle.setText(globalVar.studentList.size() + " " + getString(R.string.students));

        // Nothing matched, or the master list is empty.
        if (selectedIndex == 0) {
            masterListContainer.addView(emptyRow);
        }
    }

    /**
     * Needs currentClass to be a valid index into classList; -1 would fail on the lookup.
     */
    public void showEditClassNameDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout innerContainer = new LinearLayout(this);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        // columnCount serves as the spacing unit for dialog padding.
        innerContainer.setPadding(columnCount * 2, columnCount, columnCount * 2, columnCount);

        LinearLayout containerLayout = new LinearLayout(this);
        float width = 300*scale;

        EditText classNameEdit = new EditText(this);
        classNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        classNameEdit.setWidth((int)width);

        classNameEdit.setText(((ClassInfo) globalVar.classList.get(globalVar.settings.currentClass)).className);
        // The hint numbers classes from 1, so class index 0 shows the default name followed by
        // "1".
        classNameEdit.setHint(getString(R.string.defaultClassName) + " " + (globalVar.settings.currentClass + 1));
        classNameEdit.setSelection(classNameEdit.getText().length());
        classNameEdit.requestFocus();

        containerLayout.addView(classNameEdit);

        innerContainer.addView(containerLayout);

        builder.setTitle(getString(R.string.editClassName));
        builder.setView(innerContainer);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String className;

                // Commas are stored as "*!" and line breaks are removed, so the saved name is one
                // line with no commas.
                className = classNameEdit.getText().toString().replace(",", "*!").replace("\n", "").replace("\r", "");

                ((ClassInfo) globalVar.classList.get(globalVar.settings.currentClass)).className = className;

                classNameView.setText(className);

                // Writes only the className child under users/<uid>/classList/<class id>.
                database.getReference("users/" + auth.getUid() + "/classList/" + ((ClassInfo) globalVar.classList.get(globalVar.settings.currentClass)).id).child("className").setValue(className);

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(classNameEdit.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    public void showEditSemesterTitleDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout innerContainer = new LinearLayout(this);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        innerContainer.setPadding(columnCount * 2, columnCount, columnCount * 2, columnCount);

        LinearLayout containerLayout = new LinearLayout(this);
        float width = 300*scale;

        EditText semesterTitleEdit = new EditText(this);
        semesterTitleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        semesterTitleEdit.setWidth((int)width);

        semesterTitleEdit.setText(((Semester) globalVar.semesterList.get(globalVar.settings.currentSemester)).title);
        semesterTitleEdit.setHint(getString(R.string.unnamedSemester));
        semesterTitleEdit.setSelection(semesterTitleEdit.getText().length());
        semesterTitleEdit.requestFocus();

        containerLayout.addView(semesterTitleEdit);

        innerContainer.addView(containerLayout);

        builder.setTitle(getString(R.string.editSemesterTitle));
        builder.setView(innerContainer);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String semesterTitle;

                // Unlike class names, line breaks become spaces and commas are kept.
                semesterTitle = semesterTitleEdit.getText().toString().replace("\n", " ").replace("\r", " ");

                ((Semester) globalVar.semesterList.get(globalVar.settings.currentSemester)).title = semesterTitle;

                semesterNameView.setText(semesterTitle);

                // Writes only the title child of the current semester's entry.
                database.getReference("users/" + auth.getUid() + "/settings/semesterList/" + ((Semester) globalVar.semesterList.get(globalVar.settings.currentSemester)).id).child("title").setValue(semesterTitle);

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(semesterTitleEdit.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    public void showOptionsMenu() {
        PopupMenu menu = new PopupMenu(this, extendedFab);

        // Two items share id 1, so clicks are matched by title text rather than by id.
        menu.getMenu().add(0, 0, 0, getString(R.string.addNewStudent));
        menu.getMenu().add(0, 1, 0, getString(R.string.importStudentsFromCSV));

        if (isPlayServicesAvailable()) {
            menu.getMenu().add(0, 1, 0, getString(R.string.importStudentsFromClassroom));
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getTitle().toString().equals(getString(R.string.addNewStudent))) {
                    openNewStudentEditor();
                }

                if (item.getTitle().toString().equals(getString(R.string.importStudentsFromCSV))) {
                    // CSV import code

                    exitSelectionMode();

                    // Set only when the package named below is installed.
                    boolean secret = false;

                    try {
                        getPackageManager().getApplicationInfo("com.zoho.sheet.android", 0);
                        secret = true;

                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    // For that market value, the dialog is shown instead of the import screen
                    // unless the package is present. lastSelected must be non-null here.
                    if (lastSelected.equals("Amazon") && !secret) {

                        showAmazonDialog();

                    } else {

                        Intent intent = new Intent(ManageStudentList.this, ImportCSVView.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("market", lastSelected);
                        intent.putExtra("fromAnotherApp", false);
                        intent.putExtra("otherAppData", "");
                        startActivity(intent);
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.importStudentsFromClassroom))) {

                    // Classroom import is offered only when isListReady allows it; otherwise an
                    // access alert is shown.
                    if (isListReady(ManageStudentList.this)) {

                        // With no account chosen, the user is sent to the Google services settings
                        // screen instead.
                        if (credential.getSelectedAccountName() != null) {

                            // An empty classroomId means the class has no linked course yet, so
                            // courses are loaded first. Otherwise the linked course's students are
                            // loaded directly.
                            if (((ClassInfo) globalVar.classList.get(globalVar.settings.currentClass)).classroomId.equals("")) {

                                listMode = "students";

                                new CourseLoadTask().execute(new String[]{"hi", null, null});

                            } else {

                                listMode = "students";

                                // Reset before a new student load starts.
                                pendingStudents = 0;

                                new StudentLoadTask().execute(new String[]{"hi", null, null});
                            }

                        } else {
                            Intent intent = new Intent(ManageStudentList.this, SettingsGoogleServices.class);
                            intent.putExtra("scale", scale);
                            intent.putExtra("deviceType", deviceType);
                            startActivity(intent);
                        }

                    } else {
                        showAlert(getString(R.string.limitReachedTitle), getString(R.string.noAccess));
                    }
                }

                return true;
            }
        });

        menu.show();
    }

    public void enterSelectionMode() {
        // Swap the FAB icon for a close icon and animate the option views

        Drawable closeIcon = getDrawable(R.drawable.outline_close_24);
        // -1 is opaque white (0xFFFFFFFF). Multiplying by white leaves the icon's own colors.
        closeIcon.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);

        extendedFab.setBackgroundTintList(ColorStateList.valueOf(D.a_2.getColor(this, R.color.fab)));
        extendedFab.setIcon(closeIcon);

        nameView.setVisibility(View.GONE);

        modeBar.startAnimation(collapse);

        modeHeader.setClickable(false);
        // The footer and Play services layout are touched only when Play services are present, the
        // same check used for the menu item.
        if (isPlayServicesAvailable()) {
            modeFooter.setClickable(false);
            playServicesLayout.startAnimation(fadeOut);
        }
    }

    /**
     * Creates the view objects for every roster and master entry. pageIndex and gridRowCount
     * record how many were built. If either list grows, this must run again before filterStudents.
     */
    public void buildGridViews() {

        pageIndex = globalVar.classStudentList.size();

        float targetWidth;

        // On narrower screens, width is half the screen minus 70dp; otherwise it is a fixed 250dp.
        // For example, screenWidth 720 with scale 2 gives 360 - 140 = 220 px.
        if (densityIndex < 650) {
            targetWidth = ((screenWidth / 2) - (70 * scale));
        } else {
            targetWidth = 250 * scale;
        }

        // Rows are 45dp tall; scale converts dp to pixels.
        int px = (int) (45 * scale);

        for (int i = 0; i < globalVar.classStudentList.size(); i++) {
            classRows[i] = new LinearLayout(this);
            classRows[i].setOrientation(LinearLayout.VERTICAL);
            classRows[i].setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) targetWidth, px);
            classRows[i].setLayoutParams(params);

            nameViews2[i] = new TextView(this);
            nameViews2[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            nameViews2[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            nameViews2[i].setPadding(columnCount * 2, 0, columnCount, 0);
            nameViews2[i].setSingleLine(true);

            detailViews[i] = new TextView(this);
            // Detail text is 4 units smaller than the name text.
            detailViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
            detailViews[i].setPadding(columnCount * 4, 0, columnCount, columnCount);
            detailViews[i].setTextColor(Color.rgb(100, 100, 100));
            detailViews[i].setSingleLine(true);

            classRows[i].addView(nameViews2[i]);
            classRows[i].addView(detailViews[i]);

            avatars[i] = new ImageView(this);
            avatars[i].setImageResource(R.drawable.ic_account);
            avatars[i].setPadding(columnCount, columnCount, columnCount, columnCount);
            avatars[i].setBackgroundResource(background.resourceId);
            avatars[i].setColorFilter(D.a_2.getColor(this, R.color.onSurfaceVariant), PorterDuff.Mode.MULTIPLY);

            // A final copy of i is captured, so each listener keeps its own row index.
            final int index = i;

            avatars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStudentMenu(avatars[index], index);
                }
            });

            classRowLayouts[i] = new LinearLayout(this);
            classRowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            classRowLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
            classRowLayouts[i].setPadding(0, 0, 0, columnCount);

            classRowLayouts[i].addView(classRows[i]);
            // Add class avatar icon here
            classRowLayouts[i].addView(avatars[i]);
        }

        // Prepare rows for the master student list

        gridRowCount = globalVar.studentList.size();

        // Master rows are 20dp and 30dp narrower than class rows in the two cases, to leave room
        // for the delete icon and the add button.
        if (densityIndex < 650) {
            targetWidth = ((screenWidth / 2) - (90 * scale));
        } else {
            targetWidth = 220 * scale;
        }

        px = (int) (45 * scale);

        for (int i = 0; i < globalVar.studentList.size(); i++) {
            cellLayouts[i] = new LinearLayout(this);
            cellLayouts[i].setOrientation(LinearLayout.VERTICAL);
            cellLayouts[i].setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) targetWidth, px);
            cellLayouts[i].setLayoutParams(params);

            nameViews[i] = new TextView(this);
            nameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            nameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            nameViews[i].setPadding(columnCount * 2, 0, columnCount, 0);
            nameViews[i].setSingleLine(true);

            gradeViews[i] = new TextView(this);
            gradeViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
            gradeViews[i].setPadding(columnCount * 4, 0, columnCount, columnCount);
            gradeViews[i].setSingleLine(true);

            cellLayouts[i].addView(nameViews[i]);
            cellLayouts[i].addView(gradeViews[i]);

            deleteIcons[i] = new ImageView(this);
            deleteIcons[i].setImageResource(R.drawable.ic_trash_can_outline);
            deleteIcons[i].setBackgroundResource(background.resourceId);
            deleteIcons[i].setPadding(columnCount, columnCount, columnCount, columnCount);
            deleteIcons[i].setColorFilter(D.a_2.getColor(this, R.color.onSurfaceVariant), PorterDuff.Mode.MULTIPLY);

            final int index = i;
            deleteIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStudentOptions(index);
                }
            });

            actionButtons[i] = new MaterialButton(this, null, R.attr.fsFabStyle);
            actionButtons[i].setIcon(getDrawable(R.drawable.ic_account_plus));
            actionButtons[i].setOnClickListener((view) -> {

                // The roster limit is checked at click time, so it reflects the current roster
                // size.
                if (globalVar.classStudentList.size() < batchSize) {
                    activateStudent(index);
                } else {
                    showAlert(getString(R.string.limitReachedTitle), getString(R.string.activationLimitReached));
                }
            });

            rowLayouts[i] = new LinearLayout(this);
            rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts[i].setPadding(0, 0, 0, columnCount);

            rowLayouts[i].addView(deleteIcons[i]);
            rowLayouts[i].addView(cellLayouts[i]);
            rowLayouts[i].addView(actionButtons[i]);
        }
    }

    /**
     * False when there is no active network or it is not connected.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public final boolean isPlayServicesAvailable() {
        // Checks whether Google Play services are available on this device
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        int status = availability.isGooglePlayServicesAvailable(this);

        // Any status other than SUCCESS counts as unavailable, including errors the user could
        // resolve.
        if (status != ConnectionResult.SUCCESS) {
            availability.isUserResolvableError(status);

            return false;
        }

        return true;
    }
}
