/*
 * Keeps a stroke as an in-memory list of Coordinate points tagged with a page address and a live
 * flag, filling in the abstract Stroke API. Bounds and time range come from the Stroke base
 * methods and are cached here until addCoordinate clears them. A parcel carries the address, the
 * flag as one byte and the coordinate list, in that order, and the cached values are derived again
 * on demand after unparceling.
 */
package com.belravan.android.sdkservice.lsdatastore.data;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.android.sdkservice.lsdatastore.customtypes.Coordinate;
import com.belravan.android.sdkservice.lsdatastore.customtypes.TimeRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataStroke extends Stroke implements Parcelable {
    private long pageAddress;
    private boolean isLive;
    private List coordinates = new ArrayList();
    /**
     * Null means not yet computed; the Stroke base always returns a Rect, so once filled this
     * stays set until the next addCoordinate.
     */
    private Rect contentBounds;
    /**
     * Null means not computed, but the base getTimeRange can itself return null, so a stroke with
     * no usable times recomputes on every call.
     */
    private TimeRange timeRange;

    public static final Parcelable.Creator CREATOR = new DataStrokeCreator();

    public DataStroke(long pageAddress, boolean isLive){
        this.pageAddress = pageAddress;
        this.isLive = isLive;
    }

    DataStroke(Parcel inputParcel)
    {
        this.pageAddress = inputParcel.readLong(); 
        this.isLive = inputParcel.readByte() != 0; 
        this.coordinates = new ArrayList(); 
        inputParcel.readList(coordinates, Coordinate.class.getClassLoader()); 
    }

    public long getPageAddress() {
        return pageAddress;
    }

    public boolean isLive() {
        return isLive;
    }

    public void addCoordinate(Coordinate newCoordinate) {
        coordinates.add(newCoordinate);
        contentBounds = null;
        timeRange = null;
    }

    /**
     * The list itself is returned, so changes through it reach this stroke, and only addCoordinate
     * clears the cached bounds and range.
     */
    public List getCoordinates() {
        return coordinates;
    }

    public Rect getContentBounds() {
        if (contentBounds == null) {
            contentBounds = super.getContentBounds();
        }

        return contentBounds;
    }

    public TimeRange getTimeRange() {
        if (timeRange == null) {
            timeRange = super.getTimeRange();
        }

        return timeRange;
    }

    @Override
    public byte[] getEncodedStroke() { return null; }

    @Override
    public DataStroke copy(Stroke s){
        // Builds the copy from the argument s, not from this stroke, and gives it its own
        // Coordinate copies so later edits to either side do not reach the other.
        DataStroke copy = new DataStroke(s.getPageAddress(), s.isLive());
        List coords = new ArrayList(s.getCoordinates().size());
        
        for (Iterator i = s.getCoordinates().iterator(); i.hasNext(); ) {
            coords.add(((Coordinate)i.next()).copy());
        }

        copy.getCoordinates().addAll(coords);
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel outputParcel, int flags)
    {
        outputParcel.writeLong(this.getPageAddress()); 
        outputParcel.writeByte((byte)(this.isLive() ? 1 : 0)); 
        outputParcel.writeList(this.getCoordinates()); 
    }
}
