package app.model;

/**
 * A grade symbol of a class (such as "A" or "check") that scores as a percent.
 */
public class CustomGrade {
    public String id;
    public String label;
    public double percent;

    public CustomGrade(String key, String title) {
        this.id = key;
        this.label = title;
    }
}
