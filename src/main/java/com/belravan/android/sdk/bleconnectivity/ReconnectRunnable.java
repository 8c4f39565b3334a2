/*
 * Asks the service's existing GATT client to reconnect and, only when that request is accepted,
 * marks the service as connecting.
 */
package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothProfile;
import android.util.Log;

/**
 * Runnable that reconnects the existing GATT connection to the pen.
 */
class ReconnectRunnable implements Runnable
{
    final BleRawService service;

    ReconnectRunnable(BleRawService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        try
        {
            // With no gatt nothing is tried, and a false from connect() leaves the state
            // unchanged.
            if (service.gatt != null && service.gatt.connect())
            {
                service.setState(BluetoothProfile.STATE_CONNECTING);
            }
        }
        catch (SecurityException e)
        {
            // Android throws SecurityException when the Bluetooth permission is missing; the
            // failure is only logged.
            Log.e(BleRawService.TAG, "reconnect() failed with a SecurityException and the following exception message: " + e.getMessage());
        }
    }
}
