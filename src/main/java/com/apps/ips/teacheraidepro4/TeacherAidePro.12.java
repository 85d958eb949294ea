package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.icu.util.TimeZone;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.gmail.Gmail;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import app.model.DataLoadTask;

/**
 * Main class screen. It implements OnInitListener so it can be handed to TextToSpeech directly.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    // Data storage and loading
    public FirebaseDatabase database;
    public boolean gmailEnabled;
    public DatabaseReference classInfoReference;
    public LinearLayout contentLayout;
    public int selectedPosition;
    public boolean attendanceMode;
    public String classId;

    // Date shown by the due date picker
    public TextView dateTextView;
    public Calendar calendar;

    // Google services
    public String accountEmail;
    public Gmail gmailService;
    public GoogleAccountCredential gmailCredential;
    public GoogleSignInAccount signedInAccount;
    public boolean driveAccessEnabled;
    public boolean useDocsApp;
    public Classroom classroomService;
    public int currentIndex;
    public GoogleAccountCredential classroomCredential;

    public LinearLayout assignmentLayout;
    public String courseWorkId;
    public String assignmentKey;
    public String subject;
    public String sectionName;
    public int lastSelectedPosition;
    public SharedPreferences.Editor prefsEditor;
    public int columnCount2;
    public TextToSpeech tts;
    public LinearLayout contentLayout3;
    public String market = "";
    public boolean isCancelled = false;
    public boolean dialogShown;
    public boolean classesLoaded;
    public boolean attendanceLoaded;
    public int padding;
    /**
     * Indexed [student][assignment].
     */
    public TextView[][] gradeCells;
    public LinearLayout[] rowLayouts;
    public TextView[] headerCells;
    public final HttpTransport httpTransport;
    public final JsonFactory jsonFactory;
    public int cellWidth2;
    public GlobalVar globals;
    public View.OnClickListener itemClickListener;

    // Asks whether to reset the randomly called names of the current class
    public void resetRandomCalled() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.resetNamesEtc)).setMessage(getString(R.string.allNamesCalled)).setCancelable(false)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(getString(R.string.makeItSo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // classData is rebuilt for the current class before the Firebase node is
                        // removed.
                        globals.classData = new DataLoadTask(globals.classList.get(globals.appState.currentClass).id);

                        // Reference to the randomly called students of this class
                        DatabaseReference classRefTemp = database.getReference("users/" +
                                getAuth(TeacherAidePro.this).getUid() +
                                "/randomCalled/" +
                                globals.classList.get(globals.appState.currentClass).id);

                        // Remove them in Firebase
                        classRefTemp.removeValue();
                        // removeValue is asynchronous, so the icons update before the server
                        // confirms the removal.
                        updateCheckIcons();
                    }
                });
        alert.create().show();
    }

    public void setUpGoogleServices() {
        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // Without a signed-in account, none of the Google fields are changed.
        if (signedInAccount != null) {
            // Set credential account name
            if (GoogleSignIn.hasPermissions(signedInAccount, new Scope("https://www.googleapis.com/auth/gmail.send"))) {
                accountEmail = signedInAccount.getEmail();
                gmailCredential.setSelectedAccountName(signedInAccount.getEmail());
                gmailService = new com.google.api.services.gmail.Gmail
                        .Builder(httpTransport, jsonFactory, gmailCredential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
                gmailEnabled = true;
            } else {
                gmailEnabled = false;
            }

            // All eight Classroom scopes must be granted. Missing any one clears classroomService.
            if (GoogleSignIn.hasPermissions(signedInAccount,
                    new Scope("https://www.googleapis.com/auth/classroom.rosters.readonly"),
                    new Scope("https://www.googleapis.com/auth/classroom.courses.readonly"),
                    new Scope("https://www.googleapis.com/auth/classroom.profile.emails"),
                    new Scope("https://www.googleapis.com/auth/classroom.profile.photos"),
                    new Scope("https://www.googleapis.com/auth/classroom.student-submissions.students.readonly"),
                    new Scope("https://www.googleapis.com/auth/classroom.coursework.students"),
                    new Scope("https://www.googleapis.com/auth/classroom.coursework.me"),
                    new Scope("https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"))) {
                    classroomCredential.setSelectedAccountName(signedInAccount.getEmail());
                    classroomService = new com.google.api.services.classroom.Classroom
                            .Builder(httpTransport, jsonFactory, classroomCredential)
                            .setApplicationName(getString(R.string.app_name))
                            .build();
            } else {
                classroomService = null;
                // Initialize credentials and service object
                classroomCredential = GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Arrays.asList(CLASSROOM_SCOPES))
                        .setBackOff(new ExponentialBackOff());
            }
        }
    }

    // Stores whether the attendance view is shown
    public void saveUiStatus() {
        prefsEditor.putBoolean("UIStatus", attendanceMode);
        // commit writes synchronously, so the value is on disk when this returns.
        prefsEditor.commit();
    }

    // Checks whether the Google Drive app is installed
    public void checkDocsAppInstalled() {
        PackageManager pm = getPackageManager();

        // driveAccessEnabled is always reset to false here. Only useDocsApp depends on the check.
        driveAccessEnabled = false;
        useDocsApp = false;

        try {
            // This throws NameNotFoundException when the app is absent, which leaves useDocsApp
            // false.
            pm.getApplicationInfo("com.google.android.apps.docs", 0);
            useDocsApp = true;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
    }

    public void scrollToCurrent() {
        // Scroll after a short delay
        Handler handler = new Handler();
        // The 250 ms delay gives the rows time to be laid out before scrolling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (attendanceMode) {
                    if (!globals.appState.rightToLeft)
                        getSeatingChart(TeacherAidePro.this).smoothScrollTo(globals.attendanceList.size() * cellWidth2, 0);
                    else
                        getSeatingChart(TeacherAidePro.this).smoothScrollTo(0, getSeatingChart(TeacherAidePro.this).getScrollY());
                } else {
                    if (!globals.appState.rightToLeft)
                        getSeatingChart(TeacherAidePro.this).smoothScrollTo(globals.assignmentList.size() * cellWidth2, 0);
                    else
                        getSeatingChart(TeacherAidePro.this).smoothScrollTo(0, getSeatingChart(TeacherAidePro.this).getScrollY());
                }
            }
        }, 250);
    }

    // Show date picker
    public void showDatePicker(final TextView dateView, final Calendar date) {
        // The picker works in UTC midnights, so the local time is shifted by the device's UTC
        // offset. getOffset gives milliseconds east of UTC, negated here. For UTC+2, gmtOffset is
        // -7,200,000, so the selection becomes the local time plus 2 h.
        TimeZone timezone = TimeZone.getDefault();
        int gmtOffset = timezone.getOffset(new Date().getTime()) * -1;

        // From 30 days ago to 180 days ahead
        final MaterialDatePicker datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(getString(R.string.selectDate))
                .setCalendarConstraints(new CalendarConstraints.Builder()
                        .setStart(System.currentTimeMillis() - (86400000L * 30))
                        .setEnd(System.currentTimeMillis() + (86400000L * 180))
                        .build())
                .setSelection(date.getTimeInMillis() - gmtOffset)
                .build();
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Object>() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                TimeZone timezone = TimeZone.getDefault();
                int gmtOffset = timezone.getOffset(new Date().getTime()) * -1;
                // This undoes the shift made when opening. A selection of 00:00 UTC at UTC+2
                // becomes 22:00 UTC on the previous day, which is 00:00 local on the chosen day.
                date.setTimeInMillis((Long) selection + (long) gmtOffset);
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
                String strDate = sdf.format(date.getTimeInMillis());
                dateView.setText(strDate);
            }
        });
        datePicker.show(getSupportFragmentManager(), "date");
    }

    // Show alertdialog picker with choices that aren't the current class
    public void showClassPicker() {
        // Make arrays of names and numbers
        final String[] classNames = new String[globals.classList.size() - 1];
        final int[] classIndices = new int[globals.classList.size() -1];

        int nameArrayCounter = 0;

        for (int i =0; i < globals.classList.size(); i++) {
            if (i != globals.appState.currentClass) {
                classNames[nameArrayCounter] = globals.classList.get(i).name;
                classIndices[nameArrayCounter] = i;
                nameArrayCounter ++;
            }
        }

        // Choose a class
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.chooseClass));
        builder.setItems(classNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Map the list position back to the class index
                loadAssignments(classIndices[which]);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Enter one value for all empty cells of an assignment
    public void editAssignmentData(final int index) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.enterValue));

        // Create EditText
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(this);

        input.setFocusable(true);
        input.requestFocus();

        String defaultInputMethod = Settings.Secure.getString(
                getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());

        // Other keyboards only accept digits; on Samsung keyboards a typed '.' becomes the ',' separator
        if (!defaultInputMethod.contains("com.sec.android.inputmethod")) {
            // The listener lets through only '-', the digits and the locale's decimal separator.
            input.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + dfs.getDecimalSeparator()));
        } else {
            if (String.valueOf(dfs.getDecimalSeparator()).equals(",")) {
                // This only runs on the Samsung keyboard when the locale separator is ','. Any
                // typed '.' is turned into ','.
                input.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String currentText = input.getText().toString();
                        // If a ',' is already present, a trailing '.' is dropped rather than
                        // converted, so only one separator remains.
                        if (currentText.endsWith(".") && currentText.contains(",")) {
                            currentText = currentText.replace(".", "");
                            // setText fires onTextChanged again. The new text holds no '.', so the
                            // second call changes nothing and the recursion ends.
                            input.setText(currentText.replace(".", ","));
                            input.setSelection(currentText.length());
                        }
                        else if (currentText.contains(".")){
                            input.setText(currentText.replace(".", ","));
                            // Replacing '.' with ',' keeps the length, so the cursor goes to the
                            // end of the text.
                            input.setSelection(currentText.length());
                        }
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    public void afterTextChanged(Editable s) {}
                });
            }
        }

        layout.addView(input);

        // Input Buttons
        alert.setView(layout);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String studentValue = input.getText().toString();
                DatabaseReference assRef = database.getReference("users/" +
                        getAuth(TeacherAidePro.this).getUid() +
                        "/classInfo/" +
                        globals.classList.get(globals.appState.currentClass).id +
                        "/assignmentList/" +
                        globals.assignmentList.get(index).id +
                        "/data");

                // Update Firebase, but only for empty cells
                Map<String, Object> studentGrades = new HashMap<>();
                for (int j = 0; j < globals.studentList.size(); j++) {
                    // gradeCells is indexed [student][assignment], so its rows must line up with
                    // studentList. Only cells showing no text get the value.
                    if (gradeCells[j][index].getText().toString().equals("")) {
                        studentGrades.put(globals.studentList.get(j).id, studentValue);
                    }
                }
                // updateChildren only writes the listed student keys, and other grades stay
                // untouched. If no cell is empty, the map is empty. An empty entry is written as
                // "" to every empty cell.
                assRef.updateChildren(studentGrades);

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        AlertDialog alertDialog = alert.create();
        // ADJUST_RESIZE keeps the dialog visible above the keyboard. Focus is requested again
        // after show so the field receives input.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();
        input.requestFocus();
    }

    // Date picker for calendar, shown in dateTextView
    public void showDueDatePicker() {

        TimeZone timezone = TimeZone.getDefault();
        int gmtOffset = timezone.getOffset(new Date().getTime()) * -1;

        // From 180 days ago to 30 days ahead
        final MaterialDatePicker datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(getString(R.string.selectDate))
                .setCalendarConstraints(new CalendarConstraints.Builder()
                        .setStart(System.currentTimeMillis() - (86400000L * 180))
                        .setEnd(System.currentTimeMillis() + (86400000L * 30))
                        .build())
                .setSelection(calendar.getTimeInMillis() - gmtOffset)
                .build();
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Object>() {
            @Override
            public void onPositiveButtonClick(Object selection) {

                // The selection is in UTC, so add back the device's offset
                TimeZone timezone = TimeZone.getDefault();
                int gmtOffset = timezone.getOffset(new Date().getTime()) * -1;

                calendar.setTimeInMillis((Long) selection + (long) gmtOffset);
                // Due dates are shown as "d MMM yyyy", while showDatePicker uses "EEE, MMM d".
                SimpleDateFormat sdfOriginal = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                String currentDateTime = sdfOriginal.format(new java.util.Date(calendar.getTimeInMillis()));
                dateTextView.setText(currentDateTime);
            }
        });

        datePicker.show(getSupportFragmentManager(),"date");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 60:
                // Request 60 starts the attendance send only when the user confirmed with
                // RESULT_OK.
                if (resultCode == RESULT_OK) {
                    new AttendanceSendTask(null).execute(new String[]{"hi", null, null});
                }
        }

        if (requestCode == 1200) {
            // Request 1200 is the voice data check. Amazon devices create the engine whatever the
            // result; other devices need CHECK_VOICE_DATA_PASS or are offered an install.
            if (Build.MANUFACTURER.equals("Amazon")) {
                // This activity is its own OnInitListener, so onInit is called when the engine is
                // ready.
                tts = new TextToSpeech(TeacherAidePro.this, TeacherAidePro.this);
            } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                tts = new TextToSpeech(TeacherAidePro.this, TeacherAidePro.this);
            } else {
                showTtsInstallDialog();
            }
        }
    }

}
