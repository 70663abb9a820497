/*
 * Looks up which service the manifest declares for the Firebase messaging event, then starts it
 * twice: first with a new-token intent, then with a received message. It checks that Tapjoy logs
 * the message data together with that token.
 */
package com.tornerix.mobilelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class FCMMessageServiceTest extends GameTestBase {
    @Test
    public void tokenAndMessageReachTapjoy() throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName());
        ResolveInfo declared = activity.getPackageManager().resolveService(event, 0);
        assertEquals("com.firebase.FCMMessageService", declared.serviceInfo.name);
        Class<? extends Service> fcm = Class.forName(declared.serviceInfo.name).asSubclass(Service.class);

        // Two separate service instances are built, so the token from the first start has to
        // outlive that instance for the second to report it.
        Robolectric.buildService(fcm, new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "fcm-token-1")).create().startCommand(0, 1);
        Robolectric.buildService(fcm, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "4321").putExtra("offer", "daily")).create().startCommand(0, 2);

        // Only offer appears in the logged data; the from extra is left out.
        assertTrue(ShadowLog.getLogsForTag("Tapjoy").stream().anyMatch(log -> log.msg.equals(
                "setReceiveRemoteNotification({offer=daily}) for device token fcm-token-1")));
    }
}
