// Stand-in for RevenueCat's PurchasesError: why a billing call failed.
package com.revenuecat.purchases;

public final class PurchasesError {
    private final String message;

    public PurchasesError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "PurchasesError(" + message + ")";
    }
}
