/*
 * Static helpers: a check for whether this app is an enabled notification listener, a dialog that
 * sends the user to the listener settings screen, and the key under which a notification is
 * stored.
 */
package com.drametia.clgsgdr.notificationCleaner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.drametia.clgsgdr.R;

import java.util.Locale;

public class NotificationUtils {
    private static final String NOTIFICATION_LISTENERS_PERMISSION_OPTION = "enabled_notification_listeners";

    public static boolean hasNotificationsPermissions(Context context) {
        // The secure setting is a single string of enabled listener components. It is null when
        // none are enabled, in which case the method returns false.
        String flat = Settings.Secure.getString(context.getContentResolver(), NOTIFICATION_LISTENERS_PERMISSION_OPTION);

        if (flat != null) {
            return flat.contains(context.getPackageName());
        }

        return false;
    }

    static void showPermissionsDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.notificationCleanerPermissionsRequestTitle)
                .setMessage(R.string.notificationCleanerPermissionsRequestMessage)
                .setPositiveButton(R.string.notificationCleanerPermissionsRequestPositiveButton, (dialog, which) -> {
                    // On API 22 and above the SDK constant is used; on older versions the literal
                    // action string is used, which has the same value.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    } else {
                        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    }
                })
                .setNegativeButton(R.string.notificationCleanerPermissionsRequestNegativeButton, null);

        builder.create().show();
    }

    static String getNotificationIdentifier(Notification notification) {
        // Example: package "com.example.app", postTime 1000 and uid 7 give
        // "com.example.app_10007". Locale.US keeps the digits in ASCII.
        return String.format(Locale.US, "%s_%d%d", notification.packageName, notification.postTime, notification.uid);
    }
}
