// Stand-in for RevenueCat's PurchaseParams: what to buy, and from which screen (the billing stand-in sells nothing).
package com.revenuecat.purchases;

import android.app.Activity;

import com.revenuecat.purchases.models.StoreProduct;

public final class PurchaseParams {
    private PurchaseParams() {
    }

    public static final class Builder {
        public Builder(Activity activity, StoreProduct product) {
        }

        public PurchaseParams build() {
            return new PurchaseParams();
        }
    }
}
