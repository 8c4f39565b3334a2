/*
 * Singleton that binds to the SDK service, keeps the app's link to one smartpen, and relays the
 * service's session, device, property and firmware callbacks to the activity held in context. UI
 * code calls bindToService first, and until sdkApi is set most commands do nothing and return
 * false, null or -1. Callbacks update shared state such as currentRecord, penInfo, deviceOpened
 * and connectOnScan. They then either call the activity directly, cast to PenInfoActivity or
 * PenHomeActivity, or post reusable Runnable tasks on a Handler. unbindFromService stops the
 * session and clears context and packageName.
 */
package com.belravan.android.sdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.belravan.android.sdk.app.analytics.EventName;
import com.belravan.android.sdk.app.fragment.FirmwareUpdateFragment;
import com.belravan.android.sdk.app.fragment.PenInfoFragment;
import com.belravan.android.sdk.app.fragment.SectionedListFragment;
import com.belravan.android.sdk.bleconnectivity.HexCodec;
import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.android.sdkservice.SdkApi;
import com.belravan.android.sdkservice.data.BatteryInfo;
import com.belravan.android.sdkservice.data.DocumentInfo;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.android.sdkservice.data.PenProperty;
import com.belravan.android.sdkservice.data.PenTime;
import com.belravan.android.sdkservice.devicesession.LSDeviceSession;
import com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceConnection;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.lsdatastore.data.events.ArchiveEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.ButtonEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.DataQueryEndEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.Event;
import com.belravan.android.sdkservice.lsdatastore.data.events.PageEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.StrokeEvent;
import com.belravan.android.sdkservice.transport.LSTransport;
import com.belravan.smartpenutility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PenSessionManager implements
		LSDeviceSessionCallback,
		LSSessionConnectionDataListener,
		LSSessionConnectionResultListener {
	static final String TAG = PenSessionManager.class.getSimpleName();
	
	/**
	 * Package name of the bound context; passed as the app id to most sdkApi calls and set back to
	 * null on unbind.
	 */
	String packageName = null;		
	/**
	 * Remote service interface, never assigned in this class; public commands check it for null
	 * before calling it.
	 */
	SdkApi sdkApi = null;			
	/**
	 * Current activity. Callbacks cast it to PenInfoActivity or PenHomeActivity, and most skip
	 * their work when it is null.
	 */
	Context context;				
	/**
	 * Set by getPenName when sdkApi is missing; nothing in this class clears it.
	 */
	boolean serviceUnavailable = false;	
	/**
	 * While true, the service is in scan-and-connect mode. The first opened device, finished
	 * pairing or stopped scan that sees it clears it, turns the service mode off and finishes the
	 * activity.
	 */
	public boolean connectOnScan = false;	
	/**
	 * When set, a disconnect while pen details are shown closes the activity after 500 ms instead
	 * of stepping back.
	 */
	private boolean keepOpen = false;		
	/**
	 * bindToService binds only while this is false; this class only ever resets it to false.
	 */
	boolean bound = false;	
	/**
	 * While true, unbindFromService skips stopping the session.
	 */
	boolean stopped = false;
	byte [] authToken = null;
	/**
	 * Records observed during the current scan, used to drop repeat sightings; cleared whenever a
	 * scan is started.
	 */
	private List scannedDevices = new ArrayList();
	/**
	 * Record of the pen last connected or opened; its label names the pen in the disconnect toast
	 * and the firmware dialogs.
	 */
	private LSDeviceRecord currentRecord = null;
	LSDeviceRecord installedRecord = null;
	/**
	 * Never changed in this class, so observed devices are always passed to connectDevice with
	 * true.
	 */
	private boolean autoConnect = true;
	private PenInfo penInfo;
	/**
	 * Set when a device opens and cleared on unbind; decides whether a disconnect shows a toast.
	 */
	private boolean deviceOpened = false;
	/**
	 * Start time in ms of the current find-pen search, or 0 when none is running.
	 */
	private long findPenTime = 0;
	/**
	 * Firmware progress dialog; null until onFirmwareUpdateStart, and every later firmware
	 * callback does nothing while it is null.
	 */
	FirmwareUpdateFragment firmwareFragment = null;
	/**
	 * Fallback pen name for firmware dialogs when currentRecord is null.
	 */
	private String pendingLabel = "";
	/**
	 * Task objects are created once and reused, so the same instance can be posted to a Handler
	 * any number of times.
	 */
	private Runnable refreshTask = new RefreshStatusTask(this);
	Runnable statusRefreshTask = new StatusRefreshTask(this);
	private Runnable deferredTask = new ReconnectTask(this);
	private Runnable disconnectTask = new DeferredRefreshTask(this);
	Runnable idleTask = new DisconnectCleanupTask(this);
	private ServiceConnection serviceConnection = new SdkServiceConnection(this);

	static PenSessionManager instance = null;
	/**
	 * Creates the single instance on the first call; later calls return the same object.
	 */
	public static PenSessionManager getInstance()
	{
		if (instance == null)
		{
			instance = new PenSessionManager();
		}
		
		return instance;
	}
	
	private PenSessionManager()
	{
	}
	
	/**
	 * Binds to the SDK service once. While not bound it stores the context and its package name,
	 * binds with an explicit service class carrying the app id and an auth token decoded from hex,
	 * and posts refreshTask after 250 ms. A null context or an existing binding makes it a no-op.
	 */
	public void bindToService(Context context)
	{
		if (context != null)
		{
			String packageName = context.getPackageName();
			
			if (!bound)
			{
				
				Intent svc = new Intent("com.belravan.android.sdk.service.START");
				this.context = context;	
				this.packageName = this.context.getPackageName();
				
				
				svc.setClassName("com.belravan.smartpenutility", "com.belravan.android.sdk.service.SDKService");
				authToken = HexCodec.decode("2ed6d4f616be535d76569b211f0723813af916e9e90a38cc92de1c813f18ee6fe9eae5e7f3637c7a"); 
				svc.putExtra("appId", packageName);
				svc.putExtra("authToken", authToken);
				
				context.bindService(svc, serviceConnection, Context.BIND_AUTO_CREATE);
				// new Handler() uses the calling thread's Looper, so this must run on a thread
				// that has one, such as the UI thread.
				new Handler().postDelayed(refreshTask, 250);
			}
		} 
	}
	
	/**
	 * Only the context that bound may unbind. If the session is running, it marks the device
	 * closed, refreshes the pen list and stops the session first; a RemoteException there is
	 * printed and unbinding still goes ahead.
	 */
	public void unbindFromService(Context context)
	{
		if ((context != null) && (this.context == context)) 
		{
			if (bound)
			{
				try
				{
					if (!stopped && (sdkApi != null))
					{
						deviceOpened = false;
			    		
						// The cast requires the bound context to be a PenHomeActivity.
						PenInfoFragment listFragment = ((PenHomeActivity)this.context).penInfoFragment;
						if (listFragment != null)
						{
							listFragment.refreshList();
						}
						sdkApi.stopSession(packageName);
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}

				this.context.unbindService(serviceConnection);
				bound = false;
				this.context = null;
				this.packageName = null;
			}
		}
	}

	/**
	 * Returns null when sdkApi is not set (also recording serviceUnavailable) or when the remote
	 * call throws; onScanningStopped reads null as no pen connected.
	 */
	public String getPenName() {
		String penName = null;
		if (sdkApi != null) {
			try {
				penName = sdkApi.getPenName(packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			serviceUnavailable = true;
		}

		return penName;
	}
	
	/**
	 * Asks the service for pen info with this manager as the listener for the reply. Returns true
	 * only if the request was handed over without a RemoteException.
	 */
	public boolean requestPenInfo()
	{
		boolean commandSent = false;
		
		if (sdkApi != null)
		{
			try
			{
				sdkApi.getPenInfo(packageName, instance);
				commandSent = true;
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		
		return commandSent;
	}
	
	/**
	 * Clearing the seen list first lets onDeviceObserved report every pen again during the new
	 * scan.
	 */
	public void startScan() {
		if (sdkApi != null) {
			try {
				scannedDevices.clear();
				sdkApi.startBleScan(packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scans again, keeping the current scan-and-connect mode.
	 */
	public void rescan() {
		setScanAndConnect(connectOnScan);
	}
	
	/**
	 * The mode is stored even when sdkApi is null, and the service gets the mode before the scan
	 * starts.
	 */
	public void setScanAndConnect(boolean connect) {
		connectOnScan = connect;
		if (sdkApi != null) {
			try {
				scannedDevices.clear();
				sdkApi.setScanAndConnectByService(connect);
				sdkApi.startBleScan(packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the locally stored paired pens for the current context, not the service's list.
	 */
	public Set getPairedDevices()
	{
		return PairedPenStore.getInstance().getDevices(context);
	}

	public void disconnectPen() {
		if (sdkApi != null) {
			try {
				sdkApi.disconnectFromBleDevice(packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void unpairPen() {
		if (sdkApi != null) {
			try {
				sdkApi.unpairThePen(packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void removePairedDevice(byte [] deviceId) {
		if (sdkApi != null) {
			try {
				sdkApi.removePairedDevice(packageName, deviceId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Example: a search started at t=10000 ms is stopped by a call at t=13000 (3000 ≤ 5000), which
	 * also resets findPenTime to 0; a call at t=16000 (6000 > 5000) starts a new search instead.
	 */
	public void toggleFindPen() {
		if (sdkApi != null) {
			
			try {
				// a second request within 5 seconds stops the search, otherwise a new one starts
				if (0 != findPenTime && System.currentTimeMillis() - findPenTime <= 5000) {
					sdkApi.stopFindingConnectedPen(packageName);
					findPenTime = 0;
				} else {
					sdkApi.startFindingConnectedPen(packageName);
					findPenTime = System.currentTimeMillis();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false when sdkApi is missing or the call throws. The cached penInfo label is not
	 * changed here; updatePenName does that when a property-set result or PEN_NAME property
	 * reports the new name.
	 */
	public boolean setPenName(String name) 
	{
		boolean commandSent = false;
		
		if (sdkApi != null) 
		{
			commandSent = true;
			
			try 
			{
				sdkApi.setConnectedPenName(packageName, name);
			} catch (RemoteException e) 
			{
				e.printStackTrace();
				commandSent = false;
			}
		}
		
		return commandSent;
	}
	
	/**
	 * The cached penInfo is updated only when the remote call returns without throwing.
	 */
	public boolean setLeftHanded(boolean handOrientation) 
	{
		boolean commandSent = false;
		
		if (sdkApi != null) 
		{
			commandSent = true;
			
			try 
			{
				sdkApi.setHandOrientation(packageName, handOrientation);
				if (penInfo != null)
				{
					penInfo.setLeftHanded(handOrientation);
				}
			} catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
		
		return commandSent;
	}

	/**
	 * Same pattern as setLeftHanded: cached penInfo changes only after the remote call succeeds.
	 */
	public boolean setSoundOn(boolean flag) 
	{
		boolean commandSent = false;
		
		if (sdkApi != null) 
		{
			commandSent = true;
			
			try 
			{
				sdkApi.setSoundOnSetting(packageName, flag);
				if (penInfo != null)
				{
					penInfo.setSoundOn(flag);
				}
			} catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
		
		return commandSent;
	}

	
	/**
	 * Linear, case-insensitive search of scannedDevices by device id, so "AB12" matches "ab12"; a
	 * null id returns false.
	 */
	private boolean hasDevice(String deviceId) {
		boolean retVal = false;
		if (deviceId != null) {
			for (int i = 0; i < scannedDevices.size(); ++i) {
				LSDeviceRecord scanned = (LSDeviceRecord) scannedDevices.get(i);
				if (scanned.getDeviceID().equalsIgnoreCase(deviceId)) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Runs the connect on the current activity's UI thread; nothing happens for a null record or
	 * context.
	 */
	public void connectToRecord(LSDeviceRecord record) 
	{
		if (record != null && context != null) 
		{
			((PenInfoActivity)context).runOnUiThread(new DeviceConnectTask(this, record));
		}
	}

	public void setCurrentRecord(LSDeviceRecord record) 
	{
		currentRecord = record;
	}

	public PenInfo getPenInfo() 
	{
		return penInfo;
	}

	@Override
	public IBinder asBinder() 
	{
		return null;
	}

	@Override
	public void onStateChanged(LSDeviceSession deviceSession, LSTransport transport, boolean enabled) {
		
	}

	@Override
	public boolean onPresentingModalAlert(LSDeviceSession session, String text) {
		return false;
	}

	@Override
	public void onSessionInitialized(boolean successful, LSDeviceSession session, String stateDescription) {
		
	}

	/**
	 * On success, logs the support code the service returns for PenConstants.defaultValues; a
	 * failed start is only logged.
	 */
	@Override
	public void onSessionStarted(boolean successful, LSDeviceSession session, String stateDescription) {
		if (successful) 
		{
			try {
				if (sdkApi != null) 
				{
					int support = sdkApi.canSupportFeatures(packageName, PenConstants.defaultValues);
					Log.i(TAG, "onSessionStarted() - Device Session STARTED successfully! support=" + support);                            
				}
			} catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "onSessionStarted() - Device Session did NOT start successfully!");
		}
	}

	@Override
	public void onSessionPaused(boolean result, LSDeviceSession session, String sessionDescription) {
		
	}

	/**
	 * Restarts scanning only if scan-and-connect mode was active, keeping that mode.
	 */
	@Override
	public void onSessionResumed(boolean result, LSDeviceSession session, String sessionDescription) {
		if (connectOnScan) {
			rescan();
		}
	}

	/**
	 * Status refresh is posted rather than run inline, so it runs after this callback returns.
	 */
	@Override
	public void onSessionStopped(boolean result, LSDeviceSession session, String sessionDescription) 
	{
		new Handler().post(statusRefreshTask);
	}

	/**
	 * Each device id reaches the home activity only on its first sighting in a scan. The record is
	 * added to the seen list even when there is no context, so it is not offered later in the same
	 * scan.
	 */
	@Override
	public void onDeviceObserved(LSDeviceSession session, LSDeviceRecord record, LSTransport transport) {
		
		if (!hasDevice(record.getDeviceID())) 
		{
			scannedDevices.add(record);
			if (context != null) 
			{
				((PenHomeActivity) context).connectDevice(record, autoConnect);
			}
		}
	}

	@Override
	public void onUpdatedDeviceRecordsDeviceSession(LSDeviceSession deviceSession, LSDeviceRecord newRecord, LSDeviceConnection connection) {
		
	}

	@Override
	public boolean onAttemptedConnection(LSDeviceSession deviceSession, LSDeviceRecord aRecord, LSTransport transport) {
		return false;
	}

	@Override
	public boolean onConnectedDevice(LSDeviceSession deviceSession, LSDeviceConnection connection) {
		return false;
	}

	/**
	 * Needs a context: it stores the record, passes its label to the activity and the cached
	 * penInfo, and returns true. With no context it returns false and leaves currentRecord
	 * unchanged.
	 */
	@Override
	public boolean onConnectedDeviceEvent(LSDeviceSession deviceSession, LSDeviceRecord record, LSDeviceConnection connection) 
	{
		boolean handledEvent =  false;
		
		if (context != null)
		{
			currentRecord = record;
			
			String name = currentRecord.getLabel();
			
			((PenInfoActivity)context).setPenLabel(name);
			((PenInfoActivity)context).onPenConnected(record.getDeviceID(), name);
			if (penInfo != null)
			{
				penInfo.setLabel(name);
				penInfo.setSerialNumber(record.getSerialNumber());
			}
			handledEvent = true;
		}
		
		return handledEvent;
	}

	/**
	 * In scan-and-connect mode, the first opened device ends that mode in the service and finishes
	 * the activity; a RemoteException goes to the caller.
	 */
	@Override
	public void onOpenedDevice(LSDeviceSession deviceSession, LSDeviceConnection connection) throws RemoteException {        
		if (connectOnScan) {
			connectOnScan = false;
			sdkApi.setScanAndConnectByService(false);

			if ((context != null) && (context instanceof PenInfoActivity)) {
				if (!((PenInfoActivity)context).isFinishing()) {
					((PenInfoActivity)context).finish();
				}
			}
		}
	}


	/**
	 * Marks the device open and, with a PenInfoActivity context, logs the connect and schedules UI
	 * work: a welcome or connected task at once, then statusRefreshTask at 250 ms, deferredTask at
	 * 300 ms and refreshTask at 1000 ms. Any other context only logs an error.
	 */
	@Override
	public void onOpenedDeviceEvent(LSDeviceSession deviceSession, LSDeviceRecord record, LSDeviceConnection connection) 
	{
		
		if (record != null)
		{
			deviceOpened = true;			
			currentRecord = record;
			
			if (context != null && context instanceof PenInfoActivity) 
			{
				((PenInfoActivity)context).logEvent(EventName.kLSCAE_Pen_Connect);
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((PenInfoActivity) context).getBaseContext());
				boolean didDismissWelcome = prefs.getBoolean("welcome-dismissed", false);
				// The welcome path runs only on the first connect, because the flag is stored
				// before the task is posted; apply updates the in-memory preferences at once, so a
				// quick second open already sees true.
				if (!didDismissWelcome)
				{
					((PenInfoActivity)context).logEvent(EventName.kLSCAE_OOBE_ConnectedPen);
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("welcome-dismissed", true);
					editor.apply();
					
					Handler handler = new Handler();
					handler.post(new OobeWelcomeTask(this));
					
					
					handler.postDelayed(statusRefreshTask, 250);
										
					handler.postDelayed(deferredTask, 300);

					handler.postDelayed(refreshTask, 1000);
				}
				else
				{
					Handler handler = new Handler();
					handler.post(new ConnectedPenTask(this));
					
					
					handler.postDelayed(statusRefreshTask, 250);
										
					handler.postDelayed(deferredTask, 300);

					handler.postDelayed(refreshTask, 1000);
				}
				
			} 
			else 
			{
				String errorText = "";
				if (context != null)
				{
					errorText = ", context=" + context.getClass().getName();
				}
				else
				{
					// With a null context the log ends in "context=null".
					errorText = "null";
				}
				
				Log.e(TAG, "onOpenedDeviceEvent() - Invalid Context" + 
						   ", app=" + packageName + 
						   ", device=" + record.getLabel() + ", context=" + errorText);
			}
		}
	}

	/**
	 * Only a device that was opened gets the disconnect toast, naming currentRecord when known,
	 * and disconnectTask after 100 ms. Then, on the details screen, keepOpen chooses between
	 * closing the activity after 500 ms and stepping back if the sectioned list is visible. On the
	 * list screen the list is refreshed and refreshTask posted.
	 */
	@Override
	public void onDisconnectedDevice(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException
	{
		if (context != null)
		{
			String text = "";

			if (deviceOpened)
			{
				if (currentRecord == null)
				{
					text = context.getResources().getString(R.string.title_pen_disconnected);
				}
				else
				{
					text = context.getResources().getString(R.string.toast_disconnected_from_pen, currentRecord.getLabel());
				}
				
				Toast.makeText(context, text, Toast.LENGTH_LONG).show(); 				
				
    			Handler handler = new Handler();
    			handler.postDelayed(disconnectTask, 100);
			}
		
			((PenInfoActivity)context).logEvent(EventName.kLSCAE_Pen_Disconnect);
			
			if (((PenHomeActivity) context).isPenDetailsShown())
			{		
				if (isKeepOpen())
				{
					Handler handler = new Handler();
					handler.postDelayed(new CloseActivityTask(this), 500);
				}
				else
				{
					SectionedListFragment sectionedListFragment = ((PenHomeActivity)context).sectionedListFragment;
					if (sectionedListFragment != null && !sectionedListFragment.isHidden())
					{
						((PenInfoActivity)context).onBackPressed();
					}
				}
			}
			else if (((PenHomeActivity) context).isPenListShown()) 
			{
				PenInfoFragment listFragment = ((PenHomeActivity) context).penInfoFragment;
				if (listFragment != null)
				{
					listFragment.refreshList();
					
					new Handler().post(refreshTask);
				}
			}
		}
	}

	@Override
	public void onClosedDevice(LSDeviceSession session, LSDeviceConnection connection) {
		
	}

	/**
	 * Returns false when sdkApi is missing or the remote call fails.
	 */
	public boolean isScanning() {
		boolean retVal = false;
		try {
			if (sdkApi != null) {
				retVal = sdkApi.isScanning();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Scan-and-connect mode is ended and the activity finished when a scan stops. Otherwise, if
	 * the activity marked a scan in progress, that mark is cleared and a toast reports that no pen
	 * was found when getPenName returns null.
	 */
	@Override
	public void onScanningStopped(LSDeviceSession session, LSDeviceConnection connection) throws RemoteException
	{
		if ((context != null) && (context instanceof PenInfoActivity))
		{
			PenInfoActivity activity = (PenInfoActivity) context;
			DialogQueue dialogQueue = activity.getDialogQueue(); 
			// A missing dialog queue counts as a dialog being shown, so then nothing happens.
			boolean noDialogShown = ((dialogQueue != null) && (dialogQueue.getCurrentTag() == null));
			
			if (noDialogShown)
			{
				if (connectOnScan)
				{
					connectOnScan = false;
					sdkApi.setScanAndConnectByService(false);
					if (!activity.isFinishing())
					{
						activity.finish();
					}
				}
				else if ((activity.isScanInProgress()))
				{
					activity.setScanInProgress(false);
					
					if (getPenName() == null)
					{
						Toast.makeText(context, context.getResources().getString(R.string.toast_scan_stopped_no_pen_found), Toast.LENGTH_LONG).show(); 
					}
				}
			}
		}
	}

	private boolean isKeepOpen() {
		return keepOpen;
	}

	/**
	 * CloseActivityTask sets this back to false before it finishes the activity.
	 */
	public void setKeepOpen(boolean keepOpen) {
		this.keepOpen = keepOpen;
	}

	public void setUpdatesCheckTriggered(boolean check) {
		if (sdkApi != null) {
			try {
				sdkApi.setUpdatesCheckTriggered(check);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false when sdkApi is missing or the remote call fails.
	 */
	public boolean isUpdatesCheckTriggered() {
		boolean retVal = false;
		if (sdkApi != null) {
			try {
				retVal = sdkApi.getUpdatesCheckTriggered();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	/**
	 * Returns -1 when no state could be read (no sdkApi or a remote failure), otherwise the
	 * service's value. onPenInfo ignores the return value.
	 */
	public int getPenActivationState() 
	{
		int ret = -1;
		
		if (sdkApi != null) 
		{
			try 
			{
				ret = sdkApi.getPenActivationState(packageName);
			} catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}

		return ret;
	}
	

	/**
	 * Returns null when sdkApi is missing or the remote call fails.
	 */
	public String getPenActivationToken() 
	{
		String ret = null;
		
		if (sdkApi != null) 
		{
			try 
			{
				ret = sdkApi.getPenActivationToken(packageName);
			} catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Returns true only if the remote call returns without throwing.
	 */
	public boolean setPenActivationState(int activationState) 
	{
		boolean commandSent = false;
		
		if (sdkApi != null) 
		{
			try 
			{
				sdkApi.setPenActivationState(packageName, activationState);
				commandSent = true;
			} catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
		
		return commandSent;
	}

	public boolean setPenActivationToken(String token) 
	{
		boolean commandSent = false;
		
		if (sdkApi != null) 
		{
			commandSent = true;
			
			try 
			{
				sdkApi.setPenActivationToken(packageName, token);
			} catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
		
		return commandSent;
	}

	/**
	 * The info is cached before the activity is told, because onPenProperty and updatePenName read
	 * penInfo.
	 */
	@Override
	public void onPenInfo(PenInfo info) 
	{
		penInfo = info;

		if ((context != null) && (context instanceof PenInfoActivity))
		{
			PenInfoActivity activity = (PenInfoActivity)context;
			
			activity.showPenInfo(info, true);
			activity.showPenSettings(info, true);
			// the pen's answer reaches onPenProperty, which now has the info, and may offer the registration
			getPenActivationState();
		}			
	}

	/**
	 * PEN_ACTIVATION_STATE values are parsed as an int, so "2" becomes 2 and is passed on with
	 * penInfo's display id and label; a non-numeric value is only logged. A PEN_NAME value goes to
	 * updatePenName with the cached label as the old name. Both do nothing while penInfo is not
	 * cached, and property must not be null.
	 */
	@Override
	public void onPenProperty(String property, String value) 
	{
		if (property.equals(PenProperty.PEN_ACTIVATION_STATE.getName())) 
		{
			try {
				int state = Integer.parseInt(value);
				if ((penInfo != null) && (context != null) && (context instanceof PenInfoActivity))
				{
					((PenInfoActivity)context).onActivationStateChanged(penInfo.getDisplayId(), penInfo.getLabel(), state);
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, "onPenProperty() - failed due a number fromat exception with the folloiwng message: " + e.getMessage());
			}
		} 
		else if (property.equals(PenProperty.PEN_NAME.getName()) && 
				(penInfo != null))
		{
			updatePenName(penInfo.getLabel(), value);
		}		
	}

	@Override
	public void onPenTime(PenTime penTime)
	{
	}

	@Override
	public void onArchive(int archiveIndex)
	{
	}

	@Override
	public void onArchiveCounter(int archiveCount) 
	{
	}

	@Override
	public void onArchiveTable(List archiveList) 
	{
	}

	@Override
	public void onButtonEvent(LSDeviceSession session, ButtonEvent buttonEvent) 
	{
	}

	@Override
	public void onDataEvent(LSDeviceSession session, Event event) 
	{
	}

	@Override
	public void onDataQueryEndEvent(LSDeviceSession session, DataQueryEndEvent dataQueryEndEvent) 
	{
	}

	@Override
	public void onArchiveEvent(LSDeviceSession session, ArchiveEvent archiveEvent) 
	{
	}

	@Override
	public void onPageEvent(LSDeviceSession session, PageEvent pageEvent) 
	{
	}

	@Override
	public void onStrokeEvent(LSDeviceSession session, StrokeEvent strokeEvent) 
	{
	}

	@Override
	public void onCommandResponse(LSDeviceSession session, Event event) 
	{
	}

	@Override
	public void onBatteryInfo(BatteryInfo batteryInfo) 
	{
	}

	@Override
	public void onDocumentInfo(DocumentInfo documentInfo) 
	{
	}

	@Override
	public void onDocumentList(List documentList) 
	{
	}

	/**
	 * Shows the PIN dialog when the record needs a PIN, then runs finishPairing in every case.
	 */
	@Override
	public void onDeviceAutoPaired(LSDeviceSession session, LSDeviceRecord record) throws RemoteException 
	{
		if (record.needPinCode() && (context != null))
		{
			((PenHomeActivity)context).showPinCodeDialog(record);
		}
		
		finishPairing();
	}

	/**
	 * Empties and cancels the dialog queue, then, in scan-and-connect mode, ends that mode in the
	 * service and finishes the activity. sdkApi must be set whenever connectOnScan is true.
	 */
	public void finishPairing() throws RemoteException 
	{
		if ((context != null) && (context instanceof PenInfoActivity))
		{
			PenInfoActivity activity = (PenInfoActivity) context;
		
			DialogQueue dialogQueue = activity.getDialogQueue();
			if (dialogQueue != null)
			{
				dialogQueue.clear();
				dialogQueue.cancelCurrent();
			}
		}
		
		if (connectOnScan) {
			connectOnScan = false;
			sdkApi.setScanAndConnectByService(false);

			if ((context != null) && (context instanceof PenInfoActivity)) {
				if (!((PenInfoActivity)context).isFinishing()) {
					((PenInfoActivity)context).finish();
				}
			}
		}
	}

	/**
	 * The pairing-table-full notice is shown only on a PenInfoActivity that is not finishing.
	 */
	@Override
	public void onPairingTableFull(LSDeviceSession session, LSDeviceRecord record) 
	{
		if (context != null)
		{
			if ((context instanceof PenInfoActivity))
			{
				if (!((PenInfoActivity)context).isFinishing())
				{
					((PenInfoActivity)context).showPairingTableFull(record);	
				}
			}
		}
	}

	/**
	 * Builds a dialog on a PenHomeActivity that is neither finishing nor destroyed. An optional
	 * update gets Continue, Learn more and Cancel; a required one has no Cancel and sets
	 * mainContentActive to false. The message names currentRecord's label, or pendingLabel when no
	 * record is known.
	 */
	@Override
	public void onFirmwareVersionUpdate(String penFwVersion, String appFwVersion, boolean updateRequired) 
	{
		Activity activity = (Activity) context;
		
		if ((context != null) && (context instanceof PenHomeActivity))
		{
			PenHomeActivity homeActivity = (PenHomeActivity) context;
			
			if (homeActivity.isFinishing() || homeActivity.isDestroyed())
			{
				return; 
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder.setPositiveButton(R.string.label_continue, new ContinueUpdateListener(this, activity));
			builder.setNeutralButton(R.string.btn_firmware_learn_more, new LearnMoreListener(this));
			
			if (!updateRequired)
			{
				builder.setNegativeButton(context.getResources().getString(android.R.string.cancel).toUpperCase(), new CancelUpdateListener(this, activity));
			}
			else
			{
				homeActivity.mainContentActive = false;
			}
			
			String message = "";
			String title = "";
			
			if (!updateRequired) 
			{
				if (currentRecord != null)
				{
					message = context.getResources().getString(R.string.label_firmware_update_option, currentRecord.getLabel());
				}
				else
				{
					message = context.getResources().getString(R.string.label_firmware_update_option, pendingLabel);
				}
				title = context.getResources().getString(R.string.title_firmware_update_option);
			} 
			else 
			{
				if (currentRecord != null)
				{
					message = context.getResources().getString(R.string.label_firmware_update_reqd, currentRecord.getLabel());
				}
				else
				{
					message = context.getResources().getString(R.string.label_firmware_update_reqd, pendingLabel);
				}
				title = context.getResources().getString(R.string.title_firmware_update_reqd);
			}
			
			builder.setMessage(message).setTitle(title);
			
			AlertDialog dialog = builder.create();
			// Not cancelable, so back presses and outside taps leave it open and only a button
			// closes it.
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	/**
	 * Creates and shows the progress fragment, giving it the service interface directly; for a
	 * required update it cannot be dismissed. FirmwareModalShowTask runs 500 ms after show.
	 */
	@Override
	public void onFirmwareUpdateStart(boolean required, String previousVersion, String newVersion) 
	{
		if (context != null)
		{
			firmwareFragment = FirmwareUpdateFragment.newInstance(required, previousVersion, newVersion);
			firmwareFragment.sdkApi = sdkApi;
			if (required)
			{
				firmwareFragment.setCancelable(false);
			}
			FragmentManager manager = ((PenHomeActivity) context).getFragmentManager();
	        firmwareFragment.show(manager, "fwu_modal");
	        new Handler().postDelayed(new FirmwareModalShowTask(this), 500);
		}
	}

	@Override
	public void onFirmwareUpdateUpdate(int currentFile, int totalFiles, float percentComplete) 
	{
		if (firmwareFragment != null)
		{
			firmwareFragment.updateProgress(currentFile, totalFiles, percentComplete);
		}
	}

	@Override
	public void onFirmwareUpdateComplete() 
	{
		if (firmwareFragment != null)
		{
			firmwareFragment.onInstallFinished();
		}
	}

	@Override
	public void onFirmwareInstallStart() 
	{
		if (firmwareFragment != null)
		{
			firmwareFragment.showInstallWait();
		}
	}

	/**
	 * Remembers which pen finished installing before the fragment is updated.
	 */
	@Override
	public void onFirmwareInstallComplete() 
	{
		installedRecord = currentRecord;
		if (firmwareFragment != null)
		{
			firmwareFragment.showAlreadyInstalled();
		}
	}

	/**
	 * Dismisses the fragment and posts FirmwareDisconnectTask; firmwareFragment keeps its
	 * reference afterwards.
	 */
	@Override
	public void onFirmwareUpdateDisconnect() 
	{
		if (firmwareFragment != null)
		{
			firmwareFragment.dismissAndExit();
			new Handler().post(new FirmwareDisconnectTask(this));
		}                                
	}

	@Override
	public void onFirmwareUpdateFailed(String errorMessage) 
	{
		if (firmwareFragment != null)
		{
			firmwareFragment.showError(errorMessage);
		}
	}
	
	public Context getContext()
	{
		return context;
	}
	
	/**
	 * Acts only when both names are non-empty and differ, so "Pen A" to "Pen B" goes ahead while
	 * "Pen A" to "Pen A" or to "" does nothing. It retitles the action bar with the name read back
	 * from the service. When the pen info fragment exists, it also renames the stored paired
	 * device, keyed by currentRecord's id or null, updates the cached label and posts both refresh
	 * tasks. The sectioned list then gets the updated penInfo.
	 */
	private void updatePenName(String oldName, String newName)
	{
		if ((oldName != null) && !oldName.isEmpty() && 
			(newName != null) && !newName.isEmpty())
		{
			if (!oldName.equals(newName))
			{
				if (this.context != null)
				{
					PenInfoActivity activity = (PenInfoActivity) this.context;
						
					if (activity != null)
					{
						activity.getActionBar().setTitle(getPenName());
						
						if (activity.penInfoFragment != null)
						{
							PairedPenStore.getInstance().renameDevice(this.context, (currentRecord != null) ? currentRecord.getDeviceID() : null, oldName, newName);
							penInfo.setLabel(newName);
			    			
			    			new Handler().post(refreshTask);
			    			new Handler().post(statusRefreshTask);
							
						}
						
						if (activity.sectionedListFragment != null)
						{
							activity.sectionedListFragment.updatePenInfo(penInfo, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Ignores result and compares the name the service now reports with the cached label; with no
	 * penInfo the old name is null and nothing is renamed.
	 */
	@Override
	public void onPropertySet(boolean result) 
	{
		String newName = getPenName();
		updatePenName((penInfo != null) ? penInfo.getLabel() : null, newName);
	}

	@Override
	public void onSessionConnectionResult(boolean result, LSDeviceConnection connection, String resultMessage) 
	{
		
	}
	
	/**
	 * Set before a record is known so firmware dialogs can still name the pen.
	 */
	public void setPendingLabel(String label)
	{
		pendingLabel = label;
	}
}
