package com.apps.ips.teacheraidepro4;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;

/**
 * The desk templates of the seating charts, settings/template1 and template2: one comma string
 * "n,x1,y1,...,xn,yn,0" each (the desk count, each desk's top-left corner in the chart's square
 * of 1366 units, a closing 0). Readers: TeacherAidePro's settings listener, which skips the first
 * and last values and loads the pairs into GlobalVar.settings.deskLayout1 and deskLayout2, read
 * from there by SeatingChartNew.layoutSeats (the numbered desks of a chart whose template is 1 or
 * 2) and ClassroomData. A tap on the square places a desk, a tap on a desk takes it away, and Save
 * writes the template shown.
 */
public class SeatingChartTemplate extends BaseActivity {
    // The chart's side and a desk's size in the units layoutSeats stores (its large seats)
    public static final int SIDE = 1366, DESK_WIDTH = 75, DESK_HEIGHT = 90;
    // At most as many desks as the chart has seats (SeatingChartNew.maxSeats)
    public static final int MAX_DESKS = 200;
    public static final int SAVE_ITEM = 1;
    public int template = 1;
    // Each desk's top-left corner [x, y] in units
    public List<int[]> desks = new ArrayList<>();
    public MaterialButtonToggleGroup templateGroup;
    public RelativeLayout area;
    // Pixels per unit: the square fills the screen's width
    public float unit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int width = getResources().getDisplayMetrics().widthPixels;
        unit = (float) width / SIDE;

        templateGroup = new MaterialButtonToggleGroup(this, null, R.attr.materialButtonToggleGroupStyle);
        templateGroup.setGravity(Gravity.CENTER);
        templateGroup.setSingleSelection(true);
        templateGroup.setSelectionRequired(true);
        for (int i = 1; i <= 2; i++) {
            MaterialButton button = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
            button.setText(String.valueOf(i));
            button.setId(i);
            templateGroup.addView(button);
        }
        templateGroup.check(template);
        templateGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                template = checkedId;
                loadDesks();
            }
        });

        TextView help = new TextView(this);
        help.setText(R.string.template_help);
        help.setGravity(Gravity.CENTER);

        area = new RelativeLayout(this);
        area.setBackgroundColor(getColor(R.color.color_divider));
        area.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                placeDesk(event.getX() / unit, event.getY() / unit);
            }
            return true;
        });

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.addView(templateGroup);
        body.addView(help);
        body.addView(area, new LinearLayout.LayoutParams(width, width));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        setContentView(scrollView);

        loadDesks();
    }

    /** Shows the template's desks as the main screen loaded them. */
    public void loadDesks() {
        desks.clear();
        for (List<String> desk : template == 1 ? GlobalVar.settings.deskLayout1 : GlobalVar.settings.deskLayout2) {
            desks.add(new int[]{(int) Double.parseDouble(desk.get(0)), (int) Double.parseDouble(desk.get(1))});
        }
        showDesks();
    }

    /** Places a desk centred on the tapped point, kept inside the square. */
    public void placeDesk(float x, float y) {
        if (desks.size() >= MAX_DESKS) {
            return;
        }
        int left = Math.max(0, Math.min(SIDE - DESK_WIDTH, Math.round(x) - DESK_WIDTH / 2));
        int top = Math.max(0, Math.min(SIDE - DESK_HEIGHT, Math.round(y) - DESK_HEIGHT / 2));
        desks.add(new int[]{left, top});
        showDesks();
    }

    public void showDesks() {
        area.removeAllViews();
        for (int i = 0; i < desks.size(); i++) {
            TextView desk = new TextView(this);
            desk.setText(String.valueOf(i + 1));
            desk.setGravity(Gravity.CENTER);
            desk.setBackgroundResource(R.drawable.custom_border);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (DESK_WIDTH * unit), (int) (DESK_HEIGHT * unit));
            params.leftMargin = (int) (desks.get(i)[0] * unit);
            params.topMargin = (int) (desks.get(i)[1] * unit);
            int[] removed = desks.get(i);
            desk.setOnClickListener(view -> {
                desks.remove(removed);
                showDesks();
            });
            area.addView(desk, params);
        }
    }

    public void saveTemplate() {
        StringBuilder layout = new StringBuilder().append(desks.size());
        for (int[] desk : desks) {
            layout.append(',').append(desk[0]).append(',').append(desk[1]);
        }
        layout.append(",0");
        FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getUid()
                + "/settings/template" + template).setValue(layout.toString());
        Toast.makeText(this, getString(R.string.template_saved), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, SAVE_ITEM, Menu.NONE, getString(R.string.saveStr)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == SAVE_ITEM) {
            saveTemplate();
        }
        return super.onOptionsItemSelected(item);
    }
}
