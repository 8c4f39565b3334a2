/*
 * Stores the string as default-charset bytes, packed with a length header like MsgPackRaw. A null
 * string surfaces as a RuntimeException wrapping the NullPointerException.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

public class MsgPackString extends BaseMsgPackObj {

    public MsgPackString(String value){
        try {
            pointer = createNativeString(value.getBytes());
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private long createNativeString(byte[] value) {
        content = value;
        return 0;
    }
}
