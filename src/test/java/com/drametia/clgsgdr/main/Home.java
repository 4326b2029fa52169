package com.drametia.clgsgdr.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Test host for the home tab: starts ActivityMain, makes apps and files, waits while idling the UI thread. */
public final class Home {
    /**
     * The Robolectric application that every helper here works against.
     */
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() creates, starts and resumes the activity. The 100 ms idle then lets posted and
     * background work land.
     */
    public static ActivityController<ActivityMain> start() throws Exception {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        idle(100);
        return controller;
    }

    /**
     * Polls condition, idling 20 ms between calls. It fails the test once 30 s have passed.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /**
     * Drains the main looper repeatedly for at least ms wall-clock milliseconds, sleeping 10 ms
     * between passes so other threads can post results. Because the check is <=, it drains at
     * least once even for 0.
     */
    public static void idle(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() <= end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread's tasks one at a time until [done], giving the other threads time and calling [check] before each. */
    public static void step(Callable<Boolean> done, Runnable check) throws Exception {
        // Uses the same 30 s limit as waitFor.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            // check sees the state left by the previous task, before the next one runs.
            check.run();
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** A check that [list]'s adapter counts no item it has not yet told the list of. */
    public static Runnable toldCount(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Held in an array so the observer can update it. It starts from the count at the time the
        // check is made.
        int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // A full change resets the expected count to whatever the adapter now holds.
            @Override public void onChanged() { told[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { told[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { told[0] -= count; }
        });
        // A mismatch means the adapter's data changed without the matching notify reaching the
        // list.
        return () -> assertEquals("items the list was not told of", told[0], adapter.getItemCount());
    }

    /** Clicks a view and lets the UI thread run. */
    public static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        idle(100);
    }

    /** Waits until a tool's scan has ended: its loading view is gone. */
    public static void scanned(Activity activity, int loadingId) throws Exception {
        waitFor(() -> activity.findViewById(loadingId).getVisibility() == View.GONE);
    }

    /** Waits until the cleaning's completion screen shows. */
    public static void completed(Activity activity, int completionViewId) throws Exception {
        waitFor(() -> activity.findViewById(completionViewId) != null);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static File file(File file, int size) throws IOException {
        // Creates any missing parent directories, then writes size zero bytes, replacing any
        // existing file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Installs a running (not stopped, not system) app whose package file has the given size. */
    public static void installApp(String packageName, int size) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The file sits in the cache directory, and its length is the app's size, e.g. 3000 bytes.
        info.applicationInfo.publicSourceDir = file(new File(app().getCacheDir(), packageName + ".apk"), size).getPath();
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    public static void setBatteryTemperature(int celsius) {
        // EXTRA_TEMPERATURE is in tenths of a degree, so 50 °C goes out as 500. Because the
        // broadcast is sticky, the last value stays readable afterwards.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, celsius * 10));
    }
}
