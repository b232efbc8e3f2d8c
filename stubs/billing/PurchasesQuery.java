// Stand-in for Google Play Billing's request parameters, under the project's package name.
package billing;

public class PurchasesQuery {
    public final String productType;

    private PurchasesQuery(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public PurchasesQuery build() {
            return new PurchasesQuery(productType);
        }
    }
}
