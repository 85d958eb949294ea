/*
 * Loads every class of the user from the Firebase Realtime Database and builds from them one block
 * per student of the selected class. onCreate reads users/uid/classList and, only after that
 * answer arrives, users/uid/classInfo, then passes both snapshots to showGrades. Until then the
 * list stays empty, and it stays empty if either read is cancelled, since onCancelled does
 * nothing. showGrades orders the classes with semesterIndex and turns each into a ClassInfo with
 * readClass and its assignments with ClassroomData. It then asks GradeCalculator for each
 * student's percent and writes the rows with addRow.
 */
package com.apps.ips.teacheraidepro4;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.model.Assignment;
import app.model.Category;
import app.model.ClassInfo;
import app.model.ClassroomData;
import app.model.CustomGrade;
import app.model.GradeCalculator;
import app.model.StudentRecord;
import base.BaseActivity;
import compat.ColorHelper;

/**
 * For each student of the selected class, their overall grade in each of their classes across the
 * semesters, and the mean of those grades. A class is theirs when its studentList holds their
 * record id (the master list's key, which every class shares). Each grade is computed as the main
 * screen computes it: GradeCalculator's percent over that class's assignments, with its grade
 * symbols and weighted categories. Classes are listed in semester order, then oldest first.
 */
public class CombineTermGrades extends BaseActivity {
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public float scale;
    public String deviceType;
    public int spacing;
    public LinearLayout listLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        spacing = (int) (5 * scale);

        listLayout = listScreen(deviceType, spacing);
        getActionBar().setSubtitle(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);

        // Every class of every semester, then every class's data
        database.getReference("users/" + auth.getUid() + "/classList").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot classes) {
                // The second read starts inside the first one's callback, so both snapshots are in
                // hand when showGrades runs; each read answers once and does not follow later
                // changes.
                database.getReference("users/" + auth.getUid() + "/classInfo").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot classData) {
                        showGrades(classes, classData);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showGrades(DataSnapshot classes, DataSnapshot classData) {
        List<DataSnapshot> classNodes = new ArrayList<>();
        for (DataSnapshot classNode : classes.getChildren()) {
            // Nodes without a className are dropped before sorting and before readClass, which
            // needs that child.
            if (classNode.hasChild("className")) {
                classNodes.add(classNode);
            }
        }
        // Semester position comes first, then creationTime ascending, with a missing creationTime
        // counted as 0 so that class comes first in its semester: two classes of one semester
        // created at 200 and 100 end up as 100, 200.
        classNodes.sort(Comparator.comparingInt((DataSnapshot c) -> semesterIndex(c))
                .thenComparingDouble(c -> c.hasChild("creationTime") ? Double.parseDouble(c.child("creationTime").getValue().toString()) : 0));
        List<ClassInfo> classInfos = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // classInfos, labels and assignmentLists are parallel lists, so index c in each refers to
        // the same class.
        List<List<Assignment>> assignmentLists = new ArrayList<>();
        for (DataSnapshot classNode : classNodes) {
            ClassInfo classInfo = readClass(classNode);
            int semester = semesterIndex(classNode);
            classInfos.add(classInfo);
            // A class whose term matched no semester gets index semesterList.size(), which fails
            // this test, so its label is just the class name.
            labels.add(semester < GlobalVar.semesterList.size()
                    ? GlobalVar.semesterList.get(semester).title + " - " + classInfo.name : classInfo.name);
            // Assignments are read from the class's own node under classInfo, keyed by the same id
            // as its classList node.
            assignmentLists.add(new ClassroomData().loadAssignments(classData.child(classInfo.id)));
        }

        GradeCalculator gradeCalculator = new GradeCalculator();
        for (StudentRecord student : GlobalVar.studentList) {
            TextView nameView = addRow(GlobalVar.settings.showFirstNameFirst
                    ? student.firstName + " " + student.lastName : student.lastName + ", " + student.firstName, "");
            nameView.setTypeface(null, Typeface.BOLD);
            nameView.setPadding(0, spacing * 3, 0, 0);
            // sum and count restart for every student, so each mean covers only that student's
            // classes.
            float sum = 0;
            int count = 0;
            for (int c = 0; c < classInfos.size(); c++) {
                // A class without this student's id in its studentList is skipped entirely, with
                // no row and no part in the mean.
                if (classData.child(classInfos.get(c).id + "/studentList").hasChild(student.id)) {
                    // -1 means nothing is graded in that class: shown as N/A, left out of the mean
                    float percent = gradeCalculator.computeCategoryPercent(student.id, classInfos.get(c), assignmentLists.get(c));
                    addRow(labels.get(c), percent == -1 ? "N/A" : gradeCalculator.formatScore((double) percent) + "%");
                    if (percent != -1) {
                        sum += percent;
                        count++;
                    }
                }
            }
            // The mean weighs every graded class equally: 80 and 90 with a third class at N/A give
            // (80+90)/2 = 85. With a count of 0 the text is N/A, since 0/0 in float would be NaN.
            addRow(getString(R.string.combine_mean), count == 0 ? "N/A" : gradeCalculator.formatScore((double) (sum / count)) + "%")
                    .setTypeface(null, Typeface.BOLD);
        }
    }

    // The class's place in the semester list; classes of no known semester come last
    public int semesterIndex(DataSnapshot classNode) {
        // A missing term gives null, which String.valueOf turns into the text "null" for the
        // comparison.
        Object term = classNode.child("term").getValue();
        for (int i = 0; i < GlobalVar.semesterList.size(); i++) {
            if (GlobalVar.semesterList.get(i).id.equals(String.valueOf(term))) {
                return i;
            }
        }
        // size() is one past the last real index, so unknown terms sort after every semester.
        return GlobalVar.semesterList.size();
    }

    /**
     * The class settings that the grade depends on, read as the main screen's listenClasses reads
     * them: weighting, the weighted categories and the grade symbols.
     */
    public ClassInfo readClass(DataSnapshot classNode) {
        // The class id is the node's key, the same key that names the class's node under
        // classInfo.
        ClassInfo classInfo = new ClassInfo(classNode.getKey(), classNode.child("className").getValue().toString());
        if (classNode.hasChild("weightingEnabled")) {
            // parseBoolean is true only for the text "true", ignoring case; any other stored value
            // turns weighting off.
            classInfo.weightingEnabled = Boolean.parseBoolean(classNode.child("weightingEnabled").getValue().toString());
        }
        for (DataSnapshot child : classNode.child("categories").getChildren()) {
            // Categories and custom grades without a title are skipped, and their weight or
            // percent is read only when present.
            if (child.hasChild("title")) {
                Category category = new Category(child.getKey(), child.child("title").getValue().toString());
                if (child.hasChild("weighting")) {
                    category.weight = Double.valueOf(child.child("weighting").getValue().toString());
                }
                classInfo.categories.add(category);
            }
        }
        for (DataSnapshot child : classNode.child("customGrades").getChildren()) {
            if (child.hasChild("title")) {
                CustomGrade grade = new CustomGrade(child.getKey(), child.child("title").getValue().toString());
                if (child.hasChild("percent")) {
                    grade.percent = Double.valueOf(child.child("percent").getValue().toString());
                }
                classInfo.customGrades.add(grade);
            }
        }
        return classInfo;
    }


    // A row of the label and its value; returns the label's view
    public TextView addRow(String label, String value) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextSize(16);
        labelView.setTextColor(ColorHelper.getColor(this, R.color.black));
        // The label takes the free width, so the value sits at the row's right edge.
        row.addView(labelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView valueView = new TextView(this);
        valueView.setText(value);
        valueView.setTextSize(16);
        valueView.setTextColor(ColorHelper.getColor(this, R.color.black));
        row.addView(valueView);
        listLayout.addView(row);
        // The label view is returned so callers can restyle it, as the student name and mean rows
        // are made bold.
        return labelView;
    }
}
