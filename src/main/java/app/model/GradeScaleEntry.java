package app.model;

/**
 * One band of a grade scale: its label, the lowest percent that reaches it and its colour (hex
 * without '#').
 */
public class GradeScaleEntry {
    public String id;
    public String label;
    public double minPercent;
    public String color;

    public GradeScaleEntry(String key, String title) {
        this.id = key;
        this.label = title;
    }
}
