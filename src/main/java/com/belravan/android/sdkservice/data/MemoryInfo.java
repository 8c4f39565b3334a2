/*
 * Carries the pen's three memory figures across processes as a Parcelable; they are fixed at
 * construction and read back only by parcelling or toString.
 */
package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pen's memory: in use, available and total.
 */
public class MemoryInfo implements Parcelable
{
    private long inUse;
    private long available;
    private long total;

    public static final Parcelable.Creator<MemoryInfo> CREATOR = new Parcelable.Creator<MemoryInfo>()
    {
        public MemoryInfo createFromParcel(Parcel parcel)
        {
            // Java evaluates the arguments left to right, so the three reads take inUse, available
            // and total in the order writeToParcel writes them.
            return new MemoryInfo(parcel.readLong(), parcel.readLong(), parcel.readLong());
        }

        public MemoryInfo[] newArray(int size)
        {
            return new MemoryInfo[size];
        }
    };

    public MemoryInfo(long inUse, long available, long total)
    {
        this.inUse = inUse;
        this.available = available;
        this.total = total;
    }

    public int describeContents()
    {
        // No file descriptors are parcelled, hence 0.
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeLong(inUse);
        out.writeLong(available);
        out.writeLong(total);
    }

    public String toString()
    {
        return "in use = " + inUse + ", available = " + available + ", total = " + total;
    }
}
