package com.belravan.android.sdk.session;

import com.belravan.android.sdk.response.PenLink;
import com.belravan.android.sdk.session.device.DeviceEvent;
import com.belravan.android.sdk.session.device.PenSettings;

/**
 * Receives the scan and connection events of the pens around a pen session.
 */
public interface DeviceListener {

	/**
	 * Called for a pen seen by the scan.
	 */
	boolean onDeviceObserved(PenSession session, PenSettings device, PenLink transport);

	/**
	 * Called for a pen seen by the scan that is paired with this device.
	 * @return true to connect to it
	 */
	boolean onDeviceAutoPaired(PenSession session, PenSettings device);

	/**
	 * Called when the pen's GATT connection is up.
	 */
	boolean onConnectedDevice(PenSession session, DeviceEvent event);

	/**
	 * Called when the pen's GATT connection is down.
	 */
	void onDisconnectedDevice(PenSession session, DeviceEvent event);
}
