/*
 * Room database of media items, built once per process by get behind a double-checked lock.
 */
package com.selterex.noditto.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database. One instance per process, built on first use.
 */
@Database(entities = {MediaItemEntity.class}, version = 2, exportSchema = false)
public abstract class AppDb extends RoomDatabase {

    private static volatile AppDb instance;

    public abstract MediaDao mediaDao();

    public static AppDb get(Context ctx) {
        if (instance == null) {
            synchronized (AppDb.class) {
                if (instance == null) {
                    // Uses the application context so the singleton holds no activity; the
                    // volatile field lets the unlocked first check see only a fully built
                    // instance.
                    instance = Room.databaseBuilder(ctx.getApplicationContext(), AppDb.class, "noditto.db").build();
                }
            }
        }
        return instance;
    }
}
