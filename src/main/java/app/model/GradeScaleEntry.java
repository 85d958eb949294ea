package app.model;

/**
 * One band of a class's letter-grade scale: its label and the lowest percent that reaches it.
 */
public class GradeScaleEntry {
    public String id;
    public String label;
    public double minPercent;

    public GradeScaleEntry(String key, String title) {
        this.id = key;
        this.label = title;
    }
}
