/*
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core): keeps the
 * application context it is initialized with, auto-logging of app events and the enabled logging
 * behaviors.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";
    private static volatile Context applicationContext;
    private static volatile boolean autoLogAppEventsEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i(TAG, "sdkInitialize " + applicationContext.getPackageName());
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            // Throws IllegalStateException here, where the SDK throws its
            // FacebookSdkNotInitializedException.
            throw new IllegalStateException("FacebookSdk is not initialized");
        }
        return applicationContext;
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * Only stored and logged; no events are logged automatically in this stub.
     */
    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
        Log.i(TAG, "setAutoLogAppEventsEnabled " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
        Log.i(TAG, "addLoggingBehavior " + behavior);
    }
}
