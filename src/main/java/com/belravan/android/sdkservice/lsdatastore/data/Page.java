/*
 * Groups the strokes of one page with the page address, a document id, a time range and two
 * rectangles, and makes the page Parcelable. Strokes collect in a HashSet through addStroke or are
 * replaced whole via setStrokeSet. A parcel carries the address, document id, time range, media
 * size and crop bounds in that order, and PageCreator returns the page rebuilt from them, so an
 * unparceled page starts with an empty stroke set.
 */
package com.belravan.android.sdkservice.lsdatastore.data;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.android.sdkservice.lsdatastore.customtypes.TimeRange;

import java.util.HashSet;
import java.util.Set;

public class Page implements Parcelable {
    /**
     * Adding a stroke that the set already holds, as judged by equals and hashCode, leaves the set
     * unchanged.
     */
    private Set strokeSet = new HashSet();
    private long pageAddress;
    private long documentId;
    private TimeRange timeRange;
    private Rect mediaSize;
    private Rect cropBounds;

    public static final Parcelable.Creator CREATOR = new PageCreator();

    public Page() {
    }
    
    public Page(long pageAddress) {
        this();
        this.pageAddress = pageAddress;
    }

    public Page(long pageAddress, long documentId)
    {
        this(pageAddress);
        this.documentId = documentId;
    }

    /**
     * Field initializers still run here, so strokeSet is an empty HashSet; each nested parcelable
     * comes back null if it was written as null.
     */
    public Page(Parcel inputParcel)
    {
        this.pageAddress = inputParcel.readLong();
        this.documentId = inputParcel.readLong();
        this.timeRange = inputParcel.readParcelable(TimeRange.class.getClassLoader());
        this.mediaSize = inputParcel.readParcelable(Rect.class.getClassLoader());
        this.cropBounds = inputParcel.readParcelable(Rect.class.getClassLoader());
    }

    public void addStroke(Stroke newStroke) {
        strokeSet.add(newStroke);
    }
    
    public long getPageAddress() {
        return pageAddress;
    }

    public long getDocumentId() {
        return documentId;
    }
    
    public Set getStrokeSet() {
        return strokeSet;
    }

    public void setStrokeSet( Set strokeSet ){
        this.strokeSet = strokeSet;
    }
    
    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange( TimeRange timeRange ){
        this.timeRange = timeRange;
    }

    public void setTimeRange( long startTime , long timeDuration ){
        this.timeRange = new TimeRange( startTime , timeDuration );
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel outputParcel, int flags)
    {
        outputParcel.writeLong(this.pageAddress);
        outputParcel.writeLong(this.documentId);
        outputParcel.writeParcelable(this.timeRange, flags);
        outputParcel.writeParcelable(this.mediaSize, flags);
        outputParcel.writeParcelable(this.cropBounds, flags);
    }
}
