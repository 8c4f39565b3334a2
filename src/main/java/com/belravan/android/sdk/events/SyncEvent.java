/*
 * Carries one assignment of a guid and copy index to an app, with share, override and deleted
 * flags, under the ASSIGN type. The return code starts at 0 and is set afterwards through
 * setReturnCode. The command number is either given or -1, and both constructors route through
 * initialize.
 */
package com.belravan.android.sdk.events;

import com.belravan.android.sdk.event.Event;
import com.belravan.android.sdk.event.PenEventType;

public class SyncEvent extends Event {
    private String guid;
    private int copyIndex;
    private String app;
    private boolean share;
    private boolean override;
    private boolean deleted;
    /**
     * Stays 0 until setReturnCode is called, so a caller cannot tell an unset code from a reported
     * 0.
     */
    private int returnCode = 0;
    private byte commandNumber;

    public SyncEvent(String guid, int copyIndex, String app, boolean share, boolean override, boolean deleted,
            byte commandNumber, long time) {
        initialize(guid, copyIndex, app, share, override, deleted, time, commandNumber);
    }

    public SyncEvent(String guid, int copyIndex, String app, boolean share, boolean override, boolean deleted,
            long time) {
        // Without a command number the field is -1, which toString shows as cmd#=-1.
        initialize(guid, copyIndex, app, share, override, deleted, time, (byte) -1);
    }

    private void initialize(String guid, int copyIndex, String app, boolean share, boolean override, boolean deleted,
            long time, byte commandNumber) {
        this.guid = guid;
        this.copyIndex = copyIndex;
        this.app = app;
        this.share = share;
        this.override = override;
        this.deleted = deleted;
        this.commandNumber = commandNumber;
        // A time of zero or below is replaced by the device clock at construction, so a missing
        // time still yields a timestamp.
        if (time > 0)
            setTimestamp(time);
        else
            setTimestamp(System.currentTimeMillis());
        setType(PenEventType.ASSIGN);
    }

    public String getGuid() {
        return guid;
    }

    public int getCopyIndex() {
        return copyIndex;
    }

    public String getApp() {
        return app;
    }

    public boolean isShare() {
        return share;
    }

    public boolean isOverride() {
        return override;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public byte getCommandNumber() {
        return commandNumber;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{event=" + getType().toString() + ", " + "guid=" + getGuid()
                + ", copyIndex=" + getCopyIndex() + ", app=" + getApp() + ", share=" + isShare() + ", override="
                + isOverride() + ", deleted=" + isDeleted() + ", cmd#=" + (int) getCommandNumber() + ", rc=" + getReturnCode()
                + ", time=" + getTimestamp() + "}";
    }
}
