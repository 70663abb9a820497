/*
 * Stand-in for Tapjoy's TJConnectListener (com.tapjoy:tapjoy-android-sdk): the outcome of
 * Tapjoy.connect.
 */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
