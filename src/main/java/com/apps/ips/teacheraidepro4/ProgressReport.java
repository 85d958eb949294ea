package com.apps.ips.teacheraidepro4;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import util.ColorHelper;

import base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import seatingdata.ClassInfo;
import app.model.GradeCalculator;
import app.model.StudentNotes;

/**
 * Displays progress reports for individual students and can send them by Gmail.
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
    public int reportType;
    public TextView classNameView;
    public boolean dataLoaded;
    public MaterialButtonToggleGroup typeToggleGroup;
    public LinearLayout periodLayout;
    public boolean hasData;
    public MaterialButtonToggleGroup rangeToggleGroup;
    public LinearLayout studentButtonsLayout;
    public boolean calculating;
    public LinearLayout sectionCard;
    public int reportIndex;
    public LinearLayout headerLayout2;
    public int columnCount2;
    public LinearLayout emailSection;
    public int rowCount2;
    public LinearLayout actionSection;
    public TextView dateText;
    public int screenWidth;
    public Calendar endCalendar;
    public boolean active;
    public int[] selectedIndices;
    public LinearLayout chartLayout;
    public TypedValue selectableBackground;
    public TextView headerView;
    public LinearLayout selectionCard;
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
    public SharedPreferences preferences;
    public boolean includeCharts;
    public TextView dateRangeText;
    public SharedPreferences.Editor editor;
    public boolean colorCodes;
    public String periodFilter;
    public boolean firstLaunch;
    public boolean showAttendancePercent;
    public boolean hasReportData;
    public boolean isRunning;
    public boolean includeComments;
    public int studentIndex;
    public boolean includeBehavior;
    public int classIndex;
    public String market;
    public int screenWidth2;
    public boolean includeAssignments;
    public WebView pdfWebView;
    public int screenHeight;
    public boolean includeGrades;
    public TextView creditTextView;
    public int deviceType;
    public boolean includeSignature;
    public long startMillis;
    public float scale;
    public long endMillis;
    public String studentName;
    public String className;
    public int paddingUnit;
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
    public String positiveColor = "#3D8E25";
    public String negativeColor = "#B14143";
    public int selectedCount = 0;
    public String[] groupNames = new String[200];
    public String[] comments = new String[200];
    public int[] sectionCounts = new int[10];
    public TextView[] actionButtons = new TextView[200];
    public TextView[] commentViews = new TextView[200];
    public TextView[] gradeTexts = new TextView[200];
    public TextView[] noteTexts = new TextView[200];
    public LinearLayout[] columnLayouts = new LinearLayout[200];
    public RelativeLayout[] cardLayouts = new RelativeLayout[100];
    public LinearLayout[] detailRows = new LinearLayout[200];
    public LinearLayout[] bottomRows = new LinearLayout[200];
    public LinearLayout[] barLayouts = new LinearLayout[200];
    public TextView[] commentViews2 = new TextView[200];
    public TextView[] dateTexts = new TextView[200];
    public TextView[] dateLabels = new TextView[200];
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public TextView[] iconViews = new TextView[200];
    public TextView[] itemLabels = new TextView[200];
    public LinearLayout[] itemRows = new LinearLayout[200];
    public LinearLayout[] itemColumns = new LinearLayout[200];
    public ImageView[] itemIcons = new ImageView[200];
    public String[] studentIds = new String[200];
    public String[] remarks = new String[200];
    public String[] studentLabels = new String[200];
    public String[] noteDates = new String[200];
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
    public List parentNoteList = new ArrayList<>();
    /**
     * Field initializers run in source order, so maxRows is already 200 here; declaring this array
     * above maxRows would give it length 0.
     */
    public TextView[] categoryViews = new TextView[maxRows];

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
                if (!((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.indexClass)).useScoreDialog)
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
        if (!((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.indexClass)).hideScoreRatio) {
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
        if (((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.indexClass)).showGradeBand) {
            if (!((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.indexClass)).hideScoreRatio) {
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
            if (!((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.indexClass)).hideScoreRatio) {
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
            // categoryViews must hold a view for each student, and the list size must not exceed
            // maxRows.
            categoryViews[i].getBackground().setColorFilter(0, PorterDuff.Mode.MULTIPLY);
            categoryViews[i].setTypeface(null, Typeface.NORMAL);
            categoryViews[i].setTextColor(ColorHelper.getColor(this, R.color.text_color));
        }

        // Pop out the selected entry
        categoryViews[studentIndex].getBackground().setColorFilter(
                ColorHelper.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
        // studentIndex must be below the number of students, or this indexes an unfilled or
        // missing slot.
        categoryViews[studentIndex].setTextColor(Color.WHITE);
        categoryViews[studentIndex].setTypeface(null, Typeface.BOLD);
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
        positiveColumn.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit * 5);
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
        negativeColumn.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit * 5);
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
}
