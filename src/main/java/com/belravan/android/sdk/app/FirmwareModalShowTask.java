package com.belravan.android.sdk.app;

/**
 * Keeps the firmware update modal open when the user touches outside it, once it is shown.
 */
class FirmwareModalShowTask implements Runnable {

	final PenSessionManager manager;

	FirmwareModalShowTask(PenSessionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if ((manager.firmwareFragment != null) && (manager.firmwareFragment.getDialog() != null)) {
			manager.firmwareFragment.getDialog().setCanceledOnTouchOutside(false);
		}
	}
}
