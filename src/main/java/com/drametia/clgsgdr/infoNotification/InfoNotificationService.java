/*
 * Runs a sticky foreground service that keeps an ongoing info notification up to date and can also
 * watch the clipboard. The notification shows shortcut buttons, battery temperature and
 * running-app memory. Every command, refresh and clipboard notification is passed as a Message to
 * one HandlerThread, where it is handled in queue order. onCreate queues a START command. START
 * brings the service to the foreground, opens the clipboard DAO, registers listeners and begins a
 * REGULAR_MSG loop that rebuilds the notification every ten seconds. Text copied in other apps is
 * shown in a separate clipboard notification and stored through the DAO.
 */
package com.drametia.clgsgdr.infoNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.chargingState.PowerConnectionReceiver;
import com.drametia.clgsgdr.clipboardMessage.ClipboardMessageFragment;
import com.drametia.clgsgdr.clipboardMessage.ClipboardNotificationData;
import com.drametia.clgsgdr.data.dao.ClipboardItemDao;
import com.drametia.clgsgdr.domain.ClipboardItemEntity;
import com.drametia.clgsgdr.favouriteTools.appManager.AppManagerFragment;
import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.reminder.ReminderNotification;
import com.drametia.clgsgdr.speedBooster.SpeedBoosterFragment;
import com.drametia.clgsgdr.utils.HumanReadableSize;
import com.drametia.clgsgdr.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InfoNotificationService extends Service {
    private static final String TAG = InfoNotificationService.class.getSimpleName();
    /**
     * Channel id used both by createNotification, which creates the silent low-importance channel,
     * and by updateNotification, which reposts on it.
     */
    private static final String notificationChannelId = "INFO_NOTIFICATION_CHANEL";

    /**
     * Values for arg1 of REGULAR_MSG. REQUEST_HISTORY makes the refresh read the clipboard count
     * from the DAO for the badge. Any other value leaves the badge as laid out.
     */
    public static final int DONT_REQUEST_HISTORY = 0;
    public static final int REQUEST_HISTORY = 1;

    /**
     * Intent extra that toggles the torch when present on a START command. Only its presence is
     * checked, never its value.
     */
    private static final String FLASHLIGHT_ACTION_EXTRA = "flashlight.action.extra";
    /**
     * Message codes for ServiceHandler: COMMAND_MSG carries an Intent, REGULAR_MSG drives the
     * periodic rebuild, and CLIPBOARD_MSG carries a ClipboardNotificationData.
     */
    private static final int COMMAND_MSG = 100;
    /**
     * Both notification ids are fixed, so each notify replaces the previous notification of the
     * same kind instead of stacking a new one.
     */
    private static final int INFO_NOTIFICATION_ID = 32015;
    private static final int REGULAR_MSG = 101;
    private static final int CLIPBOARD_MSG = 102;
    private static final int CLIPBOARD_NOTIFICATION_ID = 32016;


    /**
     * Used only before Marshmallow, where the torch runs through the legacy Camera, which stays
     * open while lit. It is released when the torch goes off or the service is destroyed.
     */
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * Volatile so that the handler reference written in onCreate is visible to other threads that
     * post to it.
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    /**
     * Null until START runs and again after onDestroy. Each use checks it for null first.
     */
    private ClipboardItemDao clipboardItemDao;

    /**
     * Guards startService, since every onStartCommand queues a START. Without it, repeated starts
     * would register listeners again and restart the refresh loop.
     */
    private boolean isServiceStarted = false;
    /**
     * Toggle state for the torch extra. A START with the extra turns the torch on when this is
     * false and off otherwise.
     */
    private boolean isFlashLightOn = false;
    private ClipboardEvent clipboardEvent;
    private BroadcastReceiver batteryLevelReceiver;


    @Override
    public void onCreate() {
        super.onCreate();

        // The worker thread starts before any command is queued. onCreate then queues its own
        // START with startId 0, so the service reaches the foreground even before the intent from
        // onStartCommand is handled.
        HandlerThread thread = new HandlerThread("[" + TAG + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        Intent intent = new Intent(ServiceAction.START.name());
        sendStartCommand(mServiceHandler, intent, 0);
    }

    @Override
    public void onDestroy() {
        // Cleared so that insert runnables still queued on the handler thread, which check this
        // field before writing, skip their write.
        clipboardItemDao = null;
        unregisterClipboardListener();
        unregisterBatteryChangedListener();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // Quitting the looper discards every queued message, including the pending ten-second
        // refresh.
        mServiceLooper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request is queued to the handler thread. On a sticky restart the system may
        // pass a null intent, which handleMessage skips.
        sendStartCommand(mServiceHandler, intent, startId);
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only through start intents.
        return null;
    }

    /**
     * Runs every command, refresh and clipboard message one at a time on the HandlerThread created
     * in onCreate.
     */
    private final class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case COMMAND_MSG:
                    Intent intent = (Intent) msg.obj;
                    if (intent != null) {
                        String action = intent.getAction();
                        if (action != null) {
                            if (action.equals(ServiceAction.START.name())) {
                                // The torch toggle comes first. startService returns early once
                                // started, so a START with the extra still toggles the torch on a
                                // running service.
                                if(intent.hasExtra(FLASHLIGHT_ACTION_EXTRA)){
                                    if(!isFlashLightOn){
                                        processTorchOnClick();
                                    } else {
                                        processTorchOffClick();
                                    }
                                }
                                startService();
                            } else if (action.equals(ServiceAction.STOP.name())) {
                                stopService();
                            } else if (action.equals(ServiceAction.REFRESH.name())) {
                                // REFRESH goes through sendRegularCommand, which drops the pending
                                // ten-second refresh and runs one immediately.
                                refreshCntClipboardHistory();
                            } else if(action.equals(ServiceAction.CAN_LISTEN_CLIPBOARD.name())){
                                // Re-reads the clipboard setting and registers or removes the
                                // listener to match it.
                                canListenClipboard();
                            } else {
                                Logger.get().writeLog(this, LogLevel.ERROR, "handleMessage: This should never happen. No action in the received intent");
                            }
                        } else {
                            Logger.get().writeLog(this, LogLevel.ERROR, "handleMessage: This should never happen. No action in the received intent");
                        }
                    }
                    break;
                case REGULAR_MSG:
                    // Each REGULAR_MSG schedules the next one 10000 ms later, so once started the
                    // notification is rebuilt every ten seconds until the looper quits.
                    // sendRegularCommand can replace the pending message in the meantime.
                    Message newMsg = this.obtainMessage(REGULAR_MSG);
                    if(msg.arg1 == REQUEST_HISTORY){
                        updateNotification(true);
                    } else {
                        updateNotification(false);
                    }
                    // every notify replaces the whole view, so the badge is set again on each refresh
                    newMsg.arg1 = REQUEST_HISTORY;
                    this.sendMessageDelayed(newMsg, 10000);
                    break;
                case CLIPBOARD_MSG:
                    ClipboardNotificationData data = (ClipboardNotificationData) msg.obj;
                    if(data != null) {
                        createClipboardNotification(data);
                    }
                    // After the clipboard notification, a refresh with REQUEST_HISTORY is queued
                    // so the badge count is read again.
                    sendRegularCommand(this, REQUEST_HISTORY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates a new listener on every call. canListenClipboard removes the current one before
     * calling this.
     */
    private void registerClipboardListener(){
        clipboardEvent = new ClipboardEvent();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipboardEvent);
    }

    private void unregisterClipboardListener(){
        if(clipboardEvent != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.removePrimaryClipChangedListener(clipboardEvent);
        }
    }

    /**
     * Listens only for power-connected broadcasts through PowerConnectionReceiver. The temperature
     * shown in the notification is read separately in getTemperature.
     */
    private void registerBatteryChangedListener(){
        batteryLevelReceiver = new PowerConnectionReceiver();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(batteryLevelReceiver, intentFilter);
    }

    private void unregisterBatteryChangedListener(){
        // Nulling the field turns a repeat call into a no-op, since unregistering a receiver that
        // is not registered throws.
        if(batteryLevelReceiver != null){
            unregisterReceiver(batteryLevelReceiver);
            batteryLevelReceiver = null;
        }
    }

    /**
     * Turns each new plain-text or HTML clip from another app into a clipboard notification and a
     * stored ClipboardItemEntity. It remembers the last entity and the last copy time so it can
     * drop quick repeats.
     */
    private class ClipboardEvent implements ClipboardManager.OnPrimaryClipChangedListener{

        /**
         * Last accepted clip. It is compared against the next copy and supplies the notification's
         * text and time.
         */
        private ClipboardItemEntity clipboardItemEntity;
        /**
         * Time of the last accepted copy, in seconds since the epoch.
         */
        private long lastCopyTime;

        @Override
        public void onPrimaryClipChanged() {

            ClipboardManager clipboardManager =
                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboardManager.hasPrimaryClip()) {
                ClipData clipData = clipboardManager.getPrimaryClip();

                if (clipData != null && canProcess(clipData)) {
                    // Only the first item's text is used. getItemAt(0) exists because canProcess
                    // required at least one item.
                    String itemText = clipData.getItemAt(0).getText().toString();

                    if (!TextUtils.isEmpty(itemText)) {
                        // Clips labelled with this app's own package name are skipped, so copies
                        // made inside the app are neither shown nor stored.
                        if(!fromOtherApp(clipData)){
                            return;
                        }

                        // Time is kept in whole seconds, and the check below reads lastCopyTime >=
                        // current - 1. Example: the first copy is at 1000 and the same text is
                        // copied at 1001; 1000 >= 1000 holds, so it is ignored. The same text at
                        // 1002 is accepted.
                        long current = System.currentTimeMillis() / 1000L;

                        // ignore the same text copied again within a second
                        if (lastCopyTime >= (current - 1) && (clipboardItemEntity != null && itemText.equals(clipboardItemEntity.getClipboardMessage()))) {
                            return;
                        }

                        lastCopyTime = current;

                        // A new entity is built for each accepted copy, so identical text copied
                        // more than a second apart is handed to the DAO again.
                        clipboardItemEntity = new ClipboardItemEntity(itemText, new Date(System.currentTimeMillis()));

                        // The data carries the text, the creation time in milliseconds and the
                        // flag from Utils.hiddenClipboardMessage. createClipboardNotification
                        // checks that flag through isShowMessage to choose between the text and a
                        // placeholder.
                        if(mServiceHandler != null){
                            Message message = mServiceHandler.obtainMessage();
                            message.obj = new ClipboardNotificationData(
                                    clipboardItemEntity.getClipboardMessage(),
                                    getEntityTime(clipboardItemEntity),
                                    Utils.hiddenClipboardMessage(getApplication().getBaseContext()));

                            message.what = CLIPBOARD_MSG;
                            mServiceHandler.sendMessage(message);
                        }

                        // Copied into a local so the posted runnable stores this entity even if a
                        // later copy replaces clipboardItemEntity before the runnable runs.
                        ClipboardItemEntity entity = clipboardItemEntity;
                        // The database insert runs on the handler thread rather than in this
                        // callback.
                        mServiceHandler.post(() -> {
                            if (clipboardItemDao != null) {
                                clipboardItemDao.addCustomClipboardItem(entity);
                            }
                        });
                    }
                }
            }

        }

        /**
         * Accepts clips that have at least one item and whose description lists plain text or
         * HTML. Other MIME types are ignored.
         */
        private boolean canProcess(ClipData clipData) {
            return clipData.getItemCount() > 0 && (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                    || clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML));
        }

        /**
         * True when the clip has no label or its label differs from Application.packageName. A
         * null label counts as another app.
         */
        private boolean fromOtherApp(ClipData clipData){
            return (clipData.getDescription().getLabel() == null || !clipData.getDescription().getLabel().toString().equals(Application.packageName));
        }

        /**
         * Returns 0 when the entity or its time is missing. createClipboardNotification then hides
         * the time view.
         */
        private long getEntityTime(ClipboardItemEntity entity){
            if(entity != null){
                Date time = entity.getCreationTime();
                if(time != null){
                    return time.getTime();
                }
            }

            return 0;
        }
    }
    

    private void startService() {
        if (isServiceStarted) {
            return;
        }

        isServiceStarted = true;

        // startForeground runs first. The DAO is fetched before the refresh loop begins, so the
        // first REQUEST_HISTORY refresh can already read the clipboard count.
        startForeground(INFO_NOTIFICATION_ID, createNotification());

        clipboardItemDao = Application.getDatabase().clipboardItemDao();

        // Clipboard listening depends on a setting read through Utils. CAN_LISTEN_CLIPBOARD
        // applies that setting again later.
        if(Utils.canListenClipboard(getApplicationContext())) {
            registerClipboardListener();
        }

        registerBatteryChangedListener();

        // Starts the ten-second loop with an immediate refresh that includes the clipboard badge.
        sendRegularCommand(mServiceHandler, REQUEST_HISTORY);
    }

    private void stopService() {
        try {
            // Quitting the looper drops queued messages, so no refresh runs afterwards. stopSelf
            // then leads to onDestroy, which unregisters the listeners and releases the camera.
            mServiceLooper.quit();

            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }

        isServiceStarted = false;
    }

    /**
     * Drops the pending refresh and runs one at once with the clipboard badge.
     */
    private void refreshCntClipboardHistory(){
        sendRegularCommand(mServiceHandler, REQUEST_HISTORY);
    }

    private void canListenClipboard(){
        if (Utils.canListenClipboard(getApplicationContext())) {
            unregisterClipboardListener();
            registerClipboardListener();
        } else {
            unregisterClipboardListener();
        }
    }

    private void createClipboardNotification(ClipboardNotificationData data){


        // Creates or updates the channel under ReminderNotification's id, so clipboard and
        // reminder notifications share one channel. On O and later, that channel's default
        // importance and notification sound apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = ReminderNotification.REMINDER_NOTIFICATION_CHANNEL;

            NotificationChannel channel = new NotificationChannel(channelId, "Clipboard manager", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), ReminderNotification.REMINDER_NOTIFICATION_CHANNEL);

        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(ClipboardMessageFragment.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE);
        // A tap opens ActivityMain with the clipboard action. With SINGLE_TOP and CLEAR_TOP, an
        // existing instance is reused instead of a new one being stacked.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

        RemoteViews view = new RemoteViews(Application.packageName, R.layout.notification_clipboard_view);

        view.setImageViewResource(R.id.notificationIcon, R.drawable.paste_from_clipboard);
        view.setTextViewText(R.id.notificationTitle, getString(R.string.clipboard_notification_title));

        if(data.isShowMessage()){
            view.setTextViewText(R.id.notificationDescription, data.getMessage());
        } else {
            view.setTextViewText(R.id.notificationDescription, getString(R.string.clipboard_notif_hidden_msg));
        }

        // A zero time, which getEntityTime returns when no creation time exists, hides the time
        // view instead of showing a relative date.
        if(data.getTimeInMillis() > 0){
            view.setTextViewText(R.id.notificationButton, Utils.getRelativeDateTime(getApplicationContext(), data.getTimeInMillis()));
            view.setViewVisibility(R.id.notificationButton, View.VISIBLE);
        } else {
            view.setViewVisibility(R.id.notificationButton, View.GONE);
        }

        // Auto-cancel removes the notification when tapped. Because the id is fixed, each new copy
        // replaces the previous clipboard notification.
        Notification clipboardNotification = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContent(view)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(CLIPBOARD_NOTIFICATION_ID, clipboardNotification);
    }

    /**
     * Rebuilds the whole ongoing notification with live values and reposts it under
     * INFO_NOTIFICATION_ID, replacing the one passed to startForeground. The badge is filled only
     * when isRequestClipboard is true.
     */
    private void updateNotification(boolean isRequestClipboard) {
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContent(getRemoteViews(true, isRequestClipboard))
                .setSound(null)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            mNotificationManager.notify(INFO_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Creates the silent, low-importance channel before building. On O and later, a notification
     * on a missing channel is not shown. The content holds placeholder values until the first
     * refresh.
     */
    private Notification createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(notificationChannelId, "Info notifications", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            channel.setSound(null, null);

            notificationManager.createNotificationChannel(channel);
        }

        return new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContent(getRemoteViews(false,false))
                .setSound(null)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }

    /**
     * Builds the info layout. Each shortcut button opens ActivityMain with its own action.
     */
    private RemoteViews getRemoteViews(boolean isRefreshEvent, boolean isRequestClipboard) {

        int flag;

        // From Lollipop on, an existing matching PendingIntent is updated. On older versions it is
        // cancelled and recreated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // All PendingIntents here use request code 0, but they stay distinct because their intent
        // actions differ.
        Intent junk_clear_intent = new Intent(getApplicationContext(), ActivityMain.class);
        junk_clear_intent.setAction(ReminderNotification.JUNK_NOTIFICATION_ACTION_TYPE);
        junk_clear_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent junk_clear_pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, junk_clear_intent, flag);


        Intent cpu_clear_intent = new Intent(getApplicationContext(), ActivityMain.class);
        cpu_clear_intent.setAction(ReminderNotification.CPU_COOLER_NOTIFICATION_ACTION_TYPE);
        cpu_clear_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent cpu_clear_pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, cpu_clear_intent, flag);


        Intent speed_booster_intent = new Intent(getApplicationContext(), ActivityMain.class);
        speed_booster_intent.setAction(SpeedBoosterFragment.SPEED_BOOSTER_ACTION_TYPE);
        speed_booster_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent speed_booster_pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, speed_booster_intent, flag);

        Intent photo_cleaner_intent = new Intent(getApplicationContext(), ActivityMain.class);
        photo_cleaner_intent.setAction(ReminderNotification.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE);
        photo_cleaner_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent photo_cleaner_pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, photo_cleaner_intent, flag);

        Intent app_cleaner_intent = new Intent(getApplicationContext(), ActivityMain.class);
        app_cleaner_intent.setAction(AppManagerFragment.APP_MANAGER_ACTION_TYPE);
        app_cleaner_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent app_cleaner_pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, app_cleaner_intent, flag);

        Intent clipboard_intent = new Intent(getApplicationContext(), ActivityMain.class);
        clipboard_intent.setAction(ClipboardMessageFragment.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE);
        clipboard_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent clipboard_pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, clipboard_intent, flag);

        Intent setting_notification_intent = new Intent(getApplicationContext(), ActivityMain.class);
        setting_notification_intent.setAction("procleaner.SETTINGS_ACTION_TYPE");
        setting_notification_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent setting_notification_pending_intent = PendingIntent.getActivity(getApplicationContext(), 0, setting_notification_intent, flag);

        RemoteViews remoteViews = new RemoteViews(Application.packageName, R.layout.info_notification_view);

        remoteViews.setOnClickPendingIntent(R.id.tvCleanAction, junk_clear_pending_intent);
        remoteViews.setOnClickPendingIntent(R.id.llCPUAction, cpu_clear_pending_intent);

        // A refresh shows the battery temperature and running-app memory. The first build instead
        // shows 0°C and the 0-byte value from convertHumanReadableBytes.
        if (isRefreshEvent) {
            String formattedCPUTemperature = String.format(Locale.US, "%d°C", getTemperature());
            remoteViews.setTextViewText(R.id.tvCPUTemperature, formattedCPUTemperature);

            long space = Utils.getSizeRunningApps(getApplicationContext());

            HumanReadableSize sizeWithMeasure = Utils.convertHumanReadableBytes(space);

            // For example, size 1.53 with measure "GB" gives "1.5 GB". Locale.US keeps the dot as
            // the decimal separator.
            String formattedRAMsize = String.format(Locale.US, "%.1f %s", sizeWithMeasure.size, sizeWithMeasure.measure);
            remoteViews.setTextViewText(R.id.tvSpeedUpSpace, formattedRAMsize);
        } else {
            String formattedCPUTemperature = String.format(Locale.US, "%d°C", 0);
            remoteViews.setTextViewText(R.id.tvCPUTemperature, formattedCPUTemperature);

            HumanReadableSize sizeWithMeasure = Utils.convertHumanReadableBytes(0L);

            String formattedRAMsize = String.format(Locale.US, "%.1f %s", sizeWithMeasure.size, sizeWithMeasure.measure);
            remoteViews.setTextViewText(R.id.tvSpeedUpSpace, formattedRAMsize);
        }

        // The badge is touched only when requested and while the DAO is set. Otherwise it keeps
        // the layout's default state.
        if (isRequestClipboard && clipboardItemDao != null) {
            long cntClipboardMessages = clipboardItemDao.getCountMessage();

            if (cntClipboardMessages > 0) {
                // Counts from 1 to 99 are shown as digits, so 42 shows "42". A count of 100 or
                // more shows a fixed string resource, and zero hides the badge.
                if (cntClipboardMessages < 100) {
                    remoteViews.setTextViewText(R.id.tvClipboardBadgeText, Long.toString(cntClipboardMessages));
                } else {
                    remoteViews.setTextViewText(R.id.tvClipboardBadgeText, getString(R.string.max_cnt_clipboard_msg_bdage));
                }

                remoteViews.setViewVisibility(R.id.tvClipboardBadgeText, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.tvClipboardBadgeText, View.GONE);
            }

        }

        remoteViews.setOnClickPendingIntent(R.id.llSpeedUpAction, speed_booster_pending_intent);

        remoteViews.setOnClickPendingIntent(R.id.tvCleanDoublePhotoAction, photo_cleaner_pending_intent);

        remoteViews.setOnClickPendingIntent(R.id.tvCleanAppAction, app_cleaner_pending_intent);

        remoteViews.setOnClickPendingIntent(R.id.tvClipboardAction, clipboard_pending_intent);

        remoteViews.setOnClickPendingIntent(R.id.tvSettingNotifAction, setting_notification_pending_intent);

        return remoteViews;
    }

    private int getTemperature() {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int temp = 20; //default
        if (intent != null) {
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31 by integer
            // division. A missing extra gives 0. The default of 20 is used only when no battery
            // broadcast is available.
            temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
        }
        return temp;
    }

    /**
     * Wraps an intent as COMMAND_MSG with startId in arg1, keeping commands in arrival order on
     * the handler thread.
     */
    private void sendStartCommand(ServiceHandler serviceHandler, Intent intent, int startId) {
        Message msg = serviceHandler.obtainMessage(COMMAND_MSG);
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    private void sendRegularCommand(ServiceHandler serviceHandler, int value){
        // Removing pending REGULAR_MSG messages first means an extra refresh restarts the
        // ten-second cycle instead of starting a second loop.
        serviceHandler.removeMessages(REGULAR_MSG);
        Message msg = serviceHandler.obtainMessage(REGULAR_MSG);
        msg.arg1 = value;
        serviceHandler.sendMessage(msg);
    }


    /**
     * From Marshmallow on, the torch is switched through CameraManager. Earlier versions open the
     * legacy Camera once and keep it open, because the light lasts only while the camera is held.
     */
    private void processTorchOnClick() {
        if (isTorchSupported()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTorch(true);
                isFlashLightOn = true;
            } else {
                if (camera == null) {
                    try {
                        camera = Camera.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();

                    List<String> supportedFlashModes = parameters.getSupportedFlashModes();

                    if (supportedFlashModes != null) {
                        // Flash is reset to off and the preview started before torch mode is
                        // requested. On this path isFlashLightOn becomes true only once torch mode
                        // is set.
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        camera.startPreview();

                        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {

                            if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                                camera.setParameters(parameters);
                                isFlashLightOn = true;
                            }
                        }
                    }
                } else {
                    Logger.get().writeLog(this, LogLevel.WARNING, "processTorchOnClick: Camera not found");
                }
            }
        }
    }

    /**
     * Without a flash feature an on request does nothing, and isFlashLightOn stays false.
     */
    private boolean isTorchSupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Switches only the first camera whose characteristics report an available flash. Camera
     * errors are logged, not thrown.
     */
    private void setTorch(boolean status) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

            try {
                int cameraCount = camManager.getCameraIdList().length;

                for (int i = 0; i < cameraCount; i++) {
                    String cameraId = camManager.getCameraIdList()[i];

                    CameraCharacteristics cameraCharacteristics = camManager.getCameraCharacteristics(cameraId);

                    Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (flashAvailable != null && flashAvailable) {
                        camManager.setTorchMode(cameraId, status);
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.get().writeLog(this, LogLevel.ERROR, e);
            }
        }
    }

    /**
     * On older versions, releasing the camera is what turns the light off, and the next on request
     * opens it again. The state becomes off even when nothing was lit.
     */
    private void processTorchOffClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTorch(false);
        } else {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }

        isFlashLightOn = false;
    }
}
