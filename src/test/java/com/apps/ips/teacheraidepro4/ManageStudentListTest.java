package com.apps.ips.teacheraidepro4;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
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
}
