package app.model;

/**
 * A semester (term) of the user's settings: users/uid/settings/semesterList/key. Classes name it
 * by id in their term field.
 */
public class Semester {
    public String id;
    public String title;
    // Seconds since the epoch
    public double creationTime;

    public Semester(String key, String title) {
        this.id = key;
        this.title = title;
    }
}
