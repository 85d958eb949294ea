// Stand-in for RevenueCat's CustomerInfo: what a customer has paid for.
package com.revenuecat.purchases;

import java.util.Set;

/**
 * Keeps only subscriptions and entitlements; RevenueCat's CustomerInfo also has dates.
 */
public final class CustomerInfo {
    private final Set<String> activeSubscriptions;
    private final EntitlementInfos entitlements;

    public CustomerInfo(Set<String> activeSubscriptions, EntitlementInfos entitlements) {
        this.activeSubscriptions = activeSubscriptions;
        this.entitlements = entitlements;
    }

    public Set<String> getActiveSubscriptions() {
        return activeSubscriptions;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
