/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): one instance per
 * application; logs each event with its parameters and each user property set, and keeps the
 * user properties.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final Map<Context, FirebaseAnalytics> instances = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instances.computeIfAbsent(context.getApplicationContext(), k -> new FirebaseAnalytics());
    }

    /**
     * No name or parameter checks run here, unlike the real SDK, which drops invalid events;
     * events are only logged, not uploaded.
     */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        Log.i(TAG, "logEvent " + name + " " + values);
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public static class Event {
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_BRAND = "item_brand";
        public static final String PRICE = "price";
    }
}
