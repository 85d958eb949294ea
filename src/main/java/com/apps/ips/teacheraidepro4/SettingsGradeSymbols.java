package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import app.model.GradePoint;
import base.BaseActivity;

/**
 * The four colour bands of scores. Opened from Settings2. Readers served:
 * users/uid/settings/gradeSettingPoints/key {points (the lowest percent of the band, a number),
 * color (hex without '#')}: TeacherAidePro.loadSettings into GlobalVar.gradePoints, highest points
 * first, which GradeCalculator (the colours of the main grid, SeatingChartNew and the reports),
 * ProgressReport, PDFTextReports and ViewAssignment's chart read.
 * <p>
 * The bands are shown as the main screen loaded them (it makes the four defaults on a first run);
 * an edit is written at once and also made to GlobalVar, kept highest first.
 */
public class SettingsGradeSymbols extends BaseActivity {
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public LinearLayout bandList;
    public int pad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        pad = (int) (10 * getResources().getDisplayMetrics().density);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bandList = new LinearLayout(this);
        bandList.setOrientation(LinearLayout.VERTICAL);
        bandList.setPadding(pad, pad, pad, pad);
        refreshBands();

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(bandList);
        setContentView(scrollView);
    }

    public void refreshBands() {
        bandList.removeAllViews();
        for (int i = 0; i < GlobalVar.gradePoints.size(); i++) {
            final GradePoint band = GlobalVar.gradePoints.get(i);
            TextView row = new TextView(this);
            row.setText(getString(R.string.grade_band_from, formatPoints(band.points)));
            row.setTextSize(18);
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setBackgroundColor(Color.parseColor("#" + band.color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = pad;
            row.setLayoutParams(params);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBandDialog(band);
                }
            });
            bandList.addView(row);
        }
    }

    // 85.0 shows as "85", 72.5 as "72.5"
    public static String formatPoints(double points) {
        return points == Math.rint(points) ? "" + (long) points : "" + points;
    }

    /** Edits a band's lowest percent (a number from 0 to 100) and its colour. */
    public void showBandDialog(final GradePoint band) {
        final String[] color = {band.color};
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad * 2, pad, pad * 2, 0);
        final EditText pointsInput = new EditText(this);
        pointsInput.setHint(getString(R.string.grade_band_points));
        pointsInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        pointsInput.setText(formatPoints(band.points));
        final TextView colorView = SettingsAttendance.colorView(this, color, pad);
        layout.addView(pointsInput);
        layout.addView(colorView);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.grade_band_points))
                .setView(layout)
                .setPositiveButton(getString(R.string.saveStr), null)
                .setNegativeButton(getString(R.string.cancelStr), null)
                .create();
        dialog.show();
        // Set after show, so that a refused number leaves the dialog open
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double points;
                try {
                    // A decimal comma is taken as a point
                    points = Double.parseDouble(pointsInput.getText().toString().trim().replace(',', '.'));
                } catch (NumberFormatException e) {
                    points = -1;
                }
                if (!(points >= 0 && points <= 100)) {
                    pointsInput.setError(getString(R.string.grade_band_points_error));
                    return;
                }
                band.points = points;
                band.color = color[0];
                Map<String, Object> fields = new HashMap<>();
                fields.put("points", points);
                fields.put("color", color[0]);
                database.getReference("users/" + auth.getUid() + "/settings/gradeSettingPoints/" + band.id)
                        .updateChildren(fields);
                // GradeCalculator takes the first band whose minimum a score meets
                GlobalVar.gradePoints.sort((a, b) -> Double.compare(b.points, a.points));
                refreshBands();
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
