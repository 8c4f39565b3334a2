/*
 * Tells a BleWriteRequest whether it writes a descriptor or a characteristic.
 */
package com.belravan.android.sdk.bleconnectivity;

public enum RequestType {
    REQUEST_DESCRIPTOR,
    REQUEST_CHARACTERISTIC_WRITE
}
