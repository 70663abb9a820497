/*
 * Tracks whether a Twitter access token and secret are stored, and reports login state through
 * MobileLib.twitterOnLoginStateChanged. onCreate loads both from shared preferences named after
 * the app. showLogin reports 0 without a network and 2 when both are present, and otherwise calls
 * startLogin. logout reports 0 and erases both from memory and preferences.
 */
package com.tornerix.mobilelib.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibService;

public class TwitterService extends MobileLibService {
    private final static String TAG = "TwitterService";

    private String mAccessToken;
    private String mAccessTokenSecret;

    /**
     * Static, so all instances share the preferences last opened by onCreate; logout needs
     * onCreate to have run first.
     */
    private static SharedPreferences mSharedPreferences;

    private int TWITTER_AUTH;

    private String mPostStatus = "";
    private String mPostLink = "";

    private Rect mTouchPos;

    private View mPostView = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mSharedPreferences = activity.getSharedPreferences(MobileLib.utils_getSimpleName(), Context.MODE_PRIVATE);

        // A missing entry reads as null, which counts as signed out.
        mAccessToken = mSharedPreferences.getString("twitter_access_token", null);

        mAccessTokenSecret = mSharedPreferences.getString("twitter_access_token_secret", null);
    }

    public void showLogin() {
        // network type 0: not connected
        if (MobileLib.utils_getNetworkType() == 0) {
            MobileLib.twitterOnLoginStateChanged(0);
            return;
        }

        if (!isSignedIn()) {
            startLogin();
        } else {
            MobileLib.twitterOnLoginStateChanged(2);
        }
    }

    public void logout() {
        MobileLib.twitterOnLoginStateChanged(0);
        mAccessToken = null;
        mAccessTokenSecret = null;

        // Removing both keys makes the next onCreate load nulls, so the sign-out survives a
        // restart.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove("twitter_access_token");
        editor.remove("twitter_access_token_secret");
        // commit() writes synchronously before logout returns.
        editor.commit();
    }

    public boolean isSignedIn() {
        // Both values are needed; one without the other counts as signed out.
        return (mAccessToken != null && mAccessTokenSecret != null);
    }

    protected void startLogin() {
    }


    public void postStatus(String text, String link) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onTweetClicked() {
    }

    public void closePost() {
    }

    public void onTweetClosed() {
        // The post state change is reported before closePost() runs.
        MobileLib.twitterOnPostStateChanged(1);
        closePost();
    }

}
