/*
 * Stand-in for MRGS's MRGService (games.my.mrgs, MRGS core): starting the service records its
 * parameters; MRGSUsers and MRGSMetrics work only after it.
 */
package games.my.mrgs;

import android.content.Context;
import android.util.Log;

import java.util.List;

public final class MRGService {
    private static MRGServiceParams params;

    private MRGService() {
    }

    public static synchronized void service(Context context, MRGServiceParams serviceParams, List<MRGSModuleParams> modules,
                                            MRGSServerData.MRGSServerDataDelegate delegate) {
        params = serviceParams;
        Log.i("MRGS", "service " + serviceParams + ", modules " + modules.size());
    }

    static synchronized boolean isStarted() {
        return params != null;
    }
}
