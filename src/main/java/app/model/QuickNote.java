package app.model;

/**
 * A preset note text of the user's settings (settings/quickNotes/key), positive (type "P") or
 * negative ("N").
 */
public class QuickNote {
    public String key;
    public String text;
    public String type;

    public QuickNote(String key, String text, String type) {
        this.key = key;
        this.text = text;
        this.type = type;
    }
}
