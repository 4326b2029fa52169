/*
 * Holds the shared reminder configuration and schedules the worker that posts reminders. The
 * notifications list gives each reminder type its id and content source and fixes their priority
 * order. The preference file name and keys are shared with NotificationWorker, and start()
 * enqueues the periodic worker under one unique name.
 */
package com.drametia.clgsgdr.main.reminder;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.drametia.clgsgdr.cpuCooler.CPUCoolerFragment;
import com.drametia.clgsgdr.duplicatedPhotos.DuplicatedPhotosFragment;
import com.drametia.clgsgdr.favouriteTools.largeFiles.LargeFilesFragment;
import com.drametia.clgsgdr.junkCleaner.JunkCleanerFragment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReminderService {

    protected static final int REMINDER_EXECUTOR_ID = 1000;

    /**
     * 1000 * 60 * 15 = 900,000 ms, which is 15 minutes; all three delays share this value.
     */
    protected static final long NOTIFICATION_DELAY = 1000 * 60 * 15;
    protected static final long RARELY_NOTIFICATION_DELAY = 1000 * 60 * 15;
    protected static final long NOTIFICATION_CHECK_TIMEOUT = 1000 * 60 * 15;

    protected static final String REMINDER_SERVICE_STORAGE = "procleaner.reminder_service";
    protected static final String REMINDER_LAST_NOTIFICATION_PRESENTATION_TIME_KEY = "lastNotificationPresentationTime";
    protected static final String REMINDER_LAST_NOTIFICATION_TYPE = "lastNotificationType";

    /**
     * A fixed-size list. Ids 1001 to 1004 must stay distinct because they are used as system
     * notification ids. Order decides which eligible reminder the worker shows first.
     */
    protected static final List<Notification> notifications = Arrays.asList(
            new Notification(1001, JunkCleanerFragment.getStaticNotificationDataInterface(), NOTIFICATION_CHECK_TIMEOUT),
            new Notification(1002, CPUCoolerFragment.getStaticNotificationDataInterface(), NOTIFICATION_CHECK_TIMEOUT),
            new Notification(1003, DuplicatedPhotosFragment.getStaticNotificationDataInterface(), NOTIFICATION_CHECK_TIMEOUT),
            new Notification(1004, LargeFilesFragment.getStaticNotificationDataInterface(), NOTIFICATION_CHECK_TIMEOUT)
    );

    public static final String NOTIFICATION_REMINDER_LISTENER = "procleaner.NOTIFICATION_REMINDER_LISTENER";
    public static final String NOTIFICATION_REMINDER_LISTENER_TYPE_KEY = "NOTIFICATION_REMINDER_LISTENER_TYPE_KEY";
    public static final String NOTIFICATION_WORKER_IDENTIFICATION = "com.procleaner.super.cleaner";
    public static final int SCHEDULER_VERSION = 21;

    /**
     * The context is accepted but not stored; instances keep no state.
     */
    public ReminderService(Context context) {
    }

    public void start() {
        Constraints constraints = new Constraints.Builder().build();

        // Runs every 16 minutes, just above WorkManager's 15-minute minimum, within a 5-minute
        // flex window at the end of each period. No constraints are set, so runs are not held back
        // for network or charging state.
        PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(NotificationWorker.class, 16, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();

        // REPLACE cancels any work already queued under the same name and restarts the schedule
        // with this request. Calling start repeatedly therefore resets the timer instead of adding
        // duplicate workers.
        WorkManager.getInstance().enqueueUniquePeriodicWork(NOTIFICATION_WORKER_IDENTIFICATION, ExistingPeriodicWorkPolicy.REPLACE, work);
    }
}
