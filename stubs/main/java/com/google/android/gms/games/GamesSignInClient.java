/*
 * Stand-in for Play Games Services v2's GamesSignInClient (com.google.android.gms:play-services-games-v2):
 * the device's local player signs in when asked interactively; the silent check answers whether
 * that has happened in this application.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class GamesSignInClient {
    private static final Set<Context> signedIn = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private final Context app;

    GamesSignInClient(Context app) {
        this.app = app;
    }

    static boolean isSignedIn(Context app) {
        return signedIn.contains(app);
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(isSignedIn(app)));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn.add(app);
        Log.i("PlayGames", "signIn: " + Player.LOCAL.getPlayerId() + " signed in");
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
