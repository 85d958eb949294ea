package app.model;

/**
 * One band of a class's letter-grade scale: its label and the lowest percent that reaches it.
 * <p>
 * Names folded into one field (callers point at the kept name): id &lt;- key; label &lt;- title,
 * name; minPercent &lt;- percent.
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
