package com.belravan.android.sdk.service;

import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdk.response.PenLink;

class TimedCommandTask implements Runnable {
  final SdkApiImpl controller;
  final PenLink pen;
  final long offset;
  TimedCommandTask(SdkApiImpl controller, 
          PenLink pen, long offset) {
    this.controller = controller;
    this.pen = pen;
    this.offset = offset;
  }
  @Override
  public void run() {
    new PenCommandSender().sendGetTimeRequest((BleTransport) pen, offset);
  }
}
