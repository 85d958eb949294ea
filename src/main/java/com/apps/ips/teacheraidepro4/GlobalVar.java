package com.apps.ips.teacheraidepro4;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import app.model.AppSettings;
import app.model.Assignment;
import app.model.AttendanceRecord;
import app.model.ClassInfo;
import app.model.GradeScaleEntry;
import app.model.StudentNotes;
import app.model.StudentRecord;

/**
 * The app's shared state: the Application, and the one instance that screens and app.model reach
 * through getInstance() or statically.
 * <p>
 * Names folded into one field: classes into classList, students into studentList, assignments
 * into assignmentList.
 */
public class GlobalVar extends Application {
    public static GlobalVar instance;
    public static AppSettings settings;
    public static List<ClassInfo> classList = new ArrayList<>();
    // The students of the selected class
    public static List<StudentRecord> studentList = new ArrayList<>();
    // Every student record of the user, whatever the class
    public static List<StudentRecord> allStudents = new ArrayList<>();
    public static List<AttendanceRecord> attendanceList = new ArrayList<>();
    public static List<Assignment> assignmentList = new ArrayList<>();
    public static List<StudentNotes> studentNotesList = new ArrayList<>();
    // Colour bands of scores and grade bands, each from the highest minimum down
    public static List<GradeScaleEntry> colorBands = new ArrayList<>();
    public static List<GradeScaleEntry> gradeScale = new ArrayList<>();

    public static GlobalVar getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
