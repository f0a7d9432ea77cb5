/*
 * Wraps one floating-window action on a single item as a Runnable, so it can be queued and later
 * run against the given service.
 */
package com.cyritra.incorporated.superclipboard;

public final class FloatingWindowTask implements Runnable {
    public final int taskType; // 0 = toggleLock, 1 = deleteItem, 2 = moveNote
    public final FloatingWindowService service;
    public final FloatingClipboardItem item;

    public FloatingWindowTask(FloatingWindowService service, FloatingClipboardItem item, int taskType) {
        this.taskType = taskType;
        this.service = service;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                FloatingWindowService.runToggleClipboardLock(service, item);
                break;
            case 1:
                FloatingWindowService.runDeleteClipboardItem(service, item);
                break;
            // Every task type other than 0 and 1, not only 2, moves the item to notes.
            default:
                FloatingWindowService.runMoveClipboardItemToNotes(service, item);
                break;
        }
    }
}
