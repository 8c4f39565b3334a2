/*
 * Rebuilds PaperBackground objects from parcel data through the PaperBackground(Parcel)
 * constructor, which logs instead of throwing when the byte payload cannot be read, and allocates
 * PaperBackground arrays.
 */
package com.belravan.android.sdkservice.lsdatastore.data;

import android.os.Parcel;
import android.os.Parcelable;

final class PaperBackgroundCreator implements Parcelable.Creator
{
    public PaperBackground createFromParcel(Parcel in)
    {
        PaperBackground background = new PaperBackground(in);
        if( background == null )
        {
            throw new RuntimeException( "Failed to unparcel PaperBackground" );
        }
        return background;
    }

    public PaperBackground[] newArray(int size)
    {
        return new PaperBackground[size];
    }
}
