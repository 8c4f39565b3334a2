/*
 * Broadcast receiver that forwards a pen-disconnected broadcast to the session manager singleton.
 */
package com.belravan.android.sdk.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

final class PenDisconnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent in) {
        PenSessionManager psm;

        String action = in.getAction();

        // Any other action is ignored; the action string must match exactly.
        if ("com.belravan.sdkservice.PEN_DISCONNECTED".equals(action)) {
            try {
                psm = PenSessionManager.getInstance();
                // No device or extra data is passed; both arguments are null.
                psm.onDisconnectedDevice(null, null);

            } catch (RemoteException remoteException) {
                // A remote failure is only logged, under the pen info activity's tag.
                Log.e(PenInfoActivity.TAG, "onReceive event=com.belravan.sdkservice.PEN_DISCONNECTED, err="
                        + remoteException.getMessage());
            }
        }
    }

}
