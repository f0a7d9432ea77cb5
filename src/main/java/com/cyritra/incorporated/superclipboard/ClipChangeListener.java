/*
 * Forwards every change of the primary clip to FloatingWindowService.runEmptyOnCreate, passing no
 * clip data.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.ClipboardManager;

public final class ClipChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    @Override
    public final void onPrimaryClipChanged() {
        FloatingWindowService.runEmptyOnCreate();
    }
}
