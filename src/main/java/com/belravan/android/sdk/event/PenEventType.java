package com.belravan.android.sdk.event;

/**
 * List of possible events from the pen
 */
public enum PenEventType {
	/**
	 * Codes run from 1 to 11 in declaration order. Use getCode for them, since ordinal() starts at
	 * 0.
	 */
	STROKE(1,"Stroke event"),
	DEVICE(2, "Pen power on/off event"),
	SESSION(3, "App connected/disconnected event"),
	BUTTON(4, "Button event"),
	ARCHIVE(5, "Notebook archived event "),
	ASSIGN(6, "Notebook assigned event"),
	COMMAND_RESPONSE(7, "Response received after command."),
	LAST(8, "End of Event Store playback"),
	UNKNOWN(9, "Unknown"),
	PAGE_ADDRESS(10,"Page address change event(Live)"),
	PEN_TAP(11, "Pen tap/double tap on paper"),
	;

	private int code;
	private String description;

	/**
	 * Enum constructor
	 * 
	 * @param code
	 *            Value of enum item
	 * @param description
	 *            Description of enum item
	 */
	private PenEventType(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}
}
