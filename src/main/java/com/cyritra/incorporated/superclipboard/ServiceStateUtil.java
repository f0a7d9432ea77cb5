package com.cyritra.incorporated.superclipboard;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Whether capture is switched on, kept in the default preferences so every service sees it.
 */
public class ServiceStateUtil {
    private static final String KEY_RUNNING = "clipboard_service_running";

    public static boolean isClipboardServiceRunning(Context context) {
        // False by default, so capture is off after install or after data is cleared.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_RUNNING, false);
    }

    public static void setClipboardServiceRunning(Context context, boolean running) {
        // apply updates the in-memory value at once, so a read right after sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_RUNNING, running).apply();
    }
}
