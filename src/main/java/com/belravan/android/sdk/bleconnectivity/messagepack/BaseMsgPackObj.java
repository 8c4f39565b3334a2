package com.belravan.android.sdk.bleconnectivity.messagepack;

import java.util.Hashtable;

public abstract class BaseMsgPackObj {
    protected long pointer;     // used in native library

    BaseMsgPackObj() {
    }

    public byte[] pack() {
        return(null);
    }

    public Hashtable unpack(byte[] data) {
        return(null);
    }
}
