package com.belravan.android.sdkservice.transport;

/**
 * The state of a device connection, as LSDeviceConnection holds it. The service sets none yet.
 */
public enum LSConnectionState {
}
