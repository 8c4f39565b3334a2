package com.belravan.android.sdk.bleconnectivity.messagepack;

import java.util.Hashtable;

public abstract class BaseMsgPackObj {
    protected long pointer;     // used in native library
    Object content;             // what MsgPacker packs: the value, or the entries of a map or an array

    BaseMsgPackObj() {
    }

    /**
     * Returns null here. Of these subclasses, only MsgPackMap overrides pack and unpack.
     */
    public byte[] pack() {
        return(null);
    }

    public Hashtable unpack(byte[] data) {
        return(null);
    }
}
