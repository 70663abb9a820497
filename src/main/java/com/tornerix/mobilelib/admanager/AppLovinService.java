/*
 * Holds lifecycle hooks for an AppLovin service that only forward to MobileLibService, plus static
 * rewarded-video entry points that only log and report that no video is available.
 */
package com.tornerix.mobilelib.admanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;

/**
 * Rewarded-video entry points are static and act on the most recently constructed instance. They
 * are ignored until that instance's onCreate has set m_Initialized.
 */
public class AppLovinService extends MobileLibService {

	static private final String TAG = "AppLovinService";
	public static boolean m_UseDebugLog;
	public static boolean m_UseDebugScreen;

	private Context m_Context;
	private MobileLibActivity m_Activity;

	private static AppLovinService m_self;

	private boolean m_Initialized = false;
	
	public AppLovinService(MobileLibActivity activity) {

		LogI( "call " + TAG + "(..)...");
		this.m_Activity = activity;
		this.m_Context = activity.getApplicationContext();
		m_self = this;
	}

	public static void LogI(String msg) {

		// The static m_UseDebugLog flag, shared by all instances, gates all info logging.
		if (m_UseDebugLog)
			Log.i(TAG, msg);
	}

	public void onCreate(Bundle savedInstanceState)	{

		LogI( "call onCreate(..)...");
		super.onCreate(savedInstanceState);
		// Set after the parent onCreate, so the static calls stay ignored until that call
		// completes.
		m_Initialized = true;
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
	}

	public void onRestart() {
		super.onRestart();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void onResume()
	{
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public static boolean isInitialized() {
		
		if (m_self == null) return false;
		return m_self.m_Initialized;
	}
	
	public static void showRewardedVideo(int adProvider, String rewardedPlacementId) {
		
		// A missing instance, or one whose onCreate has not run, takes the warning path; the
		// warning itself is printed only with m_UseDebugLog.
		if (m_self == null || !m_self.m_Initialized) {
			if (m_UseDebugLog)
				Log.w(TAG, "call showRewardedVideo(adProvider: '" + adProvider + "', rewardedPlacementId: '" + rewardedPlacementId + "')... ignored");
			return;
		}
			

		LogI("call showRewardedVideo(adProvider: '" + adProvider + "', rewardedPlacementId: '" + rewardedPlacementId + "')...");
	}
	
	public static boolean hasRewardedVideo() {
		
		if (m_self == null || !m_self.m_Initialized) {
			if (m_UseDebugLog)
				Log.w(TAG, "call hasRewardedVideo()... ignored");

			return false;
		}

		LogI("call hasRewardedVideo(): " + false);
		// Returns false in both branches, so callers never see a video as available.
		return false;
	}

}
