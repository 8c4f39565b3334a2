package com.belravan.android.sdk.session;

import com.belravan.android.sdk.session.device.DeviceEvent;
import com.belravan.android.sdk.session.device.PenSettings;

import java.util.List;

/**
 * Receives the outcome of the commands that a pen session runs: scan, pairing and firmware update.
 */
public interface PenCommandHandler {

	void onScanningStopped(PenSession session, DeviceEvent event);

	void onOpenedDevice(PenSession session, DeviceEvent event);

	void onForgottenDevice(PenSession session, DeviceEvent event);

	/**
	 * Called when the pen's pairing table is full, with the paired devices it holds.
	 */
	boolean onPairingTableFull(PenSession session, PenSettings device, List pairedDevices);

	void onFirmwareVersionUpdate(boolean required, PenSession session, String firmware, String version);

	void onFirmwareUpdateStart(boolean required, PenSession session, String firmware, String version);

	void onFirmwareUpdateUpdate(PenSession session, int step, int stepCount, float progress);

	void onFirmwareUpdateComplete(PenSession session);

	void onFirmwareUpdateDisconnect(PenSession session);

	void onFirmwareUpdateFailed(PenSession session, String reason);

	void onFirmwareInstallStart(PenSession session);

	void onFirmwareInstallComplete(PenSession session);
}
