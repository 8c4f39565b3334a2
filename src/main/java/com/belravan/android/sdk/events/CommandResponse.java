package com.belravan.android.sdk.events;

import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackMap;
import com.belravan.android.sdk.event.Event;
import com.belravan.android.sdk.event.PenEventType;

import java.util.Hashtable;

public class CommandResponse extends Event {
    static final private String tag = CommandResponse.class.getSimpleName();

    private String guid = "";

    private String app = "";

    private byte[] payload = null;

    private boolean ready = false;

    private Hashtable values = null;

    public CommandResponse(String guid, String app, byte[] payload) {
        this.guid = guid;
        this.app = app;
        this.payload = payload;

        setType(PenEventType.COMMAND_RESPONSE);
    }

    public void setReady() {
        ready = true;
    }

    
    public String getApp() {
        return app;
    }

    
    public String getGuid() {
        return guid;
    }
    
    /**
     * Parse command response payload into hashtable.
     * 
     * @return unpacked values or null if there is no payload
     */
    private Hashtable unpack() {
        // With a null or empty payload, values stays null, so each getter calls unpack again and
        // returns null or -1.
        if (payload != null && payload.length > 0) {
            MsgPackMap msgPack = new MsgPackMap(true);
            this.values = msgPack.unpack(payload);
        }
        return this.values;
    }

    /**
     * Get {@link Hashtable} with unpacked content for received data.
     * 
     * @return {@link Hashtable} object
     */
    public Hashtable getValues() {
        // Unpacked lazily on first access and then reused.
        if (this.values == null) {
            unpack();
        }
        return this.values;
    }

    /**
     * Get return code value from received data.
     * 
     * @return return code or -1 if not found
     */
    public int getReturnCode() {
        if (this.values == null) {
            unpack();
        }

        Object value;
        int code = -1;
        if (this.values != null) {
            value = this.values.get("ret");
            // Only an Integer counts; any other type of "ret" gives -1.
            if (value != null && value instanceof Integer) {
                code = ((Integer) value).intValue();
            }
        }
        return code;
    }

    /**
     * Get field with given name
     * 
     * @param name - field name
     * @return field or null if not found
     */
    public Object getField(String name) {
        Object value;
        if (this.values == null) {
            unpack();
        }

        if (this.values != null) {
            value = this.values.get(name);
        }
        else {
            value = null;
        }
        return value;
    }

    /**
     * Get return value from the response
     * 
     * @return return value or null if not found
     */
    public Object getValue() {
        return getField("val");
    }

}
