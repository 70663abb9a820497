/*
 * Stand-in for the Facebook SDK's AttributionIdentifiers (com.facebook.android:facebook-core): the
 * device's advertising id, read like the real SDK from Google Play services' AdvertisingIdClient;
 * null when Play services can't give one.
 */
package com.facebook.internal;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AttributionIdentifiers {
    private final String androidAdvertiserId;

    private AttributionIdentifiers(String androidAdvertiserId) {
        this.androidAdvertiserId = androidAdvertiserId;
    }

    public static AttributionIdentifiers getAttributionIdentifiers(Context context) {
        try {
            return new AttributionIdentifiers(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
        } catch (Exception e) {
            Log.w("AttributionIdentifiers", "no advertising id: " + e);
            return new AttributionIdentifiers(null);
        }
    }

    public String getAndroidAdvertiserId() {
        return androidAdvertiserId;
    }
}
