/*
 * Common base for pen events, holding the event type, a timestamp and a data buffer; subclasses
 * set the protected fields directly or through the setters.
 */
package com.belravan.android.sdk.event;

public abstract class Event {

	protected PenEventType type;
	protected long timestamp;
	protected StringBuffer data;

	public StringBuffer getData() {
		return data;
	}

	public PenEventType getType() {
		return type;
	}

	public void setType(PenEventType type) {
		this.type = type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

    @Override
    public String toString() {
        // Fields that were never set print as null or 0.
        return "Event{" +
                "eventType=" + type +
                ", eventTimestamp=" + timestamp +
                ", eventData=" + data +
                '}';
    }
}
