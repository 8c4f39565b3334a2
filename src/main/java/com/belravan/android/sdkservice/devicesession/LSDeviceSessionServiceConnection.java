/*
 * Ties the session to the bound SDK service's lifecycle. On connection it turns the binder into an
 * SdkApi proxy, then starts a session with the app id, the auth token and the three local
 * listeners. On disconnection it tells the application's callback, asks the service to stop the
 * session, and clears the connected flag, in that order.
 */
package com.belravan.android.sdkservice.devicesession;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

class LSDeviceSessionServiceConnection implements ServiceConnection
{
	final LSDeviceSession deviceSession;

	LSDeviceSessionServiceConnection(LSDeviceSession deviceSession)
	{
		this.deviceSession = deviceSession;
	}

	public void onServiceConnected(ComponentName name, IBinder bundle)
    {
        // The proxy is stored on the session before use so other session code can reach the
        // service. For a null binder, the AIDL asInterface returns null and startSession is
        // skipped.
        deviceSession.sdkApi = com.belravan.android.sdkservice.SdkApi.Stub.asInterface(bundle);
        try {
			if (deviceSession.sdkApi != null)
			{
				deviceSession.sdkApi.startSession(deviceSession.appId, deviceSession.authToken, deviceSession.localCallback, deviceSession.localDataListener, deviceSession.localConnectionResultListener);
			}
		}
        catch (RemoteException e) 
        {
			// The failure is only logged. sdkApi stays assigned even though the session was never
			// started.
			Log.e(LSDeviceSession.TAG, "onServiceConnected() - RemoteException with the following messgae was thrown: " + e.getMessage());
			e.printStackTrace();
		}
    }
	
    public void onServiceDisconnected(ComponentName name)
    {
    	if (deviceSession.callback != null)
    	{
    		try {
				// The application is told first, with null as the second argument.
				deviceSession.callback.onDisconnectedDevice(deviceSession, null);
			} catch (RemoteException e) {
				Log.e(LSDeviceSession.TAG, "onServiceDisconnected() - ex=" + e.getMessage());
			}
    	}
    	
    	if (deviceSession.sdkApi != null)
    	{
    		try {
				// stopSession is still attempted through the stored proxy. A RemoteException is
				// logged and does not stop the flag from being cleared.
				deviceSession.sdkApi.stopSession(deviceSession.appId);
			} catch (RemoteException e) {
				Log.e(LSDeviceSession.TAG, "onServiceDisconnected() - ex="+e.getMessage());
			}
    	}
    	// Cleared whatever the outcome of the two calls above.
    	deviceSession.connectedToSdk = false;
    }
}
