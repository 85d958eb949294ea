package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import app.model.AttendanceCode;
import base.BaseActivity;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The attendance codes and the settings that name one of them. Opened from Settings2. Readers
 * served:
 * <ul>
 * <li>users/uid/settings/attendanceSettings/key {symbol, details, color (hex without '#'),
 * creationTime (seconds), countAsAbsence}: TeacherAidePro.loadSettings into
 * GlobalVar.attendanceCodes, oldest first, which the main grid's attendance menu and colours,
 * SeatingChartNew, GroupUI, EditAssignment, ProgressReport and PDFTextReports read.</li>
 * <li>users/uid/settings defaultAttendance and defaultInactiveAttendance (the codes a new date
 * gives active and inactive students; the main screen's long press uses the first),
 * sumAttendance1 and sumAttendance2 (the codes the main grid counts per student) and
 * attendanceLongSymbol: loadSettings, as text into GlobalVar.settings. Each holds a code's symbol,
 * or "" for none.</li>
 * </ul>
 * The codes are shown as the main screen loaded them; changes are written at once and also made to
 * GlobalVar, so the screen shows them before the main screen reloads.
 */
public class SettingsAttendance extends BaseActivity {
    public static final String[] CODE_SETTINGS = {"defaultAttendance", "defaultInactiveAttendance",
            "sumAttendance1", "sumAttendance2", "attendanceLongSymbol"};
    public static final int[] CODE_SETTING_TITLES = {R.string.attendance_default_code,
            R.string.attendance_default_inactive_code, R.string.attendance_sum_code1,
            R.string.attendance_sum_code2, R.string.attendance_long_symbol};

    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public LinearLayout codeList;
    public TextView[] codeSettingViews = new TextView[CODE_SETTINGS.length];
    public int pad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        pad = (int) (10 * getResources().getDisplayMetrics().density);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);

        codeList = new LinearLayout(this);
        codeList.setOrientation(LinearLayout.VERTICAL);
        body.addView(codeList);

        TextView addRow = new TextView(this);
        addRow.setText(getString(R.string.attendance_add_code));
        addRow.setTextSize(18);
        addRow.setTextColor(getColor(R.color.accent));
        addRow.setPadding(0, pad, 0, pad * 2);
        addRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCodeDialog(-1);
            }
        });
        body.addView(addRow);

        for (int i = 0; i < CODE_SETTINGS.length; i++) {
            final int setting = i;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(0, pad, 0, pad);
            TextView titleView = new TextView(this);
            titleView.setText(getString(CODE_SETTING_TITLES[i]));
            titleView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
            titleView.setTextSize(18);
            codeSettingViews[i] = new TextView(this);
            codeSettingViews[i].setTextSize(14);
            row.addView(titleView);
            row.addView(codeSettingViews[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseCodeSetting(setting);
                }
            });
            body.addView(row);
        }

        refreshCodes();

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        setContentView(scrollView);
    }

    /** Rows of the codes, oldest first, each with its colour; then the five settings' values. */
    public void refreshCodes() {
        codeList.removeAllViews();
        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
            final int index = i;
            AttendanceCode code = GlobalVar.attendanceCodes.get(i);
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, pad / 2, 0, pad / 2);
            TextView symbolView = new TextView(this);
            symbolView.setText(code.code);
            symbolView.setTextSize(18);
            symbolView.setTextColor(Color.WHITE);
            symbolView.setGravity(Gravity.CENTER);
            symbolView.setMinWidth(pad * 5);
            symbolView.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
            symbolView.setBackgroundColor(Color.parseColor("#" + code.color));
            TextView detailsView = new TextView(this);
            detailsView.setText(code.countAsAbsence
                    ? code.description + "  (" + getString(R.string.attendance_counts_as_absence) + ")"
                    : code.description);
            detailsView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
            detailsView.setTextSize(16);
            detailsView.setPadding(pad, 0, 0, 0);
            row.addView(symbolView);
            row.addView(detailsView);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCodeDialog(index);
                }
            });
            codeList.addView(row);
        }
        for (int i = 0; i < CODE_SETTINGS.length; i++) {
            String symbol = codeSetting(i);
            codeSettingViews[i].setText(symbol.equals("") ? getString(R.string.none) : symbol);
        }
    }

    public String codeSetting(int setting) {
        switch (setting) {
            case 0: return GlobalVar.settings.defaultAttendance;
            case 1: return GlobalVar.settings.defaultInactiveAttendance;
            case 2: return GlobalVar.settings.sumAttendance1;
            case 3: return GlobalVar.settings.sumAttendance2;
            default: return GlobalVar.settings.attendanceLongSymbol;
        }
    }

    /** Offers "None" and the codes; the pick is written as the code's symbol, or "" for none. */
    public void chooseCodeSetting(final int setting) {
        final String[] symbols = new String[GlobalVar.attendanceCodes.size() + 1];
        String[] items = new String[symbols.length];
        symbols[0] = "";
        items[0] = getString(R.string.none);
        for (int i = 0; i < GlobalVar.attendanceCodes.size(); i++) {
            symbols[i + 1] = GlobalVar.attendanceCodes.get(i).code;
            items[i + 1] = symbols[i + 1] + "  " + GlobalVar.attendanceCodes.get(i).description;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(CODE_SETTING_TITLES[setting]))
                .setItems(items, (dialog, which) -> {
                    setCodeSetting(setting, symbols[which]);
                    refreshCodes();
                })
                .show();
    }

    /** Sets the setting to the code's symbol ("" for none) and writes it. */
    public void setCodeSetting(int setting, String symbol) {
        if (setting == 0) GlobalVar.settings.defaultAttendance = symbol;
        if (setting == 1) GlobalVar.settings.defaultInactiveAttendance = symbol;
        if (setting == 2) GlobalVar.settings.sumAttendance1 = symbol;
        if (setting == 3) GlobalVar.settings.sumAttendance2 = symbol;
        if (setting == 4) GlobalVar.settings.attendanceLongSymbol = symbol;
        database.getReference("users/" + auth.getUid() + "/settings/" + CODE_SETTINGS[setting])
                .setValue(symbol);
    }

    /**
     * Adds a code (index -1) or edits or deletes the code at index. The symbol must be given and
     * differ from the other codes' symbols, since the grid tells codes apart by it alone.
     */
    public void showCodeDialog(final int index) {
        final AttendanceCode code = index < 0 ? null : GlobalVar.attendanceCodes.get(index);
        final String[] color = {code == null ? "8C8C8C" : code.color};

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad * 2, pad, pad * 2, 0);
        final EditText symbolInput = new EditText(this);
        symbolInput.setHint(getString(R.string.attendance_symbol));
        symbolInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        final EditText detailsInput = new EditText(this);
        detailsInput.setHint(getString(R.string.attendance_details));
        detailsInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        final TextView colorView = SettingsAttendance.colorView(this, color, pad);
        final CheckBox absenceBox = new CheckBox(this);
        absenceBox.setText(getString(R.string.attendance_counts_as_absence));
        if (code != null) {
            symbolInput.setText(code.code);
            detailsInput.setText(code.description);
            absenceBox.setChecked(code.countAsAbsence);
        }
        layout.addView(symbolInput);
        layout.addView(detailsInput);
        layout.addView(colorView);
        layout.addView(absenceBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(code == null ? R.string.attendance_add_code : R.string.editStr))
                .setView(layout)
                .setPositiveButton(getString(R.string.saveStr), null)
                .setNegativeButton(getString(R.string.cancelStr), null);
        if (code != null) {
            builder.setNeutralButton(getString(R.string.dialogDeleteTitle), (d, which) -> {
                database.getReference("users/" + auth.getUid() + "/settings/attendanceSettings/" + code.id)
                        .removeValue();
                renameCodeSettings(code.code, "");
                GlobalVar.attendanceCodes.remove(code);
                refreshCodes();
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Set after show, so that a refused symbol leaves the dialog open
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String symbol = symbolInput.getText().toString().trim();
                String error = null;
                if (symbol.equals("")) {
                    error = getString(R.string.attendance_symbol_needed);
                }
                for (AttendanceCode other : GlobalVar.attendanceCodes) {
                    if (other != code && other.code.equals(symbol)) {
                        error = getString(R.string.attendance_symbol_taken);
                    }
                }
                if (error != null) {
                    symbolInput.setError(error);
                    return;
                }
                saveCode(code, symbol, detailsInput.getText().toString().trim(), color[0], absenceBox.isChecked());
                dialog.dismiss();
            }
        });
    }

    /** Writes a new code (code null) under a pushed key, or the changed fields of an existing one. */
    public void saveCode(AttendanceCode code, String symbol, String details, String color, boolean countAsAbsence) {
        DatabaseReference codes = database.getReference("users/" + auth.getUid() + "/settings/attendanceSettings");
        Map<String, Object> fields = new HashMap<>();
        if (code == null) {
            code = new AttendanceCode(codes.push().getKey(), symbol, details, color);
            code.creationTime = System.currentTimeMillis() / 1000.0;
            fields.put(code.id + "/creationTime", code.creationTime);
            GlobalVar.attendanceCodes.add(code);
        }
        if (!symbol.equals(code.code)) renameCodeSettings(code.code, symbol);
        code.code = symbol;
        code.description = details;
        code.color = color;
        code.countAsAbsence = countAsAbsence;
        fields.put(code.id + "/symbol", symbol);
        fields.put(code.id + "/details", details);
        fields.put(code.id + "/color", color);
        fields.put(code.id + "/countAsAbsence", countAsAbsence);
        // One update, so the main screen's listener never sees a code without its creationTime
        codes.updateChildren(fields);
        refreshCodes();
    }

    /** Points each setting that names oldSymbol at newSymbol ("" for none) and writes it. */
    private void renameCodeSettings(String oldSymbol, String newSymbol) {
        for (int i = 0; i < CODE_SETTINGS.length; i++) {
            if (oldSymbol != null && oldSymbol.equals(codeSetting(i))) setCodeSetting(i, newSymbol);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A "Color" row in the colour of color[0] (hex without '#'); a tap opens the colour picker,
     * whose choice goes to color[0] and the row.
     */
    public static TextView colorView(final Context context, final String[] color, int pad) {
        final TextView colorView = new TextView(context);
        colorView.setText(context.getString(R.string.color));
        colorView.setTextColor(Color.WHITE);
        colorView.setPadding(pad, pad, pad, pad);
        colorView.setBackgroundColor(Color.parseColor("#" + color[0]));
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AmbilWarnaDialog(context, Color.parseColor("#" + color[0]),
                        new AmbilWarnaDialog.OnAmbilWarnaListener() {
                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int picked) {
                                color[0] = String.format("%06X", 0xFFFFFF & picked);
                                colorView.setBackgroundColor(Color.parseColor("#" + color[0]));
                            }

                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {
                            }
                        }).show();
            }
        });
        return colorView;
    }

}
