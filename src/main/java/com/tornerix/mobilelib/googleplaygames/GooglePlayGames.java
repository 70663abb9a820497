/*
 * Wraps Play Games sign-in, achievements and leaderboards and reports sign-in progress to
 * MobileLib as integer states. onCreate checks Play services, initializes the SDK and silently
 * asks whether a session already exists; signIn starts an explicit sign-in. Both paths end in
 * onConnected, onConnectionFailed or onConnectionCancel, which set m_isSignedIn and send state 2,
 * 0 or 3, while state 1 is sent as each check or sign-in starts. Every achievement and leaderboard
 * call is gated on m_isSignedIn. A successful connection fills the achievement cache that
 * isAchievementLocked reads.
 */
package com.tornerix.mobilelib.googleplaygames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnSuccessListener;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.MobileLibService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GooglePlayGames extends MobileLibService {

    /**
     * Static, so it switches LogI and LogD for every instance at once; when false those helpers
     * drop their messages.
     */
    public static boolean s_IsLogEnabled = true;

    /**
     * Request codes for the overlay intents; onActivityResult only acts on REQUEST_RESOLVE_ERROR,
     * so results with these codes are just logged.
     */
    public static final int REQUEST_ACHIEVEMENTS    = 1;
    public static final int REQUEST_LEADERBOARD     = 2;

    private Context m_Context;
    private MobileLibActivity m_Activity;
    /**
     * Set in onCreate so the static isInitialized can answer without an instance; null until an
     * instance has run onCreate.
     */
    private static GooglePlayGames m_self = null;

    private boolean m_IsGPSAvailable = false;
    private boolean m_Initialized = false;
    /**
     * Set only in the connection callbacks; it gates every achievement and leaderboard call, and
     * signIn only goes ahead while it is false.
     */
    private boolean m_isSignedIn = false;
    private int retryCount = 0;

    private GamesSignInClient m_GamesSignInClient;
    /**
     * Filled only by a successful loadAchievements; while empty, isAchievementLocked reports true
     * for every ID.
     */
    private List<AchievementInfo> m_AchievementCache = new ArrayList<>();

    /**
     * Keeps the activity for Games clients and overlay intents, and its application context for
     * the availability check and SDK initialization.
     */
    public GooglePlayGames(MobileLibActivity activity)  {
        Log.i(TAG, "call GooglePlayGames(..)...");
        m_Activity = activity;
        m_Context = activity.getApplicationContext();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        LogI("call onCreate(...)...");
        super.onCreate (savedInstanceState);

        m_self = this;

        // check availability
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result                      = googleAPI.isGooglePlayServicesAvailable(m_Context);

        // Any result other than SUCCESS leaves the flag false, and the service then reports state
        // 0 below.
        if(result == ConnectionResult.SUCCESS) {
            m_IsGPSAvailable = true;
        }
        else {
            LogI("m_IsGPSAvailable = " + m_IsGPSAvailable);
        }

        if(m_IsGPSAvailable) {
            LogI("call PlayGamesSdk.initialize(..)...");
            
            // State 1 goes out before the asynchronous check, so listeners see a pending state
            // until onConnected or onConnectionFailed replaces it.
            MobileLib.googlePlayGamesOnLoginStateChanged(1);
            PlayGamesSdk.initialize(m_Context);

            m_GamesSignInClient = PlayGames.getGamesSignInClient(m_Activity);
            // A silent check that shows no sign-in UI; a failed task and an unauthenticated result
            // both end in onConnectionFailed (state 0), whereas the same outcome in signIn ends in
            // onConnectionCancel (state 3).
            m_GamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
                LogI("call isAuthenticatedTask()... ");
                if (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated()) {
                    onConnected();
                } else {
                    onConnectionFailed();
                }
            });
        }
        else {
            // Notify Service ist disabled
            MobileLib.googlePlayGamesOnLoginStateChanged(0);
        }
        // Set on both branches, so isInitialized returns true even when Play services are
        // unavailable.
        m_Initialized = true;
    }

    /**
     * Does nothing when Play services are missing or the player is already signed in;
     * m_GamesSignInClient is only created when services are available, so the first check also
     * keeps it from being used while null.
     */
    public void signIn() {
        if(m_IsGPSAvailable && !m_isSignedIn) {
            LogI("call signIn()... ");
            MobileLib.googlePlayGamesOnLoginStateChanged(1);

            m_GamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
                LogI("call signInTask()... ");
                if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) {
                    onConnected();
                } else {
                    onConnectionCancel();
                }
            });
        }
        else {
            LogI("ignore call signIn()... ");
        }
    }

    /**
     * Only reports state 0 to MobileLib; no call is made on the Games sign-in client.
     */
    public void signOut() {
        LogI("call signOut()... ");
        MobileLib.googlePlayGamesOnLoginStateChanged(0);
    }

    /**
     * Static so callers without an instance can ask; false before any instance has run onCreate.
     */
    public static boolean isInitialized() {
        if(m_self==null) return false;
        return m_self.m_Initialized;
    }

    public boolean isSignedIn() {
        return m_isSignedIn;
    }

    /**
     * The returned task is not observed and the cache is not updated, so isAchievementLocked keeps
     * its old answer until loadAchievements runs again.
     */
    public void unlockAchievement(String achievementID) {
        if(!m_isSignedIn) {
            LogI("ignore call unlockAchievement('" + achievementID + "')... ");
            return;
        }
        LogI("call unlockAchievement('" + achievementID + "')... ");
        PlayGames.getAchievementsClient(m_Activity).unlock(achievementID);
    }

    public void showAchievementsOverlay() {
        if(!m_isSignedIn) {
            LogI("ignore call showAchievementsOverlay()... ");
            return;
        }
        LogI("call showAchievementsOverlay()... ");

        // The overlay starts only if the intent request succeeds; on failure nothing is shown and
        // nothing is logged.
        PlayGames.getAchievementsClient(m_Activity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                m_Activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
            }
        });
    }

    public void loadAchievements() {
        if(!m_isSignedIn) {
            LogI("ignore call loadAchievements()... ");
            return;
        }
        LogI("call loadAchievements()... ");
        // Passing false lets the client answer from its locally cached data instead of forcing a
        // reload from the server.
        PlayGames.getAchievementsClient(m_Activity).load(false).addOnCompleteListener(achievementsTask -> {
            LogI("call ..getAchievementsClient()... ");
            // A failed load has no result to read; the earlier cache stays.
            if (!achievementsTask.isSuccessful())
                return;
            // Cleared only after a successful task and then rebuilt from the buffer, so the cache
            // never mixes entries from two loads.
            m_AchievementCache.clear();
            AchievementBuffer buffer = achievementsTask.getResult().get();
            for (Achievement achievement : buffer) {
                // The raw state value goes to AchievementInfo, whose locked field
                // isAchievementLocked reads.
                m_AchievementCache.add(new AchievementInfo(achievement.getAchievementId(), achievement.getName(), achievement.getDescription(), achievement.getState()));
            }
            // Every entry has already been copied into AchievementInfo objects, so the buffer can
            // be released here without affecting the cache.
            buffer.close();
        });

    }

    /**
     * Returns true when signed out, before the cache has loaded, or when the ID is not cached.
     * Example: with a cached entry "a1" that is unlocked, "a1" gives false and "b2" gives true;
     * Objects.equals lets a null ID match only a null cached id instead of throwing.
     */
    public boolean isAchievementLocked(String achievementID) {
        if(!m_isSignedIn) {
            LogI("ignore call isAchievementLocked(..)... ");
            return true;
        }
        for(int i = 0; i < m_AchievementCache.size(); ++i) {
            if(Objects.equals(m_AchievementCache.get(i).id, achievementID)) {
                return m_AchievementCache.get(i).locked;
            }
        }
        return true;
    }

    public void submitScore(String leaderboardId, int score) {
        if(!m_isSignedIn) {
            LogI("ignore call submitScore(..)... ");
            return;
        }
        LogI("call submitScore(.., score: " + score + ")... ");
        // The int score widens without loss to the long that the leaderboards client takes.
        PlayGames.getLeaderboardsClient(m_Activity).submitScore(leaderboardId, score);
    }

    public void showAllLeaderboardOverlay() {
        if(!m_isSignedIn) {
            LogI("ignore call showAllLeaderboardOverlay(..)... ");
            return;
        }
        LogI("call showAllLeaderboardOverlay()... ");
        PlayGames.getLeaderboardsClient(m_Activity).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                m_Activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
            }
        });
    }

    public void showSpecificLeaderboardOverlay(String leaderboardId) {
        if(!m_isSignedIn) {
            LogI("ignore call showSpecificLeaderboardOverlay(..)... ");
            return;
        }
        LogI("call showSpecificLeaderboardOverlay()... ");

        PlayGames.getLeaderboardsClient(m_Activity).getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        m_Activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
                    }
                });

    }

    /**
     * Reached from both the silent check in onCreate and an explicit signIn.
     */
    private void onConnected()
    {
        LogI("call onConnected()... ");

        // Player info is sent before state 2, then the flag is set, and only then can the
        // achievement cache load (loadAchievements is gated on the flag). If the task failed,
        // getResult() throws, the error is logged, and the sign-in ends as failed (state 0).
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(getPlayerTask -> {
            try {
                String playerDisplayName = getPlayerTask.getResult().getDisplayName();
                String playerId = getPlayerTask.getResult().getPlayerId();

                MobileLib.googlePlayGamesSetPlayerInfo(playerId, playerDisplayName);
                MobileLib.googlePlayGamesOnLoginStateChanged(2);

                m_isSignedIn = true;
                loadAchievements();

                LogI("call ..getCurrentPlayer().onComplete()... name: '" + playerDisplayName + "'; id: '" + playerId + "'");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                onConnectionFailed();
            }
        });
    }

    /**
     * Used when no session exists or player info cannot be fetched; clearing the flag makes the
     * gated calls ignore requests again.
     */
    private void onConnectionFailed()
    {
        LogI("call onConnectionFailed()... ");
        MobileLib.googlePlayGamesOnLoginStateChanged(0);
        m_isSignedIn = false;
    }

    /**
     * Used only when an explicit signIn does not authenticate, so MobileLib gets state 3 here
     * instead of the 0 a plain failure sends.
     */
    private void onConnectionCancel()
    {
        LogI("call onConnectionCancel()... ");
        MobileLib.googlePlayGamesOnLoginStateChanged(3);
        m_isSignedIn = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode " + requestCode +
                " resultCode " + resultCode +
                " signedIn " + isSignedIn());

        if (requestCode == REQUEST_RESOLVE_ERROR && resultCode == Activity.RESULT_OK) {
            // Error resolution succeeded: retry sign-in if still signed out.
            if (!isSignedIn()) {
                signIn();
            }
        }

        // A cancelled resolution sends state 3, the same value as a cancelled sign-in, and leaves
        // m_isSignedIn unchanged.
        if (requestCode == REQUEST_RESOLVE_ERROR && resultCode == Activity.RESULT_CANCELED){
            MobileLib.googlePlayGamesOnLoginStateChanged(3);
        }
    }

    private static final String TAG = "GMS";

    private static final int REQUEST_RESOLVE_ERROR = 117;

    // Log only while s_IsLogEnabled is set.
    public static void LogI(String message) {
        if(s_IsLogEnabled) Log.i(TAG, message);
    }
    public static void LogD(String message) {
        if(s_IsLogEnabled) Log.d(TAG, message);
    }
}
