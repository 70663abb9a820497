/*
 * Stand-in for Play Games Services v2's PlayersClient (com.google.android.gms:play-services-games-v2):
 * the current player is the local player once signed in, else none (null).
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Context app;

    PlayersClient(Context app) {
        this.app = app;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(GamesSignInClient.isSignedIn(app) ? Player.LOCAL : null);
    }
}
