/*
 * Carries three long values, an RTC time, an RTC offset and a user offset, across a Parcel; they
 * are set once in a constructor and only read afterwards, and no code here combines them.
 */
package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PenTime implements Parcelable {

    /** The data defined by the Parcelable specification. */
    public static final Parcelable.Creator CREATOR = new PenTimeCreator();
    
    private long rtcTime;

    private long rtcOffset;

    private long userOffset;

    public PenTime(long rtcTime, long rtcOffset, long userOffset) {
        this.rtcTime = rtcTime;
        this.rtcOffset = rtcOffset;
        this.userOffset = userOffset;
    }

    /**
     * Reads the three longs in the same order writeToParcel writes them; reordering either side
     * would put values into the wrong fields on the receiving end.
     */
    public PenTime(Parcel parcel) {
        this.rtcTime = parcel.readLong();
        this.rtcOffset = parcel.readLong();
        this.userOffset = parcel.readLong();
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(rtcTime);
        parcel.writeLong(rtcOffset);
        parcel.writeLong(userOffset);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RTC Time = ").append(rtcTime).append(", ");
        builder.append("RTC Offset = ").append(rtcOffset).append(", ");
        builder.append("User Offset = ").append(userOffset);
        return builder.toString();
    }

    public long getRtcTime() {
        return rtcTime;
    }

    public long getRtcOffset() {
        return rtcOffset;
    }

    public long getUserOffset() {
        return userOffset;
    }
}
