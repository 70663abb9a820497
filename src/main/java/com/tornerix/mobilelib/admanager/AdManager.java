/*
 * Runs an ad service tied to the activity lifecycle. It has three parts: an optional AdMob banner
 * built in onCreate and shown or hidden later, a chain of full-screen ad providers tried in order,
 * and a background lookup of the advertising ID. Enable and set...Order calls fill two provider
 * lists, one for Wi-Fi-class networks and one for the rest. showAd resets the chain position and
 * sets a deadline m_AdRequestTimeout seconds ahead, then showVideoAd maps each provider name to a
 * show...Ad method by reflection. Each path that shows nothing reports "Fallback" with false to
 * MobileLib.adManagerOnAdFinished.
 */
package com.tornerix.mobilelib.admanager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.tornerix.androidlib.R;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibService;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AdManager extends MobileLibService {

	//==================
	// member variables
	//==================

    private List<String> m_3GAdOrder = new ArrayList<String>();
    /**
     * Provider names in the order they are tried; enable calls append to both lists, while each
     * set...Order call replaces one list and drops anything appended earlier.
     */
    private List<String> m_WifiAdOrder = new ArrayList<String>();
    /**
     * Index into whichever order list showVideoAd picks; it advances before each attempt, so the
     * next call tries the next provider.
     */
    private int m_CurrentAd = 0;

    private String m_AdColonyAppId;
    private String m_AdColonyZoneId;
    private String m_AdColonyClientOptions;

    private String m_AdMobAppId;

    private boolean debug = false;

    private boolean m_AdsEnabled = false;
    private boolean m_AdColonyEnabled = false;
    private boolean m_AdMobEnabled = false;

    private boolean m_AppLovinEnabled = false;

    private boolean m_BannerEnabled = false;
    private String m_BannerAppId;
    /**
     * Used as the gravity of both FrameLayout.LayoutParams in onCreate, so it places the banner
     * within the content area.
     */
    int m_BannerPosition;
    AdSize m_BannerSize;

    /**
     * Seconds; showAd turns this into the absolute millisecond deadline m_AdRequestShouldFinish.
     */
    private int m_AdRequestTimeout = 10;
    /**
     * Stays 0 until the first showAd, so a showVideoAd before that fails the time check and
     * reports Fallback.
     */
    private long m_AdRequestShouldFinish;

    private AdView m_BannerView = null;

    private String m_OfferwallProvider;
    private int m_FacebookId;

    /**
     * Written from the thread started by refreshAdvertisingClientInfo; null until a lookup
     * succeeds.
     */
    private AdvertisingIdClient.Info m_AdvertisingClientInfo;

	//=================
	// standard API's
	//=================

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {

    	// enableAdMobBanner must have run before this, or no banner view is made and the banner
    	// methods below do nothing.
    	if(m_BannerEnabled) {

    		m_BannerView = new AdView(activity);
    		m_BannerView.setAdSize(m_BannerSize);
    		m_BannerView.setAdUnitId(m_BannerAppId);

    		final FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
    						    FrameLayout.LayoutParams.WRAP_CONTENT,
    						    m_BannerPosition);

    		// (0) Вытаскиваем наш лэйаут
    		View view = activity.getLayoutInflater().inflate(R.layout.banner, null);

    		// (2) Ищем наш контейнер
    		FrameLayout bannerLayout = view.findViewById(R.id.banner);

    		// (3) Добавляем banner в наш контейнер
    		bannerLayout.addView(m_BannerView, bannerLayoutParams);
    		view.setVisibility(View.VISIBLE);


    		//(1) Делаем запрос на баннер
    		AdRequest adRequest = new AdRequest.Builder().build();
    		m_BannerView.loadAd(adRequest);
    		// The ad loads while the view stays hidden; only toggleBanner(true) makes it visible.
    		m_BannerView.setVisibility(View.GONE);


    		//(4) Добавляем наш View в общий контекст
    		activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, m_BannerPosition));

    	}

    	// get AdvertisingClientInfo
    	refreshAdvertisingClientInfo();

    }

    /**
     * Visibility is changed on the UI thread because callers may be on any thread. Does nothing
     * unless onCreate made a banner.
     */
    public void toggleBanner(final boolean shown) {

        if(m_BannerView != null) {

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    m_BannerView.setVisibility(shown ? View.VISIBLE : View.GONE);
                    // The black background is set only when showing, and it remains if the banner
                    // is hidden again.
                    if(shown) m_BannerView.setBackgroundColor(Color.BLACK);
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
	public void onResume() {

		if(m_BannerView != null)
			m_BannerView.resume();
	}

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onRestart()
     */
	public void onRestart() {

	}

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
	public void onStop() {

	}

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
	public void onPause() {

		if(m_BannerView != null)
			m_BannerView.pause();
	}

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
	public void onDestroy() {

		if(m_BannerView != null)
			m_BannerView.destroy();

	}

	//======================
	// custom implementation
	//======================

    public void enableAdColony(String appId, String zoneId, String clientOptions) {

    }

    public void enableAdMob(String appId) {

        m_AdMobEnabled = true;

        m_AdMobAppId = appId;

        // Appending means a repeated call lists AdMob twice, so the chain would try it twice.
        m_3GAdOrder.add("AdMob");
        m_WifiAdOrder.add("AdMob");
    }

    public void enableAppLovin() {

        m_AppLovinEnabled = true;

        m_3GAdOrder.add("AppLovin");
        m_WifiAdOrder.add("AppLovin");
    }

    public void enableAdMobBanner(String appId, AdSize bannerSize, int bannerPosition) {

        // Only stores settings; the banner view itself is built in the next onCreate.
        m_BannerEnabled = true;
        m_BannerAppId = appId;
        m_BannerSize = bannerSize;
        m_BannerPosition = bannerPosition;
    }

    public void setOfferwallProvider(String provider) {

        m_OfferwallProvider = provider;
    }

    public boolean showOfferWall() {

        return false;
    }

    public void showAd() {

        if(!m_AdsEnabled)
            return;

        // Restarting at 0 makes each showAd begin from the first provider in the list.
        m_CurrentAd = 0;

        // With the default of 10 this is now plus 10000 ms; each later step of the chain must
        // start before then.
        m_AdRequestShouldFinish = System.currentTimeMillis() + (1000 * m_AdRequestTimeout);

        showVideoAd();
    }

    public void showVideoAd() {

        if(!m_AdsEnabled)
            return;

        // pick the correct ad order: network types 1 and 2 use the Wifi order
        int currentNetwork = MobileLib.utils_getNetworkType();
        List<String> adOrder;

        if(currentNetwork == 1 || currentNetwork == 2) {
            adOrder = m_WifiAdOrder;

        } else {
            adOrder = m_3GAdOrder;
        }

        // Covers both an empty list and a chain that has already tried every provider.
        if(m_CurrentAd >= adOrder.size()) {
            MobileLib.adManagerOnAdFinished("Fallback", false);
            return;
        }

        if(!AdHasTimeToStart()) {
            MobileLib.adManagerOnAdFinished("Fallback", false);
            return;
        }

        // For example, "AdMob" at index 0 becomes showAdMobAd, and m_CurrentAd moves to 1 before
        // the call, so a later showVideoAd goes on to the next entry.
        String adMethodName = "show" + adOrder.get(m_CurrentAd++) + "Ad";

        try {
            // Looks up a no-argument method declared on the runtime class; a name that matches
            // none reports Fallback below.
            Method adMethod = this.getClass().getDeclaredMethod(adMethodName);
            try {
				// Exceptions from the invoked method are only printed, so no finished callback is
				// sent for them.
				adMethod.invoke(this);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

        } catch (NoSuchMethodException e) {
            // report that no ad was shown
            MobileLib.adManagerOnAdFinished("Fallback", false);
        }
    }

    private void showAdColonyAd() {

    }

    public void showAdMobAd() {

    }

    public void showAppLovinAd() {

    }

    public void set3GAdOrder(String adProviders) {

        // The list is replaced rather than merged, so providers added by enable calls are gone
        // unless named here.
        m_3GAdOrder.clear();

        // For example, " AdMob , AppLovin" gives AdMob and AppLovin after trimming, and blank
        // pieces are dropped.
        String[] adStrings = adProviders.split(",");

        // load specified order; an empty name would call showAd itself
        for( int i=0; i < adStrings.length; i++) {
            String name = adStrings[i].trim();
            if (!name.isEmpty())
                m_3GAdOrder.add(name);
        }

        RemoveNotCompatibleAds();
    }

    public void setWifiAdOrder(String adProviders) {

        m_WifiAdOrder.clear();

        String[] adStrings = adProviders.split(",");

        // load specified order; an empty name would call showAd itself
        for( int i=0; i < adStrings.length; i++) {
            String name = adStrings[i].trim();
            if (!name.isEmpty())
                m_WifiAdOrder.add(name);
        }

        RemoveNotCompatibleAds();
    }

    private boolean AdHasTimeToStart() {

        // The comparison is strict, so a deadline equal to the current millisecond already counts
        // as expired.
        return m_AdRequestShouldFinish > System.currentTimeMillis();
    }

    public void RemoveNotCompatibleAds() {

    }

    public void setAdsEnabled(boolean enabled) {

        m_AdsEnabled = enabled;

        // hide banner when ads are disabled
        if(!enabled && m_BannerEnabled) {
            // Enabling ads again does not show the banner; that needs a separate
            // toggleBanner(true).
            toggleBanner(false);
        }
    }

    //==============
    // Ad Utilities
    //==============

    public void refreshAdvertisingClientInfo() {

    	// The lookup runs on its own thread because getAdvertisingIdInfo may not be called on the
    	// main thread; the result lands in m_AdvertisingClientInfo whenever the thread ends.
    	Thread clientInfo = new Thread(new Runnable() {

    		@Override
    		public void run() {

    			try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
			    	finished(adInfo);

				} catch (IllegalStateException e) {
					e.printStackTrace();

				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();

				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}

    			// This also runs after a success, but finished ignores null, so the value just
    			// stored is kept.
    			finished(null);
    		}
    	});

    	clientInfo.start();
    }

    private void finished(AdvertisingIdClient.Info info) {

    	// Null never overwrites, so a failed refresh keeps the last good info.
    	if(info != null) {
    		m_AdvertisingClientInfo = info;
    	}
    }

    public boolean isLimitAdTrackingEnabled() {

    	if(m_AdvertisingClientInfo != null) {
    		return m_AdvertisingClientInfo.isLimitAdTrackingEnabled();
    	}

    	// Unknown info counts as limited, which keeps getADID from returning an ID.
    	return true;
    }

    public String getADID() {

    	if(m_AdvertisingClientInfo != null) {
    		if(!isLimitAdTrackingEnabled()) {
    			return m_AdvertisingClientInfo.getId();
    		}
    	}

    	// Returned both before the lookup has finished and when the user limits ad tracking.
    	return "-1";
    }

    public void setOfferwallUserId(String userId) {

    }
}
