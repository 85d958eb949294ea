package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.model.Student2;
import app.model.StudentRecord;

/**
 * Roster screen for the current class: adds, activates, deactivates and deletes students. Writes
 * go to Firebase under users/<uid>, and the same change is made to the in-memory lists in globals.
 */
public class ManageStudentList extends AppCompatActivity {
    /**
     * Google Classroom OAuth scope URLs.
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
    public EditText searchBox;
    public int screenWidth;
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
    public int selectedIndex;
    public LinearLayout backdrop;
    public Classroom classroom;
    public GoogleAccountCredential credential;
    public Drive driveService;
    public GoogleAccountCredential driveCredential;
    public int pendingCount;
    public TextView masterListSubtitle;
    public TextView classCountLabel;
    public TextView nameView;
    public ExtendedFloatingActionButton extendedFab;
    public FloatingActionButton addButton;
    public int rowCount;
    public FloatingActionButton editButton;
    public int columnCount;
    public Animation expandAnim;
    public Animation collapseAnim;
    public SharedPreferences prefs;
    public Animation fadeInAnim;
    public SharedPreferences.Editor prefsEditor;
    public Animation fadeOutAnim;
    public String deviceType;
    public String lastSelected;
    public int pageIndex;
    public LinearLayout headerLayout;
    public int gridRowCount;
    public TypedValue selectableBackground;
    public int densityIndex;
    public int rowIndex;
    public AlertDialog dialog;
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
     * maxRows sizes most per-row view arrays. batchSize sizes nameViews2, avatarViews and
     * classRows, and also caps the number of students in a class.
     */
    public int maxRows = 2500;
    public int batchSize = 200;
    public int currentIndex = 0;
    public LinearLayout[] rowLayouts = new LinearLayout[maxRows];
    public LinearLayout[] cellLayouts = new LinearLayout[maxRows];
    public TextView[] nameViews = new TextView[maxRows];
    public TextView[] gradeViews = new TextView[maxRows];
    public ImageView[] deleteIcons = new ImageView[maxRows];
    public MaterialButton[] actionButtons = new MaterialButton[maxRows];
    public LinearLayout[] cellLayouts2 = new LinearLayout[maxRows];
    public TextView[] nameViews2 = new TextView[batchSize];
    public TextView[] detailViews = new TextView[maxRows];
    public ImageView[] avatarViews = new ImageView[batchSize];
    public LinearLayout[] classRows = new LinearLayout[batchSize];
    public boolean editMode = false;
    public boolean isDirty = false;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public List fileList = new ArrayList<>();
    public GlobalVar globals = GlobalVar.getInstance();
    public List classIds = new ArrayList<>();
    public List classStudentIds = new ArrayList<>();
    public String listMode = "students";

    /**
     * Static wrapper so code holding only an instance reference can reach isReady.
     */
    public static boolean isListReady(ManageStudentList list) {
        return list.isReady();
    }

    /**
     * Static wrapper around the private showToast, for callers outside this class.
     */
    public static void showMessage(ManageStudentList manageStudentList, String failureLoadingClasses) {
        manageStudentList.showToast(failureLoadingClasses);

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Adds a Classroom student to the current class, matching on googleID against classroomId.
     * Every string argument must be non-null, since each is tested with equals. An empty string
     * means "no value". If the ID is already in both masterList and studentList, nothing happens.
     */
    public void addStudent(String firstName, String lastName, String newStudentEmail, String googleID, String parent1FirstName, String parent1Email, String parent2FirstName, String parent2Email, String photoURL) {
        boolean findStudentRecord, findStudent;
        findStudentRecord = globals.masterList.stream().anyMatch((o) -> o.classroomId.equals(googleID));
        findStudent = globals.studentList.stream().anyMatch((o) -> o.classroomId.equals(googleID));
        if (findStudentRecord) {
            if (!findStudent) {
                // Only an exact single match is linked. If no record or several records share the
                // classroomId, the student is left out of the class.
                List sList2 = (List) globals.masterList.stream().filter(student -> student.classroomId.equals(googleID))
                        .collect(Collectors.toList());
                if (sList2.size() == 1) {
                    // Value "a" marks the student active in this class. "i" marks inactive, as set
                    // in showStudentMenu.
                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).key + "/studentList/" + ((StudentRecord) sList2.get(0)).key);
                    ref.setValue("a"); // add the existing student to the class list
                    Student2 aStudent = new Student2(((StudentRecord) sList2.get(0)).key, ((StudentRecord) sList2.get(0)).firstName, ((StudentRecord) sList2.get(0)).lastName, ((StudentRecord) sList2.get(0)).extraInfo);
                    aStudent.status = "active";
                    aStudent.altName = ((StudentRecord) sList2.get(0)).firstName;
                    aStudent.classroomId = ((StudentRecord) sList2.get(0)).classroomId;
                    aStudent.email = ((StudentRecord) sList2.get(0)).email;
                    globals.studentList.add(aStudent); //Add the student to the student list
                }
            }
        } else {  // Add student to master list and add to class list
            // push() gives a new unique key. That key names the master record, the class entry and
            // the photo file, so all three stay linked.
            DatabaseReference studentRef = database.getReference("users/" + auth.getUid() + "/masterList");
            String studentKey = studentRef.push().getKey();
            StudentRecord student3 = new StudentRecord(studentKey, firstName, lastName, "");
            String altStudentName = firstName;
            student3.altName = altStudentName;
            student3.email = newStudentEmail;
            student3.classroomId = googleID;
            Student2 aStudent = new Student2(studentKey, firstName, lastName, "");
            aStudent.status = "active";
            aStudent.altName = altStudentName;
            studentRef = database.getReference("users/" + auth.getUid() + "/masterList/" + studentKey);
            studentRef.child("fName").setValue(firstName); // Add student to masterList
            studentRef.child("lName").setValue(lastName);
            studentRef.child("classroomId").setValue(googleID);
            studentRef.child("sEmail").setValue(newStudentEmail);

            // Guardian fields are written only when non-empty. Otherwise an absent guardian would
            // be stored as an empty string.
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
            // The local lists are updated right after the Firebase writes are issued. They do not
            // wait for the writes to complete.
            globals.masterList.add(student3); // update master list
            DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).key + "/studentList/" + studentKey); // add student to class list
            ref.setValue("a");
            globals.studentList.add(aStudent); // add student to the student list of adaptor

            // The photo is fetched only when a URL is given and no file exists for this key yet.
            // An existing photo is never overwritten.
            File file = new File(getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg");
            if (!photoURL.equals("") && !file.exists()) {
                try {
                    URL url = new URL(photoURL);
                    InputStream in = new BufferedInputStream(url.openStream());
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(getExternalFilesDir(null) + "/Photos/" + studentKey + ".jpg"));
                    // Copies one byte at a time until read returns -1 at end of stream. The
                    // buffered streams keep this from becoming one system call per byte.
                    for (int i; (i = in.read()) != -1; ) {
                        out.write(i);
                    }
                    in.close();
                    out.close();
                    // Upload is started only when a Drive account is selected. The file stays
                    // local otherwise.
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

    public void openNewStudentEditor() {
        exitSelectionMode();
        deleteTempPhoto();
        // The limit is batchSize, not maxRows. nameViews2, avatarViews and classRows hold only
        // batchSize entries, and rows are indexed by list position.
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
     * x is an index into globals.masterList, not into studentList. The same key is written as "a"
     * under the current class.
     */
    public void activateStudent(int x)
    {
        DatabaseReference tempRef;

        tempRef = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).key + "/studentList");
        tempRef.child(globals.masterList.get(x).key).setValue("a");

        Student2 aStudent = new Student2(globals.masterList.get(x).key, globals.masterList.get(x).firstName, globals.masterList.get(x).lastName, globals.masterList.get(x).extraInfo);
        aStudent.status = "active";
        aStudent.altName = globals.masterList.get(x).altName;

        // The student is added before the views are rebuilt. updateStudentColors runs last because
        // it reads nameViews2 and detailViews by studentList position.
        globals.studentList.add(aStudent);
        rebuildListViews();
        renamePhotoAndFinish(searchBox.getText().toString());
        updateStudentColors();
    }
    /**
     * termNum is an index into globals.termList. The count is read from Firebase asynchronously,
     * and the copy or the alert happens in the callback.
     */
    public void checkTermCapacity(int termNum)
    {
        DatabaseReference tempRef;
        tempRef = database.getReference("users/" + auth.getUid() + "/classList");
        tempRef.get().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                int termCount;
                termCount = 0;
                // On a failed read nothing is copied. Only the alert is shown.
                if (!task.isSuccessful()) {
                    showAlert(getString(R.string.sorry), getString(R.string.sorry_failed));
                } else {
                    for (DataSnapshot studentSnapshot : (Iterable<DataSnapshot>) ((DataSnapshot) task.getResult()).getChildren()) {
                        // Classes without a term child are not counted for any term.
                        if(studentSnapshot.hasChild("term"))
                        {
                            if(studentSnapshot.child("term").getValue().toString().equals(globals.termList.get(termNum).key))
                            {
                                termCount++;
                            }
                        }

                    }
                    // Allows at most 10 classes per term. With 9 already in the target term the
                    // copy goes ahead. With 10 it is refused.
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
     * position indexes studentList, nameViews2 and detailViews together, so those arrays must stay
     * aligned with the list order.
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

        // Each item id equals its array index: 0 edit, 1 toggle active, 2 delete. The click
        // handler depends on this mapping.
        for(x=0;x<itemNames.length;x++)
        {
            popup.getMenu().add(Menu.NONE, x, Menu.NONE, itemNames[x]);
        }
        // The span covers the whole title, so only the delete entry is shown in red.
        MenuItem rightItem = popup.getMenu().getItem(2);
        Integer currentColor;
        SpannableString spannableString = new SpannableString(itemNames[2]);
        currentColor = ContextCompat.getColor(ManageStudentList.this, R.color.delete_red);

        spannableString.setSpan(new ForegroundColorSpan(currentColor), 0, spannableString.length(), 0);
        rightItem.setTitle(spannableString);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if(menuItem.getItemId() == 0)
            {
                Intent i = new Intent(ManageStudentList.this, EditStudent.class);

                i.putExtra("scale", scale);
                i.putExtra("deviceType", deviceType);
                i.putExtra("newStudent", false);
                i.putExtra("sKey", globals.studentList.get(position).key);
                startActivity(i);
            }
            // Toggling changes the in-memory status, the row colours and the Firebase value
            // together. Red text marks an inactive student.
            if(menuItem.getItemId()==1)
            {
                if(globals.studentList.get(position).status.equals("active"))
                {
                    globals.studentList.get(position).status = "inactive";
                    nameViews2[position].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.delete_red));
                    detailViews[position].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.delete_red));
                    database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).key + "/studentList").child(globals.studentList.get(position).key).setValue("i");
                }
                else
                {
                    globals.studentList.get(position).status = "active";
                    nameViews2[position].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.text_black));
                    detailViews[position].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.text_dark_gray));
                    database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).key + "/studentList").child(globals.studentList.get(position).key).setValue("a");
                }
            }
            if(menuItem.getItemId()==2)
            {
                // Deletion is only confirmed here. The dialog does the removal.
                showDeleteStudentDialog(position);
            }
            return true;
        }});
        popup.show();
    }

    /**
     * Repaints every row from its status. The view arrays must have at least studentList.size()
     * entries, which the batchSize limit keeps true.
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
     * Lists every term except the current one. termList must hold at least one term, and termIndex
     * must be a valid index into it, or the arrays are sized wrongly.
     */
    public void showTermPicker()
    {
        int termCount = 0;
        int j;
        String[] termNames = new String[globals.termList.size()-1];
        // termRef maps each dialog position back to a termList index. Example: four terms with
        // termIndex 1 give termRef {0, 2, 3}, so choosing the second entry (which = 1) picks term
        // 2.
        int[] termRef = new int[globals.termList.size()-1];
        for(j=0;j<globals.termList.size();j++)
        {
            if(j != globals.settings.termIndex)
            {
                termNames[termCount] = globals.termList.get(j).name;
                termRef[termCount] = j;
                termCount++;
            }
        }

        androidx.appcompat.app.AlertDialog.Builder checkBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        checkBuilder.setTitle(getString(R.string.please_pick_a_term));
        checkBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //nothing to do
            }
        });

        checkBuilder.setItems(termNames, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkTermCapacity(termRef[which]);
            }

        });
        checkBuilder.create().show();

    }
}
