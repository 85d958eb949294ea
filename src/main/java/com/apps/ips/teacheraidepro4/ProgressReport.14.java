package com.apps.ips.teacheraidepro4;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;

import base.BaseActivity;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import javax.mail.MessagingException;

public class ProgressReport extends BaseActivity {
    public String reportTitle;
    public Gmail gmailService;
    public LinearLayout mainLayout;
    public TextView headerView;
    public boolean includeFirstSection;
    public boolean hasSelection;
    public LinearLayout contentLayout;
    public boolean includeThirdSection;
    public LinearLayout buttonLayout;
    public int firstSentCount;
    public int columnCount;
    public int columnCount2;
    public boolean reportsCreated;
    public Animation animation;
    public SharedPreferences.Editor prefsEditor;
    public boolean editMode;
    public boolean signedIn;
    public boolean firstLoad;
    public int selectedIndex;
    public long lastClickTime;
    public float scale;
    public TextView titleView;
    public int dialogWidth = 200;
    public int dialogHeight = 200;
    public int cellWidth = 200;
    public int cellHeight = 200;
    public int selectedCount = 0;
    public String[] itemNames = new String[50];
    public final JsonFactory jsonFactory = new GsonFactory();
    public boolean isRunning = false;
    public long startTime = 0L;
    public String[] itemValues = new String[50];
    public GlobalVar globals = GlobalVar.getInstance();

    /**
     * Background job that emails the saved progress report PDFs to students, to parents and to
     * advisors, depending on which of the three section flags are set. It shows a horizontal
     * progress dialog and appends the sent counts to titleView when done.
     */
    public class ReportTask extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog = new ProgressDialog(ProgressReport.this);
        public String percent = "0";

        public ReportTask() {}

        @Override
        public String doInBackground(String... count) {

            // Progress total, counted once per loop step: students for each enabled student or
            // parent section, plus advisors for the advisor section. A loop only runs if its
            // section added at least one entry here, so the divisions below never see zero.
            int totalStudentsInt = 0;

            if (includeFirstSection)
                totalStudentsInt += globals.students.size();

            if (hasSelection)
                totalStudentsInt += globals.students.size();

            if (includeThirdSection)
                totalStudentsInt += globals.advisors.size();

            // Reset before each run so the counts shown in onPostExecute cover only this run.
            firstSentCount = 0;
            columnCount = 0;
            columnCount2 = 0;

            // current date and time
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            long now = System.currentTimeMillis();
            // Formatted once, so every message in this run carries the same timestamp.
            final String currentDateTimeString = sdf.format(new Date(now));

            // progress runs over all sections together
            int processed = 0;

            // email each student

            if (includeFirstSection) {

                for (int i = 0; i < globals.students.size(); i++) {
                    // progress bar
                    processed++;
                    // Integer percent of all steps across every enabled section. For example, with
                    // both student sections on and 10 students, the total is 20, so step 5 gives
                    // 5*100/20 = 25 and the last step gives 100.
                    percent = (processed*100 / (totalStudentsInt))+"";
                    publishProgress(percent);

                    String emailToSubject = "";
                    String body = "";

                    // email subject line
                    emailToSubject += getString(R.string.email_subject) + " ";
                    emailToSubject += globals.classes.get(globals.settings.classIndex).name;

                    body += globals.students.get(i).firstName + " ";
                    body += globals.students.get(i).lastName + ",\n\n";
                    body += getString(R.string.report_attached) + " ";
                    body += globals.classes.get(globals.settings.classIndex).name + ".\n\n";
                    body += currentDateTimeString + "";

                    // check to see if student has a valid email
                    if (isValidEmail(globals.students.get(i).email)) {


                        // Replaces \ / ? : " * > < | with '-', so a name like "Math 7/8" becomes
                        // "Math 7-8" and cannot split the path. The same replacement must be used
                        // wherever these PDFs are written, or the lookup below finds no file.
                        String folderName = globals.classes.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");

                        String firstNameCheck = globals.students.get(i).firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String LastNameCheck = globals.students.get(i).lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String folderNameCheck = globals.students.get(i).studentId.replaceAll("[\\\\/?:\"*><|]", "-");

                        String csvName = firstNameCheck + "_" + LastNameCheck + "_" + folderNameCheck;

                        // Expected file name: First_Last_StudentId_ClassName_Progress_Report.pdf
                        // under the app's external files directory.
                        String path = getExternalFilesDir(null) + "/PDF/ProgressReports/" + csvName + "_" + folderName + "_Progress_Report.pdf";

                        File file  = new File(path);
                        // send the email only if the pdf exists
                        if (file.exists()){

                            Log.e("TAPRO33", "pdf exists");
                            // Each send has its own try, so a failed message is logged and the
                            // loop goes on with the next student.
                            try {
                                sendMessage(gmailService, ProgressReport.this.reportTitle, createEmailWithAttachment
                                        (
                                                globals.students.get(i).email,
                                                ProgressReport.this.reportTitle,
                                                emailToSubject,
                                                body,
                                                file

                                        )
                                );

                                // increase count
                                firstSentCount++;

                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();
                                Log.e("TAPro33", e.toString());
                            }
                        }
                        else{
                            Log.e("TAPRO33", "pdf does not exist");
                        }

                    }

                }
            }

            // email each student's parents

            if (hasSelection) {

                for (int i = 0; i < globals.students.size(); i++) {
                    // progress bar
                    processed++;
                    percent = (processed*100 / (totalStudentsInt))+"";
                    publishProgress(percent);

                    String emailToSubject = "";
                    String emailSubjectLine = "";

                    // Parent messages share one subject and body per student. Both parents receive
                    // the same PDF.
                    emailToSubject = getString(R.string.email_subject) + " ";
                    emailToSubject += globals.students.get(i).firstName + " ";
                    emailToSubject += globals.students.get(i).lastName;

                    emailSubjectLine = getString(R.string.report_for) + " ";
                    emailSubjectLine += globals.classes.get(globals.settings.classIndex).name + "\n\n" + currentDateTimeString;

                    // filename details
                    String folderName = globals.classes.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");

                    String firstNameCheck = globals.students.get(i).firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String LastNameCheck = globals.students.get(i).lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String folderNameCheck = globals.students.get(i).studentId.replaceAll("[\\\\/?:\"*><|]", "-");

                    String csvName = firstNameCheck + "_" + LastNameCheck + "_" + folderNameCheck;


                    // email parents individually according to email sending preferences

                    // email to parent 1
                    if (    isValidEmail(globals.students.get(i).parent1Email) &&
                            (   globals.students.get(i).parent1ContactMethod.equals("Email") ||
                                    globals.students.get(i).parent1ContactMethod.equals("Both")   ))
                    {
                        String path = getExternalFilesDir(null) + "/PDF/ProgressReports/" + csvName + "_" + folderName + "_Progress_Report.pdf";

                        File file  = new File(path);
                        // send the email only if the pdf exists
                        if (file.exists()){

                            try {
                                sendMessage(gmailService, ProgressReport.this.reportTitle, createEmailWithAttachment
                                        (
                                                globals.students.get(i).parent1Email,
                                                ProgressReport.this.reportTitle,
                                                emailToSubject,
                                                emailSubjectLine,
                                                file

                                        )
                                );
                                // Counts messages, not students, so each student can add up to 2
                                // here.
                                columnCount++;

                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // email to parent 2
                    if (    isValidEmail(globals.students.get(i).parent2Email) &&
                            (   globals.students.get(i).parent2ContactMethod.equals("Email") ||
                                    globals.students.get(i).parent2ContactMethod.equals("Both")   ))
                    {
                        String path = getExternalFilesDir(null) + "/PDF/ProgressReports/" + csvName + "_" + folderName + "_Progress_Report.pdf";

                        File file  = new File(path);
                        // send the email only if the pdf exists
                        if (file.exists()){

                            try {
                                sendMessage(gmailService, ProgressReport.this.reportTitle, createEmailWithAttachment
                                        (
                                                globals.students.get(i).parent2Email,
                                                ProgressReport.this.reportTitle,
                                                emailToSubject,
                                                emailSubjectLine,
                                                file

                                        )
                                );
                                columnCount++;

                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }
            }

            // email each advisor

            if (includeThirdSection){

                // build advisor email subject
                String subject = getString(R.string.email_subject) + " ";
                subject += globals.classes.get(globals.settings.classIndex).name;

                // build advisor email body
                String body = getString(R.string.report_for_advisors) + " ";
                // Subject and body are built once and reused for every advisor and student.
                body += globals.classes.get(globals.settings.classIndex).name + "\n\n" + currentDateTimeString;

                // create folder name
                String folderName = globals.classes.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");


                // for each advisor email a pdf for each student
                for (int i = 0; i < globals.advisors.size(); i++) {
                    // progress bar
                    processed++;
                    percent = (processed*100 / (totalStudentsInt))+"";
                    publishProgress(percent);


                    // The progress step above is taken for every advisor, including those skipped
                    // here for an invalid address.
                    if (isValidEmail(globals.advisors.get(i).email)) {

                        // for each student
                        for (int j = 0; j < globals.students.size(); j++) {

                            // send the advisor pdfs
                            // if student is assigned to advisor
                            // and student has pdf
                            if (globals.students.get(j).email.equals(globals.advisors.get(i).email)) {

                                // student name and id
                                String csvTitle = "";
                                csvTitle += globals.students.get(j).firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                                csvTitle += globals.students.get(j).lastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                                csvTitle += globals.students.get(j).studentId.replaceAll("[\\\\/?:\"*><|]", "-");

                                // build location and filename
                                String path = getExternalFilesDir(null) + "/PDF/ProgressReports/" + csvTitle + "_" + folderName + "_Progress_Report.pdf";

                                File file = new File(path);

                                if (file.exists()) {
                                    // email advisor pdf
                                    try {
                                        // One message per matching student with an existing PDF,
                                        // so an advisor can receive several emails in a run.
                                        sendMessage
                                                (
                                                        gmailService,
                                                        reportTitle,
                                                        createEmailWithAttachment
                                                                (
                                                                        globals.advisors.get(i).email,
                                                                        reportTitle,
                                                                        subject,
                                                                        body,
                                                                        file
                                                                )
                                                );

                                    } catch (MessagingException | IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }


                        }

                    }
                    // Incremented for every advisor visited, whether or not any message went out.
                    columnCount2++;
                }

            }

            // The result is not used by onPostExecute.
            return null;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(getString(R.string.processing));

            // style the dialog
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be dismissed with Back while sending is under way.
            progressDialog.setCancelable(false);
            // The horizontal style uses the default maximum of 100, which matches the 0 to 100
            // values computed in doInBackground.
            progressDialog.setProgress(0);
            progressDialog.show();

        }

        @Override
        public void onProgressUpdate(String... path) {
            Log.d("ANDRO_ASYNC",path[0]);
            // Reads the shared percent field rather than the published argument. Both hold the
            // same integer string, so parseInt gets a value from 0 to 100.
            progressDialog.setProgress(Integer.parseInt(percent));
        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();

            // append the sent counts
            String prg = titleView.getText().toString();

            // Each count is shown only for the sections that were enabled for this run.
            if (includeFirstSection) {
                prg += "\n" + getString(R.string.students_to_receive);
                prg += firstSentCount;
            }

            if (hasSelection) {
                prg += "\n" + getString(R.string.student_parents);
                prg += columnCount;
            }

            if (includeThirdSection) {
                prg += "\n" + getString(R.string.advisors);
                prg += columnCount2;
            }

            titleView.setText(prg);
        }

    }
}
