package com.belravan.android.sdk.app;

/**
 * Shows the options for the pen, a moment after it opened, unless the pen details are shown.
 */
class ReconnectTask implements Runnable {

	final PenSessionManager manager;

	ReconnectTask(PenSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// The manager's context may be any activity or none. Only PenHomeActivity has the pen
		// menu, and a finishing one is left alone.
		if (manager.context instanceof PenHomeActivity) {
			PenHomeActivity activity = (PenHomeActivity) manager.context;
			if (!activity.isFinishing() && !activity.isPenDetailsShown()) {
				activity.showMenuItemsForPen();
			}
		}
	}
}
