package com.tornerix.mobilelib.offerwall;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;

/**
 * Tapjoy offerwall. Placement and currency entry points are static and act on the most recently
 * constructed instance; they are ignored until Tapjoy is connected. Currency the user earned is
 * reported to the game through addEarnedCurrency when the balance is checked: after connecting and
 * whenever the game comes back to the front.
 */
public class TapjoyOfferwallService extends MobileLibService implements TJPlacementListener {

	static private final String TAG = "TapjoyOfferwallService";
	public static boolean m_UseDebugLog;

	private Context m_Context;
	private MobileLibActivity m_Activity;

	private static TapjoyOfferwallService m_self;

	/**
	 * Set when the connect attempt has ended, also when it failed: it only means Tapjoy's start
	 * is over.
	 */
	private boolean m_Initialized = false;

	public TapjoyOfferwallService(MobileLibActivity activity) {

		LogI("call " + TAG + "(..)...");
		this.m_Activity = activity;
		this.m_Context = activity.getApplicationContext();
		// Each construction replaces the instance that the static calls use.
		m_self = this;
	}

	public static void LogI(String msg) {

		if (m_UseDebugLog)
			Log.i(TAG, msg);
	}

	public void onCreate(Bundle savedInstanceState) {

		LogI("call onCreate(..)...");
		super.onCreate(savedInstanceState);

		Tapjoy.setActivity(m_Activity);
		Tapjoy.connect(m_Context, m_Activity.getSettingsProperty("sdks_settings", "tapjoy_sdk_key", ""), null, new TJConnectListener() {
			@Override
			public void onConnectSuccess() {
				LogI("call onConnectSuccess()...");
				Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
					@Override
					public void onEarnedCurrency(String currencyName, int amount) {
						LogI("call onEarnedCurrency(currencyName: '" + currencyName + "', amount: " + amount + ")...");
						MobileLib.addEarnedCurrency(currencyName, amount);
					}
				});
				m_Initialized = true;
				checkCurrencyBalance();
			}

			@Override
			public void onConnectFailure() {
				Log.e(TAG, "call onConnectFailure()...");
				m_Initialized = true;
			}
		});
	}

	public void onResume() {

		super.onResume();
		// Currency earned on the offerwall, which the user left the game for, shows up now.
		if (Tapjoy.isConnected())
			checkCurrencyBalance();
	}

	public static boolean isInitialized() {

		if (m_self == null) return false;
		return m_self.m_Initialized;
	}

	public static void showTapjoyPlacement(String placementName) {

		if (m_self == null || !Tapjoy.isConnected()) {
			if (m_UseDebugLog)
				Log.w(TAG, "call showTapjoyPlacement(placementName: '" + placementName + "')... ignored");
			return;
		}

		LogI("call showTapjoyPlacement(placementName: '" + placementName + "')...");
		// The content is shown as soon as it is ready (onContentReady).
		Tapjoy.getPlacement(placementName, m_self).requestContent();
	}

	public static void spendTapjoyCurrency(int amount) {

		if (m_self == null || !Tapjoy.isConnected()) {
			if (m_UseDebugLog)
				Log.w(TAG, "call spendTapjoyCurrency(amount: " + amount + ")... ignored");
			return;
		}

		LogI("call spendTapjoyCurrency(amount: " + amount + ")...");
		Tapjoy.spendCurrency(amount, new TJSpendCurrencyListener() {
			@Override
			public void onSpendCurrencyResponse(String currencyName, int balance) {
				LogI("call onSpendCurrencyResponse(currencyName: '" + currencyName + "', balance: " + balance + ")...");
			}

			@Override
			public void onSpendCurrencyResponseFailure(String error) {
				Log.e(TAG, "call onSpendCurrencyResponseFailure('" + error + "')...");
			}
		});
	}

	private void checkCurrencyBalance() {

		// The balance check is what makes Tapjoy report newly earned currency.
		Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
			@Override
			public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
				LogI("call onGetCurrencyBalanceResponse(currencyName: '" + currencyName + "', balance: " + balance + ")...");
			}

			@Override
			public void onGetCurrencyBalanceResponseFailure(String error) {
				Log.e(TAG, "call onGetCurrencyBalanceResponseFailure('" + error + "')...");
			}
		});
	}

	//=======================
	// TJPlacementListener
	//=======================

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		LogI("call onRequestSuccess(placement: '" + placement.getName() + "')...");
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		Log.e(TAG, "call onRequestFailure(placement: '" + placement.getName() + "', error: '" + error.message + "')...");
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		LogI("call onContentReady(placement: '" + placement.getName() + "')...");
		placement.showContent();
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		LogI("call onContentShow(placement: '" + placement.getName() + "')...");
	}
}
