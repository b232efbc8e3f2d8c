// Stand-in for Google Play Billing's purchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String purchaseToken;
    private final String productId;
    private final int purchaseState;

    Purchase(String purchaseToken, String productId, int purchaseState) {
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /**
     * Lacks UNSPECIFIED_STATE (0), which Play Billing also defines.
     */
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
