// Stand-in for RevenueCat's Offering: the monthly and annual packages on sale together.
package com.revenuecat.purchases;

public final class Offering {
    private final Package monthly;
    private final Package annual;

    Offering(Package monthly, Package annual) {
        this.monthly = monthly;
        this.annual = annual;
    }

    public Package getMonthly() {
        return monthly;
    }

    public Package getAnnual() {
        return annual;
    }
}
