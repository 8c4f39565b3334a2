/*
 * Handles a click in the dialog that removes a paired pen. It dismisses the dialog while the
 * activity is still alive. Then, through the PenHomeActivity behind the given context, it either
 * forgets the pen or removes the paired device named by the item's payload. Last, it queues a
 * RemoveItemRunnable on the UI thread, passing this listener.
 */
package com.belravan.android.sdk.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.belravan.android.sdk.app.NameValuePair;
import com.belravan.android.sdk.app.PenHomeActivity;
import com.belravan.android.sdk.response.PairedPenStore;

/**
 * Handles a click in the confirmation dialog.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final SectionedListFragment fragment;
    final Activity activity;
    final Context context;
    final NameValuePair nameValue;
    final String deviceName;

    ConfirmClickListener(final SectionedListFragment fragment,
                                 final Activity activity, final Context context,
                                 final NameValuePair nameValue,
                                 final String deviceName) {
        this.fragment = fragment;
        this.activity = activity;
        this.context = context;
        this.nameValue = nameValue;
        this.deviceName = deviceName;
    }
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (activity != null &&
            !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
        final PenHomeActivity penHomeActivity = (PenHomeActivity) context;
        if (penHomeActivity != null) {
            final byte[] deviceId = nameValue.getPayload();
            // The forget path runs when the stored device id equals deviceName, ignoring case. Any
            // other name removes the device by its payload bytes instead.
            if(PairedPenStore.getInstance().getDeviceId().equalsIgnoreCase(deviceName)) {
                penHomeActivity.forgetPen();
            } else {
                penHomeActivity.removePairedDevice(deviceId);
            }
            penHomeActivity.runOnUiThread(new RemoveItemRunnable(this));
        }
    }
}
