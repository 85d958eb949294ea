/*
 * Tests for the groups screen. Each test adds students to the class, opens the screen from the
 * main bottom bar, and drives the bottom-nav items, group card menus, drag touches and menu items.
 * It then checks the groups stored under the class's groups path and what the board shows. The
 * signed-in start already has one active student, so counts include that student. Stored fields of
 * one group are read by taking its key from GlobalVar.groups at a card index.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the groups screen, opened from the main screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class GroupUITest {
    /** Adds the students to the class and opens the groups screen from the main screen's bottom bar. */
    private static GroupUI openGroups(String... names) throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        for (String name : names) {
            // Each name becomes a master-list student with id -S plus the name and is listed in
            // the class with status a, as are all active students here.
            put("masterList/-S" + name + "/fName", name);
            put("classInfo/" + classPath() + "/studentList/-S" + name, "a");
        }
        return open(bottomNav(main, R.id.navigation_current_class));
    }

    private static void groupsNav(GroupUI groups, int itemId) {
        ((BottomNavigationView) groups.findViewById(R.id.nav_view)).setSelectedItemId(itemId);
        idle();
    }

    /** Opens the group-size dialog from the bottom bar's Groups menu. */
    private static SeekBar groupSizeDialog(GroupUI groups) {
        groupsNav(groups, R.id.nav_groups);
        // Item 0 of the Groups menu opens the group-size dialog.
        popupItem(0);
        List<SeekBar> size = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), SeekBar.class, size);
        return size.get(0);
    }

    private static GroupUI makeGroupsOfThree() throws Exception {
        GroupUI groups = openGroups("Ann", "Bob", "Cid", "Dee", "Eve");
        // The slider value is the size minus 2, so progress 1 asks for groups of three. Six
        // students, five added plus the start's own, make two groups.
        groupSizeDialog(groups).setProgress(1);
        ok();
        return groups;
    }

    private static Map<?, ?> storedGroups() {
        return (Map<?, ?>) stored("classInfo/" + classPath() + "/groups");
    }

    private static Set<?> members(Object group) {
        Map<?, ?> students = (Map<?, ?>) ((Map<?, ?>) group).get("students");
        // A group with no students has no students map, so it yields an empty set.
        return students == null ? Set.of() : students.keySet();
    }

    private static Object groupField(int index, String field) {
        return stored("classInfo/" + classPath() + "/groups/" + GlobalVar.groups.get(index).key + "/" + field);
    }

    /** Taps the group's card and the item of the group menu it shows. */
    private static void groupMenu(GroupUI groups, int index, int itemId) {
        groups.groupCards[index].performClick();
        idle();
        popupItem(itemId);
    }

    @Test
    public void groupsMadeBySizeSplitTheClassIntoStoredGroupsOfThatSize() throws Exception {
        makeGroupsOfThree();

        Map<?, ?> stored = storedGroups();
        // 2 groups of 3 students and 6 distinct ids show that every student was placed exactly
        // once.
        assertEquals(2, stored.size());
        Set<Object> placed = new HashSet<>();
        for (Object group : stored.values()) {
            assertEquals(3, members(group).size());
            placed.addAll(members(group));
        }
        assertEquals(6, placed.size());
    }

    // Inactive students are in no group and don't count toward the groups.
    @Test
    public void groupsMadeBySizeCountOnlyActiveStudents() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        for (String name : new String[]{"Ann", "Bob", "Cid", "Dee", "Eve", "Gus", "Hal", "Ida"}) {
            put("masterList/-S" + name + "/fName", name);
            // Names before F are active: Ann to Eve plus the start's student make six. Gus, Hal
            // and Ida are stored with status i.
            put("classInfo/" + classPath() + "/studentList/-S" + name, name.compareTo("F") < 0 ? "a" : "i");
        }
        GroupUI groups = open(bottomNav(main, R.id.navigation_current_class));
        groupSizeDialog(groups).setProgress(1);
        ok();

        assertEquals(2, storedGroups().size());
        for (Object group : storedGroups().values()) assertEquals(3, members(group).size());
    }

    // Job 146 by count: the slider stops at half the class; 7 students in 3 groups make 2, 2 and 3.
    @Test
    public void groupsMadeByCountShareTheLeftoverStudents() throws Exception {
        GroupUI groups = openGroups("Ann", "Bob", "Cid", "Dee", "Eve", "Fay");
        SeekBar slider = groupSizeDialog(groups);
        List<MaterialButton> buttons = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), MaterialButton.class, buttons);
        for (MaterialButton button : buttons) {
            // The button labelled Number_Of_Groups switches the slider from size to count.
            if (button.getText().toString().equals(groups.getString(R.string.Number_Of_Groups))) button.performClick();
        }
        // Seven students, six added plus the start's own, allow at most 7 / 2 = 3 groups. With the
        // same offset of 2, the slider's max is 1.
        assertEquals(3 - 2, slider.getMax());
        // Progress 1 asks for 3 groups, and seven students split as 2, 2 and 3.
        slider.setProgress(1);
        ok();

        List<Integer> sizes = new ArrayList<>();
        for (Object group : storedGroups().values()) sizes.add(members(group).size());
        // Stored groups come in key order, so the sizes are sorted before they are compared.
        sizes.sort(null);
        assertEquals(List.of(2, 2, 3), sizes);
    }

    @Test
    public void withTooFewStudentsNoGroupsAreMade() throws Exception {
        GroupUI groups = openGroups();
        // Only the start's student is in the class, so confirming the default size cannot make a
        // group.
        groupSizeDialog(groups);
        ok();
        assertEquals(groups.getString(R.string.group_count_zero_group_size), dialogMessage());
        // No groups path is written when the size is refused.
        assertNull(storedGroups());
    }

    // Job 147: shuffling deals the students again into the same groups, each keeping its size.
    @Test
    public void shufflingKeepsTheGroupsAndTheirSizes() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        // The keys are copied first so the comparison after shuffling is against a snapshot.
        Set<?> keys = new HashSet<>(storedGroups().keySet());
        groupsNav(groups, R.id.nav_groups);
        // Groups menu item 1 shuffles the students.
        popupItem(1);

        Set<Object> placed = new HashSet<>();
        for (Object group : storedGroups().values()) {
            assertEquals(3, members(group).size());
            placed.addAll(members(group));
        }
        assertEquals(6, placed.size());
        assertEquals(keys, storedGroups().keySet());
    }

    // The add-a-group pick list names each student; the picked one joins the new group.
    @Test
    public void addGroupPickListShowsStudentNames() throws Exception {
        GroupUI groups = openGroups();
        groupsNav(groups, R.id.nav_groups);
        popupItem(2);
        dialogRow("First  Student");
        ok();
        Object group = storedGroups().values().iterator().next();
        // The new group holds only the picked student, the start's own first entry in studentList.
        assertEquals(Set.of(GlobalVar.studentList.get(0).id), members(group));
    }

    // Job 149
    @Test
    public void removingAllGroupsDeletesThemAndClearsTheBoard() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        groupsNav(groups, R.id.nav_groups);
        // Groups menu item 3 removes all groups.
        popupItem(3);
        assertNull(storedGroups());
        // The board must also drop every card, not just the stored data.
        assertEquals(0, groups.boardLayout.getChildCount());
    }

    // Job 150: a group card dragged on the board is stored where it was left when the screen closes.
    @Test
    public void aDraggedGroupIsStoredWhereItWasLeft() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        RelativeLayout.LayoutParams card = (RelativeLayout.LayoutParams) groups.groupCards[0].getLayoutParams();
        // The card's margins before the drag are the pixel origin that the stored position is
        // checked against.
        int left = card.leftMargin, top = card.topMargin;
        long t = SystemClock.uptimeMillis();
        // The touch moves from (100, 100) to (220, 190), which is 120 px right and 90 px down.
        groups.onTouch(groups.groupCards[0], MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        groups.onTouch(groups.groupCards[0], MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 220, 190, 0));
        groups.onTouch(groups.groupCards[0], MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 220, 190, 0));
        // Closing the screen is what stores the card positions.
        shadowOf(groups).clickMenuItem(android.R.id.home);
        idle();

        // Stored x and y are pixels divided by density, checked to within 1. For example, a card
        // at left 0 with density 2 stores 60.
        assertEquals((left + 120) / groups.density, ((Number) groupField(0, "x")).doubleValue(), 1);
        assertEquals((top + 90) / groups.density, ((Number) groupField(0, "y")).doubleValue(), 1);
    }

    // Job 151: the group menu's "Call on" calls that group, as its hand icon's "Called" does.
    @Test
    public void callOnFromTheGroupMenuCallsThatGroup() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        groupMenu(groups, 0, 0);
        // Calling a group shows a dialog titled with that group's title and stores called as true.
        assertEquals(groups.groupTitles[0].getText().toString(), shadowOf(dialog()).getTitle().toString());
        assertEquals(true, groupField(0, "called"));
    }

    // Job 151: "Add students" offers the students in no group.
    @Test
    public void addStudentsFromTheGroupMenuPutsThePickedStudentInTheGroup() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        put("masterList/-SGus/fName", "Gus");
        // Gus joins the class after the groups are made, so he is in no group and is offered by
        // Add students.
        put("classInfo/" + classPath() + "/studentList/-SGus", "a");
        groupMenu(groups, 0, 2);
        // With no last name stored, the row text is the first name followed by the two-space
        // separator.
        dialogRow("Gus  ");
        ok();
        // A student added to a group is stored with the value a.
        assertEquals("a", groupField(0, "students/-SGus"));
    }

    // Job 151
    @Test
    public void removeStudentsFromTheGroupMenuTakesThePickedStudentOut() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        String first = GlobalVar.groups.get(0).students.get(0);
        // The row to pick is found by building the first member's name from its first and last
        // name.
        String name = GlobalVar.studentList.stream().filter(s -> s.id.equals(first)).map(s -> s.firstName + " " + s.lastName).findFirst().get();
        groupMenu(groups, 0, 3);
        dialogRow(name);
        ok();
        // Removing one of three members leaves two under the group's students map.
        assertEquals(2, ((Map<?, ?>) groupField(0, "students")).size());
        assertNull(groupField(0, "students/" + first));
    }

    // Job 151
    @Test
    public void deleteFromTheGroupMenuRemovesThatGroup() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        String deleted = GlobalVar.groups.get(0).key;
        // Card menu item 4 deletes the group, and item 5 renames it.
        groupMenu(groups, 0, 4);
        assertEquals(1, storedGroups().size());
        assertFalse(storedGroups().containsKey(deleted));
    }

    // Job 151: the group menu offers the rename that its listener handles.
    @Test
    public void renameFromTheGroupMenuRetitlesTheGroup() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        groupMenu(groups, 0, 5);
        dialogEdits().get(0).setText("Red team");
        ok();
        assertEquals("Red team", groupField(0, "title"));
        assertEquals("Red team", groups.groupTitles[0].getText().toString());
    }

    // Job 152: each random call calls a group not called yet, until all are called.
    @Test
    public void randomCallCallsEachGroupOnce() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        groupsNav(groups, R.id.nav_random);
        String called = shadowOf(dialog()).getTitle().toString();
        groupsNav(groups, R.id.nav_random);
        // With two groups, the second random call must call the other group, and both end up
        // called.
        assertFalse(called.equals(shadowOf(dialog()).getTitle().toString()));
        assertEquals(true, groupField(0, "called"));
        assertEquals(true, groupField(1, "called"));
    }

    @Test
    public void randomCallWithoutGroupsAsksForGroups() throws Exception {
        GroupUI groups = openGroups();
        groupsNav(groups, R.id.nav_random);
        // Random call with no groups shows the add_groups_first message.
        assertEquals(groups.getString(R.string.add_groups_first), dialogMessage());
    }

    // Job 153
    @Test
    public void clearCallsUncallsEveryGroup() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        groupsNav(groups, R.id.nav_random);
        // Clear calls needs ok to confirm, and it stores called as false rather than removing the
        // field.
        groupsNav(groups, R.id.nav_clear_calls);
        ok();
        assertEquals(false, groupField(0, "called"));
        assertEquals(false, groupField(1, "called"));
    }

    // Job 154: the assignment picked at the top is the one the group's grades are entered for.
    @Test
    public void theChosenAssignmentIsTheOneTheGroupIsGradedOn() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putAssignment();
        putEssay();
        GroupUI groups = open(bottomNav(main, R.id.navigation_current_class));
        // Essay is the assignment shown on opening; popup item 0 switches to Quiz 1.
        assertEquals("Essay", groups.assignmentView.getText().toString());
        groups.assignmentView.performClick();
        idle();
        popupItem(0);
        groupsNav(groups, R.id.nav_groups);
        // A group holding the start's student is made so that its menu can open the grade screen.
        popupItem(2);
        dialogRow("First  Student");
        ok();
        groupMenu(groups, 0, 1);
        GroupGrades grades = open(shadowOf(groups).getNextStartedActivity());
        assertEquals("Quiz 1", StartApp.screenText(grades).get(0));
    }

    // Job 155: with "Include absent students" off, a student absent on the last date is left out.
    @Test
    public void leavingOutAbsentStudentsKeepsThemOutOfTheGroups() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String absent = GlobalVar.studentList.get(0).id;
        // The first student is stored with code UA on attendance entry 0, which the test treats as
        // absent.
        put("classInfo/" + classPath() + "/attendanceList/" + GlobalVar.attendanceList.get(0).id + "/data/" + absent, "UA");
        for (String name : new String[]{"Ann", "Bob", "Cid"}) putStudent(name, "Lee");
        GroupUI groups = open(bottomNav(main, R.id.navigation_current_class));
        ViewGroup topBar = (ViewGroup) groups.classTitleView.getParent();
        topBar.getChildAt(topBar.getChildCount() - 1).performClick(); // the options button ends the top bar
        idle();
        List<CheckBox> boxes = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), CheckBox.class, boxes);
        boxes.get(0).setChecked(false); // Include absent students
        ok();
        // Confirming the default size with Ann, Bob and Cid present makes one group of three that
        // leaves the absent student out.
        groupSizeDialog(groups);
        ok();

        // The option is saved as includeAbsentStudents false in the UserDB preferences.
        assertFalse(groups.getSharedPreferences("UserDB", Context.MODE_PRIVATE).getBoolean("includeAbsentStudents", true));
        Object group = storedGroups().values().iterator().next();
        assertEquals(3, members(group).size());
        assertFalse(members(group).contains(absent));
    }

    // Job 156: the groups PDF's page shows the class and the picture of the board (Robolectric
    // can't draw the PDF itself).
    @Test
    @Config(shadows = TeacherAideProTest.ReportWebView.class)
    public void theGroupsPdfPageShowsTheClassAndTheBoard() throws Exception {
        GroupUI groups = makeGroupsOfThree();
        shadowOf(groups).clickMenuItem(R.id.action_groups_pdf);
        // Running the main looper for 200 ms lets the delayed PDF work reach the shadowed web
        // view, which records the HTML.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        String html = TeacherAideProTest.ReportWebView.html;
        // The page HTML starts with the class name, the localized Groups title and a base64 PNG
        // image of the board.
        assertTrue(html, html.startsWith("Course 1&nbsp" + groups.getString(R.string.Groups) + "<br><br><img src=\"data:image/png;base64,"));
    }

    @Test
    public void theGroupsPdfWithoutGroupsAsksForGroups() throws Exception {
        GroupUI groups = openGroups();
        // The PDF item with no groups shows the same add_groups_first message as random call.
        shadowOf(groups).clickMenuItem(R.id.action_groups_pdf);
        idle();
        assertEquals(groups.getString(R.string.add_groups_first), dialogMessage());
    }
}
