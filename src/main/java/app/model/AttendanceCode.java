package app.model;

/**
 * An attendance code of the user's settings: users/uid/settings/attendanceSettings/key. The
 * colour is hex without '#'.
 * <p>
 * countAsAbsence marks the codes that count as an absence.
 */
public class AttendanceCode {
    public String id;
    public String code;
    public String description;
    public String color;
    public boolean countAsAbsence;
    // Seconds since the epoch; codes are listed oldest first
    public double creationTime;

    public AttendanceCode(String key, String symbol, String details, String color) {
        this.id = key;
        this.code = symbol;
        this.description = details;
        this.color = color;
    }
}
