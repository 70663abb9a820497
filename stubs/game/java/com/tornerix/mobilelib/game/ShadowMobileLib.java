/*
 * Stand-in for the native game that drives the library: Robolectric answers MobileLib's native
 * methods (the game's callbacks) with this shadow. Each callback is printed as one line,
 * "native name(arg, ...)", and kept in calls; androidStoreGetCountry answers the setting
 * game.country (default us), androidStoreIsSubsctiption whether the game added the sku as a
 * subscription.
 */
package com.tornerix.mobilelib.game;

import com.tornerix.mobilelib.MobileLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Implements(MobileLib.class)
public class ShadowMobileLib {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public static final Set<String> subscriptions = Collections.synchronizedSet(new HashSet<>());
    public static String country = System.getProperty("game.country", "us");
    public static boolean print = false;

    private static void call(String name, Object... args) {
        StringBuilder line = new StringBuilder("native ").append(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i > 0 ? ", " : "").append(args[i]);
        }
        calls.add(line.append(')').toString());
        if (print) {
            System.out.println(line);
        }
    }

    @Implementation
    protected static void adManagerOnAdFinished(String provider, boolean success) {
        call("adManagerOnAdFinished", provider, success);
    }

    @Implementation
    protected static void addEarnedCurrency(String currency, int amount) {
        call("addEarnedCurrency", currency, amount);
    }

    @Implementation
    protected static String androidStoreGetCountry() {
        call("androidStoreGetCountry");
        return country;
    }

    @Implementation
    protected static boolean androidStoreIsSubsctiption(String sku) {
        call("androidStoreIsSubsctiption", sku);
        return subscriptions.contains(sku);
    }

    @Implementation
    protected static void androidStoreLockInAppPricesMutex() {
        call("androidStoreLockInAppPricesMutex");
    }

    @Implementation
    protected static void androidStoreLockSubscriptionPricesMutex() {
        call("androidStoreLockSubscriptionPricesMutex");
    }

    @Implementation
    protected static void androidStoreOnConsumeFinished(String sku, int result) {
        call("androidStoreOnConsumeFinished", sku, result);
    }

    @Implementation
    protected static void androidStoreOnInAppDetailsChanged(String sku, String currency, float priceValue) {
        call("androidStoreOnInAppDetailsChanged", sku, currency, priceValue);
    }

    @Implementation
    protected static void androidStoreOnPurchaseFinished(String sku, int result, String receipt, String signature, String orderId) {
        call("androidStoreOnPurchaseFinished", sku, result, receipt, signature, orderId);
    }

    @Implementation
    protected static void androidStoreOnQueryFinished(int result, int itemType) {
        call("androidStoreOnQueryFinished", result, itemType);
    }

    @Implementation
    protected static void androidStoreOnSkuOwned(String sku) {
        call("androidStoreOnSkuOwned", sku);
    }

    @Implementation
    protected static void androidStoreOnSubscriptionDetailsChanged(String sku, String currency, float priceValue) {
        call("androidStoreOnSubscriptionDetailsChanged", sku, currency, priceValue);
    }

    @Implementation
    protected static void androidStoreUnlockInAppPricesMutex() {
        call("androidStoreUnlockInAppPricesMutex");
    }

    @Implementation
    protected static void androidStoreUnlockSubscriptionPricesMutex() {
        call("androidStoreUnlockSubscriptionPricesMutex");
    }

    @Implementation
    protected static void facebookOnLoginStateChanged(int state) {
        call("facebookOnLoginStateChanged", state);
    }

    @Implementation
    protected static void facebookOnPostStateChanged(int state) {
        call("facebookOnPostStateChanged", state);
    }

    @Implementation
    protected static void facebookSetPlayerInfo(String playerId, String playerName) {
        call("facebookSetPlayerInfo", playerId, playerName);
    }

    @Implementation
    protected static void googlePlayGamesOnAchievementStateChanged(String achievementId, int state) {
        call("googlePlayGamesOnAchievementStateChanged", achievementId, state);
    }

    @Implementation
    protected static void googlePlayGamesOnLeaderboardStateChanged(String leaderboardId, int state) {
        call("googlePlayGamesOnLeaderboardStateChanged", leaderboardId, state);
    }

    @Implementation
    protected static void googlePlayGamesOnLoginStateChanged(int state) {
        call("googlePlayGamesOnLoginStateChanged", state);
    }

    @Implementation
    protected static void googlePlayGamesSetPlayerInfo(String playerId, String playerName) {
        call("googlePlayGamesSetPlayerInfo", playerId, playerName);
    }

    @Implementation
    protected static void googlePlayGamesSetSignIn(boolean signedIn) {
        call("googlePlayGamesSetSignIn", signedIn);
    }

    @Implementation
    protected static void notificationOnNotificationReceived(boolean launchedApp, String title, String text, String payload, boolean local) {
        call("notificationOnNotificationReceived", launchedApp, title, text, payload, local);
    }

    @Implementation
    protected static void onPause() {
        call("onPause");
    }

    @Implementation
    protected static void onResume() {
        call("onResume");
    }

    @Implementation
    protected static void onScreenKeyboardOnClosed(String text, boolean cancelled) {
        call("onScreenKeyboardOnClosed", text, cancelled);
    }

    @Implementation
    protected static void setConversionInfo(String status, String mediaSource, String campaign) {
        call("setConversionInfo", status, mediaSource, campaign);
    }

    @Implementation
    protected static void twitterOnLoginStateChanged(int state) {
        call("twitterOnLoginStateChanged", state);
    }

    @Implementation
    protected static void twitterOnPostStateChanged(int state) {
        call("twitterOnPostStateChanged", state);
    }

    @Implementation
    protected static void utilsOnSystemMessageBoxClosed(int buttonIndex) {
        call("utilsOnSystemMessageBoxClosed", buttonIndex);
    }
}
