/*
 * An immutable view copy of a clip row. A changed lock state is shown by building a new one, and
 * its id links back to the stored ClipboardEntry.
 */
package com.cyritra.incorporated.superclipboard;

/**
 * A clip as the lists show it.
 */
public class FloatingClipboardItem {
    private final String title;
    private final String content;
    private final long timestamp;
    private final int type;
    /**
     * The database id; deletes, lock toggles and row selection all go by it.
     */
    private final long id;
    private final boolean isLocked;

    public FloatingClipboardItem(String title, String content, long timestamp, int type, long id, boolean isLocked) {
        this.title = title;
        this.content = content;
        this.timestamp = timestamp;
        this.type = type;
        this.id = id;
        this.isLocked = isLocked;
    }

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public long getTimestamp() { return timestamp; }
    public int getType() { return type; }
    public long getId() { return id; }
    public boolean isLocked() { return isLocked; }
}
