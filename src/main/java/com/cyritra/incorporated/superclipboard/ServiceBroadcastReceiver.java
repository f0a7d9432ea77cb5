package com.cyritra.incorporated.superclipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Variant 1 hands a captured clip to the floating window service; variant 0 stops the service
 * when the stop action arrives.
 */
public final class ServiceBroadcastReceiver extends BroadcastReceiver {
    public final int variant;
    public final FloatingWindowService service;

    public ServiceBroadcastReceiver(FloatingWindowService service, int variant) {
        this.variant = variant;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Variant 1 accepts any action it is registered for. Only the stop path checks the action.
        if (variant == 1) {
            // A missing type extra reads as 0, and a missing text extra passes null.
            service.processNewClipboardItem(intent.getStringExtra(ClipboardAccessActivity.EXTRA_TEXT), intent.getIntExtra(ClipboardAccessActivity.EXTRA_TYPE, 0));
        } else if ("com.cyritra.incorporated.superclipboard.STOP_FLOATING_WINDOW_SERVICE".equals(intent.getAction())) {
            service.stopSelf();
        }
    }
}
