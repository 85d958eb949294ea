package com.apps.ips.teacheraidepro4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import app.model.Assignment;
import app.model.AttendanceRecord;
import app.model.ClassInfo;
import model.CommentPhrase;
import app.model.GradeCalculator;
import app.model.Student2;

/**
 * Activity that opens the per-cell grade and comment dialogs and builds Gmail messages. In these
 * dialogs i is a position in GlobalVar.students and j a column in assignmentList or
 * attendanceList.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public LinearLayout gradeLayout;
    public FirebaseAuth auth;
    public LinearLayout attendancePanel;
    public FirebaseDatabase database;
    public int screenWidth2;
    public boolean attendanceMode;
    public int padding;
    public String courseWorkId;
    public FloatingActionButton addMeetingButton;
    public float scale;
    public TypedValue backgroundValue;
    public SharedPreferences.Editor editor;
    public int pageCount;
    public LinearLayout contentLayout3;
    public boolean busy = false;
    public int textSize = 16;
    public String market = "";
    public boolean isEditing2 = false;
    public boolean classesLoaded;
    public boolean attendanceLoaded;
    public boolean dialogShown;
    public int selectedPosition;
    public int[] columnWidths;
    public TextView[][] cellBottomTexts;
    public TextView[] nameCells;
    public TextView[] assignmentCells;
    public List assignments;
    public GlobalVar globals;
    public View.OnClickListener itemClickListener;

    public static MimeMessage createEmail(String toEmailAddress,
                                          String fromEmailAddress,
                                          String subject,
                                          String bodyText)
            throws MessagingException {
        Session session;

        // The session only builds the MIME message. Sending goes through the Gmail API, so no mail
        // properties are set.
        session = Session.g(new Properties(), null);

        MimeMessage email = new MimeMessage(session);

        // Both addresses are parsed before the message is filled in, so a malformed one throws
        // AddressException early.
        new InternetAddress(toEmailAddress);
        new InternetAddress(fromEmailAddress);
        email.setFrom(new InternetAddress(fromEmailAddress));
        email.addRecipient(javax.mail.Message.RecipientType.b, new InternetAddress(toEmailAddress));
        email.setSubject(subject);
        email.setText(bodyText);

        return email;
    }

    /**
     * Create a Message from an email
     *
     * @param email Email to be set to raw of message
     * @return Message containing base64url encoded email.
     */
    public static Message toGmailMessage(MimeMessage email)
            {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Both checked exceptions are rethrown unchecked, which keeps this method free of a throws
        // clause.
        try {
            email.writeTo(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (MessagingException e) {
            throw new RuntimeException(e);
        }
        byte[] bytes = buffer.toByteArray();
        // The Gmail raw field takes URL-safe Base64 of the full RFC 822 message.
        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    /**
     * Sends an email through the Gmail API.
     *
     * @param service Gmail service
     * @param sender  user id of the sending account
     * @param email   email to send
     * @throws IOException           - Generated exception
     */
    public static void sendEmail(Gmail service, String sender, MimeMessage email)
            throws IOException {
        Message message = toGmailMessage(email);
        // The returned message replaces the local one and carries the id the server assigned.
        message = service.users().messages().send(sender, message).execute();

        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
    }

    /**
     * Edits the single-line comment for student i in column j. Column j is an attendance date in
     * attendance mode and an assignment otherwise.
     */
    public void showCommentDialog(int i, int j) {
        // Create an AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(((Student2) GlobalVar.students.get(i)).firstName + " " + ((Student2) GlobalVar.students.get(i)).lastName);
        if (attendanceMode) {
            builder.setMessage(new SimpleDateFormat("E, MMM d", Locale.getDefault()).format(new Date(((AttendanceRecord) GlobalVar.attendanceList.get(j)).date)));
        } else {
            builder.setMessage(((Assignment) GlobalVar.assignmentList.get(j)).name);
        }
        // Set up the input field
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(2 * padding, padding, 2 * padding, padding);
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(getString(R.string.auto_generated_comment_phrase));
        input.setSingleLine(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Strip line breaks
                for (int j = editable.length(); j > 0; j--) {
                    if (editable.subSequence(j - 1, j).toString().equals("\n"))
                        editable.replace(j - 1, j, "");
                }
            }
        });
        // The placeholder phrase in the cell means there is no comment yet, so the field stays
        // empty and shows it as a hint.
        if (!cellBottomTexts[i][j].getText().toString().equals(getString(R.string.auto_generated_comment_phrase)))
            input.setText(cellBottomTexts[i][j].getText().toString());
        input.setSelection(input.length(), input.length());
        layout.addView(input);
        // Show the keyboard automatically
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so typing can start as soon as the dialog appears.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.SHOW_IMPLICIT);
        builder.setView(layout);
        // Set up the buttons
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String commentData = input.getText().toString();
                // Both '\n' and '\r' are replaced here because the watcher only strips '\n'.
                commentData = commentData.replace("\n", " ");
                commentData = commentData.replace("\r", " ");
                // Update the comment data
                if (attendanceMode) {
                    // The comment is written under the attendance record key at
                    // comments/<studentId> of the current class.
                    database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.currentClassIndex)).id + "/attendanceList/" + ((AttendanceRecord) GlobalVar.attendanceList.get(j)).key + "/comments")
                            .child(((Student2) GlobalVar.students.get(i)).id)
                            .setValue(commentData);
                } else {
                    database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.currentClassIndex)).id + "/assignmentList/" + ((Assignment) GlobalVar.assignmentList.get(j)).id + "/comments")
                            .child(((Student2) GlobalVar.students.get(i)).id)
                            .setValue(commentData);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            InputMethodManager imm12 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm12.hideSoftInputFromWindow(input.getWindowToken(), 0);
        });
        // Create and show the dialog
        Dialog dialog = builder.create();
        // With resize mode the dialog shrinks above the keyboard instead of being covered by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        input.requestFocus();
    }


    /**
     * Lists assignments by name. Position `which` maps straight back into assignments because both
     * arrays share indexes.
     */
    public void showAssignmentPicker() {
        String assignmentPicker0 = getString(R.string.assignment_picker);
        String assignmentPicker1 = assignmentPicker0;

        String[] dialog_choices = new String[assignments.size()];
        for (int j = 0; j < assignments.size(); j++)
            dialog_choices[j] = ((Assignment) assignments.get(j)).name;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(assignmentPicker1)
                .setItems(dialog_choices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // courseWorkId is stored on the activity before saveAssignment runs.
                        courseWorkId = ((Assignment) assignments.get(which)).courseWorkId;
                        saveAssignment(which);
                    }
                });
        builder.show();
    }

    /**
     * Grade dialog for student i on assignment j. The header shows photo, name and ID, then the
     * score field and a comment editor. showCommentEditor decides which field gets focus.
     */
    public void showGradeDialog(int i, int j, boolean showCommentEditor) {
        // Create an AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back and outside taps do not dismiss the dialog, so it closes only through a button, and
        // each button hides the keyboard.
        builder.setCancelable(false);
        // Side padding is 50 or 20 times scale depending on screenWidth2. With scale 2.0 and
        // screenWidth2 400 that is 100 px.
        int side_padding = (int) (scale * (screenWidth2 >= 350?50:20));
        // Set up the input field
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Photo
        // Create a linear layout for the student photo and student's name and id
        LinearLayout layout1a = new LinearLayout(this);
        layout1a.setOrientation(LinearLayout.HORIZONTAL);
        layout1a.setGravity(Gravity.START);
        layout1a.setPadding(2 * padding, padding * 4, 2 * padding, padding * 3);
        // Create a linear layout to contain student's name and id
        LinearLayout layout1b = new LinearLayout(this);
        layout1b.setOrientation(LinearLayout.VERTICAL);
        layout1b.setGravity(Gravity.CENTER);
        // Add student's name
        TextView name = new TextView(this);
        name.setPadding(2 * padding, 0, 0, 0);
        name.setTextSize(18);
        name.setText(((Student2) GlobalVar.students.get(i)).firstName + " " + ((Student2) GlobalVar.students.get(i)).lastName);
        // Add student's ID
        TextView id = new TextView(this);
        id.setPadding(2 * padding, 0, 0, 0);
        id.setTextSize(15);
        id.setText(((Student2) GlobalVar.students.get(i)).studentId);
        // Add the name and ID
        layout1b.addView(name);
        layout1b.addView(id);
        // Set the student's picture
        String filePath = getExternalFilesDir(null) + "/Photos/" + ((Student2) GlobalVar.students.get(i)).id + ".jpg";
        File imgFile = new File(filePath);
        if (imgFile.exists()) {
            BitmapDrawable icon_bitmap_drawable = new BitmapDrawable(getResources(), filePath);
            Bitmap icon_bitmap = icon_bitmap_drawable.getBitmap();
            // The photo is center-cropped to a square 10 * padding wide, so padding 8 gives 80 x
            // 80 px. Without a file the header shows only name and ID.
            Bitmap new_bitmap = ThumbnailUtils.extractThumbnail(icon_bitmap, 10 * padding, 10 * padding);
            G.c_2 circularDrawable = G.d_2.a(getResources(), new_bitmap);
            circularDrawable.f(true);
            ImageView student_photo = new ImageView(TeacherAidePro.this);
            student_photo.setImageDrawable(circularDrawable);
            layout1a.addView(student_photo);
        }
        layout1a.addView(layout1b);
        layout.addView(layout1a);
        // Create a separator line
        LinearLayout separator = new LinearLayout(this);
        separator.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        separator.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_or_gray_dark));
        layout.addView(separator);

        // Create a linear layout for the Assignment name field
        LinearLayout layout2 = new LinearLayout(this);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setGravity(Gravity.CENTER);
        layout2.setPadding(2 * padding, 2 * padding, 2 * padding, padding);
        TextView assignmentName = new TextView(this);
        assignmentName.setPadding(2 * padding, 0, 0, 0);
        assignmentName.setTextSize(16);
        assignmentName.setText(((Assignment) GlobalVar.assignmentList.get(j)).name);
        layout2.addView(assignmentName);
        layout.addView(layout2);
        // Create a linear layout for the grade field
        LinearLayout layout1 = new LinearLayout(this);
        layout1.setOrientation(LinearLayout.HORIZONTAL);
        layout1.setGravity(Gravity.CENTER);
        layout1.setPadding(side_padding, 0, side_padding, 2 * padding);
        // The width is 140 times scale, so 280 px at scale 2.0.
        int dp150 = (int) (140 * scale);
        EditText input = new EditText(this);
        input.setWidth(dp150);
        input.setHint(getString(R.string.grade));
        input.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // Keyboards other than Samsung's are limited to minus, digits and the locale's decimal
        // separator.
        if (!device.contains("com.sec.android.inputmethod")) {
            input.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + symbols.getDecimalSeparator()));
        } else {
            // The Samsung keyboard gets no DigitsKeyListener. Where the locale separator is ',',
            // '.' input is rewritten as it is typed.
            if (String.valueOf(symbols.getDecimalSeparator()).equals(",")) {
                // Samsung keyboards type '.' even where ',' is the decimal separator
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        String str = input.getText().toString();
                        // When the text already has a comma and a '.' is typed at the end, the dot
                        // is dropped rather than becoming a second separator, so "3,5." becomes
                        // "3,5".
                        if (str.endsWith(".") && str.contains(",")) {
                            String newStr = str.replace(".", "");
                            input.setText(newStr.replace(".", ","));
                            input.setSelection(newStr.length());
                        } else if (str.contains(".")) {
                            // Otherwise every '.' becomes ',', so "3." becomes "3,". setText here
                            // fires this watcher again, but the second pass finds no '.' and
                            // stops.
                            input.setText(str.replace(".", ","));
                            input.setSelection(str.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        }
        TextView maximum_grade_tv = new TextView(this);
        maximum_grade_tv.setPadding(0, 0, 3 * padding, 0);
        // The cast truncates, so maxPoints 12.5 is shown as " / 12".
        maximum_grade_tv.setText(" / " + (int) (((Assignment) GlobalVar.assignmentList.get(j)).maxPoints));
        maximum_grade_tv.setTextSize(16);
        TeacherAidePro context0 = this;
        // Each assignment data entry is a list whose element 0 is a student id and element 1 the
        // stored score. The first match wins, and a student with no entry gets an empty string.
        List rawdata_student = (List) ((Assignment) GlobalVar.assignmentList.get(j)).data.stream()
                        .filter(item -> ((List) item).get(0).equals(((Student2) GlobalVar.students.get(i)).id))
                        .collect(Collectors.toList());
        String rawdata = null;
        if (rawdata_student.size() > 0)
             rawdata = (String) ((List) rawdata_student.get(0)).get(1);
        else rawdata = "";
        // An empty rawdata is passed through as well, when the student has no stored score.
        input.setText(new GradeCalculator().getDisplayScore(context0, rawdata));
        // Create a button to select grading comments saved for the class
        ImageView b = new ImageView(this);
        b.setImageResource(R.drawable.icon_run_script);
        b.setBackgroundResource(backgroundValue.resourceId);
        b.setPadding(padding, padding, padding, padding);
        b.setColorFilter(ContextCompat.getColor(this, R.color.text_color),
                PorterDuff.Mode.MULTIPLY);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentMenu(b, input);
            }
        });
        layout1.addView(input);
        layout1.addView(maximum_grade_tv);
        layout1.addView(b);
        layout.addView(layout1);
        // Add the grade comment field
        LinearLayout layout3 = new LinearLayout(this);
        layout3.setOrientation(LinearLayout.VERTICAL);
        layout3.setPadding(4 * padding, padding, 4 * padding, padding);
        layout3.setBackgroundResource(R.drawable.border);
        EditText commentData = new EditText(this);
        commentData.setHint(getString(R.string.enter_grade_comment));
        commentData.setSingleLine(false);
        commentData.setTextSize(16);
        commentData.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Same placeholder rule as the comment dialog: the placeholder text is never copied into
        // the editor.
        if (!cellBottomTexts[i][j].getText().toString().equals(getString(R.string.auto_generated_comment_phrase)))
            commentData.setText(cellBottomTexts[i][j].getText().toString());
        layout3.addView(commentData);
        layout.addView(layout3);
        // Selecting all on focus lets a new grade replace the old one without deleting it first.
        input.setSelectAllOnFocus(true);
        if (showCommentEditor)
            commentData.requestFocus();
        else
            input.requestFocus();
        builder.setView(layout);
        // Set up the buttons
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String grade = input.getText().toString();
                String grades_comment_data = commentData.getText().toString();
                // The typed grade is converted by GradeCalculator before it is stored. The dialog
                // shows the stored value only after getDisplayScore.
                grade = new GradeCalculator().toStoredValue(context0, grade);
                // The grade goes to data/<studentId> and the comment to comments/<studentId> under
                // this assignment, as two separate setValue calls.
                DatabaseReference reference = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.currentClassIndex)).id + "/assignmentList/" + ((Assignment) GlobalVar.assignmentList.get(j)).id);
                // Update the grade
                reference.child("data/" + ((Student2) GlobalVar.students.get(i)).id)
                        .setValue(grade);
                // Update the comment
                reference.child("comments/" + ((Student2) GlobalVar.students.get(i)).id)
                        .setValue(grades_comment_data);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        // The "next student" button is offered only when another student follows. The last student
        // gets Save and Cancel only.
        if (i < (GlobalVar.students.size() - 1))
            builder.setNeutralButton(getString(R.string.ok_and_next_student),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String grade = input.getText().toString();
                            String grades_comment_data = commentData.getText().toString();
                            grade = new GradeCalculator().toStoredValue(context0, grade);
                            DatabaseReference reference = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.currentClassIndex)).id + "/assignmentList/" + ((Assignment) GlobalVar.assignmentList.get(j)).id);
                            // Update the grade
                            reference.child("data/" + ((Student2) GlobalVar.students.get(i)).id)
                                    .setValue(grade);
                            // Add the comment to the grade
                            reference.child("comments/" + ((Student2) GlobalVar.students.get(i)).id)
                                    .setValue(grades_comment_data);
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            // Open the dialog for the next student
                            showGradeDialog(i + 1, j, showCommentEditor);
                        }
                    });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(input.getWindowToken(), 0);
        });
        // Create and show the dialog
        Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        // On wide screens the width is fixed at 500 times scale. It is set after show() so the
        // dialog's own sizing does not override it.
        if (screenWidth2 > 600)
            dialog.getWindow().setLayout((int) (500 * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lists the current class's comment phrases, using their indexes as item ids. Three action
     * entries follow with ids commentsCount to commentsCount + 2, so 3 phrases give ids 3, 4 and
     * 5.
     */
    public void showCommentMenu(View view, EditText input) {
        // Create a popup menu and associate it with the button
        int commentsCount = ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.currentClassIndex)).commentPhrases.size();
        PopupMenu popup = new PopupMenu(this, view);
        for (int i = 0; i < commentsCount; i++)
            popup.getMenu().add(0, i, 0, ((CommentPhrase) ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.currentClassIndex)).commentPhrases.get(i)).text);
        popup.getMenu().add(0, commentsCount, 0, getString(R.string.add_grade_comment_phrase));
        popup.getMenu().add(0, commentsCount + 1, 0, getString(R.string.add_comment_phrase));
        popup.getMenu().add(0, commentsCount + 2, 0, getString(R.string.delete_grade_comment_phrases));
        // Register a click listener to handle menu item clicks
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Replaces the field's whole text with the chosen item's title.
                input.setText(item.getTitle().toString());
                return true;
            }
        });
        // Show the popup menu
        popup.show();
    }

}
