/*
 * Runs a game's Android activity and forwards each lifecycle, configuration, activity-result and
 * key event to a map of services keyed by class name. Static entry points reach the single live
 * instance through a static reference that the constructor sets. The store service is picked by
 * createAndroidStore, and each OnErrorInitializationStore call removes the failed store and builds
 * the current store again, then the fallback, then DummyStore. Settings tables arrive through
 * sendTsvToJava, and their "sdks_settings" flags decide which services startSDKs creates and which
 * ones isSDKsInitFinished waits for, so those settings must be loaded before doStartSDKs. Ads
 * consent runs through the User Messaging Platform, and a flag records when that request is
 * finished.
 */
package com.tornerix.mobilelib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.activity.ComponentActivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.tornerix.mobilelib.admanager.AdManager;
import com.tornerix.mobilelib.admanager.AppLovinService;
import com.tornerix.mobilelib.analytics.AppMetricaService;
import com.tornerix.mobilelib.analytics.AppsFlyerService;
import com.tornerix.mobilelib.analytics.FacebookService;
import com.tornerix.mobilelib.analytics.FirebaseService;
import com.tornerix.mobilelib.analytics.MRGSService;
import com.tornerix.mobilelib.analytics.TenjinService;
import com.tornerix.mobilelib.cafebazaarstore.CafeBazaarStore;
import com.tornerix.mobilelib.dummy.DummyStore;
import com.tornerix.mobilelib.facebook.Facebook;
import com.tornerix.mobilelib.googleplaygames.GooglePlayGames;
import com.tornerix.mobilelib.googleplaystore.GooglePlayStore;
import com.tornerix.mobilelib.myketstore.MyketStore;
import com.tornerix.mobilelib.notifications.Notifications;
import com.tornerix.mobilelib.offerwall.TapjoyOfferwallService;
import com.tornerix.mobilelib.onscreenkeyboard.OnScreenKeyboard;
import com.tornerix.mobilelib.twitter.TwitterService;
import com.tornerix.mobilelib.utils.Settings;
import com.tornerix.mobilelib.xsollastore.XsollaStore;
import com.tornerix.mobilelib.yoomoneystore.EvtaTiaStore;

import java.util.HashMap;
import java.util.Map;

public class MobileLibActivity extends ComponentActivity {
    /**
     * getStoreTypeFromName matches these names ignoring case. AppStore has no case in createStore,
     * so choosing it creates no store object.
     */
    public enum eStoreTypes {DummyStore, GooglePlayStore, XsollaStore, MyketStore, EvtaTiaStore, AppStore, CafeBazaarStore}

    private static final String TAG = "MobileLibActivity";
    /**
     * Set by the constructor, so the last constructed instance wins. Every static entry point
     * below goes through this reference.
     */
    private static MobileLibActivity m_Activity = null;
    /**
     * Application context, assigned in onCreate and null before it. createStore reads the package
     * manager through it, so no store can be created before onCreate has run.
     */
    protected static Context m_Context;

    private IAndroidStore m_AndroidStore = null;
    private eStoreTypes m_CurrentStoreType = eStoreTypes.DummyStore;
    private eStoreTypes m_DefaultStore = eStoreTypes.DummyStore;
    private eStoreTypes m_FallbackStore = eStoreTypes.DummyStore;
    /**
     * Count of failed store initialisations. It is compared against m_AttemptMax and
     * m_AttemptCritical and is never reset in this class.
     */
    private int m_AttemptInit = 0;
    private int m_AttemptMax = 3;
    private int m_AttemptCritical = 10;
    /**
     * Turns LogStore output on or off. createAndroidStore reads it from the "shop_settings" table.
     */
    private boolean isLogStoreActive = false;
    private ConsentInformation m_ConsentInformation = null;
    /**
     * Saved state from the latest onCreate, kept so that services created later by createService
     * receive the same bundle.
     */
    protected static Bundle m_Bundle;

    /**
     * Set by both the success callback and the error callback of the consent request, and polled
     * through isAdsUserConsentRequestFinished.
     */
    private boolean m_isAdsUserConsentRequestFinished = false;
    /**
     * Countdown used by isSDKsInitFinished so that its "not Initialized" warnings are logged only
     * now and then, not on every poll.
     */
    private static int m_SDKsInitFinishedCounter = 0;

    /**
     * Keyed by fully qualified class name, so there is at most one entry per service class, and a
     * later entry of the same class replaces the earlier one. HashMap order is unspecified, so
     * services are notified in no fixed order.
     */
    private Map<String, MobileLibService> m_Services = new HashMap<>();
    private Settings m_settings;

    /**
     * Runs before onCreate, so the static reference exists as soon as the activity object is
     * built.
     */
    public MobileLibActivity() {
        super();
        m_settings = new Settings();
        m_Activity = this;
    }

    public static Context getContext() {
        return m_Context;
    }

    /**
     * Registers the service and gives it this activity, but does not call its onCreate.
     * createService adds that step for services created after onCreate.
     */
    protected void addService(MobileLibService service) {
        String name = service.getClass().getName();
        LogStore("addService: " + name);
        m_Services.put(name, service);
        service.setActivity(this);
    }

    /**
     * Looks the service up by its class name, so it stops and destroys whichever instance is
     * registered under that class and then drops the key. It expects such an instance to be
     * registered.
     */
    protected void deleteService(MobileLibService service) {
        String name = service.getClass().getName();
        LogStore("deleteService: " + name);
        m_Services.get(name).onStop();
        m_Services.get(name).onDestroy();
        m_Services.keySet().remove(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before anything else so that createService calls made during or after onCreate
        // can pass the saved state on.
        m_Bundle = savedInstanceState;

        MobileLib.init(this);
        MobileLib.setAssetManager(getAssets());

        //Dont forgot child activity...
        super.onCreate(savedInstanceState);

        // Must be set before any createStore call, because createStore reads the package manager
        // through it.
        m_Context = getApplicationContext();

        // Only services already in the map at this point get onCreate here. Services added later
        // through createService get it at creation instead.
        for (MobileLibService serv : m_Services.values()) {
            serv.onCreate(savedInstanceState);
        }

        // getMetaDataString returns "" when reading fails and null when the key is missing, and
        // both cases skip the AppMetrica setup.
        String yamKey = getMetaDataString("yamKey");
        if (yamKey != null && yamKey.length() > 0)
            AppMetricaService.OnCreateConfig(m_Context, yamKey);
    }

    @Override
    protected void onStart() {
        super.onStart();

        for (MobileLibService serv : m_Services.values()) {
            serv.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        for (MobileLibService serv : m_Services.values()) {
            serv.onStop();
        }
    }

    @Override
    protected void onRestart() {
        //Dont forgot child activity...
        super.onRestart();

        for (MobileLibService serv : m_Services.values()) {
            serv.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobileLib.onResume();

        for (MobileLibService serv : m_Services.values()) {
            serv.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobileLib.onPause();

        for (MobileLibService serv : m_Services.values()) {
            serv.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (MobileLibService serv : m_Services.values()) {
            serv.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        // Both memory callbacks only log the event, and no service is told about it.
        Log.d("Activity", "Memory warning");
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("Activity", "Memory warning level: " + level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        for (MobileLibService serv : m_Services.values()) {
            serv.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Services see the result before the base class does.
        for (MobileLibService serv : m_Services.values()) {
            serv.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //region Keyboard

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every service gets the key event, even after one of them has handled it. The base class
        // is asked only when no service handled it.
        boolean handled = false;

        for (MobileLibService serv : m_Services.values()) {
            if (serv.onKeyDown(keyCode, event))
                handled = true;
        }

        return handled || super.onKeyDown(keyCode, event);
    }

    //endregion

    public OnScreenKeyboard getOnScreenKeyboard() {
        // These getters return null when no service of that class is registered, because the map
        // lookup finds nothing under the class name.
        return (OnScreenKeyboard) m_Services.get(OnScreenKeyboard.class.getName());
    }

    public GooglePlayGames getGooglePlayGames() {
        return (GooglePlayGames) m_Services.get(GooglePlayGames.class.getName());
    }

    public AdManager getAdManager() {
        return (AdManager) m_Services.get(AdManager.class.getName());
    }

    public Facebook getFacebook() {
        return (Facebook) m_Services.get(Facebook.class.getName());
    }

    public TwitterService getTwitter() {
        return (TwitterService) m_Services.get(TwitterService.class.getName());
    }

    public Notifications getNotifications() {
        return (Notifications) m_Services.get(Notifications.class.getName());
    }


    public IAndroidStore getAndroidStore() {
        return m_AndroidStore;
    }

    /**
     * Used for services built after onCreate's loop has run, so each one still gets onCreate, with
     * the saved bundle, right after it is registered.
     */
    private void createService(MobileLibService serv) {
        addService(serv);
        serv.onCreate(m_Bundle);
    }

    /**
     * Fills a fresh MemoryInfo from the system ActivityManager and returns it.
     */
    public ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * The NullPointerException catch covers a manifest with no meta-data bundle. In either failure
     * case the result is "", but a key missing from an existing bundle returns null from
     * getString.
     */
    public String getMetaDataString(String key) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return "";
    }

    /**
     * Same lookup as getMetaDataString, except that every failure falls back to the caller's
     * defaultValue.
     */
    public int getMetaDataInteger(String key, int defaultValue) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.getInt(key, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return defaultValue;
    }

    public boolean getMetaDataBoolean(String key, boolean defaultValue) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.getBoolean(key, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return defaultValue;
    }

    //region Store Operations

    private eStoreTypes getStoreTypeFromName(String name) {
        // A null or unknown name gives DummyStore. For example, "googleplaystore" matches
        // GooglePlayStore because the comparison ignores case.
        if (name != null)
            for (eStoreTypes value : eStoreTypes.values())
                if (name.equalsIgnoreCase(value.name())) return value;

        return eStoreTypes.DummyStore;
    }

    private void LogStore(String msg) {
        if (isLogStoreActive)
            Log.i(TAG, msg);
    }

    //endregion

    //region Public API
    public void createAndroidStore(eStoreTypes defaultStore, eStoreTypes fallbackStore, int attemptMax) {
        // Reads the settings table, so "shop_settings" should be loaded through sendTsvToJava
        // before this call, or the flag stays false.
        isLogStoreActive = getSettingsProperty("shop_settings", "is_log_store_active", false);
        m_AttemptMax = attemptMax;
        m_FallbackStore = fallbackStore;
        m_DefaultStore = defaultStore;

        Log.i(TAG, "call createAndroidStore(defaultStore: " + m_DefaultStore + ", fallbackStore: " + m_FallbackStore + ", attemptMax: " + m_AttemptMax + ")...");

        // Only the default store is created here. The fallback is used later, after failures
        // reported through OnErrorInitializationStore.
        createStore(m_DefaultStore);
    }


    private void createStore(eStoreTypes storeId) {
        // Recorded before the switch, so OnErrorInitializationStore retries whichever store was
        // tried last, including a fallback.
        m_CurrentStoreType = storeId;
        Log.i(TAG, "call createAndroidStore(storeId: " + m_CurrentStoreType + ")...");
        try {
            // Only logs the version name and buildID. A NameNotFoundException is printed and store
            // creation goes on.
            PackageInfo pInfo = m_Context.getPackageManager().getPackageInfo(m_Context.getPackageName(), 0);
            String version = pInfo.versionName;
            String buildID = getMetaDataString("buildID");
            Log.i(TAG, "PackageInfo versionName: " + version + "; buildID: " + buildID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each branch assigns m_AndroidStore and registers it through createService, so onCreate
        // runs at once. The default branch leaves the previous store object in place.
        switch (storeId) {
            case DummyStore:
                m_AndroidStore = new DummyStore(this, false);
                createService((MobileLibService) m_AndroidStore);
                break;
            case EvtaTiaStore:
                m_AndroidStore = new EvtaTiaStore(this, false);
                createService((MobileLibService) m_AndroidStore);
                break;
            case MyketStore:
                m_AndroidStore = new MyketStore(this);
                createService((MobileLibService) m_AndroidStore);
                break;
            case CafeBazaarStore:
                m_AndroidStore = new CafeBazaarStore(this);
                createService((MobileLibService) m_AndroidStore);
                break;
            case XsollaStore:
                m_AndroidStore = new XsollaStore(this, false);
                createService((MobileLibService) m_AndroidStore);
                break;
            case GooglePlayStore:
                m_AndroidStore = new GooglePlayStore(this);
                createService((MobileLibService) m_AndroidStore);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the failed store service before counting the attempt and choosing what to build
     * next.
     */
    public void OnErrorInitializationStore() {
        if (m_AndroidStore != null) {
            deleteService((MobileLibService) m_AndroidStore);
        }
        // With m_AttemptMax 3 and m_AttemptCritical 10, calls 1 to 3 rebuild the current store,
        // calls 4 to 10 build the fallback, and call 11 onward builds DummyStore. If attemptMax is
        // 10 or more, the fallback is never chosen.
        m_AttemptInit++;

        Log.i(TAG, "Re-attempt to create a store[" + this.m_CurrentStoreType + "]... " + m_AttemptInit);

        // (attempt > m_AttemptCritical) -> Dummy is always present...
        // (attempt > m_AttemptMax)      -> Fallback to backup (m_FallbackStore)
        // ...                           -> Attempt to create currently selected store (m_CurrentStoreType)

        if (m_AttemptInit > m_AttemptCritical) {
            createStore(eStoreTypes.DummyStore);
        } else if (m_AttemptInit > m_AttemptMax) {
            createStore(m_FallbackStore);
        } else {
            createStore(m_CurrentStoreType);
        }
    }

    /**
     * Asks the store object for its id, so the answer can differ from m_CurrentStoreType, for
     * example after an AppStore request that created nothing.
     */
    public eStoreTypes GetCurrentStoreType() {
        if (m_AndroidStore == null)
            return eStoreTypes.DummyStore;
        else
            return m_AndroidStore.getStoreId();
    }

    public void sendTsvToJava(String subject, String content) {
        // Every subject is kept in Settings. Only "sdks_settings" also copies the debug flags into
        // the services' static fields, so those flags change only when that subject is sent again.
        m_settings.initSubject(subject, content);

        if (subject.equals("sdks_settings")) {
            MRGSService.m_UseDebugLog = getSettingsProperty("sdks_settings", "mrgs_debug", false);
            AppMetricaService.m_UseDebugLog = getSettingsProperty("sdks_settings", "appmetrica_debug", false);
            AppsFlyerService.m_UseDebugLog = getSettingsProperty("sdks_settings", "appsflyer_debug", false);
            FacebookService.m_UseDebugLog = getSettingsProperty("sdks_settings", "facebook_debug", false);
            FirebaseService.m_UseDebugLog = getSettingsProperty("sdks_settings", "firebase_debug", false);
            AppLovinService.m_UseDebugLog = getSettingsProperty("sdks_settings", "applovin_debug", false);
            AppLovinService.m_UseDebugScreen = getSettingsProperty("sdks_settings", "applovin_debug_screen", false);
            TapjoyOfferwallService.m_UseDebugLog = getSettingsProperty("sdks_settings", "tapjoy_offerwall_debug", false);
            TenjinService.m_UseDebugLog = getSettingsProperty("sdks_settings", "tenjin_debug", false);
        }
    }

    public boolean containsKey(String subject, String key) {
        return m_settings.containsKey(subject, key);
    }

    public String[] getSettingsKeys(String subject) {
        return m_settings.getSettingsKeys(subject);
    }

    public String getSettingsProperty(String subject, String key) {
        return m_settings.getProperty(subject, key);
    }

    /**
     * Checks for the key itself. The int and boolean overloads leave default handling to Settings.
     */
    public String getSettingsProperty(String subject, String key, String defValue) {
        if (m_settings.containsKey(subject, key))
            return m_settings.getProperty(subject, key);
        else
            return defValue;
    }

    public int getSettingsProperty(String subject, String key, int defValue) {
        return m_settings.getProperty(subject, key, defValue);
    }

    public boolean getSettingsProperty(String subject, String key, boolean defValue) {
        return m_settings.getProperty(subject, key, defValue);
    }


    // all start SDK's
    public static void doStartSDKs() {
        // Static entry point that does nothing but log when no activity instance exists yet.
        Log.i(TAG, "call doStartSDKs()...");

        if (m_Activity == null) {
            Log.e(TAG, "doStartSDKs()... Activity == null");
            return;
        }
        m_Activity.startSDKs();
    }

    public static boolean isSDKsInitFinished() {
        // The counter starts at 0, so the first call wraps it from -1 to 60, and it reaches 0
        // again on call 61. A warning is therefore logged about once every 61 calls.
        m_SDKsInitFinishedCounter--;
        if (m_SDKsInitFinishedCounter < 0)
            m_SDKsInitFinishedCounter = 60;

        // check all SDKs

        if (m_Activity.getSettingsProperty("sdks_settings", "appmetrica_enabled", false)) {
            // The checks run in a fixed order and return false at the first service that is
            // enabled but not initialised. If no flag is enabled, the result is true.
            if (!AppMetricaService.isInitialized()) {
                if (m_SDKsInitFinishedCounter == 0) Log.w(TAG, "AppMetricaService is not Initialized...");
                return false;
            }
        }

        if (m_Activity.getSettingsProperty("sdks_settings", "appsflyer_enabled", false)) {
            if (!AppsFlyerService.isInitialized()) {
                if (m_SDKsInitFinishedCounter == 0) Log.w(TAG, "AppsFlyerService is not Initialized...");
                return false;
            }
        }
        if (m_Activity.getSettingsProperty("sdks_settings", "facebook_enabled", false)) {
            if (!FacebookService.isInitialized()) {
                if (m_SDKsInitFinishedCounter == 0) Log.w(TAG, "FacebookService is not Initialized...");
                return false;
            }
        }

        if (m_Activity.getSettingsProperty("sdks_settings", "firebase_enabled", false)) {
            if (!FirebaseService.isInitialized()) {
                if (m_SDKsInitFinishedCounter == 0) Log.w(TAG, "FirebaseService is not Initialized...");
                return false;
            }
        }

        if (m_Activity.getSettingsProperty("sdks_settings", "mrgs_enabled", false)) {
            if (!MRGSService.isInitialized()) {
                if (m_SDKsInitFinishedCounter == 0) Log.w(TAG, "MRGSService is not Initialized...");
                return false;
            }
        }

        if (m_Activity.getSettingsProperty("sdks_settings", "tenjin_enabled", false)) {
            if (!TenjinService.isInitialized()) {
                if (m_SDKsInitFinishedCounter == 0) Log.w(TAG, "TenjinService is not Initialized...");
                return false;
            }
        }

        if (m_Activity.getSettingsProperty("sdks_settings", "gpg_enabled", false)) {
            if (!GooglePlayGames.isInitialized()) {
                if (m_SDKsInitFinishedCounter == 0) Log.w(TAG, "GooglePlayGames is not Initialized...");
                return false;
            }
        }

        if (m_Activity.getSettingsProperty("sdks_settings", "applovin_enabled", false)) {
            if (!AppLovinService.isInitialized()) {
                if (m_SDKsInitFinishedCounter == 0) Log.w(TAG, "AppLovinService is not Initialized...");
                return false;
            }
        }

        if (m_Activity.getSettingsProperty("sdks_settings", "tapjoy_offerwall_enabled", false)) {
            if (!TapjoyOfferwallService.isInitialized()) {
                if (m_SDKsInitFinishedCounter == 0) Log.w(TAG, "TapjoyOfferwallService is not Initialized...");
                return false;
            }
        }

        return true;
    }

    /**
     * Reports whether the active network has the VPN transport. Any exception on the way, such as
     * a null capabilities object, is caught and the result is false.
     */
    public static boolean isVpnInUse() {
        Log.i(TAG, "call MainActivity::isVpnInUse()...");

        try {
            ConnectivityManager cm = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = cm.getActiveNetwork();
            NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
            boolean vpnInUse = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

            Log.i(TAG, "return MainActivity::isVpnInUse()... vpnInUse: " + vpnInUse);

            return vpnInUse;
        } catch (Exception ex) {
            Log.e(TAG, "Was not able to check vnp in use");
        }

        Log.e(TAG, "return MainActivity::isVpnInUse()... ERROR... vpnInUse: false");

        return false;
    }

    /**
     * True only when Google Play Games reports that it is initialised. No other sign-in service is
     * checked.
     */
    public static boolean isLoginSocialNetworkServicePresent() {
        if (GooglePlayGames.isInitialized())
            return true;
        else
            return false;
    }

    /**
     * Creates only the services whose "sdks_settings" flags are true: Google Play Games first,
     * then ads and offerwall, then analytics. createService runs each service's onCreate at once.
     */
    private void startSDKs() {
        Log.i(TAG, "call startSDKs()...");
        // region GooglePlayGames
        if (getSettingsProperty("sdks_settings", "gpg_enabled", false)) {
            createService(new GooglePlayGames(this));
        }
        // endregion

        // region Ads and analytics
        if (getSettingsProperty("sdks_settings", "applovin_enabled", false)) {
            createService(new AppLovinService(this));
        }
        if (getSettingsProperty("sdks_settings", "tapjoy_offerwall_enabled", false)) {
            createService(new TapjoyOfferwallService(this));
        }

        if (getSettingsProperty("sdks_settings", "appmetrica_enabled", false)) {
            createService(new AppMetricaService(this));
        }
        if (getSettingsProperty("sdks_settings", "appsflyer_enabled", false)) {
            createService(new AppsFlyerService(this));
        }
        if (getSettingsProperty("sdks_settings", "facebook_enabled", false)) {
            createService(new FacebookService(this));
        }
        if (getSettingsProperty("sdks_settings", "firebase_enabled", false)) {
            createService(new FirebaseService(this));
        }
        if (getSettingsProperty("sdks_settings", "mrgs_enabled", false)) {
            createService(new MRGSService(this));
        }
        if (getSettingsProperty("sdks_settings", "tenjin_enabled", false)) {
            createService(new TenjinService(this));
        }

        // endregion
    }

    public static void IAPEvent(boolean purchased, String item, String currency, float price) {
        // Dereferences the static activity, so it needs an activity instance to exist.
        eStoreTypes currentStore = m_Activity.GetCurrentStoreType();

        // Purchases made through DummyStore are logged and never reach the analytics services.
        if (currentStore == eStoreTypes.DummyStore) {
            Log.w(TAG, "IAPEvent ignore (use DummyStore)... item: '" + item + "' currency_: '" + currency + "' price_: " + price);
            return;
        }

        Log.i(TAG, "IAPEvent: item: '" + item + "' currency_: '" + currency + "' price_: " + price);

        // for MyketStore/CafeBazaarStore change currency -> IRR and multiply the price by 10
        if (currentStore == eStoreTypes.MyketStore || currentStore == eStoreTypes.CafeBazaarStore) {
            price *= 10;
            currency = "IRR";
        }

        Log.i(TAG, "IAPEvent (corrected): item: '" + item + "' currency: '" + currency + "' price: " + price);

        // The same corrected event goes to all five analytics services through their static
        // methods, whatever the enabled flags say.
        AppsFlyerService.IAPEvent(purchased, item, currency, price);
        AppMetricaService.IAPEvent(purchased, item, currency, price);
        FacebookService.IAPEvent(purchased, item, currency, price);
        FirebaseService.IAPEvent(purchased, item, currency, price);
        TenjinService.IAPEvent(purchased, item, currency, price);
    }

    public static void IAPEventUSD(boolean purchased, String item, float price) {
    }

    public static void amplitudeLogEvent(String eventName, String eventParams, String profile, String userId) {
        // Despite its name, this routes the event to AppMetricaService.appMetricaEventNew.
        AppMetricaService.appMetricaEventNew(eventName, eventParams, profile, userId);
    }

    public static void appsflyerMetricsEvent(String eventType) {
        AppsFlyerService.appsflyerMetricsEvent(eventType);
    }

    public static void appMetricaEvent(String eventType, String eventProperty) {
        Log.w("AppMetricaService", "only me event...");
        AppMetricaService.appMetricaEvent(eventType, eventProperty);
    }

    public static void facebookMetricsEvent(String eventType) {
        // Exceptions from the Facebook call are logged and swallowed, so the caller never sees
        // them.
        try {
            FacebookService.facebookMetricsEvent(eventType);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    public static void firebaseLogEvent(String eventType, String eventProperty) {
        FirebaseService.logEvent(eventType, eventProperty);
    }

    public static void setFirebaseUserProps(String userProps) {
        FirebaseService.setFirebaseUserProps(userProps);
    }

    public static void enableAdCaching() {
    }

    static public void MRGSAuthorizeUser(String mrgs_uid, boolean newUser) {
        MRGSService.MRGSAuthorizeUser(mrgs_uid, newUser);
    }

    /**
     * Unlike its neighbours, this is an instance method and needs an activity object.
     */
    public void MRGSPurchaseEvent(String skuDetails, String purchaseData, String signature) {
        MRGSService.purchaseEvent(skuDetails, purchaseData, signature);
    }

    public static void requestAdsUserConsent() {
        Log.i(TAG, "requestAdsUserConsent called...");
        if (m_Activity == null) {
            Log.e(TAG, "requestAdsUserConsent called... m_Activity == null!");
            return;
        }

        // Requests are marked as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false).build();

        // Kept on the instance so that needShowPrivacyOption can later read the privacy-options
        // requirement.
        m_Activity.m_ConsentInformation = UserMessagingPlatform.getConsentInformation(m_Activity);
        m_Activity.m_ConsentInformation.requestConsentInfoUpdate(
                m_Activity,
                params,
                () -> {
                    //(OnConsentInfoUpdateSuccessListener)
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            m_Activity,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    Log.w(TAG, String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }
                                // On the success path the flag is set after the form has been
                                // loaded or shown, even if that step reported an error. A failed
                                // consent info request sets it too.
                                m_Activity.m_isAdsUserConsentRequestFinished = true;
                            }
                    );
                },
                requestConsentError -> {
                    // A failed info request is logged as "code: message" before the flag is set.
                    Log.w(TAG, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                    m_Activity.m_isAdsUserConsentRequestFinished = true;
                }
        );
    }

    public static boolean isAdsUserConsentRequestFinished() {
        // Returns true when there is no activity, so a caller polling it is not left waiting.
        if (m_Activity == null) {
            Log.e(TAG, "isAdsUserConsentRequestFinished called... m_Activity == null!");
            return true;
        }
        return m_Activity.m_isAdsUserConsentRequestFinished;
    }

    public static void showPrivacyOptionsForm() {
        // Does nothing unless the consent information says privacy options are required.
        if (!needShowPrivacyOption())
            return;

        // runOnUiThread runs the form request on the main thread, whichever thread calls this
        // method.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.showPrivacyOptionsForm(
                        m_Activity,
                        formError -> {
                            if (formError != null) {
                                Log.w(TAG, String.format("%s: %s",
                                        formError.getErrorCode(),
                                        formError.getMessage()));
                            }
                        }
                );
            }
        });
    }

    public static boolean needShowPrivacyOption() {
        // False until requestAdsUserConsent has stored consent information, and false when there
        // is no activity.
        if ((m_Activity != null) && (m_Activity.m_ConsentInformation != null)) {
            return (m_Activity.m_ConsentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        }

        return false;
    }

    //region REWARDED_VIDEO        
    public static void showRewardedVideo(int placementN, String rewardName) {
        // Forwards the placement number and reward name to AppLovinService.
        AppLovinService.showRewardedVideo(placementN, rewardName);
    }

    public static boolean hasRewardedVideo(int placementN, String rewardName) {
        // The placement and reward name are ignored, and the answer comes from a parameterless
        // AppLovin availability check.
        return AppLovinService.hasRewardedVideo();
    }

    public static void showTapjoyPlacement(String placement_) {
        // Forwards the placement to the Tapjoy offerwall service.
        TapjoyOfferwallService.showTapjoyPlacement(placement_);
    }

    public static void spendTapjoyCurrency(int amount) {
        // Passes the amount straight to the Tapjoy offerwall service, with no check in this class.
        TapjoyOfferwallService.spendTapjoyCurrency(amount);
    }
//endregion
}
