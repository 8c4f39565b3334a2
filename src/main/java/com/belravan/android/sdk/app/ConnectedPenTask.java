package com.belravan.android.sdk.app;

import com.belravan.android.sdk.app.fragment.PenInfoFragment;

/**
 * Ends the manual scan and shows the pen that opened in the pen list.
 */
class ConnectedPenTask implements Runnable {

	final PenSessionManager manager;

	ConnectedPenTask(PenSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.context instanceof PenInfoActivity) {
			PenInfoActivity activity = (PenInfoActivity) manager.context;
			activity.setScanInProgress(false);
			PenInfoFragment listFragment = PenInfoActivity.penListOf(activity);
			String penName = manager.getPenName();
			if ((listFragment != null) && (penName != null)) {
				listFragment.setSelectedPen(penName);
			}
		}
	}
}
