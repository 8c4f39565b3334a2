/*
 * Closes the app from an AlertDialog button: it dismisses the dialog while the activity is alive,
 * finishes the activity, then ends the process with exit status 0.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Click handler for OnClick events in AlertDialogs
 */
class ExitAppDialogListener implements DialogInterface.OnClickListener {
    final SectionedListFragment fragment;
    final Activity activity;

    ExitAppDialogListener(final SectionedListFragment fragment, final Activity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
        // Checked separately from the liveness test above, so finish is still called on an
        // activity that is already finishing.
        if (activity != null) {
            activity.finish();
        }
        // The process ends here, so no later lifecycle callbacks or pending work run after this
        // click.
        System.exit(0);
    }
}
