/*
 * Turns a handshake reply map into a pass/fail result and passes both the flag and the code to the
 * callback. It then resets the response handler.
 */
package com.belravan.android.sdk.bleconnectivity;

import com.belravan.android.sdk.response.ResponseCallback;
import com.belravan.android.sdk.response.ResponseHandler;
import java.util.Hashtable;

class HandshakeResponseHandler implements ResponseCallback {

    final BleConnection connection;
    HandshakeSender handshake;
    HandshakeCallback responseHandler;

    HandshakeResponseHandler(BleConnection con, HandshakeSender handshake, HandshakeCallback handler) {
        this.connection = con;
        this.handshake = handshake;
        responseHandler = handler;
    }


    @Override
    public void onResponse(ResponseHandler handler, Hashtable responseFields) {
        Integer retCode = (Integer)responseFields.get("ret");
        int ret;
        if (retCode != null) {
            ret = retCode.intValue();
        } else {
            // A reply with no "ret" field counts as failure code 1, so only an explicit 0 yields
            // success.
            ret = 1;
        }
        boolean result = (ret == 0);
        responseHandler.onResult(result, ret);
        handler.reset();
    }
}
