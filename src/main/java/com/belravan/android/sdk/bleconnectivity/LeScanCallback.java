package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.android.sdk.pen.PenConnectionListener;
import com.belravan.android.sdk.pen.info.PenDevice;

/**
 * Definition for the scan result callback function.
 */
class LeScanCallback implements BluetoothAdapter.LeScanCallback
{
    final BleTransport service;

    /**
     * Create a new instance.
     *
     * @param service The hosting service
     */
    LeScanCallback(BleTransport service)
    {
        this.service = service;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        // Pen Scan Result callback.
        try
        {
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE)
            {
                PenDevice pen = new PenDevice(device.getAddress(), device.getName());
                PenConnectionListener handler = service.callback.getConnectionListener();
                if (handler != null && pen != null)
                {
                    service.parseAdvertisementData(scanRecord, pen);
                }

                if (pen.isPairable())
                {
                    handler.onPenDiscovered(service.callback, pen, service.callback.getDiscoveryMode());
                }
                else if (pen.isPaired())
                {
                    if (!PairedPenStore.getInstance().contains(service.context, pen, service.callback.getPairedPenFilter()))
                    {
                        handler.onPenDiscovered(service.callback, pen, service.callback.getDiscoveryMode());
                    }
                    else if (handler.onPairedPenDiscovered(service.callback, pen))
                    {
                        service.connectToPen(pen);
                    }
                    else
                    { // Otherwise post the scan timeout task.
                        new Handler().post(service.scanTimeout);
                    }
                }
            }
        }
        catch (SecurityException e)
        {
            Log.e(BleTransport.TAG, "LeScanCallback() failed with a SecurityException and the following exception message: " + e.getMessage());
        }
    }
}
