package com.apps.ips.teacheraidepro4;

import share.ShareIntents;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import app.model.Assignment;
import app.model.GradeCalculator;
import app.model.Student2;
import app.model.StudentRecord;
import com.google.common.io.BaseEncoding;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import base.BaseActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Activity holding the gradebook views. It saves attendance comments, keeps the master student
 * list in sync with the database, and exports an assignment report as a PDF.
 */
public class TeacherAidePro extends BaseActivity implements TextToSpeech.OnInitListener {

    public int ttsCount = 0;
    // open exported PDFs in the Google Docs app when set
    public boolean useDocsApp;
    public int textSize2 = 16;
    public int padding;
    public String decimalSeparator, currentStudentId;
    public boolean sortByLName, firstNameFirst1, useWhitelist;

    public LinearLayout contentLayout2, contentLayout3;
    public float scale;
    public ImageView[] photoViews;
    public ImageView logoImage;
    public int startX;
    public int startY;
    public String stringEndResult = "";


    public final int REQUEST_CODE_PERMISSIONS;

    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;

    public int columnCount;
    public int columnCount2;
    public FrameLayout[] cellFrames;
    public TextView[][] cellBottomTexts, gradeCells;
    public LinearLayout[] rowLayouts, rowLayouts3;
    public int selectedPosition;

    public Query assignmentQuery;
    public FirebaseDatabase database;

    public ValueEventListener classListener;

    public boolean isBusy = false;
    public boolean busy = false;
    public boolean assignmentMode;
    public boolean attendanceMode;
    public boolean classesLoaded;
    public boolean attendanceLoaded;
    public String currentName;
    public String currentTeacherName;
    public String attendanceMode2;

    public Calendar calendar2;

    public GlobalVar globals;

    public FirebaseAuth auth;

    public boolean dialogShown = false;


    public View.OnClickListener itemClickListener;

    /**
     * Shows a dialog titled with the student's name that takes a number only. Saving stores that
     * number plus the point label as the student's comment for one attendance day.
     */
    public void showAddCommentDialog(int studentIndex, int attendanceIndex) {
        AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
        android.widget.LinearLayout    linearLayout1            = new android.widget.LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        android.widget.LinearLayout commentRowLayout                 = new android.widget.LinearLayout(this);
        commentRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        commentRowLayout.setPadding(this.padding * 2, 0, this.padding * 2, 0);


        final android.widget.EditText editText5                 = new android.widget.EditText(this);
        editText5.setWidth((int) (40 * this.scale));
        editText5.setSingleLine(true);
        editText5.setHint("?");
        editText5.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

        final android.widget.TextView  textView1                = new android.widget.TextView(this);
        textView1.setTextSize(16);
        textView1.setText(getString(R.string.point));
        textView1.setPadding(padding, padding, padding, padding);

        commentRowLayout.addView(editText5);
        commentRowLayout.addView(textView1);

        linearLayout1.addView(commentRowLayout);

        InputMethodManager imgr = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        // The keyboard is forced open as the dialog appears. Both buttons hide it again, but
        // cancelling outside the buttons does not.
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


        //setting the popup dialog box's properties

        mAlert
                .setTitle(globals.studentList.get(studentIndex).firstName + " " + globals.studentList.get(studentIndex).lastName)
                .setView(linearLayout1)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.save),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String  commentText;

                                // Line breaks become spaces so the stored comment stays on one
                                // line. An empty field still saves " " followed by the point text.
                                commentText = editText5.getText().toString().replace("\n", " ").replace("\r", " ") + " " + getString(R.string.point);

                                // store the comment under the attendance day, keyed by student id
                                database.getReference("users/" + getFirebaseAuth(TeacherAidePro.this).getUid() + "/classInfo/" + globals.classList.get(globals.settings.classIndex).id + "/attendanceList/" + globals.attendanceList.get(attendanceIndex).id + "/comments").child(globals.studentList.get(studentIndex).id).setValue(commentText);

                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editText5.getWindowToken(), 0);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editText5.getWindowToken(), 0);
                            }
                        });

        Dialog alert1 = mAlert.create();
        // Resizing keeps the dialog's field visible above the keyboard that was just forced open.
        alert1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alert1.show();
        editText5.requestFocus();
    }


    /**
     * Listens to the user's master student list and rebuilds globals.masterList each time it
     * changes, then loads class students or resets the views.
     */
    public void loadMasterList() {

        //Load master list

        if(assignmentQuery != null && classListener != null){
            assignmentQuery.removeEventListener(classListener);
        }

        assignmentQuery = database.getReference("users/" + auth.getUid() + "/masterList")
                .orderByChild("lName");

        classListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The list is rebuilt from scratch on every change. A snapshot with no children
                // leaves it empty.
                globals.masterList = new ArrayList<StudentRecord>();

                if (snapshot.hasChildren()) {

                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {

                        String key = postSnapshot.getKey();
                        String fName = "";
                        String lName = "";
                        String id = "";

                        if (postSnapshot.hasChild("fName")) {
                            fName = postSnapshot.child("fName").getValue().toString();
                        }
                        if (postSnapshot.hasChild("lName")) {
                            lName = postSnapshot.child("lName").getValue().toString();
                        }
                        if (postSnapshot.hasChild("id")) {
                            id = postSnapshot.child("id").getValue().toString();
                        }

                        StudentRecord student = new StudentRecord(key, fName, lName, id);


                        // a non-empty preferred first name replaces the first name
                        if (postSnapshot.hasChild("pFirst")) {
                            student.preferredName = postSnapshot.child("pFirst").getValue().toString();
                            if (!student.preferredName.equals("")) {
                                student.firstName = student.preferredName;
                            } else {
                                student.firstName = fName;
                            }
                        } else {
                            student.firstName = fName;
                        }
                        if (postSnapshot.hasChild("classroomId")) {
                            student.classroomId = postSnapshot.child("classroomId").getValue().toString();
                        }
                        if (postSnapshot.hasChild("phonetic")) {
                            student.phonetic = postSnapshot.child("phonetic").getValue().toString();
                        }
                        if (postSnapshot.hasChild("pronunciation")) {
                            student.pronunciation = postSnapshot.child("pronunciation").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sPhone")) {
                            student.phone = postSnapshot.child("sPhone").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sEmail")) {
                            student.email = postSnapshot.child("sEmail").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sAddress")) {
                            student.address = postSnapshot.child("sAddress").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sDOB")) {
                            student.dateOfBirth = postSnapshot.child("sDOB").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sGender")) {
                            student.gender = postSnapshot.child("sGender").getValue().toString();
                        }
                        if (postSnapshot.hasChild("sAdvisor")) {
                            student.advisor = postSnapshot.child("sAdvisor").getValue().toString();
                        }
                        if (postSnapshot.hasChild("custom1")) {
                            student.custom1 = postSnapshot.child("custom1").getValue().toString();
                        }
                        if (postSnapshot.hasChild("custom2")) {
                            student.custom2 = postSnapshot.child("custom2").getValue().toString();
                        }
                        if (postSnapshot.hasChild("IEP")) {
                            // Boolean.valueOf gives true only for "true" in any letter case. Any
                            // other stored text reads as false.
                            student.iep = Boolean.valueOf(postSnapshot.child("IEP").getValue().toString());
                        }
                        if (postSnapshot.hasChild("ELL")) {
                            student.ell = Boolean.valueOf(postSnapshot.child("ELL").getValue().toString());
                        }
                        if (postSnapshot.hasChild("GATE")) {
                            student.gate = Boolean.valueOf(postSnapshot.child("GATE").getValue().toString());
                        }
                        if (postSnapshot.hasChild("XTRA")) {
                            student.extra = Boolean.valueOf(postSnapshot.child("XTRA").getValue().toString());
                        }
                        if (postSnapshot.hasChild("p1Name")) {
                            student.parent1Name = postSnapshot.child("p1Name").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p1Phone1")) {
                            student.parent1Phone1 = postSnapshot.child("p1Phone1").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p1Phone2")) {
                            student.parent1Phone2 = postSnapshot.child("p1Phone2").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p1Email")) {
                            student.parent1Email = postSnapshot.child("p1Email").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p1Messaging")) {
                            student.parent1Messaging = postSnapshot.child("p1Messaging").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p2Name")) {
                            student.parent2Name = postSnapshot.child("p2Name").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p2Phone1")) {
                            student.parent2Phone1 = postSnapshot.child("p2Phone1").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p2Phone2")) {
                            student.parent2Phone2 = postSnapshot.child("p2Phone2").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p2Email")) {
                            student.parent2Email = postSnapshot.child("p2Email").getValue().toString();
                        }
                        if (postSnapshot.hasChild("p2Messaging")) {
                            student.parent2Messaging = postSnapshot.child("p2Messaging").getValue().toString();
                        }

                        globals.masterList.add(student);


                    }
                }

                if (globals.masterList.size() > 0) {
                    // The query already orders by lName, but the list is sorted again by lastName
                    // using case-sensitive String order. Records with no lName get an empty last
                    // name and sort first.
                    globals.masterList.sort(new Comparator<StudentRecord>() {

                        // Orders records by last name only, so records with equal last names keep
                        // no defined first-name order.
                        public int compareRecords(StudentRecord first, StudentRecord second) {
                            return first.lastName.compareTo(second.lastName);
                        }

                        @Override
                        public int compare(StudentRecord o1, StudentRecord o2) {
                            return compareRecords(o1, o2);
                        }
                    });

                    // listenStudents runs only when there are both students and classes. Otherwise
                    // the class lists are reset to empty before the views are refreshed.
                    if (globals.classList.size() > 0) {
                        listenStudents();
                    } else {
                        globals.studentList = new ArrayList<Student2>();
                        globals.attendanceList = new ArrayList<>();
                        globals.assignmentList = new ArrayList<Assignment>();
                        checkFirstRun();
                        updateStudentViews();
                    }
                } else {
                    globals.studentList = new ArrayList<Student2>();
                    globals.attendanceList = new ArrayList<>();
                    globals.assignmentList = new ArrayList<Assignment>();
                    checkFirstRun();
                    updateStudentViews();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        assignmentQuery.addValueEventListener(classListener);
    }

    /**
     * Builds an HTML report of one assignment, given by its index in assignmentList, for every
     * student. It renders the report off screen, writes it to PDF/ under the app files directory
     * and opens it in a viewer.
     */
    public void exportReportPdf(int position) {

        Boolean hasNotes, hasComment;

        hasNotes = false;
        // A Notes column is added for every row as soon as any single student has non-empty notes.
        for (int n1 = 0; n1 < globals.studentList.size(); n1++) {
            if (!globals.studentList.get(n1).notes.equals("")) {
                hasNotes = true;
            }
        }

        hasComment = false;
        // Each comment entry is read at index 1 for its text. One non-empty comment adds the
        // Comments column, and that column then takes the right-hand rounded header corner instead
        // of Score.
        for (int n1 = 0; n1 < globals.assignmentList.get(position).comments.size(); n1++) {

            if (!globals.assignmentList.get(position).comments.get(n1).get(1).equals("")) {
                hasComment = true;
            }
        }


        // Creating the PDF Document //
        String  pdfFileName;
        // Characters that are not allowed in file names are stripped from the class and assignment
        // names. The stored "*!" sequence is turned back into a comma first.
        pdfFileName = (globals.classList.get(globals.settings.classIndex).name).replaceAll("[\\\\/?:\"*><|]", "") + "_"
                + (globals.assignmentList.get(position).name.replace("*!", ","))
                .replaceAll("[\\\\/?:\"*><|]", "") + ".pdf";
        File f = new File(getExternalFilesDir(null) + "/PDF/" + pdfFileName);

        // Any earlier export with the same class and assignment names is removed, so the viewer
        // never opens a stale report.
        if (f.exists()) {
            f.delete();
        }


        WebView wv = new WebView(TeacherAidePro.this);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<html><head>" + getReportStyle() + "</head>");

        // The watermark is added only when neither isBusy nor busy is set.
        if (!isBusy && !busy) {
            stringBuilder.append("<div class = \"watermark\">" + getString(R.string.study_proof) + "</div>");
        }


        File imageFile = new File(getExternalFilesDir(null) + "/Logo.png");
        String headerText = preferences.getString("pdfHeaderText", "");

        if (imageFile.exists()) {
            BitmapDrawable brandLogo = new BitmapDrawable(getResources(),
                    getExternalFilesDir(null) + "/Logo.png");

            Bitmap fpBm, scaledBmp;

            fpBm = brandLogo.getBitmap();

            // logo is shown 50 px high; keep its aspect ratio
            int width = fpBm.getWidth() * 50 / fpBm.getHeight();

            // The bitmap is encoded at four times the displayed size (for example 400 x 200 for a
            // 100 x 50 logo), so the PDF gets a sharper image than the on-page size alone would
            // give.
            scaledBmp = Bitmap.createScaledBitmap(fpBm, width * 4, 200, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaledBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] dr = baos.toByteArray();

            String base64Logo = BaseEncoding.base64().encode(dr);

            stringBuilder.append("<TABLE BORDER=\"0\">");
            stringBuilder.append("<TR><TD>");
            stringBuilder.append("<img src=\"data:image/png;base64," + base64Logo + "\" width=\"" + width + "\" height=\"50\"></TD>");
            stringBuilder.append("<TD><I>" + "<FONT SIZE=3>");

            // Header text keeps its lines separated by "#!" and commas as "*!". An empty header
            // still yields one empty line here because the logo branch does not test for it.
            String[] headerLines = headerText.split("#!");

            for (int i1 = 0; i1 < headerLines.length; i1++) {

                stringBuilder.append(headerLines[i1].replace("*!", ",") + "<BR>");
            }


            stringBuilder.append("</I></TD></TR>");
            stringBuilder.append("</TABLE>");
            stringBuilder.append("<BR><BR>");

        } else {

            if (!headerText.equals("")) {

                String[] lines = headerText.split("#!");

                for (int n1 = 0; n1 < lines.length; n1++) {
                    stringBuilder.append(lines[n1].replace("*!", ",") + "<BR>");
                }

                stringBuilder.append("<BR><BR>");
            }

        }

        stringBuilder.append("<body style='margin:20;'>" + (globals.classList.get(globals.settings.classIndex).name) + ": " + (globals.assignmentList.get(position).name.replace("*!", ",")) + "<BR><BR>");
        stringBuilder.append("<TABLE BORDER = \"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");


        stringBuilder.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");

        stringBuilder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B>" + "<FONT SIZE=3>" + "<FONT COLOR = \"FFFFFF\">" + "<B>&nbsp" + getString(R.string.name) + "&nbsp</B></Th>");
        stringBuilder.append("<Th BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "<FONT SIZE=3>&nbsp" + getString(R.string.nickname) + "&nbsp</B></Th>");

        if (hasNotes) {
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "<FONT SIZE=3>&nbsp" + getString(R.string.notes) + "&nbsp</B></Th>");
        }
        if (hasComment) {
            stringBuilder.append("<Th width=\"18%\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "<FONT SIZE=3>&nbsp" + getString(R.string.score) + "&nbsp</B></Th>");
            stringBuilder.append("<Th BGCOLOR=\"#0F73C6\" class=\"roundRight\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "<FONT SIZE=3>&nbsp" + getString(R.string.comments) + "&nbsp</B></Th>");
        } else {
            stringBuilder.append("<Th width=\"18%\" BGCOLOR=\"#0F73C6\" class=\"roundRight\">" + "<FONT COLOR = \"FFFFFF\">" + "<B>" + "<FONT SIZE=3>&nbsp" + getString(R.string.score) + "&nbsp</B></Th>");
        }

        stringBuilder.append("</TR>");

        for (int r1 = 0; r1 < globals.studentList.size(); r1++) {

            String scoreColor, fillAttributes;
            // Rows alternate between two grey fills, starting with the lighter one on the first
            // row.
            if (r1 % 2 == 0) {
                fillAttributes = "BGCOLOR=\"#F5F5F5\"";
            } else {
                fillAttributes = "BGCOLOR=\"#EBEBEB\"";
            }

            stringBuilder.append("<TR " + fillAttributes + "><TD " + fillAttributes + ">" + "<FONT SIZE=3>&nbsp" + globals.studentList.get(r1).firstName + "&nbsp</TD>");
            stringBuilder.append("<TD><FONT SIZE=3>&nbsp" + globals.studentList.get(r1).lastName + "&nbsp</TD>");
            if (hasNotes) {
                stringBuilder.append("<TD><FONT SIZE=3>&nbsp" + globals.studentList.get(r1).notes + "&nbsp</TD>");
            }

            if (globals.settings.useScoreColors) {
                // colour the score by the student's entry for this assignment
                final int row = r1;
                // Score entries are matched on index 0 against the student id, and the first
                // match's index 1 is the score. A student with no entry is coloured as an empty
                // score.
                List<List<String>> find = globals.assignmentList.get(position).scores
                        .stream()
                        .filter(p -> p.get(0).equals(globals.studentList.get(row).id))
                        .collect(Collectors.toList());

                String s1;
                if (find.size() > 0) {
                    s1 = find.get(0).get(1);
                } else {
                    s1 = "";
                }

                GradeCalculator gc = new GradeCalculator();

                int color = gc.getScoreColor(this, s1, (int) globals.assignmentList.get(position).points);
                // The alpha byte is masked off so the colour prints as six hex digits. For
                // example, 0xFF0F73C6 becomes "#0F73C6".
                scoreColor = String.format("#%06X", (0xFFFFFF & color));
            } else {

                //this is where we specify color
                int color = Color.rgb(0, 0, 0);

                scoreColor = String.format("#%06X", (0xFFFFFF & color));
            }


            // numeric scores are shown out of the assignment's points
            try {
                // Rows in gradeCells and cellBottomTexts are read in studentList order, and their
                // second index is the assignment position.
                Double.parseDouble(gradeCells[r1][position].getText().toString());
                stringBuilder.append("<TD align=\"center\">" + "<FONT SIZE=3 FONT COLOR = \"" + scoreColor + "\">&nbsp" + gradeCells[r1][position].getText().toString() + " / " + (int) globals.assignmentList.get(position).points + "&nbsp</TD>");
            } catch (NumberFormatException e1) {
                stringBuilder.append("<TD align=\"center\">" + "<FONT SIZE=3 FONT COLOR = \"" + scoreColor + "\">&nbsp" + gradeCells[r1][position].getText().toString() + "&nbsp</TD>");
            }

            if (hasComment) {
                String comment = cellBottomTexts[r1][position].getText().toString().trim();
                // A cell still showing the "add" placeholder has no real comment and is written as
                // a blank cell.
                if (!comment.equals(getString(R.string.add))) {
                    stringBuilder.append("<TD><FONT SIZE=3>&nbsp" + comment.replace("\n", "<BR>") + "&nbsp</TD>");
                } else {
                    stringBuilder.append("<TD><I>" + "<FONT SIZE=3>" + "&nbsp&nbsp</I></TD>");
                }

            }

            stringBuilder.append("</TR>");
        }

        stringBuilder.append("</TABLE>");
        //instating the restricted width with webview in memory only -- student table

        wv.layout(0, 0, 1000, 1400);

        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);

        wv.loadDataWithBaseURL("http://www.gradebook.example", stringBuilder.toString(), "text/html", "utf-8", null);


        wv.setPictureListener(new WebView.PictureListener() {
            boolean rendered = false;

            @Override
            public void onNewPicture(WebView webView, Picture picture) {
                // Pictures can arrive while the page is still loading or empty. Only a fully
                // loaded page with a measured height is scaled or exported.
                if (webView.getProgress() == 100 && webView.getContentHeight() > 0) {
                    // content taller than a page is scaled down once before exporting
                    if (webView.getContentHeight() > 1400 && !rendered) {
                        // Both operands are ints, so the division truncates before the double is
                        // formed. A 2000 px page gives 140000 / 2000 - 1 = 69, an initial scale of
                        // 69 percent, which brings it just under the 1400 px page height. The
                        // extra minus one keeps a rounding margin.
                        double scale = 140000 / webView.getContentHeight() - 1;
                        int s = (int) scale;
                        wv.setInitialScale(s);
                        wv.getSettings().setLoadWithOverviewMode(false);
                        wv.getSettings().setUseWideViewPort(false);
                        wv.invalidate();
                        rendered = true;

                    } else {



                        // The listener is cleared before exporting, so later pictures from the
                        // same WebView cannot start a second export of the same file.
                        wv.setPictureListener(null);

                        PdfExporter.export(TeacherAidePro.this, wv, getExternalFilesDir(null), "/PDF/" + pdfFileName, false, new PdfExporter.PdfExportCallback() {
                            @Override
                            public void onSuccess(String filePath) {

                                // The authority must equal the package name plus ".provider", as
                                // declared for the FileProvider. Otherwise getUriForFile throws.
                                Uri fileUri = FileProvider.getUriForFile(TeacherAidePro.this,
                                        getApplicationContext()
                                                .getPackageName() + ".provider"
                                        , f);

                                //check to see if docs app installed

                                checkDocsAppInstalled();

                                final Intent pdfIntent = ShareIntents.Builder.create(TeacherAidePro.this)
                                        .addStream(fileUri)
                                        .build();

                                // ACTION_VIEW with the file as data replaces whatever action the
                                // share builder set. The grant flags let the viewing app open the
                                // provider URI.
                                pdfIntent.setAction(Intent.ACTION_VIEW);

                                if (useDocsApp) {
                                    // setPackage restricts the intent to that single package.
                                    // startActivity then throws ActivityNotFoundException if it is
                                    // not installed.
                                    pdfIntent.setPackage("com.google.android.apps.docs");
                                }


                                pdfIntent.setData(fileUri);
                                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                                startActivity(pdfIntent);

                            }

                            @Override
                            public void onFailure() {

                            }

                        });

                    }
                }
            }
        });

    }

}
