package com.belravan.android.sdk.session.device;

/**
 * Details of a device event handed to the session's listeners.
 */
public class DeviceEvent {
}
