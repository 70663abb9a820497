/*
 * Stand-in for Tapjoy's SDK entry point (com.tapjoy:tapjoy-android-sdk). connect succeeds with a
 * non-empty SDK key and fails without one. The user's Tapjoy-managed currency ("coins", the
 * currency of the app's Tapjoy account) is kept here for the process: awardCurrency adds to the
 * balance, spendCurrency takes from it, and currency awarded since the last balance check is
 * reported to the earned-currency listener by the next getCurrencyBalance. The push token and
 * messages handed to Tapjoy are kept and logged. Listener calls arrive later on the main thread.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;

public final class Tapjoy {
    private static final String TAG = "Tapjoy";
    private static final String CURRENCY = "coins";
    private static boolean connected;
    private static Activity activity;
    private static TJEarnedCurrencyListener earnedListener;
    private static int balance;
    private static int earnedSinceCheck;
    private static String deviceToken;

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        Log.i(TAG, "connect(sdkKey: " + sdkKey + ")");
        post(() -> {
            connected = sdkKey != null && !sdkKey.isEmpty();
            if (connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    static Activity getActivity() {
        return activity;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedListener = listener;
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        post(() -> {
            if (!connected) {
                listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected");
                return;
            }
            if (earnedSinceCheck > 0 && earnedListener != null) {
                earnedListener.onEarnedCurrency(CURRENCY, earnedSinceCheck);
            }
            earnedSinceCheck = 0;
            listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
        });
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        post(() -> {
            if (!connected) {
                listener.onSpendCurrencyResponseFailure("Tapjoy is not connected");
            } else if (amount > balance) {
                listener.onSpendCurrencyResponseFailure("Balance too low: " + balance + " " + CURRENCY);
            } else {
                balance -= amount;
                Log.i(TAG, "spendCurrency(" + amount + "): balance " + balance + " " + CURRENCY);
                listener.onSpendCurrencyResponse(CURRENCY, balance);
            }
        });
    }

    public static void awardCurrency(int amount, TJAwardCurrencyListener listener) {
        post(() -> {
            if (!connected) {
                listener.onAwardCurrencyResponseFailure("Tapjoy is not connected");
                return;
            }
            balance += amount;
            earnedSinceCheck += amount;
            listener.onAwardCurrencyResponse(CURRENCY, balance);
        });
    }

    public static void setDeviceToken(String token) {
        deviceToken = token;
        Log.i(TAG, "setDeviceToken(" + token + ")");
    }

    public static void setReceiveRemoteNotification(Context context, Map<String, String> remoteMessage) {
        Log.i(TAG, "setReceiveRemoteNotification(" + remoteMessage + ") for device token " + deviceToken);
    }
}
