/*
 * Concrete database behind ClipboardMessageDatabase. It provides the open helper that creates,
 * validates and drops the clipboard_item table, an invalidation tracker watching that table, a
 * full-table clear, and a lazily created DAO. createOpenHelper wraps a RoomOpenHelper delegate for
 * schema version 1 together with an identity hash. On later opens, the hash stored in
 * room_master_table is compared against that identity hash, and onValidateSchema compares the live
 * table's shape with the expected columns and index. On open, the callback stores the database
 * handle and starts invalidation tracking before notifying any registered callbacks.
 */
package com.drametia.clgsgdr.data.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClipboardMessageDatabase_Impl extends ClipboardMessageDatabase {
  // volatile backs the double-checked creation in clipboardItemDao, so a thread taking the
  // unlocked fast path never sees a half-built DAO.
  private volatile ClipboardItemDao _clipboardItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 here must equal the version in the @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows. All columns are nullable.
        // creation_time holds the Date as converted by DateConverter.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `clipboard_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `clipboard_msg` TEXT, `creation_time` INTEGER)");
        // This index name must match the one expected in onValidateSchema, or validation fails.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_clipboard_item_clipboard_msg` ON `clipboard_item` (`clipboard_msg`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must stay identical to the first hash passed to RoomOpenHelper
        // below, because later opens compare the two.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '55c0e981de01386b2bf600c884275d0d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; room_master_table stays. Registered callbacks are then
        // told that a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `clipboard_item`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Storing the handle and starting the tracker come before the callbacks, so callbacks see
        // a database that is ready to query.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsClipboardItem = new HashMap<String, TableInfo.Column>(3);
        // The arguments are the column name, the type, notNull, and the primary-key position. id
        // is the only key column, at position 1, and 0 marks a column outside the key.
        _columnsClipboardItem.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboardItem.put("clipboard_msg", new TableInfo.Column("clipboard_msg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboardItem.put("creation_time", new TableInfo.Column("creation_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClipboardItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClipboardItem = new HashSet<TableInfo.Index>(1);
        _indicesClipboardItem.add(new TableInfo.Index("index_clipboard_item_clipboard_msg", false, Arrays.asList("clipboard_msg")));
        final TableInfo _infoClipboardItem = new TableInfo("clipboard_item", _columnsClipboardItem, _foreignKeysClipboardItem, _indicesClipboardItem);
        // Reads the table's real columns, keys and indexes. Any difference in type, nullability,
        // key or index makes the result invalid, and the message shows the expected and found
        // shapes.
        final TableInfo _existingClipboardItem = TableInfo.read(_db, "clipboard_item");
        if (! _infoClipboardItem.equals(_existingClipboardItem)) {
          return new RoomOpenHelper.ValidationResult(false, "clipboard_item(com.drametia.clgsgdr.domain.ClipboardItemEntity).\n"
                  + " Expected:\n" + _infoClipboardItem + "\n"
                  + " Found:\n" + _existingClipboardItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "55c0e981de01386b2bf600c884275d0d", "bb0d6b0b9d0b0c12856424ac9fc748af");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so the default framework helper is used
    // unless a different one was set there.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables and no views, so clipboard_item is the only table
    // observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "clipboard_item");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deletion runs in a transaction, and endTransaction in finally runs even if the delete
      // throws. Because ids use AUTOINCREMENT, new rows keep numbering after the old maximum.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `clipboard_item`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint flushes the log; the cursor is closed right away because only its
      // side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ClipboardItemDao clipboardItemDao() {
    if (_clipboardItemDao != null) {
      return _clipboardItemDao;
    } else {
      // Locks on this database object, so two threads calling at once still share one DAO.
      synchronized(this) {
        if(_clipboardItemDao == null) {
          _clipboardItemDao = new ClipboardItemDao_Impl(this);
        }
        return _clipboardItemDao;
      }
    }
  }
}
