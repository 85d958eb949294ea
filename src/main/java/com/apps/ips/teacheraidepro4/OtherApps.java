package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

/**
 * The maker's other apps, one row each: the planner and the calendar. A row opens the app when it
 * is installed, else its store page for the market extra, as the main screen's planner item does.
 */
public class OtherApps extends BaseActivity {
    // "Google" or "Amazon", from the screen that opened this one
    public String market;
    public LinearLayout listLayout;
    public int pad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        market = getIntent().getStringExtra("market");
        pad = (int) (10 * getResources().getDisplayMetrics().density);

        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(pad, pad, pad, pad);
        addApp(R.string.other_app_planner, "com.apps.ips.classplanner2");
        addApp(R.string.other_app_calendar, "com.apps.ips.classcalendar");
        setContentView(listLayout);
    }

    public void addApp(int name, String packageName) {
        TextView row = new TextView(this);
        row.setText(getString(name));
        row.setTextSize(18);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(view -> openApp(packageName));
        listLayout.addView(row);
    }

    public void openApp(String packageName) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(launch);
            return;
        }
        // Any other market gets an empty address, as on the main screen.
        Uri uri = Uri.parse("");
        if (market.equals("Google")) {
            uri = Uri.parse("market://details?id=" + packageName);
        } else if (market.equals("Amazon")) {
            uri = Uri.parse("amzn://apps/android?p=" + packageName);
        }
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
