/*
 * Implements the store interface on top of an in-app billing helper: it sets up billing, loads
 * in-app prices on a background thread, launches purchases and reports results to static MobileLib
 * callbacks. onCreate starts setup asynchronously, and until its listener reports success
 * m_BillingSupported stays false, so purchases and price queries are refused. Product ids
 * collected by addInApp are queried once into m_HTPrices, and after a complete result later
 * queries replay that cache. A purchase runs from launchPurchaseFlow through onActivityResult into
 * m_PurchaseFinishedListener, then into consumption in m_ConsumeFinishedListener, which reports
 * it. onDestroy disposes the helper and nulls it, so callbacks that arrive later return early.
 */
package com.tornerix.mobilelib.cafebazaarstore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.tornerix.mobilelib.IAndroidStore;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;
import com.tornerix.mobilelib.cafebazaarstore.util.IabHelper;
import com.tornerix.mobilelib.cafebazaarstore.util.IabResult;
import com.tornerix.mobilelib.cafebazaarstore.util.Inventory;
import com.tornerix.mobilelib.cafebazaarstore.util.Purchase;
import com.tornerix.mobilelib.cafebazaarstore.util.SkuDetails;
import com.tornerix.mobilelib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

public class CafeBazaarStore extends MobileLibService implements IAndroidStore {

	private static final String TAG = "CafeBazaarStore";
	
	private MobileLibActivity m_Activity;

	private IabHelper m_Helper;
	/**
	 * Product ids registered before the first price query; this list is sent to querySkuDetails,
	 * and its size is compared with the number of returned details.
	 */
	private ArrayList<String> m_InApps = new ArrayList<String>();
	private ArrayList<String> m_Subscriptions = new ArrayList<String>();

	/**
	 * While either flag is set, addInApp and addSubscription ignore new ids and an unforced
	 * queryInAppsInfo returns early; the background query sets m_lockInApps and clears it when it
	 * finishes.
	 */
	private boolean m_lockInApps = false;
	private boolean m_lockSubscriptions = false;
	private String m_Base64EncodedPublicKey = null;

	private boolean m_StoreInitialized = false;
	private boolean m_BillingSupported = false;
	/**
	 * Becomes true only after a query returns as many details as m_InApps holds; from then on
	 * queryInAppsInfo answers from m_HTPrices.
	 */
	private boolean m_IsPricesReady = false;

	private class SkuInfo {
		public String id;
		public String type;
		public String currency;
		public float price;

		public SkuInfo(String aId, String aType, String aCurrency, float aPrice) {
			id = aId;
			type = aType;
			currency = aCurrency;
			price = aPrice;
		}
	}

	/**
	 * Price cache keyed by product id, filled by the background query and read once prices are
	 * ready.
	 */
	private Hashtable<String, SkuInfo> m_HTPrices = new Hashtable<String, SkuInfo>();

	boolean m_useDebugLog = false;
	/**
	 * Passed to the helper's own debug logging, while m_useDebugLog controls only this class's
	 * messages.
	 */
	boolean m_useHelperDebugLog = false;

	private void LogI( String message ){ if ( m_useDebugLog ) Log.i(TAG, message); }

	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 10001;

	/**
	 * Reads the public key and both debug flags from the sdks_settings section, with the flags
	 * defaulting to false; the helper itself is built later, in onCreate.
	 */
	public CafeBazaarStore(MobileLibActivity i_Activity ) {
		m_Base64EncodedPublicKey = i_Activity.getSettingsProperty("sdks_settings",
				"cafebazaar_public_key");
		m_Activity = i_Activity;
		m_useHelperDebugLog = i_Activity.getSettingsProperty("sdks_settings",
				"cafebazaar_helper_debug", false);
		m_useDebugLog = m_Activity.getSettingsProperty("sdks_settings",
				"cafebazaar_debug", false);
		LogI("call CafeBazaarStore(..)...");
	}

	/**
	 * Reads the developer payload of a purchase; it is not checked, every
	 * purchase is accepted.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		@SuppressWarnings("unused")
		String payload = p.getDeveloperPayload();

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogI("call onCreate(..)...");
		super.onCreate(savedInstanceState);
		// Cleared here so that purchases and queries stay refused until the new asynchronous setup
		// reports success.
		m_BillingSupported = false;
		m_Helper = new IabHelper( MobileLibActivity.getContext(),
				m_Base64EncodedPublicKey);
		m_Helper.enableDebugLogging(m_useHelperDebugLog);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.

		m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					m_StoreInitialized = true;
					m_BillingSupported = true;
					Log.w(TAG, "onIabSetupFinished(..) succes...");
				} else {
					Log.e(TAG, "onIabSetupFinished(..) error#" + result.getResponse() + " " + result.getMessage() );
					// On failure m_BillingSupported stays false as set in onCreate, so
					// isStoreInitFinished keeps returning false as well.
					m_StoreInitialized = false;
					m_Activity.OnErrorInitializationStore();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogI("call onActivityResult(..)... requestCode: " + requestCode + "," + resultCode + "," + data);
		
		if (m_Helper == null) {
			Log.e( TAG, "call onActivityResult(..)... error: m_Helper == null" );
			return;
		}
		// Results are dropped, and not even handed to the superclass, until setup has succeeded.
		if (!m_StoreInitialized) {
			Log.e( TAG, "call onActivityResult(..)... error: m_StoreInitialized: false" );		
			return;
		}
	    
		// Pass on the activity result to the helper for handling
		if (!m_Helper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper, pass it on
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
	    // The purchase and consume listeners test for this null to stop work that completes after
	    // destruction.
	    if (m_Helper != null) 
	    	m_Helper.dispose();
	    m_Helper = null;
	}

	@Override
	public MobileLibActivity.eStoreTypes getStoreId() {
		return MobileLibActivity.eStoreTypes.CafeBazaarStore;
	}

	@Override
	public boolean isInitialized() {
		return m_StoreInitialized;
	}

	@Override
	public boolean isSubscriptionSupport() {
		return false;
	}

	@Override
	public boolean isBillingSupported() {
		return m_BillingSupported;
	}

	@Override
	public void addInApp(String sku) {
		// Ids added while a query is running are dropped rather than queued, so every id must be
		// added before queryInAppsInfo is called.
		if ( m_lockInApps || m_lockSubscriptions ) {
			if ( m_useDebugLog )
				Log.w(TAG, "call addInApp('" + sku + "')... ignore");
			return;
		}
		if ( m_useDebugLog && !m_IsPricesReady )
			Log.d(TAG, "call addInApp('" + sku + "')... " + m_InApps.size());
		m_InApps.add(sku);
	}

	@Override
	public void addSubscription(String sku) {
		if ( m_lockInApps || m_lockSubscriptions ) {
			if ( m_useDebugLog )
				Log.w(TAG, "call addSubscription('" + sku + "')... ignore");
			return;
		}
		if ( m_useDebugLog && !m_IsPricesReady )
			Log.d(TAG, "call addSubscription('" + sku + "')... "
					+ m_Subscriptions.size());
		m_Subscriptions.add(sku);
	}

	@Override
	public void purchaseSku(String sku, boolean subscription) {
		LogI("call purchaseSku(sku: '" + sku
				+ "', subscription: " + subscription + ")...");
		
		if ( subscription )
			startSubscription(sku);
		else
			startPurchase(sku);
	}

	@Override
	public void startPurchase(String sku) {
		if (!m_BillingSupported) {
			Log.e(TAG, "startPurchase(..): Billing not supported.");
			return;
		}
		LogI("call startPurchase(sku: '" + sku + ")...");
		// The result arrives later through onActivityResult with request code RC_REQUEST, and the
		// helper routes it to m_PurchaseFinishedListener; the developer payload sent is empty.
		m_Helper.launchPurchaseFlow(m_Activity, sku,
				RC_REQUEST, m_PurchaseFinishedListener, "");
		
	}

	@Override
	public void startSubscription(String sku) {
		if (!m_BillingSupported ) {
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
		queryInAppsInfo(false);
	}

	@Override
	public void querySubscriptionsInfo() {
		Log.e(TAG, "querySubscriptionsInfo(): method not implemented...");
		m_Subscriptions.clear();
	}

	/**
	 * forceUpdated only bypasses the lock check, and the public overload always passes false.
	 * Billing must be supported and at least one id must have been added, otherwise nothing is
	 * reported.
	 */
	private void queryInAppsInfo(final boolean forceUpdated) {
		if ( !m_BillingSupported ) {
			Log.e(TAG, "queryInAppsInfo(): Billing not supported.");
			return;
		}
		if (m_lockInApps || m_lockSubscriptions) {
			if (!forceUpdated) {
				if ( m_useDebugLog )
					Log.w(TAG, "queryInAppsInfo(): InApps list is locked.");
				return;
			}
		}
		if ( m_InApps.size() == 0 ) {
			if ( m_useDebugLog ) Log.w(TAG, "queryInAppsInfo(): InApps list is empty.");
			return;
		}
		
		if (!m_IsPricesReady) {
			try {
				LogI( "call queryInAppsInfo()...");
				// Set before the thread starts so that ids added meanwhile are rejected; the
				// thread clears it on both outcomes below.
				m_lockInApps = true;
				
				new Thread(new Runnable() {	
					
					@Override
					public void run() {
						Inventory inventory = new Inventory();
						try {
							// Runs on the new thread. If the query throws, the inventory stays
							// empty, so the loop reports nothing, yet the query is still signalled
							// as finished.
							m_Helper.querySkuDetails("inapp", inventory, m_InApps);
							Log.i(TAG, "m_InApps.size: " + m_InApps.size() );
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// The shared price mutex is held while the details are read and each price
						// callback is made, and it is released before the query-finished callback.
						MobileLib.androidStoreLockInAppPricesMutex();
						List<SkuDetails> details = inventory.getAllProducts();
						
						Log.i(TAG, "details.size: " + details.size() );
						
						for ( int i=0;i<details.size();i++ ) {
							SkuDetails detail = details.get(i);
							String sku = detail.getSku();
							boolean exchanged = false;
											
							String price_currency = detail.getPrice();
							// The price text is split on a space into amount and currency. For
							// example, an amount of 12000 followed by a space and a currency name
							// gives realPrice 12000 and that currency; if parsing the amount
							// fails, price keeps its default of 1.0.
							String[] price_split = StringUtils.splitValue( price_currency, ' ');
							String currency = price_split[1];
							String realPrice = price_split[0];
							float price = 1.0f;
							try {
								realPrice = StringUtils.farsi2Number(realPrice);
								price = Float.parseFloat( realPrice );
							} catch ( Exception e ) { Log.w(TAG, e.toString() ); }
									
							// rial prices are reported in toman (1 toman = 10 rial)
							if ( currency.equals("\u0631\u06cc\u0627\u0644") ) {
								exchanged = true;
								currency = "\u062a\u0648\u0645\u0627\u0646";
								// For example, a parsed amount of 12000 in the matched currency
								// becomes 1200.0 under the replacement label.
								price = price / 10.0f;
							}
							String type = detail.getType();
							
							if ( m_useDebugLog ) Log.d(TAG, "detail["+i+"] : " + (exchanged?"converted ":"realPrice")+"{ sku: '" + sku + "'; currency: '" + currency + "'; type: '"+type+"'; price: '" + price + "'; } : " + m_HTPrices.size() );
							
							// Every detail is cached whatever its type. The callback is then
							// chosen by type, and a detail of any other type is only cached.
							m_HTPrices.put(sku, new SkuInfo(sku, type, currency, price));
							
							if ( type.equals("inapp") )
								MobileLib.androidStoreOnInAppDetailsChanged(sku, currency, price);
							else if ( type.equals("subs") )
								MobileLib.androidStoreOnSubscriptionDetailsChanged(sku, currency, price);
						}  
						MobileLib.androidStoreUnlockInAppPricesMutex();
						// Sent with response 0 whether or not the query threw.
						MobileLib.androidStoreOnQueryFinished( 0 /*BILLING_RESPONSE_RESULT_OK*/, 2 );
						// A count mismatch, such as 5 ids but 4 details, releases the lock but
						// leaves prices not ready, so the next call queries the store again.
						// Matching counts mark prices ready and clear both locks.
						if ( m_InApps.size() != details.size() ) {
							Log.e( TAG, "m_InApps.size() != details.size()");
							m_lockInApps = false;
						} else {
							if ( !m_IsPricesReady ) {
								LogI( "prices is ready..." );
								m_IsPricesReady = true;
								m_lockInApps = false;
								m_lockSubscriptions = false;
							}
						}
					}
				}).start();      
			} catch (Exception e) {
				Log.e(TAG, e.toString() );
				e.printStackTrace();
			} 
		}
		else {
			// On the cached path, each registered id's price is replayed to the same callbacks the
			// query used, and ids the store never returned are logged.
			for ( int i=0;i<m_InApps.size();i++ ) {
				SkuInfo skuinfo = m_HTPrices.get( m_InApps.get(i));
				if (skuinfo==null) 
					Log.w(TAG, "queryInAppsInfo(..): not loaded from store skuinfo: '" +m_InApps.get(i)+"'");
				else 
					if ( skuinfo.type.equals("inapp") )
						MobileLib.androidStoreOnInAppDetailsChanged(skuinfo.id, skuinfo.currency, skuinfo.price);
					else if ( skuinfo.type.equals("subs") )
						MobileLib.androidStoreOnSubscriptionDetailsChanged( skuinfo.id, skuinfo.currency, skuinfo.price);
			}
			LogI( "queryInAppsInfo(): returned prices from cache..." );
		}
	}
		
	@Override
	public boolean isValidateSupport() { return false; }

	@Override
	public boolean isStoreInitFinished() { return m_BillingSupported; }
	
	@Override
	public boolean isStorePricesReady() { return m_IsPricesReady; }
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LogI("call onIabPurchaseFinished(..)... result: "+ result + ", purchase: " + purchase );

			// if we were disposed of in the meantime, quit.
			if (m_Helper == null)
				return;

			if (result.isFailure()) {
				Log.e(TAG,"onIabPurchaseFinished(..)... error#" + result.getResponse() + " " + result.getMessage() );
				return;
			}
			if (!verifyDeveloperPayload(purchase)) { 
				Log.e(TAG, "Error purchasing. Authenticity verification failed."); 
				return; 
			}
			
			LogI("Purchase successful..." +
					  " sku: " + purchase.getSku() +
					  "; type: " + purchase.getItemType() +
					  "; json: " + purchase.getOriginalJson() );
			
			// Only an item type matching inapp goes on to consumption and, through it, to the
			// purchase report; a match on subs returns without any report.
			if ( purchase.getItemType() == "inapp" ) {
				// in-app items are consumable, so consume it
				m_Helper.consumeAsync(purchase, m_ConsumeFinishedListener);
				return;
			}else 
			if ( purchase.getItemType() == "subs" ) {
				return;
			}
			Log.e(TAG, "Error purchasing. unknown purchase type."); 
		}
	};
			
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener m_ConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			LogI( "call onConsumeFinished(..)... Consumption finished. Purchase: "+ purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (m_Helper == null)
				return;

			if (result.isFailure()) {
				Log.e(TAG,"onConsumeFinished(..)... error#" + result.getResponse() + " " + result.getMessage() );
				return;
			}
			if (result.isSuccess()) {
				// successfully consumed, so report the finished purchase
				Log.d( TAG, "Consumption successful. " +
						  " sku: " + purchase.getSku() +
						  "; type: " + purchase.getItemType() +
						  "; json: " + purchase.getOriginalJson() );
				// Reports the purchase with response 0, empty strings as the third and fourth
				// arguments and the order id last. In this class this is the only place a purchase
				// is reported.
				MobileLib.androidStoreOnPurchaseFinished( purchase.getSku(), 0 /*IabHelper.BILLING_RESPONSE_RESULT_OK*/, "", "", purchase.getOrderId() );						
			} else {
				Log.e(TAG, "Error while consuming: " + result);
			}
		}
	};

	@Override
	public void openStorePage() {
		// Starts the activity on the UI thread. The store app is targeted by package with an edit
		// intent; if no activity handles it, a web page for the same package id is opened with a
		// view intent instead.
		m_Activity.runOnUiThread( new Runnable() { @Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_EDIT);
				    intent.setData(Uri.parse("bazaar://details?id=" + m_Activity.getPackageName()));
				    intent.setPackage("com.farsitel.bazaar");
				    m_Activity.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + m_Activity.getPackageName())));
				}
			} });
	}

	@Override
	public void releaseOrder(String orderId) {
		
	}

	@Override
	public void setEmailReceiptEnabled(boolean enabled) {
		
	}

	@Override
	public boolean isEmailReceiptEnabled() {
		return false;
	}

	@Override
	public boolean isEmailReceiptSupported() {
		return false;
	}
	
}
