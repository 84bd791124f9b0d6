/* Stand-in for Google Play billing (Play Billing Library 1.x calls): it answers unpaid; only the tests make a purchase paid. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
