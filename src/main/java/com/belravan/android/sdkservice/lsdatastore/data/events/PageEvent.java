/*
 * Parcelable event tied to a Page, tagged PAGE_ADDRESS by its timestamp and page constructors and
 * used as the base for stroke events. Its parcel layout is type code, timestamp, event data text,
 * then the page as a nested parcelable.
 */
package com.belravan.android.sdkservice.lsdatastore.data.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.android.sdkservice.lsdatastore.data.Page;

public class PageEvent extends Event implements Parcelable {

    private Page page;
    
	/**
	 * Sets no event type or page; a type must be assigned before writeToParcel, which reads its
	 * code.
	 */
	public PageEvent() {
		
	}
	
	public PageEvent(long timestamp) {
	    // The timestamp goes to the new Page, not to this event's own eventTimestamp.
	    page = new Page(timestamp);
	    eventType = EventType.PAGE_ADDRESS;
	} //ctor
	
	public PageEvent(Page page) {
	    this.page = page;
	    eventType = EventType.PAGE_ADDRESS;
	} //ctor
	
	public PageEvent(Parcel in) {
		eventType = EventType.fromCode(in.readInt());
		eventTimestamp = in.readLong();
		String str = in.readString();
		// The literal text "null" marks absent event data, matching what writeToParcel emits; a
		// real null string leaves eventData untouched.
		if (str != null)
		    if ("null".equals(str))
		        eventData = null;
		    else
		        eventData = new StringBuffer(str);
		setPage(in.readParcelable(Page.class.getClassLoader()));
	}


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
		public PageEvent createFromParcel(Parcel in) {
			return new PageEvent(in);
		} //concrete

		@Override
		public PageEvent[] newArray(int size) {
			return new PageEvent[size];
		} //concrete
	}; //concrete

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getEventType().getCode());
		dest.writeLong(getEventTimestamp());
		// Absent data is written as the text "null" so the reader can tell it apart, which means
		// data whose text is exactly "null" reads back as null.
		if (getEventData() != null) {
			dest.writeString(getEventData().toString());
		} else {
			dest.writeString("null");
		}
		dest.writeParcelable(getPage(), flags);
	} //method

    public Page getPage() {
        return page;
    } //method

    public void setPage(Page page) {
        this.page = page;
    } //method
}
