/*
 * Implements the game's store interface over the EvtaTia billing client. onCreate starts the
 * connection, and its callback sets the flags that gate the purchase and query calls. Products
 * registered with addInApp are queried as one batch, and their prices are handed to the game
 * between a lock and an unlock of its price mutex. A purchase is launched from the activity and
 * comes back through onActivityResult to the client, and its success reaches the game through
 * androidStoreOnPurchaseFinished.
 */
package com.tornerix.mobilelib.yoomoneystore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.mobilelib.IAndroidStore;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;

import java.util.ArrayList;
import java.util.List;

import ru.evtatia.sdk.core_api.BillingClient;
import ru.evtatia.sdk.core_api.Product;
import ru.evtatia.sdk.core_api.Purchase;

/**
 * Bridges the IAndroidStore interface to the EvtaTia payments client. Billing is supported once
 * the client has connected to the shop named by sdks_settings' evtatia_shop_id; a failed
 * connection tells the activity, which retries or falls back.
 */
public class EvtaTiaStore extends MobileLibService implements IAndroidStore {
    private static final String TAG = "EvtaTiaStore";
    private static final int RC_REQUEST = 10002;

    // User added ProductID's to inquiry or purchase
    private ArrayList<String> m_InApps = new ArrayList<String>();
    private ArrayList<String> m_Subscriptions = new ArrayList<String>();

    private BillingClient m_Billing;
    private String m_ShopId;
    private boolean m_IsSandbox;

    /**
     * m_StoreInitialized and m_BillingSupported become true only in onConnected; m_IsPricesReady
     * becomes true only after a successful product query.
     */
    private boolean m_StoreInitialized = false;
    private boolean m_BillingSupported = false;
    private boolean m_IsPricesReady = false;

    //Parent Activity Object
    private MobileLibActivity m_Activity = null;

    boolean m_useDebugLog = false;

    private void LogI(String msg) {
        if (m_useDebugLog)
            Log.i(TAG, msg);
    }

    public EvtaTiaStore(MobileLibActivity activity, Boolean isSandbox) {
        m_Activity = activity;
        m_IsSandbox = isSandbox;
        m_ShopId = activity.getSettingsProperty("sdks_settings", "evtatia_shop_id");
        // Turns LogI output on; the Log.e and Log.w calls log regardless of this flag.
        m_useDebugLog = m_Activity.getSettingsProperty("sdks_settings", "evtatia_debug", false);

        LogI("call EvtaTiaStore(..)... sandbox: " + m_IsSandbox);
    }

    //Callback Objects...
    BillingClient.ProductsListener m_ProductsListener = new BillingClient.ProductsListener() {
        public void onProductsResult(int code, List<Product> products) {
            LogI("call onProductsResult(..)... code: " + code + "; count: " + products.size());
            // On an error code nothing reaches the game and m_IsPricesReady stays false, so
            // isStorePricesReady keeps reporting not ready.
            if (code != BillingClient.RESULT_OK) {
                Log.e(TAG, "onProductsResult(..)... error#" + code);
                return;
            }

            // The lock and the unlock bracket every price update from one result, and the
            // query-finished call comes only after the unlock.
            MobileLib.androidStoreLockInAppPricesMutex();
            for (Product product : products) {
                LogI("product: { sku: '" + product.getSku() + "'; currency: '" + product.getCurrency()
                        + "'; type: '" + product.getType() + "'; price: '" + product.getPrice() + "'; }");
                // Only products of type "inapp" reach the game; any other type is logged and
                // skipped.
                if (product.getType().equals("inapp"))
                    MobileLib.androidStoreOnInAppDetailsChanged(product.getSku(), product.getCurrency(), product.getPrice());
            }
            MobileLib.androidStoreUnlockInAppPricesMutex();
            MobileLib.androidStoreOnQueryFinished(0, 2);
            m_IsPricesReady = true;
        }
    };

    BillingClient.PurchaseListener m_PurchaseListener = new BillingClient.PurchaseListener() {
        public void onPurchased(Purchase purchase) {
            LogI("Purchase successful... " + purchase);
            // Only the product id and the order id are passed on; the two string arguments between
            // them are empty.
            MobileLib.androidStoreOnPurchaseFinished(purchase.getSku(), 0, "", "", purchase.getOrderId());
        }

        public void onPurchaseFailed(int code, String message) {
            Log.e(TAG, "onPurchaseFailed(..)... error#" + code + " " + message);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogI("call onCreate(..)...");
        super.onCreate(savedInstanceState);

        // Reset before connecting so that purchase and query calls refuse to run until onConnected
        // sets it again.
        m_BillingSupported = false;

        m_Billing = new BillingClient(MobileLibActivity.getContext(), m_ShopId, m_IsSandbox);
        m_Billing.startConnection(new BillingClient.ConnectionListener() {
            public void onConnected() {
                Log.w(TAG, "onConnected() succes...");
                m_StoreInitialized = true;
                m_BillingSupported = true;
            }

            public void onConnectionFailed(int code, String message) {
                Log.e(TAG, "onConnectionFailed(..) error#" + code + " " + message);
                m_StoreInitialized = false;
                // Only the activity is told. m_BillingSupported stays false from the reset above,
                // so the gated calls keep returning early.
                m_Activity.OnErrorInitializationStore();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogI("call onActivityResult(..)... requestCode: " + requestCode + "," + resultCode + "," + data);

        // The client gets the result first. A result it doesn't handle, or any result that arrives
        // before onCreate has created the client, goes on to the base class.
        if (m_Billing == null || !m_Billing.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public MobileLibActivity.eStoreTypes getStoreId() {
        return MobileLibActivity.eStoreTypes.EvtaTiaStore;
    }

    @Override
    public boolean isInitialized() {
        return m_StoreInitialized;
    }

    @Override
    public void addInApp(String ProductID) {
        LogI("call addInApp('" + ProductID + "')...");
        // Duplicate ids are ignored, so a product registered twice is sent once in queryProducts.
        if (!m_InApps.contains(ProductID))
            m_InApps.add(ProductID);
    }

    @Override
    public void addSubscription(String ProductID) {
        LogI("call addSubscription('" + ProductID + "')...");
        m_Subscriptions.add(ProductID);
    }

    @Override
    public void releaseOrder(String orderId) {

    }

    @Override
    public void purchaseSku(String SKU, boolean subscription) {
        LogI("call purchaseSku(sku: '" + SKU + "', subscription: " + subscription + ")...");

        if (subscription)
            startSubscription(SKU);
        else
            startPurchase(SKU);
    }

    @Override
    public void startPurchase(String sku) {
        if (!m_BillingSupported) {
            Log.e(TAG, "startPurchase(..): Billing not supported.");
            return;
        }
        LogI("call startPurchase(sku: '" + sku + ")...");
        // RC_REQUEST is the request code the purchase screen returns with, so its result arrives
        // in onActivityResult and is handed to m_Billing.
        m_Billing.launchPurchaseFlow(m_Activity, sku, RC_REQUEST, m_PurchaseListener);
    }

    @Override
    public void startSubscription(String sku) {
        if (!m_BillingSupported) {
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
        if (!m_BillingSupported) {
            Log.e(TAG, "queryInAppsInfo(): Billing not supported.");
            return;
        }
        // An empty list is not sent to the client: the call logs and returns, and no
        // query-finished report follows.
        if (m_InApps.size() == 0) {
            Log.w(TAG, "queryInAppsInfo(): InApps list is empty.");
            return;
        }
        LogI("call queryInAppsInfo()... size: " + m_InApps.size());
        m_Billing.queryProducts(m_InApps, m_ProductsListener);
    }

    @Override
    public void querySubscriptionsInfo() {
        Log.e(TAG, "querySubscriptionsInfo(): method not implemented...");

        m_Subscriptions.clear();
    }

    @Override
    public boolean isBillingSupported() {
        return m_BillingSupported;
    }

    /**
     * Reads the same flag as isBillingSupported, so initialization counts as finished only after a
     * successful connection; after a failed one it stays false.
     */
    @Override
    public boolean isStoreInitFinished() {
        return m_BillingSupported;
    }

    @Override
    public boolean isStorePricesReady() {
        return m_IsPricesReady;
    }

    @Override
    public void openStorePage() {
        // Started on the UI thread. The market: URI opens the installed store app; if no app
        // handles it, ActivityNotFoundException leads to the store's web page for this package
        // instead.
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

    /**
     * Email receipts, subscriptions and validation are all reported as unsupported.
     */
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
