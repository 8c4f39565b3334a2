/*
 * Confirm handler that clears the paired store's dirty flag, forgets the current pen and refreshes
 * the pen info screen.
 */
package com.belravan.android.sdk.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.belravan.android.sdk.response.PairedPenStore;

class ResetClickListener implements DialogInterface.OnClickListener {

    final PenInfoActivity activity;

    final Activity hostActivity;

    ResetClickListener(PenInfoActivity activity, Activity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissal happens only while the host activity is alive; the reset below runs either
        // way.
        if (hostActivity != null && !hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
            dialog.dismiss();
        }


        // The dirty flag is cleared before the pen is forgotten.
        PairedPenStore.getInstance().setDirty(false);

        activity.forgetPen();
        // Posting defers the refresh until this click handler has returned.
        Handler handler = new Handler();
        handler.post(activity.refreshRunnable);
    }

}
