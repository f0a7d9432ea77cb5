/*
 * Tests HomeActivity: the first-start capture-method dialog, the clip and note lists, creating and
 * editing notes, turning a clip into a note, the start/stop capture button for both capture
 * methods, and the About dialog. setUp clears the database before each test. launch() can store a
 * capture method first, which suppresses the first-start dialog, then builds the activity through
 * setup(). Lists and dialogs update asynchronously, so the helpers idle the main looper and
 * waitFor() polls, while bg() runs Room calls on a worker thread and blocks. rows() forces a
 * layout and renders each visible row as "title/content", so a test can compare a whole list, in
 * order, with one equals check.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;
    private SharedPreferences prefs;
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        db = AppDatabase.getDatabase(app);
        // Room's clearAllTables must not run on the main thread. Running it through bg also makes
        // the test wait until the tables are empty.
        bg(() -> { db.clearAllTables(); return null; });
    }

    /**
     * Each call submits its task to a new single-thread executor and waits on get(), so callers
     * receive the task's result, or its failure wrapped in an ExecutionException.
     */
    private static <T> T bg(Callable<T> task) throws Exception {
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 100 tries with a 50 ms pause each, about 5 seconds, before the final
        // assertTrue reports the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private AppCompatActivity launch(String method) {
        // A null method leaves capture_method unset, which is the state in which the activity
        // shows the first-start dialog.
        if (method != null) prefs.edit().putString("capture_method", method).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static RecyclerView list(AppCompatActivity a) {
        // The fragment in home_container has a RecyclerView as its root view. After a tab switch
        // the same lookup returns the other list.
        RecyclerView rv = (RecyclerView) a.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
        // Robolectric creates no row views until the list is measured and laid out. A fixed 1000
        // by 4000 size fits every row these tests create.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    private static List<String> rows(AppCompatActivity a) {
        RecyclerView rv = list(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            // Builds a string such as "c2/new clip" from the title and content views of the row.
            out.add(((TextView) r.findViewById(R.id.item_title)).getText() + "/" + ((TextView) r.findViewById(R.id.item_content)).getText());
        }
        return out;
    }

    private static View dialogView(AppCompatActivity a, String tag) {
        // Idling first lets pending fragment transactions commit, so a dialog just shown or
        // dismissed is reflected in the lookup.
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag, as after the dialog is dismissed.
        return d == null ? null : d.requireView();
    }

    private static void type(View dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private List<NoteEntry> notes() throws Exception {
        return bg(() -> db.noteDao().getAllNotesForExport());
    }

    // First start: the capture method dialog, not cancelable, stores the choice; not shown once chosen.
    @Test
    public void captureMethodDialogOnFirstStartOnly() {
        AppCompatActivity a = launch(null);
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(CaptureMethodDialogFragment.TAG);
        assertNotNull(d);
        // The dialog cannot be cancelled, so the user must pick a capture method.
        assertFalse(d.isCancelable());
        d.requireView().findViewById(R.id.manual_capture_button).performClick();
        idle();
        // Choosing manual stores "manual" under capture_method and closes the dialog.
        assertEquals("manual", prefs.getString("capture_method", null));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(CaptureMethodDialogFragment.TAG));
        // A second launch, with the choice now stored, shows no dialog.
        assertNull(dialogView(launch(null), CaptureMethodDialogFragment.TAG));
    }

    // Stored clips and notes are listed newest first in their tabs.
    @Test
    public void listsShowStoredClipsAndNotesNewestFirst() throws Exception {
        bg(() -> {
            db.clipboardDao().insert(new ClipboardEntry("c1", "old clip", 1000, 0, false, null));
            db.clipboardDao().insert(new ClipboardEntry("c2", "new clip", 2000, 0, false, null));
            db.noteDao().insert(new NoteEntry("n1", "old note", 1000, false));
            return db.noteDao().insert(new NoteEntry("n2", "new note", 2000, false));
        });
        AppCompatActivity a = launch("auto");
        // c2 has timestamp 2000 and c1 1000, so c2 must be listed first. The notes below follow
        // the same order.
        waitFor(() -> rows(a).equals(Arrays.asList("c2/new clip", "c1/old clip")));
        ((TabLayout) a.findViewById(R.id.home_tab_layout)).getTabAt(1).select();
        // Idling lets the tab switch replace the fragment before rows() reads the list.
        idle();
        waitFor(() -> rows(a).equals(Arrays.asList("n2/new note", "n1/old note")));
    }

    // A note written in the dialog is stored and listed; editing it changes that note.
    @Test
    public void newNoteSavedThenEdited() throws Exception {
        AppCompatActivity a = launch("auto");
        ((TabLayout) a.findViewById(R.id.home_tab_layout)).getTabAt(1).select();
        a.findViewById(R.id.add_note_button).performClick();
        View d = dialogView(a, CreateNoteDialogFragment.TAG);
        type(d, R.id.note_title_input, "Shop");
        type(d, R.id.note_content_input, "milk");
        d.findViewById(R.id.note_save_button).performClick();
        // The new note appears as the only row, with the title and content typed into the dialog.
        waitFor(() -> rows(a).equals(Arrays.asList("Shop/milk")));
        // Saving closes the dialog.
        assertNull(dialogView(a, CreateNoteDialogFragment.TAG));

        list(a).getChildAt(0).findViewById(R.id.item_edit).performClick();
        View e = dialogView(a, CreateNoteDialogFragment.TAG);
        // Edit opens the same dialog, under the same tag, filled in with the note's current
        // content.
        assertEquals("milk", ((TextView) e.findViewById(R.id.note_content_input)).getText().toString());
        type(e, R.id.note_content_input, "bread");
        e.findViewById(R.id.note_save_button).performClick();
        waitFor(() -> rows(a).equals(Arrays.asList("Shop/bread")));
        List<NoteEntry> notes = notes();
        // A single note proves the edit updated the existing row instead of inserting a second
        // one.
        assertEquals(1, notes.size());
        assertEquals("bread", notes.get(0).getContent());
    }

    // "Make a note of this item" adds a note with the clip's text and keeps the clip.
    @Test
    public void clipMadeIntoNoteKeepsClip() throws Exception {
        bg(() -> db.clipboardDao().insert(new ClipboardEntry("t", "hello", 1000, 0, false, null)));
        AppCompatActivity a = launch("auto");
        waitFor(() -> rows(a).size() == 1);
        list(a).getChildAt(0).findViewById(R.id.item_move).performClick();
        waitFor(() -> {
            try {
                return notes().size() == 1;
            } catch (Exception ex) {
                // BooleanSupplier cannot throw checked exceptions, so a failing query is rethrown
                // unchecked and fails the test.
                throw new RuntimeException(ex);
            }
        });
        // The note takes both the clip's title and its content.
        assertEquals("t", notes().get(0).getTitle());
        assertEquals("hello", notes().get(0).getContent());
        // The clip stays in the database and in the list after the note is made.
        assertEquals(1, (int) bg(() -> db.clipboardDao().getAllEntriesForExport().size()));
        assertEquals(Arrays.asList("t/hello"), rows(a));
    }

    private void enableAccessibility() {
        // This secure setting lists enabled accessibility services by flattened component name.
        // Writing this service's name alone makes it count as enabled.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, ClipboardAccessibilityService.class).flattenToString());
    }

    // Automatic capture: asks for accessibility first, then starts the headless service.
    @Test
    public void autoCaptureNeedsAccessibilityThenStartsHeadless() {
        AppCompatActivity a = launch("auto");
        View start = a.findViewById(R.id.start_capture_button);
        start.performClick();
        // Without the service enabled, the button opens the accessibility settings and neither
        // starts a service nor sets the running flag.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(ServiceStateUtil.isClipboardServiceRunning(app));

        enableAccessibility();
        start.performClick();
        // Once accessibility is on, the same click sets the running flag and starts
        // FloatingWindowService.
        assertTrue(ServiceStateUtil.isClipboardServiceRunning(app));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWindowService.class.getName(), service.getComponent().getClassName());
        // Automatic capture starts the service headless, with no floating window, and the button
        // switches to its stop label.
        assertTrue(service.getBooleanExtra(FloatingWindowService.EXTRA_HEADLESS, false));
        assertEquals("Stop capture", ((TextView) start).getText().toString());
    }

    // While capture runs, the button reads Stop capture and ends it.
    @Test
    public void stopCaptureEndsCapture() {
        // Presetting the running flag makes the activity show the button in its stop state when it
        // opens.
        ServiceStateUtil.setClipboardServiceRunning(app, true);
        TextView button = launch("auto").findViewById(R.id.start_capture_button);
        assertEquals("Stop capture", button.getText().toString());
        button.performClick();
        // Stopping clears the running flag and switches the label back to Start capture.
        assertFalse(ServiceStateUtil.isClipboardServiceRunning(app));
        assertEquals("Start capture", button.getText().toString());
    }

    // Manual capture: without overlay permission (nothing resolves it here) it is disabled; with it, the windowed service starts.
    @Test
    public void manualCaptureNeedsOverlayPermission() {
        enableAccessibility();
        AppCompatActivity a = launch("manual");
        View start = a.findViewById(R.id.start_capture_button);
        start.performClick();
        // Without overlay permission, and with nothing to handle the permission screen, the
        // activity records manual mode as disabled and starts neither an activity nor a service.
        assertTrue(prefs.getBoolean("manual_mode_disabled", false));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(ServiceStateUtil.isClipboardServiceRunning(app));

        // Granting the overlay permission lets the next click start the service.
        ShadowSettings.setCanDrawOverlays(true);
        start.performClick();
        Intent service = shadowOf(app).getNextStartedService();
        // Because the default is true, this check passes only when the extra is present and false,
        // meaning the windowed service was started.
        assertFalse(service.getBooleanExtra(FloatingWindowService.EXTRA_HEADLESS, true));
    }

    // About shows the app name (Pro name for premium users) and version; OK closes it.
    @Test
    public void aboutDialogShowsNameAndVersion() {
        AppCompatActivity a = launch("auto");
        shadowOf(a).clickMenuItem(R.id.menu_about);
        View d = dialogView(a, "AboutDialog");
        // A non-premium user sees the plain app name as the dialog title.
        assertEquals("Super Clipboard", ((TextView) d.findViewById(R.id.about_title)).getText().toString());
        assertEquals("Version 1.0", ((TextView) d.findViewById(R.id.about_version)).getText().toString());
        d.findViewById(R.id.about_ok_button).performClick();
        // OK dismisses the dialog, so no fragment with the tag remains.
        assertNull(dialogView(a, "AboutDialog"));

        // Premium status is changed on the live activity. Reopening About then shows the Pro name,
        // so the title reflects the status at the time the dialog opens.
        PremiumStatusUtil.setPremiumUser(a, true);
        shadowOf(a).clickMenuItem(R.id.menu_about);
        assertEquals("Super Clipboard Pro", ((TextView) dialogView(a, "AboutDialog").findViewById(R.id.about_title)).getText().toString());
    }
}
