/*
 * Describes one pen device through identity strings, pairing flags, a serial number, a model byte
 * and a list of paired-device entries, and can cross a Binder as a Parcelable. The Parcel
 * constructor and writeToParcel must keep the same order: six strings, three flag bytes, a long, a
 * byte, then the string list. Each paired-device entry is a string whose first field is a device
 * name, which getPairedDeviceName extracts by splitting on ';'.
 */
package com.belravan.android.sdkservice.devicesession.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Stores information about a Belravan SmartPen.
 */
public class LSDeviceRecord implements Parcelable {
    private String deviceID;
    private String manufacturer;
    private String model;
    private String type;
    private String firmware;
    private String label;
    private boolean paired;
    private boolean inPairingMode;
    private boolean needPinCode;
    private long serialNumber;
    private byte modelNumber;
    /**
     * Created at field initialization, so the list is never null after either constructor and
     * readStringList has a list to fill.
     */
    private List pairedDevices = new ArrayList(4);

    public static final Parcelable.Creator<LSDeviceRecord> CREATOR = new LSDeviceRecordCreator();

    /**
     * Reads back in writeToParcel's order; changing one order without the other shifts every later
     * field.
     */
    public LSDeviceRecord(Parcel p) {
        deviceID = p.readString();
        manufacturer = p.readString();
        model = p.readString();
        type = p.readString();
        firmware = p.readString();
        label = p.readString();
        // A non-zero byte counts as true, matching the 0 or 1 that writeToParcel writes.
        paired = (p.readByte() == 0) ? false : true;
        inPairingMode = (p.readByte() == 0) ? false : true;
        needPinCode = (p.readByte() == 0) ? false : true;
        serialNumber = p.readLong();
        modelNumber = p.readByte();
        p.readStringList(pairedDevices);
    }

    /**
     * Constructor constructs device record
     * 
     * @param deviceID = address of device
     * @param label = name of device
     */
    public LSDeviceRecord(String deviceID, String label) {
        // Fields other than the ID and the label keep Java defaults: null strings, false flags and
        // zero numbers.
        setDeviceID(deviceID);
        setLabel(label);
    }

    /**
     * Shows only the address, label and entry count, for example "address = A, label = B, list
     * size=2".
     */
    public String toString() {

        StringBuilder str = new StringBuilder(50);

        str.append("address = ").append(deviceID).append(", ");
        str.append("label = ").append(label).append(", ");

        str.append("list size=" + pairedDevices.size());
        return str.toString();
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isPaired() {
        return paired;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public boolean isInPairingMode() {
        return inPairingMode;
    }

    public void setInPairingMode(boolean inPairingMode) {
        this.inPairingMode = inPairingMode;
    }

    public boolean needPinCode() {
        return needPinCode;
    }

    public void setNeedPinCode(boolean needPinCode) {
        this.needPinCode = needPinCode;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public byte getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(byte modelNumber) {
        this.modelNumber = modelNumber;
    }

    /**
     * Returns the record's own list, not a copy, so changes to it change the record and what
     * writeToParcel writes next.
     */
    public List getPairedDevices() {
        return pairedDevices;
    }

    /**
     * Set a list of paired devices. Each entry starts with the device name,
     * followed by further fields separated by ";;".
     * 
     * @param deviceNames the paired device entries to copy
     */
    public void setPairedDevices(List deviceNames) {
        // Clearing first makes this a replace, not an append; each element is cast to String, so a
        // non-String element throws ClassCastException.
        pairedDevices.clear();
        for (Iterator iterator = deviceNames.iterator(); iterator.hasNext();) {
            String deviceName = (String) iterator.next();
            pairedDevices.add(deviceName);
        }
    }

    /**
     * StringTokenizer treats each ';' as a delimiter, not the pair, so both "Pen;;X" and "Pen;X"
     * give "Pen", while "" or ";;" give null. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public String getPairedDeviceName(int index) {
        String name = null;
        StringTokenizer tokenizer;
        if (pairedDevices.get(index) != null) {
            tokenizer = new StringTokenizer((String) pairedDevices.get(index), ";;");
            if (tokenizer.countTokens() > 0) {
                name = tokenizer.nextToken();
            }
        }
        return name;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceID);
        dest.writeString(manufacturer);
        dest.writeString(model);
        dest.writeString(type);
        dest.writeString(firmware);
        dest.writeString(label);
        // Each flag travels as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) ((paired == false) ? 0 : 1));
        dest.writeByte((byte) ((inPairingMode == false) ? 0 : 1));
        dest.writeByte((byte) ((needPinCode == false) ? 0 : 1));
        dest.writeLong(serialNumber);
        dest.writeByte(modelNumber);
        // The list goes last, matching the reading constructor's final readStringList.
        dest.writeStringList(pairedDevices);
    }
}
