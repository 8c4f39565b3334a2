package com.belravan.android.sdkservice.devicesession;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.belravan.android.sdkservice.SdkApi;

/**
 * The session an SDK client app holds with SDKService. It binds the service, starts the session
 * with its own listener Stubs, hands their callbacks on to the app's listeners, and sends the
 * app's commands through its ICommandTransport. Only its app id crosses the Binder.
 */
public class LSDeviceSession implements Parcelable {
	static final String TAG = LSDeviceSession.class.getSimpleName();

	/** The service the session binds, and the action it binds with. */
	private static final String SERVICE_PACKAGE = "com.belravan.smartpenutility";
	private static final String SERVICE_CLASS = "com.belravan.android.sdk.service.SDKService";
	private static final String SERVICE_ACTION = "com.belravan.android.sdk.service.START";

	public static final Parcelable.Creator<LSDeviceSession> CREATOR = new LSDeviceSessionCreator();

	Context context;
	String appId;
	byte[] authToken;
	SdkApi sdkApi;

	/** The app's listeners. */
	LSDeviceSessionCallback callback;
	LSSessionConnectionDataListener dataListener;
	LSSessionConnectionResultListener connectionResultListener;

	/** The session's own listeners, which the service calls, and its connection to the service. */
	LSDeviceSessionCallback localCallback;
	LSSessionConnectionDataListener localDataListener;
	LSSessionConnectionResultListener localConnectionResultListener;
	ServiceConnection serviceConnection;
	ICommandTransport commandTransport;

	LSDeviceSessionState state = LSDeviceSessionState.LSSessionState_Inactive;
	boolean sessionStarted;
	boolean sessionResumed;
	boolean penConnected;
	boolean connectedToSdk;
	boolean scanning;
	long lastScanStartTime;

	/** Settings the session hands to the service once it has started. */
	boolean enableAutoPairing;
	boolean listenForNewConnections;
	boolean promptForAllPairingRequests;
	int maxActiveConnections;
	/** In seconds: the service session's own scan period unless the app sets one. */
	long deviceScanDuration = 10;

	public LSDeviceSession(Context context, String appId, byte[] authToken, LSDeviceSessionCallback callback,
			LSSessionConnectionDataListener dataListener, LSSessionConnectionResultListener connectionResultListener) {
		this.context = context;
		this.appId = appId;
		this.authToken = authToken;
		this.callback = callback;
		this.dataListener = dataListener;
		this.connectionResultListener = connectionResultListener;
		// The local listeners and the service connection hold this session. They are made here,
		// before start, so the bind can call back into it.
		localCallback = new LSDeviceSessionLocalCallback(this);
		localDataListener = new LSDeviceSessionLocalDataListener(this);
		localConnectionResultListener = new LSDeviceSessionLocalResultListener(this);
		serviceConnection = new LSDeviceSessionServiceConnection(this);
		commandTransport = new LSDeviceSessionCommandTransport(this);
	}

	/**
	 * Reads only appId, the one field writeToParcel writes, so the two must keep the same order.
	 * Every other field keeps its default: null for the context, the token and the listeners.
	 */
	LSDeviceSession(Parcel in) {
		appId = in.readString();
	}

	/**
	 * Binds SDKService with the app's id and auth token; once bound, the session starts.
	 *
	 * @return false if the service could not be bound
	 */
	public boolean start() {
		Intent intent = new Intent(SERVICE_ACTION);
		// The class name makes the intent explicit. Android does not bind a service from an
		// implicit intent.
		intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
		intent.putExtra("appId", appId);
		intent.putExtra("authToken", authToken);
		// BIND_AUTO_CREATE creates the service if it is not running. A true return only means the
		// bind was accepted. The session itself starts later, once the service is connected.
		return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Asks the service to stop the session; onSessionStopped then unbinds it.
	 */
	public void stop() throws RemoteException {
		// While sdkApi is null, stop does nothing: no session is stopped and nothing is unbound.
		if (sdkApi != null) {
			sdkApi.stopSession(appId);
		}
	}

	public ICommandTransport getCommandTransport() {
		return commandTransport;
	}

	/**
	 * Opens the utility's scan-and-connect screen; the service reports the end of the scan with onScanningStopped.
	 */
	public void startScanAndConnectPen(boolean manualScan) {
		// Set before the task runs, so scanning is already true while the scan screen opens.
		setScanning(true);
		lastScanStartTime = System.currentTimeMillis();
		new StartScanAndConnectPen(this, manualScan).execute();
	}

	void setScanning(boolean scanning) {
		this.scanning = scanning;
	}

	public void setListenForNewConnections(boolean listenForNewConnections) {
		this.listenForNewConnections = listenForNewConnections;
	}

	public void setPromptForAllPairingRequests(boolean promptForAllPairingRequests) {
		this.promptForAllPairingRequests = promptForAllPairingRequests;
	}

	public void setMaxActiveConnections(int maxActiveConnections) {
		this.maxActiveConnections = maxActiveConnections;
	}

	public void setDeviceScanDuration(long deviceScanDuration) {
		this.deviceScanDuration = deviceScanDuration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only appId crosses the Binder. Keep this in step with the Parcel constructor.
		dest.writeString(appId);
	}
}
