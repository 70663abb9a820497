/*
 * Stand-in for Play Games Services v2's AchievementsClient (com.google.android.gms:play-services-games-v2):
 * unlocked achievements are kept in memory per application and loaded back as unlocked; the
 * overlay is an intent for Play Games' achievements screen.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class AchievementsClient {
    private static final Map<Context, Set<String>> unlocked = Collections.synchronizedMap(new WeakHashMap<>());
    private final Set<String> mine;

    AchievementsClient(Context app) {
        mine = unlocked.computeIfAbsent(app, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    public void unlock(String id) {
        mine.add(id);
        Log.i("PlayGames", "unlock achievement " + id);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms"));
    }

    /**
     * Only unlocked IDs come back here, each named by its ID with an empty description; the real
     * client loads every achievement of the game with its name, description and state.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> list = new ArrayList<>();
        synchronized (mine) {
            for (String id : mine) {
                list.add(new Achievement(id, id, "", Achievement.STATE_UNLOCKED));
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(list)));
    }
}
