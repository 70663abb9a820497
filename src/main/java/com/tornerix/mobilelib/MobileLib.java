/*
 * Static bridge between native code and the Android services hosted by MobileLibActivity. The
 * native methods are implemented in a loaded native library and are how Java hands results into
 * it: purchase and price updates, sign-in and post states, ad completions, notifications and
 * keyboard text. The static Java methods forward requests to the activity stored by init, through
 * its getters for the store, Play Games, Facebook, Twitter, ads, notifications and on-screen
 * keyboard, or to Utils and AppInfo. init must run before any method that reads mobileLib, since
 * the field starts null.
 */
package com.tornerix.mobilelib;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.tornerix.mobilelib.googleplaygames.GooglePlayGames;
import com.tornerix.mobilelib.utils.AppInfo;
import com.tornerix.mobilelib.utils.Utils;

public class MobileLib {
    private static final String TAG = "MobileLib";
    /**
     * Null until setAssetManager runs; getAssetManager returns whatever was last stored.
     */
    private static AssetManager assetManager;
    /**
     * Single shared activity reference; a later init call replaces it for every method in this
     * class.
     */
    private static MobileLibActivity mobileLib;

    /**
     * Calling any native method before its library is loaded throws UnsatisfiedLinkError.
     */
    public static native void adManagerOnAdFinished(String provider, boolean success);

    public static native void addEarnedCurrency(String currency, int amount);

    public static native String androidStoreGetCountry();

    public static native boolean androidStoreIsSubsctiption(String sku);

    public static native void androidStoreLockInAppPricesMutex();

    public static native void androidStoreLockSubscriptionPricesMutex();

    public static native void androidStoreOnConsumeFinished(String sku, int result);

    public static native void androidStoreOnInAppDetailsChanged(String sku, String currency, float priceValue);

    /**
     * Purchase results carry the receipt, signature and order id along with the SKU and result
     * code, all in one call.
     */
    public static native void androidStoreOnPurchaseFinished(String sku, int result, String receipt, String signature, String orderId);

    public static native void androidStoreOnQueryFinished(int result, int itemType);

    public static native void androidStoreOnSkuOwned(String sku);

    public static native void androidStoreOnSubscriptionDetailsChanged(String sku, String currency, float priceValue);

    public static native void androidStoreUnlockInAppPricesMutex();

    public static native void androidStoreUnlockSubscriptionPricesMutex();

    public static native void facebookOnLoginStateChanged(int state);

    public static native void facebookOnPostStateChanged(int state);

    public static native void facebookSetPlayerInfo(String playerId, String playerName);

    public static native void googlePlayGamesOnAchievementStateChanged(String achievementId, int state);

    public static native void googlePlayGamesOnLeaderboardStateChanged(String leaderboardId, int state);

    public static native void googlePlayGamesOnLoginStateChanged(int state);

    public static native void googlePlayGamesSetPlayerInfo(String playerId, String playerName);

    public static native void googlePlayGamesSetSignIn(boolean signedIn);

    public static native void notificationOnNotificationReceived(boolean launchedApp, String title, String text, String payload, boolean local);

    public static native void onPause();

    public static native void onResume();

    public static native void onScreenKeyboardOnClosed(String text, boolean cancelled);

    public static native void setConversionInfo(String status, String mediaSource, String campaign);

    public static native void twitterOnLoginStateChanged(int state);

    public static native void twitterOnPostStateChanged(int state);

    public static native void utilsOnSystemMessageBoxClosed(int buttonIndex);

    public static void init(MobileLibActivity mobileLibActivity) {
        mobileLib = mobileLibActivity;
    }

    public static void setAssetManager(AssetManager manager) {
        assetManager = manager;
    }

    public static AssetManager getAssetManager() {
        return assetManager;
    }

    /**
     * Returns the same object init stored, typed as a plain Activity, or null before init.
     */
    public static Activity getActivity() {
        return mobileLib;
    }

    /**
     * Both checks must pass; otherwise sign-in is silently skipped rather than reported.
     */
    public static void googlePlayGames_signIn() {
        if (GooglePlayGames.isInitialized() && mobileLib.getGooglePlayGames() != null) {
            mobileLib.getGooglePlayGames().signIn();
        }
    }

    public static void googlePlayGames_signOut() {
        if (GooglePlayGames.isInitialized() && mobileLib.getGooglePlayGames() != null) {
            mobileLib.getGooglePlayGames().signOut();
        }
    }

    /**
     * Answers false both when Play Games is not ready and when the player is signed out, so
     * callers cannot tell those apart.
     */
    public static boolean googlePlayGames_isSignedIn() {
        if (GooglePlayGames.isInitialized() && mobileLib.getGooglePlayGames() != null) {
            return mobileLib.getGooglePlayGames().isSignedIn();
        }
        return false;
    }

    /**
     * Requires Play Games to be set up: unlike the sign-in helpers there is no readiness check
     * here or in the calls below, so a null getGooglePlayGames() result throws
     * NullPointerException.
     */
    public static void googlePlayGames_unlockAchievement(String achievementId) {
        mobileLib.getGooglePlayGames().unlockAchievement(achievementId);
    }

    public static void googlePlayGames_showAchievementsOverlay() {
        mobileLib.getGooglePlayGames().showAchievementsOverlay();
    }

    public static void googlePlayGames_refreshAchievementCache() {
        mobileLib.getGooglePlayGames().loadAchievements();
    }

    public static boolean googlePlayGames_isAchievementLocked(String achievementId) {
        return mobileLib.getGooglePlayGames().isAchievementLocked(achievementId);
    }

    public static void googlePlayGames_submitScore(String leaderboardId, int score) {
        mobileLib.getGooglePlayGames().submitScore(leaderboardId, score);
    }

    public static void googlePlayGames_showAllLeaderboardOverlay() {
        mobileLib.getGooglePlayGames().showAllLeaderboardOverlay();
    }

    public static void googlePlayGames_showSpecificLeaderboardOverlay(String leaderboardId) {
        mobileLib.getGooglePlayGames().showSpecificLeaderboardOverlay(leaderboardId);
    }

    /**
     * Arguments reach open in a different order: title before initialText, and inputType before
     * maxLength. Keep both orders in step when changing either signature.
     */
    public static void onScreenKeyboard_open(String initialText, String title, int maxLength, int inputType, boolean cancelable) {
        mobileLib.getOnScreenKeyboard().open(title, initialText, inputType, maxLength, cancelable);
    }

    public static void onScreenKeyboard_close() {
        mobileLib.getOnScreenKeyboard().close();
    }

    /**
     * Both ints are ordinals into eStoreTypes.values(); for example storeType 1 selects the second
     * declared constant. An out-of-range value throws ArrayIndexOutOfBoundsException, and
     * reordering the enum changes what each int means.
     */
    public static void androidStore_createStore(int storeType, int fallbackStoreType, int attemptMax) {
        mobileLib.createAndroidStore(MobileLibActivity.eStoreTypes.values()[storeType], MobileLibActivity.eStoreTypes.values()[fallbackStoreType], attemptMax);
    }

    /**
     * Inverse of the ordinal mapping in androidStore_createStore. Any exception, such as no store
     * yet, is logged and yields 0, which is also the first constant's ordinal, so the two cases
     * look the same.
     */
    public static int androidStore_getStoreId() {
        try {
            return mobileLib.GetCurrentStoreType().ordinal();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Failures are logged and swallowed, so the caller gets no signal that the SKU was not
     * registered.
     */
    public static void androidStore_addInApp(String sku) {
        try {
            mobileLib.getAndroidStore().addInApp(sku);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public static void androidStore_addSubscription(String sku) {
        try {
            mobileLib.getAndroidStore().addSubscription(sku);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * No try/catch here, so unlike addInApp an exception from the store reaches the caller.
     */
    public static void androidStore_purchaseSku(String sku, boolean isSubscription) {
        if (isSubscription) {
            mobileLib.getAndroidStore().startSubscription(sku);
        } else {
            mobileLib.getAndroidStore().startPurchase(sku);
        }
    }

    /**
     * This and the next two calls have no null guard; a store must already exist.
     */
    public static void androidStore_restorePurchases() {
        mobileLib.getAndroidStore().restorePurchases();
    }

    public static void androidStore_releaseOrder(String orderId) {
        mobileLib.getAndroidStore().releaseOrder(orderId);
    }

    public static void androidStore_queryInAppsInfo() {
        mobileLib.getAndroidStore().queryInAppsInfo();
    }

    /**
     * Guarded like addSubscription, while queryInAppsInfo above is not; exceptions here are only
     * logged.
     */
    public static void androidStore_querySubscriptionsInfo() {
        try {
            mobileLib.getAndroidStore().querySubscriptionsInfo();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Each capability query below answers false while no store exists, so "unsupported" and "not
     * created yet" look alike.
     */
    public static boolean androidStore_isBillingSupported() {
        if (mobileLib.getAndroidStore() != null) {
            return mobileLib.getAndroidStore().isBillingSupported();
        }
        return false;
    }

    public static boolean androidStore_isValidateSupported() {
        if (mobileLib.getAndroidStore() == null) {
            return false;
        }
        return mobileLib.getAndroidStore().isValidateSupport();
    }

    public static boolean androidStore_isSubscriptionSupported() {
        if (mobileLib.getAndroidStore() == null) {
            return false;
        }
        return mobileLib.getAndroidStore().isSubscriptionSupport();
    }

    /**
     * Reads the store once into a local, so the null check and the call see the same object.
     */
    public static boolean androidStore_isStoreInitFinished() {
        IAndroidStore androidStore = mobileLib.getAndroidStore();
        if (androidStore == null) {
            return false;
        }
        return androidStore.isStoreInitFinished();
    }

    public static boolean androidStore_isStorePricesReady() {
        if (mobileLib.getAndroidStore() == null) {
            return false;
        }
        return mobileLib.getAndroidStore().isStorePricesReady();
    }

    public static boolean androidStore_isEmailReceiptSupported() {
        if (mobileLib.getAndroidStore() == null) {
            return false;
        }
        return mobileLib.getAndroidStore().isEmailReceiptSupported();
    }

    public static boolean androidStore_isEmailReceiptEnabled() {
        if (mobileLib.getAndroidStore() == null) {
            return false;
        }
        return mobileLib.getAndroidStore().isEmailReceiptEnabled();
    }

    /**
     * Unlike the getters above, there is no null guard; a missing store throws
     * NullPointerException.
     */
    public static void androidStore_setEmailReceiptEnabled(boolean enabled) {
        mobileLib.getAndroidStore().setEmailReceiptEnabled(enabled);
    }

    public static void openStorePage() {
        mobileLib.getAndroidStore().openStorePage();
    }

    /**
     * Facebook and Twitter calls forward with no null checks on the service objects.
     */
    public static void facebook_signIn(boolean interactive) {
        mobileLib.getFacebook().signIn(interactive);
    }

    public static void facebook_signOut() {
        mobileLib.getFacebook().signOut();
    }

    public static boolean facebook_isSignedIn() {
        return mobileLib.getFacebook().isSignedIn();
    }

    public static boolean facebook_postStatusUpdate(String message, String name, String caption, String description, String link) {
        return mobileLib.getFacebook().postStatusUpdate(message, name, caption, description, link);
    }

    public static void twitter_postStatusUpdate(String message, String link) {
        mobileLib.getTwitter().postStatus(message, link);
    }

    /**
     * Order strings are handed over unparsed; their format is up to the ad manager.
     */
    public static void ads_set3GAdOrder(String order) {
        mobileLib.getAdManager().set3GAdOrder(order);
    }

    public static void ads_setWifiAdOrder(String order) {
        mobileLib.getAdManager().setWifiAdOrder(order);
    }

    public static void ads_setOfferwallProvider(String provider) {
        mobileLib.getAdManager().setOfferwallProvider(provider);
    }

    public static void ads_setOfferwallUserId(String userId) {
        mobileLib.getAdManager().setOfferwallUserId(userId);
    }

    public static void ads_showAd() {
        mobileLib.getAdManager().showAd();
    }

    /**
     * Returns the ad manager's own result unchanged.
     */
    public static boolean ads_showOfferwall() {
        return mobileLib.getAdManager().showOfferWall();
    }

    public static void ads_toggleBanner(boolean visible) {
        mobileLib.getAdManager().toggleBanner(visible);
    }

    public static boolean ads_isLimitAdTrackingEnabled() {
        return mobileLib.getAdManager().isLimitAdTrackingEnabled();
    }

    public static String ads_getADID() {
        return mobileLib.getAdManager().getADID();
    }

    public static void ads_setAdsEnabled(boolean enabled) {
        mobileLib.getAdManager().setAdsEnabled(enabled);
    }

    /**
     * Title, message, delay, repeat flag and id pass through unchanged, and the ad-free
     * notifications service's return value is returned as is.
     */
    public static int notifications_setNotification(String title, String message, int delay, boolean repeat, int id) {
        return mobileLib.getNotifications().setNotification(title, message, delay, repeat, id);
    }

    public static void notifications_cancelNotification(int id) {
        mobileLib.getNotifications().cancelNotification(id);
    }

    public static void notifications_cancelAllNotifications() {
        mobileLib.getNotifications().cancelAllNotifications();
    }

    /**
     * Both OBB methods use one helper; the third argument true selects the main file and false the
     * patch file.
     */
    public static String obb_getAPKExpansionMainFilePath(boolean fullPath) {
        return AppInfo.GetExpansionFilePath(mobileLib, fullPath, true);
    }

    public static String obb_getAPKExpansionPatchFilePath(boolean fullPath) {
        return AppInfo.GetExpansionFilePath(mobileLib, fullPath, false);
    }

    /**
     * This and the other plain Utils calls do not read mobileLib in this class.
     */
    public static int utils_getNetworkType() {
        return Utils.getNetworkType();
    }

    public static void utils_systemMessageBox(String title, String message, String button1, String button2, String button3) {
        Utils.showSystemMessageBox(title, message, button1, button2, button3);
    }

    public static String utils_getInternalStoragePath() {
        return Utils.getInternalStoragePath();
    }

    public static String utils_getDeviceId() {
        return Utils.getDeviceId();
    }

    /**
     * Passes mobileLib directly, so before init AppInfo receives null.
     */
    public static String utils_getSimpleName() {
        return AppInfo.GetSimpleName(mobileLib);
    }

    public static long utils_getTotalRam() {
        return Utils.getTotalRam();
    }

    /**
     * Overloads are chosen by the static type of value: setSharedPrefs("k", 5) goes to the int
     * form, setSharedPrefs("k", "5") to the String form.
     */
    public static void utils_setSharedPrefs(String key, String value) {
        Utils.setSharedPrefs(key, value);
    }

    public static void utils_setSharedPrefs(String key, int value) {
        Utils.setSharedPrefs(key, value);
    }

    public static void utils_setSharedPrefs(String key, boolean value) {
        Utils.setSharedPrefs(key, value);
    }

    /**
     * Each getter reads back the type written by the matching setter overload.
     */
    public static String utils_getSharedPrefsString(String key) {
        return Utils.getSharedPrefsString(key);
    }

    public static int utils_getSharedPrefsInt(String key) {
        return Utils.getSharedPrefsInt(key);
    }

    public static boolean utils_getSharedPrefsBoolean(String key) {
        return Utils.getSharedPrefsBoolean(key);
    }

    /**
     * Name and content are passed to the activity as given.
     */
    public static void utils_sendTsvToJava(String name, String content) {
        mobileLib.sendTsvToJava(name, content);
    }

    /**
     * The String form takes no default; the int and boolean forms hand their default to the
     * activity along with the key.
     */
    public static String utils_getMetaData(String key) {
        return mobileLib.getMetaDataString(key);
    }

    public static int utils_getMetaData(String key, int defaultValue) {
        return mobileLib.getMetaDataInteger(key, defaultValue);
    }

    public static boolean utils_getMetaData(String key, boolean defaultValue) {
        return mobileLib.getMetaDataBoolean(key, defaultValue);
    }
}
