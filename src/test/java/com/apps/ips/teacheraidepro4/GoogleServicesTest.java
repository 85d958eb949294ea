package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import googleservices.GoogleServices;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Google jobs, each from the app's start after signing in on SettingsGoogleServices, against
 * the stand-in of Google's servers (googleservices.GoogleServices) with data put into it: the
 * Classroom data in its classroom.json, the messages in its outbox, the Drive files in its drive
 * folder. The screens make their calls on AsyncTasks; the tests run those on Robolectric's paused
 * executor and wait for it, and for the main looper, to run dry.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest {
    private static final String TEACHER = "teacher@school.org";
    // The course Biology with Ann Lee, whose guardian is Pat Lee
    private static final String BIOLOGY = """
            {"courses": [{"id": "c1", "name": "Biology", "courseState": "ACTIVE"}],
             "students": {"c1": [{"courseId": "c1", "userId": "u1", "profile": {"id": "u1",
                 "name": {"givenName": "Ann", "familyName": "Lee", "fullName": "Ann Lee"}, "emailAddress": "ann@school.org"}}]},
             "guardians": {"u1": [{"studentId": "u1", "guardianId": "g1", "guardianProfile": {"id": "g1",
                 "name": {"fullName": "Pat Lee"}}, "invitedEmailAddress": "pat@home.org"}]}}
            """;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final PausedExecutorService background = new PausedExecutorService();
    private GoogleServices server;
    private TeacherAidePro main;

    @Before
    public void startServerAndApp() throws Exception {
        server = GoogleServices.start(folder.getRoot(), 0);
        System.setProperty("google.services.url", server.url());
        System.setProperty("google.account", TEACHER);
        main = (TeacherAidePro) StartApp.startSignedIn();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("google.services.url");
        System.clearProperty("google.account");
        Purchases.setCustomerInfoForTesting(new CustomerInfo(Collections.<String>emptySet(), new EntitlementInfos(new HashMap<String, EntitlementInfo>())));
    }

    @Test
    public void signingInShowsTheAccountAndSigningOutForgetsIt() throws Exception {
        SettingsGoogleServices google = signIn();
        assertEquals(TEACHER, google.accountView.getText().toString());

        google.signOutButton.performClick();
        idle();
        assertEquals(google.getString(R.string.not_signed_in), google.accountView.getText().toString());
        assertEquals(View.VISIBLE, google.signInButton.getVisibility());
    }

    // A course imported as a new class, with its roster, the guardians and the photos
    @Test
    public void importingACourseMakesAClassWithItsStudentsGuardiansAndPhotos() throws Exception {
        classroom(BIOLOGY);
        File photos = new File(folder.getRoot(), "photos");
        photos.mkdirs();
        Files.write(new File(photos, "u1.jpg").toPath(), "Ann's photo".getBytes(StandardCharsets.UTF_8));
        pay();
        signIn();
        ManageStudentList list = openFromMain(menu(main, R.id.action_student_list));
        tapRow(list, list.getString(R.string.add_new_class));
        popupItem(2);
        finishBackgroundWork();
        dialogRow("Biology");
        finishBackgroundWork();

        String classKey = classPath();
        assertEquals("Biology", stored("classList/" + classKey + "/className"));
        assertEquals("c1", stored("classList/" + classKey + "/classroomId"));
        String ann = studentKey("Ann");
        assertEquals("a", stored("classInfo/" + classKey + "/studentList/" + ann));
        assertEquals("ann@school.org", stored("masterList/" + ann + "/sEmail"));
        assertEquals("Pat Lee", stored("masterList/" + ann + "/p1Name"));
        assertEquals("pat@home.org", stored("masterList/" + ann + "/p1Email"));
        byte[] photo = "Ann's photo".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(photo, Files.readAllBytes(new File(list.getExternalFilesDir(null), "Photos/" + ann + ".jpg").toPath()));
        assertArrayEquals(photo, Files.readAllBytes(driveFile("Student Photos/" + ann + ".jpg").toPath()));
    }

    // The students of the linked course join the class, page after page of the roster
    @Test
    public void importingTheLinkedCoursesStudentsReadsEveryPage() throws Exception {
        StringBuilder roster = new StringBuilder();
        for (int i = 1; i <= 35; i++) {
            roster.append(i > 1 ? "," : "").append("{\"userId\": \"u").append(i).append("\", \"profile\": {\"id\": \"u").append(i)
                    .append("\", \"name\": {\"givenName\": \"Kid\", \"familyName\": \"Number").append(i).append("\"}}}");
        }
        classroom("{\"courses\": [{\"id\": \"c1\", \"name\": \"Biology\", \"courseState\": \"ACTIVE\"}], \"students\": {\"c1\": [" + roster + "]}}");
        put("classList/" + classPath() + "/classroomId", "c1");
        signIn();
        ManageStudentList list = openFromMain(menu(main, R.id.action_student_list));
        importFromClassroom(list);
        finishBackgroundWork();

        Map<?, ?> classStudents = (Map<?, ?>) stored("classInfo/" + classPath() + "/studentList");
        // The first-run student and the 35 of the course, of whom Classroom gives 30 a page
        assertEquals(36, classStudents.size());
        assertEquals("u35", stored("masterList/" + studentKey("Kid", "Number35") + "/classroomId"));
    }

    // A class not linked yet: the course picked is linked to the class, and its students join it
    @Test
    public void importingIntoAnUnlinkedClassLinksThePickedCourse() throws Exception {
        classroom(BIOLOGY);
        signIn();
        ManageStudentList list = openFromMain(menu(main, R.id.action_student_list));
        importFromClassroom(list);
        finishBackgroundWork();
        dialogRow("Biology");
        finishBackgroundWork();

        assertEquals("c1", stored("classList/" + classPath() + "/classroomId"));
        assertEquals("a", stored("classInfo/" + classPath() + "/studentList/" + studentKey("Ann")));
    }

    // A class linked to a course of the teacher's, then unlinked
    @Test
    public void aClassIsLinkedToACourseAndUnlinked() throws Exception {
        classroom(BIOLOGY);
        signIn();
        ManageClassroom manage = openManageClassroom();
        manage.classroomAction.performClick();
        dialogRow("Biology");
        assertEquals("c1", stored("classList/" + classPath() + "/classroomId"));
        assertEquals(manage.getString(R.string.connected_classroom) + " Biology", manage.classroomStatus.getText().toString());

        manage.classroomAction.performClick();
        idle();
        assertNull(stored("classList/" + classPath() + "/classroomId"));
        assertEquals(manage.getString(R.string.no_classroom3), manage.classroomStatus.getText().toString());
    }

    @Test
    public void withNoCoursesLinkingAClassSaysSo() throws Exception {
        classroom("{}");
        signIn();
        ManageClassroom manage = openManageClassroom();
        manage.classroomAction.performClick();
        idle();
        assertTrue(dialogTexts().contains(manage.getString(R.string.need_more_classrooms2)));
    }

    // A student linked to a student of the course, then unlinked
    @Test
    public void aStudentIsLinkedToACourseStudentAndUnlinked() throws Exception {
        classroom(BIOLOGY);
        put("classList/" + classPath() + "/classroomId", "c1");
        signIn();
        ManageClassroom manage = openManageClassroom();
        String first = GlobalVar.studentList.get(0).id;
        tapMore(manage, "First Student");
        popupItem(1);
        dialogRow("Ann Lee");
        assertEquals("u1", stored("masterList/" + first + "/classroomId"));
        assertTrue(StartApp.screenText(manage).contains("Ann Lee"));

        tapMore(manage, "First Student");
        popupItem(1);
        assertNull(stored("masterList/" + first + "/classroomId"));
    }

    // The screen's start loads the roster more than once; each course student is offered once.
    @Test
    public void eachCourseStudentIsOfferedOnce() throws Exception {
        classroom(BIOLOGY);
        put("classList/" + classPath() + "/classroomId", "c1");
        signIn();
        ManageClassroom manage = openManageClassroom();
        tapMore(manage, "First Student");
        popupItem(1);
        List<ListView> lists = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), ListView.class, lists);
        assertEquals(1, lists.get(0).getAdapter().getCount());
    }

    // A class linked through Select offers its course's students at once.
    @Test
    public void aClassJustLinkedOffersItsCourseStudents() throws Exception {
        classroom(BIOLOGY);
        signIn();
        ManageClassroom manage = openManageClassroom();
        manage.classroomAction.performClick();
        dialogRow("Biology");
        finishBackgroundWork();
        tapMore(manage, "First Student");
        popupItem(1);
        dialogRow("Ann Lee");
        assertEquals("u1", stored("masterList/" + GlobalVar.studentList.get(0).id + "/classroomId"));
    }

    @Test
    public void withEveryCourseStudentLinkedAStudentCannotBeLinked() throws Exception {
        classroom(BIOLOGY);
        put("classList/" + classPath() + "/classroomId", "c1");
        String ann = putStudent("Ann", "Lee");
        put("masterList/" + ann + "/classroomId", "u1");
        signIn();
        ManageClassroom manage = openManageClassroom();
        tapMore(manage, "First Student");
        popupItem(1);
        assertTrue(dialogTexts().contains(manage.getString(R.string.need_more_classrooms_from_google_to_match_students)));
    }

    // An assignment linked to course work of the course, then unlinked
    @Test
    public void anAssignmentIsLinkedToCourseWorkAndUnlinked() throws Exception {
        classroom(BIOLOGY.replace("\"guardians\"", "\"courseWork\": {\"c1\": [{\"courseId\": \"c1\", \"id\": \"w1\", \"title\": \"Essay\"}]}, \"guardians\""));
        put("classList/" + classPath() + "/classroomId", "c1");
        String quiz = putAssignment();
        signIn();
        ManageClassroom manage = openManageClassroom();
        manage.bottomNav.setSelectedItemId(R.id.navigation_assignments);
        finishBackgroundWork();
        tapMore(manage, "Quiz 1");
        popupItem(0);
        dialogRow("Essay");
        String path = "classInfo/" + classPath() + "/assignmentList/" + quiz;
        assertEquals("w1", stored(path + "/classroomId"));
        assertEquals(false, stored(path + "/classroomByApp"));

        tapMore(manage, "Quiz 1");
        popupItem(0);
        assertNull(stored(path + "/classroomId"));
    }

    // The linked student and assignment show the names of their Classroom student and course work
    @Test
    public void theStudentsAndAssignmentsViewsShowTheirClassroomNames() throws Exception {
        classroom(BIOLOGY.replace("\"guardians\"", "\"courseWork\": {\"c1\": [{\"courseId\": \"c1\", \"id\": \"w1\", \"title\": \"Essay\"}]}, \"guardians\""));
        linkedClassWithQuiz(null);
        put("classInfo/" + classPath() + "/assignmentList/-Aquiz1/classroomId", "w1");
        signIn();
        ManageClassroom manage = openManageClassroom();
        assertTrue(StartApp.screenText(manage).contains("Ann Lee"));

        manage.bottomNav.setSelectedItemId(R.id.navigation_assignments);
        finishBackgroundWork();
        assertTrue(StartApp.screenText(manage).contains("Essay"));
    }

    // In the assignments view, a class with no course says that a linked class is needed
    @Test
    public void assignmentsOfAnUnlinkedClassAskForAClassroomLink() throws Exception {
        classroom(BIOLOGY);
        put("classList/" + classPath() + "/classroomId", "c1");
        putAssignment();
        putClass("Chemistry", null);
        signIn();
        openClassroomMenu();
        popupItem(1);
        ManageClassroom manage = openFromMain(shadowOf(main).getNextStartedActivity());
        finishBackgroundWork();
        manage.classTitle.performClick();
        popupItem(1);
        finishBackgroundWork();
        assertTrue(dialogTexts().contains(manage.getString(R.string.needed_for_classrooms)));
        assertEquals(manage.getString(R.string.no_classroom3), manage.classroomStatus.getText().toString());
    }

    // A student's menu opens the student's editor
    @Test
    public void aStudentsMenuOpensTheStudentsEditor() throws Exception {
        classroom(BIOLOGY);
        put("classList/" + classPath() + "/classroomId", "c1");
        signIn();
        ManageClassroom manage = openManageClassroom();
        tapMore(manage, "First Student");
        popupItem(0);
        EditStudent editor = open(shadowOf(manage).getNextStartedActivity());
        assertEquals("First", editor.firstNameEdit.getText().toString());
    }

    // The class title switches to another class, shown with its course
    @Test
    public void theClassTitleSwitchesToAnotherClass() throws Exception {
        classroom("{\"courses\": [{\"id\": \"c1\", \"name\": \"Biology\", \"courseState\": \"ACTIVE\"}, {\"id\": \"c2\", \"name\": \"Chemistry\", \"courseState\": \"ACTIVE\"}]}");
        putClass("Chemistry", "c2");
        signIn();
        ManageClassroom manage = openManageClassroom();
        manage.classTitle.performClick();
        popupItem(1);
        finishBackgroundWork();
        assertEquals("Chemistry", manage.classTitle.getText().toString());
        assertEquals(manage.getString(R.string.connected_classroom) + " Chemistry", manage.classroomStatus.getText().toString());
    }

    // The assignment made as course work of the linked course, with the student's grade
    @Test
    public void anAssignmentIsCreatedInClassroomWithItsGrades() throws Exception {
        classroom(BIOLOGY);
        String quiz = linkedClassWithQuiz("8");
        signIn();
        openClassroomMenu();
        popupItem(0);
        finishBackgroundWork();

        JsonObject work = classroomData().getAsJsonObject("courseWork").getAsJsonArray("c1").get(0).getAsJsonObject();
        assertEquals("Quiz 1", work.get("title").getAsString());
        assertEquals(10, work.get("maxPoints").getAsInt());
        assertEquals(work.get("id").getAsString(), stored("classInfo/" + classPath() + "/assignmentList/" + quiz + "/classroomId"));
        assertEquals(true, stored("classInfo/" + classPath() + "/assignmentList/" + quiz + "/classroomByApp"));
        assertEquals(8.0, submission(work.get("id").getAsString()).get("assignedGrade").getAsDouble(), 0);
        assertFalse(dialogTexts().contains(main.getString(R.string.assignment_added)));
    }

    // The app's grades pushed to the course work that the app made
    @Test
    public void gradesArePushedToTheCourseWork() throws Exception {
        classroom(BIOLOGY.replace("\"guardians\"", QUIZ_WORK + ", \"guardians\""));
        String quiz = linkedClassWithQuiz("9");
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/classroomId", "w1");
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/classroomByApp", true);
        signIn();
        openClassroomMenu();
        popupItem(0);
        finishBackgroundWork();

        assertEquals(9.0, submission("w1").get("assignedGrade").getAsDouble(), 0);
        assertEquals(9.0, submission("w1").get("draftGrade").getAsDouble(), 0);
    }

    // The grades of the course work pulled into the app
    @Test
    public void gradesArePulledFromTheCourseWork() throws Exception {
        classroom(BIOLOGY.replace("\"guardians\"", QUIZ_WORK.replace("\"state\": \"CREATED\"", "\"assignedGrade\": 7") + ", \"guardians\""));
        String quiz = linkedClassWithQuiz(null);
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/classroomId", "w1");
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/classroomByApp", true);
        signIn();
        openClassroomMenu();
        popupItem(1);
        finishBackgroundWork();

        assertEquals("7.0", stored("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + GlobalVar.studentList.get(0).id));
    }

    // The Classroom menu's re-link item opens the Classroom links on the assignments
    @Test
    public void theClassroomMenuRelinksOnTheAssignmentsPage() throws Exception {
        classroom(BIOLOGY);
        linkedClassWithQuiz(null);
        signIn();
        openClassroomMenu();
        popupItem(1);
        ManageClassroom manage = openFromMain(shadowOf(main).getNextStartedActivity());
        finishBackgroundWork();
        assertEquals("assignments", manage.viewMode);
        assertTrue(StartApp.screenText(manage).contains("Quiz 1"));
    }

    // Course work of the linked course imported as an assignment, with its grades
    @Test
    public void courseWorkIsImportedAsAnAssignmentWithItsGrades() throws Exception {
        classroom(BIOLOGY.replace("\"guardians\"", QUIZ_WORK.replace("\"state\": \"CREATED\"", "\"assignedGrade\": 7") + ", \"guardians\""));
        linkedClassWithQuiz(null);
        put("classInfo/" + classPath() + "/assignmentList/-Aquiz1", null);
        signIn();
        bottomNav(main, R.id.nav_grades);
        tapFab(main);
        popupItem(1);
        finishBackgroundWork();
        dialogRow("Quiz 1");
        finishBackgroundWork();

        Map<?, ?> quiz = (Map<?, ?>) ((Map<?, ?>) stored("classInfo/" + classPath() + "/assignmentList")).values().iterator().next();
        assertEquals("w1", quiz.get("classroomId"));
        assertEquals(true, quiz.get("classroomByApp"));
        assertEquals("7.0", ((Map<?, ?>) quiz.get("data")).get(GlobalVar.studentList.get(0).id));
    }

    // Course work already linked to an assignment is not offered again
    @Test
    public void linkedCourseWorkIsNotOfferedAgain() throws Exception {
        classroom(BIOLOGY.replace("\"guardians\"", QUIZ_WORK + ", \"guardians\""));
        String quiz = linkedClassWithQuiz(null);
        put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/classroomId", "w1");
        signIn();
        bottomNav(main, R.id.nav_grades);
        tapFab(main);
        popupItem(1);
        finishBackgroundWork();
        assertTrue(dialogTexts().contains(main.getString(R.string.assignments_dialog_message_error9)));
        assertEquals(1, ((Map<?, ?>) stored("classInfo/" + classPath() + "/assignmentList")).size());
    }

    // The absent student told by email
    @Test
    public void anAbsenceIsNotifiedByEmail() throws Exception {
        pay();
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school.org");
        String absent = null;
        for (app.model.AttendanceCode code : GlobalVar.attendanceCodes) {
            if (code.countAsAbsence && absent == null) absent = code.code;
        }
        put("classInfo/" + classPath() + "/attendanceList/" + GlobalVar.attendanceList.get(0).id + "/data/" + GlobalVar.studentList.get(0).id, absent);
        signIn();
        main.columnHeaders[0].performClick();
        popupItem(2);
        dialogCheckBox(main.getString(R.string.classroom)).setChecked(true);
        ok();
        finishBackgroundWork();

        List<MimeMessage> sent = outbox(folder.getRoot());
        assertEquals(1, sent.size());
        assertEquals("first@school.org", sent.get(0).getAllRecipients()[0].toString());
        assertEquals(TEACHER, sent.get(0).getFrom()[0].toString());
        assertTrue(sent.get(0).getSubject().endsWith("First Student"));
    }

    // The scores of an assignment emailed to the students
    @Test
    public void theScoresAreEmailedToTheStudents() throws Exception {
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school.org");
        ViewAssignment view = openViewAssignment("8");
        send(view, R.id.action_email_current_scores, R.string.select_all);
        ok();
        finishBackgroundWork();

        List<MimeMessage> sent = outbox(folder.getRoot());
        assertEquals(1, sent.size());
        assertEquals("first@school.org", sent.get(0).getAllRecipients()[0].toString());
        assertTrue(sent.get(0).getContent().toString().contains(view.getString(R.string.grade) + ": 8 / 10"));
    }

    // The students missing an assignment told so by email
    @Test
    public void missingWorkIsNotifiedByEmail() throws Exception {
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school.org");
        ViewAssignment view = openViewAssignment(null);
        send(view, R.id.action_send_missing_message, R.string.recips_students_email);
        finishBackgroundWork();

        List<MimeMessage> sent = outbox(folder.getRoot());
        assertEquals(1, sent.size());
        assertEquals(view.getString(R.string.email_missing_subject) + "First Student", sent.get(0).getSubject());
    }

    // An advisor picked for one sending is not mailed again by the next one, where only students are picked
    @Test
    public void advisorsAreMailedOnlyWhenPicked() throws Exception {
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school.org");
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sAdvisor", "Gray");
        Map<String, Object> advisor = new HashMap<>();
        advisor.put("name", "Gray");
        advisor.put("phone", "");
        advisor.put("email", "gray@school.org");
        put("settings/advisors/a1", advisor);
        ViewAssignment view = openViewAssignment(null);
        send(view, R.id.action_send_missing_message, R.string.srve_send_groups);
        finishBackgroundWork();
        send(view, R.id.action_send_missing_message, R.string.recips_students_email);
        finishBackgroundWork();

        List<MimeMessage> sent = outbox(folder.getRoot());
        assertEquals(2, sent.size());
        assertEquals("gray@school.org", sent.get(0).getAllRecipients()[0].toString());
        assertEquals("first@school.org", sent.get(1).getAllRecipients()[0].toString());
    }

    // Each student told by email of all the assignments they miss
    @Test
    public void allMissingWorkIsNotifiedByEmail() throws Exception {
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school.org");
        putEssay();
        ViewAssignment view = openViewAssignment("8");
        send(view, R.id.action_send_all_missing_messages, R.string.select_all);
        finishBackgroundWork();

        List<MimeMessage> sent = outbox(folder.getRoot());
        assertEquals(1, sent.size());
        assertEquals(view.getString(R.string.all_missing_subject) + " First Student", sent.get(0).getSubject());
        String body = sent.get(0).getContent().toString();
        assertTrue(body, body.contains("Essay"));
        assertFalse(body, body.contains("Quiz 1"));
    }

    // The progress reports emailed with their PDFs. Robolectric's WebView draws nothing,
    // so where the device would write each report's PDF the test writes it and reports it written, as
    // PdfExporter does.
    @Test
    public void progressReportsAreEmailedWithTheirPdfs() throws Exception {
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school.org");
        signIn();
        main.menuIcons[0].performClick();
        idle();
        popupItem(0);
        ProgressReport report = openFromMain(shadowOf(main).getNextStartedActivity());
        menu(report, R.id.action_export);
        dialogRow("Students");
        ok();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("1/1 " + report.getString(R.string.generating_reports), report.titleView.getText().toString());

        File pdf = new File(report.getExternalFilesDir(null), "PDF/ProgressReports/First_Student_" + GlobalVar.studentList.get(0).studentId + "_Course 1_Progress_Report.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII));
        new NextStudentCallback(new ProgressPdfListener(report, 0)).onSuccess(pdf.getPath());
        finishBackgroundWork();

        List<MimeMessage> sent = outbox(folder.getRoot());
        assertEquals(1, sent.size());
        assertEquals("first@school.org", sent.get(0).getAllRecipients()[0].toString());
        assertEquals(pdf.getName(), ((Multipart) sent.get(0).getContent()).getBodyPart(1).getFileName());
    }

    // A student's photo backed up to Drive when picked, and deleted there with it
    @Test
    public void aStudentsPhotoIsBackedUpToDriveAndDeletedThere() throws Exception {
        signIn();
        ManageStudentList list = openFromMain(menu(main, R.id.action_student_list));
        String first = GlobalVar.studentList.get(0).id;
        list.avatarViews[0].performClick();
        popupItem(0);
        EditStudent editor = open(shadowOf(list).getNextStartedActivity());
        editor.photoView.performClick();
        popupItem(R.id.menuGallery);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(galleryPhoto())));
        finishBackgroundWork();
        assertTrue(driveFile("Student Photos/" + first + ".jpg").isFile());

        editor.photoView.performClick();
        popupItem(R.id.menuDelete);
        finishBackgroundWork();
        assertFalse(driveFile("Student Photos/" + first + ".jpg").exists());
        assertTrue(driveFile("Student Photos").isDirectory());
    }

    @Test
    public void withoutSigningInTheImportAsksForTheGoogleAccount() throws Exception {
        ManageStudentList list = openFromMain(menu(main, R.id.action_student_list));
        importFromClassroom(list);
        idle();
        assertEquals(SettingsGoogleServices.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    // The overflow's Classroom item opens the Classroom links once signed in
    @Test
    public void loadingProFeaturesOpensTheClassroomLinksOnceSignedIn() throws Exception {
        assertEquals(SettingsGoogleServices.class.getName(), menu(main, R.id.action_load_pro_features).getComponent().getClassName());
        signIn();
        assertEquals(ManageClassroom.class.getName(), menu(main, R.id.action_load_pro_features).getComponent().getClassName());
    }

    @Test
    public void withNoCoursesTheImportSaysSo() throws Exception {
        classroom("{}");
        signIn();
        ManageStudentList list = openFromMain(menu(main, R.id.action_student_list));
        importFromClassroom(list);
        finishBackgroundWork();
        assertTrue(dialogTexts().contains(list.getString(R.string.text_error_no_classrooms)));
    }

    @Test
    public void aStudentWithAnInvalidEmailIsSkipped() throws Exception {
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school");
        put("masterList/-Bsecond/fName", "Second");
        put("masterList/-Bsecond/lName", "Student");
        put("masterList/-Bsecond/sEmail", "second@school.org");
        put("classInfo/" + classPath() + "/studentList/-Bsecond", "a");
        ViewAssignment view = openViewAssignment("8");
        send(view, R.id.action_email_current_scores, R.string.select_all);
        ok();
        finishBackgroundWork();

        List<MimeMessage> sent = outbox(folder.getRoot());
        assertEquals(1, sent.size());
        assertEquals("second@school.org", sent.get(0).getAllRecipients()[0].toString());
    }

    // Scores sent while the screen turns: the screen is made anew, the sending ends, and the screen
    // that is gone shows no summary (on a device its window is gone, and showing one crashes)
    @Test
    public void scoresSentWhileTheScreenTurnsShowNoSummaryOnTheOldScreen() throws Exception {
        put("masterList/" + GlobalVar.studentList.get(0).id + "/sEmail", "first@school.org");
        ViewAssignment view = openViewAssignment("8");
        send(view, R.id.action_email_current_scores, R.string.select_all);
        ok();
        view.recreate();
        finishBackgroundWork();

        assertEquals(1, outbox(folder.getRoot()).size());
        assertFalse(dialogTexts().contains(view.getString(R.string.srve_sent_message_summary)));
    }

    // --- steps ---

    private static final String QUIZ_WORK = """
            "courseWork": {"c1": [{"courseId": "c1", "id": "w1", "title": "Quiz 1", "maxPoints": 10, "associatedWithDeveloper": true}]},
            "studentSubmissions": {"w1": [{"courseId": "c1", "courseWorkId": "w1", "id": "s1", "userId": "u1", "state": "CREATED"}]}
            """;

    /** Signs in on SettingsGoogleServices, opened from the main screen's settings, and goes back to the main screen. */
    private SettingsGoogleServices signIn() throws Exception {
        SettingsGoogleServices google = signInToGoogle(openFromMain(menu(main, R.id.action_settings)));
        backToMain();
        return google;
    }

    /** Opens the screen that a main-screen control started; the main screen stops, as on Android. */
    private <T extends Activity> T openFromMain(Intent intent) throws Exception {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        return open(intent);
    }

    /** Goes back to the main screen, which looks at the Google account and the plan again as it starts. */
    private void backToMain() {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        idle();
    }

    /** A paid plan, which the attendance notices and a second class need; the main screen reads it as it starts. */
    private void pay() {
        Map<String, EntitlementInfo> plans = new HashMap<>();
        plans.put("Premium", new EntitlementInfo(true));
        Purchases.setCustomerInfoForTesting(new CustomerInfo(Collections.singleton("premium"), new EntitlementInfos(plans)));
    }

    /** Runs the screens' background tasks, and what they hand back to the main thread, until none is left. */
    private void finishBackgroundWork() {
        do {
            idle();
        } while (background.runAll() > 0);
    }

    /** Taps the student list's add button, then its third item, "Import students from Google Classroom". */
    private static void importFromClassroom(ManageStudentList list) {
        list.extendedFab.performClick();
        PopupMenu add = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(add).getOnMenuItemClickListener().onMenuItemClick(add.getMenu().getItem(2));
    }

    private ManageClassroom openManageClassroom() throws Exception {
        ManageStudentList list = openFromMain(menu(main, R.id.action_student_list));
        list.classListContainer.performClick();
        ManageClassroom manage = open(shadowOf(list).getNextStartedActivity());
        finishBackgroundWork();
        return manage;
    }

    /** Links the class to course c1 and its student to u1, and adds Quiz 1 (10 points) with the score if any. */
    private String linkedClassWithQuiz(String score) {
        put("classList/" + classPath() + "/classroomId", "c1");
        put("masterList/" + GlobalVar.studentList.get(0).id + "/classroomId", "u1");
        String quiz = putAssignment();
        if (score != null) put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + GlobalVar.studentList.get(0).id, score);
        return quiz;
    }

    /** Opens the Classroom menu of the first assignment, from its column header's Edit item. */
    private void openClassroomMenu() {
        bottomNav(main, R.id.nav_grades);
        main.columnHeaders[0].performClick();
        popupItem(4);
    }

    /** Opens ViewAssignment on Quiz 1 (10 points), with the first student's score if any, after signing in. */
    private ViewAssignment openViewAssignment(String score) throws Exception {
        String quiz = putAssignment();
        if (score != null) put("classInfo/" + classPath() + "/assignmentList/" + quiz + "/data/" + GlobalVar.studentList.get(0).id, score);
        signIn();
        bottomNav(main, R.id.nav_grades);
        main.columnHeaders[0].performClick();
        popupItem(0);
        return openFromMain(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the row menu next to the text. */
    private static void tapMore(Activity activity, String text) {
        List<TextView> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextView.class, texts);
        for (TextView view : texts) {
            if (view.getText().toString().equals(text)) {
                List<ImageView> icons = new ArrayList<>();
                collect((ViewGroup) view.getParent(), ImageView.class, icons);
                icons.get(0).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Adds a class of the current semester made a minute after the first one, linked to the course if any, as another device would. */
    private void putClass(String name, String courseId) {
        Map<String, Object> added = new HashMap<>();
        added.put("className", name);
        added.put("term", stored("classList/" + classPath() + "/term"));
        added.put("creationTime", System.currentTimeMillis() / 1000 + 60);
        if (courseId != null) added.put("classroomId", courseId);
        put("classList/-C" + name, added);
    }

    /** Opens the screen's send item and sends to the recipients of the box labelled by the string. */
    private static void send(ViewAssignment view, int item, int box) {
        menu(view, item);
        dialogCheckBox(view.getString(box)).setChecked(true);
        ok();
    }

    private static CheckBox dialogCheckBox(String text) {
        List<CheckBox> boxes = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), CheckBox.class, boxes);
        for (CheckBox box : boxes) {
            if (box.getText().toString().equals(text)) return box;
        }
        throw new AssertionError("no check box " + text);
    }

    private static String studentKey(String firstName) {
        return studentKey(firstName, null);
    }

    private static String studentKey(String firstName, String lastName) {
        for (Map.Entry<?, ?> student : ((Map<?, ?>) stored("masterList")).entrySet()) {
            Map<?, ?> fields = (Map<?, ?>) student.getValue();
            if (firstName.equals(fields.get("fName")) && (lastName == null || lastName.equals(fields.get("lName")))) return (String) student.getKey();
        }
        throw new AssertionError("no student " + firstName);
    }

    private void classroom(String json) throws Exception {
        Files.write(new File(folder.getRoot(), "classroom.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject classroomData() throws Exception {
        return JsonParser.parseString(Files.readString(new File(folder.getRoot(), "classroom.json").toPath())).getAsJsonObject();
    }

    private JsonObject submission(String courseWorkId) throws Exception {
        return classroomData().getAsJsonObject("studentSubmissions").getAsJsonArray(courseWorkId).get(0).getAsJsonObject();
    }

    private File driveFile(String path) {
        return new File(folder.getRoot(), "drive/appDataFolder/" + path);
    }

    /** A photo in the device's gallery, as the photo picker gives it. */
    private File galleryPhoto() throws Exception {
        File photo = folder.newFile("gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }
}
