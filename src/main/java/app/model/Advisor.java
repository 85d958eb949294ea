package app.model;

/**
 * An advisor of the user's settings (settings/advisors/key); a student's advisor field holds the
 * advisor's name.
 */
public class Advisor {
    public String id;
    public String name;
    public String email = "";
    public String phone = "";

    public Advisor(String key, String name) {
        this.id = key;
        this.name = name;
    }
}
