/*
 * Shows one assignment of the current class with its details, average, score count, missing count
 * and a ten-bucket histogram of score percentages, and sends email about it. onCreate builds the
 * views in code; onResume and each change of selectedAssignment refill them through
 * updateAssignmentView, updateStats and updateChart. Three AsyncTask inner classes read the
 * GlobalVar lists and the recipient flags set in showSendDialog, send mail through sendEmail off
 * the UI thread, and fill the counters that showMissingSummary reports. onStart must create
 * credential and run refreshSignIn before sending; a Gmail consent error reruns the failing task
 * from onActivityResult.
 */
package com.apps.ips.teacheraidepro4;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.common.io.BaseEncoding;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import app.model.Assignment;
import app.model.ClassroomData;
import app.model.GradeCalculator;
import app.model.StudentRecord;

public class ViewAssignment extends AppCompatActivity {

    /**
     * Pixel size of the default display, read once in onCreate. screenWidthDp is the width divided
     * by scale; above 800 it selects the tablet layout with the side list and no bottom
     * navigation, and below 480 it selects the smaller text base.
     */
    public int screenWidth, screenHeight;
    public int screenWidthDp;
    /**
     * The only OAuth scope given to credential in onStart. refreshSignIn checks the same scope
     * written out again as a literal, so the two must be kept equal.
     */
    public static final String[] gmailScopes = new String[]{"https://www.googleapis.com/auth/gmail.send"};
    public String deviceType, market, courseName;
    /**
     * Per-run counters. Each sender zeroes the student, parent and group counts at the start of
     * doInBackground, so showMissingSummary reports only the latest run; emailCount is not zeroed
     * at those starts, and only the group phase of CustomMessageSender sets it back to zero.
     */
    public int emailCount, studentEmailCount, parentEmailCount, groupEmailCount;
    /**
     * Copied from the current class in onCreate. notesEnabled decides whether the notes row is
     * built and filled, and whether CustomMessageSender adds the assignment details to each
     * message and advisor digest.
     */
    public boolean extraFlag, notesEnabled;
    public GlobalVar globals = GlobalVar.getInstance();
    public int prefMode = Context.MODE_PRIVATE;
    public GoogleSignInAccount signedInAccount;
    public GoogleAccountCredential credential;
    /**
     * signedIn is written only by refreshSignIn and guards the Gmail sends and the send menu
     * actions. The recipient flags come from the checkboxes in showSendDialog and are read by the
     * sender tasks; subscribed and trialActive come from globals in onCreate and gate the three
     * send actions of the options menu.
     */
    public boolean signedIn = false, emailStudents, smsParents, emailGroups, validEmail, subscribed = false, trialActive = false;
    /**
     * emailSubject, messageBody and recipientAddress are scratch values the senders overwrite for
     * each mail on their worker thread. accountEmail, set by refreshSignIn, serves both as the
     * From address and as the Gmail user id of every send.
     */
    public String emailSubject, messageBody, recipientAddress, accountEmail;
    /**
     * Built by refreshSignIn only when the signed-in account holds the send scope.
     */
    public Gmail gmailService;

    /**
     * Pattern "#" prints a whole number with no grouping; updateChart uses it for the count above
     * each bar and for the percent label below it.
     */
    public DecimalFormat countFormat = new DecimalFormat("#");
    public TextView scoreCountView, missingValueView, averageValueView, lowestValueView, highestValueView;
    /**
     * Slot i counts scores whose percent lies from 10*i up to just below 10*i+10, with slot 9 also
     * taking everything from 90 up. computeBucketCounts refills them and sets maxBucketCount to
     * the largest slot, which updateChart uses to scale bar heights.
     */
    public int bucketCounts[] = new int[10];
    /**
     * The bar, its label and its count share the index of bucketCounts; all three arrays are
     * filled in onCreate and afterwards only resized, hidden or given new text.
     */
    public TextView barViews[] = new TextView[10];
    public TextView barLabelViews[] = new TextView[10];
    public TextView barCountViews[] = new TextView[10];
    public int maxBucketCount;
    /**
     * 10 on screens narrower than 480dp, else 12; each text size in the layout is this base plus a
     * fixed offset, so one change scales every label.
     */
    public int textSizeBase;
    public LinearLayout chartBarsContainer;
    public LinearLayout topBar, contentLayout, assignmentListContainer, chartContainer;
    public TextView assignmentNameView, subtitleView, dateView, notesView, chartTitleView, pointsView, linkView, summaryLabelView;
    /**
     * Display density passed in the "scale" extra; multiplying a dp value by it gives pixels, so
     * 5dp at scale 3 is 15px.
     */
    public float scale;
    /**
     * Index into GlobalVar.assignmentList that every update method and every sender reads.
     * onSaveInstanceState keeps it, so a rotated screen reopens on the same assignment instead of
     * the one named by the "currentAssignment" extra.
     */
    public int selectedAssignment;

    /**
     * Text typed in promptCustomMessage. It is set before CustomMessageSender starts, and a rerun
     * after Gmail consent reuses the same value.
     */
    public String smsMessage;
    /**
     * Filled by computeMissingPercent and shown by updateAssignmentView as a count followed by a
     * whole percent in brackets.
     */
    public int missingCount;
    public String missingPercent;
    /**
     * Set from the student SMS box in showSendDialog; together with smsParents it decides whether
     * CurrentMissingSender opens the SMS screen when it ends.
     */
    public boolean smsStudents;

    /**
     * Shared by every Gmail client that refreshSignIn builds.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();

    /**
     * Either "." or ","; read from the "dseparator" preference, falling back to the locale's
     * decimal separator, and used by formatNumber and formatDecimal to choose both the decimal and
     * the grouping character.
     */
    public String decimalSeparator;

    /**
     * 5dp in pixels, the step for most paddings here and the base of the tablet bar width.
     */
    public int unitPadding;
    /**
     * The "UserDB" preferences, which hold the SMS header text, the decimal separator choice and
     * the last text typed in the send dialog.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public Display display;

    /**
     * Each column stacks count, bar and label; updateChart puts a gap view from barGapViews before
     * each of the ten columns.
     */
    public LinearLayout bucketColumns[] = new LinearLayout[10];
    public TextView barGapViews[] = new TextView[10+1];

    /**
     * One list row per assignment, built in onCreate; with 200 slots, onCreate and
     * highlightSelected rely on the class having at most 200 assignments.
     */
    public TextView assignmentItemViews[] = new TextView[200];

    /**
     * onCreate checks savedInstanceState before the intent, so saving the index here lets a
     * recreated screen show the assignment being viewed rather than the one it was first opened
     * with.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedAssignment", selectedAssignment);

    }

    /**
     * True only for ConnectionResult.SUCCESS; any other status makes onPrepareOptionsMenu hide the
     * sign-in menu item.
     */
    private boolean isPlayServicesAvailable() {
        int connectionStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ViewAssignment.this);
        if (connectionStatusCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a plain-text message with one To recipient. The Session gets empty properties because
     * nothing is sent through JavaMail here: toGmailMessage only serializes the message. An
     * address that InternetAddress cannot parse throws AddressException, a kind of
     * MessagingException, which every sender catches and prints before moving to the next
     * recipient.
     */
    public static MimeMessage buildEmail(String to , String from, String subject, String bodyText) throws MessagingException {

        Properties props = new Properties();
        Session session = Session.getInstance(props, null);

        MimeMessage email = new MimeMessage(session);
        InternetAddress to1 = new InternetAddress(to);
        InternetAddress from1 = new InternetAddress(from);
        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }

    /**
     * Writes the whole MIME message, headers included, into memory and stores it as URL-safe
     * base64 in the raw field, the form in which the Gmail API takes a complete message.
     */
    public static Message toGmailMessage(MimeMessage email)
            throws MessagingException, IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        email.writeTo(buffer);
        byte[] rawEmail = buffer.toByteArray();
        // base64Url uses '-' and '_' in place of '+' and '/', so the encoded text fits the raw
        // field unchanged.
        String encodedMail = BaseEncoding.base64Url().encode(rawEmail);
        Message message = new Message();
        message.setRaw(encodedMail);
        return message;
    }

    /**
     * Sends the email through the Gmail API and prints the result.
     *
     * @param service Authorized Gmail API instance.
     * @param userId Account the email is sent from.
     * @param email Email to be sent.
     * @throws IOException
     */
    public static void sendEmail(Gmail service, String userId, MimeMessage email)
            throws MessagingException, IOException {

        Message message = toGmailMessage(email);
        // execute() blocks until the Gmail API answers, which is why every caller runs inside
        // doInBackground. Missing consent arrives as UserRecoverableAuthIOException, a subclass of
        // IOException, so a caller that wants to handle it must catch it before IOException.
        message = service.users().messages().send(userId, message).execute();

        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
    }

    /**
     * Reports how many mails each chosen channel produced, one line per recipient flag that is
     * set, using the counters the finished task wrote on its worker thread; when signedIn is false
     * it shows only the not-signed-in text. CustomMessageSender and AllMissingSender call it from
     * onPostExecute, after doInBackground has returned, so the counts are final.
     */
    public void showMissingSummary() {

        // 5dp in pixels; the layout gets twice that at the sides and once at top and bottom.
        int pad = (int) (scale * 5);

        LinearLayout missingLayout = new LinearLayout(ViewAssignment.this);
        missingLayout.setOrientation(LinearLayout.VERTICAL);
        missingLayout.setPadding(pad*2, pad, pad*2, pad);

        if (signedIn) {

            if (emailStudents) {
                TextView missingInfo = new TextView(ViewAssignment.this);
                missingInfo.setTextSize(18);
                missingInfo.setText(getString(R.string.num_students_emailed) + studentEmailCount + "\n");
                missingLayout.addView(missingInfo);
            }

            if (smsParents) {
                TextView missingInfo = new TextView(ViewAssignment.this);
                missingInfo.setTextSize(18);
                missingInfo.setText(getString(R.string.num_parents_emailed) + parentEmailCount + "\n");
                missingLayout.addView(missingInfo);
            }

            if (emailGroups) {
                TextView missingInfo = new TextView(ViewAssignment.this);
                missingInfo.setTextSize(18);
                missingInfo.setText(getString(R.string.num_groups_emailed) + groupEmailCount + "\n");
                missingLayout.addView(missingInfo);
            }

        } else {

            TextView missingInfo = new TextView(ViewAssignment.this);
            missingInfo.setTextSize(18);
            missingInfo.setText(getString(R.string.srve_google_services_not_signed_in));
            missingLayout.addView(missingInfo);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ViewAssignment.this);
        alertDialog.setTitle(getString(R.string.srve_sent_message_summary));
        alertDialog.setView(missingLayout);
        // The OK listener is empty because AlertDialog closes itself after any button press.
        alertDialog.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();

    }

    /**
     * Counts every student, whatever their status, whose score for the selected assignment is
     * MISSING, ABSENT, blank or absent, or equals the exempt or dash string resource, then turns
     * the count into a whole percent. With 3 of 7 students missing, 3*100/7 is 42 by integer
     * division, so the value is truncated, never rounded. An empty student list yields "0" and so
     * avoids dividing by zero.
     */
    public void computeMissingPercent() {

        NumberFormat formatter = new DecimalFormat("#");

        if (GlobalVar.studentList.size() > 0) {

            missingCount = 0;
            for (int x = 0; x < GlobalVar.studentList.size(); x++) {

                int studentIndex = x;
                // scores holds rows of [studentId, score]; the filter keeps the rows for this
                // student and the first one is used, while a student with no row keeps the blank
                // score, which counts as missing.
                List<List<String>> lt2 = GlobalVar.assignmentList.get(selectedAssignment).scores.stream()
                        .filter(list -> list.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                        .collect(Collectors.toList());

                String assignmentScore = "";
                if (lt2.size() > 0) {
                    assignmentScore = lt2.get(0).get(1);
                }

                // MISSING and ABSENT are compared as stored codes, while exempt and dash are
                // compared with localized string resources, so changing those resources changes
                // what counts as missing here.
                if (assignmentScore.equals("MISSING") || assignmentScore.equals(getString(R.string.symbol_exempt)) | assignmentScore.equals("ABSENT") || assignmentScore.equals(getString(R.string.HTML_dash)) || assignmentScore.equals("")) {
                    missingCount++;
                }
            }
            missingPercent = formatter.format(missingCount * 100 / GlobalVar.studentList.size());
        } else {
            missingPercent = formatter.format(0);
        }
    }

    /**
     * Recounts the histogram for the selected assignment from zero, so an earlier assignment
     * leaves nothing behind. Each score becomes a percent through GradeCalculator against
     * maxPoints cast to int, so a maximum of 7.5 is passed as 7. A result of exactly -1 is
     * skipped; any other value below 10, negative ones included, lands in slot 0. Example: 85
     * passes every test up to 80 and lands in slot 8, while 90, 100 or 120 land in slot 9.
     */
    public void computeBucketCounts() {
        for (int y = 0; y < 10; y++) {
            bucketCounts[y] = 0;
        }
        maxBucketCount = 0;
        GradeCalculator gradeCalculator = new GradeCalculator();

        for (int x = 0; x < GlobalVar.studentList.size(); x++) {

            int studentIndex = x;
            List<List<String>> lt2 = GlobalVar.assignmentList.get(selectedAssignment).scores.stream()
                    .filter(list -> list.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                    .collect(Collectors.toList());

            String assignmentScore = "";
            if (lt2.size() > 0) {
                assignmentScore = lt2.get(0).get(1);
            }

            double score = gradeCalculator.getScorePercent(assignmentScore, (int) GlobalVar.assignmentList.get(selectedAssignment).maxPoints);

            if (score != -1) {
                if (score < 10)
                    bucketCounts[0]++;
                else if (score < 20)
                    bucketCounts[1]++;
                else if (score < 30)
                    bucketCounts[2]++;
                else if (score < 40)
                    bucketCounts[3]++;
                else if (score < 50)
                    bucketCounts[4]++;
                else if (score < 60)
                    bucketCounts[5]++;
                else if (score < 70)
                    bucketCounts[6]++;
                else if (score < 80)
                    bucketCounts[7]++;
                else if (score < 90)
                    bucketCounts[8]++;
                else if (score >= 90)
                    bucketCounts[9]++;
            }
        }

        // The largest slot drives the bar scale in updateChart; when no score was counted it stays
        // 0 and every bar is hidden.
        for (int x = 0; x < 10; x++) {
            if (maxBucketCount < bucketCounts[x]) {
                maxBucketCount = bucketCounts[x];
            }
        }
    }

    /**
     * getItemStats returns an array whose index 0 is read as the number of scores and index 3 as
     * the average percent. With at least one score only the average and the count change;
     * otherwise highest, lowest and average show the dash placeholder and the count shows index 0
     * as an int. The highest and lowest rows are hidden in onCreate, so only average and count are
     * seen.
     */
    public void updateStats() {

        GradeCalculator gradeCalculator = new GradeCalculator();
        float arStats[] = gradeCalculator.getItemStats(selectedAssignment);
        if (arStats[0] > 0) {
            averageValueView.setText(formatDecimal(arStats[3]) + "%");
            scoreCountView.setText("" + (int) arStats[0]);
        } else {
            highestValueView.setText(" - / - ");
            lowestValueView.setText(" - / - ");
            averageValueView.setText(" - / - ");
            scoreCountView.setText("" + (int) arStats[0]);
        }
    }

    /**
     * Signed in means the last Google account exists and has granted the gmail.send scope; that
     * account then becomes the credential's selected account and a new Gmail client is built.
     * credential must already exist, which is why onStart creates it just before calling this.
     */
    public void refreshSignIn() {
        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signedInAccount != null && (GoogleSignIn.hasPermissions(signedInAccount, new Scope("https://www.googleapis.com/auth/gmail.send")))) {
            accountEmail = signedInAccount.getEmail();
            credential.setSelectedAccountName(signedInAccount.getEmail());
            // The client carries the app name and the root URL that GlobalVar.googleRootUrl
            // returns when given the library's default root.
            gmailService = new Gmail.Builder(httpTransport, jsonFactory, credential).setApplicationName(getString(R.string.app_name)).setRootUrl(GlobalVar.googleRootUrl(Gmail.DEFAULT_ROOT_URL)).build();
            signedIn = true;
        } else {
            // Only the flag changes here; gmailService and accountEmail keep what an earlier
            // successful refresh set.
            signedIn = false;
        }
    }


    /**
     * Asks for the text of the custom message path, which showSendDialog reaches for any type
     * other than the two missing ones. The dialog is not cancelable, so only Send or Cancel closes
     * it; Send stores the text in smsMessage and starts CustomMessageSender.
     */
    public void promptCustomMessage() {
        AlertDialog.Builder mainAlertDialog = new AlertDialog.Builder(ViewAssignment.this);
        mainAlertDialog.setCancelable(false);

        String title = getString(R.string.srve_message);
        mainAlertDialog.setTitle(title);

        LinearLayout inputLayout = new LinearLayout(ViewAssignment.this);
        inputLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(ViewAssignment.this);
        input.setMaxLines(8);
        input.setSingleLine(false);
        input.setFocusable(true);
        input.requestFocus();

        String smsMessageDefault = getString(R.string.srve_enter_message);

        input.setText(smsMessageDefault);
        inputLayout.addView(input);
        mainAlertDialog.setView(inputLayout);

        // Selecting the default text means the first keystroke replaces it.
        input.selectAll();

        mainAlertDialog.setPositiveButton(getString(R.string.btn_send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // smsMessage is set before execute because doInBackground reads it on the worker
                // thread.
                smsMessage = input.getText().toString();
                new CustomMessageSender().execute("hi", null, null);

                // The keyboard was forced open after the dialog appeared, so each button hides it
                // again explicitly.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        mainAlertDialog.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                return;
            }
        }); // End of alert.setNegativeButton

        AlertDialog alertDialog = mainAlertDialog.create();
        alertDialog.show();
        input.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard once the dialog is showing and the input has focus.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Formats a whole number with grouping by thousands in the chosen style: with "." 12345 gives
     * "12,345", with "," it gives "12.345". Because the argument is an int, the fraction settings
     * never print a digit; callers cast maxPoints to int first, so 7.5 points prints as 7.
     */
    public String formatNumber(int amount) {

        java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols();

        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        String patternType = "###,###.###";
        java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat(patternType, symbols);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(1);
        return decimalFormat.format(amount);
    }

    /**
     * Same symbols as formatNumber but for a double, with at most one fraction digit rounded
     * HALF_UP and no trailing zeros: with "." 87.25 gives "87.3" and 90.0 gives "90"; with "," the
     * first becomes "87,3". updateStats uses it for the average percent.
     */
    public String formatDecimal(double amount) {

        java.text.DecimalFormatSymbols symbols = new java.text.DecimalFormatSymbols();

        // Only the two separators are set; every other symbol comes from the default locale of the
        // no-argument DecimalFormatSymbols.
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        String patternType = "###,###.###";
        java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat(patternType, symbols);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(1);
        return decimalFormat.format(amount);
    }

    /**
     * The missing-work notice about one student, as the emails send it and SMSIntentView texts it:
     * the prefix (the smsHeaderText line, or a blank line for parents' mail), the name, the class,
     * the assignment and the score as the screens show it.
     */
    public static String missingNotice(Context context, String prefix, StudentRecord student, String courseName, Assignment assignment, String score) {
        // The prefix is joined straight to the first name, so callers pass a line ending in a
        // newline, or just "\n". A new GradeCalculator is made on each call.
        return prefix + student.firstName + " " + student.lastName + "\n" + context.getString(R.string.srve_course) + ": " + courseName + "\n" + assignment.title + "\n"
                + context.getString(R.string.srve_message_grade) + new GradeCalculator().getDisplayScore(context, score);
    }

    /**
     * Mails a notice about the selected assignment for each active student whose score there is
     * MISSING, ABSENT or blank, in three passes: the student, the parents, then one name list per
     * advisor. Exempt and dash scores, which computeMissingPercent counts as missing, send nothing
     * here. Each pass needs its recipient flag and signedIn, and the SMS choices are left to the
     * screen opened in finishSending.
     */
    public class CurrentMissingSender extends AsyncTask<String, String, String> {

        /**
         * Built with the activity as its context when the task object is created. This task
         * publishes no progress, so its horizontal bar does not move.
         */
        public ProgressDialog progressDialog = new ProgressDialog(ViewAssignment.this);

        @Override
        public String doInBackground(String... args) {

            // Zeroed so the summary counts only this run, including a rerun started after consent.
            studentEmailCount = 0;
            parentEmailCount = 0;
            groupEmailCount = 0;

            String sMessage = "";
            // The header comes from "smsHeaderText"; a non-empty one gets a newline so the student
            // name starts on its own line, and an empty one adds nothing.
            String strSMSHeader = prefs.getString("smsHeaderText", "");
            if (!strSMSHeader.equals("")) {
                strSMSHeader = strSMSHeader + "\n";
            }

            for (int x = 0; x < GlobalVar.studentList.size(); x++) {

                if (GlobalVar.studentList.get(x).status.equals("active")) {

                    int studentIndex = x;
                    List<List<String>> lt2 = GlobalVar.assignmentList.get(selectedAssignment).scores.stream()
                            .filter(list -> list.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                            .collect(Collectors.toList());

                    String assignmentScore = "";
                    if (lt2.size() > 0) {
                        assignmentScore = lt2.get(0).get(1);
                    }

                    // The notice is built for every active student, even one who will get no mail.
                    sMessage = missingNotice(ViewAssignment.this, strSMSHeader, GlobalVar.studentList.get(x), courseName, GlobalVar.assignmentList.get(selectedAssignment), assignmentScore);

                    if (emailStudents && signedIn) {
                        // Only these three states send a notice; a student with a score is
                        // skipped.
                        if (assignmentScore.equals("MISSING") || assignmentScore.equals("ABSENT") || assignmentScore.equals("")) {
                            // validateEmail answers through the validEmail field, so the field has
                            // to be read right after the call.
                            validateEmail((GlobalVar.studentList.get(x).email));
                            if (validEmail) {
                                // The counters rise before the send is tried.
                                emailCount++;
                                studentEmailCount++;
                                emailSubject = getString(R.string.email_missing_subject) + GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName;
                                recipientAddress = GlobalVar.studentList.get(x).email;

                                try {
                                    Gmail gmailNew = gmailService;
                                    String user = accountEmail;
                                    sendEmail(gmailNew, user, buildEmail(recipientAddress, user, emailSubject, sMessage));
                                } catch (MessagingException messagingException) {
                                    messagingException.printStackTrace();
                                }  catch (UserRecoverableAuthIOException e) {
                                    e.printStackTrace();
                                    // Starting the consent screen under request code 1001 and
                                    // returning ends the whole run; on RESULT_OK onActivityResult
                                    // starts a new CurrentMissingSender, which begins again from
                                    // the first student with its counters zeroed.
                                    startActivityForResult(e.getIntent(), 1001);
                                    return null;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            // The parent pass does not depend on emailStudents. Each of the two parents gets mail
            // when their messaging setting is "Both" or "Email" and their address passes
            // validateEmail.
            if (smsParents) {
                for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                    if (GlobalVar.studentList.get(x).status.equals("active")) {

                        int studentIndex = x;
                        List<List<String>> lt2 = GlobalVar.assignmentList.get(selectedAssignment).scores.stream()
                                .filter(list -> list.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                                .collect(Collectors.toList());

                        String assignmentScore = "";
                        if (lt2.size() > 0) {
                            assignmentScore = lt2.get(0).get(1);
                        }

                        // The "\n" prefix plus the "\n" added at send time make each parent mail
                        // open with two empty lines before the name.
                        sMessage = missingNotice(ViewAssignment.this, "\n", GlobalVar.studentList.get(x), courseName, GlobalVar.assignmentList.get(selectedAssignment), assignmentScore);

                        if (signedIn) {
                            if (assignmentScore.equals("MISSING") || assignmentScore.equals("ABSENT") || assignmentScore.equals("")) {
                                if (GlobalVar.studentList.get(x).parent1Messaging.equals("Both") || GlobalVar.studentList.get(x).parent1Messaging.equals("Email")) {
                                    validateEmail((GlobalVar.studentList.get(x).parent1Email));
                                    if (validEmail) {
                                        emailSubject = getString(R.string.email_missing_subject) + GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName;
                                        try {
                                            Gmail gmailNew = gmailService;
                                            String user = accountEmail;
                                            sendEmail(gmailNew, user, buildEmail(GlobalVar.studentList.get(x).parent1Email, accountEmail, emailSubject, "\n" +  sMessage));
                                        } catch (MessagingException messagingException) {
                                            messagingException.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // Here the counters rise after the try block, whether or
                                        // not the send threw.
                                        parentEmailCount++;
                                        emailCount++;
                                    }
                                }
                                if (GlobalVar.studentList.get(x).parent2Messaging.equals("Both") || GlobalVar.studentList.get(x).parent2Messaging.equals("Email")) {
                                    validateEmail((GlobalVar.studentList.get(x).parent2Email));
                                    if (validEmail) {
                                        emailSubject = getString(R.string.email_missing_subject) + GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName;
                                        try {
                                            Gmail gmailNew = gmailService;
                                            String user = accountEmail;
                                            sendEmail(gmailNew, user, buildEmail(GlobalVar.studentList.get(x).parent2Email, accountEmail, emailSubject, "\n" + sMessage));
                                        } catch (MessagingException messagingException) {
                                            messagingException.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        parentEmailCount++;
                                        emailCount++;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // One mail per advisor, listing the names of active students in that advisor's group
            // with missing work; students match an advisor by equal name strings, and an advisor
            // with no such student gets no mail.
            if (emailGroups && signedIn) {
                // Each entry starts as an empty string so the += below appends to text rather than
                // to null.
                String emailStringArray[] = new String[GlobalVar.advisorList.size()];
                for (int x = 0; x < GlobalVar.advisorList.size(); x++) {
                    emailStringArray[x] = "";
                }

                // The subject names both the course and the assignment, since one mail covers
                // several students.
                String groupSubject = getString(R.string.srve_missing_subject) + courseName + " - " + GlobalVar.assignmentList.get(selectedAssignment).title;
                for (int x = 0; x < GlobalVar.advisorList.size(); x++) {

                    boolean addFlag = false;

                    for (int y = 0; y < GlobalVar.studentList.size(); y++) {

                        int studentIndex = y;
                        // The score lookup runs again for every advisor and student pair, so the
                        // work grows with advisors times students times score rows.
                        List<List<String>> lt2 = GlobalVar.assignmentList.get(selectedAssignment).scores.stream()
                                .filter(list -> list.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                                .collect(Collectors.toList());

                        String assignmentScore = "";
                        if (lt2.size() > 0) {
                            assignmentScore = lt2.get(0).get(1);
                        }

                        if (GlobalVar.studentList.get(y).status.equals("active") && GlobalVar.studentList.get(y).advisor.equals(GlobalVar.advisorList.get(x).name)
                                && (assignmentScore.equals("MISSING") || assignmentScore.equals("ABSENT") || assignmentScore.equals(""))) {

                            emailStringArray[x] += GlobalVar.studentList.get(y).firstName + " " + GlobalVar.studentList.get(y).lastName + "\n";
                            addFlag = true;
                        }
                    }

                    if (addFlag) {
                        validateEmail((GlobalVar.advisorList.get(x).email));
                        if (validEmail) {
                            try {
                                Gmail gmailNew = gmailService;
                                String user = accountEmail;
                                sendEmail(gmailNew, user, buildEmail(GlobalVar.advisorList.get(x).email, accountEmail, groupSubject, emailStringArray[x]));
                            } catch (MessagingException messagingException) {
                                messagingException.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            groupEmailCount++;
                        }
                    }
                }
            }

            // The result is not used; onPostExecute only passes it to finishSending.
            return null;
        }

        /**
         * Opens the SMS screen only when an SMS channel was chosen and this screen still stands,
         * passing the assignment index and the "missingAssignment" type. This task never shows the sent-message summary.
         */
        public void finishSending(String result) {

            // Turned while sending, this screen is made anew; a dialog on the old one would crash.
            if (isDestroyed()) return;
            progressDialog.dismiss();

            // Only flags and the assignment index travel to SMSIntentView, which builds its texts
            // itself with missingNotice; when no SMS box was checked nothing more happens after
            // the dialog closes.
            if (smsStudents || smsParents) {
                Intent intent = new Intent(ViewAssignment.this, SMSIntentView.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);

                intent.putExtra("smsStudents", smsStudents);
                intent.putExtra("smsParents", smsParents);
                intent.putExtra("type", "missingAssignment");
                intent.putExtra("assignmentInt", selectedAssignment);

                startActivity(intent);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.message_sending));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String result) {
            finishSending(result);
        }
    }

    /**
     * Sends the typed message with each active student's own grade for the selected assignment to
     * that student and to parents, then gives each advisor one digest with the grade of every
     * active student in the group. Unlike the missing senders it mails all active students, not
     * only those with missing work, and it reports progress as a percent.
     */
    public class CustomMessageSender extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog = new ProgressDialog(ViewAssignment.this);
        /**
         * The latest percent as text; onProgressUpdate parses this field rather than the values
         * passed to it.
         */
        public String progressText = "0";

        @Override
        public String doInBackground(String... args) {

            studentEmailCount = 0;
            parentEmailCount = 0;
            groupEmailCount = 0;
            String sMessage = "";
            // maxProgress counts one step per student for each of the two per-student channels: 25
            // students with both emailStudents and smsParents give 50.
            int maxProgress = 0;
            if (emailStudents) {
                maxProgress = GlobalVar.studentList.size();
            }
            if (smsParents) {
                maxProgress += GlobalVar.studentList.size();
            }

            // currentLocation rises once per active student when emailStudents is set, once more
            // for every active student, and once per advisor in the group phase.
            int currentLocation = 0;

            String strSMSHeader = prefs.getString("smsHeaderText", "");
            if (!strSMSHeader.equals("")) {
                strSMSHeader = strSMSHeader + "\n";
            }

            GradeCalculator gradeCalculator = new GradeCalculator();

            for (int x = 0; x < GlobalVar.studentList.size(); x++) {

                if (GlobalVar.studentList.get(x).status.equals("active")) {

                    int studentIndex = x;
                    List<List<String>> lt2 = GlobalVar.assignmentList.get(selectedAssignment).scores.stream()
                            .filter(list -> list.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                            .collect(Collectors.toList());

                    String assignmentScore = "";
                    if (lt2.size() > 0) {
                        assignmentScore = lt2.get(0).get(1);
                    }

                    // parseDouble serves only as a test. A numeric score gets " / " and the whole
                    // maxPoints after its display form, so a stored 8 out of 10 becomes its
                    // display text followed by " / 10"; codes such as MISSING and a blank score
                    // throw NumberFormatException and keep only their display text.
                    try {
                        Double.parseDouble(assignmentScore);
                        assignmentScore = gradeCalculator.getDisplayScore(ViewAssignment.this, assignmentScore) + " / " + (int) GlobalVar.assignmentList.get(selectedAssignment).maxPoints;
                    } catch (NumberFormatException nfe) {
                        assignmentScore = gradeCalculator.getDisplayScore(ViewAssignment.this, assignmentScore);
                    }

                    // Body order: header, typed message, name, course, assignment title, then the
                    // optional notes, the points and the grade.
                    sMessage = strSMSHeader + smsMessage + "\n" + GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName + "\n" + getString(R.string.srve_course) + ": " + courseName + "\n" + getString(R.string.assignment_name) + ": " + GlobalVar.assignmentList.get(selectedAssignment).title + "\n";

                    if (notesEnabled) {
                        sMessage += getString(R.string.notes_title) + ": " + GlobalVar.assignmentList.get(selectedAssignment).details + "\n";
                    }

                    sMessage +=  getString(R.string.strVTMessagePoints) + ": " + formatNumber((int) GlobalVar.assignmentList.get(selectedAssignment).maxPoints) + "\n" + getString(R.string.grade) + ": " + assignmentScore;

                    // comments holds rows of [studentId, note]; the first match is used, and
                    // an empty note adds nothing.
                    List<List<String>> lt3 = GlobalVar.assignmentList.get(selectedAssignment).comments.stream()
                            .filter(list -> list.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                            .collect(Collectors.toList());

                    String assignmentNote = "";
                    if (lt3.size() > 0) {
                        assignmentNote = lt3.get(0).get(1);
                    }

                    if (!assignmentNote.equals("")) {
                        sMessage += "\n" + getString(R.string.teacher_note) + ":  " + assignmentNote;
                    }

                    // The student branch tests only emailStudents; it is reached through the
                    // "currentGrade" menu action, which opens the send dialog only while signedIn
                    // is true.
                    if (emailStudents) {
                        validateEmail((GlobalVar.studentList.get(x).email));
                        if (validEmail) {
                            studentEmailCount++;
                            emailCount++;
                            messageBody = sMessage;
                            emailSubject = getString(R.string.srve_custom_subject) + GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName;
                            recipientAddress = GlobalVar.studentList.get(x).email;

                            try {
                                Gmail gmailNew = gmailService;
                                String user = accountEmail;
                                sendEmail(gmailNew, user, buildEmail(recipientAddress, user, emailSubject, messageBody));
                            } catch (MessagingException messagingException) {
                                messagingException.printStackTrace();
                            }  catch (UserRecoverableAuthIOException e) {
                                e.printStackTrace();
                                // Request code 1003 maps back to a new CustomMessageSender, which
                                // reads the same smsMessage again and starts over from the first
                                // student.
                                startActivityForResult(e.getIntent(), 1003);
                                return null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        currentLocation++;
                    }

                    // Parents get the same body as the student when their messaging setting is
                    // "Both" or "Email" and their address is valid.
                    if (signedIn) {
                        if (smsParents) {
                            if (GlobalVar.studentList.get(x).parent1Messaging.equals("Both") || GlobalVar.studentList.get(x).parent1Messaging.equals("Email")) {
                                validateEmail((GlobalVar.studentList.get(x).parent1Email));
                                if (validEmail) {
                                    emailCount++;
                                    messageBody = sMessage;
                                    emailSubject = getString(R.string.srve_custom_subject) + GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName;
                                    recipientAddress = GlobalVar.studentList.get(x).parent1Email;
                                    try {
                                        Gmail gmailNew = gmailService;
                                        String user = accountEmail;
                                        sendEmail(gmailNew, user, buildEmail(recipientAddress, user, emailSubject, messageBody));
                                    } catch (MessagingException messagingException) {
                                        messagingException.printStackTrace();
                                    }  catch (UserRecoverableAuthIOException e) {
                                        e.printStackTrace();
                                        startActivityForResult(e.getIntent(), 1003);
                                        return null;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    parentEmailCount++;
                                }
                            }
                            if (GlobalVar.studentList.get(x).parent2Messaging.equals("Both") || GlobalVar.studentList.get(x).parent2Messaging.equals("Email")) {
                                validateEmail((GlobalVar.studentList.get(x).parent2Email));
                                if (validEmail) {
                                    emailCount++;
                                    messageBody = sMessage;
                                    emailSubject = getString(R.string.srve_custom_subject) + GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName;
                                    recipientAddress = GlobalVar.studentList.get(x).parent2Email;
                                    try {
                                        Gmail gmailNew = gmailService;
                                        String user = accountEmail;

                                        sendEmail(gmailNew, user, buildEmail(recipientAddress, user, emailSubject, messageBody));
                                    } catch (MessagingException messagingException) {
                                        messagingException.printStackTrace();
                                    }  catch (UserRecoverableAuthIOException e) {
                                        e.printStackTrace();
                                        startActivityForResult(e.getIntent(), 1003);
                                        return null;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    parentEmailCount++;
                                }
                            }
                        }
                    }

                    currentLocation++;

                    // Worked percent: with 10 active students and both per-student channels, after
                    // the fourth student currentLocation is 8 and maxProgress 20, so the bar shows
                    // 40; a maxProgress of 0 shows 0 instead of dividing.
                    this.progressText = "" + (maxProgress > 0 ? currentLocation * 100 / maxProgress : 0);
                    // publishProgress hands the value to onProgressUpdate on the UI thread.
                    publishProgress(this.progressText);
                }
            }

            if (emailGroups && signedIn) {

                String emailStringArray[] = new String[GlobalVar.advisorList.size()];

                for (int x = 0; x < GlobalVar.advisorList.size(); x++) {
                    // Every advisor digest opens with the typed message, the title, the notes when
                    // enabled, the points and a blank line, before any student rows.
                    emailStringArray[x] = smsMessage + "\n" + getString(R.string.assignment_name) + ": " + GlobalVar.assignmentList.get(selectedAssignment).title + "\n";
                    if (notesEnabled) {
                        emailStringArray[x] += getString(R.string.notes_title) + ": " + GlobalVar.assignmentList.get(selectedAssignment).details + "\n";
                    }
                    emailStringArray[x] +=  getString(R.string.strVTMessagePoints) + ": " + formatNumber((int) GlobalVar.assignmentList.get(selectedAssignment).maxPoints) + "\n\n";
                }

                // When this phase runs, emailCount ends as the number of advisor digests that
                // passed address validation.
                emailCount = 0;

                // The group subject names only the course, while the body carries the assignment.
                String groupSubject = getString(R.string.email_message_for) + courseName;

                for (int x = 0; x < GlobalVar.advisorList.size(); x++) {

                    boolean addFlag = false;

                    for (int y = 0; y < GlobalVar.studentList.size(); y++) {
                        if (GlobalVar.studentList.get(y).status.equals("active")) {
                            if ((GlobalVar.studentList.get(y).advisor).equals(GlobalVar.advisorList.get(x).name)) {

                                int studentIndex = y;
                                String assignmentScore = "";
                                List<List<String>> lt1 = GlobalVar.assignmentList.get(selectedAssignment).scores.stream()
                                        .filter(list -> list.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                                        .collect(Collectors.toList());

                                if (lt1.size() > 0) {
                                    assignmentScore = lt1.get(0).get(1);
                                }

                                // MISSING, ABSENT and EXEMPT keep their display text, a blank
                                // score becomes the no-grade string, and any other score gets "/"
                                // and the formatted points, so a stored 8 out of 10 becomes its
                                // display text followed by "/10".
                                String currentGradeAdded = gradeCalculator.getDisplayScore(ViewAssignment.this, assignmentScore);

                                if (assignmentScore.equals("MISSING") || assignmentScore.equals("ABSENT") || assignmentScore.equals("EXEMPT")) {

                                } else if (assignmentScore.equals(""))  {
                                    currentGradeAdded = getString(R.string.no_grade);
                                } else {
                                    currentGradeAdded = currentGradeAdded + "/" + formatNumber((int) GlobalVar.assignmentList.get(selectedAssignment).maxPoints);
                                }

                                String tabString = "";

                                // Pads the grade with spaces to 15 characters before the name:
                                // "8/10" has 4 characters and gets 11 spaces, while a grade of 15
                                // characters or more gets none.
                                for (int z = 0; z < 15 - currentGradeAdded.length(); z++) {
                                    tabString = tabString + " ";
                                }

                                emailStringArray[x] += currentGradeAdded + tabString + GlobalVar.studentList.get(y).firstName + " " + GlobalVar.studentList.get(y).lastName + "\n";
                                addFlag = true;
                            }
                        }
                    }

                    if (addFlag) {
                        validateEmail((GlobalVar.advisorList.get(x).email));
                        if (validEmail) {
                            emailCount++;
                            messageBody = emailStringArray[x];
                            recipientAddress = GlobalVar.advisorList.get(x).email;

                            try {
                                Gmail gmailNew = gmailService;
                                String user = accountEmail;
                                sendEmail(gmailNew, user, buildEmail(recipientAddress, user, groupSubject, messageBody));
                            } catch (MessagingException messagingException) {
                                messagingException.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            groupEmailCount++;
                        }
                    }

                    // Each advisor adds one step to currentLocation after the per-student steps.
                    currentLocation++;

                    this.progressText = "" + (maxProgress > 0 ? currentLocation * 100 / maxProgress : 0);
                    publishProgress(this.progressText);
                }
            }

            return null;
        }

        /**
         * Shows the per-channel counts unless the screen was destroyed while sending.
         */
        public void finishSending(String result) {
            // Turned while sending, this screen is made anew; a dialog on the old one would crash.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            showMissingSummary();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.message_sending));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String result) {
            finishSending(result);
        }

        @Override
        public void onProgressUpdate(String... values) {
            Log.d("ANDRO_ASYNC", values[0]);
            progressDialog.setProgress(Integer.parseInt(progressText));
        }
    }

    /**
     * For each active student, collects every assignment of the class whose score is MISSING,
     * ABSENT or blank; a student with at least one is mailed the list, as are parents with an
     * email setting, and each advisor then gets the lists of their students in a single mail.
     * Progress moves once per student.
     */
    public class AllMissingSender extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog = new ProgressDialog(ViewAssignment.this);
        public String progressText = "0";

        @Override
        public String doInBackground(String... args) {

            boolean absentFlag = false;

            String sMessage = "";

            studentEmailCount = 0;
            parentEmailCount = 0;
            groupEmailCount = 0;

            // recipientNumbers is the next free slot in the two arrays below. A student's name and
            // advisor are written there first, and the slot is kept only if missing work turns up;
            // otherwise the next active student overwrites it. Both arrays are sized to the whole
            // student list, so they cannot overflow.
            int recipientNumbers = 0;

            String smsMessageArray[] = new String[GlobalVar.studentList.size()];
            String sgGroupArray[] = new String[GlobalVar.studentList.size()];

            String strHeader = getString(R.string.srve_missing_assignments_message);

            for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                // Progress is published before each student as x*100/n, so with 20 students it
                // goes 0, 5 and so on up to 95; an empty list skips the loop and the division.
                this.progressText = "" + x * 100 / GlobalVar.studentList.size();
                publishProgress(this.progressText);

                if (GlobalVar.studentList.get(x).status.equals("active")) {
                    // The student mail carries the header, the course and the name, then each
                    // missing title on its own line.
                    sMessage = strHeader + "\n" +  courseName + "\n" + GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName + "\n\n";

                    smsMessageArray[recipientNumbers] = GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName + "\n";
                    sgGroupArray[recipientNumbers] = GlobalVar.studentList.get(x).advisor;

                    absentFlag = false;
                    // This local count shadows the field, so the value shown by
                    // updateAssignmentView is left alone.
                    int missingCount = 0;
                    int studentIndex = x;
                    // Every assignment of the class is scanned, not just the selected one; a
                    // student with no score row for an assignment counts it as missing.
                    for (int y = 0; y < GlobalVar.assignmentList.size(); y++) {

                        List<List<String>> lt3 = GlobalVar.assignmentList.get(y).scores.stream()
                                .filter(list -> list.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                                .collect(Collectors.toList());

                        String assignmentScore = "";
                        if (lt3.size() > 0) {
                            assignmentScore = lt3.get(0).get(1);
                        }

                        if (assignmentScore.equals("MISSING") || assignmentScore.equals("ABSENT") || assignmentScore.equals("")) {
                            absentFlag = true;
                            missingCount++;
                            sMessage += GlobalVar.assignmentList.get(y).title + "\n";
                            smsMessageArray[recipientNumbers] += GlobalVar.assignmentList.get(y).title + "\n";
                        }
                    }

                    // Students with nothing missing keep no slot and get no mail.
                    if (absentFlag) {
                        recipientNumbers++;

                        if (signedIn) {
                            if (emailStudents) {
                                validateEmail((GlobalVar.studentList.get(x).email));
                                if (validEmail) {
                                    studentEmailCount++;
                                    // The subject is the all-missing text, a space and the
                                    // student's full name.
                                    emailSubject = getString(R.string.all_missing_subject) + " " + GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName;
                                    recipientAddress = GlobalVar.studentList.get(x).email;

                                    try {
                                        Gmail gmailNew = gmailService;
                                        String user = accountEmail;
                                        sendEmail(gmailNew, user, buildEmail(recipientAddress, user, emailSubject, sMessage));
                                    } catch (MessagingException messagingException) {
                                        messagingException.printStackTrace();
                                    }  catch (UserRecoverableAuthIOException e) {
                                        e.printStackTrace();
                                        // Request code 1002 maps back to a new AllMissingSender,
                                        // which begins again from the first student.
                                        startActivityForResult(e.getIntent(), 1002);
                                        return null;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Parents get the same text as the student when signedIn is true and their
                        // messaging setting is "Both" or "Email".
                        if (smsParents) {
                            if (signedIn) {
                                if (GlobalVar.studentList.get(x).parent1Messaging.equals("Both") || GlobalVar.studentList.get(x).parent1Messaging.equals("Email")) {
                                    validateEmail((GlobalVar.studentList.get(x).parent1Email));
                                    if (validEmail) {
                                        parentEmailCount++;
                                        emailSubject = getString(R.string.all_missing_subject) + " " + GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName;
                                        try {
                                            Gmail gmailNew = gmailService;
                                            String user = accountEmail;

                                            sendEmail(gmailNew, user, buildEmail(GlobalVar.studentList.get(x).parent1Email, user, emailSubject, sMessage));
                                        } catch (MessagingException messagingException) {
                                            messagingException.printStackTrace();
                                        } catch (UserRecoverableAuthIOException e) {
                                            e.printStackTrace();
                                            startActivityForResult(e.getIntent(), 1002);
                                            return null;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (GlobalVar.studentList.get(x).parent2Messaging.equals("Both") || GlobalVar.studentList.get(x).parent2Messaging.equals("Email")) {
                                    validateEmail((GlobalVar.studentList.get(x).parent2Email));
                                    if (validEmail) {
                                        parentEmailCount++;
                                        emailSubject = getString(R.string.all_missing_subject) + " " + GlobalVar.studentList.get(x).firstName + " " + GlobalVar.studentList.get(x).lastName;
                                        try {
                                            Gmail gmailNew = gmailService;
                                            String user = accountEmail;

                                            sendEmail(gmailNew, user, buildEmail(GlobalVar.studentList.get(x).parent2Email, user, emailSubject, sMessage));
                                        } catch (MessagingException messagingException) {
                                            messagingException.printStackTrace();
                                        } catch (UserRecoverableAuthIOException e) {
                                            e.printStackTrace();
                                            startActivityForResult(e.getIntent(), 1002);
                                            return null;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Advisor digests use only the kept slots: each advisor gets, for every student whose
            // advisor name equals theirs, the name and missing titles followed by a blank line.
            if (emailGroups && signedIn) {
                String emailStringArray[] = new String[GlobalVar.advisorList.size()];
                for (int x = 0; x < GlobalVar.advisorList.size(); x++) {
                    emailStringArray[x] = "";
                }

                String groupSubject = getString(R.string.message_for) + " " + courseName;

                for (int x = 0; x < GlobalVar.advisorList.size(); x++) {

                    boolean addFlag = false;

                    // Only slots below recipientNumbers belong to students with missing work; the
                    // slot at recipientNumbers may still hold a student who had none.
                    for (int y = 0; y < recipientNumbers; y++) {

                        if (sgGroupArray[y].equals(GlobalVar.advisorList.get(x).name)) {

                            emailStringArray[x] += smsMessageArray[y] + "\n\n";
                            addFlag = true;
                        }
                    }

                    if (addFlag) {
                        validateEmail((GlobalVar.advisorList.get(x).email));
                        if (validEmail) {
                            try {
                                Gmail gmailNew = gmailService;
                                String user = accountEmail;
                                sendEmail(gmailNew, user, buildEmail(GlobalVar.advisorList.get(x).email, user, groupSubject, emailStringArray[x]));

                            } catch (UserRecoverableAuthIOException e) {
                                e.printStackTrace();
                                startActivityForResult(e.getIntent(), 1002);
                                return null;
                            } catch (MessagingException messagingException) {
                                messagingException.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            groupEmailCount++;
                        }
                    }
                }
            }
            return null;
        }

        public void finishSending(String result) {
            // Turned while sending, this screen is made anew; a dialog on the old one would crash.
            if (isDestroyed()) return;
            progressDialog.dismiss();

            showMissingSummary();

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.message_sending));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // Starting at 0 keeps the bar empty until the first student is published.
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String result) {
            finishSending(result);
        }

        @Override
        public void onProgressUpdate(String... values) {
            Log.d("ANDRO_ASYNC", values[0]);
            progressDialog.setProgress(Integer.parseInt(progressText));
        }
    }

    /**
     * Shown by the current-scores and all-missing menu actions when signedIn is false. The
     * settings button opens SettingsGoogleServices; when this screen starts again afterwards,
     * onStart runs refreshSignIn, so a new sign-in takes effect.
     */
    public void showGoogleSignInPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewAssignment.this);
        builder.setTitle(getString(R.string.alert_title_error));
        builder.setMessage(getString(R.string.srve_sign_in_required));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.txtSettingsEdit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent2 = new Intent(ViewAssignment.this, SettingsGoogleServices.class);
                        intent2.putExtra("scale", scale);
                        intent2.putExtra("deviceType", deviceType);
                        startActivity(intent2);
                    }
                });

        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        }); // End of alert.setNegativeButton

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A cancelable message box whose only button just closes it; the bottom navigation uses it at
     * the first and last assignment.
     */
    public void showAlert(String strTitle, String strMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ViewAssignment.this);
        builder.setTitle(strTitle)
                .setMessage(strMessage)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks who should receive a send and starts it. "currentMissing" shows separate SMS and email
     * boxes for students plus the service notes; any other type shows one box that selects email
     * to students. The type also picks what Send starts: CurrentMissingSender, AllMissingSender
     * for "allMissing", or promptCustomMessage for anything else.
     */
    public void showSendDialog(String type) {

        String strMsg = "";

        if (type.equals("currentMissing")) {

            strMsg = getString(R.string.srve_message_type_missing);

        } else if (type.equals("allMissing")) {

            strMsg = getString(R.string.srve_message_type_missing_smart);

        } else {

            strMsg = getString(R.string.srve_message_type_tools);

        }

        AlertDialog alertDialog = null;

        AlertDialog.Builder mainAlertDialog = new AlertDialog.Builder(ViewAssignment.this);

        int pad = (int) (scale * 5);

        LinearLayout ll = new LinearLayout(this);

        ll.setOrientation(LinearLayout.VERTICAL);

        ll.setPadding(pad * 3, pad * 3, pad * 3, pad);

        TextView titleNote = new TextView(ViewAssignment.this);
        titleNote.setText(getString(R.string.strVTMessage).toUpperCase());
        titleNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // The message box is filled from "autoAssignmentCustomMessage" and written back there by
        // every button, so the text survives between openings.
        final EditText input = new EditText(ViewAssignment.this);
        input.setHeight((int) (80*scale));
        input.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        input.setBackgroundColor(ContextCompat.getColor(ViewAssignment.this, R.color.colLightGray2));
        if (prefs.contains("autoAssignmentCustomMessage")) {
            input.setText(prefs.getString("autoAssignmentCustomMessage", ""));
        }

        TextView selectAll = new TextView(ViewAssignment.this);
        selectAll.setText(getString(R.string.select_all));
        selectAll.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.txtOnBackground));
        selectAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        selectAll.setPadding(unitPadding * 6, 0, 0, 0);

        LinearLayout checkBoxLayout = new LinearLayout(ViewAssignment.this);
        checkBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        checkBoxLayout.setPadding(pad*6, 0, pad, 0);

        // Added only outside "currentMissing"; checking it turns on emailStudents.
        CheckBox cb23 = new CheckBox(ViewAssignment.this);
        cb23.setText(getString(R.string.select_all));
        cb23.setPadding(unitPadding, unitPadding * 2, unitPadding, unitPadding * 2);
        cb23.setTextSize(16);

        // cb1 and cb2 appear only for "currentMissing": SMS to students and email to students.
        CheckBox cb1 = new CheckBox(ViewAssignment.this);
        cb1.setText(getString(R.string.recips_students_sms));
        cb1.setTextSize(12);

        CheckBox cb2 = new CheckBox(ViewAssignment.this);
        cb2.setText(getString(R.string.recips_students_email));
        cb2.setTextSize(12);

        TextView noGoogle = new TextView(ViewAssignment.this);
        noGoogle.setTextSize(12);
        noGoogle.setPadding(unitPadding * 6, 0, unitPadding * 4, unitPadding * 3);
        checkBoxLayout.addView(cb1);
        checkBoxLayout.addView(cb2);

        ll.addView(titleNote);
        ll.addView(input);

        if (type.equals("currentMissing")) {
            ll.addView(selectAll);
            ll.addView(checkBoxLayout);
        } else {
            ll.addView(cb23);
        }

        ll.addView(noGoogle);

        CheckBox cb3 = new CheckBox(ViewAssignment.this);
        cb3.setText(getString(R.string.recips_parents));
        cb3.setPadding(unitPadding, unitPadding * 2, unitPadding, unitPadding * 2);
        cb3.setTextSize(16);

        TextView warn3 = new TextView(ViewAssignment.this);
        warn3.setTextSize(12);
        warn3.setText(getString(R.string.service_limitations));
        warn3.setPadding(pad * 8, 0, pad * 4, pad*3);


        CheckBox cb4 = new CheckBox(ViewAssignment.this);
        cb4.setText(getString(R.string.srve_send_groups));
        cb4.setPadding(unitPadding, unitPadding * 2, unitPadding, unitPadding * 2);
        cb4.setTextSize(16);

        TextView warn2 = new TextView(ViewAssignment.this);
        warn2.setTextSize(12);
        warn2.setPadding(pad * 8, 0, pad * 4, pad*3);
        ll.addView(cb3);
        if (type.equals("currentMissing")) {
            ll.addView(warn3);
        }
        ll.addView(cb4);
        if (type.equals("currentMissing")) {
            ll.addView(warn2);
        }

        // Without sign-in the student and group email boxes are disabled; the parent box stays
        // enabled, and in CurrentMissingSender smsParents also opens the SMS screen at the end,
        // with or without sign-in.
        if (signedIn) {
            warn2.setText(getString(R.string.limitations_no_limits));
            noGoogle.setVisibility(View.GONE);
        } else{
            cb2.setEnabled(false);
            cb4.setEnabled(false);
            warn2.setText(getString(R.string.srve_send_google_limited_message));
            warn2.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDisabledText));
            noGoogle.setText(getString(R.string.srve_send_google_limited_message));
            noGoogle.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDisabledText));
        }

        mainAlertDialog.setMessage(strMsg);

        mainAlertDialog.setView(ll);
        mainAlertDialog.setCancelable(false);

        mainAlertDialog.setPositiveButton(getString(R.string.btn_send),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prefsEditor.putString("autoAssignmentCustomMessage", input.getText().toString());
                        prefsEditor.commit();
                        boolean continueFlag = false;

                        // These four flags are cleared before the boxes are read, so an earlier
                        // run's choices do not carry over.
                        smsStudents = false;
                        emailStudents = false;
                        smsParents = false;
                        emailGroups = false;

                        // cb23 and cb2 both turn on emailStudents; only one of the two is shown
                        // for a given type.
                        if (cb23.isChecked()) {
                            emailStudents = true;
                            continueFlag = true;
                        }
                        if (cb1.isChecked()) {
                            smsStudents = true;
                            continueFlag = true;
                        }
                        if (cb2.isChecked()) {
                            emailStudents = true;
                            continueFlag = true;
                        }
                        if (cb3.isChecked()) {
                            smsParents = true;
                            continueFlag = true;
                        }
                        if (cb4.isChecked()) {
                            emailGroups = true;
                            continueFlag = true;
                        }

                        // With no box checked the dialog closes and nothing is sent; the typed
                        // text is saved either way.
                        if (continueFlag) {

                            if (type.equals("currentMissing")) {
                                // The arguments reach doInBackground, which ignores them.
                                new CurrentMissingSender().execute("hi", null, null);
                            } else if (type.equals("allMissing")) {
                                new AllMissingSender().execute("hi", null, null);
                            } else {
                                promptCustomMessage();
                            }
                        }
                    }
                });

        mainAlertDialog.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefsEditor.putString("autoAssignmentCustomMessage", input.getText().toString());
                prefsEditor.commit();
            }
        }); // End of alert.setNegativeButton

        // The settings button is added only when not signed in, so the user can sign in from here.
        if (!signedIn) {
            mainAlertDialog.setNeutralButton(getString(R.string.txtSettingsEdit),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            prefsEditor.putString("autoAssignmentCustomMessage", input.getText().toString());
                            prefsEditor.commit();
                            Intent intent2 = new Intent(ViewAssignment.this, SettingsGoogleServices.class);
                            intent2.putExtra("scale", scale);
                            intent2.putExtra("deviceType", deviceType);
                            startActivity(intent2);
                        }
                    });
        }

        alertDialog = mainAlertDialog.create();
        alertDialog.show();

    }

    /**
     * Sets validEmail to whether the whole address matches: word characters, dots or hyphens, an
     * @, one or more labels each followed by a dot, then at least two letters in any case. A name
     * with a dot and a domain of two dotted labels passes, a domain with no dot fails, and a plus
     * sign in the name fails. The address must not be null, since Pattern.matcher rejects null.
     */
    public void validateEmail(String email) {
        validEmail = false;
        Pattern p = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        if (m.matches()) {
            validEmail = true;
        }
    }

    /**
     * Rebuilds the chart's children each call from the same stored views plus a fresh end spacer,
     * so repeated calls never stack duplicates; then recounts the buckets and sizes each bar as
     * heightUnit times its count.
     */
    public void updateChart() {

        chartContainer.removeAllViews();
        chartContainer.addView(chartTitleView);
        chartContainer.addView(chartBarsContainer);
        chartBarsContainer.removeAllViews();
        for (int x = 0; x < 10; x++) {
            chartBarsContainer.addView(barGapViews[x]);
            chartBarsContainer.addView(bucketColumns[x]);
        }

        int pad = unitPadding;
        TextView endBar = new TextView(ViewAssignment.this);
        endBar.setWidth(pad);
        chartBarsContainer.addView(endBar);


        computeBucketCounts();

        // barWidth here only sets the step height for small counts; the bars' own width was fixed
        // in onCreate.
        int barWidth = 0;

        if (screenWidthDp > 800) {
            barWidth = pad*8;
        } else {
            barWidth = (int) (screenWidth/32 + 0.5f);
        }
        int heightUnit = 160;

        int maxBucketCount2 = maxBucketCount+1;

        // Worked heights: on a 1080px phone barWidth is 1080/32 = 33, so a largest bucket under 5
        // gives (int)(1.5*33+0.5) = 50px per score. Otherwise each score gets scale*150/(max+1):
        // at scale 3 with max 9 that is 45px, so the tallest bar is 405px, below 150dp.
        if (maxBucketCount < 5) {
            heightUnit = (int) (1.5 * barWidth + 0.5);

        } else {

            if (screenWidth < screenHeight) {
                heightUnit = (int) (scale * 150 / maxBucketCount2 + 0.5f);
            } else {
                heightUnit = (int) (scale * 150 / maxBucketCount2 + 0.5f);
            }
        }

        for (int x = 0; x < 10; x++) {

            // Each bar is made visible first, so one hidden for an earlier assignment can show
            // again; an empty bucket hides its bar and clears its count label.
            barViews[x].setVisibility(View.VISIBLE);

            barViews[x].setHeight(heightUnit * bucketCounts[x]);
            if (bucketCounts[x] == 0) {
                barViews[x].setVisibility(View.GONE);
            }
            if (bucketCounts[x] != 0) {
                barCountViews[x].setText("" + countFormat.format(bucketCounts[x]));
            } else {
                barCountViews[x].setText("");
            }

            // Labels mark each bucket's lower bound: 0%, 10% and so on up to 90%.
            barLabelViews[x].setText(countFormat.format(x * 10) + "%");

        }
    }

    /**
     * Opens the editor under request code 101; onActivityResult has no case for that code, and
     * onResume refreshes this screen on return.
     */
    public void openEditAssignment() {
        Intent intent = new Intent(ViewAssignment.this, EditAssignment.class);
        intent.putExtra("assignmentFirst", false);
        intent.putExtra("currentAssignment", selectedAssignment);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("scale", scale);

        startActivityForResult(intent, 101);
    }


    /**
     * Clears the tint, weight and color of every row, then marks the selected row; it needs a row
     * view for every assignment, which exists only after onCreate has built the list.
     */
    public void highlightSelected() {
        for (int y = 0; y < GlobalVar.assignmentList.size(); y++) {
            assignmentItemViews[y].getBackground().setColorFilter(0, PorterDuff.Mode.MULTIPLY);
            assignmentItemViews[y].setTypeface(null, Typeface.NORMAL);
            assignmentItemViews[y].setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.txtOnBackground));
        }
        assignmentItemViews[selectedAssignment].getBackground().setColorFilter(ContextCompat.getColor(ViewAssignment.this, R.color.colSelected), PorterDuff.Mode.MULTIPLY);
        assignmentItemViews[selectedAssignment].setTextColor(Color.WHITE);
        assignmentItemViews[selectedAssignment].setTypeface(null, Typeface.BOLD);
    }

    /**
     * Fills the header card and the missing line for the selected assignment; the average and the
     * chart are left to updateStats and updateChart.
     */
    public void updateAssignmentView() {

        android.util.Log.e("TAP4", selectedAssignment + " - " + GlobalVar.assignmentList.get(selectedAssignment).date);

        summaryLabelView.setText(getString(R.string.grade_summary));
        assignmentNameView.setText(GlobalVar.assignmentList.get(selectedAssignment).title);
        subtitleView.setText(GlobalVar.assignmentList.get(selectedAssignment).details);
        ClassroomData classroomData = new ClassroomData();
        // The date is stored as a long and shown as weekday, month, day and year texts from
        // ClassroomData.
        dateView.setText(classroomData.getDayOfWeekText(ViewAssignment.this, GlobalVar.assignmentList.get(selectedAssignment).date.longValue()) + " " + classroomData.getMonthText(ViewAssignment.this, GlobalVar.assignmentList.get(selectedAssignment).date.longValue()) + " " + classroomData.getDayOfMonthText(ViewAssignment.this, GlobalVar.assignmentList.get(selectedAssignment).date.longValue()) + ", " + classroomData.getYearText(ViewAssignment.this, GlobalVar.assignmentList.get(selectedAssignment).date.longValue()));

        if (notesEnabled) {

            // Empty details show the note placeholder in gray; the notes row is added to the card
            // only when notesEnabled.
            if (GlobalVar.assignmentList.get(selectedAssignment).details.equals("")) {
                notesView.setText(getString(R.string.note));
                notesView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colGray1));
            } else {
                notesView.setText(GlobalVar.assignmentList.get(selectedAssignment).details);
                notesView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));
            }
        }

        pointsView.setText(formatNumber((int) GlobalVar.assignmentList.get(selectedAssignment).maxPoints) + getString(R.string.pts));

        linkView.setText(GlobalVar.assignmentList.get(selectedAssignment).link);

        // The missing line shows count and percent, so 3 of 7 reads "3 (42%)".
        computeMissingPercent();
        missingValueView.setText(missingCount + " (" + missingPercent + "%)");

    }

    /**
     * Fills a popup with the assignments from last to first, so the highest index is on top, using
     * each index as the item id so the click can select it directly. It is reached by tapping the
     * title, which is disabled in the tablet layout, where the side list is used instead.
     */
    public void showAssignmentList(View v) {
        PopupMenu popupMenu = new PopupMenu(ViewAssignment.this, v);
        for (int x = GlobalVar.assignmentList.size() - 1; x >= 0; x--) {
            popupMenu.getMenu().add(Menu.NONE, x, Menu.NONE, GlobalVar.assignmentList.get(x).title);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectedAssignment = item.getItemId();
                assignmentNameView.setText(GlobalVar.assignmentList.get(selectedAssignment).title);
                updateAssignmentView();
                updateStats();
                updateChart();
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Rows carry the tag 2000 plus their index, so subtracting 2000 gives the assignment: tag 2003
     * selects index 3.
     */
    public View.OnClickListener assignmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = (int) view.getTag() - 2000;
            selectedAssignment = id;
            highlightSelected();
            assignmentNameView.setText(GlobalVar.assignmentList.get(selectedAssignment).title);
            updateAssignmentView();
            updateStats();
            updateChart();
        }
    };

    /**
     * Maps each consent request code back to its sender: 1001 current missing, 1002 all missing,
     * 1003 custom message. A fresh task is created because an AsyncTask can run only once; other
     * codes such as 101 do nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    new CurrentMissingSender().execute("hi", null, null);
                }
                break;
            case 1002:
                if (resultCode == RESULT_OK) {
                    new AllMissingSender().execute("hi", null, null);
                }
                break;
            case 1003:
                if (resultCode == RESULT_OK) {
                    new CustomMessageSender().execute("hi", null, null);
                }
                break;
        }
    }



    /**
     * Builds the whole screen in code. The intent must carry extras, with "scale", "deviceType"
     * and, on a first start, "currentAssignment"; getExtras must not be null. The views get their
     * values later, when onResume runs the update methods after onStart has set up sign-in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EdgeToEdge.enable runs before super.onCreate so the window draws behind the system bars;
        // the two inset listeners below push the toolbar and the button clear of them.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        signedInAccount = GoogleSignIn.getLastSignedInAccount(ViewAssignment.this);

        subscribed = globals.isPremium();
        trialActive = globals.isTrialActive();

        TypedValue tv = new TypedValue();
        // Resolves the theme's borderless ripple into tv, used as the background of the title and
        // subtitle.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, tv, true);

        prefs = getSharedPreferences("UserDB", prefMode);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        market = extras.getString("market");
        // The course is the class at GlobalVar.settings.classIndex; notesEnabled and extraFlag
        // below come from the same class.
        courseName = GlobalVar.classList.get(GlobalVar.settings.classIndex).name;
        deviceType = extras.getString("deviceType");



        // A restored state takes priority over the intent extra.
        if (savedInstanceState != null) {
            selectedAssignment = savedInstanceState.getInt("selectedAssignment");
        } else {
            selectedAssignment = extras.getInt("currentAssignment");
        }

        unitPadding = (int) (5 * scale);

        java.text.DecimalFormatSymbols symbols = java.text.DecimalFormatSymbols.getInstance(Locale.getDefault());
        // In a locale whose decimal separator is a comma and with no saved choice,
        // decimalSeparator becomes "," and numbers group with dots.
        decimalSeparator = prefs.getString("dseparator", symbols.getDecimalSeparator() + "");

        notesEnabled = GlobalVar.classList.get(GlobalVar.settings.classIndex).notesEnabled;
        extraFlag = GlobalVar.classList.get(GlobalVar.settings.classIndex).extraFlag;

        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Width in dp decides the layout: 1080px at scale 2.625 gives 411dp, a phone layout with
        // the bottom navigation.
        screenWidthDp = (int) (screenWidth/scale);

        // Runs before any view exists and only sets the fields; updateAssignmentView recomputes
        // them and shows them.
        computeMissingPercent();

        // This scroll view holds actualPage and contentLayout and goes into topBar beside the
        // optional side list.
        ScrollView scrollView = new ScrollView(ViewAssignment.this);
        ViewGroup.LayoutParams llayscrollView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(llayscrollView);
        scrollView.setFillViewport(true);
        scrollView.setElevation(10);

        // The layout supplies the main container, the bottom navigation and the bottom bar;
        // everything else is added in code.
        setContentView(R.layout.activity_view_assignment);
        LinearLayout mainLayout = findViewById(R.id.activity_view_assignment);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(ViewAssignment.this, R.color.colBackgroundGray1));

        topBar = new LinearLayout(ViewAssignment.this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llayoutStatistics = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topBar.setLayoutParams(llayoutStatistics);

        // Bottom Nav
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setBackgroundColor(ContextCompat.getColor(ViewAssignment.this, R.color.colLightGray1));
        bottomNavigationView.setElevation(20);
        bottomNavigationView.inflateMenu(R.menu.view_assignment_bottom_menu);
        // Making the group uncheckable, together with returning false from the listener, keeps
        // Previous and Next from staying highlighted.
        bottomNavigationView.getMenu().setGroupCheckable(0, false, true);

        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.assignmentPrev:
                        // Moves within 0 to size-1 and shows an alert at either end instead of
                        // wrapping around.
                        if (selectedAssignment > 0) {
                            selectedAssignment--;
                            updateAssignmentView();
                            updateStats();
                            updateChart();
                        } else {
                            showAlert(getString(R.string.alert_title_error), getString(R.string.first_assignment_message));
                        }
                        break;

                    case R.id.assignmentNext:
                        if (selectedAssignment < GlobalVar.assignmentList.size() - 1) {
                            selectedAssignment++;
                            updateAssignmentView();
                            updateStats();
                            updateChart();
                        } else {
                            showAlert(getString(R.string.alert_title_error), getString(R.string.last_assignment_message));
                        }
                        break;
                }

                return false;
            }
        });

        // The title is the course name; the up arrow reaches onOptionsItemSelected as
        // android.R.id.home, which finishes the screen.
        Toolbar toolbar = new Toolbar(ViewAssignment.this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(ViewAssignment.this, R.color.colBackgroundGray1));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(courseName);

        // push the toolbar below the top inset
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            android.util.Log.e("TAP4", insets.top +"");
            android.util.Log.e("TAP4", windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom +"");

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            v.setLayoutParams(mlp);

            // CONSUMED stops the insets from reaching the toolbar's children.
            return WindowInsetsCompat.CONSUMED;
        });

        mainLayout.addView(toolbar);
        mainLayout.addView(topBar);

        LinearLayout actualPage = new LinearLayout(ViewAssignment.this);
        actualPage.setOrientation(LinearLayout.VERTICAL);
        actualPage.setGravity(Gravity.CENTER_HORIZONTAL);
        actualPage.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));

        assignmentListContainer = new LinearLayout(ViewAssignment.this);
        assignmentListContainer.setOrientation(LinearLayout.VERTICAL);
        assignmentListContainer.setPadding(unitPadding*2,unitPadding*2,unitPadding*2,unitPadding);

        LinearLayout assignmentListLayout = new LinearLayout(ViewAssignment.this);
        assignmentListLayout.setBackgroundColor(ContextCompat.getColor(ViewAssignment.this, R.color.colBackgroundGray1));
        assignmentListLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
        assignmentListLayout.setPadding(unitPadding*2,unitPadding*2,unitPadding*2,unitPadding);
        assignmentListLayout.setClipToPadding(false);

        ScrollView scrollView50d = new ScrollView(ViewAssignment.this);
        scrollView50d.setBackgroundResource(R.drawable.ripple);
        scrollView50d.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView50d.getBackground().setColorFilter(ContextCompat.getColor(ViewAssignment.this, R.color.srv_categories), PorterDuff.Mode.MULTIPLY);
        scrollView50d.addView(assignmentListContainer);
        scrollView50d.setElevation(5);

        assignmentListLayout.addView(scrollView50d);

        // Each row is 250dp wide and 60dp tall, which at scale 3 is 750 by 180 pixels.
        int ilistItemWidth = (int) (250*scale);
        int ilistItemHeight = (int) (60*scale);
        // Rows are numbered from 1, sit in their own wrapper, and are followed by a one-pixel
        // divider.
        for (int x = 0; x < GlobalVar.assignmentList.size(); x++) {

            assignmentItemViews[x] = new TextView(ViewAssignment.this);
            assignmentItemViews[x].setId(x + 1000);
            assignmentItemViews[x].setWidth(ilistItemWidth);
            assignmentItemViews[x].setHeight(ilistItemHeight);
            assignmentItemViews[x].setTextSize(15);
            assignmentItemViews[x].setBackgroundResource(R.drawable.ripple);
            assignmentItemViews[x].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            assignmentItemViews[x].setText((x + 1) + ".  " +  GlobalVar.assignmentList.get(x).title);
            assignmentItemViews[x].setSingleLine(false);
            assignmentItemViews[x].setMaxLines(2);
            // The id is 1000 plus the index and the tag 2000 plus the index; only the tag is read
            // back, in assignmentClickListener.
            assignmentItemViews[x].setTag(2000 + x);
            assignmentItemViews[x].setPadding(unitPadding, 0, unitPadding, 0);
            assignmentItemViews[x].setEllipsize(TextUtils.TruncateAt.END);

            assignmentItemViews[x].setOnClickListener(assignmentClickListener);

            LinearLayout viewWrapperLayout = new LinearLayout(ViewAssignment.this);
            viewWrapperLayout.addView(assignmentItemViews[x]);

            assignmentListContainer.addView(viewWrapperLayout);

            LinearLayout lineLayout = new LinearLayout(ViewAssignment.this);
            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lineLayout.setLayoutParams(layParams);
            lineLayout.setBackgroundColor(ContextCompat.getColor(ViewAssignment.this, R.color.divider_line_1));
            assignmentListContainer.addView(lineLayout);
        }



        contentLayout = new LinearLayout(ViewAssignment.this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentLayout.setClipToPadding(false);
        // Tablet content is a fixed 500dp column beside the list; on phones it fills the width.
        if (screenWidthDp > 800) {
            contentLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams((int) (500*scale), android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            contentLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
        }

        scrollView.addView(actualPage);
        actualPage.addView(contentLayout);

        int tabletColumnWidth = (int) (screenWidth * 0.5);

        LinearLayout leftColumnLayout = new LinearLayout(ViewAssignment.this);
        leftColumnLayout.setOrientation(LinearLayout.VERTICAL);
        leftColumnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        leftColumnLayout.setPadding(screenWidth/20, unitPadding*3, screenWidth/40, unitPadding);
        leftColumnLayout.setClipToPadding(false);
        leftColumnLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(tabletColumnWidth, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout rightColumnLayout = new LinearLayout(ViewAssignment.this);
        rightColumnLayout.setOrientation(LinearLayout.VERTICAL);
        rightColumnLayout.setPadding(screenWidth/40, unitPadding*3, screenWidth/20, unitPadding);
        rightColumnLayout.setClipToPadding(false);
        rightColumnLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(tabletColumnWidth, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
        rightColumnLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout masterLayout = new LinearLayout(ViewAssignment.this);
        masterLayout.setOrientation(LinearLayout.HORIZONTAL);
        masterLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));

        if (screenWidthDp < 480) {
            textSizeBase = 10;
        } else {
            textSizeBase = 12;
        }

        // Title and notes may be at most the screen width minus 150dp.
        int titleMaxWidth = screenWidth - (int) (150 * scale + 0.5f);
        int iLeftColumnLabelWidth = (int) (150 * scale + 0.5f);
        int smallPad = (int) (3 * scale);

        LinearLayout titleLayout = new LinearLayout(ViewAssignment.this);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        assignmentNameView = new TextView(ViewAssignment.this);
        assignmentNameView.setTextSize(textSizeBase + 8);
        assignmentNameView.setMaxWidth(titleMaxWidth);
        assignmentNameView.setMaxLines(2);
        assignmentNameView.setEllipsize(TextUtils.TruncateAt.END);
        assignmentNameView.setPadding(unitPadding*2, unitPadding, unitPadding*2, unitPadding);
        assignmentNameView.setGravity(Gravity.CENTER);
        assignmentNameView.setBackgroundResource(tv.resourceId);
        assignmentNameView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colSelected));
        assignmentNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssignmentList(assignmentNameView);
            }
        });

        titleLayout.addView(assignmentNameView);

        LinearLayout subtitleLayout = new LinearLayout(ViewAssignment.this);
        subtitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        subtitleLayout.setGravity(Gravity.CENTER);
        subtitleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        subtitleView = new TextView(ViewAssignment.this);
        subtitleView.setTextSize(textSizeBase + 5);
        subtitleView.setMaxLines(2);
        subtitleView.setTypeface(null, Typeface.ITALIC);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setPadding(unitPadding*2, unitPadding, unitPadding*2, unitPadding);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setBackgroundResource(tv.resourceId);
        subtitleView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));

        subtitleLayout.addView(subtitleView);

        LinearLayout dateLayout = new LinearLayout(ViewAssignment.this);
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLayout.setGravity(Gravity.CENTER);
        dateLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        dateLayout.setPadding(smallPad*5, smallPad/2, smallPad*5, smallPad);

        dateView = new TextView(ViewAssignment.this);
        dateView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextSize(textSizeBase + 4);
        dateLayout.addView(dateView);

        LinearLayout notesLayout = new LinearLayout(ViewAssignment.this);
        notesLayout.setOrientation(LinearLayout.HORIZONTAL);
        notesLayout.setGravity(Gravity.CENTER);
        notesLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        notesLayout.setPadding(smallPad*5, smallPad/2, smallPad*5, smallPad);

        notesView = new TextView(ViewAssignment.this);
        notesView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));
        notesView.setGravity(Gravity.CENTER);
        notesView.setMaxWidth(titleMaxWidth);
        notesView.setTextSize(textSizeBase + 6);
        notesLayout.addView(notesView);

        LinearLayout pointsLayout = new LinearLayout(ViewAssignment.this);
        pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
        pointsLayout.setGravity(Gravity.CENTER);
        pointsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        pointsLayout.setPadding(smallPad*5, smallPad/2, smallPad*5, smallPad);

        pointsView = new TextView(ViewAssignment.this);
        pointsView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));
        pointsView.setTextSize(textSizeBase + 4);
        pointsView.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        pointsView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        pointsView.setPadding(smallPad, smallPad, smallPad, smallPad*3);
        pointsLayout.addView(pointsView);

        LinearLayout linkLayout = new LinearLayout(ViewAssignment.this);
        linkLayout.setOrientation(LinearLayout.HORIZONTAL);
        linkLayout.setGravity(Gravity.CENTER);
        linkLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        linkLayout.setPadding(smallPad*5, smallPad/2, smallPad*5, smallPad);

        linkView = new TextView(ViewAssignment.this);
        linkView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colSelected));
        linkView.setTextSize(textSizeBase + 4);
        linkView.setGravity(Gravity.CENTER);
        linkView.setPadding(smallPad, smallPad, smallPad, smallPad*3);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = GlobalVar.assignmentList.get(selectedAssignment).link;

                if (!url.contains("http://") && !url.contains("https://")) {
                    url = "https://" + url;
                    Uri webpage = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                } else {
                    Uri webpage = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                }
            }
        });
        linkLayout.addView(linkView);

        LinearLayout statsLayout = new LinearLayout(ViewAssignment.this);
        statsLayout.setOrientation(LinearLayout.VERTICAL);
        statsLayout.setGravity(Gravity.CENTER);
        statsLayout.setBackgroundResource(R.drawable.back_card);
        Drawable statsLayoutColor = statsLayout.getBackground();
        statsLayoutColor.setColorFilter(ContextCompat.getColor(ViewAssignment.this, R.color.srv_categories), PorterDuff.Mode.MULTIPLY);
        statsLayout.setElevation(5);

        TextView statsTitleLabel = new TextView(ViewAssignment.this);
        statsTitleLabel.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.txtOnBackground));
        statsTitleLabel.setTextSize(textSizeBase + 6);
        statsTitleLabel.setText(getString(R.string.strVTStatTitle));
        statsTitleLabel.setGravity(Gravity.CENTER);
        statsTitleLabel.setPadding(smallPad, smallPad*3, smallPad, smallPad);
        statsLayout.addView(statsTitleLabel);

        // Rows: 0 average, 1 highest, 2 lowest, 3 number of scores, 4 missing; rows 1 and 2 are
        // hidden below.
        LinearLayout[] statsLayouts = new LinearLayout[5];
        for (int x = 0; x < 5; x++) {
            statsLayouts[x] = new LinearLayout(ViewAssignment.this);
            statsLayouts[x].setOrientation(LinearLayout.HORIZONTAL);
            statsLayouts[x].setGravity(Gravity.CENTER);
            statsLayout.addView(statsLayouts[x]);
        }

        int iStatValueWidth = (int) (80 * scale);

        // Labels the average row; updateAssignmentView sets its text.
        summaryLabelView = new TextView(ViewAssignment.this);
        summaryLabelView.setWidth(iLeftColumnLabelWidth);
        summaryLabelView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));
        summaryLabelView.setTextSize(textSizeBase + 4);
        summaryLabelView.setGravity(Gravity.START);
        summaryLabelView.setSingleLine(true);
        summaryLabelView.setPadding(smallPad*2, smallPad, smallPad, smallPad);

        averageValueView = new TextView(ViewAssignment.this);
        summaryLabelView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));
        averageValueView.setTextSize(textSizeBase + 4);
        averageValueView.setGravity(Gravity.CENTER);
        averageValueView.setWidth(iStatValueWidth);

        statsLayouts[0].addView(summaryLabelView);
        statsLayouts[0].addView(averageValueView);

        TextView highestLabelView = new TextView(ViewAssignment.this);
        highestLabelView.setWidth(iLeftColumnLabelWidth);
        highestLabelView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.txtOnBackground));
        highestLabelView.setTextSize(textSizeBase + 4);
        highestLabelView.setText(getString(R.string.txtHighest));
        highestLabelView.setGravity(Gravity.START);
        highestLabelView.setPadding(smallPad*2, smallPad, smallPad, smallPad);

        highestValueView = new TextView(ViewAssignment.this);
        highestValueView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));
        highestValueView.setTextSize(textSizeBase + 4);
        highestValueView.setWidth(iStatValueWidth);
        highestValueView.setGravity(Gravity.CENTER);

        statsLayouts[1].addView(highestLabelView);
        statsLayouts[1].addView(highestValueView);
        statsLayouts[1].setVisibility(View.GONE);

        TextView lowestLabelView = new TextView(ViewAssignment.this);
        lowestLabelView.setWidth(iLeftColumnLabelWidth);
        lowestLabelView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.txtOnBackground));
        lowestLabelView.setTextSize(textSizeBase + 4);
        lowestLabelView.setText(getString(R.string.txtLowest));
        lowestLabelView.setGravity(Gravity.START);
        lowestLabelView.setPadding(smallPad*2, smallPad, smallPad, smallPad);

        lowestValueView = new TextView(ViewAssignment.this);
        lowestValueView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));
        lowestValueView.setTextSize(textSizeBase + 4);
        lowestValueView.setGravity(Gravity.CENTER);
        lowestValueView.setWidth(iStatValueWidth);

        statsLayouts[2].addView(lowestLabelView);
        statsLayouts[2].addView(lowestValueView);
        statsLayouts[2].setVisibility(View.GONE);

        TextView scoreCountLabelView = new TextView(ViewAssignment.this);
        scoreCountLabelView.setWidth(iLeftColumnLabelWidth);
        scoreCountLabelView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.txtOnBackground));
        scoreCountLabelView.setTextSize(textSizeBase + 4);
        scoreCountLabelView.setText(getString(R.string.strVTStatTotStudents));
        scoreCountLabelView.setGravity(Gravity.START);
        scoreCountLabelView.setPadding(smallPad*2, smallPad, smallPad, smallPad);

        scoreCountView = new TextView(ViewAssignment.this);
        scoreCountView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));
        scoreCountView.setTextSize(textSizeBase + 4);
        scoreCountView.setGravity(Gravity.CENTER);
        scoreCountView.setWidth(iStatValueWidth);

        statsLayouts[3].addView(scoreCountLabelView);
        statsLayouts[3].addView(scoreCountView);

        TextView missingLabelView = new TextView(ViewAssignment.this);
        missingLabelView.setWidth(iLeftColumnLabelWidth);
        missingLabelView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.txtOnBackground));
        missingLabelView.setTextSize(textSizeBase + 4);
        missingLabelView.setText(getString(R.string.missing_title));
        missingLabelView.setGravity(Gravity.START);
        missingLabelView.setPadding(smallPad*2, smallPad, smallPad, smallPad);

        missingValueView = new TextView(ViewAssignment.this);
        missingValueView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));
        missingValueView.setTextSize(textSizeBase + 4);
        missingValueView.setWidth(iStatValueWidth);
        missingValueView.setGravity(Gravity.CENTER);
        missingValueView.setPadding(smallPad, smallPad, smallPad, smallPad*3);

        statsLayouts[4].addView(missingLabelView);
        statsLayouts[4].addView(missingValueView);

        chartTitleView = new TextView(ViewAssignment.this);
        chartTitleView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.txtOnBackground));
        chartTitleView.setTextSize(textSizeBase + 8);
        chartTitleView.setText("  " + getString(R.string.strVTChartTitle));
        chartTitleView.setGravity(Gravity.CENTER);

        // Height of the chart area: 300dp on tablets, else the screen height divided by 3.3, so
        // 2200px gives 667px.
        int barHeight = 50;
        int barTextSize = 12;

        if (screenWidthDp > 800) {
            barHeight = (int) (300 * scale);
            barTextSize = textSizeBase + 2;
        } else {
            barHeight = (int) (screenHeight / 3.3 + 0.5);
            barTextSize = textSizeBase;
        }

        chartBarsContainer = new LinearLayout(ViewAssignment.this);
        chartBarsContainer.setOrientation(LinearLayout.HORIZONTAL);

        chartBarsContainer.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, barHeight));

        chartBarsContainer.setGravity(Gravity.BOTTOM);

        // Bar width: 6.5 paddings (32.5dp) on tablets, 0.8 of the width over 16 above 480dp, else
        // a seventeenth of the width; 1080px under 480dp gives 1080/17 = 63px.
        int iBarWidth = 0;
        if (screenWidthDp > 800) {
            iBarWidth = (int) ((unitPadding*6.5) + 0.5);
        } else if (screenWidthDp > 480) {
            iBarWidth = (int) ((screenWidth* 0.8) / 16 + 0.5);
        } else {
            iBarWidth = (int) (screenWidth / 17 + 0.5f);
        }

        for (int x = 0; x < 10; x++) {
            barViews[x] = new TextView(ViewAssignment.this);
            barViews[x].setTextColor(Color.BLACK);
            barViews[x].setGravity(Gravity.BOTTOM | Gravity.CENTER);
            barViews[x].setWidth(iBarWidth);
            barViews[x].setText("");

            ClassroomData classroomData = new ClassroomData();
            // Bar color comes from the grade scale at the bucket's lower bound. An index equal to
            // the size of gradePoints means no matching grade and gives gray; otherwise the stored
            // color text is parsed with a leading '#'.
            int markIndex = classroomData.getGradeIndex(x*10.0);
            if (markIndex == GlobalVar.gradePoints.size()) {
                barViews[x].setBackgroundColor(ContextCompat.getColor(ViewAssignment.this, R.color.colGray1));
            } else {
                barViews[x].setBackgroundColor(Color.parseColor("#" + GlobalVar.gradePoints.get(markIndex).color));
            }

            // Each gap is half a bar wide.
            barGapViews[x] = new TextView(ViewAssignment.this);
            barGapViews[x].setWidth(iBarWidth/2);

            barCountViews[x] = new TextView(ViewAssignment.this);
            barCountViews[x].setGravity(Gravity.CENTER);
            barCountViews[x].setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.txtOnBackground));
            barCountViews[x].setWidth(iBarWidth);

            barLabelViews[x] = new TextView(ViewAssignment.this);
            barLabelViews[x].setGravity(Gravity.CENTER);
            barLabelViews[x].setSingleLine(true);
            barLabelViews[x].setTextSize(barTextSize);
            barLabelViews[x].setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.colDarkGray));
            barLabelViews[x].setWidth(iBarWidth);

            // Count, bar and label stack from top to bottom; chartBarsContainer's bottom gravity
            // lines the columns up at their base.
            bucketColumns[x] = new LinearLayout(ViewAssignment.this);
            bucketColumns[x].setOrientation(LinearLayout.VERTICAL);
            bucketColumns[x].addView(barCountViews[x]);
            bucketColumns[x].addView(barViews[x]);
            bucketColumns[x].addView(barLabelViews[x]);
        }

        LinearLayout chartLayout50b = new LinearLayout(ViewAssignment.this);
        chartLayout50b.setBackgroundResource(R.drawable.back_card);
        Drawable chartLayout50bback = chartLayout50b.getBackground();
        chartLayout50bback.setColorFilter(ContextCompat.getColor(ViewAssignment.this, R.color.srv_categories), PorterDuff.Mode.MULTIPLY);
        chartLayout50b.setOrientation(LinearLayout.VERTICAL);
        chartLayout50b.setClipToPadding(false);
        chartLayout50b.setElevation(5);

        // updateChart clears and refills this card each time it runs.
        chartContainer = new LinearLayout(ViewAssignment.this);
        chartContainer.setOrientation(LinearLayout.VERTICAL);
        chartContainer.setBackgroundResource(R.drawable.back_card);
        Drawable chartBackBack = chartContainer.getBackground();
        chartBackBack.setColorFilter(ContextCompat.getColor(ViewAssignment.this, R.color.srv_categories), PorterDuff.Mode.MULTIPLY);
        chartContainer.setElevation(5);

        TextView scoreValueSpaceE = new TextView(ViewAssignment.this);
        scoreValueSpaceE.setHeight(smallPad*4);
        scoreValueSpaceE.setText(" ");

        TextView scoreValueSpaceF = new TextView(ViewAssignment.this);
        scoreValueSpaceF.setHeight(smallPad*4);
        scoreValueSpaceF.setText(" ");

        TextView scoreValueSpaceG = new TextView(ViewAssignment.this);
        scoreValueSpaceG.setHeight(smallPad*4);
        scoreValueSpaceG.setText(" ");

        TextView scoreValueSpaceH = new TextView(ViewAssignment.this);
        scoreValueSpaceH.setHeight(smallPad*4);
        scoreValueSpaceH.setText(" ");

        // Tablet layout: the side list, no bottom navigation, and a plain title that cannot open
        // the popup; highlightSelected marks the starting row.
        if (screenWidthDp > 800) {
            topBar.addView(assignmentListLayout);
            bottomNavigationView.setVisibility(View.GONE);
            assignmentNameView.setTextColor(ContextCompat.getColor(ViewAssignment.this, R.color.txtOnBackground));
            assignmentNameView.setEnabled(false);
            highlightSelected();
        }

        topBar.addView(scrollView);

        if (screenWidthDp <= 800) {
            // Phones get side padding instead of the fixed tablet width.
            contentLayout.setPadding(unitPadding*4, unitPadding, unitPadding*4, unitPadding);
        }

        // The blank text views are spacers between the cards.
        contentLayout.addView(scoreValueSpaceE);
        chartLayout50b.addView(titleLayout);
        chartLayout50b.addView(subtitleLayout);
        if (notesEnabled) {
            chartLayout50b.addView(notesLayout);
        }
        chartLayout50b.addView(dateLayout);
        chartLayout50b.addView(pointsLayout);
        chartLayout50b.addView(linkLayout);
        contentLayout.addView(chartLayout50b);
        contentLayout.addView(scoreValueSpaceG);
        contentLayout.addView(statsLayout);
        contentLayout.addView(scoreValueSpaceH);
        contentLayout.addView(chartContainer);


        LinearLayout outsideLayout = new LinearLayout(ViewAssignment.this);
        outsideLayout.setOrientation(LinearLayout.HORIZONTAL);
        outsideLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        outsideLayout.setPadding(unitPadding, unitPadding, unitPadding*3, unitPadding*3);
        outsideLayout.setClipChildren(false);
        outsideLayout.setClipToPadding(false);

        // keep the button above the bottom inset
        ViewCompat.setOnApplyWindowInsetsListener(outsideLayout, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.bottomMargin = insets.bottom;
            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });

        ExtendedFloatingActionButton fabMenu = null;
        Drawable imgEdit = null;

        // The floating button opens the editor, like the toolbar edit action.
        fabMenu = new ExtendedFloatingActionButton(ViewAssignment.this);
        imgEdit = getDrawable(R.drawable.edit);
        fabMenu.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ViewAssignment.this, R.color.colErrorRed)));
        imgEdit.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        fabMenu.setTextColor(Color.WHITE);
        fabMenu.setIcon(imgEdit);
        fabMenu.setText(getString(R.string.edit_assignment));

        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditAssignment();
            }
        });

        outsideLayout.addView(fabMenu);

        LinearLayout rightAllignLayout = new LinearLayout(ViewAssignment.this);
        rightAllignLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightAllignLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        rightAllignLayout.addView(outsideLayout);

        // bottom right bar
        LinearLayout bottomBar = findViewById(R.id.activity_view_assignment_bottomBar);

        bottomBar.setOrientation(LinearLayout.VERTICAL);
        bottomBar.setGravity(Gravity.BOTTOM | Gravity.END);
        bottomBar.setClipToPadding(false);
        bottomBar.setClipChildren(false);

        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_assignment, menu);
        return true;
    }

    /**
     * Edit and Home are handled here. The three send actions need subscribed or trialActive; the
     * current-scores and all-missing actions also need signedIn, while the current-missing action
     * does not, and its dialog disables the email boxes itself when not signed in. Without a
     * subscription each shows the same offer to open SettingsSubscription, passing "market".
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.action_edit_assignment:
                Intent intent = new Intent(ViewAssignment.this, EditAssignment.class);
                intent.putExtra("assignmentFirst", false);
                intent.putExtra("currentAssignment", selectedAssignment);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("scale", scale);

                startActivityForResult(intent, 101);
                break;

            case R.id.action_email_current_scores:

                if (subscribed || trialActive) {
                    if (signedIn) {
                        // "currentGrade" is neither missing type, so showSendDialog leads to
                        // promptCustomMessage and CustomMessageSender.
                        showSendDialog("currentGrade");
                    } else {
                        showGoogleSignInPrompt();
                    }
                } else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(ViewAssignment.this);
                    builder2.setTitle(getString(R.string.alert_title_error))
                            .setMessage(getString(R.string.subscription_required))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.btn_sub_buy),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent2 = new Intent(ViewAssignment.this, SettingsSubscription.class);
                                            intent2.putExtra("scale", scale);
                                            intent2.putExtra("deviceType", deviceType);
                                            intent2.putExtra("market", market);

                                            startActivity(intent2);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }); // End of alert.setNegativeButton
                    AlertDialog alertDialog2 = builder2.create();
                    alertDialog2.show();
                }



                break;
            case R.id.action_send_missing_message:

                if (subscribed || trialActive) {
                    showSendDialog("currentMissing");
                } else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(ViewAssignment.this);
                    builder2.setTitle(getString(R.string.alert_title_error))
                            .setMessage(getString(R.string.subscription_required))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.btn_sub_buy),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent2 = new Intent(ViewAssignment.this, SettingsSubscription.class);
                                            intent2.putExtra("scale", scale);
                                            intent2.putExtra("deviceType", deviceType);
                                            intent2.putExtra("market", market);

                                            startActivity(intent2);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }); // End of alert.setNegativeButton
                    AlertDialog alertDialog2 = builder2.create();
                    alertDialog2.show();

                }
                break;
            case R.id.action_send_all_missing_messages:
                if (subscribed || trialActive) {
                    if (signedIn) {
                        showSendDialog("allMissing");
                    } else {
                        showGoogleSignInPrompt();
                    }
                } else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(ViewAssignment.this);
                    builder2.setTitle(getString(R.string.alert_title_error))
                            .setMessage(getString(R.string.subscription_required))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.btn_sub_buy),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent2 = new Intent(ViewAssignment.this, SettingsSubscription.class);
                                            intent2.putExtra("scale", scale);
                                            intent2.putExtra("deviceType", deviceType);
                                            intent2.putExtra("market", market);

                                            startActivity(intent2);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }); // End of alert.setNegativeButton
                    AlertDialog alertDialog2 = builder2.create();
                    alertDialog2.show();

                }
                break;


        }

        // Every case breaks to this call, so handled items also pass through the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the sign-in item only when Play Services is available and tints its icon; the menu
     * resource must contain that item with an icon.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem gSignIn = menu.findItem(R.id.action_google_sign_in);
        if (isPlayServicesAvailable()) {
            gSignIn.setVisible(true);
        } else {
            gSignIn.setVisible(false);
        }
        Drawable vAlignDrwb = gSignIn.getIcon();
        vAlignDrwb.setColorFilter(ContextCompat.getColor(ViewAssignment.this, R.color.txtOnBackground), PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs after onCreate and on every return, such as from EditAssignment, so changes to the
     * assignment show up; it depends on the views built in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateAssignmentView();
        updateStats();
        updateChart();
    }

    /**
     * credential is rebuilt on each start with exponential backoff for retries, and must exist
     * before refreshSignIn, which reads it.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Initialize credentials and service object.
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(gmailScopes))
                .setBackOff(new ExponentialBackOff());

        refreshSignIn();
    }



}
