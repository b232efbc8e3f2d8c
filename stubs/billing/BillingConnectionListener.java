// Stand-in for Google Play Billing's listener, under the project's package name.
package billing;

import com.android.billingclient.api.*;

public interface BillingConnectionListener {
    void onSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
