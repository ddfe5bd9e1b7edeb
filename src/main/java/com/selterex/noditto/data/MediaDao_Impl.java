/*
 * Carries out each MediaDao method against the database passed to the constructor. Writes go
 * through one insert adapter or a prepared DELETE and run read-write inside a transaction; the
 * three reads run read-only without one, step through their query and build a new MediaItemEntity
 * per row. Every method blocks the calling thread until the work finishes, and every prepared
 * statement is closed in a finally block, so an exception while binding or reading does not leave
 * it open.
 */
package com.selterex.noditto.data;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaDao_Impl implements MediaDao {
  // Database whose connections every method borrows through DBUtil.performBlocking.
  private final RoomDatabase __db;

  // Built once per DAO and reused by every upsertAll call.
  private final EntityInsertAdapter<MediaItemEntity> __insertAdapterOfMediaItemEntity;

  public MediaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMediaItemEntity = new EntityInsertAdapter<MediaItemEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE deletes a row whose uri already exists and writes the new one, so every
        // column takes the new entity's value; a null sha256 in the new entity clears a stored one
        // instead of keeping it.
        return "INSERT OR REPLACE INTO `media_items` (`uri`,`displayName`,`mimeType`,`sizeBytes`,`lastModified`,`sha256`,`dhash`,`videoSig`,`durationMs`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final MediaItemEntity entity) {
        // Placeholder positions 1 to 9 follow the column list in createQuery, so reordering either
        // side shifts values into the wrong columns. A null uri is bound as NULL, which the NOT
        // NULL primary key rejects, and the insert throws.
        if (entity.uri == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.uri);
        }
        if (entity.displayName == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.displayName);
        }
        if (entity.mimeType == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.mimeType);
        }
        statement.bindLong(4, entity.sizeBytes);
        statement.bindLong(5, entity.lastModified);
        if (entity.sha256 == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.sha256);
        }
        // The boxed Long is checked before unboxing, so an absent value is stored as NULL rather
        // than 0 and that row stays out of getAllWithDhash.
        if (entity.dhash == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.dhash);
        }
        if (entity.videoSig == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.videoSig);
        }
        statement.bindLong(9, entity.durationMs);
      }
    };
  }

  @Override
  public void upsertAll(final List<MediaItemEntity> items) {
    // false, true means a read-write connection with the whole batch in one transaction, so if one
    // item fails none are kept. Within a batch a later item with the same uri replaces an earlier
    // one; an empty list writes nothing.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfMediaItemEntity.insert(_connection, items);
      return null;
    });
  }

  @Override
  public List<MediaItemEntity> getAllWithSha() {
    final String _sql = "SELECT * FROM media_items WHERE sha256 IS NOT NULL AND sha256 != '' ORDER BY sha256, sizeBytes";
    // true, false means read-only with no transaction. Rows sharing a sha256 come out together,
    // and within a group the smallest sizeBytes comes first.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Positions are looked up by name once before the loop, so the column order of SELECT *
        // does not matter, but a renamed or dropped column makes this throw before any row is
        // read.
        final int _columnIndexOfUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uri");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mimeType");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sizeBytes");
        final int _columnIndexOfLastModified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastModified");
        final int _columnIndexOfSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sha256");
        final int _columnIndexOfDhash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dhash");
        final int _columnIndexOfVideoSig = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "videoSig");
        final int _columnIndexOfDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMs");
        final List<MediaItemEntity> _result = new ArrayList<MediaItemEntity>();
        // step returns false after the last row; an empty result gives an empty list, never null.
        while (_stmt.step()) {
          final MediaItemEntity _item;
          _item = new MediaItemEntity();
          if (_stmt.isNull(_columnIndexOfUri)) {
            _item.uri = null;
          } else {
            _item.uri = _stmt.getText(_columnIndexOfUri);
          }
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _item.displayName = null;
          } else {
            _item.displayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          if (_stmt.isNull(_columnIndexOfMimeType)) {
            _item.mimeType = null;
          } else {
            _item.mimeType = _stmt.getText(_columnIndexOfMimeType);
          }
          // Read without a null test because these columns are NOT NULL in the schema.
          _item.sizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.lastModified = _stmt.getLong(_columnIndexOfLastModified);
          if (_stmt.isNull(_columnIndexOfSha256)) {
            _item.sha256 = null;
          } else {
            _item.sha256 = _stmt.getText(_columnIndexOfSha256);
          }
          // isNull is tested first because getLong returns 0 for NULL, which would make a missing
          // value look like a stored 0.
          if (_stmt.isNull(_columnIndexOfDhash)) {
            _item.dhash = null;
          } else {
            _item.dhash = _stmt.getLong(_columnIndexOfDhash);
          }
          if (_stmt.isNull(_columnIndexOfVideoSig)) {
            _item.videoSig = null;
          } else {
            _item.videoSig = _stmt.getLong(_columnIndexOfVideoSig);
          }
          _item.durationMs = _stmt.getLong(_columnIndexOfDurationMs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<MediaItemEntity> getAllWithDhash() {
    final String _sql = "SELECT * FROM media_items WHERE dhash IS NOT NULL ORDER BY dhash";
    // Same read-only pattern and row mapping as getAllWithSha; ordering by dhash puts equal values
    // next to each other, and every returned item has a non-null dhash.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uri");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mimeType");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sizeBytes");
        final int _columnIndexOfLastModified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastModified");
        final int _columnIndexOfSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sha256");
        final int _columnIndexOfDhash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dhash");
        final int _columnIndexOfVideoSig = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "videoSig");
        final int _columnIndexOfDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMs");
        final List<MediaItemEntity> _result = new ArrayList<MediaItemEntity>();
        while (_stmt.step()) {
          final MediaItemEntity _item;
          _item = new MediaItemEntity();
          if (_stmt.isNull(_columnIndexOfUri)) {
            _item.uri = null;
          } else {
            _item.uri = _stmt.getText(_columnIndexOfUri);
          }
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _item.displayName = null;
          } else {
            _item.displayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          if (_stmt.isNull(_columnIndexOfMimeType)) {
            _item.mimeType = null;
          } else {
            _item.mimeType = _stmt.getText(_columnIndexOfMimeType);
          }
          _item.sizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.lastModified = _stmt.getLong(_columnIndexOfLastModified);
          if (_stmt.isNull(_columnIndexOfSha256)) {
            _item.sha256 = null;
          } else {
            _item.sha256 = _stmt.getText(_columnIndexOfSha256);
          }
          if (_stmt.isNull(_columnIndexOfDhash)) {
            _item.dhash = null;
          } else {
            _item.dhash = _stmt.getLong(_columnIndexOfDhash);
          }
          if (_stmt.isNull(_columnIndexOfVideoSig)) {
            _item.videoSig = null;
          } else {
            _item.videoSig = _stmt.getLong(_columnIndexOfVideoSig);
          }
          _item.durationMs = _stmt.getLong(_columnIndexOfDurationMs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<MediaItemEntity> getAllWithVideoSig() {
    final String _sql = "SELECT * FROM media_items WHERE videoSig IS NOT NULL ORDER BY videoSig";
    // Same pattern again, filtered and ordered on videoSig, so every returned item has a non-null
    // videoSig and equal values are adjacent.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uri");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mimeType");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sizeBytes");
        final int _columnIndexOfLastModified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastModified");
        final int _columnIndexOfSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sha256");
        final int _columnIndexOfDhash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dhash");
        final int _columnIndexOfVideoSig = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "videoSig");
        final int _columnIndexOfDurationMs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMs");
        final List<MediaItemEntity> _result = new ArrayList<MediaItemEntity>();
        while (_stmt.step()) {
          final MediaItemEntity _item;
          _item = new MediaItemEntity();
          if (_stmt.isNull(_columnIndexOfUri)) {
            _item.uri = null;
          } else {
            _item.uri = _stmt.getText(_columnIndexOfUri);
          }
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _item.displayName = null;
          } else {
            _item.displayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          if (_stmt.isNull(_columnIndexOfMimeType)) {
            _item.mimeType = null;
          } else {
            _item.mimeType = _stmt.getText(_columnIndexOfMimeType);
          }
          _item.sizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.lastModified = _stmt.getLong(_columnIndexOfLastModified);
          if (_stmt.isNull(_columnIndexOfSha256)) {
            _item.sha256 = null;
          } else {
            _item.sha256 = _stmt.getText(_columnIndexOfSha256);
          }
          if (_stmt.isNull(_columnIndexOfDhash)) {
            _item.dhash = null;
          } else {
            _item.dhash = _stmt.getLong(_columnIndexOfDhash);
          }
          if (_stmt.isNull(_columnIndexOfVideoSig)) {
            _item.videoSig = null;
          } else {
            _item.videoSig = _stmt.getLong(_columnIndexOfVideoSig);
          }
          _item.durationMs = _stmt.getLong(_columnIndexOfDurationMs);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearAll() {
    final String _sql = "DELETE FROM media_items";
    // Runs read-write in a transaction like upsertAll; the single step removes every row but
    // leaves the table and its indices in place.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void deleteByUri(final String uri) {
    final String _sql = "DELETE FROM media_items WHERE uri = ?";
    // A null uri is bound as NULL, and since uri = NULL is never true in SQL that call deletes
    // nothing; an unknown uri is likewise a no-op.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (uri == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uri);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because no column needs a type converter; AppDb_Impl.getRequiredTypeConverters
    // registers this list for MediaDao.
    return Collections.emptyList();
  }
}
