/*
 * Rebuilds ArchiveInfo objects from a Parcel through the ArchiveInfo Parcel constructor and
 * allocates ArchiveInfo arrays of the requested size.
 */
package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ArchiveInfoCreator implements Parcelable.Creator<ArchiveInfo>
{

	@Override
	public ArchiveInfo createFromParcel(Parcel source) 
	{
		return new ArchiveInfo( source );
	}

	@Override
	public ArchiveInfo[] newArray(int size) 
	{
		return new ArchiveInfo[size];
	}
	
} // End of class
