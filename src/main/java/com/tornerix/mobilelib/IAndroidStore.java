/*
 * Contract for an in-app billing backend used by MobileLib's static bridge: register SKUs, query
 * prices, start purchases or subscriptions, restore purchases, release orders, and report
 * readiness and capability flags.
 */
package com.tornerix.mobilelib;

public interface IAndroidStore {
    void addInApp(String sku);

    void addSubscription(String sku);

    MobileLibActivity.eStoreTypes getStoreId();

    boolean isBillingSupported();

    boolean isEmailReceiptEnabled();

    boolean isEmailReceiptSupported();

    boolean isInitialized();

    boolean isStoreInitFinished();

    boolean isStorePricesReady();

    boolean isSubscriptionSupport();

    boolean isValidateSupport();

    void openStorePage();

    /**
     * MobileLib.androidStore_purchaseSku does not call this; it picks startSubscription or
     * startPurchase itself.
     */
    void purchaseSku(String sku, boolean isSubscription);

    void queryInAppsInfo();

    void querySubscriptionsInfo();

    void releaseOrder(String orderId);

    void restorePurchases();

    void setEmailReceiptEnabled(boolean enabled);

    void startPurchase(String sku);

    void startSubscription(String sku);
}
