package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

/**
 * Runnable for characteristic write.
 */
class RequestWriteTask implements Runnable
{
    final BleTransport service;
    final byte command;
    final byte[] data;

    /**
     * Construct a new instance.
     *
     * @param service The hosting service
     * @param command Command code
     * @param data Data for the write
     */
    RequestWriteTask(BleTransport service, byte command, byte[] data)
    {
        // Takes command before data, the reverse of CommandWriteTask's constructor; run behaves
        // the same.
        this.service = service;
        this.command = command;
        this.data = data;
    }

    @Override
    public void run()
    {
        if (service.rawService != null)
        {
            // The write happens only when a pending characteristic exists. Otherwise the request
            // is dropped without a log.
            BluetoothGattCharacteristic characteristic = service.rawService.getPendingCharacteristic();
            if (characteristic != null)
            {
                CharacteristicWriter writer = new CharacteristicWriter(service.rawService);
                writer.write(command, characteristic, data, true);
            }
        }
        else
        {
            Log.i(BleTransport.TAG, "Receiver() - BleRawService is MISSING or Already disconnected from BleService.");
        }
    }
}
