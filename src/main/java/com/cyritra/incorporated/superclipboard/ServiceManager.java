/*
 * Clears the shared running flag first, then sends three stop actions. Two go through
 * LocalBroadcastManager, which reaches only receivers registered with it in this process, and one
 * is a system broadcast for the bubble service.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Turns capture off: the running flag is cleared and each service is told to stop.
 */
public class ServiceManager {

    public static void stopAllServices(Context context) {
        ServiceStateUtil.setClipboardServiceRunning(context, false);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.sendBroadcast(new Intent("com.cyritra.incorporated.superclipboard.STOP_FLOATING_WINDOW_SERVICE"));
        broadcasts.sendBroadcast(new Intent(ClipboardAccessibilityService.ACTION_STOP_ACCESSIBILITY_SERVICE));
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent("com.cyritra.incorporated.superclipboard.STOP_BUBBLE_SERVICE").setPackage(context.getPackageName()));
    }
}
