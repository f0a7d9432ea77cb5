/*
 * Switches the floating window between its clip list and note list by visibility, keeping exactly
 * one of them shown.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab 0 of the floating window shows the clip list, tab 1 the notes.
 */
public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    private final FloatingWindowService service;

    public TabSelectedListener(FloatingWindowService service) {
        this.service = service;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Any position other than 0 counts as the notes tab. GONE also removes the hidden list
        // from layout.
        boolean clips = tab.getPosition() == 0;
        service.mRecyclerView.setVisibility(clips ? View.VISIBLE : View.GONE);
        service.mNoteRecyclerView.setVisibility(clips ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
