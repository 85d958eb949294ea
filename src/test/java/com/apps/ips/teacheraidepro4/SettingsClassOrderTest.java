/*
 * A Robolectric test that moving a class up in the class order screen puts it first in the main
 * screen's class menu. The order is kept as each class's creationTime, so the move swaps the two
 * classes' stored times.
 */
package com.apps.ips.teacheraidepro4;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashMap;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsClassOrderTest {
    @Test
    public void aClassMovedUpComesFirstInTheMainScreensClassList() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        // The second class is made 100 newer than the first, so it sorts second until it is moved.
        double firstTime = GlobalVar.classList.get(0).creationTime, secondTime = firstTime + 100;
        Map<String, Object> course2 = new HashMap<>();
        course2.put("className", "Course 2");
        course2.put("creationTime", secondTime);
        // The new class takes the current semester's term so that it is listed with the first
        // class.
        course2.put("term", GlobalVar.semesterList.get(GlobalVar.settings.semesterIndex).id);
        put("classList/-Bcourse2", course2);

        ManageStudentList list = open(menu(main, R.id.action_student_list));
        list.classIcon.performClick();
        popupItem(1);
        SettingsClassOrder order = open(shadowOf(list).getNextStartedActivity());
        // The top row has nowhere to move up to, so its up button must be disabled.
        assertFalse(order.upButtons.get(0).isEnabled());
        order.upButtons.get(1).performClick();
        idle();

        main.classButton.performClick();
        Menu classes = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("Course 2", classes.getItem(0).getTitle().toString());
        assertEquals("Course 1", classes.getItem(1).getTitle().toString());
        // After the swap, Course 2 holds the first class's old time and Course 1, now at index 1
        // of the reloaded list, holds the newer one.
        assertEquals(firstTime, ((Number) stored("classList/-Bcourse2/creationTime")).doubleValue(), 0);
        assertEquals(secondTime, ((Number) stored("classList/" + GlobalVar.classList.get(1).id + "/creationTime")).doubleValue(), 0);
    }
}
