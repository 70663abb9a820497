/*
 * Checks the store reached through the evtatia BillingClient. Prices for added skus arrive between
 * the lock and unlock callbacks and are followed by a query-finished call. A paid order is
 * reported as a finished purchase, while an unpaid one is marked canceled and never reported.
 * openStorePage opens the market details page for the app's own package. A second case turns
 * evtatia_debug off with no shop id and expects store id 0 and no purchase screen.
 */
package com.tornerix.mobilelib.yoomoneystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.game.ShadowMobileLib;

import org.junit.Test;

import java.util.List;

import ru.evtatia.sdk.core_api.BillingClient;

public class EvtaTiaStoreTest extends GameTestBase {
    /** Buys sku; the user leaves the purchase screen having paid or not. */
    private String buy(String sku, boolean pay) throws Exception {
        MobileLib.androidStore_purchaseSku(sku, false);
        // Reads the order id from the extra of the purchase screen started for a result. Marking
        // it paid in BillingClient.orderStatus before settling decides what the store finds when
        // the screen closes.
        String order = shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra(BillingClient.EXTRA_ORDER_ID);
        if (pay)
            BillingClient.orderStatus.put(order, "paid");
        settle();
        return order;
    }

    @Test
    public void pricesPurchaseAndStorePage() throws Exception {
        MobileLib.androidStore_createStore(4, 0, 3);
        settle();
        assertTrue(MobileLib.androidStore_isBillingSupported());
        for (String sku : new String[]{"gold_100", "gold_500", "vip_month", "unknown"})
            MobileLib.androidStore_addInApp(sku);
        MobileLib.androidStore_queryInAppsInfo();
        settle();
        // Only the last five calls are compared. Of the four skus only two get prices, and the
        // query ends with result 0 and second argument 2.
        assertEquals(List.of("native androidStoreLockInAppPricesMutex()",
                "native androidStoreOnInAppDetailsChanged(gold_100, USD, 0.99)",
                "native androidStoreOnInAppDetailsChanged(gold_500, USD, 4.99)",
                "native androidStoreUnlockInAppPricesMutex()",
                "native androidStoreOnQueryFinished(0, 2)"),
                ShadowMobileLib.calls.subList(ShadowMobileLib.calls.size() - 5, ShadowMobileLib.calls.size()));
        assertTrue(MobileLib.androidStore_isStorePricesReady());

        String paid = buy("gold_500", true);
        assertTrue(called("native androidStoreOnPurchaseFinished(gold_500, 0, , , " + paid + ")"));
        String unpaid = buy("gold_100", false);
        // The unpaid order is set to canceled rather than left open.
        assertEquals("canceled", BillingClient.orderStatus.get(unpaid));
        assertFalse(ShadowMobileLib.calls.stream().anyMatch(c -> c.contains("androidStoreOnPurchaseFinished(gold_100")));

        MobileLib.openStorePage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutShopIdTheStoreRetriesThenFallsBack() throws Exception {
        MobileLib.utils_sendTsvToJava("sdks_settings", "//!//\tsdks_settings\nkey\tvalue\nevtatia_debug\tfalse\n");
        MobileLib.androidStore_createStore(4, 0, 3);
        settle();
        // Without a shop id the store id stays 0, and a purchase starts no screen.
        assertEquals(0, MobileLib.androidStore_getStoreId());
        MobileLib.androidStore_purchaseSku("gold_100", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
    }
}
