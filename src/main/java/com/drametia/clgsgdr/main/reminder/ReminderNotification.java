/*
 * Builds the system notification for a reminder: a custom layout with the reminder's icon, title,
 * optional description and button text, and a tap that launches the splash screen. The intent
 * action is the reminder type's action, which the splash screen reads to choose the screen to
 * open.
 */
package com.drametia.clgsgdr.main.reminder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.main.SplashScreen;
import com.drametia.clgsgdr.utils.Utils;

public class ReminderNotification {

    public static final String REMINDER_NOTIFICATION_CHANNEL = "procleaner.junk_cleaner.notification";

    public static final String JUNK_NOTIFICATION_ACTION_TYPE = "procleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE";
    public static final String LARGE_FILES_NOTIFICATION_ACTION_TYPE = "procleaner.LARGE_FILES_NOTIFICATION_ACTION_TYPE";
    public static final String DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE = "procleaner.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE";
    public static final String CPU_COOLER_NOTIFICATION_ACTION_TYPE = "procleaner.CPU_COOLER_NOTIFICATION_ACTION_TYPE";

    static android.app.Notification get(Context context, Notification notification) {
        NotificationData notificationData = notification.getNotificationData(context);

        // The action is what separates the four reminder intents. PendingIntent matching compares
        // actions, so with request code 0 and no flags each type still gets its own PendingIntent
        // instead of reusing another type's.
        Intent intent = new Intent(context, SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(notificationData.type.getAction());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        RemoteViews remoteViews = new RemoteViews(Application.packageName, R.layout.notification_view);
        remoteViews.setImageViewBitmap(R.id.notificationIcon, Utils.drawableToBitmap(notificationData.icon));
        remoteViews.setTextViewText(R.id.notificationTitle, notificationData.title);

        // TextUtils.isEmpty also covers null, so a reminder without text hides the description row
        // rather than showing a blank line.
        if(TextUtils.isEmpty(notificationData.description))
            remoteViews.setViewVisibility(R.id.notificationDescription, View.GONE);
        else {
            remoteViews.setViewVisibility(R.id.notificationDescription, View.VISIBLE);
            remoteViews.setTextViewText(R.id.notificationDescription, notificationData.description);
        }

        remoteViews.setTextViewText(R.id.notificationButton, notificationData.buttonText);

        // Auto-cancel removes the notification once tapped. The custom content view replaces the
        // default layout, while the small icon still shows in the status bar.
        return new NotificationCompat.Builder(context, REMINDER_NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.broom_notif_icon)
                .setLargeIcon(Utils.drawableToBitmap(notificationData.icon))
                .setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .build();
    }
}
