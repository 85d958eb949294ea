/*
 * Drives the student editor of a signed-in app: the student list is opened in setup, and the
 * editor is opened either from the first row's avatar menu or from the add button. Each test then
 * works the editor's views, dialogs and popups, and checks the fields stored under the student's
 * masterList entry or the settings. Phone contacts come from a small content provider registered
 * under the contacts authority. Photos are files under the app's external Photos folder, and the
 * camera, gallery, crop and voice-check activities are answered with results. Setup must run first
 * so that the list and the student key are set.
 */
package com.apps.ips.teacheraidepro4;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the student editor, opened from the student list's row menu or its add button. */
@RunWith(RobolectricTestRunner.class)
public class EditStudentTest {
    /**
     * Kept so a test can reach the application's shadow and package manager.
     */
    private Activity main;
    private ManageStudentList list;
    /**
     * Key of the one student the signed-in start provides; storedField reads that student's
     * fields.
     */
    private String student;

    @Before
    public void start() throws Exception {
        main = StartApp.startSignedIn();
        list = open(menu(main, R.id.action_student_list));
        // The list holds only this student, so row 0 in editFirstStudent is always this student.
        student = GlobalVar.studentList.get(0).id;
    }

    private EditStudent editFirstStudent() throws Exception {
        // The avatar opens a row popup whose first entry edits the student.
        list.avatarViews[0].performClick();
        popupItem(0);
        return open(shadowOf(list).getNextStartedActivity());
    }

    private EditStudent addStudent() throws Exception {
        // The add button's popup offers ways to add; its first entry opens a blank editor.
        list.extendedFab.performClick();
        popupItem(0);
        return open(shadowOf(list).getNextStartedActivity());
    }

    private void save(EditStudent editor) {
        menu(editor, R.id.menu_save);
    }

    private Object storedField(String field) {
        return stored("masterList/" + student + "/" + field);
    }

    // Job 97: saving with neither name asks whether to leave, and stores nothing.
    @Test
    public void aStudentWithoutANameIsNotSaved() throws Exception {
        EditStudent editor = addStudent();
        save(editor);
        assertEquals(editor.getString(R.string.exitConfirm), shadowOf(dialog()).getTitle().toString());
        // The single entry is the starting student, so no empty student was written.
        assertEquals(1, ((Map<?, ?>) stored("masterList")).size());
    }

    // Job 98: home asks, and Discard leaves without storing the change.
    @Test
    public void discardingLeavesTheStudentAsItWas() throws Exception {
        EditStudent editor = editFirstStudent();
        editor.firstNameEdit.setText("Zed");
        menu(editor, android.R.id.home);
        ok();
        assertTrue(editor.isFinishing());
        // The starting student's first name is First, and it is unchanged after discarding.
        assertEquals("First", storedField("fName"));
    }

    // Job 99: the book icon asks for the contacts permission, then the picked contact fills the
    // name, phone and email.
    @Test
    public void aContactFromThePhoneFillsTheStudent() throws Exception {
        // The second child of the first name's row is the contacts icon; ok() accepts the
        // explanation dialog shown before the permission request.
        EditStudent editor = addStudent();
        ((ViewGroup) editor.firstNameEdit.getParent()).getChildAt(1).performClick();
        ok();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadowOf(editor).getLastRequestedPermission().requestedPermissions);
        // The permission is granted in the shadow before the result callback, so the editor's own
        // permission check agrees with the callback.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        editor.onRequestPermissionsResult(editor.REQUEST_CONTACTS_PERMISSION, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());

        // Registered before the result is delivered so the editor's queries on the picked contact
        // reach PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // The picked URI ends in 7, which matches the _ID the provider returns.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The display name Pat Lee is split into first and last name.
        assertEquals("Pat", editor.firstNameEdit.getText().toString());
        assertEquals("Lee", editor.lastNameEdit.getText().toString());
        assertEquals("555-0100", editor.phoneEdit.getText().toString());
        assertEquals("pat@home.org", editor.emailEdit.getText().toString());
    }

    // Contacts refused for good: the editor points to the app's settings.
    @Test
    public void contactsRefusedForGoodPointToTheSettings() throws Exception {
        EditStudent editor = addStudent();
        ((ViewGroup) editor.firstNameEdit.getParent()).getChildAt(1).performClick();
        ok();
        // A denial leads to a second dialog; accepting it opens this app's settings page.
        editor.onRequestPermissionsResult(editor.REQUEST_CONTACTS_PERMISSION, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        ok();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());
    }

    /** The phone's contacts: Pat Lee, with one number and one email. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Answers by URI path alone and ignores projection, selection and arguments, so each query
         * returns exactly one row: the phone number for the phones path, the email for the emails
         * path, and the contact row for any other path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            if (path.startsWith("/data/phones")) return row(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, "555-0100");
            if (path.startsWith("/data/emails")) return row(new String[]{ContactsContract.CommonDataKinds.Email.DATA}, "pat@home.org");
            // HAS_PHONE_NUMBER is 1, which leads the editor to query for a phone number as well.
            return row(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, "7", "Pat Lee", "1");
        }

        /**
         * Builds a one-row cursor; the values must match the columns in count and order.
         */
        private static Cursor row(String[] columns, Object... values) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(values);
            return cursor;
        }

        /**
         * onCreate returning true means the provider loaded; the write methods do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // Job 100: the speaker says the phonetic spelling once the voice check has passed.
    @Test
    public void theSpeakerSaysThePhoneticSpelling() throws Exception {
        EditStudent editor = editFirstStudent();
        // Opening the editor starts the voice-data check right away.
        Intent voiceCheck = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, voiceCheck.getAction());
        // Passing the check is what sets up the text-to-speech engine the speaker uses.
        shadowOf(editor).receiveResult(voiceCheck, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        editor.phoneticEdit.setText("Furst");
        ((ViewGroup) editor.phoneticEdit.getParent()).getChildAt(1).performClick();
        assertEquals("Furst", shadowOf(editor.tts).getLastSpokenText());
    }

    // Job 101: the gender chosen from its menu is stored.
    @Test
    public void theChosenGenderIsStored() throws Exception {
        EditStudent editor = editFirstStudent();
        ((View) editor.genderView.getParent()).performClick();
        // The whole gender row opens the menu; the view shows the localized label while F is
        // stored.
        popupItem(R.id.genderMenuFemaleItem);
        assertEquals(editor.getString(R.string.female_le), editor.genderView.getText().toString());
        save(editor);
        assertEquals("F", storedField("sGender"));
    }

    // Job 102: the birth date picked is shown and stored as yyyy-MM-dd.
    @Test
    public void thePickedBirthDateIsStored() throws Exception {
        EditStudent editor = editFirstStudent();
        editor.dateOfBirthView.performClick();
        idle();
        ((DatePickerDialog) dialog()).updateDate(2015, 2, 7);
        ok();
        assertEquals("7 Mar 2015", editor.dateOfBirthView.getText().toString());
        save(editor);
        assertEquals("2015-03-07", storedField("sDOB"));
    }

    // A long press clears the birth date, which is then removed.
    @Test
    public void aLongPressClearsTheBirthDate() throws Exception {
        // A stored birth date is seeded so there is something to clear.
        put("masterList/" + student + "/sDOB", "2015-03-07");
        EditStudent editor = editFirstStudent();
        editor.dateOfBirthView.performLongClick();
        ((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(editor.getString(R.string.not_set), editor.dateOfBirthView.getText().toString());
        save(editor);
        // After saving, the field is absent rather than stored empty.
        assertNull(storedField("sDOB"));
    }

    // Job 103: an advisor picked from the advisors' menu is stored with the student.
    @Test
    public void thePickedAdvisorIsStored() throws Exception {
        // One advisor in the settings makes it the first and only popup entry; only the name is
        // stored with the student.
        put("settings/advisors/-A1", Map.of("name", "Ms Grey", "phone", "555-7000", "email", "grey@school.org"));
        EditStudent editor = editFirstStudent();
        editor.advisorView.performClick();
        popupItem(0);
        save(editor);
        assertEquals("Ms Grey", storedField("sAdvisor"));
    }

    // With no advisors the editor says how to add them; its settings icon opens the advisors.
    @Test
    public void withoutAdvisorsTheEditorSaysHowToAddThem() throws Exception {
        EditStudent editor = editFirstStudent();
        editor.advisorView.performClick();
        // With no advisors the tap shows a titled dialog instead of a popup.
        assertEquals(editor.getString(R.string.no_advisors_found), shadowOf(dialog()).getTitle().toString());
        ViewGroup row = (ViewGroup) editor.advisorView.getParent();
        // The third child of the advisor row is its settings icon.
        row.getChildAt(2).performClick();
        assertEquals(SettingsAdvisors.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 104: a custom field's title renamed in its dialog is stored in the settings and shown.
    @Test
    public void aRenamedCustomFieldTitleIsStored() throws Exception {
        EditStudent editor = editFirstStudent();
        editor.customTitleViews[0].performClick();
        dialogEdits().get(0).setText("Allergies");
        ok();
        // The title belongs to the settings, not to the student, and the label shows it with a
        // leading space.
        assertEquals("Allergies", stored("settings/custom1Title"));
        assertEquals(" Allergies", editor.customTitleViews[0].getText().toString());
    }

    // Job 105: a learner characteristic renamed in its dialog is stored and shown, kept to six letters.
    @Test
    public void aRenamedLearnerCharacteristicIsStoredInSixLetters() throws Exception {
        EditStudent editor = editFirstStudent();
        // The header row sits just before the block that holds the switches, and its third child
        // is the rename icon.
        ViewGroup switches = (ViewGroup) editor.iepSwitch.getParent().getParent();
        ViewGroup section = (ViewGroup) switches.getParent();
        ((ViewGroup) section.getChildAt(section.indexOfChild(switches) - 1)).getChildAt(2).performClick();
        dialogEdits().get(0).setText("Reading");
        ok();
        // Reading has seven letters, so it is cut to Readin.
        assertEquals("Readin", stored("settings/learnerCharacteristics/IEP/text"));
        assertEquals("Readin", editor.iepLabel.getText().toString());
    }

    // Job 106: a guardian's contact method chosen from its menu is stored.
    @Test
    public void aGuardiansContactMethodIsStored() throws Exception {
        EditStudent editor = editFirstStudent();
        // The guardian fields are behind the more-information row, which must be opened first.
        tapRow(editor, editor.getString(R.string.more_student_information_choices_));
        ((View) editor.parent1MessagingView.getParent()).performClick();
        popupItem(R.id.menu_sms_text);
        save(editor);
        assertEquals("SMS", storedField("p1Messaging"));
    }

    // Job 107: Take a picture hands the camera a file; the picture it takes becomes the student's photo.
    @Test
    public void aPictureTakenBecomesTheStudentsPhoto() throws Exception {
        // Declaring a camera is what makes Take a picture visible.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        EditStudent editor = editFirstStudent();
        editor.photoView.performClick();
        popupItem(R.id.menuCamera);
        Intent camera = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is handed a file named TempPhoto.jpg to write into.
        assertEquals("TempPhoto.jpg", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // Writes a blue image into TempPhoto before the result arrives, as the camera would.
        putPhoto(editor, "TempPhoto", Color.BLUE);
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        // On an OK result the picture is written to the student's own file, named by key.
        assertTrue(new File(editor.getExternalFilesDir(null), "Photos/" + student + ".jpg").length() > 0);
    }

    // Without a camera the menu has no Take a picture; without a photo no Crop or Delete.
    @Test
    public void theMenuOffersOnlyWhatTheDeviceAndPhotoAllow() throws Exception {
        // No camera feature is declared and the student has no photo yet.
        EditStudent editor = editFirstStudent();
        editor.photoView.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(menu.getMenu().findItem(R.id.menuCamera).isVisible());
        assertTrue(menu.getMenu().findItem(R.id.menuGallery).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.menuCrop).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.menuDelete).isVisible());
    }

    // Crop hands the photo to a crop app, square at 256 pixels, written back over it.
    @Test
    public void cropHandsThePhotoToACropApp() throws Exception {
        EditStudent editor = editFirstStudent();
        // A red photo under the student's key makes Crop available.
        putPhoto(editor, student, Color.RED);
        editor.photoView.performClick();
        popupItem(R.id.menuCrop);
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(student + ".jpg", crop.getData().getLastPathSegment());
        // The output is the same URI as the input, so the cropped image replaces the photo; 256 is
        // the requested width.
        assertEquals(crop.getData(), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(256, crop.getIntExtra("outputX", 0));
    }

    // Crop on a device without a crop app leaves the editor open.
    @Test
    public void cropWithoutACropAppKeepsTheEditorOpen() throws Exception {
        EditStudent editor = editFirstStudent();
        putPhoto(editor, student, Color.RED);
        // With activity checking on, starting an activity that nothing resolves throws
        // ActivityNotFoundException; the editor must survive that.
        shadowOf(editor.getApplication()).checkActivities(true);
        editor.photoView.performClick();
        popupItem(R.id.menuCrop);
        assertFalse(editor.isFinishing());
    }

    // A new student's photo waits in TempPhoto.jpg and takes the student's key when saved.
    @Test
    public void aNewStudentsPhotoTakesTheirKeyWhenSaved() throws Exception {
        EditStudent editor = addStudent();
        editor.photoView.performClick();
        popupItem(R.id.menuGallery);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        // A picked image is copied to TempPhoto.jpg, because a new student has no key yet.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(putPhoto(editor, "picked", Color.RED))));
        File photos = new File(editor.getExternalFilesDir(null), "Photos");
        assertTrue(new File(photos, "TempPhoto.jpg").exists());
        // A first name alone is enough to save.
        editor.firstNameEdit.setText("Ann");
        save(editor);
        assertFalse(new File(photos, "TempPhoto.jpg").exists());
        // Saving renames the temporary file to the new key and stores the student under that key.
        assertTrue(new File(photos, editor.studentKey + ".jpg").exists());
        assertEquals("Ann", stored("masterList/" + editor.studentKey + "/fName"));
    }
}
