/*
 * Holds a session callback and a device record and, when run, reports the record to the callback
 * as an opened device. It can be handed to any thread or executor that runs Runnables.
 */
package com.belravan.android.sdk.service;

import android.os.RemoteException;
import android.util.Log;

import com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;

/**
 * A runnable class for notifying the session callback that a device has
 * been opened.
 */
class OpenedDeviceNotifier implements Runnable {
	final SDKService service;
	final LSDeviceSessionCallback callback;
	final LSDeviceRecord record;
	
	OpenedDeviceNotifier(SDKService service, LSDeviceSessionCallback callback, LSDeviceRecord record){
		this.service = service;
		this.callback = callback;
		this.record = record;
	}

	@Override
	public void run() {
		try {
			// Only the record is sent here; the first and third arguments are always null.
			callback.onOpenedDeviceEvent(null
					, record
					, null);
		} catch (RemoteException e) {
			Log.e(SDKService.TAG, "onOpenedDevice() - RemoteException thrown when calling 'onOpenedDeviceEvent()' on 'client'." + e.getMessage());
		}
	}
}
