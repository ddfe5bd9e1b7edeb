/*
 * Backs AppDb with the single media_items table and one shared MediaDao. The open delegate creates
 * the table when the file is new, checks the stored schema against the expected description in
 * onValidateSchema, then starts the invalidation tracker in onOpen. The table name, columns and
 * four index names appear in createAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, so any change to the table has to be made in all of them and in MediaItemEntity
 * together.
 */
package com.selterex.noditto.data;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDb_Impl extends AppDb {
  // Built lazily by mediaDao; volatile so a thread that sees a non-null reference also sees a
  // fully constructed MediaDao_Impl.
  private volatile MediaDao _mediaDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The first argument, 2, is the schema version; the second string is the identity hash that
    // createAllTables also writes into room_master_table, so the two must stay identical.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(2, "b94a733fce07156b3eb5a7efb00593fd", "13dbaaa7a926b0e7ee2d85526dc4c657") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // IF NOT EXISTS lets this run against a file that already has the table without failing.
        // NOT NULL here must match the notNull flags in onValidateSchema: uri, sizeBytes,
        // lastModified and durationMs reject NULL, the rest accept it.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `media_items` (`uri` TEXT NOT NULL, `displayName` TEXT, `mimeType` TEXT, `sizeBytes` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, `sha256` TEXT, `dhash` INTEGER, `videoSig` INTEGER, `durationMs` INTEGER NOT NULL, PRIMARY KEY(`uri`))");
        // Index names must equal those listed in onValidateSchema, because the check compares
        // indices by name.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_media_items_sizeBytes` ON `media_items` (`sizeBytes`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_media_items_sha256` ON `media_items` (`sha256`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_media_items_dhash` ON `media_items` (`dhash`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_media_items_videoSig` ON `media_items` (`videoSig`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b94a733fce07156b3eb5a7efb00593fd')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only media_items is dropped; SQLite removes a table's indices along with it, so the four
        // indices need no DROP of their own.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `media_items`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Starts change tracking on this connection so observers of media_items are told about
        // writes.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Builds the expected shape of media_items; the arguments are name, declared type, NOT
        // NULL flag, primary-key position and default, so uri is the only column at position 1 and
        // every other column has 0.
        final Map<String, TableInfo.Column> _columnsMediaItems = new HashMap<String, TableInfo.Column>(9);
        _columnsMediaItems.put("uri", new TableInfo.Column("uri", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItems.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItems.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItems.put("sizeBytes", new TableInfo.Column("sizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItems.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItems.put("sha256", new TableInfo.Column("sha256", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItems.put("dhash", new TableInfo.Column("dhash", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItems.put("videoSig", new TableInfo.Column("videoSig", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaItems.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysMediaItems = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMediaItems = new HashSet<TableInfo.Index>(4);
        _indicesMediaItems.add(new TableInfo.Index("index_media_items_sizeBytes", false, Arrays.asList("sizeBytes"), Arrays.asList("ASC")));
        _indicesMediaItems.add(new TableInfo.Index("index_media_items_sha256", false, Arrays.asList("sha256"), Arrays.asList("ASC")));
        _indicesMediaItems.add(new TableInfo.Index("index_media_items_dhash", false, Arrays.asList("dhash"), Arrays.asList("ASC")));
        _indicesMediaItems.add(new TableInfo.Index("index_media_items_videoSig", false, Arrays.asList("videoSig"), Arrays.asList("ASC")));
        final TableInfo _infoMediaItems = new TableInfo("media_items", _columnsMediaItems, _foreignKeysMediaItems, _indicesMediaItems);
        // Reads the table as it exists in the file; columns sit in a map and indices in a set, so
        // declaration order does not affect the comparison.
        final TableInfo _existingMediaItems = TableInfo.read(connection, "media_items");
        if (!_infoMediaItems.equals(_existingMediaItems)) {
          // The failure message carries both descriptions, so a missing index or a changed NOT
          // NULL flag shows up as a difference between Expected and Found.
          return new RoomOpenDelegate.ValidationResult(false, "media_items(com.selterex.noditto.data.MediaItemEntity).\n"
                  + " Expected:\n" + _infoMediaItems + "\n"
                  + " Found:\n" + _existingMediaItems);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so media_items is the only table whose writes the tracker
    // reports.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "media_items");
  }

  @Override
  public void clearAllTables() {
    // false signals that the table has no foreign keys to handle while its rows are deleted.
    super.performClear(false, "media_items");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // MediaDao needs no type converters, so it maps to the empty list from
    // MediaDao_Impl.getRequiredConverters.
    _typeConvertersMap.put(MediaDao.class, MediaDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Both this set and the list below are empty: the database declares no auto-migrations.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public MediaDao mediaDao() {
    // Double-checked locking: once the DAO exists the fast path skips the lock, and the second
    // null test inside it stops two threads that both saw null from building two instances, so
    // every caller gets the same MediaDao_Impl.
    if (_mediaDao != null) {
      return _mediaDao;
    } else {
      synchronized(this) {
        if(_mediaDao == null) {
          _mediaDao = new MediaDao_Impl(this);
        }
        return _mediaDao;
      }
    }
  }
}
