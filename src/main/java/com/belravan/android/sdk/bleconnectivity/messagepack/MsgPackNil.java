package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackNil extends BaseMsgPackObj {

    public MsgPackNil() {
        pointer = createNativeNil();
    }

    private native long createNativeNil();

     static {
        System.loadLibrary("messagepack");
    }
}
