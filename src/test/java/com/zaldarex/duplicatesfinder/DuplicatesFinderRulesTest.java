/*
 * Tests the duplicate-photo finder on Robolectric with native graphics. ImageInteractor.compare
 * must group camera photos by the time they were taken, and the size and group-merging helpers in
 * ImageUtil and FileExtensionsKt are called directly. Groups saved through the interactor must be
 * read back by a new DuplicatesImagesStorage and reported by a newly created
 * DuplicateFinderService. All files go under Robolectric's external storage directory, and the
 * imported jpeg helper makes the test photos. Each test starts with the DuplicatesFinder singleton
 * cleared.
 */
package com.zaldarex.duplicatesfinder;

import static com.drametia.clgsgdr.duplicatedPhotos.DuplicatedPhotosTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.zaldarex.duplicatesfinder.model.entity.BaseImageModel;
import com.zaldarex.duplicatesfinder.model.entity.CompareProgress;
import com.zaldarex.duplicatesfinder.model.entity.GroupingResult;
import com.zaldarex.duplicatesfinder.model.entity.ImageModel;
import com.zaldarex.duplicatesfinder.model.entity.PhotoModel;
import com.zaldarex.duplicatesfinder.model.interactor.ImageInteractor;
import com.zaldarex.duplicatesfinder.model.repository.ImageRepository;
import com.zaldarex.duplicatesfinder.service.DuplicateFinderService;
import com.zaldarex.duplicatesfinder.service.ScanViewState;
import com.zaldarex.duplicatesfinder.storage.DuplicatesImagesStorage;
import com.zaldarex.duplicatesfinder.util.FileExtensionsKt;
import com.zaldarex.duplicatesfinder.util.ImageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuplicatesFinderRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void forgetFinderOfEarlierTests() throws Exception {
        // The static field is reached by its name through reflection, so renaming it in
        // DuplicatesFinder makes every test fail with NoSuchFieldException.
        java.lang.reflect.Field instance = DuplicatesFinder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the singleton outlives Robolectric's per-test application
    }

    /**
     * The file is filled with zero bytes, so its length is exactly size.
     */
    private File file(String name, int size) throws Exception {
        File file = new File(storage, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static ImageModel image(File file) {
        return new ImageModel(file.getPath(), file.length(), file.lastModified());
    }

    /**
     * Comparing path sets makes the checks ignore order and object identity.
     */
    private static Set<String> paths(Iterable<? extends BaseImageModel> images) {
        Set<String> paths = new HashSet<>();
        images.forEach(image -> paths.add(image.getPath()));
        return paths;
    }

    @Test
    public void cameraPhotosAreGroupedWhenTakenLessThanTenSecondsApart() throws Exception {
        File camera = new File(storage, "DCIM/Camera");
        // The last argument is the date the photo was taken, in EXIF form; the colors differ, so
        // the pictures themselves do not match.
        File first = jpeg(new File(camera, "a.jpg"), 16, Color.RED, "2021:07:04 18:30:00");
        File nineSecondsLater = jpeg(new File(camera, "b.jpg"), 16, Color.GREEN, "2021:07:04 18:30:09");
        // b is nine seconds after a and c is ten seconds after b, so only a and b fall under the
        // ten-second rule.
        jpeg(new File(camera, "c.jpg"), 16, Color.BLUE, "2021:07:04 18:30:19"); // ten seconds after b

        ImageInteractor interactor = new ImageInteractor(new ImageRepository(), new DuplicatesImagesStorage(context));
        // compare emits a stream of progress items, and toList().blockingGet() waits for it to
        // complete and collects them all.
        List<CompareProgress> progress = interactor.compare().toList().blockingGet();

        List<Integer> steps = progress.stream().map(CompareProgress::getCurrentImage).collect(Collectors.toList());
        // One item per image counts 1 to 3, and a last item without a current image carries the
        // total and the groups.
        assertEquals(java.util.Arrays.asList(1, 2, 3, null), steps);
        CompareProgress last = progress.get(progress.size() - 1);
        assertEquals(3, last.getTotalImages());
        assertEquals(1, last.getResult().size());
        assertEquals(Set.of(first.getPath(), nineSecondsLater.getPath()), paths(last.getResult().get(0)));
    }

    @Test
    public void cameraPhotosWithoutADateAreNotGroupedByTime() throws Exception {
        File camera = new File(storage, "DCIM/Camera");
        jpeg(new File(camera, "a.jpg"), 16, Color.RED, null);
        // With no dates, the photos fall outside the time rule, so an empty result means no group
        // was made from time.
        jpeg(new File(camera, "b.jpg"), 24, Color.GREEN, null);

        ImageInteractor interactor = new ImageInteractor(new ImageRepository(), new DuplicatesImagesStorage(context));
        List<CompareProgress> progress = interactor.compare().toList().blockingGet();

        CompareProgress last = progress.get(progress.size() - 1);
        assertEquals(2, last.getTotalImages());
        assertTrue(last.getResult().isEmpty());
    }

    @Test
    public void sameSizeSearchStopsAtTheFirstDifferentSize() throws Exception {
        ImageModel a = image(file("a.png", 10));
        ImageModel b = image(file("b.png", 10));
        ImageModel bigger = image(file("c.png", 20));
        ImageModel d = image(file("d.png", 10));
        List<ImageModel> unsorted = new ArrayList<>(List.of(a, b, bigger, d));

        // a and b share size 10, but the scan stops at the size-20 image, so d is never reached;
        // the result includes a itself.
        assertEquals(Set.of(a, b), ImageUtil.INSTANCE.getSimilarImagesList(a, unsorted));
        // The size-20 image meets a size-10 image first, so the scan finds nothing.
        assertTrue(ImageUtil.INSTANCE.getSimilarImagesList(bigger, unsorted).isEmpty());
        // Sorted by size, as the interactor does, all images of one size are together
        List<ImageModel> sorted = FileExtensionsKt.sortImagesBySize(unsorted);
        // Sorted, the sizes run 10, 10, 10, 20, and d now joins a and b.
        assertEquals(Set.of(a, b, d), ImageUtil.INSTANCE.getSimilarImagesList(a, sorted));
    }

    @Test
    public void groupsSharingAPhotoAreMergedAndMissingFilesDropped() throws Exception {
        PhotoModel p1 = new PhotoModel("1", 1, 0), p2 = new PhotoModel("2", 1, 0), p3 = new PhotoModel("3", 1, 0);
        PhotoModel p4 = new PhotoModel("4", 1, 0), p5 = new PhotoModel("5", 1, 0);
        List<Set<PhotoModel>> groups = new ArrayList<>();
        // A mutable set, because a match merges new photos into the existing group in place.
        groups.add(new HashSet<>(Set.of(p1, p2)));

        // The new set shares p2, so it is merged into the first group and true is returned.
        assertTrue(FileExtensionsKt.isGroupAlreadyExists(groups, Set.of(p2, p3)));
        assertEquals(Set.of(p1, p2, p3), groups.get(0));
        // With no shared photo the method returns false and does not add the set itself; groups
        // keeps its size of one.
        assertFalse(FileExtensionsKt.isGroupAlreadyExists(groups, Set.of(p4, p5)));
        assertEquals(1, groups.size());
        assertEquals(Set.of(p1, p2, p3), groups.get(0));

        ImageModel kept = image(file("kept.jpg", 5));
        File gone = file("gone.jpg", 5);
        ImageModel missing = image(gone);
        // The file is deleted only after its model is built, so the model points at a path that no
        // longer exists.
        assertTrue(gone.delete());
        assertEquals(List.of(kept), FileExtensionsKt.removeNonexistentImages(new ArrayList<>(List.of(missing, kept))));
    }

    @Test
    public void storedGroupsAreReadBackAndReportedByANewService() throws Exception {
        // Storage starts empty, so whatever is read later must have come from mapImages.
        assertTrue(new DuplicatesImagesStorage(context).getGroupingResult().isEmpty());
        ImageModel a = image(file("a.jpg", 10));
        ImageModel b = image(file("b.jpg", 10));
        List<Set<BaseImageModel>> found = List.of(Set.of(a, b));

        ImageInteractor interactor = new ImageInteractor(new ImageRepository(), new DuplicatesImagesStorage(context));
        // blockingGet waits until the groups are saved.
        interactor.mapImages(found).blockingGet();

        // A new storage object reads the data back, so it must be persisted and not just held by
        // the writer.
        List<GroupingResult> stored = new DuplicatesImagesStorage(context).getGroupingResult();
        assertEquals(1, stored.size());
        List<ImageModel> duplicates = stored.get(0).getDuplicates();
        assertEquals(Set.of(a.getPath(), b.getPath()), paths(duplicates));
        // Size and creation date must come back unchanged, not only the paths.
        for (ImageModel read : duplicates) {
            ImageModel written = read.getPath().equals(a.getPath()) ? a : b;
            assertEquals(written.getImageSize(), read.getImageSize());
            assertEquals(written.getCreationDate(), read.getCreationDate());
        }

        // The service is created after saving, and its first status already reports the stored
        // groups, so it reads storage when it starts; any state other than Scanned fails the cast.
        DuplicateFinderService service = Robolectric.buildService(DuplicateFinderService.class).create().get();
        ScanViewState state = service.getScanningStatus().blockingFirst();
        assertEquals(stored.size(), ((ScanViewState.Scanned) state).getPossibleDuplicates());
        assertEquals(paths(duplicates), paths(service.getDuplicatedImages().get(0).getDuplicates()));

        // After cleanStorage a new storage object finds nothing.
        interactor.cleanStorage();
        assertTrue(new DuplicatesImagesStorage(context).getGroupingResult().isEmpty());
    }
}
