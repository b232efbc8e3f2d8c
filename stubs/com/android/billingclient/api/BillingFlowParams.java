// Stand-in for Google Play Billing's flow parameters: the product to buy and the account.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    final ProductDetails productDetails;
    final String obfuscatedAccountId;

    private BillingFlowParams(ProductDetails productDetails, String obfuscatedAccountId) {
        this.productDetails = productDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private ProductDetails productDetails;
        private String obfuscatedAccountId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            // Only the first entry's product is kept, and an empty list fails here; the real
            // builder keeps every entry of the list.
            productDetails = list.get(0).productDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(productDetails, obfuscatedAccountId);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
