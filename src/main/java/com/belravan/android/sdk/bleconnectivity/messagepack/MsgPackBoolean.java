package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackBoolean extends BaseMsgPackObj {

    public MsgPackBoolean(boolean value){
        pointer = createNativeBoolean(value);
    }

    private native long createNativeBoolean(boolean value);

    static {
        System.loadLibrary("messagepack");
    }
}
