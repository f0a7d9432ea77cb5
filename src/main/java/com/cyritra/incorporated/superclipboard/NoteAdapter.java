/*
 * Fills the shared row layout from NoteEntry rows and sends each button tap to an
 * OnNoteActionListener with the note. EntryAdapter adds selection keyed by note id.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The note list, with copy, share, delete, lock and, where editable, edit on each row.
 */
public class NoteAdapter extends EntryAdapter<NoteEntry> {

    /**
     * Handlers receive only the note, not its position in the list.
     */
    public interface OnNoteActionListener {
        void onCopyClick(NoteEntry note);
        void onShareClick(NoteEntry note);
        void onDeleteClick(NoteEntry note);
        void onLockClick(NoteEntry note);
        void onEditClick(NoteEntry note);
        void onMoveClick(NoteEntry note);
    }

    /**
     * Adds nothing to the clip adapter's interface; it gives note screens their own type that
     * EntryAdapter still accepts.
     */
    public interface OnSelectionModeChangedListener extends ClipboardItemAdapter.OnSelectionModeChangedListener {
    }

    private final OnNoteActionListener listener;
    /**
     * Set once per adapter, not per note, and decides whether the edit button shows on every row.
     */
    private final boolean editable;

    public NoteAdapter(List<NoteEntry> notes, OnNoteActionListener listener, Context context, boolean editable, OnSelectionModeChangedListener selectionListener) {
        super(notes, selectionListener, context);
        this.listener = listener;
        this.editable = editable;
    }

    @Override
    long idOf(NoteEntry note) {
        return note.getId();
    }

    @Override
    void bind(Holder holder, NoteEntry note, int position) {
        holder.title.setText(note.getTitle());
        holder.content.setText(note.getContent());
        // The label names the action a tap would take: unlock on a locked note, lock otherwise.
        holder.lock.setText(note.isLocked() ? R.string.unlock : R.string.lock);
        // Notes have no move action, so the move button is hidden on every note row.
        holder.move.setVisibility(View.GONE);
        holder.edit.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.copy.setOnClickListener(v -> listener.onCopyClick(note));
        holder.share.setOnClickListener(v -> listener.onShareClick(note));
        holder.delete.setOnClickListener(v -> listener.onDeleteClick(note));
        holder.lock.setOnClickListener(v -> listener.onLockClick(note));
        holder.edit.setOnClickListener(v -> listener.onEditClick(note));
    }
}
