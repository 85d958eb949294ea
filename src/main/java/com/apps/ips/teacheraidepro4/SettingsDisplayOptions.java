package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import base.BaseActivity;

/**
 * How names, columns and numbers are shown. Opened from Settings2 and from the main screen's
 * notes icon. Readers served:
 * <ul>
 * <li>users/uid/settings showNumbers, showFirstNameFirst, secondaryData ("id", "name", "advisor",
 * "custom1", "custom2"), reverseOrder and showComments: TeacherAidePro.loadSettings (as
 * "true"/"false" and text) into GlobalVar.settings, which the main grid (refreshRosterView, the
 * column order, the comment rows), ProgressReport and ViewStudentTablet read.</li>
 * <li>UserDB dateDisplayFormat ("western", "persian", "islamic", "hebrew"): ClassroomData's date
 * texts on every call, and SeatingChartNew.</li>
 * <li>UserDB dseparator ("." or ","; unset means the locale's): TeacherAidePro.loadData,
 * CategoriesAndWeightingNew, EditAssignment, PDFTextReports, ProgressReport, SeatingChartNew and
 * ViewAssignment, each when it starts.</li>
 * <li>UserDB vibrateTouch: TeacherAidePro.loadData and CategoriesAndWeightingNew.</li>
 * <li>UserDB useFingerPrint: TeacherAidePro.onResume, which then opens BiometricAuthentication
 * when the device can authenticate.</li>
 * </ul>
 * Each value is written when it is changed; the screen shows the values as they stand when it
 * opens.
 */
public class SettingsDisplayOptions extends BaseActivity {
    public static final String[] SECONDARY_DATA = {"id", "name", "advisor", "custom1", "custom2"};
    public static final String[] DATE_FORMATS = {"western", "persian", "islamic", "hebrew"};
    public static final String[] SEPARATORS = {".", ","};

    public SharedPreferences prefs;
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public LinearLayout body;
    public TextView secondaryDataView, dateFormatView, separatorView;
    public int pad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        pad = (int) (10 * getResources().getDisplayMetrics().density);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);

        addSettingSwitch(R.string.display_show_numbers, "showNumbers", GlobalVar.settings.showNumbers);
        addSettingSwitch(R.string.display_first_name_first, "showFirstNameFirst",
                GlobalVar.settings.showFirstNameFirst);
        secondaryDataView = addChoice(R.string.display_secondary_data, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseSecondaryData();
            }
        });
        addSettingSwitch(R.string.display_reverse_order, "reverseOrder", GlobalVar.settings.reverseOrder);
        addSettingSwitch(R.string.display_show_comments, "showComments", GlobalVar.settings.showComments);
        dateFormatView = addChoice(R.string.display_date_format, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePreference("dateDisplayFormat", DATE_FORMATS, dateFormatNames());
            }
        });
        separatorView = addChoice(R.string.display_decimal_separator, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePreference("dseparator", SEPARATORS, SEPARATORS);
            }
        });
        addPreferenceSwitch(R.string.display_vibrate, "vibrateTouch");
        addPreferenceSwitch(R.string.display_use_fingerprint, "useFingerPrint");
        showChoices();

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        setContentView(scrollView);
    }

    /** A switch for a users/uid/settings flag, which loadSettings reads back as "true"/"false". */
    public void addSettingSwitch(int title, final String key, boolean value) {
        SwitchCompat row = newSwitch(title, value);
        row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Set here as well, so the screen shows it before the main screen reloads
                if (key.equals("showNumbers")) GlobalVar.settings.showNumbers = checked;
                if (key.equals("showFirstNameFirst")) GlobalVar.settings.showFirstNameFirst = checked;
                if (key.equals("reverseOrder")) GlobalVar.settings.reverseOrder = checked;
                if (key.equals("showComments")) GlobalVar.settings.showComments = checked;
                database.getReference("users/" + auth.getUid() + "/settings/" + key).setValue(checked);
            }
        });
    }

    /** A switch for a UserDB flag; both of them default to false where they are read. */
    public void addPreferenceSwitch(int title, final String key) {
        SwitchCompat row = newSwitch(title, prefs.getBoolean(key, false));
        row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.edit().putBoolean(key, checked).commit();
            }
        });
    }

    public SwitchCompat newSwitch(int title, boolean value) {
        SwitchCompat row = new SwitchCompat(this);
        row.setText(getString(title));
        row.setTextSize(18);
        row.setPadding(0, pad, 0, pad);
        row.setChecked(value);
        body.addView(row);
        return row;
    }

    /** A title row with the current choice under it; returns the view that shows the choice. */
    public TextView addChoice(int title, View.OnClickListener listener) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, pad, 0, pad);
        TextView titleView = new TextView(this);
        titleView.setText(getString(title));
        // The switches' text colour
        titleView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        titleView.setTextSize(18);
        TextView valueView = new TextView(this);
        valueView.setTextSize(14);
        row.addView(titleView);
        row.addView(valueView);
        row.setOnClickListener(listener);
        body.addView(row);
        return valueView;
    }

    public void showChoices() {
        String[] names = secondaryDataNames();
        for (int i = 0; i < SECONDARY_DATA.length; i++) {
            if (SECONDARY_DATA[i].equals(GlobalVar.settings.secondaryData)) secondaryDataView.setText(names[i]);
        }
        String[] formats = dateFormatNames();
        String format = prefs.getString("dateDisplayFormat", "western");
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            if (DATE_FORMATS[i].equals(format)) dateFormatView.setText(formats[i]);
        }
        separatorView.setText(prefs.getString("dseparator",
                "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator()));
    }

    public String[] secondaryDataNames() {
        return new String[]{getString(R.string.id), getString(R.string.display_other_name),
                getString(R.string.display_advisor), GlobalVar.settings.custom1Title,
                GlobalVar.settings.custom2Title};
    }

    public String[] dateFormatNames() {
        return new String[]{getString(R.string.date_format_western), getString(R.string.date_format_persian),
                getString(R.string.date_format_islamic), getString(R.string.date_format_hebrew)};
    }

    public void chooseSecondaryData() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.display_secondary_data))
                .setItems(secondaryDataNames(), (dialog, which) -> {
                    // Set here as well, so the screen shows it before the main screen reloads
                    GlobalVar.settings.secondaryData = SECONDARY_DATA[which];
                    database.getReference("users/" + auth.getUid() + "/settings/secondaryData")
                            .setValue(SECONDARY_DATA[which]);
                    showChoices();
                })
                .show();
    }

    public void choosePreference(final String key, final String[] values, String[] names) {
        new AlertDialog.Builder(this)
                .setItems(names, (dialog, which) -> {
                    prefs.edit().putString(key, values[which]).commit();
                    showChoices();
                })
                .show();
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
