package com.belravan.android.sdk.session.device;

/**
 * Describes one pen: its Bluetooth address and name, the status flags of its advertisement and
 * its pairing state. DataConverter copies it into the client's LSDeviceRecord.
 */
public class PenSettings {

	private final String address;
	private final String name;
	private String firmware = null;
	private String manufacturer = null;
	private String model = null;
	private String type = null;
	private byte modelNumber = 0;
	private long serialNumber = 0;
	private boolean inPairingMode = false;
	private boolean needPinCode = false;
	private boolean paired = false;
	private boolean updateAllowed = true;

	public PenSettings(String address, String name) {
		this.address = address;
		this.name = name;
	}

	/**
	 * @return the Bluetooth address of the pen
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the pen's id, which is its Bluetooth address
	 */
	public String getId() {
		return address;
	}

	public String getName() {
		return name;
	}

	public String getFirmware() {
		return firmware;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public String getType() {
		return type;
	}

	public byte getModelNumber() {
		return modelNumber;
	}

	public long getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return true if the pen advertises that it is in pairing mode
	 */
	public boolean isInPairingMode() {
		return inPairingMode;
	}

	public void setInPairingMode(boolean inPairingMode) {
		this.inPairingMode = inPairingMode;
	}

	/**
	 * @return true if the pen advertises that it needs a PIN code
	 */
	public boolean isNeedPinCode() {
		return needPinCode;
	}

	public void setNeedPinCode(boolean needPinCode) {
		this.needPinCode = needPinCode;
	}

	/**
	 * @return true if the pen is paired with this device
	 */
	public boolean isPaired() {
		return paired;
	}

	public void setPaired(boolean paired) {
		this.paired = paired;
	}

	/**
	 * @return true if a firmware update may be offered for this pen
	 */
	public boolean isUpdateAllowed() {
		return updateAllowed;
	}
}
