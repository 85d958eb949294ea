package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes on one student, each [key, date, text, type]. model.LearnerNotes is this class.
 * <p>
 * Names folded into one field (callers point at the kept name): studentId &lt;- studentKey,
 * learnerId; notes &lt;- entries.
 */
public class StudentNotes {
    public String studentId;
    public List<List<String>> notes = new ArrayList<>();

    public StudentNotes(String studentId) {
        this.studentId = studentId;
    }
}
