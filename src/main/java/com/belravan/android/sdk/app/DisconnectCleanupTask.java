package com.belravan.android.sdk.app;

import android.os.RemoteException;

/**
 * Stops a scan that is still running while the app is idle.
 */
class DisconnectCleanupTask implements Runnable {

	final PenSessionManager manager;

	DisconnectCleanupTask(PenSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if ((manager.sdkApi != null) && manager.isScanning()) {
			try {
				manager.sdkApi.stopBleScan(manager.packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
