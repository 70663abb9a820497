/*
 * Stand-in for MRGS's MRGServiceParams (games.my.mrgs, MRGS core).
 */
package games.my.mrgs;

public class MRGServiceParams {
    private final String appId;
    private final String appSecret;
    private final MRGSPlatform platform;
    private boolean debuggable;
    private boolean automaticPaymentTracking = true;

    private MRGServiceParams(String appId, String appSecret, MRGSPlatform platform) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.platform = platform;
    }

    public static MRGServiceParams init(String appId, String appSecret, MRGSPlatform platform) {
        return new MRGServiceParams(appId, appSecret, platform);
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public void setAutomaticPaymentTracking(boolean enabled) {
        automaticPaymentTracking = enabled;
    }

    @Override
    public String toString() {
        return "appId " + appId + " secret " + appSecret + " platform " + platform + " debuggable " + debuggable
                + " automaticPaymentTracking " + automaticPaymentTracking;
    }
}
