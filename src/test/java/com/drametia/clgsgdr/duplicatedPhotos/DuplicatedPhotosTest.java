/*
 * Robolectric tests, with native graphics so real JPEGs are encoded, for the duplicate photo
 * finder. Each test writes JPEGs into emulated external storage, as byte copies or as shots with
 * close EXIF times. It then drives the main activity's photos screen, or calls the static check
 * and reminder paths. Before each test the finder's singleton is cleared and a real
 * DuplicateFinderService is created and registered for binding, so the screen talks to a live
 * service whose scan state a test can read. Blocking work runs on plain threads while idleUntil
 * keeps draining the main looper, where posted callbacks would otherwise stay queued.
 */
package com.drametia.clgsgdr.duplicatedPhotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.main.ActivityMain;
import com.drametia.clgsgdr.main.Home;
import com.drametia.clgsgdr.utils.Utils;
import com.zaldarex.duplicatesfinder.DuplicatesFinder;
import com.zaldarex.duplicatesfinder.service.DuplicateFinderService;
import com.zaldarex.duplicatesfinder.service.ScanViewState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuplicatedPhotosTest {
    /**
     * The per-test application: permissions are granted on it and the service is built and bound
     * against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root for every photo the tests write; the scans under test read from here.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Rebuilt before every test; the third test reads its scanning-status subject directly.
     */
    private DuplicateFinderService service;

    /** What the host does when the fragment binds the finder: create the real service and hand out its binder */
    @Before
    public void startFinderService() throws Exception {
        // setAccessible lets the write through even if the field is not visible here. Setting it
        // to null makes the next lookup build a fresh instance.
        java.lang.reflect.Field instance = DuplicatesFinder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the singleton outlives Robolectric's per-test application
        // Read and write storage permissions are granted before anything scans or deletes the
        // photos.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, DuplicateFinderService.class);
        // create() runs the service's onCreate. The same Intent is then mapped so a later bind for
        // it connects to this instance through the binder from onBind.
        service = Robolectric.buildService(DuplicateFinderService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DuplicateFinderService.class), service.onBind(intent));
    }

    /**
     * Writes a side × side square filled with one colour as a JPEG at quality 90, creating missing
     * parent folders. Callers pick different sides where files must not be byte copies, and assert
     * that the lengths differ. A non-null exifDate is written afterwards as the EXIF DateTime, in
     * the "yyyy:MM:dd HH:mm:ss" form the callers pass.
     */
    public static File jpeg(File file, int side, int color, String exifDate) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (exifDate != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_DATETIME, exifDate);
            exif.saveAttributes();
        }
        return file;
    }

    /**
     * Checks condition first, so an already-true condition returns without running queued tasks.
     * Otherwise it drains the main looper, sleeps 20 ms and checks again. It fails with "timed
     * out" once 30 s have passed.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs [task] on a worker thread, as WorkManager does, while the main looper keeps running */
    static <T> T onWorker(Callable<T> task) throws Exception {
        // Only the new thread runs the task, while idleUntil keeps the main looper moving for
        // anything the task posts or waits on there.
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        idleUntil(future::isDone);
        // The future is already done here, so get does not block; an exception from the task comes
        // back wrapped in ExecutionException.
        return future.get();
    }

    /**
     * Forces a layout pass at a fixed 1080 × 1920, so the RecyclerView binds the rows that fit and
     * getChildAt can reach them.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(ActivityMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void photosButtonListsDuplicateGroupsAndDeletesTheSelectedPhotos() throws Exception {
        // sea.jpg and its byte copy must form one group. forest.jpg is 32 px, so its length
        // differs (asserted below) and it joins no group.
        File original = jpeg(new File(storage, "Pictures/sea.jpg"), 16, Color.BLUE, null);
        File copy = new File(storage, "Download/sea copy.jpg");
        copy.getParentFile().mkdirs();
        Files.copy(original.toPath(), copy.toPath());
        File other = jpeg(new File(storage, "Pictures/forest.jpg"), 32, Color.GREEN, null);
        assertNotEquals(original.length(), other.length());
        File camera = new File(storage, "DCIM/Camera");
        // Within 10 s of the next one: 0 s, 9 s, 18 s make one burst; two hours later stands alone
        File burst1 = jpeg(new File(camera, "IMG_1.jpg"), 16, Color.RED, "2020:05:01 10:00:00");
        File burst2 = jpeg(new File(camera, "IMG_2.jpg"), 16, Color.YELLOW, "2020:05:01 10:00:09");
        File burst3 = jpeg(new File(camera, "IMG_3.jpg"), 16, Color.CYAN, "2020:05:01 10:00:18");
        File later = jpeg(new File(camera, "IMG_4.jpg"), 16, Color.BLACK, "2020:05:01 12:00:00");
        List<File> all = List.of(original, copy, other, burst1, burst2, burst3, later);
        // Groups are compared as sets of paths, so neither group order nor photo order within a
        // group matters.
        Set<Set<String>> expectedGroups = Set.of(
                Set.of(original.getPath(), copy.getPath()),
                Set.of(burst1.getPath(), burst2.getPath(), burst3.getPath()));

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.photosButton).performClick();
        // The clean button turning enabled is taken as the sign that the scan has finished.
        idleUntil(() -> main.findViewById(R.id.cleanButton) != null && main.findViewById(R.id.cleanButton).isEnabled());

        // All seven scanned photos fill both numbers of the ticker format.
        assertEquals(main.getString(R.string.duplicatedPhotosTickerText, all.size(), all.size()), text(main, R.id.loadingTicker));
        assertEquals(View.VISIBLE, main.findViewById(R.id.elementsView).getVisibility());
        RecyclerView groupsView = main.findViewById(R.id.elementsCollection);
        layout(groupsView);
        // Two rows are expected: the copy pair and the three-shot burst. The forest photo and the
        // later shot appear in none.
        assertEquals(expectedGroups.size(), groupsView.getChildCount());

        Set<Set<String>> shownGroups = new HashSet<>();
        List<CheckBox> unselected = new ArrayList<>();
        List<ImageView> thumbnails = new ArrayList<>();
        long selectedSize = 0;
        int selectedCount = 0;
        // In every group each photo but the last starts checked, and the last is the one kept.
        // Here that gives 1 + 2 = 3 selected photos. Unchecked boxes are gathered for the toggle
        // steps below; only checked photos add to the count and to the byte total read from disk.
        for (int g = 0; g < groupsView.getChildCount(); g++) {
            RecyclerView photos = groupsView.getChildAt(g).findViewById(R.id.elementsView);
            List<DuplicatesElement> elements = ((DuplicatesElementsAdapter) photos.getAdapter()).getElements();
            Set<String> paths = new HashSet<>();
            for (int i = 0; i < elements.size(); i++) {
                paths.add(elements.get(i).path);
                boolean last = i == elements.size() - 1;
                CheckBox box = photos.getChildAt(i).findViewById(R.id.elementChecker);
                thumbnails.add(photos.getChildAt(i).findViewById(R.id.elementThumbnail));
                // Fails if the preselection differs from "all but the last".
                assertEquals(!last, box.isChecked());
                if (last) {
                    unselected.add(box);
                } else {
                    selectedCount++;
                    selectedSize += new File(elements.get(i).path).length();
                }
            }
            shownGroups.add(paths);
        }
        assertEquals(expectedGroups, shownGroups);
        String selectedCountText = String.valueOf(selectedCount);
        // The expected size text uses the app's own byte formatting of the summed file lengths.
        String selectedSizeText = Utils.convertHumanReadableBytes(selectedSize).toString();
        assertEquals(selectedCountText, text(main, R.id.selectedElementsCounter));
        assertEquals(selectedSizeText, text(main, R.id.selectedSize));
        assertEquals(main.getString(R.string.duplicatedPhotosButtonText, selectedCount), text(main, R.id.cleanButton));

        // The switch deselects everything, then brings the selection back
        SwitchCompat switcher = main.findViewById(R.id.checkingSwitcher);
        switcher.performClick();
        assertEquals("0", text(main, R.id.selectedElementsCounter));
        // With nothing selected the description offers to check. Turning the switch back on
        // restores exactly the earlier preselection, not every photo.
        assertEquals(main.getString(R.string.duplicatedPhotosCheckTitle), text(main, R.id.checkingSwitcherDescription));
        switcher.performClick();
        assertEquals(selectedCountText, text(main, R.id.selectedElementsCounter));
        assertEquals(selectedSizeText, text(main, R.id.selectedSize));
        assertEquals(main.getString(R.string.duplicatedPhotosUncheckTitle_1), text(main, R.id.checkingSwitcherDescription));

        // A check box adds its photo to the selection and takes it out again
        CheckBox box = unselected.get(0);
        box.performClick();
        // Checking a kept photo raises the count from 3 to 4. The second click restores both the
        // count and the size text.
        assertEquals(String.valueOf(selectedCount + 1), text(main, R.id.selectedElementsCounter));
        box.performClick();
        assertEquals(selectedCountText, text(main, R.id.selectedElementsCounter));
        assertEquals(selectedSizeText, text(main, R.id.selectedSize));

        // Every photo shows its thumbnail once the background loads are done
        CountDownLatch loaded = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another, so the latch only counts down once
        // every task queued before it has run. The extra idle then delivers whatever those tasks
        // posted back to the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        idleUntil(() -> loaded.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (ImageView thumbnail : thumbnails) {
            // The cast assumes each thumbnail holds a BitmapDrawable; a missing drawable would
            // fail here with a NullPointerException.
            assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        }

        main.findViewById(R.id.cleanButton).performClick();
        // The completion comment view appearing marks the end of the deletion.
        idleUntil(() -> main.findViewById(R.id.completionComment) != null);
        assertEquals(main.getString(R.string.duplicatedPhotosCompleteTitle), text(main, R.id.completionComment));
        int left = 0;
        for (File file : all) {
            left += file.exists() ? 1 : 0;
        }
        // One photo of each group and the photos without duplicates are kept
        assertEquals(all.size() - selectedCount, left);
        // The unique forest photo and the lone later shot must survive the clean.
        assertTrue(other.exists() && later.exists());
        for (Set<String> group : expectedGroups) {
            // Exactly one path of each group remains on disk.
            assertEquals(1, group.stream().filter(p -> new File(p).exists()).count());
        }
    }

    @Test
    public void checksCountWhatDeletingAllButOnePhotoOfEachGroupFrees() throws Exception {
        // The reminder goes through the notification data interface rather than check. Both are
        // tested so their results can be compared.
        Callable<String> reminder = () -> DuplicatedPhotosFragment.getStaticNotificationDataInterface()
                .getNotificationData(app).check();
        jpeg(new File(storage, "Pictures/single.jpg"), 16, Color.BLUE, null);
        // One photo alone has no duplicate, so check and the reminder must both give null. They
        // run on a worker thread, since blocking calls are expected there.
        assertNull(onWorker(() -> DuplicatedPhotosFragment.check(app)));
        assertNull(onWorker(reminder));

        // a.jpg gets two copies and b.jpg one. Keeping one file per group frees 2 × length(a) +
        // length(b) across three files.
        File first = jpeg(new File(storage, "Pictures/a.jpg"), 24, Color.RED, null);
        File second = jpeg(new File(storage, "Pictures/b.jpg"), 40, Color.GREEN, null);
        assertNotEquals(first.length(), second.length());
        new File(storage, "Download").mkdirs();
        for (int i = 1; i <= 2; i++) {
            Files.copy(first.toPath(), new File(storage, "Download/a" + i + ".jpg").toPath());
        }
        Files.copy(second.toPath(), new File(storage, "Download/b1.jpg").toPath());
        long freed = 2 * first.length() + second.length();

        DuplicatedPhotosFragment.DuplicatedPhotosData data = onWorker(() -> DuplicatedPhotosFragment.check(app));
        // 3 is the number of deletable files, not the 2 groups or the 5 photos on disk.
        assertEquals(3, data.count);
        assertEquals(Utils.convertHumanReadableBytes(freed).toString(), data.size.toString());
        // The reminder text uses the same count and the same formatted size as check.
        assertEquals(app.getString(R.string.duplicatedPhotosNotificationTicker, 3, Utils.convertHumanReadableBytes(freed)),
                onWorker(reminder));
    }

    @Test
    public void aReminderCheckDuringTheScreensSearchWaitsItsTurnAndTheListIsToldOfEachGroup() throws Exception {
        // Two pairs are made, red with its copy and green with its copy, so two groups of one
        // extra file each are expected.
        File red = jpeg(new File(storage, "Pictures/red.jpg"), 16, Color.RED, null);
        File green = jpeg(new File(storage, "Pictures/green.jpg"), 24, Color.GREEN, null);
        new File(storage, "Download").mkdirs();
        for (File file : List.of(red, green)) {
            Files.copy(file.toPath(), new File(storage, "Download/" + file.getName()).toPath());
        }

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.photosButton).performClick();
        // Waits only until the groups list exists, so the counter can be attached before any group
        // arrives.
        Home.step(() -> main.findViewById(R.id.elementsCollection) != null, () -> {});
        RecyclerView groupsView = main.findViewById(R.id.elementsCollection);
        Runnable told = Home.toldCount(groupsView);
        // The screen's search holds the finder service when the reminder checks for duplicates
        Home.step(() -> ((BehaviorSubject<ScanViewState>) service.getScanningStatus()).getValue() != ScanViewState.Idle.INSTANCE, told);
        // The reminder starts on its own thread while the screen's search is still running. The
        // 300 ms sleep lets it reach the finder before the main looper is pumped again.
        FutureTask<String> reminder = new FutureTask<>(() -> DuplicatedPhotosFragment.getStaticNotificationDataInterface()
                .getNotificationData(app).check());
        new Thread(reminder).start();
        Thread.sleep(300);
        // Stops only when the reminder has returned and the screen has hidden its loading view, so
        // neither result is read mid-scan.
        Home.step(() -> reminder.isDone() && main.findViewById(R.id.loadingView).getVisibility() == View.GONE, told);

        // Both searches see the same two groups. The screen lists 2, and the reminder reports 2
        // files sized one red plus one green.
        assertEquals(2, groupsView.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.duplicatedPhotosNotificationTicker, 2,
                Utils.convertHumanReadableBytes(red.length() + green.length())), reminder.get());
    }

    @Test
    public void aLongBurstScrolledBeforeItsThumbnailsLoadShowsEachPhotosOwnThumbnail() throws Exception {
        Map<String, Integer> sides = new HashMap<>();
        // All 80 shots share one EXIF time, so they form a single burst. Each has side 8 + i (8 to
        // 87 px), and the test expects a thumbnail's width to equal that side, which ties every
        // bitmap to its own photo.
        for (int i = 0; i < 80; i++) {
            File photo = jpeg(new File(storage, "DCIM/Camera/IMG_" + i + ".jpg"), 8 + i, Color.RED, "2020:05:01 10:00:00");
            sides.put(photo.getPath(), 8 + i);
        }
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.photosButton).performClick();
        // A gone loading view is taken as the end of the scan before the group list is read.
        idleUntil(() -> main.findViewById(R.id.loadingView) != null && main.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        RecyclerView groupsView = main.findViewById(R.id.elementsCollection);
        layout(groupsView);
        RecyclerView photos = groupsView.getChildAt(0).findViewById(R.id.elementsView);
        List<DuplicatesElement> elements = ((DuplicatesElementsAdapter) photos.getAdapter()).getElements();
        // The single group must hold all 80 photos.
        assertEquals(sides.size(), elements.size());

        // Scrolled to the end at once: the holders of the first photos show the last ones before any load is done
        while (photos.canScrollHorizontally(1)) {
            // Steps of 500 px until no rightward scroll is left, so holders are recycled before
            // any thumbnail load has finished.
            photos.scrollBy(500, 0);
        }
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        // await blocks the test thread without draining the main looper, so no load result can be
        // shown before the stepping loop below.
        loaded.await();
        // Rows still without a bitmap are skipped, since their loads may be pending. Any shown
        // bitmap must match the photo at that holder's current adapter position, so a late result
        // for a recycled holder's earlier photo fails the assert.
        Runnable ownThumbnails = () -> {
            for (int i = 0; i < photos.getChildCount(); i++) {
                View child = photos.getChildAt(i);
                Bitmap shown = thumbnail(child);
                if (shown != null) {
                    String path = elements.get(photos.getChildAdapterPosition(child)).path;
                    assertEquals(path, (int) sides.get(path), shown.getWidth());
                }
            }
        };
        // Runs one main-thread task at a time and checks after each, to catch a wrong thumbnail
        // that a later task would cover up.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            ownThumbnails.run();
        }
        // Once the queue is empty, every visible row must show a thumbnail.
        for (int i = 0; i < photos.getChildCount(); i++) {
            assertNotNull(thumbnail(photos.getChildAt(i)));
        }
    }

    /**
     * Returns null while the image view has no drawable; any drawable that is not a BitmapDrawable
     * would fail the cast.
     */
    private static Bitmap thumbnail(View photo) {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) photo.findViewById(R.id.elementThumbnail)).getDrawable();
        return shown == null ? null : shown.getBitmap();
    }
}
