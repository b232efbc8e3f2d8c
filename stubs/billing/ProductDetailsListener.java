// Stand-in for Google Play Billing's listener, under the project's package name.
package billing;

import com.android.billingclient.api.*;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetails(BillingResult billingResult, List<ProductDetails> list);
}
