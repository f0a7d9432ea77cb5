/*
 * Fills the shared row layout from clip items and sends each button tap to an OnItemActionListener
 * with the item and its bound position. Selection and highlighting come from EntryAdapter, which
 * keys them by the id from idOf.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The clip list, with copy, share, delete, lock and move to notes on each row.
 */
public class ClipboardItemAdapter extends EntryAdapter<FloatingClipboardItem> {

    /**
     * position is captured in the click lambda at bind time, so it can be stale after the list
     * changes; ClipboardFragment's handlers work from the item's id instead.
     */
    public interface OnItemActionListener {
        void onCopyClick(FloatingClipboardItem item, int position);
        void onShareClick(FloatingClipboardItem item, int position);
        void onDeleteClick(FloatingClipboardItem item, int position);
        void onLockClick(FloatingClipboardItem item, int position);
        void onMoveClick(FloatingClipboardItem item, int position);
    }

    /**
     * Shared by both adapters, since NoteAdapter extends it. onSelectionModeChanged fires when
     * selection mode starts or ends, and onSelectionChanged fires after every toggle with the new
     * count.
     */
    public interface OnSelectionModeChangedListener {
        void onSelectionModeChanged(boolean active);
        void onSelectionChanged(int count);
    }

    private final OnItemActionListener listener;

    public ClipboardItemAdapter(List<FloatingClipboardItem> items, OnItemActionListener listener, OnSelectionModeChangedListener selectionListener, Context context) {
        super(items, selectionListener, context);
        this.listener = listener;
    }

    @Override
    long idOf(FloatingClipboardItem item) {
        return item.getId();
    }

    @Override
    void bind(Holder holder, FloatingClipboardItem item, int position) {
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        // The label names the action a tap would take: unlock on a locked clip, lock otherwise.
        holder.lock.setText(item.isLocked() ? R.string.unlock : R.string.lock);
        // Clips have no edit action, so the edit button is hidden on every clip row.
        holder.edit.setVisibility(View.GONE);
        holder.copy.setOnClickListener(v -> listener.onCopyClick(item, position));
        holder.share.setOnClickListener(v -> listener.onShareClick(item, position));
        holder.delete.setOnClickListener(v -> listener.onDeleteClick(item, position));
        holder.lock.setOnClickListener(v -> listener.onLockClick(item, position));
        holder.move.setOnClickListener(v -> listener.onMoveClick(item, position));
    }
}
