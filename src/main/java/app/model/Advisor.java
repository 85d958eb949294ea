package app.model;

/**
 * An advisor of the user's settings (settings/advisors/key); a student's advisor field holds the
 * advisor's name.
 * <p>
 * Names folded into one field, for the contact list that reports read (GlobalVar.contacts is
 * GlobalVar.advisorList): name &lt;- contactKey; email &lt;- label; phone &lt;- studentId.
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
