/*
 * Wraps one stroke as a STROKE event timed by its first point and linked to a new page built from
 * its page address; instances sort by timestamp.
 */
package com.belravan.android.sdk.event;

import com.belravan.android.sdk.data.ink.PageData;
import com.belravan.android.sdk.data.ink.StrokeData;

/**
 * Represents Stroke events sent from the pen to the SDK
 */
public final class StrokeEventData extends ArchiveLinkedEvent implements Comparable {

	private StrokeData strokeData;

	public StrokeEventData() {
		type = PenEventType.STROKE;
	}

	public StrokeEventData(StrokeData strokeData) {
		this();
		this.strokeData = strokeData;

		// With no first point the timestamp keeps its default of 0.
		if (strokeData.getFirstPoint() != null)
			setTimestamp(strokeData.getFirstPoint().getTimestamp());

		setArchive(new PageData(strokeData.getPageAddress()));
	}

	public StrokeData getStrokeData() {
		return strokeData;
	}

    public int compareTimestamp(StrokeEventData other) {
        // Long.compare avoids the overflow that subtracting two long timestamps could cause.
        return Long.compare(this.getTimestamp(), other.getTimestamp());
    }

    @Override
    public int compareTo(Object t) {
        return compareTimestamp((StrokeEventData) t);
    }
}
