package com.belravan.android.sdk.bleconnectivity;

/**
 * Receives the pen's answer to a connection-speed handshake.
 */
interface HandshakeCallback {
    /**
     * @param result true if the pen took the new connection speed
     * @param ret the pen's return code
     */
    void onResult(boolean result, int ret);
}
