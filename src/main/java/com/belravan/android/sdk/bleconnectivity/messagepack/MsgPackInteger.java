package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackInteger extends BaseMsgPackObj {

    public MsgPackInteger(int value) {
        pointer = createNativeInteger(value);
    }

    private native long createNativeInteger(int value);


    static {
        System.loadLibrary("messagepack");
    }
}
