/*
 * Connects the app's shared store layer to an in-app billing helper. The constructor reads the key
 * and settings, and onCreate starts billing setup. addInApp queues product ids in m_InApps.
 * queryInAppsInfo sends up to m_requestSize of them to queryInventoryAsync on a background thread.
 * The inventory listener reports each price to MobileLib, drops the answered ids and queries again
 * until the queue is empty, then serves later queries from m_HTPrices. A purchase goes from
 * startPurchase through the purchase listener to consumeAsync, and the consume listener reports it
 * to MobileLib. While a batch query runs, the lock flags make the add methods ignore new ids.
 */
package com.tornerix.mobilelib.myketstore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.mobilelib.IAndroidStore;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;
import com.tornerix.mobilelib.myketstore.utils.IabHelper;
import com.tornerix.mobilelib.myketstore.utils.IabResult;
import com.tornerix.mobilelib.myketstore.utils.Inventory;
import com.tornerix.mobilelib.myketstore.utils.Purchase;
import com.tornerix.mobilelib.myketstore.utils.SkuDetails;
import com.tornerix.mobilelib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyketStore extends MobileLibService implements IAndroidStore {
    private static final String TAG = "MyketStore";
    private static final int RC_REQUEST = 10001; // Some sort of request code (arbitrary but must be unique to this request)

    // User added ProductID's to inquiry or purchase
    private ArrayList<String> m_InApps = new ArrayList<String>();
    /**
     * Filled by addSubscription and emptied only by querySubscriptionsInfo. No query ever sends
     * these ids.
     */
    private ArrayList<String> m_Subscriptions = new ArrayList<String>();
    /**
     * Only queryInAppsInfo sets m_lockInApps. While either flag is true, both add methods and any
     * non-forced queryInAppsInfo return early. The inventory listener clears both flags on
     * failure, on an empty result, or once all prices are loaded.
     */
    private boolean m_lockInApps = false;
    private boolean m_lockSubscriptions = false;
    /**
     * Largest number of ids sent in one inventory query. The constructor overwrites this initial
     * 10 with the shop_settings value, which defaults to 40.
     */
    private int m_requestSize = 10;

    //Store
    private IabHelper m_Helper;
    /**
     * Read in the constructor and handed to IabHelper in onCreate.
     */
    private String m_Base64EncodedPublicKey = null;

    /**
     * Set only when helper setup succeeds. The inventory listener and onActivityResult ignore
     * calls until then.
     */
    private boolean m_StoreInitialized = false;
    /**
     * Gates startPurchase, startSubscription and queryInAppsInfo. It is also what
     * isStoreInitFinished returns.
     */
    private boolean m_BillingSupported = false;
    /**
     * Becomes true once the queue has been fully answered. From then on, queryInAppsInfo answers
     * from m_HTPrices without contacting the store.
     */
    private boolean m_IsPricesReady = false;
    /**
     * Price cache keyed by product id. It is only written while m_IsPricesReady is false.
     */
    private Hashtable<String, SkuInfo> m_HTPrices = new Hashtable<String, SkuInfo>();

    private class SkuInfo {
        public String id;
        public String type;
        public String currency;
        /**
         * Number parsed from the store's price text, not the raw string.
         */
        public float price;

        public SkuInfo(String id, String type, String currency, float price) {
            this.id = id;
            this.type = type;
            this.currency = currency;
            this.price = price;
        }
    }

    //Parent Activity Object
    private MobileLibActivity m_Activity = null;

    /**
     * Turns on LogI and the extra debug logs. m_useHelperDebugLog is passed to the helper in
     * onCreate.
     */
    boolean m_useDebugLog = false;
    boolean m_useHelperDebugLog = false;

    private void LogI(String msg) {
        if (m_useDebugLog)
            Log.i(TAG, msg);
    }

    /**
     * The key is read from the activity parameter before m_Activity is assigned. The settings
     * reads that follow depend on that assignment.
     */
    public MyketStore(MobileLibActivity activity) {
        m_Base64EncodedPublicKey = activity.getSettingsProperty("sdks_settings", "myket_public_key");
        m_Activity = activity;

        m_useHelperDebugLog = m_Activity.getSettingsProperty("sdks_settings","myket_helper_debug", false);
        m_useDebugLog = m_Activity.getSettingsProperty("sdks_settings","myket_debug", false);
        m_requestSize = m_Activity.getSettingsProperty("shop_settings", "request_size", 40);

        LogI("call MyketStore(..)...");
    }

    //Callback Objects...
    IabHelper.QueryInventoryFinishedListener m_GotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogI("call onQueryInventoryFinished(..)... " + result);
            // Drops results that arrive after the helper is gone or before setup has succeeded.
            if (m_Helper == null || !m_StoreInitialized)
                return;

            // IAB Failure Cases
            if (result.isFailure()) {
                Log.e(TAG, "onQueryInventoryFinished(..)... error#" + result.getResponse() + " " + result.getMessage());
                m_lockInApps = false;
                m_lockSubscriptions = false;
                // Clears the locks and forces a new query, which sends the first batch of the ids
                // still queued.
                queryInAppsInfo(true);
                return;
            }

            List<SkuDetails> details = inventory.getAllProducts();

            // Nothing is reported or removed, so the queue stays as it was until the next call to
            // queryInAppsInfo.
            if (details.size() == 0){
                LogI("onQueryInventoryFinished(..)... Didn't get any SKU details");
                m_lockInApps = false;
                m_lockSubscriptions = false;
                return;
            }

            // Every per-product MobileLib callback in this loop runs between the lock and unlock
            // mutex calls.
            MobileLib.androidStoreLockInAppPricesMutex();

            LogI("details.size():" + details.size());
            for (int i = 0; i < details.size(); i++) {
                SkuDetails sku = details.get(i);
                String productID = sku.getSku();
                String price = sku.getPrice();

                // The price text is split on a space. The first part is the amount, converted by
                // farsi2Number before parsing, and the second is the currency code. For example,
                // text "1500 X" gives realPrice 1500.0 and currency "X".
                String[] price_info = StringUtils.splitValue(price,
                        ' ');
                String currencyCode = price_info[1];
                float realPrice = Float.parseFloat(StringUtils.farsi2Number(price_info[0]));

                String productType = sku.getType();

                // Once prices are marked ready, later results are still reported but no longer
                // change the cache.
                if (!m_IsPricesReady) {
                    SkuInfo skuInfo = new SkuInfo(productID, productType,
                            currencyCode, realPrice);
                    m_HTPrices.put(skuInfo.id, skuInfo);
                }

                if (m_useDebugLog)
                    Log.d(TAG, "detail[" + i + "]: { sku: '" + productID + "'; currency: '"
                            + currencyCode + "'; type: '" + productType + "'; price: '" + realPrice + "'; } : " + m_HTPrices.size());
                // Inapp ids are reported and their first matching entry is removed from the queue.
                // Subs ids are reported but never removed.
                if (productType.equals("inapp")) {
                    MobileLib.androidStoreOnInAppDetailsChanged(productID, currencyCode, realPrice);
                    for (int j = 0; j < m_InApps.size(); j++) {
                        if (productID.equals(m_InApps.get(j))) {
                            m_InApps.remove(j);
                            break;
                        }
                    }
                } else if (productType.equals("subs")) {
                    MobileLib.androidStoreOnSubscriptionDetailsChanged(productID, currencyCode, realPrice);
                }
            }
            MobileLib.androidStoreUnlockInAppPricesMutex();
            // Called once for every batch that returns products, not only for the last batch.
            MobileLib.androidStoreOnQueryFinished(0, 2);

            // With 90 ids queued and a request size of 40, the first batch removes up to 40,
            // leaving 50, so a forced query follows. The next leaves 10, and the third empties the
            // queue and marks prices ready. Ids the store does not return stay queued and are sent
            // again.
            if (m_InApps.size() > 0) {
                queryInAppsInfo(true);
            } else if (!m_IsPricesReady) {
                LogI("prices is ready...");
                m_IsPricesReady = true;
                m_lockInApps = false;
                m_lockSubscriptions = false;
            }
        }
    };

    /**
     * Reads the payload but returns true for every purchase, so the check in the purchase listener
     * never stops a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p){
        String payload = p.getDeveloperPayload();
        return true;
    }

    IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed result is logged and dropped. For success, it branches on getItemType: inapp
        // items are consumed, subs items get no further handling, and any other type is logged.
        // MobileLib hears about an inapp purchase only from the consume listener.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogI("call onIabPurchaseFinished(..)... result: " + result + ", purchase: " + purchase);

            if (m_Helper == null)
                return;

            if (result.isFailure()) {
                Log.e(TAG, "onIabPurchaseFinished(..)... error#" + result.getResponse() + " " + result.getMessage());
                return;

            }

            if (!verifyDeveloperPayload(purchase)) {
                Log.e(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }

            LogI("Purchase successful... sku: " + purchase.getSku() + "; type: " + purchase.getItemType() + "; json: " + purchase.getOriginalJson());

            if (purchase.getItemType() == "inapp") {
                m_Helper.consumeAsync(purchase, m_ConsumeFinishedListener);
            } else if (purchase.getItemType() == "subs") {

            } else {
                Log.e(TAG, "Error purchasing. unknown purchase type.");
                return;
            }
        }
    };

    IabHelper.OnConsumeFinishedListener m_ConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success, passes the sku, 0, two empty strings and the order id to
        // androidStoreOnPurchaseFinished. Failures are only logged.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogI("call onConsumeFinished(..)... Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (m_Helper == null) return;

            if (result.isFailure()) {
                Log.e(TAG, "onConsumeFinished(..)... error#" + result.getResponse() + " " + result.getMessage());
                return;
            }

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful.  sku: " + purchase.getSku() + "; type: " + purchase.getItemType() + "; json: " + purchase.getOriginalJson());
                MobileLib.androidStoreOnPurchaseFinished(purchase.getSku(), 0, "", "", purchase.getOrderId());
            } else {
                Log.e(TAG, "Error while consuming: " + result);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogI("call onCreate(..)...");
        super.onCreate(savedInstanceState);

        // Stays false until the asynchronous setup callback reports success. If setup fails, the
        // activity's OnErrorInitializationStore is called instead.
        m_BillingSupported = false;

        // The helper is created here and not in the constructor, so every billing call made before
        // onCreate would find m_Helper null.
        m_Helper = new IabHelper(MobileLibActivity.getContext(), m_Base64EncodedPublicKey);
        m_Helper.enableDebugLogging(m_useHelperDebugLog);
        m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    m_StoreInitialized = true;
                    m_BillingSupported = true;
                    Log.w(TAG, "onIabSetupFinished(..) succes...");
                } else {
                    Log.e(TAG, "onIabSetupFinished(..) error#" + result.getResponse() + " " + result.getMessage());
                    m_StoreInitialized = false;
                    m_Activity.OnErrorInitializationStore();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        LogI("call onActivityResult(..)... requestCode: " + requestCode + "," + resultCode + "," + data);

        if (m_Helper == null) {
            Log.e(TAG, "call onActivityResult(..)... error: m_Helper == null");
            return;
        }
        if (!m_StoreInitialized){
            Log.e(TAG, "call onActivityResult(..)... error: m_StoreInitialized: false");
            return;
        }

        // Results the helper does not claim as its own are passed on to the superclass.
        if (!m_Helper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            LogI("onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onStart() {
        LogI("call onStart()...");
        super.onStart();
    }

    @Override
    public void onStop() {
        LogI("call onStop()...");
        super.onStop();
    }

    @Override
    public void onRestart() {
        LogI("call onRestart()...");
        super.onRestart();
    }

    @Override
    public void onResume() {
        LogI("call onResume()...");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogI("call onPause()...");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LogI("call onDestroy()...");
        super.onDestroy();
    }

    @Override
    public MobileLibActivity.eStoreTypes getStoreId() {
        return MobileLibActivity.eStoreTypes.MyketStore;
    }

    @Override
    public boolean isInitialized() {
        return m_StoreInitialized;
    }

    @Override
    public void addInApp(String ProductID) {
        // Ids are ignored while any query holds a lock, and duplicates are not filtered. Ids
        // should therefore be added before the first queryInAppsInfo call.
        if (m_lockInApps || m_lockSubscriptions){
            if (m_useDebugLog)
                Log.w(TAG, "call addInApp('" + ProductID + "')... ignore");
            return;
        }
        if (m_useDebugLog && !m_IsPricesReady)
            Log.d(TAG, "call addInApp('" + ProductID + "')... " + m_InApps.size());
        m_InApps.add(ProductID);
    }

    @Override
    public void addSubscription(String ProductID) {
        // Same lock rule as addInApp, but these ids only go to m_Subscriptions.
        if (m_lockInApps || m_lockSubscriptions){
            if (m_useDebugLog)
                Log.w(TAG, "call addSubscription('" + ProductID + "')... ignore");
            return;
        }
        if (m_useDebugLog && !m_IsPricesReady)
            Log.d(TAG, "call addSubscription('" + ProductID + "')... " + m_Subscriptions.size());
        m_Subscriptions.add(ProductID);
    }

    @Override
    public void releaseOrder(String orderId) {

    }

    @Override
    public void purchaseSku(String SKU, boolean subscription) {
        LogI("call purchaseSku(sku: '" + SKU + "', subscription: " + subscription + ")...");

        // Routes on the subscription flag. The subscription path only logs.
        if (subscription)
            startSubscription(SKU);
        else
            startPurchase(SKU);
    }

    @Override
    public void startPurchase(String sku) {
        // Rejects the call before setup succeeds and while the helper reports another asynchronous
        // operation. The purchase request uses RC_REQUEST and an empty developer payload.
        if (!m_BillingSupported){
            Log.e(TAG, "startPurchase(..): Billing not supported.");
            return;
        }

        if (m_Helper.isAsyncInProgress()){
            Log.e(TAG, "startPurchase('" + sku  + "'): Locked. mAsyncOperation(): " + m_Helper.getAsyncOperation());
            return;
        }
        LogI("call startPurchase(sku: '" + sku + ")...");
        m_Helper.launchPurchaseFlow(m_Activity, sku, RC_REQUEST,
                m_PurchaseFinishedListener, "");
    }

    @Override
    public void startSubscription(String sku) {
        // Only checks billing support, then logs that the feature is missing.
        if (!m_BillingSupported){
            Log.e(TAG, "startSubscription(): Billing not supported.");
            return;
        }
        Log.e(TAG, "startSubscription(): method not implemented...");
    }

    @Override
    public void restorePurchases() {
        Log.e(TAG, "restorePurchases(): method not implemented...");
    }

    @Override
    public void queryInAppsInfo() {
        // The public entry point never forces, so it respects the locks.
        queryInAppsInfo(false);
    }

    /**
     * Checks run in this order: billing support, helper busy, locks unless forced, empty queue,
     * then the cache once prices are ready. Only after all of these does a store query start. The
     * inventory listener passes force=true so it can send the next batch while its own lock is
     * still set.
     */
    public void queryInAppsInfo(boolean force) {

        if (!m_BillingSupported){
            Log.e(TAG, "queryInAppsInfo(): Billing not supported.");
            return;
        }

        if (m_Helper.isAsyncInProgress()){
            Log.e(TAG, "queryInAppsInfo(): Locked. mAsyncOperation(): " + m_Helper.getAsyncOperation());
            return;
        }
        if (!(!m_lockInApps && !m_lockSubscriptions) && !force) {
            if (m_useDebugLog)
                Log.w(TAG, "queryInAppsInfo(): InApps list is locked.");
            return;
        }

        if (m_InApps.size() == 0){
            if (m_useDebugLog)
                Log.w(TAG, "queryInAppsInfo(): InApps list is empty.");
            return;
        }

        // Unknown ids are logged and skipped. Each cached entry is reported through the callback
        // that matches its stored type.
        if (m_IsPricesReady){
            for(int i = 0; i < m_InApps.size(); ++i){
                SkuInfo skuInfo = m_HTPrices.get(m_InApps.get(i));
                if (skuInfo == null){
                    Log.w(TAG, "queryInAppsInfo(..): not loaded from store skuinfo: '"+m_InApps.get(i) + "'");
                    continue;
                }
                if (skuInfo.type.equals("inapp")) {
                    MobileLib.androidStoreOnInAppDetailsChanged(skuInfo.id, skuInfo.currency, skuInfo.price);
                } else if (skuInfo.type.equals("subs")) {
                    MobileLib.androidStoreOnSubscriptionDetailsChanged(skuInfo.id, skuInfo.currency, skuInfo.price);
                }
            }
            LogI("queryInAppsInfo(): returned prices from cache...");
            return;
        }
        try
        {
            LogI("call queryInAppsInfo()...");
            _skuList = new ArrayList<String>();
            // Takes the smaller of the request size and the queue length. With 5 ids queued and a
            // size of 40, all 5 are sent.
            int size = ((m_requestSize < m_InApps.size()) ? m_requestSize : m_InApps.size());
            for (int index = 0; index < size; ++index){
                _skuList.add(m_InApps.get(index));
            }
            // Set before the thread starts, so any add calls made during the query are ignored.
            m_lockInApps = true;
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try { Thread.sleep(1); } catch (InterruptedException e) {}
                    m_Helper.queryInventoryAsync(true, _skuList, m_GotInventoryListener);
                }
            })).start();

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Batch shared with the background query thread. Each query replaces it with a new list.
     */
    private ArrayList<String> _skuList;

    @Override
    public void querySubscriptionsInfo() {
        Log.e(TAG, "querySubscriptionsInfo(): method not implemented...");

        // Logs that the feature is missing and discards every registered subscription id.
        m_Subscriptions.clear();
    }

    @Override
    public boolean isBillingSupported() {
        return m_BillingSupported;
    }

    @Override
    public boolean isStoreInitFinished() {
        // Returns the same flag as isBillingSupported. It is false during setup and after a failed
        // setup.
        return m_BillingSupported;
    }

    @Override
    public boolean isStorePricesReady() {
        return m_IsPricesReady;
    }

    @Override
    public void openStorePage() {
        // Runs on the UI thread. It first tries the market: URI for this package, and if no app
        // handles it, opens the web store page for the same package.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + m_Activity.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + m_Activity.getPackageName())));
                }
            }
        });
    }

    @Override
    public boolean isEmailReceiptEnabled() {
        return false;
    }

    @Override
    public void setEmailReceiptEnabled(boolean value) {

    }

    @Override
    public boolean isEmailReceiptSupported() {
        return false;
    }

    @Override
    public boolean isSubscriptionSupport() {
        return false;
    }

    @Override
    public boolean isValidateSupport() {
        return false;
    }
}
