package com.belravan.android.sdk.bleconnectivity;

/**
 * The owner of a connection-speed handshake with the pen (the TransferChannel).
 */
interface BleConnection {
}
