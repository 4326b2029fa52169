/*
 * Robolectric tests for the favourite tools tab: large files, the app manager and a cleaner that
 * sorts one folder's media into fixed groups. Each test seeds storage with files of exact lengths,
 * or registers fake packages with the shadow package manager and storage stats. It then opens a
 * tool from the tab, or the app manager from an intent, and waits for loading to end. Checks cover
 * row text, ordering, selection and the freed size on the completion screen. The activity and tab
 * fields are set first and then read by every helper. Row lookups lay out the window, scroll and
 * fetch the bound holder, and idleUntil drains the main looper and lays out again on every poll.
 */
package com.drametia.clgsgdr.favouriteTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.favouriteTools.largeFiles.LargeFilesFragment;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.MainFragment;
import com.drametia.clgsgdr.utils.HumanReadableSize;
import com.drametia.clgsgdr.utils.OptimizerUtils;
import com.drametia.clgsgdr.utils.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FavouriteToolsTest {
    /**
     * 1 048 576 bytes; the large-file threshold in these tests is 10 × MB.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Set by openFavouriteTool or directly by a test. Every helper reads it, so it must be set
     * before any of them runs.
     */
    private ActivityMain activity;
    /**
     * Root view of the fragment under test; all text and button lookups go through it.
     */
    private View tab;
    /**
     * Sizes registered by installApp, keyed by package name. size() reads them back for expected
     * ordering and freed bytes.
     */
    private final Map<String, Long> sizes = new HashMap<>();

    @Before
    public void grantStorage() {
        // Write permission is granted before each test, ahead of any scan or delete.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void largeFilesListsOpensAndDeletesFilesOverTenMegabytes() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // 12 MB and 30 MB lie over the threshold; the 1 MB file at the root lies under it and must
        // not be listed.
        File big = makeFile(new File(root, "Movies/holiday/big.mp4"), 12 * MB);
        File bigger = makeFile(new File(root, "Download/bigger.zip"), 30 * MB);
        makeFile(new File(root, "small.txt"), MB);

        openFavouriteTool(R.string.largeFilesTitle);
        RecyclerView list = tab.findViewById(R.id.elementsList);
        idleUntil(() -> tab.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertEquals("2", text(R.id.largeFilesTitleLabel));
        // The larger file comes first, so the rows are in descending size order.
        assertEquals(bigger.getName(), rowText(list, 0, R.id.elementTitle));
        assertEquals(big.getName(), rowText(list, 1, R.id.elementTitle));

        row(list, 0).performClick();
        // Opening a row starts an ACTION_VIEW through the app's file provider authority, with the
        // zip's MIME type.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.drametia.clgsgdr.fileProvider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/Download/" + bigger.getName()));
        assertEquals("application/zip", view.getType());

        ((CompoundButton) row(list, 1).findViewById(R.id.elementCheckbox)).setChecked(true);
        long freed = big.length();
        tab.findViewById(R.id.deleteButton).performClick();
        assertCompletion(activity.getString(R.string.largeFilesCompleteTitle), freed);
        assertFalse(big.exists());
        assertTrue(bigger.exists());
    }

    @Test
    public void largeFilesCountsOnlyFilesOverTheThreshold() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // A file of exactly 10 MB (10 485 760 bytes) does not count, so check returns null; only
        // lengths above the threshold qualify.
        makeFile(new File(root, "a/exactly.bin"), 10 * MB);
        assertNull(LargeFilesFragment.check());
        // One byte over and two folders deep shows that nested folders are scanned too.
        File over = makeFile(new File(root, "a/b/over.bin"), 10 * MB + 1);

        LargeFilesFragment.LargeFilesData data = LargeFilesFragment.check();
        assertEquals(1, data.count);
        assertEquals(Utils.convertHumanReadableBytes(over.length()).toString(), data.size.toString());
    }

    @Test
    public void appManagerSortsAndUninstallsFromTheFavouriteToolsTab() throws Exception {
        List<PackageInfo> apps = new ArrayList<>();
        // Sizes give the default order Beta (20 MB), alpha (5 MB), Gamma (1 MB). Update times give
        // alpha, Gamma, Beta newest first. The lower-case "alpha" leads the by-name order only
        // because the comparison ignores case.
        apps.add(installApp("com.example.alpha", "alpha", 3_000_000_000L, 5 * MB));
        apps.add(installApp("com.example.beta", "Beta", 1_000_000_000L, 20 * MB));
        apps.add(installApp("com.example.gamma", "Gamma", 2_000_000_000L, MB));

        openFavouriteTool(R.string.appManagerTitle);
        RecyclerView list = tab.findViewById(R.id.elementsList);
        idleUntil(() -> tab.findViewById(R.id.loadingView).getVisibility() == View.GONE);

        // Default order is by size, largest first.
        apps.sort(Comparator.comparingLong((PackageInfo p) -> size(p)).reversed());
        assertRows(list, apps);
        for (int i = 0; i < apps.size(); i++) {
            assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(apps.get(i).lastUpdateTime),
                    rowText(list, i, R.id.elementDescription));
            assertEquals(Utils.convertHumanReadableBytes(size(apps.get(i))).toString(), rowText(list, i, R.id.elementSizeLabel));
        }
        tab.findViewById(R.id.sortByNameSelector).performClick();
        apps.sort(Comparator.comparing((PackageInfo p) -> p.applicationInfo.nonLocalizedLabel.toString(), String.CASE_INSENSITIVE_ORDER));
        assertRows(list, apps);
        tab.findViewById(R.id.sortByDateSelector).performClick();
        apps.sort(Comparator.comparingLong((PackageInfo p) -> p.lastUpdateTime).reversed());
        assertRows(list, apps);

        // Nothing is selected after loading, so the button shows 0.
        assertEquals(activity.getString(R.string.appManagerButtonText, 0), text(R.id.deleteButton));
        ((CompoundButton) row(list, 0).findViewById(R.id.elementCheckbox)).setChecked(true);
        ((CompoundButton) row(list, 1).findViewById(R.id.elementCheckbox)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.appManagerButtonText, 2), text(R.id.deleteButton));

        // alpha is uninstalled and Gamma is cancelled, so the freed size is alpha's 5 MB alone.
        uninstallSelected(apps.get(0), apps.get(1));
        assertCompletion(activity.getString(R.string.appManagerCompleteTitle), size(apps.get(0)));
        assertTrue(OptimizerUtils.isWeRemoveApp(activity));
    }

    @Test
    public void appManagerOpenedFromTheInfoNotificationGetsItsUninstallResult() throws Exception {
        // a styled label, as some apps have
        SpannableString label = new SpannableString("Delta");
        // Only the first character is bold; the row title is compared as plain "Delta".
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        PackageInfo app = installApp("com.example.delta", label, 1_000_000_000L, 3 * MB);
        // Launching with this action opens the app manager inside MainFragment instead of the
        // favourite tools tab.
        activity = Robolectric.buildActivity(ActivityMain.class, new Intent("procleaner.APP_MANAGER_ACTION_TYPE")).setup().get();
        tab = tabView(MainFragment.class);
        // The loading view may not exist yet right after setup, so it is null-checked before its
        // visibility is read.
        idleUntil(() -> tab.findViewById(R.id.loadingView) != null
                && tab.findViewById(R.id.loadingView).getVisibility() == View.GONE);

        RecyclerView list = tab.findViewById(R.id.elementsList);
        assertRows(list, Collections.singletonList(app));
        ((CompoundButton) row(list, 0).findViewById(R.id.elementCheckbox)).setChecked(true);
        uninstallSelected(app);
        assertCompletion(activity.getString(R.string.appManagerCompleteTitle), size(app));
    }

    @Test
    public void whatsappCleanerScansGroupsAndDeletesFromGroupsAndAll() throws Exception {
        File wa = new File(Environment.getExternalStorageDirectory(), "WhatsApp");
        // Images: 3000 + 5000 + 1000 = 9000 bytes, the Sent subfolder included. The 10-byte
        // .nomedia must be left out of the group.
        File img1 = makeFile(new File(wa, "Media/WhatsApp Images/IMG-1.jpg"), 3000);
        File img2 = makeFile(new File(wa, "Media/WhatsApp Images/IMG-2.jpg"), 5000);
        File nomedia = makeFile(new File(wa, "Media/WhatsApp Images/.nomedia"), 10);
        File img3 = makeFile(new File(wa, "Media/WhatsApp Images/Sent/IMG-3.jpg"), 1000);
        File vid1 = makeFile(new File(wa, "Media/WhatsApp Video/VID-1.mp4"), 7000);
        File vid2 = makeFile(new File(wa, "Media/WhatsApp Video/VID-2.mp4"), 9000);
        File aud1 = makeFile(new File(wa, "Media/WhatsApp Audio/AUD-1.opus"), 6000);
        File aud2 = makeFile(new File(wa, "Media/WhatsApp Audio/Sent/AUD-2.opus"), 8000);
        // A voice note two folders down must still be counted in its group.
        File voice = makeFile(new File(wa, "Media/WhatsApp Voice Notes/202001/PTT-1.opus"), 2000);
        File backup = makeFile(new File(wa, "Databases/msgstore.db.crypt12"), 4000);

        openFavouriteTool(R.string.whatsAppCleanerTitle);
        idleUntil(() -> tab.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        RecyclerView groups = tab.findViewById(R.id.groupsList);
        assertGroup(groups, R.string.whatsAppCleanerImagesGroup, img1, img2, img3);
        // Groups with no files are still listed, with a count of 0 and a zero size.
        assertGroup(groups, R.string.whatsAppCleanerProfilePicturesGroup);
        assertGroup(groups, R.string.whatsAppCleanerVideosGroup, vid1, vid2);
        assertGroup(groups, R.string.whatsAppCleanerAudioGroup, aud1, aud2);
        assertGroup(groups, R.string.whatsAppCleanerVoiceNotesGroup, voice);
        assertGroup(groups, R.string.whatsAppCleanerWallpapersGroup);
        assertGroup(groups, R.string.whatsAppCleanerBackupsGroup, backup);

        // Videos: a file list, everything selected; keep one
        groupRow(groups, R.string.whatsAppCleanerVideosGroup).performClick();
        idleUntil(() -> tab.findViewById(R.id.filesTitleLabel) != null && "2".equals(text(R.id.filesTitleLabel))
                && tab.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        RecyclerView files = tab.findViewById(R.id.elementsList);
        // Videos show as a plain list rather than a grid.
        assertTrue(files.getAdapter().getItemCount() == 2 && !(files.getLayoutManager() instanceof GridLayoutManager));
        // vid2 is kept, so 7000 bytes are freed.
        uncheck(files, vid2.getName());
        long freed = vid1.length();
        tab.findViewById(R.id.deleteButton).performClick();
        // The completion title is the large files one, shared by this file list.
        assertCompletion(activity.getString(R.string.largeFilesCompleteTitle), freed);
        assertFalse(vid1.exists());
        assertTrue(vid2.exists());
        closeCompletionAndGoBack();

        // Images: a grid of the images group
        groupRow(groups = tab.findViewById(R.id.groupsList), R.string.whatsAppCleanerImagesGroup).performClick();
        idleUntil(() -> tab.findViewById(R.id.filesTitleLabel) != null && "3".equals(text(R.id.filesTitleLabel))
                && tab.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        files = tab.findViewById(R.id.elementsList);
        // Images switch to a grid layout.
        assertTrue(files.getLayoutManager() instanceof GridLayoutManager);
        uncheck(files, img2.getName());
        // img1 and img3 are deleted: 3000 + 1000 = 4000 bytes.
        freed = img1.length() + img3.length();
        tab.findViewById(R.id.deleteButton).performClick();
        assertCompletion(activity.getString(R.string.largeFilesCompleteTitle), freed);
        assertFalse(img1.exists() || img3.exists());
        assertTrue(img2.exists());
        closeCompletionAndGoBack();

        // Clean all after the warning
        idleUntil(() -> tab.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        // Everything still left: 5000 + 9000 + 6000 + 8000 + 2000 + 4000 = 34 000 bytes.
        long rest = img2.length() + vid2.length() + aud1.length() + aud2.length() + voice.length() + backup.length();
        tab.findViewById(R.id.cleanButton).performClick();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.whatsAppCleanerWarningMessage), shadowOf(warning).getMessage().toString());
        // Confirming the warning starts the clean; without the click nothing is deleted.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertCompletion(activity.getString(R.string.whatsAppCleanerCompleteTitle), rest);
        assertFalse(img2.exists() || vid2.exists() || aud1.exists() || aud2.exists() || voice.exists() || backup.exists());
        // .nomedia was never part of a group, so cleaning everything keeps it.
        assertTrue(nomedia.exists());
    }

    // ---- helpers ----

    private void openFavouriteTool(int titleId) throws Exception {
        // A fresh activity per call, which also replaces the activity field the helpers use.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.favourite);
        shadowOf(Looper.getMainLooper()).idle();
        tab = tabView(FavouriteToolsFragment.class);
        RecyclerView tools = tab.findViewById(R.id.favouritesView);
        // Clicks every tool row whose title matches; a missing title clicks nothing and the wait
        // below then times out.
        for (int i = 0; i < tools.getAdapter().getItemCount(); i++) {
            if (activity.getString(titleId).equals(rowText(tools, i, R.id.toolTitle))) {
                row(tools, i).performClick();
            }
        }
        // The loading view appearing in the tab marks that the chosen tool's screen is showing.
        idleUntil(() -> tab.findViewById(R.id.loadingView) != null);
    }

    /**
     * Lays out first, then returns the view of the first attached fragment of the given type.
     * Fails with an AssertionError if there is none.
     */
    private View tabView(Class<? extends Fragment> type) {
        layout();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + type);
    }

    /**
     * Presses delete and answers uninstall requests in order: first gone, then each package in
     * kept. gone is removed from the shadow package manager and answered RESULT_OK; the others get
     * RESULT_CANCELED. The loop runs kept.length + 1 times and expects that same order, so the
     * caller must list packages in the order the screen asks.
     */
    private void uninstallSelected(PackageInfo gone, PackageInfo... kept) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        tab.findViewById(R.id.deleteButton).performClick();
        for (int i = 0; i <= kept.length; i++) {
            PackageInfo app = i == 0 ? gone : kept[i - 1];
            idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
            // Taking the request removes it, so the next pass waits for a new one.
            Intent request = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, request.getAction());
            assertEquals("package:" + app.packageName, request.getDataString());
            if (app == gone) {
                // The package is removed before the result is sent, so the screen finds it gone
                // when it handles RESULT_OK.
                shadowOf(activity.getPackageManager()).deletePackage(app.packageName);
            }
            shadow.receiveResult(request, app == gone ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Registers a package with the given label, update time and apk path. It also adds
     * StorageStats whose codeBytes equal size, for the default volume and the current user, so the
     * app manager reads that size. The size is also stored in the sizes field for later checks.
     */
    private PackageInfo installApp(String packageName, CharSequence label, long updated, long size) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(context.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.codeBytes = size;
        ShadowStorageStatsManager storage = Shadow.extract(context.getSystemService(StorageStatsManager.class));
        storage.addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
        sizes.put(packageName, size);
        return info;
    }

    private long size(PackageInfo app) {
        // Unboxing throws a NullPointerException for a package not registered through installApp.
        return sizes.get(app.packageName);
    }

    /**
     * Drains queued work and lays out before comparing the count and each row's title to the
     * label's plain text, in list order.
     */
    private void assertRows(RecyclerView list, List<PackageInfo> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        layout();
        assertEquals(expected.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).applicationInfo.nonLocalizedLabel.toString(), rowText(list, i, R.id.elementTitle));
        }
    }

    /**
     * Sums the given files' lengths; with no files both the count and the size are zero.
     */
    private void assertGroup(RecyclerView groups, int titleId, File... files) {
        long size = 0;
        for (File f : files) size += f.length();
        View row = groupRow(groups, titleId);
        assertEquals(activity.getString(R.string.whatsAppCleanerFilesTitle, files.length),
                ((TextView) row.findViewById(R.id.groupFilesCountLabel)).getText().toString());
        assertEquals(activity.getString(R.string.whatsAppCleanerFilesSizeTitle, Utils.convertHumanReadableBytes(size).toString()),
                ((TextView) row.findViewById(R.id.groupFilesSizeLabel)).getText().toString());
    }

    /**
     * Finds a group row by its title text and fails with an AssertionError if none matches.
     */
    private View groupRow(RecyclerView groups, int titleId) {
        layout();
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++) {
            if (activity.getString(titleId).equals(rowText(groups, i, R.id.groupTitle))) return row(groups, i);
        }
        throw new AssertionError("no group " + activity.getString(titleId));
    }

    /**
     * Unchecks every row whose title equals name; an unknown name changes nothing.
     */
    private void uncheck(RecyclerView files, String name) {
        layout();
        for (int i = 0; i < files.getAdapter().getItemCount(); i++) {
            if (name.equals(rowText(files, i, R.id.elementTitle))) {
                ((CompoundButton) row(files, i).findViewById(R.id.elementCheckbox)).setChecked(false);
            }
        }
    }

    /**
     * The completion screen splits the freed size into a number with two decimals (US locale) and
     * the unit from the same conversion.
     */
    private void assertCompletion(String title, long freed) throws Exception {
        idleUntil(() -> tab.findViewById(R.id.completionTitle) != null);
        HumanReadableSize size = Utils.convertHumanReadableBytes(freed);
        assertEquals(title, text(R.id.completionTitle));
        assertEquals(String.format(Locale.US, "%.2f", size.size), text(R.id.completionSize));
        assertEquals(size.measure, text(R.id.completionMeasure));
    }

    /**
     * Closes the completion screen and goes back. It waits until the file list is gone and the
     * groups list is visible again.
     */
    private void closeCompletionAndGoBack() throws Exception {
        tab.findViewById(R.id.closeButton).performClick();
        idleUntil(() -> tab.findViewById(R.id.completionTitle) == null);
        tab.findViewById(R.id.backButton).performClick();
        idleUntil(() -> tab.findViewById(R.id.filesTitleLabel) == null && tab.findViewById(R.id.groupsList) != null
                && tab.findViewById(R.id.groupsList).getVisibility() == View.VISIBLE);
    }

    /**
     * Lays out, scrolls to the position and lays out again, so the holder for a row off screen is
     * bound before it is looked up.
     */
    private View row(RecyclerView list, int position) {
        layout();
        list.scrollToPosition(position);
        layout();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /**
     * Lays out the whole window at a fixed 1080 × 1920, so every list in it binds the rows that
     * fit.
     */
    private void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Unlike a check-first loop, this drains the main looper and lays out before every check. It
     * polls every 10 ms and fails after 30 s.
     */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            layout();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * setLength gives the file its exact length without writing any content. Parent folders are
     * created first, and an existing file is cut or extended to that length.
     */
    private static File makeFile(File file, long length) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
        return file;
    }
}
