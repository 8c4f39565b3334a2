/*
 * Posted to the main looper by showAlreadyInstalled so mCanClose becomes true on a later
 * main-thread turn.
 */
package com.belravan.android.sdk.app.fragment;

/// Marks the dialog as closable
class SetCanCloseRunnable implements Runnable {
    final FirmwareUpdateFragment dialog;

    SetCanCloseRunnable(FirmwareUpdateFragment f) {
        dialog = f;
    }

    @Override public void run() {
        dialog.mCanClose = true;
    }
}
