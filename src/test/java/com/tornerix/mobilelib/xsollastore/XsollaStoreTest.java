/*
 * Exercises the Xsolla store through the game's androidStore_ calls. One case queries prices
 * across catalog pages and buys items. A paid order must be reported on every poll until the game
 * releases it, cancelled and untouched orders are never reported, and the saved order set in
 * xsolla_prefs tracks the open orders. Other cases check the locale and currency sent with an
 * order for each pair of device country and shop_settings default. They also check that a query
 * made while items are still being paged starts no second paging, and that without billing each
 * call tries again and fails. Orders are read and changed through XStore.orders, keyed by order
 * id.
 */
package com.tornerix.mobilelib.xsollastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.game.ShadowMobileLib;
import com.xsolla.android.payments.XPayments;
import com.xsolla.android.store.XStore;
import com.xsolla.android.store.entity.request.payment.PaymentOptions;
import com.xsolla.android.store.entity.response.order.OrderResponse.Status;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Set;

public class XsollaStoreTest extends GameTestBase {
    @After
    public void stopStore() {
        controller.pause().stop().destroy(); // ends the store's order polling thread
    }

    /** Buys sku; the user leaves the pay station with the order in status (null: untouched). */
    private int buy(String sku, Status status) throws Exception {
        MobileLib.androidStore_purchaseSku(sku, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(XPayments.ACTIVITY_PAYSTATION,
                shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // Takes the highest id as the order just placed.
        int id = Collections.max(XStore.orders.keySet());
        // The status is changed before settling so that the store's next poll sees how the user
        // left the pay station; null leaves the order as created.
        if (status != null)
            XStore.orders.get(id).status = status;
        settle();
        return id;
    }

    private Set<String> savedOrders() {
        // If nothing has been saved yet, this reads as an empty set.
        return activity.getSharedPreferences("xsolla_prefs", Context.MODE_PRIVATE).getStringSet("orders", Set.of());
    }

    private long count(String line) {
        // Counts exact matches, so reporting the same order twice shows as a count of 2.
        return ShadowMobileLib.calls.stream().filter(line::equals).count();
    }

    @Test
    public void pricesAndPaidOrderReportedUntilReleased() throws Exception {
        MobileLib.androidStore_createStore(2, 0, 3);
        settle();
        assertTrue(MobileLib.androidStore_isBillingSupported());
        MobileLib.androidStore_addInApp("gold_100");
        MobileLib.androidStore_addInApp("vip_month");
        MobileLib.androidStore_addInApp("starter_pack"); // the catalog's seventh item: the second page
        MobileLib.androidStore_queryInAppsInfo();
        assertTrue(called("native androidStoreOnInAppDetailsChanged(gold_100, USD, 0.99)"));
        assertTrue(called("native androidStoreOnInAppDetailsChanged(starter_pack, USD, 2.99)"));
        // vip_month was added but must produce no callback at all; only gold_100 and starter_pack
        // get prices.
        assertFalse(ShadowMobileLib.calls.stream().anyMatch(c -> c.contains("vip_month")));

        int paid = buy("gold_100", Status.DONE);
        // For a paid order with id 5, for example, the expected line is "native
        // androidStoreOnPurchaseFinished(gold_100, 0, , , 5)", with an empty receipt and
        // signature.
        String done = "native androidStoreOnPurchaseFinished(gold_100, 0, , , " + paid + ")";
        assertEquals(1, count(done));
        // The next poll reports the paid order again and drops a cancelled one.
        int cancelled = buy("gold_500", Status.CANCELED);
        // Settling the second purchase gives the poll another pass, so the paid order is reported
        // a second time, while only its id stays saved.
        assertEquals(2, count(done));
        assertEquals(Set.of("" + paid), savedOrders());

        MobileLib.androidStore_releaseOrder("" + paid);
        // Once released, the paid order is no longer reported, so the count stays at 2 through
        // this third purchase.
        int unpaid = buy("gold_100", null);
        assertEquals(2, count(done));
        // Neither the untouched order nor the cancelled one ever produced a purchase callback.
        assertFalse(ShadowMobileLib.calls.stream().anyMatch(c -> c.endsWith(", " + unpaid + ")") || c.endsWith(", " + cancelled + ")")));
        // The released order has left the saved set, and the unpaid one, still open, is kept.
        assertEquals(Set.of("" + unpaid), savedOrders());
    }

    @Test
    public void localeAndCurrencyFollowShopSettings() throws Exception {
        String[][] cases = { // device country, xla_country_default, locale|currency sent with the order
                {"ru", "us", "ru|RUB"},   // the country's own key
                {"fr", "de", "de|EUR"},   // no key: the default country's key
                {"fr", "auto", "fr|EUR"}, // auto, no key: derived from the country
                {"cn", "auto", "cn|CNY"}, // auto with a key; zh is sent as cn
        };
        for (String[] c : cases) {
            // Each case changes the country the game reports and sends fresh shop_settings, then
            // creates the store again before buying.
            ShadowMobileLib.country = c[0];
            MobileLib.utils_sendTsvToJava("shop_settings", "//!//\tshop_settings\nkey\tvalue\nxla_country_default\t" + c[1]
                    + "\nxla_country_ru\tru|RUB\nxla_country_de\tde|EUR\nxla_country_cn\tzh|CNY\n");
            MobileLib.androidStore_createStore(2, 0, 3);
            settle();
            PaymentOptions options = XStore.orders.get(buy("gold_100", null)).options;
            // The message names the device country and the default, so a failing case can be told
            // apart.
            assertEquals(c[0] + " " + c[1], c[2], options.locale + "|" + options.currency);
        }
    }

    @Test
    public void callsWhileTheItemsAreStillPagedStartNoSecondPaging() throws Exception {
        MobileLib.androidStore_createStore(2, 0, 3);
        MobileLib.androidStore_queryInAppsInfo();
        settle();
        // The query is made before the first settle, while the store is still paging. Two
        // getVirtualItems lines are one pass over the catalog's two pages; a second paging would
        // add more.
        assertEquals(2, ShadowLog.getLogsForTag("XStore").stream().filter(log -> log.msg.startsWith("getVirtualItems(")).count());
    }

    @Test
    public void withoutBillingEachCallReconnects() throws Exception {
        // With only a login id in sdks_settings, the store cannot load its items, as the error
        // count below shows.
        MobileLib.utils_sendTsvToJava("sdks_settings", "//!//\tsdks_settings\nkey\tvalue\nxsolla_login_id\tgame-xsolla-login\n");
        MobileLib.androidStore_createStore(2, 0, 3);
        settle();
        // The order count is taken before the purchase, to show that the failed purchase created
        // no order.
        int orders = XStore.orders.size();
        MobileLib.androidStore_addInApp("gold_100");
        MobileLib.androidStore_queryInAppsInfo();
        settle();
        MobileLib.androidStore_purchaseSku("gold_100", false);
        settle();
        assertFalse(MobileLib.androidStore_isBillingSupported());
        // Three onError lines, one each for the creation, the query and the purchase, show that
        // each call tried to load the items again.
        assertEquals(3, ShadowLog.getLogsForTag("XsollaStore").stream()
                .filter(log -> log.msg.startsWith("getVirtualItemsCallback::onError")).count());
        assertEquals(orders, XStore.orders.size());
        assertFalse(ShadowMobileLib.calls.stream().anyMatch(c -> c.contains("androidStoreOn")));
    }
}
