/*
 * Runs the roster screen, whose whole view tree is built in code. The left column is a filterable
 * master list of every student and the right column is the roster of the selected class. Data
 * lives in the shared GlobalVar lists and is mirrored into the Firebase database. loadClasses and
 * loadStudents read it back, and most changes end with rebuildListViews (create missing rows),
 * filterStudents (attach and fill them) and updateStudentColors, in that order. Classroom imports
 * run in CourseLoadTask and StudentLoadTask, which hand off to showClassPicker and addStudent.
 * Photos fetched on import go to the Drive app-data space through PhotoUploadTask.
 */
package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.GradeCategory;
import com.google.api.services.classroom.model.Guardian;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import app.model.Category;
import app.model.ClassInfo;
import app.model.ClassroomData;
import app.model.CustomGrade;
import app.model.GradeScaleEntry;
import app.model.Semester;
import app.model.StudentRecord;
import base.BaseActivity;
import compat.ColorHelper;

/**
 * Roster screen for the current class: adds, activates, deactivates and deletes students. Writes
 * go to Firebase under users/<uid>, and the same change is made to the in-memory lists in globals.
 * <p>
 * Screen for the master student list and the current class roster. Each view array is indexed by
 * position in the matching globals list, so buildGridViews must fill them before filterStudents
 * reads them.
 * <p>
 * Screen for managing the current class and its students. The classes, students and scores it
 * shows live in the shared GlobalVar instance, and data is read from and written to the user's
 * subtree in the Firebase database.
 * <p>
 * Row view arrays have a fixed capacity of maxRows, so indexes from 0 to maxRows-1 are the only
 * valid row slots.
 */
@SuppressWarnings("deprecation")
public class ManageStudentList extends BaseActivity {
    /**
     * Scopes for the Classroom credential built in onCreate. onStart checks the signed-in account
     * against the same eight scopes, written out a second time there, and builds classroomService
     * only when all of them are granted. The two lists have to change together or the Classroom
     * client is never created.
     */
    public static final String[] scopes =
            {
                    "https://www.googleapis.com/auth/classroom.rosters.readonly",
                    "https://www.googleapis.com/auth/classroom.courses.readonly",
                    "https://www.googleapis.com/auth/classroom.profile.emails",
                    "https://www.googleapis.com/auth/classroom.profile.photos",
                    "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
                    "https://www.googleapis.com/auth/classroom.coursework.students",
                    "https://www.googleapis.com/auth/classroom.coursework.me",
                    "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"
            };
    /**
     * The search field whose current text every refresh passes to filterStudents. onCreate creates
     * it before calling refreshLists, and any refresh must come after that point because the text
     * is read through this field each time.
     */
    public EditText searchBox;
    /**
     * Screen width in pixels from the default display, set once in onCreate. Row cells, header
     * widths and the search box width are all derived from half or a fraction of it.
     */
    public int screenWidth;
    /**
     * Display density in pixels per dp. Every fixed dp size on this screen is multiplied by it,
     * and it is passed on as the "scale" extra to each activity started from here.
     */
    public float scale;
    public TextView titleView;
    public TextView subtitleView;
    public TextView countView;
    public TextView classNameView;
    public LinearLayout listLayout;
    public LinearLayout backupLayout;
    public LinearLayout backupList;
    public LinearLayout switchLayout;
    public LinearLayout listContainer;
    public LinearLayout footerLayout;
    /**
     * Reused by filterStudents as a running count of master-list rows that matched the search
     * text. When it ends at zero, the empty-row placeholder is attached instead.
     */
    public int selectedIndex;
    public LinearLayout backdrop;
    /**
     * Classroom API client, built in onStart only when the last signed-in account holds every
     * Classroom scope; until then it stays null. Both load tasks call it from their background
     * methods.
     */
    public Classroom classroomService;
    /**
     * OAuth credential for Classroom requests. A non-null selected account name is the check used
     * throughout this screen to choose between starting an import and sending the user to the
     * Google services settings. onStart sets that name.
     */
    public GoogleAccountCredential credential;

    // 'credential' is used for the Classroom client, 'driveCredential' for the Drive client
    public Drive driveService;
    /**
     * addStudent queues a photo upload only when this credential has an account name, which
     * onStart sets once the account has granted the Drive app-data scope.
     */
    public GoogleAccountCredential driveCredential;
    /**
     * Set to 0 before a roster sync, and set by showClassPicker to the position of the chosen
     * course within courseOptions.
     */
    public int pendingStudents;
    public TextView masterListSubtitle;
    /**
     * Caption under the class name giving the size of globals.studentList; filterStudents rewrites
     * it on each refresh.
     */
    public TextView classCountLabel;
    public TextView nameView;
    /**
     * Opens the add-students menu. The paths that leave no class selected set it to GONE: a failed
     * or empty class load, deleting the last class, deleting the semester and adding a semester.
     * Selecting or creating a class shows it again.
     */
    public ExtendedFloatingActionButton extendedFab;
    public FloatingActionButton addButton;
    public FloatingActionButton editButton;
    public int spacing;
    public Animation expandAnim;
    public Animation collapseAnim;
    /**
     * The "UserDB" preferences opened in onCreate. This screen stores savedSemesterId,
     * savedClassId and the one-time flag for the help overlay here, and commits right after each
     * put.
     */
    public SharedPreferences prefs;
    public Animation fadeInAnim;
    public SharedPreferences.Editor prefsEditor;
    public Animation fadeOutAnim;
    public String deviceType;
    public String market;
    /**
     * Number of class-roster rows already built in cellLayouts2, nameViews2, detailViews,
     * avatarViews and classRows. rebuildListViews builds only the slots from this value up to
     * studentList.size() and then raises it to that size.
     */
    public int pageIndex;
    public LinearLayout headerLayout;
    /**
     * Master-list counterpart of pageIndex: the number of slots already built in rowLayouts,
     * cellLayouts, nameViews, gradeViews, deleteIcons and actionButtons.
     */
    public int gridRowCount;
    /**
     * Filled in onCreate by resolving the theme's selectableItemBackground. Its resourceId becomes
     * the background of every tappable icon and label, so they show the platform touch feedback.
     */
    public TypedValue selectableBackground;
    /**
     * Text size in dp for row names; details are four dp smaller. onCreate sets it to 14 when the
     * screen is under 450 dp wide and to 16 otherwise.
     */
    public int densityIndex;
    public int rowIndex;
    public AlertDialog dialog;
    /**
     * Every path used with it begins with users/ followed by auth.getUid(), so each read and write
     * here stays inside the signed-in Firebase user's subtree.
     */
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public TextView detailView;
    public ImageView avatarView;
    public ImageView statusIcon;
    public GoogleSignInAccount signedInAccount;
    public LinearLayout topLayout;
    public LinearLayout masterListContainer;
    public LinearLayout classListContainer;
    /**
     * Size of the master-list view arrays and of detailViews, so master-list slots run from 0 to
     * 2499.
     */
    public int maxRows = 2500;
    /**
     * Size of the class-row arrays and also the roster limit. Creating, activating and importing
     * students each check that studentList holds fewer than 200 before adding.
     */
    public int batchSize = 200;
    public int currentIndex = 0;
    /**
     * Master-list views, one slot per student, indexed by position in globals.allStudents.
     * rebuildListViews creates them and filterStudents fills and attaches them, so a slot must be
     * built before its index is shown.
     */
    public LinearLayout[] rowLayouts = new LinearLayout[maxRows];
    public LinearLayout[] cellLayouts = new LinearLayout[maxRows];
    public TextView[] nameViews = new TextView[maxRows];
    public TextView[] gradeViews = new TextView[maxRows];
    public ImageView[] deleteIcons = new ImageView[maxRows];
    public MaterialButton[] actionButtons = new MaterialButton[maxRows];
    public LinearLayout[] cellLayouts2 = new LinearLayout[maxRows];
    /**
     * Class-roster views, indexed by position in globals.studentList and sized by the roster limit
     * batchSize.
     */
    public TextView[] nameViews2 = new TextView[batchSize];
    public TextView[] detailViews = new TextView[maxRows];
    public ImageView[] avatarViews = new ImageView[batchSize];
    public LinearLayout[] classRows = new LinearLayout[batchSize];
    /**
     * Cleared by exitSelectionMode. The click handler on listContainer acts only while it is true.
     */
    public boolean editMode = false;
    /**
     * True while the help overlay is on screen. The toolbar's help action reads it to choose
     * between opening the overlay and hiding it, and tapping the overlay clears it.
     */
    public boolean isDirty = false;

    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public List fileList = new ArrayList<>();
    /**
     * The shared GlobalVar instance. This screen also reaches GlobalVar.classList,
     * GlobalVar.semesterList and GlobalVar.settings through the class name, so those members are
     * static, and the field and the class name lead to the same lists.
     */
    public GlobalVar globals = GlobalVar.getInstance();
    /**
     * Keys of every class in the user's classList, collected by loadClassIds; loadStudentLists
     * walks them by index.
     */
    public List classIds = new ArrayList<>();
    /**
     * One list of student keys for each class whose studentList has children. A class with no
     * students adds no entry, so positions here do not correspond to positions in classIds.
     * removeUnassignedStudents only uses the union of these lists.
     */
    public List classStudentIds = new ArrayList<>();
    /**
     * "students" means sync the roster of the current class; "class" means create a new class from
     * the chosen Classroom course. showClassPicker branches on it after CourseLoadTask finishes.
     */
    public String listMode = "students";

    // Class list variables
    public ImageView classIcon;
    public TextView semesterNameView;
    public LinearLayout classLayout;
    public TextView emptyStateRow;
    public TextView emptyRow;
    public LinearLayout modeFooter;
    public LinearLayout modeHeader;
    public LinearLayout playServicesLayout;
    public LinearLayout modeBar;
    public int textSize;
    public LinearLayout classListContainer2;

    public List classes = new ArrayList<>();
    public int screenWidthDp;
    public FloatingActionButton fab;
    public LinearLayout emptyStateLayout;
    public int maxClassNameLength;
    public int selectedRow;
    /**
     * ClassInfo objects built by CourseLoadTask for active courses that no class is linked to yet.
     * Each carries the course name, its classroomId and any grade categories. showClassPicker
     * casts every element to ClassInfo.
     */
    public List courseOptions = new ArrayList<>();
    public LinearLayout headerRow;
    public LinearLayout footerRow;
    public LinearLayout footerRowContainer;
    public LinearLayout bottomRowContainer;
    public LinearLayout bottomRow;
    /**
     * Mode passed to getSharedPreferences. 0 is Context.MODE_PRIVATE, so the preferences file is
     * readable only by this app.
     */
    public int prefsMode = 0;
    public int screenHeight;
    public int padding;
    public TextView[] rowTitleViews = new TextView[2500];
    public TextView[] rowDetailViews = new TextView[2500];
    public Animation showAnimation;
    public Animation hideAnimation;
    public List displayedStudents = new ArrayList<>();


    /**
     * Static form of isReady. The click handlers call it before any Classroom import or before
     * opening the Classroom screen.
     */
    public static boolean isListReady(ManageStudentList list) {
        return list.isReady();
    }

    /**
     * Whether the selected class may use the Classroom features: the licence check of
     * GlobalVar.hasFullAccess.
     */
    public boolean isReady() {
        return globals.hasFullAccess();
    }

    /**
     * Static bridge that lets postStatus show a long toast on the activity passed in. It must run
     * on the UI thread, which postStatus arranges with runOnUiThread.
     */
    public static void showMessage(ManageStudentList manageStudentList, String failureLoadingClasses) {
        manageStudentList.showToast(failureLoadingClasses);

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Adds one Classroom student to the current class by matching googleID against the classroomId
     * of master records. A student already in both lists is left alone. One in the master list but
     * not the class is linked by writing "a" under the class. An unknown one gets a new master
     * record, a class link and possibly a photo. StudentLoadTask calls this from doInBackground,
     * and globals.settings.classIndex must point at the class being synced.
     */
    public void addStudent(String firstName, String lastName, String newStudentEmail, String googleID, String parent1FirstName, String parent1Email, String parent2FirstName, String parent2Email, String photoURL) {
        boolean findStudentRecord, findStudent;
        // Both scans call equals on each record's classroomId, so every record in allStudents and
        // studentList must carry a non-null classroomId.
        findStudentRecord = globals.allStudents.stream().anyMatch((o) -> o.classroomId.equals(googleID));
        findStudent = globals.studentList.stream().anyMatch((o) -> o.classroomId.equals(googleID));
        if (findStudentRecord) {
            if (!findStudent) {
                // Linking happens only when exactly one master record has this classroomId. With
                // two or more matches nothing is written and the class is left unchanged.
                List sList2 = (List) globals.allStudents.stream().filter(student -> student.classroomId.equals(googleID))
                        .collect(Collectors.toList());
                if (sList2.size() == 1) {
                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/studentList/" + ((StudentRecord) sList2.get(0)).id);
                    ref.setValue("a"); // add the existing student to the class list
                    // The class entry is a new StudentRecord that copies the master record's key,
                    // names, studentId, email and classroomId but is a separate object, so later
                    // edits to one list do not change the other. Its status "active" matches the
                    // "a" just written.
                    StudentRecord aStudent = new StudentRecord(((StudentRecord) sList2.get(0)).id, ((StudentRecord) sList2.get(0)).firstName, ((StudentRecord) sList2.get(0)).lastName, ((StudentRecord) sList2.get(0)).studentId);
                    aStudent.status = "active";
                    aStudent.altName = ((StudentRecord) sList2.get(0)).firstName;
                    aStudent.classroomId = ((StudentRecord) sList2.get(0)).classroomId;
                    aStudent.email = ((StudentRecord) sList2.get(0)).email;
                    globals.studentList.add(aStudent); //Add the student to the student list
                }
            }
        } else {  // Add student to master list and add to class list
            // push() creates a new unique, time-ordered key on the client without waiting for the
            // server. That one key names the master record, the class link and the cached photo
            // file, which keeps the three tied together.
            DatabaseReference studentRef = database.getReference("users/" + auth.getUid() + "/masterList");
            String studentKey = studentRef.push().getKey();
            // The two records built here differ. student3 goes to the master list with email and
            // classroomId; aStudent goes to the class roster with status "active" but without
            // them. studentId is left empty for imported students.
            StudentRecord student3 = new StudentRecord(studentKey, firstName, lastName, "");
            String altStudentName = firstName;
            student3.altName = altStudentName;
            student3.email = newStudentEmail;
            student3.classroomId = googleID;
            StudentRecord aStudent = new StudentRecord(studentKey, firstName, lastName, "");
            aStudent.status = "active";
            aStudent.altName = altStudentName;
            studentRef = database.getReference("users/" + auth.getUid() + "/masterList/" + studentKey);
            // The master record uses short child names: fName, lName, classroomId, sEmail, and
            // p1/p2 for guardians. Each setValue is a separate write, not one combined update.
            studentRef.child("fName").setValue(firstName); // Add student to masterList
            studentRef.child("lName").setValue(lastName);
            studentRef.child("classroomId").setValue(googleID);
            studentRef.child("sEmail").setValue(newStudentEmail);

            // Empty guardian values are neither written nor kept in memory, so the database has no
            // p1Name child at all rather than one holding an empty string.
            if (!parent1FirstName.equals("")) { // Add first name to guardian 1 to masterList
                studentRef.child("p1Name").setValue(parent1FirstName);
                student3.parent1Name = parent1FirstName;
                aStudent.parent1Name = parent1FirstName;
            }
            if (!parent1Email.equals("")) { // Add email for guardian 1 to masterList
                studentRef.child("p1Email").setValue(parent1Email);
                student3.parent1Email = parent1Email;
                aStudent.parent1Email = parent1Email;
            }
            if (!parent2FirstName.equals("")) {
                studentRef.child("p2Name").setValue(parent2FirstName); // Add first name to guardian 2 to masterList
                student3.parent2Name = parent2FirstName;
                aStudent.parent2Name = parent2FirstName;
            }
            if (!parent2Email.equals("")) {
                studentRef.child("p2Email").setValue(parent2Email); // Add email for guardian 2 to masterList
                student3.parent2Email = parent2Email;
                aStudent.parent2Email = parent2Email;
            }
            globals.allStudents.add(student3); // update master list
            // Same class link as in the first branch: the value "a" under the class's studentList
            // marks the student as active in that class.
            DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/studentList/" + studentKey); // add student to class list
            ref.setValue("a");
            globals.studentList.add(aStudent); // add student to the student list of adaptor

            // Photos are cached as <key>.jpg in the Photos folder of the app's external files
            // directory. A file already there means no download and no upload.
            File file = new File(getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg");
            // StudentLoadTask passes "" when the profile has no photo URL or when the URL contains
            // ".jpg", so those students get no photo here.
            if (!photoURL.equals("") && !file.exists()) {
                try {
                    URL url = new URL(photoURL);
                    // Copies the response byte by byte into the cache file. The try-with-resources
                    // block closes both streams even when the copy fails, and the outer catch then
                    // skips the photo.
                    try (InputStream in = new BufferedInputStream(url.openStream());
                         OutputStream out = new BufferedOutputStream(new FileOutputStream(getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg"))) {
                        for (int i; (i = in.read()) != -1; ) {
                            out.write(i);
                        }
                    }
                    // The upload is queued only when Drive is signed in. The task receives the
                    // student key and reads the file just written under that name.
                    if (driveCredential.getSelectedAccountName() != null) {
                        String fileAssets[] = {studentKey, null, null};
                        new PhotoUploadTask().execute(fileAssets);
                    }
                } catch (Exception e) {
                    // a photo that cannot be downloaded is skipped
                }
            }
        }
    }

    /**
     * Starts EditStudent in new-student mode with an empty key. It first leaves selection mode and
     * deletes any leftover temporary photo, and it refuses with an alert once the roster holds
     * batchSize students.
     */
    public void openNewStudentEditor() {
        exitSelectionMode();
        deleteTempPhoto();
        if (globals.studentList.size() < batchSize) {
            Intent i = new Intent(ManageStudentList.this, EditStudent.class);

            i.putExtra("scale", scale);
            i.putExtra("deviceType", deviceType);
            i.putExtra("newStudent", true);
            i.putExtra("sKey", "");
            startActivity(i);
        } else {
            showAlert(getString(R.string.sorry), getString(R.string.sorry_max_number_students_reached));
        }
    }

    /**
     * x is an index into globals.allStudents, not into studentList. The same key is written as "a"
     * under the current class.
     */
    public void activateStudent(int x)
    {
        DatabaseReference tempRef;

        // Writes only the class link; the master record and the other classes are untouched.
        tempRef = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/studentList");
        tempRef.child(globals.allStudents.get(x).id).setValue("a");

        // The class copy takes id, names, studentId and altName from the master record. Email,
        // classroomId and guardians are not copied.
        StudentRecord aStudent = new StudentRecord(globals.allStudents.get(x).id, globals.allStudents.get(x).firstName, globals.allStudents.get(x).lastName, globals.allStudents.get(x).studentId);
        aStudent.status = "active";
        aStudent.altName = globals.allStudents.get(x).altName;

        globals.studentList.add(aStudent);
        // Rows must be built before filtering. filterStudents reads the view arrays at every
        // roster index, including the slot for the student just added, and only rebuildListViews
        // creates that slot.
        rebuildListViews();
        filterStudents(searchBox.getText().toString());
        updateStudentColors();
    }
    /**
     * termNum is an index into globals.semesterList. The count is read from Firebase asynchronously,
     * and the copy or the alert happens in the callback.
     */
    public void checkTermCapacity(int termNum)
    {
        DatabaseReference tempRef;
        // Reads every class of the user, not only those in the target term, and counts the ones
        // whose term child equals the target semester's id.
        tempRef = database.getReference("users/" + auth.getUid() + "/classList");
        tempRef.get().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                int termCount;
                termCount = 0;
                // On a failed read only the alert is shown and nothing is copied.
                if (!task.isSuccessful()) {
                    showAlert(getString(R.string.sorry), getString(R.string.sorry_failed));
                } else {
                    for (DataSnapshot studentSnapshot : (Iterable<DataSnapshot>) ((DataSnapshot) task.getResult()).getChildren()) {
                        if(studentSnapshot.hasChild("term"))
                        {
                            if(studentSnapshot.child("term").getValue().toString().equals(globals.semesterList.get(termNum).id))
                            {
                                termCount++;
                            }
                        }

                    }
                    // At most 10 classes per term. With 9 already in the target term the copy goes
                    // ahead and makes the tenth; with 10 it is refused.
                    if (termCount < 10)
                    {
                        copyClassToSemester(termNum);
                    }
                    else
                    {
                        showAlert(getString(R.string.sorry), getString(R.string.sorry_class_not_loaded_more_than_10_classes));
                    }
                }
            }

        });
    }
    /**
     * Popup for one class-roster row; position indexes globals.studentList and the roster view
     * arrays. Item ids 0, 1 and 2 mean edit, toggle status and remove from class. The middle label
     * reads deactivate or activate depending on the current status.
     */
    public void showStudentMenu(View view, int position)
    {
        PopupMenu popup = new PopupMenu(this, view);
        int x;
        String[] itemNames = new String[3];
        itemNames[0] = getString(R.string.edit);
        if(globals.studentList.get(position).status.equals("active"))
        {
            itemNames[1] = getString(R.string.deactivate2);
        }
        else
        {
            itemNames[1] = getString(R.string.activate2);
        }
        itemNames[2] = getString(R.string.delete2);

        for(x=0;x<itemNames.length;x++)
        {
            popup.getMenu().add(Menu.NONE, x, Menu.NONE, itemNames[x]);
        }
        // Item 2 is tinted red by replacing its title with a span that colours the whole text.
        MenuItem rightItem = popup.getMenu().getItem(2);
        Integer currentColor;
        SpannableString spannableString = new SpannableString(itemNames[2]);
        currentColor = ContextCompat.getColor(ManageStudentList.this, R.color.delete_red);

        spannableString.setSpan(new ForegroundColorSpan(currentColor), 0, spannableString.length(), 0);
        rightItem.setTitle(spannableString);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Edit opens EditStudent for the existing record, passing its key as sKey with
            // newStudent set to false.
            if(menuItem.getItemId() == 0)
            {
                Intent i = new Intent(ManageStudentList.this, EditStudent.class);

                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("newStudent", false);
                i.putExtra("sKey", globals.studentList.get(position).id);
                startActivity(i);
            }
            if(menuItem.getItemId()==1)
            {
                // The toggle updates the status in memory, recolours the two row views and writes
                // "i" (inactive) or "a" (active) under the class in one step, so no full refresh
                // is needed.
                if(globals.studentList.get(position).status.equals("active"))
                {
                    globals.studentList.get(position).status = "inactive";
                    nameViews2[position].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.delete_red));
                    detailViews[position].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.delete_red));
                    database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/studentList").child(globals.studentList.get(position).id).setValue("i");
                }
                else
                {
                    globals.studentList.get(position).status = "active";
                    nameViews2[position].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.text_black));
                    detailViews[position].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.text_dark_gray));
                    database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/studentList").child(globals.studentList.get(position).id).setValue("a");
                }
            }
            if(menuItem.getItemId()==2)
            {
                // Removal is confirmed in a separate dialog before anything is deleted.
                showDeleteStudentDialog(position);
            }
            return true;
        }});
        popup.show();
    }

    /**
     * Recolours every roster row by status. "active" gets the normal name and detail colours; any
     * other status turns both red. The views at each index must already exist, so callers run this
     * after rebuildListViews.
     */
    public void updateStudentColors()
    {
        int i = 0;
        while(i<globals.studentList.size())
        {
            if(globals.studentList.get(i).status.equals("active"))
            {
                nameViews2[i].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.text_black));
                detailViews[i].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.text_dark_gray));
            }
            else
            {
                nameViews2[i].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.delete_red));
                detailViews[i].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.delete_red));
            }
            i++;
        }

    }
    /**
     * Lets the user pick any semester except the current one as a copy target. termRef maps each
     * dialog position back to a semesterList index. With three semesters and semesterIndex 1, the
     * dialog lists entries 0 and 2 and termRef is {0, 2}. semesterIndex must be a valid index,
     * because both arrays have room for all but one semester.
     */
    public void showTermPicker()
    {
        int termCount = 0;
        int j;
        String[] termNames = new String[globals.semesterList.size()-1];
        int[] termRef = new int[globals.semesterList.size()-1];
        for(j=0;j<globals.semesterList.size();j++)
        {
            if(j != globals.settings.semesterIndex)
            {
                termNames[termCount] = globals.semesterList.get(j).title;
                termRef[termCount] = j;
                termCount++;
            }
        }

        androidx.appcompat.app.AlertDialog.Builder checkBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        checkBuilder.setTitle(getString(R.string.please_pick_a_term));
        // Cancelling the dialog does nothing.
        checkBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //nothing to do
            }
        });

        checkBuilder.setItems(termNames, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The pick does not copy directly. checkTermCapacity first counts the classes in
                // that term and copies only while under the limit.
                checkTermCapacity(termRef[which]);
            }

        });
        checkBuilder.create().show();

    }

    /**
     * Copies the current class into another term. It reads the class's classInfo node once and
     * writes that whole subtree under a new push key. It then rebuilds the classList entry for
     * that key from the in-memory ClassInfo: name, new creation time, target term, flags,
     * categories, custom grades and grade scale. Finally it clears attendance, assignments and
     * notes, so the copy keeps the roster and settings but no recorded data.
     */
    public void copyClassToSemester(final int semesterIndex)
    {
        DatabaseReference classRef = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id);
        classRef.get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>()
        {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onComplete(@NonNull Task<DataSnapshot> task)
            {
                if (task.isSuccessful())
                {
                    DataSnapshot dataSnapshot = task.getResult();

                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo");

                    String pushKey = ref.push().getKey();
                    // getValue returns the subtree as plain maps, lists and values, and setValue
                    // writes them back as a full copy under the new key.
                    ref.child(pushKey).setValue(dataSnapshot.getValue());

                    DatabaseReference classListRef = database.getReference("users/" + auth.getUid() + "/classList");
                    classListRef.child(pushKey + "/className").setValue(globals.classList.get(globals.settings.classIndex).name);
                    // Creation time is stored in whole seconds since the epoch, not in
                    // milliseconds.
                    classListRef.child(pushKey + "/creationTime").setValue(System.currentTimeMillis() / 1000);
                    classListRef.child(pushKey + "/term").setValue(globals.semesterList.get(semesterIndex).id);

                    // Category and weighting flags are written only when true, and pointsEnabled
                    // only when false. loadClasses sets a flag only when its key is present and
                    // otherwise keeps ClassInfo's own value.
                    if (globals.classList.get(globals.settings.classIndex).categoryEnabled)
                    {
                        classListRef.child(pushKey + "/categoryEnabled").setValue(true);
                    }

                    if (globals.classList.get(globals.settings.classIndex).weightingEnabled)
                    {
                        classListRef.child(pushKey + "/weightingEnabled").setValue(true);
                    }

                    // Category, custom-grade and grade-scale entries keep their original child
                    // keys, so the copy's ids match those of the source class.
                    for (int i = 0; i < globals.classList.get(globals.settings.classIndex).categories.size(); i++)
                    {
                        // Categories
                        classListRef.child(pushKey + "/categories/" + globals.classList.get(globals.settings.classIndex).categories.get(i).id + "/title").setValue(globals.classList.get(globals.settings.classIndex).categories.get(i).name);
                        classListRef.child(pushKey + "/categories/" + globals.classList.get(globals.settings.classIndex).categories.get(i).id + "/weighting").setValue(globals.classList.get(globals.settings.classIndex).categories.get(i).weight);
                    }

                    if (!globals.classList.get(globals.settings.classIndex).pointsEnabled)
                    {
                        classListRef.child(pushKey + "/pointsEnabled").setValue(false);
                    }

                    for (int i = 0; i < globals.classList.get(globals.settings.classIndex).customGrades.size(); i++)
                    {
                        // Custom grades
                        classListRef.child(pushKey + "/customGrades/" + globals.classList.get(globals.settings.classIndex).customGrades.get(i).id + "/title").setValue(globals.classList.get(globals.settings.classIndex).customGrades.get(i).label);
                        classListRef.child(pushKey + "/customGrades/" + globals.classList.get(globals.settings.classIndex).customGrades.get(i).id + "/percent").setValue(globals.classList.get(globals.settings.classIndex).customGrades.get(i).percent);
                    }

                    if (globals.classList.get(globals.settings.classIndex).gradeScaleEnabled)
                    {
                        classListRef.child(pushKey + "/gradeScaleEnabled").setValue(true);
                    }

                    // Grade-scale minimums are written under "percent", the key that loadClasses
                    // reads back into minPercent.
                    for (int i = 0; i < globals.classList.get(globals.settings.classIndex).gradeScale.size(); i++)
                    {
                        // Grade scale entries
                        classListRef.child(pushKey + "/gradeScale/" + globals.classList.get(globals.settings.classIndex).gradeScale.get(i).id + "/title").setValue(globals.classList.get(globals.settings.classIndex).gradeScale.get(i).label);
                        classListRef.child(pushKey + "/gradeScale/" + globals.classList.get(globals.settings.classIndex).gradeScale.get(i).id + "/percent").setValue(globals.classList.get(globals.settings.classIndex).gradeScale.get(i).minPercent);
                    }

                    // These three children are removed after the full-subtree write was issued, so
                    // the copy ends without attendance, assignments or notes.
                    ref.child(pushKey + "/attendanceList").setValue(null);
                    ref.child(pushKey + "/assignmentList").setValue(null);
                    ref.child(pushKey + "/studentNotes").setValue(null);

                    // Reached only when the read succeeded; a failed read shows no message at all.
                    showAlert(getString(R.string.done), getString(R.string.copied_class_to) + " " + globals.semesterList.get(semesterIndex).title);
                }
            }
        });
    }

    /**
     * Non-cancelable confirmation. OK deletes both the classInfo data and the classList entry of
     * the current class and removes the class from memory. It then selects the previous class (or
     * the new first one) and reloads it, or shows the empty state when no class is left.
     */
    public void showDeleteClassDialog()
    {
        // Builds the dialog builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set builder attributes
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.delete_class));
        builder.setMessage(getString(R.string.cant_be_undone_delete_class));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id).setValue(null);
                database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id).setValue(null);

                // The class is removed before the index is adjusted. With three classes and
                // classIndex 2, the list shrinks to two and the index drops to 1. With classIndex
                // 0 it stays 0, which now names the class that followed the deleted one.
                globals.classList.remove(globals.settings.classIndex);

                if (globals.classList.size() > 0)
                {
                    if (globals.settings.classIndex > 0)
                    {
                        globals.settings.classIndex--;
                    }

                    classNameView.setText(globals.classList.get(globals.settings.classIndex).name);
                    loadStudents();
                }
                else
                {
                    // -1 is the "no class selected" marker that filterStudents and removeStudent
                    // test for.
                    globals.settings.classIndex = -1;
                    classNameView.setText(getString(R.string.no_classes));
                    classNameView.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.green));
                    classIcon.setVisibility(View.INVISIBLE);
                    extendedFab.setVisibility(View.GONE);
                    classListContainer.setVisibility(View.INVISIBLE);

                    globals.studentList = new ArrayList<>();
                    globals.attendanceList = new ArrayList<>();
                    globals.assignmentList = new ArrayList<>();

                    rebuildListViews();
                    filterStudents(searchBox.getText().toString());
                    updateStudentColors();
                }

                // In the non-empty branch this redraw runs before the read started by loadStudents
                // returns, so its callback redraws again once the new class is loaded.
                rebuildListViews();
                filterStudents(searchBox.getText().toString());
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Means that nothing is being done.
            }
        });

        // Builds the dialog.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Clears recorded data but keeps the structure. The class's studentList is removed, and for
     * each attendance and assignment entry held in memory only its data and comments children are
     * removed, so the entries themselves remain. Entries missing from the in-memory lists are not
     * touched.
     */
    public void showClearClassDataDialog()
    {
        // Builds the dialog builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set builder attributes
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.clear_data_for) + " " + globals.classList.get(globals.settings.classIndex).name);
        builder.setMessage(getString(R.string.cant_undo_clear_data));

        builder.setPositiveButton(getString(R.string.i_understand), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                int i;
                DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id);
                // Unlinks every student from this class; their master records stay.
                ref.child("studentList").removeValue();

                for (i = 0; i < globals.attendanceList.size(); i++)
                {
                    // Attendance list
                    ref.child("attendanceList/" + globals.attendanceList.get(i).id + "/data").removeValue();
                    ref.child("attendanceList/" + globals.attendanceList.get(i).id + "/comments").removeValue();
                }

                for (i = 0; i < globals.assignmentList.size(); i++)
                {
                    // Assignment list
                    ref.child("assignmentList/" + globals.assignmentList.get(i).id + "/data").removeValue();
                    ref.child("assignmentList/" + globals.assignmentList.get(i).id + "/comments").removeValue();
                }

                // Only the roster is emptied in memory. attendanceList and assignmentList keep
                // their entries, which still exist in the database.
                globals.studentList = new ArrayList<>();

                rebuildListViews();
                filterStudents(searchBox.getText().toString());
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Means that nothing is being done.
            }
        });

        // Builds the dialog.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes a student everywhere. After one read of classList it removes the student's key from
     * every class's studentList, then deletes the master record and drops it from allStudents.
     * studentIndex is an allStudents index and is read inside the callback, so allStudents must
     * keep its order until the read completes.
     */
    public void removeStudent(final int studentIndex)
    {
        DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classList");
        ref.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                // A user with no classes skips straight to deleting the master record.
                if (dataSnapshot.hasChildren())
                {
                    for (DataSnapshot id : dataSnapshot.getChildren())
                    {
                        String key = id.getKey();

                        // A delete is issued for every class, including classes that never held
                        // the student; removing a path that does not exist has no effect.
                        database.getReference("users/" + auth.getUid() + "/classInfo/" + key + "/studentList/" + globals.allStudents.get(studentIndex).id).removeValue();
                    }
                }

                database.getReference("users/" + auth.getUid() + "/masterList/" + globals.allStudents.get(studentIndex).id).removeValue();
                globals.allStudents.remove(studentIndex);

                // With a class selected, its roster is reloaded, since the student may have been
                // in it. With none, only the master list needs redrawing.
                if (globals.settings.classIndex != -1)
                {
                    loadStudents();
                }
                else
                {
                    rebuildListViews();
                    filterStudents(searchBox.getText().toString());
                }
            }

            // A cancelled read leaves the database and both lists unchanged.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {

            }
        });
    }

    /**
     * Deletes the current semester together with every class in globals.classList, which
     * loadClasses fills only with that semester's classes. Afterwards it selects semester 0 and
     * loads its classes, or shows the empty state when no semester is left.
     */
    public void deleteSemester()
    {
        // Builds the dialog builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set builder attributes
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.delete_semester));
        builder.setMessage(getString(R.string.cant_be_undone_delete_semester));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                int i = 0;
                // Deletes every class currently held in globals.classList, in both classInfo and
                // classList, before the semester entry itself is removed.
                while(i < globals.classList.size())
                {
                    database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(i).id).setValue(null);
                    database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(i).id).setValue(null);

                    i++;
                }

                globals.classList = new ArrayList<>();
                // The semester id is read before the remove below shifts the list.
                database.getReference("users/" + auth.getUid() + "/settings/semesterList/" + globals.semesterList.get(globals.settings.semesterIndex).id).setValue(null);

                globals.semesterList.remove(globals.settings.semesterIndex);

                if (globals.semesterList.size() > 0)
                {
                    // The first remaining semester is selected, not a neighbour of the deleted
                    // one.
                    globals.settings.semesterIndex = 0;
                    prefsEditor.putString("savedSemesterId", globals.semesterList.get(0).id);
                    prefsEditor.commit();
                    semesterNameView.setText(globals.semesterList.get(0).title);

                    loadClasses();
                }
                else
                {
                    semesterNameView.setText(getString(R.string.no_semester));
                    semesterNameView.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.green));
                    globals.settings.semesterIndex = -1;
                    avatarView.setVisibility(View.INVISIBLE);
                    classIcon.setVisibility(View.INVISIBLE);
                    extendedFab.setVisibility(View.GONE);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Means that nothing is being done.
            }
        });

        // Builds the dialog.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes the shared temporary photo file if it exists. A missing file is simply skipped, and
     * the result of delete is not checked.
     */
    public void deleteTempPhoto()
    {
        String path = getExternalFilesDir(null).toString();
        File file = new File(path + "/Photos/TempPhoto.jpg");
    
        if(file.exists())
        {
            file.delete();
        }
    }

    /**
     * Redraws both lists from views that rebuildListViews has already built for every index. The
     * class roster is always shown in full; only the master list is filtered. A matching master
     * row is highlighted with its add button hidden when the student is already in the class, and
     * shown plain with the button otherwise. With no class selected, every add button is hidden.
     */
    public void filterStudents(String searchText) {
        // Filter students as user types

        // Fill the class list view first
        searchText = searchText.toLowerCase(Locale.getDefault());

        // Rows are detached and re-added on every call because a view can be attached to only one
        // parent at a time. The same is done to the master list further down.
        classListContainer2.removeAllViews();

        for (int i = 0; i < globals.studentList.size(); i++) {
            // An empty last name shows the first name alone; otherwise the row reads "Last,
            // First".
            if (globals.studentList.get(i).lastName.equals("")) {
                nameViews2[i].setText(globals.studentList.get(i).firstName);
            } else {
                nameViews2[i].setText(globals.studentList.get(i).lastName + ", " + globals.studentList.get(i).firstName);
            }

            // Empty details hide the second line (GONE), so it takes no space in the 45 dp cell.
            if (globals.studentList.get(i).details.equals("")) {
                detailViews[i].setVisibility(View.GONE);
            } else {
                detailViews[i].setText(globals.studentList.get(i).details);
                detailViews[i].setVisibility(View.VISIBLE);
            }

            classListContainer2.addView(classRows[i]);
        }

        classCountLabel.setText(globals.studentList.size() + " " + getString(R.string.students));

        masterListContainer.removeAllViews();

        // Then fill master list view
        boolean check;

        // Reset here and incremented once per row that passes the filter.
        selectedIndex = 0;

        // Built once per call and set as the background of every highlighted row. setCornerRadius
        // takes pixels, so 10 is not scaled by density.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(ContextCompat.getColor(this, R.color.rowHighlight));

        for (int i = 0; i < globals.allStudents.size(); i++) {
            // An empty search shows every student. Otherwise a row matches when the text occurs
            // anywhere in the first name, last name or details, so "an" matches any of them
            // containing those two letters in any case.
            if (searchText.equals("") || (globals.allStudents.get(i).firstName.toLowerCase(Locale.getDefault()).contains(searchText) || globals.allStudents.get(i).lastName.toLowerCase(Locale.getDefault()).contains(searchText) || globals.allStudents.get(i).details.toLowerCase(Locale.getDefault()).contains(searchText))) {
                // Display if the search text is empty or is contained within the student's names or details
                check = false;

                // Mark students that are already in the class list
                for (int k = 0; k < globals.studentList.size(); k++) {
                    // check becomes true when this master key appears anywhere in the class
                    // roster.
                    if (globals.allStudents.get(i).id.equals(globals.studentList.get(k).id)) {
                        check = true;
                    }
                }

                if (globals.allStudents.get(i).lastName.equals("")) {
                    nameViews[i].setText(globals.allStudents.get(i).firstName);
                } else {
                    nameViews[i].setText(globals.allStudents.get(i).lastName + ", " + globals.allStudents.get(i).firstName);
                }

                if (globals.allStudents.get(i).details.equals("")) {
                    gradeViews[i].setVisibility(View.GONE);
                } else {
                    gradeViews[i].setText(globals.allStudents.get(i).details);
                    gradeViews[i].setVisibility(View.VISIBLE);
                }

                masterListContainer.addView(rowLayouts[i]);

                // Text colour is reset on every pass because the same row views are reused across
                // calls.
                nameViews[i].setTextColor(ContextCompat.getColor(this, R.color.onSurface));
                gradeViews[i].setTextColor(ContextCompat.getColor(this, R.color.onSurface));

                // Three states: no class selected (plain, no button), already in the class
                // (highlighted, no button), and not in the class (plain, with the button that adds
                // it).
                if (globals.settings.classIndex == -1) {
                    cellLayouts[i].setBackgroundColor(0);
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

        // The subtitle counts all master students, not only those matching the search.
        masterListSubtitle.setText(globals.allStudents.size() + " " + getString(R.string.students));

        // emptyRow is the master list's own placeholder, attached only when no row matched.
        if (selectedIndex == 0) {
            masterListContainer.addView(emptyRow);
        }
    }

    /**
     * Renames the current class. The field starts with the current name, and its hint uses the
     * class's one-based position. OK cleans the text, stores it in memory and in the header,
     * writes classList/<id>/className and closes the keyboard.
     */
    public void showEditClassNameDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout innerContainer = new LinearLayout(this);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        innerContainer.setPadding(spacing * 2, spacing, spacing * 2, spacing);

        LinearLayout containerLayout = new LinearLayout(this);
        float width = 300*scale;

        EditText classNameEdit = new EditText(this);
        classNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        classNameEdit.setWidth((int)width);

        classNameEdit.setText(globals.classList.get(globals.settings.classIndex).name);
        // The hint is the default class name plus classIndex + 1, so the first class shows 1.
        classNameEdit.setHint(getString(R.string.defaultClassName) + " " + (globals.settings.classIndex + 1));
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

                // Commas are stored as the two characters "*!" and line breaks are dropped, so
                // "Math, Period 1" is saved as "Math*! Period 1".
                className = classNameEdit.getText().toString().replace(",", "*!").replace("\n", "").replace("\r", "");

                globals.classList.get(globals.settings.classIndex).name = className;

                classNameView.setText(className);

                // Only the className child is written; the rest of the class entry is left as it
                // is.
                database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id).child("className").setValue(className);

                // Closes the soft keyboard that requestFocus brought up for the field.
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
        // ADJUST_RESIZE makes the window resize when the keyboard opens, so the field stays
        // visible above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    /**
     * Same flow as the class rename, applied to the current semester's title under
     * settings/semesterList/<id>/title. Here line breaks become spaces and commas are kept as
     * typed.
     */
    public void showEditSemesterTitleDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout innerContainer = new LinearLayout(this);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        innerContainer.setPadding(spacing * 2, spacing, spacing * 2, spacing);

        LinearLayout containerLayout = new LinearLayout(this);
        float width = 300*scale;

        EditText semesterTitleEdit = new EditText(this);
        semesterTitleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        semesterTitleEdit.setWidth((int)width);

        semesterTitleEdit.setText(globals.semesterList.get(globals.settings.semesterIndex).title);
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

                semesterTitle = semesterTitleEdit.getText().toString().replace("\n", " ").replace("\r", " ");

                globals.semesterList.get(globals.settings.semesterIndex).title = semesterTitle;

                semesterNameView.setText(semesterTitle);

                database.getReference("users/" + auth.getUid() + "/settings/semesterList/" + globals.semesterList.get(globals.settings.semesterIndex).id).child("title").setValue(semesterTitle);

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

    /**
     * Add-students menu anchored to the FAB. The spreadsheet and Classroom items both use id 1, so
     * the handler tells every item apart by its title. The Classroom item is offered only when
     * Play services are available.
     */
    public void showOptionsMenu() {
        PopupMenu menu = new PopupMenu(this, extendedFab);

        menu.getMenu().add(0, 0, 0, getString(R.string.addNewStudent));
        menu.getMenu().add(0, 1, 0, getString(R.string.importStudentsFromCSV));

        if (isPlayServicesAvailable()) {
            menu.getMenu().add(0, 1, 0, getString(R.string.importStudentsFromClassroom));
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Titles are compared with freshly loaded strings, so each check matches exactly
                // one item.
                if (item.getTitle().toString().equals(getString(R.string.addNewStudent))) {
                    openNewStudentEditor();
                }

                if (item.getTitle().toString().equals(getString(R.string.importStudentsFromCSV))) {
                    // CSV import code

                    exitSelectionMode();

                    // Probes for the spreadsheet package. getApplicationInfo throws
                    // NameNotFoundException when it is not installed, which leaves the flag false.
                    boolean zohoSheetInstalled = false;

                    try {
                        getPackageManager().getApplicationInfo("com.zoho.sheet.android", 0);
                        zohoSheetInstalled = true;

                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    // For that market value, the dialog is shown instead of the import screen
                    // unless the package is present. market must be non-null here.
                    if (market.equals("Amazon") && !zohoSheetInstalled) {

                        // That market value without the package gets the dialog that offers the
                        // app; every other case opens the import screen.
                        showAmazonDialog();

                    } else {

                        // The import screen receives the market as an extra, plus fromAnotherApp
                        // set to false and no shared data, the values used when the import starts
                        // from this screen.
                        Intent intent = new Intent(ManageStudentList.this, ImportCSVView.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("market", market);
                        intent.putExtra("fromAnotherApp", false);
                        intent.putExtra("otherAppData", "");
                        startActivity(intent);
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.importStudentsFromClassroom))) {

                    // Classroom import needs the licence check and a signed-in Classroom account.
                    // A class not yet linked to a course first lists the courses so one can be
                    // chosen; a linked class goes straight to the roster sync.
                    if (isListReady(ManageStudentList.this)) {

                        if (credential.getSelectedAccountName() != null) {

                            // Reads the selected class, so a class must be selected at this point.
                            if (globals.classList.get(globals.settings.classIndex).classroomId.equals("")) {

                                listMode = "students";

                                // The string arguments are not read by either task's background
                                // method.
                                new CourseLoadTask().execute(new String[]{"hi", null, null});

                            } else {

                                listMode = "students";

                                // Reset before the sync starts.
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
                        // Without access, the user gets an alert instead of the sign-in screen.
                        showAlert(getString(R.string.limitReachedTitle), getString(R.string.noAccess));
                    }
                }

                return true;
            }
        });

        menu.show();
    }

    /**
     * Switches into selection mode. The FAB shows a close icon multiplied by -1 (opaque white,
     * which leaves the drawable's colours unchanged). The mode bar fades out, and the header, plus
     * the footer when Play services are present, stop taking taps.
     */
    public void enterSelectionMode() {
        // Swap the FAB icon for a close icon and animate the option views

        Drawable closeIcon = getDrawable(R.drawable.outline_close_24);
        closeIcon.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);

        extendedFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fab)));
        extendedFab.setIcon(closeIcon);

        nameView.setVisibility(View.GONE);

        modeBar.startAnimation(collapseAnim);

        modeHeader.setClickable(false);
        if (isPlayServicesAvailable()) {
            modeFooter.setClickable(false);
            playServicesLayout.startAnimation(fadeOutAnim);
        }
    }

    /**
     * Builds every row of both lists from slot 0 for the current studentList and allStudents, and
     * records their sizes in pageIndex and gridRowCount so rebuildListViews only adds rows after
     * them. While densityIndex is below 650, a cell is half the screen minus 70 dp for the roster
     * and minus 90 dp for the master list; otherwise it is a fixed 250 or 220 dp.
     */
    public void buildGridViews() {

        pageIndex = globals.studentList.size();

        float targetWidth;

        if (densityIndex < 650) {
            // At 1080 px and scale 3 this is 540 - 210 = 330 px.
            targetWidth = ((screenWidth / 2) - (70 * scale));
        } else {
            targetWidth = 250 * scale;
        }

        // Rows are 45 dp tall, which is 135 px at scale 3.
        int px = (int) (45 * scale);

        for (int i = 0; i < globals.studentList.size(); i++) {
            cellLayouts2[i] = new LinearLayout(this);
            cellLayouts2[i].setOrientation(LinearLayout.VERTICAL);
            cellLayouts2[i].setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) targetWidth, px);
            cellLayouts2[i].setLayoutParams(params);

            nameViews2[i] = new TextView(this);
            nameViews2[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            nameViews2[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            nameViews2[i].setPadding(spacing * 2, 0, spacing, 0);
            nameViews2[i].setSingleLine(true);

            detailViews[i] = new TextView(this);
            detailViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
            detailViews[i].setPadding(spacing * 4, 0, spacing, spacing);
            detailViews[i].setTextColor(Color.rgb(100, 100, 100));
            detailViews[i].setSingleLine(true);

            cellLayouts2[i].addView(nameViews2[i]);
            cellLayouts2[i].addView(detailViews[i]);

            avatarViews[i] = new ImageView(this);
            avatarViews[i].setImageResource(R.drawable.ic_account);
            avatarViews[i].setPadding(spacing, spacing, spacing, spacing);
            avatarViews[i].setBackgroundResource(selectableBackground.resourceId);
            avatarViews[i].setColorFilter(ContextCompat.getColor(this, R.color.onSurfaceVariant), PorterDuff.Mode.MULTIPLY);

            // A final copy of i for the listener, because an inner class cannot capture the
            // changing loop variable.
            final int index = i;

            avatarViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStudentMenu(avatarViews[index], index);
                }
            });

            classRows[i] = new LinearLayout(this);
            classRows[i].setOrientation(LinearLayout.HORIZONTAL);
            classRows[i].setGravity(Gravity.CENTER_VERTICAL);
            classRows[i].setPadding(0, 0, 0, spacing);

            classRows[i].addView(cellLayouts2[i]);
            // Add class avatar icon here
            classRows[i].addView(avatarViews[i]);
        }

        // Prepare rows for the master student list

        gridRowCount = globals.allStudents.size();

        if (densityIndex < 650) {
            // At 1080 px and scale 3 this is 540 - 270 = 270 px.
            targetWidth = ((screenWidth / 2) - (90 * scale));
        } else {
            targetWidth = 220 * scale;
        }

        px = (int) (45 * scale);

        for (int i = 0; i < globals.allStudents.size(); i++) {
            cellLayouts[i] = new LinearLayout(this);
            cellLayouts[i].setOrientation(LinearLayout.VERTICAL);
            cellLayouts[i].setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) targetWidth, px);
            cellLayouts[i].setLayoutParams(params);

            nameViews[i] = new TextView(this);
            nameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            nameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            nameViews[i].setPadding(spacing * 2, 0, spacing, 0);
            nameViews[i].setSingleLine(true);

            gradeViews[i] = new TextView(this);
            gradeViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
            gradeViews[i].setPadding(spacing * 4, 0, spacing, spacing);
            gradeViews[i].setSingleLine(true);

            cellLayouts[i].addView(nameViews[i]);
            cellLayouts[i].addView(gradeViews[i]);

            deleteIcons[i] = new ImageView(this);
            deleteIcons[i].setImageResource(R.drawable.ic_trash_can_outline);
            deleteIcons[i].setBackgroundResource(selectableBackground.resourceId);
            deleteIcons[i].setPadding(spacing, spacing, spacing, spacing);
            deleteIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.onSurfaceVariant), PorterDuff.Mode.MULTIPLY);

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

                // Adding is allowed only below the roster limit. index here is an allStudents
                // index, which is what activateStudent expects.
                if (globals.studentList.size() < batchSize) {
                    activateStudent(index);
                } else {
                    showAlert(getString(R.string.limitReachedTitle), getString(R.string.activationLimitReached));
                }
            });

            rowLayouts[i] = new LinearLayout(this);
            rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts[i].setPadding(0, 0, 0, spacing);

            rowLayouts[i].addView(deleteIcons[i]);
            rowLayouts[i].addView(cellLayouts[i]);
            rowLayouts[i].addView(actionButtons[i]);
        }
    }

    /**
     * True only when there is an active network that reports itself connected; having no active
     * network gives false.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The header holds the button to the Classroom screen, so it shows only where Google Play
     * services are present, the same check as the Classroom menu item.
     */
    public boolean isHeaderEnabled() {
        return isPlayServicesAvailable();
    }

    public final boolean isPlayServicesAvailable() {
        // Checks whether Google Play services are available on this device
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        // Any status other than SUCCESS, including problems the user could resolve, makes the
        // method return false.
        int status = availability.isGooglePlayServicesAvailable(this);

        if (status != ConnectionResult.SUCCESS) {
            availability.isUserResolvableError(status);

            return false;
        }

        return true;
    }

    /**
     * Starts the master-list cleanup chain. This read collects every class key, loadStudentLists
     * reads each class's roster in turn, and removeUnassignedStudents deletes master students that
     * belong to no class. Both id lists are replaced first so a second run starts empty. A failed
     * read ends the chain without deleting anything.
     */
    public void loadClassIds() {

        classIds = new ArrayList<>();
        classStudentIds = new ArrayList<>();

        database.getReference("users/" + auth.getUid() + "/classList").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(Task<DataSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                DataSnapshot dataSnapshot = task.getResult();
                String classId;
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        classId = data.getKey();
                        classIds.add(classId);
                    }
                }
                // With no classes at all, classStudentIds stays empty, so every master student
                // counts as unassigned and is deleted.
                if (classIds.size() > 0) {
                    loadStudentLists(0);
                } else {
                    removeUnassignedStudents();
                }
            }
        });
    }

    /**
     * Options for the current class, which must be selected. Ids 0 to 5 are rename, class order,
     * term picker, clear data, reset and delete. Id 6, disassociate, is present when the class has
     * a classroomId. Items 3 to 5, plus 6 when present, get the secondary text colour.
     */
    public void classMorePopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);

        String[] menuItems;

        // The six-item list is used when the selected class has an empty classroomId; otherwise
        // the seven-item list ending in disassociate is used.
        if(globals.classList.size() > 0 && globals.classList.get(globals.settings.classIndex).classroomId.equals("")){
            menuItems = new String[] {getString(R.string.rename), getString(R.string.set_class_order), getString(R.string.set_default_term), getString(R.string.clear_class_data), getString(R.string.reset_class), getString(R.string.delete_class)};
        }
        else{
            menuItems = new String[] {getString(R.string.rename), getString(R.string.set_class_order), getString(R.string.set_default_term), getString(R.string.clear_class_data), getString(R.string.reset_class), getString(R.string.delete_class), getString(R.string.disassociate_class)};
        }

        for (int i = 0; i < menuItems.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }

        MenuItem destructiveMenuItem = popup.getMenu().getItem(3);
        SpannableString spannableString = new SpannableString(menuItems[3]);
        spannableString.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, R.color.secondaryTextColor)), 0, spannableString.length(), 0);
        destructiveMenuItem.setTitle(spannableString);

        MenuItem destructiveMenuItem2 = popup.getMenu().getItem(4);
        SpannableString spannableString2 = new SpannableString(menuItems[4]);
        spannableString2.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, R.color.secondaryTextColor)), 0, spannableString2.length(), 0);
        destructiveMenuItem2.setTitle(spannableString2);

        MenuItem destructiveMenuItem3 = popup.getMenu().getItem(5);
        SpannableString spannableString3 = new SpannableString(menuItems[5]);
        spannableString3.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, R.color.secondaryTextColor)), 0, spannableString3.length(), 0);
        destructiveMenuItem3.setTitle(spannableString3);

        if(!globals.classList.get(globals.settings.classIndex).classroomId.equals("")){
            MenuItem destructiveMenuItem4 = popup.getMenu().getItem(6);
            SpannableString spannableString4 = new SpannableString(menuItems[6]);
            spannableString4.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, R.color.secondaryTextColor)), 0, spannableString4.length(), 0);
            destructiveMenuItem4.setTitle(spannableString4);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == 0){
                    showEditClassNameDialog();
                }
                if(item.getItemId() == 1){
                    // Reordering needs at least two classes.
                    if(globals.classList.size() > 1) {
                        Intent classOrderIntent = new Intent(ManageStudentList.this, SettingsClassOrder.class);
                        startActivity(classOrderIntent);
                    } else {
                        showAlert(getString(R.string.action_needed), getString(R.string.no_class_order_text));
                    }
                }
                if(item.getItemId()==2){
                    // Item 2 opens the term picker, which copies the class into the chosen term,
                    // so another semester must exist.
                    if(globals.semesterList.size() > 1) {
                        showTermPicker();
                    } else {
                        showAlert(getString(R.string.action_needed), getString(R.string.no_default_term_text));
                    }
                }
                if(item.getItemId()==3){
                    showClearClassDataDialog();
                }
                if(item.getItemId()==4) {
                    showResetClassDialog();
                }
                if(item.getItemId()==5){
                    showDeleteClassDialog();
                }
                if(item.getItemId()==6){
                    // Unlinking clears the id in memory and removes the classroomId child of the
                    // classList entry. The students already imported stay in the class.
                    globals.classList.get(globals.settings.classIndex).classroomId = "";
                    database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id + "/classroomId/").removeValue();

                    showAlert(getString(R.string.action_needed), getString(R.string.class_disassociated_text));

                }
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    /**
     * Reads the student list of classIds[i] and, inside its callback, calls itself with i + 1, so
     * the reads run one after another and i must be a valid index. The last read hands over to
     * removeUnassignedStudents. A failed read stops the chain there without deleting anything.
     */
    public void loadStudentLists (int i) {

        database.getReference("users/" + auth.getUid() + "/classInfo/" + classIds.get(i) + "/studentList").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(Task<DataSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                DataSnapshot dataSnapshot = task.getResult();
                if (dataSnapshot.hasChildren()) {
                    List studentIds = new ArrayList<>();
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        studentIds.add(data.getKey());
                    }
                    classStudentIds.add(studentIds);
                }

                // With three class keys, for example, the reads go 0, 1, 2, and the cleanup starts
                // after index 2.
                if(i < classIds.size() - 1) {
                    loadStudentLists(i + 1);
                } else {
                    removeUnassignedStudents();
                }
            }
        });

    }

    /**
     * Rebuilds globals.classList from one read of the user's classList, keeping only entries whose
     * term is the current semester's id, then selects the first one and loads its students. A
     * failed read, or no class in this term, empties all class-level lists, sets classIndex to -1
     * and shows the add-a-class prompt.
     */
    public void loadClasses(){

        database.getReference("users/" + auth.getUid() + "/classList").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(Task<DataSnapshot> task) {
                if (!task.isSuccessful()) {
                    globals.settings.classIndex = -1;
                    classNameView.setText(getString(R.string.add_a_class));
                    classNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.secondaryTextColor));
                    classIcon.setVisibility(View.INVISIBLE);

                    globals.classList = new ArrayList<>();
                    globals.studentList = new ArrayList<>();
                    globals.attendanceList = new ArrayList<>();
                    globals.assignmentList = new ArrayList<>();

                    extendedFab.setVisibility(View.GONE);

                    rebuildListViews();
                    filterStudents(searchBox.getText().toString());
                    updateStudentColors();
                    return;
                }
                globals.classList = new ArrayList<>();
                DataSnapshot dataSnapshot = task.getResult();
                String classId, className, term;
                if(dataSnapshot.hasChildren()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        // A missing term is read as the empty string before the comparison.
                        // semesterIndex must point into semesterList.
                        term = data.hasChild("term") ? data.child("term").getValue().toString() : "";
                        if(term.equals(globals.semesterList.get(globals.settings.semesterIndex).id)) {
                            classId = data.getKey();
                            // Each kept entry must have a className child. Every other child is
                            // optional and is checked with hasChild first.
                            className = data.child("className").getValue().toString();
                            ClassInfo classInfo = new ClassInfo(classId, className);
                            if (data.hasChild("creationTime")) {
                                // Numbers are parsed from their string form because the database
                                // returns whole numbers as Long and others as Double.
                                classInfo.creationTime = Double.valueOf(data.child("creationTime").getValue().toString());
                            }
                            if(data.hasChild("classroomId")){
                                classInfo.classroomId  = data.child("classroomId").getValue().toString();
                            }
                            if (data.hasChild("categoryEnabled")) {
                                classInfo.categoryEnabled = Boolean.parseBoolean(data.child("categoryEnabled").getValue().toString());
                            }
                            if (data.hasChild("weightingEnabled")) {
                                classInfo.weightingEnabled = Boolean.parseBoolean(data.child("weightingEnabled").getValue().toString());
                            }
                            if (data.hasChild("pointsEnabled")) {
                                classInfo.pointsEnabled = Boolean.parseBoolean(data.child("pointsEnabled").getValue().toString());
                            }
                            if (data.hasChild("gradeScaleEnabled")) {
                                classInfo.gradeScaleEnabled = Boolean.parseBoolean(data.child("gradeScaleEnabled").getValue().toString());
                            }
                            // Categories without a title are skipped, and a weight is set only
                            // when a weighting child exists.
                            if(data.hasChild("categories")){
                                for (DataSnapshot categoryData : data.child("categories").getChildren()) {
                                    String categoryId = categoryData.getKey();
                                    if(categoryData.hasChild("title")) {
                                        String categoryTitle = categoryData.child("title").getValue().toString();
                                        Category category = new Category(categoryId, categoryTitle);
                                        if (categoryData.hasChild("weighting")) {
                                            double weight = Double.valueOf(categoryData.child("weighting").getValue().toString());
                                            category.weight = weight;
                                        }
                                        classInfo.categories.add(category);
                                    }
                                }
                            }
                            if(data.hasChild("customGrades")) {
                                for (DataSnapshot categoryData : data.child("customGrades").getChildren()) {
                                    String customGradeId = categoryData.getKey();
                                    if(categoryData.hasChild("title")) {
                                        String customGradeTitle = categoryData.child("title").getValue().toString();
                                        CustomGrade customGrade = new CustomGrade(customGradeId, customGradeTitle);
                                        if (categoryData.hasChild("percent")) {
                                            double percent = Double.valueOf(categoryData.child("percent").getValue().toString());
                                            customGrade.percent = percent;
                                        }
                                        classInfo.customGrades.add(customGrade);
                                    }
                                }

                                // Sorted by percent from highest to lowest. Comparing rhs to lhs
                                // reverses the natural order, so 90, 50, 75 becomes 90, 75, 50.
                                classInfo.customGrades.sort(new Comparator<CustomGrade>() {
                                    @Override
                                    public int compare(final CustomGrade lhs, CustomGrade rhs) {
                                        return Double.compare(rhs.percent, lhs.percent);
                                    }
                                });
                            }
                            if(data.hasChild("gradeScale")) {
                                for (DataSnapshot gradeData : data.child("gradeScale").getChildren()) {
                                    String gradeEntryId = gradeData.getKey();
                                    if(gradeData.hasChild("title")) {
                                        String gradeTitle = gradeData.child("title").getValue().toString();
                                        GradeScaleEntry gradeEntry = new GradeScaleEntry(gradeEntryId, gradeTitle);
                                        if (gradeData.hasChild("percent")) {
                                            double percent = Double.valueOf(gradeData.child("percent").getValue().toString());
                                            gradeEntry.minPercent = percent;
                                        }
                                        classInfo.gradeScale.add(gradeEntry);
                                    }
                                }

                                // Same ordering for the grade scale, highest minimum first; the
                                // default letter scale reads 97, 93, 90 and so on down to 0.
                                classInfo.gradeScale.sort(new Comparator<GradeScaleEntry>() {
                                    @Override
                                    public int compare(final GradeScaleEntry lhs, GradeScaleEntry rhs) {
                                        return Double.compare(rhs.minPercent, lhs.minPercent);
                                    }
                                });
                            }
                            globals.classList.add(classInfo);
                        }
                    }
                }

                // The first class of the term is selected even when a different one was saved
                // before, and savedClassId is overwritten with it.
                if(globals.classList.size()>0) {
                    globals.settings.classIndex = 0;
                    prefsEditor.putString("savedClassId", globals.classList.get(0).id);
                    prefsEditor.commit();

                    classNameView.setText(globals.classList.get(0).name);
                    classNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.primaryTextColor));
                    classIcon.setVisibility(View.VISIBLE);

                    extendedFab.setVisibility(View.VISIBLE);

                    loadStudents();
                }
                else{
                    globals.settings.classIndex = -1;
                    classNameView.setText(getString(R.string.add_a_class));
                    classNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.secondaryTextColor));
                    classIcon.setVisibility(View.INVISIBLE);

                    globals.classList = new ArrayList<>();
                    globals.studentList = new ArrayList<>();
                    globals.attendanceList = new ArrayList<>();
                    globals.assignmentList = new ArrayList<>();

                    extendedFab.setVisibility(View.GONE);

                    rebuildListViews();
                    filterStudents(searchBox.getText().toString());
                    updateStudentColors();
                }
            }
        });
    }

    /**
     * Loads the selected class, which must exist at classIndex, hands the snapshot to
     * ClassroomData.loadClassData and then redraws in the usual order.
     */
    public void loadStudents(){

        // Reads the class once: its students, and the attendance and assignments that clearing
        // the class's data walks. Later changes in the database do not refresh the screen.
        database.getReference("users/" + auth.getUid()+ "/classInfo/" + globals.classList.get(globals.settings.classIndex).id).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ClassroomData m = new ClassroomData();

                // The redraw below reads the GlobalVar lists after loadClassData has run on this
                // snapshot.
                m.loadClassData(dataSnapshot);

                rebuildListViews();
                filterStudents(searchBox.getText().toString());
                updateStudentColors();
            }

            // A cancelled read leaves the lists as they were.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes a default grade scale under classList/<classKey>/gradeScale in one updateChildren
     * call. The scale is a comma string of title and percent pairs, with a blank element at each
     * end, chosen by language code. Languages other than es, pt and fr get the letter scale.
     */
    public void addDefaultGradeScale(String classKey){
        String grades = " ,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";

        String currentLanguage = "" + getResources().getConfiguration().locale;
        // A locale string such as "es_MX" is cut to its two-letter language code, "es".
        currentLanguage = currentLanguage.substring(0,2);

        if(currentLanguage.equals("es")){
            grades = " ,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        }
        else if(currentLanguage.equals("pt")){
            grades = " ,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
        }
        else if(currentLanguage.equals("fr")){
            grades = " ,Tr\u00e8s Bien,80,Bien,70,Assez Bien,60,Passable,50,Ajourn\u00e9,0, ";
        }

        // The split gives a blank, then the pairs, then a blank. The default string yields 28
        // elements, so there are (28 - 2) / 2 = 13 pairs. Pair i sits at 1 + 2i and 2 + 2i, so
        // pair 0 is "A+" and 97 and pair 12 is "F" and 0.
        String[] gradesList = grades.split(",");

        DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classList/" + classKey + "/gradeScale");

        Map<String, Object> entry = new HashMap<>();

        for(int i = 0; i < (gradesList.length-2)/2; i++){
            // Each grade gets its own push key, and the map holds slash paths under that key for
            // title and percent.
            String key = ref.push().getKey();
            entry.put(key + "/title", gradesList[1 + 2*i]);
            // Percents are stored as doubles, so 97 is written as 97.0.
            entry.put(key + "/percent", Double.parseDouble(gradesList[2 + 2*i]));
        }

        // A multi-path updateChildren applies all the entries together in one request.
        ref.updateChildren(entry);
    }

    /**
     * Position indexes globals.allStudents, not studentList, so callers must pass a master-list
     * index.
     */
    public void showStudentOptions(int position) {
        View sheetView;
        LayoutInflater layoutInflater = getLayoutInflater();
        sheetView = layoutInflater.inflate(R.layout.bottom_sheet_alert_dialog, null);
        LinearLayout sheetLayout2 = sheetView.findViewById(R.id.sheetLayout2);
        sheetLayout2.setBackgroundColor(ColorHelper.getColor(ManageStudentList.this, R.color.core_background_0));
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(this);
        sheetDialog.setContentView(sheetView);
        sheetDialog.setCanceledOnTouchOutside(true);
        sheetDialog.setCancelable(true);

        TextView sheetTitle = sheetDialog.findViewById(R.id.sheetTitle);
        sheetTitle.setText(getString(R.string.menuOptions));
        sheetTitle.setGravity(Gravity.CENTER);
        sheetTitle.setTextSize(17);

        TextView sheetMessage = sheetDialog.findViewById(R.id.sheetMessage);
        sheetMessage.setVisibility(View.VISIBLE);
        sheetMessage.setGravity(Gravity.CENTER);
        sheetMessage.setText(getString(R.string.selectAanOption));

        LinearLayout sheetLayout11 = sheetDialog.findViewById(R.id.sheetLayout1);
        sheetLayout11.setVisibility(View.VISIBLE);

        TextView sheetBtn1 = sheetDialog.findViewById(R.id.sheetBtn1);
        sheetBtn1.setBackgroundResource(selectableBackground.resourceId);
        // The button text names only the student's last name.
        sheetBtn1.setText(getString(R.string.removeStudent)+ " " + globals.allStudents.get(position).lastName);
        sheetBtn1.setGravity(Gravity.CENTER);
        sheetBtn1.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.red_1));
        // removeStudent deletes the student from every class and from the master list, not only
        // from the current class.
        sheetBtn1.setOnClickListener(v -> {
            removeStudent(position);
            sheetDialog.dismiss();});

        TextView noOption = sheetDialog.findViewById(R.id.noOption);
        noOption.setText(getString(R.string.Cancel));
        noOption.setVisibility(View.VISIBLE);
        noOption.setBackgroundResource(selectableBackground.resourceId);
        noOption.setGravity(Gravity.CENTER);
        noOption.setTypeface(null, Typeface.BOLD);
        noOption.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.orange_1));
        noOption.setOnClickListener(v -> sheetDialog.dismiss());

        sheetDialog.show();
    }

    /**
     * Creates a class in the current semester. OK writes the name, creation time and term under a
     * new push key, adds the default grade scale, appends a ClassInfo, selects it, saves its key
     * and loads its still-empty data.
     */
    public void showAddClassDialog() {
        final EditText editText;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding is derived from spacing, so dialog margins scale with it.
        verticalLayout.setPadding(2 * spacing, spacing, 2 * spacing, spacing);
        final LinearLayout horizontalFieldLayout = new LinearLayout(this);
        editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setWidth((int) (scale * 300));
        editText.setHint(getString(R.string.enterClassName));
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
        horizontalFieldLayout.addView(editText);
        verticalLayout.addView(horizontalFieldLayout);
        builder.setTitle(getString(R.string.newClass));
        builder.setView(verticalLayout);
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String editTextStr = editText.getText().toString();
                editTextStr = editTextStr.replace("\n", "").replace("\r", "");
                classNameView.setText(editTextStr);
                classNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.orange_1));
                classIcon.setVisibility(View.VISIBLE);
                extendedFab.setVisibility(View.VISIBLE);

                //SAVE TO FIREBASE
                DatabaseReference classlistRef = database.getReference("users/" +auth.getUid() + "/classList");
                // One push key names the classList entry, the parent of its grade scale and the
                // ClassInfo id.
                String uniqueID = classlistRef.push().getKey();
                classlistRef.child(uniqueID+"/className").setValue(editText.getText().toString());
                classlistRef.child(uniqueID+"/creationTime").setValue(System.currentTimeMillis()/1000);
                classlistRef.child(uniqueID+"/term").setValue(globals.semesterList.get(globals.settings.semesterIndex).id);

                //ADD DEFAULT GRADE SCALE
                addDefaultGradeScale(uniqueID);

                //UPDATE GLOBAL CLASS LIST
                ClassInfo cinfo = new ClassInfo(uniqueID,editText.getText().toString());
                cinfo.creationTime = System.currentTimeMillis()/1000;
                globals.classList.add(cinfo);
                // The new class is appended last, so its index is size() - 1.
                globals.settings.classIndex = globals.classList.size()-1;

                //save the selected class id to shared preferences
                prefsEditor.putString("savedClassId",uniqueID);
                prefsEditor.commit();
                classListContainer.setVisibility(View.VISIBLE);
                // The read of the new class's classInfo node finds nothing written yet, and its
                // callback redraws the lists after loadClassData.
                loadStudents();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        Dialog mDialog = builder.create();
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialog.show();
    }

    /**
     * Creates a semester and saves it as the selected one. Since a new semester has no classes, it
     * empties the in-memory roster, attendance and class lists and turns the class header into a
     * prompt. No database read follows.
     */
    public void showAddSemesterDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setPadding(2 * spacing, spacing, 2 * spacing, spacing);
        final LinearLayout horizontalFieldLayout = new LinearLayout(this);
        final EditText editText;
        editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setWidth((int) (scale * 300));
        editText.setHint(getString(2131887289));
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
        horizontalFieldLayout.addView(editText);
        verticalLayout.addView(horizontalFieldLayout);
        builder.setTitle(getString(R.string.newSemester));
        builder.setView(verticalLayout);
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String editTextStr = editText.getText().toString();
                editTextStr = editTextStr.replace("\n", "").replace("\r", "");
                semesterNameView.setText(editTextStr);
             //SAVE TO FIREBASE
                DatabaseReference semesterRef = database.getReference("users/" +auth.getUid() + "/settings/semesterList");
                // Semesters are stored under settings/semesterList, apart from the classes.
                String uniqueID = semesterRef.push().getKey();
                semesterRef.child(uniqueID+"/title").setValue(editTextStr);
                // Stored in seconds, like class creation times.
                semesterRef.child(uniqueID+"/creationTime").setValue(System.currentTimeMillis()/1000);
                Semester sinfo = new Semester(uniqueID,editText.getText().toString());
                sinfo.creationTime = System.currentTimeMillis()/1000;
                globals.semesterList.add(sinfo);
                // The new semester is appended last, so its index is size() - 1.
                globals.settings.semesterIndex = globals.semesterList.size()-1;
                prefsEditor.putString("savedSemesterId",uniqueID);
                prefsEditor.commit();
                globals.studentList = new ArrayList<>();
                globals.attendanceList = new ArrayList<>();
                globals.classList = new ArrayList<>();
                semesterNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.orange_1));
                avatarView.setVisibility(View.VISIBLE);
                classNameView.setText(getString(R.string.pressOptionIcon));
                classNameView.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.red_1));
                classIcon.setVisibility(View.INVISIBLE);
                extendedFab.setVisibility(View.GONE);
                rebuildListViews();
                filterStudents(searchBox.getText().toString());
                updateStudentColors();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        Dialog mDialog = builder.create();
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialog.show();
    }

    /**
     * Position indexes globals.studentList for the selected class, unlike showStudentOptions.
     */
    public void showDeleteStudentDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.moveStudent) + " "+globals.studentList.get(position).firstName+" "+globals.studentList.get(position).lastName)
                .setMessage(getString(R.string.unassignStudentMsg))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.moveStudent),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                DatabaseReference ref = database.getReference(
                                        "users/" +auth.getUid() + "/classInfo/"+globals.classList.get(globals.settings.classIndex).id+"/studentList");
                                // Deleting the key removes only the link to this class. The master
                                // record stays, so the student can be added back from the master
                                // list.
                                ref.child(globals.studentList.get(position).id).setValue(null);
                                // Later entries shift down by one. filterStudents re-texts each
                                // roster slot from the list, so each slot now shows the shifted
                                // student and the last slot is no longer attached.
                                globals.studentList.remove(position);
                                rebuildListViews();
                                filterStudents(searchBox.getText().toString());
                                updateStudentColors();
                            }
                        })
                .setNegativeButton(getString(2131886489),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Deletes every master-list student whose key appears in no class's student list, both from
     * the database and from allStudents, then redraws and reports. This is the last step of the
     * loadClassIds chain.
     */
    public void removeUnassignedStudents() {
        List<Integer> unassignedStudentIds = new ArrayList<>();
        //for each student in the master list
        for(int i=0; i<globals.allStudents.size();i++) {
            boolean foundFlag = false;
            //is student id found in any class list
            for(int j=0;j<classStudentIds.size();j++) {
                if (((List) classStudentIds.get(j)).contains(globals.allStudents.get(i).id)) {
                    foundFlag = true;
                }
            }
            // Indexes are collected in ascending order, which the removal loop depends on.
            if (!foundFlag) unassignedStudentIds.add(i);
        }

        //remove from master list
        for(int i=0;i<unassignedStudentIds.size();i++) {
            // Each earlier removal shifts later entries down by one, so the i-th collected index
            // is reduced by i. For example, indexes [2, 5, 6] are removed as 2, then 4, then 4.
            DatabaseReference ref = database.getReference(
                    "users/" + auth.getUid() + "/masterList/" +
                            globals.allStudents.get(unassignedStudentIds.get(i)-i).id);
            // After the database delete, the same adjusted position is removed from allStudents.
            // Integer minus int is an int, so List.remove(int) runs and removes by position, not
            // by value.
            ref.removeValue();
            //Delete from global master list
            globals.allStudents.remove(unassignedStudentIds.get(i)-i);
        }

        rebuildListViews();
        filterStudents(searchBox.getText().toString());
        // The alert appears even when no student was removed.
        showAlert(getString(R.string.msgTitle), getString(R.string.studentsDeleted));
    }

    /**
     * Confirmation sheet for the master-list cleanup. The red button starts loadClassIds and
     * closes the sheet; the cancel option only closes it.
     */
    public void showClassOptionsSheet() {
        //Generate bottom sheet options dialog
        View sheetView;
        LayoutInflater layoutInflater = this.getLayoutInflater();
        sheetView = layoutInflater.inflate(R.layout.bottom_sheet_alert_dialog, null);
        LinearLayout sheetLayout2 = sheetView.findViewById(R.id.sheetLayout2);
        sheetLayout2.setBackgroundColor(ColorHelper.getColor(ManageStudentList.this, R.color.core_background_0));
        BottomSheetDialog sheetDialog = new BottomSheetDialog(this);
        sheetDialog.setContentView(sheetView);
        sheetDialog.setCanceledOnTouchOutside(true);
        sheetDialog.setCancelable(true);

        TextView sheetTitle = sheetDialog.findViewById(R.id.sheetTitle);
        sheetTitle.setText(getString(R.string.reloadFromClassroom));
        sheetTitle.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.aqua_1));
        TextView sheetMessage = sheetDialog.findViewById(R.id.sheetMessage);
        sheetMessage.setVisibility(View.VISIBLE);
        sheetMessage.setText(getString(R.string.recreateListInfo));
        sheetMessage.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.black_1));
        LinearLayout layout1 = sheetDialog.findViewById(R.id.sheetLayout1);
        layout1.setVisibility(View.VISIBLE);

        TextView sheetBtn1 = sheetDialog.findViewById(R.id.sheetBtn1);
        sheetBtn1.setText(getString(R.string.reloadClassroom));
        sheetBtn1.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.red_1));
        sheetBtn1.setOnClickListener(v -> {
            loadClassIds();
            sheetDialog.dismiss();});

        TextView noOption = sheetDialog.findViewById(R.id.noOption);
        noOption.setText(getString(R.string.Cancel));
        noOption.setTextColor(ColorHelper.getColor(ManageStudentList.this, R.color.orange_1));
        noOption.setVisibility(View.VISIBLE);
        noOption.setTypeface(null, Typeface.BOLD);
        noOption.setOnClickListener(v -> sheetDialog.dismiss());
        sheetDialog.show();
    }

    /**
     * One-item popup. The item opens the cleanup sheet only when globals.settings.isConnected is
     * true; otherwise an alert reports that there is no connection.
     */
    public void masterListOptionsPopup(View view) {
        PopupMenu masterListPopup = new PopupMenu(this, view);
        String[] options = new String[]{getString(2131887117)};
        masterListPopup.getMenu().add(0, 0, 0, options[0]);
        masterListPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    if (globals.settings.isConnected) showClassOptionsSheet();
                    else showAlert(getString(R.string.msgTitle), getString(R.string.notConnected));
                }
                return true;
            }
        });
        masterListPopup.show();
    }

    /**
     * Resets the current class. Unlike clearing its data, this removes the whole studentList,
     * attendanceList, assignmentList, seating and studentNotes children and empties the matching
     * lists in memory. The class entry and its settings in classList remain.
     */
    public void showResetClassDialog() {
        AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
        alert1.setCancelable(false);
        alert1.setTitle(getString(R.string.clearClass));
        alert1.setMessage(getString(R.string.clearClassDataMessage));
        alert1.setPositiveButton(getString(R.string.Clear), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatabaseReference dref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id);
                dref.child("studentList").removeValue();
                dref.child("attendanceList").removeValue();
                dref.child("assignmentList").removeValue();
                dref.child("seating").removeValue();
                dref.child("studentNotes").removeValue();
                globals.studentList = new ArrayList<>();
                globals.attendanceList = new ArrayList<>();
                globals.assignmentList = new ArrayList<>();
                globals.studentNotesList = new ArrayList<>();
                // String.format puts the class name into the message's placeholder.
                showAlert(getString(R.string.msgTitle), String.format(getResources().getString(R.string.classDataCleared), globals.classList.get(globals.settings.classIndex).name));
                rebuildListViews();
                filterStudents(searchBox.getText().toString());
            }});

        alert1.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        } );
        AlertDialog alert11 = alert1.create();
        alert11.show();
    }

    /**
     * Leaves edit mode. It clears the flag, makes the overlay container transparent and no longer
     * clickable so touches reach the content below, and builds any missing rows. It does not
     * re-attach rows, so callers that changed a list still call filterStudents.
     */
    public void exitSelectionMode() {
        editMode = false;
        listContainer.setClickable(false);
        listContainer.setBackgroundColor(Color.TRANSPARENT);
        rebuildListViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets the content draw behind the system bars; the inset listener on the toolbar later
        // moves the toolbar below the status bar.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        // Both are shared instances. Every database path built later uses auth.getUid() as the
        // user key.
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();

        // Builds a non-cancelable dialog from a layout resource and keeps it in the dialog field;
        // it is not shown here.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setCancelable(false);
        builder1.setView(2131492920);
        dialog = builder1.create();

        //Resolve the ripple background used by tappable views
        selectableBackground = new TypedValue();
        // With resolveRefs true, the theme attribute resolves to a drawable id in resourceId,
        // which the tappable views use as their background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        // Loaded once and reused. fade_dim plays on the mode bar and fade_out on the Play services
        // layout when selection mode starts.
        expandAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_undim);
        collapseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_dim);
        fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        // Initialize credentials.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(scopes)).setBackOff(new ExponentialBackOff());
        // A second credential with only the Drive app-data scope, kept apart from the Classroom
        // one so each service uses its own grant.
        driveCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive.appdata"})).setBackOff(new ExponentialBackOff());

        //Pull extras sent from the last activity
        deviceType = getIntent().getExtras().getString("deviceType");
        // Precondition: the launching intent must carry extras holding "deviceType" and "market".
        // deviceType is dereferenced straight away, and market is compared in click handlers
        // and below.
        market = getIntent().getExtras().getString("market");

        //This will enable a portrait lock if the device is NOT a tablet
        if (!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        scale = getResources().getDisplayMetrics().density;
        // 5 dp in pixels, truncated: 15 px at scale 3 and 13 px at scale 2.625.
        spacing = (int) (5 * scale); //The standard spacing will be 5dp

        //Get the screen size
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Width in dp, for example 1080 px / 3 = 360 dp. The layout choices below branch on this
        // value.
        screenWidthDp = (int) (size.x / scale);

        //Set up linear layout structure
        ViewGroup screenLayout = new FrameLayout(this); //This is the background layer of the activity
        // The base layer that holds the toolbar and content; listContainer is laid over it in the
        // FrameLayout.
        emptyStateLayout = new LinearLayout(this);
        emptyStateLayout.setOrientation(LinearLayout.VERTICAL);
        emptyStateLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099747));
        emptyStateLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout backgroundLayout = new LinearLayout(this);
        backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        backgroundLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        backgroundLayout.setPadding(spacing, spacing*2, spacing, spacing);
        backgroundLayout.setClipToPadding(false);

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER);

        //Set up the header button that leads to Google Classroom
        classListContainer = new LinearLayout(this);
        classListContainer.setGravity(Gravity.CENTER_VERTICAL);
        classListContainer.setOrientation(LinearLayout.HORIZONTAL);
        classListContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (250 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
        classListContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the Classroom screen when licensed and signed in, the Google services
                // settings when licensed but not signed in, and an alert otherwise.
                if (isListReady(ManageStudentList.this)) {
                    if (credential.getSelectedAccountName() != null) {
                        Intent intent = new Intent(ManageStudentList.this, ManageClassroom.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ManageStudentList.this, SettingsGoogleServices.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    }
                } else {
                    showAlert(getString(2131886129), getString(2131887796));
                }
            }
        });

        //Icon and label of the header button
        ImageView headerIconView = new ImageView(this);
        headerIconView.setPadding(spacing, spacing, spacing, spacing);
        headerIconView.setImageDrawable(getDrawable(2131230923));
        TextView headerLabelView = new TextView(this);
        headerLabelView.setText(getString(2131886804));
        headerLabelView.setPadding(spacing, spacing, spacing, spacing);
        headerLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerLabelView.setTextColor(ContextCompat.getColor(this, 2131099760));
        classListContainer.addView(headerIconView);
        classListContainer.addView(headerLabelView);
        headerLayout.addView(classListContainer);

        // Widths of 450 dp or more all give 16, so only screens under 450 dp use 14.
        if (screenWidthDp < 450) {
            densityIndex = 14;
        } else if (screenWidthDp < 700) {
            densityIndex = 16;
        } else {
            densityIndex = 16;
        }

        //Set up a linear layout as a search box and fill it with content
        int preWidth;
        // Target width for the search row: half the screen under 450 dp, two fifths under 900 dp,
        // and a quarter above that. At 1080 px and 360 dp this gives 540 px.
        if (screenWidthDp < 450) {
            preWidth = (int) (screenWidth / 2);
        } else if (screenWidthDp < 900) {
            preWidth = (int) (screenWidth * 2 / 5);
        } else {
            preWidth = (int) (screenWidth / 4);
        }

        final LinearLayout searchBoxLayout = new LinearLayout(this);
        searchBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchBoxLayout.setGravity(Gravity.CENTER);
        searchBoxLayout.setBackgroundResource(2131231119);
        searchBoxLayout.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099756), PorterDuff.Mode.MULTIPLY);
        searchBoxLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //Set up a magnifying glass button as an image
        ImageView searchGlass = new ImageView(this);
        searchGlass.setPadding(spacing, spacing, spacing, spacing); //Pad this with a decent amount of space
        searchGlass.setImageDrawable(getDrawable(2131231104));
        searchGlass.setColorFilter(ContextCompat.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);

        final ImageView searchClearButton = new ImageView(this);
        searchClearButton.setPadding(spacing, spacing, spacing, spacing); //Pad this with a decent amount of space
        searchClearButton.setImageDrawable(getDrawable(2131231051));
        searchClearButton.setColorFilter(ContextCompat.getColor(this, 2131099768), PorterDuff.Mode.MULTIPLY);
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing the text fires the watcher, which refilters the list and hides this
                // button.
                searchBox.setText("");
            }
        });

        //Set up the search box itself
        searchBox = new EditText(this);
        searchBox.setBackgroundResource(android.R.color.transparent);
        searchBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchBox.setHint(getString(2131887197));
        // Room is left for the magnifier and clear icons with their padding. With preWidth 540 and
        // spacing 13, the width is 540 - 208 = 332 px.
        searchBox.setWidth((int) (preWidth - (16*spacing)));
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters the master list, and the clear button is visible only while
                // there is text.
                filterStudents(searchBox.getText().toString().toLowerCase(Locale.getDefault()));
                if (s.length() > 0) searchClearButton.setVisibility(View.VISIBLE);
                else searchClearButton.setVisibility(View.INVISIBLE);
            }
        });

        //Add the elements to the search box
        searchBoxLayout.addView(searchGlass);
        searchBoxLayout.addView(searchBox);
        searchBoxLayout.addView(searchClearButton);
        // Hidden at start because the box starts empty.
        searchClearButton.setVisibility(View.INVISIBLE);

        LinearLayout bodyRow = new LinearLayout(this);
        bodyRow.setOrientation(LinearLayout.HORIZONTAL);
        bodyRow.setPadding(spacing, spacing*2, 0, spacing*2);
        bodyRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyRow.setGravity(Gravity.CENTER_HORIZONTAL);

        // Screens 600 dp or wider get a rounded card background with elevation around both
        // columns.
        if (screenWidthDp >= 600) {
            bodyRow.setBackgroundResource(2131231119);
            bodyRow.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            bodyRow.setElevation(5);
        }

        LinearLayout cellLayout = new LinearLayout(this);
        cellLayout.setOrientation(LinearLayout.VERTICAL);
        cellLayout.setPadding(0, 0, spacing, 0);

        //Add a title to the scrollview in a cell
        LinearLayout semesterAboveMasterList = new LinearLayout(this);
        semesterAboveMasterList.setOrientation(LinearLayout.HORIZONTAL);
        semesterAboveMasterList.setGravity(Gravity.CENTER);

        LinearLayout allStudentsLayout = new LinearLayout(this);
        allStudentsLayout.setOrientation(LinearLayout.VERTICAL);
        allStudentsLayout.setGravity(Gravity.CENTER);
        allStudentsLayout.setBackgroundResource(2131231020);

        TextView nameView = new TextView(this);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine(false);
        nameView.setMaxLines(2);
        nameView.setText(String.format(getResources().getString(2131887561)));
        nameView.setTextColor(ContextCompat.getColor(this, 2131099767));
        ImageView semesterAboveMasterListShowMoreButton = new ImageView(this);
        semesterAboveMasterListShowMoreButton.setPadding(spacing, spacing, spacing, spacing); //Pad this with a decent amount of space
        semesterAboveMasterListShowMoreButton.setClickable(true);
        semesterAboveMasterListShowMoreButton.setBackgroundResource(selectableBackground.resourceId);
        semesterAboveMasterListShowMoreButton.setImageDrawable(getDrawable(2131231088));
        semesterAboveMasterListShowMoreButton.setColorFilter(ContextCompat.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        semesterAboveMasterListShowMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                masterListOptionsPopup(semesterAboveMasterListShowMoreButton);
            }
        });
        semesterAboveMasterList.addView(nameView);
        semesterAboveMasterList.addView(semesterAboveMasterListShowMoreButton);

        masterListSubtitle = new TextView(this);
        masterListSubtitle.setGravity(Gravity.CENTER);
        masterListSubtitle.setPadding(spacing, spacing, spacing, spacing);
        masterListSubtitle.setTextColor(ContextCompat.getColor(this, 2131099768));
        masterListSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        allStudentsLayout.addView(semesterAboveMasterList);
        allStudentsLayout.addView(masterListSubtitle);

        //Set up a scrollview based on the type of device that is active
        final ScrollView allStdsScrollView = new ScrollView(this);
        // On devices that report this system feature the scroll bar is hidden; the same is done
        // for the roster's scroll view.
        if (this.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) allStdsScrollView.setVerticalScrollBarEnabled(false);

        masterListContainer = new LinearLayout(this);
        masterListContainer.setOrientation(LinearLayout.VERTICAL);
        masterListContainer.setPadding(0, spacing*2, 0, spacing);

        allStdsScrollView.addView(masterListContainer);

        TextView allStudentsSpace11 = new TextView(this);
        allStudentsSpace11.setHeight((int) (spacing*10));

        //Add content to the layouts
        cellLayout.addView(searchBoxLayout);
        cellLayout.addView(allStudentsSpace11);
        cellLayout.addView(allStudentsLayout);
        cellLayout.addView(allStdsScrollView);

        //Make a cell for the class data
        LinearLayout cellLayout2 = new LinearLayout(this);
        cellLayout2.setOrientation(LinearLayout.VERTICAL);
        cellLayout2.setPadding(spacing, 0, spacing*2, 0);

        LinearLayout allStudentsSpace2 = new LinearLayout(this);
        allStudentsSpace2.setOrientation(LinearLayout.HORIZONTAL);
        allStudentsSpace2.setGravity(Gravity.CENTER_VERTICAL);
        allStudentsSpace2.setPadding(0, 0, 0, 0);
        allStudentsSpace2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //Set up the button that will create a new class
        MaterialButton addNewClassButton = new MaterialButton(this);
        addNewClassButton.setText(getString(2131886109));
        addNewClassButton.setTextColor(Color.WHITE);
        addNewClassButton.setBackgroundColor(ContextCompat.getColor(this, 2131099760));
        addNewClassButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addNewClassButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showNewClassPopup(addNewClassButton);
            }
        });

        semesterNameView = new TextView(this);
        semesterNameView.setGravity(Gravity.CENTER_VERTICAL);
        semesterNameView.setSingleLine(true);
        // Set only when semesters exist, since the index is read straight from settings. onStart
        // sets the text again in either case.
        if (GlobalVar.semesterList.size() > 0) {
            semesterNameView.setText(GlobalVar.semesterList.get(GlobalVar.settings.semesterIndex).title);
        }
        semesterNameView.setPadding(spacing, spacing*2, spacing, spacing*5/2);
        semesterNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        semesterNameView.setBackgroundResource(selectableBackground.resourceId);
        semesterNameView.setTextColor(ContextCompat.getColor(this, 2131099760));
        semesterNameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSemesterList(semesterNameView);
            }
        });

        avatarView = new ImageView(this);
        avatarView.setPadding(spacing, spacing, spacing, spacing); //Pad this with a decent amount of space
        avatarView.setClickable(true);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarView.setBackgroundResource(selectableBackground.resourceId);
        avatarView.setImageDrawable(getDrawable(2131231088));
        avatarView.setColorFilter(ContextCompat.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                semesterMorePopup(avatarView);
            }
        });

        allStudentsSpace2.addView(semesterNameView);
        allStudentsSpace2.addView(avatarView);

        LinearLayout allStudentsSpace3 = new LinearLayout(this);
        allStudentsSpace3.setOrientation(LinearLayout.HORIZONTAL);
        allStudentsSpace3.setGravity(Gravity.CENTER_VERTICAL);

        //Set up a horizontal layer for the class name and its menu button
        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classNameView.setGravity(Gravity.CENTER_VERTICAL);
        classNameView.setSingleLine(true);
        classNameView.setPadding(spacing*3, spacing*2, spacing, spacing*3/2);
        classNameView.setTextColor(ContextCompat.getColor(this, 2131099760));
        classNameView.setClickable(true);
        classNameView.setBackgroundResource(selectableBackground.resourceId);
        classNameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showClassList(classNameView);
            }
        });

        classIcon = new ImageView(this);
        classIcon.setPadding(spacing, spacing, spacing, spacing); //Pad this with a decent amount of space
        classIcon.setClickable(true);
        classIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        classIcon.setBackgroundResource(selectableBackground.resourceId);
        classIcon.setImageDrawable(getDrawable(2131231088));
        classIcon.setColorFilter(ContextCompat.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        classIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                classMorePopup(classIcon);
            }
        });

        allStudentsSpace3.addView(classNameView);
        allStudentsSpace3.addView(classIcon);

        // Under 650 dp each header is half the screen minus 60 dp, which is 540 - 180 = 360 px at
        // 1080 px and scale 3. Wider screens use a fixed 230 dp.
        if (screenWidthDp < 650) {
            nameView.setMinWidth((int) (screenWidth / 2 - 60 * scale));
            semesterNameView.setMinWidth((int) (screenWidth / 2 - 60 * scale));
            semesterNameView.setMaxWidth((int) (screenWidth / 2 - 60 * scale));
            classNameView.setMinWidth((int) (screenWidth / 2 - 60 * scale));
            classNameView.setMaxWidth((int) (screenWidth / 2 - 60 * scale));
        } else {
            nameView.setMinWidth((int) (230 * scale));
            semesterNameView.setMinWidth((int) (230 * scale));
            semesterNameView.setMaxWidth((int) (230 * scale));
            classNameView.setMinWidth((int) (230 * scale));
            classNameView.setMaxWidth((int) (230 * scale));
        }

        classCountLabel = new TextView(this);
        classCountLabel.setGravity(Gravity.CENTER);
        classCountLabel.setPadding(spacing, 0, spacing, spacing);
        classCountLabel.setTextColor(ContextCompat.getColor(this, 2131099768));
        classCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        cellLayout2.addView(addNewClassButton);
        cellLayout2.addView(allStudentsSpace2);

        LinearLayout classTitleAndCount = new LinearLayout(this);
        classTitleAndCount.setOrientation(LinearLayout.VERTICAL);
        classTitleAndCount.setGravity(Gravity.CENTER);
        classTitleAndCount.setBackgroundResource(2131231020);
        classTitleAndCount.addView(allStudentsSpace3);
        classTitleAndCount.addView(classCountLabel);
        cellLayout2.addView(classTitleAndCount);

        final ScrollView scrollViewSES = new ScrollView(this);
        if (this.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            scrollViewSES.setVerticalScrollBarEnabled(false);
        }
        classListContainer2 = new LinearLayout(this);
        classListContainer2.setOrientation(LinearLayout.VERTICAL);
        // Under 650 dp the roster gets twelve spacings (60 dp) of bottom padding; wider screens
        // get none.
        if (screenWidthDp < 650) {
            classListContainer2.setPadding(0, spacing*2, 0, spacing*12);
        } else {
            classListContainer2.setPadding(0, spacing*2, 0, 0);
        }

        scrollViewSES.addView(classListContainer2);
        cellLayout2.addView(scrollViewSES);

        View allStudentsLayoutVerticalSpacer = new LinearLayout(this);
        allStudentsLayoutVerticalSpacer.setBackgroundColor(ContextCompat.getColor(this, 2131099743));
        // A 1 px wide divider between the two columns.
        allStudentsLayoutVerticalSpacer.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        bodyRow.addView(cellLayout);
        bodyRow.addView(allStudentsLayoutVerticalSpacer);
        bodyRow.addView(cellLayout2);

        //Title text view
        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setText(getString(2131886942));
        titleView.setPadding(spacing,spacing,spacing, spacing);

        //Enable a toolbar/action bar/menu bar at the top of the activity
        Toolbar toolbar = new Toolbar(this);
        // The toolbar built in code replaces the default action bar, so the options menu and the
        // home arrow appear on it.
        setSupportActionBar(toolbar); //Replaces the default action bar with the toolbar
        toolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099747));
        toolbar.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Keep the toolbar below the system bars
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());

            Log.e("TAP4", "" + systemInsets.top);
            Log.e("TAP4", "" + windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Only the status-bar inset is applied, as a top margin. Returning CONSUMED keeps the
            // insets from being passed on to child views.
            mlp.topMargin = systemInsets.top;
            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });

        emptyStateLayout.addView(toolbar);

        //Put the built items on the screen
        if (isHeaderEnabled()) {
            // The Classroom button is added only when Play services are available.
            backgroundLayout.addView(headerLayout);
        }
        TextView spaceyber = new TextView(this);
        spaceyber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        spaceyber.setText(" ");
        backgroundLayout.addView(spaceyber);
        backgroundLayout.addView(bodyRow);

        headerRow = new LinearLayout(this);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Screens wider than 720 dp get more end padding for the floating rows.
        if (screenWidthDp > 720) {
            headerRow.setPadding(spacing, spacing, spacing*5, spacing*6);
        } else {
            headerRow.setPadding(spacing, spacing, spacing*3, spacing*6);
        }
        headerRow.setClipChildren(false);
        headerRow.setClipToPadding(false);

        extendedFab = new ExtendedFloatingActionButton(this);
        Drawable fabIcon = getDrawable(2131231035);
        fabIcon.setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        extendedFab.setTextColor(Color.WHITE);
        extendedFab.setIcon(fabIcon);
        extendedFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099744)));
        extendedFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The add-students menu (new student, spreadsheet, Classroom) is blocked only when
                // all three hold: no pro access, no subscription, and a negative trial count. With
                // daysLeft 0 the menu still opens; at -1 the prompt shows.
                if (!globals.hasExtendedSubscription() && !globals.isPremium() && GlobalVar.daysLeft < 0) showSubscriptionPrompt(getString(2131886614));
                else showOptionsMenu();
            }
        });

        emptyStateRow = new TextView(this);
        emptyStateRow.setText(getString(2131886905));
        emptyStateRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emptyStateRow.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        emptyStateRow.setTextColor(ContextCompat.getColor(this, 2131099767));
        emptyStateRow.setPadding(spacing, spacing, spacing, spacing);
        // The master list's own empty row: a view can have one parent, and emptyStateRow sits in the header.
        emptyRow = new TextView(this);
        emptyRow.setText(getString(2131886905));
        emptyRow.setPadding(spacing, spacing, spacing, spacing);

        // Tapping anywhere in the header row opens the new-student editor, just like the menu's
        // first item.
        headerRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openNewStudentEditor();
            }
        });
        TextView newStudentSpacer = new TextView(this);
        newStudentSpacer.setText("");
        newStudentSpacer.setPadding(0,0,spacing*5,0);
        headerRow.addView(emptyStateRow);
        headerRow.addView(newStudentSpacer);
        headerRow.addView(extendedFab);

        LinearLayout emptyStateChoiceList = new LinearLayout(this);
        emptyStateChoiceList.setOrientation(LinearLayout.HORIZONTAL);
        emptyStateChoiceList.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        emptyStateChoiceList.addView(headerRow);
        Drawable addIcon = getDrawable(2131231075);
        addIcon.setColorFilter(ContextCompat.getColor(this, 2131099768), PorterDuff.Mode.MULTIPLY);

        footerRow = new LinearLayout(this);
        footerRow.setOrientation(LinearLayout.HORIZONTAL);
        footerRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidthDp > 720) {
            footerRow.setPadding(spacing, spacing, spacing*6, spacing*4);
        } else {
            footerRow.setPadding(spacing, 0, spacing*9/2, spacing*4);
        }
        footerRow.setClipToPadding(false);
        footerRow.setClipChildren(false);

        footerRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Selection mode is closed before any import starts.
                exitSelectionMode();
                if (isListReady(ManageStudentList.this)) {
                    if (credential.getSelectedAccountName() != null) {
                        // Precondition: GlobalVar.classList must hold an entry at
                        // selection.classIndex when this row is tapped. An empty courseId means
                        // the class has no linked course, so the roster is only loaded. Otherwise
                        // pendingStudents is reset to 0 before the sync task starts.
                        if (GlobalVar.classList.get(GlobalVar.settings.classIndex).classroomId.equals("")) {
                            listMode = "students";
                            new CourseLoadTask().execute("hi", null, null);
                        } else {
                            listMode = "students";
                            pendingStudents = 0;
                            new StudentLoadTask().execute("hi", null, null);
                        }
                    } else {
                        Intent intent = new Intent(ManageStudentList.this, SettingsGoogleServices.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    }
                } else {
                    showAlert(getString(2131886129), getString(2131887796));
                }
            }
        });

        footerRowContainer = new LinearLayout(this);
        footerRowContainer.setOrientation(LinearLayout.HORIZONTAL);
        footerRowContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        footerRowContainer.addView(footerRow);

        addButton = new FloatingActionButton(this);
        addButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099746)));
        addButton.setImageDrawable(addIcon);
        addButton.setSize(FloatingActionButton.SIZE_MINI);
        addButton.setClickable(false);

        //Put a place in the footer to go with the button
        subtitleView = new TextView(this);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        subtitleView.setTextColor(ContextCompat.getColor(this, 2131099768));
        subtitleView.setText(getString(2131886715));
        subtitleView.setMaxWidth((int) (screenWidth * 2 / 3));
        subtitleView.setPadding(spacing, spacing, spacing, spacing);

        TextView classroomSpacer = new TextView(this);
        classroomSpacer.setText("");
        classroomSpacer.setPadding(0, 0, spacing *6, 0);

        footerRow.addView(subtitleView);
        footerRow.addView(classroomSpacer);
        footerRow.addView(addButton);

        bottomRow = new LinearLayout(this);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidthDp > 720) {
            bottomRow.setPadding(spacing, spacing, spacing*6, spacing*4);
        } else {
            bottomRow.setPadding(spacing, 0, spacing*9/2, spacing*4);
        }
        bottomRow.setClipToPadding(false);
        bottomRow.setClipChildren(false);
        bottomRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exitSelectionMode();

                boolean zohoFound;
                try {
                    getPackageManager().getApplicationInfo("com.zoho.sheet.android", 0);
                    zohoFound = true;
                } catch (PackageManager.NameNotFoundException e) {
                    zohoFound = false;
                }

                // Same package probe and market test as the spreadsheet item of showOptionsMenu.
                // Without the package, that market gets the dialog instead of the import screen.
                if (market.equals("Amazon") && !zohoFound) showAmazonDialog();
                else {
                    //Open the spreadsheet import activity
                    Intent intent = new Intent(ManageStudentList.this, ImportCSVView.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);
                    intent.putExtra("fromAnotherApp", false);
                    intent.putExtra("otherAppData", "");
                    startActivity(intent);
                }
            }
        });

        bottomRowContainer = new LinearLayout(this);
        bottomRowContainer.setOrientation(LinearLayout.HORIZONTAL);
        bottomRowContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        bottomRowContainer.addView(bottomRow);

        fab = new FloatingActionButton(this);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099746)));
        fab.setImageDrawable(addIcon);
        fab.setSize(FloatingActionButton.SIZE_MINI);
        fab.setClickable(false);

        //Put a place in the footer to go with the button
        countView = new TextView(this);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        countView.setTextColor(ContextCompat.getColor(this, 2131099768));
        // The caption depends on market; any other value leaves it empty.
        if ((market.equals("Google")) || (market.equals("SS"))) {
            countView.setText(getString(2131886716));
        } else if (market.equals("Amazon")) {
            countView.setText(getString(2131887468));
        }
        countView.setMaxWidth((int) (screenWidth * 2 / 3));
        countView.setPadding(spacing, spacing, spacing, spacing);

        TextView importSpacer = new TextView(this);
        importSpacer.setText("");
        importSpacer.setPadding(0, 0, spacing * 6, 0);

        bottomRow.addView(countView);
        bottomRow.addView(importSpacer);
        bottomRow.addView(fab);

        //Put in a layout to hold the new menu items AND the normal footer
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        listContainer.setClipToPadding(false);
        listContainer.setClipChildren(false);
        listContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Acts only in edit mode, and turns it off.
                if (editMode) {
                    editMode = false;
                    exitSelectionMode();
                }
            }
        });
        // Set after the listener, because setOnClickListener makes a view clickable. As a
        // non-clickable view it lets touches pass to the layer below.
        listContainer.setClickable(false);

        listContainer.addView(footerRowContainer);
        listContainer.addView(bottomRowContainer);
        listContainer.addView(emptyStateChoiceList);

        // Both import rows and the empty-state label start hidden.
        footerRowContainer.setVisibility(View.INVISIBLE);
        bottomRowContainer.setVisibility(View.INVISIBLE);
        emptyStateRow.setVisibility(View.GONE);

        //Assemble each layer into the final layout
        emptyStateLayout.addView(backgroundLayout);

        screenLayout.addView(emptyStateLayout);
        // Added second, so listContainer is drawn above the content in the FrameLayout.
        screenLayout.addView(listContainer);

        // Rows are built and filtered from whatever GlobalVar already holds; onCreate itself reads
        // nothing from the database.
        refreshLists();

        //Finally, show the full set of layers
        setContentView(screenLayout);

        // Keeps the keyboard closed when the screen opens, even though the search box can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.student_list, menu);
        return true;
    }

    /**
     * Home closes the screen. The help action opens the overlay when isDirty is false and hides it
     * otherwise. super.onOptionsItemSelected runs for every item after this handling.
     */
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

                    isDirty = false;
                }

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        android.view.MenuItem appGenerateTutorial = menu.findItem(R.id.appGenerateTutorial);
        // Hidden on every prepare, so the item never shows on this screen.
        appGenerateTutorial.setVisible(false);

        // color the help action
        menu.findItem(R.id.action_help).getIcon().setColorFilter(ContextCompat.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Nothing is saved in the bundle, so restoring only redraws the lists from GlobalVar when a
     * bundle is passed.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {

            rebuildListViews();
            filterStudents(searchBox.getText().toString());
            updateStudentColors();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

    }


    /**
     * Runs on each return to the screen. It sets up the Classroom and Drive clients from the last
     * signed-in account, shows the help overlay once, refreshes the semester and class headers
     * from GlobalVar, and redraws the lists. No database read happens here.
     */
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

            // All eight scopes must be granted; if any one is missing, the Classroom client is
            // left unset.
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
                        .setRootUrl(GlobalVar.googleRootUrl(Classroom.DEFAULT_ROOT_URL))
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
                        .setRootUrl(GlobalVar.googleRootUrl(Drive.DEFAULT_ROOT_URL))
                        .setApplicationName(getString(R.string.app_name))
                        .build();
            }
        }


        // The overlay is shown once; the flag is cleared and committed right away.
        if (prefs.getBoolean("addStudentsToClassTips", true)) {

            showHelpOverlay();

            // mark help shown
            prefsEditor.putBoolean("addStudentsToClassTips", false);
            prefsEditor.commit();
        }


        // if semesters exist
        if (GlobalVar.semesterList.size() > 0) {
            semesterNameView.setText(GlobalVar.semesterList.get(GlobalVar.settings.semesterIndex).title);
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
            // When the list is not empty, classIndex must point into it.
            classNameView.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.std_4));
            classIcon.setVisibility(View.VISIBLE);
            extendedFab.setVisibility(View.VISIBLE);
        }
        else {
            classNameView.setText(getString(R.string.text_add_class));
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.std_2));
            classIcon.setVisibility(View.INVISIBLE);
            extendedFab.setVisibility(View.GONE);
        }

        // rebuild and filter lists
        rebuildListViews();
        filterStudents(searchBox.getText().toString());
        updateStudentColors();
    }

    // display the class list in a pop up menu
    public void showClassList(View v) {

        // Class popup whose item ids equal classList indexes, so the picked id becomes classIndex
        // directly. The choice is saved and its students are loaded.
        PopupMenu popup = new PopupMenu(this, v);

        for (int i=0; i < globals.classList.size(); i++) {

            popup.getMenu().add(Menu.NONE, i, Menu.NONE, globals.classList.get(i).name);
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // update current class
                globals.settings.classIndex = item.getItemId();

                prefsEditor.putString("savedClassId", globals.classList.get(item.getItemId()).id);
                prefsEditor.commit();

                // update title
                classNameView.setText(globals.classList.get(item.getItemId()).name);

                // load the students of the selected class
                loadStudents();

                return true;
            }
        });
        popup.show();
    }

    /**
     * Rename or delete the current semester; the delete item is tinted with a colour span.
     */
    public void semesterMorePopup(View v) {

        PopupMenu popup = new PopupMenu(this, v);

        String[] menuItems = {getString(R.string.text_edit_term), getString(R.string.text_delete)};


        for (int i=0; i < menuItems.length; i++) {

            popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }

        // color the 'delete' item
        SpannableString s = new SpannableString(menuItems[1]);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.std_2)), 0, s.length(), 0);
        popup.getMenu().getItem(1).setTitle(s);


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) showEditSemesterTitleDialog();
                if (item.getItemId() == 1) deleteSemester();

                return true;
            }
        });
        popup.show();

    }

    /**
     * Shows the courses CourseLoadTask found. In "class" mode a pick creates a new class linked to
     * the course; otherwise it links the current class. In both cases categories are copied into a
     * class that has none, and a roster sync follows.
     */
    public void showClassPicker() {

        if (courseOptions.isEmpty()) {
            showAlert(getString(R.string.alert_no_classes), getString(R.string.text_error_no_classrooms));
            return;
        }

        // initialize string array
        final String[] itemArray = new String[courseOptions.size()];

        // get class names to display in array
        for (int i=0; i < courseOptions.size(); i++) {

            // courseOptions is treated as a list of ClassInfo here. Anything else in it fails this
            // cast.
            itemArray[i] = ((ClassInfo)courseOptions.get(i)).name;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_select_class));
        builder.setItems(itemArray, new DialogInterface.OnClickListener() {
            // item is the picked position in courseOptions and is also kept in pendingStudents.
            // The sync started at the end reads classIndex, which in "class" mode has by then
            // moved to the new class.
            public void onClick(DialogInterface dialog, final int item) {

                // set the pending classroom
                pendingStudents = item;

                // if in class list mode
                if (listMode.equals("class")) {

                    // update title
                    classNameView.setText(((ClassInfo) courseOptions.get(pendingStudents)).name);
                    classNameView.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.std_4));
                    classIcon.setVisibility(View.VISIBLE);
                    extendedFab.setVisibility(View.VISIBLE);

                    // create the class on Firebase
                    DatabaseReference ref2 = database.getReference("users/" + auth.getUid() + "/classList");

                    // create key and save it
                    String classKey = ref2.push().getKey();

                    // The new class entry gets the course's name and classroomId, a creation time
                    // in seconds and the current term.
                    ref2.child(classKey + "/className").setValue(((ClassInfo) courseOptions.get(pendingStudents)).name);

                    ref2.child(classKey + "/classroomId").setValue(((ClassInfo) courseOptions.get(pendingStudents)).classroomId);

                    ref2.child(classKey + "/creationTime").setValue(System.currentTimeMillis() / 1000);
                    ref2.child(classKey + "/term").setValue(globals.semesterList.get(globals.settings.semesterIndex).id);

                    addDefaultGradeScale(classKey);


                    // update globals
                    ClassInfo c = new ClassInfo(classKey, ((ClassInfo) courseOptions.get(pendingStudents)).name);
                    c.creationTime = System.currentTimeMillis() / 1000;
                    c.classroomId = ((ClassInfo) courseOptions.get(pendingStudents)).classroomId;

                    globals.classList.add(c);

                    // update the pointer to the current class
                    globals.settings.classIndex = globals.classList.size() - 1;


                    prefsEditor.putString("savedClassId", classKey);
                    prefsEditor.commit();

                    // reset the student data of the new class
                    globals.studentList = new ArrayList<>();
                    globals.attendanceList = new ArrayList<>();
                    globals.assignmentList = new ArrayList<>();
                }

                // otherwise link the current class to the selected classroom
                else {

                    // set new pending classroom id
                    globals.classList.get(globals.settings.classIndex).classroomId = ((ClassInfo) courseOptions.get(item)).classroomId;

                    // update Firebase
                    database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id + "/classroomId/")
                            .setValue(((ClassInfo) courseOptions.get(item)).classroomId);
                }

                // if the selected classroom has categories and the current class has none
                if (globals.classList.get(globals.settings.classIndex).categories.size() == 0 && ((ClassInfo) courseOptions.get(item)).categories.size() > 0) {

                    // Categories come from Classroom only when the class has none, so linking
                    // again does not add a second set.
                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id);

                    // set category & weighting enabled booleans if needed
                    if (((ClassInfo) courseOptions.get(item)).categoryEnabled == true) ref.child("categoryEnabled").setValue(true);
                    if (((ClassInfo) courseOptions.get(item)).weightingEnabled == true) ref.child("weightingEnabled").setValue(true);

                    // for each of the categories
                    for (int j = 0; j < ((ClassInfo) courseOptions.get(item)).categories.size(); j++) {

                        DatabaseReference ref2 = database.getReference("users/" + auth.getUid() + "/classList");

                        // The category as read from the course in CourseLoadTask.
                        Category sourceCategory = ((ClassInfo) courseOptions.get(item)).categories.get(j);

                        // push the category to Firebase and save the key
                        String categoryKey = ref2.child(globals.classList.get(globals.settings.classIndex).id + "/categories").push().getKey();

                        // add the data
                        ref2.child(globals.classList.get(globals.settings.classIndex).id + "/categories/" + categoryKey + "/title")
                                .setValue(sourceCategory.name);

                        // save the weighting if it's set
                        if (sourceCategory.weight.doubleValue() != -1.0) {

                            // A weight of -1.0 is not written, so on reload that category has no
                            // weighting child.
                            ref2.child(globals.classList.get(globals.settings.classIndex).id + "/categories/" + categoryKey + "/weighting")
                                    .setValue(sourceCategory.weight);
                        }

                        // create local object
                        Category newCategory = new Category(categoryKey, sourceCategory.name);
                        // The local copy keeps the weight as it is, -1.0 included.
                        newCategory.weight = sourceCategory.weight;
                        globals.classList.get(globals.settings.classIndex).categories.add(newCategory);
                    }
                }

                // sync students
                new StudentLoadTask().execute(new String[]{"hi", null, null});
            }
        });
        builder.show();
    }

    /**
     * One-button message dialog used throughout this screen; it must be called on the UI thread.
     */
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

    /**
     * Posts to the UI thread because CourseLoadTask calls this from its background method. 1002 is
     * the request code the error dialog reports back with.
     */
    public void showPlayServicesError(final int errorCode) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                        ManageStudentList.this,
                        1002);
                dialog.show();
            }
        });
    }

    /**
     * Two-button prompt. Subscribe opens the subscription screen with the display extras and
     * market; OK only closes the prompt.
     */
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
                        s.putExtra("market", market);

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

    /**
     * Creation menu whose items are gated by entitlement. classList holds only the current term's
     * classes, so the class limits count per term.
     */
    public void showNewClassPopup(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenu().add(0, 0, 0, getString(R.string.add_semester_popup_title));
        popupMenu.getMenu().add(0, 1, 0, getString(R.string.add_manual_class_popup_title));
        popupMenu.getMenu().add(0, 2, 0, getString(R.string.add_google_class_popup_title));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // Users without unlimited or premium access can create only their first
                    // semester; everyone else may have up to six.
                    if(!globals.hasUnlimitedAccess() && !globals.isPremium() && GlobalVar.semesterList.size() != 0) {
                        showSubscriptionPrompt(getString(R.string.upgrade_for_more_semesters));
                    }
                    else if(GlobalVar.semesterList.size() < 6) {
                        showAddSemesterDialog();
                    }
                    else {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.msg_you_have_reached_maximum_semesters));
                    }
                }
                if(item.getItemId() == 1) {
                    // Anyone may create the first class of a selected term. After that, manual
                    // classes need unlimited access, premium with fewer than 10 classes, or the
                    // extended subscription with fewer than 20.
                    if (GlobalVar.semesterList.size() == 0) {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.prompt_msg_no_semesters));
                    }
                    else if(globals.hasUnlimitedAccess() || (GlobalVar.classList.size() == 0 && GlobalVar.settings.semesterIndex >= 0)) {
                        showAddClassDialog();
                    }
                    else if(globals.isPremium() && (GlobalVar.classList.size() < 10)) {
                        showAddClassDialog();
                    }
                    else if(globals.hasExtendedSubscription() && (GlobalVar.classList.size() < 20)) {
                        showAddClassDialog();
                    }
                    else if(globals.hasExtendedSubscription()) {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.msg_you_have_reached_maximum_classes));
                    }
                    else if(globals.isPremium()) {
                        showSubscriptionPrompt(getString(R.string.msg_you_have_reached_maximum_classes_premium));
                    }
                    else {
                        showSubscriptionPrompt(getString(R.string.upgrade_to_unlimited));
                    }
                }
                if(item.getItemId() == 2) {
                    if (GlobalVar.semesterList.size() == 0) {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.prompt_msg_no_semesters));
                    }
                    else if(globals.hasUnlimitedAccess() || (GlobalVar.classList.size() == 0 && GlobalVar.settings.semesterIndex >= 0)) {
                        if (credential.getSelectedAccountName() != null) {
                            // "class" mode makes showClassPicker create a new class from the
                            // picked course.
                            listMode = "class";
                            new CourseLoadTask().execute("hi", null, null);
                        }
                        else {
                            Intent intent = new Intent(ManageStudentList.this, SettingsGoogleServices.class);
                            intent.putExtra("scale", scale);
                            intent.putExtra("deviceType", deviceType);
                            startActivity(intent);
                        }
                    }
                    else if(globals.isPremium() && (GlobalVar.classList.size() < 9)) {
                        // Classroom classes use limits one lower, 9 and 19, so a premium user with
                        // 9 classes can add a tenth by hand but not from Classroom.
                        if (credential.getSelectedAccountName() != null) {
                            listMode = "class";
                            new CourseLoadTask().execute("hi", null, null);
                        }
                        else {
                            Intent intent = new Intent(ManageStudentList.this, SettingsGoogleServices.class);
                            intent.putExtra("scale", scale);
                            intent.putExtra("deviceType", deviceType);
                            startActivity(intent);
                        }
                    }
                    else if(globals.hasExtendedSubscription() && (GlobalVar.classList.size() < 19)) {
                        if (credential.getSelectedAccountName() != null) {
                            listMode = "class";
                            new CourseLoadTask().execute("hi", null, null);
                        }
                        else {
                            Intent intent = new Intent(ManageStudentList.this, SettingsGoogleServices.class);
                            intent.putExtra("scale", scale);
                            intent.putExtra("deviceType", deviceType);
                            startActivity(intent);
                        }
                    }
                    else if(globals.hasExtendedSubscription()) {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.msg_you_have_reached_maximum_classes));
                    }
                    else if(globals.isPremium()) {
                        showSubscriptionPrompt(getString(R.string.msg_you_have_reached_maximum_classes_premium));
                    }
                    else {
                        showSubscriptionPrompt(getString(R.string.upgrade_to_unlimited));
                    }
                }

                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Popup ids are semesterList indexes; choosing one saves it and reloads that term's classes.
     */
    public void showSemesterList(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        for(int index = 0; index < GlobalVar.semesterList.size(); index++) {
            popupMenu.getMenu().add(0, index, 0, GlobalVar.semesterList.get(index).title);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                GlobalVar.settings.semesterIndex = item.getItemId();
                prefsEditor.putString("savedSemesterId", GlobalVar.semesterList.get(item.getItemId()).id);
                prefsEditor.commit();
                semesterNameView.setText(GlobalVar.semesterList.get(item.getItemId()).title);
                loadClasses();
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Adds a full-screen help overlay with addContentView and marks isDirty; tapping the overlay
     * hides it. The bold line opens a fixed web video in a browser.
     */
    public void showHelpOverlay() {
        isDirty = true;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        classLayout = new LinearLayout(this);
        classLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in multiples of spacing, with a top gap ten times that value.
        classLayout.setPadding(spacing, spacing * 10, spacing, spacing);
        classLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.helpOverlay));
        classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classLayout.setVisibility(View.GONE);
                isDirty = false;
            }
        });

        // 10 dp in pixels, the base unit for the text padding.
        int padding = (int) (10*scale);
        TextView text_v = new TextView(this);
        text_v.setTextColor(0xFFFFFFFF);
        if(market.equals("Amazon")) {
            text_v.setText(getString(R.string.prompt_msg_amazon_version));
        }
        else {
            text_v.setText(getString(R.string.prompt_msg_phone_version));
        }

        // When screenWidth is below screenHeight, small fixed side padding is used. Otherwise each
        // side gets a fifth of the width, e.g. 1080 px leaves about 648 px for the text.
        if(screenWidth < screenHeight) {
            // Both orientations use the same text sizes: 16 on phones and small tablets, 18 on the
            // others.
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                text_v.setTextSize(16);
            }
            else {
                text_v.setTextSize(18);
            }
            text_v.setPadding(padding*2, padding*6, padding*2, padding*2);
        }
        else {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                text_v.setTextSize(16);
            }
            else {
                text_v.setTextSize(18);
            }
            text_v.setPadding(screenWidth/5, padding*2, screenWidth/5, padding*2);
        }
        LinearLayout helpItemsLayout = new LinearLayout(this);
        TextView helpItemsView = new TextView(this);
        helpItemsView.setText(getString(R.string.msg_advanced_help_items));
        helpItemsView.setTextSize(22);
        helpItemsView.setTextColor(0xFFFFFFFF);
        helpItemsView.setTypeface(null, Typeface.BOLD);
        helpItemsView.setPadding(spacing*4, spacing*3, spacing, spacing);

        helpItemsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=e9Y1UZSdI9A"));
                startActivity(browserIntent);
            }
        });
        helpItemsLayout.addView(helpItemsView);

        classLayout.addView(text_v);
        classLayout.addView(helpItemsLayout);
        addContentView(classLayout, params);
    }

    /**
     * Explains that the spreadsheet app is needed and, through the positive button, opens its
     * store entry by a store-specific URI.
     */
    public void showAmazonDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(getString(R.string.prompt_title_warning))
                .setMessage(getString(R.string.prompt_msg_for_amazon_version))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.alert_btn_next), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Uri marketUri = Uri.parse("amzn://apps/android?p=com.zoho.sheet.android");
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                        startActivity(marketIntent);

                    }
                })
                .setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builderSingle.create();
        alert.show();
    }

    // Creates the row views for list entries that do not have views yet.
    /**
     * Rebuilds the rows, filters them with the current search text and colours them, the order
     * used after every load.
     */
    public void refreshLists() {
        rebuildListViews();
        filterStudents(searchBox.getText().toString());
        updateStudentColors();
    }

    public void rebuildListViews() {
        // Views are built only for entries past pageIndex and gridRowCount, so rows built earlier
        // are reused. The new rows are not attached to any parent here. With screenWidthDp below
        // 650, each text cell is half the screen minus 70 dp. For example, screenWidth 1080 at
        // scale 3 gives 540 - 210 = 330 px; otherwise the cell is a fixed 250 dp, or 750 px at
        // scale 3.
        int spaceWidth = (int) (screenWidthDp < 650 ? screenWidth/2 - 70*scale : 250*scale);
        int rowHeight = (int) (45*scale);
        // Rows are only appended. When studentList shrinks, pageIndex stays where it was, and
        // slots past the new size keep their old views, which are reused if the list grows back.
        if(GlobalVar.studentList.size() > pageIndex) {
            for (int l1 = pageIndex; l1 < GlobalVar.studentList.size(); l1++) {
                cellLayouts2[l1] = new LinearLayout(this);
                cellLayouts2[l1].setOrientation(LinearLayout.VERTICAL);
                cellLayouts2[l1].setGravity(Gravity.CENTER_VERTICAL);
                cellLayouts2[l1].setLayoutParams(new LinearLayout.LayoutParams(spaceWidth, rowHeight));

                nameViews2[l1] = new TextView(this);
                nameViews2[l1].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                nameViews2[l1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, densityIndex);
                nameViews2[l1].setPadding(spacing * 2, 0, spacing, 0);
                nameViews2[l1].setSingleLine(true);
                detailViews[l1] = new TextView(this);
                detailViews[l1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, densityIndex - 4);
                detailViews[l1].setPadding(spacing * 4, 0, spacing, spacing);
                detailViews[l1].setSingleLine(true);

                cellLayouts2[l1].addView(nameViews2[l1]);
                cellLayouts2[l1].addView(detailViews[l1]);

                avatarViews[l1] = new ImageView(this);
                avatarViews[l1].setImageResource(R.drawable.avatar_blank);
                avatarViews[l1].setPadding(spacing, spacing, spacing, spacing);
                avatarViews[l1].setBackgroundResource(selectableBackground.resourceId);
                avatarViews[l1].setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

                // Final copy of l1 for the listener. The index is fixed at build time, so the slot
                // always opens the menu for whichever student sits at that position.
                final int index = l1;
                avatarViews[l1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStudentMenu(avatarViews[index], index);
                    }
                });

                classRows[l1] = new LinearLayout(this);
                classRows[l1].setOrientation(LinearLayout.HORIZONTAL);
                classRows[l1].setGravity(Gravity.CENTER_VERTICAL);
                classRows[l1].setPadding(0, 0, 0, spacing);

                classRows[l1].addView(cellLayouts2[l1]);
                classRows[l1].addView(avatarViews[l1]);
            }
            // Recorded after the loop, so the next call starts at the first unbuilt slot.
            pageIndex = GlobalVar.studentList.size();
        }

        // With the same 1080 px width at scale 3, this gives 540 - 270 = 270 px when screenWidthDp
        // is below 600, and otherwise 220 dp, or 660 px.
        spaceWidth = screenWidthDp < 600 ? screenWidth / 2 - (int)(90*scale) : (int) (220*scale);
        rowHeight = (int) (45*scale);
        // Same append-only rule for the master list, tracked by gridRowCount.
        if(GlobalVar.allStudents.size() > gridRowCount) {
            for (int l1 = gridRowCount; l1 < GlobalVar.allStudents.size(); l1++) {
                cellLayouts[l1] = new LinearLayout(this);
                cellLayouts[l1].setOrientation(LinearLayout.VERTICAL);
                cellLayouts[l1].setGravity(Gravity.CENTER_VERTICAL);
                cellLayouts[l1].setLayoutParams(new LinearLayout.LayoutParams(spaceWidth, rowHeight));

                nameViews[l1] = new TextView(this);
                nameViews[l1].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                nameViews[l1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, densityIndex);
                nameViews[l1].setPadding(spacing * 4, 0, spacing, 0);
                gradeViews[l1] = new TextView(this);
                gradeViews[l1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, densityIndex - 4);
                gradeViews[l1].setPadding(spacing * 4, 0, spacing, spacing);
                gradeViews[l1].setSingleLine(true);

                cellLayouts[l1].addView(nameViews[l1]);
                cellLayouts[l1].addView(gradeViews[l1]);

                rowLayouts[l1] = new LinearLayout(this);
                rowLayouts[l1].setOrientation(LinearLayout.HORIZONTAL);
                rowLayouts[l1].setGravity(Gravity.CENTER_VERTICAL);
                rowLayouts[l1].setPadding(0, 0, 0, spacing);

                deleteIcons[l1] = new ImageView(this);
                deleteIcons[l1].setImageResource(R.drawable.trash_new);
                deleteIcons[l1].setBackgroundResource(selectableBackground.resourceId);
                deleteIcons[l1].setPadding(spacing, spacing, spacing, spacing);
                deleteIcons[l1].setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

                final int index = l1;
                deleteIcons[l1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    showStudentOptions(index);
                    }
                });

                actionButtons[l1] = new MaterialButton(this, null, R.attr.borderlessButtonStyle);
                actionButtons[l1].setIcon(getDrawable(R.drawable.circle_check));
                actionButtons[l1].setOnClickListener(view -> {
                    // Adding is refused once the roster reaches batchSize.
                    if (GlobalVar.studentList.size() < batchSize) {
                        activateStudent(index);
                    } else {
                        showAlert(getString(R.string.prompt_title_warning), getString(R.string.msg_you_have_reached_maximum_students));
                    }
                });

                rowLayouts[l1].addView(deleteIcons[l1]);
                rowLayouts[l1].addView(cellLayouts[l1]);
                rowLayouts[l1].addView(actionButtons[l1]);
            }
            gridRowCount = GlobalVar.allStudents.size();
        }
    }

    /**
     * Uploads Photos/<key>.jpg to the Drive app-data space inside a "Student Photos" folder. It
     * finds or creates the folder, deletes an earlier file with the same name there, then uploads
     * the new one. It uses driveService from onStart; errors are logged and the result is always
     * null.
     */
    public class PhotoUploadTask extends AsyncTask<String, Void, String> {
        public String photoName;
        public boolean folderFound = false;
        public String errorMessage = "";
        public String folderId = "";

        public String doInBackground(String... params) {
            this.photoName = params[0];
            try {
                String pageToken = null;
                do {
                    // Pages through every folder named "Student Photos"; if there are several,
                    // folderId ends as the last one listed.
                    FileList result = driveService.files().list()
                            .setQ("name='Student Photos' and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("appDataFolder")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        this.folderId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // With no folder yet, one is created with appDataFolder as its parent and its id
                // is kept.
                if(!folderFound) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("appDataFolder"));
                    fileMetadata.setName("Student Photos");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    folderId = driveService.files().create(fileMetadata)
                            .setFields("id")
                            .execute().getId();
                }
                pageToken = null;
                String fileId = "";
                boolean nameMatch = false;
                // Quotes and backslashes in the name are escaped for the Drive query
                String queryName = String.valueOf(photoName).replace("\\", "\\\\").replace("'", "\\'");
                do {
                    // Matches by file name inside that folder only: for a key K the query is
                    // name='K.jpg' together with the folder id in parents.
                    FileList result = driveService.files().list()
                            .setQ("name='" + queryName + ".jpg" + "' and '" + folderId + "' in parents")
                            .setSpaces("appDataFolder")
                            .setFields("nextPageToken, files(id, name, size)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileId = file.getId();
                        nameMatch = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // When several files share the name, only the last one listed is deleted.
                if(nameMatch) {
                    driveService.files().delete(fileId).execute();
                    Log.e("TAP4", "nameMatch: true");
                }
                // Reads the same cache path that addStudent wrote.
                File photo = new File(getExternalFilesDir(null) + "/Photos" + "/" + photoName + ".jpg");
                FileContent mediaContent = new FileContent("image/jpeg", photo);
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(photoName + ".jpg");
                fileMetadata.setParents(Collections.singletonList(folderId));
                driveService.files().create(fileMetadata, mediaContent)
                        .setFields("id")
                        .execute();
                Log.e("TAP4", "photo saved");

            }
            catch (IOException e) {
                Log.e("TAP4", this.errorMessage = e.toString());
                boolean recoverable = e instanceof UserRecoverableAuthIOException;
            }
            return null;
        }

        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * onResult is the completion hook and does nothing here.
         */
        public void onPostExecute(String result) {
            this.onResult(result);
        }

        public void onResult(String result) {

        }
    }

    /**
     * Lets background code show a long toast by posting it to the UI thread.
     */
    public void postStatus(String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                ManageStudentList.showMessage(ManageStudentList.this, message);
            }
        });
    }

    /**
     * Syncs the linked course's roster into the current class behind a spinner. doInBackground
     * reads up to three pages of students and sends each named student through addStudent while
     * the roster is below batchSize; onPostExecute then sorts and redraws.
     */
    public class StudentLoadTask extends AsyncTask<String, Long, Long> {
        public ProgressDialog progressDialog;
        public String filterText = "", sortOrder = "";
        public boolean studentsFound = false;

        StudentLoadTask() {
            // Built in the constructor and shown in onPreExecute. It cannot be cancelled, so the
            // user waits for the whole sync.
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.loading_stu_list));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        public Long doInBackground(String... strings) {
            return loadStudents(strings);
        }

        // Loads up to three pages of the selected course's roster, with the first two guardians of each student
        public Long loadStudents(String... strings) {
            ListStudentsResponse response = null;
            List<Student> students = null;
            try {
                // Every page reads the course at GlobalVar.settings.classIndex, so that
                // index must not change while the task runs.
                response = classroomService.courses().students().list(
                        GlobalVar.classList.get(GlobalVar.settings.classIndex).classroomId)
                        .execute();
                // students is null when the course has none or the request failed; both cases skip
                // to the next-page check.
                students = response.getStudents();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (students != null) {
                // Set when any page returns a student list. If none does, onStudentsLoaded shows
                // an alert.
                studentsFound = true;
                for (Object o : students) {
                    Student student = (Student) o;
                    // Students without a profile are skipped. Names, email and id fall back to ""
                    // when absent.
                    if (student.getProfile() != null) {
                        String fName, lName, email, studentId, profilePicURL, guardian1, guardian1Email, guardian2, guardian2Email;
                        fName = student.getProfile().getName().getGivenName() != null
                                ? student.getProfile().getName().getGivenName() : "";
                        lName = student.getProfile().getName().getFamilyName() != null
                                ? student.getProfile().getName().getFamilyName() : "";
                        email = student.getProfile().getEmailAddress() != null
                                ? student.getProfile().getEmailAddress() : "";
                        studentId = student.getProfile().getId() != null
                                ? student.getProfile().getId() : "";
                        // The photo URL comes without a scheme ("//host/path") and takes the
                        // Classroom service's.
                        profilePicURL = student.getProfile().getPhotoUrl() != null
                                && !student.getProfile().getPhotoUrl().contains(".jpg")
                                ? java.net.URI.create(classroomService.getRootUrl()).getScheme() + ":" + student.getProfile().getPhotoUrl() : "";

                        // Guardians are looked up by the student's email; without an email the
                        // guardian fields stay empty.
                        if (!email.equals("")) {
                            try {
                                List guardians = classroomService.userProfiles().guardians().list(email)
                                        .execute().getGuardians();
                                if (guardians != null) {
                                    guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                                    int i = 0;
                                    // Only the first two guardians are kept, in list order. On
                                    // this page a null guardian, or one without a profile, still
                                    // takes a slot and leaves empty strings.
                                    for (Object go : guardians) {
                                        Guardian guardian = (Guardian) go;
                                        if (i == 0) {
                                            guardian1 = guardian != null
                                                    && guardian.getGuardianProfile() != null
                                                    && guardian.getGuardianProfile().getName() != null
                                                    && guardian.getGuardianProfile().getName().getFullName() != null
                                                    ? guardian.getGuardianProfile().getName().getFullName() : "";
                                            guardian1Email = guardian != null
                                                    && guardian.getInvitedEmailAddress() != null
                                                    ? guardian.getInvitedEmailAddress() : "";
                                        }
                                        if (i == 1) {
                                            guardian2 = guardian != null
                                                    && guardian.getGuardianProfile() != null
                                                    && guardian.getGuardianProfile().getName() != null
                                                    && guardian.getGuardianProfile().getName().getFullName() != null
                                                    ? guardian.getGuardianProfile().getName().getFullName() : "";
                                            guardian2Email = guardian != null
                                                    && guardian.getInvitedEmailAddress() != null
                                                    ? guardian.getInvitedEmailAddress() : "";
                                        }
                                        i++;
                                    }
                                } else {
                                    guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                                }
                            } catch (IOException e) {
                                guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                                e.printStackTrace();
                            }
                        } else {
                            guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                        }
                        // A student needs a first or last name. The limit is checked per student,
                        // so once studentList reaches batchSize the rest are skipped.
                        if (!fName.equals("") || !lName.equals("")) {
                            if (GlobalVar.studentList.size() < batchSize)
                                addStudent(fName, lName, email, studentId,
                                        guardian1, guardian1Email, guardian2, guardian2Email, profilePicURL);
                        }
                    }
                }
            }

            // Next page of students
            if (response != null && response.getNextPageToken() != null) {
                ListStudentsResponse response2 = null;
                List students2 = null;
                try {
                    // The second request uses the first page's token and the same class index.
                    response2 = classroomService.courses().students().list(
                            GlobalVar.classList.get(GlobalVar.settings.classIndex).classroomId)
                            .setPageToken(response.getNextPageToken())
                            .execute();
                    students2 = response2.getStudents();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (students2 != null) {
                    studentsFound = true;
                    for (Object o : students2) {
                        Student student = (Student) o;
                        if (student.getProfile() != null) {
                            String fName, lName, email, studentId, profilePicURL, guardian1, guardian1Email, guardian2, guardian2Email;
                            fName = student.getProfile().getName().getGivenName() != null
                                    ? student.getProfile().getName().getGivenName() : "";
                            lName = student.getProfile().getName().getFamilyName() != null
                                    ? student.getProfile().getName().getFamilyName() : "";
                            email = student.getProfile().getEmailAddress() != null
                                    ? student.getProfile().getEmailAddress() : "";
                            studentId = student.getProfile().getId() != null
                                    ? student.getProfile().getId() : "";
                            profilePicURL = student.getProfile().getPhotoUrl() != null
                                    && !student.getProfile().getPhotoUrl().contains(".jpg")
                                    ? java.net.URI.create(classroomService.getRootUrl()).getScheme() + ":" + student.getProfile().getPhotoUrl() : "";

                            if (!email.equals("")) {
                                // A failed lookup leaves guardians2 null, which leads to the
                                // empty-fields branch.
                                List guardians2 = null;
                                try {
                                    guardians2 = classroomService.userProfiles().guardians().list(email)
                                            .execute().getGuardians();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (guardians2 != null) {
                                    guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                                    int i = 0;
                                    for (Object go : guardians2) {
                                        Guardian guardian = (Guardian) go;
                                        // On this page, guardians without a profile are passed
                                        // over and do not take one of the two slots. A missing
                                        // name or email is stored as "".
                                        if (guardian.getGuardianProfile() != null) {
                                            if (i == 0) {
                                                guardian1 = guardian.getGuardianProfile().getName() != null
                                                        && guardian.getGuardianProfile().getName().getFullName() != null
                                                        ? guardian.getGuardianProfile().getName().getFullName() : "";
                                                guardian1Email = guardian.getInvitedEmailAddress() != null
                                                        ? guardian.getInvitedEmailAddress() : "";
                                            }
                                            if (i == 1) {
                                                guardian2 = guardian.getGuardianProfile().getName() != null
                                                        && guardian.getGuardianProfile().getName().getFullName() != null
                                                        ? guardian.getGuardianProfile().getName().getFullName() : "";
                                                guardian2Email = guardian.getInvitedEmailAddress() != null
                                                        ? guardian.getInvitedEmailAddress() : "";
                                            }
                                            i++;
                                        }
                                    }
                                } else {
                                    guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                                }
                            } else {
                                guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                            }
                            if (!fName.equals("") || !lName.equals("")) {
                                if (GlobalVar.studentList.size() < batchSize)
                                    addStudent(fName, lName, email, studentId,
                                            guardian1, guardian1Email, guardian2, guardian2Email, profilePicURL);
                            }
                        }
                    }
                }

                // Third page if needed
                if (response2 != null && response2.getNextPageToken() != null) {
                    List students3 = null;
                    try {
                        // No page after the third is requested, so a course with a fourth page
                        // imports only the first three.
                        students3 = classroomService.courses().students()
                                .list(GlobalVar.classList.get(GlobalVar.settings.classIndex).classroomId)
                                .setPageToken(response2.getNextPageToken())
                                .execute().getStudents();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (students3 != null) {
                        studentsFound = true;
                        for (Object o : students3) {
                            Student student = (Student) o;
                            if (student.getProfile() != null) {
                                String fName, lName, email, studentId, profilePicURL, guardian1, guardian1Email, guardian2, guardian2Email;
                                fName = student.getProfile().getName().getGivenName() != null
                                        ? student.getProfile().getName().getGivenName() : "";
                                lName = student.getProfile().getName().getFamilyName() != null
                                        ? student.getProfile().getName().getFamilyName() : "";
                                email = student.getProfile().getEmailAddress() != null
                                        ? student.getProfile().getEmailAddress() : "";
                                studentId = student.getProfile().getId() != null
                                        ? student.getProfile().getId() : "";
                                profilePicURL = student.getProfile().getPhotoUrl() != null
                                        && !student.getProfile().getPhotoUrl().contains(".jpg")
                                        ? java.net.URI.create(classroomService.getRootUrl()).getScheme() + ":" + student.getProfile().getPhotoUrl() : "";

                                if (!email.equals("")) {
                                    List guardians3 = null;
                                    try {
                                        guardians3 = classroomService.userProfiles().guardians().list(email)
                                                .execute().getGuardians();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (guardians3 != null) {
                                        guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                                        int i = 0;
                                        for (Object go : guardians3) {
                                            Guardian guardian = (Guardian) go;
                                            // On this page a guardian without a profile still
                                            // takes a slot, with an empty name and its invited
                                            // email if present.
                                            if (i == 0) {
                                                guardian1 = guardian.getGuardianProfile() != null
                                                        && guardian.getGuardianProfile().getName() != null
                                                        && guardian.getGuardianProfile().getName().getFullName() != null
                                                        ? guardian.getGuardianProfile().getName().getFullName() : "";
                                                guardian1Email = guardian.getInvitedEmailAddress() != null
                                                        ? guardian.getInvitedEmailAddress() : "";
                                            }
                                            if (i == 1) {
                                                guardian2 = guardian.getGuardianProfile() != null
                                                        && guardian.getGuardianProfile().getName() != null
                                                        && guardian.getGuardianProfile().getName().getFullName() != null
                                                        ? guardian.getGuardianProfile().getName().getFullName() : "";
                                                guardian2Email = guardian.getInvitedEmailAddress() != null
                                                        ? guardian.getInvitedEmailAddress() : "";
                                            }
                                            i++;
                                        }
                                    } else {
                                        guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                                    }
                                } else {
                                    guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                                }
                                if (!fName.equals("") || !lName.equals("")) {
                                    if (GlobalVar.studentList.size() < batchSize)
                                        addStudent(fName, lName, email, studentId,
                                                guardian1, guardian1Email, guardian2, guardian2Email, profilePicURL);
                                }
                            }
                        }
                    }
                }
            }
            // The value is not used by onStudentsLoaded.
            return 0L;
        }

        @Override
        public void onPostExecute(Long t) {
            onStudentsLoaded(t);
        }

        public void onStudentsLoaded(Long t) {
            // Dismisses the spinner once and drops the reference.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // With students found, the roster is sorted by last name and redrawn. Otherwise it is
            // redrawn and an alert is shown, the only visible sign that nothing came back.
            if (studentsFound) {
                // Sorts by lastName with plain String ordering, which is case-sensitive.
                GlobalVar.studentList.sort(new Comparator<StudentRecord>() {
                    public int compareByName(StudentRecord a, StudentRecord b) {
                        return a.lastName.compareTo(b.lastName);
                    }
                    @Override
                    public int compare(StudentRecord a, StudentRecord b) {
                        return compareByName(a, b);
                    }
                });
                exitSelectionMode();
                rebuildListViews();
                filterStudents(searchBox.getText().toString());
            } else {
                exitSelectionMode();
                rebuildListViews();
                filterStudents(searchBox.getText().toString());
                showAlert(getString(R.string.alert), getString(R.string.adm_class));
            }
        }
    }

    /**
     * Lists the user's courses behind a spinner, fills courseOptions in the background and always
     * ends in showClassPicker, which uses listMode to decide what a pick does.
     */
    public class CourseLoadTask extends AsyncTask<String, Long, String> {
        public ProgressDialog progressDialog;

        CourseLoadTask() {
            progressDialog = new ProgressDialog(ManageStudentList.this);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.load_list));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            return loadCourses(strings);
        }

        // Collects the teacher's active courses (at most 100) with their grade categories
        public String loadCourses(String... strings) {
            // Replaced with a new list, not cleared, at the start of each run.
            courseOptions = new ArrayList<>();
            try {
                // First page, with page size 50, of courses the signed-in account ("me") teaches.
                // At most one further page is read, so up to 100 courses are considered.
                ListCoursesResponse
                        coursesResponse = classroomService.courses().list().setPageSize(
                        Integer.valueOf(50)).setTeacherId("me").execute();
                List<Course> courses = coursesResponse.getCourses();
                if (courses != null) {
                    for (int i = 0; i < courses.size(); i++) {
                        int index = i;
                        // Skip courses that are already in the class list
                        if (((List) GlobalVar.classList.stream().filter(p -> p.classroomId
                                .equals(courses.get(index).getId()))
                                .collect(Collectors.toList())).size() == 0) {
                            // Only courses in state ACTIVE are offered, and at most 100 options
                            // are kept.
                            if (courses.get(i).getCourseState().equals("ACTIVE")
                                    && courseOptions.size() < 100) {
                                ClassInfo newClass = new ClassInfo(
                                        "", courses.get(i).getName());
                                newClass.classroomId = courses.get(i).getId();
                                Log.e("TAP4", courses.get(i).getName());
                                String gradeSystemType = "";
                                List<GradeCategory> gcatList;

                                if (courses.get(i).getGradebookSettings() != null) {
                                    gradeSystemType = courses.get(i).getGradebookSettings().getCalculationType();
                                    gcatList = courses.get(i).getGradebookSettings().getGradeCategories();
                                    if (gcatList != null) {
                                        // categoryEnabled is set whenever the course returns a
                                        // category list. weightingEnabled is set only for the
                                        // WEIGHTED_CATEGORIES calculation type.
                                        newClass.categoryEnabled = true;
                                        for (int x = 0; x < gcatList.size(); x++) {
                                            Category cat = new Category(gcatList.get(x).getId(), gcatList.get(x).getName());
                                            if (gradeSystemType.equals("WEIGHTED_CATEGORIES")) {
                                                newClass.weightingEnabled = true;
                                                // Weights are divided by 10000, so a returned 250000
                                                // becomes 25.0.
                                                cat.weight = Double.valueOf(gcatList.get(x).getWeight().doubleValue()) / 10000.0;
                                            }
                                            newClass.categories.add(cat);
                                        }
                                    }
                                }
                                courseOptions.add(newClass);
                            }
                        }
                    }
                }
                if (coursesResponse.getNextPageToken() != null) {
                    List<Course> courses2 = classroomService.courses().list()
                            .setPageToken(coursesResponse.getNextPageToken())
                            .setPageSize(Integer.valueOf(50)).setTeacherId("me")
                            .execute().getCourses();
                    if (courses2 != null) {
                        // Courses already in GlobalVar.classList are skipped, as on the first page.
                        for (int i = 0; i < courses2.size(); i++) {
                            String courseId = courses2.get(i).getId();
                            // Same skip as on the first page, written as noneMatch.
                            if (GlobalVar.classList.stream().noneMatch(p -> p.classroomId.equals(courseId))
                                    && courses2.get(i).getCourseState().equals("ACTIVE")
                                    && courseOptions.size() < 100) {
                                ClassInfo newClass = new ClassInfo(
                                        "", courses2.get(i).getName());
                                newClass.classroomId = courses2.get(i).getId();
                                Log.e("TAP4", courses2.get(i).getName());
                                String gradeSystemType = "";
                                List<GradeCategory> gcatList;
                                // Here the check is also on the calculation type, so a course with
                                // no gradebook settings or type is added without categories.
                                if (courses2.get(i).getGradebookSettings() != null
                                        && courses2.get(i).getGradebookSettings().getCalculationType() != null) {
                                    gradeSystemType = courses2.get(i).getGradebookSettings().getCalculationType();
                                    gcatList = courses2.get(i).getGradebookSettings().getGradeCategories();
                                    if (gcatList != null) {
                                        newClass.categoryEnabled = true;
                                        for (int x = 0; x < gcatList.size(); x++) {
                                            Category cat = new Category(gcatList.get(x).getId(), gcatList.get(x).getName());
                                            if (gradeSystemType.equals("WEIGHTED_CATEGORIES")) {
                                                cat.weight = Double.valueOf(gcatList.get(x).getWeight().doubleValue()) / 10000.0;
                                                newClass.weightingEnabled = true;
                                            }
                                            newClass.categories.add(cat);
                                        }
                                    }
                                }
                                courseOptions.add(newClass);
                            }
                        }
                    }
                }
            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                // A Play services problem is shown through showPlayServicesError, which posts to
                // the UI thread.
                showPlayServicesError(availabilityException.getConnectionStatusCode());
            } catch (UserRecoverableAuthIOException authenticationException) {
                // When authorization is needed, the exception's intent is started with request
                // code 1001, from the background method.
                startActivityForResult(authenticationException.getIntent(), 1001);
            } catch (Exception e) {
                // Any other failure is reported through postStatus. Courses gathered before the
                // failure stay in courseOptions and are still offered.
                postStatus("The following error occurred:\n" + e.getMessage());
                Log.e("TAP4", e.getMessage());
            }
            // Always null. The picker reads courseOptions, not this value.
            return null;
        }

        @Override
        public void onPostExecute(String output) {
            onCoursesLoaded(output);
        }

        public void onCoursesLoaded(String output) {
            // Taken into a local, dismissed and cleared before the picker opens.
            ProgressDialog dlg = progressDialog;
            if (dlg != null) {
                dlg.dismiss();
                progressDialog = null;
            }
            // The picker opens after every run, including failed ones, and shows whatever
            // courseOptions holds, possibly nothing.
            showClassPicker();
        }
    }
}
