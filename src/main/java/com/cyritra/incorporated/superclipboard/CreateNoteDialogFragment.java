/*
 * A dialog that fills its inputs from the note given to forNote, or leaves them blank. On save it
 * works on a new background thread: it inserts a new note when none was given, or updates the
 * given one with the new text and time. It then runs kind 11 of ClipboardEntryToastRunnable on the
 * UI thread with the saved note. runNoteSaved shows a toast and closes the dialog.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.concurrent.Executors;

import app.tasks.ClipboardEntryToastRunnable;

/**
 * Writes a new note, or edits the one given to forNote.
 */
public class CreateNoteDialogFragment extends DialogFragment {
    public static final String TAG = "CreateNoteDialog";
    /**
     * Set only by forNote and kept in a plain field rather than in arguments, so a dialog the
     * system recreates starts empty and its save inserts a new note.
     */
    private NoteEntry note;

    public static CreateNoteDialogFragment forNote(NoteEntry note) {
        CreateNoteDialogFragment dialog = new CreateNoteDialogFragment();
        dialog.note = note;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_note, container, false);
        EditText title = view.findViewById(R.id.note_title_input);
        EditText content = view.findViewById(R.id.note_content_input);
        if (note != null) {
            title.setText(note.getTitle());
            content.setText(note.getContent());
        }
        // The inputs are read when the button is tapped, so the saved values are what they hold at
        // that moment.
        view.findViewById(R.id.note_save_button).setOnClickListener(v -> save(title.getText().toString(), content.getText().toString()));
        view.findViewById(R.id.note_cancel_button).setOnClickListener(v -> dismiss());
        return view;
    }

    private void save(String title, String content) {
        // requireActivity throws if the dialog is no longer attached, so a save in that state
        // fails here, before any write.
        Activity activity = requireActivity();
        AppDatabase db = AppDatabase.getDatabase(activity);
        Executors.newSingleThreadExecutor().execute(() -> {
            // Edits the NoteEntry object that was passed in, so the caller's instance also takes
            // the new title, text and time.
            NoteEntry saved = note;
            if (saved == null) {
                saved = new NoteEntry(title, content, System.currentTimeMillis(), false);
                // A new note is unlocked and stamped with the current time.
                db.noteDao().insert(saved);
            } else {
                saved.setTitle(title);
                saved.setContent(content);
                saved.setTimestamp(System.currentTimeMillis());
                db.noteDao().update(saved);
            }
            activity.runOnUiThread(new ClipboardEntryToastRunnable(11, this, saved));
        });
    }

    public static void runNoteSaved(CreateNoteDialogFragment dialog, NoteEntry note) {
        Toast.makeText(dialog.getContext(), "Note saved", Toast.LENGTH_SHORT).show();
        // dismissAllowingStateLoss avoids the exception plain dismiss throws if the state was
        // already saved when the background save finishes.
        dialog.dismissAllowingStateLoss();
    }
}
