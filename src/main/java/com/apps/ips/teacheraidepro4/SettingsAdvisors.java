/*
 * Shows the user's advisors (name, phone, email) from globals.advisorList and lets the user add,
 * edit and delete them. onCreate builds a fixed pool of maxAdvisors hidden rows, and
 * refreshAdvisors shows row i for list entry i and hides the rest. The add button and each row's
 * popup menu both open showAdvisorDialog: an index equal to the list size means a new advisor, and
 * a smaller index means an edit. Every change is written to Firebase under
 * users/<uid>/settings/advisors and also applied to the in-memory list before the rows are
 * redrawn. The toolbar's info item lays a tap-to-dismiss help overlay over the screen.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.model.Advisor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingsAdvisors extends AppCompatActivity {
    public int prefsMode = Context.MODE_PRIVATE;
    /**
     * The view arrays below are sized from this value when the object is built, and every row loop
     * runs up to it, so it also caps how many advisors can be shown or added.
     */
    public int maxAdvisors = 30;
    /**
     * Parallel arrays: slot i in each one holds the views for the advisor at list position i.
     */
    public TextView numberViews[] = new TextView[maxAdvisors];
    public LinearLayout[] infoColumns = new LinearLayout[maxAdvisors];
    public TextView[] nameViews = new TextView[maxAdvisors];
    public TextView[] phoneViews = new TextView[maxAdvisors];
    public TextView[] emailViews = new TextView[maxAdvisors];
    public ImageView[] menuButtons = new ImageView[maxAdvisors];
    public LinearLayout[] rows = new LinearLayout[maxAdvisors];

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public FirebaseDatabase database;
    public FirebaseAuth auth;
    public LinearLayout fabContainer;
    public float scale;
    public LinearLayout overlay;
    public int spacing;
    /**
     * Set to true when the overlay is shown and back to false when it is tapped away.
     */
    public boolean overlayShown;
    public int baseTextSize;
    /**
     * Read from the launching intent; the code compares it against "phone", "stablet", "ltablet"
     * and "mtablet".
     */
    public String deviceType;
    public int screenWidthDp, screenWidth, screenHeight;
    public GlobalVar globals = GlobalVar.getInstance();

    /**
     * Popup item ids are the array positions, so 0 means edit and 1 means delete; position is the
     * row index, which matches the list index because refreshAdvisors fills row i from entry i.
     */
    public void showAdvisorMenu(View v, int position) {
        PopupMenu pMenu = new PopupMenu(this, v);

        String itemsArray[] = {getString(R.string.editStr), getString(R.string.dialogDeleteTitle)};

        for (int i = 0; i < itemsArray.length; i++) {
            pMenu.getMenu().add(Menu.NONE, i, Menu.NONE, itemsArray[i]);
        }

        pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == 0) {
                    showAdvisorDialog(position);
                }
                if (menuItem.getItemId() == 1) {
                    // The Firebase node is removed using the id read before the local removal;
                    // once remove(position) runs, that position holds the next advisor or nothing.
                    database.getReference("users/" + auth.getUid()
                                    + "/settings/advisors/" + globals.advisorList.get(position).id
                            ).removeValue();
                    // Later advisors shift down by one, so the rows are redrawn to keep row
                    // numbers in line with list positions.
                    globals.advisorList.remove(position);
                    refreshAdvisors();
                }
                return true;
            }
        });

        pMenu.show();
    }

    public void showAdvisorDialog(final int index) {

        // The add button passes advisorList.size(), so an index equal to the size marks a new
        // advisor; any smaller index edits that entry.
        boolean newAdvisor = index == globals.advisorList.size();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout infoBody = new LinearLayout(this);
        ScrollView scrollView = new ScrollView(this);

        infoBody.setOrientation(LinearLayout.VERTICAL);
        infoBody.setPadding(spacing * 2, spacing, spacing * 2, spacing);

        TextInputLayout nameInputLayout = new TextInputLayout(this);
        nameInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

        TextInputEditText nameInput = new TextInputEditText(this);
        // Capitalizes each word and turns off suggestions for the name field.
        nameInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameInput.setTextSize(baseTextSize + 2);
        nameInput.setHint(getString(R.string.editAdvisorHint));

        nameInputLayout.addView(nameInput);

        TextInputLayout phoneInputLayout = new TextInputLayout(this);
        phoneInputLayout.setHint(getString(R.string.editPhoneHint));
        phoneInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

        TextInputEditText phoneInput = new TextInputEditText(this);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        phoneInput.setTextSize(baseTextSize + 2);

        phoneInputLayout.addView(phoneInput);

        TextInputLayout emailInputLayout = new TextInputLayout(this);
        emailInputLayout.setHint(getString(R.string.editEmailHint));
        emailInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

        TextInputEditText emailInput = new TextInputEditText(this);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        emailInput.setTextSize(baseTextSize + 2);

        emailInputLayout.addView(emailInput);

        // When editing, the fields are prefilled from the stored entry; for a new advisor they
        // start empty.
        if (index < globals.advisorList.size()) {
            nameInput.setText(globals.advisorList.get(index).name);
            phoneInput.setText(globals.advisorList.get(index).phone);
            emailInput.setText(globals.advisorList.get(index).email);
        }

        // Autofill is switched off for all three fields.
        nameInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        phoneInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        emailInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);

        infoBody.addView(nameInputLayout);
        infoBody.addView(phoneInputLayout);
        infoBody.addView(emailInputLayout);

        scrollView.addView(infoBody);

        AlertDialog dialog;

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        builder.setTitle(getString(R.string.editAdvisor));
        builder.setView(scrollView);

        boolean finalNewAdvisor = newAdvisor;
        builder.setPositiveButton(getString(R.string.saveStr), new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatabaseReference ref;
                String name = nameInput.getText().toString();
                String phone = phoneInput.getText().toString();
                String email = emailInput.getText().toString();

                // New advisor: push() makes a fresh child key locally, and all three fields are
                // written beneath that key through the parent reference.
                if ( finalNewAdvisor ) {
                    ref = database.getReference("users/" + auth.getUid()
                            + "/settings/advisors/");
                    String key = ref.push().getKey();
                    // One update, so a listener never sees the advisor without its phone or email
                    Map<String, Object> fields = new HashMap<>();
                    fields.put(key + "/name", name);
                    fields.put(key + "/phone", phone);
                    fields.put(key + "/email", email);
                    ref.updateChildren(fields);
                    // The local entry carries the same key, so later edits and deletes address the
                    // same Firebase node.
                    Advisor advisor = new Advisor(key,name);
                    advisor.phone = phone;
                    advisor.email = email;

                    globals.advisorList.add(advisor);
                } else {
                    // Existing advisor: each field is written on its own under the stored id, and
                    // the local entry is then updated in place.
                    ref = database.getReference("users/" + auth.getUid()
                            + "/settings/advisors/" + globals.advisorList.get(index).id);

                    ref.push().getKey();
                    ref.child("name").setValue(name);
                    ref.child("phone").setValue(phone);
                    ref.child("email").setValue(email);
                    globals.advisorList.get(index).name = name;
                    globals.advisorList.get(index).phone = phone;
                    globals.advisorList.get(index).email = email;
                }

                // The rows are redrawn from the updated list before the keyboard is hidden.
                refreshAdvisors();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            }
        });

        builder.setNegativeButton(getString(R.string.cancelStr), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            }
        });

        dialog = builder.create();
        // ADJUST_RESIZE lets the dialog shrink when the keyboard appears instead of being covered
        // by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        nameInput.requestFocus();
    }

    /**
     * Walks every slot, not just the list. For example, with 3 advisors rows 0–2 are filled and
     * shown and rows 3–29 are set to GONE, which also hides a row left over after a delete.
     */
    public void refreshAdvisors() {
        for (int i = 0; i < maxAdvisors; i++) {
            if (i < globals.advisorList.size()) {
                rows[i].setVisibility(View.VISIBLE);
                nameViews[i].setText(globals.advisorList.get(i).name);
                // The phone number is formatted using the device's default country, so the same
                // digits may be shown with different grouping on devices set to other regions.
                phoneViews[i].setText(PhoneNumberUtils.formatNumber(globals.advisorList.get(i).phone,
                        Locale.getDefault().getCountry()));
                emailViews[i].setText(globals.advisorList.get(i).email);
            } else {
                rows[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Simple dismissible message; the OK handler is empty, so pressing it only closes the dialog.
     */
    public void showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.okStr), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Each call builds a new full-screen dark layer and adds it on top of the content; a tap sets
     * it to GONE and clears overlayShown.
     */
    public void showOverlay() {

        overlayShown = true;

        LinearLayout.LayoutParams r = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        overlay = new LinearLayout(this);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setBackgroundColor(getResources().getColor(R.color.dark));
        overlay.setPadding(spacing, spacing * 8, spacing, spacing);

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlay.setVisibility(View.GONE);
                overlayShown = false;
            }
        });

        int mt;

        // 10 dp converted to pixels using the scale passed in by the caller.
        mt = (int) (10 * scale);

        TextView tInfo = new TextView(this);
        tInfo.setText(getString(R.string.overlayAdvisorsTitle));
        tInfo.setTextColor(Color.WHITE);

        // Padding depends on orientation and device type. For example, with screenWidth 1000 and
        // scale 2, mt is 20, so a large tablet in portrait gets a left padding of 200 + 80 = 280
        // px.
        if (screenWidth < screenHeight) {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tInfo.setTextSize(14);
                tInfo.setPadding(mt, mt, mt, mt);
            } else {
                tInfo.setTextSize(16);
                tInfo.setPadding((int) (.2 * (float) screenWidth) + mt * 4, mt, mt, mt);
            }
        } else {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tInfo.setTextSize(14);
                tInfo.setPadding((int) (.2 * (float) screenWidth) + mt, mt * 2, mt, mt);
            } else {
                tInfo.setTextSize(16);
                tInfo.setPadding((int) (.2 * (float) screenWidth) + mt, mt * 3, mt, mt);
            }
        }

        overlay.addView(tInfo);
        addContentView(overlay, r);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is turned on before super.onCreate; the inset listeners below then push the
        // toolbar and button clear of the system bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        TypedValue outValue = new TypedValue();

        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();

        // The launching intent must carry "scale" and "deviceType"; both are read without a
        // fallback.
        Bundle extras = getIntent().getExtras();

        baseTextSize = 16;

        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        // spacing is 5 dp in pixels and sets the padding of the edit dialog and the overlay.
        spacing = (int) ((float) 5 * scale);

        // Any device type other than ltablet or mtablet is locked to portrait.
        if (!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ScrollView scrollView = new ScrollView(this);
        // The vertical scroll bar is hidden when the device reports this system feature.
        if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            scrollView.setVerticalScrollBarEnabled(false);
        }

        LinearLayout fragment = new LinearLayout(this);
        fragment.setOrientation(LinearLayout.VERTICAL);
        fragment.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_bkgd));
        fragment.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout body, row;

        int pad = (int) ((float) 5 * scale);

        body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setPadding(pad, pad * 5, pad, pad * 3);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar); // add the Toolbar to the activity
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_bkgd));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settingsAdvisorsMenuEntry));

        // Gives the toolbar a top margin equal to the status bar height; returning CONSUMED stops
        // these insets from being handed on to other views.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets statusBarInsetsHeight = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            Log.e("TAP4","" + statusBarInsetsHeight.top);
            Insets navBarInsetsHeight = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            Log.e("TAP4","" + navBarInsetsHeight.bottom);
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin = statusBarInsetsHeight.top;
            v.setLayoutParams(v.getLayoutParams());
            return WindowInsetsCompat.CONSUMED;
        });

        fragment.addView(toolbar);
        fragment.addView(scrollView);

        // getSize reports pixels; dividing by scale gives the width in dp used for the layout
        // breakpoints.
        final Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        screenWidthDp = (int) (screenWidth / scale);

        int infoRowWidth, rw;
        rw = (int) (30 * scale);

        // Card width by dp breakpoint, less 50 dp. For example, 1600 px at scale 2 is 800 dp,
        // giving 800 − 100 + 0.5 → 700 px; 1080 px at scale 2.625 is 411 dp, giving 1080 − 131.25
        // + 0.5 → 949 px.
        if (screenWidthDp > 750) {
            infoRowWidth = (int) ((screenWidth * .5) - scale * 50 + 0.5f);
        } else if (screenWidthDp > 450) {
            infoRowWidth = (int) ((screenWidth * .8) - scale * 50 + 0.5f);
        } else {
            infoRowWidth = (int) (screenWidth - scale * 50 + 0.5f);
        }

        // Every row is built up front and starts hidden; refreshAdvisors only toggles visibility
        // and sets text, and never creates views.
        for (int i = 0; i < maxAdvisors; i++) {
            rows[i] = new LinearLayout(this);
            rows[i].setPadding(pad, pad, pad, pad);
            rows[i].setGravity(Gravity.CENTER_HORIZONTAL);
            rows[i].setClipToPadding(false);
            rows[i].setClickable(true);
            rows[i].setVisibility(View.GONE);

            numberViews[i] = new TextView(this);
            numberViews[i].setWidth(rw);
            numberViews[i].setPadding(pad, 0, 0, 0);
            numberViews[i].setTextColor(ContextCompat.getColor(this, R.color.bkgd_icon));
            numberViews[i].setTextSize(baseTextSize + 2);

            // Numbers 1–9 get two trailing spaces so they line up next to the two-digit numbers.
            if (i < 9) {
                numberViews[i].setText(i + 1 + "  ");
            } else {
                numberViews[i].setText((i + 1) + "");
            }

            row = new LinearLayout(this);
            row.setElevation(10f);
            row.setBackgroundResource(R.drawable.custom_border);
            row.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.color_divider), PorterDuff.Mode.MULTIPLY);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(infoRowWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

            infoColumns[i] = new LinearLayout(this);
            // The text column is 50 dp narrower than the card, which leaves room for the menu
            // button beside it.
            infoColumns[i].setLayoutParams(new LinearLayout.LayoutParams(
                    infoRowWidth - (int) (50 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
            infoColumns[i].setOrientation(LinearLayout.VERTICAL);
            infoColumns[i].setPadding(pad * 2, pad * 2, pad * 2, pad * 2);

            nameViews[i] = new TextView(this);
            nameViews[i].setTextSize(baseTextSize + 2);
            nameViews[i].setGravity(Gravity.START);
            nameViews[i].setTextColor(ContextCompat.getColor(this, R.color.just_white));
            nameViews[i].setEllipsize(TextUtils.TruncateAt.END);

            phoneViews[i] = new TextView(this);
            phoneViews[i].setPadding(pad * 2, 0, 0, 0);
            phoneViews[i].setTextSize(baseTextSize + 2);
            phoneViews[i].setGravity(Gravity.START);
            phoneViews[i].setTextColor(ContextCompat.getColor(this, R.color.bkgd_icon));
            phoneViews[i].setEllipsize(TextUtils.TruncateAt.END);
            phoneViews[i].setSingleLine(true);

            emailViews[i] = new TextView(this);
            emailViews[i].setPadding(pad * 2, 0, 0, 0);
            emailViews[i].setTextSize(baseTextSize + 2);
            emailViews[i].setGravity(Gravity.START);
            emailViews[i].setTextColor(ContextCompat.getColor(this, R.color.bkgd_icon));
            emailViews[i].setEllipsize(TextUtils.TruncateAt.END);
            emailViews[i].setSingleLine(true);

            infoColumns[i].addView(nameViews[i]);
            infoColumns[i].addView(phoneViews[i]);
            infoColumns[i].addView(emailViews[i]);

            menuButtons[i] = new ImageView(this);
            menuButtons[i].setPadding(pad, pad * 2, pad, pad);
            menuButtons[i].setImageResource(R.drawable.ic_more_vert_black_24dp);
            menuButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.bolder_bkgd_icon), PorterDuff.Mode.MULTIPLY);

            // A per-iteration final copy, so each listener keeps its own row index rather than the
            // loop variable.
            final int seatIndex = i;

            menuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAdvisorMenu(menuButtons[seatIndex], seatIndex);
                }
            });

            row.addView(infoColumns[i]);
            row.addView(menuButtons[i]);
            rows[i].addView(numberViews[i]);
            rows[i].addView(row);
            body.addView(rows[i]);
        }

        scrollView.addView(body);

        // Add plus button
        fabContainer = new LinearLayout(this);
        fabContainer.setOrientation(LinearLayout.HORIZONTAL);
        fabContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        fabContainer.setClipChildren(false);
        fabContainer.setClipToPadding(false);

        // Wider screens (over 720 dp) get more padding around the add button.
        if ( screenWidthDp > 720 ) {
            fabContainer.setPadding(pad, pad, pad * 5, pad * 6);
        } else {
            fabContainer.setPadding(pad, pad, pad * 3, pad * 3);
        }

        // Lifts the add button above the navigation bar by setting its bottom margin to the bar's
        // inset height.
        ViewCompat.setOnApplyWindowInsetsListener(fabContainer, (v, windowInsets) -> {
            Insets navBarInsetsHeight;
            navBarInsetsHeight = windowInsets.getInsets(
                    WindowInsetsCompat.Type.navigationBars());
            int bottomMargin = navBarInsetsHeight.bottom;
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin = bottomMargin;
            v.setLayoutParams(v.getLayoutParams());
            return WindowInsetsCompat.CONSUMED;
        });

        FloatingActionButton addButton = new FloatingActionButton(this);
        Drawable d = getDrawable(R.drawable.ic_add);

        addButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.accent)));
        d.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        addButton.setImageDrawable(d);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding is refused once the list holds maxAdvisors entries, because there are no
                // spare rows to show a new one.
                if (globals.advisorList.size() < maxAdvisors) {
                    showAdvisorDialog(globals.advisorList.size());
                } else {
                    showAlert(getString(R.string.editAddAdvisorTitle), getString(R.string.editAddAdvisorMsg));
                }
            }
        });

        fabContainer.addView(addButton);

        // FrameLayout stacks the button container over the scrolling list, and its END|BOTTOM
        // gravity places the button in the corner.
        FrameLayout activityLayout = new FrameLayout(this);
        activityLayout.addView(fragment);
        activityLayout.addView(fabContainer);

        // Fills the prebuilt rows from the current list before the layout is attached.
        refreshAdvisors();

        setContentView(activityLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.advisor_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem mi = menu.findItem(R.id.menu_item_button_info);

        // Tints the info icon white each time the menu is prepared.
        mi.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.just_white), PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int ItemId = item.getItemId();

        // The Up arrow simply closes this activity.
        if (ItemId == android.R.id.home) {
            finish();
        }

        if (ItemId == R.id.menu_item_button_info) {
            showOverlay();
        }

        // Both handled items still fall through to the superclass, which returns its own result.
        return super.onOptionsItemSelected(item);
    }
}
