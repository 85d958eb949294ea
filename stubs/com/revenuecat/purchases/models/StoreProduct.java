// Stand-in for RevenueCat's StoreProduct: a product the store sells.
package com.revenuecat.purchases.models;

public final class StoreProduct {
    private final Price price;

    StoreProduct(Price price) {
        this.price = price;
    }

    public Price getPrice() {
        return price;
    }
}
