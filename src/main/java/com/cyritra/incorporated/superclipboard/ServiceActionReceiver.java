package com.cyritra.incorporated.superclipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Variant 0 tells the user, while the bubble shows, that a clip was captured; variant 1 answers
 * the accessibility stop action by clearing the running flag, which the accessibility service
 * checks on every event.
 */
public final class ServiceActionReceiver extends BroadcastReceiver {
    public final int variant;

    public ServiceActionReceiver(int variant) {
        this.variant = variant;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any variant other than 0 acts as the stop receiver.
        if (variant == 0) {
            Toast.makeText(context, "Clip captured", Toast.LENGTH_SHORT).show();
        } else {
            // Only clears the flag. The accessibility service stops working on its next event,
            // when it reads the flag.
            ServiceStateUtil.setClipboardServiceRunning(context, false);
        }
    }
}
