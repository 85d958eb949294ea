package com.apps.ips.teacheraidepro4;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCourseWorkResponse;
import com.google.api.services.classroom.model.ListStudentSubmissionsResponse;
import com.google.api.services.classroom.model.StudentSubmission;
import com.google.api.services.gmail.Gmail;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.mail.MessagingException;
import app.model.Assignment;

public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public FirebaseAuth auth;
    public boolean emailValid;
    public FirebaseDatabase database;
    public boolean hasWriteExternalPermission;
    public boolean couldSyncContacts;
    public boolean attendanceTaken;
    public int emailsSent;
    public int attendanceType;
    public int screenWidth;
    public int cellWidth;
    public boolean marketConnected;
    public ArrayList selectedStudentNames;
    public String currentName;
    public Gmail gmailService;
    public Calendar calendar;
    public Classroom classroomService;
    public int selectedRow;
    public String accountEmail;
    public String courseWorkId;
    public String assignmentKey;
    public FloatingActionButton addButton;
    public float scale;
    public SharedPreferences preferences;
    public String currentTeacherName;
    public String emailSubject;
    public String languageCode;
    public BottomNavigationView bottomNav;
    public String deviceType;
    public LinearLayout contentLayout3;
    public boolean isBusy = false;
    public boolean busy = false;
    public int textSize = 16;
    public String market = "";
    public int selectedTab = 0;
    public boolean loadedFromFileExtra = false;
    public boolean classesLoaded;
    public boolean attendanceLoaded;
    public boolean dialogShown;
    public String attendanceMode2;
    public int selectedColumn;
    public TextView[][] gradeCells;
    public TextView[] nameCells;
    public int pendingIndex;
    public List assignments;
    public GlobalVar globals;
    public View.OnClickListener gradeClickListener;
    public View.OnLongClickListener gradeLongClickListener;
    public View.OnClickListener nameClickListener;

    /**
     * Sends attendance notices for column attendanceType. One pass goes over the students, then a
     * second pass over parent addresses when dialogShown is set. Progress spans both passes.
     */
    public class AttendanceSendTask extends AsyncTask<String, String, String> {
        public String progressPercent = "0";
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String dateString;
        public String dayTest;

        public AttendanceSendTask() {
        }

        @Override
        protected String doInBackground(String... strings) {

            // Sends attendance e-mails to the students first, then to their parents

            int numberOfStudents = 0;
            // Every student visited is counted, active or not, so the percentage also advances
            // through inactive rows.
            int studentsSoFar = 0;
            if (attendanceLoaded) {
                numberOfStudents = globals.studentList.size();
            }
            // The total doubles when the parent pass runs. With 20 students and both passes it is
            // 40, so the first pass ends at 50%.
            if (dialogShown) {
                numberOfStudents += globals.studentList.size();
            }
            int whichDate = attendanceType;
            SimpleDateFormat attendanceFormat = new SimpleDateFormat("d-MMM", Locale.getDefault());
            SimpleDateFormat dayFormat = new SimpleDateFormat("E", Locale.getDefault());
            // whichDate indexes both attendanceList and the gradeCells column, so the two must
            // stay aligned.
            long time = globals.attendanceList.get(whichDate).date;
            Date date = new Date(time);
            dateString = attendanceFormat.format(date);
            dayTest = dayFormat.format(date);
            String className = globals.classList.get(globals.appData.classIndex).name;
            String customMessage = "";

            // If the preference is absent, the custom message stays empty and the extra paragraph
            // is skipped.
            if (preferences.contains("autoAttendanceCustomMessage")) {
                customMessage = preferences.getString("autoAttendanceCustomMessage", "");
            }

            for (int i = 0; i < globals.studentList.size(); i++) {
                studentsSoFar += 1;
                if (globals.studentList.get(i).status.equals("active")) {
                    if (attendanceTaken && attendanceLoaded) {
                        // Multiplying before dividing stops integer division from truncating to 0.
                        // For example, student 5 of 40 gives 500 / 40 = 12.
                        progressPercent = "" + (100 * studentsSoFar) / numberOfStudents;
                        publishProgress(progressPercent);
                        // Only rows whose cell text is among selectedStudentNames are e-mailed.
                        if (selectedStudentNames.contains(gradeCells[i][whichDate].getText().toString())) {
                            int closure = i;
                            // The cell text must equal an attendance code exactly. With no match,
                            // position is -1 and nothing is sent for this student.
                            int position = IntStream.range(0, globals.attendanceCodes.size())
                                    .filter(s -> globals.attendanceCodes.get(s).code.equals(gradeCells[closure][whichDate].getText().toString()))
                                    .findFirst()
                                    .orElse(-1);
                            if (position != -1) {
                                // validateEmail reports its result through emailValid, so the
                                // check must come straight after the call.
                                validateEmail(globals.studentList.get(i).email);
                                if (emailValid) {
                                    currentTeacherName = getString(R.string.Your_child) + " " + globals.attendanceCodes.get(position).description + " " + getString(R.string.Phys_Edu_class_on) + " " + className + " " + dayTest + ", " + dateString;
                                    if (!customMessage.equals("")) {
                                        currentTeacherName = currentTeacherName + "\n" + "\n" + customMessage;
                                    }
                                    emailSubject = getString(R.string.attendance_about) + globals.studentList.get(i).firstName + " " + globals.studentList.get(i).lastName;
                                    // languageCode carries the recipient address into createEmail.
                                    languageCode = globals.studentList.get(i).email;
                                    try {
                                        sendEmail(gmailService, currentName, createEmail(languageCode, currentName, emailSubject, currentTeacherName));
                                    } catch (MessagingException e1) {
                                        e1.printStackTrace();
                                    } catch (UserRecoverableAuthIOException ex1) {
                                        startActivityForResult(ex1.getIntent(), 60);
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }

                                }
                            }
                        }
                    }
                }
            }

            if (dialogShown) {
                for (int i = 0; i < globals.studentList.size(); i++) {
                    studentsSoFar += 1;
                    if (globals.studentList.get(i).status.equals("active")) {
                        if (attendanceTaken) {
                            progressPercent = "" + (100 * studentsSoFar) / numberOfStudents;
                            publishProgress(progressPercent);
                            if (selectedStudentNames.contains(gradeCells[i][whichDate].getText().toString())) {
                                int position = selectedStudentNames.indexOf(gradeCells[i][whichDate].getText().toString());
                                String firstName = globals.studentList.get(i).firstName;
                                String lastName = globals.studentList.get(i).lastName;
                                String classAbbr = getString(R.string.Phys_Edu_abbr_class_on);
                                String attendance = globals.attendanceCodes.get(position).description;
                                if (!customMessage.equals("")) {
                                    currentTeacherName = currentTeacherName + "\n" + "\n" + customMessage;
                                }
                                emailSubject = getString(R.string.attendance_about) + globals.studentList.get(i).firstName + " " + globals.studentList.get(i).lastName;
                                // Each parent is mailed only when their contact preference is
                                // "Both" or "Email", so both parents can receive the same message.
                                if ((globals.studentList.get(i).parent1Contact.equals("Both")) || (globals.studentList.get(i).parent1Contact.equals("Email"))) {
                                    validateEmail(globals.studentList.get(i).parent1Email);
                                    if (emailValid) {
                                        languageCode = globals.studentList.get(i).parent1Email;
                                        try {
                                            sendEmail(gmailService, currentName, createEmail(languageCode, currentName, emailSubject, currentTeacherName));
                                        } catch (MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException ex1) {
                                            startActivityForResult(ex1.getIntent(), 60);
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                                if ((globals.studentList.get(i).parent2Contact.equals("Both")) || (globals.studentList.get(i).parent2Contact.equals("Email"))) {
                                    validateEmail(globals.studentList.get(i).parent2Email);
                                    if (emailValid) {
                                        languageCode = globals.studentList.get(i).parent2Email;
                                        try {
                                            sendEmail(gmailService, currentName, createEmail(languageCode, currentName, emailSubject, currentTeacherName));
                                        } catch (MessagingException e2) {
                                            e2.printStackTrace();
                                        } catch (UserRecoverableAuthIOException ex1) {
                                            startActivityForResult(ex1.getIntent(), 60);
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The orientation is fixed while the non-cancelable dialog is up. It is portrait when
            // the screen is narrower than one cell width, otherwise sensor landscape.
            if (screenWidth < cellWidth) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            progressDialog.setMessage(getString(R.string.sending_email_info));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Reads the shared progressPercent field, which holds a whole number from 0 to 100 as
            // text.
            progressDialog.setProgress(Integer.parseInt(progressPercent));
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // Nothing follows the e-mail pass when neither flag is set. Otherwise the flags go to
            // SMSIntentView so it knows whether to text students, parents or both.
            if (!classesLoaded && !dialogShown) {
                return;
            }
            Intent intent = new Intent(TeacherAidePro.this, SMSIntentView.class);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("smsStudents", classesLoaded);
            intent.putExtra("smsParents", dialogShown);
            intent.putExtra("type", attendanceMode2);
            intent.putExtra("attendanceInt", attendanceType);
            intent.putExtra("dateTitle", dayTest + ", " + dateString);
            startActivity(intent);
        }
    }

    /**
     * Pulls grades for courseWorkId from Classroom and writes them under assignmentKey in the
     * database.
     */
    public class GradeSyncTask2 extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String errorLog = "";
        public String[] grades;
        public boolean[] graded;

        public GradeSyncTask2() {
            // The arrays are sized to the roster when the task is built, so the student list must
            // not change length before onPostExecute runs.
            grades = new String[globals.studentList.size()];
            graded = new boolean[globals.studentList.size()];
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                ListStudentSubmissionsResponse response = classroomService.courses().courseWork().studentSubmissions().list(globals.classList.get(globals.appData.classIndex).courseId, courseWorkId).execute();

                if (response == null) {
                    return null;
                }

                List<StudentSubmission> submissions = response.getStudentSubmissions();

                int studentKey;

                if (submissions == null) {
                    return null;
                }

                for (int i = 0; i < globals.studentList.size(); i++) {
                    // Students without a googleId are skipped and keep graded false.
                    if (!globals.studentList.get(i).googleId.equals("")) {
                        int closure = i;
                        // A submission is matched when its userId equals the student's googleId;
                        // the first match wins.
                        studentKey = IntStream.range(0, submissions.size())
                                .filter(s -> submissions.get(s).getUserId().equals(globals.studentList.get(closure).googleId))
                                .findFirst()
                                .orElse(-1);
                        if (studentKey >= 0) {
                            // The draft grade takes precedence over the assigned grade when both
                            // exist. A student with neither keeps graded false.
                            if ((submissions.get(studentKey).getAssignedGrade() != null) || (submissions.get(studentKey).getDraftGrade() != null)) {
                                if (submissions.get(studentKey).getDraftGrade() != null) {
                                    grades[i] = submissions.get(studentKey).getDraftGrade().toString();
                                } else {
                                    grades[i] = submissions.get(studentKey).getAssignedGrade().toString();
                                }
                                graded[i] = true;
                            }
                        } else {
                            grades[i] = "";
                            graded[i] = false;
                        }
                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
                errorLog += e1.toString() + "\n";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.sync_grades_message));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The path is users/<uid>/classInfo/<class key>/assignmentList/<assignmentKey>/data,
            // with one child per student key.
            DatabaseReference currentClass = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + globals.classList.get(globals.appData.classIndex).key + "/assignmentList/" + assignmentKey + "/data");

            Map<String, Object> gradeSync = new HashMap<>();
            for (int i = 0; i < globals.studentList.size(); i++) {
                if (graded[i]) {
                    Log.e("TAP4", grades[i]);
                    gradeSync.put(globals.studentList.get(i).key, grades[i]);
                }
            }

            // updateChildren merges, so students missing from the map keep their stored values. An
            // empty map writes nothing.
            currentClass.updateChildren(gradeSync);
        }

    }

    /**
     * Lists Classroom course work for the current class and collects, in assignments, the entries
     * not yet linked to a local assignment.
     */
    public class CourseWorkFetchTask extends AsyncTask<String, String, Long> {

        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);

        @Override
        protected Long doInBackground(String... strings) {

            // The list is reset on each run so a repeated fetch does not pile up entries.
            assignments = new ArrayList<>();

            ListCourseWorkResponse courseWorkResponse = null;
            try {
                courseWorkResponse = classroomService.courses().courseWork().list(globals.classList.get(globals.appData.classIndex).courseId)
                        .setPageSize(0).execute();

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (courseWorkResponse != null) {
                List<CourseWork> courseWorks = courseWorkResponse.getCourseWork();
                if (courseWorks != null) {
                    for (CourseWork work : courseWorks) {
                        String id = work.getId();
                        // Course work already imported, with the same classroomId, is skipped.
                        if ((globals.assignmentList.stream().filter(a -> a.classroomId.equals(id)).collect(Collectors.toList())).isEmpty()) {
                            // Work flagged associatedWithDeveloper is always kept. Other work is
                            // kept only when accountEmail is not "syncAssignmentToClassroom".
                            if (work.containsKey("associatedWithDeveloper") || !accountEmail.equals("syncAssignmentToClassroom")) {
                                // Line breaks in the title become spaces, so "Unit\r\nTest"
                                // becomes "Unit  Test" with two spaces.
                                Assignment newAssignment = new Assignment("", work.getTitle().replace("\n", " ").replace("\r", " "));
                                if (work.getDescription() != null) {
                                    String description = work.getDescription();
                                    newAssignment.description = description;
                                }
                                if (work.containsKey("associatedWithDeveloper")) {
                                    newAssignment.associatedWithDeveloper = true;
                                }
                                if (work.getMaxPoints() != null) {
                                    // intValue truncates fractional points, so 9.5 becomes 9.
                                    newAssignment.maxPoints = work.getMaxPoints().intValue();
                                }
                                // The category is copied only when the class uses grade
                                // categories.
                                if (globals.classList.get(globals.appData.classIndex).useGradeCategories) {
                                    if (work.getGradeCategory() != null) {
                                        newAssignment.category = work.getGradeCategory().getName();
                                    }
                                }
                                newAssignment.classroomId = work.getId();
                                if (work.getDueDate() != null) {
                                    int year = work.getDueDate().getYear();
                                    int month = work.getDueDate().getMonth();
                                    int day = work.getDueDate().getDay();
                                    // The Calendar starts at the current instant, so the stored
                                    // due time keeps the hour, minute and second of the fetch.
                                    Calendar newCalendar = Calendar.getInstance();
                                    newCalendar.set(Calendar.YEAR, year);
                                    // Classroom months run 1 to 12 and Calendar months 0 to 11, so
                                    // 3 becomes Calendar.MARCH, which is 2.
                                    newCalendar.set(Calendar.MONTH, month - 1);
                                    newCalendar.set(Calendar.DATE, day - 1);
                                    newAssignment.dueDate = (double) newCalendar.getTimeInMillis();
                                } else {
                                    // Work with no due date is stamped with the fetch time.
                                    newAssignment.dueDate = (double) System.currentTimeMillis();
                                }
                                assignments.add(newAssignment);
                            }
                        }
                    }
                }
            }

            return 0L;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.get_assignments_message));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Long result) {
            progressDialog.dismiss();
            // An empty list covers both "no new course work" and a failed request.
            if (!assignments.isEmpty()) {
                showAssignmentPicker();
            } else {
                showAlert(getString(R.string.assignments_dialog_title), getString(R.string.assignments_dialog_message_error9));
            }
        }

    }
}
