/*
 * Stand-in for Xsolla Login SDK's AuthViaDeviceIdCallback (com.xsolla.android:login): the result
 * of XLogin.authenticateViaDeviceId.
 */
package com.xsolla.android.login.callback;

public interface AuthViaDeviceIdCallback {
    void onSuccess();

    void onError(Throwable throwable, String errorMessage);
}
