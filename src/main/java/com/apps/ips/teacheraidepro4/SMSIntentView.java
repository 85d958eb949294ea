package com.apps.ips.teacheraidepro4;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;


import java.util.ArrayList;
import java.util.List;

import app.model.Assignment;
import app.model.AttendanceCode;
import app.model.AttendanceRecord;
import app.model.StudentRecord;
import base.BaseActivity;

/**
 * Texts the notices that the attendance-date menu (AttendanceSendTask, type "attendance") and
 * ViewAssignment's missing-work message (CurrentMissingSender, type "missingAssignment") send by
 * email. One row per number: the active students whose code on the date counts as an absence, or
 * whose score is MISSING, ABSENT or empty, by their own phone (smsStudents) and by their parents'
 * first phone where that parent's messaging is "SMS" or "Both" (smsParents). Each row's Send hands
 * its number and message to the messaging app.
 */
public class SMSIntentView extends BaseActivity {
    public int prefsMode = Context.MODE_PRIVATE;
    public SharedPreferences prefs;
    public GlobalVar globals = GlobalVar.getInstance();
    public float scale;
    public boolean smsStudents, smsParents;
    /**
     * One entry per row: {who, number, message}.
     */
    public List<String[]> recipients = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", prefsMode);

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        smsStudents = extras.getBoolean("smsStudents");
        smsParents = extras.getBoolean("smsParents");
        String type = extras.getString("type", "");
        int padding = (int) (5 * scale);

        String className = globals.classList.get(globals.settings.classIndex).name;
        if (type.equals("attendance")) {
            int date = extras.getInt("attendanceInt");
            String customMessage = prefs.getString("autoAttendanceCustomMessage", "");
            for (StudentRecord student : globals.studentList) {
                String absence = absence(globals.attendanceList.get(date), student);
                if (absence != null) {
                    addRecipients(student, TeacherAidePro.attendanceNotice(this, absence, className, extras.getString("dateTitle"), customMessage));
                }
            }
        } else if (type.equals("missingAssignment")) {
            Assignment assignment = globals.assignmentList.get(extras.getInt("assignmentInt"));
            // The header gets its own line only when there is one, as CurrentMissingSender does.
            String header = prefs.getString("smsHeaderText", "");
            if (!header.equals("")) header = header + "\n";
            // The message typed in ViewAssignment's notice dialog follows as its own paragraph.
            String customMessage = prefs.getString("autoAssignmentCustomMessage", "");
            for (StudentRecord student : globals.studentList) {
                String score = value(assignment.scores, student.id);
                if (score.equals("MISSING") || score.equals("ABSENT") || score.equals("")) {
                    String notice = ViewAssignment.missingNotice(this, header, student, className, assignment, score);
                    addRecipients(student, customMessage.equals("") ? notice : notice + "\n" + "\n" + customMessage);
                }
            }
        }

        // The window's action bar shows the manifest label and the Up button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(padding * 3, padding, padding * 3, padding * 3);
        if (recipients.isEmpty()) {
            TextView nobody = new TextView(this);
            nobody.setText(getString(R.string.sms_nobody_to_text));
            nobody.setTextSize(16);
            nobody.setPadding(0, padding * 3, 0, 0);
            listLayout.addView(nobody);
        }
        for (String[] recipient : recipients) {
            TextView who = new TextView(this);
            who.setText(recipient[0]);
            who.setTextSize(16);
            who.setTypeface(null, Typeface.BOLD);
            who.setPadding(0, padding * 3, 0, 0);
            TextView number = new TextView(this);
            number.setText(recipient[1]);
            number.setTextSize(16);
            TextView message = new TextView(this);
            message.setText(recipient[2]);
            message.setTextSize(14);
            message.setPadding(0, padding, 0, padding);
            Button send = new Button(this);
            send.setText(getString(R.string.send));
            send.setOnClickListener(v -> send(recipient[1], recipient[2]));
            listLayout.addView(who);
            listLayout.addView(number);
            listLayout.addView(message);
            listLayout.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(listLayout);
        setContentView(scrollView);
    }

    /**
     * The description of the student's code on the date when that code counts as an absence, else
     * null.
     */
    public String absence(AttendanceRecord date, StudentRecord student) {
        String code = value(date.data, student.id);
        for (AttendanceCode attendanceCode : globals.attendanceCodes) {
            if (attendanceCode.countAsAbsence && attendanceCode.code.equals(code)) return attendanceCode.description;
        }
        return null;
    }

    /**
     * The value of the student's [studentId, value] row, empty when there is none.
     */
    public String value(List<List<String>> rows, String studentId) {
        for (List<String> row : rows) {
            if (row.get(0).equals(studentId)) return row.get(1);
        }
        return "";
    }

    /**
     * Adds a row for each number that the notice about this active student goes to.
     */
    public void addRecipients(StudentRecord student, String message) {
        if (!student.status.equals("active")) return;
        String name = student.firstName + " " + student.lastName;
        if (smsStudents && !student.phone.equals("")) {
            recipients.add(new String[]{name, student.phone, message});
        }
        if (smsParents && texts(student.parent1Messaging) && !student.parent1Phone1.equals("")) {
            recipients.add(new String[]{name + " (" + getString(R.string.label_guardian1) + ")", student.parent1Phone1, message});
        }
        if (smsParents && texts(student.parent2Messaging) && !student.parent2Phone1.equals("")) {
            recipients.add(new String[]{name + " (" + getString(R.string.label_guardian2) + ")", student.parent2Phone1, message});
        }
    }

    public boolean texts(String messaging) {
        return messaging.equals("SMS") || messaging.equals("Both");
    }

    /**
     * Opens the messaging app with the number and the message filled in; the user sends it there.
     */
    public void send(String number, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", message);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.sms_no_app), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
