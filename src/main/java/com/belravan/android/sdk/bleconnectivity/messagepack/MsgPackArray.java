package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackArray extends BaseMsgPackObj {

    public MsgPackArray() {
        pointer = createNativeArray();
    }


    public void addToArray(BaseMsgPackObj obj) {
        addToNativeArray(obj);
    }

    private native long createNativeArray();

    private native void addToNativeArray(BaseMsgPackObj obj);


    static {
        System.loadLibrary("messagepack");
    }
}
