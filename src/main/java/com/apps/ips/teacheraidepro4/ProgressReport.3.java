package com.apps.ips.teacheraidepro4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import base.BaseActivity;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import app.model.GradeCalculator;
import util.ColorHelper;

public class ProgressReport extends BaseActivity {
    public LinearLayout headerLayout2;
    public TextView dateText;
    /**
     * Row arrays are fixed at 200 entries and column arrays at 50. An index past those sizes
     * throws rather than growing the array.
     */
    public TextView[] commentViews = new TextView[200];
    public TextView[] noteTexts = new TextView[200];
    public double[] maxScores = new double[50];
    public String[] labels = new String[50];

    public boolean exportEnabled;
    public boolean includeAttendance, includeAssignments, includeDescription, includeStudentNotes, includeCharts, includeAttendanceLegend, includeHeader, showAttendancePercent;
    public boolean darkTheme;
    public float scale;
    public int padding2;
    public int screenWidth;

    public TypedValue selectableBackground;
    public int positiveColor, negativeColor;

    public GlobalVar globals = GlobalVar.getInstance();
    public Calendar calendar;
    public String periodFilter;
    public String attendancePercentSymbol;
    public String reportType;
    public String currentFilter = "";
    public String[] scoreTexts = new String[50];
    public boolean dataChanged = false;
    public boolean calculating = false;
    public long timestampMillis = 0L;
    public boolean whatsAppInstalled = false;
    public boolean whatsAppBusinessInstalled = false;
    public int maxRows = 200;
    public int maxCategories = 200;
    public TextView countView;
    public int[] categoryCounts;
    public int studentIndex;
    public int columnCount = 0;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Builds the eight report options, each row a checkbox and a label. Changes are applied to the
     * fields and persisted only on OK; Cancel leaves them untouched.
     */
    public void showReportOptions() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding2,padding2,padding2,padding2);

        LinearLayout[] optionLayouts = new LinearLayout[8];
        TextView[] optionTexts = new TextView[8];
        CheckBox[] optionCheckBoxes = new CheckBox[8];

        for (int i = 0; i < optionLayouts.length; i++) {
            optionLayouts[i] = new LinearLayout(this);
            optionLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            optionLayouts[i].setPadding(padding2, padding2, padding2, padding2);
            optionTexts[i] = new TextView(this);
            optionTexts[i].setTextSize(1, 17.0f);
            optionCheckBoxes[i] = new CheckBox(this);
            optionLayouts[i].addView(optionCheckBoxes[i]);
            optionLayouts[i].addView(optionTexts[i]);

            layout.addView(optionLayouts[i]);
        }

        TextView headerLink = new TextView(this);
        headerLink.setText(getString(R.string.pdf_header_footer).toUpperCase());
        headerLink.setTextSize(16);
        headerLink.setTypeface(null, Typeface.BOLD);
        headerLink.setTextColor(ColorHelper.getColor(this, R.color.colorPrimary));
        headerLink.setPadding(padding2 * 3,padding2,padding2,padding2);
        headerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProgressReport.this, SettingsPDFHeader.class);
                intent.putExtra("scale", scale);
                startActivity(intent);
            }
        });

        // The header link opens SettingsPDFHeader and passes the display scale along.
        optionLayouts[0].addView(headerLink);  // Header link
        optionTexts[0].setText(getString(R.string.search_show_student_header));
        // The header row is hidden, but its checkbox is still initialised and read on OK, so
        // includeHeader keeps its stored value.
        optionLayouts[0].setVisibility(View.GONE);
        optionTexts[1].setText(getString(R.string.flag_reference));
        optionTexts[2].setText(getString(R.string.attendance_count));
        // Rows 2, 3 and 5 get four times the padding so they appear indented beneath the option
        // above them.
        optionLayouts[2].setPadding(padding2 * 4,padding2,padding2,padding2);
        optionTexts[3].setText(getString(R.string.include_attendance_percent)+"   ");
        optionLayouts[3].setPadding(padding2 * 4,padding2,padding2,padding2);
        optionTexts[4].setText(getString(R.string.include_graded_assignments));
        optionTexts[5].setText(getString(R.string.text_300_word_limit));
        optionLayouts[5].setPadding(padding2 * 4,padding2,padding2,padding2);
        optionTexts[6].setText(getString(R.string.include_charts));
        optionTexts[7].setText(getString(R.string.attendance_student_notes));

        // Create the symbol button
        final MaterialButton symbolButton = new MaterialButton(this);
        symbolButton.setText(attendancePercentSymbol);
        // Set the text color to white
        symbolButton.setTextColor(Color.WHITE);
        symbolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSymbolMenu(symbolButton, symbolButton);
            }
        });
        // Add the button to the layout
        optionLayouts[3].addView(symbolButton);

        if (includeHeader) {
            optionCheckBoxes[0].setChecked(true);
        } else {
            optionCheckBoxes[0].setChecked(false);
        }

        if (includeAttendance) {
            optionCheckBoxes[1].setChecked(true);
        } else {
            optionCheckBoxes[1].setChecked(false);
        }

        if (includeAttendanceLegend) {
            optionCheckBoxes[2].setChecked(true);
        } else {
            optionCheckBoxes[2].setChecked(false);
        }

        if (showAttendancePercent) {
            optionCheckBoxes[3].setChecked(true);
        } else {
            optionCheckBoxes[3].setChecked(false);
        }

        if (includeAssignments) {
            optionCheckBoxes[4].setChecked(true);
        } else {
            optionCheckBoxes[4].setChecked(false);
        }

        if (includeDescription) {
            optionCheckBoxes[5].setChecked(true);
        } else {
            optionCheckBoxes[5].setChecked(false);
        }

        if (includeCharts) {
            optionCheckBoxes[6].setChecked(true);
        } else {
            optionCheckBoxes[6].setChecked(false);
        }

        if (includeStudentNotes) {
            optionCheckBoxes[7].setChecked(true);
        } else {
            optionCheckBoxes[7].setChecked(false);
        }



        scrollView.addView(layout);

        builder.setTitle(getString(R.string.choose_items));
        builder.setView(scrollView);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (optionCheckBoxes[0].isChecked()) {
                    includeHeader = true;
                } else {
                    includeHeader = false;
                }

                if (optionCheckBoxes[1].isChecked()) {
                    includeAttendance = true;
                } else {
                    includeAttendance = false;
                }

                if (optionCheckBoxes[2].isChecked()) {
                    includeAttendanceLegend = true;
                } else {
                    includeAttendanceLegend = false;
                }

                if (optionCheckBoxes[3].isChecked()) {
                    showAttendancePercent = true;
                } else {
                    showAttendancePercent = false;
                }

                if (optionCheckBoxes[4].isChecked()) {
                    includeAssignments = true;
                } else {
                    includeAssignments = false;
                }

                if (optionCheckBoxes[5].isChecked()) {
                    includeDescription = true;
                } else {
                    includeDescription = false;
                }

                if (optionCheckBoxes[6].isChecked()) {
                    includeCharts = true;
                } else {
                    includeCharts = false;
                }

                if (optionCheckBoxes[7].isChecked()) {
                    includeStudentNotes = true;
                } else {
                    includeStudentNotes = false;
                }

                prefsEditor.putBoolean("reportIncludeHeader", includeHeader);
                prefsEditor.putBoolean("reportIncludeAttendanceLegend", includeAttendanceLegend);
                prefsEditor.putBoolean("showAttendancePercent", showAttendancePercent);
                prefsEditor.putBoolean("reportIncludeAttendance", includeAttendance);
                prefsEditor.putBoolean("reportIncludeAssignments", includeAssignments);
                prefsEditor.putBoolean("reportIncludeDescription", includeDescription);
                prefsEditor.putBoolean("reportIncludeStudentNotes", includeStudentNotes);
                prefsEditor.putBoolean("reportIncludeCharts", includeCharts);
                // commit() writes synchronously, so the new options are persisted before the
                // dialog closes.
                prefsEditor.commit();

            }


        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }



    /**
     * Clears the calculating state and makes the header inert and transparent before export
     * availability is re-evaluated.
     */
    public void resetLayout() {
        calculating = false;
        headerLayout2.setClickable( false );
        headerLayout2.setBackgroundColor(0);

        canExport();
    }


    /**
     * Lists the attendance codes as "symbol  description". The choice is saved immediately, even
     * if the options dialog is later cancelled.
     */
    public void showSymbolMenu(View view, final MaterialButton button) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        for (int i=0; i<globals.attendanceCodes.size(); i++) {
            // The menu item id is the list index, which the click handler uses to look the code up
            // again. The code list must not change while the menu is open.
            popupMenu.getMenu().add(0, i, 0, globals.attendanceCodes.get(i).symbol + "  " +globals.attendanceCodes.get(i).description);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Handle menu item click here
                button.setText(globals.attendanceCodes.get(item.getItemId()).symbol);
                attendancePercentSymbol = globals.attendanceCodes.get(item.getItemId()).symbol;
                prefsEditor.putString("attendancePercentSymbol", attendancePercentSymbol);
                prefsEditor.commit();
                // Only the attendance report shows the percentage, so only that report rebuilds
                // its calendar grid.
                if (reportType.equals("attendance")) {
                buildCalendarGrid();
                }

                return true;
            }
        });

        popupMenu.show();
    }

    public void showDatePicker() {
        // MaterialDatePicker works in UTC milliseconds, so the local offset is negated here and
        // subtracted. Example: at UTC+2 the offset is 7,200,000, timeZoneOffset is -7,200,000, and
        // the selection moves two hours later so the picker highlights the same calendar day as
        // the local date.
        int timeZoneOffset = TimeZone.getDefault().getOffset((new Date()).getTime()) * -1;
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker()
                .setTitleText(getString(R.string.search_select_date))
                .setCalendarConstraints(new CalendarConstraints.Builder()
                        .setStart(System.currentTimeMillis() - 15552000000L)
                        .setEnd(System.currentTimeMillis() + 2592000000L)
                        .build())
                .setSelection(calendar.getTimeInMillis() - timeZoneOffset);


        MaterialDatePicker<Long> datePicker = builder.build();

        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                // This reverses the shift applied when the picker opened, turning the picker's UTC
                // day back into local time before it is stored in calendar. Both sides must use
                // the same sign convention.
                int timeZoneOffset = TimeZone.getDefault().getOffset((new Date()).getTime()) * -1;
                long selectedDate = selection + timeZoneOffset;
                calendar.setTimeInMillis(selectedDate);
                DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                dateText.setText(dateFormat.format(new java.util.Date(calendar.getTimeInMillis())));
            }
        });

        datePicker.show(getSupportFragmentManager(), "date");
    }


    public void showScoreDialog(final int index, boolean openNote) {
        final Dialog gradeDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can only close through OK or Cancel, so the Cancel handler is the place that
        // hides the forced keyboard.
        builder.setCancelable(false);
        builder.setTitle(globals.assignments.get(index).title);
        // Side padding shrinks from 50 to 20 (times scale) on screens narrower than 350.
        int padding = (int) ((screenWidth < 350 ? 20 : 50) * scale);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout scoreLayout = new LinearLayout(this);
        scoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        scoreLayout.setGravity(android.view.Gravity.CENTER);
        scoreLayout.setPadding(padding, 0, padding, padding2 * 2);

        int scoreWidth = (int) (140*scale);

        final EditText scoreInput = new EditText(this);
        scoreInput.setHint(getString(R.string.scores_input_hint));
        scoreInput.setWidth(scoreWidth);
        scoreInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        scoreInput.setInputType(8194);
        TextView maxScoreText = new TextView(this);
        maxScoreText.setPadding(0,0, padding2 * 3,0);
        int max = (int) globals.assignments.get(index).maxScore;
        maxScoreText.setText(" / "+max);
        maxScoreText.setTextSize(1, 16.0f);
        String defaultKeyboard = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());

        // For keyboards whose package is not com.sec.android.inputmethod, keys are limited to
        // minus, digits and the locale's decimal separator. The other keyboards get no key filter,
        // only the comma rewrite below.
        if (!defaultKeyboard.contains("com.sec.android.inputmethod")) {
            scoreInput.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + decimalSymbols.getDecimalSeparator()));
        } else {

            if (String.valueOf(decimalSymbols.getDecimalSeparator()).equals(",")) {
                // Listener to switch period to comma

                scoreInput.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String userInput = scoreInput.getText().toString();
                        // Setting text here fires this watcher again. That stops once no period is
                        // left. If a comma is already present, a trailing period is dropped so
                        // only one separator stays ("3,5." becomes "3,5"). Otherwise periods
                        // become commas ("3.5" becomes "3,5"), with the cursor put at the end.
                        if (userInput.endsWith(".") && userInput.contains(",")) {
                            // delete extra period
                            String modifiedInput = userInput.replace(".", "");
                            scoreInput.setText(modifiedInput.replace(".", ","));
                            scoreInput.setSelection(modifiedInput.length()); // Set the cursor at the end
                        } else if (userInput.contains(".")) {
                            scoreInput.setText(userInput.replace(".", ","));
                            scoreInput.setSelection(userInput.length()); // Set the cursor at the end
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
            }

        }

        // Each score row holds the student id at element 0 and the score at element 1. The first
        // row matching the current student is used, and an empty string is used when there is
        // none.
        List<List<String>> studentsWithScores = globals.assignments.get(index).scores.stream()
                                                                      .filter(row -> row.get(0).equals(globals.students.get(studentIndex).id))
                                                                      .collect(Collectors.toList());
        String score = "";
        if (studentsWithScores.size() > 0) {
            score = studentsWithScores.get(0).get(1);
        }

        scoreInput.setText(new GradeCalculator().getDisplayScore(this, score));


        final ImageView assignmentMenu = new ImageView(this);
        assignmentMenu.setBackgroundResource(selectableBackground.resourceId);
        assignmentMenu.setImageResource(R.drawable.ic_keyboard_hide_24px);
        assignmentMenu.setPadding(padding2, padding2, padding2, padding2);
        assignmentMenu.setColorFilter(ColorHelper.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        assignmentMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssignmentMenu(assignmentMenu, scoreInput);
            }
        });

        scoreLayout.addView(scoreInput);
        scoreLayout.addView(maxScoreText);
        scoreLayout.addView(assignmentMenu);
        mainLayout.addView(scoreLayout);

        LinearLayout descLayout = new LinearLayout(this);
        descLayout.setOrientation(LinearLayout.VERTICAL);
        descLayout.setPadding(padding2 * 4, padding2, padding2 * 4, padding2);
        descLayout.setBackgroundResource(R.drawable.rounded_border_columns);

        final EditText descInput = new EditText(this);
        descInput.setHint(getString(R.string.description_input_hint));
        descInput.setSingleLine(false);
        descInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // The no_comment placeholder is shown in the list but is never copied into the editable
        // description.
        if (!((TextView) commentViews[index]).getText().toString().equals(getString(R.string.no_comment))) {
            descInput.setText(((TextView) commentViews[index]).getText().toString());
        }

        descLayout.addView(descInput);
        mainLayout.addView(descLayout);

        if (openNote) {
            descInput.requestFocus();

        } else {
            scoreInput.setSelectAllOnFocus(true);
            scoreInput.requestFocus();
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard open for whichever field took focus above. Cancel hides it again
        // through the score field's window token.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,1);

        builder.setView(mainLayout);
        // Saving is delegated to GradeDialogListener with both inputs and the assignment index.
        builder.setPositiveButton(getString(R.string.ok), new GradeDialogListener(this, scoreInput, descInput, index));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);
            }
        });

        gradeDialog = builder.create();

        gradeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Show
        gradeDialog.show();
        // The width is applied after show(). On screens at least 600 wide the dialog is fixed at
        // 500 × scale pixels; narrower screens keep the default width.
        if (screenWidth >= 600) {
            gradeDialog.getWindow().setLayout((int) (scale * 500), WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }

    public void sharePdfViaWhatsApp(String number) {

        // Characters \ / ? : " * > < | in the student and class names are replaced with '-' so the
        // parts form a single valid file name.
        String fName = globals.students.get(studentIndex).firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + globals.students.get(studentIndex).lastName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + globals.students.get(studentIndex).studentNumber.replaceAll("[\\\\/?:\"*><|]", "-");
        String cName = globals.classes.get(globals.settings.classIndex).name.replaceAll("[\\\\/?:\"*><|]", "-");
        File file = new File(getExternalFilesDir(null) + "/PDF/ProgressReports" + "/" + fName + "_" + cName + "_Progress_Report.pdf");
        // The authority must match the FileProvider declared as the package name plus ".provider",
        // or getUriForFile throws.
        Uri pdfUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);


        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // Sanitize number
        number = number.replaceAll("[\\D]", "");
        if (number.startsWith("0")) {
            number = number.substring(1);
        }

        // Prepend selected calling code
        String deviceCountryCode = getResources().getConfiguration().locale.getCountry();
        // A saved whatsAppCode preference takes priority. The device locale's country is used only
        // when none is stored.
        String selectedCallingCode = prefs.getString("whatsAppCode","");
        if (selectedCallingCode.equals("")) {
            selectedCallingCode = getCallingCode(deviceCountryCode);
        }

        // The regular package is preferred over the business one. If neither is installed no
        // package is set, so any app handling ACTION_SEND may receive the intent.
        if (whatsAppInstalled) {
            shareIntent.setPackage("com.whatsapp");
        } else if (whatsAppBusinessInstalled) {
            shareIntent.setPackage("com.whatsapp.w4b");
        }

        // The jid extra is the calling code followed by the cleaned number, with "@s.whatsapp.net"
        // appended.
        shareIntent.putExtra("jid", selectedCallingCode + number + "@s.whatsapp.net");

        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        shareIntent.setType("application/pdf");
        // setFlags replaces every other flag. The read grant lets the receiving app open the
        // content URI.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Grant permission to read the URI
        startActivity(shareIntent);
    }

}
