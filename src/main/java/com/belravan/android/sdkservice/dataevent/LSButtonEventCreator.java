package com.belravan.android.sdkservice.dataevent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementation of the Parcelable.Creator interface generic method 'createFromParcel' for creating LSButtonEvent
 * objects.
 * 
 */
final class LSButtonEventCreator implements Parcelable.Creator {

    /**
     * Creates a LSButtonEvent from a parcel.
     * 
     * @param parcel
     *            The parcel containing a serialized LSButtonEvent object.
     * 
     * @return The LSButtonEvent object.
     */
    @Override
    public LSButtonEvent createFromParcel(Parcel parcel) {
        // Delegates to the Parcel constructor, which restores the event type and timestamp before
        // the button fields.
        return new LSButtonEvent(parcel);
    }

    /**
     * Creates an array of LSButtonEvent objects.
     * 
     * @param size
     *            The size of the array.
     * 
     * @return An array of LSButtonEvent objects.
     */
    @Override
    public LSButtonEvent[] newArray(int size) {
        // Returns an array of nulls of the requested size.
        return new LSButtonEvent[size];
    }
}
