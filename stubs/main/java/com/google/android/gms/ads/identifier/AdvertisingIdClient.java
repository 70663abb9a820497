/*
 * Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms:play-services-ads-identifier):
 * reads the device's advertising id and the user's limit-ad-tracking choice. Both live in the
 * device's secure settings ("advertising_id", "limit_ad_tracking"); the id is made once, at random,
 * when the first app asks for it. Like the real client it refuses the main thread and needs Play
 * services on the device.
 */
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (availability != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(availability);
        }
        ContentResolver resolver = context.getContentResolver();
        synchronized (AdvertisingIdClient.class) {
            String id = Settings.Secure.getString(resolver, "advertising_id");
            if (id == null) {
                id = UUID.randomUUID().toString();
                Settings.Secure.putString(resolver, "advertising_id", id);
            }
            return new Info(id, Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0);
        }
    }

    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
