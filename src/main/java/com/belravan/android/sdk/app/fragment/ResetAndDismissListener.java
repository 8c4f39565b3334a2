/*
 * Forgets the pen through the home activity when the dialog button is clicked, then dismisses the
 * dialog while the activity is still alive; with a null activity nothing happens.
 */
package com.belravan.android.sdk.app.fragment;

import android.content.DialogInterface;

import com.belravan.android.sdk.app.PenHomeActivity;

/**
 * DismissListener that forgets the pen on click
 */
class ResetAndDismissListener implements DialogInterface.OnClickListener {
    final SectionedListFragment fragment;
    final PenHomeActivity activity;

    ResetAndDismissListener(final SectionedListFragment fragment, final PenHomeActivity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (activity != null) {
            // Runs before the liveness check, so the pen is forgotten even when the dialog is not
            // dismissed.
            activity.forgetPen();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        }
    }
}
