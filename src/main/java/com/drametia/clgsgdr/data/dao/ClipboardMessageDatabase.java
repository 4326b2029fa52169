/*
 * Declares the Room database that stores clipboard_item rows, with Date fields converted through
 * DateConverter, and hands out one shared instance per process. getDatabase creates that instance
 * lazily with double-checked locking over a volatile field, so callers on any thread get the same
 * object and the builder runs at most once. The instance is built from the application context
 * under the file name clipboard_msg_database, and its DAO comes from the abstract
 * clipboardItemDao, which a concrete subclass supplies. A private helper also assembles a list of
 * sample items whose timestamps are spread back from the current time.
 */
package com.drametia.clgsgdr.data.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.drametia.clgsgdr.domain.ClipboardItemEntity;
import com.drametia.clgsgdr.domain.converter.DateConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Changing the entity's columns while leaving version at 1 makes the schema check fail on open.
 * exportSchema false means no schema JSON is written at build time.
 */
@Database(entities = { ClipboardItemEntity.class }, version = 1, exportSchema = false)
@TypeConverters({ DateConverter.class })
public abstract class ClipboardMessageDatabase extends RoomDatabase {
    // The implementation caches the DAO, so repeated calls return the same object.
    public abstract ClipboardItemDao clipboardItemDao();
    // The first null check skips the lock on every call after creation. The second check, inside
    // the lock, stops two threads that both saw null from building twice. The context is only read
    // on the first successful call, and later arguments are ignored.
    public static ClipboardMessageDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (ClipboardMessageDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }
        // After the first build this always returns the same object, whichever context was passed.
        return instance;
    }

    // volatile is required for the unlocked first check in getDatabase. Without it, another thread
    // could see a non-null reference to an object that is not yet fully constructed.
    private static volatile ClipboardMessageDatabase instance = null;
    // The application context is used so the process-wide singleton never holds on to an Activity.
    // No migrations or main-thread allowance are configured, so Room's defaults apply: queries
    // made on the main thread throw.
    private static ClipboardMessageDatabase buildDatabase(final Context context) {
        return Room.databaseBuilder(
                        context.getApplicationContext(), ClipboardMessageDatabase.class, "clipboard_msg_database")
                .build();
    }
    // Returns 41 unsaved entities, and nothing here inserts them. Each entry reads the clock
    // separately, so the offsets are approximate. The first thirty are one second apart, e.g.
    // "test 05" is now minus 1000*4 = 4000 ms. Later entries jump further back: 1000*50*60 =
    // 3,000,000 ms is 50 minutes, and 1000*340000 = 340,000,000 ms is about 3.9 days. The last two
    // are 1 and 2 minutes old. The L suffixes keep each product in long arithmetic.
    private static List<ClipboardItemEntity> getInitializedClipboardItems() {
        return Arrays.asList(new ClipboardItemEntity("test 01", new Date(System.currentTimeMillis())),
                new ClipboardItemEntity("test 02", new Date(System.currentTimeMillis() - (1000 * 1L))),
                new ClipboardItemEntity("test 03", new Date(System.currentTimeMillis() - (1000 * 2L))),
                new ClipboardItemEntity("test 04", new Date(System.currentTimeMillis() - (1000 * 3L))),
                new ClipboardItemEntity("test 05", new Date(System.currentTimeMillis() - (1000 * 4L))),
                new ClipboardItemEntity("test 06", new Date(System.currentTimeMillis() - (1000 * 5L))),
                new ClipboardItemEntity("test 07", new Date(System.currentTimeMillis() - (1000 * 6L))),
                new ClipboardItemEntity("test 08", new Date(System.currentTimeMillis() - (1000 * 7L))),
                new ClipboardItemEntity("test 09", new Date(System.currentTimeMillis() - (1000 * 8L))),
                new ClipboardItemEntity("test 10", new Date(System.currentTimeMillis() - (1000 * 9L))),
                new ClipboardItemEntity("test 11", new Date(System.currentTimeMillis() - (1000 *10L))),
                new ClipboardItemEntity("test 12", new Date(System.currentTimeMillis() - (1000 *11L))),
                new ClipboardItemEntity("test 13", new Date(System.currentTimeMillis() - (1000 *12L))),
                new ClipboardItemEntity("test 14", new Date(System.currentTimeMillis() - (1000 *13L))),
                new ClipboardItemEntity("test 15", new Date(System.currentTimeMillis() - (1000 *14L))),
                new ClipboardItemEntity("test 16", new Date(System.currentTimeMillis() - (1000 *15L))),
                new ClipboardItemEntity("test 17", new Date(System.currentTimeMillis() - (1000 *16L))),
                new ClipboardItemEntity("test 18", new Date(System.currentTimeMillis() - (1000 *17L))),
                new ClipboardItemEntity("test 19", new Date(System.currentTimeMillis() - (1000 *18L))),
                new ClipboardItemEntity("test 20", new Date(System.currentTimeMillis() - (1000 *19L))),
                new ClipboardItemEntity("test 21", new Date(System.currentTimeMillis() - (1000 *20L))),
                new ClipboardItemEntity("test 32", new Date(System.currentTimeMillis() - (1000 *21L))),
                new ClipboardItemEntity("test 23", new Date(System.currentTimeMillis() - (1000 *22L))),
                new ClipboardItemEntity("test 24", new Date(System.currentTimeMillis() - (1000 *23L))),
                new ClipboardItemEntity("test 25", new Date(System.currentTimeMillis() - (1000 *24L))),
                new ClipboardItemEntity("test 26", new Date(System.currentTimeMillis() - (1000 *25L))),
                new ClipboardItemEntity("test 27", new Date(System.currentTimeMillis() - (1000 *26L))),
                new ClipboardItemEntity("test 28", new Date(System.currentTimeMillis() - (1000 *27L))),
                new ClipboardItemEntity("test 29", new Date(System.currentTimeMillis() - (1000 *28L))),
                new ClipboardItemEntity("test 30", new Date(System.currentTimeMillis() - (1000 *29L))),
                new ClipboardItemEntity("test 31", new Date(System.currentTimeMillis() - (1000 *50L * 60))),
                new ClipboardItemEntity("test 32", new Date(System.currentTimeMillis() - (1000 *3100L))),
                new ClipboardItemEntity("test 33", new Date(System.currentTimeMillis() - (1000 *3200L))),
                new ClipboardItemEntity("test 34", new Date(System.currentTimeMillis() - (1000 *55L * 60))),
                new ClipboardItemEntity("test 35", new Date(System.currentTimeMillis() - (1000 *340000L))),
                new ClipboardItemEntity("test 36", new Date(System.currentTimeMillis() - (1000 *350000L))),
                new ClipboardItemEntity("test 37", new Date(System.currentTimeMillis() - (1000 *360000L))),
                new ClipboardItemEntity("test 38", new Date(System.currentTimeMillis() - (1000 *370000L))),
                new ClipboardItemEntity("test 39", new Date(System.currentTimeMillis() - (1000 *380000L))),
                new ClipboardItemEntity("test 40", new Date(System.currentTimeMillis() - 60000)),
                new ClipboardItemEntity("test 41", new Date(System.currentTimeMillis() - 120000))
        );
    }
}
