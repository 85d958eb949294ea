/*
 * Lets the user reorder the semester's classes. A sorted copy of GlobalVar.classList is shown as
 * rows, each with up and down buttons. Each button's listener calls moveClass with fixed indices,
 * and the rows are rebuilt after every move so those indices stay right.
 */
package com.apps.ips.teacheraidepro4;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.ClassInfo;
import base.BaseActivity;

/**
 * The order of the semester's classes. Reader: TeacherAidePro.listenClasses, which sorts the
 * classes by creationTime for the class button and its class list. A move swaps the two
 * classes' own creationTime values, in one update of users/uid/classList/id/creationTime.
 */
public class SettingsClassOrder extends BaseActivity {
    // The semester's classes in their order, as GlobalVar.classList holds them
    public List<ClassInfo> classes;
    public LinearLayout listLayout;
    public List<ImageButton> upButtons = new ArrayList<>(), downButtons = new ArrayList<>();
    public int pad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pad = (int) (10 * getResources().getDisplayMetrics().density);

        // A new list, so sorting leaves GlobalVar.classList in its order; the ClassInfo objects
        // are shared, so moveClass's creationTime changes also reach GlobalVar's entries.
        classes = new ArrayList<>(GlobalVar.classList);
        // Ascending creationTime, the order the class button uses; List.sort is stable, so equal
        // times keep their list order.
        classes.sort((first, second) -> Double.compare(first.creationTime, second.creationTime));

        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(pad * 2, pad, pad, pad);
        showClasses();

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(listLayout);
        setContentView(scrollView);
    }

    public void showClasses() {
        listLayout.removeAllViews();
        // Cleared and refilled so both lists hold one button per row, in row order.
        upButtons.clear();
        downButtons.clear();
        for (int i = 0; i < classes.size(); i++) {
            LinearLayout row = new LinearLayout(this);
            row.setPadding(0, pad / 2, 0, pad / 2);

            TextView name = new TextView(this);
            name.setText(classes.get(i).name);
            name.setTextSize(18);
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            final int index = i;
            // The first row's up target is -1 and the last row's down target is classes.size(),
            // which addMoveButton disables. Example: with 3 classes, row 0 up is disabled and row
            // 2 down goes to 3, also disabled.
            upButtons.add(addMoveButton(row, android.R.drawable.arrow_up_float, R.string.class_order_up, index, index - 1));
            downButtons.add(addMoveButton(row, android.R.drawable.arrow_down_float, R.string.class_order_down, index, index + 1));
            listLayout.addView(row);
        }
    }

    public ImageButton addMoveButton(LinearLayout row, int icon, int description, int from, int to) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(icon);
        button.setContentDescription(getString(description));
        button.setEnabled(to >= 0 && to < classes.size());
        // from and to are fixed when the row is built.
        button.setOnClickListener(view -> moveClass(from, to));
        row.addView(button);
        return button;
    }

    /** Swaps two neighbouring classes and their creationTime values, which hold the order. */
    public void moveClass(int from, int to) {
        // Example: moved at 100 and other at 200 end as 200 and 100. Swapping their list positions
        // too keeps the list sorted by creationTime.
        ClassInfo moved = classes.get(from), other = classes.get(to);
        double time = moved.creationTime;
        moved.creationTime = other.creationTime;
        other.creationTime = time;
        Collections.swap(classes, from, to);

        Map<String, Object> update = new HashMap<>();
        // The keys are relative to classList, so each one is written under its class's id.
        update.put(moved.id + "/creationTime", moved.creationTime);
        update.put(other.id + "/creationTime", other.creationTime);
        FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getUid() + "/classList").updateChildren(update);
        // Rebuilds every row, so the buttons' indices and enabled states match the new order.
        showClasses();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
