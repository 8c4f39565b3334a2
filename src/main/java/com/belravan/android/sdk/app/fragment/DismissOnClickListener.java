/*
 * Dismisses an AlertDialog on a button click, provided the home activity given at construction is
 * non-null and neither finishing nor destroyed.
 */
package com.belravan.android.sdk.app.fragment;

import android.content.DialogInterface;

import com.belravan.android.sdk.app.PenHomeActivity;

/**
 * Click handler for OnClick events in AlertDialogs
 */
class DismissOnClickListener implements DialogInterface.OnClickListener {
    final SectionedListFragment fragment;
    final PenHomeActivity activity;

    DismissOnClickListener(final SectionedListFragment fragment, final PenHomeActivity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Same liveness rule as the cancel handler, so a click and a cancel leave the dialog in
        // the same state.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
