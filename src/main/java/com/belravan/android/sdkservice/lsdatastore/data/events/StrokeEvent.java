/*
 * Stroke event built on the page event layout: it writes the same type, timestamp, event data and
 * page fields and then appends the stroke as one more nested parcelable. Instances order by event
 * timestamp through compareTo, so sorting puts strokes in time order. Building one from a Stroke
 * takes the timestamp from the start of the stroke's time range when that range is present.
 */
package com.belravan.android.sdkservice.lsdatastore.data.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.android.sdkservice.lsdatastore.data.DataStroke;
import com.belravan.android.sdkservice.lsdatastore.data.Page;
import com.belravan.android.sdkservice.lsdatastore.data.Stroke;

public final class StrokeEvent extends PageEvent implements Parcelable, Comparable<StrokeEvent> {
	
	private String TAG = StrokeEvent.class.getName();
	private Stroke stroke;

	public StrokeEvent() {
	    super();
	    eventType = EventType.STROKE;
	} //ctor
	
	/**
	 * Reads the parent's fields itself, since the implicit super() is the no-arg constructor, so
	 * this order must match both writeToParcel and PageEvent's layout.
	 */
	public StrokeEvent(Parcel in) {
		eventType = EventType.fromCode(in.readInt());
		eventTimestamp = in.readLong();
		String str = in.readString();
        if (str!= null)
		    if ("null".equals(str))
		        eventData = null;
		    else
	            eventData = new StringBuffer(str);
		setPage(in.readParcelable(Page.class.getClassLoader()));
		stroke = (Stroke) in.readParcelable(Stroke.class.getClassLoader());
	}
	
	/**
	 * this() sets the type to STROKE; stroke must not be null because its time range is read at
	 * once, and with no range the timestamp keeps its default.
	 */
	public StrokeEvent(Stroke stroke) {
	    this();
		this.stroke = stroke;
		if (stroke.getTimeRange() != null)
		    setEventTimestamp(stroke.getTimeRange().getStartTime());
	} //ctor
	
	public Stroke getStroke() {
		return stroke;
	} //method

	@Override
	public int compareTo(StrokeEvent o) {
	    // Timestamps 100 and 250 give a negative result, so the first sorts earlier; equal
	    // timestamps give 0.
	    return Long.compare(this.getEventTimestamp(), o.getEventTimestamp());
	} //method
	
	/**********************************************************************
	 * 
	 * Parcelable Implementation
	 * 
	 **********************************************************************/

	@Override
	public int describeContents() {
		return 0;
	} //method

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public StrokeEvent createFromParcel(Parcel in) {
			return new StrokeEvent(in);
		} //concrete

		@Override
		public StrokeEvent[] newArray(int size) {
			return new StrokeEvent[size];
		} //concrete
	}; //concrete

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getEventType().getCode());
		dest.writeLong(getEventTimestamp());
		if (getEventData() != null) {
			dest.writeString(getEventData().toString());
		} else {
			dest.writeString("null");
		}
		dest.writeParcelable(getPage(), flags);
		// The cast requires the stored Stroke to be a DataStroke or it throws ClassCastException;
		// the reader casts the result back to Stroke.
		dest.writeParcelable((DataStroke) stroke, flags);
	} //method
	
} //class
