/*
 * Dismisses an AlertDialog when it is cancelled, such as by the back key or an outside touch,
 * provided the home activity given at construction is non-null and still alive.
 */
package com.belravan.android.sdk.app.fragment;

import android.content.DialogInterface;

import com.belravan.android.sdk.app.PenHomeActivity;

/**
 * Cancel handler for cancel events in AlertDialogs
 */
class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final SectionedListFragment fragment;
    final PenHomeActivity activity;

    DismissOnCancelListener(final SectionedListFragment fragment, final PenHomeActivity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // A finishing or destroyed activity skips the dismiss, so nothing is done to a window that
        // is being torn down.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
