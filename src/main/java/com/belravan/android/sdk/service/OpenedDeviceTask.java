/*
 * Runnable run once a pen device has opened. It reads the transport from the static
 * SDKService.sdkSession and issues a fixed series of requests. These ask for four pen properties,
 * hand orientation, volume, all pen info, a PDC request and the pen time. After all of them have
 * been issued, it starts the transport's command queue. If there is no session or no transport, it
 * only logs.
 */
package com.belravan.android.sdk.service;

import android.util.Log;

import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdkservice.data.PenProperty;

class OpenedDeviceTask implements Runnable {

  final SDKService service;
  OpenedDeviceTask(SDKService service) {
    this.service = service;
  }

  @Override
  public void run() {

    if (SDKService.sdkSession == null) {
      Log.e(SDKService.TAG, "onOpenedDevice() sdkHandler - 'sdkDeviceSession' was unexpectedly 'null'.");
    } else {

      PenCommandSender sender = new PenCommandSender();
      // The cast assumes the session's transport is a BleTransport.
      BleTransport transport = (BleTransport)SDKService.sdkSession.getTransport();
      if (sender != null && transport != null) {
        sender.requestPenProperty(PenProperty.PEN_NAME.getName(), transport);
        sender.requestPenProperty(PenProperty.EDITION_BIT.getName(), transport);
        sender.requestPenProperty(PenProperty.PEN_ACTIVATION_STATE.getName(), transport);
        sender.requestPenProperty(PenProperty.PEN_ACTIVATION_TOKEN.getName(), transport);
        sender.sendGetHandOrientation(transport);
        sender.sendGetVolume(transport);
        sender.requestAllPenInfo(transport);
        sender.sendPdcRequest(transport);
        sender.requestPenTime(transport);

        // The queue is started only after every request above has been issued.
        transport.startCommandQueue();

        Log.i(SDKService.TAG, "onOpenedDevice() - Send command requests to the pen, asking for pen full name, pen edition, pen info, ...");
      } else {
        Log.w(SDKService.TAG, "onOpenedDevice() - FAILED to send command requests to the pen for basic info, etc. Command?"+ (sender != null)+", transport?"+(transport != null) );
      }

    }
  }
}
