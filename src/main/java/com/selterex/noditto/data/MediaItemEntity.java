/*
 * Describes one row of media_items: uri is the primary key, and sizeBytes, sha256, dhash and
 * videoSig each get an index. Reference-typed fields may be null; the primitive long fields map to
 * NOT NULL columns.
 */
package com.selterex.noditto.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(
    tableName = "media_items",
    indices = {
        @Index("sizeBytes"),
        @Index("sha256"),
        @Index("dhash"),
        @Index("videoSig")
    }
)
public class MediaItemEntity {
    @PrimaryKey @NonNull public String uri;
    @Nullable   public String displayName;
    @Nullable   public String mimeType;
    public long sizeBytes;
    public long lastModified;
    @Nullable   public String sha256;
    @Nullable   public Long   dhash;
    @Nullable   public Long   videoSig;
    public long durationMs;
}
