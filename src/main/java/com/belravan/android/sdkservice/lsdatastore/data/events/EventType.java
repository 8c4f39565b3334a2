/*
 * Lists the event kinds with the integer codes used to identify them inside parcels, plus a
 * readable label for each. fromCode scans every constant in turn and returns null when no code
 * matches, so callers decoding a parcel must allow for null.
 */
package com.belravan.android.sdkservice.lsdatastore.data.events;

public enum EventType {
    STROKE(1, "Stroke event"),
    DEVICE(2, "Pen power on/off event"),
    SESSION(3, "App connected/disconnected event"),
    BUTTON(4, "Button event"),
    ARCHIVE(5, "Notebook archived event "),
    ASSIGN(6, "Notebook assigned event"),
    COMMAND_RESPONSE(7, "Response received after command."),
    LAST(8, "End of Event Store playback"),
    UNKNOWN(9, "Unknown"),
    PAGE_ADDRESS(10, "Page address change event(Live)"),
    PEN_TAP(11, "Pen tap/double tap on paper");

    /**
     * Codes run from 1 to 11 with no repeats, so fromCode finds at most one match.
     */
    private int code;
    private String label;

    private EventType(int code, String label) {
        this.code = code;
        this.label = label;
    } // ctor

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public static EventType fromCode(int code) {
        for (EventType et : values()) {
            if (et.getCode() == code) {
                return et;
            }
        }
        return null;

    } // method

} // enum
