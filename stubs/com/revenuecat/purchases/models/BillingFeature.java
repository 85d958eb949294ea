// Stand-in for RevenueCat's BillingFeature: store features asked about by canMakePayments.
package com.revenuecat.purchases.models;

public enum BillingFeature {
    SUBSCRIPTIONS
}
