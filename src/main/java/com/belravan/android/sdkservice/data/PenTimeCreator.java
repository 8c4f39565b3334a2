package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementation of the Parcelable.Creator interface generic method 'createFromParcel' for 
 * creating PenTime objects.
 *
 */
final class PenTimeCreator implements Parcelable.Creator {

    @Override
    public PenTime createFromParcel(Parcel parcel) {
        // Delegates to the Parcel constructor, which holds the field order.
        return new PenTime(parcel);
    }

    @Override
    public PenTime[] newArray(int size) {
        // Returns an array of nulls of the requested size.
        return new PenTime[size];
    }
    
}
