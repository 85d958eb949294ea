package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One attendance day of a class. The date is in milliseconds; data rows are [studentId, code] and
 * comment rows [studentId, text]; notes is the day's note text.
 */
public class AttendanceRecord {
    public String id;
    public Double date;
    public String notes = "";
    public List<List<String>> data = new ArrayList<>();
    public List<List<String>> comments = new ArrayList<>();

    public AttendanceRecord(String key, double date) {
        this.id = key;
        this.date = date;
    }
}
