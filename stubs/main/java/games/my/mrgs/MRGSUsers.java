/*
 * Stand-in for MRGS's MRGSUsers (games.my.mrgs, MRGS core): keeps the current user id once MRGS is
 * started.
 */
package games.my.mrgs;

import android.util.Log;

public class MRGSUsers {
    private static final MRGSUsers INSTANCE = new MRGSUsers();
    private String userId;

    private MRGSUsers() {
    }

    public static MRGSUsers getInstance() {
        return INSTANCE;
    }

    public synchronized void setUserId(String id) {
        if (!MRGService.isStarted()) {
            Log.w("MRGS", "setUserId " + id + " ignored: MRGS is not started");
            return;
        }
        userId = id;
        Log.i("MRGS", "setUserId " + id);
    }
}
