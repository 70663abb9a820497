/*
 * Initializes the MRGS SDK on the UI thread with an app id and secret from the activity's
 * settings, and registers itself as the server-data delegate. User ids and Google purchases are
 * forwarded to the SDK. A user id passed to MRGSAuthorizeUser before initialization is stored in
 * static fields and replayed once the SDK is up, with the class lock ordering that hand-off.
 * Purchase events are dropped until the initialized flag is set.
 */
package com.tornerix.mobilelib.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGSPurchaseEvent;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.ArrayList;

public class MRGSService extends MobileLibService implements MRGSServerData.MRGSServerDataDelegate
{
	private static final String 	TAG = MRGSService.class.getSimpleName();
	/**
	 * Defaults to on, unlike the other analytics services, so calls and dropped events are logged.
	 */
	public static boolean			m_UseDebugLog = true;

	private MobileLibActivity		m_Activity;
	private Context 				m_Context;
	private boolean 				m_Initialized = false;

	private static MRGSService m_self;
	/**
	 * Deferred-user state, written by MRGSAuthorizeUser under the class lock; only the most recent
	 * uid and flag are kept.
	 */
	private static boolean m_SetUserAfterInit = false;
	private static String m_UID;
	private static boolean m_isNewUser;

	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	private static void LogI(String text)
	{
		if(m_UseDebugLog)
			Log.i(TAG, text);
	}

	public MRGSService(MobileLibActivity activity)
	{
		super();
		LogI("call MRGSService(..)...");
		m_Activity = activity;
		// m_self is set in onCreate rather than here, so authorization calls made before onCreate
		// are deferred.
		m_Context = m_Activity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LogI("call onCreate(..)... m_SetUserAfterInit: " + m_SetUserAfterInit + " uid: '" + m_UID + "' newUser: " + m_isNewUser);

		super.onCreate(savedInstanceState);

		// the MRGS SDK is initialized on the UI thread
		m_self = this;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String appId 		= m_Activity.getSettingsProperty("sdks_settings", "mrgs_app_id");
				String appSecret 	= m_Activity.getSettingsProperty("sdks_settings", "mrgs_secret");

				final MRGServiceParams params = MRGServiceParams.init(appId, appSecret, MRGSPlatform.ANDROID);
				params.setDebuggable(true);
				// Automatic payment tracking is off, so purchases reach MRGS only through
				// purchaseEvent.
				params.setAutomaticPaymentTracking(false);

				// The module list is empty, so no module parameters are passed to the service.
				ArrayList<MRGSModuleParams> modules = new ArrayList<>();
				MRGService.service(m_Context, params, modules, m_self);
				// Set before replaying the deferred user, so MRGSAuthorizeUser takes the direct
				// path instead of deferring again. Both hold the class lock, so a user deferred
				// meanwhile is not missed.
				synchronized (MRGSService.class) {
					m_Initialized = true;

					if(m_SetUserAfterInit)
						MRGSAuthorizeUser(m_UID, m_isNewUser);
				}

				LogI("call onCreate(..)...complete");
			}
		});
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

	public static synchronized void MRGSAuthorizeUser(String uid, boolean newUser)
	{
		if(m_self == null || !m_self.m_Initialized) {
			// remembered and applied once the SDK is initialized
			m_UID = uid;
			m_isNewUser = newUser;
			m_SetUserAfterInit = true;
			LogI("call static MRGSAuthorizeUser('" + uid + "', '"+newUser+"')... delayed");
			return;
		}

		// Only the uid is passed on; the newUser flag is logged but not sent to MRGS.
		MRGSUsers.getInstance().setUserId(uid);
		LogI("call static MRGSAuthorizeUser('" + uid + "', '"+newUser+"')...");
	}

	@Override
	public void loadServerDataDidFinished(MRGSMap map) {
		// The delegate callbacks only log the map they receive.
		LogI("call loadServerDataDidFinished " + map);
		MRGSLog.vp("loadServerDataDidFinished " + map);
	}

	@Override
	public void loadPromoBannersDidFinished(MRGSMap map) {
		LogI("call loadServerDataDidFinished " + map);
		MRGSLog.vp("loadPromoBannersDidFinished " + map);
	}

	public static void purchaseEvent(final String skuDetails, final String purchaseData, final String signature) {
		if(m_self == null || !m_self.m_Initialized) {
			if(!m_UseDebugLog) return;

			Log.w(TAG, "call purchaseEvent( item: '" + skuDetails + "', price: " +purchaseData+ " signature: '"+ signature+"')... ignored");
			return;
		}

		LogI("call purchaseEvent('" + skuDetails + "', '" + purchaseData + "', '"+ signature+"')...");

		// The three strings are handed unchanged to the Google purchase factory as SKU details,
		// purchase data and signature.
		MRGSMetrics.addPurchase(MRGSPurchaseEvent.google(skuDetails, purchaseData, signature));
	}

	/**
	 * Returns true only after the UI-thread task in onCreate has run, not as soon as onCreate
	 * returns.
	 */
	public static boolean isInitialized() { return m_self == null ? false : m_self.m_Initialized; }
}
