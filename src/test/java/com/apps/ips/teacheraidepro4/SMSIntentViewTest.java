/*
 * Checks the screen that lists text messages to send. One test reaches it from an attendance day's
 * menu with a paid plan and telephony, then checks the offered names, numbers and message and the
 * SMS intent that Send starts. The other reaches it from an assignment's missing-work notice for a
 * student with no phone. Plans are set through the purchases library's test hook, and the After
 * step puts back an unpaid customer.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model.AttendanceCode;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMSIntentViewTest {
    /**
     * Runs after each test so the Premium entitlement granted in the first test doesn't carry into
     * later ones. An empty entitlement map means no plan.
     */
    @After
    public void unpaid() {
        Purchases.setCustomerInfoForTesting(new CustomerInfo(Collections.<String>emptySet(), new EntitlementInfos(new HashMap<>())));
    }

    // The attendance-date menu's notices, by phone and to parents: the two absent students' texts
    // are offered with their numbers, and Send opens the messaging app with one of them.
    @Test
    public void absentStudentsAreOfferedTheirTextsAndSendOpensTheMessagingApp() throws Exception {
        // An active Premium entitlement, so the messaging path is tested with a paid plan.
        Map<String, EntitlementInfo> plan = new HashMap<>();
        plan.put("Premium", new EntitlementInfo(true));
        Purchases.setCustomerInfoForTesting(new CustomerInfo(Collections.singleton("premium"), new EntitlementInfos(plan)));
        // The device is declared able to use telephony before the app starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String first = GlobalVar.studentList.get(0).id;
        put("masterList/" + first + "/sPhone", "555-0101");
        put("masterList/" + first + "/p1Phone1", "555-0102");
        // First Student's parent takes SMS and Ann's parent (below) takes Email, so only First's
        // parent number should be listed.
        put("masterList/" + first + "/p1Messaging", "SMS");
        Map<String, Object> ann = new HashMap<>();
        ann.put("fName", "Ann");
        ann.put("lName", "Zed");
        ann.put("sPhone", "555-0201");
        ann.put("p1Phone1", "555-0202");
        ann.put("p1Messaging", "Email");
        put("masterList/-Bann", ann);
        put("classInfo/" + classPath() + "/studentList/-Bann", "a");
        // The first code in the list that counts as an absence. Its description goes into the
        // expected message.
        AttendanceCode absent = null;
        for (AttendanceCode code : GlobalVar.attendanceCodes) if (absent == null && code.countAsAbsence) absent = code;
        // Both students are marked absent on the first attendance record, the day whose column
        // header is tapped below.
        String day = "classInfo/" + classPath() + "/attendanceList/" + GlobalVar.attendanceList.get(0).id + "/data/";
        put(day + first, absent.code);
        put(day + "-Bann", absent.code);

        // Opens the first attendance day's header menu and picks its third item. The test then
        // types the note and ticks two options in the dialog by their labels.
        main.columnHeaders[0].performClick();
        popupItem(2);
        dialogEdits().get(0).setText("Please call the office.");
        check(main.getString(R.string.phone));
        check(main.getString(R.string.open_google_classroom_and_send_attendance));
        ok();
        SMSIntentView sms = open(shadowOf(main).getNextStartedActivity());

        // The expected message is the code's description, the class name and the record's date in
        // E, d-MMM form, then a blank line and the typed note.
        String date = new SimpleDateFormat("E, d-MMM", Locale.getDefault()).format(new Date(GlobalVar.attendanceList.get(0).date.longValue()));
        String text = "Your child was " + absent.description + " in Course 1 " + date + "\n\nPlease call the office.";
        List<String> screen = StartApp.screenText(sms);
        assertTrue(screen.toString(), screen.containsAll(List.of("First Student", "555-0101", "First Student (Parent 1)", "555-0102", "Ann Zed", "555-0201", text)));
        // Ann's parent takes email only
        assertFalse(screen.contains("555-0202"));

        // Ann's own number. Her row's Send should start an smsto intent carrying the message as
        // sms_body.
        Intent send = tapSend(sms, "555-0201");
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:555-0201", send.getDataString());
        assertEquals(text, send.getStringExtra("sms_body"));
    }

    // ViewAssignment's missing-work notice by text, for a student with no phone: the screen says
    // so instead of showing an empty list.
    @Test
    public void nobodyToTextIsSaid() throws Exception {
        // No phone is stored for the first-run student, so the SMS screen opened from the
        // assignment's missing-work menu has no one to list.
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putAssignment();
        bottomNav(main, R.id.nav_grades);
        main.columnHeaders[0].performClick();
        popupItem(0);
        ViewAssignment view = open(shadowOf(main).getNextStartedActivity());
        menu(view, R.id.action_send_missing_message);
        check(view.getString(R.string.recips_students_sms));
        ok();
        SMSIntentView sms = open(shadowOf(view).getNextStartedActivity());

        List<String> screen = StartApp.screenText(sms);
        assertTrue(screen.toString(), screen.contains(sms.getString(R.string.sms_nobody_to_text)));
        assertFalse(screen.contains(sms.getString(R.string.send)));
    }

    /**
     * Ticks every box in the shown dialog whose text matches the label. If nothing matches, the
     * dialog is left unchanged.
     */
    private static void check(String label) {
        List<CheckBox> boxes = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), CheckBox.class, boxes);
        for (CheckBox box : boxes) if (box.getText().toString().equals(label)) box.setChecked(true);
    }

    /** Taps the Send button of the row that shows the number; returns the intent it starts. */
    private static Intent tapSend(SMSIntentView sms, String number) {
        List<TextView> texts = new ArrayList<>();
        collect(sms.getWindow().getDecorView(), TextView.class, texts);
        for (TextView view : texts) {
            if (view.getText().toString().equals(number)) {
                ViewGroup row = (ViewGroup) view.getParent();
                // The row layout is taken to put the Send button two children after the number's
                // text view. Each matching row is clicked.
                View send = row.getChildAt(row.indexOfChild(view) + 2);
                send.performClick();
            }
        }
        // The activity started by the last click, or null if no row matched.
        return shadowOf(sms).getNextStartedActivity();
    }
}
