/*
 * Room data access for the notes table. Writes and the export read run synchronously on the
 * calling thread, while the newest-first list comes as LiveData.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface NoteDao {
    /**
     * Returns the row id that Room generated for the new note.
     */
    @Insert
    long insert(NoteEntry note);

    @Update
    void update(NoteEntry note);

    @Delete
    void delete(NoteEntry note);

    @Query("DELETE FROM notes WHERE id IN (:ids)")
    void deleteByIds(List<Long> ids);

    @Query("SELECT * FROM notes ORDER BY timestamp DESC")
    LiveData<List<NoteEntry>> getAllNotes();

    @Query("SELECT * FROM notes")
    List<NoteEntry> getAllNotesForExport();
}
