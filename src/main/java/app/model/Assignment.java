package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An assignment of a class: users/uid/classInfo/classId/assignmentList/key. Dates are in
 * milliseconds; score and comment rows are [studentId, value].
 * <p>
 * classroomId is the linked Google Classroom course work; classroomByApp is set when this app
 * made that course work.
 */
public class Assignment {
    public String id;
    public String title;
    public Double date = 0.0;
    public String details = "";
    public String category = "";
    public double maxPoints;
    public String link = "";
    public String classroomId = "";
    public boolean classroomByApp;
    public List<List<String>> scores = new ArrayList<>();
    public List<List<String>> comments = new ArrayList<>();

    public Assignment(String key, String title) {
        this.id = key;
        this.title = title;
    }
}
