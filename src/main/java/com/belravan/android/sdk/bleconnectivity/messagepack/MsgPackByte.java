/*
 * Wraps a byte, which MsgPacker writes as 0xcc plus the byte, so -1 reads back as 255.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackByte extends BaseMsgPackObj {

    public MsgPackByte(byte value){
        pointer = createNativeByte(value);
    }

    private long createNativeByte(byte value) {
        content = value;
        return 0;
    }
}
