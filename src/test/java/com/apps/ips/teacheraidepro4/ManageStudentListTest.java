/*
 * Exercises the student-list screen under Robolectric: adding students, terms and classes, the
 * term and class menus, the master list's purge, and the help. Tests start the signed-in app into
 * `main` and seed stored data with put where needed. They then open the list from the main
 * screen's menu, after pausing and stopping main. Each test acts through the list's views and
 * popups, then checks stored paths, the GlobalVar lists, saved preferences and dialog messages.
 * Paid-plan tests call pay before the app starts, and the @After method puts back a customer with
 * no entitlements so that a plan does not reach a later test.
 */
package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.model.ClassInfo;
import app.model.Semester;
import app.model.StudentRecord;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageStudentListTest {
    /**
     * Null until start runs; tests that seed data call start first, and openStudentList starts the
     * app only when this is still null.
     */
    private TeacherAidePro main;

    @After
    public void unpaid() {
        // Runs after every test: an empty entitlement map and an empty subscription set leave the
        // next test with no plan.
        Purchases.setCustomerInfoForTesting(new CustomerInfo(Collections.<String>emptySet(), new EntitlementInfos(new HashMap<>())));
    }

    // --- add a new student ---

    @Test
    public void newStudentSavedInEditStudentJoinsMasterListAndClass() throws Exception {
        ManageStudentList list = openStudentList();
        list.extendedFab.performClick();
        // Item 0 of the add button's popup opens the student editor as a new activity.
        popupItem(0);
        EditStudent editor = open(shadowOf(list).getNextStartedActivity());
        editor.firstNameEdit.setText("Ann");
        editor.lastNameEdit.setText("Brown");
        // Saves through the editor's menu item; idle follows so the stored data can be read.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        idle();

        // The new record's key is not known, so it is found by the first name; if several records
        // matched, the last one seen would win.
        String key = null;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) stored("masterList")).entrySet()) {
            if ("Ann".equals(((Map<?, ?>) e.getValue()).get("fName"))) key = (String) e.getKey();
        }
        assertEquals("Brown", stored("masterList/" + key + "/lName"));
        // A student saved from the editor also joins the current class, marked "a".
        assertEquals("a", stored("classInfo/" + classPath() + "/studentList/" + key));
    }

    @Test
    public void withTheTrialOverAndNoPlanAddingStudentsAsksToSubscribe() throws Exception {
        start();
        // Writes expireDate after sign-in, and restartMain makes the main screen read it again as
        // it starts.
        put("expireDate", 946713600.0);
        restartMain();
        ManageStudentList list = openStudentList();
        list.extendedFab.performClick();
        idle();
        // With no plan, the add button shows full_access_required instead of its popup.
        assertEquals(list.getString(R.string.full_access_required), message());
    }

    // The spreadsheet import of the Amazon store's version needs the Zoho Sheet app
    @Test
    public void theAmazonVersionWithoutZohoSheetOffersItInsteadOfTheSpreadsheetImport() throws Exception {
        // Sets this app's installer package before the list opens.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), "com.amazon.venezia");
        ManageStudentList list = openStudentList();
        list.extendedFab.performClick();
        popupItem(1);
        assertEquals(list.getString(R.string.prompt_msg_for_amazon_version), message());
        // Pressing OK on the prompt starts a view intent whose data string is checked below.
        ok();
        assertEquals("amzn://apps/android?p=com.zoho.sheet.android", shadowOf(list).getNextStartedActivity().getDataString());
    }

    // --- add a term, add a class ---

    @Test
    public void addingATermStoresItAndMakesItCurrent() throws Exception {
        pay();
        ManageStudentList list = openStudentList();
        // tapRow finds the row by its text; in the popup that follows, item 0 adds a term and item
        // 1 adds a class.
        tapRow(list, list.getString(R.string.add_new_class));
        popupItem(0);
        dialogEdits().get(0).setText("Spring");
        ok();

        // The new term's key is read from savedSemesterId, which holds the term made current.
        String spring = list.prefs.getString("savedSemesterId", "");
        assertEquals("Spring", stored("settings/semesterList/" + spring + "/title"));
        assertEquals("Spring", list.semesterNameView.getText().toString());
        // The new term holds no class yet, so the class name view shows the pressOptionIcon
        // prompt.
        assertEquals(list.getString(R.string.pressOptionIcon), list.classNameView.getText().toString());
    }

    @Test
    public void withoutAPlanASecondTermAsksToSubscribe() throws Exception {
        ManageStudentList list = openStudentList();
        tapRow(list, list.getString(R.string.add_new_class));
        popupItem(0);
        // The signed-in start already has one term, so without pay a new one asks for an upgrade.
        assertEquals(list.getString(R.string.upgrade_for_more_semesters), message());
    }

    @Test
    public void addingAClassStoresItInTheTermWithTheDefaultGradeScale() throws Exception {
        pay();
        ManageStudentList list = openStudentList();
        tapRow(list, list.getString(R.string.add_new_class));
        popupItem(1);
        dialogEdits().get(0).setText("Math");
        ok();

        // classPath is read after OK, so it names the class just added and made current.
        String math = classPath();
        assertEquals("Math", stored("classList/" + math + "/className"));
        assertEquals(GlobalVar.semesterList.get(0).id, stored("classList/" + math + "/term"));
        // The default grade scale is stored as a map of 13 entries.
        assertEquals(13, ((Map<?, ?>) stored("classList/" + math + "/gradeScale")).size());
        assertEquals("Math", list.classNameView.getText().toString());
        assertEquals("0 " + list.getString(R.string.students), list.classCountLabel.getText().toString());
    }

    @Test
    public void withoutAPlanASecondClassAsksToSubscribe() throws Exception {
        ManageStudentList list = openStudentList();
        tapRow(list, list.getString(R.string.add_new_class));
        popupItem(1);
        assertEquals(list.getString(R.string.upgrade_to_unlimited), message());
    }

    @Test
    public void withNoTermAddingAClassAsksForATerm() throws Exception {
        ManageStudentList list = openStudentList();
        // Item 1 of the term menu deletes the term, and OK confirms, so the app is left with no
        // term.
        list.avatarView.performClick();
        popupItem(1);
        ok();
        tapRow(list, list.getString(R.string.add_new_class));
        popupItem(1);
        assertEquals(list.getString(R.string.prompt_msg_no_semesters), message());
    }

    // --- the class's roster and the master list ---

    @Test
    public void aMasterListStudentIsAddedToTheClass() throws Exception {
        start();
        put("masterList/-Bann/fName", "Ann");
        ManageStudentList list = openStudentList();
        // actionButtons follow the order of GlobalVar.allStudents; masterIndex gives -Bann's
        // position, and -1 would throw.
        list.actionButtons[masterIndex("-Bann")].performClick();
        assertEquals("a", stored("classInfo/" + classPath() + "/studentList/-Bann"));
        // Two students: the seeded "First" one and Ann.
        assertEquals("2 " + list.getString(R.string.students), list.classCountLabel.getText().toString());
    }

    @Test
    public void editingAStudentSavesTheChange() throws Exception {
        ManageStudentList list = openStudentList();
        String first = GlobalVar.studentList.get(0).id;
        // A student's avatar popup offers edit (0), deactivate (1) and remove from the class (2).
        list.avatarViews[0].performClick();
        popupItem(0);
        EditStudent editor = open(shadowOf(list).getNextStartedActivity());
        editor.firstNameEdit.setText("Bea");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        idle();
        assertEquals("Bea", stored("masterList/" + first + "/fName"));
    }

    @Test
    public void deactivatingAStudentMarksItInactiveInTheClass() throws Exception {
        ManageStudentList list = openStudentList();
        String student = GlobalVar.studentList.get(0).id;
        list.avatarViews[0].performClick();
        popupItem(1);
        // The student stays in the class's studentList, marked "i" instead of "a".
        assertEquals("i", stored("classInfo/" + classPath() + "/studentList/" + student));
    }

    @Test
    public void removingAStudentFromTheClassKeepsItsMasterRecord() throws Exception {
        ManageStudentList list = openStudentList();
        String first = GlobalVar.studentList.get(0).id;
        list.avatarViews[0].performClick();
        popupItem(2);
        ok();
        assertNull(stored("classInfo/" + classPath() + "/studentList/" + first));
        // "First" is the first name of the student the signed-in start holds.
        assertEquals("First", stored("masterList/" + first + "/fName"));
        assertEquals("0 " + list.getString(R.string.students), list.classCountLabel.getText().toString());
    }

    // Deleting the last student of the master list removes it from the class too and shows the empty row.
    @Test
    public void deletingTheLastMasterStudentShowsTheEmptyRow() throws Exception {
        ManageStudentList list = openStudentList();
        // The only master record is at index 0 of allStudents, matching deleteIcons[0].
        String student = GlobalVar.allStudents.get(0).id;
        list.deleteIcons[0].performClick();
        // The delete asks in a sheet whose sheetBtn1 confirms it.
        dialog().findViewById(R.id.sheetBtn1).performClick();
        idle();
        assertNull(stored("masterList/" + student));
        assertNull(stored("classInfo/" + classPath() + "/studentList/" + student));
        assertEquals(list.getString(R.string.no_students_yet), masterRowText(list));
    }

    // A search that matches nobody shows the master list's empty row.
    @Test
    public void searchWithNoMatchShowsTheEmptyRow() throws Exception {
        ManageStudentList list = openStudentList();
        // "zzz" matches no student; idle lets the filtered list be drawn.
        list.searchBox.setText("zzz");
        idle();
        assertEquals(list.getString(R.string.no_students_yet), masterRowText(list));
    }

    // --- the term's menu ---

    @Test
    public void switchingTheTermShowsItsClass() throws Exception {
        start();
        putTerm("-Sspring", "Spring");
        putClass("-Bart", "Art", "-Sspring");
        ManageStudentList list = openStudentList();
        list.semesterNameView.performClick();
        // termIndex gives the term's position in GlobalVar.semesterList, used here as its popup
        // item.
        popupItem(termIndex("-Sspring"));
        assertEquals("Spring", list.semesterNameView.getText().toString());
        assertEquals("Art", list.classNameView.getText().toString());
        // Switching the term saves both the term and the class shown with it.
        assertEquals("-Sspring", list.prefs.getString("savedSemesterId", ""));
        assertEquals("-Bart", list.prefs.getString("savedClassId", ""));
    }

    @Test
    public void renamingTheTermStoresItsTitle() throws Exception {
        ManageStudentList list = openStudentList();
        list.avatarView.performClick();
        popupItem(0);
        dialogEdits().get(0).setText("Fall");
        ok();
        assertEquals("Fall", stored("settings/semesterList/" + GlobalVar.semesterList.get(0).id + "/title"));
        assertEquals("Fall", list.semesterNameView.getText().toString());
    }

    @Test
    public void deletingTheTermRemovesItsClassesAndShowsTheNextTerm() throws Exception {
        start();
        // Both keys are taken before the delete, since afterwards classPath no longer names Course
        // 1.
        String term1 = GlobalVar.semesterList.get(0).id, course1 = classPath();
        putTerm("-Sspring", "Spring");
        putClass("-Bart", "Art", "-Sspring");
        ManageStudentList list = openStudentList();
        list.avatarView.performClick();
        popupItem(1);
        ok();
        assertNull(stored("settings/semesterList/" + term1));
        assertNull(stored("classList/" + course1));
        assertNull(stored("classInfo/" + course1));
        // The class in the other term is left as it was.
        assertEquals("Art", stored("classList/-Bart/className"));
        assertEquals("Spring", list.semesterNameView.getText().toString());
        assertEquals("Art", list.classNameView.getText().toString());
    }

    // --- the class's menu ---

    @Test
    public void switchingTheClassShowsItsStudents() throws Exception {
        start();
        // Art is put in the same term as Course 1, so both appear in the class menu.
        putClass("-Bart", "Art", GlobalVar.semesterList.get(0).id);
        ManageStudentList list = openStudentList();
        list.classNameView.performClick();
        popupItem(classIndex("-Bart"));
        assertEquals("Art", list.classNameView.getText().toString());
        assertEquals("-Bart", list.prefs.getString("savedClassId", ""));
        assertEquals("0 " + list.getString(R.string.students), list.classCountLabel.getText().toString());
    }

    @Test
    public void renamingTheClassStoresItsCommasAsMarks() throws Exception {
        ManageStudentList list = openStudentList();
        list.classIcon.performClick();
        popupItem(0);
        dialogEdits().get(0).setText("Art, 2nd period");
        ok();
        // The comma is stored as "*!" and the space after it is kept: "Art, 2nd period" becomes
        // "Art*! 2nd period".
        assertEquals("Art*! 2nd period", stored("classList/" + classPath() + "/className"));
    }

    @Test
    public void withOneClassTheClassOrderSaysSo() throws Exception {
        ManageStudentList list = openStudentList();
        list.classIcon.performClick();
        popupItem(1);
        // With one class there is nothing to order, so no_class_order_text shows.
        assertEquals(list.getString(R.string.no_class_order_text), message());
    }

    @Test
    public void copyingTheClassToAnotherTermTakesItsStudentsButNotItsAttendance() throws Exception {
        start();
        putTerm("-Sspring", "Spring");
        String first = GlobalVar.studentList.get(0).id;
        ManageStudentList list = openStudentList();
        list.classIcon.performClick();
        popupItem(2);
        // The target term is picked by its title.
        dialogRow("Spring");

        String copy = null;
        // The copy's key is found as the one class whose term is -Sspring.
        for (Map.Entry<?, ?> e : ((Map<?, ?>) stored("classList")).entrySet()) {
            if ("-Sspring".equals(((Map<?, ?>) e.getValue()).get("term"))) copy = (String) e.getKey();
        }
        assertEquals("Course 1", stored("classList/" + copy + "/className"));
        assertEquals("a", stored("classInfo/" + copy + "/studentList/" + first));
        // The roster is copied with its "a" marks, but no attendanceList is written.
        assertNull(stored("classInfo/" + copy + "/attendanceList"));
        assertEquals(list.getString(R.string.copied_class_to) + " Spring", message());
    }

    @Test
    public void withOneTermCopyingTheClassSaysSo() throws Exception {
        ManageStudentList list = openStudentList();
        list.classIcon.performClick();
        popupItem(2);
        assertEquals(list.getString(R.string.no_default_term_text), message());
    }

    // The class switched to on this screen is the one cleared, its scores with it.
    @Test
    public void clearingTheDataOfTheClassSwitchedToRemovesItsRosterAndScores() throws Exception {
        start();
        String first = GlobalVar.studentList.get(0).id;
        putClass("-Bart", "Art", GlobalVar.semesterList.get(0).id);
        put("classInfo/-Bart/studentList/" + first, "a");
        put("classInfo/-Bart/assignmentList/-Aquiz/title", "Quiz");
        put("classInfo/-Bart/assignmentList/-Aquiz/date", 1);
        put("classInfo/-Bart/assignmentList/-Aquiz/data/" + first, "9");
        ManageStudentList list = openStudentList();
        list.classNameView.performClick();
        // Switching to Art first makes it the class the clear acts on, not Course 1.
        popupItem(classIndex("-Bart"));
        list.classIcon.performClick();
        // Item 3 of the class menu clears the class's data; OK confirms.
        popupItem(3);
        ok();
        assertNull(stored("classInfo/-Bart/studentList"));
        // Scores stored under the assignment's data are removed, while the assignment's own fields
        // stay.
        assertNull(stored("classInfo/-Bart/assignmentList/-Aquiz/data"));
        assertEquals("Quiz", stored("classInfo/-Bart/assignmentList/-Aquiz/title"));
    }

    @Test
    public void resettingTheClassRemovesItsRosterAttendanceAndAssignments() throws Exception {
        start();
        putAssignment();
        String course1 = classPath();
        ManageStudentList list = openStudentList();
        list.classIcon.performClick();
        popupItem(4);
        ok();
        // The whole classInfo entry goes, while the classList entry with its name stays.
        assertNull(stored("classInfo/" + course1));
        assertEquals("Course 1", stored("classList/" + course1 + "/className"));
        // String.format puts the class name into the classDataCleared message.
        assertEquals(String.format(list.getString(R.string.classDataCleared), "Course 1"), message());
    }

    @Test
    public void deletingTheOnlyClassLeavesNone() throws Exception {
        ManageStudentList list = openStudentList();
        String course1 = classPath();
        list.classIcon.performClick();
        popupItem(5);
        ok();
        assertNull(stored("classList/" + course1));
        assertNull(stored("classInfo/" + course1));
        // With no class left, the class name view shows no_classes.
        assertEquals(list.getString(R.string.no_classes), list.classNameView.getText().toString());
    }

    @Test
    public void disconnectingALinkedClassRemovesItsClassroomLink() throws Exception {
        start();
        put("classList/" + classPath() + "/classroomId", "c1");
        ManageStudentList list = openStudentList();
        list.classIcon.performClick();
        // Item 6 of the class menu removes the classroomId link stored above.
        popupItem(6);
        assertNull(stored("classList/" + classPath() + "/classroomId"));
        assertEquals(list.getString(R.string.class_disassociated_text), message());
    }

    // --- the master list's purge and the help ---

    @Test
    public void purgingTheMasterListRemovesStudentsInNoClass() throws Exception {
        start();
        put("masterList/-Bann/fName", "Ann");
        ManageStudentList list = openStudentList();
        // The master list's title row is child 0 of the subtitle's parent, and its child 1 is the
        // menu button this taps.
        ViewGroup masterTitle = (ViewGroup) ((ViewGroup) list.masterListSubtitle.getParent()).getChildAt(0);
        masterTitle.getChildAt(1).performClick();
        popupItem(0);
        dialog().findViewById(R.id.sheetBtn1).performClick();
        idle();
        // -Bann is in no class and is removed, while the student in Course 1 is kept.
        assertNull(stored("masterList/-Bann"));
        assertEquals("First", stored("masterList/" + GlobalVar.studentList.get(0).id + "/fName"));
        // The subtitle now counts only the one remaining student.
        assertEquals("1 " + list.getString(R.string.students), list.masterListSubtitle.getText().toString());
    }

    @Test
    public void theHelpShowsByItselfOnceAndAgainFromTheMenu() throws Exception {
        ManageStudentList list = openStudentList();
        String help = list.getString(R.string.prompt_msg_phone_version);
        // The help shows by itself on the first open and sets addStudentsToClassTips to false, so
        // it does not show again by itself.
        assertTrue(StartApp.screenText(list).contains(help));
        assertFalse(list.prefs.getBoolean("addStudentsToClassTips", true));
        // A tap on the class layout closes the help.
        list.classLayout.performClick();
        assertFalse(StartApp.screenText(list).contains(help));

        menu(list, R.id.action_help);
        assertTrue(StartApp.screenText(list).contains(help));
    }

    // --- steps ---

    private void start() throws Exception {
        main = (TeacherAidePro) StartApp.startSignedIn();
    }

    /** Opens the student list from the main screen's overflow; the main screen stops, as on Android. */
    private ManageStudentList openStudentList() throws Exception {
        // Starts the app on first use; tests that seeded data have already called start.
        if (main == null) start();
        Intent intent = menu(main, R.id.action_student_list);
        Instrumentation instrumentation = new Instrumentation();
        // Main is paused and then stopped, in that order, before the list opens, as it would be on
        // leaving it.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        return open(intent);
    }

    /** The main screen stops and starts again, as on coming back to it; it reads the plan and the trial as it starts. */
    private void restartMain() {
        // Runs main through pause, stop, restart, start and resume in that order, then idles.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        idle();
    }

    /** A paid plan, which a second term and a second class need; the main screen reads it as it starts. */
    private static void pay() {
        Map<String, EntitlementInfo> plan = new HashMap<>();
        // One active entitlement keyed "Premium", with "premium" as the active subscription.
        plan.put("Premium", new EntitlementInfo(true));
        Purchases.setCustomerInfoForTesting(new CustomerInfo(Collections.singleton("premium"), new EntitlementInfos(plan)));
    }

    private static void putTerm(String key, String title) {
        Map<String, Object> term = new HashMap<>();
        term.put("title", title);
        // creationTime is in seconds, set 60 seconds after the current time.
        term.put("creationTime", System.currentTimeMillis() / 1000 + 60);
        put("settings/semesterList/" + key, term);
    }

    private static void putClass(String key, String name, String term) {
        Map<String, Object> course = new HashMap<>();
        course.put("className", name);
        course.put("creationTime", System.currentTimeMillis() / 1000 + 60);
        course.put("term", term);
        put("classList/" + key, course);
    }

    private static int termIndex(String key) {
        // indexOf returns the first equal element's position; a key that is not found gives -1.
        for (Semester term : GlobalVar.semesterList) if (term.id.equals(key)) return GlobalVar.semesterList.indexOf(term);
        return -1;
    }

    private static int classIndex(String key) {
        for (ClassInfo course : GlobalVar.classList) if (course.id.equals(key)) return GlobalVar.classList.indexOf(course);
        return -1;
    }

    private static int masterIndex(String key) {
        // The position is used to index actionButtons, which follow allStudents.
        for (StudentRecord student : GlobalVar.allStudents) if (student.id.equals(key)) return GlobalVar.allStudents.indexOf(student);
        return -1;
    }

    private static String message() {
        return shadowOf((AlertDialog) dialog()).getMessage().toString();
    }

    private static String masterRowText(ManageStudentList list) {
        // Fails unless the master list shows exactly one row, which must be the empty-list text.
        assertEquals(1, list.masterListContainer.getChildCount());
        return ((TextView) list.masterListContainer.getChildAt(0)).getText().toString();
    }
}
