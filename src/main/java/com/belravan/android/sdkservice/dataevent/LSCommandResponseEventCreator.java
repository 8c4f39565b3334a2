package com.belravan.android.sdkservice.dataevent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A creator class for the LSCommandResponseEvent class.
 */
final class LSCommandResponseEventCreator implements Parcelable.Creator {

    /**
     * Creates a LSCommandResponseEvent from a parcel.
     * 
     * @param parcel
     *            The parcel containing a serialized LSCommandResponseEvent object.
     * 
     * @return The LSCommandResponseEvent object.
     */
    @Override
    public LSCommandResponseEvent createFromParcel(Parcel parcel) {
        // Delegates to the Parcel constructor, which rebuilds the response table from the parcel.
        return new LSCommandResponseEvent(parcel);
    }

    /**
     * Creates an array of LSCommandResponseEvent objects.
     * 
     * @param size
     *            The size of the array.
     * 
     * @return An array of LSCommandResponseEvent objects.
     */
    @Override
    public LSCommandResponseEvent[] newArray(int size) {
        // Returns an array of nulls of the requested size.
        return new LSCommandResponseEvent[size];
    }
}
