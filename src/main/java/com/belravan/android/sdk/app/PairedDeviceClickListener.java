/*
 * Dialog click handler that forgets the uid most recently paired with the given record, then
 * schedules the activity's refresh.
 */
package com.belravan.android.sdk.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;

import java.util.List;

class PairedDeviceClickListener implements DialogInterface.OnClickListener {

    final PenInfoActivity activity;

    final Activity hostActivity;

    final LSDeviceRecord deviceRecord;

    PairedDeviceClickListener(PenInfoActivity activity, Activity hostActivity,
                              LSDeviceRecord deviceRecord) {

        this.activity = activity;
        this.hostActivity = hostActivity;
        this.deviceRecord = deviceRecord;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissal is skipped once the host is finishing or destroyed; the removal below runs
        // either way.
        if (hostActivity != null && !hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
            dialog.dismiss();
        }

        String uid = null;
        List<String> previousUids = deviceRecord.getPairedDevices();
        // With no paired uids, nothing is removed and no refresh is posted.
        if (previousUids.size() > 0) {
            uid = previousUids.get(previousUids.size() - 1);

            // indexOf returns the first match: for uids [a, b, c] the index is 2, but if the last
            // uid also appears earlier, the earlier position is used.
            byte[] deviceId = PairedPenStore.getInstance().getEntryData(previousUids.indexOf(uid));

            activity.removePairedDevice(deviceId);
            // The Handler binds to the click thread's looper, so the refresh runs after this click
            // returns.
            Handler handler = new Handler();
            handler.post(activity.refreshRunnable);
        }
    }

}
