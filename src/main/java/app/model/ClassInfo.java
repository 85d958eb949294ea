package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One class (course) of the teacher: users/uid/classList/id. classroomId is the linked Google
 * Classroom course.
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
