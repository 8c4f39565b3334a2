/*
 * Marks the end of an event-store playback as a parcelable event of type LAST whose only payload
 * is a timestamp. The parcel form is the type code followed by the timestamp, written by
 * writeToParcel and read back in that order by the Parcel constructor.
 */
package com.belravan.android.sdkservice.lsdatastore.data.events;

import android.os.Parcel;
import android.os.Parcelable;

public class DataQueryEndEvent extends Event implements Parcelable {

    public DataQueryEndEvent(long eventTimestamp) {
        super();
        setEventTimestamp(eventTimestamp);
        setEventType(EventType.LAST);
    } // ctor
    
    /**
     * Takes the type from the parcel rather than forcing LAST, so a parcel with another code
     * yields that type and an unknown code yields null.
     */
    public DataQueryEndEvent(Parcel in) {
        eventType = EventType.fromCode(in.readInt());
        eventTimestamp = in.readLong();
    } // ctor
    
    @Override
    public String toString() {
        // For timestamp 1200 this gives DataQueryEndEvent{event=LAST, time=1200}; a null type from
        // an unknown code throws here.
        return new StringBuilder()
                .append(getClass().getSimpleName())
                .append("{event=").append(getEventType().toString())
                .append(", time=").append(getEventTimestamp())
                .append("}").toString();
    } // method
    
    /**********************************************************************
     * 
     * Parcelable Implementation
     * 
     **********************************************************************/
    
    @Override
    public int describeContents() {
        return 0;
    } // method

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public DataQueryEndEvent createFromParcel(Parcel in) {
            return new DataQueryEndEvent(in);
        } // concrete

        @Override
        public DataQueryEndEvent[] newArray(int size) {
            return new DataQueryEndEvent[size];
        } // concrete
    }; // concrete

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getEventType().getCode());
        dest.writeLong(getEventTimestamp());
    } // method
    
} // class
