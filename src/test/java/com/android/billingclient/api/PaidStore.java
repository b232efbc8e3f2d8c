package com.android.billingclient.api;

/** For tests alone: lets the billing stand-in complete purchases as paid. */
public final class PaidStore {
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }
}
