// Stand-in for Google Play Billing: no store. Connecting always succeeds; products are those
// that the host lists in PRODUCTS (id to formatted price); a billing flow answers unpaid: its
// purchase stays PENDING, as nobody pays here. Only a test, through "paid", changes that.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    public static final Map<String, String> PRODUCTS = new ConcurrentHashMap<>();
    static boolean paid;
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup is reported as finished with OK before this returns, with no service to bind; the real
     * client connects to Google Play and answers later.
     */
    public void startConnection(BillingClientStateListener connectionListener) {
        ready = true;
        connectionListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = PRODUCTS.get(product.productId);
            if (price != null) {
                details.add(new ProductDetails(product.productId, price));
            }
        }
        detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /**
     * There is no purchase screen: the listener gets the new purchase before this returns. The
     * real client opens Google Play's purchase UI and reports only after the buyer acts.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = new Purchase(UUID.randomUUID().toString(), params.productDetails.getProductId(),
                paid ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING);
        purchases.add(purchase);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams query, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    public void consumeAsync(ConsumeParams request, ConsumeResponseListener consumeListener) {
        boolean removed = purchases.removeIf(p -> p.getPurchaseToken().equals(request.purchaseToken));
        consumeListener.onConsumeResponse(new BillingResult(removed ? BillingResponseCode.OK : BillingResponseCode.ERROR), request.purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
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
