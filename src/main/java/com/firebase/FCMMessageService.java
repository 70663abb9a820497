/*
 * Relays Firebase Cloud Messaging events to Tapjoy: each new device token, and the data map of
 * each received message.
 */
package com.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tapjoy.Tapjoy;

public class FCMMessageService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Tapjoy.setDeviceToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the message's data payload is passed on; its notification fields are not forwarded
        // to Tapjoy.
        Tapjoy.setReceiveRemoteNotification(getApplicationContext(), message.getData());
    }
}
