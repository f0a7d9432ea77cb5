/*
 * Shows the notes in a RecyclerView and carries out the adapter's actions. Database work runs on
 * one background executor in submission order. Results return to the main thread through numbered
 * runnable kinds: 15 for each LiveData emission, 14 after a delete and 13 for a lock message. post
 * drops a result once the fragment has no activity.
 */
package com.cyritra.incorporated.superclipboard;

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

/**
 * The notes, newest first, with copy, share, edit, delete and lock.
 */
public class NoteFragment extends Fragment implements NoteAdapter.OnNoteActionListener {
    public final List<NoteEntry> allNotes = new ArrayList<>();
    public final List<NoteEntry> notes = new ArrayList<>();
    public NoteAdapter mAdapter;
    /**
     * One thread, so a delete and a later lock toggle reach the database in click order. No query
     * runs on the main thread, which Room rejects by default.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private AppDatabase db;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter reads the notes list, and this fragment receives its copy, share, delete,
        // lock, edit and move callbacks.
        mAdapter = new NoteAdapter(notes, this, requireContext(), true, null);
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        db = AppDatabase.getDatabase(requireContext());
        // Observation uses the view's lifecycle owner, so emissions stop with the view and a
        // recreated view registers afresh.
        FragmentHolder holder = new FragmentHolder(this);
        // Kind 15 copies the rows off the main thread, then posts kind 16.
        db.noteDao().getAllNotes().observe(getViewLifecycleOwner(),
                entries -> executor.execute(new ClipboardEntryToastRunnable(15, holder, entries)));
    }

    public static void runNoteText(NoteFragment fragment, String text) {
        Toast.makeText(fragment.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The lists themselves follow the database through the LiveData load (kinds 15 and 16).
     */
    public static void runNotesLoaded(NoteFragment fragment, List<NoteEntry> deleted) {
        runNoteText(fragment, "Note deleted");
    }

    @Override
    public void onCopyClick(NoteEntry note) {
        ClipboardFragment.copyText(requireContext(), note.getContent());
    }

    @Override
    public void onShareClick(NoteEntry note) {
        ClipboardFragment.shareText(requireContext(), note.getContent());
    }

    @Override
    public void onDeleteClick(NoteEntry note) {
        // Kind 14 is posted only after the delete returns, with a one-element list holding the
        // removed note, so the message follows the write.
        executor.execute(() -> {
            db.noteDao().delete(note);
            post(new ClipboardEntryToastRunnable(14, this, Collections.singletonList(note)));
        });
    }

    @Override
    public void onLockClick(NoteEntry note) {
        executor.execute(() -> {
            // Toggled before the write, so the message reads the new state: a note with isLocked
            // false becomes true and posts "Note locked".
            note.setLocked(!note.isLocked());
            db.noteDao().update(note);
            post(new ClipboardEntryToastRunnable(13, this, note.isLocked() ? "Note locked" : "Note unlocked"));
        });
    }

    @Override
    public void onEditClick(NoteEntry note) {
        CreateNoteDialogFragment.forNote(note).show(getParentFragmentManager(), CreateNoteDialogFragment.TAG);
    }

    @Override
    public void onMoveClick(NoteEntry note) {
    }

    /**
     * runOnUiThread needs an activity. Once the fragment is detached, getActivity is null and the
     * step, with its toast, is skipped.
     */
    private void post(Runnable step) {
        if (getActivity() != null) getActivity().runOnUiThread(step);
    }
}
