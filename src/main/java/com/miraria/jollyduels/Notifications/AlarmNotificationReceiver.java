/*
 * Builds and posts a reminder notification each time the broadcast arrives. A tap opens
 * MainActivity through a PendingIntent. On Android 8 and later the reminder channel is created
 * first and the builder is bound to it; earlier versions use the builder without a channel. Both
 * paths then get the same icon, title, text, tap action and auto-cancel setting.
 */
package com.miraria.jollyduels.Notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.miraria.jollyduels.MainActivity;
import com.miraria.jollyduels.R;

/**
 * Fired by MainActivity's repeating alarm. Posts a notification asking the player to come back,
 * which opens MainActivity when tapped.
 */
public class AlarmNotificationReceiver extends BroadcastReceiver {
    /**
     * A fixed id makes each new reminder replace the one still shown, so reminders do not pile up
     * in the shade.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // Request code 0 with the same target intent resolves to the same PendingIntent on every
        // broadcast.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Since Android 8 a notification shows only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every broadcast. Creating a channel whose id already exists keeps that
            // channel and only updates its name, so repeating the call is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        // Auto-cancel dismisses the notification when it is tapped, so one tap both opens the menu
        // and clears the reminder.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
