package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ManageStudentList extends AppCompatActivity
{
    public EditText searchBox;

    public LinearLayout classListContainer;
    public LinearLayout listContainer;

    // General variables
    public int maxRows = 2500;
    public int currentIndex = 0;
    /**
     * These arrays are sized once from maxRows when the object is created. Changing maxRows later
     * does not resize them.
     */
    public LinearLayout rowLayouts[] = new LinearLayout[maxRows];
    public LinearLayout cellLayouts[] = new LinearLayout[maxRows];
    public TextView nameViews[] = new TextView[maxRows];
    public TextView gradeViews[] = new TextView[maxRows];

    public FloatingActionButton addButton;
    public ExtendedFloatingActionButton extendedFab;
    public Animation expandAnim;

    // Class list variables
    public ImageView classIcon;
    public TextView semesterNameView;
    public TextView classNameView;
    public ImageView avatarView;
    public int selectedIndex;
    public int screenWidth;
    public boolean isDirty = false;
    public LinearLayout classLayout;

    public List classStudentIds = new ArrayList<>();
    public int rowCount;
    public int columnCount;

    // Google variables
    public GoogleAccountCredential credential;
    public GoogleAccountCredential driveCredential;
    public Classroom classroom;
    public Drive driveService;
    public int pageIndex;

    public String deviceType;

    // Firebase variables
    public FirebaseAuth auth;
    public FirebaseDatabase database;

    public GlobalVar globals = GlobalVar.getInstance();

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Copies the selected class, including its students, into the semester at semesterIndex under
     * a new key. The source class is left unchanged.
     */
    public void copyClassToSemester(final int semesterIndex)
    {
        DatabaseReference classRef = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classes.get(globals.settings.selectedClassIndex).id);
        classRef.get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>()
        {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onComplete(@NonNull Task<DataSnapshot> task)
            {
                // On a failed read nothing is written and no alert is shown.
                if (task.isSuccessful())
                {
                    DataSnapshot dataSnapshot = task.getResult();

                    DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo");

                    // push() creates a new unique key offline. The same key then names both the
                    // classInfo copy and its classList entry, which ties the two together.
                    String pushKey = ref.push().getKey();
                    ref.child(pushKey).setValue(dataSnapshot.getValue());

                    DatabaseReference classListRef = database.getReference("users/" + auth.getUid() + "/classList");
                    classListRef.child(pushKey + "/className").setValue(globals.classes.get(globals.settings.selectedClassIndex).name);
                    // The creation time is stored in whole seconds, not milliseconds.
                    classListRef.child(pushKey + "/creationTime").setValue(System.currentTimeMillis() / 1000);
                    classListRef.child(pushKey + "/term").setValue(globals.semesters.get(semesterIndex).id);

                    // Flags are written only when they differ from the default: true for these
                    // options, and false for pointsEnabled below.
                    if (globals.classes.get(globals.settings.selectedClassIndex).categoryEnabled)
                    {
                        classListRef.child(pushKey + "/categoryEnabled").setValue(true);
                    }

                    if (globals.classes.get(globals.settings.selectedClassIndex).weightingEnabled)
                    {
                        classListRef.child(pushKey + "/weightingEnabled").setValue(true);
                    }

                    for (int i = 0; i < globals.classes.get(globals.settings.selectedClassIndex).categories.size(); i++)
                    {
                        // Categories
                        classListRef.child(pushKey + "/categories/" + globals.classes.get(globals.settings.selectedClassIndex).categories.get(i).id + "/title").setValue(globals.classes.get(globals.settings.selectedClassIndex).categories.get(i).title);
                        classListRef.child(pushKey + "/categories/" + globals.classes.get(globals.settings.selectedClassIndex).categories.get(i).id + "/weighting").setValue(globals.classes.get(globals.settings.selectedClassIndex).categories.get(i).weighting);
                    }

                    if (!globals.classes.get(globals.settings.selectedClassIndex).pointsEnabled)
                    {
                        classListRef.child(pushKey + "/pointsEnabled").setValue(false);
                    }

                    for (int i = 0; i < globals.classes.get(globals.settings.selectedClassIndex).customGrades.size(); i++)
                    {
                        // Custom grades
                        classListRef.child(pushKey + "/customGrades/" + globals.classes.get(globals.settings.selectedClassIndex).customGrades.get(i).id + "/title").setValue(globals.classes.get(globals.settings.selectedClassIndex).customGrades.get(i).title);
                        classListRef.child(pushKey + "/customGrades/" + globals.classes.get(globals.settings.selectedClassIndex).customGrades.get(i).id + "/percent").setValue(globals.classes.get(globals.settings.selectedClassIndex).customGrades.get(i).percent);
                    }

                    if (globals.classes.get(globals.settings.selectedClassIndex).gradeScaleEnabled)
                    {
                        classListRef.child(pushKey + "/gradeScaleEnabled").setValue(true);
                    }

                    for (int i = 0; i < globals.classes.get(globals.settings.selectedClassIndex).gradeScale.size(); i++)
                    {
                        // Grade scale entries
                        classListRef.child(pushKey + "/gradeScale/" + globals.classes.get(globals.settings.selectedClassIndex).gradeScale.get(i).id + "/title").setValue(globals.classes.get(globals.settings.selectedClassIndex).gradeScale.get(i).title);
                        classListRef.child(pushKey + "/gradeScale/" + globals.classes.get(globals.settings.selectedClassIndex).gradeScale.get(i).id + "/percent").setValue(globals.classes.get(globals.settings.selectedClassIndex).gradeScale.get(i).percent);
                    }

                    // The copy above took over every child of the source class, so these removals
                    // leave the new class with its students and settings but no attendance,
                    // assignments or notes. They are issued after the full copy so that they act
                    // on the copied data.
                    ref.child(pushKey + "/attendanceList").setValue(null);
                    ref.child(pushKey + "/assignmentList").setValue(null);
                    ref.child(pushKey + "/studentNotes").setValue(null);

                    showAlert(getString(R.string.done), getString(R.string.copied_class_to) + " " + globals.semesters.get(semesterIndex).name);
                }
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the selected class locally and remotely and moves the
     * selection to a neighbouring class.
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
                // A class lives in two places, full data under classInfo and a summary under
                // classList, so both must be removed.
                database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classes.get(globals.settings.selectedClassIndex).id).setValue(null);
                database.getReference("users/" + auth.getUid() + "/classList/" + globals.classes.get(globals.settings.selectedClassIndex).id).setValue(null);

                globals.classes.remove(globals.settings.selectedClassIndex);

                if (globals.classes.size() > 0)
                {
                    // This keeps the selection in range after removal. With 3 classes and index 2
                    // removed, the size is 2 and the index becomes 1. With index 0 removed, it
                    // stays 0 and now points at the class that followed.
                    if (globals.settings.selectedClassIndex > 0)
                    {
                        globals.settings.selectedClassIndex--;
                    }

                    classNameView.setText(globals.classes.get(globals.settings.selectedClassIndex).name);
                    loadStudents();
                }
                else
                {
                    // -1 marks "no class selected". removeStudent checks for it before reloading
                    // students.
                    globals.settings.selectedClassIndex = -1;
                    classNameView.setText(getString(R.string.no_classes));
                    classNameView.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.green));
                    classIcon.setVisibility(View.INVISIBLE);
                    extendedFab.setVisibility(View.GONE);
                    classListContainer.setVisibility(View.INVISIBLE);

                    globals.students = new ArrayList<>();
                    globals.attendanceList = new ArrayList<>();
                    globals.assignmentList = new ArrayList<>();

                    rebuildListViews();
                    filterStudents(searchBox.getText().toString());
                    updateStudentColors();
                }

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
     * Asks for confirmation, then clears the students and recorded data of the selected class
     * while keeping the class itself.
     */
    public void showClearClassDataDialog()
    {
        // Builds the dialog builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set builder attributes
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.clear_data_for) + " " + globals.classes.get(globals.settings.selectedClassIndex).name);
        builder.setMessage(getString(R.string.cant_undo_clear_data));

        builder.setPositiveButton(getString(R.string.i_understand), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                int i;
                DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classes.get(globals.settings.selectedClassIndex).id);
                // This clears the per-student data and comments. The attendance and assignment
                // entries themselves stay, so the class keeps its structure.
                ref.child("studentList").removeValue();

                // Only the ids present in the in-memory lists are cleared.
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

                globals.students = new ArrayList<>();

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

    public void removeStudent(final int studentIndex)
    {
        // The whole classList is read once to get the key of every class the student might belong
        // to.
        DatabaseReference ref = database.getReference("users/" + auth.getUid() + "/classList");
        ref.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.hasChildren())
                {
                    for (DataSnapshot id : dataSnapshot.getChildren())
                    {
                        String key = id.getKey();

                        // A student can belong to any class listed under classList, so the id is
                        // removed from every class's studentList. This runs before the masterList
                        // entry is removed below, because both use the same index.
                        database.getReference("users/" + auth.getUid() + "/classInfo/" + key + "/studentList/" + globals.masterList.get(studentIndex).id).removeValue();
                    }
                }

                // The id must be read before remove(studentIndex) shifts the list. If this index
                // were removed first, a different student's id would be used.
                database.getReference("users/" + auth.getUid() + "/masterList/" + globals.masterList.get(studentIndex).id).removeValue();
                globals.masterList.remove(studentIndex);

                if (globals.settings.selectedClassIndex != -1)
                {
                    loadStudents();
                }
                else
                {
                    rebuildListViews();
                    filterStudents(searchBox.getText().toString());
                }
            }

            // If the read is cancelled, nothing is removed either locally or remotely.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {

            }
        });
    }

    /**
     * Asks for confirmation, then deletes the selected semester along with every loaded class.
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
                // Deletes every class currently held in globals.classes, in both classInfo and
                // classList, before the semester entry itself is removed.
                while(i < globals.classes.size())
                {
                    database.getReference("users/" + auth.getUid() + "/classInfo/" + globals.classes.get(i).id).setValue(null);
                    database.getReference("users/" + auth.getUid() + "/classList/" + globals.classes.get(i).id).setValue(null);

                    i++;
                }

                globals.classes = new ArrayList<>();
                database.getReference("users/" + auth.getUid() + "/settings/semesterList/" + globals.semesters.get(globals.settings.selectedSemesterIndex).id).setValue(null);

                globals.semesters.remove(globals.settings.selectedSemesterIndex);

                // After a deletion the first remaining semester becomes selected and its classes
                // are loaded. With none left, the index is set to -1.
                if (globals.semesters.size() > 0)
                {
                    globals.settings.selectedSemesterIndex = 0;
                    prefsEditor.putString("savedSemesterId", globals.semesters.get(0).id);
                    semesterNameView.setText(globals.semesters.get(0).name);

                    loadClasses();
                }
                else
                {
                    semesterNameView.setText(getString(R.string.no_semester));
                    semesterNameView.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.green));
                    globals.settings.selectedSemesterIndex = -1;
                    avatarView.setVisibility(View.INVISIBLE);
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

    public void deleteTempPhoto()
    {
        String path = getExternalFilesDir(null).toString();
        File file = new File(path + "/Photos/TempPhoto.jpg");
    
        // If no temporary photo exists, this method does nothing.
        if(file.exists())
        {
            file.delete();
        }
    }
}
