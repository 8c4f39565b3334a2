package com.belravan.android.sdk.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belravan.android.sdkservice.SdkApi;

/**
 * Connects the manager to SDKService: once bound, starts the app's session with the manager as
 * its listeners, so that the service calls it back.
 */
class SdkServiceConnection implements ServiceConnection {

	final PenSessionManager manager;

	SdkServiceConnection(PenSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		manager.sdkApi = SdkApi.Stub.asInterface(binder);
		manager.bound = true;
		manager.stopped = false;
		manager.serviceUnavailable = false;
		try {
			// a screen started for scan-and-connect tells the service first: the asking app stays active
			if (manager.connectOnScan) {
				manager.sdkApi.setScanAndConnectByService(true);
			}
			manager.sdkApi.startSession(manager.packageName, manager.authToken, manager, manager, manager);
		} catch (RemoteException e) {
			Log.e(PenSessionManager.TAG, "onServiceConnected() - startSession failed: " + e.getMessage());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		manager.sdkApi = null;
		manager.bound = false;
		manager.serviceUnavailable = true;
	}
}
