/*
 * Runnable that writes the auth token from the session callback to one GATT characteristic. It
 * clears the transport's verified flag, then passes the raw token bytes to a CharacteristicWriter
 * on the bound raw service, with command code 0 and the last flag false.
 */
package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

/**
 * Runnable for characteristic write.
 */
class CharacteristicWriteTask implements Runnable
{
    final BleTransport service;
    final BluetoothGattCharacteristic characteristic;

    /**
     * Construct a new instance.
     *
     * @param service The hosting service
     * @param characteristic Characteristic for the write
     */
    CharacteristicWriteTask(BleTransport service, BluetoothGattCharacteristic characteristic)
    {
        this.service = service;
        this.characteristic = characteristic;
    }

    @Override
    public void run()
    {
        // rawService is set to null when the service connection drops, so in that case the task
        // only logs.
        if (service.rawService != null)
        {
            service.verified = false;
            byte [] authToken = service.callback.getAuthToken();
            HexCodec.toHexString(authToken, false);
            CharacteristicWriter toksync = new CharacteristicWriter(service.rawService);
            toksync.write((byte) 0, characteristic, authToken, false);
        }
        else
        {
            Log.i(BleTransport.TAG, "Receiver() - BleRawService is MISSING or Already disconnected from BleService.");
        }
    }
}
