/*
 * Drives the speed booster from the home screen through the Home helpers, with two fake apps
 * installed at given sizes. A scan lists them, and the clean button stops them through
 * ActivityManager and records each cleaned package with a time in SharedPreferences. A second scan
 * then lists nothing and leaves cleaning disabled. The second test steps through the scan to check
 * that the list hears of each app as it is counted, and that nothing is stopped before the loading
 * screen has shown.
 */
package com.drametia.clgsgdr.speedBooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeedBoosterTest {

    @Test
    public void stopsTheRunningAppsWhichTheNextScanLeavesOut() throws Exception {
        Home.installApp("com.example.one", 3000);
        Home.installApp("com.example.two", 5000);
        long start = System.currentTimeMillis();
        ActivityMain activity = Home.start().get();

        Home.click(activity, R.id.boosterButton);
        Home.scanned(activity, R.id.loadingView);
        assertEquals("2", Home.text(activity, R.id.elementsSizeLabel));
        // The title shows the total divided by 1024 to two decimals: (3000 + 5000) / 1024 =
        // 7.8125, shown in US format as "7.81".
        assertEquals(String.format(Locale.US, "%.2f", (3000 + 5000) / 1024.0), Home.text(activity, R.id.speedBoosterTitleLabel));

        Home.click(activity, R.id.cleanButton);
        Home.completed(activity, R.id.completionIcon);
        assertEquals(activity.getString(R.string.speedBoosterTitle_1), Home.text(activity, R.id.backTitle));
        String killed = shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
        // The shadow keeps a single package name, so either of the two fake apps passes.
        assertTrue(killed, killed.startsWith("com.example."));
        SharedPreferences cleared = activity.getSharedPreferences(SpeedBoosterFragment.CLEANED_PACKAGES, Context.MODE_PRIVATE);
        assertEquals(new HashSet<>(Arrays.asList("com.example.one", "com.example.two")), cleared.getAll().keySet());
        // The stored value is the cleaning time, so it is no earlier than the moment the test
        // started.
        assertTrue(cleared.getLong("com.example.one", 0) >= start);

        activity.onBackPressed();
        Home.idle(100);
        Home.click(activity, R.id.boosterButton);
        Home.scanned(activity, R.id.loadingView);
        // Cleaned packages are left out of the next scan, so the empty view shows and cleaning
        // stays disabled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.elementsEmptyView).getVisibility());
        assertFalse(activity.findViewById(R.id.cleanButton).isEnabled());
    }

    @Test
    public void theListIsToldOfEachAppAsItCountsItAndNothingStopsBeforeTheLoadingScreenShows() throws Exception {
        Home.installApp("com.example.one", 3000);
        Home.installApp("com.example.two", 5000);
        ActivityMain activity = Home.start().get();
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        activity.findViewById(R.id.boosterButton).performClick();
        // The step waits until the running-apps list has been inflated.
        Home.step(() -> activity.findViewById(R.id.runningAppsList) != null, () -> {});
        RecyclerView list = activity.findViewById(R.id.runningAppsList);
        Home.step(() -> list.getAdapter().getItemCount() == 2
                && activity.findViewById(R.id.loadingView).getVisibility() == View.GONE, Home.toldCount(list));
        assertEquals("2", Home.text(activity, R.id.elementsSizeLabel));

        activity.findViewById(R.id.cleanButton).performClick();
        Thread.sleep(300); // the UI thread has not run: no loading screen yet, so nothing is stopped
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        // Nothing has been passed to ActivityManager yet.
        assertNull(shadowOf(manager).getBackgroundPackage());
        Home.completed(activity, R.id.completionIcon);
        // Once the completion screen is reached, one of the fake apps has been stopped.
        assertTrue(shadowOf(manager).getBackgroundPackage().startsWith("com.example."));
    }
}
