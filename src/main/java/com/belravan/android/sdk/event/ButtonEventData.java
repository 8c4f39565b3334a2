/*
 * Button event holding the button, pressure, two byte arrays and a down flag; both constructors
 * set the type to BUTTON.
 */
package com.belravan.android.sdk.event;

/**
 * Represents Button events sent from the pen to the SDK
 */
public class ButtonEventData extends Event {

	private ButtonType buttonType;
	private long pressure;
	private byte[] uuid;
	private byte[] adata;
	private boolean down;

	public ButtonEventData() {
		pressure = 0;
		type = PenEventType.BUTTON;
	}

	public ButtonEventData(ButtonType buttonType, long pressure, byte[] uuid,
			byte[] adata, boolean down) {
		// Chaining to the no-argument constructor sets the type, so every instance reports BUTTON.
		this();
		this.buttonType = buttonType;
		this.pressure = pressure;
		// The arrays are stored as given, not copied, so later changes by the caller show through
		// the getters.
		this.uuid = uuid;
		this.adata = adata;
		this.down = down;
	}

	public ButtonType getButtonType() {
		return buttonType;
	}

	public long getPressure() {
		return pressure;
	}

	public byte[] getUuid() {
		return uuid;
	}

	public byte[] getAdata() {
		return adata;
	}

	public boolean isDown() {
		return down;
	}

    @Override
    public String toString() {
        // Prints array lengths rather than contents, with a null array shown as length 0.
        return "Button Event{" +
                "eventTimestamp=" + timestamp +
                ", eventData=" + data +
                ", type=" + getButtonType() +
                ", pa=" + getPressure() +
                ", uuid len=" + (getUuid() == null ? 0 : getUuid().length) +
                ", adata len=" + (getAdata() == null ? 0 : getAdata().length) +
                '}';
    }
}
