package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.gmail.Gmail;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import base.BaseActivity;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import model.AttendanceColumn;
import app.model.ClassInfo;
import model.LoadTask;
import model.Student;

public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {
    /**
     * Only the send scope is requested, so this credential grants no read access to the mailbox.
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
    public FirebaseAuth firebaseAuth;
    public boolean isLoading;
    public LinearLayout footerLayout;
    public FirebaseDatabase firebaseDatabase;
    public boolean cloudSyncEnabled;
    public LinearLayout classListLayout;
    public DatabaseReference userReference;
    public boolean needsRefresh;
    public LinearLayout studentListLayout;
    public DatabaseReference classReference;
    public boolean isEditing;
    public ImageView classImageView;
    public Query studentQuery;
    public boolean isFirstLoad;
    public LinearLayout helpOverlay;
    public Query attendanceQuery;
    public boolean showAverages;
    public NestedScrollView mainScrollView;
    public Query gradeQuery;
    public boolean isPortrait;
    public LinearLayout gridLayout;
    public Query notesQuery;
    public boolean isTablet;
    public LinearLayout nameColumnLayout;
    public DatabaseReference settingsReference;
    public int selectedIndex;
    public LinearLayout dataColumnLayout;
    public ValueEventListener classListener;
    public int columnWidth;
    public ValueEventListener studentListener;
    public ValueEventListener attendanceListener;
    public int screenWidth;
    public ValueEventListener gradeListener;
    public int screenHeight;
    public ValueEventListener notesListener;
    public int screenWidthDp;
    public LinearLayout attendanceHeaderLayout;
    public ValueEventListener settingsListener;
    public int rowHeight;
    public LinearLayout gradeHeaderLayout;
    public ValueEventListener termListener;
    public boolean attendanceMode;
    public String userId;
    public String classKey;
    public Button addButton;
    public ArrayList courseList;
    public LinearLayout toolbarLayout;
    public LinearLayout bottomLayout;
    public MaterialButton dateButton;
    public TextView dateTextView;
    public TextView titleTextView;
    public Calendar selectedCalendar;
    public TextView subtitleTextView;
    public String accountName;
    public Gmail gmailService;
    public GoogleAccountCredential gmailCredential;
    public GoogleSignInAccount signInAccount;
    public Toolbar toolbar;
    public LinearLayout rootLayout;
    public boolean signedIn;
    public boolean classroomAuthorized;
    public Calendar calendar;
    public Classroom classroomService;
    public int paddingUnit;
    public GoogleAccountCredential classroomCredential;
    public LinearLayout contentLayout;
    public String courseId;
    public String courseName;
    public String courseWorkId;
    public String courseWorkTitle;
    public int courseCount;
    public int textSizeUnit;
    public LinearLayout menuLayout;
    public FloatingActionButton floatingActionButton;
    public LinearLayout emptyLayout;
    public float scale;
    public Vibrator vibrator;
    public TypedValue typedValue;
    public SharedPreferences prefs;
    public String sortMode;
    public SharedPreferences.Editor editor;
    public String dateFormat;
    public int sortOrder;
    public String displayName;
    public int fontSize;
    public ImageView menuImage;
    public LinearLayout navigationLayout;
    public TextToSpeech textToSpeech;
    public ImageView syncImage;
    public BottomNavigationView bottomNavigation;
    public String deviceType;
    public LinearLayout averageLayout;
    public int themeColor;
    public LinearLayout summaryLayout;
    public MaterialButtonToggleGroup modeToggleGroup;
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
    public final TextView[] numberViews;
    public TextView[] infoViews;
    public LinearLayout[] rowLayouts;
    public FrameLayout[] photoFrames;
    public ImageView[] photoViews;
    public TextView[] initialsViews;
    public ImageView[] flagViews;
    public ImageView[] noteIcons;
    public LinearLayout[] nameCells;
    public LinearLayout[] dataRows;
    public LinearLayout[][] gradeCellLayouts;
    public LinearLayout[][] gradeCellFrames;
    public TextView[][] cellTexts;
    public LinearLayout[][] cellDetailLayouts;
    public TextView[][] cellDetailTexts;
    public LinearLayout[] columnHeaders;
    public TextView[] columnTitles;
    public TextView[] columnDates;
    public TextView[] columnPoints;
    public LoadTask primaryTask;
    public LoadTask secondaryTask;
    public int scrollPositionX;
    public int scrollPositionY;
    public LinearLayout[] leftRowLayouts;
    public LinearLayout[] rightRowLayouts;
    public final HttpTransport httpTransport;
    public final JsonFactory jsonFactory;
    public List recipients;
    public int studentCount;
    public int assignmentCount;
    public int attendanceCount;
    public boolean scrolling;
    public GlobalVar globalVar;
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
        nameViews = new TextView[201];
        numberViews = new TextView[201];
        infoViews = new TextView[201];
        rowLayouts = new LinearLayout[201];
        photoFrames = new FrameLayout[201];
        photoViews = new ImageView[201];
        initialsViews = new TextView[201];
        flagViews = new ImageView[201];
        noteIcons = new ImageView[201];
        nameCells = new LinearLayout[201];
        dataRows = new LinearLayout[201];
        // Two-dimensional arrays are indexed [row][column], matching the row * 1000 + column tags
        // decoded in the cell listeners.
        gradeCellLayouts = new LinearLayout[201][200];
        gradeCellFrames = new LinearLayout[201][200];
        cellTexts = new TextView[201][200];
        cellDetailLayouts = new LinearLayout[201][200];
        cellDetailTexts = new TextView[201][200];
        columnHeaders = new LinearLayout[200];
        columnTitles = new TextView[200];
        columnDates = new TextView[200];
        columnPoints = new TextView[200];
        primaryTask = null;
        secondaryTask = null;
        scrollPositionX = 0;
        scrollPositionY = 0;
        leftRowLayouts = new LinearLayout[201];
        rightRowLayouts = new LinearLayout[201];
        // These are final, so each activity instance creates them once and never replaces them.
        httpTransport = new NetHttpTransport();
        jsonFactory = new GsonFactory();
        recipients = new ArrayList<>();
        studentCount = 0;
        assignmentCount = 0;
        attendanceCount = 0;
        scrolling = false;
        globalVar = GlobalVar.getInstance();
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
                    showAttendanceView();
                }
                if (checkedId == 2) {
                    if (initialized) {
                        refreshNeeded = true;
                    }
                    showGradesView();
                }
                if (checkedId == 3) {
                    // The seating chart needs loaded data, at least one class, a selected class
                    // and at least one student.
                    if (GlobalVar.settings.dataLoaded) {
                        if (GlobalVar.classList.size() > 0
                                && GlobalVar.settings.currentClass >= 0 && GlobalVar.studentList.size() > 0) {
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
                                modeToggleGroup.check(1);
                            } else {
                                modeToggleGroup.check(2);
                            }
                            // An empty class list gets its own message; otherwise the selected
                            // class has no students.
                            if (GlobalVar.classList.size() == 0) {
                                showNotice(getString(2131886599));
                            } else {
                                showNotice(getString(2131886601));
                            }
                        }
                    } else {
                        showAlertDialog(getString(2131886129), getString(2131886974));
                    }
                }
                if (checkedId == 4) {
                    if (GlobalVar.settings.dataLoaded) {
                        // Unlike the seating chart check, this one does not test that the class
                        // list is non-empty. It only tests the selected index and the student
                        // count.
                        if (GlobalVar.settings.currentClass >= 0 && GlobalVar.studentList.size() > 0) {
                            // Outside admin and demo mode, a negative currentTerm blocks the
                            // groups screen.
                            if (!adminMode && !demoMode && GlobalVar.currentTerm < 0) {
                                showWarning(getString(2131886614));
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
                            modeToggleGroup.check(1);
                        } else {
                            modeToggleGroup.check(2);
                        }
                        if (GlobalVar.classList.size() == 0) {
                            showNotice(getString(2131886599));
                            return;
                        }
                        showNotice(getString(2131886601));
                        return;
                    }
                    showAlertDialog(getString(2131886129), getString(2131886974));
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
                        showAttendanceDateMenu(columnHeaders[column], column);
                        return;
                    }
                    showAlertDialog(getString(2131886129), getString(2131886920));
                    return;
                }
                if (GlobalVar.gradeList.size() > 0) {
                    showAssignmentMenu(columnHeaders[column], column);
                    return;
                }
                showAlertDialog(getString(2131886129), getString(2131886913));
            }
        };
        // Cell tags encode row * 1000 + column
        cellClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                // When editing is refused, the read-only message takes priority over the generic
                // warning.
                if (canEdit()) {
                    // Tag 12005 decodes to row 12 and column 5. This only works while columns stay
                    // below 1000, and the 200-column arrays keep them there.
                    int row = ((Integer) view.getTag()) / 1000;
                    int column = ((Integer) view.getTag()) % 1000;
                    // In attendance mode with no attendance columns, control falls through to
                    // grade entry if grades exist.
                    if (GlobalVar.attendanceList.size() > 0 & attendanceMode) {
                        showAttendanceCellMenu(cellTexts[row][column], row, column);
                        return;
                    }
                    if (GlobalVar.gradeList.size() > 0) {
                        openGradeEntry(row, column);
                    }
                    return;
                }
                if (globalVar.isReadOnly()) {
                    showWarning(getString(2131887493));
                    return;
                }
                showWarning(getString(2131886614));
            }
        };
        studentMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                // Student menu buttons are tagged 3000 + row index.
                int index = ((Integer) view.getTag()) - 3000;
                showStudentMenu(index);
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
                if (canEdit()) {
                    if (attendanceMode && GlobalVar.attendanceList.size() > 0) {
                        showAttendanceNoteMenu(cellDetailTexts[row][column], row, column);
                        return;
                    }
                    if (GlobalVar.gradeList.size() > 0) {
                        editGradeCell(row, column, true);
                    }
                    return;
                }
                if (globalVar.isReadOnly()) {
                    showWarning(getString(2131887493));
                    return;
                }
                showWarning(getString(2131886614));
            }
        };
        // Long press fills the attendance cell with the default attendance code
        cellLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                vibrate();
                // An empty default code disables the long press entirely, apart from the
                // vibration.
                if (!GlobalVar.settings.defaultAttendanceCode.equals("")) {
                    if (GlobalVar.attendanceList.size() > 0) {
                        int row = ((Integer) view.getTag()) / 1000;
                        int column = ((Integer) view.getTag()) % 1000;
                        if (attendanceMode) {
                            // The code is written to
                            // users/{uid}/classInfo/{classId}/attendanceList/{columnId}/data/{studentId}
                            // for the currently selected class. Nothing is written outside
                            // attendance mode.
                            String uid = getFirebaseAuth(TeacherAidePro.this).getUid();
                            String classId = ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.currentClass)).id;
                            DatabaseReference reference = firebaseDatabase.getReference("users/" + uid + "/classInfo/" + classId
                                    + "/attendanceList/" + ((AttendanceColumn) GlobalVar.attendanceList.get(column)).id + "/data");
                            DatabaseReference studentReference = reference.child(((Student) GlobalVar.studentList.get(row)).id);
                            studentReference.setValue(GlobalVar.settings.defaultAttendanceCode);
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
        helpOverlay.setPadding(0, paddingUnit * 12, 0, 0);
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
        int padding = paddingUnit;
        messageView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        // Example: on a 1600 px wide screen with scale 2.0, sidePadding = (1600 - 1160) / 2 = 220
        // px on each side. Top padding also drops to one unit and bottom padding to zero.
        if (screenWidthDp > 600) {
            // Keep the text about 580dp wide on large screens
            int sidePadding = (int) ((screenWidth - scale * 580.0F) / 2.0F);
            messageView.setPadding(sidePadding, paddingUnit, sidePadding, 0);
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
        videoLink.setPadding(0, paddingUnit * 4, 0, 0);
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
    public static LoadTask getSecondaryTask(TeacherAidePro activity) {
        return activity.secondaryTask;
    }

    public static LoadTask getPrimaryTask(TeacherAidePro activity) {
        return activity.primaryTask;
    }

    public static FirebaseAuth getFirebaseAuth(TeacherAidePro activity) {
        return activity.firebaseAuth;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public static boolean hasNetworkConnection(TeacherAidePro activity) {
        return activity.isNetworkAvailable();
    }
}
