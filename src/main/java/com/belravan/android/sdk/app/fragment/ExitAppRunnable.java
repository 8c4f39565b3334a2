/*
 * Posted by AbortButtonListener with a one-second delay. It marks the activity as exit-requested
 * and finishes it unless it is already finishing or destroyed.
 */
package com.belravan.android.sdk.app.fragment;

import com.belravan.android.sdk.app.PenInfoActivity;

//Finishes the activity and exits the process when run
class ExitAppRunnable implements Runnable {
    final AbortButtonListener listener;
    final PenInfoActivity activity;

    ExitAppRunnable(AbortButtonListener listener, PenInfoActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override public void run() {
        if(activity != null) {
            activity.setExitRequested(true);
            if(!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
            // Status 0 ends the process even when finish() was skipped.
            System.exit(0);
        }
    }
}
