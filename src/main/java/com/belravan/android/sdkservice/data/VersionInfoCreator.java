package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A creator class for the VersionInfo class.
 *
 */
final class VersionInfoCreator implements Parcelable.Creator {
    
    /**
     * Creates a VersionInfo from a parcel.
     * 
     * @param parcel The parcel containing a serialized VersionInfo object.
     * 
     * @return The VersionInfo object.
     */
    @Override
    public VersionInfo createFromParcel(Parcel parcel) {
        // Delegates to the Parcel constructor, and the field order is defined in VersionInfo
        // rather than here.
        return new VersionInfo(parcel);
    }
    
    /**
     * Creates an array of VersionInfo objects.
     * 
     * @param size The size of the array.
     * @return An array of VersionInfo objects.
     */
    @Override
    public VersionInfo[] newArray(int size) {
        // Returns an array of nulls of the requested size.
        return new VersionInfo[size];
    }
}
