package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes on one student, each [key, date, text, type].
 */
public class StudentNotes {
    public String studentId;
    public List<List<String>> notes = new ArrayList<>();

    public StudentNotes(String studentId) {
        this.studentId = studentId;
    }
}
