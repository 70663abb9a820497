/*
 * Stand-in for Play Games Services v2's LeaderboardsClient (com.google.android.gms:play-services-games-v2):
 * each leaderboard's best submitted score is kept in memory per application; the overlays are
 * intents for Play Games' leaderboard screens.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class LeaderboardsClient {
    private static final Map<Context, Map<String, Long>> scores = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<String, Long> mine;

    LeaderboardsClient(Context app) {
        mine = scores.computeIfAbsent(app, k -> Collections.synchronizedMap(new HashMap<>()));
    }

    public void submitScore(String leaderboardId, long score) {
        // The best score here is always the higher one; real leaderboards can be set so that a
        // lower score ranks better, and the server keeps the best.
        long best = mine.merge(leaderboardId, score, Math::max);
        Log.i("PlayGames", "submitScore " + leaderboardId + " " + score + " (best " + best + ")");
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage("com.google.android.gms"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").setPackage("com.google.android.gms");
        return Tasks.forResult(intent.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }
}
