/*
 * Tests the Google Play store through MobileLib: price queries, purchases checked against the
 * game's RSA key, consumption, restore, and running without Play services. createStore sends the
 * bundled sdks_settings with market_public_key replaced by the public half of GAME_KEY, creates
 * store 1 and clears the recorded calls. buy starts a purchase, then answers the screen with
 * purchase JSON signed by the key it is given. finished builds the callback line a valid purchase
 * is expected to produce. Only purchases signed with GAME_KEY's private key are reported.
 */
package com.tornerix.mobilelib.googleplaystore;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.game.GameRunner;
import com.tornerix.mobilelib.game.ShadowMobileLib;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

public class GooglePlayStoreTest extends GameTestBase {
    /**
     * One RSA pair for the whole class; its private half signs the purchases the store is meant to
     * accept.
     */
    private static final KeyPair GAME_KEY = newKey();

    private static KeyPair newKey() {
        try {
            // The default size of the provider's RSA generator is used.
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The game sends its public key as market_public_key, then creates the Google Play store. */
    private void createStore() throws Exception {
        // Multiline mode lets ^ and $ match each line, so only the market_public_key row's value
        // is swapped for the Base64 X.509 encoding of the public key.
        String table = new String(GameRunner.class.getResourceAsStream("/sdks_settings").readAllBytes(), UTF_8)
                .replaceAll("(?m)^market_public_key\t.*$", "market_public_key\t"
                        + Base64.getEncoder().encodeToString(GAME_KEY.getPublic().getEncoded()));
        MobileLib.utils_sendTsvToJava("sdks_settings", table);
        // The recorded calls are cleared after settling, so tests see only what follows store
        // creation.
        MobileLib.androidStore_createStore(1, 0, 3);
        settle();
        ShadowMobileLib.calls.clear();
    }

    /**
     * Buys sku and closes Google Play's purchase screen with a purchase that signer signed; answers
     * the purchase JSON and signature.
     */
    private String[] buy(String sku, boolean subscription, PrivateKey signer) throws Exception {
        MobileLib.androidStore_purchaseSku(sku, subscription);
        // Only the looper is idled, so the purchase screen stays open and can be answered below.
        shadowOf(getMainLooper()).idle();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The purchase token is derived from the sku: gold_100 gives token-gold_100.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-" + sku + "\",\"acknowledged\":false}";
        // An SHA1withRSA signature over the UTF-8 JSON, Base64-encoded, is what gets checked
        // against market_public_key.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer);
        signature.update(json.getBytes(UTF_8));
        String signed = Base64.getEncoder().encodeToString(signature.sign());
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signed));
        settle();
        return new String[]{json, signed};
    }

    private static String finished(String sku, String[] receipt) {
        // For example, finished("gold_100", {J, S}) gives "native
        // androidStoreOnPurchaseFinished(gold_100, 0, J, S, )", ending in an empty last field.
        return "native androidStoreOnPurchaseFinished(" + sku + ", 0, " + receipt[0] + ", " + receipt[1] + ", )";
    }

    @Test
    public void pricesArriveBetweenLockAndUnlock() throws Exception {
        createStore();
        MobileLib.androidStore_addInApp("gold_100");
        MobileLib.androidStore_addInApp("gold_500");
        MobileLib.androidStore_addInApp("vip_month");
        MobileLib.androidStore_queryInAppsInfo();
        settle();
        MobileLib.androidStore_addSubscription("vip_month");
        MobileLib.androidStore_querySubscriptionsInfo();
        settle();
        // Each batch of prices sits between a lock and an unlock call. vip_month was added as an
        // in-app but gets no in-app price; its price comes only after it is added as a
        // subscription.
        assertEquals(List.of("native androidStoreLockInAppPricesMutex()",
                "native androidStoreOnInAppDetailsChanged(gold_100, USD, 0.99)",
                "native androidStoreOnInAppDetailsChanged(gold_500, USD, 4.99)",
                "native androidStoreUnlockInAppPricesMutex()",
                "native androidStoreOnQueryFinished(0, 2)",
                "native androidStoreLockSubscriptionPricesMutex()",
                "native androidStoreOnSubscriptionDetailsChanged(vip_month, USD, 2.99)",
                "native androidStoreUnlockSubscriptionPricesMutex()",
                "native androidStoreOnQueryFinished(0, 2)"), ShadowMobileLib.calls);
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndFreesTheStore() throws Exception {
        createStore();
        // The purchase screen is left unanswered. The next purchase opening a screen shows the
        // store is free again, and no callback is reported.
        MobileLib.androidStore_purchaseSku("gold_100", false);
        settle();
        MobileLib.androidStore_purchaseSku("vip_month", true);
        shadowOf(getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of(), ShadowMobileLib.calls);
    }

    @Test
    public void unknownSkuFreesTheStore() throws Exception {
        createStore();
        // The unknown sku must not leave the store busy, which the next purchase opening a screen
        // proves.
        MobileLib.androidStore_purchaseSku("no_such_sku", false);
        settle();
        MobileLib.androidStore_purchaseSku("gold_100", false);
        shadowOf(getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void paidPurchaseIsReportedConsumedAndSentToMrgs() throws Exception {
        // The SDKs are started here so the purchase also reaches the MRGS log tag that is checked
        // below.
        MobileLibActivity.doStartSDKs();
        createStore();
        String[] receipt = buy("gold_100", false, GAME_KEY.getPrivate());
        // gold_100 is not in ShadowMobileLib.subscriptions, so after the library asks, the item is
        // consumed.
        assertEquals(List.of(finished("gold_100", receipt), "native androidStoreIsSubsctiption(gold_100)",
                "native androidStoreOnConsumeFinished(gold_100, 0)"), ShadowMobileLib.calls);
        assertEquals("addPurchase google sku {\"productId\":\"gold_100\",\"type\":\"inapp\",\"title\":\"100 gold\","
                + "\"name\":\"100 gold\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"price\":\"$0.99\"}"
                + " purchase " + receipt[0] + " signature " + receipt[1], ShadowLog.getLogsForTag("MRGS").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("addPurchase")).findFirst().orElse(null));
        // A consumed item is not restored.
        MobileLib.androidStore_restorePurchases();
        settle();
        // Restore adds nothing, so the list still holds only the three purchase callbacks.
        assertEquals(3, ShadowMobileLib.calls.size());
    }

    @Test
    public void subscriptionIsKeptAndRestored() throws Exception {
        // Makes the IsSubsctiption query answer yes for vip_month, so it is kept rather than
        // consumed.
        ShadowMobileLib.subscriptions.add("vip_month");
        createStore();
        String finished = finished("vip_month", buy("vip_month", true, GAME_KEY.getPrivate()));
        MobileLib.androidStore_restorePurchases();
        settle();
        String asked = "native androidStoreIsSubsctiption(vip_month)";
        // Restore reports the same kept purchase a second time, and asks about it again.
        assertEquals(List.of(finished, asked, finished, asked), ShadowMobileLib.calls);
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsNotReported() throws Exception {
        createStore();
        // A signature made with a fresh, unrelated key fails the check, so nothing is reported.
        buy("gold_100", false, newKey().getPrivate());
        assertEquals(List.of(), ShadowMobileLib.calls);
    }

    @Test
    public void withoutPlayServicesCallsAreLoggedAndUnanswered() throws Exception {
        // Removing the Play services package leaves billing unsupported.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        createStore();
        MobileLib.androidStore_addInApp("gold_100");
        MobileLib.androidStore_queryInAppsInfo();
        MobileLib.androidStore_querySubscriptionsInfo();
        MobileLib.androidStore_purchaseSku("gold_100", false);
        MobileLib.androidStore_purchaseSku("vip_month", true);
        MobileLib.androidStore_restorePurchases();
        settle();
        // None of the calls gets an answer, and store init still counts as finished.
        assertEquals(List.of(), ShadowMobileLib.calls);
        assertFalse(MobileLib.androidStore_isBillingSupported());
        assertTrue(MobileLib.androidStore_isStoreInitFinished());
        // The test expects exactly five "Billing not supported." lines from these calls.
        assertEquals(5, ShadowLog.getLogsForTag("GooglePlayStore").stream()
                .filter(log -> log.msg.endsWith("Billing not supported.")).count());
    }

    @Test
    public void storePageOpensThePlayListing() throws Exception {
        createStore();
        MobileLib.openStorePage();
        shadowOf(getMainLooper()).idle();
        // The Play listing is opened through a market URL built from this app's package name.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
