package com.apps.ips.teacheraidepro4;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.HttpTransport;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import base.BaseActivity;
import compat.ColorHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import app.model.Assignment;
import app.model.ClassInfo;
import app.model.ClassroomData;
import app.model.CustomGrade;
import app.model.DataLoadTask;
import app.model.GradeCalculator;
import app.model.GradeScaleEntry;
import app.model.Category;

/**
 * Activity behind the class grid. It keeps Firebase listeners on the selected term's classes and
 * the current class's students, and draws one row per student from the GlobalVar lists.
 */
public class TeacherAidePro extends BaseActivity implements
        TextToSpeech.OnInitListener {
    public FirebaseAuth auth;
    public LinearLayout gradeLayout;
    public FirebaseDatabase database;
    public DatabaseReference classReference;
    public Query assignmentsQuery;
    public boolean assignmentMode;
    public boolean isTabletView;
    public ValueEventListener assignmentListener;
    public ValueEventListener gradesListener;
    public ValueEventListener assignmentListener2;
    public LinearLayout mainPanel;
    public ValueEventListener attendanceListener;
    public boolean attendanceMode;
    public String classId;
    public Button actionButton;
    public ArrayList selectedStudentNames;
    public TextView classButton;
    public String currentName;
    public Calendar calendar;
    public int padding;
    public String courseWorkId;
    public String assignmentKey;
    public int columnCount2;
    public LinearLayout centerRow;
    public int attendanceCode;
    public LinearLayout contentLayout2;
    public LinearLayout contentLayout3;
    public boolean isEditing2 = false;
    public boolean isBusy = false;
    public int textSize = 16;
    public String market = "";
    public int selectedTab = 0;
    public boolean busy = false;
    public final int columnCount;
    public boolean classesLoaded;
    public boolean attendanceLoaded;
    public boolean editable;
    public String attendanceMode2;
    public int selectedPosition;
    /**
     * Per student row: how many attendance cells equal settings.primaryCode. Filled by
     * updateTermCounts.
     */
    public int[] iCodeCounts;
    /**
     * Despite the name, updateTermCounts stores here the per-student count of cells equal to
     * settings.secondaryCode.
     */
    public int[] columnWidths;
    /**
     * Per student row: how many grade cells updateRowTotals counted as absent.
     */
    public int[] absentCounts;
    public final TextView[] dayHeaders;
    public ImageView[] checkIcons;
    /**
     * Indexed [student row][column]. Columns follow GlobalVar.assignmentList or
     * GlobalVar.attendanceList in the same order.
     */
    public TextView[][] gradeCells;
    public LinearLayout[] rowLayouts;
    public LinearLayout[] columnLayouts;
    public final HttpTransport httpTransport;
    public List<Assignment> assignments;
    public GlobalVar globals;
    public View.OnLongClickListener cellLongClickListener;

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
                if (GlobalVar.studentList.get(x).average == -1) {
                    dayHeaders[x].setText(absentCounts[x] + "  " + "N/A ");
                } else if (GlobalVar.classList.get(GlobalVar.settings.classIndex).gradeScaleEnabled) {
                    dayHeaders[x].setText(absentCounts[x] + "  " + formatNumber((float) GlobalVar.studentList.get(x).average) + "%  " + gradeCalculator.getBandLabel(GlobalVar.studentList.get(x).average) + " ");
                } else {
                    dayHeaders[x].setText(absentCounts[x] + "  " + formatNumber((float) GlobalVar.studentList.get(x).average) + "% ");
                }
            }
        } else {
            for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                dayHeaders[x].setText("    N/A ");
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
                globals.randomCalled = new DataLoadTask(GlobalVar.classList.get(GlobalVar.settings.classIndex).id);
                if (dataSnapshot2.exists()) {
                    for (DataSnapshot dataSnapshot3 : dataSnapshot2.getChildren()) {
                        globals.randomCalled.calledIds.add(dataSnapshot3.getKey());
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
     * counts to dayHeaders. An empty code is neither counted nor shown. With codes X and Y and
     * counts 2 and 1, the label reads "X 2  Y 1 ". With only X set, it reads "X 2 ".
     */
    public void updateTermCounts() {
        for (int y = 0; y < GlobalVar.studentList.size(); y++) {
            int iCount=0, zCount=0;
            String note = "";
            for (int x = 0; x < GlobalVar.attendanceList.size(); x++) {
                String cellText=gradeCells[y][x].getText().toString().trim();
                if (!GlobalVar.settings.primaryCode.equals("")) {
                    if (cellText.equals(GlobalVar.settings.primaryCode)) {
                        iCount++;
                    }
                }
                if (!GlobalVar.settings.secondaryCode.equals("")) {
                    if (cellText.equals(GlobalVar.settings.secondaryCode)) {
                        zCount++;
                    }
                }
            }
            columnWidths[y] = zCount;
            iCodeCounts[y] = iCount;
            if (!GlobalVar.settings.primaryCode.equals("")) {
                note = GlobalVar.settings.primaryCode + " " + iCodeCounts[y];
            }
            if (!GlobalVar.settings.secondaryCode.equals("")) {
                note = note + "  " + GlobalVar.settings.secondaryCode + " " + columnWidths[y] + " ";
            } else {
                note = note + " ";
            }
            dayHeaders[y].setText(note);
        }
    }

    /**
     * Keeps exactly one live listener on the current class's student list. The old one is removed
     * first; otherwise a class left earlier would keep reloading students and attendance.
     */
    public void listenStudents() {
        if (classReference != null && gradesListener != null) {
            classReference.removeEventListener(gradesListener);
        }
        classReference = database.getReference("users/" + auth.getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/studentList");
        gradesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // On every change, students are loaded before loadAttendance is called.
                new ClassroomData().loadStudents(dataSnapshot);
                loadAttendance();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        classReference.addValueEventListener(gradesListener);
    }

    /**
     * Keeps one live listener on the selected term's classes and rebuilds globals.classList on
     * every change.
     */
    public void listenClasses() {
        if (assignmentsQuery != null && assignmentListener != null) {
            assignmentsQuery.removeEventListener(assignmentListener);
        }
        // Only classes whose term field equals the selected term's id are returned.
        assignmentsQuery = database.getReference("users/" + auth.getUid() + "/classList").orderByChild("term").equalTo(GlobalVar.termList.get(GlobalVar.settings.termIndex).id);
        assignmentListener = new ValueEventListener() {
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
                            classInfo.chart1Template = Integer.parseInt(dataSnapshot2.child("chart1Template").getValue().toString());
                        }
                        if (dataSnapshot2.hasChild("chart2Template")) {
                            classInfo.chart2Template = Integer.parseInt(dataSnapshot2.child("chart2Template").getValue().toString());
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
                                        category.weighting = Double.valueOf(child2.child("weighting").getValue().toString());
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
                                        entry.percent = Double.valueOf(child2.child("percent").getValue().toString());
                                    }
                                    classInfo.gradeScale.add(entry);
                                }
                            }
                            classInfo.gradeScale.sort(new Comparator<GradeScaleEntry>() {
                                @Override
                                public int compare(GradeScaleEntry first, GradeScaleEntry second) {
                                    return Double.compare(second.percent, first.percent);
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
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        assignmentsQuery.addValueEventListener(assignmentListener);
    }

    /**
     * Sets the per-student icons. They are shown only in tablet view; otherwise all are hidden.
     * Inactive students, and students marked absent in the latest attendance record, are hidden as
     * well.
     */
    public void updateCheckIcons() {
        boolean absent;
        if (isTabletView) {
            if (assignmentMode) {
                // Until loadRandomCalled has filled randomCalled, assignment mode leaves the icons
                // as they were.
                if (globals.randomCalled != null) {
                    for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                        if (GlobalVar.studentList.get(x).status.equals("active")) {
                            absent = false;
                            if (GlobalVar.attendanceList.size() > 0) {
                                // Only the last attendance record is consulted.
                                int attendanceRecord = GlobalVar.attendanceList.size() - 1;
                                String iName = "";
                                int studentIndex = x;
                                List<List<String>> list = GlobalVar.attendanceList.get(attendanceRecord).entries.stream()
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
                                    if (GlobalVar.attendanceCodes.get(y).countsAsAbsent && iName.equals(GlobalVar.attendanceCodes.get(y).code)) {
                                        absent = true;
                                    }
                                }
                            }
                            if (absent) {
                                checkIcons[x].setVisibility(View.INVISIBLE);
                            } else {
                                checkIcons[x].setVisibility(View.VISIBLE);
                                // Students already called get a resource color; the rest get the
                                // green tint.
                                if (globals.randomCalled.calledIds.contains(GlobalVar.studentList.get(x).id)) {
                                    checkIcons[x].setColorFilter(ColorHelper.getColor(TeacherAidePro.this, 2131099761), PorterDuff.Mode.MULTIPLY);
                                } else {
                                    checkIcons[x].setColorFilter(Color.rgb(24, 128, 17), PorterDuff.Mode.MULTIPLY);
                                }
                            }

                        } else {
                            checkIcons[x].setVisibility(View.INVISIBLE);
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
                                List<List<String>> list = GlobalVar.attendanceList.get(attendanceRecord).entries.stream()
                                        .filter(list1 -> list1.get(0).equals(GlobalVar.studentList.get(studentIndex).id))
                                        .collect(Collectors.toList());
                                if (list.size() > 0) {
                                    iName = list.get(0).get(1);
                                }
                                for (int y = 0; y < GlobalVar.attendanceCodes.size(); y++) {
                                    if (GlobalVar.attendanceCodes.get(y).countsAsAbsent && iName.equals(GlobalVar.attendanceCodes.get(y).code)) {
                                        absent = true;
                                    }
                                }
                            }
                            if (absent) {
                                checkIcons[x].setVisibility(View.INVISIBLE);
                            } else {
                                checkIcons[x].setVisibility(View.VISIBLE);
                                checkIcons[x].setColorFilter(Color.rgb(24, 128, 17), PorterDuff.Mode.MULTIPLY);
                            }

                        } else {
                            checkIcons[x].setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // With no attendance records yet, every active student shows the green icon.
                    for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                        if (GlobalVar.studentList.get(x).status.equals("active")) {
                            checkIcons[x].setVisibility(View.VISIBLE);
                            checkIcons[x].setColorFilter(Color.rgb(24, 128, 17), PorterDuff.Mode.MULTIPLY);
                        } else {
                            checkIcons[x].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } else {
            for (int x = 0; x < GlobalVar.studentList.size(); x++) {
                checkIcons[x].setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Appends the assignment at index as a new child under the current class and writes its fields
     * one by one. It then adds a matching local Assignment and starts a grade sync.
     */
    public void saveAssignment(int index) {
        DatabaseReference classReference;
        classReference = database.getReference("users/" + auth.getUid() + "/classInfo/" +
                globals.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList");
        // The push key is generated locally, so it is known before any write and reused for every
        // field path.
        assignmentKey = classReference.push().getKey();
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
            classReference.child(assignmentKey + "/category").setValue(assignments.get(index).category);
        }
        classReference.child(assignmentKey + "/title").setValue(assignments.get(index).title);
        classReference.child(assignmentKey + "/details").setValue(assignments.get(index).details);
        classReference.child(assignmentKey + "/date").setValue(assignments.get(index).date / 1000d);
        classReference.child(assignmentKey + "/maxPoints").setValue(assignments.get(index).maxPoints);
        classReference.child(assignmentKey + "/classroomId").setValue(courseWorkId);
        // Only written when true; false is represented by the field being absent.
        if (assignments.get(index).classroomByApp) {
            classReference.child(assignmentKey + "/classroomByApp").setValue(true);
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
                    DatabaseReference classInfoReference = database.getReference("users/" + auth.getUid() + "/classInfo/" +
                            globals.classList.get(x).id + "/attendanceList");
                    String attKey = classInfoReference.push().getKey();
                    classInfoReference.child(attKey + "/date").setValue(z);
                    for (DataSnapshot dataSnapshot2 : dataSnapshot.getChildren()) {
                        final String keyString = dataSnapshot2.getKey();
                        // A student stored as "a" gets the active value; any other stored value
                        // gets the inactive value.
                        if (dataSnapshot2.getValue().toString().equals("a")) {
                            classInfoReference.child(attKey + "/data/" + keyString).setValue(GlobalVar.settings.activeAttendanceValue);
                        } else {
                            classInfoReference.child(attKey + "/data/" + keyString).setValue(GlobalVar.settings.inactiveAttendanceValue);
                        }
                    }
                    for (int y = 0; y < GlobalVar.studentList.size(); y++) {
                        if (GlobalVar.studentList.get(y).status.equals("active")) {
                            classInfoReference.child(attKey + "/data/" + GlobalVar.studentList.get(y).id).setValue(GlobalVar.settings.activeAttendanceValue);
                        } else {
                            classInfoReference.child(attKey + "/data/" + GlobalVar.studentList.get(y).id).setValue(GlobalVar.settings.inactiveAttendanceValue);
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
        if (GlobalVar.settings.colorCodeGrades) {
            gradeCells[row][column].setTextColor(Color.WHITE);
            gradeCells[row][column].getBackground()
                    .setColorFilter(badgeColor, PorterDuff.Mode.MULTIPLY);
        } else {
            gradeCells[row][column].setTextColor(ColorHelper.getColor(TeacherAidePro.this, 2131099768));
            gradeCells[row][column].getBackground()
                    .setColorFilter(ColorHelper.getColor(TeacherAidePro.this, 2131099754), PorterDuff.Mode.MULTIPLY);
        }

    }

}
