/*
 * Rebuilds BatteryInfo objects from a Parcel through the BatteryInfo Parcel constructor and
 * allocates BatteryInfo arrays of the requested size.
 */
package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

final class BatteryInfoCreator implements Parcelable.Creator<BatteryInfo>
{

	@Override
	public BatteryInfo createFromParcel(Parcel source) 
	{
		return new BatteryInfo(source);
	}

	@Override
	public BatteryInfo[] newArray(int size) 
	{
		return new BatteryInfo[size];
	}
	
} // End of class
