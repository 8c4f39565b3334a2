/*
 * Click handler for the firmware dialog's close button. It clears the dialog's mCanClose flag. It
 * then either schedules an app exit one second later on the main looper or, if the host is neither
 * finishing nor destroyed, dismisses the dialog allowing state loss.
 */
package com.belravan.android.sdk.app.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belravan.android.sdk.app.PenInfoActivity;

class AbortButtonListener implements View.OnClickListener {
    final FirmwareUpdateFragment dialog;
    final boolean exitOnDone;

    AbortButtonListener(FirmwareUpdateFragment f, boolean exit) {
        this.dialog = f;
        this.exitOnDone = exit;
    }

    @Override public void onClick(View v) {
        dialog.mCanClose = false;

        // The host is cast to PenInfoActivity, so any other host type throws ClassCastException
        // here.
        PenInfoActivity activity = (PenInfoActivity) dialog.getActivity();
        if(activity != null) {

            if (exitOnDone) {
                //Exit the whole app after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(new ExitAppRunnable(this, activity), 1000);
            } else if(!activity.isFinishing() && !activity.isDestroyed()) {
                //Just dismiss any error/cancellation message
                dialog.dismissAllowingStateLoss();
            }
        }
    }
}
