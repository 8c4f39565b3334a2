package com.belravan.android.sdk.response;

import android.content.Context;

import com.belravan.android.sdk.session.device.PenSettings;

/**
 * The defaults report no scanning, pairing or connection, so each transport overrides only what it
 * supports.
 */
public abstract class PenLink {
	private static final String TAG = PenLink.class.getSimpleName();

	public Context context = null;

	private TransportCode connectionType;

	private boolean enabled = true;
	private boolean paused = false;
	private boolean autoPairing = false;

	public abstract boolean isConnected();

	public boolean isAvailable() {
		return false;
	}

	public boolean isBusy() {
		return false;
	}

	public boolean tryConnect(boolean clean) {
		return false;
	}

	public abstract void disconnect();

	public boolean connect() {
		// A public connect always asks for a clean attempt.
		return tryConnect(true);
	}

	public boolean needsPairing() {
		return false;
	}

	public void pause() {
		// This only sets the flag; pause(boolean) is the hook that acts on the link.
		paused = true;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean resume() {
		paused = false;
		return true;
	}

	public PenSettings getPenSettings() {
		return null;
	}

	/**
	 * @return true once the link is connected and the pen accepted the app
	 */
	public boolean isReady() {
		// By default being connected counts as ready; a link that needs the pen to accept the app
		// must override this.
		return isConnected();
	}

	public boolean startScan() {
		return false;
	}

	public void stopScan() {
	}

	public boolean stop() {
		return true;
	}

	public boolean pause( boolean disconnect ) {
		return false;
	}

	public boolean pauseNow() {
		return pause( true );
	}

	/**
	 * @return true while the pen's clock waits for a sync with the server time
	 */
	public boolean isSyncPending() {
		return false;
	}

	/**
	 * Marks the pen's clock sync as started.
	 */
	public void beginSync() {
	}

	/**
	 * Sets whether the pen pairs with this device by itself.
	 */
	public void enableAutoPairing( boolean value ) {
		autoPairing = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled( boolean value ) {
		enabled = value;
	}

	public void handleData( byte[] data, boolean flag ) {
	}

	public TransportCode getConnectionType() {
		return connectionType;
	}

	public void setConnectionType( TransportCode value ) {
		connectionType = value;
	}

}
