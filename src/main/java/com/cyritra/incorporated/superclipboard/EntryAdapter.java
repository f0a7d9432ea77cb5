/*
 * A generic RecyclerView adapter that both lists extend. It inflates the common row, paints
 * selected rows, and wires long press and tap to selection. It then hands the per-type text and
 * buttons to bind. Selection is a set of ids taken from idOf and is reported to an optional
 * listener.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows and selection shared by the clip and note lists. A long press selects a row and starts
 * selection mode; while it lasts a tap toggles a row; the mode ends when nothing is selected.
 */
abstract class EntryAdapter<T> extends RecyclerView.Adapter<EntryAdapter.Holder> {
    /**
     * A translucent ARGB colour drawn behind selected rows.
     */
    private static final int SELECTED_COLOR = 0x553F51B5;

    /**
     * Held by reference, not copied, so the owner can refill this list and notify the adapter to
     * show the change.
     */
    private final List<T> items;
    private final ClipboardItemAdapter.OnSelectionModeChangedListener selectionListener;
    private final Context context;
    // Selection is kept by id, so it survives the lists being refilled with new objects.
    private final Set<Long> selectedIds = new HashSet<>();

    EntryAdapter(List<T> items, ClipboardItemAdapter.OnSelectionModeChangedListener selectionListener, Context context) {
        this.items = items;
        this.selectionListener = selectionListener;
        this.context = context;
    }

    /**
     * Must be unique per row: two rows with the same id would select and deselect together.
     */
    abstract long idOf(T item);

    /**
     * Called last in onBindViewHolder, after the row's selection listeners are set, to fill the
     * type's text and button actions.
     */
    abstract void bind(Holder holder, T item, int position);

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;
        final Button copy;
        final Button share;
        final Button edit;
        final Button move;
        final Button lock;
        final Button delete;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.item_title);
            content = view.findViewById(R.id.item_content);
            copy = view.findViewById(R.id.item_copy);
            share = view.findViewById(R.id.item_share);
            edit = view.findViewById(R.id.item_edit);
            move = view.findViewById(R.id.item_move);
            lock = view.findViewById(R.id.item_lock);
            delete = view.findViewById(R.id.item_delete);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        // Set on every bind, because a recycled holder keeps the colour of the row it showed
        // before.
        holder.itemView.setBackgroundColor(selectedIds.contains(idOf(item)) ? SELECTED_COLOR : Color.TRANSPARENT);
        // A long press always toggles, so it starts selection mode from an empty set; it returns
        // true to consume the press.
        holder.itemView.setOnLongClickListener(v -> toggleSelection(item));
        holder.itemView.setOnClickListener(v -> {
            // Outside selection mode a tap on the row does nothing here; the buttons keep their
            // own listeners.
            if (!selectedIds.isEmpty()) toggleSelection(item);
        });
        bind(holder, item, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private boolean toggleSelection(T item) {
        boolean wasActive = !selectedIds.isEmpty();
        // Set.remove returns false when the id was absent, and the id is then added, so one call
        // toggles either way.
        if (!selectedIds.remove(idOf(item))) selectedIds.add(idOf(item));
        // Redraws every row so each background matches the new set.
        notifyDataSetChanged();
        if (selectionListener != null) {
            // The mode changes only when the set crosses empty. First pick: wasActive is false and
            // isEmpty is false, so they are equal and true is reported. Removing the last pick:
            // both are true, so false is reported. Adding a second pick: true and false differ, so
            // nothing is reported.
            if (wasActive == selectedIds.isEmpty()) selectionListener.onSelectionModeChanged(!wasActive);
            selectionListener.onSelectionChanged(selectedIds.size());
        }
        return true;
    }

    public List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        // Walks the items in display order, so the result follows the list order and skips
        // selected ids that are no longer in it.
        for (T item : items) if (selectedIds.contains(idOf(item))) selected.add(item);
        return selected;
    }

    public void clearSelections() {
        boolean wasActive = !selectedIds.isEmpty();
        selectedIds.clear();
        notifyDataSetChanged();
        // The listener hears the mode end only if something was selected; onSelectionChanged is
        // not called here.
        if (wasActive && selectionListener != null) selectionListener.onSelectionModeChanged(false);
    }
}
