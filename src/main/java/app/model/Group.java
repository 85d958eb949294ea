package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A student group of a class: users/uid/classInfo/classId/groups/key. Positions are in pixels of
 * the group board (stored in dp).
 * <p>
 * students holds the ids of its students.
 */
public class Group {
    public String key;
    public String title = "";
    public List<String> students = new ArrayList<>();
    public boolean called;
    public Double x = 0.0;
    public Double y = 0.0;

    public Group(String key) {
        this.key = key;
    }
}
