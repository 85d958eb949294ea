package com.apps.ips.teacheraidepro4;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.GradeCategory;
import com.google.api.services.classroom.model.Guardian;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import g.b_2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import app.model.ClassInfo;
import app.model.Student2;
import app.model.Category;

public class ManageStudentList extends b_2 {
    public Classroom classroomService;
    public GoogleAccountCredential driveCredential;
    public FirebaseAuth auth;
    public FirebaseDatabase database;
    public int currentIndex = 0;
    public int rowCount, gridRowCount;
    public String deviceType;
    /**
     * Despite the name, the course load fills this with ClassInfo entries for courses that can be
     * added.
     */
    public List studentItems = new ArrayList<>();
    public List classStudentIds = new ArrayList<>();
    public String listMode = "students";
    public GlobalVar globalVar = GlobalVar.getInstance();
    public EditText searchBox;
    public TextView semesterNameView;
    public int maxRows = 2500;
    /**
     * Caps how many students the roster load adds to GlobalVar.studentList across all pages, for
     * example 200 out of a 250-student course.
     */
    public int batchSize = 200;
    public int pageIndex;
    /**
     * These arrays are sized from maxRows when the object is built, so maxRows must stay declared
     * above them. Changing maxRows later does not resize them.
     */
    public LinearLayout[] rowLayouts = new LinearLayout[maxRows];
    public TextView[] gradeViews = new TextView[maxRows];
    public LinearLayout headerRow;

    /**
     * Loads the selected course's roster in the background behind a spinner that cannot be
     * cancelled, then sorts and redraws the list.
     */
    public class StudentLoadTask extends AsyncTask<String, Long, Long> {
        public ProgressDialog progressDialog;
        public String filterText = "", sortOrder = "";
        public boolean studentsFound = false;

        /**
         * The dialog is created here rather than in onPreExecute, so the task must be built while
         * the activity is alive.
         */
        StudentLoadTask() {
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
                // Every page reads the course at GlobalVar.settings.currentClassIndex, so that
                // index must not change while the task runs.
                response = classroomService.courses().students().list(
                        ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.currentClassIndex)).courseId)
                        .execute();
                students = response.getStudents();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (students != null) {
                // This is set whenever a page returns a list, even if none of its students are
                // added. It decides whether the no-students alert appears.
                studentsFound = true;
                for (Object o : students) {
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
                                ? "https:" + student.getProfile().getPhotoUrl() : "";

                        // Guardians are looked up with one extra request per student that has an
                        // email. The lookup runs before the batchSize check, so it also happens
                        // for students who are then not added.
                        if (!email.equals("")) {
                            try {
                                List guardians = classroomService.userProfiles().guardians().list(email)
                                        .execute().getGuardians();
                                if (guardians != null) {
                                    // Only the first two guardians by list position are kept, and
                                    // any missing name or email becomes "". A third or later
                                    // guardian is ignored.
                                    guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                                    int i = 0;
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
                                // If the guardian lookup fails, the student is still added with
                                // blank guardian fields.
                                guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                                e.printStackTrace();
                            }
                        } else {
                            guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                        }
                        // A student is added only with at least one non-empty name. A student with
                        // only an email and id is skipped.
                        if (!fName.equals("") || !lName.equals("")) {
                            // The size is checked per student, so once the list holds batchSize
                            // entries every later student on every page is skipped.
                            if (GlobalVar.studentList.size() < batchSize)
                                addStudent(fName, lName, email, studentId,
                                        guardian1, guardian1Email, guardian2, guardian2Email, profilePicURL);
                        }
                    }
                }
            }

            // Next page of students
            if (response != null && response.getNextPageToken() != null) {
                // Second page, requested with the first page's token.
                ListStudentsResponse response2 = null;
                List students2 = null;
                try {
                    response2 = classroomService.courses().students().list(
                            ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.currentClassIndex)).courseId)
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
                                    ? "https:" + student.getProfile().getPhotoUrl() : "";

                            if (!email.equals("")) {
                                List guardians2 = null;
                                try {
                                    guardians2 = classroomService.userProfiles().guardians().list(email)
                                            .execute().getGuardians();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // If the lookup fails here, guardians2 stays null and the guardian
                                // fields are blank, the same as on the first page.
                                if (guardians2 != null) {
                                    guardian1 = guardian1Email = guardian2 = guardian2Email = "";
                                    int i = 0;
                                    for (Object go : guardians2) {
                                        Guardian guardian = (Guardian) go;
                                        // On this page, guardians without a profile are passed
                                        // over and do not take one of the two slots. The name and
                                        // email are stored as returned, without replacing null
                                        // with "".
                                        if (guardian.getGuardianProfile() != null) {
                                            if (i == 0) {
                                                guardian1 = guardian.getGuardianProfile().getName().getFullName();
                                                guardian1Email = guardian.getInvitedEmailAddress();
                                            }
                                            if (i == 1) {
                                                guardian2 = guardian.getGuardianProfile().getName().getFullName();
                                                guardian2Email = guardian.getInvitedEmailAddress();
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
                    // This is the last page read. Any further page token is ignored, so students
                    // beyond the third page are never loaded.
                    List students3 = null;
                    try {
                        students3 = classroomService.courses().students()
                                .list(((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.currentClassIndex)).courseId)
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
                                        ? "https:" + student.getProfile().getPhotoUrl() : "";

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
                                            // On this page, the slot comes from list position
                                            // alone, and null name or email becomes "".
                                            if (i == 0) {
                                                guardian1 = guardian.getGuardianProfile().getName().getFullName() != null
                                                        ? guardian.getGuardianProfile().getName().getFullName() : "";
                                                guardian1Email = guardian.getInvitedEmailAddress() != null
                                                        ? guardian.getInvitedEmailAddress() : "";
                                            }
                                            if (i == 1) {
                                                guardian2 = guardian.getGuardianProfile().getName().getFullName() != null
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
            // The result is always 0. Whether anything loaded is carried by studentsFound, not by
            // the return value.
            return 0L;
        }

        @Override
        public void onPostExecute(Long t) {
            onStudentsLoaded(t);
        }

        public void onStudentsLoaded(Long t) {
            // The dialog is cleared after dismissing so a repeated call does not dismiss it twice.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (studentsFound) {
                // Sorts by sortName with plain String ordering, which is case-sensitive.
                GlobalVar.studentList.sort(new Comparator<Student2>() {
                    public int compareByName(Student2 a, Student2 b) {
                        return a.sortName.compareTo(b.sortName);
                    }
                    @Override
                    public int compare(Student2 a, Student2 b) {
                        return compareByName(a, b);
                    }
                });
                // Both branches refresh the same way, so the list and the current search filter
                // always match the new studentList. Only the empty case adds the alert.
                exitSelectionMode();
                rebuildListViews();
                // Reapplies whatever is in the search box so the filter survives the rebuild.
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
     * Fetches the teacher's Classroom courses in the background and then shows the class picker.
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
            // A fresh list is made on each run so courses from an earlier load do not pile up.
            studentItems = new ArrayList<>();
            try {
                ListCoursesResponse
                        coursesResponse = classroomService.courses().list().setPageSize(
                        Integer.valueOf(50)).setTeacherId("me").execute();
                List<Course> courses = coursesResponse.getCourses();
                if (courses != null) {
                    for (int i = 0; i < courses.size(); i++) {
                        int index = i;
                        // Skip courses that are already in the class list
                        if (((List) GlobalVar.classList.stream().filter(p -> ((ClassInfo) p).courseId
                                .equals(((Course) courses.get(index)).getId()))
                                .collect(Collectors.toList())).size() == 0) {
                            // Only ACTIVE courses are kept, and the list stops growing at 100
                            // entries.
                            if (((Course) courses.get(i)).getCourseState().equals("ACTIVE")
                                    && studentItems.size() < 100) {
                                ClassInfo newClass = new ClassInfo(
                                        "", ((Course) courses.get(i)).getName());
                                newClass.courseId = ((Course) courses.get(i)).getId();
                                Log.e("TAP4", ((Course) courses.get(i)).getName());
                                String gradeSystemType = "";
                                List<GradeCategory> gcatList;

                                if (((Course) courses.get(i)).getGradebookSettings() != null) {
                                    gradeSystemType = ((Course) courses.get(i)).getGradebookSettings().getCalculationType();
                                    gcatList = ((Course) courses.get(i)).getGradebookSettings().getGradeCategories();
                                    if (gcatList != null) {
                                        // hasCategories is set whenever the course returns a
                                        // category list. weightedCategories is set only for the
                                        // WEIGHTED_CATEGORIES calculation type.
                                        newClass.hasCategories = true;
                                        for (int x = 0; x < gcatList.size(); x++) {
                                            Category cat = new Category(gcatList.get(x).getId(), gcatList.get(x).getName());
                                            if (gradeSystemType.equals("WEIGHTED_CATEGORIES")) {
                                                newClass.weightedCategories = true;
                                                // The stored weight is divided by 10000, so 250000
                                                // becomes 25.0 and 1000000 becomes 100.0. Categories
                                                // in other calculation types keep their default
                                                // weight.
                                                cat.weight = Double.valueOf(gcatList.get(x).getWeight().doubleValue()) / 10000.0;
                                            }
                                            newClass.categories.add(cat);
                                        }
                                    }
                                }
                                studentItems.add(newClass);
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
                        // This page does not filter out courses already in GlobalVar.classList, so
                        // such courses can appear in the picker.
                        for (int i = 0; i < courses2.size(); i++) {
                            if (((Course) courses2.get(i)).getCourseState().equals("ACTIVE")
                                    && studentItems.size() < 100) {
                                ClassInfo newClass = new ClassInfo(
                                        "", ((Course) courses2.get(i)).getName());
                                newClass.courseId = ((Course) courses2.get(i)).getId();
                                Log.e("TAP4", ((Course) courses2.get(i)).getName());
                                String gradeSystemType = "";
                                List<GradeCategory> gcatList;
                                // Here the check is on the calculation type, so a course with null
                                // gradebook settings ends up in the catch-all handler below.
                                if (((Course) courses2.get(i)).getGradebookSettings().getCalculationType() != null) {
                                    gradeSystemType = ((Course) courses2.get(i)).getGradebookSettings().getCalculationType();
                                    gcatList = ((Course) courses2.get(i)).getGradebookSettings().getGradeCategories();
                                    if (gcatList != null) {
                                        newClass.hasCategories = true;
                                        for (int x = 0; x < gcatList.size(); x++) {
                                            Category cat = new Category(gcatList.get(x).getId(), gcatList.get(x).getName());
                                            if (gradeSystemType.equals("WEIGHTED_CATEGORIES")) {
                                                cat.weight = Double.valueOf(gcatList.get(x).getWeight().doubleValue()) / 10000.0;
                                                newClass.weightedCategories = true;
                                            }
                                            newClass.categories.add(cat);
                                        }
                                    }
                                }
                                studentItems.add(newClass);
                            }
                        }
                    }
                }
            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                // Google Play services problems go to showPlayServicesError with the status code
                // from the exception.
                showPlayServicesError(availabilityException.getConnectionStatusCode());
            } catch (UserRecoverableAuthIOException authenticationException) {
                // Starts the account consent screen from the exception. 1001 is the request code
                // its result comes back with.
                startActivityForResult(authenticationException.getIntent(), 1001);
            } catch (Exception e) {
                // Any other failure is reported through postStatus. Courses gathered before the
                // failure stay in studentItems and are still offered.
                postStatus("The following error occurred:\n" + e.getMessage());
                Log.e("TAP4", e.getMessage());
            }
            // Always null. The picker reads studentItems, not this value.
            return null;
        }

        @Override
        public void onPostExecute(String output) {
            onCoursesLoaded(output);
        }

        public void onCoursesLoaded(String output) {
            // The dialog is cleared after dismissing so a repeated call does not dismiss it twice.
            ProgressDialog dlg = progressDialog;
            if (dlg != null) {
                dlg.dismiss();
                progressDialog = null;
            }
            // The picker opens after every run, including failed ones, and shows whatever
            // studentItems holds, possibly nothing.
            showClassPicker();
        }
    }

}
