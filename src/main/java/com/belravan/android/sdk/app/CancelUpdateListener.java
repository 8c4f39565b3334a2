package com.belravan.android.sdk.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.RemoteException;

/**
 * "Cancel" in the dialog of an optional firmware update: closes it and skips the update.
 */
class CancelUpdateListener extends ContinueUpdateListener {

	CancelUpdateListener(PenSessionManager manager, Activity activity) {
		super(manager, activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		if (manager.sdkApi != null) {
			try {
				manager.sdkApi.skipFirmwareUploadToSmartpen(manager.packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
