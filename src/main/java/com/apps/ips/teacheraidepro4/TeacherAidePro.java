package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.icu.util.TimeZone;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCourseWorkResponse;
import com.google.api.services.classroom.model.ListStudentSubmissionsResponse;
import com.google.api.services.classroom.model.StudentSubmission;
import com.google.api.services.classroom.model.TimeOfDay;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.common.io.BaseEncoding;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import app.model.Advisor;
import app.model.AppSettings;
import app.model.Assignment;
import app.model.AttendanceCode;
import app.model.AttendanceRecord;
import app.model.Category;
import app.model.ClassInfo;
import app.model.ClassroomData;
import app.model.CustomGrade;
import app.model.DataLoadTask;
import app.model.GradeCalculator;
import app.model.GradePoint;
import app.model.GradeScaleEntry;
import app.model.GradeTable;
import app.model.QuickNote;
import app.model.ScrollViewListener;
import app.model.Semester;
import app.model.StudentNotes;
import app.model.StudentRecord;
import base.BaseActivity;
import compat.ColorHelper;
import sorting.AlphanumComparator;

/**
 * Activity that opens the per-cell grade and comment dialogs and builds Gmail messages. In these
 * dialogs i is a position in GlobalVar.studentList and j a column in assignmentList or
 * attendanceList.
 *
 * Activity behind the assignment grid. Its menus and dialogs write grades under
 * users/<uid>/classInfo/<class key>/assignmentList/<assignment key>/data/<student key> in
 * Firebase. It also listens for text-to-speech engine start-up.
 *
 * Activity behind the class grid. It keeps Firebase listeners on the selected term's classes and
 * the current class's students, and draws one row per student from the GlobalVar lists.
 *
 * Every remote write in this activity goes under users/<uid>. Default records are keyed by push()
 * ids and cached in globals as they are written.
 *
 * Activity holding the gradebook views. It saves attendance comments, keeps the master student
 * list in sync with the database, and exports an assignment report as a PDF.
 *
 * Main class screen. It implements OnInitListener so it can be handed to TextToSpeech directly.
 *
 * Main screen activity. It builds most of its view tree in code in onCreate on top of a layout
 * resource. It implements TextToSpeech.OnInitListener so it can serve as an engine's init
 * callback.
 *
 * Main activity. It implements OnInitListener so the text-to-speech engine reports its startup
 * status to onInit.
 *
 * Main activity. It shows either the attendance grid (attendanceMode true) or the assignment grade grid
 * (attendanceMode false) for the class and semester picked from GlobalVar, and it also receives
 * TextToSpeech init callbacks.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {
    /**
     * Only the send scope is requested, so this credential grants no read access to the mailbox.
     *
     * OAuth scope requested by gmailCredential.
     */
    public static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
    /**
     * The roster, course, profile, guardian link and student submission scopes are read-only. The
     * two coursework scopes also permit writing.
     */
    public static final String[] CLASSROOM_SCOPES = {"https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos",
            "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
            "https://www.googleapis.com/auth/classroom.coursework.me",
            "https://www.googleapis.com/auth/classroom.coursework.students",
            "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"};
    public String selectedDateText;
    public LinearLayout headerLayout;
    public FirebaseAuth auth;
    public boolean isLoading;
    public LinearLayout footerLayout;
    public FirebaseDatabase database;
    public boolean cloudSyncEnabled;
    public LinearLayout classListLayout;
    public DatabaseReference userReference;
    public boolean needsRefresh;
    public LinearLayout studentListLayout;
    public DatabaseReference studentListReference;
    public ImageView classImageView;
    public Query studentQuery;
    public boolean isFirstLoad;
    public LinearLayout helpOverlay;
    public Query attendanceQuery;
    public boolean showAverages;
    public NestedScrollView scrollView;
    public Query assignmentQuery;
    public boolean isPortrait;
    public LinearLayout gridLayout;
    public boolean isTablet;
    public LinearLayout nameColumnLayout;
    public DatabaseReference settingsReference;
    public int selectedIndex;
    public LinearLayout dataColumnLayout;
    public ValueEventListener masterListListener;
    public int columnWidth;
    public ValueEventListener studentListListener;
    public ValueEventListener attendanceListener;
    public int screenWidth;
    public ValueEventListener assignmentListener;
    public int screenHeight;
    public ValueEventListener studentNotesListener;
    public int screenWidthDp;
    public LinearLayout attendanceHeaderLayout;
    public ValueEventListener settingsListener;
    public int rowHeight;
    public LinearLayout gradeHeaderLayout;
    public ValueEventListener classListListener;
    public boolean attendanceMode;
    public String userId;
    public String classKey;
    public ArrayList courseList;
    public LinearLayout toolbarLayout;
    public LinearLayout bottomLayout;
    public MaterialButton dateButton;
    // Date shown by the due date picker
    public TextView dateTextView;
    public TextView titleTextView;
    public Calendar selectedCalendar;
    public TextView subtitleTextView;
    public String accountEmail;
    public Gmail gmailService;
    public GoogleAccountCredential gmailCredential;
    public GoogleSignInAccount signedInAccount;
    public Toolbar toolbar;
    public LinearLayout rootLayout;
    public boolean signedIn;
    public boolean classroomAuthorized;
    public Calendar calendar;
    public Classroom classroomService;
    public int padding;
    public GoogleAccountCredential classroomCredential;
    public LinearLayout contentLayout;
    public String courseId;
    public String courseName;
    public String courseWorkId;
    public String courseWorkTitle;
    public int courseCount;
    public int textSizeUnit;
    public LinearLayout menuLayout;
    public FloatingActionButton addButton;
    public LinearLayout emptyLayout;
    public float scale;
    public Vibrator vibrator;
    public TypedValue backgroundValue;
    public SharedPreferences preferences;
    public String sortMode;
    public SharedPreferences.Editor prefsEditor;
    public String dateFormat;
    public int sortOrder;
    public String displayName;
    public int fontSize;
    public ImageView menuImage;
    public LinearLayout navigationLayout;
    public TextToSpeech tts;
    public ImageView syncImage;
    public BottomNavigationView bottomNav;
    public String deviceType;
    public LinearLayout averageLayout;
    public int themeColor;
    public LinearLayout summaryLayout;
    public MaterialButtonToggleGroup toggleGroup;
    public int orientation;
    public LinearLayout topLayout;
    public boolean adminMode = false;
    public boolean demoMode = false;
    public int textSize = 16;
    /**
     * market starts empty, which selects the non-Google help text until it is set.
     */
    public String market = "";
    public int currentPage = 0;
    public boolean helpShowing = false;
    public final int pageSize;
    public boolean gradesLoaded;
    public boolean attendanceLoaded;
    public boolean studentsLoaded;
    public String searchText;
    public int columnCount;
    public String[] labels;
    public int[] rowIds;
    public int[] rowColors;
    public int[] rowStates;
    public final TextView[] nameViews;
    public final TextView[] summaryViews;
    public TextView[] detailViews;
    public LinearLayout[] rowLayouts;
    public FrameLayout[] cellFrames;
    public ImageView[] photoViews;
    public TextView[] initialsViews;
    public ImageView[] handIcons;
    public ImageView[] menuIcons;
    public LinearLayout[] cardLayouts;
    public LinearLayout[] columnLayouts;
    public LinearLayout[][] cellLayouts;
    public LinearLayout[][] cellTopLayouts;
    /**
     * Indexed [student row][column]. Columns follow GlobalVar.assignmentList or
     * GlobalVar.attendanceList in the same order.
     */
    public TextView[][] gradeCells;
    public LinearLayout[][] cellBottomLayouts;
    public TextView[][] cellBottomTexts;
    public LinearLayout[] columnHeaders;
    public TextView[] columnTitles;
    public TextView[] columnDates;
    public TextView[] columnDetails;
    public DataLoadTask primaryTask;
    public DataLoadTask secondaryTask;
    public int scrollPositionX;
    public int scrollPositionY;
    public LinearLayout[] rowLayouts2;
    public LinearLayout[] cardBodies;
    public final HttpTransport httpTransport;
    public final JsonFactory jsonFactory;
    public List recipients;
    public int studentCount;
    public int assignmentCount;
    public int attendanceCount;
    public boolean scrolling;
    public GlobalVar globals;
    public boolean refreshNeeded;
    public boolean initialized;
    public MaterialButtonToggleGroup.OnButtonCheckedListener modeToggleListener;
    public View.OnClickListener studentClickListener;
    public View.OnClickListener columnHeaderClickListener;
    public View.OnClickListener cellClickListener;
    public View.OnClickListener studentMenuClickListener;
    public View.OnClickListener cellDetailClickListener;
    public View.OnLongClickListener cellLongClickListener;
    public View.OnClickListener photoClickListener;

    /**
     * Row arrays hold 201 slots and column arrays hold 200. A class view can therefore index rows
     * 0 to 200 and columns 0 to 199, and nothing here grows them.
     */
    public TeacherAidePro() {
        pageSize = 50;
        gradesLoaded = false;
        attendanceLoaded = false;
        studentsLoaded = false;
        searchText = "";
        columnCount = 0;
        labels = new String[20];
        rowIds = new int[201];
        rowColors = new int[201];
        rowStates = new int[201];
        absentCounts = new int[201];
        iCodeCounts = new int[201];
        zCodeCounts = new int[201];
        nameViews = new TextView[201];
        summaryViews = new TextView[201];
        detailViews = new TextView[201];
        rowLayouts = new LinearLayout[201];
        cellFrames = new FrameLayout[201];
        photoViews = new ImageView[201];
        initialsViews = new TextView[201];
        handIcons = new ImageView[201];
        menuIcons = new ImageView[201];
        cardLayouts = new LinearLayout[201];
        columnLayouts = new LinearLayout[201];
        // Two-dimensional arrays are indexed [row][column], matching the row * 1000 + column tags
        // decoded in the cell listeners.
        cellLayouts = new LinearLayout[201][200];
        cellTopLayouts = new LinearLayout[201][200];
        gradeCells = new TextView[201][200];
        cellBottomLayouts = new LinearLayout[201][200];
        cellBottomTexts = new TextView[201][200];
        columnHeaders = new LinearLayout[200];
        columnTitles = new TextView[200];
        columnDates = new TextView[200];
        columnDetails = new TextView[200];
        primaryTask = null;
        secondaryTask = null;
        scrollPositionX = 0;
        scrollPositionY = 0;
        rowLayouts2 = new LinearLayout[201];
        cardBodies = new LinearLayout[201];
        // These are final, so each activity instance creates them once and never replaces them.
        httpTransport = new NetHttpTransport();
        jsonFactory = new GsonFactory();
        recipients = new ArrayList<>();
        studentCount = 0;
        assignmentCount = 0;
        attendanceCount = 0;
        scrolling = false;
        globals = GlobalVar.getInstance();
        // refreshNeeded starts true. The mode toggle sets it again only after initialized has
        // become true.
        refreshNeeded = true;
        initialized = false;
        modeToggleListener = new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The toggle group also reports unchecks and a cleared selection (-1). Only the
                // button that has just become checked is acted on.
                if (checkedId == -1 || !isChecked) {
                    return;
                }
                // Ids 1 and 2 switch the view in place. Ids 3 and 4 start another activity when
                // the data allows it.
                if (checkedId == 1) {
                    if (initialized) {
                        refreshNeeded = true;
                    }
                    enterAttendanceMode();
                }
                if (checkedId == 2) {
                    if (initialized) {
                        refreshNeeded = true;
                    }
                    enterGradeMode();
                }
                if (checkedId == 3) {
                    // The seating chart needs loaded data, at least one class, a selected class
                    // and at least one student.
                    if (GlobalVar.settings.dataLoaded) {
                        if (GlobalVar.classList.size() > 0
                                && GlobalVar.settings.classIndex >= 0 && GlobalVar.studentList.size() > 0) {
                            vibrate();
                            Intent intent = new Intent(TeacherAidePro.this, SeatingChartNew.class);
                            intent.putExtra("scale", scale);
                            intent.putExtra("deviceType", deviceType);
                            intent.putExtra("market", market);
                            if (attendanceMode) {
                                intent.putExtra("mode", "Attendance");
                            } else {
                                intent.putExtra("mode", "Grades");
                            }
                            startActivity(intent);
                        } else {
                            // No class or no students: switch the toggle back to the current mode
                            if (attendanceMode) {
                                // Re-checking button 1 or 2 fires this listener again. That
                                // re-runs showAttendanceView or showGradesView for the current
                                // mode.
                                toggleGroup.check(1);
                            } else {
                                toggleGroup.check(2);
                            }
                            // An empty class list gets its own message; otherwise the selected
                            // class has no students.
                            if (GlobalVar.classList.size() == 0) {
                                showToast(getString(2131886599));
                            } else {
                                showToast(getString(2131886601));
                            }
                        }
                    } else {
                        showAlert(getString(2131886129), getString(2131886974));
                    }
                }
                if (checkedId == 4) {
                    if (GlobalVar.settings.dataLoaded) {
                        // Unlike the seating chart check, this one does not test that the class
                        // list is non-empty. It only tests the selected index and the student
                        // count.
                        if (GlobalVar.settings.classIndex >= 0 && GlobalVar.studentList.size() > 0) {
                            // Outside admin and demo mode, a negative currentTerm blocks the
                            // groups screen.
                            if (!adminMode && !demoMode && GlobalVar.settings.semesterIndex < 0) {
                                showToast(getString(2131886614));
                                return;
                            }
                            Intent intent = new Intent(TeacherAidePro.this, GroupUI.class);
                            intent.putExtra("scale", scale);
                            intent.putExtra("deviceType", deviceType);
                            intent.putExtra("market", market);
                            startActivity(intent);
                            return;
                        }
                        if (attendanceMode) {
                            toggleGroup.check(1);
                        } else {
                            toggleGroup.check(2);
                        }
                        if (GlobalVar.classList.size() == 0) {
                            showToast(getString(2131886599));
                            return;
                        }
                        showToast(getString(2131886601));
                        return;
                    }
                    showAlert(getString(2131886129), getString(2131886974));
                }
            }
        };
        studentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Student name views are tagged 2000 + row index, so tag 2005 opens row 5.
                int index = ((Integer) view.getTag()) - 2000;
                Intent intent = new Intent(TeacherAidePro.this, ViewStudentTablet.class);
                intent.putExtra("i", index);
                intent.putExtra("mode", "classView");
                intent.putExtra("className", GlobalVar.classList.get(GlobalVar.settings.classIndex).name);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        };
        columnHeaderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                // Header tags are the plain column index into columnHeaders, with no offset.
                int column = (Integer) view.getTag();
                if (attendanceMode) {
                    if (GlobalVar.attendanceList.size() > 0) {
                        showDateMenu(columnHeaders[column], column);
                        return;
                    }
                    showAlert(getString(2131886129), getString(2131886920));
                    return;
                }
                if (GlobalVar.assignmentList.size() > 0) {
                    showAssignmentColumnMenu(columnHeaders[column], column);
                    return;
                }
                showAlert(getString(2131886129), getString(2131886913));
            }
        };
        // Cell tags encode row * 1000 + column
        cellClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                // When editing is refused, the read-only message takes priority over the generic
                // warning.
                if (isLicensed()) {
                    // Tag 12005 decodes to row 12 and column 5. This only works while columns stay
                    // below 1000, and the 200-column arrays keep them there.
                    int row = ((Integer) view.getTag()) / 1000;
                    int column = ((Integer) view.getTag()) % 1000;
                    // In attendance mode with no attendance columns, control falls through to
                    // grade entry if grades exist.
                    if (GlobalVar.attendanceList.size() > 0 & attendanceMode) {
                        showAttendanceMenu2(gradeCells[row][column], row, column);
                        return;
                    }
                    if (GlobalVar.assignmentList.size() > 0) {
                        onGradeCellClick(row, column);
                    }
                    return;
                }
                if (globals.isPremium()) {
                    showToast(getString(2131887493));
                    return;
                }
                showToast(getString(2131886614));
            }
        };
        studentMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                // Student menu buttons are tagged 3000 + row index.
                int index = ((Integer) view.getTag()) - 3000;
                showPopupMenu(view, index);
            }
        };
        this.cellDetailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                // Unlike the cell click listener, this one decodes row and column before the edit
                // check. The values go unused when editing is refused.
                int row = ((Integer) view.getTag()) / 1000;
                int column = ((Integer) view.getTag()) % 1000;
                if (isLicensed()) {
                    if (attendanceMode && GlobalVar.attendanceList.size() > 0) {
                        showAttendanceNoteMenu(cellBottomTexts[row][column], row, column);
                        return;
                    }
                    if (GlobalVar.assignmentList.size() > 0) {
                        showGradeDialog(row, column, true);
                    }
                    return;
                }
                if (globals.isPremium()) {
                    showToast(getString(2131887493));
                    return;
                }
                showToast(getString(2131886614));
            }
        };
        // Long press fills the attendance cell with the default attendance code
        cellLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                vibrate();
                // An empty default code disables the long press entirely, apart from the
                // vibration.
                if (!GlobalVar.settings.defaultAttendance.equals("")) {
                    if (GlobalVar.attendanceList.size() > 0) {
                        int row = ((Integer) view.getTag()) / 1000;
                        int column = ((Integer) view.getTag()) % 1000;
                        if (attendanceMode) {
                            // The code is written to
                            // users/{uid}/classInfo/{classId}/attendanceList/{columnId}/data/{studentId}
                            // for the currently selected class. Nothing is written outside
                            // attendance mode.
                            String uid = getFirebaseAuth(TeacherAidePro.this).getUid();
                            String classId = GlobalVar.classList.get(GlobalVar.settings.classIndex).id;
                            DatabaseReference reference = database.getReference("users/" + uid + "/classInfo/" + classId
                                    + "/attendanceList/" + GlobalVar.attendanceList.get(column).id + "/data");
                            DatabaseReference studentReference = reference.child(GlobalVar.studentList.get(row).id);
                            studentReference.setValue(GlobalVar.settings.defaultAttendance);
                        }
                    }
                }
                // Returning true consumes the long press, so the normal click listener does not
                // also fire afterwards.
                return true;
            }
        };
        photoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Photo views are tagged 1000 + row index, and the same index selects the entry in
                // photoViews.
                int index = ((Integer) view.getTag()) - 1000;
                showStudentPhotoMenu(photoViews[index], index);
            }
        };
    }

    /**
     * Builds a full-screen help panel over the current content. Tapping anywhere on it hides it
     * without removing it, and each call adds another panel.
     */
    private void showHelpOverlay() {
        deviceType.equals("phone");
        int color = ContextCompat.getColor(this, 2131099678);
        helpShowing = true;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        helpOverlay = new LinearLayout(this);
        helpOverlay.setPadding(0, padding * 12, 0, 0);
        helpOverlay.setOrientation(LinearLayout.VERTICAL);
        helpOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpOverlay.setVisibility(View.GONE);
                helpShowing = false;
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(color);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(params);
        TextView messageView = new TextView(this);
        messageView.setTextColor(Color.WHITE);
        int padding = this.padding;
        messageView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        // Example: on a 1600 px wide screen with scale 2.0, sidePadding = (1600 - 1160) / 2 = 220
        // px on each side. Top padding also drops to one unit and bottom padding to zero.
        if (screenWidthDp > 600) {
            // Keep the text about 580dp wide on large screens
            int sidePadding = (int) ((screenWidth - scale * 580.0F) / 2.0F);
            messageView.setPadding(sidePadding, padding, sidePadding, 0);
        }
        messageView.setTextSize(18.0F);
        if (market.equals("Google")) {
            messageView.setText(getString(2131887535));
        } else {
            messageView.setText(getString(2131887536));
        }
        TextView videoLink = new TextView(this);
        videoLink.setText(getString(2131887566));
        videoLink.setTextSize(22.0F);
        videoLink.setTextColor(Color.WHITE);
        videoLink.setGravity(Gravity.CENTER_HORIZONTAL);
        videoLink.setTypeface(null, Typeface.BOLD);
        videoLink.setPadding(0, padding * 4, 0, 0);
        videoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/playlist?list=" + "PLSK1n2fJv6r7vuGg3oR8bsb4ig3FjgcxQ")));
            }
        });
        layout.addView(messageView);
        layout.addView(videoLink);
        helpOverlay.addView(layout);
        // addContentView layers the overlay over the existing layout rather than replacing it.
        addContentView(helpOverlay, params);
    }

    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(this);
        // Any status other than 0 (success) counts as unavailable, including errors the user could
        // resolve.
        if (status != 0) {
            availability.isUserResolvableError(status);
            return false;
        }
        return true;
    }

    /**
     * These static accessors let code that holds only an activity reference read its fields.
     */
    public static DataLoadTask getSecondaryTask(TeacherAidePro activity) {
        return activity.secondaryTask;
    }

    public static DataLoadTask getPrimaryTask(TeacherAidePro activity) {
        return activity.primaryTask;
    }

    public static FirebaseAuth getFirebaseAuth(TeacherAidePro activity) {
        return activity.auth;
    }

    // The grade grid's scroller and the footer's scroller that follows it
    public static GradeTable getSeatingChart(TeacherAidePro activity) {
        return activity.cellGrid;
    }

    public static GradeTable getGroupChart(TeacherAidePro activity) {
        return activity.bottomScrollView;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public static boolean hasNetworkConnection(TeacherAidePro activity) {
        return activity.isNetworkAvailable();
    }


    public LinearLayout gradeLayout;
    public LinearLayout attendancePanel;
    public int photoSize;
    public LinearLayout contentLayout3;
    public boolean busy = false;
    public boolean isEditing2 = false;
    public boolean classesLoaded;
    public int selectedPosition;
    public int[] zCodeCounts;
    public View.OnClickListener itemClickListener;

    public static MimeMessage createEmail(String toEmailAddress,
                                          String fromEmailAddress,
                                          String subject,
                                          String bodyText)
            throws MessagingException {
        Session session;

        // The session only builds the MIME message. Sending goes through the Gmail API, so no mail
        // properties are set.
        session = Session.getDefaultInstance(new Properties(), null);

        MimeMessage email = new MimeMessage(session);

        // Both addresses are parsed before the message is filled in, so a malformed one throws
        // AddressException early.
        new InternetAddress(toEmailAddress);
        new InternetAddress(fromEmailAddress);
        email.setFrom(new InternetAddress(fromEmailAddress));
        email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(toEmailAddress));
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
        builder.setTitle(GlobalVar.studentList.get(i).firstName + " " + GlobalVar.studentList.get(i).lastName);
        if (attendanceMode) {
            builder.setMessage(new SimpleDateFormat("E, MMM d", Locale.getDefault()).format(new Date(GlobalVar.attendanceList.get(j).date.longValue())));
        } else {
            builder.setMessage(GlobalVar.assignmentList.get(j).title);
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
                for (int j = editable.length(); j > 0; j = Math.min(j - 1, editable.length())) {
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
                    database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/attendanceList/" + GlobalVar.attendanceList.get(j).id + "/comments")
                            .child(GlobalVar.studentList.get(i).id)
                            .setValue(commentData);
                } else {
                    database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/" + GlobalVar.assignmentList.get(j).id + "/comments")
                            .child(GlobalVar.studentList.get(i).id)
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
        String[] dialog_choices = new String[assignments.size()];
        for (int j = 0; j < assignments.size(); j++)
            dialog_choices[j] = assignments.get(j).title;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.assignment_picker))
                .setItems(dialog_choices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // courseWorkId is stored on the activity before saveAssignment runs.
                        courseWorkId = assignments.get(which).classroomId;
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
        // Side padding is 50 or 20 times scale depending on screenWidthDp. With scale 2.0 and
        // screenWidthDp 400 that is 100 px.
        int side_padding = (int) (scale * (screenWidthDp >= 350?50:20));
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
        name.setText(GlobalVar.studentList.get(i).firstName + " " + GlobalVar.studentList.get(i).lastName);
        // Add student's ID
        TextView id = new TextView(this);
        id.setPadding(2 * padding, 0, 0, 0);
        id.setTextSize(15);
        id.setText(GlobalVar.studentList.get(i).studentId);
        // Add the name and ID
        layout1b.addView(name);
        layout1b.addView(id);
        // Set the student's picture
        String filePath = getExternalFilesDir(null) + "/Photos/" + GlobalVar.studentList.get(i).id + ".jpg";
        File imgFile = new File(filePath);
        if (imgFile.exists()) {
            BitmapDrawable icon_bitmap_drawable = new BitmapDrawable(getResources(), filePath);
            Bitmap icon_bitmap = icon_bitmap_drawable.getBitmap();
            // The photo is center-cropped to a square 10 * padding wide, so padding 8 gives 80 x
            // 80 px. Without a file the header shows only name and ID.
            Bitmap new_bitmap = ThumbnailUtils.extractThumbnail(icon_bitmap, 10 * padding, 10 * padding);
            RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), new_bitmap);
            circularDrawable.setCircular(true);
            ImageView student_photo = new ImageView(TeacherAidePro.this);
            student_photo.setImageDrawable(circularDrawable);
            layout1a.addView(student_photo);
        }
        layout1a.addView(layout1b);
        layout.addView(layout1a);
        // Create a separator line
        LinearLayout separator = new LinearLayout(this);
        separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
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
        assignmentName.setText(GlobalVar.assignmentList.get(j).title);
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
        maximum_grade_tv.setText(" / " + (int) (GlobalVar.assignmentList.get(j).maxPoints));
        maximum_grade_tv.setTextSize(16);
        TeacherAidePro context0 = this;
        // Each assignment data entry is a list whose element 0 is a student id and element 1 the
        // stored score. The first match wins, and a student with no entry gets an empty string.
        List rawdata_student = (List) GlobalVar.assignmentList.get(j).scores.stream()
                        .filter(item -> ((List) item).get(0).equals(GlobalVar.studentList.get(i).id))
                        .collect(Collectors.toList());
        String rawdata = null;
        if (rawdata_student.size() > 0)
             rawdata = (String) ((List) rawdata_student.get(0)).get(1);
        else rawdata = "";
        // An empty rawdata is passed through as well, when the student has no stored score.
        input.setText(new GradeCalculator().getDisplayScore(context0, rawdata));
        EditText commentData = new EditText(this);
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
                showCommentMenu(b, commentData);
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
                DatabaseReference reference = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/" + GlobalVar.assignmentList.get(j).id);
                // Update the grade
                reference.child("data/" + GlobalVar.studentList.get(i).id)
                        .setValue(grade);
                // Update the comment
                reference.child("comments/" + GlobalVar.studentList.get(i).id)
                        .setValue(grades_comment_data);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        // The "next student" button is offered only when another student follows. The last student
        // gets Save and Cancel only.
        if (i < (GlobalVar.studentList.size() - 1))
            builder.setNeutralButton(getString(R.string.ok_and_next_student),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String grade = input.getText().toString();
                            String grades_comment_data = commentData.getText().toString();
                            grade = new GradeCalculator().toStoredValue(context0, grade);
                            DatabaseReference reference = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/" + GlobalVar.assignmentList.get(j).id);
                            // Update the grade
                            reference.child("data/" + GlobalVar.studentList.get(i).id)
                                    .setValue(grade);
                            // Add the comment to the grade
                            reference.child("comments/" + GlobalVar.studentList.get(i).id)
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
        if (screenWidthDp > 600)
            dialog.getWindow().setLayout((int) (500 * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lists the current class's comment phrases, using their indexes as item ids. Three action
     * entries follow with ids commentsCount to commentsCount + 2, so 3 phrases give ids 3, 4 and
     * 5.
     */
    public void showCommentMenu(View view, EditText input) {
        // Create a popup menu and associate it with the button
        int commentsCount = GlobalVar.positiveQuickNotes.size();
        PopupMenu popup = new PopupMenu(this, view);
        for (int i = 0; i < commentsCount; i++)
            popup.getMenu().add(0, i, 0, GlobalVar.positiveQuickNotes.get(i).text);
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


    public boolean isBusy = false;
    public LinearLayout classPanel;

    public ImageView logoImage;
    public LinearLayout logoLayout;
    public TextView classLabel;
    public Query classListQuery;
    public Query masterListQuery;
    public int assignmentSelected;

    public String assignmentKey;


    public void showOptionsMenu() {

        int cnt = 0;

        PopupMenu popup = new PopupMenu(TeacherAidePro.this, addButton);


        // Menu item ids come from cnt and only follow insertion order. The click handler goes by
        // title, so each title must stay unique.
        if (attendanceMode) {

            popup.getMenu().add(0,0, 0, getString(R.string.Students));

            popup.getMenu().add(0,1, 0, getString(R.string.Take_A_Picture));

        } else {


            // Outside attendance mode, the student list entry is offered only for rosters of five
            // or fewer students.
            if (GlobalVar.studentList.size() <= 5) {

                popup.getMenu().add(0, 0, 0, getString(R.string.Students));
                cnt++;
            }


            // Switching only makes sense with more than one class.
            if (GlobalVar.classList.size() > 1)
            {

                popup.getMenu().add(0, cnt, 0, getString(R.string.Switch_Class));
                cnt++;
            }

            // Sync needs a selected Google account and a current class that has a courseId.
            if (classroomCredential.getSelectedAccount() != null) {


                if (!GlobalVar.classList.get(GlobalVar.settings.classIndex).classroomId.isEmpty() ) {
                    popup.getMenu().add(0, cnt, 0, getString(R.string.syncClass));
                    cnt++;
                }
            }


            // Settings is always the last item.
            popup.getMenu().add(0, cnt, 0, getString(R.string.Settings2));
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {

                // Every item except Students is gated by the license check. Unlicensed users see
                // one of two subscription messages, depending on whether purchasing is possible.
                if (item.getTitle().toString().equals(getString(R.string.Take_A_Picture)))
                {

                    if (TeacherAidePro.this.isLicensed())
                    {
                        openSettings();
                    }
                    else
                    {
                        if (globals.canPurchase()) {

                            showSubscriptionDialog((getString(R.string.locked)));

                        }
                        else
                        {
                            showSubscriptionDialog((getString(R.string.lockedNonPay)));

                        }
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.Students))) {


                        openStudentList();



                }

                if (item.getTitle().toString().equals(getString(R.string.syncClass)))
                {

                    if (TeacherAidePro.this.isLicensed())
                    {
                        startAssignmentImport();
                    }
                    else
                    {
                        if (globals.canPurchase()) {

                            showSubscriptionDialog((getString(R.string.locked)));

                        }
                        else
                        {
                            showSubscriptionDialog((getString(R.string.lockedNonPay)));

                        }
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.Settings2))) {

                    if (TeacherAidePro.this.isLicensed())
                    {
                        openSettings();
                    }
                    else
                    {
                        if (globals.canPurchase()) {

                            showSubscriptionDialog((getString(R.string.locked)));

                        }
                        else
                        {
                            showSubscriptionDialog((getString(R.string.lockedNonPay)));

                        }
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.Switch_Class)))
                {
                    if (TeacherAidePro.this.isLicensed())
                    {
                        showClassPicker();
                    }
                    else
                    {
                        if (globals.canPurchase()) {

                            showSubscriptionDialog((getString(R.string.locked)));

                        }
                        else
                        {
                            showSubscriptionDialog((getString(R.string.lockedNonPay)));

                        }
                    }
                }

                return true;
            }
        });

        popup.show();

    }


    /**
     * Builds the HTML attendance report for column x (the same index into attendanceList and the
     * gradeCells/cellBottomTexts columns) under the heading of class classNo. Every student in
     * studentList needs a cell at gradeCells[i][x].
     */
    public String buildReportHtml(int classNo, int x) {

        String sr = "";

        // The ID column appears if at least one student has a non-empty studentId. Students
        // without one get an empty cell.
        int hasID = 0;
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            if (!GlobalVar.studentList.get(i).studentId.equals("")) {
                hasID = 1;
            }
        }

        int hasComment = 0;


        // The comment column appears only if some entry of this attendance record has a non-empty
        // second field.
        for (int i = 0; i < GlobalVar.attendanceList.get(x).comments.size(); i++) {


            if (!GlobalVar.attendanceList.get(x).comments.get(i).get(1).equals("")) {
                hasComment = 1;

            }

        }


        int categoryCounts[] = new int[GlobalVar.attendanceCodes.size()];

        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
            categoryCounts[i] = 0;
        }

        // Counts each code by exact text match against the grid cell. A cell matching no code is
        // counted nowhere. If two codes share the same text, both categories count it, while the
        // student row shows only the first label.
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {

                if (gradeCells[i][x].getText().toString().equals(GlobalVar.attendanceCodes.get(j).code))
                {
                    categoryCounts[j] += 1;
                }
            }
        }


        ClassroomData dateFormatter = new ClassroomData();

        long reportDate = GlobalVar.attendanceList.get(x).date.longValue();
        String reportDateStr = dateFormatter.getDayOfWeekText(TeacherAidePro.this, reportDate) + " " + dateFormatter.getMonthText(TeacherAidePro.this, reportDate)
                + " " + dateFormatter.getDayOfMonthText(TeacherAidePro.this, reportDate) + ", " + dateFormatter.getYearText(TeacherAidePro.this, reportDate);

        sr += "<html><head>" + getReportStyle() + "</head>";

        // The watermark is emitted only when both isBusy and busy are false.
        if (!(isBusy || busy)) {

            sr += "<div class = \"watermark\">" + getString(R.string.demo) + "</div>";

        }

        File file = new File(getExternalFilesDir(null) + "/Logo.png");

        String header = "";
        header = preferences.getString("pdfHeaderText", "");

        if (file.exists())
        {

            Drawable d = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png");

            int imgw = 0;
            int ilgh = 0;
            Bitmap b;

            b = ((BitmapDrawable) d).getBitmap();

            // Scales the logo to a 50 px display height, keeping the aspect ratio with integer
            // division. For example, a 300x150 logo gives imgw = 100.
            imgw = (b.getWidth() * 50) / b.getHeight();
            ilgh = 50;

            // The bitmap is stored at four times the display size (400x200 in the example above)
            // and shown at imgw x 50, so it stays sharp when the page is rendered or printed.
            b = Bitmap.createScaledBitmap(b, imgw * 4, 200, true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            b.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byte[] bytes = stream.toByteArray();
            String base64String = BaseEncoding.base64().encode(bytes);

            sr += "<TABLE BORDER=\"0\">";

            sr += "<TR><TD>";

            sr += "<img src=\"data:image/png;base64," + base64String + "\" width=\"" + imgw + "\" height=\"" + ilgh + "\"></TD>";

            sr += "<TD><I>" + "<FONT SIZE=3>";

            // The stored header uses "#!" as a line separator and "*!" in place of commas. With a
            // logo, an empty header still yields one blank line beside the image.
            String[] ar = header.split("#!");

            for (int i = 0; i < ar.length; i++) {
                sr += ar[i].replace("*!", ",") + "<BR>";
            }
            sr += "</I></TD></TR>";
            sr += "</TABLE>";
            sr += "____________________________________________________________________________________________________________________________________________<BR><BR>";
        }
        else
        {
            // Without a logo, the header block and divider are written only when header text
            // exists.
            if (!header.equals(""))
            {
                String[] ar = header.split("#!");

                for (int i = 0; i < ar.length; i++) {
                    sr += ar[i].replace("*!", ",") + "<BR>";
                }
                sr += "____________________________________________________________________________________________________________________________________________<BR><BR>";
            }

        }

        // Class names store commas as "*!" too.
        sr += "<body style='margin:20;'>" + GlobalVar.classList.get(classNo).name.replace("*!", ",") + " " + getString(R.string.on) + ": " + reportDateStr + "<BR><BR>";
        sr += "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\"" + ">";
        sr += "<TR><th class=\"roundLeft\" " + "BGCOLOR=\"#0F73C6\"></th>";
        // Only codes used at least once get a summary column. The label row and the count row
        // apply the same test, so the columns stay aligned.
        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
            if (categoryCounts[i] > 0) {

                sr += "<td style=\"width:50px" + "\" " + "BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + GlobalVar.attendanceCodes.get(i).code + "</TD>";
            }
        }
        sr += "<th class=\"roundRight\" " + "BGCOLOR=\"#0F73C6\"></th>";
        sr += "</TR><TR><td " + "BGCOLOR=\"#EBEBEB\"></td>";
        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
            if (categoryCounts[i] > 0) {
                sr += "<TD" + " BGCOLOR=\"#EBEBEB\" align=\"center\">" + "<FONT SIZE=3>" + categoryCounts[i] + "</TD>";
            }
        }
        sr += "<td" + " BGCOLOR=\"#EBEBEB\"><td></TR></TABLE><BR>";

        sr += "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\"" + ">";
        sr += "<TR><th class=\"roundLeft\" " + "BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>" + "&nbsp" + getString(R.string.Last) + "&nbsp</B></Th>";
        sr += "<Th" + " BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.First) + "&nbsp</B></Th>";

        if (hasID == 1) {
            sr += "<Th" + " BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.ID) + "&nbsp</B></Th>";
        }

        if (hasComment == 1) {

            sr += "<Th" + " BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Score) + "&nbsp</B></Th>";
            sr += "<Th class=\"roundRight\" " + "BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Comment) + "&nbsp</B></Th>";
        }
        else
        {
            sr += "<Th class=\"roundRight\" " + "BGCOLOR=\"#0F73C6\"><B><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=3>&nbsp" + getString(R.string.Score) + "&nbsp</B></Th>";
        }

        sr += "</TR>";

        for (int i = 0; i < GlobalVar.studentList.size(); i++) {


            // Rows alternate between two grays by index.
            sr += "<TR " + ((i % 2 == 0) ? "BGCOLOR=\"#EBEBEB\"" : "BGCOLOR=\"#F5F5F5\"")  + ">" + "<TD>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(i).lastName + "&nbsp</TD>";//alternate between light gray and very light gray
            sr += "<TD>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(i).firstName + "&nbsp</TD>";

            if (hasID == 1) {

                sr += "<TD>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.studentList.get(i).studentId + "&nbsp</TD>";
            }


            // found stops after the first matching code, so a duplicated code text cannot write
            // two score cells and shift the row.
            boolean found = false;
            for (int j = 0; j < GlobalVar.attendanceCodes.size(); j++) {

                if (found == false)//So it doesn't print out if we have already found the proper category
                {
                    if (gradeCells[i][x].getText().toString().equals(GlobalVar.attendanceCodes.get(j).code)) {
                        sr += "<TD>" + "<FONT SIZE=3>" + "&nbsp" + GlobalVar.attendanceCodes.get(j).code + "&nbsp</TD>";
                        found = true;
                    }
                }
            }

            // An unmatched or blank cell still gets an empty score cell, keeping the columns
            // aligned with the header.
            if (found == false)
            {
                sr += "<TD>" + "<FONT SIZE=3>" + "&nbsp</TD>";
            }


            if (hasComment == 1) {


                String comment = "";
                comment = cellBottomTexts[i][x].getText().toString().trim();


                // The placeholder prompt text counts as no comment. Real comments keep their line
                // breaks as <BR>.
                if (!comment.equals(getString(R.string.addComment))) {
                    sr += "<TD><I>" + "<FONT SIZE=3>" + "&nbsp" + comment.replace("\n", "<BR>") + "&nbsp</I></TD>";
                } else {

                    sr += "<TD>" + "<FONT SIZE=3>" + "&nbsp&nbsp</TD>";
                }
            }



            sr += "</TR>";
        }


        sr += "</TABLE>";

        return sr;
    }


    /**
     * Lets the user pick assignments from alist and copies them into the current class's
     * assignmentList in Firebase.
     */
    public void showAssignmentImportDialog(final List alist) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        String assList[] = new String[alist.size()];
        // The listener writes into this array, which is read later by the sync button. All entries
        // start unchecked.
        final boolean selected[] = new boolean[alist.size()];

        for (int i = 0; i < alist.size(); i++) {
            assList[i] = ((Assignment)alist.get(i)).title;

        }

        builder.setTitle(getString(R.string.selectAss));
        builder.setMultiChoiceItems(assList, selected, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {

                if (isChecked) {
                    selected[which] = true;
                } else {
                    selected[which] = false;
                }
            }
        });

        builder.setPositiveButton(getString(R.string.sync), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


                String key;

                boolean added = false;

                // nAssigns starts at the existing count and grows with each copy, so the total
                // never passes 199. With 197 existing and 5 checked, only the first 2 checked are
                // added.
                int nAssigns = GlobalVar.assignmentList.size();

                Map<String, Object> emap = new HashMap<>();

                DatabaseReference tempReference = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList");


                for (int i = 0; i < alist.size(); i++) {

                    if (selected[i] == true && nAssigns < 199)
                    {

                        // push() creates the new child key on the device. That lets every field be
                        // collected into one map and sent together.
                        key = tempReference.push().getKey();
                        added = true;

                        emap.put( key + "/title", ((Assignment) alist.get(i)).title);
                        emap.put( key + "/details", ((Assignment) alist.get(i)).details);
                        // Stores the import time in seconds, not milliseconds.
                        emap.put( key + "/date", System.currentTimeMillis() / 1000);

                        // Category is written only for classes that use categories.
                        if (GlobalVar.classList.get(GlobalVar.settings.classIndex).categoryEnabled == true)
                        {
                            emap.put( key + "/category", ((Assignment) alist.get(i)).category);
                        }
                        emap.put( key + "/maxPoints", ((Assignment) alist.get(i)).maxPoints);
                        nAssigns++;
                    }
                }


                // updateChildren writes all selected assignments in a single multi-path update.
                // Nothing is sent if none qualified.
                if (added == true) {
                    tempReference.updateChildren(emap);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }



    /**
     * CSS for the report. The round* classes give the first and last header cells rounded corners,
     * and watermark places the demo text over the page.
     */
    public String getReportStyle() {
        String sr = "";
        sr =        "<style>\n"
                  + "th.straight {color: #FFFFFF;}\n"
                  + "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n"
                  + "th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n"
                  + "th.roundLeft {border-radius: 10px 0 0 0;\n" + "color: #FFFFFF}\n"
                  + "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n"
                  + "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"
                  + ".watermark {\n"
                  + "    position: absolute;\n"
                  + "    color: #929292;\n"
                  + "    opacity: 0.25;\n"
                  + "    font-size: 130;\n"
                  + "    width: 100%;\n"
                  + "    top: 10%;    \n"
                  + "    text-align: center;\n"
                  + "    z-index: 0;\n"
                  + "}"
                  + "</style>\n\n";

        return sr;
    }


    /**
     * Refreshes each student's name line and detail line from the display settings, then shows the
     * count of active students. nameViews and detailViews must hold at least studentList.size()
     * entries, in the same order.
     */
    public void refreshRosterView() {

        String col3v = "";
        // number of active students
        int cnt = 0;

        for (int q = 0; q < GlobalVar.studentList.size(); q++) {
            if (!GlobalVar.settings.showNumbers) {
                col3v = "";
            } else
            {
                // Numbers are 1-based. Single digits get a leading space so " 9. " and "10. " line
                // up.
                int number = q + 1;
                if (number < 10) {
                    col3v = " " + number + ". ";
                } else {
                    col3v = number + ". ";
                }
            }

            // Inactive students always show the full name and a red "inactive" label, whatever
            // displayField says. They are left out of the count.
            if (GlobalVar.studentList.get(q).status.equals("inactive")) {
                if (GlobalVar.settings.showFirstNameFirst)
                {
                    nameViews[q].setText(col3v + GlobalVar.studentList.get(q).firstName + " " + GlobalVar.studentList.get(q).lastName);
                }
                else
                    {
                        nameViews[q].setText(col3v + GlobalVar.studentList.get(q).lastName + ", " + GlobalVar.studentList.get(q).firstName);
                    }
                detailViews[q].setText(getString(R.string.inactive));
                detailViews[q].setTextColor(ColorHelper.getColor(this, R.color.red));
            }

            else
            {

                // The color is reset here because a reused view may still be red from an earlier
                // inactive state.
                detailViews[q].setTextColor(ColorHelper.getColor(this, R.color.colorPrimary5));

                if (GlobalVar.settings.showFirstNameFirst) {

                    // If displayField matches none of these values, the texts keep whatever they
                    // held before. Only the color changes.
                    if (GlobalVar.settings.secondaryData.equals("id")) {

                        nameViews[q].setText(col3v + GlobalVar.studentList.get(q).firstName + " " + GlobalVar.studentList.get(q).lastName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).studentId);
                    }
                    else if (GlobalVar.settings.secondaryData.equals("name")) {
                        // In "name" mode the two names are split across the lines: the primary one
                        // in the header, the other in the detail view.
                        nameViews[q].setText(col3v + GlobalVar.studentList.get(q).firstName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).lastName);
                    }
                    else if (GlobalVar.settings.secondaryData.equals("advisor")) {

                        nameViews[q].setText(col3v + GlobalVar.studentList.get(q).firstName + " " + GlobalVar.studentList.get(q).lastName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).advisor);
                    }
                    else if (GlobalVar.settings.secondaryData.equals("custom1")) {

                        nameViews[q].setText(col3v + GlobalVar.studentList.get(q).firstName + " " + GlobalVar.studentList.get(q).lastName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).customField1);
                    } else if (GlobalVar.settings.secondaryData.equals("custom2")) {
                        nameViews[q].setText(col3v + GlobalVar.studentList.get(q).firstName + " " + GlobalVar.studentList.get(q).lastName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).customField2);
                    }

                } else {

                    if (GlobalVar.settings.secondaryData.equals("id")) {
                        nameViews[q].setText(col3v + GlobalVar.studentList.get(q).lastName + ", " + GlobalVar.studentList.get(q).firstName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).studentId);
                    } else if (GlobalVar.settings.secondaryData.equals("name")) {
                        nameViews[q].setText(col3v + GlobalVar.studentList.get(q).lastName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).firstName);
                    } else if (GlobalVar.settings.secondaryData.equals("advisor")) {
                        nameViews[q].setText(col3v + GlobalVar.studentList.get(q).lastName + ", " + GlobalVar.studentList.get(q).firstName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).advisor);
                    } else if (GlobalVar.settings.secondaryData.equals("custom1")) {
                        nameViews[q].setText(col3v + GlobalVar.studentList.get(q).lastName + ", " + GlobalVar.studentList.get(q).firstName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).customField1);
                    } else if (GlobalVar.settings.secondaryData.equals("custom2")) {


                        nameViews[q].setText(col3v + GlobalVar.studentList.get(q).lastName + ", " + GlobalVar.studentList.get(q).firstName);
                        detailViews[q].setText(GlobalVar.studentList.get(q).customField2);
                    }
                }
                cnt = cnt + 1;
            }
        }

        // The singular label is used only for exactly one. Zero takes the plural.
        if (cnt == 1) {
            classLabel.setText("(" + cnt + " " + getString(R.string.student) + ")");
        } else {
            classLabel.setText("(" + cnt + " " + getString(R.string.students) + ")");
        }

    }

    // names list
    public LinearLayout fixedColumn;
    public LinearLayout contentRow;

    public DatabaseReference studentNotesReference;

    // SIZES
    public int cellWidth2;

    // Calendar stuff
    public Calendar calendar2;

    public int lastSelectedPosition;

    // Google Classroom sync
    public String classroomAction;
    public int syncIndex;
    public int selectedAssignment;

    public int[] columnOffsets;

    /**
     * Popup of Classroom actions for the assignment at this position in GlobalVar.assignmentList.
     * Any action other than changing assignments or help needs the account to be authorized, and
     * otherwise shows the premium notice.
     */
    public void showAssignmentMenu(int position, View view) {

        // Create a PopupMenu with the anchor view
        PopupMenu popupMenu = new PopupMenu(this, view);

        String[] labels;
        // An assignment with an empty classroomId is not linked yet, so it can only be created
        // there. A linked assignment the app owns can sync both ways, and any other linked one can
        // only sync from it.
        if (GlobalVar.assignmentList.get(position).classroomId.equals("")) {
            labels = new String[]{
                    getString(R.string.button_create_assignment),
                    getString(R.string.menu_change_assignment),
                    getString(R.string.general_help)
            };
        } else if (GlobalVar.assignmentList.get(position).classroomByApp) {
            labels = new String[]{
                    getString(R.string.button_sync_to),
                    getString(R.string.button_sync_from),
                    getString(R.string.menu_change_assignment),
                    getString(R.string.general_help)
            };
        } else {
            labels = new String[]{
                    getString(R.string.button_sync_from),
                    getString(R.string.menu_change_assignment),
                    getString(R.string.general_help)
            };
        }

        // Add items to the menu
        for (int i = 0; i < labels.length; i++) {
            // Each item id is the label's index within this branch's array. The click handler
            // compares label text, not ids, so the order can differ between branches.
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, labels[i]);
        }


        // Set a listener for menu item clicks
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (labels[item.getItemId()].equals(getString(R.string.button_create_assignment))) {

                    if (isLicensed()) {
                        // These fields are set before the task is started, and each branch sets
                        // only those its action uses.
                        classroomAction = "addAssignmentToClassroom";
                        selectedAssignment = position;
                        courseId = GlobalVar.classList.get(GlobalVar.settings.classIndex).classroomId;
                        new CreateAssignmentTask().execute(new String[]{"hi", null, null});
                    } else {
                        showAlert(getString(R.string.app_name), getString(R.string.studentlist_premium));
                    }
                }

                if (labels[item.getItemId()].equals(getString(R.string.button_sync_to))) {

                    selectedAssignment = position;
                    if (isLicensed()) {
                        classroomAction = "syncAssignmentToClassroom";
                        // The sync starts from the first index each time it is launched from this
                        // menu.
                        syncIndex = 0;
                        courseId = GlobalVar.classList.get(GlobalVar.settings.classIndex).classroomId;
                        courseWorkId = GlobalVar.assignmentList.get(position).classroomId;
                        new GradeSyncTask().execute(new String[]{"hi", null, null});
                    } else {
                        showAlert(getString(R.string.app_name), getString(R.string.studentlist_premium));
                    }
                }

                if (labels[item.getItemId()].equals(getString(R.string.button_sync_from))) {

                    selectedAssignment = position;
                    if (isLicensed()) {
                        classroomAction = "syncAssignmentFromClassroom";
                        syncIndex = 0;
                        assignmentKey = GlobalVar.assignmentList.get(position).id;
                        courseId = GlobalVar.classList.get(GlobalVar.settings.classIndex).classroomId;
                        courseWorkId = GlobalVar.assignmentList.get(position).classroomId;
                        new GradeSyncTask2().execute(new String[]{"hi", null, null});
                    } else {
                        showAlert(getString(R.string.app_name), getString(R.string.studentlist_premium));
                    }
                }

                if (labels[item.getItemId()].equals(getString(R.string.menu_change_assignment))) {
                    Intent intent = new Intent(TeacherAidePro.this, ManageClassroom.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("mode", "assignments");
                    startActivity(intent);
                }

                if (labels[item.getItemId()].equals(getString(R.string.general_help))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=0xL8si8ACLY"));
                    startActivity(intent);
                }

                return true;
            }
        });

        // Show the menu
        popupMenu.show();
    }

    /**
     * OK opens the student list screen with the same scale, device type and market extras. Cancel
     * only closes the dialog.
     */
    public void showStudentListDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TeacherAidePro.this, ManageStudentList.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("market", market);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Lets the user paste grades for assignment p from the clipboard or open the help video.
     */
    public void showImportDialog(final int p) {
        final String[] items = new String[]{getString(R.string.action_paste), getString(R.string.menu_help)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.import_grades));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard.hasPrimaryClip()) {

                        // Split into lines, ignoring line breaks inside quoted cells
                        String pattern = "\n(?=([^\"]*\"[^\"]*\")*[^\"]*$)";
                        // The pattern splits only at a newline followed by an even number of
                        // double quotes up to the end of the text, so a line break inside a quoted
                        // cell stays part of that cell.
                        String[] lines = clipboard.getPrimaryClip().getItemAt(0).coerceToText(TeacherAidePro.this).toString().split(pattern);

                        int rows = lines.length;
                        // The column count comes from the first line only. Later lines are split
                        // on their own, and any with fewer tab fields keep the empty strings set
                        // below.
                        int columns = lines.length == 0 ? 0 : lines[0].split("\t").length;

                        // The paste must have exactly four tab-separated columns: first name, last
                        // name, student id and grade. An empty clip splits into one empty line,
                        // has one column and gets the import error; a clip of only line breaks
                        // gives no lines and no columns.
                        if (columns == 4) {

                            String[][] pastedData = new String[rows][columns];
                            for (int i = 0; i < rows; i++) {
                                for (int j = 0; j < columns; j++) {
                                    pastedData[i][j] = "";
                                }
                            }
                            for (int i = 0; i < rows; i++) {
                                String[] columnsArray = lines[i].split("\t");
                                for (int j = 0; j < columnsArray.length && j < columns; j++) {
                                    pastedData[i][j] = columnsArray[j];
                                }
                            }

                            DatabaseReference databaseReference = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/" + GlobalVar.assignmentList.get(p).id + "/data");
                            // Keys are student keys under this assignment's data node. If two rows
                            // resolve to the same student, the later row's grade wins.
                            Map<String, Object> updates = new HashMap<>();
                            boolean namesFound;
                            for (int i = 0; i < rows; i++) {
                                int row = i;
                                // A row is matched by student id first, and the grade goes
                                // straight to that student only when exactly one student has the
                                // id.
                                List<StudentRecord> students = GlobalVar.studentList.stream().filter(s -> s.studentId.equals(pastedData[row][2])).collect(Collectors.toList());
                                // With zero or several id matches, the grade goes to the first
                                // student whose first name, last name and id all equal the row's.
                                // A row that matches nobody is skipped without notice.
                                if (students.size() != 1) {
                                    namesFound = false;
                                    for (int j = 0; j < GlobalVar.studentList.size() && !namesFound; j++) {
                                        if (GlobalVar.studentList.get(j).firstName.equals(pastedData[i][0])) {
                                            if (GlobalVar.studentList.get(j).lastName.equals(pastedData[i][1])) {
                                                if (GlobalVar.studentList.get(j).studentId.equals(pastedData[i][2])) {
                                                    GradeCalculator gradeCalculator = new GradeCalculator();
                                                    String grade = gradeCalculator.toStoredValue(TeacherAidePro.this, pastedData[i][3]);
                                                    updates.put(GlobalVar.studentList.get(j).id, grade);
                                                    namesFound = true;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    GradeCalculator gradeCalculator = new GradeCalculator();
                                    String grade = gradeCalculator.toStoredValue(TeacherAidePro.this, pastedData[i][3]);
                                    updates.put(students.get(0).id, grade);
                                }
                            }

                            // All matched grades go out in one multi-path update, so either the
                            // whole paste is written or none of it is. If nothing matched, the map
                            // is empty and nothing changes.
                            databaseReference.updateChildren(updates);

                        } else {
                            showAlert(getString(R.string.app_name), getString(R.string.import_grades_error));
                        }
                    } else {
                        showAlert(getString(R.string.app_name), getString(R.string.paste_grades_error));
                    }
                }
                if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=ro55VxZhNOs"));
                    startActivity(intent);
                }
            }
        });
        builder.show();
    }

    /**
     * Popup for setting one cell's value. It lists the current class's grade options first, then
     * the fixed codes MISSING, ABSENT, EXEMPT and blank.
     */
    public void showAttendanceMenu(View view, int ipos, int p) {

        int size = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size();

        // Create a PopupMenu with the anchor view
        PopupMenu popupMenu = new PopupMenu(this, view);

        // Menu item ids double as indexes into this array, so ids and codes must stay aligned.
        // With 3 grade options, ids 0 to 2 are the options, 3 is MISSING, 4 ABSENT, 5 EXEMPT and 6
        // blank, for an array of length 7.
        String[] attendanceCodes = new String[size + 4];
        for (int i = 0; i < size; i++) {
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label);
            attendanceCodes[i] = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label;
        }
        popupMenu.getMenu().add(Menu.NONE, size, Menu.NONE, getString(R.string.aptitude_missing));
        popupMenu.getMenu().add(Menu.NONE, size + 1, Menu.NONE, getString(R.string.aptitude_absent));
        popupMenu.getMenu().add(Menu.NONE, size + 2, Menu.NONE, getString(R.string.aptitude_exempt));
        popupMenu.getMenu().add(Menu.NONE, size + 3, Menu.NONE, getString(R.string.general_blank));
        attendanceCodes[size] = "MISSING";
        attendanceCodes[size + 1] = "ABSENT";
        attendanceCodes[size + 2] = "EXEMPT";
        // Choosing the blank entry stores an empty string for the student rather than removing the
        // value.
        attendanceCodes[size + 3] = "";

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The path is built when the item is clicked, so it uses the class selected at
                // that moment together with the captured assignment p and student ipos.
                DatabaseReference databaseReference = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/" + GlobalVar.assignmentList.get(p).id);
                databaseReference.child("data/" + GlobalVar.studentList.get(ipos).id).setValue(attendanceCodes[item.getItemId()]);

                return true;
            }
        });

        // Show the menu
        popupMenu.show();

    }

    public void showInfoDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Both buttons only close the dialog.
        builder.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.assignment_list_coming_soon))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * Subscribe opens the subscription settings with the same extras used for the student list
     * screen.
     */
    public void showSubscriptionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_subscribe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TeacherAidePro.this, SettingsSubscription.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("market", market);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void createItemViews() {

        // This builds a fixed pool of 200 cells. columnHeaders, columnTitles, columnDetails and
        // columnDates must already hold at least 200 slots, and backgroundValue must already be
        // resolved.
        for (int i = 0; i < 200; i++) {

            // Initialize each linear layout
            columnHeaders[i] = new LinearLayout(this);
            columnHeaders[i].setOrientation(LinearLayout.VERTICAL);
            columnHeaders[i].setBackgroundResource(backgroundValue.resourceId);
            // The tag holds the cell's index, which is the only link from a click back to its
            // position in these arrays.
            columnHeaders[i].setTag(i);
            columnHeaders[i].setOnClickListener(columnHeaderClickListener);

            columnTitles[i] = new TextView(this);
            columnTitles[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            columnTitles[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            columnTitles[i].setPadding(padding, 0, padding, 0);
            // The name text is 2 smaller than the base size and the other two lines are 3 smaller.
            // For example, a base of 16 gives 14 and 13.
            columnTitles[i].setTextSize(textSize2 - 2);
            columnTitles[i].setSingleLine(true);
            columnTitles[i].setTypeface(null, Typeface.BOLD);
            columnTitles[i].setWidth(cellWidth2);
            columnTitles[i].setTextColor(ColorHelper.getColor(this, R.color.light_on_surface));
            columnTitles[i].setEllipsize(TextUtils.TruncateAt.END);
            columnTitles[i].setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

            // Each cell stacks three lines vertically: name, assignment and date.
            columnDetails[i] = new TextView(this);
            columnDetails[i].setGravity(Gravity.CENTER_HORIZONTAL);
            columnDetails[i].setWidth(cellWidth2);
            columnDetails[i].setTextSize(textSize2 - 3);
            columnDetails[i].setSingleLine(true);
            columnDetails[i].setTextColor(ColorHelper.getColor(this, R.color.light_on_surface_variant));

            columnDates[i] = new TextView(this);
            columnDates[i].setGravity(Gravity.CENTER_HORIZONTAL);
            columnDates[i].setWidth(cellWidth2);
            columnDates[i].setTextSize(textSize2 - 3);
            columnDates[i].setSingleLine(true);
            columnDates[i].setTextColor(ColorHelper.getColor(this, R.color.light_on_surface_variant));

            // Add the TextViews to the LinearLayout
            columnHeaders[i].addView(columnTitles[i]);
            columnHeaders[i].addView(columnDetails[i]);
            columnHeaders[i].addView(columnDates[i]);
        }
    }

    public void showTtsInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so the user must pick Install or Cancel to close it.
        builder.setTitle(getString(R.string.install_speech_engine))
                .setMessage(getString(R.string.install_speech_engine_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.button_install), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A market: link asks the device's app store to open the speech engine's
                        // listing.
                        Uri marketUri = Uri.parse("market://details?id=com.google.android.tts");
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        startActivity(marketIntent);

                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


    public boolean hasClass, emailValid;
    public LinearLayout contentLayout2, footerLayout2, footerLayout3, assignmentLayout;
    public GradeTable gradeTable;
    public int baseRowHeight, chartRow, chartColumn, attendanceCode;
    public String classId, decimalSeparator, emailSubject;


    public void buildGrid() {

        int i, j, rows;

        // Row count follows the mode: attendance records in attendance mode, assignments
        // otherwise.
        if (attendanceMode) { rows = GlobalVar.attendanceList.size(); }
        else { rows = GlobalVar.assignmentList.size(); }

        // baseRowHeight is set by layoutGrid (ht3 + ht6). With scale 2 that is 30 + 44 = 74, so
        // cellHeight = 74 + 60 = 134, and each half-cell is 67.
        int cellHeight = baseRowHeight;

        cellHeight += (int) (30 * scale);

        // With scale 2 and baseRowHeight 74: 200 + 37 = 237.
        int cellHeight2 = (int) (100 * scale) + baseRowHeight / 2;

        // Resizes the cells that already exist to the current cellWidth2 and height before the
        // grid is grown.
        for (i = 0; i < chartColumn; i++) {

            for (j = 0; j < chartRow; j++) {

                gradeCells[i][j].setWidth(cellWidth2);
                gradeCells[i][j].setHeight(cellHeight / 2);
                cellTopLayouts[i][j].setLayoutParams(new LinearLayout.
                        LayoutParams(cellWidth2, cellHeight / 2));
                cellBottomLayouts[i][j].setLayoutParams(new LinearLayout.
                        LayoutParams(cellWidth2, cellHeight / 2));
            }

        }


        // Adds columns only for students beyond chartColumn, filling the existing rows
        // 0..chartRow-1. The arrays must already be large enough; nothing is allocated here.
        if (GlobalVar.studentList.size() > chartColumn) {
            for (i = chartColumn; i < GlobalVar.studentList.size(); i++) {

                columnLayouts[i] = new LinearLayout(this);
                columnLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
                columnLayouts[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                columnLayouts[i].setBackgroundResource(R.drawable.cell_shape);
                columnLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));

                for (j=0; j < chartRow; j++) {

                    cellLayouts[i][j] = new LinearLayout(this);
                    cellLayouts[i][j].setOrientation(LinearLayout.VERTICAL);
                    cellLayouts[i][j].setGravity(Gravity.CENTER_VERTICAL);

                    cellTopLayouts[i][j] = new LinearLayout(this);
                    cellTopLayouts[i][j].setOrientation(LinearLayout.VERTICAL);
                    cellTopLayouts[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight / 2));

                    gradeCells[i][j] = new TextView(this);
                    gradeCells[i][j].setSingleLine(true);

                    gradeCells[i][j].setWidth(cellWidth2);
                    gradeCells[i][j].setHeight(cellHeight / 2);
                    // The tag packs column i (student) and row j as 1000*i + j; student 3, row 7
                    // gives 3007. This decodes uniquely only while j stays below 1000.
                    gradeCells[i][j].setTag((1000 * i) + j);
                    gradeCells[i][j].setTextSize(textSize2);
                    gradeCells[i][j].setGravity(Gravity.CENTER);
                    gradeCells[i][j].setOnClickListener(cellClickListener);
                    gradeCells[i][j].setOnLongClickListener(cellLongClickListener);
                    cellTopLayouts[i][j].addView(gradeCells[i][j]);

                    cellBottomLayouts[i][j] = new LinearLayout(this);
                    cellBottomLayouts[i][j].setOrientation(LinearLayout.VERTICAL);
                    cellBottomLayouts[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight / 2));
                    cellBottomLayouts[i][j].setTag((1000 * i) + j);
                    cellBottomLayouts[i][j].setClickable(true);
                    cellBottomLayouts[i][j].setBackgroundResource(backgroundValue.resourceId);
                    cellBottomLayouts[i][j].setOnClickListener(cellDetailClickListener);

                    cellBottomTexts[i][j] = new TextView(this);
                    cellBottomTexts[i][j].setTextSize(textSize2 - 3);
                    cellBottomTexts[i][j].setGravity(Gravity.CENTER);
                    cellBottomTexts[i][j].setHeight(cellHeight2);
                    cellBottomTexts[i][j].setMaxLines(2);
                    cellBottomLayouts[i][j].addView(cellBottomTexts[i][j]);

                    cellLayouts[i][j].addView(cellTopLayouts[i][j]);
                    cellLayouts[i][j].addView(cellBottomLayouts[i][j]);

                }

            }

            // chartColumn is raised before the row-extension loop below, so new rows are also
            // created for the columns just added.
            chartColumn = GlobalVar.studentList.size();

        }

        // The grid only grows. When rows or students drop, the extra cells stay in place and
        // chartRow and chartColumn keep their larger values.
        if (rows > chartRow) {

            for (i = 0; i < chartColumn; i++) {

                for (j = chartRow; j < rows; j++) {

                    cellLayouts[i][j] = new LinearLayout(this);
                    cellLayouts[i][j].setOrientation(LinearLayout.VERTICAL);
                    cellLayouts[i][j].setGravity(Gravity.CENTER_VERTICAL);

                    cellTopLayouts[i][j] = new LinearLayout(this);
                    cellTopLayouts[i][j].setOrientation(LinearLayout.VERTICAL);
                    cellTopLayouts[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight / 2));

                    gradeCells[i][j] = new TextView(this);
                    gradeCells[i][j].setSingleLine(true);

                    gradeCells[i][j].setWidth(cellWidth2);
                    gradeCells[i][j].setHeight(cellHeight / 2);
                    gradeCells[i][j].setTag((1000 * i) + j);
                    gradeCells[i][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize2);
                    gradeCells[i][j].setGravity(Gravity.CENTER);
                    gradeCells[i][j].setOnClickListener(cellClickListener);
                    gradeCells[i][j].setOnLongClickListener(cellLongClickListener);
                    cellTopLayouts[i][j].addView(gradeCells[i][j]);

                    cellBottomLayouts[i][j] = new LinearLayout(this);
                    cellBottomLayouts[i][j].setOrientation(LinearLayout.VERTICAL);
                    cellBottomLayouts[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight / 2));
                    cellBottomLayouts[i][j].setTag((1000 * i) + j);
                    cellBottomLayouts[i][j].setOnClickListener(cellDetailClickListener);
                    cellBottomLayouts[i][j].setClickable(true);
                    cellBottomLayouts[i][j].setBackgroundResource(backgroundValue.resourceId);

                    cellBottomTexts[i][j] = new TextView(this);
                    cellBottomTexts[i][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize2 - 3);
                    cellBottomTexts[i][j].setGravity(Gravity.CENTER);
                    cellBottomTexts[i][j].setHeight(cellHeight2);
                    cellBottomTexts[i][j].setMaxLines(2);
                    cellBottomLayouts[i][j].addView(cellBottomTexts[i][j]);

                    cellLayouts[i][j].addView(cellTopLayouts[i][j]);
                    cellLayouts[i][j].addView(cellBottomLayouts[i][j]);

                }

            }

            chartRow = rows;
        }

    }


    public void showInfoDialog2() {

        String infoMessage = getString(R.string.instructions_text2);
        // The "Amazon" market gets its own instructions text.
        if (market.equals("Amazon"))
            infoMessage = getString(R.string.instructions_text3);

        AlertDialog.Builder alert = new AlertDialog.Builder(
                TeacherAidePro.this);

        alert.setTitle(getString(R.string.about_message));
        alert.setMessage(infoMessage);
        // Not cancelable, so back presses and outside touches do not close it; the button is the
        // only way out.
        alert.setCancelable(false);

        // What happens if OK is clicked
        alert.setNegativeButton(getString(R.string.ok_caption),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) { } });

        // Make alert visible
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }


    /**
     * Sets baseRowHeight and cellWidth2, which buildGrid reads for cell sizes.
     */
    public void layoutGrid() {

        int i, ht1 =(int)(44 * scale + 1),
            ht2 = (int)(78 * scale + 1), ht3 = (int)(15 * scale),ht6 = (int)(22 * scale),
                ht7 = ht3 + ht6;

        baseRowHeight = ht7;

        cellWidth2 = (int)(120 * scale);
        // Column width by screen width: under 350 gives 90*scale, under 500 gives 120*scale,
        // otherwise 160*scale.
        if (screenWidthDp < 350)
            columnWidth = (int)(90 * scale);
        else
            if (screenWidthDp < 500)
            columnWidth = (int)(120 * scale);
            else
                columnWidth = (int)(160 * scale);

        scrollView.setPadding(0,0,0,3 * padding);

        assignmentLayout.setPadding(0,0,0,0);

        int cellHeight = baseRowHeight + (int)(30 * scale);
        // The class panel width reuses the same ht3 + ht6 value.
        photoSize = baseRowHeight;

        // Cleared first so repeated calls do not stack children. addView also throws
        // IllegalStateException for a view that still has a parent.
        footerLayout3.removeAllViews();

        logoImage.setVisibility(View.VISIBLE);

        contentLayout3.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ht2));
        contentLayout2.setLayoutParams(new LinearLayout.LayoutParams(ht1 - (int)scale, ht2));
        classPanel.setLayoutParams(new LinearLayout.LayoutParams(photoSize, ht2));

        footerLayout3.addView(attendancePanel);
        footerLayout3.addView(contentLayout2);
        footerLayout3.addView(footerLayout);


        LinearLayout verticalSep = new LinearLayout(this);
        verticalSep.setLayoutParams(new LinearLayout.LayoutParams(1, 8 * padding));
        verticalSep.setBackgroundColor(ColorHelper.getColor(this, R.color.LightGray));

        LinearLayout verticalSep2 = new LinearLayout(this);
        verticalSep2.setBackgroundColor(ColorHelper.getColor(this, R.color.LightGray));
        verticalSep2.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        verticalSep2.setGravity(Gravity.CENTER);
        verticalSep2.setPadding(0,0,4,0);
        verticalSep2.addView(verticalSep);
        footerLayout3.addView(verticalSep2);


        // Fixed at 200 to match nameViews and summaryViews. rowLayouts, rowLayouts2, detailViews
        // and cardLayouts must hold at least 200 entries as well.
        for (i = 0; i < 200; i++) {

            // Detaches the old children so rowLayouts2[i] and cardLayouts[i] can be re-added below
            // without a parent conflict.
            rowLayouts[i].removeAllViews();

            rowLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cellHeight));

            nameViews[i].setWidth(columnWidth + ((int) (30 * scale)));
            nameViews[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            nameViews[i].setHeight(padding + ht6);
            summaryViews[i].setHeight(ht3);
            detailViews[i].setHeight(ht3);
            summaryViews[i].setWidth(columnWidth - (6 * padding));
            detailViews[i].setWidth(columnWidth);

            rowLayouts[i].addView(rowLayouts2[i]);
            rowLayouts[i].addView(cardLayouts[i]);

            LinearLayout verticalSep3 = new LinearLayout(this);
            verticalSep3.setLayoutParams(new LinearLayout.LayoutParams(2, 8 * padding));
            verticalSep3.setBackgroundColor(ColorHelper.getColor(this, R.color.LightGray));

            LinearLayout verticalSep4 = new LinearLayout(this);
            verticalSep4.setLayoutParams(new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.WRAP_CONTENT));
            verticalSep4.setPadding(0,0,4,0);
            verticalSep4.addView(verticalSep3);
            rowLayouts[i].addView(verticalSep4);

        }

    }


    /**
     * Recognised sortOrder values are first, last, id, custom1, custom2, grade and advisor. Any
     * other value sorts by the latest attendance status when attendance exists, and by last name
     * otherwise.
     */
    public void sortStudents() {

        int i;
        boolean sorted;

        if (GlobalVar.settings.sortOrder.equals("first")) {

            Collections.sort(GlobalVar.studentList, new Comparator<StudentRecord>() {
                @Override
                public int compare(StudentRecord abc, StudentRecord mno) {
                    return abc.firstName.compareTo(mno.firstName);
                }
            });

        }

        else
            if (GlobalVar.settings.sortOrder.equals("last")) {

                Collections.sort(GlobalVar.studentList, new Comparator<StudentRecord>() {
                    @Override
                    public int compare(StudentRecord mno, StudentRecord abc) {
                        return mno.lastName.compareTo(abc.lastName);
                    }
                });
            }

            else
                if (GlobalVar.settings.sortOrder.equals("id")) {

                    // The swap passes repeat until a pass makes no swap. Equal neighbours are
                    // never swapped, so students with equal ids keep their relative order.
                    AlphanumComparator ac = new AlphanumComparator();
                    do {

                        sorted = false;
                        for (i = 0; i < GlobalVar.studentList.size() - 1; i++) {

                            if (ac.compareAlphanumeric(GlobalVar.studentList.get(i).studentId, GlobalVar.studentList.get(i + 1).studentId) > 0) {
                                Collections.swap(GlobalVar.studentList, i, i + 1);
                                sorted = true;
                            }

                        }

                    }while (sorted);

                }

                else
                    if (GlobalVar.settings.sortOrder.equals("custom1")) {

                        AlphanumComparator ac = new AlphanumComparator();
                        do {

                            sorted = false;
                            for (i = 0; i < GlobalVar.studentList.size() - 1; i++) {

                                if (ac.compareAlphanumeric(GlobalVar.studentList.get(i).customField1, GlobalVar.studentList.get(i + 1).customField1) > 0) {
                                    Collections.swap(GlobalVar.studentList, i, i + 1);
                                    sorted = true;
                                }

                            }

                        } while (sorted);

                    }

                    else
                        if (GlobalVar.settings.sortOrder.equals("custom2")) {

                            AlphanumComparator ac = new AlphanumComparator();
                            do {

                                sorted = false;
                                for (i = 0; i < GlobalVar.studentList.size() - 1; i++) {

                                    if (ac.compareAlphanumeric(GlobalVar.studentList.get(i).customField2, GlobalVar.studentList.get(i + 1).customField2) > 0) {
                                        Collections.swap(GlobalVar.studentList, i, i + 1);
                                        sorted = true;
                                    }

                                }
                            } while (sorted);

                        }
                        else
                            if (GlobalVar.settings.sortOrder.equals("grade")) {

                                GlobalVar.studentList.sort(new Comparator<StudentRecord>() {
                                    @Override
                                    public int compare(StudentRecord a, StudentRecord b) {
                                        // b before a gives a descending order, highest grade
                                        // first.
                                        return Double.compare(b.grade, a.grade);
                                    }
                                });

                            }
                            else
                                if (GlobalVar.settings.sortOrder.equals("advisor")) {

                                    GlobalVar.studentList.sort(new Comparator<StudentRecord>() {
                                        @Override
                                        public int compare(StudentRecord a, StudentRecord b) {
                                            return a.advisor.compareTo(b.advisor);
                                        }
                                    });

                                }

                                else
                                    if (GlobalVar.attendanceList.size() > 0) {

                                        for (i=0; i < GlobalVar.studentList.size(); i++) {

                                            final int index = i;
                                            // Uses only the most recent attendance entry. In each
                                            // record row, column 0 is the student key and column 1
                                            // is the status.
                                            List<List<String>> dataList3 = GlobalVar.attendanceList.get(GlobalVar.attendanceList.size() - 1).data.stream()
                                                    .filter(row -> row.get(0).equals(GlobalVar.studentList.get(index).id))
                                                    .collect(Collectors.toList());

                                            // A student with no matching row gets an empty status,
                                            // which sorts ahead of any non-empty status.
                                            String label13 = "";
                                            if (dataList3.size() > 0) label13 = dataList3.get(0).get(1);

                                            GlobalVar.studentList.get(i).sortKey = label13;

                                        }

                                        GlobalVar.studentList.sort(new Comparator<StudentRecord>() {
                                            @Override
                                            public int compare(StudentRecord a, StudentRecord b) {
                                                return a.sortKey.compareTo(b.sortKey);
                                            }
                                        });

                                    }

                                    else {

                                        Collections.sort(GlobalVar.studentList, new Comparator<StudentRecord>() {
                                            @Override
                                            public int compare(StudentRecord mno, StudentRecord abc) {
                                                return mno.lastName.compareTo(abc.lastName);
                                            }
                                        });

                                    }

    }


    /**
     * assignmentNum indexes GlobalVar.assignmentList and must be in range.
     */
    public void calculateGrades(int assignmentNum) {

        int i;
        double pct=0d;
        GradeCalculator gc = new GradeCalculator();

        for (i=0; i < GlobalVar.studentList.size(); i++) {

            final int index = i;
            List<List<String>> dataList2 = GlobalVar.assignmentList.get(assignmentNum).scores.stream()
                    .filter(row -> row.get(0).equals(GlobalVar.studentList.get(index).id))
                    .collect(Collectors.toList());

            // A student with no score row is passed an empty string as the score.
            String label12 = "";
            if (dataList2.size() > 0) label12 = dataList2.get(0).get(1);

            pct = gc.getScorePercent(label12,
                    (int) GlobalVar.assignmentList.get(assignmentNum).maxPoints);

            GlobalVar.studentList.get(i).scorePercent = pct;

        }

        // Descending by percent. The list is refreshed only after the sort so the views follow the
        // new order.
        GlobalVar.studentList.sort(new Comparator<StudentRecord>() {
            @Override
            public int compare(StudentRecord a, StudentRecord b) {
                return Double.compare(b.scorePercent, a.scorePercent);
            }
        });

        refreshStudentList();
        updateRowTotals();
        updateCheckIcons();

    }


    public void validateEmail(String email) {

        // Reset first so a failed match leaves emailValid false rather than a stale true.
        emailValid = false;
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches())
            emailValid = true;

    }


    public void showPopupMenu(View view, final int studentPos) {
        PopupMenu popup = new PopupMenu(TeacherAidePro.this, view);

        // Add the menu items
        popup.getMenu().add(0, 0, 0, getString(R.string.progress_report));
        popup.getMenu().add(0, 2, 0, getString(R.string.student_attendance_caption));

        // Set a listener for item clicks
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) openProgressReport(studentPos);

                item.getItemId();

                // Without a licence, item 2 shows the subscription dialog instead, and its message
                // depends on whether a subscription history exists.
                if (item.getItemId() == 2) {

                    if (isLicensed()) showStudentAttendanceDialog(studentPos);
                    else {
                        if (globals.isPremium()) showSubscriptionDialog(getString(R.string.premium_access_msg4));
                        else showSubscriptionDialog(getString(R.string.premium_access_msg11));
                    }

                }

                // Returning true marks every click as handled.
                return true;
            }
        });

        // Show the popup menu
        popup.show();
    }


    public void openProgressReport(int studentPos) {

        Intent intent = new Intent(this, ProgressReport.class);
        intent.putExtra("currentStudent", studentPos);
        intent.putExtra("scale",scale);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("market", market);
        intent.putExtra("isClassView", true);
        // mode is "Attendance" or "Assignments", following attendanceMode.
        if (attendanceMode) intent.putExtra("mode", "Attendance");
        else intent.putExtra("mode", "Assignments");
        startActivity(intent);

    }


    /**
     * option indexes GlobalVar.classList; the read is scoped to the signed-in user's uid.
     */
    public void fetchAssignmentsForImport(int option) {

        database.getReference("users/" + auth.getUid() + "/classInfo/" + GlobalVar.classList.get(option).id + "/assignmentList")
            .get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DataSnapshot> task) {

                    if (!task.isSuccessful()) {
                        Log.e("firebase", "Error getting data", task.getException());
                        // A failed read shows the same message as a class with no assignments.
                        showAlert(getString(R.string.error_caption), getString(R.string.no_assignments_msg));
                    }

                    else {

                        String key, title;
                        List<Assignment> aList = new ArrayList<>();
                        Object obj;

                        DataSnapshot dataSnapshot = task.getResult();
                        if (dataSnapshot.hasChildren()) {

                            for (DataSnapshot d : dataSnapshot.getChildren()) {

                                // Children without a title are skipped entirely, whatever other
                                // fields they hold.
                                if (d.hasChild("title")) {

                                    key = d.getKey();
                                    title = d.child("title").getValue().toString();

                                    Assignment assignment = new Assignment(key, title);

                                    if (d.hasChild("date")) {
                                        obj = d.child("date").getValue();
                                        // The stored date is multiplied by 1000, so 1500 becomes
                                        // 1500000.0.
                                        assignment.date  = Double.valueOf(Objects.requireNonNull(obj).toString()) * 1000.0;
                                    }

                                    if (d.hasChild("details")) {
                                        obj = d.child("details").getValue();
                                        assignment.details = Objects.requireNonNull(obj).toString();
                                    }

                                    if (d.hasChild("category")) {
                                        obj = d.child("category").getValue();
                                        assignment.category = Objects.requireNonNull(obj).toString();
                                    }

                                    if (d.hasChild("maxPoints")) {
                                        obj = d.child("maxPoints").getValue();
                                        assignment.maxPoints = Double.valueOf(Objects.requireNonNull(obj).toString());
                                    }

                                    aList.add(assignment);
                                }
                            }

                        }

                        // The import dialog opens only when at least one titled assignment was
                        // read.
                        if (aList.size() > 0) { showAssignmentImportDialog(aList); }
                        else {
                            showAlert(getString(R.string.error_caption), getString(R.string.no_assignments_msg));
                        }
                    }
                }
            });

    }

    public boolean callOneTime;
    public boolean showHands;
    public LinearLayout mainPanel;
    public Button actionButton;
    public ArrayList selectedStudentNames;
    public TextView classButton;
    public String currentName;
    public LinearLayout centerRow;
    /**
     * Holds the scrollY at which the add button last changed visibility; see the scroll listener.
     */
    public int selectedTab = 0;
    public boolean editable;
    public String attendanceMode2;
    /**
     * Per student row: how many attendance cells equal settings.primaryCode. Filled by
     * updateTermCounts.
     */
    public int[] iCodeCounts;
    /**
     * Per student row: how many grade cells updateRowTotals counted as absent.
     */
    public int[] absentCounts;
    public List<Assignment> assignments;

    /**
     * Refreshes each student's summary: the count of absent-marked cells plus the average.
     * gradeCells must have a row for every student and a column for every assignment. With no
     * assignments every row shows only N/A, and absentCounts is left unchanged.
     */
    public void updateRowTotals() {
        GradeCalculator gradeCalculator = new GradeCalculator();
        if (GlobalVar.assignmentList.size() > 0) {
            for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                int absentTotal = 0;
                for (int y = 0; y < GlobalVar.assignmentList.size(); y++) {
                    // A cell counts as absent when its text exactly equals either of two string
                    // resources. The text is not trimmed here, unlike in updateTermCounts.
                    if (gradeCells[x][y].getText().toString().equals(getString(2131886872)) ||
                            gradeCells[x][y].getText().toString().equals(getString(2131886085))) {
                        absentTotal += 1;
                    }
                }
                absentCounts[x] = absentTotal;

                // An average of -1 means none could be computed, so N/A is shown instead of a
                // percentage.
                if (GlobalVar.studentList.get(x).grade == -1) {
                    summaryViews[x].setText(absentCounts[x] + "  " + "N/A ");
                } else if (GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled) {
                    summaryViews[x].setText(absentCounts[x] + "  " + formatNumber((float) GlobalVar.studentList.get(x).grade) + "%  " + gradeCalculator.getBandLabel(GlobalVar.studentList.get(x).grade) + " ");
                } else {
                    summaryViews[x].setText(absentCounts[x] + "  " + formatNumber((float) GlobalVar.studentList.get(x).grade) + "% ");
                }
            }
        } else {
            for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                summaryViews[x].setText("    N/A ");
            }
        }
    }

    /**
     * Reads once the ids already called for the current class. The set is rebuilt for that class
     * on every call, so ids from a previously selected class never carry over. A missing node
     * gives an empty set. If the read is cancelled, neither follow-up runs.
     */
    public void loadRandomCalled(boolean dist) {
        database.getReference("users/" + auth.getUid() + "/randomCalled/" +
                GlobalVar.classList.get(GlobalVar.settings.classIndex).id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot2) {
                globals.randomCallList = new DataLoadTask(GlobalVar.classList.get(GlobalVar.settings.classIndex).id);
                if (dataSnapshot2.exists()) {
                    for (DataSnapshot dataSnapshot3 : dataSnapshot2.getChildren()) {
                        globals.randomCallList.calledIds.add(dataSnapshot3.getKey());
                    }
                }
                if (dist) {
                    pickRandomStudent();
                } else {
                    updateCheckIcons();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * For each student, counts attendance cells equal to the two settings codes and writes the
     * counts to summaryViews. An empty code is neither counted nor shown. With codes X and Y and
     * counts 2 and 1, the label reads "X 2  Y 1 ". With only X set, it reads "X 2 ".
     */
    public void updateTermCounts() {
        for (int y = 0; y < GlobalVar.studentList.size(); y++) {
            int iCount=0, zCount=0;
            String note = "";
            for (int x = 0; x < GlobalVar.attendanceList.size(); x++) {
                String cellText=gradeCells[y][x].getText().toString().trim();
                if (!GlobalVar.settings.sumAttendance1.equals("")) {
                    if (cellText.equals(GlobalVar.settings.sumAttendance1)) {
                        iCount++;
                    }
                }
                if (!GlobalVar.settings.sumAttendance2.equals("")) {
                    if (cellText.equals(GlobalVar.settings.sumAttendance2)) {
                        zCount++;
                    }
                }
            }
            zCodeCounts[y] = zCount;
            iCodeCounts[y] = iCount;
            if (!GlobalVar.settings.sumAttendance1.equals("")) {
                note = GlobalVar.settings.sumAttendance1 + " " + iCodeCounts[y];
            }
            if (!GlobalVar.settings.sumAttendance2.equals("")) {
                note = note + "  " + GlobalVar.settings.sumAttendance2 + " " + zCodeCounts[y] + " ";
            } else {
                note = note + " ";
            }
            summaryViews[y].setText(note);
        }
    }

    /**
     * Keeps exactly one live listener on the current class's student list. The old one is removed
     * first; otherwise a class left earlier would keep reloading students and attendance.
     */
    public void listenStudents() {
        if (studentListReference != null && studentListListener != null) {
            studentListReference.removeEventListener(studentListListener);
        }
        studentListReference = database.getReference("users/" + auth.getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/studentList");
        studentListListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // On every change, students are loaded before loadAttendance is called.
                new ClassroomData().loadStudentList(dataSnapshot);
                loadAttendance();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        studentListReference.addValueEventListener(studentListListener);
    }

    /**
     * Keeps one live listener on the selected term's classes and rebuilds globals.classList on
     * every change.
     */
    public void listenClasses() {
        if (classListQuery != null && classListListener != null) {
            classListQuery.removeEventListener(classListListener);
        }
        // Only classes whose term field equals the selected term's id are returned.
        classListQuery = database.getReference("users/" + auth.getUid() + "/classList").orderByChild("term").equalTo(GlobalVar.semesterList.get(GlobalVar.settings.semesterIndex).id);
        classListListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list, so classes deleted remotely drop out instead of lingering.
                globals.classList = new ArrayList<>();
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot dataSnapshot2 : dataSnapshot.getChildren()) {
                        String classId2, className;
                        classId2 = dataSnapshot2.getKey();
                        // className is read unconditionally, so each class node is expected to
                        // carry it. The optional fields below keep their ClassInfo defaults when
                        // absent.
                        className = dataSnapshot2.child("className").getValue().toString();
                        ClassInfo classInfo = new ClassInfo(classId2, className);
                        if (dataSnapshot2.hasChild("creationTime")) {
                            classInfo.creationTime = Double.valueOf(dataSnapshot2.child("creationTime").getValue().toString());
                        }
                        if (dataSnapshot2.hasChild("classroomId")) {
                            classInfo.classroomId = dataSnapshot2.child("classroomId").getValue().toString();
                        }
                        if (dataSnapshot2.hasChild("categoryEnabled")) {
                            classInfo.categoryEnabled = Boolean.parseBoolean(dataSnapshot2.child("categoryEnabled").getValue().toString());
                        }
                        if (dataSnapshot2.hasChild("weightingEnabled")) {
                            classInfo.weightingEnabled = Boolean.parseBoolean(dataSnapshot2.child("weightingEnabled").getValue().toString());
                        }
                        if (dataSnapshot2.hasChild("pointsEnabled")) {
                            classInfo.pointsEnabled = Boolean.parseBoolean(dataSnapshot2.child("pointsEnabled").getValue().toString());
                        }
                        if (dataSnapshot2.hasChild("gradeScaleEnabled")) {
                            classInfo.gradeScaleEnabled = Boolean.parseBoolean(dataSnapshot2.child("gradeScaleEnabled").getValue().toString());
                        }
                        if (dataSnapshot2.hasChild("chart1Template")) {
                            classInfo.chart1DeskLayout = Integer.parseInt(dataSnapshot2.child("chart1Template").getValue().toString());
                        }
                        if (dataSnapshot2.hasChild("chart2Template")) {
                            classInfo.chart2DeskLayout = Integer.parseInt(dataSnapshot2.child("chart2Template").getValue().toString());
                        }
                        if (dataSnapshot2.hasChild("categories")) {
                            for (DataSnapshot child2 : dataSnapshot2.child("categories").getChildren()) {
                                String keyString2 = child2.getKey();
                                // Entries without a title are skipped entirely, even if they have
                                // a weighting.
                                if (child2.hasChild("title")) {
                                    String titleString=child2.child("title").getValue().toString();
                                    Category category = new Category(keyString2, titleString);
                                    if (child2.hasChild("weighting")) {
                                        category.weight = Double.valueOf(child2.child("weighting").getValue().toString());
                                    }
                                    classInfo.categories.add(category);
                                }
                            }
                        }
                        if (dataSnapshot2.hasChild("customGrades")) {
                            for (DataSnapshot child2 : dataSnapshot2.child("customGrades").getChildren()) {
                                String keyString2 = child2.getKey();
                                if (child2.hasChild("title")) {
                                    String titleString=child2.child("title").getValue().toString();
                                    CustomGrade grade = new CustomGrade(keyString2, titleString);
                                    if (child2.hasChild("percent")) {
                                        grade.percent = Double.valueOf(child2.child("percent").getValue().toString());
                                    }
                                    classInfo.customGrades.add(grade);
                                }
                            }
                            // Highest percent first, for example 95, 85, 70. gradeScale below is
                            // kept in the same order.
                            classInfo.customGrades.sort(new Comparator<CustomGrade>() {
                                @Override
                                public int compare(CustomGrade first, CustomGrade second) {
                                    return Double.compare(second.percent, first.percent);
                                }
                            });
                        }
                        if (dataSnapshot2.hasChild("gradeScale")) {
                            for (DataSnapshot child2 : dataSnapshot2.child("gradeScale").getChildren()) {
                                String keyString2 = child2.getKey();
                                if (child2.hasChild("title")) {
                                    String titleString=child2.child("title").getValue().toString();
                                    GradeScaleEntry entry = new GradeScaleEntry(keyString2, titleString);
                                    if (child2.hasChild("percent")) {
                                        entry.minPercent = Double.valueOf(child2.child("percent").getValue().toString());
                                    }
                                    classInfo.gradeScale.add(entry);
                                }
                            }
                            classInfo.gradeScale.sort(new Comparator<GradeScaleEntry>() {
                                @Override
                                public int compare(GradeScaleEntry first, GradeScaleEntry second) {
                                    return Double.compare(second.minPercent, first.minPercent);
                                }
                            });
                        }
                        globals.classList.add(classInfo);
                    }
                }
                if (globals.classList.size() > 0) {
                    contentLayout2.setVisibility(View.VISIBLE);
                    gradeLayout.setVisibility(View.VISIBLE);
                    classButton.setVisibility(View.VISIBLE);
                    // Oldest creationTime first. classIndex is resolved only after this sort,
                    // because it is a position in the sorted list.
                    globals.classList.sort(new Comparator<ClassInfo>() {
                        @Override
                        public int compare(ClassInfo first, ClassInfo second) {
                            return Double.compare(first.creationTime, second.creationTime);
                        }
                    });
                    // Restores the selection by id. If classId is not found, the previous index is
                    // kept and is reset only when it falls outside the list.
                    for (int x = 0; x < globals.classList.size(); x++) {
                        if (globals.classList.get(x).id.equals(classId)) {
                            GlobalVar.settings.classIndex=x;
                        }
                    }
                    if (GlobalVar.settings.classIndex < 0 || GlobalVar.settings.classIndex > globals.classList.size() - 1) {
                        GlobalVar.settings.classIndex=0;
                    }
                    classButton.setText(globals.classList.get(GlobalVar.settings.classIndex).name);
                } else {
                    contentLayout2.setVisibility(View.INVISIBLE);
                    gradeLayout.setVisibility(View.INVISIBLE);
                    classButton.setVisibility(View.INVISIBLE);
                    // -1 means no class. Methods here index classList with classIndex directly, so
                    // they must not run while it is -1.
                    GlobalVar.settings.classIndex=-1;
                }
                refreshStudentList();
                // The students and the rest of the selected class load through the master list
                loadMasterList();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        classListQuery.addValueEventListener(classListListener);
    }

    /**
     * Sets the per-student icons. They are shown only in tablet view; otherwise all are hidden.
     * Inactive students, and students marked absent in the latest attendance record, are hidden as
     * well.
     */
    public void updateCheckIcons() {
        boolean absent;
        if (showHands) {
            if (callOneTime) {
                // Until loadRandomCalled has filled randomCalled, assignment mode leaves the icons
                // as they were.
                if (globals.randomCallList != null) {
                    for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                        if (GlobalVar.studentList.get(x).status.equals("active")) {
                            absent = false;
                            if (GlobalVar.attendanceList.size() > 0) {
                                // Only the last attendance record is consulted.
                                int attendanceRecord = GlobalVar.attendanceList.size() - 1;
                                String iName = "";
                                int studentIndex = x;
                                List<List<String>> list = GlobalVar.attendanceList.get(attendanceRecord).data.stream()
                                        .filter(list1 -> list1.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                                        .collect(Collectors.toList());
                                if (list.size() > 0) {
                                    // Each entry is [student id, code]. A student with no entry
                                    // keeps an empty code.
                                    iName = list.get(0).get(1);
                                }
                                for (int y = 0; y < GlobalVar.attendanceCodes.size(); y++) {
                                    // Absent when the code matches any attendance code flagged
                                    // countsAsAbsent.
                                    if (GlobalVar.attendanceCodes.get(y).countAsAbsence && iName.equals(GlobalVar.attendanceCodes.get(y).code)) {
                                        absent = true;
                                    }
                                }
                            }
                            if (absent) {
                                handIcons[x].setVisibility(View.INVISIBLE);
                            } else {
                                handIcons[x].setVisibility(View.VISIBLE);
                                // Students already called get a resource color; the rest get the
                                // green tint.
                                if (globals.randomCallList.calledIds.contains(GlobalVar.studentList.get(x).id)) {
                                    handIcons[x].setColorFilter(ColorHelper.getColor(TeacherAidePro.this, 2131099761), PorterDuff.Mode.MULTIPLY);
                                } else {
                                    handIcons[x].setColorFilter(Color.rgb(24, 128, 17), PorterDuff.Mode.MULTIPLY);
                                }
                            }

                        } else {
                            handIcons[x].setVisibility(View.INVISIBLE);
                        }
                    }
                }

            } else {
                if (GlobalVar.attendanceList.size() > 0) {
                    for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                        if (GlobalVar.studentList.get(x).status.equals("active")) {
                            absent = false;
                            if (GlobalVar.attendanceList.size() > 0) {
                                int attendanceRecord = GlobalVar.attendanceList.size() - 1;
                                String iName = "";
                                int studentIndex = x;
                                List<List<String>> list = GlobalVar.attendanceList.get(attendanceRecord).data.stream()
                                        .filter(list1 -> list1.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                                        .collect(Collectors.toList());
                                if (list.size() > 0) {
                                    iName = list.get(0).get(1);
                                }
                                for (int y = 0; y < GlobalVar.attendanceCodes.size(); y++) {
                                    if (GlobalVar.attendanceCodes.get(y).countAsAbsence && iName.equals(GlobalVar.attendanceCodes.get(y).code)) {
                                        absent = true;
                                    }
                                }
                            }
                            if (absent) {
                                handIcons[x].setVisibility(View.INVISIBLE);
                            } else {
                                handIcons[x].setVisibility(View.VISIBLE);
                                handIcons[x].setColorFilter(Color.rgb(24, 128, 17), PorterDuff.Mode.MULTIPLY);
                            }

                        } else {
                            handIcons[x].setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // With no attendance records yet, every active student shows the green icon.
                    for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                        if (GlobalVar.studentList.get(x).status.equals("active")) {
                            handIcons[x].setVisibility(View.VISIBLE);
                            handIcons[x].setColorFilter(Color.rgb(24, 128, 17), PorterDuff.Mode.MULTIPLY);
                        } else {
                            handIcons[x].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } else {
            for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                handIcons[x].setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Appends the assignment at index as a new child under the current class and writes its fields
     * one by one. It then adds a matching local Assignment and starts a grade sync.
     */
    public void saveAssignment(int index) {
        DatabaseReference assignmentListReference;
        assignmentListReference = database.getReference("users/" + auth.getUid() + "/classInfo/" +
                globals.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList");
        // The push key is generated locally, so it is known before any write and reused for every
        // field path.
        assignmentKey = assignmentListReference.push().getKey();
        Assignment assignment = new Assignment(assignmentKey, assignments.get(index).title);
        assignment.details = assignments.get(index).details;
        // Stored as date / 1000 as a double, so 1234567 becomes 1234.567. The same value is
        // written below.
        assignment.date = assignments.get(index).date / 1000d;
        assignment.classroomId = courseWorkId;
        // An empty category is neither written nor copied, so the stored node has no category
        // field.
        if (!assignments.get(index).category.isEmpty()) {
            assignment.category = assignments.get(index).category;
            assignmentListReference.child(assignmentKey + "/category").setValue(assignments.get(index).category);
        }
        assignmentListReference.child(assignmentKey + "/title").setValue(assignments.get(index).title);
        assignmentListReference.child(assignmentKey + "/details").setValue(assignments.get(index).details);
        assignmentListReference.child(assignmentKey + "/date").setValue(assignments.get(index).date / 1000d);
        assignmentListReference.child(assignmentKey + "/maxPoints").setValue(assignments.get(index).maxPoints);
        assignmentListReference.child(assignmentKey + "/classroomId").setValue(courseWorkId);
        // Only written when true; false is represented by the field being absent.
        if (assignments.get(index).classroomByApp) {
            assignmentListReference.child(assignmentKey + "/classroomByApp").setValue(true);
        }
        assignment.maxPoints = assignments.get(index).maxPoints;
        GlobalVar.assignmentList.add(assignment);
        new GradeSyncTask2().execute(new String[]{"hi", null, null});
    }

    /**
     * Writes a new attendance record dated z for class x, then for each later class in turn. Each
     * class waits for the previous read. A failed read stops the chain, so later classes get no
     * record.
     */
    public void saveAttendance(final int x, final long z) {
        database.getReference("users/" + auth.getUid() + "/classInfo/" +
                globals.classList.get(x).id + "/studentList").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(Task<DataSnapshot> task1) {
                if (task1.isSuccessful()) {
                    DataSnapshot dataSnapshot = task1.getResult();
                    DatabaseReference attendanceListReference = database.getReference("users/" + auth.getUid() + "/classInfo/" +
                            globals.classList.get(x).id + "/attendanceList");
                    String attKey = attendanceListReference.push().getKey();
                    attendanceListReference.child(attKey + "/date").setValue(z);
                    for (DataSnapshot dataSnapshot2 : dataSnapshot.getChildren()) {
                        final String keyString = dataSnapshot2.getKey();
                        // A student stored as "a" gets the active value; any other stored value
                        // gets the inactive value.
                        if (dataSnapshot2.getValue().toString().equals("a")) {
                            attendanceListReference.child(attKey + "/data/" + keyString).setValue(GlobalVar.settings.defaultAttendance);
                        } else {
                            attendanceListReference.child(attKey + "/data/" + keyString).setValue(GlobalVar.settings.defaultInactiveAttendance);
                        }
                    }
                    // The recursion ends at the last class in globals.classList.
                    if (x < globals.classList.size() - 1) {
                        saveAttendance(x + 1, z);
                    }
                }
            }
        });
    }

    /**
     * Styles one grade cell by its score against the column's max points.
     */
    public void styleCell(int row, int column, String gradeString) {
        GradeCalculator calculator = new GradeCalculator();
        // maxPoints is cast to int, so a max of 9.5 is treated as 9.
        int badgeColor = calculator.getScoreColor(TeacherAidePro.this, gradeString, (int) GlobalVar.assignmentList.get(column).maxPoints);
        // The background is set before tinting because the filter goes on the drawable returned by
        // getBackground(). Setting a new background afterwards would drop the tint.
        gradeCells[row][column].setBackgroundResource(2131230850);
        if (GlobalVar.settings.useColor) {
            gradeCells[row][column].setTextColor(Color.WHITE);
            gradeCells[row][column].getBackground()
                    .setColorFilter(badgeColor, PorterDuff.Mode.MULTIPLY);
        } else {
            gradeCells[row][column].setTextColor(ColorHelper.getColor(TeacherAidePro.this, 2131099768));
            gradeCells[row][column].getBackground()
                    .setColorFilter(ColorHelper.getColor(TeacherAidePro.this, 2131099754), PorterDuff.Mode.MULTIPLY);
        }

    }

    public boolean vibrationEnabled;
    public String currentKey;
    public MaterialButton menuButton;
    public boolean groupMode;
    public boolean editMode;
    public String selectedId;
    public boolean dialogShown = false;
    public int currentTab = 0;
    public boolean isSelecting;
    public String savedSemesterId;
    public TextView[] headerViews;
    public boolean attendanceSaved;
    public boolean refreshPending;

    public void showAttendanceDialog() {

        ((LinearLayout) getLayoutInflater().inflate(R.layout.dialog_title, null)
                .findViewById(R.id.dialog_title_layout))
                .setBackgroundColor(ColorHelper.getColor(this, R.color.popupMenuItem));

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.Theme_AlertDialog2);

        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_title, null);

        final Calendar calendar = Calendar.getInstance();
        DatePicker datePicker = dialogView.findViewById(R.id.datePicker1);
        datePicker.setVisibility(View.GONE);

        DateFormat nidf = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        final TextView dateTextView  = dialogView.findViewById(R.id.dialog_title_textview);

        dateTextView.setTextSize(18);

        dateTextView.setText(nidf.format(new Date(System.currentTimeMillis())));
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateTextView, calendar);
            }
        });

        final AlertDialog alertDialog = builder
            .setView(dialogView)
                .create();

        TextView titleView = dialogView.findViewById(R.id.dialog_title_textview_2);
        titleView.setText(getString(R.string.create_a_record));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setPadding(
                padding, padding, padding, padding
        );

        MaterialButtonToggleGroup toggleButton = dialogView.findViewById(R.id.toggleButton2);
        toggleButton.check(R.id.btn_att_id);

        MaterialButton okButton = dialogView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int checkedButtonId = toggleButton.getCheckedButtonId();
                if(checkedButtonId == R.id.btn_att_id){
                    // The new record goes under the current class's attendanceList. Its date and
                    // each student's mark are written by separate setValue calls, not one update.
                    DatabaseReference reference = database.getReference("users/"
                            + getFirebaseAuth(TeacherAidePro.this).getUid()
                            + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id
                            + "/attendanceList");
                    String id = reference.push().getKey();
                    // Stores the date as whole seconds, since the long division drops the
                    // milliseconds. The calendar is the local one that the title's date picker
                    // edits, so it starts at today.
                    reference.child(id + "/date").setValue(calendar.getTimeInMillis() / 1000);
                    for (int i = 0; i < globals.studentList.size(); i++) {
                        // Students whose status is exactly "active" get the active symbol, and all
                        // others get the inactive one. The status must be non-null.
                        if(globals.studentList.get(i).status.equals("active")){
                            reference.child(id + "/data/"
                                    + globals.studentList.get(i).id).setValue(globals.settings.defaultAttendance);
                        }else{
                            reference.child(id + "/data/"
                                    + globals.studentList.get(i).id).setValue(globals.settings.defaultInactiveAttendance);
                        }
                    }
                }else{
                    saveAttendance(0, calendar.getTimeInMillis() / 1000);
                }
                // Set on both branches, so the flag only means the dialog was confirmed, not which
                // kind of record was made.
                attendanceSaved = true;
                alertDialog.dismiss();
            }
        });

        MaterialButton cancelButton = dialogView.findViewById(R.id.button2);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Builds attendance codes from comma lists in preferences and writes them remotely. The loop
     * reads data[i + 1] for i < data.length - 2, so the first and last items of the symbol list
     * are skipped. The text and color lists must each have at least data.length - 1 items.
     */
    public void loadAttendanceSymbols(){

        String a = preferences.getString("defaultAttendanceSymbols",
                getString(R.string.default_attendance_symbol));
        String b = preferences.getString("defaultAttendanceText",
                getString(R.string.default_attendance_text));
        String[] data = a.split(",");
        String[] data2 = b.split(",");
        // The palette has 18 entries, so every index in the color list must be 0 to 17. Color.rgb
        // entries come out as eight hex digits with an "ff" alpha, e.g. rgb(177, 65, 67) gives
        // "ffb14143".
        String[] aC = {
            Integer.toHexString(Color.rgb(177, 65, 67)),
            Integer.toHexString(Color.rgb(255, 122, 122)),
            "ffE91E63",
            "ffFF5722",
            "ffFF9800",
            "ffFFC107",
            "ffCDDC39",
            "ff8BC34A",
            Integer.toHexString(Color.rgb(61, 142, 37)),
            "ff009688",
            "ff00BCD4",
            "ff03A9F4",
            "ff2196F3",
            Integer.toHexString(Color.rgb(58, 79, 146)),
            "ff9C27B0",
            "ff673AB7",
            Integer.toHexString(Color.rgb(140, 140, 140)),
            Integer.toHexString(Color.rgb(80, 80, 80)),
        };

        // The default starts with a blank item and ends with a comma. split drops the trailing
        // empty string, leaving 13 items, of which the first is skipped.
        String c = preferences.getString("attendanceColorInt",
                " ,8,0,3,1,5,13,16,17,17,17,17,17,");
        String[] data3 = c.split(",");

        DatabaseReference reference = database.getReference("users/"
                + auth.getUid()
                + "/settings/attendanceSettings");

        Map<String, Object> rs = new HashMap<>();
        for (int i = 0; i < data.length - 2; i++) {
            String id = reference.push().getKey();
            rs.put(id + "/symbol", data[i + 1]);
            rs.put(id + "/details", data2[i + 1]);
            rs.put(id + "/creationTime", System.currentTimeMillis()/1000.0);
            String addColor = aC [Integer.parseInt(data3[i + 1])];
            // substring(2, 8) drops the alpha, e.g. "ffb14143" becomes "b14143". Both the remote
            // and the cached color have no "#".
            rs.put(id + "/color", addColor.substring(2, 8));
            // Every second code (i = 1, 3, 5...) is flagged to count as an absence.
            if(i % 2 == 1 ){
                rs.put(id + "/countAsAbsence", true);
            }
            // This runs inside the loop with a growing map, so each call resends every entry built
            // so far.
            reference.updateChildren(rs);
            AttendanceCode as = new AttendanceCode(id, data[i+1], data2[i + 1],
                    addColor.substring(2, 8));
            globals.attendanceCodes.add(as);
        }
    }

    /**
     * Here i is the student row and j is the attendance record column. Each entry is a [studentId,
     * symbol] pair, and only the first pair matching the student is used.
     */
    public void refreshGradeCell(int i, int j){

        if(globals.settings.darkMode){
            gradeCells[i][j].setTextColor(Color.WHITE);
        }else{
            gradeCells[i][j].setTextColor(ColorHelper.getColor(this, R.color.white));
        }

        List<List<String>> gg = globals.attendanceList.get(j).data.stream()
                .filter(list -> list.get(0)
                        .equals(globals.studentList.get(i).id))
                .collect(Collectors.toList());

        String text = "";
        if(gg.size() > 0){
            text = gg.get(0).get(1);
        }

        // A student with no entry or an empty symbol gets a blank grey cell.
        if(text.equals("")){

            gradeCells[i][j].setText("");
            gradeCells[i][j].setBackgroundResource(R.drawable.button_bg);

            if(globals.settings.darkMode){
                // Masking with 0xFFFFFF drops the alpha before formatting, e.g. rgb(180, 180, 180)
                // becomes "#B4B4B4", which parseColor reads back as opaque.
                String hexColorGrey = String.format("#%06X", (0xFFFFFF & Color.rgb(180, 180, 180)));
                gradeCells[i][j].getBackground().setColorFilter(
                        Color.parseColor(hexColorGrey), PorterDuff.Mode.MULTIPLY);
            }else{
                String hexColor = String.format("#%06X", (0xFFFFFF & ColorHelper.getColor(this, R.color.lightGray)));
                gradeCells[i][j].getBackground().setColorFilter(
                        Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
            }

        }else{
            gradeCells[i][j].setText(text);
            gradeCells[i][j].setBackgroundResource(R.drawable.button_bg);
            // Only dark mode tints filled cells by their code color. Light mode uses light grey
            // for every symbol.
            if(globals.settings.darkMode){
                String finalText = text;

                List<AttendanceCode> gg2 = globals.attendanceCodes.stream()
                        .filter(attendanceCode -> attendanceCode.code.equals(finalText))
                        .collect(Collectors.toList());
                // If no code matches the symbol, the cell keeps the plain button background with
                // no filter applied here.
                if(gg2.size() > 0){
                    gradeCells[i][j].getBackground().setColorFilter(
                            Color.parseColor("#" + gg2.get(0).color),
                            PorterDuff.Mode.MULTIPLY);
                }
            }else{
                String hexColor = String.format("#%06X", (0xFFFFFF & ColorHelper.getColor(this, R.color.lightGray)));
                gradeCells[i][j].getBackground().setColorFilter(
                        Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    public void startAssignmentImport() {
        vibrate();
        if (isNetworkAvailable()) {
            classroomAction = "importAssignment";
            new CourseWorkFetchTask().execute(new String[]{"hi", null, null});
            return;
        }
        showToast("No network connection available.");
    }

    /**
     * The thresholds and colors are paired by index, so both arrays must stay the same length.
     */
    public void saveDefaultGradePoints() {
        DatabaseReference reference = database.getReference("users/"
                + auth.getUid()
                + "/settings/gradeSettingPoints");

        Map<String, Object> rs = new HashMap<>();
        double[] dd = new double[]{85d, 70d, 60d, 40d};
        String[] aC = new String[]{
            Integer.toHexString(Color.rgb(61, 142, 37)),
            Integer.toHexString(Color.rgb(170, 180, 43)),
            Integer.toHexString(Color.rgb(255, 193, 0)),
            Integer.toHexString(Color.rgb(255, 152, 0)),
        };

        for (int i = 0; i < dd.length; i++) {
            String id = reference.push().getKey();
            rs.put(id + "/points", dd[i]);
            rs.put(id + "/color", aC[i].substring(2, 8));
            GradePoint aa = new GradePoint(id, dd[i], aC[i].substring(2, 8));
            globals.gradePoints.add(aa);
        }
        // All four points go out in one updateChildren call.
        reference.updateChildren(rs);
    }

    public void vibrate() {
        if (vibrationEnabled) {
            // Vibrates for 40 ms.
            vibrator.vibrate(40L);
        }
    }

    public void showStudentAttendanceDialog(final int currentStudentNumber)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_attendance_record,
                null);
        dialogView.setPadding(
                padding * 2, padding, padding * 2, padding
        );
        TextView textView = dialogView.findViewById(R.id.student_name_textview);

        textView.setPadding(
                padding, padding, padding, 0
        );
        textView.setVisibility(View.VISIBLE);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(19);
        textView.setText(globals.studentList.get(currentStudentNumber).firstName + " "
                + globals.studentList.get(currentStudentNumber).lastName);

        // This reassigns the activity's dateTextView and calendar fields, so opening this dialog
        // replaces whatever an earlier dialog had set there.
        dateTextView = dialogView.findViewById(R.id.assignment_due_date);

        calendar = Calendar.getInstance();
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDueDatePicker();
            }
        });

        DateFormat nidf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        dateTextView.setText(nidf.format(new Date(calendar.getTimeInMillis())));

        MaterialButtonToggleGroup toggleButton = dialogView.findViewById(R.id.toggleButton);
        // Selection is required, so exactly one option is always checked. The two popup buttons
        // below force their matching option before the popup opens.
        toggleButton.setSelectionRequired(true);
        toggleButton.check(R.id.btn_ag_id);

        final MaterialButton btnGroupMode = dialogView.findViewById(R.id.btn_group_popup);
        final MaterialButton btnNewTemplate = dialogView.findViewById(R.id.btn_options_popup);
        final EditText editText = dialogView.findViewById(R.id.input);

        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_CLASS_TEXT);
        editText.setMaxLines(4);
        editText.setSingleLine(false);
        editText.requestFocus();

        btnGroupMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButton.check(R.id.btn_ag_id);
                showGroupPopup(btnGroupMode, editText);
            }
        });

        btnNewTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButton.check(R.id.btn_all_id);
                showOptionsPopup(btnNewTemplate, editText);
            }
        });

        builder.setView(dialogView);
        // Not cancelable, so only Save or Cancel closes it. Cancel has to hide the keyboard
        // itself.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.save), new SaveAttendanceListener(
                this, editText, toggleButton, currentStudentNumber));
        builder.setNegativeButton(getString(R.string.cancel),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        Dialog saveAttendanceDialog = builder.create();
        // Resizes the dialog to sit above the keyboard rather than being covered by it.
        saveAttendanceDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        saveAttendanceDialog.show();
    }

    public void createDefaultGradeScale(String classID) {
        // Takes the first two characters of the locale string, e.g. "es_MX" gives "es", so the
        // string must have at least two characters. Any language other than es, pt or fr gets the
        // letter scale.
        String language = ("" + getResources().getConfiguration().locale).substring(0, 2);
        String gradePoints = (language.equals("es"))
                ? " ,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, "
                : ((language.equals("pt"))
                ? " ,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, "
                : ((language.equals("fr"))
                ? " ,Tr\u00e8s Bien,80,Bien,70,Assez Bien,60,Passable,50,Ajourn\u00e9,0, "
                : " ,A+,97,A,93,A-,90,B+,87,B,83,"
                + "B-,80,C+,77,C,73,C-,70,D+,67,D,63,"
                + "D-,60,F,0, "));
        // Each list is wrapped in " ," and ", ", so splitting gives a blank first item, then
        // title/percent pairs, then a blank last item. The English list has 28 items, so (28 - 2)
        // / 2 = 13 grades.
        String[] data = gradePoints.split(",");

        DatabaseReference reference = database.getReference("users/"
                + auth.getUid()
                + "/classList/" + classID + "/gradeScale");

        Map<String, Object> rs = new HashMap<>();
        for (int i = 0; i < (data.length - 2)/2; i++) {
            String id = reference.push().getKey();
            rs.put(id + "/title", data[2 * i + 1]);
            // Percent items must parse as numbers, or parseDouble throws and nothing is written.
            rs.put(id + "/percent", Double.parseDouble(data[2 * i + 2]));
        }
        reference.updateChildren(rs);
    }

    public void showAssignment(int position) {
        Intent intent = new Intent(this, ViewAssignment.class);
        intent.putExtra("currentAssignment", position);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("market", market);
        intent.putExtra("scale", scale);
        startActivity(intent);
    }

    public void confirmDeleteAssignment(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.delete_assignment));

        // Setting a Firebase node to null removes it. The position is read when OK is pressed, not
        // when the dialog opens.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete the assignment
                database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/"
                        + globals.classList.get(globals.settings.classIndex).id
                        + "/assignmentList/" + globals.assignmentList.get(position).id
                        ).setValue(null);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, just dismiss the dialog
            }
        });

        builder.show();
    }

    /**
     * Uses the same skip-first-and-last rule as the attendance symbols. Positive notes are typed
     * "P" and negative notes "N", and both lists go out in one update.
     */
    public void createDefaultQuickNotes() {
        String a = preferences.getString("positiveNotes",
                getString(R.string.positive_default));
        String b = preferences.getString("negativeNotes",
                getString(R.string.negative_default));
        String[] data = a.split(",");
        String[] data2 = b.split(",");

        DatabaseReference reference = database.getReference("users/"
                + auth.getUid()
                + "/settings/quickNotes");

        Map<String, Object> rs = new HashMap<>();
        for (int i = 0; i < data.length - 2; i++) {
            String id = reference.push().getKey();
            rs.put(id + "/note", data[i + 1]);
            rs.put(id + "/type", "P");
            QuickNote as = new QuickNote(id, data[i+1], "P");
            globals.positiveQuickNotes.add(as);
        }
        for (int i = 0; i < data2.length - 2; i++) {
            String id = reference.push().getKey();
            rs.put(id + "/note", data2[i + 1]);
            rs.put(id + "/type", "N");
            QuickNote as = new QuickNote(id, data2[i+1], "N");
            globals.negativeQuickNotes.add(as);
        }
        reference.updateChildren(rs);
    }

    public void editAttendanceNote(int position){

        DateFormat nidf = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        Date date = new Date(globals.attendanceList.get(position).date.longValue());
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setTitle(nidf.format(date));

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(padding * 2, padding, padding * 2, padding);

        EditText editTextInput = new EditText(this);
        editTextInput.setHint(getString(R.string.note_hint));
        editTextInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        // Pre-fills the current note and puts the cursor at its end.
        editTextInput.setText(globals.attendanceList.get(position).notes);
        editTextInput.setSelection(editTextInput.length(), editTextInput.length());
        editTextInput.setMaxLines(4);
        editTextInput.setSingleLine(false);

        container.addView(editTextInput);

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open. Both buttons hide it again on close.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        builder2.setView(container);

        builder2.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String note = editTextInput.getText().toString();
                // The cached note is updated before the remote write, so the table shows the new
                // note right away.
                globals.attendanceList.get(position).notes = note;

                database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/"
                        + globals.classList.get(globals.settings.classIndex).id
                        + "/attendanceList/" + globals.attendanceList.get(position).id
                ).child("notes").setValue(note);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextInput.getWindowToken(), 0);
            }
        });

        // Set up the cancel button
        builder2.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextInput.getWindowToken(), 0);
            }
        });

        editTextInput.requestFocus();

        // Create and show the dialog
        Dialog dialog2 = builder2.create();
        dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog2.show();

    }

    /**
     * Order matters here. Each later record refers to a push key made by an earlier step: class to
     * semester, roster and attendance to class and student.
     */
    public void createDefaultSemester() {

        DatabaseReference semesters = database.getReference("users/"
                + auth.getUid()
                + "/settings/semesterList");

        String term = semesters.push().getKey();
        semesters.child(term + "/title")
                .setValue( getString(R.string.semester) + " 1");
        semesters.child(term + "/creationTime")
                .setValue(System.currentTimeMillis() / 1000);

        prefsEditor.putString("savedSemesterId", term);
        // commit writes the preference synchronously, so the semester id is saved before anything
        // else is created.
        prefsEditor.commit();

        DatabaseReference classes = database.getReference("users/"
                + auth.getUid()
                + "/classList");
        String nr = classes.push().getKey();
        classes.child(nr + "/className").setValue(getString(R.string.course) + " 1");
        // This creation time is stored as fractional seconds (a double). The semester's creation
        // time above is stored as whole seconds (a long).
        classes.child(nr + "/creationTime").setValue((System.currentTimeMillis())/ 1000.0);
        classes.child(nr + "/term").setValue(term);
        createDefaultGradeScale(nr);

        DatabaseReference masterList = database.getReference("users/"
                + auth.getUid()
                + "/masterList");

        String nn = masterList.push().getKey();
        masterList.child(nn + "/fName").setValue(getString(R.string.firstNameP));
        masterList.child(nn + "/lName").setValue(getString(R.string.lastNameP));
        masterList.child(nn + "/id").setValue(getString(R.string.idP));

        // Enrolls the placeholder student in the new class with the value "a".
        database.getReference("users/"
                + auth.getUid()
                + "/classInfo/" + nr + "/studentList").child(nn).setValue("a");

        DatabaseReference attendance = database.getReference("users/"
                + auth.getUid()
                + "/classInfo/" + nr + "/attendanceList");
        String nx = attendance.push().getKey();
        attendance.child(nx + "/date").setValue(System.currentTimeMillis()/ 1000.0);
        // Gives the placeholder student the mark "P" in a first attendance record dated now.
        attendance.child(nx + "/data/" + nn).setValue("P");

    }


    public int ttsCount = 0;
    // open exported PDFs in the Google Docs app when set
    public boolean useDocsApp;
    public int textSize2 = 16;
    public String currentStudentId;
    public boolean sortByLName, firstNameFirst1, useWhitelist;
    public int startX;
    public int startY;
    public String stringEndResult = "";


    public int REQUEST_CODE_PERMISSIONS;
    public String currentTeacherName;

    /**
     * Shows a dialog titled with the student's name that takes a number only. Saving stores that
     * number plus the point label as the student's comment for one attendance day.
     */
    public void showAddCommentDialog(int studentIndex, int attendanceIndex) {
        AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
        android.widget.LinearLayout    linearLayout1            = new android.widget.LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        android.widget.LinearLayout commentRowLayout                 = new android.widget.LinearLayout(this);
        commentRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        commentRowLayout.setPadding(this.padding * 2, 0, this.padding * 2, 0);


        final android.widget.EditText editText5                 = new android.widget.EditText(this);
        editText5.setWidth((int) (40 * this.scale));
        editText5.setSingleLine(true);
        editText5.setHint("?");
        editText5.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

        final android.widget.TextView  textView1                = new android.widget.TextView(this);
        textView1.setTextSize(16);
        textView1.setText(getString(R.string.point));
        textView1.setPadding(padding, padding, padding, padding);

        commentRowLayout.addView(editText5);
        commentRowLayout.addView(textView1);

        linearLayout1.addView(commentRowLayout);

        InputMethodManager imgr = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        // The keyboard is forced open as the dialog appears. Both buttons hide it again, but
        // cancelling outside the buttons does not.
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


        //setting the popup dialog box's properties

        mAlert
                .setTitle(globals.studentList.get(studentIndex).firstName + " " + globals.studentList.get(studentIndex).lastName)
                .setView(linearLayout1)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.save),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String  commentText;

                                // Line breaks become spaces so the stored comment stays on one
                                // line. An empty field still saves " " followed by the point text.
                                commentText = editText5.getText().toString().replace("\n", " ").replace("\r", " ") + " " + getString(R.string.point);

                                // store the comment under the attendance day, keyed by student id
                                database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/attendanceList/" + globals.attendanceList.get(attendanceIndex).id + "/comments").child(globals.studentList.get(studentIndex).id).setValue(commentText);

                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editText5.getWindowToken(), 0);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editText5.getWindowToken(), 0);
                            }
                        });

        Dialog alert1 = mAlert.create();
        // Resizing keeps the dialog's field visible above the keyboard that was just forced open.
        alert1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alert1.show();
        editText5.requestFocus();
    }


    /**
     * Listens to the user's master student list and rebuilds globals.allStudents each time it
     * changes, then loads class students or resets the views.
     */
    public void loadMasterList() {

        //Load master list

        if(masterListQuery != null && masterListListener != null){
            masterListQuery.removeEventListener(masterListListener);
        }

        masterListQuery = database.getReference("users/" + auth.getUid() + "/masterList")
                .orderByChild("lName");

        masterListListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The list is rebuilt from scratch on every change. A snapshot with no children
                // leaves it empty.
                globals.allStudents = new ArrayList<StudentRecord>();

                if (snapshot.hasChildren()) {

                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {

                        String key = postSnapshot.getKey();
                        String fName = "";
                        String lName = "";
                        String id = "";

                        if (postSnapshot.hasChild("fName")) {
                            fName = postSnapshot.child("fName").getValue().toString();
                        }
                        if (postSnapshot.hasChild("lName")) {
                            lName = postSnapshot.child("lName").getValue().toString();
                        }
                        if (postSnapshot.hasChild("id")) {
                            id = postSnapshot.child("id").getValue().toString();
                        }

                        StudentRecord student = new StudentRecord(key, fName, lName, id);


                        // a non-empty preferred first name replaces the first name
                        if (postSnapshot.hasChild("pFirst")) {
                            student.nickname = postSnapshot.child("pFirst").getValue().toString();
                            if (!student.nickname.equals("")) {
                                student.firstName = student.nickname;
                            } else {
                                student.firstName = fName;
                            }
                        } else {
                            student.firstName = fName;
                        }
                        if (postSnapshot.hasChild("classroomId")) {
                            student.classroomId = postSnapshot.child("classroomId").getValue().toString();
                        }
                        if (postSnapshot.hasChild("phonetic")) {
                            student.phonetic = postSnapshot.child("phonetic").getValue().toString();
                        }
                        if (postSnapshot.hasChild("pronunciation")) {
                            student.pronunciation = postSnapshot.child("pronunciation").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sPhone")) {
                            student.phone = postSnapshot.child("sPhone").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sEmail")) {
                            student.email = postSnapshot.child("sEmail").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sAddress")) {
                            student.address = postSnapshot.child("sAddress").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sDOB")) {
                            student.birthday = postSnapshot.child("sDOB").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sGender")) {
                            student.gender = postSnapshot.child("sGender").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sAdvisor")) {
                            student.advisor = postSnapshot.child("sAdvisor").getValue().toString();
                        }
                        if (postSnapshot.hasChild("custom1")) {
                            student.customField1 = postSnapshot.child("custom1").getValue().toString();
                        }
                        if (postSnapshot.hasChild("custom2")) {
                            student.customField2 = postSnapshot.child("custom2").getValue().toString();
                        }
                        if (postSnapshot.hasChild("IEP")) {
                            // Boolean.valueOf gives true only for "true" in any letter case. Any
                            // other stored text reads as false.
                            student.iep = Boolean.valueOf(postSnapshot.child("IEP").getValue().toString());
                        }
                        if (postSnapshot.hasChild("ELL")) {
                            student.ell = Boolean.valueOf(postSnapshot.child("ELL").getValue().toString());
                        }
                        if (postSnapshot.hasChild("GATE")) {
                            student.gate = Boolean.valueOf(postSnapshot.child("GATE").getValue().toString());
                        }
                        if (postSnapshot.hasChild("XTRA")) {
                            student.xtra = Boolean.valueOf(postSnapshot.child("XTRA").getValue().toString());
                        }
                        if (postSnapshot.hasChild("p1Name")) {
                            student.parent1Name = postSnapshot.child("p1Name").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p1Phone1")) {
                            student.parent1Phone1 = postSnapshot.child("p1Phone1").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p1Phone2")) {
                            student.parent1Phone2 = postSnapshot.child("p1Phone2").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p1Email")) {
                            student.parent1Email = postSnapshot.child("p1Email").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p1Messaging")) {
                            student.parent1Messaging = postSnapshot.child("p1Messaging").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p2Name")) {
                            student.parent2Name = postSnapshot.child("p2Name").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p2Phone1")) {
                            student.parent2Phone1 = postSnapshot.child("p2Phone1").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p2Phone2")) {
                            student.parent2Phone2 = postSnapshot.child("p2Phone2").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p2Email")) {
                            student.parent2Email = postSnapshot.child("p2Email").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p2Messaging")) {
                            student.parent2Messaging = postSnapshot.child("p2Messaging").getValue().toString();
                        }

                        globals.allStudents.add(student);


                    }
                }

                if (globals.allStudents.size() > 0) {
                    // The query already orders by lName, but the list is sorted again by lastName
                    // using case-sensitive String order. Records with no lName get an empty last
                    // name and sort first.
                    globals.allStudents.sort(new Comparator<StudentRecord>() {

                        // Orders records by last name only, so records with equal last names keep
                        // no defined first-name order.
                        public int compareRecords(StudentRecord first, StudentRecord second) {
                            return first.lastName.compareTo(second.lastName);
                        }

                        @Override
                        public int compare(StudentRecord o1, StudentRecord o2) {
                            return compareRecords(o1, o2);
                        }
                    });

                    // listenStudents runs only when there are both students and classes. Otherwise
                    // the class lists are reset to empty before the views are refreshed.
                    if (globals.classList.size() > 0) {
                        listenStudents();
                    } else {
                        globals.studentList = new ArrayList<StudentRecord>();
                        globals.attendanceList = new ArrayList<>();
                        globals.assignmentList = new ArrayList<Assignment>();
                        checkFirstRun();
                        refreshStudentList();
                    }
                } else {
                    globals.studentList = new ArrayList<StudentRecord>();
                    globals.attendanceList = new ArrayList<>();
                    globals.assignmentList = new ArrayList<Assignment>();
                    checkFirstRun();
                    refreshStudentList();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        masterListQuery.addValueEventListener(masterListListener);
    }

    /**
     * Builds an HTML report of one assignment, given by its index in assignmentList, for every
     * student. It renders the report off screen, writes it to PDF/ under the app files directory
     * and opens it in a viewer.
     */
    public void exportReportPdf(int position) {

        Boolean hasNotes, hasComment;

        hasNotes = false;
        // A Notes column is added for every row as soon as any single student has non-empty notes.
        for (int n1 = 0; n1 < globals.studentList.size(); n1++) {
            if (!globals.studentList.get(n1).notes.equals("")) {
                hasNotes = true;
            }
        }

        hasComment = false;
        // Each comment entry is read at index 1 for its text. One non-empty comment adds the
        // Comments column, and that column then takes the right-hand rounded header corner instead
        // of Score.
        for (int n1 = 0; n1 < globals.assignmentList.get(position).comments.size(); n1++) {

            if (!globals.assignmentList.get(position).comments.get(n1).get(1).equals("")) {
                hasComment = true;
            }
        }


        // Creating the PDF Document //
        String  pdfFileName;
        // Characters that are not allowed in file names are stripped from the class and assignment
        // names. The stored "*!" sequence is turned back into a comma first.
        pdfFileName = (globals.classList.get(globals.settings.classIndex).name).replaceAll("[\\\\/?:\"*><|]", "") + "_"
                + (globals.assignmentList.get(position).title.replace("*!", ","))
                .replaceAll("[\\\\/?:\"*><|]", "") + ".pdf";
        File f = new File(getExternalFilesDir(null) + "/PDF/" + pdfFileName);

        // Any earlier export with the same class and assignment names is removed, so the viewer
        // never opens a stale report.
        if (f.exists()) {
            f.delete();
        }


        WebView wv = new WebView(TeacherAidePro.this);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<html><head>" + getReportStyle() + "</head>");

        // The watermark is added only when neither isBusy nor busy is set.
        if (!isBusy && !busy) {
            stringBuilder.append("<div class = \"watermark\">" + getString(R.string.study_proof) + "</div>");
        }


        File imageFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = preferences.getString("pdfHeaderText", "");

        if (imageFile.exists()) {
            BitmapDrawable brandLogo = new BitmapDrawable(getResources(),
                    getExternalFilesDir(null) + "/Logo.png");

            Bitmap fpBm, scaledBmp;

            fpBm = brandLogo.getBitmap();

            // logo is shown 50 px high; keep its aspect ratio
            int width = fpBm.getWidth() * 50 / fpBm.getHeight();

            // The bitmap is encoded at four times the displayed size (for example 400 x 200 for a
            // 100 x 50 logo), so the PDF gets a sharper image than the on-page size alone would
            // give.
            scaledBmp = Bitmap.createScaledBitmap(fpBm, width * 4, 200, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaledBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] dr = baos.toByteArray();

            String base64Logo = BaseEncoding.base64().encode(dr);

            stringBuilder.append("<TABLE BORDER=\"0\">");
            stringBuilder.append("<TR><TD>");
            stringBuilder.append("<img src=\"data:image/png;base64," + base64Logo + "\" width=\"" + width + "\" height=\"50\"></TD>");
            stringBuilder.append("<TD><I>" + "<FONT SIZE=3>");

            // Header text keeps its lines separated by "#!" and commas as "*!". An empty header
            // still yields one empty line here because the logo branch does not test for it.
            String[] headerLines = headerText.split("#!");

            for (int i1 = 0; i1 < headerLines.length; i1++) {

                stringBuilder.append(headerLines[i1].replace("*!", ",") + "<BR>");
            }


            stringBuilder.append("</I></TD></TR>");
            stringBuilder.append("</TABLE>");
            stringBuilder.append("<BR><BR>");

        } else {

            if (!headerText.equals("")) {

                String[] lines = headerText.split("#!");

                for (int n1 = 0; n1 < lines.length; n1++) {
                    stringBuilder.append(lines[n1].replace("*!", ",") + "<BR>");
                }

                stringBuilder.append("<BR><BR>");
            }

        }

        stringBuilder.append("<body style='margin:20;'>" + (globals.classList.get(globals.settings.classIndex).name) + ": " + (globals.assignmentList.get(position).title.replace("*!", ",")) + "<BR><BR>");
        stringBuilder.append("<TABLE BORDER = \"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");


        stringBuilder.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");

        stringBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B>" + "<FONT SIZE=3>" + "<FONT COLOR = \"FFFFFF\">" + "<B>&nbsp" + getString(R.string.name) + "&nbsp</B></Th>");
        stringBuilder.append("<Th BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "<FONT SIZE=3>&nbsp" + getString(R.string.lastName) + "&nbsp</B></Th>");

        if (hasNotes) {
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "<FONT SIZE=3>&nbsp" + getString(R.string.notes) + "&nbsp</B></Th>");
        }
        if (hasComment) {
            stringBuilder.append("<Th width=\"18%\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "<FONT SIZE=3>&nbsp" + getString(R.string.score) + "&nbsp</B></Th>");
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "<FONT SIZE=3>&nbsp" + getString(R.string.comments) + "&nbsp</B></Th>");
        } else {
            stringBuilder.append("<Th width=\"18%\" BGCOLOR=\"#0F73C6\" class=\"roundRight\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "<FONT SIZE=3>&nbsp" + getString(R.string.score) + "&nbsp</B></Th>");
        }

        stringBuilder.append("</TR>");

        for (int r1 = 0; r1 < globals.studentList.size(); r1++) {

            String scoreColor, fillAttributes;
            // Rows alternate between two grey fills, starting with the lighter one on the first
            // row.
            if (r1 % 2 == 0) {
                fillAttributes = "BGCOLOR=\"#F5F5F5\"";
            } else {
                fillAttributes = "BGCOLOR=\"#EBEBEB\"";
            }

            stringBuilder.append("<TR " + fillAttributes + "><TD " + fillAttributes + ">" + "<FONT SIZE=3>&nbsp" + globals.studentList.get(r1).firstName + "&nbsp</TD>");
            stringBuilder.append("<TD><FONT SIZE=3>&nbsp" + globals.studentList.get(r1).lastName + "&nbsp</TD>");
            if (hasNotes) {
                stringBuilder.append("<TD><FONT SIZE=3>&nbsp" + globals.studentList.get(r1).notes + "&nbsp</TD>");
            }

            if (globals.settings.useColor) {
                // colour the score by the student's entry for this assignment
                final int row = r1;
                // Score entries are matched on index 0 against the student id, and the first
                // match's index 1 is the score. A student with no entry is coloured as an empty
                // score.
                List<List<String>> find = globals.assignmentList.get(position).scores
                        .stream()
                        .filter(p -> p.get(0).equals(globals.studentList.get(row).id))
                        .collect(Collectors.toList());

                String s1;
                if (find.size() > 0) {
                    s1 = find.get(0).get(1);
                } else {
                    s1 = "";
                }

                GradeCalculator gc = new GradeCalculator();

                int color = gc.getScoreColor(this, s1, (int) globals.assignmentList.get(position).maxPoints);
                // The alpha byte is masked off so the colour prints as six hex digits. For
                // example, 0xFF0F73C6 becomes "#0F73C6".
                scoreColor = String.format("#%06X", (0xFFFFFF & color));
            } else {

                //this is where we specify color
                int color = Color.rgb(0, 0, 0);

                scoreColor = String.format("#%06X", (0xFFFFFF & color));
            }


            // numeric scores are shown out of the assignment's points
            try {
                // Rows in gradeCells and cellBottomTexts are read in studentList order, and their
                // second index is the assignment position.
                Double.parseDouble(gradeCells[r1][position].getText().toString());
                stringBuilder.append("<TD align=\"center\">" + "<FONT SIZE=3 FONT COLOR = \"" + scoreColor + "\">&nbsp" + gradeCells[r1][position].getText().toString() + " / " + (int) globals.assignmentList.get(position).maxPoints + "&nbsp</TD>");
            } catch (NumberFormatException e1) {
                stringBuilder.append("<TD align=\"center\">" + "<FONT SIZE=3 FONT COLOR = \"" + scoreColor + "\">&nbsp" + gradeCells[r1][position].getText().toString() + "&nbsp</TD>");
            }

            if (hasComment) {
                String comment = cellBottomTexts[r1][position].getText().toString().trim();
                // A cell still showing the "add" placeholder has no real comment and is written as
                // a blank cell.
                if (!comment.equals(getString(R.string.add))) {
                    stringBuilder.append("<TD><FONT SIZE=3>&nbsp" + comment.replace("\n", "<BR>") + "&nbsp</TD>");
                } else {
                    stringBuilder.append("<TD><I>" + "<FONT SIZE=3>" + "&nbsp&nbsp</I></TD>");
                }

            }

            stringBuilder.append("</TR>");
        }

        stringBuilder.append("</TABLE>");
        //instating the restricted width with webview in memory only -- student table

        wv.layout(0, 0, 1000, 1400);

        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);

        wv.loadDataWithBaseURL("http://www.gradebook.example", stringBuilder.toString(), "text/html", "utf-8", null);


        wv.setPictureListener(new WebView.PictureListener() {
            boolean rendered = false;

            @Override
            public void onNewPicture(WebView webView, Picture picture) {
                // Pictures can arrive while the page is still loading or empty. Only a fully
                // loaded page with a measured height is scaled or exported.
                if (webView.getProgress() == 100 && webView.getContentHeight() > 0) {
                    // content taller than a page is scaled down once before exporting
                    if (webView.getContentHeight() > 1400 && !rendered) {
                        // Both operands are ints, so the division truncates before the double is
                        // formed. A 2000 px page gives 140000 / 2000 - 1 = 69, an initial scale of
                        // 69 percent, which brings it just under the 1400 px page height. The
                        // extra minus one keeps a rounding margin.
                        double scale = 140000 / webView.getContentHeight() - 1;
                        int s = (int) scale;
                        wv.setInitialScale(s);
                        wv.getSettings().setLoadWithOverviewMode(false);
                        wv.getSettings().setUseWideViewPort(false);
                        wv.invalidate();
                        rendered = true;

                    } else {



                        // The listener is cleared before exporting, so later pictures from the
                        // same WebView cannot start a second export of the same file.
                        wv.setPictureListener(null);

                        PdfExporter.writeWebViewToPdf(TeacherAidePro.this, wv, getExternalFilesDir(null), "/PDF/" + pdfFileName, false, new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String filePath) {

                                // The authority must equal the package name plus ".provider", as
                                // declared for the FileProvider. Otherwise getUriForFile throws.
                                Uri fileUri = FileProvider.getUriForFile(TeacherAidePro.this,
                                        getApplicationContext()
                                                .getPackageName() + ".provider"
                                        , f);

                                //check to see if docs app installed

                                checkDocsAppInstalled();

                                final Intent pdfIntent = new ShareCompat.IntentBuilder(TeacherAidePro.this)
                                        .addStream(fileUri)
                                        .getIntent();

                                // ACTION_VIEW with the file as data replaces whatever action the
                                // share builder set. The grant flags let the viewing app open the
                                // provider URI.
                                pdfIntent.setAction(Intent.ACTION_VIEW);

                                if (useDocsApp) {
                                    // setPackage restricts the intent to that single package.
                                    // startActivity then throws ActivityNotFoundException if it is
                                    // not installed.
                                    pdfIntent.setPackage("com.google.android.apps.docs");
                                }


                                pdfIntent.setData(fileUri);
                                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                                startActivity(pdfIntent);

                            }

                            @Override
                            public void onFailure() {

                            }

                        });

                    }
                }
            }
        });

    }

    public boolean randomVoiceEnabled;
    public boolean speakFirstNameOnly;
    public int screenHeightDp;
    public int cellHeight;
    public MaterialButton semesterButton;
    public int smallTextSize;
    public int attendanceIndex;
    public int classCount;
    public boolean isEditing = false;
    public boolean attendanceTaken;
    public boolean hasTelephony;
    public int attendanceType;
    public int firstRunCount;


    public void loadSettings(){
        
        // Detach the listener from the previous call before attaching a new one. Without this,
        // calling loadSettings again would leave several listeners on the same path, and each
        // change would rebuild the lists and call listenClasses once per listener.
        if(settingsReference!=null&&settingsListener!=null){
            settingsReference.removeEventListener(settingsListener);
        }

        // These values come from local preferences and are read only when loadSettings runs. The
        // database listener below does not refresh them.
        globals.settings.useColor = preferences.getBoolean("useColor", true);
        globals.settings.sortOrder = preferences.getString("sortOptions", "last");
        globals.settings.sortAssignmentOption = preferences.getString("sortAssignmentOption", "date");
        callOneTime = preferences.getBoolean("callOneTime", true);

        showHands = preferences.getBoolean("showHands",true);
        randomVoiceEnabled = preferences.getBoolean("randomVoiceEnabled", true);
        speakFirstNameOnly=preferences.getBoolean("speakFirstNameOnly", false);



        // The path is built from the current user id, so a signed-in user is expected before this
        // call.
        settingsReference = database.getReference("users/"+auth.getUid()+"/settings");

        settingsListener = new ValueEventListener() {
            @Override // Method is called when changes are made to the value
            public void onDataChange(DataSnapshot dataSnapshot) {

                // clear existing list data
                globals.semesterList = new ArrayList<>();



                globals.attendanceCodes = new ArrayList<>();
                globals.gradePoints = new ArrayList<>();

                globals.positiveQuickNotes = new ArrayList<>();
                globals.negativeQuickNotes = new ArrayList<>();

                globals.advisorList = new ArrayList<>();
                // pull values from Firebase into the settings
                if(dataSnapshot.hasChild("showNumbers")) {
                    Object result2 = dataSnapshot.child("showNumbers").getValue();
                    // Boolean.valueOf gives true only for "true" in any letter case. Any other
                    // stored text becomes false.
                    globals.settings.showNumbers = Boolean.valueOf(result2.toString());
                }


                if(dataSnapshot.hasChild("showFirstNameFirst")) {
                    Object result2 = dataSnapshot.child("showFirstNameFirst").getValue();
                    globals.settings.showFirstNameFirst = Boolean.valueOf(result2.toString());
                }
                if(dataSnapshot.hasChild("secondaryData")){
                    Object result2 = dataSnapshot.child("secondaryData").getValue();
                    globals.settings.secondaryData = result2.toString();

                }

                if(dataSnapshot.hasChild("reverseOrder")){
                    Object result2 = dataSnapshot.child("reverseOrder").getValue();
                    globals.settings.reverseOrder = Boolean.valueOf(result2.toString());

                }
                if(dataSnapshot.hasChild("showComments")) {
                    Object result2 = dataSnapshot.child("showComments").getValue();
                    globals.settings.showComments = Boolean.valueOf(result2.toString());
                }

                if(dataSnapshot.hasChild("defaultAttendance")) {
                    Object result2 = dataSnapshot.child("defaultAttendance").getValue();
                    globals.settings.defaultAttendance = result2.toString();
                }

                if(dataSnapshot.hasChild("defaultInactiveAttendance")) {
                    Object result2 = dataSnapshot.child("defaultInactiveAttendance").getValue();
                    globals.settings.defaultInactiveAttendance = result2.toString();
                }

                if(dataSnapshot.hasChild("custom1Title")){
                    Object result2 = dataSnapshot.child("custom1Title").getValue();
                    globals.settings.custom1Title = result2.toString();
                } else{
                    // Keys with an else branch get a default whenever they are missing. Keys
                    // without one, such as showNumbers or sumAttendance1, keep the value left by
                    // an earlier snapshot or by the settings object's initial state.
                    globals.settings.custom1Title = getString(R.string.custom1);
                }
                if(dataSnapshot.hasChild("custom2Title")){
                    Object result2 = dataSnapshot.child("custom2Title").getValue();
                    globals.settings.custom2Title = result2.toString();
                } else{
                    globals.settings.custom2Title = getString(R.string.custom2);
                }

                if(dataSnapshot.hasChild("learnerCharacteristics/IEP/text")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/IEP/text").getValue();
                    globals.settings.iepText= result2.toString();

                } else{
                    globals.settings.iepText= getString(R.string.iep);
                }

                if(dataSnapshot.hasChild("learnerCharacteristics/ELL/text")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/ELL/text").getValue();
                    globals.settings.ellText= result2.toString();

                } else{
                    globals.settings.ellText= getString(R.string.ell);
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/GATE/text")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/GATE/text").getValue();
                    globals.settings.gateText= result2.toString();
                } else{
                    globals.settings.gateText= getString(R.string.gate);
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/XTRA/text")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/XTRA/text").getValue();
                    globals.settings.xtraText= result2.toString();

                } else{
                    globals.settings.xtraText= getString(R.string.extra);
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/IEP/color")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/IEP/color").getValue();
                    globals.settings.iepColor =result2.toString();
                }else{
                    globals.settings.iepColor = "9437FF"; // initial default
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/ELL/color")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/ELL/color").getValue();
                    globals.settings.ellColor = result2.toString();
                }else{
                    globals.settings.ellColor = "FF40FF";
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/GATE/color")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/GATE/color").getValue();
                    globals.settings.gateColor = result2.toString();
                }else{
                    globals.settings.gateColor = "0433FF";
                }
                if(dataSnapshot.hasChild("learnerCharacteristics/XTRA/color")){
                    Object result2 = dataSnapshot.child("learnerCharacteristics/XTRA/color").getValue();
                    globals.settings.xtraColor = result2.toString();
                }else{
                    globals.settings.xtraColor = "941751";
                }

                if(dataSnapshot.hasChild("sumAttendance1")){
                    Object result2 = dataSnapshot.child("sumAttendance1").getValue();
                    globals.settings.sumAttendance1 = result2.toString();

                }
                if(dataSnapshot.hasChild("sumAttendance2")){
                    Object result2 = dataSnapshot.child("sumAttendance2").getValue();
                    globals.settings.sumAttendance2 = result2.toString();
                }
                if(dataSnapshot.hasChild("attendanceLongSymbol")){
                    Object result2 = dataSnapshot.child("attendanceLongSymbol").getValue();
                    globals.settings.attendanceLongSymbol = result2.toString();
                }

                String currentLocale = ""+getResources().getConfiguration().locale;

                // Takes the language part of a locale string, e.g. "en_US" gives "en". The locale
                // string must have at least two characters, or substring throws.
                String languageCode = currentLocale.substring(0,2);
                if(dataSnapshot.hasChild("atRiskAbsent1")){
                    Object result2 = dataSnapshot.child("atRiskAbsent1").getValue();
                    globals.settings.atRiskAbsent1 = result2.toString();
                } else if(languageCode.equals("en")){
                    globals.settings.atRiskAbsent1 = "UA";
                }else{
                    globals.settings.atRiskAbsent1 = "AI";
                }

                if(dataSnapshot.hasChild("atRiskAbsent2")){
                    Object result2 = dataSnapshot.child("atRiskAbsent2").getValue();
                    globals.settings.atRiskAbsent2= result2.toString();
                }
                if(dataSnapshot.hasChild("atRiskTardy1")){
                    Object result2 = dataSnapshot.child("atRiskTardy1").getValue();
                    globals.settings.atRiskTardy1 = result2.toString();
                } else if(languageCode.equals("en")){
                    globals.settings.atRiskTardy1 = "TU";
                }else{
                    globals.settings.atRiskTardy1 = "TI";
                }
                if(dataSnapshot.hasChild("atRiskTardy2")){
                    Object result2 = dataSnapshot.child("atRiskTardy2").getValue();
                    globals.settings.atRiskTardy2= result2.toString();
                }
                if(dataSnapshot.hasChild("atRiskTotalAbsence")){
                    Object result2 = dataSnapshot.child("atRiskTotalAbsence").getValue();
                    // The stored value must print as a plain integer. A value such as "3.0" or ""
                    // makes parseInt throw NumberFormatException inside the callback.
                    globals.settings.atRiskTotalAbsence=Integer.parseInt(result2.toString());
                }
                if(dataSnapshot.hasChild("atRiskTardyEqualityInt")){
                    Object result2 = dataSnapshot.child("atRiskTardyEqualityInt").getValue();
                    globals.settings.atRiskTardyEquality=Integer.parseInt(result2.toString());
                }
                if(dataSnapshot.hasChild("atRiskMissingAssignmentInt")){
                    Object result2 = dataSnapshot.child("atRiskMissingAssignmentInt").getValue();
                    globals.settings.atRiskMissingAssignments=Integer.parseInt(result2.toString());

                }
                if(dataSnapshot.hasChild("atRiskMissingSymbol1")){
                    Object result2 = dataSnapshot.child("atRiskMissingSymbol1").getValue();
                    globals.settings.atRiskMissingSymbol1 = result2.toString();
                }
                if(dataSnapshot.hasChild("atRiskMissingSymbol2")){
                    Object result2 = dataSnapshot.child("atRiskMissingSymbol2").getValue();
                    globals.settings.atRiskMissingSymbol2 = result2.toString();
                }
                if(dataSnapshot.hasChild("atRiskGradePercentInt")){
                    Object result2 = dataSnapshot.child("atRiskGradePercentInt").getValue();
                    globals.settings.atRiskGradePercent=Integer.parseInt(result2.toString());

                }
                if(dataSnapshot.hasChild("atRiskImprovementNoteInt")){
                    Object result2 = dataSnapshot.child("atRiskImprovementNoteInt").getValue();
                    globals.settings.atRiskImprovementNotes=Integer.parseInt(result2.toString());
                }
                // Reset before the key check, so a missing template1 leaves an empty list rather
                // than the previous one.
                globals.settings.deskLayout1 = new ArrayList<>();
                if(dataSnapshot.hasChild("template1")){
                    Object result2 = dataSnapshot.child("template1").getValue();
                    String[] templateEBuilder = result2.toString().split(",");
                    // values after the first come in pairs
                    for(int i=0; i<(templateEBuilder.length-2)/2;++i){
                        List<String> changeValues = new ArrayList<>();
                        changeValues.add(templateEBuilder[2*i+1]);
                        changeValues.add(templateEBuilder[2*i+2]);
                        globals.settings.deskLayout1.add(changeValues);
                    }
                }

                globals.settings.deskLayout2 = new ArrayList<>();
                if(dataSnapshot.hasChild("template2")){
                    Object result2 = dataSnapshot.child("template2").getValue();
                    String[] templateEBuilder = result2.toString().split(",");
                    for(int i=0; i<(templateEBuilder.length-2)/2;++i){
                        List<String> changeValues = new ArrayList<>();
                        changeValues.add(templateEBuilder[2*i+1]);
                        changeValues.add(templateEBuilder[2*i+2]);
                        globals.settings.deskLayout2.add(changeValues);
                    }
                }
                // The seating chart opens the template editor once the templates are loaded
                globals.settings.templatesEnabled = true;

                // grade points beyond the first four are removed from the database
                List<String> toDelete = new ArrayList<>();
                // Children come back in key order. The first four by key are kept, whatever their
                // points, and the rest are removed from the database. That removal changes data
                // under the listened path, so this callback runs again with the trimmed set.
                if(dataSnapshot.hasChild("gradeSettingPoints")){
                    for(DataSnapshot ds: dataSnapshot.child(
                            "gradeSettingPoints").getChildren()
                            ){
                        String pointId = ds.getKey();

                        // points and color are read without a hasChild check, so every grade point
                        // must have both. points must also parse as a double.
                        String points = ds.child("points").getValue().toString();
                        String color = ds.child("color").getValue().toString();

                        Double doublePoints = Double.parseDouble(points);

                        // The size check runs against the list made fresh in this callback, so the
                        // limit of four applies to each snapshot on its own.
                        if(globals.gradePoints.size()<4){
                            GradePoint newPoint = new GradePoint(pointId, doublePoints,
                                    color);
                            globals.gradePoints.add(newPoint);
                        } else{
                            toDelete.add(ds.getKey());
                        }
                    }

                    if(toDelete.size()>0){

                        for(int i=0; i<toDelete.size();++i) {
                            database.getReference("users/" + TeacherAidePro.getFirebaseAuth(TeacherAidePro.this).getUid() + "/settings/" +
                                    "gradeSettingPoints/" + toDelete.get(i)).removeValue();
                        }
                    }
                    // The sort runs after the four are chosen, so the list holds the first four by
                    // key, ordered highest points first.
                    Collections.sort(globals.gradePoints, new Comparator<GradePoint>() {
                        @Override
                        public int compare(GradePoint o1, GradePoint o2) {
                            return Double.compare(o2.points, o1.points);
                        }

                    });
                }

                if(dataSnapshot.hasChild("attendanceSettings")){
                    for(DataSnapshot ds:dataSnapshot.child("attendanceSettings").getChildren()){
                        if(ds.hasChild("symbol")&&ds.hasChild("color")){
                            // Codes missing symbol or color are skipped without being deleted.
                            String key = ds.getKey();
                            String symbol= ds.child("symbol").getValue().toString();
                            // Defaults to the empty string so the code can be built without a
                            // details entry.
                            String details="";
                            // details may be missing; leave it as a blank string
                            if(ds.hasChild("details")) {
                                details = ds.child("details").getValue().toString();
                            }
                            String color = ds.child("color").getValue().toString();
                            // Unlike details and countAsAbsence, creationTime is read without a
                            // check. Every code that has symbol and color must also have
                            // creationTime.
                            Double creationTime = Double.valueOf(ds.child("creationTime").getValue().toString());


                            AttendanceCode newCode = new AttendanceCode(key, symbol, details,color);
                            newCode.creationTime = creationTime;

                            if(ds.hasChild("countAsAbsence")) {
                                newCode.countAsAbsence = Boolean.valueOf(ds.child("countAsAbsence").getValue().toString());
                            }


                            globals.attendanceCodes.add(newCode);

                        }

                    }
                    // Codes are ordered oldest creationTime first, so their display order follows
                    // the order they were made.
                    Collections.sort(globals.attendanceCodes,new Comparator<AttendanceCode>(){
                        @Override
                        public int compare(AttendanceCode a, AttendanceCode b){
                            return Double.compare(a.creationTime, b.creationTime);
                        }
                    });
                }

                if(dataSnapshot.hasChild("quickNotes")){
                    for(DataSnapshot ds:dataSnapshot.child("quickNotes").getChildren()){

                        if(ds.hasChild("note")&&ds.hasChild("type")){

                            String note = ds.child("note").getValue().toString();
                            String type = ds.child("type").getValue().toString();
                            QuickNote newNote =
                                    new QuickNote(ds.getKey(),note,type);

                            // The match is exact and case sensitive. Any other type, including
                            // "p", goes to otherNotes.
                            if(type.equals("P")){
                                globals.positiveQuickNotes.add(newNote);
                            }
                            else{
                                globals.negativeQuickNotes.add(newNote);
                            }
                        }

                    }
                }

                if(dataSnapshot.hasChild("advisors")){

                    for(DataSnapshot ds:dataSnapshot.child("advisors").getChildren()){

                            // name, phone and email are all read unchecked, so each advisor needs
                            // all three.
                            String name = ds.child("name").getValue().toString();
                            String phone = ds.child("phone").getValue().toString();
                            String email = ds.child("email").getValue().toString();

                            Advisor newAdvisor = new
                                    Advisor(ds.getKey(),name);
                            newAdvisor.phone = phone;
                            newAdvisor.email = email;

                            globals.advisorList.add(newAdvisor);
                    }
                }

                if(dataSnapshot.hasChild("semesterList")){

                    for(DataSnapshot ds : dataSnapshot.child("semesterList").getChildren()){
                        String semesterId = ds.getKey();
                        String title = ds.child("title").getValue().toString();

                        Semester newSemester = new Semester(semesterId,title);

                        // creationTime is optional for semesters. Without it, the field keeps
                        // whatever Semester sets by default.
                        if(ds.hasChild("creationTime")) {
                            newSemester.creationTime=
                                    Double.valueOf(ds.child("creationTime").getValue().toString());
                        }

                        globals.semesterList.add(newSemester);
                    }
                }

                // with semesters present, make sure a valid semester is selected before loading its classes
                if(globals.semesterList.size()>0){
                    // The index is reset only when it is out of range. The loop has no break, so
                    // the last semester whose id equals savedSemesterId wins. With no match, the
                    // first semester is used.
                    if(globals.settings.semesterIndex<0||globals.settings.semesterIndex>=globals.semesterList.size()) {
                        globals.settings.semesterIndex = 0;
                        for (int i = 0; i < globals.semesterList.size(); ++i) {
                            // savedSemesterId is compared by equals on the semester id, so the
                            // comparison must not be made the other way round while savedSemesterId
                            // can be null.
                            if (globals.semesterList.get(i).id.equals(savedSemesterId)) {
                                globals.settings.semesterIndex = i;
                            }
                        }
                    }

                    // The saved id is written only the first time, so later semester changes here
                    // do not overwrite it. commit writes synchronously on the calling thread.
                    if(!preferences.contains("savedSemesterId")){
                        prefsEditor.putString("savedSemesterId", globals.semesterList.
                                get(globals.settings.semesterIndex).id);
                        prefsEditor.commit();
                    }
                    semesterButton.setText(globals.semesterList.get(globals.settings.semesterIndex).title);
                    semesterButton.setVisibility(View.VISIBLE);
                    // Runs on every settings change, not just the first load, so class loading is
                    // restarted each time any setting changes.
                    listenClasses();

                } else{
                    // there are no semesters: hide the semester and class buttons and clear the class list
                    semesterButton.setVisibility(View.INVISIBLE);

                    classButton.setVisibility(View.INVISIBLE);
                    // -1 in both indexes marks that no semester or class is selected.
                    globals.classList = new ArrayList<>();
                    globals.settings.semesterIndex = -1;
                    globals.settings.classIndex = -1;
                    // With no semesters there is no class to listen to, so the master list is
                    // loaded directly.
                    loadMasterList();
                }
            }



            // Errors are ignored. The lists and settings keep whatever the last successful
            // snapshot set.
            @Override // Method is executed if the call gets cancelled
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The listener fires once with the current data and then again after every change under
        // this user's settings.
        settingsReference.addValueEventListener(settingsListener);

    }

    public LinearLayout headerRow;
    public LinearLayout[] nameLayouts;
    public TextView[] headerTexts, nameTexts;

    public ImageView[] headerIcons;
    public LinearLayout bottomBar;
    public ImageView avatarView;

    public ImageView assignmentIcon;
    public String languageCode;

    /**
     * i and j are passed unchanged to whichever dialog is chosen. Menu ids 0 and 1 match the cases
     * below.
     */
    public void showAttendanceNoteMenu(View v, final int i, final int j) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        int[] itemIds = {0, 1};
        String[] itemLabels = {getString(2131886514), getString(2131887555)};
        for (int k = 0; k < 2; k++) {
            popupMenu.getMenu().add(0, itemIds[k], 0, itemLabels[k]);
        }

        final PopupMenu.OnMenuItemClickListener onItemMenuClickListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        showCommentDialog(i, j);
                        break;
                    case 1:
                        showAddCommentDialog(i, j);
                        break;
                }

                // Every item reports the click as handled, including unknown ids.
                return true;
            }
        };
        popupMenu.setOnMenuItemClickListener(onItemMenuClickListener);
        popupMenu.show();

    }

    public void loadAssignments() {
        // Detach the listener from the previous query before building a new one. Otherwise
        // switching classes would leave the old class still updating the shared lists.
        if (assignmentQuery != null && assignmentListener != null) {
            assignmentQuery.removeEventListener(assignmentListener);
        }
        // Requires classIndex to point at an existing class; the path is built from that class's
        // id.
        assignmentQuery = database.getReference("users/" + this.auth.getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList").orderByChild("date");
        assignmentListener = new ValueEventListener() {
            public void onCancelled(DatabaseError databaseError) {
            }

            public void onDataChange(DataSnapshot dataSnapshot) {
                GlobalVar globalVar = TeacherAidePro.this.globals;
                GlobalVar.assignmentList = new ArrayList<>();
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot dataSnapshot2 : dataSnapshot.getChildren()) {
                        // Entries without a title are skipped, so the list can be shorter than the
                        // stored children.
                        if (dataSnapshot2.hasChild("title")) {
                            String key = dataSnapshot2.getKey();
                            String title = dataSnapshot2.child("title").getValue().toString();
                            Assignment assignment = new Assignment(key, title);
                            if (dataSnapshot2.hasChild("date")) {
                                // The same seconds-to-milliseconds conversion as attendance dates.
                                assignment.date = Double.valueOf(dataSnapshot2.child("date").getValue().toString()).doubleValue() * 1000.0d;
                            }
                            if (dataSnapshot2.hasChild("details")) {
                                assignment.details = dataSnapshot2.child("details").getValue().toString();
                            }
                            if (dataSnapshot2.hasChild("link")) {
                                assignment.link = dataSnapshot2.child("link").getValue().toString();
                            }
                            if (dataSnapshot2.hasChild("category")) {
                                assignment.category = dataSnapshot2.child("category").getValue().toString();
                            }
                            if (dataSnapshot2.hasChild("maxPoints")) {
                                assignment.maxPoints = Double.valueOf(dataSnapshot2.child("maxPoints").getValue().toString()).doubleValue();
                            }
                            if (dataSnapshot2.hasChild("classroomId")) {
                                assignment.classroomId = dataSnapshot2.child("classroomId").getValue().toString();
                            }
                            if (dataSnapshot2.hasChild("classroomByApp")) {
                                assignment.classroomByApp = Boolean.valueOf(dataSnapshot2.child("classroomByApp").getValue().toString()).booleanValue();
                            }
                            if (dataSnapshot2.hasChild("data")) {
                                for (DataSnapshot dataSnapshot3 : dataSnapshot2.child("data").getChildren()) {
                                    String key2 = dataSnapshot3.getKey();
                                    String value = dataSnapshot3.getValue().toString();
                                    List<String> entry = new ArrayList<>();
                                    entry.add(key2);
                                    entry.add(value);
                                    assignment.scores.add(entry);
                                }
                            }
                            if (dataSnapshot2.hasChild("comments")) {
                                for (DataSnapshot dataSnapshot4 : dataSnapshot2.child("comments").getChildren()) {
                                    String key3 = dataSnapshot4.getKey();
                                    String value2 = dataSnapshot4.getValue().toString();
                                    List<String> entry2 = new ArrayList<>();
                                    entry2.add(key3);
                                    entry2.add(value2);
                                    assignment.comments.add(entry2);
                                }
                            }
                            GlobalVar globalVar2 = TeacherAidePro.this.globals;
                            GlobalVar.assignmentList.add(assignment);
                        }
                    }
                }
                GlobalVar globalVar3 = TeacherAidePro.this.globals;
                // Category sort is a stable sort, so assignments in the same category keep the
                // date order from the query.
                if (GlobalVar.settings.sortAssignmentOption.equals("category")) {
                    GlobalVar globalVar4 = TeacherAidePro.this.globals;
                    Collections.sort(GlobalVar.assignmentList, new Comparator<Assignment>() {
                        public int compare(Assignment assignment, Assignment assignment2) {
                            return assignment.category.compareTo(assignment2.category);
                        }
                    });
                }
                GradeCalculator gradeCalculator = new GradeCalculator();
                // Averages are computed only after the assignment list is complete and sorted.
                // calculateAverage takes the student's position, so students are sorted
                // afterwards, not before.
                for (int i = 0; i < GlobalVar.studentList.size(); i++) {
                    GlobalVar globalVar5 = TeacherAidePro.this.globals;
                    GlobalVar.studentList.get(i).grade = gradeCalculator.computeItemPercent(i);
                }
                TeacherAidePro.this.sortStudents();
                TeacherAidePro.this.loadStudentNotes();
            }
        };
        if (this.assignmentQuery != null) {
            this.assignmentQuery.removeEventListener(this.assignmentListener);
        }
        this.assignmentQuery.addValueEventListener(this.assignmentListener);
    }


    public void exportAttendancePdf(final int i) {
        // The class name becomes part of the file name. "*!" is turned back into a comma, and
        // characters that file systems reject (\ / ? : " * > < |) are stripped.
        String className = GlobalVar.classList.get(GlobalVar.settings.classIndex).name.replace("*!", ",").replaceAll("[\\\\/?:\"*><|]", "");
        ClassroomData classroomData = new ClassroomData();
        final String str = className + "_" + classroomData.getMonthText(this, GlobalVar.attendanceList.get(i).date.longValue()) + " " + classroomData.getDayOfMonthText(this, GlobalVar.attendanceList.get(i).date.longValue()) + ", " + classroomData.getYearText(this, GlobalVar.attendanceList.get(i).date.longValue()) + "_" + classroomData.getDayOfWeekText(this, GlobalVar.attendanceList.get(i).date.longValue()) + "_Attendance_Report.pdf";
        WebView webView = new WebView(this);
        // The WebView is never attached to a window, so it is given a fixed 1000x1400 size here.
        // 1400 is the page height the listener checks against.
        webView.layout(0, 0, 1000, 1400);
        final WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.loadDataWithBaseURL((String) null, buildReportHtml(GlobalVar.settings.classIndex, i), "text/html", "utf-8", (String) null);
        final WebView webView2 = webView;
        webView2.setPictureListener(new WebView.PictureListener() {
            public boolean scaled = false;

            public void onNewPicture(WebView view, Picture picture) {
                // The listener fires on every repaint. Nothing happens until loading reaches 100
                // and the content has a real height.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Export once the content fits one 1400-pixel page, or once the one zoom-out
                    // below has been applied. The scaled flag stops a second zoom-out if the
                    // content still measures taller.
                    if (view.getContentHeight() <= 1400 || this.scaled) {
                        // Detach first, so later repaints cannot start a second export of the same
                        // file.
                        view.setPictureListener((WebView.PictureListener) null);
                        final File file = new File(getExternalFilesDir(null) + "/PDF/" + str);
                        // Any earlier report with the same name is removed so the export writes a
                        // fresh file.
                        if (file.exists()) {
                            file.delete();
                        }
                        PdfExporter.writeWebViewToPdf(TeacherAidePro.this, webView2, getExternalFilesDir(null), "/PDF/" + str, false, new PdfExporter.PdfExportCallback() {
                            public void onSuccess(String path) {
                                // The authority is the package name plus ".provider"; it has to
                                // match the declared FileProvider or this call throws.
                                Uri uri = FileProvider.getUriForFile(TeacherAidePro.this, TeacherAidePro.this.getApplicationContext().getPackageName() + ".provider", file);
                                TeacherAidePro.this.checkDocsAppInstalled();
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setDataAndType(uri, "application/pdf");
                                if (useDocsApp) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                // Flag 1 grants the viewing app read access to the content URI;
                                // without it the PDF cannot be opened.
                                intent.setFlags(1);
                                PdfExporter.viewPdf(TeacherAidePro.this, intent);
                            }

                            public void onFailure() {
                            }
                        });
                        return;
                    }
                    // Content is taller than one page: zoom out once so it fits, then wait for the next picture
                    webView2.setInitialScale((1400 * 100) / view.getContentHeight() - 1);
                    // Overview mode and the wide viewport are turned off so the explicit initial
                    // scale sets the zoom, not the overview fit. The next picture callback then
                    // sees scaled set and exports.
                    settings.setLoadWithOverviewMode(false);
                    settings.setUseWideViewPort(false);
                    webView2.invalidate();
                    this.scaled = true;
                }
            }
        });
    }

    public void loadAttendance() {
        if (attendanceQuery != null && attendanceListener != null) {
            attendanceQuery.removeEventListener(attendanceListener);
        }
        attendanceQuery = database.getReference("users/" + this.auth.getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/attendanceList").orderByChild("date");
        attendanceListener = new ValueEventListener() {
            public void onCancelled(DatabaseError databaseError) {
            }

            public void onDataChange(DataSnapshot dataSnapshot) {
                GlobalVar globalVar = TeacherAidePro.this.globals;
                // The list is rebuilt from scratch on every change, so removed entries disappear
                // without a separate delete path.
                GlobalVar.attendanceList = new ArrayList<>();
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot dataSnapshot2 : dataSnapshot.getChildren()) {
                        // Entries without a date are skipped entirely.
                        if (dataSnapshot2.hasChild("date")) {
                            String key = dataSnapshot2.getKey();
                            // Dates are stored in seconds and kept in milliseconds, e.g.
                            // 1500000000 becomes 1500000000000.0.
                            double doubleValue = Double.valueOf(dataSnapshot2.child("date").getValue().toString()).doubleValue() * 1000.0d;
                            AttendanceRecord attendanceRecord = new AttendanceRecord(key, doubleValue);
                            if (dataSnapshot2.hasChild("notes")) {
                                attendanceRecord.notes = dataSnapshot2.child("notes").getValue().toString();
                            }
                            if (dataSnapshot2.hasChild("data")) {
                                for (DataSnapshot dataSnapshot3 : dataSnapshot2.child("data").getChildren()) {
                                    String key2 = dataSnapshot3.getKey();
                                    String value = dataSnapshot3.getValue().toString();
                                    List<String> entry = new ArrayList<>();
                                    entry.add(key2);
                                    entry.add(value);
                                    attendanceRecord.data.add(entry);
                                }
                            }
                            if (dataSnapshot2.hasChild("comments")) {
                                for (DataSnapshot dataSnapshot4 : dataSnapshot2.child("comments").getChildren()) {
                                    String key3 = dataSnapshot4.getKey();
                                    String value2 = dataSnapshot4.getValue().toString();
                                    List<String> entry2 = new ArrayList<>();
                                    entry2.add(key3);
                                    entry2.add(value2);
                                    attendanceRecord.comments.add(entry2);
                                }
                            }
                            GlobalVar globalVar2 = TeacherAidePro.this.globals;
                            GlobalVar.attendanceList.add(attendanceRecord);
                        }
                    }
                }
                // In assignment mode, loadRandomCalled runs when there is no class selection, or
                // when the selection belongs to a different class than the current one. Otherwise
                // only the check icons are refreshed.
                if (TeacherAidePro.this.callOneTime) {
                    GlobalVar globalVar3 = TeacherAidePro.this.globals;
                    if (GlobalVar.randomCallList == null) {
                        TeacherAidePro.this.loadRandomCalled(false);
                    } else {
                        globalVar3 = TeacherAidePro.this.globals;
                        if (!GlobalVar.randomCallList.classId.equals(GlobalVar.classList.get(GlobalVar.settings.classIndex).id)) {
                            TeacherAidePro.this.loadRandomCalled(false);
                        } else {
                            TeacherAidePro.this.updateCheckIcons();
                        }
                    }
                } else {
                    TeacherAidePro.this.updateCheckIcons();
                }
                // Assignments load only after attendance has arrived. The chain continues
                // assignments, then student sorting, then notes, so every attendance change
                // reloads everything after it.
                TeacherAidePro.this.loadAssignments();
            }
        };
        if (this.attendanceQuery != null) {
            this.attendanceQuery.removeEventListener(this.attendanceListener);
        }
        this.attendanceQuery.addValueEventListener(this.attendanceListener);
    }

    public void showFillGradesDialog(final int i) {
        int size = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size();
        // The layout is: 3 fixed rows, one row per custom grade, then 3 status rows. With 2 custom
        // grades there are 8 entries: 3 and 4 are the custom labels, 5 is MISSING, 6 is ABSENT and
        // 7 is EXEMPT.
        String[] labels = new String[(size + 6)];
        final String[] values = new String[(size + 6)];
        labels[0] = getString(2131886395);
        labels[1] = getString(2131886834);
        labels[2] = getString(2131887567);
        values[0] = "";
        // Max points is cast to int, so 9.5 is offered as "9".
        values[1] = "" + ((int) GlobalVar.assignmentList.get(i).maxPoints);
        values[2] = "0";
        for (int i2 = 0; i2 < size; i2++) {
            labels[i2 + 3] = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i2).label;
            // A custom grade's stored value is its own label.
            values[i2 + 3] = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i2).label;
        }
        labels[size + 3] = getString(2131886872);
        labels[size + 4] = getString(2131886085);
        labels[size + 5] = getString(2131886565);
        values[size + 3] = "MISSING";
        values[size + 4] = "ABSENT";
        values[size + 5] = "EXEMPT";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle((CharSequence) getString(2131886229));
        builder.setItems((CharSequence[]) labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Row 0 opens the full editor instead of bulk-filling.
                if (which == 0) {
                    TeacherAidePro.this.editAssignmentData(i);
                    return;
                }
                DatabaseReference reference = TeacherAidePro.this.database.getReference("users/" + TeacherAidePro.getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/" + GlobalVar.assignmentList.get(i).id + "/data");
                Map<String, Object> map = new HashMap<>();
                // Only empty cells get the chosen value
                for (int i2 = 0; i2 < GlobalVar.studentList.size(); i2++) {
                    // gradeCells is indexed [student][assignment], so it needs a row for every
                    // student and column i for this assignment.
                    if (gradeCells[i2][i].getText().toString().equals("")) {
                        map.put(GlobalVar.studentList.get(i2).id, values[which]);
                    }
                }
                // updateChildren writes only the keys in the map, so students who already had a
                // value keep it. If every cell was filled, the map is empty and nothing changes.
                reference.updateChildren(map);
            }
        });
        builder.show();
    }

    public void loadStudentNotes() {
        this.studentNotesReference = this.database.getReference("users/" + this.auth.getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/studentNotes");
        this.studentNotesListener = new ValueEventListener() {
            public void onCancelled(DatabaseError databaseError) {
            }

            public void onDataChange(DataSnapshot dataSnapshot) {
                GlobalVar globalVar = TeacherAidePro.this.globals;
                GlobalVar.studentNotesList = new ArrayList<>();
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot dataSnapshot2 : dataSnapshot.getChildren()) {
                        StudentNotes studentNotes = new StudentNotes(dataSnapshot2.getKey());
                        for (DataSnapshot dataSnapshot3 : dataSnapshot2.getChildren()) {
                            if (dataSnapshot3.hasChild("note")) {
                                String key = dataSnapshot3.getKey();
                                // A note is kept only if it has date, note and type. Incomplete
                                // entries are dropped silently.
                                if (dataSnapshot3.hasChild("date") && dataSnapshot3.hasChild("note") && dataSnapshot3.hasChild("type")) {
                                    List<String> entry = new ArrayList<>();
                                    Object value = dataSnapshot3.child("date").getValue();
                                    Object value2 = dataSnapshot3.child("note").getValue();
                                    Object value3 = dataSnapshot3.child("type").getValue();
                                    entry.add(key);
                                    entry.add(value.toString());
                                    entry.add(value2.toString());
                                    if (value3 != null) {
                                        entry.add(value3.toString());
                                    } else {
                                        entry.add("");
                                    }
                                    studentNotes.notes.add(entry);
                                }
                            }
                        }
                        // Notes are ordered by the numeric value of the date field.
                        studentNotes.notes.sort(Comparator.comparingDouble(note -> Double.parseDouble(note.get(1))));
                        GlobalVar globalVar2 = TeacherAidePro.this.globals;
                        GlobalVar.studentNotesList.add(studentNotes);
                    }
                }
                // First-run checks come last, after notes are in place, since this is the final
                // step of the loading chain.
                TeacherAidePro.this.refreshStudentNotes();
                TeacherAidePro.this.checkFirstRun();
            }
        };
        if (this.studentNotesReference != null) {
            this.studentNotesReference.removeEventListener(this.studentNotesListener);
        }
        this.studentNotesReference.addValueEventListener(this.studentNotesListener);
    }

    // The notes are the last step of the loading chain: the class data is complete, so the
    // screens may use it and the grid is redrawn.
    public void refreshStudentNotes() {
        GlobalVar.settings.dataLoaded = true;
        refreshAll();
    }

    // Local preferences that other screens set: vibration on touch and a chosen decimal separator
    public void loadData() {
        vibrationEnabled = preferences.getBoolean("vibrateTouch", false);
        decimalSeparator = preferences.getString("dseparator", decimalSeparator);
    }


    public void calendarOptionsPopup(View view) {
        boolean calendarInstalled;
        // Starts true and is cleared only if the lookup throws.
        boolean plannerInstalled = true;
        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classcalendar", 0);
            calendarInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            calendarInstalled = false;
        }
        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classplanner2", 0);
        } catch (PackageManager.NameNotFoundException e2) {
            plannerInstalled = false;
        }
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenu().add(0, 0, 0, getString(2131886324));
        // The label depends on whether either app is installed. Opening the app depends on the
        // planner alone, so with only the calendar installed the click still goes to the store.
        if (!plannerInstalled && !calendarInstalled) {
            popupMenu.getMenu().add(0, 2, 0, getString(2131887477));
        } else {
            popupMenu.getMenu().add(0, 2, 0, getString(2131886330));
        }
        final boolean openPlanner = plannerInstalled;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == 0) {
                    Intent intent = new Intent(TeacherAidePro.this, ClassNotes.class);
                    intent.putExtra("deviceType", TeacherAidePro.this.deviceType);
                    intent.putExtra("scale", TeacherAidePro.this.scale);
                    intent.putExtra("market", TeacherAidePro.this.market);
                    TeacherAidePro.this.startActivity(intent);
                }
                if (menuItem.getItemId() == 2) {
                    if (openPlanner) {
                        Intent launchIntentForPackage = TeacherAidePro.this.getPackageManager().getLaunchIntentForPackage("com.apps.ips.classplanner2");
                        if (launchIntentForPackage != null) {
                            launchIntentForPackage.addFlags(4194304);
                            TeacherAidePro.this.startActivity(launchIntentForPackage);
                        }
                    } else {
                        String str = TeacherAidePro.this.market;
                        // If the market is neither recognised value, the VIEW intent is sent with
                        // an empty URI.
                        Uri uri = Uri.parse("");
                        if (str.equals("Amazon")) {
                            uri = Uri.parse("amzn://apps/android?p=com.apps.ips.classplanner2");
                        } else if (str.equals("Google")) {
                            uri = Uri.parse("market://details?id=com.apps.ips.classplanner2");
                        }
                        TeacherAidePro.this.startActivity(new Intent("android.intent.action.VIEW", uri));
                    }
                }
                return true;
            }
        });
        popupMenu.show();
    }


    public void refreshLayout() {
        // buildGrid runs first in both modes; the later steps fill the views it creates.
        buildGrid();
        if (this.attendanceMode) {
            refreshStudentRows();
            rebuildGrid();
            updateDateHeaders();
            updateGradeCells2();
            updateTermCounts();
            // attendanceSaved is a one-shot request: scroll once, then clear it so later redraws
            // keep the user's position.
            if (this.attendanceSaved) {
                scrollToCurrent();
                this.attendanceSaved = false;
                return;
            }
            return;
        }
        // A classIndex below zero means no class is selected. The check comes first so the list is
        // never read at -1.
        if (GlobalVar.settings.classIndex < 0 || !GlobalVar.classList.get(GlobalVar.settings.classIndex).categoryEnabled) {
            this.classPanel.setVisibility(View.INVISIBLE);
        } else {
            this.classPanel.setVisibility(View.VISIBLE);
        }
        refreshStudentRows();
        rebuildGrid();
        updateAssignmentHeaders();
        displayAssignments();
        updateRowTotals();
        if (this.attendanceSaved) {
            scrollToCurrent();
            this.attendanceSaved = false;
        }
    }


    public void openStudentList() {
        vibrate();
        // The short delay lets the vibration start before the new screen opens.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(TeacherAidePro.this, ManageStudentList.class);
                intent.putExtra("deviceType", TeacherAidePro.this.deviceType);
                intent.putExtra("market", TeacherAidePro.this.market);
                TeacherAidePro.this.startActivity(intent);
            }
        }, 50);
    }

    public void openSettings() {
        Intent intent = new Intent(TeacherAidePro.this, Settings2.class);
        intent.putExtra("scale", scale);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("market", market);
        startActivity(intent);
    }

    public void openAnecdotalRecords() {
        Intent intent = new Intent(TeacherAidePro.this, ClassNotes.class);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("scale", scale);
        intent.putExtra("market", market);
        startActivity(intent);
    }

    // The Classroom screen needs a selected Google account; without one the Google services
    // settings open so the user can sign in first.
    public void loadProFeatures() {
        Intent intent = new Intent(TeacherAidePro.this, classroomCredential.getSelectedAccountName() != null
                ? ManageClassroom.class : SettingsGoogleServices.class);
        intent.putExtra("scale", scale);
        intent.putExtra("deviceType", deviceType);
        startActivity(intent);
    }

    // The photo frame's menu leads to the student's editor, where the photo is taken or chosen.
    public void showStudentPhotoMenu(View anchor, final int index) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(0, 0, 0, getString(R.string.Take_A_Picture));
        popup.setOnMenuItemClickListener(item -> {
            Intent intent = new Intent(TeacherAidePro.this, EditStudent.class);
            intent.putExtra("scale", scale);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("newStudent", false);
            intent.putExtra("sKey", GlobalVar.studentList.get(index).id);
            startActivity(intent);
            return true;
        });
        popup.show();
    }

    /**
     * Rows are filled in attendance mode from attendanceList and otherwise from assignmentList.
     * cellLayouts[student] must hold at least that many cells.
     */
    public void rebuildGrid() {
        int size;
        // Cell and row views are reused. A view with a parent cannot be added again, so every
        // container is emptied before re-adding.
        this.footerLayout2.removeAllViews();
        if (this.attendanceMode) {
            size = GlobalVar.attendanceList.size();
        } else {
            size = GlobalVar.assignmentList.size();
        }
        for (int i = 0; i < GlobalVar.studentList.size(); i++) {
            this.columnLayouts[i].removeAllViews();
            this.columnLayouts[i].setPadding(0, 0, 0, 0);
            // With reverseOrder the last column is added first, so the newest entries show at the
            // left.
            if (GlobalVar.settings.reverseOrder) {
                for (int i2 = size - 1; i2 > -1; i2--) {
                    this.columnLayouts[i].addView(this.cellLayouts[i][i2]);
                }
            } else {
                for (int i3 = 0; i3 < size; i3++) {
                    this.columnLayouts[i].addView(this.cellLayouts[i][i3]);
                }
            }
            this.footerLayout2.addView(this.columnLayouts[i]);
        }
    }

    public LinearLayout editRow;
    public boolean menuReady;
    public boolean viewsReady;
    public String statusMessage;



    public void showAttendanceDialog2(int code)
    {
        attendanceType = code;
        // Attendance counts as taken once any student of this date has a code.
        attendanceTaken = globals.attendanceList.get(code).data.stream().anyMatch(entry -> !entry.get(1).equals(""));

        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);

        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(3*padding, (int) (4*padding), padding, (int) (3*padding));


        TextView dialogLabel = new TextView(this);
        dialogLabel.setText(getString(R.string.msgsTitle).toUpperCase());
        dialogLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);


        EditText input = new EditText(this);
        input.setHeight((int) (80*scale));
        input.setPadding(padding, padding, padding, padding);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        input.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
        // The key is checked first so that a first-time user gets an empty field.
        if (preferences.contains("autoAttendanceCustomMessage"))
        {
            input.setText(preferences.getString("autoAttendanceCustomMessage", ""));

        }


        TextView waypointsTitle = new TextView(this);
        waypointsTitle.setText(getString(R.string.select));
        waypointsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        LinearLayout options = new LinearLayout(this);
        options.setOrientation(LinearLayout.HORIZONTAL);
        options.setPadding(6*padding,0, padding, 0);

        CheckBox usePSONCheck = new CheckBox(this);
        usePSONCheck.setText(getString(R.string.phone));
        usePSONCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        CheckBox useClassroomCheck = new CheckBox(this);
        useClassroomCheck.setText(getString(R.string.classroom));
        useClassroomCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // Phone option only when telephony is available
        if (hasTelephony) options.addView(usePSONCheck);
        options.addView(useClassroomCheck);

        dialogLayout.addView(dialogLabel);
        dialogLayout.addView(input);
        dialogLayout.addView(waypointsTitle);
        dialogLayout.addView(options);

        TextView noSendMessage = new TextView(this);
        noSendMessage.setTextSize(12);

        noSendMessage.setPadding(6*padding, 0,4 * padding, (int) (3 * padding));

        CheckBox openClassroomCheck = new CheckBox(this);
        openClassroomCheck.setPadding(padding, (int) (3*padding), padding, 2*padding);
        openClassroomCheck.setText(getString(R.string.open_google_classroom_and_send_attendance));
        openClassroomCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        TextView seeSettingsText = new TextView(this);
        seeSettingsText.setTextSize(12);
        seeSettingsText.setText(getString(R.string.to_automatically_turn_this_on_and_off_go_to_settings_enter_your_google_account_and_check_or_uncheck));
        seeSettingsText.setPadding(8*padding, 0,4 * padding, (int) (3 * padding));


        dialogLayout.addView(noSendMessage);
        dialogLayout.addView(openClassroomCheck);
        dialogLayout.addView(seeSettingsText);


        // Dynamically populate marked codes
        String totalString = getString(R.string.invalidAttendance)+" ";

        selectedStudentNames = new ArrayList<String>();
        int count = 0;
        // Collects the marked attendance codes. With marked codes A and T, the message reads
        // "<invalidAttendance> A, T". The comma goes only before the second and later codes.
        for (int i=0; i<globals.attendanceCodes.size(); i++)
        {
            if (globals.attendanceCodes.get(i).countAsAbsence)
            {
                // for attendance record string
                selectedStudentNames.add(globals.attendanceCodes.get(i).code);

                // for dialog
                if (count>0) totalString+=", ";
                totalString+=globals.attendanceCodes.get(i).code;

                count++;

            }
        }


        if (attendanceTaken)
        {
            noSendMessage.setVisibility(View.GONE);
        }
        else
        {
            noSendMessage.setText(getString(R.string.you_need_to_take_attendance_to_use_this_feature));
            noSendMessage.setTextColor(ContextCompat.getColor(this, R.color.attendance));

            // Sending to Classroom is blocked until attendance is taken. The phone and
            // open-Classroom options are not blocked here.
            useClassroomCheck.setEnabled(false);
        }



        alertDialog.setMessage(totalString);

        alertDialog.setView(dialogLayout);

        // Not cancelable, so the dialog closes only through one of the three buttons, and each of
        // them saves the typed message.
        alertDialog.setCancelable(false);



        // Alert Dialog Sending Part
        alertDialog.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Update custom message field
                prefsEditor.putString("autoAttendanceCustomMessage", input.getText().toString());
                prefsEditor.commit();

                // These three flags carry the chosen send targets to AttendanceSendTask. They are
                // cleared first so a previous dialog's choice never carries over.
                classesLoaded = false;
                attendanceLoaded = false;
                dialogShown = false;

                attendanceMode2 = "attendance";
                attendanceCode = code;


                // When telephony is absent, the phone box is never added to the layout and stays
                // unchecked, so this flag stays false.
                if (usePSONCheck.isChecked()) classesLoaded = true;
                if (useClassroomCheck.isChecked())
                {
                    attendanceLoaded = true;
                }

                if (openClassroomCheck.isChecked()) dialogShown = true;
                new AttendanceSendTask().execute("hi",null, null);

            }
        });

        // Alert Dialog Cancel Part
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Update custom message field
                prefsEditor.putString("autoAttendanceCustomMessage", input.getText().toString());
                prefsEditor.commit();
            }
        });


        // Settings Button
        alertDialog.setNeutralButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                // Update custom message field
                prefsEditor.putString("autoAttendanceCustomMessage", input.getText().toString());
                prefsEditor.commit();

                // Open Google services settings
                Intent intent = new Intent(TeacherAidePro.this, com.apps.ips.teacheraidepro4.SettingsGoogleServices.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);

            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();


    }



    public void refreshStudentRows()
    {
        contentLayout.removeAllViews();

        int rows;
        if (attendanceMode) rows = globals.attendanceList.size();
        else rows = globals.assignmentList.size();


        // Reverse if necessary
        if (globals.settings.reverseOrder)
        {
            // columnHeaders must hold at least as many rows as the active list. Reversed order adds
            // the last row first.
            for (int i=rows-1; i>-1; i--)
                contentLayout.addView(columnHeaders[i]);
        }

        // Add rows from top to bottom
        else
        {
            for (int i = 0; i < rows; i++)
                contentLayout.addView(columnHeaders[i]);
        }
    }


    public void checkFirstRun()
    {
        // A stored count below textSize means this version's first-run step has not happened yet.
        // Writing textSize back stops it from running again.
        if (firstRunCount < textSize)
        {

            // Existing user, show what's new
            if (firstRunCount > 0)
            {
                Intent intent = new Intent(this, WhatsNew.class);
                intent.putExtra("firstRunNumber", firstRunCount);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("scale", scale);
                intent.putExtra("market", market);

                // The count is committed before WhatsNew starts, so it shows at most once.
                firstRunCount = textSize;
                prefsEditor.putInt("firstRunDialog", firstRunCount);
                prefsEditor.commit();

                startActivity(intent);
            }

            // New user, load defaults first
            else
            {
                firstRunCount = textSize;
                prefsEditor.putInt("firstRunDialog", firstRunCount);
                prefsEditor.commit();

                // Load default attendance symbols if needed
                if (globals.attendanceCodes.isEmpty()) loadAttendanceSymbols();

                // Default Grade Points if needed
                if (globals.gradePoints.isEmpty()) saveDefaultGradePoints();

                // Default Quick Notes if needed
                if(globals.positiveQuickNotes.isEmpty() && globals.negativeQuickNotes.isEmpty()) createDefaultQuickNotes();

                // Default Term if needed
                if (globals.classList.size() == 0) createDefaultSemester();


                // Info Dialog 2 for first run
                showInfoDialog2();
            }
        }
    }
    public void requestAppReview()
    {
        TeacherAidePro self = this;

        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> reviewTask = manager.requestReviewFlow();
        reviewTask.addOnCompleteListener(task ->
        {
            if (task.isSuccessful())
            {
                // The prompt time is recorded only when the review request succeeds, before the
                // flow launches.
                prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
                prefsEditor.commit();

                // Launch dialog
                ReviewInfo reviewInfo = task.getResult();
                // The review flow needs the activity, which is why the outer instance is kept in
                // self.
                Task<Void> flow = manager.launchReviewFlow(self, reviewInfo);
                flow.addOnCompleteListener(task2 ->
                {
                    // Nothing to do once the review flow finishes
                });
            }
        });
    }


    public void showOptionsPopup(View v, EditText target)
    {
        PopupMenu popup = new PopupMenu(this, v);

        // The array is used only for its length. Each menu item id is the note's index, which the
        // click handler maps back.
        String[] items = new String[globals.negativeQuickNotes.size()];

        for (int i=0; i<items.length; i++)
        {
            popup.getMenu().add(0, i, 0, globals.negativeQuickNotes.get(i).text);
        }


        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {

                // Depends on optionNotes not changing between show and click, or the id points at
                // a different note.
                target.setText(globals.negativeQuickNotes.get(item.getItemId()).text);
                return true;
            }
        });



        popup.show();

    }
    public void pickRandomStudent()
    {
        // Create Random Number Generator
        Random randGen = new Random();

        // Create list of remaining students
        List<List<String>> remainingStudents = new ArrayList<List<String>>();


        int studentCount = 0;


        // Filter Students with codes that have been marked, or already called
        if (globals.attendanceList.size()>0)
        {

            // Find last attendance record
            int index = globals.attendanceList.size()-1;

            for (int i=0; i<globals.studentList.size(); i++)
            {
                if (globals.studentList.get(i).status.equals("active"))
                {
                    final int studentIndex = i;

                    // Check if student has an attendance code yet
                    String studentCode = "";
                    // Each entry is [studentId, code]. A student without an entry keeps the empty
                    // code, which never matches a marked code.
                    List<List<String>> rows = globals.attendanceList.get(index).data.stream().
                            filter(s -> s.get(0).equals(globals.studentList.get(studentIndex).id)).collect(Collectors.toList());

                    if (rows.size() > 0)
                    {
                        studentCode = rows.get(0).get(1);
                    }


                    // Check if student has code that is marked
                    boolean markedStudent = false;
                    // Students whose latest code is marked are excluded entirely. They are not
                    // counted in studentCount either.
                    for (int j=0; j<globals.attendanceCodes.size(); j++)
                    {
                        if (globals.attendanceCodes.get(j).countAsAbsence  && studentCode.equals(globals.attendanceCodes.get(j).code))
                        {
                            markedStudent = true;
                        }
                    }


                    // If not a marked attendance code, add
                    if (!markedStudent)
                    {
                        // studentCount counts every eligible student, called or not.
                        // remainingStudents leaves out already-called students, but only in
                        // assignment mode.
                        studentCount++;

                        // If student has not been called
                        // Create an ArrayList of [StudentId, FirstName, Nickname, LastName, Language]
                        if (!callOneTime || !globals.randomCallList.calledIds.contains(globals.studentList.get(i).id))
                        {
                            // Field order is relied on below: 0 id, 1 first name, 2 nickname, 3
                            // last name, 4 language flag.
                            List<String> studentId = new ArrayList<String>();
                            studentId.add(globals.studentList.get(i).id);
                            studentId.add(globals.studentList.get(i).firstName);
                            studentId.add(globals.studentList.get(i).nickname);
                            studentId.add(globals.studentList.get(i).lastName);
                            studentId.add(""+globals.studentList.get(i).pronunciation);

                            remainingStudents.add(studentId);
                        }
                    }
                }
            }
        }

        // No attendance exists, so just counts active students
        else
        {
            for (int i=0; i<globals.studentList.size(); i++)
            {
                if (globals.studentList.get(i).status.equals("active"))
                {
                    studentCount++;

                    // If student has not been called
                    if (!callOneTime || !globals.randomCallList.calledIds.contains(globals.studentList.get(i).id))
                    {
                        // Create an ArrayList of [StudentId, FirstName, Nickname, LastName, Language]
                        List<String> studentId = new ArrayList<String>();
                        studentId.add(globals.studentList.get(i).id);
                        studentId.add(globals.studentList.get(i).firstName);
                        studentId.add(globals.studentList.get(i).nickname);
                        studentId.add(globals.studentList.get(i).lastName);
                        studentId.add(""+globals.studentList.get(i).pronunciation);

                        remainingStudents.add(studentId);
                    }
                }
            }
        }



        // If students left, pick random
        if (remainingStudents.size() > 0)
        {
            // Generate a random index on remainingStudents
            int randNum = randGen.nextInt(remainingStudents.size());


            if (callOneTime)
            {

                // Add StudentId to set, indicating already been called on
                globals.randomCallList.calledIds.add(remainingStudents.get(randNum).get(0));

                // Record called student in database
                database.getReference("users/" + auth.getUid() + "/randomCalled/" +
                        globals.classList.get(globals.settings.classIndex).id + "/" + remainingStudents.get(randNum).get(0)).
                        setValue("c");
            }

            // Speak the name if enabled
            if (randomVoiceEnabled && tts != null)
            {
                // Spanish when language flag is 1, else default locale
                if (!remainingStudents.get(randNum).get(4).equals("1")) tts.setLanguage(Locale.getDefault());
                else tts.setLanguage(new Locale("es", "MX"));

                // When speakFirstNameOnly is set, only the given name is spoken. Otherwise the last name is
                // added. The nickname is preferred over the first name when it is not empty.
                if (speakFirstNameOnly)
                {
                    if (!remainingStudents.get(randNum).get(2).equals(""))
                    {
                        // QUEUE_ADD lets a new name wait for speech already in progress instead of
                        // cutting it off.
                        tts.speak(remainingStudents.get(randNum).get(2), TextToSpeech.QUEUE_ADD, null);
                    }
                    else
                    {
                        tts.speak(remainingStudents.get(randNum).get(1), TextToSpeech.QUEUE_ADD, null);
                    }
                }

                else
                {
                    if (!remainingStudents.get(randNum).get(2).equals(""))
                    {
                        tts.speak(remainingStudents.get(randNum).get(2)+" "+remainingStudents.get(randNum).get(3), TextToSpeech.QUEUE_ADD, null);
                    }
                    else
                    {
                        tts.speak(remainingStudents.get(randNum).get(1)+" "+remainingStudents.get(randNum).get(3), TextToSpeech.QUEUE_ADD, null);
                    }
                }

            }



            // The dialog always gets the first name, even when a nickname was spoken.
            showStudentDialog(remainingStudents.get(randNum).get(1), remainingStudents.get(randNum).get(3), remainingStudents.get(randNum).get(0));


            updateCheckIcons();
        }

        // Reset called students list
        else if (studentCount > 0 && callOneTime)
        {
            globals.randomCallList = new DataLoadTask(globals.classList.get(globals.settings.classIndex).id);

            // Also clear called students in database
            database.getReference("users/" + auth.getUid() + "/randomCalled/" +
                    globals.classList.get(globals.settings.classIndex).id).removeValue();


            pickRandomStudent();

        }

        // No students
        else
        {
            // Shown when no active student is eligible, including when all of them carry marked
            // codes.
            showAlert(getString(R.string.roster), getString(R.string.noStudentPresent));

        }
    }


    public void showGroupPopup(View v, EditText target)
    {

        PopupMenu popup = new PopupMenu(this, v);

        String[] items = new String[globals.positiveQuickNotes.size()];

        for (int i=0; i<items.length; i++)
        {
            popup.getMenu().add(0, i, 0, globals.positiveQuickNotes.get(i).text);
        }


        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {

                // The item id is the index into groupNotes, the same scheme as the options popup.
                target.setText(globals.positiveQuickNotes.get(item.getItemId()).text);
                return true;
            }
        });

        popup.show();

    }

    public void handMenuPopup(View v)
    {
        // View tags are expected to be 3000 plus the student index. The index is used for both
        // globals.studentList and handIcons, so the two must stay aligned.
        int position = (int) v.getTag() - 3000;

        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(this, v);


        // Item ids: 0 shows the student, 1 un-calls them, 2 marks them called. Only one of 1 and 2
        // is offered, depending on the current state.
        popup.getMenu().add(0,0,0, getString(R.string.attendanceMessage));

        // Choosing Students
        if (callOneTime)
        {
            // Already called
            if (globals.randomCallList.calledIds.contains(globals.studentList.get(position).id))
                popup.getMenu().add(0, 1, 0, getString(R.string.passed));
            else popup.getMenu().add(0, 2, 0, getString(R.string.raised));
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Show student if selected
                if (item.getItemId() == 0)
                {

                    // Updating on database
                    if (callOneTime && !globals.randomCallList.calledIds.contains(globals.studentList.get(position).id))
                    {
                        globals.randomCallList.calledIds.add(globals.studentList.get(position).id);

                        // Mark selected
                        database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() +
                                "/randomCalled/" + globals.classList.get(globals.settings.classIndex).id + "/" +
                                globals.studentList.get(position).id).setValue("c");


                        updateCheckIcons();
                    }


                    showStudentDialog(globals.studentList.get(position).firstName, globals.studentList.get(position).lastName, globals.studentList.get(position).id);
                }


                // Or unselect
                if (item.getItemId() == 1)
                {
                    globals.randomCallList.calledIds.remove(globals.studentList.get(position).id);
                    // The icon is tinted with a fixed green here, and with the mark color for item
                    // 2.
                    handIcons[position].setColorFilter(Color.rgb(24, 128,17), PorterDuff.Mode.MULTIPLY);

                    // Remove from database
                    database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() +
                            "/randomCalled/" + globals.classList.get(globals.settings.classIndex).id + "/" +
                            globals.studentList.get(position).id).removeValue();

                }

                // or mark selected
                if (item.getItemId() == 2)
                {
                    globals.randomCallList.calledIds.add(globals.studentList.get(position).id);
                    handIcons[position].setColorFilter(ContextCompat.getColor(TeacherAidePro.this, R.color.mark), PorterDuff.Mode.MULTIPLY);

                    // Mark in database
                    database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() +
                            "/randomCalled/" + globals.classList.get(globals.settings.classIndex).id + "/" +
                            globals.studentList.get(position).id).setValue("c");

                }


                return true;
            }
        });



        //displaying the PopupMenu
        popup.show();


    }


    public boolean isLicensed()
    {
        // Check if free limits hit or expired subscription
        if (!globals.hasExtendedSubscription() && (!globals.isPremium() || globals.settings.classIndex >= 10))
        {
            // An unlicensed user may keep using class 0 until daysLeft drops below zero.
            if ((globals.daysLeft < 0 || globals.settings.classIndex != 0) && !globals.hasUnlimitedAccess())
                return false;
        }

        return true;
    }

    public void fetchExpireDate()
    {
        DatabaseReference expireRef = database.getReference("users/"+auth.getUid()+"/expireDate");

        expireRef.get().addOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete(@NonNull Task task)
            {
                // Do nothing
            }
        });
    }




    public void loadExpireDate()
    {
        // Check their expire date

        database.getReference("users/"+auth.getUid()+"/expireDate").addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                if (!snapshot.exists())
                {
                    // Logged in user with no expire date gets 30 days
                    globals.daysLeft = 30;
                    database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() +
                            "/expireDate").setValue((System.currentTimeMillis() / 1000 + 60 * 60 * 24 * 30));

                    globals.expireDate = System.currentTimeMillis() / 1000 + 60 * 60 * 24 * 30;
                }

                // Has expire date
                else
                {

                    // Expiration date in seconds
                    double expire = Double.parseDouble(snapshot.getValue().toString());

                    globals.expireDate = (long) expire;

                    // Check days left
                    globals.daysLeft = (int) ((expire * 1000 - System.currentTimeMillis()) / (1000.0 * 60 * 60 * 24));

                    // Expired: reset the stored date to a fixed past value
                    if (globals.daysLeft < 0 && expire > 946713600)
                    {
                        // 9.467136e+11 is 946713600 in milliseconds, so this gives the days since
                        // that fixed value. The result is strongly negative and stays below zero.
                        globals.daysLeft = (int) ((9.467136e+11 - System.currentTimeMillis()) / (1000.0 * 60 * 60 * 24));

                        database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() +
                                "/expireDate").setValue(946713600.0);
                    }
                }


                // Runs only after daysLeft and expireDate are set, so the menu and settings see
                // the current license state. onCancelled does nothing, so on a cancelled read
                // neither of these runs.
                invalidateOptionsMenu();
                loadSettings();

            }


            @Override
            public void onCancelled(DatabaseError error) {}
        });
    }


    // Data storage and loading
    public boolean gmailEnabled;

    // Google services
    public boolean driveAccessEnabled;
    public String subject;
    public String sectionName;
    public boolean isCancelled = false;

    // Asks whether to reset the randomly called names of the current class
    public void resetRandomCalled() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.resetNamesEtc)).setMessage(getString(R.string.allNamesCalled)).setCancelable(false)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(getString(R.string.makeItSo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // classData is rebuilt for the current class before the Firebase node is
                        // removed.
                        globals.randomCallList = new DataLoadTask(globals.classList.get(globals.settings.classIndex).id);

                        // Reference to the randomly called students of this class
                        DatabaseReference classRefTemp = database.getReference("users/" +
                                getFirebaseAuth(TeacherAidePro.this).getUid() +
                                "/randomCalled/" +
                                globals.classList.get(globals.settings.classIndex).id);

                        // Remove them in Firebase
                        classRefTemp.removeValue();
                        // removeValue is asynchronous, so the icons update before the server
                        // confirms the removal.
                        updateCheckIcons();
                    }
                });
        alert.create().show();
    }

    public void setUpGoogleServices() {
        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // Without a signed-in account, none of the Google fields are changed.
        if (signedInAccount != null) {
            // Set credential account name
            if (GoogleSignIn.hasPermissions(signedInAccount, new Scope("https://www.googleapis.com/auth/gmail.send"))) {
                accountEmail = signedInAccount.getEmail();
                gmailCredential.setSelectedAccountName(signedInAccount.getEmail());
                gmailService = new com.google.api.services.gmail.Gmail
                        .Builder(httpTransport, jsonFactory, gmailCredential)
                        .setRootUrl(GlobalVar.googleRootUrl(Gmail.DEFAULT_ROOT_URL))
                        .setApplicationName(getString(R.string.app_name))
                        .build();
                gmailEnabled = true;
            } else {
                gmailEnabled = false;
            }

            // All eight Classroom scopes must be granted. Missing any one clears classroomService.
            if (GoogleSignIn.hasPermissions(signedInAccount,
                    new Scope("https://www.googleapis.com/auth/classroom.rosters.readonly"),
                    new Scope("https://www.googleapis.com/auth/classroom.courses.readonly"),
                    new Scope("https://www.googleapis.com/auth/classroom.profile.emails"),
                    new Scope("https://www.googleapis.com/auth/classroom.profile.photos"),
                    new Scope("https://www.googleapis.com/auth/classroom.student-submissions.students.readonly"),
                    new Scope("https://www.googleapis.com/auth/classroom.coursework.students"),
                    new Scope("https://www.googleapis.com/auth/classroom.coursework.me"),
                    new Scope("https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"))) {
                    classroomCredential.setSelectedAccountName(signedInAccount.getEmail());
                    classroomService = new com.google.api.services.classroom.Classroom
                            .Builder(httpTransport, jsonFactory, classroomCredential)
                            .setRootUrl(GlobalVar.googleRootUrl(Classroom.DEFAULT_ROOT_URL))
                            .setApplicationName(getString(R.string.app_name))
                            .build();
            } else {
                classroomService = null;
                // Initialize credentials and service object
                classroomCredential = GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Arrays.asList(CLASSROOM_SCOPES))
                        .setBackOff(new ExponentialBackOff());
            }
        }
    }

    // Stores whether the attendance view is shown
    public void saveUiStatus() {
        prefsEditor.putBoolean("UIStatus", attendanceMode);
        // commit writes synchronously, so the value is on disk when this returns.
        prefsEditor.commit();
    }

    // Checks whether the Google Drive app is installed
    public void checkDocsAppInstalled() {
        PackageManager pm = getPackageManager();

        // driveAccessEnabled is always reset to false here. Only useDocsApp depends on the check.
        driveAccessEnabled = false;
        useDocsApp = false;

        try {
            // This throws NameNotFoundException when the app is absent, which leaves useDocsApp
            // false.
            pm.getApplicationInfo("com.google.android.apps.docs", 0);
            useDocsApp = true;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
    }

    public void scrollToCurrent() {
        // Scroll after a short delay
        Handler handler = new Handler();
        // The 250 ms delay gives the rows time to be laid out before scrolling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (attendanceMode) {
                    if (!globals.settings.rightToLeft)
                        getSeatingChart(TeacherAidePro.this).smoothScrollTo(globals.attendanceList.size() * cellWidth2, 0);
                    else
                        getSeatingChart(TeacherAidePro.this).smoothScrollTo(0, getSeatingChart(TeacherAidePro.this).getScrollY());
                } else {
                    if (!globals.settings.rightToLeft)
                        getSeatingChart(TeacherAidePro.this).smoothScrollTo(globals.assignmentList.size() * cellWidth2, 0);
                    else
                        getSeatingChart(TeacherAidePro.this).smoothScrollTo(0, getSeatingChart(TeacherAidePro.this).getScrollY());
                }
            }
        }, 250);
    }

    // Show date picker
    public void showDatePicker(final TextView dateView, final Calendar date) {
        // The picker works in UTC midnights, so the local time is shifted by the device's UTC
        // offset. getOffset gives milliseconds east of UTC, negated here. For UTC+2, gmtOffset is
        // -7,200,000, so the selection becomes the local time plus 2 h.
        TimeZone timezone = TimeZone.getDefault();
        int gmtOffset = timezone.getOffset(date.getTimeInMillis()) * -1;

        // From 30 days ago to 180 days ahead
        final MaterialDatePicker datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(getString(R.string.selectDate))
                .setCalendarConstraints(new CalendarConstraints.Builder()
                        .setStart(System.currentTimeMillis() - (86400000L * 30))
                        .setEnd(System.currentTimeMillis() + (86400000L * 180))
                        .build())
                .setSelection(date.getTimeInMillis() - gmtOffset)
                .build();
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Object>() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                TimeZone timezone = TimeZone.getDefault();
                int gmtOffset = timezone.getOffset((Long) selection) * -1;
                // This undoes the shift made when opening. A selection of 00:00 UTC at UTC+2
                // becomes 22:00 UTC on the previous day, which is 00:00 local on the chosen day.
                date.setTimeInMillis((Long) selection + (long) gmtOffset);
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
                String strDate = sdf.format(date.getTimeInMillis());
                dateView.setText(strDate);
            }
        });
        datePicker.show(getSupportFragmentManager(), "date");
    }

    // Show alertdialog picker with choices that aren't the current class
    public void showClassPicker() {
        // Make arrays of names and numbers
        final String[] classNames = new String[globals.classList.size() - 1];
        final int[] classIndices = new int[globals.classList.size() -1];

        int nameArrayCounter = 0;

        for (int i =0; i < globals.classList.size(); i++) {
            if (i != globals.settings.classIndex) {
                classNames[nameArrayCounter] = globals.classList.get(i).name;
                classIndices[nameArrayCounter] = i;
                nameArrayCounter ++;
            }
        }

        // Choose a class
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.chooseClass));
        builder.setItems(classNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Map the list position back to the class index
                fetchAssignmentsForImport(classIndices[which]);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Enter one value for all empty cells of an assignment
    public void editAssignmentData(final int index) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.enterValue));

        // Create EditText
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(this);

        input.setFocusable(true);
        input.requestFocus();

        String defaultInputMethod = Settings.Secure.getString(
                getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());

        // Other keyboards only accept digits; on Samsung keyboards a typed '.' becomes the ',' separator
        if (!defaultInputMethod.contains("com.sec.android.inputmethod")) {
            // The listener lets through only '-', the digits and the locale's decimal separator.
            input.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + dfs.getDecimalSeparator()));
        } else {
            if (String.valueOf(dfs.getDecimalSeparator()).equals(",")) {
                // This only runs on the Samsung keyboard when the locale separator is ','. Any
                // typed '.' is turned into ','.
                input.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String currentText = input.getText().toString();
                        // If a ',' is already present, a trailing '.' is dropped rather than
                        // converted, so only one separator remains.
                        if (currentText.endsWith(".") && currentText.contains(",")) {
                            currentText = currentText.replace(".", "");
                            // setText fires onTextChanged again. The new text holds no '.', so the
                            // second call changes nothing and the recursion ends.
                            input.setText(currentText.replace(".", ","));
                            input.setSelection(currentText.length());
                        }
                        else if (currentText.contains(".")){
                            input.setText(currentText.replace(".", ","));
                            // Replacing '.' with ',' keeps the length, so the cursor goes to the
                            // end of the text.
                            input.setSelection(currentText.length());
                        }
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    public void afterTextChanged(Editable s) {}
                });
            }
        }

        layout.addView(input);

        // Input Buttons
        alert.setView(layout);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String studentValue = input.getText().toString();
                DatabaseReference assRef = database.getReference("users/" +
                        getFirebaseAuth(TeacherAidePro.this).getUid() +
                        "/classInfo/" +
                        globals.classList.get(globals.settings.classIndex).id +
                        "/assignmentList/" +
                        globals.assignmentList.get(index).id +
                        "/data");

                // Update Firebase, but only for empty cells
                Map<String, Object> studentGrades = new HashMap<>();
                for (int j = 0; j < globals.studentList.size(); j++) {
                    // gradeCells is indexed [student][assignment], so its rows must line up with
                    // studentList. Only cells showing no text get the value.
                    if (gradeCells[j][index].getText().toString().equals("")) {
                        studentGrades.put(globals.studentList.get(j).id, studentValue);
                    }
                }
                // updateChildren only writes the listed student keys, and other grades stay
                // untouched. If no cell is empty, the map is empty. An empty entry is written as
                // "" to every empty cell.
                assRef.updateChildren(studentGrades);

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        AlertDialog alertDialog = alert.create();
        // ADJUST_RESIZE keeps the dialog visible above the keyboard. Focus is requested again
        // after show so the field receives input.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();
        input.requestFocus();
    }

    // Date picker for calendar, shown in dateTextView
    public void showDueDatePicker() {

        TimeZone timezone = TimeZone.getDefault();
        int gmtOffset = timezone.getOffset(calendar.getTimeInMillis()) * -1;

        // From 180 days ago to 30 days ahead
        final MaterialDatePicker datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(getString(R.string.selectDate))
                .setCalendarConstraints(new CalendarConstraints.Builder()
                        .setStart(System.currentTimeMillis() - (86400000L * 180))
                        .setEnd(System.currentTimeMillis() + (86400000L * 30))
                        .build())
                .setSelection(calendar.getTimeInMillis() - gmtOffset)
                .build();
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Object>() {
            @Override
            public void onPositiveButtonClick(Object selection) {

                // The selection is in UTC, so add back the device's offset
                TimeZone timezone = TimeZone.getDefault();
                int gmtOffset = timezone.getOffset((Long) selection) * -1;

                calendar.setTimeInMillis((Long) selection + (long) gmtOffset);
                // Due dates are shown as "d MMM yyyy", while showDatePicker uses "EEE, MMM d".
                SimpleDateFormat sdfOriginal = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                String currentDateTime = sdfOriginal.format(new java.util.Date(calendar.getTimeInMillis()));
                dateTextView.setText(currentDateTime);
            }
        });

        datePicker.show(getSupportFragmentManager(),"date");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 60:
                // Request 60 starts the attendance send only when the user confirmed with
                // RESULT_OK.
                if (resultCode == RESULT_OK) {
                    new AttendanceSendTask().execute(new String[]{"hi", null, null});
                }
        }

        if (requestCode == 1200) {
            // Request 1200 is the voice data check. Amazon devices create the engine whatever the
            // result; other devices need CHECK_VOICE_DATA_PASS or are offered an install.
            if (Build.MANUFACTURER.equals("Amazon")) {
                // This activity is its own OnInitListener, so onInit is called when the engine is
                // ready.
                tts = new TextToSpeech(TeacherAidePro.this, TeacherAidePro.this);
            } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                tts = new TextToSpeech(TeacherAidePro.this, TeacherAidePro.this);
            } else {
                showTtsInstallDialog();
            }
        }
    }

	public LinearLayout fabContainer;
	public LinearLayout headerColumn;
	public boolean startupMode = false;
	public int preferencesMode;
	public int[] indexArray;
	public GradeTable cellGrid;
	public GradeTable bottomScrollView;
	public int gradeTableHeight;
	public boolean boolUIStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView so the window draws behind the system
		// bars. The toolbar insets listener further down adds the matching top margin back.
		EdgeToEdge.enable(this);

		super.onCreate(savedInstanceState);

		this.globals.setStartupMode(startupMode);
		market = globals.getMarket();
		// Initialize AppSettings for the current market
		GlobalVar.settings = new AppSettings(market);
		// A one-character string from the default locale, for example "," in a German locale.
		decimalSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
		ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		actManager.getLargeMemoryClass();

		// An int field left unassigned is 0, which equals Context.MODE_PRIVATE.
		preferences = getSharedPreferences("UserDB", preferencesMode);
		prefsEditor = preferences.edit();

		// Only set when the activity is recreated. attendanceMode read here is replaced further
		// down by the "UIStatus" preference, which defaults to true.
		if (savedInstanceState != null) {
			// Restore biometric authentication state
			this.biometricIsAuthenticated = savedInstanceState.getBoolean("biometricIsAuthenticated");
			attendanceMode = savedInstanceState.getBoolean("UImode");
		}

		firstRunCount = preferences.getInt("firstRunDialog", 0);

		// Runs after preferences is set and before any view is built.
		loadData();
		createDirectories();

		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			hasTelephony = true;
		} else {
			hasTelephony = false;
		}

		calendar2 = Calendar.getInstance();
		scale = getResources().getDisplayMetrics().density;
		// Five dp in pixels. Example: density 2.75 gives 13.
		padding = (int) (scale * 5);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		Log.e("TAP4,", "scale: " + scale);

		backgroundValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, backgroundValue, true);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Setup dimensions
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		screenWidthDp = (int) (screenWidth / scale);
		screenHeightDp = (int) (screenHeight / scale);

		// Device type is chosen from the smallest side of the real display, in dp
		DisplayMetrics dm2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(dm2);
		int realWidthDp, realHeightDp;
		realWidthDp = (int) (dm2.widthPixels / scale);
		realHeightDp = (int) (dm2.heightPixels / scale);
		if (realWidthDp <= realHeightDp) {
			deviceType = realWidthDp < 480 ? "phone" : realWidthDp < 720 ? "mtablet" : "ltablet";
		} else {
			deviceType = realHeightDp < 480 ? "phone" : realHeightDp < 720 ? "mtablet" : "ltablet";
		}
		textSize2 = 15;
		toggleGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
		toggleGroup.setGravity(Gravity.CENTER);
		toggleGroup.setSingleSelection(true);
		toggleGroup.setSelectionRequired(true);

		MaterialButton button1 = new MaterialButton(this, null, 2130969320);
		button1.setText(getString(2131886214));
		// The ids, not the variable names, fix the order: the views are added so the ids read 1,
		// 2, 4, 3 left to right. Single selection with selection required means exactly one button
		// stays checked once one is checked.
		button1.setId(1);

		MaterialButton button3 = new MaterialButton(this, null, 2130969320);
		button3.setText(getString(2131886683));
		button3.setId(4);

		MaterialButton button4 = new MaterialButton(this, null, 2130969320);
		button4.setText(getString(2131887207));
		button4.setId(3);
		MaterialButton button2 = new MaterialButton(this, null, 2130969320);
		button2.setText(getString(2131886195));
		button2.setId(2);

		// Add the buttons to the toggle group
		toggleGroup.addView(button1);
		toggleGroup.addView(button2);
		toggleGroup.addView(button4);
		toggleGroup.addView(button3);

		// Set up the listener for changes
		toggleGroup.addOnButtonCheckedListener(modeToggleListener);

		setContentView(2131492926);
		headerRow = findViewById(R.id.calGroup);
		headerRow.setOrientation(LinearLayout.VERTICAL);
		headerRow.setBackgroundColor(ColorHelper.getColor(this, 2131099747));

		bottomNav = findViewById(R.id.materialBottomNav);
		bottomNav.setElevation(20);
		int defaultColor = ColorHelper.getColor(this, 2131099759);
		bottomNav.setBackgroundColor(defaultColor);
		bottomNav.inflateMenu(2131623946);
		// Returning false leaves the tapped item unselected in the bar, which fits items that open
		// another screen or only show an alert. Returning true marks the item as selected.
		bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {

				switch (item.getItemId()) {
					case R.id.nav_attendance:
						vibrate();
						enterAttendanceMode();
						break;
					case R.id.nav_grades:
						vibrate();
						enterGradeMode();
						break;
					case R.id.navigation_current_class:
						vibrate();
						if (GlobalVar.settings.dataLoaded) {
							// An empty student list shows an alert instead of opening the screen.
							// Licence is checked first, and the full-version flag only picks the
							// subscription message.
							if (GlobalVar.studentList.size() > 0) {
								if (isLicensed()) {
									Intent intent = new Intent(TeacherAidePro.this, GroupUI.class);
									intent.putExtra("scale", scale);
									intent.putExtra("deviceType", deviceType);
									intent.putExtra("market", market);
									startActivity(intent);
								} else if (globals.hasExtendedSubscription()) {
									showSubscriptionDialog(getString(2131887493));
								} else {
									showSubscriptionDialog(getString(2131886614));
								}
							} else {
								showAlert(getString(2131886129), getString(2131886963));
							}
						} else {
							showAlert(getString(2131886129), getString(2131886974));
						}
						return false;
					case R.id.navigation_anecdotal_records:
						vibrate();
						attendanceSaved = true;
						openAnecdotalRecords();
						break;
					case R.id.class_settings_manager:
						vibrate();
						attendanceSaved = true;
						openSettings();
						break;
					case R.id.navigation_grade_book:
						vibrate();
						if (GlobalVar.settings.dataLoaded) {
							if (GlobalVar.classList.size() > 0) {
								Intent intent = new Intent(TeacherAidePro.this, SeatingChartNew.class);
								intent.putExtra("scale", scale);
								intent.putExtra("deviceType", deviceType);
								intent.putExtra("market", market);
								// The mode extra follows attendanceMode: "Attendance" when true,
								// "Grades" otherwise.
								if (attendanceMode) {
									intent.putExtra("mode", "Attendance");
								} else {
									intent.putExtra("mode", "Grades");
								}
								startActivity(intent);
							} else {
								if (GlobalVar.classList.size() == 0) {
									showStudentListDialog(getString(2131886599));
								} else {
									showStudentListDialog(getString(2131886601));
								}

							}
						} else {
							showAlert(getString(2131886129), getString(2131886974));
						}
						return false;
				}
				return true;
			}
		});

		LinearLayout toggleRow = (LinearLayout) findViewById(R.id.centerRow);
		toggleRow.setBackgroundColor(ColorHelper.getColor(this, 2131099747));
		toggleRow.setElevation(10);
		toggleRow.addView(toggleGroup);
		assignmentLayout = (LinearLayout) findViewById(R.id.assignmentRow);
		assignmentLayout.setOrientation(LinearLayout.HORIZONTAL);
		assignmentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		assignmentLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		assignmentLayout.setBackgroundColor(ColorHelper.getColor(this, 2131099740));
		assignmentLayout.setElevation(10);

		// 1. Set up the NestedScrollView
		int leftPadding = (int) (screenWidth * 0.15);
		scrollView = (NestedScrollView) findViewById(R.id.newNested);
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(ColorHelper.getColor(this, 2131099758));
		scrollView.setClipToPadding(false);
		if (screenWidthDp > 900) scrollView.setPadding(leftPadding, 0, 0, 0);

		// 2. Add the ScrollChangeListener
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Hide the button when scrolling down, show it when scrolling up.
				// The threshold of 40 avoids flickering on small touches.
				if (scrollY - selectedTab > 40) {
					addButton.hide();
					selectedTab = scrollY;
				} else if (scrollY - selectedTab < -40) {
					addButton.show();
					selectedTab = scrollY;
				}
			}
		});
		contentRow = new LinearLayout(this);
		contentRow.setOrientation(LinearLayout.HORIZONTAL);
		contentRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentRow.setBackgroundColor(ColorHelper.getColor(this, 2131099758));

		// ========== FIXED COLUMN (Does NOT scroll) ==========
		fixedColumn = new LinearLayout(this);
		fixedColumn.setOrientation(LinearLayout.VERTICAL);
		fixedColumn.setBackgroundColor(ColorHelper.getColor(this, 2131099758));

		// ========== SCROLLABLE COLUMNS ==========
		// 1. Create the Horizontal Scroller
		cellGrid = new GradeTable(this);
		// On Android running on ChromeOS (this feature flag), horizontal scrollbars are hidden on
		// both scrollers.
		if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
			cellGrid.setHorizontalScrollBarEnabled(false);
		}

		// 2. Create the inner container and add it to the scroller
		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setPadding(0, padding * 2, 0, padding * 2);

		cellGrid.addView(contentLayout);

		// 3. Create the second scroller
		bottomScrollView = new GradeTable(this);
		// Stretches footerLayout2 to at least the viewport width when its content is narrower.
		bottomScrollView.setFillViewport(true);
		if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
			bottomScrollView.setHorizontalScrollBarEnabled(false);
		}

		// 4. Create the second container
		footerLayout2 = new LinearLayout(this);
		footerLayout2.setOrientation(LinearLayout.VERTICAL);
		footerLayout2.setBackgroundColor(ColorHelper.getColor(this, 2131099758));

		// 5. Connect bottomScrollView to footerLayout2
		bottomScrollView.addView(footerLayout2);

		// ========== ADD SCROLLABLE ROWS TO CONTENT ROW ==========
		contentRow.addView(fixedColumn);
		contentRow.addView(bottomScrollView);

		// Add the whole row to the NestedScrollView
		scrollView.addView(contentRow);

		// Keep the two horizontal scrollers in sync
		cellGrid.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(GradeTable scrollView, int x, int y, int oldx, int oldy) {
				getGroupChart(TeacherAidePro.this).scrollTo(x, y);
			}
		});
		bottomScrollView.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(GradeTable scrollView, int x, int y, int oldx, int oldy) {
				getSeatingChart(TeacherAidePro.this).scrollTo(x, y);
			}
		});
		mainPanel = new LinearLayout(this);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (screenWidthDp > 900) {
			mainPanel.setElevation(5);
			mainPanel.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - (leftPadding * 2), ViewGroup.LayoutParams.MATCH_PARENT));
		}

		Calendar.getInstance();
		// 70 dp serves as the width of containerTwo and as the unit for each fixed column in
		// colWidth.
		int headerHeight = (int) (scale * 70);
		LinearLayout.LayoutParams btnLayout;
		int colWidth;

		btnLayout = new LinearLayout.LayoutParams(headerHeight,
				ViewGroup.LayoutParams.MATCH_PARENT);
		btnLayout.gravity = Gravity.CENTER;
		LinearLayout containerTwo = new LinearLayout(this);
		containerTwo.setGravity(Gravity.CENTER);
		containerTwo.setLayoutParams(btnLayout);
		containerTwo.setPadding(0, 0, 0, 0);

		LinearLayout container = new LinearLayout(this);
		container.setGravity(Gravity.CENTER);
		container.setBackgroundResource(2131230850);

		Drawable background = container.getBackground();
		background.setColorFilter(ColorHelper.getColor(this, 2131099760), PorterDuff.Mode.MULTIPLY);
		container.setPadding(padding * 2, padding, padding * 2, padding);

		assignmentIcon = new ImageView(this);
		assignmentIcon.setPadding(0, padding / 2, 0, padding / 2);
		assignmentIcon.setImageResource(2131231057);
		// -1 is Color.WHITE, and multiplying by white leaves the icon's own colours as they are.
		assignmentIcon.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
		assignmentIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TeacherAidePro teacherAidePro = TeacherAidePro.this;
				// -1 means no class is selected.
				if (GlobalVar.settings.classIndex == -1) {
					teacherAidePro.showAlert(teacherAidePro.getString(2131886129),
							getString(2131886599));
				} else if (callOneTime) {
					DataLoadTask dataLoadTask = GlobalVar.randomCallList;
					if (dataLoadTask == null) {
						teacherAidePro.loadRandomCalled(true);
					} else if (dataLoadTask.classId.equals(
							GlobalVar.classList.get(GlobalVar.settings.classIndex).id)) {
						teacherAidePro.pickRandomStudent();
					} else {
						teacherAidePro.loadRandomCalled(true);
					}
				} else {
					teacherAidePro.pickRandomStudent();
				}
			}
		});

		avatarView = new ImageView(this);
		avatarView.setPadding(padding, padding / 2, 0, padding / 2);
		avatarView.setImageResource(2131231088);
		avatarView.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				randomOptions(view);
			}
		});

		container.addView(assignmentIcon);
		container.addView(avatarView);
		containerTwo.addView(container);
		ImageView notesIcon = new ImageView(this);
		notesIcon.setPadding(padding, padding, padding, padding);
		notesIcon.setImageResource(2131231058);
		notesIcon.setColorFilter(ColorHelper.getColor(this, 2131099760),
				PorterDuff.Mode.MULTIPLY);
		notesIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeacherAidePro.this, SettingsDisplayOptions.class);
				intent.putExtra("scale", scale);
				intent.putExtra("deviceType", deviceType);
				intent.putExtra("market", market);
				startActivity(intent);
			}
		});
		ImageView sortAttendanceIcon = new ImageView(this);
		sortAttendanceIcon.setPadding(padding, padding, padding, padding);
		sortAttendanceIcon.setImageResource(2131231092);
		sortAttendanceIcon.setPadding(padding * 3, 0, padding, 0);

		sortAttendanceIcon.setColorFilter(ColorHelper.getColor(this, 2131099760),
				PorterDuff.Mode.MULTIPLY);
		sortAttendanceIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalVar.settings.useColor = !GlobalVar.settings.useColor;
				prefsEditor.putBoolean("useColor", GlobalVar.settings.useColor);
				// commit writes synchronously, so the flag is stored before the grid is redrawn.
				prefsEditor.commit();
				refreshLayout();
			}
		});

		// Logic for dynamic width allocation based on screen tier
		int buttonWidth;
		int columnCount;
		if (screenWidthDp > 460) {
			buttonWidth = (int) (140 * scale);
			columnCount = 7;
		} else if (screenWidthDp > 400) {
			buttonWidth = (int) (120 * scale);
			columnCount = 6;
		} else if (screenWidthDp > 350) {
			buttonWidth = (int) (120 * scale);
			columnCount = 5;
		} else {
			buttonWidth = (int) (90 * scale);
			columnCount = 5;
		}
		// colWidth fills what remains after the fixed columns and the semester button. Example:
		// 1600 px at scale 2.0 is 800 dp, so 1600 - 140*7 - 280 = 340, and the tablet step makes
		// it 340 - 60 = 280.
		colWidth = screenWidth - (headerHeight * columnCount) - buttonWidth;

		// Compares raw pixels, unlike the dp tiers above.
		if (screenWidth > 450) colWidth -= (padding * 6); // Adjust for Tablet padding

		// Create the Spacer to push elements apart
		TextView editDetails = new TextView(this);
		editDetails.setText(" ");
		editDetails.setWidth(colWidth);

		LinearLayout containerThree = new LinearLayout(this);
		containerThree.setOrientation(LinearLayout.VERTICAL);
		containerThree.setClickable(true);
		containerThree.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams containerParamsThree = new LinearLayout.LayoutParams(
				buttonWidth,  // width (adjusted for columns)
				ViewGroup.LayoutParams.MATCH_PARENT  // height
		);

		containerThree.setLayoutParams(containerParamsThree);
		containerThree.setPadding(padding, 0, 0, 0);
		containerThree.setBackgroundResource(backgroundValue.resourceId);

		// Create the button
		int btnWidth = (int) (screenWidthDp > 460 ? (140 * scale) : (120 * scale));
		semesterButton = new MaterialButton(this, null, 2130969320);
		semesterButton.setBackgroundColor(Color.TRANSPARENT);
		semesterButton.setTextColor(ColorHelper.getColor(this, 2131099760));
		semesterButton.setPadding(padding, 0, padding, 0);
		// 0x0f is 15 dp, the same as textSize2.
		semesterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0x0f);
		semesterButton.setMaxLines(2);
		semesterButton.setEllipsize(TextUtils.TruncateAt.END);
		semesterButton.setMinWidth(btnWidth);

		semesterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				if (GlobalVar.settings.dataLoaded) {
					selectSemesterPopup(containerThree);
				} else {
					showAlert(getString(2131886129), getString(2131887006));
				}
			}
		});
		// Add button to container
		containerThree.addView(semesterButton);
		// Create sort icon
		ImageView sortIcon = new ImageView(this);
		sortIcon.setImageDrawable(this.getDrawable(2131231112));
		// Get color from resource
		sortIcon.setColorFilter(ColorHelper.getColor(this, 2131099763),
				PorterDuff.Mode.MULTIPLY);
		footerLayout = new LinearLayout(this);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout3 = new LinearLayout(this);
		contentLayout3.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout3.setGravity(android.view.Gravity.CENTER);
		contentLayout3.setClickable(true);
		contentLayout3.setBackgroundResource(backgroundValue.resourceId);

		contentLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				showSortMenu(contentLayout3);
			}
		});

		attendancePanel = new LinearLayout(this);
		attendancePanel.setOrientation(LinearLayout.VERTICAL);
		attendancePanel.setPadding(padding, 0, padding, 0);

		gradeLayout = new LinearLayout(this);
		gradeLayout.setOrientation(LinearLayout.HORIZONTAL);
		gradeLayout.setGravity(android.view.Gravity.CENTER);
		gradeLayout.setClickable(true);
		gradeLayout.setBackgroundResource(backgroundValue.resourceId);

		footerLayout3 = new LinearLayout(this);
		footerLayout3.setOrientation(LinearLayout.HORIZONTAL);
		footerLayout3.setGravity(android.view.Gravity.CENTER);

		// Holds the class panel; layoutGrid places it between the photo and sort columns
		contentLayout2 = new LinearLayout(this);
		contentLayout2.setGravity(android.view.Gravity.CENTER);

		classPanel = new LinearLayout(this);
		classPanel.setOrientation(LinearLayout.HORIZONTAL);
		classPanel.setGravity(android.view.Gravity.CENTER);
		classPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				showSortAssignmentMenu(classPanel);
			}
		});

		ImageView assignmentSortIcon = new ImageView(this);
		assignmentSortIcon.setImageDrawable(this.getDrawable(2131231059));
		// Get color from resource
		assignmentSortIcon.setColorFilter(ColorHelper.getColor(this, 2131099763),
				PorterDuff.Mode.MULTIPLY);
		classPanel.addView(assignmentSortIcon);

		footerLayout.addView(contentLayout3);
		contentLayout3.addView(sortIcon);
		actionButton = new Button(this);
		actionButton.setText(getString(2131886733).toUpperCase());
		actionButton.setTextSize(14.0F);
		actionButton.setTypeface(null, Typeface.BOLD);
		actionButton.setTextColor(ColorHelper.getColor(this, 2131099768));
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoDialog();
			}
		});

		logoImage = new ImageView(this);
		logoImage.setImageResource(2131231067);
		int colorWhite = ColorHelper.getColor(this, 2131099763);
		this.logoImage.setColorFilter(colorWhite, PorterDuff.Mode.MULTIPLY);
		gradeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				if (GlobalVar.classList.size() > 0) {
					Intent intent = new Intent(TeacherAidePro.this, StudentPhotos.class);
					intent.putExtra("scale", scale);
					intent.putExtra("deviceType", deviceType);
					startActivity(intent);
				} else {
					showStudentListDialog(getString(2131886599));
				}
			}
		});
		gradeLayout.addView(logoImage);
		attendancePanel.addView(gradeLayout);
		contentLayout2.addView(classPanel);

		headerColumn = new LinearLayout(this);
		headerColumn.setGravity(Gravity.BOTTOM);
		headerColumn.addView(footerLayout3);

		bottomLayout = new LinearLayout(this);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

		assignmentLayout.addView(headerColumn);
		assignmentLayout.addView(cellGrid);
		centerRow = new LinearLayout(this);
		centerRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		centerRow.setOrientation(LinearLayout.VERTICAL);
		centerRow.setGravity(Gravity.START);
		centerRow.setBackgroundColor(ColorHelper.getColor(this, 2131099755));
		centerRow.setElevation(10);

		attendanceMode = preferences.getBoolean("UIStatus", true);

		int gradeCellsSize2 = textSize2 - 1;
		// Builds views for 200 rows up front, so every per-row array must hold at least 200
		// entries. Tags keep the ranges apart: photo frames get 1000–1199, cards 2000–2199 and
		// both icon kinds 3000–3199. Icons tell themselves apart by listener, not by tag.
		for (int i37 = 0; i37 < 200; i37++) {
			rowLayouts[i37] = new LinearLayout(this);
			rowLayouts[i37].setOrientation(LinearLayout.HORIZONTAL);
			rowLayouts[i37].setGravity(android.view.Gravity.CENTER_VERTICAL);
			rowLayouts[i37].setBackgroundResource(2131230856);

			nameViews[i37] = new TextView(this);
			nameViews[i37].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			nameViews[i37].setPadding(4, padding * 2, padding, 0);
			nameViews[i37].setSingleLine(true);
			nameViews[i37].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			nameViews[i37].setTextColor(ColorHelper.getColor(this, 2131099767));
			nameViews[i37].setTextSize(TypedValue.COMPLEX_UNIT_DIP, gradeCellsSize2);
			nameViews[i37].setEllipsize(TextUtils.TruncateAt.END);

			detailViews[i37] = new TextView(this);
			detailViews[i37].setPadding(padding * 2, 0, 0, 0);
			detailViews[i37].setSingleLine(true);
			detailViews[i37].setGravity(Gravity.START);
			detailViews[i37].setTextColor(ColorHelper.getColor(this, 2131099768));
			// This fixed grey replaces the colour set on the line before.
			detailViews[i37].setTextColor(Color.rgb(70, 70, 70));
			detailViews[i37].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize2 - 4);
			detailViews[i37].setEllipsize(TextUtils.TruncateAt.END);

			// ========== Summary ==========
			summaryViews[i37] = new TextView(this);
			summaryViews[i37].setPadding(padding, 0, 0, 0);
			summaryViews[i37].setSingleLine(true);
			summaryViews[i37].setGravity(Gravity.END);
			summaryViews[i37].setTextColor(ColorHelper.getColor(this, 2131099768));
			summaryViews[i37].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize2 - 4);
			summaryViews[i37].setEllipsize(TextUtils.TruncateAt.END);
			handIcons[i37] = new ImageView(this);
			handIcons[i37].setPadding(padding, padding, padding, padding);
			handIcons[i37].setTag(i37 + 3000); // for data
			handIcons[i37].setClickable(true);
			handIcons[i37].setBackgroundResource(backgroundValue.resourceId);
			handIcons[i37].setImageDrawable(this.getDrawable(2131231070));
			handIcons[i37].setColorFilter(
					ColorHelper.getColor(this, 2131099760),
					PorterDuff.Mode.MULTIPLY);
			// INVISIBLE keeps the icon's space, so rows keep the same width before it is shown.
			handIcons[i37].setVisibility(View.INVISIBLE);
			handIcons[i37].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handMenuPopup(v);
				}
			});
			LinearLayout rowLayout15 = new LinearLayout(this);
			rowLayout15.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout15.addView(handIcons[i37]);
			rowLayout15.addView(summaryViews[i37]);

			cardLayouts[i37] = new LinearLayout(this);
			cardLayouts[i37].setOrientation(LinearLayout.VERTICAL);
			cardLayouts[i37].setTag(i37 + 2000); //  for data
			// The listener fields are read by value here, so they must already be assigned when
			// this loop runs, or the cards keep null. The same holds for modeToggleListener when it is
			// added to the group.
			cardLayouts[i37].setOnClickListener(this.studentClickListener);
			cardLayouts[i37].setClickable(true);
			cardLayouts[i37].setBackgroundResource(backgroundValue.resourceId);
			cardLayouts[i37].addView(nameViews[i37]);

			LinearLayout rowLayout17 = new LinearLayout(this);
			rowLayout17.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout rowLayout18 = new LinearLayout(this);
			rowLayout18.setOrientation(LinearLayout.VERTICAL);
			rowLayout18.addView(detailViews[i37]);
			rowLayout18.addView(rowLayout15);

			rowLayouts2[i37] = new LinearLayout(this);
			rowLayouts2[i37].setOrientation(LinearLayout.VERTICAL);
			rowLayouts2[i37].setPadding(padding, 0, padding, 0);

			cellFrames[i37] = new FrameLayout(this);
			cellFrames[i37].setTag(i37 + 1000); // for data
			cellFrames[i37].setOnClickListener(this.photoClickListener);

			photoViews[i37] = new ImageView(this);

			initialsViews[i37] = new TextView(this);
			initialsViews[i37].setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize2 + 2);
			initialsViews[i37].setTextColor(Color.WHITE);
			// The label covers the photo frame.
			initialsViews[i37].setGravity(Gravity.CENTER);
			initialsViews[i37].setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			cellFrames[i37].addView(this.photoViews[i37]);
			cellFrames[i37].addView(this.initialsViews[i37]);

			rowLayouts2[i37].addView(this.cellFrames[i37]);

			menuIcons[i37] = new ImageView(this);
			menuIcons[i37].setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
			menuIcons[i37].setTag(i37 + 3000); // for data
			menuIcons[i37].setClickable(true);
			menuIcons[i37].setBackgroundResource(this.backgroundValue.resourceId);
			menuIcons[i37].setImageDrawable(
					this.getDrawable(2131231102));

			int colorGrayish = ColorHelper.getColor(this, 2131099760);
			menuIcons[i37].setColorFilter(colorGrayish, PorterDuff.Mode.MULTIPLY);
			menuIcons[i37].setOnClickListener(this.studentMenuClickListener);

			rowLayout17.addView(rowLayout18);
			rowLayout17.addView(menuIcons[i37]);

			cardLayouts[i37].addView(rowLayout17);

			cardBodies[i37] = new LinearLayout(this);
			cardBodies[i37].setGravity(Gravity.CENTER);
			// Cards lay out side by side above 500 dp and stacked below that.
			if (screenWidthDp > 500) {
				cardBodies[i37].setOrientation(LinearLayout.HORIZONTAL);
			} else {
				cardBodies[i37].setOrientation(LinearLayout.VERTICAL);
			}
		}

		// Runs only after all 200 row views exist.
		layoutGrid();
		createItemViews();
		classButton = new MaterialButton(this);
		classButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0x0f);
		classButton.setMaxLines(2);
		classButton.setTextColor(Color.WHITE);
		classButton.setBackgroundResource(2131231034);
		Drawable backgroundDrawable2 = classButton.getBackground();
		backgroundDrawable2.setColorFilter(
				ColorHelper.getColor(this, 2131099760),
				PorterDuff.Mode.MULTIPLY);
		classButton.setGravity(Gravity.CENTER);

		classLabel = new TextView(this);
		classLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		classLabel.setTextColor(
				ColorHelper.getColor(this, 2131099766));
		classLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		// 2. Container Setup
		final LinearLayout container2 = new LinearLayout(this);
		container2.setOrientation(LinearLayout.VERTICAL);
		container2.setGravity(Gravity.CENTER); // Stacks button and label vertically centered
		container2.setPadding(padding, 0, padding, 0);
		container2.setClickable(true);
		container2.setBackgroundResource(backgroundValue.resourceId);

		deviceType.equals("phone");
		// Button Click Logic
		classButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalVar.settings.dataLoaded) {
					selectClassPopup(container2);
				} else {
					showAlert(getString(2131886129), getString(2131887006));
				}
			}
		});

		container2.addView(classButton);
		container2.addView(classLabel);
		//settings
		LinearLayout settingsContainer = new LinearLayout(this);
		settingsContainer.setOrientation(LinearLayout.HORIZONTAL);
		settingsContainer.setGravity(Gravity.CENTER);
		settingsContainer.addView(containerTwo);
		settingsContainer.addView(notesIcon);
		// Shown only above 700 dp. Its listener is still set on narrower screens.
		if (screenWidthDp > 700) {
			settingsContainer.addView(sortAttendanceIcon);
		}

		int paddingLeft = (int) (2.0f * scale);
		LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1.0f // weight
		);

		bottomBarParams.setMargins(paddingLeft, 0, paddingLeft, 0);
		LinearLayout.LayoutParams calendarLayout2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				2.0f // weight
		);
		LinearLayout.LayoutParams settingsLayout2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				3.0f // weight
		);

		bottomBar = (LinearLayout) findViewById(R.id.btnbar);
		// 2. Set Background Color
		bottomBar.setBackgroundColor(ColorHelper.getColor(this, 2131099747));

		// 3. Set Orientation
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setGravity(Gravity.CENTER_VERTICAL);

		// 4. Handle Tablet Padding Logic
		if (screenWidthDp > 900) {
			// Centres a 900 dp band. The dp difference is halved in integer maths before scaling.
			// Example: 1281 dp at scale 2.0 gives (381 / 2) * 2 = 380 px on each side.
			int diff = (int) ((screenWidthDp - 900) / 2 * scale);
			bottomBar.setPadding(diff, 0, diff, padding / 2);
		} else {
			bottomBar.setPadding(0, 0, 0, padding);
		}

		// 5. Add Views with specific Layout Params (Weights/Margins)

		// Container 3 (Semester) - Weight 3.0
		bottomBar.addView(containerThree, settingsLayout2);

		// Container 2 (Class) - Weight 2.0
		bottomBar.addView(container2, calendarLayout2);

		// Settings Container - Weight 3.0
		bottomBar.addView(settingsContainer, settingsLayout2);
		toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(ColorHelper.getColor(this, 2131099747));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Remove the title text
		getSupportActionBar().setTitle("");

		// Sets the toolbar's top margin from the inset value on every dispatch. Returning CONSUMED
		// stops the insets reaching the toolbar's children.
		ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			Log.e("TAP4",  "" + insets.top);
			Log.e("TAP4",  "" + windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
			// Adjust the Toolbar's Top Margin
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

			// Move the toolbar below the top inset
			layoutParams.topMargin = insets.top;

			v.setLayoutParams(layoutParams);

			return WindowInsetsCompat.CONSUMED; // The insets are consumed here
		});

		LinearLayout disallowParentTouchHandling = (LinearLayout) findViewById(R.id.calHeaders);
		disallowParentTouchHandling.setBackgroundColor(ColorHelper.getColor(this, 2131099670));

		// The result comes back under request code 1200. When no text-to-speech engine handles the
		// check, the exception is ignored and the check is skipped.
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		try {
			startActivityForResult(checkIntent, 1200);
		} catch (ActivityNotFoundException e) {
		}

		fabContainer = new LinearLayout(this);
		fabContainer.setOrientation(LinearLayout.HORIZONTAL);
		fabContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		if (screenWidthDp > 720) {
			fabContainer.setPadding(padding, padding, padding * 5, padding * 6);
		} else {
			fabContainer.setPadding(padding, padding, padding * 3, padding * 3);
		}
		// Clipping is off so the button's shadow can draw outside the container.
		fabContainer.setClipToPadding(false);
		fabContainer.setClipChildren(false);
		addButton = new FloatingActionButton(this);
		Drawable fabDrawable = this.getDrawable(2131231035);
		addButton.setBackgroundTintList(ColorStateList.valueOf(
				ColorHelper.getColor(this, 2131099744)));

		fabDrawable.setColorFilter(
				ColorHelper.getColor(this, 2131099762),
				PorterDuff.Mode.MULTIPLY
		);
		addButton.setImageDrawable(fabDrawable);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalVar.settings.dataLoaded) {
					if (attendanceMode) {
						// In attendance mode, classes of up to 5 students get the regular options
						// menu. Larger ones get the large-class menu.
						if (GlobalVar.studentList.size() <= 5) {
							showOptionsMenu();
						} else {
							addItem();
						}
					} else {
						showOptionsMenu();
					}
				} else {
					showAlert(getString(2131886129), getString(2131887006));
				}

			}
		});
		fabContainer.addView(addButton);

		this.editRow = (LinearLayout) findViewById(R.id.editRow);
		editRow.setOrientation(LinearLayout.VERTICAL);
		editRow.setGravity(Gravity.END | Gravity.BOTTOM);
		editRow.addView(fabContainer);
	}

    public LinearLayout mainLayout;
    public LinearLayout listLayout;
    public LinearLayout detailLayout;
    public LinearLayout navLayout;
    public int firstRunNumber = 16;
    public int permissionFailCount = 0;
    public boolean classroomLoading = false;
    public boolean biometricIsAuthenticated;
    public boolean dataLoaded;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623936, menu);
        return true;
    }

    @Override
    public void onDestroy() {

        // tts may never have been created. stop ends any speech in progress before shutdown
        // releases the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();

    }

    @Override
    public void onInit(int i) {
        // called when we've initialized text to speech

        if (i == TextToSpeech.SUCCESS) {

            try {
                // If the device locale has no data or is unsupported, US English is used.
                // Otherwise the language is set to the default voice's locale.
                int result = tts.setLanguage(Locale.getDefault());

                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setLanguage(Locale.US);

                } else {
                    tts.setLanguage(tts.getDefaultVoice().getLocale());

                }
            } catch (Exception e) {
                try {
                    tts.setLanguage(Locale.US);
                } catch (Exception e2) {
                    //something is wrong with text to speech
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Uri uri;
        Intent intent;

        switch (item.getItemId()) {
            case 2131296261:
                intent = new Intent(TeacherAidePro.this, AtRiskStudents.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);

                if (this.attendanceMode)
                    intent.putExtra("mode", "Attendance");
                else
                    intent.putExtra("mode", "Grades");

                startActivity(intent);
                break;
            case 2131296270:

                // Class-dependent screens open only when at least one class exists; otherwise a
                // dialog is shown instead.
                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, CategoriesAndWeightingNew.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));

                break;
            case 2131296271:
                vibrate();

                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, Charts.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);

                    if (this.attendanceMode) {
                        intent.putExtra("mode", "Attendance");
                        // The chart mode is written to the preferences editor as well as passed in
                        // the intent.
                        prefsEditor.putString("chartsMode", "Attendance");
                    } else {
                        intent.putExtra("mode", "Assignments");
                        prefsEditor.putString("chartsMode", "Assignments");
                    }

                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));
                break;
            case 2131296272:
                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, BulkMessaging.class);
                    intent.putExtra("periodNum", 20);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));

                break;
            case 2131296274:
                intent = new Intent(TeacherAidePro.this,
                        ClassNotes.class);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("scale", scale);
                intent.putExtra("market", market);
                startActivity(intent);

                break;
            case 2131296276:
                // Check if classplanner is installed, if not take them to the store

                try {
                    PackageManager pkm = getPackageManager();
                    // getApplicationInfo throws NameNotFoundException when the package is absent,
                    // which sends the user to the store page instead.
                    pkm.getApplicationInfo("com.apps.ips.classplanner2", 0);

                    // if we got here then it exists
                    Intent myIntent = getPackageManager().getLaunchIntentForPackage("com.apps.ips.classplanner2");
                    if (myIntent != null) {
                        // Brings an already running instance forward rather than stacking a new
                        // copy.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(myIntent);
                    }

                } catch (PackageManager.NameNotFoundException e) {

                    String thisMarket = "";
                    // Only the two named markets get a store address.
                    switch (market) {
                        case "Google":
                            thisMarket = "market://details?id=com.apps.ips.classplanner2";
                            break;
                        case "Amazon":
                            thisMarket = "amzn://apps/android?p=com.apps.ips.classplanner2";
                            break;
                    }

                    uri = Uri.parse(thisMarket);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }

                break;
            case 2131296277:
                // Check if classplanner is installed, if not take them to the store

                try {
                    PackageManager pkm = getPackageManager();
                    pkm.getApplicationInfo("com.apps.ips.classplanner3", 0);

                    // if we got here then it exists
                    Intent myIntent = getPackageManager().getLaunchIntentForPackage("com.apps.ips.classplanner3");
                    if (myIntent != null) {
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(myIntent);
                    }

                } catch (PackageManager.NameNotFoundException e) {

                    String thisMarket = "";
                    switch (market) {
                        case "Google":
                            thisMarket = "market://details?id=com.apps.ips.classplanner3";
                            break;
                        case "Amazon":
                            thisMarket = "amzn://apps/android?p=com.apps.ips.classplanner3";
                            break;
                    }

                    uri = Uri.parse(thisMarket);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }

                break;
            case 2131296279:
                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, CombineTermGrades.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showAlert(getString(2131886129), getString(2131886108));

                break;
            case 2131296290:

                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(2131887600));
                intent.setType("plain/text");
                startActivity(Intent.createChooser(intent, getString(2131887247)));
                break;
            case 2131296291:
                // A daysLeft of 0 or more picks one message and a negative count the other, both
                // after the same first line.
                if (GlobalVar.daysLeft >= 0) {
                    showSubscriptionDialog(getString(2131887459) + "\n" + getString(2131886615));
                } else
                    showSubscriptionDialog(getString(2131887459) + "\n" + getString(2131886614));
                break;
            case 2131296295:
                intent = new Intent(TeacherAidePro.this, Settings2.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                startActivity(intent);
                break;
            case 2131296298:

                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, GradeScale.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));

                break;
            case 2131296309:
                intent = new Intent(TeacherAidePro.this, ManageStudentList.class);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                startActivity(intent);
                break;
            case 2131296320:
                intent = new Intent(TeacherAidePro.this, OtherApps.class);
                intent.putExtra("market", market);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
                break;
            case 2131296322:
                vibrate();

                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, PDFTextReports.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));
                break;
            case 2131296325:

                // Every market other than "Google" gets the second store scheme.
                if (market.equals("Google"))
                    uri = Uri.parse("market://details?id=com.apps.ips.teacheraidepro4");
                else
                    uri = Uri.parse("amzn://apps/android?p=com.apps.ips.teacheraidepro4");

                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case 2131296326:
                uri = Uri.parse("https://docs.google.com/forms/d/e/FORM_ID_PLACEHOLDER/viewform");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case 2131296340:
                showHelpOverlay();
                break;
            case R.id.action_share_app:
                shareApp();
                break;
            case 2131296343:
                if (GlobalVar.classList.size() > 0) {
                    intent = new Intent(TeacherAidePro.this, PDFSubstituteReports.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                } else
                    showStudentListDialog(getString(2131886599));
                break;
            case 2131296348:
                // Skipped while a load is already running, so two loads never overlap.
                if (!classroomLoading)
                    loadProFeatures();
                break;
            case 2131296349:
                uri = Uri.parse("https://www.developer.example/apps");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case 2131296351:
                intent = new Intent(TeacherAidePro.this,
                        WhatsNew.class);
                intent.putExtra("firstRunNumber", firstRunNumber);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("scale", scale);
                intent.putExtra("market", market);
                startActivity(intent);
                break;
            default:
                break;

        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // update total days left in subscription dynamically

        MenuItem connectionMenuItem = menu.findItem(2131296319);
        MenuItem menuLoadProFeatures = menu.findItem(2131296348);
        MenuItem subscriptionMenu = menu.findItem(2131296291);
        MenuItem menuHelpVideos = menu.findItem(2131296275);
        MenuItem scheduleMenuItem = menu.findItem(2131296309);
        MenuItem settingsMenuItem = menu.findItem(2131296295);

        if (GlobalVar.settings.isConnected) {
            // connected to the Internet

            connectionMenuItem.setVisible(false);

            subscriptionMenu.setVisible(false);

            // busy is set by the customer-info callback when a plan is active. While it or isBusy
            // is true, the subscription item stays hidden whatever daysLeft is.
            if (!busy && !isBusy) {
                // With 16 or more days left the item stays hidden. With 0 to 15 it shows the
                // count, e.g. "7 days". A negative count shows a different colored title instead.
                if (GlobalVar.daysLeft >= 0) {
                    if (GlobalVar.daysLeft > 15) {
                        subscriptionMenu.setVisible(false);
                    } else {
                        // prompt user that they are almost out of days - 15 days or less left in their subscription
                        subscriptionMenu.setVisible(true);
                        SpannableString s = new SpannableString(GlobalVar.daysLeft + " days");
                        s.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, 2131099760)), 0, s.length(), 0);
                        subscriptionMenu.setTitle(s);
                    }
                } else {
                    subscriptionMenu.setVisible(true);
                    // set the subscription menu item to colored text

                    SpannableString s;
                    s = new SpannableString(getString(2131886568));
                    s.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, 2131099682)), 0, s.length(), 0);
                    subscriptionMenu.setTitle(s);

                }
            }

            // MULTIPLY tints each icon by blending it with the given color.
            menuHelpVideos.getIcon().setColorFilter(ColorHelper.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);
            scheduleMenuItem.getIcon().setColorFilter(ColorHelper.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);
            menuLoadProFeatures.getIcon().setColorFilter(ColorHelper.getColor(this, 2131099767), PorterDuff.Mode.MULTIPLY);

        } else {
            // no internet, remove most menu items

            connectionMenuItem.setVisible(true);
            SpannableString s;
            s = new SpannableString(getString(2131887005));
            s.setSpan(new ForegroundColorSpan(ColorHelper.getColor(this, 2131099761)), 0, s.length(), 0);
            connectionMenuItem.setTitle(s);
            // Offline, settings, subscription, pro features, help videos and the student list are
            // hidden, and only the connection item shows.
            settingsMenuItem.setVisible(false);
            subscriptionMenu.setVisible(false);
            menuLoadProFeatures.setVisible(false);
            menuHelpVideos.setVisible(false);
            scheduleMenuItem.setVisible(false);

        }

        // set the Classplanner menu titles depending on which apps are installed

        MenuItem classplanner2 = menu.findItem(2131296276);

        boolean classplanner2Installed = false;
        boolean classplanner3Installed = false;
        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classplanner2", 0);
            classplanner2Installed = true;
            classplanner2.setTitle(getString(2131886330));
        } catch (PackageManager.NameNotFoundException e) {
            classplanner2.setTitle(getString(2131887477));
        }

        MenuItem classplanner3 = menu.findItem(2131296277);

        try {
            getPackageManager().getApplicationInfo("com.apps.ips.classplanner3", 0);
            classplanner3Installed = true;
            classplanner3.setTitle(getString(2131886331));
        } catch (PackageManager.NameNotFoundException e) {
            classplanner3.setTitle(getString(2131887478));
        }

        // The first planner item is hidden only when neither planner is installed; the second item
        // stays visible either way.
        if (!classplanner2Installed && !classplanner3Installed)
            classplanner2.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The expiry date is fetched here only for a signed-in user while offline.
        if (auth.getCurrentUser() != null) {

            if (!GlobalVar.settings.isConnected) {
                // not connected
                fetchExpireDate();
            }
        }

        // At a screenWidth of 600 or more the toggle group replaces the bottom navigation; below
        // that the bottom navigation is shown instead. onStart applies the same rule.
        if (screenWidth >= 600) {
            bottomNav.setVisibility(View.GONE);
            toggleGroup.setVisibility(View.VISIBLE);
        } else {
            bottomNav.setVisibility(View.VISIBLE);
            toggleGroup.setVisibility(View.GONE);
        }

        // The flag is set before the authentication screen is launched. That way resuming after it
        // returns does not launch it again. The flag is also kept in the saved state, so a
        // recreated activity does not prompt again.
        if (!biometricIsAuthenticated && preferences.getBoolean("useFingerPrint", false) && BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {

            biometricIsAuthenticated = true;

            Intent intent = new Intent(TeacherAidePro.this,
                    BiometricAuthentication.class);
            intent.putExtra("scale", scale);
            startActivity(intent);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the biometric flag and the attendance or grades mode across recreation under these
        // keys.
        outState.putBoolean("biometricIsAuthenticated", biometricIsAuthenticated);
        outState.putBoolean("UImode", attendanceMode);
    }

    @Override
    public void onStart() {
        super.onStart();

        // check if logged into Firebase. If not, prompt
        GlobalVar globalApplication = ((GlobalVar) getApplicationContext());

        if (screenWidth >= 600) {
            bottomNav.setVisibility(View.GONE);
            toggleGroup.setVisibility(View.VISIBLE);
        } else {
            bottomNav.setVisibility(View.VISIBLE);
            toggleGroup.setVisibility(View.GONE);
        }

        auth = FirebaseAuth.getInstance();

        // With no signed-in user, the sign-in screen is opened and setup stops here. No database
        // listener, credentials or purchase checks are set up on this path.
        if (auth.getCurrentUser() == null) {

            Intent intent = new Intent(TeacherAidePro.this, SignIn.class);
            intent.putExtra("market", market);
            startActivity(intent);
            return;
        }


        // log in to RevenueCat with the Firebase account id
        if (!Purchases.getSharedInstance().getAppUserID().equals(auth.getUid())) {
            String uid = auth.getUid();
            // getCurrentUser was checked above, so uid is expected to be present; this throws
            // NullPointerException if it is not.
            Objects.requireNonNull(uid);
            Purchases.getSharedInstance().logIn(uid, new LogInCallback() {
                @Override
                public void onReceived(@NonNull CustomerInfo customerInfo, boolean created) {

                }

                @Override
                public void onError(@NonNull PurchasesError error) {

                }
            });
        }

        // now check for an internet connection
        database = FirebaseDatabase.getInstance();

        // ".info/connected" is the Realtime Database's built-in path for the client's own
        // connection state. The listener fires on every change, not just once.
        DatabaseReference connectedRef = database.getReference(".info/connected");
        connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A null snapshot value counts as not connected.
                boolean connected = Boolean.TRUE.equals(snapshot.getValue(Boolean.class));
                if (connected) {
                    Log.d("TAP4", "connected");
                    GlobalVar.settings.isConnected = true;
                } else {
                    Log.d("TAP4", "not connected");
                    GlobalVar.settings.isConnected = false;
                }

                // update menu options depending on internet connection
                TeacherAidePro.this.invalidateOptionsMenu();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.w("TAP4", "Listener was cancelled");
            }
        });

        savedSemesterId = preferences.getString("savedSemesterId", "");

        classId = preferences.getString("savedClassId", "");

        // Entitlement rules: an active "Premium 20" sets both premium flags; without a "Premium
        // 20" entry, an active "Premium" sets premium only; no active entitlements clear both. If
        // "Premium 20" exists but is inactive, the flags and busy are left as they were. busy is
        // true only for an active plan.
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {

                if (!customerInfo.getEntitlements().getActive().isEmpty()) {

                    if (null != customerInfo.getEntitlements().get("Premium 20")) {
                        if (customerInfo.getEntitlements().get("Premium 20").isActive()) {
                            globalApplication.setPremium20(true);
                            globalApplication.setPremium(true);
                            busy = true;
                            return;
                        }
                    } else {
                        if (null == customerInfo.getEntitlements().get("Premium")) {
                            // no premium plan found, remove premium levels
                            globalApplication.setPremium20(false);
                            globalApplication.setPremium(false);
                            busy = false;
                            return;
                        }

                        if (customerInfo.getEntitlements().get("Premium").isActive()) {
                            globalApplication.setPremium(true);
                            globalApplication.setPremium20(false);
                            busy = true;
                        }
                    }


                } else {
                    globalApplication.setPremium(false);
                    globalApplication.setPremium20(false);
                    busy = false;
                }

            }

            @Override
            public void onError(@NonNull PurchasesError error) {
            }
        });

        // if subscription is active, ask for review after 60 days
        if (busy) {

            // A stored value of -100 means no prompt time has been saved yet. Any real timestamp
            // comes from System.currentTimeMillis, so it cannot collide with this marker.
            long lastPromptMS = preferences.getLong("lastReviewPromptMS", -100);
            long thisTimeMS = System.currentTimeMillis();

            if (lastPromptMS != -100) {

                // 86400000 is the number of milliseconds in a day, and the long division drops the
                // remainder. For example, 61.9 days since the last prompt counts as 61, so the
                // review request starts only once more than 60 whole days have passed.
                long daysDifference = (thisTimeMS - lastPromptMS) / 86400000; //days since last prompt

                if (daysDifference > 60 && market.equals("Google")) {
                    requestAppReview();
                }

            } else {

                // set initial time to now so we don't prompt them this session
                prefsEditor.putLong("lastReviewPromptMS", System.currentTimeMillis());
                prefsEditor.commit();
            }

        }

        // Two credentials are built: one for GMAIL_SCOPES and one for CLASSROOM_SCOPES. Each retries
        // failed requests with exponential backoff.
        gmailCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(GMAIL_SCOPES))
                .setBackOff(new ExponentialBackOff());

        classroomCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(CLASSROOM_SCOPES))
                .setBackOff(new ExponentialBackOff());

        setUpGoogleServices();

        TeacherAidePro.this.invalidateOptionsMenu();

        loadExpireDate();

    }

    @Override
    public void onStop() {

        super.onStop();

        // Each listener is detached only when both its reference and its listener were created.
        // The connection listener added in onStart is not among them.
        if (settingsReference != null && settingsListener != null)
            settingsReference.removeEventListener(settingsListener);
        if (classListQuery != null && classListListener != null)
            classListQuery.removeEventListener(classListListener);
        if (masterListQuery != null && masterListListener != null)
            masterListQuery.removeEventListener(masterListListener);
        if (studentListReference != null && studentListListener != null)
            studentListReference.removeEventListener(studentListListener);
        if (attendanceQuery != null && attendanceListener != null)
            attendanceQuery.removeEventListener(attendanceListener);
        if (assignmentQuery != null && assignmentListener != null)
            assignmentQuery.removeEventListener(assignmentListener);
        if (studentNotesReference != null && studentNotesListener != null)
            studentNotesReference.removeEventListener(studentNotesListener);

    }

    public String formatNumber(float num) {

        DecimalFormat df;

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        // decimalSeparator must be set before this is called, since equals on a null reference
        // throws. Any value other than "." selects the comma style.
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        // Rounds half up to at most one decimal and adds thousands grouping. With "." as
        // separator, 1234.56f gives "1,234.6" and 2.25f gives "2.3". With any other separator the
        // same values give "1.234,6" and "2,3". A whole value such as 2.0f gives "2".
        df = new DecimalFormat("###,###.###", symbols);

        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);

        return (df.format(num));
    }

    public void clearAttendance(int pos) {
        // clear this attendance entry from the database

        String userId = auth.getUid();
        // Path layout: users/{uid}/classInfo/{class id}/attendanceList/{record id}.
        // GlobalVar.settings.classIndex must be a valid index into classList, and pos a valid index
        // into attendanceList. Their elements must be ClassInfo and AttendanceRecord, or the casts
        // throw.
        DatabaseReference databaseReference = database.getReference("users/" + userId + "/classInfo/"
                + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/attendanceList/"
                + GlobalVar.attendanceList.get(pos).id);

        // Writing null removes the node and everything under it in the Realtime Database.
        databaseReference.setValue(null);

    }

    public Query sectionQuery;
    public ValueEventListener sectionListener;
    public ValueEventListener sectionListener2;
    public String mSemesterId;
    public ArrayList records;
    public int count;
    public int count2;
    public String str1;
    public String str2;
    public String s3;
    public boolean classLoaded;
    public boolean sectionLoaded;
    public int[] counts;
    public List entries;
    public int count3;
    public boolean sectionSaved;

    /**
     * attendanceMode true adds an attendance day, otherwise it opens EditAssignment for a new
     * assignment. Both need at least one student and allow at most 199 dates or assignments, since
     * the count must be below 199 before adding.
     */
    public void addItem() {

        if (this.attendanceMode) {
            if (GlobalVar.attendanceList.size() < 199) {
                if (GlobalVar.studentList.size() > 0) {
                    this.showAttendanceDialog();
                } else {
                    this.showAlert(TeacherAidePro.this.getString(2131886129), TeacherAidePro.this.getString(2131886112));
                }
            } else {
                this.showAlert(TeacherAidePro.this.getString(2131886129), TeacherAidePro.this.getString(2131886828));
            }
        } else {
            if (GlobalVar.assignmentList.size() < 199) {
                if (GlobalVar.studentList.size() <= 0) {
                    this.showAlert(TeacherAidePro.this.getString(2131886129), TeacherAidePro.this.getString(2131886098));
                } else {
                    Intent intent;
                    intent = new Intent(TeacherAidePro.this, EditAssignment.class);

                    intent.putExtra("assignmentFirst", true);
                    // The new assignment's index equals the current count, so it goes at the end.
                    // For example, with 5 assignments it opens index 5.
                    int req = GlobalVar.assignmentList.size();
                    intent.putExtra("currentAssignment", (int) req);
                    intent.putExtra("scale", scale);

                    intent.putExtra("deviceType", this.deviceType);

                    // Request code 50 identifies this request when the result comes back.
                    TeacherAidePro.this.startActivityForResult(intent, 50);
                    this.sectionSaved = true;
                }
            } else {
                TeacherAidePro.this.showAlert(TeacherAidePro.this.getString(2131886129), TeacherAidePro.this.getString(2131886824));
            }


        }
    }

    /**
     * The positive button clears attendance at position. The negative button and cancelling leave
     * everything unchanged.
     */
    public void confirmClear(final int position, String label) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setMessage(TeacherAidePro.this.getString(2131886444) + " " + label + "?").setCancelable(true).setPositiveButton(TeacherAidePro.this.getString(2131886444), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TeacherAidePro.this.clearAttendance(position);
            }
        }).setNegativeButton(TeacherAidePro.this.getString(2131886293), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        localBuilder.create().show();
    }

    /**
     * GlobalVar.settings.classIndex must be a valid index into GlobalVar.classList, or get throws.
     * Classes without useGradeDialog get a popup menu anchored on the tapped cell.
     */
    public void onGradeCellClick(int row, int column) {
        int selectedClassIdx = GlobalVar.settings.classIndex;
        ClassInfo selectedClass = GlobalVar.classList.get(selectedClassIdx);

        if (!selectedClass.pointsEnabled) {
            this.showAttendanceMenu(gradeCells[row][column], row, column);
        } else {
            this.showGradeDialog(row, column, false);
        }


    }

    /**
     * The reset item (id 0) is offered only when the callOneTime preference is set and at least
     * one class exists. The options item (id 1) is always offered.
     */
    public void randomOptions(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        if (callOneTime && GlobalVar.classList.size() > 0) {
            popup.getMenu().add(0, 0, 0, getString(2131887135));
        }
        popup.getMenu().add(0, 1, 0, getString(2131887105));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    resetRandomCalled();
                }

                if (item.getItemId() == 1) {
                    Intent intent;
                    intent = new Intent(TeacherAidePro.this, SettingsRandomOptions.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);
                    startActivity(intent);
                }


                return true;
            }
        });

        popup.show();
    }

    /**
     * Reloads photos and the student list, then restores the current mode. getCheckedButtonId
     * returns -1 when no button is checked. When none is checked or the id is above 2, button 1
     * (attendance) or 2 (grades) is checked to match attendanceMode. Ids 1 and 2 keep their state and
     * only redraw the layout. With the toggle group hidden, the bottom navigation item is checked
     * instead and the mode is re-entered.
     */
    public void refreshAll() {
        if (toggleGroup.getVisibility() == View.VISIBLE) {
            if (toggleGroup.getCheckedButtonId() != -1) {
                if (toggleGroup.getCheckedButtonId() > 2) {
                    new PhotoLoadTask().execute(new String[]{"hi", null, null});
                    refreshStudentList();
                    if (attendanceMode) {
                        toggleGroup.check(1);
                        isEditing = true;
                    } else {
                        toggleGroup.check(2);
                        isEditing = true;
                    }
                } else {
                    new PhotoLoadTask().execute(new String[]{"hi", null, null});
                    refreshStudentList();
                    refreshLayout();
                }
            } else {
                new PhotoLoadTask().execute(new String[]{"hi", null, null});
                refreshStudentList();
                if (attendanceMode) {
                    toggleGroup.check(1);
                    isEditing = true;
                } else {
                    toggleGroup.check(2);
                    isEditing = true;
                }
            }
        } else {
            new PhotoLoadTask().execute(new String[]{"hi", null, null});
            refreshStudentList();
            if (attendanceMode) {
                bottomNav.getMenu().findItem(2131296440).setChecked(true);
                enterAttendanceMode();
            } else {
                bottomNav.getMenu().findItem(2131296438).setChecked(true);
                enterGradeMode();
            }


        }
    }

    /**
     * attendanceMode must be set before refreshLayout so the layout is built for attendance. The class
     * panel is made INVISIBLE rather than GONE, so it keeps its space.
     */
    public void enterAttendanceMode() {
        this.attendanceMode = true;
        this.classPanel.setVisibility(View.INVISIBLE);
        this.refreshLayout();
        this.saveUiStatus();
        // Rebuilds the options menu, whose items depend on the mode.
        this.invalidateOptionsMenu();
    }

    /**
     * Each menu item id is the class's index in GlobalVar.classList, so the click handler maps the
     * id straight back to the class. The list must not change while the popup is open.
     */
    public void selectClassPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        int i = 0;
        while (i < GlobalVar.classList.size()) {
            ClassInfo aClass = GlobalVar.classList.get(i);

            String name = aClass.name;
            popup.getMenu().add(0, i, 0, name);
            ++i;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                addButton.show();

                GlobalVar.settings.classIndex = item.getItemId();
                ClassInfo selectedClass = GlobalVar.classList.get(item.getItemId());
                classId = selectedClass.id;
                // commit writes synchronously, so the saved id is on disk before students are
                // reloaded.
                prefsEditor.putString("savedClassId", classId);
                prefsEditor.commit();

                invalidateOptionsMenu();
                ClassInfo selectedClass2 = GlobalVar.classList.get(item.getItemId());
                classButton.setText(selectedClass2.name);
                sectionSaved = true;
                // Students are reloaded only after classId is updated, so they are fetched for
                // the newly chosen class.
                listenStudents();


                return true;
            }
        });

        popup.show();
    }

    /**
     * Item ids are semester indexes, as in selectClassPopup. After saving the id, classes are
     * reloaded for the new semester.
     */
    public void selectSemesterPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        int i = 0;
        while (i < GlobalVar.semesterList.size()) {
            Semester aSemester = GlobalVar.semesterList.get(i);
            String name = aSemester.title;
            popup.getMenu().add(0, i, 0, name);
            ++i;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                addButton.show();
                GlobalVar.settings.semesterIndex = item.getItemId();
                Semester aSemester = GlobalVar.semesterList.get(item.getItemId());
                mSemesterId = aSemester.id;
                prefsEditor.putString("savedSemesterId", mSemesterId);
                prefsEditor.commit();

                Semester aSemester2 = GlobalVar.semesterList.get(item.getItemId());
                semesterButton.setText(aSemester2.title);
                invalidateOptionsMenu();
                sectionSaved = true;
                listenClasses();

                return true;
            }
        });


        popup.show();

    }

    /**
     * Item 0 sorts assignments by date and any other item sorts them by category.
     * setGroupEnabled(-1, false) only touches group -1, and these items are in group 0.
     */
    public void showSortAssignmentMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        CharSequence[] sortOptions = new CharSequence[]{getString(2131886421), getString(2131886303)};

        int i = 0;
        while (i < sortOptions.length) {
            popup.getMenu().add(0, i, 0, sortOptions[i]);
            ++i;
        }

        popup.getMenu().setGroupEnabled(-1, false);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    GlobalVar.settings.sortAssignmentOption = "date";
                } else {
                    GlobalVar.settings.sortAssignmentOption = "category";
                }

                prefsEditor.putString("sortAssignmentOption", GlobalVar.settings.sortAssignmentOption);
                prefsEditor.commit();

                if (GlobalVar.settings.sortAssignmentOption.equals("date")) {

                    // Collections.sort is stable, so assignments with equal dates keep their
                    // previous relative order. A null date throws.
                    Collections.sort(GlobalVar.assignmentList, new Comparator<Assignment>() {
                        @Override
                        public int compare(Assignment first, Assignment second) {
                            return first.date.compareTo(second.date);
                        }


                    });
                } else {

                    // String.compareTo is case-sensitive, so uppercase categories sort before
                    // lowercase ones.
                    Collections.sort(GlobalVar.assignmentList, new Comparator<Assignment>() {
                        @Override
                        public int compare(Assignment first, Assignment second) {
                            return first.category.compareTo(second.category);
                        }

                    });
                }

                refreshDisplay();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Items 0 to 3 are matched by id. Items 4 to 6 are matched by title first, so the custom
     * column names decide the key. If custom1Name equals custom2Name, custom1 wins. If either name
     * equals item 6's title, that custom sort is chosen instead of grade.
     */
    public void showSortMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        CharSequence[] sortOptions = new CharSequence[]{this.getString(2131887356), this.getString(2131887357), this.getString(2131887355), this.getString(2131887351), GlobalVar.settings.custom1Title, GlobalVar.settings.custom2Title, this.getString(2131887350)};

        int i = 0;
        while (i < 7) {
            popup.getMenu().add(0, i, 0, sortOptions[i]);
            ++i;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    GlobalVar.settings.sortOrder = "first";
                } else if (item.getItemId() == 1) {
                    GlobalVar.settings.sortOrder = "last";
                } else if (item.getItemId() == 2) {
                    GlobalVar.settings.sortOrder = "id";
                } else if (item.getItemId() == 3) {
                    GlobalVar.settings.sortOrder = "advisor";
                } else {
                    String title = item.getTitle().toString();

                    if (title.equals(GlobalVar.settings.custom1Title)) {
                        GlobalVar.settings.sortOrder = "custom1";
                    } else {
                        title = item.getTitle().toString();
                        if (title.equals(GlobalVar.settings.custom2Title)) {
                            GlobalVar.settings.sortOrder = "custom2";
                        } else if (item.getItemId() == 6) {
                            GlobalVar.settings.sortOrder = "grade";
                        }


                    }


                }

                // The chosen key is persisted under "sortOptions" with a synchronous commit.
                prefsEditor.putString("sortOptions", GlobalVar.settings.sortOrder);
                prefsEditor.commit();


                // Students are sorted before the list and grid are rebuilt, so the rows come out
                // in the new order.
                sortStudents();
                refreshStudentList();
                refreshDisplay();
                updateCheckIcons();


                return true;
            }
        });
        popup.show();
    }

    /**
     * Refreshes only the grid that matches the current mode.
     */
    public void refreshDisplay() {
        if (this.attendanceMode) {
            updateTermCounts();
            updateDateHeaders();
            updateGradeCells2();
        } else {
            this.updateRowTotals();
            this.updateAssignmentHeaders();
            this.displayAssignments();
        }

    }

    /**
     * Same steps as enterAttendanceMode, except the class panel visibility is left unchanged.
     */
    public void enterGradeMode() {
        this.attendanceMode = false;

        this.refreshLayout();
        this.saveUiStatus();
        this.invalidateOptionsMenu();
    }

    /**
     * Fills the grade grid with one row per student and one column per assignment. The cell arrays
     * must be at least students.size() by assignments.size(), or indexing throws. Each cell's
     * height is baseRowHeight plus 30 * scale, split in half between the grade part and the comment
     * part. For example, baseRowHeight 100 and scale 2 give 160, so each half is 80 and the width is
     * 120 * 2 = 240.
     */
    public void displayAssignments() {
        Log.e("TAP4", "display assignment data");
        int i1 = 0;

        GradeCalculator vgd = new GradeCalculator();
        int padding = 30;
        int i = baseRowHeight + ((int) (((float) padding) * scale));
        cellWidth2 = ((int) (120.0f * scale));

        while (i1 < GlobalVar.studentList.size()) {
            int i3 = 0;

            while (i3 < GlobalVar.assignmentList.size()) {
                if (GlobalVar.settings.showComments) {
                    cellBottomLayouts[i1][i3].setVisibility(View.VISIBLE);
                } else {
                    cellBottomLayouts[i1][i3].setVisibility(View.GONE);
                }

                cellTopLayouts[i1][i3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, i / 2));
                cellBottomLayouts[i1][i3].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, i / 2));


                // The lambda can only capture an effectively final copy of the loop index.
                final int i4 = i1;

                // Entries are [studentId, value] pairs; keep the one for this student
                List list = (List) GlobalVar.assignmentList.get(i3).scores.stream().filter(list2 -> ((String) ((List) list2).get(0)).equals(GlobalVar.studentList.get(i4).id)).collect(Collectors.toList());

                // An empty string stands for "no grade recorded". If several entries match the
                // student, only the first one is used.
                String grade = "";

                if (list.size() > 0) {
                    List list2 = (List) list.get(0);
                    grade = (String) list2.get(1);
                }

                // Only numeric grades get " / points" appended, with points truncated to int. For
                // example, "8.5" out of 10.0 shows the display score plus " / 10". An empty grade
                // also fails parseDouble, so it takes the plain branch.
                try {
                    Double.parseDouble(grade);
                    this.gradeCells[i1][i3].setText(vgd.getDisplayScore(this, grade) + " / " + (int) GlobalVar.assignmentList.get(i3).maxPoints);
                } catch (NumberFormatException e) {
                    this.gradeCells[i1][i3].setText(vgd.getDisplayScore(this, grade));
                }

                this.styleCell(i1, i3, grade);


                final int i5 = i1;
                list = (List) GlobalVar.assignmentList.get(i3).comments.stream().filter(list2 -> ((String) ((List) list2).get(0)).equals(GlobalVar.studentList.get(i5).id)).collect(Collectors.toList());

                String comment = "";

                if (list.size() > 0) {
                    List list2 = (List) list.get(0);

                    comment = (String) list2.get(1);
                }


                // A missing comment shows placeholder text in italics with a different colour, so
                // it can't be mistaken for a real comment.
                if (comment.equals("")) {

                    this.cellBottomTexts[i1][i3].setText(this.getString(2131886100));
                    this.cellBottomTexts[i1][i3].setTypeface(null, Typeface.ITALIC);
                    this.cellBottomTexts[i1][i3].setTextColor(ContextCompat.getColor(this, 2131099738));

                } else {

                    this.cellBottomTexts[i1][i3].setText(comment);
                    this.cellBottomTexts[i1][i3].setTypeface(null, Typeface.NORMAL);
                    this.cellBottomTexts[i1][i3].setTextColor(ContextCompat.getColor(this, 2131099768));
                }
                ++i3;
            }

            ++i1;
        }

    }

    /**
     * Creates the app's export and backup folders under the app-specific external files directory.
     * mkdirs creates missing parents, so the PDF subfolders don't depend on the order of these
     * checks. The return values are not checked.
     */
    public void createDirectories() {
        File unique_pref_dir;
        File unique_dir2;
        File settingsFolder;
        File folder;
        File folder2;
        File folder3;
        File folder4;
        File folder5;
        File folder6;
        File folder7;
        File folder8;
        unique_pref_dir = new File(this.getExternalFilesDir(null) + "/UserBackup");
        unique_dir2 = new File(this.getExternalFilesDir(null) + "/AutoBackup");
        settingsFolder = new File(this.getExternalFilesDir(null) + "/SettingsBackup");
        folder = new File(this.getExternalFilesDir(null) + "/PDF");
        folder2 = new File(this.getExternalFilesDir(null) + "/PDF/ProgressReports");
        folder3 = new File(this.getExternalFilesDir(null) + "/PDF/SeatingCharts");
        folder4 = new File(this.getExternalFilesDir(null) + "/PDF/Groups");
        folder5 = new File(this.getExternalFilesDir(null) + "/PDF/AtRisk");
        folder6 = new File(this.getExternalFilesDir(null) + "/Photos");
        folder7 = new File(this.getExternalFilesDir(null) + "/CSVExport");
        folder8 = new File(this.getExternalFilesDir(null) + "/CloudBackup");
        if (!unique_pref_dir.exists()) {
            unique_pref_dir.mkdirs();
        }

        if (!unique_dir2.exists()) {
            unique_dir2.mkdirs();
        }

        if (!settingsFolder.exists()) {
            settingsFolder.mkdirs();
        }

        if (!folder.exists()) {
            folder.mkdirs();
        }

        if (!folder2.exists()) {
            folder2.mkdirs();
        }

        if (!folder3.exists()) {
            folder3.mkdirs();
        }

        if (!folder4.exists()) {
            folder4.mkdirs();
        }

        if (!folder5.exists()) {
            folder5.mkdirs();
        }


        if (!folder7.exists()) {
            folder7.mkdirs();
        }

        if (!folder6.exists()) {
            folder6.mkdirs();
        }

        if (!folder8.exists()) {
            folder8.mkdirs();
        }


        // The share image is built only when the file is missing. An existing file is never
        // regenerated.
        File file = new File(this.getExternalFilesDir(null) + "/sharegraphic.jpg");

        if (!file.exists()) {


            Bitmap scaledBitmap, originalBitmap;

            Drawable drawable = ContextCompat.getDrawable(this, 2131231023);

            // The cast requires this drawable to be a BitmapDrawable, or it throws
            // ClassCastException.
            originalBitmap = ((BitmapDrawable) drawable).getBitmap();

            // The image is scaled to exactly 1024 x 500, which may change the aspect ratio, and
            // saved as JPEG at quality 90.
            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 1024, 500, true);

            OutputStream out;

            try {
                out = new FileOutputStream(file);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }


    }

    /**
     * Header arrays must hold at least assignments.size() entries. The width 120 * scale matches
     * displayAssignments, so headers line up with the grade columns.
     */
    public void updateAssignmentHeaders() {
        ClassroomData dateFormatter = new ClassroomData();
        this.cellWidth2 = ((int) (120.0f * this.scale));

        int i = 0;
        while (i < GlobalVar.assignmentList.size()) {
            this.columnTitles[i].setWidth(this.cellWidth2);
            this.columnDetails[i].setWidth(this.cellWidth2);
            this.columnDates[i].setWidth(this.cellWidth2);

            this.columnTitles[i].setText(GlobalVar.assignmentList.get(i).title);

            ClassInfo selectedClass = GlobalVar.classList.get(GlobalVar.settings.classIndex);

            // With categories on, an empty category shows placeholder text in a different colour.
            // Without categories, the points value is shown truncated to int.
            if (selectedClass.categoryEnabled) {
                if (GlobalVar.assignmentList.get(i).category.equals("")) {
                    this.columnDetails[i].setText(this.getString(2131886300));
                    this.columnDetails[i].setTextColor(ContextCompat.getColor(this, 2131099761));
                } else {
                    {
                        this.columnDetails[i].setText(GlobalVar.assignmentList.get(i).category);

                        this.columnDetails[i].setTextColor(ContextCompat.getColor(this, 2131099768));
                    }
                }
            } else {
                {
                    this.columnDetails[i].setText((int) GlobalVar.assignmentList.get(i).maxPoints + " " + getString(2131887078));
                    this.columnDetails[i].setTextColor(ContextCompat.getColor(this, 2131099768));
                }
            }


            // date is read as epoch milliseconds and shown as month name plus day of month.
            this.columnDates[i].setText(dateFormatter.getMonthText(this, GlobalVar.assignmentList.get(i).date.longValue()) + " " + dateFormatter.getDayOfMonthText(this, GlobalVar.assignmentList.get(i).date.longValue()));


            ++i;
        }

    }

    /**
     * Shares text plus the image written by createDirectories. The FileProvider authority (package
     * name + ".provider") must match the provider declared for the app, or getUriForFile throws.
     */
    public final void shareApp() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getString(2131887322);
        File file;
        Uri bmpUri;

        file = new File(this.getExternalFilesDir(null), "sharegraphic.jpg");

        // Get a Uri for the file.
        bmpUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);


        // An unrecognised market value keeps the default share text set above.
        if (market.equals("Google")) {
            shareBody = getString(2131887322);
        } else if (market.equals("Amazon")) {
            shareBody = getString(2131887323);
        } else if (market.equals("SS")) {
            shareBody = getString(2131887324) + "http://www.samsungapps.com/topApps/topAppsDetail.as?categoryId=G000010584&contentId=000000500994";
        }

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(2131887325));

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        Uri.fromFile(file);
        // The content Uri, not a file Uri, is attached so the receiving app can read the image
        // through the provider.
        sharingIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        startActivity(Intent.createChooser(sharingIntent, getString(2131887327)));
    }

    public Query dataQuery;
    public ValueEventListener valueListener;
    public ImageView avatar;
    public Query listQuery;

    public int selectedLayoutIndex;
    public int cellIndex;
    public View.OnClickListener clickListener;

    public class PhotoLoadTask extends AsyncTask<String, Void, String>
    {
        public int count;
        public RoundedBitmapDrawable[] photoData;
        public boolean[] photoFound;

        /**
         * The arrays are sized once from the student count at construction. applyPhotos also
         * expects photoViews and initialsViews to have at least that many entries.
         */
        public PhotoLoadTask() {
            count = globals.studentList.size();
            photoData = new RoundedBitmapDrawable[count];
            photoFound = new boolean[count];
        }

        public String loadPhotos(String... params) {
            // Load all photos, falling back to a plain round placeholder

            int n=photoSize;
            // A light grey square, photoSize pixels a side, serves as the placeholder.
            // createBitmap throws IllegalArgumentException if photoSize is zero or less.
            Bitmap b = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(ColorHelper.getColor(TeacherAidePro.this, R.color.light_grey));
            c.drawBitmap(b, 0, 0, null);

            // One placeholder drawable instance is shared by every student without a photo.
            RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(getResources(), b);
            round.setCircular(true);

            for (int i = 0; i < count; i++) {
                String file = getExternalFilesDir(null) + "/Photos/" + globals.studentList.get(i).id+".jpg";

                if (new File(file).exists()) {
                    try {
                        BitmapDrawable bd = new BitmapDrawable(getResources(), file);
                        Bitmap extractedBitmap = ThumbnailUtils.extractThumbnail(bd.getBitmap(), photoSize, photoSize);
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), extractedBitmap);
                        circularBitmapDrawable.setCircular(true);

                        photoData[i]=circularBitmapDrawable;
                        photoFound[i] = true;
                    } catch (Exception e) {
                        photoData[i]=round;
                        photoFound[i] = false;
                    }
                } else {
                    photoData[i]=round;
                    photoFound[i] = false;
                }
            }
            return null;
        }

        public void applyPhotos(String result) {
            // Apply loaded photos on the main thread
            String s;
            for (int i = 0; i < count; i++) {
                if (photoFound[i]) {
                    photoViews[i].setImageDrawable(photoData[i]);
                    // Initials are cleared so they don't show over a real photo.
                    initialsViews[i].setText("");
                } else {
                    // Initials come from the first letter of each name. When both names are empty,
                    // the placeholder stays blank.
                    s="";
                    if (globals.studentList.get(i).firstName.length()>0) {
                        s=globals.studentList.get(i).firstName.substring(0,1);
                    }
                    if (globals.studentList.get(i).lastName.length()>0) {
                        s+=globals.studentList.get(i).lastName.substring(0,1);
                    }
                    photoViews[i].setImageDrawable(photoData[i]);
                    initialsViews[i].setText(s);
                }
            }
        }

        @Override
        public String doInBackground(String... params) {
            // This runs off the main thread, so only file and bitmap work happens here; views are
            // updated in onPostExecute.
            return loadPhotos(params);
        }

        @Override
        public void onPostExecute(String result) {
            applyPhotos(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }


    public void updateGradeCells2() {
        for (int s = 0; s < globals.studentList.size(); s++) {
            for (int i = 0; i < globals.attendanceList.size(); i++) {
                refreshGradeCell(s, i);

                // Example: baseRowHeight 100 and scale 2 give 160, and each cell gets half of that,
                // 80 pixels.
                int cellHeight=(baseRowHeight+(int) (30 * scale));

                if (globals.settings.showComments){
                    // This must match the widths in updateDateHeaders so headers line up with
                    // cells. Scale 2 gives 240 with details and 120 without.
                    cellWidth2=(int) (120*scale);

                    cellTopLayouts[s][i].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight/2));
                    cellBottomLayouts[s][i].setVisibility(View.VISIBLE);

                } else{
                    cellBottomLayouts[s][i].setVisibility(View.GONE);
                    cellWidth2=(int) (60*scale);
                    cellTopLayouts[s][i].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight/2));

                }

                final int student = s;
                String att;
                // Rows are matched on column 0 against the student id, and only the first match is
                // used; column 1 holds the shown value. A stream runs per cell, so the cost grows
                // with students × dates × entries.
                List<List<String>> filteredList = globals.attendanceList.get(i).comments.stream()
                        .filter(row -> row.get(0).equals(globals.studentList.get(student).id))
                        .collect(Collectors.toList());

                // Empty when the student has no entry for this date
                att = (filteredList.size() > 0) ? filteredList.get(0).get(1) : "";

                // A missing entry shows the italic "mark" prompt instead of an empty cell.
                if (att.equals("")){
                    cellBottomTexts[s][i].setText(getString(R.string.mark));
                    cellBottomTexts[s][i].setTypeface(null, Typeface.ITALIC);

                    cellBottomTexts[s][i].setTextColor(ColorHelper.getColor(TeacherAidePro.this, R.color.purple_500));
                } else{
                    cellBottomTexts[s][i].setText(att);
                    cellBottomTexts[s][i].setTypeface(null, Typeface.NORMAL);
                    cellBottomTexts[s][i].setTextColor(ColorHelper.getColor(TeacherAidePro.this, R.color.black));

                }

            }
        }
    }

    public void showAlert(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog is not cancelable, so only the OK button closes it.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void updateDateHeaders()
    {
        ClassroomData c2=new ClassroomData();
        // These are the same widths updateGradeCells2 gives the cells, so each header stays
        // aligned with its column.
        if (globals.settings.showComments){
            cellWidth2=(int) (120*scale);
        } else{
            cellWidth2=(int) (60*scale);
        }

        // columnDetails, columnDates and columnTitles each need at least one entry per attendance date.
        for (int i = 0; i < globals.attendanceList.size(); i++) {
            columnDetails[i].setWidth(cellWidth2);
            columnDates[i].setWidth(cellWidth2);
            columnTitles[i].setWidth(cellWidth2);

            columnDetails[i].setText(c2.getMonthText(this,globals.attendanceList.get(i).date.longValue()));
            columnDates[i].setText(c2.getDayOfMonthText(this,globals.attendanceList.get(i).date.longValue()));
            columnTitles[i].setText(c2.getDayOfWeekText(this,globals.attendanceList.get(i).date.longValue()));

            columnDates[i].setTextColor(ColorHelper.getColor(TeacherAidePro.this, R.color.black));
        }
    }

    public void showAssignmentColumnMenu(View anchor, int index)
    {
        PopupMenu popup = new PopupMenu(this, anchor);

        String[] menuItems={getString(R.string.view_roster),getString(R.string.calc_g),getString(2131886228),
                getString(R.string.import_assignment),getString(R.string.export_g),getString(R.string.delete_a)};
        // This is menuItems with the edit entry inserted before export. The handler matches by
        // title, so the order only affects display.
        String[] menuItems2={getString(R.string.view_roster),getString(R.string.calc_g),getString(2131886228),
                getString(R.string.import_assignment),getString(R.string.edit),getString(R.string.export_g),getString(R.string.delete_a)};

        // The edit item is only offered for a linked class with a signed-in account
        if (classroomCredential.getSelectedAccount()!=null &&
                !(globals.classList.get(globals.settings.classIndex).classroomId.equals("")))
        {
            menuItems=menuItems2;
        }

        for (int i=0;i<menuItems.length;i++)
        {
            popup.getMenu().add(Menu.NONE,i,Menu.NONE,menuItems[i]);
        }

        // Item ids are positions in the array chosen above, and the handler looks titles up
        // through this same array. Both must keep referring to one array.
        final String[] items = menuItems;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (items[item.getItemId()].equals(getString(R.string.view_roster))) {
                    showAssignment(index);
                }
                if (items[item.getItemId()].equals(getString(R.string.calc_g))) {
                    calculateGrades(index);
                }
                if (items[item.getItemId()].equals(getString(2131886228))) {
                    showFillGradesDialog(index);
                }
                if (items[item.getItemId()].equals(getString(R.string.import_assignment))) {
                    showImportDialog(index);
                }
                if (items[item.getItemId()].equals(getString(R.string.edit))) {
                    showAssignmentMenu(index, anchor);
                }
                if (items[item.getItemId()].equals(getString(R.string.export_g))) {
                    exportReportPdf(index);
                }
                if (items[item.getItemId()].equals(getString(R.string.delete_a))) {
                    confirmDeleteAssignment(index);
                }
                return true;
            }
        });

        popup.show();
    }

    public void showStudentDialog(String name, String item_text, String id)
    {
        int ts;
        // Larger devices get a larger title; anything other than the two tablet types uses 20.
        if (deviceType.equals("ltablet")) {
            ts=28;
        } else
        if (deviceType.equals("mtablet")) {
            ts=26;
        }  else{
            ts = 20;
        }


        // If the screen is narrower than one cell, the photo gets half the screen width; otherwise
        // it gets a fifth. Example: screenWidth 1080 gives 540 or 216.
        int imageWidth = screenWidth<screenHeight ? screenWidth/2 : screenWidth/5;

        int height=(int) (5*scale);
        LinearLayout master=new LinearLayout(this);
        master.setOrientation(LinearLayout.VERTICAL);
        master.setGravity(Gravity.CENTER);
        master.setPadding(0,height*2,0,height*2);

        LinearLayout imageLayout=new LinearLayout(this);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                imageWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        imageLayout.setLayoutParams(lparams);

        LinearLayout textLayout=new LinearLayout(this);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        TextView title=new TextView(this);
        title.setTextSize(ts);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        title.setTypeface(null, Typeface.BOLD);
        title.setSingleLine(true);
        title.setText(name+" "+item_text);
        title.setEllipsize(TextUtils.TruncateAt.END);

        title.setPadding(height*2,0,height*2,0);
        textLayout.addView(title);

        ImageView ii=new ImageView(this);

        String photoFileName=getExternalFilesDir(null)+"/Photos/"+id+".jpg";

        // The photo is added only if the file exists and decodes; otherwise the dialog shows just
        // the text.
        if (new File(photoFileName).exists()) {
            try {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), photoFileName);
                Bitmap extractedBitmap = ThumbnailUtils.extractThumbnail(bitmapDrawable.getBitmap(), imageWidth, imageWidth);

                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), extractedBitmap);
                circularBitmapDrawable.setCircular(true);

                ii.setImageDrawable(circularBitmapDrawable);

                master.addView(ii);
            } catch (Exception e) {

            }
        }

        master.addView(textLayout);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(master);

        alertDialogBuilder.setCancelable(true).setPositiveButton(getString(R.string.next), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Next asks for another random pick.
                pickRandomStudent();
            }

        }).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void showDateMenu(View anchor, int index) {
        // This is formatted once, when the menu opens, with the device locale: abbreviated
        // weekday, month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("E, MMM d", Locale.getDefault());
        String dateString = sdf.format(new Date(globals.attendanceList.get(index).date.longValue()));
        PopupMenu popup = new PopupMenu(this, anchor);

        // Records which date column the menu was opened for.
        selectedIndex = index;

        String[] menuItems= {
                getString(R.string.sort),getString(R.string.attendance_note),
                getString(2131886232),getString(R.string.export),getString(R.string.remove),
        };

        String[] menuItems2= {
                getString(R.string.sort),getString(R.string.attendance_note),
                getString(R.string.export),getString(R.string.remove),
        };

        // The first list has one extra entry and is shown only when Play Services is available.
        // Ids differ between the two lists, so the handler matches titles rather than ids.
        if (isGooglePlayServicesAvailable())
        {
            for (int i = 0; i < menuItems.length; i++) {
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
            }
        }
        else{
            for (int i = 0; i < menuItems2.length; i++) {
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems2[i]);
            }

        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().toString().equals(getString(R.string.attendance_note))) {
                    editAttendanceNote(index);
                }
                if (item.getTitle().toString().equals(getString(R.string.sort))) {
                    // Sort students by their entry in this date column

                    for (int i=0;i<globals.studentList.size();i++)
                    {
                        // Keys are read from the grid before sorting, while gradeCells rows still
                        // follow the current student order.
                        globals.studentList.get(i).sortKey=gradeCells[i][index].getText().toString();
                    }

                    Collections.sort(globals.studentList, new Comparator<StudentRecord>() {
                        @Override
                        public int compare(StudentRecord obj1, StudentRecord obj2) {
                            // This is plain string order, not AlphanumComparator, so "10"
                            // sorts before "9". Collections.sort is stable, so students with the
                            // same entry keep their previous order.
                            return obj1.sortKey.compareTo(obj2.sortKey);
                        }
                    });

                    refreshStudentList();
                    refreshLayout();
                }
                if (item.getTitle().toString().equals(getString(2131886232))) {
                    // The dialog opens only when either busy flag is set; otherwise the
                    // subscription dialog is shown.
                    if (busy || isBusy){
                        showAttendanceDialog2(index);

                    } else {
                        showSubscriptionDialog(getString(2131886235));
                    }
                }

                if (item.getTitle().toString().equals(getString(R.string.export))) {
                    exportAttendancePdf(index);
                }
                if (item.getTitle().toString().equals(getString(R.string.remove))) {
                    confirmClear(index,dateString);
                }
                return true;
            }
        });

        popup.show();
    }

    public String sort;


    public void refreshStudentList()
    {
        // Rows must be detached before they are re-added, because addView throws
        // IllegalStateException for a child that still has a parent. rowLayouts needs at least one
        // entry per student.
        fixedColumn.removeAllViews();

        Log.e("TAP4","displayStudents");
        for (int i = 0; i < globals.studentList.size(); i++) {
            fixedColumn.addView(rowLayouts[i]);
        }

        refreshRosterView();
    }

    public void showAttendanceMenu2(View anchor, int studentIndex, int dateIndex)
    {
        PopupMenu popup = new PopupMenu(this, anchor);

        for (int i=0;i<globals.attendanceCodes.size();i++)
            popup.getMenu().add(0,i,0,globals.attendanceCodes.get(i).code+"  "+globals.attendanceCodes.get(i).description);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item id is the index into attendanceCodes used to build this menu, so the
                // code list must not change while the menu is open. The code is written under the
                // student id in this date's data node and replaces any earlier value.
                database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/"
                        + globals.classList.get(globals.settings.classIndex).id + "/attendanceList/"
                        + globals.attendanceList.get(dateIndex).id + "/data").
                        child(globals.studentList.get(studentIndex).id).setValue(globals.attendanceCodes.get(item.getItemId()).code);

                return true;
            }
        });

        popup.show();
    }

    public boolean hasWriteExternalPermission;
    public boolean couldSyncContacts;
    public int emailsSent;
    public boolean marketConnected;
    public int selectedRow;
    public boolean loadedFromFileExtra = false;
    public int selectedColumn;
    public int pendingIndex;
    public View.OnClickListener gradeClickListener;
    public View.OnLongClickListener gradeLongClickListener;
    public View.OnClickListener nameClickListener;

    /**
     * The attendance notice about one student, as the emails send it and SMSIntentView texts it:
     * the absence code's description, the class and the date ("E, d-MMM"), then the custom message
     * as its own paragraph when there is one.
     */
    public static String attendanceNotice(Context context, String absence, String className, String dateTitle, String customMessage) {
        String notice = context.getString(R.string.Your_child) + " " + absence + " " + context.getString(R.string.Phys_Edu_class_on) + " " + className + " " + dateTitle;
        if (!customMessage.equals("")) {
            notice = notice + "\n" + "\n" + customMessage;
        }
        return notice;
    }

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
            long time = globals.attendanceList.get(whichDate).date.longValue();
            Date date = new Date(time);
            dateString = attendanceFormat.format(date);
            dayTest = dayFormat.format(date);
            String className = globals.classList.get(globals.settings.classIndex).name;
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
                                    currentTeacherName = attendanceNotice(TeacherAidePro.this, globals.attendanceCodes.get(position).description, className, dayTest + ", " + dateString, customMessage);
                                    emailSubject = getString(R.string.attendance_about) + globals.studentList.get(i).firstName + " " + globals.studentList.get(i).lastName;
                                    // languageCode carries the recipient address into createEmail.
                                    languageCode = globals.studentList.get(i).email;
                                    try {
                                        if (gmailEnabled) sendEmail(gmailService, accountEmail, createEmail(languageCode, accountEmail, emailSubject, currentTeacherName));
                                    } catch (MessagingException e1) {
                                        e1.printStackTrace();
                                    } catch (UserRecoverableAuthIOException ex1) {
                                        startActivityForResult(ex1.getIntent(), 60);
                                        return null;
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
                                String attendance = globals.attendanceCodes.stream().filter(c -> c.code.equals(selectedStudentNames.get(position))).findFirst().get().description;
                                currentTeacherName = attendanceNotice(TeacherAidePro.this, attendance, className, dayTest + ", " + dateString, customMessage);
                                emailSubject = getString(R.string.attendance_about) + globals.studentList.get(i).firstName + " " + globals.studentList.get(i).lastName;
                                // Each parent is mailed only when their contact preference is
                                // "Both" or "Email", so both parents can receive the same message.
                                if ((globals.studentList.get(i).parent1Messaging.equals("Both")) || (globals.studentList.get(i).parent1Messaging.equals("Email"))) {
                                    validateEmail(globals.studentList.get(i).parent1Email);
                                    if (emailValid) {
                                        languageCode = globals.studentList.get(i).parent1Email;
                                        try {
                                            if (gmailEnabled) sendEmail(gmailService, accountEmail, createEmail(languageCode, accountEmail, emailSubject, currentTeacherName));
                                        } catch (MessagingException e) {
                                            e.printStackTrace();
                                        } catch (UserRecoverableAuthIOException ex1) {
                                            startActivityForResult(ex1.getIntent(), 60);
                                            return null;
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                                if ((globals.studentList.get(i).parent2Messaging.equals("Both")) || (globals.studentList.get(i).parent2Messaging.equals("Email"))) {
                                    validateEmail(globals.studentList.get(i).parent2Email);
                                    if (emailValid) {
                                        languageCode = globals.studentList.get(i).parent2Email;
                                        try {
                                            if (gmailEnabled) sendEmail(gmailService, accountEmail, createEmail(languageCode, accountEmail, emailSubject, currentTeacherName));
                                        } catch (MessagingException e2) {
                                            e2.printStackTrace();
                                        } catch (UserRecoverableAuthIOException ex1) {
                                            startActivityForResult(ex1.getIntent(), 60);
                                            return null;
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
            if (screenWidth < screenHeight) {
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
                ListStudentSubmissionsResponse response = classroomService.courses().courseWork().studentSubmissions().list(globals.classList.get(globals.settings.classIndex).classroomId, courseWorkId).execute();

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
                    if (!globals.studentList.get(i).classroomId.equals("")) {
                        int closure = i;
                        // A submission is matched when its userId equals the student's googleId;
                        // the first match wins.
                        studentKey = IntStream.range(0, submissions.size())
                                .filter(s -> submissions.get(s).getUserId().equals(globals.studentList.get(closure).classroomId))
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
            DatabaseReference currentClass = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/assignmentList/" + assignmentKey + "/data");

            Map<String, Object> gradeSync = new HashMap<>();
            for (int i = 0; i < globals.studentList.size(); i++) {
                if (graded[i]) {
                    Log.e("TAP4", grades[i]);
                    gradeSync.put(globals.studentList.get(i).id, grades[i]);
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
                courseWorkResponse = classroomService.courses().courseWork().list(globals.classList.get(globals.settings.classIndex).classroomId)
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
                            // kept only when classroomAction is not "syncAssignmentToClassroom".
                            if (work.containsKey("associatedWithDeveloper") || !classroomAction.equals("syncAssignmentToClassroom")) {
                                // Line breaks in the title become spaces, so "Unit\r\nTest"
                                // becomes "Unit  Test" with two spaces.
                                Assignment newAssignment = new Assignment("", work.getTitle().replace("\n", " ").replace("\r", " "));
                                if (work.getDescription() != null) {
                                    String description = work.getDescription();
                                    newAssignment.details = description;
                                }
                                if (work.containsKey("associatedWithDeveloper")) {
                                    newAssignment.classroomByApp = true;
                                }
                                if (work.getMaxPoints() != null) {
                                    // intValue truncates fractional points, so 9.5 becomes 9.
                                    newAssignment.maxPoints = work.getMaxPoints().intValue();
                                }
                                // The category is copied only when the class uses grade
                                // categories.
                                if (globals.classList.get(globals.settings.classIndex).categoryEnabled) {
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
                                    newAssignment.date = (double) newCalendar.getTimeInMillis();
                                } else {
                                    // Work with no due date is stamped with the fetch time.
                                    newAssignment.date = (double) System.currentTimeMillis();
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
         * selectedAssignment, and the course from courseId and courseWorkId.
         */
        public String syncGrades(String... s2) {
            CourseWork cw;
            try {
                // A failed fetch leaves cw null, so no grades are sent and finishSync shows the
                // failure alert.
                cw = classroomService.courses().courseWork().get(courseId, courseWorkId).execute();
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
                            List<StudentSubmission> sl = classroomService.courses().courseWork().studentSubmissions().list(courseId, courseWorkId).execute().getStudentSubmissions();
                            for(int i=0;i<GlobalVar.studentList.size();i++){
                                int k = i;
                                // Index of the submission whose Google user id matches this
                                // student, or -1 if none. Students with no matching submission are
                                // skipped.
                                int sa = IntStream.range(0, sl.size()).filter(x -> sl.get(x).getUserId().equals(GlobalVar.studentList.get(k).classroomId)).findFirst().orElse(-1);
                                if(sa>=0) {
                                    StudentSubmission s = new StudentSubmission();
                                    int j = i;
                                    // Each grade row holds the student id at index 0 and the grade
                                    // text at index 1. If several rows match, only the first is
                                    // used.
                                    List<List<String>> df = GlobalVar.assignmentList.get(selectedAssignment).scores.stream().filter(y -> y.get(0).equals(GlobalVar.studentList.get(j).id)).collect(Collectors.toList());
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
                                    classroomService.courses().courseWork().studentSubmissions().patch(courseId, courseWorkId, sl.get(sa).getId(), s).setUpdateMask("draftGrade,assignedGrade").execute();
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
            // Turned while sending, this screen is made anew; a dialog on the old one would crash.
            if (isDestroyed()) return;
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
         * at index selectedAssignment.
         */
        public String createCourseWork(String... s) {
            CourseWork cw = new CourseWork();
            cw.setTitle(GlobalVar.assignmentList.get(selectedAssignment).title);
            if(!GlobalVar.assignmentList.get(selectedAssignment).details.equals(""))
                cw.setDescription(GlobalVar.assignmentList.get(selectedAssignment).details);
            cw.setMaxPoints(GlobalVar.assignmentList.get(selectedAssignment).maxPoints);
            Calendar d = Calendar.getInstance();
            // The stored due date is used only if it is more than a day away; otherwise the due
            // date becomes now plus 86400000 ms (24 h). For example, an assignment due in two
            // hours is sent as due tomorrow.
            if(GlobalVar.assignmentList.get(selectedAssignment).date > d.getTimeInMillis() + 86400000L)
                d.setTimeInMillis(GlobalVar.assignmentList.get(selectedAssignment).date.longValue());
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
                CourseWork c = classroomService.courses().courseWork().create(courseId, cw).execute();
                courseWorkId = c.getId();
                GlobalVar.assignmentList.get(selectedAssignment).classroomId = c.getId();
                GlobalVar.assignmentList.get(selectedAssignment).classroomByApp = c.getAssociatedWithDeveloper();
                // The new id is saved in memory and under this user's class and assignment in
                // Firebase. Later uploads can then patch this course work instead of creating it
                // again. classroomByApp records whether those patches will be allowed.
                DatabaseReference dbn = database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/" + GlobalVar.assignmentList.get(selectedAssignment).id);
                dbn.child("classroomId").setValue(c.getId());
                dbn.child("classroomByApp").setValue(c.getAssociatedWithDeveloper());
                List<StudentSubmission> sl = classroomService.courses().courseWork().studentSubmissions().list(courseId, c.getId()).execute().getStudentSubmissions();
                for(int i=0;i<GlobalVar.studentList.size();i++){
                    int k = i;
                    int sa = IntStream.range(0, sl.size()).filter(x -> sl.get(x).getUserId().equals(GlobalVar.studentList.get(k).classroomId)).findFirst().orElse(-1);
                    if(sa>=0) {
                        int j = i;
                        List<List<String>> df = GlobalVar.assignmentList.get(selectedAssignment).scores.stream().filter(y->y.get(0).equals(GlobalVar.studentList.get(j).id)).collect(Collectors.toList());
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
                        classroomService.courses().courseWork().studentSubmissions().patch(courseId, c.getId(), sl.get(sa).getId(), sl.get(sa)).setUpdateMask("draftGrade,assignedGrade").execute();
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
            // Turned while sending, this screen is made anew; a dialog on the old one would crash.
            if (isDestroyed()) return;
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (!errorMessage.isEmpty())
                showAlert(getString(R.string.error), getString(R.string.assignment_added));
        }
    }
}
