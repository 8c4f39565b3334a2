package com.belravan.android.sdk.app;

/**
 * Drops the firmware update modal once the pen has left to install; after an install, scans for
 * the pen again so that it reconnects.
 */
class FirmwareDisconnectTask implements Runnable {

	final PenSessionManager manager;

	FirmwareDisconnectTask(PenSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.firmwareFragment = null;
		if (manager.installedRecord != null) {
			manager.installedRecord = null;
			manager.rescan();
		}
	}
}
