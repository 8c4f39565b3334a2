package com.belravan.android.sdk.app;

import android.content.DialogInterface;

class ConnectDialogPositiveListener implements DialogInterface.OnClickListener {

    final ConnectDialogRunnable parent;

    ConnectDialogPositiveListener(ConnectDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (parent.deviceRecord.needPinCode()) {
            parent.host.showDeviceDisconnected(parent.deviceRecord);
        } else {
            parent.host.forgetDevice(parent.deviceRecord);
        }
    }

}
