/*
 * Robolectric tests that run BubbleService through its ServiceController lifecycle and check the
 * bubble's position, its saved place, its clicks and the ways it stops. Each test starts a service
 * through start(), which records the controller so tearDown destroys every instance, including the
 * second one the capture-off test creates. setUp marks the clipboard service as running and seeds
 * "bubble_prefs" with a saved position of 120,340 before any service reads it. Touch input is
 * built as raw MotionEvents on the bubble view. The main looper is idled so posted work,
 * broadcasts and toasts run before the assertions.
 */
package com.cyritra.incorporated.superclipboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("bubble_prefs", 0);
    /**
     * Holds every controller a test starts so tearDown can destroy them all. Without it, services
     * created in one test would outlive that test.
     */
    private final List<ServiceController<BubbleService>> controllers = new ArrayList<>();

    private BubbleService start() {
        // create() runs onCreate, then startCommand(0, 1) runs onStartCommand with no flags and
        // start id 1, so the bubble view and its params exist before the test touches them.
        ServiceController<BubbleService> controller = Robolectric.buildService(BubbleService.class).create().startCommand(0, 1);
        controllers.add(controller);
        return controller.get();
    }

    private void touch(BubbleService s, int action, float x, float y) {
        // Down time, event time and meta state are all 0. The coordinates reach the view
        // unchanged, so the differences between calls are the drag distance the service sees.
        s.mBubbleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Before
    public void setUp() {
        ServiceStateUtil.setClipboardServiceRunning(app, true);
        // commit() writes synchronously, so the saved position is already stored when the service
        // is created inside the test.
        prefs.edit().putInt("bubble_x", 120).putInt("bubble_y", 340).commit();
    }

    @After
    public void tearDown() { for (ServiceController<BubbleService> controller : controllers) controller.destroy(); }

    // The bubble opens where it was left, and a drag moves it and saves the place without a click.
    @Test
    public void dragMovesAndSaves() {
        BubbleService s = start();
        assertEquals("120,340", s.mBubbleViewParams.x + "," + s.mBubbleViewParams.y);
        touch(s, MotionEvent.ACTION_DOWN, 10, 10);
        touch(s, MotionEvent.ACTION_MOVE, 210, 310);
        touch(s, MotionEvent.ACTION_UP, 210, 310);
        shadowOf(Looper.getMainLooper()).idle();
        // The drag runs from 10,10 to 210,310, a change of 200,300. Added to the saved 120,340
        // this gives 320,640, which must appear both in the live layout params and in the stored
        // prefs.
        assertEquals("320,640", s.mBubbleViewParams.x + "," + s.mBubbleViewParams.y);
        assertEquals("320,640", prefs.getInt("bubble_x", 0) + "," + prefs.getInt("bubble_y", 0));
        // No started service shows the drag was not also handled as a tap.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // Tap opens the floating window and stops the bubble; long press opens HomeActivity.
    @Test
    public void tapAndLongPress() {
        BubbleService s = start();
        // performLongClick returns true only when a long-click listener consumed the event.
        assertTrue(s.mBubbleView.performLongClick());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, so the test
        // checks that the bit is set.
        assertNotEquals(0, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        touch(s, MotionEvent.ACTION_DOWN, 10, 10);
        // A movement of only 2,1 pixels between down and up is expected to count as a tap, not a
        // drag.
        touch(s, MotionEvent.ACTION_UP, 12, 11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FloatingWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    // A captured clip is announced, the stop broadcast stops the bubble, and it will not run with capture off.
    @Test
    public void clipToastStopBroadcastAndCaptureOff() {
        BubbleService s = start();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ClipboardAccessibilityService.ACTION_NEW_CLIPBOARD_ITEM));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Clip captured", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(s).isStoppedBySelf());
        // This broadcast is sent app-wide, limited to this package, and not through
        // LocalBroadcastManager. The service is expected to stop itself once the looper delivers
        // it.
        app.sendBroadcast(new Intent("com.cyritra.incorporated.superclipboard.STOP_BUBBLE_SERVICE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(s).isStoppedBySelf());
        ServiceStateUtil.setClipboardServiceRunning(app, false);
        // With the running flag cleared, a newly started service is expected to stop itself during
        // startCommand. Its controller is still tracked, so tearDown destroys it.
        assertTrue(shadowOf(start()).isStoppedBySelf());
    }
}
