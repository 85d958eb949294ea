/*
 * Robolectric tests of ClassroomData. They write class data under one user's class node, read it
 * back as a snapshot, and check the student, attendance, assignment and note lists filled into
 * GlobalVar. Other tests cover student sort orders, date text in four calendars plus an unknown
 * one, the grade band index and the seating chart bitmap size. GlobalVar is static, so setUp
 * resets its students and settings before each test.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.apps.ips.teacheraidepro4.GlobalVar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClassroomDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ClassroomData classroomData = new ClassroomData();
    private final DatabaseReference classRef = FirebaseDatabase.getInstance().getReference("users/u1/classInfo/c1");

    @Before
    public void setUp() {
        // Reset each time because earlier tests change sortOrder.
        GlobalVar.settings = new AppSettings("google");
        GlobalVar.allStudents = new ArrayList<>();
        // Each row is key, first name, last name and id. The ids s10, s2 and s1 check numeric
        // order, and "adams" and "adam" check that lower case sorts after upper case.
        for (String[] s : new String[][]{{"k1", "Zoe", "adams", "s10"}, {"k2", "adam", "Brown", "s2"}, {"k3", "Cy", "Cole", "s1"}}) {
            GlobalVar.allStudents.add(new StudentRecord(s[0], s[1], s[2], s[3]));
        }
        // Checked later as the display name that replaces the first name.
        GlobalVar.allStudents.get(1).nickname = "Ad";
    }

    /**
     * The array lets the listener store the snapshot; the method returns whatever was stored by
     * the time the call returns.
     */
    private DataSnapshot read(DatabaseReference ref) {
        DataSnapshot[] result = new DataSnapshot[1];
        ref.get().addOnCompleteListener(task -> result[0] = task.getResult());
        return result[0];
    }

    private void setDateFormat(String format) {
        context.getSharedPreferences("UserDB", 0).edit().putString("dateDisplayFormat", format).commit();
    }

    @Test
    public void loadClassDataFillsTheListsFromTheClassNode() {
        // "gone" has no student record and is dropped, giving three students; "i" marks k2
        // inactive.
        classRef.child("studentList").setValue(Map.of("k1", "a", "k2", "i", "k3", "a", "gone", "a"));
        // d3 has no date and is dropped. The dates are seconds, and the list is ordered by date,
        // so d2 comes first.
        classRef.child("attendanceList").updateChildren(Map.of(
                "d1/date", 1700000000.5, "d1/data/k1", "A", "d1/notes", "trip",
                "d2/date", 1600000000L, "d2/comments/k3", "late",
                "d3/notes", "no date"));
        // a2 has no title and is dropped, leaving only the quiz.
        classRef.child("assignmentList").updateChildren(Map.of(
                "a1/title", "Quiz", "a1/date", 1650000000L, "a1/maxPoints", 20, "a1/category", "Tests",
                "a1/data/k1", "18", "a1/classroomByApp", true,
                "a2/details", "no title"));
        // Note dates are strings and sort by value, so n2 comes first; n2 has no type and reads as
        // an empty string.
        classRef.child("studentNotes/k1").updateChildren(Map.of(
                "n1/date", "200", "n1/note", "later", "n1/type", "P",
                "n2/date", "100", "n2/note", "earlier"));

        classroomData.loadClassData(read(classRef));

        assertEquals(3, GlobalVar.studentList.size());
        // By last name, case-sensitive
        assertEquals(Arrays.asList("Brown", "Cole", "adams"), lastNames());
        // Brown is k2, marked "i", so it shows its nickname.
        assertEquals("inactive", GlobalVar.studentList.get(0).status);
        assertEquals("Ad", GlobalVar.studentList.get(0).displayName);
        assertEquals("active", GlobalVar.studentList.get(2).status);
        assertEquals("Zoe", GlobalVar.studentList.get(2).displayName);

        assertEquals(2, GlobalVar.attendanceList.size());
        // Seconds are multiplied by 1000: 1600000000 becomes 1600000000000.
        assertEquals(1600000000000.0, GlobalVar.attendanceList.get(0).date, 0);
        assertEquals(Arrays.asList("k3", "late"), GlobalVar.attendanceList.get(0).comments.get(0));
        assertEquals("trip", GlobalVar.attendanceList.get(1).notes);
        assertEquals(Arrays.asList("k1", "A"), GlobalVar.attendanceList.get(1).data.get(0));

        assertEquals(1, GlobalVar.assignmentList.size());
        Assignment quiz = GlobalVar.assignmentList.get(0);
        assertEquals("Quiz", quiz.title);
        assertEquals(20.0, quiz.maxPoints, 0);
        assertEquals(1650000000000.0, quiz.date, 0);
        assertTrue(quiz.classroomByApp);
        assertEquals(Arrays.asList("k1", "18"), quiz.scores.get(0));

        List<List<String>> notes = GlobalVar.studentNotesList.get(0).notes;
        assertEquals(Arrays.asList("n2", "100", "earlier", ""), notes.get(0));
        assertEquals(Arrays.asList("n1", "200", "later", "P"), notes.get(1));

        // A node with no children empties every list.
        classroomData.loadClassData(read(classRef.child("nothing")));
        assertEquals(0, GlobalVar.studentList.size() + GlobalVar.assignmentList.size() + GlobalVar.attendanceList.size());
    }

    @Test
    public void studentsSortByTheChosenOrder() {
        classRef.child("studentList").setValue(Map.of("k1", "a", "k2", "a", "k3", "a"));
        DataSnapshot students = read(classRef.child("studentList"));
        // The comparison is case-sensitive, so "adam" sorts after "Zoe".
        GlobalVar.settings.sortOrder = "first";
        classroomData.loadStudentList(students);
        assertEquals(Arrays.asList("Cy", "Zoe", "adam"), firstNames());
        // Ids are compared by number value: s1, s2, s10.
        GlobalVar.settings.sortOrder = "id";
        classroomData.loadStudentList(students);
        assertEquals(Arrays.asList("Cy", "adam", "Zoe"), firstNames());
        // An unrecognised order falls back to last name.
        GlobalVar.settings.sortOrder = "other";
        classroomData.loadStudentList(students);
        assertEquals(Arrays.asList("Brown", "Cole", "adams"), lastNames());
    }

    private List<String> firstNames() {
        List<String> names = new ArrayList<>();
        GlobalVar.studentList.forEach(s -> names.add(s.firstName));
        return names;
    }

    private List<String> lastNames() {
        List<String> names = new ArrayList<>();
        GlobalVar.studentList.forEach(s -> names.add(s.lastName));
        return names;
    }

    @Test
    public void datesShowInTheChosenCalendar() {
        // Wednesday 20 March 2024: 1 Farvardin 1403, 10 Ramadan 1445, 10 Adar II 5784
        long millis = new GregorianCalendar(2024, 2, 20, 12, 0).getTimeInMillis();
        setDateFormat("western");
        assertEquals("20 Mar Wed 2", text(millis));
        setDateFormat("persian");
        // The weekday name comes from PersianDate so the test does not hardcode the locale's text.
        assertEquals("1 Farvardin " + new persian.PersianDate(new GregorianCalendar(2024, 2, 20)).getDayName() + " 1", text(millis));
        setDateFormat("islamic");
        assertEquals("10 Ramadan al-Arbia 9", text(millis));
        setDateFormat("hebrew");
        assertEquals("10 Adar Yom Revii 6", text(millis));
        setDateFormat("unknown");
        // An unknown format gives three empty texts and month 0.
        assertEquals("   0", text(millis));
    }

    private String text(long millis) {
        return classroomData.getDayOfMonthText(context, millis) + " " + classroomData.getMonthText(context, millis) + " "
                + classroomData.getDayOfWeekText(context, millis) + " " + classroomData.getMonth(context, millis);
    }

    @Test
    public void gradeIndexIsTheFirstBandReached() {
        // Bands are listed highest minimum first, as the grade screens keep them.
        GlobalVar.gradePoints = new ArrayList<>();
        for (double min : new double[]{90, 80, 70}) {
            GlobalVar.gradePoints.add(new GradePoint("b" + min, min, ""));
        }
        // A score equal to a minimum reaches that band; 85 misses 90 and reaches 80, giving index
        // 1. 50 reaches none and gives 3, the number of bands.
        assertEquals(0, classroomData.getGradeIndex(90.0));
        assertEquals(1, classroomData.getGradeIndex(85.0));
        assertEquals(3, classroomData.getGradeIndex(50.0));
    }

    @Test
    public void seatingChartBitmapCoversTheActiveStudents() {
        ClassInfo course = new ClassInfo("c1", "Math");
        // Positions are key, x and y. With a seat at 900, 700, the bitmap is expected to be 960 by
        // 810 dp, allowing one pixel of rounding.
        course.chart1Positions.add(Arrays.asList("k1", "40", "20"));
        course.chart1Positions.add(Arrays.asList("k2", "900", "700"));
        GlobalVar.classList = new ArrayList<>(List.of(course));
        GlobalVar.studentList = new ArrayList<>(GlobalVar.allStudents.subList(0, 2));
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap chart = classroomData.createSeatingChartBitmap(context, 0, 1, true, false, false, false);
        assertEquals((int) (960 * density), chart.getWidth(), 1);
        assertEquals((int) (810 * density), chart.getHeight(), 1);
    }
}
