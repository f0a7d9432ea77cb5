/*
 * Settings screen that themes itself from a stored string preference, shows a toolbar with up
 * navigation, and hosts a SettingsFragment. Strings it needs come from one shared short array,
 * which the decode helpers read as offset and length slices. It listens to the default shared
 * preferences only between onResume and onPause. When one particular key changes, it starts
 * HomeActivity in a new task and finishes itself. The static wrappers cast their Object arguments
 * and act only when the matching helper's level check passes.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.databinding.ActivityCompatHelper;
import com.databinding.ActivityUtils;
import com.databinding.ContextUtils;

public class SettingsActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Its 54 values are read in slices at offsets 0, 4, 15, 20, 24, 28, 31, 37 and 43. Each slice
     * ends where the next begins, so every value belongs to exactly one decoded string.
     */
    private static final short[] encoded = new short[]{767, 753, 744, 760, 2507, 2519, 2522, 2514, 2522, 2528, 2524, 2512, 2515, 2512, 2509, 397, 408, 399, 399, 388, 1644, 1653, 1650, 1655, 3119, 3130, 3113, 3121, 2514, 2501, 2500, 2681, 2662, 2656, 2659, 2666, 2683, 513, 540, 527, 512, 521, 523, 1310, 1282, 1295, 1287, 1295, 1333, 1289, 1285, 1286, 1285, 1304};

    public static void configureActionBar(Object object) {
        if (ActivityHelper.flagLevel() < 0) return;
        ((ActionBar) object).show();
    }

    /**
     * Reads the theme preference from the default preferences file in mode 0 (MODE_PRIVATE), using
     * the string at slice 0..4 as the fallback value. It then maps that stored name to a theme
     * resource.
     */
    private void applyTheme() {
        final Object object = encodedData();
        final String default_value = ActivityUtils.decodeString(object, 0, 4, 669);
        final Object preferencesName = defaultPreferencesName(this);
        final SharedPreferences pref = ContextUtils.getSharedPreferences(this, (String) preferencesName, 0);
        final String key = ContextUtils.decodeString(object, 4, 11, 2495);
        // switchString gives an index from 0 to 6 for a known name and -1 for anything else. Only
        // -1 reaches the default branch.
        switch (switchString(ActivityUtils.getStringPref(pref, key, default_value), default_value)) {
            case 0:
                ActivityHelper.setTheme(this, 2131952284);
                break;
            case 1:
                ActivityHelper.setTheme(this, 2131952288);
                break;
            case 2:
                ActivityHelper.setTheme(this, 2131952287);
                break;
            case 3:
                ActivityHelper.setTheme(this, 2131952278);
                break;
            case 4:
                ActivityHelper.setTheme(this, 2131952281);
                break;
            case 5:
                ActivityHelper.setTheme(this, 2131952285);
                break;
            case 6:
                ActivityHelper.setTheme(this, 2131952282);
                break;
            // This is the same resource as case 3, the index of the fallback value. An unknown
            // stored name therefore gets the same theme as an unset preference.
            default:
                ActivityHelper.setTheme(this, 2131952278);
                break;
        }
    }

    /**
     * Maps the stored theme name to its position in the theme list, or -1 if it is not known.
     */
    private static int switchString(String value, String default_value) {
        // The hash only narrows the candidates. Each case then checks full equality, because
        // different strings can share a hash, and a hash match that fails the check returns -1
        // instead of an index.
        switch (ActivityUtils.stringHash(value)) {
            case -1008851410:
                return ActivityUtils.stringEquals(value, ActivityHelper.decodeString(encodedData(), 37, 6, 622)) ? 0 : -1;
            case -816343937:
                return ActivityUtils.stringEquals(value, ActivityUtils.decodeString(encodedData(), 31, 6, 2575)) ? 1 : -1;
            case 112785:
                return ActivityUtils.stringEquals(value, ContextUtils.decodeString(encodedData(), 28, 3, 2464)) ? 2 : -1;
            case 3027034:
                // Compares against the caller's fallback value instead of decoding a slice. An
                // unset preference, which returns that fallback, therefore maps to index 3.
                return ActivityUtils.stringEquals(value, default_value) ? 3 : -1;
            case 3181155:
                return ActivityUtils.stringEquals(value, ActivityHelper.decodeString(encodedData(), 24, 4, 3144)) ? 4 : -1;
            case 3441014:
                return ActivityUtils.stringEquals(value, ActivityHelper.decodeString(encodedData(), 20, 4, 1564)) ? 5 : -1;
            case 98619139:
                return ActivityUtils.stringEquals(value, ContextUtils.decodeString(encodedData(), 15, 5, 490)) ? 6 : -1;
            default:
                return -1;
        }
    }

    public static int commitTransaction(Object object, boolean flag) {
        if (ActivityHelper.flagLevel() < 0) return 0;
        return ((FragmentTransaction) object).commit();
    }

    public static String defaultPreferencesName(Object context) {
        if (ActivityHelper.flagLevel() < 0) return null;
        return PreferenceManager.getDefaultSharedPreferencesName((Context) context);
    }

    /**
     * Returns the shared array only when flagLevel is positive, and null otherwise.
     */
    public static short[] encodedData() {
        if (ActivityHelper.flagLevel() <= 0) return null;
        return encoded;
    }

    public static void setDisplayHomeEnabled(Object object, boolean flag) {
        if (ActivityCompatHelper.checkLevel() != 0) return;
        ((ActionBar) object).setDisplayHomeAsUpEnabled(flag);
    }

    public static void applyThemeFrom(Object object) {
        if (ContextUtils.checkLevel() < 0) return;
        ((SettingsActivity) object).applyTheme();
    }

    public static void replaceFragment(Object object, Object fragment, int id) {
        if (ActivityUtils.checkLevel() < 0) return;
        ((FragmentTransaction) object).replace(id, (Fragment) fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated afterwards pick it up.
        applyThemeFrom(this);
        super.onCreate(savedInstanceState);
        ActivityHelper.setContentView(this, 2131492894);
        ActivityCompatHelper.setSupportActionBar(this, (Toolbar) ContextUtils.findViewById(this, 2131296833));
        if (ActivityHelper.getSupportActionBar(this) != null) {
            setDisplayHomeEnabled(ActivityHelper.getSupportActionBar(this), true);
            configureActionBar(ActivityHelper.getSupportActionBar(this));
        }
        // On recreation the fragment manager restores the existing fragment. Replacing only on a
        // fresh start avoids adding a second SettingsFragment.
        if (savedInstanceState == null) {
            Object transaction = ContextUtils.getSupportFragmentManager(this).beginTransaction();
            replaceFragment(transaction, new SettingsFragment(), 2131296749);
            commitTransaction(transaction, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so preference changes are handled only while
        // this screen is in the foreground.
        ContextUtils.unregisterListener(ContextUtils.getSharedPreferences(this, defaultPreferencesName(this), 0), this);
    }

    @Override
    public void onResume() {
        ActivityUtils.prepareResume(this);
        super.onResume();
        ActivityCompatHelper.registerListener(ContextUtils.getSharedPreferences(this, defaultPreferencesName(this), 0), this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Reacts only to the key decoded from slice 43..54. Changes to any other key are ignored
        // here.
        if (ActivityUtils.stringEquals(ContextUtils.decodeString(encodedData(), 43, 11, 1386), s)) {
            ActivityUtils.prepareRestart(this);
            Intent app_restart = new Intent(this, HomeActivity.class);
            // The value equals Intent.FLAG_ACTIVITY_NEW_TASK plus FLAG_ACTIVITY_CLEAR_TASK. The
            // existing task is cleared so HomeActivity starts fresh, and finish then removes this
            // screen.
            ContextUtils.addFlags(app_restart, 0x10008000);
            ActivityUtils.startActivity(this, app_restart);
            ActivityCompatHelper.finish(this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the support library that up navigation was handled here.
        ActivityUtils.navigateUp(this);
        return true;
    }
}
