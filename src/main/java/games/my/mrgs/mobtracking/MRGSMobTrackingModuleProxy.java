/*
 * Stands in as the mob-tracking lifecycle module and hands each call to a second module built by
 * reflection from the class named in ORIGINAL_MODULA_CLASS. init creates that delegate and must
 * run first. Until then the delegate field is null, and each forwarding method does nothing,
 * because an instanceof test on null is false. The lifecycle start, remote config updates, metric
 * and purchase events, user ids, broadcast results and integration-check hooks all pass through
 * unchanged. The version and build strings are answered locally.
 */
package games.my.mrgs.mobtracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.MobTrackingBridge;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;

import java.util.Map;

import org.json.JSONObject;

final class MRGSMobTrackingModuleProxy extends MRGSLifecycleModule implements MRGSRemoteConfig.OnUpdateConfigListener, MobTrackingBridge, OnIntegrationInterceptor {

    private static final String ORIGINAL_MODULA_CLASS = "games.my.mrgs.my.tracker.internal.MRGSMyTrackerModule";

    /**
     * Delegate created in init. It stays null before init, so every guarded call below is a no-op
     * and getName falls back to the module enum's name.
     */
    private MRGSLifecycleModule originalModule;

    public MRGSMobTrackingModuleProxy() {
    }

    @Override
    public boolean init(MRGService service,
                        MRGServiceParams params,
                        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                        Map<String, JSONObject> jsonParams) {
        // The reflected instance is unwrapped with getOriginalInstance and cast, so the named
        // class has to extend MRGSLifecycleModule. Its init result becomes this proxy's result.
        this.originalModule = (MRGSLifecycleModule) MRGSReflection.createDeclaredInstance(ORIGINAL_MODULA_CLASS)
                .getOriginalInstance();

        return originalModule.init(service, params, moduleParams, jsonParams);
    }

    @Override
    public String getName() {
        return originalModule != null ? originalModule.getName() : MRGSModules.MOB_TRACKING.moduleName;
    }

    @Override
    public String getBuild() {
        return String.valueOf(11363);
    }

    @Override
    public String getVersionString() {
        // Joins version and build with a colon, giving "6.0.0-a03:11363" with the values returned
        // here.
        return getVersion() + ':' + getBuild();
    }

    @Override
    public String getVersion() {
        return "6.0.0-a03";
    }

    @Override
    public void onStart(Activity activity) {
        // onStart only needs a null check because every MRGSLifecycleModule has it.
        if (originalModule != null) {
            originalModule.onStart(activity);
        }
    }

    @Override
    public void onConfigUpdated(MRGSConfig config) {
        // Each interface is checked separately, so a delegate that implements only some of them
        // still receives the calls it supports, and the other calls are dropped.
        if (originalModule instanceof MRGSRemoteConfig.OnUpdateConfigListener) {
            ((MRGSRemoteConfig.OnUpdateConfigListener) originalModule).onConfigUpdated(config);
        }
    }

    @Override
    public void onNewMetricEvent(String name, int value, int level, int objectId) {
        if (originalModule instanceof MobTrackingBridge) {
            ((MobTrackingBridge) originalModule).onNewMetricEvent(name, value, level, objectId);
        }
    }

    @Override
    public void onNewMetricEvent(int metricId, int value, int level, int objectId) {
        if (originalModule instanceof MobTrackingBridge) {
            ((MobTrackingBridge) originalModule).onNewMetricEvent(metricId, value, level, objectId);
        }
    }

    @Override
    public void onNewMetricPurchase(String productId, String price, String currency) {
        if (originalModule instanceof MobTrackingBridge) {
            ((MobTrackingBridge) originalModule).onNewMetricPurchase(productId, price, currency);
        }
    }

    @Override
    public void onNewUserId(String userId) {
        if (originalModule instanceof MobTrackingBridge) {
            ((MobTrackingBridge) originalModule).onNewUserId(userId);
        }
    }

    @Override
    public void onBroadcastReceiverResult(Context context, Intent intent) {
        if (originalModule instanceof MobTrackingBridge) {
            ((MobTrackingBridge) originalModule).onBroadcastReceiverResult(context, intent);
        }
    }

    @Override
    public void onInterceptRequest(CheckIntegrationRequest request) {
        if (originalModule instanceof OnIntegrationInterceptor) {
            ((OnIntegrationInterceptor) originalModule).onInterceptRequest(request);
        }
    }

    @Override
    public void onIntegrationResult(CheckIntegrationResult result) {
        if (originalModule instanceof OnIntegrationInterceptor) {
            ((OnIntegrationInterceptor) originalModule).onIntegrationResult(result);
        }
    }
}
