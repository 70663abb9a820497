/*
 * Stand-in for the Facebook SDK's LoginStatusCallback (com.facebook.android:facebook-core): the
 * outcome of a silent login (LoginManager.retrieveLoginStatus).
 */
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
