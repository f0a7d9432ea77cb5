package com.cyritra.incorporated.superclipboard;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Drags an overlay window. A touch that moves less than the touch slop is left to the view, so a
 * tap still clicks and a long press still long-clicks; a drag moves the window instead.
 */
public class FloatingViewTouchListener implements View.OnTouchListener {
    private final WindowManager windowManager;
    final WindowManager.LayoutParams params;
    private int startX;
    private int startY;
    private float downX;
    private float downY;
    private boolean dragging;

    public FloatingViewTouchListener(FloatingWindowService service) {
        this(service.mWindowManager, service.mFloatingViewParams);
    }

    FloatingViewTouchListener(WindowManager windowManager, WindowManager.LayoutParams params) {
        this.windowManager = windowManager;
        this.params = params;
    }

    /**
     * Called when a drag ends, with the window at its new place.
     */
    void onDragEnd() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Window and finger positions are taken at the press, and every move is offset
                // from them, so rounding does not add up.
                startX = params.x;
                startY = params.y;
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                // Returning false lets the view see the press, so taps and long presses still
                // work.
                return false;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                // Example: with a slop of 8 px, a move of 3 px right and 4 px down gives a hypot
                // of 5, still a tap.
                if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    return false;
                }
                if (!dragging) {
                    dragging = true;
                    // Once dragging, the pending long press and pressed state are dropped so the
                    // drag does not also long-click.
                    view.cancelLongPress();
                    view.setPressed(false);
                }
                params.x = startX + dx;
                params.y = startY + dy;
                // view must be the overlay view added to the window manager with these params.
                windowManager.updateViewLayout(view, params);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) onDragEnd();
                // Consuming the release after a drag keeps the view from taking it as a click.
                return dragging;
            default:
                return false;
        }
    }
}
