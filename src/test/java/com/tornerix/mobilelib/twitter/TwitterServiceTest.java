/*
 * Checks that logout forgets a saved Twitter login. With an access token and secret stored in the
 * preferences named by utils_getSimpleName, onCreate restores a signed-in state. After logout,
 * showLogin leaves the user signed out, and the only recorded callback is a single login state 0.
 */
package com.tornerix.mobilelib.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.game.ShadowMobileLib;

import org.junit.Test;

import java.util.List;

public class TwitterServiceTest extends GameTestBase {

    @Test
    public void logoutForgetsTheSavedLogin() throws Exception {
        activity.getSharedPreferences(MobileLib.utils_getSimpleName(), 0).edit()
                .putString("twitter_access_token", "T").putString("twitter_access_token_secret", "S").commit();
        TwitterService twitter = activity.getTwitter();
        twitter.onCreate(null);
        assertTrue(twitter.isSignedIn());

        twitter.logout();
        twitter.showLogin(); // signed out: a new login starts instead of state 2
        assertFalse(twitter.isSignedIn());
        assertEquals(List.of("native twitterOnLoginStateChanged(0)"), ShadowMobileLib.calls);
    }
}
