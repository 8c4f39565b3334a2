package com.belravan.android.sdk.session;

import android.content.Context;
import android.util.Log;

import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdk.response.PenLink;
import com.belravan.android.sdk.service.SDKService;
import com.belravan.android.sdk.session.device.PenSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The service's session with the pen. It owns the Bluetooth LE transport, holds the app that is
 * active on the pen with that app's auth token, and hands the service to the transport as its
 * listeners.
 */
public class PenSession {
	private static final String TAG = PenSession.class.getSimpleName();

	private final Context context;
	private byte[] authToken;
	private String activeAppId;
	private BleTransport transport = null;
	// the pen of the session while it is paused or disconnected: resume reconnects it
	private PenSettings pausedPen = null;

	private ClientListener clientListener = null;
	private DeviceListener connectionListener = null;
	private PenCommandHandler commandHandler = null;

	// scan period in seconds
	private long scanPeriod = 10;
	private boolean listenForNewConnections = true;
	private boolean promptForAllPairingRequests = false;
	private int maxActiveConnections = 1;

	// attributes the pen reports when the app connects (dcn reply)
	private final Map attributes = new HashMap();

	public PenSession(Context context, byte[] authToken, String appId) {
		this.context = context;
		this.authToken = authToken;
		this.activeAppId = appId;
	}

	/**
	 * Starts the session for the service: the service becomes the listener of the pen's events,
	 * and the transport is created the first time.
	 * @return true if the session has a transport
	 */
	public boolean start(SDKService service) {
		// The service takes all three listener roles, so it must implement ClientListener,
		// DeviceListener and PenCommandHandler. A repeated start replaces the listeners but keeps
		// the transport.
		clientListener = service;
		connectionListener = service;
		commandHandler = service;
		if (transport == null) {
			transport = new BleTransport(context, this);
		}
		return transport != null;
	}

	/**
	 * Stops the session: drops the connection and unbinds from the BLE service. The next start
	 * creates a new transport.
	 */
	public void stop() {
		if (transport != null) {
			transport.stop();
			// Set to null so isOpen turns false and the next start builds a fresh transport.
			transport = null;
		}
	}

	/**
	 * Same as stop, used when the last client leaves.
	 */
	public void close() {
		stop();
	}

	/**
	 * @return true while the session has a transport that is not stopped
	 */
	public boolean isOpen() {
		return transport != null;
	}

	/**
	 * Pauses the session: the pen link is dropped until the session resumes.
	 * @return true if the session was paused
	 */
	public boolean pause() {
		// Without a transport there is nothing to pause, and no pen is kept.
		if (transport == null) {
			return false;
		}
		// The pen is read before the pause, while the transport still holds it.
		keepPen();
		transport.pause();
		transport.pause(false);
		return true;
	}

	public boolean isPaused() {
		return transport != null && transport.isPaused();
	}

	/**
	 * Resumes the session and reconnects to its pen, if it has one.
	 * @return true if a reconnect started
	 */
	public boolean resume() {
		if (transport == null) {
			return false;
		}
		// If the transport resumes on its own, the kept pen is not used. Either way it is dropped,
		// so a later resume does not reconnect it.
		boolean resumed = transport.resume();
		if (!resumed && pausedPen != null) {
			resumed = transport.setSession(pausedPen);
		}
		pausedPen = null;
		return resumed;
	}

	public boolean isConnected() {
		return transport != null && transport.isConnected();
	}

	/**
	 * @return true if the session has a pen to connect to or is connected to one
	 */
	public boolean hasActiveConnection() {
		return transport != null && transport.getPenSettings() != null;
	}

	/**
	 * @return the Bluetooth address of the session's pen, or null
	 */
	public String getConnectedDeviceId() {
		PenSettings settings = (transport != null) ? transport.getPenSettings() : null;
		return (settings != null) ? settings.getAddress() : null;
	}

	public boolean connect(PenSettings settings) {
		return transport != null && transport.setSession(settings);
	}

	public void disconnect() {
		if (transport != null) {
			// Read before the disconnect, which makes the transport forget the pen.
			keepPen();
			transport.disconnect();
		}
	}

	/** Keeps the transport's pen, which it forgets on disconnect, for resume to reconnect. */
	private void keepPen() {
		// A pen kept earlier is not replaced with null when the transport holds none.
		if (transport.getPenSettings() != null) {
			pausedPen = transport.getPenSettings();
		}
	}

	public boolean startScan() {
		return transport != null && transport.startScan();
	}

	public void stopScan() {
		if (transport != null) {
			transport.stopScan();
		}
	}

	/**
	 * Asks the pen to forget this device; the reply ends in onForgottenDevice.
	 */
	public void unpair() {
		if (transport != null) {
			new PenCommandSender().sendDrmRequest(transport);
		}
	}

	/**
	 * Asks the pen to forget the paired device with the given 6-byte fingerprint.
	 */
	public void removePairedDevice(byte[] key) {
		if (transport != null) {
			new PenCommandSender().sendDrmResponse(transport, key);
		} else {
			// Unlike the other commands here, a missing transport is logged.
			Log.e(TAG, "removePairedDevice() - no transport");
		}
	}

	/**
	 * @return the id (package name) of the app that is active on the pen
	 */
	public String getActiveAppId() {
		return activeAppId;
	}

	public void setActiveAppId(String appId) {
		activeAppId = appId;
	}

	/**
	 * Sets the auth token of the active app, which the pen must echo.
	 */
	public void setDeviceId(byte[] token) {
		authToken = token;
	}

	public byte[] getAuthToken() {
		return authToken;
	}

	public PenLink getTransport() {
		return transport;
	}

	public int getTransportsCount() {
		// A session holds at most one transport.
		return (transport != null) ? 1 : 0;
	}

	public void startFirmwareUpload() {
		if (transport != null) {
			transport.startFirmwareUpload();
		}
	}

	public void abortFirmwareUpload() {
		if (transport != null) {
			transport.abortFirmwareUpload();
		}
	}

	public void skipFirmwareUpload() {
		if (transport != null) {
			transport.skipFirmwareUpload();
		}
	}

	public void setListenForNewConnections(boolean listen) {
		listenForNewConnections = listen;
	}

	public void setPromptForAllPairingRequests(boolean prompt) {
		promptForAllPairingRequests = prompt;
	}

	public void setMaxActiveConnections(int max) {
		maxActiveConnections = max;
	}

	/**
	 * @param seconds how long a scan runs
	 */
	public void setDeviceScanDuration(long seconds) {
		scanPeriod = seconds;
	}

	/**
	 * @return how long a scan runs, in seconds
	 */
	public long getScanPeriod() {
		return scanPeriod;
	}

	public Context getContext() {
		return context;
	}

	public Map getAttributes() {
		return attributes;
	}

	/**
	 * Drops the attributes of the pen, which are no longer valid once the pen forgot this device.
	 */
	public void clearPending() {
		// Only the attributes are cleared. The auth token and app id stay.
		attributes.clear();
	}

	public PenCommandHandler getCommandHandler() {
		return commandHandler;
	}

	public ClientListener getClientListener() {
		return clientListener;
	}

	public DeviceListener getConnectionListener() {
		return connectionListener;
	}
}
