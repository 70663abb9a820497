/*
 * Exercises Google Play Games through MobileLib: the sign-in states, player info, achievements,
 * leaderboards and their overlay screens. Every SDK writes to the shared ShadowMobileLib.calls, so
 * playGamesCalls keeps only the Play Games entries. Starting the SDKs already attempts a sign-in.
 * overlay runs a call, idles the main looper so listener-started screens open, and returns the
 * started screen, or null if none was started. Calls made while signed out are expected to do
 * nothing, and a new launch of the activity is expected to sign in silently.
 */
package com.tornerix.mobilelib.googleplaygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.game.GameRunner;
import com.tornerix.mobilelib.game.ShadowMobileLib;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class GooglePlayGamesTest extends GameTestBase {
    /**
     * Prefix for the login state callback; each test appends the state number and ")".
     */
    private static final String STATE = "native googlePlayGamesOnLoginStateChanged(";
    /**
     * The callback text expected for the signed-in test player.
     */
    private static final String PLAYER = "native googlePlayGamesSetPlayerInfo(local-player-1, Local Player)";

    private List<String> playGamesCalls() {
        // Keeps only calls whose text contains googlePlayGames, leaving out callbacks from other
        // SDKs.
        return ShadowMobileLib.calls.stream().filter(call -> call.contains("googlePlayGames")).collect(Collectors.toList());
    }

    private void startSignedIn() throws Exception {
        MobileLibActivity.doStartSDKs();
        settle();
        MobileLib.googlePlayGames_signIn();
        settle();
    }

    /** Runs a call whose overlay is started from a task listener, and returns the screen started. */
    private IntentForResult overlay(Runnable call) {
        call.run();
        // Runs the task listeners posted to the main looper, which is where these overlays are
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void signInReportsTheStatesAndThePlayer() throws Exception {
        MobileLibActivity.doStartSDKs();
        settle();
        // doStartSDKs alone already tries to sign in, reporting 1 then 0.
        assertEquals(List.of(STATE + "1)", STATE + "0)"), playGamesCalls());
        assertFalse(MobileLib.googlePlayGames_isSignedIn());
        MobileLib.googlePlayGames_signIn();
        settle();
        assertEquals(List.of(STATE + "1)", STATE + "0)", STATE + "1)", PLAYER, STATE + "2)"), playGamesCalls());
        assertTrue(MobileLib.googlePlayGames_isSignedIn());
        MobileLib.googlePlayGames_signOut();
        // signOut reports state 0 with no settle, so the callback is already the last one in the
        // list.
        assertEquals(STATE + "0)", ShadowMobileLib.calls.get(ShadowMobileLib.calls.size() - 1));
    }

    @Test
    public void achievementsUnlockRefreshAndShowTheOverlay() throws Exception {
        startSignedIn();
        MobileLib.googlePlayGames_unlockAchievement("ach_win");
        // An unlock leaves the cached state unchanged until the cache is refreshed.
        assertTrue(MobileLib.googlePlayGames_isAchievementLocked("ach_win"));
        MobileLib.googlePlayGames_refreshAchievementCache();
        settle();
        assertFalse(MobileLib.googlePlayGames_isAchievementLocked("ach_win"));
        // An achievement that was never unlocked stays locked after the refresh.
        assertTrue(MobileLib.googlePlayGames_isAchievementLocked("ach_other"));
        IntentForResult screen = overlay(MobileLib::googlePlayGames_showAchievementsOverlay);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
        assertEquals(GooglePlayGames.REQUEST_ACHIEVEMENTS, screen.requestCode);
    }

    @Test
    public void leaderboardsTakeScoresAndShowTheOverlays() throws Exception {
        startSignedIn();
        MobileLib.googlePlayGames_submitScore("lb_high", 1200);
        // The submitted score shows up in the PlayGames log tag as "submitScore <id> <score>".
        assertTrue(ShadowLog.getLogsForTag("PlayGames").stream().anyMatch(log -> log.msg.startsWith("submitScore lb_high 1200")));
        IntentForResult all = overlay(MobileLib::googlePlayGames_showAllLeaderboardOverlay);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", all.intent.getAction());
        assertEquals(GooglePlayGames.REQUEST_LEADERBOARD, all.requestCode);
        IntentForResult one = overlay(() -> MobileLib.googlePlayGames_showSpecificLeaderboardOverlay("lb_high"));
        assertEquals("lb_high", one.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        assertEquals(GooglePlayGames.REQUEST_LEADERBOARD, one.requestCode);
    }

    @Test
    public void callsWhileSignedOutAreIgnored() throws Exception {
        // Before the SDKs are started, signIn leaves the player signed out.
        MobileLib.googlePlayGames_signIn();
        assertFalse(MobileLib.googlePlayGames_isSignedIn());
        MobileLibActivity.doStartSDKs();
        settle();
        // The automatic sign-in at startup ended in state 0, so each of the calls below is
        // expected to be ignored.
        MobileLib.googlePlayGames_unlockAchievement("ach_win");
        MobileLib.googlePlayGames_submitScore("lb_high", 5);
        // overlay returns null because no screen was started.
        assertNull(overlay(MobileLib::googlePlayGames_showAchievementsOverlay));
        assertNull(overlay(MobileLib::googlePlayGames_showAllLeaderboardOverlay));
        assertFalse(ShadowLog.getLogsForTag("PlayGames").stream().anyMatch(log -> log.msg.contains("lb_high")));
        MobileLib.googlePlayGames_signIn();
        settle();
        MobileLib.googlePlayGames_refreshAchievementCache();
        settle();
        // The unlock made while signed out was not kept, so the achievement is still locked after
        // signing in and refreshing.
        assertTrue(MobileLib.googlePlayGames_isAchievementLocked("ach_win"));
    }

    @Test
    public void aLaterLaunchSignsInSilentlyWithItsAchievements() throws Exception {
        startSignedIn();
        MobileLib.googlePlayGames_unlockAchievement("ach_win");
        ShadowMobileLib.calls.clear();
        // Replaces the inherited controller and activity with a fresh launch, as though the game
        // were started again.
        controller = GameRunner.start();
        activity = controller.get();
        MobileLibActivity.doStartSDKs();
        settle();
        // Only doStartSDKs ran, with no explicit signIn, and the sign-in still succeeds without
        // passing through state 0.
        assertEquals(List.of(STATE + "1)", PLAYER, STATE + "2)"), playGamesCalls());
        // No refresh was made, yet the unlock from the earlier launch is already known.
        assertFalse(MobileLib.googlePlayGames_isAchievementLocked("ach_win"));
    }
}
