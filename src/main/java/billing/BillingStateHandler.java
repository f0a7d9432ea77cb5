/*
 * Receives the billing client's connection callbacks for the purchase dialog held in owner and
 * turns them into steps posted to the main looper. After a successful setup it calls
 * queryProductDetails on the dialog directly, then posts BillingRunnable kind 1. A failed setup
 * posts kind 2 and then a ClipboardEntryToastRunnable of kind 18 carrying the dialog and the
 * result. A lost connection posts kind 3.
 */
package billing;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.cyritra.incorporated.superclipboard.BillingRunnable;
import com.cyritra.incorporated.superclipboard.PurchaseProDialogFragment;

import app.tasks.ClipboardEntryToastRunnable;

/**
 * Hears the billing connection of the purchase dialog (its owner) and posts the steps that
 * follow to the main thread.
 */
public final class BillingStateHandler implements BillingClientStateListener {
    /**
     * Must be a PurchaseProDialogFragment, because a successful setup casts it to one.
     */
    public final Object owner;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingStateHandler(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ((PurchaseProDialogFragment) owner).queryProductDetails();
            mainHandler.post(new BillingRunnable(this, 1));
        } else {
            mainHandler.post(new BillingRunnable(this, 2));
            mainHandler.post(new ClipboardEntryToastRunnable(18, new DialogHolder(owner), billingResult));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        mainHandler.post(new BillingRunnable(this, 3));
    }
}
