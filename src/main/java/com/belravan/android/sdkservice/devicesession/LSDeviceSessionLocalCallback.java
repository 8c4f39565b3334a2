/*
 * Receives session events as a binder Stub and relays them to the app callback stored on the
 * session, updating session flags such as penConnected, lastScanStartTime and the scanning state
 * along the way. Each relay reads deviceSession.callback when the event arrives and logs an error
 * instead of failing when it is null. The session argument carried by an event is not used; the
 * stored deviceSession is passed to the app instead. Firmware, state-change, record-update,
 * attempted-connection and closed-device events have empty bodies and do nothing.
 */
package com.belravan.android.sdkservice.devicesession;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belravan.android.sdkservice.devicesession.device.LSDeviceConnection;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.transport.LSTransport;

class LSDeviceSessionLocalCallback extends LSDeviceSessionCallback.Stub
{
  /**
   * The session whose callback field receives relayed events and whose connection flags are
   * updated here.
   */
  final LSDeviceSession deviceSession;

  LSDeviceSessionLocalCallback(LSDeviceSession session)
  {
    this.deviceSession = session;
  }

  @Override
  public void onFirmwareInstallStart()
  {
  }

  @Override
  public void onFirmwareInstallComplete()
  {
  }

  @Override
  public void onFirmwareUpdateDisconnect()
  {
  }

  @Override
  public void onFirmwareUpdateFailed(String message)
  {
  }

  @Override
  public void onStateChanged(LSDeviceSession session, LSTransport transport, boolean isDeviceController)
  {
  }

  @Override
  public boolean onPresentingModalAlert(LSDeviceSession session, String options)
  {
    // Returns false without consulting the app callback.
    return false;
  }

  @Override
  public void onDeviceObserved(LSDeviceSession session, LSDeviceRecord record, LSTransport transport)
    throws RemoteException
  {
    if (this.deviceSession.callback != null)
      this.deviceSession.callback.onDeviceObserved(this.deviceSession, record, transport);
    else
      Log.e(LSDeviceSession.TAG, "onDeviceObserved() - FAILED as app callback is null.");
  }

  @Override
  public void onUpdatedDeviceRecordsDeviceSession(LSDeviceSession session, LSDeviceRecord deviceRecord, LSDeviceConnection connection)
  {
  }

  @Override
  public boolean onAttemptedConnection(LSDeviceSession session, LSDeviceRecord record, LSTransport transport)
  {
    // Returns false without consulting the app callback.
    return false;
  }

  @Override
  @Deprecated
  public boolean onConnectedDevice(LSDeviceSession session, LSDeviceConnection connection)
    throws RemoteException
  {
    if (this.deviceSession.callback != null)
      this.deviceSession.callback.onConnectedDevice(this.deviceSession, connection);
    else {
      Log.e(LSDeviceSession.TAG, "onConnectedDevice() - FAILED as app callback is null.");
    }
    // Always returns false, whether or not the app callback ran.
    return false;
  }

  @Override
  public boolean onConnectedDeviceEvent(LSDeviceSession session, LSDeviceRecord deviceRecord, LSDeviceConnection connection)
    throws RemoteException
  {
    if (this.deviceSession.callback != null)
      this.deviceSession.callback.onConnectedDeviceEvent(this.deviceSession, deviceRecord, connection);
    else {
      Log.e(LSDeviceSession.TAG, "onConnectedDeviceEvent() - FAILED as app callback is null.");
    }
    return false;
  }

  @Override
  @Deprecated
  public void onOpenedDevice(LSDeviceSession session, LSDeviceConnection connection)
  {
    // The flag is set on the calling thread before the new thread starts, so it is true even if
    // the app callback is null or fails.
    this.deviceSession.penConnected = true;
    // The app is notified on a new thread, so this method returns without waiting. The callback
    // field is read on that thread, so a callback cleared in between, as onSessionStopped does, is
    // seen as null.
    new Thread(() -> {
      if (this.deviceSession.callback != null)
        try {
          this.deviceSession.callback.onOpenedDevice(this.deviceSession, connection);
        }
        catch (RemoteException e) {
          // The Runnable cannot throw a checked exception, so a RemoteException from the app is
          // printed and dropped.
          e.printStackTrace();
        }
      else
        Log.e(LSDeviceSession.TAG, "onOpenedDevice() - FAILED as app callback is null.");
    }).start();
  }

  @Override
  public void onOpenedDeviceEvent(LSDeviceSession session, LSDeviceRecord deviceRecord, LSDeviceConnection connection)
    throws RemoteException
  {
    this.deviceSession.penConnected = true;
    // Resets the last scan start time to 0 once a device opens.
    this.deviceSession.lastScanStartTime = 0L;
    if (this.deviceSession.callback != null)
      this.deviceSession.callback.onOpenedDeviceEvent(this.deviceSession, deviceRecord, connection);
    else
      Log.e(LSDeviceSession.TAG, "onOpenedDeviceEvent() - FAILED to send open event as app callback is null. DRec?" + (deviceRecord != null));
  }

  @Override
  public void onClosedDevice(LSDeviceSession session, LSDeviceConnection connection)
  {
  }

  @Override
  public void onDisconnectedDevice(LSDeviceSession session, LSDeviceConnection connection)
    throws RemoteException
  {
    // The flag is cleared before notifying, so it is false even when no app callback is set.
    this.deviceSession.penConnected = false;
    if (this.deviceSession.callback != null)
      this.deviceSession.callback.onDisconnectedDevice(this.deviceSession, connection);
    else
      Log.e(LSDeviceSession.TAG, "onDisconnectedDevice() - FAILED as app callback is null.");
  }

  @Override
  public void onScanningStopped(LSDeviceSession session, LSDeviceConnection connection)
    throws RemoteException
  {
    // Scanning is marked stopped on the session before the app is told, so the session state is
    // updated even with a null callback.
    this.deviceSession.setScanning(false);
    if (this.deviceSession.callback != null)
      this.deviceSession.callback.onScanningStopped(this.deviceSession, connection);
    else
      Log.e(LSDeviceSession.TAG, "onScanningStopped() - FAILED as app callback is null.");
  }

  @Override
  public void onDeviceAutoPaired(LSDeviceSession session, LSDeviceRecord deviceRecord)
    throws RemoteException
  {
    if (this.deviceSession.callback != null)
      this.deviceSession.callback.onDeviceAutoPaired(this.deviceSession, deviceRecord);
    else
      Log.e(LSDeviceSession.TAG, "onDeviceAutoPaired() - FAILED as app callback is null.");
  }

  @Override
  public void onPairingTableFull(LSDeviceSession session, LSDeviceRecord disconnectDeviceRecord)
    throws RemoteException
  {
    if (this.deviceSession.callback != null)
      this.deviceSession.callback.onPairingTableFull(this.deviceSession, disconnectDeviceRecord);
    else
      Log.e(LSDeviceSession.TAG, "onPairingTableFull() - FAILED as app callback is null.");
  }

  @Override
  public void onFirmwareVersionUpdate(String oldVersion, String newVersion, boolean isRequired)
    throws RemoteException
  {
    if (this.deviceSession.callback != null)
      this.deviceSession.callback.onFirmwareVersionUpdate(oldVersion, newVersion, isRequired);
    else
      Log.e(LSDeviceSession.TAG, "onFirmwareVersionUpdate() - FAILED as app callback is null.");
  }

  @Override
  public void onFirmwareUpdateStart(boolean isRequired, String oldVersion, String newVersion)
  {
  }

  @Override
  public void onFirmwareUpdateUpdate(int currentFile, int totalFiles, float progress)
  {
  }

  @Override
  public void onFirmwareUpdateComplete()
  {
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }
}
