/*
 * Rebuilds DocumentListItem objects from a Parcel through the DocumentListItem Parcel constructor
 * and allocates DocumentListItem arrays of the requested size.
 */
package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

final class DocumentListItemCreator implements Parcelable.Creator<DocumentListItem>
{

	@Override
	public DocumentListItem createFromParcel(Parcel source) 
	{
		return new DocumentListItem( source );
	}

	@Override
	public DocumentListItem[] newArray(int size) 
	{
		return new DocumentListItem[size];
	}
	
} // End of class
