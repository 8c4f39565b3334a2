package com.belravan.android.sdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class that contains information about the software version on the Pen.
 */
public class VersionInfo implements Parcelable {
    
    /** The data defined by the Parcelable specification. */
    public static final Parcelable.Creator CREATOR = new VersionInfoCreator();

    /**
     * Every field may be null, and both the parcel format and toString accept null values.
     */
    private String firmwareVersion;
    /**
     * scmRevision, scmBranch and bootSvn are free-form strings that this class never validates.
     */
    private String scmRevision;
    private String scmBranch;
    private String bootSvn;
    private String buildNumber;
    
    /**
     * Constructs a VersionInfo object with the following parameters.
     * 
     * @param firmwareVersion The firmware version.
     * @param scmRevision The scm revision.
     * @param scmBranch The scm branch.
     * @param bootSvn The boot svn.
     * @param buildNumber The build number.
     */
    public VersionInfo(String firmwareVersion, String scmRevision, String scmBranch, String bootSvn, String buildNumber) {
        this.firmwareVersion = firmwareVersion;
        this.scmRevision = scmRevision;
        this.scmBranch = scmBranch;
        this.bootSvn = bootSvn;
        this.buildNumber = buildNumber;
    }
    
    /**
     * Constructs a VersionInfo object from a parcel.
     * 
     * @param parcel The parcel that contains the serialized VersionInfo object.
     */
    public VersionInfo(Parcel parcel) {
        // Reads firmware version, revision, branch, boot svn and build number in the order
        // writeToParcel writes them. readValue restores nulls as null.
        this.firmwareVersion = (String)parcel.readValue(String.class.getClassLoader());
        this.scmRevision = (String)parcel.readValue(String.class.getClassLoader());
        this.scmBranch = (String)parcel.readValue(String.class.getClassLoader());
        this.bootSvn = (String)parcel.readValue(String.class.getClassLoader());
        this.buildNumber = (String)parcel.readValue(String.class.getClassLoader());
    }
    
    /**
     * Sets the firmware version.
     * @param firmwareVersion
     */
    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
    
    /**
     * Sets the SCM revision.
     * @param scmRevision
     */
    public void setScmRevision(String scmRevision) {
        this.scmRevision = scmRevision;
    }
    
    /**
     * Sets the SCM branch.
     * @param scmBranch
     */
    public void setScmBranch(String scmBranch) {
        this.scmBranch = scmBranch;
    }

    /**
     * Sets the boot svn.
     * @param bootSvn
     */
    public void setBootSvn(String bootSvn) {
        this.bootSvn = bootSvn;
    }

    /**
     * Sets the build number.
     * @param buildNumber
     */
    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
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

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the wire format for the Parcel constructor. A change here must be mirrored
        // there, or later strings land in the wrong fields.
        parcel.writeValue(this.firmwareVersion);
        parcel.writeValue(this.scmRevision);
        parcel.writeValue(this.scmBranch);
        parcel.writeValue(this.bootSvn);
        parcel.writeValue(this.buildNumber);
    }
    
    /**
     * Gets the firmware version.
     * 
     * @return A String which is the firmware version.
     */
    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    /**
     * Gets the firmware build number.
     * 
     * @return A String which is the firmware build number.
     */
    public String getFirmwareBuildNumber() {
        // Returns the value given as buildNumber or set by setBuildNumber, since there is no
        // separate firmware build field.
        return this.buildNumber;
    }
    

    /**
     * Gets the SCM revision.
     * 
     * @return A String which is the SCM revision.
     */
    public String getScmRevision() {
        return this.scmRevision;
    }
    
    /**
     * Gets the SCM branch.
     * 
     * @return A String which is the SCM branch.
     */
    public String getScmBranch() {
        return this.scmBranch;
    }
    
    /**
     * Gets the boot SVN.
     * 
     * @return A String which is the boot SVN.
     */
    public String getBootSvn() {
        return this.bootSvn;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Labels are abbreviated, and the print order (fw, bn, bra, rev, boot) differs from the
        // parcel order. A null field prints as "null".
        builder.append("fw = ").append(this.firmwareVersion).append(", ");
        builder.append("bn = ").append(this.buildNumber).append(", ");
        builder.append("bra = ").append(this.scmBranch).append(", ");
        builder.append("rev = ").append(this.scmRevision).append(", ");
        builder.append("boot = ").append(this.bootSvn);
        return builder.toString();
    }
}
