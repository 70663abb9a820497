/*
 * Tests the Myket store, created as store 3: setup, falling back when the app is missing, paged
 * and cached prices, purchase checks against a key sent in sdks_settings, and the store page. The
 * public helpers resend, newKey, storeKey, paid and buy build the game's tables and signed
 * purchase answers, and StoreApps.myket.owned holds the fake store's owned tokens. A purchase is
 * reported and its token consumed only when the answer is signed with the key registered through
 * storeKey.
 */
package com.tornerix.mobilelib.myketstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.game.GameRunner;
import com.tornerix.mobilelib.game.ShadowMobileLib;
import com.tornerix.mobilelib.game.StoreApps;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;

public class MyketStoreTest extends GameTestBase {
    /**
     * The currency text the store is expected to put in its prices.
     */
    static final String TOMAN = "\u062a\u0648\u0645\u0627\u0646";

    /** Re-sends a table of the game's with key set to value, as the game would. */
    public static void resend(String subject, String key, String value) throws Exception {
        // Reads the game's bundled table and replaces the value on the line for key; multiline
        // mode makes ^ and $ match each line.
        try (InputStream table = GameRunner.class.getResourceAsStream("/" + subject)) {
            String text = new String(table.readAllBytes(), StandardCharsets.UTF_8);
            MobileLib.utils_sendTsvToJava(subject, text.replaceAll("(?m)^" + key + "\t.*$", key + "\t" + value));
        }
    }

    public static KeyPair newKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit RSA pair.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** A fresh key pair whose public half becomes the store's key (sdks_settings keyName). */
    public static KeyPair storeKey(String keyName) throws Exception {
        KeyPair pair = newKey();
        // The private half is returned so tests can sign purchases that this key will verify.
        resend("sdks_settings", keyName, Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        return pair;
    }

    /** The purchase screen's answer when paid: purchase data signed with pair. */
    public static Intent paid(KeyPair pair, String orderId, String sku, String token) throws Exception {
        // The purchase data has purchaseState 0 and an empty developerPayload, is signed with
        // SHA1withRSA over UTF-8, and is returned with RESPONSE_CODE 0.
        String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":0,\"developerPayload\":\"\"}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(pair.getPrivate());
        signature.update(json.getBytes(StandardCharsets.UTF_8));
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signature.sign()));
    }

    /** Buys sku and answers the store's purchase screen with result, as a paying user would. */
    public static void buy(Activity activity, String sku, Intent result) {
        MobileLib.androidStore_purchaseSku(sku, false);
        shadowOf(activity).getNextStartedActivityForResult(); // Robolectric lists the sent PendingIntent's screen too
        // The purchase screen goes out as an IntentSender, so the answer is delivered straight to
        // onActivityResult with that request's code.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
    }

    @Test
    public void setupEndsWithBillingSupported() throws Exception {
        MobileLib.androidStore_createStore(3, 0, 3);
        settle();
        // Store id 3 is kept because setup succeeded.
        assertEquals(3, MobileLib.androidStore_getStoreId());
        assertTrue(MobileLib.androidStore_isBillingSupported());
    }

    @Test
    public void missingAppRetriesThenFallsBack() throws Exception {
        // With the Myket app gone, store creation fails.
        shadowOf(activity.getPackageManager()).deletePackage(StoreApps.MYKET);
        MobileLib.androidStore_createStore(3, 0, 3);
        settle();
        // The test expects four "Re-attempt to create a store" log lines, then a fallback to id 0.
        assertEquals(0, MobileLib.androidStore_getStoreId()); // DummyStore, the fallback
        assertEquals(4, ShadowLog.getLogsForTag("MobileLibActivity").stream()
                .filter(log -> log.msg.startsWith("Re-attempt to create a store")).count());
    }

    @Test
    public void pricesComeInPagesThenFromCache() throws Exception {
        // A request_size of 1 asks for prices one sku per request.
        resend("shop_settings", "request_size", "1");
        MobileLib.androidStore_createStore(3, 0, 3);
        settle();
        MobileLib.androidStore_addInApp("gold_100");
        MobileLib.androidStore_addInApp("gold_500");
        MobileLib.androidStore_queryInAppsInfo();
        settle();
        assertTrue(called("native androidStoreOnInAppDetailsChanged(gold_100, " + TOMAN + ", 49000.0)"));
        assertTrue(called("native androidStoreOnInAppDetailsChanged(gold_500, " + TOMAN + ", 249000.0)"));
        // Two SKUs fetched one at a time give two query-finished callbacks.
        assertEquals(2, Collections.frequency(ShadowMobileLib.calls, "native androidStoreOnQueryFinished(0, 2)"));
        assertTrue(MobileLib.androidStore_isStorePricesReady());

        ShadowMobileLib.calls.clear();
        MobileLib.androidStore_addInApp("gold_500");
        MobileLib.androidStore_queryInAppsInfo();
        settle();
        // The repeated query answers gold_500 from cache, with one detail callback and no
        // query-finished callback.
        assertEquals("[native androidStoreOnInAppDetailsChanged(gold_500, " + TOMAN + ", 249000.0)]",
                ShadowMobileLib.calls.toString());
    }

    @Test
    public void purchaseReportsOnlyPaidSignedPurchase() throws Exception {
        KeyPair key = storeKey("myket_public_key");
        MobileLib.androidStore_createStore(3, 0, 3);
        settle();
        MobileLib.androidStore_purchaseSku("gold_100", false);
        // An unpaid purchase reports nothing.
        settle(); // the user closes the purchase screen without paying

        // Puts token-1 in the fake store's owned list, so a consume can be seen as its removal.
        StoreApps.myket.owned.put("token-1", "gold_100");
        buy(activity, "gold_100", paid(newKey(), "MK-0", "gold_100", "token-1")); // signed with another key
        settle();
        // The purchase signed with the wrong key is neither consumed nor reported.
        assertTrue(StoreApps.myket.owned.containsKey("token-1"));

        buy(activity, "gold_100", paid(key, "MK-1", "gold_100", "token-1"));
        settle();
        // The correctly signed purchase is consumed and reported exactly once, with empty data and
        // signature fields and the order id last.
        assertFalse(StoreApps.myket.owned.containsKey("token-1"));
        assertEquals(1, ShadowMobileLib.calls.stream().filter(c -> c.startsWith("native androidStoreOnPurchaseFinished")).count());
        assertTrue(called("native androidStoreOnPurchaseFinished(gold_100, 0, , , MK-1)"));
    }

    @Test
    public void unsentPurchaseScreenFreesTheHelper() throws Exception {
        MobileLib.androidStore_createStore(3, 0, 3);
        settle();
        // Sending the purchase screen throws, and the second purchase must still be sent, which
        // shows the helper was freed.
        shadowOf(activity).setThrowIntentSenderException(true);
        MobileLib.androidStore_purchaseSku("gold_100", false);
        shadowOf(activity).setThrowIntentSenderException(false);
        MobileLib.androidStore_purchaseSku("gold_100", false);
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void openStorePageShowsThisApp() throws Exception {
        MobileLib.androidStore_createStore(3, 0, 3);
        settle();
        MobileLib.openStorePage();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The store page opens as an ACTION_VIEW market URL for this package.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), page.getDataString());
    }
}
