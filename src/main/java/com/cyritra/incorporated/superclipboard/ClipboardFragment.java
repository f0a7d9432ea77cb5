/*
 * Shows the stored clips and runs every row action against the database on one background thread,
 * returning to the UI thread through the activity for toasts. When the view is created it purges
 * expired unlocked clips and observes the live clip table. Each emission goes to the same executor
 * as kind 9 of ClipboardEntryToastRunnable. Row actions only write to the database, and the
 * observed query emits again when the table changes.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.tasks.ClipboardEntryToastRunnable;
import app.tasks.MultiTaskRunnable;

/**
 * The stored clips, newest first, with copy, share, delete, lock and "make a note of this item".
 */
public class ClipboardFragment extends Fragment implements ClipboardItemAdapter.OnItemActionListener {
    /**
     * Both lists are public for the load steps; the adapter is bound to clipboardItems, so that is
     * the list the rows show.
     */
    public final List<FloatingClipboardItem> allClipboardItems = new ArrayList<>();
    public final List<FloatingClipboardItem> clipboardItems = new ArrayList<>();
    public ClipboardItemAdapter mAdapter;
    /**
     * Database work submitted here runs one task at a time, in the order it was submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private AppDatabase db;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // No selection listener is passed, so the adapter skips its selection callbacks for this
        // list.
        mAdapter = new ClipboardItemAdapter(clipboardItems, this, null, requireContext());
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        db = AppDatabase.getDatabase(requireContext());
        FragmentHolder holder = new FragmentHolder(this);
        // The purge runs off the main thread, because Room rejects queries made on it.
        executor.execute(() -> db.clipboardDao().deleteExpiredEntries(System.currentTimeMillis()));
        // Kind 9 turns the rows into list items off the main thread, then posts kind 10.
        db.clipboardDao().getAllClipboardEntries().observe(getViewLifecycleOwner(),
                entries -> executor.execute(new ClipboardEntryToastRunnable(9, holder, entries)));
    }

    /**
     * The lists themselves follow the database through the LiveData load (kinds 9 and 10).
     */
    public static void runItemUpdate(ClipboardFragment fragment, FloatingClipboardItem item) {
        // Reads the lock state from the item that was rebuilt after the update, so the toast
        // matches what was stored.
        Toast.makeText(fragment.getContext(), item.isLocked() ? "Item locked" : "Item unlocked", Toast.LENGTH_SHORT).show();
    }

    public static void runItemsLoaded(ClipboardFragment fragment, List<FloatingClipboardItem> deleted) {
        Toast.makeText(fragment.getContext(), "Item deleted", Toast.LENGTH_SHORT).show();
    }

    public static void runNoteFromItem(ClipboardFragment fragment, NoteEntry note, FloatingClipboardItem item, String message) {
        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the system clipboard's primary clip with plain text labelled "Copied Text" and
     * confirms with a toast.
     */
    static void copyText(Context context, String text) {
        context.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("Copied Text", text));
        Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps an ACTION_SEND text intent in the system chooser, so the user picks the target app
     * each time.
     */
    static void shareText(Context context, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    @Override
    public void onCopyClick(FloatingClipboardItem item, int position) {
        copyText(requireContext(), item.getContent());
    }

    @Override
    public void onShareClick(FloatingClipboardItem item, int position) {
        shareText(requireContext(), item.getContent());
    }

    @Override
    public void onDeleteClick(FloatingClipboardItem item, int position) {
        // Deletes by id, then posts kind 8 with the one removed item; the row leaves the list when
        // the LiveData emits the smaller table.
        executor.execute(() -> {
            db.clipboardDao().deleteByIds(Collections.singletonList(item.getId()));
            post(new ClipboardEntryToastRunnable(8, this, Collections.singletonList(item)));
        });
    }

    @Override
    public void onLockClick(FloatingClipboardItem item, int position) {
        executor.execute(() -> {
            // Reads the row again instead of trusting the item, so the toggle flips the stored
            // lock state; if the row was deleted meanwhile, null comes back and the click does
            // nothing.
            ClipboardEntry entry = db.clipboardDao().getClipboardEntryById(item.getId());
            if (entry == null) return;
            entry.setLocked(!entry.isLocked());
            db.clipboardDao().update(entry);
            // A new FloatingClipboardItem carries the new state, since its fields are final.
            post(new ClipboardEntryToastRunnable(7, this, new FloatingClipboardItem(entry.getTitle(), entry.getContent(), entry.getTimestamp(), entry.getType(), entry.getId(), entry.isLocked())));
        });
    }

    /**
     * "Make a note of this item": the clip stays, and a note with its title and text is added.
     */
    @Override
    public void onMoveClick(FloatingClipboardItem item, int position) {
        executor.execute(() -> {
            // The note is unlocked and stamped with the current time rather than the clip's own
            // timestamp.
            NoteEntry note = new NoteEntry(item.getTitle(), item.getContent(), System.currentTimeMillis(), false);
            db.noteDao().insert(note);
            post(new MultiTaskRunnable(this, note, item, "Note created", 2));
        });
    }

    private void post(Runnable step) {
        // getActivity() returns null once the fragment is detached, so a step that finishes after
        // that is dropped.
        if (getActivity() != null) getActivity().runOnUiThread(step);
    }
}
