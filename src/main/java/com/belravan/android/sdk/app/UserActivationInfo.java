/*
 * Carries the activation form fields between components as a Parcelable. The Parcel constructor
 * reads values in the exact order writeToParcel writes them, and CREATOR builds instances through
 * that constructor. Several getters replace a null field with a default and store it, so reading a
 * field can change what is later written or printed.
 */
package com.belravan.android.sdk.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Locale;

/**
 * Parcelable holder for the activation data provided by the current user.
 */
public class UserActivationInfo implements Parcelable {

    // tag used for logging
    private String logTag = UserActivationInfo.class.getName();


    private String penLabel;
    private String editedPenLabel;
    private String firstName;
    private String lastName;
    private String emailAddress;

    private String countryKey;

    // not written to the parcel
    private String countryName;

    /**
     * Written to the parcel as stored, but getLocale overwrites it with the device language.
     */
    private String locale;

    private String optIn;

    /**
     * Parcel readers look up this creator by the field name CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new UserActivationInfoCreator();

    public UserActivationInfo() {
    }

    /**
     * The read order must match writeToParcel field for field; reordering either side shifts every
     * later value into the wrong field.
     */
    public UserActivationInfo(Parcel in) {
        Log.d(logTag, "UserActivationInfo() - BEFORE");

        // writeValue tags each value, so a field written as null reads back as null.
        this.penLabel = (String)in.readValue(String.class.
                getClassLoader());
        this.editedPenLabel = (String)in.readValue(String.class.
                getClassLoader());
        this.firstName = (String)in.readValue(String.class.
                getClassLoader());
        this.lastName = (String)in.readValue(String.class.
                getClassLoader());
        this.emailAddress = (String)in.readValue(String.class.
                getClassLoader());
        this.countryKey = (String)in.readValue(String.class.
                getClassLoader());
        this.locale = (String)in.readValue(String.class.
                getClassLoader());
        this.optIn = (String)in.readValue(String.class.
                getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A new field must be added at the same position here and in the Parcel constructor.
        out.writeValue(this.penLabel);
        out.writeValue(this.editedPenLabel);
        out.writeValue(this.firstName);
        out.writeValue(this.lastName);
        out.writeValue(this.emailAddress);
        out.writeValue(this.countryKey);
        out.writeValue(this.locale);
        out.writeValue(this.optIn);
    }

    /**
     * Prints raw fields, so a null field shows as "null" until its getter has replaced it.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("userPenLabel = ").append(penLabel).append(", ");
        sb.append("userEditedPenLabel = ").append(editedPenLabel).append(", ");
        sb.append("userFirstName = ").append(firstName).append(", ");
        sb.append("userLastName = ").append(lastName).append(", ");
        sb.append("userEmailAddress = ").append(emailAddress).append(", ");
        sb.append("userCountryKey = ").append(countryKey).append(", ");
        sb.append("userLocale = ").append(locale).append(", ");
        sb.append("userOptIn = ").append(optIn);
        return sb.toString();
    }

    public void setPenLabel(String label) {
        this.penLabel = label;
    }

    public void setEditedPenLabel(String editedLabel) {
        this.editedPenLabel = editedLabel;
    }

    /**
     * A null name becomes "" and is stored, so later writes and toString show "" rather than null.
     */
    public String getFirstName() {
        if(firstName == null) {
            firstName = "";
        }
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        if(lastName == null) {
            lastName = "";
        }
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        if(emailAddress == null) {
            emailAddress = "";
        }
        return emailAddress;
    }

    public void setEmailAddress(String email) {
        this.emailAddress = email;
    }

    public void setCountryKey(String countryKey) {
        this.countryKey = countryKey;
    }

    /**
     * This field is not parceled, so after a round trip it starts null and this returns "".
     */
    public String getCountryName() {
        if(countryName == null) {
            countryName = "";
        }
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getLocale() {
        // Ignores any value from setLocale or the parcel; each call stores and returns the default
        // locale's language code, such as "en".
        locale = Locale.getDefault().getLanguage();
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getOptIn() {
        if(optIn == null) {
            // An unset opt-in reads as "true", and that value is stored in the field.
            optIn = "true";
        }
        return optIn;
    }

    public void setOptIn(String optIn) {
        this.optIn = optIn;
    }
}
