/*
 * Holds a time span as a start time and a duration, both longs, and makes it Parcelable and
 * sortable. The parcel holds start then duration, read back in the same order, and
 * TimeRangeCreator rebuilds instances from it.
 */
package com.belravan.android.sdkservice.lsdatastore.customtypes;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeRange implements Parcelable, Comparable{

    private long startTime;
    private long timeDuration;

    public static final Parcelable.Creator CREATOR = new TimeRangeCreator();

    public TimeRange(){}

    public TimeRange(Parcel inputParcel)
    {
        this.startTime = inputParcel.readLong();
        this.timeDuration = inputParcel.readLong();
    }

    public TimeRange(long startTime, long timeDuration){
        this.startTime = startTime;
        this.timeDuration = timeDuration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(long timeDuration) {
        this.timeDuration = timeDuration;
    }

    /**
     * Orders by start time only, so two ranges with the same start compare as 0 even if their
     * durations differ, e.g. (100, 5) and (100, 40).
     */
    public int compareTo(TimeRange timeRange){
        if (this.startTime < timeRange.startTime) {
            return -1;
        }
        return this.startTime > timeRange.startTime ? 1 : 0;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel outputParcel, int flags)
    {
        outputParcel.writeLong(this.startTime);
        outputParcel.writeLong(this.timeDuration);
    }

    public String toString(){
        return "(" + startTime + ", " + timeDuration + ")";
    }

    /**
     * Bridges the raw Comparable interface; an argument that is not a TimeRange fails the cast
     * with ClassCastException.
     */
    public int compareTo(Object timeRange){
        return compareTo((TimeRange)timeRange);
    }
}
