/*
 * Reacts to the charger being plugged in. onReceive reads the current battery level and charging
 * status from the sticky battery broadcast, then posts a notification whose title shows the level
 * and whose tap opens ActivityMain with BATTERY_SAVER_ACTION_TYPE as its action. The notification
 * uses the reminder channel, which is created first on Android 8 and later. Broadcasts with any
 * other action are ignored.
 */
package com.drametia.clgsgdr.chargingState;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.reminder.ReminderNotification;

/**
 * On power connected reads the battery state and offers the battery saver in a notification.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

    /**
     * A fixed ID, so the notification from a later plug-in replaces the earlier one instead of
     * stacking beside it.
     */
    private static final int BATTERY_SAVER_NOTIFICATION_ID = 32017;
    /**
     * Public so the side that receives the tap intent can compare its action against this value.
     */
    public static final String BATTERY_SAVER_ACTION_TYPE = "procleaner.BATTERY_SAVER_ACTION_TYPE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            showNotification(context, getBatteryState(context));
        }
    }

    private BatteryStateData getBatteryState(Context context) {
        // Registering with a null receiver only returns the last sticky battery broadcast and
        // subscribes nothing. It is null if no such broadcast exists yet, and then 0% and charging
        // are reported.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return new BatteryStateData(0, true);
        }

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // FULL counts as charging too, so a full battery still on the charger gets the charging
        // title.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        // The raw level becomes a percentage by integer division, rounding down. For example,
        // level 45 on scale 50 gives 45 * 100 / 50 = 90. If the scale extra is missing, the level
        // is taken as already out of 100.
        return new BatteryStateData(level * 100 / scale, isCharging);
    }

    private void showNotification(Context context, BatteryStateData data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose ID already exists adds no second channel, so doing this on
            // every plug-in is harmless.
            NotificationChannel channel = new NotificationChannel(ReminderNotification.REMINDER_NOTIFICATION_CHANNEL,
                    context.getString(R.string.reminderNotificationChannel), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, ActivityMain.class);
        // SINGLE_TOP with CLEAR_TOP brings back an existing ActivityMain and clears what is above
        // it, instead of starting another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(BATTERY_SAVER_ACTION_TYPE);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Both title formats take the percentage as their argument.
        String title = context.getString(data.isCharging()
                ? R.string.battery_charging_notification_title
                : R.string.battery_connected_notification_title, data.getLevel());

        Notification notification = new NotificationCompat.Builder(context, ReminderNotification.REMINDER_NOTIFICATION_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.battery_saver_notification_text))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .build();

        NotificationManagerCompat.from(context).notify(BATTERY_SAVER_NOTIFICATION_ID, notification);
    }
}
