/* Stand-in for Google Play billing (Play Billing Library 1.x calls): it answers unpaid unless a test marks the next purchase paid. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** The purchases that the account owns, kept across clients as the store keeps them across restarts. */
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    private static boolean nextPurchasePaid;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** A test's own call: the next purchase flow is paid. */
    public static void markNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    /** A test's own call: the account owns sku, as one bought before a restart. */
    public static void addOwnedPurchase(String sku) {
        owned.add(new Purchase(sku));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextPurchasePaid) {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.USER_CANCELED;
        }
        nextPurchasePaid = false;
        Purchase purchase = new Purchase(params.getSku());
        owned.add(purchase);
        listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        consumeListener.onConsumeResponse(consumed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
