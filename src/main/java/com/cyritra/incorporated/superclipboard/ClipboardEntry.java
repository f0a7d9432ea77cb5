/*
 * Room row for one captured clip, keyed by an id that Room generates on insert and that insert
 * returns.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A captured clip. Type 1 is a text that is a URL alone, type 0 any other text.
 */
@Entity(tableName = "clipboard_entries")
public class ClipboardEntry {
    /**
     * autoGenerate treats an id of 0 as unset, so a new entry must keep id 0 to get a fresh key.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String title;
    private String content;
    private long timestamp;
    private int type;
    /**
     * deleteExpiredEntries skips any row with this set.
     */
    private boolean isLocked;
    /**
     * A boxed Long so it can be null, which keeps the row out of the expiry purge. Otherwise it is
     * compared in epoch milliseconds with the now passed to deleteExpiredEntries, and
     * ClipboardFragment passes System.currentTimeMillis().
     */
    private Long deletionTimestamp;

    /**
     * Room builds rows it reads back through this constructor, matching parameters to columns by
     * name, and then fills id through setId.
     */
    public ClipboardEntry(String title, String content, long timestamp, int type, boolean isLocked, Long deletionTimestamp) {
        this.title = title;
        this.content = content;
        this.timestamp = timestamp;
        this.type = type;
        this.isLocked = isLocked;
        this.deletionTimestamp = deletionTimestamp;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isLocked() { return isLocked; }
    public void setLocked(boolean locked) { isLocked = locked; }
    public Long getDeletionTimestamp() { return deletionTimestamp; }
    public void setDeletionTimestamp(Long deletionTimestamp) { this.deletionTimestamp = deletionTimestamp; }
}
