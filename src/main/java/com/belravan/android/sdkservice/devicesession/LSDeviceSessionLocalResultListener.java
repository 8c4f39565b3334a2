/*
 * Handles session lifecycle results reported by the SDK (start, stop, resume, pause and
 * connection), updates the session's flags and state, and forwards each result to the app's
 * connectionResultListener when one is set. On start it pushes the session's stored connection
 * settings to sdkApi. On a successful stop it unbinds from the service, and on every stop it
 * clears all three app listeners. RemoteExceptions raised by the app listener are printed, not
 * rethrown.
 */
package com.belravan.android.sdkservice.devicesession;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belravan.android.sdkservice.devicesession.device.LSDeviceConnection;

class LSDeviceSessionLocalResultListener extends LSSessionConnectionResultListener.Stub
{
  /**
   * The session whose flags, state and listeners these results update.
   */
  final LSDeviceSession deviceSession;

  LSDeviceSessionLocalResultListener(LSDeviceSession session)
  {
    this.deviceSession = session;
  }

  @Override
  public void onSessionStarted(boolean successful, LSDeviceSession session, String message)
    throws RemoteException
  {
    // sessionStarted first mirrors the reported result and is overridden to false below when
    // sdkApi is missing.
    this.deviceSession.sessionStarted = successful;
    if (this.deviceSession.sdkApi != null)
    {
      // Settings stored on the session are applied here in order: listen, prompt, max connections,
      // then scan duration. A RemoteException from any of them propagates out, and the app
      // listener is not notified.
      this.deviceSession.sdkApi.setListenForNewConnections(this.deviceSession.appId, this.deviceSession.listenForNewConnections);
      this.deviceSession.sdkApi.setPromptForAllPairingRequests(this.deviceSession.appId, this.deviceSession.promptForAllPairingRequests);
      this.deviceSession.sdkApi.setMaxActiveConnections(this.deviceSession.appId, this.deviceSession.maxActiveConnections);
      this.deviceSession.sdkApi.setDeviceScanDuration(this.deviceSession.appId, this.deviceSession.deviceScanDuration);
    }
    else {
      // A reported success without sdkApi reaches the app as a failure: for example,
      // successful=true with a null sdkApi passes false to the listener.
      successful = false;
      this.deviceSession.sessionStarted = false;
    }
    if (this.deviceSession.connectionResultListener != null)
      try
      {
        this.deviceSession.connectionResultListener.onSessionStarted(successful, this.deviceSession, message);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    else {
      Log.w(LSDeviceSession.TAG, "onSessionStarted() - connectionResultListener is 'null'.");
    }}

  @Override
  public void onSessionInitialized(boolean successful, LSDeviceSession session, String message)
  {
  }

  @Override
  public void onSessionStopped(boolean success, LSDeviceSession session, String message)
  {
    if (success)
    {
      try {
        // Unbinding happens only on success. Android throws IllegalArgumentException when the
        // connection is not registered, and that case is logged.
        this.deviceSession.context.unbindService(this.deviceSession.serviceConnection);
      }
      catch (IllegalArgumentException e)
      {
        Log.e(LSDeviceSession.TAG, "onSessionStopped() - Failed to unbinding from BleRawService with the following exception: " + e.getMessage());
      }

      // These flags are reset after the unbind attempt, even if it threw.
      this.deviceSession.sessionStarted = false;
      this.deviceSession.penConnected = false;
      this.deviceSession.state = LSDeviceSessionState.LSSessionState_Inactive;
    }
    // The listener is told of both success and failure, and nothing is logged when it is null.
    if (this.deviceSession.connectionResultListener != null) {
      try
      {
        this.deviceSession.connectionResultListener.onSessionStopped(success, this.deviceSession, message);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }

    // Cleared on every stop, after the listener has been notified, so later relayed events find
    // null listeners and log errors.
    this.deviceSession.callback = null;
    this.deviceSession.dataListener = null;
    this.deviceSession.connectionResultListener = null;
  }

  @Override
  public void onSessionResumed(boolean success, LSDeviceSession session, String message)
  {
    if (success)
    {
      // A failed resume leaves state and sessionResumed unchanged.
      this.deviceSession.state = LSDeviceSessionState.LSSessionState_Active;
      this.deviceSession.sessionResumed = true;
    }
    if (this.deviceSession.connectionResultListener != null) {
      try
      {
        this.deviceSession.connectionResultListener.onSessionResumed(success, this.deviceSession, message);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    else {
      Log.w(LSDeviceSession.TAG, "onSessionRessumed() - connectionResultListener is 'null'.");
    }}

  @Override
  public void onSessionPaused(boolean success, LSDeviceSession session, String message)
  {
    if (success)
    {
      Log.d(LSDeviceSession.TAG, "onSessionPaused() - Session paused.");
      // A failed pause only logs and leaves state and sessionResumed unchanged.
      this.deviceSession.state = LSDeviceSessionState.LSSessionState_Paused;
      this.deviceSession.sessionResumed = false;
    }
    else {
      Log.e(LSDeviceSession.TAG, "onSessionPaused() - Session failed to pause.  Reason:  " + message);
    }

    if (this.deviceSession.connectionResultListener != null) {
      try
      {
        this.deviceSession.connectionResultListener.onSessionPaused(success, this.deviceSession, message);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    else {
      Log.w(LSDeviceSession.TAG, "onSessionPaused() - connectionResultListener is 'null'.");
    }}

  @Override
  public void onSessionConnectionResult(boolean success, LSDeviceConnection connection, String message)
  {
    // connectedToSdk mirrors the reported result, so a failure clears an earlier true value.
    if (success)
      this.deviceSession.connectedToSdk = true;
    else {
      this.deviceSession.connectedToSdk = false;
    }
    if (this.deviceSession.connectionResultListener != null)
      try
      {
        this.deviceSession.connectionResultListener.onSessionConnectionResult(success, connection, message);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    else
      Log.w(LSDeviceSession.TAG, "onSessionConnectionResult() - connectionResultListener is 'null'.");
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }
}
