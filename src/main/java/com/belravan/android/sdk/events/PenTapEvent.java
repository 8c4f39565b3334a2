/*
 * Holds one pen tap, single or double, with its position, page address and duration, under the
 * caller's time and the PEN_TAP type; these values can be read back only through toString.
 */
package com.belravan.android.sdk.events;

import com.belravan.android.sdk.event.Event;
import com.belravan.android.sdk.event.PenEventType;

public class PenTapEvent extends Event {

    private boolean doubleTap;

    private int x;

    private int y;

    private long pageAddress;

    private int duration;

    /**
     * The time becomes the event timestamp unchanged, and no range is checked on position or
     * duration.
     */
    public PenTapEvent(boolean doubleTap, int x, int y, long pageAddress, int duration, long time) {
        this.doubleTap = doubleTap;
        this.x = x;
        this.y = y;
        this.pageAddress = pageAddress;
        this.duration = duration;
        setTimestamp(time);
        setType(PenEventType.PEN_TAP);
    }


    @Override
    public String toString() {
        String name = this.getClass().getSimpleName();
        StringBuilder sb = new StringBuilder().append(name).append("{");
        sb.append("event=").append(getType().toString());
        // Prints double when doubleTap is true, and single otherwise.
        sb.append(", tap type=").append((doubleTap ? "double" : "single"));
        sb.append(", duration=").append(duration);
        sb.append(", x=").append(x);
        sb.append(", y=").append(y);
        sb.append(", pa=").append(pageAddress);
        sb.append(", time=").append(getTimestamp()).append("}");
        return sb.toString();
    }

}
