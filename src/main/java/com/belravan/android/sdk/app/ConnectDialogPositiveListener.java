/*
 * Handles the connect prompt's Pair or Connect button, reaching the host and device record through
 * the runnable that built the dialog.
 */
package com.belravan.android.sdk.app;

import android.content.DialogInterface;

class ConnectDialogPositiveListener implements DialogInterface.OnClickListener {

    final ConnectDialogRunnable parent;

    ConnectDialogPositiveListener(ConnectDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Records that report needing a PIN are sent to the host's PIN prompt; all others are
        // connected directly.
        if (parent.deviceRecord.needPinCode()) {
            parent.host.showPinCodeDialog(parent.deviceRecord);
        } else {
            parent.host.connectToRecord(parent.deviceRecord);
        }
    }

}
