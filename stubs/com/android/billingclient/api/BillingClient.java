// Stand-in for Google Play Billing: no store. Connecting always succeeds; products are those
// that the host lists in PRODUCTS (id to formatted price); a billing flow answers unpaid: its
// purchase stays PENDING, as nobody pays here. Only a test, through "paid", changes that.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import billing.BillingConnectionListener;
import billing.ConsumeListener;
import billing.ConsumeRequest;
import billing.ProductDetailsListener;
import billing.PurchasesListener;
import billing.PurchasesQuery;
import billing.PurchasesUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    public static final Map<String, String> PRODUCTS = new ConcurrentHashMap<>();
    static boolean paid;
    private final PurchasesUpdateListener listener;
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdateListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingConnectionListener connectionListener) {
        ready = true;
        connectionListener.onSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = PRODUCTS.get(product.productId);
            if (price != null) {
                details.add(new ProductDetails(product.productId, price));
            }
        }
        detailsListener.onProductDetails(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = new Purchase(UUID.randomUUID().toString(), params.productDetails.getProductId(),
                paid ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING);
        purchases.add(purchase);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(PurchasesQuery query, PurchasesListener purchasesListener) {
        purchasesListener.onPurchases(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    public void consumeAsync(ConsumeRequest request, ConsumeListener consumeListener) {
        boolean removed = purchases.removeIf(p -> p.getPurchaseToken().equals(request.purchaseToken));
        consumeListener.onConsumed(new BillingResult(removed ? BillingResponseCode.OK : BillingResponseCode.ERROR), request.purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdateListener listener;

        public Builder setListener(PurchasesUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int ERROR = 6;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }
}
