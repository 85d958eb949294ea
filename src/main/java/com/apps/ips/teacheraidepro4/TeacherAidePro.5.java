package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import compat.ColorHelper;
import base.BaseActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.model.GradeTable;
import app.model.Student2;
import app.model.GradeCalculator;
import app.model.Assignment;

public class TeacherAidePro extends BaseActivity
    implements TextToSpeech.OnInitListener {

    public static final String[] GMAIL_SCOPES = {
            "https://www.googleapis.com/auth/gmail.send"};

    public boolean isBusy = false, busy = false, classesLoaded, attendanceLoaded, hasClass,
            attendanceMode, emailValid;
    public ImageView logoImage;
    public LinearLayout[] rowLayouts, rowLayouts2, columnLayouts;
    public LinearLayout[][] cellLayouts, cellGrid2, cellBottomLayouts;
    public LinearLayout classPanel, attendancePanel, headerLayout,
            contentLayout2, footerLayout, footerLayout2, footerLayout3, contentLayout3, assignmentLayout;
    /**
     * Length 200 must match the loop bound in layoutGrid.
     */
    public final TextView[] headerCells = new TextView[200];
    public final TextView[] dayHeaders = new TextView[200];
    public TextView[] detailViews;
    public TextView[][] gradeCells, cellBottomTexts;
    public LinearLayout[] cardLayouts;
    public GradeTable gradeTable;

    public View.OnClickListener itemClickListener, actionClickListener;
    public View.OnLongClickListener cellLongClickListener;
    public FirebaseAuth auth;
    public FirebaseDatabase database;
    public DatabaseReference classReference;
    public Query assignmentQuery2;

    public float scale;
    public int textSize = 16, textSize2, columnWidth, columnCount2, pageCount, chartRow, chartColumn, cellWidth2,
            padding, screenWidth2, attendanceCode;
    public String classId, market = "", decimalSeparator, deviceType, emailSubject;
    public SharedPreferences preferences;
    public TypedValue backgroundValue;

    public GlobalVar globals;

    public ValueEventListener attendanceListener, classListener, assignmentListener, gradesListener, attendanceListener2;

    public BottomNavigationView bottomNav;
    public NestedScrollView scrollView;

    // Orders strings by alternating digit and non-digit runs, comparing digit runs numerically
    public static class AlphanumericComparator implements Comparator
    {

        public int compareAlphanumeric(String str1, String str2) {

            Pattern pattern = Pattern.compile("(\\d+)|(\\D+)");
            Matcher matcher1 = pattern.matcher(str1);
            Matcher matcher2 = pattern.matcher(str2);

            // Both strings are split into alternating digit and non-digit runs and compared one
            // pair at a time. An empty string yields no runs, so charAt(0) is never reached on an
            // empty token.
            while (matcher1.find() && matcher2.find()) {
                String token1 = matcher1.group();
                String token2 = matcher2.group();

                // Digit runs are compared as numbers only when both tokens are digits, so "a2"
                // sorts before "a10" (2 < 10). A digit run against a text run falls back to
                // String.compareTo, which puts digits before letters.
                if (Character.isDigit(token1.charAt(0)) && Character.isDigit(token2.charAt(0))) {
                    // Each digit run must fit in an int. A longer run, such as "99999999999",
                    // makes parseInt throw NumberFormatException.
                    int num1 = Integer.parseInt(token1);
                    int num2 = Integer.parseInt(token2);
                    int comparison = Integer.compare(num1, num2);
                    if (comparison != 0) {
                        return comparison;
                    }
                }

                else {
                    int comparison = token1.compareTo(token2);
                    if (comparison != 0) {
                        return comparison;
                    }
                }
            }

            // Reached only after every compared pair was equal. The result depends on which
            // matcher can still find a run.
            return Boolean.compare(matcher1.find(), matcher2.find());
        }

        /**
         * The raw Comparator casts both arguments, so anything other than a String throws
         * ClassCastException.
         */
        @Override
        public int compare(Object arg0, Object arg1) { return compareAlphanumeric((String)arg0, (String)arg1); }

    }


    public void buildGrid() {

        int i, j, rows;

        // Row count follows the mode: attendance records in attendance mode, assignments
        // otherwise.
        if (attendanceMode) { rows = GlobalVar.attendanceList.size(); }
        else { rows = GlobalVar.assignmentList.size(); }

        // columnCount2 is set by layoutGrid (ht3 + ht6). With scale 2 that is 30 + 44 = 74, so
        // cellHeight = 74 + 60 = 134, and each half-cell is 67.
        int cellHeight = columnCount2;

        cellHeight += (int) (30 * scale);

        // With scale 2 and columnCount2 74: 200 + 37 = 237.
        int cellHeight2 = (int) (100 * scale) + columnCount2 / 2;

        // Resizes the cells that already exist to the current cellWidth2 and height before the
        // grid is grown.
        for (i = 0; i < chartColumn; i++) {

            for (j = 0; j < chartRow; j++) {

                gradeCells[i][j].setWidth(cellWidth2);
                gradeCells[i][j].setHeight(cellHeight / 2);
                cellGrid2[i][j].setLayoutParams(new LinearLayout.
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

                    cellGrid2[i][j] = new LinearLayout(this);
                    cellGrid2[i][j].setOrientation(LinearLayout.VERTICAL);
                    cellGrid2[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight / 2));

                    gradeCells[i][j] = new TextView(this);
                    gradeCells[i][j].setSingleLine(true);

                    gradeCells[i][j].setWidth(cellWidth2);
                    gradeCells[i][j].setHeight(cellHeight / 2);
                    // The tag packs column i (student) and row j as 1000*i + j; student 3, row 7
                    // gives 3007. This decodes uniquely only while j stays below 1000.
                    gradeCells[i][j].setTag((1000 * i) + j);
                    gradeCells[i][j].setTextSize(textSize2);
                    gradeCells[i][j].setGravity(Gravity.CENTER);
                    gradeCells[i][j].setOnClickListener(itemClickListener);
                    gradeCells[i][j].setOnLongClickListener(cellLongClickListener);
                    cellGrid2[i][j].addView(gradeCells[i][j]);

                    cellBottomLayouts[i][j] = new LinearLayout(this);
                    cellBottomLayouts[i][j].setOrientation(LinearLayout.VERTICAL);
                    cellBottomLayouts[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight / 2));
                    cellBottomLayouts[i][j].setTag((1000 * i) + j);
                    cellBottomLayouts[i][j].setClickable(true);
                    cellBottomLayouts[i][j].setBackgroundResource(backgroundValue.resourceId);
                    cellBottomLayouts[i][j].setOnClickListener(actionClickListener);

                    cellBottomTexts[i][j] = new TextView(this);
                    cellBottomTexts[i][j].setTextSize(textSize2 - 3);
                    cellBottomTexts[i][j].setGravity(Gravity.CENTER);
                    cellBottomTexts[i][j].setHeight(cellHeight2);
                    cellBottomTexts[i][j].setMaxLines(2);
                    cellBottomLayouts[i][j].addView(cellBottomTexts[i][j]);

                    cellLayouts[i][j].addView(cellGrid2[i][j]);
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

                    cellGrid2[i][j] = new LinearLayout(this);
                    cellGrid2[i][j].setOrientation(LinearLayout.VERTICAL);
                    cellGrid2[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight / 2));

                    gradeCells[i][j] = new TextView(this);
                    gradeCells[i][j].setSingleLine(true);

                    gradeCells[i][j].setWidth(cellWidth2);
                    gradeCells[i][j].setHeight(cellHeight / 2);
                    gradeCells[i][j].setTag((1000 * i) + j);
                    gradeCells[i][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize2);
                    gradeCells[i][j].setGravity(Gravity.CENTER);
                    gradeCells[i][j].setOnClickListener(itemClickListener);
                    gradeCells[i][j].setOnLongClickListener(cellLongClickListener);
                    cellGrid2[i][j].addView(gradeCells[i][j]);

                    cellBottomLayouts[i][j] = new LinearLayout(this);
                    cellBottomLayouts[i][j].setOrientation(LinearLayout.VERTICAL);
                    cellBottomLayouts[i][j].setLayoutParams(new LinearLayout.LayoutParams(cellWidth2, cellHeight / 2));
                    cellBottomLayouts[i][j].setTag((1000 * i) + j);
                    cellBottomLayouts[i][j].setOnClickListener(actionClickListener);
                    cellBottomLayouts[i][j].setClickable(true);
                    cellBottomLayouts[i][j].setBackgroundResource(backgroundValue.resourceId);

                    cellBottomTexts[i][j] = new TextView(this);
                    cellBottomTexts[i][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize2 - 3);
                    cellBottomTexts[i][j].setGravity(Gravity.CENTER);
                    cellBottomTexts[i][j].setHeight(cellHeight2);
                    cellBottomTexts[i][j].setMaxLines(2);
                    cellBottomLayouts[i][j].addView(cellBottomTexts[i][j]);

                    cellLayouts[i][j].addView(cellGrid2[i][j]);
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
     * Sets columnCount2 and cellWidth2, which buildGrid reads for cell sizes.
     */
    public void layoutGrid() {

        int i, ht1 =(int)(44 * scale + 1),
            ht2 = (int)(78 * scale + 1), ht3 = (int)(15 * scale),ht6 = (int)(22 * scale),
                ht7 = ht3 + ht6;

        columnCount2 = ht7;

        cellWidth2 = (int)(120 * scale);
        // Column width by screen width: under 350 gives 90*scale, under 500 gives 120*scale,
        // otherwise 160*scale.
        if (screenWidth2 < 350)
            columnWidth = (int)(90 * scale);
        else
            if (screenWidth2 < 500)
            columnWidth = (int)(120 * scale);
            else
                columnWidth = (int)(160 * scale);

        scrollView.setPadding(0,0,0,3 * padding);

        assignmentLayout.setPadding(0,0,0,0);

        int cellHeight = columnCount2 + (int)(30 * scale);
        // The class panel width reuses the same ht3 + ht6 value.
        pageCount = columnCount2;

        // Cleared first so repeated calls do not stack children. addView also throws
        // IllegalStateException for a view that still has a parent.
        footerLayout3.removeAllViews();

        logoImage.setVisibility(View.VISIBLE);

        contentLayout3.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ht2));
        footerLayout2.setLayoutParams(new LinearLayout.LayoutParams(ht1 - (int)scale, ht2));
        classPanel.setLayoutParams(new LinearLayout.LayoutParams(pageCount, ht2));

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


        // Fixed at 200 to match headerCells and dayHeaders. rowLayouts, rowLayouts2, detailViews
        // and cardLayouts must hold at least 200 entries as well.
        for (i = 0; i < 200; i++) {

            // Detaches the old children so rowLayouts2[i] and cardLayouts[i] can be re-added below
            // without a parent conflict.
            rowLayouts[i].removeAllViews();

            rowLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cellHeight));

            headerCells[i].setWidth(columnWidth + ((int) (30 * scale)));
            headerCells[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            headerCells[i].setHeight(padding + ht6);
            dayHeaders[i].setHeight(ht3);
            detailViews[i].setHeight(ht3);
            dayHeaders[i].setWidth(columnWidth - (6 * padding));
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

            Collections.sort(GlobalVar.studentList, new Comparator<Student2>() {
                @Override
                public int compare(Student2 abc, Student2 mno) {
                    return abc.firstName.compareTo(mno.firstName);
                }
            });

        }

        else
            if (GlobalVar.settings.sortOrder.equals("last")) {

                Collections.sort(GlobalVar.studentList, new Comparator<Student2>() {
                    @Override
                    public int compare(Student2 mno, Student2 abc) {
                        return mno.lastName.compareTo(abc.lastName);
                    }
                });
            }

            else
                if (GlobalVar.settings.sortOrder.equals("id")) {

                    // The swap passes repeat until a pass makes no swap. Equal neighbours are
                    // never swapped, so students with equal ids keep their relative order.
                    AlphanumericComparator ac = new AlphanumericComparator();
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

                        AlphanumericComparator ac = new AlphanumericComparator();
                        do {

                            sorted = false;
                            for (i = 0; i < GlobalVar.studentList.size() - 1; i++) {

                                if (ac.compareAlphanumeric(GlobalVar.studentList.get(i).custom1, GlobalVar.studentList.get(i + 1).custom1) > 0) {
                                    Collections.swap(GlobalVar.studentList, i, i + 1);
                                    sorted = true;
                                }

                            }

                        } while (sorted);

                    }

                    else
                        if (GlobalVar.settings.sortOrder.equals("custom2")) {

                            AlphanumericComparator ac = new AlphanumericComparator();
                            do {

                                sorted = false;
                                for (i = 0; i < GlobalVar.studentList.size() - 1; i++) {

                                    if (ac.compareAlphanumeric(GlobalVar.studentList.get(i).custom2, GlobalVar.studentList.get(i + 1).custom2) > 0) {
                                        Collections.swap(GlobalVar.studentList, i, i + 1);
                                        sorted = true;
                                    }

                                }
                            } while (sorted);

                        }
                        else
                            if (GlobalVar.settings.sortOrder.equals("grade")) {

                                GlobalVar.studentList.sort(new Comparator<Student2>() {
                                    @Override
                                    public int compare(Student2 a, Student2 b) {
                                        // b before a gives a descending order, highest grade
                                        // first.
                                        return Double.compare(b.grade, a.grade);
                                    }
                                });

                            }
                            else
                                if (GlobalVar.settings.sortOrder.equals("advisor")) {

                                    GlobalVar.studentList.sort(new Comparator<Student2>() {
                                        @Override
                                        public int compare(Student2 a, Student2 b) {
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
                                            List<List<String>> dataList3 = GlobalVar.attendanceList.get(GlobalVar.attendanceList.size() - 1).records.stream()
                                                    .filter(row -> row.get(0).equals(GlobalVar.studentList.get(index).key))
                                                    .collect(Collectors.toList());

                                            // A student with no matching row gets an empty status,
                                            // which sorts ahead of any non-empty status.
                                            String label13 = "";
                                            if (dataList3.size() > 0) label13 = dataList3.get(0).get(1);

                                            GlobalVar.studentList.get(i).attendanceStatus = label13;

                                        }

                                        GlobalVar.studentList.sort(new Comparator<Student2>() {
                                            @Override
                                            public int compare(Student2 a, Student2 b) {
                                                return a.attendanceStatus.compareTo(b.attendanceStatus);
                                            }
                                        });

                                    }

                                    else {

                                        Collections.sort(GlobalVar.studentList, new Comparator<Student2>() {
                                            @Override
                                            public int compare(Student2 mno, Student2 abc) {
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
                    .filter(row -> row.get(0).equals(GlobalVar.studentList.get(index).key))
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
        GlobalVar.studentList.sort(new Comparator<Student2>() {
            @Override
            public int compare(Student2 a, Student2 b) {
                return Double.compare(b.scorePercent, a.scorePercent);
            }
        });

        refreshStudentList();
        updateGradeSummary();
        updateCheckIcons();

    }


    public void validateEmail(String email) {

        // Reset first so a failed match leaves emailValid false rather than a stale true.
        emailValid = false;
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches())
            emailValid = true;

    }


    public void showPopupMenu(View view, final int studentPos) {
        PopupMenu popup = new PopupMenu(TeacherAidePro.this, view);

        // Add the menu item
        popup.getMenu().add(0, 2, 0, getString(R.string.student_attendance_caption));

        // Set a listener for item clicks
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                item.getItemId();

                item.getItemId();

                // Only item 2 exists. Without a licence, the subscription dialog is shown instead,
                // and its message depends on whether a subscription history exists.
                if (item.getItemId() == 2) {

                    if (isLicensed()) showStudentAttendanceDialog(studentPos);
                    else {
                        if (globals.hasSubscriptionHistory()) showSubscriptionDialog(getString(R.string.premium_access_msg4));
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
    public void loadAssignments(int option) {

        database.getReference("users/" + auth.getUid() + "/classInfo/" + GlobalVar.classList.get(option).key + "/assignmentList")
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

}
