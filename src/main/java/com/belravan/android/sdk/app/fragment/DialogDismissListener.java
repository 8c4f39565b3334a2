/*
 * Closes a dialog on click. It clears the activity's pen-name-dialog flag first, then dismisses
 * the dialog only while the activity is neither finishing nor destroyed.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Dialog;
import android.view.View;

import com.belravan.android.sdk.app.PenHomeActivity;

/**
 * Dismisses the dialog and clears the dialog-visible flag.
 */
class DialogDismissListener implements View.OnClickListener {
    final SectionedListFragment fragment;
    final PenHomeActivity activity;
    final Dialog dialog;

    DialogDismissListener(final SectionedListFragment fragment,
                                 final PenHomeActivity activity, final Dialog dialog) {
        this.fragment = fragment;
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        // With no activity nothing happens, so the flag stays set and the dialog stays open.
        if(activity != null) {
            activity.setPenNameDlgVisible(false);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        }
    }
}
