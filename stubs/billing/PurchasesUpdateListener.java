// Stand-in for Google Play Billing's listener, under the project's package name.
package billing;

import com.android.billingclient.api.*;

import java.util.List;

public interface PurchasesUpdateListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
