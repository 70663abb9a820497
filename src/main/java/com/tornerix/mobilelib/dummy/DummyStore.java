/*
 * Stands in for a real app store behind IAndroidStore: catalogue, email-receipt and order calls do
 * nothing, feature queries return false, and readiness queries return true. Purchase and query
 * entry points first check m_BillingSupported, which this class only ever sets to false, so they
 * log an error and return. The constructor asks MobileLib for the country solely to log it. Each
 * lifecycle override logs its name before delegating to MobileLibService, except onActivityResult,
 * which only logs.
 */
package com.tornerix.mobilelib.dummy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.mobilelib.IAndroidStore;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;

public class DummyStore extends MobileLibService implements IAndroidStore {
	private static final String TAG = "DummyStore";

	private MobileLibActivity m_Activity;
	/**
	 * No code in this class assigns true, so isInitialized reports false.
	 */
	private boolean m_StoreInitialized = false;

	/**
	 * Package-private and false by default, so LogI output stays silent unless another class in
	 * this package sets it.
	 */
	boolean m_useDebugLog = false;
    private void LogI(String str)
    {
    	if(m_useDebugLog)
    		Log.i(TAG, str);
    }

	/**
	 * Also reset to false in onCreate, so the billing guards below take their early-return path.
	 */
	private boolean m_BillingSupported = false;
    
	public MobileLibActivity.eStoreTypes getStoreId() {
		return MobileLibActivity.eStoreTypes.DummyStore;
	}
	public boolean isInitialized() {
		return m_StoreInitialized;
	}
	
	public DummyStore(MobileLibActivity activity, Boolean g_cheater)
	{
		m_Activity = activity; 
		
		{
    		// Runs regardless of m_useDebugLog; the result feeds only the debug log line.
    		String country = MobileLib.androidStoreGetCountry();
        	LogI("GetCountryFromJava: " + country);
		}
	}
	
	@Override
	public void addInApp(String sku) {
	}

	@Override
	public void addSubscription(String sku) {
	}

	@Override
	public boolean isEmailReceiptSupported() {
		return false;
	}

	@Override
	public boolean isEmailReceiptEnabled() {
		return false;
	}

	@Override
	public void setEmailReceiptEnabled(boolean enabled) {
	}

	@Override
	public boolean isValidateSupport() {
		return false;
	}

	@Override
	public boolean isSubscriptionSupport() {
		return false;
	}
	
	@Override
	public void openStorePage() {
	}
	
	@Override
	public boolean isStoreInitFinished() {
		// Returns true unconditionally, independently of m_StoreInitialized.
		return true;
	}
	
	@Override
	public boolean isStorePricesReady() {
		return true;
	}

	@Override
	public void releaseOrder(String orderId) {
	}
	
	@Override
	public void purchaseSku(String sku, boolean subscription) {

		// Only logs; no purchase is started and no result is reported.
		LogI("call purchaseSku(sku: '"+sku+"', subscription: "+subscription+")...");
	}
	
	@Override
	public void startPurchase(String sku) {

		// Errors go through Log.e directly, so they appear even when debug logging is off.
		if (!m_BillingSupported) {
			Log.e(TAG, "startPurchase(): Billing not supported.");
			return;
		}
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

		LogI("call restorePurchases()...");
	}
	
	@Override
	public void queryInAppsInfo() {

		if (!m_BillingSupported) {
			Log.e(TAG, "queryInAppsInfo(): Billing not supported.");
			return;
		}
	}
	
	@Override
	public void querySubscriptionsInfo() {

		if (!m_BillingSupported) {
			Log.e(TAG, "querySubscriptionsInfo(): Billing not supported.");
			return;
		}

		Log.e(TAG, "querySubscriptionsInfo(): method not implemented...");
	}

	public boolean isBillingSupported() {
		return m_BillingSupported;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LogI("call onCreate(..)...");

		super.onCreate(savedInstanceState);

		// Assigned after super.onCreate, so each creation starts with billing unsupported.
		m_BillingSupported = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		// Unlike the other lifecycle hooks, this only logs and does not call super.
		LogI("call onActivityResult()... requestCode: "+requestCode+"; reultCode: "+resultCode);
	}
	
	@Override
	public void onStart()
	{
		LogI("call onStart()...");
		
		super.onStart();
	}

	@Override
	public void onStop()
	{
		LogI("call onStop()...");
		
		super.onStop();
	}

	@Override
	public void onRestart()
	{
		LogI("call onRestart()...");
		
		super.onRestart();

	}

	@Override
	public void onResume()
	{
		LogI("call onResume()...");
	
		super.onResume();

	}
	
	@Override
	public void onPause()
	{
		LogI("call onPause()...");
		
		super.onPause();

	}

	@Override
	public void onDestroy()
	{
		// Logs before delegating, matching the other lifecycle overrides.
		LogI("call onDestroy()...");
		
		super.onDestroy();
	}
}
