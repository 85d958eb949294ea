/*
 * A Robolectric test that the email header typed in bulk email options begins the missing-work
 * email sent from an assignment. The path runs from settings, through the grades tab and a column
 * header's popup, to the assignment screen. There the Gmail client is swapped for one whose mock
 * HTTP transport keeps the request, so the sent message can be decoded and its body checked.
 */
package com.apps.ips.teacheraidepro4;

import android.widget.CheckBox;

import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.common.io.BaseEncoding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsBulkEmailOptionsTest {
    @Test
    public void theHeaderSetInSettingsHeadsTheMissingWorkEmail() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        Settings2 settings = open(menu(main, R.id.action_settings));
        SettingsBulkEmailOptions options = open(tapRow(settings, settings.getString(R.string.bulk_email_options)));
        options.headerInput.setText("Room 12, Lincoln High");

        // The first student gets an email address so that choosing student recipients yields
        // someone to send to.
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school.org");
        putAssignment();
        bottomNav(main, R.id.nav_grades);
        main.columnHeaders[0].performClick();
        popupItem(0);
        ViewAssignment view = open(shadowOf(main).getNextStartedActivity());
        // The sign-in stand-in has no Google account: signed in as refreshSignIn would sign in with
        // one, with a Gmail client whose transport keeps the request
        MockLowLevelHttpRequest send = new MockLowLevelHttpRequest().setResponse(
                new MockLowLevelHttpResponse().setContentType("application/json").setContent("{}"));
        view.gmailService = new Gmail.Builder(new MockHttpTransport.Builder().setLowLevelHttpRequest(send).build(),
                view.jsonFactory, null).setApplicationName("test").build();
        view.accountEmail = "teacher@school.org";
        view.signedIn = true;
        menu(view, R.id.action_send_missing_message);
        List<CheckBox> boxes = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), CheckBox.class, boxes);
        for (CheckBox box : boxes) {
            // Checkboxes are found by their label, so only the student-email recipient box is
            // ticked.
            if (box.getText().toString().equals(view.getString(R.string.recips_students_email))) box.performClick();
        }
        ok();

        // The captured request body is the JSON of a Gmail Message whose raw field holds the whole
        // mail in base64url.
        Message message = view.jsonFactory.fromString(send.getContentAsString(), Message.class);
        String mail = new String(BaseEncoding.base64Url().decode(message.getRaw()), "UTF-8");
        // The body starts after the first blank line, which ends the headers. The +4 skips the
        // CRLF pair, and line ends are turned into \n so the expected text can use plain newlines.
        String body = mail.substring(mail.indexOf("\r\n\r\n") + 4).replace("\r\n", "\n");
        assertTrue(body, body.startsWith("Room 12, Lincoln High\nFirst Student"));
    }
}
