package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

/**
 * The line put at the head of messages. Opened from Settings2. Readers served: UserDB
 * smsHeaderText, which ViewAssignment's senders (CurrentMissingSender, CustomMessageSender) and
 * BulkMessaging put, with a line break, at the head of the messages they build; empty means no
 * header. The text is kept as it is typed.
 */
public class SettingsBulkEmailOptions extends BaseActivity {
    public SharedPreferences prefs;
    public EditText headerInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad * 2, pad * 2, pad * 2, pad);
        TextView title = new TextView(this);
        title.setText(getString(R.string.bulk_email_header));
        title.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        title.setTextSize(18);
        headerInput = new EditText(this);
        headerInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        headerInput.setText(prefs.getString("smsHeaderText", ""));
        headerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                prefs.edit().putString("smsHeaderText", s.toString()).apply();
            }
        });
        body.addView(title);
        body.addView(headerInput);
        setContentView(body);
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
