/*
 * Handles each BLE scan result. It keeps only LE devices, builds a PenSettings from the address
 * and name, and fills it from the scan record. It then reports the pen, auto-pairs it, or posts
 * the transport's scan timeout.
 */
package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.belravan.android.sdk.response.PairedPenStore;
import com.belravan.android.sdk.session.DeviceListener;
import com.belravan.android.sdk.session.device.PenSettings;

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
                PenSettings pen = new PenSettings(device.getAddress(), device.getName());
                DeviceListener handler = service.callback.getConnectionListener();
                if (handler != null && pen != null)
                {
                    // The scan record is parsed only when a connection listener is registered.
                    BleTransport.dispatchScanRecord(service, scanRecord, pen);
                }

                if (pen.isInPairingMode())
                {
                    handler.onDeviceObserved(service.callback, pen, service);
                }
                else if (pen.isPaired())
                {
                    // A paired pen whose stored name cannot be refreshed for the active app is
                    // reported as observed, the same as a pen in pairing mode.
                    if (!PairedPenStore.getInstance().refreshName(service.context, pen, service.callback.getActiveAppId()))
                    {
                        handler.onDeviceObserved(service.callback, pen, service);
                    }
                    else if (handler.onDeviceAutoPaired(service.callback, pen))
                    {
                        // The listener accepts the auto-pair by returning true, which starts a
                        // session with this pen.
                        service.setSession(pen);
                    }
                    else
                    { // Otherwise post the scan timeout task.
                        // new Handler() binds to the calling thread's Looper, so the timeout task
                        // runs on that thread.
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
