/*
 * Tests the start of the analytics SDK services and how events reach them. doStartSDKs creates
 * each enabled service with its configured keys, and isSDKsInitFinished turns true once all of
 * them are up. Events sent before the start do not appear in any service log. Each service logs
 * its calls under its own tag, and logged() searches those lines by substring.
 */
package com.tornerix.mobilelib.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.admanager.AppLovinService;
import com.tornerix.mobilelib.googleplaygames.GooglePlayGames;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class SdkServicesTest extends GameTestBase {

    /** The services of an earlier test's activity stay behind in static fields: forget them. */
    @Before
    public void forgetEarlierServices() {
        // Each of the eight classes keeps its instance in a static m_self, and MRGS also keeps
        // m_SetUserAfterInit, so all of them are cleared before each test.
        for (Class<?> service : new Class<?>[]{AppMetricaService.class, AppsFlyerService.class, FacebookService.class,
                FirebaseService.class, MRGSService.class, TenjinService.class, AppLovinService.class, GooglePlayGames.class}) {
            ReflectionHelpers.setStaticField(service, "m_self", null);
        }
        ReflectionHelpers.setStaticField(MRGSService.class, "m_SetUserAfterInit", false);
    }

    static boolean logged(String tag, String text) {
        // This is a substring match, unlike the exact match in AppLovinServiceTest, so a line only
        // has to contain the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startCreatesEveryEnabledServiceAndFinishesWhenAllAreUp() throws Exception {
        assertFalse(MobileLibActivity.isSDKsInitFinished());
        MobileLibActivity.doStartSDKs();
        settle();
        assertTrue(MobileLibActivity.isSDKsInitFinished());
        assertTrue(logged("Tenjin", "connect sdkKey game-tenjin-key appStore other"));
        assertTrue(logged("MRGS", "service appId 1001 secret game-mrgs-secret"));
        assertTrue(logged("AppsFlyer", "start devKey game-af-dev-key"));
    }

    @Test
    public void appsFlyerConversionReachesTheGameAsOrganic() throws Exception {
        MobileLibActivity.doStartSDKs();
        settle();
        // A conversion with no campaign reaches the game as Organic with two empty fields.
        assertTrue(called("native setConversionInfo(Organic, , )"));
    }

    @Test
    public void eventsReachTheirServicesWithTheirValuesOnlyOnceUp() throws Exception {
        // AppMetrica is activated at activity start with its own key, before doStartSDKs. After
        // the start, a second activation logs a different key.
        assertTrue(logged("AppMetrica", "activate apiKey game-yam-key"));
        MobileLibActivity.appMetricaEvent("early", "");
        MobileLibActivity.appsflyerMetricsEvent("early");
        MobileLibActivity.facebookMetricsEvent("early");
        MobileLibActivity.firebaseLogEvent("early", "{}");
        MobileLibActivity.setFirebaseUserProps("{\"early\":1}");
        // Two user ids are passed to MRGS before the start, and only mrgs-2, sent with false,
        // shows up afterwards.
        MobileLibActivity.MRGSAuthorizeUser("mrgs-1", true);
        MobileLibActivity.MRGSAuthorizeUser("mrgs-2", false);
        MobileLibActivity.doStartSDKs();
        settle();
        // player_name becomes name and the number 5 becomes 5.0 in the profile, which is reported
        // for uid-42 along with the event.
        MobileLibActivity.amplitudeLogEvent("level_up", "{\"level\":3}", "{\"player_name\":\"Ann\",\"coins\":5}", "uid-42");
        MobileLibActivity.appMetricaEvent("shop_open", "");
        MobileLibActivity.appsflyerMetricsEvent("tutorial_done");
        MobileLibActivity.facebookMetricsEvent("fb_level");
        MobileLibActivity.firebaseLogEvent("stage", "{\"n\":2}");
        MobileLibActivity.setFirebaseUserProps("{\"tier\":\"gold\"}");

        for (String tag : new String[]{"AppMetrica", "AppsFlyer", "AppEventsLogger", "FirebaseAnalytics"}) {
            assertFalse(tag, logged(tag, "early"));
        }
        assertTrue(logged("AppMetrica", "activate apiKey game-appmetrica-key, firstActivationAsUpdate false")); // a new install
        assertTrue(logged("AppMetrica", "userProfileID uid-42"));
        assertTrue(logged("AppMetrica", "reportUserProfile uid-42 {coins=5.0, name=Ann}"));
        assertTrue(logged("AppMetrica", "reportEvent level_up {\"level\":3}"));
        assertTrue(logged("AppMetrica", "reportEvent shop_open"));
        assertTrue(logged("AppsFlyer", "logEvent tutorial_done {}"));
        assertTrue(logged("AppEventsLogger", "logEvent fb_level {}"));
        // Firebase events carry three memory fields, placed before the game's own n=2.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("logEvent stage {")
                && log.msg.contains("available_heap_size_mb=") && log.msg.contains("device_available_om_mb=")
                && log.msg.contains("max_heap_size_mb=") && log.msg.endsWith("n=2}")));
        assertTrue(logged("FirebaseAnalytics", "setUserProperty tier=gold"));
        assertTrue(logged("MRGS", "setUserId mrgs-2"));
        assertFalse(logged("MRGS", "setUserId mrgs-1"));
    }

    @Test
    public void profileAttributesStayApartAndNeedANameAndBadJsonSendsBareEvents() throws Exception {
        MobileLibActivity.doStartSDKs();
        settle();
        MobileLibActivity.amplitudeLogEvent("a", "",
                "{\"player_name\":\"Ann\",\"notifications\":\"ON\",\"tutorial_skipped\":\"F\",\"release_build\":\"T\"}", "uid-1");
        assertTrue(logged("AppMetrica",
                "reportUserProfile uid-1 {name=Ann, notifications_enabled=true, release_build=true, tutorial_skipped=false}"));
        // Without player_name no profile is reported for uid-2, but the event still goes out.
        MobileLibActivity.amplitudeLogEvent("b", "", "{\"coins\":5}", "uid-2");
        assertTrue(logged("AppMetrica", "reportEvent b"));
        assertFalse(logged("AppMetrica", "uid-2"));
        // Text that is not JSON sends the event with empty parameters and sets no user property.
        MobileLibActivity.firebaseLogEvent("crash", "not json");
        MobileLibActivity.setFirebaseUserProps("not json");
        assertTrue(logged("FirebaseAnalytics", "logEvent crash {}"));
        assertFalse(logged("FirebaseAnalytics", "setUserProperty"));
    }
}
