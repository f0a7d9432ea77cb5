/*
 * Tests how SettingsActivity gates premium preferences. BillingClient's static recordPurchase and
 * clearPurchases set up and reset purchases for each test. For a non-premium user the locked
 * preferences show a fixed summary and open an info dialog instead of their own action, and buying
 * Pro from that dialog redraws the screen with the real summaries. Premium users get the normal
 * list dialog and the export picker, and a theme change while the screen is resumed relaunches
 * into HomeActivity in a new task. click() maps a key to its row, scrolls it into view and clicks
 * it, idling the looper around each step so views and fragment transactions are ready.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumSettingsTest {
    /**
     * The summary every locked preference shows to a non-premium user.
     */
    private static final String LOCKED = "Premium feature: Purchase Pro to unlock";
    private static final String INFO = "PremiumFeatureInfoDialog";
    /**
     * Tag under which androidx preference fragments show a preference's own dialog, such as a list
     * picker. It is used here to tell the real list dialog apart from the info dialog.
     */
    private static final String LIST = "androidx.preference.PreferenceFragment.DIALOG";
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static SettingsFragment settings(SettingsActivity a) {
        return (SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private static void click(SettingsFragment f, String key) {
        RecyclerView list = f.getListView();
        // The preference list's adapter implements PreferencePositionCallback, which maps a
        // preference key to its adapter position.
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(pos);
        // Idling after the scroll makes the row's view holder exist before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String summary(SettingsFragment f, String key) {
        // String.valueOf turns a null summary into "null" instead of throwing, so a missing
        // summary fails the comparison.
        return String.valueOf(f.findPreference(key).getSummary());
    }

    @After
    public void tearDown() {
        // Clears purchases recorded by a test so they do not carry into the next one.
        BillingClient.clearPurchases();
    }

    // Non-premium settings are locked, lead to the info dialog, and unlock when Pro is bought from it.
    @Test
    public void lockedUntilPremiumThenRedrawn() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment f = settings(a);
        FragmentManager fm = a.getSupportFragmentManager();
        for (String key : new String[]{"capture_method", "theme_color", "import_database", "export_database"}) {
            // The key is passed as the failure message, so a failing check names the preference.
            assertEquals(key, LOCKED, summary(f, key));
        }
        click(f, "export_database");
        // Clicking export while locked must open no document picker. It opens the info dialog,
        // which is dismissed next.
        assertNull(shadowOf(a).getNextStartedActivity());
        ((PremiumFeatureInfoDialogFragment) fm.findFragmentByTag(INFO)).dismiss();
        click(f, "theme_color");
        assertNotNull(fm.findFragmentByTag(INFO));
        // The locked theme preference opens the info dialog instead of its list dialog.
        assertNull(fm.findFragmentByTag(LIST));
        // Records the Pro purchase before the button is clicked, so the purchase flow can find it
        // and finish.
        BillingClient.recordPurchase(PurchaseProDialogFragment.PRODUCT_ID);
        ((DialogFragment) fm.findFragmentByTag(INFO)).requireView().findViewById(R.id.premium_get_pro_button).performClick();
        // Idling lets the purchase result and the screen redraw run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PremiumStatusUtil.isPremiumUser(ctx));
        // Looks the fragment up again because the redraw after unlocking may have replaced it.
        f = settings(a);
        assertEquals(ctx.getString(R.string.summary_theme_color), summary(f, "theme_color"));
        assertEquals(ctx.getString(R.string.summary_export_database), summary(f, "export_database"));
        // The info dialog must be gone once the purchase completes.
        assertNull(fm.findFragmentByTag(INFO));
    }

    // A premium user gets the own summaries and the real list dialog and export picker.
    @Test
    public void premiumUserGetsFeatures() {
        PremiumStatusUtil.setPremiumUser(ctx, true);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment f = settings(a);
        assertEquals(ctx.getString(R.string.summary_theme_color), summary(f, "theme_color"));
        assertEquals(ctx.getString(R.string.pref_capture_method_summary), summary(f, "capture_method"));
        assertEquals(ctx.getString(R.string.summary_import_database), summary(f, "import_database"));
        click(f, "theme_color");
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(LIST));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(INFO));
        click(f, "export_database");
        // For a premium user, export launches the ACTION_CREATE_DOCUMENT file picker.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(a).getNextStartedActivity().getAction());
    }

    // A theme change while resumed restarts into HomeActivity, which takes the new theme; other keys and a paused screen do not restart.
    @Test
    public void themeChangeRestartsIntoNewTheme() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity a = screen.get();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Changing a key other than the theme must not restart the screen.
        prefs.edit().putString("auto_delete", "7").commit();
        screen.pause();
        // A theme change made while paused, and the resume that follows, must not restart the
        // screen either.
        prefs.edit().putString("theme_color", "red").commit();
        screen.resume();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        prefs.edit().putString("theme_color", "green").commit();
        // Changing the theme while resumed starts HomeActivity and finishes the settings screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags makes this check require NEW_TASK and CLEAR_TASK together,
        // ignoring any other flags.
        assertEquals(flags, next.getFlags() & flags);
        assertTrue(a.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // callGetThemeResId returns the theme resource applied to the activity. The stored "green"
        // value must give the Green style.
        assertEquals(R.style.Theme_SuperClipboard_Green, (int) shadowOf(home).callGetThemeResId());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A newly opened settings screen also applies the stored theme.
        assertEquals(R.style.Theme_SuperClipboard_Green, (int) shadowOf(again).callGetThemeResId());
    }
}
