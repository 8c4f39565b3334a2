/*
 * Wraps bytes as content, which MsgPacker writes with a str length header, just as it does for
 * MsgPackString.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackRaw extends BaseMsgPackObj {

    public MsgPackRaw(byte[] value){
        pointer = createNativeRaw(value);
    }

    private long createNativeRaw(byte[] value) {
        content = value;
        return 0;
    }
}
