/*
 * Collects helpers shared by the optimizer screens: unit and density conversions, permission
 * checks, file icons, app lists and control of the info notification service. getInstalledApps and
 * getRunningApps build OptimizableElement lists from PackageManager data, with size lookups that
 * branch on API level. getSizeRunningApps sums the same running-app figures but skips packages
 * cleared in the last fifteen minutes. Every service start, stop and refresh goes through
 * doInfoNotificationService. shouldGoToSettings combines counters and timestamps from two
 * preference files to decide whether to show a settings prompt.
 */
package com.drametia.clgsgdr.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.infoNotification.InfoNotificationService;
import com.drametia.clgsgdr.infoNotification.ServiceAction;
import com.drametia.clgsgdr.infoNotification.retryInfoNotificationAlarm.AlarmUtils;
import com.drametia.clgsgdr.junkCleaner.IJunkScanningProcessTxtListener;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.main.reminder.NotificationType;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Utils {

    /**
     * Fifteen minutes, 900,000 ms. getSizeRunningApps leaves out any package whose stored clear
     * time is more recent than this.
     */
    private static final int APP_CLEANED_STATE_TIMEOUT = 15 * 60 * 1000;
    /**
     * Preference file that holds the settings-prompt flag, the number of prompts shown and the
     * last prompt time, all read by shouldGoToSettings.
     */
    private static final String ADDITIONAL_PERM_SETTINGS_STORAGE_NAME = "com.drametia.clgsgdr_addPermSettings";
    private static final String IS_REF_SEND_TO_ANALYTIC = "is_ref_send_to_analytic";
    private static final String isGoToSettings = "go_to_settings";
    private static final String goToSettingsCount = "go_to_settings_count";
    private static final String messageFrequency = "message_frequency";
    /**
     * Six hours, 21,600,000 ms: the minimum gap between settings prompts enforced by
     * shouldGoToSettings.
     */
    private static final long messageFrequencyTime = 6 * 60 * 60 * 1000;

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline, so on a 480 dpi screen 10 dp gives 30
        // px. convertPixelsToDp divides by the same factor.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static HumanReadableSize convertHumanReadableBytes(long bytes) {
        double d = bytes;
        int i = 0;
        String unit;
        // Divides by 1024 while the value is strictly greater than 1024, counting the steps. For
        // example, 1536 becomes 1.5 after one step and is labelled Kb, while exactly 1024 stays
        // 1024 B.
        while (d > 1024.0) {
            d /= 1024.0;
            i++;
        }

        // The step count picks the unit label. A count of four or more reaches the default branch,
        // which also uses the B label.
        switch (i) {
            case 0:
                unit = "B";
                break;
            case 1:
                unit = "Kb";
                break;
            case 2:
                unit = "Mb";
                break;
            case 3:
                unit = "Gb";
                break;
            default:
                unit = "B";
        }

        return new HumanReadableSize(d, unit);
    }

    public static long getMemorySizeInBytes(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        long totalMemory;
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
            totalMemory = mi.totalMem;
        } else {
            // Without an ActivityManager the total falls back to 2 GiB. The L on the last factor
            // turns the final multiplication into long arithmetic, because 2^31 does not fit in an
            // int.
            totalMemory = 2 * 1024 * 1024 * 1024L;
        }
        return totalMemory;
    }

    public static boolean hasExtStorageWritePermission(Context context) {
        // Before API 23 this permission is granted at install time, so only later versions check
        // it at runtime.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStatsPermissions(Context context) {
        int mode = ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());

        boolean granted;

        // MODE_DEFAULT means the app op has no explicit setting, so the manifest permission
        // decides. Any other mode grants access only when it is MODE_ALLOWED.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        } else {
            granted = mode == AppOpsManager.MODE_ALLOWED;
        }

        return granted;
    }

    public static void showPermissionsDialog(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.usageAccessPermissionsRequestTitle)
                .setMessage(R.string.usageAccessPermissionsRequestMessage)
                .setPositiveButton(R.string.usageAccessPermissionsRequestPositiveButton, (dialog, which) -> {
                    // Opens the system usage access screen and shows a toast on top of it. The
                    // negative button has no listener and only dismisses the dialog.
                    context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    CustomToast.showUsageAccessToast(context);
                })
                .setNegativeButton(R.string.usageAccessPermissionsRequestNegativeButton, null);

        final AlertDialog alert = builder.create();
        alert.show();
    }

    public static String getFileMimeType(File file) {
        String type = null;
        // The extension is taken from the file's URI. An unknown or missing extension leaves the
        // type null, which getFileIcon turns into the unknown-file icon.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static Drawable getFileIcon(Context context, File file) {
        String type = getFileMimeType(file);
        if (type != null) {
            String subType = null;
            String[] types = type.split("/");

            // Only a type/subtype pair such as image/png selects a category icon. A string without
            // a slash keeps subType null and falls through to the unknown icon.
            if (types.length > 1) {
                type = types[0];
                subType = types[1];
            }

            if (type != null && subType != null) {
                switch (type) {
                    case "audio":
                        return context.getResources().getDrawable(R.drawable.music_file_type_icon);
                    case "video":
                        return context.getResources().getDrawable(R.drawable.video_file_type_icon);
                    case "image":
                        return context.getResources().getDrawable(R.drawable.image_file_type_icon);
                    case "application":
                        // Archives and APKs get their own icons. Every other application subtype,
                        // for example application/pdf, uses the text icon.
                        switch (subType) {
                            case "zip":
                            case "gzip":
                            case "x-rar-compressed":
                                return context.getResources().getDrawable(R.drawable.archieve_file_type_icon);
                            case "vnd.android.package":
                            case "vnd.android.package-archive":
                                return context.getResources().getDrawable(R.drawable.application_file_type_icon);
                            default:
                                return context.getResources().getDrawable(R.drawable.text_file_type_icon);
                        }
                    case "text":
                        return context.getResources().getDrawable(R.drawable.text_file_type_icon);
                    default:
                        break;
                }
            }
        }
        return context.getResources().getDrawable(R.drawable.unknown_file_type_icon);
    }

    public static Drawable getPackageLogo(PackageManager pm, ApplicationInfo appInfo) {
        Drawable logo;
        try {
            logo = appInfo.loadIcon(pm);
        } catch (OutOfMemoryError e) {
            logo = null;
            Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
        }
        return logo;
    }

    public static List<OptimizableElement> getInstalledApps(Context context, boolean isGetAppsSize, IJunkScanningProcessTxtListener processListener) {
        List<OptimizableElement> appList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // Each package that is neither a system app nor this app becomes one element. The listener
        // receives the package name before that package's size is read.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (!isAppSystem(packageInfo) && !packageInfo.packageName.equals(Application.packageName)) {
                if (processListener != null)
                    processListener.onTextChanged(packageInfo.packageName);

                //Получение размера пакета
                @SuppressLint("PrivateApi")
                PackageSize pSize = new PackageSize(0, 0, 0);
                // pSize starts at zero, so the element carries zero sizes when isGetAppsSize is
                // false or a lookup fails.
                if (isGetAppsSize) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//На старых версиях
                        // Before API 26, sizes arrive through an asynchronous observer. The
                        // semaphore starts with no permits, so acquire blocks this thread until
                        // onGetStatsCompleted releases one.
                        final Semaphore dataWaiting = new Semaphore(0);
                        try {
                            Class<?> whatClass = pm.getClass();
                            // getPackageSizeInfo is found and invoked by reflection. Any failure,
                            // including a missing method, is caught, logged and leaves the sizes
                            // at zero.
                            final Method method = whatClass.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            method.invoke(pm, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    pSize.set(pStats);
                                    dataWaiting.release();
                                }
                            });
                            dataWaiting.acquire();
                        } catch (Exception e) {
                            Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
                        } finally {
                            dataWaiting.release();
                        }
                    } else {//На новых версиях используем StorageStats для получения размера
                        // From API 26, StorageStatsManager returns the figures synchronously for
                        // the default volume and the current user. Any exception is logged and
                        // leaves the sizes at zero.
                        StorageStatsManager storageManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                        try {
                            StorageStats storageStats = storageManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageInfo.packageName, android.os.Process.myUserHandle());
                            pSize.set(storageStats);
                        } catch (Exception e) {
                            Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
                        }
                    }
                }

                //Получение времени последнего обновления
                PackageInfo info;
                // lastUpdateTime stays 0 when the package cannot be found, for example if it was
                // removed during the scan.
                long lastUpdateTime = 0;
                try {
                    info = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                    lastUpdateTime = info.lastUpdateTime;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
                }

                // Objects.toString with a null default keeps a missing description as null instead
                // of the text "null".
                appList.add(new OptimizableElement(getPackageLogo(pm, packageInfo), packageInfo.loadLabel(pm).toString(), Objects.toString(packageInfo.loadDescription(pm), null), packageInfo.packageName, pSize, true, lastUpdateTime));
            }
        }
        return appList;
    }

    public static List<OptimizableElement> getRunningApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();

        List<OptimizableElement> appInfos = new ArrayList<>();
        // Before API 22, the list comes from running processes. Each element carries the process
        // pid and its total PSS, and processes that report no memory are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : processInfos) {
                String packageString = pm.getNameForUid(procInfo.uid);
                try {
                    // If getApplicationInfo cannot resolve the name, it throws
                    // NameNotFoundException. That is logged and the process is skipped.
                    ApplicationInfo appInfo = pm.getApplicationInfo(packageString, 0);
                    if (!isAppSystem(appInfo) && !packageString.equals(Application.packageName)) {
                        Debug.MemoryInfo memoryInfo[] = activityManager.getProcessMemoryInfo(new int[]{procInfo.pid});
                        long mem = 0;
                        if (memoryInfo.length > 0)
                            mem = memoryInfo[0].getTotalPss();
                        if (mem > 0) {
                            appInfos.add(new OptimizableElement(getPackageLogo(pm, appInfo), appInfo.loadLabel(pm).toString(), "", appInfo.packageName, procInfo.pid, mem, true));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
                }
            }
        } else {
            // From API 22, the list is built from installed apps not marked FLAG_STOPPED. The
            // reported size is the length of the APK at publicSourceDir, not memory use.
            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                if (!isAppStopped(packageInfo) && !isAppSystem(packageInfo) && !packageInfo.packageName.equals(Application.packageName)) {
                    long size = new File(packageInfo.publicSourceDir).length();
                    if (size > 0) {
                        appInfos.add(new OptimizableElement(getPackageLogo(pm, packageInfo), packageInfo.loadLabel(pm).toString(), "", packageInfo.packageName, size, true, null));
                    }
                }
            }
        }
        return appInfos;
    }

    public static long getSizeRunningApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // History file whose keys are package names and whose values are the times they were last
        // cleared. A missing entry reads as 0, so that package is always counted.
        SharedPreferences appHistory = context.getSharedPreferences("procleaner.speed_booster.cleared_elements", Context.MODE_MULTI_PROCESS);
        long cleanedInBytes = 0;
        long nowTime = System.currentTimeMillis();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : processInfos) {
                String packageString = pm.getNameForUid(procInfo.uid);
                long clearLastTime = appHistory.getLong(packageString, 0);
                // A package cleared at time T is skipped until T + 900,000 ms. For example, if it
                // was cleared 10 minutes ago, T + 15 min is still after now, so it is left out.
                if (clearLastTime + APP_CLEANED_STATE_TIMEOUT < nowTime) {
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(packageString, 0);
                        if (!isAppSystem(appInfo) && !packageString.equals(Application.packageName)) {
                            Debug.MemoryInfo memoryInfo[] = activityManager.getProcessMemoryInfo(new int[]{procInfo.pid});
                            long memorySizeInBytes = 0;
                            if (memoryInfo.length > 0) {
                                memorySizeInBytes = memoryInfo[0].getTotalPss();
                            }
                            cleanedInBytes += memorySizeInBytes;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
                    }
                }
            }
        } else {
            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                long clearLastTime = appHistory.getLong(packageInfo.packageName, 0);
                if (clearLastTime + APP_CLEANED_STATE_TIMEOUT < nowTime) {
                    // Uses the same filters as the API 22+ branch of getRunningApps and adds each
                    // remaining APK's file length to the total.
                    if (!isAppStopped(packageInfo) && !isAppSystem(packageInfo) && !packageInfo.packageName.equals(Application.packageName))
                        cleanedInBytes += new File(packageInfo.publicSourceDir).length();
                }

            }
        }

        return cleanedInBytes;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            // The bitmap takes the drawable's intrinsic size, and the drawable is drawn over the
            // whole canvas. An out-of-memory error is logged and null is returned.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (OutOfMemoryError e) {
            Logger.get().writeLog(Utils.class, LogLevel.ERROR, e);
            bitmap = null;
        }
        return bitmap;
    }

    private static boolean isAppStopped(ApplicationInfo packageInfo) {
        // The API 22+ paths treat an app without FLAG_STOPPED as running.
        return (packageInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
    }

    private static boolean isAppSystem(ApplicationInfo packageInfo) {
        if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
            return true;
        return false;
    }

    public static boolean canRunInfoNotificationService(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the service is allowed until the preference is switched off.
        return prefs.getBoolean(context.getString(R.string.toggleInfoNotificationPref), true);
    }

    /**
     * Checks whether a service is running.
     *
     * @param context   Context
     * @param className ServiceClass
     */
    public static boolean isMyServiceRunning(Context context, Class<?> className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares this class's fully qualified name with every running service the
        // ActivityManager reports, returning true on the first match.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.getName().equals(runningServiceInfo.service.getClassName()))
                return true;
        }

        return false;
    }

    /**
     * Creates an intent for the InfoNotificationService service
     *
     * @param context Context
     * @param action  Service's action
     */
    private static void doInfoNotificationService(Context context, ServiceAction action) {
        // The ServiceAction name becomes the intent action. The service is always started through
        // startForegroundService, including for stop and refresh actions.
        Intent intent = new Intent(context, InfoNotificationService.class);
        intent.setAction(action.name());
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Starts the InfoNotificationService service and alarm which restarts it.
     *
     * @param context Context
     */
    public static void startInfoNotificationService(Context context) {
        boolean serviceRunning = isMyServiceRunning(context, InfoNotificationService.class);
        if (!serviceRunning)
            doInfoNotificationService(context, ServiceAction.START);

        // The restart alarm is set one minute ahead on every call, even when the service was
        // already running.
        long startAfter = TimeUnit.MINUTES.toMillis(1);
        AlarmUtils.setAlarm(context, System.currentTimeMillis() + startAfter);
    }

    /**
     * Stops the InfotificationService service and the alarm which restarts it.
     *
     * @param context Context
     */
    public static void stopInfoNotificationService(Context context) {
        boolean serviceRunning = isMyServiceRunning(context, InfoNotificationService.class);
        if (serviceRunning)
            doInfoNotificationService(context, ServiceAction.STOP);

        // The alarm is cancelled whether or not the service was running.
        AlarmUtils.cancelAlarm(context);
    }

    /**
     * Check whether the clipboard is listened.
     *
     * @param context Context
     */
    public static boolean canListenClipboard(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.clipboard_manager_pref), true);
    }

    /**
     * Refresh the notification icon and text in the InfoNotificationService service.
     *
     * @param context Context
     */
    public static void refreshCntClipboardHistoryInService(Context context) {
        boolean serviceRunning = isMyServiceRunning(context, InfoNotificationService.class);
        // The refresh is sent only when the service is already running, so this call never starts
        // it.
        if (serviceRunning)
            doInfoNotificationService(context, ServiceAction.REFRESH);
    }

    /**
     * Update whether the clipboard is listening or not.
     *
     * @param context Context
     */
    public static void refreshListenClipboard(Context context) {
        boolean serviceRunning = isMyServiceRunning(context, InfoNotificationService.class);
        if (serviceRunning)
            doInfoNotificationService(context, ServiceAction.CAN_LISTEN_CLIPBOARD);
    }

    /**
     * Check whether to display messages in the InfoNotificationService service.
     *
     * @param context Context
     */
    public static boolean hiddenClipboardMessage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses a literal key rather than a string resource. An absent value reads as true.
        return prefs.getBoolean("clipboard_notif_show_message", true);
    }

    /**
     * Shows whether the data has already been sent to analytics or not.
     *
     * @param context Context
     */
    public static boolean isRefSendToAnalytic(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(IS_REF_SEND_TO_ANALYTIC, false);
    }

    /**
     * Settings for whether data was sent to the analytics.
     *
     * @param context  Context
     * @param isSended Used to send data
     */
    public static void setRefSendToAnalytic(Context context, boolean isSended) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Removing and then putting the same key in one editor leaves the new value stored.
        prefs.remove(IS_REF_SEND_TO_ANALYTIC);
        prefs.putBoolean(IS_REF_SEND_TO_ANALYTIC, isSended);
        prefs.apply();
    }

    /**
     * Obtaining data on the show of additional settings.
     *
     * @param context Context
     */
    private static int getIsGoToSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME, Context.MODE_PRIVATE);
        // 0 means the prompt flag is unset. setIsGoToSettings only ever writes 1, which stops
        // shouldGoToSettings for good.
        return prefs.getInt(isGoToSettings, 0);
    }

    /**
     * Getting the number of questions about additional settings.
     *
     * @param context Context
     */
    private static int getGoToSettingsCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(goToSettingsCount, 0);
    }

    /**
     * We receive the time of last cleaning by a specific type.
     *
     * @param context Context
     */
    private static long getLastTimeJunkClean(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("procleaner.reminder_notification", Context.MODE_PRIVATE);
        // Reads the reminder notification store. The key joins NotificationType.JUNK_CLEANER and
        // lastPresentationTime with a dot, and 0 means no reminder has been recorded.
        return prefs.getLong(String.format(Locale.US, "%s.%s", NotificationType.JUNK_CLEANER, "lastPresentationTime"), 0);
    }

    /**
     * Receive message display frequency.
     *
     * @param context Context
     */
    private static long getMessageFrequency(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(messageFrequency, 0);
    }

    /**
     * Setting up an additional Android information window.
     *
     * @param context Context
     */
    public static void setIsGoToSettings(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(isGoToSettings);
        editor.putInt(isGoToSettings, 1);
        editor.apply();
    }

    /**
     * Number of queries to the additional information window.
     *
     * @param context Context
     */
    public static void setGoToSettingsCount(Context context) {
        // Each call adds one to the stored count. After three calls, shouldGoToSettings stops
        // returning true.
        int countView = getGoToSettingsCount(context);
        SharedPreferences.Editor editor = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(goToSettingsCount);
        editor.putInt(goToSettingsCount, ++countView);
        editor.apply();
    }

    /**
     * Set message times.
     *
     * @param context Context
     */
    public static void setMessageFrequency(Context context) {
        // Records the current time as the last prompt, which starts the six-hour gap checked by
        // shouldGoToSettings.
        Long mCurrentDateTime = new Date().getTime();
        SharedPreferences.Editor editor = context.getSharedPreferences(ADDITIONAL_PERM_SETTINGS_STORAGE_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(messageFrequency);
        editor.putLong(messageFrequency, mCurrentDateTime);
        editor.apply();
    }

    /**
     * Provide display information in windows.
     *
     * @param context Context
     */
    public static boolean shouldGoToSettings(Context context) {
        long lastCleanFunc = getLastTimeJunkClean(context);

        long messageTime = getMessageFrequency(context);
        Long mCurrentDateTime = new Date().getTime();
        // All four conditions must hold: the flag is unset, fewer than three prompts have been
        // shown, at least 5.5 hours (19,800,000 ms) have passed since the last junk reminder or
        // none is recorded, and at least six hours have passed since the last prompt or none is
        // recorded. For example, a reminder 6 h ago, a prompt 7 h ago and a count of 2 give true.
        return getIsGoToSettings(context) == 0 &&
                getGoToSettingsCount(context) < 3 &&
                ((mCurrentDateTime - lastCleanFunc) >= 1000 * 60 * 60 * 5.5 || lastCleanFunc == 0) &&
                ((mCurrentDateTime - messageTime) >= messageFrequencyTime || messageTime == 0);
    }
    
    public static CharSequence getRelativeTime(Date date) {
        final long now = System.currentTimeMillis();

        // Times within one minute of now, before or after, read as "just now". Otherwise DateUtils
        // formats the span with minute resolution and the numeric date and year flags.
        if (Math.abs(now - date.getTime()) > TimeUnit.MINUTES.toMillis(1)) {
            return DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }

        return "just now";
    }

    public static CharSequence getRelativeDateTime(Context context, long timestamp) {
        final int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR;
        // Within a week the result is a relative day phrase followed by the time. Older timestamps
        // show a numeric date with year followed by the time.
        return DateUtils.getRelativeDateTimeString(context, timestamp, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, flags);
    }
}
