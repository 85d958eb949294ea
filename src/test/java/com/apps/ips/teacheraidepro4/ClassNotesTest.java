/*
 * Checks that the class-notes screen lists the notes of every student in the class, newest first,
 * as four lines per note: the student's name as last then first, the kind spelled out, the date
 * and the text. It seeds one note per student, in the order opposite to the one expected on
 * screen.
 */
package com.apps.ips.teacheraidepro4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClassNotesTest {
    // Job 53: the class's notes, newest first, with student, kind, date and text.
    @Test
    public void theClassNotesShowNewestFirstWithStudentKindDateAndText() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String ann = putStudent("Ann", "Lee");
        String bob = putStudent("Bob", "Ray");
        // 5 March and 5 April 2024, noon UTC, in seconds as the note dialogs store them
        put("classInfo/" + classPath() + "/studentNotes/" + ann + "/-n1",
                Map.of("date", "1.70964E9", "note", "Helped a classmate", "type", "P"));
        // Bob's note is a month later than Ann's, so it must come first even though Ann's was
        // written first.
        put("classInfo/" + classPath() + "/studentNotes/" + bob + "/-n2",
                Map.of("date", "1.7123184E9", "note", "Off task", "type", "N"));

        List<String> screen = StartApp.screenText(open(menu(main, R.id.action_class_notes)));
        // Stored kind P shows as Positive and N as Negative; the sublist starts at Bob's name, so
        // anything the screen shows above the list is not compared.
        assertEquals(List.of("Ray, Bob", "Negative", "Apr 5, 2024", "Off task",
                "Lee, Ann", "Positive", "Mar 5, 2024", "Helped a classmate"),
                screen.subList(screen.indexOf("Ray, Bob"), screen.size()));
    }
}
