package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.gmail.Gmail;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import base.BaseActivity;
import app.model.DataLoadTask;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.stream.Collectors;

public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener
{

    // Firebase
    public FirebaseDatabase database;
    public FirebaseAuth auth;

    public int selectedTab = 0;

    public String deviceType;
    public int firstRunCount;

    public int textSize = 16;

    public String market = "";

    public TextToSpeech tts;

    public int padding;
    public float scale;

    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;

    public Calendar calendar;
    public Toolbar toolbar;
    public Gmail gmailService;
    public Classroom classroomService;

    public LinearLayout bottomBar;
    public LinearLayout editRow;
    public LinearLayout headerLayout;

    public TextView classLabel;
    public TextView classButton;

    public boolean isEditing2 = false;
    public boolean menuReady;
    public boolean viewsReady;

    public int selectedPosition;

    public LinearLayout contentLayout, contentLayout2, contentLayout3;
    public LinearLayout[][] cellLayouts, cellGrid2, cellBottomLayouts;
    public TextView[][] gradeCells, cellBottomTexts;
    public LinearLayout[] rowLayouts3;
    public ImageView[] checkIcons;

    public int columnCount2;

    public View.OnClickListener itemClickListener, photoClickListener;
    public View.OnLongClickListener cellLongClickListener;

    public BottomNavigationView bottomNav;

    public GlobalVar globals;

    public int attendanceType;
    public int attendanceCode;
    public String attendanceMode2;
    public boolean attendanceTaken;
    public boolean classesLoaded;
    public boolean attendanceLoaded;
    public ArrayList selectedStudentNames;
    public String statusMessage;



    public void showAttendanceDialog2(int code)
    {
        attendanceType = code;

        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);

        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(3*padding, (int) (4*padding), padding, (int) (3*padding));


        TextView dialogLabel = new TextView(this);
        dialogLabel.setText(getString(R.string.msgsTitle).toUpperCase());
        dialogLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);


        EditText input = new EditText(this);
        input.setHeight((int) (80*scale));
        input.setPadding(padding, padding, padding, padding);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        input.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
        // The key is checked first so that a first-time user gets an empty field.
        if (preferences.contains("autoAttendanceCustomMessage"))
        {
            input.setText(preferences.getString("autoAttendanceCustomMessage", ""));

        }


        TextView waypointsTitle = new TextView(this);
        waypointsTitle.setText(getString(R.string.select));
        waypointsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        LinearLayout options = new LinearLayout(this);
        options.setOrientation(LinearLayout.HORIZONTAL);
        options.setPadding(6*padding,0, padding, 0);

        CheckBox usePSONCheck = new CheckBox(this);
        usePSONCheck.setText(getString(R.string.phone));
        usePSONCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        CheckBox useClassroomCheck = new CheckBox(this);
        useClassroomCheck.setText(getString(R.string.classroom));
        useClassroomCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // Phone option only when telephony is available
        if (hasTelephony) options.addView(usePSONCheck);
        options.addView(useClassroomCheck);

        dialogLayout.addView(dialogLabel);
        dialogLayout.addView(input);
        dialogLayout.addView(waypointsTitle);
        dialogLayout.addView(options);

        TextView noSendMessage = new TextView(this);
        noSendMessage.setTextSize(12);

        noSendMessage.setPadding(6*padding, 0,4 * padding, (int) (3 * padding));

        CheckBox openClassroomCheck = new CheckBox(this);
        openClassroomCheck.setPadding(padding, (int) (3*padding), padding, 2*padding);
        openClassroomCheck.setText(getString(R.string.open_google_classroom_and_send_attendance));
        openClassroomCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        TextView seeSettingsText = new TextView(this);
        seeSettingsText.setTextSize(12);
        seeSettingsText.setText(getString(R.string.to_automatically_turn_this_on_and_off_go_to_settings_enter_your_google_account_and_check_or_uncheck));
        seeSettingsText.setPadding(8*padding, 0,4 * padding, (int) (3 * padding));


        dialogLayout.addView(noSendMessage);
        dialogLayout.addView(openClassroomCheck);
        dialogLayout.addView(seeSettingsText);


        // Dynamically populate marked codes
        String totalString = getString(R.string.invalidAttendance)+" ";

        selectedStudentNames = new ArrayList<String>();
        int count = 0;
        // Collects the marked attendance codes. With marked codes A and T, the message reads
        // "<invalidAttendance> A, T". The comma goes only before the second and later codes.
        for (int i=0; i<globals.attendanceCodes.size(); i++)
        {
            if (globals.attendanceCodes.get(i).marked)
            {
                // for attendance record string
                selectedStudentNames.add(globals.attendanceCodes.get(i).code);

                // for dialog
                if (count>0) totalString+=", ";
                totalString+=globals.attendanceCodes.get(i).code;

                count++;

            }
        }


        if (attendanceTaken)
        {
            noSendMessage.setVisibility(View.GONE);
        }
        else
        {
            noSendMessage.setText(getString(R.string.you_need_to_take_attendance_to_use_this_feature));
            noSendMessage.setTextColor(ContextCompat.getColor(this, R.color.attendance));

            // Sending to Classroom is blocked until attendance is taken. The phone and
            // open-Classroom options are not blocked here.
            useClassroomCheck.setEnabled(false);
        }



        alertDialog.setMessage(totalString);

        alertDialog.setView(dialogLayout);

        // Not cancelable, so the dialog closes only through one of the three buttons, and each of
        // them saves the typed message.
        alertDialog.setCancelable(false);



        // Alert Dialog Sending Part
        alertDialog.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Update custom message field
                prefsEditor.putString("autoAttendanceCustomMessage", input.getText().toString());
                prefsEditor.commit();

                // These three flags carry the chosen send targets to AttendanceSendTask. They are
                // cleared first so a previous dialog's choice never carries over.
                classesLoaded = false;
                attendanceLoaded = false;
                dialogShown = false;

                attendanceMode2 = "attendance";
                attendanceCode = code;


                // When telephony is absent, the phone box is never added to the layout and stays
                // unchecked, so this flag stays false.
                if (usePSONCheck.isChecked()) classesLoaded = true;
                if (useClassroomCheck.isChecked())
                {
                    attendanceLoaded = true;
                }

                if (openClassroomCheck.isChecked()) dialogShown = true;
                new AttendanceSendTask().execute("hi",null, null);

            }
        });

        // Alert Dialog Cancel Part
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Update custom message field
                prefsEditor.putString("autoAttendanceCustomMessage", input.getText().toString());
                prefsEditor.commit();
            }
        });


        // Settings Button
        alertDialog.setNeutralButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                // Update custom message field
                prefsEditor.putString("autoAttendanceCustomMessage", input.getText().toString());
                prefsEditor.commit();

                // Open Google services settings
                Intent intent = new Intent(TeacherAidePro.this, com.apps.ips.teacheraidepro4.SettingsGoogleServices.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);

            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();


    }



    public void refreshStudentRows()
    {
        contentLayout.removeAllViews();

        int rows;
        if (attendanceMode) rows = globals.attendanceRecords.size();
        else rows = globals.assignmentList.size();


        // Reverse if necessary
        if (globals.settings.reverseOrder)
        {
            // rowLayouts3 must hold at least as many rows as the active list. Reversed order adds
            // the last row first.
            for (int i=rows-1; i>-1; i--)
                contentLayout.addView(rowLayouts3[i]);
        }

        // Add rows from top to bottom
        else
        {
            for (int i = 0; i < rows; i++)
                contentLayout.addView(rowLayouts3[i]);
        }
    }


    public void checkFirstRun()
    {
        // A stored count below textSize means this version's first-run step has not happened yet.
        // Writing textSize back stops it from running again.
        if (firstRunCount < textSize)
        {

            // Existing user, show what's new
            if (firstRunCount > 0)
            {
                Intent intent = new Intent(this, WhatsNew.class);
                intent.putExtra("firstRunNumber", firstRunCount);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("scale", scale);
                intent.putExtra("market", market);

                // The count is committed before WhatsNew starts, so it shows at most once.
                firstRunCount = textSize;
                prefsEditor.putInt("firstRunDialog", firstRunCount);
                prefsEditor.commit();

                startActivity(intent);
            }

            // New user, load defaults first
            else
            {
                firstRunCount = textSize;
                prefsEditor.putInt("firstRunDialog", firstRunCount);
                prefsEditor.commit();

                // Load default attendance symbols if needed
                if (globals.attendanceCodes.isEmpty()) loadAttendanceSymbols();

                // Default Grade Points if needed
                if (globals.gradePoints.isEmpty()) saveDefaultGradePoints();

                // Default Quick Notes if needed
                if(globals.groupNotes.isEmpty() && globals.optionNotes.isEmpty()) createDefaultQuickNotes();

                // Default Term if needed
                if (globals.classes.size() == 0) createDefaultSemester();


                // Info Dialog 2 for first run
                showInfoDialog2();
            }
        }
    }



    public boolean dialogShown;
    public void requestAppReview()
    {
        TeacherAidePro self = this;

        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> reviewTask = manager.requestReviewFlow();
        reviewTask.addOnCompleteListener(task ->
        {
            if (task.isSuccessful())
            {
                // The prompt time is recorded only when the review request succeeds, before the
                // flow launches.
                prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
                prefsEditor.commit();

                // Launch dialog
                ReviewInfo reviewInfo = task.getResult();
                // The review flow needs the activity, which is why the outer instance is kept in
                // self.
                Task<Void> flow = manager.launchReviewFlow(self, reviewInfo);
                flow.addOnCompleteListener(task2 ->
                {
                    // Nothing to do once the review flow finishes
                });
            }
        });
    }


    public void showOptionsPopup(View v, EditText target)
    {
        PopupMenu popup = new PopupMenu(this, v);

        // The array is used only for its length. Each menu item id is the note's index, which the
        // click handler maps back.
        String[] items = new String[globals.optionNotes.size()];

        for (int i=0; i<items.length; i++)
        {
            popup.getMenu().add(0, i, 0, globals.optionNotes.get(i).text);
        }


        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {

                // Depends on optionNotes not changing between show and click, or the id points at
                // a different note.
                target.setText(globals.optionNotes.get(item.getItemId()).text);
                return true;
            }
        });



        popup.show();

    }


    public boolean busy = false;

    public boolean assignmentMode;

    public boolean isSeatingChart;
    public boolean hasTelephony;

    public boolean dirty;
    public void pickRandomStudent()
    {
        // Create Random Number Generator
        Random randGen = new Random();

        // Create list of remaining students
        List<List<String>> remainingStudents = new ArrayList<List<String>>();


        int studentCount = 0;


        // Filter Students with codes that have been marked, or already called
        if (globals.attendanceRecords.size()>0)
        {

            // Find last attendance record
            int index = globals.attendanceRecords.size()-1;

            for (int i=0; i<globals.students.size(); i++)
            {
                if (globals.students.get(i).status.equals("active"))
                {
                    final int studentIndex = i;

                    // Check if student has an attendance code yet
                    String studentCode = "";
                    // Each entry is [studentId, code]. A student without an entry keeps the empty
                    // code, which never matches a marked code.
                    List<List<String>> rows = globals.attendanceRecords.get(index).entries.stream().
                            filter(s -> s.get(0).equals(globals.students.get(studentIndex).id)).collect(Collectors.toList());

                    if (rows.size() > 0)
                    {
                        studentCode = rows.get(0).get(1);
                    }


                    // Check if student has code that is marked
                    boolean markedStudent = false;
                    // Students whose latest code is marked are excluded entirely. They are not
                    // counted in studentCount either.
                    for (int j=0; j<globals.attendanceCodes.size(); j++)
                    {
                        if (globals.attendanceCodes.get(j).marked  && studentCode.equals(globals.attendanceCodes.get(j).code))
                        {
                            markedStudent = true;
                        }
                    }


                    // If not a marked attendance code, add
                    if (!markedStudent)
                    {
                        // studentCount counts every eligible student, called or not.
                        // remainingStudents leaves out already-called students, but only in
                        // assignment mode.
                        studentCount++;

                        // If student has not been called
                        // Create an ArrayList of [StudentId, FirstName, Nickname, LastName, Language]
                        if (!assignmentMode || !globals.calledStudents.calledIds.contains(globals.students.get(i).id))
                        {
                            // Field order is relied on below: 0 id, 1 first name, 2 nickname, 3
                            // last name, 4 language flag.
                            List<String> studentId = new ArrayList<String>();
                            studentId.add(globals.students.get(i).id);
                            studentId.add(globals.students.get(i).firstName);
                            studentId.add(globals.students.get(i).nickname);
                            studentId.add(globals.students.get(i).lastName);
                            studentId.add(""+globals.students.get(i).language);

                            remainingStudents.add(studentId);
                        }
                    }
                }
            }
        }

        // No attendance exists, so just counts active students
        else
        {
            for (int i=0; i<globals.students.size(); i++)
            {
                if (globals.students.get(i).status.equals("active"))
                {
                    studentCount++;

                    // If student has not been called
                    if (!assignmentMode || !globals.calledStudents.calledIds.contains(globals.students.get(i).id))
                    {
                        // Create an ArrayList of [StudentId, FirstName, Nickname, LastName, Language]
                        List<String> studentId = new ArrayList<String>();
                        studentId.add(globals.students.get(i).id);
                        studentId.add(globals.students.get(i).firstName);
                        studentId.add(globals.students.get(i).nickname);
                        studentId.add(globals.students.get(i).lastName);
                        studentId.add(""+globals.students.get(i).language);

                        remainingStudents.add(studentId);
                    }
                }
            }
        }



        // If students left, pick random
        if (remainingStudents.size() > 0)
        {
            // Generate a random index on remainingStudents
            int randNum = randGen.nextInt(remainingStudents.size());


            if (assignmentMode)
            {

                // Add StudentId to set, indicating already been called on
                globals.calledStudents.calledIds.add(remainingStudents.get(randNum).get(0));

                // Record called student in database
                database.getReference("users/" + auth.getUid() + "/randomCalled/" +
                        globals.classes.get(globals.settings.classIndex).id + "/" + remainingStudents.get(randNum).get(0)).
                        setValue("c");
            }

            // Speak the name if enabled
            if (isSeatingChart && tts != null)
            {
                // Spanish when language flag is 1, else default locale
                if (!remainingStudents.get(randNum).get(4).equals("1")) tts.setLanguage(Locale.getDefault());
                else tts.setLanguage(new Locale("es", "MX"));

                // When dirty is set, only the given name is spoken. Otherwise the last name is
                // added. The nickname is preferred over the first name when it is not empty.
                if (dirty)
                {
                    if (!remainingStudents.get(randNum).get(2).equals(""))
                    {
                        // QUEUE_ADD lets a new name wait for speech already in progress instead of
                        // cutting it off.
                        tts.speak(remainingStudents.get(randNum).get(2), TextToSpeech.QUEUE_ADD, null);
                    }
                    else
                    {
                        tts.speak(remainingStudents.get(randNum).get(1), TextToSpeech.QUEUE_ADD, null);
                    }
                }

                else
                {
                    if (!remainingStudents.get(randNum).get(2).equals(""))
                    {
                        tts.speak(remainingStudents.get(randNum).get(2)+" "+remainingStudents.get(randNum).get(3), TextToSpeech.QUEUE_ADD, null);
                    }
                    else
                    {
                        tts.speak(remainingStudents.get(randNum).get(1)+" "+remainingStudents.get(randNum).get(3), TextToSpeech.QUEUE_ADD, null);
                    }
                }

            }



            // The dialog always gets the first name, even when a nickname was spoken.
            showStudentDialog(remainingStudents.get(randNum).get(1), remainingStudents.get(randNum).get(3), remainingStudents.get(randNum).get(0));


            updateCheckIcons();
        }

        // Reset called students list
        else if (studentCount > 0 && assignmentMode)
        {
            globals.calledStudents = new DataLoadTask(globals.classes.get(globals.settings.classIndex).id);

            // Also clear called students in database
            database.getReference("users/" + auth.getUid() + "/randomCalled/" +
                    globals.classes.get(globals.settings.classIndex).id).removeValue();


            pickRandomStudent();

        }

        // No students
        else
        {
            // Shown when no active student is eligible, including when all of them carry marked
            // codes.
            showAlert(getString(R.string.roster), getString(R.string.noStudentPresent));

        }
    }


    public void showGroupPopup(View v, EditText target)
    {

        PopupMenu popup = new PopupMenu(this, v);

        String[] items = new String[globals.groupNotes.size()];

        for (int i=0; i<items.length; i++)
        {
            popup.getMenu().add(0, i, 0, globals.groupNotes.get(i).text);
        }


        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {

                // The item id is the index into groupNotes, the same scheme as the options popup.
                target.setText(globals.groupNotes.get(item.getItemId()).text);
                return true;
            }
        });

        popup.show();

    }



    public ValueEventListener attendanceListener;

    public void handMenuPopup(View v)
    {
        // View tags are expected to be 3000 plus the student index. The index is used for both
        // globals.students and checkIcons, so the two must stay aligned.
        int position = (int) v.getTag() - 3000;

        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(this, v);


        // Item ids: 0 shows the student, 1 un-calls them, 2 marks them called. Only one of 1 and 2
        // is offered, depending on the current state.
        popup.getMenu().add(0,0,0, getString(R.string.attendanceMessage));

        // Choosing Students
        if (assignmentMode)
        {
            // Already called
            if (globals.calledStudents.calledIds.contains(globals.students.get(position).id))
                popup.getMenu().add(0, 1, 0, getString(R.string.passed));
            else popup.getMenu().add(0, 2, 0, getString(R.string.raised));
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Show student if selected
                if (item.getItemId() == 0)
                {

                    // Updating on database
                    if (assignmentMode && !globals.calledStudents.calledIds.contains(globals.students.get(position).id))
                    {
                        globals.calledStudents.calledIds.add(globals.students.get(position).id);

                        // Mark selected
                        database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() +
                                "/randomCalled/" + globals.classes.get(globals.settings.classIndex).id + "/" +
                                globals.students.get(position).id).setValue("c");


                        updateCheckIcons();
                    }


                    showStudentDialog(globals.students.get(position).firstName, globals.students.get(position).lastName, globals.students.get(position).id);
                }


                // Or unselect
                if (item.getItemId() == 1)
                {
                    globals.calledStudents.calledIds.remove(globals.students.get(position).id);
                    // The icon is tinted with a fixed green here, and with the mark color for item
                    // 2.
                    checkIcons[position].setColorFilter(Color.rgb(24, 128,17), PorterDuff.Mode.MULTIPLY);

                    // Remove from database
                    database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() +
                            "/randomCalled/" + globals.classes.get(globals.settings.classIndex).id + "/" +
                            globals.students.get(position).id).removeValue();

                }

                // or mark selected
                if (item.getItemId() == 2)
                {
                    globals.calledStudents.calledIds.add(globals.students.get(position).id);
                    checkIcons[position].setColorFilter(ContextCompat.getColor(TeacherAidePro.this, R.color.mark), PorterDuff.Mode.MULTIPLY);

                    // Mark in database
                    database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() +
                            "/randomCalled/" + globals.classes.get(globals.settings.classIndex).id + "/" +
                            globals.students.get(position).id).setValue("c");

                }


                return true;
            }
        });



        //displaying the PopupMenu
        popup.show();


    }




    public boolean attendanceMode;


    public boolean isLicensed()
    {
        // Check if free limits hit or expired subscription
        if (!globals.hasFullLicense() && (!globals.hasClassLimitLicense() || globals.settings.classIndex >= 10))
        {
            // An unlicensed user may keep using class 0 until daysLeft drops below zero.
            if ((globals.daysLeft < 0 || globals.settings.classIndex != 0) && !globals.hasTrialAccess())
                return false;
        }

        return true;
    }

    public void fetchExpireDate()
    {
        DatabaseReference expireRef = database.getReference("users/"+auth.getUid()+"/expireDate");

        expireRef.get().addOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete(@NonNull Task task)
            {
                // Do nothing
            }
        });
    }




    public void loadExpireDate()
    {
        // Check their expire date

        database.getReference("users/"+auth.getUid()+"/expireDate").addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                if (!snapshot.exists())
                {
                    // Logged in user with no expire date gets 30 days
                    globals.daysLeft = 30;
                    database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() +
                            "/expireDate").setValue((System.currentTimeMillis() / 1000 + 60 * 60 * 24 * 30));

                    globals.expireDate = System.currentTimeMillis() / 1000 + 60 * 60 * 24 * 30;
                }

                // Has expire date
                else
                {

                    // Expiration date in seconds
                    double expire = Double.parseDouble(snapshot.getValue().toString());

                    globals.expireDate = (long) expire;

                    // Check days left
                    globals.daysLeft = (int) ((expire * 1000 - System.currentTimeMillis()) / (1000.0 * 60 * 60 * 24));

                    // Expired: reset the stored date to a fixed past value
                    if (globals.daysLeft < 0 && expire > 946713600)
                    {
                        // 9.467136e+11 is 946713600 in milliseconds, so this gives the days since
                        // that fixed value. The result is strongly negative and stays below zero.
                        globals.daysLeft = (int) ((9.467136e+11 - System.currentTimeMillis()) / (1000.0 * 60 * 60 * 24));

                        database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() +
                                "/expireDate").setValue(946713600.0);
                    }
                }


                // Runs only after daysLeft and expireDate are set, so the menu and settings see
                // the current license state. onCancelled does nothing, so on a cancelled read
                // neither of these runs.
                invalidateOptionsMenu();
                loadSettings();

            }


            @Override
            public void onCancelled(DatabaseError error) {}
        });
    }


}
