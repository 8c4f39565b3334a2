/*
 * Click handler for the connect prompt's Ignore button; it holds its creating runnable but does
 * nothing, so clicking only closes the dialog.
 */
package com.belravan.android.sdk.app;

import android.content.DialogInterface;

class ConnectDialogNegativeListener implements DialogInterface.OnClickListener {

    final ConnectDialogRunnable parent;

    ConnectDialogNegativeListener(ConnectDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-Op
    }

}
