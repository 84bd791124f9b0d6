package com.android.billingclient.api;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Collections;

/** The tests' own paid path: the billing stand-in answers unpaid unless a test marks the next purchase paid here. */
@Implements(BillingClient.class)
public class ShadowBillingClient {
    private static boolean nextPurchasePaid;
    @RealObject
    private BillingClient realClient;

    /** The next purchase flow is paid. */
    public static void markNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    /** The account owns sku, as one bought before a restart. */
    public static void addOwnedPurchase(String sku) {
        BillingClient.owned.add(new Purchase(sku));
    }

    @Implementation
    protected int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextPurchasePaid) return reflector(BillingClientReflector.class, realClient).launchBillingFlow(activity, params);
        nextPurchasePaid = false;
        Purchase purchase = new Purchase(params.getSku());
        BillingClient.owned.add(purchase);
        realClient.listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(purchase));
        return BillingClient.BillingResponse.OK;
    }

    @ForType(BillingClient.class)
    interface BillingClientReflector {
        @Direct
        int launchBillingFlow(Activity activity, BillingFlowParams params);
    }
}
