/*
 * Posted by dismissAndExit with a one-second delay. Unlike ExitAppRunnable it leaves the process
 * running, only marking the activity as exit-requested and finishing it if it is still alive.
 */
package com.belravan.android.sdk.app.fragment;

import com.belravan.android.sdk.app.PenInfoActivity;

//Finishes the activity when run
class FinishActivityRunnable implements Runnable {
    final FirmwareUpdateFragment dialog;
    final PenInfoActivity activity;

    FinishActivityRunnable(FirmwareUpdateFragment f, PenInfoActivity activity) {
        this.dialog = f;
        this.activity = activity;
    }

    @Override public void run() {
        if(activity != null) {
            activity.setExitRequested(true);
            if(!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }
}
