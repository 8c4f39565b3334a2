/*
 * Rebuilds DocumentInfo objects from a Parcel through the DocumentInfo Parcel constructor and
 * allocates DocumentInfo arrays of the requested size.
 */
package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

final class DocumentInfoCreator implements Parcelable.Creator<DocumentInfo>
{

	@Override
	public DocumentInfo createFromParcel(Parcel source) 
	{
		return new DocumentInfo( source );
	}

	@Override
	public DocumentInfo[] newArray(int size) 
	{
		return new DocumentInfo[size];
	}
	
} // End of class
