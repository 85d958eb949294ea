// Stand-in for RevenueCat's Package: one product of an offering.
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.StoreProduct;

public final class Package {
    private final StoreProduct product;

    Package(StoreProduct product) {
        this.product = product;
    }

    public StoreProduct getProduct() {
        return product;
    }
}
