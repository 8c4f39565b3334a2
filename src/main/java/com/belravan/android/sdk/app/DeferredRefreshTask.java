/*
 * Shows no pen as connected on the pen home screen: it refreshes the pen list, if there is one,
 * and resets the menu items. It does nothing when the manager's context is not a PenHomeActivity.
 */
package com.belravan.android.sdk.app;

import com.belravan.android.sdk.app.fragment.PenInfoFragment;

/**
 * Shows no pen as connected, a moment after the pen disconnected.
 */
class DeferredRefreshTask implements Runnable {

	final PenSessionManager manager;

	DeferredRefreshTask(PenSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.context instanceof PenHomeActivity) {
			PenHomeActivity activity = (PenHomeActivity) manager.context;
			PenInfoFragment listFragment = activity.penInfoFragment;
			if (listFragment != null) {
				listFragment.refreshList();
			}
			activity.showMenuItemsNoSettings();
		}
	}
}
