package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One class (course) of the teacher: users/uid/classList/id. model.ClassInfo and
 * seatingdata.ClassInfo are this class.
 * <p>
 * Names folded into one field (callers point at the kept name): id &lt;- key, classId;
 * name &lt;- className, title; classroomId &lt;- courseId (the linked Google Classroom course);
 * categoryEnabled &lt;- useCategories, usesCategories, useGradeCategories, hasCategories,
 * exportDetails, showPanel (the main screen's assignment sort panel), showExtraColumn,
 * sortAssignments, hasAttendance (ProgressReport's category column, sort and report columns);
 * weightingEnabled &lt;- weighted, weightedCategories; pointsEnabled &lt;- useGradeDialog,
 * useScoreDialog, directGradeEntry (useAlternateGrading reads !pointsEnabled);
 * gradeScaleEnabled &lt;- showLetterGrade, useGradeBands, showGradeBand, hasComments
 * (hideLetterGrade reads !gradeScaleEnabled); chart1Positions &lt;- chart1, seatingChart1;
 * chart2Positions &lt;- chart2, seatingChart2; chart1DeskLayout &lt;- chart1Template;
 * chart2DeskLayout &lt;- chart2Template; customGrades &lt;- gradeOptions (name reads label);
 * categories &lt;- columns.
 */
public class ClassInfo {
    public String id;
    public String name;
    public String classroomId = "";
    // Seconds since the epoch; classes are listed oldest first
    public double creationTime;
    public boolean categoryEnabled;
    public boolean weightingEnabled;
    public boolean pointsEnabled;
    public boolean gradeScaleEnabled;
    public List<Category> categories = new ArrayList<>();
    public List<CustomGrade> customGrades = new ArrayList<>();
    public List<GradeScaleEntry> gradeScale = new ArrayList<>();
    // Seating chart entries [studentId, x, y]; a desk layout of 0 shows no desks
    public List<List<String>> chart1Positions = new ArrayList<>();
    public List<List<String>> chart2Positions = new ArrayList<>();
    public int chart1DeskLayout;
    public int chart2DeskLayout;
    // Display options of the class screens that no loader sets yet
    public boolean notesEnabled;
    public boolean extraFlag;
    public boolean hasAssignments;
    public boolean hideScoreRatio;

    public ClassInfo(String key, String name) {
        this.id = key;
        this.name = name;
    }
}
