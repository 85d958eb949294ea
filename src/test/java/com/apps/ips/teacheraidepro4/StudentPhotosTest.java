package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the class photo grid, opened from the main screen's photo icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentPhotosTest {
    private TeacherAidePro main;
    private String ann;

    @Before
    public void start() throws Exception {
        main = (TeacherAidePro) StartApp.startSignedIn();
        ann = putStudent("Ann", "Lee");
    }

    private StudentPhotos openPhotos() throws Exception {
        main.gradeLayout.performClick();
        idle();
        return open(shadowOf(main).getNextStartedActivity());
    }

    // Job 158: each student of the class with their name and, where one is kept, their photo.
    @Test
    public void theClassIsShownWithItsPhotosAndNames() throws Exception {
        putPhoto(main, ann, Color.RED);
        StudentPhotos photos = openPhotos();
        // In the order of the last names
        assertEquals("Ann Lee", photos.nameViews[0].getText().toString());
        assertEquals("First Student", photos.nameViews[1].getText().toString());
        assertTrue(Color.red(middle(photos.photoViews[0].getDrawable())) > 200);
        assertTrue(Color.red(middle(photos.photoViews[1].getDrawable())) < 200);
    }

    // Job 159: a tap on a student's photo opens that student in the editor.
    @Test
    public void aTapOnAPhotoEditsThatStudent() throws Exception {
        StudentPhotos photos = openPhotos();
        photos.cellLayouts[0].performClick();
        Intent edit = shadowOf(photos).getNextStartedActivity();
        assertEquals(ann, edit.getStringExtra("sKey"));
        EditStudent editor = open(edit);
        assertEquals("Ann", editor.firstNameEdit.getText().toString());
    }

    // Job 161: the export's page holds each student's name and photo, eight to a row; Robolectric
    // cannot draw the page into the PDF, so the page is checked.
    @Test
    @Config(shadows = TeacherAideProTest.ReportWebView.class)
    public void theExportedPageHoldsTheNamesAndPhotosEightToARow() throws Exception {
        putPhoto(main, ann, Color.RED);
        for (int i = 0; i < 7; i++) putStudent("Kid", "Number" + i);
        menu(openPhotos(), R.id.action_photoExport);
        String html = TeacherAideProTest.ReportWebView.html;
        assertTrue(html, html.startsWith("<body style='margin:30;'>Course 1 "));
        assertEquals(2, html.split("<TR>").length - 1);
        assertTrue(html, html.contains("<img src=\"data:image/png;base64,"));
        assertTrue(html, html.contains("Ann<BR>Lee</TD>"));
        assertTrue(html, html.endsWith("<TR><TD align=\"center\"><FONT SIZE=2>First<BR>Student</TD></TR></TABLE>"));
    }

    /** The colour in the middle of the drawable as drawn. */
    private static int middle(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }
}
