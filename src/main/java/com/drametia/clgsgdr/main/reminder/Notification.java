/*
 * Describes one reminder notification: its system notification id, the interface that produces its
 * content, and a per-type record of when it was last shown. Shown times are kept in a private
 * preferences file under a key derived from the content's notification type. The content is
 * fetched once and then cached.
 */
package com.drametia.clgsgdr.main.reminder;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class Notification {

    public static final String REMINDER_NOTIFICATION_DATA = "procleaner.reminder_notification";
    public static final String REMINDER_NOTIFICATION_TYPE_KEY = "lastPresentationTime";

    private final int id;
    private final INotificationData dataInterface;
    private final long presentationTimeout;

    private NotificationData notificationData = null;

    Notification(int id, INotificationData dataInterface, long presentationTimeout) {
        this.id = id;
        this.dataInterface = dataInterface;
        this.presentationTimeout = presentationTimeout;
    }

    int getID() {
        return id;
    }

    long getPresentationTimeout() {
        return presentationTimeout;
    }

    long getLastPresentationTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(REMINDER_NOTIFICATION_DATA, Context.MODE_PRIVATE);
        // Returns 0 when this type has never been shown; NotificationWorker treats 0 as never
        // shown.
        return prefs.getLong(getNotificationStorageKey(context), 0);
    }

    void savePresentationTime(Context context) {
        savePresentationTime(context, System.currentTimeMillis());
    }

    void savePresentationTime(Context context, long time) {
        String key = getNotificationStorageKey(context);

        SharedPreferences prefs = context.getSharedPreferences(REMINDER_NOTIFICATION_DATA, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(key);
        editor.putLong(key, time);

        editor.apply();
    }

    NotificationData getNotificationData(Context context) {
        // Cached after the first call, so later calls reuse the first result whatever context they
        // pass.
        if(notificationData == null)
            notificationData = dataInterface.getNotificationData(context);

        return notificationData;
    }

    private String getNotificationStorageKey(Context context) {
        NotificationData notificationData = dataInterface.getNotificationData(context);
        // Builds the key from the interface's current data, producing keys such as
        // "JUNK_CLEANER.lastPresentationTime", since the enum formats as its name; Locale.US keeps
        // the format independent of the device locale.
        return String.format(Locale.US, "%s.%s", notificationData.type, REMINDER_NOTIFICATION_TYPE_KEY);
    }
}
