/*
 * Tests the reminder notifications, reusing the ActionsTest helpers to idle the looper, find the
 * opened screen and close activities. Starting ActivityMain enqueues a unique periodic work.
 * Running that work posts the junk cleaner reminder and stores its presentation time and type.
 * Tapping the reminder goes through SplashScreen back to the junk cleaner. A second test runs
 * NotificationWorker directly several times and checks, after each run, exactly which reminder ids
 * are posted as junk, a hot CPU and a large file become due in turn. Before each test, the data
 * held by the static reminders is cleared.
 */
package com.drametia.clgsgdr.main.reminder;

import static com.drametia.clgsgdr.main.ActionsTest.close;
import static com.drametia.clgsgdr.main.ActionsTest.idleUntil;
import static com.drametia.clgsgdr.main.ActionsTest.openedScreen;
import static com.drametia.clgsgdr.main.ActionsTest.prepareHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.junkCleaner.JunkCleanerFragment;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void forgetDataOfEarlierApplications() throws Exception {
        // The reminders are static and keep the data they built: under Robolectric that was for an earlier test's Application
        Field data = Notification.class.getDeclaredField("notificationData");
        // setAccessible lets the test write the field whatever its declared access.
        data.setAccessible(true);
        // Clears the field on every reminder in the static list.
        for (Notification notification : ReminderService.notifications)
            data.set(notification, null);
        prepareHost(app);
    }

    @Test
    public void mainScreenSchedulesReminderWhoseTapOpensItsToolThroughSplash() throws Exception {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // Polls until the unique work appears. get() waits on the future, and any failure is
        // rethrown as an AssertionError because a Supplier cannot throw checked exceptions.
        List<WorkInfo> works = idleUntil(() -> {
            try {
                List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork(ReminderService.NOTIFICATION_WORKER_IDENTIFICATION).get();
                return infos.isEmpty() ? null : infos;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());

        // What the job scheduler's service does when the periodic job is due
        long before = System.currentTimeMillis();
        // Starts the enqueued work by its id string, as the scheduler would when the period is
        // due.
        workManager.startWork(works.get(0).getId().toString());
        // Id 1001 is the junk cleaner reminder, the first one due.
        android.app.Notification posted = idleUntil(() -> shadowOf(manager).getNotification(1001));

        assertEquals(app.getString(R.string.junkCleanNotificationTicker), text(posted, R.id.notificationTitle));
        assertEquals(app.getString(R.string.junkCleanNotificationButton), text(posted, R.id.notificationButton));
        // The presentation time is stored under the type name, a dot and
        // REMINDER_NOTIFICATION_TYPE_KEY, and must be no earlier than just before the work ran.
        assertTrue(app.getSharedPreferences(Notification.REMINDER_NOTIFICATION_DATA, Context.MODE_PRIVATE)
                .getLong(NotificationType.JUNK_CLEANER + "." + Notification.REMINDER_NOTIFICATION_TYPE_KEY, 0) >= before);
        assertEquals(NotificationType.JUNK_CLEANER.toString(), app.getSharedPreferences(ReminderService.REMINDER_SERVICE_STORAGE, Context.MODE_PRIVATE)
                .getString(ReminderService.REMINDER_LAST_NOTIFICATION_TYPE, null));

        // The saved intent of the content PendingIntent is what a tap would send.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, tap).setup().get();
        Intent next = idleUntil(() -> shadowOf(splash).getNextStartedActivity());
        // The intent the splash forwards is delivered to the running activity, which must then
        // show the junk cleaner.
        controller.newIntent(next);
        idleUntil(() -> openedScreen(controller.get()) instanceof JunkCleanerFragment);
        close(controller);
    }

    @Test
    public void workerPostsTheFirstDueReminder() throws Exception {
        // The first run succeeds and posts only the junk reminder.
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertPostedOnly(1001);

        // Junk was just shown, nothing else found: no reminder
        runWorker();
        // The second run posts nothing, because junk was just shown and nothing else was found.
        assertPostedOnly();

        // A large file, and a hot CPU with a running app: the CPU cooler comes first, large files next time
        File big = new File(Environment.getExternalStorageDirectory(), "movie.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // setLength creates an 11 MiB file without writing its bytes, large enough to count as
            // a large file in this test.
            file.setLength(11 * 1024 * 1024);
        }
        File apk = File.createTempFile("app", ".apk");
        java.nio.file.Files.write(apk.toPath(), new byte[]{1});
        PackageInfo running = new PackageInfo();
        running.packageName = "com.example.running";
        running.applicationInfo = new android.content.pm.ApplicationInfo();
        running.applicationInfo.packageName = running.packageName;
        // The same 1-byte file backs both the source and the public source path of the fake
        // running app.
        running.applicationInfo.sourceDir = running.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(running);
        // EXTRA_TEMPERATURE is in tenths of a degree, so 550 means 55.0 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 550));
        runWorker();
        // Id 1002 is the CPU cooler reminder, which comes before large files.
        assertPostedOnly(1002);
        runWorker();
        // Id 1004 is the large files reminder on the following run.
        assertPostedOnly(1004);

        // Junk is due again 5 h after it was shown, not before
        Notification junk = ReminderService.notifications.get(0);
        // Shown 5 h minus one minute ago, junk is not yet due, so nothing is posted.
        junk.savePresentationTime(app, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(5) + 60000);
        runWorker();
        assertPostedOnly();
        // Shown 5 h and one second ago, junk is due again and 1001 is posted.
        junk.savePresentationTime(app, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(5) - 1000);
        runWorker();
        assertPostedOnly(1001);
    }

    private ListenableWorker.Result runWorker() throws Exception {
        // Cancelling first means assertPostedOnly sees only what this run posts.
        manager.cancelAll();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // The parameters are built by hand with a random id and empty input, reusing WorkManager's
        // executors and worker factory.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, workManager.getConfiguration().getExecutor(),
                workManager.getWorkTaskExecutor(), workManager.getConfiguration().getWorkerFactory(), null, null);
        com.google.common.util.concurrent.ListenableFuture<ListenableWorker.Result> result = new NotificationWorker(app, parameters).startWork();
        // result::isDone yields FALSE until the future completes, which keeps idleUntil draining
        // the looper.
        idleUntil(result::isDone);
        return result.get();
    }

    private void assertPostedOnly(int... ids) {
        List<android.app.Notification> posted = shadowOf(manager).getAllNotifications();
        // The total count must match, so any extra reminder fails the test, and then each given id
        // must be present.
        assertEquals(ids.length, posted.size());
        for (int id : ids)
            assertTrue("reminder " + id, shadowOf(manager).getNotification(id) != null);
    }

    private String text(android.app.Notification notification, int id) {
        // Inflates the notification's RemoteViews into a FrameLayout so the text of its views can
        // be read.
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }
}
