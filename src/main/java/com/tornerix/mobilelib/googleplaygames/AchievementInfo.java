package com.tornerix.mobilelib.googleplaygames;

import com.google.android.gms.games.achievement.Achievement;

/**
 * A copy of one Play Games achievement, kept in GooglePlayGames' cache after the buffer that
 * delivered it is closed.
 */
public class AchievementInfo {
    public final String id;
    public final String name;
    public final String description;
    public final int state;
    /**
     * Only an unlocked achievement counts as not locked; revealed and hidden ones are locked.
     */
    public final boolean locked;

    public AchievementInfo(String id, String name, String description, int state) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.state = state;
        this.locked = state != Achievement.STATE_UNLOCKED;
    }
}
