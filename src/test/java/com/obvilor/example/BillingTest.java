/*
 * Buys items through NoodleXBridge, using ShadowBillingClient's paid path, and checks both the
 * purchase reports and what the account still owns afterward.
 */
package com.obvilor.example;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ShadowBillingClient;
import com.obvilor.NoodleX.NoodleXBridge;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class BillingTest extends GameTestBase {
    private static void purchasePaid(String sku, boolean consumable) {
        ShadowBillingClient.markNextPurchasePaid();
        NoodleXBridge.purchaseItem(sku, consumable);
    }

    private List<String> ownedSkus() {
        // A separate client on the same activity reads the account's owned purchases as the
        // billing classes see them.
        List<Purchase> owned = BillingClient.newBuilder(activity).setListener((code, purchases) -> { }).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        return owned.stream().map(Purchase::getSku).collect(Collectors.toList());
    }

    @Test
    public void paidConsumableIsConsumedAndReported() {
        purchasePaid("coins", true);
        assertEquals("[purchaseComplete(coins, 0)]", natives.toString());
        // A consumed purchase is no longer owned.
        assertFalse(ownedSkus().contains("coins"));
    }

    @Test
    public void paidNonConsumableIsReportedAndListed() {
        purchasePaid("no_ads", false);
        NoodleXBridge.requestNonConsumablePurchases();
        assertEquals("[purchaseComplete(no_ads, 0), nonConsumedListObtained([no_ads])]", natives.toString());
        assertTrue(ownedSkus().contains("no_ads"));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndAConsumableOwnedAfterARestartIsConsumed() {
        // Without markNextPurchasePaid the flow goes unpaid, and the test expects result 2 for
        // gems.
        NoodleXBridge.purchaseItem("gems", true);
        assertEquals("[purchaseComplete(gems, 2)]", natives.toString());
        // addOwnedPurchase plus a fresh launch model a consumable still owned after a restart.
        // gems is already in the consumable record from the unpaid attempt, which is why it gets
        // consumed.
        ShadowBillingClient.addOwnedPurchase("gems");
        launch();
        NoodleXBridge.consumeUnconsumedConsumables();
        assertEquals("[purchaseComplete(gems, 0)]", natives.toString());
        assertFalse(ownedSkus().contains("gems"));
    }
}
