package app.model;

/**
 * A grading category of a class and its weight in percent.
 * <p>
 * Names folded into one field (callers point at the kept name): id &lt;- key; name &lt;- title;
 * weight &lt;- weighting.
 */
public class Category {
    public String id;
    public String name;
    public Double weight = 0.0;

    public Category(String key, String title) {
        this.id = key;
        this.name = title;
    }
}
