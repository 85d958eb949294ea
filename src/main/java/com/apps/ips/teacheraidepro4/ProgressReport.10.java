package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;

import g.b_2;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import model.ClassInfo;
import app.model.GradeCalculator;

/**
 * Per-student progress screen with attendance, assignment and report modes, plus PDF, email and
 * WhatsApp export.
 */
public class ProgressReport extends b_2 {
    public int screenWidth;
    public String reportType;
    public boolean darkTheme;

    public TextView dateLabel;
    public LinearLayout legendLayout;
    public TextView emptyView;
    public String periodFilter;
    public boolean firstNameFirst;

    public int studentIndex;
    public boolean hasData;
    public GoogleAccountCredential credential;

    public GoogleSignInAccount signedInAccount;

    public int maxCategories = 200;
    public int maxRows = 200;
    public int maxColumns = 200;
    public int columnCount;
    public int rowCount = 0;
    /**
     * One button per assignment column, indexed the same as GlobalVar.assignments. A column index
     * must stay below 200.
     */
    public TextView[] actionButtons = new TextView[200];
    public String[] labels = new String[50];
    public boolean hasReportData = false;
    public boolean dataLoaded;

    public int screenHeight;
    public int cellSpacing;
    public float scale;

    public boolean calculating = false;

    public long rangeStart = 0;
    public long rangeEnd = 0;
    public long lastClickTime;
    public GlobalVar globals = GlobalVar.getInstance();
    public String headerText = "";

    public MaterialButtonToggleGroup modeToggleGroup, filterToggleGroup, assignmentSortToggle;
    public BottomNavigationView bottomNav;

    public FloatingActionButton fabPdf;
    public FloatingActionButton exportFab;

    public static final String[] gmailScopes = new String[]{GmailScopes.GMAIL_SEND};
    public Gmail gmailService;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean includeFirstSection;
    public boolean includeThirdSection;
    public boolean hasSelection;
    public boolean colorCodes;
    public boolean showAttendancePercent;
    public String attendancePercentSymbol;
    public String decimalSeparator;

    public boolean hasPhoneNumber = false;
    public boolean hasMobileNumber = false;

    public boolean hasAttendance;
    public boolean hasAssignments;
    public boolean hasComments;

    public boolean canExport;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_report_options:
                showReportOptions();
                break;
            case R.id.action_email:
                exportReport("email");
                break;
            case R.id.action_export:
                // Without export permission, a settings prompt is shown instead of the PDF dialog.
                if(canExport)
                    showExportDialog();
                else
                    showSettingsPrompt(getString(R.string.permission), getString(R.string.insufficient));
                break;
            case R.id.action_view:
                exportReport("view");
                break;
            case R.id.action_delete:
                deleteExistingPdf();
                break;
            case R.id.action_whatsapp:
                exportReport("WhatsApp");
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        MenuItem mailItem = menu.findItem(R.id.action_export);
        MenuItem whatsAppItem = menu.findItem(R.id.action_whatsapp);
        MenuItem notificationItem = menu.findItem(R.id.action_set_notification);
        // The notification item from the shared menu is always hidden on this screen.
        notificationItem.setVisible(false);

        // WhatsApp stays visible if either a phone number or a mobile number exists.
        if(!hasPhoneNumber && !hasMobileNumber)
            whatsAppItem.setVisible(false);
        if(!isExportAvailable())
            mailItem.setVisible(false);
        // Without report data, both delete and export are hidden, whatever isExportAvailable
        // returns.
        if (!hasReportData) {
            deleteItem.setVisible(false); // Hide the delete option
            mailItem.setVisible(false);
        }
        MenuItem reportOptionsItem = menu.findItem(R.id.action_report_options);
        MenuItem settingsMenuItem = menu.findItem(R.id.action_setup);
        // Both icons are re-tinted with the accent colour each time the menu is prepared.
        reportOptionsItem.getIcon().setColorFilter(D.a_2.getColor(this, R.color.accent),PorterDuff.Mode.MULTIPLY);
        settingsMenuItem.getIcon().setColorFilter(D.a_2.getColor(this, R.color.accent),PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e("TAPRO33", "save: " + reportType);
        // The report mode and the selected student index are saved under these keys.
        outState.putString("mode", reportType);
        outState.putInt("currentStudentInt", studentIndex);      //id of student to show
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only screens 950 wide or more preload data when the activity starts.
        if(screenWidth>=950){
            preloadData();
        }

        signedInAccount = GoogleSignIn.getLastSignedInAccount(this);

        hasData = ((GlobalVar) getApplicationContext()).hasData();

        // The credential is rebuilt on every start and asks only for the Gmail send scope from
        // gmailScopes.
        credential = GoogleAccountCredential
                .usingOAuth2(getApplicationContext(), Arrays.asList(gmailScopes))
                .setBackOff(new ExponentialBackOff());

        // prefs must be set before onStart, because it is read here.
        headerText = prefs.getString("pdfHeaderText", "");

        initGmailService();

        // Screens 600 wide or more show the toggle group and hide the bottom navigation. Narrower
        // screens do the reverse.
        if(screenWidth>=600) {      // wider screens use the toggle group
            modeToggleGroup.setVisibility(View.VISIBLE);
            bottomNav.setVisibility(View.GONE);
            if (reportType.equals("Attendance")) {
                // check() takes a button view id, so the mode buttons must carry ids 1, 2 and 3 in
                // this order.
                modeToggleGroup.check(1);
                filterToggleGroup.setVisibility(View.GONE);
                assignmentSortToggle.setVisibility(View.GONE);
            } else if (reportType.equals("Assignments")) {
                modeToggleGroup.check(2);
                filterToggleGroup.setVisibility(View.GONE);
                ClassInfo classInfo = GlobalVar.classes.get(GlobalVar.settings.currentClass);
                if (classInfo.sortAssignments) {
                    assignmentSortToggle.setVisibility(View.VISIBLE);
                    // "date" selects button 1, and any other sort value selects button 2.
                    if(GlobalVar.settings.assignmentSort.equals("date"))
                        assignmentSortToggle.check(1);
                    else
                        assignmentSortToggle.check(2);
                }
                else
                    assignmentSortToggle.setVisibility(View.GONE);
            } else {
                modeToggleGroup.check(3);
                filterToggleGroup.setVisibility(View.VISIBLE);
                assignmentSortToggle.setVisibility(View.GONE);
            }
        }
        else {          // narrow screens use the bottom navigation
            modeToggleGroup.setVisibility(View.GONE);
            bottomNav.setVisibility(View.VISIBLE);
            if (reportType.equals("Attendance")) {
                bottomNav.setSelectedItemId(R.id.nav_attendance);
                filterToggleGroup.setVisibility(View.GONE);
                assignmentSortToggle.setVisibility(View.GONE);
            } else if (reportType.equals("Assignments")) {
                bottomNav.setSelectedItemId(R.id.nav_assignments);
                filterToggleGroup.setVisibility(View.GONE);
                ClassInfo classInfo = GlobalVar.classes.get(GlobalVar.settings.currentClass);
                if (classInfo.sortAssignments) {
                    assignmentSortToggle.setVisibility(View.VISIBLE);
                    if(GlobalVar.settings.assignmentSort.equals("date"))
                        assignmentSortToggle.check(1);
                    else
                        assignmentSortToggle.check(2);
                }
                else
                    assignmentSortToggle.setVisibility(View.GONE);
            } else {
                bottomNav.setSelectedItemId(R.id.nav_report);
                filterToggleGroup.setVisibility(View.VISIBLE);
                assignmentSortToggle.setVisibility(View.GONE);
                // Only narrow screens reset the filter to its first button here.
                filterToggleGroup.check(1);
            }
        }

    }

    public String formatFloat(Float x) {
        DecimalFormat df;
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        // Any separator setting other than "." is treated as a comma, with "." then used for
        // grouping. decimalSeparator must be set before this is called.
        if(decimalSeparator.equals("."))
        {
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormatSymbols.setGroupingSeparator(',');
        }
        else
        {
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormatSymbols.setGroupingSeparator('.');
        }

        // The ".###" in the pattern is overridden by the fraction-digit limits set below.
        df = new DecimalFormat("###,###.###", decimalFormatSymbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        // Whole numbers only, rounded half up: 2.5 gives "3", and 1234.5 gives "1,235", or "1.235"
        // with a comma separator.
        df.setMaximumFractionDigits(0);
        return df.format(x);
    }

    public String formatDouble(double x) {
        DecimalFormat df;
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        if(decimalSeparator.equals("."))
        {
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormatSymbols.setGroupingSeparator(',');
        }
        else
        {
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormatSymbols.setGroupingSeparator('.');
        }

        df = new DecimalFormat("###,###.###", decimalFormatSymbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        // At most one decimal: 2.25 gives "2.3", and 7.0 gives "7" with no trailing zero.
        df.setMaximumFractionDigits(1);
        return df.format(x);
    }

    public void refreshGradeCell(int columnIndex) {
        // Each grade row holds the student id at index 0 and the score at index 1.
        Predicate<List<String>> checkStudentId = row -> row.get(0).equals(GlobalVar.students.get(studentIndex).id);  // get one student
        List<List<String>> studentGradeArray = GlobalVar.assignments.get(columnIndex).grades.stream().filter(checkStudentId).collect(Collectors.toList());

        String displayResult;
        String result = "";

        // Only the first row that matches is used. With no row, the score stays empty and shows as
        // a dash.
        if (studentGradeArray.size() > 0) {
            result = studentGradeArray.get(0).get(1);
        }

        GradeCalculator gradeCalc = new GradeCalculator();
        displayResult = gradeCalc.getDisplayScore(this, result);
        Integer resultColor = gradeCalc.getScoreColor(this, result,(int)GlobalVar.assignments.get(columnIndex).maxPoints);

        String colorStr;
        if (displayResult.equals("")) {
            actionButtons[columnIndex].setText(getString(R.string.dash_hdr));
            if (colorCodes) {
                actionButtons[columnIndex].setTextColor(Color.WHITE);
                // Masking with 0xFFFFFF drops the alpha byte so parseColor gets an opaque colour.
                // For example, 0x80FF0000 becomes "#FF0000".
                colorStr = String.format("#%06X", (0xFFFFFF & D.a_2.getColor(this, R.color.backgroundLight)));
            }
            else {
                actionButtons[columnIndex].setTextColor(D.a_2.getColor(this, R.color.accent));
                colorStr = String.format("#%06X", (0xFFFFFF & D.a_2.getColor(this, R.color.hilightbackground)));
            }
            actionButtons[columnIndex].getBackground().setColorFilter(Color.parseColor(colorStr), PorterDuff.Mode.MULTIPLY);
            // Returning early stops an empty score from getting the max-points suffix or the score
            // colour.
            return;
        }

        // numeric scores also show the maximum points
        try {
            // Only scores that parse as numbers get " / max". Maximum points are cut to an int, so
            // 8 with 9.5 max shows "8 / 9".
            Double.parseDouble(result);
            actionButtons[columnIndex].setText(displayResult + " / " + (int) GlobalVar.assignments.get(columnIndex).maxPoints);
        } catch (NumberFormatException e) {
            actionButtons[columnIndex].setText(displayResult);
        }

        if (colorCodes) {
            actionButtons[columnIndex].setTextColor(Color.WHITE);
            actionButtons[columnIndex].getBackground().setColorFilter(resultColor, PorterDuff.Mode.MULTIPLY);
        }
        else {
            actionButtons[columnIndex].setTextColor(D.a_2.getColor(this, R.color.accent));
            colorStr = String.format("#%06X", (0xFFFFFF & D.a_2.getColor(this, R.color.hilightbackground)));
            actionButtons[columnIndex].getBackground().setColorFilter(Color.parseColor(colorStr), PorterDuff.Mode.MULTIPLY);
        }
    }

    public void showExportDialog() {
        String[] items = {getString(R.string.info_section), getString(R.string.mahr_classroom), getString(R.string.annotation)};
        boolean[] checkedItems = new boolean[items.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pdf_prompt));
        // checkedItems starts all false, which matches the null initial selection passed here.
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    checkedItems[which] = true;

                } else {
                    checkedItems[which] = false;

                }
            }
        });

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkedItems[0])
                    includeFirstSection = true;
                else
                    includeFirstSection = false;
                if(checkedItems[1])
                    hasSelection = true;
                else
                    hasSelection = false;
                if(checkedItems[2])
                    includeThirdSection = true;
                else
                    includeThirdSection = false;

                //first delete all existing PDF files
                String str = GlobalVar.classes.get(GlobalVar.settings.currentClass).name.replaceAll("[\\\\/?:\"*><|]", "-");
                // Each student's earlier PDF for this class is removed before new ones are made.
                // Missing files are skipped, and a failed delete is ignored.
                for(int hh=0; hh<GlobalVar.students.size(); hh++) {
                    String fileName =   GlobalVar.students.get(hh).firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
                            GlobalVar.students.get(hh).lastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
                            GlobalVar.students.get(hh).studentCode.replaceAll("[\\\\/?:\"*><|]", "-");
                    File file = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/"+fileName+"_"+str+"_Progress_Report.pdf");
                    if(file.exists()) {
                        file.delete();
                    }
                }

                // Runs only after the section flags above are set, since they were read from this
                // dialog.
                showLoadingDialog();

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();

    }

    public void selectRangePopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        String[] rangeLabels = {
                getString(R.string.range_today),
                getString(R.string.range_week),
                getString(R.string.range_month),
                getString(R.string.range_all_time),
                getString(R.string.range_custom)
        };

        for (int i = 0; i < rangeLabels.length; i++) {
            popup.getMenu().add(0, i, 0, rangeLabels[i]);
        }

        popup.setOnMenuItemClickListener(item -> {
            // Menu item ids equal indexes into rangeLabels, so each branch must keep the same
            // order as the label array.
            if (item.getItemId() == 0) {
                dateLabel.setText(rangeLabels[item.getItemId()]);
                periodFilter = "Today";

                // Go back to the start of the current day
                java.util.Calendar cal = java.util.Calendar.getInstance();
                int hours = cal.get(java.util.Calendar.HOUR_OF_DAY);
                int mins = cal.get(java.util.Calendar.MINUTE);
                int secs = cal.get(java.util.Calendar.SECOND);
                // Subtracts only hours, minutes and seconds, so the start keeps the current
                // second's milliseconds. At 14:30:15 this is (14*3600 + 30*60 + 15) * 1000 =
                // 52,215,000 ms.
                long msToSubtract = (hours * 3600L + mins * 60L + secs) * 1000L;

                rangeStart = System.currentTimeMillis() - msToSubtract;
                // 86,400,000 ms is 24 hours, so the range ends at the same clock time on the next
                // day.
                rangeEnd = rangeStart + 86_400_000L;

                prefsEditor.putString("dateRangeString", periodFilter);
                // commit() writes synchronously, so the chosen period is stored before the report
                // is rebuilt.
                prefsEditor.commit();
                refreshReport2();
            }
            if (item.getItemId() == 1) {
                dateLabel.setText(rangeLabels[item.getItemId()]);
                periodFilter = "Week";

                // Go back by the day of the week, then span 7 days
                java.util.Calendar cal = java.util.Calendar.getInstance();
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting it always lands on a
                // Saturday before today, even on a Sunday. The current time of day is kept.
                cal.add(java.util.Calendar.DAY_OF_MONTH, -cal.get(java.util.Calendar.DAY_OF_WEEK));

                rangeStart = cal.getTimeInMillis();
                // 7 days is 604,800,000 ms, counted from that Saturday's time of day.
                rangeEnd = rangeStart + 7L * 24 * 60 * 60 * 1000L;

                prefsEditor.putString("dateRangeString", periodFilter);
                prefsEditor.commit();
                refreshReport2();
            }
            if (item.getItemId() == 2) {
                dateLabel.setText(rangeLabels[item.getItemId()]);
                periodFilter = "Month";

                // Go back by the day of the month, then span 30 days
                java.util.Calendar cal = java.util.Calendar.getInstance();
                // Subtracting DAY_OF_MONTH lands on the last day of the previous month at the
                // current time of day. On March 10 this gives February 28 or 29.
                cal.add(java.util.Calendar.DAY_OF_MONTH, -cal.get(java.util.Calendar.DAY_OF_MONTH));

                rangeStart = cal.getTimeInMillis();
                // A fixed 30 days (2,592,000,000 ms), whatever the real month length.
                rangeEnd = rangeStart + 30L * 24 * 60 * 60 * 1000L;

                prefsEditor.putString("dateRangeString", periodFilter);
                prefsEditor.commit();
                refreshReport2();
            }
            if (item.getItemId() == 3) {
                dateLabel.setText(rangeLabels[item.getItemId()]);
                periodFilter = "All";
                long startMillis = 1672611360000L;
                // 6 * 30 days is 15,552,000,000 ms, so the end lies about 180 days ahead and
                // later-dated entries still fall in range.
                long sixMonths = 6L * 30 * 24 * 60 * 60 * 1000L;

                rangeStart = startMillis;
                rangeEnd = System.currentTimeMillis() + sixMonths;

                prefsEditor.putString("dateRangeString", periodFilter);
                prefsEditor.commit();
                refreshReport2();
            }
            if (item.getItemId() == 4) {
                // The custom range stores nothing here and leaves the date fields to the dialog.
                showDateRangeDialog();
            }
            return true;
        });

        popup.show();
    }


    public void showStudentList(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        // The menu item id is the student's index in GlobalVar.students, and the name order
        // follows firstNameFirst.
        for (int i = 0; i < GlobalVar.students.size(); i++) {
            if (firstNameFirst)
                popup.getMenu().add(0, i, 0, GlobalVar.students.get(i).firstName + " " + GlobalVar.students.get(i).lastName);
            else
                popup.getMenu().add(0, i, 0, GlobalVar.students.get(i).lastName + ", " + GlobalVar.students.get(i).firstName);
        }

        popup.setOnMenuItemClickListener(new StudentMenuListener(this));
        popup.show();
    }
}
