package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's settings and the current selection, held in GlobalVar.settings. TeacherAidePro loads
 * the stored values from preferences and users/uid/settings; the defaults here are the ones that
 * loader falls back to. showComments shows the attendance cells' comment line.
 */
public class AppSettings {
    public String market;
    // Indexes into GlobalVar.classList and GlobalVar.semesterList; -1 when none is selected
    public int classIndex;
    public int semesterIndex = -1;
    // Student order in a class: "first", "last", "id", "custom1", "custom2", "grade" or "advisor"
    public String sortOrder = "last";
    // Assignment order: "date" or "category"
    public String sortAssignmentOption = "date";
    public boolean useColor = true;
    public boolean showNumbers;
    public boolean showFirstNameFirst;
    // What shows under a student's name: "id", "name", "advisor", "custom1" or "custom2"
    public String secondaryData = "id";
    public boolean reverseOrder;
    public boolean showComments;
    public boolean darkMode;
    public boolean rightToLeft;
    public boolean templatesEnabled;
    // Attendance codes given to active and inactive students on a new day
    public String defaultAttendance = "";
    public String defaultInactiveAttendance = "";
    // The two codes counted in the attendance summary
    public String sumAttendance1 = "";
    public String sumAttendance2 = "";
    public String attendanceLongSymbol = "";
    public String custom1Title = "";
    public String custom2Title = "";
    // Titles and colours (hex without '#') of the four learner flags
    public String iepText = "";
    public String ellText = "";
    public String gateText = "";
    public String xtraText = "";
    public String iepColor = "9437FF";
    public String ellColor = "FF40FF";
    public String gateColor = "0433FF";
    public String xtraColor = "941751";
    public String atRiskAbsent1 = "";
    public String atRiskAbsent2 = "";
    public String atRiskTardy1 = "";
    public String atRiskTardy2 = "";
    public String atRiskMissingSymbol1 = "";
    public String atRiskMissingSymbol2 = "";
    public int atRiskTotalAbsence;
    public int atRiskTardyEquality;
    public int atRiskMissingAssignments;
    public int atRiskGradePercent;
    public int atRiskImprovementNotes;
    // Desk templates of the seating charts, each desk held as [x, y]
    public List<List<String>> deskLayout1 = new ArrayList<>();
    public List<List<String>> deskLayout2 = new ArrayList<>();
    // Set from .info/connected
    public boolean isConnected;
    public boolean dataLoaded;

    public AppSettings(String market) {
        this.market = market;
    }
}
