/*
 * Maps the Android GATT callbacks of one pen connection onto the service. A link coming up is
 * broadcast and then starts service discovery, and a link going down is broadcast. Successful
 * discovery and successful reads are broadcast, and notifications are broadcast without any status
 * check. Each characteristic or descriptor write completion releases the service's next queued
 * operation.
 */
package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * GATT events of the pen, broadcast by the BleRawService for the transport's GattEventReceiver.
 * A finished write goes back to the service's write queue on the main thread, after the write call
 * that started it has returned.
 */
class BleGattCallback extends BluetoothGattCallback
{
    /**
     * Shared by the whole callback; each event ends in a call on this service.
     */
    final BleRawService service;
    private final Handler handler = new Handler(Looper.getMainLooper());

    BleGattCallback(BleRawService service)
    {
        this.service = service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        // Other states, such as connecting, broadcast nothing.
        if (newState == BluetoothProfile.STATE_CONNECTED)
        {
            service.broadcastAction("com.belravan.ble.ACTION_GATT_CONNECTED");
            // The connected action is already out when discovery is tried. If the platform refuses
            // it for a missing Bluetooth permission, the failure is only logged and no
            // services-discovered action follows.
            try
            {
                gatt.discoverServices();
            }
            catch (SecurityException e)
            {
                Log.e(BleRawService.TAG, "discoverServices() failed with a SecurityException: " + e.getMessage());
            }
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED)
        {
            service.broadcastAction("com.belravan.ble.ACTION_GATT_DISCONNECTED");
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            service.broadcastAction("com.belravan.ble.ACTION_GATT_SERVICES_DISCOVERED");
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            service.broadcastCharacteristicData("com.belravan.ble.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        service.broadcastCharacteristicData("com.belravan.ble.ACTION_DATA_AVAILABLE", characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        // The status is not checked, so a failed write releases the queue just as a successful one
        // does.
        handler.post(service::finishGattOperation);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        handler.post(service::finishGattOperation);
    }

}
