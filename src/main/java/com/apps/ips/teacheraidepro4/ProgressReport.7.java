package com.apps.ips.teacheraidepro4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;
import compat.ColorHelper;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import app.model.ClassroomData;
import app.model.GradeCalculator;
import app.model.StudentNotes;

/**
 * Shows one student's progress report: a day-grouped list of student or parent notes, and a bar
 * summary of scores per grade band. Notes are mirrored locally in globals and parentNoteList and
 * written to Firebase under the signed-in user's class.
 */
public class ProgressReport extends BaseActivity {

    /**
     * Capacities of the preallocated view arrays; note and day-group indices must stay below
     * these.
     */
    public int maxNumScores = 200;
    public int maxNumLabels = 200;
    public int maxNumBars = 200;
    public int itemSpacing;
    public int screenWidth2;
    public int screenHeight;
    public int padding2;
    public FirebaseAuth auth;
    public FirebaseDatabase database;
    public Calendar calendar;
    public TextView dateText;
    public TextView emptyText;
    public LinearLayout legendLayout;
    public LinearLayout contentLayout;
    public LinearLayout attendanceLayout;
    public LinearLayout bottomLayout;

    public Animation animation;

    public boolean darkTheme;
    public boolean isTablet;
    public float scale;
    public int rowCount = 0;
    // counts the number of scores in each grade band
    public int[] counts = new int[10];
    // the layout for each note bar
    public LinearLayout[] barLayouts = new LinearLayout[maxNumLabels];
    // label showing the month and day at the start of each day of notes
    public TextView[] dateLabels = new TextView[maxNumLabels];
    // each bar will contain a text view that contains the note
    public TextView[] noteTexts = new TextView[maxNumLabels];
    // holds the bars of one day in one layout, after a label of the month and day
    public LinearLayout[] barLayouts2 = new LinearLayout[maxNumLabels];
    public ImageView[] iconViews = new ImageView[maxNumLabels];
    public String[] labels = new String[50];
    public int selectedIndex;
    public String currentFilter = "";
    public boolean calculating = false;
    /**
     * Range bounds in milliseconds, compared against note dates after they are converted from
     * seconds.
     */
    public long rangeStart = 0;
    public long rangeEnd = 0;

    public double[] averages = new double[50];
    public long lastTimestamp;
    public GlobalVar globals = GlobalVar.getInstance();

    public boolean colorCodes;
    public boolean docsInstalled;
    public MaterialButtonToggleGroup filterToggleGroup;
    /**
     * "All" disables the date range check in both the note list and the score summary.
     */
    public String periodFilter;

    /**
     * studentIndex points into globals.students. reportIndex points into globals.studentNotes and
     * is negative while the student has no notes entry.
     */
    public int studentIndex;
    public int reportIndex;
    public boolean includeCharts;
    /**
     * Each entry is a List of [push key, date in seconds as a string, note text]. Parent notes
     * carry no type field.
     */
    public List parentNoteList = new ArrayList<>();
    public String reportTitle;
    public boolean includeThirdSection;
    public TextView titleView;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Rebuilds contentLayout from the selected note source, filtered by periodFilter and grouped
     * under one date label per calendar day.
     */
    public void rebuildNoteList() {

        int tempDay1 = 0;
        int tempDay2 = 0;
        int tempDayYear1 = 0;
        int tempDayYear2 = 0;
        ClassroomData clr = new ClassroomData();

        contentLayout.removeAllViews();

        // A checked id of 1 shows student notes; any other id shows parent notes.
        if (filterToggleGroup.getCheckedButtonId() == 1) {

            // Every day-group layout is emptied before regrouping, because the date labels and
            // note bars are re-added on each rebuild and Android throws if a view that still has a
            // parent is added again.
            for (int i = 0; i < maxNumBars; i++) {
                barLayouts2[i].removeAllViews();
            }

            // A negative reportIndex means no StudentNotes entry exists, so contentLayout stays
            // cleared.
            if (reportIndex >= 0) {

                if (globals.studentNotes.get(reportIndex).notes.size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);

                }

                int dayCount = 0;
                int barCount2 = 0;

                // go through the list of notes that matches the id of the student
                for (int x = 0; x < globals.studentNotes.get(reportIndex).notes.size(); x++) {

                    // Dates are stored as seconds, possibly fractional, so "1.5" becomes 1500 ms
                    // for comparison with the range.
                    double mSec = Double.parseDouble(globals.studentNotes.get(reportIndex).notes.get(x).get(1)) * 1000.0;

                    if (periodFilter.equals("All") || ((mSec >= rangeStart) && (mSec <= rangeEnd))) {
                        // set up text view with the note
                        noteTexts[x].setText(globals.studentNotes.get(reportIndex).notes.get(x).get(2));
                        if (colorCodes) {
                            // "N" is negative (red) and "P" is positive (green). Any other type,
                            // including the blank type, is blue.
                            if (globals.studentNotes.get(reportIndex).notes.get(x).get(3).equals("N")) {
                                noteTexts[x].setTextColor(ColorHelper.getColor(this, R.color.ipsRed));
                            } else if (globals.studentNotes.get(reportIndex).notes.get(x).get(3).equals("P")) {
                                noteTexts[x].setTextColor(Color.rgb(100, 178, 100));
                            } else {
                                noteTexts[x].setTextColor(ColorHelper.getColor(this, R.color.iconIPSBlueColor));
                            }
                        } else {
                            noteTexts[x].setTextColor(ColorHelper.getColor(this, R.color.iconIPSBlueColor));
                        }

                        // if this is the first date that will have a note on it
                        if (dayCount == 0) {
                            // increment counter
                            dayCount++;
                            // create instance of calendar in order to determine year and day of year
                            Calendar dayCheck = Calendar.getInstance();
                            // Year and day of year come from the device's default time zone, so
                            // grouping follows local days.
                            dayCheck.setTimeInMillis((long) mSec);
                            tempDayYear1 = dayCheck.get(Calendar.YEAR);
                            tempDay1 = dayCheck.get(Calendar.DAY_OF_YEAR);
                            // create and set up text view to display the month and day of month text for this date
                            dateLabels[x].setText(clr.getMonthName(this, (long) mSec) + " " + clr.getDayOfMonthText(this, (long) mSec));
                            // start building up the bar for the first date that has a note
                            barLayouts2[barCount2].addView(dateLabels[x]);
                            barLayouts2[barCount2].addView(barLayouts[x]);
                            contentLayout.addView(barLayouts2[barCount2]);

                            // this is not the first date
                        } else {
                            // create an instance of calendar an set it to the date from this note in the list
                            Calendar dayCheck2 = Calendar.getInstance();
                            dayCheck2.setTimeInMillis((long) mSec);
                            // find out the year and day of the year for the date of the note we are adding
                            tempDayYear2 = dayCheck2.get(Calendar.YEAR);
                            tempDay2 = dayCheck2.get(Calendar.DAY_OF_YEAR);
                            // check to see if  this is the same date
                            if ((tempDayYear2 == tempDayYear1) && (tempDay2 == tempDay1)) {
                                // the dates are the same so just put the  bar for this note on the existing layout of bars
                                barLayouts2[barCount2].addView(barLayouts[x]);
                                // this is not the same day
                            } else {
                                // the date is different so we want to start a new horizontal linear layout and add the month and day label for this new date
                                TextView tempSpace = new TextView(this);
                                // this is basically just a space
                                tempSpace.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                                tempSpace.setText(" ");
                                contentLayout.addView(tempSpace);
                                dateLabels[x].setText(clr.getMonthName(this, (long) mSec) + " " + clr.getDayOfMonthText(this, (long) mSec));
                                // Incremented before use, so group 0 is the first day and each
                                // later day takes the next slot.
                                barCount2++;
                                barLayouts2[barCount2].addView(dateLabels[x]);
                                barLayouts2[barCount2].addView(barLayouts[x]);
                                contentLayout.addView(barLayouts2[barCount2]);
                                // The new day becomes the reference for the following notes.
                                tempDay1 = tempDay2;
                                tempDayYear1 = tempDayYear2;
                            }

                        }
                    }
                }
                // want to have a space under the entire list so you can see contents look like you can actually scroll a bit more
                int barWidth = (int) (50 * scale);
                TextView tempText = new TextView(this);
                tempText.setHeight(barWidth);
                contentLayout.addView(tempText);

                updateCounts();


                // This overrides the visibility set above, so a list whose notes all fall outside
                // the range is hidden.
                if (dayCount > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    attendanceLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    attendanceLayout.setVisibility(View.GONE);

                    // there are notes, but none in the selected range
                    if (globals.studentNotes.get(reportIndex).notes.size() > 0) {
                        // show the message to clarify that there are no records in this date range
                        emptyText.setText(getString(R.string.noRecordsForRange));
                    }
                }

            }
        } else {
            // we are showing the parent notes instead of the student notes
            for (int i = 0; i < maxNumBars; i++) {
                barLayouts2[i].removeAllViews();
            }

            if (parentNoteList.size() >= 0) {

                if (parentNoteList.size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);

                }

                int dayCount = 0;
                int barCount2 = 0;

                // go through the list of parent notes of the student
                for (int x = 0; x < parentNoteList.size(); x++) {

                    // Same seconds-to-milliseconds conversion as student notes, on the raw parent
                    // list.
                    double mSec = Double.parseDouble((String) ((List) parentNoteList.get(x)).get(1)) * 1000.0;

                    if (periodFilter.equals("All") || ((mSec >= rangeStart) && (mSec <= rangeEnd))) {
                        // set up text view with the note
                        noteTexts[x].setText((String) ((List) parentNoteList.get(x)).get(2));

                        // Parent notes have no type, so they are always shown in blue.
                        noteTexts[x].setTextColor(ColorHelper.getColor(this, R.color.iconIPSBlueColor));


                        // if this is the first date that will have a note on it
                        if (dayCount == 0) {
                            // increment counter
                            dayCount++;
                            // create instance of calendar in order to determine year and day of year
                            Calendar dayCheck = Calendar.getInstance();
                            dayCheck.setTimeInMillis((long) mSec);
                            tempDayYear1 = dayCheck.get(Calendar.YEAR);
                            tempDay1 = dayCheck.get(Calendar.DAY_OF_YEAR);
                            // create and set up text view to display the month and day of month text for this date
                            dateLabels[x].setText(clr.getMonthName(this, (long) mSec) + " " + clr.getDayOfMonthText(this, (long) mSec));
                            // start building up the bar for the first date that has a note
                            barLayouts2[barCount2].addView(dateLabels[x]);
                            barLayouts2[barCount2].addView(barLayouts[x]);
                            contentLayout.addView(barLayouts2[barCount2]);

                            // this is not the first date
                        } else {
                            // create an instance of calendar an set it to the date from this note in the list
                            Calendar dayCheck2 = Calendar.getInstance();
                            dayCheck2.setTimeInMillis((long) mSec);
                            // find out the year and day of the year for the date of the note we are adding
                            tempDayYear2 = dayCheck2.get(Calendar.YEAR);
                            tempDay2 = dayCheck2.get(Calendar.DAY_OF_YEAR);
                            // check to see if  this is the same date
                            if ((tempDayYear2 == tempDayYear1) && (tempDay2 == tempDay1)) {
                                // the dates are the same so just put the  bar for this note on the existing layout of bars
                                barLayouts2[barCount2].addView(barLayouts[x]);
                                // this is not the same day
                            } else {
                                // the date is different so we want to start a new horizontal linear layout and add the month and day label for this new date
                                TextView tempSpace = new TextView(this);
                                // this is basically just a space
                                tempSpace.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                                tempSpace.setText(" ");
                                contentLayout.addView(tempSpace);
                                dateLabels[x].setText(clr.getMonthName(this, (long) mSec) + " " + clr.getDayOfMonthText(this, (long) mSec));
                                barCount2++;
                                barLayouts2[barCount2].addView(dateLabels[x]);
                                barLayouts2[barCount2].addView(barLayouts[x]);
                                contentLayout.addView(barLayouts2[barCount2]);
                                tempDay1 = tempDay2;
                                tempDayYear1 = tempDayYear2;
                            }

                        }
                    }
                }
                // want to have a space under the entire list so you can see contents look like you can actually scroll a bit more
                int barWidth = (int) (50 * scale);
                TextView tempText = new TextView(this);
                tempText.setHeight(barWidth);
                contentLayout.addView(tempText);
                updateCounts();
                if (dayCount > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    attendanceLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    attendanceLayout.setVisibility(View.GONE);

                    // there are notes, but none in the selected range
                    if (parentNoteList.size() > 0) {
                        // show the message to clarify that there are no records in this date range
                        emptyText.setText(getString(R.string.noRecordsForRange));
                    }

                }

            }
        }

    }

    /**
     * Opens the add/edit note dialog. index is only read when isNew is false, and then indexes the
     * student's notes or parentNoteList.
     */
    public void showNoteDialog(boolean isNew, boolean isStudentNote, int index) {

        Dialog dialog1;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.save_score_layout, null);
        layout.setPadding(padding2 * 2, padding2, padding2 * 2, padding2);
        dateText = layout.findViewById(R.id.saveScoreDate);
        // A new note defaults to the current time; an edited note reloads its stored date below.
        calendar = Calendar.getInstance();
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        MaterialButtonToggleGroup theToggleGroup = layout.findViewById(R.id.signStar);
        theToggleGroup.setSelectionRequired(true);
        // Selection is required and starts on the star button, so a new student note is "P" unless
        // changed.
        theToggleGroup.check(R.id.starButton);
        MaterialButton termsButton = layout.findViewById(R.id.termsButton1);
        MaterialButton categoryButton = layout.findViewById(R.id.categoryButton1);

        // only allow the positive/negative/star drop down button to show if the item is a new daily note to a student.
        if ((!isNew) || (!isStudentNote)) {
            theToggleGroup.setVisibility(View.GONE);
            termsButton.setVisibility(View.GONE);
            categoryButton.setVisibility(View.GONE);
        }


        if (!isNew) {
            if (isStudentNote) {
                calendar.setTimeInMillis((long) ((Double.parseDouble(globals.studentNotes.get(reportIndex).notes.get(index).get(1)) * 1000.0)));
            } else {
                calendar.setTimeInMillis((long) (Double.parseDouble((String) ((List) parentNoteList.get(index)).get(1)) * 1000.0));
            }
        }

        DateFormat df = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        String dateForButton = df.format(new Date(calendar.getTimeInMillis()));
        dateText.setText(dateForButton);
        EditText noteET = layout.findViewById(R.id.explainEditText);
        noteET.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        if (!isNew) {
            if (isStudentNote) {
                noteET.setText(globals.studentNotes.get(reportIndex).notes.get(index).get(2));
            } else {
                noteET.setText((String) ((List) parentNoteList.get(index)).get(2));
            }
        }
        noteET.setMaxLines(4);
        noteET.setSingleLine(false);
        noteET.requestFocus();

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking preset terms forces the positive type.
                theToggleGroup.check(R.id.starButton);
                showTermMenu(termsButton, noteET);
            }
        });

        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a category forces the negative type.
                theToggleGroup.check(R.id.signNegative);
                showCategoryMenu(categoryButton, noteET);
            }
        });

        builder.setView(layout);

        // The dialog can be closed only through its buttons, so one of the two keyboard-hiding
        // handlers always runs.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String typ = "";
                if (termsButton.getVisibility() == View.VISIBLE) {
                    // the type can only be selected when creating a daily note to a student
                    String type;
                    if (theToggleGroup.getCheckedButtonId() == R.id.starButton) {
                        type = "P";
                    } else if (theToggleGroup.getCheckedButtonId() == R.id.signNegative) {
                        type = "N";
                    } else {
                        type = "";
                    }
                    typ = type;
                } else {
                    // the type options were not present so leave the type blank
                    typ = "";
                }
                if (isNew) {
                    if (isStudentNote) {
                        // it is creating a new student note
                        DatabaseReference mDatabaseReference = database.getReference("users/" + auth.getUid() + "/classInfo/"
                                + globals.classes.get(globals.settings.classIndex).classId + "/studentNotes/"
                                + globals.students.get(studentIndex).studentId);
                        // push() generates a unique child key on the client, so the same key is
                        // used for the database node and the local entry.
                        String oID = mDatabaseReference.push().getKey();
                        // The date is stored as seconds with a fraction, e.g. 1234 ms becomes
                        // "1.234". Each field is a separate write.
                        mDatabaseReference.child(oID + "/date").setValue("" + (calendar.getTimeInMillis() / 1000.0));
                        mDatabaseReference.child(oID + "/note").setValue(noteET.getText().toString());
                        mDatabaseReference.child(oID + "/type").setValue(typ);
                        // Local entry layout [key, date, note, type] matches the indices read by
                        // rebuildNoteList.
                        List te8 = new ArrayList();
                        te8.add(oID);
                        te8.add("" + (calendar.getTimeInMillis() / 1000.0));
                        te8.add(noteET.getText().toString());
                        te8.add(typ);
                        if (reportIndex >= 0) {
                            globals.studentNotes.get(reportIndex).notes.add(te8);
                            // Keeps the list sorted by its date field after the add, which
                            // rebuildNoteList relies on to group notes by day.
                            globals.studentNotes.get(reportIndex).notes.sort(Comparator.comparing(x -> x.get(1)));
                        } else {
                            // this student does not have any notes so need to add a new studentNotes object for the student and then add the note
                            String sId = "";
                            sId = globals.students.get(studentIndex).studentId;
                            StudentNotes n = new StudentNotes(sId);
                            n.notes.add(te8);
                            globals.studentNotes.add(n);
                            // Points reportIndex at the new entry so the rebuild below shows the
                            // note.
                            reportIndex = globals.studentNotes.size() - 1;

                        }

                    } else {
                        // it is creating a new parent note
                        DatabaseReference mDatabaseReference = database.getReference("users/" + auth.getUid() + "/classInfo/"
                                + globals.classes.get(globals.settings.classIndex).classId + "/parentNotes/"
                                + globals.students.get(studentIndex).studentId);
                        String oID = mDatabaseReference.push().getKey();
                        mDatabaseReference.child(oID + "/date").setValue("" + (calendar.getTimeInMillis() / 1000.0));
                        mDatabaseReference.child(oID + "/note").setValue(noteET.getText().toString());
                        ArrayList newList = new ArrayList();
                        newList.add(oID);
                        newList.add("" + (calendar.getTimeInMillis() / 1000.0));
                        newList.add(noteET.getText().toString());
                        parentNoteList.add(newList);
                        // Keeps parent notes in order of their date string for day grouping.
                        parentNoteList.sort(Comparator.comparing(x -> (String) ((List) x).get(1)));
                    }

                } else {
                    if (isStudentNote) {
                        // editing an existing note for a student of the class
                        DatabaseReference stuRef = database.getReference("users/" + auth.getUid() + "/classInfo/"
                                + globals.classes.get(globals.settings.classIndex).classId + "/studentNotes/"
                                + globals.studentNotes.get(reportIndex).studentId + "/"
                                + globals.studentNotes.get(reportIndex).notes.get(index).get(0));
                        stuRef.child("note").setValue(noteET.getText().toString());
                        stuRef.child("date").setValue("" + (calendar.getTimeInMillis() / 1000.0));
                        // An edit updates only the date and text; the stored type is left
                        // unchanged.
                        globals.studentNotes.get(reportIndex).notes.get(index).set(1, "" + (calendar.getTimeInMillis() / 1000.0));
                        globals.studentNotes.get(reportIndex).notes.get(index).set(2, noteET.getText().toString());


                    } else {
                        // editing an existing parent note for a student of the class
                        DatabaseReference stuRef = database.getReference("users/" + auth.getUid() + "/classInfo/"
                                + globals.classes.get(globals.settings.classIndex).classId + "/parentNotes/"
                                + globals.students.get(studentIndex).studentId + "/"
                                + (String) ((List) parentNoteList.get(index)).get(0));
                        stuRef.child("note").setValue(noteET.getText().toString());
                        stuRef.child("date").setValue("" + (calendar.getTimeInMillis() / 1000.0));
                        ((List) parentNoteList.get(index)).set(1, "" + (calendar.getTimeInMillis() / 1000.0));
                        ((List) parentNoteList.get(index)).set(2, noteET.getText().toString());
                        parentNoteList.sort(Comparator.comparing(x -> (String) ((List) x).get(1)));
                    }


                }
                // The views are rebuilt from the local lists just updated, without reading back
                // from Firebase.
                rebuildNoteList();
                showSectionSummary();
                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(noteET.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(noteET.getWindowToken(), 0);
            }
        });

        dialog1 = builder.create();
        // Resizes the dialog so the multi-line note field stays visible above the soft keyboard.
        dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog1.show();
    }

    /**
     * Counts the selected student's scores in each grade band within the date range, then redraws
     * the legend bars.
     */
    public void updateScoreSummary() {

        int bandCount = 0;
        for (int i = 0; i < 5; i++) {
            counts[i] = 0;
        }
        for (int g = 0; g < globals.assignments.size(); g++) {
            // only count scores in the selected date range
            if (periodFilter.equals("All") || (globals.assignments.get(g).date >= rangeStart) && (globals.assignments.get(g).date <= rangeEnd)) {

                GradeCalculator calc;
                calc = new GradeCalculator();
                // Only the first score entry whose first field matches the student's id is used;
                // its second field is the score text.
                List sList = globals.assignments.get(g).scores.stream().filter(xx -> xx.get(0).equals(globals.students.get(studentIndex).studentId)).collect(Collectors.toList());
                String scoreString = "";
                if (sList.size() > 0) {
                    scoreString = (String) ((List) sList.get(0)).get(1);
                }
                // A blank score or EXEMPT is left out of every band.
                if ((!scoreString.equals("")) && (!scoreString.equals("EXEMPT"))) {
                    if ((scoreString.equals("MISSING")) || (scoreString.equals("ABSENT"))) {
                        // missing and absent scores are counted in the last band
                        counts[GlobalVar.gradeBands.size()]++;
                    } else {
                        // this value has a score so you can count how many are in each band.
                        double percentage = calc.getScorePercent(scoreString, (int) globals.assignments.get(g).points);
                        bandCount = calc.findBandIndex(percentage);
                        counts[bandCount]++;
                    }
                }


            }
        }

        int barHeight2 = (int) (45 * scale);
        // we need to remove all the views in the layout because we are going to add a new row of bars of scores for each band
        legendLayout.removeAllViews();
        // this is to create the bars in order to make the bar graph of scores
        TextView[] colorBars = new TextView[5];
        // gradeBands may hold at most four entries, since colorBars has five slots and only
        // counts[0..4] are reset. Bars are added from the missing/absent band down to band 0, so
        // the highest band appears last.
        for (int x = GlobalVar.gradeBands.size(); x >= 0; x--) {
            colorBars[x] = new TextView(this);
            colorBars[x].setPadding(padding2, 0, padding2, 0);
            colorBars[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            colorBars[x].setGravity(Gravity.CENTER);
            colorBars[x].setHeight(barHeight2);
            colorBars[x].setBackgroundResource(R.drawable.roundedbutton);
            colorBars[x].setTextColor(Color.WHITE);
            // set the background color for the bar based on the stored grade settings
            if (x < GlobalVar.gradeBands.size()) {
                // Band colors are stored as hex without '#'. Color.parseColor throws on a
                // malformed value. MULTIPLY tints the rounded background.
                colorBars[x].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.gradeBands.get(x).color), PorterDuff.Mode.MULTIPLY);
            } else {
                colorBars[x].getBackground().setColorFilter(ColorHelper.getColor(this, R.color.ipsGrey), PorterDuff.Mode.MULTIPLY);
            }
            // set the text showing the range and the number of scores in that band
            if (x == 0) {
                // With band percents 90, 80, 70 the labels read ">=90%", "90-80%", "80-70%" and
                // "<70%". The last bar also holds the MISSING and ABSENT counts.
                colorBars[x].setText("  >=" + GlobalVar.gradeBands.get(0).percent.intValue() + "%  \n" + counts[x]);
            } else if (x == GlobalVar.gradeBands.size()) {
                colorBars[x].setText("   <" + GlobalVar.gradeBands.get(GlobalVar.gradeBands.size() - 1).percent.intValue() + "%   \n" + counts[x]);
            } else {
                colorBars[x].setText("  " + GlobalVar.gradeBands.get(x - 1).percent.intValue() + "-" + GlobalVar.gradeBands.get(x).percent.intValue() + "%  \n" + counts[x]);
            }
            // add the text view to the linear layout
            legendLayout.addView(colorBars[x]);
        }
    }
}
