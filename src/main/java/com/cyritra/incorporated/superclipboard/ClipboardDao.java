/*
 * Room queries that the clip screens run for inserts, edits, bulk deletes and expiry, plus lookups
 * and reads. Reads come either as a live list sorted newest first or as a plain full list for
 * export.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ClipboardDao {
    @Insert
    long insert(ClipboardEntry entry);

    @Update
    void update(ClipboardEntry entry);

    @Query("DELETE FROM clipboard_entries WHERE id IN (:ids)")
    void deleteByIds(List<Long> ids);

    /**
     * Locked rows are never purged, and a row whose deletionTimestamp is null also stays, because
     * a comparison with NULL is not true in SQL.
     */
    @Query("DELETE FROM clipboard_entries WHERE isLocked = 0 AND deletionTimestamp <= :now")
    void deleteExpiredEntries(long now);

    @Query("SELECT * FROM clipboard_entries WHERE id = :id")
    ClipboardEntry getClipboardEntryById(long id);

    /**
     * An exact text match; if several rows hold the same text, LIMIT 1 returns one of them in no
     * set order.
     */
    @Query("SELECT * FROM clipboard_entries WHERE content = :content LIMIT 1")
    ClipboardEntry getClipboardEntryByContent(String content);

    @Query("SELECT * FROM clipboard_entries ORDER BY timestamp DESC")
    LiveData<List<ClipboardEntry>> getAllClipboardEntries();

    @Query("SELECT * FROM clipboard_entries")
    List<ClipboardEntry> getAllEntriesForExport();
}
