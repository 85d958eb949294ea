/*
 * Shows one assignment's grade and comment for each student in a chosen subset and saves the edits
 * back. The launching intent passes display scale, assignment index and a list of indexes into
 * GlobalVar.studentList. onCreate builds the whole layout in code, one row per listed student, and
 * fills each row from the assignment's scores and comments pairs. The picker icon, the fill dialog
 * and saveGrades share the gradeFields and commentFields arrays, where slot i belongs to the i-th
 * entry of studentIndexes. Back, either kind, and the toolbar up arrow both call saveGrades before
 * finishing, so edits are written to the database and mirrored into GlobalVar.
 */
package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.model.GradeCalculator;

public class GroupGrades extends AppCompatActivity {

    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public float scale;
    public int paddingUnit;
    /**
     * Declared before the two arrays because field initializers run in textual order, so the
     * arrays are created with length 200; declared after them, maxStudents would still be 0 and
     * both arrays would be empty.
     */
    public int maxStudents = 200;
    public int assignmentIndex = 0;
    /**
     * Indexes into GlobalVar.studentList, read from the "sIntList" extra; the order here sets the
     * row order and the slot used in gradeFields and commentFields.
     */
    public ArrayList<Integer> studentIndexes;
    public GlobalVar globalVar = GlobalVar.getInstance();
    public int screenWidthDp;
    public EditText[] gradeFields = new EditText[maxStudents];
    public EditText[] commentFields = new EditText[maxStudents];

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Content is drawn behind the system bars, which is why the toolbar insets listener below
        // pushes the toolbar under the status bar.
        EdgeToEdge.enable(this);
        
        super.onCreate(savedInstanceState);

        // API 33 and up use the platform back dispatcher, older versions the AndroidX one; both
        // paths end in saveAndExit, so any back gesture saves before leaving.
        if (Build.VERSION.SDK_INT >= 33) {
            this.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    saveAndExit();
                }
            });
        } else {
            this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    saveAndExit();
                }
            });
        }

        //initialize database
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();

        // Expects the three extras that MenuListener puts on the intent: "scale",
        // "selectedAssignmentInt" and "sIntList".
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        assignmentIndex = extras.getInt("selectedAssignmentInt");
        studentIndexes = getIntent().getIntegerArrayListExtra("sIntList");


        // scale is pixels per dp, so this is 5 dp in pixels; with scale 2.0 paddingUnit is 10 px.
        paddingUnit = (int) (5 * scale);
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Converts the pixel width to dp, for example 1080 px at scale 2.75 gives 392 dp, which
        // then picks the layout width below.
        screenWidthDp = (int) (screenSize.x / scale);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(GroupGrades.this, 2131099747));

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setElevation(10);

        //Handling notches and curved displays
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());

            Log.e("TAP4", insets.top + "");
            Log.e("TAP4", windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom +"");
            // The cast holds because the toolbar gets LinearLayout.LayoutParams, a
            // MarginLayoutParams subclass, when it is added to pageLayout before insets are
            // dispatched.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });

        // create page layouts
        LinearLayout pageLayout = new LinearLayout(this);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        pageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        pageLayout.setBackgroundColor(ContextCompat.getColor(GroupGrades.this, 2131099747));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(lp);

        LinearLayout checkPageLayout = new LinearLayout(this);
        checkPageLayout.setOrientation(LinearLayout.VERTICAL);
        checkPageLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout studentListLayout = new LinearLayout(this);
        studentListLayout.setOrientation(LinearLayout.VERTICAL);
        studentListLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        studentListLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        LinearLayout studentUILayout = new LinearLayout(this);
        studentUILayout.setOrientation(LinearLayout.HORIZONTAL);
        studentUILayout.setGravity(Gravity.CENTER_HORIZONTAL);
        studentUILayout.setPadding(paddingUnit, paddingUnit, paddingUnit, 2*paddingUnit);

        int nameFieldWidth;

        // Narrow screens let the title span the width minus 80 dp, room left for the fill icon:
        // 392 dp gives 312 dp, or 858 px at scale 2.75. At 500 dp or wider the list is fixed at
        // 500 dp and the title at 400 dp.
        if(screenWidthDp < 500) {
            nameFieldWidth = (int) ((screenWidthDp - 80) * scale);
        } else {
            studentListLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (500 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
            nameFieldWidth = (int) (400 * scale);
        }

        TextView assignmentNameView = new TextView(this);
        assignmentNameView.setText(GlobalVar.assignmentList.get(assignmentIndex).title);
        assignmentNameView.setTextSize(18);
        assignmentNameView.setGravity(Gravity.CENTER_HORIZONTAL);
        assignmentNameView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        assignmentNameView.setWidth(nameFieldWidth);
        assignmentNameView.setTextColor(ContextCompat.getColor(GroupGrades.this, 2131099767));

        ImageView fillGrades = new ImageView(this);
        fillGrades.setImageResource(2131231094);
        fillGrades.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        fillGrades.setColorFilter(ContextCompat.getColor(GroupGrades.this, 2131099760), PorterDuff.Mode.MULTIPLY);

        fillGrades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFillDialog();
            }
        });

        //Add assignment name view to student ui layout
        studentUILayout.addView(assignmentNameView);
        studentUILayout.addView(fillGrades);

        studentListLayout.addView(studentUILayout);

        int inputFieldWidth = (int) (100 * scale);
        int commentFieldWidth = (int) (180 * scale);

        GradeCalculator tapStats = new GradeCalculator();

        // One block per selected student: a name line, a row with the grade field, " / maxPoints"
        // and the picker icon, then a multi-line comment field.
        for(int i=0; i<studentIndexes.size(); i++) {

            LinearLayout groupGradeLayout = new LinearLayout(this);
            groupGradeLayout.setOrientation(LinearLayout.VERTICAL);
            groupGradeLayout.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);

            //Create TextView for student name
            TextView studentName = new TextView(this);
            studentName.setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
            studentName.setText(GlobalVar.studentList.get(studentIndexes.get(i)).firstName + " " + GlobalVar.studentList.get(studentIndexes.get(i)).lastName);
            studentName.setTextSize(17);

            LinearLayout studentGradeLayout = new LinearLayout(this);
            studentGradeLayout.setOrientation(LinearLayout.HORIZONTAL);
            studentGradeLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            studentGradeLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            //collect student's grade if there is one
            int studentIndex = i;
            // scores holds [studentId, grade] pairs; only the first pair whose id matches is
            // shown, and a student with no pair starts with an empty field.
            List<List<String>> gradeList = GlobalVar.assignmentList.get(assignmentIndex).scores.stream()
                    .filter(l -> l.get(0).equals(GlobalVar.studentList.get(studentIndexes.get(studentIndex)).id))
                    .collect(Collectors.toList());
            String studentGrade = "";
            if(gradeList.size() > 0) {
                studentGrade = gradeList.get(0).get(1);
            }

            gradeFields[studentIndex] = new EditText(this);
            gradeFields[studentIndex].setTextSize(16);
            gradeFields[studentIndex].setHint(getString(2131887078));
            gradeFields[studentIndex].setWidth(inputFieldWidth);
            gradeFields[studentIndex].setText(studentGrade);
            gradeFields[studentIndex].setSingleLine(true);

            TextView totalPointsView = new TextView(this);
            totalPointsView.setTextSize(16);
            totalPointsView.setPadding(0, 0, paddingUnit * 2, 0);
            // The int cast drops any fraction of maxPoints, so 10.5 shows as " / 10".
            totalPointsView.setText(" / " + (int)GlobalVar.assignmentList.get(assignmentIndex).maxPoints);

            ImageView gradeIcon = new ImageView(this);
            gradeIcon.setImageResource(2131231087);
            gradeIcon.setTag(studentIndex);
            gradeIcon.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            gradeIcon.setColorFilter(ContextCompat.getColor(GroupGrades.this, 2131099760), PorterDuff.Mode.MULTIPLY);

            // Each icon passes its own row slot, so the chosen grade lands in that student's
            // field.
            gradeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGradePicker(gradeIcon, studentIndex);
                }
            });
            //Add fields to grade layout
            studentGradeLayout.addView(gradeFields[studentIndex]);
            studentGradeLayout.addView(totalPointsView);
            studentGradeLayout.addView(gradeIcon);

            // comments uses the same [studentId, text] pair shape as scores and is matched the
            // same way.
            List<List<String>> commentList = GlobalVar.assignmentList.get(assignmentIndex).comments.stream()
                    .filter(l -> l.get(0).equals(GlobalVar.studentList.get(studentIndexes.get(studentIndex)).id))
                    .collect(Collectors.toList());

            String studentComment = "";
            if(commentList.size() > 0) {
                studentComment = commentList.get(0).get(1);
            }

            commentFields[studentIndex] = new EditText(this);
            commentFields[studentIndex].setTextSize(16);
            commentFields[studentIndex].setHint(getString(2131886354));
            commentFields[studentIndex].setWidth(commentFieldWidth);
            commentFields[studentIndex].setText(studentComment);
            commentFields[studentIndex].setSingleLine(false);
            // The field wraps text over several lines on screen, but this watcher strips typed or
            // pasted line breaks so stored comments stay on one line.
            commentFields[studentIndex].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // strip line breaks from the comment
                    int word = editable.length();
                    while(word > 0) {
                        CharSequence ch = editable.subSequence(word-1, word);
                        if(ch.toString().equals("\n")) {
                            editable.replace(word-1, word, "");
                        }
                        // replace() fires this watcher again while the loop is running, so the
                        // text can shrink by more than one character; taking the min with the
                        // current length keeps the next index in range.
                        word = Math.min(word - 1, editable.length());
                    }
                }
            });

            studentName.setTextColor(ContextCompat.getColor(GroupGrades.this, 2131099767));
            totalPointsView.setTextColor(ContextCompat.getColor(GroupGrades.this, 2131099767));

            groupGradeLayout.addView(studentName);
            groupGradeLayout.addView(studentGradeLayout);
            groupGradeLayout.addView(commentFields[studentIndex]);

            studentListLayout.addView(groupGradeLayout);
        }
        checkPageLayout.addView(studentListLayout);

        scrollView.addView(checkPageLayout);

        pageLayout.addView(toolbar);
        pageLayout.addView(scrollView);

        setContentView(pageLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623951, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow saves and closes the same way the back callbacks do; other items fall
        // through to the superclass.
        if(item.getItemId() == android.R.id.home) {
            saveGrades();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one map of child paths under the assignment node and sends it in a single
     * updateChildren call. The same values are also written into GlobalVar.assignmentList, so
     * other screens see them without reloading.
     */
    public void saveGrades() {

        GradeCalculator tapStats = new GradeCalculator();

        //Save student new grades
        DatabaseReference gradeListRef = database.getReference("users/" + auth.getUid() + "/classInfo/"
                + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/assignmentList/" + GlobalVar.assignmentList.get(assignmentIndex).id);

        Map<String, Object> gradeUpdates = new HashMap<>();
        for(int i=0; i<studentIndexes.size(); i++) {

            // Slot i of each array matches studentIndexes.get(i), as set up in onCreate.
            String studentGrade = gradeFields[i].getText().toString();
            String studentComment = commentFields[i].getText().toString();

            //Save grade to student's data path
            String correctGrade = tapStats.toStoredValue(GroupGrades.this, studentGrade);
            // Keys containing "/" are treated by updateChildren as nested paths, so only data/<id>
            // and comments/<id> are set and other students' children under the assignment are left
            // as they are.
            gradeUpdates.put("data/" + GlobalVar.studentList.get(studentIndexes.get(i)).id, correctGrade);
            gradeUpdates.put("comments/" + GlobalVar.studentList.get(studentIndexes.get(i)).id, studentComment);

            //Save grade in user GlobalVar
            int studentIndex = i;
            List<List<String>> gradeList = GlobalVar.assignmentList.get(assignmentIndex).scores.stream()
                    .filter(l -> l.get(0).equals(GlobalVar.studentList.get((int)studentIndexes.get(studentIndex)).id))
                    .collect(Collectors.toList());

            // The filtered list holds the same inner list objects as scores, so setting index 1
            // edits the stored pair in place. A student with no pair gets a new [id, grade] entry
            // appended.
            if(gradeList.size() > 0) {
                gradeList.get(0).set(1, correctGrade);
            } else {
                List<String> studentGradeList = new ArrayList<>();
                studentGradeList.add(GlobalVar.studentList.get((int) studentIndexes.get(i)).id);
                studentGradeList.add(correctGrade);
                GlobalVar.assignmentList.get(assignmentIndex).scores.add(studentGradeList);
            }

            List<List<String>> commentList = GlobalVar.assignmentList.get(assignmentIndex).comments.stream()
                    .filter(l -> l.get(0).equals(GlobalVar.studentList.get((int)studentIndexes.get(studentIndex)).id))
                    .collect(Collectors.toList());

            // Same in-place edit or append as for grades, applied to the [id, comment] pairs.
            if(commentList.size() > 0) {
                commentList.get(0).set(1, studentComment);
            } else {
                List<String> studentCommentList = new ArrayList<>();
                studentCommentList.add(GlobalVar.studentList.get((int) studentIndexes.get(i)).id);
                studentCommentList.add(studentComment);
                GlobalVar.assignmentList.get(assignmentIndex).comments.add(studentCommentList);
            }

        }


        // Sent with no completion listener, so the caller goes on at once; saveAndExit finishes
        // the activity right after this returns.
        gradeListRef.updateChildren(gradeUpdates);

    }

    public void saveAndExit() {

        saveGrades();
        finish();
    }

    /**
     * Menu item ids 0 to n-1 are the class's custom grade labels and n to n+2 are three fixed
     * strings; with 3 custom grades the ids are 0, 1, 2, then 3, 4, 5. The click handler reads
     * only the title, so the ids do not affect which text is used.
     */
    public void showGradePicker(View v, int position) {

        int numCustomGrades = GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.size();

        PopupMenu submitPopupMenu = new PopupMenu(this, v);

        for(int i=0; i<numCustomGrades; i++) {
            submitPopupMenu.getMenu().add(0, i, 0, GlobalVar.classList.get(GlobalVar.settings.classIndex).customGrades.get(i).label);
        }

        submitPopupMenu.getMenu().add(0, numCustomGrades, 0, getString(2131886872));
        submitPopupMenu.getMenu().add(0, numCustomGrades + 1, 0, getString(2131886085));
        submitPopupMenu.getMenu().add(0, numCustomGrades + 2, 0, getString(2131886565));

        submitPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Puts the label text into the field as typed text; it is converted only when
                // saveGrades runs.
                gradeFields[position].setText(item.getTitle());

                return true;
            }
        });

        submitPopupMenu.show();
    }

    /**
     * Dialog that copies the first listed student's grade and comment into every other row; it
     * cannot be dismissed by tapping outside, only by its two buttons.
     */
    public void showFillDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(2131887093))
                .setMessage(getString(2131887094))
                .setCancelable(false)
                .setPositiveButton(getString(2131887049), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // copy the first student's grade and comment to all others
                        String fieldGrade = gradeFields[0].getText().toString();
                        String fieldComment = commentFields[0].getText().toString();

                        int studentPosition = 1;
                        // Changes only the on-screen fields; nothing is stored until saveGrades
                        // runs on exit.
                        while (studentPosition < studentIndexes.size()) {
                            gradeFields[studentPosition].setText(fieldGrade);
                            commentFields[studentPosition].setText(fieldComment);
                            studentPosition++;
                        }
                    }
                })
                .setNegativeButton(getString(2131886293), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
