package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import app.model.AttendanceCode;
import app.model.GradeCalculator;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import base.BaseActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Screen that builds a score chart and an attendance chart as off-screen bitmaps for the selected
 * period. It also offers a date-range picker and a grade status menu.
 */
public class ProgressReport extends BaseActivity {
    public LinearLayout mainLayout;
    public LinearLayout contentLayout;
    public LinearLayout footerLayout;
    public String periodFilter;
    public boolean changed;
    public int selectedPosition;
    public TextView dateRangeText;
    public long lastTimestamp;
    public long endDate;
    public int maxRows = 200;
    /**
     * The per-row arrays have 200 slots, matching maxRows. grades is indexed in step with
     * GlobalVar.assignments and groupNames in step with GlobalVar.attendanceRecords, so either
     * list growing past 200 entries runs off the end.
     */
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public LinearLayout[] cellLayouts = new LinearLayout[200];
    public TextView[] rowLabels = new TextView[200];
    public String[] groupNames = new String[200];
    public String[] grades = new String[200];
    public String[] labels = new String[50];
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    /**
     * labels and averages hold 50 entries, a separate bound from the 200 per-row slots.
     */
    public double[] averages = new double[50];

    public void showDateRangePicker() {
        // The picker opens preselected on the range lastTimestamp..endDate.
        MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.dateRangePicker().
                setSelection(new Pair<>(lastTimestamp, endDate)).
                setTitleText(getString(R.string.date_range));
        CalendarConstraints constraints = new CalendarConstraints.Builder().
                setStart(1704164100000L).
                setEnd(System.currentTimeMillis() + 2592000000L*6).
                build();
        builder.setCalendarConstraints(constraints);
        MaterialDatePicker materialDatePicker = builder.build();
        materialDatePicker.show(getSupportFragmentManager(),"date");
        materialDatePicker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>) selection -> {
            // Picker values are in UTC; shift them by the local time zone offset
            TimeZone tz = TimeZone.getDefault();
            // The offset is taken for the current instant and negated, so one shift is applied to
            // both ends of the range.
            int offset = tz.getOffset(new Date().getTime()) * -1;
            SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
            rangeStart = (Long)selection.first+offset;
            rangeEnd = (Long)selection.second+offset;
            // rangeStart and rangeEnd start at 0L, so a zero end is treated as "no range chosen".
            if (rangeStart==0||rangeEnd==0)
                dateRangeText.setText(getString(R.string.select_a_range));
            else
                dateRangeText.setText(formatter.format(rangeStart) + " - " + formatter.format(rangeEnd));
        });
    }

    public void showPdfViewerDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        // Cancelable, so back or an outside tap closes the dialog with no action.
        builder.setTitle(getString(R.string.whoops))
                .setMessage(getString(R.string.no_pdf_viewer))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.get_adobe), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Uri linkUri;
                        Intent pdfIntent;
                        linkUri = Uri.parse("market://details?id=com.google.android.apps.pdfviewer");
                        pdfIntent = new Intent(Intent.ACTION_VIEW, linkUri);
                        startActivity(pdfIntent);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // nothing
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns null when no assignment passes the period filter, so callers must check for null.
     * Otherwise it returns a 900x390 bitmap with one bar per assignment, a 0/50/100% axis and a
     * legend.
     */
    public Bitmap createScoreChart() {
        int i, j, k, m, myColor;
        boolean processMe;
        LinearLayout chartLayout, horizontalLayout, axisLayout, colorLayout;
        LinearLayout[] chartBarLayout;
        TextView labelBottom, labelMiddle, labelTop, chartBarLabel;
        TextView[] chartBarLabels;
        GradeCalculator calculator;
        int[] status;
        int w, padding;

        m = 0;
        for (i=0;i<GlobalVar.assignments.size();i++) {
            processMe = false;
            // "All" takes every assignment. Any other filter keeps assignments whose dueDate lies
            // within rangeStart..rangeEnd, both ends inclusive. The same test is repeated in every
            // loop below so the bar index j stays aligned with status[j].
            if (periodFilter.equals("All"))
                processMe = true;
            else {
                if (GlobalVar.assignments.get(i).dueDate>=rangeStart&&GlobalVar.assignments.get(i).dueDate<=rangeEnd)
                    processMe = true;
            }
            if (processMe)
                m+=1;
        }
        if (m>0) {
            chartLayout = new LinearLayout(this);
            chartLayout.setOrientation(LinearLayout.VERTICAL);
            chartLayout.setBackgroundResource(R.drawable.window);
            // The mask drops the alpha byte so %06X gives exactly six digits.
            // Color.rgb(240,240,240) becomes "#F0F0F0", which parseColor reads as opaque.
            myColor = 0xffffff & Color.rgb(240, 240, 240);
            String hexColor = String.format("#%06X", myColor);
            chartLayout.getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
            chartBarLabel = new TextView(this);
            chartBarLabel.setText("                    "+getString(R.string.tap_to_see_assignment));
            chartBarLabel.setTextColor(Color.rgb(30, 30, 30));
            chartBarLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            chartBarLabel.setHeight(55);
            chartLayout.addView(chartBarLabel);

            horizontalLayout = new LinearLayout(this);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setGravity(Gravity.START | Gravity.BOTTOM);
            horizontalLayout.setPadding(0, 10, 0, 10);

            status = new int[GlobalVar.assignments.size()];
            j = 0;
            for (i = 0; i < GlobalVar.assignments.size(); i++) {
                processMe = false;
                if (periodFilter.equals("All"))
                    processMe = true;
                else {
                    if (GlobalVar.assignments.get(i).dueDate>=rangeStart&&GlobalVar.assignments.get(i).dueDate<=rangeEnd)
                        processMe = true;
                }
                if (processMe) {
                    // Blank and EXEMPT grades give a 0-height bar. MISSING and ABSENT get status
                    // 5, a short visible stub (200*5/100 = 10px) instead of nothing.
                    if (!grades[i].equals("") && !grades[i].equals("EXEMPT")) {
                        if (grades[i].equals("MISSING") || grades[i].equals("ABSENT")) {
                            status[j] = 5;
                        } else {
                            status[j] = (int) (new GradeCalculator().getScorePercent(grades[i], (int) GlobalVar.assignments.get(i).points));
                        }
                    } else {
                        status[j] = 0;
                    }
                    j++;
                }
            }

            // Bar width shrinks to fit 900px; very thin bars get narrower gaps
            w = 900;
            padding = 5;
            // j equals m here and m > 0, so the division is safe. With 20 bars: (900-20*10)/20 =
            // 35, then capped at 30. With 80 bars: (900-800)/80 = 1, so the gaps drop to 2px and
            // (900-80*4)/80 = 7.
            w = (w-(j*(padding+padding)))/j;
            if (w<5) {
                padding-=3;
                w = (900-(j*(padding+padding)))/j;
            }
            if (w>30)
                w=30;

            axisLayout = new LinearLayout(this);
            axisLayout.setOrientation(LinearLayout.VERTICAL);
            axisLayout.setPadding(5, 0, 5, 0);

            labelBottom = new TextView(this);
            labelBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            labelBottom.setTextColor(Color.rgb(30,30,30));
            labelBottom.setGravity(Gravity.BOTTOM);
            labelBottom.setText("  0%");
            labelBottom.setHeight(66);

            labelMiddle = new TextView(this);
            labelMiddle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            labelMiddle.setTextColor(Color.rgb(30,30,30));
            labelMiddle.setGravity(Gravity.CENTER);
            labelMiddle.setText("50%");
            labelMiddle.setHeight(66);

            labelTop = new TextView(this);
            labelTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            labelTop.setTextColor(Color.rgb(30,30,30));
            labelTop.setGravity(Gravity.TOP);
            labelTop.setText("100%");
            // The three label heights (71+66+66) stack to about the 200px full bar height, so the
            // 0/50/100% marks line up with the bars.
            labelTop.setHeight(71);



            axisLayout.addView(labelTop);
            axisLayout.addView(labelMiddle);
            axisLayout.addView(labelBottom);

            horizontalLayout.addView(axisLayout);

            chartBarLayout = new LinearLayout[j];
            chartBarLabels = new TextView[j];
            j = 0;
            calculator = new GradeCalculator();
            for (i = 0; i < GlobalVar.assignments.size(); i++) {
                processMe = false;
                if (periodFilter.equals("All"))
                    processMe = true;
                else {
                    if (GlobalVar.assignments.get(i).dueDate>=rangeStart&&GlobalVar.assignments.get(i).dueDate<=rangeEnd)
                        processMe = true;
                }
                if (processMe) {
                    chartBarLayout[j] = new LinearLayout(this);
                    chartBarLayout[j].setPadding(padding, 0, padding, 5);
                    chartBarLayout[j].setClipToPadding(false);

                    chartBarLabels[j] = new TextView(this);
                    // Height scales 0..100% onto 0..200px. For example, a score of 85 gives
                    // 200*85/100 = 170px.
                    chartBarLabels[j].setHeight(200*status[j]/100);
                    chartBarLabels[j].setWidth(w);
                    chartBarLabels[j].setText(" ");
                    chartBarLabels[j].setElevation(5);
                    myColor = calculator.getScoreColor(ProgressReport.this, grades[i], (int)GlobalVar.assignments.get(i).points);
                    chartBarLabels[j].setBackgroundColor(myColor);
                    chartBarLayout[j].addView(chartBarLabels[j]);

                    horizontalLayout.addView(chartBarLayout[j]);
                    j++;
                }
            }

            colorLayout = new LinearLayout(this);
            colorLayout.setOrientation(LinearLayout.HORIZONTAL);
            colorLayout.setBackgroundColor(Color.rgb(30, 30, 30));
            colorLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 2));

            // One slot per grade-scale band plus a last slot counting MISSING and ABSENT. Blank
            // and EXEMPT grades are not counted.
            int[] stats = new int[GlobalVar.gradeScale.size()+1];
            for (k=0;k<GlobalVar.gradeScale.size()+1;k++)
                stats[k] = 0;

            for (i=0;i<GlobalVar.assignments.size();i++) {
                processMe = false;
                if (periodFilter.equals("All"))
                    processMe = true;
                else {
                    if (GlobalVar.assignments.get(i).dueDate>=rangeStart&&GlobalVar.assignments.get(i).dueDate<=rangeEnd)
                        processMe = true;
                }
                if (processMe) {
                    if (!grades[i].equals("") && !grades[i].equals("EXEMPT")) {
                        if (grades[i].equals("MISSING") || grades[i].equals("ABSENT"))
                            stats[GlobalVar.gradeScale.size()] += 1;
                        else {
                            k = calculator.findBandIndex(calculator.getScorePercent(grades[i], (int) GlobalVar.assignments.get(i).points));
                            stats[k] += 1;
                        }
                    }
                }
            }

            LinearLayout legendRow = new LinearLayout(this);
            legendRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView[] legendChip = new TextView[GlobalVar.gradeScale.size()+1];
            // Resets padding, which the bar sizing above may have lowered to 2.
            padding = 5;
            TextView tv = new TextView(this);
            tv.setText("");
            tv.setTextSize(6);
            tv.setWidth(60);
            // Empty 60px spacer that shifts the legend right, past the axis column.
            legendRow.addView(tv);
            for (i=0;i<GlobalVar.gradeScale.size()+1;i++) {
                // Only bands with at least one grade get a chip.
                if (stats[i]>0) {
                    legendChip[i] = new TextView(this);
                    legendChip[i].setPadding(padding, padding, padding, padding);
                    legendChip[i].setTextColor(Color.WHITE);
                    legendChip[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    legendChip[i].setGravity(Gravity.CENTER);
                    // The first chip shows ">=" the top threshold and the last shows "<" the final
                    // threshold in the scoreMissing color. Middle chips show the range from the
                    // previous threshold to this one.
                    if (i==0) {
                        legendChip[i].setText("  >=" + GlobalVar.gradeScale.get(0).threshold.intValue() + "%  " + stats[0]);
                        legendChip[i].setBackgroundResource(R.drawable.window);
                        legendChip[0].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.gradeScale.get(0).colorHex), PorterDuff.Mode.MULTIPLY);
                    }
                    else if (i==GlobalVar.gradeScale.size()) {
                        legendChip[i].setText("   <" + GlobalVar.gradeScale.get(GlobalVar.gradeScale.size()-1).threshold.intValue() + "%  " + stats[GlobalVar.gradeScale.size()]);
                        legendChip[i].setBackgroundResource(R.drawable.window);
                        legendChip[GlobalVar.gradeScale.size() ].getBackground()
                                .setColorFilter(ContextCompat.getColor(ProgressReport.this,R.color.scoreMissing), PorterDuff.Mode.MULTIPLY);
                    } else {
                        legendChip[i].setText("  " + GlobalVar.gradeScale.get(i-1).threshold.intValue() + "-" +
                                GlobalVar.gradeScale.get(i).threshold.intValue() + "%  " + stats[i]);
                        legendChip[i].setBackgroundResource(R.drawable.window);
                        legendChip[i].getBackground().setColorFilter(Color.parseColor("#"+GlobalVar.gradeScale.get(i).colorHex), PorterDuff.Mode.MULTIPLY);
                    }
                    legendRow.addView(legendChip[i]);
                }
            }

            chartLayout.addView(horizontalLayout);
            chartLayout.addView(colorLayout);
            chartLayout.addView(legendRow);


            // The layout is never attached to a window, so it must be measured and laid out
            // explicitly at a fixed 900x390 before it can be drawn.
            int measuredWidth = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(390, View.MeasureSpec.EXACTLY);
            chartLayout.measure(measuredWidth, measuredHeight);
            chartLayout.layout(0, 0, chartLayout.getMeasuredWidth(), chartLayout.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(chartLayout.getMeasuredWidth()
                    , chartLayout.getMeasuredHeight()
                    , Bitmap.Config.ARGB_8888);
            // Fills the bitmap with white so any area the layout does not paint comes out white,
            // not transparent.
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            chartLayout.draw(canvas);

            return bitmap;
        }
        else
            return null;
    }

    /**
     * Attendance version of the chart. It draws one full-height bar per record in the period,
     * colored by its attendance code, with a per-code count legend. Returns null when no record
     * falls in the period.
     */
    public Bitmap createCategoryChart() {
        int i, j, m, myColor;
        boolean processMe;
        LinearLayout chartLayout, horizontalLayout, colorLayout, chartBarLayout;
        TextView chartBarLabel;
        int w, padding;

        m = 0;
        for (i=0;i<GlobalVar.attendanceRecords.size();i++) {
            processMe = false;
            if (periodFilter.equals("All"))
                processMe = true;
            else {
                // Same inclusive date filter as the score chart, applied to the record date. It is
                // repeated in each loop below.
                if (GlobalVar.attendanceRecords.get(i).date>=rangeStart&&GlobalVar.attendanceRecords.get(i).date<=rangeEnd)
                    processMe = true;
            }
            if (processMe)
                m+=1;
        }
        if (m>0) {
            w = 900;
            chartLayout = new LinearLayout(this);
            chartLayout.setOrientation(LinearLayout.VERTICAL);
            chartLayout.setBackgroundResource(R.drawable.window);
            myColor = 0xffffff & Color.rgb(240, 240, 240);
            String hexColor = String.format("#%06X", myColor);
            chartLayout.getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
            chartBarLabel = new TextView(this);
            chartBarLabel.setText("                    "+getString(R.string.tap_to_see_category));
            chartBarLabel.setTextColor(Color.rgb(30, 30, 30));
            chartBarLabel.setHeight(40);
            // The last argument 1 is TypedValue.COMPLEX_UNIT_DIP, so the text auto-sizes between
            // 12 and 20dp in 1dp steps.
            chartBarLabel.setAutoSizeTextTypeUniformWithConfiguration(12, 20,1,1);
            chartLayout.addView(chartBarLabel);

            horizontalLayout = new LinearLayout(this);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setGravity(Gravity.START | Gravity.BOTTOM);
            horizontalLayout.setPadding(0, 10, 0, 10);

            // Bar width shrinks to fit 900px; very thin bars get narrower gaps
            j = m;
            padding = 5;
            w = (w-(j*(padding+padding)))/j;
            if (w<5) {
                padding-=3;
                w = (900-(j*(padding+padding)))/j;
            }
            if (w>30)
                w=30;

            for (i = 0; i < GlobalVar.attendanceRecords.size(); i++) {
                processMe = false;
                if (periodFilter.equals("All"))
                    processMe = true;
                else {
                    if (GlobalVar.attendanceRecords.get(i).date>=rangeStart&&GlobalVar.attendanceRecords.get(i).date<=rangeEnd)
                        processMe = true;
                }
                if (processMe) {
                    chartBarLayout = new LinearLayout(this);
                    chartBarLayout.setPadding(padding, 0, padding, 5);
                    chartBarLayout.setClipToPadding(false);

                    chartBarLabel = new TextView(this);
                    // Every bar has the same 210px height; only the color carries information.
                    chartBarLabel.setHeight(210);
                    chartBarLabel.setWidth(w);
                    chartBarLabel.setText(" ");
                    chartBarLabel.setElevation(5);
                    // Copied into a local because the lambda may only capture effectively final
                    // variables, and i changes.
                    int myIndex = i;
                    List<AttendanceCode> selection =
                            GlobalVar.attendanceCodes.stream()
                                    .filter(p -> p.code.equals(groupNames[myIndex]))
                                    .collect(Collectors.toList());
                    // A record whose code matches no attendance code keeps a bar with no
                    // background: it takes up space but shows no color.
                    if (selection.size() > 0)
                        chartBarLabel.setBackgroundColor(Color.parseColor("#"+selection.get(0).color));
                    chartBarLayout.addView(chartBarLabel);

                    horizontalLayout.addView(chartBarLayout);
                }
            }

            colorLayout = new LinearLayout(this);
            colorLayout.setOrientation(LinearLayout.HORIZONTAL);
            colorLayout.setBackgroundColor(Color.rgb(30, 30, 30));
            colorLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 2));

            // One counter per attendance code. Records whose code matches none are left out of the
            // legend.
            int[] stats = new int[GlobalVar.attendanceCodes.size()];
            for (i=0;i<GlobalVar.attendanceCodes.size();i++)
                stats[i] = 0;

            for (i=0;i<GlobalVar.attendanceRecords.size();i++) {
                processMe = false;
                if (periodFilter.equals("All"))
                    processMe = true;
                else {
                    if (GlobalVar.attendanceRecords.get(i).date>=rangeStart&&GlobalVar.attendanceRecords.get(i).date<=rangeEnd)
                        processMe = true;
                }
                if (processMe) {
                    for (j=0;j<GlobalVar.attendanceCodes.size();j++) {
                        if (groupNames[i].equals(GlobalVar.attendanceCodes.get(j).code)) {
                            stats[j] += 1;
                        }
                    }

                }
            }

            LinearLayout legendRow = new LinearLayout(this);
            legendRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView[] legendChip = new TextView[GlobalVar.attendanceCodes.size()];
            padding = 5;
            TextView tv = new TextView(this);
            tv.setText("");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
            tv.setWidth(60);
            legendRow.addView(tv);
            for (i=0;i<GlobalVar.attendanceCodes.size();i++) {
                if (stats[i]>0) {
                    legendChip[i] = new TextView(this);
                    legendChip[i].setPadding(padding, 0, padding, 0);
                    legendChip[i].setTextColor(Color.WHITE);
                    legendChip[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    legendChip[i].setGravity(Gravity.CENTER);
                    legendChip[i].setText(" "+
                                GlobalVar.attendanceCodes.get(i).code + " " + stats[i] + " ");
                    legendChip[i].setBackgroundResource(R.drawable.window);

                    // Masking the alpha and formatting back to six hex digits makes the chip color
                    // opaque, even if the stored color includes an alpha byte.
                    myColor = 0xffffff & Color.parseColor("#"+GlobalVar.attendanceCodes.get(i).color);
                    String chipHex = String.format("#%06X", myColor);
                    legendChip[i].getBackground().setColorFilter(Color.parseColor(chipHex), PorterDuff.Mode.MULTIPLY);
                    legendChip[i].setHeight(80);
                    legendRow.addView(legendChip[i]);
                }
            }

            chartLayout.addView(horizontalLayout);
            chartLayout.addView(colorLayout);
            chartLayout.addView(legendRow);


            int measuredWidth = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(390, View.MeasureSpec.EXACTLY);
            chartLayout.measure(measuredWidth, measuredHeight);
            chartLayout.layout(0, 0, chartLayout.getMeasuredWidth(), chartLayout.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(chartLayout.getMeasuredWidth()
                    , chartLayout.getMeasuredHeight()
                    , Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            chartLayout.draw(canvas);

            return bitmap;
        }
        else
            return null;
    }

    /**
     * Builds a popup of the current class's custom grade names followed by Missing, Absent, Exempt
     * and Blank. Menu item id i always matches grade[i], which lets the listener map a tapped item
     * to its grade string for row j.
     */
    public void showStatusMenu(View v, int j) {
        PopupMenu popup = new PopupMenu(ProgressReport.this, v);
        String[] grade = new String[GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.size()+4];
        for (int i=0;i<GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.size();i++) {
            popup.getMenu().add(0, i, 0, GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.get(i).name);
            grade[i] = GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.get(i).name;
        }
        popup.getMenu().add(0, GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.size() , 0,getString(R.string.missing));
        popup.getMenu().add(0, GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.size() + 1, 0,getString(R.string.absent));
        popup.getMenu().add(0, GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.size() + 2, 0,getString(R.string.exempt));
        popup.getMenu().add(0, GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.size() + 3, 0,getString(R.string.score_blank));
        // These four fixed values must follow the custom grades in the same order as the menu
        // items added above. "" stands for a blank score.
        grade[GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.size()] = "MISSING";
        grade[GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.size()+1] = "ABSENT";
        grade[GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.size()+2] = "EXEMPT";
        grade[GlobalVar.classes.get(GlobalVar.settings.currentClass).customGrades.size()+3] = "";

        popup.setOnMenuItemClickListener(new StatusMenuListener(ProgressReport.this, j, grade));
        popup.show();
    }
}
