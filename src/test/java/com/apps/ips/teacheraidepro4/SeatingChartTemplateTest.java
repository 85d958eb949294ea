/*
 * Robolectric tests for the seating chart template editor: taps on its square place desks, the
 * save item writes them to the template setting, and a chart that chooses that template shows the
 * same desks as numbered seats. Each test starts the signed-in app, reaches the editor through the
 * chart screen's menu, and checks the stored string after saving.
 */
package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SeatingChartTemplateTest {
    /** Taps the template's square at a point given in the chart's units. */
    private void tap(SeatingChartTemplate editor, int x, int y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Coordinates are given in chart units and multiplied by editor.unit into pixels. A
            // down and an up event at the same point and time make one tap.
            editor.area.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * editor.unit, y * editor.unit, 0));
        }
        idle();
    }

    @Test
    public void desksPlacedOnATemplateAreTheNumberedDesksOfAChartUsingIt() throws Exception {
        Activity main = StartApp.startSignedIn();
        SeatingChartNew chart = open(bottomNav(main, R.id.navigation_grade_book));
        SeatingChartTemplate editor = open(menu(chart, R.id.seat_template));
        tap(editor, 400, 500);
        tap(editor, 900, 200);
        menu(editor, SeatingChartTemplate.SAVE_ITEM);
        // The taps at 400,500 and 900,200 are expected back as 363,455 and 863,155, each 37 across
        // and 45 down less than the tapped point, after a leading 2 that matches the two desks
        // placed.
        assertEquals("2,363,455,863,155,0", stored("settings/template1"));

        // The chart's settings choose template 1 (here as another device would)
        put("classList/" + classPath() + "/chart1Template", 1);
        // Reopening with the first screen's intent makes a fresh screen read the template choice
        // that put wrote.
        SeatingChartNew again = open(chart.getIntent());
        assertEquals(2, again.altSeatCount);
        assertSame(again.seatingArea, again.numberBadges[1].getParent());
        // Desk 0 came from x 400 and desk 1 from x 900, so the first lies left of the second; with
        // y 500 against 200 it also lies lower.
        assertTrue(again.scaledPositions[0][0] < again.scaledPositions[1][0]);
        assertTrue(again.scaledPositions[0][1] > again.scaledPositions[1][1]);
    }

    @Test
    public void aSavedTemplateIsShownAgainAndATappedDeskIsTakenAway() throws Exception {
        Activity main = StartApp.startSignedIn();
        put("settings/template2", "2,100,100,500,500,0");
        SeatingChartTemplate editor = open(menu(open(bottomNav(main, R.id.navigation_grade_book)), R.id.seat_template));
        // Choosing template 2 must load the two desks put stored before the editor opened.
        editor.templateGroup.check(2);
        assertEquals(2, editor.area.getChildCount());

        // Clicking the first desk view removes the desk at 100,100, leaving 500,500 as the first
        // pair in the saved string.
        editor.area.getChildAt(0).performClick();
        // A desk placed at the far corner stays inside the square
        tap(editor, 1366, 1366);
        menu(editor, SeatingChartTemplate.SAVE_ITEM);
        // The corner tap at 1366,1366 is held to 1291,1276, so the count stays 2 after one desk is
        // removed and one is added.
        assertEquals("2,500,500,1291,1276,0", stored("settings/template2"));
    }
}
