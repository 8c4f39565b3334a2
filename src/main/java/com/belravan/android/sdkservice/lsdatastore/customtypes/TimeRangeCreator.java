/*
 * Rebuilds TimeRange objects from a parcel via the TimeRange(Parcel) constructor and allocates
 * TimeRange arrays of a given size.
 */
package com.belravan.android.sdkservice.lsdatastore.customtypes;

import android.os.Parcel;
import android.os.Parcelable;

final class TimeRangeCreator implements Parcelable.Creator
{

    public TimeRange createFromParcel(Parcel in)
    {
        return new TimeRange(in);
    }

    public TimeRange[] newArray(int size)
    {
        return new TimeRange[size];
    }

}
