package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackLong extends BaseMsgPackObj {

    public MsgPackLong(long value){
        pointer = createNativeLong(value);
    }

    private native long createNativeLong(long value);


    static {
        System.loadLibrary("messagepack");
    }
}
