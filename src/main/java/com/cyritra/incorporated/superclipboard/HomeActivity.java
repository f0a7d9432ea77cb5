/*
 * The launcher screen. Tabs swap between a clip list and a note list, a button opens a blank note
 * dialog, and the menu opens settings, Pro or About. The capture button reads a stored running
 * flag through ServiceStateUtil. It then either stops all services or walks through the overlay
 * and accessibility checks before setting the flag and starting FloatingWindowService. The button
 * label is refreshed from that flag after each press and whenever the screen resumes.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;

/**
 * The launcher: the clips and notes in two tabs, a new note, capture on and off, and the menu to
 * settings, Pro and About.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the layout inflates
        // with the default theme.
        setTheme(FloatingWindowService.themeResId(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar(findViewById(R.id.home_toolbar));

        TabLayout tabs = findViewById(R.id.home_tab_layout);
        // Only a new selection swaps the list; reselecting the tab already shown keeps the current
        // fragment.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // No note is passed, so the dialog creates a new one.
        findViewById(R.id.add_note_button).setOnClickListener(v -> new CreateNoteDialogFragment().show(getSupportFragmentManager(), CreateNoteDialogFragment.TAG));
        findViewById(R.id.start_capture_button).setOnClickListener(v -> toggleCapture());

        // Only on a first start, because after recreation the fragment manager restores the shown
        // list and any open dialog by itself.
        if (savedInstanceState == null) {
            showList(0);
            // The capture method chooser appears whenever no capture_method preference is stored
            // yet.
            if (!PreferenceManager.getDefaultSharedPreferences(this).contains("capture_method")) {
                new CaptureMethodDialogFragment().show(getSupportFragmentManager(), CaptureMethodDialogFragment.TAG);
            }
        }
    }

    private void showList(int tab) {
        // Tab 0 shows clips and any other tab shows notes; a new fragment replaces the old one
        // each time, so the list loads again from the database.
        Fragment list = tab == 0 ? new ClipboardFragment() : new NoteFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, list).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relabels the button from the running flag each time the screen comes back to the front.
        showCaptureState();
    }

    /**
     * While capture runs (the running flag), the button stops it instead of starting it.
     */
    private void toggleCapture() {
        // Decided by the stored flag that startCapture sets, not by asking the service.
        if (ServiceStateUtil.isClipboardServiceRunning(this)) {
            ServiceManager.stopAllServices(this);
        } else {
            startCapture();
        }
        // If startCapture returned early to ask for a permission, the flag is still unset and the
        // label stays "Start capture".
        showCaptureState();
    }

    private void showCaptureState() {
        ((Button) findViewById(R.id.start_capture_button)).setText(ServiceStateUtil.isClipboardServiceRunning(this) ? "Stop capture" : "Start capture");
    }

    /**
     * Capture needs the accessibility service in both methods, and manual capture also needs the
     * overlay permission for its window; a missing one is asked for first.
     */
    private void startCapture() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to auto, so with no preference stored capture runs headless and needs no
        // overlay permission.
        boolean headless = "auto".equals(prefs.getString("capture_method", "auto"));
        // Without the overlay permission the user is sent to its settings screen and capture is
        // not started; a later press tries again.
        if (!headless && !Settings.canDrawOverlays(this)) {
            Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            // When no activity handles the overlay settings intent, manual mode is marked disabled
            // in preferences and the user is told, still without starting.
            if (overlay.resolveActivity(getPackageManager()) == null) {
                prefs.edit().putBoolean("manual_mode_disabled", true).apply();
                Toast.makeText(this, "Manual mode is not available on this device.", Toast.LENGTH_LONG).show();
            } else {
                startActivity(overlay);
            }
            return;
        }
        // The setting holds a colon-separated list of flattened component names; a substring
        // search finds this one, and null (nothing enabled) counts as off.
        String enabled = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        String service = new ComponentName(this, ClipboardAccessibilityService.class).flattenToString();
        if (enabled == null || !enabled.contains(service)) {
            Toast.makeText(this, "Turn on Super Clipboard in Accessibility.", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            return;
        }
        // The flag is set before the service starts, so the label and the toggle see capture as on
        // right away.
        ServiceStateUtil.setClipboardServiceRunning(this, true);
        // EXTRA_HEADLESS tells the service whether the auto method was chosen.
        startService(new Intent(this, FloatingWindowService.class).putExtra(FloatingWindowService.EXTRA_HEADLESS, headless));
        Toast.makeText(this, "Capture is on", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item goes to the superclass and returns its result.
        int id = item.getItemId();
        if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.menu_pro) {
            new PurchaseProDialogFragment().show(getSupportFragmentManager(), "PurchaseProDialog");
        } else if (id == R.id.menu_about) {
            new AboutDialogFragment().show(getSupportFragmentManager(), "AboutDialog");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
