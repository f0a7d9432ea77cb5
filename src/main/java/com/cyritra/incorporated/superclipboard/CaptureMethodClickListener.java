/*
 * Forwards a tap to one of two static handlers on CaptureMethodDialogFragment, passing the stored
 * fragment and the clicked view: variant 0 goes to selectAutoCapture and any other value goes to
 * selectManualCapture.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

public final /* synthetic */ class CaptureMethodClickListener implements View.OnClickListener {
    public final /* synthetic */ int variant;
    public final /* synthetic */ CaptureMethodDialogFragment fragment;

    public /* synthetic */ CaptureMethodClickListener(CaptureMethodDialogFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                CaptureMethodDialogFragment.selectAutoCapture(this.fragment, view);
                return;
            default:
                CaptureMethodDialogFragment.selectManualCapture(this.fragment, view);
                return;
        }
    }
}
