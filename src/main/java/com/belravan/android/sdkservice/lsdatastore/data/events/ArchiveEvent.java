/*
 * Carries a notebook-archive event between processes as an Android Parcelable. The field
 * constructor tags it ARCHIVE and stores the liveness flag as a byte. writeToParcel emits the type
 * code, timestamp, guid, copy index, counter and flag in that order, and the Parcel constructor
 * reads them back in the same order, so the two must change together. returnCode is not written to
 * the parcel, so a rebuilt event holds its default of zero.
 */
package com.belravan.android.sdkservice.lsdatastore.data.events;

import android.os.Parcel;
import android.os.Parcelable;

public class ArchiveEvent extends Event implements Parcelable {

    @SuppressWarnings("unused")
    private static final String TAG = ArchiveEvent.class.getSimpleName();
    private String notebookGuid;
    private int copyIndex;
    private int archivingCounter;
    /**
     * Stored as 1 for live and 0 otherwise; isLive() tests for exactly 1, so any other byte read
     * from a parcel counts as not live.
     */
    private byte isLive;
    private int returnCode = 0;

    public ArchiveEvent(long eventTimestamp, String notebookGuid, int copyIndex,
            int archivingCounter, boolean isLive) {
        setEventType(EventType.ARCHIVE);
        setEventTimestamp(eventTimestamp);
        this.notebookGuid = notebookGuid;
        this.copyIndex = copyIndex;
        this.archivingCounter = archivingCounter;
        this.isLive = isLive ? (byte) 1 : (byte) 0;
    } // ctor

    public ArchiveEvent(Parcel in) {
        // fromCode returns null for an unknown code, leaving eventType null; writeToParcel and
        // toString then throw NullPointerException on getEventType().
        eventType = EventType.fromCode(in.readInt());
        eventTimestamp = in.readLong();
        notebookGuid = in.readString();
        copyIndex = in.readInt();
        archivingCounter = in.readInt();
        isLive = in.readByte();
    } // ctor

    public static Parcelable.Creator getCreator() {
        return CREATOR;
    }

    /**
     * Raw-typed creator the framework uses to rebuild instances, so through this type
     * createFromParcel yields Object and callers must cast.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ArchiveEvent createFromParcel(Parcel in) {
            return new ArchiveEvent(in);
        }

        public ArchiveEvent[] newArray(int size) {
            return new ArchiveEvent[size];
        }

    }; // concrete

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getEventType().getCode());
        dest.writeLong(getEventTimestamp());
        dest.writeString(getNotebookGuid());
        dest.writeInt(getCopyIndex());
        dest.writeInt(getArchivingCounter());
        dest.writeByte(isLive);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public int getCopyIndex() {
        return copyIndex;
    }

    public int getArchivingCounter() {
        return archivingCounter;
    }

    public boolean isLive() {
        return (byte) 1 == isLive;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(getClass().getSimpleName()).append("{event=")
                .append(getEventType().toString()).append(", time=").append(getEventTimestamp())
                .append(", guid=").append(getNotebookGuid()).append(", copyIndex=")
                .append(getCopyIndex()).append(", archiveCounter=").append(getArchivingCounter())
                .append(", live=").append(isLive()).append("}").toString();
    }

} // class
