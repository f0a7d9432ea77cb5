package com.cyritra.incorporated.superclipboard;

/**
 * Drags the bubble and saves where it was dropped under bubble_x and bubble_y.
 */
public final class BubbleTouchListener extends FloatingViewTouchListener {
    private final BubbleService service;

    public BubbleTouchListener(BubbleService service) {
        // Shares the service's params, so a drag moves the bubble window itself.
        super(service.mWindowManager, service.mBubbleViewParams);
        this.service = service;
    }

    @Override
    void onDragEnd() {
        // The final position is read from params after the drag has moved them.
        service.mSharedPreferences.edit().putInt("bubble_x", params.x).putInt("bubble_y", params.y).apply();
    }
}
