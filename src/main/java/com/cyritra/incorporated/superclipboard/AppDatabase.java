/*
 * Room database over the ClipboardEntry and NoteEntry tables, created lazily as one shared
 * instance that hands out both DAOs.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's one database of clips and notes.
 */
@Database(entities = {ClipboardEntry.class, NoteEntry.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // volatile so the double-checked lock in getDatabase publishes a fully built instance to other
    // threads.
    private static volatile AppDatabase instance;

    public abstract ClipboardDao clipboardDao();

    public abstract NoteDao noteDao();

    public static AppDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Built from the application context, so the shared instance holds no
                    // activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "superclipboard_database").build();
                }
            }
        }
        return instance;
    }
}
