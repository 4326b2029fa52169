/*
 * Tests the background service that keeps an info notification showing the CPU temperature,
 * clipboard badge and shortcuts into the main screen, and that records text other apps copy. Each
 * test takes the START intent the application already sent, builds the service with it, and waits
 * for the notification to show the temperature from a sticky battery broadcast. Later commands go
 * to the same service instance through the controller. Checks then read the posted notifications,
 * the Room history and the service's own message queue. The service handles work on its own
 * looper, so sync must run before any check that depends on that work.
 */
package com.drametia.clgsgdr.infoNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.room.paging.LimitOffsetDataSource;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.data.dao.ClipboardItemDao;
import com.drametia.clgsgdr.domain.ClipboardItemEntity;
import com.drametia.clgsgdr.main.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InfoNotificationServiceTest {

    /**
     * Ids of the info, clipboard and battery notifications, as the checks below read them from the
     * notification manager.
     */
    private static final int INFO_ID = 32015;
    private static final int CLIPBOARD_ID = 32016;
    private static final int BATTERY_ID = 32017;
    /**
     * Battery temperature in tenths of a degree Celsius, as EXTRA_TEMPERATURE carries it, so 373
     * is shown as 37°C.
     */
    private static final int TEMPERATURE = 373;

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
    /**
     * The database is static on Application, so the same rows are seen across tests; setUp clears
     * them.
     */
    private final ClipboardItemDao dao = Application.getDatabase().clipboardItemDao();
    private ServiceController<InfoNotificationService> controller;
    /**
     * Start ids go up with every start command, so each command the service gets has a new id.
     */
    private int startId = 1;

    /**
     * Polls every 20 ms for up to ten seconds and idles the main looper between polls, so
     * main-thread callbacks such as notification posts can run; on timeout the assertion fails
     * with the given description.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs a database call off the main thread, as Room requires. */
    public static <T> T db(Callable<T> call) {
        try {
            // Room refuses queries on the main thread, so the call runs on a fresh single-thread
            // executor and its result is awaited; any failure, including one inside the call, is
            // rethrown unchecked.
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The saved history, newest first. */
    public static List<String> messages(ClipboardItemDao dao) {
        List<String> list = new ArrayList<>();
        // Reads the paged source directly for up to 200 rows, so longer histories are cut at 200.
        for (ClipboardItemEntity item : db(() -> ((LimitOffsetDataSource<ClipboardItemEntity>) dao.loadAllClipboardItem().create()).loadRange(0, 200)))
            list.add(item.getClipboardMessage());
        return list;
    }

    /** The alarm that restarts the service, if set. */
    public static ShadowAlarmManager.ScheduledAlarm serviceAlarm(android.app.Application app) {
        // Returns the first scheduled alarm whose PendingIntent starts InfoNotificationService, or
        // null if there is none.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (shadowOf(alarm.operation).isServiceIntent() && intent.getComponent().getClassName().equals(InfoNotificationService.class.getName()))
                return alarm;
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        // the Room database outlives the Application of a test
        db(() -> { dao.deleteAllClipboardItem(); return null; });
        // The service reads the temperature from this sticky broadcast, and start() waits for that
        // value to appear.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, TEMPERATURE));
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    private View view(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        // Inflates the notification's RemoteViews into a throwaway parent so its TextViews can be
        // read; a notification that has not been posted gives null.
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    private String text(int notificationId, int viewId) {
        View view = view(notificationId);
        return view == null ? null : ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /** Starts the service with the intent the app sent and waits until the info notification shows the data. */
    private InfoNotificationService start() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(InfoNotificationService.class.getName(), intent.getComponent().getClassName());
        assertEquals(ServiceAction.START.name(), intent.getAction());
        // create() and startCommand() drive the real lifecycle; the waiting below is needed
        // because the notification is filled in asynchronously.
        controller = Robolectric.buildService(InfoNotificationService.class, intent).create().startCommand(0, startId++);
        // With TEMPERATURE 373, integer division gives 37 and the expected text is "37°C".
        String temperature = String.format(Locale.US, "%d°C", TEMPERATURE / 10);
        waitFor("info notification", () -> temperature.equals(text(INFO_ID, R.id.tvCPUTemperature)));
        return controller.get();
    }

    private Looper serviceLooper() throws Exception {
        // The service's looper is a private field, read by reflection so the tests can post to its
        // thread and inspect its queue.
        java.lang.reflect.Field field = InfoNotificationService.class.getDeclaredField("mServiceLooper");
        field.setAccessible(true);
        return (Looper) field.get(controller.get());
    }

    /** Waits until the service's thread has handled what was sent to it so far, and what that sent on. */
    private void sync() throws Exception {
        // A handler posting one runnable runs it only after the messages queued before it, so its
        // latch shows those are done; the second round also covers messages those handlers posted
        // on.
        for (int round = 0; round < 2; round++) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            new android.os.Handler(serviceLooper()).post(done::countDown);
            assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
        }
    }

    /** The refreshes waiting on the service's thread. */
    private int pendingRefreshes() throws Exception {
        // REGULAR_MSG is read as a static field, so getInt(null) gives the message code of a
        // refresh.
        java.lang.reflect.Field what = InfoNotificationService.class.getDeclaredField("REGULAR_MSG");
        java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
        java.lang.reflect.Field next = android.os.Message.class.getDeclaredField("next");
        for (java.lang.reflect.Field field : new java.lang.reflect.Field[]{what, head, next}) field.setAccessible(true);
        android.os.MessageQueue queue = serviceLooper().getQueue();
        int count = 0;
        // Walks the queue's private linked list while holding the queue's lock, so the looper
        // thread cannot change the list during the count.
        synchronized (queue) {
            for (android.os.Message m = (android.os.Message) head.get(queue); m != null; m = (android.os.Message) next.get(m))
                if (m.what == what.getInt(null)) count++;
        }
        return count;
    }

    private void command(ServiceAction action) throws Exception {
        // withIntent sends the action to the service that already exists instead of creating a new
        // one.
        controller.withIntent(new Intent(app, InfoNotificationService.class).setAction(action.name())).startCommand(0, startId++);
        sync();
    }

    private void setPref(String key, boolean value) {
        // commit writes synchronously, so the service sees the new value on its next command or
        // copy.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    /** The live threads of executors that Executors made with its default names. */
    private static long executorThreads() {
        // Executors' default thread factory names its threads "pool-N-thread-M", so this counts
        // threads of executors made that way, db's among them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    private void copy(String label, String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    @Test
    public void applicationStartsServiceThatShowsInfoAndRecordsCopiesOfOtherApps() throws Exception {
        // the alarm that restarts the service, a minute on
        ShadowAlarmManager.ScheduledAlarm alarm = serviceAlarm(app);
        // The restart alarm is already scheduled by the application before the service is started
        // here.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        start();

        View info = view(INFO_ID);
        int[] actions = {R.id.tvCleanAction, R.id.llCPUAction, R.id.llSpeedUpAction, R.id.tvCleanDoublePhotoAction,
                R.id.tvCleanAppAction, R.id.tvClipboardAction, R.id.tvSettingNotifAction};
        List<String> opened = new ArrayList<>();
        for (int id : actions) {
            // Each click fires the view's pending intent, which must open ActivityMain; the
            // actions are compared in the order of the ids above.
            info.findViewById(id).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
            opened.add(intent.getAction());
        }
        assertEquals(Arrays.asList("procleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE", "procleaner.CPU_COOLER_NOTIFICATION_ACTION_TYPE",
                "procleaner.SPEED_BOOSTER_ACTION_TYPE", "procleaner.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE",
                "procleaner.APP_MANAGER_ACTION_TYPE", "procleaner.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE", "procleaner.SETTINGS_ACTION_TYPE"), opened);

        String copied = "copied in another app";
        copy("other", copied);
        waitFor("clipboard notification", () -> copied.equals(text(CLIPBOARD_ID, R.id.notificationDescription)));
        waitFor("saved", () -> messages(dao).equals(Collections.singletonList(copied)));
        // Tapping the clipboard notification opens the clipboard screen of the app.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(CLIPBOARD_ID).contentIntent).getSavedIntent();
        assertEquals("procleaner.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE", tap.getAction());

        // the regular refresh keeps the badge
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor("badge", () -> "1".equals(text(INFO_ID, R.id.tvClipboardBadgeText)));
        assertEquals(View.VISIBLE, view(INFO_ID).findViewById(R.id.tvClipboardBadgeText).getVisibility());

        // Firing the alarm must start the service again with START.
        alarm.operation.send();
        assertEquals(ServiceAction.START.name(), shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void copiesOfTheSameTextWithinASecondAndOfOurOwnAppAreIgnored() throws Exception {
        start();
        long executorThreads = executorThreads();
        // The second "a" comes within a second of the first and is dropped; the copy labelled with
        // our package name is dropped too.
        copy("other", "a");
        copy("other", "a");
        copy(Application.packageName, "own");
        copy("other", "b");
        // With messages hidden, the next "a" is still saved, since "b" came between, but the
        // notification shows the hidden text instead.
        setPref("clipboard_notif_show_message", false);
        copy("other", "a");
        sync();
        assertEquals(app.getString(R.string.clipboard_notif_hidden_msg), text(CLIPBOARD_ID, R.id.notificationDescription));
        // the copies are saved on the service's own thread
        assertEquals(executorThreads, executorThreads());
        // Waiting over two seconds takes the next "a" past the one-second duplicate window, so it
        // is saved again.
        Thread.sleep(2100);
        copy("other", "a");
        // saved: a, b, a (hidden), a (two seconds on)
        List<String> expected = new ArrayList<>(Arrays.asList("a", "b", "a", "a"));
        waitFor("saved", () -> messages(dao).size() == expected.size());
        List<String> saved = messages(dao);
        // Both lists are sorted before comparing because copies made close together may have equal
        // dates, so their order in the newest-first history is not fixed.
        saved.sort(null);
        expected.sort(null);
        assertEquals(expected, saved);
    }

    @Test
    public void badgeCountsHistoryUpTo99ThenShowsMaxText() throws Exception {
        long now = System.currentTimeMillis();
        db(() -> {
            // Each row gets a distinct date one millisecond older than the last, giving 99 rows.
            for (int i = 0; i < 99; i++) dao.addCustomClipboardItem(new ClipboardItemEntity("m" + i, new Date(now - i)));
            return null;
        });
        start();
        // At 99 the badge shows the plain count from the DAO.
        assertEquals(Long.toString(db(dao::getCountMessage)), text(INFO_ID, R.id.tvClipboardBadgeText));

        db(() -> { dao.addCustomClipboardItem(new ClipboardItemEntity("one more", new Date(now))); return null; });
        command(ServiceAction.REFRESH);
        // The 100th row takes the badge past 99, so it shows the max text instead of a number.
        assertEquals(app.getString(R.string.max_cnt_clipboard_msg_bdage), text(INFO_ID, R.id.tvClipboardBadgeText));

        db(() -> { dao.deleteAllClipboardItem(); return null; });
        command(ServiceAction.REFRESH);
        // An empty history hides the badge.
        assertEquals(View.GONE, view(INFO_ID).findViewById(R.id.tvClipboardBadgeText).getVisibility());

        // copies and refreshes restart the one refresh loop
        copy("other", "x");
        copy("other", "y");
        command(ServiceAction.REFRESH);
        // However many copies and refreshes came in, only one refresh message waits in the queue.
        assertEquals(1, pendingRefreshes());
    }

    @Test
    public void canListenClipboardFollowsTheSettingAndStopEndsTheService() throws Exception {
        // The listen setting is off before the service starts, so no clipboard listener is in
        // place.
        setPref(app.getString(R.string.clipboard_manager_pref), false);
        InfoNotificationService service = start();
        copy("other", "not listened");
        sync();
        assertNull(shadowOf(notifications).getNotification(CLIPBOARD_ID));

        setPref(app.getString(R.string.clipboard_manager_pref), true);
        // CAN_LISTEN_CLIPBOARD makes the service read the setting again and start listening.
        command(ServiceAction.CAN_LISTEN_CLIPBOARD);
        copy("other", "listened");
        sync();
        assertEquals("listened", text(CLIPBOARD_ID, R.id.notificationDescription));

        setPref(app.getString(R.string.clipboard_manager_pref), false);
        command(ServiceAction.CAN_LISTEN_CLIPBOARD);
        // The earlier notification is removed first, so a null result proves no new one was
        // posted.
        notifications.cancel(CLIPBOARD_ID);
        copy("other", "not listened again");
        sync();
        assertNull(shadowOf(notifications).getNotification(CLIPBOARD_ID));
        // Only the copy made while listening reached the history.
        waitFor("saved", () -> messages(dao).equals(Collections.singletonList("listened")));

        controller.withIntent(new Intent(app, InfoNotificationService.class).setAction(ServiceAction.STOP.name())).startCommand(0, startId++);
        // STOP must make the service stop itself and leave the foreground.
        waitFor("stopped", () -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void powerConnectedOffersTheBatterySaver() throws Exception {
        start();
        // Each row is level, scale and status: 40 of 200 while charging gives 20%, and 30 of 100
        // while discharging gives 30%.
        int[][] states = {{40, 200, BatteryManager.BATTERY_STATUS_CHARGING}, {30, 100, BatteryManager.BATTERY_STATUS_DISCHARGING}};
        for (int[] state : states) {
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, state[0])
                    .putExtra(BatteryManager.EXTRA_SCALE, state[1]).putExtra(BatteryManager.EXTRA_STATUS, state[2]));
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = shadowOf(notifications).getNotification(BATTERY_ID);
            // The title uses the charging text only when the sticky status says charging, else the
            // connected text; both take the percent.
            int title = state[2] == BatteryManager.BATTERY_STATUS_CHARGING ? R.string.battery_charging_notification_title : R.string.battery_connected_notification_title;
            assertEquals(app.getString(title, state[0] * 100 / state[1]), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ActivityMain.class.getName(), tap.getComponent().getClassName());
            assertEquals("procleaner.BATTERY_SAVER_ACTION_TYPE", tap.getAction());
        }
    }

    @Test
    public void bootStartsTheServiceOnlyWhenItsSettingAllows() throws Exception {
        // Drops the START intent the application sent at launch, so only the boot receiver's start
        // is seen.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InfoNotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals(ServiceAction.START.name(), started.getAction());

        // With the info notification setting off, boot must start no service.
        setPref(app.getString(R.string.toggleInfoNotificationPref), false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
