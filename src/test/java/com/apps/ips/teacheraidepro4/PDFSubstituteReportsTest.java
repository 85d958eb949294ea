/*
 * Drives the main screen's substitute-report menu item under Robolectric and checks the HTML the
 * report loads into its web view. The helper seeds each student as a master record plus a roster
 * entry in the current class before the report screen opens.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PDFSubstituteReportsTest {
    // The main overflow's substitute report: its PDF page prints the header lines, the class and
    // its active students as the main screen lists them (Robolectric can't draw the PDF itself).
    @Test
    public void theRosterPagePrintsTheHeaderTheClassAndItsStudents() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        // The stored header uses #! for a line break and *! for a comma and space, as the first
        // assertion below shows. commit writes it before the report reads it.
        main.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit().putString("pdfHeaderText", "Lincoln High#!Room 12*! east wing").commit();
        addStudent("-Bann", "Ann", "Zed", "a");
        addStudent("-Bold", "Gone", "Old", "i");
        PDFSubstituteReports report = open(menu(main, R.id.action_substitute_report));
        tapRow(report, report.getString(R.string.create_pdf));

        String html = shadowOf(report.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("Lincoln High<BR>Room 12, east wing<BR>"));
        assertTrue(html, html.contains("Course 1&nbspSubstitute report"));
        List<String> screen = StartApp.screenText(main);
        // The report's numbering must follow the main screen's order, so the test first proves
        // First Student comes before Zed, Ann there.
        assertTrue(screen.indexOf("Student, First") < screen.indexOf("Zed, Ann"));
        assertTrue(html, html.contains("1.</TD><TD><B><FONT SIZE=3>&nbspStudent, First&nbsp"));
        assertTrue(html, html.contains("2.</TD><TD><B><FONT SIZE=3>&nbspZed, Ann&nbsp"));
        // An inactive student has no seat in the substitute's class
        assertFalse(html, html.contains("Old, Gone"));
    }

    /**
     * Writes the names under masterList and the status string into the current class's
     * studentList, both under the same key so the roster entry links to the names.
     */
    private static void addStudent(String key, String first, String last, String status) {
        Map<String, Object> student = new HashMap<>();
        student.put("fName", first);
        student.put("lName", last);
        put("masterList/" + key, student);
        put("classInfo/" + classPath() + "/studentList/" + key, status);
    }
}
