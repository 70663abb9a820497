package com.tornerix.mobilelib.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibService;

import java.util.Collections;

/**
 * Facebook sign-in and link posting. Login and post states go to the game as 0 (signed out or
 * failed), 1 (working), 2 (signed in or posted) and 3 (cancelled by the user).
 */
public class Facebook extends MobileLibService {
    private static final String TAG = "Facebook";

    private CallbackManager m_CallbackManager;
    private ShareDialog m_ShareDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogI("call onCreate(...)...");
        super.onCreate(savedInstanceState);

        // The login and share screens answer through onActivityResult, which hands them to the
        // callback manager.
        m_CallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onSignedIn();
            }

            @Override
            public void onCancel() {
                LogI("login cancelled");
                MobileLib.facebookOnLoginStateChanged(3);
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "login failed: " + error.getMessage());
                MobileLib.facebookOnLoginStateChanged(0);
            }
        });

        m_ShareDialog = new ShareDialog(activity);
        m_ShareDialog.registerCallback(m_CallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogI("posted: " + result.getPostId());
                MobileLib.facebookOnPostStateChanged(2);
            }

            @Override
            public void onCancel() {
                LogI("post cancelled");
                MobileLib.facebookOnPostStateChanged(3);
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "post failed: " + error.getMessage());
                MobileLib.facebookOnPostStateChanged(0);
            }
        });
    }

    /**
     * Interactive: opens the login screen. Otherwise restores a saved login without any screen;
     * with none saved the state goes back to 0. A signed-in user is reported at once.
     */
    public void signIn(boolean interactive) {
        LogI("call signIn(interactive: " + interactive + ")...");
        if (isSignedIn()) {
            onSignedIn();
            return;
        }

        MobileLib.facebookOnLoginStateChanged(1);

        if (interactive) {
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
            return;
        }

        LoginManager.getInstance().retrieveLoginStatus(activity, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
                onSignedIn();
            }

            @Override
            public void onFailure() {
                LogI("no saved login");
                MobileLib.facebookOnLoginStateChanged(0);
            }

            @Override
            public void onError(Exception exception) {
                Log.e(TAG, "silent login failed: " + exception);
                MobileLib.facebookOnLoginStateChanged(0);
            }
        });
    }

    public void signOut() {
        LogI("call signOut()...");
        LoginManager.getInstance().logOut();
        MobileLib.facebookOnLoginStateChanged(0);
    }

    public boolean isSignedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Opens the share screen for the link; false when signed out. The share screen has no place
     * for the caption, so only message (as the quote), name, description and link are shared.
     */
    public boolean postStatusUpdate(String message, String name, String caption, String description, String link) {
        LogI("call postStatusUpdate(link: '" + link + "')...");
        if (!isSignedIn()) {
            return false;
        }

        MobileLib.facebookOnPostStateChanged(1);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setContentTitle(name)
                .setContentDescription(description)
                .setQuote(message)
                .build();
        m_ShareDialog.show(content);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        m_CallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Player info goes to the game before state 2, as GooglePlayGames does.
     */
    private void onSignedIn() {
        Profile profile = Profile.getCurrentProfile();
        LogI("signed in: id: '" + profile.getId() + "'; name: '" + profile.getName() + "'");
        MobileLib.facebookSetPlayerInfo(profile.getId(), profile.getName());
        MobileLib.facebookOnLoginStateChanged(2);
    }

    private static void LogI(String message) {
        Log.i(TAG, message);
    }
}
