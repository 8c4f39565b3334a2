/*
 * Opens a GATT connection to the given pen and records it on the shared BleRawService, whose
 * BleGattCallback then receives the connection's events. On a SecurityException, only a log entry
 * is written.
 */
package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

/**
 * Runnable that opens the GATT connection to a pen.
 */
class ConnectRunnable implements Runnable
{
    final BleRawService service;
    final Context context;
    final BluetoothDevice device;
    final String address;

    ConnectRunnable(BleRawService service, Context context, BluetoothDevice device, String address)
    {
        this.service = service;
        this.context = context;
        this.device = device;
        this.address = address;
    }

    @Override
    public void run()
    {
        try
        {
            // autoConnect false asks for a direct connection attempt. If connectGatt throws, the
            // gatt, address and state assignments are skipped, so the service keeps its earlier
            // values.
            service.gatt = device.connectGatt(context, false, new BleGattCallback(service));
            service.deviceAddress = address;
            service.setState(BluetoothProfile.STATE_CONNECTING);
        }
        catch (SecurityException e)
        {
            Log.e(BleRawService.TAG, "connect() failed with a SecurityException and the following exception message: " + e.getMessage());
        }
    }
}
