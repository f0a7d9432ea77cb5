/*
 * Room row of the notes table. The id is 0 until the database fills it on insert, and timestamp
 * sets the newest-first order of the note list.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A note, written by the user or made from a clip.
 */
@Entity(tableName = "notes")
public class NoteEntry {
    /**
     * The constructor leaves this at 0 so that insert generates a fresh id. Update and delete find
     * the row by this value.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String title;
    private String content;
    private long timestamp;
    private boolean isLocked;

    public NoteEntry(String title, String content, long timestamp, boolean isLocked) {
        this.title = title;
        this.content = content;
        this.timestamp = timestamp;
        this.isLocked = isLocked;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public boolean isLocked() { return isLocked; }
    public void setLocked(boolean locked) { isLocked = locked; }
}
