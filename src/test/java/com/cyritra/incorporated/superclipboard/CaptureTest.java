/*
 * Tests the capture path end to end. An accessibility event from another app starts
 * ClipboardAccessActivity, which reads the clipboard once it gains window focus, and a headless
 * FloatingWindowService stores the text in the Room database. Database calls go through bg(),
 * which runs each call on a worker thread and blocks for its result, because Room rejects
 * main-thread queries by default. Storing happens asynchronously after the activity finishes, so
 * until() polls a condition while idling the main looper. setUp empties the tables and starts a
 * fresh headless service, and tearDown destroys it.
 */
package com.cyritra.incorporated.superclipboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.accessibility.AccessibilityEvent.*;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDatabase db = AppDatabase.getDatabase(app);
    private ServiceController<FloatingWindowService> fws;

    /**
     * Blocks the test thread until the task finishes. An exception thrown by the task surfaces
     * from get() as an ExecutionException.
     */
    static <T> T bg(Callable<T> task) throws Exception { return Executors.newSingleThreadExecutor().submit(task).get(); }

    private List<ClipboardEntry> clips() throws Exception { return bg(() -> db.clipboardDao().getAllEntriesForExport()); }

    private List<ClipboardEntry> until(Callable<Boolean> ok) throws Exception {
        // Allows up to 100 rounds of idling the main looper plus a 30 ms sleep, about 3 seconds,
        // before the final assertTrue fails the test.
        for (int i = 0; i < 100 && !ok.call(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30); }
        assertTrue(ok.call());
        return clips();
    }

    @Before
    public void setUp() throws Exception {
        bg(() -> { db.clearAllTables(); return null; });
        ServiceStateUtil.setClipboardServiceRunning(app, true);
        fws = Robolectric.buildService(FloatingWindowService.class, new Intent(app, FloatingWindowService.class).putExtra(FloatingWindowService.EXTRA_HEADLESS, true)).create().startCommand(0, 1);
    }

    @After
    public void tearDown() { fws.destroy(); }

    /**
     * Sets up a new accessibility service for every call, so no earlier event affects this one.
     * The overload below reuses one instance when a test needs that shared state.
     */
    private Intent event(int type, String pkg, String text) { return event(Robolectric.setupService(ClipboardAccessibilityService.class), type, pkg, text); }

    private Intent event(ClipboardAccessibilityService s, int type, String pkg, String text) {
        AccessibilityEvent e = AccessibilityEvent.obtain(type);
        e.setPackageName(pkg);
        e.getText().add(text);
        s.onAccessibilityEvent(e);
        // Returns the next activity the app started, or null when the event was ignored. Reading
        // it removes it from the queue, so later calls see only new starts.
        return shadowOf(app).getNextStartedActivity();
    }

    private void copy(String text) throws Exception {
        // A click event whose text is "Copy", coming from the foreign package "x.y", is treated as
        // a copy.
        Intent started = event(TYPE_VIEW_CLICKED, "x.y", "Copy");
        assertEquals(ClipboardAccessActivity.class.getName(), started.getComponent().getClassName());
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("t", text));
        // setup() runs create, start and resume. The window-focus change then lets the activity
        // read the primary clip, after which the activity must finish itself.
        Activity a = Robolectric.buildActivity(ClipboardAccessActivity.class, started).setup().windowFocusChanged(true).get();
        assertTrue(a.isFinishing());
        // The short pause gives successive copies different millisecond timestamps. The dedupe
        // check compares these timestamps with a strict greater-than.
        Thread.sleep(5);
    }

    // A copy in another app is read through ClipboardAccessActivity and stored once, typed as URL or text.
    @Test
    public void copyIsStoredDedupedAndTyped() throws Exception {
        copy(" hello ");
        ClipboardEntry first = until(() -> clips().size() == 1).get(0);
        // Leading and trailing spaces are stripped before the clip is stored.
        assertEquals("hello", first.getContent());
        first.setLocked(true);
        bg(() -> { db.clipboardDao().update(first); return null; });
        copy("hello");
        // Copying the same text again is expected to refresh the existing row's timestamp instead
        // of inserting a new row. The row keeps its id and its locked flag.
        ClipboardEntry again = until(() -> clips().get(0).getTimestamp() > first.getTimestamp()).get(0);
        assertEquals(1, clips().size());
        assertEquals(first.getId(), again.getId());
        assertTrue(again.isLocked());
        copy("https://example.com/a");
        copy("see https://example.com");
        until(() -> clips().size() == 3);
        for (ClipboardEntry e : clips()) assertEquals(e.getContent().startsWith("https") ? 1 : 0, e.getType());
    }

    // The premium capture settings: auto delete and its purge (locked clips stay), 24-hour and text titles, minimize after a copy.
    @Test
    public void captureSettingsShapeTheNextClip() throws Exception {
        // Destroys the headless service so a new instance, started without the headless extra,
        // reads the preferences set below and shows its window.
        fws.destroy();
        // Both rows have timestamp 1 and deletion time 2, long past. With auto delete on, the
        // unlocked row is expected to be purged and the locked one kept.
        bg(() -> { db.clipboardDao().insert(new ClipboardEntry("x", "expired", 1, 0, false, 2L)); return db.clipboardDao().insert(new ClipboardEntry("y", "locked", 1, 0, true, 2L)); });
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("auto_delete", "1").putString("timestamp_format", "24h").putString("when_copied_action", "minimize").commit();
        ServiceStateUtil.setClipboardServiceRunning(app, true);
        fws = Robolectric.buildService(FloatingWindowService.class).create().startCommand(0, 1);
        assertNotNull(fws.get().mFloatingView);
        copy("first");
        // After the purge the table holds the locked row and the new clip, so the new clip is at
        // index 1 in export order.
        ClipboardEntry first = until(() -> clips().size() == 2).get(1);
        assertEquals("locked", clips().get(0).getContent());
        long days = first.getDeletionTimestamp() - first.getTimestamp();
        // An auto_delete value of "1" means one day: the deletion time minus the capture time must
        // be 86,400,000 ms, with less than one second of slack.
        assertTrue(days >= 86_400_000L && days < 86_401_000L);
        // A 24-hour title has the form: two-digit day, a month word and comma, a four-digit year,
        // a bar, then HH:mm. The title itself is passed as the failure message.
        assertTrue(first.getTitle(), first.getTitle().matches("\\d\\d \\S+, \\d{4} \\| \\d\\d:\\d\\d"));
        // The "minimize" setting must remove the floating view after a copy and start
        // BubbleService.
        until(() -> fws.get().mFloatingView == null);
        assertEquals(BubbleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        prefs.edit().putString("auto_delete", "never").putString("title_format", "text").commit();
        copy("0123456789012345678901234567890123456789");
        ClipboardEntry text = until(() -> clips().size() == 3).get(2);
        assertNull(text.getDeletionTimestamp());
        // With text titles, the 40-character content is cut to its first 30 characters.
        assertEquals("012345678901234567890123456789", text.getTitle());
    }

    // Events are ignored with capture off, within 500 ms, from the app itself or without a copy; items after a stop are dropped.
    @Test
    public void ignoredEventsAndStoppedCapture() throws Exception {
        // Three events must be ignored: one from the app's own package, a click whose text is not
        // a copy, and a "Copied" window change from an ordinary package.
        assertNull(event(TYPE_VIEW_CLICKED, app.getPackageName(), "Copy"));
        assertNull(event(TYPE_VIEW_CLICKED, "x.y", "Open"));
        assertNull(event(TYPE_WINDOW_STATE_CHANGED, "x.y", "Copied"));
        ClipboardAccessibilityService s = Robolectric.setupService(ClipboardAccessibilityService.class);
        // On one shared instance, a "Copied" window change from systemui is accepted. A click
        // right after it on the same instance falls within the 500 ms window and is dropped.
        assertNotNull(event(s, TYPE_WINDOW_STATE_CHANGED, "com.android.systemui", "Copied"));
        assertNull(event(s, TYPE_VIEW_CLICKED, "x.y", "Copy"));
        ServiceStateUtil.setClipboardServiceRunning(app, false);
        assertNull(event(TYPE_VIEW_CLICKED, "x.y", "Copy"));
        // A new-item broadcast that arrives after capture stopped must not be stored. The 200 ms
        // sleep gives any background insert time to appear.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(FloatingWindowService.ACTION_NEW_CLIPBOARD_ITEM).putExtra(ClipboardAccessActivity.EXTRA_TEXT, "late"));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertTrue(clips().isEmpty());
        // A further start command sent while the flag is off is expected to make the service stop
        // itself.
        fws.startCommand(0, 2);
        assertTrue(shadowOf(fws.get()).isStoppedBySelf());
    }
}
