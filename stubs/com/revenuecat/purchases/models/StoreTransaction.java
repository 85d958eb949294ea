// Stand-in for RevenueCat's StoreTransaction: a completed store purchase (the billing stand-in makes none).
package com.revenuecat.purchases.models;

public final class StoreTransaction {
    private StoreTransaction() {
    }
}
