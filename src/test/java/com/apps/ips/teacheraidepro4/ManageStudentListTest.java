package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageStudentListTest {
    private ManageStudentList openStudentList() throws Exception {
        Activity main = StartApp.startSignedIn();
        return open(menu(main, R.id.action_student_list));
    }

    @Test
    public void newStudentSavedInEditStudentJoinsMasterListAndClass() throws Exception {
        ManageStudentList list = openStudentList();
        list.extendedFab.performClick();
        EditStudent editor = open(shadowOf(list).getNextStartedActivity());
        editor.firstNameEdit.setText("Ann");
        editor.lastNameEdit.setText("Brown");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        idle();

        String key = null;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) stored("masterList")).entrySet()) {
            if ("Ann".equals(((Map<?, ?>) e.getValue()).get("fName"))) key = (String) e.getKey();
        }
        assertEquals("Brown", stored("masterList/" + key + "/lName"));
        assertEquals("a", stored("classInfo/" + classPath() + "/studentList/" + key));
    }

    @Test
    public void deactivatingAStudentMarksItInactiveInTheClass() throws Exception {
        ManageStudentList list = openStudentList();
        String student = GlobalVar.studentList.get(0).id;
        list.avatarViews[0].performClick();
        popupItem(1);
        assertEquals("i", stored("classInfo/" + classPath() + "/studentList/" + student));
    }

    // A search that matches nobody shows the master list's empty row.
    @Test
    public void searchWithNoMatchShowsTheEmptyRow() throws Exception {
        ManageStudentList list = openStudentList();
        list.searchBox.setText("zzz");
        idle();
        assertEquals(list.getString(R.string.no_students_yet), masterRowText(list));
    }

    // Deleting the last student of the master list removes it and shows the empty row.
    @Test
    public void deletingTheLastMasterStudentShowsTheEmptyRow() throws Exception {
        ManageStudentList list = openStudentList();
        String student = GlobalVar.allStudents.get(0).id;
        list.deleteIcons[0].performClick();
        dialog().findViewById(R.id.sheetBtn1).performClick();
        idle();
        assertNull(stored("masterList/" + student));
        assertEquals(list.getString(R.string.no_students_yet), masterRowText(list));
    }

    private static String masterRowText(ManageStudentList list) {
        assertEquals(1, list.masterListContainer.getChildCount());
        return ((TextView) list.masterListContainer.getChildAt(0)).getText().toString();
    }
}
