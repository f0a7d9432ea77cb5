/*
 * Watches accessibility events from other apps to infer that the user copied something, and on
 * Android 10 and later opens ClipboardAccessActivity, at most once per 500 ms. A click counts as a
 * copy when the clicked node or any descendant mentions "copy"; a SystemUI window change that
 * carries text also counts. Nothing happens while ServiceStateUtil reports the clipboard service
 * stopped, and a local stop receiver is registered from onCreate until onDestroy. The
 * captured-item list is shared through a static reference returned by getCapturedItemsStatic.
 */
package com.cyritra.incorporated.superclipboard;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClipboardAccessibilityService extends AccessibilityService {

    private static final String TAG = "ClipboardAccessibilityService";

public static final String ACTION_NEW_CLIPBOARD_ITEM =
            "com.cyritra.incorporated.superclipboardfloating.NEW_CLIPBOARD_ITEM";

    public static final String ACTION_PERFORM_PASTE = "com.cyritra.incorporated.superclipboard.PERFORM_PASTE";
    public static final String ACTION_STOP_ACCESSIBILITY_SERVICE = "com.cyritra.incorporated.superclipboard.STOP_ACCESSIBILITY_SERVICE";

    private static final String CHANNEL_ID = "ClipboardServiceChannel";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Debounce window. Example: after a launch at 1000 ms, an event at 1400 ms is skipped (400 <
     * 500) and one at 1500 ms launches (500 is not < 500); skipped events don't move the window.
     */
    private static final long MIN_LAUNCH_INTERVAL = 500; // 500 milliseconds
    private long lastActivityLaunchTime = 0;

    private List<FloatingClipboardItem> capturedItems = new ArrayList<>();
    /**
     * Static alias to the instance's list, set in onCreate so that code without a reference to the
     * service sees the same list; it is null before any instance is created.
     */
    private static List<FloatingClipboardItem> sCapturedItems;

    private final BroadcastReceiver mStopServiceReceiver = new ServiceActionReceiver(1);

    @Override
    public void onCreate() {
        super.onCreate();
        sCapturedItems = capturedItems;

        // Register the STOP_ACCESSIBILITY_SERVICE receiver
        IntentFilter filter = new IntentFilter(ACTION_STOP_ACCESSIBILITY_SERVICE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mStopServiceReceiver, filter);
    }

    public static List<FloatingClipboardItem> getCapturedItemsStatic() {
        // Returns an immutable empty list until onCreate has run, so callers need no null check;
        // otherwise it returns the live list itself, not a copy.
        return sCapturedItems != null ? sCapturedItems : Collections.emptyList();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!ServiceStateUtil.isClipboardServiceRunning(this)) {
            Log.d(TAG, "onAccessibilityEvent - EXIT (Service Stopped)");
            return;
        }
        Log.d(TAG, "onAccessibilityEvent - ENTRY");
        Log.d(TAG, "Accessibility Event: " + event.getEventType() + " Package: " + event.getPackageName());

        // Events from this app's own windows are dropped, so its own screens can't trigger another
        // launch.
        if (event.getPackageName() != null && event.getPackageName().equals(getPackageName())) {
            Log.d(TAG, "Ignoring event from our own package: " + event.getPackageName());
            Log.d(TAG, "onAccessibilityEvent - EXIT (ignored)");
            return; // Ignore events from our own package
        }

        boolean shouldLaunchActivity = false;
        String clipboardContent = null;

        // Only two event types go further: clicks judged by isCopyAction, and window-state changes
        // from com.android.systemui that carry non-empty text; every other type falls through to
        // the exit log.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            if (isCopyAction(event)) {
                shouldLaunchActivity = true;
            }
        } else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // This is a general fallback for copy actions.
            // We capture any window state change from SystemUI that contains text.
            if (event.getPackageName() != null && "com.android.systemui".equals(event.getPackageName().toString()) &&
                    event.getText() != null && !event.getText().isEmpty()) {
                shouldLaunchActivity = true;
            }
        }

        if (shouldLaunchActivity) {
            // Event text is preferred over the source node's text; it is a list, so toString gives
            // a bracketed, comma-joined form such as "[Copied]". The content is only tested for
            // being non-empty and is neither stored nor passed to the activity.
            if (event.getText() != null && !event.getText().isEmpty()) {
                clipboardContent = event.getText().toString().trim();
            } else if (event.getSource() != null && event.getSource().getText() != null) {
                clipboardContent = event.getSource().getText().toString().trim();
            }

            if (clipboardContent != null && !clipboardContent.isEmpty()) {
                // --- DEBOUNCE LOGIC ---
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastActivityLaunchTime < MIN_LAUNCH_INTERVAL) {
                        Log.d(TAG, "Skipping ClipboardAccessActivity launch due to debounce.");
                        Log.d(TAG, "onAccessibilityEvent - EXIT (debounced)");
                        return;
                    }
                    lastActivityLaunchTime = currentTime;
                    // --- END OF DEBOUNCE LOGIC ---

                    // Always launch ClipboardAccessActivity directly on Android 10 and above
                    Log.d(TAG, "Launching ClipboardAccessActivity after inferred copy.");
                    Intent finalActivityIntent = new Intent(this, ClipboardAccessActivity.class);
                    // NEW_TASK is needed because a service is not an activity context.
                    finalActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(finalActivityIntent);
                }
            }
        }
        Log.d(TAG, "onAccessibilityEvent - EXIT");
    }

    /**
     * For a click with a source node, the node-tree search alone decides; only when the source is
     * null does it fall back to keyword matching on the event text. onAccessibilityEvent calls
     * this only for clicks.
     */
    private boolean isCopyAction(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            AccessibilityNodeInfo sourceNode = event.getSource();
            if (sourceNode != null) {
                return findCopyActionRecursive(sourceNode);
            }
        }
        return containsCopyKeyword(event);
    }

    private boolean containsCopyKeyword(AccessibilityEvent event) {
        if (event.getText() != null && !event.getText().isEmpty()) {
            String text = event.getText().toString().toLowerCase();
            // Matching is by substring on the lower-cased, joined text, so "Copy link", "CUT" and
            // "Link copied" all match, as does any longer word containing these letters.
            return text.contains("copy") || text.contains("cut") || text.contains("link copied");
        }
        return false;
    }

    /**
     * Depth-first search over the node and its descendants that stops at the first text or content
     * description containing "copy" in any case; unlike containsCopyKeyword it does not look for
     * "cut". Null children from getChild end at the check at the top.
     */
    private boolean findCopyActionRecursive(AccessibilityNodeInfo node) {
        if (node == null) {
            return false;
        }

        CharSequence text = node.getText();
        CharSequence contentDescription = node.getContentDescription();

        if ((text != null && text.toString().toLowerCase().contains("copy")) ||
                (contentDescription != null && contentDescription.toString().toLowerCase().contains("copy"))) {
            return true;
        }

        for (int i = 0; i < node.getChildCount(); i++) {
            if (findCopyActionRecursive(node.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInterrupt() {
        Log.d(TAG, "onInterrupt - ENTRY");
        Log.d(TAG, "Accessibility service interrupted.");
        Log.d(TAG, "onInterrupt - EXIT");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopServiceReceiver);
        Log.d(TAG, "Accessibility service destroyed.");
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        Log.d(TAG, "Accessibility service connected.");
    }
}
