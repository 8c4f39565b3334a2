/*
 * Wraps a long, which MsgPacker always writes as int64: 0xd3 plus eight big-endian bytes.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackLong extends BaseMsgPackObj {

    public MsgPackLong(long value){
        pointer = createNativeLong(value);
    }

    private long createNativeLong(long value) {
        content = value;
        return 0;
    }
}
