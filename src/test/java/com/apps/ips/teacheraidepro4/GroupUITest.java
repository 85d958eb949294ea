package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.widget.SeekBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupUITest {
    private GroupUI makeGroupsOfThree() throws Exception {
        Activity main = StartApp.startSignedIn();
        String[] names = {"Ann", "Bob", "Cid", "Dee", "Eve"};
        for (String name : names) {
            put("masterList/-S" + name + "/fName", name);
            put("classInfo/" + classPath() + "/studentList/-S" + name, "a");
        }
        GroupUI groups = open(bottomNav(main, R.id.navigation_current_class));
        ((BottomNavigationView) groups.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_groups);
        idle();
        popupItem(0);
        List<SeekBar> size = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), SeekBar.class, size);
        size.get(0).setProgress(1);
        ok();
        return groups;
    }

    @Test
    public void groupsMadeBySizeSplitTheClassIntoStoredGroupsOfThatSize() throws Exception {
        makeGroupsOfThree();

        Map<?, ?> stored = (Map<?, ?>) stored("classInfo/" + classPath() + "/groups");
        assertEquals(2, stored.size());
        Set<Object> placed = new HashSet<>();
        for (Object group : stored.values()) {
            Map<?, ?> members = (Map<?, ?>) ((Map<?, ?>) group).get("students");
            assertEquals(3, members.size());
            placed.addAll(members.keySet());
        }
        assertEquals(6, placed.size());
    }

    // The add-a-group pick list names each student; the picked one joins the new group.
    @Test
    public void addGroupPickListShowsStudentNames() throws Exception {
        GroupUI groups = open(bottomNav(StartApp.startSignedIn(), R.id.navigation_current_class));
        ((BottomNavigationView) groups.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_groups);
        idle();
        popupItem(2);
        dialogRow("First  Student");
        ok();
        Map<?, ?> group = (Map<?, ?>) ((Map<?, ?>) stored("classInfo/" + classPath() + "/groups")).values().iterator().next();
        assertEquals(Set.of(GlobalVar.studentList.get(0).id), ((Map<?, ?>) group.get("students")).keySet());
    }

    // Job 151: the group menu's "Call on" calls that group, as its hand icon's "Called" does.
    @Test
    public void callOnFromTheGroupMenuCallsThatGroup() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        groups.groupCards[0].performClick();
        idle();
        popupItem(0);
        assertEquals(groups.groupTitles[0].getText().toString(), shadowOf(dialog()).getTitle().toString());
        assertEquals(true, stored("classInfo/" + classPath() + "/groups/" + GlobalVar.groups.get(0).key + "/called"));
    }
}
