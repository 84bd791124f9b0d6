/*
 * Wraps the Play billing client in static state set by init: the activity, its private
 * preferences, and one client whose purchase listener is a NoodleXIAP instance. purchaseItem notes
 * consumable skus in the preferences and starts the store flow. The store's answer arrives in
 * onPurchasesUpdated, which consumes purchases of noted skus and reports the rest at once.
 * requestNonConsumablePurchases and consumeUnconsumedConsumables read the purchases the account
 * owns and sort them by the same note. Reports reach the bridge only while NoodleXBridge.jni is
 * on, and init must run before any other method.
 */
package com.obvilor.NoodleX;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static wrapper around the Play billing client. Answers go back through
 * NoodleXBridge.purchaseComplete and NoodleXBridge.nonConsumedListObtained.
 */
public class NoodleXIAP implements PurchasesUpdatedListener {
    private static WeakReference<Activity> mActivity;
    private static SharedPreferences preferences;
    private static BillingClient mBillingClient;
    /**
     * The sku whose purchase flow is waiting for its answer.
     */
    private static String pendingSku;
    /**
     * Skus bought as consumables, kept in the preferences so they are still known after a restart.
     */
    private static final String consumablesRecord = "noodleXConsumables";

    public static void init(WeakReference<Activity> activity) {
        Log.d(NoodleXBridge.TAG, "Initializing NoodleXIAP...");

        mActivity = activity;
        // Activity.getPreferences names the file after the activity class, so the consumable
        // record belongs to the game's activity and lasts across restarts.
        preferences = mActivity.get().getPreferences(Context.MODE_PRIVATE);

        mBillingClient = BillingClient.newBuilder(mActivity.get()).setListener(new NoodleXIAP()).build();
        // The setup result is only logged; purchases do not wait for the connection.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "IAP~ Billing setup finished: " + responseCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "IAP~ Billing service disconnected.");
            }
        });

        Log.d(NoodleXBridge.TAG, "NoodleXIAP initialization complete!");
    }

    public static void purchaseItem(String sku, boolean consumable) {
        if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "IAP~ Purchasing " + sku + ", consumable: " + consumable);

        if (consumable) {
            // The set is copied because the one from getStringSet must not be changed in place;
            // writing back a new set stores it. Adding an sku already present changes nothing, and
            // nothing here removes one, so an sku once noted stays consumable.
            Set<String> consumables = new HashSet<>(preferences.getStringSet(consumablesRecord, new HashSet<String>()));
            consumables.add(sku);
            preferences.edit().putStringSet(consumablesRecord, consumables).apply();
        }

        // Only one sku is held. If a second purchase starts before the first answers, a cancel or
        // error is reported under the later sku.
        pendingSku = sku;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.launchBillingFlow(mActivity.get(), params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "IAP~ Purchases updated: " + responseCode);

        // An OK answer with a null list falls to the last branch and is reported as an error. For
        // example, OK with one purchase of "coins", noted as consumable, goes to consume, and its
        // report comes later from the consume callback.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (isConsumable(purchase.getSku())) {
                    consume(purchase);
                } else {
                    purchaseComplete(purchase.getSku(), NoodleXBridge.NOODLEX_SUCCESS);
                }
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            purchaseComplete(pendingSku, NoodleXBridge.NOODLEX_CANCEL);
        } else {
            purchaseComplete(pendingSku, NoodleXBridge.NOODLEX_ERROR);
        }
    }

    public static void requestNonConsumablePurchases() {
        if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "IAP~ Requesting non-consumable purchases.");

        List<String> nonConsumables = new ArrayList<>();
        // A failed query yields an empty list, so the game still gets a callback, with an empty
        // array.
        for (Purchase purchase : ownedPurchases()) {
            if (!isConsumable(purchase.getSku())) nonConsumables.add(purchase.getSku());
        }
        if (NoodleXBridge.jni) NoodleXBridge.nonConsumedListObtained(nonConsumables.toArray(new String[0]));
    }

    public static void consumeUnconsumedConsumables() {
        if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "IAP~ Consuming unconsumed consumables.");

        // Finishes consumables the store still counts as owned, such as one bought before a
        // restart.
        for (Purchase purchase : ownedPurchases()) {
            if (isConsumable(purchase.getSku())) consume(purchase);
        }
    }

    private static List<Purchase> ownedPurchases() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() != BillingClient.BillingResponse.OK || result.getPurchasesList() == null) {
            Log.e(NoodleXBridge.TAG, "IAP~ Could not query purchases: " + result.getResponseCode());
            return new ArrayList<>();
        }
        return result.getPurchasesList();
    }

    private static boolean isConsumable(String sku) {
        // An sku counts as consumable only if purchaseItem was called for it with consumable true
        // on this install; any other owned sku is treated as non-consumable.
        return preferences.getStringSet(consumablesRecord, new HashSet<String>()).contains(sku);
    }

    // A consumable is reported once the store has consumed it.
    private static void consume(final Purchase purchase) {
        mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                if (NoodleXBridge.debug) Log.d(NoodleXBridge.TAG, "IAP~ Consumed " + purchase.getSku() + ": " + responseCode);
                // Any response other than OK is reported as an error for that sku.
                purchaseComplete(purchase.getSku(), responseCode == BillingClient.BillingResponse.OK ? NoodleXBridge.NOODLEX_SUCCESS : NoodleXBridge.NOODLEX_ERROR);
            }
        });
    }

    private static void purchaseComplete(String sku, int result) {
        if (NoodleXBridge.jni) NoodleXBridge.purchaseComplete(sku, result);
    }
}
