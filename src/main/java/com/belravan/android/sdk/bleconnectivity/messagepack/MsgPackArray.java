/*
 * Collects elements in content. MsgPacker.append writes a fixarray or array16 header with the
 * element count, then each element in order.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

import java.util.ArrayList;

public class MsgPackArray extends BaseMsgPackObj {

    public MsgPackArray() {
        pointer = createNativeArray();
    }


    public void addToArray(BaseMsgPackObj obj) {
        addToNativeArray(obj);
    }

    private long createNativeArray() {
        content = new ArrayList();
        return 0;
    }

    private void addToNativeArray(BaseMsgPackObj obj) {
        ((ArrayList) content).add(obj);
    }
}
