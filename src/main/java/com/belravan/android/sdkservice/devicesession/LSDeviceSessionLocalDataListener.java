/*
 * Receives session data callbacks as a Binder stub and relays them to the application's data
 * listener stored on the owning LSDeviceSession. Each forwarding method reads
 * deviceSession.dataListener at call time, so a listener set after this object is created is still
 * used. When the listener is null, the forwarding methods log an error and drop the callback.
 * Session-scoped callbacks replace the incoming session argument with the owning deviceSession.
 * Payload-only callbacks pass just their data. Some of them drop null payloads, and the others
 * forward nulls unchanged.
 */
package com.belravan.android.sdkservice.devicesession;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belravan.android.sdkservice.data.BatteryInfo;
import com.belravan.android.sdkservice.data.DocumentInfo;
import com.belravan.android.sdkservice.data.PenInfo;
import com.belravan.android.sdkservice.data.PenTime;
import com.belravan.android.sdkservice.lsdatastore.data.events.ArchiveEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.ButtonEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.DataQueryEndEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.Event;
import com.belravan.android.sdkservice.lsdatastore.data.events.PageEvent;
import com.belravan.android.sdkservice.lsdatastore.data.events.StrokeEvent;

import java.util.List;

class LSDeviceSessionLocalDataListener extends LSSessionConnectionDataListener.Stub
{
	/**
	 * Owning session whose dataListener receives the forwarded callbacks. It is also the session
	 * object handed to the application in place of any session argument that arrives.
	 */
	final LSDeviceSession deviceSession;

	LSDeviceSessionLocalDataListener(LSDeviceSession deviceSession)
	{
		this.deviceSession = deviceSession;
	}

	/**
	 * The session parameter is ignored, so the application always gets its own deviceSession
	 * object rather than whatever instance arrived with the call.
	 */
	public void onDataQueryEndEvent(LSDeviceSession session, DataQueryEndEvent e) throws RemoteException
	{
		if (this.deviceSession.dataListener != null)
		{
			this.deviceSession.dataListener.onDataQueryEndEvent(this.deviceSession, e);
		}
		else 
		{
			Log.e(LSDeviceSession.TAG, "onDataQueryEndEvent() - FAILED as data listener is null.");
		}
	}

	public void onArchiveEvent(LSDeviceSession session, ArchiveEvent e) throws RemoteException
	{
		if (this.deviceSession.dataListener != null)
		{
			this.deviceSession.dataListener.onArchiveEvent(this.deviceSession, e);
		}
		else 
		{
			Log.e(LSDeviceSession.TAG, "onArchiveEvent() - FAILED as data listener is null.");
		}
	}

	public void onButtonEvent(LSDeviceSession session, ButtonEvent e) throws RemoteException
	{
		if (this.deviceSession.dataListener != null)
		{
			this.deviceSession.dataListener.onButtonEvent(this.deviceSession, e);
		}
		else 
		{
			Log.e(LSDeviceSession.TAG, "onButtonEvent() - FAILED as data listener is null.");
		}
	}

	/**
	 * Command responses are accepted and discarded here, and nothing reaches the data listener.
	 */
	public void onCommandResponse(LSDeviceSession session, Event event)
	{
	}

	public void onDataEvent(LSDeviceSession session, Event e) throws RemoteException
	{
		// Only PageEvent instances are forwarded. A null event or any other Event type returns
		// silently, without even the null-listener log.
		if (e != null && (e instanceof PageEvent))
		{
			if (this.deviceSession.dataListener != null)
			{
				this.deviceSession.dataListener.onDataEvent(this.deviceSession, e);
			}
			else 
			{
				Log.e(LSDeviceSession.TAG, "onDataEvent() - FAILED as data listener is null.");
			}
		}
	}

	public void onPageEvent(LSDeviceSession session, PageEvent e) throws RemoteException
	{
		if (this.deviceSession.dataListener != null)
		{
			this.deviceSession.dataListener.onPageEvent(this.deviceSession, e);
		}
		else 
		{
			Log.e(LSDeviceSession.TAG, "onPageEvent() - FAILED as data listener is null.");
		}
	}

	public void onStrokeEvent(LSDeviceSession session, StrokeEvent e) throws RemoteException
	{
		if (this.deviceSession.dataListener != null)
		{
			this.deviceSession.dataListener.onStrokeEvent(this.deviceSession, e);
		}
		else 
		{
			Log.e(LSDeviceSession.TAG, "onStrokeEvent() - FAILED as data listener is null.");
		}
	}


	/**
	 * A null BatteryInfo is dropped before the listener check, so no error is logged for it. Only
	 * the payload is passed on, with no session.
	 */
	public void onBatteryInfo(BatteryInfo batteryInfo) throws RemoteException
	{
		if (batteryInfo != null)
		{
			if (deviceSession.dataListener != null)
			{
				deviceSession.dataListener.onBatteryInfo(batteryInfo);
			}
			else 
			{
				Log.e(LSDeviceSession.TAG, "onBatteryInfo() - FAILED as data listener is null.");
			}
		}
	}

    /**
     * Callback for Document info
     * 
     * @param documentInfo
     * @throws RemoteException
     */
	public void onDocumentInfo(DocumentInfo documentInfo) throws RemoteException
	{
		// A null DocumentInfo is ignored quietly, in the same way as null battery info.
		if (documentInfo != null)
		{
			if (deviceSession.dataListener != null)
			{
				deviceSession.dataListener.onDocumentInfo(documentInfo);
			}
			else 
			{
				Log.e(LSDeviceSession.TAG, "onDocumentInfo() - The application's data listener callback was not set for this session.  (null)");
			}
		}
	}
	
    /**
     * Callback for Document List
     * 
     * @param documentInfoList
     * @throws RemoteException
     */
	public void onDocumentList(List documentInfoList) throws RemoteException
	{
		// A null list is dropped, while an empty list is still forwarded. The raw List is passed
		// on without any check of its element types.
		if (documentInfoList != null)
		{
			if (deviceSession.dataListener != null)
			{
				deviceSession.dataListener.onDocumentList(documentInfoList);
			}
			else 
			{
				Log.e(LSDeviceSession.TAG, "onDocumentList() - The application's data listener callback was not set for this session.  (null)");
			}
		}
	}
	
    /**
     * Callback for Pen Info 
     * 
     * @param penInfo
     * @throws RemoteException
     */
	public void onPenInfo(PenInfo penInfo) throws RemoteException
	{
		if (penInfo != null)
		{
			if (deviceSession.dataListener != null)
			{
				deviceSession.dataListener.onPenInfo(penInfo);
			}
			else 
			{
				Log.e(LSDeviceSession.TAG, "onPenInfo() - The application's data listener callback was not set for this session.  (null)");
			}
		}
	}
	
    /**
     * Callback for Pen Property request
     * 
     * @param propName
     * @param propData
     * @throws RemoteException
     */
	public void onPenProperty(String propName, String propData) throws RemoteException
	{
		// There is no null check on either argument, so a null property name or value reaches the
		// listener as is.
		if (deviceSession.dataListener != null)
		{
			deviceSession.dataListener.onPenProperty(propName, propData);
		}
		else 
		{
			Log.e(LSDeviceSession.TAG, "onPenProperty() - The application's data listener callback was not set for this session.  (null)");
		}
	}
	
    /**
     * Callback for Pen Time
     * 
     * @param penTime
     * @throws RemoteException
     */
	public void onPenTime(PenTime penTime) throws RemoteException
	{
		// Unlike onPenInfo, a null PenTime is forwarded rather than dropped.
		if (deviceSession.dataListener != null)
		{
			deviceSession.dataListener.onPenTime(penTime);
		}
		else 
		{
			Log.e(LSDeviceSession.TAG, "onPenTime() - The application's data listener callback was not set for this session.  (null)");
		}
	}
	
	
    /**
     * Callback for Archive 
     * @param archiveId
     * @throws RemoteException 
     */
	public void onArchive(int archiveId) throws RemoteException
	{
		// The archive id is passed through unchanged, with no range check.
		if (deviceSession.dataListener != null)
		{
			deviceSession.dataListener.onArchive(archiveId);
		}
		else 
		{
			Log.e(LSDeviceSession.TAG, "onArchive() - The application's data listener callback was not set for this session.  (null)");
		}
	}
	
	
    /**
     * Callback for Archive Counter
     * @param counter
     * @throws RemoteException 
     */
	public void onArchiveCounter(int counter) throws RemoteException
	{
		if (deviceSession.dataListener != null)
		{
			deviceSession.dataListener.onArchiveCounter(counter);
		}
		else 
		{
			Log.e(LSDeviceSession.TAG, "onArchiveCounter() - The application's data listener callback was not set for this session.  (null)");
		}
	}
	
	
    /**
     * Callback for Archive Event Table
     * @param eventTable
     * @throws RemoteException 
     */
	public void onArchiveTable(List eventTable) throws RemoteException
	{
		// The event table is forwarded even when null or empty.
		if (deviceSession.dataListener != null)
		{
			deviceSession.dataListener.onArchiveTable(eventTable);
		}
		else 
		{
			Log.e(LSDeviceSession.TAG, "onArchiveTable() - The application's data listener callback was not set for this session.  (null)");
		}
	}
	
    /**
     * Callback for Property Set Complete
     * 
     * @param success
     * @throws RemoteException
     */
	public void onPropertySet(boolean success) throws RemoteException
	{
		// The success flag is relayed unchanged. A false value still reaches the listener like any
		// other.
		if (deviceSession.dataListener != null)
		{
			deviceSession.dataListener.onPropertySet(success);
		}
		else 
		{
			Log.e(LSDeviceSession.TAG, "onPenProperty() - The application's data listener callback was not set for this session.  (null)");
		}
	}

	/**
	 * Returns the stub itself, so the Binder given to the service is this object, and its incoming
	 * calls land on these methods.
	 */
	public IBinder asBinder()
	{
		return this;
	}
}
