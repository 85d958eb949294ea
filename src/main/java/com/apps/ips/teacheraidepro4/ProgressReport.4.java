package com.apps.ips.teacheraidepro4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import base.BaseActivity;
import compat.ColorHelper;
import app.model.Assignment;
import app.model.AttendanceCode;
import app.model.Category;
import model.ClassInfo;
import app.model.ClassroomData;
import app.model.CustomGrade;
import app.model.GradeCalculator;
import app.model.Student2;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Shows one student's progress report (GlobalVar.students at studentIndex) for the class at
 * GlobalVar.state.classIndex. It has a per-assignment score bar chart, a category summary and
 * per-assignment cards, filtered by periodFilter and the range between rangeStart and rangeEnd.
 */
public class ProgressReport extends BaseActivity
{

    public int maxLabels = 200;
    public int maxCategories = 200;
    public int maxRows = 200;
    public int maxColumns = 200;

    public int screenWidth;
    public int screenWidth2;
    public String positiveColor = "#3D8E25";
    public int rowCount = 0;
    public boolean includeAttendance;
    public boolean hasAssignments;

    public String deviceType;
    public float scale;
    public int padding2;

    public String periodFilter;

    public Calendar calendar2;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public TextView reportHeader;
    public TextView titleView;

    public LinearLayout headerLayout;
    public LinearLayout contentLayout;
    public TextView dateLabel;
    public FloatingActionButton exportFab;
    public TextView emptyText;
    public int cellSpacing;
    public int itemSpacing;

    /**
     * These arrays take their size from maxRows while fields are initialised, so maxRows must stay
     * declared above them. Changing maxRows later does not resize them.
     */
    public TextView[] dateViews = new TextView[maxRows];
    public TextView[] descriptionViews = new TextView[maxRows];
    public TextView[] commentViews2 = new TextView[maxRows];
    public TextView[] commentViews = new TextView[maxRows];
    public LinearLayout[] gradeRows = new LinearLayout[maxRows];
    public LinearLayout[] cardLayouts = new LinearLayout[maxRows];

    public String[] labels = new String[50];
    /**
     * Both bounds are epoch milliseconds, the same unit as Assignment.date and new Date(long). A
     * value of 0 means unset.
     */
    public long rangeStart = 0;
    public long rangeEnd = 0;

    public String[] scoreTexts = new String[50];
    public double[] averages = new double[50];
    public boolean isRunning;

    public String reportTitle;

    public String pickerTarget = "";
    public TextView dateRangeText;
    public long lastTimestamp;
    public long endDate;

    public int studentIndex;
    public LinearLayout attendanceLayout;
    public LinearLayout legendLayout;

    public TextView emptyView;
    public TextView countView;
    public TextView negativeCountView;
    public TextView statusText;
    public LinearLayout chartRow;
    public boolean darkTheme;

    public TypedValue selectableBackground;

    // 选择自定义日期范围
    public void showDateRangeDialog() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        // The working copies default to now when no range is saved yet, so the dialog always shows
        // two real dates.
        this.lastTimestamp = this.rangeStart;
        this.endDate = this.rangeEnd;

        if (this.lastTimestamp == 0L) {
            this.lastTimestamp = System.currentTimeMillis();
        }

        if (this.endDate == 0L) {
            this.endDate = System.currentTimeMillis();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout dateRow = new LinearLayout(this);
        dateRow.setOrientation(LinearLayout.VERTICAL);

        LinearLayout dateInnerRow = new LinearLayout(this);
        dateInnerRow.setOrientation(LinearLayout.HORIZONTAL);
        dateInnerRow.setPadding(this.padding2 * 2, this.padding2 * 2, this.padding2, this.padding2);

        SimpleDateFormat reformattedStr = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        this.dateRangeText = new TextView(this);
        if (this.lastTimestamp == 0L || this.endDate == 0L) {
            this.dateRangeText.setText(getString(2131887216));
        } else {
            this.dateRangeText.setText(reformattedStr.format(this.lastTimestamp) + " - " + reformattedStr.format(this.endDate));
        }

        this.dateRangeText.setPadding(this.padding2, this.padding2, this.padding2, this.padding2);
        this.dateRangeText.setTextColor(ColorHelper.getColor(this, 2131099760));
        this.dateRangeText.setTextSize(16.0F);
        this.dateRangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reads pickerTarget to learn which bound it is editing, and calendar2
                // is seeded with the current start date.
                pickerTarget = "startDate";
                calendar2.setTimeInMillis(lastTimestamp);
                showDateRangePicker();
            }
        });
        dateInnerRow.addView(this.dateRangeText);

        dateRow.addView(dateInnerRow);
        // The dialog cannot be dismissed by tapping outside, so it closes only through its
        // buttons.
        builder.setTitle(getString(2131887244)).setView(dateRow).setCancelable(false);

        // 完成操作
        builder.setPositiveButton(getString(2131887176), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                periodFilter = "Custom";
                // OK saves rangeStart and rangeEnd as they stand, not the lastTimestamp and
                // endDate copies shown in the dialog.
                String startText = simpleDateFormat.format(new Date(rangeStart));
                Format endFormat = simpleDateFormat;
                String endText = endFormat.format(new Date(rangeEnd));
                dateLabel.setText(startText + " - " + endText);
                prefsEditor.putString("dateRangeString", periodFilter);
                prefsEditor.putLong("reportStartDate", rangeStart);
                prefsEditor.putLong("reportEndDate", rangeEnd);
                // commit() writes synchronously, so the saved range is on disk before the report
                // is rebuilt.
                prefsEditor.commit();
                refreshReport2();
            }
        });
        // 撤销
        builder.setNegativeButton(getString(2131886489), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        if (this.screenWidth >= 600) {
            // On wide screens the dialog is fixed at 500dp wide. The -2 keeps its height as
            // WRAP_CONTENT.
            dialog.getWindow().setLayout((int) (500.0F * this.scale), -2);
        }
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(true);
        builder.setNegativeButton(getString(2131886489), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    public void showSelectionMenu(View anchor, int index) {
        final PopupMenu popupMenu = new PopupMenu(this, anchor);

        // Menu item ids are indices into GlobalVar.attendanceCodes, and each title shows the code
        // and its description.
        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
            popupMenu.getMenu().add(0, i, 0, ((AttendanceCode) GlobalVar.attendanceCodes.get(i)).code + "  " + ((AttendanceCode) GlobalVar.attendanceCodes.get(i)).description);
        }

        popupMenu.setOnMenuItemClickListener(new AttendanceMenuListener(this, index));
        popupMenu.show();
    }

    public void showSettingsPrompt(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(true);
        builder.setPositiveButton(getString(2131887321), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(ProgressReport.this, SettingsGoogleServices.class);
                // The settings screen receives the same scale and deviceType this activity uses.
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(2131886489), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    // 更新图表
    public void refreshChart() {
        int chartMaxHeight = (int) (30.0F * this.scale);
        int chartHeight = (int) (120.0F * this.scale);

        // 删除附加布局所有视图
        this.attendanceLayout.removeAllViews();

        int count = 0;
        for (int i = 0; i < GlobalVar.assignments.size(); i++) {
            // The range test includes both ends. "All" ignores rangeStart and rangeEnd entirely.
            // The same test is repeated in both loops here and twice in refreshReport, so all four
            // must stay in sync.
            if (this.periodFilter.equals("All")
                || ((Assignment) GlobalVar.assignments.get(i)).date >= this.rangeStart && ((Assignment) GlobalVar.assignments.get(i)).date <= this.rangeEnd) {
                count++;
            }
        }
        if (count > 0) {
            // 要显示附加布局
            this.attendanceLayout.setVisibility(LinearLayout.VISIBLE);
            this.contentLayout.setVisibility(LinearLayout.VISIBLE);

            // This array is sized by the count from the first pass. The second pass must use
            // exactly the same filter, or ci2 runs past its end or leaves trailing zeros.
            final int[] chartItemsPercent = new int[count];

            int ci2 = 0;
            for (int i = 0; i < GlobalVar.assignments.size(); i++) {
                if (this.periodFilter.equals("All")
                    || ((Assignment) GlobalVar.assignments.get(i)).date >= this.rangeStart && ((Assignment) GlobalVar.assignments.get(i)).date <= this.rangeEnd) {
                    String newScore;
                    // Each score entry is a list of [studentId, score]. Only the first entry
                    // matching the current student is used, and no match counts as an empty score.
                    List<?> foundScore = ((Assignment) GlobalVar.assignments.get(i)).scores.stream().filter((stu) -> {
                        return ((String) stu.get(0)).equals(((Student2) GlobalVar.students.get(this.studentIndex)).id);
                    }).collect(Collectors.toList());
                    if (foundScore.size() > 0) {
                        newScore = (String) ((List<?>) foundScore.get(0)).get(1);
                    } else {
                        newScore = "";
                    }
                    // 分数
                    String scoreTmp = newScore;
                    // Empty and EXEMPT scores draw no bar. MISSING and ABSENT get a 5% stub so a
                    // visible mark still shows.
                    if (scoreTmp.equals("") || scoreTmp.equals("EXEMPT")) {
                        // 空 或 免疫 时分数设置分数为0
                        chartItemsPercent[ci2] = 0;
                    } else if (scoreTmp.equals("MISSING") || scoreTmp.equals("ABSENT"))  {
                        // 缺失 设置分数为5%
                        chartItemsPercent[ci2] = 5;
                    } else {
                        // The cast truncates the percentage, for example 87.9 becomes 87.
                        // maxPoints is also truncated to an int before the percent is computed.
                        chartItemsPercent[ci2] = (int) (new GradeCalculator().getScorePercent(scoreTmp, (int) ((Assignment) GlobalVar.assignments.get(i)).maxPoints));
                    }
                    ci2++;
                }
            }

            // 图表间距
            int barSpace = (int) (5.0F * this.scale);
            int barListWidth2 = (int) (300.0F * this.scale);
            int barWidth = (int) (40.0F * this.scale);
            // Worked example at scale 2 with 10 bars: (600 - 80 - 10*10*2) / 10 = 32 px per bar.
            // With 30 bars the first pass gives (600 - 80 - 600) / 30 = -2, which is under the 10
            // px floor, so the gap shrinks to 4 px and the width becomes (600 - 80 - 240) / 30 = 9
            // px.
            int barWidth2 = (barListWidth2 - barWidth - barSpace * count * 2) / count;
            if (barWidth2 < (int) (5.0F * this.scale)) {
                barSpace = (int) (2.0F * this.scale);
                barWidth2 = (barListWidth2 - barWidth - barSpace * count * 2) / count;
            }

            // barWidth is reused here as the final bar width, capped at chartMaxHeight (30dp). The
            // 40dp used above only reserved room for the axis labels.
            barWidth = chartMaxHeight;
            if (barWidth2 <= chartMaxHeight) {
                barWidth = barWidth2;
            }

            LinearLayout chartLayout = new LinearLayout(this);

            // 水平
            chartLayout.setOrientation(0);
            // START|BOTTOM gravity anchors the bars to the baseline, so they grow upward.
            chartLayout.setGravity(8388691);
            chartLayout.setPadding(0, this.padding2, 0, this.padding2);
            chartLayout.setLayoutParams(new LinearLayout.LayoutParams(barListWidth2, chartHeight + this.padding2 * 3));
            // chartMaxHeight is reused from this point as the width of the axis-label column
            // (45dp). It no longer caps bar width.
            chartMaxHeight = (int) (45.0F * this.scale);

            // 图表左侧
            LinearLayout leftLayout = new LinearLayout(this);

            // 垂直
            leftLayout.setOrientation(1);
            leftLayout.setGravity(8388611);
            leftLayout.setPadding(0, 0, this.padding2, 0);
            leftLayout.setLayoutParams(new LinearLayout.LayoutParams(chartMaxHeight, -2));

            TextView label0 = new TextView(this);
            label0.setTextSize(1, 12.0F);
            label0.setGravity(8388693);
            label0.setText("0%");
            label0.setHeight(chartHeight / 3);

            TextView label50 = new TextView(this);
            label50.setTextSize(1, 12.0F);
            label50.setGravity(8388629);
            label50.setText("50%");
            label50.setHeight(chartHeight / 3);

            TextView label100 = new TextView(this);
            label100.setTextSize(1, 12.0F);
            label100.setGravity(8388661);
            label100.setText("100%");
            // The 100% label is one padding2 taller than the other two labels.
            label100.setHeight(chartHeight / 3 + this.padding2);

            label0.setTextColor(ColorHelper.getColor(this, 2131099767));
            label50.setTextColor(ColorHelper.getColor(this, 2131099767));
            label100.setTextColor(ColorHelper.getColor(this, 2131099767));

            // 添加到图表左侧（按逆序）
            leftLayout.addView(label100);
            leftLayout.addView(label50);
            leftLayout.addView(label0);

            // 将左侧添加到图表水平视图
            chartLayout.addView(leftLayout);

            LinearLayout[] barLayouts = new LinearLayout[count];
            TextView[] barViews = new TextView[count];

            for (int i = 0; i < count; i++) {
                barLayouts[i] = new LinearLayout(this);
                barLayouts[i].setPadding(barSpace, 0, barSpace, this.padding2);
                barLayouts[i].setClipToPadding(false);
                barViews[i] = new TextView(this);
                // Bar height is linear in the percent. With chartHeight 240 px at scale 2, 75%
                // gives 180 px and a 5% stub gives 12 px. Percentages over 100 draw taller than
                // the chart area.
                barViews[i].setHeight(chartItemsPercent[i] * chartHeight / 100);
                barViews[i].setWidth(barWidth);
                barViews[i].setText(" ");
                barViews[i].setElevation(5.0F);

                // The color is chosen from the clamped chart percent out of 100, not from the raw
                // score.
                int barColor = (new GradeCalculator()).getScoreColor(this, chartItemsPercent[i] + "", 100);

                barViews[i].setBackgroundColor(barColor);
                barLayouts[i].addView(barViews[i]);
                chartLayout.addView(barLayouts[i]);
            }

            this.attendanceLayout.addView(chartLayout);
            LinearLayout divider = new LinearLayout(this);
            divider.setOrientation(0);
            divider.setBackgroundColor(ColorHelper.getColor(this, 2131099743));
            // Full-width, 2 px-high divider between the chart and the legend.
            divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 2));
            this.attendanceLayout.addView(divider);
            // legendLayout is only legal to add because removeAllViews at the top of this method
            // detached it from this same layout.
            this.attendanceLayout.addView(this.legendLayout);
            // The summary text is updated only when there is at least one bar. Otherwise a fixed
            // message appears, but only if the class has assignments.
            this.emptyText.setText(this.buildGradeSummary());
        } else {
            this.attendanceLayout.setVisibility(LinearLayout.GONE);
            this.contentLayout.setVisibility(LinearLayout.GONE);
            if (GlobalVar.assignments.size() > 0) {
                this.emptyText.setText(getString(2131886915));
            }
        }
    }

    public void showAssignmentMenu(View anchor, final EditText target) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        int size = ((ClassInfo) GlobalVar.classes.get(GlobalVar.state.classIndex)).customGrades.size();

        for (int i = 0; i < size; ++i) {
            popupMenu.getMenu().add(0, i, 0, ((CustomGrade) ((ClassInfo) GlobalVar.classes.get(GlobalVar.state.classIndex)).customGrades.get(i)).name);
        }

        // Ids 0 to size-1 are the class's custom grades, and the three fixed entries take size,
        // size+1 and size+2. The listener copies only the item title into target, so the ids are
        // not used to look anything up.
        popupMenu.getMenu().add(0, size, 0, this.getString(2131886872));
        popupMenu.getMenu().add(0, size + 1, 0, this.getString(2131886085));
        popupMenu.getMenu().add(0, size + 2, 0, this.getString(2131886565));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                target.setText(item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }

    // 更新报表
    public void refreshReport() {
        ClassroomData datetools = new ClassroomData();
        this.contentLayout.removeAllViews();
        // A view can have only one parent. attendanceLayout may still sit in contentLayout or in
        // the previous chartRow, so its whole parent is cleared before it is added again below.
        if (this.attendanceLayout.getParent() != null) {
            ((ViewGroup) this.attendanceLayout.getParent()).removeAllViews();
        }
        int s = 0;
        for (int i = 0; i < GlobalVar.assignments.size(); i++) {
            if (periodFilter.equals("All")
                    || ((Assignment) GlobalVar.assignments.get(i)).date >= this.rangeStart && ((Assignment) GlobalVar.assignments.get(i)).date <= this.rangeEnd) {
                s++;
            }
        }
        // With categories, the category summary card is built even when no assignment falls in the
        // period. It is only attached to contentLayout when s > 0.
        if (((ClassInfo) GlobalVar.classes.get(GlobalVar.state.classIndex)).useCategories) {
            this.loadScores();
            LinearLayout summaryLayout = new LinearLayout(this);
            summaryLayout.setGravity(17);
            summaryLayout.setOrientation(LinearLayout.VERTICAL);
            summaryLayout.setPadding(this.padding2, this.padding2, this.padding2, this.padding2);
            summaryLayout.setBackgroundResource(2131231119);
            summaryLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (300 * this.scale), -2));
            summaryLayout.getBackground().setColorFilter(ColorHelper.getColor(this, 2131099755), PorterDuff.Mode.MULTIPLY);
            summaryLayout.setElevation(5.0F);
            TextView headerText = new TextView(this);
            headerText.setTextSize(16.0F);
            headerText.setGravity(17);
            headerText.setTextColor(ColorHelper.getColor(this, 2131099767));
            headerText.setText(this.getString(2131886299));
            int pad = this.padding2;
            headerText.setPadding(pad, pad, pad, pad);
            summaryLayout.addView(headerText);
            // Widths are fixed in dp so the name and value columns line up across category rows.
            int valueWidth = (int) (80.0F * this.scale);
            int nameWidth = (int) (160.0F * this.scale);
            if (this.screenWidth >= 650) {
                valueWidth = (int) (this.scale * 80.0F);
                nameWidth = (int) (180.0F * this.scale);
            }

            for (int catIndex = 0; catIndex < ((ClassInfo) GlobalVar.classes.get(GlobalVar.state.classIndex)).categories.size(); ++catIndex) {
                int categoryWeight;
                // Unweighted classes use a weight of 1 for every category. The weight only appears
                // in the label, as "name (w%)", while isRunning is true.
                if (((ClassInfo) GlobalVar.classes.get(GlobalVar.state.classIndex)).weightedCategories) {
                    try {
                        categoryWeight = ((Category) ((ClassInfo) GlobalVar.classes.get(GlobalVar.state.classIndex)).categories.get(catIndex)).weight;
                    } catch (NumberFormatException e) {
                        categoryWeight = 0;
                    }
                } else {
                    categoryWeight = 1;
                }

                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(0);
                rowLayout.setGravity(17);
                TextView labelView = new TextView(this);
                labelView.setTextSize(14.0F);
                labelView.setWidth(nameWidth);
                labelView.setTextColor(ColorHelper.getColor(this, 2131099767));
                if (this.isRunning) {
                    StringBuilder nameBuilder = new StringBuilder();
                    nameBuilder.append(((Category) ((ClassInfo) GlobalVar.classes.get(GlobalVar.state.classIndex)).categories.get(catIndex)).name);
                    nameBuilder.append(" (");
                    nameBuilder.append(categoryWeight);
                    nameBuilder.append("%)");
                    labelView.setText(nameBuilder.toString());
                } else {
                    labelView.setText(((Category) ((ClassInfo) GlobalVar.classes.get(GlobalVar.state.classIndex)).categories.get(catIndex)).name);
                }

                labelView.setPadding(this.padding2 * 2, this.padding2, this.padding2, this.padding2);
                rowLayout.addView(labelView);
                // A value of -1.0 in averages marks a category with no average and shows "N/A".
                // The averages and scoreTexts arrays are read after loadScores() runs and hold 50
                // slots, so the class needs 50 or fewer categories.
                if (this.averages[catIndex] == -1.0) {
                    labelView = new TextView(this);
                    labelView.setTextSize(14.0F);
                    labelView.setWidth(valueWidth);
                    int valuePad = this.padding2;
                    labelView.setPadding(valuePad * 2, valuePad, valuePad, valuePad);
                    labelView.setTextColor(ColorHelper.getColor(this, 2131099767));
                    labelView.setText("N/A");
                    TextView blankView = new TextView(this);
                    blankView.setTextSize(14.0F);
                    blankView.setWidth(valueWidth);
                    blankView.setTextColor(ColorHelper.getColor(this, 2131099767));
                    blankView.setText("");
                    pad = this.padding2;
                    blankView.setPadding(pad, pad, pad, pad);
                    rowLayout.addView(labelView);
                    rowLayout.addView(blankView);
                } else {
                    labelView = new TextView(this);
                    labelView.setTextSize(14.0F);
                    labelView.setWidth(valueWidth);
                    pad = this.padding2;
                    labelView.setPadding(pad * 2, pad, pad, pad);
                    labelView.setTextColor(ColorHelper.getColor(this, 2131099767));
                    TextView scoreView = new TextView(this);
                    scoreView.setTextSize(14.0F);
                    scoreView.setWidth(valueWidth);
                    scoreView.setTextColor(ColorHelper.getColor(this, 2131099767));
                    scoreView.setText(this.scoreTexts[catIndex]);
                    pad = this.padding2;
                    scoreView.setPadding(pad, pad, pad, pad);
                    rowLayout.addView(scoreView);
                }

                summaryLayout.addView(rowLayout);
            }

            if (s <= 0) {
                this.attendanceLayout.setVisibility(LinearLayout.GONE);
                this.contentLayout.setVisibility(LinearLayout.GONE);
            } else {
                // On wide screens the chart and summary sit side by side in a new chartRow.
                // Otherwise they stack vertically in contentLayout.
                if (this.screenWidth > 650) {
                    ViewGroup group = this.chartRow;
                    if (group != null) {
                        group.removeAllViews();
                    }

                    TextView spacer = new TextView(this);
                    spacer.setText("  ");
                    this.chartRow = new LinearLayout(this);
                    this.chartRow.setOrientation(LinearLayout.HORIZONTAL);
                    this.chartRow.addView(this.attendanceLayout);
                    this.chartRow.addView(spacer);
                    this.chartRow.addView(summaryLayout);
                    this.contentLayout.addView(this.chartRow);
                    TextView spacer2 = new TextView(this);
                    spacer2.setText("  ");
                    this.contentLayout.addView(spacer2);
                } else {
                    this.contentLayout.addView(this.attendanceLayout);
                    TextView spacer = new TextView(this);
                    spacer.setText("  ");
                    this.contentLayout.addView(spacer);
                    this.contentLayout.addView(summaryLayout);
                    this.contentLayout.setVisibility(LinearLayout.VISIBLE);
                }
            }

            TextView gapView = new TextView(this);
            gapView.setTextSize(1, 10.0F);
            gapView.setText(" ");
            this.contentLayout.addView(gapView);
        } else if (s > 0) {
            this.contentLayout.addView(this.attendanceLayout);
            TextView gapView = new TextView(this);
            gapView.setTextSize(1, 10.0F);
            gapView.setText(" ");
            this.contentLayout.addView(gapView);
            this.contentLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            this.attendanceLayout.setVisibility(LinearLayout.GONE);
            this.contentLayout.setVisibility(LinearLayout.GONE);
        }

        for (int i = 0; i < GlobalVar.assignments.size(); ++i) {
            if (this.periodFilter.equals("All") || ((Assignment) GlobalVar.assignments.get(i)).date >= this.rangeStart && ((Assignment) GlobalVar.assignments.get(i)).date <= this.rangeEnd) {
                // The per-row view arrays are indexed by position in GlobalVar.assignments, not by
                // filtered position. Every assignment index must therefore be below maxRows (200),
                // and the views must exist before this runs.
                this.dateViews[i].setText(datetools.getMonthName(this, ((Assignment) GlobalVar.assignments.get(i)).date) + " " + datetools.getDayOfMonthText(this, ((Assignment) GlobalVar.assignments.get(i)).date));
                this.descriptionViews[i].setText(((Assignment) GlobalVar.assignments.get(i)).name);
                if (((ClassInfo) GlobalVar.classes.get(GlobalVar.state.classIndex)).useCategories) {
                    if (((Assignment) GlobalVar.assignments.get(i)).category.equals("")) {
                        this.commentViews2[i].setText(this.getString(2131886300));
                        this.commentViews2[i].setTextColor(ColorHelper.getColor(this, 2131099761));
                    } else {
                        this.commentViews2[i].setText(((Assignment) GlobalVar.assignments.get(i)).category);
                        this.commentViews2[i].setTextColor(ColorHelper.getColor(this, 2131099768));
                    }
                } else {
                    this.commentViews2[i].setText("");
                    this.commentViews2[i].setTextColor(ColorHelper.getColor(this, 2131099768));
                }

                this.refreshGradeCell(i);

                List<?> entry;
                String comment;
                // Comments use the same [studentId, text] pairs as scores. Only the first match
                // for the current student is shown.
                List<?> foundComment = ((Assignment) GlobalVar.assignments.get(i)).comments.stream().filter((stu) -> {
                    return ((String) stu.get(0)).equals(((Student2) GlobalVar.students.get(this.studentIndex)).id);
                }).collect(Collectors.toList());
                if (foundComment.size() > 0) {
                    entry = (List<?>) foundComment.get(0);
                    comment = (String) entry.get(1);
                } else {
                    comment = "";
                }

                if (comment.equals("")) {
                    this.commentViews[i].setText(this.getString(2131886100));
                    this.commentViews[i].setTypeface((Typeface) null, Typeface.ITALIC);
                    this.commentViews[i].setTextColor(ColorHelper.getColor(this, 2131099766));
                    // On narrow screens, rows without a comment hide gradeRows[i]. The row is set
                    // back to VISIBLE only when a comment exists, so on wide screens an empty
                    // comment leaves its previous visibility unchanged.
                    if (this.screenWidth < (int) (600.0F * this.scale)) {
                        this.gradeRows[i].setVisibility(LinearLayout.GONE);
                    }
                } else {
                    this.commentViews[i].setText(comment);
                    this.commentViews[i].setTypeface((Typeface) null, Typeface.NORMAL);
                    this.commentViews[i].setTextColor(ColorHelper.getColor(this, 2131099768));
                    this.gradeRows[i].setVisibility(LinearLayout.VISIBLE);
                }

                TextView gapView = new TextView(this);
                gapView.setTextSize(1, 10.0F);
                gapView.setText(" ");
                // cardLayouts[i] can be added again on each refresh only because
                // contentLayout.removeAllViews() at the top detached it.
                this.contentLayout.addView(this.cardLayouts[i]);
                this.contentLayout.addView(gapView);
            }
        }
    }
}
