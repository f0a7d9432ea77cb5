/*
 * Tests the windowed FloatingWindowService list of clips: the per-row buttons, multi-select
 * delete, the tabs, minimize and close. setUp seeds three clips, A with timestamp 3, B with 2 and
 * locked C with 1. It starts the service without the headless extra so it shows its window, then
 * waits until three rows are laid out, so positions 0, 1 and 2 are A, B and C. rows() forces a
 * measure and layout because nothing draws the overlay in Robolectric, and row() uses that layout
 * to fetch the view at an adapter position. Database reads go through bg() off the main thread.
 */
package com.cyritra.incorporated.superclipboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDatabase db = AppDatabase.getDatabase(app);
    private ServiceController<FloatingWindowService> ctl;
    private FloatingWindowService svc;
    private RecyclerView rv;

    static <T> T bg(Callable<T> task) throws Exception { return Executors.newSingleThreadExecutor().submit(task).get(); }

    private void until(Callable<Boolean> ok) throws Exception {
        // Allows up to 100 rounds of idling plus a 30 ms sleep each before the final assertion
        // fails.
        for (int i = 0; i < 100 && !ok.call(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30); }
        assertTrue(ok.call());
    }

    private int rows() {
        // An EXACTLY 4000 spec in both directions leaves room for every row of this small data
        // set, so the child count equals the number of listed items.
        int spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        rv.measure(spec, spec);
        rv.layout(0, 0, 4000, 4000);
        return rv.getChildCount();
    }

    private View row(int pos) {
        rows();
        // Lays the list out first so the view holder for that position exists. Position 0 is the
        // newest clip.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private ClipboardEntry clip(String content) throws Exception {
        // Scans all clips for an exact content match and returns null when none exists, which the
        // tests use to detect a deletion.
        for (ClipboardEntry e : bg(() -> db.clipboardDao().getAllEntriesForExport())) if (e.getContent().equals(content)) return e;
        return null;
    }

    @Before
    public void setUp() throws Exception {
        bg(() -> { db.clearAllTables(); ClipboardDao d = db.clipboardDao();
            d.insert(new ClipboardEntry("t", "A", 3, 0, false, null));
            d.insert(new ClipboardEntry("t", "B", 2, 0, false, null));
            return d.insert(new ClipboardEntry("t", "C", 1, 0, true, null)); });
        ServiceStateUtil.setClipboardServiceRunning(app, true);
        ctl = Robolectric.buildService(FloatingWindowService.class, new Intent(app, FloatingWindowService.class)).create().startCommand(0, 1);
        svc = ctl.get();
        rv = svc.mFloatingView.findViewById(R.id.clipboard_recycler_view);
        until(() -> rows() == 3);
    }

    @After
    public void tearDown() { ctl.destroy(); }

    // The row buttons lock, delete and move a clip to notes.
    @Test
    public void rowButtonsChangeTheDatabase() throws Exception {
        row(0).findViewById(R.id.item_lock).performClick();
        // The lock button on row 0 sets A's locked flag in the database.
        until(() -> clip("A").isLocked());
        row(1).findViewById(R.id.item_delete).performClick();
        // Deleting B leaves two rows, A and C.
        until(() -> rows() == 2 && clip("B") == null);
        row(0).findViewById(R.id.item_move).performClick();
        // Moving A removes it from the clips. The checks below show that exactly one note is
        // created, holding A's content and its locked flag.
        until(() -> rows() == 1 && clip("A") == null);
        List<NoteEntry> notes = bg(() -> db.noteDao().getAllNotesForExport());
        assertEquals(1, notes.size());
        assertEquals("A", notes.get(0).getContent());
        assertTrue(notes.get(0).isLocked());
    }

    // Long press selects rows; the header delete removes selected unlocked clips and keeps locked ones.
    @Test
    public void selectionDeleteKeepsLocked() throws Exception {
        View delete = svc.mFloatingView.findViewById(R.id.fw_delete_button);
        // This plain click happens before selection mode, so it does not select B.
        row(1).performClick();
        // The long press on A starts selection mode and selects A.
        row(0).performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Selection mode clears FLAG_NOT_FOCUSABLE on the overlay window, and the flag must return
        // once the delete ends selection.
        assertEquals(0, svc.mFloatingViewParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        row(2).performClick();
        delete.performClick();
        // A and C are selected, but C is locked and survives. B stays because it was never
        // selected.
        until(() -> rows() == 2 && clip("A") == null && clip("B") != null && clip("C") != null);
        assertEquals(View.GONE, delete.getVisibility());
        assertNotEquals(0, svc.mFloatingViewParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    // Tabs switch lists, minimize opens the bubble, close stops capture and the service.
    @Test
    public void tabsMinimizeAndClose() throws Exception {
        ((TabLayout) svc.mFloatingView.findViewById(R.id.floating_tab_layout)).getTabAt(1).select();
        // Tab 1 hides the clip list and shows the note list.
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.VISIBLE, svc.mFloatingView.findViewById(R.id.note_recycler_view).getVisibility());
        svc.mFloatingView.findViewById(R.id.fw_minimize_button).performClick();
        assertEquals(BubbleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Minimize starts the bubble and removes the floating view, setting its field to null.
        assertNull(svc.mFloatingView);
        // A second start command shows the window again, so the close button can be found.
        ctl.startCommand(0, 2);
        svc.mFloatingView.findViewById(R.id.fw_close_button).performClick();
        // Close clears the running flag at once. The self-stop is only seen after the looper runs.
        assertFalse(ServiceStateUtil.isClipboardServiceRunning(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }
}
