/*
 * Declares the queries the app runs on media_items: a batch upsert, three reads that each return
 * only rows where one matching column is set, sorted by that column, and two deletes, all carried
 * out by MediaDao_Impl.
 */
package com.selterex.noditto.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MediaDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void upsertAll(List<MediaItemEntity> items);

    // Results are ordered by hash so items with equal hashes come out adjacent.
    @Query("SELECT * FROM media_items WHERE sha256 IS NOT NULL AND sha256 != '' ORDER BY sha256, sizeBytes")
    List<MediaItemEntity> getAllWithSha();

    /**
     * Only NULL is excluded here, unlike the sha256 query, which also drops empty strings.
     */
    @Query("SELECT * FROM media_items WHERE dhash IS NOT NULL ORDER BY dhash")
    List<MediaItemEntity> getAllWithDhash();

    @Query("SELECT * FROM media_items WHERE videoSig IS NOT NULL ORDER BY videoSig")
    List<MediaItemEntity> getAllWithVideoSig();

    @Query("DELETE FROM media_items")
    void clearAll();

    @Query("DELETE FROM media_items WHERE uri = :uri")
    void deleteByUri(String uri);
}
