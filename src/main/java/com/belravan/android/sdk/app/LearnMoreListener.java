package com.belravan.android.sdk.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

/**
 * "Learn more" in the firmware update dialog: opens the page about the firmware update. The dialog
 * is shown again once the click has closed it, so that Continue or Cancel still answers the pen.
 */
class LearnMoreListener implements DialogInterface.OnClickListener {

	final PenSessionManager manager;

	LearnMoreListener(PenSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pen-maker.example/ls3firmware"));
			manager.context.startActivity(intent);
		} catch (Exception e) {
			Log.e(PenSessionManager.TAG, "LearnMoreListener - can't open the firmware page: " + e.getMessage());
		}
		new Handler().post(((Dialog) dialog)::show);
	}
}
