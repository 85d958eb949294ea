package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One class (course) of the teacher: users/uid/classList/id.
 */
public class ClassInfo {
    public String id;
    public String name;
    public boolean weightingEnabled;
    public List<Category> categories = new ArrayList<>();
    public List<CustomGrade> customGrades = new ArrayList<>();
    public List<GradeScaleEntry> gradeScale = new ArrayList<>();
    // Seating chart entries [studentId, x, y]; a desk layout of 0 shows no desks
    public List<List<String>> chart1Positions = new ArrayList<>();
    public List<List<String>> chart2Positions = new ArrayList<>();
    public int chart1DeskLayout;
    public int chart2DeskLayout;

    public ClassInfo(String key, String name) {
        this.id = key;
        this.name = name;
    }
}
