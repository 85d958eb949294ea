/*
 * Drives the spreadsheet-import screen under Robolectric. Each test signs in, opens the importer
 * from the student list's add button, puts tab-separated rows on the clipboard and pastes them,
 * then gives each column a field through its header. It then presses process and picks a class, or
 * the keep-out row, in the dialog that follows. Results are checked either in the stored data by
 * path or in the message of the alert dialog the importer shows. The `main` field lets a test seed
 * data with put after sign-in; openImporter reuses it, or starts the app itself when it is still
 * null.
 */
package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportCSVViewTest {
    /**
     * Null at the start of each test; only tests that must write data before the importer opens
     * set it first.
     */
    private Activity main;

    // Pasted rows, each column given its field, imported into the class
    @Test
    public void pastedRowsWithMappedColumnsAreImportedIntoTheClass() throws Exception {
        ImportCSVView importer = openImporter();
        // Two rows of three tab-separated columns; the trailing newline ends the second row.
        paste(importer, "Ann\tBrown\t101\nBob\tSmith\t102\n");
        mapColumns(importer, "First name", "Last name", "Student ID");
        importer.processButton.performClick();
        // The class chooser comes up after process, and choosing "Course 1" sends the rows into
        // that class.
        dialogRow("Course 1");

        // The test does not know the new record's key, so it finds Bob by his ID, 102.
        String bob = studentKey("102");
        assertEquals("Bob Smith", stored("masterList/" + bob + "/fName") + " " + stored("masterList/" + bob + "/lName"));
        // The value "a" under the class's studentList marks Bob as a member of the class.
        assertEquals("a", stored("classInfo/" + classPath() + "/studentList/" + bob));
        assertTrue(importer.isFinishing());
    }

    @Test
    public void withNothingCopiedPastingSaysSo() throws Exception {
        ImportCSVView importer = openImporter();
        importer.pasteButton.performClick();
        idle();
        assertEquals(importer.getString(R.string.im120), message());
    }

    @Test
    public void aSingleRowPastedOnAChromebookIsPointedOut() throws Exception {
        ImportCSVView importer = openImporter();
        // The feature flag is set before the paste so that the paste sees it; a single row then
        // brings up sc63 instead of the column step.
        shadowOf(importer.getPackageManager()).setSystemFeature("org.chromium.arc.device_management", true);
        paste(importer, "Ann\tBrown\n");
        assertEquals(importer.getString(R.string.sc63), message());
    }

    // The custom fields are offered under the names the student editor gave them.
    @Test
    public void aColumnMappedToARenamedCustomFieldIsImportedIntoIt() throws Exception {
        main = StartApp.startSignedIn();
        // The custom field is renamed before the importer opens, so the column dialog lists
        // "Locker", which maps to custom1.
        put("settings/custom1Title", "Locker");
        ImportCSVView importer = openImporter();
        paste(importer, "Ann\t12B\n");
        mapColumns(importer, "First name", "Locker");
        importer.processButton.performClick();
        dialogRow("Course 1");
        // With no ID column, studentKey(null) picks the first master record that has no id.
        assertEquals("12B", stored("masterList/" + studentKey(null) + "/custom1"));
    }

    @Test
    public void aColumnWithoutAFieldStopsTheImport() throws Exception {
        ImportCSVView importer = openImporter();
        paste(importer, "Ann\tBrown\n");
        // Only the first of the two columns gets a field, which is what makes process stop with
        // im41.
        mapColumns(importer, "First name");
        importer.processButton.performClick();
        idle();
        assertEquals(importer.getString(R.string.im41), message());
    }

    @Test
    public void withoutANameOrIdColumnTheImportSaysSo() throws Exception {
        ImportCSVView importer = openImporter();
        // One column of an email address, mapped to Email, gives the import neither a name nor an
        // ID column, so it shows er97.
        paste(importer, "ann@school.org\n");
        mapColumns(importer, "Email");
        importer.processButton.performClick();
        idle();
        assertEquals(importer.getString(R.string.er97), message());
    }

    @Test
    public void studentsKeptOutOfTheClassJoinOnlyTheMasterList() throws Exception {
        ImportCSVView importer = openImporter();
        paste(importer, "Ann\tBrown\t101\n");
        mapColumns(importer, "First name", "Last name", "Student ID");
        importer.processButton.performClick();
        // Choosing the er6 row instead of a class writes Ann to the master list only.
        dialogRow(importer.getString(R.string.er6));
        String ann = studentKey("101");
        assertEquals("Ann", stored("masterList/" + ann + "/fName"));
        assertNull(stored("classInfo/" + classPath() + "/studentList/" + ann));
    }

    // A row naming a student of the master list adds that student to the class, not a second record.
    @Test
    public void aStudentAlreadyInTheMasterListJoinsTheClassOnce() throws Exception {
        main = StartApp.startSignedIn();
        // The seeded record -Bann has the same name and ID as the pasted row.
        put("masterList/-Bann/fName", "Ann");
        put("masterList/-Bann/lName", "Brown");
        put("masterList/-Bann/id", "101");
        ImportCSVView importer = openImporter();
        paste(importer, "Ann\tBrown\t101\n");
        mapColumns(importer, "First name", "Last name", "Student ID");
        importer.processButton.performClick();
        dialogRow("Course 1");
        assertEquals("a", stored("classInfo/" + classPath() + "/studentList/-Bann"));
        // Two records: the seeded -Bann and the one student the signed-in start already holds; a
        // duplicate of Ann would make three.
        assertEquals(2, ((Map<?, ?>) stored("masterList")).size());
    }

    // --- steps ---

    /** Opens the import from the student list's add button, "Import students from a spreadsheet". */
    private ImportCSVView openImporter() throws Exception {
        // Reuses the app a test has already started, so data it seeded stays in place.
        if (main == null) main = StartApp.startSignedIn();
        ManageStudentList list = open(menu(main, R.id.action_student_list));
        list.extendedFab.performClick();
        // Item 1 of the add button's popup is the spreadsheet import; item 0 is the new-student
        // editor.
        popupItem(1);
        // getNextStartedActivity takes the intent the list fired, and open brings up the importer
        // from it.
        return open(shadowOf(list).getNextStartedActivity());
    }

    private static void paste(ImportCSVView importer, String rows) {
        ((ClipboardManager) importer.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("roster", rows));
        importer.pasteButton.performClick();
        idle();
    }

    /** Gives the columns, left to right, the fields named; the rest are skipped. */
    private static void mapColumns(ImportCSVView importer, String... fields) {
        // Column i gets fields[i]; columns past the end of the array keep no field.
        for (int column = 0; column < fields.length; column++) {
            // More field names than pasted columns would index past headerViews and throw.
            importer.headerViews[column].performClick();
            idle();
            dialogRow(fields[column]);
        }
    }

    /** The key of the master-list student with the student ID, or of the one without an ID. */
    private static String studentKey(String id) {
        // Reads the whole master list as a map from record key to a map of that record's fields.
        for (Map.Entry<?, ?> e : ((Map<?, ?>) stored("masterList")).entrySet()) {
            Object studentId = ((Map<?, ?>) e.getValue()).get("id");
            // A null id matches only a record with no "id" entry; the first match in the map's
            // iteration order wins, and no match gives null.
            if (id == null ? studentId == null : id.equals(studentId)) return (String) e.getKey();
        }
        return null;
    }

    private static String message() {
        // Reads the message of the dialog now showing; a dialog that is not an AlertDialog fails
        // the cast.
        return shadowOf((AlertDialog) dialog()).getMessage().toString();
    }
}
