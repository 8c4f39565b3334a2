/*
 * Recreates Page objects from parcel data via the Page(Parcel) constructor and allocates Page
 * arrays.
 */
package com.belravan.android.sdkservice.lsdatastore.data;

import android.os.Parcel;
import android.os.Parcelable;

final class PageCreator implements Parcelable.Creator
{
	public Page createFromParcel(Parcel in)
	{
		return new Page(in);
	}

	public Page[] newArray(int size)
	{
		return new Page[size];
	}

}
