/*
 * Supplies the reminder content for one notification type, built with the given context.
 */
package com.drametia.clgsgdr.main.reminder;

import android.content.Context;

public interface INotificationData {
    NotificationData getNotificationData(Context context);
}
