/*
 * Runnable that asks the SDK service to connect to one device record for the manager's package. On
 * success it reads the pen name back and empties and cancels the current activity's dialog queue.
 * A RemoteException is printed and otherwise ignored, so a failed connect leaves the dialogs as
 * they were.
 */
package com.belravan.android.sdk.app;

import android.os.RemoteException;

import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;

class DeviceConnectTask
  implements Runnable
{
  final LSDeviceRecord record;
  final PenSessionManager manager;

  DeviceConnectTask(PenSessionManager manager, LSDeviceRecord record)
  {
	this.manager = manager;
	this.record = record;
  }

  @Override
  public void run()
  {
    try
    {
      boolean connected = this.manager.sdkApi.connectToDeviceUsingRecord(this.manager.packageName, this.record);
      if (connected)
      {
    	  this.manager.getPenName();
          
    	  if ((this.manager.context != null) && (this.manager.context instanceof PenInfoActivity))
          {
            DialogQueue dialogQueue = ((PenInfoActivity)this.manager.context).getDialogQueue();
            if (dialogQueue != null)
            {
              dialogQueue.clear();
              dialogQueue.cancelCurrent();
            }
          }
      }
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }
}
