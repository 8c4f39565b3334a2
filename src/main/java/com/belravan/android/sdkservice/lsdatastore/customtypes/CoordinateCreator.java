/*
 * Turns parcel data back into Coordinate objects through the Coordinate(Parcel) constructor and
 * builds Coordinate arrays.
 */
package com.belravan.android.sdkservice.lsdatastore.customtypes;

import android.os.Parcel;
import android.os.Parcelable;

final class CoordinateCreator implements Parcelable.Creator
{

	public Coordinate createFromParcel(Parcel in)
	{
		return new Coordinate(in);
	}

	public Coordinate[] newArray(int size)
	{
		return new Coordinate[size];
	}

}
