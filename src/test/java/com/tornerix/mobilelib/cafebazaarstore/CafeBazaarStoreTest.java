/*
 * Tests the Cafe Bazaar store, type 6, against the StoreApps.bazaar state. It covers billing
 * setup, retry and fallback when the app refuses billing, rial prices reported in tomans and then
 * from a cache, and purchases that count only when paid and signed with the store's key. The
 * helpers buy, paid, newKey and storeKey come from the Myket tests. Results are read from
 * ShadowMobileLib.calls or from the owned-token map.
 */
package com.tornerix.mobilelib.cafebazaarstore;

import static com.tornerix.mobilelib.myketstore.MyketStoreTest.buy;
import static com.tornerix.mobilelib.myketstore.MyketStoreTest.newKey;
import static com.tornerix.mobilelib.myketstore.MyketStoreTest.paid;
import static com.tornerix.mobilelib.myketstore.MyketStoreTest.storeKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.game.ShadowMobileLib;
import com.tornerix.mobilelib.game.StoreApps;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;

public class CafeBazaarStoreTest extends GameTestBase {
    /**
     * Unicode escapes for the currency label the store reports with each price.
     */
    static final String TOMAN = "\u062a\u0648\u0645\u0627\u0646";

    @Test
    public void setupEndsWithBillingSupported() throws Exception {
        MobileLib.androidStore_createStore(6, 0, 3);
        settle();
        assertEquals(6, MobileLib.androidStore_getStoreId());
        assertTrue(MobileLib.androidStore_isBillingSupported());
    }

    @Test
    public void refusingAppRetriesThenFallsBack() throws Exception {
        // The app refuses billing, so every setup attempt fails.
        StoreApps.bazaar.billingAvailable = false;
        MobileLib.androidStore_createStore(6, 0, 3);
        settle();
        assertEquals(0, MobileLib.androidStore_getStoreId()); // DummyStore, the fallback
        // Four re-attempt lines are logged before DummyStore is taken. No service connection stays
        // bound afterwards, so each failed attempt unbinds.
        assertEquals(4, ShadowLog.getLogsForTag("MobileLibActivity").stream()
                .filter(log -> log.msg.startsWith("Re-attempt to create a store")).count());
        assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void rialPricesAreReportedInTomansThenFromCache() throws Exception {
        MobileLib.androidStore_createStore(6, 0, 3);
        settle();
        MobileLib.androidStore_addInApp("gold_100");
        MobileLib.androidStore_addInApp("gold_500");
        MobileLib.androidStore_queryInAppsInfo();
        settle();
        // A first query locks the price mutex, reports each SKU, unlocks, and then reports the
        // query finished with (0, 2).
        assertEquals("[native androidStoreLockInAppPricesMutex(), "
                + "native androidStoreOnInAppDetailsChanged(gold_100, " + TOMAN + ", 49000.0), "
                + "native androidStoreOnInAppDetailsChanged(gold_500, " + TOMAN + ", 249000.0), "
                + "native androidStoreUnlockInAppPricesMutex(), native androidStoreOnQueryFinished(0, 2)]",
                ShadowMobileLib.calls.toString());

        ShadowMobileLib.calls.clear();
        // A repeat query answers from cached prices: only the detail reports come back, without
        // the mutex or the finish report.
        MobileLib.androidStore_queryInAppsInfo();
        settle();
        assertEquals("[native androidStoreOnInAppDetailsChanged(gold_100, " + TOMAN + ", 49000.0), "
                + "native androidStoreOnInAppDetailsChanged(gold_500, " + TOMAN + ", 249000.0)]",
                ShadowMobileLib.calls.toString());
    }

    @Test
    public void unknownSkuLeavesLaterSkusPriced() throws Exception {
        MobileLib.androidStore_createStore(6, 0, 3);
        settle();
        // An unknown SKU is queried first. The later query still prices gems_10, yet the store
        // never counts its prices as ready.
        MobileLib.androidStore_addInApp("nope_sku");
        MobileLib.androidStore_queryInAppsInfo();
        settle();
        MobileLib.androidStore_addInApp("gems_10");
        MobileLib.androidStore_queryInAppsInfo();
        settle();
        assertTrue(called("native androidStoreOnInAppDetailsChanged(gems_10, " + TOMAN + ", 99000.0)"));
        assertFalse(MobileLib.androidStore_isStorePricesReady());
    }

    @Test
    public void purchaseReportsOnlyPaidSignedPurchase() throws Exception {
        KeyPair key = storeKey("cafebazaar_public_key");
        MobileLib.androidStore_createStore(6, 0, 3);
        settle();
        // Starting a purchase that returns no result reports nothing.
        MobileLib.androidStore_purchaseSku("gold_500", false);
        settle(); // the user closes the purchase screen without paying

        StoreApps.bazaar.owned.put("token-2", "gold_500");
        // A purchase signed with a different key is rejected: the token stays owned and no finish
        // is reported.
        buy(activity, "gold_500", paid(newKey(), "BZ-0", "gold_500", "token-2")); // signed with another key
        settle();
        assertTrue(StoreApps.bazaar.owned.containsKey("token-2"));

        buy(activity, "gold_500", paid(key, "BZ-1", "gold_500", "token-2"));
        settle();
        // The correctly signed purchase removes token-2 from the owned map, and exactly one finish
        // report appears, for order BZ-1.
        assertFalse(StoreApps.bazaar.owned.containsKey("token-2"));
        assertEquals(1, ShadowMobileLib.calls.stream().filter(c -> c.startsWith("native androidStoreOnPurchaseFinished")).count());
        assertTrue(called("native androidStoreOnPurchaseFinished(gold_500, 0, , , BZ-1)"));
    }

    @Test
    public void openStorePageOpensBazaar() throws Exception {
        MobileLib.androidStore_createStore(6, 0, 3);
        settle();
        MobileLib.openStorePage();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreApps.BAZAAR, page.getPackage());
        assertEquals(Intent.ACTION_EDIT, page.getAction());
        assertEquals("bazaar://details?id=" + activity.getPackageName(), page.getDataString());
    }
}
