package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes on the app's screens, shared by the screen tests. */
class ScreenSteps {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the device a default keyboard, which dialogs with number fields look up. */
    static void useKeyboard() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
    }

    /** Starts the screen that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps a menu item and returns the intent of the screen it starts, if any. */
    static Intent menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a main-screen bottom navigation item and returns the intent of the screen it starts, if any. */
    static Intent bottomNav(Activity main, int itemId) {
        ((BottomNavigationView) main.findViewById(R.id.materialBottomNav)).setSelectedItemId(itemId);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the screen's floating add button. */
    static void tapFab(Activity activity) {
        List<FloatingActionButton> fabs = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), FloatingActionButton.class, fabs);
        fabs.get(0).performClick();
        idle();
    }

    /** Taps the row that shows the text and returns the intent of the screen it starts, if any. */
    static Intent tapRow(Activity activity, String text) {
        List<TextView> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextView.class, texts);
        View row = null;
        for (TextView view : texts) {
            if (view.getText().toString().equals(text)) row = view;
        }
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the item with the given id in the last popup menu shown. */
    static void popupItem(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the last alert shown. */
    static String dialogMessage() {
        return shadowOf((AlertDialog) dialog()).getMessage().toString();
    }

    static List<EditText> dialogEdits() {
        List<EditText> edits = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), EditText.class, edits);
        return edits;
    }

    /** The texts shown in the last dialog. */
    static List<String> dialogTexts() {
        List<TextView> views = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) texts.add(view.getText().toString());
        return texts;
    }

    static void ok() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the row showing the text in the list of the last dialog shown. */
    static void dialogRow(String text) {
        List<ListView> lists = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), ListView.class, lists);
        ListView list = lists.get(0);
        int position = 0;
        while (!list.getAdapter().getItem(position).toString().equals(text)) position++;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Flips the switch that shows the text. */
    static void tapSwitch(Activity activity, String text) {
        List<CompoundButton> switches = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), CompoundButton.class, switches);
        for (CompoundButton view : switches) {
            if (view.getText().toString().equals(text)) view.performClick();
        }
        idle();
    }

    static <V extends View> void collect(View view, Class<V> type, List<V> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    /** The value stored at users/uid/path. */
    static Object stored(String path) {
        return FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getUid() + "/" + path).get().getResult().getValue();
    }

    /** Writes a value at users/uid/path, as another device of the user would. */
    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getUid() + "/" + path).setValue(value);
        idle();
    }

    /** Adds the assignment "Quiz 1" worth 10 points to the current class; returns its key. */
    static String putAssignment() {
        Map<String, Object> quiz = new HashMap<>();
        quiz.put("title", "Quiz 1");
        quiz.put("date", System.currentTimeMillis() / 1000.0);
        quiz.put("maxPoints", 10);
        put("classInfo/" + classPath() + "/assignmentList/-Aquiz1", quiz);
        return "-Aquiz1";
    }

    /** Adds the assignment "Essay" worth 20 points, dated after Quiz 1, to the current class; returns its key. */
    static String putEssay() {
        Map<String, Object> essay = new HashMap<>();
        essay.put("title", "Essay");
        essay.put("date", System.currentTimeMillis() / 1000.0 + 100);
        essay.put("maxPoints", 20);
        put("classInfo/" + classPath() + "/assignmentList/-Bessay", essay);
        return "-Bessay";
    }

    /** Adds the student to the master list and to the current class, active; returns their key. */
    static String putStudent(String first, String last) {
        String key = FirebaseDatabase.getInstance().getReference("users").push().getKey();
        Map<String, Object> student = new HashMap<>();
        student.put("fName", first);
        student.put("lName", last);
        put("masterList/" + key, student);
        put("classInfo/" + classPath() + "/studentList/" + key, "a");
        return key;
    }

    /** Writes a photo of one colour where the app keeps its photos (Photos/<name>.jpg), as the camera or picker would. */
    static File putPhoto(Activity activity, String name, int color) throws Exception {
        File photo = new File(activity.getExternalFilesDir(null), "Photos/" + name + ".jpg");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    static String classPath() {
        return GlobalVar.classList.get(GlobalVar.settings.classIndex).id;
    }

    /**
     * Signs in on SettingsGoogleServices, opened from Settings2's Google services row, as the
     * account that the system property google.account names.
     */
    static SettingsGoogleServices signInToGoogle(Settings2 settings) throws Exception {
        SettingsGoogleServices google = open(tapRow(settings, settings.getString(R.string.subtitle_google_services)));
        google.signInButton.performClick();
        Intent signInScreen = shadowOf(google).getNextStartedActivity();
        Activity chooser = open(signInScreen);
        shadowOf(google).receiveResult(signInScreen, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        return google;
    }

    /** The messages in the outbox of the Google services stand-in kept in the folder, in the order sent. */
    static List<MimeMessage> outbox(File serverFolder) throws Exception {
        List<MimeMessage> messages = new ArrayList<>();
        File[] files = new File(serverFolder, "outbox").listFiles();
        if (files == null) return messages;
        Arrays.sort(files);
        for (File file : files) {
            try (FileInputStream in = new FileInputStream(file)) {
                messages.add(new MimeMessage(Session.getInstance(new Properties()), in));
            }
        }
        return messages;
    }

    /** Opens ViewAssignment on the main screen's first assignment, from its column header's menu in Grades mode. */
    static ViewAssignment viewAssignment(TeacherAidePro main) throws Exception {
        bottomNav(main, R.id.nav_grades);
        main.columnHeaders[0].performClick();
        popupItem(0);
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the progress report of the main screen's row through the row's student menu. */
    static ProgressReport progressReport(TeacherAidePro main, int row) throws Exception {
        main.menuIcons[row].performClick();
        idle();
        popupItem(0);
        return open(shadowOf(main).getNextStartedActivity());
    }
}
