/*
 * Plugs MyTracker into the MRGS module lifecycle. init picks the tracker settings, records them
 * for the integration diagnostic, builds a MyTrackerImpl and installs it as the base of the
 * MyTrackerWrapper that MRGSMyTracker.getInstance returns. After that, metric events, purchases,
 * user ids, activity starts and broadcast results are routed to that wrapper, and remote config
 * updates go straight to the MyTrackerImpl. During an integration check the module adds its app id
 * to the outgoing request and passes the server's raw response to MyTrackerDiagnostic.
 */
package games.my.mrgs.my.tracker.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MobTrackingBridge;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;
import games.my.mrgs.my.tracker.MRGSMyTracker;
import games.my.mrgs.my.tracker.MRGSMyTrackerParams;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

final class MRGSMyTrackerModule extends MRGSLifecycleModule implements MRGSRemoteConfig.OnUpdateConfigListener, MobTrackingBridge, OnIntegrationInterceptor {

    private static final String TAG = MRGSMyTrackerModule.class.getSimpleName();

    private static final String KEY_MY_TRACKER_APP_ID = "mytracker_app_id";

    /**
     * Settings chosen in init. They are null when neither explicit params nor a MyTracker JSON
     * block produced any, which also turns both integration-check hooks into no-ops.
     */
    private MRGSMyTrackerParams trackerParams;
    /** The real tracker behind the MyTrackerWrapper singleton; null until init succeeds. */
    private MyTrackerImpl myTracker;

    public MRGSMyTrackerModule() {
    }

    @Override
    public boolean init(MRGService service,
                        MRGServiceParams params,
                        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                        Map<String, JSONObject> jsonParams) {
        // Params passed in code take priority. The JSON entry under "MyTracker" is parsed only
        // when no MRGSMyTrackerParams object was supplied.
        trackerParams = moduleParams.containsKey(MRGSMyTrackerParams.class)
                ? (MRGSMyTrackerParams) moduleParams.get(MRGSMyTrackerParams.class)
                : MyTrackerUtils.fromJson(jsonParams.get("MyTracker"));

        final MyTrackerDiagnostic integrationInfo = MRGSIntegrationCheck.getDiagnosticInfo(MyTrackerDiagnostic.class);
        // Recorded before the null check, so with null params the diagnostic still receives the
        // value and reports the module as disabled, with a hint to add settings.
        integrationInfo.setParams(trackerParams);

        if (trackerParams == null) {
            return false;
        }

        myTracker = new MyTrackerImpl();
        myTracker.init(MRGService.getAppContext(), trackerParams);

        // The cast assumes getInstance hands back a MyTrackerWrapper; setBase attaches the new
        // tracker to it.
        final MyTrackerWrapper tracker = (MyTrackerWrapper) MRGSMyTracker.getInstance();
        tracker.setBase(myTracker);

        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public String getBuild() {
        return String.valueOf(11363);
    }

    @Override
    public String getVersionString() {
        return getVersion() + ':' + getBuild();
    }

    @Override
    public String getVersion() {
        return "6.0.0-a03";
    }

    @Override
    public void onStart(Activity activity) {
        final MyTrackerWrapper tracker = (MyTrackerWrapper) MRGSMyTracker.getInstance();
        tracker.onStart(activity);
    }

    @Override
    public void onConfigUpdated(MRGSConfig config) {
        if (myTracker != null) {
            myTracker.onConfigUpdate(config);
        }
    }

    @Override
    public void onNewMetricEvent(String name, int value, int level, int objectId) {
        final MyTrackerWrapper tracker = (MyTrackerWrapper) MRGSMyTracker.getInstance();
        // Metrics are forwarded only when the wrapper reports forwarding as enabled. The TreeMap
        // keeps its keys sorted, so value 5, level 2 and objectId 0 become {level=2, objectId=0,
        // value=5}.
        if (tracker.isForwardMetricsEnabled()) {
            final TreeMap<String, String> map = new TreeMap<>();
            map.put("value", String.valueOf(value));
            map.put("level", String.valueOf(level));
            map.put("objectId", String.valueOf(objectId));
            tracker.trackEvent(name, map);
        }
    }

    @Override
    public void onNewMetricEvent(int metricId, int value, int level, int objectId) {
        final MyTrackerWrapper tracker = (MyTrackerWrapper) MRGSMyTracker.getInstance();
        if (tracker.isForwardMetricsEnabled()) {
            // The numeric id becomes the event name in decimal, so metric 42 is tracked as "42"
            // with the same three parameters.
            final String name = String.valueOf(metricId);
            final TreeMap<String, String> map = new TreeMap<>();
            map.put("value", String.valueOf(value));
            map.put("level", String.valueOf(level));
            map.put("objectId", String.valueOf(objectId));
            tracker.trackEvent(name, map);
        }
    }

    @Override
    public void onNewMetricPurchase(String productId, String price, String currency) {
        // Unlike metric events, purchases are passed on without checking the forwarding flag.
        final MRGSMyTracker tracker = MRGSMyTracker.getInstance();
        tracker.trackPurchaseEvent(productId, price, currency);
    }

    @Override
    public void onNewUserId(String userId) {
        final MyTrackerWrapper tracker = (MyTrackerWrapper) MRGSMyTracker.getInstance();
        tracker.setUserId(userId);
    }

    @Override
    public void onBroadcastReceiverResult(Context context, Intent intent) {
        MyTrackerWrapper.onReceive(context, intent);
    }

    @Override
    public void onInterceptRequest(CheckIntegrationRequest request) {
        // Without params there is no app id to send, so the request is left unchanged.
        if (trackerParams != null) {
            request.addPostParam(KEY_MY_TRACKER_APP_ID, trackerParams.getAppId());
        }
    }

    @Override
    public void onIntegrationResult(CheckIntegrationResult result) {
        // Only the raw response is passed on; the diagnostic reads its validation flags from it.
        if (trackerParams != null) {
            final MyTrackerDiagnostic info = MRGSIntegrationCheck.getDiagnosticInfo(MyTrackerDiagnostic.class);
            info.onIntegrationResult(result.getOriginalResponse());
        }
    }
}
