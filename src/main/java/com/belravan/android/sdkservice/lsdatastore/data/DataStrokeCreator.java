/*
 * Recreates DataStroke objects from parcel data using DataStroke's package-private Parcel
 * constructor, and allocates DataStroke arrays.
 */
package com.belravan.android.sdkservice.lsdatastore.data;

import android.os.Parcel;
import android.os.Parcelable;

final class DataStrokeCreator implements Parcelable.Creator
{
	public DataStroke createFromParcel(Parcel in)
	{
		return new DataStroke(in);
	}

	public DataStroke[] newArray(int size)
	{
		return new DataStroke[size];
	}

}
