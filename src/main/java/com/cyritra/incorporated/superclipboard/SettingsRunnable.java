/*
 * Runnable posted to the UI thread by SettingsFragment: variant 0 shows the export-success toast
 * and any other value shows the import-failure toast, both through the fragment's static run
 * methods.
 */
package com.cyritra.incorporated.superclipboard;

public final /* synthetic */ class SettingsRunnable implements Runnable {
    public final /* synthetic */ int variant;
    public final /* synthetic */ SettingsFragment fragment;

    public /* synthetic */ SettingsRunnable(SettingsFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                SettingsFragment.runExportSuccess(this.fragment);
                return;
            default:
                SettingsFragment.runImportFailure(this.fragment);
                return;
        }
    }
}
