/*
 * Sends bulk messages from the main screen through a local GoogleServices server, whose outbox is
 * read back from a temporary folder. Before each test the server starts in that folder, and system
 * properties give the app its URL and the teacher's account. After each test the server stops and
 * the properties are cleared. The tests cover who receives a message, the sign-in prompt when no
 * Google account is connected, and skipping a malformed address.
 */
package com.apps.ips.teacheraidepro4;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import googleservices.GoogleServices;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * BulkMessaging, opened from the main screen's overflow, sending through the stand-in of Google's
 * servers (googleservices.GoogleServices), whose outbox keeps each message sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkMessagingTest {
    /**
     * The account handed to the app, and the From address every sent message must carry.
     */
    private static final String TEACHER = "teacher@school.org";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GoogleServices server;
    private TeacherAidePro main;

    @Before
    public void startServerAndApp() throws Exception {
        server = GoogleServices.start(folder.getRoot(), 0);
        System.setProperty("google.services.url", server.url());
        System.setProperty("google.account", TEACHER);
        main = (TeacherAidePro) StartApp.startSignedIn();
    }

    @After
    public void stopServer() {
        server.stop();
        // System properties are JVM-wide, so they are cleared to keep later tests from inheriting
        // this server's URL and account.
        System.clearProperty("google.services.url");
        System.clearProperty("google.account");
    }

    // One message to a class of two students, one of them with a parent's email
    @Test
    public void theMessageGoesToTheStudentsAndTheParentByEmail() throws Exception {
        // The first student has a school address and a parent address with messaging set to Email,
        // so the parent gets a copy as well; Ann has only her own address.
        String first = GlobalVar.studentList.get(0).id;
        put("masterList/" + first + "/sEmail", "first@school.org");
        put("masterList/" + first + "/p1Email", "parent@home.org");
        put("masterList/" + first + "/p1Messaging", "Email");
        String ann = putStudent("Ann", "Lee");
        put("masterList/" + ann + "/sEmail", "ann@school.org");
        signInToGoogle(open(menu(main, R.id.action_settings)));

        BulkMessaging bulk = open(menu(main, R.id.action_bulk_messaging));
        bulk.subjectInput.setText("Field trip");
        bulk.messageInput.setText("Bring a packed lunch on Friday.");
        bulk.sendButton.performClick();
        idle();

        List<MimeMessage> sent = outbox(folder.getRoot());
        Set<String> recipients = new HashSet<>();
        // Each message is expected to have a single recipient, so its first recipient identifies
        // it.
        for (MimeMessage message : sent) {
            recipients.add(message.getAllRecipients()[0].toString());
            assertEquals(TEACHER, message.getFrom()[0].toString());
            assertEquals("Field trip", message.getSubject());
            assertEquals("Bring a packed lunch on Friday.", message.getContent().toString());
        }
        assertEquals(Set.of("first@school.org", "parent@home.org", "ann@school.org"), recipients);
        // Three messages for three distinct addresses means one message per address, with no
        // duplicates.
        assertEquals(3, sent.size());
    }

    @Test
    public void withoutSigningInSendAsksForTheGoogleAccount() throws Exception {
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school.org");
        BulkMessaging bulk = open(menu(main, R.id.action_bulk_messaging));
        bulk.messageInput.setText("Bring a packed lunch on Friday.");
        bulk.sendButton.performClick();
        idle();
        // Without Google sign-in, Send shows the sign-in-required alert; confirming it opens
        // SettingsGoogleServices, and nothing reaches the outbox.
        assertEquals(bulk.getString(R.string.srve_sign_in_required), shadowOf((AlertDialog) dialog()).getMessage().toString());
        ok();

        assertEquals(SettingsGoogleServices.class.getName(), shadowOf(bulk).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, outbox(folder.getRoot()).size());
    }

    @Test
    public void aStudentWithAnInvalidEmailIsSkipped() throws Exception {
        // This address has no dot after the @, so it is skipped and only Ann's message is sent.
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school");
        String ann = putStudent("Ann", "Lee");
        put("masterList/" + ann + "/sEmail", "ann@school.org");
        signInToGoogle(open(menu(main, R.id.action_settings)));

        BulkMessaging bulk = open(menu(main, R.id.action_bulk_messaging));
        bulk.messageInput.setText("Bring a packed lunch on Friday.");
        bulk.sendButton.performClick();
        idle();

        List<MimeMessage> sent = outbox(folder.getRoot());
        assertEquals(1, sent.size());
        assertEquals("ann@school.org", sent.get(0).getAllRecipients()[0].toString());
    }
}
