package com.belravan.android.sdkservice.lsdatastore.data.events;

import android.os.Parcelable;

/**
 * The base of the pen events a client receives: their type, time and raw data.
 * Each kind parcels itself, so that any of them can travel as an Event.
 */
public abstract class Event implements Parcelable {
    protected EventType eventType;
    protected long eventTimestamp;
    protected StringBuffer eventData;

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public void setEventTimestamp(long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    public StringBuffer getEventData() {
        return eventData;
    }

    public void setEventData(StringBuffer eventData) {
        this.eventData = eventData;
    }
} // class
