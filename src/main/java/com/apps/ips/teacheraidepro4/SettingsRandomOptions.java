/*
 * A settings screen built in code: four switches and one text field, each filled from the UserDB
 * preferences when created and written back with commit on every change. addSwitch pairs one
 * switch with one boolean key, so adding an option is one more call with its own key and default.
 */
package com.apps.ips.teacheraidepro4;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import base.BaseActivity;

/**
 * The random-call options, kept in the UserDB preferences and written as they change. Readers:
 * TeacherAidePro.loadSettings (callOneTime, showHands, randomVoiceEnabled, speakFirstNameOnly),
 * SeatingChartNew.onStart (callOneTime, randomVoiceEnabled, speakFirstNameOnly) and GroupUI
 * (randomVoiceEnabled, defaultRandomStudentMessage). The defaults are the readers' own.
 */
public class SettingsRandomOptions extends BaseActivity {
    public SharedPreferences prefs;
    public SwitchCompat callOnceSwitch, showHandsSwitch, voiceSwitch, firstNameSwitch;
    public EditText messageEdit;
    public int pad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preferences file the readers open, so a change is seen the next time they load.
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Ten density-independent pixels; with density 3.0 this is 30 px.
        pad = (int) (10 * getResources().getDisplayMetrics().density);

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad * 2, pad, pad * 2, pad);

        // Each default here must match the reader's own default, or a never-set option would show
        // a state the readers do not use.
        callOnceSwitch = addSwitch(body, R.string.random_call_once, "callOneTime", true);
        showHandsSwitch = addSwitch(body, R.string.random_show_hands, "showHands", true);
        voiceSwitch = addSwitch(body, R.string.random_speak_names, "randomVoiceEnabled", true);
        // The only option that is off until set.
        firstNameSwitch = addSwitch(body, R.string.random_first_name_only, "speakFirstNameOnly", false);

        TextView messageLabel = new TextView(this);
        messageLabel.setText(R.string.random_default_message);
        messageLabel.setPadding(0, pad * 2, 0, 0);
        body.addView(messageLabel);

        messageEdit = new EditText(this);
        // The string resource is used only while the key is unset.
        messageEdit.setText(prefs.getString("defaultRandomStudentMessage", getString(R.string.defaultRandomStudentMessage)));
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke writes the whole text. Clearing the field stores an empty string,
                // which is returned from then on instead of the resource default.
                prefs.edit().putString("defaultRandomStudentMessage", s.toString()).commit();
            }
        });
        body.addView(messageEdit);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        setContentView(scrollView);
    }

    /** A switch showing the preference key, which writes it when flipped. */
    public SwitchCompat addSwitch(LinearLayout body, int label, String key, boolean defaultValue) {
        SwitchCompat option = new SwitchCompat(this);
        option.setText(label);
        option.setTextSize(18);
        option.setPadding(0, pad, 0, pad);
        // Checked before the listener is attached, so showing the stored value does not write it
        // back.
        option.setChecked(prefs.getBoolean(key, defaultValue));
        option.setOnCheckedChangeListener((view, checked) -> prefs.edit().putBoolean(key, checked).commit());
        body.addView(option);
        return option;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen; the call still falls through to the base class.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
