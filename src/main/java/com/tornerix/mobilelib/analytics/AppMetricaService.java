/*
 * Sends analytics events, revenue and user-profile data to AppMetrica through static entry points
 * that act on the most recently constructed instance. Setup has two stages. First, onCreate reads
 * the API key from the activity's sdks_settings and sets m_Created. Then the first event, purchase
 * or profile call after that runs init, which activates the SDK and applies a user profile ID only
 * on that call. Calls made before onCreate are logged and dropped, and m_EmulateSendEvents stops
 * events and profiles, but not revenue, from being sent.
 */
package com.tornerix.mobilelib.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.ReporterConfig;
import io.appmetrica.analytics.Revenue;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.Currency;
import java.util.Iterator;

import org.json.JSONObject;

public class AppMetricaService extends MobileLibService {

	static public boolean m_UseDebugLog;
	public static boolean m_EmulateSendEvents;
	
	static private final String TAG = "AppMetricaService";

	private Context m_Context;
	private MobileLibActivity m_Activity;
	
	private static AppMetricaService m_self;
	
	/**
	 * Set by onCreate once the API key is read; every static entry point requires it.
	 */
	private boolean m_Created = false;
	/**
	 * Set by init after AppMetrica.activate; it stays false until the first reporting call.
	 */
	private boolean m_Initialized = false;
	
	/**
	 * Chooses between the default AppMetrica calls and a separate reporter keyed by m_ApiKey for
	 * sessions and events.
	 */
	private boolean m_UseReporter = false;
	private String m_ApiKey;
	
	public AppMetricaService(MobileLibActivity activity) {

		LogI( "call " + TAG + "(..)...");
		this.m_Activity = activity;
		this.m_Context = activity.getApplicationContext();
		m_self = this;
	}

	private static void LogI(String msg) {

		if (m_UseDebugLog)
			Log.i(TAG, msg);
	}

	private static void LogD(String msg) {

		if (m_UseDebugLog)
			Log.d(TAG, msg);
	}

	public void onCreate(Bundle savedInstanceState)	{

		LogI( "call onCreate(..)...");
		super.onCreate(savedInstanceState);

		// The key must be in place before init, which builds both configs from it.
		m_ApiKey = m_Activity.getSettingsProperty("sdks_settings", "app_metrica_api_key");
		m_Created = true;
	}
	
	private void init(String userID) {
				
		LogI( "call init(userProfileID: '" + userID + "')...");
		
		// Only the first call activates the SDK, so a later userID is not applied here;
		// sendUserProfile sets the ID on each profile call instead.
		if (!m_Initialized) {
			
			SharedPreferences sharedPreferences = MobileLibActivity.getContext().getSharedPreferences("appmetrica_prefs", Context.MODE_PRIVATE);
			// Reads false until some earlier init has stored true, so false means a first launch.
			// The value read before this write is what drives handleFirstActivationAsUpdate below.
			boolean launchedBefore = sharedPreferences.getBoolean("isFirstLaunch", false);
			if (!launchedBefore) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isFirstLaunch", true);
				editor.apply();
			}

			// Creating an extended library configuration.
			AppMetricaConfig config = null;

			AppMetricaConfig.Builder builder = AppMetricaConfig.newConfigBuilder(m_ApiKey);

			// A false flag (nothing stored yet, a new install) reports the first activation as a
			// new install. A true flag reports it as an update.
			if (launchedBefore)
				builder.handleFirstActivationAsUpdate(true);
			else
				builder.handleFirstActivationAsUpdate(false);

			// Enabling logs
			builder.withLogs();
			
			// Disabling automatic revenue tracking
			builder.withRevenueAutoTrackingEnabled(false);
			
			// Enabling/disabling native crash reporting
			builder.withCrashReporting(false);
			
			// Enabling/disabling data sending
			builder.withDataSendingEnabled(true);
			
			// Specify the user profile ID here
			if (userID != null && userID.length() > 0)
				builder.withUserProfileID(userID);
			
			config = builder.build();

			// Initializing the AppMetrica SDK.
			AppMetrica.activate(m_Context, config);
			
			// Given the Application, so activity sessions are tracked across the app's activities
			// and not only m_Activity.
			AppMetrica.enableActivityAutoTracking(m_Activity.getApplication());
			
	        if (m_UseReporter) {
				// Creating the extended reporter for a session
				ReporterConfig reporter_cfg = ReporterConfig.newConfigBuilder(m_ApiKey).withLogs().build();
				
				// Initializing the reporter
				AppMetrica.activateReporter(m_Context, reporter_cfg);
			}

			m_Initialized = true;
			
			LogI( "call init(userProfileID: '" + userID + "')... complete");
		}
	}

	public void onStart() {
		
		super.onStart();
	}

	public void onStop() {
		
		super.onStop();
	}

	public void onRestart() {
		
		super.onRestart();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void onResume() {

        // The reporter's session follows the activity, resumed here and paused in onPause.
        if (m_UseReporter)
        	AppMetrica.getReporter(m_Context, m_ApiKey).resumeSession();

		super.onResume();
	}

	public void onPause() { 
		
        if (m_UseReporter)
        	AppMetrica.getReporter(m_Context, m_ApiKey).pauseSession();

		super.onPause(); 
	}

	public void onDestroy() {
		super.onDestroy(); 
	}
	
    /**
     * Activates the SDK with only the API key and default settings, apart from init; it neither
     * reads nor sets m_Created or m_Initialized.
     */
    public static void OnCreateConfig(Context context, String apiKey) {

        final AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(apiKey).build();

        // Initializing the AppMetrica SDK.
        AppMetrica.activate(context, config);
    }

	public static void IAPEvent(boolean finished, String item,String currency, float price) {

		if (m_self == null || !m_self.m_Created)
		{
			if (m_UseDebugLog)
				Log.w(TAG, "call IAPEvent(finished: " + finished + ", item: '" + item + "', currency: '" + currency + "', price: " + price + ")... ignored");
			return;
		}

		LogI("call IAPEvent(finished: " + finished + ", item: '" + item + "', currency: '" + currency + "', price: " + price + ")...");

		// A purchase can be the first reporting call, and then the SDK is activated without a user
		// profile ID.
		if (!m_self.m_Initialized) m_self.init(null);

		// Only a finished purchase is reported; with false the call is logged and nothing is sent.
		if (finished) {

			// Micros, rounded to the nearest. For example, 4.99 (4.98999977 as a float) becomes 4990000.
			long priceMicro = Math.round(price * 1000000.0);
			// The store type's enum name becomes a one-field JSON payload, so a type named X gives
			// {"source":"X"}.
			String payload = "{\"source\":\"" + m_self.m_Activity.GetCurrentStoreType().name() + "\"}";

			// To track in-app purchases
			Revenue revenue = Revenue.newBuilder(priceMicro, Currency.getInstance(currency))
					.withProductID(item).withQuantity(1).withPayload(payload)
					.build();

			// Sent even when m_EmulateSendEvents is set, unlike events and profiles.
			AppMetrica.reportRevenue(revenue);

			LogI("reportRevenue(..): item: '" + item + "', currency: '" + currency + "', priceMicro: " + priceMicro + ", payload: '" + payload + "'");
		}
	}

	public static void appMetricaEventNew(final String type, final String params, final String profile, final String uid) {

		if (m_self == null || !m_self.m_Created)
		{
			// Unlike the other entry points, this warning is logged whether or not m_UseDebugLog
			// is set.
			Log.w(TAG, "call appMetricaEventNew('" + type + "', '" + params + "', '" + profile + "', '" + uid + "')... ignored");
			return;
		}
		
		LogI("call appMetricaEventNew('" + type + "', '" + params + "', '" + profile + "', '" + uid + "')...");


		// The uid given here becomes the SDK's user profile ID only if this is the first reporting
		// call.
		if (!m_self.m_Initialized) m_self.init(uid);

		// CRM
		sendUserProfile(profile, uid);

		// Profile errors are caught inside sendUserProfile, so this event is still reported after
		// a bad profile.
		appMetricaEvent(type, params);
	}
	
	public static void appMetricaEvent(final String type, final String params) {

		if (m_self == null || !m_self.m_Created)
		{
			if (m_UseDebugLog)
				Log.w(TAG, "call appMetricaEvent(type: '" + type + "', params: '" + params + "')... ignored");
			return;
		}
		
		LogI("call appMetricaEvent(type: '" + type + "', params: '" + params + "')...");

		if (!m_self.m_Initialized) m_self.init(null);
		
		// Emulation still runs init and logging, so only the send itself is skipped.
		if (!m_EmulateSendEvents)
			reportEvent(type, params);

		LogI("call appMetricaEvent(type: '" + type + "', params: '" + params + "')... complete");
	}

	public static boolean isInitialized() {
		
		if (m_self == null) return false;
		// Reports m_Created, so this is true after onCreate even while the SDK is not yet
		// activated.
		return m_self.m_Created;
	}
	
    private static void reportEvent(String type, String params) {

    	if (m_self == null) return;
    	
        if (!m_self.m_UseReporter)
		{
			// params must not be null, since equals is called on it; an empty string sends the
			// event with no parameters.
			if(params.equals(""))
				AppMetrica.reportEvent(type);
			else
				AppMetrica.reportEvent(type, params);
		}
		else
		{
			if(params.equals(""))
				AppMetrica.getReporter(m_self.m_Context, m_self.m_ApiKey).reportEvent(type);
			else
				AppMetrica.getReporter(m_self.m_Context, m_self.m_ApiKey).reportEvent(type, params);
		}
    }

	private static void sendUserProfile(String profile, String uid) {

		if (m_self == null || !m_self.m_Created)
		{
			if (m_UseDebugLog)
				Log.w(TAG, "call sendUserProfile(type: '" + profile + "', params: '" + uid + "')... ignored");
			return;
		}
		
		LogI("call sendUserProfile(..)... userId: '" + uid + "'");
		
		try {
			UserProfile.Builder userProfileBuilder = UserProfile.newBuilder();

			// Text that is not a JSON object throws JSONException, caught below, and then nothing
			// is sent.
			JSONObject jsonCustomData = new JSONObject(profile);
			Iterator<String> keys = jsonCustomData.keys();

			if(keys != null){
				while(keys.hasNext()) {
					String key = keys.next();
					Object objdata = jsonCustomData.get(key);
					String typeName = objdata.getClass().getSimpleName();

					// These four keys are cast to String; a value of any other type throws
					// ClassCastException, caught below, so the whole profile is dropped.
					if (key.equals("player_name")) {
						LogD("  player_name: '" + (String)objdata + "'");
						userProfileBuilder.apply(Attribute.name().withValue((String)objdata));
					}
					else
					if (key.equals("notifications")) {
						LogD("  notifications: '" + (String)objdata + "'");
						// Only the exact string "ON" counts as enabled; anything else, such as
						// "on", gives false.
						userProfileBuilder.apply(Attribute.notificationsEnabled().withValue(((String)objdata).equals("ON")));
					}
					else
					if (key.equals("tutorial_skipped")) {
						LogD("  tutorial_skipped: '" + (String)objdata + "'");
						// Only "T" gives true, for this key and for release_build alike.
						userProfileBuilder.apply(Attribute.customBoolean(key).withValue(((String)objdata).equals("T")));
					}
					else
					if (key.equals("release_build")) {
						LogD("  release_build: '" + (String)objdata + "'");
						userProfileBuilder.apply(Attribute.customBoolean(key).withValue(((String)objdata).equals("T")));
					}
					else
					if(typeName.equalsIgnoreCase("Integer")) {
						int value = (Integer)objdata;
						LogD("  Read Json:: key:'" + key + "' value: (int)" + value);
						userProfileBuilder.apply(Attribute.customNumber(key).withValue(value));
					}
					else	
					if(typeName.equalsIgnoreCase("Long")) {
						long value = (Long)objdata;
						LogD("  Read Json:: key:'" + key + "' value: (long)" + value);
						userProfileBuilder.apply(Attribute.customNumber(key).withValue(value));
					}
					else
					if(typeName.equalsIgnoreCase("Float")) {
						float value = (Float)objdata;
						LogD("  Read Json:: key:'" + key + "' value: (float)" + value);
						userProfileBuilder.apply(Attribute.customNumber(key).withValue(value));
					}
					else		
					if(typeName.equalsIgnoreCase("Double")) {
						double value = (double)objdata;
						LogD("  Read Json:: key:'" + key + "' value: (double)" + value);
						userProfileBuilder.apply(Attribute.customNumber(key).withValue(value));
					}
					else
					if(typeName.equalsIgnoreCase("Boolean")) {
						Boolean value = (Boolean)objdata;
						LogD("  Read Json:: key:'" + key + "' value: (bool)" + value);
						userProfileBuilder.apply(Attribute.customBoolean(key).withValue(value));
					}
					else
					if(typeName.equalsIgnoreCase("String")) {
						String value = (String)objdata;
						LogD("  Read Json:: key:'" + key + "' value: (string)'" + value + "'");
						userProfileBuilder.apply(Attribute.customString(key).withValue(value));
					}
				}
			}

			// getString throws JSONException when player_name is missing, so a profile without it
			// is caught below and not sent; when it is present, the name is set a second time.
			userProfileBuilder.apply(Attribute.name().withValue(jsonCustomData.getString("player_name")));

			UserProfile userProfile = userProfileBuilder.build();
			
			// Emulation still builds the profile, so parsing errors are logged either way.
			if (!m_EmulateSendEvents) {
				// Set UserProfileID for the current session, which must not be empty.
				AppMetrica.setUserProfileID(uid);
				
				// Send a message to the AppMetrica server containing the user profile
				AppMetrica.reportUserProfile(userProfile);
			}
			
			LogI("call sendUserProfile(..)... complete");
			
		} catch (Exception e) {
			Log.e(TAG, "call sendUserProfile(..)... exception");
			Log.e(TAG, e.toString());
		}
	}
}
