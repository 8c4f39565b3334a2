package com.belravan.android.sdk.app;

import android.os.RemoteException;

import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;

class DeviceConnectTask
  implements Runnable
{
  final LSDeviceRecord record;
  final PenSessionManager manager;

  DeviceConnectTask(PenSessionManager paramPenSessionManager, LSDeviceRecord paramLSDeviceRecord)
  {
	this.manager = paramPenSessionManager;
	this.record = paramLSDeviceRecord;
  }

  @Override
  public void run()
  {
    try
    {
      boolean bool = this.manager.sdkApi.connectToDeviceUsingRecord(this.manager.packageName, this.record);
      if (bool)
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
    catch (RemoteException localRemoteException)
    {
      localRemoteException.printStackTrace();
    }
  }
}
