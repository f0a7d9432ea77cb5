/*
 * Exercises the Pro purchase flow of HomeActivity against the BillingClient in this package set,
 * whose purchase list is static and so shared by every test. Each test records purchases first,
 * builds the activity, and opens dialogs through menu clicks with open(). It then checks the
 * premium flag through PremiumStatusUtil, the latest toast and the About dialog's title.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Purchases live in a static list on BillingClient; without clearing, a purchase recorded
        // by one test would still be returned by queryPurchasesAsync in the next.
        BillingClient.clearPurchases();
    }

    private static DialogFragment open(HomeActivity home, int item, String tag) {
        shadowOf(home).clickMenuItem(item);
        // Runs pending main-looper work so the fragment committed by the menu click is attached
        // before the lookup; the lookup gives null when no fragment with that tag was added.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String aboutTitle(HomeActivity home) {
        return ((TextView) open(home, R.id.menu_about, "AboutDialog").requireView().findViewById(R.id.about_title)).getText().toString();
    }

    // The Pro dialog shows the price, and a purchase without a store leaves the user unpaid.
    @Test
    public void unpaidPurchaseFails() {
        // A purchase of another product must not unlock Pro, so the flag stays false.
        BillingClient.recordPurchase("some_other_product");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = open(home, R.id.menu_pro, "PurchaseProDialog").requireView();
        Button buy = v.findViewById(R.id.purchase_button);
        // The billing client lists $1.99 for every product it is asked about, so this is the text
        // the dialog builds from that price.
        assertEquals("Buy Pro for $1.99", buy.getText().toString());
        assertTrue(buy.isEnabled());
        assertEquals(View.GONE, v.findViewById(R.id.purchase_progress).getVisibility());
        assertFalse(PremiumStatusUtil.isPremiumUser(ctx));
        // launchBillingFlow reports BILLING_UNAVAILABLE to the listener, so the user stays unpaid
        // and a failure toast follows.
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PremiumStatusUtil.isPremiumUser(ctx));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
        assertEquals(ctx.getString(R.string.app_name), aboutTitle(home));
    }

    // A recorded Pro purchase is acknowledged on opening, makes the user premium, and is restored if the flag is lost.
    @Test
    public void recordedPurchaseUnlocksPro() {
        BillingClient.recordPurchase(PurchaseProDialogFragment.PRODUCT_ID);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Null means no PurchaseProDialog remains after the click, yet the next lines show the
        // flag set and the thank-you toast shown.
        assertNull(open(home, R.id.menu_pro, "PurchaseProDialog"));
        assertTrue(PremiumStatusUtil.isPremiumUser(ctx));
        assertEquals("Thank you! Pro is unlocked.", ShadowToast.getTextOfLatestToast());
        assertEquals("Super Clipboard Pro", aboutTitle(home));
        // Clearing the flag and opening the dialog again shows that the recorded purchase restores
        // premium status.
        PremiumStatusUtil.setPremiumUser(ctx, false);
        open(home, R.id.menu_pro, "PurchaseProDialog");
        assertTrue(PremiumStatusUtil.isPremiumUser(ctx));
    }
}
