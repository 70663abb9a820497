/*
 * Forwards finished in-app purchases to the Tenjin analytics SDK. Each constructed instance stores
 * itself in a static field, so the static IAPEvent and isInitialized calls act on the most
 * recently constructed service. onCreate must run before events are reported: it reads the SDK key
 * from the activity settings and connects the SDK once. With no instance, or before onCreate,
 * IAPEvent drops the event and logs a warning only when debug logging is on.
 */
package com.tornerix.mobilelib.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;
import com.tenjin.android.TenjinSDK;

public class TenjinService extends MobileLibService {
	
	private MobileLibActivity m_Activity;
	private Context m_Context;
	private String m_SdkKey;
	private static final String TAG = "TenjinService";

	public static boolean m_EmulateSendEvents = false;
	public static boolean m_UseDebugLog = false;

	/**
	 * Set by the constructor, and replaced by any later construction; the static entry points read
	 * instance state only through it.
	 */
	private static TenjinService m_self;

	private boolean m_Created = false;
	private boolean m_Initialized = false;
	private TenjinSDK m_Tenjin;
	private static void LogI( String message ) { if ( m_UseDebugLog ) Log.i(TAG, message);}
	
@SuppressWarnings("unused")
private static void LogD( String message ) { if ( m_UseDebugLog ) Log.d(TAG, message);}
	
	public TenjinService(MobileLibActivity i_Activity ) {
		LogI("call TenjinService(..)...");
		m_Activity = i_Activity;
		m_Context = i_Activity.getApplicationContext();
		m_self = this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogI("call onCreate(..)...");
		super.onCreate(savedInstanceState);
		m_SdkKey = m_Activity.getSettingsProperty("sdks_settings", "tenjin_sdk_key");
		
		// m_Initialized stops a second onCreate on the same instance from fetching and connecting
		// the SDK again, while m_Created is still set on each call.
		if ( !m_Initialized ) {
			m_Tenjin = TenjinSDK.getInstance(m_Context, m_SdkKey);
			m_Tenjin.setAppStore(TenjinSDK.AppStoreType.other);
			m_Tenjin.connect();
			m_Initialized = true;
		} 
		m_Created = true;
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public static void IAPEvent(boolean finished, String item,String currency,float price) {
		if ( m_self != null && m_self.m_Created ) {
			LogI("call IAPEvent(finished: "+finished+", item: '"+item+"', currency: '"+currency+"', price: "+price+")...");
			if (!m_self.m_Initialized) {
				Log.e(TAG, "call IAPEvent(finished: "+finished+", item: '"+item+"', currency: '"+currency+"', price: "+price+")... ignored");
				return;
			}
			// Only completed purchases are reported; an unfinished one passes the checks and is
			// then silently dropped. Quantity is fixed at 1 and the price is passed as given.
			if ( finished ) {
				m_self.m_Tenjin.transaction(item, currency, 1, price );
				LogI( "reportRevenue(..): item: '"+item+"', currency: '"+currency+"', price: "+price+"'" );
			}
		}else {
			if ( m_UseDebugLog ) Log.w(TAG, "call IAPEvent(finished: "+finished+", item: '"+item+"', currency: '"+currency+"', price: "+price+")... ignored");
		}	
	}

	/**
	 * Returns m_Created, which onCreate sets after the SDK setup, rather than m_Initialized.
	 */
	public static boolean isInitialized() {
		if ( m_self == null ) return false;
		return m_self.m_Created;
	}
	
}
