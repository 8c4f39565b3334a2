/*
 * Builds an OK-only notice that the pen needs a PIN code, titled with the pen's label, and queues
 * it for the host to show.
 */
package com.belravan.android.sdk.app;

import android.app.AlertDialog;

import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.smartpenutility.R;

class PinCodeDialogRunnable implements Runnable {

    final PenHomeActivity host;

    final LSDeviceRecord deviceRecord;

    PinCodeDialogRunnable(PenHomeActivity host, LSDeviceRecord deviceRecord) {
        this.host = host;
        this.deviceRecord = deviceRecord;
    }

    @Override
    public void run() {
        host.activityContext.setTheme(R.style.Theme_Belravan);
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setPositiveButton(android.R.string.ok, new PinCodeDialogOkListener(this));
        builder.setMessage(R.string.prompt_pin_code_required);
        builder.setTitle(deviceRecord.getLabel());
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Goes through enqueueFirst rather than enqueue, under the same "Dialog_Connection" tag as
        // the connect prompt; outside touches cannot cancel it.
        host.getDialogQueue().enqueueFirst(dialog, "Dialog_Connection");
    }

}
