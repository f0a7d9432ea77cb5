/*
 * Runnable whose variant picks an action on the PurchaseProDialogFragment held as the owner of a
 * BillingStateHandler. Variants 0 and 2 hide the progress bar, 1 queries purchases again, and any
 * other value shows a reconnect toast.
 */
package com.cyritra.incorporated.superclipboard;

import android.widget.Toast;

import billing.BillingStateHandler;

public final /* synthetic */ class BillingRunnable implements Runnable {
    public final /* synthetic */ int variant;
    public final /* synthetic */ BillingStateHandler holder;

    public /* synthetic */ BillingRunnable(BillingStateHandler holder, int variant) {
        this.variant = variant;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                ((PurchaseProDialogFragment) this.holder.owner).progressBar.setVisibility(8);
                return;
            case 1:
                ((PurchaseProDialogFragment) this.holder.owner).queryPurchases();
                return;
            case 2:
                ((PurchaseProDialogFragment) this.holder.owner).progressBar.setVisibility(8);
                return;
            default:
                // 0 is Toast.LENGTH_SHORT; the cast assumes that owner is the dialog fragment.
                Toast.makeText(((PurchaseProDialogFragment) this.holder.owner).getContext(), "Billing service disconnected. Trying to reconnect...", 0).show();
                return;
        }
    }
}
