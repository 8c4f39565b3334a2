/*
 * Runs as an Android bound service that joins one shared pen session to several client apps, kept
 * in a map keyed by app id. Session callbacks for device, firmware, data and command events look
 * up the client named by the session's active app id and forward the event over its registered IPC
 * callback or data listener, with a utility client getting extra notices while utility mode is on.
 * Command replies arrive as tagged fields that are decoded into info objects, and some pen state
 * is cached until a disconnect resets it. onCreate registers the utility client, onBind creates
 * the session when none exists, and onUnbind stops the service once only the utility client
 * remains.
 */
package com.belravan.android.sdk.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belravan.android.sdk.afd.AfdHandler;
import com.belravan.android.sdk.app.PenSessionManager;
import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.HexCodec;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdk.event.ArchiveEventData;
import com.belravan.android.sdk.event.ButtonEventData;
import com.belravan.android.sdk.event.QueryEndData;
import com.belravan.android.sdk.event.Event;
import com.belravan.android.sdk.event.StrokeEventData;
import com.belravan.android.sdk.events.CommandResponse;
import com.belravan.android.sdk.events.PageAddressEvent;
import com.belravan.android.sdk.events.PowerEvent;
import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.android.sdk.response.PenLink;
import com.belravan.android.sdk.service.util.PackageHelper;
import com.belravan.android.sdk.session.ClientListener;
import com.belravan.android.sdk.session.DeviceListener;
import com.belravan.android.sdk.session.PenCommandHandler;
import com.belravan.android.sdk.session.PenSession;
import com.belravan.android.sdk.session.device.DeviceEvent;
import com.belravan.android.sdk.session.device.PenSettings;
import com.belravan.android.sdkservice.SdkApi;
import com.belravan.android.sdkservice.data.ArchiveInfo;
import com.belravan.android.sdkservice.data.BatteryInfo;
import com.belravan.android.sdkservice.data.DocumentInfo;
import com.belravan.android.sdkservice.data.DocumentListItem;
import com.belravan.android.sdkservice.data.MemoryInfo;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.android.sdkservice.data.PenProperty;
import com.belravan.android.sdkservice.data.PenTime;
import com.belravan.android.sdkservice.data.VersionInfo;
import com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.lsdatastore.data.events.ArchiveEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.ButtonEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.DataQueryEndEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.PageEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.StrokeEvent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the SDKApi interface that manages calls from the clients
 */
public class SDKService extends Service implements PenCommandHandler, ClientListener, DeviceListener {
	
	static final String TAG = SDKService.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance in the process; onScanningStopped and onDestroy
	 * set it back to false.
	 */
	static boolean scanning = false;
	/**
	 * Read through isQueryInProgress; onDataEvent clears it when the LAST event of a query
	 * arrives.
	 */
	static boolean queryInProgress = false;
	static boolean updatesCheckTriggered = false;
	
	/**
	 * One session is shared by all bound clients. onBind creates it the first time an app id is
	 * supplied, onDestroy drops it, and onCommandResponse reads the active app id from this field
	 * rather than from its session argument.
	 */
	static PenSession sdkSession;
	
	/**
	 * While true, observed devices go to the utility client instead of the active app, and connect
	 * and open events also notify the utility. onOpenedDevice clears it, and so does
	 * onScanningStopped unless a connect is in progress.
	 */
	boolean utilityModeActive = false;
	/**
	 * One-shot switch: the next gpi/all reply is delivered to this service's own dataListener
	 * instead of the client's, and the flag is cleared at that moment.
	 */
	boolean useServiceListener = false;
	
	/**
	 * Created on the main looper in onCreate, so the opened-device tasks posted to it run on the
	 * main thread in the order they were posted.
	 */
	Handler handler;
	
	private NotificationManager notificationManager;
	/**
	 * Maps each app id to its SessionData; a second entry with the same id replaces the first. The
	 * utility client is added in onCreate, and removeClient refuses to remove it.
	 */
	private Map clients = new HashMap();
	/**
	 * Maps a pen address to the last PenSettings observed for it, so a pen seen twice keeps only
	 * its newest record.
	 */
	Map deviceRecords = new HashMap();
	
	private SecureRandom secureRandom;
	
	private String androidId = null;
	private String deviceImei = null;
	private String userEmail = null;
	
	private long startTime = 0;
	private long stopTime = 0;
	private long uptimeDuration = 0;
	
	long lastEventTime = 0;
	private long timestampA = 0;
	private long timestampB = 0;
	/**
	 * Start of the current data store query; onDataEvent subtracts it from the clock when the LAST
	 * event arrives to log how long the query took.
	 */
	long queryStartTime = 0;
	
	/**
	 * A name waiting to be confirmed; an spp reply for the pen name property copies it into
	 * penName and then clears it.
	 */
	volatile String pendingPenName = null;
	/**
	 * Cached pen name, filled from a gpp reply or a confirmed pendingPenName and set back to null
	 * on disconnect. When it is null, gpi/all falls back to the name in the transport's
	 * PenSettings.
	 */
	volatile String penName = null;
	/**
	 * -1 means not yet read. It is set by the EDITION_BIT property and used by extractVariant when
	 * the reply carries no variant.
	 */
	private volatile int editionBit = -1;
	/**
	 * -1 means unknown; set from the PEN_ACTIVATION_STATE property and reset to -1 on disconnect.
	 */
	volatile int penActivationState = -1;
	volatile  String penActivationToken = null;
	/**
	 * leftHanded and soundOn hold the last hand and volume readings for inclusion in PenInfo; a
	 * disconnect restores them to false and true, the same as their initial values.
	 */
	private volatile boolean leftHanded = false;
	private volatile boolean soundOn = true;
	/**
	 * These fields are volatile, so a value written on one thread is seen by reads on any other
	 * thread without further locking.
	 */
	volatile boolean featuresSupported = false;
	
	/**
	 * A single stub serves every bind; onBind returns this same instance to each client, and the
	 * stub holds a reference back to this service.
	 */
	private final SdkApi.Stub binder = new SdkApiImpl(this);
	
	/**
	 * Used only for the one gpi/all reply routed here while useServiceListener is set; all other
	 * replies go to the listener stored for the client.
	 */
	LSSessionConnectionDataListener dataListener;
	
	/**
	 * Static method for an ApiImpl to retrieve the current transport
	 * 
	 * @return
	 */
	public static BleTransport getActiveTransport(){
		// Returns null both when there is no session and when the session has no transport, but
		// only the first case is logged. The transport is cast to BleTransport, so a transport of
		// another type would throw ClassCastException here.
		BleTransport retVal = null;
		if(sdkSession != null){
			if(sdkSession.getTransport() != null){
				retVal = (BleTransport)sdkSession.getTransport();
			}
		}else{
			Log.e(TAG, "getCurrentTransport() - 'sdkDeviceSession' was unexpectedly 'null'.");
		}
			
		return retVal;
	}
	
	/**
	 * Static method to return the current status of the data store query
	 * 
	 * @return Boolean indicating whether or not the data store query is in progress
	 */
	public static boolean isQueryInProgress(){
		return queryInProgress;
	}
	
	/**
	 * Adds client data to the map
	 */
	public void addClient(SessionData clientData) {
		// Keyed by the client's app id, so adding data for an id that is already present replaces
		// the older entry.
		clients.put(clientData.getAppId(), clientData);
		
	}
	
	/**
	 * Adds a device record to the map
	 */
	public void addDeviceRecord(PenSettings deviceRecord) {
		// Null records are ignored; a record whose address is already in the map replaces the
		// earlier one.
		if(deviceRecord != null){
			deviceRecords.put(deviceRecord.getAddress(), deviceRecord);
		}
	}

	/** 
	 * Clears the device records from the map
	 */
	public void clearDeviceRecords() {
		deviceRecords.clear();
	}
	
	/**
	 * Retrieves a specific set of client data
	 */
	public SessionData getClient(String appId) {
		// Returns null when no client is registered under this id, and every caller checks for
		// that before using the result.
		return (SessionData) clients.get(appId);
	}
	
	/**
	 * Removes client data from the map, except for the utility client
	 */
	void removeClient(String appId) {
		// The utility client is kept so that it can still receive notifications after other
		// clients unbind; only clients.clear in onDestroy removes it.
		if(!"com.belravan.smartpenutility".equals(appId)){
			clients.remove(appId);
		}
		
	}
	
	/**
	 * Runs when the service is bound
	 */
	@Override
	public IBinder onBind(Intent bindIntent) {

		//stick the token and app name in PenSession
		Bundle settingsBundle = bindIntent.getExtras();
		// A bind intent without extras is treated as an empty bundle, so appId reads as null and
		// no session is created.
		if(settingsBundle == null){
			settingsBundle = Bundle.EMPTY;
		}
		String appName = settingsBundle.getString("appId");
		byte[] authToken = settingsBundle.getByteArray("authToken");
		// The session is created only once; later binds reuse it, and their appId and authToken
		// are not applied to it. Binding without an appId also leaves a null session in place.
		if(sdkSession == null && appName != null){
			sdkSession = new PenSession(this, authToken, appName);
			}
		
		
		// Every bind gets the same binder, whether or not a session was created.
		return binder;
	}

	/**
	 * Runs when the service is started
	 * 
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// a new start or bind request arrives.
		return START_NOT_STICKY;
	}
	
	/**
	 * Method that would create a new client map entry if one has not already been generated
	 * 
	 * @param clientId Record ID for the client map entry
	 * @param appToken Token given to the application
	 */
	void ensureClient(String clientId, byte[] appToken){
		// Keeps an existing entry untouched, so the token passed on a later call for the same id
		// is not stored.
		SessionData clientData = getClient(clientId);
		if(clientData == null){
			clientData = new SessionData(clientId, appToken);
			addClient(clientData);
		}
	}
	
	/**
	 * Notes the appearance of a device discovered by a scanning device session
	 */
	@Override
	public boolean onDeviceObserved(PenSession session, PenSettings deviceRecord, PenLink transport) {
		String appName = null;
		
		if(deviceRecord == null){
			Log.e(TAG, "onDeviceObserved() - deviceRecord is null!!");
		}else if(session == null){
			Log.e(TAG, "onDeviceObserved() - 'deviceSession' was unexpectedly 'null'.");
		}else{
		
			// The record is cached before any client check, so the device map grows even when no
			// client would be notified.
			addDeviceRecord(deviceRecord);
		
			// In utility mode the discovery goes to the utility client, not to the session's
			// active app.
			if(utilityModeActive){
				appName = "com.belravan.smartpenutility";
			}else{
				appName = session.getActiveAppId();
			}
			SessionData clientData = getClient(appName);
		
			if(clientData != null){
				
				LSDeviceRecord lSDeviceRecord = DataConverter.toDeviceRecord(deviceRecord);			

				LSDeviceSessionCallback deviceCallback = clientData.getDeviceCallback();
				if(deviceCallback != null){
					try {
						// The device record is the only argument sent; the session and transport
						// slots are passed as null over IPC.
						deviceCallback.onDeviceObserved(null, lSDeviceRecord, null);
					} catch (RemoteException e) {
						e.printStackTrace();

					}
				}
			}
		}

		// Returns false on every path, whatever the outcome of the notification.
		return false;
	}
	
	/**
	 * Notifies the client (and the utility, in utility mode) that a pen has connected
	 */
	@Override
	public boolean onConnectedDevice(PenSession session, DeviceEvent event) {
		// Stays false unless the active client's callback returns without a RemoteException;
		// failures of the utility notice do not affect it.
		boolean retVal = false;
		String appName;

		if(session == null || session.getTransport() == null){
			Log.e(TAG, "onConnectedDevice() - deviceSession or activeTransport is null, aborting");
		}else{
			// The record comes from the session's transport, so a missing transport or record ends
			// the method with false.
			PenSettings deviceRecord = session.getTransport().getPenSettings();
			if(deviceRecord != null){
				appName = session.getActiveAppId();
				SessionData clientData = getClient(appName);
				if(clientData != null){
					LSDeviceSessionCallback deviceCallback = clientData.getDeviceCallback();
					if(deviceCallback != null){
						LSDeviceRecord lSDeviceRecord = DataConverter.toDeviceRecord(deviceRecord);
						
						//for utility
						if(utilityModeActive){
							SessionData utilityClientData = getClient("com.belravan.smartpenutility");
							if(utilityClientData != null){
								LSDeviceSessionCallback utilityDeviceCallback = utilityClientData.getDeviceCallback();
								if(utilityDeviceCallback != null){
									try{
										utilityDeviceCallback.onConnectedDeviceEvent(null, lSDeviceRecord, null);
									}catch(RemoteException e){
										e.printStackTrace();
									}
								}
							}
						}
						//end of utility
						try{
							deviceCallback.onConnectedDeviceEvent(null, lSDeviceRecord, null);
							// The client is marked opened only after the callback succeeded; a
							// RemoteException leaves the flag unchanged and the method returns
							// false.
							clientData.setOpened(true);
							retVal = true;
						}catch(RemoteException e){
							e.printStackTrace();
						}
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Notifies the client (and the utility, in utility mode) that a pen has been opened
	 * 
	 * @param session Device session of the opened pen
	 * @param event Device event
	 */
	@Override
	public void onOpenedDevice(PenSession session, DeviceEvent event) {		
		if(session == null || session.getTransport() == null){
			Log.e(TAG, "onOpenedDevice() - deviceSession or activeTransport is null, aborting");
		}else{
			PenSettings deviceRecord = session.getTransport().getPenSettings();
			if(deviceRecord != null){
				LSDeviceRecord lSDeviceRecord = DataConverter.toDeviceRecord(deviceRecord);
				String appId = session.getActiveAppId();
				// An empty or null active app id ends processing, so no client or utility notice
				// is sent.
				if(appId != null && !appId.isEmpty()){
					SessionData clientData = getClient(appId);
					if(clientData != null){
						// The client is marked as closing at open time; onDisconnectedDevice
						// clears this flag together with the opened flag.
						clientData.setClosing(true);
						final LSDeviceSessionCallback deviceCallback = clientData.getDeviceCallback();
						if(deviceCallback != null){
							// Utility mode ends here, so after one open the utility stops getting
							// the extra device notices until the mode is set again.
							if(utilityModeActive){
								utilityModeActive = false;
								SessionData utilityClientData = getClient("com.belravan.smartpenutility");
								if(utilityClientData != null){
									LSDeviceSessionCallback utilityDeviceCallback = utilityClientData.getDeviceCallback();
									if(utilityDeviceCallback != null){
										try{
											utilityDeviceCallback.onOpenedDevice(null, null);
										}catch(RemoteException e){
											e.printStackTrace();
										}
									}
								}
							}
							// run the opened-device task first, then notify the client 100 ms later
							handler.post(new OpenedDeviceTask(this));
							handler.postDelayed(new OpenedDeviceNotifier(this, deviceCallback, lSDeviceRecord), 100);
							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Performs tasks specific to broadcasted pen disconnects
	 */
	@Override
	public void onDisconnectedDevice(PenSession session, DeviceEvent event){
		SessionData clientData = null;
		
		// The session argument is not checked for null before it is used here.
		String appName = session.getActiveAppId();
		if(appName != null && !appName.isEmpty()){
			
			// When the active app is itself the utility, this block is skipped so the utility does
			// not receive a second disconnect notice.
			if(!appName.equalsIgnoreCase("com.belravan.smartpenutility")){
				//UTILITY
				/** Tell the utility app about the disconnect
				 */
				clientData = getClient("com.belravan.smartpenutility");
				if(clientData != null){
					LSDeviceSessionCallback utilityDeviceCallback = clientData.getDeviceCallback();
					if(utilityDeviceCallback != null){
						try{
							utilityDeviceCallback.onDisconnectedDevice(null, null);
						}catch(RemoteException e){
							e.printStackTrace();
						}
					}else{
						// no callback registered by the utility, so broadcast the disconnect instead
						Intent disconnectIntent = new Intent("com.belravan.sdkservice.PEN_DISCONNECTED");
						// Setting the package limits the broadcast to receivers in this app.
						disconnectIntent.setPackage(getPackageName());
						sendBroadcast(disconnectIntent);
					}
				}
				//end utility
			}
			
			clientData = getClient(appName);
			if(clientData != null){
				// Flags are reset even if the client has no callback to notify.
				clientData.setOpened(false);
				clientData.setClosing(false);
			
				Log.d(TAG,"onDisconnectedDevice() - Informing app ...");

				LSDeviceSessionCallback deviceCallback = clientData.getDeviceCallback();
				if(deviceCallback == null){
					Log.e(TAG, "onDisconnectedDevice() - No LSDeviceSessionCallback found in 'client' for application with ID '" + appName + "'.  Unable to notify app.");
				}else{
					try{
						deviceCallback.onDisconnectedDevice(null, null);
					}catch(RemoteException e){
						e.printStackTrace();
					}
					// The cached pen state is reset to its initial values only when a callback was
					// found; if none is registered it keeps the last pen's values.
					penName = null;
					editionBit = -1;
					penActivationState = -1;
					penActivationToken = null;
					leftHanded = false;
					soundOn = true;
				}
			}
		}
	}
	
	/**
	 * Receives responses from forget pen commands
	 */
	@Override
	public void onForgottenDevice(PenSession session, DeviceEvent event) {
		String appName = null;
		
		if(session == null){
			Log.e(TAG, "onForgottenDevice() " + " - 'session' was unexpectedly 'null'.");
		}else{
			appName = session.getActiveAppId();
			if(appName != null && !appName.isEmpty()){
				SessionData clientData = getClient(appName);
				if(clientData == null){}
			}
		}
	}
	
	/**
	 * Transmits when a scan has been stopped
	 */
	@Override
	public void onScanningStopped(PenSession session, DeviceEvent event) {
		SessionData clientData = null;
		LSDeviceSessionCallback deviceCallback = null;
		
		// The flag is cleared before any notice, so status queries made from a callback already
		// see no scan.
		scanning = false;
		// a scan that stops for a connect leaves scan-and-connect mode on until the pen opens
		boolean connecting = (session != null) && session.hasActiveConnection() && !session.isConnected();
		// Example: a scan ended to start a connect has hasActiveConnection true and isConnected
		// false, so connecting is true; utility mode stays on and the utility is not told, which
		// lets the connect and open events still reach it.
		if(utilityModeActive && !connecting){
			utilityModeActive = false;
			clientData = getClient("com.belravan.smartpenutility");
			if(clientData != null){
				deviceCallback = clientData.getDeviceCallback();
				if(deviceCallback != null){
					try{
						deviceCallback.onScanningStopped(null, null);
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}
			}
		}
		
		// The active client is notified separately from the utility, so in utility mode both may
		// receive onScanningStopped.
		String appName = null;
		if(session == null){
			Log.e(TAG, "onScanningStopped() - 'deviceSession' was unexpectedly 'null'.");
		}else{
			appName = session.getActiveAppId();
			if(appName != null && !appName.isEmpty()){
				clientData = getClient(appName);
				if(clientData != null){
					deviceCallback = clientData.getDeviceCallback();
					if(deviceCallback != null){
						try{
							deviceCallback.onScanningStopped(null, null);
						}catch(RemoteException e){
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stores the latest paired device and notifies the client
	 */
	@Override
	public boolean onDeviceAutoPaired(PenSession session, PenSettings deviceRecord) {
		// Returns true only when the store reports a change and the record is not paired; every
		// other path returns false.
		boolean retVal = false;
		boolean wasUpdated = false;
		String appName = null;
		
		if(session == null){
			Log.e(TAG, "onDeviceAutoPaired() - 'deviceSession' was unexpectedly 'null'.");
		}else{
			appName = session.getActiveAppId();
			SessionData clientData = getClient(appName);
			if(clientData != null){
				
				if(deviceRecord == null){
					Log.e(TAG, "onDeviceAutoPaired() - deviceRecord is NULL'.  Skipping call to app.");
					
					// A null record returns false before the store or the client callback is
					// touched.
					return retVal;
				}
				
				// The record is stored for the active app id and the session's context.
				wasUpdated = PairedPenStore.getInstance().storePairedDevice(session.getContext(), deviceRecord, appName);
				
				// Worked cases: wasUpdated true with paired true gives false, true with paired
				// false gives true, and false gives false whatever the pairing.
				if(wasUpdated && deviceRecord.isPaired()){
					retVal = false;
				}else{
					retVal = wasUpdated;
				}
				
				// The client is called whether or not the store changed.
				LSDeviceRecord device = DataConverter.toDeviceRecord(deviceRecord);
				LSDeviceSessionCallback deviceCallback = clientData.getDeviceCallback();
				if(deviceCallback != null){
					try{
						deviceCallback.onDeviceAutoPaired(null, device);
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}				
			}
		}
		return retVal;
	}
	
	/**
	 * Runs when a pairing table is full
	 */
	@Override
	public boolean onPairingTableFull(PenSession session, PenSettings deviceRecord, List pairedDevices) {
		// Never set to true, so the method returns false on every path.
		boolean retVal = false;
		String appName = null;
		
		if(session == null){
			Log.e(TAG, "onPairingTableFull() - 'deviceSession' was unexpectedly 'null'.");
		}else{
			appName = session.getActiveAppId();
			SessionData clientData = getClient(appName);
			if(clientData != null){
			
				if(deviceRecord != null){
					// The client is told only when the existing paired list is non-empty, and that
					// list is attached to the converted record.
					if(pairedDevices.size() != 0){
						
						LSDeviceRecord device = DataConverter.toDeviceRecord(deviceRecord);
						device.setPairedDevices(pairedDevices);
						
						LSDeviceSessionCallback deviceCallback = clientData.getDeviceCallback();
						if(deviceCallback != null){
							try{
								deviceCallback.onPairingTableFull(null, device);
							}catch(RemoteException e){
								e.printStackTrace();
							}
						}
						
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Passes on the firmware version of the paired device
	 */
	@Override
	public void onFirmwareVersionUpdate(boolean isVersionUpdateRequestNeeded, PenSession session, String firmware, String version) {
		if(session == null){
			Log.e(TAG, "onFirmwareVersionUpdate() - 'deviceSession' was unexpectedly 'null'.");
		}else{
			LSDeviceSessionCallback deviceCallback = null;
			PenSettings deviceRecord = null;
			String appName = null;
			
			// When the session manager has a context the update is handled locally and the client
			// callback is not called; the client is used only when no context is available.
			Context context = PenSessionManager.getInstance().getContext();
			appName = session.getActiveAppId();
			SessionData clientData = getClient(appName);
			if(clientData != null){
				
				deviceCallback = clientData.getDeviceCallback();
				
				try{
					
					if(context != null){
						if(session.getTransport() == null){
							Log.w(TAG, "onFirmwareVersionUpdate() - activeTransport is null!");
						}else{
							deviceRecord = session.getTransport().getPenSettings();
							if(deviceRecord != null){
								// The pen's current name is handed to the manager as the pending
								// label before it processes the version.
								PenSessionManager.getInstance().setPendingLabel(deviceRecord.getName());
							}else{
								Log.w(TAG, "onFirmwareVersionUpdate() - deviceRecord is null!");
							}
						}
						
						// Runs even if the transport or record was missing; in that case no label
						// is set first.
						PenSessionManager.getInstance().onFirmwareVersionUpdate(firmware, version, isVersionUpdateRequestNeeded);
						
					}else if(deviceCallback != null){
						
						// no local session context, so pass it to the client
						deviceCallback.onFirmwareVersionUpdate(firmware, version, isVersionUpdateRequestNeeded);
						
					}
					
				}catch(RemoteException e){
					Log.e(TAG, "onFirmwareVersionUpdate() - RemoteException thrown when calling 'onFirmwareVersionUpdate()' on API device session.");
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Notifies the application when a firmware update starts
	 */
	@Override
	public void onFirmwareUpdateStart(boolean isPairingRequired, PenSession session, String firmware, String version) {
		LSDeviceSessionCallback deviceCallback = null;
		String appName = null;
		
		if(session == null){
			Log.e(TAG, "onFirmwareUpdateStart() -  'deviceSession' was unexpectedly 'null'.");
		}else{
			// Same routing as onFirmwareVersionUpdate: a manager context takes the event locally,
			// otherwise it goes to the client's callback.
			Context context = PenSessionManager.getInstance().getContext();
			appName = session.getActiveAppId();
			SessionData clientData = getClient(appName);
			if(clientData != null){
				deviceCallback = clientData.getDeviceCallback();
				
				try{
					if(context != null){
						PenSessionManager.getInstance().onFirmwareUpdateStart(isPairingRequired, firmware, version);
					}else if(deviceCallback != null){
						deviceCallback.onFirmwareUpdateStart(isPairingRequired, firmware, version);
					}
				}catch(RemoteException e){
					Log.e(TAG, "onFirmwareUpdateStart() - RemoteException thrown when calling 'onFirmwareUpdateStart()' on API device session.");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Notifies the application about the progress of a firmware update
	 */
	@Override
	public void onFirmwareUpdateUpdate(PenSession session, int step, int stepCount, float progress) {
		if(session == null){
			Log.e(TAG, "onFirmwareUpdateUpdate() - 'deviceSession' was unexpectedly 'null'.");
		}else{
			LSDeviceSessionCallback deviceCallback = null;
			String appName = null;
			
			// The remaining firmware callbacks share one shape: look up the active client, and
			// forward only if it and its callback exist, printing any RemoteException without
			// rethrowing it.
			appName = session.getActiveAppId();
			SessionData clientData = getClient(appName);
			if(clientData != null){
				
				deviceCallback = clientData.getDeviceCallback();
				if(deviceCallback != null){
					try{
						deviceCallback.onFirmwareUpdateUpdate(step, stepCount, progress);
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Notifies the application that a firmware update has been completed
	 */
	@Override
	public void onFirmwareUpdateComplete(PenSession session) {
		LSDeviceSessionCallback deviceCallback = null;
		String appName = null;
		
		if(session == null){
			Log.e(TAG, "onFirmwareUpdateComplete() - 'deviceSession' was unexpectedly 'null'.");
		}else{
			appName = session.getActiveAppId();
			SessionData clientData = getClient(appName);
			if(clientData != null){
				deviceCallback = clientData.getDeviceCallback();
				if(deviceCallback != null){
					try{
						deviceCallback.onFirmwareUpdateComplete();
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Notifies the application when the pen disconnects during a firmware update
	 */
	@Override
	public void onFirmwareUpdateDisconnect(PenSession session) {
		LSDeviceSessionCallback deviceCallback = null;
		String appName = null;
		
		if(session == null){
			Log.e(TAG, "onFirmwareUpdateDisconnect() - 'deviceSession' was unexpectedly 'null'.");
		}else{
			appName = session.getActiveAppId();
			SessionData clientData = getClient(appName);
			if(clientData != null){
				
				deviceCallback = clientData.getDeviceCallback();
				if(deviceCallback != null){
					try{
						deviceCallback.onFirmwareUpdateDisconnect();
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Notifies the application when the firmware update has failed
	 */
	@Override
	public void onFirmwareUpdateFailed(PenSession session, String reason) {
		LSDeviceSessionCallback deviceCallback = null;
		String appName = null;
		
		if(session == null){
			Log.e(TAG, "onFirmwareUpdateFailed() - 'deviceSession' was unexpectedly 'null'.");
		}else{
			appName = session.getActiveAppId();
			SessionData clientData = getClient(appName);
			if(clientData != null){
				deviceCallback = clientData.getDeviceCallback();
				if(deviceCallback != null){
					try{
						deviceCallback.onFirmwareUpdateFailed(reason);
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Notifies the application that a firmware install has started
	 */
	@Override
	public void onFirmwareInstallStart(PenSession session) {
		LSDeviceSessionCallback deviceCallback = null;
		String appName = null;
		
		if(session == null){
			Log.e(TAG, "onFirmwareInstallStart() - 'deviceSession' was unexpectedly 'null'.");
		}else{
			appName = session.getActiveAppId();
			SessionData clientData = getClient(appName);
			if(clientData != null){
				
				deviceCallback = clientData.getDeviceCallback();
				if(deviceCallback != null){
					try{
						deviceCallback.onFirmwareInstallStart();
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Notifies the application when a firmware install has completed
	 */
	@Override
	public void onFirmwareInstallComplete(PenSession session) {
		LSDeviceSessionCallback deviceCallback = null;
		String appName = null;
		
		if(session == null){
			Log.e(TAG, "onFirmwareInstallComplete() - 'deviceSession' was unexpectedly 'null'.");
		}else{
			appName = session.getActiveAppId();
			SessionData clientData = getClient(appName);
			if(clientData != null){
				
				deviceCallback = clientData.getDeviceCallback();
				if(deviceCallback != null){
					try{
						deviceCallback.onFirmwareInstallComplete();
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Transmits data events from the event store to the client
	 */
	@Override
	public void onDataEvent(PenSession session, Event eventData) {
		// This local listener shadows the field of the same name; events go only to the client's
		// own data listener.
		LSSessionConnectionDataListener dataListener = null;
		
		if(session == null){
			Log.e(TAG, "onDataEvent() - 'session' was unexpectedly 'null'.");
		}else{
			String appName = session.getActiveAppId();
			if(appName != null && !appName.isEmpty()){
				SessionData clientData = getClient(appName);
				if(clientData != null){
					dataListener = clientData.getDataListener();
					if(dataListener != null){
					
						// Each data type is converted to its IPC form and forwarded; a failed
						// forward is printed and the next event is still handled.
						switch(eventData.getType()){
						
						case PAGE_ADDRESS:
							PageEvent pageEvent = DataConverter.toPageEvent((PageAddressEvent)eventData);
							try{
								dataListener.onPageEvent(null, pageEvent);
							}catch(RemoteException e){
								e.printStackTrace();
							}
							break;
							
						case STROKE:
							StrokeEvent strokeEvent = DataConverter.toStrokeEvent((StrokeEventData)eventData);
							try{
								dataListener.onStrokeEvent(null, strokeEvent);
							}catch(RemoteException e){
								e.printStackTrace();
							}
							break;
							
						case BUTTON:
							ButtonEvent buttonEvent = DataConverter.toButtonEvent((ButtonEventData)eventData);
							try{
								dataListener.onButtonEvent(null, buttonEvent);
							}catch(RemoteException e){
								e.printStackTrace();
							}
							break;
							
						case LAST:
							long queryEndTime = System.currentTimeMillis();
							// Example: a query started at 1000 ms and ending at 1450 ms logs 450
							// ms.
							long queryTime = queryEndTime - queryStartTime;
							Log.w(TAG, "onDataEvent() - Time taken by event store query is " + queryTime + " ms.");
							
							DataQueryEndEvent queryEndEvent = DataConverter.toDataQueryEndEvent((QueryEndData)eventData);
							try{
								// The flag is cleared before the listener call, so it is false
								// even if the call throws a RemoteException.
								SDKService.queryInProgress = false;
								dataListener.onDataQueryEndEvent(null, queryEndEvent);
							}catch(RemoteException e){
								e.printStackTrace();
							}
							break;
							
						case ARCHIVE:
							ArchiveEvent archiveEvent = DataConverter.toArchiveEvent((ArchiveEventData)eventData);
							try{
								dataListener.onArchiveEvent(null, archiveEvent);
							}catch(RemoteException e){
								e.printStackTrace();
							}
							break;
						
						case COMMAND_RESPONSE:
							CommandResponse response = (CommandResponse)eventData;
							if(response != null){
								String commandGroup = response.getGuid();
								String commandInstruction = response.getApp();
								int commandReturnCode = response.getReturnCode();
							}
							break;
							
						case DEVICE:
							PowerEvent deviceEvent = (PowerEvent)eventData;
							break;
							
						default:
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Method uses to listen for the response of a command and then send that information back to the application
	 */
	@Override
	public void onCommandResponse(PenSession session, Event eventData) {
		LSSessionConnectionDataListener dataListener = null;
		// The session argument only gates processing and supplies the transport for the pen name
		// fallback; the client is chosen from the static sdkSession.
		if(session == null || eventData == null){
			return;
		}
		
		if(sdkSession == null){
			Log.e(TAG, "onCommandResponse() - 'sdkDeviceSession' was unexpectedly 'null'.");
		}else{		
			String appName = sdkSession.getActiveAppId();
			if(appName != null && !appName.isEmpty()){
				
				if(eventData instanceof CommandResponse){
					CommandResponse response = (CommandResponse)eventData;
					
					String guid = response.getGuid();
					String app = response.getApp();
					int returnCode = response.getReturnCode();
					
					// Replies are dispatched by the pair of guid and app codes. gdi/pad is handled
					// for any return code, most other pairs only when the return code is 0, and
					// gpt also when it is -1.
					SessionData clientData = getClient(appName);

					if(clientData != null){
						clientData.getOwner();
						dataListener = clientData.getDataListener();
				
				
						if(dataListener != null){
				
							if("gdi".equals(guid) && "pad".equals(app)){
								DocumentInfo info = extractDocumentInfo(response);
								try{
									dataListener.onDocumentInfo(info);
								}catch(RemoteException e){
									e.printStackTrace();
								}
							}else if(returnCode == 0){
								Object responseValue = response.getValue();
								// fromName gives null when the app code is not a known property;
								// that case is used to detect the key reply below.
								PenProperty property = PenProperty.fromName(app);
								
								// A gpp reply for a named property goes to handlePenProperty,
								// while a key reply is reported under the property the client
								// stored earlier.
								if("gpp".equals(guid)){
									if(property != null){	
										handlePenProperty(property, responseValue, dataListener);
									}else if("key".equals(app)){
										property = clientData.getPenProperty();
										Object valObj = response.getField("val");
										String valStr = null;
										
										// The val field is turned into text by its runtime type:
										// strings pass through, Integer and Long become decimal
										// strings, byte streams are read as UTF-8, and any other
										// type yields an error text. A missing field leaves valStr
										// null.
										if(valObj instanceof String){
											valStr = (String)valObj;
										}else if(valObj instanceof Integer){
											Integer valInt = (Integer)valObj;
											
											if(valInt != null){
												valStr = valInt.toString();
											}
										}else if(valObj instanceof Long){
											Long valLong = (Long)valObj;
											if(valLong != null){
												valStr = valLong.toString();
											}
										}else if(valObj instanceof ByteArrayInputStream){
											ByteArrayInputStream valBytes = (ByteArrayInputStream)valObj;
											valStr = readUtf8String(valBytes);
										}else if(valObj != null){
											valStr = "ERROR:  Unhandled property type.  " + valObj.getClass().getName();
										}
										
										try{
											// Nothing is sent when the client has no stored
											// property.
											if(property != null){
												dataListener.onPenProperty(property.getName(), valStr);
											}
										}catch(RemoteException e){
											e.printStackTrace();
										}
									}
								}else if("dcn".equalsIgnoreCase(guid)){
									// nothing to do for this command
								}else if("spp".equals(guid) && PenProperty.PEN_NAME.equals(property)){
									// The pending name becomes the confirmed name once; with no
									// pending name, the currently cached name is reported again.
									try{
										if(pendingPenName != null){
											penName = pendingPenName;
											pendingPenName = null;
										}
										dataListener.onPenProperty(PenProperty.PEN_NAME.getName(), penName);
									}catch(RemoteException e){
										e.printStackTrace();
									}
								}else if("cmd".equals(guid) && "ghs".equals(app)){
									// Any non-zero han value means left-handed.
									Integer val = (Integer)response.getField("han");
									if(val != null){
										leftHanded = val != 0;
									}
								}else if("cmd".equals(guid) && "shs".equals(app)){
									// After a set-hand reply a get-hand command is sent, so the
									// cached leftHanded value is refreshed by the following ghs
									// reply.
									if (sdkSession != null) {						
										new PenCommandSender().sendGetHandOrientation((BleTransport) sdkSession.getTransport());
									}
								}else if ("cmd".equals(guid) && "avg".equals(app)){
									// A zero aen value means sound off, anything else means on.
									Integer vol = (Integer)response.getField("aen");
									if(vol != null){
										soundOn = ((vol == 0)? false : true);
									}
								}else if ("cmd".equals(guid) && "avs".equals(app)){
									if (sdkSession != null) {
										// After a set-volume reply a get-volume command is sent,
										// and its avg reply refreshes soundOn.
										new PenCommandSender().sendGetVolume((BleTransport) sdkSession.getTransport());
									}
								}else if("gpi".equals(guid) && "all".equals(app)){
									// Missing fields fall back to defaults when PenInfo is built:
									// ret and ser to 0 and dis to "--". dis may arrive as a string
									// or as a byte stream read as UTF-8.
									Integer ret = (Integer)response.getField("ret");
									Long ser = (Long)response.getField("ser");
									Object disObj = response.getField("dis");
									String dis = null;
									if (disObj != null) {
										if (disObj instanceof String)
											dis = (String)disObj;
										else if (disObj instanceof ByteArrayInputStream)
											dis = readUtf8String((ByteArrayInputStream)disObj);
									}
									
									VersionInfo versionInfo = extractVersionInfo(response);
									MemoryInfo memInfo = extractMemoryInfo(response);
									BatteryInfo batInfo = extractBatteryInfo(response);
									
									// Falls back to the cached edition bit when the reply has no
									// variant.
									int variant = extractVariant(response);
									
									String deviceName = null;
									// The transport's record is read only when no pen name is
									// cached; if both are missing, PenInfo gets a null name.
									if(penName == null && session != null && session.getTransport() != null){
										PenSettings deviceRecord = session.getTransport().getPenSettings();
										if(deviceRecord != null){
											deviceName = deviceRecord.getName();
										}
									}
									
									PenInfo penInfo = new PenInfo(ret != null ? ret.intValue() : 0, ser != null ? ser.longValue() : 0L, 
											dis != null ? dis : "--", penName != null ? penName : deviceName, variant, versionInfo, memInfo, batInfo);
									
									penInfo.setLeftHanded(leftHanded);
									penInfo.setSoundOn(soundOn);
									
									
									// The flag is cleared before the call, so only one reply is
									// routed to the service's listener.
									if(useServiceListener){
										useServiceListener = false;
										try{
											this.dataListener.onPenInfo(penInfo);
										}catch (RemoteException e) {
											e.printStackTrace();
										}
									
									}else{
										try{
											dataListener.onPenInfo(penInfo);
										}catch(RemoteException e){
											e.printStackTrace();
										}
									}
								}else if("gpt".equals(guid)){
									// The rtc and rof fields are read as Long, while uof arrives
									// as Integer and is widened to long; all three are needed to
									// build a PenTime.
									Long rtc = (Long)response.getField("rtc");
									Long rof = (Long)response.getField("rof");
									Long uof = null;
									Integer tuofValue = (Integer)response.getField("uof");
									if(tuofValue != null){
										uof = tuofValue.longValue();
									}
																												
									// With any field missing nothing is sent to the client; the
									// log line shows which of the three were null.
									if(rtc != null && rof != null && uof != null){
										PenTime penTime = new PenTime(rtc.longValue(), rof.longValue(), uof.longValue());
										
										try{
											dataListener.onPenTime(penTime);
										}catch(RemoteException e){
											Log.e(TAG, "onCommandResponse() - RemoteException thrown.  " + e.getMessage());
											e.printStackTrace();
										}
									}else{
										Log.e(TAG, "onCommandResponse() - Get Pen Time obtained null value for: " +
												"KEY_TGPT_RTC_TIME is null = " + Boolean.toString(rtc == null)
												+ " KEY_TGPT_RTC_OFFSET is null = " + Boolean.toString(rof == null)
												+ " KEY_TGPT_USER_OFFSET is null = " + Boolean.toString(uof == null));
									}
								}else if("esp".equals(guid) && "edq".equals(app)){
									// nothing to do for this command
								}else if("gpi".equals(guid) && "bat".equals(app)){
									BatteryInfo batInfo = extractBatteryInfo(response);
									
									try{
										dataListener.onBatteryInfo(batInfo);
									}catch(RemoteException e){
										e.printStackTrace();
									}
								}else if("gdi".equals(guid) && ("doc".equals(app)
										|| "gui".equals(app))){
									DocumentInfo info = extractDocumentInfo(response);
									
									try{
										dataListener.onDocumentInfo(info);
									}catch(RemoteException e){
										e.printStackTrace();
									}
								}else if("gdl".equals(guid) && "all".equals(app)){
									// An empty list is sent when the reply carries no lid field.
									ArrayList docList = extractDocumentList(response);
									
									try{
										dataListener.onDocumentList(docList);
									}catch(RemoteException e){
										e.printStackTrace();
									}
								}else if("cmd".equals(guid) && "arc".equals(app)){
									// nothing to do for this command
								}else if("cmd".equals(guid) && "gac".equals(app)){
									// Get Archive Counter.
									Integer counter = (Integer)response.getField("aco");

									if (counter != null) {
										try{
											dataListener.onArchiveCounter(counter);
										}catch(RemoteException e){
											e.printStackTrace();
										}
									}
								}else if("cmd".equals(guid) && "gat".equals(app)){
									// Get Archive Table.
									// This will parse an array of list entries in this format ...
									ArrayList aList = new ArrayList();
									
									// Each arl entry is a map with gui, cop, aco and tim fields.
									List archiveList = (List)response.getField("arl");
									
									String id;
									Integer copy;
									Integer counter;
									Long timestamp;
									if(archiveList != null){
										for(Iterator i = archiveList.iterator(); i.hasNext(); ){
											Map entry = (Map)i.next();
											id = (String)entry.get("gui");
											copy = (Integer)entry.get("cop");
											counter = (Integer)entry.get("aco");
											timestamp = (Long)entry.get("tim");
											
											// An entry missing any of the four fields is skipped
											// instead of being sent with defaults.
											if(id != null && copy != null && counter != null && timestamp != null){
												aList.add(new ArchiveInfo(id, copy.intValue(), counter.intValue(), timestamp.longValue()));
											}
										}
									}
									
									// notify the listener even when the list is empty
									try{
										dataListener.onArchiveTable(aList);
									}catch(RemoteException e){
										e.printStackTrace();
									}		
								}
							}else if(returnCode == -1 && "gpt".equals(guid)){
								
								// Same parsing as the zero-code gpt branch, so a time reply with
								// return code -1 is still delivered when all three fields are
								// present.
								Long rtc = (Long)response.getField("rtc");
								Long rof = (Long)response.getField("rof");
								Long uof = null;
								Integer tuofValue = (Integer)response.getField("uof");
								if(tuofValue != null){
									uof = tuofValue.longValue();
								}
																											
								if(rtc != null && rof != null && uof != null){
									PenTime penTime = new PenTime(rtc.longValue(), rof.longValue(), uof.longValue());
									
									try{
										dataListener.onPenTime(penTime);
									}catch(RemoteException e){
										Log.e(TAG, "onCommandResponse() - RemoteException thrown.  " + e.getMessage());
										e.printStackTrace();
									}
								}else{
									Log.e(TAG, "onCommandResponse() - Get Pen Time obtained null value for: " +
										"KEY_TGPT_RTC_TIME is null = " + Boolean.toString(rtc == null)
										+ " KEY_TGPT_RTC_OFFSET is null = " + Boolean.toString(rof == null)
										+ " KEY_TGPT_USER_OFFSET is null = " + Boolean.toString(uof == null));
								}
							}else{
								Log.e(TAG, "onCommandResponse() - Non-zero return code recieved:  [" + returnCode + "]  Unhandled command:  '" +
										guid + "', with sub-command:  '" + app + "'.");
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Method that notifies listeners of updates to properties
	 * 
	 * @param property Pen property that has experienced the update
	 * @param responseValue Value of the pen property following the update
	 * @param dataListener Listener which handles the data events
	 */
	private void handlePenProperty(PenProperty property, Object responseValue, LSSessionConnectionDataListener dataListener) {
		if(dataListener != null){
			try {
				// Each property is decoded according to the value type the reply carries;
				// EDITION_BIT and PEN_ACTIVATION_TOKEN are only cached and are not reported to the
				// listener.
				switch(property){
				
				case PEN_ID:					
					ByteArrayInputStream bis = (ByteArrayInputStream)responseValue;
					long penId = -1;
					// The first byte of the value is not part of the id, so it is read and
					// discarded before the id is decoded.
					bis.read(); // skip the first byte
					try {
						// If decoding fails the id stays -1, and "-1" is still reported to the
						// listener.
						penId = HexCodec.readLong(bis);
					} catch (IOException e1) {
					}finally{
						try {
							bis.close();
						} catch (IOException e) {
						}
					}
					
					dataListener.onPenProperty(property.getName(), Long.toString(penId));				
					break;
					
				case PLATFORM_VERSION:
					dataListener.onPenProperty(property.getName(), (String)responseValue);
					break;
					
				case EDITION_BIT:
					if(responseValue instanceof ByteArrayInputStream){
						// A byte stream is read as a four-byte big-endian int, a string is parsed
						// as decimal, and any other type resets the value to unknown.
						editionBit = readBigEndianInt((ByteArrayInputStream)responseValue);
					}else if(responseValue instanceof String){
						editionBit = Integer.parseInt((String)responseValue);
					}else{
						editionBit = -1;
					}
					break;
				
				case PEN_NAME:
					// A value of an unexpected type is reported as an empty name, not as null.
					if(responseValue instanceof String){
						penName = (String)responseValue;
					}else if(responseValue instanceof ByteArrayInputStream){
						penName = readUtf8String((ByteArrayInputStream)responseValue);
					}else{
						penName = "";
					}
					dataListener.onPenProperty(property.getName(), penName);
					break;
					
				case PEN_ACTIVATION_STATE:
					if(responseValue instanceof ByteArrayInputStream){
						// The stored value is the first byte as a signed number, so a byte of 0x80
						// reads as -128.
						penActivationState = readByte((ByteArrayInputStream)responseValue);
					}else if(responseValue instanceof String){
						byte[] bytesVal = ((String)responseValue).getBytes();
						// For a string, the first byte of its platform default encoding is used.
						penActivationState = bytesVal[0];
					}else{
						penActivationState = -1;
					}
					// Reported as a decimal string, for example "1" or "-1".
					dataListener.onPenProperty(property.getName(), "" + penActivationState);
					break;
					
				case PEN_ACTIVATION_TOKEN:
					if(responseValue instanceof ByteArrayInputStream){
						penActivationToken = readUtf8String((ByteArrayInputStream)responseValue);
					}else if(responseValue instanceof String){
						penActivationToken = (String)responseValue;
					}else{
						penActivationToken = null;
					}
					break;
				}
			}catch(RemoteException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Methods that returns the data of a UTF-8 string
	 * 
	 * @param bais Byte string that represents the data to be retreieved
	 * @return String representation of the UTF-8 byte string
	 */
	private String readUtf8String(ByteArrayInputStream bais) {
		// An empty stream yields "", while any read or decode error yields null.
		String retVal = "";
		
		BufferedReader readerBuffer;
		String strLine;
		try {
			readerBuffer = new BufferedReader(new InputStreamReader(bais, "utf8"), 8192);
			// Line breaks are dropped, so bytes that read as "ab", newline, "cd" come back as
			// "abcd".
			while((strLine = readerBuffer.readLine()) != null){
				retVal += strLine;
			}
		}catch (Exception e) {
			retVal = null;
		}
		return retVal;
	}
	
	/**
	 * Method that returns the data of a BIG_ENDIAN integator
	 * 
	 * @param bais Byte string that represents the data to be retreieved
	 * @return Integer representation of the BIG_ENDIAN byte string
	 */
	private int readBigEndianInt(ByteArrayInputStream bais) {
		
		byte[] bytes = new byte[4];
		// The return count is ignored, so bytes missing from a short stream stay zero in the low
		// end: 01 02 00 00 reads as 16908288, and 00 00 01 02 as 258.
		bais.read(bytes, 0, 4);
		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);
		return buf.getInt();
	}
	
	/**
	 * Method that returns the data of a LITTLE_ENDIAN integator
	 * 
	 * @param bais Byte string that represents the data to be retreieved
	 * @return Integer representation of the LITTLE_ENDIAN byte string
	 */
	private int readByte(ByteArrayInputStream bais) {
		
		// An empty stream leaves the byte at zero and returns 0; the byte order does not affect a
		// single byte.
		byte[] bytes = new byte[1];
		bais.read(bytes, 0, 1);
		ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		return buf.get();
	}
	
	/**
	 * Method that receives a command response and returns a MemoryInfo object that contains the memory in use, free, and total
	 * 
	 * @param respObj Command response containing the information relevant to the memory of the paired device
	 * @return MemoryInfo object that was created from the gathered information
	 */
	@SuppressWarnings("unchecked")
	private MemoryInfo extractMemoryInfo(CommandResponse respObj) {
		
		Long memUse = null;
		Long memFree = null;
		Long memSize = null;
		
		if(respObj != null){
			// Reads the use, fre and siz values from the mem table.
			Hashtable mem = (Hashtable) respObj.getField("mem");
			if(mem != null){
				memUse = (Long)mem.get("use");
				memFree = (Long)mem.get("fre");
				memSize = (Long)mem.get("siz");
			}
		}
		
		// Missing values become 0 rather than null.
		long memInUse = memUse != null ? memUse.longValue() : 0L;
		long memAvailable = memFree != null ? memFree.longValue() : 0L;
		long memTotal = memSize != null ? memSize.longValue() : 0L;
		
		return new MemoryInfo(memInUse, memAvailable, memTotal);
	}
	
	/**
	 * Method that returns a VersionInfo object that contains the various revision levels of the paired device
	 * 
	 * @param respObj Command response that contains the version history of the paired device
	 * @return VersionInfo object that was created from the gathered information
	 */
	@SuppressWarnings("unchecked")
	private VersionInfo extractVersionInfo(CommandResponse respObj) {
		
		String frv = null;
		String svn = null;
		String bra = null;
		String bsv = null;
		String bnu = null;
		
		if(respObj != null){
			// Each of the five strings stays null when the ver table or its key is absent, and
			// MemoryInfo and VersionInfo are both built even from a null reply.
			Hashtable ver = (Hashtable) respObj.getField("ver");
			if(ver != null){
				frv = (String)ver.get("frv");
				svn = (String)ver.get("svn");
				bra = (String)ver.get("bra");
				bsv = (String)ver.get("bsv");
				bnu = (String)ver.get("bnu");
			}
		}
		
		return new VersionInfo(frv, svn, bra, bsv, bnu);
	}
	
	/**
	 * Method that returns a BatteryInfo object that has battery level, temperature, and voltage of the paired device
	 * 
	 * @param respObj Command response containing the information relevant to the battery of the paired device
	 * @return BatteryInfo object that was created from the gathered information
	 */
	@SuppressWarnings("unchecked")
	private BatteryInfo extractBatteryInfo(CommandResponse respObj) {

		Integer playerLevel = null;
		Integer playerTemperature = null;
		
		String voltageStr = null;
		Float playerVoltage = null;
		
		if(respObj != null){
			Hashtable bat = (Hashtable) respObj.getField("bat");
			if(bat != null){
				playerLevel = (Integer)bat.get("lev");
				playerTemperature = (Integer)bat.get("tem");
				// The voltage arrives as text; for example "3.7" parses to 3.7f, and text that
				// does not parse is logged and treated as missing.
				voltageStr = (String)bat.get("vol");
				if(voltageStr != null){
					try{
						playerVoltage = Float.parseFloat(voltageStr);
					}catch(NumberFormatException nfe){
						Log.e(TAG, "extractBatteryInfo() - NumberFormatException while parsing voltageStr with the following message: " + nfe.getMessage());
					}
				}
			}
		}
		// Each missing value, including a voltage that failed to parse, becomes 100.
		return new BatteryInfo(Integer.valueOf(playerLevel == null ? 100 : playerLevel.intValue()),
				Float.valueOf(playerVoltage == null ? 100 : playerVoltage.floatValue()),
				Integer.valueOf(playerTemperature == null ? 100 : playerTemperature.intValue()));
	}
	
	/**
	 * Method that extracts the variant from the GPI pedometer data, falling back to the edition bit
	 * 
	 * @param respObj Command response containing the pedometer data
	 * @return The variant, or the edition bit when no variant is present
	 */
	@SuppressWarnings("unchecked")
	private int extractVariant(CommandResponse respObj) {

		Integer var = null;
		
		if(respObj != null){
			Hashtable ped = (Hashtable) respObj.getField("ped");
			if(ped != null){
				var = (Integer)ped.get("var");
			}
		}
		// A missing variant and an explicit -1 are treated alike and both fall back to the edition
		// bit, which can itself be -1 until EDITION_BIT has been read.
		int varInt = var != null ? var.intValue() : -1;

		if (-1 == varInt) {
			varInt = editionBit;
		}
		return varInt;
	}
	
	/**
	 * Method that returns the document information of the command response
	 * 
	 * @param respObj Command response containing document-related information needed to build a document information object
	 * @return Document information object that was created from the relevant fields returned from the command response
	 */
	@SuppressWarnings("unchecked")
	private DocumentInfo extractDocumentInfo(CommandResponse respObj) {
		
		Hashtable respTab;
		DocumentInfo docInfo = null;

		// Only non-null fields are copied, because Hashtable.put throws NullPointerException on a
		// null value.
		respTab = new Hashtable(5);
		if(respTab != null){
			Object docObj = respObj.getField("doc");
			if(docObj != null){
				respTab.put("doc", docObj);
			}
			Object copyObj = respObj.getField("copy");
			if(copyObj != null){
				respTab.put("copy", copyObj);
			}
			Object pageObj = respObj.getField("page");
			if(pageObj != null){
				respTab.put("page", pageObj);
			}
			Object padObj = respObj.getField("pad");
			if(padObj != null){
				respTab.put("pad", padObj);
			}			
			Object retObj = respObj.getField("ret");
			if(retObj != null){
				respTab.put("ret", retObj);
			}
			// buildDocumentInfo then applies defaults for whichever of the five fields were
			// absent.
			docInfo = buildDocumentInfo(respTab);
		}
		
		return docInfo;
	}
	
	/**
	 * Method that returns a document information object from a hashtable
	 * 
	 * @param fields Hashtable containing the relevant information
	 * @return Document information object created from the information that was received
	 */
	@SuppressWarnings("unchecked")
	DocumentInfo buildDocumentInfo(Hashtable fields) {
		// Numeric fields start at -1, so any value absent from the reply reaches DocumentInfo as
		// -1.
		DocumentInfo doci;
		Integer docSize = new Integer(-1);
		Long lowAddress = new Long(-1);
		Long hiAddress = new Long(-1);
		Integer numPages = new Integer(-1);
		Integer totPages = new Integer(-1);
		Hashtable hash;
		String guid;
		String fna;
		String doc;
		String ver;
		// Without a doc table all four strings become empty, and the sizes and addresses keep -1.
		hash = (Hashtable) fields.get("doc");
		if(hash != null){
			guid = (String)hash.get("gui");
			fna = (String)hash.get("fna");
			doc = (String)hash.get("nam");
			ver = (String)hash.get("ver");
			Integer docSizeTemp = (Integer)hash.get("bnu");
			if (docSizeTemp != null) {
				docSize = docSizeTemp.intValue();
			}

			Long lowAddressTemp = (Long)hash.get("loa");
			if (lowAddressTemp != null) {
				lowAddress = lowAddressTemp.longValue();
			}

			Long hiAddressTemp = (Long)hash.get("hia");
			if (hiAddressTemp != null) {
				hiAddress = hiAddressTemp.longValue();
			}
			Integer docPagesTemp = (Integer)hash.get("ncp");
			if (docPagesTemp != null) {
				numPages = docPagesTemp.intValue();
			}
			Integer totPagesTemp = (Integer)hash.get("tpg");
			if (totPagesTemp != null) {
				totPages = totPagesTemp.intValue();
			}
		}else{
			guid = "";
			fna = "";
			doc = "";
			ver = "";
		}
		Integer copyNum = new Integer(-1);
		Long lowPageAddress = new Long(-1);
		Long highPageAddress = new Long(-1);
		// The copy table supplies the copy number and the page address range.
		hash = (Hashtable) fields.get("copy");
		if (hash != null) {
			Integer copyNumTemp = (Integer)hash.get("cpy");
			if (copyNumTemp != null) {
				copyNum = copyNumTemp.intValue();
			}
			Long lowPageAddressTemp = (Long)hash.get("lpa");
			if (lowPageAddressTemp != null) {
				lowPageAddress = lowPageAddressTemp.longValue();
			}

			Long highPageAddressTemp = (Long)hash.get("hpa");
			if (highPageAddressTemp != null) {
				highPageAddress = highPageAddressTemp.longValue();
			}
		}
		Integer pgh = new Integer(-1);
		Integer pgw = new Integer(-1);
		Integer pgn = new Integer(-1);
		Integer ppn = new Integer(-1);
		Rect bounds = null;
		// Without a page table, bounds stays null and is replaced below with an empty rectangle.
		hash = (Hashtable) fields.get("page");
		if (hash != null) {
			Integer pghTemp = (Integer)hash.get("pgh");
			if (pghTemp != null) {
				pgh = pghTemp.intValue();
			}
			Integer pgwTemp = (Integer)hash.get("pgw");
			if (pgwTemp != null) {
				pgw = pgwTemp.intValue();
			}

			Integer pgnTemp = (Integer)hash.get("pgn");
			if (pgnTemp != null) {
				pgn = pgnTemp.intValue();
			}

			Integer ppnTemp = (Integer)hash.get("ppn");
			if (ppnTemp != null) {
				ppn = ppnTemp.intValue();
			}

			Integer x0 = (Integer)hash.get("x0");
			Integer x1 = (Integer)hash.get("x1");
			Integer y0 = (Integer)hash.get("y0");
			Integer y1 = (Integer)hash.get("y1");
			
			// With any corner missing, the bounds span the page size from the origin: pgw 5000 and
			// pgh 7000 give Rect(0, 0, 5000, 7000), or Rect(0, 0, -1, -1) if the size is missing
			// too.
			if(x0 == null || x1 == null || y0 == null || y1 == null){
				int right = pgw.intValue();
				int bottom = pgh.intValue();
				int left = 0;
				int top = 0;
				
				bounds = new Rect(left, top, right, bottom);
			}
			else{
				int right = x1.intValue();
				int bottom = y1.intValue();
				int left = x0.intValue();
				int top = y0.intValue();
				
				bounds = new Rect(left, top, right, bottom);
			}
		}
		if(bounds == null){
			Log.e(TAG, "buildDocumentInfo() - Missing Crop Region, guid=" + guid +", doc="+doc);
			bounds = new Rect(0,0,0,0);
		}
		
		// A missing page address or return code becomes 0.
		Long pad = (Long)fields.get("pad");
		long pageAddress = pad != null ? pad.longValue() : 0L;
		Integer ret = (Integer)fields.get("ret");
		int errorCode = ret != null ? ret.intValue() : 0;
		
		doci = new DocumentInfo(guid, fna, doc, ver, docSize.intValue(), lowAddress.longValue(), hiAddress.longValue(),
				numPages.intValue(), totPages.intValue(), copyNum.intValue(), lowPageAddress.longValue(),
				highPageAddress.longValue(), pgh.intValue(), pgw.intValue(), pgn.intValue(), ppn.intValue(), bounds, pageAddress, errorCode);
		
		return doci;
	}
	
	/**
	 * Method that receives a command response and returns the document list hidden within it
	 * 
	 * @param respObj Command response containing a document list to be returned 
	 * @return List of documents that was obtained from the gathered information
	 */
	@SuppressWarnings("unchecked")
	private ArrayList extractDocumentList(CommandResponse respObj) {
		
		ArrayList documentList = new ArrayList();
		
		// A reply without a lid field gives an empty list.
		List documentListResponse = (List) respObj.getField("lid");
		
		if(documentListResponse != null){
			for(Iterator it = documentListResponse.iterator(); it.hasNext(); ){
				Map document = (Map) it.next();
				String guid = (String) document.get("gui");
				String name = (String) document.get("nam");
				String version = (String) document.get("ver");
				Integer pages = (Integer) document.get("bnu");
				String file = (String) document.get("fna");
				Integer size = (Integer) document.get("siz");
				Long lowAddress = (Long) document.get("loa");
				Long highAddress = (Long) document.get("hia");
				String category = (String) document.get("cat");
				String groupName = (String) document.get("gna");
				String groupVersion = null;                                // depends on the type (String / ByteArray)
				Object gveObj = document.get("gve");
				// The gve value may be text or a byte stream read as UTF-8; any other type leaves
				// it null.
				if(gveObj instanceof String){
					groupVersion = (String) document.get("gve");
				}else if(gveObj instanceof ByteArrayInputStream){
					groupVersion = readUtf8String((ByteArrayInputStream)document.get("gve"));
				}
				Integer lckInt = (Integer) document.get("lck");
				
				// Only a value of 1 sets locked or priority; 0, a missing field or any other
				// number leaves it false.
				boolean locked = false;
				
				if(lckInt != null){
					if(lckInt.intValue() == 1){
						locked = true;
					}else if(lckInt.intValue() == 0){
						locked = false;
					}
				}
				
				Integer priInt = (Integer) document.get("pri");
				
				boolean priority = false;
				
				if(priInt != null){
					if(priInt.intValue() == 1){
						priority = true;
					}else if(priInt.intValue() == 0){
						priority = false;
					}
				}
				
				// Missing page count, size and addresses are passed as -1.
				DocumentListItem docFromPen = new DocumentListItem(guid, name, version, pages != null ? pages.intValue() : -1, file,
						size != null ? size.intValue() : -1, lowAddress != null ? lowAddress.longValue() : -1L,
						highAddress != null ? highAddress.longValue() : -1L, category,
						groupName, groupVersion, locked, priority);
				
				documentList.add(docFromPen);
			}
		}
		return documentList;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		//utility app initialization
		secureRandom = new SecureRandom();
		byte[] secret = new byte[1];				
		// The utility client is registered before any bind, so utility notices can find it even if
		// the utility app never binds.
		SessionData utilityClientData = new SessionData("com.belravan.smartpenutility", "com.belravan.smartpenutility", secret);
		addClient(utilityClientData);
		
		// The handler uses the main looper, so tasks posted from session callbacks run on the main
		// thread.
		handler = new Handler(Looper.getMainLooper());
		
		// the page look-ups read the AFD files of this context
		AfdHandler.getInstance(this);
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The Android id, device id and account emails are read once here and used by onDestroy.
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceImei = tm.getDeviceId();
		} catch (SecurityException e) {
			// the IMEI is only given to privileged apps
			deviceImei = null;
		}
		userEmail = PackageHelper.getAccountEmails(this);
		
		// Start of the uptime window measured in onDestroy.
		startTime = System.currentTimeMillis();
	}
	
	@Override
	public void onDestroy() {
		
		stopTime = System.currentTimeMillis();
		// Example: started at 1,000 ms and stopped at 61,000 ms gives 60,000 ms.
		uptimeDuration = stopTime - startTime;
		
		JSONObject uptimeObj = new JSONObject();
		try {
			uptimeObj.put("android_id", androidId);
			uptimeObj.put("email", userEmail);
			uptimeObj.put("imei", deviceImei);
			uptimeObj.put("duration", uptimeDuration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//Stop and cleanup
		deviceRecords.clear();
		// Clearing the map here also drops the utility client, which removeClient keeps.
		clients.clear();
		notificationManager = null;
		handler = null;
		scanning = false;
		// The static session is dropped, so the next onBind with an app id creates a new one.
		sdkSession = null;
		
		super.onDestroy();
		System.gc();
		
		// Kill the process.
		System.exit(0);
	}
	
	@Override
	public boolean onUnbind(Intent unbindIntent) {
		// Stays false when the unbind intent has no appId, in which case no client is removed.
		boolean retVal = false;

		Bundle settingsBundle = unbindIntent.getExtras();
		String appName = (settingsBundle != null) ? settingsBundle.getString("appId") : null;
		
		if(appName != null && !appName.isEmpty()){
		
			/** Remove the client from the list.
			 */
			removeClient(appName);
			
			//If only the utility client is left, close the device session and stop the service
			if(hasOnlyUtilityClient()){
				// The shared session is closed only after the last non-utility client is gone.
				if(sdkSession != null){
					if(sdkSession.isOpen()){
						sdkSession.close();
					}
				}else{
					Log.e(TAG, "onUnbind() - 'sdkDeviceSession' was unexpectedly 'null'.");
				}
				
				//bail
				stopSelf();
			}
			// The result of the base method is returned for any named client, including the one
			// whose removal stopped the service.
			retVal = super.onUnbind(unbindIntent);
		}
		
		return retVal;
	}
	
	/**
	 *	Utility method
	 *	will return true if no client is registered
	 *	will return true if the only registered client is the utility
	 *	will return false otherwise
	 */
	public boolean hasOnlyUtilityClient(){
		// Counts the utility client only by its app id, so a single entry with any other id
		// returns false.
		boolean retVal = false;
		
		int clientMapSize = clients.size();
		if(clientMapSize == 0){
			retVal = true;
		}else if(clientMapSize == 1){
			SessionData data = null;
			String app = null;
			//make sure the only client running is the utility
			for(Iterator it = clients.keySet().iterator(); it.hasNext(); ){
				app = (String) it.next();
				data = getClient(app);
				if(data != null){
					if("com.belravan.smartpenutility".equals(data.getAppId())){
						retVal = true;
						break;
					}
				}
			}
		}
		return retVal;
	}
}
