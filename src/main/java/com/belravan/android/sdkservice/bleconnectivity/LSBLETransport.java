/*
 * Describes a Bluetooth LE transport that can cross process boundaries as a Parcelable. The
 * context-and-session constructor tags the instance as BLUETOOTH_LE. The Parcel constructor
 * restores the UUID, type code, names, labels, status and pending connection count that
 * writeToParcel wrote, reading them in the same order. The context and session are never written
 * to the parcel, so an instance rebuilt from one holds null for both.
 */
package com.belravan.android.sdkservice.bleconnectivity;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.android.sdkservice.devicesession.LSDeviceSession;
import com.belravan.android.sdkservice.transport.LSTransport;
import com.belravan.android.sdkservice.transport.LSTransportType;

import java.util.UUID;

public class LSBLETransport extends LSTransport implements Parcelable
{
	private static final boolean DEBUG_LOG = false;
	
	private Context context;
	private LSDeviceSession deviceSession;
	
	
	public LSBLETransport(Context context, LSDeviceSession deviceSession)
	{
		
		this.context = context;
		this.deviceSession = deviceSession;
		setType(LSTransportType.BLUETOOTH_LE);
		
	}

	public LSBLETransport(Parcel in) 
	{	
		String uuid;
		
		uuid = in.readString();
		if (uuid != null)
		{
			setUuid(UUID.fromString(uuid));
		}

		// Reads the transport type from its integer code. Each read below must stay in the exact
		// order of the writes in writeToParcel, or every later field is read from the wrong slot.
		type = LSTransportType.fromCode(in.readInt());
		setShortName(in.readString());
		setLongName(in.readString());
		setShortLabelString(in.readString());
		setLongLabelString(in.readString());
		setStatusString(in.readString());
		setPendingConnectionCount(in.readInt());
	}


	@Override
	public boolean start() 
	{
		return true;
	}

	@Override
	public boolean stop() 
	{
		return true;
	}

	@Override
	public void scanLeDevice(Handler leScanTimeoutHandler, boolean enable) 
	{

		
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// The reader always expects the UUID slot, so a missing UUID is written as null
		if (getUuid() != null)
		{
			dest.writeString(getUuid().toString());
		}
		else
		{
			dest.writeString(null);
		}
		
		dest.writeInt(type.getCode());
		dest.writeString(getShortName());
		dest.writeString(getLongName());
		dest.writeString(getShortLabelString());
		dest.writeString(getLongLabelString());
		dest.writeString(getStatusString());
		dest.writeInt(getPendingConnectionCount());
		
	}
	
	public static final Creator<LSBLETransport> CREATOR = new LSBLETransportCreator();		
	
	
	
}
