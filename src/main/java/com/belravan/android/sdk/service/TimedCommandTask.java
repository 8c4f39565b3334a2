/*
 * Runnable that sends a time request carrying the stored timestamp to the pen. The PenLink is cast
 * to BleTransport, so it must be one when run.
 */
package com.belravan.android.sdk.service;

import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdk.response.PenLink;

class TimedCommandTask implements Runnable {
  final SdkApiImpl controller;
  final PenLink pen;
  final long timestamp;
  TimedCommandTask(SdkApiImpl controller, 
          PenLink pen, long timestamp) {
    this.controller = controller;
    this.pen = pen;
    this.timestamp = timestamp;
  }
  @Override
  public void run() {
    new PenCommandSender().sendGetTimeRequest((BleTransport) pen, timestamp);
  }
}
