/*
 * Drives in-app purchases through the store's billing service. startSetup binds the service
 * through connect, and once the connection calls back, checkBillingSupported asks whether in-app
 * items are sold; only an OK answer sets mSetupDone, which launchPurchaseFlow and consumeAsync
 * require. A purchase starts in launchPurchaseFlow, which remembers the request code and listener,
 * and ends in handleActivityResult, which the activity must forward its results to; that method
 * parses the purchase JSON and checks its signature with Security. querySkuDetails blocks its
 * calling thread and expects the service to be bound already, while consumeAsync makes its remote
 * call on a new thread and posts its listener to the main looper.
 */
package com.tornerix.mobilelib.cafebazaarstore.util;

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
import com.tornerix.mobilelib.cafebazaarstore.util.communication.BillingSupportCommunication;
import com.tornerix.mobilelib.cafebazaarstore.util.communication.OnConnectListener;
import com.tornerix.mobilelib.googleplaystore.util.Security;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Cafe Bazaar's billing service (in-app billing v3, bound by Bazaar's service intent):
 * setup (connect, then the billing-support check), product details, the purchase screen and
 * consumption. Purchases are checked against the app's public key (SHA1withRSA over the purchase
 * JSON). Purchase and consume results are delivered on the main thread.
 */
public class IabHelper {
	private static final String TAG = "BazaarIabHelper";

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
	 * connect pins the bind to BAZAAR_PACKAGE, so another app declaring the same action is not
	 * bound.
	 */
	private static final String BIND_ACTION = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
	private static final String BAZAAR_PACKAGE = "com.farsitel.bazaar";

	private boolean mDebugLog = false;
	/**
	 * Set only by an OK billing-support answer and cleared by dispose; checkSetupDone throws while
	 * it is false.
	 */
	private boolean mSetupDone = false;

	private Context mContext;
	/**
	 * Null until onServiceConnected runs, and again after onServiceDisconnected or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private String mSignatureBase64;
	/**
	 * Tied to the main looper so consumeAsync's worker can hand its result back to the main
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

	/** Connects to Bazaar's billing service, then checks that it sells in-app items to this app. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// The support check answers through this callback: any non-OK code goes to the listener
		// unchanged and leaves mSetupDone false.
		final BillingSupportCommunication billingSupport = new BillingSupportCommunication() {
			@Override
			public void onBillingSupportResult(int response) {
				if (response != BILLING_RESPONSE_RESULT_OK) {
					listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
					return;
				}
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			@Override
			public void remoteExceptionHappened(IabResult result) {
				listener.onIabSetupFinished(result);
			}
		};
		// The check runs only once onServiceConnected fires, because mService is null until then.
		boolean bound = connect(new OnConnectListener() {
			@Override
			public void connected() {
				checkBillingSupported(billingSupport);
			}
		});
		// False when no service answers the intent or bindService refuses; the listener then gets
		// code 3 at once, on the calling thread.
		if (!bound)
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
	}

	/** Binds Bazaar's billing service; false when no installed app answers its intent. */
	private boolean connect(final OnConnectListener listener) {
		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(BAZAAR_PACKAGE);
		// Querying first lets a missing store app be reported as unavailable instead of binding to
		// nothing.
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services == null || services.isEmpty())
			return false;
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				listener.connected();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}
		};
		return mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	private void checkBillingSupported(BillingSupportCommunication communication) {
		try {
			// Asks with API version 3 for type inapp; the service's response code is passed on as
			// is, 0 meaning in-app billing is supported.
			communication.onBillingSupportResult(mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP));
		} catch (RemoteException e) {
			communication.remoteExceptionHappened(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"RemoteException while setting up in-app billing."));
		}
	}

	/** Unbinds the billing service; the helper is not used afterwards. */
	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		// Null when setup never bound, for example with the store app missing, so unbinding is
		// skipped.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	/** Starts Bazaar's purchase screen for a result; the result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Throws IllegalStateException before setup has succeeded, rather than reporting through
		// the listener.
		checkSetupDone("launchPurchaseFlow");
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// A non-OK code means the store refused the item before any screen opened; the
			// listener hears it and no request code or listener is remembered.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			// Stored before the screen starts so the result that comes back can be matched to this
			// listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The empty Intent and zero flags add nothing to the store's own intent; the answer
			// returns to act's onActivityResult under requestCode.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		} catch (IntentSender.SendIntentException e) {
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
		// Cleared before any callback so each purchase is reported once.
		mPurchaseListener = null;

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

	/** Asks the store for the details of skus (blocking; call it off the main thread). */
	public int querySkuDetails(String itemType, Inventory inv, List<String> skus) throws RemoteException, JSONException {
		Bundle querySkus = new Bundle();
		// The sku list is copied into a new ArrayList for the request bundle; the reply holds JSON
		// strings under DETAILS_LIST.
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
		Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), itemType, querySkus);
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
		// The service is read once on the calling thread, so the worker uses the connection as it
		// was when consume began.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					int response = service.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					// Any code the service returns goes into the result; only 0 gets the success
					// message.
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
				}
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
