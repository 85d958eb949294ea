package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import base.BaseActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.Assignment;
import app.model.AttendanceRecord;
import app.model.ClassInfo;
import app.model.ClassroomData;
import app.model.CustomGrade;
import app.model.GradeCalculator;
import app.model.StudentNotes;
import app.model.Student2;

public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {
    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};
    public LinearLayout attendancePanel, classPanel, headerRow;
    public FirebaseAuth auth;

    public String deviceType;

    public FirebaseDatabase database;
    public DatabaseReference classInfoReference;
    public FrameLayout[] cellFrames;
    public LinearLayout[][] cellLayouts;
    public final int columnCount;

    public int columnCount2;

    public ValueEventListener attendanceListener2, assignmentListener2, attendanceListener3, assignmentListener;
    public Query attendanceQuery, assignmentQuery2;
    public LinearLayout[] rowLayouts3, rowLayouts, nameLayouts, columnLayouts;
    public TextView[] headerTexts, nameTexts;
    public TextView[][] gradeCells;

    public ImageView[] checkIcons, headerIcons;

    public float scale;
    public int padding;
    public LinearLayout centerRow, bottomBar;
    public LinearLayout footerLayout, footerLayout2, contentLayout3;
    public ImageView avatarView;

    public ImageView assignmentIcon;

    public final HttpTransport httpTransport;
    public final JsonFactory jsonFactory;
    public boolean isBusy = false;

    public SharedPreferences preferences;
    public GoogleAccountCredential gmailCredential;
    public GoogleSignInAccount signedInAccount;
    public Calendar calendar2;
    public boolean busy = false;
    public boolean assignmentMode, attendanceMode;
    public int textSize = 16;
    public String market = "";
    public int selectedTab = 0;
    public String languageCode;
    public boolean dialogShown = false;
    public boolean isEditing, useDocsApp, isEditing2;
    public boolean classesLoaded, attendanceLoaded, attendanceSaved;

    public String classId, classId2, currentTeacherName;
    public GlobalVar globals;
    public View.OnLongClickListener cellLongClickListener;
    public View.OnClickListener itemClickListener;
    public int selectedPosition;
    public String attendanceMode2;

    /**
     * i and j are passed unchanged to whichever dialog is chosen. Menu ids 0 and 1 match the cases
     * below.
     */
    public void showItemMenu(View v, final int i, final int j) {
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
        if (assignmentQuery2 != null && assignmentListener2 != null) {
            assignmentQuery2.removeEventListener(assignmentListener2);
        }
        // Requires classIndex to point at an existing class; the path is built from that class's
        // id.
        assignmentQuery2 = database.getReference("users/" + this.auth.getUid() + "/classInfo/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).id + "/assignmentList").orderByChild("date");
        assignmentListener2 = new ValueEventListener() {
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
                                    assignment.data.add(entry);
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
                if (GlobalVar.settings.assignmentSort.equals("category")) {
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
                    ((Student2) GlobalVar.studentList.get(i)).average = gradeCalculator.calculateAverage(i);
                }
                TeacherAidePro.this.sortStudents();
                TeacherAidePro.this.loadStudentNotes();
            }
        };
        if (this.assignmentQuery2 != null) {
            this.assignmentQuery2.removeEventListener(this.assignmentListener2);
        }
        this.assignmentQuery2.addValueEventListener(this.assignmentListener2);
    }


    public void exportAttendancePdf(final int i) {
        // The class name becomes part of the file name. "*!" is turned back into a comma, and
        // characters that file systems reject (\ / ? : " * > < |) are stripped.
        String className = ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).name.replace("*!", ",").replaceAll("[\\\\/?:\"*><|]", "");
        ClassroomData classroomData = new ClassroomData();
        final String str = className + "_" + classroomData.formatDate(this, ((AttendanceRecord) GlobalVar.attendanceList.get(i)).date.longValue()) + "_" + classroomData.formatDay(this, ((AttendanceRecord) GlobalVar.attendanceList.get(i)).date.longValue()) + "_Attendance_Report.pdf";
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
                        PdfExporter.export(TeacherAidePro.this, webView2, getExternalFilesDir(null), "/PDF/" + str, false, new PdfExporter.PdfExportCallback() {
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
                                TeacherAidePro.this.startActivity(intent);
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
        if (attendanceQuery != null && attendanceListener2 != null) {
            attendanceQuery.removeEventListener(attendanceListener2);
        }
        attendanceQuery = database.getReference("users/" + this.auth.getUid() + "/classInfo/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).id + "/attendanceList").orderByChild("date");
        attendanceListener2 = new ValueEventListener() {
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
                if (TeacherAidePro.this.assignmentMode) {
                    GlobalVar globalVar3 = TeacherAidePro.this.globals;
                    if (GlobalVar.classSelection == null) {
                        TeacherAidePro.this.loadRandomCalled(false);
                    } else {
                        globalVar3 = TeacherAidePro.this.globals;
                        if (GlobalVar.classSelection.classId != ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).id) {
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
            this.attendanceQuery.removeEventListener(this.attendanceListener2);
        }
        this.attendanceQuery.addValueEventListener(this.attendanceListener2);
    }

    public void showAttendanceDialog(final int i) {
        int size = ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).customGrades.size();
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
        values[1] = "" + ((int) ((Assignment) GlobalVar.assignmentList.get(i)).maxPoints);
        values[2] = "0";
        for (int i2 = 0; i2 < size; i2++) {
            labels[i2 + 3] = ((CustomGrade) ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).customGrades.get(i2)).label;
            // A custom grade's stored value is its own label.
            values[i2 + 3] = ((CustomGrade) ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).customGrades.get(i2)).label;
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
                DatabaseReference reference = TeacherAidePro.this.database.getReference("users/" + TeacherAidePro.getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).id + "/assignmentList/" + ((Assignment) GlobalVar.assignmentList.get(i)).id + "/data");
                Map<String, Object> map = new HashMap<>();
                // Only empty cells get the chosen value
                for (int i2 = 0; i2 < GlobalVar.studentList.size(); i2++) {
                    // gradeCells is indexed [student][assignment], so it needs a row for every
                    // student and column i for this assignment.
                    if (gradeCells[i2][i].getText().toString().equals("")) {
                        map.put(((Student2) GlobalVar.studentList.get(i2)).id, values[which]);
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
        this.classInfoReference = this.database.getReference("users/" + this.auth.getUid() + "/classInfo/" + ((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).id + "/studentNotes");
        this.attendanceListener3 = new ValueEventListener() {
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
                        // Notes are ordered by the date field compared as text. This matches
                        // numeric order only while all dates have the same number of digits.
                        studentNotes.notes.sort(Comparator.comparing(note -> note.get(1)));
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
        if (this.classInfoReference != null) {
            this.classInfoReference.removeEventListener(this.attendanceListener3);
        }
        this.classInfoReference.addValueEventListener(this.attendanceListener3);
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
            updateGradeCells();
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
        if (GlobalVar.settings.classIndex < 0 || !((ClassInfo) GlobalVar.classList.get(GlobalVar.settings.classIndex)).showPanel) {
            this.classPanel.setVisibility(View.INVISIBLE);
        } else {
            this.classPanel.setVisibility(View.VISIBLE);
        }
        refreshStudentRows();
        rebuildGrid();
        refreshHeaderCells();
        refreshAttendanceRows();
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
}
