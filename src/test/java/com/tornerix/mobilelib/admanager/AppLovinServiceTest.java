/*
 * Checks that AppLovin rewarded-video calls are ignored until doStartSDKs has created the service.
 * It also checks that a config enabling only AppLovin lets the SDK start finish at once, without
 * Google Play Games.
 */
package com.tornerix.mobilelib.admanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class AppLovinServiceTest extends GameTestBase {

    @Before
    public void forgetEarlierService() {
        // m_self is static and would keep a service from an earlier test. Debug logging is turned
        // on because the assertions read the service's log lines.
        ReflectionHelpers.setStaticField(AppLovinService.class, "m_self", null);
        AppLovinService.m_UseDebugLog = true;
    }

    private static boolean logged(String text) {
        // Matches whole log messages, so the "... ignored" suffix tells the two showRewardedVideo
        // calls apart.
        return ShadowLog.getLogsForTag("AppLovinService").stream().anyMatch(log -> log.msg.equals(text));
    }

    @Test
    public void rewardedVideoCallsWaitForTheService() throws Exception {
        MobileLibActivity.showRewardedVideo(1, "coins");
        assertTrue(logged("call showRewardedVideo(adProvider: '1', rewardedPlacementId: 'coins')... ignored"));
        assertFalse(MobileLibActivity.hasRewardedVideo(1, "coins"));
        MobileLibActivity.doStartSDKs();
        settle();
        MobileLibActivity.showRewardedVideo(1, "coins");
        assertTrue(logged("call showRewardedVideo(adProvider: '1', rewardedPlacementId: 'coins')..."));
        assertFalse(MobileLibActivity.hasRewardedVideo(1, "coins"));
        assertTrue(logged("call hasRewardedVideo(): false"));
    }

    @Test
    public void startWithOnlyAppLovinEnabledFinishes() {
        // Replaces the sdks_settings table with one that enables only AppLovin, led by the //!//
        // signature line the table needs.
        MobileLib.utils_sendTsvToJava("sdks_settings", "//!//\nkey\tvalue\napplovin_enabled\ttrue\n");
        assertFalse(MobileLibActivity.isSDKsInitFinished());
        MobileLibActivity.doStartSDKs();
        // No settle() comes before this check, so the start has finished within doStartSDKs
        // itself.
        assertTrue(MobileLibActivity.isSDKsInitFinished());
        assertNull(activity.getGooglePlayGames());
    }
}
