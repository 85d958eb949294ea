package com.apps.ips.teacheraidepro4;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import app.model.Advisor;
import app.model.AppSettings;
import app.model.Assignment;
import app.model.AttendanceCode;
import app.model.AttendanceRecord;
import app.model.ClassInfo;
import app.model.DataLoadTask;
import app.model.GradePoint;
import app.model.Group;
import app.model.QuickNote;
import app.model.Semester;
import app.model.StudentNotes;
import app.model.StudentRecord;

/**
 * The app's shared state: the Application, and the one instance that screens and app.model reach
 * through getInstance() or statically.
 * settings holds the selection (see AppSettings), positiveQuickNotes the quick notes of type "P"
 * and randomCallList the random-call state of the selected class.
 * <p>
 * Licence: the plans come from the billing answer that TeacherAidePro reads (setPremium, setPremium20),
 * the trial from users/uid/expireDate (daysLeft); until they are set the user is unpaid, not
 * subscribed and out of trial. Methods folded into one (callers point at the kept name):
 * isPremium &lt;- isPremiumUser, isSubscribed, hasSubscription, hasSubscriptionHistory,
 * hasAccount, hasData, isReadOnly, hasBasicSubscription, isBasicPlan, hasClassLimitLicense,
 * isLimitedVersion (isSubscriptionExpired reads !isPremium); hasExtendedSubscription &lt;-
 * hasFullLicense, hasProAccess, isFullVersion and isPremium where it stands before the ten-class
 * plan; hasUnlimitedAccess &lt;- hasTrialAccess, isUnlocked, isPremiumPro; isTrialActive &lt;-
 * isTrial, isTrialUser; hasFullAccess &lt;- hasAccess.
 */
public class GlobalVar extends Application {
    public static GlobalVar instance;
    public static AppSettings settings;
    public static List<ClassInfo> classList = new ArrayList<>();
    // The students of the selected class
    public static List<StudentRecord> studentList = new ArrayList<>();
    // Every student record of the user, whatever the class
    public static List<StudentRecord> allStudents = new ArrayList<>();
    public static List<AttendanceRecord> attendanceList = new ArrayList<>();
    public static List<Assignment> assignmentList = new ArrayList<>();
    public static List<StudentNotes> studentNotesList = new ArrayList<>();
    // Colour bands of scores, from the highest minimum down
    public static List<GradePoint> gradePoints = new ArrayList<>();
    public static List<AttendanceCode> attendanceCodes = new ArrayList<>();
    public static List<Semester> semesterList = new ArrayList<>();
    public static List<QuickNote> positiveQuickNotes = new ArrayList<>();
    public static List<QuickNote> negativeQuickNotes = new ArrayList<>();
    public static List<Advisor> advisorList = new ArrayList<>();
    public static List<Group> groups = new ArrayList<>();
    public static DataLoadTask randomCallList;
    // Days left of the trial, negative when it is over or not known yet
    public static int daysLeft = -1;
    // End of the trial, seconds since the epoch
    public long expireDate;
    public boolean startupMode;
    // Active plans of the billing answer: "Premium" (up to ten classes) and "Premium 20" (up to
    // twenty classes, and also premium)
    private boolean premium;
    private boolean premium20;

    public static GlobalVar getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setStartupMode(boolean startupMode) {
        this.startupMode = startupMode;
    }

    /**
     * The store the app was installed from: "Amazon", "SS" (Samsung) or "Google".
     */
    public String getMarket() {
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        if ("com.amazon.venezia".equals(installer)) {
            return "Amazon";
        }
        if ("com.sec.android.app.samsungapps".equals(installer)) {
            return "SS";
        }
        return "Google";
    }

    /**
     * Whether plans can be bought in the app: the billing service serves Google and Amazon only.
     */
    public boolean canPurchase() {
        String market = getMarket();
        return market.equals("Google") || market.equals("Amazon");
    }

    /**
     * The root URL of the Classroom, Gmail and Drive clients: the system property
     * google.services.url when it is set (a server standing in for Google's), else the service's
     * own.
     */
    public static String googleRootUrl(String serviceRootUrl) {
        return System.getProperty("google.services.url", serviceRootUrl);
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setPremium20(boolean premium20) {
        this.premium20 = premium20;
    }

    // Any plan: up to ten classes
    public boolean isPremium() {
        return premium;
    }

    // The "Premium 20" plan: up to twenty classes
    public boolean hasExtendedSubscription() {
        return premium20;
    }

    // No plan of the billing answer lifts the class limit
    public boolean hasUnlimitedAccess() {
        return false;
    }

    public boolean isTrialActive() {
        return daysLeft >= 0;
    }

    /**
     * Whether the selected class may use every feature: a Premium 20 plan, a plan on the first ten
     * classes, or the trial on the first class.
     */
    public boolean hasFullAccess() {
        int classIndex = settings == null ? -1 : settings.classIndex;
        return hasExtendedSubscription() || hasUnlimitedAccess() || (isPremium() && classIndex < 10)
                || (isTrialActive() && classIndex == 0);
    }
}
