/*
 * Records a session connect or disconnect with its time under the SESSION type, optionally naming
 * the app.
 */
package com.belravan.android.sdk.events;

import com.belravan.android.sdk.event.Event;
import com.belravan.android.sdk.event.PenEventType;

public class SessionEvent extends Event {
    private boolean connected;
    private String app = null;

    /**
     * Leaves app null, which toString prints as app=null.
     */
    public SessionEvent(boolean connected, long time) {
        init(connected, time);
    }

    public SessionEvent(boolean connected, String app, long time) {
        init(connected, time);
        this.app = app;
    }

    /**
     * Both constructors share this step, so the flag, timestamp and type are always set the same
     * way.
     */
    private void init(boolean connected, long time) {
        this.connected = connected;
        setTimestamp(time);
        setType(PenEventType.SESSION);
    }

    @Override
    public String toString() {
        String name = this.getClass().getSimpleName();
        return name + "{" + "event=" + getType().toString() + ", " + "connect=" + connected + ", app=" + app
                + ", time=" + getTimestamp() + "}";
    }
}
