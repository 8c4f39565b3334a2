/*
 * Wraps a pen button press as a parcelable event tagged BUTTON, holding the button type, a page
 * address, a uuid, extra bytes and a liveness flag. writeToParcel writes each byte array as its
 * length followed by the bytes, and the Parcel constructor allocates an array of that length and
 * then fills it, so the field order on both sides must stay in step. The getters return the stored
 * arrays themselves, not copies.
 */
package com.belravan.android.sdkservice.lsdatastore.data.events;

import android.os.Parcel;
import android.os.Parcelable;

public final class ButtonEvent extends Event implements Parcelable {

    private static final String TAG = ButtonEvent.class.getSimpleName();
    
    private VESButtonType buttonType;
    private long pageAddress;
    private byte[] uuid;
    private byte[] additionalData;
    private boolean isLive;
    
    /**
     * Leaves buttonType, uuid and additionalData null; writeToParcel dereferences all three, so
     * they must be set before the event is parcelled.
     */
    public ButtonEvent() {
        super();
        eventType = EventType.BUTTON;
    } // ctor
    
    public ButtonEvent(VESButtonType buttonType, long pageAddress, byte[] uuid, byte[] additionalData,
            boolean isLive) {
        super();
        this.buttonType = buttonType;
        this.pageAddress = pageAddress;
        this.uuid = uuid;
        this.additionalData = additionalData;
        this.isLive = isLive;
        eventType = EventType.BUTTON;
    } // ctor
    
    public ButtonEvent(Parcel in) {
        super();
        eventType = EventType.fromCode(in.readInt());
        eventTimestamp = in.readLong();
        // The written length sizes the array first, because readByteArray requires the target
        // length to match the length prefix that writeByteArray stored.
        uuid = new byte[in.readInt()];
        in.readByteArray(uuid);
        buttonType = VESButtonType.fromInt(in.readInt());
        additionalData = new byte[in.readInt()];
        in.readByteArray(additionalData);
        pageAddress = in.readLong();
        // Liveness travels as an int, 1 when live and 0 otherwise; any non-zero value reads back
        // as live.
        isLive = (in.readInt() != 0);
    } // ctor

    @Override
    public int describeContents() {
        return 0;
    } // method

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ButtonEvent createFromParcel(Parcel in) {
            return new ButtonEvent(in);
        } // concrete

        @Override
        public ButtonEvent[] newArray(int size) {
            return new ButtonEvent[size];
        } // concrete
    }; // concrete

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getEventType().getCode());
        dest.writeLong(getEventTimestamp());
        dest.writeInt(uuid.length);
        dest.writeByteArray(uuid);
        // The int written here is what the reading constructor passes to VESButtonType.fromInt.
        dest.writeInt(buttonType.getButtonType());
        dest.writeInt(additionalData.length);
        dest.writeByteArray(additionalData);
        dest.writeLong(pageAddress);
        dest.writeInt(isLive ? 1 : 0);
    } // method

    public VESButtonType getButtonType() {
        return buttonType;
    } // method
    
    public long getPageAddress() {
        return pageAddress;
    } // method

    public byte[] getUuid() {
        return uuid;
    } // method

    public byte[] getAdditionalData() {
        return additionalData;
    } // method

    public boolean isLive() {
        return isLive;
    } // method

} // class
