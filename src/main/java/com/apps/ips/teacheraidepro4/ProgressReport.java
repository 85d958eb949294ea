package com.apps.ips.teacheraidepro4;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.icu.util.TimeZone;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import app.model.Assignment;
import app.model.AttendanceCode;
import app.model.AttendanceRecord;
import app.model.Category;
import app.model.ClassInfo;
import app.model.ClassroomData;
import app.model.CustomGrade;
import app.model.GradeCalculator;
import app.model.QuickNote;
import app.model.StudentRecord;
import app.model.StudentNotes;
import base.BaseActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.Message;
import com.google.common.io.BaseEncoding;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import compat.ColorHelper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Displays progress reports for individual students and can send them by Gmail.
 *
 * Shows one student's progress report (GlobalVar.studentList at studentIndex) for the class at
 * GlobalVar.settings.classIndex. It has a per-assignment score bar chart, a category summary and
 * per-assignment cards, filtered by periodFilter and the range between rangeStart and rangeEnd.
 *
 * Screen that builds a score chart and an attendance chart as off-screen bitmaps for the selected
 * period. It also offers a date-range picker and a grade status menu.
 *
 * Student progress screen with three report types: attendance (bar chart, calendar grid, notes
 * list), assignment score summaries, and report cards. The view arrays are created once at fixed
 * sizes and refilled on each refresh.
 *
 * Shows one student's progress report: a day-grouped list of student or parent notes, and a bar
 * summary of scores per grade band. Notes are mirrored locally in globals and parentNoteList and
 * written to Firebase under the signed-in user's class.
 *
 * Per-student progress screen with attendance, assignment and report modes, plus PDF, email and
 * WhatsApp export.
 *
 * Builds one student's HTML progress report from GlobalVar data and the fields below, which must
 * be filled before buildReport runs. The per-record arrays have 200 slots and the per-category
 * arrays have 50, so larger lists fail with an index error.
 *
 * Activity state for one student's progress report; loadReportData fills the per-record arrays for
 * the student at studentIndex.
 */
public class ProgressReport extends BaseActivity {
    /**
     * The gmail.send scope lets the app send mail as the user but not read or change the mailbox.
     */
    public static final String[] gmailScopes = { "https://www.googleapis.com/auth/gmail.send" };
    public String accountName;
    public MaterialButtonToggleGroup periodToggleGroup;
    public boolean darkTheme;
    public BottomNavigationView bottomNav;
    public Gmail gmailService;
    public String html;
    public GoogleAccountCredential credential;
    public FirebaseDatabase database;
    public LinearLayout contentLayout;
    public FirebaseAuth auth;
    public TextView titleView;
    public StudentNotes currentEntry;
    public TextView studentLabel;
    public GoogleSignInAccount signedInAccount;
    public TextView classNameView;
    public boolean includeAssignments;
    public MaterialButtonToggleGroup typeToggleGroup;
    public LinearLayout periodLayout;
    public boolean hasData;
    public MaterialButtonToggleGroup rangeToggleGroup;
    public LinearLayout studentButtonsLayout;
    public boolean calculating = false;
    public LinearLayout selectionCard;
    public int reportIndex;
    public LinearLayout headerLayout2;
    public int columnCount2;
    public LinearLayout emailSection;
    public int rowCount2;
    public LinearLayout actionSection;
    public TextView dateText;
    public int screenWidth;
    public Calendar endCalendar;
    public boolean includeStudentNotes;
    public int[] selectedIndices;
    public LinearLayout chartLayout;
    public TypedValue selectableBackground;
    public TextView headerView;
    public TextView studentNameView;
    public TextView positiveCountView;
    public TextView titleView2;
    public TextView negativeCountView;
    public LinearLayout bottomLayout;
    public LinearLayout actionLayout;
    public LinearLayout contentLayout2;
    public LinearLayout optionsLayout;
    public FloatingActionButton emailFab;
    public FloatingActionButton shareFab;
    public boolean includeFirstSection;
    public Animation slideAnimation;
    public boolean includeThirdSection;
    public Animation fadeAnimation;
    public String decimalSeparator;
    public FloatingActionButton addFab;
    public boolean includeDescription;
    public ScrollView studentScroll;
    public Calendar startCalendar;
    public boolean includeAttendance;
    public boolean includeHeader;
    public SharedPreferences prefs;
    public boolean includeCharts;
    public TextView dateRangeText;
    public SharedPreferences.Editor prefsEditor;
    public boolean colorCodes;
    /**
     * "All" disables the date range check in both the note list and the score summary.
     *
     * Must not be null, since equals is called on it. The value "All" skips every range check.
     */
    public String periodFilter;
    public boolean firstLaunch;
    public boolean showAttendancePercent;
    public boolean hasReportData = false;
    public boolean isRunning = false;
    public boolean includeComments;
    /**
     * studentIndex points into globals.studentList. reportIndex points into globals.studentNotesList and
     * is negative while the student has no notes entry.
     */
    public int studentIndex;
    public boolean includeBehavior;
    public int classIndex;
    public String market;
    public int screenWidth2;
    public WebView pdfWebView;
    public int screenHeight;
    public boolean includeGrades;
    public TextView creditTextView;
    public boolean includeSignature;
    public long startMillis;
    public float scale;
    public long endMillis;
    public String studentName;
    public String className;
    public int padding2;
    public TextView emptyText;
    public String attendancePercentSymbol;
    public boolean purchased;
    /**
     * Fixed capacities for the per-item arrays below; an index at or above 200 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int maxRows = 200;
    public int maxColumns = 200;
    public int maxStudents = 200;
    public int maxItems = 200;
    /**
     * Font colors for journal entries flagged "P" and "N" when colorCodes is set.
     */
    public String positiveColor = "#3D8E25";
    public String negativeColor = "#B14143";
    public int selectedCount = 0;
    // Attendance codes and remarks per attendance record
    /**
     * These arrays are sized once when the object is built, so changing maxRows or maxColumns
     * afterwards does not resize them.
     */
    public String[] groupNames = new String[200];
    public String[] comments = new String[200];
    // counts the number of scores in each grade band
    public int[] counts = new int[10];
    /**
     * One button per assignment column, indexed the same as GlobalVar.assignmentList. A column index
     * must stay below 200.
     */
    public TextView[] actionButtons = new TextView[200];
    /**
     * Row arrays are fixed at 200 entries and column arrays at 50. An index past those sizes
     * throws rather than growing the array.
     */
    public TextView[] commentViews = new TextView[200];
    public TextView[] gradeTexts = new TextView[200];
    // each bar will contain a text view that contains the note
    public TextView[] noteTexts = new TextView[200];
    public LinearLayout[] columnLayouts = new LinearLayout[200];
    public LinearLayout[] detailRows = new LinearLayout[200];
    public LinearLayout[] bottomRows = new LinearLayout[200];
    // Horizontal container for the note and its menu icon.
    // the layout for each note bar
    public LinearLayout[] barLayouts = new LinearLayout[200];
    public TextView[] commentViews2 = new TextView[200];
    public TextView[] dateTexts = new TextView[200];
    // label showing the month and day at the start of each day of notes
    public TextView[] dateLabels = new TextView[200];
    /**
     * The per-row arrays have 200 slots, matching maxRows. courseNames is indexed in step with
     * GlobalVar.assignmentList and groupNames in step with GlobalVar.attendanceList, so either
     * list growing past 200 entries runs off the end.
     */
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public TextView[] itemLabels = new TextView[200];
    public LinearLayout[] itemRows = new LinearLayout[200];
    public LinearLayout[] itemColumns = new LinearLayout[200];
    public ImageView[] itemIcons = new ImageView[200];
    public String[] studentIds = new String[200];
    /**
     * Indexed by attendance record position, in step with groupNames and
     * GlobalVar.attendanceList.
     */
    public String[] remarks = new String[200];
    public String[] studentLabels = new String[200];
    public String[] noteDates = new String[200];
    /**
     * earnedPoints, maxScores and labels are indexed by category position in the current class. An
     * empty label makes the category cell show N/A.
     *
     * maxColumns/4 gives 200/4 = 50 slots, so at most 50 earned/maximum pairs (100 totals) fit
     * here.
     */
    public double[] earnedPoints = new double[50];
    public double[] possiblePoints = new double[50];
    public String[] categoryNames = new String[50];
    /**
     * One HTTP transport and JSON factory per activity, created when the activity is constructed.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public boolean exportPending = false;
    public String headerText = "";
    public boolean fabOpen = false;
    /**
     * Zero means no click or back press has been recorded yet.
     */
    public long lastClickTime = 0L;
    public long lastBackPressTime = 0L;
    public double[] chartValues = new double[50];
    public String[] chartLabels = new String[50];
    public double[] chartTotals = new double[50];
    public String emailSubject = "";
    public String emailBody = "";
    public boolean emailSent = false;
    public boolean pdfCreated = false;
    public GlobalVar globals = GlobalVar.getInstance();

    public View.OnClickListener gradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Grade views are tagged 200 + index, so tag 205 maps to gradeTexts[5]. The tag must
            // be an Integer of at least 200, or the cast or the array access fails.
            int index = (int) v.getTag() - 200;
            if (canExport())
                showSelectionMenu(gradeTexts[index], index);
            else {
                // When exporting is not allowed, the upgrade message depends on whether a trial is
                // active.
                if (globals.isTrialActive())
                    showUpgradeDialog(getString(R.string.activate_tra));
                else
                    showUpgradeDialog(getString(R.string.upgrade_to_access));
            }
        }
    };
    public View.OnClickListener studentClickListener = new StudentClickListener(this);
    public View.OnClickListener statusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Status buttons use an offset of 400, which keeps their tags apart from the grade
            // tags; tag 403 maps to actionButtons[3].
            int index = (int) v.getTag() - 400;
            if (canExport()) {
                // The current class setting decides between the quick status menu and the full
                // score dialog.
                if (!GlobalVar.classList.get(GlobalVar.settings.classIndex).pointsEnabled)
                    showStatusMenu(actionButtons[index], index);
                else
                    showScoreDialog(index, false);
            } else {
                if (globals.isTrialActive())
                    showUpgradeDialog(getString(R.string.activate_tra));
                else
                    showUpgradeDialog(getString(R.string.upgrade_to_access));
            }
        }
    };

    public View.OnClickListener scoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Score views use an offset of 600; this path always opens the score dialog with true
            // as the second argument, where the status path passes false.
            int index = (int) v.getTag() - 600;
            if (canExport()) {
                showScoreDialog(index, true);
            } else {
                if (globals.isTrialActive())
                    showUpgradeDialog(getString(R.string.activate_tra));
                else
                    showUpgradeDialog(getString(R.string.upgrade_to_access));
            }
        }

    };

    /**
     * The result is true only on SUCCESS; a user-recoverable error also returns false.
     */
    private boolean isPlayServicesAvailable() {
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
            return false;
        }

        return statusCode == ConnectionResult.SUCCESS;
    }

    /**
     * execute() makes a blocking network call, so this must not run on the Android main thread.
     */
    public static void sendEmail(Gmail service, String userId, MimeMessage email) throws IOException {
        Message message = toGmailMessage(email);
        message = service.users().messages().send(userId, message).execute();
    }

    /**
     * The session carries no mail-server properties because the message is only serialized and
     * handed to the Gmail API. The text part goes first and the attachment second; attachment must
     * be non-null, since its name is read.
     */
    public static MimeMessage buildEmail(String to, String from, String subject, String bodyText, File attachment) throws MessagingException {
        Session session = Session.getInstance(new Properties(), null);
        MimeMessage email = new MimeMessage(session);
        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);

        // Text part
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setContent(bodyText, "text/plain");
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(textPart);

        // Attachment part
        MimeBodyPart attachmentPart = new MimeBodyPart();
        FileDataSource fds = new FileDataSource(attachment);
        attachmentPart.setDataHandler(new DataHandler(fds));
        attachmentPart.setFileName(attachment.getName());
        multipart.addBodyPart(attachmentPart);
        email.setContent(multipart);

        return email;
    }

    /**
     * The Gmail API takes the whole RFC 2822 message as base64url in the raw field. Checked
     * exceptions are rethrown unchecked, so callers see a RuntimeException.
     */
    public static Message toGmailMessage(MimeMessage email) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            email.writeTo(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (MessagingException e) {
            throw new RuntimeException(e);
        }
        byte[] rawBytes = buffer.toByteArray();
        String encodedEmail = Base64.encodeBase64URLSafeString(rawBytes);

        Message gmailMessage = new Message();
        gmailMessage.setRaw(encodedEmail);
        return gmailMessage;
    }

    // Grade summary line for the selected student
    public String buildSummaryText() {
        double itemPercent;
        String scoreText;
        GradeCalculator gradeCalculator = new GradeCalculator();

        // A result of -1 means no percent could be computed and is handled below.
        itemPercent = gradeCalculator.computeItemPercent(studentIndex);

        if (periodFilter.equals("All"))
            gradeCalculator.computeItemPercent(studentIndex);
        else {
            gradeCalculator.computeItemPercent(studentIndex);
        }
        // The score ratio is built only when the class shows it; otherwise it stays empty and is
        // left out of every format.
        if (!GlobalVar.classList.get(GlobalVar.settings.classIndex).hideScoreRatio) {
            scoreText = gradeCalculator.getItemScoreRatio(studentIndex);
        } else {
            scoreText = "";
        }

        // Return the fixed message before any formatting so that -1 never shows up as a percent.
        if (itemPercent == -1) {
            return (getString(2131886665));
        }
        // There are four layouts, from band label on or off and ratio shown or hidden, and each
        // has an "All" form and a single-period form. The single-period forms also set
        // classNameView to 16dip, so classNameView must exist before this runs; the "All" forms
        // leave its size unchanged.
        if (GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled) {
            if (!GlobalVar.classList.get(GlobalVar.settings.classIndex).hideScoreRatio) {
                if (periodFilter.equals("All")) {
                    // The result reads "<label>: <band>, <percent>%  (<ratio>)", with two spaces
                    // before the parenthesis because "% " is joined to " (".
                    return (getString(2131886662) + ": " + gradeCalculator.getBandLabel(itemPercent) + ", " + formatDouble(itemPercent) + "% " + " (" + scoreText + ")");
                } else {
                    String summary = getString(2131886130) + ": " + gradeCalculator.getBandLabel(itemPercent) + " " + formatDouble(itemPercent) + "% " + " (" + scoreText + ") ";
                    classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    return summary;
                }
            } else {
                if (periodFilter.equals("All")) {
                    return (getString(2131886662) + ": " + gradeCalculator.getBandLabel(itemPercent) + "  (" + formatDouble(itemPercent) + "%" + ")");
                } else {
                    String summary = getString(2131886130) + ": " + gradeCalculator.getBandLabel(itemPercent) + " " + formatDouble(itemPercent) + "%";
                    classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    return summary;
                }
            }
        } else {
            if (!GlobalVar.classList.get(GlobalVar.settings.classIndex).hideScoreRatio) {
                if (periodFilter.equals("All")) {
                    return (getString(2131886662) + ": " + formatDouble(itemPercent) + "% " + " (" + scoreText + ")");
                } else {
                    String summary = getString(2131886130) + ": " + formatDouble(itemPercent) + "% " + " (" + scoreText + ") ";
                    classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    return summary;
                }
            } else {
                if (periodFilter.equals("All")) {
                    return (getString(2131886662) + ": " + formatDouble(itemPercent) + "%");
                } else {
                    String summary = getString(2131886130) + ": " + formatDouble(itemPercent) + "%";
                    classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    return summary;
                }
            }
        }
    }

    public void showReadyState() {
        Drawable currentIcon = getDrawable(R.drawable.checkmark_on);
        currentIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        addFab.setBackgroundTintList(ColorStateList.valueOf(ColorHelper.getColor(this, 2131099744)));
        addFab.setImageDrawable(currentIcon);
        headerView.setVisibility(View.GONE);
        Animation anim = fadeAnimation;
        contentLayout2.startAnimation(anim);
        // While this state is shown, the action layout stops taking clicks.
        actionLayout.setClickable(false);

    }

    // Highlights the selected entry
    public void highlightSelectedCategory() {
        // Get rid of any previous pop-outs
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            // Every student's entry is reset before one is highlighted, so at most one stays bold.
            // studentButtons must hold a view for each student, and the list size must not exceed
            // maxRows.
            studentButtons[i].getBackground().setColorFilter(0, PorterDuff.Mode.MULTIPLY);
            studentButtons[i].setTypeface(null, Typeface.NORMAL);
            studentButtons[i].setTextColor(ColorHelper.getColor(this, R.color.text_color));
        }

        // Pop out the selected entry
        studentButtons[studentIndex].getBackground().setColorFilter(
                ColorHelper.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        // studentIndex must be below the number of students, or this indexes an unfilled or
        // missing slot.
        studentButtons[studentIndex].setTextColor(Color.WHITE);
        studentButtons[studentIndex].setTypeface(null, Typeface.BOLD);
    }

    // Row with the two counter boxes
    public void buildSelectionCard() {
        // The box is 80dp converted to pixels; at scale 2.0 it is 160 px.
        int boxSize = (int) (scale * 80.0F);
        selectionCard = new LinearLayout(this);
        selectionCard.setOrientation(LinearLayout.HORIZONTAL);
        // Wider screens get 80% of half of screenWidth2, otherwise 80% of the full width. The
        // halving is integer division done first, so 1201 gives 600, then 480.
        if (screenWidth > 900) {
            selectionCard.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth2 / 2 * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT));
        } else
            selectionCard.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth2 * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT));

        selectionCard.setGravity(Gravity.CENTER);

        // First counter
        LinearLayout positiveColumn = new LinearLayout(this);
        positiveColumn.setOrientation(LinearLayout.HORIZONTAL);
        // Padding is 4 units on each side, 1 on top and 5 at the bottom. The same values are used
        // for both counters so they line up.
        positiveColumn.setPadding(padding2 * 4, padding2, padding2 * 4, padding2 * 5);
        FrameLayout positiveFrame = new FrameLayout(this);
        positiveFrame.setBackgroundResource(2131230898);
        // This params object is reused by the second frame, so a change to it resizes both boxes.
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(boxSize, boxSize);
        positiveFrame.setLayoutParams(boxParams);
        positiveCountView = new TextView(this);
        positiveCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        positiveCountView.setWidth(boxSize);
        positiveCountView.setHeight(boxSize);
        positiveCountView.setGravity(Gravity.CENTER);
        positiveCountView.setTextColor(Color.WHITE);
        // Both counters start at "0" until they are updated elsewhere.
        positiveCountView.setText("0");
        positiveFrame.addView(positiveCountView);
        positiveColumn.addView(positiveFrame);

        // Second counter
        LinearLayout negativeColumn = new LinearLayout(this);
        negativeColumn.setOrientation(LinearLayout.HORIZONTAL);
        negativeColumn.setPadding(padding2 * 4, padding2, padding2 * 4, padding2 * 5);
        FrameLayout negativeFrame = new FrameLayout(this);
        negativeFrame.setBackgroundResource(2131231018);
        negativeFrame.setLayoutParams(boxParams);
        negativeCountView = new TextView(this);
        negativeCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        negativeCountView.setWidth(boxSize);
        negativeCountView.setHeight(boxSize);
        negativeCountView.setGravity(Gravity.CENTER);
        negativeCountView.setTextColor(Color.WHITE);
        negativeCountView.setText("0");
        negativeFrame.addView(negativeCountView);
        negativeColumn.addView(negativeFrame);

        // The positive counter is added first, so it sits to the left of the negative one.
        selectionCard.addView(positiveColumn);
        selectionCard.addView(negativeColumn);
    }

    public int rowCount = 0;
    public RelativeLayout[] cellLayouts = new RelativeLayout[100];

    public String reportText;
    public boolean needsRefresh;
    public boolean hasSelection;
    public int selectedClass, selectedSubjects, selectedReport;

    public LinearLayout[] cardLayouts = new LinearLayout[maxRows];
    public LinearLayout[] detailLayouts = new LinearLayout[maxRows];
    /**
     * These arrays take their size from maxRows while fields are initialised, so maxRows must stay
     * declared above them. Changing maxRows later does not resize them.
     */
    public TextView[] dateViews = new TextView[maxRows];
    public TextView[] descriptionViews = new TextView[maxRows];
    // holds the bars of one day in one layout, after a label of the month and day
    public LinearLayout[] barLayouts2 = new LinearLayout[maxRows];
    public ImageView[] iconViews = new ImageView[maxRows];
    // Date range of the report, used unless periodFilter is "All"
    /**
     * Both bounds are epoch milliseconds, the same unit as Assignment.date and new Date(long). A
     * value of 0 means unset.
     *
     * Range bounds in milliseconds, compared against note dates after they are converted from
     * seconds.
     */
    public long rangeStart = 0;
    public MaterialButtonToggleGroup filterToggleGroup;

    /**
     * Each entry is a List of [push key, date in seconds as a string, note text]. Parent notes
     * carry no type field.
     */
    public List<List<String>> parentNoteList = new ArrayList<>();

    public Animation animation;

    public void buildRows() {

        // Define common dimension values.
        int rightWidth = (int) (40 * scale);
        int rowHeight = (int) (20 * scale), labelHeight = (int) (35 * scale);
        // Full-width note column, for example screenWidth2 = 1000, padding2 = 5, scale = 2: 1000 -
        // 50 - 100 = 850.
        int dateWidth = (int) (screenWidth2 - (padding2 * 10) - (50 * scale));
        int headerHeight = (int) (50 * scale);

        int buttonWidth = (int) (140 * scale);
        int buttonHeight = (int) (40 * scale), commentWidth = screenWidth2 - buttonWidth - (padding2 * 4);
        // Padding is subtracted twice, 8 × padding2 in all. With the numbers above, 1000 - 280 -
        // 20 - 20 = 680.
        commentWidth -= (padding2 * 4);

        int fontSize;

        // This compares the raw screenWidth, while the row layout below compares against 600 *
        // scale.
        if (screenWidth > 450) {

            fontSize = 15;

            // Medium screens use 80% of the screen width.
            if (screenWidth < 900) {
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams((int) (screenWidth2 * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.setLayoutParams(contentParams);
                // The note column shrinks with the 80% content width: 800 - 50 - 100 = 650.
                dateWidth = (int) (screenWidth2 * .8 - (padding2 * 10) - (50 * scale));

                // Adjust dimensions for larger screens.
                rowHeight = (int) (rowHeight * 1.3);
                rightWidth = (int) (rightWidth * 1.3);
                buttonWidth = (int) (160 * scale);
                headerHeight = (int) (35 * scale);
                // Subtracts the 10% margin on each side: buttonWidth 320, so 1000 - 320 - 200 - 20
                // = 460.
                commentWidth =
                        screenWidth2 - buttonWidth - ((int) (screenWidth2 * 0.1)) * 2 - (padding2 * 4);
            } else {

                // Adjust dimensions for larger screens.
                rowHeight = (int) (rowHeight * 1.3);
                rightWidth = (int) (rightWidth * 1.3);
                buttonWidth = (int) (180 * scale);
                // Comments take two fifths of the width. For example, with screenWidth2 = 2000:
                // 800 - 360 - 40 - 20 = 380.
                commentWidth = screenWidth2 * 2 / 5 - buttonWidth - ((int) (10 * scale)) * 2 - (padding2 * 4);
                // The note column gets half the width minus a tenth: 1000 - 200 - 50 - 100 = 650.
                dateWidth = (int) (screenWidth2 / 2 - screenWidth2 / 10 - (padding2 * 10) - (50 * scale));
            }
        } else {
            fontSize = 14;
        }

        // Fills all 100 slots of cellLayouts, which is sized separately from the per-row arrays.
        for (int i = 0; i < 100; i++) {
            cellLayouts[i] = new RelativeLayout(this);
        }

        // Create the "rows" for the layout
        for (int i = 0; i < 200; i++) {

            rowLayouts[i] = new LinearLayout(this);
            rowLayouts[i].setOrientation(LinearLayout.VERTICAL);
            // Each clickable view family gets its own tag offset (rows 200, edit buttons 400,
            // comment cells 600, notes 800), so a shared listener can tell the family apart and
            // subtract the offset to get the row. The ranges stay apart only while there are at
            // most 200 rows.
            rowLayouts[i].setTag(i + 200);
            rowLayouts[i].setClickable(true);
            rowLayouts[i].setBackgroundResource(selectableBackground.resourceId);
            rowLayouts[i].setOnClickListener(gradeClickListener);

            dateTexts[i] = new TextView(this);
            dateTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize - 2);
            dateTexts[i].setTextColor(ContextCompat.getColor(this, 2131099768));
            dateTexts[i].setBackgroundColor(ContextCompat.getColor(this, 2131099742));
            dateTexts[i].setWidth(rightWidth - 4);
            dateTexts[i].setHeight(rowHeight - 2);

            gradeTexts[i] = new TextView(this);
            gradeTexts[i].setBackgroundColor(ContextCompat.getColor(this, 2131099742));
            gradeTexts[i].setGravity(Gravity.CENTER);
            gradeTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize + 1);
            gradeTexts[i].setWidth(rightWidth - 4);
            gradeTexts[i].setHeight(rowHeight - 2);

            rowLayouts[i].addView(dateTexts[i]);
            rowLayouts[i].addView(gradeTexts[i]);

            // Outer vertical card layout with shadow
            cardLayouts[i] = new LinearLayout(this);
            cardLayouts[i].setOrientation(LinearLayout.VERTICAL);
            cardLayouts[i].setPadding(padding2, padding2, padding2, padding2);
            cardLayouts[i].setBackgroundResource(2131231119);
            cardLayouts[i].getBackground().setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            cardLayouts[i].setElevation(5f); // Elevation for shadow effect

            // Bottom row with description and edit button
            bottomRows[i] = new LinearLayout(this);
            bottomRows[i].setOrientation(LinearLayout.HORIZONTAL);

            // Top horizontal layout
            LinearLayout topRow = new LinearLayout(this);
            topRow.setOrientation(LinearLayout.HORIZONTAL);

            // Left vertical layout for the description texts
            LinearLayout leftLayout = new LinearLayout(this);
            leftLayout.setOrientation(LinearLayout.VERTICAL);

            // Detail data layout
            detailLayouts[i] = new LinearLayout(this);
            detailLayouts[i].setOrientation(LinearLayout.HORIZONTAL);

            // Date text view
            dateViews[i] = new TextView(this);
            dateViews[i].setGravity(Gravity.START);
            dateViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            dateViews[i].setPadding(padding2, 0, padding2, 0);
            dateViews[i].setTextColor(ContextCompat.getColor(this, 2131099766));

            // Description text view
            descriptionViews[i] = new TextView(this);
            descriptionViews[i].setWidth(commentWidth);
            descriptionViews[i].setHeight(headerHeight);
            descriptionViews[i].setPadding(padding2 * 2, 0, padding2, 0);
            descriptionViews[i].setGravity(Gravity.START);
            descriptionViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            descriptionViews[i].setTextColor(ContextCompat.getColor(this, 2131099767));

            // Edit button
            actionButtons[i] = new TextView(this);
            actionButtons[i].setWidth(buttonWidth);
            actionButtons[i].setHeight(buttonHeight);
            actionButtons[i].setPadding(0, padding2, 0, padding2);
            actionButtons[i].setGravity(Gravity.CENTER);
            actionButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            actionButtons[i].setTextColor(Color.WHITE);
            actionButtons[i].setBackgroundResource(2131230850);
            actionButtons[i].setTextColor(ContextCompat.getColor(this, 2131099767));
            actionButtons[i].getBackground().setColorFilter(ContextCompat.getColor(this, 2131099754), PorterDuff.Mode.MULTIPLY);
            actionButtons[i].setTag(i + 400);
            actionButtons[i].setOnClickListener(statusClickListener);

            // Secondary text line
            commentViews2[i] = new TextView(this);
            commentViews2[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            commentViews2[i].setWidth(commentWidth);
            commentViews2[i].setPadding(padding2 * 4, 0, padding2, 0);
            commentViews2[i].setGravity(Gravity.START);

            // Clickable comment view
            commentViews[i] = new TextView(this);
            commentViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            commentViews[i].setHeight(labelHeight);
            commentViews[i].setPadding(padding2 * 2, 0, padding2, 0);
            commentViews[i].setGravity(Gravity.CENTER);
            commentViews[i].setTag(i + 600);
            commentViews[i].setClickable(true);
            commentViews[i].setBackgroundResource(selectableBackground.resourceId);
            commentViews[i].setOnClickListener(scoreClickListener);

            // Wide screens put the date, the description column, the detail cell and the edit
            // button on one row; narrow screens split them into a top row, a bottom row and the
            // detail cell underneath.
            if (screenWidth >= (int) (600 * scale)) {

                // Set width and layout
                descriptionViews[i].setWidth((int) (220 * scale));
                commentViews2[i].setWidth((int) (180 * scale));
                descriptionViews[i].setSingleLine(true);
                commentViews[i].setWidth((int) (160 * scale));
                commentViews[i].setMaxLines(2);
                leftLayout.addView(descriptionViews[i]);  // Add description TextView
                // The extra column is added only when the current class (at settings.classIndex)
                // enables it. classIndex must be a valid index into classList.
                if (GlobalVar.classList.get(GlobalVar.settings.classIndex).categoryEnabled)
                    leftLayout.addView(commentViews2[i]);  // Add secondary text
                topRow.addView(dateViews[i]);  // Add date TextView
                topRow.addView(leftLayout);  // Add left layout
                topRow.addView(detailLayouts[i]);  // Add detail layout
                topRow.addView(actionButtons[i]);  // Add edit button
                cardLayouts[i].addView(topRow);  // Add top row layout

            } else {  // If screen is narrow

                descriptionViews[i].setSingleLine(true);
                commentViews[i].setGravity(Gravity.CENTER);

                topRow.addView(dateViews[i]);  // Add date TextView
                // Same class flag as the wide layout; here the secondary text sits beside the
                // date.
                if (GlobalVar.classList.get(GlobalVar.settings.classIndex).categoryEnabled)
                    topRow.addView(commentViews2[i]);  // Add secondary text
                bottomRows[i].addView(descriptionViews[i]);  // Add description TextView
                bottomRows[i].addView(actionButtons[i]);  // Add edit button
                cardLayouts[i].addView(topRow);  // Add top row layout
                cardLayouts[i].addView(bottomRows[i]);  // Add bottom row layout
                cardLayouts[i].addView(detailLayouts[i]);  // Add detail layout
            }

            // The comment cell is added after the branch because both layouts place detailLayouts,
            // just in different parents.
            detailLayouts[i].addView(commentViews[i]);

            barLayouts[i] = new LinearLayout(this);
            barLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            barLayouts[i].setGravity(Gravity.CENTER);
            barLayouts[i].setPadding(padding2 * 2, padding2, 0, 0);

            barLayouts2[i] = new LinearLayout(this);
            barLayouts2[i].setOrientation(LinearLayout.VERTICAL);
            barLayouts2[i].setBackgroundResource(2131231119);
            barLayouts2[i].getBackground().setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            barLayouts2[i].setPadding(padding2, padding2, padding2, padding2);
            barLayouts2[i].setElevation(3f); // Elevation for shadow effect

            dateLabels[i] = new TextView(this);
            dateLabels[i].setTextColor(ContextCompat.getColor(this, 2131099768));
            dateLabels[i].setPadding(padding2, padding2, padding2, 0);
            dateLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            // --- Note TextView ---
            noteTexts[i] = new TextView(this);
            // The note width comes from dateWidth, which depends on the screen-size branch above.
            noteTexts[i].setLayoutParams(new ViewGroup.LayoutParams(dateWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            noteTexts[i].setPadding(padding2 * 3, 0, padding2, 0);
            noteTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            noteTexts[i].setTextColor(ContextCompat.getColor(this, 2131099767));
            noteTexts[i].setTag(i + 800);
            noteTexts[i].setSingleLine(false);
            // Multi-line notes are allowed, and the ellipsis applies only if a line limit is set
            // elsewhere.
            noteTexts[i].setEllipsize(TextUtils.TruncateAt.END);
            noteTexts[i].setClickable(true);

            // Menu icon container for the note
            columnLayouts[i] = new LinearLayout(this);
            columnLayouts[i].setPadding(padding2 * 2, padding2, padding2 * 2, padding2);
            columnLayouts[i].setBackgroundResource(selectableBackground.resourceId);
            // A copy of i is needed because the anonymous listener can only capture an effectively
            // final variable. The menu is anchored on this row's icon.
            int finalI = i;
            columnLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoteMenu(iconViews[finalI], finalI);
                }
            });

            iconViews[i] = new ImageView(this);
            iconViews[i].setImageResource(2131231088);
            iconViews[i].setColorFilter(ContextCompat.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
            columnLayouts[i].addView(iconViews[i]);

            // The note and its menu icon sit side by side in one bar; barLayouts2 and dateLabels
            // are built here but not attached in this method.
            barLayouts[i].addView(noteTexts[i]);
            barLayouts[i].addView(columnLayouts[i]);
        }
    }

    public void showNoteMenu(View anchorView, int position) {
        PopupMenu popupMenu = new PopupMenu(this, anchorView);

        // Edit option, only when editing is enabled
        if (canExport()) {
            // Item id 0 is edit and id 1 is delete; the listener dispatches on these ids. Edit is
            // offered only when canExport() is true.
            popupMenu.getMenu().add(0, 0, 0, getString(2131886519));
        }

        // Add delete option
        popupMenu.getMenu().add(0, 1, 0, getString(2131886445));

        // Handle menu item clicks
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                // A checked button id of 1 means the student-notes list (indexed through
                // reportIndex) is on screen; any other id means parentNoteList.
                if (filterToggleGroup.getCheckedButtonId() == 1) {
                    showNoteDialog(false, true, position);
                } else {
                    showNoteDialog(false, false, position);
                }
            }

            // Deletion removes the remote node first, then the local entry, because the node key
            // is read from element 0 of that entry. rebuildNoteList then redraws from the
            // shortened list, so position must index the list currently shown.
            if (item.getItemId() == 1) {
                // Remove the note
                if (filterToggleGroup.getCheckedButtonId() == 1) {
                    database.getReference("users/" + auth.getUid() + "/classInfo/"
                            + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/studentNotes/"
                            + GlobalVar.studentList.get(studentIndex).id + "/"
                            + (String) ((List) GlobalVar.studentNotesList.get(reportIndex).notes.get(position)).get(0)).setValue(null);
                    GlobalVar.studentNotesList.get(reportIndex).notes.remove(position);
                } else {
                    database.getReference("users/" + auth.getUid() + "/classInfo/"
                            + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/parentNotes/"
                            + GlobalVar.studentList.get(studentIndex).id + "/"
                            + parentNoteList.get(position).get(0)).setValue(null);
                    parentNoteList.remove(position);
                }
                rebuildNoteList();
            }

            return true;
        });

        popupMenu.show();
    }

    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public void showCategoryMenu(View anchorView, EditText target) {
        PopupMenu popupMenu = new PopupMenu(this, anchorView);
        // The array is used only for its length.
        String[] categories = new String[GlobalVar.negativeQuickNotes.size()];

        for (int i = 0; i < categories.length; i++) {
            popupMenu.getMenu().add(0, i, 0, GlobalVar.negativeQuickNotes.get(i).text); // ID, category label
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            // The menu item id is the index into negativeQuickNotes, so the list must not change
            // between showing the menu and the click. An empty list gives an empty menu.
            target.setText(GlobalVar.negativeQuickNotes.get(item.getItemId()).text);
            return true;
        });

        popupMenu.show();
    }

    public void showTermMenu(View anchorView, EditText target) {
        PopupMenu popupMenu = new PopupMenu(this, anchorView);
        String[] terms = new String[GlobalVar.positiveQuickNotes.size()];

        for (int i = 0; i < terms.length; i++) {
            popupMenu.getMenu().add(0, i, 0, GlobalVar.positiveQuickNotes.get(i).text); // ID, term label
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            // The item id is the index into positiveQuickNotes, as in showCategoryMenu.
            target.setText(GlobalVar.positiveQuickNotes.get(item.getItemId()).text);
            return true;
        });

        popupMenu.show();
    }

    public void loadParentNotes() {

        // The list is replaced before the asynchronous fetch, so it reads as empty until
        // onDataChange runs.
        parentNoteList = new ArrayList<>();

        // Notes live under the signed-in user, the current class id and the selected student id.
        // studentIndex must be a valid index into studentList.
        DatabaseReference userNotesRef = database
                .getReference("users/" + auth.getUid() + "/classInfo/"
                        + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/parentNotes/"
                        + GlobalVar.studentList.get(studentIndex).id);

        // Fetch data from Firebase
        userNotesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                        // Children lacking either "note" or "date" are skipped. Every stored entry
                        // is [key, date, note], and the delete code relies on the key at index 0.
                        if (childSnapshot.hasChild("note") && childSnapshot.hasChild("date")) {

                            List<String> temp = new ArrayList<>();

                            // Extract key, date, and note from the snapshot
                            String key = childSnapshot.getKey();
                            Object date = childSnapshot.child("date").getValue();
                            Object note = childSnapshot.child("note").getValue();

                            // Add the data to the list
                            temp.add(key);
                            temp.add(date.toString());
                            temp.add(note.toString());
                            Log.e("TAP4", temp.toString());

                            parentNoteList.add(temp);
                        }
                    }
                }

                // Sort by date
                parentNoteList.sort(Comparator.comparingDouble(entry -> Double.parseDouble(entry.get(1))));

                // Rebuild notes after loading
                showSectionSummary();
                // The summary and the note views are rebuilt even when the snapshot does not
                // exist, giving an empty list.
                rebuildNoteList();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

    }

    public double[] maxScores = new double[50];
    public String[] labels = new String[50];

    public boolean exportEnabled;
    public boolean includeAttendanceLegend;
    public Calendar calendar;
    public String reportType;
    public String currentFilter = "";
    public String[] scoreTexts = new String[50];
    public boolean dataChanged = false;
    public long timestampMillis = 0L;
    public boolean whatsAppInstalled = false;
    public boolean whatsAppBusinessInstalled = false;
    public int maxCategories = 200;
    public TextView countView;
    public int columnCount = 0;

    /**
     * Builds the eight report options, each row a checkbox and a label. Changes are applied to the
     * fields and persisted only on OK; Cancel leaves them untouched.
     */
    public void showReportOptions() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding2,padding2,padding2,padding2);

        LinearLayout[] optionLayouts = new LinearLayout[8];
        TextView[] optionTexts = new TextView[8];
        CheckBox[] optionCheckBoxes = new CheckBox[8];

        for (int i = 0; i < optionLayouts.length; i++) {
            optionLayouts[i] = new LinearLayout(this);
            optionLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            optionLayouts[i].setPadding(padding2, padding2, padding2, padding2);
            optionTexts[i] = new TextView(this);
            optionTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
            optionCheckBoxes[i] = new CheckBox(this);
            optionLayouts[i].addView(optionCheckBoxes[i]);
            optionLayouts[i].addView(optionTexts[i]);

            layout.addView(optionLayouts[i]);
        }

        TextView headerLink = new TextView(this);
        headerLink.setText(getString(R.string.pdf_header_footer).toUpperCase());
        headerLink.setTextSize(16);
        headerLink.setTypeface(null, Typeface.BOLD);
        headerLink.setTextColor(ColorHelper.getColor(this, R.color.colorPrimary));
        headerLink.setPadding(padding2 * 3,padding2,padding2,padding2);
        headerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProgressReport.this, SettingsPDFHeader.class);
                intent.putExtra("scale", scale);
                startActivity(intent);
            }
        });

        // The header link opens SettingsPDFHeader and passes the display scale along.
        optionLayouts[0].addView(headerLink);  // Header link
        optionTexts[0].setText(getString(R.string.search_show_student_header));
        // The header row is hidden, but its checkbox is still initialised and read on OK, so
        // includeHeader keeps its stored value.
        optionLayouts[0].setVisibility(View.GONE);
        optionTexts[1].setText(getString(R.string.flag_reference));
        optionTexts[2].setText(getString(R.string.attendance_count));
        // Rows 2, 3 and 5 get four times the padding so they appear indented beneath the option
        // above them.
        optionLayouts[2].setPadding(padding2 * 4,padding2,padding2,padding2);
        optionTexts[3].setText(getString(R.string.include_attendance_percent)+"   ");
        optionLayouts[3].setPadding(padding2 * 4,padding2,padding2,padding2);
        optionTexts[4].setText(getString(R.string.include_graded_assignments));
        optionTexts[5].setText(getString(R.string.text_300_word_limit));
        optionLayouts[5].setPadding(padding2 * 4,padding2,padding2,padding2);
        optionTexts[6].setText(getString(R.string.include_charts));
        optionTexts[7].setText(getString(R.string.attendance_student_notes));

        // Create the symbol button
        final MaterialButton symbolButton = new MaterialButton(this);
        symbolButton.setText(attendancePercentSymbol);
        // Set the text color to white
        symbolButton.setTextColor(Color.WHITE);
        symbolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSymbolMenu(symbolButton, symbolButton);
            }
        });
        // Add the button to the layout
        optionLayouts[3].addView(symbolButton);

        if (includeHeader) {
            optionCheckBoxes[0].setChecked(true);
        } else {
            optionCheckBoxes[0].setChecked(false);
        }

        if (includeAttendance) {
            optionCheckBoxes[1].setChecked(true);
        } else {
            optionCheckBoxes[1].setChecked(false);
        }

        if (includeAttendanceLegend) {
            optionCheckBoxes[2].setChecked(true);
        } else {
            optionCheckBoxes[2].setChecked(false);
        }

        if (showAttendancePercent) {
            optionCheckBoxes[3].setChecked(true);
        } else {
            optionCheckBoxes[3].setChecked(false);
        }

        if (includeAssignments) {
            optionCheckBoxes[4].setChecked(true);
        } else {
            optionCheckBoxes[4].setChecked(false);
        }

        if (includeDescription) {
            optionCheckBoxes[5].setChecked(true);
        } else {
            optionCheckBoxes[5].setChecked(false);
        }

        if (includeCharts) {
            optionCheckBoxes[6].setChecked(true);
        } else {
            optionCheckBoxes[6].setChecked(false);
        }

        if (includeStudentNotes) {
            optionCheckBoxes[7].setChecked(true);
        } else {
            optionCheckBoxes[7].setChecked(false);
        }

        scrollView.addView(layout);

        builder.setTitle(getString(R.string.choose_items));
        builder.setView(scrollView);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (optionCheckBoxes[0].isChecked()) {
                    includeHeader = true;
                } else {
                    includeHeader = false;
                }

                if (optionCheckBoxes[1].isChecked()) {
                    includeAttendance = true;
                } else {
                    includeAttendance = false;
                }

                if (optionCheckBoxes[2].isChecked()) {
                    includeAttendanceLegend = true;
                } else {
                    includeAttendanceLegend = false;
                }

                if (optionCheckBoxes[3].isChecked()) {
                    showAttendancePercent = true;
                } else {
                    showAttendancePercent = false;
                }

                if (optionCheckBoxes[4].isChecked()) {
                    includeAssignments = true;
                } else {
                    includeAssignments = false;
                }

                if (optionCheckBoxes[5].isChecked()) {
                    includeDescription = true;
                } else {
                    includeDescription = false;
                }

                if (optionCheckBoxes[6].isChecked()) {
                    includeCharts = true;
                } else {
                    includeCharts = false;
                }

                if (optionCheckBoxes[7].isChecked()) {
                    includeStudentNotes = true;
                } else {
                    includeStudentNotes = false;
                }

                prefsEditor.putBoolean("reportIncludeHeader", includeHeader);
                prefsEditor.putBoolean("reportIncludeAttendanceLegend", includeAttendanceLegend);
                prefsEditor.putBoolean("showAttendancePercent", showAttendancePercent);
                prefsEditor.putBoolean("reportIncludeAttendance", includeAttendance);
                prefsEditor.putBoolean("reportIncludeAssignments", includeAssignments);
                prefsEditor.putBoolean("reportIncludeDescription", includeDescription);
                prefsEditor.putBoolean("reportIncludeStudentNotes", includeStudentNotes);
                prefsEditor.putBoolean("reportIncludeCharts", includeCharts);
                // commit() writes synchronously, so the new options are persisted before the
                // dialog closes.
                prefsEditor.commit();

            }

        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Clears the calculating state and makes the header inert and transparent before export
     * availability is re-evaluated.
     */
    public void resetLayout() {
        calculating = false;
        headerLayout2.setClickable( false );
        headerLayout2.setBackgroundColor(0);

        canExport();
    }

    /**
     * Lists the attendance codes as "symbol  description". The choice is saved immediately, even
     * if the options dialog is later cancelled.
     */
    public void showSymbolMenu(View view, final MaterialButton button) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        for (int i=0; i<globals.attendanceCodes.size(); i++) {
            // The menu item id is the list index, which the click handler uses to look the code up
            // again. The code list must not change while the menu is open.
            popupMenu.getMenu().add(0, i, 0, globals.attendanceCodes.get(i).code + "  " +globals.attendanceCodes.get(i).description);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Handle menu item click here
                button.setText(globals.attendanceCodes.get(item.getItemId()).code);
                attendancePercentSymbol = globals.attendanceCodes.get(item.getItemId()).code;
                prefsEditor.putString("attendancePercentSymbol", attendancePercentSymbol);
                prefsEditor.commit();
                // Only the attendance report shows the percentage, so only that report rebuilds
                // its calendar grid.
                if (reportType.equals("Attendance")) {
                buildCalendarGrid();
                }

                return true;
            }
        });

        popupMenu.show();
    }

    public void showDatePicker() {
        // MaterialDatePicker works in UTC milliseconds, so the local offset is negated here and
        // subtracted. Example: at UTC+2 the offset is 7,200,000, timeZoneOffset is -7,200,000, and
        // the selection moves two hours later so the picker highlights the same calendar day as
        // the local date.
        int timeZoneOffset = TimeZone.getDefault().getOffset(calendar.getTimeInMillis()) * -1;
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker()
                .setTitleText(getString(R.string.search_select_date))
                .setCalendarConstraints(new CalendarConstraints.Builder()
                        .setStart(System.currentTimeMillis() - 15552000000L)
                        .setEnd(System.currentTimeMillis() + 2592000000L)
                        .build())
                .setSelection(calendar.getTimeInMillis() - timeZoneOffset);

        MaterialDatePicker<Long> datePicker = builder.build();

        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                // This reverses the shift applied when the picker opened, turning the picker's UTC
                // day back into local time before it is stored in calendar. Both sides must use
                // the same sign convention.
                int timeZoneOffset = TimeZone.getDefault().getOffset(selection) * -1;
                long selectedDate = selection + timeZoneOffset;
                calendar.setTimeInMillis(selectedDate);
                DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                dateText.setText(dateFormat.format(new java.util.Date(calendar.getTimeInMillis())));
            }
        });

        datePicker.show(getSupportFragmentManager(), "date");
    }

    public void showScoreDialog(final int index, boolean openNote) {
        final Dialog gradeDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can only close through OK or Cancel, so the Cancel handler is the place that
        // hides the forced keyboard.
        builder.setCancelable(false);
        builder.setTitle(globals.assignmentList.get(index).title);
        // Side padding shrinks from 50 to 20 (times scale) on screens narrower than 350.
        int padding = (int) ((screenWidth < 350 ? 20 : 50) * scale);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout scoreLayout = new LinearLayout(this);
        scoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        scoreLayout.setGravity(android.view.Gravity.CENTER);
        scoreLayout.setPadding(padding, 0, padding, padding2 * 2);

        int scoreWidth = (int) (140*scale);

        final EditText scoreInput = new EditText(this);
        scoreInput.setHint(getString(R.string.scores_input_hint));
        scoreInput.setWidth(scoreWidth);
        scoreInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        scoreInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextView maxScoreText = new TextView(this);
        maxScoreText.setPadding(0,0, padding2 * 3,0);
        int max = (int) globals.assignmentList.get(index).maxPoints;
        maxScoreText.setText(" / "+max);
        maxScoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        String defaultKeyboard = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());

        // For keyboards whose package is not com.sec.android.inputmethod, keys are limited to
        // minus, digits and the locale's decimal separator. The other keyboards get no key filter,
        // only the comma rewrite below.
        if (!defaultKeyboard.contains("com.sec.android.inputmethod")) {
            scoreInput.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + decimalSymbols.getDecimalSeparator()));
        } else {

            if (String.valueOf(decimalSymbols.getDecimalSeparator()).equals(",")) {
                // Listener to switch period to comma

                scoreInput.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String userInput = scoreInput.getText().toString();
                        // Setting text here fires this watcher again. That stops once no period is
                        // left. If a comma is already present, a trailing period is dropped so
                        // only one separator stays ("3,5." becomes "3,5"). Otherwise periods
                        // become commas ("3.5" becomes "3,5"), with the cursor put at the end.
                        if (userInput.endsWith(".") && userInput.contains(",")) {
                            // delete extra period
                            String modifiedInput = userInput.replace(".", "");
                            scoreInput.setText(modifiedInput.replace(".", ","));
                            scoreInput.setSelection(modifiedInput.length()); // Set the cursor at the end
                        } else if (userInput.contains(".")) {
                            scoreInput.setText(userInput.replace(".", ","));
                            scoreInput.setSelection(userInput.length()); // Set the cursor at the end
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
            }

        }

        // Each score row holds the student id at element 0 and the score at element 1. The first
        // row matching the current student is used, and an empty string is used when there is
        // none.
        List<List<String>> studentsWithScores = globals.assignmentList.get(index).scores.stream()
                                                                      .filter(row -> row.get(0).equals(globals.studentList.get(studentIndex).id))
                                                                      .collect(Collectors.toList());
        String score = "";
        if (studentsWithScores.size() > 0) {
            score = studentsWithScores.get(0).get(1);
        }

        scoreInput.setText(new GradeCalculator().getDisplayScore(this, score));

        final ImageView assignmentMenu = new ImageView(this);
        assignmentMenu.setBackgroundResource(selectableBackground.resourceId);
        assignmentMenu.setImageResource(R.drawable.ic_keyboard_hide_24px);
        assignmentMenu.setPadding(padding2, padding2, padding2, padding2);
        assignmentMenu.setColorFilter(ColorHelper.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        assignmentMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssignmentMenu(assignmentMenu, scoreInput);
            }
        });

        scoreLayout.addView(scoreInput);
        scoreLayout.addView(maxScoreText);
        scoreLayout.addView(assignmentMenu);
        mainLayout.addView(scoreLayout);

        LinearLayout descLayout = new LinearLayout(this);
        descLayout.setOrientation(LinearLayout.VERTICAL);
        descLayout.setPadding(padding2 * 4, padding2, padding2 * 4, padding2);
        descLayout.setBackgroundResource(R.drawable.rounded_border_columns);

        final EditText descInput = new EditText(this);
        descInput.setHint(getString(R.string.description_input_hint));
        descInput.setSingleLine(false);
        descInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // The no_comment placeholder is shown in the list but is never copied into the editable
        // description.
        if (!((TextView) commentViews[index]).getText().toString().equals(getString(R.string.no_comment))) {
            descInput.setText(((TextView) commentViews[index]).getText().toString());
        }

        descLayout.addView(descInput);
        mainLayout.addView(descLayout);

        if (openNote) {
            descInput.requestFocus();

        } else {
            scoreInput.setSelectAllOnFocus(true);
            scoreInput.requestFocus();
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard open for whichever field took focus above. Cancel hides it again
        // through the score field's window token.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,1);

        builder.setView(mainLayout);
        // Saving is delegated to GradeDialogListener with both inputs and the assignment index.
        builder.setPositiveButton(getString(R.string.ok), new GradeDialogListener(this, scoreInput, descInput, index));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);
            }
        });

        gradeDialog = builder.create();

        gradeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Show
        gradeDialog.show();
        // The width is applied after show(). On screens at least 600 wide the dialog is fixed at
        // 500 × scale pixels; narrower screens keep the default width.
        if (screenWidth >= 600) {
            gradeDialog.getWindow().setLayout((int) (scale * 500), WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }

    public void sharePdfViaWhatsApp(String number) {

        // Characters \ / ? : " * > < | in the student and class names are replaced with '-' so the
        // parts form a single valid file name.
        String fName = globals.studentList.get(studentIndex).firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + globals.studentList.get(studentIndex).lastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + globals.studentList.get(studentIndex).studentId.replaceAll("[\\\\/?:\"*><|]", "-");
        String cName = globals.classList.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");
        File file = new File(getExternalFilesDir(null) + "/PDF/ProgressReports" + "/" + fName + "_" + cName + "_Progress_Report.pdf");
        // The authority must match the FileProvider declared as the package name plus ".provider",
        // or getUriForFile throws.
        Uri pdfUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // Sanitize number
        number = number.replaceAll("[\\D]", "");
        if (number.startsWith("0")) {
            number = number.substring(1);
        }

        // Prepend selected calling code
        String deviceCountryCode = getResources().getConfiguration().locale.getCountry();
        // A saved whatsAppCode preference takes priority. The device locale's country is used only
        // when none is stored.
        String selectedCallingCode = prefs.getString("whatsAppCode","");
        if (selectedCallingCode.equals("")) {
            selectedCallingCode = getCallingCode(deviceCountryCode);
            if (selectedCallingCode == null) selectedCallingCode = "";
        }

        // The regular package is preferred over the business one. If neither is installed no
        // package is set, so any app handling ACTION_SEND may receive the intent.
        if (whatsAppInstalled) {
            shareIntent.setPackage("com.whatsapp");
        } else if (whatsAppBusinessInstalled) {
            shareIntent.setPackage("com.whatsapp.w4b");
        }

        // The jid extra is the calling code followed by the cleaned number, with "@s.whatsapp.net"
        // appended.
        shareIntent.putExtra("jid", selectedCallingCode + number + "@s.whatsapp.net");

        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        shareIntent.setType("application/pdf");
        // setFlags replaces every other flag. The read grant lets the receiving app open the
        // content URI.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Grant permission to read the URI
        startActivity(shareIntent);
    }

    public int maxLabels = 200;
    public boolean hasAssignments;

    public String deviceType;

    public Calendar calendar2;
    public TextView reportHeader;

    public LinearLayout headerLayout;
    public TextView dateLabel;
    public FloatingActionButton exportFab;
    public int cellSpacing;
    public int itemSpacing;
    /**
     * Both bounds are inclusive and in milliseconds, the same unit as the journal timestamps after
     * they are multiplied by 1000.
     */
    public long rangeEnd = 0;
    /**
     * labels and averages hold 50 entries, a separate bound from the 200 per-row slots.
     */
    public double[] averages = new double[50];

    public String reportTitle;

    public String pickerTarget = "";
    public long lastTimestamp;
    public long endDate;
    public LinearLayout attendanceLayout;
    public LinearLayout legendLayout;

    public TextView emptyView;
    public TextView statusText;
    public LinearLayout chartRow;

    // 选择自定义日期范围
    public void showDateRangeDialog() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        // The working copies default to now when no range is saved yet, so the dialog always shows
        // two real dates.
        this.lastTimestamp = this.rangeStart;
        this.endDate = this.rangeEnd;

        if (this.lastTimestamp == 0L) {
            this.lastTimestamp = System.currentTimeMillis();
        }

        if (this.endDate == 0L) {
            this.endDate = System.currentTimeMillis();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout dateRow = new LinearLayout(this);
        dateRow.setOrientation(LinearLayout.VERTICAL);

        LinearLayout dateInnerRow = new LinearLayout(this);
        dateInnerRow.setOrientation(LinearLayout.HORIZONTAL);
        dateInnerRow.setPadding(this.padding2 * 2, this.padding2 * 2, this.padding2, this.padding2);

        SimpleDateFormat reformattedStr = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        this.dateRangeText = new TextView(this);
        if (this.lastTimestamp == 0L || this.endDate == 0L) {
            this.dateRangeText.setText(getString(2131887216));
        } else {
            this.dateRangeText.setText(reformattedStr.format(this.lastTimestamp) + " - " + reformattedStr.format(this.endDate));
        }

        this.dateRangeText.setPadding(this.padding2, this.padding2, this.padding2, this.padding2);
        this.dateRangeText.setTextColor(ColorHelper.getColor(this, 2131099760));
        this.dateRangeText.setTextSize(16.0F);
        this.dateRangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reads pickerTarget to learn which bound it is editing, and calendar2
                // is seeded with the current start date.
                pickerTarget = "startDate";
                calendar2.setTimeInMillis(lastTimestamp);
                showDateRangePicker();
            }
        });
        dateInnerRow.addView(this.dateRangeText);

        dateRow.addView(dateInnerRow);
        // The dialog cannot be dismissed by tapping outside, so it closes only through its
        // buttons.
        builder.setTitle(getString(2131887244)).setView(dateRow).setCancelable(false);

        // 完成操作
        builder.setPositiveButton(getString(2131887176), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                periodFilter = "Custom";
                // OK saves rangeStart and rangeEnd, falling back to the lastTimestamp and
                // endDate copies shown in the dialog when no range was picked.
                if (rangeStart == 0L) rangeStart = lastTimestamp;
                if (rangeEnd == 0L) rangeEnd = endDate;
                String startText = simpleDateFormat.format(new Date(rangeStart));
                Format endFormat = simpleDateFormat;
                String endText = endFormat.format(new Date(rangeEnd));
                dateLabel.setText(startText + " - " + endText);
                prefsEditor.putString("dateRangeString", periodFilter);
                prefsEditor.putLong("reportStartDate", rangeStart);
                prefsEditor.putLong("reportEndDate", rangeEnd);
                // commit() writes synchronously, so the saved range is on disk before the report
                // is rebuilt.
                prefsEditor.commit();
                refreshReport2();
            }
        });
        // 撤销
        builder.setNegativeButton(getString(2131886489), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        if (this.screenWidth >= 600) {
            // On wide screens the dialog is fixed at 500dp wide.
            dialog.getWindow().setLayout((int) (500.0F * this.scale), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(true);
        builder.setNegativeButton(getString(2131886489), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    public void showSelectionMenu(View anchor, int index) {
        final PopupMenu popupMenu = new PopupMenu(this, anchor);

        // Menu item ids are indices into GlobalVar.attendanceCodes, and each title shows the code
        // and its description.
        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
            popupMenu.getMenu().add(0, i, 0, GlobalVar.attendanceCodes.get(i).code + "  " + GlobalVar.attendanceCodes.get(i).description);
        }

        popupMenu.setOnMenuItemClickListener(new AttendanceMenuListener(this, index));
        popupMenu.show();
    }

    public void showSettingsPrompt(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(true);
        builder.setPositiveButton(getString(2131887321), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(ProgressReport.this, SettingsGoogleServices.class);
                // The settings screen receives the same scale and deviceType this activity uses.
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(2131886489), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    // 更新图表
    public void refreshChart() {
        int chartMaxHeight = (int) (30.0F * this.scale);
        int chartHeight = (int) (120.0F * this.scale);

        // 删除附加布局所有视图
        this.attendanceLayout.removeAllViews();

        int count = 0;
        for (int i = 0; i < GlobalVar.assignmentList.size(); i++) {
            // The range test includes both ends. "All" ignores rangeStart and rangeEnd entirely.
            // The same test is repeated in both loops here and twice in refreshReport, so all four
            // must stay in sync.
            if (this.periodFilter.equals("All")
                || GlobalVar.assignmentList.get(i).date >= this.rangeStart && GlobalVar.assignmentList.get(i).date <= this.rangeEnd) {
                count++;
            }
        }
        if (count > 0) {
            // 要显示附加布局
            this.attendanceLayout.setVisibility(LinearLayout.VISIBLE);
            this.contentLayout.setVisibility(LinearLayout.VISIBLE);

            // This array is sized by the count from the first pass. The second pass must use
            // exactly the same filter, or ci2 runs past its end or leaves trailing zeros.
            final int[] chartItemsPercent = new int[count];

            int ci2 = 0;
            for (int i = 0; i < GlobalVar.assignmentList.size(); i++) {
                if (this.periodFilter.equals("All")
                    || GlobalVar.assignmentList.get(i).date >= this.rangeStart && GlobalVar.assignmentList.get(i).date <= this.rangeEnd) {
                    String newScore;
                    // Each score entry is a list of [studentId, score]. Only the first entry
                    // matching the current student is used, and no match counts as an empty score.
                    List<?> foundScore = GlobalVar.assignmentList.get(i).scores.stream().filter((stu) -> {
                        return ((String) stu.get(0)).equals(GlobalVar.studentList.get(this.studentIndex).id);
                    }).collect(Collectors.toList());
                    if (foundScore.size() > 0) {
                        newScore = (String) ((List<?>) foundScore.get(0)).get(1);
                    } else {
                        newScore = "";
                    }
                    // 分数
                    String scoreTmp = newScore;
                    // Empty and EXEMPT scores draw no bar. MISSING and ABSENT get a 5% stub so a
                    // visible mark still shows.
                    if (scoreTmp.equals("") || scoreTmp.equals("EXEMPT")) {
                        // 空 或 免疫 时分数设置分数为0
                        chartItemsPercent[ci2] = 0;
                    } else if (scoreTmp.equals("MISSING") || scoreTmp.equals("ABSENT"))  {
                        // 缺失 设置分数为5%
                        chartItemsPercent[ci2] = 5;
                    } else {
                        // The cast truncates the percentage, for example 87.9 becomes 87.
                        // maxPoints is also truncated to an int before the percent is computed.
                        chartItemsPercent[ci2] = (int) (new GradeCalculator().getScorePercent(scoreTmp, (int) GlobalVar.assignmentList.get(i).maxPoints));
                    }
                    ci2++;
                }
            }

            // 图表间距
            int barSpace = (int) (5.0F * this.scale);
            int barListWidth2 = (int) (300.0F * this.scale);
            int barWidth = (int) (40.0F * this.scale);
            // Worked example at scale 2 with 10 bars: (600 - 80 - 10*10*2) / 10 = 32 px per bar.
            // With 30 bars the first pass gives (600 - 80 - 600) / 30 = -2, which is under the 10
            // px floor, so the gap shrinks to 4 px and the width becomes (600 - 80 - 240) / 30 = 9
            // px.
            int barWidth2 = (barListWidth2 - barWidth - barSpace * count * 2) / count;
            if (barWidth2 < (int) (5.0F * this.scale)) {
                barSpace = (int) (2.0F * this.scale);
                barWidth2 = (barListWidth2 - barWidth - barSpace * count * 2) / count;
            }

            // barWidth is reused here as the final bar width, capped at chartMaxHeight (30dp). The
            // 40dp used above only reserved room for the axis labels.
            barWidth = chartMaxHeight;
            if (barWidth2 <= chartMaxHeight) {
                barWidth = barWidth2;
            }

            LinearLayout chartLayout = new LinearLayout(this);

            chartLayout.setOrientation(LinearLayout.HORIZONTAL);
            // START|BOTTOM gravity anchors the bars to the baseline, so they grow upward.
            chartLayout.setGravity(Gravity.START | Gravity.BOTTOM);
            chartLayout.setPadding(0, this.padding2, 0, this.padding2);
            chartLayout.setLayoutParams(new LinearLayout.LayoutParams(barListWidth2, chartHeight + this.padding2 * 3));
            // chartMaxHeight is reused from this point as the width of the axis-label column
            // (45dp). It no longer caps bar width.
            chartMaxHeight = (int) (45.0F * this.scale);

            // 图表左侧
            LinearLayout leftLayout = new LinearLayout(this);

            leftLayout.setOrientation(LinearLayout.VERTICAL);
            leftLayout.setGravity(Gravity.START);
            leftLayout.setPadding(0, 0, this.padding2, 0);
            leftLayout.setLayoutParams(new LinearLayout.LayoutParams(chartMaxHeight, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView label0 = new TextView(this);
            label0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            label0.setGravity(Gravity.END | Gravity.BOTTOM);
            label0.setText("0%");
            label0.setHeight(chartHeight / 3);

            TextView label50 = new TextView(this);
            label50.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            label50.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            label50.setText("50%");
            label50.setHeight(chartHeight / 3);

            TextView label100 = new TextView(this);
            label100.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            label100.setGravity(Gravity.END | Gravity.TOP);
            label100.setText("100%");
            // The 100% label is one padding2 taller than the other two labels.
            label100.setHeight(chartHeight / 3 + this.padding2);

            label0.setTextColor(ColorHelper.getColor(this, 2131099767));
            label50.setTextColor(ColorHelper.getColor(this, 2131099767));
            label100.setTextColor(ColorHelper.getColor(this, 2131099767));

            // 添加到图表左侧（按逆序）
            leftLayout.addView(label100);
            leftLayout.addView(label50);
            leftLayout.addView(label0);

            // 将左侧添加到图表水平视图
            chartLayout.addView(leftLayout);

            LinearLayout[] barLayouts = new LinearLayout[count];
            TextView[] barViews = new TextView[count];

            for (int i = 0; i < count; i++) {
                barLayouts[i] = new LinearLayout(this);
                barLayouts[i].setPadding(barSpace, 0, barSpace, this.padding2);
                barLayouts[i].setClipToPadding(false);
                barViews[i] = new TextView(this);
                // Bar height is linear in the percent. With chartHeight 240 px at scale 2, 75%
                // gives 180 px and a 5% stub gives 12 px. Percentages over 100 draw taller than
                // the chart area.
                barViews[i].setHeight(chartItemsPercent[i] * chartHeight / 100);
                barViews[i].setWidth(barWidth);
                barViews[i].setText(" ");
                barViews[i].setElevation(5.0F);

                // The color is chosen from the clamped chart percent out of 100, not from the raw
                // score.
                int barColor = (new GradeCalculator()).getScoreColor(this, chartItemsPercent[i] + "", 100);

                barViews[i].setBackgroundColor(barColor);
                barLayouts[i].addView(barViews[i]);
                chartLayout.addView(barLayouts[i]);
            }

            this.attendanceLayout.addView(chartLayout);
            LinearLayout divider = new LinearLayout(this);
            divider.setOrientation(LinearLayout.HORIZONTAL);
            divider.setBackgroundColor(ColorHelper.getColor(this, 2131099743));
            // Full-width, 2 px-high divider between the chart and the legend.
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            this.attendanceLayout.addView(divider);
            // legendLayout is only legal to add because removeAllViews at the top of this method
            // detached it from this same layout.
            this.attendanceLayout.addView(this.legendLayout);
            // The summary text is updated only when there is at least one bar. Otherwise a fixed
            // message appears, but only if the class has assignments.
            this.emptyText.setText(this.buildSummaryText());
        } else {
            this.attendanceLayout.setVisibility(LinearLayout.GONE);
            this.contentLayout.setVisibility(LinearLayout.GONE);
            if (GlobalVar.assignmentList.size() > 0) {
                this.emptyText.setText(getString(2131886915));
            }
        }
    }

    public void showAssignmentMenu(View anchor, final EditText target) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        int size = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size();

        for (int i = 0; i < size; ++i) {
            popupMenu.getMenu().add(0, i, 0, GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label);
        }

        // Ids 0 to size-1 are the class's custom grades, and the three fixed entries take size,
        // size+1 and size+2. The listener copies only the item title into target, so the ids are
        // not used to look anything up.
        popupMenu.getMenu().add(0, size, 0, this.getString(2131886872));
        popupMenu.getMenu().add(0, size + 1, 0, this.getString(2131886085));
        popupMenu.getMenu().add(0, size + 2, 0, this.getString(2131886565));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                target.setText(item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }

    // 更新报表
    public void refreshReport() {
        ClassroomData datetools = new ClassroomData();
        this.contentLayout.removeAllViews();
        // A view can have only one parent. attendanceLayout may still sit in contentLayout or in
        // the previous chartRow, so its whole parent is cleared before it is added again below.
        if (this.attendanceLayout.getParent() != null) {
            ((ViewGroup) this.attendanceLayout.getParent()).removeAllViews();
        }
        int s = 0;
        for (int i = 0; i < GlobalVar.assignmentList.size(); i++) {
            if (periodFilter.equals("All")
                    || GlobalVar.assignmentList.get(i).date >= this.rangeStart && GlobalVar.assignmentList.get(i).date <= this.rangeEnd) {
                s++;
            }
        }
        // With categories, the category summary card is built even when no assignment falls in the
        // period. It is only attached to contentLayout when s > 0.
        if (GlobalVar.classList.get(GlobalVar.settings.classIndex).categoryEnabled) {
            this.calculateCategoryScores();
            LinearLayout summaryLayout = new LinearLayout(this);
            summaryLayout.setGravity(Gravity.CENTER);
            summaryLayout.setOrientation(LinearLayout.VERTICAL);
            summaryLayout.setPadding(this.padding2, this.padding2, this.padding2, this.padding2);
            summaryLayout.setBackgroundResource(2131231119);
            summaryLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (300 * this.scale), LinearLayout.LayoutParams.WRAP_CONTENT));
            summaryLayout.getBackground().setColorFilter(ColorHelper.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            summaryLayout.setElevation(5.0F);
            TextView headerText = new TextView(this);
            headerText.setTextSize(16.0F);
            headerText.setGravity(Gravity.CENTER);
            headerText.setTextColor(ColorHelper.getColor(this, 2131099767));
            headerText.setText(this.getString(2131886299));
            int pad = this.padding2;
            headerText.setPadding(pad, pad, pad, pad);
            summaryLayout.addView(headerText);
            // Widths are fixed in dp so the name and value columns line up across category rows.
            int valueWidth = (int) (80.0F * this.scale);
            int nameWidth = (int) (160.0F * this.scale);
            if (this.screenWidth >= 650) {
                valueWidth = (int) (this.scale * 80.0F);
                nameWidth = (int) (180.0F * this.scale);
            }

            for (int catIndex = 0; catIndex < GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.size(); ++catIndex) {
                int categoryWeight;
                // Unweighted classes use a weight of 1 for every category. The weight only appears
                // in the label, as "name (w%)", while isRunning is true.
                if (GlobalVar.classList.get(GlobalVar.settings.classIndex).weightingEnabled) {
                    try {
                        categoryWeight = GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(catIndex).weight.intValue();
                    } catch (NumberFormatException e) {
                        categoryWeight = 0;
                    }
                } else {
                    categoryWeight = 1;
                }

                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
                TextView labelView = new TextView(this);
                labelView.setTextSize(14.0F);
                labelView.setWidth(nameWidth);
                labelView.setTextColor(ColorHelper.getColor(this, 2131099767));
                if (this.isRunning) {
                    StringBuilder nameBuilder = new StringBuilder();
                    nameBuilder.append(GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(catIndex).name);
                    nameBuilder.append(" (");
                    nameBuilder.append(categoryWeight);
                    nameBuilder.append("%)");
                    labelView.setText(nameBuilder.toString());
                } else {
                    labelView.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(catIndex).name);
                }

                labelView.setPadding(this.padding2 * 2, this.padding2, this.padding2, this.padding2);
                rowLayout.addView(labelView);
                // A value of -1.0 in averages marks a category with no average and shows "N/A".
                // The averages and scoreTexts arrays are read after calculateCategoryScores() runs
                // and hold 50 slots, so the class needs 50 or fewer categories.
                if (this.averages[catIndex] == -1.0) {
                    labelView = new TextView(this);
                    labelView.setTextSize(14.0F);
                    labelView.setWidth(valueWidth);
                    int valuePad = this.padding2;
                    labelView.setPadding(valuePad * 2, valuePad, valuePad, valuePad);
                    labelView.setTextColor(ColorHelper.getColor(this, 2131099767));
                    labelView.setText("N/A");
                    TextView blankView = new TextView(this);
                    blankView.setTextSize(14.0F);
                    blankView.setWidth(valueWidth);
                    blankView.setTextColor(ColorHelper.getColor(this, 2131099767));
                    blankView.setText("");
                    pad = this.padding2;
                    blankView.setPadding(pad, pad, pad, pad);
                    rowLayout.addView(labelView);
                    rowLayout.addView(blankView);
                } else {
                    labelView = new TextView(this);
                    labelView.setTextSize(14.0F);
                    labelView.setWidth(valueWidth);
                    pad = this.padding2;
                    labelView.setPadding(pad * 2, pad, pad, pad);
                    labelView.setTextColor(ColorHelper.getColor(this, 2131099767));
                    TextView scoreView = new TextView(this);
                    scoreView.setTextSize(14.0F);
                    scoreView.setWidth(valueWidth);
                    scoreView.setTextColor(ColorHelper.getColor(this, 2131099767));
                    scoreView.setText(this.scoreTexts[catIndex]);
                    pad = this.padding2;
                    scoreView.setPadding(pad, pad, pad, pad);
                    rowLayout.addView(scoreView);
                }

                summaryLayout.addView(rowLayout);
            }

            if (s <= 0) {
                this.attendanceLayout.setVisibility(LinearLayout.GONE);
                this.contentLayout.setVisibility(LinearLayout.GONE);
            } else {
                // On wide screens the chart and summary sit side by side in a new chartRow.
                // Otherwise they stack vertically in contentLayout.
                if (this.screenWidth > 650) {
                    ViewGroup group = this.chartRow;
                    if (group != null) {
                        group.removeAllViews();
                    }

                    TextView spacer = new TextView(this);
                    spacer.setText("  ");
                    this.chartRow = new LinearLayout(this);
                    this.chartRow.setOrientation(LinearLayout.HORIZONTAL);
                    this.chartRow.addView(this.attendanceLayout);
                    this.chartRow.addView(spacer);
                    this.chartRow.addView(summaryLayout);
                    this.contentLayout.addView(this.chartRow);
                    TextView spacer2 = new TextView(this);
                    spacer2.setText("  ");
                    this.contentLayout.addView(spacer2);
                } else {
                    this.contentLayout.addView(this.attendanceLayout);
                    TextView spacer = new TextView(this);
                    spacer.setText("  ");
                    this.contentLayout.addView(spacer);
                    this.contentLayout.addView(summaryLayout);
                    this.contentLayout.setVisibility(LinearLayout.VISIBLE);
                }
            }

            TextView gapView = new TextView(this);
            gapView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
            gapView.setText(" ");
            this.contentLayout.addView(gapView);
        } else if (s > 0) {
            this.contentLayout.addView(this.attendanceLayout);
            TextView gapView = new TextView(this);
            gapView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
            gapView.setText(" ");
            this.contentLayout.addView(gapView);
            this.contentLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            this.attendanceLayout.setVisibility(LinearLayout.GONE);
            this.contentLayout.setVisibility(LinearLayout.GONE);
        }

        for (int i = 0; i < GlobalVar.assignmentList.size(); ++i) {
            if (this.periodFilter.equals("All") || GlobalVar.assignmentList.get(i).date >= this.rangeStart && GlobalVar.assignmentList.get(i).date <= this.rangeEnd) {
                // The per-row view arrays are indexed by position in GlobalVar.assignmentList, not by
                // filtered position. Every assignment index must therefore be below maxRows (200),
                // and the views must exist before this runs.
                this.dateViews[i].setText(datetools.getMonthText(this, GlobalVar.assignmentList.get(i).date.longValue()) + " " + datetools.getDayOfMonthText(this, GlobalVar.assignmentList.get(i).date.longValue()));
                this.descriptionViews[i].setText(GlobalVar.assignmentList.get(i).title);
                if (GlobalVar.classList.get(GlobalVar.settings.classIndex).categoryEnabled) {
                    if (GlobalVar.assignmentList.get(i).category.equals("")) {
                        this.commentViews2[i].setText(this.getString(2131886300));
                        this.commentViews2[i].setTextColor(ColorHelper.getColor(this, 2131099761));
                    } else {
                        this.commentViews2[i].setText(GlobalVar.assignmentList.get(i).category);
                        this.commentViews2[i].setTextColor(ColorHelper.getColor(this, 2131099768));
                    }
                } else {
                    this.commentViews2[i].setText("");
                    this.commentViews2[i].setTextColor(ColorHelper.getColor(this, 2131099768));
                }

                this.refreshGradeCell(i);

                List<?> entry;
                String comment;
                // Comments use the same [studentId, text] pairs as scores. Only the first match
                // for the current student is shown.
                List<?> foundComment = GlobalVar.assignmentList.get(i).comments.stream().filter((stu) -> {
                    return ((String) stu.get(0)).equals(GlobalVar.studentList.get(this.studentIndex).id);
                }).collect(Collectors.toList());
                if (foundComment.size() > 0) {
                    entry = (List<?>) foundComment.get(0);
                    comment = (String) entry.get(1);
                } else {
                    comment = "";
                }

                if (comment.equals("")) {
                    this.commentViews[i].setText(this.getString(2131886100));
                    this.commentViews[i].setTypeface((Typeface) null, Typeface.ITALIC);
                    this.commentViews[i].setTextColor(ColorHelper.getColor(this, 2131099766));
                    // On narrow screens, rows without a comment hide detailLayouts[i]. The row is set
                    // back to VISIBLE only when a comment exists, so on wide screens an empty
                    // comment leaves its previous visibility unchanged.
                    if (this.screenWidth < (int) (600.0F * this.scale)) {
                        this.detailLayouts[i].setVisibility(LinearLayout.GONE);
                    }
                } else {
                    this.commentViews[i].setText(comment);
                    this.commentViews[i].setTypeface((Typeface) null, Typeface.NORMAL);
                    this.commentViews[i].setTextColor(ColorHelper.getColor(this, 2131099768));
                    this.detailLayouts[i].setVisibility(LinearLayout.VISIBLE);
                }

                TextView gapView = new TextView(this);
                gapView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
                gapView.setText(" ");
                // cardLayouts[i] can be added again on each refresh only because
                // contentLayout.removeAllViews() at the top detached it.
                this.contentLayout.addView(this.cardLayouts[i]);
                this.contentLayout.addView(gapView);
            }
        }
    }

    public LinearLayout mainLayout;
    public LinearLayout footerLayout;
    public boolean changed;
    public int selectedPosition;
    public TextView[] rowLabels = new TextView[200];

    public void showDateRangePicker() {
        // The picker opens preselected on the range lastTimestamp..endDate.
        MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.dateRangePicker().
                setSelection(new Pair<>(lastTimestamp, endDate)).
                setTitleText(getString(R.string.date_range));
        CalendarConstraints constraints = new CalendarConstraints.Builder().
                setStart(1704164100000L).
                setEnd(System.currentTimeMillis() + 2592000000L*6).
                build();
        builder.setCalendarConstraints(constraints);
        MaterialDatePicker materialDatePicker = builder.build();
        materialDatePicker.show(getSupportFragmentManager(),"date");
        materialDatePicker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>) selection -> {
            // Picker values are in UTC; shift them by the local time zone offset
            TimeZone tz = TimeZone.getDefault();
            // Each end is shifted by the offset of its own day.
            SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
            rangeStart = (Long)selection.first-tz.getOffset((Long)selection.first);
            // The end is moved to the last millisecond of the chosen day so that day is included.
            rangeEnd = (Long)selection.second-tz.getOffset((Long)selection.second)+86399999L;
            // rangeStart and rangeEnd start at 0L, so a zero end is treated as "no range chosen".
            if (rangeStart==0||rangeEnd==0)
                dateRangeText.setText(getString(R.string.select_a_range));
            else
                dateRangeText.setText(formatter.format(rangeStart) + " - " + formatter.format(rangeEnd));
        });
    }

    public void showPdfViewerDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        // Cancelable, so back or an outside tap closes the dialog with no action.
        builder.setTitle(getString(R.string.whoops))
                .setMessage(getString(R.string.no_pdf_viewer))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.get_adobe), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Uri linkUri;
                        Intent pdfIntent;
                        linkUri = Uri.parse("market://details?id=com.google.android.apps.pdfviewer");
                        pdfIntent = new Intent(Intent.ACTION_VIEW, linkUri);
                        startActivity(pdfIntent);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // nothing
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns null when no assignment passes the period filter, so callers must check for null.
     * Otherwise it returns a 900x390 bitmap with one bar per assignment, a 0/50/100% axis and a
     * legend.
     */
    public Bitmap createScoreChart() {
        int i, j, k, m, myColor;
        boolean processMe;
        LinearLayout chartLayout, horizontalLayout, axisLayout, colorLayout;
        LinearLayout[] chartBarLayout;
        TextView labelBottom, labelMiddle, labelTop, chartBarLabel;
        TextView[] chartBarLabels;
        GradeCalculator calculator;
        int[] status;
        int w, padding;

        m = 0;
        for (i=0;i<GlobalVar.assignmentList.size();i++) {
            processMe = false;
            // "All" takes every assignment. Any other filter keeps assignments whose dueDate lies
            // within rangeStart..rangeEnd, both ends inclusive. The same test is repeated in every
            // loop below so the bar index j stays aligned with status[j].
            if (periodFilter.equals("All"))
                processMe = true;
            else {
                if (GlobalVar.assignmentList.get(i).date>=rangeStart&&GlobalVar.assignmentList.get(i).date<=rangeEnd)
                    processMe = true;
            }
            if (processMe)
                m+=1;
        }
        if (m>0) {
            chartLayout = new LinearLayout(this);
            chartLayout.setOrientation(LinearLayout.VERTICAL);
            chartLayout.setBackgroundResource(R.drawable.window);
            // The mask drops the alpha byte so %06X gives exactly six digits.
            // Color.rgb(240,240,240) becomes "#F0F0F0", which parseColor reads as opaque.
            myColor = 0xffffff & Color.rgb(240, 240, 240);
            String hexColor = String.format("#%06X", myColor);
            chartLayout.getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
            chartBarLabel = new TextView(this);
            chartBarLabel.setText("                    "+getString(R.string.tap_to_see_assignment));
            chartBarLabel.setTextColor(Color.rgb(30, 30, 30));
            chartBarLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            chartBarLabel.setHeight(55);
            chartLayout.addView(chartBarLabel);

            horizontalLayout = new LinearLayout(this);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setGravity(Gravity.START | Gravity.BOTTOM);
            horizontalLayout.setPadding(0, 10, 0, 10);

            status = new int[GlobalVar.assignmentList.size()];
            j = 0;
            for (i = 0; i < GlobalVar.assignmentList.size(); i++) {
                processMe = false;
                if (periodFilter.equals("All"))
                    processMe = true;
                else {
                    if (GlobalVar.assignmentList.get(i).date>=rangeStart&&GlobalVar.assignmentList.get(i).date<=rangeEnd)
                        processMe = true;
                }
                if (processMe) {
                    // Blank and EXEMPT grades give a 0-height bar. MISSING and ABSENT get status
                    // 5, a short visible stub (200*5/100 = 10px) instead of nothing.
                    if (!courseNames[i].equals("") && !courseNames[i].equals("EXEMPT")) {
                        if (courseNames[i].equals("MISSING") || courseNames[i].equals("ABSENT")) {
                            status[j] = 5;
                        } else {
                            status[j] = (int) (new GradeCalculator().getScorePercent(courseNames[i], (int) GlobalVar.assignmentList.get(i).maxPoints));
                        }
                    } else {
                        status[j] = 0;
                    }
                    j++;
                }
            }

            // Bar width shrinks to fit 900px; very thin bars get narrower gaps
            w = 900;
            padding = 5;
            // j equals m here and m > 0, so the division is safe. With 20 bars: (900-20*10)/20 =
            // 35, then capped at 30. With 80 bars: (900-800)/80 = 1, so the gaps drop to 2px and
            // (900-80*4)/80 = 7.
            w = (w-(j*(padding+padding)))/j;
            if (w<5) {
                padding-=3;
                w = (900-(j*(padding+padding)))/j;
            }
            if (w>30)
                w=30;

            axisLayout = new LinearLayout(this);
            axisLayout.setOrientation(LinearLayout.VERTICAL);
            axisLayout.setPadding(5, 0, 5, 0);

            labelBottom = new TextView(this);
            labelBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            labelBottom.setTextColor(Color.rgb(30,30,30));
            labelBottom.setGravity(Gravity.BOTTOM);
            labelBottom.setText("  0%");
            labelBottom.setHeight(66);

            labelMiddle = new TextView(this);
            labelMiddle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            labelMiddle.setTextColor(Color.rgb(30,30,30));
            labelMiddle.setGravity(Gravity.CENTER);
            labelMiddle.setText("50%");
            labelMiddle.setHeight(66);

            labelTop = new TextView(this);
            labelTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            labelTop.setTextColor(Color.rgb(30,30,30));
            labelTop.setGravity(Gravity.TOP);
            labelTop.setText("100%");
            // The three label heights (71+66+66) stack to about the 200px full bar height, so the
            // 0/50/100% marks line up with the bars.
            labelTop.setHeight(71);

            axisLayout.addView(labelTop);
            axisLayout.addView(labelMiddle);
            axisLayout.addView(labelBottom);

            horizontalLayout.addView(axisLayout);

            chartBarLayout = new LinearLayout[j];
            chartBarLabels = new TextView[j];
            j = 0;
            calculator = new GradeCalculator();
            for (i = 0; i < GlobalVar.assignmentList.size(); i++) {
                processMe = false;
                if (periodFilter.equals("All"))
                    processMe = true;
                else {
                    if (GlobalVar.assignmentList.get(i).date>=rangeStart&&GlobalVar.assignmentList.get(i).date<=rangeEnd)
                        processMe = true;
                }
                if (processMe) {
                    chartBarLayout[j] = new LinearLayout(this);
                    chartBarLayout[j].setPadding(padding, 0, padding, 5);
                    chartBarLayout[j].setClipToPadding(false);

                    chartBarLabels[j] = new TextView(this);
                    // Height scales 0..100% onto 0..200px. For example, a score of 85 gives
                    // 200*85/100 = 170px.
                    chartBarLabels[j].setHeight(200*status[j]/100);
                    chartBarLabels[j].setWidth(w);
                    chartBarLabels[j].setText(" ");
                    chartBarLabels[j].setElevation(5);
                    myColor = calculator.getScoreColor(ProgressReport.this, courseNames[i], (int)GlobalVar.assignmentList.get(i).maxPoints);
                    chartBarLabels[j].setBackgroundColor(myColor);
                    chartBarLayout[j].addView(chartBarLabels[j]);

                    horizontalLayout.addView(chartBarLayout[j]);
                    j++;
                }
            }

            colorLayout = new LinearLayout(this);
            colorLayout.setOrientation(LinearLayout.HORIZONTAL);
            colorLayout.setBackgroundColor(Color.rgb(30, 30, 30));
            colorLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 2));

            // One slot per grade-scale band plus a last slot counting MISSING and ABSENT. Blank
            // and EXEMPT grades are not counted.
            int[] stats = new int[GlobalVar.gradePoints.size()+1];
            for (k=0;k<GlobalVar.gradePoints.size()+1;k++)
                stats[k] = 0;

            for (i=0;i<GlobalVar.assignmentList.size();i++) {
                processMe = false;
                if (periodFilter.equals("All"))
                    processMe = true;
                else {
                    if (GlobalVar.assignmentList.get(i).date>=rangeStart&&GlobalVar.assignmentList.get(i).date<=rangeEnd)
                        processMe = true;
                }
                if (processMe) {
                    if (!courseNames[i].equals("") && !courseNames[i].equals("EXEMPT")) {
                        if (courseNames[i].equals("MISSING") || courseNames[i].equals("ABSENT"))
                            stats[GlobalVar.gradePoints.size()] += 1;
                        else {
                            k = calculator.findBandIndex(calculator.getScorePercent(courseNames[i], (int) GlobalVar.assignmentList.get(i).maxPoints));
                            stats[k] += 1;
                        }
                    }
                }
            }

            LinearLayout legendRow = new LinearLayout(this);
            legendRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView[] legendChip = new TextView[GlobalVar.gradePoints.size()+1];
            // Resets padding, which the bar sizing above may have lowered to 2.
            padding = 5;
            TextView tv = new TextView(this);
            tv.setText("");
            tv.setTextSize(6);
            tv.setWidth(60);
            // Empty 60px spacer that shifts the legend right, past the axis column.
            legendRow.addView(tv);
            for (i=0;i<GlobalVar.gradePoints.size()+1;i++) {
                // Only bands with at least one grade get a chip.
                if (stats[i]>0) {
                    legendChip[i] = new TextView(this);
                    legendChip[i].setPadding(padding, padding, padding, padding);
                    legendChip[i].setTextColor(Color.WHITE);
                    legendChip[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    legendChip[i].setGravity(Gravity.CENTER);
                    // The first chip shows ">=" the top threshold and the last shows "<" the final
                    // threshold in the scoreMissing color. Middle chips show the range from the
                    // previous threshold to this one.
                    if (i==0) {
                        legendChip[i].setText("  >=" + GlobalVar.gradePoints.get(0).points.intValue() + "%  " + stats[0]);
                        legendChip[i].setBackgroundResource(R.drawable.window);
                        legendChip[0].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.gradePoints.get(0).color), PorterDuff.Mode.MULTIPLY);
                    }
                    else if (i==GlobalVar.gradePoints.size()) {
                        legendChip[i].setText("   <" + GlobalVar.gradePoints.get(GlobalVar.gradePoints.size()-1).points.intValue() + "%  " + stats[GlobalVar.gradePoints.size()]);
                        legendChip[i].setBackgroundResource(R.drawable.window);
                        legendChip[GlobalVar.gradePoints.size() ].getBackground()
                                .setColorFilter(ContextCompat.getColor(ProgressReport.this,R.color.scoreMissing), PorterDuff.Mode.MULTIPLY);
                    } else {
                        legendChip[i].setText("  " + GlobalVar.gradePoints.get(i-1).points.intValue() + "-" +
                                GlobalVar.gradePoints.get(i).points.intValue() + "%  " + stats[i]);
                        legendChip[i].setBackgroundResource(R.drawable.window);
                        legendChip[i].getBackground().setColorFilter(Color.parseColor("#"+GlobalVar.gradePoints.get(i).color), PorterDuff.Mode.MULTIPLY);
                    }
                    legendRow.addView(legendChip[i]);
                }
            }

            chartLayout.addView(horizontalLayout);
            chartLayout.addView(colorLayout);
            chartLayout.addView(legendRow);

            // The layout is never attached to a window, so it must be measured and laid out
            // explicitly at a fixed 900x390 before it can be drawn.
            int measuredWidth = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(390, View.MeasureSpec.EXACTLY);
            chartLayout.measure(measuredWidth, measuredHeight);
            chartLayout.layout(0, 0, chartLayout.getMeasuredWidth(), chartLayout.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(chartLayout.getMeasuredWidth()
                    , chartLayout.getMeasuredHeight()
                    , Bitmap.Config.ARGB_8888);
            // Fills the bitmap with white so any area the layout does not paint comes out white,
            // not transparent.
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            chartLayout.draw(canvas);

            return bitmap;
        }
        else
            return null;
    }

    /**
     * Attendance version of the chart. It draws one full-height bar per record in the period,
     * colored by its attendance code, with a per-code count legend. Returns null when no record
     * falls in the period.
     */
    public Bitmap createCategoryChart() {
        int i, j, m, myColor;
        boolean processMe;
        LinearLayout chartLayout, horizontalLayout, colorLayout, chartBarLayout;
        TextView chartBarLabel;
        int w, padding;

        m = 0;
        for (i=0;i<GlobalVar.attendanceList.size();i++) {
            processMe = false;
            if (periodFilter.equals("All"))
                processMe = true;
            else {
                // Same inclusive date filter as the score chart, applied to the record date. It is
                // repeated in each loop below.
                if (GlobalVar.attendanceList.get(i).date>=rangeStart&&GlobalVar.attendanceList.get(i).date<=rangeEnd)
                    processMe = true;
            }
            if (processMe)
                m+=1;
        }
        if (m>0) {
            w = 900;
            chartLayout = new LinearLayout(this);
            chartLayout.setOrientation(LinearLayout.VERTICAL);
            chartLayout.setBackgroundResource(R.drawable.window);
            myColor = 0xffffff & Color.rgb(240, 240, 240);
            String hexColor = String.format("#%06X", myColor);
            chartLayout.getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
            chartBarLabel = new TextView(this);
            chartBarLabel.setText("                    "+getString(R.string.tap_to_see_category));
            chartBarLabel.setTextColor(Color.rgb(30, 30, 30));
            chartBarLabel.setHeight(40);
            // The last argument 1 is TypedValue.COMPLEX_UNIT_DIP, so the text auto-sizes between
            // 12 and 20dp in 1dp steps.
            chartBarLabel.setAutoSizeTextTypeUniformWithConfiguration(12, 20,1,1);
            chartLayout.addView(chartBarLabel);

            horizontalLayout = new LinearLayout(this);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setGravity(Gravity.START | Gravity.BOTTOM);
            horizontalLayout.setPadding(0, 10, 0, 10);

            // Bar width shrinks to fit 900px; very thin bars get narrower gaps
            j = m;
            padding = 5;
            w = (w-(j*(padding+padding)))/j;
            if (w<5) {
                padding-=3;
                w = (900-(j*(padding+padding)))/j;
            }
            if (w>30)
                w=30;

            for (i = 0; i < GlobalVar.attendanceList.size(); i++) {
                processMe = false;
                if (periodFilter.equals("All"))
                    processMe = true;
                else {
                    if (GlobalVar.attendanceList.get(i).date>=rangeStart&&GlobalVar.attendanceList.get(i).date<=rangeEnd)
                        processMe = true;
                }
                if (processMe) {
                    chartBarLayout = new LinearLayout(this);
                    chartBarLayout.setPadding(padding, 0, padding, 5);
                    chartBarLayout.setClipToPadding(false);

                    chartBarLabel = new TextView(this);
                    // Every bar has the same 210px height; only the color carries information.
                    chartBarLabel.setHeight(210);
                    chartBarLabel.setWidth(w);
                    chartBarLabel.setText(" ");
                    chartBarLabel.setElevation(5);
                    // Copied into a local because the lambda may only capture effectively final
                    // variables, and i changes.
                    int myIndex = i;
                    List<AttendanceCode> selection =
                            GlobalVar.attendanceCodes.stream()
                                    .filter(p -> p.code.equals(groupNames[myIndex]))
                                    .collect(Collectors.toList());
                    // A record whose code matches no attendance code keeps a bar with no
                    // background: it takes up space but shows no color.
                    if (selection.size() > 0)
                        chartBarLabel.setBackgroundColor(Color.parseColor("#"+selection.get(0).color));
                    chartBarLayout.addView(chartBarLabel);

                    horizontalLayout.addView(chartBarLayout);
                }
            }

            colorLayout = new LinearLayout(this);
            colorLayout.setOrientation(LinearLayout.HORIZONTAL);
            colorLayout.setBackgroundColor(Color.rgb(30, 30, 30));
            colorLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 2));

            // One counter per attendance code. Records whose code matches none are left out of the
            // legend.
            int[] stats = new int[GlobalVar.attendanceCodes.size()];
            for (i=0;i<GlobalVar.attendanceCodes.size();i++)
                stats[i] = 0;

            for (i=0;i<GlobalVar.attendanceList.size();i++) {
                processMe = false;
                if (periodFilter.equals("All"))
                    processMe = true;
                else {
                    if (GlobalVar.attendanceList.get(i).date>=rangeStart&&GlobalVar.attendanceList.get(i).date<=rangeEnd)
                        processMe = true;
                }
                if (processMe) {
                    for (j=0;j<GlobalVar.attendanceCodes.size();j++) {
                        if (groupNames[i].equals(GlobalVar.attendanceCodes.get(j).code)) {
                            stats[j] += 1;
                        }
                    }

                }
            }

            LinearLayout legendRow = new LinearLayout(this);
            legendRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView[] legendChip = new TextView[GlobalVar.attendanceCodes.size()];
            padding = 5;
            TextView tv = new TextView(this);
            tv.setText("");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
            tv.setWidth(60);
            legendRow.addView(tv);
            for (i=0;i<GlobalVar.attendanceCodes.size();i++) {
                if (stats[i]>0) {
                    legendChip[i] = new TextView(this);
                    legendChip[i].setPadding(padding, 0, padding, 0);
                    legendChip[i].setTextColor(Color.WHITE);
                    legendChip[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    legendChip[i].setGravity(Gravity.CENTER);
                    legendChip[i].setText(" "+
                                GlobalVar.attendanceCodes.get(i).code + " " + stats[i] + " ");
                    legendChip[i].setBackgroundResource(R.drawable.window);

                    // Masking the alpha and formatting back to six hex digits makes the chip color
                    // opaque, even if the stored color includes an alpha byte.
                    myColor = 0xffffff & Color.parseColor("#"+GlobalVar.attendanceCodes.get(i).color);
                    String chipHex = String.format("#%06X", myColor);
                    legendChip[i].getBackground().setColorFilter(Color.parseColor(chipHex), PorterDuff.Mode.MULTIPLY);
                    legendChip[i].setHeight(80);
                    legendRow.addView(legendChip[i]);
                }
            }

            chartLayout.addView(horizontalLayout);
            chartLayout.addView(colorLayout);
            chartLayout.addView(legendRow);

            int measuredWidth = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(390, View.MeasureSpec.EXACTLY);
            chartLayout.measure(measuredWidth, measuredHeight);
            chartLayout.layout(0, 0, chartLayout.getMeasuredWidth(), chartLayout.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(chartLayout.getMeasuredWidth()
                    , chartLayout.getMeasuredHeight()
                    , Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            chartLayout.draw(canvas);

            return bitmap;
        }
        else
            return null;
    }

    /**
     * Builds a popup of the current class's custom grade names followed by Missing, Absent, Exempt
     * and Blank. Menu item id i always matches grade[i], which lets the listener map a tapped item
     * to its grade string for row j.
     */
    public void showStatusMenu(View v, int j) {
        PopupMenu popup = new PopupMenu(ProgressReport.this, v);
        String[] grade = new String[GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size()+4];
        for (int i=0;i<GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size();i++) {
            popup.getMenu().add(0, i, 0, GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label);
            grade[i] = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label;
        }
        popup.getMenu().add(0, GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size() , 0,getString(R.string.missing));
        popup.getMenu().add(0, GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size() + 1, 0,getString(R.string.absent));
        popup.getMenu().add(0, GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size() + 2, 0,getString(R.string.exempt));
        popup.getMenu().add(0, GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size() + 3, 0,getString(R.string.score_blank));
        // These four fixed values must follow the custom grades in the same order as the menu
        // items added above. "" stands for a blank score.
        grade[GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size()] = "MISSING";
        grade[GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size()+1] = "ABSENT";
        grade[GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size()+2] = "EXEMPT";
        grade[GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size()+3] = "";

        popup.setOnMenuItemClickListener(new AssignmentMenuListener(ProgressReport.this, j, grade));
        popup.show();
    }

    public long startDate;

    public boolean loaded;

    public TextView infoText;
    // Assignment data used for report tables
    public String[] courseNames = new String[maxCategories];

    public FloatingActionButton fabPdf;

    public boolean docsInstalled;

    public MaterialButtonToggleGroup assignmentSortToggle;

    /**
     * Lays out the attendance days in the selected period as a month calendar, one RelativeLayout
     * row per week, placing each day's row view in its weekday column. Does nothing when no day
     * falls in the period.
     */
    public void buildCalendarGrid() {

        ClassroomData db = new ClassroomData();

        int index,index2,index3;

        int colCount2 = 0;

        Calendar cal1 = new GregorianCalendar();

        contentLayout.removeAllViews();
        actionSection.removeAllViews();

        // Row views are reused across refreshes, so they must be detached from the old week rows
        // first. Adding a view that still has a parent throws.
        for(index=0;index<100;++index) {

            cellLayouts[index].removeAllViews();

        }

        for(index=0;index<GlobalVar.attendanceList.size();++index) {

            // The period filter is inclusive at both ends. "All" ignores rangeStart and rangeEnd.
            if(periodFilter.equals("All")||(GlobalVar.attendanceList.get(index).date>=rangeStart&&GlobalVar.attendanceList.get(index).date<=rangeEnd)) colCount2+=1;

        }

        if(colCount2>0) {

            if(screenWidth>650) {

                // Emptying the previous row detaches attendanceLayout and actionSection so they
                // can be added to the new row below.
                if(chartRow!=null) {

                    chartRow.removeAllViews();

                }

                TextView tv = new TextView(this);
                tv.setText("  ");

                chartRow = new LinearLayout(this);
                chartRow.setOrientation(LinearLayout.HORIZONTAL);
                chartRow.addView(attendanceLayout);
                chartRow.addView(tv);
                contentLayout.addView(chartRow);

            } else {

                contentLayout.addView(attendanceLayout);

                TextView tv = new TextView(this);
                tv.setText("  ");
                contentLayout.addView(tv);

                contentLayout.setVisibility(View.VISIBLE);

            }

            int cellHeight = (int)(20*scale);
            int cellWidth = (int)(35*scale);
            int textSize2 = 14;

            if(screenWidth>450) {

                // The compound assignment truncates back to int, e.g. scale 2 gives 40 by 70,
                // which becomes 52 by 91.
                cellHeight*=1.3;
                cellWidth*=1.3;
                textSize2 = 15;

            }

            // Seven columns of cellWidth, one per weekday, Sunday first.
            actionSection.setLayoutParams(new LinearLayout.LayoutParams(cellWidth*7, LinearLayout.LayoutParams.WRAP_CONTENT));

            DateFormatSymbols dfs = DateFormatSymbols.getInstance();
            String[] dayNames = dfs.getShortWeekdays();

            // weekend columns only get a header when a day in the range falls on them
            int hasSunday = 0,hasSaturday = 0;

            for(index2=0;index2<GlobalVar.attendanceList.size();++index2) {

                if(periodFilter.equals("All")||(GlobalVar.attendanceList.get(index2).date>=rangeStart&&GlobalVar.attendanceList.get(index2).date<=rangeEnd)) {

                    cal1.setTimeInMillis(GlobalVar.attendanceList.get(index2).date.longValue());
                    // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday.
                    if(cal1.get(Calendar.DAY_OF_WEEK)==1) hasSunday = 1;
                    if(cal1.get(Calendar.DAY_OF_WEEK)==7) hasSaturday = 1;

                }

            }

            int counter = 0;
            int day,week,month;
            int file_dom = 0,file_month = -1;

            int day1;

            for(index3=0;index3<GlobalVar.attendanceList.size();++index3) {

                if(periodFilter.equals("All")||(GlobalVar.attendanceList.get(index3).date>=rangeStart&&GlobalVar.attendanceList.get(index3).date<=rangeEnd)) {

                    cal1.setTimeInMillis(GlobalVar.attendanceList.get(index3).date.longValue());

                    week = cal1.get(Calendar.WEEK_OF_YEAR);
                    // Gives a 0-based column, 0 for Sunday and 6 for Saturday. It becomes the
                    // cell's left margin below.
                    day = cal1.get(Calendar.DAY_OF_WEEK)-1;

                    month = db.getMonth(this,GlobalVar.attendanceList.get(index3).date.longValue());

                    // A new month starts a separator (except before the first month), a month
                    // title, a weekday header and a week row.
                    if(index3==0||month!=file_month) {

                        if(file_month!=-1) {

                            LinearLayout layout1 = new LinearLayout(this);
                            layout1.setOrientation(LinearLayout.HORIZONTAL);
                            layout1.setBackgroundColor(Color.rgb(180,180,180));
                            layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

                            LinearLayout layout2 = new LinearLayout(this);
                            layout2.setOrientation(LinearLayout.VERTICAL);
                            layout2.setPadding(padding2,padding2*4,padding2,0);
                            layout2.addView(layout1);

                            actionSection.addView(layout2);

                        }

                        TextView tv = new TextView(this);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize2+5);
                        tv.setTextColor(ColorHelper.getColor(this,R.color.listitem));
                        tv.setPadding(0,padding2*3,0,padding2);
                        tv.setText(db.getMonthText(this,GlobalVar.attendanceList.get(index3).date.longValue()));
                        actionSection.addView(tv);

                        LinearLayout layout2 = new LinearLayout(this);
                        layout2.setGravity(Gravity.CENTER_HORIZONTAL);

                        TextView[] labels = new TextView[7];
                        for(day1=0;day1<7;++day1) {

                            labels[day1] = new TextView(this);
                            labels[day1].setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize2);
                            labels[day1].setTextColor(ColorHelper.getColor(this,R.color.listitem));
                            labels[day1].setGravity(Gravity.CENTER);
                            labels[day1].setWidth(cellWidth);
                            labels[day1].setHeight(cellHeight);

                            // A blank header keeps all seven columns aligned while hiding weekend
                            // labels no day uses.
                            if(day1==0&&hasSunday==0) {
                                labels[day1].setText("");
                            } else if(day1==6&&hasSaturday==0) {
                                labels[day1].setText("");
                            } else {
                                // getShortWeekdays is indexed by DAY_OF_WEEK, 1 to 7, so column
                                // day1 reads entry day1+1.
                                labels[day1].setText(dayNames[day1+1]);
                            }
                            layout2.addView(labels[day1]);
                        }

                        actionSection.addView(layout2);

                        // The first month uses cellLayouts[0]. Later months move to the next slot.
                        if(index3!=0) ++counter;
                        actionSection.addView(cellLayouts[counter]);

                        file_month = month;
                        // Setting the week here keeps the check below from adding a second row for
                        // the same week.
                        file_dom = week;

                    }

                    // A change in WEEK_OF_YEAR starts a new row. Days of one week share a row and
                    // are offset only horizontally.
                    if(week!=file_dom) {
                        ++counter;
                        cellLayouts[counter] = new RelativeLayout(this);
                        actionSection.addView(cellLayouts[counter]);
                        file_dom = week;
                    }

                    dateTexts[index3].setText(" "+db.getDayOfMonthText(this,GlobalVar.attendanceList.get(index3).date.longValue()));

                    // The student's entry is the first whose element 0 equals the student id.
                    // Element 1 is the attendance code, and it stays empty when there is no entry.
                    List<List<String>> list = GlobalVar.attendanceList.get(index3).data.stream().filter(x_ -> x_.get(0).equals(GlobalVar.studentList.get(studentIndex).id)).collect(Collectors.toList());

                    String scoreName = "";

                    if(list.size()>0) scoreName = list.get(0).get(1);
                    if(scoreName.equals("")) {
                        gradeTexts[index3].setText("");
                    } else {

                        gradeTexts[index3].setText(scoreName);

                        if(colorCodes) {

                            String scoreNameCopy = scoreName;

                            List<AttendanceCode> gradeList = GlobalVar.attendanceCodes.stream().filter(c -> c.code.equals(scoreNameCopy)).collect(Collectors.toList());
                            // Only codes listed in attendanceCodes get their colour. The stored
                            // colour is hex without '#'.
                            if(gradeList.size()>0) gradeTexts[index3].setTextColor(Color.parseColor("#"+gradeList.get(0).color));

                        } else {

                            gradeTexts[index3].setTextColor(ColorHelper.getColor(this,R.color.listitem));
                        }
                    }

                    // Each cell spans two text heights and is inset by 4 px so neighbouring cells
                    // don't touch.
                    RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(cellWidth-4,cellHeight*2-4);
                    params8.leftMargin = day*cellWidth;
                    params8.topMargin = 4;

                    cellLayouts[counter].addView(rowLayouts[index3],params8);
                }

            }

            // Wide screens show the calendar beside the chart in chartRow. Narrow screens stack it
            // below.
            if(screenWidth>650) {

                chartRow.addView(actionSection);

            } else {
                contentLayout.addView(actionSection);
            }

        }

    }

    public void showUpgradeDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(message)
                .setCancelable(true)

                .setPositiveButton(getString(R.string.settings_subscribe), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Scale, device type and market are passed on for the subscription screen.
                        Intent i = new Intent(ProgressReport.this, SettingsSubscription.class);
                        i.putExtra("scale",scale);
                        i.putExtra("deviceType",deviceType);
                        i.putExtra("market",market);
                        startActivity(i);
                    }
                })

                .setNegativeButton(getString(R.string.screenmain_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * Lists the days in the period that carry a note for the student, as date and note text. Days
     * without a note are skipped, so only the first scores_size slots of the arrays are filled.
     */
    public void buildAssignmentList() {

        List<List<String>> scoreList;
        ClassroomData db = new ClassroomData();

        TextView smallText;
        String score_name;
        int scores_size,widthLayout2;

        LinearLayout widgetLayout = new LinearLayout(this);
        widgetLayout.setOrientation(LinearLayout.VERTICAL);
        widgetLayout.setPadding(padding2,padding2*3,padding2,padding2);

        LinearLayout[] actionSection = new LinearLayout[GlobalVar.attendanceList.size()];
        TextView[] buttonTxt = new TextView[GlobalVar.attendanceList.size()];
        TextView[] resultTxt = new TextView[GlobalVar.attendanceList.size()];

        scores_size = 0;
        for(int index=0;index<GlobalVar.attendanceList.size();++index) {

            if(periodFilter.equals("All")||(GlobalVar.attendanceList.get(index).date>=rangeStart&&GlobalVar.attendanceList.get(index).date<=rangeEnd)) {

                scoreList = GlobalVar.attendanceList.get(index).comments.stream().filter(x_ -> x_.get(0).equals(GlobalVar.studentList.get(studentIndex).id)).collect(Collectors.toList());

                score_name = "";

                if(scoreList.size()>0) score_name = scoreList.get(0).get(1);

                if(score_name.equals("")) continue;

                actionSection[scores_size] = new LinearLayout(this);

                buttonTxt[scores_size] = new TextView(this);
                buttonTxt[scores_size].setWidth((int)(70*scale));
                buttonTxt[scores_size].setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                buttonTxt[scores_size].setPadding(padding2,padding2,padding2*2,padding2);
                buttonTxt[scores_size].setText(db.getMonthText(this,GlobalVar.attendanceList.get(index).date.longValue())+" "+db.getDayOfMonthText(this,GlobalVar.attendanceList.get(index).date.longValue()));

                resultTxt[scores_size] = new TextView(this);
                resultTxt[scores_size].setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                resultTxt[scores_size].setPadding(padding2*2,padding2,padding2,padding2);
                resultTxt[scores_size].setText(score_name);

                buttonTxt[scores_size].setTextColor(ColorHelper.getColor(this,R.color.secondary_text));
                resultTxt[scores_size].setTextColor(ColorHelper.getColor(this,R.color.listitem));
                actionSection[scores_size].addView(buttonTxt[scores_size]);
                actionSection[scores_size].addView(resultTxt[scores_size]);

                widgetLayout.addView(actionSection[scores_size]);

                scores_size+=1;

            }

        }

        if(scores_size>0) {

            // Wide screens append the list inside attendanceLayout next to the chart. Narrow
            // screens add it as a separate 340 dp card after the calendar.
            if(screenWidth>=650) {

                attendanceLayout.addView(widgetLayout);

            } else {

                widthLayout2 = (int)(340*scale);

                widgetLayout.setLayoutParams(new LinearLayout.LayoutParams(widthLayout2, LinearLayout.LayoutParams.WRAP_CONTENT));

                widgetLayout.setBackgroundResource(R.drawable.card);
                widgetLayout.getBackground().setColorFilter(ColorHelper.getColor(this,R.color.card_accent),PorterDuff.Mode.MULTIPLY);
                widgetLayout.setElevation(5);

                smallText = new TextView(this);
                smallText.setText(" ");
                contentLayout.addView(smallText);
                contentLayout.addView(widgetLayout);

            }
        }

    }

    /**
     * Rebuilds the screen for the current report type. For attendance, the order matters. The bar
     * chart refills attendanceLayout, the calendar then clears contentLayout and re-adds
     * attendanceLayout, and the notes list comes last so it lands after both.
     */
    public void refreshReport2() {

        if(reportType.equals("Attendance")) {

            if(calculating) resetLayout();

            addFab.hide();

            getSupportActionBar().setTitle(getString(R.string.progress_attendance_longer));

            buildBarChart();
            countAttendanceCodes();
            buildCalendarGrid();
            buildAssignmentList();

        } else if(reportType.equals("Assignments")) {

            if(calculating) resetLayout();

            addFab.hide();

            getSupportActionBar().setTitle(getString(R.string.progress_scores_summary));

            updateScoreSummary();
            refreshChart();

            // With no sort button checked, one is checked by view id from the saved sort order.
            // refreshReport is called directly only when a button is already checked.
            if(assignmentSortToggle.getCheckedButtonId()==-1) {

                if(GlobalVar.settings.sortAssignmentOption.equals("date")) {

                    assignmentSortToggle.check(1);

                } else assignmentSortToggle.check(2);

            } else refreshReport();

        } else {

            addFab.show();
            emptyText.setText("");

            getSupportActionBar().setTitle(getString(R.string.progress_report_cards_banner));

            // Button id 1 shows the section summary and notes. Any other checked id loads parent
            // notes.
            if(filterToggleGroup.getCheckedButtonId()==-1) {
                filterToggleGroup.check(1);
            } else {
                if(filterToggleGroup.getCheckedButtonId()==1) {

                    showSectionSummary();
                    rebuildNoteList();

                } else {

                    loadParentNotes();

                }
            }

        }

    }

    /**
     * Draws one bar per day in the period, coloured by the student's attendance code, and
     * optionally shows the share of days marked with attendancePercentSymbol.
     */
    public void buildBarChart() {

        int csWidth = (int)(30*scale);
        int csHeight = (int)(120*scale);

        attendanceLayout.removeAllViews();

        int scores_size = 0;
        for(int index=0;index<GlobalVar.attendanceList.size();++index) {

            if(periodFilter.equals("All")||(GlobalVar.attendanceList.get(index).date.longValue()>=rangeStart&&GlobalVar.attendanceList.get(index).date.longValue()<=rangeEnd)) scores_size+=1;
        }

        if(scores_size>0) {

            attendanceLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);

            int widthLayout2 = (int)(5*scale);

            int tempWidth = (int)(280*scale);
            // Bar width is the 280 dp total minus both side gaps of every bar, split over the
            // days. At scale 1 with 10 days, (280-5*11*2)/10 = 17.
            int tempWidth2 = (tempWidth-widthLayout2*(scores_size+1)*2)/scores_size;

            // Many days make bars too thin, so gaps shrink to 2 dp. At scale 1 with 30 days, 5 dp
            // gaps give -1, and 2 dp gaps give (280-124)/30 = 5.
            if(tempWidth2<(int)(5*scale)) {

                widthLayout2 = (int)(2*scale);
                tempWidth2 = (tempWidth-widthLayout2*(scores_size+1)*2)/scores_size;

            }

            // Few days are capped at 30 dp per bar.
            if(tempWidth2>csWidth) tempWidth2 = csWidth;

            LinearLayout widgetLayout = new LinearLayout(this);
            widgetLayout.setOrientation(LinearLayout.HORIZONTAL);
            widgetLayout.setGravity(Gravity.BOTTOM|Gravity.START);
            widgetLayout.setPadding(0,padding2,0,padding2);
            widgetLayout.setLayoutParams(new LinearLayout.LayoutParams(tempWidth,csHeight+padding2*3));

            LinearLayout[] actionSection = new LinearLayout[scores_size];
            TextView[] buttonTxt = new TextView[scores_size];

            // Reused as the slot index. The second pass uses the same filter, so it ends at the
            // same count.
            scores_size = 0;

            int attPresent = 0;

            for(int index=0;index<GlobalVar.attendanceList.size();++index) {

                if(periodFilter.equals("All")||(GlobalVar.attendanceList.get(index).date.longValue()>=rangeStart&&GlobalVar.attendanceList.get(index).date.longValue()<=rangeEnd)) {

                    actionSection[scores_size] = new LinearLayout(this);
                    actionSection[scores_size].setPadding(widthLayout2,0,widthLayout2,padding2);
                    actionSection[scores_size].setClipToPadding(false);

                    buttonTxt[scores_size] = new TextView(this);
                    buttonTxt[scores_size].setHeight(csHeight);
                    buttonTxt[scores_size].setWidth(tempWidth2);
                    buttonTxt[scores_size].setText(" ");
                    buttonTxt[scores_size].setElevation(5);

                    List<List<String>> list = GlobalVar.attendanceList.get(index).data.stream().filter(x_ -> x_.get(0).equals(GlobalVar.studentList.get(studentIndex).id)).collect(Collectors.toList());

                    String scoreName = "";

                    if(list.size()>0) scoreName = list.get(0).get(1);

                    String scoreNameCopy = scoreName;

                    List<AttendanceCode> scoreList = GlobalVar.attendanceCodes.stream().filter(c -> c.code.equals(scoreNameCopy)).collect(Collectors.toList());
                    if(scoreList.size()>0) buttonTxt[scores_size].setBackgroundColor(Color.parseColor("#"+scoreList.get(0).color));

                    actionSection[scores_size].addView(buttonTxt[scores_size]);

                    widgetLayout.addView(actionSection[scores_size]);

                    if(scoreName.equals(attendancePercentSymbol)) attPresent+=1;

                    scores_size+=1;

                }

            }

            attendanceLayout.addView(widgetLayout);

            LinearLayout layout1 = new LinearLayout(this);
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            layout1.setBackgroundColor(ColorHelper.getColor(this,R.color.layout_background));
            layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

            attendanceLayout.addView(layout1);
            attendanceLayout.addView(legendLayout);

            if(showAttendancePercent) {

                // Integer percentage rounded down, e.g. 7 of 9 days gives 77%. The count is at
                // least 1 here, so there is no division by zero.
                emptyText.setText(""+attendancePercentSymbol+": "+(attPresent*100)/(scores_size)+"%");

            } else emptyText.setText("");

        } else {

            // The message appears only when attendance exists but none falls in the period.
            if(GlobalVar.attendanceList.size()>0) emptyText.setText(getString(R.string.report_no_attendance));

            attendanceLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }

    }

    public void deleteExistingPdf() {

        // Characters that cannot appear in file names are replaced by '-', so "Math 7/8" becomes
        // "Math 7-8_All_Students_Progress_Reports.pdf". The old file is deleted before generating
        // again.
        File pdfFile = new File(getExternalFilesDir(null)+"/PDF/ProgressReports/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]","-")+"_All_Students_Progress_Reports.pdf");
        if(pdfFile.exists()) pdfFile.delete();

        exportAllReports();

    }

    public void showSectionSummary() {

        attendanceLayout.removeAllViews();

        if(filterToggleGroup.getCheckedButtonId()==1) {

            // The summary card appears only for a selected report card (reportIndex not negative)
            // that has entries.
            if(reportIndex>=0&&GlobalVar.studentNotesList.get(reportIndex).notes.size()>0) {

                attendanceLayout.setVisibility(View.VISIBLE);

                attendanceLayout.addView(selectionCard);
                // Screens wider than 900 get ten times the vertical padding.
                if(screenWidth>900) selectionCard.setPadding(padding2,padding2*10,padding2,padding2*10);
                else selectionCard.setPadding(padding2,padding2,padding2,padding2);

            } else attendanceLayout.setVisibility(View.GONE);

        }

        emptyText.setText("");

    }

    public void showLoadingDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        LinearLayout layout1 = new LinearLayout(this);
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setGravity(Gravity.CENTER);

        // A new titleView replaces the previous one on each call, so progress updates go to the
        // latest dialog.
        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ColorHelper.getColor(this,R.color.listitem));
        titleView.setPadding(padding2,padding2,padding2,padding2);
        layout1.addView(titleView);

        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setView(layout1);
        alertDialog.setMessage("")
                .setCancelable(true)
                .setNegativeButton(getString(R.string.screenmain_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();

        // The first progress update runs 50 ms later on this thread's looper, after the dialog has
        // been shown.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                showStudentPage(0);
            }
        },50);

    }

    /**
     * Capacities of the preallocated view arrays; note and day-group indices must stay below
     * these.
     */
    public int maxNumScores = 200;
    public int maxNumLabels = 200;
    public int maxNumBars = 200;
    public boolean isTablet;

    /**
     * Rebuilds contentLayout from the selected note source, filtered by periodFilter and grouped
     * under one date label per calendar day.
     */
    public void rebuildNoteList() {

        int tempDay1 = 0;
        int tempDay2 = 0;
        int tempDayYear1 = 0;
        int tempDayYear2 = 0;
        ClassroomData clr = new ClassroomData();

        contentLayout.removeAllViews();

        // A checked id of 1 shows student notes; any other id shows parent notes.
        if (filterToggleGroup.getCheckedButtonId() == 1) {

            // Every day-group layout is emptied before regrouping, because the date labels and
            // note bars are re-added on each rebuild and Android throws if a view that still has a
            // parent is added again.
            for (int i = 0; i < maxNumBars; i++) {
                barLayouts2[i].removeAllViews();
            }

            // A negative reportIndex means no StudentNotes entry exists, so contentLayout stays
            // cleared.
            if (reportIndex >= 0) {

                if (globals.studentNotesList.get(reportIndex).notes.size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);

                }

                int dayCount = 0;
                int barCount2 = 0;

                // go through the list of notes that matches the id of the student
                for (int x = 0; x < globals.studentNotesList.get(reportIndex).notes.size(); x++) {

                    // Dates are stored as seconds, possibly fractional, so "1.5" becomes 1500 ms
                    // for comparison with the range.
                    double mSec = Double.parseDouble(globals.studentNotesList.get(reportIndex).notes.get(x).get(1)) * 1000.0;

                    if (periodFilter.equals("All") || ((mSec >= rangeStart) && (mSec <= rangeEnd))) {
                        // set up text view with the note
                        noteTexts[x].setText(globals.studentNotesList.get(reportIndex).notes.get(x).get(2));
                        if (colorCodes) {
                            // "N" is negative (red) and "P" is positive (green). Any other type,
                            // including the blank type, is blue.
                            if (globals.studentNotesList.get(reportIndex).notes.get(x).get(3).equals("N")) {
                                noteTexts[x].setTextColor(ColorHelper.getColor(this, R.color.ipsRed));
                            } else if (globals.studentNotesList.get(reportIndex).notes.get(x).get(3).equals("P")) {
                                noteTexts[x].setTextColor(Color.rgb(100, 178, 100));
                            } else {
                                noteTexts[x].setTextColor(ColorHelper.getColor(this, R.color.iconIPSBlueColor));
                            }
                        } else {
                            noteTexts[x].setTextColor(ColorHelper.getColor(this, R.color.iconIPSBlueColor));
                        }

                        // if this is the first date that will have a note on it
                        if (dayCount == 0) {
                            // increment counter
                            dayCount++;
                            // create instance of calendar in order to determine year and day of year
                            Calendar dayCheck = Calendar.getInstance();
                            // Year and day of year come from the device's default time zone, so
                            // grouping follows local days.
                            dayCheck.setTimeInMillis((long) mSec);
                            tempDayYear1 = dayCheck.get(Calendar.YEAR);
                            tempDay1 = dayCheck.get(Calendar.DAY_OF_YEAR);
                            // create and set up text view to display the month and day of month text for this date
                            dateLabels[x].setText(clr.getMonthText(this, (long) mSec) + " " + clr.getDayOfMonthText(this, (long) mSec));
                            // start building up the bar for the first date that has a note
                            barLayouts2[barCount2].addView(dateLabels[x]);
                            barLayouts2[barCount2].addView(barLayouts[x]);
                            contentLayout.addView(barLayouts2[barCount2]);

                            // this is not the first date
                        } else {
                            // create an instance of calendar an set it to the date from this note in the list
                            Calendar dayCheck2 = Calendar.getInstance();
                            dayCheck2.setTimeInMillis((long) mSec);
                            // find out the year and day of the year for the date of the note we are adding
                            tempDayYear2 = dayCheck2.get(Calendar.YEAR);
                            tempDay2 = dayCheck2.get(Calendar.DAY_OF_YEAR);
                            // check to see if  this is the same date
                            if ((tempDayYear2 == tempDayYear1) && (tempDay2 == tempDay1)) {
                                // the dates are the same so just put the  bar for this note on the existing layout of bars
                                barLayouts2[barCount2].addView(barLayouts[x]);
                                // this is not the same day
                            } else {
                                // the date is different so we want to start a new horizontal linear layout and add the month and day label for this new date
                                TextView tempSpace = new TextView(this);
                                // this is basically just a space
                                tempSpace.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                                tempSpace.setText(" ");
                                contentLayout.addView(tempSpace);
                                dateLabels[x].setText(clr.getMonthText(this, (long) mSec) + " " + clr.getDayOfMonthText(this, (long) mSec));
                                // Incremented before use, so group 0 is the first day and each
                                // later day takes the next slot.
                                barCount2++;
                                barLayouts2[barCount2].addView(dateLabels[x]);
                                barLayouts2[barCount2].addView(barLayouts[x]);
                                contentLayout.addView(barLayouts2[barCount2]);
                                // The new day becomes the reference for the following notes.
                                tempDay1 = tempDay2;
                                tempDayYear1 = tempDayYear2;
                            }

                        }
                    }
                }
                // want to have a space under the entire list so you can see contents look like you can actually scroll a bit more
                int barWidth = (int) (50 * scale);
                TextView tempText = new TextView(this);
                tempText.setHeight(barWidth);
                contentLayout.addView(tempText);

                updateNoteCounts();

                // This overrides the visibility set above, so a list whose notes all fall outside
                // the range is hidden.
                if (dayCount > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    attendanceLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    attendanceLayout.setVisibility(View.GONE);

                    // there are notes, but none in the selected range
                    if (globals.studentNotesList.get(reportIndex).notes.size() > 0) {
                        // show the message to clarify that there are no records in this date range
                        emptyText.setText(getString(R.string.noRecordsForRange));
                    }
                }

            }
        } else {
            // we are showing the parent notes instead of the student notes
            for (int i = 0; i < maxNumBars; i++) {
                barLayouts2[i].removeAllViews();
            }

            if (parentNoteList.size() >= 0) {

                if (parentNoteList.size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);

                }

                int dayCount = 0;
                int barCount2 = 0;

                // go through the list of parent notes of the student
                for (int x = 0; x < parentNoteList.size(); x++) {

                    // Same seconds-to-milliseconds conversion as student notes, on the raw parent
                    // list.
                    double mSec = Double.parseDouble((String) ((List) parentNoteList.get(x)).get(1)) * 1000.0;

                    if (periodFilter.equals("All") || ((mSec >= rangeStart) && (mSec <= rangeEnd))) {
                        // set up text view with the note
                        noteTexts[x].setText((String) ((List) parentNoteList.get(x)).get(2));

                        // Parent notes have no type, so they are always shown in blue.
                        noteTexts[x].setTextColor(ColorHelper.getColor(this, R.color.iconIPSBlueColor));

                        // if this is the first date that will have a note on it
                        if (dayCount == 0) {
                            // increment counter
                            dayCount++;
                            // create instance of calendar in order to determine year and day of year
                            Calendar dayCheck = Calendar.getInstance();
                            dayCheck.setTimeInMillis((long) mSec);
                            tempDayYear1 = dayCheck.get(Calendar.YEAR);
                            tempDay1 = dayCheck.get(Calendar.DAY_OF_YEAR);
                            // create and set up text view to display the month and day of month text for this date
                            dateLabels[x].setText(clr.getMonthText(this, (long) mSec) + " " + clr.getDayOfMonthText(this, (long) mSec));
                            // start building up the bar for the first date that has a note
                            barLayouts2[barCount2].addView(dateLabels[x]);
                            barLayouts2[barCount2].addView(barLayouts[x]);
                            contentLayout.addView(barLayouts2[barCount2]);

                            // this is not the first date
                        } else {
                            // create an instance of calendar an set it to the date from this note in the list
                            Calendar dayCheck2 = Calendar.getInstance();
                            dayCheck2.setTimeInMillis((long) mSec);
                            // find out the year and day of the year for the date of the note we are adding
                            tempDayYear2 = dayCheck2.get(Calendar.YEAR);
                            tempDay2 = dayCheck2.get(Calendar.DAY_OF_YEAR);
                            // check to see if  this is the same date
                            if ((tempDayYear2 == tempDayYear1) && (tempDay2 == tempDay1)) {
                                // the dates are the same so just put the  bar for this note on the existing layout of bars
                                barLayouts2[barCount2].addView(barLayouts[x]);
                                // this is not the same day
                            } else {
                                // the date is different so we want to start a new horizontal linear layout and add the month and day label for this new date
                                TextView tempSpace = new TextView(this);
                                // this is basically just a space
                                tempSpace.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                                tempSpace.setText(" ");
                                contentLayout.addView(tempSpace);
                                dateLabels[x].setText(clr.getMonthText(this, (long) mSec) + " " + clr.getDayOfMonthText(this, (long) mSec));
                                barCount2++;
                                barLayouts2[barCount2].addView(dateLabels[x]);
                                barLayouts2[barCount2].addView(barLayouts[x]);
                                contentLayout.addView(barLayouts2[barCount2]);
                                tempDay1 = tempDay2;
                                tempDayYear1 = tempDayYear2;
                            }

                        }
                    }
                }
                // want to have a space under the entire list so you can see contents look like you can actually scroll a bit more
                int barWidth = (int) (50 * scale);
                TextView tempText = new TextView(this);
                tempText.setHeight(barWidth);
                contentLayout.addView(tempText);
                updateNoteCounts();
                if (dayCount > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    attendanceLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    attendanceLayout.setVisibility(View.GONE);

                    // there are notes, but none in the selected range
                    if (parentNoteList.size() > 0) {
                        // show the message to clarify that there are no records in this date range
                        emptyText.setText(getString(R.string.noRecordsForRange));
                    }

                }

            }
        }

    }

    /**
     * Opens the add/edit note dialog. index is only read when isNew is false, and then indexes the
     * student's notes or parentNoteList.
     */
    public void showNoteDialog(boolean isNew, boolean isStudentNote, int index) {

        Dialog dialog1;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.save_score_layout, null);
        layout.setPadding(padding2 * 2, padding2, padding2 * 2, padding2);
        dateText = layout.findViewById(R.id.saveScoreDate);
        // A new note defaults to the current time; an edited note reloads its stored date below.
        calendar = Calendar.getInstance();
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        MaterialButtonToggleGroup theToggleGroup = layout.findViewById(R.id.signStar);
        theToggleGroup.setSelectionRequired(true);
        // Selection is required and starts on the star button, so a new student note is "P" unless
        // changed.
        theToggleGroup.check(R.id.starButton);
        MaterialButton termsButton = layout.findViewById(R.id.termsButton1);
        MaterialButton categoryButton = layout.findViewById(R.id.categoryButton1);

        // only allow the positive/negative/star drop down button to show if the item is a new daily note to a student.
        if ((!isNew) || (!isStudentNote)) {
            theToggleGroup.setVisibility(View.GONE);
            termsButton.setVisibility(View.GONE);
            categoryButton.setVisibility(View.GONE);
        }

        if (!isNew) {
            if (isStudentNote) {
                calendar.setTimeInMillis((long) ((Double.parseDouble(globals.studentNotesList.get(reportIndex).notes.get(index).get(1)) * 1000.0)));
            } else {
                calendar.setTimeInMillis((long) (Double.parseDouble((String) ((List) parentNoteList.get(index)).get(1)) * 1000.0));
            }
        }

        DateFormat df = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        String dateForButton = df.format(new Date(calendar.getTimeInMillis()));
        dateText.setText(dateForButton);
        EditText noteET = layout.findViewById(R.id.explainEditText);
        noteET.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        if (!isNew) {
            if (isStudentNote) {
                noteET.setText(globals.studentNotesList.get(reportIndex).notes.get(index).get(2));
            } else {
                noteET.setText((String) ((List) parentNoteList.get(index)).get(2));
            }
        }
        noteET.setMaxLines(4);
        noteET.setSingleLine(false);
        noteET.requestFocus();

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking preset terms forces the positive type.
                theToggleGroup.check(R.id.starButton);
                showTermMenu(termsButton, noteET);
            }
        });

        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a category forces the negative type.
                theToggleGroup.check(R.id.signNegative);
                showCategoryMenu(categoryButton, noteET);
            }
        });

        builder.setView(layout);

        // The dialog can be closed only through its buttons, so one of the two keyboard-hiding
        // handlers always runs.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String typ = "";
                if (termsButton.getVisibility() == View.VISIBLE) {
                    // the type can only be selected when creating a daily note to a student
                    String type;
                    if (theToggleGroup.getCheckedButtonId() == R.id.starButton) {
                        type = "P";
                    } else if (theToggleGroup.getCheckedButtonId() == R.id.signNegative) {
                        type = "N";
                    } else {
                        type = "";
                    }
                    typ = type;
                } else {
                    // the type options were not present so leave the type blank
                    typ = "";
                }
                if (isNew) {
                    if (isStudentNote) {
                        // it is creating a new student note
                        DatabaseReference mDatabaseReference = database.getReference("users/" + auth.getUid() + "/classInfo/"
                                + globals.classList.get(globals.settings.classIndex).id + "/studentNotes/"
                                + globals.studentList.get(studentIndex).id);
                        // push() generates a unique child key on the client, so the same key is
                        // used for the database node and the local entry.
                        String oID = mDatabaseReference.push().getKey();
                        // The date is stored as seconds with a fraction, e.g. 1234 ms becomes
                        // "1.234". Each field is a separate write.
                        mDatabaseReference.child(oID + "/date").setValue("" + (calendar.getTimeInMillis() / 1000.0));
                        mDatabaseReference.child(oID + "/note").setValue(noteET.getText().toString());
                        mDatabaseReference.child(oID + "/type").setValue(typ);
                        // Local entry layout [key, date, note, type] matches the indices read by
                        // rebuildNoteList.
                        List te8 = new ArrayList();
                        te8.add(oID);
                        te8.add("" + (calendar.getTimeInMillis() / 1000.0));
                        te8.add(noteET.getText().toString());
                        te8.add(typ);
                        if (reportIndex >= 0) {
                            globals.studentNotesList.get(reportIndex).notes.add(te8);
                            // Keeps the list sorted by its date field after the add, which
                            // rebuildNoteList relies on to group notes by day.
                            globals.studentNotesList.get(reportIndex).notes.sort(Comparator.comparingDouble(x -> Double.parseDouble(x.get(1))));
                        } else {
                            // this student does not have any notes so need to add a new studentNotes object for the student and then add the note
                            String sId = "";
                            sId = globals.studentList.get(studentIndex).id;
                            StudentNotes n = new StudentNotes(sId);
                            n.notes.add(te8);
                            globals.studentNotesList.add(n);
                            // Points reportIndex at the new entry so the rebuild below shows the
                            // note.
                            reportIndex = globals.studentNotesList.size() - 1;

                        }

                    } else {
                        // it is creating a new parent note
                        DatabaseReference mDatabaseReference = database.getReference("users/" + auth.getUid() + "/classInfo/"
                                + globals.classList.get(globals.settings.classIndex).id + "/parentNotes/"
                                + globals.studentList.get(studentIndex).id);
                        String oID = mDatabaseReference.push().getKey();
                        mDatabaseReference.child(oID + "/date").setValue("" + (calendar.getTimeInMillis() / 1000.0));
                        mDatabaseReference.child(oID + "/note").setValue(noteET.getText().toString());
                        ArrayList newList = new ArrayList();
                        newList.add(oID);
                        newList.add("" + (calendar.getTimeInMillis() / 1000.0));
                        newList.add(noteET.getText().toString());
                        parentNoteList.add(newList);
                        // Keeps parent notes in order of their date for day grouping.
                        parentNoteList.sort(Comparator.comparingDouble(x -> Double.parseDouble(x.get(1))));
                    }

                } else {
                    if (isStudentNote) {
                        // editing an existing note for a student of the class
                        DatabaseReference stuRef = database.getReference("users/" + auth.getUid() + "/classInfo/"
                                + globals.classList.get(globals.settings.classIndex).id + "/studentNotes/"
                                + globals.studentNotesList.get(reportIndex).studentId + "/"
                                + globals.studentNotesList.get(reportIndex).notes.get(index).get(0));
                        stuRef.child("note").setValue(noteET.getText().toString());
                        stuRef.child("date").setValue("" + (calendar.getTimeInMillis() / 1000.0));
                        // An edit updates only the date and text; the stored type is left
                        // unchanged.
                        globals.studentNotesList.get(reportIndex).notes.get(index).set(1, "" + (calendar.getTimeInMillis() / 1000.0));
                        globals.studentNotesList.get(reportIndex).notes.get(index).set(2, noteET.getText().toString());

                    } else {
                        // editing an existing parent note for a student of the class
                        DatabaseReference stuRef = database.getReference("users/" + auth.getUid() + "/classInfo/"
                                + globals.classList.get(globals.settings.classIndex).id + "/parentNotes/"
                                + globals.studentList.get(studentIndex).id + "/"
                                + (String) ((List) parentNoteList.get(index)).get(0));
                        stuRef.child("note").setValue(noteET.getText().toString());
                        stuRef.child("date").setValue("" + (calendar.getTimeInMillis() / 1000.0));
                        ((List) parentNoteList.get(index)).set(1, "" + (calendar.getTimeInMillis() / 1000.0));
                        ((List) parentNoteList.get(index)).set(2, noteET.getText().toString());
                        parentNoteList.sort(Comparator.comparingDouble(x -> Double.parseDouble(x.get(1))));
                    }

                }
                // The views are rebuilt from the local lists just updated, without reading back
                // from Firebase.
                rebuildNoteList();
                showSectionSummary();
                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(noteET.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(noteET.getWindowToken(), 0);
            }
        });

        dialog1 = builder.create();
        // Resizes the dialog so the multi-line note field stays visible above the soft keyboard.
        dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog1.show();
    }

    /**
     * Counts the selected student's scores in each grade band within the date range, then redraws
     * the legend bars.
     */
    public void updateScoreSummary() {

        int bandCount = 0;
        for (int i = 0; i < 5; i++) {
            counts[i] = 0;
        }
        for (int g = 0; g < globals.assignmentList.size(); g++) {
            // only count scores in the selected date range
            if (periodFilter.equals("All") || (globals.assignmentList.get(g).date >= rangeStart) && (globals.assignmentList.get(g).date <= rangeEnd)) {

                GradeCalculator calc;
                calc = new GradeCalculator();
                // Only the first score entry whose first field matches the student's id is used;
                // its second field is the score text.
                List sList = globals.assignmentList.get(g).scores.stream().filter(xx -> xx.get(0).equals(globals.studentList.get(studentIndex).id)).collect(Collectors.toList());
                String scoreString = "";
                if (sList.size() > 0) {
                    scoreString = (String) ((List) sList.get(0)).get(1);
                }
                // A blank score or EXEMPT is left out of every band.
                if ((!scoreString.equals("")) && (!scoreString.equals("EXEMPT"))) {
                    if ((scoreString.equals("MISSING")) || (scoreString.equals("ABSENT"))) {
                        // missing and absent scores are counted in the last band
                        counts[GlobalVar.gradePoints.size()]++;
                    } else {
                        // this value has a score so you can count how many are in each band.
                        double percentage = calc.getScorePercent(scoreString, (int) globals.assignmentList.get(g).maxPoints);
                        bandCount = calc.findBandIndex(percentage);
                        counts[bandCount]++;
                    }
                }

            }
        }

        int barHeight2 = (int) (45 * scale);
        // we need to remove all the views in the layout because we are going to add a new row of bars of scores for each band
        legendLayout.removeAllViews();
        // this is to create the bars in order to make the bar graph of scores
        TextView[] colorBars = new TextView[5];
        // gradeBands may hold at most four entries, since colorBars has five slots and only
        // counts[0..4] are reset. Bars are added from the missing/absent band down to band 0, so
        // the highest band appears last.
        for (int x = GlobalVar.gradePoints.size(); x >= 0; x--) {
            colorBars[x] = new TextView(this);
            colorBars[x].setPadding(padding2, 0, padding2, 0);
            colorBars[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            colorBars[x].setGravity(Gravity.CENTER);
            colorBars[x].setHeight(barHeight2);
            colorBars[x].setBackgroundResource(R.drawable.roundedbutton);
            colorBars[x].setTextColor(Color.WHITE);
            // set the background color for the bar based on the stored grade settings
            if (x < GlobalVar.gradePoints.size()) {
                // Band colors are stored as hex without '#'. Color.parseColor throws on a
                // malformed value. MULTIPLY tints the rounded background.
                colorBars[x].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.gradePoints.get(x).color), PorterDuff.Mode.MULTIPLY);
            } else {
                colorBars[x].getBackground().setColorFilter(ColorHelper.getColor(this, R.color.ipsGrey), PorterDuff.Mode.MULTIPLY);
            }
            // set the text showing the range and the number of scores in that band
            if (x == 0) {
                // With band percents 90, 80, 70 the labels read ">=90%", "90-80%", "80-70%" and
                // "<70%". The last bar also holds the MISSING and ABSENT counts.
                colorBars[x].setText("  >=" + GlobalVar.gradePoints.get(0).points.intValue() + "%  \n" + counts[x]);
            } else if (x == GlobalVar.gradePoints.size()) {
                colorBars[x].setText("   <" + GlobalVar.gradePoints.get(GlobalVar.gradePoints.size() - 1).points.intValue() + "%   \n" + counts[x]);
            } else {
                colorBars[x].setText("  " + GlobalVar.gradePoints.get(x - 1).points.intValue() + "-" + GlobalVar.gradePoints.get(x).points.intValue() + "%  \n" + counts[x]);
            }
            // add the text view to the linear layout
            legendLayout.addView(colorBars[x]);
        }
    }

    public boolean gmailEnabled;
    public boolean hasAttendance;
    public double[] scores = new double[maxCategories / 4];

    // Choose the recipient of the exported report
    public void chooseEmailRecipient() {

        int i = 0;

        // Both passes must test the same four fields in the same order, or the options array is
        // sized wrongly and either overflows or keeps null slots.
        if (!GlobalVar.studentList.get(studentIndex).phone.equals("")) {
            i = i + 1;
        }
        if (!GlobalVar.studentList.get(studentIndex).parent1Phone1.equals("")) {
            i = i + 1;
        }
        if (!GlobalVar.studentList.get(studentIndex).parent2Phone1.equals("")) {
            i = i + 1;
        }
        if (!studentIds[studentIndex].equals("")) {
            i = i + 1;
        }

        // Sized from the count above, so it holds exactly the non-empty recipients.
        String[] options = new String[i];

        int index = 0;
        if (!GlobalVar.studentList.get(studentIndex).phone.equals("")) {
            options[index] = GlobalVar.studentList.get(studentIndex).firstName + " " + GlobalVar.studentList.get(studentIndex).lastName;
            index = index + 1;
        }

        if (!GlobalVar.studentList.get(studentIndex).parent1Phone1.equals("")) {
            options[index] = getString(R.string.title_parent) + " 1";
            index = index + 1;
        }

        if (!GlobalVar.studentList.get(studentIndex).parent2Phone1.equals("")) {
            options[index] = getString(R.string.title_parent) + " 2";
            index = index + 1;
        }

        if (!studentIds[studentIndex].equals("")) {
            options[index] = getString(R.string.section_student_id);
            index = index + 1;
        }

        if (index > 0) {

            // Select which recipient to send the report to
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.menu_export2));
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The tapped entry is matched by its label text, so each label here must be
                    // built exactly as when the options were filled.
                    if (options[which].equals(GlobalVar.studentList.get(studentIndex).firstName + " " + GlobalVar.studentList.get(studentIndex).lastName)) {
                        sharePdfViaWhatsApp(GlobalVar.studentList.get(studentIndex).phone);
                    }
                    if (options[which].equals(getString(R.string.title_parent) + " 1")) {
                        sharePdfViaWhatsApp(GlobalVar.studentList.get(studentIndex).parent1Phone1);
                    }

                    if (options[which].equals(getString(R.string.title_parent) + " 2")) {
                        sharePdfViaWhatsApp(GlobalVar.studentList.get(studentIndex).parent2Phone1);
                    }

                    if (options[which].equals(getString(R.string.section_student_id))) {
                        sharePdfViaWhatsApp(studentIds[studentIndex]);
                    }

                }
            });
            builder.create().show();
        }
        else {
            // With no stored number the share still runs, with an empty recipient.
            sharePdfViaWhatsApp("");
        }

    }

    // Count the student's attendance codes in the selected period and show them as a legend
    public void countAttendanceCodes() {

        // counts must have at least as many slots as there are attendance codes.
        for (int i=0; i<GlobalVar.attendanceCodes.size(); i++) {
            counts[i] = 0;
        }

        long period_time;

        for (int i=0; i<GlobalVar.attendanceList.size(); i++){

            period_time = 0;

            // Check the record date against the selected period
            if (periodFilter.equals("All")) {

                period_time = 1;
            }
            else {
                // Both range ends are inclusive.
                if ((GlobalVar.attendanceList.get(i).date >= rangeStart) && (GlobalVar.attendanceList.get(i).date <= rangeEnd)) {
                    period_time = 1;
                }
            }

            if (period_time == 1) {

                // IDs stored in column 0
                List<List<String>> studentAttendance = GlobalVar.attendanceList.get(i).data.stream().filter(e -> e.get(0).equals(GlobalVar.studentList.get(studentIndex).id)).collect(Collectors.toList());

                int num_records = studentAttendance.size();
                String attendance_code = "";

                if (num_records > 0) {
                    // Attendance code stored in column 1
                    attendance_code = studentAttendance.get(0).get(1);
                }

                for (int k=0; k<GlobalVar.attendanceCodes.size(); k++) {
                    if (attendance_code.equals(GlobalVar.attendanceCodes.get(k).code)) {
                        counts[k] = counts[k] + 1;
                    }
                }
            }
        }

        // Remove child views
        legendLayout.removeAllViews();

        for (int k=0; k<GlobalVar.attendanceCodes.size(); k++) {
            // Only codes the student actually has appear, each followed by a spacer view.
            if (counts[k] > 0) {

                TextView legendText = new TextView(this);

                legendText.setText(GlobalVar.attendanceCodes.get(k).code + " " + counts[k]);

                // Set padding
                legendText.setPadding(padding2, padding2/2, padding2, padding2/2);

                // Background color of the attendance code
                legendText.setBackgroundColor(Color.parseColor("#" + GlobalVar.attendanceCodes.get(k).color));

                legendText.setTextColor(Color.WHITE);

                legendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                TextView spaceText = new TextView(this);

                spaceText.setText("  ");

                spaceText.setTextColor(Color.rgb(80, 80, 80));
                spaceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                legendLayout.addView(legendText);
                legendLayout.addView(spaceText);

            }

        }

    }

    public void calculateCategoryScores() {

        GradeCalculator calculator = new GradeCalculator();

        long date_start;
        // The open-ended range ends 8,424,000,000 ms (97.5 days) after now.
        long date_end = System.currentTimeMillis() + 8424000000L;

        if (periodFilter.equals("All")) {
            date_start = 1688184060000L;
        }
        else {
            date_start = rangeStart;
            date_end = rangeEnd;
        }

        // Pairs of awarded and possible points per category
        float[] awarded = calculator.getCategoryTotals(studentIndex, date_start, date_end);

        // The totals come as pairs: index 2i is awarded and 2i+1 is possible. With the result
        // arrays sized maxCategories / 4, at most 50 categories fit.
        for (int i = 0; i < awarded.length / 2; i++) {
            if (awarded[i*2 + 1] == 0) {
                // No possible points in this category
                scores[i] = -1;
                averages[i] = -1;
                scoreTexts[i] = "";
            } else {
                if (GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled) {
                    // The band is chosen from the percentage, e.g. 45 of 50 gives 90.
                    String bandLabel = calculator.getBandLabel(100*(awarded[i * 2])/(awarded[i * 2 + 1]));
                    scores[i] = awarded[i * 2];
                    averages[i] = awarded[i * 2 + 1];
                    scoreTexts[i] = bandLabel + " (" + formatDouble(100*(awarded[i*2])/(awarded[i*2+1])) + "%)";
                }
                else {
                    scores[i] = awarded[i * 2];
                    averages[i] = awarded[i * 2 + 1];
                    scoreTexts[i] = formatFloat(100 * (awarded[i * 2]) / (awarded[i * 2 + 1])) + "%";
                }
            }
        }
    }

    public void initGmailService() {

        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);

        // Gmail stays off unless an account is signed in and has granted the send scope.
        if (signedInAccount != null && GoogleSignIn.hasPermissions(signedInAccount, new Scope("https://www.googleapis.com/auth/gmail.send"))) {

            // Get email
            reportTitle = signedInAccount.getEmail();

            // Initialize the Gmail service
            credential.setSelectedAccountName(signedInAccount.getEmail());

            gmailService = new Gmail.Builder(
                    httpTransport,
                    jsonFactory,
                    credential
            ).setApplicationName(getString(R.string.app_name2)).setRootUrl(GlobalVar.googleRootUrl(Gmail.DEFAULT_ROOT_URL)).build();

            gmailEnabled = true;

        } else {
            gmailEnabled = false;
        }
    }

    public boolean canExport() {

        // Checks run in order and the first match allows export.
        if (globals.hasExtendedSubscription()) {

            return true;
        }
        else if (globals.isPremium() && GlobalVar.settings.classIndex < 10) {
            return true;
        }
        else if ((GlobalVar.daysLeft >= 0) && (GlobalVar.settings.classIndex == 0)) {

            return true;
        }
        else if (globals.hasUnlimitedAccess()){

            return true;
        }
        else {
            return false;
        }

    }

    public void checkGoogleDocsInstalled() {

        // Both flags are reset first so a stale true from an earlier check is not kept.
        needsRefresh = false;
        docsInstalled = false;
        try {
            // Throws NameNotFoundException when the package is absent or not visible to this app.
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);

            // If we get here, the package exists
            docsInstalled = true;

        } catch (PackageManager.NameNotFoundException e) {
            // Package does not exist or the name is unavailable for some reason
        }

    }

    public void updateNoteCounts() {

        String number;
        int posCount = 0;
        int negCount = 0;
        double timestamp;
        double cal_timestamp;

        // A negative report index leaves both counts at 0.
        if (reportIndex >= 0) {
            long period_time;
            for (int i = 0; i < GlobalVar.studentNotesList.get(reportIndex).notes.size(); i++) {

                // Column 1 holds seconds, scaled to milliseconds to compare with the range.
                // parseDouble throws NumberFormatException on a non-numeric value.
                cal_timestamp = Double.parseDouble(GlobalVar.studentNotesList.get(reportIndex).notes.get(i).get(1));
                timestamp = cal_timestamp * 1000;

                period_time = 0;

                // Check the note date against the selected period
                if (periodFilter.equals("All")) {
                    period_time = 1;
                } else {
                    if ((timestamp >= rangeStart) && (timestamp <= rangeEnd)) {
                        period_time = 1;
                    }
                }
                if (period_time == 1) {
                    // Column 3 marks a note "P" or "N". Any other value is counted in neither.
                    if (GlobalVar.studentNotesList.get(reportIndex).notes.get(i).get(3).equals("P")) {
                        posCount = posCount + 1;
                    }

                    if (GlobalVar.studentNotesList.get(reportIndex).notes.get(i).get(3).equals("N")) {
                        negCount = negCount + 1;
                    }
                }
            }
        }

        number = "" + posCount;

        // The positive count goes into positiveCountView.
        positiveCountView.setText(number);

        number = "" + negCount;

        negativeCountView.setText(number);

    }

    public void exportReport(final String action) {

        // Setup file name
        final String pdfFilename = GlobalVar.studentList.get(studentIndex).firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + GlobalVar.studentList.get(studentIndex).lastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + GlobalVar.studentList.get(studentIndex).studentId.replaceAll("[\\\\/?:\"*><|]", "-");
        final String className = GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");
        final File pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + pdfFilename + "_" + className + "_Progress_Report.pdf");

        // An older export is removed so the new PDF replaces it.
        if (pdfFile.exists()) {
            pdfFile.delete();
        }

        String header = "<body style='margin:20;'><BR>" + styleSheet();
        buildReport(studentIndex);
        String reportHtml = header + html;

        // Create the WebView and load the HTML content
        pdfWebView = new WebView(this);
        // The WebView is never attached to a window, so it gets a fixed 1000 x 1400 page size by
        // hand.
        pdfWebView.layout(0, 0, 1000, 1400);

        pdfWebView.getSettings().setLoadWithOverviewMode(true);
        pdfWebView.getSettings().setUseWideViewPort(true);
        pdfWebView.loadDataWithBaseURL("http://www.teacheraidepro.com", reportHtml, "text/html", "utf-8", null);

        // Set the PictureListener to know when the page is fully loaded
        pdfWebView.setPictureListener(new WebView.PictureListener() {
            // Ensures the content is shrunk only once, even though the listener fires for every
            // redraw.
            private boolean scaled = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {

                // Pictures arrive while loading too. Export waits for full progress and a non-zero
                // height.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Scale down content taller than 1400 pixels once
                    if (view.getContentHeight() > 1400 && !scaled) {
                        // Scales the content to fit one page, e.g. height 2800 gives 1400*100/2800
                        // - 1 = 49, an initial scale of 49%.
                        int scale = (int) ((((double) (1400 * 100) / view.getContentHeight()) - 1));
                        view.setInitialScale(scale);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        scaled = true;
                        // Returns to wait for the redraw at the new scale before exporting.
                        return;
                    }

                    // Removed before exporting so further redraws do not create the PDF again.
                    view.setPictureListener(null);

                    // Page is fully loaded, generate PDF now
                    try {
                        PdfExporter.writeWebViewToPdf(ProgressReport.this, pdfWebView, ProgressReport.this.getExternalFilesDir(null), "/PDF/ProgressReports/" + pdfFilename + "_" + className + "_Progress_Report.pdf", false,
                                new PdfExporter.PdfExportCallback() {
                                    @Override
                                    public void onSuccess(String pdfFilePath) {
                                        // The authority must match the FileProvider declared for
                                        // this app, or getUriForFile throws
                                        // IllegalArgumentException.
                                        Uri apkURI = FileProvider.getUriForFile(ProgressReport.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
                                        // "view" opens the file, "email" mails it, and any other
                                        // action asks for a recipient first.
                                        if (action.equals("view")) {
                                            // Open PDF file
                                            checkGoogleDocsInstalled();
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(apkURI, "application/pdf");
                                            if (docsInstalled) {
                                                intent.setPackage("com.google.android.apps.docs");
                                            }
                                            // Without this grant the viewer cannot read the
                                            // content URI.
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException ex) {
                                                showPdfViewerDialog();
                                            }
                                        }
                                        else if (action.equals("email")) {
                                            shareReport(apkURI);
                                        }
                                        else {
                                            chooseEmailRecipient();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                });
                    } catch (ActivityNotFoundException ex) {
                        // Handle PDF viewer not found
                        showPdfViewerDialog();
                    }
                }
            }
        });
    }

    public MaterialButtonToggleGroup modeToggleGroup;
    public boolean reportOpen;
    public LinearLayout contentRow;
    public int[] attendanceCounts;
    public TextView subtitleView;
    public boolean firstNameFirst;
    public int maxEntries = 200;
    public int prefsMode = 0;
    /**
     * Sized by maxStudents, declared above, because field initialisers run in declaration order.
     */
    public TextView[] studentButtons = new TextView[maxStudents];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate so that it applies to the window from the
        // start.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        hasData = globals.isPremium();
        darkTheme = GlobalVar.settings.darkMode;
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();

        // One counter per attendance code, in the order of GlobalVar.attendanceCodes.
        attendanceCounts = new int[GlobalVar.attendanceCodes.size()];

        // getApplicationInfo throws NameNotFoundException when the package is absent, so each flag
        // records only whether that package is installed.
        try {
            getPackageManager().getApplicationInfo("com.whatsapp", 0);
            whatsAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            whatsAppInstalled = false;
        }

        // Same check for a second package; the two flags are independent.
        try {
            getPackageManager().getApplicationInfo("com.whatsapp.w4b", 0);
            whatsAppBusinessInstalled = true;

        } catch (PackageManager.NameNotFoundException e) {
            whatsAppBusinessInstalled = false;
        }

        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_undim);
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_dim);

        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        // The launching intent must carry extras, and deviceType must be present, because it is
        // dereferenced below without a null check.
        Bundle gotBasket = getIntent().getExtras();
        scale = gotBasket.getFloat("scale");

        deviceType = gotBasket.getString("deviceType");
        market = gotBasket.getString("market");
        hasReportData = gotBasket.getBoolean("isClassView");

        currentFilter = gotBasket.getString("studentString");
        // A recreated activity takes the mode and student from saved state instead of the intent.
        // The saved key is "currentStudentInt", not the intent's "currentStudent".
        if (savedInstanceState != null) {
            reportType = savedInstanceState.getString("mode");
            studentIndex = savedInstanceState.getInt("currentStudentInt");
            Log.e("TAPRO33", "load saved: " + reportType);
        } else {
            reportType = gotBasket.getString("mode");
            studentIndex = gotBasket.getInt("currentStudent");
            Log.e("TAPRO33", "load new: " + reportType);

        }

        includeAttendance = prefs.getBoolean("reportIncludeAttendance", true);
        // Only student notes default to off.
        includeAssignments = prefs.getBoolean("reportIncludeAssignments", true);
        includeDescription = prefs.getBoolean("reportIncludeDescription", true);
        includeStudentNotes = prefs.getBoolean("reportIncludeStudentNotes", false);
        includeCharts = prefs.getBoolean("reportIncludeCharts", true);

        includeAttendanceLegend = prefs.getBoolean("reportIncludeAttendanceLegend", false);
        includeHeader = prefs.getBoolean("reportIncludeHeader", false);
        showAttendancePercent = prefs.getBoolean("showAttendancePercent", false);
        attendancePercentSymbol = prefs.getString("attendancePercentSymbol", "P");

        periodFilter = prefs.getString("dateRangeString", "All");

        firstNameFirst = GlobalVar.settings.showFirstNameFirst;
        colorCodes = prefs.getBoolean("useColor", true);

        // Only the two tablet device types may rotate; every other device is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        calendar2 = Calendar.getInstance();

        // Base spacing unit in pixels, e.g. 10 px at scale 2.0. All paddings below are multiples
        // of it.
        padding2 = (int) (5 * scale);
        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(Locale.getDefault());
        decimalSeparator = "" + sym.getDecimalSeparator();

        // The locale's decimal separator is the default; a stored "dseparator" preference
        // overrides it.
        decimalSeparator = prefs.getString("dseparator", decimalSeparator);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth2 = size.x;
        cellSpacing = size.y;
        // Pixel sizes divided by scale give density-independent values; 1080 px at scale 2.625
        // gives 411. The 650, 720 and 950 thresholds below compare against these scaled widths.
        // cellSpacing holds the raw display height and itemSpacing its scaled value.
        screenWidth = (int) (screenWidth2 / scale);
        itemSpacing = (int) (cellSpacing / scale);
        setContentView(2131492894);
        emailSection = findViewById(R.id.layout_email_section);
        emailSection.setOrientation(LinearLayout.VERTICAL);
        emailSection.setGravity(Gravity.CENTER_HORIZONTAL);
        emailSection.setBackgroundColor(ContextCompat.getColor(this, 2131099747));
        emailSection.setClipToPadding(false);

        bottomNav = findViewById(R.id.nav_buttomNav);
        bottomNav.setBackgroundColor(ContextCompat.getColor(this, 2131099759));
        bottomNav.setElevation(60);
        bottomNav.inflateMenu(2131623948);

        // The listener uses addFab, assignmentSortToggle and filterToggleGroup, which are assigned
        // further down. They must exist before the first selection arrives.
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_assignments) {
                    addFab.hide();
                    reportType = "Assignments";
                    // The sort toggle only appears for classes that use categories, because
                    // sorting by category means nothing otherwise.
                    if (GlobalVar.classList.get(GlobalVar.settings.classIndex).categoryEnabled)
                        assignmentSortToggle.setVisibility(View.VISIBLE);
                    else
                        assignmentSortToggle.setVisibility(View.GONE);

                    filterToggleGroup.setVisibility(View.GONE);
                    refreshReport2();
                } else if (itemId == R.id.menu_attendance) {
                    addFab.hide();
                    reportType = "Attendance";
                    assignmentSortToggle.setVisibility(View.GONE);
                    filterToggleGroup.setVisibility(View.GONE);
                    refreshReport2();
                } else if (itemId == R.id.menu_notes) {
                    addFab.show();
                    reportType = "Notes";
                    assignmentSortToggle.setVisibility(View.GONE);
                    filterToggleGroup.setVisibility(View.VISIBLE);
                    refreshReport2();
                }
                return true;
            }
        });

        // studentIds and studentLabels have 200 slots, so this loop requires no more than 200
        // students.
        for (int c = 0; c < GlobalVar.studentList.size(); c++) {
            studentLabels[c] = "";
            studentIds[c] = "";
            for (int a = 0; a < GlobalVar.advisorList.size(); a++) {
                // No break follows a match, so when several contacts share a contactKey the last
                // one wins. Students with no matching contact keep the empty strings set above.
                if (GlobalVar.studentList.get(c).advisor.equals(GlobalVar.advisorList.get(a).name)) {
                    studentLabels[c] = GlobalVar.advisorList.get(a).email;
                    studentIds[c] = GlobalVar.advisorList.get(a).phone;
                }
            }
        }

        final Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099747));

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setElevation(10);

        // The toolbar takes the status bar inset as its top margin. This keeps it clear of
        // the system bar once edge-to-edge drawing is enabled.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (toolbarView, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());

            Log.e("TAP4", "" + insets.top);
            Log.e("TAP4", "" + windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);

            // Apply the margin to this specific view
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbarView.getLayoutParams();
            mlp.topMargin = insets.top;
            toolbarView.setLayoutParams(mlp);

            // Returning CONSUMED stops these insets from being passed on to the toolbar's
            // children.
            return WindowInsetsCompat.CONSUMED;
        });

        emailSection.addView(toolbar);

        contentRow = new LinearLayout(this);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        emailSection.addView(contentRow);

        LinearLayout dashboardContainer = new LinearLayout(this);
        dashboardContainer.setOrientation(LinearLayout.VERTICAL);
        dashboardContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        dashboardContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // ------------------ Title Bar
        LinearLayout titleBarContainer = new LinearLayout(this);
        titleBarContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleBarContainer.setBackgroundColor(ContextCompat.getColor(this, 2131099755));

        studentNameView = new TextView(this);

        studentNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        studentNameView.setWidth((int) (screenWidth2 / 2));
        studentNameView.setMaxLines(2);
        studentNameView.setPadding(padding2*2, padding2*2, padding2, padding2);
        studentNameView.setTextColor(ContextCompat.getColor(this, 2131099760));
        studentNameView.setBackgroundResource(selectableBackground.resourceId);

        // Tapping the name to switch students is only offered when the activity was opened from
        // the class view.
        if (hasReportData) {
            studentNameView.setClickable(true);
            studentNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStudentList(studentNameView);
                }
            });

        }

        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        classNameView.setWidth((int) (screenWidth2 / 2));
        classNameView.setMaxLines(2);
        classNameView.setPadding(padding2*2, padding2*2, padding2, padding2);

        modeToggleGroup = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
        modeToggleGroup.setGravity(Gravity.CENTER);

        modeToggleGroup.setSingleSelection(true);
        modeToggleGroup.setSelectionRequired(true);

        MaterialButton btn1 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        btn1.setText(getString(2131886214));
        btn1.setId(1);

        MaterialButton btn2 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        btn2.setText(getString(2131886195));
        btn2.setId(2);
        MaterialButton btn3 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        btn3.setText(getString(2131886983));
        btn3.setId(3);

        modeToggleGroup.addView(btn1);
        modeToggleGroup.addView(btn2);
        modeToggleGroup.addView(btn3);

        // Button ids 1 to 3 map to Attendance, Assignments and Notes. These ids are only compared
        // inside this group's listener, so the other groups reuse 1 and 2 for their own buttons.
        modeToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if (checkedId == 1) {
                        addFab.hide();
                        reportType = "Attendance";
                        filterToggleGroup.setVisibility(View.GONE);
                        assignmentSortToggle.setVisibility(View.GONE);
                        refreshReport2();
                    }
                    if (checkedId == 2) {
                        addFab.hide();
                        reportType = "Assignments";
                        filterToggleGroup.setVisibility(View.GONE);
                        if (GlobalVar.classList.get(GlobalVar.settings.classIndex).categoryEnabled)
                            assignmentSortToggle.setVisibility(View.VISIBLE);
                        else
                            assignmentSortToggle.setVisibility(View.GONE);

                        refreshReport2();
                    }
                    if (checkedId == 3) {
                        addFab.show();
                        reportType = "Notes";
                        assignmentSortToggle.setVisibility(View.GONE);
                        filterToggleGroup.setVisibility(View.VISIBLE);

                        refreshReport2();
                    }

                }
            }
        });

        filterToggleGroup = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
        filterToggleGroup.setGravity(Gravity.CENTER);
        filterToggleGroup.setSingleSelection(true);
        filterToggleGroup.setSelectionRequired(true);

        MaterialButton btn4 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        btn4.setText(getString(2131887369));
        btn4.setId(1);

        MaterialButton btn5 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        btn5.setText(getString(2131886685));
        btn5.setId(2);

        filterToggleGroup.addView(btn4);
        filterToggleGroup.addView(btn5);

        // With single, required selection exactly one filter is always checked. Id 1 rebuilds the
        // note list with its summary, and id 2 loads parent notes.
        filterToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if (checkedId == 1) {
                        showSectionSummary();
                        rebuildNoteList();
                    }
                    if (checkedId == 2) {
                        loadParentNotes();
                    }
                }
            }
        });

        assignmentSortToggle = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
        assignmentSortToggle.setGravity(Gravity.CENTER);
        assignmentSortToggle.setSingleSelection(true);
        assignmentSortToggle.setSelectionRequired(true);

        MaterialButton btn6 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        btn6.setText(getString(2131886421));
        btn6.setId(1);

        MaterialButton btn7 = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        btn7.setText(getString(2131886303));
        btn7.setId(2);

        assignmentSortToggle.addView(btn6);
        assignmentSortToggle.addView(btn7);

        assignmentSortToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if (checkedId == 1) {
                        GlobalVar.settings.sortAssignmentOption = "date";
                        // Sorts the shared GlobalVar.assignmentList list in place, so the date order
                        // persists for every later reader of that list, not only this screen.
                        Collections.sort(GlobalVar.assignmentList, new Comparator<Assignment>() {
                            @Override
                            public int compare(Assignment o1, Assignment o2) {
                                return o1.date.compareTo(o2.date);
                            }
                        });
                        refreshChart();
                        refreshReport();
                    }
                    if (checkedId == 2) {
                        GlobalVar.settings.sortAssignmentOption = "category";
                        Collections.sort(GlobalVar.assignmentList, new Comparator<Assignment>() {
                            @Override
                            public int compare(Assignment o1, Assignment o2) {
                                return o1.date.compareTo(o2.date);
                            }
                        });

                        // Collections.sort is stable, so sorting by category after sorting by date
                        // leaves each category's assignments in date order. Removing the date sort
                        // just above would make the order inside a category depend on the list's
                        // previous state.
                        Collections.sort(GlobalVar.assignmentList, new Comparator<Assignment>() {
                            @Override
                            public int compare(Assignment o1, Assignment o2) {
                                return o1.category.compareTo(o2.category);
                            }
                        });
                        refreshChart();
                        refreshReport();
                    }
                }
            }
        });

        LinearLayout sublayout6 = new LinearLayout(this);

        sublayout6.setOrientation(LinearLayout.HORIZONTAL);
        sublayout6.setGravity(Gravity.CENTER);

        emptyText = new TextView(this);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        emptyText.setGravity(Gravity.CENTER);

        emptyText.setTextColor(ContextCompat.getColor(this, 2131099767));
        emptyText.setPadding(padding2 * 3, padding2 * 2, padding2, padding2);

        sublayout6.addView(emptyText);

        final LinearLayout dateLabelLayout = new LinearLayout(this);
        dateLabelLayout.setGravity(Gravity.CENTER);

        dateLabelLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLabelLayout.setPadding(padding2 * 2, padding2, padding2, padding2 * 2);

        TextView periodLabel = new TextView(this);
        periodLabel.setText(getString(2131886424) + ":");
        periodLabel.setTextColor(ContextCompat.getColor(this, 2131099768));
        periodLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        final int dateLabelWidth = (int) (200 * scale);
        dateLabel = new TextView(this);
        dateLabel.setText(getString(2131886130));
        dateLabel.setGravity(Gravity.CENTER);
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dateLabel.setWidth(dateLabelWidth);
        dateLabel.setHeight(padding2 * 10);
        dateLabel.setTextColor(Color.WHITE);
        dateLabel.setBackgroundResource(2131231034);
        dateLabel.setPadding(padding2 * 2, padding2, padding2 * 2, padding2);

        dateLabel.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        dateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRangePopup(dateLabel);
            }
        });

        dateLabelLayout.addView(dateLabel);

        // The label text set above is the default; each period branch below replaces it and sets
        // the matching range.
        if (periodFilter.equals("Today")) {
            dateLabel.setText(getString(2131887473));
            Calendar cal = Calendar.getInstance();
            int hrs = cal.get(Calendar.HOUR_OF_DAY) ;
            int min = cal.get(Calendar.MINUTE);
            // Only the hours and minutes already elapsed today are subtracted from now. At 14:25
            // that is 14*3,600,000 + 25*60,000 = 51,900,000 ms. The seconds of the current minute
            // stay in rangeStart.
            rangeStart = System.currentTimeMillis() - (hrs * 60*60*1000) - (min * 60 *1000);
            // 86400000 ms is one day, so the range covers 24 hours from rangeStart.
            rangeEnd = rangeStart + 86400000;
        }

        else if (periodFilter.equals("Week")) {
            dateLabel.setText(getString(2131887462));
            Calendar cal = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting it always lands on
            // the previous Saturday, keeping the current time of day. On a Wednesday (4) it goes
            // back four days; on a Sunday (1) it goes back one.
            cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK));
            rangeStart = cal.getTimeInMillis();
            // 7 * 86400000 = 604,800,000, which still fits in an int, so no long literal is needed
            // here.
            rangeEnd = rangeStart + (7 * 86400000);
        }

        else if (periodFilter.equals("Month")) {
            dateLabel.setText(getString(2131887461));
            Calendar cal = Calendar.getInstance();
            // Subtracting the day of the month lands on the last day of the previous month at the
            // current time of day. On the 15th it goes back 15 days.
            cal.add(Calendar.DATE, -cal.get(Calendar.DATE));
            rangeStart = cal.getTimeInMillis();
            // The L suffix keeps this in long arithmetic. 30 * 86400000 = 2,592,000,000 would
            // overflow an int.
            rangeEnd = rangeStart + (30 * 86400000L);
        }

        else if (periodFilter.equals("All")) {
            // "All" leaves rangeStart and rangeEnd at their initial 0L.
            dateLabel.setText(getString(2131886130));
        }

        else {
            // Any value other than the four named periods is treated as a custom range from stored
            // preferences. A missing key defaults to the current time, which gives a zero-length
            // range.
            rangeStart = prefs.getLong("reportStartDate", System.currentTimeMillis());
            rangeEnd = prefs.getLong("reportEndDate", System.currentTimeMillis());
            DateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
            String startDateString = formatter.format(new Date(rangeStart));
            String endDateString = formatter.format(new Date(rangeEnd));
            dateLabel.setText(startDateString + " - " + endDateString);
        }

        attendanceLayout = new LinearLayout(this);
        attendanceLayout.setOrientation(LinearLayout.VERTICAL);
        attendanceLayout.setPadding(padding2, 0, padding2, padding2);
        attendanceLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        attendanceLayout.setLayoutParams(params3);
        attendanceLayout.setBackgroundResource(2131231119);

        attendanceLayout.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
        attendanceLayout.setElevation(5);
        legendLayout = new LinearLayout(this);
        legendLayout.setOrientation(LinearLayout.HORIZONTAL);
        legendLayout.setGravity(Gravity.CENTER);
        legendLayout.setPadding(padding2, padding2, padding2, padding2);

        studentButtonsLayout = new LinearLayout(this);
        studentButtonsLayout.setOrientation(LinearLayout.VERTICAL);
        studentButtonsLayout.setPadding(padding2 * 2, padding2 * 2, padding2 * 2, padding2 );

        LinearLayout filtersContainer = new LinearLayout(this);
        filtersContainer.setBackgroundColor(ContextCompat.getColor(this, 2131099747));
        filtersContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        filtersContainer.setPadding(padding2 * 2, padding2 * 2, padding2 * 2, padding2);
        filtersContainer.setClipToPadding(false);

        ScrollView filterScroll = new ScrollView(this);

        filterScroll.setBackgroundResource(2131231019);
        filterScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        filterScroll.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
        filterScroll.addView(studentButtonsLayout);
        filterScroll.setElevation(5);
        filtersContainer.addView(filterScroll);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        contentLayout.setClipToPadding(false);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        contentLayout.setLayoutParams(params4);
        contentLayout.setPadding(padding2 * 2, padding2 * 2, padding2 * 2, padding2 * 2);
        contentLayout.setClipToPadding(false);

        actionSection = new LinearLayout(this);
        actionSection.setOrientation(LinearLayout.VERTICAL);
        actionSection.setGravity(Gravity.CENTER_HORIZONTAL);
        actionSection.setBackgroundResource(2131231119);

        actionSection.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
        actionSection.setPadding(padding2, padding2, padding2, padding2 * 3);
        actionSection.setElevation(5);

        studentScroll = new ScrollView(this);
        studentScroll.setClipToPadding(false);

        LinearLayout bottomPanelsContainer = new LinearLayout(this);
        bottomPanelsContainer.setOrientation(LinearLayout.HORIZONTAL);
        bottomPanelsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomPanelsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout chartContainer = new LinearLayout(this);
        chartContainer.setOrientation(LinearLayout.VERTICAL);
        chartContainer.setGravity(Gravity.CENTER);
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth2 / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        chartContainer.setPadding(padding2 * 4, 0 , padding2 * 3, 0);
        chartContainer.setClipToPadding(false);

        LinearLayout listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        listContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth2 / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        listContainer.setClipToPadding(false);

        bottomPanelsContainer.addView(chartContainer);
        bottomPanelsContainer.addView(listContainer);

        // On wide screens the report column is capped at 630 scaled units instead of filling the
        // width.
        if (screenWidth > 650) {
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (630 * scale), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        titleBarContainer.addView(studentNameView);
        titleBarContainer.addView(classNameView);

        LinearLayout headerContainer = new LinearLayout(this);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        headerContainer.setBackgroundColor(ContextCompat.getColor(this, 2131099755));
        headerContainer.setElevation(10);
        headerContainer.addView(titleBarContainer);
        headerContainer.addView(dateLabelLayout);
        headerContainer.addView(modeToggleGroup);
        headerContainer.addView(filterToggleGroup);
        headerContainer.addView(assignmentSortToggle);
        LinearLayout reportContainer = new LinearLayout(this);
        reportContainer.setPadding(padding2 * 2, padding2 * 4, padding2 * 2, padding2 * 2);
        reportContainer.setOrientation(LinearLayout.VERTICAL);
        reportContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        reportContainer.setClipToPadding(false);
        reportContainer.addView(contentLayout);

        studentScroll.addView(reportContainer);

        TextView layoutGap = new TextView(this);

        layoutGap.setHeight((int) (30 * scale));

        // At 950 or more the student list is shown permanently beside the report. The name in the
        // title bar is then disabled and greyed, because tapping it to pick a student is
        // redundant.
        if (screenWidth >= 950) {
            contentRow.addView(filtersContainer);
            studentNameView.setEnabled(false);
            studentNameView.setTextColor(ContextCompat.getColor(this, 2131099767));
        }

        contentRow.addView(dashboardContainer);

        dashboardContainer.addView(headerContainer);

        dashboardContainer.addView(sublayout6);
        dashboardContainer.addView(studentScroll);

        int buttonWidth = (int) (250 * scale);
        int buttonHeight = (int) (60 * scale);

        // studentButtons is sized by maxStudents (200), so the student count must stay within
        // that. Each row is a button followed by a 1-pixel divider.
        for (int a = 0; a < GlobalVar.studentList.size(); a++) {
            studentButtons[a] = new TextView(this);
            studentButtons[a].setId(a + 1000);
            studentButtons[a].setWidth(buttonWidth);
            studentButtons[a].setHeight(buttonHeight);
            studentButtons[a].setTextSize(15);
            studentButtons[a].setBackgroundResource(2131231019);
            studentButtons[a].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Labels are numbered from 1, e.g. index 0 becomes "1.  First Last" or "1.  Last,
            // First", depending on the name-order setting.
            if (firstNameFirst) {
                studentButtons[a].setText("" + (a + 1) + ".  " + GlobalVar.studentList.get(a).firstName + " " + GlobalVar.studentList.get(a).lastName);
            } else {
                studentButtons[a].setText("" + (a + 1) + ".  " + GlobalVar.studentList.get(a).lastName + ", " + GlobalVar.studentList.get(a).firstName);
            }
            studentButtons[a].setSingleLine(false);
            studentButtons[a].setMaxLines(2);

            // The tag holds 2000 plus the zero-based row index, separate from the view id of 1000
            // plus the index.
            studentButtons[a].setTag(2000 + a);

            studentButtons[a].setPadding(padding2, 0, padding2, 0);
            studentButtons[a].setEllipsize((TextUtils.TruncateAt.END));
            studentButtons[a].setOnClickListener(studentClickListener);
            LinearLayout layout = new LinearLayout(this);

            layout.addView(studentButtons[a]);
            studentButtonsLayout.addView(layout);
            LinearLayout bottomBorder = new LinearLayout(this);
            bottomBorder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            bottomBorder.setBackgroundColor(ContextCompat.getColor(this, 2131099743));
            studentButtonsLayout.addView(bottomBorder);

        }

        headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        headerLayout.setClipChildren(false);
        headerLayout.setClipToPadding(false);

        if (screenWidth > 720) {
            headerLayout.setPadding(padding2, padding2, padding2 * 5, padding2 * 6);
        } else {
            headerLayout.setPadding(padding2, padding2, padding2 * 3, padding2 * 3);
        }

        addFab = new FloatingActionButton(this);

        Drawable ddd2 = getDrawable(2131231035);
        addFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099744)));
        ddd2.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        addFab.setImageDrawable(ddd2);

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canExport gates note creation. When it fails, the upgrade message differs
                // depending on whether the user is already subscribed.
                if (canExport()) {
                    if (filterToggleGroup.getCheckedButtonId() == 1) {
                        if (reportIndex != -1) {
                            // A student with an existing notes entry is capped at 100 notes. When
                            // reportIndex is -1 there is no entry yet, so the cap is not checked.
                            if (GlobalVar.studentNotesList.get(reportIndex).notes.size() >= 100) {
                                showAlert(getString(2131886129), getString(2131886830));
                                return;
                            }
                        }
                        showNoteDialog(true, true, -1);
                    }
                    else {
                        showNoteDialog(true, false, -1);
                    }

                } else {
                    if (globals.isPremium()) {
                        showUpgradeDialog(getString(2131887493));
                    } else {
                        showUpgradeDialog(getString(2131886614));
                    }
                }
            }
        });

        headerView = new TextView(this);
        headerView.setText(getString(2131887095));
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        headerView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        headerView.setTextColor(ContextCompat.getColor(this, 2131099767));
        headerView.setPadding(padding2, padding2, padding2, padding2);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetLayout();
                Intent intent = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });
        TextView sublayout2b = new TextView(this);
        sublayout2b.setText("");
        sublayout2b.setPadding(0, 0, padding2 * 5, 0);
        headerLayout.addView(headerView);
        headerLayout.addView(sublayout2b);

        headerLayout.addView(addFab);

        LinearLayout sublayout6b = new LinearLayout(this);
        sublayout6b.setOrientation(LinearLayout.HORIZONTAL);
        sublayout6b.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        sublayout6b.addView(headerLayout);

        actionLayout = new LinearLayout(this);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        actionLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            actionLayout.setPadding(padding2, padding2, padding2 * 6, padding2 * 3);
        } else {
            actionLayout.setPadding(padding2, 0, padding2 * 9 / 2, padding2 * 3);
        }
        actionLayout.setClipToPadding(false);
        actionLayout.setClipChildren(false);
        actionLayout.setClickable(false);
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetLayout();
                if (filterToggleGroup.getCheckedButtonId() == 1) {
                    if (reportIndex != -1) {
                        if (GlobalVar.studentNotesList.get(reportIndex).notes.size() >= 100) {
                            showAlert(getString(2131886129), getString(2131886830));
                            return;
                        }
                    }
                    showNoteDialog(true, true, -1);
                }

            }
        });

        contentLayout2 = new LinearLayout(this);
        contentLayout2.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout2.setGravity(Gravity.END | Gravity.BOTTOM);

        contentLayout2.addView(actionLayout);

        exportFab = new FloatingActionButton(this);

        Drawable dLayers = getDrawable(2131231035);
        dLayers.setColorFilter(ContextCompat.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);
        exportFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099746)));
        exportFab.setImageDrawable(dLayers);
        exportFab.setSize(FloatingActionButton.SIZE_MINI);
        exportFab.setClickable(false);
        emptyView = new TextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emptyView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        emptyView.setTextColor(ContextCompat.getColor(this, 2131099767));
        emptyView.setText(getString(2131886981));
        emptyView.setPadding(padding2, padding2, padding2, padding2);
        TextView sublayout6b2 = new TextView(this);
        sublayout6b2.setText("");
        sublayout6b2.setPadding(0, 0, padding2 * 6 , 0);
        actionLayout.addView(emptyView);
        actionLayout.addView(sublayout6b2);

        actionLayout.addView(exportFab);

        TextView sublayout2b2 = new TextView(this);
        sublayout2b2.setText("");
        sublayout2b2.setPadding(0, 0, padding2 * 6 , 0);

        fabPdf = new FloatingActionButton(this);

        Drawable dLayers2 = getDrawable(2131231060);
        dLayers2.setColorFilter(ContextCompat.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);
        fabPdf.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099746)));
        fabPdf.setImageDrawable(dLayers2);
        fabPdf.setSize(FloatingActionButton.SIZE_MINI);
        fabPdf.setClickable(false);
        countView = new TextView(this);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        countView.setTextColor(ContextCompat.getColor(this, 2131099767));
        countView.setText(getString(2131886391));
        countView.setMaxWidth(screenWidth2*2/3);
        countView.setPadding(padding2, padding2, padding2, padding2);
        TextView sublayout6b3 = new TextView(this);
        sublayout6b3.setText("");
        sublayout6b3.setPadding(0, 0, padding2 * 6 , 0);

        headerLayout2 = findViewById(R.id.layout_header_layout2);
        headerLayout2.setOrientation(LinearLayout.VERTICAL);
        headerLayout2.setGravity(Gravity.END | Gravity.BOTTOM);
        headerLayout2.setClipToPadding(false);
        headerLayout2.setClipChildren(false);
        headerLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click only acts while calculating is set. The flag is cleared before
                // resetLayout so a second click does nothing.
                if (calculating) {
                    calculating = false;
                    resetLayout();
                }
            }
        });
        // Setting an OnClickListener makes a view clickable, so clickability is turned off
        // afterwards. This keeps the layout from taking touches until something enables it again.
        headerLayout2.setClickable(false);
        headerLayout2.addView(sublayout6b);

        // The action row starts hidden and the header text starts gone, so neither shows until
        // something later changes their visibility.
        contentLayout2.setVisibility(View.INVISIBLE);
        headerView.setVisibility(View.GONE);

        // reportIndex is the position in GlobalVar.studentNotesList whose studentId matches the
        // current student's id, or -1 when there is none. studentIndex must be a valid index into
        // GlobalVar.studentList, or get() throws.
        reportIndex = IntStream.range(0, GlobalVar.studentNotesList.size())
                .filter(a -> GlobalVar.studentNotesList.get(a).studentId.equals(GlobalVar.studentList.get(studentIndex).id))
                .findFirst()
                .orElse(-1);

        // Called only after every view above and reportIndex have been assigned.
        buildRows();
        buildSelectionCard();
        refreshReport2();

        classNameView.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);

        if (firstNameFirst) {
            studentNameView.setText(GlobalVar.studentList.get(studentIndex).firstName + " " + GlobalVar.studentList.get(studentIndex).lastName);
        } else studentNameView.setText(GlobalVar.studentList.get(studentIndex).lastName + ", " + GlobalVar.studentList.get(studentIndex).firstName);

        // Outside the class view the name gets a different colour, because it cannot be tapped.
        if (!hasReportData){
            studentNameView.setTextColor(ContextCompat.getColor(this, 2131099766));
        }
    }

    public boolean hasComments;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_report_options:
                showReportOptions();
                break;
            case R.id.action_email:
                exportReport("email");
                break;
            case R.id.action_export:
                // Without export permission, a settings prompt is shown instead of the PDF dialog.
                if(canExport())
                    showExportDialog();
                else
                    showSettingsPrompt(getString(R.string.permission), getString(R.string.insufficient));
                break;
            case R.id.action_view:
                exportReport("view");
                break;
            case R.id.action_delete:
                deleteExistingPdf();
                break;
            case R.id.action_whatsapp:
                exportReport("WhatsApp");
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        MenuItem mailItem = menu.findItem(R.id.action_export);
        MenuItem whatsAppItem = menu.findItem(R.id.action_whatsapp);
        MenuItem notificationItem = menu.findItem(R.id.action_set_notification);
        // The notification item from the shared menu is always hidden on this screen.
        notificationItem.setVisible(false);

        // WhatsApp stays visible if either WhatsApp app is installed.
        if(!whatsAppInstalled && !whatsAppBusinessInstalled)
            whatsAppItem.setVisible(false);
        if(!canExport())
            mailItem.setVisible(false);
        // Without report data, both delete and export are hidden, whatever canExport
        // returns.
        if (!hasReportData) {
            deleteItem.setVisible(false); // Hide the delete option
            mailItem.setVisible(false);
        }
        MenuItem reportOptionsItem = menu.findItem(R.id.action_report_options);
        MenuItem settingsMenuItem = menu.findItem(R.id.action_setup);
        // Both icons are re-tinted with the accent colour each time the menu is prepared.
        reportOptionsItem.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.accent),PorterDuff.Mode.MULTIPLY);
        settingsMenuItem.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.accent),PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e("TAPRO33", "save: " + reportType);
        // The report mode and the selected student index are saved under these keys.
        outState.putString("mode", reportType);
        outState.putInt("currentStudentInt", studentIndex);      //id of student to show
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only screens 950 wide or more preload data when the activity starts.
        if(screenWidth>=950){
            loadReportData();
        }

        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);

        hasData = ((GlobalVar) getApplicationContext()).isPremium();

        // The credential is rebuilt on every start and asks only for the Gmail send scope from
        // gmailScopes.
        credential = GoogleAccountCredential
                .usingOAuth2(getApplicationContext(), Arrays.asList(gmailScopes))
                .setBackOff(new ExponentialBackOff());

        // prefs must be set before onStart, because it is read here.
        headerText = prefs.getString("pdfHeaderText", "");

        initGmailService();

        // Screens 600 wide or more show the toggle group and hide the bottom navigation. Narrower
        // screens do the reverse.
        if(screenWidth>=600) {      // wider screens use the toggle group
            modeToggleGroup.setVisibility(View.VISIBLE);
            bottomNav.setVisibility(View.GONE);
            if (reportType.equals("Attendance")) {
                // check() takes a button view id, so the mode buttons must carry ids 1, 2 and 3 in
                // this order.
                modeToggleGroup.check(1);
                filterToggleGroup.setVisibility(View.GONE);
                assignmentSortToggle.setVisibility(View.GONE);
            } else if (reportType.equals("Assignments")) {
                modeToggleGroup.check(2);
                filterToggleGroup.setVisibility(View.GONE);
                ClassInfo classInfo = GlobalVar.classList.get(GlobalVar.settings.classIndex);
                if (classInfo.categoryEnabled) {
                    assignmentSortToggle.setVisibility(View.VISIBLE);
                    // "date" selects button 1, and any other sort value selects button 2.
                    if(GlobalVar.settings.sortAssignmentOption.equals("date"))
                        assignmentSortToggle.check(1);
                    else
                        assignmentSortToggle.check(2);
                }
                else
                    assignmentSortToggle.setVisibility(View.GONE);
            } else {
                modeToggleGroup.check(3);
                filterToggleGroup.setVisibility(View.VISIBLE);
                assignmentSortToggle.setVisibility(View.GONE);
            }
        }
        else {          // narrow screens use the bottom navigation
            modeToggleGroup.setVisibility(View.GONE);
            bottomNav.setVisibility(View.VISIBLE);
            if (reportType.equals("Attendance")) {
                bottomNav.setSelectedItemId(R.id.menu_attendance);
                filterToggleGroup.setVisibility(View.GONE);
                assignmentSortToggle.setVisibility(View.GONE);
            } else if (reportType.equals("Assignments")) {
                bottomNav.setSelectedItemId(R.id.menu_assignments);
                filterToggleGroup.setVisibility(View.GONE);
                ClassInfo classInfo = GlobalVar.classList.get(GlobalVar.settings.classIndex);
                if (classInfo.categoryEnabled) {
                    assignmentSortToggle.setVisibility(View.VISIBLE);
                    if(GlobalVar.settings.sortAssignmentOption.equals("date"))
                        assignmentSortToggle.check(1);
                    else
                        assignmentSortToggle.check(2);
                }
                else
                    assignmentSortToggle.setVisibility(View.GONE);
            } else {
                bottomNav.setSelectedItemId(R.id.menu_notes);
                filterToggleGroup.setVisibility(View.VISIBLE);
                assignmentSortToggle.setVisibility(View.GONE);
                // Only narrow screens reset the filter to its first button here.
                filterToggleGroup.check(1);
            }
        }

    }

    public String formatFloat(Float x) {
        DecimalFormat df;
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        // Any separator setting other than "." is treated as a comma, with "." then used for
        // grouping. decimalSeparator must be set before this is called.
        if(decimalSeparator.equals("."))
        {
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormatSymbols.setGroupingSeparator(',');
        }
        else
        {
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormatSymbols.setGroupingSeparator('.');
        }

        // The ".###" in the pattern is overridden by the fraction-digit limits set below.
        df = new DecimalFormat("###,###.###", decimalFormatSymbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        // Whole numbers only, rounded half up: 2.5 gives "3", and 1234.5 gives "1,235", or "1.235"
        // with a comma separator.
        df.setMaximumFractionDigits(0);
        return df.format(x);
    }

    public String formatDouble(double x) {
        DecimalFormat df;
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        if(decimalSeparator.equals("."))
        {
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormatSymbols.setGroupingSeparator(',');
        }
        else
        {
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormatSymbols.setGroupingSeparator('.');
        }

        df = new DecimalFormat("###,###.###", decimalFormatSymbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        // At most one decimal: 2.25 gives "2.3", and 7.0 gives "7" with no trailing zero.
        df.setMaximumFractionDigits(1);
        return df.format(x);
    }

    public void refreshGradeCell(int columnIndex) {
        // Each grade row holds the student id at index 0 and the score at index 1.
        Predicate<List<String>> checkStudentId = row -> row.get(0).equals(GlobalVar.studentList.get(studentIndex).id);  // get one student
        List<List<String>> studentGradeArray = GlobalVar.assignmentList.get(columnIndex).scores.stream().filter(checkStudentId).collect(Collectors.toList());

        String displayResult;
        String result = "";

        // Only the first row that matches is used. With no row, the score stays empty and shows as
        // a dash.
        if (studentGradeArray.size() > 0) {
            result = studentGradeArray.get(0).get(1);
        }

        GradeCalculator gradeCalc = new GradeCalculator();
        displayResult = gradeCalc.getDisplayScore(this, result);
        Integer resultColor = gradeCalc.getScoreColor(this, result,(int)GlobalVar.assignmentList.get(columnIndex).maxPoints);

        String colorStr;
        if (displayResult.equals("")) {
            actionButtons[columnIndex].setText(getString(R.string.dash_hdr));
            if (colorCodes) {
                actionButtons[columnIndex].setTextColor(Color.WHITE);
                // Masking with 0xFFFFFF drops the alpha byte so parseColor gets an opaque colour.
                // For example, 0x80FF0000 becomes "#FF0000".
                colorStr = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.backgroundLight)));
            }
            else {
                actionButtons[columnIndex].setTextColor(ContextCompat.getColor(this, R.color.accent));
                colorStr = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.hilightbackground)));
            }
            actionButtons[columnIndex].getBackground().setColorFilter(Color.parseColor(colorStr), PorterDuff.Mode.MULTIPLY);
            // Returning early stops an empty score from getting the max-points suffix or the score
            // colour.
            return;
        }

        // numeric scores also show the maximum points
        try {
            // Only scores that parse as numbers get " / max". Maximum points are cut to an int, so
            // 8 with 9.5 max shows "8 / 9".
            Double.parseDouble(result);
            actionButtons[columnIndex].setText(displayResult + " / " + (int) GlobalVar.assignmentList.get(columnIndex).maxPoints);
        } catch (NumberFormatException e) {
            actionButtons[columnIndex].setText(displayResult);
        }

        if (colorCodes) {
            actionButtons[columnIndex].setTextColor(Color.WHITE);
            actionButtons[columnIndex].getBackground().setColorFilter(resultColor, PorterDuff.Mode.MULTIPLY);
        }
        else {
            actionButtons[columnIndex].setTextColor(ContextCompat.getColor(this, R.color.accent));
            colorStr = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.hilightbackground)));
            actionButtons[columnIndex].getBackground().setColorFilter(Color.parseColor(colorStr), PorterDuff.Mode.MULTIPLY);
        }
    }

    public void showExportDialog() {
        String[] items = {getString(R.string.info_section), getString(R.string.mahr_classroom), getString(R.string.annotation)};
        boolean[] checkedItems = new boolean[items.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pdf_prompt));
        // checkedItems starts all false, which matches the null initial selection passed here.
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    checkedItems[which] = true;

                } else {
                    checkedItems[which] = false;

                }
            }
        });

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkedItems[0])
                    includeFirstSection = true;
                else
                    includeFirstSection = false;
                if(checkedItems[1])
                    hasSelection = true;
                else
                    hasSelection = false;
                if(checkedItems[2])
                    includeThirdSection = true;
                else
                    includeThirdSection = false;

                //first delete all existing PDF files
                String str = GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");
                // Each student's earlier PDF for this class is removed before new ones are made.
                // Missing files are skipped, and a failed delete is ignored.
                for(int hh=0; hh<GlobalVar.studentList.size(); hh++) {
                    String fileName =   GlobalVar.studentList.get(hh).firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
                            GlobalVar.studentList.get(hh).lastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
                            GlobalVar.studentList.get(hh).studentId.replaceAll("[\\\\/?:\"*><|]", "-");
                    File file = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/"+fileName+"_"+str+"_Progress_Report.pdf");
                    if(file.exists()) {
                        file.delete();
                    }
                }

                // Runs only after the section flags above are set, since they were read from this
                // dialog.
                showLoadingDialog();

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();

    }

    public void selectRangePopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        String[] rangeLabels = {
                getString(R.string.range_today),
                getString(R.string.range_week),
                getString(R.string.range_month),
                getString(R.string.range_all_time),
                getString(R.string.range_custom)
        };

        for (int i = 0; i < rangeLabels.length; i++) {
            popup.getMenu().add(0, i, 0, rangeLabels[i]);
        }

        popup.setOnMenuItemClickListener(item -> {
            // Menu item ids equal indexes into rangeLabels, so each branch must keep the same
            // order as the label array.
            if (item.getItemId() == 0) {
                dateLabel.setText(rangeLabels[item.getItemId()]);
                periodFilter = "Today";

                // Go back to the start of the current day
                java.util.Calendar cal = java.util.Calendar.getInstance();
                int hours = cal.get(java.util.Calendar.HOUR_OF_DAY);
                int mins = cal.get(java.util.Calendar.MINUTE);
                int secs = cal.get(java.util.Calendar.SECOND);
                // Subtracts only hours, minutes and seconds, so the start keeps the current
                // second's milliseconds. At 14:30:15 this is (14*3600 + 30*60 + 15) * 1000 =
                // 52,215,000 ms.
                long msToSubtract = (hours * 3600L + mins * 60L + secs) * 1000L;

                rangeStart = System.currentTimeMillis() - msToSubtract;
                // 86,400,000 ms is 24 hours, so the range ends at the same clock time on the next
                // day.
                rangeEnd = rangeStart + 86_400_000L;

                prefsEditor.putString("dateRangeString", periodFilter);
                // commit() writes synchronously, so the chosen period is stored before the report
                // is rebuilt.
                prefsEditor.commit();
                refreshReport2();
            }
            if (item.getItemId() == 1) {
                dateLabel.setText(rangeLabels[item.getItemId()]);
                periodFilter = "Week";

                // Go back by the day of the week, then span 7 days
                java.util.Calendar cal = java.util.Calendar.getInstance();
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting it always lands on a
                // Saturday before today, even on a Sunday. The current time of day is kept.
                cal.add(java.util.Calendar.DAY_OF_MONTH, -cal.get(java.util.Calendar.DAY_OF_WEEK));

                rangeStart = cal.getTimeInMillis();
                // 7 days is 604,800,000 ms, counted from that Saturday's time of day.
                rangeEnd = rangeStart + 7L * 24 * 60 * 60 * 1000L;

                prefsEditor.putString("dateRangeString", periodFilter);
                prefsEditor.commit();
                refreshReport2();
            }
            if (item.getItemId() == 2) {
                dateLabel.setText(rangeLabels[item.getItemId()]);
                periodFilter = "Month";

                // Go back by the day of the month, then span 30 days
                java.util.Calendar cal = java.util.Calendar.getInstance();
                // Subtracting DAY_OF_MONTH lands on the last day of the previous month at the
                // current time of day. On March 10 this gives February 28 or 29.
                cal.add(java.util.Calendar.DAY_OF_MONTH, -cal.get(java.util.Calendar.DAY_OF_MONTH));

                rangeStart = cal.getTimeInMillis();
                // A fixed 30 days (2,592,000,000 ms), whatever the real month length.
                rangeEnd = rangeStart + 30L * 24 * 60 * 60 * 1000L;

                prefsEditor.putString("dateRangeString", periodFilter);
                prefsEditor.commit();
                refreshReport2();
            }
            if (item.getItemId() == 3) {
                dateLabel.setText(rangeLabels[item.getItemId()]);
                periodFilter = "All";
                long startMillis = 1672611360000L;
                // 6 * 30 days is 15,552,000,000 ms, so the end lies about 180 days ahead and
                // later-dated entries still fall in range.
                long sixMonths = 6L * 30 * 24 * 60 * 60 * 1000L;

                rangeStart = startMillis;
                rangeEnd = System.currentTimeMillis() + sixMonths;

                prefsEditor.putString("dateRangeString", periodFilter);
                prefsEditor.commit();
                refreshReport2();
            }
            if (item.getItemId() == 4) {
                // The custom range stores nothing here and leaves the date fields to the dialog.
                showDateRangeDialog();
            }
            return true;
        });

        popup.show();
    }

    public void showStudentList(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        // The menu item id is the student's index in GlobalVar.studentList, and the name order
        // follows firstNameFirst.
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if (firstNameFirst)
                popup.getMenu().add(0, i, 0, GlobalVar.studentList.get(i).firstName + " " + GlobalVar.studentList.get(i).lastName);
            else
                popup.getMenu().add(0, i, 0, GlobalVar.studentList.get(i).lastName + ", " + GlobalVar.studentList.get(i).firstName);
        }

        popup.setOnMenuItemClickListener(new StudentClickListener(this));
        popup.show();
    }

    public LinearLayout tableLayout;
    public boolean isLoaded;
    public int classStandard;

    /* Lets the user choose which of the student's addresses receive the report, then hands the PDF
     * to an e-mail app.
     */
    public void shareReport(final Uri contentUri){
        int totalMails = 0;
        final boolean[] checked;
        @SuppressWarnings("SizeReplaceableByIsEmpty") int i = 0;

        if(!globals.studentList.get(studentIndex).email.equals(""))
            totalMails++;
        if(!globals.studentList.get(studentIndex).parent1Email.equals(""))
            totalMails++;
        if(!globals.studentList.get(studentIndex).parent2Email.equals(""))
            totalMails++;
        if(!studentLabels[studentIndex].equals(""))
            totalMails++;

        // Both arrays are sized from the count above, so the fill below must test the same four
        // fields in the same order. Otherwise a slot is left null or an index runs past the end.
        final String[] emailLabels = new String[totalMails];
        final String[] emailAddresses = new String[totalMails];

        if(!globals.studentList.get(studentIndex).email.equals("")){
            emailLabels[i] = globals.studentList.get(studentIndex).firstName+" "+globals.studentList.get(studentIndex).lastName;
            emailAddresses[i] = globals.studentList.get(studentIndex).email;
            i++;
        }
        if(!globals.studentList.get(studentIndex).parent1Email.equals("")){
            emailLabels[i] = getString(R.string.parent)+" 1 - "+globals.studentList.get(studentIndex).parent1Name;
            emailAddresses[i] = globals.studentList.get(studentIndex).parent1Email;
            i++;
        }
        if(!globals.studentList.get(studentIndex).parent2Email.equals("")){
            emailLabels[i] = getString(R.string.parent)+" 2 - "+globals.studentList.get(studentIndex).parent2Email;
            emailAddresses[i] = globals.studentList.get(studentIndex).parent2Email;
            i++;
        }
        if(!studentLabels[studentIndex].equals("")){
            emailLabels[i] = getString(R.string.text_recipient)+" - "+globals.studentList.get(studentIndex).phone;
            emailAddresses[i] = studentLabels[studentIndex];
            i++;
        }
        // After the fill, i equals totalMails, so checked has one flag per label. Each flag starts
        // false, which matches the all-unchecked dialog.
        checked = new boolean[i];
        // With no stored address at all, no picker is shown. The PDF goes out with an empty
        // recipient list, and the user enters one in the mail app.
        if(i==0){
            // Day, short month name, four-digit year and a 12-hour clock, in the device locale.
            String pattern = "d-MMM-yyyy hh:mm";
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            String timeStamp = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                intent.putExtra(Intent.EXTRA_SUBJECT, globals.classList.get(globals.settings.classIndex).name +
                        " "+getString(R.string.progress_report));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.report_body)+" "+globals.studentList.get(studentIndex).firstName+" "+globals.studentList.get(studentIndex).lastName+
                        "\n\n"+timeStamp);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.setType("application/pdf");
                startActivity(Intent.createChooser(intent, null));
            }catch (ActivityNotFoundException e) {
                showAlert(getString(R.string.oops_title), getString(R.string.no_email_app));
            }
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.email_options_title));
            // Passing null for the checked items starts every entry unchecked, in step with the
            // checked array.
            builder.setMultiChoiceItems(emailLabels, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                    if (isChecked) {
                        // The position in the dialog is also the position in emailAddresses,
                        // because both were filled in the same pass.
                        checked[indexSelected] = true;
                    } else {
                        checked[indexSelected] = false;
                    }
                }
            });
            // Set the action buttons
            builder.setPositiveButton(getString(R.string.email), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    List<String> sendTo = new ArrayList<>();

                    for (int u = 0; u < checked.length; u++)
                        if (checked[u]) {
                            sendTo.add(emailAddresses[u]);
                        }

                    String pattern = "d-MMM-yyyy hh:mm";
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                    String timeStamp = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, sendTo.toArray(new String[0]));
                        intent.putExtra(Intent.EXTRA_SUBJECT, globals.classList.get(globals.settings.classIndex).name + " " + getString(R.string.progress_report));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.report_body) + " " + globals.studentList.get(studentIndex).firstName + " " + globals.studentList.get(studentIndex).lastName + "\n\n" + timeStamp);
                        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        intent.setType("application/pdf");
                        startActivity(Intent.createChooser(intent, getString(R.string.email)));
                    } catch (ActivityNotFoundException e) {
                        showAlert(getString(R.string.oops_title), getString(R.string.no_email_app));
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            builder.show();
        }
    }

    /* This exports all the students progress reports to a single PDF.
     */
    public void exportAllReports(){

        String content = "";
        // Characters that are invalid in file names are replaced with "-". For example, class
        // "Math 7/8" gives "Math 7-8_All_Students_Progress_Reports.pdf". The same name is rebuilt
        // for the exporter, and onSuccess opens this File, so both expressions must stay
        // identical.
        final File outputFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + globals.classList.get(globals.settings.classIndex).name.
                replaceAll("[\\\\/?:\"*><|]","-") + "_All_Students_Progress_Reports.pdf");

        // An earlier export with the same name is removed before writing.
        if(outputFile.exists())
            outputFile.delete();

        content += "<P style=\"page-break-after: always\">"; //makes each report on a separate page.
        content += "<body style='margin:20;'><BR>"; //give ourselves 20 px on sides.
        content += styleSheet();
        int openStudent = studentIndex;
        for(int i = 0; i<globals.studentList.size(); i++){
            // html is cleared before each student so each buildReport call starts from an empty
            // string. studentIndex follows the student being built, and goes back to the open
            // student after the loop.
            html = "";
            studentIndex = i;
            buildReport(i);
            content += html +"<BR>";
            // content is never empty at this point, so a page break always follows each report.
            if(!content.equals(""))
                content += "<P style=\"page-break-after: always\">"; //makes each report on a separate page.
        }
        studentIndex = openStudent;

        LinearLayout linearLayout = new LinearLayout(this);
        // The WebView is never attached to a window. It gets a fixed 1000x500 size and an explicit
        // layout so it has dimensions to render into.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
        final WebView webView = new WebView(this);
        linearLayout.addView(webView);
        webView.layout(0, 0, 1000, 500);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(100);
        webView.loadDataWithBaseURL(null, content, "text/HTML", "UTF-8", null);

        // The export starts only from onPageFinished, after the combined HTML has loaded.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView handle any link itself rather than opening
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url){
                com.apps.ips.teacheraidepro4.PdfExporter.writeWebViewToPdf(ProgressReport.this, webView, getExternalFilesDir(null),
                        "/PDF/ProgressReports/" + globals.classList.get(globals.settings.classIndex).name.
                                replaceAll("[\\\\/?:\"*><|]","-")+ "_All_Students_Progress_Reports.pdf", false,

                        new com.apps.ips.teacheraidepro4.PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String path) {

                                // The authority is the package name plus ".provider". It must
                                // match the FileProvider declared for this app.
                                Uri contentUri = FileProvider.getUriForFile(ProgressReport.this,
                                        getApplicationContext().getPackageName() + ".provider", outputFile);

                                // This sets docsInstalled. When it is true, the view intent is
                                // limited to that one package instead of any PDF viewer.
                                checkGoogleDocsInstalled();

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(contentUri, "application/pdf");
                                if(docsInstalled)
                                    intent.setPackage("com.google.android.apps.docs");
                                // The viewer gets temporary read access to the content URI.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    showPdfViewerDialog();
                                }
                            }

                            @Override
                            public void onFailure() {

                            }
                        });

            }
        });

    }

    /* Show the progress report for the student at index i; inactive students are skipped, and after
     * the last one the report task runs.
     */
    public void showStudentPage(int i){
        // Only students with status "active" are rendered. Inactive ones are skipped by calling
        // this method again with the next index, and if the last student is inactive the report
        // task runs.
        if(globals.studentList.get(i).status.equals("active")) {
            // The shown position is 1-based, for example "3/25" for index 2 of 25 students.
            titleView.setText(i+1+"/"+globals.studentList.size()+" "+getString(R.string.generating_reports));
            buildReport(i);

            // Render the report in an off-screen webview and hand it to the picture listener.
            pdfWebView = new WebView(this);
            pdfWebView.getSettings().setLoadWithOverviewMode(true);
            pdfWebView.getSettings().setUseWideViewPort(true);
            pdfWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            // The off-screen view is laid out at 1000x1400.
            pdfWebView.layout(0, 0, 1000, 1400);
            pdfWebView.setPictureListener(new ProgressPdfListener(this, i));
        }else{
            if(i<globals.studentList.size()-1) {
                i++;
                showStudentPage(i);
            }else
                new ReportTask().execute("hi", null, null);
        }
    }

    /* This is just the CSS stylesheet for the document data.
     */
    public String styleSheet(){
        // These classes give the report table headers white text with rounded top corners and
        // round the bottom cells. The watermark is centered, large, grey and 25% opaque, with
        // z-index 0.
        String style = "";
        style +=
                "<style>\n" +
                        "th.straight {color: #FFFFFF;}\n" +
                        "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
                        "th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n" +
                        "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                        "color: #FFFFFF}\n" +
                        "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                        "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                        ".watermark {\n" +
                        "    position: absolute;\n" +
                        "    color: #929292;\n" +
                        "    opacity: 0.25;\n" +
                        "    font-size: 130;\n" +
                        "    width: 100%;\n" +
                        "    top: 10%;    \n" +
                        "    text-align: center;\n" +
                        "    z-index: 0;\n" +
                        "}</style>\n\n";
        return style;
    }

    public boolean weightedCategories;

    /**
     * Builds the HTML progress report for a single student: header with logo and photo,
     * charts, attendance calendar and remarks, grades and journal entries within the
     * selected date range. The resulting HTML is stored in html.
     *
     * @param position Selected student index in the student list
     */
    public void buildReport(final int position) {

        // Set first, because the grade calculations below read studentIndex rather than position.
        studentIndex = position;
        loadReportData();

        // Check if any attendance records fall within the selected date range
        boolean hasAttendanceInRange = false;
        for (int i = 0; i < GlobalVar.attendanceList.size(); i++) {
            if (periodFilter.equals("All") || (GlobalVar.attendanceList.get(i).date >= rangeStart && GlobalVar.attendanceList.get(i).date <= rangeEnd)) {
                hasAttendanceInRange = true;
            }
        }

        // Check if any assignments fall within the selected date range
        boolean hasAssignmentsInRange = false;
        for (int i = 0; i < GlobalVar.assignmentList.size(); i++) {
            if (periodFilter.equals("All") || (GlobalVar.assignmentList.get(i).date >= rangeStart && GlobalVar.assignmentList.get(i).date <= rangeEnd)) {
                hasAssignmentsInRange = true;
            }
        }

        // Header (student name and date)
        ClassroomData formatter = new ClassroomData();
        String currentDate = formatter.getMonthText(this, System.currentTimeMillis()) + " " +
                formatter.getDayOfMonthText(this, System.currentTimeMillis());

        StringBuilder dash = new StringBuilder();

        // With a logo, the logo and the header lines share one table row. Without one, only the
        // header lines are written.
        File file = new File(getExternalFilesDir(null) + "/Logo.png");
        if (file.exists()) {
            Bitmap bitmap = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();
            // The logo is shown 50 px high, and its width keeps the aspect ratio. For example, a
            // 400x200 logo gives width 100.
            int height = 50;
            int width = (bitmap.getWidth() * 50) / bitmap.getHeight();
            // The bitmap is encoded at four times the displayed size (400x200 in the example),
            // while the img tag still shows 100x50.
            bitmap = Bitmap.createScaledBitmap(bitmap, width * 4, height * 4, true);

            // Convert bitmap to base64 PNG for embedding into HTML
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos2);
            byte[] imageBytes2 = baos2.toByteArray();
            String finalBitmap2 = BaseEncoding.base64().encode(imageBytes2);

            dash.append("<TABLE BORDER=\"0\">");
            dash.append("<TR>");
            dash.append("<TD>");
            dash.append("<img src=\"data:image/png;base64," + finalBitmap2 + "\" width=\"" + width + "\" height=\"50\"></TD>");
            if (!headerText.equals("")) {
                dash.append("<TD>");
                dash.append("<I>");
                dash.append("<FONT SIZE=2>");
                // "#!" separates header lines and "*!" stands for a comma inside a line. For
                // example, "Room 5#!Smith*! J." gives two lines, "Room 5" and "Smith, J.".
                String[] ht = headerText.split("#!");
                for (int i = 0; i < ht.length; i++) {
                    String h = ht[i];
                    h = h.replace("*!", ",");
                    dash.append(h + "<BR>");
                }
                dash.append("</I>");
                dash.append("</TD>");
            }
            dash.append("</TR>");
            dash.append("</TABLE>");
            dash.append("<BR><BR>");
        } else {
            if (!headerText.equals("")) {
                String[] ht = headerText.split("#!");
                for (int i = 0; i < ht.length; i++) {
                    String h = ht[i];
                    h = h.replace("*!", ",");
                    dash.append(h + "<BR>");
                }
                dash.append("<BR><BR>");
            }
        }

        String photoFile = GlobalVar.studentList.get(position).id + ".jpg";
        File file2 = new File(getExternalFilesDir(null) + "/Photos/" + photoFile);
        if (file2.exists()) {
            // The photo is laid out in an offscreen 50x50 view so that getDrawingCache can return
            // it as a bitmap for PNG encoding.
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setBackgroundColor(Color.WHITE);
            ImageView image = new ImageView(this);

            // Thumbnail of the student photo
            Bitmap bitmapthumb = new BitmapDrawable(getResources(),
                    getExternalFilesDir(null) + "/Photos/" + photoFile).getBitmap();
            bitmapthumb = ThumbnailUtils.extractThumbnail(bitmapthumb, 50, 50);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmapthumb);
            roundedBitmapDrawable.setCircular(true);
            image.setImageDrawable(roundedBitmapDrawable);

            frameLayout.addView(image);
            frameLayout.measure(50, 50);
            frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), frameLayout.getMeasuredHeight());
            frameLayout.setDrawingCacheEnabled(true);

            Bitmap bitmap = frameLayout.getDrawingCache();

            // Convert bitmap to base64 PNG for embedding into HTML
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos2);
            byte[] imageBytes2 = baos2.toByteArray();
            String finalBitmap2 = BaseEncoding.base64().encode(imageBytes2);

            dash.append("<TABLE BORDER=\"0\">");
            dash.append("<TR>");
            dash.append("<TD>");
            dash.append("<img src=\"data:image/png;base64," + finalBitmap2 + "\" width=\"50\" height=\"50\"></TD>");
            dash.append("<TD align=\"center\">");
            dash.append("<FONT SIZE=2>");
            dash.append(GlobalVar.studentList.get(position).firstName + " " +
                    GlobalVar.studentList.get(position).lastName + ":&nbsp&nbsp" +
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "<BR>");
            dash.append("&nbsp&nbsp&nbsp&nbsp" + currentDate + "</FONT>");
            dash.append("</TD>");
            dash.append("</TR>");
            dash.append("</TABLE><BR>");
        } else {
            dash.append(GlobalVar.studentList.get(position).firstName + " " +
                    GlobalVar.studentList.get(position).lastName + ":&nbsp&nbsp" +
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).name + "<BR>");
            dash.append("<FONT SIZE=2>" + "&nbsp&nbsp&nbsp&nbsp" + currentDate + "</FONT>" +"<BR><BR>");
        }

        if (includeCharts && (hasAttendanceInRange || hasAssignmentsInRange)) {
            dash.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");

            dash.append("<TR>");

            if (hasAttendanceInRange) {
                Bitmap myBitmapp = createCategoryChart();

                // Convert chart bitmap to base64 PNG for embedding into HTML
                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                myBitmapp.compress(Bitmap.CompressFormat.PNG, 100, baos1);
                byte[] imageBytes1 = baos1.toByteArray();
                String finalBitmap1 = BaseEncoding.base64().encode(imageBytes1);
                dash.append("<TD>");
                // Multiplying before dividing keeps the aspect ratio at width 300 without losing
                // the fraction early. For example, a 600x400 chart gives height 200.
                dash.append("<img src=" + "'data:image/png;base64," + finalBitmap1 + "' width=\"300\"" + " height=\"" + 300 * myBitmapp.getHeight() / myBitmapp.getWidth() + "\"></TD>");
            }

            if (hasAssignmentsInRange) {
                Bitmap myBitmapp1 = createScoreChart();

                // Convert chart bitmap to base64 PNG for embedding into HTML
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                myBitmapp1.compress(Bitmap.CompressFormat.PNG, 100, baos2);
                byte[] imageBytes1 = baos2.toByteArray();
                String finalBitmap1 = BaseEncoding.base64().encode(imageBytes1);
                dash.append("<TD>");
                dash.append("<img src=" + "'data:image/png;base64," + finalBitmap1 + "' width=\"300\"" + " height=\"" + 300 * myBitmapp1.getHeight() / myBitmapp1.getWidth() + "\"></TD>");
            }
            dash.append("</TR>");
            dash.append("</TABLE>"+"<BR>");
        }

        if (hasAttendanceInRange) {

            if (includeAttendance) {

                if (includeAttendanceLegend) { // Legend of the attendance codes used in the range

                    // Track which attendance codes actually exist within the date range
                    boolean[] valid = new boolean[GlobalVar.attendanceCodes.size()];
                    // This counts every in-range record with a known code, not distinct codes, and
                    // the count becomes the header COLSPAN. One code used on 5 days adds 5.
                    int filterReq = 0;
                    for (int i = 0; i < GlobalVar.attendanceList.size(); i++) {
                        if (periodFilter.equals("All") || (GlobalVar.attendanceList.get(i).date >= rangeStart && GlobalVar.attendanceList.get(i).date <= rangeEnd)) {
                            for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {
                                // groupNames is read by record index i, so it must follow the
                                // order of GlobalVar.attendanceList.
                                if (groupNames[i].equals(GlobalVar.attendanceCodes.get(j).code)) {
                                    valid[j] = true;
                                    filterReq++;
                                }
                            }
                        }
                    }

                    dash.append("<TABLE BORDER=\"0\" cellpadding=\"4\" " + "style=\"border-collapse:collapse;\">");
                    dash.append("<TH class=\"roundLR\" BGCOLOR=\"#0F73C6\" " + "COLSPAN=\"" + filterReq + "\">");
                    dash.append("<FONT SIZE=1>");
                    dash.append(getString(R.string.grade_color_textview));
                    dash.append("</FONT>");
                    dash.append("</TH><TR>");

                    int f = 0;
                    for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {
                        if (valid[j]) {
                            // Only the first legend cell opens a row. Later cells are appended to
                            // it.
                            if (f == 0) {
                                dash.append("<TR><TD " + "BGCOLOR=\"#EBEBEB\"" + ">");
                                dash.append("<FONT SIZE=1>");
                                dash.append(GlobalVar.attendanceCodes.get(j).code + " - " + GlobalVar.attendanceCodes.get(j).description + "</FONT>");
                                dash.append("</TD>");
                            } else {
                                dash.append("<TD " + "BGCOLOR=\"#EBEBEB\"" + ">");
                                dash.append("<FONT SIZE=1>");
                                dash.append(GlobalVar.attendanceCodes.get(j).code + " - " + GlobalVar.attendanceCodes.get(j).description + "</FONT>");
                                dash.append("</TD>");
                            }
                            f++;
                        }
                    }
                    dash.append("<TR>");
                    dash.append("</TABLE>"+"<BR>");
                }

                // Build calendar-style attendance table (a new table once more than 30 days are shown)
                String span = "";      // month header cells
                String dates = "";     // day header cells of the finished months
                String value = "";     // code cells of the finished months
                String merged = "";    // day header cells of the current month
                String days = "";      // code cells of the current month
                String monthName = "";
                // t is the month number of the month being collected. filterReq counts in-range
                // records seen so far. fromI1 is the in-range count at which the current month began.
                // totalReq counts the days already placed in the pending table.
                int t = 0;
                int filterReq = 0;
                int fromI1 = 0;
                int totalReq = 0;
                // Day cells are grouped by month. Finished months are held in span, dates and
                // value until adding one more month would exceed 30 days, and then the held months
                // are written as one table. The current month builds up in merged and days.
                for (int i = 0; i < GlobalVar.attendanceList.size(); i++) {
                    if (periodFilter.equals("All") || (GlobalVar.attendanceList.get(i).date >= rangeStart && GlobalVar.attendanceList.get(i).date <= rangeEnd)) {
                        int monthNumber = formatter.getMonth(this, GlobalVar.attendanceList.get(i).date.longValue());
                        String rowCells;
                        // The first in-range record opens the first month. The heading label is
                        // written once, here, before any table.
                        if (filterReq == 0) {
                            monthName = formatter.getMonthText(this, GlobalVar.attendanceList.get(i).date.longValue());
                            String dayText = formatter.getDayOfMonthText(this, GlobalVar.attendanceList.get(i).date.longValue());
                            dash.append("<FONT SIZE=2>" + getString(2131886214) + "</FONT><BR>");
                            merged = "<TR><TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + dayText + "&nbsp</B></TD>";

                            // Only this branch begins the row with "<TR>". The colored and plain
                            // branches begin with a bare cell.
                            if (groupNames[i].equals("")) {
                                rowCells = "<TR><TD>" + "<FONT SIZE=2>" + "&nbsp</TD>";
                            } else if (colorCodes) { // Color-code attendance cells
                                String code = groupNames[i];
                                List<AttendanceCode> items = GlobalVar.attendanceCodes.stream().filter(name -> name.code.equals(code)).collect(Collectors.toList());
                                rowCells = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + (items.size() > 0 ? "#" + items.get(0).color : "BGCOLOR=\"#EBEBEB\"") + "\">" + groupNames[i] + "</TD>";
                            } else {
                                days = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + groupNames[i] + "</TD>";
                                rowCells = days;
                            }
                            // Remembers the first month so that a later change of month number can
                            // be detected.
                            t = monthNumber;
                        } else {
                            // Takes the current month's cells before days is overwritten below for
                            // the new month.
                            rowCells = days;
                        }

                        // A change of month number closes the current month. Years are not
                        // compared, only month numbers.
                        if (filterReq != 0 && monthNumber != t) {
                            // The colspan is the number of in-range records since the month began.
                            // For example, a month starting at count 3 and closing at count 11
                            // gets colspan 8.
                            int totalReq1 = filterReq - fromI1;
                            String dates1 = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + totalReq1 + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + monthName + "</th>";
                            totalReq = totalReq + totalReq1;
                            // For example, months of 20 and 15 days: the first close leaves
                            // totalReq at 20 and is kept. The second close makes it 35, so the
                            // first month is written on its own and the 15-day month starts the
                            // next table.
                            if (totalReq > 30) { // Render finished months and start a new table if exceeding 30 days
                                dash.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + span + "<TR>" + dates + "</TR>" + value + "</TR>" + "</TABLE>"+"<BR>");
                                // The month just closed becomes the start of the next table, so
                                // totalReq restarts at its own size.
                                span = dates1;
                                totalReq = totalReq1;
                            } else {
                                span += dates1;
                                // Under the limit, the closed month is appended after the months
                                // already held, for both the header row and the code row.
                                merged = dates + merged;
                                rowCells = value + rowCells;
                            }

                            monthName = formatter.getMonthText(this, GlobalVar.attendanceList.get(i).date.longValue());
                            String dayCell = "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + formatter.getDayOfMonthText(this, GlobalVar.attendanceList.get(i).date.longValue()) + "&nbsp</B></TD>";

                            if (groupNames[i].equals("")) {
                                days = "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>&nbsp</TD>";
                            } else if (colorCodes) {
                                String code = groupNames[i];
                                List<AttendanceCode> items = GlobalVar.attendanceCodes.stream().filter(name -> name.code.equals(code)).collect(Collectors.toList());
                                days = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + (items.size() > 0 ? "#" + items.get(0).color : "BGCOLOR=\"#EBEBEB\"") + "\">" + groupNames[i] + "</TD>";
                            } else {
                                days = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + groupNames[i] + "</TD>";
                            }

                            // From here on, the new record is the first day of a new current
                            // month.
                            fromI1 = filterReq;
                            t = monthNumber;
                            dates = merged;
                            merged = dayCell;
                            value = rowCells;
                        } else if (filterReq > 0) {
                            monthName = formatter.getMonthText(this, GlobalVar.attendanceList.get(i).date.longValue());
                            merged = merged + "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + formatter.getDayOfMonthText(this, GlobalVar.attendanceList.get(i).date.longValue()) + "&nbsp</B></TD>";

                            if (groupNames[i].equals("")) {
                                days = rowCells + "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=2>&nbsp</TD>";
                            } else if (colorCodes) {
                                String code = groupNames[i];
                                List<AttendanceCode> items = GlobalVar.attendanceCodes.stream().filter(name -> name.code.equals(code)).collect(Collectors.toList());
                                days = rowCells + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + (items.size() > 0 ? "#" + items.get(0).color : "BGCOLOR=\"#EBEBEB\"") + "\">" + groupNames[i] + "</TD>";
                            } else {
                                days = rowCells + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + groupNames[i] + "</TD>";
                            }
                        } else {
                            // For the first in-range record, its cell becomes the start of the
                            // current month's code row.
                            days = rowCells;
                        }
                        // Counts only in-range records, so it stays 0 until the first one is
                        // found.
                        filterReq++;
                    }
                }
                // The last month is never closed inside the loop, so its size is taken from the
                // in-range count minus the count at which it began.
                int totalReq1 = filterReq - fromI1;
                String dates1 = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + totalReq1 + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" + monthName + "</th>";
                totalReq = totalReq + totalReq1;
                // If the last month pushes the total over 30, the held months and the last month
                // go into two separate tables. Otherwise everything goes into one table.
                if (totalReq > 30) { // Render finished months and the last month in separate tables
                    dash.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + span + "<TR>" + dates + "</TR>" + value + "</TR>" + "</TABLE>"+"<BR>");
                    dash.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + dates1 + "<TR>" + merged + "</TR>" + days + "</TR>" + "</TABLE>"+"<BR>");
                } else {
                    span += dates1;
                    dates += merged;
                    value += days;
                    dash.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + span + "<TR>" + dates + "</TR>" + value + "</TR>" + "</TABLE>"+"<BR>");
                }

                // Remarks for attendance events within the selected date range
                boolean exists = false;
                for (int i = 0; i < GlobalVar.attendanceList.size(); i++) {
                    if (periodFilter.equals("All") || (GlobalVar.attendanceList.get(i).date >= rangeStart && GlobalVar.attendanceList.get(i).date <= rangeEnd)) {
                        // remarks is indexed like groupNames, by attendance record position.
                        if (!remarks[i].equals("")) {
                            exists = true;
                        }
                    }
                }
                if (exists) {
                    String v1 = "<TABLE BORDER=\"0\" cellpadding=\"2\" " +
                            "style=\"border-collapse:collapse;\">" +
                            "<TR>" +
                            "<Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\">" +
                            "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + "2" + ">&nbsp" +
                            getString(R.string.date_default_textview) + "&nbsp</B></Th>";
                    String v2 = v1 + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" +
                            "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + "2" + ">&nbsp" +
                            getString(R.string.remarks_textview) + "&nbsp<B></Th></TR>" ;
                    int l = 0;
                    for (int i = 0; i < GlobalVar.attendanceList.size(); i++) {
                        if (periodFilter.equals("All") || (GlobalVar.attendanceList.get(i).date >= rangeStart && GlobalVar.attendanceList.get(i).date <= rangeEnd)) {
                            if (!remarks[i].equals("")) {
                                String v3;
                                // l counts only the rows written, so the stripes alternate over
                                // visible rows rather than over all records.
                                if (l % 2 == 0) {
                                    v3 = "BGCOLOR=\"#F5F5F5\"";
                                } else {
                                    v3 = "BGCOLOR=\"#EBEBEB\"";
                                }
                                String v4 = formatter.getMonthText(this, GlobalVar.attendanceList.get(i).date.longValue()) + " " + formatter.getDayOfMonthText(this, GlobalVar.attendanceList.get(i).date.longValue());
                                String v5 = v2 + "<TR " + v3 + ">" + "<TD>" + "<FONT SIZE=" + "2" + ">" + "&nbsp" + v4 + "&nbsp&nbsp</TD>";
                                v2 = v5 + "<TD>" + "<FONT SIZE=" + "2" + ">" + "&nbsp" + remarks[i] + "</TD></TR>";
                                l++;
                            }
                        }
                    }
                    String v9 = v2 + "</TABLE>";
                    dash.append(v9+"<BR>");
                }
            }
        }
        if (hasAssignmentsInRange && includeAssignments) {

            // Calculate average and weight for assignments
            GradeCalculator gradeCalc = new GradeCalculator();
            // computeItemPercent returns -1 when the report_graded text is to be shown instead of
            // a percentage.
            double average = gradeCalc.computeItemPercent(studentIndex);
            String weight = "";
            if (!weightedCategories) {
                weight =  gradeCalc.getItemScoreRatio(studentIndex);
            }
            String a2;
            // The per-category table is built only when hasAttendance is set and the current class
            // has at least one category. Otherwise a single grade line is written.
            if (hasAttendance && GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.size() > 0) { //are categories added?

                /*
                 if categories exist, Class summary displayed as follows:
                |  Class  |  Cat1  |  Cat2  |   ...   |  Catn  |
                | Grade % |  %1    |  %2    |   ...   |  %n    |
                 */

                a2 = "<TABLE BORDER=\"0\" BGCOLOR=\"#FAFAFA\" cellpadding=\"" + (4) + "\" style=\"border-collapse:collapse;\">";
                a2 += "<TR>";
                a2 += "<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">" +
                        "<FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" +
                        getString(R.string.grade_scale_textview) + "</Th>";

                for (int i=0; i < GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.size(); i++){
                    // Only the last header cell gets the roundRight class.
                    if (i < GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.size()-1) {
                        if (weightedCategories) {
                            a2 = a2 + "<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" +
                                    GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).name + "<BR>(" +
                                    GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).weight + "%)" + "</Th>";
                        } else {
                            a2 = a2 + "<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" +
                                    GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).name + "</Th>";
                        }
                    }
                    else{
                        if (weightedCategories) {
                            a2 = a2 + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" +
                                    "<FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" +
                                    GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).name + "<BR>(" +
                                    GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).weight + "%)" + "</TH>";
                        } else {
                            a2 = a2 + "<TH class=\"roundRight\"" +
                                    "BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=" + "2" + ">" +
                                    GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).name + "</TH>";
                        }
                    }
                }

                a2 = a2 + "</TR><TR>";

                if (average == -1) {
                    a2 = a2 + "<TR><TD BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + "><B>" +
                            getString(R.string.report_graded_textview) + "</B>" + "</TD>";
                } else {
                    if (hasComments) {
                        String gradeLabel = gradeCalc.getBandLabel(average);
                        if (!weightedCategories) {
                            gradeLabel = gradeLabel + "  , " + formatDouble(average) + "%&nbsp&nbsp(" + weight + ")";
                        } else {
                            gradeLabel = gradeLabel + "  , " + formatDouble(average) + "%";
                        }
                        a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" + gradeLabel;
                    } else {
                        String gradeLabel = formatDouble(average) + "%" ;
                        if (!weightedCategories){
                            gradeLabel = formatDouble(average) + "%&nbsp&nbsp(" + weight + ")";
                        }
                        a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" + gradeLabel;
                    }
                }
                // One cell per category, in the same order as the header cells above.
                for (int i=0; i < GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.size(); i++) {
                    if (labels[i].equals("")) {
                        a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" +
                                "N/A</TD>";
                    } else {
                        if (weightedCategories) {
                            // Weighted cells show earned points scaled to the category weight. For
                            // example, weight 40 with 18 of 20 points shows 36/40.
                            int cateWeight = GlobalVar.classList.get(GlobalVar.settings.classIndex).categories.get(i).weight.intValue();
                            a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" +
                                    formatDouble(cateWeight * earnedPoints[i] / maxScores[i]) + "/" +
                                    cateWeight + "<BR>" + labels[i] + "</TD>";
                        } else {
                            a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" +
                                    formatDouble(earnedPoints[i]) + "/" +
                                    formatFloat((float) maxScores[i]) + "<BR>" +
                                    labels[i] + "</TD>";
                        }
                    }
                }
                a2 = a2 + "</TR>";
                a2 = a2 + "</TABLE>"+"<BR>";
            } else {
            /*
            | Class Grade Average:|   Grade  |
            -------------------------------------
             */

                a2 = "";
                if (average == -1) {
                    a2 = a2 + "<FONT SIZE=" + "2" + ">" +  getString(R.string.report_graded_textview)
                            + " </FONT><BR>";
                } else {
                    if (hasComments) {
                        String gradeLabel = gradeCalc.getBandLabel(average);
                        if (!weightedCategories) {
                            gradeLabel = gradeLabel + "  , " + formatDouble(average) + "%&nbsp&nbsp(" + weight + ")";
                        } else {
                            gradeLabel = gradeLabel + "  , " + formatDouble(average) + "%";
                        }
                        a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">" +
                                getString(R.string.report_scores_textview) + ": "  + gradeLabel + "</TD>";
                    } else {
                        String gradeLabel = formatDouble(average) + "%"  ;
                        if (!weightedCategories){
                            gradeLabel = formatDouble(average) + "%&nbsp&nbsp(" + weight + ")";
                        }
                        a2 = a2 + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=" + "2" + ">"+
                                getString(R.string.report_scores_textview) + ": "  + gradeLabel + "</TD>";
                    }
                }
            }

            /*
            | Date |  Assignment   | Grade |  Remarks  |
            ------------------------------------------
             */

            boolean exists = false;
            for (int i = 0; i < GlobalVar.assignmentList.size(); i++){
                if (periodFilter.equals("All") || (GlobalVar.assignmentList.get(i).date >= rangeStart && GlobalVar.assignmentList.get(i).date <= rangeEnd)) {
                    if (!comments[i].equals("")){
                        exists = true;
                    }
                }
            }
            int x = 0;
            // The remarks column, and its extra header span, appears only when at least one
            // in-range assignment has a comment.
            if (exists){ // Include assignment remarks column if at least one entry exists
                x = 4;
            }
            else{
                x = 3;
            }

            String v1 = a2 + "<TABLE BORDER=\"0\" cellpadding=\"" + 4 + "\" " +
                    "style=\"border-collapse:collapse; width:100%\"><TR>" +
                    "<TH class=\"roundLR\" BGCOLOR=\"#0F73C6\" COLSPAN=\"" + x + "\">" +
                    getString(R.string.imported_gradebook_results) + "</TH></TR>";
            String d;
            String c;
            String b;
            String a;

            if (!exists) {

                // Each set of widths adds up to 100%: 20+45+35 for three columns, and 15+30+25+30
                // for four.
                a = "width=\"20%\""; //date
                b = "width=\"45%\""; //description
                c = "width=\"35%\""; //grade
                d = "";

            } else {

                a = "width=\"15%\"";
                b = "width=\"30%\"";
                c = "width=\"25%\"";
                d = "width=\"30%\"";
            }
            int m = 0;
            for (int i = 0; i < GlobalVar.assignmentList.size(); i++) {
                String s;
                // m is raised only for rows that are written, so the stripes follow visible rows.
                if(m%2 == 0) {
                    s = "BGCOLOR=\"#F5F5F5\"";
                } else {
                    s = "BGCOLOR=\"#EBEBEB\"";
                }
                //Include only assignments that fall within specified time frame
                if (periodFilter.equals("All") || GlobalVar.assignmentList.get(i).date >= rangeStart && GlobalVar.assignmentList.get(i).date <= rangeEnd && m < 200) {
                    String currentDate1 = formatter.getMonthText(this, GlobalVar.assignmentList.get(i).date.longValue()) + " " + formatter.getDayOfMonthText(this, GlobalVar.assignmentList.get(i).date.longValue()); //Date of assignment added
                    String v3 = v1 + "<TR " + s + ">" + "<TD valign=\"top\" " + a + ">" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" + currentDate1 + "&nbsp&nbsp</TD>";
                    String desc = "<B>&nbsp&nbsp" + GlobalVar.assignmentList.get(i).title + "&nbsp&nbsp</B>"; //Assignment name included
                    if (hasAttendance){
                        if (!GlobalVar.assignmentList.get(i).category.equals("")) {
                            desc = desc + "<BR>&nbsp&nbsp&nbsp&nbsp" + GlobalVar.assignmentList.get(i).category;
                        } else {
                            desc += "<BR><COLOR=\"#F44336)\">&nbsp&nbsp" + getString(R.string.uncategorized_selector);
                        }
                    }
                    if (includeDescription) {
                        if (!GlobalVar.assignmentList.get(i).details.equals("")) {
                            desc = desc + "<BR>" + "<FONT SIZE = \"1\"><I>" +
                                    GlobalVar.assignmentList.get(i).details.replace("\n", "<BR>") +
                                    "&nbsp&nbsp</font></I>"; //Assignment description added
                        }
                    }
                    String v5 = v3 + "<TD " + b + ">" + desc +  "</TD>";

                    GradeCalculator scoreCalc = new GradeCalculator();
                    // courseNames and comments are read by assignment index i, so they must follow
                    // the order of GlobalVar.assignmentList.
                    String scorePercent = scoreCalc.getDisplayScore(this, courseNames[i]);
                    // Masking with 0xFFFFFF drops the alpha byte, giving six hex digits. For
                    // example, 0xFF3D8E25 becomes "#3D8E25".
                    String assignmentColor = String.format("#%06X",(0xFFFFFF & scoreCalc.getScoreColor(this, courseNames[i], (int) GlobalVar.assignmentList.get(i).maxPoints)));
                    String v6;
                    if(scorePercent.equals("")){
                        // No score assigned - display blank grade cell
                        v6 = v5 + "<TD " + c + ">" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp&nbsp&nbsp"  + "</TD>";
                    } else{
                        try {
                            if (colorCodes) { // Score with color coding
                                v6 = v5 + "<TD align=\"center\"" + c + ">" + "<FONT SIZE=" + "2" + " FONT COLOR = \"" + assignmentColor + "\">" + "&nbsp&nbsp"+ scorePercent + " / " + (int) (GlobalVar.assignmentList.get(i).maxPoints) + "&nbsp&nbsp" + "</TD>";
                            } else {
                                v6 = v5 + "<TD align=\"center\"" + c + ">" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp"+ scorePercent + " / " + (int) (GlobalVar.assignmentList.get(i).maxPoints) + "&nbsp&nbsp" + "</TD>";
                            }
                        } catch (NumberFormatException e){
                            if (colorCodes) {
                                v6 = v5 + "<TD align=\"center\"" + c + ">" + "FONT SIZE=" + "2" + " FONT COLOR = \"" + assignmentColor + "\">" + "&nbsp&nbsp" + scorePercent + "&nbsp&nbsp" + "</TD>";
                            } else {
                                v6 = v5 + "<TD align=\"center\"" + c + ">" + "FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" + scorePercent + "&nbsp&nbsp" + "</TD>";
                            }
                        }
                    }

                    // The comment cell is written even in the three-column layout, where d is
                    // empty and no header column covers it.
                    String v7 = v6 + "<TD " + d + ">" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" +comments[i].replaceAll("\n", "<br>") + "&nbsp&nbsp" + "</TD>" + "</TR>";
                    v1 = v7;
                    m = m + 1;
                }
            }
            String v9 = v1 + "</TABLE>";
            dash.append(v9+"<BR>");
        }

        boolean pos = false;
        for (int i = 0; i < currentEntry.notes.size(); i++) {
            // Index 1 of an entry holds a timestamp in seconds as text. The cast applies before
            // the multiplication, so fractions are dropped first: "12.9" becomes 12000 ms.
            long a = (long) Double.parseDouble(currentEntry.notes.get(i).get(1)) * 1000L;
            if (periodFilter.equals("All") || (a >= rangeStart && a <= rangeEnd)) {
                pos = true;
            }
        }
        // The journal is shown only when includeStudentNotes is set and at least one entry falls
        // in the range.
        if (pos && includeStudentNotes) { // Journal entries within the selected date range

            /*
             | Date |  Remarks  |
             ---------------------
             */

            String v1 = "<FONT SIZE=" + "2" + ">" + getString(R.string.journal_textview) + "</FONT>";
            String v2 = v1 + "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR>" +
                    "<Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\" width=\"10%\">" +
                    "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + "2" + ">" + "&nbsp&nbsp"+
                    getString(R.string.date_default_textview) + "&nbsp&nbsp</B></TD>";
            String v3 = v2 + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" +
                    "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=" + "2" + ">" + "&nbsp&nbsp"+
                    getString(R.string.journal_textview) + "&nbsp&nbsp</B></TD>";
            String v6 = v3 + "</TR>";
            int i1 = 0;
            for (int i = 0; i < currentEntry.notes.size(); i++) {
                long a = (long) Double.parseDouble(currentEntry.notes.get(i).get(1)) * 1000L;
                if (periodFilter.equals("All") || (a >= rangeStart && a <= rangeEnd)) {
                    String b;
                    if (i1 % 2 == 0) {
                        b = "BGCOLOR=\"#F5F5F5\"";
                    } else {
                        b = "BGCOLOR=\"#EBEBEB\"";
                    }
                    String c = formatter.getMonthText(this, a) + "&nbsp" + formatter.getDayOfMonthText(this, a);
                    String v4 = v6 + "<TR " + b + ">" +
                            "<TD valign=\"top\">" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" + c + "&nbsp&nbsp</TD>";
                    if (colorCodes) { // Color-code journal entries based on positive/negative flags
                        // Index 3 holds the "P" or "N" flag and index 2 holds the entry text. Any
                        // other flag uses the default color.
                        if (currentEntry.notes.get(i).get(3).equals("P")) {
                            v6 = v4 + "<TD>" + "<FONT SIZE=" + "2" + " FONT COLOR = \"" + positiveColor + "\">" + "&nbsp&nbsp" + currentEntry.notes.get(i).get(2).replace("\n", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                        } else if (currentEntry.notes.get(i).get(3).equals("N")) {
                            v6 = v4 + "<TD>" + "<FONT SIZE=" + "2" + " FONT COLOR = \"" + negativeColor + "\">" + "&nbsp&nbsp" + currentEntry.notes.get(i).get(2).replace("\n", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                        } else {
                            v6 = v4 + "<TD>" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" + currentEntry.notes.get(i).get(2).replace("\n", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                        }
                    } else{
                        v6 = v4 + "<TD>" + "<FONT SIZE=" + "2" + ">" + "&nbsp&nbsp" + currentEntry.notes.get(i).get(2).replace("\n", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                    }
                    i1++;
                }
            }
            dash.append(v6 + "</TABLE>");
        }

        html = dash.toString();
    }

    // Maps a two-letter country code to its telephone calling code
    public String getCallingCode(String code)
    {
        // Entries alternate code, then number, so the array length must stay even and each code
        // must come before its number.
        String[] codesTemp={"AF",	"93",
                "AE",	"971",
                "AL",	"355",
                "AN",	"599",
                "AS",	"1",
                "AD",	"376",
                "AO",	"244",
                "AI",	"1",
                "AG",	"1",
                "AR",	"54",
                "AM",	"374",
                "AW",	"297",
                "AU",	"61",
                "AT",	"43",
                "AZ",	"994",
                "BS",	"1",
                "BH",	"973",
                "BF",	"226",
                "BI",	"257",
                "BD",	"880",
                "BB",	"1",
                "BY",	"375",
                "BE",	"32",
                "BZ",	"501",
                "BJ",	"229",
                "BM",	"1",
                "BT",	"975",
                "BA",	"387",
                "BW",	"267",
                "BR",	"55",
                "BG",	"359",
                "BO",	"591",
                "BL",	"590",
                "BN",	"673",
                "CC",	"61",
                "CD",	"243",
                "CI",	"225",
                "KH",	"855",
                "CM",	"237",
                "CA",	"1",
                "CV",	"238",
                "KY",	"345",
                "CF",	"236",
                "CH",	"41",
                "CL",	"56",
                "CN",	"86",
                "CX",	"61",
                "CO",	"57",
                "KM",	"269",
                "CG",	"242",
                "CK",	"682",
                "CR",	"506",
                "CU",	"53",
                "CY",	"357",
                "CZ",	"420",
                "DE",	"49",
                "DK",	"45",
                "DJ",	"253",
                "DM",	"1",
                "DO",	"1",
                "DZ",	"213",
                "EC",	"593",
                "EG",	"20",
                "ER",	"291",
                "EE",	"372",
                "ES",	"34",
                "ET",	"251",
                "FM",	"691",
                "FK",	"500",
                "FO",	"298",
                "FJ",	"679",
                "FI",	"358",
                "FR",	"33",
                "GB",	"44",
                "GF",	"594",
                "GA",	"241",
                "GS",	"500",
                "GM",	"220",
                "GE",	"995",
                "GH",	"233",
                "GI",	"350",
                "GQ",	"240",
                "GR",	"30",
                "GG",	"44",
                "GL",	"299",
                "GD",	"1",
                "GP",	"590",
                "GU",	"1",
                "GT",	"502",
                "GN",	"224",
                "GW",	"245",
                "GY",	"595",
                "HT",	"509",
                "HR",	"385",
                "HN",	"504",
                "HU",	"36",
                "HK",	"852",
                "IR",	"98",
                "IM",	"44",
                "IL",	"972",
                "IO",	"246",
                "IS",	"354",
                "IN",	"91",
                "ID",	"62",
                "IQ",	"964",
                "IE",	"353",
                "IT",	"39",
                "JM",	"1",
                "JP",	"81",
                "JO",	"962",
                "JE",	"44",
                "KP",	"850",
                "KR",	"82",
                "KZ",	"77",
                "KE",	"254",
                "KI",	"686",
                "KW",	"965",
                "KG",	"996",
                "KN",	"1",
                "LC",	"1",
                "LV",	"371",
                "LB",	"961",
                "LK",	"94",
                "LS",	"266",
                "LR",	"231",
                "LI",	"423",
                "LT",	"370",
                "LU",	"352",
                "LA",	"856",
                "LY",	"218",
                "MO",	"853",
                "MK",	"389",
                "MG",	"261",
                "MW",	"265",
                "MY",	"60",
                "MV",	"960",
                "ML",	"223",
                "MT",	"356",
                "MH",	"692",
                "MQ",	"596",
                "MR",	"222",
                "MU",	"230",
                "MX",	"52",
                "MC",	"377",
                "MN",	"976",
                "ME",	"382",
                "MP",	"1",
                "MS",	"1",
                "MA",	"212",
                "MM",	"95",
                "MF",	"590",
                "MD",	"373",
                "MZ",	"258",
                "NA",	"264",
                "NR",	"674",
                "NP",	"977",
                "NL",	"31",
                "NC",	"687",
                "NZ",	"64",
                "NI",	"505",
                "NE",	"227",
                "NG",	"234",
                "NU",	"683",
                "NF",	"672",
                "NO",	"47",
                "OM",	"968",
                "PK",	"92",
                "PM",	"508",
                "PW",	"680",
                "PF",	"689",
                "PA",	"507",
                "PG",	"675",
                "PY",	"595",
                "PE",	"51",
                "PH",	"63",
                "PL",	"48",
                "PN",	"872",
                "PT",	"351",
                "PR",	"1",
                "PS",	"970",
                "QA",	"974",
                "RO",	"40",
                "RE",	"262",
                "RS",	"381",
                "RU",	"7",
                "RW",	"250",
                "SM",	"378",
                "SA",	"966",
                "SN",	"221",
                "SC",	"248",
                "SL",	"232",
                "SG",	"65",
                "SK",	"421",
                "SI",	"386",
                "SB",	"677",
                "SH",	"290",
                "SD",	"249",
                "SR",	"597",
                "SZ",	"268",
                "SE",	"46",
                "SV",	"503",
                "ST",	"239",
                "SO",	"252",
                "SJ",	"47",
                "SY",	"963",
                "TW",	"886",
                "TZ",	"255",
                "TL",	"670",
                "TD",	"235",
                "TJ",	"992",
                "TH",	"66",
                "TG",	"228",
                "TK",	"690",
                "TO",	"676",
                "TT",	"1",
                "TN",	"216",
                "TR",	"90",
                "TM",	"993",
                "TC",	"1",
                "TV",	"688",
                "UG",	"256",
                "UA",	"380",
                "US",	"1",
                "UY",	"598",
                "UZ",	"998",
                "VA",	"379",
                "VE",	"58",
                "VN",	"84",
                "VG",	"1",
                "VI",	"1",
                "VC",	"1",
                "VU",	"678",
                "WS",	"685",
                "WF",	"681",
                "YE",	"967",
                "YT",	"262",
                "ZA",	"27",
                "ZM",	"260",
                "ZW",	"263"};
        // Rebuilt on every call; if a code appears twice, the later pair overwrites the earlier
        // one.
        Map<String,String> codes=new HashMap<>();

        // Stepping over pairs: n=0 reads indices 0 and 1, n=1 reads 2 and 3.
        for(int n=0;n<codesTemp.length/2;n++)
            codes.put(codesTemp[n*2],codesTemp[n*2+1]);

        // Gives null for a code not in the table, so callers must handle a missing result.
        return codes.get(code);
    }

    /**
     * Requires studentIndex to be a valid index into GlobalVar.studentList and the current
     * classIndex into GlobalVar.classList.
     */
    public void loadReportData()
    {
        // The four flags come from the class now open; hasComments later decides whether grade
        // labels include a band name.
        hasAttendance=GlobalVar.classList.get(GlobalVar.settings.classIndex).categoryEnabled;
        hasAssignments=GlobalVar.classList.get(GlobalVar.settings.classIndex).hasAssignments;
        hasComments=GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled;
        weightedCategories=GlobalVar.classList.get(GlobalVar.settings.classIndex).weightingEnabled;

        // Slot n matches attendance record n, so the record count must stay within maxRows (200).
        for(int n=0;n<GlobalVar.attendanceList.size();n++)
        {
            // Each entry is a list with the student id at 0 and the text at 1; only the first
            // match is used.
            List<List<String>> comment=GlobalVar.attendanceList.get(n).data.stream().filter(note -> note.get(0).equals(GlobalVar.studentList.get(studentIndex).id)).collect(Collectors.toList());
            if(comment.size()>0)
                groupNames[n]=comment.get(0).get(1);
            else
                groupNames[n]="";

            List<List<String>> remark=GlobalVar.attendanceList.get(n).comments.stream().filter(note -> note.get(0).equals(GlobalVar.studentList.get(studentIndex).id)).collect(Collectors.toList());
            if(remark.size()>0)
                remarks[n]=remark.get(0).get(1);
            else
                remarks[n]="";
        }

        // Slot n matches assignment n, so the assignment count must also stay within maxRows.
        for(int n=0;n<GlobalVar.assignmentList.size();n++)
        {
            List<List<String>> course=GlobalVar.assignmentList.get(n).scores.stream().filter(note -> note.get(0).equals(GlobalVar.studentList.get(studentIndex).id)).collect(Collectors.toList());
            if(course.size()>0)
                courseNames[n]=course.get(0).get(1);
            else
                courseNames[n]="";

            List<List<String>> comment=GlobalVar.assignmentList.get(n).comments.stream().filter(note -> note.get(0).equals(GlobalVar.studentList.get(studentIndex).id)).collect(Collectors.toList());
            if(comment.size()>0)
                comments[n]=comment.get(0).get(1);
            else
                comments[n]="";
        }

        GradeCalculator gradeCalculator = new GradeCalculator();
        // Totals are indexed by category pair; the array length decides how many label slots are
        // written.
        float[] categoryTotals= gradeCalculator.getCategoryTotals(studentIndex,0L,0L);

        // Totals come in pairs: earned points, then maximum points
        for(int n=0;n<categoryTotals.length/2;n++)
        {
            // A zero maximum would divide by zero and give NaN or Infinity instead of a
            // percentage.
            if(categoryTotals[n*2+1]==0)
            {
                // -1 with an empty label marks a category with nothing to grade.
                earnedPoints[n]=-1;
                maxScores[n]=-1;
                labels[n]="";
            }
            else
            {
                if(hasComments)
                {
                    // The band is chosen from the percentage, e.g. 45 earned of 60 maximum gives
                    // 75.
                    String grade=gradeCalculator.getBandLabel(categoryTotals[n * 2] * 100f / categoryTotals[n * 2 + 1]);
                    earnedPoints[n]=categoryTotals[n*2];
                    maxScores[n]=categoryTotals[n*2+1];
                    // Produces the band followed by the percentage in parentheses, e.g. a band
                    // then " (75%)" for 45 of 60.
                    labels[n]=grade+(" (" + formatDouble(categoryTotals[n * 2] * 100 / categoryTotals[n * 2 + 1]) + "%)");
                }
                else
                {
                    earnedPoints[n]=categoryTotals[n*2];
                    maxScores[n]=categoryTotals[n*2+1];
                    // Without band labels only the percentage is shown, e.g. "75%" for 45 of 60.
                    labels[n]=formatFloat(categoryTotals[n * 2] * 100 / categoryTotals[n * 2 + 1])+"%";

                }
            }
        }

        // Only the first notes record with a matching student id is used.
        List<StudentNotes> studentNotes=GlobalVar.studentNotesList.stream().filter(studentNotes1 -> studentNotes1.studentId.equals(GlobalVar.studentList.get(studentIndex).id)).collect(Collectors.toList());

        if(studentNotes.size()>0)
            currentEntry = studentNotes.get(0);
        else
            currentEntry = new StudentNotes(GlobalVar.studentList.get(studentIndex).id);

    }

    public LinearLayout buttonLayout;
    public int firstSentCount;
    public boolean reportsCreated;
    public boolean editMode;
    public boolean signedIn;
    public boolean firstLoad;
    public int dialogWidth = 200;
    public int dialogHeight = 200;
    public int cellWidth = 200;
    public int cellHeight = 200;
    public String[] itemNames = new String[50];
    public long startTime = 0L;
    public String[] itemValues = new String[50];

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
                totalStudentsInt += globals.studentList.size();

            if (hasSelection)
                totalStudentsInt += globals.studentList.size();

            if (includeThirdSection)
                totalStudentsInt += globals.advisorList.size();

            // Reset before each run so the counts shown in onPostExecute cover only this run.
            firstSentCount = 0;
            columnCount = 0;
            columnCount2 = 0;

            if (!gmailEnabled) return null;

            // current date and time
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            long now = System.currentTimeMillis();
            // Formatted once, so every message in this run carries the same timestamp.
            final String currentDateTimeString = sdf.format(new Date(now));

            // progress runs over all sections together
            int processed = 0;

            // email each student

            if (includeFirstSection) {

                for (int i = 0; i < globals.studentList.size(); i++) {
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
                    emailToSubject += globals.classList.get(globals.settings.classIndex).name;

                    body += globals.studentList.get(i).firstName + " ";
                    body += globals.studentList.get(i).lastName + ",\n\n";
                    body += getString(R.string.report_attached) + " ";
                    body += globals.classList.get(globals.settings.classIndex).name + ".\n\n";
                    body += currentDateTimeString + "";

                    // check to see if student has a valid email
                    if (isValidEmail(globals.studentList.get(i).email)) {

                        // Replaces \ / ? : " * > < | with '-', so a name like "Math 7/8" becomes
                        // "Math 7-8" and cannot split the path. The same replacement must be used
                        // wherever these PDFs are written, or the lookup below finds no file.
                        String folderName = globals.classList.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");

                        String firstNameCheck = globals.studentList.get(i).firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String LastNameCheck = globals.studentList.get(i).lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                        String folderNameCheck = globals.studentList.get(i).studentId.replaceAll("[\\\\/?:\"*><|]", "-");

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
                                sendEmail(gmailService, ProgressReport.this.reportTitle, buildEmail
                                        (
                                                globals.studentList.get(i).email,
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

                for (int i = 0; i < globals.studentList.size(); i++) {
                    // progress bar
                    processed++;
                    percent = (processed*100 / (totalStudentsInt))+"";
                    publishProgress(percent);

                    String emailToSubject = "";
                    String emailSubjectLine = "";

                    // Parent messages share one subject and body per student. Both parents receive
                    // the same PDF.
                    emailToSubject = getString(R.string.email_subject) + " ";
                    emailToSubject += globals.studentList.get(i).firstName + " ";
                    emailToSubject += globals.studentList.get(i).lastName;

                    emailSubjectLine = getString(R.string.report_for) + " ";
                    emailSubjectLine += globals.classList.get(globals.settings.classIndex).name + "\n\n" + currentDateTimeString;

                    // filename details
                    String folderName = globals.classList.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");

                    String firstNameCheck = globals.studentList.get(i).firstName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String LastNameCheck = globals.studentList.get(i).lastName.replaceAll("[\\\\/?:\"*><|]", "-");
                    String folderNameCheck = globals.studentList.get(i).studentId.replaceAll("[\\\\/?:\"*><|]", "-");

                    String csvName = firstNameCheck + "_" + LastNameCheck + "_" + folderNameCheck;

                    // email parents individually according to email sending preferences

                    // email to parent 1
                    if (    isValidEmail(globals.studentList.get(i).parent1Email) &&
                            (   globals.studentList.get(i).parent1Messaging.equals("Email") ||
                                    globals.studentList.get(i).parent1Messaging.equals("Both")   ))
                    {
                        String path = getExternalFilesDir(null) + "/PDF/ProgressReports/" + csvName + "_" + folderName + "_Progress_Report.pdf";

                        File file  = new File(path);
                        // send the email only if the pdf exists
                        if (file.exists()){

                            try {
                                sendEmail(gmailService, ProgressReport.this.reportTitle, buildEmail
                                        (
                                                globals.studentList.get(i).parent1Email,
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
                    if (    isValidEmail(globals.studentList.get(i).parent2Email) &&
                            (   globals.studentList.get(i).parent2Messaging.equals("Email") ||
                                    globals.studentList.get(i).parent2Messaging.equals("Both")   ))
                    {
                        String path = getExternalFilesDir(null) + "/PDF/ProgressReports/" + csvName + "_" + folderName + "_Progress_Report.pdf";

                        File file  = new File(path);
                        // send the email only if the pdf exists
                        if (file.exists()){

                            try {
                                sendEmail(gmailService, ProgressReport.this.reportTitle, buildEmail
                                        (
                                                globals.studentList.get(i).parent2Email,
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
                subject += globals.classList.get(globals.settings.classIndex).name;

                // build advisor email body
                String body = getString(R.string.report_for_advisors) + " ";
                // Subject and body are built once and reused for every advisor and student.
                body += globals.classList.get(globals.settings.classIndex).name + "\n\n" + currentDateTimeString;

                // create folder name
                String folderName = globals.classList.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");

                // for each advisor email a pdf for each student
                for (int i = 0; i < globals.advisorList.size(); i++) {
                    // progress bar
                    processed++;
                    percent = (processed*100 / (totalStudentsInt))+"";
                    publishProgress(percent);

                    // The progress step above is taken for every advisor, including those skipped
                    // here for an invalid address.
                    if (isValidEmail(globals.advisorList.get(i).email)) {

                        // for each student
                        for (int j = 0; j < globals.studentList.size(); j++) {

                            // send the advisor pdfs
                            // if student is assigned to advisor
                            // and student has pdf
                            if (globals.studentList.get(j).advisor.equals(globals.advisorList.get(i).name)) {

                                // student name and id
                                String csvTitle = "";
                                csvTitle += globals.studentList.get(j).firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                                csvTitle += globals.studentList.get(j).lastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                                csvTitle += globals.studentList.get(j).studentId.replaceAll("[\\\\/?:\"*><|]", "-");

                                // build location and filename
                                String path = getExternalFilesDir(null) + "/PDF/ProgressReports/" + csvTitle + "_" + folderName + "_Progress_Report.pdf";

                                File file = new File(path);

                                if (file.exists()) {
                                    // email advisor pdf
                                    try {
                                        // One message per matching student with an existing PDF,
                                        // so an advisor can receive several emails in a run.
                                        sendEmail
                                                (
                                                        gmailService,
                                                        reportTitle,
                                                        buildEmail
                                                                (
                                                                        globals.advisorList.get(i).email,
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
            // Turned while sending, this screen is made anew; a dialog on the old one would crash.
            if (isDestroyed()) return;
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
