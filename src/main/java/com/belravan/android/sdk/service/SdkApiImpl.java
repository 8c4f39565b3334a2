package com.belravan.android.sdk.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;
import android.util.Log;

import com.belravan.android.sdk.app.PenHomeActivity;
import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdk.session.PenSession;
import com.belravan.android.sdk.session.device.PenSettings;
import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.android.sdk.response.PenLink;
import com.belravan.android.sdkservice.SdkApi;
import com.belravan.android.sdkservice.SupportFeaturesError;
import com.belravan.android.sdkservice.Utils;
import com.belravan.android.sdkservice.data.PenProperty;
import com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.lsdatastore.data.PaperBackground;
import com.belravan.android.sdkservice.transport.LSTransportType;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the SdkApi interface for service interaction. The interface this class
 * implements is generated from its parent AIDL interface.
 *
 */
class SdkApiImpl extends SdkApi.Stub {
	/** logging tag */
	String tag = SdkApi.Stub.class.getName();
	
	/** reference to the outer service */
	final SDKService service;
	
	/**
	 * Standard constructor.
	 * @param outer
	 */
	SdkApiImpl(SDKService outer) {
		service = outer;
	}

	/**
	 * Registers the listeners for the app.
	 *  
	 * @param appId
	 * @param deviceListener
	 * @param dataListener
	 * @param resultListener
	 * @return true if listeners were successfully registered.
	 */
	@Override
	public boolean registerListeners(String appId, LSDeviceSessionCallback deviceListener, 
			LSSessionConnectionDataListener dataListener, LSSessionConnectionResultListener resultListener) {
		// Works only for an app that already has a client. All three listeners are replaced, null
		// ones included.
		boolean isRegistered = false;
		SessionData session = service.getClient(appId);
		if (session != null) {
			session.setDeviceCallback(deviceListener);
			session.setDataListener(dataListener);
			session.setConnectionListener(resultListener);
			isRegistered = true;
		}
		return isRegistered;
	}

	/**
	 * Interface for connecting to a device using a record object for the pen.
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 * @param record the "record" object describing the device the client wishes to connect to.
	 * @return true if the command was successful (the attempt to connect started). 
	 * false if something immediately fails.
	 */
	@Override
	public boolean connectToDeviceUsingRecord(String activityID, LSDeviceRecord record) {
		// Every early exit returns false. True is returned without reconnecting only when this
		// same app is already connected to this same device.
		boolean commandResult = false;

		// Do nothing until canSupportFeatures has accepted the client's features
		if (service.featuresSupported == false) return commandResult;
		
		if (SDKService.sdkSession == null) {
			Log.e(tag, "connectToDeviceUsingRecord() - 'sdkDeviceSession' was unexpectedly 'null'.");
			return commandResult;
		}
		// When the service scans and connects, use the app ID of the active session
		if (service.utilityModeActive) {
			// In scan-and-connect mode the caller's ID is replaced by the active app's ID, so the
			// connection events go to that app. If no app is active, the ID is null and the call
			// returns false below.
			activityID = SDKService.sdkSession.getActiveAppId();
		}
		if ((activityID == null) || activityID.isEmpty() || (record == null)) {
			return commandResult;
		}
		SessionData session = service.getClient(activityID);
		if (session == null) return commandResult;

		String deviceId = record.getDeviceID();
		if (deviceId == null || deviceId.isEmpty()) return commandResult;

		// Conditions met we can now transition on to connecting with a session object.
		if (SDKService.sdkSession.hasActiveConnection()) {
			String currentApp = SDKService.sdkSession.getActiveAppId();
			String currentDevice = SDKService.sdkSession.getConnectedDeviceId();
			if (!activityID.equals(currentApp)) {
				// switching the app, need to disconnect first
				SDKService.sdkSession.disconnect();
				// Waits one second after disconnect before checking the state. If the session
				// still reports connected, the previous app is sent a disconnect event. The
				// session is then handed to the new app.
				sleepMillis(1000);
				if (SDKService.sdkSession.isConnected()) { 
					// the app was running, a disconnect event needs to be generated
					notifyAppDisconnected(currentApp);
				}
				SDKService.sdkSession.setActiveAppId(activityID);
				// The device ID comes from the client's stored SessionData, not from the record.
				// The record's device ID is only used below to look up settings.
				SDKService.sdkSession.setDeviceId(session.getDeviceId());
			} else {
				// this app is connected. Check if it is connected to the same device
				if (deviceId.equals(currentDevice)) {
					// Pen connected. No need to do anything
					return true; 
				} else { //  Connecting to new device
					// first disconnect from current device
					SDKService.sdkSession.disconnect();
					// Same app but a different device: only the device changes, so the active app
					// stays. It waits two seconds after disconnect before connecting again.
					sleepMillis(2000);
				}
			}
		}
		// At this point the active session should be disconnected. Retrieve stored settings
		// for the device and initiate connection.
        PenSettings ps = (PenSettings) service.deviceRecords.get(deviceId);
        // Settings saved under this device ID take precedence. Otherwise new settings are built
        // from the record's ID and label.
        if (ps != null) {
            // Settings found in the stored device records. Connect using saved settings.
            commandResult = SDKService.sdkSession.connect(ps);
        } else {
            // Settings not found. Connect with settings from LSDeviceRecord
            ps = new PenSettings(record.getDeviceID(), record.getLabel());
            commandResult = SDKService.sdkSession.connect(ps);
        }
		return commandResult;
	}

	/**
	 * Confirms whether the service Scans and connects to a Smartpen
	 * @return true if the service scans and connect to smartpen
	 */
    @Override
    public boolean isScanAndConnectByService() {
        return service.utilityModeActive;
    }


	/**
	 * Returns if there is a pen which is currently being scanned for
	 * @return true if currently scanning
	 */
	@Override
	public boolean isScanning() {
		return SDKService.scanning;
	}

	/**
	 * Tells the service whether it should scan and connect to a Smartpen
	 * @param isUtilityMode true if the service should scan and connect to smartpen
	 */
    @Override
    public void setScanAndConnectByService(boolean isUtilityMode) {
        service.utilityModeActive = isUtilityMode;
    }

	/**
	 * Internal method to check if an app has been registered
	 *
	 * @param context debug context
	 * @param activityID
	 * @return true if the application is registered
	 */
	private boolean isAppRegistered(String context, String activityID) {
		boolean ret = true;
		// Null, empty, and unknown IDs are all treated as unregistered.
		if (activityID == null || activityID.isEmpty()) {
			ret = false;
		} else if (service.getClient(activityID) == null) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Notify the SDK of an audio recording event so the SDK can notify the pen. called by
	 * local client.
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void audioRecordingStarted(String activityID) {
		if (!isAppRegistered("audioRecordingStarted() - ", activityID)) {
			return;
		}
		if (SDKService.sdkSession != null) {
			PenLink penLink = SDKService.sdkSession.getTransport();
			PenCommandSender sender = new PenCommandSender();
			// Started turns on the red flash, paused sends the delayed red flash, and stopped
			// clears it. Each sends only when the app is registered and a session exists.
			sender.sendRedFlash((BleTransport) penLink);
		} else {
			Log.e(tag, "audioRecordingStarted() - 'sdkDeviceSession' was unexpectedly 'null'.");
		}
	}
	
	/**
	 * Notify the SDK of an audio recording event so the SDK can notify the pen. called by
	 * local client.
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void audioRecordingPaused(String activityID) {
		if (!isAppRegistered("audioRecordingPaused() - ", activityID)) {
			return;
		}
		if (SDKService.sdkSession != null) {
			PenLink penLink = SDKService.sdkSession.getTransport();
			PenCommandSender sender = new PenCommandSender();
			sender.sendRedFlashDelayed((BleTransport) penLink);
		} else {
			Log.e(tag, "audioRecordingPaused() - 'sdkDeviceSession' was unexpectedly 'null'.");
		}
	}
	
	/**
	 * Notify the SDK of an audio recording event so the SDK can notify the pen. called by
	 * local client.
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void audioRecordingStopped(String activityID) {
		if (!isAppRegistered("audioRecordingStopped() - ", activityID)) {
			return;
		}
		if (SDKService.sdkSession != null) {
			PenLink penLink = SDKService.sdkSession.getTransport();
			PenCommandSender sender = new PenCommandSender();
			sender.sendRedNoneFlash((BleTransport) penLink);
		} else {
			Log.e(tag, "audioRecordingStopped() - 'sdkDeviceSession' was unexpectedly 'null'.");
		}
	}

	/**
	 * Notify the SDK of a "Find my pen" event so the SDK will make the pen flash.
	 *  called by local client.
	 * 
	 * @param appId the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void startFindingConnectedPen(String appId) {
		if (!isAppRegistered("startFindingConnectedPen() - ", appId)) {
			return;
		}
		if (SDKService.sdkSession != null) {
			PenLink penLink = SDKService.sdkSession.getTransport();
			PenCommandSender sender = new PenCommandSender();
			// Flashes both lights for find-my-pen, and stopFindingConnectedPen turns them off.
			sender.sendFlashBothPattern((BleTransport) penLink);
		} else {
			Log.e(tag, "startFindingConnectedPen() - 'sdkDeviceSession' was unexpectedly 'null'.");
		}
	}

	/**
	 * Notify the SDK of a "Find my pen is complete" event so the SDK will stop flashing the pen
	 * called by local client.
	 * 
	 * @param appId the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void stopFindingConnectedPen(String appId) {
		if (!isAppRegistered("stopFindingConnectedPen() - ", appId)) {
			return;
		}
		if (SDKService.sdkSession != null) {
			PenLink penLink = SDKService.sdkSession.getTransport();
			PenCommandSender sender = new PenCommandSender();
			sender.sendFlashOff((BleTransport) penLink);
		} else {
			Log.e(tag, "stopFindingConnectedPen() - 'sdkDeviceSession' was unexpectedly 'null'.");
		}
	}

	/**
	 * Set the user's preference on which hand they are using.
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void setHandOrientation(String activityID, boolean leftHanded) {
		if (!isAppRegistered("setHandOrientation() - ", activityID)) {
			return;
		}
		if (SDKService.sdkSession != null) {
			PenLink penLink = SDKService.sdkSession.getTransport();
			PenCommandSender sender = new PenCommandSender();
			sender.sendSetHandOrientation((BleTransport) penLink, leftHanded);
		} else {
			Log.e(tag, "setHandOrientation() - 'sdkDeviceSession' was unexpectedly 'null'.");
		}
	}
	
	/**
	 * Set the speaker volume on/off.
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void setSoundOnSetting(String activityID, boolean soundOn) {
		if (!isAppRegistered("setSoundOnSetting() - ", activityID)) {
			return;
		}
		if (SDKService.sdkSession != null) {
			PenLink penLink = SDKService.sdkSession.getTransport();
			PenCommandSender sender = new PenCommandSender();
			sender.sendSetVolume((BleTransport) penLink, soundOn);
		} else {
			Log.e(tag, "setSoundOnSetting() - 'sdkDeviceSession' was unexpectedly 'null'.");
		}
	}

	/**
	 * Notify the SDK of a disconnect event so the SDK can disconnect the BLE Pen 
	 * It does not close the session
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void disconnectFromBleDevice(String activityID) {
		if (activityID == null || activityID.isEmpty()) {
			return;
		}
		if (service.getClient(activityID) == null) {
			return;
		}
		if (SDKService.sdkSession == null) {
			Log.e(tag, "disconnectFromBleDevice() - 'sdkDeviceSession' was unexpectedly 'null'.");
			return;
		}
		// The utility app can disconnect whichever app is active. The client and the session are
		// kept, so the app can reconnect later.
		if (activityID.equals("com.belravan.smartpenutility")) {
			SDKService.sdkSession.disconnect();
		} else {
			// non-UM mode, the active app must match
			if (activityID.equals(SDKService.sdkSession.getActiveAppId())) {
				SDKService.sdkSession.disconnect();
			}
		}
	}

	/**
	 * Method to un-pair the pen. Called by local client.
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void unpairThePen(String activityID) {
		if (activityID == null || activityID.isEmpty()) {
			return;
		}
		if (service.getClient(activityID) == null) {
			return;
		}
		if (SDKService.sdkSession != null) {
			// Unpairing follows the same rule as disconnect: the utility app always, other apps
			// only while active.
			if (activityID.equals("com.belravan.smartpenutility")) {
				SDKService.sdkSession.unpair();
			} else {
				// non-UM mode, the active app must match
				if (activityID.equals(SDKService.sdkSession.getActiveAppId())) {
					SDKService.sdkSession.unpair();
				}
			}
		} else {
			Log.e(tag, "unpairThePen() - ERROR: DeviceSession is null. Active app is '" + activityID + ". Unpairing failed");
		}
	}

	/**
	 * Method to remove a paired device by specifying the bluetooth address. Called by a local client. 
	 *
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param bluetoothMacAddress the bluetooth address of the device to be removed from paired devices.
	 */
	@Override
	public void removePairedDevice(String activityID, byte[] bluetoothMacAddress) {
		if (activityID == null || activityID.isEmpty()) {
			return;
		}
		if (service.getClient(activityID) == null) {
			return;
		}
		if (SDKService.sdkSession != null) {
			// Only the utility app may remove a paired device by address. Other registered apps
			// are ignored silently.
			if (activityID.equals("com.belravan.smartpenutility")) {
				SDKService.sdkSession.removePairedDevice((bluetoothMacAddress));
			}
		} else {
			Log.e(tag, "removePairedDevice() - ERROR: DeviceSession is null. Active app is '" + activityID + ". Removing of paired device failed");
		}
	}

	/**
	 * Method to remove a paired device by passing position in paired devices list. Called by a local client. 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 * @param position the position in paired devices to be removed.
	 */
	@Override
	public void removePairedDeviceByPos(String activityID, int position) {
		if (activityID == null || activityID.isEmpty()) {
			return;
		}
		if (service.getClient(activityID) == null) {
			return;
		}
		// Only positions 0 to 3 are accepted, i.e. four slots. Any other value is ignored without
		// a log.
		if (position < 0 || position > 3) {
			// position index out of bounds
			return;
		}
		
		if (SDKService.sdkSession != null) {
            // The stored entry data is the key handed to removePairedDevice. A null entry means
            // nothing is removed.
            byte [] pubKey = PairedPenStore.getInstance().getEntryData(position);
			if (pubKey != null) {
				SDKService.sdkSession.removePairedDevice(pubKey);
			}
		} else {
			Log.e(tag, "removePairedDeviceByPos() - ERROR: DeviceSession is null. Active app is '" + activityID + ". Removing of paired device failed");
		}
	}

	/**
	 * Method to pause the session for the app with the given activityID, if it is the
	 * active app.
	 * @param activityID
	 */
	@Override
	public void pauseSession(String activityID) {
		if (activityID == null || activityID.isEmpty()) return;
		// Pause and resume are ignored while useServiceListener is set, which getPenInfo does for
		// the utility app.
		if (service.useServiceListener) return;
		SessionData sessionData = service.getClient(activityID);
		if (sessionData == null) return;
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "pauseSession() - 'sdkDeviceSession' was unexpectedly 'null'.");
			return;
		} 
		// Session exists.
		if (!activityID.equals(SDKService.sdkSession.getActiveAppId())) return;
		String error = "";
		boolean isSuccess = SDKService.sdkSession.pause();
		if (!isSuccess) {
			error = "Session could not be paused.";
		}
		JSONObject jobj = new JSONObject();
		LSSessionConnectionResultListener listener = sessionData.getConnectionListener();
		if (listener != null) {
			try {
				// The listener is told on failure as well, with an error text. If the client
				// cannot be reached, the method returns.
				listener.onSessionPaused(isSuccess, null, error);
			} catch (RemoteException e) {
				e.printStackTrace();
				return;
			}
			try {
				jobj.put("name", "pauseSession");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Method to resume a session for the app with the given activityID.
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void resumeSession(String activityID) {
		if (activityID == null || activityID.isEmpty()) return;
		if (service.useServiceListener) return;
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "resumeSession() - 'sdkDeviceSession' was unexpectedly 'null'.");
			return;
		}
		// Session exists.
		SessionData sessionData = service.getClient(activityID);
		if (sessionData == null) return;
		LSSessionConnectionResultListener connectionListener = sessionData.getConnectionListener();
		if (connectionListener == null) return;
		String connectedApp = null;
		JSONObject jobj = new JSONObject();
		if (SDKService.sdkSession.isConnected()) {
			connectedApp = SDKService.sdkSession.getActiveAppId();
			if (activityID.equals(connectedApp)) {
				SDKService.sdkSession.resume();
			} else { 
				// Running in connected mode with a different app ID. Disconnect that app first
				SDKService.sdkSession.disconnect();
				notifyAppDisconnected(connectedApp);
				// The previous app's session is paused after the disconnect, and that pause result
				// goes to the previous app. Only then does the caller become the active app.
				notifySessionPaused(connectedApp, SDKService.sdkSession.pause());
				SDKService.sdkSession.setActiveAppId(activityID);
				SDKService.sdkSession.setDeviceId(sessionData.getDeviceId());
				SDKService.sdkSession.resume();
			}
		} else if (SDKService.sdkSession.isPaused() || !activityID.equals(SDKService.sdkSession.getActiveAppId())) {
			// Resuming a paused session, or switching app ID
			SDKService.sdkSession.setActiveAppId(activityID);
			SDKService.sdkSession.setDeviceId(sessionData.getDeviceId());
			SDKService.sdkSession.resume();
		}
		// Always reports a successful resume, including when no branch above ran because the
		// session was already running for this app.
		notifySessionResumed(activityID, true);
		try {
			jobj.put("name", "resumeSession");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * sub-method to start the firmware upload (to smartpen)
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void startFirmwareUploadToSmartpen(String activityID) {
		// The firmware calls check neither the activity ID nor registration. Only the shared
		// session has to exist.
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "startFirmwareUploadToSmartpen() - 'sdkDeviceSession' was unexpectedly 'null'.");
			return;
		}
		SDKService.sdkSession.startFirmwareUpload();
	}
	
	/**
	 * sub-method to cancel firmware upload (to smartpen)
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void abortFirmwareUploadToSmartpen(String activityID) {
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "abortFirmwareUploadToSmartpen() - 'sdkDeviceSession' was unexpectedly 'null'.");
			return;
		}
		SDKService.sdkSession.abortFirmwareUpload();
	}

	/**
	 * sub-method to skip the firmware upload (to smartpen)
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void skipFirmwareUploadToSmartpen(String activityID) {
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "skipFirmwareUploadToSmartpen() - 'sdkDeviceSession' was unexpectedly 'null'.");
			return;
		}
		SDKService.sdkSession.skipFirmwareUpload();
	}
	// ---------------------------------------------------------------------------------------------------

	/**
	 * Internal method to put thread to sleep for a specified number of milliseconds.
	 *
	 * @param millis time duration in milliseconds
	 */
	private void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Helper to notify device session pause state
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 * @param isSuccess
	 */
	private void notifySessionPaused(String activityID, boolean isSuccess) {
		SessionData sessionData = service.getClient(activityID);
		if (sessionData != null) {
			LSSessionConnectionResultListener listener = sessionData.getConnectionListener();
			if (listener != null) {
				try {
					// Sent with an empty error text, unlike pauseSession, which reports a message
					// on failure.
					listener.onSessionPaused(isSuccess, null, "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		} 
	}

	/**
	 * Helper to notify device session resume state
	 *
	 * @param activityID the ID of the activity the client wishes to report information to.
	 * @param isSuccess
	 */
	private void notifySessionResumed(String activityID, boolean isSuccess) {
		SessionData sessionData = service.getClient(activityID);
		if (sessionData != null) {
			LSSessionConnectionResultListener listener = sessionData.getConnectionListener();
			if (listener != null) {
				try {
					listener.onSessionResumed(isSuccess, null, "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		} 
	}

	/**
	 * Helper to notify device session start status
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 * @param isSuccess
	 */
	private void notifySessionStarted(String activityID, boolean isSuccess) {
		SessionData sessionData = service.getClient(activityID);
		if (sessionData != null) {
			LSSessionConnectionResultListener listener = sessionData.getConnectionListener();
			if (listener != null) {
				try {
					listener.onSessionStarted(isSuccess, null, "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		} 
	}

	/**
	 * Helper to notify device session stop status
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 * @param isSuccess
	 */
	private void notifySessionStopped(String activityID, boolean isSuccess) {
		SessionData sessionData = service.getClient(activityID);
		if (sessionData != null) {
			LSSessionConnectionResultListener listener = sessionData.getConnectionListener();
			if (listener != null) {
				try {
					listener.onSessionStopped(isSuccess, null, "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		} 
	}

	/**
	 * Helper to notify device session disconnect
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	private void notifyAppDisconnected(String activityID) {
		SessionData sessionData = service.getClient(activityID);
		if (sessionData != null) {
			LSDeviceSessionCallback callback = sessionData.getDeviceCallback();
			// The disconnect callback is sent with no device details.
			if (callback != null) {
				try {
					callback.onDisconnectedDevice(null, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e(tag, "notifyAppDisconnected() - Unable to find client for app id:" + activityID);
		}
	}

	// ---------------------------------------------------------------------------------------------------

	/**
	 * Allows Smart Pen communication to begin.
	 *
     * <br>This method is called from a remote client. If no session exists yet, a new
     * {@link PenSession} is created.
     *
	 * @param activityID the ID of the activity the client wishes to report information to.
	 * @param deviceId device data stored with the client and the session.
     * @param callback an implementation of {@link LSDeviceSessionCallback} on the client side to be used in handling device events.
     * @param dataListener an implementation of {@link LSSessionConnectionDataListener} on the client side to be used in receiving data.
     * @param resultListener an implementation of {@link LSSessionConnectionResultListener} on the client side to be used in handling results of various requests.
	 */
    @Override
    public void startSession(String activityID, byte[] deviceId, LSDeviceSessionCallback callback,
			LSSessionConnectionDataListener dataListener, LSSessionConnectionResultListener resultListener) {
		
		// Recorded before any validation, so even rejected calls count as activity.
		service.lastEventTime = System.currentTimeMillis();

		if (activityID == null || activityID.isEmpty()) return;
		if (callback == null || dataListener == null || resultListener == null) return;
	 
		SessionData session = service.getClient(activityID);
		// An unknown app gets a client created with the given deviceId. If creating it fails, the
		// call does nothing.
		if (session == null) { // We need a session object
			service.ensureClient(activityID, deviceId);
			session = service.getClient(activityID);
		}
		if (session == null) return;
		
		// Now set the listeners in the session object
		registerListeners(activityID, callback, dataListener, resultListener);
		// Create the device session in case this is the first app to register
        
		if (SDKService.sdkSession == null) { 
			// The first app to start creates the single shared PenSession, using its own device ID
			// and app ID. Later apps reuse that session.
			SDKService.sdkSession = new PenSession(service, deviceId, activityID);
		}
		
		if (SDKService.sdkSession.isConnected()) { // session is connected
			String connectedApp = SDKService.sdkSession.getActiveAppId();
			if (!activityID.equals(connectedApp)) {
				// The utility joining a connected session keeps the connection and the active app
				// unchanged. It is only told the session started and resumed. If the connected app
				// calls again, none of these branches runs and no notification is sent.
				if (!"com.belravan.smartpenutility".equals(activityID)) { 
					// different app ID. Switch over to that app
					SDKService.sdkSession.disconnect();
					// The app that loses the pen gets a disconnect event before the session is
					// switched and started for the new app.
					notifyAppDisconnected(connectedApp);
					
					SDKService.sdkSession.setActiveAppId(activityID);
					SDKService.sdkSession.setDeviceId(session.getDeviceId());
					boolean isSuccess = SDKService.sdkSession.start(service);
					notifySessionStarted(activityID, isSuccess);
					SDKService.sdkSession.resume();
					notifySessionResumed(activityID, true);
				} else {
					// switching over to UM, keep the connection and resume
					SDKService.sdkSession.resume();
					notifySessionStarted("com.belravan.smartpenutility", true);
					notifySessionResumed("com.belravan.smartpenutility", true);
				}
			}
		} else if (SDKService.sdkSession.isPaused()) { // paused
			String connectedApp = SDKService.sdkSession.getActiveAppId();
			// A paused session owned by another app is disconnected, and that app is told about
			// the pause result, before ownership changes.
			if (!activityID.equals(connectedApp)) { // different app ID, switch over to that app
				
				SDKService.sdkSession.disconnect();
				notifySessionPaused(connectedApp, SDKService.sdkSession.pause());
				
				SDKService.sdkSession.setActiveAppId(activityID);
				SDKService.sdkSession.setDeviceId(session.getDeviceId());
			}
			// the app whose session it is starts it again too: it resumes
			boolean isSuccess = SDKService.sdkSession.start(service);
			notifySessionStarted(activityID, isSuccess);

			SDKService.sdkSession.resume();
			notifySessionResumed(activityID, true);
		} else { // neither connected nor paused
			String activeApp = SDKService.sdkSession.getActiveAppId();
			// the utility coming in for scan-and-connect keeps an app that holds a session active: it scans and connects for that app
			boolean keepActiveApp = "com.belravan.smartpenutility".equals(activityID) && service.utilityModeActive
					&& (service.getClient(activeApp) != null);
			if (!activeApp.equals(activityID) && !keepActiveApp) {
				// first disconnect
				SDKService.sdkSession.disconnect();
				// set activity ID
                SDKService.sdkSession.setDeviceId(deviceId);
				SDKService.sdkSession.setActiveAppId(activityID);
				boolean isSuccess = SDKService.sdkSession.start(service);
				notifySessionStarted(activityID, isSuccess);

				boolean scan = SDKService.sdkSession.resume();
				// Only this branch reports resume()'s result to the client. The others always
				// report success.
				notifySessionResumed(activityID, scan);
			} else {
				// in the process of starting the same activity. Just send again.
				boolean isSuccess = SDKService.sdkSession.start(service);
				notifySessionStarted(activityID, isSuccess);
				SDKService.sdkSession.resume();
				notifySessionResumed(activityID, true);
			}
		}
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", "startSession");
			obj.put("appId", activityID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the current communication session between the SmartPen and
	 * the calling application.
	 * 
	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
    @Override
    public void stopSession(String activityID) {
		if (activityID == null || activityID.isEmpty()) return;
		if (service.getClient(activityID) == null) return;
		
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "stopSession() - 'sdkDeviceSession' was unexpectedly 'null'.");
			return;
		}
		
		String connectedApp = SDKService.sdkSession.getActiveAppId();
		// Only the active app tears down the shared session. Any other app just gets the stop
		// notification and has its client removed.
		if (activityID.equals(connectedApp)) {
			if (SDKService.sdkSession.hasActiveConnection()) {
				if (SDKService.sdkSession.isConnected()) {
					SDKService.sdkSession.disconnect();
					notifyAppDisconnected(connectedApp);
					notifySessionPaused(connectedApp, SDKService.sdkSession.pause());
				} else if (SDKService.sdkSession.isPaused()) {
					SDKService.sdkSession.disconnect();
					notifyAppDisconnected(connectedApp);
					notifySessionPaused(connectedApp, SDKService.sdkSession.pause());
				} else {
					// Active connection that is neither connected nor paused: it is disconnected
					// and paused without any notification to the app.
					SDKService.sdkSession.disconnect();
					SDKService.sdkSession.pause();
					// No point notifying the session paused event since the session has been stopped
				}
			} else if (SDKService.sdkSession.isPaused()) {
				// With no active connection, a paused session still has its pause result reported
				// before stop.
				notifySessionPaused(connectedApp, SDKService.sdkSession.pause());
			}
			SDKService.sdkSession.stop();
		}
		
		// The stop notification is sent before removeClient because notifySessionStopped looks the
		// client up by ID; after removal it would find no client and send nothing.
		notifySessionStopped(activityID, true);
		service.removeClient(activityID);
	}

	/**
	 * Begin BLE scan for devices
	 * @param activityID
	 */
	@Override
	public void startBleScan(String activityID) {
		// Ignored while a scan is marked as running, or before canSupportFeatures has accepted the
		// features.
		if ((activityID == null) || activityID.isEmpty() || !service.featuresSupported || SDKService.scanning) {
			return;
		}
		// Cleared before the session check, so the records are cleared even when no scan starts.
		service.clearDeviceRecords();
		boolean isSuccess = false;
		if (SDKService.sdkSession != null) {
			isSuccess = SDKService.sdkSession.startScan();
		} else {
			Log.e(tag, "startBleScan() - sdkDeviceSession is null!");
		}
		// The flag follows startScan's result, and is false when there is no session, so a later
		// call can try again.
		SDKService.scanning = isSuccess;
	}

	/**
	 * Stop BLE scan for devices
     * @param activityID
	 */
	@Override
	public void stopBleScan(String activityID) {
		if (activityID == null || activityID.isEmpty()) {
			return;
		}
		if (SDKService.sdkSession != null) {
			SDKService.sdkSession.stopScan();
		} else {
			Log.e(tag, "startBleScan() - sdkDeviceSession is null!");
		}
		// The flag is cleared even when there is no session to stop.
		SDKService.scanning = false;
	}

	/**
	 * Get the active pen transport type if connected to a device, else null.
	 * @param activityID
	 * @return LSTransportType active type; may be null!
	 */
	@Override
	public LSTransportType getActiveTransportType(String activityID) {
		LSTransportType activeType = null;
		if (activityID == null || activityID.isEmpty()) {
			return activeType;
		}
		if (SDKService.sdkSession == null) {
			Log.e(tag, "getActiveTransportType() - 'sdkDeviceSession' was unexpectedly 'null'.");
			return activeType;
		}
		
		if (SDKService.sdkSession.getTransport() != null) {
			// Null when no transport exists. Otherwise the connection type is mapped to the AIDL
			// transport type.
			activeType = DataConverter.toTransportType(SDKService.sdkSession.getTransport().getConnectionType());
		}
		
		return activeType;
	}

	// ---------------------------------------------------------------------------------------------------
	//                         Pen command calls
	// ---------------------------------------------------------------------------------------------------

	/**
	 * Archive the notebook specified by the Notebook Guid and copyIndex
	 *
	 * @param activityID the ID of the activity the client wishes to report information to.
     * @param guid the notebookdata Guid of the notebook to be Archived
     * @param copyIndex the Copy index of the notebook to be Archived
     */
    @Override
    public void archiveNotebook(String activityID, String guid, int copyIndex) {
        if (activityID == null || activityID.isEmpty()) return;
        // Copy index 0 is valid, and only negatives are rejected.
        if (guid == null || guid.isEmpty() || copyIndex < 0) return;

        if (SDKService.sdkSession == null) {
            Log.e(tag, "archiveNotebook() - 'sdkDeviceSession' was unexpectedly 'null'.");
        } else {
            if (!activityID.equals(SDKService.sdkSession.getActiveAppId())) {
                activityID = "com.belravan.smartpenutility";
            }
            PenLink link = SDKService.sdkSession.getTransport();
            // The archive command is posted to the service handler instead of running on the
            // calling binder thread.
            service.handler.post(new IndexedCommandTask(this, link, guid, copyIndex));
            try {
                final JSONObject obj = new JSONObject();
                obj.put("name", "archiveNotebook");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Toggles the pairing settings
	 *
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param allowAutoPairing flag to indicate if the physical smart pen should incorporate auto pairing or not
	 */
    @Override
    public void enableAutoPairingMode(String activityID, boolean allowAutoPairing) {
		// No activity ID check: any caller can change auto pairing on the current transport.
		if (SDKService.sdkSession == null) {
			Log.e(tag, "enableAutoPairingMode() - 'sdkDeviceSession' was unexpectedly 'null'.");
			return;
		}
		if (SDKService.sdkSession.getTransport() != null) {
			SDKService.sdkSession.getTransport().enableAutoPairing(allowAutoPairing);
		}
	}

	/**
	 * Request pen information from the connected pen.
	 *
     * @param activityID the ID of the activity the client wishes to report information to.
	 */
    @Override
    public void getAllPenInfo(String activityID) {
		
		if (SDKService.sdkSession == null) {
			Log.e(tag, "getAllPenInfo() - 'sdkDeviceSession' was unexpectedly 'null'.");
			return;
		}
		
		BleTransport transport = (BleTransport) SDKService.sdkSession.getTransport();
        PenCommandSender command = new PenCommandSender();
        // Hand orientation and volume are requested before the full pen info.
        command.sendGetHandOrientation(transport);
        command.sendGetVolume(transport);
        command.requestAllPenInfo(transport);

		JSONObject obj = new JSONObject();
		try {
			obj.put("name", "getAllPenInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request pen information from the connected pen.
	 * 
     * @param activityID the ID of the activity the client wishes to report information to.
     * @param dataListener data listener implementation.
     */
	@Override
	public void getPenInfo(String activityID, LSSessionConnectionDataListener dataListener) {
		// Replaces the single service-wide data listener for every app, even when the ID is null
		// or the session is missing.
		service.dataListener = dataListener;

		// Only the exact utility ID sets useServiceListener, which turns pauseSession and
		// resumeSession into no-ops. A task is posted to run five seconds later.
		if (activityID != null && activityID.equals("com.belravan.smartpenutility")) {
			service.useServiceListener = true;
			service.handler.postDelayed(new ResetFlagTask(this), 5*1000);  // 5 seconds
		}

		if (SDKService.sdkSession == null) {
			Log.e(tag, "getPenInfo() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
            BleTransport transport = (BleTransport) SDKService.sdkSession.getTransport();
            PenCommandSender command = new PenCommandSender();
            command.sendGetHandOrientation(transport);
            command.sendGetVolume(transport);
            command.requestAllPenInfo(transport);

			JSONObject obj = new JSONObject();
			try {
				obj.put("name", "getPenInfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the data listener supplied by the client.
	 * 
     * @param activityID the ID of the activity the client wishes to report information to.
     * @param dataListener data listener implementation.
	 */
	@Override
	public void getPenList(String activityID, LSSessionConnectionDataListener dataListener) {
		// Only stores the listener. No request is sent to the pen.
		service.dataListener = dataListener;
	}

	/**
	 * Method to retrieve the name of the currently connected Pen. 
     * @param activityID the ID of the activity the client wishes to report information to.
     * @return name of pen
	 */
    @Override
    public String getPenName(String activityID) {
		String name = null;
		// Return the known pen name, if any
		if (service.penName != null) {
			name = service.penName;
		} else {
			if (SDKService.sdkSession != null) {
				PenLink penLink = SDKService.sdkSession.getTransport();
				if (penLink != null) {
					PenSettings ps = penLink.getPenSettings();
					if (ps != null) {
						name = ps.getName();
					}
				}
			} else {
				Log.e(tag, "getPenName() - 'sdkDeviceSession' was unexpectedly 'null'.");
			}
		}
		return name;
	}

	/**
	 * Method to get the archive counter of the notebook specified by guid and copyIndex.
	 *
	 * <br>Results are returned to the client through the data listener supplied by the client app
     *
     * @param activityID the ID of the activity the client wishes to report information to.
     * @param guid the notebookdata Guid of the notebook
     * @param copyIndex the Copy index of the notebook
     */
    @Override
    public void getArchiveCounter(String activityID, String guid, int copyIndex) {
		if (activityID == null || activityID.isEmpty()) return;
		if (guid == null || guid.isEmpty() || copyIndex < 0) return;
		
		if (SDKService.sdkSession == null) {
			Log.e(tag, "getArchiveCounter() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
            PenLink link = SDKService.sdkSession.getTransport();
			// Runs on the service handler. The result reaches the client through its data
			// listener.
			service.handler.post(new NamedCommandTask(this, link, guid, copyIndex));
		}
	}

	/**
	 * Method to request the archive table for a given Archive Time Stamp (ATS)
	 * <br>Data is returned to the pre-set data listener of type {@link LSSessionConnectionDataListener}
     *
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param ats_ts Archive Time Stamp.
	 */
    @Override
    public void getArchiveTable(String activityID, long ats_ts) {
		if (activityID == null || activityID.isEmpty()) return;
		if (ats_ts < 0) return;
		
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "getArchiveTable() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
            PenLink link = SDKService.sdkSession.getTransport();
			// Zero is accepted, and only negative timestamps are rejected.
			service.handler.post(new TimedCommandTask(this, link, ats_ts));
		}
	}

	/**
	 * This method requests information about the battery level of the connected Smart Pen
     * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void getBatteryInfo(String activityID) {
		if (activityID == null || activityID.isEmpty()) return;
		if (SDKService.sdkSession == null) {
			Log.e(tag, "getBatteryInfo() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
			if (!activityID.equals(SDKService.sdkSession.getActiveAppId())) {
				activityID = "com.belravan.smartpenutility";
			}
            PenLink link = SDKService.sdkSession.getTransport();
            PenCommandSender command = new PenCommandSender();
            command.requestBatteryStatus((BleTransport) link);
		}
	}
	
	/**
	 * Get the PaperBackground for the given page.
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param pageId the ID of the page the background is requested for
     * @return PaperBackground instance of the paperbackground; null if no data was found.
	 */
	@Override
	public PaperBackground getPaperBackground(String activityID, long pageId) {
		PaperBackground bgDoc = null;
		if (activityID == null || activityID.isEmpty()) {
			return bgDoc;
		}
		
		if (SDKService.sdkSession == null) {
			Log.e(tag, "getPaperBackground() - 'sdkDeviceSession' was unexpectedly 'null'.");
        } else {
            PenLink link = SDKService.sdkSession.getTransport();
            PenCommandSender command = new PenCommandSender();
            HashMap bg = command.getPageMap((BleTransport) link, pageId);
            
            // A null page map gives a null background rather than an empty one.
            bgDoc = bg == null ? null : new PaperBackground(bg);  
		}
		return bgDoc;
	}
	
	/**
	 * Returns null for a missing ID or when there is no session. Otherwise returns the page image
	 * for the given bounds.
	 */
	@Override
	public Bitmap getBackgroundImage(String activityID, long pageId, Rect bounds) {
		Bitmap bmpImg = null;
		if (activityID == null || activityID.isEmpty()) {
			return bmpImg;
		}

		if (SDKService.sdkSession == null) {
			Log.e(tag, "getPaperBackground() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
            PenLink link = SDKService.sdkSession.getTransport();
            PenCommandSender command = new PenCommandSender();
            bmpImg = command.getPageBackgroundImage((BleTransport) link, pageId, bounds);
        }
		return bmpImg;
	}
	
	/**
	 * Get the Bitmap image of the notebook cover
	 * @param activityID the ID of the activity the client wishes to report information to.
     * @param guid the notebookdata Guid of the notebook
	 * @param width required width of image
	 * @param height required height of image
	 * @return Bitmap
	 */
	@Override
	public Bitmap getNotebookCoverImage(String activityID, String guid, int width, int height) {
		Bitmap cover = null;
		if (activityID == null || activityID.isEmpty()) {
			return cover;
		}

		if (SDKService.sdkSession == null) {
			Log.e(tag, "getNotebookCoverImage() - 'sdkDeviceSession' was unexpectedly 'null'.");

		} else {
            PenLink link = SDKService.sdkSession.getTransport();
            PenCommandSender command = new PenCommandSender();
            cover = command.getImageBitmap((BleTransport) link, guid, width, height);
		}
		
		return cover;
	}

	/**
	 * This method obtains information about the provided page ID. If the data or the client's
	 * data listener is not available, the information is requested from the pen.
     *
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param pageId to get info from
	 */
    @Override
    public void getPageInfo(String activityID, long pageId) {
		if (activityID == null || activityID.isEmpty()) {
			return;
		}

		PenCommandSender command = new PenCommandSender();
		Hashtable map = command.getPageTable(pageId);

		// An unregistered app gets nothing, not even the request to the pen.
		SessionData sessionData = service.getClient(activityID);
		if (sessionData != null) {
			LSSessionConnectionDataListener dataListener = sessionData.getDataListener();
			// If there is no data listener or no local page table, the pen itself is asked. In
			// that case the answer arrives later from the pen instead of through the posted task.
			if (dataListener == null || map == null) {
				Log.w(tag, "getPageInfo() - UNABLE to obtain data listener for - " + activityID
						+ " OR data from PaperLib, hence falling back on pen to get data.");
				if (SDKService.sdkSession != null) {
					// Final fall back
					command.requestPageDataInfo(pageId, (BleTransport) SDKService.sdkSession.getTransport());
				} else {
					Log.e(tag, "getPageInfo() - ERROR: DeviceSession is null. Active app is '" + activityID + ". Getting Page Info failed");
				}
			} else {
				// Process in callback handler thread
				service.handler.post(new DocumentInfoTask(this, map, dataListener, activityID));
			}
		

			JSONObject obj = new JSONObject();
			try {
				obj.put("name", "getPageInfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * This method requests information about the document with the provided guid.
     *
     * @param activityID the ID of the activity the client wishes to report information to.
     * @param guid the notebookdata Guid of the notebook to get details about
      */
    @Override
    public void getDocumentInfo(String activityID, String guid) {
		if (activityID == null || activityID.isEmpty()) return;
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "getDocumentInfo() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
            PenLink link = SDKService.sdkSession.getTransport();
            PenCommandSender command = new PenCommandSender();
            command.requestGuiDataInfo(guid, (BleTransport) link);

			JSONObject obj = new JSONObject();
			try {
				obj.put("name", "getDocumentInfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method requests the list of documents on the pen.
     *
     * @param activityID the ID of the activity the client wishes to report information to.
     */
    @Override
    public void getDocumentList(String activityID) {
		if (activityID == null || activityID.isEmpty()) return;
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "getDocumentList() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
            PenLink link = SDKService.sdkSession.getTransport();
            PenCommandSender command = new PenCommandSender();
            command.requestDocumentList((BleTransport) link);

			JSONObject obj = new JSONObject();
			try {
				obj.put("name", "getDocumentList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * This helper method returns the copyIndex of the notebook for the provided pageId
	 * 
	 * @param pageId
	 * @return
	 */
	@Override
	public int getNotebookCopyIndex(long pageId) {
		PenCommandSender command = new PenCommandSender();
		return command.getPageIndex(pageId);
	}
	
	/**
	 * This helper method returns the GUID of the notebook for the provided pageId
	 * 
	 * @param pageId
	 * @return
	 */
	@Override
	public String getNotebookGuid(long pageId) {
		PenCommandSender command = new PenCommandSender();
		return command.getBookGuid(pageId);
	}
	
	/**
	 * helper method to return the page label
	 * 
	 * @param pageId
	 * @return the page label
	 */
	@Override
	public String getPageLabel(long pageId) {
		PenCommandSender command = new PenCommandSender();
		return command.getPageName(null, pageId);

	}

	/**
	 * User helper method to return afd location of the provided pageId
	 * 
	 * @param pageId to find the location of
	 * @return String representing the afd location
	 */
	@Override
	public String getPageAfdLocation(long pageId) {
		// The afd location comes from getPageLabel, while getPageLabel() above gets its text from
		// getPageName.
		PenCommandSender command = new PenCommandSender();
		return command.getPageLabel(null, pageId);
	}

	/**
	 * This helper method returns the copyIndex of the notebook for the provided pageId
	 *
	 * @param activityID
	 * @param pageId
	 * @return
	 */
	@Override
	public int getPaperCopyIndex(String activityID, long pageId) {
		// The activity ID is not used. The result equals getNotebookCopyIndex(pageId).
		PenCommandSender command = new PenCommandSender();
		return command.getPageIndex(pageId);
	}
	/**
	 * This helper method returns the GUID of the notebook for the provided pageId
	 *
	 * @param activityID
	 * @param pageId
	 * @return
	 */
	@Override
	public String getPaperGuid(String activityID, long pageId) {
		// The activity ID is not used. The result equals getNotebookGuid(pageId).
		PenCommandSender command = new PenCommandSender();
		return command.getBookGuid(pageId);
	}

	/**
	 * This helper method requests the given pen property from the pen.
     *
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param propertyName the name of the pen property to be retrieved.
	 */
	@Override
	public void getPenProperty(String activityID, String propertyName) {
		if (activityID == null || activityID.isEmpty()) {
			return;
		}
		SessionData sessionData = service.getClient(activityID);
		if (sessionData == null) {
			return;
		}
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "getPenProperty() - 'sdkDeviceSession' was unexpectedly 'null'.");

		} else {
			// Keep property enum in session data, since this is used later
			sessionData.setPenProperty(PenProperty.fromName(propertyName));

			PenLink link = SDKService.sdkSession.getTransport(); 
			PenCommandSender command = new PenCommandSender();
			command.requestPenProperty(propertyName, (BleTransport) link);
		}
	}

	@Override
	public void getPenId(String activityID) {
		// Requests the pen ID through the generic property request.
		getPenProperty(activityID, PenProperty.PEN_ID.getName());
	}

	/**
	 * This helper method requests the name of the actively connected pen.
     * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public void getConnectedPenName(String activityID) {
		// The name arrives later. getPenName returns the cached value instead.
		getPenProperty(activityID, PenProperty.PEN_NAME.getName());

	}

	/**
	 * This helper method is used to set the name of the connected smartpen to a human readable value
     *
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param penName desired human readable name of the pen.
	 */
	@Override
	public void setConnectedPenName(String activityID, String penName) {
		setPenProperty(activityID, PenProperty.PEN_NAME.getName(), penName);
        // Recorded after the request, whether or not it was sent.
        service.pendingPenName = penName;
	}

	/**
	 * Requests the pen's activation state and returns the last known value.
  	 * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public int getPenActivationState(String activityID) {
		// Returns the cached value, not the reply to this request, which arrives later. The first
		// call returns whatever penActivationState already holds.
		getPenProperty(activityID, PenProperty.PEN_ACTIVATION_STATE.getName());
		return service.penActivationState;
	}
	
	/**
	 * Set the pen's activation state.
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param activationState Value to set
	 */
	@Override
	public void setPenActivationState(String activityID, int activationState) {
		// The cast keeps only the low 8 bits. For example, 257 is sent as 1 and 255 as the byte
		// 0xFF, while the cache below keeps the full int (257 or 255).
		byte state = (byte) activationState;
		setPenPropertyByte(activityID, PenProperty.PEN_ACTIVATION_STATE.getName(), state);
		// Also keep the value for getPenActivationState()
		service.penActivationState = activationState;
	}

	/**
	 * Get the pen's last known activation token.
     * @param activityID the ID of the activity the client wishes to report information to.
	 */
	@Override
	public String getPenActivationToken(String activityID) {
		return service.penActivationToken;
	}
	
	/**
	 * Set the pen's activation token.
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param token the activation token
	 */
	@Override
	public void setPenActivationToken(String activityID, String token) {
		// The token is cached even when the request is not sent, for example when there is no
		// session.
		setPenProperty(activityID, PenProperty.PEN_ACTIVATION_TOKEN.getName(), token);

		// Also keep the value for getPenActivationToken()
		service.penActivationToken = token;
	}
	/**
	 * This helper method requests the current time as recorded by the pen's internal clock.
     * @param activityID the ID of the activity the client wishes to report information to.
	 */
    @Override
    public void getPenTime(String activityID) {
		if (activityID == null || activityID.isEmpty()) return;
		
		if (SDKService.sdkSession == null) {
			Log.e(tag, "getPenTime() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
            PenLink link = SDKService.sdkSession.getTransport();
            PenCommandSender command = new PenCommandSender();
            command.requestPenTime((BleTransport) link);

			JSONObject obj = new JSONObject();
			try {
				obj.put("name", "getPenTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Not implemented.
     * @param activityID the ID of the activity the client wishes to report information to.
	 */
    @Override
    public void getSoftwareVersion(String activityID) {
	}

	/**
	 * This method gets the current number of active transports to the pen
	 * @param activityID the ID of the activity the client wishes to report information to.
	 * @return the number of active transports, or -1 if unavailable
	 */
    @Override
    public int getAllTransportsCount(String activityID) {
		// -1 means there was no ID or no session. It is distinct from a real count of 0.
		int count = -1;
		if (activityID == null || activityID.isEmpty()) {
			return count;
		}
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "getAllTransportsCount() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
			count = SDKService.sdkSession.getTransportsCount();
			
		}
		return count;
	}

	/**
	 * Retrieve the strokes stored on the pen after a specified timestamp. This value is
	 * returned through the data listener interface
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param timeInMillis to filter the strokes
	 */
    @Override
    public void queryStrokesAfterTimestamp(String activityID, long timeInMillis) {
		if (activityID == null || activityID.isEmpty()) return;
		
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "queryStrokesAfterTimestamp() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
			// The start time and the in-progress flag are set before the command is sent.
			service.queryStartTime = System.currentTimeMillis();
            PenLink link = SDKService.sdkSession.getTransport();

			SDKService.queryInProgress = true;
			PenCommandSender command = new PenCommandSender();
			command.sendEraseByTimeLimit((BleTransport) link, timeInMillis);

			JSONObject obj = new JSONObject();
			try {
				obj.put("name", "queryStrokesAfterTimestamp");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Retrieve the strokes stored on the pen on a particular page. This value is
	 * returned through the data listener interface
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param pageId to filter the strokes
	 */
    @Override
    public void queryStrokesOnPage(String activityID, long pageId) {
		if (activityID == null || activityID.isEmpty()) return;
		
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "queryStrokesOnPage() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
			service.queryStartTime = System.currentTimeMillis();
            PenLink link = SDKService.sdkSession.getTransport();
			SDKService.queryInProgress = true;
            PenCommandSender command = new PenCommandSender();
            // Passing the same page as both ends of the range selects that single page.
            command.sendEraseByRange((BleTransport) link, pageId, pageId);

			JSONObject obj = new JSONObject();
			try {
				obj.put("name", "queryStrokesOnPage");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Retrieve the strokes stored on the pen on a particular page after timestamp. This value is
	 * returned through the data listener interface
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param pageId to filter the strokes
	 * @param timeInMillis to filter the strokes
	 */
    @Override
    public void queryStrokesOnPageAfterTimestamp(String activityID , long pageId, long timeInMillis) {
		if (activityID == null || activityID.isEmpty()) return;
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "queryStrokesOnPageAfterTimestamp() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
			service.queryStartTime = System.currentTimeMillis();
            PenLink link = SDKService.sdkSession.getTransport();
			SDKService.queryInProgress = true;
            PenCommandSender command = new PenCommandSender();
            command.sendEraseByRangeAndTime((BleTransport) link, pageId, pageId, timeInMillis);

			JSONObject obj = new JSONObject();
			try {
				obj.put("name", "queryStrokesOnPageAfterTimestamp");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Allow other devices to connect to the Smart Pen or not
     * @param activityID the ID of the activity the client wishes to report information to.
	 * @param allow for true if a new connection is to be established
	 */
    @Override
    public void setListenForNewConnections(String activityID, boolean allow) {
		if (activityID == null || activityID.isEmpty()) return;
		
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "setListenForNewConnections() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
			SDKService.sdkSession.setListenForNewConnections(allow);
		}
	}
	
	/**
	 * This method will set a binary pen property.
     * @param activityID the ID of the activity the client wishes to report information to.
     * @param property name that needs to be set.
     * @param value one byte worth of data set to the target property type
	 */
	public void setPenPropertyByte(String activityID, String property, byte value) {
		if (activityID == null || activityID.isEmpty()) return;
		
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "setPenProperty() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else { 
            PenLink link = SDKService.sdkSession.getTransport();
            // Byte properties are sent as a one-element array through the same call as the string
            // properties.
            byte[] bval = {value};
            PenCommandSender command = new PenCommandSender();
            command.setPenProperty(property, bval, (BleTransport) link);
		}
	}
	
	/**
	 * This method will set a string pen property.
     *
     * @param activityID the ID of the activity the client wishes to report information to.
     * @param property name that needs to be set.
     * @param value string to be set
	 */
    @Override
    public void setPenProperty(String activityID, String property, String value) {
		if (activityID == null || activityID.isEmpty()) return;
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "setPenProperty() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else { 
            PenLink link = SDKService.sdkSession.getTransport();
            PenCommandSender command = new PenCommandSender();
            // getBytes() uses the platform default charset, which is UTF-8 on Android. A
            // 4-character ASCII name therefore becomes 4 bytes.
            command.setPenProperty(property, value.getBytes(), (BleTransport) link);
		}
	}

	/**
	 * Sets whether the updates check has been triggered.
	 * 
	 * @param checkUpdateTriggered boolean value true if app is ready for the check to be performed.
	 */
	@Override
	public void setUpdatesCheckTriggered(boolean checkUpdateTriggered) {
	    // A static flag, so it is shared by every client of the service.
	    SDKService.updatesCheckTriggered = checkUpdateTriggered;
	}
	
	/**
	 * Get whether the updates check has been triggered.
	 * @return true if the updates check was triggered
	 */
	@Override
	public boolean getUpdatesCheckTriggered() {
	    return SDKService.updatesCheckTriggered;
	}

	/**
	 * Sets whether the SDK prompts for every pairing request.
	 *
	 * @param toPrompt true to prompt for pairing requests
	 */
	@Override
	public void setPromptForAllPairingRequests(String activityID, boolean toPrompt) {
		if (activityID == null || activityID.isEmpty()) return;
		
		if (SDKService.sdkSession == null) { 
			Log.e(tag, "setPromptForAllPairingRequests() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
			SDKService.sdkSession.setPromptForAllPairingRequests(toPrompt);
		}
	}

	/**
	 * Sets the maximum number of active connections.
	 * 
	 * @param max
	 *            number of connected pens to support.
	 */
    @Override
    public void setMaxActiveConnections(String activityID, int max) {
		if (activityID == null || activityID.isEmpty()) return;
		
		if (SDKService.sdkSession == null) {
			Log.e(tag, "setMaxActiveConnections() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
			SDKService.sdkSession.setMaxActiveConnections(max);
		}
	}

    @Override
	public void setDeviceScanDuration(String activityID, long time) {
		if (activityID == null || activityID.isEmpty()) return;
		if (SDKService.sdkSession == null) {
			Log.e(tag, "setDeviceScanDuration() - 'sdkDeviceSession' was unexpectedly 'null'.");
		} else {
			SDKService.sdkSession.setDeviceScanDuration(time);
		}
	}


    @Override
    public void showPenSettingsView(String activityID) {
		if (activityID == null || activityID.isEmpty()) return;
		// Opens the pen screen in keep-open mode.
		showView(PenHomeActivity.EXTRA_KEEP_OPEN);
	}

    @Override
    public void showPenRegistrationView(String activityID) {
		if (activityID == null || activityID.isEmpty()) return;
		// Opens the pen screen in the mode that finishes on skip.
		showView(PenHomeActivity.EXTRA_FINISH_ON_SKIP);
	}

	/**
	 * Opens the app's activity for another app, in the given mode.
	 */
	private void showView(String mode) {
		// The mode string is used as a boolean extra key set to true.
		Intent intent = new Intent(service, PenHomeActivity.class).putExtra(mode, true);
		// NEW_TASK is needed because the activity is started from a Service context, not from an
		// activity.
		service.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Checks if the requested SDK functions can be supported.
	 * 
	 * @param features array of integer IDs of features 
	 * @return 0 if all are supported, otherwise a non-zero value.
	 */
    @Override
    public int canSupportFeatures(String activityID, int[] features) {
		if (activityID == null || activityID.isEmpty()) {
			// A missing ID is rejected before the features are examined.
			return SupportFeaturesError.UNKNOWN_CLIENT;
		}
		// A zero result latches featuresSupported for the whole service, which unlocks connecting
		// and scanning. A non-zero result leaves an earlier true in place.
		int ret = Utils.willSupportRequestedSDKLevels(features);
		if (ret == 0) {
			service.featuresSupported = true;
		}
	    return ret;
	}

 }
