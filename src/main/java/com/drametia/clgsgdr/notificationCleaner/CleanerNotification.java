/*
 * Keeps one ongoing status-bar summary of the notifications stored as JSON in a private
 * SharedPreferences file, each keyed by its identifier. updateNotification adds or removes one
 * stored entry, then createNotification rebuilds the summary from every stored entry: a count, up
 * to five app icons, and a tap that opens ActivityMain. Enabling broadcasts a GET_ALL request to
 * NotificationListener and then redraws at once from what is already stored. Disabling only
 * cancels the summary and leaves the stored entries in place. A first-run flag is kept separately
 * in the default preferences.
 */
package com.drametia.clgsgdr.notificationCleaner;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cleaner Notification creator and controller class
 */

public class CleanerNotification {
    /**
     * Action set on the intent launched when the summary is tapped.
     */
    public static final String CLEAR_NOTIFICATIONS_ACTION_TYPE = "procleaner.CLEAR_NOTIFICATIONS_ACTION_TYPE";
    private static final int APP_LOGO_SIZE = 30;
    /**
     * A fixed id means each notify replaces the same status-bar entry, and cancel with this id
     * removes it.
     */
    private static final int CLEANER_NOTIFICATION_ID = 1000;
    private static final String CLEANER_NOTIFICATION_CHANNEL = "SpaceCleaner";

    /**
     * Requests all active notifications and shows the cleaner notification in notification bar
     *
     * @param context Context for accessing system services
     */

    public static void enableNotificationToggle(Context context) {
        changeNotificationToggleState(context, true);
    }

    /**
     * Removes the cleaner notification from notification bar
     *
     * @param context Context for accessing system services
     */

    public static void disableNotificationToggle(Context context) {
        changeNotificationToggleState(context, false);
    }


    /**
     * Stores or removes the given notification and refreshes the cleaner notification
     *
     * @param context Context for accessing system services
     */

    static void updateNotification(@NonNull Context context, Notification sbn, NotificationAction action) {
        // Sound is requested only for a POSTED action, so REMOVED and EMPTY refreshes redraw
        // silently.
        boolean hasSound = false;
        // A null sbn skips storage and only redraws, which is how the enable path refreshes.
        if (sbn != null) {
            SharedPreferences preferences = context
                    .getSharedPreferences(NotificationListener.NOTIFICATIONS_STORAGE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            switch (action) {
                case POSTED:
                    hasSound = true;
                    // Keyed by identifier, so posting the same identifier again overwrites the
                    // entry instead of adding a second one.
                    editor.putString(NotificationUtils.getNotificationIdentifier(sbn), new Gson().toJson(sbn));
                    break;
                case REMOVED:
                    editor.remove(NotificationUtils.getNotificationIdentifier(sbn));
                    break;
            }
            // apply() writes to disk later but updates the in-memory preferences at once, so
            // createNotification below already sees this change.
            editor.apply();
        }
        createNotification(context, hasSound);
    }

    private static void changeNotificationToggleState(Context context, boolean active){
        if(active) {
            // The listener answers asynchronously, so the redraw below shows only entries stored
            // before this broadcast.
            Intent intent = new Intent(NotificationListener.NOTIFICATION_EXECUTOR_EVENT);
            intent.putExtra(NotificationListener.NOTIFICATION_EVENT_ACTION, NotificationListener.NotificationAction.GET_ALL.get());
            context.sendBroadcast(intent);

            updateNotification(context, null, NotificationAction.EMPTY);
        }else{
            removeNotification(context);
        }
    }

    /**
     * Returns null on any failure, such as an uninstalled package; the caller passes that null on,
     * which leaves the icon slot empty.
     */
    private static Bitmap getPackageLogo(PackageManager pm, String packageName) {
        try {
            Drawable resizedLogo = Utils.getPackageLogo(pm, pm.getApplicationInfo(packageName, 0));
            Bitmap imageBitmap = Bitmap.createBitmap(APP_LOGO_SIZE, APP_LOGO_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(imageBitmap);

            // Stretches the logo to fill the whole 30x30 bitmap.
            resizedLogo.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            resizedLogo.draw(canvas);
            return imageBitmap;
        } catch (Exception e) {
            Logger.get().writeLog(CleanerNotification.class, LogLevel.ERROR, e);
        }
        return null;
    }

    private static void createNotification(@NonNull Context context, boolean hasSound){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        SharedPreferences preferences = context
                .getSharedPreferences(NotificationListener.NOTIFICATIONS_STORAGE_NAME, Context.MODE_PRIVATE);

        List<Notification> notifications = new ArrayList<>();

        // Every value in this file is cast to String; a value of another type would throw
        // ClassCastException here.
        for(Object item : preferences.getAll().values()) {
            notifications.add(Notification.getFromJSON((String) item));
        }

        // With nothing stored, the summary is cancelled rather than shown with a zero count.
        if(!(notifications.size() > 0)) {
            notificationManager.cancel(CLEANER_NOTIFICATION_ID);
            return;
        }

        Intent notificationIntent = new Intent(context, ActivityMain.class);
        notificationIntent.setAction(CLEAR_NOTIFICATIONS_ACTION_TYPE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        PackageManager pm = context.getPackageManager();
        RemoteViews rv = new RemoteViews(com.drametia.clgsgdr.Application.packageName, R.layout.notification_cleaner_notification_view);
        rv.setImageViewBitmap(R.id.notificationIcon,
                Utils.drawableToBitmap(context.getResources().getDrawable(R.drawable.notification_cleaner_notification_icon)));

        // Ten or more shows "9+"; for example, 12 stored gives "9+" and 7 gives "7".
        if(notifications.size() >= 10){
            rv.setTextViewText(R.id.notificationsCount, "9+");
        }else{
            rv.setTextViewText(R.id.notificationsCount, Integer.toString(notifications.size()));
        }

        rv.setOnClickPendingIntent(R.id.notificationContent, pendingIntent);
        // Slots are found by resource name icon0 to icon4. Slots past the stored count get null,
        // so icons from an earlier, longer list are cleared. For example, with 3 stored, icon0 to
        // icon2 get logos and icon3 and icon4 are emptied. The order comes from getAll(), a map
        // with no defined order.
        for(int i = 0; i < 5; i ++) {
            if(notifications.size() > i){
                Bitmap logo = getPackageLogo(pm, notifications.get(i).packageName);
                rv.setImageViewBitmap(context.getResources().getIdentifier(String.format(Locale.US, "icon%d", i), "id", com.drametia.clgsgdr.Application.packageName), logo);
            }else{
                rv.setImageViewBitmap(context.getResources().getIdentifier(String.format(Locale.US, "icon%d", i), "id", com.drametia.clgsgdr.Application.packageName), null);
            }
        }

        // Ongoing and not auto-cancelled, so the user cannot swipe it away; only a cancel call
        // removes it.
        android.app.Notification notification = new NotificationCompat.Builder(context, CLEANER_NOTIFICATION_CHANNEL)
                .setSmallIcon(com.drametia.clgsgdr.R.drawable.notification_icon)
                .setContent(rv)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSound(hasSound ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null)
                .setOnlyAlertOnce(!hasSound) //from Android 8 the channel's sound plays unless the update is told not to alert
                .build();


        // Creating a channel with an existing id does not duplicate it, so this runs safely on
        // every refresh.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notificationCleanerNotificationChannel);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CLEANER_NOTIFICATION_CHANNEL, name, importance);
            NotificationManager systemNotificationManager = context.getSystemService(NotificationManager.class);
            systemNotificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(CLEANER_NOTIFICATION_ID, notification);
    }
    private static void removeNotification(@NonNull Context context){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(CLEANER_NOTIFICATION_ID);
    }

    /**
     * Returns true until setFirstRun has stored false under the same key.
     */
    static boolean isFirstRun(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(context.getString(R.string.notificationCleanerPref), true);
    }

    static void setFirstRun(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(context.getString(R.string.notificationCleanerPref), false);
        editor.apply();
    }

    enum NotificationAction {
        POSTED,
        REMOVED,
        EMPTY;
    }
}
