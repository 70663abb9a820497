/*
 * Wraps FirebaseAnalytics to log purchase events, custom events with JSON properties, and user
 * properties. onCreate gets the analytics instance and sets the initialized flag. Each static
 * method checks that flag through the last constructed instance and drops its call until then.
 * Custom events get heap and device memory figures added before logging, and purchases are named
 * after the store the activity reports.
 */
package com.tornerix.mobilelib.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseService extends MobileLibService
{
	private static final String 	TAG = FirebaseService.class.getSimpleName();
	public static boolean			m_UseDebugLog = false;

	private MobileLibActivity		m_Activity;
	private Context 				m_Context;
	private boolean 				m_Initialized = false;
	/**
	 * Obtained in onCreate; the static methods use it only after the initialized check passes.
	 */
	private FirebaseAnalytics 		m_FirebaseAnalytics;

	private static FirebaseService m_self;

	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	public static void LogI(String msg)
	{
		if(m_UseDebugLog)
			Log.i(TAG, msg);
	}

	public FirebaseService(MobileLibActivity activity)
	{
		super();
		LogI("call FirebaseService(..)...");
		m_Activity = activity;
		m_Context = m_Activity.getApplicationContext();
		m_self = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LogI("call onCreate(..)...");

		super.onCreate(savedInstanceState);

		// Получаем Firebase Analytics.
		m_FirebaseAnalytics = FirebaseAnalytics.getInstance(m_Context);
		m_Initialized = true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public static void IAPEvent(final boolean finished, final String item, final String currency, final float price)
	{
		if(m_self == null || !m_self.m_Initialized) {
			if(!m_UseDebugLog) return;
			Log.w(TAG, "call IAPEvent(finished: "+finished+", item: '" + item + "', currency: '" + currency + "', price: " + price + ")... ignored");
			return;
		}

		LogI("call IAPEvent(finished: "+finished+", item: '" + item + "', currency: '" + currency + "', price: " + price + ")...");

		if(!finished)
			return;

        // The store sets both the event name and the brand parameter. For example, MyketStore
        // gives the event 'purchase_Myket' with brand 'MyketStore', while a store that has no case
        // keeps the plain purchase name and uses its enum name as the brand.
        MobileLibActivity.eStoreTypes storeType = m_self.m_Activity.GetCurrentStoreType();
		String brand = storeType.name();
		String eventName = FirebaseAnalytics.Event.PURCHASE;

		switch(storeType)
		{
			case GooglePlayStore:	brand = "Google"; break;
			case MyketStore:		eventName += "_Myket"; break;
			case CafeBazaarStore:	eventName += "_CafeBazaar"; break;
			case EvtaTiaStore:		eventName += "_EvtaTia"; break;
			case XsollaStore:		eventName += "_Xsolla"; break;

			default:
				break;
		}

		// Google Play and dummy store purchases are not logged here
		if(storeType != MobileLibActivity.eStoreTypes.GooglePlayStore && storeType != MobileLibActivity.eStoreTypes.DummyStore) {
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_ID, item);
			params.putString(FirebaseAnalytics.Param.ITEM_BRAND, brand);
			// The price is widened from the float argument to a double; the currency argument is
			// not sent.
			params.putDouble(FirebaseAnalytics.Param.PRICE, price);

			m_self.m_FirebaseAnalytics.logEvent(eventName, params);
		}
	}

	public static void logEvent(final String event, String jsonproperties)
	{
		if(m_self == null || !m_self.m_Initialized) {
			if(!m_UseDebugLog) return;

			Log.w(TAG, "call logEvent(eventName: '" + event + "', props: '" +jsonproperties+ "')... ignored");
			return;
		}

		LogI("call logEvent(eventName: '" + event + "', props: '" +jsonproperties+ "')...");

		JSONObject jsonObject;
		Bundle bundle = new Bundle();
		// Every property value is stored in its toString() form, so numbers and nested objects
		// arrive as strings, e.g. {"level":3} gives level = "3".
		try {
			jsonObject = new JSONObject(jsonproperties);
			Iterator<String> iterator = jsonObject.keys();
			while( iterator.hasNext()) {
				String key = iterator.next();
				String val = jsonObject.get(key).toString();
				bundle.putString(key, val);
			}

			Runtime info = Runtime.getRuntime();
			long freeSize = info.freeMemory();
			long totalSize = info.totalMemory();
			// Used heap is what the VM has allocated minus its free part. Both used and max are
			// cut to whole MiB before subtracting, e.g. total 200 MiB, free 50 MiB and max 512 MiB
			// give an available figure of 362.
			long usedSize = totalSize - freeSize;
			long maxSize = info.maxMemory();
			usedSize = usedSize / 1048576L;
			maxSize = maxSize / 1048576L;

			bundle.putString("available_heap_size_mb", Long.toString(maxSize - usedSize));
			bundle.putString("max_heap_size_mb", Long.toString(maxSize));

			// Device-wide free memory from the activity's memory info, in whole MiB.
			long availablememory = (m_self.m_Activity.getAvailableMemory().availMem / 1048576L);

			bundle.putString("device_available_om_mb", Long.toString(availablememory));

		} catch (JSONException e) {
		}

		// Reached even when parsing failed; in that case the bundle is empty and the event goes
		// out with no properties or memory figures.
		m_self.m_FirebaseAnalytics.logEvent(event, bundle);
	}

	public static void setFirebaseUserProps(String jsonproperties)
	{
		if(m_self == null || !m_self.m_Initialized) {
			if(!m_UseDebugLog) return;

			Log.w(TAG, "call setFirebaseUserProps(props: '" +jsonproperties+ "')... ignored");
			return;
		}

		LogI("call setFirebaseUserProps(props: '" +jsonproperties+ "')...");

		JSONObject jsonObject;
		try {
			// Each key becomes a user property holding the value's string form; if parsing fails,
			// no property is set.
			jsonObject = new JSONObject(jsonproperties);
			Iterator<String> iterator = jsonObject.keys();
			while( iterator.hasNext()) {
				String key = iterator.next();
				String val = jsonObject.get(key).toString();
				m_self.m_FirebaseAnalytics.setUserProperty(key, val);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Returns false until onCreate has fetched the analytics instance.
	 */
	public static boolean isInitialized() { return m_self == null ? false : m_self.m_Initialized; }
}
