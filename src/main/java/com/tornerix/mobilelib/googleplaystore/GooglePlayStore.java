/*
 * Acts as the Play Store service behind the library's store interface, handing the billing work
 * itself to a PurchasesListener. onCreate checks Play services; when they are available it passes
 * the listener the activity, this service and the public key read from settings, and otherwise it
 * marks init as finished with billing off. Restore, query and purchase calls log an error and
 * return until onBillingInitiated turns billing on. SKUs are collected with addInApp and
 * addSubscription and sent in batches by the query methods.
 */
package com.tornerix.mobilelib.googleplaystore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tornerix.mobilelib.IAndroidStore;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;

import java.util.ArrayList;

public class GooglePlayStore extends MobileLibService implements IAndroidStore {

    static final String                 TAG = "GooglePlayStore";

    /**
     * Pending SKUs; each query method sends its list to the listener and then clears it, and since
     * these are plain lists a SKU added twice is sent twice.
     */
    private ArrayList<String>           m_InApps = new ArrayList<String>();
    private ArrayList<String>           m_Subscriptions = new ArrayList<String>();

    private String                      m_Payload = null;
    /**
     * Read in the constructor from the "market_public_key" entry of "sdks_settings" and handed to
     * the listener in onCreate.
     */
    private String                      m_Base64EncodedPublicKey = null;

    private boolean                     m_BillingSupported = false;
    /**
     * True once init has ended either way: set when Play services are missing or when
     * onBillingInitiated runs.
     */
    private boolean                     m_IsInitFinished = false;
    private boolean                     m_IsGPSAvailable = false;

    private PurchasesListener           m_PurchasesListener;
    private MobileLibActivity           m_Activity = null;

    public GooglePlayStore(MobileLibActivity activity) {

        m_Base64EncodedPublicKey = activity.getSettingsProperty("sdks_settings", "market_public_key");
        m_Payload = "_example_payload_";
        m_PurchasesListener = new PurchasesListener();
        m_Activity = activity;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Reset on every onCreate, so billing stays off until onBillingInitiated runs again.
        m_BillingSupported = false;
        
        GoogleApiAvailability gmsApi = GoogleApiAvailability.getInstance();
        int check = gmsApi.isGooglePlayServicesAvailable(m_Activity.getApplicationContext());

        if(check == ConnectionResult.SUCCESS) {
            m_IsGPSAvailable = true;
            // On this branch m_IsInitFinished stays false until onBillingInitiated is called.
            m_PurchasesListener.onCreate (savedInstanceState, activity, this, m_Base64EncodedPublicKey);
        }
        else {
            Log.i(TAG, "IsGPSAvailable: false");
            m_IsInitFinished = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public MobileLibActivity.eStoreTypes getStoreId() {
        return MobileLibActivity.eStoreTypes.GooglePlayStore;
    }

    @Override
    public void addInApp(String sku) {
        m_InApps.add(sku);
    }

    @Override
    public void addSubscription(String sku) {
        m_Subscriptions.add(sku);
    }

    @Override
    public boolean isBillingSupported() {
        return m_BillingSupported;
    }

    @Override
    public void setEmailReceiptEnabled(boolean value) {}

    @Override 
    public boolean isEmailReceiptEnabled() { return false; }

    @Override 
    public boolean isEmailReceiptSupported() { return false; }

    @Override
    public boolean isInitialized() {
        // Returns true in every case, unlike isStoreInitFinished, which follows m_IsInitFinished.
        return true;
    }

    @Override
    public boolean isStorePricesReady() {
        return true;
    }

    @Override 
    public boolean isStoreInitFinished(){
        return m_IsInitFinished;
    }

    @Override
    public void restorePurchases() {
        if (!m_BillingSupported) {
            Log.e(TAG, "restorePurchases(): Billing not supported.");
            return;
        }
        m_PurchasesListener.restorePurchases();
    }

    @Override
    public void queryInAppsInfo() {
        if (!m_BillingSupported) {
            Log.e(TAG, "queryInAppsInfo(): Billing not supported.");
            return;
        }
        // Example: after addInApp("coins_100") and addInApp("coins_500"), this call sends both
        // SKUs; a second call right after sends an empty list.
        m_PurchasesListener.updateInAppDetails(m_InApps);
        m_InApps.clear();
    }

    @Override
    public void querySubscriptionsInfo() {
        if (!m_BillingSupported) {
            Log.e(TAG, "querySubscriptionsInfo(): Billing not supported.");
            return;
        }
        m_PurchasesListener.updateSubscriptionDetails(m_Subscriptions);
        m_Subscriptions.clear();
    }

    /**
     * The only place m_BillingSupported becomes true; until it runs, purchases, restores and
     * queries only log an error.
     */
    public void onBillingInitiated() {
        m_BillingSupported = true;
        m_IsInitFinished = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void purchaseSku(String sku, boolean isSubscription) {
        // Both targets repeat the billing check, so this routing adds no gate of its own.
        if(isSubscription) {
            startSubscription(sku);
        } else {
            startPurchase(sku);
        }
    }
    
    @Override
    public void startPurchase(String sku) {
        if (!m_BillingSupported) {
            Log.e(TAG, "startPurchase(): Billing not supported.");
            return;
        }
        m_PurchasesListener.purchase(sku);
    }

    @Override
    public void startSubscription(String sku) {
        if (!m_BillingSupported) {
            Log.e(TAG, "startSubscription(): Billing not supported.");
            return;
        }
        m_PurchasesListener.subscribe(sku);
    }

    @Override
    public void releaseOrder(String orderID) {}
    
    @Override
    public boolean isSubscriptionSupport() {
        return true;
    }

    @Override
    public boolean isValidateSupport() {
        return true;
    }

    @Override
    public void openStorePage() {
        // The start is posted to the UI thread, so callers need not be on it.
        m_Activity.runOnUiThread( new Runnable(){ 
            public void run() {  
                try {
                    m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + m_Activity.getPackageName())));

                } catch (ActivityNotFoundException anfe) {
                    // If no installed app handles the market: scheme, the same listing opens as a
                    // web URL instead.
                    m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + m_Activity.getPackageName())));
                }    
            }
        });
    }
}
