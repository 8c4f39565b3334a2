/*
 * Describes a button press as an Event of type BUTTON, holding an identifier byte array, a button
 * type, extra bytes and a page address, and moves it across a Parcel. writeToParcel and the Parcel
 * constructor share one layout, type code, timestamp, uuid, button type, extra data, page address,
 * and must keep that order.
 */
package com.belravan.android.sdkservice.dataevent;

import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.android.sdkservice.Utils;
import com.belravan.android.sdkservice.bleconnectivity.VESButtonTypes;
import com.belravan.android.sdkservice.lsdatastore.data.events.Event;
import com.belravan.android.sdkservice.lsdatastore.data.events.EventType;

public class LSButtonEvent extends Event implements Parcelable {
    public static final Parcelable.Creator CREATOR = new LSButtonEventCreator();

    private byte[] uuid;
    private VESButtonTypes buttonType;
    private byte[] extraData;
    private long pageAddress; 

    public LSButtonEvent(byte[] uuid, VESButtonTypes buttonType, byte[] extraData, long pageAddress, long timestamp) {
        this.uuid = uuid;
        this.buttonType = buttonType;
        this.extraData = extraData;
        this.pageAddress = pageAddress;
        setEventTimestamp(timestamp);
        setEventType(EventType.BUTTON);
    }

    /**
     * Unlike the other constructor, this one takes the event type from the parcel's code rather
     * than forcing BUTTON.
     */
    public LSButtonEvent(Parcel parcel) {
        setEventType(EventType.fromCode(parcel.readInt()));
        setEventTimestamp(parcel.readLong());
        // The written length sizes the array before readByteArray fills it; a 16-byte uuid travels
        // as the int 16 followed by its bytes.
        this.uuid = new byte[parcel.readInt()];
        parcel.readByteArray(uuid);
        this.buttonType = VESButtonTypes.fromInt(parcel.readInt());
        this.extraData = new byte[parcel.readInt()];
        parcel.readByteArray(extraData);
        this.pageAddress = parcel.readLong();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        
        builder.append(LSButtonEvent.class.getSimpleName()).append("{");
        builder.append("event=").append(getEventType().toString()).append(", ");
        builder.append("button=").append(buttonType).append(", ");
        builder.append("uuid=").append(Utils.byteArrayToHexString(uuid)).append(", ");
        builder.append("extra=").append(Utils.byteArrayToHexString(extraData)).append(", ");
        builder.append("page address=").append(pageAddress).append(", ");
        builder.append("time=").append(getEventTimestamp());
        builder.append("}");
        
        return builder.toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(getEventType().getCode());
        parcel.writeLong(getEventTimestamp());
        // Both byte arrays must be non-null here, since their lengths are read directly.
        parcel.writeInt(uuid.length);
        parcel.writeByteArray(uuid);
        // The button type travels as its int value from getButtonType and is rebuilt with
        // VESButtonTypes.fromInt on read.
        parcel.writeInt(buttonType.getButtonType());
        parcel.writeInt(extraData.length);
        parcel.writeByteArray(extraData);
        parcel.writeLong(pageAddress);
    }
}
