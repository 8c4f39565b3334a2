package com.belravan.android.sdk.app;

import android.app.Activity;
import android.os.RemoteException;

import com.belravan.android.sdkservice.SdkApi;

/**
 * "Cancel" in the dialog of an optional firmware update: closes it and skips the update.
 */
class CancelUpdateListener extends ContinueUpdateListener {

	CancelUpdateListener(PenSessionManager manager, Activity activity) {
		super(manager, activity);
	}

	/**
	 * Replaces the continue answer: the service skips the upload for this app's package.
	 */
	@Override
	void answer(SdkApi sdkApi) throws RemoteException {
		sdkApi.skipFirmwareUploadToSmartpen(manager.packageName);
	}
}
