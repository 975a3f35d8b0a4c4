// Stand-in for Google Play's billing client (com.android.billingclient:billing, old callback API),
// which no registry here serves and whose store cannot be reached. It answers unpaid: it holds no
// purchases and its purchase flow completes none, unless a test's own call to grantPurchase has
// granted that SKU.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> granted = new ArrayList<>();

    /** For tests only: the user owns this SKU from now on. */
    public static void grantPurchase(String sku, String skuType) {
        granted.add(new Purchase(sku, skuType, "token-" + sku));
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * This calls back at once on the caller's thread, always with OK, and never reports a
     * disconnect; the real client binds to the Play service and reports its result later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : granted) {
            if (purchase.getType().equals(skuType)) {
                owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(owned);
    }

    /**
     * No purchase screen opens here: a granted SKU reaches the listener as bought on a later
     * main-looper turn, and any other SKU returns BILLING_UNAVAILABLE without calling the
     * listener.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (final Purchase purchase : granted) {
            if (purchase.getSku().equals(params.getSku())) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                    }
                });
                return BillingResponse.OK;
            }
        }
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (Purchase purchase : granted) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                granted.remove(purchase);
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(BillingResponse.BILLING_UNAVAILABLE, purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
