/*
 * Checks the Tapjoy offerwall path under Robolectric. Starting the SDKs initializes the service,
 * and showing the "offerwall" placement starts Tapjoy's TJAdUnitActivity with the placement name
 * as an extra. Currency credited while the game is paused reaches the game's addEarnedCurrency
 * callback when it resumes, and spending past the balance is logged as a failure. A second case
 * sends sdks_settings that enable the offerwall but give no SDK key; it expects the start to
 * finish with a connect failure and nothing shown. The assertions read log lines under the tag
 * TapjoyOfferwallService and the native callbacks recorded in ShadowMobileLib.calls.
 */
package com.tornerix.mobilelib.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tapjoy.TJAwardCurrencyListener;
import com.tapjoy.Tapjoy;
import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.game.ShadowMobileLib;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class TapjoyOfferwallServiceTest extends GameTestBase {
    /**
     * True when any log line under the service's tag contains the text; nothing here clears the
     * log, so earlier lines in the same test also match.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("TapjoyOfferwallService").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void offerwallAndCurrency() throws Exception {
        MobileLibActivity.doStartSDKs();
        settle();
        assertTrue(TapjoyOfferwallService.isInitialized());

        MobileLibActivity.showTapjoyPlacement("offerwall");
        shadowOf(Looper.getMainLooper()).idle();
        Intent offerwall = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tapjoy.TJAdUnitActivity", offerwall.getComponent().getClassName());
        assertEquals("offerwall", offerwall.getStringExtra("placement"));

        // The user completes an offer while away; the game learns of it when it comes back.
        Tapjoy.awardCurrency(30, new TJAwardCurrencyListener() {
            public void onAwardCurrencyResponse(String currencyName, int balance) {
            }

            public void onAwardCurrencyResponseFailure(String error) {
            }
        });
        // Clearing the recorded callbacks first means the assertion below can only be met by the
        // pause/resume cycle, not by anything reported during startup.
        ShadowMobileLib.calls.clear();
        controller.pause().resume();
        settle();
        assertTrue(called("native addEarnedCurrency(coins, 30)"));

        // 30 spends the whole credited balance, so the following spend of 1 finds 0 coins and
        // exactly one failure line is expected.
        MobileLibActivity.spendTapjoyCurrency(30);
        MobileLibActivity.spendTapjoyCurrency(1);
        settle();
        assertEquals(1, ShadowLog.getLogsForTag("TapjoyOfferwallService").stream()
                .filter(log -> log.msg.contains("onSpendCurrencyResponseFailure('Balance too low: 0 coins')")).count());
    }

    @Test
    public void withoutAnSdkKeyTheStartEndsButNothingIsShown() throws Exception {
        // The table has a marker line, a key/value header and a single row that enables the
        // offerwall, with no row for an SDK key.
        MobileLib.utils_sendTsvToJava("sdks_settings", "//!//\tsdks_settings\nkey\tvalue\ntapjoy_offerwall_enabled\ttrue\n");
        MobileLibActivity.doStartSDKs();
        settle();
        assertTrue(TapjoyOfferwallService.isInitialized());
        // The SDK start must still be reported finished even though Tapjoy failed to connect.
        assertTrue(MobileLibActivity.isSDKsInitFinished());
        assertTrue(logged("onConnectFailure"));

        MobileLibActivity.showTapjoyPlacement("offerwall");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed connect must not be followed by any earned-currency callback.
        assertEquals(List.of(), ShadowMobileLib.calls.stream().filter(c -> c.contains("EarnedCurrency")).toList());
    }
}
