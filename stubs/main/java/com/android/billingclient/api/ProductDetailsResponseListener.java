/*
 * Stand-in for Google Play Billing's ProductDetailsResponseListener
 * (com.android.billingclient:billing): receives the details of the queried products.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
