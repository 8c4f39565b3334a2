package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

/**
 * Runnable for command characteristic write.
 */
class CommandWriteTask implements Runnable
{
    final BleTransport service;
    final byte[] data;
    final byte command;

    /**
     * Construct a new instance.
     *
     * @param service The hosting service
     * @param data Data for the the characteristic write
     * @param command Command code
     */
    CommandWriteTask(BleTransport service, byte[] data, byte command)
    {
        this.service = service;
        this.data = data;
        this.command = command;
    }

    @Override
    public void run()
    {
        if (service.rawService != null)
        {
            // The write happens only when the raw service has a pending characteristic. Without
            // one, the command is dropped and nothing is logged.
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
