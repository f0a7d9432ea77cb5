package com.cyritra.incorporated.superclipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Opened after an inferred copy. Android lets only the focused app read the clipboard, so the clip
 * is read once this window has focus, handed on as ACTION_NEW_CLIPBOARD_ITEM, and the window closes.
 */
public class ClipboardAccessActivity extends Activity {
    public static final String EXTRA_TEXT = "clipboard_text";
    public static final String EXTRA_TYPE = "clipboard_type";

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus allows the read; losing focus does nothing and leaves the window
        // open.
        if (!hasFocus) return;
        ClipData clip = getSystemService(ClipboardManager.class).getPrimaryClip();
        // An empty clipboard or a first item without text sends nothing, but the window still
        // closes.
        if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
            // Trimmed first, so the type is judged on the same text that is sent.
            String text = clip.getItemAt(0).getText().toString().trim();
            Intent intent = new Intent(FloatingWindowService.ACTION_NEW_CLIPBOARD_ITEM)
                    .putExtra(EXTRA_TEXT, text)
                    .putExtra(EXTRA_TYPE, FloatingWindowService.clipType(text));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
