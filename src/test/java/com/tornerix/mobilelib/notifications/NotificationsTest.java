/*
 * Checks local notifications end to end. setNotification schedules an alarm, and the notification
 * is shown and reported once the delay passes. Opening it launches MainActivity, which reports it
 * again, and cancelling removes alarms. alarms counts the alarms Robolectric's AlarmManager shadow
 * currently holds.
 */
package com.tornerix.mobilelib.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MainActivity;
import com.tornerix.mobilelib.MobileLib;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class NotificationsTest extends GameTestBase {

    private int alarms() {
        // Counts alarms that are still scheduled, so cancelled ones are not included.
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void aDueNotificationIsShownAndReportedAndOpensTheApp() throws Exception {
        // Returns the id it was given, 7; the notification is due in 60 seconds.
        assertEquals(7, MobileLib.notifications_setNotification("Energy", "Full again", 60, false, 7));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // At 30 seconds the notification is not due yet, so it has not been reported.
        assertTrue(!called("native notificationOnNotificationReceived(false, Energy, Full again, , true)"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // After 61 seconds in total it is reported with a first argument of false, and it is shown
        // under id 7.
        assertTrue(called("native notificationOnNotificationReceived(false, Energy, Full again, , true)"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Energy", shadowOf(shown).getContentTitle());

        // Launching MainActivity with the notification's saved content intent reports it again,
        // this time with a first argument of true.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertTrue(called("native notificationOnNotificationReceived(true, Energy, Full again, , true)"));
    }

    @Test
    public void repeatingOnesStayAndCancelRemovesThem() {
        // The activity has already requested POST_NOTIFICATIONS before the test body runs.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        MobileLib.notifications_setNotification("A", "a", 10, true, 1);
        MobileLib.notifications_setNotification("B", "b", 10, false, 2);
        MobileLib.notifications_setNotification("C", "c", 10, false, 3);
        // Each call schedules one alarm, and only the repeating one has an interval, of one day.
        assertEquals(3, alarms());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().stream().filter(a -> a.getIntervalMs() > 0).findFirst().get().getIntervalMs());

        MobileLib.notifications_cancelNotification(2);
        // Cancelling id 2 removes only that alarm; cancelling all removes the rest.
        assertEquals(2, alarms());
        MobileLib.notifications_cancelAllNotifications();
        assertEquals(0, alarms());
    }
}
