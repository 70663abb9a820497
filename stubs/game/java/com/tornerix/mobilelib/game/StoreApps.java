/*
 * Stand-in for the store apps on the device: installs Myket (ir.mservices.market) and Cafe Bazaar
 * (com.farsitel.bazaar) into Robolectric's package manager, each with its in-app billing service
 * (a StoreBillingService) answering the store's bind intent. Fresh apps come with every start;
 * the setting game.storeApps (e.g. -Dgame.storeApps=bazaar) leaves the unnamed ones off the device.
 */
package com.tornerix.mobilelib.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowPackageManager;

public final class StoreApps {
    public static final String MYKET = "ir.mservices.market";
    public static final String BAZAAR = "com.farsitel.bazaar";
    public static StoreBillingService myket;
    public static StoreBillingService bazaar;

    private StoreApps() {
    }

    /** Installs the store apps the setting game.storeApps names (default "myket,bazaar"). */
    public static void install(Application app) {
        String apps = System.getProperty("game.storeApps", "myket,bazaar");
        myket = apps.contains("myket") ? install(app, MYKET, "ir.mservices.market.InAppBillingService.BIND", "\u062a\u0648\u0645\u0627\u0646", 1) : null;
        bazaar = apps.contains("bazaar") ? install(app, BAZAAR, "ir.cafebazaar.pardakht.InAppBillingService.BIND", "\u0631\u06cc\u0627\u0644", 10) : null;
    }

    private static StoreBillingService install(Application app, String pkg, String action, String currencyWord, int perToman) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        packages.installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".InAppBillingService");
        packages.addServiceIfNotPresent(component);
        packages.addIntentFilterForService(component, new IntentFilter(action));
        StoreBillingService service = new StoreBillingService(pkg, currencyWord, perToman);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(pkg), component, service);
        return service;
    }
}
