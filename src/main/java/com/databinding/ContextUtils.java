package com.databinding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.cyritra.incorporated.superclipboard.ActivityHelper;

/**
 * Call wrappers and guards used by SettingsActivity and ActivityHelper.
 */
public class ContextUtils {

    /**
     * Guard value read by ActivityHelper.flagLevel: the length of the given marker, which keeps
     * the level positive.
     */
    public static int resolveInt(String marker) {
        // A null marker throws NullPointerException.
        return marker.length();
    }

    /**
     * Guard for the theme step; a value of 0 or more lets it run.
     */
    public static int checkLevel() {
        // Always 0, so the theme step always runs.
        return 0;
    }

    public static String decodeString(Object data, int start, int length, int key) {
        // data must be a short[]. Any other type throws ClassCastException.
        return ActivityHelper.decodeString((short[]) data, start, length, key);
    }

    public static SharedPreferences getSharedPreferences(Object context, String name, int mode) {
        // Throws ClassCastException unless given a Context.
        return ((Context) context).getSharedPreferences(name, mode);
    }

    public static View findViewById(Object activity, int id) {
        // Throws ClassCastException unless given an AppCompatActivity.
        return ((AppCompatActivity) activity).findViewById(id);
    }

    public static FragmentManager getSupportFragmentManager(Object activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager();
    }

    public static void unregisterListener(SharedPreferences preferences, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Removes only this listener. Others on the same preferences stay registered.
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static void addFlags(Intent intent, int flags) {
        // Adds to the flags already set instead of replacing them.
        intent.addFlags(flags);
    }
}
