package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SeatingChartNew extends BaseActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {

    public TextToSpeech tts;

    public boolean showFront;
    public int seatingPos;
    public int altSeatCount;
    public int chartTemplate;

    public SharedPreferences prefs;
    public TypedValue outValue;

    public boolean layoutChanged;

    public GlobalVar globalVar;

    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public int attendanceIndex;
    public int chartNumber2;
    public int assignmentIndex;
    public String market;
    public String deviceType;
    public float deviceScale;

    public TextView titleView;

    public int studentCount;
    public int[][] seatPositions;
    public LinearLayout[] seatLayouts;

    public RelativeLayout seatingArea;
    public NestedScrollView scrollView;
    public HorizontalScrollView horizontalScroll;

    public int seatWidth;
    public int seatHeight;
    public boolean[] seatSelected;

    public boolean useLargeIcons;
    public int[][] scaledPositions;

    public boolean hasDocsApp;
    public boolean hasUnsavedChanges;
    public int dragIndex;
    public long touchTime;
    public float touchX;
    public float touchY;

    public int spacing;
    public int contentWidth;

    public int savedLeftMargin;
    public int savedTopMargin;
    public float scaleRatio;

    public boolean hasAccess;

    /**
     * Writes only when the layout has changed and sync is on; layoutChanged is cleared only in the
     * sync branch, so with sync off it stays set. The selected chart list is rebuilt from empty,
     * with one [id, x, y] entry per active student whose seat has layout params.
     */
    public void saveChart() { //if user moves the seating location, save the seating layout into firebase database
        if(layoutChanged) {
            if(GlobalVar.settings.syncEnabled) {
                if(chartNumber2 == 1)
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1 = new ArrayList<>();
                else
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2 = new ArrayList<>();
                // Seat views are indexed like studentList, so seatLayouts[i] belongs to student i.
                for(int i = 0; i < GlobalVar.studentList.size(); i++) {
                    if(GlobalVar.studentList.get(i).status.equals("active")) {
                        DatabaseReference reference = database.getReference("users/" + auth.getUid() + "/classInfo/" + GlobalVar.classList.get(GlobalVar.settings.classIndex).id + "/seating/chart" + chartNumber2);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seatLayouts[i].getLayoutParams();
                        if (params != null) {

                            if (showFront) {
                                if (useLargeIcons) {
                                    // Firebase receives truncated whole numbers as strings, while
                                    // the local chart list below keeps the unrounded float text,
                                    // so the two can differ by a fraction.
                                    reference.child(GlobalVar.studentList.get(i).id + "/x").setValue((int)(params.leftMargin / scaleRatio) + "");
                                    reference.child(GlobalVar.studentList.get(i).id + "/y").setValue((int)(params.topMargin / scaleRatio) + "");
                                } else {
                                    // Small icons are drawn at two thirds size, so positions are
                                    // multiplied by 1.5 to store them in large-icon units, then
                                    // divided by scaleRatio, e.g. leftMargin 200 with scaleRatio 2
                                    // stores 150.
                                    reference.child(GlobalVar.studentList.get(i).id + "/x").setValue((int)((params.leftMargin * 1.5) / scaleRatio)  + "");
                                    reference.child(GlobalVar.studentList.get(i).id + "/y").setValue((int)((params.topMargin * 1.5) / scaleRatio) + "");
                                }
                            } else {
                                if(useLargeIcons) {
                                    // When the front of the room is shown at the other side, the
                                    // chart is mirrored: the stored x is measured from the far
                                    // edge to the seat's far side, e.g. width 1000, leftMargin
                                    // 200, seatWidth 100 gives 700 before scaling.
                                    reference.child(GlobalVar.studentList.get(i).id + "/x").setValue((int) ((seatingArea.getWidth() - params.leftMargin - seatWidth) / scaleRatio) + "");
                                    reference.child(GlobalVar.studentList.get(i).id + "/y").setValue((int) ((seatingArea.getHeight() - params.topMargin - seatHeight) / scaleRatio) + "");
                                } else {
                                    reference.child(GlobalVar.studentList.get(i).id + "/x").setValue((int)(((seatingArea.getWidth() - params.leftMargin - seatWidth) * 1.5) / scaleRatio) + "");
                                    reference.child(GlobalVar.studentList.get(i).id + "/y").setValue((int)(((seatingArea.getHeight() - params.topMargin - seatHeight) * 1.5) / scaleRatio) + "");
                                }
                            }

                            List<String> tempList = new ArrayList<>();
                            tempList.add(GlobalVar.studentList.get(i).id);

                            if (showFront) {
                                if(useLargeIcons) {
                                    tempList.add(params.leftMargin / scaleRatio + "");
                                    tempList.add(params.topMargin / scaleRatio + "");
                                } else {
                                    tempList.add((params.leftMargin * 1.5) / scaleRatio + "");
                                    tempList.add((params.topMargin *1.5) / scaleRatio + "");
                                }
                            } else {
                                if(useLargeIcons) {
                                    tempList.add((seatingArea.getWidth() - params.leftMargin - seatWidth) / scaleRatio + "");
                                    tempList.add((seatingArea.getHeight() - params.topMargin - seatHeight) / scaleRatio + "");
                                } else {
                                    tempList.add(((seatingArea.getWidth() - params.leftMargin - seatWidth)*1.5) / scaleRatio + "");
                                    tempList.add(((seatingArea.getHeight() - params.topMargin - seatHeight)*1.5) / scaleRatio + "");
                                }
                            }

                            if(chartNumber2 == 1)
                                GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1.add(tempList);
                            else
                                GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2.add(tempList);
                        }
                    }
                }
                layoutChanged = false;
            }
        }
    }


    public void scrollToSeats() { //scroll to show the seats

        // Run after a delay so the views have been laid out and getWidth and getHeight return real
        // sizes.
        new android.os.Handler().postDelayed(
            new Runnable() {
                public void run() {

                // minX starts at the far right edge of the chart scaled to the screen (narrower
                // for large icons) so any seat position can lower it.
                int minX = (int)(1366 * scaleRatio);
                if(useLargeIcons)
                    minX = (int)(910 * scaleRatio);

                int maxX = 0;
                for(int i = 0; i < GlobalVar.studentList.size(); i++) {
                    if(GlobalVar.studentList.get(i).status.equals("active")) {

                        int curX = seatPositions[i][0];
                        if (curX < minX)
                            minX = curX;
                        if(maxX < curX)
                            maxX = curX;
                    }
                }

                if(chartTemplate != 0) {
                    for (int i = 0; i < altSeatCount; i++) {

                        int curX = scaledPositions[i][0];
                        if (curX < minX)
                            minX = curX;
                        if(maxX < curX)
                            maxX = curX;
                    }
                }

                // xDist is the width from the leftmost seat's left edge to the rightmost seat's
                // right edge.
                int xDist = (maxX + contentWidth) - minX;

                // When all seats fit in the view, the scroll start is moved left by half the spare
                // width to center them, e.g. xDist 400 in a 1000-wide view moves minX left by 300.
                // The result is clamped so it does not go past the scrollable range or below zero.
                if(xDist < horizontalScroll.getWidth()) {
                    minX -= (horizontalScroll.getWidth() - xDist) / 2;
                    if(minX > (seatingArea.getWidth() - horizontalScroll.getWidth()))
                        minX =(seatingArea.getWidth() - horizontalScroll.getWidth()) / 2;
                    if(minX < 0)
                        minX = 0;
                } else {
                    // When the seats are wider than the view, scrolling starts 10 pixels left of
                    // the leftmost seat, clamped to the scrollable range.
                    minX -= 10;
                    if(minX < 0)
                        minX = 0;
                    if(minX > (seatingArea.getWidth() - horizontalScroll.getWidth()))
                        minX = seatingArea.getWidth() - horizontalScroll.getWidth();
                }

                // Despite its name, minY ends up holding the largest seat y, so the vertical
                // target is computed from the lowest seat in the room.
                int minY = 0;
                for(int i = 0; i < studentCount; i++) {
                    Log.e("TAP4", "" + seatPositions[i][1]);
                    int curY = seatPositions[i][1];
                    if (curY > minY)
                        minY = curY;
                }

                if(chartTemplate != 0) {
                    for (int i = 0; i < altSeatCount; i++) {

                        int curY = scaledPositions[i][1];
                        if (curY > minY) {
                            Log.e("TAP4", "" + +curY);

                            minY = curY;
                        }
                    }
                }

                // The vertical target is the lowest seat's y minus the view height, plus one seat
                // height and the spacing, so the whole bottom row fits in the view.
                scrollView.P(0, (minY - scrollView.getHeight() + seatHeight + spacing));
                horizontalScroll.smoothScrollTo(minX, 0);
                hasUnsavedChanges = false;
                                }
                            },
                250);
    }

    public void arrangeByFirstName() {
        saveSeatPositions();
        int[] sortedFirstName = new int[studentCount];
        String[] tempFirstNames = new String[studentCount];
        int tempInt;
        String tempString;

        for (int i = 0; i < studentCount; i++) {
            sortedFirstName[i] = i;
            tempFirstNames[i] = GlobalVar.studentList.get(i).firstName;
        }

        boolean boolChanged;
        // Collator compares by the default locale's rules rather than by raw character codes, so
        // case and accents sort the way the user expects.
        Collator collator = Collator.getInstance();
        // Bubble sort over parallel arrays: the names and the original indices are swapped
        // together, so sortedFirstName ends up holding studentList indices in collation order.
        // Equal names are never swapped, so their list order is kept.
        do {
            boolChanged = false;
            for (int i = 0; i < studentCount - 1; i++) {
                if (collator.compare(tempFirstNames[i], tempFirstNames[i + 1]) > 0) {
                    tempInt = sortedFirstName[i];
                    sortedFirstName[i] = sortedFirstName[i + 1];
                    sortedFirstName[i + 1] = tempInt;

                    tempString = tempFirstNames[i];
                    tempFirstNames[i] = tempFirstNames[i + 1];
                    tempFirstNames[i+1] = tempString;
                    boolChanged = true;
                }
            }
        } while (boolChanged);

        seatingArea.removeAllViews();
        //Arrange by first name
        layoutSeats();
        int adjustedIndex = 0;

        for (int i = 0; i < studentCount; i++) {
            if(GlobalVar.studentList.get(sortedFirstName[i]).status.equals("active")) {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                // adjustedIndex counts only active students, so inactive ones leave no gap in the
                // template seats. scaledPositions must hold at least as many seats as there are
                // active students.
                params.leftMargin = scaledPositions[adjustedIndex][0] - 3;
                params.topMargin = scaledPositions[adjustedIndex][1] - 3;
                seatingArea.addView(seatLayouts[sortedFirstName[i]], params);
                adjustedIndex++;
            }
        }
        
        // Positions are saved again after the views are re-added so saveChart stores the new
        // arrangement.
        saveSeatPositions();
        saveChart();
    }

    public void arrangeByLastName() {
        saveSeatPositions();
        int[] sortedLastName = new int[studentCount];
        String[] tempLastNames = new String[studentCount];
        int tempInt;
        String tempString;

        for (int i = 0; i < studentCount; i++) {
            sortedLastName[i] = i;
            tempLastNames[i] = GlobalVar.studentList.get(i).lastName;
        }

        boolean boolChanged;
        Collator collator = Collator.getInstance();
        do {
            boolChanged = false;
            for (int i = 0; i < studentCount - 1; i++) {
                if (collator.compare(tempLastNames[i], tempLastNames[i + 1]) > 0) {

                    tempInt = sortedLastName[i];
                    sortedLastName[i] = sortedLastName[i + 1];
                    sortedLastName[i + 1] = tempInt;

                    tempString = tempLastNames[i];
                    tempLastNames[i] = tempLastNames[i + 1];
                    tempLastNames[i + 1] = tempString;
                    boolChanged = true;
                }
            }
        } while (boolChanged);

        seatingArea.removeAllViews();
        //Arrange by Last name
        layoutSeats();
        int adjustedIndex = 0;

        for (int i = 0; i < studentCount; i++) {
            if(GlobalVar.studentList.get(sortedLastName[i]).status.equals("active")) {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                params.leftMargin = scaledPositions[adjustedIndex][0] - 3;
                params.topMargin = scaledPositions[adjustedIndex][1] - 3;
                seatingArea.addView(seatLayouts[sortedLastName[i]], params);
                adjustedIndex++;
            }
        }

        saveSeatPositions();
        saveChart();
    }

    public void arrangeInOrder() {
        saveSeatPositions();
        // The template is used only if it has a seat for every student; otherwise each student
        // goes back to the position stored for that student's own index.
        if (chartTemplate != 0 && altSeatCount >= studentCount) {
            seatingArea.removeAllViews();
            layoutSeats();

            int adjustedIndex = 0;
            for (int i = 0; i < studentCount; i++) {

                if(GlobalVar.studentList.get(i).status.equals("active")) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                    params.leftMargin = scaledPositions[adjustedIndex][0] - 3;
                    params.topMargin = scaledPositions[adjustedIndex][1] - 3;
                    seatingArea.addView(seatLayouts[i], params);
                    adjustedIndex++;
                }
            }

        } else {
            seatingArea.removeAllViews();
            layoutSeats();

            for (int i = 0; i < studentCount; i++) {
                if(GlobalVar.studentList.get(i).status.equals("active")) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                    params.leftMargin = seatPositions[i][0] - 3;
                    params.topMargin = seatPositions[i][1] - 3;
                    seatingArea.addView(seatLayouts[i], params);
                }
            }
        }
        
        saveSeatPositions();
        saveChart();
    }

    public void shuffleSeats() {
        saveSeatPositions();
        int activeStudents = 0;
        for(int i = 0; i < studentCount; i++) {
            if(GlobalVar.studentList.get(i).status.equals("active")) {

                activeStudents++;
            }
        }
        
        int[] studentIndex = new int[activeStudents];
        int index = 0;
        for(int i = 0; i < studentCount; i++) {
            if(GlobalVar.studentList.get(i).status.equals("active")) {

                studentIndex[index] = i;
                index++;
            }
        }
        
        Random random = new Random();
        
        // Each active slot is swapped with a random slot anywhere in the array; with no active
        // students the loop does not run.
        for(int i = 0; i < activeStudents; i++) {
            int randomIndex = random.nextInt(activeStudents);
            int temp = studentIndex[randomIndex];
            studentIndex[randomIndex] = studentIndex[i];
            studentIndex[i] = temp;
        }

        if (chartTemplate != 0 && altSeatCount >= studentCount) {
            seatingArea.removeAllViews();
            layoutSeats();
            int adjustedIndex = 0;
            
            for (int i = 0; i < studentCount; i++) {
                if(GlobalVar.studentList.get(i).status.equals("active")) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                    params.leftMargin = scaledPositions[adjustedIndex][0] - 3;
                    params.topMargin = scaledPositions[adjustedIndex][1] - 3;
                    // With a template, template seat k receives the shuffled student
                    // studentIndex[k], so the seats fill in order while the students are permuted.
                    seatingArea.addView(seatLayouts[studentIndex[adjustedIndex]], params);
                    adjustedIndex++;
                }
            }

        } else {
            seatingArea.removeAllViews();
            layoutSeats();

           int adjustedIndex = 0;
            for (int i = 0; i < studentCount; i++) {

                if(GlobalVar.studentList.get(i).status.equals("active")) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                    // In this branch the views stay with their students and the saved positions
                    // are permuted instead: student i takes the old seat of studentIndex[k].
                    params.leftMargin = seatPositions[studentIndex[adjustedIndex]][0] - 3;
                    params.topMargin = seatPositions[studentIndex[adjustedIndex]][1] - 3;
                    seatingArea.addView(seatLayouts[i], params);
                    adjustedIndex++;
                }
            }
        }


        saveSeatPositions();
        saveChart();

    }

    public void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        
        int offsetFromUTC = tz.getOffset(now.getTime()) * -1;

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(getString(R.string.title_datePicker));
        CalendarConstraints.Builder constraintBuilder = new CalendarConstraints.Builder();
        // 2592000000 ms is 30 days and 15552000000 ms is 180 days, so dates can be picked from a
        // month back to about six months ahead.
        constraintBuilder.setStart(System.currentTimeMillis() - 2592000000L); //one month prior;
        constraintBuilder.setEnd(System.currentTimeMillis() + 15552000000L); //6 months from now
        // MaterialDatePicker reads the selection as UTC, so the local offset is added back. At
        // UTC-5, getOffset is -18000000, offsetFromUTC becomes +18000000, and 20:00 local (01:00
        // UTC next day) is moved back to 20:00 UTC of the local date.
        builder.setCalendarConstraints(constraintBuilder.build()).setSelection(calendar.getTimeInMillis() - offsetFromUTC); //offset is to prevent timezone adjustment so that it selects the default date properly
        final MaterialDatePicker<Long> materialDatePicker = builder.build();

        //when user clicks on accept
        materialDatePicker.addOnPositiveButtonClickListener(new AttendanceDateListener(this, calendar));
        materialDatePicker.show(getSupportFragmentManager(), "date");
    }

    public void showSeatMenu(final int seatIndex) {
        PopupMenu studentPopup = new PopupMenu(this, seatLayouts[seatIndex]);
        
        String[] options = {getString(R.string.menu_edit), "* " + getString(R.string.menu_completionNotes) + " *"};
        
        for(int i = 0; i < options.length; i++)
            studentPopup.getMenu().add(Menu.NONE, Menu.NONE - Menu.NONE + i, Menu.NONE, options[i]);

        studentPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // Editing needs full access; otherwise the message tells a subscriber that
                    // editing students is not available here and tells anyone else to subscribe.
                    if(hasFullAccess())
                        showSeatDialog(false, seatIndex);
                    else if(globalVar.isSubscribed())
                        showMessage(getString(R.string.toast_editStudents));
                    else
                        showMessage(getString(R.string.toast_subscription));
                }
                if (item.getItemId() == 1) {
                    Intent progressReport = new Intent(SeatingChartNew.this, ProgressReport.class);
                    progressReport.putExtra("currentStudent", seatIndex);
                    progressReport.putExtra("scale", deviceScale);
                    progressReport.putExtra("deviceType", deviceType);
                    progressReport.putExtra("market", market);
                    progressReport.putExtra("isClassView", true);
                    progressReport.putExtra("mode", "Notes");
                    startActivity(progressReport);
                }
                return true;
            }
        });
        studentPopup.show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 50) {
            if (resultCode == Activity.RESULT_OK) {
                // Falls back to assignment 0 when the extra is not present.
                assignmentIndex = data.getIntExtra("visAssignmentInt", 0);
            }
        }
        
        else if (requestCode == 1200) { //this is the result from installing the TTS data; if result code 1, that means it passed, so set up TTS class
            // On Amazon devices the voice data check result is ignored and TTS is always created.
            if(Build.MANUFACTURER.equals("Amazon")) {
                tts = new TextToSpeech(SeatingChartNew.this, SeatingChartNew.this) ;
            } else if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                   tts = new TextToSpeech(SeatingChartNew.this, SeatingChartNew.this) ;
            } else { //if no data, ask if they want to install the data
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SeatingChartNew.this);
                alertDialog.setTitle(getString(R.string.alert_tts_title));
                // The dialog cannot be cancelled, so the user has to choose install or cancel;
                // cancel does nothing and TTS stays unset.
                alertDialog.setMessage(getString(R.string.alert_tts)).setCancelable(false)
                        .setPositiveButton(getString(R.string.bkup_button_ok), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                Uri devStorePage = Uri.parse("market://details?id=" + "com.google.android.tts");

                                Intent intent = new Intent(Intent.ACTION_VIEW, devStorePage);

                                SeatingChartNew.this.startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.bkup_button_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                            }
                        });
                final AlertDialog fastLocDialog = alertDialog.create();
                fastLocDialog.show();
            }
        }
    }

}
