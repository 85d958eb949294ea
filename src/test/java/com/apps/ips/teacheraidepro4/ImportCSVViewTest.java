package com.apps.ips.teacheraidepro4;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportCSVViewTest {
    @Test
    public void pastedRowsWithMappedColumnsAreImportedIntoTheClass() throws Exception {
        ManageStudentList list = open(menu(StartApp.startSignedIn(), R.id.action_student_list));
        list.bottomRow.performClick();
        ImportCSVView importer = open(shadowOf(list).getNextStartedActivity());
        ((ClipboardManager) importer.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("roster", "Ann\tBrown\t101\nBob\tSmith\t102\n"));
        importer.pasteButton.performClick();
        String[] fields = {"First name", "Last name", "Student ID"};
        for (int column = 0; column < fields.length; column++) {
            importer.headerViews[column].performClick();
            dialogRow(fields[column]);
        }
        importer.processButton.performClick();
        dialogRow("Course 1");

        int imported = 0;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) stored("masterList")).entrySet()) {
            Map<?, ?> student = (Map<?, ?>) e.getValue();
            if ("102".equals(student.get("id"))) {
                assertEquals("Bob Smith", student.get("fName") + " " + student.get("lName"));
                assertEquals("a", stored("classInfo/" + classPath() + "/studentList/" + e.getKey()));
                imported++;
            }
        }
        assertEquals(1, imported);
        assertTrue(importer.isFinishing());
    }
}
