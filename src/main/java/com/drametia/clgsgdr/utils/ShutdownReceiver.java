package com.drametia.clgsgdr.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the info notification service when the device has booted.
 */
public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot broadcast starts the service; the receiver ignores every other action.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            startInfoNotificationService(context);
        }
    }

    /**
     * Starts the InfoNotificationService service if the settings allow it.
     *
     * @param context Context
     */
    public static void startInfoNotificationService(Context context) {
        // The service starts only when the settings allow it.
        if (Utils.canRunInfoNotificationService(context)) {
            Utils.startInfoNotificationService(context);
        }
    }
}
