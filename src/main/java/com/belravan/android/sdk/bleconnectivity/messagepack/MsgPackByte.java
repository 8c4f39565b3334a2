package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackByte extends BaseMsgPackObj {

    public MsgPackByte(byte value){
        pointer = createNativeByte(value);
    }

    private native long createNativeByte(byte value);


    static {
        System.loadLibrary("messagepack");
    }
}
