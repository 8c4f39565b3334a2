package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A creator class for the PenInfo class.
 */
final class PenInfoCreator implements Parcelable.Creator {
    
    /**
     * Creates a PenInfo from a parcel.
     * 
     * @param parcel The parcel containing a serialized PenInfo object.
     * 
     * @return The PenInfo object.
     */
    @Override
    public PenInfo createFromParcel(Parcel parcel) {
        // Delegates to the Parcel constructor, so the read order is defined only in PenInfo.
        return new PenInfo(parcel);
    }
    
    /**
     * Creates an array of PenInfo objects.
     * 
     * @param size The size of the array.
     * @return An array of PenInfo objects.
     */
    @Override
    public PenInfo[] newArray(int size) {
        // Returns an array of nulls of the requested size.
        return new PenInfo[size];
    }
}
