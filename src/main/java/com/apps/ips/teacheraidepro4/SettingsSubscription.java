/*
 * Builds, entirely in code, a subscription screen where the user can buy a monthly or annual plan
 * through the RevenueCat Purchases SDK, restore earlier purchases, or open the store's
 * subscription management page. onCreate assembles the view tree, wires the click handlers and
 * requests offerings, whose callback fills the four StoreProduct fields. onStart fetches customer
 * info, recomputes the four has* flags and checks toggle button 1 or 2. The toggle listener and
 * the offerings, purchase and restore callbacks all funnel into showStandardPrices or
 * showOfferPrices. Those two methods read the shared products and flags and write either prices or
 * an active label into the two plan cards. The market extra picks between two purchase paths and
 * two sets of subscription identifiers.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.BillingFeature;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.Locale;

/**
 * Expects its launching intent to carry a float "scale" and the strings "deviceType" and "market".
 * onCreate reads them without null checks, so a missing extra fails on first use. Products and
 * has* flags are written from asynchronous SDK callbacks and read by the two show methods, so
 * whichever callback runs last decides what the cards display.
 */
public class SettingsSubscription extends AppCompatActivity {

    /**
     * Pixel-per-dp factor taken from the "scale" extra; dpUnit and widthDp are both derived from
     * it.
     */
    public float scale;
    /**
     * Copied from the application's GlobalVar in both onCreate and onStart, so it holds the latest
     * value each time the screen comes back.
     */
    public boolean isPremium = false;
    public String deviceType;

    public TextView discountNotice;
    /**
     * Base text size, set to 16 in onCreate and applied with COMPLEX_UNIT_DIP, so it does not
     * follow the system font-size setting.
     */
    public int textSizeSp;
    /**
     * Screen width in dp (screenWidth / scale); above 600 the content column is capped at 600 dp.
     */
    public int widthDp;
    public int screenWidth;
    public int screenHeight;
    /**
     * Spacing unit in pixels equal to 5 dp, truncated to int; for example, scale 2.75 gives 13.75,
     * stored as 13, so a padding of dpUnit*4 is 52 px.
     */
    public int dpUnit;

    /**
     * Value of the "market" extra; only "Google" and "Amazon" are handled. Any other value leaves
     * the market note unset and makes the card, restore and manage clicks do nothing once a
     * connection exists.
     */
    public String market;

    public LinearLayout annualCard;
    public LinearLayout monthlyCard;
    public TextView monthlyPrice;
    public TextView monthlyPeriodLabel;
    public TextView annualPeriodLabel;

    /**
     * annualMonthlyPrice shows the annual price divided by 12, and annualTotalPrice shows the full
     * annual price; the show methods fill both.
     */
    public TextView annualMonthlyPrice;
    public TextView annualTotalPrice;
    public TextView annualNoteLabel;
    public TextView restoreButton;

    public ScrollView scrollView;

    /**
     * Filled by the offerings callback in onCreate: the standard pair from the current offering,
     * and the offer20 pair from the offering keyed "Offer20". Until then they are null, and the
     * show methods skip any card whose product is null.
     */
    public StoreProduct monthlyProduct;
    public StoreProduct annualProduct;
    public StoreProduct offer20MonthlyProduct;
    public StoreProduct offer20AnnualProduct;
    /**
     * Text is replaced by the show methods, based on the market and on which plan (standard or
     * offer) is selected.
     */
    public TextView marketNoteView;
    /**
     * Button id 1 selects the standard products and id 2 the Offer20 products; every purchase path
     * and price refresh branches on getCheckedButtonId().
     */
    public MaterialButtonToggleGroup planToggleGroup;

    /**
     * Each flag records whether the matching subscription is active. onStart recomputes all four
     * when the customer has any active subscription, while purchase and restore callbacks only
     * ever set them to true. A true flag makes the show method print the active label in place of
     * the price.
     */
    public boolean hasMonthly = false;
    public boolean hasMonthly20 = false;
    public boolean hasAnnual = false;
    public boolean hasAnnual20 = false;

    /**
     * The group reports both the unchecked and the newly checked button on a change; filtering on
     * isChecked makes only the newly selected plan redraw the cards. Ids other than 1 and 2 are
     * ignored.
     */
    public MaterialButtonToggleGroup.OnButtonCheckedListener onButtonCheckedListener = new MaterialButtonToggleGroup.OnButtonCheckedListener() {
        @Override
        public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
            if (checkedId != -1 && isChecked) {
                if (checkedId == 1) {
                    showStandardPrices();
                }
                if (checkedId == 2) {
                    showOfferPrices();
                }
            }
        }
    };

    /**
     * Renders the standard plan: the market note, then each card whose product has loaded. An
     * active plan shows the active label in blue and hides its period, note and total labels.
     * Otherwise the store's formatted price is shown and those labels are made visible again.
     */
    public void showStandardPrices() {
        // A market other than the two handled here leaves the note text as it was.
        if (market.equals("Google")) {
            marketNoteView.setText(getString(R.string.account_subscribe_google_payments_profile));
        } else if (market.equals("Amazon")) {
            marketNoteView.setText(getString(R.string.account_subscribe_amazon_payments_profile));
        }
        // Skipped until the offerings callback has loaded the product, so an early call from
        // onStart's toggle check leaves the card empty.
        if (monthlyProduct != null) {
            if (hasMonthly) {
                monthlyPrice.setText(getString(R.string.account_subscribe_active));
                monthlyPrice.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.blue));
                monthlyPeriodLabel.setVisibility(View.INVISIBLE);
            } else {
                monthlyPrice.setText(monthlyProduct.getPrice().getFormatted());
                monthlyPrice.setTextColor(Color.BLACK);
                monthlyPeriodLabel.setVisibility(View.VISIBLE);
            }
        }
        if (annualProduct != null) {
            if (hasAnnual) {
                annualMonthlyPrice.setText(getString(R.string.account_subscribe_active));
                annualMonthlyPrice.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.blue));
                annualPeriodLabel.setVisibility(View.INVISIBLE);
                annualNoteLabel.setVisibility(View.INVISIBLE);
                annualTotalPrice.setVisibility(View.INVISIBLE);
            } else {
                // Resets the colour and visibility that an earlier active state or the offer view
                // changed, since both show methods write into the same shared views.
                annualMonthlyPrice.setTextColor(Color.BLACK);
                annualTotalPrice.setText(annualProduct.getPrice().getFormatted());
                annualTotalPrice.setTextColor(Color.BLACK);
                annualPeriodLabel.setVisibility(View.VISIBLE);
                annualNoteLabel.setVisibility(View.VISIBLE);
                annualTotalPrice.setVisibility(View.VISIBLE);

                try {
                    // The pattern gives grouping and two decimals; setting the minimum integer
                    // digits to 1 makes values under 1 print as 0.42 rather than .42.
                    DecimalFormat df = new DecimalFormat("#,###.00");
                    df.setMinimumIntegerDigits(1);
                    df.setMaximumFractionDigits(2);
                    // The currency code is read from monthlyProduct. If that product is null or
                    // the code is unknown, the exception is swallowed and annualMonthlyPrice keeps
                    // its earlier text.
                    Currency cu = Currency.getInstance(monthlyProduct.getPrice().getCurrencyCode());
                    String currencySymbol = cu.getSymbol();
                    // Micros are millionths of the currency unit, so dividing by 1,000,000 yields
                    // the price; the double divisor keeps the fraction. Example: 59,990,000 micros
                    // is 59.99, and 59.99 / 12 is 4.99916, which formats as 5.00 and is then
                    // prefixed with the symbol.
                    double priceValue = (annualProduct.getPrice().getAmountMicros() / (double)1000000) / 12;
                    annualMonthlyPrice.setText(currencySymbol + df.format(priceValue));
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Counterpart of showStandardPrices for the Offer20 products and the hasMonthly20/hasAnnual20
     * flags, with the offer variants of the market note. Here the currency code is taken from the
     * annual offer product itself.
     */
    public void showOfferPrices() {
        if (market.equals("Google")) {
            marketNoteView.setText(getString(R.string.account_subscribe_google_payments_profile20));
        } else if (market.equals("Amazon")) {
            marketNoteView.setText(getString(R.string.account_subscribe_amazon_payments_profile20));
        }
        // Skipped when no "Offer20" offering was found, which leaves whatever the standard view
        // last wrote in the monthly card.
        if (offer20MonthlyProduct != null) {
            if (hasMonthly20) {
                monthlyPrice.setText(getString(R.string.account_subscribe_active));
                monthlyPrice.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.blue));
                monthlyPeriodLabel.setVisibility(View.INVISIBLE);
            } else {
                monthlyPrice.setText(offer20MonthlyProduct.getPrice().getFormatted());
                monthlyPrice.setTextColor(Color.BLACK);
                monthlyPeriodLabel.setVisibility(View.VISIBLE);
            }
        }
        if (offer20AnnualProduct != null) {

            // An active offer plan hides the annual period, note and total labels, leaving only
            // the title, the active label and the divider visible.
            if (hasAnnual20) {
                annualMonthlyPrice.setText(getString(R.string.account_subscribe_active));
                annualMonthlyPrice.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.blue));
                annualPeriodLabel.setVisibility(View.INVISIBLE);
                annualNoteLabel.setVisibility(View.INVISIBLE);
                annualTotalPrice.setVisibility(View.INVISIBLE);
            } else {
                // Visibility is restored before the text is set, so a card that was showing the
                // active label goes back to the full price layout.
                annualPeriodLabel.setVisibility(View.VISIBLE);
                annualNoteLabel.setVisibility(View.VISIBLE);
                annualTotalPrice.setVisibility(View.VISIBLE);
                annualTotalPrice.setText(offer20AnnualProduct.getPrice().getFormatted());
                try {
                    DecimalFormat df = new DecimalFormat("#,###.00");
                    df.setMinimumIntegerDigits(1);
                    df.setMaximumFractionDigits(2);
                    Currency cu = Currency.getInstance(offer20AnnualProduct.getPrice().getCurrencyCode());
                    String currencySymbol = cu.getSymbol();
                    // Same micros-to-monthly conversion as the standard view; for example,
                    // 119,990,000 micros is 119.99, and 119.99 / 12 = 9.99916 is shown as 10.00.
                    double priceValue = (offer20AnnualProduct.getPrice().getAmountMicros() / (double)1000000) / 12;
                    annualMonthlyPrice.setText(currencySymbol + df.format(priceValue));
                } catch (Exception ignored) {

                }
            }
        }
    }


    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network the info is null and the result is false. Every purchase and restore click checks
     * this first and shows a no-connection alert on false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows a titled message with a single OK button; the button's listener is empty because
     * AlertDialog dismisses itself when a button is pressed.
     */
    public void showAlert(String title,String message) {

        // The builder is bound to this activity, so showAlert must be called while the activity
        // window is alive; SDK callbacks invoke it directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Enabled before super.onCreate so the window draws behind the system bars from the start;
        // the toolbar's insets listener below then moves the toolbar clear of the status bar.
        EdgeToEdge.enable(this); //enable edge to edge

        super.onCreate(savedInstanceState);

        // Read again in onStart, so this first read only covers the window before onStart runs.
        isPremium = ((GlobalVar) this.getApplicationContext()).isPremium();

        TypedValue outValue = new TypedValue();
        // Resolves the theme's borderless ripple; its resourceId later becomes the background of
        // the manage and restore text buttons so they show touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        // The extras bundle and its three keys are required: getExtras() returns null when nothing
        // was passed, and the reads below would then throw.
        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        market = bundle.getString("market");
        // All paddings below are multiples of this unit, so the layout scales with density; scale
        // 3.0 gives 15 px.
        dpUnit = (int) (5 * scale);



        // Shared by the market note; the other texts use their own fixed sizes.
        textSizeSp = 16;

        // Set portrait orientation
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {

        } else {

            // Only device types other than "ltablet" and "mtablet" are locked to portrait; those
            // two keep the default orientation behaviour.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // get the actual px of the device

        Point size = new Point();

        // Fills size with the display dimensions in pixels; the layout below uses only the width.
        this.getWindowManager().getDefaultDisplay().getSize(size);

        screenWidth = size.x;

        screenHeight = size.y;

        // Converts pixels back to dp; for example, 1080 px at scale 2.75 is 392 dp, which takes
        // the padded branch below.
        widthDp = (int) (screenWidth / scale);
        LinearLayout pageLayout = new LinearLayout(this);
        pageLayout.setOrientation(LinearLayout.VERTICAL);

        pageLayout.setBackgroundColor(ContextCompat.getColor(SettingsSubscription.this, R.color.smallWidgetBack));

        scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);

        LinearLayout textLayout3 = new LinearLayout(scrollView.getContext());
        textLayout3.setOrientation(LinearLayout.VERTICAL);
        textLayout3.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout textLayout2 = new LinearLayout(textLayout3.getContext());
        textLayout2.setOrientation(LinearLayout.VERTICAL);
        textLayout2.setGravity(Gravity.CENTER);
        textLayout2.setClipToPadding(false);

        textLayout3.addView(textLayout2);

        // On wide screens the column is fixed at 600 dp (600*scale px) and centred by
        // textLayout3's horizontal gravity; narrower screens fill the width with dpUnit*4 side
        // padding. Example: 1600 px at scale 2 is 800 dp, which gives a 1200 px column.
        if (widthDp > 600) {
            textLayout2.setLayoutParams(new LinearLayout.LayoutParams((int) (600 * scale),
                    LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            textLayout2.setPadding(dpUnit*4, 0, dpUnit*4, 0);
        }

        Toolbar toolbar = new androidx.appcompat.widget.Toolbar(this);
        // Must run before the getSupportActionBar() calls below, which configure this toolbar as
        // the action bar.
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(ContextCompat.getColor(SettingsSubscription.this, R.color.smallWidgetBack));

        // show arrow to go back
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow this enables is delivered to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.tap4_plus_title));

        // With edge-to-edge on, the toolbar would sit under the status bar, so this listener sets
        // its top margin to the system-bar top inset. Returning CONSUMED stops the insets from
        // being passed further down from the toolbar. The two Log.e calls only print inset values.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Log.e("TAP4", systemBarInsets.top + "");
            Insets navigationInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            Log.e("TAP4", navigationInsets.bottom + "");
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            marginLayoutParams.topMargin = systemBarInsets.top;
            v.setLayoutParams(marginLayoutParams);
            return WindowInsetsCompat.CONSUMED;
        });

        pageLayout.addView(toolbar);

        // set text view with the advise
        marketNoteView = new TextView(this);

        marketNoteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeSp);
        marketNoteView.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.noteText));
        marketNoteView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // Extra bottom padding (4 units) separates the note from the plan toggle that follows it
        // in textLayout2.
        marketNoteView.setPadding(dpUnit * 3, dpUnit * 2, dpUnit * 3, dpUnit * 4);

        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER);
        // Horizontal row that holds the monthly card, a spacer and the annual card.
        bottomLayout.setPadding(0, dpUnit, 0, dpUnit * 2);
        bottomLayout.setClipToPadding(false);

        // create toggle group to select the plan

        planToggleGroup = new MaterialButtonToggleGroup(this, null, R.attr.singleToggleButtonStyle);
        planToggleGroup.setGravity(Gravity.CENTER);
        // Single selection plus required selection means that, once a button is chosen, exactly
        // one of ids 1 and 2 stays checked. The group starts with none checked until onStart's
        // customer-info callback calls check.
        planToggleGroup.setSingleSelection(true);
        planToggleGroup.setSelectionRequired(true);

        MaterialButton button10 = new MaterialButton(this, null, R.attr.singleToggleButtonEditStyle);
        button10.setText("10 " + getString(R.string.account_subscribe_monthly));
        // Ids 1 and 2 are assigned by hand and are the values compared against
        // getCheckedButtonId() throughout, so changing them means changing every such comparison
        // and the listener.
        button10.setId(1);

        MaterialButton button20 = new MaterialButton(this, null, R.attr.singleToggleButtonEditStyle);
        button20.setText("20 " + getString(R.string.account_subscribe_monthly));
        button20.setId(2);

        planToggleGroup.addView(button10);
        planToggleGroup.addView(button20);

        // Registered before any check call, so onStart's selection goes through the listener and
        // redraws the prices.
        planToggleGroup.addOnButtonCheckedListener(onButtonCheckedListener);

        LinearLayout currentPriceLayout = new LinearLayout(this);
        currentPriceLayout.setOrientation(LinearLayout.VERTICAL);
        currentPriceLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Holds only discountNotice, which is added with visibility GONE.
        currentPriceLayout.setPadding(dpUnit * 3, dpUnit * 2, dpUnit, dpUnit);

        discountNotice = new TextView(this);
        discountNotice.setText(getString(R.string.account_subscribed_discount));
        discountNotice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeSp+2);
        discountNotice.setPadding(dpUnit * 4,0,0,0);
        discountNotice.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.blue));
        discountNotice.setVisibility(View.GONE);
        currentPriceLayout.addView(discountNotice);


        monthlyCard = new LinearLayout(this);
        monthlyCard.setOrientation(LinearLayout.VERTICAL);
        monthlyCard.setBackgroundResource(R.drawable.border);
        monthlyCard.setGravity(Gravity.CENTER);
        monthlyCard.setPadding(dpUnit * 5, dpUnit, dpUnit * 5, dpUnit);
        // WRAP_CONTENT width and MATCH_PARENT height inside the horizontal bottomLayout; the
        // annual card is added with default layout params.
        monthlyCard.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Elevation is given in pixels, so the shadow depth does not scale with density.
        monthlyCard.setElevation(5.0f);

        // Set a click listener for the monthly card
        monthlyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchase flow for the monthly card, which needs a connection. On "Google" it
                // first asks the SDK whether subscription billing is supported; on "Amazon" it
                // starts the purchase directly.
                if (isNetworkAvailable()) {
                    if (market.equals("Google")) {
                        // canMakePayments answers asynchronously through the raw Callback;
                        // onReceived casts the Object to Boolean and forwards it.
                        com.revenuecat.purchases.Purchases.canMakePayments(
                            SettingsSubscription.this,
                            Collections.singletonList(BillingFeature.SUBSCRIPTIONS),
                            new Callback() {
                                @Override
                                public void onReceived(Object o) {
                                    onCanMakePayments((Boolean) o);
                                }

                                public void onCanMakePayments(Boolean result) {
                                    if (result) {
                                        // Make payments
                                        StoreProduct product;
                                        // Button 1 buys the standard monthly product. Any other
                                        // id, including -1 when nothing is checked, buys the
                                        // Offer20 monthly product.
                                        if (planToggleGroup.getCheckedButtonId() == 1) {
                                            product = monthlyProduct;
                                        } else {
                                            product = offer20MonthlyProduct;
                                        }

                                        PurchaseParams purchaseParams =
                                                new PurchaseParams.Builder(SettingsSubscription.this, product).build();
                                        // On completion, each of the four "Google" identifiers is
                                        // looked up in the active set and matching flags are set
                                        // to true; the cards are then redrawn for the plan checked
                                        // now. onError is empty, so a failed or cancelled purchase
                                        // leaves the screen unchanged.
                                        Purchases.getSharedInstance().purchase(purchaseParams, new PurchaseCallback() {
                                            @Override
                                            public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
                                                // These four identifiers form the "Google" set, also
                                                // tested in the annual handler, the restore handler
                                                // and onStart.
                                                if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:monthly")) {
                                                    hasMonthly = true;
                                                }
                                                if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:annual")) {
                                                    hasAnnual = true;
                                                }
                                                if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:monthly20")) {
                                                    hasMonthly20 = true;
                                                }
                                                if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:annual20")) {
                                                    hasAnnual20 = true;
                                                }
                                                if (planToggleGroup.getCheckedButtonId() == 1) {
                                                    showStandardPrices();
                                                } else {
                                                    showOfferPrices();
                                                }
                                            }

                                            @Override
                                            public void onError(PurchasesError purchasesError, boolean b) {

                                            }
                                        });

                                    } else {
                                        showAlert(getString(R.string.generic_alert_warning),
                                                getString(R.string.account_no_purchases));
                                    }
                                }
                            }
                        );
                    }

                    // The "Amazon" path skips the billing-support check and matches against a
                    // separate identifier set, which the restore handler and onStart also use.
                    if (market.equals("Amazon")) {
                        StoreProduct product;
                        if (planToggleGroup.getCheckedButtonId() == 1) {
                            product = monthlyProduct;
                        } else {
                            product = offer20MonthlyProduct;
                        }

                        PurchaseParams purchaseParams =
                                new PurchaseParams.Builder(SettingsSubscription.this, product).build();
                        Purchases.getSharedInstance().purchase(purchaseParams, new PurchaseCallback() {
                            @Override
                            public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
                                // These four identifiers form the "Amazon" set; any market other
                                // than "Google" is matched against them in onStart.
                                if (customerInfo.getActiveSubscriptions().contains("tap4.premium.monthly1")) {
                                    hasMonthly = true;
                                }
                                if (customerInfo.getActiveSubscriptions().contains("tap4.premium.annual1")) {
                                    hasAnnual = true;
                                }
                                if (customerInfo.getActiveSubscriptions().contains("tap4.premium20.monthly")) {
                                    hasMonthly20 = true;
                                }
                                if (customerInfo.getActiveSubscriptions().contains("tap4.premium20.annual")) {
                                    hasAnnual20 = true;
                                }
                                // The redraw reads the toggle at completion time, not the plan
                                // that was bought.
                                if (planToggleGroup.getCheckedButtonId() == 1) {
                                    showStandardPrices();
                                } else {
                                    showOfferPrices();
                                }
                            }

                            @Override
                            public void onError(PurchasesError purchasesError, boolean b) {

                            }
                        });
                    }
                } else {
                    // Shown for both markets when isNetworkAvailable() is false, before any SDK
                    // call is made.
                    showAlert(getString(R.string.generic_alert_warning),
                            getString(R.string.generic_no_connection));
                }
            }
        });

        TextView cardTitle = new TextView(this);
        cardTitle.setTextSize(20);
        cardTitle.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.white));
        cardTitle.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.평일기호색));
        cardTitle.setText(getString(R.string.account_subscription_title_monthly));
        cardTitle.setGravity(Gravity.CENTER);

        monthlyPrice = new TextView(this);
        monthlyPrice.setTextSize(24);
        monthlyPrice.setTextColor(Color.BLACK);
        monthlyPrice.setGravity(Gravity.CENTER);

        monthlyPeriodLabel = new TextView(this);
        monthlyPeriodLabel.setTextSize(12);
        monthlyPeriodLabel.setTextColor(Color.BLACK);
        // The period label is upper-cased with the device's default locale.
        monthlyPeriodLabel.setText(getString(R.string.settings_subscription_month).toUpperCase());
        monthlyPeriodLabel.setGravity(Gravity.CENTER);

        TextView blankLabel = new TextView(this);
        blankLabel.setTextSize(14);
        blankLabel.setTextColor(Color.BLACK);
        blankLabel.setText("__________");
        blankLabel.setGravity(Gravity.CENTER);

        TextView noTaxesLabel = new TextView(this);
        noTaxesLabel.setTextSize(12);
        noTaxesLabel.setTextColor(Color.BLACK);
        noTaxesLabel.setText(getString(R.string.account_subscription_excluding_taxes));
        noTaxesLabel.setGravity(Gravity.CENTER);

        // The monthly card holds only the title, price and period label; its period label is
        // hidden while the plan is active.
        monthlyCard.addView(cardTitle);
        monthlyCard.addView(monthlyPrice);
        monthlyCard.addView(monthlyPeriodLabel);

        // Annual Card
        annualCard = new LinearLayout(this);
        // Built like the monthly card, but without explicit layout params, so it wraps its
        // content.
        annualCard.setOrientation(LinearLayout.VERTICAL);
        annualCard.setBackgroundResource(R.drawable.border);
        annualCard.setGravity(Gravity.CENTER);
        annualCard.setPadding(dpUnit*5, dpUnit, dpUnit*5, dpUnit); // Set padding for the card
        annualCard.setElevation(5.0f);

        // Set a click listener for the annual card
        annualCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the monthly card but for annualProduct or offer20AnnualProduct. Its
                // completion handlers update flags and redraw only when the customer has at least
                // one active subscription.
                if (isNetworkAvailable()) {
                    if (market.equals("Google")) {
                        com.revenuecat.purchases.Purchases.canMakePayments(
                            SettingsSubscription.this,
                            Collections.singletonList(BillingFeature.SUBSCRIPTIONS),
                            new Callback() {
                                @Override
                                public void onReceived(Object o) {
                                    onCanMakePayments((Boolean) o);
                                }

                                public void onCanMakePayments(Boolean result) {
                                    if (result) {
                                        // Make payments
                                        StoreProduct product;
                                        // Button 1 buys the standard annual product; any other id,
                                        // including -1, buys the Offer20 annual product.
                                        if (planToggleGroup.getCheckedButtonId() == 1) {
                                            product = annualProduct;
                                        } else {
                                            product = offer20AnnualProduct;
                                        }

                                        PurchaseParams purchaseParams =
                                                new PurchaseParams.Builder(SettingsSubscription.this, product).build();
                                        Purchases.getSharedInstance().purchase(purchaseParams, new PurchaseCallback() {
                                            @Override
                                            public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
                                                // An empty active set skips both the flag updates
                                                // and the redraw.
                                                if (!customerInfo.getActiveSubscriptions().isEmpty()) {
                                                    if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:monthly")) {
                                                        hasMonthly = true;
                                                    }
                                                    if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:annual")) {
                                                        hasAnnual = true;
                                                    }
                                                    if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:monthly20")) {
                                                        hasMonthly20 = true;
                                                    }
                                                    if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:annual20")) {
                                                        hasAnnual20 = true;
                                                    }
                                                    if (planToggleGroup.getCheckedButtonId() == 1) {
                                                        showStandardPrices();
                                                    } else {
                                                        showOfferPrices();
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onError(PurchasesError purchasesError, boolean b) {

                                            }
                                        });

                                    } else {
                                        // Shown when the SDK reports that subscription billing is
                                        // unavailable on this device.
                                        showAlert(getString(R.string.generic_alert_warning),
                                                getString(R.string.account_no_purchases));
                                    }
                                }
                            }
                        );
                    }

                    // The "Amazon" annual purchase likewise skips the billing-support check.
                    if (market.equals("Amazon")) {
                        StoreProduct product;
                        if (planToggleGroup.getCheckedButtonId() == 1) {
                            product = annualProduct;
                        } else {
                            product = offer20AnnualProduct;
                        }
                        PurchaseParams purchaseParams =
                                new PurchaseParams.Builder(SettingsSubscription.this, product).build();
                        Purchases.getSharedInstance().purchase(purchaseParams, new PurchaseCallback() {
                            @Override
                            public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
                                // As on the "Google" path, an empty active set leaves the flags
                                // and cards unchanged.
                                if (!customerInfo.getActiveSubscriptions().isEmpty()) {
                                    if (customerInfo.getActiveSubscriptions().contains("tap4.premium.monthly1")) {
                                        hasMonthly = true;
                                    }
                                    if (customerInfo.getActiveSubscriptions().contains("tap4.premium.annual1")) {
                                        hasAnnual = true;
                                    }
                                    if (customerInfo.getActiveSubscriptions().contains("tap4.premium20.monthly")) {
                                        hasMonthly20 = true;
                                    }
                                    if (customerInfo.getActiveSubscriptions().contains("tap4.premium20.annual")) {
                                        hasAnnual20 = true;
                                    }
                                    // The redraw follows the toggle at completion time.
                                    if (planToggleGroup.getCheckedButtonId() == 1) {
                                        showStandardPrices();
                                    } else {
                                        showOfferPrices();
                                    }
                                }
                            }

                            @Override
                            public void onError(PurchasesError purchasesError, boolean b) {

                            }
                        });
                    }

                } else {
                    // Shown for both markets when there is no connection, before any SDK call is
                    // made.
                    showAlert(getString(R.string.generic_alert_warning),
                            getString(R.string.generic_no_connection));
                }
            }
        });

        // Add card elements
        TextView annualTitle = new TextView(this);
        annualTitle.setTextSize(20);
        annualTitle.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.평일기호색));
        annualTitle.setText(getString(R.string.account_subscription_title_annual));
        annualTitle.setGravity(Gravity.CENTER);

        annualMonthlyPrice = new TextView(this);
        annualMonthlyPrice.setTextSize(24);
        annualMonthlyPrice.setTextColor(Color.BLACK);
        annualMonthlyPrice.setGravity(Gravity.CENTER);

        annualTotalPrice = new TextView(this);
        annualTotalPrice.setTextSize(16);
        annualTotalPrice.setTextColor(Color.BLACK);
        annualTotalPrice.setGravity(Gravity.CENTER);

        annualPeriodLabel = new TextView(this);
        annualPeriodLabel.setTextSize(12);
        annualPeriodLabel.setTextColor(Color.BLACK);
        annualPeriodLabel.setText(getString(R.string.settings_subscription_month).toUpperCase());
        annualPeriodLabel.setGravity(Gravity.CENTER);

        TextView blankLabel2 = new TextView(this);
        blankLabel2.setTextSize(14);
        blankLabel2.setTextColor(Color.BLACK);
        blankLabel2.setText("__________");
        blankLabel2.setGravity(Gravity.CENTER);

        annualNoteLabel = new TextView(this);
        annualNoteLabel.setTextSize(12);
        annualNoteLabel.setTextColor(Color.BLACK);
        annualNoteLabel.setText(getString(R.string.account_subscription_taxes));
        annualNoteLabel.setGravity(Gravity.CENTER);


        // Card order is title, monthly-equivalent price, period label, divider, note, then the
        // full annual price. The show methods hide or show the period label, note and total
        // together and leave the divider visible.
        annualCard.addView(annualTitle);
        annualCard.addView(annualMonthlyPrice);
        annualCard.addView(annualPeriodLabel);
        annualCard.addView(blankLabel2);
        annualCard.addView(annualNoteLabel);
        annualCard.addView(annualTotalPrice);

        TextView blank2  = new TextView(this);
        blank2.setText("      ");
        // A TextView of blanks acts as a horizontal spacer between the two cards.
        bottomLayout.addView(monthlyCard);
        bottomLayout.addView(blank2);
        bottomLayout.addView(annualCard);

        // Requested once per onCreate. After loading, it redraws for the checked plan. If onStart
        // has not yet checked a button, getCheckedButtonId() is -1 and the offer view is drawn
        // until the toggle is set.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(Offerings offerings) {
                // A null current offering leaves the standard products null, so showStandardPrices
                // fills neither card.
                if (offerings.getCurrent() != null) {
                    if (offerings.getCurrent().getMonthly() != null) {
                        monthlyProduct = offerings.getCurrent().getMonthly().getProduct();
                    }
                    if (offerings.getCurrent().getAnnual() != null) {
                        annualProduct = offerings.getCurrent().getAnnual().getProduct();
                    }
                }
                // The offering is looked up by the key "Offer20" among all offerings,
                // independently of which offering is current.
                if (offerings.getAll().get("Offer20") != null) {
                    offer20MonthlyProduct = offerings.getAll().get("Offer20").getMonthly().getProduct();
                    offer20AnnualProduct = offerings.getAll().get("Offer20").getAnnual().getProduct();
                }

                if (planToggleGroup.getCheckedButtonId() == 1) {
                    showStandardPrices();
                } else {
                    showOfferPrices();
                }
            }

            @Override
            public void onError(PurchasesError purchasesError) {
                // On failure the error is only logged; the products stay null and the cards show
                // no prices.
                Log.e("TAPRO33", purchasesError.toString());
            }
        });

        TextView subscriptionButton = new TextView(this);
        // Upper-cased with the default locale to match the restore button's bold label style.
        subscriptionButton.setText(getString(R.string.account_manage_subscriptions).toUpperCase(Locale.getDefault()));
        subscriptionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        subscriptionButton.setTypeface(null, Typeface.BOLD);
        subscriptionButton.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.평일기호색));
        subscriptionButton.setPadding(dpUnit*3, dpUnit*2, dpUnit*3, dpUnit*2);

        // The ripple resolved at the top of onCreate gives this plain TextView button touch
        // feedback.
        subscriptionButton.setBackgroundResource(outValue.resourceId);
        subscriptionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the market's subscription management page through an ACTION_VIEW intent;
                // other market values do nothing. startActivity throws ActivityNotFoundException
                // if no installed app handles the URI.
                if (market.equals("Google")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?package=com.apps.ips.teacheraidpro3"));
                    startActivity(intent);
                }
                if (market.equals("Amazon")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("amzn://apps/library/subscriptions"));
                    startActivity(intent);
                }
            }

        });

        LinearLayout subscriptionEndLayout = new LinearLayout(this);
        subscriptionEndLayout.setOrientation(LinearLayout.VERTICAL);
        // Footer holding the cancellation note below the two text buttons.
        subscriptionEndLayout.setPadding(dpUnit, dpUnit*2, dpUnit, dpUnit*2);

        TextView subscriptionNoteView = new TextView(this);

        subscriptionNoteView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        subscriptionNoteView.setText(getString(R.string.account_subscribe_cancel));
        subscriptionNoteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        subscriptionNoteView.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.smallWidgetBackTextColor));
        subscriptionNoteView.setPadding(dpUnit * 3, dpUnit * 2, dpUnit * 3, dpUnit * 4);

        restoreButton = new TextView(this);
        restoreButton.setText(getString(R.string.account_restore));
        restoreButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        restoreButton.setTypeface(null, Typeface.BOLD);
        restoreButton.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.평일기호색));
        restoreButton.setPadding(dpUnit*3, dpUnit*2, dpUnit*3, dpUnit*2);

        // Uses the same borderless ripple as the manage button.
        restoreButton.setBackgroundResource(outValue.resourceId);
        restoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Restore flow: on "Google" it first checks subscription billing support and then
                // asks the SDK to restore; on "Amazon" it restores directly. No connection shows
                // the generic alert.
                if (isNetworkAvailable()) {
                    if (market.equals("Google")) {
                        com.revenuecat.purchases.Purchases.canMakePayments(
                            SettingsSubscription.this,
                            Collections.singletonList(BillingFeature.SUBSCRIPTIONS),
                            new Callback() {
                                @Override
                                public void onReceived(Object o) {
                                    onCanMakePayments((Boolean) o);
                                }

                                public void onCanMakePayments(Boolean result) {
                                    if (result) {
                                        // Restore previous purchases
                                        Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
                                            @Override
                                            public void onReceived(CustomerInfo customerInfo) {
                                                // Any active subscription counts as restored:
                                                // matching flags are set, the cards are redrawn and
                                                // the restored alert is shown. An empty set shows
                                                // the nothing-restored alert and leaves the flags as
                                                // they were.
                                                if (!customerInfo.getActiveSubscriptions().isEmpty()) {
                                                    if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:monthly")) {
                                                        hasMonthly = true;
                                                    }
                                                    if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:annual")) {
                                                        hasAnnual = true;
                                                    }
                                                    if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:monthly20")) {
                                                        hasMonthly20 = true;
                                                    }
                                                    if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:annual20")) {
                                                        hasAnnual20 = true;
                                                    }
                                                    // The redraw happens before the alert, so the
                                                    // updated cards are already shown behind the dialog.
                                                    if (planToggleGroup.getCheckedButtonId() == 1) {
                                                        showStandardPrices();
                                                    } else {
                                                        showOfferPrices();
                                                    }
                                                    showAlert(getString(R.string.generic_alert_warning),
                                                            getString(R.string.account_restored_purchases));
                                                } else {
                                                    showAlert(getString(R.string.generic_alert_warning),
                                                            getString(R.string.account_nothing_restored));
                                                }
                                            }

                                            @Override
                                            public void onError(PurchasesError purchasesError) {

                                            }
                                        });
                                    } else {
                                        // Unsupported subscription billing gets its own message
                                        // here, separate from the purchase path's no-purchases
                                        // text.
                                        showAlert(getString(R.string.generic_alert_warning),
                                                getString(R.string.account_no_subscriptions));
                                    }
                                }
                            }
                        );
                    }

                    if (market.equals("Amazon")) {
                        Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
                            @Override
                            public void onReceived(CustomerInfo customerInfo) {
                                // Same outcome rules as the "Google" restore, but matched against
                                // the "Amazon" identifiers.
                                if (!customerInfo.getActiveSubscriptions().isEmpty()) {
                                    if (customerInfo.getActiveSubscriptions().contains("tap4.premium.monthly1")) {
                                        hasMonthly = true;
                                    }
                                    if (customerInfo.getActiveSubscriptions().contains("tap4.premium.annual1")) {
                                        hasAnnual = true;
                                    }
                                    if (customerInfo.getActiveSubscriptions().contains("tap4.premium20.monthly")) {
                                        hasMonthly20 = true;
                                    }
                                    if (customerInfo.getActiveSubscriptions().contains("tap4.premium20.annual")) {
                                        hasAnnual20 = true;
                                    }
                                    if (planToggleGroup.getCheckedButtonId() == 1) {
                                        showStandardPrices();
                                    } else {
                                        showOfferPrices();
                                    }
                                    showAlert(getString(R.string.generic_alert_warning),
                                            getString(R.string.account_restored_purchases));
                                } else {
                                    showAlert(getString(R.string.generic_alert_warning),
                                            getString(R.string.account_nothing_restored));
                                }
                            }

                            @Override
                            public void onError(PurchasesError purchasesError) {

                            }
                        });
                    }
                } else {
                    showAlert(getString(R.string.generic_alert_warning),
                            getString(R.string.generic_no_connection));
                }
            }

        });

        // The restore and manage buttons are not in this footer; they sit in buttonLayout just
        // above it.
        subscriptionEndLayout.addView(subscriptionNoteView);

        // Layout for root views

        LinearLayout resumeLayout = new LinearLayout(this);
        resumeLayout.setGravity(Gravity.CENTER);
        resumeLayout.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT in both directions lets the centred card row use the full column width.
        resumeLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        resumeLayout.addView(bottomLayout);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Centres the manage and restore buttons side by side.
        buttonLayout.setGravity(Gravity.CENTER);

        buttonLayout.addView(subscriptionButton);
        buttonLayout.addView(restoreButton);

        LinearLayout topLayout = new LinearLayout(this);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setPadding(0, dpUnit*4, 0, 0);

        // Top-to-bottom order under the market note: plan toggle, card row, discount notice,
        // action buttons, cancellation note.
        topLayout.addView(planToggleGroup);
        topLayout.addView(resumeLayout);
        topLayout.addView(currentPriceLayout);
        topLayout.addView(buttonLayout);
        topLayout.addView(subscriptionEndLayout);



        // The market note sits above all plan controls, and the show methods change its text
        // whenever the plan view is redrawn.
        textLayout2.addView(marketNoteView);
        textLayout2.addView(topLayout);



        // textLayout3 is the ScrollView's only child, as a ScrollView allows just one;
        // fillViewport stretches it to the viewport height when the content is shorter.
        scrollView.addView(textLayout3);

        pageLayout.addView(scrollView);

        // The toolbar stays outside the ScrollView, so it stays fixed while the plan content
        // scrolls.
        setContentView(pageLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        // Returning true makes the inflated menu appear in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen; every item,
        // including home, is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {

        // Runs each time the screen becomes visible, so subscription state is refreshed after
        // returning from the store's management page.
        super.onStart();

        isPremium = ((GlobalVar) this.getApplicationContext()).isPremium();

        // When the customer has any active subscription, all four flags are recomputed from the
        // market's identifier set, with non-"Google" markets using the "Amazon" set. With an empty
        // set the flags keep whatever they held before.
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(CustomerInfo customerInfo) {
                if (!customerInfo.getActiveSubscriptions().isEmpty()) {
                    if (market.equals("Google")) {
                        if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:monthly")) {
                            hasMonthly = true;
                        } else {
                            hasMonthly = false;
                        }
                        if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:annual")) {
                            hasAnnual = true;
                        } else {
                            hasAnnual = false;
                        }
                        if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:monthly20")) {
                            hasMonthly20 = true;
                        } else {
                            hasMonthly20 = false;
                        }
                        if (customerInfo.getActiveSubscriptions().contains("tapro4.premium:annual20")) {
                            hasAnnual20 = true;
                        } else {
                            hasAnnual20 = false;
                        }

                    } else {

                        if (customerInfo.getActiveSubscriptions().contains("tap4.premium.monthly1")) {
                            hasMonthly = true;
                        } else {
                            hasMonthly = false;
                        }
                        if (customerInfo.getActiveSubscriptions().contains("tap4.premium.annual1")) {
                            hasAnnual = true;
                        } else {
                            hasAnnual = false;
                        }
                        if (customerInfo.getActiveSubscriptions().contains("tap4.premium20.monthly")) {
                            hasMonthly20 = true;
                        } else {
                            hasMonthly20 = false;
                        }
                        if (customerInfo.getActiveSubscriptions().contains("tap4.premium20.annual")) {
                            hasAnnual20 = true;
                        } else {
                            hasAnnual20 = false;
                        }
                    }
                }

                // Selects the offer toggle when either offer plan is active and the standard
                // toggle otherwise. For a newly selected button this fires
                // onButtonCheckedListener, which draws the matching prices.
                if (hasMonthly20 || hasAnnual20) {
                    planToggleGroup.check(2);
                } else {
                    planToggleGroup.check(1);
                }

            }

            @Override
            public void onError(PurchasesError purchasesError) {

            }
        });

    }
}
