/*
 * Forwards a click to a static handler on PurchaseProDialogFragment with the stored fragment and
 * the clicked view: variant 0 goes to onPurchaseClicked and any other value goes to
 * onCloseClicked.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

public final /* synthetic */ class PurchaseProClickListener implements View.OnClickListener {
    public final /* synthetic */ int variant;
    public final /* synthetic */ PurchaseProDialogFragment fragment;

    public /* synthetic */ PurchaseProClickListener(PurchaseProDialogFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                PurchaseProDialogFragment.onPurchaseClicked(this.fragment, view);
                return;
            default:
                PurchaseProDialogFragment.onCloseClicked(this.fragment, view);
                return;
        }
    }
}
