/*
 * Holds one archive event: a guid, copy index, counter and live flag, typed as ARCHIVE, with a
 * timestamp that falls back to the current time when none is given.
 */
package com.belravan.android.sdk.event;

/**
 * Represents Pen Notebook events sent from the pen to the SDK
 */
public class ArchiveEventData extends Event {
    private String guid;
	private int copyIndex;
	private int counter;
	private boolean live;
	private int rc;
	private byte status;

	public ArchiveEventData(String guid, int copyIndex, int counter, long timestamp, boolean live) {

		this.rc = 0;

		// The cast keeps only the low byte, so status becomes -1 (all bits set).
		this.status = (byte)0xFFFF;

		initialize(guid, copyIndex, counter, timestamp, (byte)status, live);
	}

	private void initialize(String guid, int copyIndex, int counter,
			long timestamp, byte status, boolean live) {
		this.guid = guid;
		this.copyIndex = copyIndex;
		this.counter = counter;
		this.status = status;

		// A timestamp of zero or below counts as absent, so the event is stamped with the
		// wall-clock time at construction.
		if (timestamp > 0)
			setTimestamp(timestamp);
		else
			setTimestamp(System.currentTimeMillis());

		setType(PenEventType.ARCHIVE);
		this.live = live;
	}



	public String getGuid() {
		return guid;
	}

	public int getCopyIndex() {
		return copyIndex;
	}

	public int getCounter() {
		return counter;
	}

	/**
	 * Nothing in this class changes rc after the constructor sets it, so this returns 0.
	 */
	public int getRc() {
		return rc;
	}

	public boolean isLive() {
		return live;
	}

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{" +
                "event=" + getType().toString() +
                ", time=" + getTimestamp() +
                ", guid=" + getGuid() +
                ", copyIndex=" + getCopyIndex() +
                ", counter=" + getCounter() +
                ", live=" + isLive() +
                ", rc=" + getRc() +
                '}';
    }
}
