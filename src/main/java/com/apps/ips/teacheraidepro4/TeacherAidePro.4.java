package com.apps.ips.teacheraidepro4;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import base.BaseActivity;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import app.model.GradeCalculator;
import app.model.Student2;
import util.ColorHelper;

/**
 * Activity behind the assignment grid. Its menus and dialogs write grades under
 * users/<uid>/classInfo/<class key>/assignmentList/<assignment key>/data/<student key> in
 * Firebase. It also listens for text-to-speech engine start-up.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public FirebaseDatabase database;

    public NestedScrollView scrollView;
    public LinearLayout fixedColumn;
    public LinearLayout classListLayout;
    public LinearLayout contentLayout3;
    public LinearLayout contentRow;
    public BottomNavigationView bottomNav;

    // Intent stuff
    public float scale;
    public String deviceType;

    // Assignment list stuff
    public LinearLayout[] rowLayouts3;
    public TextView[] nameCells;
    public TextView[] assignmentCells;
    public TextView[] dateLabels2;

    public Query assignmentQuery;
    public Query assignmentQuery2;
    public Query attendanceQuery;

    public DatabaseReference classInfoReference;

    // Switches
    public boolean busy = false;
    public boolean isBusy = false;
    public boolean isEditing2 = false;
    public boolean attendanceMode;
    public boolean classesLoaded;
    public boolean dialogShown;

    // SIZES
    public int padding;
    public int cellWidth2;
    public int textSize2;
    public int textSize = 16;

    // Calendar stuff
    public Calendar calendar2;
    public int pageCount;

    public int lastSelectedPosition;
    public TypedValue backgroundValue;

    public String accountEmail;

    public String market = "";

    // Google Classroom sync
    public String classroomAction;
    public String courseId;
    public String courseWorkId;
    public String assignmentKey;
    public int syncIndex;
    public int selectedAssignment;

    public int[] columnOffsets;

    public GlobalVar globals;

    public View.OnClickListener attendanceClickListener;
    public View.OnClickListener itemClickListener;
    public View.OnClickListener actionClickListener;

    /**
     * Popup of Classroom actions for the assignment at this position in GlobalVar.assignmentList.
     * Any action other than changing assignments or help needs the account to be authorized, and
     * otherwise shows the premium notice.
     */
    public void showAssignmentMenu(int position, View view) {

        // Create a PopupMenu with the anchor view
        PopupMenu popupMenu = new PopupMenu(this, view);

        String[] labels;
        // An assignment with an empty classroomId is not linked yet, so it can only be created
        // there. A linked assignment the app owns can sync both ways, and any other linked one can
        // only sync from it.
        if (GlobalVar.assignmentList.get(position).classroomId.equals("")) {
            labels = new String[]{
                    getString(R.string.button_create_assignment),
                    getString(R.string.menu_change_assignment),
                    getString(R.string.general_help)
            };
        } else if (GlobalVar.assignmentList.get(position).ownedByApp) {
            labels = new String[]{
                    getString(R.string.button_sync_to),
                    getString(R.string.button_sync_from),
                    getString(R.string.menu_change_assignment),
                    getString(R.string.general_help)
            };
        } else {
            labels = new String[]{
                    getString(R.string.button_sync_from),
                    getString(R.string.menu_change_assignment),
                    getString(R.string.general_help)
            };
        }

        // Add items to the menu
        for (int i = 0; i < labels.length; i++) {
            // Each item id is the label's index within this branch's array. The click handler
            // compares label text, not ids, so the order can differ between branches.
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, labels[i]);
        }


        // Set a listener for menu item clicks
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (labels[item.getItemId()].equals(getString(R.string.button_create_assignment))) {

                    if (isAuthorized(TeacherAidePro.this)) {
                        // These fields are set before the task is started, and each branch sets
                        // only those its action uses.
                        classroomAction = "addAssignmentToClassroom";
                        selectedAssignment = position;
                        courseId = GlobalVar.classList.get(GlobalVar.settings.currentClass).courseId;
                        new CreateAssignmentTask().execute(new String[]{"hi", null, null});
                    } else {
                        showAlert(getString(R.string.app_name), getString(R.string.studentlist_premium));
                    }
                }

                if (labels[item.getItemId()].equals(getString(R.string.button_sync_to))) {

                    selectedAssignment = position;
                    if (isAuthorized(TeacherAidePro.this)) {
                        classroomAction = "syncAssignmentToClassroom";
                        // The sync starts from the first index each time it is launched from this
                        // menu.
                        syncIndex = 0;
                        courseId = GlobalVar.classList.get(GlobalVar.settings.currentClass).courseId;
                        courseWorkId = GlobalVar.assignmentList.get(position).classroomId;
                        new GradeSyncTask().execute(new String[]{"hi", null, null});
                    } else {
                        showAlert(getString(R.string.app_name), getString(R.string.studentlist_premium));
                    }
                }

                if (labels[item.getItemId()].equals(getString(R.string.button_sync_from))) {

                    selectedAssignment = position;
                    if (isAuthorized(TeacherAidePro.this)) {
                        classroomAction = "syncAssignmentFromClassroom";
                        syncIndex = 0;
                        assignmentKey = GlobalVar.assignmentList.get(position).key;
                        courseId = GlobalVar.classList.get(GlobalVar.settings.currentClass).courseId;
                        courseWorkId = GlobalVar.assignmentList.get(position).classroomId;
                        new GradeSyncTask2().execute(new String[]{"hi", null, null});
                    } else {
                        showAlert(getString(R.string.app_name), getString(R.string.studentlist_premium));
                    }
                }

                if (labels[item.getItemId()].equals(getString(R.string.menu_change_assignment))) {
                    Intent intent = new Intent(TeacherAidePro.this, ManageClassroom.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("mode", "assignments");
                    startActivity(intent);
                }

                if (labels[item.getItemId()].equals(getString(R.string.general_help))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=0xL8si8ACLY"));
                    startActivity(intent);
                }

                return true;
            }
        });

        // Show the menu
        popupMenu.show();
    }

    /**
     * OK opens the student list screen with the same scale, device type and market extras. Cancel
     * only closes the dialog.
     */
    public void showStudentListDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TeacherAidePro.this, ManageStudentList.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("market", market);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Lets the user paste grades for assignment p from the clipboard or open the help video.
     */
    public void showImportDialog(final int p) {
        final String[] items = new String[]{getString(R.string.action_paste), getString(R.string.menu_help)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.import_grades));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard.hasPrimaryClip()) {

                        // Split into lines, ignoring line breaks inside quoted cells
                        String pattern = "\n(?=([^\"]*\"[^\"]*\")*[^\"]*$)";
                        // The pattern splits only at a newline followed by an even number of
                        // double quotes up to the end of the text, so a line break inside a quoted
                        // cell stays part of that cell.
                        String[] lines = clipboard.getPrimaryClip().getItemAt(0).getText().toString().split(pattern);

                        int rows = lines.length;
                        // The column count comes from the first line only. Later lines are split
                        // on their own, and any with fewer tab fields keep the empty strings set
                        // below.
                        int columns = lines[0].split("\t").length;

                        // The paste must have exactly four tab-separated columns: first name, last
                        // name, student id and grade. An empty clip splits into one empty line,
                        // has one column and gets the import error.
                        if (columns == 4) {

                            String[][] pastedData = new String[rows][columns];
                            for (int i = 0; i < rows; i++) {
                                for (int j = 0; j < columns; j++) {
                                    pastedData[i][j] = "";
                                }
                            }
                            for (int i = 0; i < rows; i++) {
                                String[] columnsArray = lines[i].split("\t");
                                for (int j = 0; j < columnsArray.length; j++) {
                                    pastedData[i][j] = columnsArray[j];
                                }
                            }

                            DatabaseReference databaseReference = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.currentClass).key + "/assignmentList/" + GlobalVar.assignmentList.get(p).key + "/data");
                            // Keys are student keys under this assignment's data node. If two rows
                            // resolve to the same student, the later row's grade wins.
                            Map<String, Object> updates = new HashMap<>();
                            boolean namesFound;
                            for (int i = 0; i < rows; i++) {
                                int row = i;
                                // A row is matched by student id first, and the grade goes
                                // straight to that student only when exactly one student has the
                                // id.
                                List<Student2> students = GlobalVar.studentList.stream().filter(s -> s.studentId.equals(pastedData[row][2])).collect(Collectors.toList());
                                // With zero or several id matches, the grade goes to the first
                                // student whose first name, last name and id all equal the row's.
                                // A row that matches nobody is skipped without notice.
                                if (students.size() != 1) {
                                    namesFound = false;
                                    for (int j = 0; j < GlobalVar.studentList.size() && !namesFound; j++) {
                                        if (GlobalVar.studentList.get(j).firstName.equals(pastedData[i][0])) {
                                            if (GlobalVar.studentList.get(j).lastName.equals(pastedData[i][1])) {
                                                if (GlobalVar.studentList.get(j).studentId.equals(pastedData[i][2])) {
                                                    GradeCalculator gradeCalculator = new GradeCalculator();
                                                    String grade = gradeCalculator.toStoredValue(TeacherAidePro.this, pastedData[i][3]);
                                                    updates.put(GlobalVar.studentList.get(j).key, grade);
                                                    namesFound = true;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    GradeCalculator gradeCalculator = new GradeCalculator();
                                    String grade = gradeCalculator.toStoredValue(TeacherAidePro.this, pastedData[i][3]);
                                    updates.put(students.get(0).key, grade);
                                }
                            }

                            // All matched grades go out in one multi-path update, so either the
                            // whole paste is written or none of it is. If nothing matched, the map
                            // is empty and nothing changes.
                            databaseReference.updateChildren(updates);

                        } else {
                            showAlert(getString(R.string.app_name), getString(R.string.import_grades_error));
                        }
                    } else {
                        showAlert(getString(R.string.app_name), getString(R.string.paste_grades_error));
                    }
                }
                if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=ro55VxZhNOs"));
                    startActivity(intent);
                }
            }
        });
        builder.show();
    }

    /**
     * Popup for setting one cell's value. It lists the current class's grade options first, then
     * the fixed codes MISSING, ABSENT, EXEMPT and blank.
     */
    public void showAttendanceMenu(View view, int ipos, int p) {

        int size = GlobalVar.classList.get(GlobalVar.settings.currentClass).gradeOptions.size();

        // Create a PopupMenu with the anchor view
        PopupMenu popupMenu = new PopupMenu(this, view);

        // Menu item ids double as indexes into this array, so ids and codes must stay aligned.
        // With 3 grade options, ids 0 to 2 are the options, 3 is MISSING, 4 ABSENT, 5 EXEMPT and 6
        // blank, for an array of length 7.
        String[] attendanceCodes = new String[size + 4];
        for (int i = 0; i < size; i++) {
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, GlobalVar.classList.get(GlobalVar.settings.currentClass).gradeOptions.get(i).name);
            attendanceCodes[i] = GlobalVar.classList.get(GlobalVar.settings.currentClass).gradeOptions.get(i).name;
        }
        popupMenu.getMenu().add(Menu.NONE, size, Menu.NONE, getString(R.string.aptitude_missing));
        popupMenu.getMenu().add(Menu.NONE, size + 1, Menu.NONE, getString(R.string.aptitude_absent));
        popupMenu.getMenu().add(Menu.NONE, size + 2, Menu.NONE, getString(R.string.aptitude_exempt));
        popupMenu.getMenu().add(Menu.NONE, size + 3, Menu.NONE, getString(R.string.general_blank));
        attendanceCodes[size] = "MISSING";
        attendanceCodes[size + 1] = "ABSENT";
        attendanceCodes[size + 2] = "EXEMPT";
        // Choosing the blank entry stores an empty string for the student rather than removing the
        // value.
        attendanceCodes[size + 3] = "";

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The path is built when the item is clicked, so it uses the class selected at
                // that moment together with the captured assignment p and student ipos.
                DatabaseReference databaseReference = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.currentClass).key + "/assignmentList/" + GlobalVar.assignmentList.get(p).key);
                databaseReference.child("data/" + GlobalVar.studentList.get(ipos).key).setValue(attendanceCodes[item.getItemId()]);

                return true;
            }
        });

        // Show the menu
        popupMenu.show();

    }

    public void showInfoDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Both buttons only close the dialog.
        builder.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.assignment_list_coming_soon))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * Subscribe opens the subscription settings with the same extras used for the student list
     * screen.
     */
    public void showSubscriptionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_subscribe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TeacherAidePro.this, SettingsSubscription.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("market", market);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void createItemViews() {

        // This builds a fixed pool of 200 cells. rowLayouts3, nameCells, assignmentCells and
        // dateLabels2 must already hold at least 200 slots, and backgroundValue must already be
        // resolved.
        for (int i = 0; i < 200; i++) {

            // Initialize each linear layout
            rowLayouts3[i] = new LinearLayout(this);
            rowLayouts3[i].setOrientation(LinearLayout.VERTICAL);
            rowLayouts3[i].setBackgroundResource(backgroundValue.resourceId);
            // The tag holds the cell's index, which is the only link from a click back to its
            // position in these arrays.
            rowLayouts3[i].setTag(i);
            rowLayouts3[i].setOnClickListener(attendanceClickListener);

            nameCells[i] = new TextView(this);
            nameCells[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            nameCells[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            nameCells[i].setPadding(padding, 0, padding, 0);
            // The name text is 2 smaller than the base size and the other two lines are 3 smaller.
            // For example, a base of 16 gives 14 and 13.
            nameCells[i].setTextSize(textSize2 - 2);
            nameCells[i].setSingleLine(true);
            nameCells[i].setTypeface(null, Typeface.BOLD);
            nameCells[i].setWidth(cellWidth2);
            nameCells[i].setTextColor(ColorHelper.getColor(this, R.color.light_on_surface));
            nameCells[i].setEllipsize(TextUtils.TruncateAt.END);
            nameCells[i].setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

            // Each cell stacks three lines vertically: name, assignment and date.
            assignmentCells[i] = new TextView(this);
            assignmentCells[i].setGravity(Gravity.CENTER_HORIZONTAL);
            assignmentCells[i].setWidth(cellWidth2);
            assignmentCells[i].setTextSize(textSize2 - 3);
            assignmentCells[i].setSingleLine(true);
            assignmentCells[i].setTextColor(ColorHelper.getColor(this, R.color.light_on_surface_variant));

            dateLabels2[i] = new TextView(this);
            dateLabels2[i].setGravity(Gravity.CENTER_HORIZONTAL);
            dateLabels2[i].setWidth(cellWidth2);
            dateLabels2[i].setTextSize(textSize2 - 3);
            dateLabels2[i].setSingleLine(true);
            dateLabels2[i].setTextColor(ColorHelper.getColor(this, R.color.light_on_surface_variant));

            // Add the TextViews to the LinearLayout
            rowLayouts3[i].addView(nameCells[i]);
            rowLayouts3[i].addView(assignmentCells[i]);
            rowLayouts3[i].addView(dateLabels2[i]);
        }
    }

    public void showTtsInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so the user must pick Install or Cancel to close it.
        builder.setTitle(getString(R.string.install_speech_engine))
                .setMessage(getString(R.string.install_speech_engine_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.button_install), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A market: link asks the device's app store to open the speech engine's
                        // listing.
                        Uri marketUri = Uri.parse("market://details?id=com.google.android.tts");
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        startActivity(marketIntent);

                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
}
