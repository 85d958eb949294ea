package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import base.BaseActivity;
import compat.ColorHelper;
import java.io.File;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;
import app.model.AttendanceCode;
import app.model.ClassroomData;

/**
 * Student progress screen with three report types: attendance (bar chart, calendar grid, notes
 * list), assignment score summaries, and report cards. The view arrays are created once at fixed
 * sizes and refilled on each refresh.
 */
public class ProgressReport extends BaseActivity {

    public float scale;
    public int screenWidth,padding2;

    public String deviceType,market,reportType,reportTitle;
    public long startDate,endDate;

    public boolean colorCodes,showAttendancePercent,darkTheme,loaded;
    public String attendancePercentSymbol,periodFilter;

    public SharedPreferences.Editor spe;

    public TextView titleView,negativeCountView,infoText,emptyText;
    public LinearLayout contentLayout,attendanceLayout;

    public Calendar calendar2;
    public int reportIndex,studentIndex;
    public boolean hasData,needsRefresh;

    public int maxCategories=200,maxRows = 200,maxColumns = 200;

    public int rowCount = 0;
    public TextView[] gradeTexts = new TextView[maxCategories];
    public TextView[] dateTexts = new TextView[maxCategories];

    public LinearLayout[] rowLayouts = new LinearLayout[maxRows];
    public RelativeLayout[] cellLayouts = new RelativeLayout[100];

    public TextView[] noteTexts = new TextView[maxCategories];

    public LinearLayout[] barLayouts2 = new LinearLayout[maxCategories];
    public LinearLayout[] columnLayouts = new LinearLayout[maxCategories];

    public ImageView[] iconViews = new ImageView[maxCategories];

    public String[] remarks = new String[maxCategories];
    public String[] courseNames = new String[maxCategories];

    public String html;
    public String[] labels = new String[50];

    public boolean calculating = false;

    public long rangeStart = 0L,rangeEnd = 0L;

    public int columnCount2;

    public FloatingActionButton addFab,fabPdf,exportFab;

    public boolean docsInstalled;

    public LinearLayout chartRow,legendLayout;

    public MaterialButtonToggleGroup assignmentSortToggle,filterToggleGroup;
    public LinearLayout headerLayout2;
    public LinearLayout sectionCard;
    public LinearLayout actionSection;

    /**
     * Lays out the attendance days in the selected period as a month calendar, one RelativeLayout
     * row per week, placing each day's row view in its weekday column. Does nothing when no day
     * falls in the period.
     */
    public void buildCalendarGrid() {

        ClassroomData db = new ClassroomData();

        int index,index2,index3;

        int colCount2 = 0;

        Calendar cal1 = new GregorianCalendar();

        contentLayout.removeAllViews();
        actionSection.removeAllViews();

        // Row views are reused across refreshes, so they must be detached from the old week rows
        // first. Adding a view that still has a parent throws.
        for(index=0;index<100;++index) {

            cellLayouts[index].removeAllViews();

        }

        for(index=0;index<GlobalVar.attendanceDays.size();++index) {

            // The period filter is inclusive at both ends. "All" ignores rangeStart and rangeEnd.
            if(periodFilter.equals("All")||(GlobalVar.attendanceDays.get(index).date>=rangeStart&&GlobalVar.attendanceDays.get(index).date<=rangeEnd)) colCount2+=1;

        }

        if(colCount2>0) {

            if(screenWidth>650) {

                // Emptying the previous row detaches attendanceLayout and actionSection so they
                // can be added to the new row below.
                if(chartRow!=null) {

                    chartRow.removeAllViews();

                }

                TextView tv = new TextView(this);
                tv.setText("  ");

                chartRow = new LinearLayout(this);
                chartRow.setOrientation(LinearLayout.HORIZONTAL);
                chartRow.addView(attendanceLayout);
                chartRow.addView(tv);
                contentLayout.addView(chartRow);

            } else {

                contentLayout.addView(attendanceLayout);

                TextView tv = new TextView(this);
                tv.setText("  ");
                contentLayout.addView(tv);

                contentLayout.setVisibility(View.VISIBLE);

            }

            int cellHeight = (int)(20*scale);
            int cellWidth = (int)(35*scale);
            int textSize2 = 14;

            if(screenWidth>450) {

                // The compound assignment truncates back to int, e.g. scale 2 gives 40 by 70,
                // which becomes 52 by 91.
                cellHeight*=1.3;
                cellWidth*=1.3;
                textSize2 = 15;

            }

            // Seven columns of cellWidth, one per weekday, Sunday first.
            actionSection.setLayoutParams(new LinearLayout.LayoutParams(cellWidth*7, LinearLayout.LayoutParams.WRAP_CONTENT));

            DateFormatSymbols dfs = DateFormatSymbols.getInstance();
            String[] dayNames = dfs.getShortWeekdays();

            // weekend columns only get a header when a day in the range falls on them
            int hasSunday = 0,hasSaturday = 0;

            for(index2=0;index2<GlobalVar.attendanceDays.size();++index2) {

                if(periodFilter.equals("All")||(GlobalVar.attendanceDays.get(index2).date>=rangeStart&&GlobalVar.attendanceDays.get(index2).date<=rangeEnd)) {

                    cal1.setTimeInMillis(GlobalVar.attendanceDays.get(index2).date.longValue());
                    // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday.
                    if(cal1.get(Calendar.DAY_OF_WEEK)==1) hasSunday = 1;
                    if(cal1.get(Calendar.DAY_OF_WEEK)==7) hasSaturday = 1;

                }

            }

            int counter = 0;
            int day,week,month;
            int file_dom = 0,file_month = -1;

            int day1;

            for(index3=0;index3<GlobalVar.attendanceDays.size();++index3) {

                if(periodFilter.equals("All")||(GlobalVar.attendanceDays.get(index3).date>=rangeStart&&GlobalVar.attendanceDays.get(index3).date<=rangeEnd)) {

                    cal1.setTimeInMillis(GlobalVar.attendanceDays.get(index3).date.longValue());

                    week = cal1.get(Calendar.WEEK_OF_YEAR);
                    // Gives a 0-based column, 0 for Sunday and 6 for Saturday. It becomes the
                    // cell's left margin below.
                    day = cal1.get(Calendar.DAY_OF_WEEK)-1;

                    month = db.monthIndex(this,GlobalVar.attendanceDays.get(index3).date.longValue());

                    // A new month starts a separator (except before the first month), a month
                    // title, a weekday header and a week row.
                    if(index3==0||month!=file_month) {

                        if(file_month!=-1) {

                            LinearLayout layout1 = new LinearLayout(this);
                            layout1.setOrientation(LinearLayout.HORIZONTAL);
                            layout1.setBackgroundColor(Color.rgb(180,180,180));
                            layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

                            LinearLayout layout2 = new LinearLayout(this);
                            layout2.setOrientation(LinearLayout.VERTICAL);
                            layout2.setPadding(padding2,padding2*4,padding2,0);
                            layout2.addView(layout1);

                            actionSection.addView(layout2);

                        }

                        TextView tv = new TextView(this);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize2+5);
                        tv.setTextColor(ColorHelper.getColor(this,R.color.listitem));
                        tv.setPadding(0,padding2*3,0,padding2);
                        tv.setText(db.monthName(this,GlobalVar.attendanceDays.get(index3).date.longValue()));
                        actionSection.addView(tv);

                        LinearLayout layout2 = new LinearLayout(this);
                        layout2.setGravity(Gravity.CENTER_HORIZONTAL);

                        TextView[] labels = new TextView[7];
                        for(day1=0;day1<7;++day1) {

                            labels[day1] = new TextView(this);
                            labels[day1].setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize2);
                            labels[day1].setTextColor(ColorHelper.getColor(this,R.color.listitem));
                            labels[day1].setGravity(Gravity.CENTER);
                            labels[day1].setWidth(cellWidth);
                            labels[day1].setHeight(cellHeight);

                            // A blank header keeps all seven columns aligned while hiding weekend
                            // labels no day uses.
                            if(day1==0&&hasSunday==0) {
                                labels[day1].setText("");
                            } else if(day1==6&&hasSaturday==0) {
                                labels[day1].setText("");
                            } else {
                                // getShortWeekdays is indexed by DAY_OF_WEEK, 1 to 7, so column
                                // day1 reads entry day1+1.
                                labels[day1].setText(dayNames[day1+1]);
                            }
                            layout2.addView(labels[day1]);
                        }

                        actionSection.addView(layout2);

                        // The first month uses cellLayouts[0]. Later months move to the next slot.
                        if(index3!=0) ++counter;
                        actionSection.addView(cellLayouts[counter]);

                        file_month = month;
                        // Setting the week here keeps the check below from adding a second row for
                        // the same week.
                        file_dom = week;

                    }

                    // A change in WEEK_OF_YEAR starts a new row. Days of one week share a row and
                    // are offset only horizontally.
                    if(week!=file_dom) {
                        ++counter;
                        cellLayouts[counter] = new RelativeLayout(this);
                        actionSection.addView(cellLayouts[counter]);
                        file_dom = week;
                    }

                    dateTexts[index3].setText(" "+db.dayOfMonth(this,GlobalVar.attendanceDays.get(index3).date.longValue()));

                    // The student's entry is the first whose element 0 equals the student id.
                    // Element 1 is the attendance code, and it stays empty when there is no entry.
                    List<List<String>> list = GlobalVar.attendanceDays.get(index3).attendance.stream().filter(x_ -> x_.get(0).equals(GlobalVar.students.get(studentIndex).id)).collect(Collectors.toList());

                    String scoreName = "";

                    if(list.size()>0) scoreName = list.get(0).get(1);
                    if(scoreName.equals("")) {
                        gradeTexts[index3].setText("");
                    } else {

                        gradeTexts[index3].setText(scoreName);

                        if(colorCodes) {

                            String scoreNameCopy = scoreName;

                            List<AttendanceCode> gradeList = GlobalVar.attendanceCodes.stream().filter(c -> c.code.equals(scoreNameCopy)).collect(Collectors.toList());
                            // Only codes listed in attendanceCodes get their colour. The stored
                            // colour is hex without '#'.
                            if(gradeList.size()>0) gradeTexts[index3].setTextColor(Color.parseColor("#"+gradeList.get(0).color));

                        } else {

                            gradeTexts[index3].setTextColor(ColorHelper.getColor(this,R.color.listitem));
                        }
                    }

                    // Each cell spans two text heights and is inset by 4 px so neighbouring cells
                    // don't touch.
                    RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(cellWidth-4,cellHeight*2-4);
                    params8.leftMargin = day*cellWidth;
                    params8.topMargin = 4;

                    cellLayouts[counter].addView(rowLayouts[index3],params8);
                }

            }

            // Wide screens show the calendar beside the chart in chartRow. Narrow screens stack it
            // below.
            if(screenWidth>650) {

                chartRow.addView(actionSection);

            } else {
                contentLayout.addView(actionSection);
            }

        }

    }

    public void showUpgradeDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(message)
                .setCancelable(true)

                .setPositiveButton(getString(R.string.settings_subscribe), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Scale, device type and market are passed on for the subscription screen.
                        Intent i = new Intent(ProgressReport.this, SettingsSubscription.class);
                        i.putExtra("scale",scale);
                        i.putExtra("deviceType",deviceType);
                        i.putExtra("market",market);
                        startActivity(i);
                    }
                })

                .setNegativeButton(getString(R.string.screenmain_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * Lists the days in the period that carry a note for the student, as date and note text. Days
     * without a note are skipped, so only the first scores_size slots of the arrays are filled.
     */
    public void buildAssignmentList() {

        List<List<String>> scoreList;
        ClassroomData db = new ClassroomData();

        TextView smallText;
        String score_name;
        int scores_size,widthLayout2;

        LinearLayout widgetLayout = new LinearLayout(this);
        widgetLayout.setOrientation(LinearLayout.VERTICAL);
        widgetLayout.setPadding(padding2,padding2*3,padding2,padding2);

        LinearLayout[] actionSection = new LinearLayout[GlobalVar.attendanceDays.size()];
        TextView[] buttonTxt = new TextView[GlobalVar.attendanceDays.size()];
        TextView[] resultTxt = new TextView[GlobalVar.attendanceDays.size()];

        scores_size = 0;
        for(int index=0;index<GlobalVar.attendanceDays.size();++index) {

            if(periodFilter.equals("All")||(GlobalVar.attendanceDays.get(index).date>=rangeStart&&GlobalVar.attendanceDays.get(index).date<=rangeEnd)) {

                scoreList = GlobalVar.attendanceDays.get(index).notes.stream().filter(x_ -> x_.get(0).equals(GlobalVar.students.get(studentIndex).id)).collect(Collectors.toList());

                score_name = "";

                if(scoreList.size()>0) score_name = scoreList.get(0).get(1);

                if(score_name.equals("")) continue;

                actionSection[scores_size] = new LinearLayout(this);

                buttonTxt[scores_size] = new TextView(this);
                buttonTxt[scores_size].setWidth((int)(70*scale));
                buttonTxt[scores_size].setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                buttonTxt[scores_size].setPadding(padding2,padding2,padding2*2,padding2);
                buttonTxt[scores_size].setText(db.monthName(this,GlobalVar.attendanceDays.get(index).date.longValue())+" "+db.dayOfMonth(this,GlobalVar.attendanceDays.get(index).date.longValue()));

                resultTxt[scores_size] = new TextView(this);
                resultTxt[scores_size].setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                resultTxt[scores_size].setPadding(padding2*2,padding2,padding2,padding2);
                resultTxt[scores_size].setText(score_name);

                buttonTxt[scores_size].setTextColor(ColorHelper.getColor(this,R.color.secondary_text));
                resultTxt[scores_size].setTextColor(ColorHelper.getColor(this,R.color.listitem));
                actionSection[scores_size].addView(buttonTxt[scores_size]);
                actionSection[scores_size].addView(resultTxt[scores_size]);

                widgetLayout.addView(actionSection[scores_size]);

                scores_size+=1;

            }

        }

        if(scores_size>0) {

            // Wide screens append the list inside attendanceLayout next to the chart. Narrow
            // screens add it as a separate 340 dp card after the calendar.
            if(screenWidth>=650) {

                attendanceLayout.addView(widgetLayout);

            } else {

                widthLayout2 = (int)(340*scale);

                widgetLayout.setLayoutParams(new LinearLayout.LayoutParams(widthLayout2, LinearLayout.LayoutParams.WRAP_CONTENT));

                widgetLayout.setBackgroundResource(R.drawable.card);
                widgetLayout.getBackground().setColorFilter(ColorHelper.getColor(this,R.color.card_accent),PorterDuff.Mode.MULTIPLY);
                widgetLayout.setElevation(5);

                smallText = new TextView(this);
                smallText.setText(" ");
                contentLayout.addView(smallText);
                contentLayout.addView(widgetLayout);

            }
        }

    }

    /**
     * Rebuilds the screen for the current report type. For attendance, the order matters. The bar
     * chart refills attendanceLayout, the calendar then clears contentLayout and re-adds
     * attendanceLayout, and the notes list comes last so it lands after both.
     */
    public void refreshReport2() {

        if(reportType.equals("Attendance")) {

            if(calculating) resetLayout();

            addFab.hide();

            getSupportActionBar().setTitle(getString(R.string.progress_attendance_longer));

            buildBarChart();
            showCategoryCounts();
            buildCalendarGrid();
            buildAssignmentList();

        } else if(reportType.equals("Assignments")) {

            if(calculating) resetLayout();

            addFab.hide();

            getSupportActionBar().setTitle(getString(R.string.progress_scores_summary));

            updateScoreSummary();
            refreshChart();

            // With no sort button checked, one is checked by view id from the saved sort order.
            // refreshReport is called directly only when a button is already checked.
            if(assignmentSortToggle.getCheckedButtonId()==-1) {

                if(GlobalVar.settings.sortOrder.equals("date")) {

                    assignmentSortToggle.check(1);

                } else assignmentSortToggle.check(2);

            } else refreshReport();

        } else {

            addFab.show();
            emptyText.setText("");

            getSupportActionBar().setTitle(getString(R.string.progress_report_cards_banner));

            // Button id 1 shows the section summary and notes. Any other checked id loads parent
            // notes.
            if(filterToggleGroup.getCheckedButtonId()==-1) {
                filterToggleGroup.check(1);
            } else {
                if(filterToggleGroup.getCheckedButtonId()==1) {

                    showSectionSummary();
                    rebuildNoteList();

                } else {

                    loadParentNotes();

                }
            }

        }

    }

    /**
     * Draws one bar per day in the period, coloured by the student's attendance code, and
     * optionally shows the share of days marked with attendancePercentSymbol.
     */
    public void buildBarChart() {

        int csWidth = (int)(30*scale);
        int csHeight = (int)(120*scale);

        attendanceLayout.removeAllViews();

        int scores_size = 0;
        for(int index=0;index<GlobalVar.attendanceDays.size();++index) {

            if(periodFilter.equals("All")||(GlobalVar.attendanceDays.get(index).date.longValue()>=rangeStart&&GlobalVar.attendanceDays.get(index).date.longValue()<=rangeEnd)) scores_size+=1;
        }

        if(scores_size>0) {

            attendanceLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);

            int widthLayout2 = (int)(5*scale);

            int tempWidth = (int)(280*scale);
            // Bar width is the 280 dp total minus both side gaps of every bar, split over the
            // days. At scale 1 with 10 days, (280-5*11*2)/10 = 17.
            int tempWidth2 = (tempWidth-widthLayout2*(scores_size+1)*2)/scores_size;

            // Many days make bars too thin, so gaps shrink to 2 dp. At scale 1 with 30 days, 5 dp
            // gaps give -1, and 2 dp gaps give (280-124)/30 = 5.
            if(tempWidth2<(int)(5*scale)) {

                widthLayout2 = (int)(2*scale);
                tempWidth2 = (tempWidth-widthLayout2*(scores_size+1)*2)/scores_size;

            }

            // Few days are capped at 30 dp per bar.
            if(tempWidth2>csWidth) tempWidth2 = csWidth;

            LinearLayout widgetLayout = new LinearLayout(this);
            widgetLayout.setOrientation(LinearLayout.HORIZONTAL);
            widgetLayout.setGravity(Gravity.BOTTOM|Gravity.START);
            widgetLayout.setPadding(0,padding2,0,padding2);
            widgetLayout.setLayoutParams(new LinearLayout.LayoutParams(tempWidth,csHeight+padding2*3));

            LinearLayout[] actionSection = new LinearLayout[scores_size];
            TextView[] buttonTxt = new TextView[scores_size];

            // Reused as the slot index. The second pass uses the same filter, so it ends at the
            // same count.
            scores_size = 0;

            int attPresent = 0;

            for(int index=0;index<GlobalVar.attendanceDays.size();++index) {

                if(periodFilter.equals("All")||(GlobalVar.attendanceDays.get(index).date.longValue()>=rangeStart&&GlobalVar.attendanceDays.get(index).date.longValue()<=rangeEnd)) {

                    actionSection[scores_size] = new LinearLayout(this);
                    actionSection[scores_size].setPadding(widthLayout2,0,widthLayout2,padding2);
                    actionSection[scores_size].setClipToPadding(false);

                    buttonTxt[scores_size] = new TextView(this);
                    buttonTxt[scores_size].setHeight(csHeight);
                    buttonTxt[scores_size].setWidth(tempWidth2);
                    buttonTxt[scores_size].setText(" ");
                    buttonTxt[scores_size].setElevation(5);

                    List<List<String>> list = GlobalVar.attendanceDays.get(index).attendance.stream().filter(x_ -> x_.get(0).equals(GlobalVar.students.get(studentIndex).id)).collect(Collectors.toList());

                    String scoreName = "";

                    if(list.size()>0) scoreName = list.get(0).get(1);

                    String scoreNameCopy = scoreName;

                    List<AttendanceCode> scoreList = GlobalVar.attendanceCodes.stream().filter(c -> c.code.equals(scoreNameCopy)).collect(Collectors.toList());
                    if(scoreList.size()>0) buttonTxt[scores_size].setBackgroundColor(Color.parseColor("#"+scoreList.get(0).color));

                    actionSection[scores_size].addView(buttonTxt[scores_size]);

                    widgetLayout.addView(actionSection[scores_size]);

                    if(scoreName.equals(attendancePercentSymbol)) attPresent+=1;

                    scores_size+=1;

                }

            }

            attendanceLayout.addView(widgetLayout);

            LinearLayout layout1 = new LinearLayout(this);
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            layout1.setBackgroundColor(ColorHelper.getColor(this,R.color.layout_background));
            layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

            attendanceLayout.addView(layout1);
            attendanceLayout.addView(legendLayout);

            if(showAttendancePercent) {

                // Integer percentage rounded down, e.g. 7 of 9 days gives 77%. The count is at
                // least 1 here, so there is no division by zero.
                emptyText.setText(""+attendancePercentSymbol+": "+(attPresent*100)/(scores_size)+"%");

            } else emptyText.setText("");

        } else {

            // The message appears only when attendance exists but none falls in the period.
            if(GlobalVar.attendanceDays.size()>0) emptyText.setText(getString(R.string.report_no_attendance));

            attendanceLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }

    }

    public void deleteExistingPdf() {

        // Characters that cannot appear in file names are replaced by '-', so "Math 7/8" becomes
        // "Math 7-8_All_Students_Progress_Reports.pdf". The old file is deleted before generating
        // again.
        File pdfFile = new File(getExternalFilesDir(null)+"/PDF/ProgressReports/" + GlobalVar.classes.get(GlobalVar.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]","-")+"_All_Students_Progress_Reports.pdf");
        if(pdfFile.exists()) pdfFile.delete();

        generatePdf();

    }

    public void showSectionSummary() {

        attendanceLayout.removeAllViews();

        if(filterToggleGroup.getCheckedButtonId()==1) {

            // The summary card appears only for a selected report card (reportIndex not negative)
            // that has entries.
            if(reportIndex>=0&&GlobalVar.reportCards.get(reportIndex).entries.size()>0) {

                attendanceLayout.setVisibility(View.VISIBLE);

                attendanceLayout.addView(sectionCard);
                // Screens wider than 900 get ten times the vertical padding.
                if(screenWidth>900) sectionCard.setPadding(padding2,padding2*10,padding2,padding2*10);
                else sectionCard.setPadding(padding2,padding2,padding2,padding2);

            } else attendanceLayout.setVisibility(View.GONE);

        }

        emptyText.setText("");

    }

    public void showLoadingDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        LinearLayout layout1 = new LinearLayout(this);
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setGravity(Gravity.CENTER);

        // A new titleView replaces the previous one on each call, so progress updates go to the
        // latest dialog.
        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ColorHelper.getColor(this,R.color.listitem));
        titleView.setPadding(padding2,padding2,padding2,padding2);
        layout1.addView(titleView);

        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setView(layout1);
        alertDialog.setMessage("")
                .setCancelable(true)
                .setNegativeButton(getString(R.string.screenmain_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();

        // The first progress update runs 50 ms later on this thread's looper, after the dialog has
        // been shown.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                updateLoadingProgress(0);
            }
        },50);

    }
}
