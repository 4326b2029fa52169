/*
 * Runs periodically under WorkManager to pick at most one reminder and post it. doWork wraps
 * showNotification, which makes sure the reminder channel exists, asks getNotification for a
 * candidate, posts it under that reminder's id and then records when it was shown. getNotification
 * walks ReminderService.notifications in list order and returns the first eligible one. A reminder
 * is eligible once its per-type timeout has passed and, except for junk, its check text is
 * non-null. The times recorded after posting feed the next run's timeout test, and analytics
 * events mark each run and its outcome.
 */
package com.drametia.clgsgdr.main.reminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.utils.Constants;
import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationWorker extends Worker {

    // Minimum interval between repeated notifications of one type, in milliseconds
    private static final long JUNK_NOTIFICATION_TIMEOUT = Constants.minPeriodForCheckJunk;
    private static final long CPU_COOLER_NOTIFICATION_TIMEOUT = Constants.minPeriodForCheckCPU;
    private static final long LARGE_FILES_NOTIFICATION_TIMEOUT = Constants.minPeriodForCheckLargeFiles;
    private static final long DUPLICATED_PHOTOS_NOTIFICATION_TIMEOUT = Constants.minPeriodForCheckDuplicates;

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        YandexMetrica.reportEvent("ReminderStart");

        try {
            showNotification();
        } catch (Exception e) {
            Logger.get().writeLog(NotificationWorker.class, LogLevel.ERROR, e);
            return Result.failure();
        }

        return Result.success();
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26 on; creating the same channel id on every run still
        // leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ReminderNotification.REMINDER_NOTIFICATION_CHANNEL, getApplicationContext().getString(R.string.reminderNotificationChannel), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        Notification notification = getNotification();

        if(notification == null) {
            YandexMetrica.reportEvent("NullNotification");
            return;
        } else {
            YandexMetrica.reportEvent("OkNotification");
        }

        // Posting under the reminder's own id means a new post of the same type replaces its
        // earlier notification instead of stacking.
        manager.notify(notification.getID(), ReminderNotification.get(getApplicationContext(), notification));

        onNotificationPresent(getApplicationContext(), notification);
    }

    private android.app.Notification getFakeNotification() {
        String dateTimeToString = SimpleDateFormat.getDateTimeInstance().format(new Date());

        return new NotificationCompat.Builder(getApplicationContext(), "my_channel_01")
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle("Booster")
                .setContentText("Need boost: " + dateTimeToString)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();
    }

    private Notification getNotification() {
        getLastNotificationType(getApplicationContext());

        // List order is priority: junk, CPU cooler, duplicated photos, then large files; the first
        // eligible one wins.
        for(Notification notification : ReminderService.notifications) {
            NotificationData notificationData = notification.getNotificationData(getApplicationContext());

            long lastTime = notification.getLastPresentationTime(getApplicationContext());
            long now = new Date().getTime();

            // check() runs for every type visited, junk included, even though the junk case does
            // not use its result.
            String reminderText = notificationData.check();

            // Because && binds tighter than ||, each condition reads as (too soon and shown
            // before) or no text. For example, lastTime 0 means never shown, so the timeout part
            // is false and the type is eligible at once. A type shown 5 minutes ago whose timeout
            // is longer than that is skipped.
            switch (notificationData.type) {
                case JUNK_CLEANER:
                    // Junk needs only its timeout to have passed, not a non-null check result.
                    if (now - lastTime < JUNK_NOTIFICATION_TIMEOUT && lastTime != 0)
                        continue;

                    YandexMetrica.reportEvent("JunkNotification");

                    return notification;
                case CPU_COOLER:
                    if (now - lastTime < CPU_COOLER_NOTIFICATION_TIMEOUT && lastTime != 0 || reminderText == null)
                        continue;

                    YandexMetrica.reportEvent("CPUNotification");
                    return notification;
                case LARGE_FILES:
                    if (now - lastTime < LARGE_FILES_NOTIFICATION_TIMEOUT && lastTime != 0 || reminderText == null)
                        continue;

                    YandexMetrica.reportEvent("LargeFilesNotification");
                    return notification;
                case DUPLICATED_PHOTOS:
                    if (now - lastTime < DUPLICATED_PHOTOS_NOTIFICATION_TIMEOUT && lastTime != 0 || reminderText == null)
                        continue;

                    YandexMetrica.reportEvent("DuplicatedPhotosNotification");
                    return notification;
            }
        }

        return null;
    }

    private void onNotificationPresent(Context context, Notification notification) {
        // The per-type time is written first; then the service-wide last time and type go into the
        // separate service preferences file.
        notification.savePresentationTime(context);

        SharedPreferences prefs = context.getSharedPreferences(ReminderService.REMINDER_SERVICE_STORAGE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(ReminderService.REMINDER_LAST_NOTIFICATION_PRESENTATION_TIME_KEY);
        editor.putLong(ReminderService.REMINDER_LAST_NOTIFICATION_PRESENTATION_TIME_KEY, System.currentTimeMillis());

        // Stored as the enum's name, for example "CPU_COOLER".
        editor.putString(ReminderService.REMINDER_LAST_NOTIFICATION_TYPE, notification.getNotificationData(context).type.toString());

        editor.apply();
    }

    private String getLastNotificationType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ReminderService.REMINDER_SERVICE_STORAGE, Context.MODE_PRIVATE);

        return prefs.getString(ReminderService.REMINDER_LAST_NOTIFICATION_TYPE, null);
    }
}
