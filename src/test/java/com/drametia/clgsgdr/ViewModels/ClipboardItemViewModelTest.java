/*
 * Checks the clipboard history's data path. Four items with spaced creation times are written
 * through the DAO, then the view model's paged list is observed while its filter text changes. The
 * expected order is worked out by sorting the same items newest first, so it is not hard-coded.
 * The db and waitFor helpers are shared with InfoNotificationServiceTest.
 */
package com.drametia.clgsgdr.ViewModels;

import static com.drametia.clgsgdr.infoNotification.InfoNotificationServiceTest.db;
import static com.drametia.clgsgdr.infoNotification.InfoNotificationServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.paging.PagedList;

import com.drametia.clgsgdr.Application;
import com.drametia.clgsgdr.data.dao.ClipboardItemDao;
import com.drametia.clgsgdr.domain.ClipboardItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ClipboardItemViewModelTest {

    private static List<String> messages(List<ClipboardItemEntity> items) {
        return items.stream().map(ClipboardItemEntity::getClipboardMessage).collect(Collectors.toList());
    }

    private static List<String> newestFirst(List<ClipboardItemEntity> items) {
        // Sorts a copy so that the caller's list keeps its insertion order.
        List<ClipboardItemEntity> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing(ClipboardItemEntity::getCreationTime).reversed());
        return messages(sorted);
    }

    @Test
    public void historyIsNewestFirstAndFilteredWithLike() throws Exception {
        ClipboardItemDao dao = Application.getDatabase().clipboardItemDao();
        long now = System.currentTimeMillis();
        // Ages of 2, 0, 1 and 3 seconds give the newest-first order banana, green apple, apple
        // pie, cherry. The items are inserted out of that order, so any match must come from the
        // query's sorting.
        List<ClipboardItemEntity> items = Arrays.asList(new ClipboardItemEntity("apple pie", new Date(now - 2000)),
                new ClipboardItemEntity("banana", new Date(now)), new ClipboardItemEntity("green apple", new Date(now - 1000)),
                new ClipboardItemEntity("cherry", new Date(now - 3000)));
        db(() -> {
            dao.deleteAllClipboardItem();
            // An emptied table has no last message: getLastMessage returns null.
            assertNull(dao.getLastMessage());
            dao.addCustomClipboardItem(items.toArray(new ClipboardItemEntity[0]));
            return null;
        });
        assertEquals(newestFirst(items).get(0), db(dao::getLastMessage).getClipboardMessage());

        ClipboardItemViewModel model = new ClipboardItemViewModel();
        model.initAllClipboardItems(dao);
        AtomicReference<PagedList<ClipboardItemEntity>> shown = new AtomicReference<>();
        // observeForever needs no lifecycle owner. The observer only stores the latest page for
        // waitFor to poll.
        model.clipboardItemAllList.observeForever(shown::set);

        // An empty filter shows every item. The list arrives asynchronously, hence the wait.
        model.filterTextAll.setValue("");
        waitFor("all", () -> shown.get() != null && messages(shown.get()).equals(newestFirst(items)));

        String part = "apple";
        // The % wildcards are added here, so the filter is passed on as a LIKE pattern. "apple"
        // then matches apple pie and green apple, expected as green apple, apple pie.
        model.filterTextAll.setValue("%" + part + "%");
        List<ClipboardItemEntity> matching = items.stream().filter(i -> i.getClipboardMessage().contains(part)).collect(Collectors.toList());
        waitFor("filtered", () -> messages(shown.get()).equals(newestFirst(matching)));
        // Filtering only changes what is shown: the table still holds all four rows.
        assertEquals(items.size(), (long) db(dao::getCountMessage));
    }
}
