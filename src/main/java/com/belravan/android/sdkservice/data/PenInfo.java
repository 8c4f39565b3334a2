package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class that represents the attributes of a Belravan pen.
 */
public class PenInfo implements Parcelable {

    /** The tag used by the log writer. */
    private static final String TAG = PenInfo.class.getName();

    /** A flag to indicate whether the log writer is activated. */
    private static final boolean DEBUG_LOG = false;

    /** The data defined by the Parcelable specification. */
    public static final Parcelable.Creator CREATOR = new PenInfoCreator();

    private int returnCode;

    private long serialNumber;

    private String displayId;

    private String label;

    private int edition;

    private VersionInfo versionInfo;

    private MemoryInfo memoryInfo;

    private BatteryInfo batteryInfo;

    /**
     * Kept as an int flag so it can be written with writeInt. setLeftHanded stores 1 for
     * left-handed and 0 for right-handed.
     */
    private int leftHanded;

    /**
     * Uses the same encoding as leftHanded: 1 means sound on and 0 means sound off.
     */
    private int soundOn;

    /**
     * Constructs a PenInfo object given the following arguments.
     * 
     * @param returnCode The return code.
     * @param serialNumber The serial number.
     * @param displayId The display id.
     * @param label The label.
     * @param edition The edition.
     * @param versionInfo The VersionInfo object.
     * @param memoryInfo The MemoryInfo object.
     * @param batteryInfo The BatteryInfo object.
     */
    public PenInfo(int returnCode, long serialNumber, String displayId, String label, int edition, VersionInfo versionInfo,
            MemoryInfo memoryInfo, BatteryInfo batteryInfo) {
        this.returnCode = returnCode;
        this.serialNumber = serialNumber;
        this.displayId = displayId;
        this.label = label;
        this.edition = edition;
        this.versionInfo = versionInfo;
        this.memoryInfo = memoryInfo;
        this.batteryInfo = batteryInfo;
        // This constructor has no hand or sound parameters, so a pen built here starts
        // right-handed with sound on until the setters are called.
        this.leftHanded = 0;
        this.soundOn = 1;
    }

    /**
     * Constructs a PenInfo object from a parcel.
     * 
     * @param parcel The parcel that contains the serialized PenInfo object.
     */
    public PenInfo(Parcel parcel) {
        // Fields are read in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field on one side without the other shifts every later value.
        this.returnCode = parcel.readInt();
        this.serialNumber = parcel.readLong();
        // readValue pairs with writeValue, which records a type tag, so a null display id or label
        // comes back as null.
        this.displayId = (String) parcel.readValue(String.class.getClassLoader());
        this.label = (String) parcel.readValue(String.class.getClassLoader());
        this.edition = parcel.readInt();
        // The nested info objects may also be null. A non-null value is rebuilt through its own
        // CREATOR with the given class loader.
        this.versionInfo = (VersionInfo) parcel.readValue(VersionInfo.class.getClassLoader());
        this.memoryInfo = (MemoryInfo) parcel.readValue(MemoryInfo.class.getClassLoader());
        this.batteryInfo = (BatteryInfo) parcel.readValue(BatteryInfo.class.getClassLoader());
        this.leftHanded = parcel.readInt();
        this.soundOn = parcel.readInt();
    }

    /**
     * Sets the serial number.
     * 
     * @param serialNumber The serial number.
     */
    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Sets the displayId.
     * 
     * @param displayId The displayId.
     */
    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    /**
     * Sets the label.
     * 
     * @param label The label.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets the edition.
     * 
     * @param edition The edition.
     */
    public void setEdition(int edition) {
        this.edition = edition;
    }

    /**
     * Sets which hand the pen is configured for.
     * <p> True signifies left hand, false signifies right hand.
     * @param isLeftHanded The pen's hand preference.
     */
	public void setLeftHanded(boolean isLeftHanded) {
		leftHanded = (isLeftHanded) ? 1 : 0;
	}

    /**
     * Sets whether or not the BelraVan pen's sound should be on or off.
     * 
     * @param isSoundOn True to turn the sound on, false to turn it off.
     */
    public void setSoundOn(boolean isSoundOn) {
        soundOn = (isSoundOn) ? 1 : 0;
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable's marshaled representation.
     * 
     * @return A bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the wire format read by the Parcel constructor, so keep both in step.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.returnCode);
        parcel.writeLong(this.serialNumber);
        parcel.writeValue(this.displayId);
        parcel.writeValue(this.label);
        parcel.writeInt(this.edition);
        parcel.writeValue(this.versionInfo);
        parcel.writeValue(this.memoryInfo);
        parcel.writeValue(this.batteryInfo);
        parcel.writeInt(this.leftHanded);
        parcel.writeInt(this.soundOn);
    }

    /**
     * Gets the return code.
     * 
     * @return An int which is the return code.
     */
    public int getReturnCode() {
        return this.returnCode;
    }

    /**
     * Gets the serial number.
     * 
     * @return An long which is the serial number.
     */
    public long getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Gets the displayId.
     * 
     * @return A String which is the displayId.
     */
    public String getDisplayId() {
        return this.displayId;
    }

    /**
     * Gets the VersionInfo object.
     * 
     * @return A VersionInfo object.
     */
    public VersionInfo getVersionInfo() {
        return this.versionInfo;
    }

    /**
     * Gets the MemoryInfo object.
     * 
     * @return A MemoryInfo object.
     */
    public MemoryInfo getMemoryInfo() {
        return this.memoryInfo;
    }

    /**
     * Gets the BatteryInfo object.
     * 
     * @return A BatteryInfo object.
     */
    public BatteryInfo getBatteryInfo() {
        return this.batteryInfo;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("returnCode = ").append(this.returnCode).append(", ");
        builder.append("serialNumber = ").append(this.serialNumber).append(", ");
        builder.append("displayId = ").append(this.displayId).append(", ");
        builder.append("label = ").append(this.label).append(", ");
        builder.append("edition = ").append(this.edition).append(", ");
        // The nested objects add their own labels through toString, or print "null" when absent.
        builder.append(this.versionInfo).append(", ");
        builder.append(this.memoryInfo).append(", ");
        builder.append(this.batteryInfo).append(", ");
        builder.append("left handed = ").append(this.leftHanded).append(", ");
        builder.append("sound on = ").append(this.soundOn);
        return builder.toString();
    }

    public int getEdition() {
        return this.edition;
    }
    /**
     * Gets which hand the pen is configured for.
     * 
     * @return True means pen is left handed; false means pen is not left handed, ie: it is right
     *         handed.
     */
    public boolean isLeftHanded() {
        // Any nonzero value counts as true, so a value other than 0 or 1 read from a parcel is
        // treated as left-handed.
        return (this.leftHanded == 0) ? false : true;
    }

    /**
     * Returns whether or not the BelraVan pen's sound is currently on or off.
     * 
     * @return True if the sound is on, false otherwise.
     */
    public boolean isSoundOn() {
        // As with isLeftHanded, any nonzero value means the sound is on.
        return (this.soundOn == 0) ? false : true;
    }

    public String getLabel() {
        return label;
    }

}
