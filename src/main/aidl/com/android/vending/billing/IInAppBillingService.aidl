// In-app billing v3 interface of the store apps' billing services (Myket and Cafe Bazaar),
// bound by each store's service intent. The v3 calls in their order (AIDL numbers calls by order),
// up to the last one the billing helpers make.
package com.android.vending.billing;

import android.os.Bundle;

interface IInAppBillingService {
    /** Answers BILLING_RESPONSE_RESULT_OK (0) when this API version and item type are supported. */
    int isBillingSupported(int apiVersion, String packageName, String type);

    /**
     * skusBundle holds "ITEM_ID_LIST" (ArrayList<String>); the answer holds "RESPONSE_CODE" and
     * "DETAILS_LIST", one JSON string per known sku (productId, type, price, title, description).
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, in Bundle skusBundle);

    /** The answer holds "RESPONSE_CODE" and "BUY_INTENT", a PendingIntent of the store's purchase screen to start for a result. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    /**
     * The answer holds "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST",
     * "INAPP_DATA_SIGNATURE_LIST" and, when more pages follow, "INAPP_CONTINUATION_TOKEN".
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    /** Consumes an owned purchase; answers a response code. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
