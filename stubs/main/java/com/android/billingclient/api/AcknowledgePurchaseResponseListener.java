/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener
 * (com.android.billingclient:billing): receives the outcome of an acknowledgement.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
