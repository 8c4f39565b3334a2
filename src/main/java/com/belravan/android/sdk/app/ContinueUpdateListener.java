package com.belravan.android.sdk.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.belravan.android.sdkservice.SdkApi;

/**
 * "Continue" in the firmware update dialog: closes it and starts the update. The service opens the
 * pen that waits for it, then the modal opens with onFirmwareUpdateStart, and its "Continue" sends.
 */
class ContinueUpdateListener implements DialogInterface.OnClickListener {

	final PenSessionManager manager;

	final Activity activity;

	ContinueUpdateListener(PenSessionManager manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ((activity != null) && !activity.isFinishing() && !activity.isDestroyed()) {
			dialog.dismiss();
		}
		if (manager.sdkApi != null) {
			try {
				answer(manager.sdkApi);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/** Tells the service the user's answer. */
	void answer(SdkApi sdkApi) throws RemoteException {
		sdkApi.startFirmwareUploadToSmartpen(manager.packageName);
	}
}
