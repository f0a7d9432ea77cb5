package com.cyritra.incorporated.superclipboard;

import androidx.fragment.app.Fragment;

/**
 * Carries a list fragment to the background step that loads its rows.
 */
public final class FragmentHolder {
    /**
     * Any Fragment is accepted; the holder does no check.
     */
    public final Fragment fragment;

    public FragmentHolder(Fragment fragment) {
        this.fragment = fragment;
    }
}
