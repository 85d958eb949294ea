/*
 * Links the teacher's local classes, students and assignments to Google Classroom courses, rosters
 * and course work, and shows the result as a list. onStart selects the signed-in Google account
 * and builds classroomService when the account holds every checked scope, then calls
 * loadClassData. loadClassData reads the current class from Firebase; on the first pass it runs
 * CourseLoadTask, whose completion chains into StudentLoadTask or AssignmentLoadTask depending on
 * viewMode. Each path ends by filling a name array that runs parallel to a global list and then
 * calling renderList, which rebuilds itemsContainer. The pick and menu handlers write links to
 * both the global lists and Firebase, then rematch and re-render. The synced flags record which
 * remote data is already loaded and are reset whenever another class is chosen.
 */
package com.apps.ips.teacheraidepro4;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.navigation.NavigationBarView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.ClassroomScopes;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCourseWorkResponse;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import app.model.Assignment;
import app.model.ClassInfo;
import app.model.ClassroomData;
import app.model.StudentRecord;

/**
 * Public fields and methods here are read and called directly by StudentMenuListener and
 * StudentClassroomPicker, so renaming or hiding them affects those classes.
 */
public class ManageClassroom extends AppCompatActivity {
    // General vars
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Passed to getSharedPreferences in onCreate, where 0 is the value of Context.MODE_PRIVATE.
     */
    public int prefsMode = 0;
    public String deviceType;
    /**
     * Read from the "scale" intent extra and used to turn dp sizes into pixels, e.g. a 300 dp
     * column at scale 2.0 is 600 px wide.
     */
    public float displayScale;
    /**
     * Holds "students" or "assignments" and decides both which list renderList builds and which
     * load task runs; the "mode" extra overrides it, and saved state overrides both.
     */
    public String viewMode = "students";
    /**
     * Becomes true once a course load has been started for this activity, so loadClassData runs
     * CourseLoadTask at most once and afterwards goes straight to the roster or course-work step.
     */
    public boolean syncedWithClasses;

    public int screenWidth;
    public int screenHeight;
    /**
     * Width in dp, compared against three thresholds: above 600 rows are single horizontal lines,
     * at 600 or more the toggle replaces the bottom navigation, and above 800 the side class list
     * is shown.
     */
    public int widthDp;
    // Layout elements large
    public LinearLayout itemsContainer;
    public ScrollView listScroll;
    public TextView classTitle;
    // Layout elements small
    public TextView[] classButtons = new TextView[20];
    public LinearLayout listContainer;
    public View.OnClickListener classButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Subtracting 2000 from the tag recovers the list position, e.g. the third button
            // carries tag 2002 and selects classIndex 2.
            globals.settings.classIndex = ((Integer) v.getTag()) - 2000;
            highlightSelectedClass();
            // Clearing both flags and both caches forces the next roster or course-work step to
            // fetch the new class's data instead of matching against the previous class's records.
            syncedWithStudents = false;
            syncedWithAssignments = false;
            students = new ArrayList();
            assignments = new ArrayList();
            loadClassData();
        }
    };
    // Style vars
    public TypedValue rippleValue;
    /**
     * Five dp in pixels, computed in onCreate, and used as the base unit for all padding and for
     * the narrow-row width calculation.
     */
    public int padUnit;
    public TextView modeText;
    public MaterialButtonToggleGroup modeToggle;
    public BottomNavigationView bottomNav;
    // Google API vars
    public static final String[] SCOPES = {ClassroomScopes.CLASSROOM_ROSTERS_READONLY, ClassroomScopes.CLASSROOM_COURSES_READONLY, ClassroomScopes.CLASSROOM_PROFILE_EMAILS, ClassroomScopes.CLASSROOM_PROFILE_PHOTOS, ClassroomScopes.CLASSROOM_STUDENT_SUBMISSIONS_STUDENTS_READONLY, ClassroomScopes.CLASSROOM_COURSEWORK_ME, ClassroomScopes.CLASSROOM_GUARDIANLINKS_STUDENTS_READONLY};
    public GoogleAccountCredential credential;
    public final HttpTransport transport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public GoogleSignInAccount signedInAccount;
    /**
     * Stays null until onStart finds an account holding every checked scope; the three load tasks
     * call it from their background threads.
     */
    public Classroom classroomService;
    public TextView classroomStatus;
    public TextView classroomAction;
    // Data arrays
    public GlobalVar globals = GlobalVar.getInstance();
    public int maxItems = 200;
    /**
     * Parallel to globals.classList: entry n holds the linked course's name, or "" when the class
     * has no match; filled by matchClassroomNames and restored from saved state.
     */
    public String[] classroomNames = new String[20];
    /**
     * ClassInfo rows built by CourseLoadTask, one per active course, each with an empty local id
     * and the course id in classroomId.
     */
    public List courses = new ArrayList();
    /**
     * Parallel to globals.studentList; "" for a linked student means the stored id was not found
     * in the fetched roster, which renderList shows as deleted.
     */
    public String[] studentClassroomNames = new String[maxItems];
    /**
     * StudentRecord rows built by StudentLoadTask whose classroomId holds the Classroom user id;
     * cast on every read because the list is raw.
     */
    public List students = new ArrayList();
    public int capacity = 200;
    /**
     * Parallel to globals.assignmentList and filled by matchAssignmentClassrooms with the title of
     * the matching course work, or "".
     */
    public String[] assignmentClassroomNames = new String[capacity];
    /**
     * Parallel to assignmentClassroomNames; true when the matching course work carried the
     * associatedWithDeveloper key, which turns its label green.
     */
    public boolean[] assignmentByApp = new boolean[capacity];
    /**
     * Assignment rows built by AssignmentLoadTask, with the course-work id in classroomId and
     * classroomByApp taken from the response.
     */
    public List assignments = new ArrayList();
    /**
     * True once the matching load task has run for the current class; the mode handlers then reuse
     * students or assignments instead of fetching again.
     */
    public boolean syncedWithStudents, syncedWithAssignments;








  /**
   * For each local class, scans every loaded course and keeps the name of the last course whose
   * classroomId matches, so an unlinked class or a linked one whose course was not loaded ends
   * with "". Example: class 1 stores course id X and courses holds X named Biology, so
   * classroomNames[1] becomes "Biology".
   */
  public void matchClassroomNames() {
  for (int n = 0; n < globals.classList.size(); n++)
    {
      // Reset before the scan so a name left over from an earlier link is not kept when nothing
      // matches now.
      classroomNames[n] = "";

      if (!globals.classList.get(n).classroomId.equals(""))
        {
          for (int c = 0; c < courses.size(); c++)
            {

                if (globals.classList.get(n).classroomId.equals(((ClassInfo) courses.get(c)).classroomId))
                  {
                    classroomNames[n] = ((ClassInfo) courses.get(c)).name;
                  }

              }

          }

      }

  }

  /**
   * Rebuilds the connection strip and itemsContainer from the global lists and the parallel name
   * arrays, so the match method for the active mode must run first. Until courses have been
   * requested, or while the current class has no classroomId, only the status is shown and the
   * action label is set to select.
   */
  public void renderList()
  {

    // Cleared on every call so repeated renders replace the rows instead of stacking them.
    itemsContainer.removeAllViews();

    if (syncedWithClasses)
      {


        if (!globals.classList.get(globals.settings.classIndex).classroomId.isEmpty() )
          {

            // A course name equal to the access-denied text stops here with a warning status, the
            // select action and the mode header hidden, and no rows are built.
            if (classroomNames[globals.settings.classIndex].equals(getString(R.string.access_denied))) {
                classroomStatus.setText(getString(R.string.access_denied));
                classroomStatus.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.warning));
                classroomAction.setText(getString(R.string.select));
                modeText.setVisibility(GONE);
                return;
            }
                classroomStatus.setText(getString(R.string.connected_classroom) + " " + classroomNames[globals.settings.classIndex]);
                classroomStatus.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.good));

            // Any action label other than select makes the classroomAction click handler unlink
            // the class instead of opening the picker.
            classroomAction.setText(getString(R.string.disconnect));
            modeText.setVisibility(VISIBLE);

            if (viewMode.equals("students"))
              {
                modeText.setText(getString(R.string.manage_classroom_header3));
                LinearLayout wholeLayout = new LinearLayout(this);
                wholeLayout.setOrientation(VERTICAL);
                LinearLayout multiColumn = new LinearLayout(this);
                multiColumn.setOrientation(HORIZONTAL);
                LinearLayout.LayoutParams contentsLP = new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
                multiColumn.setLayoutParams(contentsLP);
                multiColumn.setGravity(Gravity.CENTER_HORIZONTAL);

                // One row per local student; n also indexes studentClassroomNames, which must
                // already have been filled for this list.
                for (int n = 0; n < globals.studentList.size(); n++)
                  {

                    LinearLayout studentLL = new LinearLayout(this);
                    studentLL.setPadding(0, 0, 0, padUnit);

                    // Above 600 dp a row is one horizontal line of name, classroom label and menu;
                    // narrower screens put name and menu on one line above the classroom label.
                    if (widthDp > 600)
                        studentLL.setOrientation(HORIZONTAL);
                      else
                        studentLL.setOrientation(VERTICAL);

                    LinearLayout studentNameLL = new LinearLayout(this);
                    studentNameLL.setOrientation(HORIZONTAL);
                    TextView studentNameTxt = new TextView(this);
                    studentNameTxt.setTextSize(COMPLEX_UNIT_DIP, 16);
                    studentNameTxt.setText(globals.studentList.get(n).displayName + " " + globals.studentList.get(n).lastName);
                    studentNameTxt.setPadding(padUnit, padUnit, padUnit, padUnit);

                    if (widthDp > 600)
                        studentNameTxt.setWidth((int) (300 * displayScale));
                      else {
                        // Narrow rows take the screen width less ten pad units, e.g. 1080 px at
                        // scale 3.0 gives padUnit 15 and a 930 px name.
                        studentNameTxt.setWidth(screenWidth-padUnit*10);
                    }

                    TextView classroomNameTxt = new TextView(this);
                    // Three states: no stored id gives a warning label, a stored id missing from
                    // the fetched roster gives the deleted label in the bad color, and a match
                    // shows the roster name in green.
                    if (globals.studentList.get(n).classroomId.equals(""))
                      {
                        classroomNameTxt.setText(getString(R.string.no_classroom));
                        classroomNameTxt.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.warning));
                      } else if (studentClassroomNames[n].equals(""))
                      {
                        classroomNameTxt.setText(getString(R.string.deleted_classroom));
                          classroomNameTxt.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.bad));
                      } else
                      {
                        classroomNameTxt.setText(studentClassroomNames[n]);
                          classroomNameTxt.setTextColor(Color.rgb(71,176,69));
                      }

                    classroomNameTxt.setPadding(padUnit * 3, padUnit, padUnit, padUnit);
                    if (widthDp > 600)
                        classroomNameTxt.setWidth((int) (300 * displayScale));

                    ImageView more = new ImageView(this);
                    more.setImageResource(R.drawable.baseline_more_vert_24);
                    more.setPadding(padUnit, padUnit, padUnit, padUnit);
                    more.setBackgroundResource(rippleValue.resourceId);
                    // Copied into a final local because the anonymous listener can only capture
                    // effectively final variables; it picks the student in showStudentMenu.
                    final int index = n;
                    more.setOnClickListener(new View.OnClickListener()
                    {
                      public void onClick(View v)
                      {
                        showStudentMenu(more, index);
                      }
                    });

                      studentNameTxt.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.text_color));
                      more.setColorFilter(ContextCompat.getColor(ManageClassroom.this,R.color.primary), PorterDuff.Mode.MULTIPLY);

                    if (widthDp > 600) {
                      studentLL.addView(studentNameTxt);
                      studentLL.addView(classroomNameTxt);
                      studentLL.addView(more);
                    } else {
                      studentNameLL.addView(studentNameTxt);
                      studentNameLL.addView(more);
                      studentLL.addView(studentNameLL);
                      studentLL.addView(classroomNameTxt);
                    }

                    wholeLayout.addView(studentLL);
                  }

                multiColumn.addView(wholeLayout);
                itemsContainer.addView(multiColumn);
              }
            if (viewMode.equals("assignments"))
              {
                modeText.setText(getString(R.string.manage_classroom_header));
                LinearLayout wholeLayout = new LinearLayout(this);
                wholeLayout.setOrientation(VERTICAL);
                LinearLayout multiColumn = new LinearLayout(this);
                multiColumn.setOrientation(HORIZONTAL);
                LinearLayout.LayoutParams contentsLP = new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
                multiColumn.setLayoutParams(contentsLP);
                multiColumn.setGravity(Gravity.CENTER_HORIZONTAL);

                // One row per local assignment; n also indexes assignmentClassroomNames and
                // assignmentByApp.
                for (int n = 0; n < globals.assignmentList.size(); n++)
                  {

                    LinearLayout studentLL = new LinearLayout(this);
                    studentLL.setPadding(0, 0, 0, padUnit);

                    if (widthDp > 600)
                        studentLL.setOrientation(HORIZONTAL);
                      else
                        studentLL.setOrientation(VERTICAL);

                    LinearLayout assignNameLL = new LinearLayout(this);
                    assignNameLL.setOrientation(HORIZONTAL);
                    TextView assignTxt = new TextView(this);
                    assignTxt.setTextSize(COMPLEX_UNIT_DIP, 16);
                    assignTxt.setText(globals.assignmentList.get(n).title);

                    assignTxt.setPadding(padUnit, padUnit, padUnit, padUnit);
                    if (widthDp > 600)
                        assignTxt.setWidth((int) (300 * displayScale));
                      else {
                        assignTxt.setWidth(screenWidth-padUnit*10);
                    }

                    TextView classroomNameTxt = new TextView(this);

                      assignTxt.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.text_color));
                    classroomNameTxt.setPadding(padUnit * 3, padUnit, padUnit, padUnit);
                    if (widthDp > 600)
                        classroomNameTxt.setWidth((int) (300 * displayScale));

                    ImageView more = new ImageView(this);
                    more.setImageResource(R.drawable.baseline_more_vert_24);
                    more.setPadding(padUnit, padUnit, padUnit, padUnit);
                    more.setBackgroundResource(rippleValue.resourceId);
                    final int index = n;
                    more.setOnClickListener(new View.OnClickListener()
                    {
                      public void onClick(View v)
                      {
                        showAssignmentMenu(more, index);
                      }
                    });

                    // Same three states as students, except that a matched name is green only when
                    // assignmentByApp is set and shows in the bad color otherwise.
                    if (globals.assignmentList.get(n).classroomId.equals(""))
                      {
                        classroomNameTxt.setText(getString(R.string.no_classroom));
                        classroomNameTxt.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.warning));
                      } else if (assignmentClassroomNames[n].equals(""))
                      {
                        classroomNameTxt.setText(getString(R.string.deleted_assignment));
                          classroomNameTxt.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.bad));
                      } else
                      {
                        classroomNameTxt.setText(assignmentClassroomNames[n]);
                        if (assignmentByApp[n])
                            classroomNameTxt.setTextColor(Color.rgb(71,176,69));
                          else
                            classroomNameTxt.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.bad));
                      }

                      more.setColorFilter(ContextCompat.getColor(ManageClassroom.this,R.color.primary), PorterDuff.Mode.MULTIPLY);

                    if (widthDp > 600)
                      {
                        studentLL.addView(assignTxt);
                        studentLL.addView(classroomNameTxt);
                        // The assignment menu icon is added only when the current class is linked,
                        // so showAssignmentMenu is reachable only for linked classes.
                        if (!globals.classList.get(globals.settings.classIndex).classroomId.equals(""))
                            studentLL.addView(more);
                      } else
                      {
                        assignNameLL.addView(assignTxt);
                        if (!globals.classList.get(globals.settings.classIndex).classroomId.equals(""))
                            assignNameLL.addView(more);
                        studentLL.addView(assignNameLL);
                        studentLL.addView(classroomNameTxt);
                      }
                    wholeLayout.addView(studentLL);
                  }

                multiColumn.addView(wholeLayout);
                itemsContainer.addView(multiColumn);
              }
          } else
          {
            // The class is not linked to any course: the warning status and select action are
            // shown, and no rows are built.
            classroomStatus.setText(getString(R.string.no_classroom3));
              classroomStatus.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.warning));
            classroomAction.setText(getString(R.string.select));
            modeText.setVisibility(GONE);
          }
      } else
      {
        // Courses have not been requested yet in this activity, so the same unlinked status is
        // shown.
        classroomStatus.setText(getString(R.string.no_classroom3));
          classroomStatus.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.warning));
        classroomAction.setText(getString(R.string.select));
          modeText.setVisibility(GONE);
      }

  }

  /**
   * Restyles every button in the side list first and then marks the one at classIndex with the
   * primary tint and white bold text; classButtons must hold a button for each class and
   * classIndex must lie in that range.
   */
  public void highlightSelectedClass()
  {

      for (int n = 0; n < globals.classList.size(); n++)
      {
        classButtons[n].getBackground().setColorFilter(0, PorterDuff.Mode.MULTIPLY);
        classButtons[n].setTypeface(null, Typeface.NORMAL);
          classButtons[n].setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.text_color));
      }

      classButtons[globals.settings.classIndex].getBackground().setColorFilter(ContextCompat.getColor(ManageClassroom.this,R.color.primary), PorterDuff.Mode.MULTIPLY);
      classButtons[globals.settings.classIndex].setTextColor(Color.WHITE);
      classButtons[globals.settings.classIndex].setTypeface(null, Typeface.BOLD);
  }

  public void loadClassData()
  {
    // Reads users/<uid>/classInfo/<local class id> for the selected class, so the user must
    // already be signed in to FirebaseAuth.
    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id);

    ref.get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>()
                                    {
                                      @Override
                                      public void onComplete(Task<DataSnapshot> task)
                                      {
                                        // On failure the four global lists are emptied, so the
                                        // next render shows no rows instead of the previous
                                        // class's data.
                                        if (!task.isSuccessful())
                                          {
                                            globals.attendanceList = new ArrayList<>();
                                            globals.assignmentList = new ArrayList<>();
                                            globals.studentList = new ArrayList<>();
                                            globals.studentNotesList = new ArrayList<>();

                                          } else
                                          {

                                            DataSnapshot cDB = task.getResult();
                                            ClassroomData cD = new ClassroomData();
                                            // The snapshot is handed to
                                            // ClassroomData.loadClassData before any matching; the
                                            // branches below then read globals.studentList and
                                            // globals.assignmentList.
                                            cD.loadClassData(cDB);


                                            if (!syncedWithClasses)
                                              {
                                                // The flag is set before the task starts, so a
                                                // second loadClassData call while courses are
                                                // loading takes the mode branch instead of starting
                                                // another course load.
                                                syncedWithClasses = true;
                                                new CourseLoadTask().execute("hi", null, null);
                                              } else if (viewMode.equals("students"))
                                              {
                                                // Roster fetches need both a selected account and a
                                                // linked class; otherwise local students are matched
                                                // against whatever students already holds.
                                                if (credential.getSelectedAccountName() != null && !globals.classList.get(globals.settings.classIndex).classroomId.equals(""))
                                                  {
                                                    new StudentLoadTask().execute("hi", null, null);
                                                  }
                                                  else {
                                                      matchStudentClassrooms();
                                                      renderList();
                                                  }
                                              } else if (viewMode.equals("assignments"))
                                              {

                                                if (credential.getSelectedAccountName() != null && !globals.classList.get(globals.settings.classIndex).classroomId.equals(""))
                                                  {
                                                    new AssignmentLoadTask().execute("hi", null, null);
                                                  }
                                                  else {
                                                      // Without an account or a link, assignments are
                                                      // matched against the cached list, rendered, and an
                                                      // alert with the needed_for_classrooms message is
                                                      // shown.
                                                      matchAssignmentClassrooms();
                                                      renderList();
                                                      showAlert(getString(R.string.alert),getString(R.string.needed_for_classrooms));
                                                  }
                                              }
                                          }
                                      }
                                    });


  }

  /**
   * For each local assignment, scans the fetched course work and keeps the title and
   * classroomByApp of the last entry with the same classroomId. Example: local assignment 0 stores
   * id 123 and assignments holds 123 titled Quiz with classroomByApp true, so entry 0 becomes
   * "Quiz" and true.
   */
  public void matchAssignmentClassrooms()
  {
      for (int a = 0; a < globals.assignmentList.size(); a++)
      {
        // Both entries are reset first, so an assignment with no match ends as "" and false.
        assignmentClassroomNames[a] = "";
        assignmentByApp[a] = false;

          for (int c = 0; c < assignments.size(); c++)
          {
            if (globals.assignmentList.get(a).classroomId.equals(((Assignment) assignments.get(c)).classroomId))
              {
                assignmentClassroomNames[a] = ((Assignment) assignments.get(c)).title;
                assignmentByApp[a] = ((Assignment) assignments.get(c)).classroomByApp;
              }
          }

      }
  }

    /**
     * Same scan for students: the last fetched record with the same classroomId supplies first
     * name, a space and last name, and no match leaves "".
     */
    public void matchStudentClassrooms()
  {
      for (int s = 0; s < globals.studentList.size(); s++)
      {
        studentClassroomNames[s] = "";

          for (int c = 0; c < students.size(); c++)
          {

            if (globals.studentList.get(s).classroomId.equals(((StudentRecord) students.get(c)).classroomId))
              {
                studentClassroomNames[s] = ((StudentRecord) students.get(c)).firstName + " " + ((StudentRecord) students.get(c)).lastName;
              }
          }

      }


  }

  /**
   * Builds a single-item popup for one assignment: connect when it has no classroomId, otherwise
   * disconnect.
   */
  public void showAssignmentMenu(View v, int index)
  {

      final CharSequence[] options = new CharSequence[1];
      PopupMenu popup = new PopupMenu(ManageClassroom.this, v);

      if (globals.assignmentList.get(index).classroomId.equals(""))
        {
          options[0] = getString(R.string.connect_to_classroom);
        } else
        {
          options[0] = getString(R.string.disconnect_assignment);
        }
      popup.getMenu().add(Menu.NONE, 0, 0, options[0]);
      if (!globals.assignmentList.get(index).classroomId.equals(""))
        {
          MenuItem menuItem1 = popup.getMenu().getItem(0);
          // The span colors only the disconnect entry, using bad_text across the whole title.
          SpannableString spanString = new SpannableString(options[0]);
          spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ManageClassroom.this,R.color.bad_text)), 0, spanString.length(), 0);
          menuItem1.setTitle(spanString);
        }
      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
      {
          public boolean onMenuItemClick(MenuItem itm)
          {

              // toString on the title drops the span, so both comparisons are against the plain
              // strings, and only one of them can match.
              if (itm.getTitle().toString().equals(getString(R.string.connect_to_classroom)))
                  pickAssignmentClassroom(index);
              if (itm.getTitle().toString().equals(getString(R.string.disconnect_assignment)))
                {
                  // Clears the link locally and removes both child fields under
                  // assignmentList/<assignment id> of the current class before rematching and
                  // re-rendering.
                  globals.assignmentList.get(index).classroomId = "";
                  globals.assignmentList.get(index).classroomByApp = false;
                    database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/assignmentList/" + globals.assignmentList.get(index).id).child("classroomId").removeValue();
                      database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/assignmentList/" + globals.assignmentList.get(index).id).child("classroomByApp").removeValue();
                  matchAssignmentClassrooms();
                  renderList();
                }
              return true;
            }
        });
      popup.show();
    }



/**
 * Item id 0 (view details) is always present; item id 1 is added only when the current class is
 * linked, as connect or disconnect depending on the student's own link. StudentMenuListener
 * handles the choice.
 */
public void showStudentMenu(View v, int index)
  {
      PopupMenu popup = new PopupMenu(ManageClassroom.this, v);
      final CharSequence[] options = new CharSequence[2];
      options[0] = getString(R.string.view_details);
          popup.getMenu().add(Menu.NONE, 0, 0, options[0]);

      if (!globals.classList.get(globals.settings.classIndex).classroomId.equals(""))
        {
          if (globals.studentList.get(index).classroomId.equals(""))
              {
                  options[1] = getString(R.string.connect_to_classroom_student);
                  popup.getMenu().add(Menu.NONE, 1, 0, options[1]);
              }
          else
              {
                  options[1] = getString(R.string.disconnect_student);
                  popup.getMenu().add(Menu.NONE, 1, 0, options[1]);
              }
        }

        popup.setOnMenuItemClickListener(new StudentMenuListener(this,index));
        popup.show();
    }



/**
 * Offers course work not yet linked to any local assignment; the dialog lists them in the same
 * order as available, so which indexes it directly. There is no empty check, so with no candidates
 * the dialog opens without items.
 */
public void pickAssignmentClassroom(int index)
  {
    // create and prefill list of assignments not yet connected

        List<Assignment> available = new ArrayList<Assignment>();


        for (int n = 0; n < assignments.size(); n++)
      {

          final int current = n;
          // Collects local assignments that already store this course-work id; an empty result
          // makes the course work a candidate.
          List<Assignment> selectedAssignment = globals.assignmentList.stream().filter(k->(k.classroomId.equals(((Assignment) assignments.get(current)).classroomId))).collect(Collectors.toList());

            if (selectedAssignment.isEmpty())
                {
                    // Candidates are fresh Assignment objects with an empty local id that carry
                    // only the remote id, title and classroomByApp.
                    Assignment a = new Assignment("",((Assignment) assignments.get(n)).title);
                    a.classroomId = ((Assignment) assignments.get(n)).classroomId;
                    a.classroomByApp = ((Assignment) assignments.get(n)).classroomByApp;
                    available.add(a);
                }

      }

      String[] assignmentChoices = new String[available.size()];

      for (int c = 0; c < available.size(); c++)
        {
          assignmentChoices[c] = available.get(c).title;
        }
      AlertDialog.Builder builder = new AlertDialog.Builder(
        this);
    builder.setTitle(getString(R.string.select_assignment));



    builder.setItems(assignmentChoices, new DialogInterface.OnClickListener()
    { 
      public void onClick(DialogInterface dialog, int which)
      {
        // The chosen link is written to the local assignment and to Firebase, then names are
        // rematched and the list re-rendered.
        globals.assignmentList.get(index).classroomId = available.get(which).classroomId;
        globals.assignmentList.get(index).classroomByApp = available.get(which).classroomByApp;
          database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/assignmentList/" + globals.assignmentList.get(index).id).child("classroomId").setValue(available.get(which).classroomId);
          database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/assignmentList/" + globals.assignmentList.get(index).id).child("classroomByApp").setValue(available.get(which).classroomByApp);
        matchAssignmentClassrooms();
        renderList();
      }
    });
    builder.show();
  }

/**
 * Offers only courses not linked to any local class. When none remain, an alert is shown instead
 * of a dialog. Once a course is linked, its roster or course work is loaded for the current view.
 */
public void pickClassroom(int index)
  {
      List<ClassInfo> available = new ArrayList<>();


// create and prefill list of classes
    for (int n = 0; n < courses.size(); n++) {
        // Logs each loaded course name under the TAP4 tag while the candidates are built.
        Log.e("TAP4", ((ClassInfo) courses.get(n)).name);
        final int current = n;
        // Courses already stored as classroomId by any local class are skipped, so each course can
        // be linked to at most one class through this picker.
        List<ClassInfo> selectedClass = globals.classList.stream().filter(k-> k.classroomId.equals(((ClassInfo) courses.get(current)).classroomId)).collect(Collectors.toList());

        if (selectedClass.isEmpty())
        {
            ClassInfo ci = new ClassInfo("", ((ClassInfo) courses.get(n)).name);
            ci.classroomId = ((ClassInfo) courses.get(n)).classroomId;

            available.add(ci);
        }
    }
    if (available.size() > 0)
      { String[] classChoices = new String[available.size()];

          for (int c = 0; c < available.size(); c++)
          {
            classChoices[c] = available.get(c).name;
          }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(getString(R.string.select_classroom));

    builder.setItems(classChoices, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // The only caller passes globals.settings.classIndex as index, so the local update and the
        // Firebase path under classList address the same class.
        globals.classList.get(index).classroomId = available.get(which).classroomId;
          DatabaseReference refD = database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id);
        refD.child("classroomId").setValue(available.get(which).classroomId);
          // Renames only a class that still has the default name: the classwithnum string, a space
          // and index + 1 (for index 2 the suffix is 3). It then takes the course name both
          // locally and in Firebase.
          if (globals.classList.get(index).name.equals(getString(R.string.classwithnum) + " " + (index+1)))
          {
            globals.classList.get(index).name = available.get(which).name;
            refD.child("className").setValue(available.get(which).name);
          }
        // syncedWithClasses is already true here, so loadClassData skips the course load and
        // fetches the roster or course work for the new link.
        matchClassroomNames();
        renderList();
        loadClassData();
      }
    });

        builder.show();
      } else
      {
          showAlert(getString(R.string.alert),getString(R.string.need_more_classrooms_from_google_to_create_class));
      }
  }

public void pickStudentClassroom(int index)
  {
      List<StudentRecord> available = new ArrayList<>();

// create and prefill list of students not yet matched

      available = IntStream.range(0, students.size()).filter(q->globals.studentList.stream().filter(m->m.classroomId.equals(((StudentRecord) students.get(q)).classroomId)).collect(Collectors.toList()).isEmpty()).mapToObj(s->((StudentRecord) students.get(s))).collect(Collectors.toList());


        if (!available.isEmpty())
      { String[] studentChoices = new String[available.size()];

          for (int c = 0; c < available.size(); c++)
          {
            studentChoices[c] = available.get(c).firstName + " " + available.get(c).lastName;
          }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(getString(R.string.select_student));


    // StudentClassroomPicker receives the same list, so which from the dialog selects the matching
    // record.
    builder.setItems(studentChoices, new StudentClassroomPicker(this, index, available));
        builder.show();
      } else
      {
          showAlert(getString(R.string.alert),getString(R.string.need_more_classrooms_from_google_to_match_students));
      }
  }

/**
 * Shows a cancelable dialog whose OK button does nothing beyond closing it.
 */
public void showAlert(String title, String description)
{
  AlertDialog.Builder builder = new AlertDialog.Builder(this);

  builder.setTitle(title)
      .setMessage(description)
      .setCancelable(true)

      // Set the action buttons
      .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int id) {
        }
      });

  AlertDialog dialog = builder.create();
  dialog.show();
}


  /**
   * Fetches course work for the current class's linked course on a background thread and turns
   * each item into an Assignment row; onPostExecute then matches and renders on the UI thread
   * behind a non-cancelable spinner.
   */
  public class AssignmentLoadTask extends AsyncTask<String, Integer, Long>
  {
    ProgressDialog progress = new ProgressDialog(ManageClassroom.this);
    // Do the long-running work in here
    protected Long doInBackground(String... s)
    {
      // The list is replaced and the flag is set before the request, so even after an IOException
      // later mode switches take the cached branch with an empty list.
      assignments = new ArrayList();
        syncedWithAssignments = true;

        ListCourseWorkResponse assignmentsResponse = null;
          try
          {
              // An IOException is printed and leaves the response null, which skips the loop and
              // leaves assignments empty.
              assignmentsResponse = classroomService.courses().courseWork().list(globals.classList.get(globals.settings.classIndex).classroomId).setPageSize(0).execute();
          }
          catch (IOException e)
          {
              e.printStackTrace();
          }

          List<CourseWork> selectedAssignments = null;
          if (assignmentsResponse != null)
              selectedAssignments = assignmentsResponse.getCourseWork();
          if (selectedAssignments != null)
          for (CourseWork aS : selectedAssignments)
          {

            Assignment ALS = new Assignment("",aS.getTitle());
            ALS.classroomId = aS.getId();
              // Only the presence of the key is checked; any value in the response marks the
              // course work as created through the app.
              if (aS.containsKey("associatedWithDeveloper"))
                  ALS.classroomByApp = true;
              else
                  ALS.classroomByApp = false;

            assignments.add(ALS);
          }

      return 0L;
    }

    // This runs in UI when background thread finishes
    protected void onPostExecute(Long result)
    {



      progress.dismiss();

        matchAssignmentClassrooms();

        renderList();

      }


    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      progress.setMessage(getString(R.string.loading));
      progress.setCancelable(false);
      progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progress.show();
    }
  }

  /**
   * Fetches the current course's roster in up to three requests, following nextPageToken at most
   * twice, and appends every page to students before onPostExecute matches and renders.
   */
  public class StudentLoadTask extends AsyncTask<String, Integer, Long>
  {
    ProgressDialog progress = new ProgressDialog(ManageClassroom.this);
    int pageIndex = 0;
    List<Student> selectedStudents = null;
    String pageToken="";
    // Do the long-running work in here
    protected Long doInBackground(String... s)
    {

      students = new ArrayList();
      syncedWithStudents = true;
      ListStudentsResponse studentResponse = null;
        try
        {
            // First page of the roster; an IOException leaves both the response and
            // selectedStudents null, and no further pages are requested.
            studentResponse = classroomService.courses().students().list(globals.classList.get(globals.settings.classIndex).classroomId).execute();
            selectedStudents = studentResponse.getStudents();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Every page is appended to the fresh list started above.
        if (selectedStudents != null)
        for (Student sS : selectedStudents)
        {
            // On the first page students without a profile are skipped; the second and third pages
            // keep them with empty first and last names.
            if (sS.getProfile() != null)
            {
                String givenName = "";
                String familyName = "";
                if (sS.getProfile().getName().getGivenName() != null)
                    givenName = sS.getProfile().getName().getGivenName();
                if (sS.getProfile().getName().getFamilyName() != null)
                    familyName = sS.getProfile().getName().getFamilyName();
                StudentRecord SS = new StudentRecord("",givenName,familyName,"");
                SS.classroomId = sS.getUserId();
                students.add(SS);
            }
        }

        // The second request runs only when the first response carries a next-page token, and a
        // third runs only when the second one does.
        if (studentResponse != null && studentResponse.getNextPageToken() != null)
            {
                ListStudentsResponse studentResponse2 = null;
                List<Student> selectedStudents2 = null;
                try
                {
                    studentResponse2 = classroomService.courses().students().list(globals.classList.get(globals.settings.classIndex).classroomId).setPageToken(studentResponse.getNextPageToken()).execute();
                    selectedStudents2 = studentResponse2.getStudents();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                if (selectedStudents2 != null)
                    for (Student sS : selectedStudents2)
                    {
                        String givenName = "";
                        String familyName = "";
                        if (sS.getProfile() != null)
                        {
                            if (sS.getProfile().getName().getGivenName() != null)
                                givenName = sS.getProfile().getName().getGivenName();
                            if (sS.getProfile().getName().getFamilyName() != null)
                                familyName = sS.getProfile().getName().getFamilyName();
                        }

                        StudentRecord SS = new StudentRecord("",givenName,familyName,"");
                        SS.classroomId = sS.getUserId();
                        students.add(SS);
                    }
                if (studentResponse2 != null && studentResponse2.getNextPageToken() != null)
                {
                    ListStudentsResponse studentResponse3 = null;
                    List<Student> selectedStudents3 = null;
                    try
                    {
                        studentResponse3 = classroomService.courses().students().list(globals.classList.get(globals.settings.classIndex).classroomId).setPageToken(studentResponse2.getNextPageToken()).execute();
                        selectedStudents3 = studentResponse3.getStudents();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    if (selectedStudents3 != null)
                        for (Student sS : selectedStudents3)
                        {
                            String givenName = "";
                            String familyName = "";
                            if (sS.getProfile() != null)
                            {
                                if (sS.getProfile().getName().getGivenName() != null)
                                    givenName = sS.getProfile().getName().getGivenName();
                                if (sS.getProfile().getName().getFamilyName() != null)
                                    familyName = sS.getProfile().getName().getFamilyName();
                            }

                            StudentRecord SS = new StudentRecord("",givenName,familyName,"");
                            SS.classroomId = sS.getUserId();
                            students.add(SS);
                        }
                }
            }

      return (long) pageIndex;
    }

    // This runs in UI when background thread finishes
    protected void onPostExecute(Long result)
    {



      progress.dismiss();

        matchStudentClassrooms();

        renderList();

    }


    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      progress.setMessage(getString(R.string.loading));
      progress.setCancelable(false);
      progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progress.show();
    }
  }

  /**
   * Lists the signed-in teacher's courses in the background and keeps the active ones as ClassInfo
   * rows in courses; onPostExecute matches class names and then starts the roster or course-work
   * step for viewMode.
   */
  public class CourseLoadTask extends AsyncTask<String, Integer, String>
  {
    ProgressDialog progress = new ProgressDialog(ManageClassroom.this);
    // Do the long-running work in here
    protected String doInBackground(String... s)
    {

        courses = new ArrayList();
      try {
        // The "me" teacher id limits the list to courses taught by the account whose credential
        // builds classroomService.
        ListCoursesResponse response = classroomService.courses().list().setPageSize(0).setTeacherId("me").execute();
        List<Course> courses2 = response.getCourses();
        if (courses2 != null) {

            // Set only when the response includes a course list; a failure before this point
            // leaves the flag as loadClassData or a mode handler set it.
            syncedWithClasses = true;
            Log.e("TAP4","" + courses2.size());
          for (Course course : courses2) {

            // Only ACTIVE courses are kept, with at most 100 entries; later active courses are
            // dropped.
            if (course.getCourseState().equals("ACTIVE") && courses.size() < 100)
                {
                    Log.e("TAP4",course.getName());
                    ClassInfo CI = new ClassInfo("", course.getName());
                    CI.classroomId = course.getId();
                    courses.add(CI);
                }

          }
        }


      } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
      } catch (UserRecoverableAuthIOException userRecoverableException) {
        // Launches the recovery intent that the exception carries under request code 1001; the
        // empty catches leave courses with whatever had been added before the failure.
        startActivityForResult(
            userRecoverableException.getIntent(),
            1001);
      } catch (Exception e) {
      }
      return null;
    }

    // This runs in UI when background thread finishes
    protected void onPostExecute(String result)
    {


      // Dismissed once and then nulled, so a repeat call cannot dismiss it again.
      if (progress != null) {
        progress.dismiss();
        progress = null;
      }


        // Names are matched before the next step, so renderList, whether it is called here or
        // after the chained task, sees the current course names.
        matchClassroomNames();
        if (viewMode.equals("students"))
          {
            if (credential.getSelectedAccountName() != null && !globals.classList.get(globals.settings.classIndex).classroomId.equals(""))
            {
                new StudentLoadTask().execute("hi", null, null);
            }
            else
                renderList();
          } else if (viewMode.equals("assignments"))
          {
            if (credential.getSelectedAccountName() != null && !globals.classList.get(globals.settings.classIndex).classroomId.equals(""))

            {
                new AssignmentLoadTask().execute("hi", null, null);
            }
            else
                renderList();
          }

      }


    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progress.setMessage(getString(R.string.loading));
      progress.setCancelable(false);
      progress.show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    EdgeToEdge.enable(this);
    super.onCreate(savedInstanceState);


      prefs = getSharedPreferences("UserDB", prefsMode);
      prefsEditor = prefs.edit();
      database = FirebaseDatabase.getInstance();
      auth = FirebaseAuth.getInstance();
      syncedWithClasses = false;
      syncedWithStudents = false;
      syncedWithAssignments = false;

    // Set up style vars
    rippleValue = new TypedValue();
    getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, rippleValue, true);

    // Fetch values from bundle
    Bundle extras = getIntent().getExtras();
    // The extras bundle must be present, since "deviceType" and "scale" are read from it
    // unconditionally; "mode" is optional.
    deviceType = extras.getString("deviceType");
    displayScale = extras.getFloat("scale");
    if (extras.getString("mode") != null)
        viewMode = extras.getString("mode");

    // Example: scale 3.0 gives padUnit 15 px.
    padUnit = (int) (5 * displayScale);
    // On recreation the saved mode, flags and class names override the values taken from the
    // intent.
    if (savedInstanceState != null)
      {
        viewMode = savedInstanceState.getString("mode");
        syncedWithClasses = savedInstanceState.getBoolean("syncedWithClasses");
        syncedWithStudents = savedInstanceState.getBoolean("syncedWithStudents");
        syncedWithAssignments = savedInstanceState.getBoolean("syncedWithAssignments");

        int n = 0;
          for (int a = 0; a < globals.classList.size(); a++)
          {
            // Keys are classClassroomName plus the class position, matching what
            // onSaveInstanceState writes for each class.
            classroomNames[n] = savedInstanceState.getString("classClassroomName" + a);
            n++;
          }
      }
    // Identify screen dimensions
    Point size = new Point();
    getWindowManager().getDefaultDisplay().getSize(size);
    screenWidth = size.x;
    screenHeight = size.y;
    // Example: 1600 px wide at scale 2.0 gives 800 dp, which uses wide rows and the toggle but not
    // the side class list, because that needs more than 800.
    widthDp = (int)(screenWidth/displayScale);

    setContentView(R.layout.activity_app_bar);
    // The credential has no account until onStart sets one, so getSelectedAccountName returns null
    // and the handlers use the local-only branches until then.
    credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());


    // Create new layout
    LinearLayout myLayout = (LinearLayout) findViewById(R.id.linLayout);
      myLayout.setOrientation(VERTICAL);
      myLayout.setBackgroundColor(ContextCompat.getColor(ManageClassroom.this,R.color.background));

    // Create parent layouts
    LinearLayout contentsLayout = new LinearLayout(this);
    contentsLayout.setOrientation(HORIZONTAL);
    LinearLayout.LayoutParams contentsLP = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
    contentsLayout.setLayoutParams(contentsLP);

    LinearLayout projectContentsLL = new LinearLayout(this);
    projectContentsLL.setOrientation(VERTICAL);
    projectContentsLL.setGravity(Gravity.CENTER_HORIZONTAL);
    projectContentsLL.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

      // Determine and fill in navigation based on device size
      bottomNav = (BottomNavigationView) findViewById(R.id.bottomNavigationView);

      bottomNav.setElevation(20);

      bottomNav.setPadding(0,0,0,0);
      bottomNav.inflateMenu(R.menu.menu_bottom_nav_bar);
      bottomNav.setBackgroundColor(ContextCompat.getColor(ManageClassroom.this,R.color.primary_light));
      // Mode switch for narrow screens, mirroring the toggle listener: it sets viewMode and the
      // header, then fetches, reuses cached data or renders local data only.
      bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener()
      {
          @Override
          public boolean onNavigationItemSelected(MenuItem item)
          {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_students)
            {
                viewMode = "students";
                modeText.setText(getString(R.string.manage_classroom_header3));
                // Without a selected account nothing is fetched; local rows are matched against
                // any cached remote lists and rendered.
                if (credential.getSelectedAccountName() != null)
                    {
                        if (!syncedWithClasses)
                        {
                            syncedWithClasses = true;
                            new CourseLoadTask().execute("hi", null, null);
                        }
                      else {
                            // An unlinked class or a roster already loaded for this class needs no
                            // request, so the cached students list is rematched.
                            if (globals.classList.get(globals.settings.classIndex).classroomId.equals("") || syncedWithStudents)
                            {
                                matchStudentClassrooms();
                                renderList();
                            }
                          else
                        {
                            new StudentLoadTask().execute("hi", null, null);
                        }
                    }
                  } else
                  {
                    matchStudentClassrooms();
                    renderList();
                  }
            }
            else if (itemId == R.id.navigation_assignments)
            {
                viewMode = "assignments";
                modeText.setText(getString(R.string.manage_classroom_header));
                if (credential.getSelectedAccountName() != null)
                  {
                    if (!syncedWithClasses)
                      {
                          syncedWithClasses = true;
                        new CourseLoadTask().execute("hi", null, null);
                      }
                    else {
                          if (globals.classList.get(globals.settings.classIndex).classroomId.isEmpty() || syncedWithAssignments)
                            {
                              matchAssignmentClassrooms();
                              renderList();
                            } else
                          {
                              new AssignmentLoadTask().execute("hi", null, null);

                          }
                      }
                  } else
                  {
                    matchAssignmentClassrooms();
                    renderList();
                 }
            }
            return true;
          }
      });

      // Single selection with selection required keeps exactly one mode button checked once one
      // has been checked.
      modeToggle = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
      modeToggle.setGravity(Gravity.CENTER);
      modeToggle.setSingleSelection(true);
      modeToggle.setSelectionRequired(true);

      MaterialButton modeStudentsBtn = new MaterialButton(this, null, R.attr.materialButtonToggleGroupStyle);
      modeStudentsBtn.setText(getString(R.string.students));
      // Ids 100 and 200 are the values the checked listener and onStart compare against.
      modeStudentsBtn.setId(100);
      MaterialButton modeAssignsBtn = new MaterialButton(this, null, R.attr.materialButtonToggleGroupStyle);
      modeAssignsBtn.setText(getString(R.string.assignments));
      modeAssignsBtn.setId(200);
      MaterialButton modeClassesBtn = new MaterialButton(this, null, R.attr.materialButtonToggleGroupStyle);
      modeClassesBtn.setText(getString(R.string.classes));
      modeClassesBtn.setId(300);
      modeToggle.addView(modeStudentsBtn);
      modeToggle.addView(modeAssignsBtn);

        modeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener()
        {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

                // The listener also fires when a button is unchecked; only the newly checked
                // button runs a mode switch.
                if (isChecked) {

                    if (checkedId == 100) {
                        viewMode = "students";
                        modeText.setText(getString(R.string.manage_classroom_header3));
                        if (credential.getSelectedAccountName() != null)
                        {
                            if (!syncedWithClasses)
                            {
                                syncedWithClasses = true;
                                new CourseLoadTask().execute("hi", null, null);
                            }
                            else {
                                if (globals.classList.get(globals.settings.classIndex).classroomId.equals("") || syncedWithStudents)
                                {
                                    matchStudentClassrooms();
                                    renderList();
                                }
                                else
                                {
                                    new StudentLoadTask().execute("hi", null, null);
                                }
                            }
                        }
                        else
                        {
                            matchStudentClassrooms();
                            renderList();
                        }
                    }

                    if (checkedId == 200) {
                        viewMode = "assignments";
                        modeText.setText(getString(R.string.manage_classroom_header));

                        if (credential.getSelectedAccountName() != null)
                        {
                            if (!syncedWithClasses)
                            {
                                syncedWithClasses = true;
                                new CourseLoadTask().execute("hi", null, null);
                            }
                            else {
                                if (globals.classList.get(globals.settings.classIndex).classroomId.isEmpty() || syncedWithAssignments)
                                {
                                    matchAssignmentClassrooms();
                                    renderList();
                                } else
                                {
                                    new AssignmentLoadTask().execute("hi", null, null);

                                }
                            }
                        } else
                        {
                            matchAssignmentClassrooms();
                            renderList();
                        }
                    }
                }
            }
        });


      // Main app bar
      Toolbar toolbar = new Toolbar(this);
      setSupportActionBar(toolbar);
      toolbar.setBackgroundColor(ContextCompat.getColor(ManageClassroom.this,R.color.background));
      toolbar.setTitle("");
      // The home arrow is handled in onOptionsItemSelected, which finishes the activity.
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);


      ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {


        // The toolbar's top margin comes from the inset's top value, so it sits below the system bar
        // area. Returning CONSUMED stops these insets from being passed on to child views.
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Log.e("TAP4",systemInsets.top + "");
        Insets systemInsets2 = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        Log.e("TAP4",systemInsets2.bottom + "");
        // The cast holds because the toolbar is added to the LinearLayout myLayout, whose layout
        // params extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.topMargin = systemInsets.top;
          v.setLayoutParams(mlp);

        // Consume the insets
        return WindowInsetsCompat.CONSUMED;


      });





      // Create main access components
      LinearLayout topComponents = new LinearLayout(this);
      topComponents.setOrientation(VERTICAL);
      topComponents.setPadding(padUnit, padUnit, padUnit, padUnit*2);
      topComponents.setGravity(Gravity.CENTER);

      // create class selection components
      LinearLayout classSelection = new LinearLayout(this);
      classSelection.setGravity(Gravity.CENTER_VERTICAL);
      classSelection.setOrientation(HORIZONTAL);
      classSelection.setPadding(padUnit, padUnit, padUnit, padUnit*2);
      // On wide screens the strip is capped at 600 dp, e.g. 1200 px at scale 2.0.
      if (widthDp > 600)
          classSelection.setLayoutParams(new LinearLayout.LayoutParams((int) (600*displayScale), WRAP_CONTENT));

      classTitle = new TextView(this);
      classTitle.setTextSize(18);

      classTitle.setText(globals.classList.get(globals.settings.classIndex).name);
      classTitle.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.primary));
      classTitle.setOnClickListener(new View.OnClickListener()
          {
                  public void onClick(View v)
                  {
                    // The popup offers every class by name; the title is hidden above 800 dp,
                    // where the side list serves the same purpose.
                    selectClassPopup(classTitle);
                  }
          });


      classSelection.addView(classTitle);
      topComponents.addView(classSelection);

      // Create classroom connection components
      LinearLayout connectionComponents = new LinearLayout(this);
      connectionComponents.setGravity(Gravity.START);
      connectionComponents.setOrientation(HORIZONTAL);
      connectionComponents.setBackgroundResource(R.drawable.curved_grey);
      connectionComponents.setPadding(padUnit, padUnit, padUnit, padUnit*2);
      if (widthDp > 600)
          connectionComponents.setLayoutParams(new LinearLayout.LayoutParams((int) (600*displayScale), WRAP_CONTENT));

      classroomStatus = new TextView(this);
      classroomStatus.setTextSize(17);

      classroomStatus.setWidth((int) (350*displayScale));
      classroomStatus.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.primary));
      classroomAction = new TextView(this);
      classroomAction.setTextSize(18);
      classroomAction.setWidth((int) (100*displayScale));

        classroomAction.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.primary));
      classroomAction.setOnClickListener(new View.OnClickListener()
          {
                  public void onClick(View v)
                  {
                    // The action label decides the meaning. "Select" opens the course picker when
                    // courses are loaded; any other label unlinks the current class and
                    // re-renders.
                    if (classroomAction.getText().equals(getString(R.string.select)))
                      {
                        if (!courses.isEmpty()) {pickClassroom(globals.settings.classIndex);}
                          else {
                            showAlert(getString(R.string.alert),getString(R.string.need_more_classrooms2));
                        }
                      } else
                      {
                        // Unlinking clears the local id and the Firebase field; renderList then
                        // takes the unlinked branch because classroomId is empty.
                        globals.classList.get(globals.settings.classIndex).classroomId = "";
                        database.getReference("users/" + auth.getUid() + "/classList/" + globals.classList.get(globals.settings.classIndex).id + "/classroomId").removeValue();
                          classroomAction.setText(getString(R.string.select));
                          renderList();
                      }
                  }
          });

      connectionComponents.addView(classroomStatus);
      connectionComponents.addView(classroomAction);
      topComponents.addView(connectionComponents);

      // create Students/Assignments mode display components
      LinearLayout modeLayout = new LinearLayout(this);
      modeLayout.setGravity(Gravity.CENTER_VERTICAL);
      modeLayout.setOrientation(HORIZONTAL);
      modeLayout.setBackgroundResource(R.drawable.round_white);
      modeLayout.getBackground().setColorFilter(ContextCompat.getColor(ManageClassroom.this,R.color.secondary), PorterDuff.Mode.MULTIPLY);
      if (widthDp > 600)
          modeLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (600*displayScale), WRAP_CONTENT));

      modeText = new TextView(this);
      modeText.setTextSize(16);
      modeText.setPadding(padUnit, padUnit, padUnit, padUnit);

      if (viewMode.equals("classes"))
          modeText.setText(getString(R.string.manage_classrooms_header));
      else if (viewMode.equals("students"))
          modeText.setText(getString(R.string.manage_classroom_header3));
          else
              modeText.setText(getString(R.string.manage_classroom_header));

        modeText.setTextColor(ContextCompat.getColor(ManageClassroom.this,R.color.text_color));
      modeLayout.addView(modeText);

      topComponents.addView(modeLayout);

      listContainer = new LinearLayout(this);
      listContainer.setOrientation(VERTICAL);
      listContainer.setPadding(padUnit*2, padUnit*2, padUnit*2, padUnit);

      LinearLayout classListLayout = new LinearLayout(this);
        classListLayout.setBackgroundColor(ContextCompat.getColor(ManageClassroom.this,R.color.background));
      classListLayout.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
        classListLayout.setPadding(padUnit*2, padUnit*2, padUnit*2, padUnit);



      classListLayout.setClipToPadding(false);


      ScrollView listScrollView = new ScrollView(this);
      listScrollView.setBackgroundResource(R.drawable.curved_white);
      listScrollView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
      listScrollView.getBackground().setColorFilter(ContextCompat.getColor(ManageClassroom.this,R.color.secondary_light), PorterDuff.Mode.MULTIPLY);

      listScrollView.addView(listContainer);
      listScrollView.setElevation(5);
      classListLayout.addView(listScrollView);

      // Button size in pixels, e.g. 250 by 60 dp at scale 2.0 gives 500 by 120 px.
      float btnWidth = (int) (250*displayScale);
      float btnHeight = (int) (60*displayScale);

      // Create class buttons

      // Create view items and set values
      for (int n = 0; n < globals.classList.size(); n++) {
          classButtons[n] = new TextView(this);
          classButtons[n].setId(n + 1000);

          classButtons[n].setWidth((int) btnWidth);
          classButtons[n].setHeight((int) btnHeight);

          classButtons[n].setTextSize(15);
          classButtons[n].setBackgroundResource(R.drawable.curved_white);

          classButtons[n].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
          // Labels are numbered from 1 with two spaces, e.g. "1.  Math", wrapped to at most two
          // lines and ellipsized at the end.
          classButtons[n].setText((n+1) + ".  " + globals.classList.get(n).name);
          classButtons[n].setSingleLine(false);
          classButtons[n].setMaxLines(2);
          // The shared click listener reads this tag, not the view id, to find the class position.
          classButtons[n].setTag(n +2000);
          classButtons[n].setPadding(padUnit, 0, padUnit, 0);
          classButtons[n].setEllipsize(TextUtils.TruncateAt.END);
          classButtons[n].setOnClickListener(classButtonClickListener);

          // Add elements to the layout
          LinearLayout holderItem = new LinearLayout(this);
          holderItem.addView(classButtons[n]);
          listContainer.addView(holderItem);

          //add divider
          LinearLayout spaceLayout = new LinearLayout(this);
          spaceLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, 1));
          spaceLayout.setBackgroundColor(ContextCompat.getColor(ManageClassroom.this,R.color.divider));
          listContainer.addView(spaceLayout);
      }


        listScroll = new ScrollView(this);
        // The scroll bar is hidden only when the package manager reports that system feature and
        // the screen is narrower than 600 dp.
        if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management") && widthDp < 600)
            listScroll.setVerticalScrollBarEnabled(false);

        itemsContainer = new LinearLayout(this);
        itemsContainer.setOrientation(VERTICAL);
      itemsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        itemsContainer.setPadding(padUnit, padUnit, padUnit, padUnit);
        itemsContainer.setClipToPadding(false);

        listScroll.addView(itemsContainer);

        // Above 800 dp the side class list replaces the title; highlightSelectedClass can run here
        // because the loop above has already created every button.
        if (widthDp > 800)
      {
        classTitle.setVisibility(GONE);
        contentsLayout.addView(classListLayout);
        highlightSelectedClass();
      }
      contentsLayout.addView(projectContentsLL);

    // Combine all layout parts and add to the screen

      myLayout.addView(toolbar);
      myLayout.addView(contentsLayout);
      // Final order in the content column: connection strip, mode toggle, then the scrolling item
      // list.
      projectContentsLL.addView(topComponents);
      projectContentsLL.addView(modeToggle);
      projectContentsLL.addView(listScroll);


  }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_classroom_activity, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The up arrow closes this screen; the call still falls through to super for default
        // handling.
        if (id == android.R.id.home)
          {
            finish();
          }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState (Bundle outState)
  {
      outState.putString("mode",viewMode);
      outState.putBoolean("syncedWithClasses",syncedWithClasses);
      outState.putBoolean("syncedWithStudents",syncedWithStudents);
      outState.putBoolean("syncedWithAssignments",syncedWithAssignments);

      for (int a = 0; a < globals.classList.size(); a++)
      {
        outState.putString("classClassroomName" + a, classroomNames[a]);
      }




}



    @Override
    public void onStart()
{

      super.onStart();
      signedInAccount = GoogleSignIn.getLastSignedInAccount(this);

      if (signedInAccount != null) {
          // The account is used only when it holds every scope listed here; otherwise credential
          // keeps no account and classroomService stays null.
          if (Boolean.valueOf(GoogleSignIn.hasPermissions(signedInAccount, new Scope(ClassroomScopes.CLASSROOM_ROSTERS_READONLY),
                  new Scope(ClassroomScopes.CLASSROOM_COURSES_READONLY), new Scope(ClassroomScopes.CLASSROOM_PROFILE_EMAILS),
                  new Scope(ClassroomScopes.CLASSROOM_PROFILE_PHOTOS), new Scope(ClassroomScopes.CLASSROOM_STUDENT_SUBMISSIONS_STUDENTS_READONLY),
                  new Scope(ClassroomScopes.CLASSROOM_COURSEWORK_STUDENTS), new Scope(ClassroomScopes.CLASSROOM_COURSEWORK_ME),
                  new Scope(ClassroomScopes.CLASSROOM_GUARDIANLINKS_STUDENTS_READONLY)))) {
              credential.setSelectedAccountName(signedInAccount.getEmail());
              Log.e("TAP4",signedInAccount.getEmail());
              classroomService = new Classroom.Builder(transport, jsonFactory, credential)
                      .setRootUrl(GlobalVar.googleRootUrl(Classroom.DEFAULT_ROOT_URL))
                      .setApplicationName(getString(R.string.app_name))
                      .build();

          }
      }

      // Adjust bottom nav behavior
      if (widthDp>=600)
        {
          modeToggle.setVisibility(VISIBLE);
          bottomNav.setVisibility(GONE);
          if (viewMode.equals("students"))
              modeToggle.check(100);
          else
              modeToggle.check(200);

          loadClassData();
        } else
        {
            modeToggle.setVisibility(GONE);
            bottomNav.setVisibility(VISIBLE);
            if (viewMode.equals("students"))
                bottomNav.setSelectedItemId(R.id.navigation_students);
            else
                bottomNav.setSelectedItemId(R.id.navigation_assignments);
            loadClassData();
        }
}

  public void selectClassPopup(View v)
  {
      PopupMenu popup = new PopupMenu(ManageClassroom.this, v);
      for (int n = 0; n < globals.classList.size(); n++)
        {
          popup.getMenu().add(Menu.NONE, n, 0, globals.classList.get(n).name);
        }
      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
          {
              public boolean onMenuItemClick(MenuItem item)
              {
                globals.settings.classIndex = item.getItemId();
                  classTitle.setText(globals.classList.get(globals.settings.classIndex).name);
                  // As with the side-list buttons, the flags and caches are cleared so the new
                  // class's roster and course work are fetched.
                  syncedWithStudents = false;
                  syncedWithAssignments = false;
                  students = new ArrayList();
                  assignments = new ArrayList();
                  loadClassData();
                return true;
              }
      });
      popup.show();
  }




























}
