package com.databinding;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.cyritra.incorporated.superclipboard.ActivityHelper;

/**
 * Call wrappers and guards used by SettingsActivity.
 */
public class ActivityUtils {

    /**
     * Guard for fragment replacement; a value of 0 or more lets it run.
     */
    public static int checkLevel() {
        return 0;
    }

    public static String decodeString(Object data, int start, int length, int key) {
        return ActivityHelper.decodeString((short[]) data, start, length, key);
    }

    public static String getStringPref(SharedPreferences preferences, String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static int stringHash(String value) {
        return value.hashCode();
    }

    public static boolean stringEquals(Object first, Object second) {
        return first != null && first.equals(second);
    }

    /**
     * Guard before onResume; it lets the normal path run.
     */
    public static void prepareResume(Object activity) {
    }

    /**
     * Guard before the restart; it lets the normal path run.
     */
    public static void prepareRestart(Object activity) {
    }

    public static void startActivity(Object activity, Intent intent) {
        ((AppCompatActivity) activity).startActivity(intent);
    }

    public static void navigateUp(Object activity) {
        ((AppCompatActivity) activity).finish();
    }
}
