/*
 * Starts the app signed in on a fresh install and checks the main screen's text for the default
 * class, its default student shown last name first, and today's day of the month as the first
 * attendance date.
 */
package com.apps.ips.teacheraidepro4;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstRunSignsInAndShowsTheNewClassWithItsStudentAndDate() throws Exception {
        Activity main = StartApp.startSignedIn();
        List<String> screen = StartApp.screenText(main);
        assertTrue(screen.toString(), screen.contains("Course 1"));
        assertTrue(screen.toString(), screen.contains("Student, First"));
        // The first attendance date is today's
        assertTrue(screen.toString(), screen.contains(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
    }
}
