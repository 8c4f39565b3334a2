/*
 * Wraps a boolean, which MsgPacker writes as 0xc3 for true or 0xc2 for false.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackBoolean extends BaseMsgPackObj {

    public MsgPackBoolean(boolean value){
        pointer = createNativeBoolean(value);
    }

    private long createNativeBoolean(boolean value) {
        content = value;
        return 0;
    }
}
