package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;
import java.util.ArrayList;
import java.util.List;

import app.model.Category;
import app.model.ClassInfo;
import app.model.Semester;

public class ManageStudentList extends BaseActivity {

    public List studentItems = new ArrayList<>();
    public GlobalVar globals = GlobalVar.getInstance();

    public ExtendedFloatingActionButton extendedFab;
    public LinearLayout listContainer;
    public EditText searchBox;
    public float scale;
    public TextView classNameView, semesterNameView;
    public ImageView classIcon, avatarView;
    public LinearLayout classListContainer, classLayout;
    public String listMode = "students";
    public String deviceType;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public String lastSelected;
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public GoogleSignInAccount signedInAccount;

    // 'credential' is used for the Classroom client, 'driveCredential' for the Drive client
    public Drive driveService;
    public Classroom classroomService;

    /**
     * One transport and JSON factory are shared by the Drive and Classroom clients.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();

    public GoogleAccountCredential credential;
    public GoogleAccountCredential driveCredential;

    public int maxRows = 2500;
    public int batchSize = 200;
    public int screenWidth;
    public int screenHeight;
    public int rowCount = 0;
    public int textSize;
    public int padding;
    /**
     * These arrays are fixed at 2500 slots, the same value as maxRows, but are not sized from it.
     * rowCount must stay below 2500 or indexing throws, and changing maxRows alone does not resize
     * them.
     */
    public LinearLayout[] rowLayouts = new LinearLayout[2500];
    public TextView[] rowTitleViews = new TextView[2500];
    public TextView[] rowDetailViews = new TextView[2500];
    public boolean isDirty = false;
    public int pendingCount;
    public Animation showAnimation;
    public Animation hideAnimation;
    public List displayedStudents = new ArrayList<>();


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.student_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle action bar item clicks
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                finish();
                break;

            case R.id.action_help:

                // normal behavior
                if (isDirty == false) {

                    // show the help overlay
                    showHelpOverlay();
                }

                // otherwise close the open layout
                else {

                    // hide the class layout
                    classLayout.setVisibility(View.GONE);

                    // Clearing the flag makes the next help tap show the overlay again.
                    isDirty = false;
                }

                break;

        }

        // Handled items still reach the superclass, which gets the same item after finish() or the
        // overlay.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        android.view.MenuItem appGenerateTutorial = menu.findItem(R.id.appGenerateTutorial);
        // The tutorial entry from the shared menu resource is hidden on this screen.
        appGenerateTutorial.setVisible(false);

        // color the help action
        menu.findItem(R.id.action_help).getIcon().setColorFilter(ContextCompat.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {

            // The list views are rebuilt and the current search text is applied again, in the same
            // order as in onStart.
            rebuildListViews();
            filterStudents(searchBox.getText().toString());
            updateStudentColors();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

    }


    @Override
    public void onStart() {

        super.onStart();

        // if there are classes, show the class list
        if (GlobalVar.classList.size() > 0) classListContainer.setVisibility(View.VISIBLE);
        else {

            // otherwise hide it
            classListContainer.setVisibility(View.INVISIBLE);
        }

        //get the signed in account
        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);

        if (signedInAccount != null) {

            // The Classroom client is built only when all eight scopes are granted. Otherwise
            // classroomService is left as it was.
            boolean hasPermissions = GoogleSignIn.hasPermissions(
                    signedInAccount,
                    new Scope("https://www.googleapis.com/auth/classroom.rosters.readonly"),
                    new Scope("https://www.googleapis.com/auth/classroom.courses.readonly"),
                    new Scope("https://www.googleapis.com/auth/classroom.profile.emails"),
                    new Scope("https://www.googleapis.com/auth/classroom.profile.photos"),
                    new Scope("https://www.googleapis.com/auth/classroom.student-submissions.students.readonly"),
                    new Scope("https://www.googleapis.com/auth/classroom.coursework.students"),
                    new Scope("https://www.googleapis.com/auth/classroom.coursework.me"),
                    new Scope("https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly")
                    );

            if (hasPermissions) {

                // initialize credentials, etc
                credential.setSelectedAccountName(signedInAccount.getEmail());

                // set up Classroom
                classroomService = new com.google.api.services.classroom.Classroom.Builder(httpTransport, jsonFactory, credential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
            }

            // if the user has permissions for Drive
            if (GoogleSignIn.hasPermissions(
                    signedInAccount,
                    new Scope("https://www.googleapis.com/auth/drive.appdata"))) {

                // initialize driveCredential
                driveCredential.setSelectedAccountName(signedInAccount.getEmail());

                // set up Drive
                driveService = new com.google.api.services.drive.Drive.Builder(httpTransport, jsonFactory, driveCredential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
            }
        }


        // The default is true, so the overlay shows on the first start and never again once the
        // flag is saved.
        if (prefs.getBoolean("addStudentsToClassTips", true)) {

            showHelpOverlay();

            // mark help shown
            prefsEditor.putBoolean("addStudentsToClassTips", false);
            // commit() writes synchronously, so the flag is stored before onStart goes on.
            prefsEditor.commit();
        }


        // if semesters exist
        if (GlobalVar.semesterList.size() > 0) {
            // semesterIndex must be a valid index whenever semesterList is not empty.
            semesterNameView.setText(((Semester) GlobalVar.semesterList.get(GlobalVar.selection.semesterIndex)).name);
            semesterNameView.setTextColor(ContextCompat.getColor(this, R.color.std_4));
            avatarView.setVisibility(View.VISIBLE);
        }
        else {
            semesterNameView.setText(getString(R.string.text_add_semester));
            semesterNameView.setTextColor(ContextCompat.getColor(this, R.color.std_2));
            avatarView.setVisibility(View.INVISIBLE);
        }


        // if classes exist
        if (GlobalVar.classList.size() > 0) {
            // classIndex must be a valid index whenever classList is not empty.
            classNameView.setText(((ClassInfo) GlobalVar.classList.get(GlobalVar.selection.classIndex)).name);
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.std_4));
            classIcon.setVisibility(View.VISIBLE);
            extendedFab.setVisibility(View.VISIBLE);
        }
        else {
            classNameView.setText(getString(R.string.text_add_class));
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.std_2));
            classIcon.setVisibility(View.INVISIBLE);
            // Without a class there is nothing to add students to, so the button is removed rather
            // than hidden.
            extendedFab.setVisibility(View.GONE);
        }

        // rebuild and filter lists
        rebuildListViews();
        filterStudents(searchBox.getText().toString());
        updateStudentColors();
    }

    // display the class list in a pop up menu
    public void showClassList(View v) {

        PopupMenu popup = new PopupMenu(this, v);

        for (int i=0; i < globals.classList.size(); i++) {

            // The item id is the class index i. The click handler uses getItemId() straight as an
            // index into classList, so the list must not be reordered or shrunk while the popup is
            // open.
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, ((ClassInfo) globals.classList.get(i)).name);
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // update current class
                globals.selection.classIndex = item.getItemId();

                // The class is saved by its key, not its index.
                prefsEditor.putString("savedClassId", ((ClassInfo) globals.classList.get(item.getItemId())).key);
                prefsEditor.commit();

                // update title
                classNameView.setText(((ClassInfo) globals.classList.get(item.getItemId())).name);

                // load the students of the selected class
                loadStudents();

                // Returning true marks the click as handled.
                return true;
            }
        });
        popup.show();
    }

    public void semesterMorePopup(View v) {

        PopupMenu popup = new PopupMenu(this, v);

        String[] menuItems = {getString(R.string.text_edit_term), getString(R.string.text_delete)};


        for (int i=0; i < menuItems.length; i++) {

            // The ids are the array positions: 0 is edit and 1 is delete. The click handler and
            // getItem(1) below both depend on this order.
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }

        // color the 'delete' item
        SpannableString s = new SpannableString(menuItems[1]);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.std_2)), 0, s.length(), 0);
        // getItem(1) is the delete entry because items are added in array order. The span
        // recolours its whole title.
        popup.getMenu().getItem(1).setTitle(s);


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) editSemester();
                if (item.getItemId() == 1) deleteSemester();

                return true;
            }
        });
        popup.show();

    }

    public void showClassPicker() {

        // With no entries there is nothing to pick, so an alert is shown instead of an empty
        // dialog.
        if (studentItems.isEmpty()) {
            showAlert(getString(R.string.alert_no_classes), getString(R.string.text_error_no_classrooms));
            return;
        }

        // initialize string array
        final String[] itemArray = new String[studentItems.size()];

        // get class names to display in array
        for (int i=0; i < studentItems.size(); i++) {

            // studentItems is treated as a list of ClassInfo here. Anything else in it fails this
            // cast.
            itemArray[i] = ((ClassInfo)studentItems.get(i)).name;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_select_class));
        builder.setItems(itemArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int item) {

                // set the pending classroom
                pendingCount = item;

                // if in class list mode
                if (listMode.equals("class")) {

                    // update title
                    classNameView.setText(((ClassInfo) studentItems.get(pendingCount)).name);
                    // Inside the listener, this is the listener, so the activity is named
                    // explicitly for the context.
                    classNameView.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.std_4));
                    classIcon.setVisibility(View.VISIBLE);
                    extendedFab.setVisibility(View.VISIBLE);

                    // create the class on Firebase
                    DatabaseReference ref2 = database.getReference("users/" + auth.getUid() + "/classList");

                    // create key and save it
                    String classKey = ref2.push().getKey();

                    // push() makes a unique key on the client, so the child paths can be written
                    // without waiting for the server.
                    ref2.child(classKey + "/className").setValue(((ClassInfo) studentItems.get(pendingCount)).name);

                    ref2.child(classKey + "/classroomId").setValue(((ClassInfo) studentItems.get(pendingCount)).classroomId);

                    // Creation time is stored in whole seconds; integer division truncates, so
                    // 1234567 ms becomes 1234.
                    ref2.child(classKey + "/creationTime").setValue(System.currentTimeMillis() / 1000);
                    // This reads the selected semester, so semesterList must not be empty and
                    // semesterIndex must be in range, or get() throws.
                    ref2.child(classKey + "/term").setValue(((Semester) globals.semesterList.get(globals.selection.semesterIndex)).key);

                    addDefaultGradeScale(classKey);


                    // update globals
                    ClassInfo c = new ClassInfo(classKey, ((ClassInfo) studentItems.get(pendingCount)).name);
                    c.creationTime = System.currentTimeMillis() / 1000;
                    c.classroomId = ((ClassInfo) studentItems.get(pendingCount)).classroomId;

                    // The new class is appended and then made current. The category copy below
                    // reads classIndex, so it targets this new class.
                    globals.classList.add(c);

                    // update the pointer to the current class
                    globals.selection.classIndex = globals.classList.size() - 1;


                    prefsEditor.putString("savedClassId", classKey);
                    prefsEditor.commit();

                    // reset the student data of the new class
                    globals.studentKeys = new ArrayList<>();
                    // The key, data and position lists are replaced together, so the new class
                    // starts empty with the three lists in step.
                    globals.studentData = new ArrayList<>();
                    globals.studentPositions = new ArrayList<>();
                }

                // otherwise link the current class to the selected classroom
                else {

                    // set new pending classroom id
                    ((ClassInfo) globals.classList.get(globals.selection.classIndex)).classroomId = ((ClassInfo) studentItems.get(item)).classroomId;

                    // update Firebase
                    database.getReference("users/" + auth.getUid() + "/classList/" + ((ClassInfo) globals.classList.get(globals.selection.classIndex)).key + "/classroomId/")
                            .setValue(((ClassInfo) studentItems.get(item)).classroomId);
                }

                // if the selected classroom has categories and the current class has none
                if (((ClassInfo) globals.classList.get(globals.selection.classIndex)).categories.size() == 0 && ((ClassInfo) studentItems.get(item)).categories.size() > 0) {

                    // Categories are copied only when the current class has none and the source
                    // classroom has some. Linking the same class again therefore does not
                    // duplicate them.
                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classList/" + ((ClassInfo) globals.classList.get(globals.selection.classIndex)).key);

                    // set category & weighting enabled booleans if needed
                    if (((ClassInfo) studentItems.get(item)).categoryEnabled == true) ref.child("categoryEnabled").setValue(true);
                    // Only true is written. A false flag on the source leaves the stored value as
                    // it is.
                    if (((ClassInfo) studentItems.get(item)).weightingEnabled == true) ref.child("weightingEnabled").setValue(true);

                    // for each of the categories
                    for (int j = 0; j < ((ClassInfo) studentItems.get(item)).categories.size(); j++) {

                        // Each new category gets its own pushed key under the current class's
                        // categories node.
                        DatabaseReference ref2 = database.getReference("users/" + auth.getUid() + "/classList");

                        Category sourceCategory = (Category) ((ClassInfo) studentItems.get(item)).categories.get(j);

                        // push the category to Firebase and save the key
                        String categoryKey = ref2.child(((ClassInfo) globals.classList.get(globals.selection.classIndex)).key + "/categories").push().getKey();

                        // add the data
                        ref2.child(((ClassInfo) globals.classList.get(globals.selection.classIndex)).key + "/categories/" + categoryKey + "/title")
                                .setValue(sourceCategory.title);

                        // save the weighting if it's set
                        if (sourceCategory.weighting.doubleValue() != -1.0) {

                            // A weighting of -1.0 marks it as unset, and then no weighting field
                            // is written to Firebase.
                            ref2.child(((ClassInfo) globals.classList.get(globals.selection.classIndex)).key + "/categories/" + categoryKey + "/weighting")
                                    .setValue(sourceCategory.weighting);
                        }

                        // create local object
                        Category newCategory = new Category(categoryKey, sourceCategory.title);
                        // The local copy keeps the weighting even when it is -1.0, so in memory
                        // the unset marker stays.
                        newCategory.weighting = sourceCategory.weighting;
                        ((ClassInfo) globals.classList.get(globals.selection.classIndex)).categories.add(newCategory);
                    }
                }

                // sync students
                new SyncStudentsTask().execute(new String[]{"hi", null, null});
            }
        });
        builder.show();
    }

    public void showAlert(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(true)

                .setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showPlayServicesError(final int errorCode) {

        // The dialog is posted to the UI thread, so this method can be called from a worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 1002 is the request code that comes back with the result of this dialog's
                // activity.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                        ManageStudentList.this,
                        1002);
                dialog.show();
            }
        });
    }

    public void showSubscriptionPrompt(String message) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_no_classes)).setMessage(message).setCancelable(true)

                .setPositiveButton(getString(R.string.text_subscribe), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // open the subscription page
                        Intent s = new Intent(ManageStudentList.this, SettingsSubscription.class);

                        // pass current display info
                        s.putExtra("scale", scale);
                        s.putExtra("deviceType", deviceType);
                        // lastSelected is passed under the "market" extra.
                        s.putExtra("market", lastSelected);

                        startActivity(s);
                    }
                })
                .setNegativeButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();

    }


}
