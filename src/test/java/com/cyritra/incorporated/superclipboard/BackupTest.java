/*
 * Robolectric tests of backup export and import through the settings screen, and of the DAO rules
 * the export relies on. Database calls go through bg because Room rejects main-thread queries, and
 * await idles the main looper so posted results and toasts run. Each test starts from empty
 * tables, and open sets premium before the screen is built.
 */
package com.cyritra.incorporated.superclipboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppDatabase db = AppDatabase.getDatabase(ctx);
    private SettingsActivity activity;
    private SettingsFragment fragment;

    private static <T> T bg(Callable<T> task) throws Exception {
        // Blocks until the task ends. A thrown exception comes back wrapped in ExecutionException
        // and fails the test.
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    private static void await(BooleanSupplier cond) throws InterruptedException {
        // Polls every 20 ms for up to 5 seconds, idling the main looper each round so posted
        // runnables run. The final assert fails the test if the condition never held.
        for (long end = System.currentTimeMillis() + 5000; !cond.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private ActivityController<SettingsActivity> open(boolean premium) {
        // Written before the screen is built, so the settings read the intended state.
        PremiumStatusUtil.setPremiumUser(ctx, premium);
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = screen.get();
        // Idling lets pending fragment transactions commit before the settings fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        return screen;
    }

    private final Uri doc = Uri.parse("content://docs.test/backup.json");

    private void deliver(int request) {
        // Fakes a picker result carrying the test document. The tests use request code 1 for
        // export and 2 for import.
        fragment.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(doc));
    }

    @Before
    public void clear() throws Exception {
        // Clears the tables off the main thread so each test starts empty.
        bg(() -> { db.clearAllTables(); return null; });
    }

    // Export two clips and a note through the picker, then import them back into an empty database.
    @Test
    public void exportThenImportRoundTrip() throws Exception {
        // Timestamps 1000, 2000 and 3000 give a fixed order to compare after import. The clips
        // differ in type and lock state.
        bg(() -> {
            db.clipboardDao().insert(new ClipboardEntry("Link", "https://example.com", 1000L, 1, false, null));
            db.clipboardDao().insert(new ClipboardEntry("Secret", "pin 1234\nline two", 2000L, 0, true, null));
            return db.noteDao().insert(new NoteEntry("Note", "note body", 3000L, true));
        });
        open(true);
        fragment.findPreference("export_database").performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        assertEquals("application/json", pick.getType());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The content resolver hands this buffer to the export, so the written JSON is kept for
        // the import step.
        shadowOf(ctx.getContentResolver()).registerOutputStream(doc, out);
        deliver(1);
        awaitToast("Export successful!");

        // Emptying the tables makes the import counts exactly what the file held.
        bg(() -> { db.clearAllTables(); return null; });
        fragment.findPreference("import_database").performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(ctx.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(out.toByteArray()));
        deliver(2);
        awaitToast("Import successful! Merged 2 clips and 1 notes.");
        List<ClipboardEntry> clips = new ArrayList<>(bg(() -> db.clipboardDao().getAllEntriesForExport()));
        // Sorted by timestamp so the checks don't depend on row order: Link at 1000 comes before
        // Secret at 2000.
        clips.sort(Comparator.comparingLong(ClipboardEntry::getTimestamp));
        assertEquals(2, clips.size());
        assertEquals("Link", clips.get(0).getTitle());
        assertEquals("https://example.com", clips.get(0).getContent());
        assertEquals(1, clips.get(0).getType());
        assertFalse(clips.get(0).isLocked());
        assertEquals("Secret", clips.get(1).getTitle());
        assertEquals("pin 1234\nline two", clips.get(1).getContent());
        assertEquals(0, clips.get(1).getType());
        assertTrue(clips.get(1).isLocked());
        List<NoteEntry> notes = bg(() -> db.noteDao().getAllNotesForExport());
        assertEquals(1, notes.size());
        assertEquals("Note", notes.get(0).getTitle());
        assertEquals("note body", notes.get(0).getContent());
        assertEquals(3000L, notes.get(0).getTimestamp());
        assertTrue(notes.get(0).isLocked());
    }

    // Leaving the settings screen while the export runs still writes the backup.
    @Test
    public void exportFinishesAfterLeavingTheScreen() throws Exception {
        ActivityController<SettingsActivity> screen = open(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(ctx.getContentResolver()).registerOutputStream(doc, out);
        // Reflection clears the singleton after closing it, so the export worker has to build a
        // new database instance.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        db.close();
        instance.set(null, null);
        // The export's worker waits here to open the database until the screen is gone.
        synchronized (AppDatabase.class) {
            deliver(1);
            // The monitor is released only after destroy, so the screen is fully gone before the
            // worker can proceed.
            screen.pause().stop().destroy();
        }
        // Passes once the written backup holds the notes key, showing the worker finished without
        // the activity.
        await(() -> out.toString().contains("\"notes\""));
    }

    // An invalid file or a cancelled picker imports nothing and says so.
    @Test
    public void invalidFileOrCancelImportsNothing() throws Exception {
        open(true);
        shadowOf(ctx.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("not json".getBytes()));
        deliver(2);
        awaitToast("Import failed: Invalid backup file.");
        // The cancel is handled synchronously, so its toast is checked without waiting.
        fragment.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertEquals("Operation cancelled.", ShadowToast.getTextOfLatestToast());
        // Neither the bad file nor the cancel may leave a row in either table.
        assertEquals(0, (int) bg(() -> db.clipboardDao().getAllEntriesForExport().size() + db.noteDao().getAllNotesForExport().size()));
    }

    // Without premium, export opens the premium info dialog instead of the picker.
    @Test
    public void nonPremiumExportShowsPremiumDialog() {
        open(false);
        fragment.findPreference("export_database").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PremiumFeatureInfoDialog") instanceof PremiumFeatureInfoDialogFragment);
    }

    // Storage rules: exact content lookup, delete by ids, LiveData newest first.
    @Test
    public void storageLookupDeleteAndOrder() throws Exception {
        ClipboardDao dao = db.clipboardDao();
        long first = bg(() -> dao.insert(new ClipboardEntry("first", "abc", 1000L, 0, false, null)));
        long second = bg(() -> dao.insert(new ClipboardEntry("second", "abcdef", 3000L, 0, false, null)));
        long third = bg(() -> dao.insert(new ClipboardEntry("third", "xyz", 2000L, 0, false, null)));
        // Lookup is by exact content: "abc" finds only first, even though it is a prefix of
        // "abcdef", and "ab" finds nothing.
        assertEquals(first, bg(() -> dao.getClipboardEntryByContent("abc")).getId());
        assertEquals(second, bg(() -> dao.getClipboardEntryByContent("abcdef")).getId());
        assertNull(bg(() -> dao.getClipboardEntryByContent("ab")));
        LiveData<List<ClipboardEntry>> live = dao.getAllClipboardEntries();
        Observer<List<ClipboardEntry>> obs = x -> { };
        // Room's LiveData only queries while observed, so an empty observer is attached here and
        // removed at the end.
        live.observeForever(obs);
        await(() -> live.getValue() != null && live.getValue().size() == 3);
        // Newest first by timestamp: second at 3000, third at 2000, first at 1000.
        assertEquals(Arrays.asList(second, third, first), Arrays.asList(live.getValue().get(0).getId(), live.getValue().get(1).getId(), live.getValue().get(2).getId()));
        bg(() -> { dao.deleteByIds(Arrays.asList(first, second)); return null; });
        // The LiveData emits again after the delete, leaving only third.
        await(() -> live.getValue().size() == 1);
        assertEquals(third, live.getValue().get(0).getId());
        assertNotNull(bg(() -> dao.getClipboardEntryById(third)));
        live.removeObserver(obs);
    }
}
