package com.apps.ips.teacheraidepro4;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.StudentSubmission;
import com.google.api.services.classroom.model.TimeOfDay;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener{
    public FirebaseDatabase database;
    public boolean attendanceMode;
    public Calendar calendar2;
    public Classroom classroomService;
    public int selectedPosition;
    public String classId2;
    public String courseWorkId;
    public BottomNavigationView bottomNav;
    public LinearLayout contentLayout;
    public boolean isBusy = false;
    public boolean busy = false;
    public int textSize = 16;
    public String market = "";
    public boolean isEditing2 = false;
    public boolean classesLoaded;
    public boolean isEditing;
    public int padding;
    public int isRefreshing;
    public GlobalVar globals;
    public View.OnClickListener itemClickListener;
    public View.OnClickListener itemClickListener2;

    // Pushes the local grades of the selected assignment to its existing Classroom course work.
    public class GradeSyncTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String errorMessage = "";
        public boolean succeeded = false;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.getting_running));
            // The dialog cannot be dismissed by the user, so it stays up until finishSync closes
            // it.
            progressDialog.setCancelable(false);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        @Override
        public String doInBackground(String... areas) {
            return syncGrades(areas);
        }
        /**
         * Arguments are ignored. The assignment comes from GlobalVar.assignmentList at index
         * isRefreshing, and the course from classId2 and courseWorkId.
         */
        public String syncGrades(String... s2) {
            CourseWork cw;
            try {
                // A failed fetch leaves cw null, so no grades are sent and finishSync shows the
                // failure alert.
                cw = classroomService.courses().courseWork().get(classId2, courseWorkId).execute();
            } catch (IOException e) {
                e.printStackTrace();
                cw = null;
            }
            if(cw !=null){
                // Classroom only lets the developer project that created the course work change
                // its submission grades, so patching is attempted only when this flag is true. The
                // null check keeps the Boolean from being unboxed when Classroom leaves it unset.
                if(cw.getAssociatedWithDeveloper()!=null){
                    if(cw.getAssociatedWithDeveloper()){
                        try {
                            // Set before any request, so it only means the course work was fetched
                            // and is linked to this project. Errors while listing or patching go
                            // to errorMessage and do not trigger the failure alert.
                            succeeded = true;
                            List<StudentSubmission> sl = classroomService.courses().courseWork().studentSubmissions().list(classId2, courseWorkId).execute().getStudentSubmissions();
                            for(int i=0;i<GlobalVar.studentList.size();i++){
                                int k = i;
                                // Index of the submission whose Google user id matches this
                                // student, or -1 if none. Students with no matching submission are
                                // skipped.
                                int sa = IntStream.range(0, sl.size()).filter(x -> sl.get(x).getUserId().equals(GlobalVar.studentList.get(k).googleUserId)).findFirst().orElse(-1);
                                if(sa>=0) {
                                    StudentSubmission s = new StudentSubmission();
                                    int j = i;
                                    // Each grade row holds the student id at index 0 and the grade
                                    // text at index 1. If several rows match, only the first is
                                    // used.
                                    List<List<String>> df = GlobalVar.assignmentList.get(isRefreshing).grades.stream().filter(y -> y.get(0).equals(GlobalVar.studentList.get(j).id)).collect(Collectors.toList());
                                    String sGrade = "";
                                    if(df.size()>0)
                                        sGrade = df.get(0).get(1);
                                    // An empty or non-numeric grade sets both grades to null
                                    // rather than skipping the student. The masked fields then
                                    // carry no value.
                                    if (!sGrade.equals("")) {
                                        try {
                                            double d = Double.parseDouble(sGrade);
                                            s.setDraftGrade(d);
                                            s.setAssignedGrade(d);
                                            Log.e("TAPRO4", "sGrade: " + d);
                                        } catch (NumberFormatException e) { // this is for error not null
                                            s.setDraftGrade(null);
                                            s.setAssignedGrade(null);
                                            Log.e("TAPRO4", "sGrade not decimal error: ");
                                        }
                                    } else {
                                        s.setDraftGrade(null);
                                        s.setAssignedGrade(null);
                                        Log.e("TAPRO4", "sGrade null");
                                    }
                                    // A fresh submission carries only the two grades, and the
                                    // update mask limits the patch to those fields. Nothing else
                                    // on the student's submission is touched.
                                    classroomService.courses().courseWork().studentSubmissions().patch(classId2, courseWorkId, sl.get(sa).getId(), s).setUpdateMask("draftGrade,assignedGrade").execute();
                                }
                            }
                        }
                        catch(Exception ee){
                            errorMessage += ee.toString();
                            Log.e("TAPRO33", ee.toString());
                        }
                    }
                    Log.e("TAPRO33", "" + cw.getAssociatedWithDeveloper());
                }
                else
                    Log.e("TAPRO33", "not with developer");
            }
            return null;
        }

        public void showMessage(String... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setMessage(progress[0]);
        }

        @Override
        public void onProgressUpdate(String... progress) {
            showMessage(progress);
        }

        @Override
        public void onPostExecute(String resultData) {
            finishSync(resultData);
        }
        public void finishSync(String resultData) {
            // Dismissing only a visible dialog avoids acting on one that is already gone.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if(!succeeded){
                showAlert(getString(R.string.error), getString(R.string.cwSync_fail));
            }
        }
    }
    // Creates the selected assignment as Classroom course work, stores its id and uploads the grades.
    public class CreateAssignmentTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(TeacherAidePro.this);
        public String errorMessage = "", progressValue = "0";
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.uploading));
            progressDialog.setCancelable(false);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        @Override
        public String doInBackground(String... areas) {
            return createCourseWork(areas);
        }
        /**
         * Arguments are ignored. Title, max points and grades come from GlobalVar.assignmentList
         * at index isRefreshing.
         */
        public String createCourseWork(String... s) {
            CourseWork cw = new CourseWork();
            cw.setTitle(GlobalVar.assignmentList.get(isRefreshing).title);
            if(!GlobalVar.assignmentList.get(isRefreshing).description.equals(""))
                cw.setDescription(GlobalVar.assignmentList.get(isRefreshing).description);
            cw.setMaxPoints(GlobalVar.assignmentList.get(isRefreshing).maxPoints);
            Calendar d = Calendar.getInstance();
            // The stored due date is used only if it is more than a day away; otherwise the due
            // date becomes now plus 86400000 ms (24 h). For example, an assignment due in two
            // hours is sent as due tomorrow.
            if(GlobalVar.assignmentList.get(isRefreshing).dueDate > d.getTimeInMillis() + 86400000L)
                d.setTimeInMillis(GlobalVar.assignmentList.get(isRefreshing).dueDate);
            else
                d.setTimeInMillis(d.getTimeInMillis() + 86400000L);
            com.google.api.services.classroom.model.Date dueDate = new com.google.api.services.classroom.model.Date();
            dueDate.setYear(d.get(Calendar.YEAR));
            // Calendar.MONTH counts from 0 but the Classroom Date counts from 1, so January 0
            // becomes 1.
            dueDate.setMonth(d.get(Calendar.MONTH) + 1);
            dueDate.setDay(d.get(Calendar.DAY_OF_MONTH));
            TimeOfDay timeOfDay = new TimeOfDay();
            // Only the hour is set; minutes are left unset.
            timeOfDay.setHours(10);
            cw.setDueDate(dueDate);
            cw.setDueTime(timeOfDay);
            cw.setWorkType("ASSIGNMENT");
            cw.setState("PUBLISHED");

            try{
                CourseWork c = classroomService.courses().courseWork().create(classId2, cw).execute();
                courseWorkId = c.getId();
                GlobalVar.assignmentList.get(isRefreshing).classroomId = c.getId();
                GlobalVar.assignmentList.get(isRefreshing).classroomByApp = c.getAssociatedWithDeveloper();
                // The new id is saved in memory and under this user's class and assignment in
                // Firebase. Later uploads can then patch this course work instead of creating it
                // again. classroomByApp records whether those patches will be allowed.
                DatabaseReference dbn = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/" + GlobalVar.assignmentList.get(isRefreshing).id);
                dbn.child("classroomId").setValue(c.getId());
                dbn.child("classroomByApp").setValue(c.getAssociatedWithDeveloper());
                List<StudentSubmission> sl = classroomService.courses().courseWork().studentSubmissions().list(classId2, c.getId()).execute().getStudentSubmissions();
                for(int i=0;i<GlobalVar.studentList.size();i++){
                    int k = i;
                    int sa = IntStream.range(0, sl.size()).filter(x -> sl.get(x).getUserId().equals(GlobalVar.studentList.get(k).googleUserId)).findFirst().orElse(-1);
                    if(sa>=0) {
                        int j = i;
                        List<List<String>> df = GlobalVar.assignmentList.get(isRefreshing).grades.stream().filter(y->y.get(0).equals(GlobalVar.studentList.get(j).id)).collect(Collectors.toList());
                        String sGrade = "";
                        if(df.size()>0)
                            sGrade = df.get(0).get(1);
                        if (!sGrade.equals("")) {
                            try {
                                double d2 = Double.parseDouble(sGrade);
                                sl.get(sa).setDraftGrade(d2);
                                sl.get(sa).setAssignedGrade(d2);
                                Log.e("TAPRO4", "sGrade: "+d2);
                            } catch (NumberFormatException e) { // this is for error not null
                                sl.get(sa).setDraftGrade(null);
                                sl.get(sa).setAssignedGrade(null);
                                Log.e("TAPRO4", "sGrade not decimal error: ");
                            }
                        } else {
                            sl.get(sa).setDraftGrade(null);
                            sl.get(sa).setAssignedGrade(null);
                            Log.e("TAPRO4", "sGrade null");
                        }
                        // The fetched submission object is sent back, but the update mask still
                        // limits the write to the two grade fields.
                        classroomService.courses().courseWork().studentSubmissions().patch(classId2, c.getId(), sl.get(sa).getId(), sl.get(sa)).setUpdateMask("draftGrade,assignedGrade").execute();
                    }
                }
            }
            catch(Exception e){
                errorMessage += e.toString();
                Log.e("TAPRO33", e.toString());
            }
            return null;
        }

        public void updateProgress(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progressValue));
        }

        @Override
        public void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

        @Override
        public void onPostExecute(String resultData) {
            finishCreation(resultData);
        }
        public void finishCreation(String resultData) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            showAlert(getString(R.string.error), getString(R.string.assignment_added));
        }
    }

}
