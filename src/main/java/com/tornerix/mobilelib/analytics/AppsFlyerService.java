/*
 * Starts the AppsFlyer SDK with a developer key read from the activity's settings, then forwards
 * attribution results and app events to it. The constructor stores the instance in a static field.
 * onCreate registers a conversion listener, starts the SDK and then sets the initialized flag.
 * Every static event method checks that flag and drops its call until it is set. Attribution
 * callbacks push status, media source and campaign into MobileLib.setConversionInfo, and the other
 * lifecycle overrides only defer to the base class.
 */
package com.tornerix.mobilelib.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerService extends MobileLibService
{
	private static final String 	TAG = AppsFlyerService.class.getSimpleName();
	/**
	 * Gates the info and debug helpers and the 'ignored' warnings; it defaults to off, so a
	 * dropped event leaves no trace in the log.
	 */
	public static boolean			m_UseDebugLog = false;

	private MobileLibActivity		m_Activity;
	private Context 				m_Context;
	/**
	 * Set only at the end of onCreate, after init and start have been called.
	 */
	private boolean m_Initialized = false;

	/**
	 * Holds the last constructed instance; the static event methods reach the context and flag
	 * through it, so they do nothing until a service has been built and created.
	 */
	private static AppsFlyerService m_self;

	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	private static void LogI(String text)
	{
		if(m_UseDebugLog)
			Log.i(TAG, text);
	}

	private static void LogD(String text)
	{
		if(m_UseDebugLog)
			Log.d(TAG, text);
	}

	public AppsFlyerService(MobileLibActivity activity)
	{
		super();
		LogI("call AppsFlyerService(..)...");
		m_Activity = activity;
		m_Context = m_Activity.getApplicationContext();
		m_self = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LogI("call onCreate(..)...");

		super.onCreate(savedInstanceState);

		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> data) {
				// A key missing from data leaves its value as an empty string, so
				// setConversionInfo never receives null from this path.
				String _status = ""; String _source = ""; String _campaign = "";
				for (String attrName : data.keySet()) {
					Object value = data.get(attrName);
					String vstring  = value != null ? value.toString() : "";
					LogD("attribute: " + attrName + " = " + vstring);
				}

				Object v;
				v = data.get("af_status");
				if(v != null) _status =  v.toString();
				v = data.get("media_source");
				if(v != null) _source =  v.toString();
				v = data.get("campaign");
				if(v != null) _campaign =  v.toString();
				MobileLib.setConversionInfo(_status, _source, _campaign);
			}
			@Override
			public void onConversionDataFail(String errorMessage) {
			}
			@Override
			public void onAppOpenAttribution(Map<String, String> map) {
				for (String attrName : map.keySet()) {
                    LogD("attribute: " + attrName + " = " + map.get(attrName));
                }

				// Unlike the conversion path, missing keys are passed on as null here, because
				// map.get returns null for an absent key.
				MobileLib.setConversionInfo(map.get("af_status"), map.get("media_source"), map.get("campaign"));
			}
			@Override
			public void onAttributionFailure(String errorMessage) {
			}
		};

		String AF_DEV_KEY = m_Activity.getSettingsProperty("sdks_settings", "af_dev_key");

		AppsFlyerLib.getInstance().setHost("", "appsflyersdk.com");
		AppsFlyerLib.getInstance().enableTCFDataCollection(true);
		AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, m_Context);
		AppsFlyerLib.getInstance().start(m_Context);
		AppsFlyerLib.getInstance().setDebugLog(false);

		// Any event method called before this point returns without logging anything to AppsFlyer.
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

		// The map is built on every call, but only a finished purchase is logged as af_purchase;
		// the price goes in unchanged as af_revenue, e.g. 4.99 with currency 'USD'.
		Map<String, Object> eventValues = new HashMap<>();
		eventValues.put("af_revenue", price);
		eventValues.put("af_content_id", item);
		eventValues.put("af_currency",  currency);

		if(finished)
			AppsFlyerLib.getInstance().logEvent(m_self.m_Context, "af_purchase", eventValues);
	}

	public static void appsflyerMetricsEvent(final String eventName)
	{
		if(m_self == null || !m_self.m_Initialized) {
			if(!m_UseDebugLog) return;
			Log.w(TAG, "call appsflyerMetricsEvent(eventName: '" + eventName + "')... ignored");
			return;
		}

		LogI("call appsflyerMetricsEvent(eventName: '" + eventName + "')...");

		// No event values are attached, so only the name is logged.
		AppsFlyerLib.getInstance().logEvent(m_self.m_Context, eventName, null);
	}

	/**
	 * Returns false both before any instance exists and while onCreate has not finished.
	 */
	public static boolean isInitialized() { return m_self == null ? false : m_self.m_Initialized; }

	public static void adRevenueEventslogAdRevenue(final String monetizationNetwork, final MediationNetwork mediationNetwork,
														  final Currency currencyIso4217Code, final Double revenue,
														  final Map<String, Object> additionalParameters)
	{
		if(m_self == null || !m_self.m_Initialized) {
			if(!m_UseDebugLog) return;

			Log.w(TAG, "call adRevenueEventslogAdRevenue(monetizationNetwork: '" + monetizationNetwork + "')... ignored");
			return;
		}

		LogI("call adRevenueEventslogAdRevenue(monetizationNetwork: '" + monetizationNetwork + "')...");

		// The currency is turned into its ISO 4217 code string, e.g. Currency.getInstance("EUR")
		// gives "EUR", and additionalParameters go to the SDK as given.
		AppsFlyerLib.getInstance().logAdRevenue(new AFAdRevenueData(monetizationNetwork,
										mediationNetwork, currencyIso4217Code.getCurrencyCode(), revenue), additionalParameters);
	}
}
