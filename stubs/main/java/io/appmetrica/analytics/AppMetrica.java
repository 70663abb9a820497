/*
 * Stand-in for AppMetrica's AppMetrica (io.appmetrica.analytics:analytics): keeps the activation,
 * the user profile ID and the reported profile attributes, and logs each activation, event, revenue
 * and profile with its values; events sent before activation are dropped with a warning.
 */
package io.appmetrica.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import io.appmetrica.analytics.profile.UserProfile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class AppMetrica {
    private static final String TAG = "AppMetrica";

    private static AppMetricaConfig activeConfig;
    private static String userProfileID;
    private static final Map<String, Object> profile = Collections.synchronizedMap(new TreeMap<>());
    private static final Map<String, IReporter> reporters = Collections.synchronizedMap(new HashMap<>());

    private AppMetrica() {
    }

    public static synchronized void activate(Context context, AppMetricaConfig config) {
        activeConfig = config;
        if (config.userProfileID != null) {
            userProfileID = config.userProfileID;
        }
        Log.i(TAG, "activate " + config);
    }

    /**
     * Only logs, unlike the library, which also tracks activity sessions for this application.
     */
    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "enableActivityAutoTracking " + application.getPackageName());
    }

    /**
     * Only the API key is used and the config's logs flag is ignored, unlike the library, which
     * applies the whole config.
     */
    public static void activateReporter(Context context, ReporterConfig config) {
        getReporter(context, config.apiKey);
    }

    public static IReporter getReporter(Context context, String apiKey) {
        return reporters.computeIfAbsent(apiKey, key -> new IReporter() {
            @Override
            public void reportEvent(String eventName) {
                Log.i(TAG, "reporter " + key + ": reportEvent " + eventName);
            }

            @Override
            public void reportEvent(String eventName, String jsonValue) {
                Log.i(TAG, "reporter " + key + ": reportEvent " + eventName + " " + jsonValue);
            }

            @Override
            public void resumeSession() {
                Log.i(TAG, "reporter " + key + ": resumeSession");
            }

            @Override
            public void pauseSession() {
                Log.i(TAG, "reporter " + key + ": pauseSession");
            }
        });
    }

    private static synchronized boolean active(String what) {
        if (activeConfig == null) {
            Log.w(TAG, what + " dropped: AppMetrica is not activated");
        }
        return activeConfig != null;
    }

    /**
     * Events are only logged here and never sent to the service as the library would send them.
     */
    public static void reportEvent(String eventName) {
        if (active("reportEvent " + eventName)) {
            Log.i(TAG, "reportEvent " + eventName);
        }
    }

    public static void reportEvent(String eventName, String jsonValue) {
        if (active("reportEvent " + eventName)) {
            Log.i(TAG, "reportEvent " + eventName + " " + jsonValue);
        }
    }

    public static void reportRevenue(Revenue revenue) {
        if (active("reportRevenue")) {
            Log.i(TAG, "reportRevenue " + revenue);
        }
    }

    public static synchronized void setUserProfileID(String id) {
        userProfileID = id;
        Log.i(TAG, "setUserProfileID " + id);
    }

    public static void reportUserProfile(UserProfile userProfile) {
        if (active("reportUserProfile")) {
            profile.putAll(userProfile.getAttributes());
            Log.i(TAG, "reportUserProfile " + userProfileID + " " + userProfile.getAttributes());
        }
    }
}
