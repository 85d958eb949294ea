/*
 * Drives the ViewAssignment screen under Robolectric, one test per job. Each test signs in through
 * StartApp, puts assignments and scores with the ScreenSteps helpers, and opens the screen from
 * the main TeacherAidePro activity. It then taps, picks or edits, and checks the shown views, the
 * dialog message or the next started activity. No test shares fields with another, and stored
 * paths are built from classPath() and the assignment key that putAssignment returns.
 */
package com.apps.ips.teacheraidepro4;

import android.app.Instrumentation;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of ViewAssignment, opened from an assignment's column header on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewAssignmentTest {
    /**
     * Selecting by id acts like a tap on that bar item. The idle() call follows so each caller can
     * assert straight after.
     */
    private static void bottomBar(ViewAssignment view, int itemId) {
        ((BottomNavigationView) view.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        idle();
    }

    @Test
    public void viewRosterOpensTheAssignmentWithItsScoreStats() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String quiz = putAssignment();
        // Puts one score of 8 for the first student under this quiz's data, keyed by the student's
        // id.
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + GlobalVar.studentList.get(0).id, "8");
        ViewAssignment view = viewAssignment(main);

        assertTrue(StartApp.screenText(view).contains("Quiz 1"));
        // With that single score the average must read 80% and the count 1, so adding another
        // score here changes both expectations.
        assertEquals("80%", view.averageValueView.getText().toString());
        assertEquals("1", view.scoreCountView.getText().toString());
    }

    // Job 171: the bottom bar steps to the next and previous assignment, and says so at either end.
    @Test
    public void theBottomBarStepsThroughTheAssignments() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putAssignment();
        putEssay();
        ViewAssignment view = viewAssignment(main);
        // The quiz is put before the essay, so the screen opens on Quiz 1 and Prev at that first
        // assignment brings up the end message.
        bottomBar(view, R.id.assignmentPrev);
        assertEquals(view.getString(R.string.first_assignment_message), dialogMessage());
        bottomBar(view, R.id.assignmentNext);
        assertEquals("Essay", view.assignmentNameView.getText().toString());
        // The points text is the number followed directly by the pts string, with nothing in
        // between.
        assertEquals("20" + view.getString(R.string.pts), view.pointsView.getText().toString());
        // Essay is the last of the two, so a further Next hits the other end.
        bottomBar(view, R.id.assignmentNext);
        assertEquals(view.getString(R.string.last_assignment_message), dialogMessage());
    }

    // Job 171: the title lists the assignments; the picked one is shown.
    @Test
    public void anAssignmentPickedFromTheTitleIsShown() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putAssignment();
        putEssay();
        ViewAssignment view = viewAssignment(main);
        view.assignmentNameView.performClick();
        idle();
        // Index 1 of the title's list is the essay, following the order of the two puts.
        popupItem(1);
        assertEquals("Essay", view.assignmentNameView.getText().toString());
        assertEquals("20" + view.getString(R.string.pts), view.pointsView.getText().toString());
    }

    // Job 172: the editor opens on this assignment; its changes are stored and shown on return.
    @Test
    public void anEditedAssignmentIsStoredAndShown() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        String quiz = putAssignment();
        ViewAssignment view = viewAssignment(main);
        EditAssignment editor = open(menu(view, R.id.action_edit_assignment));
        // Pausing the view here and resuming it after the save imitates returning from the editor,
        // so the view has to reload what the editor stored.
        new Instrumentation().callActivityOnPause(view);
        assertEquals("Quiz 1", editor.assignmentTitleET.getText().toString());
        editor.assignmentTitleET.setText("Quiz 1 retake");
        editor.maxPointsET.setText("12");
        // This editor menu item is what stores the edits, as the stored title checked below shows.
        shadowOf(editor).clickMenuItem(R.id.edit_quarter_token_mi);
        new Instrumentation().callActivityOnResume(view);
        idle();

        assertEquals("Quiz 1 retake", stored("classInfo/" + classPath() + "/assignmentList/" + quiz + "/title"));
        assertEquals("Quiz 1 retake", view.assignmentNameView.getText().toString());
        assertEquals("12" + view.getString(R.string.pts), view.pointsView.getText().toString());
    }

    // Jobs 173-175 need a plan or the trial: once the trial is over they offer the subscription.
    @Test
    public void withoutAPlanOrTrialMessagesOfferTheSubscription() throws Exception {
        StartApp.startSignedIn();
        // Puts an expiry one day (86400 seconds) before now, counted in seconds rather than
        // milliseconds.
        put("expireDate", System.currentTimeMillis() / 1000 - 86400);
        // A fresh main screen is built after the expiry is put, so the screen under test starts
        // with the lapsed trial.
        TeacherAidePro main = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        idle();
        putAssignment();
        ViewAssignment view = viewAssignment(main);
        menu(view, R.id.action_email_current_scores);
        assertEquals(view.getString(R.string.subscription_required), dialogMessage());
        ok();
        // Pressing OK on the prompt must start the subscription settings.
        assertEquals(SettingsSubscription.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 173 without a Google account: the prompt's button opens the Google services settings.
    @Test
    public void withoutGoogleSignInEmailingScoresAsksToSignIn() throws Exception {
        TeacherAidePro main = (TeacherAidePro) StartApp.startSignedIn();
        putAssignment();
        // Signed in to the app but not to a Google account, the email item prompts first.
        ViewAssignment view = viewAssignment(main);
        menu(view, R.id.action_email_current_scores);
        assertEquals(view.getString(R.string.srve_sign_in_required), dialogMessage());
        ok();
        assertEquals(SettingsGoogleServices.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }
}
