/*
 * Stand-in for MRGS's MRGSMetrics (games.my.mrgs, MRGS core): logs each purchase reported.
 */
package games.my.mrgs;

import android.util.Log;

public final class MRGSMetrics {
    private MRGSMetrics() {
    }

    public static void addPurchase(MRGSPurchaseEvent event) {
        if (!MRGService.isStarted()) {
            Log.w("MRGS", "addPurchase ignored: MRGS is not started");
            return;
        }
        Log.i("MRGS", "addPurchase " + event);
    }
}
