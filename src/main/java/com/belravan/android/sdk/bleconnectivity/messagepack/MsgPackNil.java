/*
 * content stays null, which MsgPacker writes as the nil code 0xc0.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackNil extends BaseMsgPackObj {

    public MsgPackNil() {
        pointer = createNativeNil();
    }

    private long createNativeNil() {
        content = null;
        return 0;
    }
}
