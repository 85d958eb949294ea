package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.icu.util.TimeZone;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.firebase.database.FirebaseDatabase;

import base.BaseActivity;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import util.ColorHelper;

public class SeatingChartNew extends BaseActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {
    public int seatIndex;
    public LinearLayout chartLayout;
    public MaterialButtonToggleGroup actionToggle;
    public int chartTemplate;
    public FirebaseDatabase database;
    public GlobalVar globalVar;
    public boolean isLoaded;
    public float scale;
    public float deviceScale;
    public int seatWidth;
    public TextView dateView;
    public int seatHeight;
    public Calendar myCalendar;
    public int contentWidth;
    public int contentHeight;
    public int dragOffsetX;
    public int dragOffsetY;
    public TextView titleView;
    public TextView chartLabel;
    public TextView assignmentLabel;
    public String deviceType;
    public SharedPreferences prefs;
    public LinearLayout bottomRow;
    public SharedPreferences.Editor prefsEditor;
    public boolean isDragging;
    public boolean isTablet;
    public boolean hasAccount;
    public boolean chartSaved;
    public long lastTapTime;
    public String market;
    public int clickCount;
    public float touchStartX;
    public float touchStartY;
    public int studentCount;
    public int savedLeftMargin;
    public int dragIndex;
    public String mode;
    public TypedValue outValue;
    public NestedScrollView scrollView;
    public boolean showPhotos;
    public HorizontalScrollView horizontalScroll;
    public boolean randomVoiceEnabled;
    public int spacing;
    public boolean pendingFlag;
    public boolean callOneTime;
    public int screenWidthDp;
    public TextToSpeech textToSpeech;
    public RelativeLayout seatingArea;
    public int currentIndex = 0;
    public int assignmentIndex;
    public int attendanceIndex;
    public final int seatCount;
    public LinearLayout[] seatLayouts;
    public int[][] scaledPositions;
    public boolean seatsLocked;
    public boolean hasChanged;
    public int chartNumber2;
    public boolean speaking;
    public boolean attendanceMode;
    public ActionMode actionMode;
    public boolean layoutChanged;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.seating_refresh, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Stop any utterance before shutdown so the engine is released and does not keep speaking
        // after the activity is gone.
        if (null != textToSpeech) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        // Until init succeeds no language is set, and any later speak call falls back to the
        // engine's own default.
        if (status != TextToSpeech.SUCCESS) return;

        try {
            // If the device locale lacks voice data, use US English. Otherwise use the locale of
            // the engine's default voice rather than the device locale.
            int result = textToSpeech.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                textToSpeech.setLanguage(Locale.US);
            } else {
                textToSpeech.setLanguage(textToSpeech.getDefaultVoice().getLocale());
            }
        } catch (Exception ign) {
            try {
                textToSpeech.setLanguage(Locale.US);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Save before finishing so position changes made in this session are kept.
                saveChart();
                finish();
                break;
            case R.id.seat_template:
                if (GlobalVar.settings.templatesEnabled) {
                    // Save first so the template editor starts from the current positions.
                    saveChart();
                    Intent seatingTemplate = new Intent(SeatingChartNew.this, SeatingChartTemplate.class);
                    seatingTemplate.putExtra("scale", scale);
                    seatingTemplate.putExtra("deviceType", deviceType);
                    startActivity(seatingTemplate);
                }
                break;
            case R.id.tips_button:
                // hasChanged and the visibility of bottomRow are toggled together, so the flag
                // always tells whether the tips row is showing.
                if (hasChanged) {
                    hasChanged = false;
                    bottomRow.setVisibility(View.GONE);
                } else {
                    hasChanged = true;
                    bottomRow.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.call_options:
                showCallOptions();
                break;
            case R.id.edit_names:
                showExportOptionsDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem refresh = menu.findItem(R.id.call_options);
        MenuItem template = menu.findItem(R.id.seat_template);
        MenuItem tips = menu.findItem(R.id.tips_button);

        // MULTIPLY tints the white icons to the action bar colour. All three items come from
        // seating_refresh, so findItem is expected to return them.
        refresh.getIcon().setColorFilter(ColorHelper.getColor(this, R.color.color_action_bar_items), PorterDuff.Mode.MULTIPLY);
        template.getIcon().setColorFilter(ColorHelper.getColor(this, R.color.color_action_bar_items), PorterDuff.Mode.MULTIPLY);
        tips.getIcon().setColorFilter(ColorHelper.getColor(this, R.color.color_action_bar_items), PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNavigationSelection();
        // One-shot: when isDragging is set, clear the "seatingTips" preference and show the tips
        // row, then reset the flag so this runs only once.
        if (isDragging) {
            isDragging = false;
            prefsEditor.putBoolean("seatingTips", false);
            prefsEditor.commit();
            hasChanged = true;
            bottomRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the chart first, then record which mode, day, assignment and chart page were
        // showing.
        saveChart();
        outState.putString("mode", mode);
        outState.putInt("visAttendanceInt", attendanceIndex);
        outState.putInt("visAssignmentInt", assignmentIndex);
        outState.putInt("seatingChartInt", chartNumber2);
    }

    @Override
    public void onStart() {
        super.onStart();
        hasAccount = ((GlobalVar) this.getApplicationContext()).hasAccount();
        // These preferences are read on every start so changes made in SettingsRandomOptions take
        // effect on return.
        randomVoiceEnabled = prefs.getBoolean("randomVoiceEnabled", true);
        pendingFlag = prefs.getBoolean("speakFirstNameOnly", false);
        callOneTime = prefs.getBoolean("callOneTime", true);
        loadSeating();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int containerWidth = seatingArea.getWidth();
        // The bottom spacing * 5 pixels are kept out of the drag area.
        int containerHeight = seatingArea.getHeight() - (spacing * 5);
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Offsets between the finger and the seat's top-left corner keep the seat from
                // jumping under the finger while it is dragged.
                dragOffsetX = x - lParams.leftMargin;
                dragOffsetY = y - lParams.topMargin;

                v.bringToFront();

                // Keep the starting margins (top in dragIndex) so a click or long click can undo
                // any small shift that happened during the press.
                savedLeftMargin = lParams.leftMargin;
                dragIndex = lParams.topMargin;
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                lastTapTime = System.currentTimeMillis();

                // Stop the horizontal scroller from taking over the gesture while seats can be
                // moved.
                if (!seatsLocked) horizontalScroll.requestDisallowInterceptTouchEvent(true);

                clickCount = 0;
                break;
            case MotionEvent.ACTION_UP:
                long duration = System.currentTimeMillis() - lastTapTime;

                // A long, nearly still press counts as a long click, a short one as a click
                if (duration > 800 && (distance(touchStartX, touchStartY, event.getRawX(), event.getRawY()) / scale) < 10) {
                    final RelativeLayout.LayoutParams lParams1 = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    lParams1.leftMargin = savedLeftMargin;
                    lParams1.topMargin = dragIndex;
                    v.setLayoutParams(lParams1);
                    v.performLongClick();
                } else if (duration < 400 && (distance(touchStartX, touchStartY, event.getRawX(), event.getRawY()) / scale) < 6) {
                    final RelativeLayout.LayoutParams lParams1 = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    lParams1.leftMargin = savedLeftMargin;
                    lParams1.topMargin = dragIndex;
                    v.setLayoutParams(lParams1);
                    v.performClick();
                } else {
                    // Seat views are tagged with their index plus 100
                    if (chartTemplate != 0) snapToTemplate(
                            ((Integer) v.getTag() - 100));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A seat already outside the area is not moved. The -3 allows small negative
                // margins left by layout rounding.
                if (lParams.leftMargin < -3 || lParams.rightMargin > containerWidth || lParams.topMargin < -3 || lParams.bottomMargin > containerHeight)
                    return false;
                if (!seatsLocked) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    layoutChanged = true;
                    // Each axis is clamped on its own, so a seat pushed against one edge can still
                    // slide along the other.
                    if (x - dragOffsetX > 0 && x - dragOffsetX < containerWidth - seatWidth)
                        params.leftMargin = x - dragOffsetX;
                    if (y - dragOffsetY > 0 && y - dragOffsetY < containerHeight - seatHeight)
                        params.topMargin = y - dragOffsetY;
                    v.setLayoutParams(params);
                    return true;
                }
                // With seats locked, a drag of more than 5 dp once the chart is loaded shows a
                // message explaining how to make changes.
                if (isLoaded && distance(touchStartX, touchStartY, event.getRawX(), event.getRawY()) / scale > 5)
                    showInfoDialog(getString(R.string.info), getString(R.string.make_changes_message));
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
            // Extra fingers are consumed so they neither move the seat nor reach the scroll views.
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            default:

                seatingArea.invalidate();
                return false;
        }
        return true;
    }

    public void showDatePicker2() {
        TimeZone tz = TimeZone.getDefault();
        // MaterialDatePicker works in UTC midnights. Shifting by the zone offset maps local time
        // to UTC. In UTC-5 the offset is +18,000,000 ms, so local midnight (05:00 UTC) becomes
        // 00:00 UTC.
        int offset = tz.getOffset(new Date().getTime()) * -1;

        MaterialDatePicker datePicker =
                MaterialDatePicker.Builder.datePicker()
                        .setTitleText(getString(R.string.select_date))
                        .setCalendarConstraints(
                                new CalendarConstraints.Builder()
                                        .setStart(System.currentTimeMillis() - 15552000000L)
                                        .setEnd(System.currentTimeMillis() + 2592000000L)
                                        .build())
                        .setSelection(myCalendar.getTimeInMillis() - offset)
                        .build();

        datePicker.addOnPositiveButtonClickListener(
                new MaterialPickerOnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Object selection) {
                        TimeZone tz = TimeZone.getDefault();
                        int offset = tz.getOffset(new Date().getTime()) * -1;
                        // Reverse of the shift above: a UTC midnight selection is turned back into
                        // local midnight of the same date.
                        long calculate = ((Long) selection) + offset;
                        myCalendar.setTimeInMillis(calculate);

                        String myFormat = "d MMM yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                        dateView.setText(sdf.format(new Date(myCalendar.getTimeInMillis())));
                    }
                });
        datePicker.show(getSupportFragmentManager(), "date");
    }

    public void toggleChartPage() {
        // Save while chartNumber2 still names the page being left, so its positions are stored
        // under that page.
        saveChart();
        if (chartNumber2 == 1) {
            chartNumber2 = 2;
            chartLabel.setText(getString(R.string.seating_chart) + " 2");
            chartTemplate = GlobalVar.classList.get(GlobalVar.settings.classIndex).seatingChart2;
        } else {
            chartNumber2 = 1;
            chartLabel.setText(getString(R.string.seating_chart) + " 1");
            chartTemplate = GlobalVar.classList.get(GlobalVar.settings.classIndex).seatingChart1;
        }
        // Seat views are rebuilt from scratch for the new page's template.
        seatingArea.removeAllViews();
        positionSeats();
    }

    public void showStudentPicker(final int index) {

        // Two passes: the first counts active students so both arrays can be sized exactly.
        int activeCount = 0;
        for (int i = 0; i < studentCount; i++) {
            if (GlobalVar.studentList.get(i).status.equals("active")) activeCount++;
        }
        final String[] itemsList = new String[activeCount];
        // Maps each dialog row to its index in studentList, because inactive students are skipped
        // and rows no longer line up with the list.
        final int[] indices = new int[activeCount];
        int j = 0;
        for (int i = 0; i < studentCount; i++) {
            if (GlobalVar.studentList.get(i).status.equals("active")) {
                itemsList[j] = GlobalVar.studentList.get(i).firstName + " " + GlobalVar.studentList.get(i).lastName;
                indices[j] = i;
                j++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);

        builder.setTitle(getString(R.string.jump_to));
        builder.setItems(itemsList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen student's seat is moved onto the spot at index, whichever seat held
                // it before.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                params.leftMargin = scaledPositions[index][0];
                params.topMargin = scaledPositions[index][1];
                seatLayouts[indices[which]].setLayoutParams(params);
                layoutChanged = true;
            }
        });

        builder.show();
    }

    public void randomOptions(final View view) {
        PopupMenu popup = new PopupMenu(this, view);

        // Item id 0 is only added when callOneTime is set, so the id 0 branch below is reachable
        // only then.
        if (callOneTime)
            popup.getMenu().add(0, 0, 0, getString(R.string.set_templates));
        popup.getMenu().add(0, 1, 0, getString(R.string.settings_button));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {
                    confirmReset();
                }

                if (item.getItemId() == 1) {
                    Intent settings = new Intent(SeatingChartNew.this, SettingsRandomOptions.class);
                    settings.putExtra("scale", deviceScale);
                    settings.putExtra("deviceType", deviceType);
                    settings.putExtra("market", market);
                    startActivity(settings);
                }

                return true;
            }
        });

        popup.show();
    }

    public void showTemplatePicker() {

        final String[] mTagArray = new String[GlobalVar.attendanceCodes.size()];

        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++)
            mTagArray[i] = GlobalVar.attendanceCodes.get(i).name;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_tag));
        builder.setItems(mTagArray, new AttendanceDialogConfirm(this));
        builder.create().show();
    }

    public void showAssignmentList(final View view) {

        PopupMenu popup = new PopupMenu(this, view);

        // Id 0 is the placeholder entry and assignment i has id i + 1, so assignmentIndex is
        // 1-based and 0 means no assignment.
        popup.getMenu().add(0, 0, 0, "** " + getString(R.string.title) + " **");

        for (int i = 0; i < GlobalVar.assignmentList.size(); i++) {
            popup.getMenu().add(0, i + 1, 0, GlobalVar.assignmentList.get(i).name);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                assignmentIndex = item.getItemId();
                if (assignmentIndex == 0)
                    assignmentLabel.setText("** " + getString(R.string.title) + " **");
                else
                    assignmentLabel.setText(GlobalVar.assignmentList.get(assignmentIndex - 1).name);
                refreshSeatLabels();
                if (null != actionMode) {
                    actionMode.invalidate();
                    updateActionMode();
                }

                return true;
            }
        });

        popup.show();
    }

    public void showAttendanceDayList(final View view) {
        final SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());

        PopupMenu popup = new PopupMenu(this, view);

        // Days are listed newest first, but each item id is the list index, so the selection maps
        // straight back to attendanceDays.
        for (int i = GlobalVar.attendanceDays.size() - 1; i >= 0; i--) {
            Date d = new Date(GlobalVar.attendanceDays.get(i).date);
            popup.getMenu().add(0, i, 0, sdf2.format(d));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                attendanceIndex = item.getItemId();
                refreshSeatLabels();
                assignmentLabel.setText(sdf2.format(new Date(GlobalVar.attendanceDays.get(attendanceIndex).date)));
                return true;
            }
        });

        popup.show();
    }

    public void showClassList(final View view) {
        PopupMenu popup = new PopupMenu(this, view);

        for (int i = 0; i < GlobalVar.classList.size(); i++) {
            popup.getMenu().add(0, i, 0, GlobalVar.classList.get(i).name);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Save before classIndex changes so the current class's chart is stored under that
                // class.
                saveChart();
                GlobalVar.settings.classIndex = item.getItemId();
                // Switching class always opens chart page 1.
                chartNumber2 = 1;
                chartLabel.setText(getString(R.string.seating_chart) + " " + chartNumber2);

                if (chartNumber2 == 1) {
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).seatingChart1 = chartTemplate;
                } else {
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).seatingChart2 = chartTemplate;
                }

                seatingArea.removeAllViews();

                loadClassInfo();

                titleView.setText(GlobalVar.classList.get(GlobalVar.settings.classIndex).name);

                if (null != actionMode) {
                    actionMode.invalidate();
                    updateActionMode();
                }
                return true;
            }
        });

        popup.show();
    }

    public void showNumberEntryDialog() {
        AlertDialog.Builder mPrefsDialog = new AlertDialog.Builder(this);
        mPrefsDialog.setCancelable(false);
        mPrefsDialog.setTitle(getString(R.string.enter_value));
        mPrefsDialog.setMessage(getString(R.string.enter_numeric_score));

        int padding;
        // Screens narrower than 350 dp get 20 dp side padding instead of 50 dp so the field still
        // fits.
        if (screenWidthDp < 350) {
            padding = (int) (scale * 20);
        } else
            padding = (int) (scale * 50);

        LinearLayout instLayout = new LinearLayout(this);
        instLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout inputLayout = new LinearLayout(this);

        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputLayout.setGravity(Gravity.CENTER);

        inputLayout.setPadding(padding, 0, padding, 2 * spacing);

        int width = (int) (scale * 140);
        final EditText input = new EditText(this);
        input.setWidth(width);
        input.setHint(getString(R.string.name));
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        input.setText("");

        TextView info = new TextView(this);
        // Requires assignmentIndex of at least 1, since index 0 is the placeholder with no
        // assignment behind it.
        info.setText(" / " + (int) GlobalVar.assignmentList.get(assignmentIndex - 1).maxPoints);
        info.setPadding(0, 0, 3 * spacing, 0);
        info.setTextSize(16);

        // Accepts digits, a minus sign and the locale's decimal separator, so locales that use a
        // comma can still enter fractions.
        input.setKeyListener(DigitsKeyListener.getInstance("-0123456789"
                + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator()));

        final ImageView icon = new ImageView(this);
        icon.setBackgroundResource(outValue.resourceId);
        icon.setImageResource(R.drawable.ic_format_list_bulleted_gray_24dp);
        icon.setPadding(spacing, spacing, spacing, spacing);
        icon.setColorFilter(ColorHelper.getColor(this, R.color.color_theme_primary_dark),
                PorterDuff.Mode.MULTIPLY);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStudentNameMenu(icon, input);
            }
        });

        inputLayout.addView(input);
        inputLayout.addView(info);
        inputLayout.addView(icon);

        instLayout.addView(inputLayout);

        LinearLayout noteLayout = new LinearLayout(this);
        noteLayout.setOrientation(LinearLayout.VERTICAL);
        noteLayout.setPadding(spacing * 4, spacing, spacing * 4, spacing);
        noteLayout.setBackgroundResource(R.drawable.linearlayout_bg_border);

        final EditText noteInput = new EditText(this);
        noteInput.setHint(getString(R.string.comment));
        noteInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        noteInput.setSingleLine(true);
        noteInput.setText("");
        noteInput.addTextChangedListener(new TextWatcher() {
            // Strip any line breaks from the comment
            public void afterTextChanged(Editable s) {
                // Scanning from the end keeps the remaining indices valid as characters are
                // removed.
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence(i - 1, i).toString().equals("\n"))
                        s.replace(i - 1, i, "");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        noteLayout.addView(noteInput);
        instLayout.addView(noteLayout);

        // Focus is on the score field with its text selected, so typing replaces it straight away.
        input.setSelectAllOnFocus(true);
        input.requestFocus();

        mPrefsDialog.setView(instLayout);
        mPrefsDialog.setPositiveButton(getString(R.string.add),
                new CommentDialogConfirm(this, input, noteInput));

        mPrefsDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is not cancelable, so the buttons are the only way out and
                        // cancel must hide the keyboard itself.
                        InputMethodManager immhide = (InputMethodManager) getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        immhide.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });

        Dialog dialog = mPrefsDialog.create();
        // Resize mode keeps the fields and buttons above the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        // On screens 600 dp and wider the dialog is fixed at 500 dp. This is set after show, once
        // the dialog window is laid out.
        if (screenWidthDp >= 600) dialog.getWindow().setLayout((int) (500 * scale),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
