package app.model;

/**
 * A student: the record in users/uid/masterList, and a member of a class with its status there.
 */
public class StudentRecord {
    public String id;
    public String firstName;
    public String lastName;
    public String studentId;
    public String nickname = "";
    public String displayName = "";
    public String status = "active";
    public String email = "";
    public String phone = "";
    public String address = "";
    public String parent1Name = "";
    public String parent1Email = "";
    public String parent1Phone = "";
    public String parent2Name = "";
    public String parent2Email = "";
    public String parent2Phone = "";
    public String birthday = "";
    public String gender = "";
    public String grade = "";
    public String notes = "";
    public String medicalInfo = "";
    public String groupName = "";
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

    public StudentRecord(String key, String firstName, String lastName, String studentId) {
        this.id = key;
        this.firstName = firstName;
        this.lastName = lastName;
        this.studentId = studentId;
    }
}
