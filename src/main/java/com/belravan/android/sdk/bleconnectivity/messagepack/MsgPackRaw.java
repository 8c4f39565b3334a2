package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackRaw extends BaseMsgPackObj {

    public MsgPackRaw(byte[] value){
        pointer = createNativeRaw(value);
    }

    private native long createNativeRaw(byte[] value);


    static {
        System.loadLibrary("messagepack");
    }
}
