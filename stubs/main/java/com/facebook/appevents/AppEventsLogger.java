/*
 * Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.android:facebook-core): logs each
 * app event with its value and parameters; events wait for flush, which logs how many it sent.
 * Events before FacebookSdk.sdkInitialize are dropped.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static final List<String> pending = new ArrayList<>();

    private AppEventsLogger() {
    }

    /**
     * Only logs, where the SDK also starts tracking the app's sessions.
     */
    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        add(eventName, null, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        add(eventName, valueToSum, parameters);
    }

    private static void add(String eventName, Double valueToSum, Bundle parameters) {
        if (!FacebookSdk.isInitialized()) {
            Log.w(TAG, "logEvent " + eventName + " dropped: the SDK is not initialized");
            return;
        }
        Map<String, Object> values = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                values.put(key, parameters.get(key));
            }
        }
        String line = eventName + (valueToSum == null ? "" : " " + valueToSum) + " " + values;
        Log.i(TAG, "logEvent " + line);
        synchronized (pending) {
            pending.add(line);
        }
    }

    /**
     * Sends nothing: it logs the count and discards the queued events, where the SDK posts them to
     * Facebook's servers.
     */
    public void flush() {
        synchronized (pending) {
            Log.i(TAG, "flush: " + pending.size() + " events sent");
            pending.clear();
        }
    }
}
