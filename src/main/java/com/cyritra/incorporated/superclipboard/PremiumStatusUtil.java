/*
 * Reads and writes one boolean in a private preferences file, false when never set. The info
 * dialog uses preferences so its listener watches this same file; apply updates memory at once and
 * writes to disk in the background.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the user owns Pro. Only an acknowledged purchase sets it (PurchaseProDialogFragment).
 */
public class PremiumStatusUtil {
    static final String PREFS_NAME = "premium_status";
    static final String KEY_PREMIUM = "is_premium";

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isPremiumUser(Context context) {
        return preferences(context).getBoolean(KEY_PREMIUM, false);
    }

    static void setPremiumUser(Context context, boolean premium) {
        preferences(context).edit().putBoolean(KEY_PREMIUM, premium).apply();
    }
}
