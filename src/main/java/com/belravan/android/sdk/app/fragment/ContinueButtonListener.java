/*
 * Starts a firmware upload when Continue is clicked. The dialog is switched to its started and
 * uploading states, which sets mInProgress, before the service is asked to upload. A
 * RemoteException becomes the dialog's error message.
 */
package com.belravan.android.sdk.app.fragment;

import android.os.RemoteException;
import android.view.View;

/// Listener for "Continue" button
class ContinueButtonListener implements View.OnClickListener {

    final FirmwareUpdateFragment dialog;

    ContinueButtonListener(FirmwareUpdateFragment f) {
        this.dialog = f;
    }

    @Override public void onClick(View v) {
        try {
            dialog.showUploadStarted();
            dialog.showUploading();
            if(dialog.sdkApi != null) {
                dialog.sdkApi.startFirmwareUploadToSmartpen("com.belravan.smartpenutility");
            }
        } catch (RemoteException e) {
            dialog.showError(e.toString());
            e.printStackTrace();
        }
    }
}
