/*
 * Robolectric tests that the PDF header settings change the assignments report. Header lines typed
 * in settings head the report's HTML, and a picked logo is copied to Logo.png in the app's
 * external files and embedded as a PNG until it is removed. A file that cannot be decoded as a
 * picture is refused with a dialog. Helpers open the header screen from settings, build the
 * report's first page, and feed a file back to the logo picker.
 */
package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPDFHeaderTest {
    private SettingsPDFHeader openHeader(Activity main) throws Exception {
        Settings2 settings = open(menu(main, R.id.action_settings));
        return open(tapRow(settings, settings.getString(R.string.pdf_heder_options)));
    }

    /** The first page of the assignments report as HTML. */
    private String assignmentsReport(Activity main) throws Exception {
        PDFTextReports reports = open(menu(main, R.id.action_reports));
        reports.reportTypeView.performClick();
        // Popup item 4 selects the assignments report.
        popupItem(4);
        reports.dateView.performClick();
        idle();
        // Only the first page's header HTML is returned, which is where the header lines and logo
        // appear.
        return reports.headerLines[0];
    }

    /** Picks the file in the photo picker that the logo button opens. */
    private void pickLogo(SettingsPDFHeader header, File picture) {
        header.chooseLogoButton.performClick();
        // The picker's intent is taken from what the screen started for a result, then answered as
        // if the user chose the file, with its file Uri as the data.
        Intent picker = shadowOf(header).getNextStartedActivityForResult().intent;
        shadowOf(header).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    @Test
    public void headerLinesTypedInSettingsHeadTheReport() throws Exception {
        Activity main = StartApp.startSignedIn();
        putAssignment();
        openHeader(main).headerEdit.setText("Lincoln High, Room 5\nMs. Smith");

        String html = assignmentsReport(main);
        // The two typed lines appear joined by <BR> tags at the start of the report, in the order
        // they were typed.
        assertTrue(html, html.startsWith("Lincoln High, Room 5<BR>Ms. Smith<BR>"));
        // Reopening the screen must show the text exactly as typed, newline included, so it was
        // saved and not just shown.
        assertEquals("Lincoln High, Room 5\nMs. Smith", openHeader(main).headerEdit.getText().toString());
    }

    @Test
    public void aPickedLogoHeadsTheReportUntilItIsRemoved() throws Exception {
        Activity main = StartApp.startSignedIn();
        putAssignment();
        SettingsPDFHeader header = openHeader(main);
        File picture = new File(header.getCacheDir(), "crest.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 80 by 40 PNG is written to the cache so the picker has a real picture to return.
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickLogo(header, picture);

        File logo = new File(main.getExternalFilesDir(null), "Logo.png");
        assertTrue(logo.exists());
        String html = assignmentsReport(main);
        assertTrue(html, html.contains("<img src=\"data:image/png;base64,"));
        // The 80 by 40 picture is scaled to 100 wide, and keeping its 2:1 shape gives 50 high.
        assertTrue(html, html.contains("width=\"100\" height=\"50\""));

        header.removeLogoButton.performClick();
        // The remove button deletes Logo.png from the external files.
        assertFalse(logo.exists());
    }

    // Real decoding, which tells a picture from other bytes
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileThatIsNoPictureIsRefused() throws Exception {
        SettingsPDFHeader header = openHeader(StartApp.startSignedIn());
        File notes = new File(header.getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes());
        }
        pickLogo(header, notes);

        // A refused file must not be copied to Logo.png.
        assertFalse(new File(header.getExternalFilesDir(null), "Logo.png").exists());
        assertEquals(header.getString(R.string.pdf_logo_unreadable), shadowOf((AlertDialog) dialog()).getMessage().toString());
    }
}
