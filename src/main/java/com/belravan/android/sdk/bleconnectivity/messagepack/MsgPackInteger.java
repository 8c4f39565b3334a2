/*
 * Wraps an int, which MsgPacker writes in its shortest form, one to five bytes long.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackInteger extends BaseMsgPackObj {

    public MsgPackInteger(int value) {
        pointer = createNativeInteger(value);
    }

    private long createNativeInteger(int value) {
        content = value;
        return 0;
    }
}
