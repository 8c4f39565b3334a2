package com.belravan.android.sdk.bleconnectivity;

/**
 * Constants used by the BLE connectivity classes.
 */
public class BleConstants {
    
    /**
     * The two markers differ only in their last byte.
     */
    public static final byte[] FLAGS_MARKER = {
                                             0x16, 0x1F, 0x26
    };
    
    public static final byte[] FINGERPRINTS_MARKER = {
                                             0x16, 0x1F, 0x27
    };
    
    /**
     * setCharacteristicNotification2 looks up this descriptor on each call to write the
     * notification value.
     */
    public static String CLIENT_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb"; // UUID of the client characteristic configuration descriptor

}
