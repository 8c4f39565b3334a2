/*
 * Closes the rename dialog without renaming. It clears the activity's pen-name-dialog flag, which
 * showRenameDialog set on opening, then dismisses the dialog while the activity is still alive.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Dialog;
import android.view.View;

import com.belravan.android.sdk.app.PenHomeActivity;

/*
 * Listener for cancel button in rename dialog.
 */
class RenameCancelListener implements View.OnClickListener {
    final RegistrationFragment outer;
    final PenHomeActivity activity;
    final Dialog dialog;

    RenameCancelListener(final RegistrationFragment outer,
                                 final PenHomeActivity activity, final Dialog dialog) {
        this.outer = outer;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A null activity leaves both the flag and the dialog untouched.
        if(activity != null) {
            activity.setPenNameDlgVisible(false);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        }
    }
}
