/*
 * Room data access for saved clipboard entries. The listing queries return newest first by
 * creation_time as paged data sources; the other methods insert, delete, look up a single entry or
 * count the entries.
 */
package com.drametia.clgsgdr.data.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.drametia.clgsgdr.domain.ClipboardItemEntity;

@Dao
public interface ClipboardItemDao {

    /**
     * REPLACE overwrites the existing row when an item's key conflicts instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addCustomClipboardItem(ClipboardItemEntity...clipboardItems);

    @Query("SELECT * FROM clipboard_item ORDER BY creation_time DESC")
    DataSource.Factory<Integer, ClipboardItemEntity> loadAllClipboardItem();

    @Delete
    void deleteClipboardItem(ClipboardItemEntity clipboardItem);

    /**
     * The argument is used as the whole LIKE pattern, so callers add any % wildcards themselves.
     */
    @Query("SELECT * FROM clipboard_item where clipboard_msg LIKE  :clipboardMsg order by creation_time DESC")
    DataSource.Factory<Integer, ClipboardItemEntity> loadAllClipboardItemByMessage(String clipboardMsg);

    /**
     * Returns the single newest entry, or null when the table is empty.
     */
    @Query("SELECT * FROM clipboard_item ORDER BY creation_time DESC LIMIT 1")
    ClipboardItemEntity getLastMessage();

    @Query("SELECT * FROM clipboard_item WHERE id=:id")
    ClipboardItemEntity getMessageById(int id);

    @Query("DELETE FROM clipboard_item")
    void deleteAllClipboardItem();

    @Query("SELECT COUNT (*) FROM clipboard_item")
    long getCountMessage();
}
