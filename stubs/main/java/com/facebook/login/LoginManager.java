/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login).
 * An interactive login starts the login screen (com.facebook.FacebookActivity) for a result; its
 * answer comes back through the activity's onActivityResult to the CallbackManager: RESULT_OK with
 * the extras "access_token", "user_id", "user_name" signs the user in, RESULT_OK without a token is
 * an error ("error_message"), anything else is a cancel. A signed-in user's token and profile are
 * saved in the app's shared preferences, reached through the SDK's application context; a silent
 * login (retrieveLoginStatus) restores them, and fails when none is saved. logOut forgets both.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    private static final String TAG = "LoginManager";
    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("access_token") == null) {
                callback.onError(new FacebookException(data == null ? "no login result" : data.getStringExtra("error_message")));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
                Profile profile = new Profile(token.getUserId(), data.getStringExtra("user_name"));
                signedIn(token, profile);
                prefs().edit().putString("token", token.getToken()).putString("user_id", profile.getId())
                        .putString("user_name", profile.getName()).apply();
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logInWithReadPermissions(" + permissions + ")");
        Intent screen = new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(screen, REQUEST_CODE);
    }

    public void retrieveLoginStatus(Context context, final LoginStatusCallback callback) {
        final SharedPreferences saved = prefs();
        new Handler(Looper.getMainLooper()).post(() -> {
            String token = saved.getString("token", null);
            if (token == null) {
                callback.onFailure();
                return;
            }
            AccessToken accessToken = new AccessToken(token, saved.getString("user_id", null));
            signedIn(accessToken, new Profile(accessToken.getUserId(), saved.getString("user_name", null)));
            callback.onCompleted(accessToken);
        });
    }

    public void logOut() {
        signedIn(null, null);
        prefs().edit().clear().apply();
    }

    private static void signedIn(AccessToken token, Profile profile) {
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(profile);
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
