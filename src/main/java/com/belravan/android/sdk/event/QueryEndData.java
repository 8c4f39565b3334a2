/*
 * Marks the end of an event store playback with a LAST-typed event and a result code that starts
 * at 0.
 */
package com.belravan.android.sdk.event;

public class QueryEndData extends Event {

	private int rc;

	public QueryEndData(long timestamp) {

		this.rc = 0;

		// A non-positive timestamp is replaced by the current time.
		if (timestamp > 0)
			setTimestamp(timestamp);
		else
			setTimestamp(System.currentTimeMillis());

		setType(PenEventType.LAST);

	}

	public int getRc() {
		return rc;
	}

	public void setRc(int rc) {
		this.rc = rc;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "{" + "event="
				+ getType().toString() + ", rc=" + getRc() + ", time="
				+ getTimestamp() + '}';
	}
}
