package app.model;

/**
 * A grading category of a class and its weight in percent.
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
