/*
 * Runnable that asks the session manager singleton to finish pairing.
 */
package com.belravan.android.sdk.app;

import android.os.RemoteException;

class ServiceRestartRunnable implements Runnable {

    final PenInfoActivity activity;

    ServiceRestartRunnable(PenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // A RemoteException is dropped, so the caller gets no sign that the call failed.
            PenSessionManager.getInstance().finishPairing();
        } catch (RemoteException e) {
            //There's not much to do here.
        }
    }

}
