/*
 * Rebuilds LSBLETransport objects from a Parcel through the LSBLETransport Parcel constructor and
 * allocates LSBLETransport arrays of the requested size.
 */
package com.belravan.android.sdkservice.bleconnectivity;

import android.os.Parcel;
import android.os.Parcelable;

final class LSBLETransportCreator implements Parcelable.Creator<LSBLETransport>
{

	@Override
	public LSBLETransport createFromParcel(Parcel source) 
	{
		return new LSBLETransport( source );
	}

	@Override
	public LSBLETransport[] newArray(int size) 
	{
		return new LSBLETransport[size];
	}
	
} // End of class
