/*
 * Drives Facebook sign-in, posting and sign-out through MobileLib's static calls and checks the
 * native callbacks recorded in ShadowMobileLib.calls, in order. Before each test, signedOut leaves
 * the user signed out with an empty call list. answer completes the screen the library opened last
 * and settles. assertCalls compares the list and then clears it, so each check sees only the calls
 * made since the one before. The tests expect login state 1 when a sign-in starts, 2 on success, 0
 * when signed out, and 3 when the screen is left unanswered.
 */
package com.tornerix.mobilelib.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.game.ShadowMobileLib;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class FacebookTest extends GameTestBase {
    /**
     * Result extras for a successful login; the id and name come back as
     * facebookSetPlayerInfo(1001, Ann).
     */
    private static final Intent ANN = new Intent().putExtra("access_token", "tok-1")
            .putExtra("user_id", "1001").putExtra("user_name", "Ann");

    @Before
    public void signedOut() throws InterruptedException {
        // The SDKs are started and settled first, and the sign-out removes any login an earlier
        // test left behind.
        MobileLibActivity.doStartSDKs();
        settle();
        MobileLib.facebook_signOut();
        // Drops the callbacks from startup and from that sign-out, so tests see only their own.
        ShadowMobileLib.calls.clear();
    }

    /** The user answers the Facebook screen the library has just opened. */
    private void answer(int resultCode, Intent data) throws InterruptedException {
        // Robolectric returns the oldest started-for-result screen not yet taken, and the answer
        // is delivered back to that intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        settle();
    }

    private void assertCalls(String... lines) {
        // Order and count both matter, because List.equals compares element by element.
        assertEquals(List.of(lines), ShadowMobileLib.calls);
        ShadowMobileLib.calls.clear();
    }

    @Test
    public void signInPostAndSignOut() throws Exception {
        MobileLib.facebook_signIn(true);
        answer(Activity.RESULT_OK, ANN);
        assertCalls("native facebookOnLoginStateChanged(1)", "native facebookSetPlayerInfo(1001, Ann)",
                "native facebookOnLoginStateChanged(2)");
        assertTrue(MobileLib.facebook_isSignedIn());

        // Returns true as soon as the post is started while signed in; the outcome arrives only
        // once the screen is answered with a post_id.
        assertTrue(MobileLib.facebook_postStatusUpdate("I won", "My Game", "caption", "A game", "https://example.com/game"));
        answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "1001_1"));
        assertCalls("native facebookOnPostStateChanged(1)", "native facebookOnPostStateChanged(2)");

        MobileLib.facebook_signOut();
        assertCalls("native facebookOnLoginStateChanged(0)");
        assertFalse(MobileLib.facebook_isSignedIn());
    }

    @Test
    public void closedScreensAreCancelsAndAFailedLoginSignsOut() throws Exception {
        MobileLib.facebook_signIn(true);
        // The login screen is settled but never answered, which the library reports as state 3
        // after state 1.
        settle();
        assertCalls("native facebookOnLoginStateChanged(1)", "native facebookOnLoginStateChanged(3)");

        MobileLib.facebook_signIn(true);
        // The result is OK, but it carries an error_message and no token, so the state falls back
        // to 0 instead of reaching 2.
        answer(Activity.RESULT_OK, new Intent().putExtra("error_message", "network"));
        assertCalls("native facebookOnLoginStateChanged(1)", "native facebookOnLoginStateChanged(0)");
        assertFalse(MobileLib.facebook_isSignedIn());
        // Posting while signed out returns false.
        assertFalse(MobileLib.facebook_postStatusUpdate("I won", "My Game", "", "", "https://example.com/game"));

        MobileLib.facebook_signIn(true);
        answer(Activity.RESULT_OK, ANN);
        // Drops the sign-in callbacks so only the post's callbacks are compared below.
        ShadowMobileLib.calls.clear();
        assertTrue(MobileLib.facebook_postStatusUpdate("I won", "My Game", "", "", "https://example.com/game"));
        // The post screen is left unanswered, so the post state goes 1 then 3.
        settle();
        assertCalls("native facebookOnPostStateChanged(1)", "native facebookOnPostStateChanged(3)");
    }

    @Test
    public void silentSignInRestoresOnlyASavedLogin() throws Exception {
        // A silent sign-in with no saved login goes 1 then 0 without any screen being answered.
        MobileLib.facebook_signIn(false);
        settle();
        assertCalls("native facebookOnLoginStateChanged(1)", "native facebookOnLoginStateChanged(0)");

        MobileLib.facebook_signIn(true);
        answer(Activity.RESULT_OK, ANN);
        // Once the current token is cleared, the silent sign-in below must rebuild the login from
        // what the earlier sign-in saved.
        AccessToken.setCurrentAccessToken(null); // the game is started again
        ShadowMobileLib.calls.clear();
        MobileLib.facebook_signIn(false);
        settle();
        assertCalls("native facebookOnLoginStateChanged(1)", "native facebookSetPlayerInfo(1001, Ann)",
                "native facebookOnLoginStateChanged(2)");

        MobileLib.facebook_signOut();
        MobileLib.facebook_signIn(false);
        settle();
        // The first 0 comes from signOut itself, and the next 1, 0 shows that sign-out removed the
        // saved login.
        assertCalls("native facebookOnLoginStateChanged(0)", "native facebookOnLoginStateChanged(1)",
                "native facebookOnLoginStateChanged(0)");
    }
}
