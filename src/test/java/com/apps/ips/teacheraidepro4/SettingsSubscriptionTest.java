package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plans screen, opened from Settings2's subscription row, against the RevenueCat stand-in:
 * it offers no products and its store cannot take payments, so prices and a purchase itself
 * cannot be shown here.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubscriptionTest {
    @After
    public void unsubscribe() {
        Purchases.setCustomerInfoForTesting(new CustomerInfo(Set.of(), new EntitlementInfos(Map.of())));
    }

    // Jobs 207, 222: the subscription row opens the plans, and the 20-class plan shows its own note.
    @Test
    public void theTwentyClassPlanShowsItsNote() throws Exception {
        SettingsSubscription plans = openPlans(StartApp.startSignedIn());
        assertEquals(plans.getString(R.string.account_subscribe_google_payments_profile), plans.marketNoteView.getText().toString());
        plans.planToggleGroup.findViewById(2).performClick();
        idle();
        assertEquals(plans.getString(R.string.account_subscribe_google_payments_profile20), plans.marketNoteView.getText().toString());
    }

    // Job 223: the monthly plan, where the store cannot take payments, says so.
    @Test
    public void subscribingWhereTheStoreCannotTakePaymentsSaysSo() throws Exception {
        SettingsSubscription plans = openPlans(StartApp.startSignedIn());
        plans.monthlyCard.performClick();
        idle();
        assertTrue(dialogTexts().contains(plans.getString(R.string.account_no_purchases)));
    }

    // Job 223: offline, the annual plan says there is no connection.
    @Test
    public void subscribingOfflineSaysThereIsNoConnection() throws Exception {
        SettingsSubscription plans = openPlans(StartApp.startSignedIn());
        shadowOf((ConnectivityManager) plans.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        plans.annualCard.performClick();
        idle();
        assertTrue(dialogTexts().contains(plans.getString(R.string.generic_no_connection)));
    }

    // Job 224: on the Amazon store, the purchases of the account are restored.
    @Test
    public void purchasesAreRestored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        Purchases.setCustomerInfoForTesting(new CustomerInfo(Set.of("tap4.premium.monthly1"), new EntitlementInfos(Map.of("Premium", new EntitlementInfo(true)))));
        SettingsSubscription plans = openPlans(StartApp.startSignedIn());
        plans.restoreButton.performClick();
        idle();
        assertTrue(dialogTexts().contains(plans.getString(R.string.account_restored_purchases)));
    }

    // Job 225: managing the subscription opens the store's subscriptions page.
    @Test
    public void manageSubscriptionsOpensTheStore() throws Exception {
        SettingsSubscription plans = openPlans(StartApp.startSignedIn());
        Intent store = tapRow(plans, plans.getString(R.string.account_manage_subscriptions).toUpperCase());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/account/subscriptions"));
    }

    private static SettingsSubscription openPlans(Activity main) throws Exception {
        Settings2 settings = open(menu(main, R.id.action_settings));
        return open(tapRow(settings, settings.getString(R.string.subscription)));
    }
}
