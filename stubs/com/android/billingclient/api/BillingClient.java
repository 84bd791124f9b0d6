/* Stand-in for Google Play billing (Play Billing Library 1.x calls): it answers unpaid; only the tests make a purchase paid. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** The purchases that the account owns, kept across clients as the store keeps them across restarts. */
    static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    /**
     * Cancels at once with no purchase screen, reporting USER_CANCELED to the listener and the
     * caller. Play Billing instead shows the purchase flow and reports the user's choice.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.USER_CANCELED;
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
