// Stand-in for RevenueCat's Callback: receives one result.
package com.revenuecat.purchases.interfaces;

public interface Callback<T> {
    void onReceived(T result);
}
