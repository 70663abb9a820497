/*
 * Stand-in for Play Games' Achievement (com.google.android.gms:play-services-games-v2).
 */
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String id;
    private final String name;
    private final String description;
    private final int state;

    /**
     * The real Achievement is an interface; this stub builds plain objects directly.
     */
    public Achievement(String id, String name, String description, int state) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.state = state;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getState() {
        return state;
    }
}
