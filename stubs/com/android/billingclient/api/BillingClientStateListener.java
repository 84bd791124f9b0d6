/* Stand-in for Google Play billing (Play Billing Library 1.x calls): it answers unpaid; only the tests make a purchase paid. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
