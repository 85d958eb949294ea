package app.model;

/**
 * A student: the record in users/uid/masterList (GlobalVar.allStudents), and a member of a class
 * with its status there (GlobalVar.studentList).
 * <p>
 * studentId is the school id, the 4th constructor argument; advisor holds an Advisor's name;
 * grade is the average percent, -1 for no grades; iep, ell, gate and xtra are the learner flags.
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
