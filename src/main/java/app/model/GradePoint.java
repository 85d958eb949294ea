package app.model;

/**
 * One colour band of scores from the user's settings (settings/gradeSettingPoints): the lowest
 * percent that reaches it and its colour, hex without '#'. GlobalVar.gradePoints holds them from
 * the highest minimum down.
 */
public class GradePoint {
    public String id;
    public Double points;
    public String color;

    public GradePoint(String key, double points, String color) {
        this.id = key;
        this.points = points;
        this.color = color;
    }
}
