package com.belravan.android.sdk.app;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Continue" in the firmware update dialog: closes it; the update then goes on in the modal the
 * service opens with onFirmwareUpdateStart.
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
	}
}
