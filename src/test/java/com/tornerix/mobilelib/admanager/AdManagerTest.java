/*
 * Tests the ad manager: which ad order is used for the current network type, when the game hears
 * the Fallback report, when the banner view is shown, and how the advertising id depends on Google
 * Play Services and limited ad tracking. network() swaps the active transport in the shadow
 * ConnectivityManager. waitFor() repeats settle() because the advertising id is read on a thread
 * of its own.
 */
package com.tornerix.mobilelib.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tornerix.androidlib.R;
import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MainActivity;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.game.ShadowMobileLib;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.function.BooleanSupplier;

public class AdManagerTest extends GameTestBase {
    /**
     * This is the native report seen when the order is empty or names no provider that can show an
     * ad.
     */
    private static final String FALLBACK = "native adManagerOnAdFinished(Fallback, false)";

    private void network(int transport) {
        // Each call installs capabilities with a single transport on the active network, replacing
        // the previous ones.
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The advertising id is read on a thread of its own. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 100 rounds of settle(); the final assert fails the test if the condition
        // never turned true.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void showAdWalksTheOrderOfTheNetworkAndFallsBack() throws Exception {
        MobileLib.ads_showAd();
        MobileLib.ads_setAdsEnabled(true);
        MobileLib.ads_set3GAdOrder(""); // an empty order is no order
        MobileLib.ads_showAd();
        assertEquals(List.of(FALLBACK), ShadowMobileLib.calls); // disabled: nothing; no order: Fallback

        MobileLib.ads_setWifiAdOrder("AdMob");
        MobileLib.ads_set3GAdOrder("Chartboost");
        ShadowMobileLib.calls.clear();
        // Ethernet uses the Wi-Fi order, so both transports pick AdMob.
        for (int transport : new int[]{NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_ETHERNET}) {
            network(transport);
            MobileLib.ads_showAd(); // AdMob's provider is left empty: no report
        }
        assertEquals(List.of(), ShadowMobileLib.calls);
        // Cellular uses the 3G order, which names Chartboost.
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        MobileLib.ads_showAd(); // no provider method for Chartboost
        assertEquals(List.of(FALLBACK), ShadowMobileLib.calls);
    }

    @Test
    public void bannerShowsOnlyWhileAdsAreOn() throws Exception {
        // The banner is the first child of the banner container and starts hidden.
        View banner = ((FrameLayout) activity.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());

        MobileLib.ads_setAdsEnabled(true);
        MobileLib.ads_toggleBanner(true);
        settle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Turning ads off hides the banner even though it was toggled on.
        MobileLib.ads_setAdsEnabled(false);
        settle();
        assertEquals(View.GONE, banner.getVisibility());

        // Nothing is asserted for this manager; the calls only have to run without throwing.
        AdManager late = new AdManager(); // its banner is enabled after onCreate: none is made
        late.setActivity(activity);
        late.onCreate(null);
        late.enableAdMobBanner("late-unit", new AdSize(320, 50), Gravity.TOP);
        late.toggleBanner(true);
        late.setAdsEnabled(false);
        settle();
    }

    @Test
    public void advertisingIdNeedsPlayServicesAndTracking() throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        // The id reads "-1" until the background read finishes.
        waitFor(() -> !MobileLib.ads_getADID().equals("-1"));
        assertEquals(Settings.Secure.getString(resolver, "advertising_id"), MobileLib.ads_getADID());
        assertFalse(MobileLib.ads_isLimitAdTrackingEnabled());

        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
        activity.getAdManager().refreshAdvertisingClientInfo();
        // Once tracking is limited, the id is withheld as "-1".
        waitFor(MobileLib::ads_isLimitAdTrackingEnabled);
        assertEquals("-1", MobileLib.ads_getADID());

        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
        shadowOf(activity.getPackageManager()).removePackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
        // A new MainActivity starts after Play Services is removed, and five settles give its
        // startup work time to run.
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 5; i++) {
            settle();
        }
        assertEquals("-1", MobileLib.ads_getADID());
        assertTrue(MobileLib.ads_isLimitAdTrackingEnabled());
    }
}
