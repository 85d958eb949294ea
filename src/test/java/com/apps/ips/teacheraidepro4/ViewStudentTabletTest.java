package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the student card, opened by a tap on a student's row of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewStudentTabletTest {
    private TeacherAidePro main;
    private String student;

    @Before
    public void start() throws Exception {
        main = (TeacherAidePro) StartApp.startSignedIn();
        student = "masterList/" + GlobalVar.studentList.get(0).id;
        put(student + "/sPhone", "555-1234");
        put(student + "/sEmail", "first@school.org");
        put(student + "/sAddress", "12 Elm St");
        put(student + "/custom1", "Peanuts");
        put(student + "/p1Name", "Pat Lee");
        put(student + "/p1Phone1", "555-2000");
        put(student + "/p1Phone2", "555-3000");
        put("settings/custom1Title", "Allergies");
    }

    private Intent tapCard(int row) {
        main.cardLayouts[row].performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private ViewStudentTablet openCard(int row) throws Exception {
        return open(tapCard(row));
    }

    // Job 108: the card shows the student's details, their learner badges and the custom field
    // under the title it was given.
    @Test
    public void theCardShowsTheStudentsDetails() throws Exception {
        put(student + "/IEP", true);
        ViewStudentTablet card = openCard(0);
        assertEquals("Course 1", card.getActionBar().getTitle());
        List<String> shown = StartApp.screenText(card);
        assertTrue(shown.toString(), shown.containsAll(List.of("First Student", "first@school.org", "12 Elm St", "Allergies", "Peanuts", GlobalVar.settings.iepText)));
        assertTrue(shown.toString(), shown.contains("  " + card.getString(R.string.label_guardian1) + " - Pat Lee"));
    }

    // Job 109: the name opens the class list, and the student chosen there is shown.
    @Test
    public void choosingAnotherStudentShowsThem() throws Exception {
        putStudent("Ann", "Lee");
        ViewStudentTablet card = openCard(1);
        assertEquals("First Student", card.nameView.getText().toString());
        card.nameContainer.performClick();
        popupItem(0);
        assertEquals("Ann Lee", card.nameView.getText().toString());
    }

    // On a tablet the class list beside the card switches the student.
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void onATabletTheListBesideTheCardSwitchesStudent() throws Exception {
        putStudent("Ann", "Lee");
        ViewStudentTablet card = openCard(1);
        card.studentItemViews[0].performClick();
        assertEquals("Ann Lee", card.nameView.getText().toString());
    }

    // Job 110: Call asks first, then hands the number to the dialer.
    @Test
    public void callingTheStudentDialsTheirNumber() throws Exception {
        ViewStudentTablet card = openCard(0);
        card.callButton.performClick();
        ok();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
    }

    // A guardian with two numbers is asked which one to call.
    @Test
    public void aGuardianWithTwoNumbersIsAskedWhichToCall() throws Exception {
        ViewStudentTablet card = openCard(0);
        card.parent1CallButton.performClick();
        dialogRow("555-3000");
        assertEquals("tel:555-3000", shadowOf(card).getNextStartedActivity().getDataString());
    }

    // With no dialer on the device the call ends in a message.
    @Test
    public void withoutADialerTheCallSaysItFailed() throws Exception {
        ViewStudentTablet card = openCard(0);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        card.callButton.performClick();
        ok();
        assertEquals(card.getString(R.string.toast_callFail), shadowOf((AlertDialog) dialog()).getMessage().toString());
    }

    // Job 111: Text hands the number to the messaging app.
    @Test
    public void textingTheStudentOpensTheMessagingApp() throws Exception {
        ViewStudentTablet card = openCard(0);
        card.smsButton.performClick();
        Intent sms = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("555-1234", sms.getStringExtra("address"));
    }

    // With WhatsApp installed, Text also offers it, addressed by country code and the number's
    // digits without a leading 0.
    @Test
    public void withWhatsAppTheTextCanGoThere() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        put(student + "/sPhone", "0555-1234");
        ViewStudentTablet card = openCard(0);
        card.smsButton.performClick();
        popupItem(1);
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("15551234@s.whatsapp.net", chat.getStringExtra("jid"));
    }

    // Job 112: Email offers the mail apps a message to the student's address.
    @Test
    public void emailingTheStudentAddressesTheMail() throws Exception {
        ViewStudentTablet card = openCard(0);
        card.emailButton.performClick();
        Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"first@school.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    // Job 113: Map shows the address in a maps app.
    @Test
    public void theMapShowsTheAddress() throws Exception {
        ViewStudentTablet card = openCard(0);
        card.mapButton.performClick();
        Intent map = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("0,0?q=12 Elm St", map.getData().getSchemeSpecificPart());
    }

    // Job 114: the share item sends the student's and guardians' contact details as text.
    @Test
    public void sharingSendsTheContactDetails() throws Exception {
        ViewStudentTablet card = openCard(0);
        Intent share = menu(card, R.id.shareContact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("First Student\n555-1234\nfirst@school.org\n\n" + card.getString(R.string.label_guardian1)
                + ": Pat Lee\n555-2000\n555-3000\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job 115: Edit opens the editor on this student; what is saved there shows on the card.
    @Test
    public void anEditSavedInTheEditorShowsOnTheCard() throws Exception {
        ActivityController<ViewStudentTablet> card = Robolectric.buildActivity(ViewStudentTablet.class, tapCard(0)).setup();
        Intent edit = menu(card.get(), R.id.action_edit);
        card.pause().stop();
        EditStudent editor = open(edit);
        editor.phoneEdit.setText("555-9876");
        menu(editor, R.id.menu_save);
        assertEquals("555-9876", stored(student + "/sPhone"));
        card.restart().start().resume();
        idle();
        assertEquals("5559876", card.get().phoneValue.getText().toString().replaceAll("\\D", ""));
    }
}
