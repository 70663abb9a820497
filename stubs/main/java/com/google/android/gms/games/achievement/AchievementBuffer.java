/*
 * Stand-in for Play Games' AchievementBuffer (com.google.android.gms:play-services-games-v2): the
 * loaded achievements, readable until closed.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    @Override
    public Iterator<Achievement> iterator() {
        if (achievements == null) {
            throw new IllegalStateException("AchievementBuffer is closed");
        }
        return achievements.iterator();
    }

    public void close() {
        achievements = null;
    }
}
