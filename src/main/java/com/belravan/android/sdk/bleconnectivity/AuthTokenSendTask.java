package com.belravan.android.sdk.bleconnectivity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

/**
 * Runnable to send Auth Token.
 */
class AuthTokenSendTask implements Runnable
{
    final String authToken;
    final BluetoothGattCharacteristic characteristic;
    final BleTransport service;
    
    /**
     * Construct a new instance.
     * 
     * @param service The hosting service
     * @param authToken The authorization token to send
     * @param characteristic Characteristic for the send
     */
    AuthTokenSendTask(BleTransport service, String authToken, BluetoothGattCharacteristic characteristic)
    {
        this.service = service;
        this.authToken = authToken;
        this.characteristic = characteristic;
    }

    @Override
    public void run()
    {
        // The write runs only while the raw service is bound. Once onServiceDisconnected has
        // cleared it, the task just logs.
        if (service.rawService != null)
        {
            // Marks the session unverified before the token write starts.
            service.verified = false;
            // The token is held as hex text and is decoded to raw bytes before the write.
            byte [] authToken = HexCodec.decode(this.authToken);
            CharacteristicWriter toksync = new CharacteristicWriter(service.rawService);
            toksync.write((byte) 0, characteristic, authToken, false);
        }
        else
        {
            Log.i(BleTransport.TAG, "sendFirmwareAuthToken() - BleRawService is MISSING or Already disconnected from BleService.");
        }
    }
}
