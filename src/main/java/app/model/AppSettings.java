package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's settings, held in GlobalVar.settings. The index of the selected class is classIndex.
 */
public class AppSettings {
    public String market;
    public int classIndex;
    // Student order in a class: "first", "last" or "id"
    public String sortOrder = "last";
    // Desk templates of the seating charts, each desk held as [x, y]
    public List<List<String>> deskLayout1 = new ArrayList<>();
    public List<List<String>> deskLayout2 = new ArrayList<>();

    public AppSettings(String market) {
        this.market = market;
    }
}
