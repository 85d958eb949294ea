package com.apps.ips.teacheraidepro4;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;

import java.io.IOException;
import java.util.Arrays;

import javax.mail.MessagingException;

import app.model.StudentRecord;
import base.BaseActivity;

/**
 * One message to the selected class, opened from the main screen's overflow (extras periodNum,
 * scale, deviceType): a subject and a text, sent through Gmail from the signed-in account, as the
 * app's other senders send (TeacherAidePro.createEmail and sendEmail), to the class's active
 * students (Students) and to their parents whose messaging is "Email" or "Both" (Parents). An
 * address that does not pass the senders' check (ProgressReport.isValidEmail) is skipped. The
 * header line of the bulk email options (UserDB smsHeaderText) heads the text, as in ViewAssignment's
 * custom message. Without an account that has granted gmail.send, Send shows the prompt to sign in
 * that ViewAssignment shows, which opens SettingsGoogleServices; onStart looks at the account again.
 */
public class BulkMessaging extends BaseActivity {
    public static final int REQUEST_AUTHORIZATION = 1004;

    public SharedPreferences prefs;
    public GlobalVar globals = GlobalVar.getInstance();
    public float scale;
    public String deviceType;

    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public GoogleAccountCredential credential;
    public GoogleSignInAccount signedInAccount;
    public Gmail gmailService;
    public String accountEmail;
    public boolean signedIn;

    public EditText subjectInput, messageInput;
    public CheckBox studentsBox, parentsBox;
    public Button sendButton;
    public int studentEmailCount, parentEmailCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        int padding = (int) (5 * scale);

        // The window's action bar shows the manifest label and the Up button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding * 3, padding * 3, padding * 3, padding * 3);

        TextView classView = new TextView(this);
        classView.setText(getString(R.string.srve_course) + ": " + globals.classList.get(globals.settings.classIndex).name);
        classView.setTextSize(18);
        classView.setPadding(0, 0, 0, padding * 2);

        studentsBox = new CheckBox(this);
        studentsBox.setText(getString(R.string.students));
        studentsBox.setChecked(true);
        parentsBox = new CheckBox(this);
        parentsBox.setText(getString(R.string.recips_parents));
        parentsBox.setChecked(true);

        subjectInput = new EditText(this);
        subjectInput.setHint(getString(R.string.bulk_subject));
        subjectInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        messageInput = new EditText(this);
        messageInput.setHint(getString(R.string.srve_enter_message));
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageInput.setMinLines(4);

        sendButton = new Button(this);
        sendButton.setText(getString(R.string.send));
        sendButton.setOnClickListener(view -> send());

        layout.addView(classView);
        layout.addView(studentsBox);
        layout.addView(parentsBox);
        layout.addView(subjectInput);
        layout.addView(messageInput);
        layout.addView(sendButton);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    @Override
    public void onStart() {
        // Runs again on coming back from SettingsGoogleServices. The credential is built first
        // because refreshSignIn uses it.
        super.onStart();
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(TeacherAidePro.GMAIL_SCOPES))
                .setBackOff(new ExponentialBackOff());
        refreshSignIn();
    }

    /**
     * Signed in when there is a last account and it has granted gmail.send; the Gmail client is
     * then built for it, at the root URL that GlobalVar.googleRootUrl gives.
     */
    public void refreshSignIn() {
        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signedInAccount != null && GoogleSignIn.hasPermissions(signedInAccount, new Scope(TeacherAidePro.GMAIL_SCOPES[0]))) {
            accountEmail = signedInAccount.getEmail();
            credential.setSelectedAccountName(accountEmail);
            gmailService = new Gmail.Builder(httpTransport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .setRootUrl(GlobalVar.googleRootUrl(Gmail.DEFAULT_ROOT_URL))
                    .build();
            signedIn = true;
        } else {
            signedIn = false;
        }
    }

    public void send() {
        if (!signedIn) {
            showGoogleSignInPrompt();
        } else if (messageInput.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.srve_enter_message), Toast.LENGTH_LONG).show();
        } else {
            new BulkSender(studentsBox.isChecked(), parentsBox.isChecked(),
                    subjectInput.getText().toString(), messageInput.getText().toString()).execute();
        }
    }

    /**
     * The prompt that ViewAssignment shows: the Settings button opens SettingsGoogleServices.
     */
    public void showGoogleSignInPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_title_error));
        builder.setMessage(getString(R.string.srve_sign_in_required));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.txtSettingsEdit), (dialog, id) -> {
            Intent intent = new Intent(BulkMessaging.this, SettingsGoogleServices.class);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            startActivity(intent);
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), (dialog, which) -> {
        });
        builder.create().show();
    }

    /**
     * Sends the message to each valid address, then shows how many students and parents were
     * emailed, as ViewAssignment's summary does.
     */
    public class BulkSender extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(BulkMessaging.this);
        public final boolean toStudents, toParents;
        public final String subject, message;
        public boolean authNeeded;

        public BulkSender(boolean toStudents, boolean toParents, String subject, String text) {
            this.toStudents = toStudents;
            this.toParents = toParents;
            this.subject = subject;
            // The header gets its own line only when there is one.
            String header = prefs.getString("smsHeaderText", "");
            this.message = header.equals("") ? text : header + "\n" + text;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.sending_email_info));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            studentEmailCount = 0;
            parentEmailCount = 0;
            for (StudentRecord student : GlobalVar.studentList) {
                if (!student.status.equals("active")) continue;
                if (toStudents && sendTo(student.email)) studentEmailCount++;
                if (toParents && emailed(student.parent1Messaging) && sendTo(student.parent1Email)) parentEmailCount++;
                if (toParents && emailed(student.parent2Messaging) && sendTo(student.parent2Email)) parentEmailCount++;
            }
            return null;
        }

        public boolean emailed(String messaging) {
            return messaging.equals("Email") || messaging.equals("Both");
        }

        /**
         * Sends the message to the address if it is valid; whether it was sent.
         */
        public boolean sendTo(String address) {
            if (authNeeded || !ProgressReport.isValidEmail(address)) return false;
            try {
                TeacherAidePro.sendEmail(gmailService, accountEmail, TeacherAidePro.createEmail(address, accountEmail, subject, message));
                return true;
            } catch (MessagingException e) {
                e.printStackTrace();
            } catch (UserRecoverableAuthIOException e) {
                // Opens the consent screen, as the other senders do.
                authNeeded = true;
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(String result) {
            // Turned while sending, this screen is made anew; a dialog on the old one would crash.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            String summary = "";
            if (toStudents) summary += getString(R.string.num_students_emailed) + studentEmailCount + "\n";
            if (toParents) summary += getString(R.string.num_parents_emailed) + parentEmailCount + "\n";
            new AlertDialog.Builder(BulkMessaging.this)
                    .setTitle(getString(R.string.srve_sent_message_summary))
                    .setMessage(summary)
                    .setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> {
                    })
                    .show();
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
