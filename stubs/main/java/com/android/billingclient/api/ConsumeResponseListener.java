/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient:billing):
 * receives the outcome of a consumption.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
