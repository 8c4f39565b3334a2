/*
 * Turns a power code into a power state and records it with the given time under the DEVICE event
 * type.
 */
package com.belravan.android.sdk.events;

import com.belravan.android.sdk.event.Event;
import com.belravan.android.sdk.event.PenEventType;

public class PowerEvent extends Event {
    
    private PowerState power;
    private final long onCode = 6075990677706917200L;
    private final long offCode = 5787212744764573008L;
    
    
    
    /**
     * A code equal to neither onCode nor offCode, zero included, becomes FORCED_OFF rather than
     * raising an error.
     */
    public PowerEvent(long code, long time) {
        if (code == onCode) {
            power = PowerState.ON;
        }
        else if (code == offCode) {
            power = PowerState.OFF;
        }
        else {
            power = PowerState.FORCED_OFF;
        }
        // The timestamp is the time passed in, not the device clock.
        setTimestamp(time);
        setType(PenEventType.DEVICE);
    }


    @Override
    public String toString() {
        String name = this.getClass().getSimpleName();
        return name + "{" + "event=" + getType().toString() + ", power=" + power.name() + ", time=" + getTimestamp()
                + "}";
    }

}
