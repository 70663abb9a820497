/*
 * Stand-in for MRGS's MRGSLog (games.my.mrgs, MRGS core).
 */
package games.my.mrgs;

import android.util.Log;

public final class MRGSLog {
    private MRGSLog() {
    }

    public static void vp(String message) {
        Log.v("MRGS", message);
    }
}
