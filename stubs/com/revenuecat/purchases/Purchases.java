// Stand-in for RevenueCat's Purchases (a billing service): no store is reachable, so every customer is unpaid,
// nothing is on sale and purchases fail. Works without configure().
package com.revenuecat.purchases;

import android.content.Context;

import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.BillingFeature;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class Purchases {
    private static final Purchases INSTANCE = new Purchases();

    private String appUserID = "anonymous-" + UUID.randomUUID();
    private CustomerInfo customerInfo = new CustomerInfo(
            Collections.<String>emptySet(), new EntitlementInfos(new HashMap<String, EntitlementInfo>()));

    private Purchases() {
    }

    public static Purchases getSharedInstance() {
        return INSTANCE;
    }

    // For tests only (nothing in the app calls it): the customer info that the store reports.
    public static void setCustomerInfoForTesting(CustomerInfo customerInfo) {
        INSTANCE.customerInfo = customerInfo;
    }

    public static void canMakePayments(Context context, List<BillingFeature> features, Callback<Boolean> callback) {
        callback.onReceived(false);
    }

    public String getAppUserID() {
        return appUserID;
    }

    public void logIn(String newAppUserID, LogInCallback callback) {
        // Created is true whenever the id differs from the current one, even for an id seen
        // before; RevenueCat reports whether the backend made a new customer.
        boolean changed = !newAppUserID.equals(appUserID);
        appUserID = newAppUserID;
        callback.onReceived(customerInfo, changed);
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        // Every callback here runs at once on the caller's thread, before the call returns;
        // RevenueCat answers later, on the main thread.
        callback.onReceived(customerInfo);
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        callback.onReceived(new Offerings(null, Collections.<String, Offering>emptyMap()));
    }

    public void purchase(PurchaseParams params, PurchaseCallback callback) {
        callback.onError(new PurchasesError("Billing is not available on this device"), false);
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(customerInfo);
    }
}
