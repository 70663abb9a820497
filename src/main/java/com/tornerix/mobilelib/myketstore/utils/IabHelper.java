/*
 * Drives in-app purchases through the store's billing service, allowing one asynchronous operation
 * at a time. startSetup binds the service and, once connected, checks in-app support; only an OK
 * answer sets mSetupDone, which launchPurchaseFlow, queryInventoryAsync and consumeAsync check
 * first. Those three mark an operation started with flagStartAsync and end it with flagEndAsync:
 * the worker-thread ones when their remote call finishes, the purchase when handleActivityResult
 * receives the screen's result or when starting the screen fails. The activity must forward its
 * results to handleActivityResult, which parses the purchase JSON and checks its signature with
 * Security; worker-thread results are posted to the main looper.
 */
package com.tornerix.mobilelib.myketstore.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.tornerix.mobilelib.googleplaystore.util.Security;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Myket's billing service (in-app billing v3, bound by Myket's service intent): setup,
 * product details, the purchase screen and consumption. Purchases are checked against the
 * app's public key (SHA1withRSA over the purchase JSON). Only one asynchronous operation runs at
 * a time; results are delivered on the main thread.
 */
public class IabHelper {
    private static final String TAG = "MyketIabHelper";

    /**
     * The values 0 and 3 come from the billing service; the negative IABHELPER_* codes are
     * produced by this helper for failures found locally, such as a RemoteException (-1001) or a
     * failed signature check (-1003).
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Keys of the Bundle and Intent extras that the billing service reads in requests and writes
     * in its replies.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * startSetup pins the bind to MARKET_PACKAGE, so another app declaring the same action is not
     * bound.
     */
    private static final String BIND_ACTION = "ir.mservices.market.InAppBillingService.BIND";
    private static final String MARKET_PACKAGE = "ir.mservices.market";

    private boolean mDebugLog = false;
    /**
     * Set only when the support check answers OK; checkSetupDone throws while it is false.
     */
    private boolean mSetupDone = false;
    /**
     * volatile so isAsyncInProgress, called on any thread, sees what the worker threads write;
     * changes go through the synchronized flagStartAsync and flagEndAsync.
     */
    private volatile boolean mAsyncInProgress = false;
    /**
     * Names the running operation for the exception and log messages; empty when none runs.
     */
    private String mAsyncOperation = "";

    private Context mContext;
    /**
     * Null until onServiceConnected runs, and again after onServiceDisconnected.
     */
    private IInAppBillingService mService;
    private String mSignatureBase64;
    /**
     * Tied to the main looper so the worker threads can hand their results back to the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Remembered by launchPurchaseFlow; handleActivityResult acts only on results carrying this
     * code while mPurchaseListener is set.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept instead of ctx, so the service binding belongs to the
        // application rather than to the passed activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog)
            Log.d(TAG, msg);
    }

    /** Binds Myket's billing service and checks that it sells in-app items to this app. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(MARKET_PACKAGE);
        // Querying first lets a missing store app be reported as unavailable, code 3, at once and
        // on the calling thread, before any bind.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        // The support check runs inside the connection because mService is set only here; every
        // later outcome reaches the listener from this callback.
        ServiceConnection serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Asks with API version 3 for type inapp; a non-OK code goes to the listener
                    // unchanged.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Reached only after an OK answer, so a failed check leaves the other operations
                // throwing in checkSetupDone.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };
        mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    public String getAsyncOperation() {
        return mAsyncOperation;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Synchronized with flagEndAsync so the test and the set happen together; starting consume
     * while refresh inventory runs, for example, throws IllegalStateException naming both.
     */
    private synchronized void flagStartAsync(String operation) {
        if (mAsyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation(" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Resets both fields whether or not an operation was running.
     */
    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /** Starts Myket's purchase screen for a result; the result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Throws IllegalStateException before setup has succeeded, rather than reporting through
        // the listener.
        checkSetupDone("launchPurchaseFlow");
        // Marked busy before the remote call; each failing path below ends the operation before
        // telling the listener, so the listener may start a new one.
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // Stored before the screen starts so the result that comes back can be matched to this
            // listener.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // On success the operation stays in progress until handleActivityResult receives this
            // requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        }
    }

    /** Takes the purchase screen's result; answers false when requestCode is not the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Answering false lets the activity pass other request codes to other handlers; a repeated
        // result finds the listener already cleared and is ignored.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The operation ends as soon as a matching result arrives, before its outcome is known, so
        // every branch below leaves the helper free for the next operation.
        flagEndAsync();

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK; missing data altogether counts as a bad
        // response.
        int responseCode = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK
                || purchaseData == null || dataSignature == null) {
            // When the service said OK but the screen failed or data or signature is missing, the
            // code becomes IABHELPER_BAD_RESPONSE; otherwise the service's own code is passed on,
            // so RESULT_OK with code 7 reports 7.
            listener.onIabPurchaseFinished(new IabResult(responseCode == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : responseCode,
                    "Problem purchasing item."), null);
            return true;
        }
        Purchase purchase;
        try {
            // Parsing comes before the signature check so a failed check can still hand the parsed
            // purchase to the listener.
            purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            return true;
        }
        // verifyPurchase also returns false for an empty key, data or signature, not only for a
        // mismatch.
        if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + purchase.getSku()), purchase);
            return true;
        }
        logDebug("Purchase signature successfully verified.");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /** Asks the store for the details of moreSkus on a worker thread; the listener runs on the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        // A second call while this one runs throws here, on the calling thread, before any worker
        // starts.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                // Starts as success and is replaced by the failure found; with querySkuDetails
                // false no remote call is made and the listener gets an empty inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                final Inventory inv = new Inventory();
                try {
                    int response = querySkuDetails ? querySkuDetails(inv, moreSkus) : BILLING_RESPONSE_RESULT_OK;
                    if (response != BILLING_RESPONSE_RESULT_OK)
                        result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // Ended on the worker before posting, so when the listener runs another operation
                // may already start.
                flagEndAsync();
                final IabResult result_f = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(result_f, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on queryInventoryAsync's worker and always asks for inapp items; the sku list is copied
     * into a new ArrayList for the request bundle.
     */
    private int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
        Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        int response = skuDetails.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK)
            return response;
        // Each JSON string becomes a SkuDetails in inv; a parse error throws JSONException out of
        // the loop, leaving inv with the entries read before it.
        for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            logDebug("Got sku details: " + json);
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** Consumes purchase on a worker thread; the listener runs on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // Consumes by the purchase's token; any code the service returns goes into the
                    // result, and only 0 gets the success message.
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                // Ended before posting, so the consume listener may start the next operation.
                flagEndAsync();
                final IabResult result_f = result;
                // Posting to mHandler runs the listener on the main thread although the remote
                // call ran on the worker.
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, result_f);
                    }
                });
            }
        }).start();
    }
}
