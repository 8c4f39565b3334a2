package com.belravan.android.sdk.app.fragment;

import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

import com.belravan.smartpenutility.R;

/// Handles the cancel button: aborts an upload in progress or closes the dialog
class CancelButtonListener implements View.OnClickListener {
    final FirmwareUpdateFragment dialog;
    final Button cancelButton;

    CancelButtonListener(FirmwareUpdateFragment dlg, Button btn) {
        this.dialog = dlg;
        this.cancelButton = btn;
    }

    /**
     * One button, three states. In progress and not failed aborts the upload. Failed disconnects
     * from the pen. Anything else just dismisses.
     */
    @Override public void onClick(View v) {
        //This button is used for both canceling installation and exiting
        if (dialog.mInProgress && !dialog.mFailed) {
            //Cancel the in-progress operation
            try {
                if(dialog.sdkApi != null) {
                    dialog.sdkApi.abortFirmwareUploadToSmartpen("com.belravan.smartpenutility");
                }
                // The flag clears only if the abort call did not throw; on RemoteException
                // showError marks the dialog failed instead.
                dialog.mInProgress = false;
                cancelButton.setText(R.string.btn_cancel);
            } catch (RemoteException e) {
                dialog.showError(e.toString());
                e.printStackTrace();
            }
        } else if (dialog.mFailed) {
            try {
                if(dialog.sdkApi != null) {
                    dialog.sdkApi.disconnectFromBleDevice("com.belravan.smartpenutility");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // Dismissal runs in finally, so the dialog closes even if the disconnect throws.
                dialog.dismiss();
            }
        } else {
            //This is just a "continue" - dismiss the dialog
            dialog.dismiss();
        }
    }
}
