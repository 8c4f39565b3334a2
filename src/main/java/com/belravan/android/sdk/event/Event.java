package com.belravan.android.sdk.event;

public abstract class Event {

	protected EventType2 type;
	protected long timestamp;
	protected StringBuffer data;

	public StringBuffer getData() {
		return data;
	}

	public EventType2 getType() {
		return type;
	}

	public void setType(EventType2 type) {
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
        return "Event{" +
                "eventType=" + type +
                ", eventTimestamp=" + timestamp +
                ", eventData=" + data +
                '}';
    }
}
