package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An assignment of a class: users/uid/classInfo/classId/assignmentList/key. Dates are in
 * milliseconds; score and comment rows are [studentId, value].
 * <p>
 * Names folded into one field (callers point at the kept name): id &lt;- key; title &lt;- name;
 * date &lt;- dueDate; details &lt;- description, note; maxPoints &lt;- points, maxScore,
 * totalPoints; scores &lt;- data, grades, entries, courseEntries; comments &lt;-
 * commentEntries, studentNotes; classroomId &lt;- courseWorkId (the linked Google Classroom
 * course work); classroomByApp &lt;- ownedByApp, associatedWithDeveloper (the course work was
 * made by this app).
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
