package com.belravan.android.sdk.response;

import android.content.Context;

import com.belravan.android.sdk.pen.model.PenSettings;

public abstract class PenLink {
	private static final String TAG = PenLink.class.getSimpleName();

	public Context context = null;

	private TransportCode connectionType;

	private boolean enabled = true;
	private boolean paused = false;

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
		return tryConnect(true);
	}

	public boolean needsPairing() {
		return false;
	}

	public void pause() {
		paused = true;
	}

	public boolean isPaused() {
		return paused;
	}

	public void resume() {
		paused = false;
	}

	public PenSettings getDevice() {
		return null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled( boolean value ) {
		enabled = value;
	}

	public void processData( byte[] data, boolean flag ) {
	}

	public TransportCode getConnectionType() {
		return connectionType;
	}

	public void setConnectionType( TransportCode value ) {
		connectionType = value;
	}

}
