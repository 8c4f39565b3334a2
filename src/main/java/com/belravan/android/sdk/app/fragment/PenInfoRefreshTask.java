/*
 * Wraps a PenInfo snapshot and a connection flag into a Runnable, so the fragment's refreshViews
 * can be queued and run later with the values fixed at creation.
 */
package com.belravan.android.sdk.app.fragment;

import com.belravan.android.sdkservice.data.PenInfo;

/**
 * When updating status, refresh info and status
 */
class PenInfoRefreshTask implements Runnable {
    final SectionedListFragment fragment;
    final PenInfo penInfo;
    final boolean isConnected;

    PenInfoRefreshTask(final SectionedListFragment fragment, final PenInfo penInfo, final boolean isConnected) {
        super();
        this.fragment = fragment;
        this.penInfo = penInfo;
        this.isConnected = isConnected;
    }

    @Override
    public void run() {
        // Reads the fields set in the constructor, so later changes to the caller's variables do
        // not affect this refresh.
        fragment.refreshViews(penInfo, isConnected);
    }
}
