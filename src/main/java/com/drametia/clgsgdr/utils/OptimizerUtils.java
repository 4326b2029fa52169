/*
 * Records when each optimizer feature last ran and decides whether its banner should appear again.
 * It keeps one timestamp per CleanType in the sp_clean_check preferences file. setLastCleanCheck
 * writes the current time under the enum constant's name. The time-based ifNeed...Banner checks
 * read that time back through getLastCleanCheck and compare the elapsed time with a timeout from
 * Constants. The same file also holds a boolean read by isWeRemoveApp and written by
 * setWeRemoveApp.
 */
package com.drametia.clgsgdr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drametia.clgsgdr.notificationCleaner.NotificationUtils;

import java.util.Date;

public class OptimizerUtils {

    /**
     * These constants are the keys for the stored timestamps: both setLastCleanCheck and
     * getLastCleanCheck use toString(). Renaming a constant therefore loses any value already
     * saved under the old name.
     */
    public enum CleanType {
        JUNK_CLEANER,
        SPEED_BOOSTER,
        CPU_COOLER,
        BATTERY_SAVER,
        NOTIFICATIONS_CLEANER,
        LARGE_FILES,
        DUPLICATED_PHOTOS
    }

    private final static String SP_CLEAN_CHECK = "sp_clean_check";
    private final static String WE_REMOVE_APP = "we_remove_app";

    public static boolean ifNeedJunkBanner(Context context) {
        // A type that has never been recorded reads as -1, so the difference is the current time
        // plus one. That is larger than any realistic timeout, so the banner is due the first
        // time.
        Long mCurrentDateTime = new Date().getTime();
        return (mCurrentDateTime - getLastCleanCheck(context, CleanType.JUNK_CLEANER)) >= Constants.JUNK_TIMEOUT; // 1 час
    }

    public static boolean ifNeedSpeedBoosterBanner(Context context) {
        Long mCurrentDateTime = new Date().getTime();
        return (mCurrentDateTime - getLastCleanCheck(context, CleanType.SPEED_BOOSTER)) >= Constants.SPEED_BOOSTER_TIMEOUT; // 1 час
    }

    public static boolean ifNeedBatterSaverBanner(Context context) {
        Long mCurrentDateTime = new Date().getTime();
        return (mCurrentDateTime - getLastCleanCheck(context, CleanType.BATTERY_SAVER)) >= Constants.BATTERY_SAVER_TIMEOUT; // 1 час
    }

    public static boolean ifNeedNotificationCleanerBanner(Context context) {
        // Without notification access the banner follows the timeout. When access is granted on
        // both checks, the second check returns true and the method returns false, so the banner
        // is not due.
        if (!NotificationUtils.hasNotificationsPermissions(context))
            return (new Date().getTime() - getLastCleanCheck(context, CleanType.NOTIFICATIONS_CLEANER)) >= Constants.NOTIFICATION_CLEANER_TIMEOUT;// 10 мин, если нет доступа к уведам
        boolean isPermissionsGranted = NotificationUtils.hasNotificationsPermissions(context);
        return !isPermissionsGranted;
    }

    public static boolean ifNeedLargeFilesBanner(Context context) {
        Long mCurrentDateTime = new Date().getTime();
        return (mCurrentDateTime - getLastCleanCheck(context, CleanType.LARGE_FILES)) >= Constants.LARGE_FILES_TIMEOUT;// 3 дня
    }

    public static boolean ifNeedDuplicatedPhotosBanner(Context context) {
        Long mCurrentDateTime = new Date().getTime();
        return (mCurrentDateTime - getLastCleanCheck(context, CleanType.DUPLICATED_PHOTOS)) >= Constants.DUPLICATED_PHOTOS_TIMEOUT;// 3 дня
    }

    /**
     * Stores the current epoch milliseconds for the type. apply() writes to disk in the
     * background, but later reads of the same preferences in this process already see the new
     * value.
     */
    public static void setLastCleanCheck(Context context, OptimizerUtils.CleanType cleanType) {
        Long mCurrentDateTime = new Date().getTime();
        SharedPreferences sp = context.getSharedPreferences(SP_CLEAN_CHECK, Context.MODE_PRIVATE);
        sp.edit()
                .putLong(cleanType.toString(), mCurrentDateTime)
                .apply();
    }

    public static boolean isWeRemoveApp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_CLEAN_CHECK, Context.MODE_PRIVATE);
        return sp.getBoolean(WE_REMOVE_APP, false);
    }

    public static void setWeRemoveApp(Context context, boolean isRemove) {
        SharedPreferences sp = context.getSharedPreferences(SP_CLEAN_CHECK, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean(WE_REMOVE_APP, isRemove)
                .apply();
    }

    private static long getLastCleanCheck(Context context, OptimizerUtils.CleanType cleanType) {
        SharedPreferences sp = context.getSharedPreferences(SP_CLEAN_CHECK, Context.MODE_PRIVATE);
        // -1 is the value for a type that has never been checked, which makes the elapsed-time
        // comparisons in the banner checks come out true.
        return sp.getLong(cleanType.toString(), -1);
    }
}
