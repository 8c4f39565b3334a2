/*
 * Builds the prompt shown when a new pen is found and hands it to the host's dialog queue instead
 * of showing it. The pairingMode flag picks both the positive button text and the message text.
 * Both button listeners keep a reference back to this runnable to reach the host and the record.
 */
package com.belravan.android.sdk.app;

import android.app.AlertDialog;

import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.smartpenutility.R;

class ConnectDialogRunnable implements Runnable {

    final PenHomeActivity host;

    final boolean pairingMode;

    final LSDeviceRecord deviceRecord;

    ConnectDialogRunnable(PenHomeActivity host, boolean pairingMode, LSDeviceRecord deviceRecord) {
        this.host = host;
        this.pairingMode = pairingMode;
        this.deviceRecord = deviceRecord;
    }

    @Override
    public void run() {
        host.activityContext.setTheme(R.style.Theme_Belravan);
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setPositiveButton(pairingMode ? R.string.btn_pair : R.string.btn_connect, new ConnectDialogPositiveListener(this));
        builder.setNegativeButton(R.string.btn_ignore, new ConnectDialogNegativeListener(this));
        // The message is the localized pair or connect text, one space, then the pen's label.
        builder.setMessage(new StringBuilder().append(builder.getContext().getText(pairingMode ? R.string.text_pair_with_smartpen : R.string.text_connect_with_smartpen)).append(" ").append(deviceRecord.getLabel()).toString()).setTitle(R.string.title_new_smartpen_found);

        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not cancel it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        // The queue, not this runnable, decides when the dialog appears.
        host.getDialogQueue().enqueue(dialog, "Dialog_Connection");
    }

}
