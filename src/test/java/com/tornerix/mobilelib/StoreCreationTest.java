/*
 * Checks how androidStore_createStore picks a store class by type and how a failing setup retries
 * and then moves through other store types down to DummyStore. It also checks that DummyStore
 * answers no query, and which analytics SDKs receive an in-app purchase event and in what
 * currency. Store creation is read back through androidStore_getStoreId and the MobileLibActivity
 * log lines, and native reports through ShadowMobileLib.calls.
 */
package com.tornerix.mobilelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.tornerix.mobilelib.game.ShadowMobileLib;
import com.tornerix.mobilelib.game.StoreApps;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class StoreCreationTest extends GameTestBase {

    @Test
    public void eachStoreTypeIsCreatedAndReportsItsId() throws Exception {
        // settle() runs the setup's posted and background work before the id is read back.
        for (int type : new int[]{0, 1, 2, 3, 4, 6}) {
            MobileLib.androidStore_createStore(type, 0, 3);
            settle();
            assertEquals(type, MobileLib.androidStore_getStoreId());
        }
        // AppStore has no store class: the last store stays.
        MobileLib.androidStore_createStore(5, 0, 3);
        assertEquals(6, MobileLib.androidStore_getStoreId());
    }

    @Test
    public void failedInitRetriesThenFallsBackThenTakesDummy() throws Exception {
        // Neither store app is on the device, so each store's billing setup fails.
        for (String app : new String[]{StoreApps.MYKET, StoreApps.BAZAAR}) {
            // Removing both the billing service and the package makes billing setup fail for Myket
            // and for Bazaar.
            shadowOf(activity.getPackageManager()).removeService(new ComponentName(app, app + ".InAppBillingService"));
            shadowOf(activity.getPackageManager()).removePackage(app);
        }
        // Store 3 is Myket, and the second argument 6 is the Bazaar store created after Myket's
        // attempts run out. The expected list below fixes the attempts: three Myket, eight Bazaar,
        // then DummyStore.
        MobileLib.androidStore_createStore(3, 6, 2);
        settle();
        List<String> created = ShadowLog.getLogsForTag("MobileLibActivity").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("call createAndroidStore(storeId: "))
                .map(msg -> msg.substring(33, msg.length() - 4)).collect(Collectors.toList());
        List<String> expected = new ArrayList<>(List.of("MyketStore", "MyketStore", "MyketStore"));
        expected.addAll(java.util.Collections.nCopies(8, "CafeBazaarStore"));
        expected.add("DummyStore");
        assertEquals(expected, created);
        assertEquals(0, MobileLib.androidStore_getStoreId());
    }

    @Test
    public void dummyStoreAnswersNothing() throws Exception {
        MobileLib.androidStore_createStore(0, 0, 3);
        MobileLib.androidStore_addInApp("gold_100");
        MobileLib.androidStore_queryInAppsInfo();
        MobileLib.androidStore_addSubscription("vip_month");
        MobileLib.androidStore_querySubscriptionsInfo();
        MobileLib.androidStore_purchaseSku("gold_100", false);
        MobileLib.androidStore_purchaseSku("vip_month", true);
        MobileLib.androidStore_restorePurchases();
        MobileLib.openStorePage();
        settle();
        // Only the country query reaches native code; there is no price, purchase or
        // query-finished report.
        assertEquals(List.of("native androidStoreGetCountry()"), ShadowMobileLib.calls);
        assertTrue(MobileLib.androidStore_isStoreInitFinished());
        assertFalse(MobileLib.androidStore_isBillingSupported());
        // openStorePage starts no activity for this store.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    /** The purchase lines the analytics stand-ins logged, one per SDK tag, that mention item. */
    private List<String> analytics(String item) {
        List<String> lines = new ArrayList<>();
        for (String tag : new String[]{"AppsFlyer", "AppMetrica", "AppEventsLogger", "FirebaseAnalytics", "Tenjin"}) {
            ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(item))
                    .forEach(log -> lines.add(tag + ": " + log.msg));
        }
        return lines;
    }

    @Test
    public void iapEventReachesEveryAnalyticsSdkInIrrForIranianStores() throws Exception {
        // The SDKs are started first so the analytics services exist when the event is sent.
        MobileLibActivity.doStartSDKs();
        settle();
        MobileLib.androidStore_createStore(1, 0, 3);
        MobileLibActivity.IAPEvent(true, "gold_100", "USD", 4.99f);
        // Firebase leaves Google Play purchases to Play's own reporting.
        List<String> google = analytics("gold_100");
        // There are four lines, not five, because Firebase has no line for store 1.
        assertEquals(4, google.size());
        for (String line : google) {
            assertTrue(line, line.contains("USD"));
        }
        // 4.99 becomes 4.99 × 1,000,000 = 4,990,000 micros.
        assertTrue(google.toString(), google.toString().contains("priceMicros 4990000 USD"));

        for (int store : new int[]{3, 6}) {
            MobileLib.androidStore_createStore(store, 0, 3);
            // Both Iranian stores report in rials: 249,000 IRT × 10 gives 2,490,000 IRR, and in
            // micros that is 2,490,000 × 1,000,000 = 2,490,000,000,000.
            MobileLibActivity.IAPEvent(true, "gold_500" + store, "IRT", 249000f);
            List<String> iran = analytics("gold_500" + store);
            assertEquals(5, iran.size());
            for (String line : iran) {
                // Firebase's line carries the converted price without the IRR code; every other
                // line carries IRR.
                assertTrue(line, line.contains(line.startsWith("Firebase") ? "price=2490000.0" : "IRR"));
            }
            // AppsFlyer is the first tag searched, so index 0 is its line.
            assertTrue(iran.get(0), iran.get(0).contains("af_revenue=2490000.0"));
            assertTrue(iran.toString(), iran.toString().contains("priceMicros 2490000000000"));
        }

        MobileLib.androidStore_createStore(0, 0, 3);
        MobileLibActivity.IAPEvent(true, "gold_dummy", "USD", 0.99f);
        // DummyStore sends no purchase event to any analytics SDK.
        assertEquals(List.of(), analytics("gold_dummy"));
    }
}
