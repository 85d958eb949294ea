package com.apps.ips.teacheraidepro4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.b0_2;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import support.ColorResolver;
import ui.BaseActivity;

public class SeatingChartNew extends BaseActivity
        implements View.OnTouchListener, TextToSpeech.OnInitListener {

    public FirebaseDatabase database;
    public FirebaseAuth mAuth;

    public GlobalVar G;
    public float scale;
    public boolean hasDocsApp, showPhotos, showFront, seatsLocked, hasUnsavedChanges, useLargeIcons;
    public int seatWidth, seatHeight, contentWidth, chart1Number, chart2Number, studentCount, extraCount;
    public int assignmentIndex, spacing, chartTemplate, currentIndex;
    public String market;
    public String dateDisplayFormat;
    public SharedPreferences.Editor prefsEditor;
    public RelativeLayout seatingArea;
    public LinearLayout chartLayout2;
    public HorizontalScrollView horizontalScroll;
    public TextToSpeech tts;
    public TextView[] nameViews, seatNumberViews, badgeViews;
    public int screenWidthDp;
    public TextView footerView;
    public NestedScrollView scrollView;

    //-------------- END CLASS VARIABLES ----------------------//
    public void showSeatPickerDialog() {
        // The dialog shows localized labels from temp, while the listener gets tempL. Index i
        // means the same choice in both arrays.
        int sSize = GlobalVar.classList.get(GlobalVar.current.classIndex).students.size();
        // Four fixed choices follow the students, so their indexes start at sSize.
        int tLength = 4;
        String[] temp = new String[sSize + tLength];
        String[] tempL = new String[sSize + tLength];
        for(int i = 0; i<sSize; i++){
            temp[i] = GlobalVar.classList.get(GlobalVar.current.classIndex).students.get(i).name;
            tempL[i] = GlobalVar.classList.get(GlobalVar.current.classIndex).students.get(i).name;
        }
        temp[sSize] = getString(2131886872);
        temp[sSize+1] = getString(2131886085);
        temp[sSize+2] = getString(2131886565);
        temp[sSize+3] = getString(2131886546);
        // The stored values are fixed strings and do not depend on the localized labels shown
        // above.
        tempL[sSize] = "MISSING";
        tempL[sSize+1] = "ABSENT";
        tempL[sSize+2] = "EXEMPT";
        tempL[sSize+3] = "";

        AlertDialog.Builder builder =
            new AlertDialog.Builder(this);
        builder.setTitle(getString(2131887261));
        AssignmentDialogConfirm adc = new AssignmentDialogConfirm(this, tempL);
        builder.setItems(temp, adc);
    Dialog dlg = builder.create();
    dlg.show();

}
    public void showSettingsDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(spacing * 6, spacing * 2, spacing * 2, spacing * 2);
        int width = ((int) (220 * scale));
        TextView label1 = new TextView(this);
        label1.setGravity(Gravity.CENTER);
        label1.setText(getString(2131887337));
        label1.setPadding(0, spacing, 0, spacing);
        label1.setTextSize(18);

        MaterialButtonToggleGroup modeGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
        modeGroup.setGravity(Gravity.CENTER);
        modeGroup.setSingleSelection(true);
        modeGroup.setSelectionRequired(true);

        MaterialButton btn1 = new MaterialButton(this, null, 2130969320);
        MaterialButton btn2 = new MaterialButton(this, null, 2130969320);
        MaterialButton btn3 = new MaterialButton(this, null, 2130969320);
        btn1.setText(getString(2131886970));
        btn2.setText("1");
        btn3.setText("2");

        // These ids must stay 10 apart from the template numbers; the positive button reads the
        // template back as the checked id minus 10.
        btn1.setId(10);
        btn2.setId(11);
        btn3.setId(12);

        modeGroup.addView(btn1);
        modeGroup.addView(btn2);
        modeGroup.addView(btn3);

        if(chartTemplate==1){
            modeGroup.check(11);
        } else if(chartTemplate==2) {
            modeGroup.check(12);
        } else {
            modeGroup.check(10);
        }


        TextView label2 = new TextView(this);
        label2.setText(getString(2131887522));
        label2.setGravity(Gravity.CENTER);
        label2.setPadding(0, 3 * spacing, 0, spacing);
        label2.setTextSize(18);

        MaterialButtonToggleGroup headGroup = new MaterialButtonToggleGroup(this, null, 2130969322);

        headGroup.setGravity(Gravity.CENTER);
        headGroup.setSingleSelection(true);
        headGroup.setSelectionRequired(true);

        MaterialButton btn4 = new MaterialButton(this, null, 2130969320);
        MaterialButton btn5 = new MaterialButton(this, null, 2130969320);
        btn4.setText(getString(2131886621));
        btn5.setText(getString(2131886244));

        btn4.setId(20);
        btn5.setId(21);

        headGroup.addView(btn4);
        headGroup.addView(btn5);


        if(showFront){
            headGroup.check(20);
        } else {
            headGroup.check(21);
        }
        //-------------------------//
        LinearLayout to_large_icons_layout = new LinearLayout(this);
        to_large_icons_layout.setOrientation(LinearLayout.HORIZONTAL);
        to_large_icons_layout.setPadding(spacing, 0, spacing, 0);
        TextView to_large_icons_tv = new TextView(this);
        to_large_icons_tv.setText(getString(2131886771));
        to_large_icons_tv.setPadding(0, spacing, 0, spacing);
        to_large_icons_tv.setTextSize(18);
        to_large_icons_tv.setWidth(width);
        b0_2 to_large_icons_switch = new b0_2(this);

        to_large_icons_switch.setChecked(useLargeIcons);
        to_large_icons_layout.addView(to_large_icons_tv);
        to_large_icons_layout.addView(to_large_icons_switch);
        ///-------------///
        LinearLayout layout_locked = new LinearLayout(this);
        layout_locked.setOrientation(LinearLayout.HORIZONTAL);
        layout_locked.setPadding(spacing, 0, spacing, 0);
        TextView tv_lock = new TextView(this);
        if(seatsLocked)
            tv_lock.setTextColor(ColorResolver.getColor(this, 2131099761));
        tv_lock.setText(getString(2131886880));
        tv_lock.setPadding(0, spacing, 0, spacing);
        tv_lock.setTextSize(18);
        tv_lock.setWidth(width);
        b0_2 lock_switch = new b0_2(this);

        // The switch is on when seats are unlocked; the positive button inverts it back into
        // seatsLocked.
        lock_switch.setChecked(!seatsLocked);
        layout_locked.addView(tv_lock);
        layout_locked.addView(lock_switch);



        layout.addView(label1);
        layout.addView(modeGroup);
        layout.addView(label2);
        layout.addView(headGroup);
        if(screenWidthDp<=550){
            layout.addView(to_large_icons_layout);
        }


        layout.addView(layout_locked);

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

        alt_bld.setView(layout);

        alt_bld.setPositiveButton(getString(2131887176)
            , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int when) {

                    // Both saves run before any setting changes, so the current seats are stored
                    // under the old template and layout.
                    saveSeatPositions();
                    saveChart();
                    int layout = chartTemplate;
                    // Button ids 10, 11 and 12 map to templates 0, 1 and 2 by subtracting 10, so
                    // the id for btn3 (12) gives template 2. Selection is required, so a checked
                    // id always exists here.
                    chartTemplate = modeGroup.getCheckedButtonId()-10;
                    boolean back = showFront;

                    int side = headGroup.getCheckedButtonId();
                    if(side==20){
                        showFront = true;
                        footerView.setText(getString(2131886245));
                    } else {
                        showFront = false;
                        footerView.setText(getString(2131886622));
                    }
                    prefsEditor.putBoolean("showFront",showFront);
                    // The template is written only when it changed, to chart1Template when
                    // chart2Number is 1 and to chart2Template otherwise, both in memory and in the
                    // database.
                    if(layout!=chartTemplate){
                        if(chart2Number==1){
                            G.classList.get(G.current.classIndex).chart1Template = chartTemplate;
                            database.getReference("users/"+mAuth.getUid()+"/classList/"+G.
                                    classList.get(G.current.classIndex).id).child("chart1Template").setValue(chartTemplate);
                        } else {
                            G.classList.get(G.current.classIndex).chart2Template = chartTemplate;
                            database.getReference("users/"+mAuth.getUid()+"/classList/"+G.
                                    classList.get(G.current.classIndex).id).child("chart2Template").setValue(chartTemplate);
                        }
                    }
                    boolean iconOld = useLargeIcons;
                    // This switch is only added to the dialog when the screen is 550 dp wide or
                    // less. The same check guards the read, so a switch that was never shown
                    // cannot overwrite the stored setting.
                    if(screenWidthDp<=550)
                        useLargeIcons = to_large_icons_switch.isChecked();
                    if(screenWidthDp<=550)
                        prefsEditor.putBoolean("useLargeIcons", useLargeIcons);
                    seatsLocked = !lock_switch.isChecked();
                    prefsEditor.putBoolean("seatsLocked", seatsLocked);
                    // commit() writes synchronously, so all three preferences are saved before the
                    // chart is rebuilt below.
                    prefsEditor.commit();
                    // The seats are rebuilt only when the template, the front setting or the icon
                    // size changed; otherwise the views stay as they are.
                    if((layout!=chartTemplate)||(back!=showFront)||(iconOld!=useLargeIcons))
                    {
                        int layout_width;
                        int layout_height;
                        int text_size;
                        if(useLargeIcons){
                            // Large seats are 75 by 90 dp on a 1366 dp square area; small seats
                            // are 50 by 60 dp on a 910 dp square area. Each is multiplied by
                            // scale.
                            seatWidth = (int) (75 * scale);
                            seatHeight = (int) (90 * scale);
                            layout_width = (int) (1366 * scale);
                            layout_height = (int) (1366 * scale);
                            text_size = 16;
                        } else {
                            seatWidth = (int) (50 * scale);
                            seatHeight = (int) (60 * scale);
                            layout_width = (int) (910 * scale);
                            layout_height = (int) (910 * scale);
                            text_size = 13;
                        }
                        // Six pixels are taken off each seat dimension; at scale 2.0 a small seat
                        // gives 100 - 6 = 94 and 120 - 6 = 114.
                        contentWidth = seatWidth - 6;
                        chart1Number = seatHeight - 6;

                        // Each parent is cleared before the children are added again, because
                        // adding a view that still has a parent throws an IllegalStateException.
                        scrollView.removeAllViews();
                        horizontalScroll.removeAllViews();
                        seatingArea.removeAllViews();
                        seatingArea.setLayoutParams(new LinearLayout.
                            LayoutParams(layout_width, layout_height));


                        horizontalScroll.addView(chartLayout2);
                        scrollView.addView(horizontalScroll);

                        // Labels use four sp less than the size chosen above, so 12 with large
                        // icons and 9 with small ones. Every array must hold at least studentCount
                        // views.
                        for(int i = 0; i < studentCount;i++){
                            nameViews[i].setTextSize(text_size-4);
                            seatNumberViews[i].setTextSize(text_size-4);
                            badgeViews[i].setTextSize(text_size-4);
                        }
// reset the views based on chart layout changes
                        layoutSeats();
                        loadSeating();
                    }


                } });
    alt_bld.setNegativeButton(getString(2131886293)
        , new DialogInterface.OnClickListener() {
    // Pressing this button only closes the dialog, and nothing from the dialog is saved.
    public void onClick(DialogInterface dialog, int when) {} });

    alt_bld.show();
}
    public void showAlert(String title, String message){
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

        alt_bld.setTitle(title);
        alt_bld.setMessage(message);
        alt_bld.setPositiveButton(getString(2131886489),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int when) {}});

        alt_bld.show();
    }
    public void showItemMenu(View v, final int position) {
        PopupMenu popup = new PopupMenu(this, v);

        // Each menu item id is the index of its code in attendanceCodes, and the listener gets
        // that id together with the seat position.
        for(int i = 0; i< GlobalVar.attendanceCodes.size(); i++)
            popup.getMenu().add(0,i,0,GlobalVar.attendanceCodes.get(i).code + "  " + GlobalVar.attendanceCodes.get(i).description);

        popup.setOnMenuItemClickListener(new AttendanceMenuListener(
            SeatingChartNew.this, position));

        popup.show();
    }


    public void showStudentNameMenu(View v, final EditText tv){

        PopupMenu popup = new PopupMenu(this, v);

        int t = GlobalVar.classList.get(GlobalVar.current.classIndex).students.size();
        for(int i = 0; i<t; i++)
            popup.getMenu().add(0,i,0,GlobalVar.classList.get(GlobalVar.current.classIndex).students.get(i).name);

        // This menu adds only three fixed entries after the students, and the EditText receives
        // the displayed title, not a fixed key.
        popup.getMenu().add(0,t,0,getString(2131886872));
        popup.getMenu().add(0,t+1,0,getString(2131886085));
        popup.getMenu().add(0,t+2,0,getString(2131886565));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                tv.setText(item.getTitle());
                return true;
            }
        });
        popup.show();

    }

    public void showStudentMenu(View v, final int position) {
        int t = GlobalVar.classList.get(GlobalVar.current.classIndex).students.size();
        PopupMenu popup = new PopupMenu(this, v);
        // temp is indexed like the menu item ids, with 0 to t-1 for students and t to t+3 for the
        // four fixed entries, so the listener can look up the value by id.
        String[] temp = new String[t+4];

        for(int i = 0; i<t; i++){
            popup.getMenu().add(0,i,0,GlobalVar.classList.get(GlobalVar.current.classIndex).students.get(i).name);
            temp[i] = GlobalVar.classList.get(GlobalVar.current.classIndex).students.get(i).name;
        }
        popup.getMenu().add(0,t,0,getString(2131886872));
        popup.getMenu().add(0,t+1,0,getString(2131886085));
        popup.getMenu().add(0,t+2,0,getString(2131886565));
        popup.getMenu().add(0,t+3,0,getString(2131886546));
        temp[t] = "MISSING";
        temp[t+1] = "ABSENT";
        temp[t+2] = "EXEMPT";
        temp[t+3] = "";

        popup.setOnMenuItemClickListener(new StudentMenuListener(
            SeatingChartNew.this, position, temp));

        popup.show();
    }
}
