package com.belravan.android.sdk.app;

import com.belravan.android.sdk.app.fragment.PenInfoFragment;

/**
 * Shows the pen that is connected in the pen list, or no pen when there is none.
 */
class StatusRefreshTask implements Runnable {

	final PenSessionManager manager;

	StatusRefreshTask(PenSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		PenInfoFragment listFragment = PenInfoActivity.penListOf(manager.context);
		if (listFragment != null) {
			String penName = manager.getPenName();
			if (penName != null) {
				listFragment.setSelectedPen(penName);
			} else {
				listFragment.refreshList();
			}
		}
	}
}
