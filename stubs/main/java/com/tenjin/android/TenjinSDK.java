/*
 * Stand-in for Tenjin's TenjinSDK (com.tenjin:android-sdk): one instance per SDK key; logs the
 * connect and each transaction with its values.
 */
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TenjinSDK {
    public enum AppStoreType {unspecified, googleplay, amazon, other}

    private static final String TAG = "Tenjin";
    private static final Map<String, TenjinSDK> instances = Collections.synchronizedMap(new HashMap<>());

    private final String sdkKey;
    private AppStoreType appStore = AppStoreType.unspecified;
    private boolean connected;

    private TenjinSDK(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static TenjinSDK getInstance(Context context, String sdkKey) {
        return instances.computeIfAbsent(sdkKey, TenjinSDK::new);
    }

    public void setAppStore(AppStoreType type) {
        appStore = type;
    }

    /**
     * Unlike the Tenjin SDK, which sends connect and transaction events to Tenjin's servers, this
     * stub only writes them to the Android log.
     */
    public void connect() {
        connected = true;
        Log.i(TAG, "connect sdkKey " + sdkKey + " appStore " + appStore);
    }

    public void transaction(String productName, String currencyCode, int quantity, double unitPrice) {
        Log.i(TAG, "transaction " + productName + " " + currencyCode + " quantity " + quantity + " unitPrice " + unitPrice
                + (connected ? "" : " (not connected)"));
    }
}
