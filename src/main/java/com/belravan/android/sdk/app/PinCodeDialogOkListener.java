/*
 * OK-button handler for the PIN prompt; it holds its creating runnable but does nothing beyond
 * letting the dialog close.
 */
package com.belravan.android.sdk.app;

import android.content.DialogInterface;

class PinCodeDialogOkListener implements DialogInterface.OnClickListener {

    final PinCodeDialogRunnable parent;

    PinCodeDialogOkListener(PinCodeDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // No-op
    }

}
