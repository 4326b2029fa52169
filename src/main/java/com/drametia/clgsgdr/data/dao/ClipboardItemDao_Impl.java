/*
 * Implements ClipboardItemDao on a RoomDatabase with fixed SQL against the clipboard_item table.
 * Inserts and deletes run through reusable statement adapters inside an explicit transaction.
 * Single-row reads and the count run a pooled query, map the cursor by column name, then close the
 * cursor and release the query. The two listing methods return factories of LimitOffsetDataSource,
 * which page the ordered query and map each page the same way; creation_time is stored as a Long
 * and converted to and from Date through DateConverter.
 */
package com.drametia.clgsgdr.data.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drametia.clgsgdr.domain.ClipboardItemEntity;
import com.drametia.clgsgdr.domain.converter.DateConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ClipboardItemDao_Impl implements ClipboardItemDao {
  /**
   * Database that all statements run against; its transaction methods wrap every write.
   */
  private final RoomDatabase __db;

  /**
   * Binds id, message and creation time into an INSERT OR REPLACE, the SQL form of the interface's
   * REPLACE strategy.
   */
  private final EntityInsertionAdapter<ClipboardItemEntity> __insertionAdapterOfClipboardItemEntity;

  /**
   * Deletes by id alone; the other fields of the passed entity are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<ClipboardItemEntity> __deletionAdapterOfClipboardItemEntity;

  /**
   * One compiled DELETE-all statement, borrowed with acquire() and returned with release().
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllClipboardItem;

  public ClipboardItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClipboardItemEntity = new EntityInsertionAdapter<ClipboardItemEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `clipboard_item` (`id`,`clipboard_msg`,`creation_time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClipboardItemEntity value) {
        // Positions 1 to 3 match the column list in createQuery, and any null field is bound as
        // SQL NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getClipboardMessage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClipboardMessage());
        }
        final Long _tmp;
        // The Date is converted to a Long before binding, and a null result is stored as NULL.
        _tmp = DateConverter.fromDate(value.getCreationTime());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfClipboardItemEntity = new EntityDeletionOrUpdateAdapter<ClipboardItemEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `clipboard_item` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClipboardItemEntity value) {
        // A null id binds NULL, and because `id` = NULL is never true in SQL, no row is deleted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllClipboardItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM clipboard_item";
        return _query;
      }
    };
  }

  @Override
  public void addCustomClipboardItem(ClipboardItemEntity... clipboardItems) {
    // Every item is inserted in one transaction, so an exception on any item skips
    // setTransactionSuccessful and endTransaction rolls all of them back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfClipboardItemEntity.insert(clipboardItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteClipboardItem(ClipboardItemEntity clipboardItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() binds the entity's id and runs the delete for that one entity.
      __deletionAdapterOfClipboardItemEntity.handle(clipboardItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllClipboardItem() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally block after it ends, so the
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllClipboardItem.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllClipboardItem.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, ClipboardItemEntity> loadAllClipboardItem() {
    final String _sql = "SELECT * FROM clipboard_item ORDER BY creation_time DESC";
    // Acquired once here and shared by every data source this factory creates, which works because
    // the query has no arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, ClipboardItemEntity>() {
      @Override
      public LimitOffsetDataSource<ClipboardItemEntity> create() {
        // The table name lets the source be invalidated when clipboard_item changes, so paged
        // lists reload after inserts and deletes; false means pages are not read inside a
        // transaction.
        return new LimitOffsetDataSource<ClipboardItemEntity>(__db, _statement, false, "clipboard_item") {
          @Override
          protected List<ClipboardItemEntity> convertRows(Cursor cursor) {
            // Column indexes are looked up by name once per page and throw if a column is missing,
            // so the mapping does not depend on column order.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfClipboardMessage = CursorUtil.getColumnIndexOrThrow(cursor, "clipboard_msg");
            final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(cursor, "creation_time");
            final List<ClipboardItemEntity> _result = new ArrayList<ClipboardItemEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final ClipboardItemEntity _item;
              _item = new ClipboardItemEntity();
              final Integer _tmpId;
              // id is read as a nullable Integer, so a NULL column stays null instead of becoming
              // 0.
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = cursor.getInt(_cursorIndexOfId);
              }
              _item.setId(_tmpId);
              final String _tmpClipboardMessage;
              _tmpClipboardMessage = cursor.getString(_cursorIndexOfClipboardMessage);
              _item.setClipboardMessage(_tmpClipboardMessage);
              final Long _tmp;
              // A NULL creation_time passes null to DateConverter.toDate.
              if (cursor.isNull(_cursorIndexOfCreationTime)) {
                _tmp = null;
              } else {
                _tmp = cursor.getLong(_cursorIndexOfCreationTime);
              }
              final Date _tmpCreationTime;
              _tmpCreationTime = DateConverter.toDate(_tmp);
              _item.setCreationTime(_tmpCreationTime);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, ClipboardItemEntity> loadAllClipboardItemByMessage(String clipboardMsg) {
    final String _sql = "SELECT * FROM clipboard_item where clipboard_msg LIKE  ? order by creation_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The pattern is bound once when the factory is made, so every data source from it uses the
    // same argument. A null pattern binds NULL, and LIKE NULL matches no rows.
    if (clipboardMsg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clipboardMsg);
    }
    return new DataSource.Factory<Integer, ClipboardItemEntity>() {
      @Override
      public LimitOffsetDataSource<ClipboardItemEntity> create() {
        return new LimitOffsetDataSource<ClipboardItemEntity>(__db, _statement, false, "clipboard_item") {
          @Override
          protected List<ClipboardItemEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfClipboardMessage = CursorUtil.getColumnIndexOrThrow(cursor, "clipboard_msg");
            final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(cursor, "creation_time");
            final List<ClipboardItemEntity> _result = new ArrayList<ClipboardItemEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final ClipboardItemEntity _item;
              _item = new ClipboardItemEntity();
              final Integer _tmpId;
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = cursor.getInt(_cursorIndexOfId);
              }
              _item.setId(_tmpId);
              final String _tmpClipboardMessage;
              _tmpClipboardMessage = cursor.getString(_cursorIndexOfClipboardMessage);
              _item.setClipboardMessage(_tmpClipboardMessage);
              final Long _tmp;
              if (cursor.isNull(_cursorIndexOfCreationTime)) {
                _tmp = null;
              } else {
                _tmp = cursor.getLong(_cursorIndexOfCreationTime);
              }
              final Date _tmpCreationTime;
              _tmpCreationTime = DateConverter.toDate(_tmp);
              _item.setCreationTime(_tmpCreationTime);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public ClipboardItemEntity getLastMessage() {
    final String _sql = "SELECT * FROM clipboard_item ORDER BY creation_time DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClipboardMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "clipboard_msg");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
      final ClipboardItemEntity _result;
      // With LIMIT 1 only the first row is read; an empty table leaves moveToFirst false and the
      // result null.
      if(_cursor.moveToFirst()) {
        _result = new ClipboardItemEntity();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpClipboardMessage;
        _tmpClipboardMessage = _cursor.getString(_cursorIndexOfClipboardMessage);
        _result.setClipboardMessage(_tmpClipboardMessage);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreationTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreationTime);
        }
        final Date _tmpCreationTime;
        _tmpCreationTime = DateConverter.toDate(_tmp);
        _result.setCreationTime(_tmpCreationTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query sit in finally, so both happen even if mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ClipboardItemEntity getMessageById(int id) {
    final String _sql = "SELECT * FROM clipboard_item WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id binds as a long at position 1, and no matching row gives null below.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClipboardMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "clipboard_msg");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
      final ClipboardItemEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new ClipboardItemEntity();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpClipboardMessage;
        _tmpClipboardMessage = _cursor.getString(_cursorIndexOfClipboardMessage);
        _result.setClipboardMessage(_tmpClipboardMessage);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreationTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreationTime);
        }
        final Date _tmpCreationTime;
        _tmpCreationTime = DateConverter.toDate(_tmp);
        _result.setCreationTime(_tmpCreationTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getCountMessage() {
    final String _sql = "SELECT COUNT (*) FROM clipboard_item";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) returns one row even for an empty table, so the 0 branch is only a default.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
