/*
 * Checks that SettingsActivity takes its theme from the theme_color preference, shows a toolbar
 * with up navigation, hosts SettingsFragment, and finishes on up. start() writes the preference
 * with commit before building the activity, so the value is stored by the time the activity picks
 * its theme.
 */
package com.cyritra.incorporated.superclipboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity start(String theme) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("theme_color", theme).commit();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static int theme(SettingsActivity a) {
        // Returns the theme resource id set on the activity, compared against the style constants
        // below.
        return shadowOf(a).callGetThemeResId();
    }

    // Toolbar as action bar with up arrow, the settings fragment, the stored theme, and up finishes.
    @Test
    public void showsToolbarFragmentAndThemeAndUpFinishes() {
        SettingsActivity a = start("red");
        assertEquals(R.style.Theme_SuperClipboard_Red, theme(a));
        Toolbar bar = a.findViewById(R.id.settings_toolbar);
        ActionBar ab = a.getSupportActionBar();
        assertNotNull(ab);
        assertTrue(ab.isShowing());
        // Masking the display options with DISPLAY_HOME_AS_UP gives nonzero only when the up flag
        // is set.
        assertNotEquals(0, ab.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertNotNull(bar.getNavigationIcon());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof SettingsFragment);
        ImageButton up = null;
        // The loop keeps the last ImageButton child of the toolbar, which is taken as the
        // navigation button.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) up = (ImageButton) bar.getChildAt(i);
        assertFalse(a.isFinishing());
        up.performClick();
        // Finishing becomes true only after the click, showing that up finishes the activity.
        assertTrue(a.isFinishing());
    }

    // An unknown or wrongly-cased theme name falls back to blue.
    @Test
    public void unknownThemeFallsBackToBlue() {
        // Names are matched case-sensitively: purple is unknown and Green differs from green, so
        // both fall back to blue while green gives the green theme.
        assertEquals(R.style.Theme_SuperClipboard_Blue, theme(start("purple")));
        assertEquals(R.style.Theme_SuperClipboard_Blue, theme(start("Green")));
        assertEquals(R.style.Theme_SuperClipboard_Green, theme(start("green")));
    }
}
