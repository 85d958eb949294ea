package app.model;

/**
 * A preset note text of the user's settings (settings/quickNotes/key), positive (type "P") or
 * negative ("N"). model.CommentPhrase is this class.
 * <p>
 * Names folded into one field (callers point at the kept name): text &lt;- note_text.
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
