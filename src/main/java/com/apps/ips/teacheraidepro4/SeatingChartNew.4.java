package com.apps.ips.teacheraidepro4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import app.model.DataLoadTask;
import base.BaseActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import compat.ColorHelper;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SeatingChartNew extends BaseActivity implements View.OnTouchListener, TextToSpeech.OnInitListener {

    public LinearLayout chartLayout2;
    public int chartTemplate;
    public FirebaseDatabase database;
    public int altSeatCount;
    public FirebaseAuth auth;
    public GlobalVar globalVar;
    public boolean showFront;
    public float scale;
    public int seatWidth;
    public TextView dateView;
    public int seatHeight;
    public Calendar calendar;
    public int contentWidth;
    public int chartNumber;
    public int dragOffsetX;
    public int dragOffsetY;
    public TextView assignmentLabel;
    public TextView chartLabel;
    public TextView titleView;
    public String deviceType;
    public SharedPreferences prefs;
    public LinearLayout buttonLayout;
    public SharedPreferences.Editor prefsEditor;
    public boolean hasChanged;
    public boolean hasDocsApp;
    public boolean docsChecked;
    public String market;
    public int clickCount;
    public float touchStartX;
    public float touchStartY;
    public int studentCount;
    public int attendanceIndex;
    public String mode;
    public NestedScrollView scrollView;
    public boolean showBorder;
    public String decimalSeparator;
    public int spacing;
    public int savedLeftMargin;
    public RelativeLayout seatingArea;
    public int maxSeats = 200;
    public int chartOffset;
    public int[][] seatPositions;
    public LinearLayout[] seatLayouts;
    public TextView[] nameViews;
    public TextView[] seatNumberViews;
    public TextView[] badgeViews;
    public LinearLayout[] avatarContainers;
    public FrameLayout[] avatarFrames;
    public ImageView[] avatarImages;
    public LinearLayout[] iconRows;
    public ImageView[] leftIcons;
    public ImageView[] bottomBadges;
    public ImageView[] leftBadges;
    public ImageView[] endIcons;
    public LinearLayout[] numberBadges;
    public int[][] scaledPositions;
    public boolean isDragging;
    public boolean useLargeIcons;
    public boolean[] seatSelected;
    public boolean layoutChanged;
    public View.OnClickListener seatClickListener;
    public View.OnLongClickListener seatLongClickListener;
    public View.OnClickListener numberClickListener;

    /**
     * Builds the views for all maxSeats seats up front, whether or not a student uses them. Every
     * per-seat array must already hold at least maxSeats slots.
     */
    public void buildSeatViews() {
        int pad2 = (int) (2 * scale);
        int smallTextSize = 13;
        if (useLargeIcons) smallTextSize = 16;

        // Hintergrund für Sitzplätze
        GradientDrawable seatBg = new GradientDrawable();
        seatBg.setCornerRadius(10 * scale);
        seatBg.setColor(ColorHelper.getColor(this, 2131099748));
        seatBg.setStroke(1, ColorHelper.getColor(this, 2131099766));

        // Hintergrund für Nummer
        GradientDrawable numberBg = new GradientDrawable();
        numberBg.setCornerRadius(10 * scale);
        numberBg.setColor(ColorHelper.getColor(this, 2131099753));

        for (int i = 0; i < maxSeats; i++) {

            seatLayouts[i] = new LinearLayout(this);
            seatLayouts[i].setOrientation(LinearLayout.VERTICAL);
            seatLayouts[i].setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            // One GradientDrawable instance backs every seat, so changing its color or stroke
            // later changes all seats at once.
            seatLayouts[i].setBackground(seatBg);
            seatLayouts[i].setElevation(5);
            seatLayouts[i].setPadding(0, pad2, 0, 0);
            // The tag is the seat index plus 100, so the shared touch, click and long-click
            // listeners can recover the index. Number badges use plus 1000 so the two ranges never
            // overlap while maxSeats stays at or below 900.
            seatLayouts[i].setTag(i + 100);
            seatLayouts[i].setClipToOutline(true);
            seatLayouts[i].setOnTouchListener(this);
            seatLayouts[i].setOnClickListener(seatClickListener);
            seatLayouts[i].setOnLongClickListener(seatLongClickListener);

                // Icons-Reihe
                iconRows[i] = new LinearLayout(this);
                iconRows[i].setOrientation(LinearLayout.HORIZONTAL);
                iconRows[i].setGravity(Gravity.CENTER_HORIZONTAL);
                iconRows[i].setPadding(spacing/2, spacing/2, spacing/2, spacing/2);

                TextView spacer1 = new TextView(this);
                spacer1.setWidth(spacing/2);
                TextView spacer2 = new TextView(this);
                spacer2.setWidth(spacing/2);
                TextView spacer3 = new TextView(this);
                spacer3.setWidth(spacing/2);
                TextView spacer4 = new TextView(this);
                spacer4.setWidth(spacing/2);

                leftIcons[i] = new ImageView(this);
                leftIcons[i].setBackgroundResource(2131231118);
                leftIcons[i].setLayoutParams(new ViewGroup.LayoutParams(spacing*3, spacing*3));
                leftIcons[i].setPadding(0, 0, spacing, 0);
                // Color.parseColor needs "#" followed by six or eight hex digits. Any other stored
                // mark color throws IllegalArgumentException and stops the whole build loop.
                leftIcons[i].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.firstMarkColor), PorterDuff.Mode.MULTIPLY);

                bottomBadges[i] = new ImageView(this);
                bottomBadges[i].setBackgroundResource(2131231118);
                bottomBadges[i].setLayoutParams(new ViewGroup.LayoutParams(spacing*3, spacing*3));
                bottomBadges[i].setPadding(0, 0, spacing, 0);
                bottomBadges[i].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.secondMarkColor), PorterDuff.Mode.MULTIPLY);

                leftBadges[i] = new ImageView(this);
                leftBadges[i].setBackgroundResource(2131231118);
                leftBadges[i].setLayoutParams(new ViewGroup.LayoutParams(spacing*3, spacing*3));
                leftBadges[i].setPadding(0, 0, spacing, 0);
                leftBadges[i].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.thirdMarkColor), PorterDuff.Mode.MULTIPLY);

                endIcons[i] = new ImageView(this);
                endIcons[i].setBackgroundResource(2131231118);
                endIcons[i].setLayoutParams(new ViewGroup.LayoutParams(spacing*3, spacing*3));
                endIcons[i].setPadding(0, 0, spacing, 0);
                endIcons[i].getBackground().setColorFilter(Color.parseColor("#" + GlobalVar.settings.fourthMarkColor), PorterDuff.Mode.MULTIPLY);

                iconRows[i].addView(leftIcons[i]);
                iconRows[i].addView(spacer1);
                iconRows[i].addView(bottomBadges[i]);
                iconRows[i].addView(spacer2);
                iconRows[i].addView(leftBadges[i]);
                iconRows[i].addView(spacer3);
                iconRows[i].addView(endIcons[i]);


                avatarFrames[i] = new FrameLayout(this);
                avatarFrames[i].setBackgroundColor(ColorHelper.getColor(this, 2131099748));
                avatarImages[i] = new ImageView(this);
                avatarContainers[i] = new LinearLayout(this);
                avatarContainers[i].setGravity(Gravity.CENTER_HORIZONTAL);
                avatarFrames[i].addView(avatarImages[i]);
                avatarContainers[i].addView(avatarFrames[i]);
                avatarContainers[i].setGravity(Gravity.CENTER);

            nameViews[i] = new TextView(this);
                nameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize - 4);
                nameViews[i].setGravity(Gravity.CENTER);
                nameViews[i].setSingleLine(true);
                nameViews[i].setTextColor(ColorHelper.getColor(this, 2131099767));
                nameViews[i].setPadding(spacing, -2, spacing, -2);


                seatNumberViews[i] = new TextView(this);
                seatNumberViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize - 4);
                seatNumberViews[i].setGravity(Gravity.CENTER);
                seatNumberViews[i].setSingleLine(true);
                seatNumberViews[i].setTextColor(ColorHelper.getColor(this, 2131099767));
                seatNumberViews[i].setPadding(spacing, -2, spacing, spacing*2);


                badgeViews[i] = new TextView(this);
                badgeViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize - 4);
                badgeViews[i].setTextColor(Color.WHITE);
                badgeViews[i].setGravity(Gravity.CENTER);
                badgeViews[i].setSingleLine(true);
                badgeViews[i].setTypeface(null, Typeface.BOLD);


                // Wieder in den Hauptlayout von jeder LinearLayout
                seatLayouts[i].addView(iconRows[i]);
                seatLayouts[i].addView(avatarContainers[i]);
                seatLayouts[i].addView(nameViews[i]);
                seatLayouts[i].addView(seatNumberViews[i]);
                seatLayouts[i].addView(badgeViews[i]);

            // Nummern-Badge
            numberBadges[i] = new LinearLayout(this);
            numberBadges[i].setBackground(numberBg);
            numberBadges[i].setGravity(Gravity.CENTER);
            // Badge tags start at 1000 and seat tags at 100, so a listener can tell badges and
            // seats apart by range.
            numberBadges[i].setTag(i + 1000);
            numberBadges[i].setOnClickListener(numberClickListener);

            TextView numberText = new TextView(this);
            numberText.setTextColor(ColorHelper.getColor(this, 2131099768));
            // The label is one-based: badge index 0 reads "1".
            numberText.setText((i + 1) + "");
            numberText.setTextSize(16);
            numberBadges[i].addView(numberText);
        }
    }

    /**
     * Single read of the called-student ids for the current class. It always replaces taskLoader
     * with a fresh DataLoadTask, so earlier local entries are dropped before the remote keys are
     * added.
     */
    public void loadRandomCalled(final boolean call) {
        DatabaseReference dbRef = database.getReference("users/" + auth.getUid() + "/randomCalled/"+GlobalVar.classes.get(GlobalVar.settings.index_in_classes).classId);
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                GlobalVar.taskLoader = new DataLoadTask(GlobalVar.classes.get(GlobalVar.settings.index_in_classes).classId);
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        GlobalVar.taskLoader.calledIds.add(data.getKey());
                    }
                }
                // With call set, a random student is picked only after the ids arrive. Otherwise
                // only the hand indicators are refreshed, and only in "Call" mode.
                if (call){
                    callRandomStudent();
                }else if (mode.equals("Call")){
                    refreshHandIndicators();
                }
            }

            // On a cancelled read nothing runs: taskLoader keeps its previous value and no student
            // is called.
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    public void loadClassInfo() {
        DatabaseReference dbRef = database.getReference("users/" + auth.getUid() + "/classInfo/"+GlobalVar.classes.get(GlobalVar.settings.index_in_classes).classId);
        // The result is handled asynchronously by SeatingDataLoader. Nothing after this call can
        // rely on the class info being loaded.
        dbRef.get().addOnCompleteListener(new SeatingDataLoader(this));
    }

    public void loadSeating() {
        DatabaseReference dbRef = database.getReference("users/" + auth.getUid() + "/classInfo/"+GlobalVar.classes.get(GlobalVar.settings.index_in_classes).classId+"/seating");
        dbRef.get().addOnCompleteListener(new ChartDataListener(this));
    }

    public void loadDecimalSeparator() {
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // A stored "dseparator" preference overrides the separator of the default locale.
        decimalSeparator = prefs.getString("dseparator", "" + dfs.getDecimalSeparator());
    }

    public void layoutSeats() {

        // Clears the area first. Otherwise the seat and badge views would already have a parent,
        // and adding them again throws IllegalStateException.
        seatingArea.removeAllViews();

        // Template 0 draws no numbered positions and leaves the area empty. Template 1 reads
        // chart_list_a, and any other nonzero value reads chart_list_b.
        if (chartTemplate != 0) {

            if (chartTemplate == 1) {
                // altSeatCount is the template's position count. showCallOptions compares it with
                // studentCount, and it must not exceed maxSeats or the array writes below run out
                // of bounds.
                altSeatCount = GlobalVar.settings.chart_list_a.size();

                for (int j = 0; j < altSeatCount; j++) {
                    RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(contentWidth, chartNumber);
                    if (showFront){
                        if (useLargeIcons) {
                            // Stored coordinates are unscaled strings multiplied by scale, and
                            // divided by 1.5 again when icons are small. Example: stored 150 at
                            // scale 2 gives 300 with large icons and 200 with small ones.
                            // Double.parseDouble accepts only "." as the decimal point and throws
                            // NumberFormatException on anything else.
                            scaledPositions[j][0] = (int) (Double.parseDouble(GlobalVar.settings.chart_list_a.get(j).get(0)) * scale);
                            scaledPositions[j][1] = (int) (Double.parseDouble(GlobalVar.settings.chart_list_a.get(j).get(1)) * scale);
                        }else {
                            scaledPositions[j][0] = (int) (Double.parseDouble(GlobalVar.settings.chart_list_a.get(j).get(0)) * scale/ 1.5);
                            scaledPositions[j][1] = (int) (Double.parseDouble(GlobalVar.settings.chart_list_a.get(j).get(1)) * scale/ 1.5);
                        }
                        }else{
                        if (useLargeIcons) {
                            // When the front is hidden, the chart is mirrored in both axes: width
                            // minus scaled x minus seatWidth. Example: width 1000, scaled x 300,
                            // seatWidth 120 gives 580. getWidth and getHeight are 0 before the
                            // area is laid out.
                            scaledPositions[j][0] = (seatingArea.getWidth() - (int) (Double.parseDouble(GlobalVar.settings.chart_list_a.get(j).get(0)) * scale)) - seatWidth;
                            scaledPositions[j][1] = (seatingArea.getHeight() - (int) (Double.parseDouble(GlobalVar.settings.chart_list_a.get(j).get(1)) * scale)) - seatHeight;
                        }else {
                            scaledPositions[j][0] = (seatingArea.getWidth() - (int) (Double.parseDouble(GlobalVar.settings.chart_list_a.get(j).get(0)) * scale/ 1.5))- seatWidth;
                            scaledPositions[j][1] = (seatingArea.getHeight() - (int) (Double.parseDouble(GlobalVar.settings.chart_list_a.get(j).get(1)) * scale/ 1.5)) - seatHeight;
                        }
                          }
                    // Badges sit 3 px right of and below the computed corner.
                    borderParams.leftMargin = scaledPositions[j][0]+3;
                    borderParams.topMargin = scaledPositions[j][1]+3;
                    seatingArea.addView(numberBadges[j], borderParams);
                }
            } else {
                altSeatCount = GlobalVar.settings.chart_list_b.size();
                for (int j = 0; j < altSeatCount; j++) {
                    RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(contentWidth, chartNumber);
                    if (showFront){
                        if (useLargeIcons) {
                            scaledPositions[j][0] = (int) (Double.parseDouble(GlobalVar.settings.chart_list_b.get(j).get(0)) * scale);
                            scaledPositions[j][1] = (int) (Double.parseDouble(GlobalVar.settings.chart_list_b.get(j).get(1)) * scale);
                        }else {
                            scaledPositions[j][0] = (int) (Double.parseDouble(GlobalVar.settings.chart_list_b.get(j).get(0)) * scale/ 1.5);
                            scaledPositions[j][1] = (int) (Double.parseDouble(GlobalVar.settings.chart_list_b.get(j).get(1)) * scale/ 1.5);
                        }
                    }else{
                        if (useLargeIcons) {
                            scaledPositions[j][0] = (seatingArea.getWidth() - (int) (Double.parseDouble(GlobalVar.settings.chart_list_b.get(j).get(0)) * scale))- seatWidth;
                            scaledPositions[j][1] = (seatingArea.getHeight() - (int) (Double.parseDouble(GlobalVar.settings.chart_list_b.get(j).get(1)) * scale)) - seatHeight;
                        }else {
                            scaledPositions[j][0] = (seatingArea.getWidth() - (int) (Double.parseDouble(GlobalVar.settings.chart_list_b.get(j).get(0)) * scale/ 1.5))- seatWidth;
                            scaledPositions[j][1] = (seatingArea.getHeight() - (int) (Double.parseDouble(GlobalVar.settings.chart_list_b.get(j).get(1)) * scale/ 1.5)) - seatHeight;
                        }
                                            }
                    borderParams.leftMargin = scaledPositions[j][0]+3;
                    borderParams.topMargin = scaledPositions[j][1]+3;
                    seatingArea.addView(numberBadges[j], borderParams);
                }
            }
        }
    }

    /**
     * In list mode no name header is shown. Otherwise clickedSeat indexes GlobalVar.students
     * directly and must be in range.
     */
    public void showSeatDialog(boolean isListMode, final int clickedSeat) {

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(2131492974, null);
        view.setPadding(2*spacing, spacing, 2*spacing, spacing);
        if (!isListMode) {
            TextView textView = view.findViewById(2131296945);
            textView.setPadding(spacing,spacing,spacing,0);
            textView.setVisibility(View.VISIBLE);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextSize(19);
            textView.setText(GlobalVar.students.get(clickedSeat).firstName + " " + GlobalVar.students.get(clickedSeat).lastName);
        }

        dateView = view.findViewById(2131296920);
        // The calendar resets to the current time each time the dialog opens, so the date shown
        // starts at today.
        calendar = Calendar.getInstance();
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker2();
            }
        });
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        dateView.setText(simpleDateFormat.format(new Date(calendar.getTimeInMillis())));


        final MaterialButtonToggleGroup toggleGroup = view.findViewById(2131296897);
        // Selection is required so one of the two toggle buttons is always checked. The saving
        // listener reads that choice.
        toggleGroup.setSelectionRequired(true);
        toggleGroup.check(2131296451);

        final MaterialButton firstName = view.findViewById(2131296453);
        final MaterialButton secondName = view.findViewById(2131296452);
        final EditText note = view.findViewById(2131296553);
        note.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        note.setMaxLines(4);
        note.setSingleLine(false);
        note.requestFocus();

        firstName.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            toggleGroup.check(2131296451);
            showFirstNameMenu(firstName, note);
        }});

        secondName.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            toggleGroup.check(2131296449);
            showSecondNameMenu(secondName, note);
        }});

        alert.setView(view);
        // Not cancelable, so the dialog closes only through its buttons. The negative button also
        // hides the keyboard.
        alert.setCancelable(false);
        alert.setPositiveButton(getString(2131887176), new SaveNoteClickListener( this, note, toggleGroup, isListMode, clickedSeat));
        alert.setNegativeButton(getString(2131886293), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
                }});
        Dialog dialog = alert.create();
        Window window = dialog.getWindow();
        // ADJUST_RESIZE lets the dialog shrink instead of being covered when the keyboard opens
        // for the focused note.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    /**
     * Seat views are updated before being placed. Student i always uses seat view i and
     * seatPositions[i], and only students with status "active" are added.
     */
    public void showActiveSeats() {
        updateSeatViews();

        for (int i = 0; i < GlobalVar.students.size(); i++) {
            if (GlobalVar.students.get(i).status.equals("active")) {
                RelativeLayout.LayoutParams seatParams = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                seatParams.leftMargin = seatPositions[i][0];
                seatParams.topMargin = seatPositions[i][1];
                seatingArea.addView(seatLayouts[i], seatParams);
            }
        }
    }

    /**
     * The menu item id is the list index, so the click handler maps straight back into
     * secondNames. Choosing an item replaces the note text rather than appending to it.
     */
    public void showSecondNameMenu(View v, final EditText note) {
        PopupMenu popup = new PopupMenu(this, v);
        // The array is used only for its length. An empty secondNames list shows an empty menu.
        String[] bullets = new String[GlobalVar.secondNames.size()];
        for (int i = 0; i < bullets.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, GlobalVar.secondNames.get(i).text);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                note.setText(GlobalVar.secondNames.get(item.getItemId()).text);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Same index-as-id mapping as showSecondNameMenu, but over firstNames.
     */
    public void showFirstNameMenu(View v, final EditText note) {
        PopupMenu popup = new PopupMenu(this, v);
        String[] bullets = new String[GlobalVar.firstNames.size()];
        for (int i = 0; i < bullets.length; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, GlobalVar.firstNames.get(i).text);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                note.setText(GlobalVar.firstNames.get(item.getItemId()).text);
                return true;
            }
        });
        popup.show();
    }

    public void showCallOptions() {

        final String[] items;
        // The ordered arrangements are offered only when a template exists with at least as many
        // positions as students. Otherwise the list holds only the first option.
        if (chartTemplate != 0 && altSeatCount >= studentCount) {
            items = new String[]{getString(2131886277), getString(2131886278),
                    getString(2131886276), getString(2131886275)};
        } else {
            items = new String[]{getString(2131886277)};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(SeatingChartNew.this);
        builder.setTitle(getString(2131887141));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any choice marks the layout as changed. The value of which is the position in
                // items, so the order of both lists must match these branches.
                layoutChanged = true;
                if (which == 0) {
                    shuffleSeats();
                }
                if (which == 1) {
                    arrangeInOrder();
                }
                if (which == 2) {
                    arrangeByLastName();
                }
                if (which == 3) {
                    arrangeByFirstName();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void confirmReset() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(2131887135))
                .setMessage(getString(2131887136))
                .setCancelable(false)
                .setNegativeButton(getString(2131886293),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(getString(2131887142),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clears the called set in memory and on the server. removeValue
                                // is not awaited, so the indicators refresh from the emptied local
                                // set.
                                GlobalVar.taskLoader = new DataLoadTask(GlobalVar.classes.get(GlobalVar.settings.index_in_classes).classId);
                                DatabaseReference dbRef = database.getReference("users/" + auth.getUid() + "/randomCalled/"+GlobalVar.classes.get(GlobalVar.settings.index_in_classes).classId);
                                dbRef.removeValue();
                                if (mode.equals("Call")){
                                    refreshHandIndicators();
                                }
                            }
                        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Loops to studentCount, which must not exceed maxSeats.
     */
    public void resetSeatStates() {
        for (int i = 0; i < studentCount; i++) {
            seatSelected[i] = false;
        }
        // One new background is shared by all reset seats. It has no stroke, unlike the one set in
        // buildSeatViews, so reset seats show no border.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(10 * scale);
        bg.setColor(ColorHelper.getColor(this, 2131099748));
        for (int i = 0; i < studentCount; i++) {
            seatLayouts[i].setBackground(bg);
            avatarFrames[i].setBackgroundColor(ColorHelper.getColor(this, 2131099748));
        }
    }

    public void finishSession() {
        // Saves before finishing so the chart is written while the activity still exists.
        saveChart();
        finish();
    }

}
