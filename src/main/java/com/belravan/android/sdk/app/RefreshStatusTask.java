package com.belravan.android.sdk.app;

import com.belravan.android.sdk.app.fragment.PenInfoFragment;

/**
 * Requests the pen's info and lists the pens paired with this app again.
 */
class RefreshStatusTask implements Runnable {

	final PenSessionManager manager;

	RefreshStatusTask(PenSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		PenInfoFragment listFragment = PenInfoActivity.penListOf(manager.context);
		if (listFragment != null) {
			listFragment.setPairedPens(manager.getPairedDevices());
		}
		manager.requestPenInfo();
	}
}
