/*
 * Stand-in for Play Games' Player (com.google.android.gms:play-services-games-v2): the device's
 * one local player.
 */
package com.google.android.gms.games;

public class Player {
    /**
     * A fixed ID and name, not the signed-in account's.
     */
    static final Player LOCAL = new Player("local-player-1", "Local Player");

    private final String playerId;
    private final String displayName;

    private Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
