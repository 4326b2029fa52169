/*
 * Drives the battery saver screen through the Home helpers with installed test apps. The first
 * test hibernates both apps and checks that each is recorded in the CLEANED_PACKAGES preferences
 * with a time. A rescan then lists neither app. The second test writes such records by hand on
 * either side of a five-minute timeout, for both the battery saver and the speed booster. Each
 * scan must then list only the app whose record has expired.
 */
package com.drametia.clgsgdr.batterySaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.Home;
import com.drametia.clgsgdr.speedBooster.SpeedBoosterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {
    /**
     * Five minutes in milliseconds, 5 * 60 * 1000 = 300000. The second test's timestamps are
     * placed on either side of it, so it must equal the timeout the fragments apply.
     */
    private static final long CLEARED_APP_TIMEOUT = 5 * 60 * 1000;

    @Test
    public void hibernatesTheRunningAppsWhichTheNextScanLeavesOut() throws Exception {
        Home.installApp("com.example.one", 3000);
        Home.installApp("com.example.two", 5000);
        long start = System.currentTimeMillis();
        ActivityMain activity = Home.start().get();

        Home.click(activity, R.id.saverButton);
        Home.scanned(activity, R.id.loadingView);
        assertEquals("2", Home.text(activity, R.id.batterySaverSize));
        // The clean button's text takes the number of listed apps as its argument.
        assertEquals(activity.getString(R.string.batterySaverButtonText_1, 2), Home.text(activity, R.id.cleanButton));

        Home.click(activity, R.id.cleanButton);
        Home.completed(activity, R.id.completionIcon);
        assertEquals(activity.getString(R.string.batterySaverCompleteTitle_1, 2), Home.text(activity, R.id.completionComment));
        SharedPreferences cleared = activity.getSharedPreferences(BatterySaverFragment.CLEANED_PACKAGES, Context.MODE_PRIVATE);
        assertEquals(2, cleared.getAll().size());
        // The value saved per app is a time no earlier than the test's start, i.e. when it was
        // cleared.
        assertTrue(cleared.getLong("com.example.two", 0) >= start);

        // Back closes the saver. Home.idle lets pending work settle before the saver is opened
        // again for the rescan.
        activity.onBackPressed();
        Home.idle(100);
        Home.click(activity, R.id.saverButton);
        Home.scanned(activity, R.id.loadingView);
        assertEquals("0", Home.text(activity, R.id.batterySaverSize));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.elementsEmptyView).getVisibility());
    }

    @Test
    public void aClearedAppIsListedAgainOnceItsTimeoutHasPassed() throws Exception {
        Home.installApp("com.example.recent", 3000);
        Home.installApp("com.example.expired", 5000);
        long now = System.currentTimeMillis();
        for (String name : new String[]{BatterySaverFragment.CLEANED_PACKAGES, SpeedBoosterFragment.CLEANED_PACKAGES}) {
            // "recent" was cleared 4 minutes ago (timeout minus 60 s), inside the window.
            // "expired" was cleared 5 min 1 s ago, just outside it. Both preference files get the
            // same values because each screen reads its own. commit() writes them before the
            // activity starts.
            Home.app().getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                    .putLong("com.example.recent", now - CLEARED_APP_TIMEOUT + 60000)
                    .putLong("com.example.expired", now - CLEARED_APP_TIMEOUT - 1000).commit();
        }
        ActivityMain activity = Home.start().get();

        Home.click(activity, R.id.saverButton);
        Home.scanned(activity, R.id.loadingView);
        assertEquals("1", Home.text(activity, R.id.batterySaverSize));
        activity.onBackPressed();
        Home.idle(100);
        Home.click(activity, R.id.boosterButton);
        Home.scanned(activity, R.id.loadingView);
        assertEquals("1", Home.text(activity, R.id.elementsSizeLabel));
    }
}
