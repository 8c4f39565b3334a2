package com.belravan.android.sdk.app;

/**
 * A row of the pen details list: a name and a value, or a toggle switch; a row of the pen's
 * paired devices carries that device's key as its payload.
 */
public class NameValuePair {

	private String name;
	private String value;
	/**
	 * 0 means the layout's own value colour; ItemListAdapter restores that colour for such rows.
	 */
	private int valueColor = 0;
	private boolean action = false;
	private boolean toggle = false;
	private boolean pairedItem = false;
	private boolean checked = false;
	/**
	 * Held as given; the array is not copied.
	 */
	private byte[] payload = null;
	/**
	 * Called after checked is updated when the user flips the row's switch.
	 */
	private ToggleListener listener = null;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public NameValuePair(String name, String value, int color) {
		this(name, value);
		this.valueColor = color;
	}

	/**
	 * @param action true for a row that runs an action when clicked
	 * @param toggle true for a row with a switch
	 * @param pairedItem true for a row of the pen's paired devices
	 */
	public NameValuePair(String name, String value, boolean action, boolean toggle, boolean pairedItem) {
		this(name, value);
		this.action = action;
		this.toggle = toggle;
		this.pairedItem = pairedItem;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** @return the value's text colour, 0 for the default one */
	public int getValueColor() {
		return valueColor;
	}

	public void setValueColor(int color) {
		this.valueColor = color;
	}

	public boolean isAction() {
		return action;
	}

	public boolean isToggle() {
		return toggle;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	/**
	 * A payload only counts on a row built as a paired item. Any other row reports false even when
	 * a payload is set.
	 */
	public boolean hasPayload() {
		return pairedItem && (payload != null);
	}

	/** @return the state of the row's switch */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public ToggleListener getListener() {
		return listener;
	}

	public void setListener(ToggleListener listener) {
		this.listener = listener;
	}
}
