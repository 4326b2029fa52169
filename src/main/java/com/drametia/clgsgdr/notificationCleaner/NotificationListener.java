/*
 * A notification listener service that forwards each clearable notification from other apps to
 * CleanerNotification and cancels it from the status bar, as long as the user setting allows it. A
 * receiver registered in onCreate serves requests from the fragment. GET_ALL replays the posting
 * logic over every active notification and then sends a response broadcast. REMOVE deletes the
 * matching entry from NOTIFICATIONS_STORAGE_NAME if it exists, and otherwise cancels the live
 * notification.
 */
package com.drametia.clgsgdr.notificationCleaner;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;

/**
 * Notifications listener that hands posted notifications to the cleaner notification
 * and cancels them from the status bar.
 */
public class NotificationListener extends NotificationListenerService {

    /**
     * These action and extra strings must match on both sides, since the fragment uses them to
     * send requests and receive responses.
     */
    static final String NOTIFICATION_EVENT_ACTION = "com.procleaner.notifications.event.action";
    static final String NOTIFICATION_EXECUTOR_EVENT = "com.procleaner.notifications.executor.event";
    static final String NOTIFICATION_EXECUTOR_EVENT_REMOVE_NOTIFICATION = "com.procleaner.notifications.executor.remove";
    static final String NOTIFICATION_EXECUTOR_RESPONSE = "com.procleaner.notifications.response";
    public static final String NOTIFICATIONS_STORAGE_NAME = "procleaner.notifications.storage.stacked";
    private final NotificationListenerExecutor executor = new NotificationListenerExecutor();
    private boolean listenerConnected;

    enum NotificationAction {
        GET_ALL("GET_ALL"),
        REMOVE("REMOVE");

        String value;

        NotificationAction(String value) {
            this.value = value;
        }

        /**
         * Returns null for an unknown or null string, because the comparison is made on the
         * constant's value. Both receivers ignore a null result.
         */
        static NotificationAction find(String value) {
            for (NotificationAction action : NotificationAction.values()) {
                if (action.get().equals(value)) {
                    return action;
                }
            }

            return null;
        }

        String get() {
            return value;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered on the application context and not exported, with the matching unregister in
        // onDestroy.
        ContextCompat.registerReceiver(getApplicationContext(), executor, new IntentFilter(NOTIFICATION_EXECUTOR_EVENT), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        getApplicationContext().unregisterReceiver(executor);
        super.onDestroy();
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        // Each active notification is also passed through onNotificationPosted, so a GET_ALL
        // request both collects and cancels them. The response is sent only after that loop, and
        // it is sent even when the array is null.
        StatusBarNotification[] notifications = super.getActiveNotifications();

        if (notifications != null) {
            for (StatusBarNotification notification : notifications) {
                onNotificationPosted(notification);
            }
        }

        Intent intent = new Intent(NotificationListener.NOTIFICATION_EXECUTOR_RESPONSE);
        intent.putExtra(NotificationListener.NOTIFICATION_EVENT_ACTION, NotificationAction.GET_ALL.get());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        return notifications;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to true, so the cleaner is active until the user turns the preference off.
        boolean enabled = preferences.getBoolean(getString(R.string.toggleNotificationsPref), true);

        if (!enabled) {
            return;
        }

        if (sbn.getPackageName().equals(Application.packageName)) {
            return;
        }

        // Ongoing and non-clearable notifications are left alone and are not stored.
        if (sbn.isOngoing() || !sbn.isClearable()) {
            return;
        }

        CleanerNotification.updateNotification(getBaseContext(), new Notification(sbn), CleanerNotification.NotificationAction.POSTED);

        // Cancels by key on API 21 and above, and by package, tag and id before that. Cancelling
        // is skipped while the listener is not connected.
        if (listenerConnected) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cancelNotification(sbn.getKey());
            } else {
                cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
            }
        }
    }

    @Override
    public void onListenerConnected() {
        // Tracks the connection state that onNotificationPosted checks before it cancels anything.
        listenerConnected = true;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        listenerConnected = false;
    }

    /**
     * No operations on notification removing.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    private class NotificationListenerExecutor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationAction action = NotificationAction.find(intent.getStringExtra(NOTIFICATION_EVENT_ACTION));

            if (action == null) {
                return;
            }

            switch (action) {
                case GET_ALL:
                    getActiveNotifications();
                    break;

                case REMOVE:
                    // The key is built the same way as the stored keys, so a notification already
                    // captured is found in storage.
                    Notification notification = intent.getParcelableExtra(NOTIFICATION_EXECUTOR_EVENT_REMOVE_NOTIFICATION);
                    String notificationKey = NotificationUtils.getNotificationIdentifier(notification);

                    SharedPreferences preferences = getSharedPreferences(NOTIFICATIONS_STORAGE_NAME, Context.MODE_PRIVATE);

                    if (preferences.contains(notificationKey)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove(notificationKey);
                        editor.apply();
                        // A stored entry is only dropped and the cleaner notification refreshed; a
                        // notification that is not stored is cancelled live instead.
                        CleanerNotification.updateNotification(getBaseContext(), null, CleanerNotification.NotificationAction.EMPTY);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cancelNotification(notification.key);
                        } else {
                            cancelNotification(notification.packageName, notification.tag, notification.uid);
                        }
                    }

                    break;
            }
        }
    }
}
