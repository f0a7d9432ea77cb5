package com.databinding;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Call wrappers and guards used by SettingsActivity and ActivityHelper.
 */
public class ActivityCompatHelper {

    /**
     * Guard for ActivityHelper's theme and layout calls; 0 lets them run.
     */
    public static int guardValue() {
        // Always 0, so the guarded calls always run.
        return 0;
    }

    /**
     * Guard for the action bar setup; 0 lets it run.
     */
    public static int checkLevel() {
        return 0;
    }

    /**
     * Throws ClassCastException unless given an AppCompatActivity, as do the other Object
     * wrappers.
     */
    public static void setSupportActionBar(Object activity, Toolbar toolbar) {
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
    }

    public static void registerListener(SharedPreferences preferences, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Adds this listener to the listeners the preferences already hold.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void finish(Object activity) {
        ((AppCompatActivity) activity).finish();
    }
}
