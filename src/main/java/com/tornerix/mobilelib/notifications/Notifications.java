/*
 * Schedules, tracks and cancels local notifications. setNotification turns a notification id into
 * a broadcast PendingIntent, hands it to AlarmManager and records the id in a private preferences
 * file. The cancel methods find the same PendingIntent again by that id and drop the id from the
 * file. Receiver posts the notification when the alarm fires, with a launch intent that carries
 * the alarm's extras, and onCreate recognizes those extras when the app is opened from it.
 */
package com.tornerix.mobilelib.notifications;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibService;
import com.tornerix.mobilelib.utils.AppInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications. Each one is an alarm for Receiver: when it is due the notification is shown
 * and the game told through notificationOnNotificationReceived; opening the app from it tells the
 * game again, with launchedApp true. A repeating one comes back daily after its first delay. From
 * Android 13 showing them needs the user's permission, which is asked for at start.
 */
public class Notifications extends MobileLibService {
    private final static String TAG = "Notifications";
    private final static String CHANNEL_ID = "local_notifications";
    private final static String EXTRA_ID = "notification_id";
    private final static String EXTRA_TITLE = "notification_title";
    private final static String EXTRA_MESSAGE = "notification_message";
    private final static String IDS = "notification_ids";
    private final static int REQUEST_POST_NOTIFICATIONS = 0x4e01;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_POST_NOTIFICATIONS);
        }

        // Receiver copies its extras into the launch intent, so an id extra here means the
        // activity was started by tapping one of these notifications.
        Intent intent = activity.getIntent();
        if (intent != null && intent.hasExtra(EXTRA_ID)) {
            MobileLib.notificationOnNotificationReceived(true, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE), "", true);
        }
    }

    /**
     * The delay is in seconds. Setting an id again replaces the earlier notification.
     */
    public int setNotification(String title, String message, int delay, boolean repeat, int id) {
        Log.d(TAG, "setNotification(id: " + id + ", delay: " + delay + ", repeat: " + repeat + ")");
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, Receiver.class).putExtra(EXTRA_ID, id).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MESSAGE, message);
        // The id doubles as the request code. An intent to the same Receiver with the same code
        // matches an existing PendingIntent whatever its extras, so FLAG_UPDATE_CURRENT swaps in
        // the new title and message, and the alarm set below replaces the earlier one.
        PendingIntent alarm = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The long multiplier keeps the product from overflowing int: a delay of 3,000,000 seconds
        // gives 3,000,000,000 milliseconds, which is above the int maximum of 2,147,483,647.
        long triggerAt = SystemClock.elapsedRealtime() + delay * 1000L;

        if (repeat) {
            alarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY, alarm);
        } else {
            alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, alarm);
        }

        // Copied because the set that getStringSet returns must not be modified; the changed copy
        // is written back in full.
        Set<String> ids = new HashSet<>(prefs().getStringSet(IDS, new HashSet<String>()));
        ids.add(String.valueOf(id));
        prefs().edit().putStringSet(IDS, ids).apply();
        return id;
    }

    public void cancelNotification(int id) {
        Context context = activity.getApplicationContext();
        // No extras are needed to find the alarm, since PendingIntent matching ignores them.
        // FLAG_NO_CREATE returns null instead of making a new one when no alarm exists for this
        // id, and the posted notification is removed either way.
        PendingIntent alarm = PendingIntent.getBroadcast(context, id, new Intent(context, Receiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarm != null) {
            alarmManager().cancel(alarm);
            alarm.cancel();
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);

        Set<String> ids = new HashSet<>(prefs().getStringSet(IDS, new HashSet<String>()));
        ids.remove(String.valueOf(id));
        prefs().edit().putStringSet(IDS, ids).apply();
    }

    public void cancelAllNotifications() {
        // Iterates a copy because each cancelNotification call writes a new id set. The stored
        // strings came from String.valueOf(int), so parseInt reads them back exactly.
        for (String id : new HashSet<>(prefs().getStringSet(IDS, new HashSet<String>()))) {
            cancelNotification(Integer.parseInt(id));
        }
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Shows a due notification, which opens the app, and tells the game when it is running.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra(EXTRA_ID, 0);
            String title = intent.getStringExtra(EXTRA_TITLE);
            String message = intent.getStringExtra(EXTRA_MESSAGE);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists doesn't make a second one, so doing it on
            // every alarm makes sure the channel is there before notify.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, AppInfo.GetSimpleName(context), NotificationManager.IMPORTANCE_DEFAULT));

            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Copying the alarm's extras is what lets onCreate see the id, title and message when
            // the app is opened from this notification.
            open.putExtras(intent);
            // The content intent uses the id as its request code, so each notification keeps its
            // own launch extras; setAutoCancel removes the notification once it is tapped.
            Notification notification = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build();
            manager.notify(id, notification);

            if (MobileLib.getActivity() != null) {
                MobileLib.notificationOnNotificationReceived(false, title, message, "", true);
            }
        }
    }
}
