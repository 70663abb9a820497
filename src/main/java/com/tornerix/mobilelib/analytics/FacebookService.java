/*
 * Initializes the Facebook SDK with automatic app-event logging, then forwards named events and
 * purchases to AppEventsLogger. onCreate starts the SDK on the calling thread and looks up the
 * advertiser id on a background thread; only that thread sets the initialized flag. Until the
 * lookup finishes, every static event method drops its call, optionally logging a warning.
 */
package com.tornerix.mobilelib.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.AttributionIdentifiers;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;

public class FacebookService extends MobileLibService
{
	private static final String 	TAG = FacebookService.class.getSimpleName();
	public static boolean			m_UseDebugLog = false;

	private MobileLibActivity		m_Activity;
	private Context 				m_Context;
	/**
	 * Volatile because the background thread in onCreate writes it while the static event methods
	 * read it from other threads.
	 */
	private volatile boolean 		m_Initialized = false;
	/**
	 * Stays null when the lookup returns no identifiers or no advertiser id.
	 */
	private static String			mAdvertiserId;

	private static FacebookService m_self;

	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	public static void LogI(String text)
	{
		if(m_UseDebugLog)
			Log.i(TAG, text);
	}

	public FacebookService(MobileLibActivity activity)
	{
		super();
		LogI("call FacebookService(..)...");
		m_Activity = activity;
		m_Context = m_Activity.getApplicationContext();
		m_self = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LogI("call onCreate(..)...");

		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(m_Context);
		AppEventsLogger.activateApp(m_Activity.getApplication());
		FacebookSdk.setAutoLogAppEventsEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

		// the advertiser id lookup blocks, so it runs off the main thread
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				AttributionIdentifiers attributionIdentifiers = AttributionIdentifiers.getAttributionIdentifiers(m_Context);

				if(attributionIdentifiers != null && attributionIdentifiers.getAndroidAdvertiserId() != null) {
					mAdvertiserId = attributionIdentifiers.getAndroidAdvertiserId();
					// This line and the failure message use Log.i directly, so they print even
					// when m_UseDebugLog is off.
					Log.i(TAG, "advertiser id: " + mAdvertiserId);
				} else
					Log.i(TAG, "couldn't get the advertiser id");

				// Set whether or not an id was found, so a failed lookup does not stop events from
				// being logged.
				m_Initialized = true;
			}
		});

		thread.start();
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

	static public void facebookMetricsEvent(final String eventName)
	{
		if(m_self == null || !m_self.m_Initialized) {
			if(!m_UseDebugLog) return;
			Log.w(TAG, "call logEvent(eventName: '" + eventName + "')... ignored");
			return;
		}

		LogI("call logEvent(eventName: '" + eventName + "')...");

		// A new logger is created for each call, and the event carries only its name.
		AppEventsLogger.newLogger(m_self.m_Context).logEvent(eventName);
	}

	static public void IAPEvent(final boolean finished, final String item, final String currency, final float price)
	{
		if(m_self == null || !m_self.m_Initialized) {
			if(!m_UseDebugLog) return;
			Log.w(TAG, "call IAPEvent(finished: "+finished+", item: '" + item + "', currency: '" + currency + "', price: " + price + ")... ignored");
			return;
		}

		LogI("call IAPEvent(finished: "+finished+", item: '" + item + "', currency: '" + currency + "', price: " + price + ")...");

		if(finished) {
			// Only a finished purchase is sent, as fb_mobile_purchase with the price as its value
			// and the currency and item id as parameters; flush asks the SDK to send queued events
			// now instead of waiting for its own batching.
			AppEventsLogger logger = AppEventsLogger.newLogger(m_self.m_Context);
			Bundle parameters = new Bundle();
			parameters.putString("fb_currency", currency);
			parameters.putString("fb_content_type",  "product");
			parameters.putString("fb_content_id",  item);
			logger.logEvent("fb_mobile_purchase", price, parameters);
			logger.flush();
		}
	}

	/**
	 * Stays false until the background lookup in onCreate has completed.
	 */
	public static boolean isInitialized() { return m_self == null ? false : m_self.m_Initialized; }
}
