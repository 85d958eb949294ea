package app.model;

/**
 * A student: the record in users/uid/masterList (GlobalVar.allStudents), and a member of a class
 * with its status there (GlobalVar.studentList). Student2, Student and model.Student are this
 * class.
 * <p>
 * Names folded into one field (callers point at the kept name): id &lt;- key, uniqueId,
 * learnerId; studentId &lt;- studentNumber, idNumber, studentCode, classCode, seat, extraInfo,
 * secondaryLabel, middleName (the school id, the 4th constructor argument); firstName &lt;-
 * name2, secondName (the reports' second name column); lastName &lt;- name, sortName;
 * nickname &lt;- preferredName, preferredFirst (pFirst); displayName &lt;- displayFirst,
 * displayFirstName; altName &lt;- altInfo; birthday &lt;- dateOfBirth, birthDate (sDOB);
 * advisor &lt;- contactKey (an Advisor's name); classroomId &lt;- googleId, googleUserId;
 * pronunciation &lt;- language, languageCode; notes &lt;- comment; customField1 &lt;- custom1,
 * customValue1; customField2 &lt;- custom2, customValue2; grade &lt;- average (the average
 * percent, -1 for no grades); sortKey &lt;- attendanceStatus; parent1Name &lt;- p1Name;
 * parent1Email &lt;- p1Email; parent1Phone1 &lt;- p1Phone1, parent1Phone; parent1Phone2 &lt;-
 * p1Phone2, parent1AltPhone; parent1Messaging &lt;- p1Messaging, parent1Contact,
 * parent1ContactMethod, extraNote; the same for parent 2, with extraField for
 * parent2Messaging; the learner flags iep &lt;- badge1, flag1, priority1, showLeftIcon;
 * ell &lt;- badge2, flag2, priority2, showBottomBadge; gate &lt;- badge3, flag3, priority3,
 * showLeftBadge; xtra &lt;- extra, badge4, flag4, priority4, showEndIcon. The student-info
 * report's parent columns: comment1/score1 = parent1Name, comment2/score2 = parent1Phone1,
 * comment3/score3 = parent1Phone2, comment4/score4 = parent1Email, extra1 = parent2Name,
 * extra2 = parent2Phone1, extra4 = parent2Email, percentage = email.
 */
public class StudentRecord {
    public String id;
    public String firstName;
    public String lastName;
    public String studentId;
    public String nickname = "";
    public String displayName = "";
    public String altName = "";
    public String status = "active";
    public String email = "";
    public String phone = "";
    public String address = "";
    public String gender = "";
    public String birthday = "";
    public String advisor = "";
    public String classroomId = "";
    public String phonetic = "";
    // "0" speaks the name with the device locale, "1" with the default voice
    public String pronunciation = "0";
    public String details = "";
    public String notes = "";
    public String medicalInfo = "";
    public String groupName = "";
    public String parent1Name = "";
    public String parent1Email = "";
    public String parent1Phone1 = "";
    public String parent1Phone2 = "";
    public String parent1Messaging = "";
    public String parent2Name = "";
    public String parent2Email = "";
    public String parent2Phone1 = "";
    public String parent2Phone2 = "";
    public String parent2Messaging = "";
    public boolean iep;
    public boolean ell;
    public boolean gate;
    public boolean xtra;
    public String customField1 = "";
    public String customField2 = "";
    public String customField3 = "";
    public String customField4 = "";
    public String customField5 = "";
    public String customField6 = "";
    public String customField7 = "";
    public String customField8 = "";
    public String customField9 = "";
    public String customField10 = "";
    public double grade;
    // Values set just before the student list is sorted by a column or by a score
    public String sortKey = "";
    public double scorePercent;

    public StudentRecord(String key, String firstName, String lastName, String studentId) {
        this.id = key;
        this.firstName = firstName;
        this.lastName = lastName;
        this.studentId = studentId;
    }
}
