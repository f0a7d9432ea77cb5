package com.cyritra.incorporated.superclipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Variant 0 stops the bubble service when the stop action arrives; other variants do nothing.
 */
public final /* synthetic */ class ActionBroadcastReceiver extends BroadcastReceiver {
    public final /* synthetic */ int variant;
    public final /* synthetic */ java.lang.Object fragment;

    public /* synthetic */ ActionBroadcastReceiver(int i, java.lang.Object obj) {
        this.variant = i;
        this.fragment = obj;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.variant) {
            case 0:
                // Other actions are ignored, so registering extra actions on this receiver has no
                // effect for variant 0.
                if ("com.cyritra.incorporated.superclipboard.STOP_BUBBLE_SERVICE".equals(intent.getAction())) {
                    ((BubbleService) this.fragment).stopSelf();
                }
                return;
        }
    }
}
