/*
 * Schedules and cancels a repeating wake-up alarm that starts InfoNotificationService with the
 * START action. Both methods build the same PendingIntent (same service, same action, request code
 * 0), which is what lets cancelAlarm find and remove the alarm that setAlarm registered, so the
 * two must be changed together.
 */
package com.drametia.clgsgdr.infoNotification.retryInfoNotificationAlarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drametia.clgsgdr.infoNotification.InfoNotificationService;
import com.drametia.clgsgdr.infoNotification.ServiceAction;

import java.util.concurrent.TimeUnit;

public class AlarmUtils {

    public static void setAlarm(Context context, long startTime){

        Intent intent = new Intent(context.getApplicationContext(), InfoNotificationService.class);
        intent.setAction(ServiceAction.START.name());
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null){

            // A start time at or before the current time schedules nothing, and any alarm
            // registered earlier is left as it was.
            if(System.currentTimeMillis() < startTime) {
                // The interval is one day split six ways: 86,400,000 / 6 = 14,400,000 ms, which is
                // four hours between firings.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        startTime,
                        TimeUnit.DAYS.toMillis(1) / 6,
                        pendingIntent);
            }
        }
    }

    public static void cancelAlarm(Context context){

        Intent intent = new Intent(context.getApplicationContext(), InfoNotificationService.class);
        intent.setAction(ServiceAction.START.name());
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null){
            alarmManager.cancel(pendingIntent);
        }
    }

}
