package com.cyritra.incorporated.superclipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class ServiceUtils {

    public static class ServiceStarter {
        /**
         * Registers a receiver for the app's own broadcasts, as Android 13 and later require.
         */
        public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
            // RECEIVER_NOT_EXPORTED is available from Android 13 and keeps broadcasts from other
            // apps out.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }
}
