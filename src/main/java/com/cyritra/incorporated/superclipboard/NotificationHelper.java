/*
 * Builds the low-importance channel and the ongoing capture notification, and cancels that
 * notification by id. The channel must exist before the notification is posted on Android 8 and
 * later, and the notification must be posted with id 1 for dismissNotification to remove it.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * The ongoing notification, id 1, shown while capture runs; a tap opens the app.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "ClipboardServiceChannel";
    private static final int NOTIFICATION_ID = 1;

    public static void createNotificationChannel(Context context) {
        // Low importance plays no sound. Creating a channel that already exists with the same
        // values changes nothing, so repeated calls are harmless.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Clipboard capture", NotificationManager.IMPORTANCE_LOW);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public static Notification createNotification(Context context) {
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 or later.
        // Request code 0 with the same intent yields the same PendingIntent on each call.
        PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.power)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Capturing copied text")
                .setContentIntent(openApp)
                .setOngoing(true)
                .build();
    }

    public static void dismissNotification(Context context) {
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }
}
