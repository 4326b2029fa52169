/*
 * Tests the junk cleaner screen of the main activity end to end. Helpers from Home install fake
 * apps, create files on external storage and drive the activity. The first test walks the screen
 * from the storage permission request through the scan to the cleaning, and checks the size shown,
 * the files removed and the cache size saved per package. The second opens one junk group in a
 * list long enough to scroll, then checks that cleaning still removes every junk file after the
 * rows are bound anew.
 */
package com.drametia.clgsgdr.junkCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {

    @Test
    public void asksForStorageAccessThenScansAndCleansTheJunkGroups() throws Exception {
        Application app = (Application) Home.app();
        String pkg = "com.example.junky";
        Home.installApp(pkg, 1000);
        File ext = Environment.getExternalStorageDirectory();
        File residual = Home.file(new File(ext, "Android/data/" + pkg + "/cache/a.tmp"), 2000);
        File ad = Home.file(new File(ext, "Android/data/" + pkg + "/files/al/b.dat"), 1500);
        File apk = Home.file(new File(ext, "Download/old.apk"), 5000);
        File kept = Home.file(new File(ext, "Download/notes.txt"), 700);

        // usage access, and the app's cache as the system reports it
        long cache = 4000;
        // Usage access is allowed so the cleaner can read other apps' storage stats.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Parcel parcel = Parcel.obtain();
        // The longs are read back in order by StorageStats.CREATOR; the third is cache, the value
        // the test later expects to be counted and saved.
        for (long bytes : new long[]{1000, 300, cache, 0, 0, 0, 0, 0, 0, 0}) parcel.writeLong(bytes);
        parcel.setDataPosition(0);
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), StorageStats.CREATOR.createFromParcel(parcel));

        ActivityController<ActivityMain> controller = Home.start();
        ActivityMain activity = controller.get();
        Home.click(activity, R.id.junkButton);
        assertEquals(activity.getString(R.string.allowAccessHeaderComment), Home.text(activity, R.id.headerComment));
        Home.click(activity, R.id.actionButton);
        // Tapping the action button must request storage write access first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume(); // the permission dialog closes
        Home.scanned(activity, R.id.junksLoadingBar);

        assertNull(activity.findViewById(R.id.headerComment));
        // If the files hold the lengths passed above, this is 4000 + 2000 + 1500 + 5000 = 12500
        // bytes, shown as 12500 / 1024 = 12.21 Kb; notes.txt is not junk and is not counted.
        long total = cache + residual.length() + ad.length() + apk.length();
        assertEquals(String.format(Locale.US, "%.2f", total / 1024.0), Home.text(activity, R.id.junkSizeTitleLabel));
        assertEquals("Kb", Home.text(activity, R.id.junkMeasureTitleLabel));

        Home.click(activity, R.id.cleanButton);
        Home.completed(activity, R.id.completionIcon);
        assertEquals(activity.getString(R.string.junkCleanerTitle_2), Home.text(activity, R.id.backTitle));
        assertFalse(residual.exists() || ad.exists() || apk.exists());
        assertTrue(kept.exists());
        // The cleaner stores the cleared cache size per package name in these preferences.
        assertEquals(cache, app.getSharedPreferences("procleaner.junk_cleaner.cleared_elements", Context.MODE_PRIVATE).getLong(pkg, 0));
    }

    @Test
    public void scrollingTheOpenedJunkListKeepsEveryJunksSelection() throws Exception {
        // Granting access before the start skips the access request screen.
        shadowOf((Application) Home.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File ext = Environment.getExternalStorageDirectory();
        List<File> junk = new ArrayList<>();
        // Ten apps each with one cache file plus an old APK make a list longer than the 480-pixel
        // list height.
        for (int i = 0; i < 10; i++) {
            Home.installApp("com.example.app" + i, 1000);
            junk.add(Home.file(new File(ext, "Android/data/com.example.app" + i + "/cache/a.tmp"), 100));
        }
        junk.add(Home.file(new File(ext, "Download/old.apk"), 5000));

        ActivityMain activity = Home.start().get();
        Home.click(activity, R.id.junkButton);
        Home.scanned(activity, R.id.junksLoadingBar);
        RecyclerView junks = activity.findViewById(R.id.junksList);
        // The detached RecyclerView needs an explicit measure and layout before it creates rows.
        layout(junks);
        // the expander's word stands only beside its button: empty junks have neither
        for (int i = 0; i < junks.getChildCount(); i++) {
            View row = junks.getChildAt(i);
            assertEquals(row.findViewById(R.id.junkExpander).getVisibility(), row.findViewById(R.id.junkExpanderLabel).getVisibility());
        }
        // The residual junk opened runs past the screen; scrolled down, rows of other junks are bound anew
        junks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.junkExpander).performClick();
        layout(junks);
        // Scrolling well past the opened group makes the list recycle and rebind rows, and
        // cleaning must still delete all eleven files.
        junks.scrollBy(0, 2000);

        Home.click(activity, R.id.cleanButton);
        Home.completed(activity, R.id.completionIcon);
        for (File file : junk) {
            assertFalse(file.getPath(), file.exists());
        }
    }

    private static void layout(View view) {
        // Exact specs give the list a fixed 1080 by 480 size, so it lays out and binds only the
        // rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 480);
    }
}
